/*
 * Runs the note management screen. On init it loads every note of the current operator's account
 * set from view t_cm_note_v into the bound component, which is kept read-only. Toolbar commands go
 * by name to handlers that check the selected row's usestatus, open a dialog and, if it is
 * confirmed, send the dialog's model with a save flag to the server. After a successful status
 * change or edit, the single row is fetched again by noteid and bound back in place. Deletes use
 * their own request and remove the row locally.
 */
package com.callebex.tfn.cm.note;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class NoteController extends STEditmodeController {
	Category logger = Category.getInstance(NoteController.class);
 
	public void onInitController(String compnames)
	{
		super.onInitController(compnames);
		
		// The list is loaded here, after super.onInitController has set up comp, and again only on
		// the refresh command.
		doQuery();
		comp.setEditable(false);
		comp.setController(this);
	}
	
	/**
	 * onKeycmdHandler compares incoming commands against these exact strings, and onInitAuthmap
	 * uses the same strings as authorization keys; the refresh command has no authorization entry.
	 */
	private static String CMD_ADDNOTE = "新增票据"; 
	private static String CMD_DELNOTE = "删除票据";
	private static String CMD_EDITNOTE = "编辑票据";
	private static String CMD_RECEIVENOTE = "领取票据"; 
	private static String CMD_REIMBURSENOTE = "票据划账";
	private static String CMD_INVALIDNOTE = "作废票据";
	private static String CMD_REFRESHNOTE = "刷新";
	
	//授权项初始化
	public void onInitAuthmap()
	{
		methodauthmap.put(CMD_ADDNOTE, AuthConstant.button_cm_note_add);
		methodauthmap.put(CMD_DELNOTE, AuthConstant.button_cm_note_del);
		methodauthmap.put(CMD_EDITNOTE, AuthConstant.button_cm_note_edit);
		methodauthmap.put(CMD_RECEIVENOTE, AuthConstant.button_cm_note_receive);
		methodauthmap.put(CMD_REIMBURSENOTE, AuthConstant.button_cm_note_reimburse);
		methodauthmap.put(CMD_INVALIDNOTE, AuthConstant.button_cm_note_invalid);
	}
	

	/**
	 * Every command, matched or not, is also passed on to the superclass handler after the local
	 * branch runs.
	 */
	protected void onKeycmdHandler(String cmd)
	{
		if(cmd.equals(CMD_ADDNOTE)){
			onAddNote();
		}else if(cmd.equals(CMD_DELNOTE)){
			onDelNote();
		}else if(cmd.equals(CMD_RECEIVENOTE)){
			onReceiveNote();
		}else if(cmd.equals(CMD_REIMBURSENOTE)){
			onReimburseNote();
		}else if(cmd.equals(CMD_INVALIDNOTE)){
			onInvalidNote();
		}else if(cmd.equals(CMD_EDITNOTE)){
			onEditNote();
		}else if(cmd.equals(CMD_REFRESHNOTE)){
			doQuery();
		}
		super.onKeycmdHandler(cmd);
	}
	
	private void onAddNote()
	{
		NoteAddDlg dlg = new NoteAddDlg();
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk()) return;
		
		DBTableModel dbmodel = dlg.getNoteDbmodel();
		// Flag "0" with row -1 marks an add; onSaveNote returns without touching the grid for "0",
		// so the new note shows up only after a refresh.
		onSaveNote(dbmodel, "0", -1);
	}
	
	private void onDelNote()
	{
		int row = comp.getRow();
		if(row < 0) return;
		
		int r = JOptionPane.showConfirmDialog(null,"数据删除后不可恢复，是否继续？","询问",JOptionPane.OK_CANCEL_OPTION);
		if(r != JOptionPane.OK_OPTION) return;
		
		// Only notes still at usestatus "0" (new, not yet received) may be deleted.
		String usestatus = comp.getDbmodel().getItemValue(row, "usestatus");
		if(!usestatus.equals("0")){
			ErrorManager.showError("非新增未领用的票据，不可删除！");
			return;
		}
		
		String noteid = comp.getDbmodel().getItemValue(row, "noteid");
		ClientRequest req = new ClientRequest("CM:出纳删除票据管理");
		req.addCommand(new StringCommand(noteid));
		
		ServerResponse resp=null;
		try{
			resp = SendHelper.sendRequest(req);
		}catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		// The server signals success with the command "+OK"; any other reply text is shown to the
		// user as the error.
		String cmd = resp.getCommand();
		if(!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			return;
		}
		
		// The local row is removed only after the server has confirmed the delete.
		comp.getDbmodel().removeRow(row);
		comp.dataChanged();
		
		// Selection stays on the same index, which now holds the next note; if the last row was
		// deleted it moves to row 0. Example: with 5 rows, deleting row 4 leaves 4 rows, 4 is not
		// greater than 4, so row 0 is selected. An emptied table gets no selection.
		if(comp.getRowcount()>row)
			comp.setRow(row);
		else if(comp.getRowcount()>0)
			comp.setRow(0);
	}
	
	private void onReceiveNote()
	{
		int row = comp.getRow();
		if(row < 0) return;
		
		// Receiving requires usestatus "0"; reimbursing and voiding below require "1".
		String usestatus = comp.getDbmodel().getItemValue(row, "usestatus");
		if(!usestatus.equals("0")){
			ErrorManager.showError("非新增的票据，不可领用！");
			return;
		}
		
		String noteid = comp.getDbmodel().getItemValue(row, "noteid");
		NoteReceiveDlg dlg = new NoteReceiveDlg("领用票据", noteid);
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk()) return;
		
		DBTableModel dbmodel = dlg.getNoteDbmodel();
		onSaveNote(dbmodel, "1", row);
	}
	
	private void onReimburseNote()
	{
		int row = comp.getRow();
		if(row < 0) return;
		
		String usestatus = comp.getDbmodel().getItemValue(row, "usestatus");
		if(!usestatus.equals("1")){
			ErrorManager.showError("非领用的票据，不可划账！");
			return;
		}
		
		String noteid = comp.getDbmodel().getItemValue(row, "noteid");
		NoteReimburseDlg dlg = new NoteReimburseDlg("票据划账", noteid);
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk()) return;
		
		DBTableModel dbmodel = dlg.getNoteDbmodel();
		onSaveNote(dbmodel, "2", row);
	}
	
	private void onInvalidNote()
	{
		int row = comp.getRow();
		if(row < 0) return;
		
		String usestatus = comp.getDbmodel().getItemValue(row, "usestatus");
		if(!usestatus.equals("1")){
			ErrorManager.showError("非领用的票据，不可作废！");
			return;
		}
		
		String noteid = comp.getDbmodel().getItemValue(row, "noteid");
		NoteInvalidDlg dlg = new NoteInvalidDlg("作废票据", noteid);
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk()) return;
		
		DBTableModel dbmodel = dlg.getNoteDbmodel();
		onSaveNote(dbmodel, "3", row);
	}
	
	private void onEditNote()
	{
		int row = comp.getRow();
		if(row < 0) return;
		
		// Editing has no status check here; the status is passed to the dialog, which decides
		// which columns can be changed.
		String noteid = comp.getDbmodel().getItemValue(row, "noteid");
		String usestatus = comp.getDbmodel().getItemValue(row, "usestatus"); 
		
		NoteEditDlg dlg = new NoteEditDlg("编辑票据", noteid, usestatus);
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk()) return;
		
		DBTableModel dbmodel = dlg.getNoteDbmodel();
		onSaveNote(dbmodel, "4", row);
	}
	
	/**
	 * If the select fails it returns before clearAll, so the rows already shown stay on screen.
	 */
	private void doQuery()
	{
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_note_v");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm = null;
		try{
			dm = rsh.select();
		}catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		comp.getDbmodel().clearAll();
		comp.getDbmodel().bindMemds(dm);
		comp.dataChanged();
	}
	
	/**
	 * Fetches the one view row for a note; on failure it only logs and returns null, with no
	 * message to the user.
	 */
	private DBTableModel getNewDbmodel(String noteid)
	{
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_note_v");
		rsh.addparam("noteid", noteid);
		DBTableModel dm = null;
		try{
			dm = rsh.select();
		}catch(Exception e){
			logger.error(e);
		}
		return dm;
	}
	
	/**
	 * The request carries two commands in this order: the dialog's model, then the flag ("0" add,
	 * "1" receive, "2" reimburse, "3" void, "4" edit). Flags "1" to "4" refresh the grid row given
	 * by row.
	 */
	private void onSaveNote(DBTableModel dbmodel, String saveflag, int row)
	{
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dbmodel);
		ClientRequest req = new ClientRequest("CM:出纳保存票据管理");
		req.addCommand(dc);
		req.addCommand(new StringCommand(saveflag));
		
		ServerResponse resp=null;
		try{
			resp = SendHelper.sendRequest(req);
		}catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		
		String cmd = resp.getCommand();
		if(!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			return;
		}
		
		if(saveflag.equals("0")){	//新增
			return;
		}else if(saveflag.equals("1")){	//领用
			refreshClientData(dbmodel,row);
			return;
		}else if(saveflag.equals("2")){	//划账
			refreshClientData(dbmodel, row);
			return;
		}else if(saveflag.equals("3")){	//作废
			refreshClientData(dbmodel, row);
			return;
		}else if(saveflag.equals("4")){	//编辑
			refreshClientData(dbmodel, row);
			return;
		}
	}
	
	private void refreshClientData(DBTableModel dbmodel,int row)
	{
		// The noteid is read from the local grid row, not from the dialog's model. Row 0 of the
		// fetched result is bound onto that row, and only that row is redrawn.
		String noteid = comp.getDbmodel().getItemValue(row, "noteid");
		comp.getDbmodel().bindDbmodel(getNewDbmodel(noteid), 0, row);
		comp.dataChanged(row);
	}
	
	public void doMouse2Click(ISppaneComponent comp,CompEventDefine event)
	{
		// A double click on this controller's own component opens the edit dialog for the selected
		// row; other components are handled by the superclass.
		if(comp.equals(this.comp)){
			onEditNote();
			return;
		}else{
			super.doMouse2Click(comp,event);
		}
	}
}
