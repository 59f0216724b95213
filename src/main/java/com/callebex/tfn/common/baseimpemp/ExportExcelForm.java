/*
 * Builds an import template: for each page-name prefix in basemap, one sheet whose only row holds
 * the configured export titles, with excelinfo as cell comments and no data. The workbook is
 * written to path, and success is shown in a message dialog.
 */
package com.callebex.tfn.common.baseimpemp;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.baseimpemp.exttitle.ExtTitleManager;

import java.io.FileOutputStream;
import java.io.IOException;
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

public class ExportExcelForm {
	Category logger = Category.getInstance(ExportExcelForm.class);
	Vector<String> basemap = new Vector<String>();
	String path = "";
	public ExportExcelForm(String path,Vector<String> basemap){
		this.basemap = basemap;
		this.path = path;
	}
	/**
	 * With an empty basemap, no file is written and no message is shown.
	 */
	public void exportform() throws IOException{
		//首先取基础数据的数据信息
		if (basemap.size() == 0)
			return;
		RemoteSelectHelper sh = null;
		HSSFWorkbook wk = new HSSFWorkbook();
		DBTableModel dm = null;
		for(int k = 0; k < basemap.size(); k ++) {
			String value = basemap.get(k);
			sh = new RemoteSelectHelper("t_sys_impexp_v");
			sh.addparam("pagename", "like", value+"%", RemoteSelectHelper.VARCHAR);
			// The settings are filtered by pagename prefix and by expflag 1, with null counted as
			// 0; sortno fixes the column order.
			sh.addparam("nvl(expflag,0)", "=", "1", RemoteSelectHelper.NUMBER);
			sh.orderAsc("sortno");
			dm = null;
			try {
				dm = sh.select();
			} catch (Exception e) {
				logger.error(e.getMessage());
				// Any failed settings query aborts the template before a file is written.
				throw new IOException(e.getMessage());
			}
			// Prefixes without settings get no sheet.
			if (dm == null || dm.getRowCount() == 0)
				continue;
			// 取长度作为标题行的列总长度。生成标题。
			HSSFSheet sheet = wk.createSheet(value);
			HSSFRow row = sheet.createRow((short) 0);
			// 创建一个顶级容器
			HSSFPatriarch patr = sheet.createDrawingPatriarch();
			ExtTitleManager extmgr = new ExtTitleManager();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String exceltitle = dm.getItemValue(i, "exceltitle");
				// The title is replaced before it is written, so both the cell and the comment
				// author carry the replaced title.
				exceltitle = extmgr.getExtTitle(value, exceltitle);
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
			}
		}
		// A workbook without a sheet cannot be opened, so none is written.
		if (wk.getNumberOfSheets() == 0)
			throw new IOException("没有可导出的字段");
		FileOutputStream fout = null;
		try {
			// A path that cannot be opened throws here, so no success message appears.
			fout = new FileOutputStream(path);
			wk.write(fout);
			fout.flush();
			// Success is reported only after the workbook has been written; a missing path is
			// passed on to the caller.
			CMessageDialog.infoMessage("提示:","模板导出成功："+path);
		} finally{
			if(fout != null){
				fout.close();
			}
		}
	}	
}
