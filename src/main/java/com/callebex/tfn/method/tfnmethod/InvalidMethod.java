/*
 * Marks the selected record of a data component as void on the server instead of deleting it.
 * installMethod checks and caches the component, key title, flag-column title, command and
 * optional prohibition expression, then subscribes to the send-request command event. On that
 * event, onInvalid evaluates the expression against the current row, sends a ParamCommand under
 * the configured command and removes the row locally only when the reply is "+OK". The canfire
 * flag blocks re-entry and is restored on every exit path.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.expr.ExprEditPane;
import com.callebex.tpexp.tpclient.expr.Exprcalcer;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class InvalidMethod extends CompmethodDefine {

	public static final String methodname = "产品:作废记录方法";
	public static final String desc = "将不能删除的记录作废处理";

	public final static String param_comp = "数据元件";
	public final static String param_pk = "记录主键";
	public final static String param_cmd = "作废命令";
	public final static String param_colname = "作废标记字段";
	public final static String param_expr = "禁止操作表达式";

	Category logger = Category.getInstance(InvalidMethod.class);

	private ISppaneComponent comp;

	private String pkcol = "";
	private String processcmd = "";
	private String colname = "";

	private String expr = "";

	/**
	 * Gives the command parameter a default value, so it stays filled unless it is overwritten.
	 */
	public InvalidMethod() {
		super(methodname);
		addParam(new CompnameParam(param_comp));
		addParam(new Stringparam(param_pk));
		addParam(new Stringparam(param_cmd));
		addParam(new Stringparam(param_colname));
		addParam(new Stringparam(param_expr));

		setParamvalue(param_cmd, "TFN:作废数据记录");
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * The key, flag-column and expression editors all need the chosen component. They return null
	 * until the component parameter names an existing component.
	 */
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
		if (paramname.equals(param_comp)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, getParam(paramname), null);
			return pane;
		}

		if (paramname.equals(param_pk) || paramname.equals(param_colname)) {
			ISppaneComponent comp = compmgr.getComp(this.getParamvalue(param_comp));
			if (comp == null) {
				return null;
			}

			SelectcompColumntitlePane pane = new SelectcompColumntitlePane(compmgr, listener, getParam(paramname),
					comp);
			return pane;
		}

		if (paramname.equals(param_expr)) {
			ISppaneComponent comp = compmgr.getComp(this.getParamvalue(param_comp));
			if (comp == null) {
				return null;
			}

			ExprEditPane pane = new ExprEditPane(compmgr, listener, getParam(paramname), comp);
			return pane;
		}

		return null;
	}

	/**
	 * Checks run in order and the first missing value returns -1 without subscribing. Fields
	 * assigned before the failing check keep their new values. The expression is optional and may
	 * stay empty.
	 */
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);

		comp = compmgr.getComp(getParamvalue(param_comp));
		if (comp == null) {
			logger.error("找不到元件数据元件");
			return -1;
		}
		addRelatecomp(comp);

		pkcol = getParamvalue(param_pk);
		if (pkcol == null || pkcol.length() == 0) {
			logger.error("找不到参数记录主键");
			return -1;
		}

		colname = getParamvalue(param_colname);
		if (colname == null || colname.length() == 0) {
			logger.error("找不到参数作废标记字段");
			return -1;
		}

		processcmd = getParamvalue(param_cmd);
		if (processcmd == null || processcmd.length() == 0) {
			logger.error("找不到参数作废命令");
			return -1;
		}

		expr = getParamvalue(param_expr);

		compmgr.installCompeventListener("命令:发送请求", "", this);
		return 0;
	}

	/**
	 * Always returns 0; failures appear only through ErrorManager dialogs or the log.
	 */
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventname.equals("命令:发送请求")) {
			onInvalid();
		}

		return 0;
	}

	/**
	 * Re-entry guard: it is cleared when onInvalid starts and set again on each return path, so a
	 * second request event arriving meanwhile is dropped.
	 */
	boolean canfire = true;

	private void onInvalid() {
		if (!canfire)
			return;
		canfire = false;

		// A negative row means nothing is selected, so nothing is sent.
		int row = comp.getRow();
		if (row < 0) {
			canfire = true;
			return;
		}

		// Only a result of exactly "1" blocks the void. If evaluation throws, result stays "" and
		// the request proceeds, as it also does for a result such as "0".
		if (expr != null && expr.length() > 0) {
			Exprcalcer calcer = new Exprcalcer(comp.getDbmodel());

			String result = "";
			try {
				result = calcer.calc(row, expr);
			} catch (Exception e) {
				logger.error("解析公式出错：" + expr);
			}

			if (result.equals("1")) {
				ErrorManager.showError("禁止作废!");
				canfire = true;
				return;
			}

		}

		// The parameters hold column titles, which are translated here into the column names sent
		// to the server.
		String pkcolname = comp.getColumnnameBytitle(pkcol);
		String invalidname = comp.getColumnnameBytitle(colname);

		String seqid = comp.getDbmodel().getItemValue(row, pkcolname);
		String tablename = comp.getTablename();

		// The server receives the table name, the key value of the row, the key column name, the
		// flag column name and the expression.
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", tablename);
		pc.addParam("seqid", seqid);
		pc.addParam("pkcolname", pkcolname);
		pc.addParam("invalidname", invalidname);
		pc.addParam("expr", expr);

		ClientRequest req = new ClientRequest(processcmd);
		req.addCommand(pc);

		ServerResponse resp = null;
		try {
			// A send exception is only logged and leaves resp null, which is handled below.
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
		}

		// 请求失败时恢复可触发状态
		if (resp == null) {
			canfire = true;
			return;
		}

		String cmd = resp.getCommand();
		// Any reply other than "+OK" is shown as the error text, and the row is kept.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			canfire = true;
			return;
		}

		// The row leaves the local model only after the server succeeds, and dataChanged refreshes
		// the component's display.
		comp.getDbmodel().removeRow(row);
		comp.dataChanged();

		canfire = true;
	}

	/**
	 * Registers one instance with the method factory.
	 */
	public static void main(String[] args) {
		InvalidMethod m = new InvalidMethod();
		CompmethodFactory.registryMethod(m);

	}
}
