/*
 * Lets the user allocate an invoice amount across a customer's open advance receipts and
 * settlement methods. The constructor takes the card and table components from the page.
 * onAfterInit seeds the card's invoice and remaining amounts, hands both components to
 * SaInvAutoRecController, adds one table row per open receipt and binds the settlement list to the
 * table. onOK closes the dialog only when the row amounts and their total pass its checks; the
 * caller then reads the table through getTickdm.
 */
package com.callebex.tfn.sa.sainvoice;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.Dimension;

import org.apache.log4j.Category;

//销售管理.销售发票审核自动核销
public class SaInvAutoRecDialog extends VisiablepageDlg{
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(this.getClass());
	
	String customid = "";
	String fmid = "";
	String money = "";
	
	ISppaneComponent hcomp = null;
	TablecompBase tcomp = null;

	/**
	 * total is kept as money and written into the card as both the invoice amount and the
	 * remaining amount in onAfterInit.
	 */
	public SaInvAutoRecDialog(Pagedefine page, boolean istoolbar, String customid,String fmid,String total) {
		super(page, istoolbar);
		
		hcomp = page.getComp("销售管理.销售发票审核自动核销_card");
		tcomp = (TablecompBase)page.getComp("销售管理.销售发票审核自动核销_table");
		
		this.customid = customid;
		this.fmid = fmid;
		this.money = total;
	}
	
	protected void onOK() {
		// Stopping edits first pushes any cell still being edited into the model before the
		// amounts are read.
		hcomp.stopEdit();
		tcomp.stopEdit();
		
		int count = tcomp.getRowcount();
		if (count == 0) return;// 空白
		
		//检验收款金额是否超过预收款金额及开票金额
		String summoney = "";
		for (int i=0; i<count; i++) {
			String premoney = tcomp.getDbmodel().getItemValue(i, "premoney");
			String money = tcomp.getDbmodel().getItemValue(i, "money");
			// The bound follows the sign of premoney: with 700, a money of 800 is rejected, and
			// with -200, a money of -250 is rejected. A null premoney skips the check, but its
			// money still counts toward the sum.
			if (premoney != null && DecimalHelper.comparaDecimal(premoney, "0") > 0){
				if (DecimalHelper.comparaDecimal(money,premoney)>0){
					ErrorManager.showError("第 "+String.valueOf(i+1) +  "行的收款金额不能超过预收款金额！");
					return;
				}
			}else if (premoney != null && DecimalHelper.comparaDecimal(premoney, "0") < 0){
				if (DecimalHelper.comparaDecimal(money,premoney)<0){
					ErrorManager.showError("第 "+String.valueOf(i+1) +  "行的收款金额不能超过预收款金额！");
					return;
				}
			}
			summoney = DecimalHelper.add(summoney, money, 2);
		}
		
		String invmoney = hcomp.getDbmodel().getItemValue(0, "invmoney");
		// The sum is checked against invmoney with the same sign-aware bound: with 4000, a sum of
		// 4200 is rejected, and with -500, a sum of -600 is rejected.
		if (DecimalHelper.comparaDecimal(invmoney, "0") >= 0) {
			if (DecimalHelper.comparaDecimal(summoney,invmoney)>0){
				CMessageDialog.errorMessage("提示","收款核销金额不能超过本次开票金额");
				return;
			}
		}else{
			if (DecimalHelper.comparaDecimal(summoney,invmoney)<0){
				CMessageDialog.errorMessage("提示","收款核销金额不能超过本次开票金额");
				return;
			}
		}
		if (DecimalHelper.comparaDecimal(summoney,"0" ) ==0 ){
			CMessageDialog.errorMessage("提示","请填写结算方式对应的金额");
			return;
		}
			
	    super.onOK();
	    
	}
	
	@Override
	protected void onAfterInit() {
		super.onAfterInit();
		int row = hcomp.getRow();
		hcomp.getDbmodel().setItemValue(row, "invmoney", money);//开票金额
		hcomp.getDbmodel().setItemValue(row, "remmoney", money);//剩余金额
		
		// The controller's item-change and double-click handlers need both components, so they are
		// passed in before the user can edit.
		SaInvAutoRecController control = (SaInvAutoRecController)page.getCompmanager().getSmartcontroller();
		control.setHcomp(hcomp);
		control.setTcomp(tcomp);
		
		RemoteSelectHelper sh = new RemoteSelectHelper("t_acc_sarec");
		sh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		sh.addparam("customid", customid);
		sh.addparam("fmid",fmid);
		sh.addparam("billtypes", "2");
		sh.addparam("usestatus", "1");
		// Only open receipts are loaded: rows whose finishflag is 1 are excluded, and a null
		// finishflag counts as 0.
		sh.addparam("nvl(finishflag,0)","<>","1",RemoteSelectHelper.NUMBER);
		
		DBTableModel dm = null;
		try {
			dm = sh.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("查询预收款失败：" + e.getMessage());
		}
		
		if (dm !=null && dm.getRowCount()>0) {
			for (int i=0; i<dm.getRowCount(); i++) {
				String busidate = dm.getItemValue(i, "busidate");
				if (busidate.length() > 10) busidate = busidate.substring(0, 10);
				String total = dm.getItemValue(i, "total");
				String dtlmoney = dm.getItemValue(i, "dtlmoney");
				// The remaining receivable is total minus dtlmoney, for example 1000 - 300 = 700.
				// It becomes the row's premoney limit, which onOK checks.
				String rempaymoney = DecimalHelper.sub(total, dtlmoney, 2);
				String sarecid  = dm.getItemValue(i,"sarecid");
				
				// The row count is read before appendRow, so it is the index of the appended row.
				int count = tcomp.getRowcount();
				tcomp.getDbmodel().appendRow();
				tcomp.getDbmodel().setItemValue(count, "extname", "预收款/"+busidate);
				tcomp.getDbmodel().setItemValue(count, "premoney", rempaymoney);
				tcomp.getDbmodel().setItemValue(count, "payrecid", sarecid);
			}
		}
		
		sh = new RemoteSelectHelper("t_sys_ext_settle");
		sh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		sh.addparam("nvl(isleaf,0)", "1");
		
		DBTableModel sdm = null;
		try {
			sdm = sh.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("查询结算方式失败：" + e.getMessage());
		}
		
		tcomp.getDbmodel().bindMemds(sdm);
		
		hcomp.dataChanged();
		tcomp.dataChanged();
	}

	
	public DBTableModel getTickdm() {
		
		return tcomp.getDbmodel();
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(550, 620);
	}
	
	public static void main(String [] args) {
		// Opens the dialog with an empty customer and fmid and an invoice amount of 4000.
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop =1;
		
		Pagedefine page = Pagefactory.createPage("销售管理.销售发票审核自动核销");
		SaInvAutoRecDialog dlg = new SaInvAutoRecDialog(page, false,"","","4000");
		dlg.pack();
		dlg.setVisible(true);
	}
}
