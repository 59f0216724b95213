/*
 * Handles changes in the voucher head pane, with special rules for the voucher type and the
 * creation date. A newly chosen type gets the next serial number from VoucherObjectHelper. The
 * exception is a saved voucher whose type returns to its stored value, which gets its stored
 * number back. A new date is accepted only if it falls in the voucher's current accounting year
 * and month. Any change that is not rejected or short-circuited ends with form2dbmodel and
 * headFormchanged.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.component.VoucherObjectHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;

/**
 * 表头Pane (其中包括凭证类型  日期)的内容变化的Handler
 */
public class HeadformchangeHander implements DesignableformChanged {
	VoucherMainEditor maineditor = null;
	//constructor
	public HeadformchangeHander(VoucherMainEditor maineditor){
		this.maineditor=maineditor;
	}
	
	public void valueChanged(String colname,String newvalue){
		// Every lookup below reads row 0, so a head model with no rows is ignored.
		if(maineditor.getEditor().getHeadpane().getDbmodel().getRowCount() < 1)	//表头没有数据行时不处理
			return ;
		
		if(colname.equals("vouchertypeid")){
			// Titles are turned into keys before and after form2dbmodel, so the old and new
			// vouchertypeid are compared as keys.
			maineditor.getEditor().getHeadpane().getDbmodel().transTitle2key();
			//变化前取得数据模型的值
			String oldvalue = maineditor.getEditor().getHeadpane().getDbmodel().getItemValue(0,"vouchertypeid");
			maineditor.getEditor().getHeadpane().form2dbmodel();
			maineditor.getEditor().getHeadpane().getDbmodel().transTitle2key();
			//变化后数据模型的值
			String vouchertypeid = maineditor.getEditor().getHeadpane().getDbmodel().getItemValue(0,"vouchertypeid");
			// Reselecting the same type restores the titles and returns without touching voucherno
			// or calling headFormchanged.
			if(oldvalue.equals(vouchertypeid)){
				//如果变化前后凭证类型ID没有变化 如果用户重复选择，不要修改凭证号
				maineditor.getEditor().getHeadpane().getDbmodel().transKey2title();
				return;
			}else{
				// An empty type leaves voucherno alone but is still recorded as the last type, and
				// the change still falls through to the final sync.
				if(vouchertypeid.length()>0){
					if(maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"voucherid").length()>0){
						//如果当前已经保存到数据库中，凭证类型变化回到原来类型，恢复凭证号
						int col = maineditor.getEditor().getHeadpane().getDbmodel().getColumnindex("vouchertypeid");
						// getdbValueAt gives the type as loaded from the database. Switching a
						// saved voucher to another type and back therefore restores its stored
						// voucherno instead of drawing a new one.
						String dbv = maineditor.getEditor().getHeadpane().getDbmodel().getRecordThunk(0).getdbValueAt(col);
						if(dbv.equals(vouchertypeid)){			
							int c = maineditor.getEditor().getHeadpane().getDbmodel().getColumnindex("voucherno");
							String serialnum =  maineditor.getEditor().getHeadpane().getDbmodel().getRecordThunk(0).getdbValueAt(c);
							maineditor.getEditor().getHeadpane().getDbmodel().setItemValue(0,c,serialnum);
							maineditor.getEditor().getHeadpane().getDbmodel().transKey2title();
							maineditor.getEditor().getHeadpane().dbmodel2form();
							maineditor.getVoucherObject().setLastvouchertypeid(vouchertypeid);
							maineditor.getVoucherObject().headFormchanged();
							return ;
						}
					}
					String serialnum = VoucherObjectHelper.queryNextSerialnum(maineditor.getVoucherObject(),vouchertypeid);
					maineditor.getEditor().getHeadpane().getDbmodel().setItemValue(0,"voucherno",serialnum);
					maineditor.getEditor().getHeadpane().getDbmodel().transKey2title();
					maineditor.getEditor().getHeadpane().dbmodel2form();
				}
			}
			maineditor.getVoucherObject().setLastvouchertypeid(vouchertypeid);
		}else if(colname.equals("credate")){

			String credate=newvalue;
			// Only the first ten characters are compared, so a value with a time part matches the
			// same day without one.
			if(credate.length()>10) credate=credate.substring(0,10);
			String oldvalue = maineditor.getEditor().getHeadpane().getDbmodel().getItemValue(0,"credate");
			if(oldvalue.length()>10) oldvalue=oldvalue.substring(0,10);
			if(oldvalue.equals(credate)) return;
			
			//检查是否在一个会计期间内
			TAccyearmonthInfo tinfo=VoucherObjectHelper.queryAccyearmonth(maineditor.getVoucherObject().getAccountsetid(),	credate);
			if(tinfo==null){
				ErrorManager.showError("输入的日期"+credate+"找不到对应的会计期。");
				return;
			}
			String curaccy=maineditor.getVoucherObject().getAccyear();
			String curaccm=maineditor.getVoucherObject().getAccmonth();
			// Both rejections return before form2dbmodel, so a refused date never reaches the head
			// model.
			if((!curaccy.equals(tinfo.getAccyear()))||(!curaccm.equals(tinfo.getAccmonth()))){
				ErrorManager.showError("输入的日期"+credate+"不是当前会计期的，必须是"+curaccy+"年"+curaccm+"月");
				return;
			}
			 			
		}
		maineditor.getEditor().getHeadpane().form2dbmodel();
		maineditor.getVoucherObject().headFormchanged();
	}	
	
}
