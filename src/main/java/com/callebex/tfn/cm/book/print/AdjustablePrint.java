/*
 * Prepares and prints a balance adjustment table for one cash account. onPrint validates the
 * input, then shows a waiting dialog and starts a worker thread once the dialog is visible. The
 * worker looks up the account, copies the span model's inner rows into an AdjustableDbmodel and
 * adds the balances and account fields to every row. It then hides the dialog and calls
 * adjustablePrint, which asks for a print plan and sends the table to the print preview service.
 * The fields comp and retdm carry state from onPrint through the worker to adjustablePrint.
 */
package com.callebex.tfn.cm.book.print;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.cm.book.AdjustableComp;
import com.callebex.tfn.common.print.PrintWaitingDialog;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.print.printbase.PrintService;
import com.callebex.tfn.print.printbase.SelectPrintPlan;
import com.callebex.tfn.print.printview.PrintViewComp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import org.apache.log4j.Category;

public class AdjustablePrint {
	Category logger = Category.getInstance(AdjustablePrint.class);
	/**
	 * One dialog per instance, shared by onPrint and the worker thread.
	 */
	PrintWaitingDialog waitingdlg = new PrintWaitingDialog(
			TPMainframe.tpframe, "数据处理");
	AdjustableComp comp = null;
	/**
	 * Set by the worker thread and read by adjustablePrint; it stays null if the account lookup
	 * fails or finds nothing.
	 */
	DBTableModel retdm = null;
	CTable ptable = null;

	/**
	 * Returns 0 on every path, including after an error. The work finishes on the worker thread
	 * after this method returns.
	 */
	public int onPrint(AdjustableComp comp) {
		DBTableModel infodm = comp.getSpanDbmodel();
		if (infodm.getRowCount()==0) {
			ErrorManager.showError("提示:没有需要打印的数据！");
			return 0;
		}
		this.comp = comp;
		String cashaccid = comp.tablecashaccid;
	    if(cashaccid==null||cashaccid.length()==0){
        	ErrorManager.showError("提示：没有指定打印出纳账户！");
        	return 0;
        }
	    String enddate = comp.tableenddate;
			// The dialog cannot be closed until the worker thread calls setCanClose(true) after
			// building the rows, or after a failed account lookup.
			waitingdlg.setCanClose(false);
			waitingdlg.pack();
			final Dodatatread t = new Dodatatread(
					infodm,cashaccid, enddate,false);
			// The thread is started once the dialog has been shown, so the worker cannot hide it
			// before setVisible runs.
			waitingdlg.addComponentListener(new ComponentAdapter() {
				public void componentShown(ComponentEvent e) {
					waitingdlg.removeComponentListener(this);
					t.start();
				}
			});
			waitingdlg.setVisible(true);
		
		return 0;
	}

	class Dodatatread extends Thread {

		DBTableModel infodm = null;

		/**
		 * onPrint passes false, so appendMessage receives true for its second argument.
		 */
		boolean autoclose = true;
		String cashaccid = null;
		String enddate = null;
		
		public Dodatatread(DBTableModel infodm,
				String cashaccid, String enddate,boolean autoclose) {
			this.infodm = infodm;
			this.autoclose = autoclose;
			this.cashaccid = cashaccid;
			this.enddate = enddate;
		}

		public void run() {
			waitingdlg.appendMessage(
					"正在进行调节表打印前的数据处理,请稍等...........", false);
			// Loads the cash account's row from the view, filtered by cashaccid.
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_cashacc_v");
			rsh.addparam("cashaccid", cashaccid);
			DBTableModel dm = null;
			try {
				dm = rsh.select();
			} catch (Exception e) {
				e.printStackTrace();
				waitingdlg.setCanClose(true);
				waitingdlg.setVisible(false);
				return;
			}
			// Only a found account leads to row building and printing.
			if (dm != null && dm.getRowCount() != 0) {
				String cashaccname = dm.getItemValue(0,
						"cashaccname");
				String cashacccode = dm.getItemValue(0,
						"cashacccode");
				String accountcode = dm.getItemValue(0,
						"accountcode");
				String fmid = dm.getItemValue(0, "fmid");
				// The currency name is resolved through the manager of the component's account
				// set.
				String fmname = FormoneyManager.getInstance(comp.getAccountsetid()).searchFormoneynameByid(fmid);
				
				// The first and last rows of the span model carry the balances
				String journalbalance = null;
				String statsbalance = null;
				if(infodm.getRowCount()>0){
					// Row 0's statsdebit becomes journalbalance and its journaldebit becomes
					// statsbalance; the last row supplies the two adjusted balances the same way.
					journalbalance = infodm.getItemValue(0, "statsdebit");
					statsbalance = infodm.getItemValue(0, "journaldebit");
				}
				String journaladjustbalance = null;
				String statsadjustbalance = null;
				if(infodm.getRowCount()>0){
					journaladjustbalance = infodm.getItemValue(infodm.getRowCount()-1, "statsdebit");
					statsadjustbalance = infodm.getItemValue(infodm.getRowCount()-1, "journaldebit");
				}
				// A new model on each run keeps rows from an earlier print out of this one.
				retdm = new AdjustableDbmodel();
				retdm.clearAll();
				String tabledate = "";
				// Copies rows 1 to count-3, which skips row 0 and the last two rows. With 6 source
				// rows, rows 1, 2 and 3 are copied. With 3 rows or fewer, nothing is copied and
				// adjustablePrint returns without printing.
				for (int row = 1; row < infodm.getRowCount() - 2; row++) {
					int nr = retdm.getRowCount();
					retdm.appendRow();
					retdm.bindDbmodel(infodm, row, nr);
					
					retdm.setItemValue(nr, "journalbalance", journalbalance);
					retdm.setItemValue(nr, "statsbalance", statsbalance);
					retdm.setItemValue(nr, "journaladjustbalance", journaladjustbalance);
					retdm.setItemValue(nr, "statsadjustbalance", statsadjustbalance);
					
					retdm.setItemValue(nr, "cashaccid", cashaccid);
					retdm.setItemValue(nr, "cashaccname", cashaccname);
					retdm.setItemValue(nr, "cashacccode", cashacccode);
					retdm.setItemValue(nr, "enddate", enddate);
					// Joins account name, account code and currency name with "/" separators.
					retdm.setItemValue(nr, "info", cashaccname+"/"+accountcode+"/"+fmname);
					
					tabledate = retdm.getItemValue(nr, "journaldate");
					// A value longer than ten characters is cut to its first ten.
					if(tabledate.length()>10){
						tabledate = tabledate.substring(0,10);
						retdm.setItemValue(nr, "journaldate",tabledate);
					}
					tabledate = retdm.getItemValue(nr, "statsdate");
					if(tabledate.length()>10){
						tabledate = tabledate.substring(0,10);
						retdm.setItemValue(nr, "statsdate",tabledate);
					}
				}
				
				waitingdlg.appendMessage("调节表打印前数据处理完成,关闭窗口后继续操作", !autoclose);

				waitingdlg.setCanClose(true);
				waitingdlg.setVisible(false);
				// Runs on the worker thread, after the dialog has been hidden.
				adjustablePrint();
			}
		}
	}

	protected void adjustablePrint() {
		if (retdm == null || retdm.getRowCount() == 0) {
			return;
		}

		ptable = new CTable(retdm);
		// Selecting row 0 makes the row check below pass whenever rows exist.
		ptable.setRow(0);
		String pagename = "出纳管理"+".余额调节表";
		SelectPrintPlan splan = new SelectPrintPlan(pagename);
		String filename = splan.getplanname();
		// getplanname returns "noplan" when no print plan is chosen, and printing stops.
		if(filename.equals("noplan")){
			return;
		}

		String title = "";
		// An empty plan name falls back to the text after the last "." in pagename as the title.
		if (filename.equals("")) {
			title = pagename.substring(pagename.lastIndexOf(".") + 1);
		} else {
			title = filename;
		}

		if (!filename.equals("") && !filename.equals("noplan") && ptable.getRow() < 0) {
			ErrorManager.showError("提示："+"必须选择要打印的单据!");
			return;
		} 

			// Prints through the preview page's component. The last argument is passed as true.
			Pagedefine page = Pagefactory.createPage("系统管理.打印预览");
		 	PrintViewComp printcomp = (PrintViewComp)page.getComp(
			"系统管理.打印预览");
		 	PrintService ps = new PrintService(printcomp, filename,title);
		 	ps.print(ptable, page, comp, null, true);
		
	}

}
