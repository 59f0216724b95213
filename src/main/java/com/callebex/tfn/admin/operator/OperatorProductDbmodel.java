/*
 * Table model whose rows link an operator id to a product id, keyed by a seqid column.
 */
package com.callebex.tfn.admin.operator;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class OperatorProductDbmodel extends DBTableModel{
    public OperatorProductDbmodel() {
        super(createCols());
    }

    /**
     * Builds a new column list on each call, in the order operatorid, productid, seqid.
     */
    static Vector<DBColumnDisplayInfo> createCols(){
        Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo col=new DBColumnDisplayInfo("operatorid","varchar","操作员ID");
        cols.add(col);
        col=new DBColumnDisplayInfo("productid","varchar","产品ID");
        cols.add(col);
        col=new DBColumnDisplayInfo("seqid","varchar","seqid");
        // seqid gets a sequence name and is the only column marked as primary key.
        col.setSeqname("t_sys_operator_prod_seq");
        col.setIspk(true);
        cols.add(col);
        return cols;
    }
}
