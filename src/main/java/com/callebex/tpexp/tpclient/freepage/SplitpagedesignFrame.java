/*
 * Wraps the page designer panel in a 1000×700 window whose close button does nothing by itself:
 * the window is disposed only when the panel's checkModified agrees, so an unsaved page can be
 * saved first or the close cancelled.
 */
package com.callebex.tpexp.tpclient.freepage;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The page designer as a window of its own.
 */
public class SplitpagedesignFrame extends JFrame {
	protected SplitpagedesignPanel designpanel = new SplitpagedesignPanel();

	public SplitpagedesignFrame() {
		super("TP设计平台");
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		getContentPane().add(designpanel);
		setPreferredSize(new Dimension(1000, 700));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (designpanel.checkModified())
					dispose();
			}
		});
	}
}
