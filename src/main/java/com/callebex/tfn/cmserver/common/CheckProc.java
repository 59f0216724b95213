/*
 * Checks whether the reconciliation data from AdjustableProc balances for each active account of
 * acctype 2 in an account set, and during checkout stores that data in t_cm_adjustable for the
 * period. onCheckAdjustable gets the period end date through getEndDate, asks AdjustableProc for
 * opening or dated data per account, and compares journaldebit with statsdebit on the last row.
 * Every step is logged through appendTranscationmsg, which prints to standard output and, once
 * setTransactionid has given a non-negative id, also sends the message to the TransactionManager
 * under that id, so the id must be set before the check for messages to reach it.
 */
package com.callebex.tfn.cmserver.common;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.cmserver.book.AdjustableProc;

import java.sql.Connection;

public class CheckProc {

    public CheckProc() {
    }
    /**
     * 检查帐户余额调节表
     * @param con Connection
     * @param accountsetid String
     * @param caccyear String
     * @param caccmonth String
     * @param init String
     * @param ischeckout boolean
     * @throws Exception
     * @return int       0检查通过,-1 未通过
     */
    public int onCheckAdjustable(Connection con,String accountsetid, String caccyear,
                      String caccmonth, String init, boolean ischeckout) throws Exception {
        appendTranscationmsg("\u5f00\u59cb\u68c0\u67e5\u8d26\u6237\u4f59\u989d\u8c03\u8282\u8868");
        String enddate="",jsum="",ssum="";
        enddate = getEndDate(con,accountsetid, caccyear, caccmonth, init);
        // Only the first 10 characters are kept, dropping anything after the date; with init "1"
        // the value stays null and opening data is used instead.
        if (enddate != null && enddate.length() >= 10)
            enddate = enddate.substring(0, 10);
        //获取所有启用的存款类账户
    	SqlSelect select = new SqlSelect("t_cm_cashacc");
        select.addSelectcolumn("*");
        select.where("usestatus","1");
        select.where("acctype","2");
        select.where("accountsetid",accountsetid);
        select.setForupdate(true);
        DBTableModel dm =SqlExecHelper.doSelect(con,select);

        AdjustableProc proc = new AdjustableProc();
        String cashaccid = "";
        DBTableModel checkdm = null;
        boolean iserr = false;
        for (int row = 0; row < dm.getRowCount(); row++) {
            cashaccid = dm.getItemValue(row,"cashaccid");
            if (init.equals("1"))
                checkdm = proc.getInitAdjustableDbmodel(con,cashaccid,
                        enddate, accountsetid);
            else {
                checkdm = proc.getDateAdjustableDbmodel(con,cashaccid,
                        enddate, accountsetid);
            }
            // Accounts with no reconciliation rows are skipped without being reported.
            if (checkdm == null || checkdm.getRowCount() == 0)
                continue;
            // The last row's journaldebit and statsdebit are the two figures compared for balance.
            int lr = checkdm.getRowCount() - 1;
            jsum = checkdm.getItemValue(lr, "journaldebit");
            ssum = checkdm.getItemValue(lr, "statsdebit");
            // During checkout the stored rows for this account and period are deleted before the
            // new ones are inserted, so a re-run leaves one copy; this happens whether or not the
            // account balances.
            if (ischeckout) {
            	SqlDelete delete = new SqlDelete();
            	//删除原数据
                delete.table = new SqlTable("t_cm_adjustable");
                delete.where("accountsetid", accountsetid);
                delete.where("accyear", caccyear);
                delete.where("accmonth", caccmonth);
                delete.where("cashaccid", cashaccid);
                SqlapiFactory.getDefault().execDelete(con, delete);
                for (int i = 0; i < checkdm.getRowCount(); i++) {
                	SqlInsert insert = new SqlInsert();
                	insert.table = new SqlTable("t_cm_adjustable");
                    insert.columnvalue("seqid","t_cm_adjustable_seq",
                                       3);
                    insert.columnvalue("accountsetid",accountsetid,
                                       0);
                    insert.columnvalue("accyear", caccyear,
                                       0);
                    insert.columnvalue("accmonth", caccmonth,
                                       0);
                    insert.columnvalue("cashaccid", cashaccid,
                                       0);
                    insert.columnvalue("journaldate", checkdm.getItemValue(i, "journaldate"),
                                       2);
                    insert.columnvalue("journalsummary", checkdm.getItemValue(i, "journalsummary"),
                                       1);
                    insert.columnvalue("serialnum", checkdm.getItemValue(i, "serialnum"),
                                       1);
                    insert.columnvalue("journalsettleno", checkdm.getItemValue(i, "journalsettleno"),
                                       1);
                    insert.columnvalue("journaldebit", checkdm.getItemValue(i, "journaldebit"),
                                       0);
                    insert.columnvalue("journalcredit",checkdm.getItemValue(i,"journalcredit"),
                                       0);
                    insert.columnvalue("statsdate",checkdm.getItemValue(i,"statsdate"),
                                       2);
                    insert.columnvalue("statssummary",checkdm.getItemValue(i,"statssummary"),
                                       1);
                    insert.columnvalue("statssettleno",checkdm.getItemValue(i,"statssettleno"),
                                       1);
                    insert.columnvalue("statsdebit",checkdm.getItemValue(i,"statsdebit"),
                                       0);
                    insert.columnvalue("statscredit",checkdm.getItemValue(i,"statscredit"),
                                       0);
                    // adjustserialnum records each row's 0-based position in the data returned for
                    // the account.
                    insert.columnvalue("adjustserialnum", i + "", 0);
                    SqlapiFactory.getDefault().execInsert(con,insert);
                }
            }
            // A mismatch is logged and remembered, but the loop goes on, so every unbalanced
            // account is reported before -1 is returned.
            if (DecimalHelper.comparaDecimal(jsum, ssum) != 0) {
                String cashaccname = dm.getItemValue(row,"cashaccname");
                if (init.equals("1")) { //期初
                    String errMsg = "\u51fa\u7eb3\u8d26\u6237\uff1a"+cashaccname+" \u671f\u521d\u8c03\u8282\u8868\u4e0d\u5e73\u3002";
                    appendTranscationmsg(errMsg);
                } else
                	appendTranscationmsg("\u51fa\u7eb3\u8d26\u6237\uff1a"+cashaccname+" \u622a\u6b62\u65e5\u671f\uff1a"+
                            enddate + "\u8c03\u8282\u8868\u4e0d\u5e73\u3002");
                iserr = true;
            }
        }
        if (iserr) {
            appendTranscationmsg("\u5e73\u8861\u68c0\u67e5\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u51fa\u7eb3\u8d26\u6237\u4f59\u989d\u8c03\u8282\u8868");
            return -1;
        }else{
        	appendTranscationmsg("\u5e73\u8861\u68c0\u67e5\u5b8c\u6210");
        }
        return 0;
    }

    /**
     * 从期间表中拿到截至日期
     * @param con Connection
     * @param accountsetid String
     * @param accyear String
     * @param accmonth String
     * @param init String
     * @return String
     * @throws Exception
     */
    private static String getEndDate(Connection con,String accountsetid,
    		String accyear, String accmonth, String init) throws Exception {

        // Opening data has no end date, so null is returned without a query.
        if(init.equals("1"))
            return null;

        SqlSelect select = new SqlSelect("t_sys_period");
        select.addSelectcolumn("enddate");
        select.where("accountsetid",accountsetid);
        select.where("accyear", accyear);
        select.where("accmonth",accmonth);

        DBTableModel dm =SqlExecHelper.doSelect(con,select);
        // The end date is taken from the first row returned for the period.
        return dm.getItemValue(0, "enddate");

    }

    /**
     * The default -1 means no transaction is attached, so messages go only to standard output.
     */
    int transactionid=-1;
    public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
	void appendTranscationmsg(String msg){
    	System.out.println(msg);

		if(transactionid<0)
			return ;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid,msg);
    }
}
