/*
 * Modal OK/Cancel dialog that collects a report (picked through a report lookup that also fills
 * the read-only report name) and an accounting-standard choice in a one-row form.
 * createContentPanel builds the inner pane, and that pane's createDbmodel gets its three columns
 * from genAlscaseDbmodel. onOk copies the form into that model and asks for confirmation when a
 * case id was given. It then checks both values and returns early, leaving the dialog open, if
 * either is missing.
 */
package com.callebex.tfn.als.config;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class AlscaseReleaseDlg extends StandardOKCancelDialog {
	Category logger = Category.getInstance(AlscaseReleaseDlg.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until createContentPanel runs, and onOk dereferences it, so onOk must only be
	 * called after the content panel exists.
	 */
	AlscasePane pane = null;

	String alsid = null;
	String anaflag = null;

	/**
	 * alsid decides whether onOk shows the confirmation prompt; null or empty skips it.
	 */
	public AlscaseReleaseDlg(String alsid, String anaflag) {
		super(TPMainframe.tpframe, "重置方案", true);
		this.alsid = alsid;
		this.anaflag = anaflag;
	}

	@Override
	public JComponent createBannerPanel() {
		return null;
	}

	@Override
	public JComponent createContentPanel() {
		pane = new AlscasePane();

		return pane;
	}

	class AlscasePane extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		public AlscasePane() {
			// initFromDbmodelNew builds the form from createDbmodel, which delegates to the outer
			// genAlscaseDbmodel.
			super("alscasereleasepane", new PaneFormsaveHandler("alscasereleasepane"));
			initFromDbmodelNew();
		}
		@Override
		protected DBTableModel createDbmodel() {
			return genAlscaseDbmodel();
		}
	}

	private DBTableModel genAlscaseDbmodel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;

		col = new DBColumnDisplayInfo("reportid", "number", "报表ID");
		// Maps the lookup's report_id to this model's reportid and reportname to reportname, so
		// picking a report also fills the read-only name column.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("report_id", "reportid");
		map.put("reportname", "reportname");
		new CompHovHelp().SetColHov(col, "reportid", "com.callebex.tfn.als.hov.ReportHov", map, "card");
		infos.add(col);

		col = new DBColumnDisplayInfo("reportname", "varchar", "报表名称");
		col.setReadonly(true);
		col.setUpdateable(false);
		infos.add(col);

		col = new DBColumnDisplayInfo("accountmode", "varchar", "缺省科目");
		col.setUpdateable(false);
		col.setEditcomptype("combobox");
		// Each item uses the same text as stored value and label, so accountmode holds the
		// standard's full name.
		col.addComboxBoxItem("2007年新会计准则", "2007年新会计准则");
		col.addComboxBoxItem("2001年企业会计制度", "2001年企业会计制度");
		col.addComboxBoxItem("2013年小企业会计准则", "2013年小企业会计准则");
		col.addComboxBoxItem("小企业会计制度", "小企业会计制度");
		col.addComboxBoxItem("工会会计制度", "工会会计制度");
		col.addComboxBoxItem("个体工商户会计制度", "个体工商户会计制度");
		col.addComboxBoxItem("典当行业新会计准则", "典当行业新会计准则");
		col.addComboxBoxItem("农村集体经济组织会计制度", "农村集体经济组织会计制度");
		col.addComboxBoxItem("事业单位会计制度", "事业单位会计制度");
		col.addComboxBoxItem("民间非盈利组织会计制度", "民间非盈利组织会计制度");
		col.addComboxBoxItem("基层医疗卫生机构", "基层医疗卫生机构");
		col.addComboxBoxItem("行政单位会计制度", "行政单位会计制度");
		col.addComboxBoxItem("高等学校会计制度", "高等学校会计制度");
		col.addComboxBoxItem("2011年医院会计制度", "2011年医院会计制度");
		col.addComboxBoxItem("2011年新农保基金核算办法", "2011年新农保基金核算办法");
		infos.add(col);

		return new DBTableModel(infos);
	}

	@Override
	public void onOk() {
		// Copies the form first so the checks below read what the user entered, not the model's
		// earlier values.
		pane.form2dbmodel();
		if (alsid != null && alsid.length() > 0) {
			// Cancelling here returns before any validation and keeps the dialog open.
			int r = JOptionPane.showConfirmDialog(null, "当前分析方案会被重置，是否继续?", "询问", JOptionPane.OK_CANCEL_OPTION);
			if (r != JOptionPane.OK_OPTION) {
				return;
			}
		}

		// The model holds a single row, so row 0 is the form; a null or empty id blocks OK with an
		// error.
		String reportid = pane.getDbmodel().getItemValue(0, "reportid");
		if (reportid == null || reportid.length() == 0) {
			ErrorManager.showError("分析报表为空，无法设置缺省发布");
			return;
		}
		String accountmode = pane.getDbmodel().getItemValue(0, "accountmode");
		if (accountmode == null || accountmode.length() == 0) {
			ErrorManager.showError("缺省科目方案为空，无法设置缺省发布");
			return;
		}
		// Reached only when both reportid and accountmode are non-empty.
		super.onOk();
	}
}
