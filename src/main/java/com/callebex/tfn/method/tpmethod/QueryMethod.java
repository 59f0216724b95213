/*
 * Runs a query when the condition component raises the "命令:查询" command. It builds a remote select
 * from the values in row 0 of the condition component, then loads the matching rows into the
 * result table component. installMethod resolves both components and registers this method as the
 * listener, so it must run before any event arrives. setupParamUI gives each parameter its own
 * editor. The sort parameter can only be edited after the result component has been chosen.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.datepanel.JDatePicker;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class QueryMethod extends CompmethodDefine {
	public static final String methodname = "TP:执行常用查询";
	public static final String desc = "元件1为常用查询条件输入元件，元件2为表格显示查询结果";
	public static final String param_comp1 = "查询条件元件";
	public static final String param_comp2 = "查询结果元件";
	public static final String param_comp3 = "禁止过滤帐套";
	public static final String param_sort = "排序字段";

	Category logger = Category.getInstance(QueryMethod.class);

	public QueryMethod() {
		super(methodname);
		CompmethodParam p;
		p = new CompnameParam(param_comp1);
		p.setDesc("输入查询条件");
		this.addParam(p);
		p = new CompnameParam(param_comp2);
		p.setDesc("显示查询结果");
		this.addParam(p);

		p = new Stringparam(param_comp3);
		p.setDesc("是否过滤帐套");
		this.addParam(p);

		p = new Stringparam(param_sort);
		this.addParam(p);
	}

	public String getDesc() {
		return desc;
	}

	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		// Both component parameters use a component-name picker, and the account-set parameter
		// uses a boolean pane.
		if (paramname.equals(param_comp1) || paramname.equals(param_comp2)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
					getParam(paramname), null);
			return pane;
		} else if (paramname.equals(param_comp3)) {
			BoolparamPane pane = new BoolparamPane(compmgr, listener,
					getParam(param_comp3), null);
			return pane;
		} else if (paramname.equals(param_sort)) {
			// The sort editor lists the result component's column titles, so it returns null and
			// logs an error until the result parameter names an existing component.
			ISppaneComponent compdetail = compmgr.getComp(super
					.getParamvalue(param_comp2));
			if (compdetail == null) {
				logger.error("先选择表格元件");
				return null;
			}
			return new SelectcompColumntitlePane(compmgr, listener,
					getParam(paramname), compdetail);
		}
		return null;
	}

	/**
	 * When this is false, onCompevent returns 0 without querying.
	 */
	boolean canfireevent = true;

	private ISppaneComponent compcond, compresult;
	/**
	 * Taken from the account-set parameter in installMethod; the value "1" turns off account-set
	 * filtering on the result component.
	 */
	String notaccountset = "";

	/**
	 * Returns -1 and registers nothing if either component cannot be found. The listener is
	 * installed only for the condition component's query command.
	 */
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		compcond = compmgr.getComp(super.getParamvalue(param_comp1));
		if (compcond == null) {
			logger
					.error("无法加载元件"
							+ super.getParamvalue(param_comp1));
			return -1;
		}
		compresult = compmgr.getComp(super.getParamvalue(param_comp2));
		if (compresult == null) {
			logger
					.error("无法加载元件"
							+ super.getParamvalue(param_comp2));
			return -1;
		}
		notaccountset = super.getParamvalue(param_comp3);
		compmgr.installCompeventListener("命令:查询", compcond.getCompname(), this);
		return 0;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		if (eventcomp != null)
			logger.debug("收到元件" + eventcomp.getCompname() + "事件:"
					+ event.getEventname());
		else
			logger.debug("收到空元件,事件:" + event.getEventname());
		if (canfireevent == false)
			return 0;
		String eventname = event.getEventname();
		if (eventname.equals("命令:查询")) {

			// Commits any edit still in progress, so getItemvalue reads what the user just typed.
			compcond.stopEdit();
			compresult.filterAccountset(!notaccountset.equals("1"));
			RemoteSelectHelper rmts = new RemoteSelectHelper(compresult
					.getViewname());
			// The result component's own extra where clauses are added before the user's
			// conditions.
			compresult.getRemoteOtherWheres(rmts);
			int condcount = 0;
			for (int i = 0; i < compcond.getColumncount(); i++) {
				String colname = compcond.getDbmodel().getColumnDBName(i);
				String v = compcond.getItemvalue(0, colname);
				// Blank inputs add no condition and do not count toward condcount.
				if (v.trim().length() == 0)
					continue;

				DBColumnDisplayInfo colinfo = compcond.getDbmodel()
						.getDBColumnDisplayInfo(colname);
				String coltype = colinfo.getColtype();
				String edittype = colinfo.getEditcomptype();
				if (coltype.equals("number")) {
					// Checkbox and combobox numbers are compared through nvl(col,0), so a 0 input
					// also matches rows where the column is null.
					if (edittype.equals("checkbox")
							|| edittype.equals("combobox")) {
						//0/1
						rmts.addparam("nvl(" + colname + ",0)", "=", v, RemoteSelectHelper.NUMBER);
						condcount++;
					} else {
						rmts.addparam(colname, "=", v, RemoteSelectHelper.NUMBER);
						condcount++;
					}
				} else if (coltype.equals("varchar")) {
					// Text is a prefix match: an input of "AB" becomes like "AB%".
					rmts.addparam(colname, "like", v + "%", RemoteSelectHelper.VARCHAR);
					condcount++;
				} else if (coltype.equals("date")) {
					// A visible second editor means a date range. A 10-character date gets "
					// 00:00:00" as the lower bound, and the second picker's 10-character value
					// gets " 23:59:59". The upper bound is added only when it is non-blank.
					if (colinfo.getEditComponent1().isVisible()) {
						if (v.length() == 10) {
							v += " 00:00:00";
						}
						rmts.addparam(colname, ">=", v, RemoteSelectHelper.DATE);
						JDatePicker datepicker = (JDatePicker) colinfo
								.getEditComponent1();
						String v1 = datepicker.getValue();
						if (v1.length() == 10) {
							v1 += " 23:59:59";
						}
						if (v1.trim().length() > 0)
							rmts.addparam(colname, "<=", v1, RemoteSelectHelper.DATE);
					} else {
						// 大于等于本天，小于等于本天
						String v1 = v;
						if (v.length() == 10) {
							v += " 00:00:00";
							v1 += " 23:59:59";
						}
						rmts.addparam(colname, ">=", v, RemoteSelectHelper.DATE);
						rmts.addparam(colname, "<=", v1, RemoteSelectHelper.DATE);
					}
					// Each date column counts as one condition, even when it adds two bounds.
					condcount++;
				}
			}
			if (condcount==0){
				String msg="没有查询条件，查询可能需要很长时间，是否继续？";
				boolean r=YesnoDialog.yesno("提示",msg);
				// If the user declines the confirmation for an unconditioned query, the method
				// returns -1 and runs no query.
				if (!r)return -1;
			}
			//设置排序方式
			String sort=super.getParamvalue(param_sort);
			if (sort!=null && sort.length()>0){
				// The parameter stores a column title, which is turned into a column name. If
				// orderAsc fails, the error is logged and the query runs unsorted.
				sort=compresult.getColumnnameBytitle(sort);
				try {
					rmts.orderAsc(sort);
				} catch (Exception e) {
					logger.error(e);
				}
			}
			
			
			try {
				setWaitcursor();
				// The select is bounded by the arguments 0 and 10000. The old rows are cleared
				// before the new model is bound, and the first row is selected only if any rows
				// came back.
				DBTableModel dm = rmts.select(0, 10000);
				compresult.getDbmodel().clearAll();
				compresult.getDbmodel().bindMemds(dm);
				compresult.dataChanged();
				if (compresult.getRowcount() > 0) {
					compresult.setRow(0);
				}
			} catch (Exception e) {
				logger.error("err", e);
				ErrorManager.showError(e.getMessage());
				return -1;
			} finally {
				setDefaultcursor();
			}

		}
		return 0;
	}

	/**
	 * Registers an instance of this method with CompmethodFactory.
	 */
	public static void main(String[] args) {
		QueryMethod m = new QueryMethod();
		CompmethodFactory.registryMethod(m);
	}
}
