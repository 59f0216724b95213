/*
 * Balance-sheet analysis queries against t_report_data, where month m is stored at tabindex m-1
 * within accyear. Single-period and base-period requests differ only in which condition fields
 * they read (alsyear, alsquarter, alsmonth or the fields ending in 2). Both go through
 * getRptmodel, which resolves a quarter or a year to one tabindex through getMaxTabindex, the
 * latest stored index in the range. Trend requests step over a month, quarter or year range and
 * append each period's rows into one model.
 */
package com.callebex.tfn.alsserver.analysis;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/** 报表分析：资产负债表 */
public class AssliaProc extends AnalysisProc {

	/**
	 * 资产负债设置
	 * */
	public DBTableModel getRptdata(Connection con,String reportid,DBTableModel conditemodel,TUserinfo userinfo) throws Exception{
		DBTableModel dm = null;//getRptdata()的返回值
		String alssel = conditemodel.getItemValue(0,"alssel");
		String alsyear = conditemodel.getItemValue(0,"alsyear");
		String alsquarter = conditemodel.getItemValue(0,"alsquarter");
		String alsmonth = conditemodel.getItemValue(0,"alsmonth");
		String count = getPeriodCount(con,userinfo.getAccountsetid());//会计期间数
		
		dm = getRptmodel(con, reportid, alssel, alsyear, alsquarter, alsmonth,count);
		return dm;
	}

	/**
	 * 取基期数据
	 * */
	public DBTableModel getBasemodel(Connection con,String reportid,DBTableModel conditemodel,String accountsetid) throws Exception{
		DBTableModel dm = null;//getBasemodel()的返回值
		String alssel = conditemodel.getItemValue(0,"alssel");
		// Base-period fields end in 2, but alssel is shared with the current period, so both
		// periods use the same granularity.
		String alsyear = conditemodel.getItemValue(0,"alsyear2");
		String alsquarter = conditemodel.getItemValue(0,"alsquarter2");
		String alsmonth = conditemodel.getItemValue(0,"alsmonth2");
		String count = getPeriodCount(con,accountsetid);//会计期间数
		
		dm = getRptmodel(con, reportid, alssel, alsyear, alsquarter, alsmonth,count);
		return dm;
	}

	/**
	 * @param alsyear
	 * @param alssel
	 * 设置getRptdata()需要的DBTableModel
	 * */
	private DBTableModel getRptmodel(Connection con, String reportid, String alssel, String alsyear, 
									 String alsquarter, String alsmonth, String count) throws Exception {
		DBTableModel dm = null;
		String ei = "";
		String ai = "";
		
		SqlSelect select = new SqlSelect("t_report_data");
		select.addSelectcolumn("*");
		select.where("reportid",reportid);
		select.where("accyear",alsyear);
		if(alssel.equals("1")){//月
			// Month 3 selects tabindex 2.
			select.where("tabindex",DecimalHelper.sub(alsmonth,"1",0));
		}else if(alssel.equals("2")){//季
			// Quarter q spans tabindex 3q-3 to 3q-1. Quarter 4 gives ai 9 and ei 11, and only the
			// latest tabindex with data in that span is read.
			ei = DecimalHelper.sub(DecimalHelper.multi(alsquarter,"3",0),"1",0);
			ai = DecimalHelper.sub(ei,"2",0);
			String tabindex = getMaxTabindex(con,ai,ei,alsyear,reportid,count);
			select.where("tabindex",tabindex);
		}else if(alssel.equals("3")){//年
			// Year mode searches from tabindex 0 with no upper bound; when the year has no data,
			// getMaxTabindex falls back to count.
			String tabindex = getMaxTabindex(con,"0",null,alsyear,reportid,count);
			select.where("tabindex",tabindex);
		}
		dm = SqlExecHelper.doSelect(con,select);

		return dm;
	}
	
	/**
	 * 取最大tabindex,用于动态调整季，年演化后的tabindex
	 * */
	private String getMaxTabindex(Connection con,String ai,String ei,String accyear,String reportid,String count) throws Exception{
		// Returns max(tabindex) for the report and year at or above ai, capped at ei when ei is
		// given. When the query gives no row or an empty value, the cap is returned instead, or
		// count in year mode. For example, quarter 2 with data only at tabindex 3 and 4 returns 4;
		// with no data it returns 5.
		DBTableModel dm = null;
		String max = "";
		SqlSelect select = new SqlSelect("t_report_data");
		select.addSelectcolumn("max(tabindex) tabindex");
		select.where("reportid",reportid);
		select.where("accyear",accyear);
		select.where("tabindex",">=",ai,0);
		if(ei!=null&&ei.length()>0){//季
			// An upper bound of 11 or 12 is replaced by count, which widens the last quarter's
			// range up to the account set's period value.
			if(ei.equals("11")||ei.equals("12")){//找数据的最大值
				ei = count;
			}
			select.where("tabindex","<=",ei,0);
		}else{//年
			ei = count;//默认值为count
		}
		dm = SqlExecHelper.doSelect(con,select);
		if(dm==null||dm.getRowCount()==0){
			max = ei;
		}else{
			max = dm.getItemValue(0,"tabindex");
		/**此时max的值为上面select语句的value，就是MAX(TABINDEX)的值*/
			if(max.length()==0){
				max = ei;
			}
		}
		
		return max;
	}

	public DBTableModel getRptTrenddata(Connection con, String reportid,DBTableModel conditemodel,TUserinfo userinfo) throws Exception{
		// Returns null when no period is queried, for example when the start year is after the end
		// year or alssel is not 1 to 3. In quarter and year mode the year and quarter fields must
		// parse as integers, or parseInt throws.
		DBTableModel resultdm = null;//存储最终结果，能够连续起来的
		String alssel = conditemodel.getItemValue(0,"alssel");
		String alsyear = conditemodel.getItemValue(0,"alsyear");
		String alsyear3 = conditemodel.getItemValue(0,"alsyear3");
		String alsmonth = conditemodel.getItemValue(0,"alsmonth");
		String alsmonth3 = conditemodel.getItemValue(0,"alsmonth3");
		String alsquarter = conditemodel.getItemValue(0,"alsquarter");
		String alsquarter3 = conditemodel.getItemValue(0,"alsquarter3");
		
		SqlSelect select = null;
		
		if(alssel.equals("1")){
			// Year and month fold into one ordered key, accyear*100+tabindex, so one query can
			// cross year ends. For example, 2020 month 11 to 2021 month 2 gives 202010 to 202101.
			String pv1 = DecimalHelper.add(DecimalHelper.sub(alsmonth,"1",0),DecimalHelper.multi(alsyear,"100",0),0);
			String pv2 = DecimalHelper.add(DecimalHelper.sub(alsmonth3,"1",0),DecimalHelper.multi(alsyear3,"100",0),0);
		/**
		 * 此函数的返回值为DBTableModel，该对象中具体的表为t_report_data;
		 * */
			select = new SqlSelect("t_report_data");
			select.addSelectcolumn("*");
			select.where("reportid",reportid);
			select.where("accyear*100+tabindex",">=",pv1,0);
			select.where("accyear*100+tabindex","<=",pv2,0);
		
			resultdm = SqlExecHelper.doSelect(con,select);
		}else if(alssel.equals("2")){//跨年、逐季查找
			String count = getPeriodCount(con,userinfo.getAccountsetid());//会计期间数
			DBTableModel tmpdm = null;//临时存储数据
			String ei = "";
			String ai = "";
			//以下为跨年计算
			int ay = Integer.parseInt(alsyear);
			int ay3 = Integer.parseInt(alsyear3);
			int aq = Integer.parseInt(alsquarter);
			int aq3 = Integer.parseInt(alsquarter3);
			// The start quarter aq applies only to the first year and the end quarter aq3 only to
			// the last. For example, 2020 Q3 to 2021 Q2 queries 2020 Q3 and Q4, then 2021 Q1 and
			// Q2.
			int eq = 4;//默认前面的年份都是四季齐全的
			for(int k=ay;k<=ay3;k++){
				if(k==ay3){//最后一年的判断
					eq = aq3;
				}
				for(int i=aq;i<=eq;i++){//季的循环
					select = new SqlSelect("t_report_data");
					select.addSelectcolumn("*");
					select.where("reportid",reportid);
					select.where("accyear",new Integer(k).toString());
					ei = DecimalHelper.sub(DecimalHelper.multi(new Integer(i).toString(),"3",0),"1",0);
					ai = DecimalHelper.sub(ei,"2",0);
					// Each quarter is represented by a single tabindex, the latest one with data,
					// as in getRptmodel.
					String tabindex = getMaxTabindex(con,ai,ei,new Integer(k).toString(),reportid,count);
					select.where("tabindex",tabindex);
				
					tmpdm = SqlExecHelper.doSelect(con,select);
					if(resultdm==null){
						// The first result sets the column structure, and each period's rows are
						// then appended with bindMemds in loop order.
						resultdm = tmpdm.copyStruct();
					}
					resultdm.bindMemds(tmpdm);
				}
				aq = 1;//从第一季重新累计
			}
		}else if(alssel.equals("3")){//跨年计算
			String count = getPeriodCount(con,userinfo.getAccountsetid());//会计期间数
			// Each year is represented by the rows at the fixed tabindex count-1, not by
			// getMaxTabindex.
			count = DecimalHelper.sub(count,"1",0);
			int ay = Integer.parseInt(alsyear);
			int ay3 = Integer.parseInt(alsyear3);
			DBTableModel tmpdm = null;//临时存储数据
			for(int i=ay;i<=ay3;i++){
				select = new SqlSelect("t_report_data");
				select.addSelectcolumn("*");
				select.where("reportid",reportid);
				select.where("accyear",new Integer(i).toString());
				select.where("tabindex",count);
			
				tmpdm = SqlExecHelper.doSelect(con,select);
				if(resultdm==null){
					resultdm = tmpdm.copyStruct();
				}
				resultdm.bindMemds(tmpdm);
			}
		}

		return resultdm;
	}

	
}
