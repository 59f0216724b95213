package com.callebex.ide.freezetable;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;

/**
 * A table whose first columns stay in place while the others scroll sideways: a left (frozen) and a
 * right table over the rows of one model, dbmodel, with row numbers on the left and one vertical
 * scroll bar for both. Each side has its own model with its own columns (leftdbmodel, rightdbmodel);
 * dbmodelChanged fills them from dbmodel, synLeftDbmodel and synRightDbmodel copy a row of a side
 * back into dbmodel.
 * <p>
 * The sides are made by createLefttable and createRighttable; by default the first freezecolcount
 * display columns of dbmodel go to the left, the rest to the right.
 */
public class CFreezecolTable extends JPanel {
	private static final long serialVersionUID = 1L;

	protected DBTableModel dbmodel;
	protected DBTableModel leftdbmodel;
	protected DBTableModel rightdbmodel;
	protected CEditableTable lefttable;
	protected CEditableTable righttable;
	protected int freezecolcount;

	protected JComponent lefttopcomp;
	protected JComponent leftheader;
	protected JViewport rightheader;
	protected JViewport leftviewport;
	protected JViewport rightviewport;
	protected JScrollBar vscrollbar;
	protected JScrollBar hscrollbar;
	protected Rowindicate rowindicate;
	protected JViewport rowindicateviewport;

	public CFreezecolTable(DBTableModel dbmodel, int freezecolcount) {
		this.dbmodel = dbmodel;
		this.freezecolcount = freezecolcount;
		setLayout(new FreezeLayoutManager(this));
		init();
		installActionListener();
	}

	/** Builds both tables, their headers, the row numbers, the viewports and the scroll bars. */
	protected void init() {
		lefttopcomp = new LeftTopComponent();
		createLefttable();
		createRighttable();
		righttable.setSelectionModel(lefttable.getSelectionModel());
		createRowindicate();
		leftheader = lefttable.getTableHeader();
		rightheader = new JViewport();
		rightheader.setView(righttable.getTableHeader());

		leftviewport = new JViewport();
		rightviewport = new JViewport();
		leftviewport.setView(lefttable);
		rightviewport.setView(righttable);
		leftviewport.addChangeListener(new LeftviewportListener(this));
		rightviewport.addChangeListener(new RightviewportListener(this));
		hscrollbar = new JScrollBar(JScrollBar.HORIZONTAL);
		vscrollbar = new MyScrollBar(this, JScrollBar.VERTICAL, leftviewport);

		add(lefttopcomp);
		add(leftheader);
		add(rightheader);
		add(vscrollbar);
		add(hscrollbar);
		add(leftviewport);
		add(rightviewport);
		add(rowindicateviewport);
		vscrollbar.addAdjustmentListener(new Vsblistener(this));
		hscrollbar.addAdjustmentListener(new Hsblistener(this));
	}

	/** The first freezecolcount display columns of dbmodel, with dbmodel's rows. */
	protected void createLefttable() {
		leftdbmodel = new DBTableModel(splitColumns(true));
		lefttable = new CEditableTable(leftdbmodel);
		leftdbmodel.bindMemds(dbmodel);
	}

	/** The other display columns of dbmodel, with dbmodel's rows. */
	protected void createRighttable() {
		rightdbmodel = new DBTableModel(splitColumns(false));
		righttable = new CEditableTable(rightdbmodel);
		rightdbmodel.bindMemds(dbmodel);
	}

	private Vector<DBColumnDisplayInfo> splitColumns(boolean left) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		Vector<DBColumnDisplayInfo> all = dbmodel.getDisplaycolumninfos();
		for (int i = 0; i < all.size(); i++) {
			if ((i < freezecolcount) == left) {
				cols.add(all.get(i));
			}
		}
		return cols;
	}

	protected void createRowindicate() {
		rowindicate = new Rowindicate();
		rowindicateviewport = new JViewport();
		rowindicateviewport.setView(rowindicate);
	}

	/**
	 * Moving to the next editable cell goes on from the end of a left row into the right table, and
	 * from the end of a right row to the next row of the left table; moving back goes the other way.
	 */
	protected void installActionListener() {
		lefttable.setNextcolAction(new CrossAction(lefttable, righttable, lefttable.getNextcolaction(), true, 0));
		righttable.setNextcolAction(new CrossAction(righttable, lefttable, righttable.getNextcolaction(), true, 1));
		lefttable.setPriorcolAction(new CrossAction(lefttable, righttable, lefttable.getPriorcolaction(), false, -1));
		righttable.setPriorcolAction(new CrossAction(righttable, lefttable, righttable.getPriorcolaction(), false, 0));
	}

	/** Crosses to the other table at the end (or start) of a row, else does what the table did. */
	class CrossAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		CEditableTable from;
		CEditableTable to;
		Action old;
		boolean forward;
		int rowstep;

		CrossAction(CEditableTable from, CEditableTable to, Action old, boolean forward, int rowstep) {
			this.from = from;
			this.to = to;
			this.old = old;
			this.forward = forward;
			this.rowstep = rowstep;
		}

		public void actionPerformed(ActionEvent e) {
			int row = from.getRow();
			int edge = forward ? from.getLastEditableColumn(row) : from.getFirstEditableColumn(row);
			int r = row + rowstep;
			if (row >= 0 && from.getCurcol() == edge && r >= 0 && r < to.getRowCount()) {
				int c = forward ? to.getFirstEditableColumn(r) : to.getLastEditableColumn(r);
				if (c >= 0) {
					from.stopEdit();
					to.changeSelection(r, c, false, false);
					to.requestFocus();
					to.editCellAt(r, c);
					return;
				}
			}
			if (old != null) {
				old.actionPerformed(e);
			}
		}
	}

	// ------------------------------------------------------------------
	// Models and rows
	// ------------------------------------------------------------------

	public DBTableModel getDbmodel() {
		return dbmodel;
	}

	public DBTableModel getLeftdbmodel() {
		return leftdbmodel;
	}

	public void setLeftdbmodel(DBTableModel leftdbmodel) {
		this.leftdbmodel = leftdbmodel;
	}

	public DBTableModel getRightdbmodel() {
		return rightdbmodel;
	}

	public void setRightdbmodel(DBTableModel rightdbmodel) {
		this.rightdbmodel = rightdbmodel;
	}

	public CEditableTable getLefttable() {
		return lefttable;
	}

	public CEditableTable getRighttable() {
		return righttable;
	}

	/** Fills both sides again from dbmodel. */
	public void dbmodelChanged() {
		if (leftdbmodel != null) {
			leftdbmodel.clearAll();
			leftdbmodel.bindMemds(dbmodel);
			leftdbmodel.transKey2title();
			lefttable.tableChanged(new TableModelEvent(leftdbmodel));
		}
		if (rightdbmodel != null) {
			rightdbmodel.clearAll();
			rightdbmodel.bindMemds(dbmodel);
			rightdbmodel.transKey2title();
			righttable.tableChanged(new TableModelEvent(rightdbmodel));
		}
		rowsChanged();
	}

	/** Shows row row of dbmodel again on both sides. */
	public void dbmodelChanged(int row) {
		if (leftdbmodel != null && row < leftdbmodel.getRowCount()) {
			leftdbmodel.bindDbmodel(dbmodel, row, row);
			lefttable.tableChanged(new TableModelEvent(leftdbmodel, row));
		}
		if (rightdbmodel != null && row < rightdbmodel.getRowCount()) {
			rightdbmodel.bindDbmodel(dbmodel, row, row);
			righttable.tableChanged(new TableModelEvent(rightdbmodel, row));
		}
	}

	/** Copies row row of the left side into dbmodel. */
	public void synLeftDbmodel(int row) {
		syn(leftdbmodel, row);
	}

	/** Copies row row of the right side into dbmodel. */
	public void synRightDbmodel(int row) {
		syn(rightdbmodel, row);
	}

	private void syn(DBTableModel side, int row) {
		if (side == null || row < 0 || row >= side.getRowCount()) {
			return;
		}
		while (dbmodel.getRowCount() <= row) {
			dbmodel.appendRow();
		}
		dbmodel.bindDbmodel(side, row, row);
	}

	/** Sets a value in dbmodel and on the side that shows the column. */
	public void setItemValue(int row, String colname, String value) {
		dbmodel.setItemValue(row, colname, value);
		if (leftdbmodel != null && leftdbmodel.getColumnindex(colname) >= 0) {
			leftdbmodel.setItemValue(row, colname, value);
		}
		if (rightdbmodel != null && rightdbmodel.getColumnindex(colname) >= 0) {
			rightdbmodel.setItemValue(row, colname, value);
		}
	}

	public int getRow() {
		return lefttable.getRow();
	}

	public void setRow(int row) {
		lefttable.setRow(row);
		righttable.setRow(row);
	}

	public int getRowCount() {
		return lefttable.getRowCount();
	}

	public void setReadonly(boolean readonly) {
		lefttable.setReadonly(readonly);
		righttable.setReadonly(readonly);
	}

	public void stopEdit() {
		lefttable.stopEdit();
		righttable.stopEdit();
	}

	private void rowsChanged() {
		rowindicate.revalidate();
		revalidate();
		repaint();
	}

	// ------------------------------------------------------------------
	// Sizes and scroll bars
	// ------------------------------------------------------------------

	protected int calcLefttablewidth() {
		return lefttable.getColumnModel().getTotalColumnWidth();
	}

	protected int calcTableheadHeight() {
		int h = lefttable.getTableHeader().getPreferredSize().height;
		return Math.max(h, righttable.getTableHeader().getPreferredSize().height);
	}

	/** Sets the scroll bars' ranges from the tables' sizes and the viewports' extents. */
	protected void calcVScrollbardata() {
		int extent = leftviewport.getExtentSize().height;
		int max = Math.max(lefttable.getPreferredSize().height, extent);
		vscrollbar.setValues(Math.min(leftviewport.getViewPosition().y, max - extent), extent, 0, max);
		vscrollbar.setBlockIncrement(Math.max(extent, 1));
		extent = rightviewport.getExtentSize().width;
		max = Math.max(righttable.getPreferredSize().width, extent);
		hscrollbar.setValues(Math.min(rightviewport.getViewPosition().x, max - extent), extent, 0, max);
		hscrollbar.setBlockIncrement(Math.max(extent, 1));
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		int sb = UIManager.getInt("ScrollBar.width");
		int w = rowindicate.getpreferedWidth() + calcLefttablewidth() + righttable.getPreferredSize().width + sb;
		int h = calcTableheadHeight() + lefttable.getPreferredSize().height + sb;
		Insets in = getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	/** Places the parts: row numbers and left table at the left, the right table, the scroll bars. */
	public class FreezeLayoutManager implements LayoutManager {
		protected CFreezecolTable table;

		public FreezeLayoutManager(CFreezecolTable table) {
			this.table = table;
		}

		public void layoutContainer(Container parent) {
			Insets in = parent.getInsets();
			Dimension size = parent.getSize();
			int sb = UIManager.getInt("ScrollBar.width");
			if (sb <= 0) {
				sb = 15;
			}
			int rw = rowindicate.getpreferedWidth();
			int th = calcTableheadHeight();
			int lw = calcLefttablewidth();
			int x = in.left;
			int y = in.top;
			int bodyh = Math.max(0, size.height - in.top - in.bottom - th - sb);
			int rightw = Math.max(0, size.width - in.left - in.right - rw - lw - sb);
			lefttopcomp.setBounds(x, y, rw, th);
			rowindicateviewport.setBounds(x, y + th, rw, bodyh);
			leftheader.setBounds(x + rw, y, lw, th);
			leftviewport.setBounds(x + rw, y + th, lw, bodyh);
			rightheader.setBounds(x + rw + lw, y, rightw, th);
			rightviewport.setBounds(x + rw + lw, y + th, rightw, bodyh);
			vscrollbar.setBounds(x + rw + lw + rightw, y + th, sb, bodyh);
			hscrollbar.setBounds(x + rw + lw, y + th + bodyh, rightw, sb);
			calcVScrollbardata();
		}

		public Dimension preferredLayoutSize(Container parent) {
			return parent.getPreferredSize();
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}
	}

	/** A scroll bar for a viewport of rows: one step is a row, one block the viewport's height. */
	public class MyScrollBar extends JScrollBar {
		private static final long serialVersionUID = 1L;
		protected CFreezecolTable table;
		protected JViewport viewport;

		public MyScrollBar(CFreezecolTable table, int orientation, JViewport viewport) {
			super(orientation);
			this.table = table;
			this.viewport = viewport;
		}

		@Override
		public int getUnitIncrement(int direction) {
			return Math.max(lefttable.getRowHeight(), 1);
		}

		@Override
		public int getBlockIncrement(int direction) {
			return Math.max(viewport.getExtentSize().height, 1);
		}
	}

	/** The left viewport moved (e.g. the selection scrolled it): the others follow. */
	public class LeftviewportListener implements ChangeListener {
		protected CFreezecolTable table;

		public LeftviewportListener(CFreezecolTable table) {
			this.table = table;
		}

		public void stateChanged(ChangeEvent e) {
			scrollRowsTo(leftviewport.getViewPosition().y);
		}
	}

	/** The right viewport moved: the left side, the row numbers and the header follow. */
	public class RightviewportListener implements ChangeListener {
		protected CFreezecolTable table;

		public RightviewportListener(CFreezecolTable table) {
			this.table = table;
		}

		public void stateChanged(ChangeEvent e) {
			Point p = rightviewport.getViewPosition();
			scrollRowsTo(p.y);
			Point hp = rightheader.getViewPosition();
			if (hp.x != p.x) {
				rightheader.setViewPosition(new Point(p.x, 0));
			}
			if (hscrollbar.getValue() != p.x) {
				hscrollbar.setValue(p.x);
			}
		}
	}

	/** The vertical scroll bar moved: both tables and the row numbers scroll to it. */
	public class Vsblistener implements AdjustmentListener {
		protected CFreezecolTable table;

		public Vsblistener(CFreezecolTable table) {
			this.table = table;
		}

		public void adjustmentValueChanged(AdjustmentEvent e) {
			scrollRowsTo(vscrollbar.getValue());
		}
	}

	/** The horizontal scroll bar moved: the right table and its header scroll to it. */
	public class Hsblistener implements AdjustmentListener {
		protected CFreezecolTable table;

		public Hsblistener(CFreezecolTable table) {
			this.table = table;
		}

		public void adjustmentValueChanged(AdjustmentEvent e) {
			int x = hscrollbar.getValue();
			Point p = rightviewport.getViewPosition();
			if (p.x != x) {
				rightviewport.setViewPosition(new Point(x, p.y));
			}
		}
	}

	void scrollRowsTo(int y) {
		moveTo(leftviewport, y);
		moveTo(rightviewport, y);
		moveTo(rowindicateviewport, y);
		if (vscrollbar != null && vscrollbar.getValue() != y) {
			vscrollbar.setValue(y);
		}
	}

	private static void moveTo(JViewport viewport, int y) {
		if (viewport == null) {
			return;
		}
		Point p = viewport.getViewPosition();
		if (p.y != y) {
			viewport.setViewPosition(new Point(p.x, y));
		}
	}

	/** The row numbers beside the left table, one header-like cell a row. */
	public class Rowindicate extends JComponent {
		private static final long serialVersionUID = 1L;

		public int getpreferedWidth() {
			FontMetrics fm = getFontMetrics(UIManager.getFont("TableHeader.font"));
			return fm.stringWidth(String.valueOf(Math.max(lefttable.getRowCount(), 1))) + 16;
		}

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(getpreferedWidth(), lefttable.getPreferredSize().height);
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(UIManager.getColor("TableHeader.background"));
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setFont(UIManager.getFont("TableHeader.font"));
			FontMetrics fm = g.getFontMetrics();
			Rectangle clip = g.getClipBounds();
			for (int row = 0; row < lefttable.getRowCount(); row++) {
				Rectangle r = lefttable.getCellRect(row, 0, true);
				if (clip != null && (r.y > clip.y + clip.height || r.y + r.height < clip.y)) {
					continue;
				}
				g.setColor(Color.GRAY);
				g.drawLine(0, r.y + r.height - 1, getWidth(), r.y + r.height - 1);
				g.setColor(UIManager.getColor("TableHeader.foreground"));
				String s = String.valueOf(row + 1);
				g.drawString(s, (getWidth() - fm.stringWidth(s)) / 2, r.y + (r.height + fm.getAscent()) / 2 - 2);
			}
			g.setColor(Color.GRAY);
			g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
		}
	}
}
