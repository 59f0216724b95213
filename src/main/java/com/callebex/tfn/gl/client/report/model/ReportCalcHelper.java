/*
 * Fills the current tab's cell values for a report, either locally or by sending the saved report
 * to the server for calculation. calc tries report.calcread first unless expression cells have
 * changed, and falls back to reCalc on any failure. It clears the changed flag afterwards whenever
 * no exception escapes. reCalc writes the report to a temporary file, sends its bytes with the tab
 * index and the incunrec flag, and writes the returned values into cells.
 */
package com.callebex.tfn.gl.client.report.model;

import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;

import java.io.File;
import java.io.FileInputStream;

/**
 * 取报表数据
 */
public class ReportCalcHelper {
    public static void calc(Report report) throws Exception {
        boolean hasdata = true;
        // Any exception from the local read marks the data as missing instead of propagating.
        if (!report.isExprCellChanged()) {
            try {
                //先从本地取数
                report.calcread();
            } catch (Exception e) {
                hasdata = false;
            }
        }
        //取不到数则到服务器计算
        if (!hasdata || report.isExprCellChanged()) {
            reCalc(report);
        }
        //重置表达式更改标志
        report.setExprCellChanged(false);
    }

    public static void reCalc(Report report) throws Exception {
        //向服务器传报表格式，取回数据
        //1、先保存报表文件
        String name = report.getReportName();
        // File.createTempFile rejects prefixes shorter than three characters, so short names are
        // replaced.
        if (name.length() < 3) {
            name = "临时报表文件";
        }
        File f = File.createTempFile(name, "tmp");
        ReportStore.save(f, report, false);
        int length = (int) f.length();
        byte[] buf = new byte[length];
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(f);
            // The byte count actually read, not the file length, bounds the data sent.
            int rd = fin.read(buf);

            BinfileCommand bincmd = new BinfileCommand(buf, 0, rd);
            ParamCommand pc = new ParamCommand();
            pc.addParam("idx",report.getCurrentTabIndex()+"");
            pc.addParam("incunrec",report.isIncunrec()?"1":"0");
            ClientRequest cr = new ClientRequest("计算报表数据");
            cr.addCommand(pc);
            cr.addCommand(bincmd);

            ServerResponse resp = SendHelper.sendRequest(cr);
            if (resp.getCommand().equals("+OK")) {
                // On success the second command of the response carries a table of rnum, colnum
                // and showString. Each row is matched to a cell by the key "rnum#colnum"; row 3,
                // column 5 gives "3#5".
                DataCommand dcc = (DataCommand) resp.commandAt(1);
                DBTableModel dm = dcc.getDbmodel();
                String rnum = "";
                String colnum = "";
                String showString = "";
                int tabidx = report.getCurrentTabIndex();
                Cell cell;
                for (int i = 0; i < dm.getRowCount(); i++) {
                    rnum = dm.getItemValue(i, "rnum");
                    colnum = dm.getItemValue(i, "colnum");
                    showString = dm.getItemValue(i, "showString");
                    cell = report.getCellmap().get(rnum + "#" + colnum);
                    cell.setShowvalue(tabidx, showString);
                }
                report.setExprCellChanged(false);
            } else {
                throw new Exception(resp.getCommand());
            }
        } finally {
            // Runs on success or failure, so the stream is closed and the temporary file removed
            // even when the server returns an error.
            if (fin != null) {
                fin.close();
            }


            f.delete();
        }
    }
}
