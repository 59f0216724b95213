/*
 * Shows the plan's current page, with a prior/next bar above a scrolling PagePanel. render asks
 * Parts to prepare its data, which also recounts the pages, and then showPage clamps the page
 * index and repaints. onprivewform marks the data dirty first, so the plan's data is fetched
 * again, and bind also returns to the first page. PagePanel takes its size and drawing from Parts
 * on every layout and paint.
 */
package com.callebex.np.anyprint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Category;

/** Shows the plan's pages one at a time, as they will print. */
public class PreviewPane extends JPanel {
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(PreviewPane.class);
	SetCursorIF owner;
	Printplan plan;
	/**
	 * Current page index, read by PagePanel.paintComponent.
	 */
	int page = 0;
	JLabel lbpage = new JLabel();
	PagePanel pagepanel = new PagePanel();

	public PreviewPane(SetCursorIF owner, Printplan plan) {
		this.owner = owner;
		this.plan = plan;
		setLayout(new BorderLayout());
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton btnprior = new JButton("上一页");
		btnprior.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPage(page - 1);
			}
		});
		JButton btnnext = new JButton("下一页");
		btnnext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPage(page + 1);
			}
		});
		bar.add(btnprior);
		bar.add(btnnext);
		bar.add(lbpage);
		add(bar, BorderLayout.NORTH);
		JScrollPane sp = new JScrollPane(pagepanel);
		sp.getViewport().setBackground(Color.GRAY);
		add(sp, BorderLayout.CENTER);
	}

	/** Takes the plan again (after it changed) and shows its first page. */
	public void bind() {
		page = 0;
		render();
	}

	/** Loads the plan's data and draws the current page again. */
	public void render() {
		// A load failure is only logged; the page is still shown with whatever data and page count
		// Parts held before.
		try {
			plan.getParts().prepareData();
		} catch (Exception e) {
			logger.error("error", e);
		}
		showPage(page);
	}

	/** The preview tab was chosen: the plan's data is loaded again. */
	public void onprivewform() {
		plan.getParts().setDatadirty(true);
		render();
	}

	void showPage(int p) {
		int count = plan.getParts().getPagecount();
		// After prepareData the count is at least 1, so this gives 0..count-1; e.g. with 4 pages
		// p=5 gives 3 and p=-1 gives 0.
		page = Math.max(0, Math.min(p, count - 1));
		lbpage.setText("第" + (page + 1) + "页/共" + count + "页");
		// revalidate is needed because the preferred size follows the plan's paper, which may have
		// changed since the last layout.
		pagepanel.revalidate();
		pagepanel.repaint();
	}

	class PagePanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public Dimension getPreferredSize() {
			// The 20 leaves a 10-point grey border on each side, matching the translate(10, 10) in
			// paintComponent.
			return new Dimension(plan.getParts().getPagewidth() + 20, plan.getParts().getPageheight() + 20);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// Draws on a copy because paintPage changes font, colour and stroke; disposing the
			// copy keeps those changes out of Swing's own Graphics.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.translate(10, 10);
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, plan.getParts().getPagewidth(), plan.getParts().getPageheight());
			// paintPage records the page in Parts, so {PAGENO} cells show page + 1.
			plan.getParts().paintPage(g2, page);
			g2.dispose();
		}
	}
}
