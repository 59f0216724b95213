/*
 * Draws one report page through a ReportPrinter and keeps track of which page is shown. Pages use
 * a single index that paint splits into a vertical and a horizontal page number. setPageno and
 * setScale both repaint after changing state.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class PreviewPanel extends JPanel {

	
	Report  report;
	
	int pageindex = 0;
	
	ReportPrinter printer;
	
	public PreviewPanel(Report report) {
		this.report = report;
		
		this.printer = new ReportPrinter(report, true);
	}
	
	public void setPageno(int pageno){
		if(pageno < 0)
			pageno =0;
		// Clamps the index into the range 0 to getmaxpage()-1; with 5 pages, 9 becomes 4.
		if(pageno  >=printer.getmaxpage())
			pageno = printer.getmaxpage()-1;
		pageindex = pageno;
		repaint();
	}


	public int getPageno(){
		return pageindex;
	}
	public Dimension getPreferredSize(){
		// In landscape the configured width and height are swapped.
		if(report.getPageConfig().isLandscape()){
			return new Dimension(report.getPageConfig().getHeightPixel(),report.getPageConfig().getWidthPixel());
		}
		else{
			return new Dimension(report.getPageConfig().getWidthPixel(), report.getPageConfig().getHeightPixel());
		}
	}
	
	
	public void paint(Graphics g){
		

		// With 3 horizontal pages, index 7 gives page 2 and horizontal page 1.
		int pageno = pageindex/printer.getHorizontalPagecount();
		int hpageno = pageindex%printer.getHorizontalPagecount();
		
		Graphics2D g2  =(Graphics2D)g;
		printer.printPage(g2,pageno,hpageno);
		
		
	}

	public double getScale(){
		return printer.getScale();
	}
	
	public void setScale(double scale){
		printer.setScale(scale);
		repaint();
	}

}
