/*
 * Builds a settlement-method picker over t_sys_ext_settle_v, limited to leaf rows of the current
 * operator's account set. The account set id is read from TUserinfo.getCurrentoperator() in both
 * getDefaultsql and getOtherwheres, so the same test appears in the base SQL and in the extra
 * where fragment. Code and name are the search fields, the table shows code, name and id, and
 * getCondcolname sends name lookups to the code column.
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

public class POClearHov  extends CHovBase{
    public String getDefaultsql() {
        return "select extid,extname,extcode from t_sys_ext_settle_v where isleaf = 1 and accountsetid = " + TUserinfo.getCurrentoperator().getAccountsetid() ;
    }

    protected String getOtherwheres(){
		// A null or empty superclass fragment is replaced, and otherwise the test is joined with "
		// and ". Example: with account set 5, "" becomes "accountsetid = 5" and "x=1" becomes "x=1
		// and accountsetid = 5".
		String otherwhere  = super.getOtherwheres();
		if(otherwhere==null||otherwhere.length()==0){
			otherwhere = "accountsetid = " + TUserinfo.getCurrentoperator().getAccountsetid() ;
		}else{
			otherwhere+=" and accountsetid = " + TUserinfo.getCurrentoperator().getAccountsetid() ;
		}
		return otherwhere;
	}
    public String[] getColumns() {
        // Same three columns as the select list in getDefaultsql, ordered id, name, code.
        return new String[] { "extid", "extname", "extcode"
              
        };
    }

    public Querycond getQuerycond() {
        Querycond cond = new Querycond();
        DBColumnDisplayInfo col;
        Querycondline ql;

        col = new DBColumnDisplayInfo("extcode", "varchar", "编码");
        col.setUppercase(true);
        ql = new Querycondline(cond, col);
        cond.add(ql);
        col = new DBColumnDisplayInfo("extname", "varchar", "名称");
        col.setIsAllmatch(true);
        ql = new Querycondline(cond, col);
        cond.add(ql);
        return cond;
    }

    protected TableModel createTablemodel() {
        Vector<DBColumnDisplayInfo> colinfos = new Vector();
        DBColumnDisplayInfo col;

      
        col = new DBColumnDisplayInfo("extcode", "varchar", "编码");
        colinfos.addElement(col);
        col = new DBColumnDisplayInfo("extname", "varchar", "名称");
        colinfos.addElement(col);
        col = new DBColumnDisplayInfo("extid", "number", "ID");
        colinfos.addElement(col);
       


        DBTableModel tm = new DBTableModel(colinfos);
        return tm;

    }
    public String getDesc(){
		return "选择结算方式";
	}
    protected String getCondcolname(String invokecolname){
		// Only "extname" is redirected, to "extcode". A null argument throws because equals is
		// called on it.
		if (invokecolname.equals("extname")) return "extcode";
		return super.getCondcolname(invokecolname);
	}

    public static void main(String[] args) {
    	POClearHov hov = new  POClearHov();
        hov.showDialog(null, "select POClear");
    }

}
