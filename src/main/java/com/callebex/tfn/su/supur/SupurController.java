/*
 * Runs the edit screen for one purchase bill: a head row, a tail and body lines, where billtypes
 * "1" is a receipt and "2" a return. Entry is refused until the business period is set up, and new
 * bills get their defaults from the operator and the account set. As cells change, each line's
 * amounts are recomputed and summed into the head totals. Before saving, the lines are checked.
 * Approve and unapprove are sent to the server through onUpdate. doInitialPage must run first,
 * because getOperatorAuth fills the buyer-switch fields that the defaults, the choose dialogs, the
 * list filter and the save check all read.
 */
package com.callebex.tfn.su.supur;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.LotHelper.LotHelperService;
import com.callebex.tfn.base.tfnhelper.NotaxCostHelper;
import com.callebex.tfn.base.tfnhelper.StoreManager;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.pricehelper.PriceHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.su.suinvoice.SuInvAutoPayDialog;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * Works on components from the base controller: comphead, where row 0 is the bill head; compbody,
 * with one row per line; and comptail. Head and tail values are written through
 * setHeadTailItemValues.
 */
public class SupurController extends BREditmodeController{
	Category logger = Category.getInstance(SupurController.class);
	
	/**
	 * These texts are the button commands matched in onKeycmdHandler and the keys of
	 * methodauthmap. CMD_APPROVE and CMD_UNAPPROVE are also sent to the server as the command text
	 * in onUpdate.
	 */
	private static String CMD_COPY = "复制";
	private static String CMD_APPROVE = "审核";
	private static String CMD_UNAPPROVE = "弃审";
	private static String CMD_CHOOSESUCON = "选择采购订单";
	private static String CMD_CHOOSESUPUR = "选择采购进货单";
	
	/**
	 * The three checks run in order, and -100 stops the page from opening. getOperatorAuth runs
	 * before the base initialisation, so the shared buyer fields are set by the time the base page
	 * setup runs.
	 */
	public int doInitialPage(){
//		 判断 系统启用了, 才能进入.
		TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
		// Both the start year and the start month must be present. A null and an empty string
		// count the same.
		if(info.getAccyear()==null || info.getAccyear().equals("") || info.getAccmonth()==null || info.getAccmonth().equals("")) {
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		
		String busicheckout = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		// Any value other than "1", including null, means the business system is off.
		if(!"1".equals(busicheckout)){
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		// A null period for the login date means that date falls before the business start period.
		info = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		if((info == null)){
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}
		getOperatorAuth();
		return super.doInitialPage();
	}
	 
	/**
	 * Ties each button command to its permission constant in the inherited methodauthmap.
	 */
	public void onInitAuthmap() {
		methodauthmap.put(CMD_COPY, AuthConstant.button_su_supur_copy);
		methodauthmap.put(CMD_APPROVE, AuthConstant.button_su_supur_app);
		methodauthmap.put(CMD_UNAPPROVE, AuthConstant.button_su_supur_unapp);
		methodauthmap.put(CMD_CHOOSESUCON, AuthConstant.button_su_supur_choosesucon);
		methodauthmap.put(CMD_CHOOSESUPUR, AuthConstant.button_su_supur_choosesupur);
	}
	//有审核权限时可修改采购员
	private boolean isappauth = false;
	/**
	 * Stays "" when the employee lookup finds no row or fails. The choose dialogs then pass buyer
	 * "0", getOtherWheres filters on buyerid=0, and a save without approval right is refused.
	 */
	private String employeeid = "";
	private String employeename = "";
	/**
	 * Holds system parameter SU.01, the buyer switch, where "1" turns it on. onCheckSaveDbmodel
	 * declares a local param for SU.12 that hides this field inside that method.
	 */
	private String param = "";
	private String deptid = "";
	private String deptname = "";
	/**
	 * Loads the buyer-switch state once per page. When SU.01 is "0" it returns at once, leaving
	 * isappauth false and the employee and department fields empty. Any other value, null
	 * included, goes on to check the approval right and look up the operator's employee. A failed
	 * or empty lookup is logged or ignored, and the earlier defaults are kept.
	 */
	private void getOperatorAuth() {
		param  = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.01");
		
		if ("0".equals(param)) return;//采购员权限开关未打开
		
		// The approval right is read before the employee lookup, so isappauth is set even when the
		// lookup later fails.
		if (ClientauthManager.getInstance().isActionenable("采购管理.采购进货.能否审核"))
			isappauth = true;
		
		RemoteSelectHelper re = new RemoteSelectHelper("pub_employee_v");
		re.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
		DBTableModel dm = null;
		try {
			dm = re.select();
		} catch (Exception e) {
			logger.error(e);
			return;
		}
		if (dm == null || dm.getRowCount() == 0){
			return;
		}		
		
		// Only row 0 is used, even if several employee rows match the operator.
		employeename = dm.getItemValue(0, "employeename");
		employeeid = dm.getItemValue(0, "employeeid");
		
		deptid = dm.getItemValue(0, "deptid");
		deptname = dm.getItemValue(0, "deptname");		
		}
		
		
	/**
	 * Fills a new head. The period comes from the login date, which doInitialPage already mapped
	 * to a period. usestatus "0" is the temporary state, which the delete, approve and navigation
	 * checks test. The bill number is built from bill type "1" and the period, so a later change
	 * of busidate regenerates it in onHeadItemchangeAfter.
	 */
	protected int onAddedHeadAfter() {
		//设置当前账套和登录日期
		setHeadTailItemValues(0,"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		setHeadTailItemValues(0, "busidate", TUserinfo.getCurrentoperator().getOperatedate());//当前登录日期
		String accyear = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
		String accmonth = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
		setHeadTailItemValues(0, "accyear", accyear);
		setHeadTailItemValues(0, "accmonth", accmonth);
		setHeadTailItemValues(0, "usestatus", "0");
		setHeadTailItemValues(0, "recmode", "2");
		setHeadTailItemValues(0, "billtypes","1");
		setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("1", accyear, accmonth));
		//币别的默认值置成本币
		String fmid = FormoneyManager.getInstance(comphead.getAccountsetid()).getCur_fmid(); 
		setHeadTailItemValues(0,"fmid",fmid);
		//币别的默认汇率值置成本币
		String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(fmid, "exchange"); 
		setHeadTailItemValues(0,"exchange",exchange);
		//发票类型默认为1
		setHeadTailItemValues(0, "invoicetype", "1");
		return 0;
	}
	/**
	 * Records the operator and login date on the tail. With SU.01 "1", the buyer and department
	 * default to the operator's employee. The buyer name becomes read-only unless the operator may
	 * approve. With any other SU.01 value, the buyer fields and their read-only state are left as
	 * they are.
	 */
	protected int onAddedTailAfter(){
		setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
		setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator().getOperatorname());
		setHeadTailItemValues(0, "credate", TUserinfo.getCurrentoperator().getOperatedate());
		if ("1".equals(param)){
			setHeadTailItemValues(0,"buyername",employeename);
			setHeadTailItemValues(0,"buyerid", employeeid);
			
			setHeadTailItemValues(0, "deptid", deptid);
			setHeadTailItemValues(0, "deptname", deptname);
			
			if (!isappauth)
				comptail.getDbmodel().getDBColumnDisplayInfo("buyername").setReadonly(true);
			else
				comptail.getDbmodel().getDBColumnDisplayInfo("buyername").setReadonly(false);
		}
		return 0;
	}
	
	
	protected int onAddedBodyAfter(){
		// Only the current body row gets the account set id. Rows appended by the choose dialogs
		// set it themselves.
		compbody.setItemvalue(compbody.getRow(),"accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		return 0;
	}
	
	//head跟踪器change事件 
	protected int onHeadItemchangeAfter(int row, String colname, String value) {
		// A date that maps to no business period is replaced by the login date, which is then
		// mapped again. After that the year, the month and the bill number are rewritten, because
		// the bill number depends on the period.
		if (colname.equals("busidate")){
			TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(value);
			if (info==null){
				value = TUserinfo.getCurrentoperator().getOperatedate();
				setHeadTailItemValues(0, "busidate", value);
				info = BusidateToAcc.getAccYearMonth(value);
			}
			String accyear = info.getAccyear();
			String accmonth = info.getAccmonth();
			setHeadTailItemValues(0, "accyear", accyear);// 采购年度
			setHeadTailItemValues(0, "accmonth", accmonth);// 采购期间
			setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("1", accyear, accmonth));
		}
		if(colname.equals("fmid")){
			//设置汇率
			String exchange = 
				FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(value,"exchange");
			setHeadTailItemValues(0, "exchange", exchange);
		}
		// With a zero total there is nothing to revalue, so no question is asked. Otherwise any
		// answer other than YES_OPTION puts the earlier value back.
		if (colname.equals("invoicetype")){
			String total = comphead.getDbmodel().getItemValue(0,"total");
			if(DecimalHelper.comparaDecimal(total, "0")==0){
				return super.onHeadItemchangeAfter(row, colname, value);
			}
			// The earlier value comes from the record's getdbValueAt for this column, not from the
			// edited cell. That is the value written back on a refusal.
			RecordTrunk record = comphead.getDbmodel().getRecordThunk(row);
			int colindex = comphead.getDbmodel().getColumnindex("invoicetype");
			String tmpdata_old =record.getdbValueAt(colindex);
			// The dialog offers Yes, No and Cancel. Only Yes keeps the new invoice type.
			int t = JOptionPane.showConfirmDialog(null, "修改后，将影响存货成本，是否确认本次修改？");
			if(t != JOptionPane.YES_OPTION)
				comphead.setItemvalue(0, "invoicetype", tmpdata_old);//还原
			
		}
		return super.onHeadItemchangeAfter(row, colname, value);
	}
	
	/**
	 * Returns an extra filter for the lookup list of a body column. An empty string adds no
	 * filter, and a negative row means no body row is selected.
	 */
	protected String getBodyHovOtherWheres(ISppaneComponent comp,String colname){
		int row = compbody.getRow();
		if (row < 0) return "";
		
		String goodsid = compbody.getDbmodel().getItemValue(row,"goodsid");
		String storeid = compbody.getDbmodel().getItemValue(row,"storeid");
		
		if(colname.equals("goodsuseunit")){
			if ((goodsid + "").length() == 0)
				return "";
			// Limits the unit list to units of the units set that belongs to the row's goods. The
			// goods id is quoted by toSqlLiteral.
			return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid " +
				"and pub_goods.goodsid="+toSqlLiteral(goodsid)+")";
		}
		if(colname.equals("goodsauxname")){
			if ((goodsid + "").length() == 0)
				return "";
			// Limits the auxiliary list to classes linked to the row's goods through
			// pub_goods_dtl.
			return " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid " +
				"and pub_goods_dtl.goodsid="+toSqlLiteral(goodsid)+")";
		}
		if(colname.equals("posno")){
			// Position lookup gets key=value pairs joined by ";" rather than SQL. For example,
			// goods 7 in store 3 gives "goodsid=7;storeid=3".
			return "goodsid="+goodsid+";"+"storeid="+storeid;
		}
		
		// Gift rows may pick any store. Other rows see only stores with storetype 1, and nvl makes
		// a null type count as 0, so such stores are excluded. This matches checkGift, which
		// rejects non-gift rows in stores whose type is not "1".
		if (colname.equals("storename")){
			String giftflag = compbody.getItemvalue(row, "giftflag");
			if ("1".equals(giftflag))
				return "";
			return "nvl(storetype,0)=1";
		}
		return super.getBodyHovOtherWheres(comp, colname);
	}
	
	/**
	 * Wraps the value in single quotes and doubles any quote inside it, so a'b becomes 'a''b'. A
	 * null becomes the unquoted SQL word null.
	 */
	private static String toSqlLiteral(String value){
		if (value == null)
			return "null";
		return "'" + value.replace("'", "''") + "'";
	}
	
	//head不为空的列必须设置
	protected String getHeadNoEmptyCol(){
		// Comma-separated head columns that must not be empty.
		return "busidate,supplyname,fmid,billtypes,invoicetype,settlemode";
	}
	
	//body不为空的列必须设置
	protected String getBodyNoEmptyCol(){
		return "goodscode,goodsuseunit,goodsuseqty,storename";
	}

	@Override
	protected String getBodyNotNegativeCol() {
		// Body columns that must not be negative.
		return "useprice,taxrate";
	}

	//body跟踪器change事件
	protected int onBodyItemchangeAfter(int row, String colname, String value) {
		// Reacts to one body cell and can call itself for follow-on columns. A base unit id is
		// copied to the use unit and then handled as a unit change. A unit change re-sends the
		// current quantity, so the base quantity is converted again. A quantity change converts
		// into goodsqty, sets the price and passes that price on through onItemchangedAfter. Price
		// and tax-rate changes recompute the amounts. All branches end with dataChanged and the
		// base handler.
		if(colname.equals("goodsunitid")) {
			compbody.getDbmodel().setItemValue(row,"goodsuseunitid",value);
			onBodyItemchangeAfter(row, "goodsuseunitid", value);
		}else if(colname.equals("goodsunit")) {
			compbody.getDbmodel().setItemValue(row,"goodsuseunit",value);
		}else if(colname.equals("goodsuseunitid")){
			String goodsuseqty=compbody.getItemvalue(row, "goodsuseqty");
			onItemchangedAfter(this.compbody, row, "goodsuseqty", goodsuseqty);
		}else if(colname.equals("goodsuseqty")){
			String goodsuseunitid=compbody.getItemvalue(row, "goodsuseunitid");
			// Converts the quantity in the chosen use unit into the base-unit goodsqty column,
			// which cost price and the limit-price check both divide by.
			UnitDynLoad.converrateQty(this.compbody, row, goodsuseunitid, value,"goodsqty");
			String price = null;
			String giftflag = compbody.getDbmodel().getItemValue(row, "giftflag");
			// Gift rows are priced at 0. Other rows take the supplier price from getPrice, which
			// keeps the current price when the lookup gives zero.
			if (!"1".equals(giftflag)){
				price = getPrice(row);
			}else
				price = "0";
			compbody.getDbmodel().setItemValue(row, "useprice", price);
			onItemchangedAfter(this.compbody, row, "useprice", price);
		}else if(colname.equals("useprice") || colname.equals("taxrate")){
			CalculateMoney(row);//本币计算
		}else if(colname.equals("lotno")) {
			String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
			// An empty lot number also clears the lot id and both dates. Otherwise
			// LotHelperService fills the lot data for that number and goods.
			if ((value == null) || (value.equals(""))){
				compbody.getDbmodel().setItemValue(row, "lotid","");
				compbody.getDbmodel().setItemValue(row, "prodate", "");
				compbody.getDbmodel().setItemValue(row, "invaliddate", "");
				
			}else{
				LotHelperService se = new LotHelperService(compbody.getDbmodel(), value, goodsid, row);
				se.setLotno();
			}
		}else if(colname.equals("goodsid")) {
			// New goods clear the old auxiliary and lot values. With invoice type "1" the tax rate
			// becomes 0; otherwise it becomes the supplier's rate for that goods.
			compbody.getDbmodel().setItemValue(row,"goodsauxcode","");
			compbody.getDbmodel().setItemValue(row,"goodsauxname","");
			compbody.getDbmodel().setItemValue(row,"lotno","");
			compbody.getDbmodel().setItemValue(row,"lotid","");
			String invoicetype = comphead.getItemvalue(0,"invoicetype");
			String taxrate = "0";
			if(!"1".equals(invoicetype)){
				String supplyid = comphead.getItemvalue(0,"supplyid");
				String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
				taxrate = GoodsManger.getSurate(supplyid,goodsid);
			}
			compbody.getDbmodel().setItemValue(row,"taxrate",taxrate);
		}		
		// Any column that changes which stock the row points at refreshes the stock label.
		if (colname.equals("goodsid") || colname.equals("goodsname") ||
			colname.equals("goodsauxname") || colname.equals("goodsauxcode") || 
			colname.equals("storeid") || colname.equals("storename") ||
			colname.equals("lotno") || colname.equals("lotid") || 
			colname.equals("batchno") || colname.equals("batchid") ||
			colname.equals("posid") || colname.equals("posno")){
			setLableInfo(row);
		}
		
		// Marking a row as a gift zeroes its price and tax rate and recomputes the row. A non-zero
		// price needs confirmation first, and refusing sets giftflag back to "0". Clearing the
		// flag does not restore the old price.
		if (colname.equals("giftflag")){
			if (value.equals("1")){
				String useprice = compbody.getDbmodel().getItemValue(row,"useprice");
				if (DecimalHelper.comparaDecimal(useprice, "0")!=0){
					int t = JOptionPane.showConfirmDialog(null,"是否确定第"+(row+1)+"行为赠品");
					if (t == JOptionPane.YES_OPTION) {
						compbody.getDbmodel().setItemValue(row, "useprice", "0");
						compbody.getDbmodel().setItemValue(row, "taxrate", "0");
						onBodyItemchangeAfter(row,"useprice","0");
					}
					else 
						compbody.getDbmodel().setItemValue(row, "giftflag", "0");
				}else{
					compbody.getDbmodel().setItemValue(row, "useprice", "0");
					compbody.getDbmodel().setItemValue(row, "taxrate", "0");
					onBodyItemchangeAfter(row,"useprice","0");
				}
			}
		}
		// A store whose type is "0" forces the row to be a gift, which fits checkGift rejecting
		// non-gift rows there. The position is cleared because it belonged to the old store.
		if (colname.equals("storeid")){
			String storeid = compbody.getDbmodel().getItemValue(row, "storeid");
			if("0".equals(StoreManager.getStoreType(storeid))){					
				compbody.getDbmodel().setItemValue(row, "giftflag", "1");
				onBodyItemchangeAfter(row, "giftflag","1");
			}
			compbody.getDbmodel().setItemValue(row, "posid", "");
			compbody.getDbmodel().setItemValue(row, "posno", "");
		}
		// A tax amount entered by hand does not recompute from the price. setTax derives the cost
		// from that amount instead.
		if(colname.equals("taxmoney")){			
			String invoicetype =comphead.getDbmodel().getItemValue(0, "invoicetype");
			setTax(row,value,invoicetype);
		}
		compbody.dataChanged(row);
		return super.onBodyItemchangeAfter(row, colname, value);
	}
	//计算不含税价
	private void setTax(int row, String taxmoney,String invoicetype){
		String taxrate = compbody.getDbmodel().getItemValue(row, "taxrate");		
		if(DecimalHelper.comparaDecimal(taxrate, "0")==0){
			return;
		}
		taxrate = DecimalHelper.multi(taxrate, "0.01", 6);
		String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
		
		String costmoney = "";
		String curtaxmoney = "";
	    String goodsqty = compbody.getDbmodel().getItemValue(row, "goodsqty");		
		// The cost fields are cleared first, so with a zero goodsqty costprice stays empty instead
		// of keeping an old value.
		compbody.getDbmodel().setItemValue(row, "costprice", "");
		compbody.getDbmodel().setItemValue(row, "costmoney", "");
		compbody.getDbmodel().setItemValue(row, "curtaxmoney", "");		

		// A missing exchange rate is treated as 1, that is, as local currency.
		if(exchange == null || exchange.length() ==0){
			exchange = "1";
		}
		curtaxmoney = DecimalHelper.multi(taxmoney, exchange, 2);
		compbody.getDbmodel().setItemValue(row, "curtaxmoney", curtaxmoney);
		
		String curmoney = compbody.getDbmodel().getItemValue(row, "curmoney");
		
		costmoney = DecimalHelper.sub(curmoney, curtaxmoney,2);
		compbody.getDbmodel().setItemValue(row, "costmoney", costmoney);
		if (DecimalHelper.comparaDecimal(goodsqty, "0")!=0){
			String costprice = DecimalHelper.divide(costmoney, goodsqty, 10);
			compbody.getDbmodel().setItemValue(row, "costprice", costprice);
		}
				
		compbody.getDbmodel().setItemValue(row, "curtaxmoney", curtaxmoney);
		setTotal();
	}

	/**
	 * 获得价格
	 * @param row
	 * @return
	 */
	private String getPrice(int row){
		// Asks PriceHelper for the supplier price, keyed by goods, supplier, business date, base
		// quantity and use unit. When it returns zero, the price already on the row is kept, so a
		// price typed by hand survives a quantity change.
		String goodsuseunitid = compbody.getItemvalue(row,"goodsuseunitid");
		String goodsid = compbody.getDbmodel().getItemValue(row,"goodsid");
		String supplyid = comphead.getDbmodel().getItemValue(comphead.getRow(),"supplyid");
		String busidate = comphead.getDbmodel().getItemValue(comphead.getRow(),"busidate");
		String goodsqty = compbody.getDbmodel().getItemValue(row,"goodsqty");
		String useprice = PriceHelper.getSuPrice (goodsid,
                                supplyid,
                                busidate,
                                goodsqty,
                                goodsuseunitid);
		if(DecimalHelper.comparaDecimal(useprice, "0")==0)
			useprice = compbody.getDbmodel().getItemValue(row,"useprice");
		return useprice;
	}
	
	/**
	 * Recomputes one row from price, quantity, exchange and tax rate. money = useprice ×
	 * goodsuseqty and curmoney = money × exchange, both to 2 places. costmoney comes from
	 * NotaxCostHelper, and the tax is the rest. For example, price 10 and quantity 5 at exchange 1
	 * give 50.00 for both. If costmoney comes back as 44.25, curtaxmoney and taxmoney are 5.75.
	 * The head totals are refreshed at the end.
	 */
	public void CalculateMoney(int row){
		int mrow = comphead.getRow();
		
		String taxrate = compbody.getDbmodel().getItemValue(row, "taxrate");
		String useprice = compbody.getDbmodel().getItemValue(row, "useprice");
		String goodsuseqty = compbody.getDbmodel().getItemValue(row, "goodsuseqty");		

		String exchange = comphead.getDbmodel().getItemValue(mrow, "exchange");
		
		String costmoney = "";
	    String goodsqty = compbody.getDbmodel().getItemValue(row, "goodsqty");
		
		// Clearing the derived fields first means no stale value remains if a later step, such as
		// costprice with a zero quantity, writes nothing.
		compbody.getDbmodel().setItemValue(row, "money", "");
		compbody.getDbmodel().setItemValue(row, "taxmoney", "");
		compbody.getDbmodel().setItemValue(row, "costprice", "");
		compbody.getDbmodel().setItemValue(row, "costmoney", "");
		compbody.getDbmodel().setItemValue(row, "curmoney", "");
		compbody.getDbmodel().setItemValue(row, "curtaxmoney", "");		
		if(exchange == null || exchange.length() ==0){
			exchange = "1";
		}
		
		String invoicetype =comphead.getItemvalue(0,"invoicetype");
		// A missing rate is looked up only for invoice types other than "1". With type "1" an
		// empty rate stays empty on the row.
		if(!"1".equals(invoicetype) && (taxrate == null || taxrate.equals(""))){
			String supplyid = comphead.getItemvalue(0,"supplyid");
			String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
			taxrate = GoodsManger.getSurate(supplyid,goodsid);
			compbody.getDbmodel().setItemValue(row,"taxrate",taxrate);
		}
		
		// Turns a percentage into a fraction for NotaxCostHelper, so 13 becomes 0.130000.
		taxrate = DecimalHelper.multi(taxrate, "0.01", 6);
		String money = DecimalHelper.multi(useprice, goodsuseqty,2);	

		compbody.getDbmodel().setItemValue(row, "money", money);
		
		String curmoney = "";
		curmoney = DecimalHelper.multi(money, exchange,2);
		compbody.getDbmodel().setItemValue(row, "curmoney", curmoney);
		// 计算不含税金额
		costmoney = NotaxCostHelper.getNotaxtmoney(curmoney,taxrate);
		compbody.getDbmodel().setItemValue(row, "costmoney", costmoney);
		// Cost price is per base unit (goodsqty), not per use unit, and is skipped when that
		// quantity is zero.
		if (DecimalHelper.comparaDecimal(goodsqty, "0")!=0){
			String costprice = DecimalHelper.divide(costmoney, goodsqty, 10);
			compbody.getDbmodel().setItemValue(row, "costprice", costprice);
		}
		
		String curtaxmoney = DecimalHelper.sub(curmoney,costmoney, 2);
		compbody.getDbmodel().setItemValue(row, "curtaxmoney", curtaxmoney);
		// The tax is converted back into bill currency by dividing by the same rate used to get
		// curmoney.
		compbody.getDbmodel().setItemValue(row, "taxmoney", DecimalHelper.divide(curtaxmoney, exchange,2));
		setTotal();
	}
	
	/**
	 * Sums money and curmoney over every body row into the head total and curtotal. While the
	 * total is not zero, the currency and the bill type are read-only, so they cannot change under
	 * priced rows. A zero total unlocks both and also lets invoicetype change without a prompt.
	 */
	private void setTotal(){
		String total = "";
		String curtotal = "";
		boolean dtlhasmoney = false;
		for(int i=0;i<compbody.getRowcount();i++){
			String smoney = compbody.getDbmodel().getItemValue(i, "money");
			String cursmoney = compbody.getDbmodel().getItemValue(i, "curmoney");
			total = DecimalHelper.add(total, smoney, 2);
			curtotal = DecimalHelper.add(curtotal, cursmoney, 2);
		}
		if(DecimalHelper.comparaDecimal(total, "0")!= 0)
			dtlhasmoney = true;
		setHeadTailItemValues(0, "total", total);
		setHeadTailItemValues(0, "curtotal", curtotal);
		comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(dtlhasmoney);
		comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(dtlhasmoney);
	}
	
	protected int onDeleteBodyBefore(){
		// 单据不是暂存状态不能删除明细
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if (usestatus != null)
			if (!usestatus.equals("0")){
				ErrorManager.showError("该单据不是临时状态，不能删除！");
				return -1;
			}
		return super.onDeleteBodyBefore();
	}
	
	//新增明细表之前的状态判断
	protected int onAddedBodyBefore() {
		// 单据不是暂存状态不能新增明细
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		// Unlike deleting, adding a row is blocked by a null status and by status "1" only. Other
		// non-"0" statuses still allow it.
		if (usestatus == null)
			return -1;
		else if (usestatus.equals("1")){
			ErrorManager.showError("该单据已经审核，不能新增！");
			return -1;
		}		
		return super.onAddedBodyBefore();
	}
	
	/**注册按钮事件**/
	protected void onKeycmdHandler(String cmd) {
		// The base handler always runs first. Only the two choose commands get extra handling
		// here.
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_CHOOSESUCON)) {
			onChoosesucon();
		}else if (cmd.equals(CMD_CHOOSESUPUR)){
			onChoosesupur();
		}
	}
	
	/**审核方法**/
	protected void approval() {
		// Runs after the base approval and after the current cell edit is committed. The bill must
		// be in status "0" and saved. A null status returns with no message. Parameters and an
		// optional payment model are sent through onUpdate. Only a "+OK" reply reloads the bill
		// and locks the head, body and tail.
		super.approval();
		stopEdit();
		logger.error("");
		
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if (usestatus == null)
			return;
		else if (!usestatus.equals("0"))
			if (usestatus.equals("1")){
				ErrorManager.showError("该单据已经审核，不需要再审核！");
				return;
			}else{
				ErrorManager.showError("该单据不是临时状态，无法审核！");
				return;
			}
		if (comphead.getDbmodel().getdbStatus(0)!=DBTableModel.STATUS_SAVED){
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}

		String purchaseid = comphead.getDbmodel().getItemValue(0, "purchaseid");
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		String accyear = comphead.getDbmodel().getItemValue(0, "accyear");
		String accmonth = comphead.getDbmodel().getItemValue(0, "accmonth");
		String recmode = comphead.getDbmodel().getItemValue(0, "recmode");
		String supplyid = comphead.getDbmodel().getItemValue(0, "supplyid");
		String fmid = comphead.getDbmodel().getItemValue(0, "fmid");
		String total = comphead.getDbmodel().getItemValue(0, "total");
		//单据审核的时候供应商对账账款
		String r = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.17");
		String payflag = "0";
		
		DataCommand dc = new DataCommand();
		// The auto-pay dialog appears only when SU.17 is "1" and recmode is "1" or "3". Closing it
		// without confirming cancels the whole approval. New bills default to recmode "2", so they
		// skip it unless that is changed.
		if("1".equals(r) && ("1".equals(recmode)||"3".equals(recmode))){
			//提示自动核销 去设置发票金额
			Pagedefine page = Pagefactory.createPage("采购管理.采购发票自动核销");
			SuInvAutoPayDialog dlg = new SuInvAutoPayDialog(page,false,supplyid,fmid,total);
			dlg.pack();
			dlg.setVisible(true);
			if(dlg.getDialogResult()!=SuInvAutoPayDialog.RESULT_AFFIRMED) return;
			DBTableModel paydm = dlg.getTickdm();
			payflag = "1";		
			dc.setDbmodel(paydm);
		}		
		
		ParamCommand pc = new ParamCommand();
		pc.addParam("purchaseid", purchaseid);
		pc.addParam("billtypes", billtypes);
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);
		pc.addParam("payflag",payflag);
		
		// dc is sent only when it carries a model, which happens only on the auto-pay path.
		String cmd = onUpdate(CMD_APPROVE,pc,dc);
		
		if (!cmd.equals("+OK")){
			ErrorManager.showError("审核失败:"+cmd);
			return;
		}else{
			cardDataChanged();
			qryBusiByPkid(purchaseid);
			LockHead(true);
			LockBody(true);
			LockTail(true);
		}
	}
	
	/**弃审方法的实现**/
	protected void unapproval() {
		// Refused when a voucher exists, when the status is not "1", when the bill is unsaved, or
		// when any row is invoiced or posted. Success reloads the bill and unlocks all three
		// parts. The request sends payflag "0" and no data command.
		super.unapproval();
		stopEdit();
		
		String voucherflag = comphead.getDbmodel().getItemValue(0, "voucherflag");
		if ("1".equals(voucherflag)){
			ErrorManager.showError("该单据已经生成凭证，无法弃审！");
			return;
		}
		
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		//单据类型：1:采购进货 2：采购退货
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		if (usestatus == null)
			return;
		else if (!usestatus.equals("1"))
				{
				ErrorManager.showError("该单据不是审核状态，无法弃审！");
				return; }
		if(comphead.getDbmodel().getdbStatus(0)!=DBTableModel.STATUS_SAVED){
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}
		
		int rowcount = compbody.getDbmodel().getRowCount();
		boolean isinv = false,isrec=false;
		// Stops at the first row that is invoiced or posted. Within a row, the invoice quantity is
		// tested before recflag.
		for (int i=0;i<rowcount;i++){
			String invoiceqty = compbody.getDbmodel().getItemValue(i, "invoiceqty");
			String recflag = compbody.getDbmodel().getItemValue(i, "recflag");
			if (DecimalHelper.comparaDecimal(invoiceqty, "0")!=0){
				isinv = true;
				break;
			}
			if(recflag.equals("1")) {
				isrec = true;
				break;
			}
		}
		if(isinv){
			ErrorManager.showError("该单据已经开票，不能弃审！");
			return;
		}else if(isrec){
			// Bill types other than "1" and "2" still stop the unapproval, but show no message.
			if(billtypes.equals("1"))
				ErrorManager.showError("该单据已经入库记账，不能弃审！");
			else if(billtypes.equals("2"))
				ErrorManager.showError("该单据已经出库记账，不能弃审！");
			return;
		}
		
		String purchaseid = comphead.getDbmodel().getItemValue(0, "purchaseid");
		String accyear = comphead.getDbmodel().getItemValue(0, "accyear");
		String accmonth = comphead.getDbmodel().getItemValue(0, "accmonth");
		
		ParamCommand pc = new ParamCommand();
		pc.addParam("purchaseid", purchaseid);
		pc.addParam("billtypes", billtypes);
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);
		pc.addParam("payflag","0");
		
		String cmd = onUpdate(CMD_UNAPPROVE,pc,null);
		
		if (!cmd.equals("+OK")){
			ErrorManager.showError("弃审失败:"+cmd);
			return;
		}else{
			qryBusiByPkid(purchaseid);
			cardDataChanged();
			LockHead(false);
			LockBody(false);
			LockTail(false);
		}
	}	
	
	/**
	 * Sends, in order, the command text, the parameters and an optional data command. accyear and
	 * accmonth are always taken from the head at send time. Callers treat the reply's command text
	 * "+OK" as success. A send exception shows the error and returns "", which callers report as a
	 * failure.
	 */
	public String onUpdate(String cmd,ParamCommand pc,DataCommand dc){
		ClientRequest req = new ClientRequest("SU:采购进货单命令处理");
		req.addCommand(new StringCommand(cmd));
		pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
		pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));
		req.addCommand(pc);
		if(dc!=null && dc.getDbmodel()!=null)
			req.addCommand(dc);
		ServerResponse resp=null;
		try{
			resp=SendHelper.sendRequest(req);
		}catch(Exception e){
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return "";
		}
		return resp.getCommand();
	}	
	
	/**采购订单被选择**/
	private void onChoosesucon(){
		// Fills the body of a receipt from confirmed purchase-order lines. Checks run in order:
		// the period is open, the head's required columns are filled, the bill type is "1", and a
		// supplier and currency are set. Every body row must still have dbstatus 1. On
		// confirmation the body is cleared, and each ticked line becomes a row that is converted
		// and priced through the useprice handler.
		if(isCheckOut()) {
			ErrorManager.showError("业务期间已结账，不能进行操作");
			return;
		}
		if(onCheckHeadNoEmptyCol(comphead.getDbmodel()) == -1)//检查非空列
			return;
		stopEdit();
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		if(!billtypes.equals("1")) {
			CMessageDialog.errorMessage("提示:","非采购进货单不能选择采购订单");
			return;
		}
		String supplyid = comphead.getDbmodel().getItemValue(0, "supplyid");
		if(supplyid == null || supplyid.length() == 0) {
			CMessageDialog.errorMessage("提示:","请先录入供应商信息");
			return;
		}
		String fmid = comphead.getDbmodel().getItemValue(0,"fmid");
		if(fmid == null || fmid.length() == 0) {
			CMessageDialog.errorMessage("提示:","请先录入币别信息");
			return;
		}
		
		int dtlcount = compbody.getRowcount();
		boolean hassaveflag = false;
		
		for(int i =0;i<dtlcount;i++){
			int dbstatus = compbody.getDbmodel().getdbStatus(i);
			// Any row whose status is not 1 counts as saved and blocks the choice, because
			// clearAll below would drop it.
			if(dbstatus!=1){
				hassaveflag = true;
				break;
			}
		}
		//判断是否有已保存的记录
		if(hassaveflag){
			CMessageDialog.errorMessage("提示:","细单存在已经保存的记录,不能再选择采购订单");
			return;
		}
		String buyerid = "";
		// With the switch on and no approval right, the dialog is limited to the operator's
		// employee. It gets "0" when no employee is linked.
		if ("1".equals(param) && (!isappauth)){//采购员权限开关打开,不能审核
			if (employeeid.length()>0) buyerid = employeeid;
			else buyerid ="0";
		}
		Pagedefine page = Pagefactory.createPage("采购管理.选择采购订单");
		SuPurTickConDialog dlg = new SuPurTickConDialog(page,true,supplyid,fmid,buyerid);
		dlg.pack();
		dlg.setVisible(true);
		if(dlg.getDialogResult() !=SuPurTickConDialog.RESULT_AFFIRMED) {
			return;
		}
		DBTableModel tickdm = dlg.getTickdm();
		int count = tickdm.getRowCount();
		// The body is emptied only after the dialog is confirmed, so cancelling leaves the rows as
		// they were.
		compbody.getDbmodel().clearAll();
		for(int i=0;i<count;i++) {
			String checkflag = tickdm.getItemValue(i,"checkflag");
			if(checkflag.equals("1")) {
				int row = compbody.getDbmodel().getRowCount();
				compbody.getDbmodel().appendRow();
				//业务的主键
				compbody.getDbmodel().setItemValue(row,"purchaseid",comphead.getDbmodel().getItemValue(0, "purchaseid"));
				compbody.getDbmodel().setItemValue(row,"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());				
				compbody.getDbmodel().setItemValue(row,"sourcetable","12");
				compbody.getDbmodel().setItemValue(row,"sourceid",tickdm.getItemValue(i,"condtlid"));
				compbody.getDbmodel().setItemValue(row,"goodsid",tickdm.getItemValue(i,"goodsid"));
				compbody.getDbmodel().setItemValue(row,"posid","");
				compbody.getDbmodel().setItemValue(row,"posno","");
				
				//明细取仓库
				RemoteSelectHelper sh = new RemoteSelectHelper("pub_goods");
				sh.addparam("goodsid",tickdm.getItemValue(i,"goodsid"));
				String storeid = "";
				try{
					DBTableModel dm = sh.select(0,1);
					if (dm!=null && dm.getRowCount()>0) {
						compbody.getDbmodel().setItemValue(row,"storeid",dm.getItemValue(0,"storeid"));
						storeid = dm.getItemValue(0,"storeid");
					}
				}catch(Exception e){
					logger.error(e.getMessage());
				}
				if (storeid!=null && storeid.length()>0){
					sh = new RemoteSelectHelper("pub_store");
					sh.addparam("storeid",storeid);
					try{
						DBTableModel dm = sh.select(0,1);
						if (dm!=null && dm.getRowCount()>0)
							compbody.getDbmodel().setItemValue(row,"storename",dm.getItemValue(0,"storename"));
					}catch(Exception e){
						logger.error(e.getMessage());
					}
					
				}
				
				compbody.getDbmodel().setItemValue(row,"goodsname",tickdm.getItemValue(i,"goodsname"));
				compbody.getDbmodel().setItemValue(row,"goodscode",tickdm.getItemValue(i,"goodscode"));
				compbody.getDbmodel().setItemValue(row,"goodstype",tickdm.getItemValue(i,"goodstype"));
				compbody.getDbmodel().setItemValue(row,"goodsunitid",tickdm.getItemValue(i,"goodsunitid"));
				compbody.getDbmodel().setItemValue(row,"goodsunit",tickdm.getItemValue(i,"goodsunit"));
				compbody.getDbmodel().setItemValue(row,"goodsuseunitid",tickdm.getItemValue(i,"goodsuseunitid"));
				compbody.getDbmodel().setItemValue(row,"goodsuseunit",tickdm.getItemValue(i,"goodsuseunit"));
				compbody.getDbmodel().setItemValue(row,"goodsauxcode",tickdm.getItemValue(i,"goodsauxcode"));
				compbody.getDbmodel().setItemValue(row,"goodsauxname",tickdm.getItemValue(i,"goodsauxname"));
				compbody.getDbmodel().setItemValue(row,"goodsuseqty",tickdm.getItemValue(i,"tickuseqty"));
				compbody.getDbmodel().setItemValue(row,"useprice",tickdm.getItemValue(i,"useprice"));
				// Each ticked line overwrites the head buyer and department, so the last ticked
				// line's values remain.
				if ("0".equals(param) || isappauth){
					setHeadTailItemValues(0,"buyerid",tickdm.getItemValue(i,"buyerid"));
					setHeadTailItemValues(0,"buyername",tickdm.getItemValue(i,"buyername"));
					setHeadTailItemValues(0,"deptid",tickdm.getItemValue(i,"deptid"));
					setHeadTailItemValues(0,"deptname",tickdm.getItemValue(i,"deptname"));					
				}
				
				//换算数量并计算金额
				String useprice = tickdm.getItemValue(i,"useprice");
				String goodsuseqty = tickdm.getItemValue(i,"tickuseqty");			
				String goodsuseunitid = tickdm.getItemValue(i,"goodsuseunitid");
				// goodsqty is converted before the price runs through the useprice handler,
				// because CalculateMoney divides by it for the cost price.
				UnitDynLoad.converrateQty(compbody, row, goodsuseunitid, goodsuseqty,"goodsqty");
				onBodyItemchangeAfter(row,"useprice",useprice);
			}
		}
		// A saved head is marked modified so that the next save also sends the head.
		if(comphead.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED) {
			comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		}
		compbody.setRow(0);
		setHeadTickRead();//调用单据设置
		setLableInfo(0);
	}
	
	
	
	
	/**采购进货单被选择**/
	private void onChoosesupur(){
		// Fills the body of a return from confirmed receipt lines. It follows the same steps as
		// onChoosesucon, but requires bill type "2" and commits the current edit before the
		// checks. Store, lot, batch and position are copied from the receipt line.
		stopEdit();
		if(isCheckOut()) {
			ErrorManager.showError("业务期间已结账，不能进行操作");
			return;
		}
		if(onCheckHeadNoEmptyCol(comphead.getDbmodel()) == -1)//检查非空列
			return;
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		if(!billtypes.equals("2")) {
			CMessageDialog.errorMessage("提示:","非采购退货单不能选择采购进货单");
			return;
		}
		String supplyid = comphead.getDbmodel().getItemValue(0, "supplyid");
		if(supplyid == null || supplyid.length() == 0) {
			CMessageDialog.errorMessage("提示:","请先录入供应商信息");
			return;
		}
		String fmid = comphead.getDbmodel().getItemValue(0, "fmid");
		if(fmid == null || fmid.length() == 0) {
			CMessageDialog.errorMessage("提示:","请先录入币别信息");
			return;
		}
		
		int dtlcount = compbody.getRowcount();
		boolean hassaveflag = false;
		
		for(int i =0;i<dtlcount;i++){
			int dbstatus = compbody.getDbmodel().getdbStatus(i);
			if(dbstatus!=1){
				hassaveflag = true;
				break;
			}
		}
		//判断是否有已保存的记录
		if(hassaveflag){
			CMessageDialog.errorMessage("提示:","细单存在已经保存的记录,不能再选择采购进货单");
			return;
		}
		String buyerid = "";
		if ("1".equals(param) && (!isappauth)){//采购员权限开关打开,不能审核
			if (employeeid.length()>0) buyerid = employeeid;
			else buyerid ="0";
		}
		Pagedefine page = Pagefactory.createPage("采购管理.选择采购进货");
		SuPurTickBackDialog dlg = new SuPurTickBackDialog(page,true,supplyid,fmid,buyerid);
		dlg.pack();
		dlg.setVisible(true);
		if(dlg.getDialogResult() !=SuPurTickBackDialog.RESULT_AFFIRMED) {
			return;
		}
		
		DBTableModel tickdm = dlg.getTickdm();
		int count = tickdm.getRowCount();
		
		compbody.getDbmodel().clearAll();
		for(int i=0;i<count;i++) {
			String checkflag = tickdm.getItemValue(i,"checkflag");
			if(checkflag.equals("1")) {
				int row = compbody.getDbmodel().getRowCount();
				compbody.getDbmodel().appendRow();
				//业务的主键
				compbody.getDbmodel().setItemValue(row,"purchaseid",comphead.getDbmodel().getItemValue(0, "purchaseid"));
				compbody.getDbmodel().setItemValue(row,"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());				
				// Source table "13" with the receipt line id links each return row to its receipt
				// line, where onChoosesucon uses "12" with the order line id.
				compbody.getDbmodel().setItemValue(row,"sourcetable","13");
				
				compbody.getDbmodel().setItemValue(row,"sourceid",tickdm.getItemValue(i,"purchasedtlid"));
				compbody.getDbmodel().setItemValue(row,"goodsid",tickdm.getItemValue(i,"goodsid"));
				compbody.getDbmodel().setItemValue(row,"goodscode",tickdm.getItemValue(i,"goodscode"));
				compbody.getDbmodel().setItemValue(row,"storeid",tickdm.getItemValue(i,"storeid"));
				compbody.getDbmodel().setItemValue(row,"storename",tickdm.getItemValue(i,"storename"));
				compbody.getDbmodel().setItemValue(row,"goodsname",tickdm.getItemValue(i,"goodsname"));
				compbody.getDbmodel().setItemValue(row,"goodstype",tickdm.getItemValue(i,"goodstype"));
				compbody.getDbmodel().setItemValue(row,"goodsunitid",tickdm.getItemValue(i,"goodsunitid"));
				compbody.getDbmodel().setItemValue(row,"goodsunit",tickdm.getItemValue(i,"goodsunit"));
				compbody.getDbmodel().setItemValue(row,"goodsuseunitid",tickdm.getItemValue(i,"goodsuseunitid"));
				compbody.getDbmodel().setItemValue(row,"goodsuseunit",tickdm.getItemValue(i,"goodsuseunit"));
				compbody.getDbmodel().setItemValue(row,"goodsauxcode",tickdm.getItemValue(i,"goodsauxcode"));
				compbody.getDbmodel().setItemValue(row,"goodsauxname",tickdm.getItemValue(i,"goodsauxname"));
				
				compbody.getDbmodel().setItemValue(row,"lotid",tickdm.getItemValue(i,"lotid"));
				compbody.getDbmodel().setItemValue(row,"lotno",tickdm.getItemValue(i,"lotno"));
				compbody.getDbmodel().setItemValue(row,"batchid",tickdm.getItemValue(i,"batchid"));
				compbody.getDbmodel().setItemValue(row,"batchno",tickdm.getItemValue(i,"batchno"));
				
				compbody.getDbmodel().setItemValue(row,"posid",tickdm.getItemValue(i,"posid"));
				compbody.getDbmodel().setItemValue(row,"posno",tickdm.getItemValue(i,"posno"));
				
				compbody.getDbmodel().setItemValue(row,"goodsuseqty",tickdm.getItemValue(i,"tickuseqty"));
				compbody.getDbmodel().setItemValue(row,"useprice",tickdm.getItemValue(i,"useprice"));
				compbody.getDbmodel().setItemValue(row,"costprice",tickdm.getItemValue(i,"costprice"));				
				//发票类型为1时，退货单税率清0				
				String invoicetype =comphead.getItemvalue(0,"invoicetype");
				// With invoice type "1" the returned rows carry no tax. Otherwise they keep the
				// receipt line's rate.
				if("1".equals(invoicetype)){
					compbody.getDbmodel().setItemValue(row,"taxrate","0");
				}else{
					compbody.getDbmodel().setItemValue(row,"taxrate",tickdm.getItemValue(i,"taxrate"));
				}
				
				if ("0".equals(param) || isappauth){
					//参数为0或者用户有审核权限时，采购员字段也带过来
					setHeadTailItemValues(0,"buyername",tickdm.getItemValue(i,"buyername"));
				    setHeadTailItemValues(0,"buyerid",tickdm.getItemValue(i,"buyerid"));
				    
				    setHeadTailItemValues(0, "deptid", tickdm.getItemValue(i,"deptid"));
				    setHeadTailItemValues(0, "deptname", tickdm.getItemValue(i,"deptname"));
				}
				
				//换算数量并计算金额
				String useprice = tickdm.getItemValue(i,"useprice");
				String goodsuseqty = tickdm.getItemValue(i,"tickuseqty");						
				String goodsuseunitid = tickdm.getItemValue(i,"goodsuseunitid");
				UnitDynLoad.converrateQty(compbody, row, goodsuseunitid, goodsuseqty,"goodsqty");
				onBodyItemchangeAfter(row,"useprice",useprice);
			}
		}
		if(comphead.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED) {
			comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		}
		compbody.setRow(0);
		setHeadTickRead();//调用单据设置
		setLableInfo(0);
	}
	//重写方法 返回细单删除命令
	protected String getDetailDeleteCommand() {
		return "SU:采购进货单删除处理";
		
	}
	//重写方法 保存总单 主要是操作总单表
	protected String getSaveCommand() {
		return "SU:采购进货单保存处理";
		
	}
	//重写方法 删除总单  主要是操作总单表
	protected String getMasterDeleteCommand() {
		return "SU:采购进货单总单删除处理";
		
	}
	//上一条下一条后以后
	protected void afterPrevNext(){
		// Locks the head, body and tail when the newly shown bill's status is not "0", and unlocks
		// them otherwise.
		super.afterPrevNext();
		//先看usestatus的状态键
		String usestatus = comphead.getItemvalue(0, "usestatus");
		if(!usestatus.equals("0")){//审核锁死单据
			LockHead(true);
			LockBody(true);
			LockTail(true);
		}else{
			LockHead(false);
			LockBody(false);
			LockTail(false);
		}
	}
	//复制之后要去掉审核人  审核日期
	protected void onCopyAfter(){
		super.onCopyAfter();
		setHeadTailItemValues(0, "appmanid", "");
		setHeadTailItemValues(0, "appmanname", "");
		setHeadTailItemValues(0, "appdate", "");
	}
	
	/**
	 * Leaves out opening bills (a null initflag counts as 0) and keeps only types 1 and 2. When
	 * SU.01 is not "0" and the operator cannot approve, the list is also limited to their
	 * employee. For example, employee E5 adds " and  buyerid='E5'", and with no linked employee it
	 * adds buyerid=0.
	 */
	public String getOtherWheres(){
		//排除期初单据，只显示进货和退货
		String wheres = " nvl(initflag,0)<>1 and billtypes in (1,2)";
		if (!"0".equals(param))
			if (!isappauth)
				if (employeeid.equals(""))
					wheres = wheres + " and buyerid=0";
				else
					wheres = wheres + " and  buyerid="+toSqlLiteral(employeeid);
		return wheres;
	}
	//复制时明细表不复制的字段
	protected String getBodyNotCopyCols(){
		return "INVOICEQTY,INVOICEMONEY,CURINVOICEMONEY,SOURCETABLE,SOURCENO,SOURCEID,BACKQTY";
	}
	//删除前 要判断usestatus 状态
	protected int onDeleteHeadBefore() {
		// A null status turns into "null" by concatenation, so it also blocks deletion.
		Object usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if(!(usestatus + "").equals("0"))
		{
			ErrorManager.showError("该单据不是临时状态，无法删除！");
			return -1;
		}
		return super.onDeleteHeadBefore();
	}

	@Override
	protected int onBodyRowchangedAfter(ISppaneComponent eventcomp,
			int orirow, int row) {
		// Only row changes in the body grid refresh the stock label.
		if(eventcomp.equals(compbody)){
			setLableInfo(row);
		}
		return super.onBodyRowchangedAfter(eventcomp, orirow, row);
	}
	
	protected boolean isAddBusiLable() {
		return true;
	}
	
	private void setLableInfo(int row){
		
		// The label is cleared first, so a negative row leaves it empty.
		getJlb().setText("");
		if (row <0) return;
		String goodsid = compbody.getItemvalue(row, "goodsid");
		String goodsname = compbody.getItemvalue(row, "goodsname");
		String goodstype = compbody.getItemvalue(row, "goodstype");
		String goodsauxcode = compbody.getItemvalue(row, "goodsauxcode");
		String goodsauxname = compbody.getItemvalue(row, "goodsauxname");
		String storeid = compbody.getItemvalue(row, "storeid");
		String storename = compbody.getItemvalue(row, "storename");
		String lotid = compbody.getItemvalue(row, "lotid");
		String lotno = compbody.getItemvalue(row, "lotno");
		String batchid = compbody.getItemvalue(row, "batchid");
		String batchno = compbody.getItemvalue(row, "batchno");
		String posid = compbody.getItemvalue(row, "posid");
		String posno = compbody.getItemvalue(row, "posno");
		
		// The third argument is passed as an empty string. The returned text is shown as is.
		String info = GoodsManger.getStockQty(goodsid, goodsname, "", goodstype,
				goodsauxname, storeid, storename, goodsauxcode,lotid, lotno, batchid, batchno, posid, posno);
		getJlb().setText(info);
		
	}

	/**
	 * Uses the head's business date, or the login date when that is empty, and returns whatever
	 * period BusidateToAcc maps it to.
	 */
	protected TAccyearmonthInfo getAccyearMonth() {
		String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
		if(busidate == null ||busidate.length() ==0)
			busidate = TUserinfo.getCurrentoperator().getOperatedate();
		return BusidateToAcc.getAccYearMonth(busidate);
	}
	protected int onDeleteBodyAfter(ISppaneComponent eventcomp){
		// Sums the totals like setTotal but leaves the currency and bill-type read-only state
		// unchanged.
		String total = "";
		String curtotal = "";
		for(int i=0;i<compbody.getRowcount();i++){
			String smoney = compbody.getDbmodel().getItemValue(i, "money");
			String cursmoney = compbody.getDbmodel().getItemValue(i, "curmoney");
			
			total = DecimalHelper.add(total, smoney, 2);
			curtotal = DecimalHelper.add(curtotal, cursmoney, 2);
		}
		setHeadTailItemValues(0, "total", total);
		setHeadTailItemValues(0, "curtotal", curtotal);
		cardDataChanged();
		return super.onDeleteBodyAfter(eventcomp);
	}
	
	//检查商品是否是赠品 price,taxrate
	
	boolean isallgift = true;
	
	/**
	 * Checks stop at the first failing row. Rows with an empty goodsid are skipped by every check.
	 * With the buyer switch on, an operator without approval right cannot save an empty buyerid or
	 * buyerid "0", the values used when no employee link exists.
	 */
	protected int onCheckSaveDbmodel(DBTableModel masterdm,
			DBTableModel dtldm) {
		// isallgift is reset here and cleared only by checkGift on a non-gift row that has goods.
		// For example, two rows both without goods leave it true with count 2, so the save fails
		// as all gifts.
		int count =dtldm.getRowCount();
		
		String buyerid ;
		isallgift = true;
		if ("1".equals(param)){
			buyerid = masterdm.getItemValue(0, "buyerid");
			if ((!isappauth) && (buyerid.length() == 0 || buyerid.equals("0"))){
				ErrorManager.showError("请联系系统管理员，在职员管理功能维护您本人与系统中职员的关系");
				return -1;
			}
		}
		
		// SU.12 picks the limit-price mode checked by checkLimitPrice: "0" means no check, "1"
		// asks, "2" refuses.
		String param  = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.12");
		for(int i=0;i<count;i++){
			
			String goodsid = dtldm.getItemValue(i, "goodsid");
			if (goodsid.length() == 0) //商品空，不检查				
				continue;
	
			// The checks run in the order gift, limit price, batch, auxiliary attribute, and the
			// base check runs only after every row passes.
			if (checkGift(i,dtldm)==-1)
				return -1;
			//进货限价检查
			if (checkLimitPrice(param,i,dtldm)==-1)
				return -1;
			//检查批次
			if (checkBatch(i, dtldm)==-1)
				return -1;
			//检查是否是辅助商品
			if(checkGoodsaux(i,dtldm)==-1)
				return -1;
		}
		if(isallgift && count!=0) {
			ErrorManager.showError("明细不能全是赠品");
			return -1;
		}
		
		return super.onCheckSaveDbmodel(masterdm,dtldm);
	}
	/**
	 * 
	 * 只有当商品是属于辅助属性的时候，才必须填辅助属性。   isgoodsaux
	 * @param row
	 * @param ddm
	 * @return
	 */
	private int checkGoodsaux( int row,DBTableModel ddm){
		// An auxiliary name is required only for goods flagged as auxiliary. Rows without goods
		// pass.
		String goodsid = ddm.getItemValue(row,"goodsid");
		if(goodsid == null || goodsid.equals("")) return 0;
		String goodsname = ddm.getItemValue(row,"goodsname");
		if(GoodsManger.isGoodsAuxed(goodsid)){
			String goodsauxname = ddm.getItemValue(row,"goodsauxname");
			if ((goodsauxname == null)||(goodsauxname.equals(""))){
				CMessageDialog.errorMessage("提示","货品"+goodsname+"指定了辅助属性，请选择辅助属性");
				return -1;
			}
		}
		return 0;
	}

	//检查赠品的单价、税率，非赠品的单价和仓库
	private int checkGift(int row, DBTableModel dtldm) {
		// A gift row fails if its price or tax rate is above zero. A non-gift row needs a price
		// above zero and a store whose type is "1". A null store type is not rejected.
		String giftflag = dtldm.getItemValue(row,"giftflag");
		String useprice =dtldm.getItemValue(row,"useprice");
		String taxrate = dtldm.getItemValue(row,"taxrate");
		String goodsname = dtldm.getItemValue(row,"goodsname");
		String storeid = dtldm.getItemValue(row,"storeid");
		if ("1".equals(giftflag)){
			if (DecimalHelper.comparaDecimal(useprice, "0")>0){
				ErrorManager.showError("货品"+goodsname+"是赠品，单价为零");
				return -1;
			}
			if (DecimalHelper.comparaDecimal(taxrate, "0")>0){
				ErrorManager.showError("货品"+goodsname+"是赠品，税率为零");
				return -1;
			}
		}else{
			isallgift = false;
			if (DecimalHelper.comparaDecimal(useprice, "0")<=0){
				ErrorManager.showError("货品"+goodsname+"的单价不能为空、零或负数");
				return -1;
			}
			String storetype =StoreManager.getStoreType(storeid);
			if (storetype!=null && (!"1".equals(storetype))){
				ErrorManager.showError("货品"+goodsname+"不是赠品，不能选择虚仓");
				return -1;
			}
		}
		return 0;
	}
	//1 warn 2 error 0通过
	private int checkLimitPrice(String param,int i, DBTableModel dtldm) {
		// Compares the local-currency unit price, curmoney divided by the base goodsqty to 10
		// places (0 when the quantity is zero), with the goods' limit. For example, curmoney 120
		// over 10 units gives 12, which exceeds a limit of 11. Gifts, mode "0" and a zero limit
		// always pass, and mode values other than "1" and "2" also pass.
		String money = dtldm.getItemValue(i,"curmoney");
		String goodsname =dtldm.getItemValue(i,"goodsname");
		String goodsqty = dtldm.getItemValue(i,"goodsqty");
		String goodsid = dtldm.getItemValue(i,"goodsid");
		String curprice ="";
		if (DecimalHelper.comparaDecimal(goodsqty, "0")==0){
			curprice = "0";
		}else{
			curprice = DecimalHelper.divide(money, goodsqty,10);
		}
		String giftflag = dtldm.getItemValue(i,"giftflag");
		if ("1".equals(giftflag)) return 0;
		// 不进行限制
		if (param.equals("0"))	return 0;
		String liprice = PriceHelper.getSuLimitPrice(goodsid);
		//如果限价为0 通过
		if(DecimalHelper.comparaDecimal(liprice, "0")==0)return 0;
		if (DecimalHelper.comparaDecimal(curprice, liprice)>0){
			if("1".equals(param)){
				int r = JOptionPane.showConfirmDialog(null, "提示:货品:"+goodsname+"超过采购最高限价，是否继续？");
				if (r!=JOptionPane.YES_OPTION) return -1;
			}
			if (param.equals("2")){
				CMessageDialog.errorMessage("提示", "货品:"+goodsname+"超过采购最高限价"+liprice);
				return -1;
			}
		}
		return 0;
	}
	//主表上哪个字段控制明细是否可编辑
	protected String getMasterReadcol(){
		return "billtypes";
	}
	//细单编辑检查是否可以编辑
	protected int onBeforeTableEdit(int row,String colname){
		//如果是批号
		String goodsid = compbody.getItemvalue(row, "goodsid");
		// Returns -1 to refuse editing. A lot number can be edited unless the goods' islot is "0".
		// Any column ending in batchno is editable only on non-gift rows of a return (type "2")
		// whose goods have isbatch other than "0". The auxiliary name is editable only for
		// auxiliary goods.
		if(colname.equals("lotno")){
			//找批号标志
			String islot = GoodsManger.getGoodsColValue(goodsid, "islot");
			if("0".equals(islot)) return -1;
		}else if(colname.endsWith("batchno")){
			//找批次标志
			String isbatch = GoodsManger.getGoodsColValue(goodsid, "isbatch");
			//找赠品标志
			String giftflag =compbody.getItemvalue(row, "giftflag");
			if ("1".equals(giftflag)) return -1;
			//只有采购退货才能填批次
			String billtypes = comphead.getItemvalue(0, "billtypes");
			if (!"2".equals(billtypes))	return -1;
			if("0".equals(isbatch)) return -1;
		}
		if(colname.equals("taxmoney")){
			compbody.getDbmodel().getItemValue(0,"taxrate");
		}
		if(colname.equals("goodsauxname")){
			if(!GoodsManger.isGoodsAuxed(goodsid) )return -1;
		}
		return super.onBeforeTableEdit(row, colname);
	}
	//检查批次号是否为空的商品
	private int checkBatch(int row,DBTableModel ddm){
		// Requires a batch only on non-gift rows of bills whose type is not "1", and only for
		// goods whose accounting mode is "4".
		String goodsid = ddm.getItemValue(row,"goodsid");
//		核算模式
		String accmode = GoodsManger.getAccmode(goodsid);
		String billtypes = comphead.getItemvalue(0,"billtypes");
		//只有退货才进行该判断
		if ("1".equals(billtypes)) return 0;
		String giftflag = ddm.getItemValue(row,"giftflag");
		//如果是赠品不做该检查
		if ("1".equals(giftflag)) return 0;
		//只有商品为批次计价的时候才判断。
		if ("4".equals(accmode)){
			String batchid = ddm.getItemValue(row, "batchid");
			String goodsname = ddm.getItemValue(row,"goodsname");
			if ((batchid==null) || (batchid.equals(""))){
				ErrorManager.showError("货品"+goodsname+"是个别计价的，请选择批次");
						return -1;
		}
	}
		return 0;
	}
	protected int onAfterDoSave(){
		// When SU.15 is "1", each save goes straight into approval, which still applies its own
		// status and saved-state checks.
		super.onAfterDoSave();
		String r = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.15");
		//保存后自动审核
		if("1".equals(r)){
			approval();
		}
		return 0;
	}
	
	protected String getLimitCol() {
		return "goodscode";
	}

	@Override
	protected Compbase getCalcComp() {
		return compbody;
	}

	@Override
	protected String getCalculateCols() {
		return "goodsuseqty,useprice";
	}
}
