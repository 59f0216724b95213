/*
 * Reads the print plans registered for a page from t_sys_printtopage and reduces them to one plan
 * name, asking the user when several match.
 */
package com.callebex.tfn.print.printbase;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.print.printview.SelectPrintPlanDlg;

import org.apache.log4j.Category;

/**
 * 查找可用的打印方案，如果有1个，同直接返回；如果有多个，则弹出对话框，同用户选择；如果没有，则返回空值，由调用者处理
 */
public class SelectPrintPlan {
	Category logger = Category.getInstance(SelectPrintPlan.class);
	private String pagename = "";

	public SelectPrintPlan(String pagename) {
		this.pagename = pagename;
	}

	public String getplanname() {
		RemoteSelectHelper sh = new RemoteSelectHelper("t_sys_printtopage");
		sh.addparam("pagename", pagename);
		DBTableModel dm = null;
		try {
			dm = sh.select();
		} catch (Exception e) {
			logger.error("error", e);
			CMessageDialog.infoMessage("提示", e.getMessage());
		}
		if (dm == null || dm.getRowCount() == 0)
			return "";
		// With several rows the dialog decides: a confirmed choice returns its file name, and a
		// cancel returns "noplan", which callers must tell apart from "" for none found.
		if (dm.getRowCount() > 1) {
			SelectPrintPlanDlg dlg = new SelectPrintPlanDlg(null,
					"选择打印方案", dm);
			dlg.pack();
			dlg.setVisible(true);
			if (dlg.getOk())
				return dlg.getfilename();
            return "noplan";
		}
		return dm.getItemValue(0, "planname");
	}

}
