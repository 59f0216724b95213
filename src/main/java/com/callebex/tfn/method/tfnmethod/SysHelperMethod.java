/*
 * Registers a page method that opens a compiled HTML help file at the topic for the current page
 * when the page sends "命令:发送请求". installMethod stores the module name and subscribes to that
 * command; onCompevent then calls popupHelper. The help file comes from the module name, or a
 * default, under the "help" folder of the working directory, and the topic is the last
 * dot-separated part of the page name.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.auth.client.authmethod.AuthCheckProdParamPane;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.Stringparam;

import java.io.File;
import java.io.IOException;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class SysHelperMethod extends CompmethodDefine {
	
	public static final String methodname ="系统:打开帮助文档";
	public static final String desc ="打开帮助文档";
	
	public static final String param_module = "模块名称";
	
	Category logger = Category.getInstance(SysHelperMethod.class);
	public SysHelperMethod() {
		super(methodname);
		this.addParam(new Stringparam(param_module));
	}

	@Override
	public String getDesc() {
		return desc;
	}
	/**
	 * Set from the "模块名称" parameter in installMethod; empty or null selects the default help file.
	 */
	String modulename="";
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener , String paramname) {
			
		if (paramname.equals(param_module)) {
			// 模块名称设置页面
			AuthCheckProdParamPane pane = new AuthCheckProdParamPane(compmgr ,listener , getParam(paramname) ,null ,methodname);
			return pane;
		}
		
		return null;

	}
	
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		this.modulename = this.getParamvalue(param_module);
		//注册元件事件监听
		compmgr.installCompeventListener(
				"命令:发送请求", "",this);
		return 0;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		if(eventname.equals("命令:发送请求")){
//		命令：发送请求
			popupHelper();
		}
		return 0;
	}
	// 打开当前页面对应的帮助文档
	void popupHelper(){
		// Default file, replaced when a module name is configured.
		String filename ="总账系统帮助.chm";
		// An empty path resolved absolutely yields the process's current working directory.
		File f = new File("");
		String p = f.getAbsolutePath();
		String path = "";
		
		String pageName = compmgr.getPagename();
		String opName = pageName.substring(pageName.lastIndexOf(".") + 1);
		
		if (modulename!=null&&!"".equals(modulename)){
			filename =modulename+"帮助.chm";
		}else{
			path = "mk:@MSITStore:" + p+ "\\help\\总账系统帮助.chm"; //.chm是帮助文件
		}
		// With working directory C:\app, module "GL" and page "x.Voucher", this becomes
		// "mk:@MSITStore:C:\app\help\GL帮助.chm::/Voucher.htm".
		path = "mk:@MSITStore:" + p+ "\\help\\"+filename+"::/"+opName+".htm";
		
		// A missing help file is reported to the user, and hh.exe is not started.
		File file = new File(p+ "\\help\\"+filename); 
		if(!file.exists()){
			ErrorManager.showError(opName+"的帮助文档没有添加");
			return;
		}
		
		try {
			// Runs hh.exe with the help folder as its working directory; a launch failure is only
			// printed.
			Runtime.getRuntime().exec(new String[] { "hh.exe", path }, null,
					new File("help"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public static void main(String[] args) {
		SysHelperMethod m = new SysHelperMethod();
		CompmethodFactory.registryMethod(m);
	}
}
