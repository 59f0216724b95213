/*
 * Static helpers for yearly budgets in t_gl_ybudget and their monthly rows in t_gl_mbudget.
 * getYBudgetDbmodel backs four public lookups that pick the given year or the year before and can
 * require matching dimension values. clearBudget deletes a year's budgets together with their
 * monthly rows. onAutoYBudget inserts a new yearly row copied from a prior-year row, using a model
 * from createYBudgetDbmodel that marks ybudgetid as key with a sequence name. No method commits;
 * callers own the transaction.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class BudgetService {

    /**
     * The four lookups differ only in the two flags passed on: islast selects the previous year,
     * and isitem adds the dimension filters.
     */
    public static DBTableModel getAllYBudgetDbmodel(Connection con, ParamCommand pc) throws Exception {
        return getYBudgetDbmodel(con,pc,false,false);
    }

    public static DBTableModel getLastAllYBudgetDbmodel(Connection con, ParamCommand pc) throws Exception {
        return getYBudgetDbmodel(con,pc,true,false);
    }

    public static DBTableModel getAccountYBudgetDbmodel(Connection con, ParamCommand pc) throws Exception {
        return getYBudgetDbmodel(con,pc,false,true);
    }

    public static DBTableModel getLastAccountYBudgetDbmodel(Connection con, ParamCommand pc) throws Exception {
        return getYBudgetDbmodel(con,pc,true,true);
    }


    /**
     * The filter always covers accountsetid, accountid, fmid and accyear. With islast, accyear is
     * first reduced by one as a decimal string with scale 0.
     */
    private static DBTableModel getYBudgetDbmodel(Connection con, ParamCommand pc, boolean islast, boolean isitem) throws Exception {

        String accountsetid = pc.getValue("accountsetid");
        String accyear = pc.getValue("accyear");
        String accountid = pc.getValue("accountid");
        String fmid = pc.getValue("fmid");

        SqlSelect select = new SqlSelect("t_gl_ybudget");
        select.addSelectcolumn("*");
        select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,
                                                    0));
        select.where.addSubcond(new SqlWheresubcond("accountid", "=", accountid,
                                                    0));
        select.where.addSubcond(new SqlWheresubcond("fmid", "=", fmid,
                                                    0));
        if(islast) {
            select.where.addSubcond(new SqlWheresubcond("accyear", "=", DecimalHelper.sub(accyear,"1",0),
                    0));
        } else {
            select.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear,
                                                        0));
        }

        // Without isitem, rows of the account match whatever their dimension values are; with it,
        // every listed dimension is compared through nvl(column,0).
        if(isitem) {
            String[] itemid = new String[] {"ext6id", "ext5id", "ext4id", "ext3id", "ext2id", "ext1id", "goodsid", "projectid", "employeeid","companyid", "deptid"};
            String item = null;
            for(int i=0; i<itemid.length; i++) {
                item = pc.getValue(itemid[i]);
                // A missing or empty parameter becomes "0", which matches only rows whose column
                // is null or 0.
                if(item == null || item.length() == 0)
                    item = "0";
                select.where.addSubcond(new SqlWheresubcond("nvl(" + itemid[i] + ",0)", "=", item,
                                                    0));
            }
        }

        DBTableModel ydm = SqlExecHelper.doSelect(con, select);
        return ydm;

    }

    /**
     * Reads from the base table rather than the t_gl_mbudget_v view used in BudgetFreshAction, and
     * returns every monthly row of one yearly budget.
     */
    public static DBTableModel getMBudgetDbmodel(Connection con, String ybudgetid) throws Exception {

        SqlSelect select = new SqlSelect("t_gl_mbudget");
        select.addSelectcolumn("*");
        select.where.addSubcond(new SqlWheresubcond("ybudgetid", "=", ybudgetid,
                                                    0));

        DBTableModel mdm = SqlExecHelper.doSelect(con, select);
        return mdm;
    }


    /**
     * 删除科目年度预算及其对应的期间预算
     * @param con
     * @param pc
     */
    public static void clearBudget(Connection con, ParamCommand pc) throws Exception {

        String accountsetid = pc.getValue("accountsetid");
        String accyear = pc.getValue("accyear");
        String accountid = pc.getValue("accountid");
        String fmid = pc.getValue("fmid");

        SqlSelect select = new SqlSelect("t_gl_ybudget");
        select.addSelectcolumn("*");
        select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,
                                                    0));
        select.where.addSubcond(new SqlWheresubcond("accountid", "=", accountid,
                                                    0));
        select.where.addSubcond(new SqlWheresubcond("fmid", "=", fmid,
                                                    0));
        select.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear,
                                                        0));
        // The yearly rows are locked FOR UPDATE, so concurrent changes to them wait until the
        // caller's transaction ends.
        select.setForupdate(true);
        DBTableModel ydm = SqlExecHelper.doSelect(con, select);

        String ybudgetid = "";
        // For each yearly row, its monthly rows are deleted before the yearly row itself. Each
        // yearly id is therefore gone only after nothing in t_gl_mbudget refers to it.
        for(int i=0; i<ydm.getRowCount(); i++) {
            ybudgetid = ydm.getItemValue(i,"ybudgetid");
            SqlDelete delete = new SqlDelete();
            delete.table = new SqlTable("t_gl_mbudget");
            delete.where.addSubcond(new SqlWheresubcond("ybudgetid", "=", ybudgetid,
                                                        0));
            SqlapiFactory.getDefault().execDelete(con, delete);

            delete = new SqlDelete();
            delete.table = new SqlTable("t_gl_ybudget");
            delete.where.addSubcond(new SqlWheresubcond("ybudgetid", "=", ybudgetid,
                                                        0));
            SqlapiFactory.getDefault().execDelete(con, delete);
        }
    }

    /**
     * 根据上年年度预算产生本年年度预算
     * @param con
     * @param lastydm
     * @param row
     * @param pc
     * @return
     * @throws Exception
     */
    public static String onAutoYBudget(Connection con, DBTableModel lastydm, int row, ParamCommand pc, String maxbudget, String minbudget) throws Exception {

        String lastybudgetid = lastydm.getItemValue(row, "ybudgetid");

        // The model is built from lastydm's structure, so appendRow below makes the new row index
        // 0, which the following setItemValue calls use.
        DBTableModel ydm = createYBudgetDbmodel(lastydm);

        String[] cols = new String[]{"deptid", "companyid", "employeeid",
                "projectid","goodsid", "ext1id", "ext2id", "ext3id", "ext4id", "ext5id", "ext6id"};

        ydm.appendRow();

        // Key columns and year come from the parameters, while dimension values and lastybudgetid
        // come from the chosen prior-year row.
        ydm.setItemValue(0, "accountsetid", pc.getValue("accountsetid"));
        ydm.setItemValue(0, "accyear", pc.getValue("accyear"));
        ydm.setItemValue(0, "accountid", pc.getValue("accountid"));
        ydm.setItemValue(0, "fmid", pc.getValue("fmid"));
        ydm.setItemValue(0, "lastybudgetid", lastybudgetid);
        for (int i = 0; i < cols.length; i++) {
            ydm.setItemValue(0,cols[i],lastydm.getItemValue(row,cols[i]));
        }
        ydm.setItemValue(0, "maxbudget", maxbudget);
        ydm.setItemValue(0, "minbudget", minbudget);
        ResultCommand rc = SqlExecHelper.doSave(con, ydm, "t_gl_ybudget", "t_gl_ybudget_v");
        int idx = ydm.getColumnindex("ybudgetid");
        String ybudgetid = (String)rc.getLineresult(0).elementAt(idx);
        return ybudgetid;

    }

    /**
     * Copies the structure of a yearly model and marks ybudgetid as primary key with sequence
     * t_gl_ybudget_seq. onAutoYBudget relies on this to get an id back from doSave.
     */
    public static DBTableModel createYBudgetDbmodel(DBTableModel dbmodel) {
        DBTableModel dm = dbmodel.copyStruct();
        // 设置主键信息
        DBColumnDisplayInfo col = dm.getDBColumnDisplayInfo("ybudgetid");
        col.setIspk(true);
        col.setSeqname("t_gl_ybudget_seq");

        return dm;
    }

    /**
     * The monthly counterpart: mbudgetid becomes the primary key with sequence t_gl_mbudget_seq.
     */
    public static DBTableModel createMBudgetDbmodel(DBTableModel dbmodel) {
        DBTableModel dm =  dbmodel.copyStruct();
        // 设置主键信息
        DBColumnDisplayInfo col = dm.getDBColumnDisplayInfo("mbudgetid");
        col.setIspk(true);
        col.setSeqname("t_gl_mbudget_seq");
        return dm;
    }



}
