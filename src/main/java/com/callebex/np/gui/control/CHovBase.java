package com.callebex.np.gui.control;

import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;
import com.callebex.np.utils.DBHelper;
import com.callebex.npserver.server.PlatformDbprocess;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Category;

/**
 * 查询帮助(HOV)对话框: a query form built from getQuerycond, a table of the rows found by
 * getDefaultsql with the form's conditions and getOtherwheres (500 rows at a time, F5 for more),
 * and 确定/取消. showDialog gives the chosen rows, or null unless 确定 was pressed.
 * Keys: Enter in the form queries, F10 or a double click chooses, F12 clears the form, ESC closes.
 */
public abstract class CHovBase {
	protected Category logger = Category.getInstance(this.getClass());

	protected CTable table;
	protected CEditableTable dlgtable;
	protected DBTableModel tablemodel;
	protected DBTableModel sumdbmodel;
	protected HovDialog hovdialog;
	protected JWindow hovwindow;
	protected boolean usedlgwin = true;
	protected Querycond querycond;
	protected String defaultsql = "";
	protected int startrow = 0;
	protected boolean hasmore = false;
	protected JLabel lbstatus;
	protected String otherwheres = "";
	private JButton btnmore;

	public CHovBase() {
	}

	protected abstract TableModel createTablemodel();

	public abstract String getDefaultsql();

	public abstract Querycond getQuerycond();

	public abstract String getDesc();

	/**
	 * The columns shown, in order; all of the model's by default.
	 */
	public String[] getColumns() {
		DBTableModel dm = tablemodel != null ? tablemodel : (DBTableModel) createTablemodel();
		String[] cols = new String[dm.getColumnCount()];
		for (int i = 0; i < cols.length; i++) {
			cols[i] = dm.getColumnDBName(i);
		}
		return cols;
	}

	public void setOtherwheres(String otherwheres) {
		this.otherwheres = otherwheres == null ? "" : otherwheres;
	}

	/**
	 * The extra where clause of the query.
	 */
	protected String getOtherwheres() {
		return otherwheres;
	}

	/**
	 * The condition field that takes the value typed in column invokecolname: that column's own
	 * field, else the first that takes text (a code or a name, not an id); none when no field does.
	 */
	protected String getCondcolname(String invokecolname) {
		if (querycond == null || querycond.size() == 0) {
			return invokecolname;
		}
		for (int i = 0; i < querycond.size(); i++) {
			if (querycond.get(i).getColname().equalsIgnoreCase(invokecolname)) {
				return querycond.get(i).getColname();
			}
		}
		for (int i = 0; i < querycond.size(); i++) {
			if (!querycond.get(i).getDbcolumndisplayinfo().isNumber()) {
				return querycond.get(i).getColname();
			}
		}
		return invokecolname;
	}

	/**
	 * The server command that runs the query.
	 */
	protected String getSvrCommand() {
		return PlatformDbprocess.SQLCOMMAND;
	}

	/**
	 * 数据权限 name of the look-up; none by default.
	 */
	protected String getDataAuthname() {
		return "";
	}

	/**
	 * Filters the rows found, by data rights; nothing by default.
	 */
	protected void onOperateAuthFilter(DBTableModel dbmodel) {
	}

	/**
	 * A query that finds one row returns it at once.
	 */
	protected boolean autoReturn() {
		return true;
	}

	/**
	 * The dialog queries as soon as it opens.
	 */
	protected boolean autoSelect() {
		return true;
	}

	/**
	 * After a query the first row is selected.
	 */
	protected boolean isSelecttablerows() {
		return true;
	}

	protected void rowchangeafter(int newrow) {
	}

	/**
	 * The rows of a query are in the table.
	 */
	protected void on_retrieved() {
		if (isSelecttablerows() && table != null && table.getRowCount() > 0) {
			table.setRow(0);
		}
	}

	/**
	 * The query form: a label and the editor of each condition line; Enter queries.
	 */
	protected JPanel buildQuerypanel(Querycond querycond) {
		JPanel jp = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; i < querycond.size(); i++) {
			Querycondline line = querycond.get(i);
			DBColumnDisplayInfo col = line.getDbcolumndisplayinfo();
			jp.add(col.getLabel());
			JComponent comp = col.getEditComponent();
			if (comp instanceof JTextComponent) {
				comp.setPreferredSize(new Dimension(120, comp.getPreferredSize().height));
			}
			comp.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "hovquery");
			comp.getActionMap().put("hovquery", new HovAction("query"));
			jp.add(comp);
		}
		return jp;
	}

	/**
	 * The result table; read-only.
	 */
	protected CTable createTable() {
		CEditableTable t = new CEditableTable(tablemodel);
		t.setReadonly(true);
		t.removeEnterKeyAction();
		String[] cols = getColumns();
		java.util.HashSet<String> shown = new java.util.HashSet<String>();
		for (String c : cols) {
			shown.add(c.toLowerCase());
		}
		for (int i = 0; i < tablemodel.getColumnCount(); i++) {
			if (!shown.contains(tablemodel.getColumnDBName(i).toLowerCase())) {
				t.removeColumn(tablemodel.getColumnDBName(i));
			}
		}
		for (int i = 0; i < cols.length; i++) {
			int vi = t.getColumnviewindex(cols[i]);
			if (vi > i && i < t.getColumnCount()) {
				t.getColumnModel().moveColumn(vi, i);
			}
		}
		return t;
	}

	protected void addOtherbutton(JPanel toolpane) {
	}

	/**
	 * Makes the model and its totals once; the dialog and the popup share them.
	 */
	protected void initWindow() {
		if (querycond == null) {
			querycond = getQuerycond();
		}
		defaultsql = getDefaultsql();
		if (tablemodel == null) {
			tablemodel = (DBTableModel) createTablemodel();
			sumdbmodel = new Sumdbmodel(tablemodel, null);
		}
	}

	/**
	 * Empties the rows found.
	 */
	protected void reset() {
		startrow = 0;
		hasmore = false;
		if (tablemodel != null) {
			tablemodel.clearAll();
		}
		if (table != null) {
			table.tableChanged(new TableModelEvent(table.getModel()));
		}
		setBtnmoreEnable();
		if (lbstatus != null) {
			lbstatus.setText("请输入条件按回车,按F12重新输入条件");
		}
	}

	protected void setBtnmoreEnable() {
		if (btnmore != null) {
			btnmore.setEnabled(hasmore);
		}
	}

	/**
	 * The table in the middle of cp, with its scroll pane.
	 */
	protected void createDlgDatapanel(Container cp) {
		if (tablemodel == null) {
			tablemodel = (DBTableModel) createTablemodel();
		}
		table = createTable();
		if (table instanceof CEditableTable) {
			dlgtable = (CEditableTable) table;
		}
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					onOk();
				}
			}
		});
		table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "hovok");
		table.getActionMap().put("hovok", new HovAction("ok"));
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					rowchangeafter(table.getRow());
				}
			}
		});
		JScrollPane jsp = new JScrollPane(table);
		jsp.setPreferredSize(new Dimension(640, 320));
		cp.add(jsp, BorderLayout.CENTER);
	}

	protected HovDialog createHovdialog(Frame parent, String title) {
		HovDialog dlg = new HovDialog(parent, title);
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Container cp = dlg.getContentPane();
		cp.setLayout(new BorderLayout(0, 5));
		cp.add(buildQuerypanel(querycond), BorderLayout.NORTH);
		createDlgDatapanel(cp);
		JPanel bottom = new JPanel(new BorderLayout());
		JPanel toolpane = new JPanel();
		JButton btn = new JButton("确定(F10)");
		btn.addActionListener(new HovAction("ok"));
		toolpane.add(btn);
		btnmore = new JButton("更多(F5)");
		btnmore.addActionListener(new HovAction("more"));
		toolpane.add(btnmore);
		addOtherbutton(toolpane);
		btn = new JButton("取消(ESC)");
		btn.addActionListener(new HovAction("cancel"));
		toolpane.add(btn);
		bottom.add(toolpane, BorderLayout.NORTH);
		lbstatus = new JLabel("请输入条件按回车,按F12重新输入条件");
		bottom.add(lbstatus, BorderLayout.SOUTH);
		cp.add(bottom, BorderLayout.SOUTH);
		JComponent root = dlg.getRootPane();
		bindKey(root, KeyEvent.VK_ESCAPE, "cancel");
		bindKey(root, KeyEvent.VK_F10, "ok");
		bindKey(root, KeyEvent.VK_F5, "more");
		bindKey(root, KeyEvent.VK_F12, "clearcond");
		return dlg;
	}

	void bindKey(JComponent comp, int key, String cmd) {
		comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, 0), cmd);
		comp.getActionMap().put(cmd, new HovAction(cmd));
	}

	public DBTableModel showDialog(Frame parent, String title) {
		return showDialog(parent, title, "", "", null);
	}

	/**
	 * Shows the dialog with value in the condition field of colname.
	 * @return the chosen rows, null unless 确定 was pressed
	 */
	public DBTableModel showDialog(Frame parent, String title, String colname, String value, String otherwheres) {
		usedlgwin = true;
		if (otherwheres != null) {
			setOtherwheres(otherwheres);
		}
		initWindow();
		if (hovwindow != null && hovwindow.isVisible()) {
			hovwindow.setVisible(false);
		}
		hovdialog = createHovdialog(parent, title == null || title.length() == 0 ? getDesc() : title);
		reset();
		querycond.clearControl();
		if (colname != null && colname.length() > 0 && value != null && value.length() > 0) {
			String condcol = getCondcolname(colname);
			for (int i = 0; i < querycond.size(); i++) {
				if (querycond.get(i).getColname().equals(condcol)) {
					querycond.get(i).setValue(value);
				}
			}
		}
		hovdialog.ok = false;
		hovdialog.pack();
		hovdialog.setLocationRelativeTo(parent);
		if (autoSelect()) {
			doQuery();
		}
		if (!hovdialog.ok) {
			hovdialog.setVisible(true);
		}
		if (hovdialog.ok) {
			return getResult();
		}
		return null;
	}

	/**
	 * Opens the look-up for an editor: its name is the column, its text the value; the chosen row's
	 * value of that column goes back into it.
	 */
	public void show(Window parentwindow, JComponent caller) {
		Frame frame = parentwindow instanceof Frame ? (Frame) parentwindow
				: (Frame) SwingUtilities.getAncestorOfClass(Frame.class, caller);
		String colname = caller.getName() == null ? "" : caller.getName();
		String value = caller instanceof JTextComponent ? ((JTextComponent) caller).getText() : "";
		DBTableModel result = showDialog(frame, getDesc(), colname, value, null);
		if (result != null && result.getRowCount() > 0 && caller instanceof JTextComponent) {
			String v = result.getItemValue(0, colname);
			if (v != null) {
				((JTextComponent) caller).setText(v);
			}
		}
	}

	/**
	 * Queries from the first row.
	 */
	protected void doQuery() {
		startrow = 0;
		hasmore = false;
		tablemodel.clearAll();
		retrieve();
		if (autoReturn() && tablemodel.getRowCount() == 1 && !hasmore && hovdialog != null) {
			table.setRow(0);
			onOk();
		}
	}

	/**
	 * The next rows of the query.
	 */
	protected void doMore() {
		if (hasmore) {
			retrieve();
		}
	}

	void retrieve() {
		String wheres = querycond.getHovWheres();
		String other = getOtherwheres();
		if (other != null && other.trim().length() > 0) {
			wheres = wheres.length() > 0 ? wheres + " and (" + other + ")" : "(" + other + ")";
		}
		String sql = DBHelper.addWheres(defaultsql, wheres);
		logger.debug("hov sql=" + sql);
		try {
			DBTableModel memds = new RemotesqlHelper().doSelect(getSvrCommand(), sql, startrow, 500);
			hasmore = memds.hasmore();
			onOperateAuthFilter(memds);
			startrow = startrow + memds.getRowCount();
			tablemodel.bindMemds(memds);
		} catch (Exception e) {
			logger.error("hov query", e);
			if (lbstatus != null) {
				lbstatus.setText("查询出错:" + e.getMessage());
			}
			return;
		}
		if (sumdbmodel instanceof Sumdbmodel) {
			sumdbmodel.fireDatachanged();
		}
		table.tableChanged(new TableModelEvent(table.getModel()));
		setBtnmoreEnable();
		on_retrieved();
		if (lbstatus != null) {
			lbstatus.setText("查询到记录" + tablemodel.getRowCount() + "条记录." + (hasmore ? "F5查询更多" : ""));
		}
	}

	/**
	 * The chosen rows: the selected rows of the table, with the model's columns.
	 */
	public DBTableModel getResult() {
		if (table == null || tablemodel == null) {
			return null;
		}
		DBTableModel dm = tablemodel.copyStruct();
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] < tablemodel.getRowCount()) {
				dm.appendRecord(tablemodel.getRecordThunk(rows[i]).copy());
			}
		}
		return dm;
	}

	protected void onOk() {
		if (table != null) {
			table.stopEdit();
		}
		DBTableModel dm = getResult();
		if (dm == null || dm.getRowCount() == 0) {
			return;
		}
		if (hovdialog != null) {
			hovdialog.ok = true;
			hovdialog.dispose();
		}
	}

	protected void onCancel() {
		if (hovdialog != null) {
			hovdialog.ok = false;
			hovdialog.dispose();
		}
	}

	/**
	 * 查询帮助窗口; ok tells whether a row was chosen.
	 */
	protected class HovDialog extends JDialog {
		private static final long serialVersionUID = 1L;

		public boolean ok = false;

		public HovDialog(Frame owner, String title) {
			super(owner, title, true);
		}
	}

	/**
	 * The dialog's commands: ok, cancel, more, query, clearcond.
	 */
	public class HovAction extends AbstractAction implements ActionListener {
		private static final long serialVersionUID = 1L;

		String cmd;

		public HovAction(String cmd) {
			this.cmd = cmd;
		}

		public HovAction(CHovBase owner, String cmd) {
			this.cmd = cmd;
		}

		public void actionPerformed(ActionEvent e) {
			if ("ok".equals(cmd)) {
				onOk();
			} else if ("cancel".equals(cmd)) {
				onCancel();
			} else if ("more".equals(cmd)) {
				doMore();
			} else if ("query".equals(cmd)) {
				doQuery();
			} else if ("clearcond".equals(cmd)) {
				querycond.clearControl();
				if (querycond.size() > 0) {
					querycond.get(0).getDbcolumndisplayinfo().getEditComponent().requestFocus();
				}
			}
		}
	}

	/**
	 * 单元显示 of a result column.
	 */
	protected class PlainTablecellRender extends com.callebex.np.gui.control.PlainTablecellRender {
		private static final long serialVersionUID = 1L;

		public PlainTablecellRender(DBColumnDisplayInfo colinfo) {
			super(null, colinfo);
		}
	}
}
