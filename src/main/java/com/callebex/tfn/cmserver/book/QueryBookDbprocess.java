/*
 * Answers a cash-management report query with an opening balance and the detail rows for one cash
 * account over a date range. onProcess takes the dates and account from the first row of the
 * request's data model and the business type from its parameters. It finds the accounting year and
 * month of the start date and asks isInitdate whether that period lies before the configured start
 * period. It passes that flag to getBegindDbmodel and getBookDbmodel. The opening balance is the
 * stored period balance plus the net movement from the period's first day up to the query start
 * date.
 */
package com.callebex.tfn.cmserver.book;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.cmserver.common.CnglService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class QueryBookDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		return "CM:日记账或对账单报表查询";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		
		String accyear="";
		String accmonth="";
		// The request is read by position: command 1 must be a DataCommand whose model row 0 holds
		// begindate, enddate and cashaccid, and command 2 a ParamCommand carrying busitype; any
		// other order fails the casts.
		DataCommand dc=(DataCommand)req.commandAt(1);
		ParamCommand pc=(ParamCommand)req.commandAt(2);
		DBTableModel inputdm=dc.getDbmodel();
		
		String busitype=pc.getValue("busitype");
		String accountsetid=userinfo.getAccountsetid();
		
		String begindate=inputdm.getItemValue(0, "begindate");
		String enddate=inputdm.getItemValue(0, "enddate");
		String cashaccid=inputdm.getItemValue(0, "cashaccid");
		
		// getBeginYMD gives the year at index 0 and the month at index 1; a null result stops the
		// query before any balance or detail rows are built.
		String[] ymd=AdjustService.getBeginYMD(con, begindate, accountsetid);
		if(ymd==null)
		{
			throw new Exception("查询开始日期所属期间失败！");
		}
		accyear=ymd[0];
		accmonth=ymd[1];
		
		//判断所查询期间是否为初始期间，如果为初始期间则只能查询初始期间的日记账的数据
		boolean initbook=isInitdate(con,accountsetid,accyear,accmonth);
		
		//取得查询本期初日的对应日期
		String startdate=AdjustService.getBegindate(con, accountsetid, accyear, accmonth);
		
		//查询账户的对账标准
		String accstandard=CnglService.getAccstandard(con, cashaccid);
		
		//获取出期初数
		DBTableModel beginmodel=getBegindDbmodel(con,accountsetid,accyear,accmonth,cashaccid,busitype,startdate,begindate,accstandard,initbook);
		
		//获取出日记账数据
		DBTableModel bookmodel=getBookDbmodel(con,accountsetid,accyear,accmonth,cashaccid,begindate,enddate,busitype,initbook);
		 
		DataCommand dcx1=new DataCommand();
		DataCommand dcx2=new DataCommand();
		dcx1.setDbmodel(beginmodel);
		dcx2.setDbmodel(bookmodel);
		
		// The client reads these commands by position: status, opening balance model, detail
		// model, then the account's reconciliation standard, so their order must not change.
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dcx1);
		resp.addCommand(dcx2);
		resp.addCommand(new StringCommand(accstandard));
		
	}
	
	/**
	 * 判断所查询的期间，是否为初始化期间
	 */
	private boolean isInitdate(Connection con, String accountsetid,
			String accyear, String accmonth) throws Exception {
		// Year and month become one number, year*100+month, so periods sort correctly: year 7
		// month 12 gives 712, below year 8 month 1 at 801.
		String cmaccyear=SysparamHelper.getParamValue(con, "CM.01", accountsetid);
		String cmaccmonth=SysparamHelper.getParamValue(con, "CM.02", accountsetid);
		
			String d1 = DecimalHelper.add(DecimalHelper.multi(cmaccyear, "100", 0),
					cmaccmonth, 0);

			String d2 = DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0),
					accmonth, 0);
		// Only a configured period strictly later than the queried one returns true; an equal
		// period counts as a normal period.
		if (DecimalHelper.comparaDecimal(d1, d2) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取出期初数
	 * @param accountsetid 账套id
	 * @param accyear 开始期会计年度
	 * @param accmonth 开始期会计期间
	 * @param cashaccid 出纳账户id
	 * @param busitype 0:现金日记账  1：银行存款日记账  2：银行账户对账单
	 * @param startdate 本期开始日期
	 * @param begindate 查询开始日期
	 * @param accstandard 对账标准 只对账单有效 1：白联标准   2：蓝联标准。只对账单有效
	 * @param initbook 是否查初始期间的信息。true：是  false：否
	 */
	private DBTableModel getBegindDbmodel(Connection con,
			String accountsetid, String accyear, String accmonth,
			String cashaccid, String busitype,String startdate, String begindate, String accstandard,boolean initbook) throws Exception {
		// In the initial case the stored balance row is any row for this account and type flagged
		// initflag 1, whatever its period; otherwise it is the row for exactly this year and month
		// with initflag 0, where nvl treats a null flag as 0.
		SqlSelect select=new SqlSelect("t_cm_balance");
		select.addSelectcolumn("fmbeginbalance balance");
		select.where("accountsetid",accountsetid);
		select.where("cashaccid",cashaccid);
		select.where("acctype",busitype);
		if(initbook){
			select.where("nvl(initflag,0)","1");
		}else{
			select.where("accyear",accyear);
			select.where("accmonth",accmonth);
			select.where("nvl(initflag,0)","0");
		}
		DBTableModel begindbmodel=SqlExecHelper.doSelect(con, select);
		select=null;
		// The movement source follows the business type: type 0 reads journal rows of journaltype
		// 1, type 1 reads journaltype 2, and type 2 reads the statement table.
		if(busitype.equals("0")){
			select=new SqlSelect("t_cm_journal");
			select.addSelectcolumn("sum(nvl(fmdebit,0)-nvl(fmcredit,0)) sumvalue");
			select.where("journaltype","1");
		}else if(busitype.equals("1")){
			select=new SqlSelect("t_cm_journal");
			select.addSelectcolumn("sum(nvl(fmdebit,0)-nvl(fmcredit,0)) sumvalue");
			select.where("journaltype","2");
		}else if(busitype.equals("2")){
			select=new SqlSelect("t_cm_stats");
			// Under standard "2" the statement movement is credit minus debit; every other
			// standard uses debit minus credit, as the journal does.
			if(accstandard.equals("2")){
				select.addSelectcolumn("sum(nvl(fmcredit,0)-nvl(fmdebit,0)) sumvalue");
			}else{
				select.addSelectcolumn("sum(nvl(fmdebit,0)-nvl(fmcredit,0)) sumvalue");
			}
			
		}
		select.where("cashaccid",cashaccid);
		// The range runs from startdate inclusive to begindate exclusive, so entries dated on the
		// query start day appear in the detail rows and are not counted twice in the opening
		// balance.
		select.where("busidate",">=",startdate,2);
		select.where("busidate","<",begindate,2);
		
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		String sum="";
		if(dm!=null && dm.getRowCount()>0){
			sum=dm.getItemValue(0, "sumvalue");
		}
		if(begindbmodel==null || begindbmodel.getRowCount()==0){
			begindbmodel.appendRow();
		}
		String value=begindbmodel.getItemValue(0, "balance");
		
		// The movement is added to the stored balance at two decimals: a stored 100.00 plus a net
		// movement of 25.50 gives 125.50, which replaces the balance in row 0.
		value=DecimalHelper.add(value, sum, 2);
		begindbmodel.setItemValue(0, "balance", value);
		return begindbmodel;
	}

	/**
	 * 获取出日记账数据
	 * @param initbook 是否查初始期的日记账
	 */
	private DBTableModel getBookDbmodel(Connection con,
			String accountsetid,String accyear, String accmonth, String cashaccid,
			String begindate, String enddate,String busitype, boolean initbook) throws Exception {
		// The business type picks the view with the same mapping as the opening-balance query:
		// journal view with journaltype 1 or 2, or the statement view for type 2.
		SqlSelect select=null;
		if(busitype.equals("0")){//现金日记账
			select=new SqlSelect("t_cm_journal_v");
			select.where("journaltype","1");
		}else if(busitype.equals("1")){//银行存款日记账
			select=new SqlSelect("t_cm_journal_v");
			select.where("journaltype","2");
		}else if(busitype.equals("2")){//银行账户对账单
			select=new SqlSelect("t_cm_stats_v");
		}
		select.addSelectcolumn("*");
		// The initflag filter matches the opening balance's choice, so initial-period balances
		// pair with initial-period rows only.
		if(initbook){
			select.where("nvl(initflag,0)","1");
		}else{
			select.where("nvl(initflag,0)","0");
		}
		select.where("cashaccid",cashaccid);
		// Unlike the opening-balance range, both ends are inclusive here, so rows dated on enddate
		// are returned.
		select.where("busidate",">=",begindate,2);
		select.where("busidate","<=",enddate,2);
		// Sorting by business date and then orderid gives the rows a fixed running order within
		// each day.
		select.orderAsc(new String[] { "busidate", "orderid" });  
		return SqlExecHelper.doSelect(con, select);
	}

}
