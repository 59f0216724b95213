/*
 * Closes and reopens an ordinary fixed-asset period, doing nothing unless fixed assets have been
 * started for the account set. onCheckout checks the closing period against the latest fixed-asset
 * business period when one exists, runs the transfer check and computes balances. It then carries
 * cards into the next period and generates balances there. unCheckout refuses when the next period
 * already holds ledger vouchers of the listed internal kinds; otherwise it deletes that period's
 * balances and carried cards. Progress goes through appendTranscationmsg with the constructor's
 * id.
 */
package com.callebex.tfn.faserver.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWhereInsub;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.balance.GdzcBalanceService;
import com.callebex.tfn.faserver.gdzc.GdzcService;

import java.sql.Connection;

public class FachechoutProc {
	public FachechoutProc(int transactionid) {
		this.transactionid = transactionid;
	}
	/**
	 * 固定资产结账
	 * @param con
	 * @param accountsetid
	 * @param naccyear 结转到年
	 * @param naccmonth 结转到月
	 * @param accyear 结账年
	 * @param accmonth 结账月
	 * @param userinfo
	 * @throws Exception
	 */
	public void onCheckout(
			Connection con,String accountsetid,String naccyear,String naccmonth,
			String accyear,String accmonth,TUserinfo userinfo) throws Exception{
		String facheckout = GdzcService.getFAInitCheckout(con,accountsetid);
		// An account set without started fixed assets returns quietly instead of failing.
		if(!facheckout.equals("1")){
			return;
		}
		appendTranscationmsg("开始固定资产结账");
		//检查结账期间是否与固定资产期间一致
		String logicmm = FACheckoutService.getMaxFabusiLogicmm(con,accountsetid);
		// A null or empty logicmm skips the check; otherwise year 5 month 3 gives key 503, which
		// must equal logicmm.
		if(logicmm != null && logicmm.length()>0){
			String checkoutmm = DecimalHelper.add(DecimalHelper.multi(accyear,"100",0),accmonth,0);
			if(DecimalHelper.comparaDecimal(logicmm,checkoutmm)!=0){
				throw new Exception("结账期间("+checkoutmm+")和固定资产期间("+logicmm+")不一致，无法进行固定资产结账处理");
			}			
		}
		
		FACheckoutService.onCheckTransfer(con,accountsetid,accyear,accmonth);
		//计算余额表
		GdzcBalanceService.onCalcBalance(con,accountsetid,accyear,accmonth);
		// 结转卡片
		appendTranscationmsg("开始结转固定资产卡片");
		// false makes card transfer and balance generation act as a period close rather than a
		// start, targeting naccyear and naccmonth.
		FACheckoutService.onTransferCard(con,accountsetid,accyear,accmonth,naccyear,naccmonth,false,userinfo);
			
		GdzcBalanceService.genBalance(con,accountsetid,accyear,accmonth,
				naccyear,naccmonth,false);
		appendTranscationmsg("固定资产结账完成");
	}
	
	/**
	 * 固定资产反结账
	 * @param con
	 * @param accountsetid
	 * @param naccyear 结转到年
	 * @param naccmonth 结转到月
	 * @param accyear 结账年
	 * @param accmonth 结账月
	 * @param userinfo
	 * @throws Exception
	 */	
	public void unCheckout(
			Connection con,String accountsetid,String naccyear,String naccmonth,
			String accyear,String accmonth,TUserinfo userinfo) throws Exception{
		String facheckout = GdzcService.getFAInitCheckout(con,accountsetid);
		if(!facheckout.equals("1")){
			return;
		}
		//判断后续期间是否存在固定资产凭证
		SqlWhereInsub insub = new SqlWhereInsub();
		insub.setColumnname("internalind");
		insub.setInstr("10,11,12");
		insub.setIsSubSelect(false);
		SqlSelect select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where("accyear",naccyear);
		select.where("accmonth",naccmonth);
		select.where.addInsub(insub);
		DBTableModel voucherdm = SqlExecHelper.doSelect(con,select);
		// Reopening needs a non-null, empty result; a null result also falls to the exception
		// branch.
		if(voucherdm != null && voucherdm.getRowCount()<=0){
			appendTranscationmsg("开始固定资产反结账");
			// Balances are removed before cards, the reverse of the order used when closing.
			GdzcBalanceService.delBalance(con,accountsetid,naccyear,naccmonth,accyear,accmonth);
			FACheckoutService.unTransferCard(con,accountsetid,naccyear,naccmonth);
			appendTranscationmsg("固定资产反结账完成");
		}else{
			throw new Exception("期间:"+naccyear+"-"+naccmonth+" 固定资产已经转凭证，不能反结账！");
		}
		
	}
	
	int transactionid = -1;
	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
	void appendTranscationmsg(String msg){
		System.out.println(msg);
		// A negative id, the default, sends messages only to standard output.
		if(transactionid<0)
			return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}
}
