/*
 * Grid view backed by a DesignGrid: createGrid installs one, and the other calls forward to it
 * after a type check, because cellgrid is an inherited field.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import javax.swing.JButton;
import javax.swing.JPanel;

public class DesignPanel extends CellPanel implements GridViewIF {
	JPanel southPanel;
	JPanel buttonPanel;
	JButton btn;
	
	@Override
	protected void createGrid() {
		cellgrid = new DesignGrid();
	}

	@Override
	public void update() {
		cellgrid.repaint();
	}

	@Override
	public void reportChanged() {
		if(cellgrid instanceof DesignGrid){
			((DesignGrid)cellgrid).reportChanged();
		}
	}
	/**
	 * Registers this panel with the designer from ClientContext, then hands that same designer to
	 * the grid.
	 */
	public void setDesigner(){
		ClientContext.getDesigner().setGridView(this);
		if(cellgrid instanceof DesignGrid){
			DesignGrid grid = (DesignGrid)cellgrid;
			grid.setDesigner(ClientContext.getDesigner());
		}
	}

	@Override
	public void stopEdit() {
		if(cellgrid instanceof DesignGrid){
			DesignGrid grid = (DesignGrid)cellgrid;
			grid.stopEdit();
		}
	}
}
