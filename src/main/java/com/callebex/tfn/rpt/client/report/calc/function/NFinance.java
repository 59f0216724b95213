/*
 * Supplies the finance formula functions ACCT, KEYWORD and BBQS. Each reads the per-calculation
 * ContextBean from CalcContext to get the report model, database connection and user. ACCT fills
 * missing arguments through getFm, getAccyear and getAccmonth. These prefer the explicit argument,
 * then the current tab's ParamInfo, then the model or the logged-in user. Values come from
 * NReportFuncProcessor, and failures are logged and turned into 0. In account-check mode ACCT only
 * records unknown account codes in AccountCheckManger and returns 0.
 */
package com.callebex.tfn.rpt.client.report.calc.function;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.rpt.client.report.CalcContext;
import com.callebex.tfn.rpt.client.report.ContextBean;
import com.callebex.tfn.rpt.client.report.calc.AccountCheckManger;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfn.rpt.client.report.model.TabDesc;
import com.callebex.tfn.rpt.client.report.nreport.comp.param.ParamInfo;
import com.callebex.tfn.rpt.server.report.NReportFuncProcessor;
import com.callebex.tfnserver.common.PeriodService;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Category;

public class NFinance extends BaseFunction {

	Category logger=Category.getInstance(NFinance.class);
	/**
	 * The else-if chain registers only acct, keyWord and bbqs, in that sort order.
	 */
	@Override
	protected void initFunc(Method m) {
		if(m.getName().equals("acct")){
			addFunc(m,"ACCT","账上取数","账上取数 ACCT(科目,取数类型,币种,开始年,开始月,结束年,结束月)",1);
		}else if(m.getName().equals("keyWord")){
			addFunc(m,"KEYWORD","关键字","关键字 KEYWORD(关键字名称)",2);
		}else if (m.getName().equals("bbqs")) {
				addFunc(m, "BBQS", "报表取数", "报表取数  BBQS(报表id,表页,单元格名称,年度)", 3);
		}
	}


	/**
	 * The year goes through getAccyear, so a non-positive value is treated as an offset from the
	 * tab's or user's year. Any exception is logged and 0 is returned.
	 */
	public Number bbqs(String reportid, String tabname, String cellname,
			String accyear) {
		NReportFuncProcessor p=new NReportFuncProcessor();
		accyear=getAccyear(accyear);
		try {
			String acct = p.bbqs(this.getCon(), reportid, tabname, cellname,
					accyear);
			return DecimalHelper.toDec(acct);
		} catch (Exception e) {
			logger.error("error",e);
		}
		return 0;
	}
	
	public String keyWord(String keyWord){
		ContextBean bean=(ContextBean) CalcContext.get();
		ReportModel model=bean.getModel();
		TabDesc tab=model.getTabs().get(model.getCurrentIndex());

		// A value in the current tab's keyword map wins. The built-in fallbacks below run only
		// when that value is null or empty.
		String v=tab.getMap().get(keyWord);
		if(v==null||v.length()==0){
			if(keyWord.equals("单位名称")){
				return getCompname();
			}
			if(keyWord.equals("年")){
				return this.getuser().getAccyear();
			}
			if(keyWord.equals("月")){
				if(model.getReport().getReportType().equals("月报")){
					// The tab index is zero-based, so the third tab of a 月报 report gives "3". For
					// other report types this keyword falls through to the map value.
					return model.getCurrentIndex()+1+"";
				}
			}
			if(keyWord.equals("日")){
				String accmonth=(model.getCurrentIndex()+1)+"";
				String accyear=getuser().getAccyear();
				String accountsetid=getuser().getAccountsetid();
				String enddate=PeriodService.getEndDate(getCon(), accountsetid, accyear, accmonth);
				// Takes characters 8 and 9 of the period end date that PeriodService returns for
				// the tab's month.
				return enddate.substring(8,10);
			}
			
		}
		// An unknown keyword with no map value yields an empty string rather than null.
		return v==null?"":v;
	}

	public Number acct(String acctcodes, String type,String fm, String saccyear, String accmonthstart,
			String eaccyear, String accmonthend) {
		
		AcctParam acctParam=AcctParam.parse(acctcodes);
		type=type==null?"":type;
		fm=this.getFm(fm);
		saccyear=this.getAccyear(saccyear);
		eaccyear=this.getAccyear(eaccyear);
		accmonthstart=this.getAccmonth(accmonthstart,false);
		// The start month reads the tab's start month and the end month reads its end month,
		// because of the boolean getAccmonth receives.
		accmonthend=this.getAccmonth(accmonthend,true);
		
		ReportModel model=this.getModel();
		ParamInfo paramInfo=model.getTabs().get(model.getCurrentIndex()).getParamInfo();
		// In check mode no amount is computed. Every code parsed from the argument that is missing
		// from the account set's accountcode column is added once to AccountCheckManger's list. A
		// failed query also returns 0.
		if(AccountCheckManger.getInstance().isCheckaccount()){
			List<String> list = acctParam.getAllAccount();
			Connection con=getCon();
			SqlSelect sc=new SqlSelect("t_gl_account");
			sc.addSelectcolumn("*");
			sc.where("accountsetid",getuser().getAccountsetid());
			DBTableModel dm=null;
			try {
				dm = SqlExecHelper.doSelect(con, sc);
			} catch (Exception e) {
				logger.error(e.getMessage());
				return 0;
			}
			for(int i=0;i<list.size();i++){
				int dex=dm.searchColumnvalue("accountcode", list.get(i));
				if(dex<0){//并且编码集合中不包含
					if(!AccountCheckManger.getInstance().getCodelist().contains(list.get(i))){
						AccountCheckManger.getInstance().addcode(list.get(i));
					}
				}
			}
			return 0;
		}
		boolean incunrec=false;
		String accountsetid=this.getuser().getAccountsetid();
		// The tab's account set overrides the user's unless it is empty or "0". The
		// include-unrecorded flag also comes from the tab.
		if(paramInfo!=null){
			incunrec=paramInfo.isIncUnRec();
			if(paramInfo.getAccountsetid().length()>0&&!"0".equals(paramInfo.getAccountsetid())){
				accountsetid=paramInfo.getAccountsetid();
			}
		}
	
		try {
			Connection con=getCon();

			NReportFuncProcessor p=new NReportFuncProcessor();
			String acct = p.getResult(con, acctParam, accountsetid, saccyear, accmonthstart, eaccyear, accmonthend, fm, type, incunrec);
			// When numeric transformation is on and the factor is positive, the value is
			// multiplied or divided by it at scale 20. It is then formatted to the configured
			// decimals, or to 2. For example 1234.5 divided by 1000 is 1.2345, then formatted to
			// two decimals.
			if(paramInfo!=null && paramInfo.isNumtrans()){
				if(paramInfo.getXs()>0){
					if(paramInfo.getOper().equals("乘")){
						acct=DecimalHelper.multi(acct, paramInfo.getXs()+"", 20);
					}else if(paramInfo.getOper().equals("除")){
						acct=DecimalHelper.divide(acct, paramInfo.getXs()+"", 20);
					}
				}
				if(paramInfo.isKzxsws()){
					acct=DecimalHelper.format(acct, paramInfo.getXsws());
				}else{
					acct=DecimalHelper.format(acct, 2);
				}
			}
			return DecimalHelper.toDec(acct);
		} catch (Exception e) {
	        
			logger.error("error",e);
		}
		return 0;
	}
	/**
	 * 如果无返回当前模型会计年度
	 */
	public String getAccyear(String saccyear){
		// Null counts as "0". A non-positive value is added to the tab's year, so "-1" with tab
		// year Y gives Y-1. If that is still non-positive, the user's year is used the same way.
		saccyear=saccyear==null?"0":saccyear;
		ReportModel model=this.getModel();
		ParamInfo paramInfo=model.getTabs().get(model.getCurrentIndex()).getParamInfo();
		String paramyear="0";
		if(paramInfo!=null){
			paramyear=paramInfo.getAccyear();
		}
		if(DecimalHelper.comparaDecimal(saccyear,"0")<=0){
			saccyear=DecimalHelper.add(paramyear, saccyear, 0);
		}
		if(DecimalHelper.comparaDecimal(saccyear,"0")<=0){//依旧没设置
			saccyear=DecimalHelper.add(getuser().getAccyear(), saccyear, 0);
		}
		return saccyear;
	}
	
	public String getFm(String fm){
		ReportModel model=this.getModel();
		ParamInfo paramInfo=model.getTabs().get(model.getCurrentIndex()).getParamInfo();
		String paramfm=null;
		if(paramInfo!=null){
			paramfm=paramInfo.getFm();
		}
		// An explicit currency wins, then the tab's setting. Otherwise the result is an empty
		// string.
		if(fm!=null&&fm.length()>0){
			return fm;
		}else if((fm==null||fm.length()==0)&&paramfm!=null&&paramfm.length()>0){
			return paramfm;
		}else{
			return "";
		}
	}
	/**
	 * 
	 * start为true表示取结束日期
	 * 参数优先级为：金融函数周期参数、参数设置、模型、登陆信息
	 */
	public String getAccmonth(String accmonth,boolean start){
		accmonth=accmonth==null?"0":accmonth;
		ReportModel model=this.getModel();
		ParamInfo paramInfo=model.getTabs().get(model.getCurrentIndex()).getParamInfo();
		String parammonth="0";
		if(paramInfo!=null){
			parammonth=start?paramInfo.getEndmonth():paramInfo.getStartmonth();
		}
		
		// Non-positive months are offsets from the tab's month. If still non-positive, a 月报 report
		// uses tab index+1 plus the offset and returns early; for example -1 on the third tab
		// gives 2. Other report types fall back to the user's month.
		if(DecimalHelper.comparaDecimal(accmonth,"0")<=0){
			accmonth=DecimalHelper.add(parammonth, accmonth, 0);
		}
		if(DecimalHelper.comparaDecimal(accmonth,"0")<=0&&model.getReport().getReportType().equals("月报")){//月报，取模型月份
			String month=(model.getCurrentIndex()+1)+"";
			accmonth=DecimalHelper.add(month, accmonth, 0);
			return accmonth;
		}
		if(DecimalHelper.comparaDecimal(accmonth,"0")<=0){
			accmonth=DecimalHelper.add(getuser().getAccmonth(), accmonth, 0);
		}
		
		return accmonth;
	}
	
	/**
	 * Splits a fixed sample string on "|" and prints each part.
	 */
	public static void main(String[] args) {
		String a="abc:123|ddddd|0102:0131";
		String[] ss=a.split("\\|");
		for(String s:ss){
			System.out.println(s);
		}
	}
	
	/**
	 * Returns null when CalcContext holds no bean. getCon behaves the same way.
	 */
	public  ReportModel getModel(){
		ContextBean bean=(ContextBean) CalcContext.get();
		if(bean==null){
			return null;
		}
		return bean.getModel();
	}
	
	public  Connection getCon() {
		ContextBean bean=(ContextBean) CalcContext.get();
		if(bean==null){
			return null;
		}
		return bean.getCon();
	}
	
	/**
	 * Without a context bean, falls back to the current operator.
	 */
	public TUserinfo getuser(){
		ContextBean bean=(ContextBean) CalcContext.get();
		if(bean!=null){
			return bean.getUserinfo();
		}else{
			return TUserinfo.getCurrentoperator();
		}	
	}
	
	@Override
	public String getType() {
		return "财务函数";
	}
	
	/**
	 * Reads the user's account set row. A failed query or no rows gives an empty string; otherwise
	 * the companyname of the first row is returned.
	 */
	public String getCompname(){
		Connection con=getCon();
		SqlSelect sc=new SqlSelect("t_sys_accountset");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", getuser().getAccountsetid(), 0));
		DBTableModel dm=null;
		try {
			dm = SqlExecHelper.doSelect(con, sc);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			
		}
		if(dm==null||dm.getRowCount()==0){
			return "";
		}
		String companyname=dm.getItemValue(0, "companyname");
		return companyname;
	}
}
