/*
 * Drives the cash-account page, which pairs a table component (tcomp) with a card component
 * (fcomp) showing the current row. Field editability on the card follows the row: usestatus "1"
 * unlocks the editable columns, and any other value locks them. Reconciliation standard and
 * currency are then narrowed further by how the account has been used and which ledger account it
 * is tied to. Refresh reloads the account set's rows from the view. Enable and disable commands
 * send the row's cashaccid to the server and mirror the new status locally only after a "+OK"
 * reply. Saving checks that no two rows share an account/currency pair.
 */
package com.callebex.tfn.cm.cashacc;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.smart.controller.TFEditmodeController;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import org.apache.log4j.Category;

public class CashaccController extends TFEditmodeController {
	Category logger = Category.getInstance(CashaccController.class);
	
	/**
	 * Data is loaded before onNotemptyText, so the required-column marking runs on a populated
	 * page.
	 */
	public int doInitialPage() {
		super.doInitialPage();
		onRefreshCassaccData();
		onNotemptyText();
		return 0;
	}
	
	/**
     * 子类返回非空控制列
     */
    protected String getNotemptyColumn(){
    	return "accountname,cashacccode,cashaccname,fmid,standard";
    }
    
    /**
     * t_cm_cashacc表的字段standard的默认值是2
     */
    public int onAddedAfter(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// Editability is set from usestatus before the standard default is written.
		int row = tcomp.getRow();
		onSetpaneEnable(row);
		tcomp.getDbmodel().setItemValue(row, "standard", "2");
		return super.onAddedAfter(eventcomp, event);
	}

	/**
	 * 删除前向后台发送删除命令，失败时给出提示
	 */
	protected int onDeleteBefore(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// The key is read from the table's current row, so the delete targets whatever row is
		// selected there. Any reply text other than "+OK" is shown to the user as the error.
		int row = tcomp.getRow();
		String cashaccid = tcomp.getDbmodel().getItemValue(row, "cashaccid");
    	ParamCommand pc = new ParamCommand();
        pc.addParam("pkvalue", cashaccid);
        pc.addParam("pkcolname", tcomp.getPkcolname());
        pc.addParam("tablename", tcomp.getTablename());
        ClientRequest req = new ClientRequest(getDeleteCommand());
        req.addCommand(pc);
        ServerResponse resp = null;
        try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return -1;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
		    return -1;
		}
		return 0;
	}

	public int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		// After the card's account changes, each derived column is re-announced through this
		// method. Those calls carry other column names, so they skip this branch and the recursion
		// is one level deep.
		if(eventcomp.equals(fcomp)&&colname.equals("accountid")){
			String[] cols = {"fmid","acctype","cashacccode","cashaccname","standard"};
			String v="";
			for(int i=0;i<cols.length;i++){
				v = fcomp.getDbmodel().getItemValue(row, cols[i]);
				onItemchangedAfter(eventcomp,row,cols[i],v);
			}
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
	
	public int onRowchangedAfter(ISppaneComponent eventcomp, int orirow,
			int row) {
		// A negative row, meaning no selection, returns before any field state changes and without
		// calling the superclass.
		if(row<0){
			return -1;
		}
		// Order matters: row status sets the base lock, fmid is then always locked, standard is
		// locked if any journal or stats rows exist, and fmid is reopened last only for "all
		// currencies" accounts, matching the card's lookup rule.
		onSetpaneEnable(row);
		fcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
		String cashaccid = tcomp.getDbmodel().getItemValue(row, "cashaccid");
		DBTableModel dm = getJournaldbmodel(cashaccid,true);
		DBTableModel  statsdm = getJournaldbmodel(cashaccid, false);
		if ((dm!=null&&dm.getRowCount()>0)||(statsdm!=null&&statsdm.getRowCount()>0)) {
			//如果是使用过的账户，不让修改对账标准
			fcomp.getDbmodel().getDBColumnDisplayInfo("standard").setReadonly(true);
		}
		String accountid = tcomp.getDbmodel().getItemValue(row, "accountid");
		if(accountid!=null&&accountid.length()>0){
			TAccountInfo accinfo = TAccountManager.getInstance(
							tcomp.getAccountsetid()).getAccountInfo(accountid);
			if(accinfo!=null){
				String fmid = accinfo.getForeignid();
				String allid = FormoneyManager.getInstance(tcomp.getAccountsetid()).getAll_fmid();
				if(fmid.equals(allid)){
					fcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(false);
				}
			}
		}
		
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}

	/**
	 * 根据cashacc获取日记账或者统计表的dbm
	 * @param cashaccid
	 * @return
	 */
	private DBTableModel getJournaldbmodel(String cashaccid,boolean isJournal){
		// Returns null if the query throws. Callers treat null the same as an empty result.
		RemoteSelectHelper rsh = null;
		if(isJournal){
			rsh = new RemoteSelectHelper("t_cm_journal");
		}else{
			rsh = new RemoteSelectHelper("t_cm_stats");
		}
		
		rsh.addparam("accountsetid", tcomp.getAccountsetid());
		rsh.addparam("cashaccid", cashaccid);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		return dm;
	}
	
	/**
	 * Cover only these eight card columns; others keep whatever lock they had.
	 */
	private void onSetpaneEnable(int row){
		String[] cols = {"cashacccode","cashaccname","accountname","fmid","standard","bankname","bankaccno","cashaccmemo"};
		String usestatus = tcomp.getDbmodel().getItemValue(row, "usestatus");
		if(usestatus.equals("1")){
			for(int i=0;i<cols.length;i++){
				fcomp.getDbmodel().getDBColumnDisplayInfo(cols[i]).setReadonly(false);
			}
			return;
		}
		for(int i=0;i<cols.length;i++){
			fcomp.getDbmodel().getDBColumnDisplayInfo(cols[i]).setReadonly(true);
		}
	}
	
	/**
     * 自定义菜单命令
     */
    private static String CMD_DISABLE = "禁用账户";
    private static String CMD_ENABLE = "启用账户";
	private static String CMD_REFRESH = "刷新数据";
    /**
     * Maps each menu label to the name of the controller method it runs.
     */
    public void onInitMethodcmdmap(){
    	methodcmdmap.put(CMD_DISABLE, "onDisableCashacc");
    	methodcmdmap.put(CMD_ENABLE, "onEnableCashacc");
    	methodcmdmap.put(CMD_REFRESH, "onRefreshCassaccData");
    	
    }
    
    /**
     * Only enable and disable are permission-checked; refresh has no entry here.
     */
    public void onInitAuthmap(){
    	methodauthmap.put(CMD_DISABLE, AuthConstant.button_cm_disable_cashacc);
    	methodauthmap.put(CMD_ENABLE, AuthConstant.button_cm_enable_cashacc);
    }
    
    public void onRefreshCassaccData(){
    	// Only unsaved changes prompt. Answering no leaves the page untouched.
    	if(tcomp.getDbmodel().getModifiedData().getRowCount()>0){
    		String msg = "当前界面有未保存的数据，是否继续刷新？";
    		if(!YesnoDialog.yesno("确认刷新", msg)){
    			return ;
    		}
    	}
    	RemoteSelectHelper rsh = new RemoteSelectHelper(tcomp.getViewname());
    	rsh.addparam("accountsetid", tcomp.getAccountsetid());
    	//按出纳账户的usestatus正序排列
    	rsh.orderAsc("usestatus");
    	DBTableModel dm = null;
    	try {
			 // If select returns null, the sort throws and is handled by the same catch, so the
			 // page keeps its old data.
			 dm = rsh.select();
			//按出纳账户类型正序，其次按代码正序
			 dm.sort("acctype:asc:cashacccode:asc");
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		// Old rows are cleared before the new result is bound, so nothing from the previous load
		// remains. The first row is selected when any exist.
		tcomp.getDbmodel().clearAll();
		tcomp.getDbmodel().bindMemds(dm);
		//重排后位置已经变了，这里要刷新一下
		tcomp.dataChanged();
		if (tcomp.getRowcount() > 0) {
			tcomp.setRow(0);
		}
    }
    
    public void onDisableCashacc(){
    	int row = tcomp.getRow();
    	if(row<0){
    		return ;
    	}
		String usestatus = tcomp.getDbmodel().getItemValue(row, "usestatus");
		// Anything other than "1" counts as already disabled.
		if(!usestatus.equals("1")){
    		CMessageDialog.infoMessage("提示", "出纳账户已经禁用！");
    		return ;
    	}
		String cashaccid = tcomp.getDbmodel().getItemValue(row, "cashaccid");
    	ClientRequest req = new ClientRequest("CM:禁用出纳账户");
    	req.addCommand(new StringCommand(cashaccid));
    	ServerResponse resp=null;
    	try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
		    return;
		}else{
			// The status change is already stored on the server, so the row is marked saved rather
			// than left as a pending edit. Card row 0 holds the current record and is updated to
			// match.
			tcomp.getDbmodel().setItemValue(row, "usestatus", "0");
			tcomp.dataChanged(row);
			tcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
			fcomp.getDbmodel().setItemValue(0, "usestatus", "0");
			fcomp.dataChanged(0);
			onSetpaneEnable(row);
		}
    }
    
    public void onEnableCashacc(){
    	int row = tcomp.getRow();
    	if(row<0){
    		return ;
    	}
		String usestatus = tcomp.getDbmodel().getItemValue(row, "usestatus");
		if(usestatus.equals("1")){
    		CMessageDialog.infoMessage("提示", "出纳账户已经启用！");
    		return ;
    	}
		String cashaccid = tcomp.getDbmodel().getItemValue(row, "cashaccid");
    	ClientRequest req = new ClientRequest("CM:启用出纳账户");
    	req.addCommand(new StringCommand(cashaccid));
    	ServerResponse resp=null;
    	try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
		    return;
		}else{
			// Same local mirroring as disabling, with usestatus set to "1", which also unlocks the
			// card fields through onSetpaneEnable.
			tcomp.getDbmodel().setItemValue(row, "usestatus", "1");
			tcomp.dataChanged(row);
			tcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
			fcomp.getDbmodel().setItemValue(0, "usestatus", "1");
			fcomp.dataChanged(0);
			onSetpaneEnable(row);
		}
    }
    
    protected String getSaveCommand(){
        return "CM:出纳账户数据保存";
    }
    
    /**
     * 删除命令
     */
    protected String getDeleteCommand(){
        return "CM:出纳账户数据删除";
    }
    
    /**
     * 数据有效性检查，检查数据根据科目和币别能不能唯一确定。
     */
    protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
    	// The index is built over the component's whole model, so each row being saved is matched
    	// against every loaded row. More than one hit for its accountid/fmid pair means a
    	// duplicate, and the message reports the row's tmppkid plus one.
    	comp.getDbmodel().createIndex(new String[]{"accountid","fmid"});
    	String accountid = null;
    	String fmid = null;
    	for (int row = 0; row < dbmodel.getRowCount(); row++) {
    		accountid = dbmodel.getItemValue(row, "accountid");
    		fmid = dbmodel.getItemValue(row, "fmid");
    		int[] frs = comp.getDbmodel().searchByindex(new String[]{accountid,fmid});
    		if(frs.length>1){
    			 ErrorManager.showError(
                         "第" + (Integer.parseInt(dbmodel.getTmppkid(row)) + 1) + "行科目/币别有重复数据，请检查！");
                 return -1;
    		}
    	}
    	return super.onCheckSaveDbmodel(dbmodel);
	}
}
