/*
 * Starts the login client. main parses an optional autologin argument into static fields. start
 * then sets fixed connection and runtime values in DefaultNPParam, installs the look and feel, a
 * shutdown hook and an uncaught-exception handler, records the class loader and shows the login
 * dialog.
 */
package com.callebex.auth.client.login;

import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npclient.system.SystemexitThread;

import org.apache.log4j.Category;

/**
 * 启动当前登陆程序的主线程
 */

public class StartTPThread{   
    public void start(){
    	
		//为了进行测试用，获得数据库连接        
		DefaultNPParam.debug = 0;
		DefaultNPParam.develop = 0;
		DefaultNPParam.debugdbsid = "data";
		
		DefaultNPParam.debugdbip="203.0.113.1";
		
		DefaultNPParam.debugdbusrname = "nfn";
		DefaultNPParam.debugdbpasswd="<DB_PASSWORD>";
		DefaultNPParam.systemrunning = false;
		DefaultNPParam.prodcontext = "nfn";

		// Requests go to a fixed local server URL, which becomes the default application server
		// address.
		String url="http://127.0.0.1:80/tfn/clientrequest.do";
		DefaultNPParam.defaultappsvrurl = url;	
    	 System.setProperty("java.awt.im.style", "");
    	//初始化面板感观
        UIFaceManager.installFace();
        
		
        //包装进行绑定shutdownhook
        Runtime.getRuntime().addShutdownHook(new SystemexitThread());

        //包装进行处理未捕获的异常 
        Thread.currentThread().setUncaughtExceptionHandler(new Uncatchhandler()); //初始化运行类加载器
        // The context class loader is stored as both the run loader and the launcher loader.
        DefaultNPParam.classloader = Thread.currentThread().getContextClassLoader();
        DefaultNPParam.lanucherclassloader = DefaultNPParam.classloader;
        
        TpLoginDialog logindlg=new TpLoginDialog();
        logindlg.pack();
        logindlg.setVisible(true);
    }


    /**
     * Logs any uncaught exception at error level to a log4j category named after the thread's
     * class.
     */
    class Uncatchhandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Category logger = Category.getInstance(t.getClass().getName());
            logger.error("UncaughtException", e);
        }
    }
    
    //autologin=operatorcodeＸpasswordＸaccountsetidＸoperatedate
    public static boolean autologin=false;
    public  static String username="";
    public static String password="";
    public static String accountsetid="";
    public static String operatedate="";
    public static void main(String[] args) {
		if ( args!=null && args.length>0){
			String param=args[0];
			// Only the echoed copy is masked: everything from autologin= to the end is shown as
			// ***.
			System.out.println("param="+param.replaceAll("autologin=.*", "autologin=***"));
			String target="autologin=";
			int p=param.indexOf(target);
			if (p>=0){
				p=p+target.length();
				String values=param.substring(p);
				// Values split on the fullwidth Ｘ, and fewer than four fields leaves autologin
				// false. For u1ＸＸ7ＸD the fields are u1, an empty password, 7 and D. split drops
				// trailing empty strings, so u1ＸＸ7Ｘ yields three fields and is rejected.
				String[] ss=values.split("Ｘ");
				if (ss.length>=4){
					autologin=true;
					username=ss[0];
					password=ss[1];
					accountsetid=ss[2];
					operatedate=ss[3];
				}
			}
		}
    	StartTPThread t=new StartTPThread();
    	t.start();
	}
}
