/*
 * A modal picker for the auxiliary attributes of one goods item. showDialog stores the caller's
 * filter, and splitGoodsid takes a goods id from it. createTablemodel turns each distinct
 * attribute class found for that goods into its own combobox column. doQuery starts a
 * RetrieveWorker thread that fetches attribute rows in pages of 500 through execQuery, fills each
 * class's combobox in rebuildTable and binds the model returned by a server request into the grid.
 * On OK, getResult joins the keys and display values chosen on row 0 into one row with
 * "/"-separated auxcode and auxname, and onOk refuses it when there are fewer codes than visible
 * class columns.
 */
package com.callebex.tfn.base.hov;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.MyBannerPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.util.ImageUtil;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DBHelper;
import com.callebex.np.utils.SendHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;

public class GoodsAuxHov extends CHovBase {
	Category logger = Category.getInstance(getClass());
	@Override
	public String getDefaultsql() {
		// Only rows of the current operator's account set are listed; execQuery adds the search
		// and caller conditions to this base query.
		return "select auxclassid,auxcode ,auxname "+ " from pub_goods_aux "
				+ " where" + " accountsetid=" + TUserinfo.getCurrentoperator()
				.getAccountsetid();
	}
	
    @Override
    protected String getOtherwheres()
    {
        return super.getOtherwheres();
    }

	@Override
	public Querycond getQuerycond() {
		// A new, empty condition set is returned on every call.
		Querycond cond = new Querycond();
		return cond;
	}

	JCheckBox stopbox = new JCheckBox();
	JCheckBox stopbox1 = new JCheckBox();

	@Override
	protected TableModel createTablemodel() {
		splitGoodsid();
		RemoteSelectHelper re = new RemoteSelectHelper("pub_goods_dtl_v");
		re.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		// splitGoodsid gives "0" when the caller passed no filter, so both "" and "0" list the
		// attribute classes of the whole account set.
		if (!goodsid.equals("") && !goodsid.equals("0"))
			re.addparam("goodsid", goodsid);
		DBTableModel dm = null;
		try {
			dm = re.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("查询辅助属性失败:" + e.getMessage());
			// A failed select yields a model with no aux class columns.
			dm = new DBTableModel(new Vector<DBColumnDisplayInfo>());
		}
		Vector<DBColumnDisplayInfo> tablecolumndisplayinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo editor = null;
		Set<String> set = new HashSet<String>();
		// Builds one column per distinct, non-empty auxclassid, in first-seen order. For example,
		// rows with classes 3, 3, 5 give columns auxclassid3 and auxclassid5, titled with each
		// class's auxclassname.
		for (int i = 0; i < dm.getRowCount(); i++) {
			String auxclassid = dm.getItemValue(i, "auxclassid");
			if (set.contains(auxclassid))
				continue;
			if (auxclassid.equals(""))
				continue;
			String auxclassname = dm.getItemValue(i, "auxclassname");
			editor = new DBColumnDisplayInfo("auxclassid" + auxclassid, "number", auxclassname, false);
			editor.setEditcomptype("combobox");
			editor.setUppercase(true);
			tablecolumndisplayinfos.add(editor);
			set.add(auxclassid);
		}
		// auxname and auxcode follow the class columns. createTable hides them from the grid, and
		// getResult fills them with the joined selection.
		editor = new DBColumnDisplayInfo("auxname", "varchar", "辅助属性编码", false);
		editor.setUppercase(true);
		tablecolumndisplayinfos.add(editor);
		editor = new DBColumnDisplayInfo("auxcode", "varchar", "辅助属性", false);
		editor.setUppercase(true);
		tablecolumndisplayinfos.add(editor);
		// Only the column structure is returned; rows and combobox items are added later by
		// rebuildTable.
		return new DBTableModel(tablecolumndisplayinfos);
	}

	@Override
	public String getDesc() {
		return "货品辅助属性选择";
	}

	@Override
	public String[] getColumns() {
		return new String[] { "auxcode", "auxname"};
	}

	@Override
	public DBTableModel getResult() {
		DBTableModel dm = super.getResult();
		if (dm == null || dm.getRowCount() == 0)
			return null;
		// Both grids' models go through transTitle2key before any cell values are read below.
		dlgtable.getDbmodel().transTitle2key();
		table.getDbmodel().transTitle2key();
		// With no selected row there is no result. A row after the first returns the base result
		// unchanged. Only row 0, the editable one, is composed from the class columns.
		int row = dlgtable.getSelectedRow();
		if (row < 0)
			return null;
		else if (row > 0)
			return dm;
		// Builds a one-row result with the same columns, so callers read auxcode and auxname from
		// row 0 as in any other result.
		DBTableModel rdm = dm.copyStruct();
		rdm.appendRow();
		String valueset = "";
		String keyset = "";
		for (int j = 0; j < table.getColumnCount(); j++) {
			String colname = table.getColumnName(j);
			if (!colname.contains("auxclassid"))
				continue;
			// The cell holds the chosen key, and the column's combobox maps it to its text. For
			// example, keys RED and L with texts Red and Large give auxcode "RED/L" and auxname
			// "Red/Large".
			String key = table.getDbmodel().getItemValue(0, colname);
			String value = (tablemodel
					.getDBColumnDisplayInfo(colname)).getComboboxValue(key);
			if (keyset.equals(""))
				keyset = key;
			else
				keyset = keyset + "/" + key;
			if (valueset.equals(""))
				valueset = value;
			else
				valueset = valueset + "/" + value;
		}

		rdm.setItemValue(0, "auxcode", keyset);
		rdm.setItemValue(0, "auxname", valueset);
		return rdm;
	}

	@Override
	protected boolean autoReturn() {
		return false;
	}

	@Override
	protected boolean isSelecttablerows() {
		return false;
	}

	@Override
	protected void rowchangeafter(int newrow) {
		// Only row 0 is editable, because getResult builds its combined value from the combobox
		// cells of that row.
		if (newrow != 0) {
			dlgtable.setReadonly(true);
		} else {
			dlgtable.setReadonly(false);
		}
	}

    /**
     * The worker for the latest query. doQuery reuses it while idle and replaces it while it is
     * still running.
     */
    RetrieveWorker retrieveworker = null;

    /**
     * Serializes the worker runs, so paging state and the grid model are changed by one query at a
     * time.
     */
    private final Object querylock = new Object();

    @Override
    protected void doQuery() {
        // Each search restarts paging from the first row and empties the grid before the
        // background fetch begins.
        startrow = 0;
        hasmore = false;
        DBTableModel model = (DBTableModel) table.getModel();
        model.clearAll();

        setBtnmoreEnable();
        if (retrieveworker == null)
            retrieveworker = new RetrieveWorker();
        // Clearing busy on a running worker makes it skip binding its result once its fetch
        // returns. The replacement worker then waits on querylock until the old one finishes.
        if (retrieveworker.busy) {
            retrieveworker.busy = false;
            retrieveworker = new RetrieveWorker();
        }
        lbstatus.setText("开始查询.......");
        // Every call starts a new thread, so the fetch does not block the caller.
        Thread t = new Thread(retrieveworker);
        t.start();
    }

    class RetrieveWorker implements Runnable {
        /**
         * Set to true when runQuery starts. If doQuery has cleared it by the time the fetch
         * returns, that run's rows are discarded.
         */
        volatile boolean busy = false;
        @Override
        public void run() {
            // Workers run one at a time; each starts paging from the first row.
            synchronized (querylock) {
                startrow = 0;
                hasmore = false;
                runQuery();
            }
        }

        private void runQuery() {
            busy = true;
            // Hides the two joined-value columns so the dialog grid shows only the class
            // comboboxes, then lets it be edited again.
            dlgtable.removeColumn("auxcode");
            dlgtable.removeColumn("auxname");
            dlgtable.tableChanged(new TableModelEvent(tablemodel));
            dlgtable.setReadonly(false);
            dlgtable.setRequestFocusEnabled(true);
            dlgtable.setEnabled(true);
            lbstatus.setText("正在查询......");
            logger.debug("hov开始查询.....");
            DBTableModel memds = execQuery();
            logger.debug("查询结果memds=" + memds + ",busy=" + busy);
            if (memds != null)
                logger.debug("查询到记录" + memds.getRowCount());
            // A failed fetch (execQuery returned null) ends the run with an error status and
            // leaves the grid as doQuery cleared it.
            if (memds == null) {
                busy = false;
                lbstatus.setText("查询出错");
                return;
            }

            // Binds the result only if doQuery has not superseded this worker during the fetch.
            if (busy) {
                logger.debug("begin bindmemds");
                DBTableModel model = sumdbmodel;
                int totalrow = model.getRowCount();
                int oldrow = table.getRow();
                if (oldrow < 0)
                    oldrow = 0;
                rebuildTable(memds);
                resizeTable();
            }
            busy = false;
            logger.debug("begin call on_retrieved");
            on_retrieved();
            StringBuffer sb = new StringBuffer();
            // The count is taken from tablemodel, which holds the rows bound by rebuildTable, not
            // from the fetched page.
            sb.append("查询到记录" + tablemodel.getRowCount() + "条记录.");
            if (hasmore)
                sb.append("F5查询更多");
            else
                sb.append("没有更多记录了");
            lbstatus.setText(sb.toString());
            logger.debug(sb.toString());
        }
    }
	/**
	 * The message of the last failed fetch; it is reset to "" before each attempt.
	 */
	String queryerrormsg = "";

	/**
	 * The goods id taken from the caller's filter by splitGoodsid. It is "0" when there is no
	 * filter.
	 */
	String goodsid = "";

	/**
	 * Fetches one page of attribute rows starting at startrow. It returns null on failure and
	 * otherwise advances startrow and sets hasmore.
	 */
	DBTableModel execQuery() {
		String sql = getDefaultsql();
		String wheres = querycond.getHovWheres();
		String otherewheres = getOtherwheres();
		// Combines the typed search with the caller's filter in parentheses. For example, "auxcode
		// like 'R%'" and "goodsid=123" give "auxcode like 'R%' and (goodsid=123)", and a filter
		// alone gives "(goodsid=123)".
		if (otherewheres.length() > 0) {
			if (wheres.length() > 0) {
				wheres = wheres + " and (" + otherewheres + ")";
			} else {
				wheres = "(" + otherewheres + ")";
			}
		}
		// The conditions are added to the defaultsql field; the value read from getDefaultsql
		// above is overwritten here.
		sql = DBHelper.addWheres(defaultsql, wheres);
        logger.debug("hov sql=" + sql);
        try {
            queryerrormsg = "";
            RemotesqlHelper sqlhelper = new RemotesqlHelper();
            // Asks for at most 500 rows from offset startrow; hasmore reports whether further rows
            // exist.
            DBTableModel memds = sqlhelper.doSelect(getSvrCommand(), sql,
                    startrow, 500);
            hasmore = memds.hasmore();
            onOperateAuthFilter(memds);
            // startrow moves forward by the rows left after onOperateAuthFilter, ready for the
            // next page.
            startrow = startrow + memds.getRowCount();
            return memds;
        } catch (Exception e) {
            queryerrormsg = e.getMessage();
            logger.error("ERROR", e);
            return null;
        }
	}

	/**
	 * Takes the text between the last '=' and the last ')' of the other wheres, unquoted, e.g.
	 * "(goodsid=123)" and "(goodsid='123')" give "123", "(goodsid = 7)" gives " 7". Empty wheres
	 * give "0"; wheres with no ')' after the last '=' throw StringIndexOutOfBoundsException.
	 */
	private void splitGoodsid() {
		String otherwheres = getOtherwheres();
		if (otherwheres.length() == 0)
			goodsid = "0";
		else {
			int eqindex = otherwheres.lastIndexOf("=");
			int endindex = otherwheres.lastIndexOf(")");
			goodsid = otherwheres.substring(eqindex + 1, endindex).replace("'", "");
		}
	}

	@Override
	protected CTable createTable() {
		// The model and its Sumdbmodel wrapper are built once and reused until showDialog clears
		// tablemodel.
		if (tablemodel == null) {
			tablemodel = (DBTableModel) createTablemodel();
			sumdbmodel = new Sumdbmodel(tablemodel, null);
		}
		CTable table = new CEditableTable(tablemodel);
		// The grid shows only the aux class combobox columns; the joined values stay in the model
		// for getResult.
		table.removeColumn("auxname");
		table.removeColumn("auxcode");
		table.setRowHeight(27);

		Vector<DBColumnDisplayInfo> formcolumndisplayinfos = tablemodel
				.getDisplaycolumninfos();

		TableColumnModel cm = table.getColumnModel();
		for (int c = 0; c < cm.getColumnCount(); c++) {
			TableColumn column = cm.getColumn(c);

			// Uses the model index because the two removed columns shift the view positions away
			// from the display-info positions.
			DBColumnDisplayInfo colinfo = formcolumndisplayinfos
					.elementAt(column.getModelIndex());
			// Columns without a configured width get 65 pixels.
			if (colinfo.getTablecolumnwidth() <= 0)
				column.setPreferredWidth(65);
			else
				column.setPreferredWidth(colinfo.getTablecolumnwidth());
			PlainTablecellRender cellRenderer = new PlainTablecellRender(
					colinfo);
			column.setCellRenderer(cellRenderer);
		}
		return table;
	}

	private void rebuildTable(DBTableModel dm) {
		// clear the combobox items of every aux class column
		for (int i = 0; i < tablemodel.getColumnCount(); i++) {
			String column = tablemodel.getColumnDBName(i);
			if (column == null)
				continue;
			if (column.contains("auxclassid")) {
				tablemodel.getDBColumnDisplayInfo(column).getCbdbmodel().clearAll();
			}
		}

		for (int i = 0; i < dm.getRowCount(); i++) {
			String auxclassid = dm.getItemValue(i, "auxclassid");
			DBColumnDisplayInfo info = tablemodel
					.getDBColumnDisplayInfo("auxclassid" + auxclassid);
			// Rows whose class had no column when the model was built are skipped.
			if (info == null)
				continue;
			String auxname = dm.getItemValue(i, "auxname");
			String auxcode = dm.getItemValue(i, "auxcode");
			info.addComboxBoxItem(auxcode, auxname);
		}
		// Re-reads the goods id, since the filter may have changed since createTablemodel ran.
		splitGoodsid();
		if (goodsid.equals(""))
			return;
		ClientRequest req = new ClientRequest("Base:辅助属性hov命令处理");
		ParamCommand pc = new ParamCommand();
		pc.addParam("goodsid", goodsid);
		req.addCommand(pc);
		DataCommand dc = new DataCommand();
		// The grid model is sent with the goods id, and the model in the second command of the
		// reply replaces its rows.
		dc.setDbmodel(tablemodel);
		req.addCommand(dc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("完成失败:" + e.getMessage());
			return;
		}
		String cmd = resp.getCommand();
		// Any reply other than "+OK" is shown as an error, and the grid keeps its comboboxes but
		// no rows from the server.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError("完成失败:" + cmd);
			return;
		} else {
			dc = (DataCommand) resp.commandAt(1);
			dm = dc.getDbmodel();
			tablemodel.bindMemds(dm);
			// transKey2title is applied after binding, the reverse of the transTitle2key step in
			// getResult.
			tablemodel.transKey2title();
		}
	}

	void resizeTable() {
		// The main table is always refreshed. The dialog grid is refreshed only after the dialog
		// exists.
		table.tableChanged(new TableModelEvent(table.getModel()));
		onAutosizeHovtable(table);
		if (hovdialog == null || dlgtable == null)
			return;
		dlgtable.tableChanged(new TableModelEvent(dlgtable.getModel()));
		onAutosizeHovtable(dlgtable);
	}

	private void onAutosizeHovtable(CTable hovtable) {
		hovtable.autoSize();
		// Narrow content stretches to fill the parent, and wider content keeps its widths.
		// autoSize runs again after the mode changes.
		if (getMaxwidth(hovtable) < hovtable.getParent().getSize().width) {
			hovtable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		} else {
			hovtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		hovtable.autoSize();
	}

	private int getMaxwidth(CTable hovtable) {
		int size = hovtable.getColumnCount();
		// Adds up the preferred column widths plus one and takes the table's preferred width if
		// that is larger. For example, 65+65+120 gives 251, or 300 if the table prefers 300.
		int width = 1;
		for (int c = 0; c < size; c++) {
			TableColumn column = hovtable.getColumnModel().getColumn(c);
			width += column.getPreferredWidth();
		}

		width = Math.max(width, hovtable.getPreferredSize().width);
		return width;
	}

	@Override
	protected void onOk() {
		// Commits the grid's edits before getResult reads row 0.
		dlgtable.confirm();
		DBTableModel dm=getResult();
		if(dm==null){
			return;
		}
		int row = dlgtable.getRow();
		// Counts only the visible columns, which are the class columns, because createTable
		// removed auxname and auxcode.
		int count = table.getColumnCount();
		String auxcode = dm.getItemValue(0, "auxcode");
		// split drops trailing empty strings, so for example "RED/" gives one code. With two class
		// columns that is rejected, and the dialog stays open.
		String[] codes = auxcode.split("/");
		if (codes.length < count) {
			hovdialog.ok = false;
			ErrorManager.showError("每个辅助属性大类都要指定辅助属性");
			return;
		}
		dlgtable.confirm();
		hovdialog.ok = true;
		hovdialog.dispose();
	}
	/**
	 * A modal dialog; ok is read by showDialog once setVisible returns.
	 */
	protected class HovDialog extends StandardDialog {
        public boolean ok = false;
		public HovDialog(Frame owner, String title) throws HeadlessException {
			super(owner, title, true);
		}

        public HovDialog(Dialog owner, String title) throws HeadlessException {
			super(owner, title, true);
		}

		/**
		 * Lays out the search panel, the buttons and the grid, then maps ESC to close, F10 to OK,
		 * F5 to fetch more rows and F12 to clear the conditions. A fresh tablemodel is built here.
		 */
		protected void initDialog() {
			Container cp = getContentPane();
			JPanel inputpane = buildQuerypanel(querycond);
			inputpane.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
			cp.add(inputpane, BorderLayout.NORTH);
			JPanel bottompane = createBottompanelDlg();
			cp.add(bottompane, BorderLayout.SOUTH);
			tablemodel = (DBTableModel) createTablemodel();
			createDlgDatapanel(cp);
			// 调整窗口在屏幕的居中
			localScreenCenter();
			InputMap dlginputmap = ((JComponent) cp).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			// 注册按键
			KeyStroke vesc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,
					false);
			dlginputmap.put(vesc, "dlgclose");
			((JComponent) cp).getActionMap().put("dlgclose",
					new CloseDlgAction());
			// 绑定f10确定
			KeyStroke vkf10 = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, false);
			((JComponent) cp).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
					.put(vkf10, "ok");
			((JComponent) cp).getActionMap().put("ok", new HovAction("ok"));
			// 绑定f5 查询更多
			KeyStroke vkf5 = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false);
			((JComponent) cp).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
					.put(vkf5, "more");
			((JComponent) cp).getActionMap().put("more", new HovAction("more"));

			// 绑定f12清空条件
			KeyStroke vkf12 = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false);
			dlginputmap.put(vkf12, "clearcond");
			((JComponent) cp).getActionMap().put("clearcond",
					new ClearcondAction());
		}

		private void localScreenCenter() {
			Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension size = getPreferredSize();
			// Centers the dialog by its preferred size. For example, an 800x600 dialog on a
			// 1920x1080 screen is placed at (560, 240).
			double x = (screensize.getWidth() - size.getWidth()) / 2;
			double y = (screensize.getHeight() - size.getHeight()) / 2;
			setLocation((int) x, (int) y);
		}

		class ClearcondAction extends AbstractAction {

			public ClearcondAction() {
			}

			public void actionPerformed(ActionEvent e) {
				// After clearing, focus moves to the first condition's editor, if there is any
				// condition.
				querycond.clearControl();
				if (querycond.size() > 0) {
					querycond.elementAt(0)
							.getDbcolumndisplayinfo().getEditComponent()
							.requestFocus();
				}
			}
		}

		protected JPanel createBottompanelDlg() {
			JPanel toolpane = new JPanel();
			JButton buttonok = new JButton("确定(F10)");
			buttonok.setActionCommand("ok");
			buttonok
					.addActionListener(new CHovBase.HovAction(GoodsAuxHov.this,
							"ok"));
			toolpane.add(buttonok);
			// addOtherbutton places any extra buttons between OK and Cancel.
			addOtherbutton(toolpane);

			JButton btncancel = new JButton("取消(ESC)");

			btncancel.setActionCommand("cancel");
			btncancel.addActionListener(new CHovBase.HovAction(
					GoodsAuxHov.this, "cancel"));
			toolpane.add(btncancel);

			JPanel statuspane = new JPanel();
			statuspane.setBackground(SkinFactory.getDefault().getColor(
					"designablepanel.background"));
			// This label is the lbstatus field that the query worker updates with its progress and
			// row counts.
			lbstatus = new JLabel(
					"请输入条件按回车,按F12重新输入条件");
			lbstatus.setPreferredSize(new Dimension(600, 20));
			statuspane.add(lbstatus);
			JPanel jp = new JPanel();
			jp.setLayout(new BorderLayout());
			jp.add(toolpane, BorderLayout.NORTH);
			toolpane.setBackground(SkinFactory.getDefault().getColor(
					"designablepanel.background"));

			jp.add(statuspane, BorderLayout.SOUTH);
			jp.setBackground(SkinFactory.getDefault().getColor(
					"designablepanel.background"));
			return jp;
		}

		public JComponent createBannerPanel() {
			MyBannerPanel headerPanel1 = new MyBannerPanel(
					"HOV选择数据",
					"使用快捷键F12或者双击打开本窗口。"
							+ "输入查询条件后回车通过上下键选择记录，选择后回车确认。ESC键退出本窗口。",
					(ImageIcon) SkinFactory.getDefault().getIcon(
							"hovtopicon.png"));
			headerPanel1.setBackgroundPaint(ImageUtil
					.createTexturePaint(SkinFactory.getDefault().getImage(
							"dialogtop.png")));
			headerPanel1.setForeground(Color.WHITE);
			headerPanel1.setFont(new java.awt.Font("宋体", Font.PLAIN, 12));
			headerPanel1.setBackground(Color.WHITE);
			headerPanel1.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			return headerPanel1;
		}

		public ButtonPanel createButtonPanel() {
			// Returns no button panel; OK and Cancel are in the bottom panel built by
			// createBottompanelDlg.
			return null;
		}

		@Override
		public void pack() {
			// Packing changes the size, so the dialog is centered again afterwards.
			super.pack();
			localScreenCenter();
		}

		@Override
		public JComponent createContentPanel() {
			// Builds the same layout and key bindings as initDialog, but keeps the current
			// tablemodel and does not center the dialog.
			JPanel cp = new JPanel(new BorderLayout(0, 5));
			JPanel inputpane = buildQuerypanel(querycond);
			cp.add(inputpane, BorderLayout.NORTH);
			JPanel bottompane = createBottompanelDlg();
			cp.add(bottompane, BorderLayout.SOUTH);
			createDlgDatapanel(cp);
			InputMap dlginputmap = ((JComponent) cp).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			// 注册按键
			KeyStroke vesc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,
					false);
			dlginputmap.put(vesc, "dlgclose");
			((JComponent) cp).getActionMap().put("dlgclose",
					new CloseDlgAction());
			// 绑定f10确定
			KeyStroke vkf10 = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, false);
			((JComponent) cp).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
					.put(vkf10, "ok");
			((JComponent) cp).getActionMap().put("ok", new HovAction("ok"));
			// 绑定f5 查询更多
			KeyStroke vkf5 = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false);
			((JComponent) cp).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
					.put(vkf5, "more");
			((JComponent) cp).getActionMap().put("more", new HovAction("more"));

			// 绑定f12清空条件
			KeyStroke vkf12 = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false);
			dlginputmap.put(vkf12, "clearcond");
			((JComponent) cp).getActionMap().put("clearcond",
					new ClearcondAction());
			return cp;
		}
	}

    /**
     * Left empty, so show opens nothing; showDialog builds and shows the modal dialog.
     */
    @Override
    public void show(final Window parentwindow, final JComponent caller) {
    }
    
    class CloseDlgAction extends AbstractAction {
        public CloseDlgAction() {

        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // ESC runs the same cancel path as the Cancel button.
            onCancel();
        }
    }
    
    /**
     * Offers the attributes of the goods that otherwheres names (the caller's filter); returns the
     * composed row only when onOk accepted the selection, otherwise null.
     */
    public DBTableModel showDialog(Frame parent, String title,String colname,String value,String otherwheres) {
        usedlgwin = true;
        // The filter decides the goods id used by splitGoodsid, and execQuery adds it to every
        // fetch.
        setOtherwheres(otherwheres);
        // Clearing tablemodel makes the next createTable build the class columns again for this
        // goods.
        tablemodel=null;
        initWindow();
        if (hovwindow != null && hovwindow.isVisible())
            hovwindow.setVisible(false);
        
        hovdialog = createHovdialog(parent, title);
        reset();
        querycond.clearControl();
        // ok stays false unless onOk accepts the selection.
        hovdialog.ok = false;
        hovdialog.pack(); // may automatically select record, so ok is false;    
        if (autoSelect()) {
            //查询
            doQuery();
        }
        
        // Blocks until onOk or cancel closes the modal dialog, and then the result is read.
        hovdialog.setVisible(true);
        if (hovdialog.ok) {
            return getResult();
        } else
            return null;
    }
}
