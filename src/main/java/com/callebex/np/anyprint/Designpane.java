/*
 * Edits the print plan's page layout. A canvas draws every part of plan.getParts() stacked top to
 * bottom, with GAP pixels above each part for its name, and draws each cell at its rectangle
 * measured from its part's top. A mouse press calls pick, which chooses the part under the pointer
 * and the cell containing it, and select loads that cell into the editor fields. The part buttons
 * change the chosen part's height or add and remove cells, and 应用 writes the fields back through
 * apply. Every edit ends in changed, which marks the parts' data dirty and lays out and repaints
 * the canvas.
 */
package com.callebex.np.anyprint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.callebex.np.anyprint.impl.Cellbase;
import com.callebex.np.anyprint.impl.Part;
import com.callebex.np.anyprint.impl.TextCell;

/**
 * The layout editor: the page's parts one under the other with their cells. A click picks a cell;
 * its expression, box, alignment and boldness are edited below and taken with 应用. Cells are
 * added to and removed from the chosen part, whose height is edited too.
 */
public class Designpane extends JPanel {
	private static final long serialVersionUID = 1L;
	SetCursorIF owner;
	Printplan plan;
	public JPanel canvaspane = new Canvas();
	/**
	 * The part and cell shown in the editor fields; selcell is null when no cell is chosen, and
	 * the part buttons do nothing while selpart is null.
	 */
	Part selpart = null;
	Cellbase selcell = null;

	JTextField txtexpr = new JTextField(20);
	JTextField txtx = new JTextField(4);
	JTextField txty = new JTextField(4);
	JTextField txtw = new JTextField(4);
	JTextField txth = new JTextField(4);
	JComboBox<String> cbalign = new JComboBox<String>(new String[] { "左", "中", "右" });
	JCheckBox cbbold = new JCheckBox("粗体");
	JTextField txtpartheight = new JTextField(4);
	JLabel lbpart = new JLabel();

	/**
	 * The vertical space left above each part, which also holds the part's name drawn at top - 3.
	 */
	static final int GAP = 16;

	public Designpane(SetCursorIF owner, Printplan plan) {
		this.owner = owner;
		this.plan = plan;
		setLayout(new BorderLayout());
		canvaspane.setBackground(Color.WHITE);
		canvaspane.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				pick(e.getX(), e.getY());
			}
		});
		add(new JScrollPane(canvaspane), BorderLayout.CENTER);

		JPanel editor = new JPanel(new GridLayout(0, 1));
		editor.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		JPanel partbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		partbar.add(lbpart);
		partbar.add(new JLabel("高度"));
		partbar.add(txtpartheight);
		partbar.add(button("设置高度", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (selpart == null)
					return;
				// Text that is not a number leaves the height as it was.
				selpart.setHeight(toInt(txtpartheight.getText(), selpart.getHeight()));
				changed();
			}
		}));
		partbar.add(button("增加单元", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (selpart == null)
					return;
				TextCell c = new TextCell("\"\"");
				// The new cell sits at the part's top-left corner and is 80 wide; it takes the
				// part's height when the part is shorter than TextCell.DEFAULT_HEIGHT, and is
				// never less than 1 pixel high, even in a part of height 0.
				c.setRect(new Rectangle(0, 0, 80, Math.max(1, Math.min(TextCell.DEFAULT_HEIGHT, selpart.getHeight()))));
				selpart.addCell(c);
				// Selecting the new cell lets its fields be edited straight away.
				select(c);
				changed();
			}
		}));
		partbar.add(button("删除单元", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (selpart == null || selcell == null)
					return;
				selpart.removeCell(selcell);
				// Clearing the selection empties the fields, so 应用 cannot write to the removed
				// cell.
				select(null);
				changed();
			}
		}));
		JPanel cellbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		cellbar.add(new JLabel("内容"));
		cellbar.add(txtexpr);
		cellbar.add(new JLabel("x"));
		cellbar.add(txtx);
		cellbar.add(new JLabel("y"));
		cellbar.add(txty);
		cellbar.add(new JLabel("宽"));
		cellbar.add(txtw);
		cellbar.add(new JLabel("高"));
		cellbar.add(txth);
		cellbar.add(cbalign);
		cellbar.add(cbbold);
		cellbar.add(button("应用", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		}));
		editor.add(partbar);
		editor.add(cellbar);
		add(editor, BorderLayout.SOUTH);
	}

	static JButton button(String title, ActionListener l) {
		JButton b = new JButton(title);
		b.addActionListener(l);
		return b;
	}

	static int toInt(String s, int dflt) {
		try {
			// Surrounding spaces are ignored and text that is not a number gives dflt; for
			// example, toInt(" 12 ", 5) is 12 and toInt("abc", 5) is 5.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** Takes the plan again (after it changed). */
	public void bind() {
		// The old selection may belong to parts the reloaded plan no longer has, so both are
		// dropped before repainting.
		selpart = null;
		select(null);
		changed();
	}

	void changed() {
		plan.getParts().setDatadirty(true);
		canvaspane.revalidate();
		canvaspane.repaint();
	}

	/** The top of each part on the canvas. */
	int partTop(Part part) {
		// Each part's top is the sum of GAP plus the heights and gaps of the parts before it; for
		// example, heights 40 and 60 put the tops at 16 and 16 + 40 + 16 = 72. A part not in the
		// list gets the y just below the last part.
		int y = GAP;
		for (Part p : plan.getParts().getAllparts()) {
			if (p == part)
				return y;
			y += p.getHeight() + GAP;
		}
		return y;
	}

	/**
	 * A press that falls under no part changes nothing.
	 */
	void pick(int x, int y) {
		for (Part p : plan.getParts().getAllparts()) {
			int top = partTop(p);
			// Each part claims the band from GAP above its top, where its name is drawn, down to
			// its bottom; with tops 16 and 72 and a first height of 40, y = 60 lies in the second
			// part's band of 56 to 111.
			if (y < top - GAP || y >= top + p.getHeight())
				continue;
			selpart = p;
			lbpart.setText(p.getName());
			txtpartheight.setText(String.valueOf(p.getHeight()));
			Cellbase found = null;
			for (Cellbase c : p.getCells()) {
				Rectangle r = c.getRect();
				// Cell rectangles are measured from the part's top, so only y is shifted. When
				// cells overlap the last one wins, which is the one painted on top.
				if (r.contains(x, y - top))
					found = c;
			}
			// A press inside the part but outside every cell keeps the part chosen and clears the
			// cell.
			select(found);
			canvaspane.repaint();
			return;
		}
	}

	void select(Cellbase c) {
		selcell = c;
		txtexpr.setText(c == null ? "" : c.getExpr());
		Rectangle r = c == null ? new Rectangle() : c.getRect();
		txtx.setText(String.valueOf(r.x));
		txty.setText(String.valueOf(r.y));
		txtw.setText(String.valueOf(r.width));
		txth.setText(String.valueOf(r.height));
		int a = c == null ? 0 : c.getAlign();
		// Align code 0 shows as 中 and codes 4 and 11 show as 右; any other code, and no cell, shows
		// as 左.
		cbalign.setSelectedIndex(a == 0 ? 1 : (a == 4 || a == 11) ? 2 : 0);
		cbbold.setSelected(c != null && c.isBold());
	}

	void apply() {
		if (selcell == null)
			return;
		selcell.setExpr(txtexpr.getText());
		Rectangle r = selcell.getRect();
		// Each field that does not parse keeps that coordinate's current value.
		selcell.setRect(new Rectangle(toInt(txtx.getText(), r.x), toInt(txty.getText(), r.y),
				toInt(txtw.getText(), r.width), toInt(txth.getText(), r.height)));
		int i = cbalign.getSelectedIndex();
		// Only codes 0, 4 and 2 are written back, so a cell whose code was 11, or any other code
		// shown as 左, takes the new code once 应用 is pressed.
		selcell.setAlign(i == 1 ? 0 : i == 2 ? 4 : 2);
		selcell.setBold(cbbold.isSelected());
		changed();
	}

	class Canvas extends JPanel {
		private static final long serialVersionUID = 1L;

		public Dimension getPreferredSize() {
			int h = GAP;
			for (Part p : plan.getParts().getAllparts())
				h += p.getHeight() + GAP;
			// The height uses the same sum as partTop, and 20 pixels are added to the page width
			// as a margin.
			return new Dimension(plan.getParts().getPagewidth() + 20, h);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			for (Part p : plan.getParts().getAllparts()) {
				int top = partTop(p);
				// The chosen part's name and frame are drawn in blue, and the chosen cell in red.
				g2.setColor(p == selpart ? Color.BLUE : Color.GRAY);
				g2.drawString(p.getName(), 2, top - 3);
				g2.drawRect(0, top, plan.getParts().getPagewidth(), p.getHeight());
				for (Cellbase c : p.getCells()) {
					Rectangle r = c.getRect();
					g2.setColor(c == selcell ? Color.RED : Color.LIGHT_GRAY);
					g2.drawRect(r.x, top + r.y, r.width, r.height);
					g2.setColor(Color.BLACK);
					// The clip is narrowed to the cell so long text cannot spill out, then
					// restored for the next cell; the baseline sits at most 14 pixels below the
					// cell's top.
					java.awt.Shape clip = g2.getClip();
					g2.clipRect(r.x, top + r.y, r.width, r.height);
					g2.drawString(c.getExpr(), r.x + 2, top + r.y + Math.min(r.height, 14));
					g2.setClip(clip);
				}
			}
		}
	}
}
