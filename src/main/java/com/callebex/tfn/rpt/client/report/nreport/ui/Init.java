/*
 * Prepares a standalone debug run: it sets static debug flags and local database connection
 * settings, marks the system as not running, tries the Windows look and feel, and fills the
 * current operator with a fixed period, operator code and account set id. OpenDlg.main calls it
 * before building any UI, and main here runs only this setup.
 */
package com.callebex.tfn.rpt.client.report.nreport.ui;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.rpt.server.report.Report_dbprocess;
import com.callebex.tfn.rpt.server.report.Reportdownload_dbprocess;
import com.callebex.tfn.rpt.server.report.UploadReport_dbprocess;

import javax.swing.UIManager;

public class Init {
	public static void init() {
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;
		DefaultNPParam.debugdbsid = "ora10g";
		DefaultNPParam.debugdbip = "localhost";
		DefaultNPParam.debugdbusrname = "tfn";
		DefaultNPParam.debugdbpasswd = "DB_PASSWORD_PLACEHOLDER";
		
		DefaultNPParam.systemrunning = false;
		try {
			// If this look and feel can't be loaded the exception is swallowed and Swing keeps its
			// default.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {}
		
		TUserinfo.getCurrentoperator().setAccmonth("1");
		TUserinfo.getCurrentoperator().setAccyear("2012");
		TUserinfo.getCurrentoperator().setOperatorcode("01");
		TUserinfo.getCurrentoperator().setOperatordate("2012-01-01");
		TUserinfo.getCurrentoperator().setAccountsetid("1");
		
		System.out.println(Report_dbprocess.class.getName());
		System.out.println(Reportdownload_dbprocess.class.getName());
		System.out.println(UploadReport_dbprocess.class.getName());
		System.out.println(Report_dbprocess.class.getName());
	}
	
	public static void main(String[] args){
		init();
	}
}
