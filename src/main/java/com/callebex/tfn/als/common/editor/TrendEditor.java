/*
 * Builds a trend analysis with one amount column per period, from the start period to the end
 * period read from the condition row. A single generator builds both layouts and adds the leading
 * item column only for the data model, so the condition model must be set before either getter is
 * called; monthly layouts also need the period count. Field names follow
 * amount<year><m|q|y><period>. genAnalysisDbmodel passes the condition model, the analysis type
 * and the period count to TrendMode.
 */
package com.callebex.tfn.als.common.editor;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.als.common.mode.TrendMode;

import java.util.Vector;

public class TrendEditor extends AnalysisBaseEditor {

	public DBTableModel getRightDBModel() {
		return new DBTableModel(getTrendDBcolumnDisplayInfos(true));
	}

	public DBTableModel getAlsDBModel() {
		return new DBTableModel(getTrendDBcolumnDisplayInfos(false));
	}
	private Vector<DBColumnDisplayInfo> getTrendDBcolumnDisplayInfos(boolean isright){
		Vector<DBColumnDisplayInfo> infos=new Vector<DBColumnDisplayInfo>();		
		DBColumnDisplayInfo col=null;
		if(!isright){
			col=new DBColumnDisplayInfo("item","varchar");
			infos.add(col);
		}
		String alssel=conditemodel.getItemValue(0,"alssel");
		// trendtype 1 keeps the labels plain. Otherwise the first column is tagged (原值) and later
		// columns get the prefix: 2 gives 定基差值 (difference from the fixed base) and 3 gives 环比差值
		// (difference from the previous period). Any other value leaves those later labels bare.
		String trendtype=conditemodel.getItemValue(0,"trendtype");
		String prefix="";
		if(!trendtype.equals("1")){
			 if(trendtype.equals("2")){
				 prefix="(定基差值)";
			 }else if(trendtype.equals("3")){
				 prefix="(环比差值)";
			 }
		 }
		//月
		 if(alssel.equals("1")){				
			 genMonthInfos(infos,trendtype,prefix);		
		 }else if(alssel.equals("2")){//季
			 genQuarterInfos(infos,trendtype,prefix);
		 }else if(alssel.equals("3")){//年
			 genYearInfos(infos,trendtype,prefix);
		 }
		 // An alssel outside 1–3 adds no period columns, so the layout holds only the item column
		 // or nothing.
		 return infos;
	}
	/**
	 * One column per year from alsyear to alsyear3 inclusive; the year appears twice in the field
	 * name, for example amount<y>y<y>.
	 */
	private void genYearInfos(Vector<DBColumnDisplayInfo> infos,String trendtype,String prefix){		
		String alsyear=conditemodel.getItemValue(0,"alsyear");
		String alsyear3=conditemodel.getItemValue(0,"alsyear3");
		int ay=Integer.parseInt(alsyear);
	    int ay3=Integer.parseInt(alsyear3);
		DBColumnDisplayInfo col=null;
		for(int y=ay;y<=ay3;y++){	
			if(y==ay){
				col=new DBColumnDisplayInfo("amount"+y+"y"+y,"number",y+"年"+(trendtype.equals("1")?"":"(原值)"));
			}else{
				col=new DBColumnDisplayInfo("amount"+y+"y"+y,"number",y+"年"+(trendtype.equals("1")?"":prefix));
			}
			col.setNumberDisplayformat("#,##0.00");
			infos.add(col);
		}
	}
	/**
	 * The first year runs from the start month to the period count, middle years run from 1 to the
	 * period count, and the last year stops at alsmonth3. Example: period count 12, start month 11
	 * of year A, end month 2 of year A+1 gives four columns: A m11, A m12, A+1 m1, A+1 m2.
	 */
	private void genMonthInfos(Vector<DBColumnDisplayInfo> infos,String trendtype,String prefix){
		String alsyear=conditemodel.getItemValue(0,"alsyear");
		String alsmonth=conditemodel.getItemValue(0,"alsmonth");
		String alsyear3=conditemodel.getItemValue(0,"alsyear3");
		String alsmonth3=conditemodel.getItemValue(0,"alsmonth3");
		int ay=Integer.parseInt(alsyear);
	    int ay3=Integer.parseInt(alsyear3);
	    int am=Integer.parseInt(alsmonth);
	    int am3=Integer.parseInt(alsmonth3);
	    int endperiod=Integer.parseInt(this.getPeriodcount());//期间数
	    int startperiod=am;
	    DBColumnDisplayInfo col=null;
		for(int y=ay;y<=ay3;y++){		
			if(y==ay3) endperiod=am3;
			for(int m=startperiod;m<=endperiod;m++){			
				if(y==ay&&m==startperiod){
					col=new DBColumnDisplayInfo("amount"+y+"m"+m,"number",y+"年第"+m+
							"期"+(trendtype.equals("1")?"":"(原值)"));
				}else{
					col=new DBColumnDisplayInfo("amount"+y+"m"+m,"number",y+"年第"+m+
							"期"+(trendtype.equals("1")?"":prefix));
				}
				col.setNumberDisplayformat("#,##0.00");
				infos.add(col);
			}	
			// Every year after the first starts again at period 1.
			startperiod=1;
		}
	}
	private void genQuarterInfos(Vector<DBColumnDisplayInfo> infos,String trendtype,String prefix){
		String alsyear=conditemodel.getItemValue(0,"alsyear");
		String alsquarter=conditemodel.getItemValue(0,"alsquarter");
		String alsyear3=conditemodel.getItemValue(0,"alsyear3");
		String alsquarter3=conditemodel.getItemValue(0,"alsquarter3");
		int ay=Integer.parseInt(alsyear);
	    int ay3=Integer.parseInt(alsyear3);
	    int aq=Integer.parseInt(alsquarter);
	    int aq3=Integer.parseInt(alsquarter3);
	    int endperiod=4;//季
	    int startperiod=aq;
	    DBColumnDisplayInfo col=null;
		for(int y=ay;y<=ay3;y++){		
			if(y==ay3) endperiod=aq3;
			for(int m=startperiod;m<=endperiod;m++){	
				if(y==ay&&m==startperiod){
					col=new DBColumnDisplayInfo("amount"+y+"q"+m,"number",y+"年第"+m+"季"
							+(trendtype.equals("1")?"":"(原值)"));
				}else{
					col=new DBColumnDisplayInfo("amount"+y+"q"+m,"number",y+"年第"+m+"季"
							+(trendtype.equals("1")?"":prefix));
				}				
				col.setNumberDisplayformat("#,##0.00");
				infos.add(col);
			}
			startperiod=1;
		}
	}
	public void genAnalysisDbmodel(DBTableModel rptitemmodel,
			DBTableModel rptdatamodel, DBTableModel alsitemmodel,
			DBTableModel templatemodel) {		 	
		// The analysis type is set on the mode before generation so that TrendMode can use it.
		TrendMode mode = new TrendMode();
		mode.setAnaflag(alstype);
		mode.getAnalysismodel(rptitemmodel, rptdatamodel, alsitemmodel,conditemodel,comp.getAlsdbmodel(),this.getPeriodcount());		
	}
	/**
	 * Only clears and reapplies the merges; trend columns get no period group, and the base hook
	 * adds nothing.
	 */
	public void onMegreTable() {
		comp.getAlstable().setMergeinfos(null);
		comp.getAlstable().setAnalysisMerge();
		super.onMegreTable();
	}
}
