package com.callebex.tpexp.tpclient.component;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.np.gui.control.Sumdbmodel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

/**
 * The table component a component model builds (CompCreatBase.onTablecompBase): the table is
 * the view of the scroll pane given to setEditcomp.
 */
public class Tablecomp extends TablecompBase {
	private JComponent sumpane;

	public Tablecomp() {
	}

	public void setEditcomp(JComponent comp) {
		super.setEditcomp(comp);
		if (comp instanceof JScrollPane) {
			Component view = ((JScrollPane) comp).getViewport().getView();
			if (view instanceof CEditTableRowindicate) {
				table = (CEditTableRowindicate) view;
				if (dbmodel == null)
					dbmodel = table.getDbmodel();
				// Columns marked 合计 are totalled in a model of their own, shown under the lines,
				// whose row indices stay; otherwise the totals model is the table's model.
				boolean calcsum = false;
				for (DBColumnDisplayInfo info : table.getDbmodel().getDisplaycolumninfos())
					calcsum |= info.isCalcsum();
				setssumdm(calcsum ? Sumdbmodel.totalsOf(table.getDbmodel()) : table.getDbmodel());
				if (sumpane != null)
					remove(sumpane);
				sumpane = calcsum ? createSumpane((JScrollPane) comp) : null;
				if (sumpane != null)
					add(sumpane, BorderLayout.SOUTH);
				initEditcomp();
			}
		}
	}

	/**
	 * The 合计 line under the lines: a one-row table of the totals model on the table's own columns,
	 * scrolled sideways with it.
	 */
	protected JComponent createSumpane(final JScrollPane jsp) {
		CTable sumtable = new CTable(sumdm) {
			private static final long serialVersionUID = 1L;

			public TableCellRenderer getCellRenderer(int row, int col) {
				return new PlainTablecellRender(this, getDbmodel().getDisplaycolumninfos().get(convertColumnIndexToModel(col)));
			}
		};
		sumtable.setAutoCreateColumnsFromModel(false);
		sumtable.setColumnModel(table.getColumnModel());
		sumtable.setTableHeader(null);
		sumtable.setEnabled(false);
		sumtable.setRowHeight(table.getRowHeight());
		sumtable.setPreferredScrollableViewportSize(new Dimension(0, table.getRowHeight()));
		final JViewport view = new JViewport();
		view.setView(sumtable);
		JLabel label = new JLabel("合计", SwingConstants.CENTER);
		label.setPreferredSize(new Dimension(jsp.getRowHeader() == null ? 0 : jsp.getRowHeader().getPreferredSize().width, 0));
		final JLabel scrollbarspace = new JLabel();
		final JPanel pane = new JPanel(new BorderLayout());
		pane.add(label, BorderLayout.WEST);
		pane.add(view, BorderLayout.CENTER);
		pane.add(scrollbarspace, BorderLayout.EAST);
		jsp.getViewport().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int w = jsp.getVerticalScrollBar().isVisible() ? jsp.getVerticalScrollBar().getWidth() : 0;
				if (scrollbarspace.getPreferredSize().width != w) {
					scrollbarspace.setPreferredSize(new Dimension(w, 0));
					pane.revalidate();
				}
				view.setViewPosition(new Point(jsp.getViewport().getViewPosition().x, 0));
			}
		});
		return pane;
	}

	/**
	 * The lines changed: the 合计 line follows them.
	 */
	public void dataChanged() {
		super.dataChanged();
		if (sumpane != null)
			sumdm.fireDatachanged();
	}

	public void dataChanged(int row) {
		super.dataChanged(row);
		if (sumpane != null)
			sumdm.fireDatachanged();
	}

	/**
	 * Connects the new table to the component.
	 */
	protected void initEditcomp() {
		installListener();
	}

	/**
	 * Applies the component model's table properties: read-only and sortable.
	 */
	public void loadAdvanceprop() {
		CompModel model = CompModel.create(compname);
		if (model == null || table == null)
			return;
		table.setReadonly(model.isReadonly());
		table.setSortable(model.isSortable());
	}

	/**
	 * Loads the component's data when the page starts.
	 */
	protected void initData() {
	}

	public int onInitPage() {
		initData();
		return 0;
	}

	public String getOperatorcode() {
		return TUserinfo.getCurrentoperator().getOperatorcode();
	}
}
