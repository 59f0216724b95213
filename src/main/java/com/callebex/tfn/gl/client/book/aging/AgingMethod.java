/*
 * Ties a case list table to its detail table and keeps the aging scheme they hold consistent
 * through their events. installMethod finds both components by parameter value and registers this
 * object for their events, and onCompevent routes each event by name and source component to a
 * handler. The case handlers keep a single default case, fill new cases and check names before
 * saving. The detail handlers clean period numbers, keep a trailing "---" row, recompute memo,
 * start and end through onCalc, and check that periods rise before saving. The casecomp and
 * schemecomp fields stay null until installMethod succeeds, so every handler relies on it having
 * run first.
 */
package com.callebex.tfn.gl.client.book.aging;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class AgingMethod extends CompmethodDefine {

	Category logger = Category.getInstance(AgingMethod.class);
	public static final String methodname = "总账:账龄方案专属方法";
	public static final String desc = "";
	/**
	 * The value of this parameter names the case component (casecomp); the value of param_comp2
	 * names the detail component (schemecomp).
	 */
	public static final String param_comp1 = "方案元件";
	public static final String param_comp2 = "明细元件";

	public AgingMethod() {
		super(methodname);
		addParam(new CompnameParam(param_comp1));
		addParam(new CompnameParam(param_comp2));
	}

	public String getDesc() {
		return "账龄方案操作控制";
	}

	private ISppaneComponent casecomp = null;
	private ISppaneComponent schemecomp = null;

	/**
	 * Only the two component parameters get a selection pane; any other parameter name gets null.
	 */
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		if (!paramname.equals(param_comp1) && !paramname.equals(param_comp2))
			return null;
		SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
				this.getParam(paramname), null);
		return pane;
	}

	/**
	 * Returns -1 at the first component it cannot find. If only the detail component is missing,
	 * the case component is already added as related but no listeners are installed.
	 */
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		casecomp = compmgr.getComp(getParamvalue(param_comp1));
		if (casecomp == null) {
			logger.error("找不到元件" + param_comp1);
			return -1;
		}
		this.addRelatecomp(casecomp);
		schemecomp = compmgr.getComp(getParamvalue(param_comp2));
		if (schemecomp == null) {
			logger.error("找不到元件" + param_comp2);
			return -1;
		}
		this.addRelatecomp(schemecomp);

		compmgr.installCompeventListener("数据记录已修改后",
				casecomp.getCompname(), this);
		compmgr.installCompeventListener("数据项已修改后",
				casecomp.getCompname(), this);
		compmgr.installCompeventListener("命令:新增记录后",
				casecomp.getCompname(), this);

		compmgr.installCompeventListener("命令:新增记录前",
				schemecomp.getCompname(), this);
		compmgr.installCompeventListener("命令:新增记录后",
				schemecomp.getCompname(), this);
		compmgr.installCompeventListener("数据项已修改后",
				schemecomp.getCompname(), this);
		compmgr.installCompeventListener("命令:删除记录后",
				schemecomp.getCompname(), this);

		compmgr.installCompeventListener("命令:保存前",
				casecomp.getCompname(), this);
		compmgr.installCompeventListener("命令:保存前",
				schemecomp.getCompname(), this);

		// The page event is registered with an empty component name, so it is not tied to either
		// table.
		compmgr.installCompeventListener("页面初始化后", "",
				this);
		return 0;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();

		// Checked before the component comparisons because the page event belongs to neither
		// table.
		if (eventname.equals("页面初始化后"))
			return this.onPage();

		if (eventcomp.equals(casecomp)) {
			if (eventname.equals("数据记录已修改后")) {
				return onCaseDatachanged();
			} else if (eventname.equals("数据项已修改后")) {
				return onCaseItemchanged(event);
			} else if (eventname.equals("命令:新增记录后")) {
				return onCaseAfterAdd();
			} else if (eventname.equals("命令:保存前")) {
				return onCaseBeforeSave();
			}
		} else if (eventcomp.equals(schemecomp)) {
			if (eventname.equals("命令:新增记录前")) {
				return onSchemeBeforeAdd();
			} else if (eventname.equals("命令:新增记录后")) {
				return onSchemeAfterAdd();
			} else if (eventname.equals("数据项已修改后")) {
				return this.onSchemeItemchanged(event);
			} else if (eventname.equals("命令:保存前")) {
				return onSchemeBeforeSave();
			} else if (eventname.equals("命令:删除记录后")) {
				return onSchemeAfterDel();
			}
		}

		return 0;
	}

	/**
	 * The cast requires the detail component to be a Tablecomp. Turning off sorting and column
	 * reordering keeps the row order, which onCalc and the save check depend on because each row
	 * reads the row above.
	 */
	private int onPage() {
		Tablecomp tablecomp = (Tablecomp) schemecomp;
		CEditTableRowindicate table = tablecomp.getTable();
		table.setSortable(false);
		table.getTableHeader().setReorderingAllowed(false);
		return 0;
	}

	private int onCaseDatachanged() {
		int row = casecomp.getRow();
		int count = casecomp.getDbmodel().getRowCount();
		// The detail is cleared when the case list is empty or no case is current (the table keeps
		// its current case over a change of all rows, as the 缺省方案 tick and 保存 make).
		if (row < 0 || count == 0) {
			schemecomp.getDbmodel().clearAll();
			schemecomp.dataChanged();
		}
		return 0;
	}

	/**
	 * Only setting isdefault to "1" does anything. Ticking row 2 of four blanks isdefault on rows
	 * 0, 1 and 3, so at most one case stays default; unticking changes nothing else.
	 */
	private int onCaseItemchanged(CompEventDefine event) {
		String colname = event.getParamvalue("列名");
		String value = event.getParamvalue("值");
		int row = Integer.parseInt(event.getParamvalue("行"));

		if (colname.equals("isdefault")) {
			if (value.equals("1")) {
				for (int k = 0; k < casecomp.getRowcount(); k++) {
					if (k != row) {
						casecomp.getDbmodel().setItemValue(k, colname, "");
					}
				}
				casecomp.dataChanged();
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Fills the new current case row with the account set and casetype "0", or returns -1 when
	 * there is no current row.
	 */
	private int onCaseAfterAdd() {
		int row = casecomp.getRow();
		if (row < 0)
			return -1;

		// 账套
		casecomp.getDbmodel().setItemValue(row, "accountsetid", this.getAccountsetid());
		// 类型
		casecomp.getDbmodel().setItemValue(row, "casetype", "0");
		return 0;
	}

	/**
	 * Only rows that are neither deleted nor saved are checked. The first empty name stops the
	 * save and is reported with its 1-based row number.
	 */
	private int onCaseBeforeSave() {
		String casename = "";
		int row = 0;
		while (row < casecomp.getRowcount()) {
			if ((casecomp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_DELETED)
					&& (casecomp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_SAVED)) {
				// 方案名称
				casename = casecomp.getDbmodel().getItemValue(row, "casename");
				if (casename == null || casename.length() == 0) {
					ErrorManager.showError("第" + (row + 1) + "行方案名不能为空!");
					return -1;
				}
			}
			row++;
		}
		return 0;
	}

	/**
	 * Returns -1 whenever the detail already holds a row, so only an empty detail gets 0. Later
	 * rows are appended by onPeriodNumChanged.
	 */
	private int onSchemeBeforeAdd() {
		if (schemecomp.getDbmodel().getRowCount() != 0)
			return -1;
		else
			return 0;
	}

	private int onSchemeAfterAdd() {
		int row = schemecomp.getRow();
		if (row < 0)
			return -1;
		// The first detail row defaults to period type "3", which onCalc shows as 天. Later rows
		// copy the type from the row above, so one type carries down the list.
		if (row == 0) {
			// 期间类型
			schemecomp.getDbmodel().setItemValue(row, "periodtype", "3");
			// 账套
			schemecomp.getDbmodel().setItemValue(row, "accountsetid", this.getAccountsetid());
		} else {
			// 期间类型
			String type = schemecomp.getDbmodel().getItemValue(row - 1, "periodtype");
			schemecomp.getDbmodel().setItemValue(row, "periodtype", type);
			// 账套
			schemecomp.getDbmodel().setItemValue(row, "accountsetid", this.getAccountsetid());
		}
		return 0;
	}

	private int onSchemeItemchanged(CompEventDefine event) {
		String colname = event.getParamvalue("列名");
		String value = event.getParamvalue("值");
		int row = Integer.parseInt(event.getParamvalue("行"));

		if (colname.equals("periodnum")) {
			this.onPeriodNumChanged(row, value);
		} else if (colname.equals("periodtype")) {
			this.onPeriodTypeChanged(row, value);
		}

		// Runs after any column change, so a detail row edited without an account set gets one.
		onAccountset(row);
		return 0;
	}

	/**
	 * Rejects any non-digit and strips leading zeros: "0030" becomes "30", "000" becomes "", and
	 * "3a" shows an error, clears periodnum and memo, and returns -1.
	 */
	private int onPeriodNumChanged(int row, String value) {
		String newvalue = "";
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (NUMBER_CHARS.indexOf(c) < 0) {
				ErrorManager.showError("期间只能录入数字！");
				schemecomp.getDbmodel().setItemValue(row, "periodnum", "");
				schemecomp.getDbmodel().setItemValue(row, "memo", "");
				schemecomp.dataChanged(row);
				return -1;
			} else {
				if (!(newvalue.length() == 0 && c == '0')) {
					newvalue = new StringBuilder(newvalue).append(c).toString();
				}
			}
		}
		if (!newvalue.equals(value)) {
			schemecomp.getDbmodel().setItemValue(row, "periodnum", newvalue);
			schemecomp.dataChanged(row);
		}
		value = newvalue;

		int count = schemecomp.getRowcount();
		// Editing the last row, such as typing a number into the "---" row, appends a new "---"
		// row with the same caseid and periodtype. Otherwise only the row below is recomputed,
		// because its start comes from this row.
		if (row == count - 1) {
			schemecomp.getDbmodel().appendRow();
			schemecomp.getDbmodel().setItemValue(count, "caseid",
					schemecomp.getDbmodel().getItemValue(row, "caseid"));
			schemecomp.getDbmodel().setItemValue(count, "periodtype",
					schemecomp.getDbmodel().getItemValue(row, "periodtype"));
			schemecomp.getDbmodel().setItemValue(count, "periodnum", "---");

			onCalc(count);
			onAccountset(count);
		} else {
			this.onCalc(row + 1);
		}
		// Runs after the append, so a formerly last row now takes the middle branch of onCalc and
		// gets an end.
		onCalc(row);

		return 0;
	}

	/**
	 * An empty type is ignored. Any other type is written to every row and each row is recomputed,
	 * so all rows keep one type.
	 */
	private int onPeriodTypeChanged(int row, String value) {
		if (value == null || value.length() == 0)
			return -1;

		for (int i = 0; i < schemecomp.getRowcount(); i++) {
			schemecomp.setItemvalue(i, "periodtype", value);
			onCalc(i);
		}
		return 0;
	}

	/**
	 * 重新计算备注、起始数和结束数
	 */
	private void onCalc(int row) {
		// An unknown periodtype leaves type empty, so the memo is written without a unit. Rows
		// with an empty periodnum, or an empty periodnum on the row above, are left as they are.
		String type = "";
		String periodtype = schemecomp.getItemvalue(row, "periodtype");
		if (periodtype != null && periodtype.length() != 0) {
			if (periodtype.equals("1"))
				type = "年";
			else if (periodtype.equals("2"))
				type = "月";
			else if (periodtype.equals("3"))
				type = "天";

			String periodnum = schemecomp.getItemvalue(row, "periodnum");
			if (periodnum != null && periodnum.length() != 0) {
				String memo = "";
				String startnum = "";
				String endnum = "";

				// Worked example with type "3" and periods 30, 60, "---": row 0 gets start 0, end
				// 30, memo "1天至30天"; row 1 gets start 31, end 60; the last row gets start 61, an
				// empty end and memo "61天以上". Each row reads the row above, so row order matters.
				if (row == 0) {
					startnum = "0";
					endnum = periodnum;
					memo = "1" + type + "至" + periodnum + type;
				} else if (row == schemecomp.getRowcount() - 1) {
					String last = schemecomp.getItemvalue(row - 1, "periodnum");
					if (last == null || last.length() == 0)
						return;
					startnum = DecimalHelper.add(last, "1", 0);
					endnum = "";
					memo = startnum + type + "以上";
				} else {
					String last = schemecomp.getItemvalue(row - 1, "periodnum");
					if (last == null || last.length() == 0)
						return;
					startnum = DecimalHelper.add(last, "1", 0);
					endnum = periodnum;
					memo = startnum + type + "至" + periodnum + type;
				}

				schemecomp.setItemvalue(row, "memo", memo);
				schemecomp.setItemvalue(row, "startnum", startnum);
				schemecomp.setItemvalue(row, "endnum", endnum);
			}
		}
	}

	/**
	 * Walks the rows with lastnum starting at "0", so each period must be greater than the one
	 * before it. For example 30, 60, "---" passes and numbers the rows 1, 2, 3, while 30, 30 fails
	 * on row 2.
	 */
	private int onSchemeBeforeSave() {
		String thisnum = "";
		String lastnum = "0";
		String type = "";
		int row = 0;
		while (row < schemecomp.getRowcount()) {
			thisnum = schemecomp.getDbmodel().getItemValue(row, "periodnum");
			if (!"---".equals(thisnum)) {
				// 期间
				if (thisnum == null || thisnum.length() == 0 || thisnum.equals("0")) {
					ErrorManager
							.showError("第" + (row + 1) + "行明细，期间错误！期间不能为0或者为空！");
					return -1;
				} else {
					if (DecimalHelper.comparaDecimal(thisnum, lastnum) <= 0) {
						ErrorManager.showError("第" + (row + 1)
								+ "行明细，期间错误！期间设置必须连续！");
						return -1;
					} else {
						// 类型
						type = schemecomp.getDbmodel().getItemValue(row, "periodtype");
						if (!(type == null || type.length() == 0)) {
							lastnum = thisnum;
							// commodityid records the 1-based position of each row that passes.
							schemecomp.setItemvalue(row, "commodityid", ((row + 1) + ""));
						} else {
							ErrorManager.showError("第" + (row + 1)
									+ "行明细，类型错误！类型设置不能为空！");
							return -1;
						}
					}
				}
				row++;
			} else {
				// "---" is allowed only on the last row. A scheme with no "---" row still passes
				// the loop.
				if (row != schemecomp.getRowcount() - 1) {
					ErrorManager.showError("第" + (row + 1)
							+ "行明细，方案明细设置以及结束，后续不能再出现期间数，请将多余的设置删除！");
					return -1;
				} else {
					schemecomp.setItemvalue(row, "commodityid", ((row + 1) + ""));
					break;
				}

			}
		}
		return 0;
	}

	/**
	 * A deletion changes which row is last and what the row below the gap starts from, so every
	 * remaining row is recomputed. The current row is read before the refresh and set again after
	 * it.
	 */
	private int onSchemeAfterDel() {
		int r = schemecomp.getRow();
		for (int row = 0; row < schemecomp.getDbmodel().getRowCount(); row++) {
			onCalc(row);
		}
		schemecomp.dataChanged();
		if (r >= 0)
			schemecomp.setRow(r);
		// The recalculated rows are saved with the case, which a save sends only when it is changed.
		int c = casecomp.getRow();
		if (c >= 0 && casecomp.getDbmodel().getdbStatus(c) == DBTableModel.STATUS_SAVED)
			casecomp.getDbmodel().setdbStatus(c, DBTableModel.STATUS_MODIFIED);
		return 0;
	}

	/**
	 * The characters onPeriodNumChanged accepts in a period number.
	 */
	private static final String NUMBER_CHARS = "01234567890";

	/**
	 * Fills in the account set only when the row has none, and ignores a negative row, so an
	 * existing value is never overwritten.
	 */
	private void onAccountset(int row) {
		if (row < 0)
			return;
		String accountsetid = schemecomp.getDbmodel().getItemValue(row, "accountsetid");
		if (accountsetid == null || accountsetid.length() == 0) {
			schemecomp.getDbmodel().setItemValue(row, "accountsetid", this.getAccountsetid());
		}
	}

}
