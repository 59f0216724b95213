/*
 * Component method that a page designer attaches to a page to enforce operation rights on one
 * control component's new, insert, modify, save and delete commands. installMethod resolves the
 * configured components and registers this object for those before-command events and for the
 * page-initialised event, and onCompevent then sends each event to a check. Every check builds an
 * authorisation item from the module-name parameter, the last dotted segment of the page name and
 * an action word, and asks ClientauthManager whether that item is enabled. A denial shows an error
 * and returns -1. On page initialisation, the columns of the optional editable component become
 * read-only when both modify and new are denied.
 */
package com.callebex.auth.client.authmethod;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import java.util.Vector;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class AuthCheckMethod extends CompmethodDefine {
Category logger = Category.getInstance(AuthCheckMethod.class);
	
	final public static String methodname = "产品:根据授权约束增删改方法";
	final public static String desc = "根据操作授权约束增删改";
	public final static String param_comp = "控制元件";
	public final static String param_editcomp = "可编辑元件";
	public final static String param_prodname = "模块名";
	/**
	 * Declares three parameters in order: the control component and the editable component, both
	 * picked by component name, and the module name as a free string.
	 */
	public AuthCheckMethod() {
		super(methodname);
		addParam(new CompnameParam(param_comp));
		addParam(new CompnameParam(param_editcomp));
		addParam(new Stringparam(param_prodname));
	}

	@Override
	public String getDesc() {
		return desc;
	}
	private ISppaneComponent comp = null;//编辑定义的针对的元件
	String prodname = "";//所针对的模块名称：如总帐
	ISppaneComponent editcomp = null;
	String opname = "";
	/**
	 * Returns the editor pane for the given parameter name, or null for an unknown name; the
	 * module-name pane also returns null until param_comp names a component the manager can find.
	 */
	@Override
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		if (paramname.equals(param_comp)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,
					listener, this.getParam(paramname), null);
			return pane;
		}
		if (paramname.equals(param_editcomp)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,
					listener, this.getParam(paramname), null);
			return pane;
		}
		if (paramname.equals(param_prodname)) {
			ISppaneComponent comp = compmgr.getComp(this
					.getParamvalue(param_comp));
			if (comp == null) {
				return null;
			}			
			AuthCheckProdParamPane pane = new AuthCheckProdParamPane(compmgr,
					listener, this.getParam(paramname), comp,
					methodname);
			return pane;
		}
		return null;		
	}

	/**
	 * Fills comp, prodname and editcomp, which every check reads. Returns -1 without registering
	 * any listener when the control component is not found, and 0 otherwise.
	 */
	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp = compmgr.getComp(this.getParamvalue(param_comp));
		if (comp == null) {
			logger.error("找不到元件控制元件");
			return -1;
		}
		addRelatecomp(comp);
		comp = compmgr.getComp(this.getParamvalue(param_comp));
		prodname = this.getParamvalue(param_prodname);
		// editcomp stays null if no component matches; settableread then does nothing.
		editcomp = compmgr.getComp(this.getParamvalue(param_editcomp));
		// The before-command listeners are bound to comp's name, so the same commands on other
		// components do not reach this method.
		compmgr.installCompeventListener("命令:新增记录前", comp.getCompname(),
				this);
		compmgr.installCompeventListener("命令:删除记录前", comp.getCompname(),
				this);
		compmgr.installCompeventListener("命令:保存前", comp.getCompname(), this);
		compmgr.installCompeventListener("命令:修改记录前", comp.getCompname(), this);
		compmgr.installCompeventListener("命令:插入记录前", comp.getCompname(), this);		
		
		// Registered with an empty component name; onCompevent handles this event without
		// comparing eventcomp to comp.
		compmgr.installCompeventListener("页面初始化后","", this);
		
		return 0;
	}

	/**
	 * 判断当前的操作权限约束，并在必要的时候进行拦截
	 */
	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventcomp.equals(comp)
				&& eventname.equals("命令:删除记录前")) {
			return this.onbeforedel();
		}
		if (eventcomp.equals(comp)
				&& eventname.equals("命令:新增记录前")) {
			return this.onbeforenew();
		}
		if (eventcomp.equals(comp)
				&& eventname.equals("命令:修改记录前")) {
			return this.onbeforemod();
		}
		if (eventcomp.equals(comp)
				&& eventname.equals("命令:保存前")) {
			return this.onbeforesave();
		}		
		if (eventname.equals("页面初始化后")
			) {
			String pagename = compmgr.getPagename();
			int lastindex = pagename.lastIndexOf(".");
			opname = pagename.substring(lastindex + 1);
			this.settableread();
			return -1;
		}
		if (eventcomp.equals(comp)
				&& eventname.equals("命令:插入记录前")) {
			return this.onbeforenew();
		}
		return 0;
	}

	private int onbeforemod() {
		if (!this.isactionable("修改")) {
			ErrorManager.showError("提示：您没有修改权限,请联系系统管理员!");
			return -1;
		}
		return 0;
	}

	private int onbeforesave() {// 保存也要判断是否有修改和新增权限。只要有一个符合就允许
		if (!isactionable("修改") && !isactionable("新增")) {
			ErrorManager.showError("提示：您没有新增修改权限，无法保存,请联系系统管理员!");
			return -1;
		}
		return 0;
	}

	private int onbeforedel() {
		if (!this.isactionable("删除")) {
			ErrorManager.showError("提示：您没有删除权限,请联系系统管理员!");
			return -1;
		}
		return 0;
	}

	private int onbeforenew() {
		if (!this.isactionable("新增")) {
			ErrorManager.showError("提示：您没有新增权限,请联系系统管理员!");
			return -1;
		}
		return 0;
	}

	/**
	 * 按 模块名.页面名.能否+操作 的授权项判断当前操作是否允许
	 */
	private boolean isactionable(String operateflag) {
		// A page name with no dot gives lastIndexOf -1, so substring(0) keeps the whole name;
		// opname is overwritten on every call.
		String pagename = compmgr.getPagename();
		int lastindex = pagename.lastIndexOf(".");
		opname = pagename.substring(lastindex + 1);
		// Example: prodname "总账", page "a.b.Voucher" and flag "修改" give the item
		// "总账.Voucher.能否修改".
		String authitem = prodname + "." + opname + "." + "能否" + operateflag;
		return ClientauthManager.getInstance().isActionenable(authitem);
	}

	/**
	 * 如果定义了，可编辑元件，且当前没有新增权限也同没有修改权限，则将其动态设置成只读
	 */
	private void settableread() {
		if (editcomp == null) {
			return;
		}
		// When either right is present, the columns keep whatever read-only flags they already
		// had.
		if (!isactionable("修改") && !isactionable("新增")) {// 修改和新增权限都没有
			Vector<DBColumnDisplayInfo> info = null;
			info = editcomp.getDbmodel().getDisplaycolumninfos();
			if (info == null) {
				return;
			}
			for (int j = 0; j < info.size(); j++) {
				info.get(j).setReadonly(true);
			}
		}
	}

	/**
	 * Creates one instance and registers it with CompmethodFactory.
	 */
	public static void main(String[] args) {
		AuthCheckMethod m = new AuthCheckMethod();
		CompmethodFactory.registryMethod(m);
	}
}
