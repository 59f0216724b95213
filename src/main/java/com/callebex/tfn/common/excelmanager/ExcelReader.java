/*
 * Loads the first sheet of a workbook file into memory as text, in the constructor, and serves
 * rows by their sheet row index. Date-formatted cells become yyyy-MM-dd, other numbers use the
 * #.## pattern, strings are kept as stored, formulas give their cached result, and every other
 * cell becomes empty. Rows with no non-empty cell are left out, and freememery empties the store
 * so later getRow calls return null.
 */
package com.callebex.tfn.common.excelmanager;

import com.callebex.np.utils.DecimalFormatHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelReader {
	File file =null;
	/**
	 * Keyed by zero-based sheet row index; only rows with data are present, so the keys can have
	 * gaps.
	 */
	HashMap<Integer, List<String>> map = null;
	/**
	 * Number of stored rows, not the highest index: with data in rows 0 and 2 only, it is 2.
	 */
	int rowcount = 0;

	public ExcelReader(File excelfile) throws Exception {
		this.file = excelfile;
		read();
	}
	private void read() throws Exception {
		DecimalFormat df = DecimalFormatHelper.create("#.##");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 日期格式化
		//首先将文件转成流格式
		InputStream inp = new FileInputStream(file);
		
		Workbook wb;
		try {
			wb = WorkbookFactory.create(inp); 
		} finally {
			// The stream is closed once workbook creation returns or fails.
			inp.close();
		}
		
		Sheet sheet = wb.getSheetAt(0);
		if (sheet == null) {
			return;
		}
		if (sheet instanceof HSSFSheet) {
			HSSFSheet s=(HSSFSheet)sheet;
			s.setForceFormulaRecalculation(true);
		}
		map = new HashMap<Integer, List<String>>();
		int rows = sheet.getLastRowNum() + 1;
		for (int row = 0; row < rows; row++) {
			Row hssfrow = sheet.getRow(row);
			// Reading stops at the first missing row, so rows after a gap in the sheet are not
			// loaded.
			if (hssfrow == null)
				break;
			List<String> list = new ArrayList<String>();
			boolean hasdata = false;
			// Missing cells inside the row become empty strings, which keeps values at their
			// column positions.
			for (int c = 0; c <= hssfrow.getLastCellNum(); c++) {
				String value = "";
				if (hssfrow.getCell(c) != null) {
					Cell cell=hssfrow.getCell(c);
					int cellType =cell.getCellType();
					/*判断单元格内容的格式（日期，数字还是公式）
							0-数字*/
					switch (cellType) {
					case Cell.CELL_TYPE_NUMERIC: 
						if (HSSFDateUtil.isCellDateFormatted(cell) ) {
							value = dateFormat.format(cell.getDateCellValue());
						} else
	
							value = df.format(cell.getNumericCellValue());
						break;
						/* 1-字符串*/
					case Cell.CELL_TYPE_STRING: //String类型
						value=cell.getStringCellValue();
							break;
							case Cell.CELL_TYPE_FORMULA: 
								// Only three cached result types are mapped, with booleans stored
								// as "1" or "0"; any other result leaves the value empty.
								if (cell.getCachedFormulaResultType() == 0) 
									value = df.format(cell.getNumericCellValue());
								else if (cell.getCachedFormulaResultType() == 1) 
									value = cell.getStringCellValue();
								else if (cell.getCachedFormulaResultType() == 4) 
									value = cell.getBooleanCellValue()?"1":"0";
							break;
					}
				}
				// Data is detected before trimming, so a cell holding only spaces marks the row as
				// having data yet is stored as an empty string.
				if (value.length() > 0) {
					hasdata = true;
				}
				list.add(value.trim());
			}
			if (hasdata) {
				map.put(row, list);
			}
		}
		rowcount=map.size();
	}
	
	public int getRowcount() {
		return rowcount;
	}
	public List<String> getRow(int row) {
		if (map == null) {
			return null;
		}
		if (!map.containsKey(row)) {
			return null;
		}
	
		return map.get(row);
	}

	public void freememery(){
		if(map==null)
			return;
		for (Map.Entry<Integer, List<String>> entry : map.entrySet()) {
			entry.getValue().clear();
		}
		map.clear();
	}
	
	public static void main(String[] args) throws Exception {
		// Demo: reads a fixed path and prints rows 0 to rowcount-1; an index whose row was skipped
		// as blank prints null.
		File f = new File("c:\\test.xls");
		ExcelReader er = new ExcelReader(f);
		for (int i = 0; i < er.getRowcount(); i++) {
			System.out.println(er.getRow(i));
		}
		er.freememery();
	}
	
}
