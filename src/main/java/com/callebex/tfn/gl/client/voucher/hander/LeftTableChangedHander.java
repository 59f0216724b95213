/*
 * Listens to cell edits in the left part of the voucher table. An explanation change only re-syncs
 * the row. An accountcode change resolves the code to an account id for the voucher's account set.
 * Unknown, disabled or non-leaf accounts show an error and clear the cell. Otherwise the id is
 * stored, the row's extension models are reset, auxiliary input runs through AuxInputFactory, and
 * budget info is loaded.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.voucher.auxiliary.AuxInputFactory;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class LeftTableChangedHander implements EditableTableListener {
	Category logger = Category.getInstance(LeftTableChangedHander.class);
	
	VoucherMainEditor maineditor = null;
	public LeftTableChangedHander(VoucherMainEditor maineditor){
		this.maineditor=maineditor;
	}
	
	public void onItemchanged(int row,String colname,String oldvalue,String newvalue){
		// Equal values are ignored, so reselecting the same code triggers no lookup; newvalue must
		// be non-null.
		if(newvalue.equals(oldvalue)) return;
		if(colname.equals("explanation")){
			maineditor.getEditor().getVouchertable().synLeftDbmodel(row);
		}
		else if(colname.equals("accountcode")){
			AccountcodeChanged(row,newvalue);
		}
		// Every changed column ends with this sync into the left model.
		maineditor.getEditor().getVouchertable().synLeftDbmodel(row);
	}
	
	private void AccountcodeChanged(int row,String accountcode){
		String accountid="";
		//根据科目代码从数据库中取得科目ID
		if(accountcode.length() > 0){
			accountid = getAccountid(accountcode);
		}
		//如果不能根据accountcode取得Accountid 弹出错误
		if(accountid == null){
			ErrorManager.showError("不合法科目，重新选择");
			clearAccountidInputValue(row);
			return;
		}
		//如果科目代码为空
		if(accountid.length() == 0){
			clearAccountidInputValue(row);
			return ;
		}
		//根据accountid 从科目管理中取得科目信息
		TAccountInfo accinfo= TAccountManager.getInstance(maineditor.getVoucherObject().getAccountsetid()).getAccountInfo(accountid);
		// A missing account record is only logged; the entered code stays and accountid is not
		// written.
		if(accinfo == null){
			logger.error("科目异常："+accountid+"、"+TAccountManager.getInstance(maineditor.getVoucherObject().getAccountsetid()));
			return ;
		}
		if(!accinfo.getUsestatus().equals("1")){
			ErrorManager.showError("禁用科目，不能操作，重新选择");
			clearAccountidInputValue(row);
			return ;
		}
		String controlsys = accinfo.getControlSystem();
		// A missing or empty control system becomes -1 so parseInt never sees an empty string. Any
		// value above zero shows the warning, and processing still continues.
		if( controlsys == null || controlsys.length() == 0)
			controlsys = "-1";
		int controlsysid = Integer.parseInt(controlsys);
		if( controlsysid > 0){
			ErrorManager.showError("科目为受控科目，不允许手动新增，请重新录入科目！");		
		}
		//修改所有和科目有关联的表
		maineditor.getEditor().getVouchertable().getLeftdbmodel().setItemValue(row,"accountid",accountid);
		maineditor.getEditor().getVouchertable().synLeftDbmodel(row);
		onAccountidChanged(row,accountid);
		//如果该科目变成了现金流量科目
		String cashflowflag = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"cashflowflag");
		if(cashflowflag.equals("1"))
			maineditor.getVoucherObject().setLb_delete(1);
	}
	
	private void clearAccountidInputValue(final int row){
		// Editing stops before both columns are cleared. Reopening column 1 is queued with
		// invokeLater so it runs after the current event has been handled.
		maineditor.getEditor().stopEdit();
		maineditor.getEditor().getVouchertable().getLeftdbmodel().setItemValue(row,"accountcode","");
		maineditor.getEditor().getVouchertable().getLeftdbmodel().setItemValue(row,"accountid","");	
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				maineditor.getEditor().getVouchertable().getLefttable().editCellAt(row,1);
			}
		});
	}
	
	private String getAccountid(String accountcode){
		TAccountManager mgr = TAccountManager.getInstance(maineditor.getVoucherObject().getAccountsetid());
		return mgr.searchAccountByaccountcode( accountcode, "accountid");
	}
	
	private void onAccountidChanged(int row,String accountid){
		//如果科目等于空
		if(accountid.equals("")){
			//则清空其它与科目相关的数据模型
			maineditor.getEditor().restExtmodel(row,null);
			return;
		}
		else{
			//根据accountid 从科目管理中取得科目信息
			TAccountInfo info=TAccountManager.getInstance(maineditor.getVoucherObject().getAccountsetid()).getAccountInfo(accountid);
			if(info != null && info.isLeaf()){
				maineditor.getEditor().getVouchertable().stopEdit();
				//清空其它与科目相关的数据模型并设置相关
				maineditor.getEditor().restExtmodel(row,info);
				if(!maineditor.checkAuxvisible(info)){
					maineditor.getVoucherModel().getAccountBudgetInfo(row);
					maineditor.getEditor().showAccountBudget(row);
					return;
				}				
				boolean isok=false;
				// New rows go through processInput and existing rows through processEdit; a false
				// result ends handling before budget info is loaded.
				if(maineditor.getEditor().getVouchertable().getDbmodel().getdbStatus(row)==DBTableModel.STATUS_NEW){
				   isok = AuxInputFactory.processInput(maineditor, info,maineditor.getEditor().getVouchertable().getDbmodel(), row);
				}else{
				   isok = AuxInputFactory.processEdit(maineditor, info,maineditor.getEditor().getVouchertable().getDbmodel(), row);
				}				
				if(!isok) return;
				maineditor.getVoucherModel().getAccountBudgetInfo(row);
				
				//更改完毕后，对凭证进行控制
				if( info.isFmflag() || info.isQtyflag() ){//涉及数量或外币，数量或外币输入完毕后，输入光标转到金额列			
					final int r = row;
					// Direction 1 targets the debit column; any other direction targets credit.
					final String col = (info.getDirection()==1)?"debit":"credit";
					
					//控制系统
					String controlsys = info.getControlSystem();
					if( controlsys == null || controlsys.length() == 0)
						controlsys = "-1";
					int controlsysid = Integer.parseInt(controlsys);
					// For accounts with a control system id above zero, focus stays where it is.
					if( controlsysid > 0){//业务科目，不能修改金额
						return;
					}
					
					// The right-table edit is deferred until the current event finishes; r and col
					// are final copies for the anonymous Runnable.
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							maineditor.getEditor().getVouchertable().getRighttable().editCellAt(r,col);
							maineditor.getEditor().getVouchertable().getRighttable().getEditorComponent().requestFocus();
						}
					});
				}else
					return;
			}else{//如果科目不存在或不是明细科目
				// Unknown and non-leaf accounts both end here with error 300 and a cleared cell.
				ErrorManager.showError(300);
				clearAccountidInputValue(row);
				return;
			}
		}
	}
}
