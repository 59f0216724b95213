/*
 * Base editor panel for one function's settings, shown for the selected row of a parent
 * SmartParamPane's parameter table. The layout puts an optional toolbar on the east and a table in
 * the center; subclasses supply that table's model and fill it in loadData. The "设置" button gets
 * the value from getParamvalue, and onOk writes it into the parent's selected row under the column
 * named by getParamvalueColumn. Any other button command goes to onOtherActionCommand.
 */
package com.callebex.smart.parampane;

import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class FuncParamPane extends JPanel {

	private static final long serialVersionUID = 1L;

	public FuncParamPane(SmartParamPane panemgr) {
		this.panemgr = panemgr;
		// Builds the layout inside the constructor, so subclass overrides such as loadData run
		// before the subclass's own field initializers and constructor body.
		initParamPane();
	}
	SmartParamPane panemgr = null;
	
	protected void initParamPane(){
		setLayout(new BorderLayout());
		
		JPanel eastpane = createEastPane();
		if(eastpane!=null)
			add(eastpane, BorderLayout.EAST);
		add(createCenterPane(), BorderLayout.CENTER);
	}
	/**
	 * Subclasses can add buttons to this toolbar; each button sends its command to a
	 * JButtonActionHandler.
	 */
	protected JPanel createEastPane(){
		JPanel toolbar = new JPanel();
		BoxLayout tblayout = new BoxLayout(toolbar, BoxLayout.Y_AXIS);
		toolbar.setLayout(tblayout);
		JideButton jbtn = new JideButton("设置");
		jbtn.setName("设置");
		jbtn.addActionListener(new JButtonActionHandler());
		toolbar.add(jbtn);
		return toolbar;
	}

	class JButtonActionHandler implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {
			// No action command is set on the button, so this test relies on the command matching
			// the button label.
			if(e.getActionCommand().equals("设置")){
				// Captures the value before onOk, which stores it; nothing is written when the
				// parent has no selected row.
				paramvalue = getParamvalue();
				FuncParamPane.this.onOk();
				return;
			}
			onOtherActionCommand(e);
		}
		
	}
	
	protected void onOtherActionCommand(ActionEvent e){
		
	}
	
	protected String getParamvalue() {
		return "";
	}

	protected JScrollPane createCenterPane(){
		dbmodel = createParamDbmodel();
		table = new CEditableTable(dbmodel);
		JScrollPane jsp = new JScrollPane(table);
		// Runs after dbmodel and table exist, so loadData can append rows and the table shows
		// them.
		loadData();
		return jsp;
	}
	
	
	CEditableTable table = null;
	DBTableModel dbmodel = null;
	/**
	 * Commits the parent's pending edit, then overwrites one cell of its selected row; with no
	 * selection it does nothing.
	 */
	protected void onOk(){
		panemgr.getParamtable().stopEdit();
		int row = panemgr.getParamtable().getRow();
		if(row<0) return;
		
		panemgr.getParamdbmodel().setItemValue(row, getParamvalueColumn(), paramvalue);
	}
	
	protected String getParamvalueColumn(){
		return "paramvalue";
	}
	String paramvalue = "";
	
	protected abstract DBTableModel createParamDbmodel();
	
	protected abstract void loadData();

	/**
	 * Finds the component named by the whole paramcomp text of the parent's selected row; no
	 * selection or an empty name gives null.
	 */
	protected ISppaneComponent getComp(){
		int row = panemgr.getParamtable().getRow();
		if(row<0) return null;
		String compname = panemgr.getParamdbmodel().getItemValue(row, "paramcomp");
		if(compname==null || compname.length()==0) return null;
		ISppaneComponent comp = panemgr.getCompmgr().getComp(compname);
		return comp;
	}
}
