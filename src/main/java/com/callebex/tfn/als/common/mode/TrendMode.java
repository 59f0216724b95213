/*
 * Builds the trend grid: one output row per analysis item, with one amount column per month,
 * quarter or year between the condition's start and end periods, as alssel 1, 2 or 3 selects.
 * getAnalysismodel indexes the report data by year, period and cell, then hands each row to a
 * period builder. That builder looks up each period's amount, writes it, and calls onTrendAls to
 * replace it with a difference when trendtype asks for one. setAnaflag must be called before a
 * quarter run, since the flag decides whether a quarter takes its latest month's value or the sum
 * of its months.
 */
package com.callebex.tfn.als.common.mode;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

/**
 * 趋势分析
 *
 */
public class TrendMode extends AnalysisBaseMode {
	/**
	 * Read only by the quarter analysis: "1" takes one value per quarter, and anything else sums
	 * the quarter's months.
	 */
	String anaflag = "";
	public void setAnaflag(String anaflag){
		this.anaflag = anaflag;
	}
	public void getAnalysismodel(
			DBTableModel rptitemmodel,
			DBTableModel rptdatamodel,
			DBTableModel alsitemmodel,
			DBTableModel conditemodel,
			DBTableModel alsdbmodel,
			String count){
		alsdbmodel.clearAll();
		String alssel = conditemodel.getItemValue(0, "alssel");
		String[] indexcolname = null;
		// Year data has no period column, so its index leaves out tabindex. The key order here
		// must match the order of the search values in the lookup methods.
		if(alssel.equals("3")){
			indexcolname = new String[]{"accyear","cellrow","cellcol"};
		}else{
			indexcolname = new String[]{"accyear","tabindex","cellrow","cellcol"};
		}
		rptdatamodel.createIndex(indexcolname);
		rptitemmodel.createIndex(new String[]{"rptcolname"});
		String itemname = "";
		String itemstage = "";
		String genmode = "";
		String genlogic = "";
		// Name of the first period's column. onTrendAls leaves that column raw and, for trendtype
		// 2, measures every later column against it.
		String basecolname = getBaseColumn(alssel,conditemodel);
		for(int row=0;row<alsitemmodel.getRowCount();row++){
			itemstage = alsitemmodel.getItemValue(row, "itemstage");
			itemname = alsitemmodel.getItemValue(row, "itemname");
			for(int i=1;i<Integer.parseInt(itemstage);i++){
				itemname = "  " + itemname;
			}
			genmode = alsitemmodel.getItemValue(row, "genmode");
			genlogic = alsitemmodel.getItemValue(row, "genlogic");
			
			int nr = alsdbmodel.getRowCount();
			alsdbmodel.appendRow();
			alsdbmodel.setItemValue(nr, "item", itemname);
			// Only alssel 1, 2 and 3 fill in amounts; any other value leaves the row holding just
			// its item name.
			if(alssel.equals("1")){
				genMonthAnalysismodel(rptitemmodel,rptdatamodel,conditemodel,alsdbmodel,nr,genmode,genlogic,count,basecolname);
			}else if(alssel.equals("2")){
				//季度分析
				genQuarterAnalysismodel(rptitemmodel,rptdatamodel,conditemodel,alsdbmodel,nr,genmode,genlogic,basecolname,anaflag);
			}else if(alssel.equals("3")){
				genYearAnalysismodel(rptitemmodel,rptdatamodel,conditemodel,alsdbmodel,nr,genmode,genlogic,basecolname);
			}
		}
	}
	
	private void genYearAnalysismodel(
			DBTableModel rptitemmodel,
			DBTableModel rptdatamodel,
			DBTableModel conditemodel,
			DBTableModel alsdbmodel,
			int nr,
			String genmode,
			String genlogic,
			String basecolname){
		String alsyear = conditemodel.getItemValue(0, "alsyear");
		String alsyear3 = conditemodel.getItemValue(0, "alsyear3");
		String trendtype = conditemodel.getItemValue(0, "trendtype");
		int ay = Integer.parseInt(alsyear);
		int ay3 = Integer.parseInt(alsyear3);
		String colname = "";
		String alsvalue = "";
		String tmpvalue = "";
		// One column per year, such as "amount2021y2021". tmpvalue carries the previous year's raw
		// amount for trendtype 3.
		for(int y=ay;y<=ay3;y++){
			colname = "amount"+y+"y"+y;
			if(genmode.equals("0")){
				alsvalue = "";
			}else if(genmode.equals("1")){
				alsvalue = getAlsrptZB(genlogic,rptitemmodel);
				if(alsvalue==null){
					alsvalue="0";
				}else{
					alsvalue = getYearTrendAlsrptValue(alsvalue,y+"",rptdatamodel);
				}
			}
			alsdbmodel.setItemValue(nr, colname, alsvalue);
			onTrendAls(trendtype,basecolname,colname,alsvalue,tmpvalue,genmode,alsdbmodel,nr);
			tmpvalue = alsvalue;
		}
	}
	
	private void genMonthAnalysismodel(
			DBTableModel rptitemmodel,
			DBTableModel rptdatamodel,
			DBTableModel conditemodel,
			DBTableModel alsdbmodel,
			int nr,
			String genmode,
			String genlogic,
			String count,
			String basecolname){
		String alsyear = conditemodel.getItemValue(0, "alsyear");
		String alsmonth = conditemodel.getItemValue(0, "alsmonth");
		String alsyear3 = conditemodel.getItemValue(0, "alsyear3");
		String alsmonth3 = conditemodel.getItemValue(0, "alsmonth3");
		String trendtype = conditemodel.getItemValue(0, "trendtype");
		
		int ay = Integer.parseInt(alsyear);
		int ay3 = Integer.parseInt(alsyear3);
		int am = Integer.parseInt(alsmonth);
		int am3 = Integer.parseInt(alsmonth3);
		
		// count is the last month of every year except the final one, where the end month takes
		// over.
		int endperiod = Integer.parseInt(count);
		int startperiod = am;
		String colname = "";
		String alsvalue = "";
		String tmpvalue = "";
		for(int y=ay;y<=ay3;y++){
			// The first year starts at the start month, and later years start at 1 (startperiod is reset
			// below). Only the final year stops at the end month. From 2020/11 to 2021/2 with
			// count 12 this gives amount2020m11, amount2020m12, amount2021m1 and amount2021m2.
			if(y==ay3){
				endperiod = am3;
			}
			for(int m=startperiod;m<=endperiod;m++){
				colname = "amount"+y+"m"+m;
				if(genmode.equals("0")){
					alsvalue = "";
				}else if(genmode.equals("1")){
					alsvalue = getAlsrptZB(genlogic,rptitemmodel);
					if(alsvalue==null){
						alsvalue = "0";
					}else{
						alsvalue = getMonthTrendAlsrptValue(alsvalue,y+"",m+"",rptdatamodel);
					}
				}
				alsdbmodel.setItemValue(nr, colname, alsvalue);
				onTrendAls(trendtype,basecolname,colname,alsvalue,tmpvalue,genmode,alsdbmodel,nr);
				tmpvalue = alsvalue;
			}
			startperiod = 1;
		}
	}
	
	private void genQuarterAnalysismodel(
			DBTableModel rptitemmodel,
			DBTableModel rptdatamodel,
			DBTableModel conditemodel,
			DBTableModel alsdbmodel,
			int nr,
			String genmode,
			String genlogic,
			String basecolname,
			String anaflag){
		String alsyear = conditemodel.getItemValue(0, "alsyear");
		String alsquarter = conditemodel.getItemValue(0, "alsquarter");
		String alsyear3 = conditemodel.getItemValue(0, "alsyear3");
		String alsquarter3 = conditemodel.getItemValue(0, "alsquarter3");
		String trendtype = conditemodel.getItemValue(0, "trendtype");
		
		int ay = Integer.parseInt(alsyear);
		int ay3 = Integer.parseInt(alsyear3);
		int aq = Integer.parseInt(alsquarter);
		int aq3 = Integer.parseInt(alsquarter3);
		
		// Every year except the last runs to quarter 4. The first year starts at the start quarter
		// and later years start at 1, so 2020 q3 to 2021 q2 gives q3, q4, q1 and q2.
		int endperiod = 4;
		int startperiod = aq;
		String colname = "";
		String alsvalue = "";
		String tmpvalue = "";
		for(int y=ay;y<=ay3;y++){
			if(y==ay3){
				endperiod = aq3;
			}
			for(int m=startperiod;m<=endperiod;m++){
				colname = "amount"+y+"q"+m;
				if(genmode.equals("0")){
					alsvalue = "";
				}else if(genmode.equals("1")){
					alsvalue = getAlsrptZB(genlogic,rptitemmodel);
					if(alsvalue==null){
						alsvalue = "0";
					}else{
						alsvalue = getQuarterTrendAlsrptValue(alsvalue,y+"",m+"",rptdatamodel,anaflag);
					}
				}
				alsdbmodel.setItemValue(nr, colname, alsvalue);
				onTrendAls(trendtype,basecolname,colname,alsvalue,tmpvalue,genmode,alsdbmodel,nr);
				tmpvalue = alsvalue;
			}
			startperiod = 1;
		}
	}
	
	/**
	 * Works like getAlsrptValue but puts the year first in the key, matching the (accyear,
	 * cellrow, cellcol) index.
	 */
	private String getYearTrendAlsrptValue(String zb,String year,DBTableModel rptdatamodel){
		String[] zbs = zb.split(":");
		String zb_r = zbs[0];
		String zb_c = zbs[1];
		zb_r = DecimalHelper.sub(zb_r,"1",0);
		zb_c = DecimalHelper.sub(zb_c,"1",0);
		String[] indexvalue = new String[]{year,zb_r,zb_c};
		int[] frs = rptdatamodel.searchByindex(indexvalue);
		if(frs==null||frs.length==0){
			return "0";
		}
		String value = "";
		for(int i=0;i<frs.length;i++){
			value = DecimalHelper.add(value,rptdatamodel.getItemValue(frs[i], "itemname"),2);
		}
		return value;
	}
	private String getMonthTrendAlsrptValue(String zb,String year,String month,DBTableModel rptdatamodel){
		String[] zbs = zb.split(":");
		String zb_r = zbs[0];
		String zb_c = zbs[1];
		zb_r = DecimalHelper.sub(zb_r,"1",0);
		zb_c = DecimalHelper.sub(zb_c,"1",0);
		// tabindex counts months from zero, so month 11 is searched as 10.
		month = DecimalHelper.sub(month,"1",0);
		String[] indexvalue = new String[]{year,month,zb_r,zb_c};
		int[] frs = rptdatamodel.searchByindex(indexvalue);
		if(frs==null||frs.length==0){
			return "0";
		}
		String value = "";
		for(int i=0;i<frs.length;i++){
			value = DecimalHelper.add(value,rptdatamodel.getItemValue(frs[i], "itemname"),2);
		}
		return value;
	}
	private String getQuarterTrendAlsrptValue(String zb,String year,String quarter,DBTableModel rptdatamodel,String anaflag){
		// These are the quarter's last and first tabindex values: quarter 2 gives ei = 5 and ai =
		// 3, which are months 6 down to 4.
		String ei = DecimalHelper.sub(DecimalHelper.multi(quarter, "3", 0), "1", 0);
		String ai = DecimalHelper.sub(ei, "2", 0);
		
		String[] zbs = zb.split(":");
		String zb_r = zbs[0];
		String zb_c = zbs[1];
		zb_r = DecimalHelper.sub(zb_r,"1",0);
		zb_c = DecimalHelper.sub(zb_c,"1",0);
		
		int k = Integer.parseInt(ei);
		int s = Integer.parseInt(ai);
		String[] indexvalue = null;
		int[] frs = null;
		String sumvalue = "0";
		// Scans backwards from the quarter's last month. With anaflag "1" the first record found
		// is returned as it is, so the quarter takes its latest month that has data. Otherwise
		// every month adds to a total that starts at "0".
		for(;k>=s;k--){
			indexvalue = new String[]{year,k+"",zb_r,zb_c};
			frs = rptdatamodel.searchByindex(indexvalue);
			if(frs==null||frs.length==0){
				continue;
			}
			for(int i=0;i<frs.length;i++){
				if(anaflag.equals("1")){
					return rptdatamodel.getItemValue(frs[i], "itemname");
				}else{
					sumvalue = DecimalHelper.add(sumvalue,rptdatamodel.getItemValue(frs[i], "itemname"),2);
				}
			}
		}
		return sumvalue;
	}
	
	/**
	 * The name must be built exactly as the period loops build theirs, because onTrendAls compares
	 * the two by string equality.
	 */
	private String getBaseColumn(String alssel,DBTableModel conditemodel){
		String basecolname = "";
		if(alssel.equals("1")){
			String alsyear = conditemodel.getItemValue(0, "alsyear");
			String alsmonth = conditemodel.getItemValue(0, "alsmonth");
			basecolname = "amount"+alsyear+"m"+alsmonth;
		}else if(alssel.equals("2")){
			String alsyear = conditemodel.getItemValue(0, "alsyear");
			String alsquarter = conditemodel.getItemValue(0, "alsquarter");
			basecolname = "amount"+alsyear+"q"+alsquarter;
		}else if(alssel.equals("3")){
			String alsyear = conditemodel.getItemValue(0, "alsyear");
			basecolname = "amount"+alsyear+"y"+alsyear;
		}
		return basecolname;
	}
	
	/**
	 * Trendtype 1 keeps the raw amounts. Type 2 replaces each later column with its amount minus
	 * the base column, and type 3 with its amount minus the previous period's raw amount, both at
	 * two decimals. Amounts 100, 130, 90 become 100, 30, -10 under type 2 and 100, 30, -40 under
	 * type 3.
	 */
	private void onTrendAls(String trendtype,String basecolname,String trendcolname,String alsvalue,String tmpvalue,String genmode,DBTableModel alsdbmodel,int nr){
		if(genmode.equals("0")){
			return;
		}
		if(trendtype.equals("1")){
			return;
		}
		// The base column is skipped so it keeps its raw value, which type 2 reads for every later
		// column.
		if(basecolname.equals(trendcolname)){
			return;
		}
		String trendvalue = "";
		if(trendtype.equals("2")){
			String orivalue = alsdbmodel.getItemValue(nr, basecolname);
			trendvalue = DecimalHelper.sub(alsvalue, orivalue, 2);
		}else if(trendtype.equals("3")){
			trendvalue = DecimalHelper.sub(alsvalue, tmpvalue, 2);
		}
		
		alsdbmodel.setItemValue(nr, trendcolname, trendvalue);
	}
	
}
