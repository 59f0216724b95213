/*
 * Supplies a position picker over t_busi_pos for the current operator's account set, listing
 * position code and ID. The base class drives the dialog, and this class supplies the base SQL,
 * the extra filter text, the search fields, the table columns and a query panel with one added
 * checkbox. getOtherwheres reads that checkbox each time it builds the filter, so the box's state
 * applies to the next query run.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

public class BusiPHov extends  CHovBase{
	public String getDefaultsql() {
				return "select * from t_busi_pos  a  where accountsetid="+TUserinfo.getCurrentoperator().getAccountsetid() +"  order by posno asc";
	}
	/**
	 * Joins any base filter with " and ", then adds the status test: checked gives usestatus in
	 * (0,1) and unchecked gives usestatus =1. Both forms also admit posid=0.
	 */
	protected String getOtherwheres(){
		String wheres =  super.getOtherwheres();
		if (wheres.length()>0)
			wheres = wheres + " and ";	
		if (stopbox.isSelected()) { //含禁用
        	wheres = wheres + " usestatus in (0,1) or posid=0" ;
        }else{
                wheres = wheres + " usestatus =1 or posid=0"  ;  //只有正常状态
        }
		return wheres ;
	}
	
	public String[] getColumns(){
		return new String[] { "posid", "posno"};
	}

	public Querycond getQuerycond() {
	       Querycond cond = new Querycond();	       	       
	       DBColumnDisplayInfo col = new  DBColumnDisplayInfo("posno","varchar", "编码");
	       col.setUppercase(true);
	       Querycondline ql = new Querycondline(cond,col);
	       cond.add(ql);	       
	       col = new  DBColumnDisplayInfo("posid","number", "ID");
	       ql = new Querycondline(cond,col);
	       cond.add(ql);
	       return cond;
	}

	protected TableModel createTablemodel() {		
		Vector colinfos = new Vector();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("posno","varchar","编码");
		colinfos.addElement(col);		
		col = new DBColumnDisplayInfo("posid","number","ID");
		colinfos.addElement(col);
		return new DBTableModel(colinfos);
	}
	public String getDesc() {
		return "选择货位";
	}
	/**
	 * No listener is attached, so toggling it does not re-query by itself; getOtherwheres reads it
	 * on the next query.
	 */
	JCheckBox stopbox = new JCheckBox();
	protected JPanel buildQuerypanel(Querycond querycond) {
		JPanel jp =  super.buildQuerypanel(querycond);
		jp.add(stopbox);
		jp.add(new JLabel("含禁用"));
	    return jp;
	}
	public static void main(String args[]){
		BusiPHov hov = new BusiPHov();
		hov.showDialog(null,"select busip");		

	}
}
