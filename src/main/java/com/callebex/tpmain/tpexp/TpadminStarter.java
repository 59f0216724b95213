/*
 * Admin client entry point, in the same order as TpStarter: debug database parameters in
 * DefaultNPParam, settings loaded through DBConfHelper in single mode, UI skin, shutdown hook,
 * then the admin login dialog. Unlike TpStarter it builds no SecurityChecker.
 */
package com.callebex.tpmain.tpexp;

import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npclient.system.SystemexitThread;
import com.callebex.tfnadmin.login.AdminLoginDialog;

public class TpadminStarter {

	/**
	 * 入口文件
	 */
	public static void main(String[] args) {
		// 程序调试参数
	    DefaultNPParam.debug = 1;
	    DefaultNPParam.develop = 1;
	    DefaultNPParam.debugdbsid = "orcl";
	    DefaultNPParam.debugdbip = "203.0.113.15";
	    DefaultNPParam.debugdbusrname = "demouser1";
	    DefaultNPParam.debugdbpasswd = "<password>";
	    DefaultNPParam.systemrunning =false; 
	    
	    // Overwrites the values above; in single mode loadconfig replaces them again.
	    DefaultNPParam.debugdbsid = "orcl";
	    DefaultNPParam.debugdbip = "203.0.113.26";
	    DefaultNPParam.debugdbusrname = "demouser3";
	    DefaultNPParam.debugdbpasswd = "<password>";
	    
	    if(DefaultNPParam.single==1){
			try {
				DBConfHelper.loadconfig();
			} catch (Exception e) {
				e.printStackTrace();
				// If loading fails, startup stops before any dialog is shown.
				return;
			}
		}
	    
	    System.setProperty("java.awt.im.style","");
	    UIFaceManager.installFace();

	    Runtime.getRuntime().addShutdownHook(new SystemexitThread());

	    AdminLoginDialog logindlg=new AdminLoginDialog();
	    logindlg.pack();
		logindlg.setVisible(true);
		
	}

}
