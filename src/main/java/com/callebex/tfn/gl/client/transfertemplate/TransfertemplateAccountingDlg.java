/*
 * Shows one detail row of a transfer template in a modal dialog, so its auxiliary accounting
 * values can be edited. The content panel copies the source model's structure, appends one row and
 * binds it to the chosen source row. hideColumn then hides all fixed and code columns and keeps
 * only the name columns whose flag is "1" in that row. Those kept columns get editors that turn
 * pale yellow on focus or mouse press and white on focus loss. After OK the caller reads the
 * one-row model through getDBModel.
 */
package com.callebex.tfn.gl.client.transfertemplate;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.base.hov.ExtHovWheresHelper;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class TransfertemplateAccountingDlg extends StandardOKCancelDialog {
	Category logger = Category.getInstance(getClass());

	private DBTableModel srcdm = null;
	private int row = -1;
	private ISppaneComponent comp = null;

	public TransfertemplateAccountingDlg(ISppaneComponent comp, DBTableModel srcdm, int row) {
		super(null, "辅助核算", true);
		this.srcdm = srcdm;
		this.row = row;
		this.comp = comp;
	}

	@Override
	public JComponent createBannerPanel() {
		return null;
	}

	/**
	 * Sizes the dialog first, then calls localCenter, so centering uses the final size.
	 */
	@Override
	public void pack() {
		super.pack();
		localCenter();
	}

	private JPanel panel = null;

	@Override
	public JComponent createContentPanel() {
		panel = new AccountingPanel();
		return panel;
	}

	CEditTableRowindicate table = null;
	DBTableModel dbtablemodel = null;
	private ArrayList<String> arraylist = new ArrayList<String>();

	class AccountingPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public AccountingPanel() {
			init();
		}

		/**
		 * hideColumn must run after the table exists and before the loop below, because it fills
		 * arraylist with the name columns that stay visible.
		 */
		private void init() {
			setLayout(new BorderLayout());
			dbtablemodel = new DBTableModel();
			dbtablemodel = srcdm.copyStruct();
			dbtablemodel.appendRow();
			// Row 0 of the copy is bound to the given row of srcdm, so the table shows and edits
			// that source row.
			dbtablemodel.bindDbmodel(srcdm, row, 0);
			table = new CEditTableRowindicate(dbtablemodel) {
				private static final long serialVersionUID = 1L;

				// The lookup filter for each column comes from ExtHovWheresHelper, keyed by the
				// column name.
				public String getHovOtherWheres(String colname) {
					return ExtHovWheresHelper.getExthovWheres(colname);
				}
			};
			hideColumn();
			for (int i = 0; i < arraylist.size(); i++) {
				DBColumnDisplayInfo col = dbtablemodel.getDBColumnDisplayInfo(arraylist.get(i));
				FocusmouseHandler handler = new FocusmouseHandler(col);
				if (col != null) {
					JComponent editcomp = col.getEditComponent();
					editcomp.addFocusListener(handler);
					editcomp.addMouseListener(handler);
				}
			}
			CEdittableScrollpane csp = new CEdittableScrollpane(table);
			table.initRowhead();
			add(csp, BorderLayout.CENTER);
		}
	}

	class FocusmouseHandler extends MouseAdapter implements FocusListener {
		DBColumnDisplayInfo col = null;

		public FocusmouseHandler(DBColumnDisplayInfo col) {
			this.col = col;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			col.getEditComponent().setBackground(new Color(255, 255, 185));
		}

		public void focusGained(FocusEvent e) {
			col.getEditComponent().setBackground(new Color(255, 255, 185));
		}

		public void focusLost(FocusEvent e) {
			col.getEditComponent().setBackground(Color.white);
		}
	}

	/**
	 * Parallel by index to the flag columns in hideColumn, for example companyaccounting matches
	 * companyname and manaccounting matches employeename.
	 */
	String[] namecols = { "companyname", "deptname", "employeename", "projectname", "goodsname", "ext1name", "ext2name", "ext3name", "ext4name",
			"ext5name", "ext6name" };
	String[] idcols = { "companyid", "deptid", "employeeid", "projectid", "goodsid", "ext1id", "ext2id", "ext3id", "ext4id", "ext5id",
			"ext6id" };

	/**
	 * Removes the fixed columns and every code column, then removes each name column whose
	 * matching flag in the source row is not "1" and records the others. A row with no flags set
	 * leaves no name columns visible.
	 */
	private void hideColumn() {
		String[] cols = { "transferdtlid", "transferid", "notpost", "accountid", "fmid", "explanation", "transdc", "transmode", "transrate",
				"companyid", "employeeid", "deptid", "goodsid", "projectid", "ext1id", "ext2id", "ext3id", "ext4id", "ext5id", "ext6id",
				"oritransexp", "stdtransexp", "qtyexp", "modetype", "excelpath", "excelunit", "excellable", "rptname", "rptpage", "rptunit",
				"multaccountsum", "accountcode", "accountname", "companyaccounting", "deptaccounting", "manaccounting", "goodsaccounting",
				"projectaccounting", "ext1flag", "ext2flag", "ext3flag", "ext4flag", "ext5flag", "ext6flag", "ext7flag", "accounting",
				"direction", "commodityid", "accountsetid" };
		for (int i = 0; i < cols.length; i++) {
			table.removeColumn(cols[i]);
		}
		String[] accountingcols = { "companycode", "employeecode", "deptcode", "goodscode", "projectcode", "ext1code", "ext2code", "ext3code",
				"ext4code", "ext5code", "ext6code" };
		for (int i = 0; i < accountingcols.length; i++) {
			table.removeColumn(accountingcols[i]);
		}
		String[] flagcols = { "companyaccounting", "deptaccounting", "manaccounting", "projectaccounting", "goodsaccounting", "ext1flag",
				"ext2flag", "ext3flag", "ext4flag", "ext5flag", "ext6flag" };
		arraylist.clear();
		for (int i = 0; i < flagcols.length; i++) {
			if (!srcdm.getItemValue(row, flagcols[i]).equals("1")) table.removeColumn(namecols[i]);
			else arraylist.add(namecols[i]);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(800, 600);
	}

	@Override
	public void onOk() {
		// Ends any cell edit first, so the value being typed is in the model before the check runs
		// and the dialog closes.
		table.stopEdit();
		if (!onChechAccounting()) return;
		super.onOk();
	}

	private boolean onChechAccounting() {
		return true;
	}

	/**
	 * Returns the one-row model that is bound to the source row; it is null until
	 * createContentPanel has run.
	 */
	public DBTableModel getDBModel() {
		return dbtablemodel;
	}

}
