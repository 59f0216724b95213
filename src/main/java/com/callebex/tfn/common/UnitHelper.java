/*
 * Keeps the four unit columns (main, purchase, sale and stock unit) of a goods form in step with
 * the unit-set id held in a list row. onGoodsSynLoadUnit refills each unit column's dropdown with
 * the units of the current row's set and copies that row's unit ids into the form.
 * onGoodsSynItemUnit reacts to an edit of unitsid: it blanks those columns, refills the dropdowns
 * and sets all four to the set's basic unit in both the form and the list. Both read unit rows
 * through getCbmodel, and the form side is always row 0.
 */
package com.callebex.tfn.common;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * 计量单位工具类
 */
public class UnitHelper {
	/**
	 * Shared by all methods; only getCbmodel writes to it, when the remote query throws.
	 */
	static Category logger=Category.getInstance(UnitHelper.class);
	
	/**
	 * 计量单位引入
	 */
	public static void onGoodsSynLoadUnit(ISppaneComponent tcomp,ISppaneComponent fcomp){
		// Returns when no row is current (getRow below 0) or the index is past the model's end, so
		// every later read uses an existing row.
		int row=tcomp.getRow();
		if(row<0){
			return ;
		}
		int count=tcomp.getDbmodel().getRowCount();
		if(count<row+1){
			return ;
		}
		// The row's db status is read before any item events fire; a status of 0 is written back
		// at the end, so whatever those events do to the list row, it finishes at 0 again.
		int result=tcomp.getDbmodel().getdbStatus(row);
		String[] unitids={"unitid","saunitid","suunitid","stunitid"};//主单位,采购单位,销售单位,库存单位
		DBColumnDisplayInfo col=null;
		String unitsid=tcomp.getDbmodel().getItemValue(row, "unitsid");//计量单位id
		// With no unit set, the four form dropdowns are emptied but the form values are left as
		// they are.
		if(unitsid==null||unitsid.length()==0){
			for(int i=0;i<unitids.length;i++){
				col=fcomp.getDbmodel().getDBColumnDisplayInfo(unitids[i]);
				clearCbmodel(col);
			}
			if(result==0){
				tcomp.getDbmodel().setdbStatus(row, result);
			}
			return ;
		}
		// dm is null when the query failed; the fill loop below then adds no items, though each
		// dropdown is still cleared.
		DBTableModel dm=getCbmodel(unitsid);
		//1.暂存主从单位id
		HashMap<String,String> unitmap=new HashMap<String,String>();
		for(int i=0;i<unitids.length;i++){
			unitmap.put(unitids[i], tcomp.getDbmodel().getItemValue(row, unitids[i]));
		}
		//2.clear下拉列表并填充新数据
		for(int i=0;i<unitids.length;i++ ){
			col=fcomp.getDbmodel().getDBColumnDisplayInfo(unitids[i]);
			DBTableModel cbdm = col.getCbdbmodel();
			if (cbdm != null && cbdm.getRowCount() > 0 )
				cbdm.clearAll();
			for(int k=0;dm!=null&&k<dm.getRowCount();k++){
				col.addComboxBoxItem(dm.getItemValue(k, "unitid"), dm.getItemValue(k, "unit"));
			}
			
		}
		//3.填充表单主从单位
		Iterator<String> it=unitmap.keySet().iterator();
		while(it.hasNext()){
			String colname=it.next();
			String unitvalue=unitmap.get(colname);
			fcomp.getDbmodel().setItemValue(0, colname, unitvalue);
			onFireItemEvent(fcomp, colname, 0, unitvalue);
		}
		fcomp.dataChanged(0);
		if(result==0){
			tcomp.getDbmodel().setdbStatus(row, result);
		}
		
	}
	
	/**
	 * Acts only on edits of unitsid; comp is the form (row 0), tcomp is the list and row is the
	 * list row.
	 */
	public static void onGoodsSynItemUnit(ISppaneComponent comp,ISppaneComponent tcomp,int row,String colname,String value){
		if(!colname.equals("unitsid")){
			return ;
		}
		String[] unitids={"unitid","saunitid","suunitid","stunitid"};//主单位,采购单位,销售单位,库存单位
		// Each blanked form column also fires an item event through the form's controller.
		for(int i=0;i<unitids.length;i++){
			comp.getDbmodel().setItemValue(0, unitids[i], "");
			onFireItemEvent(comp, unitids[i], 0, "");
		}
		DBColumnDisplayInfo col=null;
		for(int i=0;i<unitids.length;i++ ){
			col=comp.getDbmodel().getDBColumnDisplayInfo(unitids[i]);
			clearCbmodel(col);
		}
		// Empty set: the form is refreshed with the blank units and nothing is refilled.
		if(value==null||value.length()==0){
			comp.dataChanged(0);
			return ;
		}
		DBTableModel dm=getCbmodel(value);
		// If the query failed or the set has no valid units, the columns stay blank and
		// dataChanged is not called here.
		if(dm==null||dm.getRowCount()==0) 
			return ;
		//2.clear下拉列表并填充新数据
		int basicrow=0;
		for(int i=0;i<unitids.length;i++ ){
			col=comp.getDbmodel().getDBColumnDisplayInfo(unitids[i]);
			DBTableModel cbdm = col.getCbdbmodel();
			if (cbdm != null && cbdm.getRowCount() > 0 )
				cbdm.clearAll();
			for(int k=0;k<dm.getRowCount();k++){
				String isbasic=dm.getItemValue(k, "isbasic");
				if(DecimalHelper.comparaDecimal(isbasic, "1")==0){
					basicrow=k;
				}
				col.addComboxBoxItem(dm.getItemValue(k, "unitid"), dm.getItemValue(k, "unit"));
			}
		}
		//3.填充表单,列表主从单位
		for(int i=0;i<unitids.length;i++ ){
			// All four columns get the basic unit id in form row 0 and in the list row; no item
			// events fire for these writes.
			comp.getDbmodel().setItemValue(0, unitids[i], dm.getItemValue(basicrow, "unitid"));
			tcomp.getDbmodel().setItemValue(row, unitids[i], dm.getItemValue(basicrow, "unitid"));
		}
	}
	
	/**
	 * 清空下拉列表
	 * @param col
	 */
	private static void clearCbmodel(DBColumnDisplayInfo col){
		// Empties a column's dropdown model if it has one with rows; a null model is skipped.
		DBTableModel cbdm = col.getCbdbmodel();
		if (cbdm != null && cbdm.getRowCount() > 0 )
			cbdm.clearAll();
	}
	/**
	 * 获取计量单位集
	 * @param value
	 */
	private static DBTableModel getCbmodel(String value){
		// Selects the rows of t_busi_units_dtl for the given set that are not invalid (a null
		// invalid counts as 0) and belong to the current operator's account set, ordered by
		// isbasic ascending. Any exception is logged and null is returned, so callers must handle
		// null.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_busi_units_dtl");
		rsh.addparam("unitsid", "=", value,RemoteSelectHelper.NUMBER);
		rsh.addparam("nvl(invalid,0)", "=", "0",RemoteSelectHelper.NUMBER);
		//按当前操作员账套过滤
		rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.orderAsc("isbasic");
		DBTableModel dm=null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		return dm;
	}
	/**
	 * 触发ItemEvent事件
	 * @param comp
	 * @param unitcolname
	 * @param row
	 * @param value
	 */
	private static void onFireItemEvent(ISppaneComponent comp,String unitcolname,int row,String value){
		// Packs column name, row (as text) and value into an item-changed event under the three
		// keys and passes it to the component's controller.
		ItemchangedEvent ic=new ItemchangedEvent();
		ic.setParamvalue("列名", unitcolname);
		ic.setParamvalue("行", row+"");
		ic.setParamvalue("值", value);
		comp.getController().doItemchanged(comp,ic);
	}
}
