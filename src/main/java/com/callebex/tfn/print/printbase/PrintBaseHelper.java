/*
 * Picks the print plan and title for the current page, then checks that something is selected when
 * a named plan is used. It then hands the page's table or card pane to a PrintService bound to a
 * newly created print-preview page.
 */
package com.callebex.tfn.print.printbase;

import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.print.printview.PrintViewComp;
import com.callebex.tpexp.tpclient.component.CardcompBase;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

public class PrintBaseHelper {
	ISpCompmanager compmgr = null;
	ISppaneComponent comp = null;
	public PrintBaseHelper(ISpCompmanager compmgr,ISppaneComponent comp){
		this.compmgr = compmgr;
		this.comp = comp;
	}
	
	/**
	 * If SelectPrintPlan returns "noplan", printing stops. An empty name prints without a named
	 * plan and titles the output with the page name after its last dot: "财务.凭证" gives "凭证", and a
	 * name with no dot is used whole.
	 */
	public void onPrint(){
		String filename = "";
		String pagename ="";
		String title = "";
		pagename = compmgr.getPagename();
		
		SelectPrintPlan splan = new SelectPrintPlan(pagename);
		filename = splan.getplanname();
		if(filename.equals("noplan")) return;
		if(filename.equals("")){
			title = pagename.substring(pagename.lastIndexOf(".") + 1);
		}else{
			title = filename;
		}
		// The selection check applies only when a named plan was chosen: a table needs a selected
		// row, and a card needs at least one data row.
		if (!filename.equals("") && !filename.equals("noplan")) {
			if (comp instanceof TablecompBase) {
				if (((TablecompBase) comp).getTable().getRow() < 0) {
					ErrorManager.showError("提示：必须选择要打印的单据!");
					return;
				}
			} else if (comp instanceof CardcompBase) {
				if (((CardcompBase) comp).getPane().getDbmodel().getRowCount() <= 0) {
					ErrorManager.showError("提示：必须选择要打印的单据!");
					return;
				}
			}
		}
		Pagedefine page = Pagefactory.createPage("系统管理.打印预览");
		PrintViewComp printcomp = (PrintViewComp) page.getComp("系统管理.打印预览");
		PrintService ps = new PrintService(printcomp, filename, title);
		// BookBaseComp is tested first, so a component matching it takes the frozen-column table
		// path even if it would also match a later branch.
		if (this.comp instanceof BookBaseComp) {// 账簿统计
			CFreezecolTable freetable = ((BookBaseComp) comp).gettable();
			ps.print(freetable, page, comp, null, false);
		} else if (this.comp instanceof TablecompBase) {// 单据统计
			TablecompBase tablecomp = (TablecompBase) comp;
			ps.print(tablecomp.getTable(), page, comp, null, false);
		} else if (this.comp instanceof CardcompBase) {// 单据录入
			CardcompBase cardcomp = (CardcompBase) comp;
			ps.print(cardcomp.getPane(), page, comp, null, false);
			
		} else{
			CMessageDialog.infoMessage("提示:", "不支持此种表格打印,请设置打印方案后打印!");
			return;
		}
	}
}
