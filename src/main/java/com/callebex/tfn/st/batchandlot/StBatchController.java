/*
 * Adds editing rules for a batch screen that shows each row of t_busi_batch in a table and a card.
 * New rows get the current operator's id, name, date and account set. Goods-unit edits are copied
 * into the use-unit columns. Saving needs a goods code and a batch number and rejects a repeated
 * batch number. A batch that t_st_io_dtl refers to can't be deleted, and its card is locked while
 * it is selected. Each hook also calls the inherited controller, which owns tcomp and fcomp.
 */
package com.callebex.tfn.st.batchandlot;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smart.controller.TFEditmodeController;
import com.callebex.smart.libraries.DCGeneralLibrary;
import com.callebex.tfn.base.tfnhelper.CheckReferedHelper;
import com.callebex.tfn.base.tfnhelper.CheckRepeatHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class StBatchController extends TFEditmodeController{
	/**
	 * Calls super first, so the new row exists and is current before the operator's fields are
	 * written to it.
	 */
	public int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event){
		super.onAddedAfter(eventcomp, event);
		int row=tcomp.getRow();
		tcomp.getDbmodel().setItemValue(row,"inputmanid",TUserinfo.getCurrentoperator().getOperatorid());
		tcomp.getDbmodel().setItemValue(row,"inputmanname",TUserinfo.getCurrentoperator().getOperatorname());
		tcomp.getDbmodel().setItemValue(row,"credate",TUserinfo.getCurrentoperator().getOperatedate());
		tcomp.getDbmodel().setItemValue(row,"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		// Refreshes the table after the four writes, then selects the same row again so the new
		// record stays current.
		tcomp.dataChanged();
		tcomp.setRow(row);
		return 0;
	}
	
	// Restricts the use-unit lookup to the units of the current goods
	public String getHovOtherWheres(ISppaneComponent wherescomp,String colname){
		super.getHovOtherWheres(wherescomp,colname);
		// Reads the goods id from the card's first row; an empty id leaves the lookup
		// unrestricted.
		String goodsid=fcomp.getDbmodel().getItemValue(0,"goodsid");
		if(colname.equals("goodsuseunit")){
			if((goodsid+"").length()==0)
				return "";
			else
				return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="+goodsid+")";
		}
		return "";
	}
	
	public int onItemchangedAfter(ISppaneComponent eventcomp,int row,String colname,String value){
		super.onItemchangedAfter(eventcomp, row, colname, value);
		// Keeps the use-unit columns equal to the chosen goods unit; for example, picking a unit
		// writes the same value into goodsuseunit on the current table row.
		if(colname.equals("goodsunit"))
			tcomp.getDbmodel().setItemValue(tcomp.getRow(),"goodsuseunit",value);
		else if(colname.equals("goodsunitid"))
			tcomp.getDbmodel().setItemValue(tcomp.getRow(),"goodsuseunitid",value);
		// a card edit has reached the table already (super); the table's row over the card would undo the look-up's other values
		if(eventcomp.equals(tcomp))
			DCGeneralLibrary.onTableToFrom(tcomp,fcomp,"");
		return 0;
	}
	
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event){
		int mrow=tcomp.getRow();
		// A negative row means nothing is selected, and returning -1 stops the delete.
		if(mrow<0){
			ErrorManager.showError("请先选中行");
			return -1;
		}
		String batchid=tcomp.getItemvalue(mrow,"batchid");
		// A negative result is taken to mean that t_st_io_dtl uses this batch.
		int t=CheckReferedHelper.checkRefered("t_st_io_dtl", "batchid", batchid,"");
		if(t<0){
			ErrorManager.showError("该批次已经被引用，不能删除！");
			return -1;
		}
		return super.onDeleteBefore(eventcomp, event);
	}
	
	protected String getNotemptyColumn(){
		return "goodscode,batchno";
	}
	protected int onCheckSaveDbmodel(DBTableModel dbmodel){
		int t=super.onCheckSaveDbmodel(dbmodel);
		// The base save checks run first; a nonzero code is passed back unchanged and the repeat
		// check is skipped.
		if(t!=0)
			return t;
		return CheckRepeatHelper.checkRepeat(dbmodel,"t_busi_batch", "batchno", "batchid", "goodsid");
	}
	
	// Locks the card when the selected batch is already referenced
	public int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row){
		// The lock is set before super runs, so the base row-change handling sees the card already
		// locked or unlocked.
		String batchid=tcomp.getItemvalue(row,"batchid");
		int t=CheckReferedHelper.checkRefered("t_st_io_dtl", "batchid", batchid,"");
		 if(t<0){
			 LockCard(true);
		     }
		else
			{LockCard(false);}
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
}
