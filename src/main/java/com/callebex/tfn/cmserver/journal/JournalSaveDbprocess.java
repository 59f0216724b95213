/*
 * Guards and follows up saves and deletes of cashier journal rows (t_cm_journal). Before a save or
 * delete, the request's initflag chooses between the rules for opening-balance data and the rules
 * for ordinary data. Those rules test the module's opening close flag and the close flag of the
 * user's current year and month. Stored journal rows being modified or deleted then go through
 * onCheck, which undoes voucher or bank links and rejects rows already turned into a voucher or
 * verified. After a save, rows without an orderid take their journalid as order key, and
 * foreign-currency rates are written back to pub_formoney.
 */
package com.callebex.tfn.cmserver.journal;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.cmserver.common.BusidateCheckService;
import com.callebex.tfn.cmserver.common.CnglService;
import com.callebex.tfnserver.common.ForeignMoneyService;

import java.sql.Connection;

public class JournalSaveDbprocess extends SmartSTSaveProcessor
{

	protected String getSmartDeleteCommand() 
	{
		return "CM:删除出纳日记帐";
	}

	protected String getSmartSaveCommand() 
	{
		return "CM:保存出纳日记帐";
	}
	
	protected void onSaveBefore(Connection con, TUserinfo userinfo,ClientRequest req, ServerResponse resp, DBTableModel dbmodel,ParamCommand pc) throws Exception 
	{
		//1) 检测是不是已经期初结账
		ParamCommand opc = (ParamCommand)req.commandAt(3);
		// A value of "1" from this account-set-wide lookup means opening balances are closed, and
		// the two branches below need it in opposite states.
		String cmcheckout = CnglService.getCnglCheckout(con,userinfo.getAccountsetid());
		String initflag = opc.getValue("initflag");
		//2) 如果是修改期初数,判断是否已经结账
		
		if(initflag.equals("1"))
		{
			if (cmcheckout.equals("1"))
				throw new Exception("出纳管理已经期初结账，不能保存期初数据！");
			// Opening-balance saves stop here, so the period, business-date and per-row checks
			// below apply only to ordinary data.
			return;
		}
		
		if (!cmcheckout.equals("1"))
			throw new Exception("出纳管理期初尚未结账，不能保存业务数据！");
		
		//2) 防止不在当前帐期
		String accountsetid = userinfo.getAccountsetid();
		String accyear = userinfo.getAccyear();
		String accmonth = userinfo.getAccmonth();
		
		// Reuses cmcheckout for the close flag of the user's own year and month, so a closed
		// period rejects the save even after the opening balances are closed.
		cmcheckout = CnglService.getCnglCheckout(con,accountsetid,accyear,accmonth);
		if(cmcheckout.equals("1"))
			throw new Exception("期间："+accyear+"-"+accmonth+" 出纳管理已经结账，不能保存！");
		
		BusidateCheckService.onCheckBusidate(con,dbmodel,initflag,accountsetid);
		
		String journalid = "";
		DBTableModel journaldm = null;
		
		// Only rows in STATUS_MODIFIED that carry a journalid reach onCheck; rows in any other
		// status are not checked here.
		for (int row=0;row<dbmodel.getRowCount();row++)
		{
			//只检查修改的记录
			if(dbmodel.getdbStatus(row)== DBTableModel.STATUS_MODIFIED)
			{
				journalid = dbmodel.getItemValue(row,"journalid");
				if (journalid==null || journalid.length()==0)
					continue;
				// onCheck reads the row loaded from the database, so the flags it tests are the
				// stored ones, not those in the edited model.
				journaldm = CnglService.getJournalDbmodel(con,journalid);
				
				if (journaldm!=null && journaldm.getRowCount()!=0)
				{
//					判断修改的记录是不是生成凭证或者已经登记银行帐
					onCheck(con,journaldm,0);
				}
			}
		}

	}
	
	protected void onDeleteBefore(Connection con, TUserinfo userinfo,ClientRequest req, ServerResponse resp, String pkid,
			ParamCommand pc) throws Exception 
	{
		//1) 检测是不是已经期初结账
		ParamCommand opc = (ParamCommand)req.commandAt(2);
		// Delete reads its ParamCommand at request index 2, while save reads it at index 3.
		String cmcheckout = CnglService.getCnglCheckout(con,userinfo.getAccountsetid());
		String initflag = opc.getValue("initflag");
		//2) 如果是删除期初数,判断是否已经结账
		
		if(initflag.equals("1"))
		{
			if (cmcheckout.equals("1"))
				throw new Exception("出纳管理已经期初结账，不能删除期初数据！");
		}
		else
		{
			String accountsetid = userinfo.getAccountsetid();
			String accyear = userinfo.getAccyear();
			String accmonth = userinfo.getAccmonth();
			
			cmcheckout = CnglService.getCnglCheckout(con,accountsetid,accyear,accmonth);
			if(cmcheckout.equals("1"))
				throw new Exception("期间："+accyear+"-"+accmonth+" 出纳管理已经结账，不能删除！");
		}
		
		// Unlike the save path, this stored-row check runs for opening-balance deletes as well as
		// ordinary ones.
		DBTableModel journaldm = CnglService.getJournalDbmodel(con,pkid);
		if(journaldm!=null && journaldm.getRowCount()>0)
		{
//			判断删除的记录是不是生成凭证或者已经登记银行帐
			onCheck(con,journaldm,0);
		}
		
	}
	
	/**
	 * Callers always pass row 0 of a freshly loaded model. A comefrom of "2" unlinks the voucher
	 * entry and voucher, "3" resets isgenbank to "0" on the journal row named by vjournalid, and
	 * any other value rejects a voucherflag of "1". The verififlag test follows every branch, so a
	 * verified row is rejected even after the "2" or "3" updates have been sent on con.
	 */
	private void onCheck(Connection con, DBTableModel dbmodel, int row)throws Exception 
	{
		String voucherflag="";
		String verififlag="";
		String comefrom="";
		comefrom = dbmodel.getItemValue(row,"comefrom");
		if(comefrom.equals("2"))
		{
			//判断凭证分录是不是已经做了日记账,如果做了撤销；
			String voucherid = dbmodel.getItemValue(row,"voucherid");
			String journalid = dbmodel.getItemValue(row,"journalid");
			SqlUpdate update = new SqlUpdate();
			update.table =new SqlTable("t_gl_voucherentry");
            // Matching on both voucherid and journalid limits the clearing of journalid, and the
            // reset of iscmimp to "0", to entries tied to this journal row.
            update.columnvalue("journalid","",0);
            update.columnvalue("iscmimp","0",0);
            update.where("voucherid", voucherid);
            update.where("journalid",journalid);
            SqlapiFactory.getDefault().execUpdate(con, update);
            update = new SqlUpdate();
			update.table =new SqlTable("t_gl_voucher");
			// internalind is cleared on the whole voucher, matched by voucherid alone.
			update.columnvalue("internalind","",0);
            update.where("voucherid", voucherid);
            SqlapiFactory.getDefault().execUpdate(con, update);
		}
		else if(comefrom.equals("3"))
		{
			String vjournalid = dbmodel.getItemValue(row,"vjournalid");
			SqlUpdate update = new SqlUpdate();
			update.table =new SqlTable("t_cm_journal");
            update.columnvalue("isgenbank","0",0);
            update.where("journalid", vjournalid);
            SqlapiFactory.getDefault().execUpdate(con, update);
			
		}
		else
		{
			voucherflag = dbmodel.getItemValue(row,"voucherflag");
			if(voucherflag.equals("1"))
				throw new Exception("日记账已经生成凭证，不能操作！");
		}
		
		verififlag = dbmodel.getItemValue(row,"verififlag");
		if(verififlag.equals("1"))
			throw new Exception("日记账已经核销，不能操作！");
	}
	protected void onSaveAfter(Connection con, TUserinfo userinfo,ClientRequest req, ServerResponse resp, DBTableModel dbmodel,ParamCommand pc) throws Exception 
	{
		// Loops over every row of the saved model, not only the modified ones.
		String orderid = "";
		String journalid = "";
		for (int row=0;row<dbmodel.getRowCount();row++)
		{
			//没有排序号的记录用journalid作为排序号
			orderid = dbmodel.getItemValue(row,"orderid");
			if(orderid==null || orderid.length()==0)
			{
				journalid = dbmodel.getItemValue(row,"journalid");
				SqlUpdate update = new SqlUpdate();
				update.table =new SqlTable("t_cm_journal");
				// The journalid doubles as the order key: a row with journalid "105" and a blank
				// orderid gets orderid "105".
				update.columnvalue("orderid",journalid,0);
				update.where("journalid", journalid);
				SqlapiFactory.getDefault().execUpdate(con, update);
				
			}
			String fmid = dbmodel.getItemValue(row,"fmid");
			DBTableModel fordm = ForeignMoneyService.getForeignDbmodel(con,fmid);
			if(fordm!=null && fordm.getRowCount()>0)
			{
				String extype = fordm.getItemValue(0,"extype");
				// Only currencies whose extype is "1" get their master rate overwritten. When
				// several rows share one fmid, the last row's exchangerate is the one left.
				if(extype.equals("1"))
				{
					String exchangerate = dbmodel.getItemValue(row,"exchangerate");
					//更新外币主文件的汇率
					SqlUpdate update = new SqlUpdate();
					update.table("pub_formoney");
					update.columnvalue("exchange",exchangerate,0);
					update.where("fmid", fmid);
					SqlapiFactory.getDefault().execUpdate(con,update);
				}
			}
			
		}
		// The base-class step runs after the orderid and rate updates.
		super.onSaveAfter(con, userinfo, req, resp, dbmodel, pc);
	}
}
