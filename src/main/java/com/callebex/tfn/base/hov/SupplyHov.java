/*
 * Builds a supplier picker on SmartHovBase over pub_supplyer_v, limited to the current operator's
 * account set and sorted by supplycode. The select turns usestatus into text labels, and
 * getOtherwheres adds a usestatus test chosen by the stopbox check box that buildQuerypanel puts
 * on the superclass panel. Code, mnemonic code and name are searchable. The table lays out code,
 * mnemonic, name, settlement mode, contact, phone, status and an id column marked with
 * setHide(true). getCondcolname sends name lookups to supplycode, and getDataAuthname returns a
 * fixed authorization name.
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

public class SupplyHov  extends SmartHovBase{
    public String getDefaultsql() {
        // The CASE has no ELSE, so a usestatus other than 0 or 1 comes back as NULL under the same
        // alias.
        return "select supplyid,supplyname,opcode,settlemodeid,supplycode,contactman,telephone ,(case usestatus  when 0  then '禁用' when 1 then '正常' end) usestatus from pub_supplyer_v where   accountsetid=" + TUserinfo.getCurrentoperator().getAccountsetid() + " order by supplycode asc";
    }

    public String[] getColumns() {
        // Seven names, leaving out usestatus, which appears only in createTablemodel.
        return new String[] { "supplyid", "supplyname", "supplycode","opcode",
                "settlemodeid","contactman","telephone"
              
        };
    }

    public Querycond getQuerycond() {
        Querycond cond = new Querycond();
        DBColumnDisplayInfo col;
        Querycondline ql;

        col = new DBColumnDisplayInfo("supplycode", "varchar", "编码");
        col.setUppercase(true);
        ql = new Querycondline(cond, col);
        cond.add(ql);
        col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
        ql = new Querycondline(cond, col);
        cond.add(ql);
        col = new DBColumnDisplayInfo("supplyname", "varchar", "名称");
        col.setIsAllmatch(true);
        ql = new Querycondline(cond, col);
        cond.add(ql);
       
        return cond;
    }

    protected TableModel createTablemodel() {
        Vector<DBColumnDisplayInfo> colinfos = new Vector();
        DBColumnDisplayInfo col;

      
        col = new DBColumnDisplayInfo("supplycode", "varchar", "供应商编码");
        colinfos.addElement(col);
        col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
        colinfos.add(col);
        col = new DBColumnDisplayInfo("supplyname", "varchar", "供应商名称");
        colinfos.addElement(col);
        col = new DBColumnDisplayInfo("settlemodeid", "number", "结算方式");
        colinfos.addElement(col);
        
        
        
        col =  new DBColumnDisplayInfo("contactman", "varchar", "联系人",true);
        colinfos.addElement(col);
        col = new DBColumnDisplayInfo("telephone", "varchar", "联系电话",true);
        colinfos.addElement(col);
        // Declared as varchar because the select returns the CASE label, not the numeric status.
        col = new DBColumnDisplayInfo("usestatus", "varchar", "状态",true);
        colinfos.addElement(col);
        // Placed last and marked with setHide(true), unlike the other columns here.
        col = new DBColumnDisplayInfo("supplyid", "number", "供应商ID");
        col.setHide(true);
        colinfos.addElement(col);

        DBTableModel tm = new DBTableModel(colinfos);
        return tm;

    }
    public String getDesc(){
		return "选择供应商";
	}

    protected String getOtherwheres(){
		  // The superclass result must be non-null, since length() is called on it directly.
		  String wheres = super.getOtherwheres();
	      if (wheres.length()>0) wheres =wheres + " and ";
	      // Example: superclass "" with the box unchecked gives " usestatus =1". With the box
	      // checked it gives " usestatus in (0,1)", and a non-empty superclass result is joined
	      // with " and ".
	      if (stopbox.isSelected()){
	    	  wheres = wheres + " usestatus in (0,1)";
	      }else{
	    	  wheres = wheres + " usestatus =1";
	      }
	      return wheres;
	}
    
    /**
     * Starts unchecked, and getOtherwheres reads its selection on every call.
     */
    JCheckBox stopbox = new JCheckBox();
    protected JPanel buildQuerypanel(Querycond querycond) {
    	  JPanel jp  = super.buildQuerypanel(querycond);
    	  jp.add(stopbox);
    	  jp.add(new JLabel("含禁用"));
    	  return jp;
    }
    protected String getCondcolname(String invokecolname){
		// Only "supplyname" maps to "supplycode", and a null name throws because equals is called
		// on it.
		if (invokecolname.equals("supplyname")) return "supplycode";
		return super.getCondcolname(invokecolname);
	}
    protected String getDataAuthname(){
		 return "按单位编码授权";
	}

    public static void main(String[] args) {
        SupplyHov hov = new  SupplyHov();
        hov.showDialog(null, "select supply");
    }

}
