/*
 * Modal dialog that lets the user pick one parameter keyword type from a set of radio buttons, or
 * type a custom name, and turns that choice into a Param when OK is pressed. init builds the
 * controls inside a DlgPanel and gives each one a component name. onOk reads the selected button
 * and stores the result in param. The caller reads param through getParam after the modal dialog
 * returns.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.rpt.client.report.model.Param;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class AddParamDlg extends CDialogOkcancel{

	private static final long serialVersionUID = 1L;
	ButtonGroup group;
	JRadioButton companyName;
	JRadioButton companyNo;
	JRadioButton year,mounth,quarter,day,custom;
	JTextField txt;
	
	/**
	 * Stays null until onOk assigns it, so getParam returns null if OK was never pressed or no
	 * radio button was selected.
	 */
	Param param=null;
	public AddParamDlg() {
		super((Frame)null, "设置关键字", true);
		init();
		super.localCenter();
	}
	private void init() {
		setPreferredSize(new Dimension(310,190));
		// The ButtonGroup makes the seven radio buttons mutually exclusive, so at most one is
		// selected when onOk runs.
		group=new ButtonGroup();
		DlgPanel jp=new DlgPanel("AddParamDlg_contentpanel");
		setContentPane(jp);
		companyName=new JRadioButton("单位名称");
		companyNo=new JRadioButton("单位编号");
		year=new JRadioButton("年");
		mounth=new JRadioButton("月");
		quarter=new JRadioButton("季");
		day=new JRadioButton("日");
		custom=new JRadioButton("自定义关键字");
		txt=new JTextField();
		companyName.setName("companyName");
		companyNo.setName("companyNo");
		year.setName("year");
		// The component name is "month" even though the field is called mounth.
		mounth.setName("month");
		quarter.setName("quarter");
		day.setName("day");
		custom.setName("custom");
		txt.setName("txt");
		group.add(companyName);
		group.add(companyNo);
		group.add(year);
		group.add(mounth);
		group.add(quarter);
		group.add(day);
		group.add(custom);
		jp.add(companyName);
		jp.add(companyNo);
		jp.add(year);
		jp.add(mounth);
		jp.add(quarter);
		jp.add(day);
		jp.add(custom);
		JLabel label=new JLabel("类型：");
		label.setName("type");
		jp.add(label);
		label=new JLabel("数值(1-30000)");
		label.setName("sz");
		jp.add(label);
		label=new JLabel("名称：");
		label.setName("name");
		jp.add(label);
		jp.add(txt);
		
		JButton btn=new JButton("确定");
		// Both buttons use this dialog as their listener, and their action commands let the
		// inherited handler tell OK from cancel.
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
	public Param getParam(){
		return param;		
	}
	/**
	 * Branches are checked in button order and the first selected one wins. Keyword cases call
	 * copy() on the matching Param constant, and the custom case builds a Param from the text
	 * field as typed. super.onOk runs last, so param is already set when the dialog finishes.
	 */
	@Override
	protected void onOk() {
		if(companyName.isSelected()){
			param= Param.KEYWORD_COMPANYNAME.copy();
		}else if(companyNo.isSelected()){
		}else if(year.isSelected()){
			param= Param.KEYWORD_YEAR.copy();
		}else if(mounth.isSelected()){
			param= Param.KEYWORD_MONTH.copy();
		}else if(quarter.isSelected()){
		}else if(day.isSelected()){
			param=Param.KEYWORD_DAY.copy();
		}else if(custom.isSelected()){
			param= Param.create(txt.getText());
		}
		super.onOk();
	}
}
