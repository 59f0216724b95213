/*
 * Edit controller for unit groups (master) and their units (detail). It fills defaults on new rows
 * and blocks edits and deletes that would touch units already in use. On save and on each isbasic
 * change, it checks that a group has exactly one basic unit. Hooks return -1 to stop the action
 * and otherwise defer to the inherited hook.
 */
package com.callebex.tfn.base.systemop.units;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tfn.base.tfnhelper.CheckReferedHelper;
import com.callebex.tfn.base.tfnhelper.CheckRepeatHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class UnitsController extends MDEditmodeController {
	
	@Override
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
    	int row = eventcomp.getRow();
    	//新增行时，账套ID取当前登陆操作员的账套ID
    	if(eventcomp.equals(dcomp)){
    		// The first detail row of a group becomes its basic unit; every new detail row gets
    		// rate 1 and mode 1 as defaults.
    		if(row == 0){
        		dcomp.setItemvalue(row, "isbasic", "1");
        	}
    		dcomp.setItemvalue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
    		dcomp.setItemvalue(row, "converrate", "1");
    		dcomp.setItemvalue(row, "convermode", "1");
    		dcomp.dataChanged(row);
    	}else if(eventcomp.equals(mcomp)){
    		mcomp.setItemvalue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
    		mcomp.dataChanged(row);
    	}
		return super.onAddedAfter(eventcomp, event);
	}

	@Override
	protected String getMasterNoEmptyCol() {
		return "unitsname,unitscode";
	}

	@Override
	protected String getEntryNoEmptyCol() {
		return "unit,converrate";
	}

	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		// The basic flag is read from the current detail row, and a basic unit's rate and mode can
		// never be edited.
		String isbasic = dcomp.getItemvalue(dcomp.getRow(), "isbasic");
		if ("1".equals(isbasic) && (colname.equals("converrate")||colname.equals("convermode"))){
			return -1;
		}
		//如果是编辑换算率，判断是否计量单位已经被引用
		if(colname.equals("converrate")){
			String unitid = dcomp.getItemvalue(row, "unitid");
			// A negative result means the unit is referenced through pub_unit_check_v, so its rate
			// is frozen.
			int s = CheckReferedHelper.checkRefered("pub_unit_check_v", "unitid", unitid, "");
			if (s < 0) return -1;
		} 
		return super.onBeforeTableEdit(row, colname);
	}

	@Override
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		int row = eventcomp.getRow();
		// Returns 0 without running the checks or the inherited hook.
		if (row < 0) return 0;
		if(eventcomp.equals(mcomp)){//删除计量单位组
			String unitsid = mcomp.getItemvalue(row, "unitsid");
			// A group referenced from pub_goods is refused before its units are checked.
			int t = CheckReferedHelper.checkRefered("pub_goods", "unitsid", unitsid, "");
			if (t < 0) {
				ErrorManager.showError("该计量单位组已经被货品使用，无法删除");
				return -1;
			}else{
				// The group is refused if any detail row has a referenced unit. The first such row is
				// reported, numbered from 1.
				for(int i=0;i<dcomp.getRowcount();i++){
					String unitid = dcomp.getItemvalue(i, "unitid");
					int s = CheckReferedHelper.checkRefered("pub_unit_check_v", "unitid", unitid, "");
					if (s < 0) {
						ErrorManager.showError("细单第"+(i+1)+"行计量单位已经被使用，无法删除");
						return -1;
					}
				}
			}
		}else if(eventcomp.equals(dcomp)){//删除计量单位
			String isbasic = dcomp.getItemvalue(row, "isbasic");
			// The basic unit is refused first, then any unit referenced through pub_unit_check_v.
			if ("1".equals(isbasic)){
				ErrorManager.showError("基本单位不能删除");
				return -1;
			}
			String unitid = dcomp.getItemvalue(row, "unitid");
			int t = CheckReferedHelper.checkRefered("pub_unit_check_v", "unitid", unitid, "");
			if (t < 0) {
				ErrorManager.showError("该计量单位已经被使用，无法删除");
				return -1;
			}
		}
		return super.onDeleteBefore(eventcomp, event);
	}

	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdbmodel,
			DBTableModel detaildbmodel) {
		//校验计量单位组编码是否重复
		for(int i = 0; i < masterdbmodel.getRowCount(); i++){
			// Group code and name must each be unique in t_busi_units, with unitsid as key; the
			// first negative result is returned as is.
			int t = CheckRepeatHelper.checkRepeat(masterdbmodel, "t_busi_units","unitscode", "unitsid", "");
			if (t < 0) return t;
			//校验计量单位组名称不能重复
			 t = CheckRepeatHelper.checkRepeat(masterdbmodel, "t_busi_units","unitsname", "unitsid", "");
			if (t < 0) return t;
		}
		//至少有一条明细
		if(dcomp.getRowcount()==0){
			ErrorManager.showError("计量单位组必须至少有一条明细");
			return -1;
		}
		boolean hasbasic = false;
		int basicamount = 0;
		// Counts rows flagged basic; e.g. flags 1,0,1 give 2 and fail the one-basic-unit rule,
		// while flags 0,0 fail the must-have rule.
		for(int i=0;i<dcomp.getRowcount();i++){
			//计量单位不能重复
			int t = CheckRepeatHelper.checkRepeat(detaildbmodel, "t_busi_units_dtl","unit", "unitid","unitsid");
			if (t < 0) return t;
			String isbasic = dcomp.getItemvalue(i, "isbasic");
			if ("1".equals(isbasic)){
				hasbasic = true;
				basicamount++;
			}
		}
		//必须有基本单位
		if (!hasbasic){
			ErrorManager.showError("必须有基本单位");
			return -1;
		}
		//同一计量单位组下面只能有一个基本单位
		if (basicamount>1){
			ErrorManager.showError("同一计量单位组下只能有一个基本单位");
			return -1;
		}
		int t = CheckRepeatHelper.checkRepeat(detaildbmodel, "T_BUSI_UNITS_DTL","unit", "unitid","unitsid");
		if (t < 0) return t;
		return super.onCheckSaveDbmodel(masterdbmodel, detaildbmodel);
	}

	@Override
	public String getMasterpkcolname() {
		// Read fresh from the master model on each call and stored in the inherited field.
		masterpkcolumn = mcomp.getDbmodel().getPkcolname();
		return masterpkcolumn;
	}

	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,String colname, String value) {
		if(colname.equals("isbasic")){
			boolean hasbasic = false;
			int basicamount = 0;
			for(int i=0;i<dcomp.getRowcount();i++){
				String isbasic = dcomp.getItemvalue(i, "isbasic");
				if ("1".equals(isbasic)){
					hasbasic = true;
					basicamount++;
				}
			}
			//必须有基本单位
			if (!hasbasic){
				ErrorManager.showError("必须有基本单位");
				return -1;
			}
			//同一计量单位组下面只能有一个基本单位
			if (basicamount>1){
				ErrorManager.showError("同一计量单位组下只能有一个基本单位");
				if(value.equals("1")){
					dcomp.setItemvalue(row, "isbasic", "0");
					dcomp.dataChanged(row);
				}
				return -1;
			}
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
}
