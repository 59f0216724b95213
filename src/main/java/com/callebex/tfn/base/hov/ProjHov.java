/*
 * Builds a project picker on SmartHovBase over pub_project, filtered to the current operator's
 * account set and sorted by projectcode in getDefaultsql. getOtherwheres adds a usestatus test
 * chosen by the stopbox check box, which buildQuerypanel appends to the superclass panel together
 * with its label. Search fields cover code, mnemonic code and name, and the table shows those
 * three plus the id. getCondcolname redirects name lookups to projectcode, and getDataAuthname
 * returns a fixed authorization name.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;
import com.callebex.smart.hov.SmartHovBase;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

public class ProjHov  extends SmartHovBase{
    public String getDefaultsql() {
        return "select projectid,projectname,projectcode,opcode from pub_project where accountsetid =" + TUserinfo.getCurrentoperator().getAccountsetid() + " order by projectcode asc";
    }
    @Override
	protected String getOtherwheres(){
		  // The superclass must return a non-null string here, since length() is called on it
		  // without a check.
		  String wheres = super.getOtherwheres();
	      if (wheres.length()>0) wheres =wheres + " and ";
	      // Example: superclass "" with the box unchecked gives " usestatus =1". Superclass "x=1"
	      // with the box checked gives "x=1 and  usestatus in (0,1)".
	      if (stopbox.isSelected()){
	    	  wheres = wheres + " usestatus in (0,1)";
	      }else{
	    	  wheres = wheres + " usestatus =1";
	      }
	      return wheres;
	}
    public String[] getColumns() {
        // Four names in the order id, mnemonic, name, code, whereas createTablemodel orders code,
        // mnemonic, name, id.
        return new String[] { "projectid", "opcode", "projectname"
              , "projectcode"
        };
    }

    public Querycond getQuerycond() {
        Querycond cond = new Querycond();
        DBColumnDisplayInfo col;
        Querycondline ql;

        col = new DBColumnDisplayInfo("projectcode", "varchar", "编码");
        col.setUppercase(true);
        ql = new Querycondline(cond, col);
        cond.add(ql);
        col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
        ql = new Querycondline(cond, col);
        cond.add(ql);
        col = new DBColumnDisplayInfo("projectname", "varchar", "名称");
        col.setIsAllmatch(true);
        ql = new Querycondline(cond, col);
        cond.add(ql);
        return cond;
    }

    protected TableModel createTablemodel() {
        Vector<DBColumnDisplayInfo> colinfos = new Vector();
        DBColumnDisplayInfo col;

      
        col = new DBColumnDisplayInfo("projectcode", "varchar", "编码");
        colinfos.addElement(col);
        col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
        // add and addElement both append to the Vector, so the column order stays as written.
        colinfos.add(col);
        col = new DBColumnDisplayInfo("projectname", "varchar", "名称");
        colinfos.addElement(col);
        col = new DBColumnDisplayInfo("projectid", "number", "ID");
        colinfos.addElement(col);
       


        DBTableModel tm = new DBTableModel(colinfos);
        return tm;

    }
    public String getDesc(){
		return "选择项目";
	}
    protected String getCondcolname(String invokecolname){
		// Only "projectname" maps to "projectcode". Other names go to the superclass, and a null
		// name throws.
		if (invokecolname.equals("projectname")) return "projectcode";
		return super.getCondcolname(invokecolname);
	}
    /**
     * Starts unchecked, so the default filter keeps only usestatus 1.
     */
    JCheckBox stopbox = new JCheckBox();
    protected JPanel buildQuerypanel(Querycond querycond) {
    	  JPanel jp  = super.buildQuerypanel(querycond);
    	  jp.add(stopbox);
    	  jp.add(new JLabel("含禁用"));
    	  return jp;
    }
    protected String getDataAuthname(){
		   return "按项目编码授权";
	}
    public static void main(String[] args) {
    	ProjHov hov = new  ProjHov();
        hov.showDialog(null, "select Proj");
    }

}
