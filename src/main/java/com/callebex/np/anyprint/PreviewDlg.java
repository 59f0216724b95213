/*
 * Shows one document at a time from the provider in a modal dialog and lets the user step through
 * them or print them all. For each document, the provider first loads that document's data into
 * the shared plan. The embedded preview pane then reloads the data and redraws the page. The
 * previous and next buttons move within the document range, print runs under a wait cursor, and
 * close disposes the dialog.
 */
package com.callebex.np.anyprint;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Previews a list of documents one after another, and prints them all. */
public class PreviewDlg extends JDialog implements SetCursorIF {
	private static final long serialVersionUID = 1L;
	Printplan plan;
	PreviewDataPrivoderIF provider;
	PreviewPane previewpane;
	/**
	 * Index of the shown document; showDoc keeps it within 0..size-1 whenever there is at least
	 * one document.
	 */
	int doc = 0;
	JLabel lbdoc = new JLabel();

	public PreviewDlg(Printplan plan, PreviewDataPrivoderIF provider) {
		// The owner is null and the dialog is modal, so setVisible blocks its caller until close
		// calls dispose().
		super((java.awt.Frame) null, "打印预览", true);
		this.plan = plan;
		this.provider = provider;
		// The dialog itself is the pane's SetCursorIF owner.
		previewpane = new PreviewPane(this, plan);
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton btnprior = new JButton("上一张");
		btnprior.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showDoc(doc - 1);
			}
		});
		JButton btnnext = new JButton("下一张");
		btnnext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showDoc(doc + 1);
			}
		});
		JButton btnprint = new JButton("全部打印");
		btnprint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWaitcursor();
				try {
					PreviewDlg.this.provider.statrprint();
				} finally {
					// Runs in finally so the cursor comes back even when printing throws.
					setDefaultcursor();
				}
			}
		});
		JButton btnclose = new JButton("关闭");
		btnclose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		bar.add(btnprior);
		bar.add(btnnext);
		bar.add(lbdoc);
		bar.add(btnprint);
		bar.add(btnclose);
		getContentPane().add(bar, BorderLayout.NORTH);
		getContentPane().add(previewpane, BorderLayout.CENTER);
		// Runs last because it uses both lbdoc and previewpane, which must already be built.
		showDoc(0);
	}

	void showDoc(int i) {
		int size = provider.getSize();
		if (size == 0) {
			lbdoc.setText("");
			return;
		}
		// Clamps the request, e.g. with 3 documents i=3 gives 2 and i=-1 gives 0, so the first and
		// last buttons reload the same document.
		doc = Math.max(0, Math.min(i, size - 1));
		// The provider must load this document into the plan before onprivewform marks the data
		// dirty and rereads it; in the other order the pane would show the previous document.
		provider.updateDatda(doc);
		lbdoc.setText("第" + (doc + 1) + "张/共" + size + "张");
		previewpane.onprivewform();
	}

	public void pack() {
		// Set before super.pack() so the pack produces 700x600; null centres the dialog on the
		// screen.
		setPreferredSize(new Dimension(700, 600));
		super.pack();
		setLocationRelativeTo(null);
	}

	public void setWaitcursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void setDefaultcursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
