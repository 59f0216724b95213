/*
 * Places the single panel given at construction at the top of the parent, centered horizontally at
 * its preferred size, and reports that size as both the minimum and the preferred layout size.
 */
package com.callebex.tfn.gl.client.report.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class MyLayout implements LayoutManager {

	JPanel pp;
	public MyLayout(JPanel pp){
		this.pp = pp;
	}
	
	public void addLayoutComponent(String name, Component comp) {
		// do nothing;
	}

	public void layoutContainer(Container  parent) {
		// For a parent 1000 wide and a panel 600 wide, x is 200.
		int x = (parent.getWidth()-pp.getPreferredSize().width)/2; 
		pp.setBounds(x,0,pp.getPreferredSize().width, pp.getPreferredSize().height);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return pp.getPreferredSize();
	}

	public Dimension preferredLayoutSize(Container parent) {
		return pp.getPreferredSize();
	}

	public void removeLayoutComponent(Component comp) {
		// do nothing;
	}

}
