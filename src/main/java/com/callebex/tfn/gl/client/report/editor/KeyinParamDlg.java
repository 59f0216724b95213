/*
 * A modal dialog for entering the values of the designer's report parameters on the report's
 * current tab. The constructor builds seven labelled text fields, and bind then loads them. Every
 * field starts disabled, and only fields whose parameter exists in the report's parameter map are
 * enabled and filled. Empty date fields and the custom field then get defaults. onOk writes the
 * field texts back into the same parameters for the same tab, recalculates the report and
 * refreshes the designer, and only then runs the superclass OK handling.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.gl.client.report.ReportUtils;
import com.callebex.tfn.gl.client.report.model.Param;
import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class KeyinParamDlg extends CDialogOkcancel {

	private static final long serialVersionUID = 1L;
	/**
	 * Taken from the designer once, in the constructor; bind and onOk both read and write its
	 * parameter map.
	 */
	Report report;
	Designer designer;
	

	JTextField companyName;
	JTextField companyNo; 
	JTextField year;
	JTextField month;
	JTextField quarter;
	JTextField day;
	JTextField custom;
	
	/**
	 * designer must not be null, because its report is read at once. init must run before bind,
	 * since bind enables, disables and fills the fields that init creates.
	 */
	public KeyinParamDlg(Designer designer) {
		super((Frame)null, "录入关键字",true);
		this.designer = designer;
		this.report = designer.getReport();
		init();
		bind();
		super.localCenter();
	}

	private void init() {
		this.setPreferredSize(new Dimension(400,200));
		// Components are added without constraints and named with setName, so where each one
		// appears is left to DlgPanel.
		DlgPanel jp = new DlgPanel("KeyinParamDlg_contentpanel");
		this.setContentPane(jp);
		
		companyName = new JTextField();
		companyNo = new JTextField();
		year = new JTextField();
		month = new JTextField();
		quarter= new JTextField();
		day = new JTextField();
		custom = new JTextField();
		
		companyName.setName("companyName");
		companyNo.setName("companyNo");
		year.setName("year");
		month.setName("month");
		quarter.setName("quarter");
		day.setName("day");
		custom.setName("custom");
		
		
		
		jp.add(companyName);
		jp.add(companyNo);
		jp.add(year);
		jp.add(month);
		jp.add(quarter);
		jp.add(day);
		jp.add(custom);
		
		JLabel label = new JLabel("单位名称:");
		label.setName("name");
		jp.add(label);
		label = new JLabel("单位编号:");
		label.setName("no");
		jp.add(label);
		label = new JLabel("年:");
		label.setName("label_year");
		jp.add(label);
		label = new JLabel("月:");
		label.setName("label_month");
		jp.add(label);
		label = new JLabel("季度:");
		label.setName("label_q");
		jp.add(label);
		label = new JLabel("天:");
		label.setName("label_day");
		jp.add(label);
		label = new JLabel("自定义:");
		label.setName("label_customerdefine");
		jp.add(label);
		

		JButton btn = new JButton("确定");
		addEnterkeyConfirm(btn);
		btn.addActionListener(this);
		btn.setActionCommand("ok");
		btn.setName("btnOk");
		jp.add(btn);

		btn = new JButton("取消");
		addEnterkeyTraver(btn);
		btn.addActionListener(this);
		btn.setActionCommand("cancel");
		btn.setName("btnCancel");
		jp.add(btn);
	}
	
	
	/**
	 * With a null report this returns before the disabling step, so every field stays enabled and
	 * empty.
	 */
	private void bind(){
		if (report == null)
			return ;
		
		
		// Everything is disabled first, so a field stays disabled unless a matching parameter is
		// found below.
		companyName.setEnabled(false);
		companyNo.setEnabled(false);
		year.setEnabled(false);
		month.setEnabled(false);
		quarter.setEnabled(false);
		day.setEnabled(false);
		custom.setEnabled(false);
		
		int currentTabIndex = report.getCurrentTabIndex();
		
		
		// The type check comes before the keyword comparisons, so any customer-type parameter goes
		// to the custom field whatever else it matches. If there are several, the last one visited
		// supplies the text.
		for (Param p : report.getParamMap().values()) {
			if(p.gettype()==Param.Type_Customer){
				custom.setEnabled(true);
				custom.setText(p.getValue(currentTabIndex));
				continue;
			}
			if(p.equals(Param.KEYWORD_COMPANYCODE)){
				companyNo.setEnabled(true);
				companyNo.setText(p.getValue(currentTabIndex));
				continue;
			}
			if(p.equals(Param.KEYWORD_COMPANYNAME)){
				companyName.setEnabled(true);
				companyName.setText(p.getValue(currentTabIndex));
				continue;
			}
			if(p.equals(Param.KEYWORD_YEAR)){
				year.setEnabled(true);
				year.setText(p.getValue(currentTabIndex));
				continue;
			}
			if(p.equals(Param.KEYWORD_MONTH)){
				month.setEnabled(true);
				month.setText(p.getValue(currentTabIndex));
				continue;
			}
			if(p.equals(Param.KEYWORD_QUARTER)){
				quarter.setEnabled(true);
				quarter.setText(p.getValue(currentTabIndex));
				continue;
			}
			if(p.equals(Param.KEYWORD_DAY)){
				day.setEnabled(true);
				day.setText(p.getValue(currentTabIndex));
				continue;
			}
		}

		
		// Defaults are applied after the loop whether or not the field is enabled, and onOk reads
		// a field only when a matching parameter exists. For example, a month parameter whose
		// value on this tab is empty shows ReportUtils.getMonth() instead, and an empty custom
		// field shows "1".
		if(day.getText()==null||day.getText().length()==0)
			day.setText(ReportUtils.getToday());
		if(month.getText()==null||month.getText().length()==0)
			month.setText(ReportUtils.getMonth());
		if(quarter.getText()==null||quarter.getText().length()==0)
			quarter.setText(ReportUtils.getQuarter());
		if(year.getText()==null||year.getText().length()==0)
			year.setText(ReportUtils.getYear());
		if(custom.getText()==null||custom.getText().length()==0)
			custom.setText("1");
		
		
	}
	@Override
	protected void onOk() {
		// This uses the same matching order as bind, so each parameter gets back the field it was
		// loaded from, and every customer-type parameter receives the one custom text. Only the
		// current tab's value is written.
		int currentTabIndex = report.getCurrentTabIndex();
        
		for (Param p : report.getParamMap().values()) {
			if(p.gettype()==Param.Type_Customer){
				p.setValue(custom.getText(), currentTabIndex);
				continue;
			}
			if(p.equals(Param.KEYWORD_COMPANYCODE)){
				p.setValue(companyNo.getText(), currentTabIndex);
				continue;
			}
			if(p.equals(Param.KEYWORD_COMPANYNAME)){
				p.setValue(companyName.getText(), currentTabIndex);
				continue;
			}
			if(p.equals(Param.KEYWORD_YEAR)){
				p.setValue(year.getText(), currentTabIndex);
				continue;
			}
			if(p.equals(Param.KEYWORD_MONTH)){
				p.setValue(month.getText(), currentTabIndex);
				continue;
			}
			if(p.equals(Param.KEYWORD_QUARTER)){
				p.setValue(quarter.getText(), currentTabIndex);
				continue;
			}
			if(p.equals(Param.KEYWORD_DAY)){
				p.setValue(day.getText(), currentTabIndex);
				continue;
			}
		}
		// The report is recalculated with the new values before the designer view is refreshed,
		// and the superclass OK handling comes last.
		report.calc();
		designer.updateview();
		super.onOk();
	}

	

}
