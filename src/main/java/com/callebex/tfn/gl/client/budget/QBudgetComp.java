/*
 * Builds the query-condition card for annual account budgets. createComp loads the component
 * definition by its fixed name, copies its identity and table/view names onto a new instance, and
 * lets CompCreatBase lay out the condition fields. onAfterPage then fills the currency drop-down
 * from the account set's currency list and writes the budget's keys into the card's first row. The
 * card model must already hold row 0 when onAfterPage runs.
 */
package com.callebex.tfn.gl.client.budget;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.QuerycondComp;

import org.apache.log4j.Category;

/**
 * 表定义-【总账.科目预算.年预算_querycard】
 */

public class QBudgetComp extends QuerycondComp {
	
	Category logger =Category.getInstance(QBudgetComp.class);

	public static final String COMPNAME = "总账.科目预算.年预算_querycard";
	public static final String COMPDESC = "年预算";

	public QBudgetComp(){
		this.compname = COMPNAME;
		this.comptype = "查询条件卡片";
		this.compdesc = COMPDESC;
		this.title = COMPDESC;
	};

	/**
	 * 表"QBudget"的查询卡片设置
	 */
	public static QBudgetComp createComp (){
		CompModel compmodel = CompModel.create(COMPNAME);
		QBudgetComp comp = new QBudgetComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		CompCreatBase.onQuerycondBase(compmodel, comp);
		return comp;
	}
	
	public int onAfterPage(BudgetInfo info){
		DBColumnDisplayInfo col = this.getDbmodel().getDBColumnDisplayInfo("fmid");
		FormoneyManager mgr= FormoneyManager.getInstance(info.getAccountsetid());
		DBTableModel model = mgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_CUR);
		// Each row of the currency drop-down model adds one choice to the "fmid" column, with fmid
		// as the stored value and fmname as the label.
		for(int i=0; i<model.getRowCount(); i++){
			col.addComboxBoxItem(model.getItemValue(i,"fmid"),model.getItemValue(i,"fmname"));
		}
		
		this.getDbmodel().setItemValue(0, "accountsetid", info.getAccountsetid());
		this.getDbmodel().setItemValue(0, "accountid", info.getAccountid());
		// A budget whose fmid equals the manager's "all currencies" id shows the manager's current
		// fmid instead. A null fmid on info throws NullPointerException here.
		if(info.getFmid().equals(mgr.getAll_fmid()))
		  this.getDbmodel().setItemValue(0, "fmid", mgr.getCur_fmid());
		else
		  this.getDbmodel().setItemValue(0, "fmid", info.getFmid());
		
		this.getDbmodel().setItemValue(0, "accyear", info.getAccyear());
		// The currency field is locked only when the budget names one currency. In the "all" case
		// the user may still pick a currency.
		if(!mgr.getAll_fmid().equals(info.getFmid()))
		{
			col.setReadonly(true);
		}
		dataChanged(0);
		return 0;
	}

	/**
	 * Returns the same card as createComp, typed as the base Compbase.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}
}
