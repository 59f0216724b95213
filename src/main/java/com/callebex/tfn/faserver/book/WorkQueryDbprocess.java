/*
 * Answers a fixed-asset work-volume query with a single result table. onProcess reads the filters
 * from row 0 of the request's data command and passes them to getWorkDbmodel. getWorkDbmodel joins
 * the work view to the card-department view by cardid and always limits rows to the user's account
 * set. Each other filter is added only when it is non-empty, and the rows come back after a "+OK"
 * string command.
 */
package com.callebex.tfn.faserver.book;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class WorkQueryDbprocess extends SmartBaseProcessor {
    protected String getSmartCommand() {
        return "FA:\u67e5\u8be2\u5de5\u4f5c\u91cf";
    }

    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        // Every filter field is later read with length() or equals(), so each must come back as a
        // string, with empty meaning "no filter".
        DataCommand dc = (DataCommand)req.commandAt(1);
        DBTableModel conddm = dc.getDbmodel();
        String accyear = conddm.getItemValue(0, "accyear");
        String accmonth = conddm.getItemValue(0, "accmonth");
        String gdzccode = conddm.getItemValue(0, "gdzccode");
        String classid = conddm.getItemValue(0, "classid");
        String changetypeid = conddm.getItemValue(0, "changetypeid");
        String deptid = conddm.getItemValue(0, "deptid");
        String usestatus = conddm.getItemValue(0, "usestatus");
        String init = conddm.getItemValue(0, "init");
        DBTableModel resultdm = this.getWorkDbmodel(con, userinfo.getAccountsetid(), accyear, accmonth, gdzccode, deptid, classid, changetypeid, usestatus, init);
        DataCommand dcx = new DataCommand();
        dcx.setDbmodel(resultdm);
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dcx);
    }

    private DBTableModel getWorkDbmodel(Connection con, String accountsetid, String accyear, String accmonth, String gdzccode, String deptid, String classid, String changetypeid, String usestatus, String init) throws Exception {
        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_fa_work_v \t  a"));
        jselect.addTable(new SqlTable("t_fa_card_dept_v b"));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.cardid"), new SqlWherecolumn("b.cardid"), true));
        // A card shared by several departments is listed once.
        jselect.addSelectcolumn("distinct a.*");
        jselect.where("a.accountsetid", accountsetid);
        // With init "1", the year and month are ignored and only rows whose accyear and accmonth
        // are null or 0 match, because nvl turns null into 0.
        if (init.equals("1")) {
            jselect.where("nvl(a.accyear,0)", "0");
            jselect.where("nvl(a.accmonth,0)", "0");
        } else {
            jselect.where("a.accyear", accyear);
            jselect.where("a.accmonth", accmonth);
        }
        // The asset code matches as a prefix, so "01" selects every code starting with "01".
        if (gdzccode.length() > 0) {
            jselect.where.addSubcond(new SqlWheresubcond("a.gdzccode", "like", String.valueOf(gdzccode) + "%", 1));
        }
        // The department filter applies to the card-department view, so a card matches if any of
        // its departments equals deptid.
        if (deptid.length() > 0) {
            jselect.where("b.deptid", deptid);
        }
        if (classid.length() > 0) {
            jselect.where("a.classid", classid);
        }
        if (changetypeid.length() > 0) {
            jselect.where("a.changetypeid", changetypeid);
        }
        if (usestatus.length() > 0) {
            jselect.where("a.usestatus", usestatus);
        }
        return SqlExecHelper.doSelect(con, jselect);
    }
}
