/*
 * Drives a sales bill edit page with one head row (row 0), a goods body and a tail. Opening the
 * page is refused unless the business start period is set, the business system is switched on, and
 * the login date falls in a known accounting period. Body edits run through onBodyItemchangeAfter,
 * which can call itself: unit changes re-run quantity handling, and quantity changes convert to
 * goodsqty, look up a price, compute money and refresh the head totals through setTotal. Approval
 * and unapproval set usestatus and save, restore the head fields if the save fails, and lock or
 * unlock all three panes. Moving to another record locks or unlocks the panes again from
 * usestatus.
 */
package com.callebex.tfn.sa.salist;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.pricehelper.PriceHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.pd.pick.PdPickTickBomDialog;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import org.apache.log4j.Category;

public class SaListController extends BREditmodeController
{
      /**
       * Command names double as keys in methodauthmap, and onKeycmdHandler matches them by string
       * equality.
       */
      private static String CMD_COPY="复制";
      private static String CMD_APPROVE="审核";
      private static String CMD_UNAPPROVE="弃审";
      private static String CMD_BOM = "选择BOM";
      Category logger ;
	public SaListController()
	{
		logger = Category.getInstance(getClass());
	}
	
	/**
	 * Each failed check shows a message and returns -100 without calling the base initialisation;
	 * only when all three checks pass does super.doInitialPage run.
	 */
	public int doInitialPage(){
		//判断是否已经设置业务启用期间
		TAccyearmonthInfo busistart = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
		// Year and month must both be non-null and non-empty, so a start period with only one of
		// them set counts as not set.
		if (busistart.getAccyear()==null||busistart.getAccyear().equals("")||busistart.getAccmonth()==null||busistart.getAccmonth().equals("")){
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}		
        //------------------------					
		//基本的业务状态是否启用控制
        TAccountsetInfo acinfo = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid());
        String busicheckout =acinfo.getBusicheckout();
        // Only the exact string "1" counts as enabled; null, empty or any other value blocks the
        // page.
        if(!("1".equals(busicheckout))){
      	  CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
      	  return -100;//对话框提示没有启用不能操作业务数据
        }
     //--判断登录日期 是否是在业务启用期间之前
        busistart = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
        if(busistart==null){
        	CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
        	return -100;
        }
	    return super.doInitialPage();
	}

	protected void	onKeycmdHandler(String cmd){
		// The base handler runs first for every command, then the BOM command gets its extra
		// handling here.
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_BOM)){
			onChoBom();
		}
	}
	private void onChoBom()
	{
		// Nothing is changed when the business period is already closed.
		if (super.isCheckOut())
		{
			 ErrorManager.showError("业务期间已结账，不能选择BOM");
			return ;
		}	
		String customid = comphead.getItemvalue(0,"customid");
		if ("".equals(customid)){
			ErrorManager.showError("请先填写客户");
			return ;
		}
		Pagedefine page = Pagefactory.createPage("生产管理.领料单勾兑bom单");
		PdPickTickBomDialog dlg = new PdPickTickBomDialog(page,true);
		dlg.pack();
		dlg.setVisible(true);
		// Any result other than RESULT_AFFIRMED leaves the bill untouched.
		if(dlg.getDialogResult()!=PdPickTickBomDialog.RESULT_AFFIRMED){
			return;
		}
			String bomid = dlg.getBomid();
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_busi_bom_dtl_v");
			rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
			rsh.addparam("bomid",bomid);
			DBTableModel srcdm = null;
			// A query exception is only printed; srcdm stays null and the check below returns
			// without changing anything.
			try {
				srcdm = rsh.select();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if(srcdm==null||srcdm.getRowCount()==0){
				return ;
			}
			// The body is cleared only after the BOM query returns rows, so a failed or empty
			// query leaves the body as it was.
			compbody.getDbmodel().clearAll();
			// Each BOM detail row becomes one body row, with material columns copied onto the
			// matching goods columns. row is read before appendRow, so it indexes the new last
			// row: 0, then 1, for a two-row BOM after clearAll.
			for(int c=0;c<srcdm.getRowCount();c++){
				//将BOM明细信息赋值到表体
				int row = compbody.getRowcount();
				compbody.getDbmodel().appendRow();
				compbody.getDbmodel().setItemValue(row, "goodsname", srcdm.getItemValue(c,"materialname"));
				compbody.getDbmodel().setItemValue(row, "goodstype", srcdm.getItemValue(c,"materialtype"));
				compbody.getDbmodel().setItemValue(row, "goodsid", srcdm.getItemValue(c,"materialid"));
				compbody.getDbmodel().setItemValue(row, "goodscode", srcdm.getItemValue(c,"materialcode"));
				compbody.getDbmodel().setItemValue(row, "goodsunitid", srcdm.getItemValue(c,"materialunitid"));
				compbody.getDbmodel().setItemValue(row, "goodsunit", srcdm.getItemValue(c,"materialunit"));   
				compbody.getDbmodel().setItemValue(row, "goodsuseunit", srcdm.getItemValue(c,"materialuseunit")); 	
				compbody.getDbmodel().setItemValue(row, "goodsuseunitid", srcdm.getItemValue(c,"materialuseunitid"));
				compbody.getDbmodel().setItemValue(row, "goodsauxname", srcdm.getItemValue(c,"materialauxname"));
				compbody.getDbmodel().setItemValue(row, "goodsauxcode", srcdm.getItemValue(c,"materialauxcode"));  
				compbody.getDbmodel().setItemValue(row, "goodsqty", srcdm.getItemValue(c,"materialqty"));
				compbody.getDbmodel().setItemValue(row, "goodsuseqty", srcdm.getItemValue(c,"materialuseqty"));
				// Every new row is stamped with the operator's account set and the head's listid.
				compbody.getDbmodel().setItemValue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				String listid = comphead.getItemvalue(0, "listid");
				compbody.getDbmodel().setItemValue(row, "listid", listid);
				// The use quantity goes through the same handler as a manual edit, so goodsqty is
				// converted, the price looked up, money computed and the totals refreshed for this
				// row.
				onBodyItemchangeAfter(row, "goodsuseqty",srcdm.getItemValue(c,"materialuseqty"));
				compbody.dataChanged(row);
			}
		//表头未修改时标记为已修改
		if (comphead.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_SAVED)
			comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_MODIFIED);
		// After the rebuild the current body row goes back to the first row.
		compbody.setRow(0);
	}
	/**
	 * Pairs each of the four command names with its permission constant.
	 */
	public void onInitAuthmap() {
		methodauthmap.put(CMD_COPY, AuthConstant.button_sa_salist_copy);
		methodauthmap.put(CMD_APPROVE, AuthConstant.button_sa_salist_app);
		methodauthmap.put(CMD_UNAPPROVE, AuthConstant.button_sa_salist_unapp);
		methodauthmap.put(CMD_BOM, AuthConstant.button_sa_salist_bom);
	}
//-----------------------------------------------------------------------//
	protected int onAddedHeadAfter(){
		setHeadTailItemValues(0, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		setHeadTailItemValues(0, "busidate", TUserinfo.getCurrentoperator().getOperatedate());
		String accyear = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
		String accmonth = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
		setHeadTailItemValues(0, "usestatus", "0");
		setHeadTailItemValues(0, "accyear", accyear);
		setHeadTailItemValues(0, "accmonth", accmonth);
		// The bill number depends on the period, so onHeadItemchangeAfter builds it again whenever
		// busidate changes.
		setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("2", accyear, accmonth));
		String fmid =FormoneyManager.getInstance(comphead.getAccountsetid()).getCur_fmid();
		setHeadTailItemValues(0, "fmid", fmid);
		String exchange =FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(fmid, "exchange");
		setHeadTailItemValues(0, "exchange",exchange);
		return 0;
	}
	
	protected int onAddedTailAfter(){
		// The tail records the current operator and the login date as the creation date.
		setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
		setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator().getOperatorname());
		setHeadTailItemValues(0, "credate", TUserinfo.getCurrentoperator().getOperatedate());
		return 0;
	}
	protected int onAddedBodyAfter(){
		// Only the account set is stamped, on the body's current row.
		compbody.setItemvalue(compbody.getRow(), "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		return 0;
	}
	protected int onHeadItemchangeAfter(int row, String colname, String value){
		if(colname.equals("busidate")){
		// A business date that maps to no period is replaced by the login date, and the period is
		// looked up again for that date.
		TAccyearmonthInfo idate = BusidateToAcc.getAccYearMonth(value);
		if(idate==null){//没有找到可用的启用期间的处理
			value = TUserinfo.getCurrentoperator().getOperatedate();
			setHeadTailItemValues(0, "busidate", value);
			idate = BusidateToAcc.getAccYearMonth(value);
		}
		String accyear = idate.getAccyear();
		String accmonth = idate.getAccmonth();
		setHeadTailItemValues(0, "accyear", accyear);
		setHeadTailItemValues(0, "accmonth", accmonth);
		// The bill number is rebuilt on every busidate change, even when the period stays the
		// same.
		setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("2", accyear, accmonth));
		}
		if(colname.equals("fmid")){
			// A new currency brings its exchange rate, and setTotal then recomputes curtotal with
			// it.
			String exchange =FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(value, "exchange");
			setHeadTailItemValues(0, "exchange",exchange);
			setTotal();
		}
		return 0;
	}

	/**
	 * A goodsunitid change copies the id to goodsuseunitid and recurses, so the base handler runs
	 * for both columns. A goodsuseqty change recalculates goodsqty, price, money and totals. Every
	 * branch ends by marking head row 0 changed and passing the original column to the base
	 * handler.
	 */
	protected int onBodyItemchangeAfter(int row, String colname, String value){
		if(colname.equals("goodsunitid")){
			//计价数量使用unitid有值，则计价单位使用Unitid赋值
			compbody.getDbmodel().setItemValue(row, "goodsuseunitid",value);
			onBodyItemchangeAfter(row, "goodsuseunitid",value);
		}
		else if(colname.equals("goodsunit")){
			//计价数量使用unit有值，则计价单位使用unit赋值
			compbody.getDbmodel().setItemValue(row, "goodsuseunit",value);
		}
		else if(colname.equals("goodsuseunitid")){
			//使用改变的unitid去改变单价
			String useqty = compbody.getItemvalue(row,"goodsuseqty");
			// The current goodsuseqty is passed again to the base onItemchangedAfter for the body,
			// as if the quantity had just been edited under the new unit.
			super.onItemchangedAfter(compbody,row,"goodsuseqty",useqty);
		}
		else if(colname.equals("goodsuseqty")){
			//计价数量计算
			String goodsuseunitid =compbody.getItemvalue(row,"goodsuseunitid");
			String goodsuseqty = value;
			String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
			// The use quantity is converted through the use unit into goodsqty.
			UnitDynLoad.converrateQty(compbody,row, goodsuseunitid,goodsuseqty,"goodsqty");
			// getPrice reads goodsqty, so the conversion above must come first.
			String useprice = getPrice(goodsid,row);
			compbody.getDbmodel().setItemValue(row, "useprice", useprice);
			// Money is use quantity times use price to 2 decimals, e.g. 3 × 12.50 = 37.50.
			compbody.getDbmodel().setItemValue(row, "money",DecimalHelper.multi(goodsuseqty,useprice, 2));
			// setTotal refreshes both total and curtotal.
			setTotal();
		}
		else if(colname.equals("useprice")){
			//单价变动时重新计算金额
			String goodsuseqty = compbody.getItemvalue(row, "goodsuseqty");
			// A new price recomputes money from the row's current use quantity with the same
			// 2-decimal multiply.
			compbody.getDbmodel().setItemValue(row, "money",DecimalHelper.multi(goodsuseqty,value, 2));
			setTotal();
		}
		else if(colname.equals("goodsid")){//如果物料变了，辅助属性同时变化
			// The auxiliary attribute belonged to the previous goods, so it is cleared.
			compbody.getDbmodel().setItemValue(row, "goodsauxcode","");
			compbody.getDbmodel().setItemValue(row, "goodsauxname","");
		}
		comphead.dataChanged(0);
		return super.onBodyItemchangeAfter(row,colname,value);
	}
	
	/**
	 * An empty goodsid returns "". A non-zero sales price wins. Otherwise the default cost price
	 * is used, and if there is no cost row the zero sales price is returned. A failed cost query
	 * also returns the zero sales price. goodsid must not be null.
	 */
	private String getPrice(String goodsid, int row){
		String price = "";
		if (goodsid.equals(""))
		    return price;
		String goodsuseunitid = compbody.getItemvalue(row, "goodsuseunitid");
		String customid = comphead.getDbmodel().getItemValue(0, "customid");
		String  busidate= comphead.getItemvalue(0, "busidate");
		String  goodsqty= compbody.getDbmodel().getItemValue(row, "goodsqty");
		
		// The sales price lookup uses the goods, the customer, the business date, the converted
		// goodsqty and the use unit.
		price=PriceHelper.getSaPrice(goodsid, customid, busidate, goodsqty, goodsuseunitid);

		 
		if(DecimalHelper.comparaDecimal(price, "0")!=0)
			return price;
		
		//没有销售价格时取默认成本价
		RemoteSelectHelper re = new RemoteSelectHelper("t_sk_def_cost");
		re.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		re.addparam("goodsid",goodsid);
		DBTableModel dm = null;
		try {
			dm = re.select();
		}
		catch (Exception e) {
			e.printStackTrace();
			return price;
		}
		// Only the first cost row is read.
		if(dm.getRowCount()>0){
			price = dm.getItemValue(0, "costprice");
		}
		return price;
	}
	
	/**
	 * Filters the lookup for two body columns by the current row's goods: units are limited to
	 * that goods' unit set, aux names to its aux classes. With no current row, or no goods chosen,
	 * "" is returned and no filter is added; other columns go to the base.
	 */
	protected String getBodyHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		int row = compbody.getRow();
		if (row < 0)
			return "";
		String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
		if (colname.equals("goodsuseunit")) {
			if((goodsid+"").length()==0)//如果物料未选定，则不加限制
				return "";
			else{
				return  " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="+ goodsid+")" ;
			}
		}
		else if (colname.equals("goodsauxname")){
			if((goodsid+"").length()==0)//如果物料未选定，则不加限制
				return "";
			else{
				return  " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="+ goodsid+")" ;
			}
		}
		return  super.getBodyHovOtherWheres(wherescomp,colname) ;
	}
	
	/**
	 * Comma-separated head columns that must be filled in.
	 */
	protected String getHeadNoEmptyCol(){
		return "busidate,customname,fmid";
	}
	
	/**
	 * Comma-separated body columns that must be filled in.
	 */
	protected String getBodyNoEmptyCol() {
		return "goodscode,goodsuseqty,goodsuseunit,useprice";
	}

	protected String getBodyNotNegativeCol() {
		return "useprice";
	}
	/**
	 * Body rows can be deleted only while usestatus compares equal to 0.
	 */
	protected int onDeleteBodyBefore(){
		String usestatus =comphead.getDbmodel().getItemValue(0, "usestatus");
		if(DecimalHelper.comparaDecimal(usestatus, "0")!=0){
			ErrorManager.showError("该单据不是临时状态，不能删除！");
			return -1;
		}
		return super.onDeleteBodyBefore();
	}
	
	/**
	 * Adding body rows is refused when usestatus is null or "1"; any other value goes on to the
	 * base check.
	 */
	protected int onAddedBodyBefore(){
		String usestatus =comphead.getDbmodel().getItemValue(0, "usestatus");
		if(usestatus==null)
			return -1;
		else if(usestatus.equals("1")){
			ErrorManager.showError("该单据已经审核，不能新增！");
			return -1;
		}
		return super.onAddedBodyBefore();
	}
	
	//----审核
	public void approval()
	{
		// The base approval runs before the already-approved check below.
		super.approval();
		
		String usestatus =comphead.getDbmodel().getItemValue(0, "usestatus");
		if("1".equals(usestatus)){
			ErrorManager.showError("该单据已经审核，不需要再审核！");
			return ;
		}
		//--更改 审核人 信息
		setHeadTailItemValues(0, "usestatus","1");
		setHeadTailItemValues(0,"appmanid",TUserinfo.getCurrentoperator().getOperatorid());
		setHeadTailItemValues(0, "appdate",TUserinfo.getCurrentoperator().getOperatedate());
		setHeadTailItemValues(0,"appmanname",TUserinfo.getCurrentoperator().getOperatorname());
		// A negative save result puts the head back to unapproved with empty approver fields and
		// skips locking.
		int t = doSave();
		if (t<0){
			setHeadTailItemValues(0, "usestatus","0");
			setHeadTailItemValues(0,"appmanid","");
			setHeadTailItemValues(0, "appdate","");
			setHeadTailItemValues(0,"appmanname","");
			return;
		}
		LockHead(true);
		LockBody(true);
		LockTail(true);
		return;
			
	}
	
	//----弃审
	public void unapproval(){
		super.unapproval();
		
		String usestatus =comphead.getDbmodel().getItemValue(0, "usestatus");
		// Only "0" is rejected; any other usestatus is treated as approved.
		if(usestatus.equals("0")){
			ErrorManager.showError("该单据不是审核状态，无法弃审！");
			return ;
		}
		
		setHeadTailItemValues(0,"usestatus","0");
		setHeadTailItemValues(0,"appmanid","");
		setHeadTailItemValues(0, "appdate","");
		setHeadTailItemValues(0,"appmanname","");
		// If the save fails, the approver fields are filled again from the current operator and
		// login date.
		int t = doSave();
		if (t<0){
			setHeadTailItemValues(0, "usestatus","1");
			setHeadTailItemValues(0,"appmanid",TUserinfo.getCurrentoperator().getOperatorid());
			setHeadTailItemValues(0,"appdate",TUserinfo.getCurrentoperator().getOperatedate());
			setHeadTailItemValues(0,"appmanname",TUserinfo.getCurrentoperator().getOperatorname());
			return;
		}
		LockHead(false);
		LockTail(false);
		LockBody(false);
		return;
	}
	protected void afterPrevNext()
	{
		super.afterPrevNext();
		// Panes stay editable only when usestatus is "0"; any other value locks all three.
		String usestatus = comphead.getItemvalue(0, "usestatus");
		if(usestatus.equals("0")){
			LockHead(false);
			LockBody(false);
			LockTail(false);
				
		}
		else{
			LockHead(true);
			LockBody(true);
			LockTail(true);	
		}
	}
	/**
	 * Recomputes totals over the rows left after a delete. curtotal is computed again from the
	 * running total on each pass, so it ends as total times exchange: moneys 10.00 and 5.50 with
	 * exchange 2 give 15.50 and 31.00. With no rows left, both are "".
	 */
	protected int onDeleteBodyAfter(ISppaneComponent eventcomp){
		String total ="";
		String curtotal = "";
		String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
		for(int i=0;i<compbody.getRowcount();i++){
			String smoney = compbody.getDbmodel().getItemValue(i, "money");
			total = DecimalHelper.add(total, smoney, 2);
			curtotal = DecimalHelper.multi(total, exchange, 2);
		}
		
		setHeadTailItemValues(0,"total",total);
		setHeadTailItemValues(0,"curtotal",curtotal);
		cardDataChanged();
		return super.onDeleteBodyAfter(eventcomp);
	}
	protected int onBeforeTableEdit(int row, String colname) {
		if (colname.equals("goodsauxname")) {
			String goodsid = compbody.getItemvalue(row, "goodsid");
			// Aux name cells can be edited only for goods that have auxiliary attributes; -1
			// refuses the edit.
			if (!GoodsManger.isGoodsAuxed(goodsid)) {
				return -1;
			}
		}
		return super.onBeforeTableEdit(row, colname);
	}
	/**
	 * Same sum as onDeleteBodyAfter, but it writes straight to the head component instead of
	 * through setHeadTailItemValues.
	 */
	private void setTotal(){
		String total = "";
		String curtotal = "";
		String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
		for(int i = 0;i<compbody.getRowcount();i++){
			String money = compbody.getItemvalue(i, "money");
			total = DecimalHelper.add(total, money,2);
			curtotal = DecimalHelper.multi(total, exchange, 2);
		}
		comphead.setItemvalue(0, "total", total);
		comphead.setItemvalue(0, "curtotal", curtotal);
	}
	/**
	 * 取单据业务日期所在的会计期间，业务日期为空时使用登录日期
	 */
	protected TAccyearmonthInfo getAccyearMonth()
	{
		String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
		// A null or empty business date both fall back to the login date.
		if (busidate==null||busidate.length()==0){
			busidate = TUserinfo.getCurrentoperator().getOperatedate();
		}
		return BusidateToAcc.getAccYearMonth(busidate);
	}
}
