/*
 * Builds default print layouts from on-screen controls. Table plans (表格打印) get an A4 portrait page
 * and a head holding either a centred title or cells copied from a DesignablePanel. They also get
 * one body column cell per visible table column, laid left to right; a frozen-column table adds
 * its left part, then its right part. Card plans (卡片打印) get only panel head cells. Head cells for
 * input controls are {QUERYCOND_<KEY>} placeholders that match the parameters BasePrintPlan fills.
 * createblank runs first to size the page sections before cells are added.
 */
package com.callebex.tfn.print;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.np.anyprint.Printplan;
import com.callebex.np.anyprint.impl.Cellbase;
import com.callebex.np.anyprint.impl.Columncell;
import com.callebex.np.anyprint.impl.Parts;
import com.callebex.np.anyprint.impl.TextCell;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.awt.Rectangle;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PrintPlanHelper {

	public static void create(String title, CTable table, Printplan plan) {
		createblank(table, plan);
		addtitle(title, plan);
		addtable(table, plan);
		plan.setInputparam("");
		plan.setDefaultinputparam("");
	}

	/**
	 * With a panel, its controls replace the title and the input parameters are not reset, unlike
	 * the no-panel path.
	 */
	public static void create(String title, CTable table, DesignablePanel dp,
			Printplan plan) {
		if (dp == null) {
			create(title, table, plan);
			return;
		}

		createblank(table, plan);
		addHead(dp, plan);
		addtable(table, plan);
	}

	public static void create(String title, CFreezecolTable table, Printplan plan) {
		createblank(table.getLefttable(), plan);
		addtitle(title, plan);
		addtable(table.getLefttable(), plan);
		addtable(table.getRighttable(), plan);
	}

	public static void create(String title, CFreezecolTable table,
			DesignablePanel dp, Printplan plan) {
		if (dp == null) {
			create(title, table, plan);
			return;
		}

		createblank(table.getLefttable(), plan);
		addHead(dp, plan);

		addtable(table.getLefttable(), plan);
		addtable(table.getRighttable(), plan);
	}

	public static void create(String title, DesignablePanel dp,
			BasePrintPlan plan) {
		createblank(dp, plan);
		addHead(dp, plan);
	}

	private static void addtable(CTable table, Printplan plan) {
		DBTableModel model = createcols();
		int r, size;
		DBTableModel dm = table.getDbmodel();
		size = table.getColumnCount();
		// Loops over view columns; convertColumnIndexToModel fetches the model column behind each,
		// so cells follow the on-screen order after columns are dragged.
		for (int i = 0; i < size; i++) {
			DBColumnDisplayInfo info = dm.getDisplaycolumninfos().get(
					table.convertColumnIndexToModel(i));// 取得可见列信息
			r = model.getRowCount();
			model.appendRow();
			model.setItemValue(r, "colname", info.getColname().toUpperCase());
			model.setItemValue(r, "title", info.getTitle());
		}
		String colname, title;
		Parts parts = plan.getParts();

		int x, row;
		// Placement starts right of the widest existing body content, but never before 30, so a
		// frozen table's right half continues after its left half. Example: an empty body with
		// columns 80 and 60 wide puts cells at x=30 and x=111, leaving x=172.
		x = parts.getBody().getMaxwidth();
		if (x < 30) {
			x = 30;
		}
		for (row = 0; row < model.getRowCount(); row++) {
			colname = model.getItemValue(row, "colname");
			title = model.getItemValue(row, "title");
			Columncell textcell = new Columncell("{" + colname + "}", title);
			// Width is read by view index, matching the model rows that were appended in view
			// order.
			textcell.setRect(new java.awt.Rectangle(x, 1, table.getColumnModel()
					.getColumn(row).getWidth(), TextCell.DEFAULT_HEIGHT));
			parts.getBody().addCell(textcell);
			x = x + table.getColumnModel().getColumn(row).getWidth() + 1;
		}
		parts.alignTable();
	}

	/**
	 * 创建需要的列
	 */
	static DBTableModel createcols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("colname", "varchar", "列名");
		cols.add(col);
		col = new DBColumnDisplayInfo("title", "varchar", "中文名");
		cols.add(col);
		return new DBTableModel(cols);
	}

	private static void addtitle(String title, Printplan plan) {
		TextCell newcell = new TextCell("\"" + title + "\"");
		// Width is estimated at 15 per character and centred within 590: a 10-character title is
		// 150 wide at x=220; titles over 39 characters get a negative x.
		int length = title.length() * 15;
		int x = (590 - length) / 2;
		java.awt.Rectangle rect = new java.awt.Rectangle(x, 18, length, 22);// 这里一定要传x,
																			// y
		newcell.setRect(rect);
		newcell.setAlign(0);
		newcell.setBold(true);

		plan.getParts().getHead().addCell(newcell);
	}

	private static void addHead(DesignablePanel dp, Printplan plan) {
		Map<String, Compinfo> map = dp.getCompMap();
		TextCell newcell;
		JLabel label;
		JTextField txf;

		// Hidden controls, controls positioned at or beyond the panel's width or height, and
		// buttons are left out of the print head.
		for (Map.Entry<String, Compinfo> entry : map.entrySet()) {
			if (!entry.getValue().realcomp.isVisible())
				continue;
			if (entry.getValue().rect.y >= dp.getHeight()
					|| entry.getValue().rect.x >= dp.getWidth())
				continue;
			if (entry.getValue().realcomp instanceof JButton)
				continue;
			if (entry.getKey().equals("title")) {
				int m = 3;
				m++;
			}
			// Labels with text become literal quoted cells and empty labels are dropped; every
			// other control becomes a placeholder, taking its alignment only when it is a
			// JTextField.
			if (entry.getValue().realcomp instanceof JLabel) {
				label = (JLabel) entry.getValue().realcomp;
				if (label.getText() != null && label.getText().length() > 0) {
					newcell = new TextCell("\"" + label.getText() + "\"");
					newcell
							.setRect(new java.awt.Rectangle(
									entry.getValue().rect.x,
									entry.getValue().rect.y,
									entry.getValue().rect.width,
									entry.getValue().rect.height));
					newcell.setAlign(label.getHorizontalAlignment());
					plan.getParts().getHead().addCell(newcell);
				}
			} else {
				newcell = new TextCell("{QUERYCOND_"
						+ entry.getKey().toUpperCase() + "}");
				newcell
						.setRect(new java.awt.Rectangle(
								entry.getValue().rect.x,
								entry.getValue().rect.y,
								entry.getValue().rect.width,
								entry.getValue().rect.height));
				if (entry.getValue().realcomp instanceof JTextField) {
					txf = (JTextField) entry.getValue().realcomp;
					newcell.setAlign(txf.getHorizontalAlignment());
				}
				plan.getParts().getHead().addCell(newcell);
			}
		}

		formatHead(plan);
	}

	/**
	 * Shifts all head cells as a block so the leftmost starts at x=30 or more and the topmost at
	 * y=18 or more. Example: a minimum x of 10 moves every cell right by 20.
	 */
	private static void formatHead(Printplan plan) {
		Vector<Cellbase> cells = plan.getParts().getHead().getCells();
		Cellbase minY = null, maxY = null, minX = null;

		for (Cellbase cell : cells) {
			if (minY == null) {
				minY = cell;
			} else if (minY.getRect().y > cell.getRect().y) {
				minY = cell;
			}
			if (maxY == null) {
				maxY = cell;
			} else if (maxY.getRect().y < cell.getRect().y) {
				maxY = cell;
			}

			if (minX == null) {
				minX = cell;
			} else if ((minX.getRect().x) > (cell.getRect().x)) {
				minX = cell;
			}
		}

		int len;
		int x = 30;
		int y = 18;
		if (minX.getRect().x < x) {
			len = x - minX.getRect().x;
			for (Cellbase cell : cells) {
				cell.getRect().x += len;
			}
		}
		if (minY.getRect().y < y) {
			len = y - minY.getRect().y;
			for (Cellbase cell : cells) {
				cell.getRect().y += len;
			}
		}
		// Head height is the bottom of the cell with the greatest top y plus 3 padding; top 50 and
		// height 22 give 75.
		int h = maxY.getRect().y + maxY.getRect().height + 3;
		plan.getParts().getHead().setHeight(h);
	}

	/**
	 * Table page is A4 210×297 portrait with zero margins and a head of 40. Table head and body
	 * heights are copied from the table's header and row heights, and the table foot and foot are
	 * 20 each.
	 */
	private static void createblank(CTable table, Printplan plan) {
		Parts parts = plan.getParts();
		parts.setPlantype("表格打印");
		plan.getParts().setPrintline(true);
		parts.setPapername("A4");
		parts.setPaperwidth(Float.parseFloat("210"));
		parts.setPaperheight(Float.parseFloat("297"));
		parts.setLandscape(false);

		parts.setHmargin(Float.parseFloat("0"));
		parts.setVmargin(Float.parseFloat("0"));

		parts.getHead().setHeight(40);
		parts.getTablehead().setHeight(table.getTableHeader().getHeight());
		parts.getBody().setHeight(table.getRowHeight());
		parts.getTablefoot().setHeight(20);
		parts.getFoot().setHeight(20);

		parts.setTableheadonce(true);
		parts.setForbidtabletaileverypage(true);
		plan.getParts().setThinline(true);
	}

	/**
	 * Card page gives the head the panel height plus 30 and sets every other section to zero,
	 * leaving only the head with room for cells.
	 */
	private static void createblank(DesignablePanel table, Printplan plan) {
		Parts parts = plan.getParts();
		parts.setPlantype("卡片打印");
		plan.getParts().setPrintline(false);
		parts.setPapername("A4");
		parts.setPaperwidth(Float.parseFloat("210"));
		parts.setPaperheight(Float.parseFloat("297"));
		parts.setLandscape(false);

		parts.setHmargin(Float.parseFloat("0"));
		parts.setVmargin(Float.parseFloat("0"));

		parts.getHead().setHeight(table.getHeight() + 30);
		parts.getTablehead().setHeight(0);
		parts.getBody().setHeight(0);
		parts.getTablefoot().setHeight(0);
		parts.getFoot().setHeight(0);

		parts.setTableheadonce(true);
		parts.setForbidtabletaileverypage(true);
		plan.getParts().setThinline(true);
	}
}
