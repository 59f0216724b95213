/*
 * Decides whether a voucher needs cash-flow items, based on the kinds of accounts its entries use.
 * ifshowcashflow looks up each entry row's account in the TAccountManager for the component's
 * account set and sorts it as cash, profit-and-loss or other. It leaves the three flags set as
 * public fields and returns -1 when no setting is needed, 0 when it is.
 */
package com.callebex.tfn.gl.client.voucher.cashflowset;

import com.callebex.tfn.gl.client.voucher.component.VoucherBaseComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherObject;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import org.apache.log4j.Category;

public class Vouchercashflowset {
    VoucherObject object = null;
    VoucherBaseComp comp = null;
    Pagedefine helppage = null;
    Category logger = Category.getInstance(Vouchercashflowset.class);
    
    public Vouchercashflowset(VoucherObject object, VoucherBaseComp comp, Pagedefine helppage){
    	this.object = object;
    	this.comp = comp;
    	this.helppage = helppage;
    } 
    /**
     * These flags are only ever set to true, never reset, so their values stay after the call for
     * the caller to read.
     */
    public boolean cashflag = false;
    public boolean profitflag = false;
    public boolean otherflag = false;
    /**
	 * 当凭证分录中有两种或两种以上的科目时有资金类和非资金类科目时，必须维护现金流量项目；
	 * 当凭证分录中有两种或两种以上的科目时有资金类和损益类科目时，必须维护非现金类分录的现金流量项目；
	 * 当凭证分录中有两种或两种以上的科目时有非资金类和损益类科目时，必须维护非现金类分录的现金流量项目；
	 * 当凭证分录中只有资金类（即现金及银行存款类）科目或只有损益类科目时都不需维护现金流量项目。
	**/
    public int ifshowcashflow(boolean flag){
    	int ret = -1;
    	int entrycount = object.getVoucherentrydbmodel().getRowCount();
    	if (entrycount <= 0)   // 分录行数都没有，不需要后续操作了
    		return -1;
    	TAccountInfo info = null;
    	for (int i = 0; i < entrycount; i++){
    		String accountid = object.getVoucherentrydbmodel().getItemValue(i, "accountid");
    		// A row with a null or empty accountid, or one whose account is not found, sets no
    		// flag.
    		if (accountid == null || accountid.equals(""))
    			continue;
    		info = TAccountManager.getInstance(comp.getAccountsetid()).getAccountInfo(accountid);
    		if (info == null)
    			continue;
    		else{
    			// Bank, cash and cash-equivalent accounts all count as cash. The profit-and-loss
    			// test runs only when none of those applies.
    			if (info.isBankflag() || info.isCashflag() || info.isCashequflag())
    				cashflag = true;
    			else if (info.isProfitlossflag())
    				profitflag = true;
    			else
    				otherflag = true;
    		}
    	}
    	
    	// Example: a bank account plus an expense account gives cash and profit true and returns
    	// 0. Two cash accounts only give -1. If no row resolves to an account, all flags stay
    	// false and the result is 0.
    	if (cashflag && !profitflag && !otherflag)
    		ret = -1;
    	else if (profitflag && !cashflag && !otherflag)
    		ret = -1;
    	else
    		ret = 0;
    	
    	return ret;
    }
}
