/*
 * Starts the page design tool in debug and develop mode. It sets fixed debug database connection
 * values in DefaultNPParam, installs the UI skin and creates a ServertranManager. Then it packs
 * and shows a SplitpagedesignFrame.
 */
package com.callebex.tpmain.tpexp;

import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.freepage.SplitpagedesignFrame;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;

public class TpMangerStarter {

	public static void main(String[] args) {
		TpMangerStarter tp=new TpMangerStarter();
		tp.runtmanger();
		
	}
	
	public void runtmanger(){
		// 程序调试参数
		DefaultNPParam.debug = 1;
	    DefaultNPParam.develop = 1;
		DefaultNPParam.debugdbip = "203.0.113.37";
		DefaultNPParam.debugdbpasswd = "<password>";
		DefaultNPParam.debugdbsid = "orcl";
		DefaultNPParam.debugdbusrname = "demouser4";

		// 安装程序皮肤
		UIFaceManager.installFace();
		new ServertranManager();
		 SplitpagedesignFrame frm = new SplitpagedesignFrame();
		 frm.pack();
		 frm.setVisible(true);
		
	}

}
