/*
 * Runs a master–detail editing page for opening receivable invoices. The page refuses to open when
 * the accounting set's business checkout flag is "1" or no business start period is set; otherwise
 * it loads rows filtered to initflag 1. New master rows get a date, bill number, currency,
 * exchange rate and flags. Detail edits cascade through unit conversion and price lookup into
 * calculateMoney, which recomputes line amounts and then master totals through setTotal. Saving
 * and deleting are refused after business checkout, and saving also needs every business date to
 * fall before the start period's first day.
 */
package com.callebex.tfn.ss.init.sr;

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
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.NotaxCostHelper;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.pricehelper.PriceHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class SrInitController extends MDEditmodeController {

	Category logger = Category.getInstance(SrInitController.class);

	/**
	 * Returns -100 without loading data in two cases: the set is checked out, which also makes
	 * both tables read-only, or the start year or month is null or empty. Otherwise it retrieves
	 * with no extra filter before the base initialization runs.
	 */
	public int doInitialPage() {
		TAccountsetInfo info = TAccountsetInfo.getAccountset(mcomp.getAccountsetid());
		String ischeckout = info.getBusicheckout();
		// equals is called on the flag value itself, so a null busicheckout throws here instead of
		// reaching either branch.
		if(ischeckout.equals("1")){
			((TablecompBase) mcomp).getTable().setReadonly(true);
			((TablecompBase) dcomp).getTable().setReadonly(true);
			CMessageDialog.infoMessage("提示", "业务系统已经启用，不能再应收初始数据处理!");
			return -100;
		}else{
			// The start period is read for the current operator's accounting set, while the
			// checkout flag above comes from mcomp's set.
			TAccyearmonthInfo yearinfo = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
			if(yearinfo.getAccyear()==null || yearinfo.getAccyear().equals("") || yearinfo.getAccmonth() == null || yearinfo.getAccmonth().equals("")){
				CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
				return -100;
			}
		}		
		this.autoRetrieve("");
		return super.doInitialPage();
	}

	/**
	 * These labels serve both as keys in methodauthmap and as the keycodes compared in
	 * onKeycmdHandler, so renaming one changes both the permission lookup and the command
	 * dispatch.
	 */
	private static String cmd_ss_appointaccount = "指定科目";
	private static String cmd_ss_genglbalance = "生成总账";
	private static String CMD_IMP = "导入";
	private static String CMd_EXP = "导出";

	@Override
	public void onInitAuthmap() {
		// Each button label (assign account, generate general ledger, import, export) is bound to
		// its permission constant before the base class adds its own entries.
		methodauthmap.put(cmd_ss_appointaccount, AuthConstant.button_ss_srappointaccount);
		methodauthmap.put(cmd_ss_genglbalance, AuthConstant.button_ss_srgenglbalance);
		methodauthmap.put(CMD_IMP, AuthConstant.button_ss_srimp);
		methodauthmap.put(CMd_EXP, AuthConstant.button_ss_srexp);
		super.onInitAuthmap();
	}

	/**
	 * Import and export have no branch here. Every keycode, handled or not, is also passed on to
	 * the base handler after any local action.
	 */
	protected void onKeycmdHandler(String keycode){
		if(keycode.equals(cmd_ss_appointaccount)){
			appointaccount();
		}else if(keycode.equals("期初检查")){
			onCheckInit();
		}else if(keycode.equals(cmd_ss_genglbalance)){
			onGenGLBalance();
		}
		super.onKeycmdHandler(keycode);
	}
	/**
	 * 生成总账
	 */
	private void onGenGLBalance() {
				// Selects the opening invoices (initflag 1) of the operator's set. If the select
				// fails, the error is logged and the command stops before any prompt.
				RemoteSelectHelper rsh = new RemoteSelectHelper("t_sa_invoice");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.addparam("initflag", "1");
		DBTableModel dm = null;
				try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);;
			return;
		}
		String customid = "";
		DBTableModel customdm = null;
		String customname = "";
		String accountid1 = "";
		StringBuffer sb = new StringBuffer();
		// Holds customers already looked up, so a customer with several invoices is queried only
		// once.
		HashMap<String,String> map = new HashMap<String,String>();
		for(int row = 0;row < dm.getRowCount();row++){
			customid = dm.getItemValue(row, "customid");
			if(map.containsKey(customid)){
				continue;
			}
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
			// A failed or empty customer lookup skips that customer silently, so it never appears
			// in the warning list.
			if(customdm == null){
				continue;
			}
			if(customdm.getRowCount() == 0){
				continue;
			}
			accountid1 = customdm.getItemValue(0, "accountid1");
			customname = customdm.getItemValue(0, "customname");
			// Customers whose accountid1 is empty are gathered into a comma-separated name list
			// for the warning below.
			if(accountid1.equals("") || accountid1.length() == 0){
				if(row == (dm.getRowCount()-1)){
					sb.append(customname);
				}else{
					sb.append(customname+",");
				}
							}
		}
		String customnames = "";
		if(sb.length() > 0){
			customnames = sb.toString();
			// A comma is left off only when the customer comes from the last invoice row. If that
			// row's customer was already seen or has an account, a trailing comma remains and is
			// trimmed here. For example, A missing an account on row 0 and B with an account on
			// row 1 give "A," and then "A".
			if(customnames.endsWith(",")){
				customnames = customnames.substring(0, customnames.length()-1);
			}
			// Missing accounts only warn. The user may still choose to generate the ledger
			// balances.
			boolean flag = ErrorManager.askYesno(null, "提示", "存在未指定应收科目的客户("+customnames+"),是否继续？");
			if(flag == false){
				return;
			}
		}
		// The second confirmation warns that existing ledger opening balances will be overwritten.
		// Any answer but Yes, including No, Cancel or closing the dialog, aborts.
		int r = JOptionPane.showConfirmDialog(null, "如果总账已经维护应收初始化业务期初余额，会被当期数据覆盖，是否继续？");
		if(r !=JOptionPane.YES_OPTION){
			return;
		}
		// The request carries only the command name, with no parameters, so the server decides
		// which set and data to use.
		ClientRequest req = new ClientRequest("SS:应收期初生成总账期初");
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse resp = null;
		try {
			resp = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The reply is only compared with "+OK". Either way nothing further is done or shown here.
		String cmd = resp.getCommand();
		if(!cmd.equals("+OK")){
			return;
		}
	}
	/**
	 * 初始检查
	 */
	private void onCheckInit() {
		CheckSrInitDlg dlg = new CheckSrInitDlg();
		dlg.pack();
		dlg.setVisible(true);
		if(dlg.isOk() == false){
			return;
		}
	}

	/**
	 * 指定科目
	 */
	private void appointaccount() {
		AppointSrAccountDlg dlg = new AppointSrAccountDlg("指定科目");
		dlg.pack();
		dlg.setVisible(true);
		if(dlg.isOk() == false){
			return;
		}

	}
	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		int row = dcomp.getRow();
		if(row<0){
			return "";
		}
		String goodsid = dcomp.getDbmodel().getItemValue(row, "goodsid");
		if(colname.equals("goodsuseunit")){
			return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="+toSqlLiteral(goodsid)+")";
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}
	/**
	 * Wraps the value in single quotes and doubles any embedded quote, so O'Neil becomes
	 * 'O''Neil'. A null value yields the bare keyword null, and an equality against it matches no
	 * row.
	 */
	private static String toSqlLiteral(String value) {
		if (value == null) {
			return "null";
		}
		return "'" + value.replace("'", "''") + "'";
	}
	public String getMasterpkcolname() {
		// Reads the key column name from the master model on every call and caches it in
		// masterpkcolumn.
		masterpkcolumn = mcomp.getDbmodel().getPkcolname();
		return masterpkcolumn;
	}
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		if(eventcomp.equals(mcomp)){
			int row = mcomp.getRow();
			// The first element of getAccdate becomes the business date. The next two go to the
			// bill-number helper as year and month with bill type "6", the same order used when
			// busidate is edited.
			String[] accdatas = BusiStartHelper.getAccdate();
						mcomp.setItemvalue(row, "busidate", accdatas[0]);
			// The period stays blank on a new row until busidate is edited, which fills it through
			// onItemchangedAfter.
			mcomp.setItemvalue(row, "accyear",   "");
			mcomp.setItemvalue(row, "accmonth",  "");
			mcomp.setItemvalue(row,  "billno", BillNoHelper.getBillNo("6", accdatas[1], accdatas[2]));
			mcomp.getDbmodel().setItemValue(row, "accountsetid", mcomp.getAccountsetid());
			mcomp.getDbmodel().setItemValue(row, "usestatus", "0");
			mcomp.getDbmodel().setItemValue(row, "billtypes", "1");
			mcomp.getDbmodel().setItemValue(row, "credate", mcomp.getOperatedate());
			mcomp.getDbmodel().setItemValue(row, "inputmanid", mcomp.getOperatorid());
			mcomp.getDbmodel().setItemValue(row, "inputmanname", mcomp.getOperatorname());
			// initflag "1" is the condition getOtherWheres filters on, so only rows marked this
			// way show up in this page's queries.
			mcomp.getDbmodel().setItemValue(row, "fmid", FormoneyManager.getInstance(mcomp.getAccountsetid()).getCur_fmid());									mcomp.getDbmodel().setItemValue(row, "initflag",  "1");						String fmid = FormoneyManager.getInstance(mcomp.getAccountsetid()).getCur_fmid();
			// The exchange rate is taken for the current currency, the same way a later fmid edit
			// looks it up.
			mcomp.getDbmodel().setItemValue(row, "fmid",fmid);							String exchange = FormoneyManager.getInstance(mcomp.getAccountsetid()).searchFormoneyByid(fmid, "exchange");
			mcomp.getDbmodel().setItemValue(row, "exchange",exchange);							mcomp.getDbmodel().setItemValue(row, "invoicetype", "1");
			mcomp.dataChanged(row);
			mcomp.dataChanged(row);
		}
		if(eventcomp.equals(dcomp)){
			int row = dcomp.getRow();
			// Once a detail row exists, the master currency is locked so all lines share one
			// currency. onRowchangedAfter and setTotal reset the lock later.
			dcomp.getDbmodel().setItemValue(row, "accountsetid", mcomp.getAccountsetid());
			mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
		}
		super.onAddedAfter(eventcomp, event);
		return 0;
	}

	/**
	 * The base handling runs first, then the local cascades. Master edits keep the exchange rate
	 * and the period or bill number in step with fmid and busidate.
	 */
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row, String colname, String value) {
		super.onItemchangedAfter(eventcomp, row, colname, value);
		if(eventcomp.equals(mcomp)){
			if(colname.equals("fmid")){
				String exchange = FormoneyManager.getInstance(mcomp.getAccountsetid()).searchFormoneyByid(value, "exchange");
				mcomp.getDbmodel().setItemValue(row, "exchange",exchange);
			}
			if(colname.equals("busidate")){
				// When busidate lies outside the initial periods (info is null), the period is
				// cleared and the bill number falls back to the operator's current year and month.
				TAccyearmonthInfo info = BusidateToAcc.getInitAccYearMonth(value);
				if(info == null){
					mcomp.setItemvalue(row, "accyear",   "");
					mcomp.setItemvalue(row, "accmonth",  "");
					mcomp.setItemvalue(row,  "billno", BillNoHelper.getBillNo("6", TUserinfo.getCurrentoperator().getAccyear(), TUserinfo.getCurrentoperator().getAccmonth()));
				}else{
					String accyear = info.getAccyear();
					String accmonth = info.getAccmonth();
					mcomp.setItemvalue(row, "accyear",   accyear);
					mcomp.setItemvalue(row, "accmonth",  accmonth);
					mcomp.setItemvalue(row,  "billno", BillNoHelper.getBillNo("6", accyear, accmonth));
				}
			}
			mcomp.dataChanged(row);
		}
		if(eventcomp.equals(dcomp)){
			// Choosing a unit id copies it to goodsuseunitid and re-enters this method for that
			// column, so quantity conversion runs as if the use unit had been edited directly.
			if(colname.equals("goodsunitid")){
				dcomp.getDbmodel().setItemValue(row, "goodsuseunitid", value);
				onItemchangedAfter(dcomp,  row, "goodsuseunitid", value);
			}else if(colname.equals("goodsunit")){
				dcomp.getDbmodel().setItemValue(row, "goodsuseunit", value);
			}else if(colname.equals("goodsuseunitid")){
				String goodsuseqty = dcomp.getItemvalue(row, "goodsuseqty");
				// With no quantity there is nothing to convert. The method returns -1 here, before
				// the row is refreshed.
				if(goodsuseqty == null || goodsuseqty.equals("")) return -1;
				UnitDynLoad.converrateQty(dcomp, row, value, goodsuseqty, "goodsqty");

			}else if(colname.equals("goodsuseqty")){
																							
				String goodsuseunitid = dcomp.getItemvalue(row, "goodsuseunitid");;				
				String goodsid = dcomp.getDbmodel().getItemValue(row,"goodsid");
				String customid = mcomp.getDbmodel().getItemValue(mcomp.getRow(),"customid");
				String busidate = mcomp.getDbmodel().getItemValue(mcomp.getRow(),"busidate");
				// The quantity is converted to the base goodsqty first, because the sales price
				// lookup below is given that converted quantity.
				UnitDynLoad.converrateQty(dcomp, row, goodsuseunitid, value, "goodsqty");
				String goodsqty = dcomp.getDbmodel().getItemValue(row,"goodsqty");
				String price = PriceHelper.getSaPrice(goodsid, customid, busidate, goodsqty,goodsuseunitid);
				// A zero price from the sales price lookup keeps the row's existing useprice.
				// Either way the price is passed through the useprice branch, which recalculates
				// the money.
				if(DecimalHelper.comparaDecimal(price , "0") == 0){
					
					price = dcomp.getDbmodel().getItemValue(row, "useprice");
				}
				dcomp.getDbmodel().setItemValue(row, "useprice", price);
				onItemchangedAfter(dcomp, row, "useprice", price);						}else if(colname.equals("useprice") || colname.equals("taxrate")){
				calculateMoney(row);
		}else if(colname.equals("goodsid")){
			String goodsid = dcomp.getItemvalue(row, "goodsid");
			String taxrate = GoodsManger.getSarate(goodsid);
			dcomp.getDbmodel().setItemValue(row, "taxrate", taxrate);
		}
			dcomp.dataChanged(row);
		}
		return 0;
	}
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow ,int row){
		super.onRowchangedAfter(eventcomp, orirow, row);
		if(eventcomp.equals(mcomp)){
			// fmid is editable only while the selected master row has no detail rows.
			if(dcomp.getRowcount()>0){
				mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
			}else{
				mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(false);
			}
		}
		return 0;
	}
	
	public String getOtherWheres() {
		// nvl treats a null initflag as 0, so only rows explicitly marked 1 are retrieved.
		return "  nvl(initflag,0)=1";
	}
	
	/**
	 * Example: with useprice 10, goodsuseqty 3, exchange 2 and taxrate 13, money is 30.00 and
	 * curmoney is 60.00. If the pre-tax helper returns 53.10, curtaxmoney is 6.90 and taxmoney is
	 * 3.45, and a goodsqty of 3 gives costprice 17.7.
	 */
	public void calculateMoney(int row) {
		int mrow = mcomp.getRow();
		String taxrate = dcomp.getDbmodel().getItemValue(row,"taxrate");
		String useprice = dcomp.getDbmodel().getItemValue(row,"useprice");
		String goodsuseqty = dcomp.getDbmodel().getItemValue(row,"goodsuseqty");
		String exchange = mcomp.getDbmodel().getItemValue(mrow, "exchange");
		// All six computed columns are cleared first, so a row missing price or quantity keeps
		// empty amounts and returns before setTotal runs.
		dcomp.getDbmodel().setItemValue(row,"money","");
		dcomp.getDbmodel().setItemValue(row,"taxmoney","");
		dcomp.getDbmodel().setItemValue(row,"costprice","");
		dcomp.getDbmodel().setItemValue(row,"costmoney","");
		dcomp.getDbmodel().setItemValue(row,"curmoney","");
		dcomp.getDbmodel().setItemValue(row,"curtaxmoney","");
		if((useprice==null || goodsuseqty==null)|| (goodsuseqty.equals("")||useprice.equals(""))){
			return ;
		}
		if(exchange==null || exchange.length()==0){
			// A missing exchange rate counts as 1, which makes the local amounts equal the foreign
			// ones.
			exchange  = "1";
		}
		// Tax rates are held as percentages, so 13 becomes 0.13 before it reaches the pre-tax
		// helper.
		taxrate = DecimalHelper.multi(taxrate, "0.01", 6);
		String money = DecimalHelper.multi(useprice, goodsuseqty, 2);
		dcomp.getDbmodel().setItemValue(row,"money",money);
		String curmoney = "";
		String costmoney = "";		curmoney = DecimalHelper.multi(money,exchange,2);
		dcomp.getDbmodel().setItemValue(row,"curmoney",curmoney);
		costmoney = NotaxCostHelper.getNotaxtmoney(curmoney , taxrate);
		dcomp.getDbmodel().setItemValue(row,"costmoney",costmoney);
		// The cost price is the pre-tax local amount over the base quantity; none without a quantity.
		String goodsqty = dcomp.getDbmodel().getItemValue(row,"goodsqty");
		if(DecimalHelper.comparaDecimal(goodsqty, "0") != 0){
			dcomp.getDbmodel().setItemValue(row,"costprice",DecimalHelper.divide(costmoney, goodsqty, 10));
		}
		String curtaxmoney = DecimalHelper.sub(curmoney, costmoney, 2);
		dcomp.getDbmodel().setItemValue(row, "curtaxmoney", curtaxmoney);
		// Tax in the invoice currency is derived back from the local tax by dividing by the
		// exchange rate, rather than computed from money.
		dcomp.getDbmodel().setItemValue(row,"taxmoney",DecimalHelper.divide(curtaxmoney, exchange, 2));
		
		setTotal();
	}
		/**
		 * Sums money and curmoney over every detail row to 2 places and writes the totals to the
		 * selected master row. With no selected master row, nothing is changed.
		 */
		private void setTotal() {
		String total="";
		String curtotal = "";
		int mrow = mcomp.getRow();
		if(mrow<0){
			return;
		}
		boolean dtlhasmoney =false;
		for(int i=0;i<dcomp.getRowcount();i++){
			String smoney = dcomp.getDbmodel().getItemValue(i,"money");
			String cursmoney = dcomp.getDbmodel().getItemValue(i,"curmoney");
			total = DecimalHelper.add(total,smoney,2);
			curtotal = DecimalHelper.add(curtotal, cursmoney, 2);
		}
		if(DecimalHelper.comparaDecimal(total , "0") !=0 ){
			dtlhasmoney = true;
		}
		mcomp.getDbmodel().setItemValue(mrow,"total",total);	
		mcomp.getDbmodel().setItemValue(mrow,"curtotal",curtotal);
		// The currency lock here depends on a nonzero total, while onRowchangedAfter locks
		// whenever any detail row exists.
		mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(dtlhasmoney);
		mcomp.dataChanged(mrow);
	}
		public void autoRetrieve(String wheres) {
		// Queries through mcomp with the given conditions. doInitialPage passes an empty string,
		// so only the page's own filters apply.
		this.execQuery(wheres, mcomp);
	}
	protected int onDeleteAfter(ISppaneComponent eventcomp){
		// Deleting a detail row recomputes the master totals and the currency lock.
		if(dcomp.equals(eventcomp)){
			setTotal();
		}
		return super.onDeleteAfter(eventcomp);
	}
	protected String getEntryNoEmptyCol(){
		// Comma-separated detail columns that may not be left empty when saving.
		return "goodscode,goodsuseunit,goodsuseqty,useprice";
	}
	protected String getMasterNoEmptyCol(){
		return "customcode,fmid";
	}
	protected String getEntryNotNegativeCol(){
		return "useprice";
	}
	protected int onCheckSaveDbmodel(DBTableModel masterdbmodel, DBTableModel detaildbmodel){
		// Saving is refused once business checkout is on. Otherwise each master busidate must be
		// strictly earlier than the start period's first day.
		boolean ischeckout = BusiCheckoutManager.onCheckBusiOut(TUserinfo.getCurrentoperator().getAccountsetid());
		if(ischeckout){
			ErrorManager.showError("业务期间已经启用，不能保存初始数据");
			return -1;
		}
		String firstday = BusiStartHelper.getAccFirstDay();
		for(int i=0;i<masterdbmodel.getRowCount();i++){
			String busidate = masterdbmodel.getItemValue(i, "busidate");
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date dt1 = df.parse(busidate);
				Date dt2 = df.parse(firstday);
				// Dates are compared as parsed days, so a busidate equal to firstday is rejected.
				if(dt1.getTime() < dt2.getTime()){
					continue;
				}else{
					ErrorManager.showError("业务日期只能在"+firstday+"之前");
					return -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError("业务日期为空或格式不正确，应为yyyy-MM-dd");
				return -1;
			}
			
		}
		return super.onCheckSaveDbmodel(masterdbmodel, detaildbmodel);
	}
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event){
		// Deletion is refused under the same checkout condition as saving.
		boolean ischeckout = BusiCheckoutManager.onCheckBusiOut(TUserinfo.getCurrentoperator().getAccountsetid());
		if(ischeckout){
			ErrorManager.showError("业务期间已经启用，不能保存初始数据");
			return -1;
		}
		return super.onDeleteBefore(eventcomp, event);
	}
	protected boolean isAllowsaveNodetail(){
		return false;
	}
}
