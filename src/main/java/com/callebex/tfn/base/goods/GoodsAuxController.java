/*
 * Runs an editing screen for auxiliary-attribute classes held in mcomp (keyed by AUXCLASSID) and
 * their attributes held in dcomp, through overrides of MDEditmodeController's add, item-change,
 * table-edit, delete and save hooks. Newly added rows are stamped with the operator's account set.
 * Codes and names are checked for duplicates both remotely (pub_goods_aux, pub_goods_auxclass) and
 * among rows already on screen. checkRefered looks up PUB_GOODS_DTL for the class selected in
 * mcomp, and that result gates editing, deleting and saving. Each hook shows a message and returns
 * -1 to stop, otherwise it defers to the superclass.
 */
package com.callebex.tfn.base.goods;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

/**
 * 货品辅助属性定义
 */
public class GoodsAuxController extends MDEditmodeController{
	protected String getDetailOrderColumn() {
		return "auxname";
	}

	public String getMasterpkcolname() {
		return "AUXCLASSID";
	}

	public String getSqlOrderby() {
		return "auxclasscode";
	}

	/**
	 * An attribute cannot be added to dcomp while mcomp has no selected row (getRow() < 0),
	 * because the new attribute would have no class to attach to.
	 */
	protected int onAddedBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		if(eventcomp.equals(dcomp) && mcomp.getRow()<0){
			ErrorManager.showError("请先指定大类后在新增属性");
			return -1;
		}
		return super.onAddedBefore(eventcomp, event);
	}
	
	/**
	 * Both kinds of row get the current operator's accountsetid, the same value the remote
	 * duplicate and reference lookups filter on. New class rows also start with usestatus "1".
	 */
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		if(eventcomp.equals(mcomp)){
			mcomp.setItemvalue(mcomp.getRow(), "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			mcomp.setItemvalue(mcomp.getRow(), "usestatus", "1");
		}else if(eventcomp.equals(dcomp)){
			dcomp.setItemvalue(dcomp.getRow(), "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		}
		return super.onAddedAfter(eventcomp, event);
	}
	
	protected int onItemchangedBefore(ISppaneComponent eventcomp, int row, String colname, String value) {
		if(eventcomp.equals(dcomp)){
			
			if(colname.equals("auxcode")){
				String code = dcomp.getItemvalue(row, "auxcode");
				// An empty or null code returns 0 at once, skipping every check and also
				// super.onItemchangedBefore.
				if(code == null || code.equals("")) return 0;
				// Any row returned for this code within the operator's account set means the code
				// is taken, so the cell is cleared and the change is refused.
				RemoteSelectHelper seq = new RemoteSelectHelper("pub_goods_aux");
				seq.addparam("auxcode", code);
				seq.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				DBTableModel dbt = null;
				try {
					dbt = seq.select();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorManager.showError(e.getMessage());
					return -1;
				}
				if(dbt.getRowCount()!=0){
					ErrorManager.showError("属性编号已存在，请重新输入。");
					dcomp.getDbmodel().setItemValue(row, "auxcode", "");
					return -1;
				}
				// This scans the other dcomp rows and skips the edited row itself. For example,
				// with rows "A","B" and row 1 changed to "A", the match at i=0 rejects the change.
				if(dcomp.getRowcount() > 0){
					for(int i=0;i<dcomp.getRowcount();i++){
						if(i!=row){
							if(code.equals(dcomp.getItemvalue(i, "auxcode"))){
								ErrorManager.showError("属性编号已存在，请重新输入。");
								dcomp.getDbmodel().setItemValue(row, "auxcode", "");
								return -1;
							}
						}
					}
				}
			}
			
		}else if(eventcomp.equals(mcomp)){
			
			if(colname.equals("auxclasscode")){
				String code = mcomp.getItemvalue(row, "auxclasscode");
				RemoteSelectHelper seq = new RemoteSelectHelper("pub_goods_auxclass");
				seq.addparam("auxclasscode", code);
				seq.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				DBTableModel dbt = null;
				try {
					dbt = seq.select();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorManager.showError(e.getMessage());
					return -1;
				}
				if(dbt.getRowCount()!=0){
					ErrorManager.showError("大类编号已存在，请重新输入。");
					mcomp. getDbmodel().setItemValue(row, "auxclasscode", "");
					return -1;
				}
				// Unlike the dcomp check, this compares against the modified-rows model and stops
				// before its last row. With 3 modified rows only indices 0 and 1 are compared, and
				// with a single modified row nothing is compared.
				if(eventcomp.getModifieddbmodel().getRowCount()>1){
					for(int i = 0;i<eventcomp.getModifieddbmodel().getRowCount()-1;i++){
						if(code.equals(eventcomp.getModifieddbmodel().getItemValue(i, "auxclasscode"))){
							ErrorManager.showError("大类编号已存在，请重新输入。");
							mcomp.getDbmodel().setItemValue(row, "auxclasscode", "");
							return -1;
						}
					}
				}
			}else if(colname.equals("auxclassname")){
				String name = mcomp.getItemvalue(row, "auxclassname");
				RemoteSelectHelper seq = new RemoteSelectHelper("pub_goods_auxclass");
				seq.addparam("auxclassname", name);
				seq.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				DBTableModel dbt = null;
				try {
					dbt = seq.select();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorManager.showError(e.getMessage());
					return -1;
				}
				if(dbt.getRowCount()!=0){
					ErrorManager.showError("大类名称已存在，请重新输入。");
					mcomp.getDbmodel().setItemValue(row, "auxclassname", "");
					return -1;
				}
				if(eventcomp.getModifieddbmodel().getRowCount()>1){
					for(int i = 0;i<eventcomp.getModifieddbmodel().getRowCount()-1;i++){
						if(name.equals(eventcomp.getModifieddbmodel().getItemValue(i, "auxclassname"))){
							ErrorManager.showError("大类名称已存在，请重新输入。");
							mcomp.getDbmodel().setItemValue(row, "auxclassname", "");
							return -1;
						}
					}
				}
			}
		}
		return super.onItemchangedBefore(eventcomp, row, colname, value);
	}
	
	public int doBeforeTableEdit(ISppaneComponent eventcomp, CompEventDefine event) {
		// The row index comes from the event parameter "行". A missing or empty value becomes -1
		// before parsing.
		String r = event.getParamvalue("行");
		if(r == null || r.length() == 0){
			r  = "-1";
		}
		int row = Integer.parseInt(r);
		String colname = event.getParamvalue("列名");
		// When the selected class is referenced, or the lookup fails, mcomp is locked entirely. In
		// dcomp only rows with STATUS_NEW stay editable, returning 0 without reaching
		// onBeforeTableEdit. All other cases go on to onBeforeTableEdit.
		int t = checkRefered();
		if(t<0){
			if(eventcomp.equals(mcomp)){
				return t;
			}else if(eventcomp.equals(dcomp)){
				if(dcomp.getDbmodel().getdbStatus(row) == DBTableModel.STATUS_NEW){
					return 0;
				}
				return -1;
			}
		}
		return onBeforeTableEdit(row,colname);
	}
	
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		if(eventcomp.equals(mcomp)){
			if(mcomp.getRow()<0){
				ErrorManager.showError("请指定要删除的大类。");
				return -1;
			}
		}else if(eventcomp.equals(dcomp)){
			if(dcomp.getRow()<0){
				ErrorManager.showError("请指定要删除的属性。");
				return -1;
			}
		}
		// checkRefered always looks at mcomp's current row, so deleting an attribute is refused
		// whenever its selected class is referenced.
		int t = checkRefered();
		if(t<0){
			ErrorManager.showError("该辅助属性大类已经被货品引用，不能删除其大类及属性信息。");
			return t;
		}
			
		return super.onDeleteBefore(eventcomp, event);
	}
	
	/**
	 * 校验是否已经被货品引用，引用返回-1，没引用返回0
	 */
	private int checkRefered(){
		// Reads the AUXCLASSID of mcomp's current row and queries goods detail rows using it. A
		// query exception is reported and also yields -1, so callers treat a failed lookup the
		// same as a referenced class.
		int mrow = mcomp.getRow();
		String AUXCLASSID = mcomp.getItemvalue(mrow, "AUXCLASSID");
		mcomp.getItemvalue(mrow, "auxclassname");
		RemoteSelectHelper sqls = new RemoteSelectHelper("PUB_GOODS_DTL");
		sqls.addparam("AUXCLASSID", AUXCLASSID);
		sqls.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel db= new DBTableModel();
		try {
			db = sqls.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return -1;
		}
		if(db.getRowCount()>0) return -1;
		return 0;
	}
	
	/**
	 * Master rows are checked first, then detail rows. The first failure shows a message and
	 * returns -1. Each master row costs one remote query.
	 */
	protected int onCheckSaveDbmodel(DBTableModel masterdbmodel, DBTableModel detaildbmodel) {
		if(masterdbmodel.getRowCount()>0){
			for(int i = 0;i<masterdbmodel.getRowCount();i++){
				String  auxclasscode = masterdbmodel.getItemValue(i, "auxclasscode");
				String  auxclassname = masterdbmodel.getItemValue(i, "auxclassname");
				// Null or empty name or code values are rejected.
				if(auxclassname == null || auxclasscode == null || auxclassname.equals("") || auxclasscode.equals("")){
					ErrorManager.showError("修改的大类中存在没有填写大类名称或编码的数据，请先填写再操作。");
					return -1;
				}
				
				String AUXCLASSID = masterdbmodel.getItemValue(i, "AUXCLASSID");
				RemoteSelectHelper sqls = new RemoteSelectHelper("PUB_GOODS_DTL");
				sqls.addparam("AUXCLASSID", AUXCLASSID);
				sqls.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				DBTableModel db= new DBTableModel();
				try {
					db = sqls.select();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorManager.showError(e.getMessage());
					return -1;
				}
				// A referenced class is rejected only when its row is not STATUS_NEW, so a newly
				// added row passes even if the lookup returns rows.
				if(db.getRowCount()>0&&masterdbmodel.getdbStatus(i)!=DBTableModel.STATUS_NEW){
					ErrorManager.showError("辅助属性大类  "+auxclassname+" 已经被货品引用，不能修改其大类及属性信息。");
					return -1;
				}
			}
		}
		if(detaildbmodel.getRowCount()>0){
			for(int i = 0;i<detaildbmodel.getRowCount();i++){
				String  auxcode = detaildbmodel.getItemValue(i, "auxcode");
				String  auxname = detaildbmodel.getItemValue(i, "auxname");
				if(auxcode == null || auxname == null || auxcode.equals("") || auxname.equals("")){
					ErrorManager.showError("修改的属性中存在没有填写名称或编码的数据，请先填写在操作。");
					return -1;
				}
			}
		}
		return super.onCheckSaveDbmodel(masterdbmodel, detaildbmodel);
	}
}
