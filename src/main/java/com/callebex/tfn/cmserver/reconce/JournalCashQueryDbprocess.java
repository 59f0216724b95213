/*
 * Builds a one-row cash reconciliation summary that pairs cashier journal totals with general
 * ledger totals for the cash accounts of the user's account set. onProcess reads the requested
 * year and month, obtains a cashier opening period from CnglService and has getCashJournalDbmodel
 * total the cash journal from there up to the request. A second, ledger-side opening period bounds
 * the totals in getCashAccountDbmodel. onMergerDbmodel then writes the ledger numbers into the
 * journal row, which is returned after a "+OK" status.
 */
package com.callebex.tfn.cmserver.reconce;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWhereInsub;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.cmserver.common.CnglService;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;

import java.sql.Connection;

/**
 * @iitem 查询现金日记账对账表
 */
public class JournalCashQueryDbprocess extends SmartBaseProcessor{

	protected String getSmartCommand() {
		return "CM:查询现金日记账对账表";
				
	}

	
	protected void onProcess(Connection con,TUserinfo userinfo, ClientRequest req, ServerResponse resp)throws Exception {
		// Only the second request command, index 1, is read, and only row 0 of its table supplies
		// accyear and accmonth.
		DataCommand dc = (DataCommand) req.commandAt(1);
		DBTableModel dm = dc.getDbmodel();
		String accountsetid = userinfo.getAccountsetid();
		String accyear = dm.getItemValue(0,"accyear");
		String accmonth = dm.getItemValue(0,"accmonth");
		
		// The requested period is the end of the range and the period returned here is its start;
		// if none is found the exception stops processing before any query runs.
		TAccyearmonthInfo info = CnglService.getMinCnglPeriod(con,accountsetid,accyear,accmonth);
		if (info == null)
			throw new Exception("没有找到出纳最小未结账月");

		String maccyear = info.getAccyear();
		String maccmonth = info.getAccmonth();	
		
		/* 查询出纳数据 */
		DBTableModel journaldm=getCashJournalDbmodel(con,accyear, accmonth,maccyear,maccmonth,accountsetid);
		
		/****************** 总账数据 *******************/
		/* 得到总账最小未结账月 */
		info = CnglService.getMinGLPeriod(con,accountsetid,accyear,accmonth);
		if (info==null)
			throw new Exception("没有找到总账最小未结账月");
		
		maccyear = info.getAccyear();
		maccmonth = info.getAccmonth();		
		// The ledger figures start from the ledger's own opening period, so they need not cover
		// the same months as the journal figures above.
		DBTableModel accountdm=getCashAccountDbmodel(con,accyear, accmonth,maccyear,maccmonth,accountsetid);
		
		onMergerDbmodel(journaldm, accountdm);
		
		DataCommand dc1 = new DataCommand();
		dc1.setDbmodel(journaldm);
		// "+OK" goes first and the data command second, so the client reads the table from the
		// second position.
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dc1);
	}
	
	/**
	 * Produces a single row: beginbalance is the opening balance of the first cashier period
	 * alone, debit and credit sum the cash journal over the range, and the gl columns are 0
	 * placeholders for the merge step.
	 */
	private DBTableModel getCashJournalDbmodel(Connection con,String accyear, String accmonth,
								String maccyear,String maccmonth,String accountsetid)throws Exception{
		SqlSelect select = new SqlSelect("t_cm_balance");
		select.addSelectcolumn("sum(nvl(fmbeginbalance,0)) beginbalance");
		select.addSelectcolumn("0 debit");
		select.addSelectcolumn("0 credit");
		
		//总账数据列，稍后填入
		select.addSelectcolumn("0 gldebit ");
		select.addSelectcolumn("0 glcredit ");
		select.addSelectcolumn("0 glurdebit ");
		select.addSelectcolumn("0 glurcredit ");
		select.addSelectcolumn("0 glbalance ");
		select.where("accountsetid", accountsetid);/** 账套ID*/
		select.where("accyear", maccyear);/** 年度 */
		select.where("accmonth", maccmonth);/** 月份*/
		select.where("acctype", "0");/** 账户类型*/
		DBTableModel dm= SqlExecHelper.doSelect(con, select);
		
		
		select = new SqlSelect("t_cm_journal");
		select.addSelectcolumn("sum(nvl(fmdebit,0)) debit");
		select.addSelectcolumn("sum(nvl(fmcredit,0)) credit");
		select.where("accountsetid", accountsetid);/** 账套ID*/
		// Comparing year*100+month lets the range span years: year 7 with month 11 gives 7*100+11
		// = 711, and month 2 of year 8 gives 802, which sorts after it.
		select.where("accyear*100+accmonth", ">=",DecimalHelper.add(DecimalHelper.multi(maccyear,"100",0), maccmonth,0), 0);/** 会计年月*/
		// An opening period of 711 and a request for 802 therefore sums the journal for periods
		// 711 through 802 inclusive.
		select.where("accyear*100+accmonth", "<=",DecimalHelper.add(DecimalHelper.multi(accyear,"100",0), accmonth,0), 0);/** 会计年月*/
		select.where("journaltype","1");/** 类别 （现金日记账）*/
		DBTableModel ndm = SqlExecHelper.doSelect(con, select);
		String debit = "";
		String credit = "";
		if (ndm != null && ndm.getRowCount() > 0) {
			debit = ndm.getItemValue(0, "debit");
			credit = ndm.getItemValue(0, "credit");
		} 
		if (dm == null||dm.getRowCount() == 0) {
			dm.appendRow();
		}
		
		dm.setItemValue(0, "debit", debit);
		dm.setItemValue(0, "credit", credit);
		return dm;
	}
	
	/**
	 * Gathers the ids of accounts in t_cm_cashacc with acctype "1", then takes the ledger opening
	 * balance of the ledger's first period and the sums of debit, credit, urdebit and urcredit
	 * from that period up to the request.
	 */
	private DBTableModel getCashAccountDbmodel(Connection con,String accyear, String accmonth,
								String maccyear,String maccmonth,String accountsetid)throws Exception{
		SqlSelect select = new SqlSelect("t_cm_cashacc");
		select.addSelectcolumn("accountid");
		select.where("accountsetid", accountsetid);/** 账套ID*/
		select.where("acctype", "1");/** 账户类型（现金账户）*/
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if(dm==null||dm.getRowCount()==0)
			throw new Exception("没有定义现金账户！");
		
		//组合成逗号分开的字符串
		int row=0;
		String insubvalue="";
		// Builds the IN list in row order: account ids 201 and 202 become "201,202", with no comma
		// before the first id.
		for(row=0;row<dm.getRowCount();row++){
			if(insubvalue==null||insubvalue.length()==0)
				insubvalue=dm.getItemValue(row, "accountid");
			else
				insubvalue=insubvalue+","+dm.getItemValue(row, "accountid");
		}
		
		SqlWhereInsub Insub=new SqlWhereInsub();
		Insub.setColumnname("accountid");//要查询的字段名
		Insub.setInstr(insubvalue);//in 列表的值
		Insub.setIsSubSelect(false);//是否是子查询，false为不是子查询
		
		
		select = new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("sum(nvl(fmbeginbalance,0)) beginbalance");
		select.addSelectcolumn("0 debit");
		select.addSelectcolumn("0 credit");
		select.addSelectcolumn("0 urdebit");
		select.addSelectcolumn("0 urcredit");
		select.where("accountsetid",accountsetid);/** 账套ID */
		select.where("accyear",maccyear);/** 年度 */
		select.where("accmonth",maccmonth);/** 月份*/
		select.where.addInsub(Insub);
		dm = SqlExecHelper.doSelect(con, select);
		
		select = new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("sum(nvl(fmdebit,0)) debit");
		select.addSelectcolumn("sum(nvl(fmcredit,0)) credit");
		select.addSelectcolumn("sum(nvl(urfmdebit,0)) urdebit");
		select.addSelectcolumn("sum(nvl(urfmcredit,0)) urcredit");
		select.where("accountsetid", accountsetid);/** 账套ID*/
		select.where("accyear*100+accmonth", ">=",DecimalHelper.add(DecimalHelper.multi(maccyear,"100",0), maccmonth,0), 0);/** 会计年月*/
		select.where("accyear*100+accmonth", "<=",DecimalHelper.add(DecimalHelper.multi(accyear,"100",0), accmonth,0), 0);/** 会计年月*/
		select.where.addInsub(Insub);
		DBTableModel ndm = SqlExecHelper.doSelect(con, select);
		
		String debit = "";
		String credit = "";
		String urdebit="";
		String urcredit="";
		if (ndm != null && ndm.getRowCount() > 0) {
			debit = ndm.getItemValue(0, "debit");
			credit = ndm.getItemValue(0, "credit");
			urdebit=ndm.getItemValue(0, "urdebit");
			urcredit=ndm.getItemValue(0, "urcredit");
		} 
		if (dm == null||dm.getRowCount() == 0) {
			dm.appendRow();
		}
		
		dm.setItemValue(0, "debit", debit);
		dm.setItemValue(0, "credit", credit);
		dm.setItemValue(0, "urdebit", urdebit);
		dm.setItemValue(0, "urcredit", urcredit);
		
		return dm;
	}
	
	/**
	 * Writes row 0 of the ledger model into the gl columns of row 0 of the journal model, putting
	 * the ledger opening balance in glbalance; if the ledger model has no row, those columns stay
	 * 0.
	 */
	private void onMergerDbmodel(DBTableModel journaldbmodel,DBTableModel accountdbmodel)throws Exception{
		if (journaldbmodel==null||journaldbmodel.getRowCount()==0)
			journaldbmodel.appendRow();
		if (accountdbmodel==null||accountdbmodel.getRowCount()==0)
			return	;
		journaldbmodel.setItemValue(0, "glbalance", accountdbmodel.getItemValue(0, "beginbalance"));
		journaldbmodel.setItemValue(0, "gldebit", accountdbmodel.getItemValue(0, "debit"));
		journaldbmodel.setItemValue(0, "glcredit", accountdbmodel.getItemValue(0, "credit"));
		journaldbmodel.setItemValue(0, "glurdebit", accountdbmodel.getItemValue(0, "urdebit"));
		journaldbmodel.setItemValue(0, "glurcredit", accountdbmodel.getItemValue(0, "urcredit"));
		
	}
	
}
