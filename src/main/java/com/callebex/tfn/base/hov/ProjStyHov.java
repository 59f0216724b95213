/*
 * Builds a picker for leaf project categories from pub_project_class_v with typecode
 * 'EXT_PROJECT', limited to the current operator's account set. getDefaultsql selects every view
 * column, but getColumns, getQuerycond and createTablemodel name only extid, extname and extcode.
 * getOtherwheres repeats the account set test as an extra fragment, and getCondcolname sends name
 * lookups to the code column.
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

/**
 * 项目大类
 */
public class ProjStyHov  extends CHovBase{
    public String getDefaultsql() {
        // The select * returns all view columns, and only the three ext columns are named by the
        // rest of this class.
        return "select * from pub_project_class_v where typecode='EXT_PROJECT' and isleaf = 1 and accountsetid = " + TUserinfo.getCurrentoperator().getAccountsetid() ;
    }

    protected String getOtherwheres(){
		// Null or empty input yields just the account set test, and anything else gets " and "
		// before it. Example: account set 7 turns "a=1" into "a=1 and accountsetid = 7".
		String otherwhere  = super.getOtherwheres();
		if(otherwhere==null||otherwhere.length()==0){
			otherwhere = "accountsetid = " + TUserinfo.getCurrentoperator().getAccountsetid() ;
		}else{
			otherwhere+=" and accountsetid = " + TUserinfo.getCurrentoperator().getAccountsetid() ;
		}
		return otherwhere;
	}
    public String[] getColumns() {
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
		return "选择项目大类";
	}
    protected String getCondcolname(String invokecolname){
		// "extname" maps to "extcode", and other names defer to the superclass. Calling equals on
		// the argument means null throws.
		if (invokecolname.equals("extname")) return "extcode";
		return super.getCondcolname(invokecolname);
	}

    public static void main(String[] args) {
    	ProjStyHov hov = new  ProjStyHov();
        hov.showDialog(null, "select ProjSty");
    }

}
