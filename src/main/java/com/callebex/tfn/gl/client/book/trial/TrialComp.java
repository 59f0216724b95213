/*
 * Trial-balance query component built on BookBaseComp. It defines the condition form (year, month,
 * account level range and checkboxes), the result table model and the server query command, and it
 * routes component events. After a query, setResultDatamodel wraps the book object in a
 * TrialEditor. Later condition changes call reCalcData, which asks that editor for rows built from
 * the current conditions and rebinds them to the table. The "试算" request opens TrailDlg, which
 * reads the loaded rows: the last row gives the opening and closing totals, and the earlier rows
 * are summed by account type into a summary pane.
 */
package com.callebex.tfn.gl.client.book.trial;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.gl.client.trailpane.TrailBalancePane;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.accountset.TAccountsetManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class TrialComp extends BookBaseComp {
    Category logger = Category.getInstance(TrialComp.class);
    public static final String COMPNAME = "总账.账簿.试算平衡元件";

    /**
     * Command names returned by getHanldeMap; the one key "试算" is the action that onEventHandle
     * sends to onTrailResult.
     */
    protected HashMap<String, String> cmdmap = new HashMap<String, String>();

    /**
     * Null until a query result arrives in setResultDatamodel; reCalcData and rebuildData return
     * early while it is null.
     */
    TrialEditor editor = null;

    /**
     * The name, type and description fields are set before initComp is called, and the command map
     * is filled last.
     */
    public TrialComp() {
	compname = COMPNAME;
	comptype = "表格";
	compdesc = "试算平衡查询";
	initComp();
	loadCmdmap();
    }

    /**
     * Clearing first means repeated calls leave exactly one entry.
     */
    protected void loadCmdmap() {
	cmdmap.clear();
	cmdmap.put("试算", "");
    }

    public HashMap<String, String> getHanldeMap() {
	return cmdmap;
    }

    /**
     * 建立账簿元件
     */
    public static TrialComp createComp() {
	TrialComp comp = new TrialComp();
	return comp;
    }

    protected void createDbmodel() {
	accountdbmodel = new TrialDBModel();
    }

    protected void createTable() {
	accounttable = new TrialTable(accountdbmodel);
    }

    protected String queryCommand() {
	return "GL:查询试算平衡表";
    }

    /**
     * The editor builds a fresh model from the condition row. The table model is cleared before
     * the new rows are bound, and dbmodelChanged then redraws the table so it does not show stale
     * rows.
     */
    protected void reCalcData() {
	if (editor == null) {
	    return;
	}

	DBTableModel dm = editor.onBuildBookData(inputcondpane.getDbmodel());
	accountdbmodel.clearAll();
	accountdbmodel.bindMemds(dm);
	accounttable.dbmodelChanged();
    }

    protected void rebuildData() {
	if (editor == null) {
	    return;
	}

	editor.onBuildBookDataModel(inputcondpane.getDbmodel());
    }

    protected void switchColumn() {

    }

    /**
     * Fills condition row 0 with defaults: the current year, month and account set, a level range
     * of 1 to 1, and the disabled-accounts box checked. Always returns 0.
     */
    protected int onPage() {
	initAccountsetInfo();
	inputcondpane.getDbmodel().setItemValue(0, "accyear", this.getAccyear());
	inputcondpane.getDbmodel().setItemValue(0, "accmonth", this.getAccmonth());
	inputcondpane.getDbmodel().setItemValue(0, "saccountlevel", "1");
	inputcondpane.getDbmodel().setItemValue(0, "accountlevel", "1");

	inputcondpane.getDbmodel().setItemValue(0, "accountsetid", this.getAccountsetid());
	inputcondpane.getDbmodel().setItemValue(0, "cbstopaccount", "1");

	// 设置焦点在科目级次
	inputcondpane.getDbmodel().getEditComp("accountlevel").requestFocusInWindow();

	// Copies the model values into the form widgets; without this step the defaults just set would
	// not appear on screen.
	inputcondpane.dbmodel2form();

	// to control the combox of the month to repect the start year
	onChangedMonthCombox(this.getAccyear(), this.getStartAccmonthColname());
	return 0;
    }

    protected DBTableModel createCondDbmodel() {
	// getAccountStage must return an integer string; otherwise parseInt throws
	// NumberFormatException.
	int maxstaget = Integer.parseInt(getAccountStage()); // 取得系统最大科目级次
	Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();

	DBColumnDisplayInfo col = new DBColumnDisplayInfo("accyear", "number", "期间");
	cols.add(col);
	col = new DBColumnDisplayInfo("accmonth", "number", "月");
	col.setEditcomptype("combobox");
	cols.add(col);

	col = new DBColumnDisplayInfo("saccountlevel", "number", "科目级次");
	// The start level is disabled, so it keeps the "1" that onPage writes; only the upper bound
	// can be chosen.
	col.setEnable(false);
	col.setEditcomptype("combobox");
	// Builds one item per level, from 1 up to the maximum. For example, a maximum of 4 gives the
	// items "1", "2", "3" and "4".
	for (int i = 1; i <= maxstaget; i++) {
	    col.addComboxBoxItem(new StringBuilder(String.valueOf(i)).toString(),
		    new StringBuilder(String.valueOf(i)).toString());
	}
	cols.add(col);

	col = new DBColumnDisplayInfo("accountlevel", "number", "至");
	col.setEditcomptype("combobox");
	for (int i = 1; i <= maxstaget; i++) {
	    col.addComboxBoxItem(new StringBuilder(String.valueOf(i)).toString(),
		    new StringBuilder(String.valueOf(i)).toString());
	}
	cols.add(col);
	
	// Checkbox columns hold "1" when checked; initPaneData and condValueChanged test for that
	// value.
	col = new DBColumnDisplayInfo("cbunrec", "number", "含未记账");
	col.setEditcomptype("checkbox");
	cols.add(col);

	col = new DBColumnDisplayInfo("cbstopaccount", "number", "显示禁用科目");
	col.setEditcomptype("checkbox");
	cols.add(col);

	col = new DBColumnDisplayInfo("cbtinyaccount", "number", "只显示明细科目");
	col.setEditcomptype("checkbox");
	cols.add(col);

	col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
	cols.add(col);

	return new DBTableModel(cols);
    }

    protected void setResultDatamodel(ServerResponse resp) {
	super.setResultDatamodel(resp);

	// Each new result replaces the editor, so later recalculations use the latest book object.
	editor = new TrialEditor(this.getBookObject());

    }

    protected int checkcond() {
	// The form is copied into the model first so the check sees what the user typed. The method
	// returns -1 and shows an error if the year or month is empty, and 0 otherwise.
	inputcondpane.form2dbmodel();
	String accyear = inputcondpane.getDbmodel().getItemValue(0, "accyear");
	String accmonth = inputcondpane.getDbmodel().getItemValue(0, "accmonth");

	if (accyear == null || accyear.equals("") || accmonth == null || accmonth.equals("")) {
	    ErrorManager.showError("请输试算期间后再进行查询!");
	    return -1;
	}
	return 0;
    }

    public int onEventHandle(CompEventDefine event) {
	if (event.getEventname().equals("命令:查询")) {
	    return doquery();
	} else if (event.getEventname().equals("页面初始化后")) {
	    return onPage();
	} else if (event.getEventname().equals("命令:发送请求")) {
	    // 处理试算平衡请求
	    String action = event.getParamvalue("事件名");
	    if (action.equals("试算")) {
		onTrailResult();
	    } else if (action.equals("年累计")) {
		onYtdCalc(); // do nothing !!!
	    }
	    return 0;
	}
	// Events not handled above are passed to the base component.
	return super.onEventHandle(event);
    }

    /**
     * 查询条件变化触发事件
     * 
     * @param colname
     * @param value
     */
    protected void condValueChanged(String colname, String value) {
	inputcondpane.form2dbmodel(); // 这里更新最新的界面数据模型
	// Both the typed year and startyear must parse as integers. For example, with startyear 2020,
	// typing 2019 shows a message and resets the year to 2020. The focus request is queued with
	// invokeLater, so it runs after the current event has finished.
	if (colname.equals("accyear")) {

	    String accyear = inputcondpane.getDbmodel().getItemValue(0, "accyear");
	    if (accyear != null && !accyear.equals("") && Integer.parseInt(accyear) < Integer.parseInt(startyear)) {
		CMessageDialog.errorMessage("提示", "输入年份不能小于起始年");
		inputcondpane.getDbmodel().setItemValue(0, "accyear", startyear);
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			inputcondpane.getDbmodel().getEditComp("accyear").requestFocusInWindow();
		    }
		});
	    } else {
		String eaccyear = inputcondpane.getDbmodel().getItemValue(0, "accyear");
		// An empty year is filled with the changed value.
		if (eaccyear == null || eaccyear.equals("")) {
		    inputcondpane.getDbmodel().setItemValue(0, "accyear", value);
		}
	    }
	    onChangedMonthCombox(inputcondpane.getDbmodel().getItemValue(0, "accyear"), getStartAccmonthColname());
	} else if (colname.equals("cbtinyaccount")) {
	    // Checking the detail-only box ("1") makes the upper level read-only; unchecking it makes
	    // the field editable again.
	    inputcondpane.getDbmodel().getDBColumnDisplayInfo("accountlevel").setReadonly(value.equals("1"));
	}
	// Runs for every changed column: the form is refreshed from the model and the table is
	// rebuilt.
	inputcondpane.dbmodel2form();
	reCalcData();
    }

    /**
     * 试算平衡结果
     */
    private void onTrailResult() {
	// 得到主表
	if (accountdbmodel == null || accountdbmodel.getRowCount() == 0) {
	    // The dialog reads rows from accountdbmodel, so a query has to load data first.
	    ErrorManager.showError("请先查询试算平衡表！");
	    return;
	}
	TrailDlg dlg = new TrailDlg();
	// pack sizes the dialog from getPreferredSize, which TrailDlg overrides to 450 by 380.
	dlg.pack();
	dlg.localCenter();
	dlg.setVisible(true);
    }

    /**
     * 试算平衡
     */
    static DBTableModel createTrailDbmodel() {
	Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
	DBColumnDisplayInfo col = null;

	col = new DBColumnDisplayInfo("item", "varchar", "项目");
	cols.add(col);
	col = new DBColumnDisplayInfo("debit", "number", "借方");
	// With this format, 1234567.5 is shown as 1,234,567.50.
	col.setNumberDisplayformat("#,##0.00");
	cols.add(col);
	col = new DBColumnDisplayInfo("credit", "number", "贷方");
	col.setNumberDisplayformat("#,##0.00");
	cols.add(col);
	col = new DBColumnDisplayInfo("balance", "number", "差额");
	col.setNumberDisplayformat("#,##0.00");
	cols.add(col);

	return new DBTableModel(cols);
    }

    /**
     * 年累计，暂未实现
     */
    private void onYtdCalc() {
    }

    /**
     * An inner class, so it reads the enclosing component's accountdbmodel and inputcondpane
     * directly. Each time the dialog opens, its fields are built in createContentPanel.
     */
    class TrailDlg extends StandardDialog {
	private static final long serialVersionUID = 1L;
	CEditTableRowindicate trailtable = null;

	DBTableModel traildbmodel = null;

	JLabel jl = null;

	TrailBalancePane trailpane = null;

	public TrailDlg() {

	}

	public JComponent createBannerPanel() {
	    return null;
	}

	public ButtonPanel createButtonPanel() {
	    // One close button is both the dialog's default cancel action and its default button, so
	    // Enter closes the dialog.
	    ButtonPanel bp = new ButtonPanel();
	    AbstractAction actionc_cancel = getCancelbstractAction("关闭");
	    JideButton btn = new JideButton(actionc_cancel);
	    bp.addButton(btn);
	    setDefaultCancelAction(actionc_cancel);
	    getRootPane().setDefaultButton(btn);
	    bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    return bp;
	}

	protected AbstractAction getCancelbstractAction(String tipname) {
	    AbstractAction cancel = new AbstractAction(tipname) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
		    // The window is hidden and then disposed, so closing frees the dialog rather than
		    // keeping it for reuse.
		    TrailDlg.this.setVisible(false);
		    TrailDlg.this.dispose();
		}
	    };
	    return cancel;
	}

	public JComponent createContentPanel() {
	    JPanel jp = new JPanel();
	    jp.setLayout(new BorderLayout());

	    // 试算分类结果面板
	    String acctrade = TAccountsetManager.getInstance().getCurrentAccountsetInfo().getAcctrade();
	    trailpane = new TrailBalancePane(acctrade);
	    jp.add(trailpane, BorderLayout.NORTH);

	    // 试算平衡表
	    traildbmodel = createTrailDbmodel();
	    trailtable = new CEditTableRowindicate(traildbmodel);
	    CEdittableScrollpane csp = new CEdittableScrollpane(trailtable);
	    trailtable.initRowhead();
	    trailtable.setReadonly(true);
	    jp.add(csp, BorderLayout.CENTER);
	    TableXUIHelper.updateTableHeaderUI(trailtable);
	    TableXUIHelper.updateTableBodyUI(trailtable, true);

	    jl = new JLabel("试算平衡");
	    jl.setFont(new Font("宋体", Font.BOLD, 16));
	    jp.add(jl, BorderLayout.SOUTH);
	    // initData and initPaneData write into trailtable, jl and trailpane, so they must run
	    // after those are created above.
	    initData();
	    initPaneData();
	    return jp;
	}

	private void initData() {
	    // The last result row is taken as the totals row. If there are no rows, the table stays
	    // empty.
	    int row = accountdbmodel.getRowCount() - 1;
	    if (row < 0) {
		return;
	    }
	    traildbmodel.clearAll(); // 清空
	    // 第一行
	    String begindebit = accountdbmodel.getItemValue(row, "begindebit");
	    String begincredit = accountdbmodel.getItemValue(row, "begincredit");
	    // Balance is debit minus credit at scale 2. For example, a debit of 1000.00 and a credit
	    // of 1000.00 give 0.00.
	    String beginbalance = DecimalHelper.sub(begindebit, begincredit, 2);

	    String enddebit = accountdbmodel.getItemValue(row, "enddebit");
	    String endcredit = accountdbmodel.getItemValue(row, "endcredit");
	    String endbalance = DecimalHelper.sub(enddebit, endcredit, 2);

	    // After clearAll this is normally 0, so the opening row and closing row use indices nr and
	    // nr+1.
	    int nr = traildbmodel.getRowCount();
	    traildbmodel.appendRow();
	    traildbmodel.setItemValue(nr, "item", "期初余额");
	    traildbmodel.setItemValue(nr, "debit", begindebit);
	    traildbmodel.setItemValue(nr, "credit", begincredit);
	    traildbmodel.setItemValue(nr, "balance", beginbalance);

	    // 第二行
	    nr++;
	    traildbmodel.appendRow();
	    traildbmodel.setItemValue(nr, "item", "期末余额");
	    traildbmodel.setItemValue(nr, "debit", enddebit);
	    traildbmodel.setItemValue(nr, "credit", endcredit);
	    traildbmodel.setItemValue(nr, "balance", endbalance);

	    // 刷新
	    trailtable.tableChanged(new TableModelEvent(traildbmodel));
	    trailtable.autoSize();

	    // The label starts as "试算平衡" and turns red with "试算不平衡" if either difference is nonzero.
	    // For example, a closing debit of 1500 and credit of 1400 give 100.00, which is
	    // unbalanced.
	    if (DecimalHelper.comparaDecimal(beginbalance, "0") != 0
		    || DecimalHelper.comparaDecimal(endbalance, "0") != 0) {
		jl.setText("试算不平衡");
		jl.setForeground(Color.red);
	    }
	}

	/**
	 * 资产 负债 共同 所有者权益 成本 损益
	 */
	private void initPaneData() {
	    // Using the row count minus one makes the loop stop before the last row, the totals row
	    // read by initData.
	    int count = accountdbmodel.getRowCount() - 1;
	    if (count < 0) {
		return;
	    }

	    // 分别得到6个类型的值
	    String trailvalues[] = { "0", "0", "0", "0", "0", "0" };

	    // The form is copied into the model first so cbtiny reflects the current checkbox state.
	    inputcondpane.form2dbmodel();
	    String cbtiny = inputcondpane.getDbmodel().getItemValue(0, "cbtinyaccount");

	    String isleaf = null;
	    String accountstage = null;
	    String accounttypeflag = null;
	    String accountid = null;
	    String direction = null;
	    String value = null;
	    String debitvalue = null;
	    String creditvalue = null;
	    for (int row = 0; row < count; row++) {
		isleaf = accountdbmodel.getItemValue(row, "isleaf");
		accountstage = accountdbmodel.getItemValue(row, "accountstage");
		accountid = accountdbmodel.getItemValue(row, "accountid");
		direction = accountdbmodel.getItemValue(row, "direction");
		debitvalue = accountdbmodel.getItemValue(row, "enddebit");
		creditvalue = accountdbmodel.getItemValue(row, "endcredit");

		// Rows whose account is not found (null flag) are skipped.
		accounttypeflag = getAccounttypeFlag(accountid, getAccountsetid()); // 得到类型代码
		if (accounttypeflag == null) {
		    continue;
		}
		// With detail-only checked, only leaf rows are summed; otherwise only level-1 rows are
		// summed. Either way, a parent and its children are not both counted.
		if (cbtiny.equals("1")) {
		    if (isleaf.equals("1")) {
			if (direction.equals("1")) { // 如果是借方余额
			    // 期末借方余额，贷方发生，给贷方余额
			    value = DecimalHelper.sub(debitvalue, creditvalue, 2);
			} else if (direction.equals("2")) {
			    // Closing value in the account's own direction. Direction "1" gives debit minus
			    // credit, and direction "2" gives credit minus debit.
			    value = DecimalHelper.sub(creditvalue, debitvalue, 2);
			}
		    } else {
			continue;
		    }
		} else {
		    if (accountstage.equals("1")) {
			if (direction.equals("1")) { // 如果是借方余额
			    // 期末借方余额，贷方发生，给贷方余额
			    value = DecimalHelper.sub(debitvalue, creditvalue, 2);
			} else if (direction.equals("2")) {
			    value = DecimalHelper.sub(creditvalue, debitvalue, 2);
			}
		    } else {
			continue;
		    }
		}

		// 分别得到6个类型的值，单位元
		if (accounttypeflag.startsWith("10")) {
		    // 如果是借方余额,资产类反向
		    if (!direction.equals("1")) {
			value = DecimalHelper.sub("0", value, 2);
		    }
		    trailvalues[0] = DecimalHelper.add(trailvalues[0], value, 2);
		} // 资产
		else if (accounttypeflag.startsWith("20")) {
		    // 如果是借方余额,负债类反向
		    if (!direction.equals("2")) {
			value = DecimalHelper.sub("0", value, 2);
		    }
		    trailvalues[1] = DecimalHelper.add(trailvalues[1], value, 2);
		} // 负债
		else if (accounttypeflag.startsWith("30")) {
		    // 如果是借方余额,共同类全反向
		    if (!direction.equals("2")) {
			value = DecimalHelper.sub("0", value, 2);
		    }
		    trailvalues[2] = DecimalHelper.add(trailvalues[2], value, 2);
		} // 共同
		else if (accounttypeflag.startsWith("40")) {
		    // 如果是借方余额, 所有者权益类正向
		    if (!direction.equals("2")) {
			value = DecimalHelper.sub("0", value, 2);
		    }
		    trailvalues[3] = DecimalHelper.add(trailvalues[3], value, 2);
		} // 所有者权益
		else if (accounttypeflag.startsWith("50")) {
		    // 如果是借方余额, 成本类全反向
		    if (!direction.equals("1")) {
			value = DecimalHelper.sub("0", value, 2);
		    }
		    trailvalues[4] = DecimalHelper.add(trailvalues[4], value, 2);
		} // 成本
		else if (accounttypeflag.startsWith("60")) {
		    // 如果是借方余额,损益类正向
		    if (!direction.equals("2")) {
			value = DecimalHelper.sub("0", value, 2);
		    }
		    trailvalues[5] = DecimalHelper.add(trailvalues[5], value, 2);
		} // 损益

	    }

	    // 放入界面显示
	    trailpane.getDbmodel().setItemValue(0, "assets", trailvalues[0]);
	    trailpane.getDbmodel().setItemValue(0, "liability", trailvalues[1]);
	    trailpane.getDbmodel().setItemValue(0, "jointly", trailvalues[2]);
	    trailpane.getDbmodel().setItemValue(0, "interest", trailvalues[3]);
	    trailpane.getDbmodel().setItemValue(0, "cost", trailvalues[4]);
	    trailpane.getDbmodel().setItemValue(0, "profitloss", trailvalues[5]);

	    // 计算合计
	    String debitsum = DecimalHelper.add(trailvalues[0], trailvalues[4], 2);
	    String creditsum = DecimalHelper.add(DecimalHelper.add(
		    DecimalHelper.add(trailvalues[1], trailvalues[2], 2), trailvalues[3], 2), trailvalues[5], 2);
	    trailpane.getDbmodel().setItemValue(0, "debit_sum", debitsum);
	    trailpane.getDbmodel().setItemValue(0, "credit_sum", creditsum);
	    // Editing is stopped before dbmodel2form pushes the new values into the pane's fields.
	    trailpane.stopEdit();
	    trailpane.dbmodel2form();
	}

	public Dimension getPreferredSize() {
	    return new Dimension(450, 380);
	}

	private String getAccounttypeFlag(String accountid, String accountsetid) {
	    // The lookup uses the account manager for the given account set and returns null when the
	    // account is unknown.
	    TAccountInfo accinfo = TAccountManager.getInstance(accountsetid).getAccountInfo(accountid);
	    if (accinfo == null) {
		return null;
	    }
	    return accinfo.getAccounttypeflag();
	}

    }

    /**
     * Column name that onPage and condValueChanged pass to onChangedMonthCombox.
     */
    protected String getStartAccmonthColname() {
	return "accmonth";
    }
    
    /**
     * Returns the same kind of component as createComp, typed as Compbase.
     */
    public static Compbase createComp_2() {
	return createComp();
    }
}
