/*
 * Builds a store picker over pub_store_v sorted by storecode. The default SQL has no account set
 * condition, so getOtherwheres is the only place that adds one, using the current operator from
 * TUserinfo. Code, mnemonic code and name are searchable. The table also shows storetype, a text
 * label computed in the select, and getCondcolname sends name lookups to storecode.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.util.Vector;

import javax.swing.table.TableModel;

public class StoreHov  extends CHovBase{
    public String getDefaultsql() {
        // The CASE maps storetype 1 to one label and every other value, including NULL, to the
        // second label.
        return "select storeid,opcode,storename,storecode ,(case storetype when 1 then '普通仓' else '虚仓' end) storetype from pub_store_v order by storecode";
    }

    protected String getOtherwheres(){
		// Null or empty input yields only the account set test, and anything else gets " and "
		// before it. Example: account set 2 with "x=1" gives "x=1 and accountsetid = 2".
		String otherwhere  = super.getOtherwheres();
		if(otherwhere==null||otherwhere.length()==0){
			otherwhere = "accountsetid = " + TUserinfo.getCurrentoperator().getAccountsetid() ;
		}else{
			otherwhere+=" and accountsetid = " + TUserinfo.getCurrentoperator().getAccountsetid() ;
		}
		return otherwhere;
	}
    
    public String[] getColumns() {
        // Four names, leaving out storetype, which appears only in createTablemodel.
        return new String[] { "storeid", "storename", "storecode","opcode"
              
        };
    }

    public Querycond getQuerycond() {
        Querycond cond = new Querycond();
        DBColumnDisplayInfo col;
        Querycondline ql;

        col = new DBColumnDisplayInfo("storecode", "varchar", "编码");
        col.setUppercase(true);
        ql = new Querycondline(cond, col);
        cond.add(ql);
        col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
        ql = new Querycondline(cond, col);
        cond.add(ql);
        col = new DBColumnDisplayInfo("storename", "varchar", "名称");
        col.setIsAllmatch(true);
        ql = new Querycondline(cond, col);
        cond.add(ql);
        return cond;
    }

    protected TableModel createTablemodel() {
        Vector<DBColumnDisplayInfo> colinfos = new Vector();
        DBColumnDisplayInfo col;

      
        col = new DBColumnDisplayInfo("storecode", "varchar", "编码");
        colinfos.addElement(col);
        col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
        colinfos.add(col);
        col = new DBColumnDisplayInfo("storename", "varchar", "名称");
        colinfos.addElement(col);
        // Reads the text produced by the CASE in getDefaultsql, hence varchar rather than number.
        col = new DBColumnDisplayInfo("storetype", "varchar", "类型");
        colinfos.addElement(col);
        col = new DBColumnDisplayInfo("storeid", "number", "ID");
        colinfos.addElement(col);
       


        DBTableModel tm = new DBTableModel(colinfos);
        return tm;

    }
    public String getDesc(){
		return "选择仓库";
	}
    protected String getCondcolname(String invokecolname){
		// "storename" maps to "storecode", and other names go to the superclass. A null name
		// throws.
		if (invokecolname.equals("storename")) return "storecode";
		return super.getCondcolname(invokecolname);
	}

    public static void main(String[] args) {
    	StoreHov hov = new  StoreHov();
        hov.showDialog(null, "select store");
    }

}
