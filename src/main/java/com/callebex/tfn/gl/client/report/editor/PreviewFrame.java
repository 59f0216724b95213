/*
 * A print-preview window with a toolbar of five buttons above a scroll pane that holds a
 * PreviewPanel for the report. The PreviewPanel sits inside a plain panel laid out by MyLayout,
 * which centers it and gives the scroll pane its size to scroll over. Toolbar presses change the
 * preview's page or scale, or ask the designer to print.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class PreviewFrame extends JFrame   implements ActionListener{

	
	
	Report report;
	DesignerIF desinger;
	JButton btnNextPage;
	JButton btnPrePage;
	JButton btnPrint;
	JButton btnBig;
	JButton btnSmall;
	PreviewPanel pp;
	
	
	
	public PreviewFrame(Report report,DesignerIF desinger) {
		super("打印预览");
		this.report = report;
		this.desinger = desinger;
		init();
	}
	
	private void init(){
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		
		btnNextPage = new JButton("下一页");
		btnNextPage.setPreferredSize(new Dimension(80,20));
		btnNextPage.addActionListener(this);
		
		btnPrePage = new JButton("上一页");
		btnPrePage.setPreferredSize(new Dimension(80,20));
		btnPrePage.addActionListener(this);
		
		
		btnPrint = new JButton("打印");
		btnPrint.setPreferredSize(new Dimension(80,20));
		btnPrint.addActionListener(this);
		
		btnBig = new JButton("放大");
		btnBig.setPreferredSize(new Dimension(80,20));
		btnBig.addActionListener(this);
		
		btnSmall = new JButton("缩小");
		btnSmall.setPreferredSize(new Dimension(80,20));
		btnSmall.addActionListener(this);
		
		JToolBar toobar = new JToolBar();
		toobar.add(btnNextPage);
		toobar.add(btnPrePage);
		toobar.add(btnPrint);
		toobar.add(btnBig);
		toobar.add(btnSmall);
		cp.add(toobar,BorderLayout.NORTH);
		// MyLayout must receive the same PreviewPanel that is added to the panel, because it sizes
		// and places only that one.
		pp = new PreviewPanel(report);
		
		JPanel  previewpanel = new JPanel();
		previewpanel.setLayout(new MyLayout(pp));
		previewpanel.add(pp);
		JScrollPane jsp = new JScrollPane(previewpanel);
		cp.add(jsp,BorderLayout.CENTER);
		
	
	}

	
	public void actionPerformed(ActionEvent e){
		// Page steps of one go through setPageno, which clamps at the first and last page, so
		// pressing again at either end changes nothing.
		if(e.getSource()== btnNextPage)  
			 pp.setPageno(pp.getPageno()+1);
		else if(e.getSource() ==btnPrePage) 
			pp.setPageno(pp.getPageno()-1);
		else if(e.getSource() ==btnPrint) 
			desinger.print();
		else if(e.getSource()==btnBig) { 
			// The report is marked dirty before each zoom step of 0.05, and the scale itself is
			// held by the panel's printer. For example, two zoom-in presses from a scale of 1.0
			// give 1.1.
			report.setDirty(true);
			pp.setScale(pp.getScale()+0.05);
		}
		else if(e.getSource() ==btnSmall) {
			report.setDirty(true);
			pp.setScale(pp.getScale()-0.05);
		}
	}
		
	
	
	
}
