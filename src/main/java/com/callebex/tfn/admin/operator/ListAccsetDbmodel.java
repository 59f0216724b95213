/*
 * Lists account sets through three varchar columns, id, name and group id, which the constructor
 * passes to DBTableModel in this order.
 */
package com.callebex.tfn.admin.operator;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class ListAccsetDbmodel extends DBTableModel
{

    public ListAccsetDbmodel()
    {
        super(createCols());
    }

    static Vector<DBColumnDisplayInfo> createCols()
    {
        Vector<DBColumnDisplayInfo> cols = new Vector();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountsetid", "varchar", "账套ID");
        cols.add(col);
        // The width is set after the column is added, and it still takes effect because the vector
        // holds the same descriptor object.
        col.setTablecolumnwidth(200);

        col = new DBColumnDisplayInfo("accountsetname", "varchar", "账套");
        col.setTablecolumnwidth(250);
        cols.add(col);

        col = new DBColumnDisplayInfo("accgrpid", "varchar", "账套组ID");
        cols.add(col);
        return cols;
    }
}
