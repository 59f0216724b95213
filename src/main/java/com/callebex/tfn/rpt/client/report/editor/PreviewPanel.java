/*
 * Draws one page of a report through a ReportPrinter built in preview mode. pageindex is a flat
 * index that paint splits into a vertical page and a horizontal page.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.tfn.rpt.client.report.model.Report;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public  class PreviewPanel extends JPanel{
	Report report;
	int pageindex=0;
	ReportPrinter printer;
	public PreviewPanel(Report report) {
		this.report=report;
		printer=new ReportPrinter(report,true);
	}
	
	public void setPageno(int pageno){
		if(pageno<0)pageno=0;
		// The upper clamp runs after the lower one: with 3 pages, a request for 5 becomes 2. With
		// 0 pages, the index becomes -1.
		if(pageno>=printer.getmaxpage()) pageno =printer.getmaxpage()-1;
		pageindex=pageno;
		this.repaint();
	}
	public int getPageno(){
		return pageindex;
	}
	
	public Dimension getPreferredSize() {
		// Landscape swaps the page's pixel width and height.
		if(report.getPageConfig().isLandscape())
			return new Dimension(report.getPageConfig().getHeightPixel(),report.getPageConfig().getWidthPixel());
		return new Dimension(report.getPageConfig().getWidthPixel(),report.getPageConfig().getHeightPixel());
	}
	public void paint(Graphics g) {
			// With 2 horizontal pages, index 5 gives vertical page 2 and horizontal page 1.
			int pageno=pageindex/printer.getHorizontalPagecount();
			int hpageno=pageindex%printer.getHorizontalPagecount();
			 Graphics2D g2=((Graphics2D)g);
			 g2.clearRect(0, 0, getWidth(), getHeight());
			 printer.printPage(g2, pageno,hpageno);
	}
	
	public double getScale(){
		return printer.getScale();
	}
	
	public void setScale(double scale){
		printer.setScale(scale);
		this.repaint();
	}
}
