/*
 * Provides the Swing edit-mode controller for entering opening prepayment records per supplier
 * (rows flagged initflag "1") before the business period is started. Opening the page is refused
 * once business checkout is set or the start period is missing; otherwise rows are loaded and new
 * rows get defaults. Column edits derive the exchange rate, accounting period, bill number and
 * converted total. Save and delete are blocked after checkout, and save also requires every
 * business date to fall before the start period's first day. Toolbar commands open dialogs or ask
 * the server to generate general-ledger opening balances.
 */
package com.callebex.tfn.ss.init.pa;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class PaInitController extends STEditmodeController {
	Category logger = Category.getInstance(PaInitController.class);
	/**
	 * Returning -100 stops the page from initialising, either when the account set's busicheckout
	 * is "1" or when the business start year or month is null or empty; only after both checks
	 * pass are rows retrieved and the parent initialisation run.
	 */
	public int doInitialPage(){
		 String busicheckout= TAccountsetInfo.getAccountset(comp.getAccountsetid()).getBusicheckout();
		   if (busicheckout.equals("1") 	   ){
				CMessageDialog.infoMessage("提示",	"业务系统已经启用，不能进行预付初始数据处理!");
				return -100;
		   }
		   TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());			
		   if(info.getAccyear()==null || info.getAccyear().equals("") || info.getAccmonth()==null || info.getAccmonth().equals("")){
				CMessageDialog.infoMessage("提示","业务启用期间没有设置，请在系统参数中设置业务启用期间!");	 		   
			   return -100;
		   }
		   // An empty string adds no extra condition to the query.
		   autoRetrieve("");
		return super.doInitialPage();
	}
	/**
	 * Reacts only to the fmid, busidate and total columns; any other column just falls through to
	 * the refresh at the end.
	 */
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row, String colname, String value) {
		super.onItemchangedAfter(eventcomp, row, colname, value);
		// Changing currency rewrites exchange from FormoneyManager, but curtotal is recomputed
		// only when total itself is edited.
		if(colname.equals("fmid")) {
			String exchange = FormoneyManager.getInstance(comp.getAccountsetid()).searchFormoneyByid(value,"exchange"); 
			comp.getDbmodel().setItemValue(row, "exchange", exchange);
		}
		if (colname.equals("busidate")) {
			TAccyearmonthInfo info = BusidateToAcc.getInitAccYearMonth(value);
			// When the date maps to no initial accounting period, the period fields are cleared
			// and the bill number is built from the operator's current year and month instead.
			if(info == null){
				comp.setItemvalue(row,"accyear","");
				comp.setItemvalue(row,"accmonth","");
				comp.setItemvalue(row,"billno",BillNoHelper.getBillNo("8",TUserinfo.getCurrentoperator().getAccyear(),TUserinfo.getCurrentoperator().getAccmonth()));
			}else{
				String accyear = info.getAccyear();
				String accmonth = info.getAccmonth();
				comp.setItemvalue(row,"accyear",accyear);
				comp.setItemvalue(row,"accmonth",accmonth);
				comp.setItemvalue(row,"billno",BillNoHelper.getBillNo("8",accyear,accmonth));
			}
		}
		// curtotal is derived from the entered total and the row's current exchange value through
		// DecimalHelper.multi with scale 2.
		if(colname.equals("total")) {
			String exchange = comp.getDbmodel().getItemValue(row,"exchange");
			String curtotal =DecimalHelper.multi(value,exchange,2);
			comp.getDbmodel().setItemValue(row, "curtotal", curtotal);
		}
		
		// Runs after every column change, so the view refreshes even for columns handled only by
		// the parent.
		comp.dataChanged(row);
		return 0;
	}

	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		// Defaults for a freshly added row, set before the parent handler runs so it sees a filled
		// row.
		int row = comp.getRow();
		String[] accdatas = BusiStartHelper.getAccdate();//处理日期、年、月
		comp.setItemvalue(row, "busidate", accdatas[0]);
		comp.setItemvalue(row, "accyear", "");
		comp.setItemvalue(row, "accmonth", "");
		// accyear and accmonth stay blank until busidate is edited, yet the bill number already
		// uses the start year and month from accdatas[1] and accdatas[2].
		comp.setItemvalue(row, "billno",BillNoHelper.getBillNo("8",accdatas[1],accdatas[2]));
		comp.getDbmodel().setItemValue(row, "accountsetid", comp.getAccountsetid());
		comp.getDbmodel().setItemValue(row, "usestatus", "0");
		comp.getDbmodel().setItemValue(row, "billtypes", "2");//初始化单据		
		comp.getDbmodel().setItemValue(row, "credate", comp.getOperatedate());
		comp.getDbmodel().setItemValue(row, "inputmanid", comp.getOperatorid());
		comp.getDbmodel().setItemValue(row, "inputmanname", comp.getOperatorname());
		//	  取缺省币别
		comp.getDbmodel().setItemValue(row, "fmid", FormoneyManager.getInstance(comp.getAccountsetid()).getCur_fmid());
		// This marker is what getOtherWheres and onGenGLBalance select on, so rows without it
		// would not be listed or carried to the ledger.
		comp.getDbmodel().setItemValue(row, "initflag","1");
		String fmid =  FormoneyManager.getInstance(comp.getAccountsetid()).getCur_fmid();
		comp.getDbmodel().setItemValue(row, "fmid", fmid);
		String exchange = FormoneyManager.getInstance(comp.getAccountsetid()).searchFormoneyByid(fmid,"exchange");
				comp.getDbmodel().setItemValue(row, "exchange",exchange);
	
		super.onAddedAfter(eventcomp, event);
		return 0;
	}
	/**
	 * 指定科目
	 */
	private static String  cmd_ss_paappointaccount ="指定科目";
	/**
	 * These labels serve both as permission keys in methodauthmap and as the command strings
	 * matched in onKeycmdHandler; "期初检查" is matched literally and gets no mapping here.
	 */
	private static String  cmd_ss_pagenglbalance ="生成总账";
	
	/**
	 * 初始化权限名称和权限代码的mapping
	 */
	public void onInitAuthmap(){
		methodauthmap.put(cmd_ss_paappointaccount, AuthConstant.button_ss_paappointaccount);
		methodauthmap.put(cmd_ss_pagenglbalance, AuthConstant.button_ss_pagenglbalance);
		super.onInitAuthmap();
	}
	/**
	 * Each recognised command runs its own action, and the parent handler is then called for every
	 * command, recognised or not.
	 */
	protected void onKeycmdHandler(String cmd){
		if (cmd.equals(cmd_ss_paappointaccount)) {
			appointaccount() ;
		} else if (cmd.equals("期初检查")) {
			onCheckInit() ;
		} else if (cmd.equals(cmd_ss_pagenglbalance)) {
			onGenGLBalance() ;
		}
		super.onKeycmdHandler(cmd);
	}
	private  void onCheckInit(){
		// The dialog's result is checked but nothing follows on either outcome.
		CheckPaInitDlg dlg = new CheckPaInitDlg();
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk())return;
	}

	/**
	 * Loads all initial prepayment rows of the operator's account set, looks up each distinct
	 * supplier once, and collects the names of those whose accountid2 is empty; the user may
	 * continue past that list, must confirm overwriting ledger balances, and then the server
	 * request is sent.
	 */
	private  void onGenGLBalance(){
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_acc_supay");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.addparam("initflag", "1");
		DBTableModel dm = null ;
		try
		{
			dm = rsh.select();
		}
		catch (Exception e)
		{
			logger.error(e);
			return;
		}
		String supplyid = "" ;
		DBTableModel supplydm = null ;
		String supplyname = "";
		String accountid2 = "";
		StringBuffer sb = new StringBuffer() ;
		HashMap<String,String> map = new HashMap<String,String>();
		for (int row = 0 ; row < dm.getRowCount() ; row++)
		{
			supplyid = dm.getItemValue(row, "supplyid") ;
			// The map acts as a set, so a supplier appearing on several rows is queried only once.
			if(!map.containsKey(supplyid)){
				map.put(supplyid,supplyid);
				rsh = new RemoteSelectHelper("pub_supplyer");
				rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				rsh.addparam("supplyid", supplyid);
				supplydm = null ;
				try
				{
					supplydm = rsh.select();
				}
				catch (Exception e)
				{
					logger.error(e);
				}
				// Suppliers that are not found, or whose lookup throws, are skipped without being
				// reported.
				if(supplydm==null || supplydm.getRowCount()==0)continue ;
				accountid2 = supplydm.getItemValue(0, "accountid2");
				supplyname = supplydm.getItemValue(0, "supplyname");
				if(accountid2.equals("") || accountid2.length()==0)
				{
					// A comma is omitted only when this is the last prepayment row, so a trailing
					// comma can still remain and is trimmed below.
					if(row==(dm.getRowCount()-1)) 
						sb.append(supplyname) ;
					else
						sb.append(supplyname+",") ;
				}
			}
		}
		String supplynames = "";
		if(sb.length()>0)
		{
			supplynames= sb.toString();
			//去掉最后的","
			if(supplynames.endsWith(",")){
				supplynames = supplynames.substring(0, supplynames.length()-1);
			}
			boolean flag = ErrorManager.askYesno(null, "提示", "存在未指定预付科目的供应商("+supplynames+"),"+"是否继续？") ;
			if(!flag) return ;
		}
		
		int r =JOptionPane.showConfirmDialog(null,"如果总账已经维护预付初始化业务期初余额，会被当期数据覆盖，是否继续？");
		// No, Cancel and closing the dialog all abort.
		if(r!=JOptionPane.YES_OPTION){
			return; 
		}
		
		ClientRequest req = new ClientRequest("SS:预付期初生成总账期初");
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse resp = null ;
		try
		{
			resp = shwt.sendRequestNotClose(req);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
			return;
		}
		// Any reply other than "+OK" ends the method silently; success shows no message either.
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			return;
		}
		
	}
	 private void appointaccount() {
		AppointPaAccountDlg dlg=new AppointPaAccountDlg("指定科目");
		dlg.pack();
		dlg.setVisible(true);	
		if(!dlg.isOk())return;
	 }

	public String getOtherWheres(){
		// nvl counts a null initflag as 0, so unflagged rows are excluded.
		return "  nvl(initflag,0)=1";
	}

	public void autoRetrieve(String wheres) {
		execQuery(wheres, comp);
	}
	protected String getNotemptyColumn(){
		return "supplycode,fmid,total";
	}
    /**
     * Checks run in order: business checkout, then the parent's checks (including the required
     * columns), then each row's business date.
     */
    protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
    	boolean ischeckout=BusiCheckoutManager.onCheckBusiOut(TUserinfo.getCurrentoperator().getAccountsetid());		
    	if (ischeckout) {
    		ErrorManager.showError("业务期间已经启用，不能保存初始数据");
    		return -1;
    	}
    	if (super.onCheckSaveDbmodel(dbmodel) != 0)
    		return -1;
        // firstday is the first day of the business start period; a busidate equal to it fails
        // because only strictly earlier dates pass.
        String firstday=BusiStartHelper.getAccFirstDay();
		for (int i=0; i<dbmodel.getRowCount();i++) {
			String busidate=dbmodel.getItemValue(i,"busidate");
			DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
			Date dt1;
			try {
				dt1 = df.parse(busidate);
		        Date dt2 = df.parse(firstday);
		        if(dt1.getTime()<dt2.getTime()) continue;
		        ErrorManager.showError("业务日期只能在"+firstday+"之前");
                return -1;
			} catch (Exception e) {
				e.printStackTrace();   
				ErrorManager.showError("业务日期为空或格式不正确，应为yyyy-MM-dd");
			    return -1; 			   
			}		 
		}
        return 0;
    }

	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		// Once the business period is checked out, initial rows can no longer be deleted.
		boolean ischeckout=BusiCheckoutManager.onCheckBusiOut(TUserinfo.getCurrentoperator().getAccountsetid());		
		if (ischeckout) {
			ErrorManager.showError("业务期间已经启用，不能删除初始数据");
		    return -1;
		 }
		
		return super.onDeleteBefore(eventcomp, event);
	}

}
