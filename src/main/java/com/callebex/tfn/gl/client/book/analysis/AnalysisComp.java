/*
 * Drives the aging-analysis book. It builds a one-row condition model and rebuilds the split
 * table's columns to match the intervals of the chosen aging scheme. It then refills the book from
 * the last query result. onPage sets default conditions and calls switchColumn; after a query,
 * setResultDatamodel keeps the raw rows and creates an AnalysisEditor, which reCalcData asks for
 * display rows. The interval rows of the chosen scheme are cached in schemedm and reloaded only
 * after getDataReFresh sees the scheme change. AnalysisMethod calls setInputAccount and
 * refreshAnalysidDbmodel to push the selected account in.
 */
package com.callebex.tfn.gl.client.book.analysis;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import javax.swing.JLabel;

import org.apache.log4j.Category;

/*
 * 账龄分析 
 */
public class AnalysisComp extends BookBaseComp {
	Category logger = Category.getInstance(AnalysisComp.class);
	public static final String COMPNAME = "总账.账簿.账龄分析元件";

	/**
	 * Cached interval rows of the current scheme; switchColumn loads it only while it is null, and
	 * getDataReFresh nulls it when caseid changes.
	 */
	DBTableModel schemedm = null; // 账龄方案
	DBTableModel newldm = null; // 左侧科目新模型
	DBTableModel newrdm = null; // 切换方案,储存账龄区间新模型

	JLabel jlb = null;
	AnalysisEditor editor = null;

	public static AnalysisComp createComp() {
		AnalysisComp comp = new AnalysisComp();
		return comp;
	}

	public AnalysisComp() {
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "账龄分析";
		initComp();
	}

	protected void createDbmodel() {
		accountdbmodel = new AnalysisDBModel();
	}

	protected void createTable() {
		accounttable = new AnalysisTable(accountdbmodel);
	}

	protected String queryCommand() {
		return "GL:账龄分析查询";
	}

	protected void rebuildData() {
		// 无须重组账簿数据
	}

	/**
	 * 重算账簿数据
	 */
	protected void reCalcData() {
		// The editor exists only after setResultDatamodel has handled a query response, so before
		// any query the book is just cleared.
		if (editor == null) {
			refreshAnalysidDbmodel(null);
			return;
		}
		DBTableModel dm = editor.onBuildBookDataModel(inputcondpane
				.getDbmodel());
		refreshAnalysidDbmodel(dm);
	}

	/**
	 * 账龄方案与账龄区间多样，账簿中的数据模型需根据账龄区间重新生成。
	 */
	protected void switchColumn() {
		// Editing is stopped and the form pushed into the condition model first, so the caseid
		// read below is the value on screen and not a stale one.
		inputcondpane.stopEdit();
		inputcondpane.form2dbmodel();
		accountdbmodel.clearAll();
		accounttable.getLeftdbmodel().clearAll();
		accounttable.getRightdbmodel().clearAll();
		// The left model is rebuilt from auxdb every time, even when no scheme is selected and the
		// method returns early below.
		newldm = AnalysisTable.createDynLeftDbmodel(auxdb);
		newldm.bindMemds(accountdbmodel);
		accounttable.setLeftdbmodel(newldm);
		accounttable.getLefttable().setModel(newldm);
		accounttable.getLefttable().resetEditprop();
		accounttable.getLefttable().setReadonly(true);

		// 获取方案id
		String caseid = inputcondpane.getDbmodel().getItemValue(0, "caseid");
		// Without a scheme, the right model and accountdbmodel keep their previous column layout.
		if (caseid == null || caseid.length() == 0) {
			return;
		}
		if (schemedm == null) {
			RemoteSelectHelper rsh = new RemoteSelectHelper(
					"t_gl_aging_scheme");
			rsh.addparam("caseid", caseid);
			rsh.orderAsc("commodityid");
			try {
				schemedm = rsh.select();
			} catch (Exception e) {
				logger.error(e);
				ErrorManager.showError("获取账龄区间失败！");
			}
		}
		// Right-side columns come from the scheme's interval rows, ordered ascending by
		// commodityid in the query above.
		newrdm = AnalysisTable.createDynRightDbmodel(schemedm);
		if (newrdm != null) {
			newldm.bindMemds(accountdbmodel);
			accounttable.setRightdbmodel(newrdm);
			accounttable.getRighttable().setModel(newrdm);
			accounttable.getRighttable().resetEditprop();
			accounttable.getRighttable().setReadonly(true);
		}
		// 重新规划数据模型
		accountdbmodel = AnalysisDBModel.reBuildDbmodel(newldm, newrdm);
		accounttable.setTableModel(accountdbmodel);
		accountdbmodel.bindMemds(newldm);
		if (newrdm != null) {
			accountdbmodel.bindMemds(newrdm);
		}

	}

	/**
	 * 页面初始化后，设置默认条件并切换列
	 */
	protected int onPage() {
		// Empty choices are removed before defaults are written, so these three combos only offer
		// real values.
		removeEmptyCCombox("fmid");
		removeEmptyCCombox("cbveri");
		removeEmptyCCombox("caseid");
		inputcondpane.getDbmodel().setItemValue(0, "accountsetid",
				getAccountsetid());
		inputcondpane.getDbmodel().setItemValue(0, "fmid", fmmgr.getCur_fmid());
		inputcondpane.getDbmodel()
				.setItemValue(0, "enddate", getOperatedate());
		// Defaults: the current account set and currency, the operating date as end date, and
		// cbveri "1", which AnalysisEditor treats as the amount columns.
		inputcondpane.getDbmodel().setItemValue(0, "cbveri", "1");
		inputcondpane.dbmodel2form();

		switchColumn();

		return 0;
	}

	protected DBTableModel createCondDbmodel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("accountsetid", "number",
				"账套ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("enddate", "date", "截止日期");
		infos.add(col);
		col = new DBColumnDisplayInfo("cbveri", "number", "核销方式");
		col.setEditcomptype("combobox");
		col.setSystemddl("GL_VERI_TYPE");
		infos.add(col);
		col = new DBColumnDisplayInfo("fmid", "number", "币别");
		col.setEditcomptype("combobox");
		// Currency choices are limited to the current account set, excluding fmflag 3 and ordered
		// by fmflag.
		col.setSqlDdl("select fmid,fmname from pub_formoney where accountsetid = "
				+ getAccountsetid() + " and fmflag<>3 order by fmflag", "fmid",
				"fmname");
		infos.add(col);

		col = new DBColumnDisplayInfo("cbunrec", "number", "含未记账");
		col.setEditcomptype("checkbox");
		infos.add(col);

		col = new DBColumnDisplayInfo("caseid", "number", "方案");
		col.setEditcomptype("combobox");
		// Only schemes with casetype null, 0 or 1 are offered, with the default scheme (isdefault
		// 1) listed first.
		col.setSqlDdl("select caseid,casename from t_gl_aging_case where accountsetid = "
				+ getAccountsetid()
				+ " and nvl(casetype,0) in (0,1) order by nvl(isdefault,0) desc",
				"caseid", "casename");
		infos.add(col);

		col = new DBColumnDisplayInfo("accountid", "number", "科目ID");
		infos.add(col);

		return new DBTableModel(infos);
	}

	/**
	 * 下拉框去除空值项
	 * 
	 * @param colname
	 */
	public void removeEmptyCCombox(String colname) {
		// Precondition: colname must be a combobox column of the condition model, since its choice
		// model is read without a null check.
		DBColumnDisplayInfo col = inputcondpane.getDbmodel()
				.getDBColumnDisplayInfo(colname);
		DBTableModel dm = col.getCbdbmodel();
		// Only the first row with an empty key is removed; the break also keeps the loop from
		// skipping a row after removeRow shifts the indices.
		for (int i = 0; i < dm.getRowCount(); i++) {
			if (dm.getItemValue(i, "key").length() == 0) {
				dm.removeRow(i);
				break;
			}
		}
	}

	/**
	 * 设置输入条件中的科目
	 * 
	 * @param accountid
	 */
	public void setInputAccount(String accountid) {
		// Writes into row 0 of the condition model and then refreshes the form, so checkcond will
		// see the account on the next query.
		inputcondpane.getDbmodel().setItemValue(0, "accountid", accountid);
		inputcondpane.dbmodel2form();
	}

	protected int checkcond() {
		inputcondpane.form2dbmodel();
		// Returns -1 after an error message when the scheme or the account is missing, and 0 when
		// both are set.
		String caseid = inputcondpane.getDbmodel().getItemValue(0, "caseid");
		if (caseid == null || caseid.length() == 0) {
			ErrorManager.showError("请选中账龄方案！");
			return -1;
		}
		String accountid = inputcondpane.getDbmodel().getItemValue(0,
				"accountid");
		if (accountid == null || accountid.length() == 0) {
			ErrorManager.showError("请选中科目！");
			return -1;
		}
		return 0;
	}

	@Override
	protected void setResultDatamodel(ServerResponse resp) {
		// The query data is taken from the command at index 1 of the response, not the first one.
		DataCommand remcmd = (DataCommand) resp.commandAt(1);
		orgdb = remcmd.getDbmodel();

		BookObject bo = getBookObject();
		bo.setOrgdb(orgdb);
		// A new editor is built for each response, so reCalcData always works on the latest orgdb.
		editor = new AnalysisEditor(bo, createAnalysisBookObject());
	}

	/**
	 * 用给定数据刷新账簿
	 * 
	 * @param dm
	 */
	public void refreshAnalysidDbmodel(DBTableModel dm) {
		// Passing null leaves the book empty; the tables are then refreshed and both halves
		// resized to fit.
		accountdbmodel.clearAll();
		if (dm != null) {
			accountdbmodel.bindMemds(dm);
		}
		accounttable.dbmodelChanged();
		accounttable.getLefttable().autoSize();
		accounttable.getRighttable().autoSize();
	}

	/**
	 * 条件刷新一起刷新的数据
	 */
	protected String getDataReFresh(String colname) {
		if (colname.equals("cbveri") || colname.equals("fmid")
				|| colname.equals("cbunrec")) {
			return "1";
		} else if (colname.equals("caseid")) {
			// Changing the scheme drops the cached interval rows, so the next switchColumn fetches
			// the new scheme's intervals.
			schemedm = null;
		}
		return "";
	}

	private AnalysisBookObject createAnalysisBookObject() {
		AnalysisBookObject obj = new AnalysisBookObject();
		// The cast holds because createTable always builds an AnalysisTable.
		obj.setTable((AnalysisTable) accounttable);
		return obj;
	}

	public static Compbase createComp_2() {
		return createComp();
	}
}
