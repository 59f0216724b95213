/*
 * Cell panel used in design mode. It supplies a DesignGrid as its grid and forwards report,
 * designer and stop-edit calls to that grid whenever the grid is one.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.model.Report;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 *
 *表格设计面板
 */
public class DesignPanel extends CellPanel implements GridViewIF {
	
	DesignerIF designer;
	JPanel southPanel;
	JPanel buttonPanel;
	JButton btn;

	
	public DesignPanel(Report report)
	{
		super(report);
	}

	/**
	 * Hook that fills the inherited cellgrid field with a DesignGrid bound to the report.
	 */
	protected void createGrid() {
		cellgrid=new DesignGrid(report);
	}
	
	public void update()
	{
		cellgrid.repaint();
	}
	
	
	public DesignerIF getDesigner() {
		return designer;
	}
	
	public void setReport(Report report)
	{
		super.setReport(report);
		if(cellgrid instanceof DesignGrid)
		{
			DesignGrid dgr=(DesignGrid)cellgrid;
			dgr.setReport(report);
		}
	}
	
	public void setDesigner(DesignerIF designer) {
		// designer must be non-null. It is told about this view before the field is stored, and
		// then the grid receives it.
		designer.setGridView(this);
		this.designer = designer;
		
		if(cellgrid instanceof DesignGrid)
		{
			DesignGrid dgr=(DesignGrid)cellgrid;
			dgr.setDesigner(this.designer);
		}
	}
	
	public void stopEdit() {
		if(cellgrid instanceof DesignGrid)
		{
			DesignGrid dgr=(DesignGrid)cellgrid;
			dgr.stopEdit();
		}
	}

}
