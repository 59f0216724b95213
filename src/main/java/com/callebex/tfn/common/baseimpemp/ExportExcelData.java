/*
 * Builds an HSSF workbook with one sheet per page-name prefix in vec and writes it to path, on a
 * worker thread behind a waiting dialog. For each prefix, expdata reads the export settings from
 * t_sys_impexp_v and writes their exceltitle values as a header row, with excelinfo as cell
 * comments. It then asks the server for the data through getdata and fills one sheet row per data
 * row. Each value passes through getunionvalue, which either maps fixed codes via getcommonkey or
 * looks the value up in another table, caching each table in unmap for the object's life. Progress
 * goes to waitingdlg, which only startexp creates, so expdata needs startexp to have run first;
 * any failure reaches run() as an exception.
 */
package com.callebex.tfn.common.baseimpemp;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.WaitingDialog;
import com.callebex.tfn.common.baseimpemp.exttitle.ExtTitleManager;
import com.callebex.tfn.mainframe.TPMainframe;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExportExcelData {
	Category logger = Category.getInstance(ExportExcelData.class);
	String path = "";
	/**
	 * Each entry is matched as a prefix with like value%, so an entry abc also picks up settings
	 * of a page named abcd.
	 */
	Vector<String> vec = new Vector<String>();
	WaitingDialog waitingdlg = null;
	//过滤主键;
	String pkids = "";
	public ExportExcelData(String path,Vector<String> vec,String pkids){
		this.path = path;
		this.vec = vec;
		this.pkids = pkids;
	}
	/**
	 * The worker thread is started before the dialog is shown, so messages may be appended before
	 * it is visible; the dialog cannot be closed until run() re-enables closing.
	 */
	public void startexp(){		
		waitingdlg = new WaitingDialog(TPMainframe.tpframe, "正在处理请稍候");
		waitingdlg.setCanClose(false);
		waitingdlg.pack();
		expthread sendthread = new expthread();
		sendthread.start();
		waitingdlg.setVisible(true);
	}
	/**
	 * The thread made by startexp uses the no-argument constructor, so autoclose is true and every
	 * message in run() is appended with false.
	 */
	class expthread extends Thread {
		boolean autoclose = true;

		public expthread() {
		};

		public expthread(boolean auclose) {
			autoclose = auclose;
		}

		public void run() {					
			waitingdlg.appendMessage("开始导出数据", ! autoclose);
			try{
				expdata();	
			}catch(Exception e){
				// Any exception from expdata, including the IOException for an empty workbook,
				// ends here; the early return skips the completion message.
				waitingdlg.appendMessage("导出数据失败", ! autoclose);
				waitingdlg.setCanClose(true);
				return;
			}		
			waitingdlg.appendMessage("数据导出完成,关闭窗口后继续操作", ! autoclose);
			waitingdlg.setCanClose(true);				
		}
	}
	public void expdata() throws IOException{
		// With no prefixes, nothing is written, yet run() still reports completion.
		if (vec.size() == 0){
			return;
		}
		DBTableModel dm = null;	
		RemoteSelectHelper sh = null;
		HSSFWorkbook wk = new HSSFWorkbook();
		String colname = "";
		String newcolname = "";
		String uniontable = "";
		String wheres = "";
		String unioncol = "";
		String getcol = "";
		String docflag = "";
		String dtlflag = "";
		String ifaccountset = "";
		String ifdate = "";
		for(int k = 0; k < vec.size(); k ++) {
		String value = vec.get(k);
		// The settings are filtered by pagename prefix and by expflag 1 (a null expflag counts as
		// 0), and sorted by sortno, which fixes the column order of the sheet.
		sh = new RemoteSelectHelper("t_sys_impexp_v");
		sh.addparam("pagename", "like", value+"%", RemoteSelectHelper.VARCHAR);
		sh.addparam("nvl(expflag,0)", "=", "1", RemoteSelectHelper.NUMBER);
		sh.orderAsc("sortno");
		dm = null;
		waitingdlg.appendMessage("开始导出"+value+"的数据信息", false);
		try {
			dm = sh.select();
		} catch (Exception e) {
			logger.error(e.getMessage());
			// A failed settings query aborts the whole export, so sheets built for earlier
			// prefixes are never written.
			throw new IOException(e.getMessage());
		}
		// A prefix with no settings gets no sheet and no message.
		if (dm == null || dm.getRowCount() == 0){
			continue;
		}
		dm.getItemValue(0, "ifdocdtl");
		dm.getItemValue(0, "inserttoctable");
		dm.getItemValue(0, "docpk");
		dm.getItemValue(0, "docseq");
		dm.getItemValue(0, "insertdtltable");
		dm.getItemValue(0, "dtlpk");
		dm.getItemValue(0, "dtlseq");
		// 表体分栏
		dm.getItemValue(0, "docundtlcol");
		dm.getItemValue(0, "accountsetflag");
		// 取长度作为标题行的列总长度。生成标题。
		Vector<String> vectitle = new Vector<String>();
		vectitle.clear();
		HSSFSheet sheet = wk.createSheet(value);
		HSSFRow row = sheet.createRow((short) 0);
		// 创建一个顶级容器
		HSSFPatriarch patr = sheet.createDrawingPatriarch();
		// Settings row i becomes header cell i, and vectitle keeps the titles in that same order
		// for the data loop.
		for (int i = 0; i < dm.getRowCount(); i++) {
			String exceltitle = dm.getItemValue(i, "exceltitle");
			String excelinfo = dm.getItemValue(i, "excelinfo");
			HSSFCell cell = row.createCell((short) i);
			cell.setCellType( HSSFCell.CELL_TYPE_STRING);			
			HSSFRichTextString text = new HSSFRichTextString(exceltitle);
			cell.setCellValue(text);
			HSSFComment comment = null;	
			// 定义注释的大小和位置
			HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0, (short) 3, 3, (short) 5, 6);
			if(excelinfo != null && !excelinfo.equals("")){
				// 设置注释内容
				comment = patr.createCellComment(anchor);
				comment.setString(new HSSFRichTextString(excelinfo));
				comment.setAuthor(exceltitle);// 设置注释作者								
				cell.setCellComment(comment);// 将这个批注赋给该单元格
			}
			vectitle.add(exceltitle);
		}
		// 取出数据依次填充其中
		DBTableModel datadm = getdata(dm);
		if (datadm != null && datadm.getRowCount() != 0) {
		HSSFCell cell = null;
		HSSFRichTextString text = null;
		// The header has one cell per settings row, so this is the column count of every data row.
		int cells = row.getPhysicalNumberOfCells();
		for (int i = 0; i < datadm.getRowCount(); i++) {
			// Data row i goes to sheet row i + 1, below the header.
			HSSFRow irow = sheet.createRow(i + 1);
			for (int j = 0; j < cells; j++) {
				String exceltitle = vectitle.get(j);
				// Columns are resolved by title, not by index j, so settings rows that repeat a
				// title all take the settings of whichever row the search returns; no cell is made
				// when the title is not found.
				int fr = dm.searchColumnvalue("exceltitle", exceltitle);
				if (fr >= 0) {
					colname = dm.getItemValue(fr, "colname");
					uniontable = dm.getItemValue(fr, "uniontable");
					wheres = dm.getItemValue(fr, "wheres");
					unioncol = dm.getItemValue(fr, "unioncol");
					getcol = dm.getItemValue(fr, "getcol");
					dm.getItemValue(fr, "impflag");
					dm.getItemValue(fr, "expflag");
					docflag = dm.getItemValue(fr, "docflag");
					dtlflag = dm.getItemValue(fr, "dtlflag");
					dm.getItemValue(fr, "onlyflag");
                    ifaccountset = dm.getItemValue(fr,"ifaccountset");
                    ifdate = dm.getItemValue(fr,"ifdate");
					// The data model's column name is D plus colname for docflag 1 and T plus
					// colname for dtlflag 1, T winning when both are set; for example colname NAME
					// with docflag 1 reads DNAME.
					newcolname = "";
					if (docflag.equals("1"))
						newcolname = "D" + colname;
					if (dtlflag.equals("1"))
						newcolname = "T" + colname;
					String cellvalue = datadm.getItemValue(i, newcolname);
					// Date columns keep only their first ten characters.
					if (ifdate.equals("1") && cellvalue != null && !cellvalue.equals("")){
						cellvalue = cellvalue.substring(0, 10);
					}
					cellvalue = getunionvalue(cellvalue, exceltitle, colname, uniontable, wheres, unioncol, getcol,ifaccountset);
					cell = irow.createCell((short) j);
					text = new HSSFRichTextString(cellvalue);
					cell.setCellValue(text);
				}
			}
		}
		ExtTitleManager extmgr = new ExtTitleManager();
		// Titles are replaced only after the data rows, which looked columns up by the original
		// titles in vectitle; this happens only for sheets that received data.
		if(extmgr.isExtTitle(value)){
			//替换标题
			int extcells = row.getPhysicalNumberOfCells();
			cell = null;
			String exceltitle = null;
			text = null;
			for (int i = 0; i < extcells; i++){
				cell = row.getCell(i);
				exceltitle = cell.getStringCellValue();
				// Titles are trimmed before lookup, so surrounding spaces in the settings do not
				// prevent a match.
				exceltitle = exceltitle.trim();
				exceltitle = extmgr.getExtTitle(value, exceltitle);
				text = new HSSFRichTextString(exceltitle);
				cell.setCellValue(text);
			}
		}
		waitingdlg.appendMessage("基础信息："+value+"的数据导出完成", false);
	}else{
		// The sheet with its header row stays in the workbook even without data.
		waitingdlg.appendMessage("没有找到"+value+"的数据信息", false);
	}
	}
		// A workbook without a sheet cannot be opened, so none is written.
		if (wk.getNumberOfSheets() == 0)
			throw new IOException("没有可导出的字段");
		// Write errors, a missing path among them, reach run() as IOException, which reports them.
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(path);
			wk.write(fout);
			fout.flush();
			waitingdlg.appendMessage("基础数据导出完毕",false);
			waitingdlg.setCanClose(true);
		} finally{
			if(fout != null){
				fout.close();
			}
		}
	}
	//然后取业务单据的数据
	protected DBTableModel getdata(DBTableModel dm){
		// The whole settings model goes to the server in a DataCommand, with pkids as the only
		// parameter.
		ClientRequest req = new ClientRequest("SYS:基础资料导出数据查询"); 
		DataCommand dcmd = new DataCommand();
		dcmd.setDbmodel(dm);
		req.addCommand(dcmd);
		ParamCommand pc = new ParamCommand();
		pc.addParam("pkids",pkids);
		req.addCommand(pc);
		DBTableModel datadm = null;
		try {			
			ServerResponse resp = SendHelper.sendRequest(req);
			// Any reply not starting with +OK is shown as an error and yields null.
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return null;
			}
			// The result model is read from the reply's command at index 1.
			DataCommand basedacomd = (DataCommand) resp.commandAt(1);
			datadm = basedacomd.getDbmodel();			
			return datadm;
		} catch (Exception e) {
			logger.error("error",e);
			ErrorManager.showError(e.getMessage());
			return null;
		}		
	}
	// 关联表查询结果缓存
	HashMap<String,DBTableModel> unmap = new HashMap<String,DBTableModel>();
//	关联取数
	protected String getunionvalue(String cellvalue,String exceltitle,String colname, String uniontable , String wheres, 
			String unioncol,String getcol,String ifaccountset){
		// Values without a uniontable and without wheres are returned unchanged.
		if(((uniontable != null && ! uniontable.equals("")) 
					|| (wheres != null && ! wheres.equals("")))){
			// A wheres beginning with $ or { is dropped, so it selects no fixed mapping, applies
			// no filter, and the cache key becomes just uniontable.
			if(wheres != null && (wheres.startsWith("$") || wheres.startsWith("{"))){
				wheres = "";
			}					
			// A non-empty fixed mapping takes precedence over any table lookup; an unknown code
			// yields an empty string and falls through to the lookup.
			if(! getcommonkey(wheres,cellvalue).equals("")){
				return getcommonkey(wheres,cellvalue);
			}				
			//取出key = 
			//uniontable + wheres				
			//首先判断同样内容是否已经关联完成				
			String unkey = uniontable + wheres; 
			// When a cached table lacks the value, the raw value (a POSID 0 as 缺省货位) is
			// returned with no message.
			if(unmap.containsKey(unkey)){				
				// The cache key is uniontable plus wheres only, so the first query's accountset
				// filter applies to every later hit for that key.
				DBTableModel tmpdm = unmap.get(unkey);
				int fr = tmpdm.searchColumnvalue(getcol, cellvalue);
				if(fr >= 0){
					return tmpdm.getItemValue(fr, unioncol);
				}
				if (getcol.equals("POSID") && "0".equals(cellvalue))
					return "缺省货位";
			}else{
				RemoteSelectHelper sh = new RemoteSelectHelper(uniontable);
				if (ifaccountset.equals("1"))
					sh.addparam("accountsetid", "=", TUserinfo.getCurrentoperator()
							.getAccountsetid(), RemoteSelectHelper.NUMBER);	
				// A wheres holding [ or ] is not applied as a filter but still forms part of the
				// cache key.
				if(wheres != null && ! wheres.equals("") &&
						wheres.indexOf("[") <0 &&
						wheres.indexOf("]") < 0){
					// The clause is passed as the column text followed by and 1, compared with 1;
					// for example keyword='X' becomes keyword='X' and 1, = 1.
					sh.addparam(wheres + " and 1", "=", "1", RemoteSelectHelper.NUMBER);	
				}
				DBTableModel dm = null;
				try {
					dm = sh.select();
				} catch (Exception e) {
					// A failed lookup query is only logged and then handled as an empty result.
					logger.error(e.getMessage());					
				}
				// Empty results are not cached, so the query is repeated for each later cell with
				// the same key; the message appears only for non-empty values.
				if (dm == null || dm.getRowCount() == 0){
					if (cellvalue != null && cellvalue.length() != 0)
					{
						waitingdlg.appendMessage(
								"没有找到" + exceltitle + "的关联的数据信息",false);
						return cellvalue;
					}
					else
						return cellvalue;
				}else{
					// Only non-empty results are cached, and the value is then looked up in getcol
					// and replaced by the unioncol of the matching row.
					unmap.put(unkey, dm);
					int tr = dm.searchColumnvalue(getcol, cellvalue);
					if(tr >= 0){
						cellvalue = dm.getItemValue(tr, unioncol);
					}else{
						// 如果是货位并且是默认货位
						if (getcol.equals("POSID") && cellvalue.equals("0"))
							cellvalue = "缺省货位";
						if (cellvalue != null && cellvalue.length() > 0)
						waitingdlg.appendMessage(
								"没有找到" + exceltitle + "的关联的数据信息",false);
					}
				}
			}
		}
		return cellvalue;
	}
	// 常用关键字的固定取值
	protected String getcommonkey(String wheres,String cellvalue){
		// Returns an empty string unless wheres names one of the four fixed keywords and the code
		// is known; for example SYS_SEX with 2 returns the second label.
		String value = "";
		if (cellvalue == null)
			cellvalue = "";
		if (wheres != null && !wheres.equals("")) {
			// 输出是否批次
			if (wheres.equalsIgnoreCase("keyword='SYS_LOTMGR'")) {
				// For SYS_LOTMGR, an empty value or 0 maps to the first label and 1 to the second;
				// any other code returns an empty string.
				if ((cellvalue == null || cellvalue.equals("") || cellvalue
						.equals("0")))
					value = "否";
				if (cellvalue != null && !cellvalue.equals("")
						&& cellvalue.equals("1"))
					value = "是";
			}
			if (wheres.equalsIgnoreCase("keyword='GL_CASHBANK'")) {
				if (cellvalue.equals("1"))
					value = "现金";
				else if (cellvalue.equals("2"))
					value = "银行";
				else if(cellvalue.equals("3"))
					value = "现金等价物";
				else
					value = "";				
			}
			if (wheres.equalsIgnoreCase("keyword='GL_DIRECTION'")) {
				if (cellvalue.equals("1"))
					value = "借";
				else if (cellvalue.equals("2"))
					value = "贷";
				else 
					value = "";	
			}	
			if (wheres.equalsIgnoreCase("keyword='SYS_SEX'")) {
				if (cellvalue.equals("1"))
					value = "男";
				else if (cellvalue.equals("2"))
					value = "女";
				else 
					value = "";
			}	
		}  
		return value;
	}
}
