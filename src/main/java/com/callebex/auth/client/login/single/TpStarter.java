/*
 * Starts the single-user login client. It sets the global DefaultNPParam flags, builds a
 * SecurityChecker from the current operator's account group, loads the database configuration,
 * installs the UI look, registers an exit hook and shows the login dialog. If loading the
 * configuration throws, the stack trace is printed and no dialog appears.
 */
package com.callebex.auth.client.login.single;

import com.callebex.auth.client.login.TpLoginDialog;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npclient.system.SystemexitThread;
import com.callebex.npserver.server.SecurityChecker;
import com.callebex.tpmain.tpexp.DBConfHelper;

public class TpStarter {
	public static void main(String[] args) {
		TpStarter tp = new TpStarter();
		tp.runTfn();
	}
	public void runTfn(){
		DefaultNPParam.debug = 0;
		//是否开发人员模式,true的话所有的右键功能都出来
		DefaultNPParam.develop = 0;
		DefaultNPParam.single = 1;
		//是否javehelp下的休息提示打开
		DefaultNPParam.systemrunning = false;
		// The checker is built before the configuration loads and before anyone logs in, so it
		// uses whatever operator TUserinfo returns at this point.
		checker = new SecurityChecker(TUserinfo.getCurrentoperator()
				.getAccgrpid());
		
		try {
			DBConfHelper.loadconfig();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		System.setProperty("java.awt.im.style", "");
		UIFaceManager.installFace();
		Runtime.getRuntime().addShutdownHook(new SystemexitThread());
		TpLoginDialog logindlg = new TpLoginDialog();
		logindlg.pack();
		logindlg.setVisible(true);	
	}
	/**
	 * Public and static, so other code reads the checker through the class once runTfn has run.
	 */
	public static SecurityChecker checker = null;
	
}
