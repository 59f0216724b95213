package com.callebex.nfn;

import com.callebex.auth.client.login.TpLoginDialog;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npclient.system.SystemexitThread;

import org.apache.log4j.Category;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Not a Thread: start() runs on the caller's thread.
 */
public class StartnfnThread {
public void start()
{
    //设置debug状态
    DefaultNPParam.debug=0;
    //设置develop状态
    DefaultNPParam.develop=0;
    //设置系统运行模式
    DefaultNPParam.systemrunning=false;
    //为调试运行定义变量
    DefaultNPParam.debugdbsid="data";
    DefaultNPParam.debugdbip="203.0.113.1";
    //数据库用户名
    DefaultNPParam.debugdbusrname="nfn";
    //数据库用户密码
    DefaultNPParam.debugdbpasswd="PASSWORD_PLACEHOLDER";
    DefaultNPParam.prodcontext="nfn";
    //单机运行时调用的服务器位置，用于访问tfn
    String url="http://127.0.0.1:80/tfn/clientrequest.do";
    //设置默认服务器位置，用于访问tfn
    DefaultNPParam.defaultappsvrurl=url;
    //输入法设置
    System.setProperty("java.awt.im.style","");
    
    //设置界面显示
    UIFaceManager.installFace();
    Runtime.getRuntime().addShutdownHook(new SystemexitThread());
    //处理未截获异常的情况
    Thread.currentThread().setUncaughtExceptionHandler(new Uncatchhandler());
    //在此存储运行的classloader
    DefaultNPParam.classloader=Thread.currentThread().getContextClassLoader();
    DefaultNPParam.lanucherclassloader= DefaultNPParam.classloader;
    TpLoginDialog logindlg = new TpLoginDialog();
    logindlg.pack();
    // The login dialog opens last, after every parameter above is set.
    logindlg.setVisible(true);
}

class Uncatchhandler implements Thread.UncaughtExceptionHandler {
    public void uncaughtException(Thread t, Throwable e) {
        //在此处理全局的异常的错误,当前不做处理,只是记录后继续运行.
        Category logger=Category.getInstance(t.getClass().getName());
        logger.error("UncaughtException", e);
    }
}

/**
 * These fields are set only by main from the autologin argument (the password from standard input).
 */
public static boolean autologin=false;
public static String username="";
public static String password="";
public static String accountsetid="";
public static String operatedate="";

public static void main(String[] args) {
	if(args!=null&&args.length>0){
		String param = args[0];
		// Everything after "autologin=" is masked so the password is never echoed.
		System.out.println("param="+String.valueOf(param).replaceAll("autologin=.*", "autologin=***"));
		String target = "autologin=";
		// Only args[0] is read. The text after "autologin=" is split on the full-width 'Ｘ' into
		// user, an empty field, account set and operate date, so "autologin=uＸＸaＸd" gives u, a, d;
		// the password is the first line of standard input.
		int p=param.indexOf(target);
		if(p>=0){
			p+=target.length();
			String values = param.substring(p);
			String vs [] = values.split("Ｘ");
			
			// With fewer than four parts, all four fields stay empty.
			if(vs.length>=4){
				username=vs[0];
				// the restart (RestartnfnThread) hands the password on standard input, not on the command line
				try {
					password=new BufferedReader(new InputStreamReader(System.in, "UTF-8")).readLine();
				} catch (IOException e) {
					e.printStackTrace();
				}
				accountsetid =vs[2];
				operatedate = vs[3];
				autologin=true;
			}
		}
	}
    StartnfnThread t=new StartnfnThread();
    t.start();
}

}
