/*
 * Drives period-end closing for the general ledger from a grid of the account set's periods for
 * the current year. Each toolbar command arrives through onEventHandle and picks a target row from
 * the grid. Closing, trial balance and recalculation use the earliest period whose checkout flag
 * is not "1", and reopening uses the latest period that is flagged. These actions send a
 * ClientRequest whose first command is a ParamCommand and treat any response command other than
 * "+OK" as error text. After a successful close or reopen they reload the grid with onBindData.
 * The grid's DBTableModel is the state all actions share, so its rows must be loaded before any
 * command can find a period.
 */
package com.callebex.tfn.gl.client.checkout;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.gl.client.beginbalance.TrialDlg;
import com.callebex.tfn.gl.client.voucher.helper.SerialnumHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.utils.TableCompHelper;

import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class CheckoutComp extends Tablecomp 
{		
    Category logger = Category.getInstance(CheckoutComp.class);
    
    /**
     * Key that CompModel.create uses to look up this component's stored metadata in createComp.
     */
    public static final String COMPNAME = "总账.期间结账_table";
	public static final String COMPDESC = "财务期末结账";
	
	/**
	 * Maps each command label this component handles to an authority constant; loadCmdmap rebuilds
	 * it and getHanldeMap exposes it.
	 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();
	
	
	public CheckoutComp(){
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = COMPDESC;
		this.title    = COMPDESC;
		loadCmdmap();
	}
	
	/**
	 * Builds the component from its stored CompModel, whose name, description, type, table and
	 * view replace the constructor's defaults. It then applies the shared table setup and advanced
	 * properties and turns sorting off on the grid.
	 */
	public static CheckoutComp createComp(){
		CompModel compmodel = CompModel.create(COMPNAME);
		CheckoutComp comp = new CheckoutComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		CompCreatBase.onTablecompBase(compmodel, comp);
		comp.loadAdvanceprop();
		CEditTableRowindicate table = TableCompHelper.getCEditTableRowindicate(comp);
		table.setSortable(false);
		return comp;
	}


	/**
	 * Clearing first means a repeat call leaves exactly these five entries. "刷新" maps to an empty
	 * string, while "重算发生额" and "试算平衡" reuse the permission of "结账".
	 */
	protected void loadCmdmap(){
		cmdmap.clear();
		cmdmap.put("刷新","");
		cmdmap.put("结账", AuthConstant.button_jiezhang);
		cmdmap.put("反结账", AuthConstant.button_fjiezhang);		
		cmdmap.put("重算发生额",AuthConstant.button_jiezhang);
		cmdmap.put("试算平衡", AuthConstant.button_jiezhang);
	}
	

	public HashMap<String, String> getHanldeMap() {
		return cmdmap;
	}

	/**
	 * For "命令:发送请求" the event's "事件名" parameter picks the action, and an unlisted name still
	 * returns 0 without reaching the superclass. "页面初始化后" loads the grid, and every other event
	 * goes to Tablecomp.
	 */
	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventname.equals("命令:发送请求")){
			String eventkey = event.getParamvalue("事件名");
			if (eventkey.equals("试算平衡")){
				onTrial();
			}else if (eventkey.equals("结账")){
			    onClose(); //结账
			}else if (eventkey.equals("反结账")){
			    unClose(); //反结账
			}else if (eventkey.equals("重算发生额")){
			    reCalcSum();
			}
			else if (eventkey.equals("刷新")){
				onBindData();
			}
			return 0;
		}
		else if (eventname.equals("页面初始化后")){
			onBindData();
			return 0;
		}
		return super.onEventHandle(event);
	}
	
	/**
	 * Sorts the model by accmonth ascending, then returns the first row whose checkout is not "1",
	 * or -1 when every row is closed or the grid is empty. With months 1, 2, 3, 4 flagged 1, 1, 0,
	 * 0 it returns index 2, which is month 3. A failed sort is only logged, and the scan runs on
	 * the existing order.
	 */
	private int getCheckoutRow(){
	    try{
	        getDbmodel().sort("accmonth:asc");		         
	    }catch (Exception e){
	        logger.error(e);
	    }
	    for (int i = 0; i < getDbmodel().getRowCount(); i ++){
	        if (!getDbmodel().getItemValue(i,"checkout").equals("1")){
	            return i;
	        }
	    }
	    return -1;
	}
	/**
	 * After the same sort it scans from the end for the last row whose checkout is "1". With flags
	 * 1, 1, 0 it returns index 1, and with no closed row it returns -1.
	 */
	private int getBackoutRow(){
	    try{
	        getDbmodel().sort("accmonth:asc");		         
	    }catch (Exception e){
	        logger.error(e);
	    }
	    for (int i = getDbmodel().getRowCount() - 1; i >= 0; i --){
	        if (getDbmodel().getItemValue(i,"checkout").equals("1")){
	            return i;
	        }
	    }
	    return -1;
	}
	/**
	 * Selects this component's table rows for the current account set and year, ordered by
	 * logicmm. A failed select is logged and shown, and the model is cleared either way;
	 * dataChanged then refreshes the view from the rebound model.
	 */
	protected int onBindData(){
		RemoteSelectHelper rsh = new RemoteSelectHelper(getTablename());
		rsh.addparam("accountsetid", getAccountsetid());
		rsh.addparam("accyear", getAccyear());
		rsh.orderAsc("logicmm");
		DBTableModel dm = null;
		try{
		    dm = rsh.select();
		}catch (Exception e){
		    logger.error(e);
		    ErrorManager.showError(e.getMessage());
		}
		getDbmodel().clearAll();
		getDbmodel().bindMemds(dm);
		dataChanged();
		return 0;
	}
	
	/**
	 * Shows the trial balance of the period 结账 would close, the first one not closed: its end balances and the
	 * year's debits and credits in the local currency (总账.查询试算平衡).
	 */
	protected void onTrial(){
	    int nr = getCheckoutRow();
	    if (nr < 0){
	        ErrorManager.showError("没有未结账的期间！无法进行试算平衡！");
	        return;
	    }
	    ParamCommand pc = new ParamCommand();
	    pc.addParam("accountsetid", getAccountsetid());
	    pc.addParam("accyear", getDbmodel().getItemValue(nr,"accyear"));
	    pc.addParam("accmonth", getDbmodel().getItemValue(nr,"accmonth"));
	    pc.addParam("isbegin", "0");
	    pc.addParam("fmid", "");
	    ClientRequest req = new ClientRequest("GL:检查试算平衡");
	    req.addCommand(pc);
	    ServerResponse resp = null;
	    try{
	        resp = SendHelper.sendRequest(req);
	    }catch(Exception e){
	        logger.error(e);
	        ErrorManager.showError(e.getMessage());
	        return;
	    }
	    // On failure the response's command string itself is the message shown.
	    if (!"+OK".equals(resp.getCommand())){
	        ErrorManager.showError(resp.getCommand());
	        return;
	    }
	    TrialDlg dlg = new TrialDlg(((DataCommand)resp.commandAt(1)).getDbmodel(), ((DataCommand)resp.commandAt(2)).getDbmodel(), false, false);
	    dlg.pack();
	    dlg.setVisible(true);
	}
	
	//把第一个未结账的期间进行结账处理
	protected void onClose(){
	    int nr = getCheckoutRow();
	    if (nr < 0){
	        ErrorManager.showError("没有未结账的期间！无法进行期末结账处理！");
	        return;
	    }
	    String accyear = getDbmodel().getItemValue(nr,"accyear");
	    String accmonth= getDbmodel().getItemValue(nr,"accmonth");
	    //判断业务系统是否结帐
	    String param = SysparamManager.getInstance(getAccountsetid()).getSysParam("GL.21");
	    if ("1".equals(param)){
	    	String busicheckout = TAccountsetInfo.getAccountset(getAccountsetid()).getBusicheckout();
	    	if ("0".equals(busicheckout)){
	    		CMessageDialog.errorMessage("提示", "业务系统没有启用，不能结账!");
			    return;
	    	}
		    RemoteSelectHelper re = new RemoteSelectHelper("t_busi_period_checkout");
		    re.addparam("accountsetid", getAccountsetid());
		    re.addparam("accyear", accyear);
		    re.addparam("accmonth", accmonth);
		    DBTableModel dm = null;
		    try{
		    	dm = re.select();
		    }catch(Exception e){
		    	logger.error(e);
		    	return;
		    }
		    if ((dm == null) || (dm.getRowCount() == 0) || (dm.getItemValue(0, "checkout").equals("0"))){
		    	CMessageDialog.errorMessage("提示", "业务系统没有结账，不能结账!");
			    return;	    	
		    }
	    }
	    
		int r = JOptionPane.showConfirmDialog(null,
	        		"确认要将" + accyear + "-" + accmonth + "期数据进行处理？",
	        		"询问",
	        		JOptionPane.OK_CANCEL_OPTION);
	    if (r != JOptionPane.OK_OPTION )
	    	return;
	    // The pre-check, the voucher-number check and the final close all receive this same
	    // ParamCommand; the last two get it after vouchertypeid is added.
	    ParamCommand pc = new ParamCommand();
	    pc.addParam("accountsetid", getAccountsetid());
	    pc.addParam("accyear", accyear);
	    pc.addParam("accmonth", accmonth);
	    pc.addParam("close", "1");   //1表示关帐		
		ClientRequest req = new ClientRequest("GL:期间结账前检查");
		req.addCommand(pc);
		ServerResponse resp = null;
		try{
		    resp = SendHelper.sendRequest(req);
		}catch(Exception e){
		    logger.error(e);
		    ErrorManager.showError(e.getMessage());
		    return;
		}
		String cmd = resp.getCommand();
		if (!"+OK".equals(cmd)){
			ErrorManager.showError(cmd);
			return;
		}

		// The pre-check returns its flags in response command 1. msg1 and msg2 are "0" when that
		// step is done, and any other value adds a line to msg. A non-empty msg only triggers one
		// more confirmation; its text is not shown.
		ParamCommand pc1 = (ParamCommand)resp.commandAt(1);
		//判断是否做期间损益结转
		String msg = "";
		String msg1 = pc1.getValue("msg1");
		if (!msg1.equals("0")){
			msg = msg + "尚未进行期间损益结转!" + '\n';
		}
		//判断是否进行期末汇兑损益
		String msg2 = pc1.getValue("msg2");
		if (!msg2.equals("0")){
			msg = msg + "尚未进行期末汇兑损益!" + '\n';
		}
		if (msg!=null && msg.length()>0){
			r = JOptionPane.showConfirmDialog(TPMainframe.tpframe,"损益类科目还没有结平，是否继续结账？","询问",JOptionPane.OK_CANCEL_OPTION);
			if (r != JOptionPane.OK_OPTION)
				return;
		}
		
		//检查凭证号断号
		pc.addParam("vouchertypeid", "");
		// SerialnumHelper returns 0 to let the close continue, and any other value stops it here.
		int cr = SerialnumHelper.onCheckFaultSerialnum(pc,false);
		if (cr != 0) return;
	    
	    // Sent through sendRequestNotClose; only a "+OK" reply reloads the grid, so the closed
	    // period then shows its new flag.
	    req = new ClientRequest("GL:总账期末结账");
	    req.addCommand(pc);
	    SendhelpwithThread shwt = new SendhelpwithThread();   //不关闭通道
	    ServerResponse res = null;
        try{
        	res = shwt.sendRequestNotClose(req);
        }catch(Exception e){
            ErrorManager.showError(e.getMessage());
            return;
        }
        if (!"+OK".equals(res.getCommand())){
            ErrorManager.showError(res.getCommand());
            return;
        }
        onBindData();
	}
	
	/**
	 * Reopens the latest closed period. Confirmation comes before the fixed-asset lookup, so
	 * cancelling sends no queries. If a lookup fails, it is logged and the reversal goes on.
	 */
	protected void unClose(){
	    int nr = getBackoutRow();
	    if (nr < 0){
	        ErrorManager.showError("没有找到可反结账的期间！");
	        return;
	    }
	    String accyear = getDbmodel().getItemValue(nr,"accyear");
	    String accmonth= getDbmodel().getItemValue(nr,"accmonth");
	    
	    int r = JOptionPane.showConfirmDialog(null,
        		"确认要将" + accyear + "-" + accmonth + "期数据进行处理？",
        		"询问",
        		JOptionPane.OK_CANCEL_OPTION);
	    if (r != JOptionPane.OK_OPTION )
	    	return;
	    
	    // facheckout comes from the first t_sys_accountset row. If that select fails or is empty,
	    // facheckout stays empty and the fixed-asset check is skipped.
	    RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
	    rsh.addparam("accountsetid", getAccountsetid());
	    DBTableModel dm = null;
	    try{
	        dm = rsh.select();
	    }catch(Exception e){
	        logger.error(e);
	    }
	    String facheckout = "";
	    if ((dm != null) && (dm.getRowCount() > 0)){
	        facheckout = dm.getItemValue(0, "facheckout");
	    }
	    // The first query also requires accmonth at or after the reopened month. For month 5 of
	    // year Y it therefore misses a change in month 3 of year Y+1, which the second query (any
	    // year after Y) catches when the first finds nothing. A match only raises the notice; the
	    // reversal is sent either way.
	    if (facheckout.equals("1")){
	        rsh = new RemoteSelectHelper("t_fa_changed");
	        rsh.addparam("accountsetid", getAccountsetid());
	        rsh.addparam("accyear", ">=", accyear, RemoteSelectHelper.NUMBER);
	        rsh.addparam("accmonth", ">=", accmonth, RemoteSelectHelper.NUMBER);
	        try{
	            dm = rsh.select();
	        }catch (Exception e){
	            logger.error(e);
	        }
	        if ((dm == null) || (dm.getRowCount() == 0)){
	            rsh = new RemoteSelectHelper("t_fa_changed");
	            rsh.addparam("accountsetid", getAccountsetid());
	            rsh.addparam("accyear", ">", accyear, RemoteSelectHelper.NUMBER);
	            try{
	                dm = rsh.select();
	            }catch (Exception e){
	                logger.error(e);
	            }
	        }
	        if ((dm != null) && (dm.getRowCount() > 0)){
	        	CMessageDialog.infoMessage("提示", "后续期间存在固定资产变动数据，系统将自动删除固定资产变动数据！");
	        } 
	    }
	    ParamCommand pc = new ParamCommand();
	    pc.addParam("accountsetid", getAccountsetid());
	    pc.addParam("accyear", accyear);
	    pc.addParam("accmonth", accmonth);
	    pc.addParam("close", "0"); //0表示反结帐
	    ClientRequest req = new ClientRequest("GL:总账期末结账");
	    req.addCommand(pc);
	    SendhelpwithThread shwt = new SendhelpwithThread();   //不关闭通道
	    ServerResponse res = null;
        try{
        	res = shwt.sendRequestNotClose(req);
        }catch(Exception e){
            ErrorManager.showError(e.getMessage());
            return;
        }
        if (!"+OK".equals(res.getCommand())){
            ErrorManager.showError(res.getCommand());
            return;
        }
	    onBindData();
	}
	
	/**
	 * Starts from the earliest unclosed period and lets the user pick, in CheckoutDlg, that month
	 * or a later one of the same year. The account set, year and month sent are read from the
	 * chosen dialog row. Cancelling or having no selected row sends nothing, only a sending
	 * exception is reported, and the grid is not reloaded.
	 */
	protected void reCalcSum(){
	    int nr = getCheckoutRow();
	    if (nr < 0){
	        ErrorManager.showError("没有未结账的期间！无法进行重算发生额！");
	        return;
	    }	    
	    String accountsetid = getDbmodel().getItemValue(nr,"accountsetid");
	    String accyear = getDbmodel().getItemValue(nr,"accyear");
	    String accmonth= getDbmodel().getItemValue(nr,"accmonth");
	    CheckoutDlg dlg = new CheckoutDlg(accountsetid,accyear,accmonth);
	    dlg.pack();
	    dlg.setVisible(true);
	    if (!dlg.isOk()){
	        return;
	    }
	    int row = dlg.getTable().getRow();
	    if (row < 0){
	        return;
	    }	    
	    accountsetid = dlg.getDbmodel().getItemValue(row, "accountsetid");
	    accyear      = dlg.getDbmodel().getItemValue(row, "accyear");
	    accmonth     = dlg.getDbmodel().getItemValue(row, "accmonth");
	    
	    ParamCommand pc = new ParamCommand();
	    pc.addParam("accountsetid", accountsetid);
	    pc.addParam("accyear",   accyear);
	    pc.addParam("accmonth",  accmonth);
	    ClientRequest req = new ClientRequest("GL:重算发生额");
	    req.addCommand(pc);
	    SendhelpwithThread shwt = new SendhelpwithThread();   //不关闭通道
	    ServerResponse res = null;
        try{
        	res = shwt.sendRequestNotClose(req);
        }catch(Exception e){
            ErrorManager.showError(e.getMessage());
        }
	}
	
	/**
	 * Same as createComp, returned as Compbase.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}
}
