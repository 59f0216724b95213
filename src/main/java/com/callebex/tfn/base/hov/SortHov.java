/*
 * Builds a picker for leaf entries of t_sys_ext_v with typecode 'EXT_SUPPLY', limited to the
 * current operator's account set. The account set id is taken from TUserinfo.getCurrentoperator()
 * in both getDefaultsql and getOtherwheres, so the filter appears in both places. Code and name
 * are searchable, the table lists code, name and id, and getCondcolname sends name lookups to
 * extcode.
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

public class SortHov  extends CHovBase{
    public String getDefaultsql() {
        return "select extid,extname,extcode from t_sys_ext_v where typecode='EXT_SUPPLY' and isleaf = 1 and accountsetid = " + TUserinfo.getCurrentoperator().getAccountsetid() ;
    }

    protected String getOtherwheres(){
		// A null or empty superclass fragment is replaced, and otherwise the test is joined with "
		// and ". Example: account set 3 with "" gives "accountsetid = 3", and with "b=2" gives
		// "b=2 and accountsetid = 3".
		String otherwhere  = super.getOtherwheres();
		if(otherwhere==null||otherwhere.length()==0){
			otherwhere = "accountsetid = " + TUserinfo.getCurrentoperator().getAccountsetid() ;
		}else{
			otherwhere+=" and accountsetid = " + TUserinfo.getCurrentoperator().getAccountsetid() ;
		}
		return otherwhere;
	}
    public String[] getColumns() {
        // Same three columns as the select list, in a different order from createTablemodel.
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
		return "选择分类";
	}
    protected String getCondcolname(String invokecolname){
		// Only "extname" is redirected, and a null argument throws because equals is called on it.
		if (invokecolname.equals("extname")) return "extcode";
		return super.getCondcolname(invokecolname);
	}

    public static void main(String[] args) {
       SortHov hov = new  SortHov();
        hov.showDialog(null, "select Sort");
    }

}
