/*
 * Reads an Excel workbook and reports the header text of each sheet, for use as choices when
 * mapping spreadsheet columns. WorkbookFactory detects the file format, and the input stream is
 * closed in the finally block whether or not parsing worked. For each sheet, the first row is read
 * and its non-blank cells are joined with commas after their spaces are removed. The result maps
 * each sheet name to that header string; null is returned after an error message if the file
 * cannot be opened or parsed.
 */
package com.callebex.smart.helper.impexcel;

import com.callebex.nfn.utils.msgManager.ErrorManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelSheetHelper {
	
	public static HashMap<String,String> getSheetColumns(File file){
		HashMap<String,String> sheetmap = new HashMap<String, String>();
		Workbook workbook = null;
		Sheet sheet = null;
		InputStream inp = null;
		try {
			inp = new FileInputStream(file);
			workbook= WorkbookFactory.create(inp);
		} catch (FileNotFoundException e) {
			ErrorManager.showError("读取EXCELSHEET失败：没有找到文件");
			return null;
		}catch (IOException e) {
			ErrorManager.showError("读取EXCELSHEET失败");
			return null;
		} catch (InvalidFormatException e) {
			ErrorManager.showError("读取EXCELSHEET失败");
			return null;
		} finally {
			if (inp != null) {
				try {
					inp.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached only when the workbook loaded, because every catch branch above returns null.
		int sheetnum = workbook.getNumberOfSheets();
		Row hssfrow = null;
		String sheetname =null;
		for(int i = 0 ; i < sheetnum ; i++){
			String titles = null;
			sheet = workbook.getSheetAt(i);
			sheetname = sheet.getSheetName();
			hssfrow = sheet.getRow(0);
			// A sheet with no first row gets no map entry. A sheet whose first row has only blank
			// cells is stored with a null value.
			if(hssfrow !=null){
				// 类似getPhysicalNumberOfRows 和  getLastRowNum 的问题
				int cells = hssfrow.getLastCellNum();
				for(short c = 0 ; c < cells ; c++){
					Cell cell = hssfrow.getCell(c);
					if(cell !=null && cell.getCellType() != Cell.CELL_TYPE_BLANK){
						// Numeric cells go through DataFormatter so a header such as 12 becomes
						// "12" rather than "12.0". Example: cells "Name", " Qty ", 12 give
						// "Name,Qty,12".
						String s = cell.getCellType() == Cell.CELL_TYPE_NUMERIC
								? new DataFormatter().formatCellValue(cell) : cell.getStringCellValue();
						s = s.replaceAll(" ", "");
						if(titles == null || titles.length() == 0 ){
							titles = s;
						}
						else{
							titles = titles +"," + s;
						}
					}
				}
				sheetmap.put(sheetname, titles);
			}
		}
		return sheetmap;
	}
}
