/*
 * Centres one fixed panel horizontally at its preferred size, at the top of the parent, and sizes
 * the parent to that panel; add and remove do nothing.
 */
package com.callebex.tfn.rpt.client.report.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * 用于设置预览窗口的居中模式
 */
public  class MyLayout implements LayoutManager {

	JPanel pp;
	
	
	public MyLayout(JPanel pp) {
		this.pp = pp;
	}

	


	public void addLayoutComponent(String name, Component comp) {

	}

	public void layoutContainer(Container parent) {
		// A parent 800 wide with a 600-wide panel gives x = 100; a narrower parent makes x
		// negative.
		int x=(parent.getWidth()-pp.getPreferredSize().width)/2;
		pp.setBounds(x, 0, pp.getPreferredSize().width, pp.getPreferredSize().height);
		
	}

	public Dimension minimumLayoutSize(Container parent) {
		return pp.getPreferredSize();
	}

	public Dimension preferredLayoutSize(Container parent) {
		return pp.getPreferredSize();
	}

	public void removeLayoutComponent(Component comp) {

	}

}
