/*
 * Exports table data to an .xls workbook with Apache POI. The public genExcel overloads build a
 * DBTableModel from a table's column display infos in view order, bind the table's model data to
 * it and pass it on to insertExcel. insertExcel asks the user for a target path, writes a header
 * row, then fills the sheet one column at a time according to each column's type and edit
 * component, and writes the file. The map field caches sheet rows by index and is shared across
 * calls, so each export clears it first.
 */
package com.callebex.tfn.common.excelmanager;

import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExportExcelSubject {
	Category logger = Logger.getInstance(ExportExcelSubject.class);
	protected void genExcel(DBTableModel dbtablemodel,String filename,String tips){
		// Both protected entry points pass false for isVoucher, so they produce the same output.
		insertExcel(dbtablemodel, filename, tips, false);
	}
	protected void genVoucherExcel(DBTableModel dbtablemodel,String filename,String tips){
		insertExcel(dbtablemodel, filename, tips, false);
	}
	/**
	 * Only the first row whose first column equals the fixed string is removed, because of the
	 * break; any later matches are exported.
	 */
	public void genExcel(CTable table,String filename,String tips){
		Vector<DBColumnDisplayInfo> infos=new Vector<DBColumnDisplayInfo>(); 
		getColinfos(table, infos);
		DBTableModel dmnow=new DBTableModel(infos);
		DBTableModel dm=table.getDbmodel();
		dmnow.bindMemds(dm);
		if(dmnow.getRowCount()>0){
		   for(int i=0;i<dmnow.getRowCount();i++){
			   if(dmnow.getRecordThunk(i).getValueAt(0).equals("\u5408\u8ba1")){
				   dmnow.removeRow(i);
				   break;
			   }
		   }
		}
		genExcel(dmnow, filename, tips);
	}
	/**
	 * Left-table columns are collected before right-table columns, so frozen columns come first in
	 * the sheet. Unlike the CTable overload, this one removes no row.
	 */
	public void genExcel(CFreezecolTable table,String filename,String tips){
		Vector<DBColumnDisplayInfo> infos=new Vector<DBColumnDisplayInfo>(); 
		getColinfos(table.getLefttable(), infos);
		getColinfos(table.getRighttable(), infos);
		DBTableModel dmnow=new DBTableModel(infos);
		DBTableModel dm=table.getDbmodel();
		dmnow.bindMemds(dm);
		genExcel(dmnow, filename, tips);
	}
	/**
	 * Appends to infos instead of replacing it, which lets the freeze-column overload gather both
	 * halves into one list. convertColumnIndexToModel maps each view position to its model index,
	 * so infos follow view order.
	 */
	private void getColinfos(CTable table,Vector<DBColumnDisplayInfo> infos){
		DBTableModel dm=table.getDbmodel();
		int columnCount=table.getColumnCount();
		for(int i=0;i<columnCount;i++){
			infos.add(dm.getDisplaycolumninfos().get(table.convertColumnIndexToModel(i)));
		}
	}
	/**
	 * A null or empty model shows an error and returns before the path dialog opens. Cells are
	 * filled column by column, and sheet row r holds model row r-1 because row 0 is the header.
	 */
	private void insertExcel(DBTableModel dbtablemodel,String filename,String tips,boolean isVoucher) {
		if(dbtablemodel==null||dbtablemodel.getRowCount()<1){
			ErrorManager.showError("-Error:\u6ca1\u6709\u9700\u8981\u5bfc\u51fa\u7684\u4fe1\u606f\uff01");
			return;
		}
									   /*  选择文件路径  */
		String path=choosepath();
		// choosepath returns an empty string on cancel or a non-xls extension, and checkfile
		// returns null when overwrite is declined. Both cases end the export.
		if(path==null||path.length()==0){
			ErrorManager.showError("\u63d0\u793a\uff1a\u6ca1\u6709\u9009\u5b9a\u5bfc\u51fa\u8def\u5f84\uff0c\u5bfc\u51fa\u53d6\u6d88\uff01");
			return;
		}
		//取表格参数  列  rows
		int columnCount=dbtablemodel.getColumnCount();
		int modelrowcount=dbtablemodel.getRowCount();
		//创建excel
		HSSFWorkbook wk=new HSSFWorkbook();
		HSSFSheet sheet=wk.createSheet(tips);
		// 行缓存只对本次导出的工作簿有效
		map.clear();
		HSSFRow row=null;
	    HSSFCellStyle dateCellStyle = wk.createCellStyle(); // 日期格式化 	
	    // In this Excel format code mm means month. The Java pattern below needs MM, because mm
	    // there means minutes.
	    short df = wk.createDataFormat().getFormat("yyyy-mm-dd");
	    dateCellStyle.setDataFormat(df); //设置日期的显示格式；  	     
	    Date date=null;
	    DateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		HSSFCell cell=null;
		//添加表头及表头数据
		DBColumnDisplayInfo dbcolumndisplayinfo=null;
		for(int i=0;i<columnCount;i++){
			dbcolumndisplayinfo=dbtablemodel.getDisplaycolumninfos().get(i);

			// Row 0 is created for the first column and reused for every later header cell.
			if(map.containsKey(0)){
				row=map.get(0);
			}else {
				row=sheet.createRow(0);
				map.put(0, row);
			}
			
			cell=row.createCell(i);
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			cell.setCellValue(new HSSFRichTextString(dbcolumndisplayinfo.getTitle()));

			// Column types other than varchar, number and date get only their header cell.
			if(dbcolumndisplayinfo.getColtype().equals("varchar")){	
				if(dbcolumndisplayinfo.getEditcomptype().equals("combobox")){
					for(int r=1;r<=modelrowcount;r++){
						if(map.containsKey(r)){
							row=map.get(r);
						}else {
							row=sheet.createRow(r);
							map.put(r, row);
						}
						cell=row.createCell(i);
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						
						String value=dbtablemodel.getItemValue(r-1, i);
										   
						// Combobox columns export the display value mapped from the stored value.
						// When no mapping is found the cell is left empty.
						String cbv=dbcolumndisplayinfo.getComboboxValue(value);
						if(cbv!=null){
							cell.setCellValue(new HSSFRichTextString(cbv));
						}
					}
				}else{
					for(int r=1;r<=modelrowcount;r++){
						if(map.containsKey(r)){
							row=map.get(r);
						}else {
							row=sheet.createRow(r);
							map.put(r, row);
						}
						cell=row.createCell(i);
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						String value=dbtablemodel.getItemValue(r-1, i);
						cell.setCellValue(new HSSFRichTextString(value));
					}
				}
			}else if(dbcolumndisplayinfo.getColtype().equals("number")){
			    if(dbcolumndisplayinfo.getEditcomptype().equals("combobox")){
				   for(int r=1;r<=modelrowcount;r++){
				      if(map.containsKey(r)){
				    	  row=map.get(r);
				      }else{
				    	  row=sheet.createRow(r);
				    	  map.put(r, row);
				      }
				      cell=row.createCell(i);
				      cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
				      String value=dbtablemodel.getItemValue(r-1, i);

			          String cbv=dbcolumndisplayinfo.getComboboxValue(value);
			          if(cbv!=null){
				          cell.setCellValue(new HSSFRichTextString(cbv));
			          }
			       }
			    }else{
                    // One General style is created per number column and shared by all of that
                    // column's cells.
                    HSSFCellStyle cellstyle = wk.createCellStyle();
				    cellstyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("General"));
				    for(int r=1;r<=modelrowcount;r++){
					    if(map.containsKey(r)){
						       row=map.get(r);
					    }else {
						       row=sheet.createRow(r);
						       map.put(r, row);
					    }

					    cell=row.createCell(i);
					    String itemText=dbtablemodel.getItemValue(r-1, i);
					    //按显示和原始值导出，不额外补小数位
						cell.setCellStyle(cellstyle);
						// For example, "1,234.5" passes checkNum once commas are removed and is
						// written as the number 1234.5, while "N/A" fails and is written as text.
						if(checkNum(dbtablemodel.getItemValue(r-1, i).toString())){
							cell.setCellValue(Double.valueOf(dbtablemodel.getItemValue(r-1, i).replaceAll(",", "")).doubleValue());
						}else{
							cell.setCellValue(new HSSFRichTextString(itemText));
						}
				    }
			    }
			    
			}else if(dbcolumndisplayinfo.getColtype().equals("date")){
				for(int r=1;r<=modelrowcount;r++){
					if(map.containsKey(r)){
						row=map.get(r);
					}else {
						row=sheet.createRow(r);
						map.put(r, row);
					}	
					cell=row.createCell(i);				
					cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
						String value=dbtablemodel.getItemValue(r-1, i);
						//空值不做日期格式化
						if(value == null || "".equals( value )){
							cell.setCellValue(new HSSFRichTextString(value) );
						}else{
							cell.setCellStyle(dateCellStyle);
							
							try {
								// Values must match year-month-day with dashes. A value that fails
								// to parse is logged and written as text, but it keeps the date
								// style set just above.
								date = format.parse(value);
								cell.setCellValue(date);
							} catch (ParseException e) {
								e.printStackTrace();
								logger.error("error", e);
								cell.setCellValue(new HSSFRichTextString(value));
							}
						}

				}
			}
			// Runs after the column's cells are filled, so the width fits the data as well as the
			// title.
			sheet.autoSizeColumn((short)i);//列宽自适应
		}

		//输出流
		FileOutputStream fout=null;
		// On a write failure an error is shown and the method returns before the completion
		// message. The finally block still flushes and closes the stream.
		try {
			fout=new FileOutputStream(path);
			wk.write(fout);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("error", e);
			ErrorManager.showError("-Error:\u8f93\u51faEXCEL\u5931\u8d25\uff01"+e.getMessage());
			return;
		}finally{
			if(fout!=null){
				// A close failure is only reported, so the completion message below is still
				// shown.
				try {
					fout.flush();
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
					logger.error("error", e);
					ErrorManager.showError("-Error:\u5173\u95edEXCEL\u8f93\u51fa\u6d41\u5931\u8d25\uff01"+e.getMessage());
				}
			}
		}
		CMessageDialog.infoMessage("\u63d0\u793a","\u5bfc\u51fa\u5b8c\u6210\uff01");
	}

	/**判断字符串是否是数字*/
	public Boolean checkNum(String s) {  
		try {  
			if (s == null) {  
				s = "";  
			}  
			s=s.replaceAll(",", "");
			new BigDecimal(s);  
		} catch (Exception e) {  
			return false;  
		}  
		return true;  
	}
	  /**
	   * The dialog starts in the current working directory, and any answer other than approve
	   * returns an empty string.
	   */
	  private String choosepath() {
			JFileChooser filenewchooser = new JFileChooser(new File("."));
			filenewchooser.setFileFilter(new XlsfileFilter());
			int ret = filenewchooser.showDialog(null, "\u65b0\u5efa\u5bfc\u51faxls\u6587\u4ef6");
			if (ret != JFileChooser.APPROVE_OPTION) {
				return "";
			}
			File f = filenewchooser.getSelectedFile();
			String file = "";
			
			// A file name with no dot gets ".xls" appended before the overwrite check.
			if (f.getName().lastIndexOf(".") == -1) {
				file = f.getPath() + ".xls";
				file=checkfile(file);
			} else {
				// The extension check is case-sensitive. "report.xls" is kept, but "report.XLS" or
				// "report.csv" leave file empty, which the caller treats as cancel.
				String fl = f.getName().substring(
						f.getName().lastIndexOf(".") + 1);
				if ("xls".equals(fl)) {					
					file = f.getPath();
					file=checkfile(file);
				}
			}
			return file;
			}
	  /**
	   * Directories are accepted so the user can navigate, and the .xls ending is matched
	   * case-insensitively, unlike the check in choosepath.
	   */
	  class XlsfileFilter extends FileFilter{
			public boolean accept(File f){
			if(f.isDirectory())
			return true;
			else if(f.getName().toLowerCase().endsWith(".xls"))
			return true;
			else
			return false;
			}
			public String getDescription(){
			return "\u5bfc\u51fa\u6587\u4ef6(*.xls)";
			}
			}  
	    /**
	     * A missing file is returned unchanged. For an existing file, any answer other than Yes,
	     * including closing the dialog, gives null.
	     */
	    private String checkfile(String filePath) {
	  		File test=new File(filePath);
	  		if(test.exists()){	  			
	  		   int n = JOptionPane.showConfirmDialog(null,"\u60a8\u9009\u62e9\u7684\u6587\u4ef6\u5df2\u5b58\u5728\uff0c\u9009\u62e9\u662f\u5c06\u8986\u76d6\uff0c\u5426\u5c06\u9000\u51fa\u3002","\u63d0\u793a\uff1a"  ,JOptionPane.YES_NO_OPTION);
	  		   if(n==JOptionPane.YES_OPTION){
	  			   return filePath;
	  		   }else{
	  			   return null;
	  		   }
	  		}
			return filePath;
	  	}
	    /**
	     * Keyed by sheet row index, so each column's loop adds cells to rows created by earlier
	     * columns instead of creating them again.
	     */
	    Map<Integer,HSSFRow> map = new HashMap<Integer, HSSFRow>();
}
