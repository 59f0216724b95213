/*
 * Shows a modal dialog with a report's keyword fields: company name and number, year, month,
 * quarter, day and a custom value. The constructor needs its call order: init creates the fields,
 * bind disables and fills them, and then the dialog is centred. When a report is present, all
 * fields are display-only; the date fields come from ReportUtils and custom defaults to "1".
 * Confirming refreshes the designer's view before the base class closes the dialog.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.model.Report;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class KeyinParamDlg extends CDialogOkcancel{
	private static final long serialVersionUID = 1L;
	
	
	
	Report report;
	Designer designer;
	
	JTextField companyName;
	JTextField companyNo;
	
	JTextField year;
	JTextField month;
	JTextField quarter;
	JTextField day;
	JTextField custom;
	
	public KeyinParamDlg(Designer designer) {
		// The null is cast to Frame so the Frame-owner constructor overload is chosen; the dialog
		// has no owner window.
		super(( Frame)null, "录入关键字", true);
		this.designer=designer;
		// The report is read once, at construction; bind only uses it to decide whether to lock
		// and fill the fields.
		this.report=designer.getReport();
		init();
		bind();
		super.localCenter();
	}
	private  void init(){
		setPreferredSize(new Dimension(400,200));
		
		DlgPanel jp=new DlgPanel("KeyinParamDlg_contentpanel");
		this.setContentPane(jp);
		
		companyName=new JTextField();
		companyNo=new JTextField();
		
		year=new JTextField();
		month=new JTextField();
		quarter=new JTextField();
		day=new JTextField();
		custom=new JTextField();
		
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
		
		JLabel label=new JLabel("单位名称:");
		label.setName("name");
		jp.add(label);
		
		label=new JLabel("单位编号:");
		label.setName("no");
		jp.add(label);
		
		label=new JLabel("年:");
		label.setName("label_year");
		jp.add(label);
		
		label=new JLabel("月:");
		label.setName("label_month");
		jp.add(label);
		
		label=new JLabel("季度:");
		label.setName("label_q");
		jp.add(label);
		
		label=new JLabel("天:");
		label.setName("label_day");
		jp.add(label);
		
		label=new JLabel("自定义:");
		label.setName("label_customerdefine");
		jp.add(label);
		
		
		
		
		JButton btn;
		btn=new JButton("确定");
		
		// Enter on this button confirms, while the cancel button below only moves focus on Enter.
		addEnterkeyConfirm(btn);
		
		btn.addActionListener(this);
		
		btn.setActionCommand("ok");
		btn.setName("btnOk");
		
		jp.add(btn);
		
		
		btn=new JButton("取消");
		addEnterkeyTraver(btn);
		
		btn.addActionListener(this);
		btn.setActionCommand("cancel");
		
		btn.setName("btnCancel");
		jp.add(btn);
		
		
	}
	/**
	 * With no report, the fields stay enabled and blank. Otherwise all seven are disabled, and
	 * each blank one gets a default. Because init has just created them, every field is blank
	 * here, so each default is applied.
	 */
	private void bind(){
		if(report==null)return;
		companyName.setEnabled(false);
		companyNo.setEnabled(false);
		
		year.setEnabled(false);
		month.setEnabled(false);
		quarter.setEnabled(false);
		day.setEnabled(false);
		custom.setEnabled(false);
		
		if(day.getText()==null||day.getText().length()==0)		day.setText(ReportUtils.getToday());
		if(month.getText()==null||month.getText().length()==0)		month.setText(ReportUtils.getMonth());
		if(quarter.getText()==null||quarter.getText().length()==0)		quarter.setText(ReportUtils.getQuarter());
		if(year.getText()==null||year.getText().length()==0)		year.setText(ReportUtils.getYear());
		if(custom.getText()==null||custom.getText().length()==0)		custom.setText("1");
		
	}
	
	/**
	 * The designer view is redrawn before the base class closes the dialog.
	 */
	protected void onOk() {
		designer.updateview();
		super.onOk();
	}
}
