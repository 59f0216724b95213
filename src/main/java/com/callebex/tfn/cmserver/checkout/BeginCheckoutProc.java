/*
 * Performs the opening checkout of an account set and its reversal. onBeginCheckout checks the
 * requested period against the account set's start period and runs CheckProc. It then reconciles
 * each cash account's summed fmendbalance with the general ledger, and writes the opening balance,
 * checkout record, system parameters and account set info through CheckoutService and
 * TransferBalanceService. Ledger differences do not stop the run; they are kept in info for
 * getInfo and sent as progress messages. unBeginCheckout deletes the balance and checkout records
 * unless later checked-out periods are counted. Call setTransactionid before either method for its
 * progress to reach TransactionManager.
 */
package com.callebex.tfn.cmserver.checkout;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.cmserver.common.CheckProc;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class BeginCheckoutProc {
	/**
	 * Preconditions are non-empty accyear and accmonth, an account set row from getCminitcheckout,
	 * and a cmcheckout value other than "1"; each failure throws before anything is written.
	 */
	public void onBeginCheckout(Connection con,String accountsetid,String accyear,String accmonth) throws Exception{
    	appendTranscationmsg("检查出纳启用期间");
    	if(accyear==null || accyear.length()==0) throw new Exception("启用年为空，出纳期初结账失败！");
    	if(accmonth==null || accmonth.length()==0) throw new Exception("启用期间为空，出纳期初结账失败！");
    	DBTableModel accountsetdm = CheckoutService.getCminitcheckout(con, accountsetid);
    	if(accountsetdm==null || accountsetdm.getRowCount()==0) throw new Exception("没有找到账套信息！");
    	String checkout = accountsetdm.getItemValue(0, "cmcheckout");
    	if(checkout.equals("1")) throw new Exception("出纳已经期初启用，不能重复启用！");

    	String startyear = accountsetdm.getItemValue(0, "startyear");
    	String startmonth = accountsetdm.getItemValue(0, "startmonth");
    	// Periods are compared as year*100+month so that year and month order as one number:
    	// startyear 12 with startmonth 7 gives 1207, while accyear 12 with accmonth 3 gives 1203,
    	// which is smaller and throws.
    	String startlogic = DecimalHelper.add(DecimalHelper.multi(startyear, "100", 0), startmonth,0 );
    	String cmlogicmm = DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0), accmonth, 0);
    	if(DecimalHelper.comparaDecimal(cmlogicmm, startlogic) <0) 
    		throw new Exception("出纳启用期间必须大于等于账套启用期间："+startyear+"-"+startmonth);
    	// The inner check gets this instance's transaction id and is called with "1" and false;
    	// any non-zero result aborts before the ledger comparison.
    	CheckProc cp = new CheckProc();
    	cp.setTransactionid(transactionid);
    	int result = cp.onCheckAdjustable(con, accountsetid, accyear, accmonth, "1", false);
		if(result !=0) throw new Exception("期初结账失败！");
		appendTranscationmsg("出纳账户和总账对账");
		// The ledger period for the comparison comes from system parameters GL.01 and GL.02, not
		// from accyear and accmonth.
		String glaccyear = SysparamHelper.getParamValue( con,"GL.01", accountsetid);
		String glaccmonth = SysparamHelper.getParamValue( con,"GL.02", accountsetid);
		// This builds one row per cash account: balance rows with initflag 1 and acctype from 0 to
		// 1 inclusive are joined to t_cm_cashacc, and their fmendbalance is summed with nulls
		// counted as 0. The constant 0 columns reserve glbalance and the name columns, which
		// setAccountDbmodelValue fills in.
		SqlJoinSelect jselect=new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_cm_balance a"));
		jselect.addTable(new SqlTable("t_cm_cashacc b"));
		jselect.addSelectcolumn("sum(nvl(a.fmendbalance,0)) beginbalance");
		jselect.addSelectcolumn("a.cashaccid");
		jselect.addSelectcolumn("0 glbalance");
		jselect.addSelectcolumn("0 fmname");
		jselect.addSelectcolumn("0 cashaccname");
		jselect.addSelectcolumn("0 accountname");
		   
		jselect.where.addJoincond(new SqlWhereJoincond("a.cashaccid","b.cashaccid"));
		jselect.where("a.accountsetid",accountsetid);
		jselect.where("a.initflag","1");
		jselect.where("a.acctype",">=","0",0);
		jselect.where("a.acctype","<=","1",0);
		jselect.groupcolumns.add(new SqlGroupcolumn("a.cashaccid"));
		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		setAccountDbmodelValue(con, dm, glaccyear, glaccmonth, accountsetid);
		
		StringBuffer sbuf = new StringBuffer();
		if(dm !=null && dm.getRowCount() >0) {
  	    	for(int row=0;row<dm.getRowCount();row++) {
  	    		String cashaccname = dm.getItemValue(row, "cashaccname");
  	    		String beginbalance = dm.getItemValue(row, "beginbalance");
  	    		String glbalance = dm.getItemValue(row, "glbalance");
  	    		// The difference is rounded to 2 decimals. For example, beginbalance 100.50
  	    		// against glbalance 100.00 gives 0.50 and is reported, while a zero difference
  	    		// adds nothing.
  	    		String iserr = DecimalHelper.sub(beginbalance, glbalance,2);
  	    		if(DecimalHelper.comparaDecimal(iserr, "0") != 0) {
  	    			appendTranscationmsg("出纳账户"+cashaccname+"金额("+beginbalance+")与总账("+glbalance+")存在差异，差异金额："+iserr);
  	    			sbuf.append("出纳账户"+cashaccname+"金额("+beginbalance+")与总账("+glbalance+")存在差异，差异金额："+iserr+"\n");
  	    		}
  	    	}
  	    }
		// info is assigned only when a difference was found, so it keeps its previous value (null
		// on a new instance) when every account matches.
		if(sbuf.length() > 0){
			info = sbuf.toString();
		}
		
		this.setInfo(info);	
		// Business dates are checked for the codes "1" and "2". The opening balance, checkout
		// record, system parameters and account set info are then written in that order, and the
		// last update passes "1" where unBeginCheckout passes "0".
		CheckoutService.onCheckInitBusidate(con, "1", accyear,accmonth, accountsetid);
		CheckoutService.onCheckInitBusidate(con, "2", accyear,accmonth, accountsetid);
		appendTranscationmsg("生成出纳余额表");
		TransferBalanceService.onTransferInitBalance(con, accyear, accmonth, accountsetid);
		appendTranscationmsg("生成出纳结账记录");
		CheckoutService.onCheckoutPeriod(con, accyear, accmonth, accountsetid);
		appendTranscationmsg("更新系统参数");
		CheckoutService.onUpdateSysparam(con, accyear, accmonth, accountsetid);
		appendTranscationmsg("更新账套信息");
		CheckoutService.onUpdateAccountsetInfo(con, "1", accountsetid);
		appendTranscationmsg("出纳期初结账完成！");
    }
	/**
	 * Holds one line per account whose balance differs from the ledger, for the caller to read
	 * after onBeginCheckout.
	 */
	String info = null;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
    /**
     * Reversal checks only that the account set exists and that isCmcheckoutCount returns no
     * positive count. It then deletes the balance rows before the checkout records and resets
     * account set info with "0".
     */
    public void unBeginCheckout(Connection con,String accountsetid,String accyear,String accmonth) throws Exception{
    	appendTranscationmsg("检查出纳反启用期间");
    	DBTableModel accountsetdm = CheckoutService.getCminitcheckout(con, accountsetid);
    	if(accountsetdm==null || accountsetdm.getRowCount()==0) throw new Exception("没有找到账套信息！");
    	int cnt = CheckoutService.isCmcheckoutCount(con, accyear, accmonth, accountsetid);
    	if(cnt > 0){
    		throw new Exception("后续存在结账期间，不能反启用");
    	}
    	appendTranscationmsg("删除余额表");
    	TransferBalanceService.onBackBalance(con, accyear, accmonth, accountsetid);
    	appendTranscationmsg("删除结账表");
    	CheckoutService.unCheckoutPeriod(con, accyear, accmonth, accountsetid);
    	appendTranscationmsg("更新账套信息");
		CheckoutService.onUpdateAccountsetInfo(con, "0", accountsetid);
		appendTranscationmsg("出纳期初反结账完成！");
    }

	/**
	 * For each row of dbmodel, this looks up accountid, cashaccname, fmname and accountname by
	 * joining t_cm_cashacc_v to pub_formoney on fmid. A cash account with no match is skipped and
	 * keeps its 0 placeholders, so its glbalance compares as 0.
	 */
	private void setAccountDbmodelValue(Connection con,DBTableModel dbmodel,String accyear,String accmonth,String accountsetid) throws Exception {
		if(dbmodel==null || dbmodel.getRowCount()==0) return;
		String cashaccid ="";
	    for(int row=0;row<dbmodel.getRowCount();row++){
			cashaccid = dbmodel.getItemValue(row, "cashaccid");
		    SqlJoinSelect jselect=new SqlJoinSelect();
		    jselect.addTable(new SqlTable("t_cm_cashacc_v a"));
		    jselect.addTable(new SqlTable("pub_formoney b"));
		    jselect.addSelectcolumn("a.accountid accountid");
		    jselect.addSelectcolumn("a.cashaccname cashaccname");
		    jselect.addSelectcolumn("b.fmname fmname");
		    jselect.addSelectcolumn("a.accountname accountname");
		    jselect.where.addJoincond(new SqlWhereJoincond("a.fmid","b.fmid"));
		    jselect.where("a.accountsetid",accountsetid);
		    jselect.where("a.cashaccid",cashaccid);
		    
		    DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		    if(dm ==null || dm.getRowCount() ==0) continue;
		    // The ledger query sums fmendbalance of t_gl_accountbalance for the first match's
		    // accountid in accyear with accmonth "1", and the sum is read from row 0 of the
		    // result.
		    SqlSelect select = new SqlSelect("t_gl_accountbalance");
		    if(accmonth.equals("1"))
		    	select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
		    else
		    	select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
		    select.where("accountsetid", accountsetid);
		    select.where("accyear", accyear);
		    select.where("accmonth", "1");
		    select.where("accountid", dm.getItemValue(0, "accountid"));
		    DBTableModel gldm = SqlExecHelper.doSelect(con, select);
		    dbmodel.setItemValue(row, "glbalance", gldm.getItemValue(0, "endbalance"));
		    dbmodel.setItemValue(row, "cashaccname", dm.getItemValue(0, "cashaccname"));
		    dbmodel.setItemValue(row, "fmname", dm.getItemValue(0, "fmname"));
		    dbmodel.setItemValue(row, "accountname", dm.getItemValue(0, "accountname"));
		}
	}
	/**
	 * Starts at -1, which appendTranscationmsg treats as no transaction; onBeginCheckout passes
	 * this value on to CheckProc.
	 */
	int transactionid = -1;

	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
	/**
	 * 打印信息，并在事务号不小于0时把信息附加到该事务的结果信息中
	 * @param msg 信息
	 */
	void appendTranscationmsg(String msg){
		System.out.println(msg);
		if(transactionid <0) return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}
}
