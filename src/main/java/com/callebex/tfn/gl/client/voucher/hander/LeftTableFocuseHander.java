/*
 * Runs each time the cursor enters a cell of the voucher's left table. While the table is
 * editable, focusing the last row appends a row to the entry, left and right models, so an empty
 * line stays at the bottom. It then fills defaults into the focused row: the explanation from the
 * row above, a business date no later than the master creation date, and the current fmid with its
 * exchange rate. Last, it rebuilds the auxiliary panel and budget view for the row.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.np.gui.control.CTableFocuscellListener;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherEntryDbmodel;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

public class LeftTableFocuseHander implements CTableFocuscellListener {
	VoucherMainEditor maineditor = null;
	
	public LeftTableFocuseHander(VoucherMainEditor editor){
		maineditor = editor;
	}
	
	public void onFocus(int row, int col) {
		appendVoucherRow(row);
		onEntryTableValue(row, col);
		
		//根据选择行构造凭证编辑器右面的辅助录入窗口
		maineditor.getEditor().voucherTableselectRowChanged(row);
		//在预算窗口中查找预算逻辑
		maineditor.getEditor().showAccountBudget(row);
	}
	/**
	 * 在最后添加一分录行
	 * @param row
	 */
	private void appendVoucherRow(int row){
		//如果最后一行是非空行，凭证编辑器可编辑的行一直是最后的一个空行
		if(!maineditor.getEditor().getVouchertable().getLefttable().isReadonly()
					&& row + 1 == maineditor.getEditor().getVouchertable().getRowCount()){
			maineditor.getVoucherObject().getVoucherentrydbmodel().appendRow();
			maineditor.getVoucherObject().getVoucherleftmodel().appendRow();
			maineditor.getVoucherObject().getVoucherrightmodel().appendRow();
			//凭证的内容变化，通知编辑器刷新
			maineditor.dbmodelChanged();
			maineditor.invalidate();
		}
	}
	/**
	 * 只要将光标放入一行，就执行这个方法，保护操作
	 * @param row
	 * @param col
	 */
	private void onEntryTableValue(int row, int col){
		VoucherEntryDbmodel entrydm = maineditor.getVoucherObject().getVoucherentrydbmodel();
		if(row >= entrydm.getRowCount()) return;
		
		// Row 0 has no row above to copy from, so it instead gets its business date checked
		// against the creation date and its fmid defaulted.
		if(row > 0 && col >= 0 && !maineditor.getEditor().getVouchertable().getLefttable().isReadonly())
			//复制上一行摘要到这一行
			onCopyColumnValue(entrydm, row);
		
		if(row == 0 && !maineditor.getEditor().getVouchertable().getLefttable().isReadonly()){
			//设置业务日期
			onBusidateChange(entrydm,row);
			onFormoneySet(entrydm,row);
		}
	}
	private void onCopyColumnValue(DBTableModel entrydm, int row){
		int r = row-1;
		String lastvalue = entrydm.getItemValue(r, "explanation");
		String currvalue = entrydm.getItemValue(row, "explanation");
		// The explanation is copied only under all of these conditions: the current explanation is
		// empty, the right table is not editing, the cursor is in column 0, and the previous row
		// has an account. Debit and credit sums must also differ, so a balanced voucher leaves the
		// new line's explanation blank.
		if(currvalue.length() == 0){
			if( !maineditor.getEditor().getVouchertable().getRighttable().isEditing()){
				if(maineditor.getEditor().getVouchertable().getLefttable().getCurcol()==0){
					maineditor.getEditor().getVouchertable().getRighttable().stopEdit();
					String accountid = maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(r,"accountid");
					if( accountid != null && accountid.length() >0 ){
						if( entrydm.sum("debit").compareTo(entrydm.sum("credit") )!=0 ){
							//当前是从摘要列进来，检查上一行科目已输入，借方合计和贷方合计不相等
							maineditor.getEditor().getVouchertable().getLefttable().stopEdit();
							maineditor.getEditor().getVouchertable().getLeftdbmodel().setItemValue(row,"explanation",lastvalue);
							maineditor.getEditor().getVouchertable().getLefttable().editCellAt(row,0);
						}
					}
				}
			}
		}
		currvalue = entrydm.getItemValue(row, "businessdate");
		if(currvalue.length() == 0 || currvalue.equals("0000-00-00") ){
			//自动复制时，不能让分录日期大于主表日期
			String credate = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "credate");
			lastvalue = entrydm.getItemValue(r, "businessdate");
			if(credate.length()>=10){
				// Dates become yyyymmdd integers once the dashes are dropped. A previous date five
				// days after the creation date compares larger and is replaced by the creation
				// date.
				int masterdate =Integer.valueOf(credate.substring(0,10).replace("-", "") );
				if(lastvalue.length() >=10){
					int dtldate =Integer.valueOf(lastvalue.substring(0,10).replace("-", "") );
					if(dtldate > masterdate)
						lastvalue=credate;
				}else
					lastvalue=credate;
			}
			// When credate is shorter than ten characters, the previous row's date is copied as
			// is, even if it is empty.
			maineditor.getEditor().getVouchertable().getLeftdbmodel().setItemValue(row, "businessdate", lastvalue);
			maineditor.getEditor().getVouchertable().getLefttable().tableChanged(row);
		}
	
		//不管是不是新行，都更新一下左面的存储模型，所有列已经复制过了
		maineditor.getEditor().getVouchertable().synLeftDbmodel(row); 
		onFormoneySet(entrydm,row);

	}
	
	private void onBusidateChange(DBTableModel entrydm ,int row){
		// Without a master row there is no creation date to compare against.
		if( maineditor.getVoucherObject().getVouchermasterdbmodel().getRowCount() == 0 )
			return;
		String credate = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"credate");
		String voucherid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"voucherid");
		String currvalue = entrydm.getItemValue(row, "businessdate");
		if(credate.length()>=10){
			int masterdate =Integer.valueOf(credate.substring(0,10).replace("-", "") );
			if(currvalue.length() >=10){
				int dtldate =Integer.valueOf(currvalue.substring(0,10).replace("-", "") );
				if(dtldate > masterdate){
					
					currvalue=credate;
					maineditor.getEditor().getVouchertable().getLeftdbmodel().setItemValue(row, "businessdate", currvalue);
					maineditor.getEditor().getVouchertable().getLefttable().tableChanged(row);
					//不管是不是新行，都更新一下左面的存储模型
					maineditor.getEditor().getVouchertable().synLeftDbmodel(row); 
				}
			}else{
				// A missing first-row date is filled only while voucherid is empty, so a voucher
				// that already has an id keeps the date empty.
				if(voucherid.length() ==0){
					maineditor.getEditor().getVouchertable().getLeftdbmodel().setItemValue(row, "businessdate", credate);
					maineditor.getEditor().getVouchertable().getLefttable().tableChanged(row);
					//不管是不是新行，都更新一下左面的存储模型
					maineditor.getEditor().getVouchertable().synLeftDbmodel(row); 
				}
			}
		}
	}
	
	private void onFormoneySet(DBTableModel entrydm,int row){
		String fmid= entrydm.getItemValue(row, "fmid");	
		// An existing fmid is kept. Otherwise the manager's current fmid and its exchange value
		// are written, and the right table is refreshed for the row.
		if(fmid != null && fmid.length() >0 )
			return;
		FormoneyManager fmmgr = FormoneyManager.getInstance(maineditor.getVoucherObject().getAccountsetid());
		fmid = fmmgr.getCur_fmid();
		String exchange = fmmgr.searchFormoneyByid(fmid, "exchange");
		maineditor.getEditor().getVouchertable().setItemValue(row,"fmid",fmid);
		maineditor.getEditor().getVouchertable().setItemValue(row,"exchangerate",exchange);
		maineditor.getEditor().getVouchertable().getRighttable().tableChanged(row);
		
	}
}
