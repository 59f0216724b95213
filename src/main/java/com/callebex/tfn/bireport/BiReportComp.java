/*
 * Registers the BI report panel as a client component of type "表格". The constructor builds a
 * design-mode BiRptMainPanel with an empty report name. getEditcomp lays it out when asked, and
 * the command map stays empty.
 */
package com.callebex.tfn.bireport;

import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;

import javax.swing.JComponent;

public class BiReportComp extends Compbase {

	public BiReportComp(){
		compname = COMPNAME;
		comptype = "表格";
		compdesc = COMPNAME;
		panel = new BiRptMainPanel("",false);
		initComp();
		loadCmdmap();
	}

	BiRptMainPanel panel ;
	
	public JComponent getEditcomp() {
		// initlayout adds the bar and the editor again on each call.
		panel.initlayout();
		return panel;
	}
	
	public static BiReportComp createComp() {
		return new BiReportComp();
	}

	public static final String COMPNAME = "系统管理.管理报表主原件";
	protected HashMap<String,String> cmdmap = new HashMap<String,String>();

	protected void loadCmdmap(){
	}
	
	@Override
	public HashMap<String,String> getHanldeMap() {
		return cmdmap;
	}

	
	private void initComp(){
		
	}

	public static Compbase createComp_2() {
		return createComp();
	}
}
