/*
 * Table component for units of measure that keeps at most one row flagged basic (isbasic "1") and
 * expresses every row's conversion rate relative to that row. The basicrow field caches the basic
 * row's index. addBasic and removeBasic update it when the isbasic cell is edited or when the
 * first row is added. onDatachanged rebuilds it by scanning the model, and onBeforeSave refuses to
 * save while it is -1. After data changes and after saves, the model is passed to UomManager under
 * the unitsid read from the first row.
 */
package com.callebex.tfn.base.systemop.database;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.manager.unit.UomManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import org.apache.log4j.Category;

public class UnitTableComp extends Tablecomp {
    public static final String COMPNAME ="系统管理.计量单位_table";
    public static final String COMPDESC ="计量单位";
    Category logger =Category.getInstance(UnitTableComp.class);
    /**
     * Index of the basic row, or -1 when none is known.
     */
    int basicrow =-1;
    public UnitTableComp() {
        super();
        this.compname =COMPNAME;
        this.comptype ="表格";
        this.compdesc =COMPDESC;
        this.title =COMPDESC;
    }

    /**
     * Builds the component from its CompModel definition: names and table names are copied, then
     * the base table setup runs, then advanced properties load.
     */
    public static UnitTableComp createComp() {
        CompModel compmodel = CompModel.create(COMPNAME);
        UnitTableComp comp = new UnitTableComp();
        comp.compname = compmodel.getCompname();
        comp.compdesc = compmodel.getCompdesc();
        comp.comptype = compmodel.getComptype();
        comp.dbtablename = compmodel.getDbtablename();
        comp.dbviewname = compmodel.getDbviewname();
        CompCreatBase.onTablecompBase(compmodel, comp);
	comp.loadAdvanceprop();
        Tablecomp tcb = comp;

	tcb.getTable().setHighlightselectedrow(true);
	return comp;
    }

    public int onEventHandle(CompEventDefine event) {
	if (event.getEventname().equals("数据项已修改")){
	    return onItemChanged(event);
	}
	else if (event.getEventname().equals("命令:新增记录后")){
	    int row = this.getRow();
	    // A row added at index 0, into an empty table, becomes the basic unit automatically.
	    if(row==0) addBasic(row);
	    return 0;
	}
	else if (event.getEventname().equals("命令:保存前")){
	    return onBeforeSave();
	}
	else if (event.getEventname().equals("数据记录已修改后")) {
	    return onDatachanged();
	}
        else if (event.getEventname().equals("命令:保存后")) {
            return onAfterSave();
        }

	return super.onEventHandle(event);
    }

    private int onItemChanged(CompEventDefine event) {
	String colname = event.getParamvalue("列名");
	// Only isbasic edits are handled; a value of "1" makes the row basic and "0" clears it, while
	// other values are ignored.
	if (colname.equals("isbasic")) {
	    int row = Integer.parseInt(event.getParamvalue("行"));
	    String value = event.getParamvalue("值");
	    if (value.equals("1")) {
 		addBasic(row);
	    }
	    else if (value.equals("0")) {
		removeBasic(row);
	    }
	}
	return 0;
    }

    private void removeBasic(int row) {
	this.getDbmodel().setItemValue(row,"isbasic","");
	// basicrow is cleared only when the basic row itself is unticked; another row's box reported as "0" leaves it
	if (row == basicrow) basicrow =-1;
	// Only the edited row is refreshed.
	this.dataChanged(row);
    }

    /**
     * Clearing the previous basic row first keeps a single "1" in the isbasic column before the
     * rates are rescaled.
     */
    private void addBasic(int row) {
	if(basicrow >=0) {//取消原来的
	    removeBasic(basicrow);
	}
	this.getDbmodel().setItemValue(row,"isbasic","1");
	basicrow =row;
	calcRate(row);
	this.dataChanged(row);
    }

    /**
     * Reads the new basic row's rate before the loop, because the loop overwrites it with "1". For
     * example, with kg 1, g 0.001 and t 1000, making t basic divides by 1000, giving kg 0.001, g
     * 0.000001 and t 1.
     */
    private void calcRate(int row) {
	//计算比率
	String baserate = getDbmodel().getItemValue(row,"converrate");
	String oldrate ="";
	String newrate ="";
	for(int k=0;k<this.getRowcount();k++) {
	    if(k==row){
		this.getDbmodel().setItemValue(k,"converrate","1");
	    }
	    else{
		oldrate = this.getDbmodel().getItemValue(k,"converrate");
		newrate = getRate(oldrate,baserate);
		this.getDbmodel().setItemValue(k,"converrate",newrate);
	    }
	}
    }

    private String getRate(String oldrate,String rate) {
	// A null, zero or negative base rate yields "0" for every other row; otherwise the division
	// keeps six decimal places, so 1 divided by 3 gives six digits after the point.
	if (rate !=null && DecimalHelper.comparaDecimal(rate,"0")>0) {
	    String newrate =DecimalHelper.divide(oldrate,rate,6);
	    return newrate;
	}
	return "0";
    }

    private int onBeforeSave() {
	// A save is refused with -1 while no basic row is set.
	if (basicrow <0) {
	    ErrorManager.showError("必须指定基本单位！");
	    return -1;
	}
	return 0;
    }

    private int onDatachanged() {
	// Rebuilt from the data because rows may have been reloaded or reordered; the first row whose
	// isbasic is "1" wins.
	basicrow =-1;
	for(int i=0;i<this.getDbmodel().getRowCount();i++) {
	    if("1".equals(this.getDbmodel().getItemValue(i,"isbasic"))){
		basicrow=i;
		break;
	    }
	}
	onFreshManager();
	return 0;
    }

    private int onAfterSave() {
        onFreshManager();
	return 0;
    }

    //更新UOM
    private void onFreshManager() {
	// 如果没有记录,返回
	if (this.getDbmodel().getRowCount() <=0) return;
	// Only the first row's unitsid is read; a null or empty unitsid skips the update.
	String unitsid = this.getDbmodel().getItemValue(0,"unitsid");
	if(unitsid != null && !unitsid.equals("")) {
	    UomManager.getInstance(unitsid).updateUom(this.getDbmodel());
	}
    }

    /**
     * Same component as createComp, returned as Compbase.
     */
    public static Compbase createComp_2() {
	return createComp();
    }
}
