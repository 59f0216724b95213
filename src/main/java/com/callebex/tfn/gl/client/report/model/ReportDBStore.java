/*
 * Saves a report's computed cell values for the current tab to the server and downloads them back.
 * Both paths build one master row that identifies the report, its accounting set, its year and its
 * period. save adds a detail table of cell values. download sends only the master row and writes
 * the returned values into matching cells. getMasterDBModelServer builds the same master row from
 * a supplied user instead of ReportUtils.getUser().
 */
package com.callebex.tfn.gl.client.report.model;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.gl.client.report.ReportUtils;

import java.util.HashSet;
import java.util.Set;

public class ReportDBStore {
    public static void main(String[] args) {
    }

    /**
     * 报表计算结果存DB
     */
    public static void save(Report report) throws Exception {
        // The master table is added before the detail table, so the server receives them in that
        // order. Any response other than "+OK" is thrown as the exception message.
        ClientRequest req = new ClientRequest("npclient:保存报表数据");
        DataCommand dc = new DataCommand();
        dc.setDbmodel(ReportDBStore.getMasterDBModel(report));
        req.addCommand(dc);

        dc = new DataCommand();
        dc.setDbmodel(ReportDBStore.getDtlDBModel(report));
        req.addCommand(dc);

        ServerResponse resp = SendHelper.sendRequest(req);
        if (!resp.getCommand().equals("+OK")) {
            throw new Exception(resp.getCommand());
        }
    }

    /**
     * 报表计算结果从DB下载
     */
    public static void download(Report report) throws Exception {
        // Only the master row is sent; it identifies which stored values the server should return.
        ClientRequest req = new ClientRequest("npclient:下载报表数据");
        DataCommand dc = new DataCommand();
        dc.setDbmodel(ReportDBStore.getMasterDBModel(report));
        req.addCommand(dc);

        ServerResponse resp = SendHelper.sendRequest(req);
        if (resp.getCommand().equals("+OK")) {
            DataCommand dcc = (DataCommand) resp.commandAt(1);
            DBTableModel dm = dcc.getDbmodel();
            String rnum = "";
            String colnum = "";
            String showString = "";
            int tabidx = report.getCurrentTabIndex();
            Cell cell=null;
            for (int i = 0; i < dm.getRowCount(); i++) {
                rnum = dm.getItemValue(i, "rnum");
                colnum = dm.getItemValue(i, "colnum");
                showString = dm.getItemValue(i, "showString");
                // Rows whose "rnum#colnum" key matches no cell in the report are skipped.
                cell = report.getCellmap().get(rnum + "#" + colnum);
                if (cell == null) {
                    continue;
                }
                cell.setShowvalue(tabidx, showString);
            }
            
        } else {
            throw new Exception(resp.getCommand());
        }
    }

    public static ReportDtlDbmodel getDtlDBModel(Report report) {
        ReportDtlDbmodel dtl = new ReportDtlDbmodel();
        // Cells at or beyond maxcol or maxrow are dropped. The set is a HashSet, so detail rows
        // come out in no defined order.
        Set<Cell> set = new HashSet<Cell>();
        for (String key : report.getCellmap().keySet()) {
            Cell cell = report.getCellmap().get(key);
            //将大于页尺寸的单元过滤
            if (cell.getCol() < report.getMaxcol() && cell.getRow() < report.getMaxrow()) {
                set.add(cell);
            }
        }
        int i = 0;
        String showvalue = "";
        for (Cell cell : set) {
            showvalue = cell.getShowvalue(report.getCurrentTabIndex());
            // Cells of type 3 and cells with an empty value for the current tab get no row. i
            // counts only rows actually appended, so it always matches the new row's index.
            if (cell.getCellType() != 3 && showvalue.length() > 0) {
                dtl.appendRow();
                dtl.setItemValue(i, "RNUM", cell.getRow() + "");
                dtl.setItemValue(i, "COLNUM", cell.getCol() + "");
                //计算值超长则截断
                if(showvalue.length() > 256){
                    showvalue = showvalue.substring(0,256);
                }
                dtl.setItemValue(i, "SHOWSTRING", showvalue);
                dtl.setdbStatus(i, DBTableModel.STATUS_NEW);
                i++;
            }
        }
        return dtl;
    }

    public static ReportDbmodel getMasterDBModel(Report report) {
        String reportname = report.getReportName();
        // Only an empty name is replaced here, whereas reCalc also replaces names under three
        // characters.
        if (reportname.length() == 0) {
            reportname = "临时报表文件";
        }
        String reporttype = report.getReportType();
        String keyword = ReportUtils.getReportKey(report);
        String accountsetid = ReportUtils.getUser().getAccountsetid();
        String accyear = ReportUtils.getUser().getAccyear();
        // The tab index plus one becomes the period number. Tab 1 of a 季报 report stores QUARTER
        // "2" and leaves ACCMONTH and HALFYEAR empty; other report types leave all three empty.
        String value = (report.getCurrentTabIndex() + 1) + "";
        String incUnRec = report.isIncunrec() ? "1" : "0";
        String accmonth = "";
        String halfyear = "";
        String quarter = "";

        if (report.getReportType().equals("月报")) {
            accmonth = value;
        } else if (report.getReportType().equals("季报")) {
            quarter = value;
        } else if (report.getReportType().equals("半年报")) {
            halfyear = value;
        }
        ReportDbmodel master = new ReportDbmodel();
        // The model holds exactly one row, at index 0, marked STATUS_NEW.
        master.appendRow();
        master.setItemValue(0, "REPORTNAME", reportname);
        master.setItemValue(0, "REPORTTYPE", reporttype);
        master.setItemValue(0, "REPORTKEYWORD", keyword);
        master.setItemValue(0, "ACCOUNTSETID", accountsetid);
        master.setItemValue(0, "ACCYEAR", accyear);
        master.setItemValue(0, "ACCMONTH", accmonth);
        master.setItemValue(0, "HALFYEAR", halfyear);
        master.setItemValue(0, "QUARTER", quarter);
        master.setItemValue(0, "INCUNREC", incUnRec);

        master.setdbStatus(0, DBTableModel.STATUS_NEW);
        return master;
    }
    /**
     * Builds the same row as getMasterDBModel, but the account set and year come from the given
     * user, and the key is built by ReportUtils.getReportKeyServer.
     */
    public static ReportDbmodel getMasterDBModelServer(Report report,TUserinfo userinfo) {
        String reportname = report.getReportName();
        if (reportname.length() == 0) {
            reportname = "临时报表文件";
        }
        String reporttype = report.getReportType();
        String keyword = ReportUtils.getReportKeyServer(report,userinfo);
        String accountsetid = userinfo.getAccountsetid();
        String accyear = userinfo.getAccyear();
        String value = (report.getCurrentTabIndex() + 1) + "";
        String incUnRec = report.isIncunrec() ? "1" : "0";
        String accmonth = "";
        String halfyear = "";
        String quarter = "";

        if (report.getReportType().equals("月报")) {
            accmonth = value;
        } else if (report.getReportType().equals("季报")) {
            quarter = value;
        } else if (report.getReportType().equals("半年报")) {
            halfyear = value;
        }
        ReportDbmodel master = new ReportDbmodel();
        master.appendRow();
        master.setItemValue(0, "REPORTNAME", reportname);
        master.setItemValue(0, "REPORTTYPE", reporttype);
        master.setItemValue(0, "REPORTKEYWORD", keyword);
        master.setItemValue(0, "ACCOUNTSETID", accountsetid);
        master.setItemValue(0, "ACCYEAR", accyear);
        master.setItemValue(0, "ACCMONTH", accmonth);
        master.setItemValue(0, "HALFYEAR", halfyear);
        master.setItemValue(0, "QUARTER", quarter);
        master.setItemValue(0, "INCUNREC", incUnRec);

        master.setdbStatus(0, DBTableModel.STATUS_NEW);
        return master;
    }
}
