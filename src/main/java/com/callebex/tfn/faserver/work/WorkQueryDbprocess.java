/*
 * Serves the fixed-asset work-volume query for one period. onProcess takes the year (index 0) and
 * month (index 1) returned by GdzcService.getGLMinCheckoutYM. getUnworkCardDbmodel then finds the
 * depreciation rows in that period that use method 50 and whose card has no t_fa_work row.
 * genWorkDbmodel saves a new t_fa_work row for each of them, and getLastWork fills each new row's
 * lastwork from the previous period. Only after that does onProcess read t_fa_work_v for the
 * period, so the rows it has just created are included in the response.
 */
package com.callebex.tfn.faserver.work;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.fa.common.FADbmodelHelper;
import com.callebex.tfn.faserver.gdzc.GdzcService;

import java.sql.Connection;

public class WorkQueryDbprocess extends SmartBaseProcessor
{ 
	/**
	 * Command key that routes client requests to this processor.
	 */
	protected String getSmartCommand()
	{
		return "FA:查询工作量管理";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception
	{
		String accountsetid=userinfo.getAccountsetid();
		
		// A null or empty result stops the request with an exception before any rows are generated
		// or read.
		String[] ym=GdzcService.getGLMinCheckoutYM(con,accountsetid);
		if(ym!=null&&ym.length!=0)
		{}
		else
			throw new Exception("没有找到最小未记账期间！");
		
		String accyear=ym[0];
		String accmonth=ym[1];
		
		DBTableModel depredm=getUnworkCardDbmodel(con,accyear,accmonth,accountsetid);
		
		// When no card lacks a work row, generation is skipped, which also avoids saving an empty
		// model.
		if(depredm!=null&&depredm.getRowCount()>0)
		{
			genWorkDbmodel(con,depredm);
		}
		
		// This select runs after generation so that freshly inserted rows appear in the returned
		// data.
		SqlSelect select=new SqlSelect("t_fa_work_v");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		
		DataCommand dc=new DataCommand();
		dc.setDbmodel(dm);
		
		// The "+OK" status goes first, and the data command carrying the period's rows follows it.
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dc);
	}
	
	
	/**
	 * 还没有进工作量卡片
	 */
	private DBTableModel getUnworkCardDbmodel(Connection con,String accyear,
			String accmonth,String accountsetid)throws Exception
	{
		// NOT EXISTS subquery correlated on cardid. It has no year or month condition, so a card
		// that has a t_fa_work row in any period is left out.
		SqlWhereExistsub sub=new SqlWhereExistsub();
		SqlSelect subselect=new SqlSelect();
		subselect.table=new SqlTable("t_fa_work w");
		subselect.addSelectcolumn("1");
		subselect.where.addSubcond(new SqlWheresubcond("w.cardid","=","d.cardid",9));
		sub.setSubSelect(subselect);
		sub.setNot(true);
		
		SqlSelect select=new SqlSelect("t_fa_depre_v d");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);
		select.where("depremethodid", "50");
		select.where.addExistsub(sub);
		return SqlExecHelper.doSelect(con, select);
		
	}
	
	/**
	 * Builds every missing work row in one model and saves them together. Values are written at
	 * the source row index, which relies on each appendRow landing at that same index.
	 */
	private void genWorkDbmodel(Connection con,DBTableModel dm)throws Exception
	{
		DBTableModel workdm=FADbmodelHelper.createWorkDbmodel();
		String accountsetid=null;
		String accyear=null;
		String accmonth=null;
		String cardid=null;
		String gdzcid=null;
		String lastwork=null;
		
		for(int row=0;row<dm.getRowCount();row++)
		{
			accountsetid=dm.getItemValue(row, "accountsetid");
			accyear=dm.getItemValue(row, "accyear");
			accmonth=dm.getItemValue(row, "accmonth");
			cardid=dm.getItemValue(row, "cardid");
			gdzcid=dm.getItemValue(row, "gdzcid");
			
			// Runs one select per card, plus one account-set select when the month is January.
			lastwork=getLastWork(con,accountsetid,accyear,accmonth,gdzcid);
			
			workdm.appendRow();
			workdm.setItemValue(row,"accountsetid" , accountsetid);
			workdm.setItemValue(row,"accyear" , accyear);
			workdm.setItemValue(row,"accmonth" , accmonth);
			workdm.setItemValue(row,"cardid" , cardid);
			workdm.setItemValue(row,"gdzcid" , gdzcid);
			workdm.setItemValue(row,"lastwork" , lastwork);
		}
		
		// A single doSave writes all generated rows to t_fa_work.
		SqlExecHelper.doSave(con, workdm, "t_fa_work",null);
		
	}
	
	/**
	 * Finds the previous period and returns the localwork of that period's first t_fa_work row for
	 * the asset, or "0" when there is none. For example, month "5" looks up month "4" of the same
	 * year.
	 */
	private String getLastWork(Connection con,String accountsetid,
			String accyear,String accmonth,String gdzcid)throws Exception
	{
		String lyear="";
		String lmonth="";
		
		if(accmonth.equals("1"))//一月
		{
			SqlSelect select=new SqlSelect("t_sys_accountset");
			select.addSelectcolumn("*");
			select.where("accountsetid", accountsetid);
			
			DBTableModel dm=SqlExecHelper.doSelect(con, select);
			if(dm!=null&&dm.getRowCount()!=0)
			{
				// In January the previous month is taken from the account set's isthirteenperiod
				// column. The value "12" is used only when the account set row is missing.
				lmonth=dm.getItemValue(0, "isthirteenperiod");
			}
			else			
				lmonth="12";
			
			// Subtracts one at scale 0, so the year stays a whole-number string.
			lyear=DecimalHelper.sub(accyear, "1", 0);
		}
		else
		{
			lyear=accyear;
			lmonth=DecimalHelper.sub(accmonth, "1", 0);
		}
		
		SqlSelect select=new SqlSelect("t_fa_work");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("accyear", lyear);
		select.where("accmonth", lmonth);
		select.where("gdzcid", gdzcid);
		
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		if(dm!=null&&dm.getRowCount()!=0)
		{
			// Only the first matching row is used.
			return dm.getItemValue(0, "localwork");
		}
		else
			return "0";
		
	}
}
