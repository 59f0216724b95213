/*
 * Client entry point. runTfn sets debug database parameters in DefaultNPParam. In single mode it
 * also builds the shared SecurityChecker and loads connection settings through DBConfHelper. It
 * then installs the UI skin, registers a shutdown hook and shows the login dialog.
 */
package com.callebex.tpmain.tpexp;

import com.callebex.auth.client.login.TpLoginDialog;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npclient.system.SystemexitThread;
import com.callebex.npserver.server.SecurityChecker;

public class TpStarter {

	/**
	 * 入口文件
	 */
	public static void main(String[] args) {
		TpStarter tp=new TpStarter();
		tp.runTfn();
	}
	
	public void runTfn()
	{
		// 程序调试参数
	    DefaultNPParam.debug = 1;
	    DefaultNPParam.develop = 1;
	    DefaultNPParam.debugdbsid = "orcl";
	    DefaultNPParam.debugdbip = "203.0.113.15";
	    DefaultNPParam.debugdbusrname = "demouser1";
	    DefaultNPParam.debugdbpasswd = "<password>";
	    DefaultNPParam.systemrunning =false; 
	    
	    // These assignments overwrite the group just above, so they are in effect unless
	    // loadconfig replaces them.
	    DefaultNPParam.debugdbsid = "orcl";
	    DefaultNPParam.debugdbip = "203.0.113.26";
	    DefaultNPParam.debugdbusrname = "demouser2";
	    DefaultNPParam.debugdbpasswd = "<password>";
	    
		if(DefaultNPParam.single==1){
			//单机模式下设置权限
			checker =new SecurityChecker(TUserinfo.getCurrentoperator().getAccgrpid());
			try {
				DBConfHelper.loadconfig();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed config load ends startup before the skin, hook or login dialog are set
				// up.
				return;
			}
			
		}
	    
	    System.setProperty("java.awt.im.style","");
	    // 安装程序皮肤
	    UIFaceManager.installFace();

	    Runtime.getRuntime().addShutdownHook(new SystemexitThread());

	    TpLoginDialog logindlg=new TpLoginDialog();
		logindlg.pack();
		logindlg.setVisible(true);
		
	}
    
		/**
		 * Set only in single mode; otherwise stays null.
		 */
		public static SecurityChecker checker=null;
}
