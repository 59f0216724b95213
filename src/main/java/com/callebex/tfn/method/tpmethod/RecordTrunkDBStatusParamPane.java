/*
 * A parameter editor pane that lists the four record statuses as fixed rows with a checkbox
 * column. The parameter value is a comma-separated list of the ticked status values. The
 * constructor builds the model and table, fills the rows and ticks the ones named in the current
 * value, and only then attaches the edit listener. Each checkbox change rebuilds the whole value
 * from the table and calls onOk.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ParamsetupbasePane;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
 *针对存单记录变化的表格元件，设置可以记录的状态值选项，
 * 可以选择的状态值包含0=保存，1-新增，2-修改,3-删除
 */
public class RecordTrunkDBStatusParamPane extends ParamsetupbasePane {

	/**
	 * Holds the three columns from createCols and the four rows added in loadData.
	 */
	private DBTableModel dbmodel;
	private CEditableTable table;

	public RecordTrunkDBStatusParamPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param, ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		init();
		loadData();
		// Added after loadData, so the listener is not yet attached while the initial rows and
		// ticks are written.
		table.addTablelistener(new TableeditHandler());
	}
	void loadData(){
		// Rows are fixed at indexes 0 to 3 in the order 新增, 修改, 删除, 保存, whose values are 1, 2, 3
		// and 0.
		dbmodel.appendRow();
		dbmodel.setItemValue(0, "status", "新增");
		dbmodel.setItemValue(0, "value", "1");
		
		
		dbmodel.appendRow();
		dbmodel.setItemValue(1, "status", "修改");
		dbmodel.setItemValue(1, "value", "2");
		
		
		dbmodel.appendRow();
		dbmodel.setItemValue(2, "status", "删除");
		dbmodel.setItemValue(2, "value", "3");
		
		dbmodel.appendRow();
		dbmodel.setItemValue(3, "status", "保存");
		dbmodel.setItemValue(3, "value", "0");
		
		
		//设置缺省值
		String s=param.getValue();
		// Each listed value is matched against the "value" column and that row is ticked; for
		// "1,3" rows 0 and 2 are ticked, and a value with no matching row is ignored.
		String[] recstatus=s.split(",");
		for(int i=0;i<recstatus.length;i++){
			String statusvalue=recstatus[i];
			int fr=dbmodel.searchColumnvalue("value", statusvalue);
			if(fr>=0){
				dbmodel.setItemValue(fr, "selected", "1");
			}
		}
	}
	class TableeditHandler implements EditableTableListener{

		/**
		 * Rebuilds the value from every row, not only the changed one, in row order; ticking 保存
		 * and then 新增 gives "1,0".
		 */
		public void onItemchanged(int row, String colname, String oldvalue, String newvalue) {
			StringBuffer sb=new StringBuffer();
			for(int r=0;r<dbmodel.getRowCount();r++){
				String recstatu=dbmodel.getItemValue(r, "value");
				String selected=dbmodel.getItemValue(r, "selected");
				if("1".equals(selected)){
					if(sb.length()>0){sb.append(",");}
					sb.append(recstatu);
				}				
			}
			param.setValue(sb.toString()); 
			// Calls the base pane's onOk after every change, with param already holding the new
			// value.
			onOk();
		}
		
	}
	void init(){
		dbmodel=new DBTableModel(createCols());
		table=new CEditableTable(dbmodel);
		
		this.setLayout(new BorderLayout());
		JScrollPane sp=new JScrollPane(table);
		this.add(sp,BorderLayout.CENTER);
	}
	/**
	 * Only "selected" is editable, shown as a checkbox; the handler treats the value "1" as
	 * ticked.
	 */
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=null;
		col=new DBColumnDisplayInfo("status","varchar","记录状态");
		col.setTablecolumnwidth(200);
		col.setReadonly(true);
		cols.add(col);
		
		// Typed as number, but the code reads and compares the values as strings such as "1".
		col=new DBColumnDisplayInfo("value","number","状态值");
		col.setTablecolumnwidth(20);
		col.setReadonly(true);
		cols.add(col);
		
		col=new DBColumnDisplayInfo("selected","varchar","选中状态");
		col.setTablecolumnwidth(60);
		col.setEditcomptype("checkbox");
		cols.add(col);
		
		return cols;
	}
	
}
