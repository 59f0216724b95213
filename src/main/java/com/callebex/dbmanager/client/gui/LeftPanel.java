/*
 * Builds a panel holding a title label and a list at fixed pixel positions; main shows the panel
 * alone in a frame.
 */
package com.callebex.dbmanager.client.gui;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class LeftPanel extends JPanel{
	public JLabel gridlist = new JLabel("表/视图列表");
	public JList jlist = new JList();
	public LeftPanel(){
		 this.initLeftPanel();
	}
	/*************************************************
	Function Purpose: to intial the left panel
	add some component to the inital method
	*************************************************/
	private void initLeftPanel(){
		// With the layout set to null, the setBounds values below decide placement; the list
		// starts at y 80, just under the label (50 + 30).
		this.setLayout(null);
		gridlist.setBounds(10,50,150,30);
		this.add(gridlist);
		jlist.setBounds(10,80,150,300);
		this.add(jlist);
		
	}
	
	/**
	 * Opens a 700 by 500 frame with the panel in the west region, and closing the frame exits the
	 * program.
	 */
	public static void main(String[] args){
		JFrame frame = new JFrame();
		frame.setBounds(400, 300, 700, 500);
		frame.setLayout(new BorderLayout());
		
		LeftPanel leftpanel = new LeftPanel();
		frame.getContentPane().add(leftpanel, BorderLayout.WEST);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		frame.setVisible(true);
		
	}
	
	
	
}
