/*
 * Hides the page's designable toolbar once the page has finished initialising. The method has no
 * parameters. installMethod subscribes to the after-page-initialisation event, and onCompevent
 * reacts to that event alone.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.DesignableToolbar;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 功能描述：隐藏页面工具条
 */
public class HidePageToolbarMethod extends CompmethodDefine {

	public static final String methodname = "产品:隐藏页面工具条";
	public static final String desc = "隐藏页面中的工具条";

	Category logger = Category.getInstance(HidePageToolbarMethod.class);

	private ISppaneComponent comp;

	public HidePageToolbarMethod() {
		super(methodname);
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * With no parameters declared, this defers entirely to the base class.
	 */
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {

		return super.setupParamUI(compmgr, listener, paramname);
	}

	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);

		// 监听页面初始化
		compmgr.installCompeventListener("页面初始化后", "", this);
		return 0;
	}

	boolean isfire = true;

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventname.equals("页面初始化后")) {
			// The cast requires the manager to be an SpcompManager; any other implementation
			// causes a ClassCastException here.
			DesignableToolbar toolbar = ((SpcompManager) compmgr).getDesignabletoolbar();
			toolbar.setVisible(false);
		}

		return 0;
	}

	public static void main(String[] args) {
		HidePageToolbarMethod m = new HidePageToolbarMethod();
		CompmethodFactory.registryMethod(m);
	}

}
