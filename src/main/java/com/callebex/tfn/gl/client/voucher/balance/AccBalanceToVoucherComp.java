/*
 * Shows one account's period balance, filtered by a voucher entry's currency and auxiliary ids, as
 * a single row that can be turned into an entry. The caller must first run onAfterPage and
 * onAdjustTableModel, then set the entry model, row, account and period, and then call
 * queryAcountbalance. doQuery sends these values in one request. onBindDbmodel merges the returned
 * opening, debit and credit models into one row and derives the closing figures from the account's
 * direction. Toggling unrec re-queries, and getConfirmDbmodel hands a chosen row back as a one-row
 * model.
 */
package com.callebex.tfn.gl.client.voucher.balance;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class AccBalanceToVoucherComp extends CondtableBaseComp {
	Category logger = Category.getInstance(AccBalanceToVoucherComp.class);

	public static final String COMPNAME = "总账.科目余额生成凭证元件";

	/**
	 * Entry model and row whose currency and auxiliary ids filter the query; both must be set
	 * before doQuery reads them.
	 */
	private DBTableModel entrydm = null;
	private int entryrow = -1;
	private String accyear = "";
	private String accmonth = "";
	private TAccountInfo accinfo = null;
	/**
	 * One flag per auxiliary dimension, in the same order as the id columns in doQuery; it is null
	 * until onAfterPage builds it.
	 */
	Boolean[] accountings = null;
	/**
	 * doQuery sets this to false when a dimension the account uses has no id on the entry; the
	 * dialog's OK checks it.
	 */
	boolean isback = true;

	public static AccBalanceToVoucherComp createComp() {
		AccBalanceToVoucherComp comp = new AccBalanceToVoucherComp();
		return comp;
	}

	public AccBalanceToVoucherComp() {
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "科目余额生成凭证";
		initComp();
	}

	public void setEntrydm(DBTableModel entrydm) {
		this.entrydm = entrydm;
	}

	public void setEntryrow(int entryrow) {
		this.entryrow = entryrow;
	}

	public void setAccyear(String accyear) {
		this.accyear = accyear;
	}

	public void setAccmonth(String accmonth) {
		this.accmonth = accmonth;
	}

	public void setAccinfo(TAccountInfo accinfo) {
		this.accinfo = accinfo;
	}

	/**
	 * Fills the read-only condition fields and records the dimension flags. It also makes the
	 * table read-only and adds one fmid combo item per row of the currency dropdown model, pairing
	 * each fmid with its fmname.
	 */
	public void onAfterPage(TAccountInfo accinfo) {
		String accountname = accinfo.getAccountcode() + "/" + accinfo.getAccountname();
		String dc = accinfo.getDirection() + "";
		condpane.getDbmodel().setItemValue(0, "accountname", accountname);
		condpane.getDbmodel().setItemValue(0, "direction", dc);
		condpane.dbmodel2form();
		accountings = new Boolean[] { accinfo.isDeptflag(), accinfo.isCompanyflag(), accinfo.isEmployeeflag(),
				accinfo.isProjectflag(), accinfo.isGoodsflag(), accinfo.isExt1flag(), accinfo.isExt2flag(),
				accinfo.isExt3flag(), accinfo.isExt4flag(), accinfo.isExt5flag(), accinfo.isExt6flag() };
		getTable().setReadonly(true);
		FormoneyManager mgr = FormoneyManager.getInstance(getAccountsetid());
		DBColumnDisplayInfo col = dbmodel.getDBColumnDisplayInfo("fmid");
		DBTableModel dm = mgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_COM);
		for (int i = 0; i < dm.getRowCount(); i++) {
			col.addComboxBoxItem(dm.getItemValue(i, "fmid"), dm.getItemValue(i, "fmname"));
		}
	}

	/**
	 * Foreign-amount columns are removed only for accounts without foreign currency; quantity and
	 * auxiliary-name columns are always removed from the view.
	 */
	public void onAdjustTableModel(TAccountInfo accinfo) {
		CEditTableRowindicate table = getTable();
		if (!accinfo.isFmflag()) {
			String[] cols = { "fmbeginbalance", "fmdebit", "fmcredit", "fmendbalance" };
			for (int i = 0; i < cols.length; i++) {
				table.removeColumn(cols[i]);
			}
		}
		String[] cols = { "beginqty", "debitqty", "creditqty", "endqty" };
		for (int i = 0; i < cols.length; i++) {
			table.removeColumn(cols[i]);
		}
		String[] items = { "deptname", "companyname", "employeename", "projectname", "goodsname", "extname1", "extname2",
				"extname3", "extname4", "extname5", "extname6" };
		for (int i = 0; i < items.length; i++) {
			table.removeColumn(items[i]);
		}
	}

	public void queryAcountbalance() {
		// Ending the edit and copying the form into the model first lets the read below see a
		// checkbox the user has just toggled.
		condpane.stopEdit();
		condpane.form2dbmodel();
		String recflag = condpane.getDbmodel().getItemValue(0, "unrec");
		doQuery(recflag);
	}

	private void doQuery(String recflag) {
		ParamCommand pc = new ParamCommand();
		String[] cols = { "deptid", "companyid", "employeeid", "projectid", "goodsid", "ext1id", "ext2id", "ext3id",
				"ext4id", "ext5id", "ext6id" };
		String fmid = entrydm.getItemValue(entryrow, "fmid");
		// An entry with no currency is queried in the manager's current currency, and that id is
		// also written into the result row.
		if (fmid == null || fmid.length() == 0) {
			fmid = FormoneyManager.getInstance(accinfo.getAccountsetid()).getCur_fmid();
		}
		pc.addParam("fmid", fmid);
		String auxid = "";
		// Index i pairs a flag with cols[i]. An unused dimension is still sent as an empty id, so
		// the request carries all eleven keys.
		for (int i = 0; i < accountings.length; i++) {
			auxid = "";
			if (accountings[i]) {
				auxid = entrydm.getItemValue(entryrow, cols[i]);
				if (auxid == null || auxid.length() == 0) {
					isback = false;
				}
			}
			pc.addParam(cols[i], auxid);
		}
		pc.addParam("accountsetid", accinfo.getAccountsetid());
		pc.addParam("accountid", accinfo.getAccountid());
		pc.addParam("accountcode", accinfo.getAccountcode());
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);
		pc.addParam("recflag", recflag);
		pc.addParam("isqty", accinfo.isQtyflag() ? "1" : "0");
		ClientRequest req = new ClientRequest("GL:凭证制单查询科目余额");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
		}
		// A failed send empties the table so no stale balance can be confirmed.
		if (resp == null) {
			dbmodel.clearAll();
			table.tableChanged(new TableModelEvent(dbmodel));
			return;
		}
		String cmd = resp.getCommand();
		// A reply other than +OK only reports its text; the table keeps whatever rows it had.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		// Commands 1 to 3 of the reply carry the opening, debit and credit models, in that order.
		DataCommand dc1 = (DataCommand) resp.commandAt(1);
		DBTableModel begindm = dc1.getDbmodel();
		DataCommand dc2 = (DataCommand) resp.commandAt(2);
		DBTableModel debitdm = dc2.getDbmodel();
		DataCommand dc3 = (DataCommand) resp.commandAt(3);
		DBTableModel creditdm = dc3.getDbmodel();
		onBindDbmodel(begindm, debitdm, creditdm, fmid);
	}

	/**
	 * Always builds exactly one row. Each source model gives only its row 0, and a null or empty
	 * model leaves empty strings. The auxiliary ids and names are overwritten by each later model
	 * that has a row, so credit wins over debit and debit over opening.
	 */
	private void onBindDbmodel(DBTableModel begindm, DBTableModel debitdm, DBTableModel creditdm, String fmid) {
		String dc = accinfo.getDirection() + "";
		dbmodel.clearAll();
		dbmodel.appendRow();
		String beginbalance = "";
		String fmbeginbalance = "";
		String beginqty = "";
		String goodsid = "";
		String goodsname = "";
		String projectid = "";
		String projectname = "";
		String employeeid = "";
		String employeename = "";
		String companyid = "";
		String companyname = "";
		String deptid = "";
		String deptname = "";
		if (begindm != null && begindm.getRowCount() > 0) {
			beginbalance = begindm.getItemValue(0, "beginbalance");
			fmbeginbalance = begindm.getItemValue(0, "fmbeginbalance");
			beginqty = begindm.getItemValue(0, "beginqty");
			goodsid = begindm.getItemValue(0, "goodsid");
			goodsname = begindm.getItemValue(0, "goodsname");
			projectid = begindm.getItemValue(0, "projectid");
			projectname = begindm.getItemValue(0, "projectname");
			employeeid = begindm.getItemValue(0, "employeeid");
			employeename = begindm.getItemValue(0, "employeename");
			companyid = begindm.getItemValue(0, "companyid");
			companyname = begindm.getItemValue(0, "companyname");
			deptid = begindm.getItemValue(0, "deptid");
			deptname = begindm.getItemValue(0, "deptname");
		}
		dbmodel.setItemValue(0, "beginbalance", beginbalance);
		dbmodel.setItemValue(0, "fmbeginbalance", fmbeginbalance);
		dbmodel.setItemValue(0, "beginqty", beginqty);
		String debit = "";
		String fmdebit = "";
		String debitqty = "";
		if (debitdm != null && debitdm.getRowCount() > 0) {
			debit = debitdm.getItemValue(0, "debit");
			fmdebit = debitdm.getItemValue(0, "fmdebit");
			debitqty = debitdm.getItemValue(0, "debitqty");
			goodsid = debitdm.getItemValue(0, "goodsid");
			goodsname = debitdm.getItemValue(0, "goodsname");
			projectid = debitdm.getItemValue(0, "projectid");
			projectname = debitdm.getItemValue(0, "projectname");
			employeeid = debitdm.getItemValue(0, "employeeid");
			employeename = debitdm.getItemValue(0, "employeename");
			companyid = debitdm.getItemValue(0, "companyid");
			companyname = debitdm.getItemValue(0, "companyname");
			deptid = debitdm.getItemValue(0, "deptid");
			deptname = debitdm.getItemValue(0, "deptname");
		}
		dbmodel.setItemValue(0, "debit", debit);
		dbmodel.setItemValue(0, "fmdebit", fmdebit);
		dbmodel.setItemValue(0, "debitqty", debitqty);
		String credit = "";
		String fmcredit = "";
		String creditqty = "";
		if (creditdm != null && creditdm.getRowCount() > 0) {
			credit = creditdm.getItemValue(0, "credit");
			fmcredit = creditdm.getItemValue(0, "fmcredit");
			creditqty = creditdm.getItemValue(0, "creditqty");
			goodsid = creditdm.getItemValue(0, "goodsid");
			goodsname = creditdm.getItemValue(0, "goodsname");
			projectid = creditdm.getItemValue(0, "projectid");
			projectname = creditdm.getItemValue(0, "projectname");
			employeeid = creditdm.getItemValue(0, "employeeid");
			employeename = creditdm.getItemValue(0, "employeename");
			companyid = creditdm.getItemValue(0, "companyid");
			companyname = creditdm.getItemValue(0, "companyname");
			deptid = creditdm.getItemValue(0, "deptid");
			deptname = creditdm.getItemValue(0, "deptname");
		}
		dbmodel.setItemValue(0, "credit", credit);
		dbmodel.setItemValue(0, "fmcredit", fmcredit);
		dbmodel.setItemValue(0, "creditqty", creditqty);
		String endbalance = "";
		String fmendbalance = "";
		String endqty = "";
		// Direction 1 adds debit minus credit to the opening value, and direction 2 adds credit
		// minus debit. For example, direction 1 with opening 500, debit 200 and credit 50 gives
		// 650.00. Any other direction leaves the closing values empty; amounts keep 2 places and
		// quantities 8.
		if (dc.equals("1")) {
			endbalance = DecimalHelper.add(beginbalance, DecimalHelper.sub(debit, credit, 2), 2);
			fmendbalance = DecimalHelper.add(fmbeginbalance, DecimalHelper.sub(fmdebit, fmcredit, 2), 2);
			endqty = DecimalHelper.add(beginqty, DecimalHelper.sub(debitqty, creditqty, 8), 8);
		} else if (dc.equals("2")) {
			endbalance = DecimalHelper.add(beginbalance, DecimalHelper.sub(credit, debit, 2), 2);
			fmendbalance = DecimalHelper.add(fmbeginbalance, DecimalHelper.sub(fmcredit, fmdebit, 2), 2);
			endqty = DecimalHelper.add(beginqty, DecimalHelper.sub(creditqty, debitqty, 8), 8);
		}
		dbmodel.setItemValue(0, "endbalance", endbalance);
		dbmodel.setItemValue(0, "fmendbalance", fmendbalance);
		dbmodel.setItemValue(0, "endqty", endqty);
		// Only five dimensions are written into the row; the six extension ids are not set here.
		dbmodel.setItemValue(0, "goodsid", goodsid);
		dbmodel.setItemValue(0, "goodsname", goodsname);
		dbmodel.setItemValue(0, "projectid", projectid);
		dbmodel.setItemValue(0, "projectname", projectname);
		dbmodel.setItemValue(0, "companyid", companyid);
		dbmodel.setItemValue(0, "companyname", companyname);
		dbmodel.setItemValue(0, "employeeid", employeeid);
		dbmodel.setItemValue(0, "employeename", employeename);
		dbmodel.setItemValue(0, "deptid", deptid);
		dbmodel.setItemValue(0, "deptname", deptname);
		dbmodel.setItemValue(0, "fmid", fmid);
		// A whole-table change event makes the view re-read the rebuilt model.
		table.tableChanged(new TableModelEvent(dbmodel));
	}

	public void getAccountBalance(String recflag) {
		doQuery(recflag);
	}

	@Override
	protected void condValueChanged(String colname, String value) {
		// The new checkbox value goes straight into the query, without the stopEdit and
		// form2dbmodel that queryAcountbalance performs.
		if (colname.equals("unrec")) {
			getAccountBalance(value);
		} else {
			super.condValueChanged(colname, value);
		}
	}

	/**
	 * Builds a model with the same columns, appends one row and binds the given table row into it
	 * as row 0.
	 */
	public DBTableModel getConfirmDbmodel(int row) {
		DBTableModel dm = dbmodel.copyStruct();
		dm.appendRow();
		dm.bindDbmodel(dbmodel, row, 0);
		return dm;
	}

	@Override
	protected DBTableModel createCondDBModel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountname", "varchar", "科目");
		col.setReadonly(true);
		infos.add(col);
		col = new DBColumnDisplayInfo("unrec", "number", "含未记账");
		col.setEditcomptype("checkbox");
		infos.add(col);
		col = new DBColumnDisplayInfo("direction", "number", "方向");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "借");
		col.addComboxBoxItem("2", "贷");
		col.setReadonly(true);
		infos.add(col);
		return new DBTableModel(infos);
	}

	@Override
	protected String getTableCompname() {
		return "总账.科目余额生成凭证_table";
	}

	@Override
	protected String queryCommand() {
		return null;
	}

	public static Compbase createComp_2() {
		return createComp();
	}
}
