/*
 * Provides a card component that checks the current operator's view permission when its
 * page-initialised event arrives, then either shows an error or opens the system parameter dialog.
 * createComp builds the component with a designable panel that holds a one-column model, wrapped
 * in a scroll pane. createComp_2 returns the same result typed as Compbase. createParamDlg is the
 * point where a subclass can supply a different dialog.
 */
package com.callebex.tfn.base.systemop.sysparam.component;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.base.systemop.sysparam.ParamDlg;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import javax.swing.JScrollPane;

import org.apache.log4j.Category;

public class SysparamComp extends Cardcomp {
	
	Category logger = Category.getInstance(SysparamComp.class);

	public SysparamComp() {
		super();
		this.compname = COMPNAME;
		this.comptype = "卡片";
		this.compdesc = COMPDESC;
		this.title = "系统参数";
	}
	
	public static final String COMPNAME = "系统管理.系统参数_card";

	public static final String COMPDESC = "系统参数元件";
	
	public static SysparamComp createComp(){
		SysparamComp comp = new SysparamComp();
		// The anonymous panel overrides createDbmodel, so it gets a fixed single-column model
		// instead of building one itself.
		DesignablePanel dp = new DesignablePanel("sysparamcomp"){
			@Override
			protected DBTableModel createDbmodel() {
				Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
				DBColumnDisplayInfo col = new DBColumnDisplayInfo("text","number","text");
				infos.add(col);
				return new DBTableModel(infos);
			}
		};
		JScrollPane scollpane = new JScrollPane(dp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		comp.setEditcomp(scollpane);
		return comp;
	}
	
	

	@Override
	public int onEventHandle(CompEventDefine event) {
		// Only the "页面初始化后" event is handled here. It returns -100 without calling the superclass,
		// while every other event goes on to Cardcomp.
		if(event.getEventname().equals("页面初始化后")){
			onParam();
			return -100;
		}
		return super.onEventHandle(event);
	}

	private void onParam() {
		// Without the view right no dialog is created, and the error message is the only visible
		// result.
		if(!checkAuth()){
			ErrorManager.showError("没有查看系统参数权限！");
			return;
		}
		ParamDlg dlg = createParamDlg();
		// pack sizes the dialog to its content before it is shown.
		dlg.pack();
		dlg.setVisible(true);
	}

	protected ParamDlg createParamDlg() {
		return new ParamDlg();
	}
	
	private boolean checkAuth() {
		String authitem = "基础数据.系统参数.能否查看";
		return ClientauthManager.getInstance().isActionenable(authitem);
	}

	public static Compbase createComp_2() {
		return createComp();
	}

	
}
