/*
 * Shows a modal OK/Cancel dialog that asks for the bookkeeping date of a set of documents and
 * warns when that date falls in a different accounting period from the documents' business period.
 * When the content panel is built, the date field is filled with the end date of the given period,
 * read from t_sys_period. The warning text is built from the date passed to the constructor. On OK
 * the entered date is copied back into keepdate, and an empty or zero date is refused. Callers
 * read the result with getKeepdate after the dialog closes.
 */
package com.callebex.tfn.st.iomanager;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import org.apache.log4j.Category;

public class CheckAccDateDlg extends StandardOKCancelDialog {
	private static final long serialVersionUID = 1L;

	Category logger = Category.getInstance(CheckAccDateDlg.class);

	/**
	 * Starts as the date handed in by the caller and is replaced by the date entered in the form
	 * when OK is accepted.
	 */
	private String keepdate;
	/**
	 * Row numbers of the affected documents, listed in the warning text.
	 */
	private List<Integer> list;
	private String accyear;
	private String accmonth;
	private String accountsetid;

	public String getKeepdate() {
		return keepdate;
	}

	public CheckAccDateDlg(List<Integer> list, String accyear, String accmonth,
			String accountsetid, String keepdate) {
		super(TPMainframe.tpframe, "检查业务期间", true);
		this.list = list;
		this.accyear = accyear;
		this.accmonth = accmonth;
		this.accountsetid = accountsetid;
		this.keepdate = keepdate;
	}

	public JComponent createBannerPanel() {
		return null;
	}

	/**
	 * Maps keepdate to its accounting year and month through BusidateToAcc and compares the joined
	 * year+month strings with accyear+accmonth. It returns an empty string if the date maps to no
	 * period.
	 */
	private String getPeroidMsg() {
		String info = "";
		TAccyearmonthInfo keepinfo = BusidateToAcc.getAccYearMonth(keepdate);
		if (keepinfo == null) {
			return "";
		}
		String keepacc = keepinfo.getAccyear() + keepinfo.getAccmonth();
		info = "第";
		// Row numbers are only listed when the periods differ. For example, list [3, 5] gives
		// "第3、5行…", and the last entry gets no separator.
		if (!keepacc.equals(accyear + accmonth)) {
			for (int i = 0; i < list.size(); i++) {
				if (i != list.size() - 1) {
					info += list.get(i) + "、";
				} else {
					info += list.get(i);
				}

			}
		}
		info += "行的单据，其业务期间" + accyear + "年" + accmonth + "月" + "与当前记账时间"
				+ keepinfo.getAccyear() + "年" + keepinfo.getAccmonth() + "月"
				+ "不一致 \n";

		return info;
	}

	public void onOk() {
		// Moves the form value into the model first; otherwise getItemValue would return the
		// prefilled date instead of what the user typed.
		panel.form2dbmodel();
		keepdate = panel.getDbmodel().getItemValue(0, "keepdate");
		// A null, empty or all-zero date keeps the dialog open with an error; only a real date
		// reaches super.onOk.
		if (keepdate == null || keepdate.length() == 0
				|| keepdate.equals("0000-00-00")) {
			ErrorManager.showError("凭证日期不能为空！");
		} else {
			super.onOk();
		}
	}

	public void pack() {
		super.pack();
		// Centres after packing, so the position is computed from the final size.
		localCenter();
	}

	private KeepDateSetPane panel = null;

	public JComponent createContentPanel() {
		panel = new KeepDateSetPane();
		// Writes the period end date into the model before dbmodel2form, so the field shows it on
		// first display.
		panel.getDbmodel().setItemValue(0, "keepdate", getLastDate());
		panel.dbmodel2form();

		return panel;

	}

	/**
	 * Form panel holding a read-only blue message area and one date column named keepdate, which
	 * onOk reads back from row 0.
	 */
	class KeepDateSetPane extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		public KeepDateSetPane() {
			super("keepDateSetPane", new PaneFormsaveHandler("keepDateSetPane"));

			JLabel tipLabel = new JLabel("提示：");
			tipLabel.setName("1");
			add(tipLabel);

			JTextPane infoPane = new JTextPane();
			infoPane.setName("info");
			infoPane.setEnabled(false);
			infoPane.setAutoscrolls(true);
			infoPane.setForeground(Color.blue);
			// Reads the outer dialog's fields, so the constructor arguments must already be set
			// when createContentPanel runs.
			infoPane.setText(getPeroidMsg());
			infoPane.setBackground(SkinFactory.getDefault().getColor(
					"designablepanel.background"));
			add(infoPane);

			initFromDbmodelNew();
		}

		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("keepdate", "date",
					"是否使用记账日期");
			cols.add(col);
			return new DBTableModel(cols);
		}

	}

	/**
	 * Looks up the period row for accyear, accmonth and accountsetid and returns its enddate from
	 * the first row. If the query fails (the stack trace is printed) or returns no rows, it
	 * returns an empty string.
	 */
	private String getLastDate() {
		RemoteSelectHelper se = new RemoteSelectHelper("t_sys_period");
		se.addparam("accyear", accyear);
		se.addparam("accmonth", accmonth);
		se.addparam("accountsetid", accountsetid);

		DBTableModel db = null;
		try {
			db = se.select();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (db == null || db.getRowCount() == 0) {
			return "";
		} else {
			return db.getItemValue(0, "enddate");
		}

	}
}
