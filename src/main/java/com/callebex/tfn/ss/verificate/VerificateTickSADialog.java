/*
 * Dialog showing one table of rows to pick for write-off. After setup it asks the page's
 * controller to load rows, filtered by fmid and customid when both are present and otherwise with
 * an empty condition. OK is accepted only when at least one row is checked and no checked row
 * fails the tickuseqty against remmoney check.
 */
package com.callebex.tfn.ss.verificate;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

public class VerificateTickSADialog extends VisiablepageDlg {
	private static final long serialVersionUID = 1L;

	private String fmid="";
	private String customid="";

	public VerificateTickSADialog(Pagedefine page, boolean istoolbar,String fmid,String customid)
			throws HeadlessException {
		super(page, istoolbar);
		// The table component is looked up once by its fixed key, so onOK, getSrcdm and
		// onAfterInit all read the same row model.
		comp = page.getComp(
				 "应收应付.核销单选应收_table");
		this.fmid = fmid;
		this.customid = customid;
	}

	Category logger = Category.getInstance(this.getClass());
	ISppaneComponent comp = null;

	protected void onCancel() {
		super.onCancel();
	}

	protected void onOK() {
		// Ends any cell edit in progress so the value being typed is in the model before it is
		// read below.
		comp.stopEdit();
		int count = comp.getRowcount();
		// With no rows the dialog neither closes nor shows a message.
		if (count == 0) {
			return;
		}
		boolean hasselect = false;
		for (int i = 0; i < count; i++) {
			String checkflag = comp.getDbmodel().getItemValue(i,
					"checkflag");
			if (checkflag.equals("1")) {
				hasselect = true;
				String remproduseqty = comp.getDbmodel().
						getItemValue(i, "remmoney");
        String tickproduseqty = comp.getDbmodel().
            getItemValue(i, "tickuseqty");
				// A positive comparaDecimal result rejects the row and stops at the first such
				// row, keeping the dialog open; the message uses a one-based number, so index 0 is
				// reported as row 1.
				if (DecimalHelper.comparaDecimal(tickproduseqty, remproduseqty) >
						0) {
					ErrorManager.showError("第 " + String.valueOf(i + 1) +
							"行的核销金额不能超过未核销金额！");
					return;
				}
			}
		}
		if (!hasselect) {
			CMessageDialog.errorMessage("提示", "请选择应收单据");
			return;
		}
		super.onOK();
	}

	public Dimension getPreferredSize() {
		return new Dimension(900, 680);
	}

	protected void onAfterInit() {
		super.onAfterInit();
		VerificateTickSAController control=(VerificateTickSAController) page.getCompmanager().getSmartcontroller();
		if(!(""+fmid).equals("")&&!(""+customid).equals("")){
			// Both values pass through toSqlLiteral, so fmid 1 and customid C'01 give the
			// condition fmid='1' and customid='C''01'.
			control.autoRetrieve(" fmid="+toSqlLiteral(fmid)+" and customid="+toSqlLiteral(customid));
		}else{
			control.autoRetrieve("");
		}

	}

	public DBTableModel getSrcdm() {
		return comp.getDbmodel();
	}

	private static String toSqlLiteral(String value) {
		if (value == null) {
			return "null";
		}
		// Doubles each single quote and wraps the result in quotes; null becomes the bare word
		// null.
		return "'" + value.replace("'", "''") + "'";
	}
}
