/*
 * Colours a search table's cells pink in every row where a chosen column equals a configured
 * value. installMethod finds the table component and reads the column title and the value, then
 * registers for a page event. When that event arrives, onCompevent turns the title into a column
 * name, stores it in a shared field and puts a colouring renderer on every column. The coloring
 * therefore depends on installMethod having run first. main registers an instance with
 * CompmethodFactory.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.DbcacheSearchtableComp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

public class TableStatusColorMethod extends CompmethodDefine{
	Category logger = Category.getInstance(TableStatusColorMethod.class);
	
	public final static String methodname ="产品:表格颜色渲染方法" ;
	public final static String desc ="根据表格中某个字段的值，以红色显示";
	public final static String param_comp="表格元件";
	public final static String param_colname="状态字段";
	public final static String param_value="值";

	public TableStatusColorMethod(){
		super(methodname);
		// The column parameter is stored as plain text, but setupParamUI offers a column-title
		// picker for it. The value parameter has no panel and is typed in directly.
		this.addParam( new CompnameParam(param_comp));
		this.addParam( new Stringparam(param_colname));
		this.addParam( new Stringparam(param_value));
	}
	public String getDesc(){
		return desc;
	}
	
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname){
		if(paramname.equals(param_comp)){
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,this.getParam(paramname),null);
			return pane ;
		}else if(paramname.equals(param_colname)){
			// The column picker needs the table to be chosen first. If it has not been, this
			// returns null without any message.
			ISppaneComponent comp =compmgr.getComp(this.getParamvalue(param_comp));
			if(comp ==null) return null;
			SelectcompColumntitlePane pane = new SelectcompColumntitlePane(compmgr,listener,this.getParam(paramname),comp);
			return pane;
		}
		return null;
	}
	private ISppaneComponent tablecomp =null;
	private String statuscolname ="";
	private String statusvalue ="";
	
	
	public int installMethod(ISpCompmanager compmgr){
		super.installMethod(compmgr);
		
		tablecomp = compmgr.getComp(this.getParamvalue(param_comp));
		if (tablecomp == null) {
			logger.error("找不到参数" + param_comp);
			return -1;
		}
		this.addRelatecomp(tablecomp);
		
		// Only null stops installation here. An empty value passes, but then onCompevent does
		// nothing.
		statuscolname= this.getParamvalue(param_colname);
		if(statuscolname==null){
			logger.error("找不到参数" + param_colname);
			return -1;
		}
		
		statusvalue = this.getParamvalue(param_value);
		if(statusvalue==null){
			logger.error("找不到参数" + param_value);
			return -1;
		}
		
		compmgr.installCompeventListener("页面初始化后", "", this);
		
		
		return 0;
	}
	/**
	 * The internal column name set by onCompevent. Each renderer reads it through the outer
	 * instance, so all renderers share the value current at render time.
	 */
	String colname ="";
	
	public int onCompevent( ISppaneComponent eventcomp, CompEventDefine event){
		if(event.getEventname().equals("页面初始化后")){
			// An empty value turns colouring off. Only DbcacheSearchtableComp tables get
			// renderers; for any other component type the event is ignored.
			if(statusvalue == null || statusvalue.length()==0) return 0;
			if(tablecomp instanceof DbcacheSearchtableComp){
				colname = tablecomp.getColumnnameBytitle(statuscolname);
				CEditTableRowindicate table = ((DbcacheSearchtableComp) tablecomp).getTable();
				setCOlumnCellRender(table);
			}
		}
		return 0;
	}
	/**
	 * Walks the view columns and uses each one's model index to pick the matching display info, so
	 * the right info is used even after columns are reordered. Every column is replaced, so the
	 * whole row is tinted.
	 */
	private void setCOlumnCellRender(CEditTableRowindicate table) {
		TableColumnModel cm = table.getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			TableColumn tc = cm.getColumn(i);
			int mi = tc.getModelIndex();
			DBColumnDisplayInfo colinfo = tablecomp.getDbmodel().getDisplaycolumninfos()
					.elementAt(mi);
			PlainTablecellRender cellRenderer = new ReportTableCellrender(table,colinfo,this.tablecomp.getDbmodel());
			tc.setCellRenderer(cellRenderer);
		}

	}
	class ReportTableCellrender extends PlainTablecellRender {
		DBTableModel model =null;
		
		public ReportTableCellrender(CEditableTable table, DBColumnDisplayInfo colinfo,DBTableModel model) {
			super(table, colinfo);
			this.model=model;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The row's value in the status column is read from the model and compared with the
			// configured value. Only on a match is the background set. Other cells keep what the
			// base renderer produced.
			if(model.getItemValue(row, TableStatusColorMethod.this.colname).equals(TableStatusColorMethod.this.statusvalue)){
				c.setBackground(Color.pink);
			}

			return c;
		}

	}
	/**
	 * Builds one instance with its three parameters and registers it with CompmethodFactory.
	 */
	public static void main(String[] args) {
		TableStatusColorMethod m = new TableStatusColorMethod();
		
		CompmethodFactory.registryMethod(m);
	}

}
