/*
 * Hosts a BI report frame inside a tab page in one of two modes. Read mode with a report name
 * loads that report into a BIReportFrame and embeds its content pane. Otherwise a
 * ReportcanvasFrame's content panel is moved into the editor for design work. The toolbar buttons
 * depend on the mode, and every click is forwarded to the frame that init stored in listener.
 * initlayout must run after init, because it places the bar and editor that init creates.
 */
package com.callebex.tfn.bireport;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.npbi.client.design.BIReportFrame;
import com.callebex.npbi.client.design.ReportcanvasFrame;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class BiRptMainPanel extends SplitpagerunJpane implements ActionListener{
	
	boolean isread; 
	String reportname;
	public BiRptMainPanel(String reportname,boolean isread){
		// Both fields are set before init() is called, because init reads them to pick the mode
		// and the buttons.
		this.reportname = reportname;
		this.isread = isread; 
		this.init();
		if (isread){
			this.setName("查看管理报表");
		}
	}
	@SuppressWarnings("static-access")
	@Override
	public void init(){
		super.init();
		createMenu();
		// With isread true, reportname must not be null. An empty name falls through to the design
		// canvas even in read mode.
		if (isread && reportname.length()>0){
			BIReportFrame frm = new BIReportFrame();
			listener = frm;
			frm.setOpname(reportname);
			try {
				frm.load();
			} catch (Exception e) {
				// A load failure is only shown as a message; the frame is still embedded.
				CMessageDialog.infoMessage("提示", e.getMessage());
			}
			// Only the first init builds the editor. A later call replaces listener but keeps the
			// existing editor.
			if (editor == null) {
				editor = new JPanel(new BorderLayout());
				editor.add(frm.getContentPane());
				frm.getContentPane().validate();
				frm.getContentPane().doLayout();
				editor.doLayout();				
			}
		}else{
			ReportcanvasFrame frm = new ReportcanvasFrame();
			listener = frm;
			if (editor == null) {
				editor = new JPanel(new BorderLayout());
				// The content panel is taken out of the frame and placed in the editor, since a
				// Swing component can have only one parent.
				frm.getContentPane().remove(frm.contentPanel);
				editor.add(frm.contentPanel);
				frm.getContentPane().validate();
				frm.getContentPane().doLayout();
				editor.doLayout();		
				frm.contentPanel.validate();
				frm.contentPanel.doLayout();
				frm.contentPanel.revalidate();
				frm.contentPanel.repaint();
			}
		}
	}
	
	public void initlayout() {
		this.setLayout(new BorderLayout());
		this.add(bar,BorderLayout.NORTH);
		this.add(editor,BorderLayout.CENTER);
	}

	JMenuBar bar ;
	/**
	 * Design mode gets new/open/setupop/save/upload and read mode gets
	 * retrieve/doprint/export/exporttxt. These action command strings are what the frame receives.
	 */
	public void createMenu(){
		bar = new JMenuBar();
		JButton tbp = null;
		if (!isread){
			tbp=new JButton("新建");
			tbp.setOpaque(false);
			tbp.setActionCommand("new");
			tbp.addActionListener(this);
			bar.add(tbp);
			tbp=new JButton("打开");
			tbp.setOpaque(false);
			tbp.setActionCommand("open");
			tbp.addActionListener(this);
			bar.add(tbp);
			tbp=new JButton("设置名称");
			tbp.setOpaque(false);
			tbp.setActionCommand("setupop");
			tbp.addActionListener(this);
			bar.add(tbp);
			tbp=new JButton("保存");
			tbp.setOpaque(false);
			tbp.setActionCommand("save");
			tbp.addActionListener(this);
			bar.add(tbp);
			tbp=new JButton("上传");
			tbp.setOpaque(false);
			tbp.setActionCommand("upload");
			tbp.addActionListener(this);
			bar.add(tbp);
		}else{
			tbp=new JButton("查询数据");
			tbp.setOpaque(false);
			tbp.setActionCommand("retrieve");
			tbp.addActionListener(this);
			bar.add(tbp);
			tbp=new JButton("打印");
			tbp.setOpaque(false);
			tbp.setActionCommand("doprint");
			tbp.addActionListener(this);
			bar.add(tbp);
			tbp=new JButton("导出数据到EXCEL");
			tbp.setOpaque(false);
			tbp.setActionCommand("export");
			tbp.addActionListener(this);
			bar.add(tbp);
			tbp=new JButton("导出数据到TXT格式");
			tbp.setOpaque(false);
			tbp.setActionCommand("exporttxt");
			tbp.addActionListener(this);
			bar.add(tbp);
		}
		
	}

	JPanel editor = null;
	ActionListener listener = null;
	@Override
	public void actionPerformed(ActionEvent e) {
		// listener is null until init has run.
		listener.actionPerformed(e);
	}
	
}
