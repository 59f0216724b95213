/*
 * A dialog of seven check boxes for choosing which keyword parameters to remove.
 * createContentPanel builds and names the boxes, and onOk needs them, so it must have run first.
 * onOk turns each checked box into a Param in paramList, and after OK the caller reads the result
 * through getParamList.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.tfn.gl.client.report.model.Param;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class RemoveParamDlg extends StandardOKCancelDialog {

	private static final long serialVersionUID = 1L;
	JCheckBox companyName;
	JCheckBox companyNo; 
	JCheckBox year;
	JCheckBox mounth;
	JCheckBox quarter;
	JCheckBox day;
	JCheckBox custom;
	
	/**
	 * Filled only by onOk, and returned as the same list object by getParamList.
	 */
	List<Param> paramList = new ArrayList<Param>();
	
	public RemoveParamDlg() {
		super(null, "取消关键字", true);
		init();
		super.localCenter();
	}

	
	
	private void init() {
		this.setPreferredSize(new  Dimension(280,180));
		
		
	}
	
	public List<Param> getParamList(){
		return this.paramList;
	}
	
	@Override
	public void onOk(){
		// Each checked keyword box adds a copy of its constant rather than the shared constant
		// itself, in order from company name down to day. The custom box adds one Param created
		// from a constant name rather than any existing custom parameter.
		if(companyName.isSelected()){
			paramList.add(Param.KEYWORD_COMPANYNAME.copy());
		}
		if(companyNo.isSelected()){
			paramList.add(Param.KEYWORD_COMPANYCODE.copy());
		}
		if(year.isSelected()){
			paramList.add(Param.KEYWORD_YEAR.copy());
		}
		if(mounth.isSelected()){
			paramList.add(Param.KEYWORD_MONTH.copy());
		}
		if(quarter.isSelected()){
			paramList.add(Param.KEYWORD_QUARTER.copy());
		}
		if(day.isSelected()){
			paramList.add(Param.KEYWORD_DAY.copy());
		}
		if(custom.isSelected()){
			paramList.add(Param.create("nfn@del"));
		}
		super.onOk();
		
	}



	public JComponent createBannerPanel() {
		return null;
	}



	public JComponent createContentPanel() {
		DlgPanel jp = new DlgPanel("RemoveParamDlg_contentpanel");
		
		companyName =new JCheckBox ("单位名称");
	    companyNo = new JCheckBox("单位编号"); 
	    year  = new JCheckBox("年");
	    mounth = new JCheckBox("月");
	    quarter= new JCheckBox("季");
	    day = new JCheckBox("日");
	    custom= new JCheckBox("自定义关键字");
	    
	    companyName.setName("companyName");
	    companyNo.setName("companyNo");
	    year.setName("year");
	    mounth.setName("month");
	    quarter.setName("quarter");
	    day.setName("day");
	    custom.setName("custom");
	    
	   
		
		jp.add(companyName);
		jp.add(companyNo);
		jp.add(year);
		jp.add(mounth);
		jp.add(quarter);
		jp.add(day);
		jp.add(custom);
		
		return jp;
	}

}
