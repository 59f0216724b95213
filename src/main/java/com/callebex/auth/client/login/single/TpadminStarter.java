/*
 * Starts the single-user admin client in the same order as the normal starter: it sets the global
 * flags, loads the database configuration, installs the UI look, registers the exit hook and shows
 * the admin login dialog. No SecurityChecker is created here.
 */
package com.callebex.auth.client.login.single;

import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npclient.system.SystemexitThread;
import com.callebex.tfnadmin.login.AdminLoginDialog;
import com.callebex.tpmain.tpexp.DBConfHelper;

public class TpadminStarter {
	public static void main(String[] args) {
		TpadminStarter ts = new TpadminStarter();
		ts.runTfn();
	}
	public void runTfn(){
		DefaultNPParam.debug = 0;
		//是否开发人员模式,true的话所有的右键功能都出来
		DefaultNPParam.develop = 0;
		DefaultNPParam.single = 1;
		//是否javehelp下的休息提示打开
		DefaultNPParam.systemrunning = false;
		
		// single was set to 1 just above, so this branch is always taken and the configuration
		// always loads.
		if (DefaultNPParam.single == 1) {
			try {
				DBConfHelper.loadconfig();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		System.setProperty("java.awt.im.style", "");
		UIFaceManager.installFace();
		Runtime.getRuntime().addShutdownHook(new SystemexitThread());
		AdminLoginDialog logindlg = new AdminLoginDialog();
		logindlg.pack();
		logindlg.setVisible(true);	
	}
	
}
