/*
 * Drives the advance-receipt opening-balance page. Opening the page is refused when business
 * checkout is on or the business start period is unset; otherwise rows with initflag 1 are loaded.
 * Toolbar commands open the account-appointment dialog or the opening check dialog, or ask the
 * server to generate GL opening balances after two warnings. Edits recompute exchange-based totals
 * and period or bill number. New rows get defaults, and saving and deleting are blocked once
 * business checkout is on.
 */
package com.callebex.tfn.ss.init.ra;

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

public class RaInitController  extends STEditmodeController{
	Category logger= Category.getInstance(RaInitController.class);
	@Override
	public int doInitialPage() {
		// A checkout flag of "1" aborts with -100 before the superclass initialises the page.
		String busicheckout = TAccountsetInfo.getAccountset(comp.getAccountsetid())
				.getBusicheckout();
		if (busicheckout.equals("1")) {
			CMessageDialog.infoMessage("提示", "业务系统已经启用，不能进行预收初始数据处理!");
			return -100;
		}
		TAccyearmonthInfo info = BusiStartHelper
				.getBusiStartAcc(TUserinfo.getCurrentoperator()
						.getAccountsetid());
		if (info.getAccyear() == null || info.getAccyear().equals("")
				|| info.getAccmonth() == null
				|| info.getAccmonth().equals("")) {
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		} 
		// The initial query runs before super.doInitialPage, so rows are present when the page
		// appears.
		autoRetrieve("");//先执行数据获取， 增加显示
		return super.doInitialPage();
	}
	 //预收科目
	private static String cmd_ss_raappointaccount = "指定科目";
	//生成 总账期初
	private static String cmd_ss_ragenglbalance= "生成总账";
	
	//导入
	private static String CMD_IMP= "导入";
	//导出
	private static String CMD_EXP = "导出";

	@Override
	public void onInitAuthmap() {
		// Each caption is mapped to its permission constant before the superclass adds its own
		// entries.
		methodauthmap.put(cmd_ss_raappointaccount,
				AuthConstant.button_ss_raappointaccount);
		methodauthmap.put(cmd_ss_ragenglbalance,
				AuthConstant.button_ss_ragenglbalance);
		methodauthmap.put(CMD_IMP,
				AuthConstant.button_ss_raimp);
		methodauthmap.put(CMD_EXP,
				AuthConstant.button_ss_raexp);
		 super.onInitAuthmap();
	}
	
	
	@Override
	protected void onKeycmdHandler(String cmd) {

		// The opening-check command has no permission entry. super.onKeycmdHandler runs after the
		// branch for every command, including ones handled here.
		if (cmd.equals(cmd_ss_raappointaccount)) {
			appointaccount(); 
		}else if(cmd.equals("期初检查")){
			onCheckInit();
		}else if(cmd.equals(cmd_ss_ragenglbalance)){
			onGenGLBalance();
		}
		 
		super.onKeycmdHandler(cmd);
	}
	//期初检查：对比业务期初与总账期初，查看是否有差异
	
	private void onCheckInit(){
		CheckRaInitDlg dlg = new CheckRaInitDlg();
		dlg.pack();
		dlg.setVisible(true);
		// The dialog result has no effect, because the check only displays data.
		if (!dlg.isOk())
			return;
	}
	
	
	//生成总账
	private void onGenGLBalance() {
		
		// Loads this account set's opening rows, that is, those with initflag 1. A query error is
		// shown, dm stays null and the method stops.
		RemoteSelectHelper rsh = new RemoteSelectHelper (
				"t_acc_sarec");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		rsh.addparam("initflag", "1");
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e); 
			ErrorManager.showError(e.getMessage());
		} 
		if (dm == null) {
			return;
		}
		String customid ="";
		DBTableModel customdm = null;
		String customname = "";
		String accountid2 = "";
		StringBuffer sb = new StringBuffer();
		HashMap<String,String> map =new HashMap<String,String>();
		// The map removes duplicate customer ids, so each customer is looked up once. Customers
		// that are missing are skipped silently, and only customers whose accountid2 is empty are
		// listed.
		for (int row = 0;row<dm.getRowCount();row++) {
			customid = dm.getItemValue(row, "customid");
			if(!map.containsKey(customid)){
				map.put(customid, customid);	
				
				rsh = new RemoteSelectHelper("pub_customer");
				rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				rsh.addparam("customid", customid);
				try {
					customdm = rsh.select();
				} catch (Exception e) {
					logger.error(e);
					customdm = null;
				}
				if(customdm == null || customdm.getRowCount() == 0) {
					//找不到直接循环
					continue;
				}
				accountid2 = customdm.getItemValue(0, "accountid2");
				customname = customdm.getItemValue(0, "customname");
				if(accountid2.equals("") || accountid2.length()==0){
					// A comma is omitted only when this is the last row. A last row that is a
					// repeat or a skipped customer can therefore leave a trailing comma, which the
					// endsWith check removes. For example, if A lacks an account and the last row
					// repeats A, "A," is trimmed to "A".
					if(row == dm.getRowCount()-1){
						sb.append(customname);
					}else{
						sb.append(customname+",");
					} 
				}
			}
			
		}
		String customnames ="";
		if(sb.length()>0){
			customnames = sb.toString();
			//去除最后一个字符：，
			if(customnames.endsWith(",")){
				customnames = customnames.substring(0, customnames.length()-1);
			} 
			boolean flag = ErrorManager.askYesno(null,"提示", "存在未指定预收科目的客户("+customnames+"),是否继续？");
			if (!flag) {
				return;
			}
		} 
		
		
		
		
		//确认是否覆盖总账已有的期初余额
		int r  = JOptionPane.showConfirmDialog(null, "如果总账已经维护预收初始化业务期初余额，会被当期数据覆盖，是否继续？");
		if (r != JOptionPane.OK_OPTION) {
			return;
		} 
		ClientRequest req = new ClientRequest("SS:预收期初生成总账期初"); 
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse resp = null;
		try {
			// A send failure is only logged, leaving resp null, and the method then returns
			// without telling the user.
			resp = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		if (resp == null) {
			return;
		}
		String cmd = resp.getCommand();
		// The whole reply must equal +OK exactly, whereas CheckRaInitDlg accepts any reply
		// starting with it.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		
		
	}
	
	/**
	 * 指定科目
	 */
	private void appointaccount() { 
		// The dialog result is not used after it closes.
		AppointRaAccountDlg dlg =new AppointRaAccountDlg("指定科目");
		dlg.pack();
		dlg.setVisible(true);
		if (!dlg.isOk())
			return;
	}

	
	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		super.onItemchangedAfter(eventcomp, row, colname, value);
		// A currency change reloads its exchange rate, and curtotal becomes total times that rate,
		// rounded to two decimals. For example, total 100 at rate 6.5 gives 650.00.
		if (colname.equals("fmid")) {
			String exchange = FormoneyManager.getInstance(comp.getAccountsetid()).searchFormoneyByid(value, "exchange");
			comp.getDbmodel().setItemValue(row, "exchange",exchange);
			String total = comp.getDbmodel().getItemValue(row, "total");
			String curtotal = DecimalHelper.multi(total, exchange, 2);
			comp.getDbmodel().setItemValue(row, "curtotal", curtotal);
		}
		if (colname.equals("busidate")) {
			// A busidate with no initial period clears the year and month, and the bill number
			// then falls back to the operator's current year and month.
			TAccyearmonthInfo info = BusidateToAcc.getInitAccYearMonth(value);
			if (info == null) {
				comp.setItemvalue(row, "accyear", "");
				comp.setItemvalue(row, "accmonth", "");
				comp.setItemvalue(row, "billno", 
						BillNoHelper.getBillNo("7",
								TUserinfo.getCurrentoperator().getAccyear(),
								TUserinfo.getCurrentoperator().getAccmonth()));
			} else {
				String accyear = info.getAccyear();
				String accmonth = info.getAccmonth();
				comp.setItemvalue(row, "accyear", accyear);
				comp.setItemvalue(row, "accmonth", accmonth);
				comp.setItemvalue(row, "billno",
						BillNoHelper.getBillNo("7", accyear, accmonth));
			}
		}
		// A total change reuses the rate already stored in the row rather than looking it up
		// again.
		if (colname.equals("total")) {
			String exchange = comp.getDbmodel().getItemValue(row, "exchange");
			String curtotal = DecimalHelper.multi(value, exchange, 2);
			comp.getDbmodel().setItemValue(row, "curtotal", curtotal);
		}
		// dataChanged runs after every column change, whether or not a branch above matched.
		comp.dataChanged(row);
		return 0;
	}
	@Override
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		int row = comp.getRow();
		// accdatas[0] is used as the default busidate, and accdatas[1] and [2] feed the bill
		// number, while accyear and accmonth start empty.
		String[] accdatas = BusiStartHelper.getAccdate();
		comp.setItemvalue(row, "busidate", accdatas[0]);
		comp.setItemvalue(row, "accyear", "");
		comp.setItemvalue(row, "accmonth", "");
		comp.setItemvalue(row, "billno", BillNoHelper.getBillNo("7",
				 accdatas[1],
				 accdatas[2]));
		comp.getDbmodel().setItemValue(row, "accountsetid",
				comp.getAccountsetid());
		comp.getDbmodel().setItemValue(row, "usestatus", "0");
		comp.getDbmodel().setItemValue(row, "billtypes", "2");
		comp.getDbmodel().setItemValue(row, "credate", comp.getOperatedate());
		comp.getDbmodel().setItemValue(row, "inputmanid", comp.getOperatorid());
		comp.getDbmodel().setItemValue(row, "inputmanname",
				comp.getOperatorname());
		comp.getDbmodel().setItemValue(
				row,
				"fmid",
				FormoneyManager.getInstance(comp.getAccountsetid())
						.getCur_fmid());
		// initflag 1 lets the row match the filter in getOtherWheres, so it appears again after a
		// re-query.
		comp.getDbmodel().setItemValue(row, "initflag", "1");
		// The currency defaults to the account set's current fmid, and its exchange rate is copied
		// so later total edits can compute curtotal.
		String fmid = FormoneyManager.getInstance(comp.getAccountsetid()).getCur_fmid();
		comp.getDbmodel().setItemValue(row, "fmid", fmid);
		String exchange = FormoneyManager.getInstance(comp.getAccountsetid())
				.searchFormoneyByid(fmid, "exchange");
	    comp.getDbmodel().setItemValue(row , "exchange", exchange);
		super.onAddedAfter(eventcomp, event);
		return 0;
	}
	@Override
	public String getOtherWheres() {
		// nvl treats a null initflag as 0, so only rows explicitly flagged 1 are listed.
		return "  nvl(initflag,0)=1";
	}
	@Override
	public void autoRetrieve(String wheres) {
		execQuery(wheres, comp);
	}
	
	@Override
	protected String getNotemptyColumn() {
		return "customcode,fmid,total";
	}
	@Override
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		// Saving is rejected once business checkout is on, and next when the superclass checks
		// fail. After that, every row's busidate is checked.
		boolean ischeckout = BusiCheckoutManager
				.onCheckBusiOut(TUserinfo.getCurrentoperator()
						.getAccountsetid());
		if (ischeckout) {
			ErrorManager.showError("业务期间已经启用，不能保存初始数据");
			return -1;
		}
		if (super.onCheckSaveDbmodel(dbmodel) != 0)
			return -1;
		String firstday = BusiStartHelper.getAccFirstDay();
		for (int i = 0; i < dbmodel.getRowCount(); i++) {
			// 业务日期必须小于启用期间的日期
			String busidate = dbmodel.getItemValue(i, "busidate");
			// The test is >=, so a busidate equal to the first day of the start period is
			// rejected. An empty or unparsable date is reported with its 1-based row number.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date dt1 = df.parse(busidate);
				Date dt2 = df.parse(firstday);

				if (dt1.getTime() >= dt2.getTime()) {
					ErrorManager.showError("业务日期只能在" + firstday + "之前");
					return -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError("第" + (i + 1) + "行业务日期不正确");
				return -1;
			}
		}
		return 0;
	}
	
	
	@Override
	protected int onDeleteBefore(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// Deletion is blocked under the same checkout condition, with the same message as saving.
		boolean ischeckout = BusiCheckoutManager
		.onCheckBusiOut(TUserinfo.getCurrentoperator()
				.getAccountsetid());
		if (ischeckout) {
			ErrorManager.showError("业务期间已经启用，不能保存初始数据");
			return -1;
		}
		return super.onDeleteBefore(eventcomp, event);
	}
}
