/*
 * Turns fixed-asset accounting on for an account set at a chosen start period, and turns it off
 * again. onInitCheckout refuses a second start and checks the period against the general-ledger
 * state. It then compares per-account card totals with general-ledger balances, keeping any
 * differences as text in info without stopping. After that it carries the initial cards forward,
 * builds the balance table and sets the account-set and system-parameter flags. unInitCheckout
 * runs guard checks and then undoes those steps. Progress text reaches the transaction manager
 * only after setTransactionid gives a non-negative id.
 */
package com.callebex.tfn.faserver.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.balance.GdzcBalanceService;
import com.callebex.tfn.faserver.gdzc.GdzcService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class FAInitCheckoutProc {
	public FAInitCheckoutProc() {
	}

	/**
	 * 初启结账
	 * @param con
	 * @param accountsetid
	 * @param accyear String 年
	 * @param accmonth String 月
	 * @throws Exception
	 */
	public void onInitCheckout(Connection con,String accountsetid,String accyear,
			String accmonth,TUserinfo userinfo) throws Exception{
		appendTranscationmsg("开始启用固定资产");
		String facheckout = GdzcService.getFAInitCheckout(con,accountsetid);
		// The started flag must be exactly the string "1" to block; any other value lets the start
		// go ahead.
		if(facheckout.equals("1")){
			throw new Exception("固定资产期初已经结账，不能重复启用！");
		}
		appendTranscationmsg("开始检查启用期间");				
		//判断期间是否允许启用
		SqlSelect select = new SqlSelect("t_sys_accountset");
		select.addSelectcolumn("glcheckout");
		select.addSelectcolumn("startyear");
		select.addSelectcolumn("startmonth");
		select.where("accountsetid",accountsetid);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		String glcheckout = "0";
		String startyear ="";
		String startmonth="";
		// With no account-set row the defaults stand: the ledger counts as not closed and the
		// start year and month stay empty.
		if(dm != null && dm.getRowCount()>0){
			glcheckout = dm.getItemValue(0,"glcheckout"); 
			startyear = dm.getItemValue(0,"startyear");
			startmonth = dm.getItemValue(0,"startmonth");
		}
		// Period key is year*100+month, so year 5 month 3 gives 503; keys are compared as
		// decimals, never as text.
		String famm = DecimalHelper.add(DecimalHelper.multi(accyear,"100",0),accmonth,0);
		if(glcheckout.equals("1")){//如果总账已经结账，判断启用期间是否是总账最小未结账期间
			String glmm = GdzcService.getGLMinCheckoutUsemm(con,accountsetid);
			if(DecimalHelper.comparaDecimal(glmm,famm) != 0){
				throw new Exception("启用期间("+accyear+"-"+accmonth+")不是总账最小未结账期间，固定资产无法启用！");
			}
		}else{//如总账未结，判断启用期间是否是账套的启用期间
			String glmm = DecimalHelper.add(DecimalHelper.multi(startyear,"100",0),startmonth,0);
			if(DecimalHelper.comparaDecimal(glmm,famm) != 0){
				throw new Exception("启用期间("+accyear+"-"+accmonth+")不是账套启用期间，固定资产无法启用！");
			}
		}
		appendTranscationmsg("开始检查财务总账与固定资产对账");
		// 与总账对账
		//查询系统参数，
		String saccyear = SysparamHelper.getParamValue(con,"GL.01",accountsetid);
		String saccmonth = SysparamHelper.getParamValue(con,"GL.02",accountsetid);
		//查考固定资产卡片使用到的科目
		DBTableModel gdzcAccdm = getAccountidDbmodel(con,"1",accountsetid);
		setAccountDbmodelValue(con,gdzcAccdm,saccyear,saccmonth,accountsetid);
		DBTableModel depreAccdm = getAccountidDbmodel(con,"2",accountsetid);				
		setAccountDbmodelValue(con,depreAccdm,saccyear,saccmonth,accountsetid);
		DBTableModel todecAccdm = getAccountidDbmodel(con,"3",accountsetid);				
		setAccountDbmodelValue(con,todecAccdm,saccyear,saccmonth,accountsetid);
								
		String beginvalue="",glbalance="";
		StringBuffer sbuf = new StringBuffer();
		// Amounts are summed over all account rows before comparing, at two decimals, so
		// differences between accounts that cancel each other out produce no message.
		for(int row = 0; row < gdzcAccdm.getRowCount(); row++){
			beginvalue = DecimalHelper.add(beginvalue,gdzcAccdm.getItemValue(row,"beginvalue"),2);
			glbalance = DecimalHelper.add(glbalance,gdzcAccdm.getItemValue(row,"glbalance"),2);
		}
		String iserr = DecimalHelper.sub(beginvalue,glbalance,2);				
		// A difference only adds a message; the start continues regardless.
		if(DecimalHelper.comparaDecimal(iserr,"0") != 0){
			appendTranscationmsg("固定资产科目与总账科目金额存在差异，差异金额："+iserr);				
			sbuf.append("固定资产科目与总账科目金额存在差异，差异金额："+iserr+"\n");
		}
					
		beginvalue="";
		glbalance="";
		for(int row = 0; row < depreAccdm.getRowCount(); row++){
			beginvalue = DecimalHelper.add(beginvalue,depreAccdm.getItemValue(row,"beginvalue"),2);
			glbalance = DecimalHelper.add(glbalance,depreAccdm.getItemValue(row,"glbalance"),2);
		}
		iserr = DecimalHelper.sub(beginvalue,glbalance,2);				
		if(DecimalHelper.comparaDecimal(iserr,"0") != 0){
			appendTranscationmsg("累计折旧科目与总账科目金额存在差异，差异金额："+iserr);				
			sbuf.append("累计折旧科目与总账科目金额存在差异，差异金额："+iserr+"\n");
		}
		
		beginvalue="";
		glbalance="";
		for(int row = 0; row < todecAccdm.getRowCount(); row++){
			beginvalue = DecimalHelper.add(beginvalue,todecAccdm.getItemValue(row,"beginvalue"),2);
			glbalance = DecimalHelper.add(glbalance,todecAccdm.getItemValue(row,"glbalance"),2);
		}
		iserr = DecimalHelper.sub(beginvalue,glbalance,2);				
		if(DecimalHelper.comparaDecimal(iserr,"0") != 0){
			appendTranscationmsg("减值准备科目与总账科目金额存在差异，差异金额："+iserr);				
			sbuf.append("减值准备科目与总账科目金额存在差异，差异金额："+iserr+"\n");
		}
		
		// info is left untouched when all three groups match, so it holds the joined messages only
		// after a run that found a difference.
		if(sbuf.length()>0){
			this.info = sbuf.toString();
		}
		this.setInfo(info);
		//取转帐到期间		
		FATransYM ym = new FATransYM();
		// Passing true makes getTransYM return the start period itself, so cards and balances are
		// carried into the same year and month.
		ym.getTransYM(con, accountsetid, accyear, accmonth, true);
		String taccyear = ym.getTaccyear();
		String taccmonth = ym.getTaccmonth();
		
		//检查固定资产期初结账后是否有异动卡片
		GdzcService.onCheckInitStartdate(con,accountsetid,accyear,accmonth);
		
		//结转固定资产卡片
		appendTranscationmsg("开始期初卡片结转");
		// Cards are carried forward before balances are generated, and the flags are written only
		// after both, so an exception above leaves the flags unchanged.
		FACheckoutService.onTransferCard(con,accountsetid,accyear,accmonth,
				taccyear,taccmonth,true,userinfo);
			
		appendTranscationmsg("更新卡片余额表");
		GdzcBalanceService.genBalance(con,accountsetid,accyear,accmonth,
				taccyear,taccmonth,true);
			
		// 更新账套固定资产启用标记
		appendTranscationmsg("更新账套固定资产启用标记");
		FACheckoutService.onUpdateAccountset(con,accountsetid,"1");
			
		// 更新系统参数固定资产启用期间，固定资产使用标记
		appendTranscationmsg("更新系统参数固定资产启用期间");
		FACheckoutService.onUpdateSysparam(con,accountsetid,taccyear,taccmonth);
		
		appendTranscationmsg("处理完成固定资产已经启用");
	}	
	/**
	 * Newline-joined reconciliation messages, null on a fresh instance until a run finds a
	 * difference.
	 */
	String info = null;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	/**
	 * 初启反结账
	 * @param con
	 * @param accountsetid
	 * @param accyear String 年
	 * @param accmonth String 月
	 * @throws Exception
	 */
	public void unInitCheckout(Connection con,String accountsetid,String accyear,
			String accmonth,TUserinfo userinfo) throws Exception{
		appendTranscationmsg("开始反启用固定资产");
		appendTranscationmsg("开始检查期初是否启用 ");
		String facheckout = GdzcService.getFAInitCheckout(con,accountsetid);
		if(!facheckout.equals("1")){
			throw new Exception("固定资产期初尚未结账，不能反启用！");
		}
		//检查与总账的对账结果
		appendTranscationmsg("开始检查固定资产启用期间，总账是否结账 ");
		// A closed ledger period for the start year and month blocks reversal.
		String glcheckout = GdzcService.getGLCheckout(con,accountsetid,accyear,accmonth);
		if(glcheckout.equals("1")){
			throw new Exception("总账期间("+accyear+"-"+accmonth+")已经结账，不能反启用");
		}
		
		DBTableModel dm = GdzcService.getNotYMCardDbmodel(con,accountsetid,accyear,accmonth);
		if(dm != null && dm.getRowCount()>0){
			throw new Exception("后续期间存在固定资产卡片，不能反启用！");
		}
		
		// Every guard runs before the first delete below; isCardDelete must return true to
		// continue.
		boolean isDelete = GdzcService.isCardDelete(con,accountsetid,accyear,accmonth);
		if(!isDelete){
			throw new Exception("资产卡片已经转凭证,或变动、或计提、或清理，不能反启用");
		}
		appendTranscationmsg("回退余额表 ");
		// Empty strings fill the second period pair here, whereas the period-end reversal passes
		// the closed period.
		GdzcBalanceService.delBalance(con,accountsetid,accyear,accmonth,"","");
		appendTranscationmsg("删除启用期间卡片");
		FACheckoutService.unTransferCard(con,accountsetid,accyear,accmonth);
		appendTranscationmsg("更新账套固定资产启用标记");
		FACheckoutService.onUpdateAccountset(con,accountsetid,"0");
		appendTranscationmsg("更新系统参数固定资产启用期间");
		// Empty year and month clear the start period written by onInitCheckout.
		FACheckoutService.onUpdateSysparam(con,accountsetid,"","");
		appendTranscationmsg("处理完成固定资产已经反启用");
	}
	/**
	** 取某个科目分类的科目的期初值
	*/
	private DBTableModel getAccountidDbmodel(Connection con ,String accountflag, String accountsetid) throws Exception{
		// accountflag picks the grouping column and summed amount: 1 sums originalvalue by
		// gdzcaccountid, 2 sums alreadyvalue by depreaccountid, 3 sums todec by todecaccountid;
		// only cards with initflag 1 count, and null amounts count as zero.
		SqlSelect jselect = new SqlSelect("t_fa_card");				
		if(accountflag.equals("1")){
			jselect.addSelectcolumn("gdzcaccountid accountid");
			jselect.addSelectcolumn("sum(nvl(originalvalue,0)) beginvalue");
			jselect.groupcolumns.add(new SqlGroupcolumn("gdzcaccountid"));
		}else if(accountflag.equals("2")){
			jselect.addSelectcolumn("depreaccountid accountid");
			jselect.addSelectcolumn("sum(nvl(alreadyvalue,0)) beginvalue");
			jselect.groupcolumns.add(new SqlGroupcolumn("depreaccountid"));
		}else if(accountflag.equals("3")){
			jselect.addSelectcolumn("todecaccountid accountid");
			jselect.addSelectcolumn("sum(nvl(todec,0)) beginvalue");
			jselect.groupcolumns.add(new SqlGroupcolumn("todecaccountid"));	
		}
		// The constant 0 gives each row a glbalance column, so rows with no ledger match compare
		// against zero.
		jselect.addSelectcolumn("0 glbalance ");
		jselect.where("accountsetid",accountsetid);
		jselect.where("initflag","1");	
		return SqlExecHelper.doSelect(con,jselect);
	}
	/**
	 * 从总账取固定资产科目的期初
	 * @param con Connection
	 * @param dbmodel DBTableModel
	 * @param accyear String
	 * @param accmonth String
	 * @param accountsetid String
	 * @throws Exception
	 */
	private void setAccountDbmodelValue(Connection con,DBTableModel dbmodel,String accyear,
			String accmonth,String accountsetid) throws Exception{
		// Rows are updated in place; only the first ledger row is read, since the query returns
		// one sum.
		for(int row = 0; row < dbmodel.getRowCount(); row++){
			String accountid = dbmodel.getItemValue(row,"accountid");
			DBTableModel gldm = getGlBalanceDBmodel(con,accountid,accyear,accmonth,accountsetid);
			if(gldm != null && gldm.getRowCount() != 0){
				dbmodel.setItemValue(row,"glbalance",gldm.getItemValue(0,"endbalance"));
			}
		}
	}

	private DBTableModel getGlBalanceDBmodel(Connection con,String accountid,String accyear, String accmonth, String accountsetid) throws Exception{
		DBTableModel dm = null;		
		// An empty account id returns null, leaving that row's glbalance at 0.
		if(accountid.equals("")||accountid.length() == 0 ){
			return dm;
		}
		SqlSelect select = new SqlSelect("t_gl_accountbalance");		
		if(accmonth.equals("1")){
			select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");	
		}else{
			select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");	
		}
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		select.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		// The month is fixed at 1 whatever accmonth is, so the result is the summed month-1
		// fmendbalance for that year and account.
		select.where.addSubcond(new SqlWheresubcond("accmonth", "=", "1", 0));
		select.where.addSubcond(new SqlWheresubcond("accountid", "=", accountid, 0));
		dm = SqlExecHelper.doSelect(con,select);	
		return dm;
	}
	/**
	 * Stays -1 unless setTransactionid is called, in which case messages go only to standard
	 * output.
	 */
	int transactionid = -1;
	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
	void appendTranscationmsg(String msg){
		System.out.println(msg);
		if(transactionid<0)
			return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}
}
