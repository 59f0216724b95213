/*
 * Holds the state that every analysis editor shares: the owning component, the condition model,
 * the case model, the analysis type and the period count, each filled in through its setter.
 * Subclasses read this state to build their column layouts, generate analysis data and merge table
 * headers. Each subclass must supply the right-hand display model, the analysis data model and the
 * generation step, while the merge and column-removal hooks do nothing by default.
 */
package com.callebex.tfn.als.common.editor;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.als.common.AnalysisBaseComp;

public abstract class AnalysisBaseEditor {
	protected AnalysisBaseComp comp=null;
	protected DBTableModel conditemodel=null;//条件模型
	protected DBTableModel alscasemodel=null;// 分析模型
	protected String alstype=null;//分析类型	
	/**
	 * The period count is kept as a string; TrendEditor parses it as the last monthly period of
	 * each year.
	 */
	protected String periodcount=null;
	public abstract DBTableModel getRightDBModel();
	public abstract DBTableModel getAlsDBModel();
	public abstract void genAnalysisDbmodel(DBTableModel rptitemmodel,DBTableModel rptdatamodel,DBTableModel alsitemmodel,DBTableModel templatemodel);
	
	public void onMegreTable(){
		
	}

	public void onRemoveColumn(){
		
	}
	public void setConditemodel(DBTableModel conditemodel) {
		this.conditemodel = conditemodel;
	}
	public void setAlscasemodel(DBTableModel alscasemodel) {
		this.alscasemodel = alscasemodel;
	}
	public void setAlstype(String alstype) {
		this.alstype = alstype;
	}
	public String getAlstype() {
		return alstype;
	}
	public void setComp(AnalysisBaseComp comp) {
		this.comp = comp;
	}
	public void setPeriodcount(String periodcount) {
		this.periodcount = periodcount;
	}
	public String getPeriodcount() {
		return periodcount;
	}
}
