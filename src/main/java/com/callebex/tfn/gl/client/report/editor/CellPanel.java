/*
 * Shows a CellGrid for a Report between a horizontal and a vertical scroll bar and keeps the
 * grid's display position in step with them. Every scroll bar adjustment and every mouse wheel
 * step ends in onBarAdjuest, which passes the horizontal value and then the vertical value to the
 * grid. Bar ranges are recomputed from the report's maximum column and row and from the grid's
 * visible counts. This happens when a bar is released, on every layout pass, and after setReport.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class CellPanel extends JPanel {

	protected CellGrid cellgrid=null;
	protected Report report=null;
	protected JScrollBar vScrollBar=null;
	protected JScrollBar hScrollBar=null;

	public CellPanel(Report rep){
		report=rep;
		init();
	}

	/**
	 * The grid and both bars must exist before they are added, and before the wheel listener that
	 * reads vScrollBar is attached.
	 */
	protected void init(){
		createGrid();
		createScrollBar();

		this.setLayout(new BorderLayout());
		this.add(hScrollBar, BorderLayout.SOUTH);
		this.add(vScrollBar, BorderLayout.EAST);
		this.add(cellgrid, BorderLayout.CENTER);
		
		cellgrid.addMouseWheelListener(new MouseWheelListener(){

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// A positive rotation scrolls down one row, a negative rotation scrolls up
				// one row. The value is kept above -1 and below the maximum.
				int i=e.getWheelRotation();
				int value0=vScrollBar.getValue();
				int max;
				if(i>0){
					max=vScrollBar.getMaximum();
					++value0;
					if(value0<max){						
						vScrollBar.setValue(value0);
						onBarAdjuest();
					}
				}
				else if(i<0){
					--value0;
					if(value0>-1){
						vScrollBar.setValue(value0);
						onBarAdjuest();				
					}					
				}
			}			
		});
	}

	protected void createGrid(){
		cellgrid =new CellGrid(report);		
	}

	protected void createScrollBar(){
		hScrollBar=new JScrollBar(JScrollBar.HORIZONTAL);
		vScrollBar=new JScrollBar(JScrollBar.VERTICAL);

		hScrollBar.addAdjustmentListener(new AdjustmentListener(){
			public void adjustmentValueChanged(AdjustmentEvent e){ 
				onBarAdjuest();
			}

		});

		vScrollBar.addAdjustmentListener(new AdjustmentListener(){
			public void adjustmentValueChanged(AdjustmentEvent e){ 
				onBarAdjuest();
			}			
		});

		vScrollBar.addMouseListener(new MouseListener(){			
			@Override
			public void mouseClicked(MouseEvent e) {

			}
			@Override
			public void mouseEntered(MouseEvent e) {

			}
			@Override
			public void mouseExited(MouseEvent e) {

			}
			@Override
			public void mousePressed(MouseEvent e) {

			}
			@Override
			public void mouseReleased(MouseEvent e) {
				onVerBarRelease();				
			}			
		});

		hScrollBar.addMouseListener(new MouseListener(){			
			@Override
			public void mouseClicked(MouseEvent e) {

			}
			@Override
			public void mouseEntered(MouseEvent e) {

			}
			@Override
			public void mouseExited(MouseEvent e) {

			}
			@Override
			public void mousePressed(MouseEvent e) {

			}
			@Override
			public void mouseReleased(MouseEvent e) {
				onHorBarRelease();				
			}			
		});
	}

	/**
	 * Sets the maximum to the report's column count and the visible amount to the number of
	 * columns the grid shows, then widens the maximum to t+1 where needed. For example, with 10
	 * visible columns, 30 report columns and the bar at 0, t is 30 and the maximum becomes 31 with
	 * a visible amount of 10. With only 5 report columns, t is 11 and the maximum becomes 12.
	 */
	public void onHorBarRelease(){
		int c=cellgrid.getCurrViewColCount();
		hScrollBar.setMaximum(report.getMaxcol());	
		int t=Math.max(c+1,report.getMaxcol());
		hScrollBar.setVisibleAmount(c);
		if(t<hScrollBar.getMaximum()&&hScrollBar.getValue()>0)				hScrollBar.setMaximum(hScrollBar.getValue()+hScrollBar.getVisibleAmount()+1);	
			if(t>hScrollBar.getMaximum())	hScrollBar.setMaximum(t+1);
			if(hScrollBar.getValue()==0) {
				hScrollBar.setMaximum(t+1);
				hScrollBar.setVisibleAmount(c);
			}
	}

	public void onVerBarRelease(){
		int c=cellgrid.getCurrViewRowCount();
		int t=Math.max(c+1,report.getMaxrow());
		vScrollBar.setMaximum(report.getMaxrow());
	}

	/**
	 * Reached from both adjustment listeners, the wheel handler and setReport, so it reads both
	 * bars each time rather than only the one that changed.
	 */
	public void onBarAdjuest(){
		System.out.println("11->"+hScrollBar.getValue()+":"+vScrollBar.getValue());
		cellgrid.setDisplayPosition(hScrollBar.getValue(), vScrollBar.getValue());
	}

	public void resetBarValue(){
		onHorBarRelease();
		onVerBarRelease();
	}

	@Override
	public void doLayout() {
		super.doLayout();
		resetBarValue();		
	}

	public CellGrid getCellgrid() {
		return cellgrid;
	}

	public void setCellgrid(CellGrid cellgrid) {
		this.cellgrid = cellgrid;
	}
	public Report getReport(){
		return report;
	}
	/**
	 * cellgrid is given the new report first, so the ranges are measured on it. The values are
	 * zeroed before the ranges are recomputed, so onHorBarRelease takes its value==0 branch.
	 */
	public void setReport(Report rep){
		report=rep;
		cellgrid.setReport(rep);
		vScrollBar.setValue(0);
		hScrollBar.setValue(0);
		// Called directly because setValue(0) fires no adjustment event when a bar already stands
		// at 0, and the grid still has to be moved to the origin for the new report.
		onBarAdjuest();
		onVerBarRelease();
		onHorBarRelease();
	}	
}
