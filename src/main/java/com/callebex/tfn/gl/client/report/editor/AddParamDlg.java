/*
 * Modal dialog for choosing a report keyword parameter. Seven radio buttons share one ButtonGroup,
 * so at most one is selected, and a text field holds the name for a custom keyword. When OK is
 * pressed, onOk turns the selection into a Param before delegating to the base class. Callers read
 * the outcome with getParam after the dialog returns; the value stays null if OK was never pressed
 * or no button was selected.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.gl.client.report.model.Param;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class AddParamDlg extends CDialogOkcancel {
	private static final long serialVersionUID = 1L;
	/**
	 * The group makes the radio buttons mutually exclusive; a button left out of it could be
	 * selected together with another.
	 */
	ButtonGroup group = new ButtonGroup();
	JRadioButton companyName ;
	JRadioButton companyNo ;
	JRadioButton year ;
	JRadioButton mounth ;
	JRadioButton quarter ;
	JRadioButton day ;
	JRadioButton custom ;
	JTextField txt ;
	Param param = null;
	public AddParamDlg(){
		// A null owner frame with the modal flag set means the constructor's caller blocks while
		// the dialog is shown.
		super((Frame)null, "设置关键字", true) ;
		init() ;
		// Centering runs after init, once the preferred size and the content pane are in place.
		super.localCenter() ;
	}
	private void init(){
		setPreferredSize(new Dimension(310,190)) ; 
		// The panel is constructed with a string key, and every component added to it gets a name
		// via setName.
		DlgPanel jp = new DlgPanel("AddParamDlg_contentpanel") ;
		this.setContentPane(jp) ;
		
		companyName = new  JRadioButton("单位名称") ;
		companyNo = new JRadioButton("单位编号") ;
		year = new JRadioButton("年")  ;
		mounth = new JRadioButton("月") ;
		quarter = new JRadioButton("季") ;
		day = new JRadioButton("日") ;
		custom = new JRadioButton("自定义关键字") ;
		txt = new JTextField() ;
		
		companyName.setName("companyName") ;
		companyNo.setName("companyNo") ;
		year.setName("year") ;
		// The component name is "month", which differs from the field's spelling.
		mounth.setName("month") ;
		quarter.setName("quarter") ;
		day.setName("day") ;
		custom.setName("custom") ;
		
		txt.setName("txt") ;
		group.add(companyName) ; 
		group.add(companyNo) ; 
		group.add(year) ; 
		group.add(mounth) ; 
		group.add(quarter) ; 
		group.add(day) ; 
		group.add(custom) ; 
		
		jp.add(companyName) ;
		jp.add(companyNo) ;
		jp.add(year) ;
		jp.add(mounth) ;
		jp.add(quarter) ;
		jp.add(day) ;
		jp.add(custom) ;
		JLabel label = new JLabel("类型：") ;
		label.setName("type") ;
		jp.add(label) ;
		label = new JLabel("数值(1-30000)") ;
		label.setName("sz") ;
		jp.add(label) ;
		label= new JLabel("名称：") ;
		label.setName("name") ;
		jp.add(label) ;
		jp.add(txt) ;
		
		JButton btn = new JButton("确定") ;
		// The OK and Cancel buttons both report to this dialog as ActionListener, and their action
		// commands "ok" and "cancel" tell the two apart.
		this.addEnterkeyConfirm(btn) ;
		btn.addActionListener(this) ;
		btn.setActionCommand("ok") ;
		btn.setName("btnOk") ;
		jp.add(btn) ;
		
		btn = new JButton("取消") ;
		this.addEnterkeyTraver(btn) ;
		btn.addActionListener(this) ;
		btn.setActionCommand("cancel") ;
		btn.setName("btnCancel") ;
		jp.add(btn) ;
	}
	/**
	 * Returns null until onOk has assigned a value.
	 */
	public Param getParam(){
		return param ;
	}
	@Override
	protected void onOk(){
		if(companyName.isSelected()){
			// Each predefined keyword is handed out as a copy() of the static constant rather than
			// as the constant itself.
			param = Param.KEYWORD_COMPANYNAME.copy() ;
		}else if(companyNo.isSelected()){
			param = Param.KEYWORD_COMPANYCODE.copy() ;
		}else if(year.isSelected()){
			param = Param.KEYWORD_YEAR.copy() ;
		}else if(mounth.isSelected()){
			param = Param.KEYWORD_MONTH.copy();
		}else if(quarter.isSelected()){
			param = Param.KEYWORD_QUARTER.copy() ;
		}else if(day.isSelected()){
			param = Param.KEYWORD_DAY.copy() ;
		}else if(custom.isSelected()){
			// The custom keyword is built from the raw text field content.
			param = Param.create(txt.getText()) ;
		}
		// param is assigned before the base class handles OK, so it is ready by the time the
		// dialog closes.
		super.onOk() ;	
	}
	
	
}
