/*
 * Opens a window holding a DesignPanel for a new report with a selection merged before display,
 * for trying the editor by hand.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.Dimension;

import javax.swing.JFrame;

public class Test
{
	public Test()
	{
	}
	
	public static void main(String[] args)
	{
		// Installed before any component is created, so the components pick up the look.
		UIFaceManager.installFace();
		JFrame jf=new JFrame();
		Report report=new Report();
		report.setSelectedinfo(1,3,4,5);
		report.merge();
		Designer designer=new Designer(report,false);
		DesignPanel cell=new DesignPanel(report);
		cell.setDesigner(designer);
		cell.setPreferredSize(new Dimension(800,600));
		jf.add(cell);
		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jf.pack();
		jf.setVisible(true);
	}
}
