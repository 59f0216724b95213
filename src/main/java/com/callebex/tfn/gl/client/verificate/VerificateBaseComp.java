/*
 * Runs the client screen for matching ledger items (verification and write-off): it queries the
 * server for entry and balance rows that fit the condition pane, splits them into an occurrence
 * list (sumdm) and a verification list (veridm), and lets the user sort, select and send manual,
 * automatic or reverse verification requests. Every method works through maineditor, which
 * initComp creates, so initComp must run before any handler or page event. auxdb holds the
 * auxiliary-item settings and travels with every query. Each server call is a ClientRequest whose
 * response command "+OK" means success, and every success ends by querying again so both lists
 * show the server's new remaining values.
 */
package com.callebex.tfn.gl.client.verificate;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookaux.AuxDbmodel;
import com.callebex.tfn.gl.client.book.accountbooks.bookaux.BookAuxDlg;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

/**
 * 核销、坏帐通用界面
 */
public abstract class VerificateBaseComp extends Compbase {

	/**
	 * Errors from server calls and sorting are written to this log category; the server-call
	 * errors are also shown to the user.
	 */
	Category logger = Category.getInstance(VerificateBaseComp.class);

	/**
	 * 主编辑器界面
	 */
	VerificateMainEditor maineditor = null;

	/**
	 * Returns null until initComp has built the editor.
	 */
	public JComponent getEditcomp() {
		return maineditor;
	}



	/**
	 * Passes this component to the editor so the editor's controls can call back into these
	 * handlers.
	 */
	public void initComp() {
		maineditor = new VerificateMainEditor(this);
	}

	/**
	 * 处理事件
	 * @param event
	 *            CompEventDefine
	 * @return int
	 */
	@Override
	public int onEventHandle(CompEventDefine event) {
		// Page init returns onPage's result directly and never reaches super. Command events go to
		// the matching handler, and after it returns control falls through to super.onEventHandle.
		String eventname = event.getEventname();
		if (eventname.equals("页面初始化后")) {
			return this.onPage();
		} else if (eventname.equals("命令:发送请求")) {
			String key = event.getParamvalue("事件名");
			if (key.equals("手工核销")) {
				// Manual and automatic verification share one permission; a nonzero result from
				// isActionAble returns -1, so neither the handler nor super runs.
				String authname = AuthConstant.button_hexiao;// 权限控制
				if (AuthConstant.isActionAble(authname) != 0)
					return -1;
				this.onHumanVerificate();
			} else if (key.equals("自动核销")) {
				String authname = AuthConstant.button_hexiao;// 权限控制
				if (AuthConstant.isActionAble(authname) != 0)
					return -1;
				this.onAutoVerificate();
			} else if (key.equals("反核销")) {
				// Reverse verification is gated by its own permission, separate from the one for
				// manual and automatic verification.
				String authname = AuthConstant.button_fhexiao;// 权限控制
				if (AuthConstant.isActionAble(authname) != 0)
					return -1;
				this.onAntiVerificate();
			} else if (key.equals("查看发生凭证")) {
				this.onSeeSumVoucher();
			} else if (key.equals("查看核销凭证")) {
				this.onSeeVeriVoucher();
			} else if (key.equals("全选")) {
				this.onSelect(true);
			} else if (key.equals("全消")) {
				this.onSelect(false);
			}
		}

		// Every command event reaches this line, including ones just handled above.
		return super.onEventHandle(event);
	}

	/**
	 * 页面初始化
	 * @return int
	 */
	protected int onPage() {
		// 业务开始时间，结束时间设置为当前操作时间
		maineditor.condpane.getDbmodel().setItemValue(0, "sbusidate", this.getOperatedate());
		// Start and end business dates both default to the operating date, so the first query
		// covers a single day.
		maineditor.condpane.getDbmodel().setItemValue(0, "ebusidate", this.getOperatedate());
		// 设置默认币别，名称为当前币别
		String fmid = FormoneyManager.getInstance(this.getAccountsetid()).getCur_fmid();
		// The default currency comes from the foreign-money manager of the current account set.
		maineditor.condpane.getDbmodel().setItemValue(0, "fmid", fmid);
		// 默认排序方式为：业务日期
		maineditor.condpane.getDbmodel().setItemValue(0, "sorttype", "1");
		// 核销方式为金额
		maineditor.condpane.getDbmodel().setItemValue(0, "verifitype", "1");
		// 核销标志为全部
		maineditor.condpane.getDbmodel().setItemValue(0, "verififlag", "0");
		// 将查询条件对象中的数据reset到界面控件上
		maineditor.condpane.dbmodel2form();
		// Returns 0 to signal success back through onEventHandle.
		return 0;
	}

	/**
	 * 选择辅助项
	 */
	public void onAuxItem() {
		// The dialog is built on auxdb and edits it, so the next query sends the changed auxiliary
		// settings.
		BookAuxDlg dlg = this.createBookAuxdlg();
		dlg.pack();
		dlg.setVisible(true);
		// The list is queried again only when the dialog is confirmed; column-width listening is
		// reattached either way.
		if (dlg.isOk()) {
			// 刷新查询核销数据
			this.onQueryVerificate();
		}
		// 侦听table列宽变化，记入辅助项dbmodel中
		maineditor.onSwitchColumn(auxdb, true);
	}

	/**
	 * 创建BookAuxDlg
	 * @return BookAuxDlg
	 */
	protected BookAuxDlg createBookAuxdlg() {
		// Subclasses can override this to supply a different dialog, as long as it still works on
		// auxdb.
		BookAuxDlg dlg = new BookAuxDlg(auxdb);
		return dlg;
	}

	/**
	 * 查询并构建核销数据
	 */
	public void onQueryVerificate() {

		// Pulls the current control values into the condition model first; without this, edits the
		// user has typed but not committed would be missed by validation and the request.
		maineditor.condpane.form2dbmodel();// 确认一下
		// 查询前检核
		int r = this.onBeforeQuery();
		// A nonzero result means onBeforeQuery has already shown the error.
		if (r != 0)
			return;
		// The request carries the conditions first and the auxiliary settings second. The response
		// holds entry rows in command 1 and balance rows in command 2.
		DataCommand dc11 = new DataCommand();
		dc11.setDbmodel(maineditor.condpane.getDbmodel());
		DataCommand dc22 = new DataCommand();
		dc22.setDbmodel(auxdb);
		ClientRequest req = new ClientRequest("GL:查询往来核销数据");
		req.addCommand(dc11);
		req.addCommand(dc22);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		// On any reply other than "+OK", both lists are emptied so rows from an earlier query do
		// not stay visible under the new conditions.
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			// 清空核销发生和核销
			maineditor.sumdm.clearAll();
			maineditor.sumtable.tableChanged(new TableModelEvent(maineditor.sumdm));
			maineditor.veridm.clearAll();
			maineditor.veritable.tableChanged(new TableModelEvent(maineditor.veridm));
			return;
		}
		// 取得发生记录和核销记录
		DataCommand dc1 = (DataCommand) resp.commandAt(1);
		DataCommand dc2 = (DataCommand) resp.commandAt(2);
		DBTableModel entrydm = dc1.getDbmodel();
		DBTableModel balancedm = dc2.getDbmodel();
		// onBuildData appends rows in server order, entries before balances, so the sort below is
		// what gives the lists their displayed order.
		this.onBuildData(entrydm, balancedm);
		// 侦听table列宽变化，记入辅助项dbmodel中
		maineditor.onSwitchColumn(auxdb, true);
		// 单据查询后，还要按照排序方式排序一下
		String sorttype = maineditor.condpane.getDbmodel().getItemValue(0, "sorttype"); 
		this.onSortTable(sorttype);
	}

	/**
	 * 前检核
	 * @return int
	 */
	protected int onBeforeQuery() {
		// Dates are read from row 0 of the condition model; a null, empty or "0000-00-00" date
		// counts as missing.
		String sbusidate = maineditor.condpane.getDbmodel().getItemValue(0, "sbusidate");
		String ebusidate = maineditor.condpane.getDbmodel().getItemValue(0, "ebusidate");
		String fmid = maineditor.condpane.getDbmodel().getItemValue(0, "fmid");
		if (sbusidate == null || sbusidate.length() == 0 || sbusidate.equals("0000-00-00")) {
			ErrorManager.showError("业务日期范围不能为空！");
			return -1;
		}
		if (ebusidate == null || ebusidate.length() == 0 || ebusidate.equals("0000-00-00")) {
			ErrorManager.showError("业务日期范围不能为空！");
			return -1;
		}
		if (fmid == null || fmid.length() == 0) {
			ErrorManager.showError("币别不能为空！");
			return -1;
		}
		// 0 lets the query proceed; each failure returns -1 after showing its own message.
		return 0;
	}

	/**
	 * 将核销列表排序，注意两个table的明细需要同时排序
	 * @param sorttype
	 *            String
	 */
	public void onSortTable(String sorttype) {
		// Sort type "1" orders by business date and then business number; "2" reverses that
		// priority. The string takes the form column:direction pairs joined by colons.
		String sort = "";
		if (sorttype.equals("1")) {
			sort = "businessdate:asc:businessno:asc";
		} else if (sorttype.equals("2")) {
			sort = "businessno:asc:businessdate:asc";
		}
		try {
			// Both lists get the same order so that matching rows line up for the user.
			maineditor.sumdm.sort(sort);
			maineditor.veridm.sort(sort);
		} catch (Exception e) {
			// A sort failure is only logged; the tables below are still refreshed with whatever
			// order the models hold.
			logger.error(e);
		}
		maineditor.sumtable.tableChanged(new TableModelEvent(maineditor.sumdm));
		maineditor.veritable.tableChanged(new TableModelEvent(maineditor.veridm));
		// The first rows after the sort fill the labels under the lists.
		if (maineditor.sumdm.getRowCount() > 0)
			maineditor.sumtable.setRow(0);
		if (maineditor.veridm.getRowCount() > 0)
			maineditor.veritable.setRow(0);
	}

	/**
	 * 根据核销方式控制本次核销值
	 * @param verifitype
	 *            String 1:金额 2:数量
	 */
	public void onVerifiType(String verifitype) {
		// Amount mode ("1") makes the value-range fields editable; quantity mode ("2") makes them
		// read-only. Either way the lists are queried again, because the remaining-value columns
		// depend on the mode.
		if (verifitype.equals("1")) {
			maineditor.condpane.getDbmodel().getDBColumnDisplayInfo("sverifivalue").setReadonly(false);
			maineditor.condpane.getDbmodel().getDBColumnDisplayInfo("everifivalue").setReadonly(false);
		} else if (verifitype.equals("2")) {
			maineditor.condpane.getDbmodel().getDBColumnDisplayInfo("sverifivalue").setReadonly(true);
			maineditor.condpane.getDbmodel().getDBColumnDisplayInfo("everifivalue").setReadonly(true);
		}
		this.onQueryVerificate();
	}

	/**
	 * 根据查询得到的核销发生和核销记录构建核销显示数据
	 * @param entrydm
	 *            DBTableModel
	 * @param balancedm
	 *            DBTableModel
	 */
	public void onBuildData(DBTableModel entrydm, DBTableModel balancedm) {
		// 从登帐数据中筛选核销发生数据
		VerificateDbmodel orisumdm = new VerificateDbmodel();
		// The occurrence list gets entry rows picked by their own side (isanti false), followed by
		// every nonzero balance row. The verification list gets entry rows picked by the opposite
		// side. For example, a debit-direction entry row (direction "1") in amount mode goes to
		// sumdm if fmdebit is nonzero and to veridm if fmcredit is nonzero, so one row can appear
		// in both lists.
		this.onFilterEntryData(orisumdm, entrydm, false);
		// 从余额表中筛选核销发生数据
		this.onFilterBalanceData(orisumdm, balancedm);
		// 从登帐数据中筛选核销数据
		VerificateDbmodel oriveridm = new VerificateDbmodel();
		this.onFilterEntryData(oriveridm, entrydm, true);
		// 绑定到显示model上
		maineditor.sumdm.clearAll();
		// Each display model is cleared before binding, so rows from earlier queries do not pile
		// up.
		maineditor.sumdm.bindMemds(orisumdm);
		maineditor.sumtable.tableChanged(new TableModelEvent(maineditor.sumdm));
		if (maineditor.sumdm.getRowCount() > 0)
			maineditor.sumtable.setRow(0);

		maineditor.veridm.clearAll();
		maineditor.veridm.bindMemds(oriveridm);
		maineditor.veritable.tableChanged(new TableModelEvent(maineditor.veridm));
		if (maineditor.veridm.getRowCount() > 0)
			maineditor.veritable.setRow(0);

	}

	/**
	 * 筛选表中数据
	 * @param dbmodel
	 *            DBTableModel
	 * @param entrydm
	 *            DBTableModel
	 * @param isanti
	 *            boolean true:核销明细
	 */
	private void onFilterEntryData(DBTableModel dbmodel, DBTableModel entrydm, boolean isanti) {
		// For each entry row, getColumnName picks the value column from the row direction, the
		// mode and isanti. Rows are skipped when no column applies or when that value compares
		// equal to zero. Kept rows get the shared columns plus original and remaining values,
		// where remaining equals original minus the amount already verified.
		String verifitype = maineditor.condpane.getDbmodel().getItemValue(0, "verifitype");// 核销方式
		String direction = "";// 根据核销方式位数，以及数据方向取得检核字段名，不为空
		String verificolname = "";
		String entryvalue = "";
		String[] cols = { "deptid", "deptname", "companyid", "companyname", "employeeid", "employeename", "goodsid",
				"goodsname", "projectid", "projectname", "ext1id", "extname1", "ext2id", "extname2", "ext3id",
				"extname3", "ext4id", "extname4", "ext5id", "extname5", "ext6id", "extname6", "businessno",
				"businessdate", "serialnum", "explanation", "credate", "exchangerate", "useunitid", "accountid",
				"deptaccounting", "companyaccounting", "manaccounting", "goodsaccounting", "projectaccounting",
				"ext1flag", "ext2flag", "ext3flag", "ext4flag", "ext5flag", "ext6flag", "voucherid", "voucherentryid",
				"accountid", "accountcode", "fmid", "moneyverifinum", "qtyverifinum"

		};
		// 核销金额和数量
		String verivalue = "";
		// Quantity results are rounded to the account set's quantity scale, while amounts always
		// use 2 decimals.
		int scale = SysparamManager.getInstance(this.getAccountsetid()).getQtyscale();
		for (int row = 0; row < entrydm.getRowCount(); row++) {
			direction = entrydm.getItemValue(row, "direction");
			verificolname = this.getColumnName(direction, verifitype, isanti);
			if (verificolname == null || verificolname.length() == 0)
				continue;
			// 检核值是否为0
			entryvalue = entrydm.getItemValue(row, verificolname);
			if (DecimalHelper.comparaDecimal(entryvalue, "0") == 0)
				continue;
			// 复制
			int nr = dbmodel.getRowCount();
			dbmodel.appendRow();
			for (int i = 0; i < cols.length; i++) {
				dbmodel.setItemValue(nr, cols[i], entrydm.getItemValue(row, cols[i]));
			}
			if (verifitype.equals("1")) {
				// 金额
				verivalue = entrydm.getItemValue(row, "veriorimoney");
				// Example: fmdebit 500.00 with veriorimoney 120.00 stores remmoney 380.00 and
				// orimoney 500.00.
				dbmodel.setItemValue(nr, "remmoney", DecimalHelper.sub(entryvalue, verivalue, 2));
				dbmodel.setItemValue(nr, "verififlag", entrydm.getItemValue(row, "moneyverififlag"));
				dbmodel.setItemValue(nr, "orimoney", entryvalue);// 原始金额
			} else if (verifitype.equals("2")) {
				// 数量
				verivalue = entrydm.getItemValue(row, "veriqty");
				dbmodel.setItemValue(nr, "remqty", DecimalHelper.sub(entryvalue, verivalue, scale));
				dbmodel.setItemValue(nr, "verififlag", entrydm.getItemValue(row, "qtyverififlag"));
				dbmodel.setItemValue(nr, "oriqty", entryvalue);// 原始数量
			}
			// comefrom "1" marks rows built from entries; balance rows get "0" below.
			dbmodel.setItemValue(nr, "comefrom", "1");// 来源核销发生
		}
	}

	/**
	 * 筛选表中数据
	 * @param orisumdm
	 *            DBTableModel
	 * @param balancedm
	 *            DBTableModel
	 */
	private void onFilterBalanceData(DBTableModel orisumdm, DBTableModel balancedm) {
		// Balance rows go only to the occurrence list and are not split by direction. In amount
		// mode the value column is fmendbalance; in quantity mode it is endqty. Rows where that
		// value is zero are skipped.
		String verifitype = maineditor.condpane.getDbmodel().getItemValue(0, "verifitype");// 核销方式
		String entryvalue = "";
		// This column list copies balanceid and none of the voucher columns, unlike the entry
		// list.
		String[] cols = { "deptid", "deptname", "companyid", "companyname", "employeeid", "employeename", "goodsid",
				"goodsname", "projectid", "projectname", "ext1id", "extname1", "ext2id", "extname2", "ext3id",
				"extname3", "ext4id", "extname4", "ext5id", "extname5", "ext6id", "extname6", "businessno",
				"businessdate", "accountid", "deptaccounting", "companyaccounting", "manaccounting",
				"goodsaccounting", "projectaccounting", "ext1flag", "ext2flag", "ext3flag", "ext4flag", "ext5flag",
				"ext6flag", "balanceid", "accountid", "accountcode", "fmid", "exchangerate", "moneyverifinum",
				"qtyverifinum"

		};
		// 核销金额和数量
		String verivalue = "";
		int scale = SysparamManager.getInstance(this.getAccountsetid()).getQtyscale();
		for (int row = 0; row < balancedm.getRowCount(); row++) {
			// 检核值是否为0
			if (verifitype.equals("1")) {
				// 金额
				entryvalue = balancedm.getItemValue(row, "fmendbalance");
			} else if (verifitype.equals("2")) {
				// 数量
				entryvalue = balancedm.getItemValue(row, "endqty");
			}
			if (DecimalHelper.comparaDecimal(entryvalue, "0") == 0)
				continue;
			// 复制
			int nr = orisumdm.getRowCount();
			orisumdm.appendRow();
			for (int i = 0; i < cols.length; i++) {
				orisumdm.setItemValue(nr, cols[i], balancedm.getItemValue(row, cols[i]));
			}
			if (verifitype.equals("1")) {
				// 金额
				verivalue = balancedm.getItemValue(row, "veriorimoney");
				// Remaining amount is the ending balance minus veriorimoney, at 2 decimals;
				// quantity uses the system scale below.
				orisumdm.setItemValue(nr, "remmoney", DecimalHelper.sub(entryvalue, verivalue, 2));
				orisumdm.setItemValue(nr, "verififlag", balancedm.getItemValue(row, "moneyverififlag"));
				orisumdm.setItemValue(nr, "orimoney", entryvalue);// 原始金额
			} else if (verifitype.equals("2")) {
				// 数量
				verivalue = balancedm.getItemValue(row, "veriqty");
				orisumdm.setItemValue(nr, "remqty", DecimalHelper.sub(entryvalue, verivalue, scale));
				orisumdm.setItemValue(nr, "verififlag", balancedm.getItemValue(row, "qtyverififlag"));
				orisumdm.setItemValue(nr, "oriqty", entryvalue);// 原始数量
			}
			orisumdm.setItemValue(nr, "comefrom", "0");// 来源余额表
		}
	}

	/**
	 * 根据数据方向以及核销方式确定字段名
	 * @param direction
	 *            String 1:借 2:贷
	 * @param verifitype
	 *            String 1:金额 2:数量
	 * @param isanti
	 *            boolean true:核销明细
	 * @return String
	 */
	private String getColumnName(String direction, String verifitype, boolean isanti) {
		// Maps direction and mode to the column that must be nonzero. For the occurrence list
		// (isanti false) the column follows the row's own side: debit "1" gives fmdebit or
		// debitqty, and credit "2" gives fmcredit or creditqty. For the verification list (isanti
		// true) it takes the opposite side. An unrecognized direction or mode returns "", and the
		// caller skips that row.
		String verificolname = "";
		if (direction.equals("1")) {
			if (isanti) {
				if (verifitype.equals("1")) {
					verificolname = "fmcredit";
				} else if (verifitype.equals("2")) {
					verificolname = "creditqty";
				}
			} else {
				if (verifitype.equals("1")) {
					verificolname = "fmdebit";
				} else if (verifitype.equals("2")) {
					verificolname = "debitqty";
				}
			}
		} else if (direction.equals("2")) {
			if (isanti) {
				if (verifitype.equals("1")) {
					verificolname = "fmdebit";
				} else if (verifitype.equals("2")) {
					verificolname = "debitqty";
				}
			} else {
				if (verifitype.equals("1")) {
					verificolname = "fmcredit";
				} else if (verifitype.equals("2")) {
					verificolname = "creditqty";
				}
			}
		}
		return verificolname;
	}

	/**
	 * 修改核销发生或者核销本次核销值
	 * @param row
	 *            int
	 * @param value
	 *            String
	 * @param flag
	 *            String sum : 核销发生 veri : 核销
	 */
	public void onChangeThisverifiValue(int row, String value, String flag) {
		// When value is "1", the row's current-round money and quantity are filled from its
		// remaining values, whatever the mode; any other value blanks both. A flag other than
		// "sum" or "veri" changes nothing.
		if (flag.equals("sum")) {
			if (value.equals("1")) {
				maineditor.sumdm.setItemValue(row, "thismoney", maineditor.sumdm.getItemValue(row, "remmoney"));
				maineditor.sumdm.setItemValue(row, "thisqty", maineditor.sumdm.getItemValue(row, "remqty"));
			} else {
				maineditor.sumdm.setItemValue(row, "thismoney", "");
				maineditor.sumdm.setItemValue(row, "thisqty", "");
			}
		} else if (flag.equals("veri")) {
			if (value.equals("1")) {
				maineditor.veridm.setItemValue(row, "thismoney", maineditor.veridm.getItemValue(row, "remmoney"));
				maineditor.veridm.setItemValue(row, "thisqty", maineditor.veridm.getItemValue(row, "remqty"));
			} else {
				maineditor.veridm.setItemValue(row, "thismoney", "");
				maineditor.veridm.setItemValue(row, "thisqty", "");
			}
		}
	}

	/**
	 * These three arrays are aligned by index: the accounting flag at position i belongs with the
	 * id and name columns at the same position.
	 */
	String[] accountings = { "deptaccounting", "companyaccounting", "manaccounting", "goodsaccounting",
			"projectaccounting", "ext1flag", "ext2flag", "ext3flag", "ext4flag", "ext5flag", "ext6flag" };
	String[] itemids = { "deptid", "companyid", "employeeid", "goodsid", "projectid", "ext1id", "ext2id", "ext3id",
			"ext4id", "ext5id", "ext6id" };
	String[] itemcols = { "deptname", "companyname", "employeename", "goodsname", "projectname", "extname1",
			"extname2", "extname3", "extname4", "extname5", "extname6" };

	/**
	 * 显示当前选中记录辅助项目信息
	 * @param row
	 *            int
	 * @param flag
	 *            String
	 */
	public void onChangedLable(int row, String flag) {
		// Builds a "title:value" entry for each auxiliary dimension whose flag on the row is "1",
		// joined with commas. For example, with only the department and project flags set, the
		// label reads "<dept title>:<dept name>,<project title>:<project name>". An unknown flag
		// leaves info empty and sets no label.
		String accounting = "";
		String title = "";
		String value = "";
		String info = "";
		for (int i = 0; i < accountings.length; i++) {
			// 核算项目是否核算
			if (flag.equals("sum")) {
				accounting = maineditor.sumdm.getItemValue(row, accountings[i]);
			} else if (flag.equals("veri")) {
				accounting = maineditor.veridm.getItemValue(row, accountings[i]);
			} else {
				continue;
			}
			if (!accounting.equals("1"))
				continue;
			// 取得标题和值
			if (flag.equals("sum")) {
				title = maineditor.sumdm.getDBColumnDisplayInfo(itemcols[i]).getTitle();
				value = maineditor.sumdm.getItemValue(row, itemcols[i]);
			} else if (flag.equals("veri")) {
				title = maineditor.veridm.getDBColumnDisplayInfo(itemcols[i]).getTitle();
				value = maineditor.veridm.getItemValue(row, itemcols[i]);
			} else {
				continue;
			}
			if (info == null || info.length() == 0) {
				info = title + ":" + value;
			} else {
				info = info + "," + title + ":" + value;
			}
		}
		if (flag.equals("sum")) {
			maineditor.sumlab.setText(info);
		} else if (flag.equals("veri")) {
			maineditor.verilab.setText(info);
		}
	}

	/**
	 * 手工核销
	 */
	protected void onHumanVerificate() {
		// Cancelling the dialog leaves everything unchanged.
		int r = JOptionPane.showConfirmDialog(null, "是否确认进行手工核销?", "确认", JOptionPane.OK_CANCEL_OPTION);
		if (r != JOptionPane.OK_OPTION)
			return;

		// stopEdit on both tables commits any cell still being edited, so that value is included
		// in the selection read below.
		maineditor.sumtable.stopEdit();
		maineditor.veritable.stopEdit();
		// 取得勾选数据
		DBTableModel sumdm = maineditor.sumdm.copyStruct();
		sumdm.bindMemds(maineditor.sumdm);
		DBTableModel veridm = maineditor.veridm.copyStruct();
		veridm.bindMemds(maineditor.veridm);
		// 过滤出勾选的数据
		for (int row = 0; row < sumdm.getRowCount(); row++) {
			if (sumdm.getItemValue(row, "isselect").equals("1"))
				continue;
			sumdm.removeRow(row);
			// Stepping back after removeRow re-examines the index the next row has shifted into.
			// Example: with row 0 unselected and row 1 selected, row 0 is removed, row becomes -1,
			// the loop increment brings it to 0, and the selected row is checked.
			row--;
		}
		for (int row = 0; row < veridm.getRowCount(); row++) {
			if (veridm.getItemValue(row, "isselect").equals("1"))
				continue;
			veridm.removeRow(row);
			row--;
		}
		// 未选中
		if (sumdm.getRowCount() == 0) {
			ErrorManager.showError("请选中待核销数据");
			return;
		} else if (veridm.getRowCount() == 0) {
			ErrorManager.showError("请选中核销数据");
			return;
		}

		DataCommand dc1 = new DataCommand();
		dc1.setDbmodel(sumdm);
		DataCommand dc2 = new DataCommand();
		dc2.setDbmodel(veridm);

		// onCheckItem returns nonzero when either list mixes auxiliary ids; the user can still
		// choose to continue.
		int rrr = this.onCheckItem(sumdm, veridm);
		if (rrr != 0) {
			rrr = JOptionPane.showConfirmDialog(null, "选中记录 辅助核算项不一致，是否继续?", "确认", JOptionPane.OK_CANCEL_OPTION);
			if (rrr != JOptionPane.OK_OPTION)
				return;
		}
		String verifitype = maineditor.condpane.getDbmodel().getItemValue(0, "verifitype");
		// The server reads the mode string first, then the selected occurrence rows, then the
		// selected verification rows.
		ClientRequest req = new ClientRequest("GL:往来核销手工处理");
		req.addCommand(new StringCommand(verifitype));
		req.addCommand(dc1);
		req.addCommand(dc2);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		} else {
			CMessageDialog.infoMessage("提示", "手工核销完成，界面将自动刷新！");
			this.onQueryVerificate();
		}
	}

	/**
	 * 反核销
	 */
	private void onAntiVerificate() {
		// Unlike manual verification, a selection in either list is enough here.
		int r = JOptionPane.showConfirmDialog(null, "是否确认进行反核销处理?", "确认", JOptionPane.OK_CANCEL_OPTION);
		if (r != JOptionPane.OK_OPTION)
			return;
		maineditor.sumtable.stopEdit();
		maineditor.veritable.stopEdit();
		// 取得勾选数据
		DBTableModel sumdm = maineditor.sumdm.copyStruct();
		sumdm.bindMemds(maineditor.sumdm);
		DBTableModel veridm = maineditor.veridm.copyStruct();
		veridm.bindMemds(maineditor.veridm);
		// 过滤出勾选的数据
		for (int row = 0; row < sumdm.getRowCount(); row++) {
			if (sumdm.getItemValue(row, "isselect").equals("1"))
				continue;
			sumdm.removeRow(row);
			row--;
		}
		for (int row = 0; row < veridm.getRowCount(); row++) {
			if (veridm.getItemValue(row, "isselect").equals("1"))
				continue;
			veridm.removeRow(row);
			row--;
		}
		// 未选中
		if (sumdm.getRowCount() == 0 && veridm.getRowCount() == 0) {
			ErrorManager.showError("请选中反核销数据");
			return;
		}
		// 显示反核销进行处理明细界面
		String verifitype = maineditor.condpane.getDbmodel().getItemValue(0, "verifitype");
		// The detail dialog lists the existing verification records for the selection, and the
		// user picks which of them to reverse.
		VerificateDtlDlg dlg = new VerificateDtlDlg(verifitype, sumdm, veridm);
		dlg.pack();
		dlg.setVisible(true);
		if (!dlg.isOk())
			return;
		// The dialog table's selected indices are used directly as row numbers in
		// getUnveridbmodel.
		int rows[] = dlg.getTable().getSelectedRows();
		if (rows == null || rows.length == 0) {
			ErrorManager.showError("没有选中核销明细，不能反核销");
			return;
		}
		// 确认反核销处理
		ParamCommand pc = new ParamCommand();
		for (int i = 0; i < rows.length; i++) {
			// Ids are sent as numbered parameters, for example verificateid_0, verificateid_1, in
			// selection order.
			pc.addParam("verificateid_" + i, dlg.getUnveridbmodel().getItemValue(rows[i], "verificateid"));
		}
		ClientRequest req = new ClientRequest("GL:往来核销反核销处理");
		req.addCommand(new StringCommand(verifitype));
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		} else {
			// Response command 1 is "1" when something was reversed; any other value means nothing
			// qualified, and the lists are not queried again.
			String flag = ((StringCommand) resp.commandAt(1)).getString();
			if (flag.equals("1")) {
				CMessageDialog.infoMessage("提示", "反核销完成，界面将自动刷新！");
				this.onQueryVerificate();
			} else {
				CMessageDialog.infoMessage("提示", "没有可以反核销的数据！");
			}
		}
	}

	/**
	 * 自动核销
	 */
	private void onAutoVerificate() {
		// Cancelling either this prompt or the rules dialog below returns before any request is
		// sent.
		int r = JOptionPane.showConfirmDialog(null, "是否确认进行自动核销处理? 若已经勾选数据，请先进行手工核销，否则勾选标记会被清除", "确认",
				JOptionPane.OK_CANCEL_OPTION);
		if (r != JOptionPane.OK_OPTION)
			return;

		VerificateAutoDlg dlg = new VerificateAutoDlg();
		dlg.pack();
		dlg.setVisible(true);
		if (!dlg.isOk())
			return;
		DBTableModel ruledm = dlg.getRuleDbmodel();
		DataCommand dc1 = new DataCommand();
		// Automatic verification sends both full lists, selected or not, along with the rule model
		// from the dialog.
		dc1.setDbmodel(maineditor.sumdm);
		DataCommand dc2 = new DataCommand();
		dc2.setDbmodel(maineditor.veridm);
		DataCommand dc3 = new DataCommand();
		dc3.setDbmodel(ruledm);
		// 发请求
		String verifitype = maineditor.condpane.getDbmodel().getItemValue(0, "verifitype");
		ClientRequest req = new ClientRequest("GL:往来核销自动核销处理");
		req.addCommand(new StringCommand(verifitype));
		req.addCommand(dc1);
		req.addCommand(dc2);
		req.addCommand(dc3);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		// As with reversal, "1" in response command 1 means at least one match was made, and only
		// then are the lists queried again.
		String flag = ((StringCommand) resp.commandAt(1)).getString();
		if (flag.equals("1")) {
			CMessageDialog.infoMessage("提示", "自动核销完成，界面将自动刷新！");
			this.onQueryVerificate();
		} else {
			CMessageDialog.infoMessage("提示", "没有可以核销的数据！");
		}
	}

	/**
	 * 查看核销发生凭证
	 */
	private void onSeeSumVoucher() {
		// A negative row means the table has no current row, so nothing happens.
		int row = maineditor.sumtable.getRow();
		if (row < 0)
			return;
		// Balance-sourced rows are built without voucherid; a null or empty id shows the error
		// instead of opening the viewer.
		String voucherid = maineditor.sumdm.getItemValue(row, "voucherid");
		if (voucherid == null || voucherid.length() == 0) {
			ErrorManager.showError("没有凭证ID，不能查看凭证!");
			return;
		}
		this.onVoucher(voucherid);
	}

	/**
	 * 查看核销凭证
	 */
	private void onSeeVeriVoucher() {
		int row = maineditor.veritable.getRow();
		if (row < 0)
			return;
		String voucherid = maineditor.veridm.getItemValue(row, "voucherid");
		if (voucherid == null || voucherid.length() == 0) {
			ErrorManager.showError("没有凭证ID，不能查看凭证!");
			return;
		}
		this.onVoucher(voucherid);
	}

	/**
	 * 打开凭证查看页面并显示指定凭证
	 * @param voucherid
	 */
	private void onVoucher(String voucherid) {
		// Opens the voucher viewer page through the run helper, then fetches its component by
		// name. The cast requires that the component registered under that name is a
		// VoucherReadComp.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL", "PZCK", "总账.查看单页凭证");
		VoucherReadComp readcomp = (VoucherReadComp) runpage.getSplitpane().getCompmanager()
				.getComp("总账.凭证查看元件");
		readcomp.setSingleVoucher(voucherid);
	}

	/**
	 * 全选、全消
	 * @param isselect
	 *            boolean
	 */
	private void onSelect(boolean isselect) {
		// Sets isselect to "1" or "0" on every row of both lists, then tells each table its model
		// changed so the check boxes repaint.
		String value = isselect ? "1" : "0";
		// 核销发生
		for (int row = 0; row < maineditor.sumdm.getRowCount(); row++) {
			maineditor.sumdm.setItemValue(row, "isselect", value);
		}
		maineditor.sumtable.tableChanged(new TableModelEvent(maineditor.sumdm));
		// 核销
		for (int row = 0; row < maineditor.veridm.getRowCount(); row++) {
			maineditor.veridm.setItemValue(row, "isselect", value);
		}
		maineditor.veritable.tableChanged(new TableModelEvent(maineditor.veridm));
	}

	/**
	 * Created with the component, before initComp runs. The auxiliary dialog, every query request
	 * and the column-width listener all share this one model.
	 */
	DBTableModel auxdb = new AuxDbmodel();

	/**
	 * 检核是否含有相同的核算项,0:所有核算项一致 -1:核算项不一致
	 * @param sumdb
	 *            DBTableModel
	 * @param veridb
	 *            DBTableModel
	 * @return int
	 */
	private int onCheckItem(DBTableModel sumdb, DBTableModel veridb) {
		// Builds a key per row by joining the eleven auxiliary ids, each followed by ":". The
		// first row's key becomes the reference, and the first row whose key differs returns -1.
		// Each list is checked only within itself, never against the other list. An empty list
		// passes with 0.
		String[] cols = { "deptid", "companyid", "employeeid", "goodsid", "projectid", "ext1id", "ext2id", "ext3id",
				"ext4id", "ext5id", "ext6id" };
		String key = "";
		String tmpkey = "";
		int result = 0;
		// 检核核销发生记录
		for (int row = 0; row < sumdb.getRowCount(); row++) {
			key = "";
			for (int i = 0; i < cols.length; i++) {
				key = key + sumdb.getItemValue(row, cols[i]) + ":";
			}
			if (tmpkey == null || tmpkey.length() == 0)
				tmpkey = key;
			if (!tmpkey.equals(key)) {
				result = -1;
				break;
			}
			tmpkey = key;
		}
		if (result != 0)
			return result;
		// 检核本次核销记录
		tmpkey = "";
		key = "";
		for (int row = 0; row < veridb.getRowCount(); row++) {
			key = "";
			for (int i = 0; i < cols.length; i++) {
				key = key + veridb.getItemValue(row, cols[i]) + ":";
			}
			if (tmpkey == null || tmpkey.length() == 0)
				tmpkey = key;
			if (!tmpkey.equals(key)) {
				result = -1;
				break;
			}
			tmpkey = key;
		}
		return result;
	}
}
