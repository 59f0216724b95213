/*
 * Runs a two-step function picker for building a formula call. Selecting a category in the left
 * list fills the right list with that category's function names. Selecting a name switches the
 * next button between finishing at once, for a function with no parameters, and opening a
 * parameter dialog. The finished call is written into value and read back with getValue once the
 * dialog has closed with ok set. A value given earlier through setValue is searched so the
 * parameter dialog can be prefilled.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.calc.ReportFunctionFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.event.ActionEvent;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FunctionSelectDlg extends CDialogOkcancel{
	 FunctionDlg dlg ;
	 private JList functionclass;
	 private JList functionname;
	 private JButton  back;
	 private JButton  next;
	 private JButton  cancel;
	 private JLabel status;
	 /**
	  * True when the selected function takes parameters; namechange keeps it current and
	  * actionPerformed reads it to choose between finishing and opening the parameter dialog.
	  */
	 private boolean tonext=true;
	 /**
	  * The resulting call text. It starts empty, so getHelpValue offers no prefill until setValue
	  * is called or a parameter pass completes.
	  */
	 private String value="";
	 public FunctionSelectDlg(FunctionDlg dlg) {
		super(dlg, "函数向导", true);
		this.dlg=dlg;
		init();
		localCenter();
	}
	 private void init(){
		this.setPreferredSize(new Dimension(440,370));
		JPanel jp=new JPanel();
		jp.setLayout(new BorderLayout());
		this.setContentPane(jp);
		jp.add(new Label("请选择需要的函数，然后按\"下一步\"输入参数。"),"North");
		jp.add(createleft(), "West");
		jp.add(createCenter(),"Center");
		jp.add(createRight(),"East");	
		// status must exist before the first category is selected below, because classchange
		// writes to it through the selection listener.
		status=new JLabel("");
		jp.add(status,"South");
		// Selecting index 0 fires Hander, which runs classchange. That selects the first name,
		// which runs namechange, so the next button's label and tonext match the first function
		// before the dialog is shown.
		if(functionclass.getModel().getSize()>0){
			functionclass.setSelectedIndex(0);
		}
	 }
	 private JPanel createleft(){
		DlgPanel jp=new DlgPanel("FunctionSelectDlg_left");
		JLabel label=new JLabel("函数分类:");
		label.setName("label");
		jp.add(label);
		functionclass=new JList(ReportFunctionFactory.getInstance().getFunctionClass());
		functionclass.setName("functionclass");
		functionclass.addListSelectionListener(new Hander());
		
		JScrollPane jsp=new JScrollPane(functionclass);
		jsp.setName("jsp");
		jp.add(jsp);
		return jp;
	 }
	 
	 private JPanel createCenter() {
		 DlgPanel jp=new DlgPanel("FunctionSelectDlg_center");
			JLabel label=new JLabel("函数名称:");
			label.setName("label");
			jp.add(label);
			functionname=new JList();
			functionname.setName("functionname");
			functionname.addListSelectionListener(new Hander());
			JScrollPane jsp=new JScrollPane(functionname);
			jsp.setName("jsp");
			jp.add(jsp);
		 return jp;
	 }
	 
	private JPanel createRight() {
		DlgPanel jp1=new DlgPanel("FunctionSelectDlg_right");
			back=new JButton("上一步");
			next=new JButton("下一步");
			cancel=new JButton("取消");
			addEnterkeyTraver(back);
			addEnterkeyTraver(next);
			addEnterkeyTraver(cancel);
			back.addActionListener(this);
			next.addActionListener(this);
			cancel.addActionListener(this);
			back.setActionCommand("back");
			next.setActionCommand("next");
			cancel.setActionCommand("cancel");
			back.setName("back");
			next.setName("next");
			cancel.setName("btnCancel");
			jp1.add(back);
			jp1.add(next);
			jp1.add(cancel);
	 return jp1;
	}
	 /**
	  * "back" only disposes, leaving ok unset. For "next" with parameters, value is replaced only
	  * when the parameter dialog reports ok. Every command, including those handled here, is then
	  * passed on to the base class handler.
	  */
	 public void actionPerformed(ActionEvent e) {
		 if(e.getActionCommand().equals("back")){
			 dispose();
		 }else if(e.getActionCommand().equals("next")){
			 if(!tonext){///没有参数
				 onOk();
			 }else{
				 String name=(String)functionname.getSelectedValue();
					String title=(String)functionclass.getSelectedValue();
					 // The current category is the help dialog's title, and any earlier arguments
					 // for the same function are offered as its starting text; isOk is read as
					 // soon as setVisible returns.
					 FunctionHelpDlg dlg=new FunctionHelpDlg(this,title,name,getHelpValue());
					 dlg.pack();
					 dlg.setVisible(true);
					 if(dlg.isOk()){
						 String enname=ReportFunctionFactory.getInstance().getEnglishName(name);
						 // The English name is used as returned, e.g. "SUM" with arguments "A1,B2"
						 // gives "SUM(A1,B2)"; only the parameterless path in onOk upper-cases the
						 // name.
						 value=enname+"("+dlg.getValue()+")";
						 ok=true;
						 dispose();
					 }
			 }
		 }
		super.actionPerformed(e);
	 }
	 /**
	  * 从历史字符串中提供显示参数
	  */
	 private String getHelpValue(){
		 if(value.length()>0){
			 String name=(String)functionname.getSelectedValue();
				String enname=ReportFunctionFactory.getInstance().getEnglishName(name);
				int p=value.indexOf(enname+"(");
				int p2=p<0?-1:ReportUtils.matchingParen(value,p+enname.length());
				if(p2>0){
					String s=value.substring(p,p2);
					s=s.substring(enname.length()+1);
					return s;
				}
		 }
		 return "";
	 }
	 /**
	  * Only a parameterless function gets its value built here, as the upper-cased name plus "()".
	  * With parameters, value was already set in actionPerformed.
	  */
	 protected void onOk() {
		String name=(String)functionname.getSelectedValue();
		String enname=ReportFunctionFactory.getInstance().getEnglishName(name);
		if(!tonext){
			value=enname.toUpperCase()+"()";
		}
		super.onOk();
		
	}
	 protected void onCancel() {
		super.onCancel();
		
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	 /**
	  * Wraps the category's name array in a read-only model. When the category has names,
	  * selecting the first one triggers namechange; when it has none, nothing is selected and
	  * tonext keeps its previous state.
	  */
	 private void classchange(){
		 	String type=(String)functionclass.getSelectedValue();
			final String[] names=ReportFunctionFactory.getInstance().getFunctionNames(type);
			functionname.setModel(new AbstractListModel() {
				public int getSize() {
					return names.length;
				}
				public Object getElementAt(int i) {
					return names[i];
				}
			});
			if(names.length>0){
				functionname.setSelectedIndex(0);
			}
			status.setText(" "+type);
	 }
	/**
	 * A parameter count of 0 relabels the button to finish and clears tonext; any other count
	 * restores the next label.
	 */
	private void namechange(){
		String name=(String)functionname.getSelectedValue();
		int i=ReportFunctionFactory.getInstance().getFunctionParamNum(name);
		if(i==0){
			next.setText("完成");
			tonext=false;
		}else{
			next.setText("下一步");
			tonext=true;
		}
	}
	 /**
	  * One listener serves both lists. It skips events still adjusting, so a drag across items
	  * triggers only one update, for the final selection.
	  */
	 class Hander implements ListSelectionListener{
		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting())
		    {
		        return;
		    }
			 if(e.getSource()==functionclass){
				classchange();
			 }else if(e.getSource()==functionname){
				 namechange();
			 }
		}
		 
	 }

}
