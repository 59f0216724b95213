/*
 * Describes rows that link an operator to an account set, with the columns passed to DBTableModel
 * in the order they are added.
 */
package com.callebex.tfn.admin.operator;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class OperatorAccsetDbmodel extends DBTableModel
{

    public OperatorAccsetDbmodel()
    {
        super(createCols());
    }

    static Vector<DBColumnDisplayInfo> createCols()
    {
        Vector<DBColumnDisplayInfo> cols = new Vector();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("operatorid", "varchar", "操作员ID");
        cols.add(col);

        col = new DBColumnDisplayInfo("accountsetid", "varchar", "账套ID");
        cols.add(col);

        // seqid is marked as the primary key and tied to the t_sys_operator_accountset_seq
        // sequence. The two ids are plain columns, so this model does not stop a repeated operator
        // and account set pair.
        col = new DBColumnDisplayInfo("seqid", "varchar", "seqid");
        col.setSeqname("t_sys_operator_accountset_seq");
        col.setIspk(true);
        cols.add(col);
        return cols;
    }
}
