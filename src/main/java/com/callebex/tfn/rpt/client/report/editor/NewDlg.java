/*
 * Asks for a new report's name and period type. The base class gets the fields from
 * createContentPanel and no banner, because createBannerPanel returns null. After the dialog
 * closes, getReportName and getReportType read the text field and the combo.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.ide.dialog.StandardOKCancelDialog;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NewDlg extends StandardOKCancelDialog {
	private static final long serialVersionUID = 1L;

	private DlgPanel contentPanel  = new DlgPanel("NewDlg_contentPanel");
	private DesignerIF designer;
	private JTextField txtname;
	private JComboBox cbType;
	
	public NewDlg() {
		super(null,"设置报表名称、类型",true);
		this.init();
		this.localCenter();
	}
	
	private void init(){
		this.setPreferredSize(new Dimension(230,180));
	}
	public void onOk() {
		txtname.getText();
		super.onOk();
	}
	
	/**
	 * txtname and cbType are created only in createContentPanel, so these getters rely on that
	 * method having run.
	 */
	public String getReportName(){
		return txtname.getText();
	}
	public String getReportType(){
		return (String)cbType.getSelectedItem();
	}

	public DesignerIF getDesigner() {
		return designer;
	}

	public void setDesigner(DesignerIF designer) {
		this.designer = designer;
	}
	
	public JComponent createContentPanel() {
		JLabel label=new JLabel("名称:");
		label.setName("label");
		label.setAlignmentX(0);
		contentPanel.add(label);
		txtname=new JTextField();
		txtname.setName("txtname");
		contentPanel.add(txtname);
		
		label=new JLabel("类型:");
		label.setName("label2");
		label.setAlignmentX(0);
		contentPanel.add(label);
		// Splitting the comma list gives five fixed type choices, in this order.
		cbType=new JComboBox("月报,年报,季报,半年报,其他".split(","));
		cbType.setName("cbType");
		contentPanel.add(cbType);
		
		return contentPanel;
	}
	
	public JComponent createBannerPanel() {
		return  null;
	}

}
