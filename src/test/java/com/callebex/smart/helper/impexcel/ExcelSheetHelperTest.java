package com.callebex.smart.helper.impexcel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The titles SmartImportDlg offers for mapping, read from the first row of each sheet. */
public class ExcelSheetHelperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A title row with an empty cell between titles and a year as a title keeps every title. */
	@Test
	public void everyTitleOfTheFirstRowIsListed() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFRow row = wb.createSheet("货品").createRow(0);
		row.createCell(0).setCellValue("编码");
		row.createCell(2).setCellValue("名称");
		row.createCell(3).setCellValue(2026);
		File f = folder.newFile("goods.xls");
		try (FileOutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		assertEquals("编码,名称,2026", ExcelSheetHelper.getSheetColumns(f).get("货品"));
	}
}
