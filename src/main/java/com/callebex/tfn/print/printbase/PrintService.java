/*
 * Drives printing through a PrintBaseComp that is configured with a plan file name and a title.
 * The print overloads load a table, freeze-column table or design panel into the component, then
 * show a modal PrintPageDlg for the given page. preview instead opens a PreviewDlg over a list of
 * primary keys. Its provider moves the component to one key at a time, or prints every key in
 * turn. The printer setup dialog is shown once and its result is reused for later single prints on
 * the same service.
 */
package com.callebex.tfn.print.printbase;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.anyprint.PreviewDataPrivoderIF;
import com.callebex.np.anyprint.PreviewDlg;
import com.callebex.np.anyprint.Printplan;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.print.printer.PrintsetupDialog;
import com.callebex.tfn.print.printview.PrintPageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Category;

/**
 * 通用单据打印
 * 
 */
public class PrintService{
	private String filename;
	private String title;
	private PrintBaseComp printcomp = null;
	Category logger = Category.getInstance(PrintService.class);
	
	public PrintService(PrintBaseComp printcomp, String filename, String title) {
		this.printcomp = printcomp;
		this.filename = filename;
		this.title = title;
	}
	
	
	/**
	 * paramsmap and dmflag go straight to PrintBaseComp.update; the comp argument is not used by
	 * these overloads.
	 */
	public void  print(CTable table,Pagedefine page, ISppaneComponent comp,  HashMap<String, String> paramsmap,boolean dmflag) {
		printcomp.update(filename, title, table, paramsmap, dmflag);		
		PrintPageDlg printpagedlg = new PrintPageDlg(page, true);
		printpagedlg.pack();
		printpagedlg.setVisible(true);		
	}
	public void  print(DesignablePanel pane,Pagedefine page, ISppaneComponent comp,  HashMap<String, String> paramsmap,boolean dmflag) {
		printcomp.update(filename, title, pane, paramsmap,dmflag);
		PrintPageDlg printpagedlg = new PrintPageDlg(page, true);
		printpagedlg.pack();
		printpagedlg.setVisible(true);		
	}
	public void  print(CFreezecolTable table,Pagedefine page, ISppaneComponent comp,  HashMap<String, String> paramsmap,boolean dmflag) {
		printcomp.update(filename, title, table, paramsmap, dmflag);		
		PrintPageDlg printpagedlg = new PrintPageDlg(page, true);
		printpagedlg.pack();
		printpagedlg.setVisible(true);		
	}	
	
	/**
	 * 不提交，只预览
	 * @param list
	 * @param table
	 */
	public void preview(List<String> list,CTable table){
		PreviewDataProvider provider=new PreviewDataProvider(list,table);
		PreviewDlg dlg=new  PreviewDlg(printcomp.getPlan(),provider );
		dlg.pack();
		dlg.setVisible(true);
		
	}
	/**
	 * Callback object the preview dialog works through: getSize gives the page count, updateDatda
	 * loads the record for key i, and statrprint prints all keys.
	 */
	class PreviewDataProvider implements PreviewDataPrivoderIF{
		List<String> list;
		CTable table;
		public PreviewDataProvider(List<String> list,CTable table){
			this.list=list;
			this.table=table;
		}
		public int getSize() {
			return list.size();
		}
		public void statrprint() {
			for (int i=0;i<list.size();i++){
              // Stops at the first key that returns false, which happens for an empty key or a
              // cancelled setup dialog.
              boolean flag=print(list.get(i),filename,title,table);
              if( !flag ) return ;
			}
		}
		public void updateDatda(int i) {
			 printcomp.update(filename,title,table,null,list.get(i));
		}
	}
	
	/**
	 * Kept across calls so the printer is chosen only once per service; it is reset to null on
	 * cancel so that the next print asks again.
	 */
	PrintsetupDialog psetupdlg=null;
	
	
	
	/**
	 * 打印一张单据
	 * @param pkid
	 * @param filename
	 * @param title
	 */
	public boolean print(String pkid,String filename,String title,CTable table) {
		// A null or empty key prints nothing and returns false, which also ends a batch in
		// statrprint.
		if (pkid==null || pkid.length()==0) return false;
		try {
			printcomp.update(filename, title, table, null, pkid);
		
			if (psetupdlg==null){
				Printplan plan=printcomp.getPlan();
				PrinterJob printerjob=PrinterJob.getPrinterJob();
				psetupdlg=new PrintsetupDialog(null,printerjob,plan.getPlanname(),plan.getPrintPageCount());
				psetupdlg.pack();
				psetupdlg.setVisible(true);
				if (!psetupdlg.getOk()) { psetupdlg=null; return false; }
			}
			printcomp.doPrint(psetupdlg);
	
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
		}
		return true;
	}
	


	
	
}
