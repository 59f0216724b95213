/*
 * Binds a file name and tip text at construction and passes them, with the data to export, to one
 * ExportExcelSubject. That subject is created on first use and reused by every later export from
 * this instance. Java picks the overload from the argument's declared type.
 */
package com.callebex.tfn.common.excelmanager;

import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBTableModel;

public class ExportExcelService {
	private String filename="";
	private String tips ="";
	private ExportExcelSubject ees =null;
	
	public ExportExcelService(String filename,String tips){
		this.filename=filename;
		this.tips=tips;	
	}
	/**
	 * 导出DBTableModel
	 * @param dbtablemodel
	 */
	public void export(DBTableModel dbtablemodel) {
		ExportExcelSubject sub = getExpSubject();	
		sub.genExcel(dbtablemodel,filename,tips);
	}
	
	/**
	 * 导出CTable
	 * @param table
	 */
	public void export(CTable table) {
		ExportExcelSubject sub = getExpSubject();
		sub.genExcel(table,filename,tips);
	}
	
	/**
	 * 导出CFreezecolTable
	 * @param table
	 */
	public void export(CFreezecolTable table) {
		ExportExcelSubject sub = getExpSubject();
		sub.genExcel(table,filename,tips);
	}
	/**
	 * 凭证导出
	 * @param dm
	 */
	public void exportVoucher(DBTableModel dm) {
		ExportExcelSubject sub = getExpSubject();
		sub.genVoucherExcel(dm,filename,tips);
	}
	
	private ExportExcelSubject getExpSubject() {
		// No subject exists until the first export call, and afterwards the same one is returned.
		if(ees==null)
			ees =new ExportExcelSubject();
		return ees;
	}
}
