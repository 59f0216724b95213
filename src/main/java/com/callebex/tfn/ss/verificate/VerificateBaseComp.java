/*
 * Common base for the table components of a verification document. initComp builds a
 * TableEditPane, which creates the info label, loads the component model named by
 * getTableCompname, builds the data model and table from it, and removes hidden columns. It then
 * sets widths and order from the model definition and wraps the table in a scroll pane. Listeners
 * and the table UI are installed only after that, because the table is created inside the pane's
 * constructor. Subclasses supply the label and the component name.
 */
package com.callebex.tfn.ss.verificate;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CEditabletableUIX;
import com.callebex.tpexp.tpclient.component.CTableheaderUIX;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.TableCol;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.event.DatachangedEvent;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

/**
 * 核销单各表格元件的基类
 * 
 */

public abstract class VerificateBaseComp extends TablecompBase {

	Category logger = Category.getInstance(this.getClass());

	/**
	 * Panel returned by getEditcomp; null until initComp has run.
	 */
	TableEditPane comp = null;

	protected JPanel textpane;

	public VerificateBaseComp() {
	}

	public JComponent getEditcomp() {
		return comp;
	}

	public CEditTableRowindicate getTable() {
		return table;
	}

	protected void installListener() {
		
		// Table listeners, selection and mouse handlers, and the cell-control handler all come
		// from the TablecompBase getters.
		table.addTablelistener(getTablelistener());
		table.addChangeselecthandle(getTableselectchangeHandler());
		table.addMouseListener(getMouseHander());
		table.setTablecontrolif(getTablecontrolHandle());
	}
	/**
	 * 初始化元件
	 */
	protected void initComp() {
		comp = new TableEditPane();
		installListener();
		updateXUI();
	}
	/**
	 * 更新表格及表头的UI
	 */
	protected void updateXUI() {
		CTableheaderUIX newheaderui = new CTableheaderUIX();
		table.getTableHeader().setUI(newheaderui);
		// The custom UI is the default; override isUpdateTableUIX to return false for the stock
		// editable-table UI.
		if (isUpdateTableUIX()) {
			ReconcetableUIX tableui = new ReconcetableUIX();
			table.setUI(tableui);
		} else {
			CEditabletableUIX tableui = new CEditabletableUIX();
			table.setUI(tableui);
		}
		table.setHighlightselectedrow(true);
	}
	/**
	 * 是否使用个性化的表格UI
	 * @return 是否需要个性化UI
	 * @see ReconcetableUIX 
	 */
	protected boolean isUpdateTableUIX() {
		return true;
	}
	protected abstract CLabel getInfoCLabel();

	class ReconcetableUIX extends CEditabletableUIX {

		public ReconcetableUIX() {
		}

		/**
		 * An edited cell only has its editor component placed over the cell. Other cells are drawn
		 * through their renderer, with selected rows given the helper's selection colour.
		 */
		protected void paintCell(Graphics g, Rectangle cellRect, int row,
				int column) {
			boolean rowselected = table.isRowSelected(row);
			if (table.isEditing() && table.getEditingRow() == row
					&& table.getEditingColumn() == column) {
				Component component = table.getEditorComponent();
				component.setBounds(cellRect);
				component.validate();

			} else {

				TableCellRenderer renderer = table.getCellRenderer(row, column);
				Component component = table.prepareRenderer(renderer, row,
						column);
				if (rowselected)
					component.setBackground(TableXUIHelper.selectColor);
				rendererPane.paintComponent(g, component, table, cellRect.x,
						cellRect.y, cellRect.width, cellRect.height, true);
			}
		}

	}

	class TableEditPane extends JPanel {

		private static final long serialVersionUID = 1L;

		public TableEditPane() {
			setLayout(new BorderLayout());
			// The label panel needs getInfoCLabel, so subclass state it reads must be set before
			// initComp.
			createTextpane();
			add(textpane, BorderLayout.NORTH);

			// The component model must exist before the data model, whose columns are taken from
			// it.
			createTableCompModel();

			dbmodel = createTableDBModel();
			// 创建表格
			table = new CEditTableRowindicate(dbmodel);
			// Subclass hook, run on the new table before the model-driven column layout.
			removeTableColumn();
			onTablecomp();

			onModeProcess();

			CEdittableScrollpane csp = new CEdittableScrollpane(table);
			table.initRowhead();
			add(csp, BorderLayout.CENTER);

			// Expects the model to contain a sourcetable column, which gets the named system
			// drop-down list.
			table.getDbmodel().getDBColumnDisplayInfo("sourcetable")
					.setSystemddl("SYS_SS_VERIFICATEDTL_SOURCETABLE");

		}

	}

	CLabel infolabel = null;

	/**
	 * 创建表格上方显示提示信息的面板
	 */
	protected void createTextpane() {
		textpane = new JPanel();
		textpane.setLayout(new BorderLayout());
		infolabel = getInfoCLabel();
		// Style 1 is bold, at size 13.
		infolabel.setFont(new java.awt.Font("宋体", 1, 13));
		textpane.add(infolabel, BorderLayout.WEST);
	}

	protected CompModel compmodel = null;

	/**
	 * 创建表格的元件模型
	 */
	protected void createTableCompModel() {
		// The model is created only once; a null or empty component name leaves it null.
		if (compmodel == null) {
			String compname = getTableCompname();
			if (compname != null && compname.length() > 0) {
				compmodel = CompModel.create(compname);
			}
		}
	}

	public CLabel getInfolabel() {
		return infolabel;
	}

	protected DBTableModel createTableDBModel() {
		return new CompHovHelp().SetcompHov(new DBTableModel(
				createCols(compmodel)), compmodel);
	}

	static Vector<DBColumnDisplayInfo> createCols(CompModel compmodel) {
		if (compmodel == null)
			return null;
		return compmodel.getInfos();
	}

	protected void removeTableColumn() {
	}

	protected abstract String getTableCompname();

	/**
	 * Columns are matched to table columns through their header titles. Listed columns then get
	 * their configured width, or 65 when the definition width is not positive. Each is moved to
	 * its list position: with list [b, a] and view a, b, b moves from 1 to 0, and a then already
	 * sits at 1.
	 */
	private void onTablecomp() {
		if (compmodel == null)
			return;
		// 移除隐藏列
		for (DBColumnDisplayInfo info : compmodel.getInfos()) {
			if (info.isHide())
				table.removeColumn(info.getColname());
		}
		// 按元件定义设置列宽和列顺序
		HashMap<String, TableColumn> map = new HashMap<String, TableColumn>();
		TableColumnModel tcm = table.getColumnModel();
		for (Enumeration<TableColumn> e = tcm.getColumns(); e
				.hasMoreElements();) {
			TableColumn c = e.nextElement();
			map.put(c.getHeaderValue().toString(), c);
		}
		int i = 0;
		for (TableCol tabcol : compmodel.getTablecols()) {
			DBColumnDisplayInfo info = table.getDbmodel().getColumninfo(
					tabcol.colname);
			TableColumn tc = map.get(info.getTitle());
			if (tabcol.width > 0) {
				tc.setPreferredWidth(info.getTablecolumnwidth());
			} else
				tc.setPreferredWidth(65);

			int index = tcm.getColumnIndex(tc.getIdentifier());
			if (index != i)
				table.moveColumn(index, i);
			i++;
		}
		map.clear();
	}

	private void onModeProcess() {
		if (compmodel != null)
			compmodel.process(dbmodel);

	}

	/**
	 * Redraws the whole table from its model, clears the selected row, then notifies component
	 * listeners.
	 */
	public void dataChanged() {
		getTable().tableChanged(new TableModelEvent(dbmodel));
		getTable().clearSelectedrow();
		fireEvent(new DatachangedEvent());
	}

}
