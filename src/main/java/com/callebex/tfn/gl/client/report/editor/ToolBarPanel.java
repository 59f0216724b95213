/*
 * Stacks the main ToolBar over a ToolBarStyle row and forwards the ToolBarViewIF calls to both.
 * update refreshes the style row first, then the main bar, and setReport hands the new report to
 * each. The first constructor leaves report null, so both bars start without a report.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class ToolBarPanel extends JPanel implements ToolBarViewIF,ActionListener {
	private Report report;
	private DesignerIF designer;
	private ToolBar toolbar;
	private ToolBarStyle styletoolbar;
	public ToolBarPanel(DesignerIF designer)
	{
	
		this.designer=designer;
		init();
		setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));	
	}
	public ToolBarPanel(DesignerIF designer,Report report)
	{
		this.designer=designer;
		this.report=report;
		init();
		
	}
	public void init()
	{
		this.setLayout(new BorderLayout());
		// Only the 45-pixel height matters; getWidth() is still 0 before the panel has been laid
		// out.
		this.setPreferredSize(new Dimension(getWidth(),45));
		toolbar=new ToolBar(report,designer);
		
		add(toolbar,BorderLayout.CENTER);
		
		styletoolbar=new ToolBarStyle(report, designer);
		// The style row is added only when report is null or report.isRead() is false. This is
		// decided once here; setReport never adds or removes the row.
		if(report==null || !report.isRead())
		add(styletoolbar,BorderLayout.SOUTH);
		
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}

	@Override
	public void update() {
		styletoolbar.update();
		toolbar.update();
	

		
	}
	public Report getReport() {
		return report;
	}
	@Override
	public void setReport(Report report) {
		this.report = report;
		styletoolbar.setReport(report);
		toolbar.setReport(report);
	}
	
	public DesignerIF getDesigner() {
		return designer;
	}
	public void setDesigner(DesignerIF designer) {
		this.designer = designer;
	}


}
