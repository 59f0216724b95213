/*
 * Fills a report's cell display values from a calculation. calc first tries the report's own
 * calcread when no expression cell has changed. It falls back to reCalc when calcread fails or
 * when cells have changed. reCalc sends the server a request with an include-unrecorded flag and a
 * temp file's bytes, then writes each returned row's showString into the cell keyed row#column.
 * Both paths leave the report's changed flag cleared on success.
 */
package com.callebex.tfn.rpt.client.report.model;

import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;

import java.io.File;
import java.io.FileInputStream;

public class ReportCalcHelper {

	public static void calc(Report report) throws Exception {
		boolean hasdata = true;
		// calcread runs only when no expression cell has changed; any exception it throws counts
		// as having no data and sends control to reCalc.
		if(report.isExprCellChanged() == false){
			try {
				report.calcread();
			} catch (Exception e) {
				hasdata = false;
			}
		}
			
		if ((!hasdata) || (report.isExprCellChanged() == true)) {
			reCalc(report);
		}
		// Reached only if reCalc did not throw, so a failed recalculation leaves the flag as it
		// was.
		report.setExprCellChanged(false);
	}

	public static void reCalc(Report report) throws Exception {
		String name = report.getReportName();
		// File.createTempFile rejects a prefix shorter than three characters, so a short name such
		// as "AB" is replaced by the default name.
		if (name.length() < 3) {
			name = "临时报表文件";
		}
		File f = File.createTempFile(name, "tmp");
		/* 请求计算报表数据命令 */
		int length = (int) f.length();
		byte[] buf = new byte[length];
		FileInputStream fin = null;
		int rd;
		try {//第一步，发送到服务器的报表
			fin = new FileInputStream(f);
			rd = fin.read(buf);
			BinfileCommand bincmd = new BinfileCommand(buf, 0, rd);
			ParamCommand pc = new ParamCommand();
			// The flag is sent as "1" or "0", in a command placed ahead of the binary command.
			pc.addParam("incunrec", report.isIncunrec() == true ? "1" : "0");
			ClientRequest cr = new ClientRequest("计算报表数据");
			cr.addCommand(pc);
			cr.addCommand(bincmd);
			ServerResponse resp = SendHelper.sendRequest(cr);
			// Any reply other than +OK is thrown as an exception with the reply text as its
			// message.
			if (!resp.getCommand().equals("+OK")) {
				throw new Exception(resp.getCommand());
			}
			// 第二步，读取服务返回的计算结果
			DataCommand dcc = (DataCommand) resp.commandAt(1);
			DBTableModel dm = dcc.getDbmodel();
			String rnum = "";
			String colnum = "";
			String showString = "";
			for (int i = 0; i < dm.getRowCount(); i++) {
				rnum = dm.getItemValue(i, "rnum");
				colnum = dm.getItemValue(i, "colnum");
				showString = dm.getItemValue(i, "showString");
				// Cells are keyed row#column, so rnum 4 and colnum 2 look up "4#2".
				Cell c = report.getCellmap().get(rnum + "#" + colnum);
				c.setShowvalue(showString);
			}
			report.setExprCellChanged(false);
		} finally {
			// Runs on success or failure, so the stream is closed and the temp file deleted either
			// way.
			if (fin != null) {
				fin.close();
			}
			f.delete();
		}
	}
}
