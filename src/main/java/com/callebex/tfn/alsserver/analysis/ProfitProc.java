/*
 * Profit-statement analysis queries against t_report_data. Single-period and base-period requests
 * read either the plain condition fields or the fields ending in 2, and both share getRptmodel.
 * Unlike the balance-sheet variant, a quarter or a year selects every tabindex in its range rather
 * than one latest index, so callers get all months of the period. Trend requests walk a month,
 * quarter or year range and append each period's rows into one model.
 */
package com.callebex.tfn.alsserver.analysis;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class ProfitProc extends AnalysisProc {

	
	/**
	 * 利润表报表设置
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
	 * 取基期的数据
	 * */
	public DBTableModel getBasemodel(Connection con,String reportid,DBTableModel conditemodel,String accountsetid) throws Exception{
		DBTableModel dm = null;//getBasemodel()的返回值
		String alssel = conditemodel.getItemValue(0,"alssel");
		// Base-period fields end in 2, while alssel is shared with the current period.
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
			// tabindex is 0-based here, so month 1 is tabindex 0.
			select.where("tabindex",DecimalHelper.sub(alsmonth,"1",0));
		}else if(alssel.equals("2")){//季
			// Quarter q covers tabindex 3q-3 to 3q-1, so quarter 1 is 0 to 2 and quarter 4 is 9 to
			// 11.
			ei = DecimalHelper.sub(DecimalHelper.multi(alsquarter,"3",0),"1",0);
			ai = DecimalHelper.sub(ei,"2",0);
			select.where("tabindex",">=",ai,0);
			select.where("tabindex","<=",ei,0);
		}else if(alssel.equals("3")){//年
			// Year mode takes tabindex 0 through count inclusive, using the account set value from
			// getPeriodCount as the upper bound.
			select.where("tabindex",">=","0",0);
			select.where("tabindex","<=",count,0);
		}
		dm = SqlExecHelper.doSelect(con,select);

		return dm;
	}
	
	
	public DBTableModel getRptTrenddata(Connection con,String reportid,DBTableModel conditemodel,TUserinfo userinfo) throws Exception{
		// Returns null if the range queries nothing, for example when the end year is before the
		// start year or alssel is outside 1 to 3.
		DBTableModel resultdm = null;//存储最终结果，能够连续起来的
		String alssel = conditemodel.getItemValue(0,"alssel");
		String alsyear = conditemodel.getItemValue(0,"alsyear");
		String alsyear3 = conditemodel.getItemValue(0,"alsyear3");
		String alsmonth = conditemodel.getItemValue(0,"alsmonth");
		String alsmonth3 = conditemodel.getItemValue(0,"alsmonth3");
		String alsquarter = conditemodel.getItemValue(0,"alsquarter");
		String alsquarter3 = conditemodel.getItemValue(0,"alsquarter3");
		
		SqlSelect select = null;
		DBTableModel tmpdm = null;//临时存储数据
		/**
		 * 此函数的返回值为DBTableModel，该对象中具体的表为t_report_data;
		 * */
		if(alssel.equals("1")){
			// accyear*100+tabindex orders periods across years, so 2021 month 1 to month 6 becomes
			// 202100 to 202105.
			String pv1 = DecimalHelper.add(DecimalHelper.sub(alsmonth,"1",0),DecimalHelper.multi(alsyear,"100",0),0);
			String pv2 = DecimalHelper.add(DecimalHelper.sub(alsmonth3,"1",0),DecimalHelper.multi(alsyear3,"100",0),0);
			select = new SqlSelect("t_report_data");
			select.addSelectcolumn("*");
			select.where("reportid",reportid);
			select.where("accyear*100+tabindex",">=",pv1,0);
			select.where("accyear*100+tabindex","<=",pv2,0);
		
			resultdm = SqlExecHelper.doSelect(con,select);
		}else if(alssel.equals("2")){//跨年、逐季查找
			String ei = "";
			String ai = "";
			int ay = Integer.parseInt(alsyear);
			int ay3 = Integer.parseInt(alsyear3);
			int aq = Integer.parseInt(alsquarter);
			int aq3 = Integer.parseInt(alsquarter3);
			// Every year except the last runs to quarter 4, and aq is reset to 1 after the first
			// year. So 2020 Q4 to 2021 Q1 queries exactly two quarters, each as its full
			// three-month range.
			int eq = 4;
			
			for(int k=ay;k<=ay3;k++){
				if(k==ay3){
					eq = aq3;
				}
				for(int i=aq;i<=eq;i++){
					select = new SqlSelect("t_report_data");
					select.addSelectcolumn("*");
					select.where("reportid",reportid);
					select.where("accyear",new Integer(k).toString());
					ei = DecimalHelper.sub(DecimalHelper.multi(new Integer(i).toString(),"3",0),"1",0);
					ai = DecimalHelper.sub(ei,"2",0);
					select.where("tabindex",">=",ai,0);
					select.where("tabindex","<=",ei,0);
				
					tmpdm = SqlExecHelper.doSelect(con,select);
					if(resultdm==null){
						// The first period's result supplies the structure, and later periods are
						// appended in loop order, so the combined rows follow query order.
						resultdm = tmpdm.copyStruct();
					}
					resultdm.bindMemds(tmpdm);
				}
				aq = 1;
			}
		}else if(alssel.equals("3")){//跨年计算
			String count = getPeriodCount(con,userinfo.getAccountsetid());//会计期间数
			// The trend bound is count-1, one below the bound getRptmodel uses for a single year.
			count = DecimalHelper.sub(count,"1",0);
			int ay = Integer.parseInt(alsyear);
			int ay3 = Integer.parseInt(alsyear3);
			for(int i=ay;i<=ay3;i++){
				select = new SqlSelect("t_report_data");
				select.addSelectcolumn("*");
				select.where("reportid",reportid);
				select.where("accyear",new Integer(i).toString());
				select.where("tabindex",">=","0",0);
				select.where("tabindex","<=",count,0);
			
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
