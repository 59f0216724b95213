/*
 * Multi-select lookup of auxiliary goods attributes (auxcode, auxname), limited to the current
 * operator's account set. getDefaultsql supplies the base query, getQuerycond the search fields
 * and createTablemodel the read-only grid. getResult then folds every selected row into a single
 * row, where each column holds the selected values joined with "/".
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMultiHov;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.awt.HeadlessException;
import java.util.Vector;

import javax.swing.table.TableModel;

public class GoodsAuxMultiHov  extends CMultiHov{

	 public GoodsAuxMultiHov() throws HeadlessException {
			super();			
			// Assigned after super() returns, so this value is the one in force for this lookup,
			// whatever the base constructor set.
			editable=false;
		}
	public String getDefaultsql() {
		 
		return "select auxcode ,auxname  from pub_goods_aux  where accountsetid="
		+TUserinfo.getCurrentoperator().getAccountsetid();
	}
	public Querycond getQuerycond() {
		Querycond querycond=new Querycond();
		DBColumnDisplayInfo colinfo=null; 
		
		colinfo=new DBColumnDisplayInfo("auxcode","varchar","编码" ,false);
		colinfo.setUppercase(true);
		querycond.add(new Querycondline(querycond,colinfo));
		
		colinfo=new DBColumnDisplayInfo("auxname","varchar","名称" ,true);
		querycond.add(new Querycondline(querycond,colinfo));
		
		return querycond;
	}

	protected TableModel createTablemodel() {
		 
		Vector<DBColumnDisplayInfo> tablecolumndisplayinfos=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo editor=new DBColumnDisplayInfo("auxcode","varchar","编码" ,false);
		editor.setUppercase(true);
		editor.setReadonly(true);
		
		tablecolumndisplayinfos.add(editor);
		 
		editor=new DBColumnDisplayInfo("auxname","varchar","名称" ,true);
		editor.setUppercase(true);
		editor.setReadonly(true);
		tablecolumndisplayinfos.add(editor);
		return new DBTableModel(tablecolumndisplayinfos);
	}

	public String getDesc() {
		 
		return "货品辅助属性选择";
	}

	@Override
	public String[] getColumns() { 
		return new String[]{"auxcode","auxname"};
	}
	
	
	/**
	 * Returns null when the base result is null or has no rows. Otherwise it returns a new one-row
	 * model from copyStruct, so callers receive one combined row instead of the selected rows.
	 */
	public DBTableModel getResult() {
		DBTableModel dm = super.getResult(); 
		if (dm == null || dm.getRowCount() == 0) {
			return null;
		} else { 
			DBTableModel rdm = dm.copyStruct(); 
			//添加新行，各列的值用"/"连接所有选中行
			String[] cols=getColumns();
			
			rdm.appendRow();
			for(int j=0;j<cols.length;j++){
				String valueset="";
				for(int i=0;i<dm.getRowCount();i++){
					String colvalue=dm.getItemValue(i, cols[j]);
					// Values are joined in row order: selecting rows with auxcode A1 and B2 gives
					// "A1/B2". An empty value at the start does not produce a leading slash: ""
					// followed by B2 gives "B2".
					if(valueset.equals("")){
						valueset=colvalue;
					}else{
						valueset=valueset+"/"+colvalue;
					} 
				}
				rdm.setItemValue(0, cols[j], valueset);
			}
			return rdm;
		}

	}

	
	@Override
	protected boolean isSelecttablerows() { 
		return false;
	}
}
