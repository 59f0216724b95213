/*
 * Fills a grid row's unit drop-down with the units of a goods and picks a default unit by business
 * type; it also converts a used quantity into base units. loadUnit calls getCbmodel, which stores
 * the goods' three default units in static fields and then queries the valid units of the goods'
 * unit set. loadUnit then reads those fields, so they hold the defaults of whichever goods was
 * looked up last, shared by every caller.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import org.apache.log4j.Category;

/**
 * 动态加载单位
 *
 */
public class UnitDynLoad {

	static Category logger = Category.getInstance(UnitDynLoad.class);
	/**
	 * 商品采购单位id
	 */
	private static String suunitid="";	
	/**
	 * 商品销售单位id
	 */
	private static String saunitid="";
	/**
	 * 商品库存单位id
	 */
	private static String stunitid="";
	/**
	 * 加载计量单位
	 * @param comp
	 * @param row
	 * @param goodsid
	 * @param busitype 业务类型 1采购 2销售 3 库存，其他值不设置默认单位
	 */
	public static void loadUnit(
			ISppaneComponent comp,
			int row,
			String goodsid,
			int busitype){
		
		// Clearing the unit id and the drop-down first means a goods without units leaves the row
		// blank instead of keeping the previous goods' unit.
		comp.getDbmodel().setItemValue(row, "goodsuseunitid", "");
		
		DBColumnDisplayInfo col = null;
		col= comp.getDbmodel().getDBColumnDisplayInfo("goodsuseunit");
		clearCbmodel(col);
		DBTableModel dm = getCbmodel(goodsid);
		if (dm==null||dm.getRowCount()==0){
			return;
		}
		
		DBTableModel cbdm = col.getCbdbmodel();
		if (cbdm!=null&&cbdm.getRowCount()>0){
			cbdm.clearAll();
		}
		// Each unit becomes a combo item mapping unitid to unit name, in the order getCbmodel
		// returns them.
		for (int k =0;k<dm.getRowCount();k++){
			col.addComboxBoxItem(dm.getItemValue(k, "unitid"), dm.getItemValue(k, "unit"));
		}	
		//如果按不同业务类型动态调整为相应计量单位
		if (busitype==1){
			// busitype 1, 2 and 3 pick the purchase, sales and stock default; any other value
			// leaves the unit id empty.
			comp.getDbmodel().setItemValue(row, "goodsuseunitid", suunitid);
		}else if (busitype==2){
			comp.getDbmodel().setItemValue(row, "goodsuseunitid", saunitid);
		}else if (busitype==3){
			comp.getDbmodel().setItemValue(row, "goodsuseunitid", stunitid);
		}
	}
	

	/**
	 * 清空动态下拉框
	 * @param col
	 */
	private static void clearCbmodel(DBColumnDisplayInfo col){
		DBTableModel cbdm = col.getCbdbmodel();
		if (cbdm!=null&&cbdm.getRowCount()>0){
			cbdm.clearAll();
		}		
	}
	
	private static DBTableModel getCbmodel(String goodsid){
		RemoteSelectHelper rsh =null;
		rsh = new RemoteSelectHelper("pub_goods");
		rsh.addparam("goodsid", "=", goodsid,RemoteSelectHelper.NUMBER);
		rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel goodsdm = null;
		try {
			goodsdm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		String unitsid ="";
		if (goodsdm!=null&&goodsdm.getRowCount()>0){
			unitsid=goodsdm.getItemValue(0, "unitsid");
			String unitid=goodsdm.getItemValue(0, "unitid");
			// Each default unit falls back to the goods' unitid when empty, so suunitid empty with
			// unitid 7 gives suunitid 7.
			suunitid=goodsdm.getItemValue(0, "suunitid");
			if (suunitid==null||suunitid.equals("")){
				suunitid = unitid;
			}
			saunitid=goodsdm.getItemValue(0, "saunitid");
			if (saunitid==null||saunitid.equals("")){
				saunitid = unitid;
			}
			stunitid=goodsdm.getItemValue(0, "stunitid");
			if (stunitid==null||stunitid.equals("")){
				stunitid = unitid;
			}
		}
		// A goods with no unitsid, including after a failed goods select, returns null, so
		// loadUnit stops before using the defaults.
		if ((unitsid==null)||(unitsid.equals(""))){
			return null;
		}
		
		rsh = new RemoteSelectHelper("t_busi_units_dtl");
		
		
		//增加条件
		rsh.addparam("unitsid", "=", unitsid,RemoteSelectHelper.NUMBER);
		// A null invalid flag counts as 0, so units marked invalid are left out. Sorting
		// descending on isbasic puts the basic unit first.
		rsh.addparam("nvl(invalid,0)", "=", "0",RemoteSelectHelper.NUMBER);
		rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.orderDesc("isbasic");
		DBTableModel dm = null ;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		// Null when the units select fails.
		return dm;
		
	}
	
	public static  void converrateQty(ISppaneComponent comp,int row,
			String goodsuseunitid,String useqty,String baseqtycol){
		// The base quantity is cleared first, so a missing conversion leaves it blank. Example:
		// useqty 3 with converrate 12 gives 36.
		comp.setItemvalue(row, baseqtycol, "");
		String converrate = UnitManager.
			getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).
			getConverrate(goodsuseunitid);
		if (converrate==null||converrate.equals(""))
		{
			logger.error("没找到计量单位的转换关系");
			return;
		}
		String goodsqty = DecimalHelper.multi(useqty,converrate,6);
		comp.setItemvalue(row, baseqtycol, goodsqty);
	}
}
