/*
 * A dialog that asks for a new report's name and type. createContentPanel creates the name field
 * and a combo box of three preset type strings, so both are null until it runs. onOk refuses an
 * empty name with a message, and callers read the choice through getReportName and getReportType.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.CMessageDialog;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NewDlg extends StandardOKCancelDialog {
	private static final long serialVersionUID = 1L;

	private DlgPanel contentPanel = new DlgPanel("NewDlg_contentPanel");
	
	private DesignerIF designer;

	private JTextField txtname;
	private JComboBox cbType;
	
	public NewDlg(){
		super(null, "设置报表名称、类型", true);
		this.init();
		this.localCenter();
	}
	
	
	
	private void init(){
		this.setPreferredSize(new Dimension(230,180));
		
	}
	
	/**
	 * Returning before super.onOk skips the superclass OK handling. Only the length is checked, so
	 * a name made of spaces passes.
	 */
	@Override
	public void onOk(){
		String s = this.txtname.getText();
		if (s==null||s.length()==0){
			CMessageDialog.infoMessage("提示", "报表名称不能为空");
			return;
		}
		super.onOk();
	}
	
	
	
	public String getReportName(){
		return txtname.getText();
	}
	
	public String getReportType(){
		// The cast holds because every item comes from the split String array.
		return (String)cbType.getSelectedItem() ;
	}

	
	
	public DesignerIF getDesigner() {
		return designer;
	}



	public void setDesigner(DesignerIF designer) {
		this.designer = designer;
	}



	public JComponent createBannerPanel() {
		 return null;
	}



	public JComponent createContentPanel() {
		JLabel label = new  JLabel("名称:");
		label.setName("label");
		label.setAlignmentX(0.0F);
		contentPanel.add(label);
		txtname = new JTextField();
		txtname.setName("txtname");
		contentPanel.add(txtname);
		
		label = new  JLabel("类型:");
		label.setName("label2");
		label.setAlignmentX(0.0F);
		contentPanel.add(label);
		
		cbType = new JComboBox("月报,年报,季报".split(","));
		cbType.setName("cbType");
		 
		contentPanel.add(cbType);
		 
		return contentPanel;
	}
	

	

}
