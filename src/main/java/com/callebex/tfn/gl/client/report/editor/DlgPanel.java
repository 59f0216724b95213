/*
 * A DesignablePanel built from the given dbmodel URL; init loads its contents through
 * initFromDbmodel.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.ide.designpanel.DesignablePanel;

/**
 * 对话框面板（根据dbmodel初始化）
 *
 */
public class DlgPanel extends DesignablePanel {
	public DlgPanel(String dbmodelUrl)
	{
		super(dbmodelUrl);	}

	public void init()
	{
		
		initFromDbmodel();
	}
	
}
