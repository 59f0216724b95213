/*
 * Read-only table panel listing the reports held by the client report store, with name, hidden id,
 * last editor, change date and a list-display checkbox. The model is built once in the
 * constructor; getSelectReport and getReportId read the selected row's name and id.
 * removeSelectRow and setReName change only this local model and then refresh the table. OpenDlg
 * uses it to pick, rename and delete reports.
 */
package com.callebex.tfn.rpt.client.report.nreport.ui;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

public class MyReportTable extends JPanel{
	
	private static final long serialVersionUID = 1L;
	DBTableModel model;
	CEditableTable table;
	
	public MyReportTable(){
		init();
	}
	
	private void init(){
		this.setLayout(new BorderLayout());
		createTable();
		JScrollPane jsp = new JScrollPane(table);
		this.add(jsp,BorderLayout.CENTER);
	}
	
	private void createTable(){
		model = loadModel();
		table = new CEditableTable(model);
		table.setReadonly(true);
		// The id column is taken out of the view only; it stays in the model so getReportId can
		// still read it.
		table.removeColumn("report_id");
	}
	
	public String getSelectReport(){
		int row = table.getSelectedRow();
		// With no selection the row is -1, so an empty string is returned instead of a name.
		if(row > -1 & row < model.getRowCount()){
			return model.getItemValue(row, "reportName");
		}
		return "";
	}
	
	public String getReportId(){
		int row = table.getSelectedRow();
		if(row > -1 & row < model.getRowCount()){
			return model.getItemValue(row, "report_id");
		}
		return "";
	}
	
	private DBTableModel loadModel(){
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo info = new DBColumnDisplayInfo("reportName","varchar","名称");
		v.add(info);
		info = new DBColumnDisplayInfo("report_id","varchar","id");
		v.add(info);
		info = new DBColumnDisplayInfo("userName","varchar","上次修改人");
		v.add(info);
		info = new DBColumnDisplayInfo("modifyDate","date","上次修改时间");
		info.setTablecolumnwidth(100);
		v.add(info);
		
		info = new DBColumnDisplayInfo("showInlist","number","列表显示");
		info.setEditcomptype("checkbox");
		v.add(info);
		
		DBTableModel ret = new DBTableModel(v);
		// If the store returns null, the table stays empty with only its columns.
		DBTableModel dm = ClientContext.getReportStore().listReport(false);
		
		if(dm != null)
		{
			ret.bindMemds(dm);
		}
		return ret;
	}
	
	public void removeSelectRow(){
		int row = table.getSelectedRow();
		if(row < 0){
			CMessageDialog.errorMessage("提示","请选择一个报表");
			return;
		}
		model.removeRow(row);
		table.tableChanged(new TableModelEvent(model));
	}
	
	public void setReName(String name){
		int row = table.getSelectedRow();
		model.setItemValue(row, "reportName", name);
		table.tableChanged(new TableModelEvent(model));
	}

}
