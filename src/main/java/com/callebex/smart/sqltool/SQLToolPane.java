/*
 * Swing console for running SQL on the server, with a text editor and button row on the left and a
 * tab pane of result tables on the right. Executing sends the selected text, or else the whole
 * text, as a remote-SQL request. On a "+OK" reply the second response command is shown as an info
 * line, and each later DataCommand's table model is collected in dbmodelvec; updateResultTable
 * turns those models into one tab each. The procedure button sends the SqlProcDlg form model
 * instead, the data-processing button sends a command chosen in AlterCommandDlg, and export writes
 * the selected tab's table to Excel. editarea and infolabel are created by the nested EditPane and
 * shared with the outer methods.
 */
package com.callebex.smart.sqltool;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.excelmanager.ExportExcelService;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.apache.log4j.Category;

public class SQLToolPane extends JPanel {

	Category  logger=Category.getInstance(SQLToolPane.class);
	
	private static final long serialVersionUID = 1L;
	SQLToolDlg dlg=null;
	
	public SQLToolPane(SQLToolDlg dlg) {
		this.dlg=dlg;
		initPane();
	}

	protected void initPane(){
		this.setLayout(new BorderLayout());
		editpane=new EditPane();
		resultpane=new ResultPane();
		JSplitPane jspparam=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		jspparam.setDividerSize(5);
		jspparam.setLeftComponent(editpane);
		jspparam.setRightComponent(resultpane);
		jspparam.setDividerLocation(500);
		this.add(jspparam, BorderLayout.CENTER);
	}
	
	EditPane  editpane=null;
	ResultPane  resultpane=null;

	JTextArea   editarea=null;
	JLabel infolabel=null;
	
	/**
	 * Holds the result models from the latest run. It is cleared at the start of each execution
	 * and procedure call and read by updateResultTable.
	 */
	Vector<DBTableModel> dbmodelvec=new Vector<DBTableModel>(); 
	
	class EditPane extends JPanel{
		private static final long serialVersionUID = 1L;
		
		public EditPane() {
			initEdit();
		}
		
		ButtonPane btnpane=null;
		
		private void initEdit(){
			this.setLayout(new BorderLayout());
			btnpane=new ButtonPane();
			this.add(btnpane,BorderLayout.NORTH);
			editarea=new JTextArea(12,80);
			editarea.setLineWrap(true);
			editarea.setFont(new Font("宋体",Font.PLAIN,16));
			this.add(editarea,BorderLayout.CENTER);
			
			infolabel=new JLabel("查询/更新/删除信息");
			this.add(infolabel,BorderLayout.SOUTH);
			
		}
	}
	class ButtonPane extends JPanel implements ActionListener{
		private static final long serialVersionUID = 1L;
		public ButtonPane() {
			initButton();
		}
		JButton btn=null;
		private void initButton(){
			this.setLayout(new GridLayout(1,4));
			this.setLayout(new FlowLayout(FlowLayout.LEFT));
			btn=new JButton("执行SQL");
			btn.setActionCommand("exec");
			btn.addActionListener(this);
			this.add(btn);
			
			btn=new JButton("存储过程");
			btn.setActionCommand("proc");
			btn.addActionListener(this);
			this.add(btn);
			
			btn=new JButton("导出结果");
			btn.setActionCommand("export");
			btn.addActionListener(this);
			this.add(btn);
			
			btn=new JButton("数据处理");
			btn.setActionCommand("alterdata");
			btn.addActionListener(this);
			this.add(btn);
			
			btn=new JButton("退出");
			btn.setActionCommand("exit");
			btn.addActionListener(this);
			this.add(btn);
		}
		/**
		 * Each action command set in initButton maps to one handler; any other command does
		 * nothing.
		 */
		public void actionPerformed(ActionEvent e) {
			String cmd=e.getActionCommand();
			if ("exec".equals(cmd)) onExec();
			else if ("export".equals(cmd)) onExport();
			else if ("exit".equals(cmd)) onExit();
			else if ("proc".equals(cmd)) onProc();
			else if ("alterdata".equals(cmd)) onAlterData();
		}
	}
	
	class ResultPane extends JPanel {
		private static final long serialVersionUID = 1L;
		public ResultPane() {
			initResult();
		}
		private void initResult(){
			this.setLayout(new BorderLayout());
			this.setPreferredSize(new Dimension(500,500));
			this.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		}
	}

	/**
	 * The chosen command becomes the request's name with no further arguments, and only a "+OK"
	 * reply counts as success. Cancelling returns at once, and a send failure shows the error and
	 * returns. The result tabs are never touched here.
	 */
	private void onAlterData() {
		AlterCommandDlg dlg=new AlterCommandDlg();
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult()!=AlterCommandDlg.RESULT_AFFIRMED) return;
		String command=dlg.getCommand();
		ClientRequest req=new ClientRequest(command);
		ServerResponse resp=null;
		try{
			resp=SendHelper.sendRequest(req);
		}catch(Exception e){
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return;
		}
		String cmd=resp.getCommand();
		if ("+OK".equals(cmd)){
			CMessageDialog.infoMessage("提示", "命令"+command+"执行完成！");
		}else{
			CMessageDialog.errorMessage("", "命令"+command+"执行失败！");
		}
		
	}

	/**
	 * Walks the component tree that updateResultTable builds: resultpane's first child is the tab
	 * pane, and each tab is a JPanel whose first child is the scroll pane holding the table.
	 * Changing that layout means changing these casts. Nothing happens before the first run,
	 * because resultpane is still empty, or when the tab pane has no tabs.
	 */
	private void onExport() {
		if (resultpane.getComponentCount()==0) return;
		JTabbedPane tabpane=(JTabbedPane)resultpane.getComponent(0);
		if (tabpane==null) return;
		JPanel jp=(JPanel)tabpane.getSelectedComponent();
		if (jp==null) return;
		JScrollPane jsp=(JScrollPane)jp.getComponent(0);
		if (jsp==null) return;
		CEditTableRowindicate table=(CEditTableRowindicate)jsp.getViewport().getComponent(0);
		if (table==null) return;
		DBTableModel dbmodel=table.getDbmodel();
		if (dbmodel==null) return;
		ExportExcelService es=new ExportExcelService("sql执行结果","执行结果");
		es.export(dbmodel);
	}

	private void onExit() {
		dlg.onExit();
	}

	/**
	 * Selected text wins over the whole text, and whitespace-only input is ignored. The SQL is
	 * trimmed before sending, so a selection of "  select 1 " is sent as "select 1".
	 */
	private void onExec() {
		String sql=editarea.getSelectedText();
		if (sql==null||sql.length()==0||sql.trim().length()==0){
			sql=editarea.getText();
		}
		if (sql==null||sql.length()==0||sql.trim().length()==0) return;
		dbmodelvec.clear();
		ClientRequest req=new ClientRequest("远程执行SQL");
		req.addCommand(new StringCommand("exec"));
        req.addCommand(new StringCommand(sql.trim()));
        ServerResponse resp=null;
        try{
        	resp=SendHelper.sendRequest(req);
		}catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			// dbmodelvec is already cleared, so a failed send rebuilds the result area empty
			// instead of leaving the previous results on screen.
			updateResultTable();
			return;
		}
        String cmd=resp.getCommand();
        // In the reply, index 1 is the info text and indexes 2 to count-1 are result tables; a
        // count of 4, for example, gives two tabs. Any other reply command is shown as the error
        // text.
        if (cmd.equals("+OK")){
        	String info=((StringCommand)resp.commandAt(1)).getString();
        	infolabel.setText(info);
        	int cnt=resp.getCommandcount();
        	for (int i=2;i<cnt;i++){
        		DataCommand dc=(DataCommand)resp.commandAt(i);
            	DBTableModel  dbmodel=dc.getDbmodel();
            	dbmodelvec.add(dbmodel);
        	}
        }else
        	CMessageDialog.errorMessage("提示", cmd);
		updateResultTable();    	
	}
	
	/**
	 * Rebuilds the tab pane from scratch each time. Null models are skipped and the counter only
	 * grows for added tabs, so the tab titles stay consecutive. validate and repaint are needed
	 * because the components change on a container that may already be showing.
	 */
	private  void updateResultTable(){
    	resultpane.removeAll();
    	JTabbedPane tabpane=new JTabbedPane();
    	int i=1;
    	for (DBTableModel dbmodel:dbmodelvec){
    		if (dbmodel==null) continue;
    		JPanel jp=new JPanel();
    		jp.setLayout(new BorderLayout());
    		
	    	CEditTableRowindicate table=new CEditTableRowindicate(dbmodel);
	    	JScrollPane jsp=new JScrollPane(table);
	        table.initRowhead();
	        table.setReadonly(true);
	        TableXUIHelper.updateTableBodyUI(table,true);
	        jp.add(jsp, BorderLayout.CENTER);
	        tabpane.add("结果集"+i,jp);
	        i++;
    	}
        resultpane.add(tabpane,BorderLayout.CENTER);
        resultpane.validate();
        resultpane.repaint();
	}
	
	/**
	 * dbmodelvec is cleared before the dialog opens. On success the reply only updates the info
	 * label, so the result area is rebuilt with no tabs. On cancel the tabs already shown are left
	 * as they were.
	 */
	private void onProc() {
		dbmodelvec.clear();
		SqlProcDlg dlg=new SqlProcDlg();
		dlg.pack();
		dlg.setVisible(true);
		if (!dlg.isOk()) return;
		// The dialog's form model, filled by its onOk, is sent as a DataCommand after the "proc"
		// marker.
		DBTableModel dm=dlg.pane.getDbmodel();
		DataCommand dc=new DataCommand();
		dc.setDbmodel(dm);
		ClientRequest req=new ClientRequest("远程执行SQL");
		req.addCommand(new StringCommand("proc"));
        req.addCommand(dc);
		ServerResponse resp=null;
        try{
        	resp=SendHelper.sendRequest(req);
		}catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}
        String cmd=resp.getCommand();
        if (cmd.equals("+OK")){
        	String info=((StringCommand)resp.commandAt(1)).getString();
        	infolabel.setText(info);
        }else
        	CMessageDialog.errorMessage("提示", cmd);
        updateResultTable();
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(1024,600);
	}

}
