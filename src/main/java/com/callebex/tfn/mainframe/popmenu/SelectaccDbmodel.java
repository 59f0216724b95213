/*
 * A five-column, one-row model behind the operating-date dialog. It holds the account set id and
 * name, the operating date, and the accounting year and month. SelectaccPanel builds its form from
 * it. ChangedateDialog also creates a fresh copy to send the chosen period to the server.
 */
package com.callebex.tfn.mainframe.popmenu;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 *
 *选择账套让用户选择操作日期窗口的模型
 *
 **/
public class SelectaccDbmodel extends DBTableModel {

    public SelectaccDbmodel(){
         super(createCols());
    }

    /**
     * Column names here are the keys that ChangedateDialog reads and writes with getItemValue and
     * setItemValue.
     */
    static Vector<DBColumnDisplayInfo> createCols() {
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo col;
        col = new DBColumnDisplayInfo("accountsetid", "varchar", "账套ID");
        col.setReadonly(true);
        cols.add(col);
        col = new DBColumnDisplayInfo("accountsetname", "varchar", "账套");
        col.setReadonly(true);
        cols.add(col);
        // The operating date is the only column left editable; every other column is read-only.
        col = new DBColumnDisplayInfo("operatedate", "date", "操作日期");
        cols.add(col);
        col = new DBColumnDisplayInfo("accyear", "number", "会计年度");
        col.setReadonly(true);
       cols.add(col);
         col = new DBColumnDisplayInfo("accmonth", "number", "会计期");
        col.setReadonly(true);
        cols.add(col);

        return cols;
    }
}
