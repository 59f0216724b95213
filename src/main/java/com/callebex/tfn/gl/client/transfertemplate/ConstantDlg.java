/*
 * Modal dialog that lists, edits and lets the user pick the transfer constants of the current
 * operator's account set. createContentPanel builds the table (init) and then fills it from table
 * t_gl_transfer_const (loadData). Add, delete and save change the shared dbmodel, and doSave sends
 * only its modified rows to the server before applying the returned results. Confirming a saved
 * row stores its name, which callers read with getConstantname after the dialog closes.
 */
package com.callebex.tfn.gl.client.transfertemplate;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class ConstantDlg extends StandardDialog{
	Category logger=Category.getInstance(ConstantDlg.class);
	public ConstantDlg()
	{
		super(TPMainframe.tpframe,"常量设置",true); 
		// The account set is fixed when the dialog is created and scopes both loading and new
		// rows.
		accountsetid=TUserinfo.getCurrentoperator().getAccountsetid();
	}
	
	JPanel pane=null;
	CEditTableRowindicate table=null;
	DBTableModel dbmodel=null;
	String accountsetid="";
	/**
	 * Stays "" unless the user confirms a saved row in onOk.
	 */
	String constantname="";
	
	/**
	 * Needs pane to exist already. seqid and accountsetid stay in the model for saving but are
	 * removed from the visible table.
	 */
	protected void init(){
		pane.setLayout(new BorderLayout());	
		dbmodel=createDbmodel();
		table=new CEditTableRowindicate(dbmodel);
		table.removeColumn("seqid");
		table.removeColumn("accountsetid");
		
		CEdittableScrollpane csp=new CEdittableScrollpane(table);
		table.initRowhead();
		pane.add(csp,BorderLayout.CENTER);
		
		TableXUIHelper.updateTableHeaderUI(table);
	}
	
	/**
	 * If the select fails, the error is shown and the current rows are left untouched.
	 */
	protected void loadData(){
		RemoteSelectHelper rsh=new RemoteSelectHelper("t_gl_transfer_const");
		rsh.addparam("accountsetid", accountsetid);
		DBTableModel dm=null;
		try {
			dm=rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("读取常量失败:"+e.getMessage());
			return;
		}		
		
		// The old rows are cleared before the loaded data is bound.
		dbmodel.clearAll();
		dbmodel.bindMemds(dm);
		table.tableChanged(new TableModelEvent(dbmodel));
		table.autoSize();
	}
	
	private DBTableModel createDbmodel(){
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		// Primary key; the sequence name lets new rows get their id when saved.
		col = new DBColumnDisplayInfo("seqid", "number", "序列");
		col.setIspk(true);		
		col.setSeqname("T_GL_TRANSFER_CONST_SEQ");		
		infos.add(col);	
		
		col = new DBColumnDisplayInfo("constname", "varchar", "常量名");
		infos.add(col);	
		
		col = new DBColumnDisplayInfo("constvalue", "number", "常量值");
		// Shows 2 to 8 decimals, so 1234.5 displays as "1,234.50".
		col.setNumberDisplayformat("#,##0.00######");
		infos.add(col);	
		
		col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		infos.add(col);			
		
		return new DBTableModel(infos);		
	}

	public void pack() {
		super.pack();
		localCenter();
	}
	public JComponent createBannerPanel() {
		return null;
	}
	
	/**
	 * init must run before loadData, because loadData uses the dbmodel and table that init
	 * creates.
	 */
	public JComponent createContentPanel() {
		pane=new JPanel();
		
		init();
		loadData();
		
		return pane;
	}
	
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();
		//----增加----
		AbstractAction action_add=getAddAbstractAction();		
		JideButton btn_add = new JideButton(action_add);
		bp.add(btn_add);
		//----删除----		
		AbstractAction action_del=getDelAbstractAction();
		JideButton btn_del = new JideButton(action_del);
		bp.add(btn_del);		
		//-----保存----
		AbstractAction action_save=getSaveAbstractAction();		
		JideButton btn_save = new JideButton(action_save);
		bp.add(btn_save);
		//-----确定----
		AbstractAction action_ok=getOKAbstractAction();		
		JideButton btn_ok = new JideButton(action_ok);
		bp.add(btn_ok);
		// -----取消----
		AbstractAction action_cancel=getCancelbstractAction();
		JideButton btn__cancel = new JideButton(action_cancel);
		bp.add(btn__cancel);
		
		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return bp;
	}
	
	private void onAdd(){
		// The row count before the append is the new row's index: with 3 rows, the new row is 3.
		int row=dbmodel.getRowCount() ;//在最后面添加
		dbmodel.appendRow();
		// New rows carry the dialog's account set so they are saved under it.
		dbmodel.setItemValue(row, "accountsetid", accountsetid);
		table.editCellAt(row, 0);		 
		table.tableChanged(new TableModelEvent(dbmodel));

	}
	
	private void onDel(){
		int row=table.getRow();
		if(row<0) return;
		int r=JOptionPane.showConfirmDialog(null, "删除后将不可恢复，是否继续？", "删除确认", JOptionPane.OK_CANCEL_OPTION);
		if(r!=JOptionPane.OK_OPTION) return;
		//1: 新增未保存的行
		if(dbmodel.getdbStatus(row)==DBTableModel.STATUS_NEW){
			dbmodel.removeRow(row);
			table.tableChanged(new TableModelEvent(dbmodel));
		}else{
			//3: 标记为删除
			dbmodel.setdbStatus(row, DBTableModel.STATUS_DELETED);
			doSave();			
		}		
	}
	
	private void onSave(){	
		doSave();
	}
	
	private void doSave(){
		
		// Ends any cell edit so the typed value is included in getModifiedData.
		table.stopEdit();
		DBTableModel dm=dbmodel.getModifiedData();
		if(dm==null||dm.getRowCount()==0) return;
		
		//check
		String constname="";
		String constvalue="";
		// Rows marked deleted skip the checks. The first row with an empty name or value stops the
		// save, and nothing is sent.
		for(int r=0;r<dm.getRowCount();r++){
			if(dm.getdbStatus(r)==DBTableModel.STATUS_DELETED) continue;
			//常量名
			constname=dm.getItemValue(r, "constname");
			if(constname==null||constname.length()==0){
				ErrorManager.showError("常量名不能为空!");
				return;
			}
			//常量值
			constvalue=dm.getItemValue(r, "constvalue");
			if(constvalue==null||constvalue.length()==0){
				ErrorManager.showError("常量值不能为空!");
				return;
			}			
		}
		//save
		DataCommand dc=new DataCommand();
		dc.setDbmodel(dm);
		ClientRequest req=new ClientRequest("GL:保存自动转账常量");
		req.addCommand(dc);
		ServerResponse resp=null;
		try {
			resp=SendHelper.sendRequest(req);			
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("保存失败:"+e.getMessage());
		}
		// A failed send is reported, and local rows keep their modified status.
		if(resp==null) return;
		String result=resp.getCommand();
		// Any reply other than "+OK" is shown as the error text, and local statuses stay
		// unchanged.
		if(!result.equals("+OK")){
			ErrorManager.showError(result);
			return;
		}
		// The line results come from the second command of the reply.
		ResultCommand rs=(ResultCommand)resp.commandAt(1);
		
		//根据result定位dbmodel中的值
		dbmodel.setResult(rs.getLineresults());		
		
		//删除临时数据
		dbmodel.clearDeleted();
		
		table.tableChanged(new TableModelEvent(dbmodel));
	}
	
	/**
	 * Only a row whose status is saved can be chosen, so unsaved edits are never returned.
	 */
	protected void onOk(){
		int row=table.getRow();
		if(row<0) return;
		//0: 已保存
		if(dbmodel.getdbStatus(row)!=DBTableModel.STATUS_SAVED){
			ErrorManager.showError("选中的常量没有保存！");
			return;
		}
		constantname=dbmodel.getItemValue(row, "constname");
		setDialogResult(RESULT_AFFIRMED);
		setVisible(false);
	}
	
	/**
	 * Leaves constantname as it was, so a cancelled dialog still returns "" unless a row was
	 * confirmed earlier.
	 */
	protected void onCancel(){
		setDialogResult(RESULT_CANCELLED);
		setVisible(false);
	}	
	
	/**
	 * Each action factory wraps one handler; the label shown is the action name.
	 */
	protected AbstractAction getAddAbstractAction() {
		AbstractAction actionadd = new AbstractAction("新增") {
			private static final long serialVersionUID = 1L;	
			public void actionPerformed(ActionEvent e) {
				onAdd();
			}
		};
		return actionadd;
	}
	
	protected AbstractAction getDelAbstractAction() {
		AbstractAction actiondel = new AbstractAction("删除") {
			private static final long serialVersionUID = 1L;	
			public void actionPerformed(ActionEvent e) {
				onDel();
			}
		};
		return actiondel;
	}
	
	protected AbstractAction getSaveAbstractAction() {
		AbstractAction actionsave = new AbstractAction("保存") {
			private static final long serialVersionUID = 1L;	
			public void actionPerformed(ActionEvent e) {
				onSave();
			}
		};
		return actionsave;
	}
	
	protected AbstractAction getOKAbstractAction() {
		AbstractAction actionok = new AbstractAction("确定") {
			private static final long serialVersionUID = 1L;	
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		};
		return actionok;
	}
	
	protected AbstractAction getCancelbstractAction() {
		AbstractAction cancel = new AbstractAction("关闭") {
			private static final long serialVersionUID = 1L;	
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};
		return cancel;
	}
	
	public String getConstantname(){
		return constantname;
	}
}
