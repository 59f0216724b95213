/*
 * Prints a Dupont analysis. onPrint stores the component and its account type, then shows a
 * waiting dialog. A worker thread starts only once that dialog is visible. The worker builds a
 * one-row print model bound to the component's data, adding year and month, and closes the dialog.
 * It then calls dupontPrint, which asks for a print plan and sends a CTable to the print preview.
 * The fields comp, acctrade and retdm carry state from onPrint through the thread to dupontPrint.
 */
package com.callebex.tfn.als.dupont.print;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.als.dupont.DupontComp;
import com.callebex.tfn.als.dupont.dbmodel.DupontDBMode;
import com.callebex.tfn.als.dupont.pane.DupontPane;
import com.callebex.tfn.common.print.PrintWaitingDialog;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.print.printbase.PrintService;
import com.callebex.tfn.print.printbase.SelectPrintPlan;
import com.callebex.tfn.print.printview.PrintViewComp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import org.apache.log4j.Category;

public class DupontPrint {
	
	Category logger = Category.getInstance(DupontPrint.class);
	
	PrintWaitingDialog waitingdlg = new PrintWaitingDialog(TPMainframe.tpframe,"数据处理");
	
	DupontComp comp = null;
	DBTableModel retdm = null;
	CTable ptable = null;
	/*科目类型*/
	String acctrade = null;

	public int onPrint(DupontComp comp) {

		this.comp = comp;
		
		DBTableModel infodm = comp.getDbmodel();

		if (infodm.getRowCount() == 0) {
			ErrorManager.showError("提示:没有需要打印的数据！");
			// Every path returns 0, so callers cannot tell from the result whether printing went
			// ahead.
			return 0;
		}
		
		// The component's pane must be a DupontPane, or this cast fails.
		acctrade = ((DupontPane)comp.getPane()).getAcctrade();
		
		waitingdlg.setCanClose(false);
		waitingdlg.pack();
		
		// autoclose is false, so the worker passes true as the second argument of its final
		// message.
		final Dodatatread t = new Dodatatread(infodm,false);
		// The thread is started once the dialog has been shown, so the worker cannot hide it
		// before setVisible runs.
		waitingdlg.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				// The listener removes itself first, so showing the dialog again cannot call start
				// a second time, which Thread would reject.
				waitingdlg.removeComponentListener(this);
				t.start();
			}
		});
		
		waitingdlg.setVisible(true);

		return 0;
	}
	
	class Dodatatread extends Thread{
		DBTableModel infodm = null;
		boolean autoclose = true;
		public Dodatatread(DBTableModel infodm,boolean autoclose){
			this.infodm = infodm;
			this.autoclose = autoclose;
		}
		
		public void run(){
			waitingdlg.appendMessage("正在进行杜邦分析打印前的数据处理,请稍等...........", false);
			
			retdm = new DupontDBMode().getDupontDBModel(acctrade,true,false);
	    	
	    	// Clearing and then appending leaves exactly one row, index 0, which the bind and both
	    	// setItemValue calls address.
	    	retdm.clearAll();
	    	retdm.appendRow();
	    	
	    	retdm.bindDbmodel(comp.getDbmodel(), 0, 0);
	    	retdm.setItemValue(0, "alsyear", comp.getAlsyear());
	    	retdm.setItemValue(0, "alsmonth", comp.getAlsmonth());
			
			waitingdlg.appendMessage("杜邦分析打印前数据处理完成,关闭窗口后继续操作", !autoclose);
			waitingdlg.setCanClose(true);
			waitingdlg.setVisible(false);
			// dupontPrint runs on this worker thread, after the dialog has been hidden.
			dupontPrint();
		}
	}
	
	protected void dupontPrint()
	{
		if(retdm == null) return;
		if(retdm.getRowCount() == 0) return;
        //打印预览
    	ptable = new CTable(retdm);    	
        ptable.setRow(0);
        
        // The title for the default template is the text after the last dot; for acctrade "1" that
        // gives "杜邦分析(1)".
        String pagename = "报表分析.杜邦分析("+acctrade+")";
    	
        SelectPrintPlan splan = new SelectPrintPlan(pagename);
        String filename = splan.getplanname();

        // "noplan" means the user cancelled the plan choice; an empty name selects the default
        // template.
        if (filename.equals("noplan")) //取消
            return;

        //虚模版在输出时用的是默认模版名
        String title = "";
        if (filename.equals("")) {
        	title = pagename.substring(pagename.lastIndexOf(".") + 1);
        }
        else
        	title = filename;

        if (!filename.equals("") && !filename.equals("noplan")) { //不是虚模版
            if (ptable.getRow() < 0) //没有选中要打印的行
            {
            	ErrorManager.showError("提示：必须选择要打印的单据!");
            	return;
            }
        }
        Pagedefine page = Pagefactory.createPage("系统管理.打印预览");
    	PrintViewComp printcomp = (PrintViewComp)page.getComp("系统管理.打印预览");    	
    	PrintService ps = new PrintService(printcomp, filename, title);
        // The print service is given the table, the preview page and the source component.
        ps.print(ptable,page,comp,null,true);
	}
}
