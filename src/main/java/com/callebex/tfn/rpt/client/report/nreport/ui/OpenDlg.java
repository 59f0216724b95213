/*
 * Dialog listing the user's reports that lets them create, open, delete or rename one from a
 * toolbar, and open one by double-click. Each action goes through the report store and designer
 * from ClientContext, while the embedded MyReportTable supplies the selected name and id. When
 * openwindown is true, new and open first hide this dialog and show a fresh RptMainFrame before
 * handing work to the designer.
 */
package com.callebex.tfn.rpt.client.report.nreport.ui;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

public class OpenDlg extends CDialogOkcancel implements ActionListener{
	
	private static final long serialVersionUID = 1L;

	MyReportTable table;
	
	boolean openwindown = true;
	
	JToolBar toolbar;
	
	public OpenDlg(JFrame owner){
		super(owner,"我的报表");
		init();
	}
	
	private void init(){
		this.getContentPane().setLayout(new BorderLayout());	
		createToolbar();
		table = new MyReportTable();
		this.getContentPane().add(toolbar,BorderLayout.NORTH);
		this.getContentPane().add(table,BorderLayout.CENTER);
		localCenter();
		table.table.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent event){
				// Only a left-button double click opens a report; single clicks just select.
				if(event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2){
					doopen();
				}
			}
		});
	}
	
	private void createToolbar(){
		toolbar = new JToolBar();
		JButton comp = new JButton("新建");
		comp.addActionListener(this);
		toolbar.add(comp);
		
		comp = new JButton("打开");
		comp.addActionListener(this);
		toolbar.add(comp);
		
		comp = new JButton("删除");
		comp.addActionListener(this);
		toolbar.add(comp);
		
		comp = new JButton("改名");
		comp.addActionListener(this);
		toolbar.add(comp);
	}
	
	/**
	 * A JButton built with a label uses that label as its action command, so the toolbar texts are
	 * matched here.
	 */
	public void actionPerformed(ActionEvent e){
		super.actionPerformed(e);
		String cmd = e.getActionCommand();
		if(cmd.equals("新建")){
			donew();
		}else if(cmd.equals("打开")){
			doopen();
		}else if(cmd.equals("删除")){
			dodel();
		}else if(cmd.equals("改名")){
			doRename();
		}
		System.out.println(cmd);
	}
	
	/**
	 * Cancelling the input gives null, which is handled like an empty name. Example: renaming A to
	 * B stops with an error if the store already has an id for B; otherwise A is downloaded,
	 * renamed, given A's id and saved, and then the row is relabelled.
	 */
	private void doRename(){
		try{
			String name = JOptionPane.showInputDialog("请输入新名称");
			if(name == null || name.length() == 0){
				throw new Exception("报表名称不能为空");
			}
			if(name.equals(table.getSelectReport())){
				return;
			}
			String id = ClientContext.getReportStore().getReportId(name);
			if(id.length() > 0){
				throw new Exception("报表名不能重复");
			}
			ReportModel model = ClientContext.getReportStore().download(table.getSelectReport());
			model.setName(name);
			model.setReportId(table.getReportId());
			ClientContext.getReportStore().save(model);
			table.setReName(name);
		}catch(Exception e){
			CMessageDialog.errorMessage("error",e.getMessage());
		}
	}
	
	private void dodel(){
		int i = JOptionPane.showConfirmDialog(null, "确定要删除报表吗?");
		if(i == JOptionPane.YES_OPTION){
			// The row is removed locally only after the store reports that the delete worked.
			if(ClientContext.getReportStore().delReport(table.getReportId(),table.getSelectReport()))
			{
				table.removeSelectRow();
			}
		}
	}
	
	private void doopen(){
		if(openwindown){
			openwindow();
		}
		String reportname = table.getSelectReport();
		if(reportname == null || reportname.length() == 0){
			CMessageDialog.infoMessage("提示", "请选择一个报表");
			return;
		}
		try{
			ReportModel model = ClientContext.getReportStore().download(reportname);
			model.setReportId(table.getReportId());
			// The scale is reset before the model opens; dispose runs only after a successful
			// open, so on error the dialog is not disposed.
			ClientContext.getDesigner().onResetScalerate(model);
			ClientContext.getDesigner().open(model,false);
			this.dispose();
		}catch(Exception ex){
			CMessageDialog.errorMessage("error",ex.getMessage());
		}
	}
	
	private void donew(){
		if(openwindown){
			openwindow();
		}
		ClientContext.getDesigner().donew();
		dispose();
	}
	public void openwindow(){
		RptMainFrame frame = new RptMainFrame();
		// setSize after pack replaces the packed size with 800 by 600.
		frame.pack();
		frame.setSize(800, 600);
		this.setVisible(false);
		frame.setVisible(true);
	}

	public boolean isOpenwindown() {
		return openwindown;
	}

	public void setOpenwindown(boolean openwindown) {
		this.openwindown = openwindown;
	}

	public static void main(String[] args){
		Init.init();
		UIFaceManager.installFace();
		OpenDlg dlg = new OpenDlg(null);
		dlg.pack();
		dlg.setVisible(true);
	}
}
