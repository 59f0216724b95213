/*
 * Runs the editing page for a sales delivery or sales return bill, which has a header, a tail and
 * a detail grid inherited from the edit-mode controller. doInitialPage checks the business period
 * and then loads the operator's approval right and linked employee into fields. Those fields later
 * decide tail defaults, the bill query filter, the source-picker filters and the save checks.
 * Detail edits cascade through onBodyItemchangeAfter: unit and quantity feed the price, and price
 * or tax rate feed calculateMoney, which refreshes line amounts and header totals. approval and
 * unapproval check bill state locally, then send a command through onUpdate and lock or unlock the
 * card only when the reply is "+OK".
 */
package com.callebex.tfn.sa.sasell;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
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
import com.callebex.tfn.base.tfnhelper.NotaxCostHelper;
import com.callebex.tfn.base.tfnhelper.StoreManager;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.pricehelper.PriceHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.sa.sagrofit.CheckGrofitDlg;
import com.callebex.tfn.sa.sainvoice.SaInvAutoRecDialog;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * 说明：销售发货的Controller
 */
public class SaSellController extends BREditmodeController {
	/**
	 * Logger for the remote lookups; a failed lookup is logged and skipped, and the caller carries
	 * on without that data.
	 */
	Category logger = Category.getInstance(SaSellController.class);
	
	/**
	 * These captions are matched in onKeycmdHandler and used as permission keys in onInitAuthmap;
	 * the approve and unapprove captions are also sent to the server as the command word by
	 * onUpdate, so changing one string changes every one of those uses.
	 */
	private static String CMD_APPROVE = "审核" ;
	private static String CMD_UNAPPROVE = "弃审" ;
	private static String CMD_CHOSACON = "选择销售订单" ;
	private static String CMD_CHOSTOUT = "选择发货单" ;
	private static String CMD_COPY = "复制" ;
	private static String CMD_GROFIT = "预估毛利" ;

	/**
	 * 初始化,判断业务期间
	 */
	public int doInitialPage() {
		//取业务启用期间
		TAccyearmonthInfo dateaccinfo = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid()) ;
		// A null or empty year or month both count as not configured; returning -100 skips
		// super.doInitialPage, so the page does not finish initializing.
		if(dateaccinfo.getAccyear()==null||dateaccinfo.getAccyear().equals("")||
				dateaccinfo.getAccmonth()==null||dateaccinfo.getAccmonth().equals("")){
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		//判断业务系统是否启用
		String busicheckout = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout() ;
		// Only the exact string "1" lets the page open; null or any other value blocks it.
		if(!"1".equals(busicheckout)){
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		//登录日期在启用日期之后
		dateaccinfo = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()) ;
		// BusidateToAcc gives null when the login date maps to no business period, which the
		// message reports as a date before the start period; later calls such as onAddedHeadAfter
		// rely on this check having passed.
		if(dateaccinfo ==null){
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}
		
		//取当前操作员的权限和职员信息
		getOperatorAuth() ;
		
		
		// The goodscode column is marked for dialog display before super.doInitialPage runs.
		compbody.getDbmodel().getDBColumnDisplayInfo("goodscode").setDlgshow(true) ;
	    return super.doInitialPage();
	}

	
	/**
	 * @see com.callebex.smart.controller.BREditmodeController#onKeycmdHandler(java.lang.String)
	 */
	protected void onKeycmdHandler(String cmd){
		// The base handler sees every command first; only the order picker, the delivery picker
		// and the estimated-profit command are dispatched here, and approve, unapprove and copy
		// are not matched.
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_CHOSACON))
			onChoSacon() ;
		else if(cmd.equals(CMD_CHOSTOUT))
			onChooseSell() ;
		else if(cmd.equals(CMD_GROFIT)){
			checkGrofit() ;
		}
	}
	
	//是否有审核权限
	private boolean isappauth = false ;
	//当前员工编号
	private String employeeid = "" ;
	//当前员工名称
	private String employeename = "" ;
	
	//SA.02
	private String param = "" ;
	
	/**
	 * Department of the operator's employee record; with SA.02 "1" onAddedTailAfter copies it into
	 * the tail, and it stays empty when no employee row is found.
	 */
	private String deptid = "" ;  //部门
	
	private String deptname = "" ; //部门名称
	
	/**
	 * 判断员工权限
	 */
	private void getOperatorAuth(){
		//取参数SA.02
		param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SA.02") ;
		// With SA.02 "0" this returns before reading the permission or the employee, so isappauth
		// stays false and the employee fields stay empty; every caller tests param for "0" or "1"
		// before relying on them.
		if("0".equals(param)){
			return ;
		}
		//是否有权限
		if(ClientauthManager.getInstance().isActionenable("销售管理.销售发货.能否审核")){
			// The approval right widens access: the salesperson name stays editable,
			// getOtherWheres lists every salesperson's bills, and the pickers get an empty
			// salerid.
			isappauth = true ;
		}
		// Finds the employee linked to the current operator; if several rows match, only row 0 is
		// used.
		RemoteSelectHelper re = new RemoteSelectHelper("pub_employee_v") ;
		re.addparam("operatorid",TUserinfo.getCurrentoperator().getOperatorid()) ;
		DBTableModel dm = null ;
		try{
			dm = re.select() ;
		}
		catch(Exception e){
			// On lookup failure the employee fields keep their empty defaults, which makes
			// getOtherWheres filter on salerid=0 and the pickers pass "0".
			logger.error(e) ;
			return ;
		}
		if(dm==null||dm.getRowCount()==0)
			return ;
		//员工名称
		employeename = dm.getItemValue(0,"employeename") ;
		//员工编码
		employeeid = dm.getItemValue(0,"employeeid") ;
		//员工部门编码
		deptid = dm.getItemValue(0,"deptid") ;
		//员工部门名称
		deptname = dm.getItemValue(0,"deptname") ;
		
	}
	
	
	/**
	 * 查看毛利
	 *
	 */
	private void checkGrofit(){
		// stopEdit commits any cell still being edited, so the dialog reads current values.
		this.stopEdit() ;
		String billtypes = this.comphead.getItemvalue(0,"billtypes") ;
		// Only returns (billtypes "2") are refused; any other value, including an empty one, opens
		// the dialog.
		if("2".equals(billtypes)){
			ErrorManager.showError("退货的单据无法查看预估毛利") ;
			return ;
		}
		// The dialog is built from the header and detail models; pack sizes it before it is shown.
		CheckGrofitDlg dlg = new CheckGrofitDlg(this.comphead.getDbmodel(),this.compbody.getDbmodel()) ;
		dlg.pack() ;
		dlg.setVisible(true) ;
	}

	/**
	 * 构建权限
	 */
	public void onInitAuthmap() {
		// Each command caption is keyed to its button permission constant, using the same strings
		// that onKeycmdHandler compares.
		methodauthmap.put(CMD_APPROVE,AuthConstant.button_sa_sasell_app);
		methodauthmap.put(CMD_UNAPPROVE,AuthConstant.button_sa_sasell_unapp);
		methodauthmap.put(CMD_CHOSACON,AuthConstant.button_sa_sasell_chsason);
		methodauthmap.put(CMD_CHOSTOUT,AuthConstant.button_sa_sasell_chastout);
		methodauthmap.put(CMD_COPY,AuthConstant.button_sa_sasell_copy);
		methodauthmap.put(CMD_GROFIT,AuthConstant.button_sa_sasell_grofit);
	}

	/**
	 * Fills a new header from the operator's account set and login date. The bill number is
	 * generated for the derived year and month with the first argument "2", the same call
	 * onHeadItemchangeAfter repeats. Currency defaults to the account set's current currency
	 * together with its exchange rate. getAccYearMonth is not null-checked here; doInitialPage has
	 * already refused a login date that maps to no period.
	 */
	protected int onAddedHeadAfter() {
		//帐套号
	    this.setHeadTailItemValues( 0, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
	    //业务日期,默认日期
	    this.setHeadTailItemValues(0, "busidate", TUserinfo.getCurrentoperator().getOperatedate());
	    //会计年份
	    String accyear = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
	    //会计月份
	    String accmonth= BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
	    this.setHeadTailItemValues( 0,"accyear",accyear);
	    this.setHeadTailItemValues( 0,"accmonth",accmonth);
	    //单据状态为0(临时)
	    this.setHeadTailItemValues( 0, "usestatus", "0");
	    //记账模式
	    this.setHeadTailItemValues( 0, "recmode", "2");
	    //单号
	    this.setHeadTailItemValues( 0, "billno", BillNoHelper.getBillNo("2",accyear,accmonth));
	    
	    //币别
	    String fmid = FormoneyManager.getInstance(comphead.getAccountsetid()).getCur_fmid();
	    this.setHeadTailItemValues( 0,"fmid",fmid);
	    
	    //汇率
	    String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(fmid,"exchange");
	    this.setHeadTailItemValues( 0,"exchange",exchange);
	    
	    // New bills start as billtypes "1", the delivery type that onChoSacon requires.
	    this.setHeadTailItemValues( 0,"billtypes","1");
		return 0;
	}

	protected int onAddedTailAfter() {
	    this.setHeadTailItemValues( 0, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
	    this.setHeadTailItemValues( 0, "inputmanname", TUserinfo.getCurrentoperator().getOperatorname());
	    this.setHeadTailItemValues( 0, "credate",TUserinfo.getCurrentoperator().getOperatedate());
	    // With SA.02 "1" the salesperson and department default to the operator's own employee
	    // record. The salesperson name is read-only for operators without the approval right,
	    // matching the salerid filter in getOtherWheres and the check in onCheckSaveDbmodel.
	    if("1".equals(param)){
	    	this.setHeadTailItemValues( 0,"salername", employeename);
	    	this.setHeadTailItemValues(0,"salerid",employeeid) ;
	    	this.setHeadTailItemValues(0,"deptid",deptid) ;
	    	this.setHeadTailItemValues(0,"deptname",deptname) ;
	    	if(!isappauth){
	    		this.comptail.getDbmodel().getDBColumnDisplayInfo("salername").setReadonly(true) ;
	    	}
	    	else{
	    		this.comptail.getDbmodel().getDBColumnDisplayInfo("salername").setReadonly(false) ;	    		
	    	}
	    }
		return 0;
	}

	protected int onAddedBodyAfter() {
		// The value is written to the grid's current row, taken here as the row just added.
		int row = compbody.getRow() ;
		//帐套号
		this.compbody.setItemvalue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		return 0;
	}

	protected int onHeadItemchangeAfter(int row, String colname,String value) {
		if(colname.equals("busidate")){
		    //业务日期,默认日期
		    TAccyearmonthInfo accyearmonth = BusidateToAcc.getAccYearMonth(value);
		    // A date that maps to no period is replaced by the login date, which doInitialPage
		    // proved maps to one, so accyearmonth is non-null from here on.
		    if (accyearmonth == null)
		    {
		        value = TUserinfo.getCurrentoperator().getOperatedate();
		        this.setHeadTailItemValues( 0, "busidate", value);
		        accyearmonth = BusidateToAcc.getAccYearMonth(value);
		    }
		    
		    //会计年份
		    String accyear = accyearmonth.getAccyear();
		    //会计月份
		    String accmonth = accyearmonth.getAccmonth();
		    // Year, month and a freshly generated bill number are rewritten on every date change,
		    // even when the period stays the same.
		    this.setHeadTailItemValues( 0,"accyear",accyear);
		    this.setHeadTailItemValues( 0,"accmonth",accmonth);
			
		    //单号
		    this.setHeadTailItemValues( 0, "billno", BillNoHelper.getBillNo("2",accyear,accmonth));

		}
		else if(colname.equals("fmid")){
		     // Changing currency reloads only its exchange rate, and line amounts are not
		     // recalculated here; calculateMoney makes fmid read-only once the lines have a
		     // nonzero total.
		     String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(value,"exchange");
		     this.setHeadTailItemValues( 0,"exchange",exchange);
		}
		return 0;
	}

	/**
	 * Each column edit is dispatched to derived-field updates, and this method recurses into
	 * itself or onItemchangedAfter so one edit ripples on. For example, changing goodsuseunitid
	 * replays goodsuseqty, which converts it to goodsqty, prices the line, sets useprice, and that
	 * in turn runs calculateMoney. The first if/else chain and the later label, tax and gift chain
	 * are independent, so a column can hit one branch in each; storeid is handled in three places.
	 */
	protected int onBodyItemchangeAfter(int row, String colname,String value) {
		/**
		 * goodsunitid(主辅单位由goodsunit带动)和goodsuseunitid有关联
		 */
		if(colname.equals("goodsunitid")){
			// The use unit follows the main unit, and calling this method again with
			// goodsuseunitid re-runs the quantity conversion for the new unit.
			this.compbody.getDbmodel().setItemValue( row, "goodsuseunitid", value);
			this.onBodyItemchangeAfter(row,"goodsuseunitid",value) ;
		}
		/**
		 * goodsunitid(主辅单位由goodsunit带动)和goodsuseunitid有关联
		 */
		else if(colname.equals("goodsunit")){
			this.compbody.getDbmodel().setItemValue( row, "goodsuseunit", value);
		}
		
		else if(colname.equals("goodsuseunitid")){
			String goodsuseqty = this.compbody.getItemvalue(row,"goodsuseqty") ;
			// Replaying the current use quantity recomputes goodsqty with the new unit's
			// conversion and then reprices the line.
			this.onItemchangedAfter(compbody,row, "goodsuseqty",goodsuseqty);
		}
		
		else if(colname.equals("goodsuseqty")){
			String goodsuseunitid = this.compbody.getItemvalue(row,"goodsuseunitid") ;
			
			// converrateQty writes the main-unit quantity into goodsqty; getPrice reads goodsqty,
			// so the conversion must run before the price lookup.
			UnitDynLoad.converrateQty(this.compbody, row, goodsuseunitid, value, "goodsqty") ;
			//计算金额
			String price = null ;
			String giftflag = this.compbody.getDbmodel().getItemValue(row,"giftflag") ;
			// Gift lines always get price "0"; other lines get getPrice, which may keep the
			// existing price.
			if(!"1".equals(giftflag)){
				price = this.getPrice(row) ;
			}
			else{
				price = "0" ;
			}
			this.compbody.getDbmodel().setItemValue( row, "useprice", price);
			this.onItemchangedAfter(compbody,row, "useprice",price);
		}
		
		/**
		 * 计算金额
		 */
		else if(colname.equals("useprice")||colname.equals("taxrate")){
			this.calculateMoney(row) ;
		}
		else if(colname.equals("goodsid")){
			String goodsid = this.compbody.getItemvalue(row,"goodsid") ;
			//税率
			String taxrate = GoodsManger.getSarate(goodsid) ;
			// Selecting goods loads that goods' default sales tax rate.
			this.compbody.getDbmodel().setItemValue(row,"taxrate",taxrate) ;
		}
		else if(colname.equals("storeid")){
			// The position lookup in getBodyHovOtherWheres is filtered by storeid, so a new
			// warehouse clears the old position.
			this.compbody.getDbmodel().setItemValue(row,"posid","") ;
			this.compbody.getDbmodel().setItemValue(row,"posno","") ;
		}
		
		// Any change to goods, aux attribute, store, lot, batch or position refreshes the stock
		// label for that row.
		if(colname.equals("goodsid")||colname.equals("goodsname")||colname.equals("goodsauxname")||
			colname.equals("goodsauxcode")||colname.equals("storeid")||colname.equals("storename")||
			colname.equals("lotid")||colname.equals("lotno")||
			colname.equals("batchid")||colname.equals("batchno")||
			colname.equals("posid")||colname.equals("posno")){
			setLableInfo(row) ;
		}
		
		//本位币税额
		else if(colname.equals("taxmoney")){
			// Converts foreign-currency tax to base currency at the header rate, to 2 decimals;
			// for example, taxmoney 10.00 at exchange 6.5 gives curtaxmoney 65.00.
			String exchange = this.comphead.getDbmodel().getItemValue(0,"exchange") ;
			//本位币税额
			this.compbody.getDbmodel().setItemValue(row,"curtaxmoney",DecimalHelper.multi(value,exchange,2)) ;
		}
		
		//是否赠品
		else if(colname.equals("giftflag")&&value.equals("1")){
			String useprice = this.compbody.getDbmodel().getItemValue(row,"useprice") ;
			if(DecimalHelper.comparaDecimal(useprice,"0")!=0){
				// row is zero-based, so it is shown to the user as row+1.
				int t = JOptionPane.showConfirmDialog(null,"是否确定第"+(row+1)+"行为赠品") ;
				if(t==JOptionPane.OK_OPTION )  {
					this.compbody.getDbmodel().setItemValue(row,"useprice","0") ;
					this.compbody.getDbmodel().setItemValue(row,"taxrate","0") ;
					this.onBodyItemchangeAfter(row,"useprice","0") ;
				}
				else{
					this.compbody.getDbmodel().setItemValue(row,"giftflag","0") ;
				}

			}
			else{
				this.compbody.getDbmodel().setItemValue(row,"useprice","0") ;
				this.compbody.getDbmodel().setItemValue(row,"taxrate","0") ;
				this.onBodyItemchangeAfter(row,"useprice","0") ;
			}
			
		}
		
		
		// This runs after the gift branch above. A store of type "0" (a virtual store, per the
		// comment) forces giftflag "1" and replays the gift branch, which asks for confirmation
		// when the line has a price.
		if(colname.equals("storeid")){
			//虚仓的货品设为赠品
			String storeid = this.compbody.getDbmodel().getItemValue(row,"storeid") ;
			if("0".equals(StoreManager.getStoreType(storeid))){
				this.compbody.getDbmodel().setItemValue(row,"giftflag","1") ;
				this.onBodyItemchangeAfter(row,"giftflag","1") ;
			}
		}
		
		
		return super.onBodyItemchangeAfter(row, colname, value);
	}
	
	/**
	 * Asks PriceHelper for a sale price using the goods, the header customer and business date,
	 * the main-unit quantity and the use unit. The current useprice is kept instead when the
	 * lookup returns zero or the bill is a return, so returns keep the price bound from the
	 * delivery line. For example, a lookup of 0 with a current price of 12.5 returns "12.5".
	 * Customer and date come from the header's current row, billtypes from row 0.
	 */
	private String getPrice(int row){
		String goodsuseunitid = this.compbody.getItemvalue(row,"goodsuseunitid") ;
		String goodsid = this.compbody.getDbmodel().getItemValue(row,"goodsid") ;
		String customid = this.comphead.getDbmodel().getItemValue(comphead.getRow(),"customid") ;
		String busidate = this.comphead.getDbmodel().getItemValue(comphead.getRow(),"busidate") ;
		String goodsqty = this.compbody.getDbmodel().getItemValue(row,"goodsqty") ;
		String useprice = PriceHelper.getSaPrice(goodsid,customid,busidate,goodsqty,goodsuseunitid) ;
		//退货的单价为原单价
		String billtypes = this.comphead.getDbmodel().getItemValue(0,"billtypes") ;
		if(DecimalHelper.comparaDecimal(useprice,"0")==0||"2".equals(billtypes)){
			useprice = this.compbody.getDbmodel().getItemValue(row,"useprice") ;
		}
		return useprice ;
	}
	
	protected String getBodyHovOtherWheres(ISppaneComponent wherescomp,String colname) {
		int row = this.compbody.getRow() ;
		// With no current detail row, no extra lookup filter is added.
		if(row<0)
			return "" ;
		String goodsid = this.compbody.getDbmodel().getItemValue(row,"goodsid") ;
		String storeid = this.compbody.getDbmodel().getItemValue(row,"storeid") ;
		if(colname.equals("goodsuseunit")){
			// Units are limited to the unit set of the row's goods; an empty goodsid gives no
			// filter.
			if((goodsid+"").length()==0)
				return "" ;
			return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="+goodsid+")" ;
		}
		
		else if(colname.equals("goodsauxname")){
			if((goodsid+"").length()==0)
				return "" ;
			return " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="+goodsid+")" ;
		}
		else if(colname.equals("posno")){ //如果有货位
			// The position lookup gets goodsid and storeid as "key=value" pairs joined by ";"
			// rather than an SQL condition, and both are sent even when empty.
			return "goodsid="+goodsid+";"+"storeid="+storeid ;
		}
		else if(colname.equals("batchno")){
			if(goodsid!=null&&goodsid.length()>0)
				return " goodsid="+goodsid;
			else 
				return "" ;
		}
		else if(colname.equals("lotno")){
			if(goodsid!=null&&goodsid.length()>0)
				return " goodsid="+goodsid;
			else 
				return "" ;
		}
		
		//去除掉 虚仓的情况
		else if(colname.equals("storename")){
			// Gift lines may pick any store. Other lines are limited to storetype 1, and nvl
			// counts a null type as 0, which excludes it; this matches checkGift, which rejects a
			// non-"1" store on non-gift lines.
			String giftflag = this.compbody.getItemvalue(row,"giftflag") ;
			//赠品
			if("1".equals(giftflag)){
				return "" ;
			}
			else{
				return "nvl(storetype,0)=1" ;
			}
		}
		
		return super.getBodyHovOtherWheres(wherescomp,colname);
	}

	
	/**
	 * 表头不能为空的列
	 */
	protected String getHeadNoEmptyCol() {
		// Comma-separated column names that the base class checks before saving.
		return "busidate,customname,fmid,billtypes,settlemode" ;
	}

	/**
	 * 明细不能为空的列
	 */
	protected String getBodyNoEmptyCol() {
		return "goodscode,goodsqty,goodsuseunit,goodsuseqty,storename" ;
	}

	/**
	 * 明细中不能为负数的列
	 */
	protected String getBodyNotNegativeCol() {
		// These columns may be zero but not negative; checkGift adds the stricter rule that a
		// non-gift price must be positive.
		return "useprice,taxrate";
	}

	protected int onDeleteBodyBefore() {
		// Detail rows can be removed only while usestatus is "0"; a null status passes through to
		// super.
		String usestatus = this.comphead.getDbmodel().getItemValue(0,"usestatus") ;
		if(usestatus!=null&&!usestatus.equals("0")){
			ErrorManager.showError("该单据不是临时状态，不能删除明细！") ;
			return -1 ;
		}
		return super.onDeleteBodyBefore() ;
	}

	protected int onAddedBodyBefore() {
		// A null or empty status blocks the new row without a message, "1" blocks it with a
		// message, and any other value goes to super.
		String usestatus = this.comphead.getDbmodel().getItemValue(0,"usestatus") ;
		//临时状态
		if(usestatus==null||usestatus.equals("")){
			return -1 ;
		}
		if(usestatus!=null&&usestatus.equals("1")){
			ErrorManager.showError("该单据已经审核，不能新增！") ;
			return -1 ;
		}
		return super.onAddedBodyBefore() ;
	}
	
	/***
	 * 计算金额
	 */
	public void calculateMoney(int row){
		// Recomputes the money fields for one line, then re-totals every line. Trace with useprice
		// 10, goodsuseqty 3, taxrate 13 and exchange 1: money 30.00, curmoney 30.00, notaxmoney
		// from NotaxCostHelper at rate 0.130000, curtaxmoney = curmoney − notaxmoney, and taxmoney
		// = curtaxmoney / 1.
		int mrow = comphead.getRow() ;
		String useprice = this.compbody.getDbmodel().getItemValue(row,"useprice") ;
		String goodsuseqty = this.compbody.getDbmodel().getItemValue(row,"goodsuseqty") ; 
		String exchange = comphead.getDbmodel().getItemValue(mrow,"exchange") ;
		String giftflag = this.compbody.getDbmodel().getItemValue(row,"giftflag") ;
		
		// The five derived fields are cleared first, so a gift line leaves them empty and a line
		// without a cost price ends with an empty costmoney.
		this.compbody.getDbmodel().setItemValue( row, "curtaxmoney", "") ;
		this.compbody.getDbmodel().setItemValue( row, "taxmoney", "") ;
		this.compbody.getDbmodel().setItemValue( row, "money", "");
		this.compbody.getDbmodel().setItemValue( row, "curmoney", "");
		this.compbody.getDbmodel().setItemValue( row, "costmoney", "");
		
		// A missing exchange rate counts as 1, so base and foreign amounts are equal.
		if(exchange==null||exchange.length()==0){
			exchange = "1" ;
		}
		if(!"1".equals(giftflag)){
			//金额
			String money = DecimalHelper.multi(useprice,goodsuseqty,2) ;
			this.compbody.getDbmodel().setItemValue(row,"money",money) ;
			//税率
			String taxrate = this.compbody.getDbmodel().getItemValue(row,"taxrate") ;
			// An empty tax rate is filled from the goods default and written back to the row.
			if(taxrate==null||taxrate.equals("")){
				taxrate = GoodsManger.getSarate(this.compbody.getDbmodel().getItemValue(row,"goodsid")) ;
				this.compbody.getDbmodel().setItemValue(row,"taxrate",taxrate) ;
			}
			//税率
			taxrate = DecimalHelper.multi(taxrate,"0.01",6) ;
			//本位币金额
			String curmoney = "";
			String notaxmoney= "";
			// Money uses the use-unit quantity, while costmoney below uses the main-unit goodsqty,
			// so the two use different quantities whenever the conversion rate is not 1.
			curmoney= DecimalHelper.multi(money,exchange,2);
			this.compbody.getDbmodel().setItemValue(row,"curmoney",curmoney) ;
			//本位币税额
			notaxmoney =  NotaxCostHelper.getNotaxtmoney(curmoney,taxrate);
			
			// Tax is the difference between base money and its tax-free part, then divided back
			// into foreign currency; for example, curtaxmoney 65.00 at exchange 6.5 gives taxmoney
			// 10.00.
			String curtaxmoney = DecimalHelper.sub(curmoney,notaxmoney,2) ;
			this.compbody.getDbmodel().setItemValue(row,"curtaxmoney",curtaxmoney) ;
			//外币税额
			this.compbody.getDbmodel().setItemValue(row,"taxmoney",DecimalHelper.divide(curtaxmoney,exchange,2)) ;
			//成本单价
			String costprice = this.compbody.getDbmodel().getItemValue(row,"costprice") ;
			//数量
			String goodsqty= this.compbody.getDbmodel().getItemValue(row,"goodsqty") ;
			if(costprice!=null&&!costprice.equals("")){
				String costmoney = DecimalHelper.multi(costprice,goodsqty,2) ;
				this.compbody.getDbmodel().setItemValue( row, "costmoney", costmoney);
			}
		}

		//计算合计
		String total = "" ;
		String curtotal = "" ;		
		//合计金额
		boolean dtlhasmoney = false ;
		// Every row's money and curmoney, gift rows included, is added to 2 decimals into header
		// total and curtotal.
		for(int i=0;i<this.compbody.getRowcount();i++){
			String smoney = this.compbody.getDbmodel().getItemValue(i,"money") ;
			String cursmoney = this.compbody.getDbmodel().getItemValue(i,"curmoney") ;
			total = DecimalHelper.add(total,smoney,2) ;
			//本位币合计
			curtotal = DecimalHelper.add(curtotal,cursmoney,2) ;
		}
		
		// A nonzero total makes fmid and billtypes read-only, and a zero total makes them editable
		// again.
		if(DecimalHelper.comparaDecimal(total,"0")!=0){
			dtlhasmoney =true ;
		}
		
		//合计
		this.setHeadTailItemValues(mrow,"total",total);
		//本位币合计
		this.setHeadTailItemValues(mrow,"curtotal",curtotal);
		//上帐币别和记账类型
		this.comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(dtlhasmoney) ;
		this.comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(dtlhasmoney) ;
	}
	
	/**
	 * 自动审核
	 */
	protected int onAfterDoSave() {
		// Super runs first so the save completes; with SA.15 "1" the bill is then approved, and
		// approval's own checks on status and saved state still apply.
		super.onAfterDoSave() ;
		String r  = SysparamManager.getInstance(
				TUserinfo.getCurrentoperator().getAccountsetid())
				.getSysParam("SA.15");
		if("1".equals(r)){
			this.approval() ;
		}
		return 0; 
	}
	
	/**
	 * 审核
	 */
	protected void approval(){
		//停止编辑
		this.stopEdit() ;
		//单据状态
		String usestatus = this.comphead.getDbmodel().getItemValue(0,"usestatus") ;
		// A null status returns without a message.
		if(usestatus==null){
			return ;
		}
		if(!usestatus.equals("0")){
			if(usestatus.equals("1"))
				ErrorManager.showError("该单据已经审核，不需要再审核！") ;
			else
				ErrorManager.showError("该单据不是临时状态，无法审核！") ;
			return ;
		}
		//判断是否保存
		if(comphead.getDbmodel().getdbStatus(0)!=DBTableModel.STATUS_SAVED){
			ErrorManager.showError("该单据还没有保存，请先保存！") ;
			return  ;
		}
		String sellid = this.comphead.getDbmodel().getItemValue(0,"sellid") ;
		//业务类型
		String billtypes = this.comphead.getDbmodel().getItemValue(0,"billtypes") ;
		//会计年份
		String accyear = this.comphead.getDbmodel().getItemValue(0,"accyear") ;
		//会计月份
		String accmonth = this.comphead.getDbmodel().getItemValue(0,"accmonth") ;
		//客户编码
		String customid = this.comphead.getDbmodel().getItemValue(0,"customid") ;
		//币别
		String fmid = this.comphead.getDbmodel().getItemValue(0,"fmid") ;
		//合计
		String total = this.comphead.getDbmodel().getItemValue(0,"total") ;
		//记账模式
		String recmode = this.comphead.getDbmodel().getItemValue(0,"recmode") ;
		//审核是否自动核销	
		String r  = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SA.18");
		String payflag = "0" ;
		
		DataCommand dc = new DataCommand() ;
		// With SA.18 "1" and recmode "1" or "3", a write-off dialog opens. Cancelling it stops
		// approval before anything is sent; confirming sends its ticked rows as data and sets
		// payflag "1". New bills get recmode "2" from onAddedHeadAfter, so they skip this path.
		if("1".equals(r)&&("1".equals(recmode)||"3".equals(recmode))){
			Pagedefine page = Pagefactory.createPage("销售管理.销售发票审核自动核销") ;
			SaInvAutoRecDialog dlg = new SaInvAutoRecDialog(page,false,customid,fmid,total) ;
			dlg.pack() ;
			dlg.setVisible(true) ;
			//放弃操作
			if(dlg.getDialogResult()!= SaInvAutoRecDialog.RESULT_AFFIRMED)
				return ;
			DBTableModel paydm = dlg.getTickdm() ;
			payflag = "1" ;
			dc.setDbmodel(paydm) ;
		}
		
		
		ParamCommand pc = new ParamCommand() ;
		pc.addParam("sellid",sellid) ;
		pc.addParam("billtypes",billtypes) ;
		pc.addParam("accyear",accyear) ;
		pc.addParam("accmonth",accmonth) ;
		pc.addParam("payflag",payflag) ;
		pc.addParam("accyear",comphead.getItemvalue(0,"accyear")) ;
		pc.addParam("accmonth",comphead.getItemvalue(0,"accmonth")) ;
		// The reply must be exactly "+OK". Anything else is shown as a failure and no local field
		// changes, including the empty string onUpdate returns after a send exception.
		String cmd = onUpdate(CMD_APPROVE,pc,dc) ;
		if(!cmd.equals("+OK")){
			ErrorManager.showError("审核失败:"+cmd) ;
			return ;
		}
		// After success, approver, date and status "1" are written locally, and the header and
		// tail rows are marked saved again after those writes; then all three parts are locked.
		this.setHeadTailItemValues(0,"appmanid",TUserinfo.getCurrentoperator().getOperatorid()) ;
		this.setHeadTailItemValues(0,"appdate",TUserinfo.getCurrentoperator().getOperatedate()) ;
		this.setHeadTailItemValues(0,"appmanname",TUserinfo.getCurrentoperator().getOperatorname()) ;
		this.setHeadTailItemValues(0,"usestatus","1") ;
		//设置状态
		comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED) ;
		comptail.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED) ;
		cardDataChanged() ;
		//锁定单据
		this.LockHead(true);
		this.LockBody(true);
		this.LockTail(true);
	}
	
	/**
	 * 弃审
	 */
	protected void unapproval(){
		//停止编辑
		this.stopEdit() ;
		//凭证标志
		String voucherflag = this.comphead.getDbmodel().getItemValue(0,"voucherflag") ;
		// A bill with a generated voucher cannot be unapproved.
		if("1".equals(voucherflag)){
			ErrorManager.showError("该单据已经生成凭证，无法弃审！") ;
			return ;
		}
		//单据状态
		String usestatus = this.comphead.getDbmodel().getItemValue(0,"usestatus") ;
		if(usestatus==null){
			return ;
		}
		// Only status "1" can be unapproved; a null status returns silently above.
		if(!usestatus.equals("1")){
			ErrorManager.showError("该单据不是审核状态，无法弃审！") ;
			return ;
		}
		//判断是否保存
		if(comphead.getDbmodel().getdbStatus(0)!=DBTableModel.STATUS_SAVED){
			ErrorManager.showError("该单据还没有保存，请先保存！") ;
			return  ;
		}
		
		// Each row is checked for invoiced quantity, then the posting flag, then returned
		// quantity, and the scan stops at the first hit. At most one flag ends up true, and a row
		// with both ordersqty and recflag reports only invoicing.
		int rowcount = this.compbody.getDbmodel().getRowCount() ;
		//标志是否开发票
		boolean isinv = false ;
		//标识是否过账(出库记账)
		boolean isrec = false ;
		//标识是否退货
		boolean isback = false ;
		for(int i=0;i<rowcount;i++){
			//已开票数量
			String ordersqty = this.compbody.getDbmodel().getItemValue(i,"ordersqty") ;
			//退货数量
			String backqty = this.compbody.getDbmodel().getItemValue(i,"backqty") ;
		 	//出库记账标志
		    String recflag = this.compbody.getDbmodel().getItemValue(i,"recflag") ;
		    if(DecimalHelper.comparaDecimal(ordersqty,"0")!=0){
		    	isinv = true ;
		    	break ;
		    }
		    else if(recflag.equals("1")){
		    	isrec = true ;
		    	break ;
		    }
		    else if(DecimalHelper.comparaDecimal(backqty,"0")!=0){
		    	isback = true ;
		    	break ;
		    }
		}
		if(isback){
			ErrorManager.showError("该单据已经发生退货，不能弃审！") ;
			return ;
		}
		 if(isinv){
			 ErrorManager.showError("该单据已经开票，不能弃审！") ;
		     return ;
		 }
		 
		String billtypes = this.comphead.getDbmodel().getItemValue(0,"billtypes") ;
		 
		 if(isrec)
		 {
			 // For a posted bill the message depends on billtypes; other types return without a
			 // message.
			 if(billtypes.equals("1"))
			     ErrorManager.showError("该单据已经出库记账，不能弃审！") ;
			 else if(billtypes.equals("2"))
				 ErrorManager.showError("该单据已经入库记账，不能弃审！") ;
			 return ;
		 }
		 
		String sellid = this.comphead.getDbmodel().getItemValue(0,"sellid") ;
		
		ParamCommand pc = new ParamCommand() ;
		pc.addParam("sellid",sellid) ;
		pc.addParam("billtypes",billtypes) ;
		pc.addParam("accyear",comphead.getItemvalue(0,"accyear")) ;
		pc.addParam("accmonth",comphead.getItemvalue(0,"accmonth")) ;
		// Unapproval sends no data command, so onUpdate attaches only the command word and the
		// parameters.
		String cmd = onUpdate(CMD_UNAPPROVE,pc,null) ;
		if(!cmd.equals("+OK")){
			ErrorManager.showError("弃审失败:"+cmd) ;
			return ;
		}
		// On success the approver fields are cleared, status goes back to "0", the rows are marked
		// saved and the card is unlocked.
		this.setHeadTailItemValues(0,"appmanid","") ;
		this.setHeadTailItemValues(0,"appmanname","") ;
		this.setHeadTailItemValues(0,"appdate","") ;
		this.setHeadTailItemValues(0,"usestatus","0") ;
		//设置状态
		comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED) ;
		comptail.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED) ;
		cardDataChanged() ;
		//解锁单据
		this.LockHead(false);
		this.LockBody(false);
		this.LockTail(false);
	}
	
	/**
	 *  审核、弃审 命令执行
	 * @param cmd 命令
	 * @param pc 命令参数
	 * @param dc 附带数据，可为空
	 * @return 执行结果
	 */
	public String onUpdate(String cmd,ParamCommand pc,DataCommand dc ) {
		// The command word, the parameters and optional data go into one request to the
		// server-side delivery handler; data is attached only when it carries a model. On a send
		// exception this shows the message and returns "", which approval and unapproval treat as
		// failure; otherwise it returns the reply's command text.
		ClientRequest req = new ClientRequest("SA:销售发货命令处理") ;
		req.addCommand(new StringCommand(cmd)) ;
		req.addCommand(pc) ;
		if(dc!=null&&dc.getDbmodel()!=null)
			req.addCommand(dc) ;
		ServerResponse resp = null ;
		try {
			resp = SendHelper.sendRequest(req) ;
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage()) ;
			return "" ;
		}
		return resp.getCommand() ;
	}
	
	/**
	 * 选择销售订单
	 */
	private void onChoSacon() {
		//如果业务期间已经结账将不能进行任何操作！
		if(this.isCheckOut()){
			// No sales order can be picked once the business period is closed; header
			// required-column checks come next.
			ErrorManager.showError("业务期间已结账，不能选择销售订单") ;
			return ;
		}
		
		if(onCheckHeadNoEmptyCol(comphead.getDbmodel())== -1)
			return  ;
		 
		this.stopEdit() ;
		//单据类型
		String billtypes = this.comphead.getDbmodel().getItemValue(0,"billtypes") ;
		
		// Only delivery bills (billtypes "1") can take order lines; returns use onChooseSell.
		if(!billtypes.equals("1")){
			ErrorManager.showError("该单据类型不是销售发货，不能选择销售订单！") ;
			return ;
		}
		for(int i=0;i<this.compbody.getRowcount();i++){
			int dbs = this.compbody.getDbmodel().getdbStatus(i) ;
			// Every detail row must have status 1; any other status blocks the picker because the
			// grid would be replaced.
			if(dbs!=1){
				ErrorManager.showError("该单据已经存在保存的记录，不能再选择销售订单！" );
				return ;
			}
		}
		String fmid = this.comphead.getDbmodel().getItemValue(0,"fmid") ;
		if(fmid==null||fmid.equals("")){
			ErrorManager.showError("选择销售订单前，请首先录入币别信息！") ;
			return ;
		}
		String customid = this.comphead.getDbmodel().getItemValue(0,"customid") ;
		if(customid==null||customid.equals("")){
			ErrorManager.showError("选择销售订单前，请首先录入客户信息！") ;
			return ;
		}
		//销售订单帮助类编码
		String classcode = "销售管理.销售发货勾兑销售订单" ;
		String salerid = "" ;
		// With SA.02 "1" and no approval right, the picker gets the operator's employee id, or "0"
		// when none was found; otherwise salerid stays empty.
		if("1".equals(param)&&!isappauth){
			if(employeeid.length()>0){
				salerid = employeeid ;
			}
			else{
				salerid = "0" ;
			}
			
		}
		Pagedefine page = Pagefactory.createPage(classcode) ;
		SaSellTickConDialog dlg = new SaSellTickConDialog(page,true,customid,fmid,salerid) ;
		dlg.pack() ;
		dlg.setVisible(true) ;
		//放弃操作
		if(dlg.getDialogResult()!= SaSellTickConDialog.RESULT_AFFIRMED)
			return ;
		// The ticked order lines replace the detail grid, and setHeadTickRead then fixes customer
		// and currency, as its comment says.
		DBTableModel srcdm = dlg.getSrcdm() ;
		//放入表体
		this.bindConSrc(srcdm) ;
		//客户和币别不允许再录入
		setHeadTickRead() ;
	}

	/***
	 * 绑定表体
	 * @param srcdm 销售订单明细
	 */
	private void bindConSrc(DBTableModel srcdm) {
		// All detail rows are cleared, then one row is appended for each source row with checkflag
		// "1". transportmode and, when allowed, the salesperson are overwritten per ticked row, so
		// the last ticked row wins. The quantity conversion runs right after appendRow, before
		// goodsuseunitid itself is written into the new row.
		compbody.getDbmodel().clearAll() ;
		for(int i=0;i<srcdm.getRowCount();i++){
			String checkflag = srcdm.getItemValue(i,"checkflag") ;
			if("1".equals(checkflag)){
				this.comphead.setItemvalue(0,"transportmode",srcdm.getItemValue(i,"transportmode")) ;
				int row = compbody.getRowcount() ;
				compbody.getDbmodel().appendRow() ;
				//单价
				String useprice = srcdm.getItemValue(i,"useprice") ;
				
				String  goodsuseqty = srcdm.getItemValue(i,"tickuseqty") ;
				String goodsuseunitid = srcdm.getItemValue(i,"goodsuseunitid") ;
				UnitDynLoad.converrateQty(compbody, row, goodsuseunitid, goodsuseqty, "goodsqty") ;
				//销售发货编码
				this.compbody.getDbmodel().setItemValue(row,"sellid", this.comphead.getDbmodel().getItemValue(0,"sellid")) ;
				//账套号
				this.compbody.getDbmodel().setItemValue(row,"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid()) ;
				//发货数量
				this.compbody.getDbmodel().setItemValue(row,"goodsuseqty",srcdm.getItemValue(i,"tickuseqty") ) ;
				//货品编码
				this.compbody.getDbmodel().setItemValue(row,"goodsid",srcdm.getItemValue(i,"goodsid")) ;
				//货品代号
				this.compbody.getDbmodel().setItemValue(row,"goodscode",srcdm.getItemValue(i,"goodscode")) ;
				//货品名称
				this.compbody.getDbmodel().setItemValue(row,"goodsname",srcdm.getItemValue(i,"goodsname")) ;
				//主计量单位编码
				this.compbody.getDbmodel().setItemValue(row,"goodsunitid",srcdm.getItemValue(i,"goodsunitid")) ;
				
				//主计量单位名称
				this.compbody.getDbmodel().setItemValue(row,"goodsunit",srcdm.getItemValue(i,"goodsunit")) ;
				//辅计量单位名称
				this.compbody.getDbmodel().setItemValue(row,"goodsuseunit",srcdm.getItemValue(i,"goodsuseunit")) ;
				//辅计量单位编码
				this.compbody.getDbmodel().setItemValue(row,"goodsuseunitid",srcdm.getItemValue(i,"goodsuseunitid")) ;
				
				//换算率
				this.compbody.getDbmodel().setItemValue(row,"converrate",srcdm.getItemValue(i,"converrate")) ;
				//货品规格
				this.compbody.getDbmodel().setItemValue(row,"goodstype",srcdm.getItemValue(i,"goodstype")) ;
				//辅助属性代号
				this.compbody.getDbmodel().setItemValue(row,"goodsauxcode",srcdm.getItemValue(i,"goodsauxcode")) ;
				//辅助属性名称
				this.compbody.getDbmodel().setItemValue(row,"goodsauxname",srcdm.getItemValue(i,"goodsauxname")) ;
				//单价
				this.compbody.getDbmodel().setItemValue(row,"useprice",srcdm.getItemValue(i,"useprice")) ;
				//查询出库房
				String goodsid = srcdm.getItemValue(i,"goodsid") ;
				// The default store comes from the goods record, then its name from pub_store; a
				// failed lookup is logged and leaves the field unset.
				RemoteSelectHelper sh = new RemoteSelectHelper("pub_goods") ;
				sh.addparam("goodsid",goodsid) ;
				String storeid = "" ;
				try{
					DBTableModel dm = sh.select(0,1) ;
					if(dm!=null&&dm.getRowCount()>0){
						storeid = dm.getItemValue(0,"storeid") ;
						this.compbody.getDbmodel().setItemValue(row,"storeid",storeid) ;
					}
				}
				catch(Exception e){
					logger.error(e.getMessage()) ;
				}
				if(storeid!=null&&storeid.length()>0){
					sh = new RemoteSelectHelper("pub_store") ;
					sh.addparam("storeid",storeid) ;
					try{
						DBTableModel dm = sh.select(0,1) ;
						if(dm!=null&&dm.getRowCount()>0){
							this.compbody.getDbmodel().setItemValue(row,"storename",dm.getItemValue(0,"storename")) ;
						}
					}
					catch(Exception e){
						logger.error(e.getMessage()) ;
					}
				}
				
				
				// The order's salesperson and department are copied only when SA.02 is "0" or the
				// operator can approve; otherwise the operator's own values from onAddedTailAfter
				// stay.
				if("0".equals(this.param)||isappauth){
					//业务员
					this.setHeadTailItemValues(0,"salerid",srcdm.getItemValue(i,"salerid")) ;
					this.setHeadTailItemValues(0,"salername",srcdm.getItemValue(i,"salername")) ;
					this.setHeadTailItemValues(0,"deptid",srcdm.getItemValue(i,"deptid")) ;
					this.setHeadTailItemValues(0,"deptname",srcdm.getItemValue(i,"deptname")) ;
				}
				//货位
				this.compbody.getDbmodel().setItemValue(row,"posid","") ;
				this.compbody.getDbmodel().setItemValue(row,"posno","") ;
				//销售订单标志
				this.compbody.getDbmodel().setItemValue(row,"sourcetable","22") ;
				//销售订单明细ID
				this.compbody.getDbmodel().setItemValue(row, "sourceid", srcdm.getItemValue(i, "condtlid")) ;
				//绑定金额,重算各项值
				this.onItemchangedAfter(compbody,row, "useprice",useprice);
			}
		}
		// A saved header is switched to modified so the bound lines count as a change to save.
		if(this.comphead.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_SAVED){
			this.comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_MODIFIED) ;
		}
		this.comphead.dataChanged(0) ;
		// Focus moves to row 0 and its stock label is shown.
		this.compbody.setRow(0) ;
		setLableInfo(0) ;
	}

	/**
	 * 选择发货单
	 */
	private void onChooseSell() {
		//如果业务期间已经结账将不能进行任何操作！
		if(this.isCheckOut()){
			ErrorManager.showError("业务期间已结账，不能选择销售发货") ;
			return ;
		}
		this.stopEdit() ;
		
		if(onCheckHeadNoEmptyCol(comphead.getDbmodel())== -1)
			return  ;
		String billtypes = this.comphead.getDbmodel().getItemValue(0,"billtypes") ;
		// Works like onChoSacon but for returns: only billtypes "2" may pick delivery lines. Here
		// stopEdit runs before the header required-column check.
		if(!billtypes.equals("2")){
			ErrorManager.showError("该单据类型不是销售退回，不能选择销售发货单！") ;
			return ;
		}
		for(int i=0;i<this.compbody.getRowcount();i++){
			int dbs = this.compbody.getDbmodel().getdbStatus(i) ;
			if(dbs!=1){
				ErrorManager.showError("该单据已经存在保存的记录，不能再选择销售发货单！" );
				return ;
			}
		}
		String fmid = this.comphead.getDbmodel().getItemValue(0,"fmid") ;
		if(fmid==null||fmid.equals("")){
			ErrorManager.showError("选择销售发货单前，请首先录入币别信息！") ;
			return ;
		}
		String customid = this.comphead.getDbmodel().getItemValue(0,"customid") ;
		if(customid==null||customid.equals("")){
			ErrorManager.showError("选择销售发货单前，请首先录入客户信息！") ;
			return ;
		}
		String salerid = "" ;
		// Same salesperson filter as the order picker: own id, "0", or empty.
		if("1".equals(param)&&!isappauth){
			if(employeeid.length()>0){
				salerid = employeeid ;
			}
			else{
				salerid = "0" ;
			}
			
		}
		Pagedefine page = Pagefactory.createPage("销售管理.选择销售发货") ;
		SaSellTickBackDialog dlg = new SaSellTickBackDialog(page,true,customid,fmid,salerid) ;
		dlg.pack() ;
		dlg.setVisible(true) ;
		//放弃操作
		if(dlg.getDialogResult()!= SaSellTickBackDialog.RESULT_AFFIRMED)
			return ;
		DBTableModel srcdm = dlg.getSrcdm() ;
		//放入表体
		this.bindBackSrc(srcdm) ;
		//客户和币别不允许再录入
		setHeadTickRead() ;
	}

	/**
	 * 绑定退货单
	 * @param srcdm 销售发货明细
	 */
	private void bindBackSrc(DBTableModel srcdm) {
		// Same pattern as bindConSrc, except that store, tax rate, lot, batch, position and cost
		// come from the delivery line instead of a default-store lookup. Because these are bound
		// before useprice is replayed, calculateMoney uses the original tax rate and recomputes
		// costmoney from costprice, and getPrice keeps the bound price for returns.
		compbody.getDbmodel().clearAll() ;
		for(int i=0;i<srcdm.getRowCount();i++){
			String checkflag = srcdm.getItemValue(i,"checkflag") ;
			if("1".equals(checkflag)){
				this.comphead.setItemvalue(0,"transportmode",srcdm.getItemValue(i,"transportmode")) ;
				int row = compbody.getRowcount() ;
				compbody.getDbmodel().appendRow() ;
				//单价
				String useprice = srcdm.getItemValue(i,"useprice") ;
				
				String  goodsuseqty = srcdm.getItemValue(i,"tickuseqty") ;
				String goodsuseunitid = srcdm.getItemValue(i,"goodsuseunitid") ;
				UnitDynLoad.converrateQty(compbody, row, goodsuseunitid, goodsuseqty, "goodsqty") ;
				//销售发货编码
				this.compbody.getDbmodel().setItemValue(row,"sellid", this.comphead.getDbmodel().getItemValue(0,"sellid")) ;
				//账套号
				this.compbody.getDbmodel().setItemValue(row,"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid()) ;
				//发货数量
				this.compbody.getDbmodel().setItemValue(row,"goodsuseqty",srcdm.getItemValue(i,"tickuseqty") ) ;
				//货品编码
				this.compbody.getDbmodel().setItemValue(row,"goodsid",srcdm.getItemValue(i,"goodsid")) ;
				//货品名称
				this.compbody.getDbmodel().setItemValue(row,"goodsname",srcdm.getItemValue(i,"goodsname")) ;
				
				//货品代号
				this.compbody.getDbmodel().setItemValue(row,"goodscode",srcdm.getItemValue(i,"goodscode")) ;
				
				//主计量单位编码
				this.compbody.getDbmodel().setItemValue(row,"goodsunitid",srcdm.getItemValue(i,"goodsunitid")) ;
				
				//主计量单位名称
				this.compbody.getDbmodel().setItemValue(row,"goodsunit",srcdm.getItemValue(i,"goodsunit")) ;
				//辅计量单位名称
				this.compbody.getDbmodel().setItemValue(row,"goodsuseunit",srcdm.getItemValue(i,"goodsuseunit")) ;
				//辅计量单位编码
				this.compbody.getDbmodel().setItemValue(row,"goodsuseunitid",srcdm.getItemValue(i,"goodsuseunitid")) ;
				
				//换算率
				this.compbody.getDbmodel().setItemValue(row,"converrate",srcdm.getItemValue(i,"converrate")) ;
				//货品规格
				this.compbody.getDbmodel().setItemValue(row,"goodstype",srcdm.getItemValue(i,"goodstype")) ;
				//辅助属性代号
				this.compbody.getDbmodel().setItemValue(row,"goodsauxcode",srcdm.getItemValue(i,"goodsauxcode")) ;
				//辅助属性名称
				this.compbody.getDbmodel().setItemValue(row,"goodsauxname",srcdm.getItemValue(i,"goodsauxname")) ;
				//单价
				this.compbody.getDbmodel().setItemValue(row,"useprice",srcdm.getItemValue(i,"useprice")) ;
				//出库房
				this.compbody.getDbmodel().setItemValue(row,"storeid",  srcdm.getItemValue(i,"storeid")) ;
				//出库房名称
				this.compbody.getDbmodel().setItemValue(row, "storename",  srcdm.getItemValue(i, "storename")) ;
				//来源表
				this.compbody.getDbmodel().setItemValue(row, "sourcetable","23") ;
				//来源ID
				this.compbody.getDbmodel().setItemValue(row, "sourceid", srcdm.getItemValue(i, "selldtlid")) ;
				//税率
				this.compbody.getDbmodel().setItemValue( row, "taxrate", srcdm.getItemValue(i,"taxrate") ) ;
				
				//批号
				this.compbody.getDbmodel().setItemValue(row,"lotid",srcdm.getItemValue(i,"lotid") ) ;
				this.compbody.getDbmodel().setItemValue(row,"lotno",srcdm.getItemValue(i,"lotno") ) ;
				//产品批次
				this.compbody.getDbmodel().setItemValue(row,"batchid",srcdm.getItemValue(i,"batchid") ) ;
				this.compbody.getDbmodel().setItemValue(row,"batchno",srcdm.getItemValue(i,"batchno") ) ;
				//货位
				this.compbody.getDbmodel().setItemValue(row,"posid",srcdm.getItemValue(i,"posid") ) ;
				this.compbody.getDbmodel().setItemValue(row,"posno",srcdm.getItemValue(i,"posno") ) ;
				
				this.compbody.getDbmodel().setItemValue(row,"costprice",srcdm.getItemValue(i,"costprice")) ;
				this.compbody.getDbmodel().setItemValue(row,"costmoney",srcdm.getItemValue(i,"costmoney")) ;
				if("0".equals(this.param)||isappauth){
					//业务员
					this.setHeadTailItemValues(0,"salerid",srcdm.getItemValue(i,"salerid")) ;
					this.setHeadTailItemValues(0,"salername",srcdm.getItemValue(i,"salername")) ;
					this.setHeadTailItemValues(0,"deptid",srcdm.getItemValue(i,"deptid")) ;
					this.setHeadTailItemValues(0,"deptname",srcdm.getItemValue(i,"deptname")) ;
				}
				//绑定金额
				this.onItemchangedAfter(compbody,row, "useprice",useprice);
			}
		}
		// A saved header becomes modified so the replaced lines will be saved.
		if(this.comphead.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_SAVED){
			this.comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_MODIFIED) ;
		}
		this.comphead.dataChanged() ;
		this.compbody.setRow(0) ;
		setLableInfo(0) ;
	}
	
	//表示是否全部是赠品
	boolean isallgift = true ;
	/**
	 * 销售规范校验
	 */
	protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {
		// With SA.02 "1", an operator without approval right must have a salesperson on the bill,
		// which means a linked employee record.
		if("1".equals(param)){
			String salerid = masterdm.getItemValue(0,"salerid") ;
			if(!isappauth&&salerid.equals("")){
				ErrorManager.showError("请联系系统管理员，在职员管理功能维护您本人与系统中职员的关系") ;
				return -1 ;
			}
		}
		//每次校验重新判断
		isallgift = true ;
		// Rows with an empty goodsid are skipped; each other row runs the gift, batch, limit-price
		// and aux checks in that order, and the first failure stops the save. Only checkGift
		// clears isallgift, and only for a non-gift row, so a bill whose rows are all blank is
		// also rejected with the all-gifts message.
		int rows  = dtldm.getRowCount() ;
		for(int i=0;i<rows;i++){
			String goodsid = dtldm.getItemValue(i,"goodsid") ;
			//判断是否为空行
			if(goodsid.length()==0){
				continue ;
			}
			//判断赠品设定是否合理
			if(checkGift(i,dtldm)==-1)
				return -1 ;
			//判断是否填写批号
			if(checkBatch(i,dtldm)==-1)
				return -1 ;
			//判断是否满足最低限价
			if(checkLimitPrice(i,dtldm)==-1)
				return -1 ; 
			//判断是否需要输入辅助属性
			if(checkGoodsaux(i,dtldm)==-1)
				return -1 ;
		}
		//全部不能是赠品
		if(this.isallgift && rows!=0){
			// Reached when at least one row exists and no checked row was a non-gift.
			ErrorManager.showError("明细不能全是赠品") ;
			return -1 ;
		}
		
		return super.onCheckSaveDbmodel(masterdm, dtldm);
	}
	
	private int checkGoodsaux(int i, DBTableModel dtldm) {
		String goodsid = dtldm.getItemValue(i,"goodsid") ;
		if(goodsid==null||goodsid.equals("")){
			return 0 ;
		}
		String goodsname = dtldm.getItemValue(i,"goodsname") ;
		// Goods flagged as having aux attributes must carry an aux name; lines without goods pass.
		boolean isauxed  = GoodsManger.isGoodsAuxed(goodsid) ;
		if(isauxed){
			String goodsauxname = dtldm.getItemValue(i,"goodsauxname") ;
			if(goodsauxname==null||goodsauxname.equals("")){
				CMessageDialog.errorMessage("提示", "货品"+goodsname+"指定了辅助属性，请选择辅助属性") ;
				return -1 ;
			}
		}
		return 0 ;
	}

	/**
	 * 取单据查询的附加条件
	 */
	public String getOtherWheres() {
		 // The base filter drops rows with initflag 1 and keeps billtypes 1 and 2. With SA.02 "1",
		 // no approval right and employee 15, the result ends in "and  salerid=15"; with no
		 // employee it ends in "salerid=0".
		 String wheres = " nvl(initflag,0)<>1 and billtypes in (1,2)";
		 if("0".equals(param))
			 return wheres ;
		 if(!isappauth){
			 if(employeeid.equals("")){
				 return wheres+" and salerid=0" ;
			 }
			 else{
				 return wheres +" and  salerid="+employeeid ;
			 }
		 }
		 else{
			return  wheres ;
		 }
	};
	
	protected void afterPrevNext() {
		super.afterPrevNext() ;
		String usestatus = this.comphead.getItemvalue(0,"usestatus") ;
		// Any status other than "0" locks header, body and tail when moving between bills; "0"
		// unlocks them.
		if(!usestatus.equals("0")){
			this.LockHead(true) ;	
			this.LockBody(true) ;
			this.LockTail(true) ;
		}
		else{
			this.LockHead(false) ;	
			this.LockBody(false) ;
			this.LockTail(false) ;
		}
	};

	

	/**
	 * 明细删除
	 */
	protected String getDetailDeleteCommand() {
		// Names of the server handlers that the base class uses for detail delete, master delete
		// and save.
		return "SA:销售发货删除处理" ;
	}
	
	/**
	 * 总单删除
	 */
	protected String getMasterDeleteCommand() {
		return "SA:销售发货总单删除处理" ;
	}
	
	
	/**
	 * 保存命令
	 */
	protected String getSaveCommand() {
		return "SA:销售发货保存处理" ;
	}
	
	/**
	 * 复制单据后立刻执行
	 */
	protected void onCopyAfter(){
		// The copy drops approver, approval date and voucher fields, so it starts without the
		// source bill's approval or voucher links.
		super.onCopyAfter() ;
		//审核人编号
		this.setHeadTailItemValues(0,"appmanid","") ;
		//审核人名称
		this.setHeadTailItemValues(0,"appmanname","") ;
		//审核日期
		this.setHeadTailItemValues(0,"appdate","") ;
		//凭证号
		this.setHeadTailItemValues(0,"voucherno","") ;
		//凭证ID
		this.setHeadTailItemValues(0,"voucherid","") ;
		//凭证标识
		this.setHeadTailItemValues(0,"voucherflag","") ;
	}
	
	/**
	 * 复制的时候不复制列
	 */
	protected String getBodyNotCopyCols(){
		// Source links, invoiced and returned quantities, stock and posting fields are not copied,
		// so copied lines start unlinked and unposted.
		return "neginvsellflag,storageqty,sourcenum,ordersqty,ordermoney,curordermoney,backuseqty,sourcedocnum," +
				"sourceid,sourcetable,backqty,inoutid,keepaccmonth,keepaccyear,keepdate,recflag" ;
	}
	
	/**
	 * 临时状态的判断
	 */
	protected int onDeleteHeadBefore() {
		String usestatus = this.comphead.getDbmodel().getItemValue(0,"usestatus") ;
		//判断临时状态
		if(!(usestatus+"").equals("0")){
			ErrorManager.showError("该单据不是临时状态，无法删除！") ;
			return -1 ;
		}
		return super.onDeleteHeadBefore() ;
	}
	
	/**
	 * 明细行切换时刷新标签栏
	 */
	protected int onBodyRowchangedAfter(ISppaneComponent eventcomp, int orirow,
			int row) {
		// Only row changes in the detail grid refresh the label.
		if((eventcomp).equals(compbody)){
			setLableInfo(row) ;
		}
		return super.onBodyRowchangedAfter(eventcomp, orirow, row);
	}
	
	/**
	 * 判断是否需要自定义标签栏
	 */
	protected boolean isAddBusiLable(){
		return true ;
	}
	
	/**
	 * 设定标签栏信息
	 */
	private void setLableInfo(int row){
		// The label is cleared first, so a negative row leaves it blank; otherwise getStockQty
		// builds the text from the row's goods, store, lot, batch and position, with the third
		// argument passed empty.
		this.getJlb().setText("") ;
		if(row<0)
			return ;
		String goodsid = this.compbody.getItemvalue(row,"goodsid") ;
		String goodsname = this.compbody.getItemvalue(row,"goodsname") ;
		String goodstype = this.compbody.getItemvalue(row,"goodstype") ;
		String goodsauxcode = this.compbody.getItemvalue(row,"goodsauxcode") ;
		String goodsauxname = this.compbody.getItemvalue(row,"goodsauxname") ;
		String storeid = this.compbody.getItemvalue(row,"storeid") ;
		String storename = this.compbody.getItemvalue(row,"storename") ;
		//批号
		String lotid=this.compbody.getItemvalue(row,"lotid") ; 
		String lotno=this.compbody.getItemvalue(row,"lotno"); 
		//货位
		String posid=this.compbody.getItemvalue(row,"posid"); 
		String posno=this.compbody.getItemvalue(row,"posno"); 
		//产品批次
		String batchid=this.compbody.getItemvalue(row,"batchid") ; 
		String batchno=this.compbody.getItemvalue(row,"batchno"); 
		String info = GoodsManger.getStockQty(goodsid,goodsname, "",goodstype,goodsauxname,storeid,storename,goodsauxcode,lotid,lotno,batchid,batchno,posid,posno);
		this.getJlb().setText(info);
	}
	
	/**
	 * 取业务日期
	 */
	protected TAccyearmonthInfo getAccyearMonth(){
		// An empty business date falls back to the login date before it is mapped to a period.
		String busidate = this.comphead.getDbmodel().getItemValue(0,"busidate") ;
		if(busidate==null||busidate.length()==0){
			busidate = TUserinfo.getCurrentoperator().getOperatedate() ;
		}
		return BusidateToAcc.getAccYearMonth(busidate) ;
	}
	
	/**
	 * 删除后金额重算
	 */
	protected int onDeleteBodyAfter(ISppaneComponent eventcomp){
		//计算合计
		String total = "" ;
		// Re-totals the remaining rows from their stored money without recomputing any line, and,
		// unlike calculateMoney, leaves the read-only state of fmid and billtypes unchanged.
		String curtotal = "" ;		
		//合计金额
		for(int i=0;i<this.compbody.getRowcount();i++){
			String smoney = this.compbody.getDbmodel().getItemValue(i,"money") ;
			String cursmoney = this.compbody.getDbmodel().getItemValue(i,"curmoney") ;
			total = DecimalHelper.add(total,smoney,2) ;
			//本位币合计
			curtotal = DecimalHelper.add(curtotal,cursmoney,2) ;
		}
		//合计
		this.setHeadTailItemValues(0,"total",total);
		//本位币合计
		this.setHeadTailItemValues(0,"curtotal",curtotal);
		this.cardDataChanged() ;
		return super.onDeleteBodyAfter(eventcomp) ;
	}
	
	/**
	 * 校验是否为赠品
	 * @param row 行号
	 * @param ddm 明细
	 * @return 0 通过，-1 不通过
	 */
	private int checkGift(int row ,DBTableModel ddm){
		// A gift line fails if its price or tax rate is above zero. A non-gift line clears
		// isallgift, must have a positive price, and, when the store type is known, must use store
		// type "1". For example, a non-gift line at price 0 is rejected.
		String giftflag = ddm.getItemValue(row,"giftflag") ;
		String useprice = ddm.getItemValue(row,"useprice") ;
		String taxrate = ddm.getItemValue(row,"taxrate") ;
		String goodsname = ddm.getItemValue(row,"goodsname") ;
		//仓库
		String storeid = ddm.getItemValue(row,"storeid") ;
		//选为赠品
		if("1".equals(giftflag)){
			//单价须为零
			if(DecimalHelper.comparaDecimal(useprice,"0")>0){
				ErrorManager.showError("货品"+goodsname+"是赠品，单价为零") ;
				return -1 ;
			}
			//税率须为零
			if(DecimalHelper.comparaDecimal(taxrate,"0")>0){
				ErrorManager.showError("货品"+goodsname+"是赠品，税率为零") ;
				return -1 ;
			}
		}
		else{
			//单价不为空、零，负的不赠品
			isallgift = false ;
			if(DecimalHelper.comparaDecimal(useprice,"0")<=0){
				ErrorManager.showError("货品"+goodsname+"的单价不能为空、零或负数") ;
				return -1 ;
			}
			//不为虚仓
			String storetype = StoreManager.getStoreType(storeid) ;
			if(storetype!=null&&!"1".equals(storetype)){
				ErrorManager.showError("货品"+goodsname+"不是赠品，不能选择虚仓") ;
				return -1 ;
			}
		}
		return 0 ;
	}
	

	
	
	/**
	 * 判断是否需要录入批次
	 * @param row 行号
	 * @param ddm 明细
	 * @return 0 通过，-1 不通过
	 */
	private int checkBatch(int row ,DBTableModel ddm){
		String goodsid = ddm.getItemValue(row,"goodsid") ;
		// Goods with accounting mode "4" (individual pricing, per the message) must have a batch
		// selected.
		String accmode = GoodsManger.getAccmode(goodsid);
		if("4".equals(accmode)){
			//判断批次是否为空
			String batchid = ddm.getItemValue(row,"batchid") ;
			String goodsname = ddm.getItemValue(row,"goodsname") ;
			if(batchid==null||batchid.equals("")){
				ErrorManager.showError("货品"+goodsname+"是个别计价的，请选择批次") ;
				return -1 ;
			}
		}
		return 0 ;
	}
	
	/**
	 * 判断是否满足最低限价
	 * @param row 行号
	 * @param ddm 明细
	 * @return 0 通过，-1 不通过
	 */
	private int checkLimitPrice(int row ,DBTableModel ddm){
		//取参数
		String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SA.05") ;
		// The local param hides the field and holds SA.05: "0" means no control, "1" asks the user
		// and "2" blocks. The actual price is base money divided by main-unit quantity to 2
		// decimals; for example, curmoney 100 and goodsqty 8 give 12.50. Against a limit of 13,
		// "1" asks whether to continue and "2" refuses; a limit of 0 means no limit.
		String goodsname = ddm.getItemValue(row,"goodsname") ;
		String goodsid = ddm.getItemValue(row,"goodsid") ;
		//数量
		String goodsqty = ddm.getItemValue(row,"goodsqty") ;
		//本位币金额
		String curmoney = ddm.getItemValue(row,"curmoney") ;
		
		String giftflag = ddm.getItemValue(row,"giftflag") ;
		//是赠品
		if("1".equals(giftflag))
			return 0 ;
		//不控制
		if(param.equals("0"))
			return 0 ;
		//实际单价
		String curprice = "" ;
		//数量为零
		if(DecimalHelper.comparaDecimal(goodsqty,"0")==0){
			curprice = "0" ;
		}
		else{
			curprice = DecimalHelper.divide(curmoney,goodsqty,2) ;
		}
		// A zero actual price, including a zero quantity, asks whether to continue; any answer
		// other than yes fails the check.
		if(curprice.equals("0")){
			int r = JOptionPane.showConfirmDialog(null," 货品："+goodsname+"的单价为零，是否继续？" );
			if(r!=JOptionPane.OK_OPTION)
				return -1 ;
		}
		//取最低限价
		String price = PriceHelper.getSaLimitPrice(goodsid) ;
		if(DecimalHelper.comparaDecimal(price,"0")!=0&&DecimalHelper.comparaDecimal(price,curprice)>0){
			//提示
			if("1".equals(param)){
				int r = JOptionPane.showConfirmDialog(null,"提示:货品:"+goodsname+"的单价低于最低限价，是否继续？" );
				if(r!=JOptionPane.OK_OPTION)
					return -1 ;
			}
			//控制
			if(param.equals("2")){
				CMessageDialog.errorMessage("提示", "货品:"+goodsname+"的单价低于最低限价，其最低限价为"+price) ;
				return -1 ;
			}
		}
		
		return 0 ;
	}
	
	/**
	 * 如果此列变化直接刷新数据视图
	 */
	protected String getMasterReadcol() {
		// A billtypes change refreshes the data view directly.
		return "billtypes";
	}
	
	/**
	 * 此列进行编辑过滤和单元格加工处理
	 */
	protected String getLimitCol(){
		// Columns that get edit filtering and cell handling from the base class.
		return "goodsname,goodsauxname,batchno";
	}
	
	/**
	 * 此列进行实时计算
	 */
	protected String getCalculateCols(){
		// Columns recalculated live, on the grid returned by getCalcComp.
		return "goodsuseqty,useprice,taxmoney";
	}
	
	/**
	 * 要计算的表格组件
	 */
	protected Compbase getCalcComp(){
		return compbody ;
	}
	
	/***
	 * 限制明细列是否可编辑
	 */
	protected int onBeforeTableEdit(int row,String colname){
		// Returning -1 blocks the cell edit. lotno is blocked when the goods has islot "0";
		// batchno is blocked on returns or when isbatch is "0"; goodsauxname is blocked for goods
		// without aux attributes.
		String goodsid = this.compbody.getItemvalue(row,"goodsid") ;
		//要限制的列
		if(colname.equals("lotno")){
			String islot = GoodsManger.getGoodsColValue(goodsid,"islot") ;
			if("0".equals(islot))
				return -1 ;
		}
		else if(colname.equals("batchno")){
			//不能是退货单据
			String billtypes = this.comphead.getItemvalue(0,"billtypes") ;
			if("2".equals(billtypes))
				return -1 ;
			String isbatch = GoodsManger.getGoodsColValue(goodsid,"isbatch") ;
			if("0".equals(isbatch))
				return -1 ;
		}
		if(colname.equals("goodsauxname")){
			boolean isauxed = GoodsManger.isGoodsAuxed(goodsid) ;
			if(!isauxed)
				return -1 ;
		}
		return super.onBeforeTableEdit(row, colname) ;
	}
}
