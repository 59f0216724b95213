/*
 * Keeps unit-of-measure combo columns in step with a unit-group column on a loaded component. When
 * that group column changes, each configured unit column is cleared. Its combo list is then
 * refilled from t_busi_units_dtl rows for the group, and the first returned unitid is written
 * back, firing an item-changed event for each column. An optional helper table or tree starts the
 * same reload when its row or node changes, deferred through SwingUtilities.invokeLater, and
 * copies the unit values from the helper's row. installMethod must succeed before any event
 * arrives, because it fills the fields the handlers read.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.MSelectcolumnPane;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class UnitEditMethod extends CompmethodDefine {

	public static final String methodname = "产品:计量单位动态加载方法";
	public static final String desc = "选择计量单位后，动态加载基本单位";
	public static final String param_comp ="加载元件";
	public static final String param_comp1 ="辅助元件";
	public static final String param_units = "计量单位组字段";
	public static final String param_unit = "基本单位字段";

	Category logger = Category.getInstance(UnitEditMethod.class);

	public UnitEditMethod() {
		super(methodname);
		this.addParam(new CompnameParam(param_comp));
		this.addParam(new Stringparam(param_units));
		this.addParam(new Stringparam(param_unit));
		CompnameParam cp = new CompnameParam(param_comp1);
		// The helper parameter is the only optional one; installMethod does not fail when it is
		// missing.
		cp.setDesc("如果加载元件是卡片，需要用对应的表格或树状元件辅助监听行变化事件");
		this.addParam(cp);
	}

	/**
	 * Loaded component whose unit columns are edited; set by installMethod.
	 */
	private ISppaneComponent comp;
	/**
	 * Optional helper; stays null when no such component is found, and then the helper branches in
	 * onCompevent never match.
	 */
	private ISppaneComponent tablecomp;
	/**
	 * Column title of the unit-group field, turned into a column name with getColumnnameBytitle.
	 */
	private String units;
	/**
	 * One or more column titles separated by commas, for example "a,b" for two unit columns.
	 */
	private String unit;

	public String getDesc() {
		return desc;
	}

	/**
	 * Both column parameters need the loaded component to be chosen first; if it cannot be found,
	 * no pane is returned.
	 */
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
		if (paramname.equals(param_comp) || paramname.equals(param_comp1)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, this.getParam(paramname), null);
			return pane;
		} else if (paramname.equals(param_units)) {
			ISppaneComponent comp = compmgr.getComp(this.getParamvalue(param_comp));
			if (comp == null) return null;
		  SelectcompColumntitlePane pane = new SelectcompColumntitlePane(compmgr, listener, this.getParam(paramname), comp);
			return pane;
		} else if (paramname.equals(param_unit)) {
			ISppaneComponent comp = compmgr.getComp(this.getParamvalue(param_comp));
			if (comp == null) return null;
			MSelectcolumnPane pane = new MSelectcolumnPane(compmgr, listener, this.getParam(paramname), comp);
			return pane;
		}
		return null;
	}

	/**
	 * Returns -1 on the first missing component or empty parameter, and 0 otherwise. A helper
	 * whose type is neither table nor tree is kept but gets no listener.
	 */
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp = compmgr.getComp(this.getParamvalue(param_comp));
		if (comp == null) {
			logger.error("找不到元件" + param_comp);
			return -1;
		}
		this.addRelatecomp(comp);
		units = this.getParamvalue(param_units);
		if (units == null || units.length() == 0) {
			logger.error("找不到参数" + param_units);
			return -1;
		}
		unit = this.getParamvalue(param_unit);
		if (unit == null || unit.length() == 0) {
			logger.error("找不到参数" + param_unit);
			return -1;
		}
		tablecomp = compmgr.getComp(this.getParamvalue(param_comp1));
		if (tablecomp != null) {
			if (tablecomp.getComptype().equals("表格")) {
				compmgr.installCompeventListener("当前行变化后", tablecomp.getCompname(), this);
			} else if (tablecomp.getComptype().equals("树")) {
				compmgr.installCompeventListener("树形控件结点被选择后", tablecomp.getCompname(), this);
			}
		}

		// This listener is installed whether or not a helper exists.
		compmgr.installCompeventListener("数据项已修改后", comp.getCompname(), this);
		return 0;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventcomp.equals(comp) && eventname.equals("数据项已修改后")) {
			onItemchange(event);
		} else if (eventcomp.equals(tablecomp) && eventname.equals("当前行变化后")) {
			onLaterChanged(event);
		} else if (eventcomp.equals(tablecomp) && eventname.equals("树形控件结点被选择后")) {
			onLaterChanged(event);
		}
		return 0;
	}

	/**
	 * Acts only when the changed column is the unit-group column. It first blanks each unit column
	 * and its combo list. With an empty group value it only redraws the row. Otherwise it loads
	 * the group's units, rebuilds every combo list and selects the first unit.
	 */
	private void onItemchange(CompEventDefine event) {
		String colname = event.getParamvalue("列名");
		String unitsid = comp.getColumnnameBytitle(units);
		if (!unitsid.equals(colname))
			return;
		String value = event.getParamvalue("值");
		int row = Integer.parseInt(event.getParamvalue("行"));
		String[] unitids = unit.split(",");
		String unitcolname = "";
		DBColumnDisplayInfo col=null;
		for (int i = 0; i < unitids.length; i++) {
			unitcolname = comp.getColumnnameBytitle(unitids[i]);
			comp.getDbmodel().setItemValue(row, unitcolname, "");
			fireItemEvent(unitcolname, row, "");
		}
		
		// The combo lists are emptied here so that an empty value, or a failed or empty query
		// below, leaves no old choices behind.
		for (int i = 0; i < unitids.length; i++) {
			unitcolname = comp.getColumnnameBytitle(unitids[i]);
			col = comp.getDbmodel().getDBColumnDisplayInfo(unitcolname);
			clearCbmodel(col);
		}
		if (value == null || value.length() == 0) {
			comp.dataChanged(row);
			return;
		}

		DBTableModel dm = getCbmodel(value);
		// A null model means the query threw and was logged in getCbmodel. In this case, and when
		// no rows are found, the row is not redrawn.
		if (dm == null || dm.getRowCount() == 0) {
			return;
		}
		
		for (int i = 0; i < unitids.length; i++) {
			unitcolname = comp.getColumnnameBytitle(unitids[i]);
			col = comp.getDbmodel().getDBColumnDisplayInfo(unitcolname);
			DBTableModel cbdm = col.getCbdbmodel();
			// The combo list can already hold items here, since it was cleared above, so the rows
			// are always appended to an empty list.
			if (cbdm != null && cbdm.getRowCount() > 0) {
				cbdm.clearAll();
			}
			for (int k = 0; k < dm.getRowCount(); k++) {
				col.addComboxBoxItem(dm.getItemValue(k, "unitid"),
						dm.getItemValue(k, "unit"));
			}
		}
		
		// Row 0 of dm is the first row after sorting by isbasic descending. If the group has units
		// with isbasic 1 and 0, the isbasic 1 unitid goes into every unit column.
		for (int i = 0; i < unitids.length; i++) {
			unitcolname = comp.getColumnnameBytitle(unitids[i]);
			comp.getDbmodel().setItemValue(row, unitcolname, dm.getItemValue(0, "unitid"));
			fireItemEvent(unitcolname, row, dm.getItemValue(0, "unitid"));
		}
		
		comp.dataChanged(row);

	}
	
	/**
	 * invokeLater runs the reload on the event thread after the events already queued, so it reads
	 * the helper's current row once the triggering dispatch is done.
	 */
	private void onLaterChanged(CompEventDefine event) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				onTreeselectChanged(event);
			}
		});
	}
	
	/**
	 * Uses the helper's current row, after edits on both components are stopped. The group id is
	 * read from the helper's column named literally "unitsid", not through the units parameter. An
	 * empty id only clears the combo lists. Otherwise the lists are rebuilt and the helper row's
	 * unit values are copied into the loaded component's current row.
	 */
	private void onTreeselectChanged(CompEventDefine event) {
		tablecomp.stopEdit();
		comp.stopEdit();
		String[] unitids = unit.split(",");
		String unitcolname = "";
		DBColumnDisplayInfo col=null;
		int tablerow = tablecomp.getRow();
		// A row outside 0 to rowcount-1 (for example -1 when nothing is selected) ends the call
		// before anything changes.
		if (tablerow < 0) return;
		int tablerowcount = tablecomp.getRowcount();
		if (tablerow >= tablerowcount) return;
		
		int row = comp.getRow();
		// The helper row's status is saved here, and if it was 0 it is written back at the end.
		int result = tablecomp.getDbmodel().getdbStatus(tablerow);
		String unitsid = tablecomp.getDbmodel().getItemValue(tablerow, "unitsid");
		if (unitsid == null || unitsid.length() == 0) {
			for (int i = 0; i < unitids.length; i++) {
				unitcolname = comp.getColumnnameBytitle(unitids[i]);
				col = comp.getDbmodel().getDBColumnDisplayInfo(unitcolname);
				clearCbmodel(col);
			}
		} else {
			DBTableModel dm = getCbmodel(unitsid);
			// Values are read from the helper using the loaded component's column names, before
			// the combo lists are rebuilt. Titles that map to the same column share one map entry,
			// and the write order follows HashMap iteration.
			HashMap<String,String> unitmap = new HashMap<String, String>();
			for (int i = 0; i < unitids.length; i++) {
				unitcolname = comp.getColumnnameBytitle(unitids[i]);
				unitmap.put(unitcolname, tablecomp.getDbmodel().getItemValue(tablerow, unitcolname));
			}
			
			for (int i = 0; i < unitids.length; i++) {
				unitcolname = comp.getColumnnameBytitle(unitids[i]);
				col = comp.getDbmodel().getDBColumnDisplayInfo(unitcolname);
				DBTableModel cbdm = col.getCbdbmodel();
				if (cbdm != null && cbdm.getRowCount() > 0) {
					cbdm.clearAll();
				}
				// Here a failed query (dm null) leaves the lists empty instead of stopping.
				for (int k = 0; dm != null && k < dm.getRowCount(); k++) {
					col.addComboxBoxItem(dm.getItemValue(k, "unitid"), dm.getItemValue(k, "unit"));
				}
			}
			Iterator<String> it = unitmap.keySet().iterator();
			while(it.hasNext()) {
				String colname = it.next();
				String unitvalue = unitmap.get(colname);
				comp.getDbmodel().setItemValue(row, colname, unitvalue);
				fireItemEvent(colname, row, unitvalue);
			}
			comp.dataChanged(row);
		}
		if (result == 0) {
			tablecomp.getDbmodel().setdbStatus(tablerow, result);
		}
	}
	
	/**
	 * Selects units of the group with invalid null or 0 in the current operator's account set,
	 * sorted by isbasic descending. On any exception it logs and returns null.
	 */
	private DBTableModel getCbmodel(String value) {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_busi_units_dtl");
		rsh.addparam("unitsid", "=", value, RemoteSelectHelper.NUMBER);
		rsh.addparam("nvl(invalid,0)", "=", "0", RemoteSelectHelper.NUMBER);
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.orderDesc("isbasic");
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		
		return dm;
	}
	
	/**
	 * Handles a column with no combo model and skips lists that are already empty.
	 */
	private void clearCbmodel(DBColumnDisplayInfo col) {
		DBTableModel cbdm = col.getCbdbmodel();
		if (cbdm != null && cbdm.getRowCount() > 0) {
			cbdm.clearAll();
		}
	}
	
	/**
	 * Uses the same three parameter keys that onItemchange reads, and fires the event as coming
	 * from the loaded component.
	 */
	private void fireItemEvent(String unitcolname, int row, String value) {
		ItemchangedEvent ic = new ItemchangedEvent();
		ic.setParamvalue("列名", unitcolname);
		ic.setParamvalue("行", row + "");
		ic.setParamvalue("值", value);
		compmgr.fireCompEvent(comp, ic);
	}
	
	/**
	 * Registers one instance with CompmethodFactory.
	 */
	public static void main(String[] args) {
		UnitEditMethod m = new UnitEditMethod();
		CompmethodFactory.registryMethod(m);
	}

}
