/*
 * Edits the component list of the selected parameter row. The center table lists every component
 * from the component manager with its type, and the west table holds the chosen names, prefilled
 * from that row's paramcomp split on commas. Double-clicking a center row writes its name into the
 * current west row, appends a blank row at the end and moves down, so repeated double-clicks build
 * the list in order. getParamvalue joins the non-empty west names with commas, and
 * getParamvalueColumn makes the base onOk store the result in paramcomp.
 */
package com.callebex.smart.parampane;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

public class MCompPane extends FuncParamPane {

	private static final long serialVersionUID = 1L;

	public MCompPane(SmartParamPane parampane) {
		super(parampane);
		// Runs after super() because the base constructor has already built the center table, and
		// field initializers of this class run only after it returns, so west-pane fields set any
		// earlier would be reset to null.
		initWestPane();
	}
	protected void initWestPane(){
		JScrollPane westpane = createWestPane();
		westpane.setPreferredSize(new Dimension(250,400));
		add(westpane, "West");
	}
	private DBTableModel compdbmodel = null;
	private CEditableTable comptable = null;
	private JScrollPane createWestPane(){		
		compdbmodel = createCompDbmodel();
		comptable = new CEditableTable(compdbmodel);
		
		comptable.setHighlightselectedrow(true);
		JScrollPane jsp = new JScrollPane(comptable);
		loadCompData();
		// The listener goes on the center table, which the base constructor has already created.
		table.addMouseListener(new MouseHander());
		return jsp;
	}
	private static DBTableModel createCompDbmodel(){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("compname", "varchar", "元件参数");
		col.setTablecolumnwidth(200);
		
		cols.add(col);
		return new DBTableModel(cols);
	}
	class MouseHander extends MouseAdapter{

		@Override
		public void mouseClicked(MouseEvent e) {
			if(e.getClickCount()!=2) return;// 双击
			if(table.getRow()<0) return;
			int row = table.getRow();
			String compname = dbmodel.getItemValue(row, "compname");
			int r = comptable.getRow();
			if(r<0) return;
			comptable.stopEdit();
			// Overwrites the selected west row instead of inserting a new one.
			compdbmodel.setItemValue(r, "compname", compname);
			// Grows the list only when the last row was filled: with rows [a, ""] and r=1, "b"
			// goes into row 1, the count 2 equals r+1, a blank row is added and row 2 is selected.
			if(compdbmodel.getRowCount()==r+1) compdbmodel.appendRow();
			comptable.setRow(r+1);
			comptable.tableChanged(new TableModelEvent(compdbmodel));
		}
		
	}
	@Override
	protected void loadData() {
		// Runs during the base constructor; panemgr is already assigned by then.
		for(ISppaneComponent c: panemgr.getCompmgr().getComps()){
			int r = dbmodel.getRowCount();
			dbmodel.appendRow();
			dbmodel.setItemValue(r, "compname", c.getCompname());
			dbmodel.setItemValue(r, "comptype", c.getComptype());
		}
	}
	private void loadCompData() {
		compdbmodel.clearAll();
		int row = panemgr.getParamtable().getRow();
		String value = panemgr.getParamdbmodel().getItemValue(row, "paramcomp");
		// An empty paramcomp splits to [""] and gives one blank row, while a value of only commas
		// splits to an empty array, which the check below covers.
		String[] ss = value.split(",");
		for(int i=0;i<ss.length;++i){
			compdbmodel.appendRow();
			compdbmodel.setItemValue(i, "compname", ss[i]);
		}
		if(compdbmodel.getRowCount()==0){
			compdbmodel.appendRow();
		}
		comptable.tableChanged(new TableModelEvent(compdbmodel));
		// Selects the first row so the first double-click has a target.
		comptable.setRow(0);
	}
	@Override
	protected DBTableModel createParamDbmodel() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("compname", "varchar", "元件参数");
		col.setTablecolumnwidth(200);
		col.setReadonly(true);
		cols.add(col);
		
		col = new DBColumnDisplayInfo("comptype", "varchar", "元件类型");
		col.setTablecolumnwidth(100);
		col.setReadonly(true);
		cols.add(col);
		return new DBTableModel(cols);
	}
	@Override
	protected String getParamvalue() {
		table.stopEdit();
		comptable.stopEdit();
		String value = "";
		String compname = "";
		for(int i=0;i<compdbmodel.getRowCount();++i){
			compname = compdbmodel.getItemValue(i, "compname");
			// Blank rows, including the trailing one added by double-clicks, are skipped so no
			// empty names enter the list.
			if(compname==null || compname.length()==0) continue;
			
			if(value.length()==0)
				value = compname;
			else
				value += ","+compname;
		}
		return value;
	}
	@Override
	protected String getParamvalueColumn() {
		return "paramcomp";
	}

}
