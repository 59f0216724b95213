/*
 * Saves the voucher in a main editor, either as a formal voucher or as a temporary one. It
 * collects the changed master and entry rows, plus cash flow rows for formal saves, checks them,
 * sends them through VoucherSaveHelper, and applies the line results from the reply. Deleted
 * entries are appended to the entry model before changed rows are taken, so they are sent too.
 * After a send or a failed check, resetvoucher drops rows marked deleted and refreshes the models
 * and editor. Each save returns 0 once the reply is handled, and -1 (or, for formal saves, a
 * check's own code) when it stops early.
 */
package com.callebex.tfn.gl.client.voucher.save;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.voucher.component.VoucherBaseComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.component.VoucherObject;
import com.callebex.tfn.mainframe.TPMainframe;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class VoucherSaveGeneral {
	Category logger = Category.getInstance(VoucherSaveGeneral.class);
	VoucherMainEditor maineditor = null;
	VoucherBaseComp comp = null;
	VoucherObject object = null;

	public VoucherSaveGeneral(VoucherMainEditor maineditor){
		this.maineditor = maineditor;
		// comp and object are taken once here. If the editor later holds another voucher object,
		// this instance still works on the old one.
		comp = maineditor.getComp();
		object = comp.getVoucherObject();
	}

	public int doSaveVoucher(){
		// Runs first: for a temporary voucher it clears ids and marks rows new, which changes what
		// getModifiedData returns below.
		String tempid = getTempid();
		DBTableModel entrydm = object.getVoucherentrydbmodel();
		// Appending the deleted entries makes getModifiedData include them. The early return just
		// below leaves them in the model without a reset.
		entrydm.getDataVector().addAll(object.getDeletedrec());
		DBTableModel mdm = object.getVouchermasterdbmodel().getModifiedData();
		DBTableModel ddm = getModifieddtl();
		DBTableModel cashdm=maineditor.getVoucherObject().getCashflowDm().getModifiedData();
		// With no changed master, entry or cash flow row, nothing is sent.
		if(mdm.getRowCount() == 0 && ddm.getRowCount() == 0 && cashdm.getRowCount()==0){
			ErrorManager.showError("没有修改，不需要保存");
			return -1;
		}
		// Marking the master row modified makes the header travel with changed entries or cash
		// flow rows.
		if(mdm.getRowCount() == 0){//保存分录时，头表没有更新
			object.getVouchermasterdbmodel().setdbStatus(0,DBTableModel.STATUS_MODIFIED);
			mdm = object.getVouchermasterdbmodel().getModifiedData();
		}
		int editrow = maineditor.getEditor().getVouchertable().getRow();
		// A failed check has already reset the models in onCheckData.
		int r = onCheckData(mdm,ddm);
		if(r!=0)return r;
		ServerResponse resp = null;
		try{
			resp = VoucherSaveHelper.onSaveVoucher(mdm, ddm,cashdm,object.isLb_delete(),tempid,maineditor.getComp().getOtherParam());
			if(resp == null)return -1;
			if(!resp.getCommand().startsWith("+OK")){
				logger.error(resp.getCommand());
				CMessageDialog.errorMessage("错误", resp.getCommand());
				return -1;
			}
			// Reply layout: command 0 is the status, 1 the master result, 2 the entry result when
			// present, and 3 a warning text when present.
			ResultCommand mresult = (ResultCommand)resp.commandAt(1);
			// A failed master result is shown, but the entry result is still applied and the
			// method still returns 0.
			if(mresult.getResult()!=0) {
				logger.error("保存总单失败:"+mresult.getMessage());
				CMessageDialog.errorMessage("保存总单失败", mresult.getMessage());
			}else{
				object.getVouchermasterdbmodel().setResult(mresult.getLineresults());
			}
			if(resp.getCommandcount()>=3){
				ResultCommand dresult = (ResultCommand)resp.commandAt(2);
				if(dresult.getResult()!=0) {
					logger.error("保存细单失败:" + dresult.getMessage());
					CMessageDialog.errorMessage("保存细单失败", dresult.getMessage());
				}else{
					object.getVoucherentrydbmodel().setResult(dresult.getLineresults());
					// The deleted-entry list is cleared only when the entry result succeeds.
					object.getVoucherentrydbmodel().clearDeleted(); // 清除被删除的
					object.clearDeleted();
				}//end if r
			}
			if(resp.getCommandcount()>=4){
				String message = ((StringCommand)resp.commandAt(3)).getString();
				if(message.length()>0)
					CMessageDialog.warnMessage(TPMainframe.tpframe, "警告", message);
			}
			maineditor.getEditor().freeBudgetmap();
		}catch(Exception se){
			logger.error("error",se);
			ErrorManager.showError(se.getMessage());
			return -1;
		}finally{
			// Runs on every path past the checks, including the -1 returns in the try.
			resetvoucher();
		}//end try
		return 0;
	}//end save

	/**
	 * Uses tempflag "1" to mean a temporary voucher being saved as formal. In that case it returns
	 * the old voucherid, clears voucherid on the master and each entry (and voucherentryid on each
	 * entry), and marks every row new so the voucher is sent as new. Otherwise it returns "" and
	 * changes nothing.
	 */
	private String getTempid() {
		String tempflag = object.getVoucherheadformdbmodel().getItemValue(0, "tempflag");
		String tempid = "";
		if(tempflag.equals("1")){//暂存变正式
			tempid = object.getVouchermasterdbmodel().getItemValue(0, "voucherid");
			object.getVouchermasterdbmodel().setItemValue(0, "voucherid", "");
			object.getVouchermasterdbmodel().setdbStatus(0,DBTableModel.STATUS_NEW);
			for(int i=0;i<object.getVoucherentrydbmodel().getRowCount();i++){
				object.getVoucherentrydbmodel().setItemValue(i, "voucherid", "");
				object.getVoucherentrydbmodel().setItemValue(i, "voucherentryid", "");
				object.getVoucherentrydbmodel().setdbStatus(i,DBTableModel.STATUS_NEW);
			}
			return tempid;
		}
		return tempid;
	}

	/**
	 * Saves the voucher as temporary, with summary as its reference text in both master and head
	 * models. Cash flow rows are not sent. The temp action flag is set for the duration and
	 * cleared on each exit.
	 */
	public int doSaveTemp(String summary) {
		maineditor.setTempAction(true);
		// Ends any cell edit so its value is in the models before rows are collected.
		maineditor.getEditor().stopEdit();
		object.getVoucherentrydbmodel().getDataVector().addAll(object.getDeletedrec());
		object.getVouchermasterdbmodel().setItemValue(0,"voucherreference",summary);
		object.getVoucherheadformdbmodel().setItemValue(0,"voucherreference",summary);
		DBTableModel mdm = object.getVouchermasterdbmodel().getModifiedData();
		DBTableModel ddm = getModifieddtl();
		if(mdm.getRowCount() == 0 && ddm.getRowCount() == 0){
			ErrorManager.showError("没有可以暂存的数据");
			maineditor.setTempAction(false);
			return -1;
		}
		if(mdm.getRowCount() == 0){//保存分录时，头表没有更新
			object.getVouchermasterdbmodel().setdbStatus(0,DBTableModel.STATUS_MODIFIED);
            mdm = object.getVouchermasterdbmodel().getModifiedData();
        }
		String tempflag = object.getVoucherheadformdbmodel().getItemValue(0, "tempflag");
		// A formal voucher saved as temporary is sent as a new master row. One that is already
		// temporary is sent as an update.
		if(!tempflag.equals("1")){//正式变暂存
			object.getVouchermasterdbmodel().setdbStatus(0,DBTableModel.STATUS_NEW);
		}else {
			object.getVouchermasterdbmodel().setdbStatus(0,DBTableModel.STATUS_MODIFIED);
		}//以后保存应为修改
		// Taken again because the status just set changes the master row returned.
		mdm = object.getVouchermasterdbmodel().getModifiedData();
		// commodityid carries the 1-based line order, e.g. three lines get "1", "2" and "3".
		for(int i=1;i<=ddm.getRowCount();i++){
			ddm.setItemValue(i-1, "commodityid", i+"");
		}//填写明细暂存顺序

		ServerResponse resp = null;
		try{
			resp = VoucherSaveHelper.onSaveVoucherTemp(mdm, ddm);
			if(resp == null)return -1;
			if(!resp.getCommand().startsWith("+OK")){
				logger.error(resp.getCommand());
				CMessageDialog.errorMessage("错误", resp.getCommand());
				return -1;
			}
			ResultCommand mresult = (ResultCommand)resp.commandAt(1);
			object.getVouchermasterdbmodel().setResult(mresult.getLineresults());
        	if(resp.getCommandcount()>=3){
				ResultCommand dresult = (ResultCommand)resp.commandAt(2);
				object.getVoucherentrydbmodel().setResult(dresult.getLineresults());
                object.getVoucherentrydbmodel().clearDeleted(); // 清除被删除的
                object.clearDeleted();
			}
		}catch(Exception se){
			logger.error("error",se);
			ErrorManager.showError(se.getMessage());
			return -1;
		}finally{
			maineditor.setTempAction(false);
			resetvoucher();
			// Runs after the reset on the Swing thread and starts editing the first cell of the
			// last row, so entry can go on.
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					int lastrow = maineditor.getEditor().getVouchertable().getRowCount()-1;
					maineditor.getEditor().getVouchertable().getLefttable().editCellAt(lastrow, 0);
				}});
		}//end try
		return 0;
	}

	/**
	 * Returns 0 when saving may proceed. The first two checks pass on their own nonzero code; the
	 * others return -1. The models are reset when a check fails or an exception is thrown.
	 */
	private int onCheckData(DBTableModel mdm,DBTableModel ddm){
		boolean haserror = false;
		try{
			VoucherChecker checker = new VoucherChecker();
			// The first two checks get the voucher's full master and entry models, not just the
			// rows to send.
			int r = checker.onCheckVoucher(maineditor.getVoucherObject().getVouchermasterdbmodel(),maineditor);
			if(r!=0){haserror=true;return r;}
			r = checker.onCheckVoucherEntry(maineditor.getVoucherObject().getVoucherentrydbmodel(),maineditor.getVoucherObject().getVouchermasterdbmodel(),maineditor);
			if(r!=0){haserror=true;return r;}
			// The entry check fills each line's account set and order in the voucher's entries: the lines to save are taken again.
			ddm.clearAll();
			ddm.bindMemds(getModifieddtl());
			// The master and detail checks see only the rows to be sent.
			r = checker.onCheckVoucherMaster(mdm,maineditor);
			if(r!=0){haserror=true;return -1;}
			r = checker.onCheckVoucherDetail(ddm,mdm,maineditor);
			if(r!=0){haserror=true;return -1;}
			// A voucher whose master row is new must send at least one entry line.
			if(ddm.getRowCount()==0&&mdm.getdbStatus(0)==DBTableModel.STATUS_NEW){
				ErrorManager.showError("制单必须输入分录");
				haserror=true;
				return -1;
			}
			// When every sent entry is a deletion, e.g. 2 deleted and 2 modified, the user is
			// offered deleting the whole voucher. OK deletes it and starts a new one; either way
			// this save stops, and the deleted entries put back for it are taken out again.
			if(object.getDeletedrec().size()>0&&object.getDeletedrec().size()==ddm.getRowCount()){
				int i = JOptionPane.showConfirmDialog(TPMainframe.tpframe, "没有分录，是否删除凭证", "提示", JOptionPane.OK_CANCEL_OPTION);
				if(i==JOptionPane.OK_OPTION){//delete
					r= VoucherSaveHelper.onDeleteVoucher(object.getVouchermasterdbmodel().getItemValue(0, "voucherid"));
					if(r==0)comp.onAdd();
				}
				haserror=true;
				return -1;
			}
			return 0;
		}catch(Exception e){
			logger.error(e);
            e.printStackTrace();
            ErrorManager.showError(e.getMessage());
            haserror = true;
            return -1;
		}finally{
			if(haserror)resetvoucher();
		}//end try check
	}

	/**
	 * Removes rows marked deleted from the entry model. r steps back after each removal so the row
	 * moving up is not skipped, e.g. deleted rows at 2 and 3 are both removed.
	 */
	private void removeEntrydeleted() {
		DBTableModel vdtldm = object.getVoucherentrydbmodel();
		for(int r=0;r<vdtldm.getRowCount();r++){
			if(vdtldm.getdbStatus(r) == DBTableModel.STATUS_DELETED){
				vdtldm.removeRow(r);r--;
			}
		}//end getRowCount
	}

	/**
	 * Changed entry rows, passed through removeNoAccount before use. It is called again after the
	 * entry check so values that check fills are included.
	 */
	private DBTableModel getModifieddtl(){
		DBTableModel ddm = object.getVoucherentrydbmodel().getModifiedData();
		maineditor.getVoucherModel().removeNoAccount(ddm);
		return ddm;
	}

	/**
	 * Deleted rows leave the model before the voucher object and editor are told it changed and
	 * the editor is repainted.
	 */
	private void resetvoucher() {
		removeEntrydeleted();
		object.dbmodelChanged();
		maineditor.dbmodelChanged();
		maineditor.repaint();
	}

}
