/*
 * Wires a tree component and a table component on a general-ledger page so account types can be
 * managed, and guards their edits. installMethod resolves both components from the parameter
 * values and subscribes onCompevent to the page-init, add, delete, save and request events.
 * onPageAfter decides from the account set record whether it was imported from a template; that
 * flag then blocks saving, deleting and adding. Adding goes through a modal TypeDlg whose TypePane
 * form checks the two-level dotted code. The same form narrows the typeflag combo to the parent
 * category's leaf types, using the parallel arrays read by installTypeCCombox.
 */
package com.callebex.tfn.gl.client.account;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class AccounttypeMethod extends CompmethodDefine {
	public final static String methodname = "总账:科目类型专属方法";
	public final static String desc = "科目类型管理处理的相关方法集合";
	public final static String param_comp1 = "树状元件";
	public final static String param_comp2 = "表格元件";
	Category logger = Category.getInstance(AccounttypeMethod.class);

	public AccounttypeMethod() {
		super(methodname);
		// Both parameters hold component names, and setupParamUI only offers a name picker for
		// these two.
		addParam(new CompnameParam(param_comp1));
		addParam(new CompnameParam(param_comp2));
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
		// Any other parameter name gets no setup panel (null).
		if (!paramname.equals(param_comp1) && !paramname.equals(param_comp2))
			return null;
		SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, getParam(paramname), null);
		return pane;
	}

	private ISppaneComponent comp1;
	private ISppaneComponent comp2;

	/**
	 * Returns -1 if either named component cannot be found, before any listener is installed, and
	 * 0 once all five listeners are registered. Page init and requests are registered with an
	 * empty component name, while add, delete and save are tied to comp1.
	 */
	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);

		comp1 = compmgr.getComp(getParamvalue(param_comp1));
		if (comp1 == null) {
			logger.error("找不到元件" + param_comp1);
			return -1;
		}

		comp2 = compmgr.getComp(getParamvalue(param_comp2));
		if (comp2 == null) {
			logger.error("找不到元件" + param_comp2);
			return -1;
		}

		addRelatecomp(comp2);

		compmgr.installCompeventListener("页面初始化后", "", this);
		compmgr.installCompeventListener("命令:新增记录后", comp1.getCompname(), this);
		compmgr.installCompeventListener("命令:删除记录前", comp1.getCompname(), this);
		compmgr.installCompeventListener("命令:保存前", comp1.getCompname(), this);
		compmgr.installCompeventListener("命令:发送请求", "", this);
		return 0;
	}

	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventname.equals("页面初始化后")) {
			onPageAfter();
		} else if (eventname.equals("命令:新增记录后")) {
			// After a record is added, row 0 of the dialog's form model is copied into the current
			// row of each component. The row is stamped with that component's account set id, and
			// then dataChanged is called on it.
			comp1.getDbmodel().bindDbmodel(pane.getDbmodel(), 0, comp1.getRow());
			comp1.getDbmodel().setItemValue(comp1.getRow(), "accountsetid", comp1.getAccountsetid());
			comp1.dataChanged(comp1.getRow());

			comp2.getDbmodel().bindDbmodel(pane.getDbmodel(), 0, comp2.getRow());
			comp2.getDbmodel().setItemValue(comp2.getRow(), "accountsetid", comp2.getAccountsetid());
			comp2.dataChanged(comp2.getRow());
		} else if (eventname.equals("命令:保存前")) {
			if (isTemplate) {
				ErrorManager.showError("模版引入，不允许执行保存科目类型");
				return -1;
			}
		} else if (eventname.equals("命令:删除记录前")) {
			if (isTemplate) {
				ErrorManager.showError("模版引入，不允许删除科目类型");
				return -1;
			}
			// With no current row there is nothing to check, and -1 is returned.
			int row = comp1.getRow();
			if (row < 0)
				return -1;

			String accounttypeid = comp1.getDbmodel().getItemValue(row, "accounttypeid");
			// A row with an empty accounttypeid skips the remaining checks and returns 0.
			if (accounttypeid == null || accounttypeid.length() == 0)
				return 0;
			String initflag = comp1.getDbmodel().getItemValue(row, "initflag");
			// Rows flagged initflag "1" are never deletable.
			if (initflag != null && initflag.equals("1")) {
				ErrorManager.showError("系统初始发布数据，不能删除！");
				return -1;
			}
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_account_v");
			String isleaf = comp1.getDbmodel().getItemValue(row, "isleaf");
			// For a non-leaf type (isleaf "0") the query matches any account whose code starts
			// with this code plus a dot, so child types count; e.g. code 101 matches 101.1. A leaf
			// type is matched by its id.
			if ("0".equals(isleaf)) {
				String accounttypecode = comp1.getDbmodel().getItemValue(row, "accounttypecode");
				rsh.addparam("accounttypecode", "like", accounttypecode + ".%", RemoteSelectHelper.VARCHAR);
			} else
				rsh.addparam("accounttypeid", accounttypeid);
			DBTableModel dm = null;
			try {
				// Fetches at most one row, since only existence matters. If the query throws, the
				// delete is blocked.
				dm = rsh.select(0, 1);
			} catch (Exception e) {
				logger.error(e);
				ErrorManager.showError("查询科目类型引用失败，不能删除！");
				return -1;
			}
			// Any returned row means the type or one of its child types is in use, so -1 is
			// returned.
			if (dm != null && dm.getRowCount() > 0) {
				ErrorManager.showError("科目类型或其下级类型已经引用，不能删除！");
				return -1;
			}
		} else if (eventname.equals("命令:发送请求")) {
			// Only a request whose 事件名 parameter is 新增 opens the add dialog; other requests fall
			// through to 0.
			String key = event.getParamvalue("事件名");
			if (key.equals("新增"))
				onNewType();
		}

		return 0;
	}

	/**
	 * Refused for template account sets; otherwise opens the modal TypeDlg, which stores its form
	 * in the pane field.
	 */
	private void onNewType() {
		if (isTemplate) {
			ErrorManager.showError("模版引入，不允许增加新的科目类型");
			return;
		}
		TypeDlg dlg = new TypeDlg();
		dlg.pack();
		dlg.setVisible(true);
	}

	// set when the account set carries an acctrade, i.e. it was imported from a template
	boolean isTemplate = false;

	/**
	 * A non-empty acctrade on comp1's account set marks it as template-imported. A lookup that
	 * throws also sets isTemplate, so edits stay blocked when the state cannot be read. Afterwards
	 * comp2's table is made read-only and its typeflag combo gets every category together with its
	 * leaf types.
	 */
	private void onPageAfter() {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
		rsh.addparam("accountsetid", comp1.getAccountsetid());
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
			isTemplate = true;
		}
		// isTemplate stays false when the lookup finds no account set.
		if (dm != null && dm.getRowCount() > 0) {
			String acctrade = dm.getItemValue(0, "acctrade");
			if (acctrade != null && acctrade.length() > 0)
				isTemplate = true;
		}

		((Tablecomp) comp2).getTable().setReadonly(true);

		DBColumnDisplayInfo col = comp2.getDbmodel().getDBColumnDisplayInfo("typeflag");
		installTypeCCombox(col, true, null);
	}

	/**
	 * Rebuilds col's combo items from the parallel arrays below. With a non-empty lastcode, only
	 * the leaf types of the category whose code equals lastcode are added: 200 gives 201 and 202,
	 * and an unmatched code leaves the combo empty. Otherwise each category is added, followed by
	 * its leaf types only when isAll is true.
	 */
	private void installTypeCCombox(DBColumnDisplayInfo col, boolean isAll, String lastcode) {
		col.getCbdbmodel().clearAll();
		String[] leafcode = null;
		String[] leafname = null;
		for (int i = 0; i < typecodes.length; i++) {
			leafcode = leafcodes[i].split(",");
			leafname = leafnames[i].split(",");
			if (lastcode != null && lastcode.length() != 0) {
				if (lastcode.equals(typecodes[i])) {
					for (int s = 0; s < leafcode.length; s++) {
						col.addComboxBoxItem(leafcode[s], leafname[s]);
					}
				}
			} else {
				col.addComboxBoxItem(typecodes[i], typenames[i]);
				if (isAll)
					for (int s = 0; s < leafcode.length; s++) {
						col.addComboxBoxItem(leafcode[s], leafname[s]);
					}
			}
		}
	}

	/**
	 * Index i pairs a category code and name with its comma-separated leaf codes and names; each
	 * leaf list must split into as many names as codes.
	 */
	String[] typecodes = { "100", "200", "300", "400", "500", "600", "700" };
	String[] leafcodes = { "101,102", "201,202", "301", "401", "501", "601,602,603,604,605,606,607", "701" };
	String[] typenames = { "资产", "负债", "共同", "权益", "成本", "损益", "表外" };
	String[] leafnames = { "流动资产,非流动资产", "流动负债,非流动负债", "共同类", "所有者权益", "成本类", "营业收入,营业成本及税金,期间费用,其他收益,其他损失,以前年度调整,所得税", "表外科目" };

	/**
	 * Form of the open TypeDlg, set in createContentPanel and read by onCompevent's add branch and
	 * by the change handler.
	 */
	TypePane pane = null;

	class TypeDlg extends StandardOKCancelDialog {

		private static final long serialVersionUID = 1L;

		public TypeDlg() {
			super(TPMainframe.tpframe, "科目类型", true);
		}

		@Override
		public JComponent createBannerPanel() {
			return null;
		}

		@Override
		public JComponent createContentPanel() {
			// For a dotted code, the part before the last dot is looked up in comp1, and that
			// row's typeflag limits the choices to its leaf types. An undotted code or an unknown
			// parent gives the category list without leaves.
			pane = new TypePane();
			DBColumnDisplayInfo col = pane.getDbmodel().getDBColumnDisplayInfo("typeflag");
			String lastcode = pane.getDbmodel().getItemValue(0, "accounttypecode");
			int idx = lastcode.lastIndexOf(".");
			if (idx >= 0) {
				lastcode = lastcode.substring(0, idx);
				int fr = comp1.search("accounttypecode", lastcode);
				if (fr >= 0)
					lastcode = comp1.getItemvalue(fr, "typeflag");
				else
					lastcode = null;
			} else {
				lastcode = null;
			}
			installTypeCCombox(col, false, lastcode);
			return pane;
		}

		@Override
		public void onOk() {
			// Copies the form into row 0 first; code, name and typeflag must each be non-empty.
			pane.form2dbmodel();
			String accounttypecode = pane.getDbmodel().getItemValue(0, "accounttypecode");
			String accounttypename = pane.getDbmodel().getItemValue(0, "accounttypename");
			String typeflag = pane.getDbmodel().getItemValue(0, "typeflag");
			if (accounttypecode == null || accounttypecode.length() == 0) {
				ErrorManager.showError("科目类型编码不能为空!");
				return;
			}
			if (accounttypename == null || accounttypename.length() == 0) {
				ErrorManager.showError("科目类型不能为空!");
				return;
			}
			if (typeflag == null || typeflag.length() == 0) {
				ErrorManager.showError("类型标记不能为空!");
				return;
			}
			// The add goes through the TP:树和表格关联 component, and onCompevent's after-add branch
			// reads this form's row 0. The form is therefore reset only after the fire returns 0;
			// any other result leaves the entry as typed.
			CompEventDefine newevent = new CompEventDefine("命令:新增记录");
			int r = compmgr.fireCommandEvent(newevent, "TP:树和表格关联");
			if (r != 0)
				return;

			// Leaves one blank row and puts focus back on the code field for the next entry.
			pane.getDbmodel().clearAll();
			pane.getDbmodel().appendRow();
			pane.dbmodel2form();
			pane.getDbmodel().getEditComp("accounttypecode").requestFocusInWindow();
		}

		@Override
		public String getOkName() {
			return "增加";
		}

		@Override
		public String getCancelName() {
			return "关闭";
		}

	}

	/**
	 * Form bound to an in-memory model with code, name and a combobox typeflag column; its change
	 * handler checks the code on each value change.
	 */
	class TypePane extends DesignablePanel {
		public TypePane() {
			super("AccountTypePane", new PaneFormsaveHandler("AccountTypePane"));
			initFromDbmodelNew();

			addDesignableformChangeListener(new TypepaneChangedHandler());
		}

		@Override
		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("accounttypecode", "varchar", "科目类型编码");
			infos.add(col);
			col = new DBColumnDisplayInfo("accounttypename", "varchar", "科目类型");
			infos.add(col);
			col = new DBColumnDisplayInfo("typeflag", "number", "类型标识");
			col.setEditcomptype("combobox");
			infos.add(col);
			return new DBTableModel(infos);
		}

	}

	class TypepaneChangedHandler implements DesignableformChanged {

		@Override
		public void valueChanged(String colname, final String value) {
			// A dotted code must have exactly one parent level that exists in comp1: 101.5 needs a
			// row with code 101, whose typeflag then limits the leaf choices. split drops trailing
			// empties, so "101." gives one piece and is rejected, and three or more pieces exceed
			// the two-level limit. A rejected code is blanked; an undotted code gets the
			// category-only list.
			if (colname.equals("accounttypecode")) {
				pane.form2dbmodel();
				if (value.contains(".")) {
					int lens = value.split("\\.").length;
					if (lens == 1) {
						ErrorManager.showError("科目类型编码不正确，请重新设置");
						pane.getDbmodel().setItemValue(0, colname, "");
						pane.dbmodel2form();
						// The focus request is queued with invokeLater so it runs after the
						// current event handling has finished.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								pane.getDbmodel().getEditComp("accounttypecode").requestFocusInWindow();
							}
						});
						return;
					} else if (lens == 2) {
						int idx = value.lastIndexOf(".");
						String lastvalue = value.substring(0, idx);
						int fr = comp1.search("accounttypecode", lastvalue);
						if (fr < 0) {
							ErrorManager.showError("科目类型编码没有上级编码，请重新设置");
							pane.getDbmodel().setItemValue(0, "accounttypecode", "");
							pane.dbmodel2form();
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									pane.getDbmodel().getEditComp("accounttypecode").requestFocusInWindow();
								}
							});
							return;
						}

						String lastcode = comp1.getDbmodel().getItemValue(fr, "typeflag");

						DBColumnDisplayInfo col = pane.getDbmodel().getDBColumnDisplayInfo("typeflag");
						installTypeCCombox(col, false, lastcode);
					} else if (lens > 2) {
						ErrorManager.showError("科目类型编码最多只能设置2级，请重新指定");
						pane.getDbmodel().setItemValue(0, colname, "");
						pane.dbmodel2form();
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								pane.getDbmodel().getEditComp("accounttypecode").requestFocusInWindow();
							}
						});
						return;
					}
				} else {
					DBColumnDisplayInfo col = pane.getDbmodel().getDBColumnDisplayInfo("typeflag");
					installTypeCCombox(col, false, null);
				}
				// Refreshes the form from the model so the rebuilt combo is shown.
				pane.dbmodel2form();
			}
		}

	}

	/**
	 * Registers one instance with CompmethodFactory.
	 */
	public static void main(String[] args) {
		AccounttypeMethod m = new AccounttypeMethod();
		CompmethodFactory.registryMethod(m);
	}
}
