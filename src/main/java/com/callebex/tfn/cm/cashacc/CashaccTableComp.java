/*
 * Supplies the table (list) component for cash accounts, created from its server template plus
 * advanced properties. A newly added row is stamped with the account set, an enabled status and
 * the operator's details and date. Before saving, each row must have code, name, account and
 * currency, and rows whose acctype is "2" also need a reconciliation standard.
 */
package com.callebex.tfn.cm.cashacc;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.smart.interfaced.EventControlIF;

import org.apache.log4j.Category;

public class CashaccTableComp extends Tablecomp {
	Category logger = Category.getInstance(CashaccTableComp.class);
	
	public final static String COMPNAME = "出纳管理.出纳账户_table";
	public final static String COMPDESC = "";

	
	public CashaccTableComp() {
		compname = COMPNAME;
		comptype = "表格";
		compdesc = COMPDESC;
		title = "";
	}

	/**
	 * 创建一个新的组件
	 */
	public static CashaccTableComp createComp(){
		//从组件模板服务器上获取组件模板信息
		CompModel compmodel = CompModel.create(COMPNAME);
		
		//将组件模板信息赋值给组件实例
		CashaccTableComp comp = new CashaccTableComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();

		//加载组件的各种基础信息
		CompCreatBase.onTablecompBase(compmodel, comp);
		
		//加载高级特性
		comp.loadAdvanceprop();	
		
    	return comp;
	}

	public int onAddedData(EventControlIF controller) {
		// Defaults are written only when the superclass added a row and a row is current;
		// otherwise the result is -1.
		int r = super.onAddedData(controller);
		if(r!=0){
			return -1;
		}
		int row = getRow();
		if(row<0){
			return -1;
		}
		getDbmodel().setItemValue(row, "accountsetid", getAccountsetid());
		// New accounts start enabled ("1"), which the controller reads to unlock card fields.
		getDbmodel().setItemValue(row, "usestatus", "1");
		getDbmodel().setItemValue(row, "inputmanid", getOperatorid());
		getDbmodel().setItemValue(row, "operatorcode", getOperatorcode());
		getDbmodel().setItemValue(row, "operatorname", getOperatorname());
		getDbmodel().setItemValue(row, "credate", getOperatedate());
		dataChanged(row);
		return 0;
	}

	public int onSaveData(DBTableModel dbmodel) {
		String[] colnames = {"cashacccode","cashaccname","accountid","fmid"};
		String value="";
		// The first empty required value stops the save and reports that column's display title.
		// Rows are checked in order, so later rows are not examined.
		for(int row=0;row<dbmodel.getRowCount();row++){
			for(int i=0;i<colnames.length;i++){
				value = dbmodel.getItemValue(row, colnames[i]);
				if(value==null||value.length()==0){
					ErrorManager.showError("信息项："+dbmodel.getDBColumnDisplayInfo(colnames[i]).getTitle()+"不能为空！");
					return -1;
				}
				value = dbmodel.getItemValue(row, "acctype");
				if(value.equals("2")){
					value = dbmodel.getItemValue(row, "standard");
					if(value==null||value.length()==0){
						ErrorManager.showError("信息项：对账标准不能为空！");
						return -1;
					}
				}
			}
		}
		return super.onSaveData(dbmodel);
	}

	/**
	 * Same component as createComp, typed as the base class.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}

}
