/*
 * Handles the entry screen for opening sales outbound documents that have not yet been written
 * off, as a master grid (mcomp) with a detail grid (dcomp). Entry is refused once the business
 * system is checked out or before a business start period is set. Detail edits go through a chain
 * of recursive onItemchangedAfter calls: unit, then quantity, then price, then calculateMoney,
 * then setTotal. That chain keeps line amounts and master totals in step. New master rows are
 * stamped with initflag "1", which is the same flag getOtherWheres filters on, so queries show
 * only these documents.
 */
package com.callebex.tfn.sa.init;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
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
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;

public class SaInitController extends MDEditmodeController {
	Category logger = Category.getInstance(SaInitController.class);

	/**
	 * Both checks return -100 before the base page setup runs, so the page never initialises. The
	 * first check is on the account set's busicheckout flag being "1". The second is on a business
	 * start year or month that is null or empty.
	 */
	public int doInitialPage() {
		String busicheckout = TAccountsetInfo.getAccountset(mcomp.getAccountsetid())
				.getBusicheckout();
		if (busicheckout.equals("1")) {
			CMessageDialog.infoMessage("提示", "业务系统已经启用，不能进行未核销出库数据处理!");
			return -100;
		}
		TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(mcomp
				.getAccountsetid());
		if (info.getAccyear() == null || info.getAccyear().equals("")
				|| info.getAccmonth() == null || info.getAccmonth().equals("")) {
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		return super.doInitialPage();
	}

	/**
	 * Deletion is blocked with -1 under the same busicheckout rule as doInitialPage, so existing
	 * records cannot be removed once the business system is checked out.
	 */
	protected int onDeleteBefore(ISppaneComponent eventcomp,
			CompEventDefine event) {
		String busicheckout = TAccountsetInfo.getAccountset(mcomp.getAccountsetid())
				.getBusicheckout();
		if (busicheckout.equals("1")) {
			CMessageDialog.infoMessage("提示", "业务系统已经启用，不能进行未核销出库数据处理!");
			return -1;
		}
		return super.onDeleteBefore(eventcomp, event);
	}

	/**
	 * Only deletions from the detail grid change the sums, so only they recompute the master
	 * totals.
	 */
	protected int onDeleteAfter(ISppaneComponent eventcomp) {
		if (dcomp.equals(eventcomp)) {
			setTotal();
		}
		return super.onDeleteAfter(eventcomp);
	}

	/**
	 * If no detail row is selected, it returns an empty filter for every column, not only
	 * goodsuseunit, and skips the base filter.
	 */
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		int row = dcomp.getRow();
		if (row < 0)
			return "";
		String goodsid = dcomp.getDbmodel().getItemValue(row, "goodsid");
		// For the unit lookup, only units whose unitsid equals that of the row's goods are
		// offered. With no goodsid there is no restriction.
		if (colname.equals("goodsuseunit")) {
			if (goodsid == null || goodsid.equals(""))
				return "";
			else {
				return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid"
						+ " and pub_goods.goodsid=" + goodsid + ")";
			}
		} 
		return super.getHovOtherWheres(wherescomp, colname);
	}

	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		// The base handler runs first on every call, including each recursive call below.
		super.onItemchangedAfter(eventcomp, row, colname, value);
		if (eventcomp.equals(mcomp)) {
			// Changing the currency copies its exchange rate onto the master row. Line amounts are
			// not recomputed here.
			if (colname.equals("fmid")) {
				String exchange = FormoneyManager.getInstance(
						mcomp.getAccountsetid()).searchFormoneyByid(value,
						"exchange");
				mcomp.getDbmodel().setItemValue(row, "exchange", exchange);
			}
			if (colname.equals("busidate")) {
				TAccyearmonthInfo info = BusidateToAcc.getInitAccYearMonth(value);
				// If no period can be derived from the date, accyear and accmonth are cleared. The
				// bill number is then built from the current operator's year and month.
				if (info == null) {
					mcomp.setItemvalue(row, "accyear", "");
					mcomp.setItemvalue(row, "accmonth", "");
					mcomp
							.setItemvalue(row, "billno", BillNoHelper.getBillNo(
									"2", TUserinfo.getCurrentoperator().getAccyear(),
									TUserinfo.getCurrentoperator().getAccmonth()));
				} else {
					String accyear = info.getAccyear();
					String accmonth = info.getAccmonth();					
					mcomp.setItemvalue(row, "accyear", accyear);
					mcomp.setItemvalue(row, "accmonth", accmonth);
					mcomp.setItemvalue(row, "billno", BillNoHelper.getBillNo(
							"2", accyear, accmonth));
				}
			}
			mcomp.dataChanged(row); 
		}
		if (eventcomp.equals(dcomp)) {
			// Setting the unit id re-enters this method as a goodsuseunitid change, so the
			// quantity and price get recomputed for the new unit.
			if (colname.equals("goodsunitid")) {
				dcomp.getDbmodel().setItemValue(row, "goodsuseunitid", value);
				onItemchangedAfter(dcomp, row, "goodsuseunitid", value);
			} else if (colname.equals("goodsunit")) {
				dcomp.getDbmodel().setItemValue(row, "goodsuseunit", value);
			} else if (colname.equals("goodsuseunitid")) {
				// A unit change replays the current quantity, so the base quantity and price are
				// derived again for the new unit.
				String goodsuseqty = dcomp.getItemvalue(row, "goodsuseqty");
				onItemchangedAfter(dcomp, row, "goodsuseqty", goodsuseqty);
			} else if (colname.equals("goodsuseqty")) {				
				String goodsuseunitid = dcomp.getItemvalue(row, "goodsuseunitid");
				String goodsid = dcomp.getDbmodel().getItemValue(row, "goodsid");
				String customid = mcomp.getDbmodel().getItemValue(mcomp.getRow(),"customid");
				String busidate = mcomp.getDbmodel().getItemValue(mcomp.getRow(),"busidate");
				// The entered quantity is converted through the use unit into goodsqty, the base
				// quantity. Price lookup and cost use goodsqty.
				UnitDynLoad.converrateQty(dcomp, row, goodsuseunitid, value, "goodsqty");
				String goodsqty = dcomp.getDbmodel().getItemValue(row, "goodsqty");
				String price = PriceHelper.getSaPrice(goodsid, customid, busidate, goodsqty, goodsuseunitid);
				// When the price lookup gives zero, the price already on the row is kept. A
				// manually entered price is therefore not wiped by a missing price rule.
				if (DecimalHelper.comparaDecimal(price, "0") == 0){
					price = dcomp.getDbmodel().getItemValue(row, "useprice");
				}
				dcomp.getDbmodel().setItemValue(row, "useprice", price);
				// Re-entering as a useprice change runs calculateMoney, which also refreshes the
				// master totals.
				onItemchangedAfter(dcomp, row, "useprice", price);
			} else if (colname.equals("useprice") || colname.equals("taxrate")) {
				calculateMoney(row);
			} else if (colname.equals("taxmoney")) {
				String exchange = mcomp.getDbmodel().getItemValue(mcomp.getRow(), "exchange");
				if (exchange == null || exchange.length() == 0) {
					exchange = "1";
				}
				dcomp.getDbmodel().setItemValue(row, "curtaxmoney",
						DecimalHelper.multi(value, exchange, 2));
			}
		}
		return 0;
	}
	
	public String getMasterpkcolname(){
		// Besides returning it, this stores the master model's primary key column name in
		// masterpkcolumn.
		masterpkcolumn = mcomp.getDbmodel().getPkcolname();
		return masterpkcolumn;
	}
	/**
	 * Defaults for a new master row are filled before the base handler runs. The business date and
	 * the billno's year and month come from BusiStartHelper.getAccdate elements 0, 1 and 2.
	 * accyear and accmonth start empty.
	 */
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		if (eventcomp.equals(mcomp)) {
			int row = mcomp.getRow();
			String[] accdatas = BusiStartHelper.getAccdate();			
			mcomp.setItemvalue(row, "busidate", accdatas[0]);
			mcomp.setItemvalue(row, "accyear", "");
			mcomp.setItemvalue(row, "accmonth", "");
			mcomp.setItemvalue(row, "billno", 
					BillNoHelper.getBillNo("2", accdatas[1], accdatas[2]));
			mcomp.getDbmodel().setItemValue(row, "accountsetid",
					mcomp.getAccountsetid());
			mcomp.getDbmodel().setItemValue(row, "usestatus", "0");
			mcomp.getDbmodel().setItemValue(row, "billtypes", "1");
			mcomp.getDbmodel().setItemValue(row, "credate", mcomp.getOperatedate());
			mcomp.getDbmodel().setItemValue(row, "inputmanid", mcomp.getOperatorid());
			mcomp.getDbmodel().setItemValue(row, "inputmanname", mcomp.getOperatorname());
			// initflag "1" is what getOtherWheres matches, so rows without it never appear on this
			// screen.
			mcomp.getDbmodel().setItemValue(row,"initflag","1");
			String fmid = FormoneyManager.getInstance(mcomp.getAccountsetid()).getCur_fmid();
			mcomp.getDbmodel().setItemValue(row, "fmid", fmid);
			String exchange = FormoneyManager.getInstance(mcomp.getAccountsetid()).
					searchFormoneyByid(fmid, "exchange");
			mcomp.getDbmodel().setItemValue(row, "exchange", exchange);
			mcomp.dataChanged(row);
		}
		// Each new detail row inherits the master's account set id.
		if (eventcomp.equals(dcomp)) {
			int row = dcomp.getRow();
			dcomp.getDbmodel().setItemValue(row, "accountsetid", mcomp.getAccountsetid());
		}
		super.onAddedAfter(eventcomp, event);
		return 0;
	}
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {
		// The same rule as in setTotal applies when the selected master row changes: currency is
		// locked while that row's total is nonzero.
		if (eventcomp.equals(mcomp)){
			String total = mcomp.getDbmodel().getItemValue(row, "total");
			if (DecimalHelper.comparaDecimal(total, "0") !=0){
				mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
			}else{
				mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(false);
			}
		}
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}

	
	public String getOtherWheres(){
		return "  nvl(initflag,0)=1";
	}
	
	/**
	 * 设定当前行金额 金额=数量*单价 
	 * 税额=本位币金额-不含税金额 
	 * 本位币金额=金额*汇率 
	 * @param row
	 */
	public void calculateMoney(int row) {
		int mrow = mcomp.getRow();		
		String useprice = dcomp.getDbmodel().getItemValue(row, "useprice");
		String goodsuseqty = dcomp.getDbmodel().getItemValue(row, "goodsuseqty");
		String exchange = mcomp.getDbmodel().getItemValue(mrow, "exchange");
		// All derived amounts are cleared first, so a row missing price or quantity ends with
		// blank amounts. Returning early also skips setTotal.
		dcomp.getDbmodel().setItemValue(row, "curtaxmoney", "");
		dcomp.getDbmodel().setItemValue(row, "taxmoney", "");
		dcomp.getDbmodel().setItemValue(row, "money", "");
		dcomp.getDbmodel().setItemValue(row, "curmoney", "");
		dcomp.getDbmodel().setItemValue(row, "costmoney","");
		if (useprice == null || goodsuseqty == null || goodsuseqty.equals("") 
				|| useprice.equals("")) {
			return;
		}

		if (exchange == null || exchange.length() == 0) {
			exchange = "1";
		}

		// Example: useprice 10 and goodsuseqty 3 give money 30.00. With exchange 2, curmoney is
		// 60.00.
		String money = DecimalHelper.multi(useprice, goodsuseqty, 2);
		dcomp.getDbmodel().setItemValue(row, "money", money);
		String taxrate = dcomp.getDbmodel().getItemValue(row, "taxrate");
		// A blank tax rate is filled from the goods' sales rate and written back to the row.
		if (taxrate == null || taxrate.equals("")){
			taxrate = GoodsManger.getSarate(dcomp.getDbmodel().getItemValue(row,
				"goodsid"));
			dcomp.getDbmodel().setItemValue(row, "taxrate", taxrate);
		}
		// The rate is held as a percentage, so 13 becomes 0.130000 before NotaxCostHelper splits
		// out the tax.
		taxrate = DecimalHelper.multi(taxrate, "0.01", 6);
		String curmoney = "";
		String notaxmoney = "";
		curmoney = DecimalHelper.multi(money, exchange, 2);
		dcomp.getDbmodel().setItemValue(row, "curmoney", curmoney);
		notaxmoney = NotaxCostHelper.getNotaxtmoney(curmoney, taxrate);
		// The tax is worked out in base currency as curmoney minus the tax-free amount. taxmoney
		// is that tax divided by exchange back into the document currency.
		String curtaxmoney = DecimalHelper.sub(curmoney, notaxmoney, 2);
		dcomp.getDbmodel().setItemValue(row, "curtaxmoney", curtaxmoney);
		dcomp.getDbmodel().setItemValue(row, "taxmoney",
				DecimalHelper.divide(curtaxmoney, exchange, 2));
		//设置出库成本
		String costprice = dcomp.getDbmodel().getItemValue(row, "costprice");
		String goodsqty = dcomp.getDbmodel().getItemValue(row, "goodsqty");
		if (costprice != null && !costprice.equals("")){
			// Cost uses the base quantity goodsqty, not the entered goodsuseqty, and is computed
			// only when a cost price is present.
			String costmoney = DecimalHelper.multi(costprice,goodsqty,2);
			dcomp.getDbmodel().setItemValue(row, "costmoney",costmoney);			
		}		
		setTotal();
	}

	/*
	 * 合计：金额、本位币金额汇总
	 */
	private void setTotal() {
		String total = "";
		String curtotal = "";
		// Without a selected master row there is nowhere to write the totals.
		int mrow = mcomp.getRow();		
		if (mrow < 0) {
			return;
		}
		boolean dtlhasmoney = false;
		// Every detail row is summed, not only changed ones, so money and curmoney totals are
		// always rebuilt from scratch.
		for (int i = 0; i < dcomp.getRowcount(); i++) {
			String smoney = dcomp.getDbmodel().getItemValue(i, "money");
			String cursmoney = dcomp.getDbmodel().getItemValue(i, "curmoney");
			total = DecimalHelper.add(total, smoney, 2);
			curtotal = DecimalHelper.add(curtotal, cursmoney, 2);
		}
		if (DecimalHelper.comparaDecimal(total, "0")!=0){
			dtlhasmoney = true;
		}
		mcomp.getDbmodel().setItemValue(mrow, "total", total);
		mcomp.getDbmodel().setItemValue(mrow, "curtotal", curtotal);
		// Currency is locked as soon as the document total is nonzero, because existing amounts
		// were converted at the current exchange rate.
		mcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(dtlhasmoney);
		mcomp.dataChanged(mrow);
	}
	public String getSqlOrderby(){
		return " busidate asc,customcode asc";
	}
	protected String getSaveCommand() { // 单据保存
		return "SA:未核销出库单保存处理";
	}
	/**
	 * These return comma-separated column names.
	 */
	protected String getEntryNoEmptyCol(){
		return "goodscode,goodsuseunit,goodsuseqty,useprice";
	}
	protected String getMasterNoEmptyCol(){
		return "customcode,fmid";
	}
	protected String getEntryNotNegativeCol(){
		return "useprice";
	}
	protected int onCheckSaveDbmodel(DBTableModel masterdbmodel,
			DBTableModel detaildbmodel) {
		//校验业务日期是否在业务启用日期之前
		String firstday = BusiStartHelper.getAccFirstDay();
		// Each master row is checked. Any busidate on or after the first day of the business start
		// period is rejected, so a date equal to that day also fails.
		for(int i =0;i<masterdbmodel.getRowCount();i++){
			String busidate = masterdbmodel.getItemValue(i,"busidate");
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try{
				Date dt1 = df.parse(busidate);
				Date dt2 = df.parse(firstday);
				if (dt1.getTime()>=dt2.getTime()){					
					ErrorManager.showError("业务日期只能在"+firstday+"之前");
					return -1;
				}
			}catch(Exception e){
				e.printStackTrace();
				ErrorManager.showError("业务日期为空或格式不正确，应为yyyy-MM-dd");
				return -1;
			}
		}
		return super.onCheckSaveDbmodel(masterdbmodel,detaildbmodel);
	}
	public void autoRetrieve(String wheres){
		// Runs the given where clause as a query on the master grid.
		this.execQuery(wheres,mcomp);
	}
	protected boolean isAllowsaveNodetail(){
		// Returning false means a document with no detail rows is not allowed to be saved.
		return false;
	}
}
