/*
 * Shows asset categories as a table. New rows are stamped with the current account set, and saving
 * is refused while any pending row lacks a code, a name, or a code rule containing an asterisk.
 * The asterisk check matches the card code rule format that ClasstypeController explains in its
 * help note.
 */
package com.callebex.tfn.fa.classtype;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.smart.interfaced.EventControlIF;

import org.apache.log4j.Category;

public class ClasstypeTableComp extends Tablecomp {
    
	Category logger=Category.getInstance(ClasstypeTableComp.class);
    
    public static final String COMPNAME="固定资产.资产类别_table";
	
	public static final String COMPDESC="资产类别";
	
	/**
	 * 构造函数,初始化基础设置内容。
	 */
	public ClasstypeTableComp() {
		compname=COMPNAME;
		comptype="表格";
		compdesc=COMPDESC;
		title = "资产类别";
	}
    
	/**生成方法
	 */
	public static ClasstypeTableComp createComp(){
		CompModel compmodel = CompModel.create(COMPNAME);
		ClasstypeTableComp comp = new ClasstypeTableComp();
		comp.compname=compmodel.getCompname();
        comp.compdesc=compmodel.getCompdesc();
        comp.comptype=compmodel.getComptype();
        comp.dbtablename=compmodel.getDbtablename();
        comp.dbviewname=compmodel.getDbviewname();
		// Advanced properties are loaded only after the base table setup from the model is done.
		CompCreatBase.onTablecompBase(compmodel, comp);
		comp.loadAdvanceprop();
		return comp;
	}

	/* (non-Javadoc)
	 * @see com.callebex.tpexp.tpclient.component.Tablecomp#onAddedData(com.callebex.tpexp.tpclient.smart.interfaced.EventControlIF)
	 */
	public int onAddedData(EventControlIF controller) {
		// The base add must succeed and leave a current row before accountsetid can be written;
		// otherwise -1 is returned and nothing is stamped.
		int ret = super.onAddedData(controller);
		if(ret!=0)return -1;
		int row = getRow();
		if(row <0)return -1;
		getDbmodel().setItemValue(row, "accountsetid", this.getAccountsetid());
		return 0;
	}

	public int onSaveData(DBTableModel dbmodel) {
		//保存判断：分类编码不能为空，分类名称不能为空，编码规则不能为空，包括星号。
		for (int row = 0; row < dbmodel.getRowCount(); row++) {
			// Rows whose status is neither saved nor deleted are checked. The first failing field
			// shows one error and returns -1, so super.onSaveData is never reached.
			if (dbmodel.getdbStatus(row)!=DBTableModel.STATUS_SAVED&&dbmodel.getdbStatus(row)!=DBTableModel.STATUS_DELETED) {
				String classcode = dbmodel.getItemValue(row, "classcode");
				if(classcode==null || classcode.length()==0){
					ErrorManager.showError("编码不能为空！");
					return -1;
				}
				String classname = dbmodel.getItemValue(row, "classname");
				if(classname==null || classname.length()==0){
					ErrorManager.showError("类别不能为空！");
					return -1;
				}
				String coderule = dbmodel.getItemValue(row, "coderule");
				if(coderule== null || coderule.length()==0){
					ErrorManager.showError("编码规则不能为空！");
					return -1;
				}else if(!coderule.contains("*")){
					ErrorManager.showError("编码规则格式错误(规则中必须要包含*)，不能保存！");
		        	return -1;
				}
			}
		}
		return super.onSaveData(dbmodel);
	}


	public static Compbase createComp_2() {
		return createComp();
	}
}
