/*
 * Adds the same kind of editing rules for lots. New rows get the current operator's fields, and
 * saving needs a goods code and a lot number and rejects a repeated lot number in t_busi_lot. A
 * lot found in t_st_io_dtl can't be deleted and locks the card. The two reference checks differ:
 * delete looks up the lot only within the current account set, while a row change asks
 * CheckReferedHelper with no account-set filter.
 */
package com.callebex.tfn.st.batchandlot;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.TFEditmodeController;
import com.callebex.tfn.base.tfnhelper.CheckReferedHelper;
import com.callebex.tfn.base.tfnhelper.CheckRepeatHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class StLotController extends TFEditmodeController{
	
	public int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event){
		super.onAddedAfter(eventcomp, event);
		int row=tcomp.getRow();
		tcomp.getDbmodel().setItemValue(row,"inputmanid",TUserinfo.getCurrentoperator().getOperatorid());
		tcomp.getDbmodel().setItemValue(row,"inputmanname",TUserinfo.getCurrentoperator().getOperatorname());
		tcomp.getDbmodel().setItemValue(row,"credate",TUserinfo.getCurrentoperator().getOperatedate());
		tcomp.getDbmodel().setItemValue(row,"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		tcomp.dataChanged();
		tcomp.setRow(row);
		 // Unlike the batch screen, this also refreshes the card so it shows the new values at
		 // once.
		 fcomp.dataChanged();
		return 0;
	}
	
	// Refuses deletion when the lot is used in stock in/out details
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event){
		int mrow=tcomp.getRow();
		if(mrow<0){
			ErrorManager.showError("请先选中行");
			return -1;
		}
		String lotid=tcomp.getItemvalue(mrow,"lotid");
		// Selects the t_st_io_dtl rows that match both lotid and the operator's account set; if
		// any row is found, the delete is blocked.
		RemoteSelectHelper sqls=new RemoteSelectHelper("t_st_io_dtl");
		sqls.addparam("lotid", lotid);
		sqls.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel db=new DBTableModel();
		try{
			db=sqls.select();
		}catch(Exception e){
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return -1;
		}
		if(db.getRowCount()>0){
			ErrorManager.showError("该批号已经被引用，不能删除！");
			return -1;
		}
		return super.onDeleteBefore(eventcomp, event);
	}
	
	protected String getNotemptyColumn(){
		return "goodscode,lotno";
	}
	
	protected int onCheckSaveDbmodel(DBTableModel dbmodel){
		int t=super.onCheckSaveDbmodel(dbmodel);
		// A nonzero base result is returned unchanged, so the lot-number repeat check runs only
		// after the base checks pass.
		if(t!=0)
			return t;
		return CheckRepeatHelper.checkRepeat(dbmodel,"t_busi_lot", "lotno", "lotid", "goodsid");
	}
	public int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row){
		String lotid=tcomp.getItemvalue(row,"lotid");
		// A negative result is treated as referenced; the card is locked before super handles the
		// row change.
		int t=CheckReferedHelper.checkRefered("t_st_io_dtl", "lotid", lotid,"");
		 if(t<0){
			 LockCard(true);
		     }
		else
			{LockCard(false);}
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
}
