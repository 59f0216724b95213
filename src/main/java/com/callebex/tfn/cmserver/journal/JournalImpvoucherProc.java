/*
 * Imports general-ledger voucher entries into the cash journal for one account set, date range,
 * cash account, currency and journal type. onImpVoucher first refuses to run if the user's current
 * accounting period is already closed. getEntryDBmodel then locks the entries in the date range
 * and selects the ones that qualify. genJournalRecord turns each selected row into a t_cm_journal
 * record and marks both the entry and its voucher as imported. Progress messages go through
 * appendTranscationmsg, and every statement runs on the caller's connection, so committing or
 * rolling back is left to the caller.
 */
package com.callebex.tfn.cmserver.journal;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.PeriodService;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

import org.apache.log4j.Category;

public class JournalImpvoucherProc  {
	
	Category logger = Category.getInstance(JournalImpvoucherDbprocess.class);
	
	/**
	 * Filters come from row 0 of dbmodel, but the closed-period check uses the user's current
	 * accounting year and month, not begindate or enddate. The exception is thrown before any row
	 * is read or written.
	 */
	public void onImpVoucher(Connection con,DBTableModel dbmodel,TUserinfo userinfo) throws Exception
	{
		String accountsetid = userinfo.getAccountsetid();
		String startdate = dbmodel.getItemValue(0, "begindate");
		String enddate = dbmodel.getItemValue(0, "enddate");
		String cashaccid = dbmodel.getItemValue(0, "cashaccid");
		String fmid = dbmodel.getItemValue(0, "fmid");
		String unrec = dbmodel.getItemValue(0, "unrec");
		String journaltype = dbmodel.getItemValue(0, "journaltype");
		//如果当前会计期间已经结账，则不允许引入凭证分录
		String taskname = "检查当前会计期间是否结账";
		appendTranscationmsg(taskname);
		
		boolean ischeckout = PeriodService.onCheckOut(con, userinfo.getAccyear(), userinfo.getAccmonth(), accountsetid);
		if (ischeckout)
		{
			throw new Exception("当前会计期间已经结账，不能引入凭证");
		}
		
		taskname = "检查凭证...";
		appendTranscationmsg(taskname);
		
		int cnt=0;
		DBTableModel entrydm = getEntryDBmodel(con,journaltype,cashaccid,fmid,startdate,enddate,unrec,accountsetid);
		for (int i=0;i<entrydm.getRowCount();i++)
		{
			//日记账
			genJournalRecord(con,entrydm,i,cashaccid,journaltype,userinfo);
			cnt=cnt+1;
			
			// Reports progress every 50 imported entries, for example after the 50th and the
			// 100th. A final total is reported after the loop in every case, including when no
			// entries were imported.
			if (cnt%50==0)
			{
				taskname = "已经引入"+cnt+"条凭证分录！";
				appendTranscationmsg(taskname);
			}
		}
		
		taskname = "凭证引入完成，共引入"+cnt+"条凭证分录！ 请重新查询功能界面";
		appendTranscationmsg(taskname);		
	}

	private DBTableModel getEntryDBmodel(Connection con,String journaltype,String cashaccid,String fmid,
			String startdate,String enddate,String unrec,
			String accountsetid) throws Exception {
		//加锁
		SqlSelect select = new SqlSelect("t_gl_voucherentry");
		// This FOR UPDATE select locks every entry of the account set in the date range, whatever
		// the other filters are, so two imports over overlapping dates run one after the other.
		// The rows it returns are not used.
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where("businessdate",">=",startdate,2);
		select.where("businessdate","<=",enddate,2);		
		select.setForupdate(true);
		SqlExecHelper.doSelect(con, select);
		//end of 加锁
		
        SqlJoinSelect jselect = new SqlJoinSelect();
        // Because of these joins, an entry qualifies only if its account is linked to a cash
        // account row with the requested cashaccid and that account's cashflag equals journaltype.
        jselect.addTable(new SqlTable("t_gl_voucherentry a"));
        jselect.addTable(new SqlTable("t_gl_account \t b"));
        jselect.addTable(new SqlTable("t_gl_voucher      c"));
        jselect.addTable(new SqlTable("t_cm_cashacc      d"));

        jselect.addSelectcolumn("a.*");
        jselect.addSelectcolumn("c.accyear");
        jselect.addSelectcolumn("c.accmonth");
        jselect.addSelectcolumn("c.internalind");

        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),
        		new SqlWherecolumn("b.accountid"),true));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.voucherid"),
        		new SqlWherecolumn("c.voucherid"), true));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.accountid"), 
        		new SqlWherecolumn("d.accountid"), true));       
        
        jselect.where("a.accountsetid",accountsetid);
        jselect.where("a.businessdate",">=",startdate,2);
		jselect.where("a.businessdate","<=",enddate,2);
		
		// nvl counts a null iscmimp as 0, so entries never imported and entries reset to 0 by the
		// rollback processor are picked up again, while entries marked 1 are skipped.
		jselect.where("nvl(a.iscmimp,0)","0");
		jselect.where("b.cashflag",journaltype);
		jselect.where("d.cashaccid",cashaccid);
		jselect.where("a.fmid",fmid);
		//如果未过账标志不为1，只取已过账的凭证，否则取出所有凭证
		if (!unrec.equals("1"))
		{
			// When unrec is anything other than "1", only posted vouchers are included.
			jselect.where("c.ispost","1");
		}
		
		return SqlExecHelper.doSelect(con,jselect);
	}
	

	
	
	
	/**
	 * Writes one journal record for the given row of entrydm, then links the voucher entry and its
	 * voucher back to that record.
	 */
	private void genJournalRecord(Connection con,DBTableModel entrydm,int row,String cashaccid,String journaltype,TUserinfo userinfo) throws Exception
	{
		// tmpid is stored in orderid. The new journalid is not known after the insert, so this
		// value is used to find the row again.
		String tmpid = SequenceService.genSequence(con, "t_cm_journal_tmp_seq", null,null);
		SqlInsert insert = new SqlInsert();
		insert.table = new SqlTable("t_cm_journal");
		insert.columnvalue("journalid", "t_cm_journal_seq", 3);//日记账ID
				
		insert.columnvalue("accountsetid", entrydm.getItemValue(row, "accountsetid"), 0);//账套
		insert.columnvalue("accyear", entrydm.getItemValue(row, "accyear"), 0);      //会计年度
		insert.columnvalue("accmonth", entrydm.getItemValue(row, "accmonth"), 0);		//会计期间	
		insert.columnvalue("busidate", entrydm.getItemValue(row, "businessdate"), 2);					//业务日期
		insert.columnvalue("voucherid", entrydm.getItemValue(row, "voucherid"), 0);		//凭证ID		
		insert.columnvalue("debit", entrydm.getItemValue(row, "debit"), 0);			//借方金额
		insert.columnvalue("credit", entrydm.getItemValue(row, "credit"), 0);			//贷方金额		
		insert.columnvalue("fmdebit", entrydm.getItemValue(row, "fmdebit"), 0);			//外币借方金额
		insert.columnvalue("fmcredit", entrydm.getItemValue(row, "fmcredit"), 0);		//外币贷方金额
		insert.columnvalue("fmid", entrydm.getItemValue(row, "fmid"), 0);			//外币币种
		insert.columnvalue("exchangerate", entrydm.getItemValue(row, "exchangerate"), 0);	//汇率
		insert.columnvalue("deptid", entrydm.getItemValue(row, "deptid"), 0);		//部门ID
		insert.columnvalue("employeeid", entrydm.getItemValue(row, "employeeid"), 0);	//职员ID
		insert.columnvalue("companyid", entrydm.getItemValue(row, "companyid"), 0);		//往来单位ID
		insert.columnvalue("goodsid", entrydm.getItemValue(row, "goodsid"), 0);		//货物ID
		insert.columnvalue("projectid", entrydm.getItemValue(row, "projectid"), 0);		//项目ID
		insert.columnvalue("ext1id", entrydm.getItemValue(row, "ext1id"), 0);			//辅助核算1
		insert.columnvalue("ext2id", entrydm.getItemValue(row, "ext2id"), 0);		//辅助核算2
		insert.columnvalue("ext3id", entrydm.getItemValue(row, "ext3id"), 0);		//辅助核算3
		insert.columnvalue("ext4id", entrydm.getItemValue(row, "ext4id"), 0);		//辅助核算4
		insert.columnvalue("ext5id", entrydm.getItemValue(row, "ext5id"), 0);		//辅助核算5
		insert.columnvalue("ext6id", entrydm.getItemValue(row, "ext6id"), 0);		//辅助核算6
		// Some source columns have different names here: settletypeid is written to settleid, and
		// explanation is written to summary.
		insert.columnvalue("settleid", entrydm.getItemValue(row, "settletypeid"), 0);	//结算方式
		insert.columnvalue("settleno", entrydm.getItemValue(row, "settleno"), 1);	//结算号
		insert.columnvalue("summary", entrydm.getItemValue(row, "explanation"), 1);		//摘要		
		insert.columnvalue("credate", userinfo.getOperatedate(),2);					//创建日期
		insert.columnvalue("inputmanid", userinfo.getOperatorid(),0);			//经手人
		
		insert.columnvalue("cashaccid", cashaccid,0);					//帐户
		insert.columnvalue("journaltype", journaltype,0);				//日记账类型（收入、支出）
		// With initflag 0, the query processor treats the record as an ordinary dated entry.
		// comefrom "2" is what the rollback processor counts to decide whether the voucher's flags
		// can be cleared.
		insert.columnvalue("initflag", "0",0);							//初始标志		
		insert.columnvalue("verififlag", "0",0);						//勾兑标志		
		insert.columnvalue("comefrom", "2",0);							//来源		
		insert.columnvalue("voucherflag", "1",0);						//凭证类型
		insert.columnvalue("orderid", tmpid, 0);	
		insert.columnvalue("voucherentryid", entrydm.getItemValue(row, "voucherentryid"), 0);	
		
		SqlapiFactory.getDefault().execInsert(con, insert);
		
		SqlSelect select = new SqlSelect("t_cm_journal");
		select.addSelectcolumn("journalid");
		select.where("orderid",tmpid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// If the record cannot be found again, "-1" is written into the entry's journalid.
		String journalid = "-1";
		if (dm!=null && dm.getRowCount() >0)
		{
			journalid = dm.getItemValue(0, "journalid");
		}

		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_gl_voucherentry");
		// Setting iscmimp to 1 keeps getEntryDBmodel from selecting this entry a second time.
		update.columnvalue("iscmimp", "1", 0);
		update.columnvalue("journalid", journalid, 0);
		update.where("voucherentryid", "=", entrydm.getItemValue(row, "voucherentryid"), 0);
		SqlapiFactory.getDefault().execUpdate(con, update);
		
		//更新凭证表中是否流入日记账字段
		String voucherid = entrydm.getItemValue(row, "voucherid");
		select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("*");
		select.where("voucherid",voucherid);
		DBTableModel voucherdm = SqlExecHelper.doSelect(con,select);
		if (voucherdm == null || voucherdm.getRowCount()==0)
			throw new Exception("没有找到凭证");
		
		String internalind = voucherdm.getItemValue(0, "internalind");
		
		update = new SqlUpdate();
		update.table = new SqlTable("t_gl_voucher");
		//如果凭证的内部标志为空，更新为21-分录引入，如果不为空就不更新
		if (internalind.equals(""))
			update.columnvalue("internalind", "21", 0);
		// cmimpflag is set once for every imported entry, so a voucher with three imported entries
		// is updated three times.
		update.columnvalue("cmimpflag", "1", 0);
		update.where("voucherid", "=", voucherid, 0);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	
	/**
	 * A value below zero means there is no transaction, and appendTranscationmsg then only prints.
	 */
	int transactionid = -1;
	public int getTransactionid() {
		return transactionid;
	}
	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
	/**
	 * Every message is printed to standard output. It is also added to the transaction's messages
	 * in TransactionManager once a transaction id has been set.
	 */
	void appendTranscationmsg(String msg)
	{
		System.out.println(msg);
		if (transactionid<0) return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}

}
