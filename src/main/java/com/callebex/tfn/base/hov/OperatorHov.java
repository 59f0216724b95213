/*
 * Builds an operator picker on CHovBase from a select over t_sys_operator sorted by operatorcode.
 * The stopbox check box is added to the query panel by buildQuerypanel, and getOtherwheres reads
 * it on each call to choose a usestatus condition. Search fields (code, name) and result columns
 * (code, name, id) are declared separately in getQuerycond and createTablemodel. getCondcolname
 * sends name lookups to the code column.
 */
package com.callebex.tfn.base.hov;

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

public class OperatorHov  extends CHovBase{
    public String getDefaultsql() {
        return  "select operatorid,operatorcode,operatorname from t_sys_operator order by operatorcode";
    }
    @Override
	protected String getOtherwheres(){
		  // The superclass result must not be null, because length() is called on it directly. A
		  // non-empty result gets " and " appended so the status test can follow it.
		  String wheres = super.getOtherwheres();
	      if (wheres.length()>0) wheres =wheres + " and ";
	      // Example: superclass "a=1" with the box unchecked gives "a=1 and  usestatus =1". An
	      // empty superclass result with the box checked gives " usestatus in (0,1)". A new
	      // JCheckBox starts unchecked, so only status 1 passes until the user ticks it.
	      if (stopbox.isSelected()){
	    	  wheres = wheres + " usestatus in (0,1)";
	      }else{
	    	  wheres = wheres + " usestatus =1";
	      }
	      return wheres;
	}
    public String[] getColumns() {
        // Ordered id, code, name, while createTablemodel lays out code, name, id.
        return new String[] { "operatorid", "operatorcode", "operatorname"
              
        };
    }

    public Querycond getQuerycond() {
        Querycond cond = new Querycond();
        DBColumnDisplayInfo col;
        Querycondline ql;

        col = new DBColumnDisplayInfo("operatorcode", "varchar", "编码");
        col.setUppercase(true);
        ql = new Querycondline(cond, col);
        cond.add(ql);
        col = new DBColumnDisplayInfo("operatorname", "varchar", "名称");
        col.setIsAllmatch(true);
        ql = new Querycondline(cond, col);
        cond.add(ql);
        return cond;
    }

    protected TableModel createTablemodel() {
        Vector<DBColumnDisplayInfo> colinfos = new Vector();
        DBColumnDisplayInfo col;

      
        col = new DBColumnDisplayInfo("operatorcode", "varchar", "编码");
        colinfos.addElement(col);
        col = new DBColumnDisplayInfo("operatorname", "varchar", "名称");
        colinfos.addElement(col);
        col = new DBColumnDisplayInfo("operatorid", "number", "ID");
        colinfos.addElement(col);
       


        DBTableModel tm = new DBTableModel(colinfos);
        return tm;

    }
    public String getDesc(){
		return "选择操作员";
	}
    protected String getCondcolname(String invokecolname){
		// "operatorname" becomes "operatorcode", and any other name, such as "operatorid", goes to
		// the superclass. A null argument throws, since equals is called on it.
		if (invokecolname.equals("operatorname")) return "operatorcode";
		return super.getCondcolname(invokecolname);
	}
    /**
     * Shared state: buildQuerypanel puts it on screen and getOtherwheres reads its selection.
     */
    JCheckBox stopbox = new JCheckBox();
    protected JPanel buildQuerypanel(Querycond querycond) {
    	  JPanel jp  = super.buildQuerypanel(querycond);
    	  jp.add(stopbox);
    	  jp.add(new JLabel("含禁用"));
    	  return jp;
    }
    protected boolean autoReturn(){
    	return false;
    }

    public static void main(String[] args) {
    	OperatorHov hov = new  OperatorHov();
        // Creates an instance and calls showDialog with a null first argument.
        hov.showDialog(null, "select Operator");
    }

}
