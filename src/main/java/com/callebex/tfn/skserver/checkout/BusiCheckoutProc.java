/*
 * Performs business period-end checkout and its reversal for one account set on a caller-supplied
 * connection, without committing; the caller commits or rolls back. Checkout takes the period from
 * getMinCheckoutYM and stops if the document checks fail. It then computes inventory balances,
 * carries them and work-in-progress balances into the next period, and flags the period as checked
 * out. Reversal takes the period from getMaxCheckoutYM and refuses when the general ledger has
 * closed it. It then removes the next period's carried balances, rolls balances back and clears
 * the flag. Progress text goes through appendTranscationmsg.
 */
package com.callebex.tfn.skserver.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.skserver.skcost.CheckBusi;
import com.callebex.tfnserver.common.PeriodService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

/**
 * 业务期末结账
 */
public class BusiCheckoutProc
{
	public void onBusiCheckout(Connection con, TUserinfo userinfo, String accountsetid) throws Exception {
		appendTranscationmsg("计算结账期间");
		TAccyearmonthInfo info = BusiCheckoutService.getMinCheckoutYM(con,accountsetid);
		if (info == null) throw new Exception("没有找到可结账的期间");
		String accyear = info.getAccyear();
		String accmonth = info.getAccmonth();
		// 查找新的年月
		String naccyear = accyear;
		// The next period is normally the month plus one in the same year, e.g. 5 becomes 6. After
		// month 13 it is month 1 of the following year. After month 12 it is month 1 of the next
		// year only when the account set's isthirteenperiod value is "12"; otherwise it is month
		// 13 of the same year.
		String naccmonth = DecimalHelper.add(accmonth,"1",0);
		if (accmonth.equals("13")) {
			naccyear = DecimalHelper.add(accyear,"1",0);
			naccmonth = "1";				
		} else if (accmonth.equals("12")) {
			SqlSelect select = new SqlSelect("t_sys_accountset");
			select.addSelectcolumn("isthirteenperiod cnt");
			select.where("accountsetid",accountsetid);
			DBTableModel dm = SqlExecHelper.doSelect(con,select);
			if (dm == null || dm.getRowCount() == 0) throw new Exception("没有找到账套信息");
			String cnt = dm.getItemValue(0,"cnt");
			if (cnt.equals("12")) {
				naccyear = DecimalHelper.add(accyear,"1",0);
				naccmonth = "1";
			}
		}					
		
		appendTranscationmsg("开始业务结账,期间："+accyear+"-"+accmonth);
		// 单据不允许有未审核记账的存在
		appendTranscationmsg("开始检查业务单据是否审核记账");
		CheckBusi.CheckOutCheckBusi(con, userinfo, accountsetid, accyear, accmonth, this);
		
		// 判断参数是否启用期末结账转财务
		String param = SysparamHelper.getParamValue(con, "BUSI.09",accountsetid);
		// Only when system parameter BUSI.09 is "1" must every document of the period already have
		// been turned into vouchers. In that case, a non-empty log from checkGenVoucher aborts the
		// checkout.
		if ("1".equals(param)) {
			appendTranscationmsg("开始检查业务单据是否已经转财务");
			String logs = CheckBusi.checkGenVoucher(con,accountsetid,accyear,accmonth);
			if (logs != null && logs.length() > 0)
				throw new Exception("存在未转财务的业务单据;"+logs);					
		}
		
		// 计算余额，并结转到下一期期初
		appendTranscationmsg("开始计算存货余额");
		// Balances are calculated for the closing period first and then transferred to the next
		// period computed above.
		CalcSkRemService.CalcSkRem(con,accountsetid,accyear,accmonth);	
		appendTranscationmsg("开始结转存货余额");
		CalcSkRemService.onTransferBalance(con,accyear,accmonth,naccyear,naccmonth,accountsetid);
		//在制余额结转
		appendTranscationmsg("开始结转在制品余额");
		updatewip(con,accyear,accmonth,naccyear,naccmonth,accountsetid);
		
		// The checkout flag is set last, so a failure in any earlier step leaves the period
		// unflagged once the caller rolls back.
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_busi_period_checkout");
		update.columnvalue("checkout","1",0);
		update.where("accountsetid",accountsetid);
		update.where("accyear",accyear);
		update.where("accmonth",accmonth);		
		SqlapiFactory.getDefault().execUpdate(con, update);
		appendTranscationmsg("业务期末结账完成！");
	}
	
	/**
	 * Walks every WIP row of the closing period. A row whose end quantity and end money both
	 * compare equal to zero is deleted from that period; any other row is copied into the next
	 * period by onCopyBalance. E.g. endqty 0 with endmoney 0.00 is removed, while endqty 0 with
	 * endmoney 15 is carried.
	 */
	private void updatewip(Connection con,String accyear,String accmonth,String naccyear,String naccmonth,String accountsetid) throws Exception
	{
		SqlSelect  select = new SqlSelect("T_PD_WIP");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		DBTableModel dbmodel = SqlExecHelper.doSelect(con, select);
		for(int row = 0;row < dbmodel.getRowCount();row++)
		{
			String Endqty = dbmodel.getItemValue(row, "endqty");
			String endmoney = dbmodel.getItemValue(row, "endmoney");
			if(DecimalHelper.comparaDecimal(Endqty, "0") == 0 && DecimalHelper.comparaDecimal(endmoney, "0") == 0)
			{
				//删除在制库存为0 的余额
				SqlDelete sd = new SqlDelete();
				sd.table("T_PD_WIP");	
				sd.where.addSubcond(new SqlWheresubcond ("seqid", "=", dbmodel.getItemValue(row, "seqid"), 0));	
				SqlapiFactory.getDefault().execDelete(con, sd);
			}
			else {
				//插入新的余额
				onCopyBalance(con, dbmodel, row, naccyear, naccmonth);
			} 
		}		
	}
	
	/**
	 * Creates the next-period WIP row from the given row. Its end quantity and end money become
	 * the new begin quantity and begin money, and endqty, realqty and ardqty are carried as they
	 * are. seqid takes its value from t_pd_wip_seq.
	 */
	private void onCopyBalance(Connection con,DBTableModel dbmodel,int row,String naccyear,String naccmonth) throws Exception 
	{ 	
		SqlInsert insert = new SqlInsert();
		insert.table = new SqlTable("T_PD_WIP");
		insert.columnvalue("seqid", "t_pd_wip_seq", 3);
		insert.columnvalue("accyear", naccyear, 0);
		insert.columnvalue("accmonth", naccmonth, 0);
		insert.columnvalue("accountsetid", dbmodel.getItemValue(row, "accountsetid"), 0);
		insert.columnvalue("goodsid", dbmodel.getItemValue(row, "goodsid"), 0);
		insert.columnvalue("taskid", dbmodel.getItemValue(row, "taskid"), 0);
		insert.columnvalue("taskbillno", dbmodel.getItemValue(row, "taskbillno"), 1);
		insert.columnvalue("beginqty", dbmodel.getItemValue(row, "endqty"), 0);
		insert.columnvalue("beginmoney", dbmodel.getItemValue(row, "endmoney"), 0);
		insert.columnvalue("endqty", dbmodel.getItemValue(row, "endqty"), 0);
		insert.columnvalue("realqty", dbmodel.getItemValue(row, "realqty"), 0);
		insert.columnvalue("ardqty", dbmodel.getItemValue(row, "ardqty"), 0);		
		SqlapiFactory.getDefault().execInsert(con, insert);
		
	}
	
	/**
	 * Deletes every WIP row of the account set in the given period. Reversal uses it on the next
	 * period to drop what updatewip carried forward.
	 */
	private void onDelWipBalance(Connection con, String accountsetid,String naccyear,String naccmonth) throws Exception {
		SqlDelete sd = new SqlDelete();
		sd.table("T_PD_WIP");	
		sd.where.addSubcond(new SqlWheresubcond ("accountsetid", "=", accountsetid, 0));
		sd.where.addSubcond(new SqlWheresubcond ("accyear", "=", naccyear, 0));
		sd.where.addSubcond(new SqlWheresubcond ("accmonth", "=", naccmonth, 0));
		SqlapiFactory.getDefault().execDelete(con, sd);
	}

	public void unBusiCheckout(Connection con,String accountsetid) throws Exception  {
		appendTranscationmsg("计算反结账期间");
		TAccyearmonthInfo info = BusiCheckoutService.getMaxCheckoutYM(con,accountsetid);
		if (info == null) throw new Exception("没有找到可反结账的期间");
		String accyear = info.getAccyear();
		String accmonth = info.getAccmonth();
		
		appendTranscationmsg("检查总账是否已经结账");
		if (PeriodService.onCheckOut(con, accyear, accmonth,accountsetid))
			throw new Exception("期间("+accyear+"-"+accmonth+") 总账已经结账，不能对业务进行反结账！");
		
		appendTranscationmsg("开始业务反结账,期间："+accyear+"-"+accmonth);
		
		appendTranscationmsg("删除下月业务期初余额");
		
		// 查找新的年月
		String naccyear = accyear;
		// Uses the same next-period rule as onBusiCheckout. Both must agree so that reversal
		// deletes the rows checkout created.
		String naccmonth = DecimalHelper.add(accmonth,"1",0);
		if (accmonth.equals("13")) {
			naccyear = DecimalHelper.add(accyear,"1",0);
			naccmonth = "1";				
		} else if (accmonth.equals("12")) {
			SqlSelect select = new SqlSelect("t_sys_accountset");
			select.addSelectcolumn("isthirteenperiod cnt");
			select.where("accountsetid",accountsetid);
			DBTableModel dm = SqlExecHelper.doSelect(con,select);
			if (dm == null || dm.getRowCount() == 0) throw new Exception("没有找到账套信息");
			String cnt = dm.getItemValue(0,"cnt");
			if (cnt.equals("12")) {
				naccyear = DecimalHelper.add(accyear,"1",0);
				naccmonth = "1";
			}
		}	
		
		// 删除下期初期余额
		CalcSkRemService.onDelSkRem(con,accountsetid,naccyear,naccmonth);
		
		// 过账回退
		appendTranscationmsg("回退业务余额");
		CalcSkRemService.onBackSkRem(con,accountsetid,accyear,accmonth);
		
		//删除余额为0
		CalcSkRemService.onDeleteZeroBalance(con,accountsetid,accyear,accmonth);
		onDelWipBalance(con,accountsetid,naccyear,naccmonth);
		
		
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_busi_period_checkout");
		update.columnvalue("checkout","0",0);
		update.where("accountsetid",accountsetid);
		update.where("accyear",accyear);
		update.where("accmonth",accmonth);		
		SqlapiFactory.getDefault().execUpdate(con, update);
		
		appendTranscationmsg("业务期末反结账完成");
	}
	// 与后台操作日志记录相关代码
	int transactionid = -1;
	public int getTransactionid() { return transactionid; }
	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
	/**
	 * Always prints the message. It is also appended to the transaction's log only when a
	 * transaction id of zero or more was set; the default is -1, so code that never sets one just
	 * prints.
	 */
	public void appendTranscationmsg(String msg) {
		System.out.println(msg);
		if (transactionid < 0) return;		
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}
}
