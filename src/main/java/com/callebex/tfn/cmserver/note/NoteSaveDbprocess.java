/*
 * Saves cash notes under one of five actions chosen by a flag in the request. Flag 0 creates a run
 * of numbered notes, and flags 1 to 4 change one existing note. Creation expands a number range
 * through getTickentnum and refuses any number already used in the caller's account set. Changes
 * first pass onCheckNote, which locks the row and checks usestatus: status 0 may be received or
 * edited, and status 1 may be reimbursed or voided. Every path that does not throw answers "+OK".
 */
package com.callebex.tfn.cmserver.note;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class NoteSaveDbprocess extends SmartBaseProcessor {

    protected String getSmartCommand() {
        return "CM:出纳保存票据管理";
    }


    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        // Form fields are read only from row 0 of this model, whatever other rows it holds.
        DataCommand dc = (DataCommand) req.commandAt(1);//接收noteForm表单数据
        DBTableModel dbmodel = dc.getDbmodel();
        StringCommand sc = (StringCommand) req.commandAt(2);//接收新增、保存标识
        String saveflag = sc.getString();

        // A flag outside 0 to 4 changes nothing but still gets "+OK".
        if (saveflag.equals("0")) {//新增
            onInsertNote(con, dbmodel, userinfo);
        } else if (saveflag.equals("1")) {//领用
            onUpdateNote(con, dbmodel, userinfo, saveflag);
        } else if (saveflag.equals("2")) {//划账
            onUpdateNote(con, dbmodel, userinfo, saveflag);
        } else if (saveflag.equals("3")) {//废票
            onUpdateNote(con, dbmodel, userinfo, saveflag);
        } else if (saveflag.equals("4")) {//编辑
            onUpdateNote(con, dbmodel, userinfo, saveflag);
        }

        resp.addCommand(new StringCommand("+OK"));
    }

    /**
     * 表示新增操作
     */
    private void onInsertNote(Connection con, DBTableModel dbmodel, TUserinfo userinfo) throws Exception {
        //只取接收的dbmodel第一行数据
        String noterule = dbmodel.getItemValue(0, "noterule");//制单规则
        String beginnum = dbmodel.getItemValue(0, "beginnum");//起始号码
        String endnum = dbmodel.getItemValue(0, "endnum");//终止号码
        String notetype = dbmodel.getItemValue(0, "notetype");//票据性质id
        String purchasemanid = dbmodel.getItemValue(0, "purchasemanid");//采购人id
        String purchasedate = dbmodel.getItemValue(0, "purchasedate");//采购日期
        // Both bounds are inclusive and parsed as int. With beginnum above endnum the loop never
        // runs and nothing is inserted. Begin 8 and end 10 create three notes, for numbers 8, 9
        // and 10.
        for (int i = Integer.parseInt(beginnum); i <= Integer.parseInt(endnum); i++) {
            String ticketnum = getTickentnum(noterule, i);//根据制单规则和i判断票据号码
            SqlSelect select = new SqlSelect("t_cm_note");
            select.addSelectcolumn("*");
            select.where("ticketnum", ticketnum);
            select.where("accountsetid", userinfo.getAccountsetid());
            DBTableModel dm = SqlExecHelper.doSelect(con, select);
            // The check runs once per number. If number 9 already exists, number 8 has already
            // been inserted on this connection when the exception is thrown.
            if (dm != null && dm.getRowCount() > 0) {//判断是否可以保存 票据号码+账套不能重复
                throw new Exception("制单生成的票据号已经存在，不能保存！");
            }
            SqlInsert insert = new SqlInsert();
            insert.table = new SqlTable("t_cm_note");
            insert.columnvalue("noteid", "t_cm_note_seq", 3);//票据ID
            insert.columnvalue("accountsetid", userinfo.getAccountsetid(), 0);//账套id
            insert.columnvalue("notetype", notetype, 0);//票据性质id
            insert.columnvalue("ticketnum", ticketnum, 1);//票据号码
            insert.columnvalue("purchasemanid", purchasemanid, 0);//采购人id
            insert.columnvalue("purchasedate", purchasedate, 2);//采购日期
            // Each created note starts in status 0, the only status from which receiving or
            // editing is allowed.
            insert.columnvalue("usestatus", "0", 0);//使用状态：0-新增
            SqlapiFactory.getDefault().execInsert(con, insert);

        }
    }

    /**
     * 除新增操作外的其他操作
     */
    private void onUpdateNote(Connection con, DBTableModel dbmodel, TUserinfo userinfo, String saveflag) throws Exception {
        String noteid = dbmodel.getItemValue(0, "noteid");//票据ID
        // Without an id the method returns quietly, so no row changes, yet onProcess still answers
        // "+OK".
        if (noteid == null || noteid.length() == 0) {
            return;
        }

        // The check must run before the update so that a note in the wrong status is rejected
        // before anything is written.
        onCheckNote(con, noteid, saveflag);//判断票据状态是否可以操作
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_cm_note");
        // Each branch writes only its own group of columns, so receive data stays on the row when
        // the note is later reimbursed or voided.
        if (saveflag.equals("1")) {//领用
            String receivemanid = dbmodel.getItemValue(0, "receivemanid");//领用人ID
            String receivedate = dbmodel.getItemValue(0, "receivedate");//领用日期
            String receivemoney = dbmodel.getItemValue(0, "receivemoney");//领用金额
            String receivedeptid = dbmodel.getItemValue(0, "receivedeptid");//领用部门ID
            String receivememo = dbmodel.getItemValue(0, "receivememo");//领用备注
            update.addColumnvalue(new SqlUpdateColumnvalue("receivemanid", receivemanid, 0));//领用人ID
            update.addColumnvalue(new SqlUpdateColumnvalue("receivedate", receivedate, 2));//领用日期
            update.addColumnvalue(new SqlUpdateColumnvalue("receivemoney", receivemoney, 0));//领用金额
            update.addColumnvalue(new SqlUpdateColumnvalue("receivedeptid", receivedeptid, 0));//领用部门ID
            update.addColumnvalue(new SqlUpdateColumnvalue("receivememo", receivememo, 1));//领用备注
            update.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "1", 0));//票据状态：1-领用
        } else if (saveflag.equals("2")) {//划账
            String reimbursedate = dbmodel.getItemValue(0, "reimbursedate");//划账日期
            String reimbursemanid = dbmodel.getItemValue(0, "reimbursemanid");//划账人ID
            String reimbursemoney = dbmodel.getItemValue(0, "reimbursemoney");//划账金额
            String reimbursedeptid = dbmodel.getItemValue(0, "reimbursedeptid");//划账部门ID
            String reimbursememo = dbmodel.getItemValue(0, "reimbursememo");//划账备注
            update.addColumnvalue(new SqlUpdateColumnvalue("reimbursemanid", reimbursemanid, 0));//划账人ID
            update.addColumnvalue(new SqlUpdateColumnvalue("reimbursedate", reimbursedate, 2));//划账日期
            update.addColumnvalue(new SqlUpdateColumnvalue("reimbursemoney", reimbursemoney, 0));//划账金额
            update.addColumnvalue(new SqlUpdateColumnvalue("reimbursedeptid", reimbursedeptid, 0));//划账部门ID
            update.addColumnvalue(new SqlUpdateColumnvalue("reimbursememo", reimbursememo, 1));//划账备注
            update.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "2", 0));//票据状态：2-划账

        } else if (saveflag.equals("3")) {//废票
            String invaliddate = dbmodel.getItemValue(0, "invaliddate");//作废日期
            String invalidmanid = dbmodel.getItemValue(0, "invalidmanid");//作废人ID
            String invalidmemo = dbmodel.getItemValue(0, "invalidmemo");//作废备注
            update.addColumnvalue(new SqlUpdateColumnvalue("invalidmanid", invalidmanid, 0));//作废人ID
            update.addColumnvalue(new SqlUpdateColumnvalue("invaliddate", invaliddate, 2));//作废日期
            update.addColumnvalue(new SqlUpdateColumnvalue("invalidmemo", invalidmemo, 1));//作废备注
            update.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "3", 0));//票据状态：3-废票

        } else if (saveflag.equals("4")) {//表示编辑操作
            String ticketnum = dbmodel.getItemValue(0, "ticketnum");//票据号码
            String purchasedate = dbmodel.getItemValue(0, "purchasedate");//采购日期
            String notetype = dbmodel.getItemValue(0, "notetype");//票据性质
            update.addColumnvalue(new SqlUpdateColumnvalue("notetype", notetype, 0));//票据性质
            update.addColumnvalue(new SqlUpdateColumnvalue("ticketnum", ticketnum, 1));//票据号码
            update.addColumnvalue(new SqlUpdateColumnvalue("purchasedate", purchasedate, 2));//采购日期
        }

        update.where("noteid", noteid);
        SqlapiFactory.getDefault().execUpdate(con, update);
    }


    /**
     * 判断取得的票据状态是否可以进行当前操作
     */
    private void onCheckNote(Connection con, String noteid, String saveflag) throws Exception {
        // onUpdateNote already returns on an empty id, so on that path this guard never skips the
        // check.
        if (noteid != null && noteid.length() != 0) {
            SqlSelect select = new SqlSelect("t_cm_note");
            select.addSelectcolumn("*");
            select.where("noteid", noteid);
            // The row lock stops other locking readers from changing usestatus until the
            // transaction ends. The status tested here is therefore still current when
            // onUpdateNote writes.
            select.setForupdate(true);
            DBTableModel dm = SqlExecHelper.doSelect(con, select);//查询相关信息
            if (dm == null || dm.getRowCount() == 0) {
                throw new Exception("票据不存在，无法操作！");
            }

            String usestatus = dm.getItemValue(0, "usestatus");
            // Statuses move from 0 to 1, then from 1 to 2 or from 1 to 3. No flag accepts status 2
            // or 3, so those notes allow no further action here.
            if (saveflag.equals("1")) {
                if (!usestatus.equals("0")) {
                    throw new Exception("非新增票据，不能领用！");
                }
            } else if (saveflag.equals("2")) {
                if (!usestatus.equals("1")) {
                    throw new Exception("非领用票据，不能划账！");
                }
            } else if (saveflag.equals("3")) {
                if (!usestatus.equals("1")) {
                    throw new Exception("非领用票据，不能作废！");
                }
            } else if (saveflag.equals("4")) {
                if (!usestatus.equals("0")) {
                    throw new Exception("非新增票据，不能编辑！");
                }
            }
        }

    }

    /**
     * 通过制单规则和i判断票据号码
     */
    private String getTickentnum(String noterule, int i) throws Exception {
        // The stretch of the rule from the first "*" to the last one, counted whole even if other
        // characters sit between, sets the width the number is padded to. The text before and
        // after that stretch is kept as prefix and suffix. For rule "NO.**-A" and i 7, the prefix
        // is "NO.", the width is 2 and the suffix is "-A", giving "NO.07-A".
        int idx = noterule.indexOf("*");
        int lastidx = noterule.lastIndexOf("*");
        String curcode = String.valueOf(i);//当前的流水号
        int curcodelen = curcode.length();
        String nextfix = "";
        //比如noterule=NO.****，idx=3,****长度=4,而curcode是1，2，3等数字，长度1
        if (idx >= 0) {
            //noterule.substring(idx, noterule.lastIndexOf("*") + 1) 取****
            int len = noterule.substring(idx, noterule.lastIndexOf("*") + 1).length();//****长度=4

            String prefix = noterule.substring(0, idx);//前缀NO.
            // Both branches below set a suffix exactly when characters follow the last "*".
            if (prefix.length() == 0) {
                if (len != noterule.length()) {//前缀不存在、后缀存在
                    nextfix = noterule.substring(lastidx + 1, noterule.length());
                }
            } else if (prefix.length() + len != noterule.length()) {//后缀存在
                nextfix = noterule.substring(lastidx + 1, noterule.length());
            }
            // A number longer than the width is neither padded nor cut, so rule "NO.**" with 123
            // gives "NO.123".
            for (int j = 0; j < len - curcodelen; j++) {
                curcode = ("0" + curcode);//前缀补0
            }
            curcode = prefix + curcode + nextfix;//最后的结果 前缀+当前流水号+后缀
            return curcode;
        } else {
            // A rule without "*" gives the bare number and drops the rule text, so rule "A" with i
            // 5 gives "5".
            return curcode;
        }
    }


}
