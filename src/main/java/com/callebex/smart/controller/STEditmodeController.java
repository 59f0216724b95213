/*
 * Drives a single table component on a page through setup, saving, row deletion, querying,
 * printing and Excel export, all against the one component held in the comp field. doInitialPage
 * must follow onInitController, because every later step reads comp. Saves and deletes are sent to
 * the server as a request of commands; the reply must begin with "+OK", and its second command
 * carries the result. Subclasses steer the behaviour through protected hooks: the command names,
 * the target table and view, extra request commands, the required columns and the non-negative
 * columns.
 */
package com.callebex.smart.controller;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.MultileinTableheadcellRender;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.advquery.AdvQryDlg;
import com.callebex.tfn.common.excelmanager.ExportExcelSubject;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.print.printbase.PrintBaseHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.util.HashMap;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

public class STEditmodeController extends SmartBaseController {

	/**
	 * Log4j category used for errors from save, delete and remote select.
	 */
	Category logger = Category.getInstance(STEditmodeController.class);

	/**
	 * The one component that every method reads and writes; it is null until onInitController
	 * runs.
	 */
	protected ISppaneComponent comp = null;

	protected static String CMD_EXPORT = "导出";
	protected static String CMD_VIEWVOU = "查看凭证";


	public void onInitController(String compnames) {
		// With a limit of 1, split returns the whole input as its single element, so comps[0] is
		// compnames unchanged.
		String[] comps = compnames.split("#", 1);
		this.comp = this.compmgr.getComp(comps[0]);
		((Compbase) this.comp).setController(this);

	}

	/**
	 * Builds permission names of the form product.operation.action, where operation is the text
	 * after the last dot of the page name; for "fin.book.Ledger" it is "Ledger", and a name
	 * without a dot is used whole.
	 */
	private void onInitAuth() {
		String pagename = compmgr.getPagename();
		int pos = pagename.lastIndexOf(".");
		String opname = pagename.substring(pos + 1);
		String prodname = getProdname();
		String authname = prodname + "." + opname + ".能否打印";
		String authname2 = prodname + "." + opname + ".能否导出";

		String authname3 = prodname + "." + opname + ".能否查看凭证";
		
		// CMD_PRINT is a static field, so it already holds its value here even though it is
		// declared further down.
		methodauthmap.put(CMD_PRINT, authname);
		methodauthmap.put(CMD_EXPORT, authname2);
		methodauthmap.put(CMD_VIEWVOU, authname3);

	}

	/**
	 * The order matters: the base setup and the component's own page setup come first, so that the
	 * table and its columns exist before the headers are marked and the columns are hidden.
	 */
	public int doInitialPage() {
		super.doInitialPage();
		comp.onInitPage();
		onInitAuth();
		onNotemptyText();
		checkColAuth();
		return 0;
	}

	/**
	 * Asks the server which columns this operator may not see on this page, component and account
	 * set, then removes them from the table. System operators and operator id "-1" skip the check
	 * and see every column.
	 */
	private int checkColAuth() {
		if (ClientRegistAuthMenu.getInstance().issysoper()
				|| TUserinfo.getCurrentoperator().getOperatorid().equals("-1"))
			return 0;
		String pagename = compmgr.getPagename();
		String compname = comp.getCompname();

		ClientRequest req = new ClientRequest("SYS:产品显示列授权命令处理");
		ParamCommand pc = new ParamCommand();
		pc.addParam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
		pc.addParam("pagename", pagename);
		pc.addParam("compname", compname);
		pc.addParam("accountsetid", comp.getAccountsetid());
		pc.addParam("cmd", "查询全部");
		req.addCommand(pc);

		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return -1;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError("查询隐藏列失败");
			return -1;
		}

		// The column list is read from the second command of the reply, with one row for each
		// hidden column name.
		DataCommand dc = (DataCommand) resp.commandAt(1);
		DBTableModel dm = dc.getDbmodel();

		for (int i = 0; i < dm.getRowCount(); i++) {
			String hidecol = dm.getItemValue(i, "hidecol");
			((TablecompBase) comp).getTable().removeColumn(hidecol);
		}
		comp.dataChanged();

		return 0;

	}

	/**
	 * For a newly added row, the cell starts in edit mode and the current operator's account set
	 * id is filled in, but only when the model has an accountsetid column.
	 */
	@Override
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		comp.startEdit();

		DBColumnDisplayInfo info = comp.getDbmodel().getDBColumnDisplayInfo("accountsetid");
		if (info != null)
			comp.getDbmodel().setItemValue(comp.getRow(), "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		return super.onAddedAfter(eventcomp, event);
	}

	public int doSave() {
		// Ending the edit first commits any value still in the cell editor, so that
		// getModifiedData includes it.
		comp.stopEdit();
		DBTableModel dbmodel = comp.getDbmodel().getModifiedData();
		if (dbmodel == null || dbmodel.getRowCount() == 0) {
			ErrorManager.showError("没有数据可以保存");
			return -1;
		}
		// The checks run in a fixed order: the component's own check, then required columns, then
		// non-negative columns; the first one that returns nonzero stops the save.
		int result = comp.onSaveData(dbmodel);
		if (result != 0)
			return result;
		result = onCheckSaveDbmodel(dbmodel);
		if (result != 0)
			return result;

		result = CheckNegative(dbmodel);
		if (result != 0)
			return result;

		int orirow = comp.getRow();
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dbmodel);
		ParamCommand pc = new ParamCommand();

		// The request holds the parameter command first and the data command second, and any
		// commands a subclass adds through setOtherSaveParam come after them.
		pc.addParam("tablename", getSaveTable());
		pc.addParam("viewname", getSaveView());

		try {
			compmgr.setWaitcursor();
			ClientRequest req = new ClientRequest(getSaveCommand());
			req.addCommand(pc);
			req.addCommand(dc);
			setOtherSaveParam(req);
			ServerResponse resp = null;
			try {

				resp = SendHelper.sendRequest(req);
			} catch (Exception ex) {
				logger.error(ex);
				ErrorManager.showError(ex.getMessage());
				return -1;
			}
			String cmd = resp.getCommand();
			if (!cmd.equals("+OK")) {
				ErrorManager.showError(cmd);
				return -1;
			}
			ResultCommand rs = (ResultCommand) resp.commandAt(1);
			// Per-line results are written back to the model before the overall result is checked,
			// so the failed rows show their error markers.
			comp.getDbmodel().setResult(rs.getLineresults());
			comp.getDbmodel().clearDeleted();
			comp.dataChanged();
			if (rs.getResult() != 0) {
				ErrorManager.showError("保存有错误，请查询记录前面的错误提示");
				return -1;
			}
			// Keeps the selection on the same row index if it still exists, otherwise falls back
			// to the first row; for example, an original row 5 with only 3 rows left selects row
			// 0.
			if (comp.getRowcount() > orirow)
				comp.setRow(orirow);
			else if (comp.getRowcount() > 0)
				comp.setRow(0);
		} catch (Exception ex) {
			logger.error("error", ex);
			ErrorManager.showError(ex.getMessage());
			return -1;
		} finally {
			// Runs on every path, including the early returns inside the try, so the wait cursor
			// is always reset.
			compmgr.setDefaultcursor();
		}
		return super.doSave();
	}

	/**
	 * Empty hook that lets a subclass add commands to the save request.
	 */
	protected void setOtherSaveParam(ClientRequest req) {

	}

	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		int result = onCheckNotemptyText(dbmodel);
		if (result != 0)
			return result;
		return 0;
	}

	/**
	 * Acts only when the current row is already marked deleted; any other row status returns 0
	 * without contacting the server. Each failure path puts the row back to STATUS_SAVED, so the
	 * row does not stay marked as deleted.
	 */
	@Override
	protected int doDeleteData(ISppaneComponent eventcomp, CompEventDefine event) {
		int row = comp.getRow();
		if (row < 0)
			return 0;
		if (eventcomp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_DELETED)
			return 0;
		String pkcolname = comp.getPkcolname();
		String pkvalue = comp.getDbmodel().getItemValue(row, pkcolname);

		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", getSaveTable());
		pc.addParam("pkcolname", pkcolname);
		pc.addParam("pkvalue", pkvalue);
		try {
			compmgr.setWaitcursor();
			ClientRequest req = new ClientRequest(getDeleteCommand());
			req.addCommand(pc);
			setOtherDeleteParam(req);
			ServerResponse resp = null;
			try {

				resp = SendHelper.sendRequest(req);
			} catch (Exception ex) {
				logger.error(ex);
				comp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
				ErrorManager.showError(ex.getMessage());
				return -1;
			}
			String cmd = resp.getCommand();
			if (!cmd.equals("+OK")) {
				eventcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
				ErrorManager.showError(cmd);
				return -1;
			}
			comp.getDbmodel().removeRow(row);
			comp.dataChanged();
			// After the row is removed, the same index is selected again if it still exists,
			// otherwise the last row; for example, deleting index 4 of 5 rows leaves 4 rows, so
			// index 3 is selected.
			if (comp.getRowcount() > row)
				comp.setRow(row);
			else if (comp.getRowcount() > 0)
				comp.setRow(comp.getRowcount() - 1);
		} catch (Exception ex) {
			logger.error("error", ex);
			comp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
			ErrorManager.showError(ex.getMessage());
			return -1;
		} finally {
			compmgr.setDefaultcursor();
		}

		return super.doDeleteData(eventcomp, event);
	}

	/**
	 * Empty hook for extra delete-request commands.
	 */
	protected void setOtherDeleteParam(ClientRequest req) {

	}

	protected String getSaveCommand() {
		return "Smart:单表元件数据保存";
	}

	protected String getDeleteCommand() {
		return "Smart:单表元件数据删除";
	}

	protected String getSaveTable() {
		return comp.getTablename();
	}

	protected String getSaveView() {
		return comp.getViewname();
	}

	private static String CMD_REFRESH = "刷新";
	private static String CMD_PRINT = "打印";

	/**
	 * Maps the refresh and print command names to the method names onRefresh and onPrint.
	 */
	public void onInitMethodcmdmap() {
		methodcmdmap.put(CMD_REFRESH, "onRefresh");
		methodcmdmap.put(CMD_PRINT, "onPrint");
	}
	public void onPrint(){
		PrintBaseHelper pb=new PrintBaseHelper(compmgr, comp);
		pb.onPrint();
	}

	public void onInitAuthmap() {

	}
	
	public ISppaneComponent getComp() {
		return comp;
	}

	/**
	 * Creates the advanced query dialog once and keeps it in querydlg and querycond, which
	 * getQryReturnWheresMap shares. Returns null if the user closes the dialog without confirming.
	 */
	protected String getQueryReturnWheres() {
		if (querydlg == null) {
			querydlg = new AdvQryDlg(this, "1");
			querycond = querydlg.GetQuerycond();
			querydlg.pack();
		}
		querydlg.setVisible(true);
		boolean confirm = querydlg.isConfirm();
		if (!confirm)
			return null;
		String wheres = querycond.getWheres();
		return wheres;
	}
	/**
	 * Does the same as getQueryReturnWheres but returns the conditions as a map.
	 */
	protected HashMap<String, String> getQryReturnWheresMap() {
		if (querydlg == null) {
			querydlg = new AdvQryDlg(this, "1");
			querycond = querydlg.GetQuerycond();
			querydlg.pack();
		}
		querydlg.setVisible(true);
		boolean confirm = querydlg.isConfirm();
		if (!confirm)
			return null;
		return querycond.getWheresMap();
	}
	/**
	 * Runs the last select again; if no query has run yet, it does nothing.
	 */
	public void onRefresh() {
		if (lastselectsql == null || lastselectsql.length() == 0)
			return;
		doRetrieve(lastselectsql, this.getComp());
	}

	/**
	 * Adds "*" to the header of each column named in getNotemptyColumn, a comma-separated list.
	 * Columns without a title are left unmarked.
	 */
	protected void onNotemptyText() {
		String notemptycol = getNotemptyColumn();
		if (notemptycol == null || notemptycol.length() == 0)
			return;
		String[] cols = notemptycol.split(",");
		TableColumnModel cm = ((Tablecomp) comp).getTable().getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			String colname = ((Tablecomp) comp).getTable().getColumnName(i);
			String title = ((Tablecomp) comp).getTable().getDbmodel().getDBColumnDisplayInfo(colname).getTitle();
			for (int k = 0; k < cols.length; k++) {
				if (colname.equals(cols[k])) {
					if (title == null || title.length() == 0)
						break;
					cm.getColumn(i).setHeaderValue(title + "*");
					cm.getColumn(i).setHeaderRenderer(
							new MultileinTableheadcellRender(title + "*"));
				}
			}
		}
	}

	protected String getNotemptyColumn() {
		return null;
	}

	/**
	 * Checks each listed column row by row and stops at the first problem: an empty value, or a
	 * zero in a "number" column. Row numbers in messages start at 1, so a bad value at index 1 is
	 * reported as row 2.
	 */
	protected int onCheckNotemptyText(DBTableModel dbmodel) {
		String notemptycol = getNotemptyColumn();
		if (notemptycol == null || notemptycol.length() == 0)
			return 0;
		String[] cols = notemptycol.split(",");
		if (dbmodel == null || dbmodel.getRowCount() <= 0)
			return 0;
		if (notemptycol == null || notemptycol.equals(""))
			return 0;
		for (int i = 0; i < cols.length; i++) {
			String headcol = cols[i];
			for (int j = 0; j < dbmodel.getRowCount(); j++) {
				String value = dbmodel.getItemValue(j, headcol);
				String coltitle = dbmodel.getColumninfo(headcol).getTitle();
				String coltype = dbmodel.getDBColumnDisplayInfo(headcol).getColtype();
				if (value == null || value.equals("")) {
					ErrorManager.showError("警告:第"
							+ String.valueOf(j + 1) + "行的" + coltitle + "列的值不能为空!");
					return -1;
				}
				if (coltype.equals("number") && DecimalHelper.comparaDecimal(value, "0") == 0) {
					ErrorManager.showError("警告:第"
							+ String.valueOf(j + 1) + "行的" + coltitle + "列的值不能为零!");
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * Works like onCheckNotemptyText, but here a number column fails only below zero, and empty
	 * values are still rejected. The default column list is empty, so the check is skipped.
	 */
	protected int CheckNegative(DBTableModel dbmodel) {
		String compcols = getNotNegativeCol();
		if (compcols == null || compcols.length() == 0) {
			return 0;
		}
		String[] cols = compcols.split(",");
		if (dbmodel == null || dbmodel.getRowCount() <= 0)
			return 0;
		if (compcols == null || compcols.equals(""))
			return 0;

		for (int i = 0; i < cols.length; i++) {
			String headcol = cols[i];
			for (int j = 0; j < dbmodel.getRowCount(); j++) {
				String value = dbmodel.getItemValue(j, headcol);
				String coltitle = dbmodel.getColumninfo(headcol).getTitle();
				String coltype = dbmodel.getDBColumnDisplayInfo(headcol).getColtype();
				if (value == null || value.equals("")) {
					ErrorManager.showError("警告:第"
							+ String.valueOf(j + 1) + "行的" + coltitle + "列的值不能为空!");
					return -1;
				}
				if (coltype.equals("number")) {
					if (DecimalHelper.comparaDecimal(value, "0") < 0) {
						ErrorManager.showError("警告:第"
								+ String.valueOf(j + 1) + "行的" + coltitle + "列的值不能为负数!");
						return -1;
					}
				}
			}
		}

		return 0;
	}

	protected String getNotNegativeCol() {
		return "";
	}

	/**
	 * Runs the query with the given where clause against the component.
	 */
	public void autoRetrieve(String wheres) {

		execQuery(wheres, comp);
	}

	/**
	 * Loads rows from the component's view, always filtered by account set. condflag chooses the
	 * extra filters: "1" matches serial numbers ending in serialnum, "2" matches voucher numbers
	 * that way, "39" and "47" add bill types "1" and "2", and "41" matches voucherid exactly. Any
	 * other flag filters by account set alone.
	 */
	@SuppressWarnings("deprecation")
	public void getBusiData(String accyear, String accmonth, String serialnum,
			String condflag) {
		RemoteSelectHelper rsh = new RemoteSelectHelper(comp.getViewname());
		rsh.addparam("accountsetid", comp.getAccountsetid());
		if (condflag.equals("1")) {
			rsh.addparam("accyear", accyear);
			rsh.addparam("accmonth", accmonth);
			rsh.addparam("serialnum", "like", "%" + serialnum, RemoteSelectHelper.VARCHAR);

		} else if (condflag.equals("2")) {
			rsh.addparam("accyear", accyear);
			rsh.addparam("accmonth", accmonth);
			rsh.addparam("voucherno", "like", "%" + serialnum, RemoteSelectHelper.VARCHAR);

		}else if(condflag.equals("39")){
			rsh.addparam("accyear", accyear);
			rsh.addparam("accmonth", accmonth);
			rsh.addparam("billtypes", "1");
			rsh.addparam("voucherno", "like", "%" + serialnum, RemoteSelectHelper.VARCHAR);
		}else if(condflag.equals("47")){
			rsh.addparam("accyear", accyear);
			rsh.addparam("accmonth", accmonth);
			rsh.addparam("billtypes", "2");
			rsh.addparam("voucherno", "like", "%" + serialnum, RemoteSelectHelper.VARCHAR);
		}else if (condflag.equals("41")) {
			rsh.addparam("voucherid", serialnum);
			

		}

		DBTableModel dm = null;
		try {
			dm = rsh.select();

		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}

		// The model is cleared before the selected rows are bound, so the new data replaces the
		// old rows instead of adding to them.
		comp.getDbmodel().clearAll();
		comp.getDbmodel().bindMemds(dm);

		comp.dataChanged();
		comp.setRow(0);

	}
	/**
	 * Lets the base class handle the command first, then handles the export command here.
	 */
	@Override
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_EXPORT))
			onExport();
	}
	
	protected void onExport(){
		
		String pagename = compmgr.getPagename(); 
		int pos = pagename.lastIndexOf(".");
		String opname = pagename.substring(pos + 1);
		String prodname = compmgr.getSmartcontroller().getProdname();
		String authname = prodname + "." + opname + ".能否导出";
		// A nonzero result from isActionAble means the export is not allowed, and the method
		// returns without exporting.
		if (AuthConstant.isActionAble(authname) != 0) {
			return;
		}
		ExportExcelSubject ees = new ExportExcelSubject();
		String name = compmgr.getPagename();
		// The sheet title is the last segment of the page name; for example, "a.b.Ledger" gives
		// "Ledger".
		String title = name.substring(name.lastIndexOf(".") + 1);
		// Components of this type export their frozen-column table; other table components export
		// their CTable; anything else only shows a message.
		if (comp instanceof BookBaseComp) {
			CFreezecolTable freetable= ((BookBaseComp) comp).gettable();
			ees.genExcel(freetable, title, title);
			
		} else if (comp instanceof TablecompBase) {
			TablecompBase tablecomp = (TablecompBase) comp;
			CTable table= tablecomp.getTable();
			ees.genExcel(table, title, title);
		}else{
			CMessageDialog.infoMessage("提示:", "不支持此种表格的excel导出");
		}
		
		
	}
}
