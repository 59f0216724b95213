/*
 * Panel keyed by a resource prefix; init and initNew each run a different inherited initialiser.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.ide.designpanel.DesignablePanel;

public class DlgPanel extends DesignablePanel {

	public DlgPanel(String resPrefix) {
		super(resPrefix);
	}
	public void init(){
		initFromDbmodel();
		
	}
	public void initNew(){
		super.initFromDbmodelNew();
	}
}
