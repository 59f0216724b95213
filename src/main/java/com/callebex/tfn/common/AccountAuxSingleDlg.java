/*
 * Shows a modal OK/Cancel dialog for editing the auxiliary accounting items of one row of a
 * caller's table model. createAuxDbmodel builds a one-row model of paired id and name columns for
 * department, company, employee, goods, project and six extension items. The content panel binds
 * that row to the source row, and hideColumn shows only the name columns whose flags are set in
 * the account info. On OK the pending edit is committed and, when checking is on, every enabled
 * item needs a non-empty id before the dialog closes. Callers read the result through getDBModel.
 */
package com.callebex.tfn.common;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

/**
 * 弹出单行的辅助核算
 */

public class AccountAuxSingleDlg extends StandardOKCancelDialog {
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(getClass());
	/**
	 * The caller's model, and the index of its row that the dialog's single row is bound to in
	 * onBindData.
	 */
	protected DBTableModel srcdm = null;
	protected int row = -1;
	protected boolean ischeck = true; // 是否启用核算检查；默认检查
	/**
	 * Account whose flags decide both which name columns hideColumn leaves visible and which ids
	 * onChechAccounting requires.
	 */
	protected TAccountInfo accinfo = null;

	public AccountAuxSingleDlg(DBTableModel srcdm, int row, TAccountInfo accinfo, boolean ischeck) {
		super(null, "辅助核算", true);
		this.srcdm = srcdm;
		this.row = row;
		this.ischeck = ischeck;
		this.accinfo = accinfo;
	}

	public JComponent createBannerPanel() {
		return null;
	}

	/**
	 * Centres the dialog only after super.pack has sized it, so the position is based on the final
	 * size.
	 */
	public void pack() {
		super.pack();
		localCenter();
	}

	private JPanel panel = null;

	public JComponent createContentPanel() {
		panel = new AccountingPanel();
		return panel;
	}

	/**
	 * Both are assigned only when createContentPanel builds the panel, so onOk, onBindData and
	 * getDBModel see null before that.
	 */
	protected CEditTableRowindicate table = null;
	protected DBTableModel dbtablemodel = null;

	class AccountingPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public AccountingPanel() {
			init();
		}

		private void init() {
			setLayout(new BorderLayout());
			// The model has to exist before the table is built on it, and hideColumn and
			// onBindData come last because both work on the finished table.
			dbtablemodel = createAuxDbmodel();
			table = new CEditTableRowindicate(dbtablemodel);
			CEdittableScrollpane csp = new CEdittableScrollpane(table);
			table.initRowhead();
			add(csp, BorderLayout.CENTER);

			// 加载翻译
			TableXUIHelper.updateTableHeaderUI(table);
			// 隐藏列
			hideColumn();
			// 绑定数据源表数据
			onBindData();
		}
	}

	/**
	 * Appends row 0, the only row of the dialog model, and links it to row `row` of srcdm through
	 * bindDbmodel. The event then makes the table refresh its view with the bound values. It is
	 * protected, so subclasses can change how data is bound.
	 */
	protected void onBindData() {
		dbtablemodel.appendRow();
		dbtablemodel.bindDbmodel(srcdm, row, 0);
		table.tableChanged(new TableModelEvent(dbtablemodel));
	}

	private void hideColumn() {
		// 对有ID的单元格隐藏ID列
		String[] cols = new String[] {
				"companyid", "employeeid", "deptid", "goodsid", "projectid",
				"ext1id", "ext2id", "ext3id", "ext4id", "ext5id", "ext6id"
		};
		// The id columns are always removed from the table view, but their values stay in
		// dbtablemodel, which is where onChechAccounting reads them.
		for (int i = 0; i < cols.length; i++) {
			table.removeColumn(cols[i]);
		}

		// Name columns stay visible only for items the account enables. For example, an account
		// with only the department flag set shows just deptname.
		if (!accinfo.isDeptflag())		table.removeColumn("deptname");
		if (!accinfo.isCompanyflag())	table.removeColumn("companyname");
		if (!accinfo.isEmployeeflag())	table.removeColumn("employeename");
		if (!accinfo.isGoodsflag())		table.removeColumn("goodsname");
		if (!accinfo.isProjectflag())	table.removeColumn("projectname");
		if (!accinfo.isExt1flag())		table.removeColumn("extname1");
		if (!accinfo.isExt2flag())		table.removeColumn("extname2");
		if (!accinfo.isExt3flag())		table.removeColumn("extname3");
		if (!accinfo.isExt4flag())		table.removeColumn("extname4");
		if (!accinfo.isExt5flag())		table.removeColumn("extname5");
		if (!accinfo.isExt6flag())		table.removeColumn("extname6");
	}

	public Dimension getPreferredSize() {
		return new Dimension(800, 600);
	}

	@Override
	public void onOk() {
		// 停止编辑避免焦点在编辑控件上时获取不到值
		table.stopEdit();
		// A failed check returns before super.onOk, so the dialog stays open for the user to
		// correct.
		if (!onChechAccounting())
			return;
		super.onOk();
	}

	/**
	 * 检查已启用的辅助核算项是否都已填写
	 */
	private boolean onChechAccounting() {
		// With checking off, any entry is accepted, including one where every id is empty.
		if (!ischeck)
			return true;

		// aux and idxs are parallel arrays: index i pairs a flag with its id column, so both must
		// keep the same order when items are added or moved.
		boolean[] aux = new boolean[] {
				accinfo.isDeptflag(),
				accinfo.isCompanyflag(),
				accinfo.isEmployeeflag(),
				accinfo.isGoodsflag(),
				accinfo.isProjectflag(),
				accinfo.isExt1flag(),
				accinfo.isExt2flag(),
				accinfo.isExt3flag(),
				accinfo.isExt4flag(),
				accinfo.isExt5flag(),
				accinfo.isExt6flag()
		};
		String[] idxs = new String[] {
				"deptid",
				"companyid",
				"employeeid",
				"goodsid",
				"projectid",
				"ext1id",
				"ext2id",
				"ext3id",
				"ext4id",
				"ext5id",
				"ext6id"
		};
		for (int i = 0; i < aux.length; i++) {
			if (aux[i]) {
				// Reads from row 0 of the dialog model. For example, with the department flag set
				// and deptid null or empty, the error is shown and the loop stops, so only the
				// first missing item is reported.
				String id = dbtablemodel.getItemValue(0, idxs[i]);
				if (id == null || id.length() == 0) {
					ErrorManager.showError("辅助核算不能为空！");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the edited one-row model, or null if the content panel was never built.
	 */
	public DBTableModel getDBModel() {
		return dbtablemodel;
	}

	/**
	 * Builds 22 columns as id/name pairs. Each name column gets a lookup through SetColHov with
	 * comptype "table", and in every map the values are this model's own id and name columns for
	 * that item.
	 */
	static DBTableModel createAuxDbmodel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("deptid", "number", "部门ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("deptname", "varchar", "部门");
		String comptype = "table";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("companyid", "deptid");
		map.put("companyname", "deptname");
		new CompHovHelp().SetColHov(col, "deptname", "com.callebex.tfn.base.hov.DeptHov", map, comptype);
		infos.add(col);

		col = new DBColumnDisplayInfo("companyid", "number", "往来单位ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("companyname", "varchar", "往来单位");
		map = new HashMap<String, String>();
		map.put("companyid", "companyid");
		map.put("companyname", "companyname");
		new CompHovHelp().SetColHov(col, "companyname", "com.callebex.tfn.base.hov.ComHov", map, comptype);
		infos.add(col);

		col = new DBColumnDisplayInfo("employeeid", "number", "人员ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("employeename", "varchar", "人员");
		map = new HashMap<String, String>();
		map.put("employeeid", "employeeid");
		map.put("employeename", "employeename");
		new CompHovHelp().SetColHov(col, "employeename", "com.callebex.tfn.base.hov.EmpHov", map, comptype);
		infos.add(col);

		col = new DBColumnDisplayInfo("goodsid", "number", "货品ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("goodsname", "varchar", "货品");
		map = new HashMap<String, String>();
		map.put("goodsid", "goodsid");
		map.put("goodsname", "goodsname");
		new CompHovHelp().SetColHov(col, "goodsname", "com.callebex.tfn.base.hov.GoodsHov", map, comptype);
		infos.add(col);

		col = new DBColumnDisplayInfo("projectid", "number", "项目ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("projectname", "varchar", "项目");
		map = new HashMap<String, String>();
		map.put("projectid", "projectid");
		map.put("projectname", "projectname");
		new CompHovHelp().SetColHov(col, "projectname", "com.callebex.tfn.base.hov.ProjHov", map, comptype);
		infos.add(col);

		// Extension labels come from the current operator's account set. extfr is the bind row
		// found for t_gl_account and t_gl_account_v, and getExtname receives the item number as a
		// string.
		ExtManager extmgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
		int extfr = extmgr.getBindrow("t_gl_account", "t_gl_account_v");

		col = new DBColumnDisplayInfo("ext1id", "number", "扩展1ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("extname1", "varchar", BookAuxHelper.getExtname(extmgr, extfr, "1"));
		map = new HashMap<String, String>();
		// The six extension maps share the keys extid and extname and differ only in their values,
		// so the same ExtHov class serves every extension column.
		map.put("extid", "ext1id");
		map.put("extname", "extname1");
		new CompHovHelp().SetColHov(col, "extname1", "com.callebex.tfn.base.hov.ExtHov", map, comptype);
		infos.add(col);

		col = new DBColumnDisplayInfo("ext2id", "number", "扩展2ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("extname2", "varchar", BookAuxHelper.getExtname(extmgr, extfr, "2"));
		map = new HashMap<String, String>();
		map.put("extid", "ext2id");
		map.put("extname", "extname2");
		new CompHovHelp().SetColHov(col, "extname2", "com.callebex.tfn.base.hov.ExtHov", map, comptype);
		infos.add(col);

		col = new DBColumnDisplayInfo("ext3id", "number", "扩展3ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("extname3", "varchar", BookAuxHelper.getExtname(extmgr, extfr, "3"));
		map = new HashMap<String, String>();
		map.put("extid", "ext3id");
		map.put("extname", "extname3");
		new CompHovHelp().SetColHov(col, "extname3", "com.callebex.tfn.base.hov.ExtHov", map, comptype);
		infos.add(col);

		col = new DBColumnDisplayInfo("ext4id", "number", "扩展4ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("extname4", "varchar", BookAuxHelper.getExtname(extmgr, extfr, "4"));
		map = new HashMap<String, String>();
		map.put("extid", "ext4id");
		map.put("extname", "extname4");
		new CompHovHelp().SetColHov(col, "extname4", "com.callebex.tfn.base.hov.ExtHov", map, comptype);
		infos.add(col);

		col = new DBColumnDisplayInfo("ext5id", "number", "扩展5ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("extname5", "varchar", BookAuxHelper.getExtname(extmgr, extfr, "5"));
		map = new HashMap<String, String>();
		map.put("extid", "ext5id");
		map.put("extname", "extname5");
		new CompHovHelp().SetColHov(col, "extname5", "com.callebex.tfn.base.hov.ExtHov", map, comptype);
		infos.add(col);

		col = new DBColumnDisplayInfo("ext6id", "number", "扩展6ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("extname6", "varchar", BookAuxHelper.getExtname(extmgr, extfr, "6"));
		map = new HashMap<String, String>();
		map.put("extid", "ext6id");
		map.put("extname", "extname6");
		new CompHovHelp().SetColHov(col, "extname6", "com.callebex.tfn.base.hov.ExtHov", map, comptype);
		infos.add(col);

		return new DBTableModel(infos);
	}
}
