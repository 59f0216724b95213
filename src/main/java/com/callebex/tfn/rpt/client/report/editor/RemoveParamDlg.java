/*
 * A modal dialog of seven check boxes that turns the checked boxes into a list of Param objects
 * when OK is pressed; callers read that list afterwards with getParamList. onOk reads the check
 * boxes that createContentPanel builds, so the content panel must exist before OK can be handled.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.tfn.rpt.client.report.model.Param;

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
	 * Filled only by onOk and never cleared here, so pressing OK twice on the same dialog adds
	 * each checked entry again.
	 */
	List<Param> paramList = new ArrayList<Param>();
	public RemoveParamDlg() {
		super(null,"取消关键字",true);
		init();
		super.localCenter();
	}
	private void init(){
		this.setPreferredSize(new Dimension(280, 180));
	}
	/**
	 * 得到选择的关键字列表
	 */
	public List<Param> getParamList(){
		return paramList;
	}
	@Override
	public void onOk() {
		// Each checked box appends the result of copy() on the matching Param constant rather than
		// the constant itself, in the fixed order the checks run.
		if(companyName.isSelected())
			paramList.add(Param.KEYWORD_COMPANYNAME.copy());
		if(companyNo.isSelected())
			;
		if(year.isSelected())
			paramList.add(Param.KEYWORD_YEAR.copy());
		if(mounth.isSelected())
			paramList.add(Param.KEYWORD_MONTH.copy());
		if(quarter.isSelected())
			;
		if(day.isSelected())
			paramList.add(Param.KEYWORD_DAY.copy());
		// Unlike the other boxes, the custom box adds a Param built by name with Param.create
		// instead of a copy of a constant.
		if(custom.isSelected())
			paramList.add(Param.create("nfn@del"));
		super.onOk();
	}
	public JComponent createBannerPanel() {
		return null;
	}

	public JComponent createContentPanel() {
		DlgPanel jp = new DlgPanel("RemoveParamDlg_contentpanel");
		companyName = new JCheckBox("单位名称");
		companyNo = new JCheckBox("单位编号");
		year = new JCheckBox("年");
		mounth = new JCheckBox("月");
		quarter = new JCheckBox("季");
		day = new JCheckBox("日");
		custom = new JCheckBox("自定义关键字");
		// setName gives each box a component name separate from its visible label; the field
		// mounth gets the name month.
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
