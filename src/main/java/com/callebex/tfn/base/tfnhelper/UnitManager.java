/*
 * Keeps one unit manager per account set and answers questions from t_busi_units_dtl: the
 * conversion rate of a unit and the basic unit of a unit set. getInstance caches managers in a
 * static map until freeMemery clears it.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.manager.BaseManager;

import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * 计量单位管理
 *
 */
public class UnitManager extends BaseManager{
	Category logger = Category.getInstance(UnitManager.class);

	/**
	 * Keyed by accountsetid. The first getInstance for an id builds and stores the manager, and
	 * later calls reuse it.
	 */
	static HashMap<String,UnitManager> managermap = new HashMap<String,UnitManager>();
	public static UnitManager getInstance(String accountsetid){
		UnitManager instance =managermap.get(accountsetid);
		if (instance==null){
			instance = new UnitManager(accountsetid);
			managermap.put(accountsetid,instance);
		}
		return instance;		
	}
	public UnitManager(String accountsetid){
		super(accountsetid);
		init();
	}
	/**
	 * Filled by onLoadData and replaced on each getConverrate call; getManagerDbmodel returns
	 * whatever it holds last.
	 */
	DBTableModel unitdb = null;
	
	@Override
	public void onLoadData() {
		RemoteSelectHelper rs = new RemoteSelectHelper("t_busi_units_dtl");
		rs.addparam("accountsetid",accountsetid);
		try {
			unitdb = rs.select();
		} catch (Exception e) {
			Category.getInstance(UnitManager.class).error("error", e);
			return;
		}
		unitdb.createIndex(index);  
		
		
	}

	/**
	 * 通过计量单位id 找到单位的转换关系
	 * @return
	 */
	public String getConverrate(String unitid){
		// Reloads the whole account set's unit table on every call, then finds the row for this
		// unitid. A failed select or an unknown unit gives an empty string, which converrateQty
		// treats as a missing conversion.
		RemoteSelectHelper rs = new RemoteSelectHelper("t_busi_units_dtl");
		rs.addparam("accountsetid",accountsetid);
		try {
			unitdb = rs.select();
		} catch (Exception e) {
			Category.getInstance(UnitManager.class).error("error", e);
			return "";
		}
		int fr = unitdb.searchColumnvalue("unitid",unitid);
		if (fr<0) return "";
		return unitdb.getItemValue(fr,"converrate");
		
		
	}
	
	/**
	 * 查询基础计量单位
	 * @param unitsid
	 * @return
	 */
	public String[] getBasicUnit(String unitsid){
		// The filtered rows are kept in a local model, so the cached unit table is left as it
		// is. Returns {unitid, unit}, or null.
		RemoteSelectHelper rs = new RemoteSelectHelper("t_busi_units_dtl");
		rs.addparam("unitsid",unitsid);
		// A null isbasic counts as 0, so only units flagged 1 qualify.
		rs.addparam("nvl(isbasic,0)","1");
		rs.addparam("accountsetid",accountsetid);
		DBTableModel unitdb = null;
		try {
			unitdb = rs.select();
		} catch (Exception e) {
			Category.getInstance(UnitManager.class).error("error", e);
			return null;
		}
		if (unitdb==null||unitdb.getRowCount()==0){
			return null;
		}
		String unitid = unitdb.getItemValue(0,"unitid");
		String unit = unitdb.getItemValue(0,"unit");
		return new String[]{unitid,unit};
		
	}
	@Override
	public String[] createIndex() {
		
		return new String[]{"unitid"};
	}
	@Override
	public void freeMemery() {
		// The map is static, so this drops the cached managers of every account set; the next
		// getInstance builds a fresh one.
		if (managermap!=null){
			managermap.clear();
		}
	}
	@Override
	public DBTableModel getManagerDbmodel() {
		return unitdb;
	}
}
