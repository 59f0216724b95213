/*
 * Vetoes deletion of a currency record when it is still referenced. On the configured component's
 * before-delete event, it reads `fmid` from the first selected row and queries `T_GL_ACCOUNT` and
 * then `T_GL_ACCOUNTBALANCE`. If either query fails or returns any row, it shows an error and
 * returns -1 to block the delete; otherwise it returns 0.
 */
package com.callebex.tfn.base.systemop.fmid;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class FmidDeleteCheckMethod extends CompmethodDefine {
	Category logger = Category.getInstance(FmidDeleteCheckMethod.class);
	/**
	 * Set in `installMethod`; `onCompevent` compares against it by reference.
	 */
	private ISppaneComponent fmidcomp;
	private static final String method_name = "系统:币别删除前检查";
	private static final String param_comp = "元件";
	public String getDesc() {
		return "币别删除前检查";
	}

	public FmidDeleteCheckMethod() {
		super(method_name);
		addParam(new CompnameParam(param_comp));
	}

	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener, String paramname) {
		if (paramname.equals(param_comp)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,this.getParam(paramname), null);
			return pane;
		}
		// Only the component parameter has a setup panel; any other name gets null.
		return null;
	}

	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		fmidcomp = compmgr.getComp(getParamvalue(param_comp));
		if (fmidcomp == null) {
			logger.error("找不到元件元件");
			return -1;
		}
		this.addRelatecomp(fmidcomp);
		// Subscribes to the before-delete event of this component only.
		compmgr.installCompeventListener("命令:删除记录前", fmidcomp.getCompname(),	this);
		return 0;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();

		if (eventcomp == fmidcomp	&& eventname.equals("命令:删除记录前")) {
			return onCheck();
		}

		return 0;

	}

	public int onCheck() {
		// Editing is stopped first so any pending cell edit ends before values are read.
		fmidcomp.stopEdit();
		int[] rows = fmidcomp.getSelectedrows();
		// Only the first selected row's currency is checked.
		String fmid = fmidcomp.getDbmodel().getItemValue(rows[0],"fmid");
		RemoteSelectHelper sh = new RemoteSelectHelper("T_GL_ACCOUNT");
		sh.addparam("fmid", fmid);
		DBTableModel dm = null;
		try {
			dm = sh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询币别引用失败，无法删除!");
			return -1;
		}
		// A single referencing row in the account table is enough to block the delete.
		if (dm.getRowCount() != 0) {
				ErrorManager.showError("该币别已在他处引用，无法删除!");
				return -1;
			}
		// The balance table gets the same test, reusing the helper variable; a failure or hit here
		// also returns -1.
		sh = new RemoteSelectHelper("T_GL_ACCOUNTBALANCE");
		sh.addparam("fmid", fmid);
		try {
			dm = sh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询币别引用失败，无法删除!");
			return -1;
		}
		if (dm.getRowCount() != 0) {
				ErrorManager.showError("该币别已在他处引用，无法删除!");
				return -1;
			}
		return 0;
		}

	public static void main(String[] args) {
	    // Both debug flags are set to 1 before the instance is registered.
	    DefaultNPParam.debug=1;
	    DefaultNPParam.develop=1;

		FmidDeleteCheckMethod m = new FmidDeleteCheckMethod();
		CompmethodFactory.registryMethod(m);
	}
}
