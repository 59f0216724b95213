/*
 * On a send-request command event, checks whether the bind action is permitted. If it is, it opens
 * a dialog on the extension-definition page, built fresh each time. Installation returns 0
 * whatever the parent install reports, and `onCompevent` always returns 0, so this method never
 * vetoes the event.
 */
package com.callebex.tfn.base.systemop.extension;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import org.apache.log4j.Category;

public class ExtbindMethod extends CompmethodDefine {
	Category logger=Category.getInstance(ExtbindMethod.class);
	private static final String method_name = "系统:自定义通用扩展方法";

	public String getDesc(){
		return "设置基础表扩展字段对应的通用扩展分类";
	}
	
	public ExtbindMethod(){
		super(method_name);
	}

	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		// Registered with an empty component name rather than a specific component.
		compmgr.installCompeventListener("命令:发送请求", "", this);
		return 0;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventname.equals("命令:发送请求")) {
			onbind();
		}
		return 0;
	}

	private void onbind() {
		// Any nonzero result from the permission check ends the method silently, with no dialog or
		// message.
		if(AuthConstant.isActionAble(AuthConstant.button_onbind)!=0)
			return;
		Pagedefine page = Pagefactory.createPage("系统管理.扩展定义");
		// The `true` flag is passed through to `VisiablepageDlg`; the dialog is packed to its
		// preferred size before it is shown.
		ExtbindDlg dlg = new ExtbindDlg(page, true);
		dlg.pack();
		dlg.setVisible(true);
	}

	public static void main(String[] args){
		ExtbindMethod m = new ExtbindMethod();
		CompmethodFactory.registryMethod(m);
	}

}
