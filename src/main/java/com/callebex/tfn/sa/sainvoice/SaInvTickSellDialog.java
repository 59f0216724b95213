/*
 * Lets the user tick delivery notes for one customer and fmid and set how much of each to invoice.
 * onAfterInit passes a customer and fmid condition to SaInvTickSellController, which loads the
 * table. onOK closes the dialog only when at least one row is ticked and no ticked row's
 * tickuseqty exceeds its remuseqty. After that the caller reads the rows through getSrcdm.
 */
package com.callebex.tfn.sa.sainvoice;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

//销售发票选择销售发货单
//销售管理.销售发票选择销售发货

public class SaInvTickSellDialog extends VisiablepageDlg {
	String customid="";
	String fmid="";
	private static final long serialVersionUID = 74483380824876654L;
	
	public SaInvTickSellDialog(Pagedefine page, boolean istoolbar,String customid, String fmid)
			throws HeadlessException {
		super(page, istoolbar);
		comp = page.getComp("销售管理.销售发票选择销售发货_table");
		this.customid=customid;
		this.fmid=fmid;
	}
	Category logger = Category.getInstance(this.getClass());
	
	/**
	 * Instance initializers run before the constructor body, so this null does not overwrite the
	 * component the constructor assigns.
	 */
	ISppaneComponent comp = null;

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	@Override
	protected void onOK() {
		comp.stopEdit();
		int count = comp.getRowcount();
		if (count == 0) return;// 空白
		boolean hasselect = false;
		
		//检验开票数量是否超过可开票数量
		for (int i=0; i<count; i++) {
			String checkflag = comp.getDbmodel().getItemValue(i, "checkflag");
			if(checkflag.equals("1")){
				hasselect = true;				
				String remuseqty = comp.getDbmodel().getItemValue(i, "remuseqty");//源单剩余数量
				String tickuseqty= comp.getDbmodel().getItemValue(i, "tickuseqty");//本次开票数量
				// Only ticked rows are checked: with a remuseqty of 5, a tickuseqty of 6 is
				// rejected, and the first failing row is reported by its one-based number.
				if (DecimalHelper.comparaDecimal(tickuseqty, remuseqty) >0){
					ErrorManager.showError("第 "+String.valueOf(i+1) +  "行的开票数量不能超过可开票数量！");
					return;
				}
			}
		}
		if(!hasselect){
			CMessageDialog.errorMessage("提示","请选择销售发货单");
			return;
		}		
		
		super.onOK();
	}

	public Dimension getPreferredSize() {
		return new Dimension(900, 680);
	}

	@Override
	protected void onAfterInit() {
		super.onAfterInit();
		SaInvTickSellController control = (SaInvTickSellController)page.getCompmanager().getSmartcontroller();
		// The values are concatenated without quotes, giving a condition such as " customid=12 and
		// fmid= 3".
		control.autoRetrieve(" customid="+this.customid + " and fmid= "+this.fmid);
	}

	public DBTableModel getSrcdm() {
		return comp.getDbmodel();
	}
}
