/*
 * Describes a table lookup: the result model has two varchar display columns, tablename and
 * cnname, the default query reads sys_table_cn, and the search conditions offer the same two
 * columns.
 */
package com.callebex.dbmanager.client.gui;

import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.util.Vector;

import javax.swing.table.TableModel;

public class SelectTableHov extends CHovBase {
    public SelectTableHov() {
        super();
    }

    protected TableModel createTablemodel() {
        Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo info = new DBColumnDisplayInfo("tablename", "varchar", "表名");
        v.add(info);
        info = new DBColumnDisplayInfo("cnname", "varchar", "中文名");
        v.add(info);
        return new DBTableModel(v);
    }

    public String getDefaultsql() {
        return "select * from sys_table_cn";
    }

    public String getDesc() {
        return "查询表";
    }

    /**
     * Each Querycondline is built with a reference to the cond it is then added to; only the
     * tablename field is given setUppercase(true), cnname keeps the default.
     */
    public Querycond getQuerycond() {
        Querycond cond = new Querycond();
        DBColumnDisplayInfo info = new DBColumnDisplayInfo("tablename", "varchar", "表名");
        info.setUppercase(true);
        Querycondline qc = new Querycondline(cond, info);
        cond.add(qc);
        info = new DBColumnDisplayInfo("cnname", "varchar", "中文名");
        qc = new Querycondline(cond, info);
        cond.add(qc);
        return cond;
    }
}
