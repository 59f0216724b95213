package com.callebex.tpexp.tpclient.smart.controller;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tpexp.tpclient.component.CardcompBase;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.component.Treecompbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectWheresHelper;
import com.callebex.tpexp.tpclient.smart.advquery.AdvQryBaseDlg;
import com.callebex.tpexp.tpclient.smart.interfaced.EventControlIF;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.ListSelectionModel;

import org.apache.log4j.Category;

/**
 * The controller of a smart page, named by the 处理器 parameter of Smart:页面初始化
 * ("类名#元件1#元件2"). The Smart methods hand it the page's events (do*); subclasses fill in
 * the hooks (on*).
 */
public class SmartBaseController implements EventControlIF, TablecontrolIF {
	static Category logger = Category.getInstance(SmartBaseController.class);

	protected ISpCompmanager compmgr;
	/** toolbar key -> permission name */
	protected HashMap<String, String> methodauthmap = new HashMap<String, String>();
	/** toolbar key -> name of the public no-argument method that handles it */
	protected HashMap<String, String> methodcmdmap = new HashMap<String, String>();
	protected AdvQryBaseDlg querydlg = null;
	protected SelectWheresHelper querycond = null;
	/** The select of the last query, for a refresh. */
	protected String lastselectsql = "";
	protected String prodname = "";

	public SmartBaseController() {
	}

	/**
	 * Takes the page's components, then its toolbar keys and permissions.
	 */
	public void initController(ISpCompmanager compmgr, String compnames) {
		this.compmgr = compmgr;
		onInitController(compnames);
		onInitMethodcmdmap();
		onInitAuthmap();
	}

	protected void onInitController(String compnames) {
	}

	protected void onInitMethodcmdmap() {
	}

	protected void onInitAuthmap() {
	}

	public void setProdname(String prodname) {
		this.prodname = prodname;
	}

	public String getProdname() {
		return prodname;
	}

	public int doInitialPage() {
		return 0;
	}

	public boolean isAuthCheck() {
		return true;
	}

	/**
	 * The permission name of a toolbar key; "" when it needs none.
	 */
	public String getAuthname(String cmd) {
		String name = methodauthmap.get(cmd);
		return name == null ? "" : name;
	}

	/**
	 * A toolbar key (事件名 of 命令:发送请求): runs the method methodcmdmap names for the key, then
	 * onKeycmdHandler, which controllers override without always handing on to this class.
	 */
	public void doSendRequest(CompEventDefine event) {
		String cmd = event.getParamvalue("事件名");
		String methodname = methodcmdmap.get(cmd);
		if (methodname != null && methodname.length() > 0) {
			try {
				getClass().getMethod(methodname).invoke(this);
			} catch (Exception e) {
				logger.error("error", e);
				ErrorManager.showError(cmd + ":" + e.getMessage());
			}
		}
		onKeycmdHandler(cmd);
	}

	/**
	 * A toolbar key that methodcmdmap does not name a method for.
	 */
	protected void onKeycmdHandler(String cmd) {
	}

	public int doSave() {
		return 0;
	}

	/**
	 * A new record: onAddedBefore, the component's newRecord and onAddedData, onAddedAfter.
	 */
	public int doAdded(ISppaneComponent comp, CompEventDefine event) {
		return addRecord(comp, event, false);
	}

	private int addRecord(ISppaneComponent comp, CompEventDefine event, boolean insert) {
		int r = onAddedBefore(comp, event);
		if (r != 0)
			return r;
		comp.stopEdit();
		r = insert ? comp.insertRecord(comp.getRow()) : comp.newRecord();
		if (r != 0)
			return r;
		if (comp instanceof Compbase) {
			r = ((Compbase) comp).onAddedData(this);
			if (r != 0)
				return r;
		}
		return onAddedAfter(comp, event);
	}

	public int doAddedMaster(ISppaneComponent comp, CompEventDefine event) {
		return doAdded(comp, event);
	}

	protected int onAddedBefore(ISppaneComponent comp, CompEventDefine event) {
		return 0;
	}

	protected int onAddedAfter(ISppaneComponent comp, CompEventDefine event) {
		return 0;
	}

	/**
	 * A record inserted before the current row.
	 */
	public int doInsert(ISppaneComponent comp, CompEventDefine event) {
		return addRecord(comp, event, true);
	}

	public int doEdit(ISppaneComponent comp, CompEventDefine event) {
		comp.startEdit();
		return 0;
	}

	/**
	 * Deletes the current row once confirmed: onDeleteBefore, the component's delRecord (a saved
	 * row is marked deleted), doDeleteData (which sends it), onDeleteAfter.
	 */
	public int doDelete(ISppaneComponent comp, CompEventDefine event) {
		comp.stopEdit();
		int row = comp.getRow();
		if (row < 0)
			return -1;
		int r = onDeleteBefore(comp, event);
		if (r != 0)
			return r;
		if (!YesnoDialog.yesno("确认删除", comp.getTitle() + "第" + (row + 1) + "行记录将被删除，确认要删除吗？"))
			return -1;
		r = comp.delRecord(row);
		if (r != 0)
			return r;
		r = doDeleteData(comp, event);
		if (r != 0)
			return r;
		return onDeleteAfter(comp);
	}

	protected int doDeleteData(ISppaneComponent comp, CompEventDefine event) {
		return 0;
	}

	protected int onDeleteBefore(ISppaneComponent comp, CompEventDefine event) {
		return 0;
	}

	protected int onDeleteAfter(ISppaneComponent comp) {
		return 0;
	}

	/**
	 * A changed field (行, 列名, 值): onItemchangedBefore, the component's onItemchanged,
	 * onItemchangedAfter.
	 */
	public int doItemchanged(ISppaneComponent comp, CompEventDefine event) {
		int row = Integer.parseInt(event.getParamvalue("行"));
		String colname = event.getParamvalue("列名");
		String value = event.getParamvalue("值");
		int r = onItemchangedBefore(comp, row, colname, value);
		if (r != 0)
			return r;
		if (comp instanceof Compbase) {
			r = ((Compbase) comp).onItemchanged(row, colname, value, this);
			if (r != 0)
				return r;
		}
		return onItemchangedAfter(comp, row, colname, value);
	}

	public int doMasterItemchanged(ISppaneComponent comp, CompEventDefine event) {
		return doItemchanged(comp, event);
	}

	protected int onItemchangedBefore(ISppaneComponent comp, int row, String colname, String value) {
		return 0;
	}

	protected int onItemchangedAfter(ISppaneComponent comp, int row, String colname, String value) {
		return 0;
	}

	/**
	 * The current row moved (原来行 -> 行).
	 */
	public int doRowchanged(ISppaneComponent comp, CompEventDefine event) {
		String ori = event.getParamvalue("原来行");
		int orirow = ori == null ? -1 : Integer.parseInt(ori);
		int row = Integer.parseInt(event.getParamvalue("行"));
		int r = onRowchangedBefore(comp, orirow, row);
		if (r != 0)
			return r;
		return onRowchangedAfter(comp, orirow, row);
	}

	protected int onRowchangedBefore(ISppaneComponent comp, int orirow, int row) {
		return 0;
	}

	protected int onRowchangedAfter(ISppaneComponent comp, int orirow, int row) {
		return 0;
	}

	/**
	 * A tree node was selected: its code, key and title go to the hooks.
	 */
	public int doTreechanged(ISppaneComponent comp, CompEventDefine event) {
		String code = "";
		String title = "";
		String id = event.getParamvalue("主键值");
		if (comp instanceof Treecompbase) {
			Treecompbase.CodeObject co = ((Treecompbase) comp).getSelectPathCode();
			code = co.code;
			title = co.title;
		}
		int r = onTreechangedBefore(comp, code, id, title);
		if (r != 0)
			return r;
		return onTreechangedAfter(comp, code, id, title);
	}

	protected int onTreechangedBefore(ISppaneComponent comp, String treecode, String treeid, String treetitle) {
		return 0;
	}

	protected int onTreechangedAfter(ISppaneComponent comp, String treecode, String treeid, String treetitle) {
		return 0;
	}

	/**
	 * May the cell (行, 列名) be edited? Nonzero refuses.
	 */
	public int doBeforeTableEdit(ISppaneComponent comp, CompEventDefine event) {
		return onBeforeTableEdit(Integer.parseInt(event.getParamvalue("行")), event.getParamvalue("列名"));
	}

	protected int onBeforeTableEdit(int row, String colname) {
		return 0;
	}

	public void doMouse2Click(ISppaneComponent comp, CompEventDefine event) {
	}

	/**
	 * Asks the conditions (getQueryReturnWheres) and queries the component with them.
	 */
	public void doQuery(ISppaneComponent comp, CompEventDefine event) {
		String wheres = getQueryReturnWheres();
		if (wheres == null)
			return;
		execQuery(wheres, comp);
	}

	/**
	 * The conditions of a query; null cancels it.
	 */
	protected String getQueryReturnWheres() {
		return "";
	}

	/**
	 * Loads the component's view where the conditions, and getOtherWheres, hold; the select is
	 * kept in lastselectsql for a refresh. A card shows one document: the first found is then
	 * opened whole by qryBusiByPkid, as 上一张/下一张 open one.
	 */
	public void execQuery(String wheres, ISppaneComponent comp) {
		String all = wheres == null ? "" : wheres.trim();
		String other = getOtherWheres();
		if (other != null && other.trim().length() > 0)
			all = all.length() == 0 ? other : "(" + all + ") and (" + other + ")";
		lastselectsql = "select * from " + comp.getViewname() + (all.length() == 0 ? "" : " where " + all);
		doRetrieve(lastselectsql, comp);
		if (comp instanceof CardcompBase && comp.getRowcount() > 0)
			qryBusiByPkid(comp.getItemvalue(0, comp.getPkcolname()));
	}

	/** Opens the document of the key whole (head, lines, tail); the document controllers do it. */
	public void qryBusiByPkid(String masterid) {
	}

	/**
	 * Reads the rows of the select into the component, with the component's own conditions (its
	 * account set) bound, ordered by getSqlOrderby.
	 */
	protected void doRetrieve(String sql, ISppaneComponent comp) {
		RemoteSelectHelper rsh = new RemoteSelectHelper("(" + sql + ") q");
		comp.getRemoteOtherWheres(rsh);
		String order = getSqlOrderby();
		if (order != null && order.trim().length() > 0)
			rsh.orderAsc(order);
		try {
			compmgr.setWaitcursor();
			DBTableModel dm = rsh.select();
			comp.getDbmodel().clearAll();
			comp.getDbmodel().bindMemds(dm);
			comp.dataChanged();
			if (comp.getRowcount() > 0)
				comp.setRow(0);
			refreshCalcSum(comp);
			AfterRetrieveFinish();
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
		} finally {
			compmgr.setDefaultcursor();
		}
	}

	protected void AfterRetrieveFinish() {
	}

	public String getOtherWheres() {
		return "";
	}

	public String getSqlOrderby() {
		return "";
	}

	public String getHovOtherWheres(ISppaneComponent comp, String colname) {
		return "";
	}

	public String getQtydlgOtherWheres(String colname) {
		return "";
	}

	/**
	 * Recomputes the totals row of a table component and shows its lines again; the current row
	 * stays current.
	 */
	public void refreshCalcSum(ISppaneComponent comp) {
		if (comp instanceof TablecompBase && ((TablecompBase) comp).getsumdm() != null) {
			int row = comp.getRow();
			((TablecompBase) comp).getsumdm().fireDatachanged();
			if (((TablecompBase) comp).getsumdm() != comp.getDbmodel())
				comp.getDbmodel().fireDatachanged();
			if (row >= 0 && row < comp.getRowcount())
				((TablecompBase) comp).getTable().getSelectionModel().setSelectionInterval(row, row);
			((TablecompBase) comp).getTable().repaint();
		}
	}

	public void setTableMultSelect(ISppaneComponent comp) {
		if (comp instanceof TablecompBase)
			((TablecompBase) comp).getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	protected Compbase getCalcComp() {
		return null;
	}

	protected String getCalculateCols() {
		return "";
	}

	protected boolean isReturnCalc() {
		return false;
	}

	public boolean isCelleditable(int row, String colname) {
		return true;
	}

	public Color getCellcolor(int row, String colname) {
		return null;
	}

	public Color getCellbgcolor(int row, String colname) {
		return null;
	}
}
