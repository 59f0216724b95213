/*
 * Starts system administration by running TpadminStarter's runTfn.
 */
package com.callebex.tfnadmin;

import com.callebex.auth.client.login.single.TpadminStarter;

/**
 * 系统管理的启动类(TfnParam.adminStartClassname)，与 TpadminStarter 同样启动：读数据库配置、界面感观、退出处理，再打开系统管理登录窗口。
 */
public class StartTfnAdmain {
	public static void main(String[] args) {
		new TpadminStarter().runTfn();
	}
}
