/*
 * Moves cash balance rows in t_cm_balance between accounting periods and recomputes them from
 * journal or statement sums. onCalcBalance sums t_cm_journal or t_cm_stats per cashaccid and fmid
 * for one period, folds each sum into that period's balance row through onRecalcBalance, then
 * rewrites the end balances of the period's rows of that acctype. onTransferBalance and
 * onTransferInitBalance copy rows into a target period through onCopyBalance, where the source end
 * balances become the new begin balances. onBackBalance and onDeleteZeroBalance remove rows from
 * one period. Every method works on the caller's Connection, so the caller controls the order of
 * these calls and the surrounding transaction.
 */
package com.callebex.tfn.cmserver.checkout;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.cmserver.common.CnglService;

import java.sql.Connection;

public class TransferBalanceService {
    public TransferBalanceService() {
    }

    /**
     * 结转期初
     * @param con Connection
     * @param accyear String
     * @param accmonth String
     * @param accountsetid String
     * @throws Exception
     */
    public static void onTransferInitBalance(Connection con, String accyear,
            String accmonth, String accountsetid) throws Exception {
    	// Reads every row flagged as opening data (initflag 1, with null counted as 0) for the
    	// account set, whatever its year and month, and locks them for update while they are
    	// copied into the given period.
    	SqlSelect select = new SqlSelect("t_cm_balance");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        select.where("nvl(initflag,0)", "1");
        select.setForupdate(true);
        //查询期初数据
        DBTableModel initdm = SqlExecHelper.doSelect(con,select);
        //逐条生成数据到新的期间
        for (int row = 0; row < initdm.getRowCount(); row++) {
            //执行生成
            onCopyBalance(con, initdm, row, accyear, accmonth);
        }
    }

    /**
     * 删除指定期间的非期初数据
     * @param con Connection
     * @param accyear String
     * @param accmonth String
     * @param accountsetid String
     * @throws Exception
     */
    public static void onBackBalance(Connection con, String accyear,
                                     String accmonth, String accountsetid) throws
            Exception {

    	SqlDelete delete = new SqlDelete();
        //删除已存在的数据
        delete.table = new SqlTable("t_cm_balance");
        delete.where("accountsetid", accountsetid);
        delete.where("accyear", accyear);
        delete.where("accmonth", accmonth);
        // Only computed rows of the period are removed; rows with initflag 1 survive, and a null
        // initflag counts as 0, so such rows are deleted too.
        delete.where("nvl(initflag,0)", "0");
        SqlapiFactory.getDefault().execDelete(con, delete);
    }

    /**
     * 计算收支结存
     * @param con Connection
     * @param accyear String
     * @param accmonth String
     * @param accountsetid String
     * @param busitype String
     * @param ischeckout boolean
     * @throws Exception
     */

    public static void onCalcBalance(Connection con, String accyear,String accmonth, String accountsetid,
                                     String busitype, boolean ischeckout) throws Exception {
      //求和
    	SqlSelect select = null;
        // busitype picks the source of the sums: 0 reads journal rows of journaltype 1, 1 reads
        // journal rows of journaltype 2, and 2 reads the t_cm_stats table.
        if (busitype.equals("0"))
        {
            select = new SqlSelect("t_cm_journal");
            select.where("journaltype", "1");
        }
        else if (busitype.equals("1"))
        {
            select = new SqlSelect("t_cm_journal");
            select.where("journaltype", "2");
        }
        else if (busitype.equals("2"))
        {
            select = new SqlSelect("t_cm_stats");
        }

        // Both sources are summed per cashaccid and fmid with nulls counted as zero, so each
        // result row holds the period totals of one cashaccid and fmid pair.
        select.addSelectcolumn("cashaccid");
        select.addSelectcolumn("fmid");
        select.addSelectcolumn("sum(nvl(fmdebit,0)) fmdebit");
        select.addSelectcolumn("sum(nvl(fmcredit,0)) fmcredit");
        select.addSelectcolumn("sum(nvl(debit,0)) debit");
        select.addSelectcolumn("sum(nvl(credit,0)) credit");
        select.where("accountsetid", accountsetid);
        select.where("accyear", accyear);
        select.where("accmonth", accmonth);
        select.group("cashaccid");
        select.group("fmid");
        DBTableModel dbmodel = SqlExecHelper.doSelect(con,select);
        //计算生成结存
        for (int row = 0; row < dbmodel.getRowCount(); row++) {
            // Each summed row is added into the matching balance row, subtracted from it when
            // ischeckout is false, or inserted as a new row during checkout when none exists.
            onRecalcBalance(con, dbmodel, row, accountsetid, accyear, accmonth,
                            busitype, ischeckout);
        }
        //根据库中余额计算期末数
	    select = new SqlSelect("t_cm_balance");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        select.where("accyear", accyear);
        select.where("accmonth", accmonth);
        select.where("acctype", busitype);
        dbmodel = SqlExecHelper.doSelect(con,select);
        String seqid = "";
        String cashaccid = "";
        String standard = "";
        for (int row = 0; row < dbmodel.getRowCount(); row++) {
            seqid = dbmodel.getItemValue(row, "seqid");
            cashaccid = dbmodel.getItemValue(row, "cashaccid");
            //查询账户所挂科目的标准
            standard = CnglService.getAccstandard(con, cashaccid);
            //执行更新
            SqlUpdate update = new SqlUpdate();
            update.table("t_cm_balance");
            // For statement rows (busitype 2) whose account standard is 2 the signs are reversed,
            // end = begin - debit + credit; every other case uses end = begin + debit - credit.
            // Example: begin 100, debit 30, credit 10 gives 120 normally and 80 in the reversed
            // case.
            if(busitype.equals("2") && standard.equals("2")){
            	update.columnvalue("fmendbalance",
            			"nvl(fmbeginbalance,0)-nvl(fmdebit,0)+nvl(fmcredit,0)",
            			5);
            	update.columnvalue("endbalance",
            			"nvl(beginbalance,0)-nvl(debit,0)+nvl(credit,0)",
            			5);
            }else{
            	update.columnvalue("fmendbalance",
            			"nvl(fmbeginbalance,0)+nvl(fmdebit,0)-nvl(fmcredit,0)",
            			5);
            	update.columnvalue("endbalance",
            			"nvl(beginbalance,0)+nvl(debit,0)-nvl(credit,0)",
            			5);
            }

            update.where("seqid", seqid);
            SqlapiFactory.getDefault().execUpdate(con, update);
        }
    }

    /**
     * 执行级联
     * @param con Connection
     * @param accyear String
     * @param accmonth String
     * @param naccyear String
     * @param naccmonth String
     * @param accountsetid String
     * @throws Exception
     */
    public static void onTransferBalance(Connection con, String accyear,
    		String accmonth,String naccyear, String naccmonth, String accountsetid) throws Exception {
    	//查询本期数据
        SqlSelect select = new SqlSelect("t_cm_balance");
         // Copies every row of the current period, opening or computed and of any acctype, locking
         // them while the new rows are inserted.
         select.addSelectcolumn("*");
         select.where("accountsetid", accountsetid);
         select.where("accyear", accyear);
         select.where("accmonth", accmonth);
         select.setForupdate(true);
        DBTableModel dbmodel =SqlExecHelper.doSelect(con,select);
        //逐条生成数据到新期间
        for (int row = 0; row < dbmodel.getRowCount(); row++) {
            // Each new row takes its begin balances from the source end balances and keeps the
            // year-to-date totals; the period debit and credit columns are not copied.
            onCopyBalance(con, dbmodel, row, naccyear, naccmonth);
        }
    }

    /**
     * 删除全部存在的值为0的数据
     * @param con Connection
     * @param accountsetid String
     * @param accyear String
     * @param accmonth String
     * @throws Exception
     */
    public static void onDeleteZeroBalance(Connection con,
                                           String accountsetid, String accyear,
                                           String accmonth) throws Exception {
    	SqlDelete delete = new SqlDelete();
        delete.table = new SqlTable("t_cm_balance");
        delete.where("accountsetid", accountsetid);
        delete.where("accyear", accyear);
        delete.where("accmonth", accmonth);
        String[] cols = {"fmbeginbalance","fmdebit","fmcredit","fmendbalance",
        		"beginbalance","debit","credit","endbalance",
        		"ytddebit","ytdcredit","ytdfmdebit","ytdfmcredit"
        };
        // Adds one condition per amount column, with null treated as zero, so only rows whose
        // twelve listed amounts are all zero match.
        for(int i=0;i<cols.length;i++){
	        delete.where("nvl(" + cols[i] + ",0)", "0");
        }
        SqlapiFactory.getDefault().execDelete(con, delete);
    }


    /**
     * 根据账户和类型核对本表,存在则更新其金额，否则（结账时）创建一条记录 （收支结存）
     * @param con Connection
     * @param dbmodel DBTableModel
     * @param row int
     * @param accountsetid String
     * @param accyear String
     * @param accmonth String
     * @param busitype String
     * @param ischeckout boolean
     * @throws Exception
     */
    private static void onRecalcBalance(Connection con, DBTableModel dbmodel,
                                        int row, String accountsetid,
                                        String accyear, String accmonth,
                                        String busitype, boolean ischeckout) throws
            Exception {
        // The lookup below matches on cashaccid and acctype only; fmid is used just when a new row
        // has to be inserted.
        String cashaccid = dbmodel.getItemValue(row, "cashaccid");
        String fmid = dbmodel.getItemValue(row, "fmid");
        SqlSelect select = new SqlSelect("t_cm_balance");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        select.where("accyear", accyear);
        select.where("accmonth", accmonth);
        select.where("cashaccid", cashaccid);
        select.where("acctype", busitype);
        select.setForupdate(true);

        DBTableModel dm =SqlExecHelper.doSelect(con,select);

        if (dm == null || dm.getRowCount() == 0) {
            // With no existing row and ischeckout false there is nothing to subtract from, so the
            // method returns without change.
            if(!ischeckout) return;
            //创建一条记录
            String[] insertCols = {
                    "fmdebit", "fmcredit", "debit",
                    "credit"};
            SqlInsert insert = new SqlInsert();
            insert.table = new SqlTable("t_cm_balance");
            insert.columnvalue("seqid", "t_cm_balance_seq",
                               3);
            insert.columnvalue("accountsetid", accountsetid,
                               0);
            insert.columnvalue("accyear", accyear,
                               0);
            insert.columnvalue("accmonth", accmonth,
                               0);
            insert.columnvalue("cashaccid", cashaccid,
                               0);
            insert.columnvalue("fmid", fmid,
                               0);
            for(int i=0;i<insertCols.length;i++){
                    insert.columnvalue(insertCols[i], dbmodel.getItemValue(row, insertCols[i]),
                    		0);

                // The ytd columns start equal to the period sums, so a fmdebit of 50 is stored as
                // both fmdebit and ytdfmdebit, while both begin balances are set to 0.
                insert.columnvalue("ytd"+insertCols[i],
                				dbmodel.getItemValue(row, insertCols[i]),
                				0);
            }
            insert.columnvalue("fmbeginbalance","0",
                               0);
            insert.columnvalue("beginbalance","0",
                               0);
            insert.columnvalue("acctype", busitype,
                               0);
            SqlapiFactory.getDefault().execInsert(con, insert);
        } else {
            //更新余额
            String seqid = dm.getItemValue(0, "seqid");
            String[] updateCols = {
                    "fmdebit", "fmcredit", "debit",
                    "credit"};

            SqlUpdate update = new SqlUpdate();
            update.table = new SqlTable("t_cm_balance");
            String value = "";
            for (int i = 0; i < updateCols.length; i++) {

                value = dbmodel.getItemValue(row, updateCols[i]);

                // When undoing, the sum is negated as 0 - value at 2 decimals, so the same
                // additive update takes back what a checkout added; for example 30.5 becomes
                // -30.50.
                if (!ischeckout)
                    //恢复为原值,取负数
                    value = DecimalHelper.sub("0", value, 2);

                // The period column is updated by adding the value to what is stored, not by
                // overwriting it.
                update.columnaddvalue(updateCols[i],
                                value,
                                0);
                //更新年度合计
                if (accmonth.equals("1") && ischeckout) {
                	update.columnvalue("ytd"+updateCols[i],value,
                                   0);
                }else{
                	update.columnaddvalue("ytd"+updateCols[i],value,
                			0);
                }
            }

            update.where("seqid", seqid);
            SqlapiFactory.getDefault().execUpdate(con, update);
        }
    }

    /**
     * 根据期末数据创建指定期间的记录
     * @param con Connection
     * @param dbmodel DBTableModel
     * @param row int
     * @param accyear String
     * @param accmonth String
     * @throws Exception
     */
    private static void onCopyBalance(Connection con, DBTableModel dbmodel,
                                      int row, String accyear, String accmonth) throws
            Exception {
        // insertcols and valuecols are parallel arrays: position i of insertcols names the target
        // column and position i of valuecols the source column, so both must keep the same length
        // and order; fmendbalance feeds fmbeginbalance and endbalance feeds beginbalance.
        String[] insertcols = {
                "accountsetid",
                "fmbeginbalance", "beginbalance", "ytdfmdebit",
                "ytdfmcredit", "ytddebit","ytdcredit", "acctype",
                "cashaccid", "fmid",
        };
        String[] valuecols = {
                "accountsetid",
                "fmendbalance", "endbalance", "ytdfmdebit",
                "ytdfmcredit", "ytddebit","ytdcredit", "acctype",
                "cashaccid", "fmid",
        };

        SqlInsert insert = new SqlInsert();
        insert.table = new SqlTable("t_cm_balance");
        insert.columnvalue("seqid", "t_cm_balance_seq",
                           3);
        // Year and month come from the parameters rather than from the source row, which is what
        // moves the copy into the target period.
        insert.columnvalue("accyear", accyear,
                           0);
        insert.columnvalue("accmonth", accmonth,
                           0);
        for(int i=0;i<insertcols.length;i++){
        	insert.columnvalue(insertcols[i], dbmodel.getItemValue(row, valuecols[i]),
               		0);
        }
        SqlapiFactory.getDefault().execInsert(con, insert);
    }

}
