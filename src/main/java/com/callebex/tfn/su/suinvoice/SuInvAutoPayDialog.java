/*
 * Dialog for splitting an invoice amount over open supplier prepayments and settlement methods.
 * onAfterInit seeds the card's invoice and remaining amounts from the constructor's money, hands
 * both components to SuInvAutoPayController, and loads one table row per open prepayment along
 * with the settlement lookup data. onOK then checks every row and the total against the invoice
 * before closing, and callers read the resulting rows through getTickdm.
 */
package com.callebex.tfn.su.suinvoice;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

public class SuInvAutoPayDialog extends VisiablepageDlg{
	private static final long serialVersionUID = 8163546518485492802L;
	Category logger=Category.getInstance(getClass());
	String supplyid="";
	String fmid="";
	String money="";
	/**
	 * Components are resolved by name from the page here, so they exist before onAfterInit or onOK
	 * use them; supplyid and fmid filter the prepayment query, and money becomes the invoice
	 * amount.
	 */
	public SuInvAutoPayDialog(Pagedefine page,boolean istoolbar,String supplyid,String fmid,String money) throws HeadlessException {
		super(page,istoolbar);
		this.hcomp=page.getComp("采购管理.采购发票审核自动核销_card");
		this.tcomp=(TablecompBase) page.getComp("采购管理.采购发票审核自动核销_table");
		this.supplyid=supplyid;
		this.fmid=fmid;
		this.money=money;
	}
	@Override
	protected void onOK() {
		hcomp.stopEdit();
		tcomp.stopEdit();
		//计算预收付款金额
		int count = tcomp.getRowcount();
		// An empty table returns without calling super.onOK, so the dialog neither closes nor
		// reports an error.
		if (count==0) {
			return ;
		}
		String summoney="";
		for (int i = 0; i < count; i++) {
			String premoney=tcomp.getDbmodel().getItemValue(i, "premoney");
			String money=tcomp.getDbmodel().getItemValue(i, "money");
			// The limit follows the sign of premoney: with premoney 300, money 350 fails, and with
			// premoney -200, money -250 fails while -150 passes. A null or zero premoney puts no
			// limit on the row.
			if (premoney !=null &&DecimalHelper.comparaDecimal(premoney, "0")>0) {
				if(DecimalHelper.comparaDecimal(money, premoney)>0){
					ErrorManager.showError("第 "+String.valueOf(i+1)+"行的付款金额不能超过预付款金额！");
					return ;
				}
			}else if(premoney !=null && DecimalHelper.comparaDecimal(premoney, "0")<0) {
				if(DecimalHelper.comparaDecimal(money, premoney)<0 ){
					ErrorManager.showError("第 "+String.valueOf(i+1)+"行的付款金额不能超过预付款金额！");
					return ;
				}
			}
			// Only rows that pass their check are added; the first failing row shows its 1-based
			// number and stops.
			summoney=DecimalHelper.add(summoney, money,2);
		}
		
		String invmoney=hcomp.getDbmodel().getItemValue(0, "invmoney");
		// The total is compared in the invoice's own direction: invoice 1000 rejects a total of
		// 1200, and invoice -500 rejects -600.
		if (DecimalHelper.comparaDecimal(invmoney, "0")>=0) {
			if (DecimalHelper.comparaDecimal(summoney,invmoney)>0) {
				CMessageDialog.errorMessage("提示", "付款核销金额不能超过本次开票金额");
				return ;
			}
		}else{
			if (DecimalHelper.comparaDecimal(summoney,invmoney)<0) {
				CMessageDialog.errorMessage("提示", "付款核销金额不能超过本次开票金额");
				return ;
			}
		}
		// A zero total is refused even though it passes the bound above.
		if(DecimalHelper.comparaDecimal(summoney,"0")==0){
			CMessageDialog.errorMessage("提示", "请填写结算方式对应的金额");
			return ;
		}
		super.onOK();
	}

	
	@Override
	protected void onAfterInit() {
		super.onAfterInit();
		int row = hcomp.getRow();
		// Both amounts start equal because nothing is allocated yet; the controller later
		// recomputes remmoney from card row 0.
		hcomp.getDbmodel().setItemValue(row, "invmoney", money);
		hcomp.getDbmodel().setItemValue(row, "remmoney", money);
		SuInvAutoPayController control=(SuInvAutoPayController)page.getCompmanager().getSmartcontroller();
		// Wiring must happen here, before the user can edit, because the controller's handlers
		// dereference these components.
		control.setHcomp(hcomp);
		control.setTcomp(tcomp);
		//查询整单预收付款金额
		RemoteSelectHelper sh = new RemoteSelectHelper("t_acc_supay");
		sh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		sh.addparam("supplyid", supplyid);
		sh.addparam("fmid", fmid);
		sh.addparam("billtypes", "2");
		sh.addparam("usestatus", "1");
		// Prepayments whose finishflag is null count as unfinished through the nvl default of 0.
		sh.addparam("nvl(finishflag,0)","<>","1",RemoteSelectHelper.NUMBER);
		DBTableModel dm=null;
		try {
			dm=sh.select();
		} catch (Exception e) {
			// On failure the error is shown and dm stays null, so no prepayment rows are added and
			// the settlement query still runs.
			e.printStackTrace();
			ErrorManager.showError("查询预付款失败："+e.getMessage());
		}
		if(dm!=null&&dm.getRowCount()>0){
			for (int i = 0; i < dm.getRowCount(); i++) {
				String busidate=dm.getItemValue(i,"busidate");
				// Only the first 10 characters of busidate are kept in the row label.
				if(busidate.length()>10){
					busidate=busidate.substring(0, 10);
				}
				String total=dm.getItemValue(i,"total");
				String dtlmoney=dm.getItemValue(i,"dtlmoney");
				// The usable prepayment is total minus dtlmoney to two decimals, for example 800
				// minus 300 gives 500.
				String rempaymoney=DecimalHelper.sub(total, dtlmoney,2);
				String supayid=dm.getItemValue(i,"supayid");
				// The row count taken before appendRow is the index of the new row.
				int count = tcomp.getRowcount();
				tcomp.getDbmodel().appendRow();
				tcomp.getDbmodel().setItemValue(count, "extname", "预付款"+"/"+busidate);
				tcomp.getDbmodel().setItemValue(count, "premoney", rempaymoney);
				tcomp.getDbmodel().setItemValue(count, "payrecid", supayid);
			}
		}
		sh=new RemoteSelectHelper("t_sys_ext_settle");
		sh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		sh.addparam("nvl(isleaf,0)", "1");
		DBTableModel sdm=null;
		try {
			sdm=sh.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("查询结算方式失败："+e.getMessage());
		}
		// The leaf settlement methods are bound as lookup data on the table model.
		tcomp.getDbmodel().bindMemds(sdm);
		hcomp.dataChanged();
		tcomp.dataChanged();
	}
	
	ISppaneComponent hcomp=null;

	/**

	 * tcomp 核销明细表

	 */

	TablecompBase tcomp=null;
	
	/**
	 * Returns the live table model, so callers see the rows as the user left them.
	 */
	public DBTableModel getTickdm(){

		return tcomp.getDbmodel();

	}
	
	@Override
	public Dimension getPreferredSize() {

		return new Dimension(550,620);

	}


}
