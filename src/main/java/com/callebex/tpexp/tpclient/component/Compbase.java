package com.callebex.tpexp.tpclient.component;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SetcursorHelper;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;
import com.callebex.tpexp.tpclient.smart.interfaced.EventControlIF;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A component of a page: a panel with a title bar above its edit component, bound to one data
 * model. Its events go to its own onEventHandle and then to the page's methods.
 */
public class Compbase extends JPanel implements ISppaneComponent {
	protected String compname = "";
	protected String comptype = "";
	protected String compdesc = "";
	protected String title = "";
	protected String dbtablename = "";
	protected String dbviewname = "";
	protected DBTableModel dbmodel = null;
	protected SmartBaseController controller = null;
	protected ISpCompmanager compmgr = null;
	protected JComponent editcomp = null;
	protected Titlebar titlebar = new Titlebar();
	protected String relatecolname = "";
	protected String relatevalue = "";
	protected boolean isfilteraccountset = true;
	protected HashMap<String, String> hovotherwheres = new HashMap<String, String>();
	protected int currow = -1;
	protected SetcursorHelper cursorhelper = new SetcursorHelper(this);

	/**
	 * The bar above a component showing its title; height 0 hides it.
	 */
	public static class Titlebar extends JLabel {
		public Titlebar() {
			setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		}

		public void setBarheight(int height) {
			setPreferredSize(new Dimension(getPreferredSize().width, height));
			setVisible(height > 0);
			revalidate();
		}
	}

	public Compbase() {
		setLayout(new BorderLayout());
		add(titlebar, BorderLayout.NORTH);
	}

	public String getCompname() {
		return compname;
	}

	public void setCompname(String compname) {
		this.compname = compname;
	}

	public String getComptype() {
		return comptype;
	}

	public String getCompdesc() {
		return compdesc;
	}

	public String getTitle() {
		return title;
	}

	public Titlebar getTitlebar() {
		titlebar.setText(title);
		return titlebar;
	}

	public String getTablename() {
		return dbtablename;
	}

	public String getViewname() {
		return dbviewname;
	}

	public void setDbviewname(String dbviewname) {
		this.dbviewname = dbviewname;
	}

	/**
	 * Puts the edit component below the title bar, in place of the one before.
	 */
	public void setEditcomp(JComponent comp) {
		if (editcomp != null)
			remove(editcomp);
		editcomp = comp;
		if (comp != null)
			add(comp, BorderLayout.CENTER);
		titlebar.setText(title);
		revalidate();
	}

	public JComponent getEditcomp() {
		return editcomp;
	}

	public void setCompmanager(ISpCompmanager compmgr) {
		this.compmgr = compmgr;
		if (editcomp == null && getEditcomp() != null)
			setEditcomp(getEditcomp());
	}

	/**
	 * A component that builds its own edit component (getEditcomp) shows it once it is shown.
	 */
	public void addNotify() {
		if (editcomp == null && getEditcomp() != null)
			setEditcomp(getEditcomp());
		super.addNotify();
	}

	public ISpCompmanager getCompmanager() {
		return compmgr;
	}

	public DBTableModel getDbmodel() {
		return dbmodel;
	}

	public void setDbmodel(DBTableModel dbmodel) {
		this.dbmodel = dbmodel;
	}

	public DBTableModel getModifieddbmodel() {
		return getDbmodel().getModifiedData();
	}

	public boolean isModified() {
		DBTableModel dm = getDbmodel();
		if (dm == null)
			return false;
		for (int r = 0; r < dm.getRowCount(); r++) {
			if (dm.getdbStatus(r) != DBTableModel.STATUS_SAVED)
				return true;
		}
		return false;
	}

	public int getRow() {
		if (currow < 0 && getRowcount() > 0)
			return 0;
		return currow < getRowcount() ? currow : getRowcount() - 1;
	}

	public void setRow(int row) {
		currow = row;
	}

	public int getRowcount() {
		return getDbmodel() == null ? 0 : getDbmodel().getRowCount();
	}

	public int[] getSelectedrows() {
		int row = getRow();
		return row < 0 ? new int[0] : new int[] { row };
	}

	public String getItemvalue(int row, String colname) {
		return getDbmodel().getItemValue(row, colname);
	}

	public void setItemvalue(int row, String colname, String value) {
		getDbmodel().setItemValue(row, colname, value);
	}

	public void dataChanged() {
		titlebar.setText(title);
		repaint();
	}

	public void dataChanged(int row) {
		dataChanged();
	}

	/**
	 * Appends the row of dm to this component's model.
	 */
	public void appendDbmodel(DBTableModel dm, int row) {
		int newrow = getDbmodel().getRowCount();
		getDbmodel().appendRow();
		getDbmodel().bindDbmodel(dm, row, newrow);
		dataChanged();
	}

	public String getColumnnameBytitle(String title) {
		for (DBColumnDisplayInfo info : getDbmodel().getDisplaycolumninfos()) {
			if (info.getTitle() != null && info.getTitle().equals(title))
				return info.getColname();
		}
		return title;
	}

	public int getColumnindex(String colname) {
		return getDbmodel().getColumnindex(colname);
	}

	public int getColumncount() {
		return getDbmodel().getDisplaycolumninfos().size();
	}

	public String[] getColumnnames() {
		Vector<DBColumnDisplayInfo> infos = getDbmodel().getDisplaycolumninfos();
		String[] names = new String[infos.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = infos.get(i).getColname();
		return names;
	}

	public String[] getColumntitles() {
		Vector<DBColumnDisplayInfo> infos = getDbmodel().getDisplaycolumninfos();
		String[] titles = new String[infos.size()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = infos.get(i).getTitle();
		return titles;
	}

	public String getPkcolname() {
		return getDbmodel().getPkcolname();
	}

	public String getPkvalue(int row) {
		return getItemvalue(row, getPkcolname());
	}

	public void stopEdit() {
	}

	public void startEdit() {
	}

	public void setEditable(boolean editable) {
		for (DBColumnDisplayInfo info : getDbmodel().getDisplaycolumninfos())
			info.setReadonly(!editable);
	}

	/**
	 * Appends an empty row, filled with the account set and the related column's value, and
	 * makes it current; when the row change to it is refused, the row is dropped again and -1
	 * answered.
	 */
	public int newRecord() {
		return insertRecord(getRowcount());
	}

	public int insertRecord(int row) {
		if (row < 0 || row >= getRowcount()) {
			row = getRowcount();
			getDbmodel().appendRow();
		} else {
			getDbmodel().insertRecord(row);
		}
		if (getDbmodel().getColumnindex("accountsetid") >= 0)
			getDbmodel().setItemValue(row, "accountsetid", getAccountsetid());
		if (relatecolname.length() > 0 && getDbmodel().getColumnindex(relatecolname) >= 0)
			getDbmodel().setItemValue(row, relatecolname, relatevalue);
		dataChanged();
		setRow(row);
		if (getRow() == row)
			return 0;
		getDbmodel().removeRow(row);
		dataChanged();
		return -1;
	}

	/**
	 * Marks a saved row deleted (it goes with the next save) and keeps it current for the controller that
	 * sends it; a row never saved is dropped.
	 */
	public int delRecord(int row) {
		if (row < 0 || row >= getRowcount())
			return -1;
		boolean remove = getDbmodel().getdbStatus(row) == DBTableModel.STATUS_NEW;
		if (remove)
			getDbmodel().removeRow(row);
		else
			getDbmodel().setdbStatus(row, DBTableModel.STATUS_DELETED);
		dataChanged();
		if (!remove)
			setRow(row);
		return 0;
	}

	/**
	 * Shows the error of the row in the title bar until the next data change.
	 */
	public void setRowerror(int row, String error) {
		titlebar.setText(title + "  第" + (row + 1) + "行:" + error);
	}

	/**
	 * Loads the rows of the view where the column has the value; -1 when the query fails.
	 */
	public int dbQuery(String colname, String value) {
		RemoteSelectHelper rsh = new RemoteSelectHelper(getViewname());
		rsh.addparam(colname, value);
		getRemoteOtherWheres(rsh);
		try {
			DBTableModel dm = rsh.select();
			getDbmodel().clearAll();
			getDbmodel().bindMemds(dm);
		} catch (Exception e) {
			org.apache.log4j.Category.getInstance(Compbase.class).error("error", e);
			return -1;
		}
		dataChanged();
		return 0;
	}

	/**
	 * The first row whose column has the value, or -1.
	 */
	public int search(String colname, String value) {
		for (int r = 0; r < getRowcount(); r++) {
			String v = getItemvalue(r, colname);
			if (v != null && v.equals(value))
				return r;
		}
		return -1;
	}

	public void setRelatecolname(String colname) {
		this.relatecolname = colname == null ? "" : colname;
	}

	public void setRelatevalue(String value) {
		this.relatevalue = value == null ? "" : value;
	}

	/**
	 * Adds the component's own conditions: the account set (unless switched off) and the
	 * related column's value.
	 */
	public void getRemoteOtherWheres(RemoteSelectHelper rsh) {
		if (isfilteraccountset && getDbmodel() != null && getDbmodel().getColumnindex("accountsetid") >= 0)
			rsh.addparam("accountsetid", getAccountsetid());
		if (relatecolname.length() > 0)
			rsh.addparam(relatecolname, relatevalue);
	}

	public void setHovOtherWheres(String colname, String wheres) {
		hovotherwheres.put(colname, wheres);
	}

	/**
	 * The extra condition of a column's look-up: the one set for it, else the controller's.
	 */
	public String getHovOtherWheres(String colname) {
		String w = hovotherwheres.get(colname);
		if (w != null)
			return w;
		if (controller != null)
			return controller.getHovOtherWheres(this, colname);
		return "";
	}

	public void filterAccountset(boolean filter) {
		this.isfilteraccountset = filter;
	}

	public String getAccountsetid() {
		return TUserinfo.getCurrentoperator().getAccountsetid();
	}

	public String getAccyear() {
		return TUserinfo.getCurrentoperator().getAccyear();
	}

	public String getAccmonth() {
		return TUserinfo.getCurrentoperator().getAccmonth();
	}

	public String getOperatorid() {
		return TUserinfo.getCurrentoperator().getOperatorid();
	}

	public String getOperatorname() {
		return TUserinfo.getCurrentoperator().getOperatorname();
	}

	public String getOperatedate() {
		return TUserinfo.getCurrentoperator().getOperatedate();
	}

	public void setController(SmartBaseController controller) {
		this.controller = controller;
	}

	public SmartBaseController getController() {
		return controller;
	}

	/**
	 * Hands the event to the page (or, outside a page, to onEventHandle alone).
	 */
	public int fireEvent(CompEventDefine event) {
		if (compmgr != null)
			return compmgr.fireCompEvent(this, event);
		return onEventHandle(event);
	}

	/**
	 * A changed value: ItemchangedEvent ("数据项已修改", with 行, 列名, 值), on a card (a document's
	 * head) "单据数据项已修改" (Smart.单据数据项修改), then "数据项已修改后".
	 */
	protected int fireItemchanged(int row, String colname, String value) {
		String[] names = this instanceof CardcompBase ? new String[] { "数据项已修改", "单据数据项已修改", "数据项已修改后" }
				: new String[] { "数据项已修改", "数据项已修改后" };
		for (String name : names) {
			ItemchangedEvent ice = new ItemchangedEvent();
			ice.setEventname(name);
			ice.setParamvalue("行", String.valueOf(row));
			ice.setParamvalue("列名", colname);
			ice.setParamvalue("值", value);
			int r = fireEvent(ice);
			if (r != 0)
				return r;
		}
		return 0;
	}

	public int onEventHandle(CompEventDefine event) {
		return 0;
	}

	public int onInitPage() {
		return 0;
	}

	public int onSaveData(DBTableModel dbmodel) {
		return 0;
	}

	/**
	 * 删行 of a document's lines: a saved row is marked deleted (3) for the controller to send; a
	 * row never saved is dropped and the row that takes its place (or the last) becomes current.
	 */
	public int onDeleteData(EventControlIF controller) {
		int row = getRow();
		if (row < 0 || row >= getRowcount())
			return -1;
		if (getDbmodel().getdbStatus(row) != DBTableModel.STATUS_NEW) {
			getDbmodel().setdbStatus(row, DBTableModel.STATUS_DELETED);
			return 0;
		}
		getDbmodel().removeRow(row);
		dataChanged();
		setRow(Math.min(row, getRowcount() - 1));
		return 0;
	}

	public int onAddedData(EventControlIF controller) {
		return 0;
	}

	public int onItemchanged(int row, String colname, String value, EventControlIF controller) {
		return 0;
	}

	public int onMouseClick(int row, EventControlIF controller) {
		return 0;
	}

	/**
	 * The toolbar keys of the component ("事件名" of 命令:发送请求), mapped to their titles.
	 */
	public HashMap<String, String> getHanldeMap() {
		return new HashMap<String, String>();
	}

	protected void loadCmdmap() {
	}

	public void setWaitcursor() {
		cursorhelper.setWaitcursor();
	}

	public void setDefaultcursor() {
		cursorhelper.setDefaultcursor();
	}
}
