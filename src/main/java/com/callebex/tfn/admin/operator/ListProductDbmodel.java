/*
 * Lists products through their id, name and number of purchased client sites, passed to
 * DBTableModel in this order.
 */
package com.callebex.tfn.admin.operator;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class ListProductDbmodel extends DBTableModel
{

    public ListProductDbmodel()
    {
        super(createCols());
    }

    static Vector<DBColumnDisplayInfo> createCols()
    {
        Vector<DBColumnDisplayInfo> cols = new Vector();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("productid", "varchar", "产品ID");
        cols.add(col);
        col = new DBColumnDisplayInfo("productname", "varchar", "产品名称");
        cols.add(col);
        // This is the only column declared as number, while the other two are varchar.
        col = new DBColumnDisplayInfo("clientcount", "number", "购买站点数");
        cols.add(col);
        return cols;
    }
}
