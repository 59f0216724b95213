/*
 * Exports every row and column of a table model to an .xls workbook chosen by the user, using
 * Apache POI's HSSF classes. onExpResult rejects an empty model and then asks choosepath for a
 * target, which uses checkfile to confirm overwriting an existing file. It then builds one sheet
 * with a header row of column names, followed by one row per model row, and writes it to disk. An
 * empty or null path stops the export with a prompt to choose a path.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Category;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExpResultToExcelHelper {
	
	Category logger = Category.getInstance(getClass());
	
	public static void onExpResult(DBTableModel exceldbmodel)
	{
		if(exceldbmodel.getRowCount()==0){
			ErrorManager.showError("没有需要导出的数据");
	
			return;
		}
		String exppath=choosepath();
		// choosepath returns "" when the dialog is cancelled or the name has an extension other
		// than xls, and checkfile returns null when overwriting is declined; both cases end here.
		if(exppath == null || exppath.equals("")){
			ErrorManager.showError("提示:请选择导出路径!");
			return ;
		}
		HSSFWorkbook wk = new HSSFWorkbook();
		Vector<String> vectitle = new Vector<String>();
		vectitle.clear();
		HSSFSheet sheet = wk.createSheet("结果");
		// 建立新行
		HSSFRow row = sheet.createRow(0);
		// 单元格
		for (int i = 0; i < exceldbmodel.getColumnCount(); i++) {
			String exceltitle = exceldbmodel.getColumnName(i);
			// Sheet column i holds model column i; the index is cast to short for createCell.
			HSSFCell cell = row.createCell((short) i);
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			HSSFRichTextString text = new HSSFRichTextString(exceltitle);
			cell.setCellValue(text);

			vectitle.add(exceltitle);
		}
		row.getPhysicalNumberOfCells();

		for (int i = 0; i < exceldbmodel.getRowCount(); i++) {
			// Data rows start at index 1 because row 0 holds the titles, so model row i goes to
			// sheet row i + 1.
			HSSFRow irow = sheet.createRow(i + 1);
			for(int j=0;j<exceldbmodel.getColumnCount();j++){
				String cellvalue = exceldbmodel.getItemValue(i, j);
				HSSFCell icell=irow.createCell((short)j);
				HSSFRichTextString text = new HSSFRichTextString(cellvalue);
				icell.setCellValue(text);

			}
		}
		// FileNotFoundException is reported by the inner catch. Other write or close errors reach
		// the outer catch, are printed and reported, and skip the completion message.
		FileOutputStream fout = null;
		try {
			try {
				fout = new FileOutputStream(exppath);
				wk.write(fout);
				fout.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ErrorManager.showError("导出失败："+e.getMessage());
				return;
			} finally {
				if (fout != null) {
					fout.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The target file is deleted after a write or close failure, before the error is
			// shown.
			new File(exppath).delete();
			ErrorManager.showError("导出失败："+e.getMessage());
			return;
		}
		CMessageDialog.infoMessage("", "结果导出完成");
	}
	private static String choosepath()
	{
		JFileChooser filenewchooser = new JFileChooser(new File("."));
		filenewchooser.setFileFilter(new XlsfileFilter());
		int ret = filenewchooser.showDialog(null, "新建导出xls文件");
		if (ret != JFileChooser.APPROVE_OPTION) {
			return "";
		}
		File f = filenewchooser.getSelectedFile();
		String file = "";
		// The dot is searched in the file name only, e.g. "report" becomes "report.xls", also
		// when it lies in a folder such as "C:\a.b\report".
		if (f.getName().lastIndexOf(".") == -1) {
			file = f.getPath() + ".xls";
			file = checkfile(file);
		} else if ((("xls").equals(f.getName().substring(f.getName().lastIndexOf(".") + 1)))) {
			file = f.getPath();
			file = checkfile(file);
		}
		return file;
	}
	private  static String checkfile(String filepath) {
	       File test= new File(filepath);
	       if(test.exists())
	       {
	    	   int n =JOptionPane.showConfirmDialog(null , "您选择的文件已存在，选择是将覆盖，否将退出。", "提示：", JOptionPane.YES_NO_OPTION);
	    	   // No or closing the box returns null.
	    	   if(n==JOptionPane.YES_OPTION)
	    	   {
	    		   return filepath;
	    	   }
	    	   else
	    	   {
	    		   return null;
	    	   }
			 } else {

					return filepath;
			}
	}

	/**
	 * Shows folders and files ending in .xls in any letter case; it only filters the listing and
	 * does not limit what name can be typed.
	 */
	static class XlsfileFilter extends FileFilter {
		@Override
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}
			if (f.getName().toLowerCase().endsWith(".xls")) {
				return true;
			}
			return false;
		}

		@Override
		public String getDescription() {
			return "导出文件(*.xls)";
		}
	}

}
