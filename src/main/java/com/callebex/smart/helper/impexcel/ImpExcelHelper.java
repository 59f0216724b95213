/*
 * Runs a spreadsheet import for a named plan in several steps. An Excel file is chosen or passed
 * in, and the user maps plan fields to sheet columns in SmartImportDlg. The file is then uploaded,
 * and both the mapping and the sheet settings are sent to the server in one request. The server's
 * reply feeds TemplateExcelDlg. Each step stops quietly or with an error message on failure, and
 * later steps run only after earlier ones succeed.
 */
package com.callebex.smart.helper.impexcel;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.common.baseimpemp.ZxUploadHelper;
import com.callebex.tfn.mainframe.TPMainframe;

import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ImpExcelHelper {

	public void onImport(String planname,String imppath){
		doImport(planname,imppath);
	}
	/**
	 * choosefile returns an empty string when the user cancels, so the emptiness check below
	 * covers cancelling as well as a missing path.
	 */
	public void onImport(String planname){
		// 选择要导入的excel文件
		String imppath = choosefile();
		if(imppath == null || imppath.equals("")){
			ErrorManager.showError("提示:请选择要导入的文件!");
			return;
		}
		doImport(planname,imppath);
	}

	private void doImport(String planname,String imppath){
		File excelfile = new File(imppath);
		SmartImportDlg smartimportdlg = new SmartImportDlg(excelfile,planname);
		smartimportdlg.pack();
		smartimportdlg.setVisible(true);
		// Reading isOk right after setVisible relies on the dialog blocking until it closes. The
		// dialog is built with a modal flag.
		if(smartimportdlg.isOk() == false){
			return;
		}
		DBTableModel columndbmodel = smartimportdlg.columndbmodel;
		DBTableModel excelpanedm = smartimportdlg.excelpane.getDbmodel();
		
		// The plan name is the only entry in the vector passed with the upload.
		Vector<String> vec = new Vector<String>();
		vec.add(planname);
		ZxUploadHelper uploadHelper = new ZxUploadHelper();
		try {
			// If the upload returns false, the import stops. If it throws, the trace is printed
			// and the import stops as well.
			boolean issuccess = uploadHelper.uploadZxfile(excelfile,vec);
			if(!issuccess){
				ErrorManager.showError("文件上传失败！");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("文件上传失败！");
			return;
		}
		
		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("filename", excelfile.getName());
		pcmd.addParam("planname", planname);
		
		// Only the mapping rows that the table model reports as modified are sent. SmartImportDlg
		// marks every row saved after it fills in its default matches, which affects what counts
		// as modified.
		DBTableModel dm1 = columndbmodel.getModifiedData();
		DataCommand dcmd1 = new DataCommand();
		dcmd1.setDbmodel(dm1);
		
		DataCommand dcmd2 = new DataCommand();
		dcmd2.setDbmodel(excelpanedm);
		
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse res = null;
		// The request carries three commands in a fixed order: the file name and plan name
		// parameters, then the changed mapping rows, then the sheet settings (sheet, start row,
		// end row, title row).
		ClientRequest req = new ClientRequest("smart:通用导入:读取临时数据");
		req.addCommand(pcmd);
		req.addCommand(dcmd1);
		req.addCommand(dcmd2);
		try {
			res = shwt.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Any reply other than "+OK" ends the import with no message.
		String cmd = res.getCommand();
		if(!cmd.equals("+OK")){
			return;
		}
		// The reply's data starts at command index 1. Index 1 holds the sheet data and index 2
		// holds the plan data, and both are passed to the template dialog.
		DataCommand dc = (DataCommand)res.commandAt(1);
		DBTableModel exceldbmodel = dc.getDbmodel();
		
		DataCommand dc1 = (DataCommand)res.commandAt(2);
		DBTableModel plandm = dc1.getDbmodel();
		
		TemplateExcelDlg templatedlg = new TemplateExcelDlg(planname,plandm,exceldbmodel);
		templatedlg.pack();
		templatedlg.setVisible(true);
		
	}
	
	private String choosefile(){
		JFileChooser fDialog = new JFileChooser();
		fDialog.setFileFilter(new XlsfileFilter());
		int result = fDialog.showOpenDialog(TPMainframe.tpframe);
		String imppath="";
		if(result==JFileChooser.APPROVE_OPTION){
			imppath = fDialog.getSelectedFile().getPath();
		}
		return imppath;		
	}	
	
	/**
	 * Limits the chooser to .xls and .xlsx files, compared without regard to case. Directories are
	 * always accepted so the user can navigate into folders.
	 */
	class XlsfileFilter extends FileFilter{
		//接受的文件后缀
		public boolean accept(File f) {
			if(f.isDirectory()){
				return true;
			}
			if(f.getName().toLowerCase().endsWith(".xls")){
				return true;
			}
			if(f.getName().toLowerCase().endsWith(".xlsx")){
				return true;
			}
			return false;
		};
		//文件类型说明-描述 
		public String getDescription(){
			return "excel(*.xls,*.xlsx)";
		}	
	}
}
