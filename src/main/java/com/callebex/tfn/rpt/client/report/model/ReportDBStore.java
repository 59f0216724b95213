/*
 * Saves and loads a report's cell values through server requests. save sends a one-row master
 * model describing the report and a detail model of cell values, in that order. download sends
 * only the master model and copies the returned values into matching cells. The master row is
 * built from the report and the current user; a second builder takes the user as an argument.
 */
package com.callebex.tfn.rpt.client.report.model;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.rpt.client.report.ReportUtils;

import java.util.HashSet;
import java.util.Set;

public class ReportDBStore {

	public static void main(String[] args) {

	}
	

	/**
	 * The master command goes first and the detail command second; a reply other than +OK is
	 * thrown with its text.
	 */
	public static void save(Report report) throws Exception{
		ClientRequest req = new ClientRequest ("npclient:保存报表数据");
		DataCommand dc = new DataCommand();
        dc.setDbmodel(getMasterDBModel(report));
        req.addCommand(dc);
        dc = new DataCommand();
        dc.setDbmodel(getDtlDBModel(report));
        req.addCommand(dc);
		ServerResponse resp = SendHelper.sendRequest(req);
	    if (!resp.getCommand().equals("+OK")) {
	    	throw new Exception(resp.getCommand());
	    }
	}
	
	public static void download(Report report) throws Exception{
		ClientRequest req = new ClientRequest ("npclient:下载报表数据");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(getMasterDBModel(report));
		req.addCommand(dc);
		ServerResponse resp = SendHelper.sendRequest(req);

		if (!resp.getCommand().equals("+OK")) {
			throw new Exception(resp.getCommand());
		}
		// 读取服务返回的报表数据
		DataCommand dcc = (DataCommand) resp.commandAt(1);
		DBTableModel dm = dcc.getDbmodel();
		String rnum = "";
		String colnum = "";
		String showString = "";
		for (int i = 0; i < dm.getRowCount(); i++) {
			rnum = dm.getItemValue(i, "rnum");
			colnum = dm.getItemValue(i, "colnum");
			showString = dm.getItemValue(i, "showString");
			Cell c = report.getCellmap().get(rnum + "#" + colnum);
			if (c == null) {
				continue;
			}
			c.setShowvalue(showString);
		}
	}
	
	/** Rows of nfn_report_dtl (RNUM, COLNUM, SHOWSTRING), which the server saves and download reads. */
	public static DBTableModel getDtlDBModel(Report report){
		DBTableModel dtl = new com.callebex.tfn.gl.client.report.model.ReportDtlDbmodel();
		// Keeps a cell only when both its row and its column are below the report's maximums. The
		// set holds each Cell object once, even if the map stores it under more than one key. Set
		// order is unspecified, so the order of rows in the model can vary.
		Set<Cell> set = new HashSet<Cell>();
		for(String key:report.getCellmap().keySet()){
			Cell cell = report.getCellmap().get(key);
			if(cell.getCol()<report.getMaxcol() && cell.getRow()<report.getMaxrow()){
				set.add(cell);
			}
		}
		// i counts appended rows and advances only when a row is added, so each setItemValue call
		// addresses the row just appended.
		int i=0;
		for(Cell cell:set){
			String showvalue = cell.getShowvalue();
			// 类型 3 的单元格不保存
			if(cell.getCellType() != 3
					&& showvalue.length()>0){
				dtl.appendRow();
				dtl.setItemValue(i, "RNUM", cell.getRow()+"");
				dtl.setItemValue(i, "COLNUM", cell.getCol()+"");
				// Values longer than 256 characters are cut to their first 256, so a 300-character
				// string keeps 256.
				if(showvalue.length()>256){
					showvalue = showvalue.substring(0, 256);
				}
				dtl.setItemValue(i, "SHOWSTRING",showvalue);
				dtl.setdbStatus(i, DBTableModel.STATUS_NEW);
				i++;
			}
		}
		return dtl;
	}
	
	/**
	 * Builds one row at index 0. An empty name becomes the default name, and the account set and
	 * year come from ReportUtils.getUser. Month, half-year and quarter are left empty, and SEQID
	 * and CREATETIME are not set here.
	 */
	public static ReportDbmodel getMasterDBModel(Report report){
		String reportname = report.getReportName();
		if(reportname.length() == 0){
			reportname = "临时报表文件";
		}
		String reporttype = report.getReportType();
		String keyword = ReportUtils.getReportKey(report);
		String accountsetid = ReportUtils.getUser().getAccountsetid();
		String accyear = ReportUtils.getUser().getAccyear();
		String value  = "1";
		String incUnRec = report.isIncunrec() == true ? "1":"0";
		String accmonth = "";
		String halfyear = "";
		String quarter = "";
		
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
	
	/**
	 * Builds the same row as getMasterDBModel, but the key comes from
	 * ReportUtils.getReportKeyServer and the account set and year come from the given user, not
	 * from ReportUtils.getUser.
	 */
	public static ReportDbmodel getMasterDBModelServer(Report report ,TUserinfo userinfo){
		String reportname = report.getReportName();
		if(reportname.length() == 0){
			reportname = "临时报表文件";
		}
		String reporttype = report.getReportType();
		String keyword = ReportUtils.getReportKeyServer(report,userinfo);
		String accountsetid = userinfo.getAccountsetid();
		String accyear = userinfo.getAccyear();
		String value  = "1";
		String incUnRec = report.isIncunrec() == true ? "1":"0";
		String accmonth = "";
		String halfyear = "";
		String quarter = "";
		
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
