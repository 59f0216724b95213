/*
 * Runs the edit card for a purchase invoice with head, body and tail models. It fills defaults
 * when a bill or row is added and enforces status rules before rows or bills are added, deleted,
 * approved or unapproved. Body edits cascade: a quantity change converts to base quantity and
 * looks up a price, and a price or rate change goes through calculateMoney. That writes money,
 * local money, cost and tax columns, and setTotal then sums all rows into the head. Approval and
 * unapproval send a command to the server through onUpdate and mirror the result locally only on
 * "+OK". Body rows can also be rebuilt in bulk from purchase receipt lines ticked in a dialog.
 */
package com.callebex.tfn.su.suinvoice;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.NotaxCostHelper;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.pricehelper.PriceHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.su.supurrpt.SupurRptController;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.Color;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * Implements TablecontrolIF so the body table can ask this controller for cell editability and
 * colours; doInitialPage registers the instance with the table.
 */
public class SuInvoiceController extends BREditmodeController  implements TablecontrolIF{

	Category logger=Category.getInstance(SuInvoiceController.class);
	/**
	 * Each label serves as a key in methodauthmap and as the cmd string matched in
	 * onKeycmdHandler. The approve and unapprove labels are also sent by onUpdate as the first
	 * command of the request.
	 */
	private static String CMD_COPY="复制";
	private static String CMD_APPROVE="审核";
	private static String CMD_UNAPPROVE="弃审";
	private static String CMD_CHOOSESUPUR="选择采购进货单";
	private static String CMD_VIEWPUR="查看进货";
	
	public SuInvoiceController(){
	}

	/**
	 * 初始化界面
	 * */
	public int doInitialPage(){
		// Three checks run before the page is built. Each failure shows a message and returns -100
		// without calling super.doInitialPage, so the table is never bound to this controller.
		TAccyearmonthInfo yminfo=BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
		// A null or empty year or month both count as a missing business start period.
		if(yminfo.getAccyear()==null||yminfo.getAccyear().equals("")||yminfo.getAccmonth()==null||yminfo.getAccmonth().equals(""))
		{
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		// The business flag must be exactly "1"; a null flag also refuses, because
		// "1".equals(null) is false.
		String busiflag=TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		if(!"1".equals(busiflag))
		{
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		// yminfo is reused for the period of the login date, and a null result blocks the page.
		yminfo=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		if(yminfo==null)
		{
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}
		
		// From here the body table calls isCelleditable, getCellbgcolor and getCellcolor on this
		// controller.
		compbody.getTable().setTablecontrolif(this);
		return super.doInitialPage();
	}
	/**
	 * 初始化操作权限
	 * */
	public void onInitAuthmap(){
		//添加本类中独有的权限
		methodauthmap.put(CMD_COPY,AuthConstant.button_su_suinv_copy);
		// Each command label is tied to its own permission constant from AuthConstant.
		methodauthmap.put(CMD_APPROVE,AuthConstant.button_su_suinv_app);
		methodauthmap.put(CMD_UNAPPROVE,AuthConstant.button_su_suinv_unapp);
		methodauthmap.put(CMD_CHOOSESUPUR,AuthConstant.button_su_suinv_choosesupur);
		methodauthmap.put(CMD_VIEWPUR,AuthConstant.button_su_suinv_viewpur);
	}
	protected int onAddedHeadAfter(){
		setHeadTailItemValues(0,"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid()) ;
		setHeadTailItemValues(0,"busidate",TUserinfo.getCurrentoperator().getOperatedate()) ;
		// The period is not null-checked here, because doInitialPage has already refused to open
		// when the operate date has no period.
		String accyear=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
		String accmonth=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
		setHeadTailItemValues(0,"accyear",accyear) ;
		setHeadTailItemValues(0,"accmonth",accmonth) ;
		// Status "0" is the only value under which approval, head deletion and body deletion
		// proceed.
		setHeadTailItemValues(0,"usestatus","0") ;
		setHeadTailItemValues(0,"billtypes","1") ;
		setHeadTailItemValues(0,"recmode","2");
		// The bill number needs the year and month just derived, so it must follow them; type "5"
		// is passed as given.
		setHeadTailItemValues(0,"billno",BillNoHelper.getBillNo("5", accyear, accmonth)) ;
		// The current currency of the head's account set and its exchange rate become the
		// defaults.
		String fmid=FormoneyManager.getInstance(comphead.getAccountsetid()).getCur_fmid();
		setHeadTailItemValues(0,"fmid",fmid) ;
		String exchange=FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(fmid, "exchange");
		setHeadTailItemValues(0,"exchange",exchange) ;
		setHeadTailItemValues(0,"invoicetype","1");
		return 0;
	}

	protected int onAddedTailAfter(){
		// The tail records who created the bill and on which operate date.
		setHeadTailItemValues(0,"inputmanid",TUserinfo.getCurrentoperator().getOperatorid()) ;
		setHeadTailItemValues(0,"inputmanname",TUserinfo.getCurrentoperator().getOperatorname()) ;
		setHeadTailItemValues(0,"credate",TUserinfo.getCurrentoperator().getOperatedate()) ;
		return 0;
	}
	//增加新行后
	protected int onAddedBodyAfter(){
		// The new row is the component's current row and only gets the account set id; other
		// columns are filled by later edits.
		compbody.setItemvalue(compbody.getRow(),"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid()) ;

		return 0;
	}
	protected int onHeadItemchangeAfter(int row,String colname,String value){
		if(colname.equals("busidate"))
		{
	
			// A business date with no period is reverted to the operate date and looked up again,
			// so accyear, accmonth and billno always follow a date that has a period.
			TAccyearmonthInfo yminfo=BusidateToAcc.getAccYearMonth(value);
			if(yminfo==null)
			{
				value=TUserinfo.getCurrentoperator().getOperatedate();
				setHeadTailItemValues(0,"busidate",value);
				yminfo=BusidateToAcc.getAccYearMonth(value);
			}
			String accyear=yminfo.getAccyear();
			String accmonth=yminfo.getAccmonth();
			setHeadTailItemValues(0,"accyear",accyear);
			setHeadTailItemValues(0,"accmonth",accmonth);
			// The bill number is regenerated on every business date change, even when the period
			// stays the same.
			setHeadTailItemValues(0,"billno",BillNoHelper.getBillNo("5", accyear, accmonth)) ;
		}
		if(colname.equals("fmid"))
		{
			// Only the head exchange rate is refreshed here. Once the total is non-zero, setTotal
			// makes fmid read-only, so the currency can change only while rows carry no money.
			String exchange=FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(value, "exchange");
			setHeadTailItemValues(0,"exchange",exchange) ;
		}
		return 0;
	}
	/**
	 * Adds a filter to body lookup lists, scoped to the goods on the current row.
	 */
	protected String getBodyHovOtherWheres(ISppaneComponent wherescomp,
			String colname) {
		int row=compbody.getRow();
		// With no current row, or an empty goods id, no extra filter is added.
		if(row<0)
			return "";
		String goodsid=compbody.getDbmodel().getItemValue(row, "goodsid");
		if((goodsid + "").length()==0)
			return "";
		if(colname.equals("goodsuseunit")){
			StringBuilder sb=new StringBuilder();
			// Limits the unit lookup to units sharing the goods' unitsid; for goodsid 42 the text
			// ends with "pub_goods.goodsid=42)".
			sb.append(" exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid=").append(goodsid).append(")");
			return sb.toString();
		}
		if(colname.equals("goodsauxname")){
			StringBuilder sb=new StringBuilder();
			sb.append(" exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid=").append(goodsid).append(")");
			return sb.toString();
		}
		// Columns other than the two handled above fall through to the base class filter.
		return super.getBodyHovOtherWheres(wherescomp, colname);
	}

	protected String getHeadNoEmptyCol() {
		// These comma-separated column lists are read by the base class for its empty-value and
		// negative-value checks before saving.
		return "busidate,supplyname,fmid,billtypes,exchange,invoicetype,settlemode";
	}

	protected String getBodyNoEmptyCol() {
		return "goodscode,goodsuseunit,useprice,goodsuseqty";
	}

	@Override
	protected String getBodyNotNegativeCol() {
		return "useprice";
	}

	/**
	 * Each branch writes derived columns and may re-enter change handling for another column, so
	 * one edit can ripple through unit, quantity, price and money.
	 */
	protected int onBodyItemchangeAfter(int row, String colname, String value) {

		// A base unit change is copied into the use unit and re-dispatched as a goodsuseunitid
		// change. That replays the quantity, so the base quantity and price are recomputed under
		// the new unit.
		if(colname.equals("goodsunitid")){
			compbody.getDbmodel().setItemValue(row,"goodsuseunitid", value);
			onBodyItemchangeAfter(row, "goodsuseunitid", value);
		}else if(colname.equals("goodsunit")){
			compbody.getDbmodel().setItemValue(row,"goodsuseunit", value);
		}else if(colname.equals("goodsuseunitid")){
			// Replays the current quantity through onItemchangedAfter, which lands in the
			// goodsuseqty branch.
			String goodsuseqty=compbody.getItemvalue(row,"goodsuseqty");
			onItemchangedAfter(compbody, row, "goodsuseqty",goodsuseqty);
		}else if(colname.equals("goodsuseqty")){
			String goodsuseunitid=compbody.getItemvalue(row,"goodsuseunitid");
			String goodsid=compbody.getDbmodel().getItemValue(row,"goodsid");
			String supplyid=comphead.getDbmodel().getItemValue(comphead.getRow(), "supplyid");
			String busidate=comphead.getDbmodel().getItemValue(comphead.getRow(), "busidate");
			// Converts the use-unit quantity into the base quantity and writes it to the row's
			// goodsqty.
			UnitDynLoad.converrateQty(compbody,row,goodsuseunitid,value,"goodsqty");
			String goodsqty=compbody.getDbmodel().getItemValue(row,"goodsqty");
			
			// The price is looked up by goods, supplier, date, base quantity and unit. A zero
			// result keeps the row's existing price, so a lookup of "0" on a row priced 12.50
			// leaves 12.50.
			String useprice=PriceHelper.getSuPrice(goodsid, supplyid, busidate, goodsqty, goodsuseunitid);
			if(0==DecimalHelper.comparaDecimal(useprice,"0"))
				useprice=compbody.getDbmodel().getItemValue(row,"useprice");
			compbody.getDbmodel().setItemValue(row,"useprice", useprice);
			// Re-dispatching the price change reaches the useprice branch, which calls
			// calculateMoney.
			onItemchangedAfter(compbody, row, "useprice",useprice);
		}else if(colname.equals("useprice")||colname.equals("taxrate")){
			// A price or tax rate change recomputes all money columns of the row and the head
			// totals.
			calculateMoney(row);
		}else if(colname.equals("goodsid")){
			// Aux code and name belong to the old goods, so they are cleared. The tax rate is "0"
			// when invoicetype is "1"; otherwise it comes from the supplier and goods.
			compbody.getDbmodel().setItemValue(row,"goodsauxcode","");
			compbody.getDbmodel().setItemValue(row,"goodsauxname", "");
			String invoicetype=comphead.getItemvalue(0, "invoicetype");
			String taxrate="0";
			if(!"1".equals(invoicetype)){
				String supplyid=comphead.getItemvalue(0,"supplyid");
				String goodsid=compbody.getDbmodel().getItemValue(row,"goodsid");
				taxrate=GoodsManger.getSurate(supplyid, goodsid);
			}
			// The rate is written directly, without calculateMoney, so money columns change only
			// on the next price, rate or quantity edit.
			compbody.getDbmodel().setItemValue(row,"taxrate",taxrate);
		}
		// The label shows stock for the row's goods and aux values, so it is refreshed whenever
		// they change.
		if(colname.equals("goodsid")||colname.equals("goodsname")||colname.equals("goodsauxname")||colname.equals("goodsauxcode"))
		{
			this.setLableInfo(row);
		}
		// A hand-entered tax amount is applied through setTax, which keeps curmoney and re-derives
		// cost from it.
		if(colname.equals("taxmoney"))
		{
			String invoicetype=comphead.getDbmodel().getItemValue(0, "invoicetype");
			setTax(row,value,invoicetype);
		}
		
		// Marks the row changed so the table repaints it after the direct model writes above.
		compbody.dataChanged(row);
		return 0;
	}
	
	/**
	 * Back-computes local tax, cost money and cost price from a hand-entered foreign tax amount,
	 * keeping the row's local money fixed.
	 */
	private void setTax(int row,String taxmoney,String invoicetype)
	{
		String taxrate=compbody.getDbmodel().getItemValue(row, "taxrate");
		// With a zero rate the method returns at once, and cost columns keep their old values.
		if(0==DecimalHelper.comparaDecimal(taxrate, "0"))
			return ;
		taxrate=DecimalHelper.multi(taxrate, "0.01", 6);
		String exchange=comphead.getDbmodel().getItemValue(0, "exchange");
		String goodsqty=compbody.getDbmodel().getItemValue(row,"goodsqty");
		compbody.getDbmodel().setItemValue(row,"costprice","");
		compbody.getDbmodel().setItemValue(row,"costmoney","");
		compbody.getDbmodel().setItemValue(row,"curtaxmoney","");
		if(exchange==null||exchange.length()==0)
			exchange="1";
		String costmoney="";
		String curtaxmoney ="";
		// With taxmoney 13.00 and exchange 7, curtaxmoney is 91.00. If curmoney is 791.00,
		// costmoney becomes 700.00, and with goodsqty 10 costprice becomes 70 at ten decimal
		// places.
		curtaxmoney=DecimalHelper.multi(taxmoney, exchange, 2);
		
		compbody.getDbmodel().setItemValue(row,"curtaxmoney",curtaxmoney);
		String curmoney=compbody.getDbmodel().getItemValue(row,"curmoney");
		costmoney=DecimalHelper.sub(curmoney, curtaxmoney, 2);
		compbody.getDbmodel().setItemValue(row,"costmoney",costmoney);
		// With zero base quantity, costprice stays blank, as cleared above.
		if(0!=DecimalHelper.comparaDecimal(goodsqty, "0")){
			String costprice=DecimalHelper.divide(costmoney, goodsqty, 10);
			compbody.getDbmodel().setItemValue(row,"costprice",costprice);
		}
		

		compbody.getDbmodel().setItemValue(row,"curtaxmoney",curtaxmoney);
		setTotal();
	}
	/**
	 * Derives row money from price times use quantity, converts it to local money, splits it into
	 * tax-exclusive cost and tax, then refreshes the head totals.
	 */
	public void calculateMoney(int row){
		String taxrate=compbody.getDbmodel().getItemValue(row,"taxrate");
		String useprice=compbody.getDbmodel().getItemValue(row,"useprice");
		String goodsuseqty=compbody.getDbmodel().getItemValue(row,"goodsuseqty");
		String exchange=comphead.getDbmodel().getItemValue(0, "exchange");
		String goodsqty=compbody.getDbmodel().getItemValue(row,"goodsqty");
		// Derived columns are blanked first, so costprice stays empty when goodsqty is zero.
		compbody.getDbmodel().setItemValue(row,"money","");
		compbody.getDbmodel().setItemValue(row,"costprice","");
		compbody.getDbmodel().setItemValue(row,"costmoney","");
		compbody.getDbmodel().setItemValue(row,"curmoney","");
		// A missing exchange rate is treated as 1, making local and foreign amounts equal.
		if(exchange==null||exchange.length()==0)
			exchange="1";
		String invoicetype=comphead.getItemvalue(0, "invoicetype");
		// A blank rate is fetched only for invoice types other than "1"; for type "1" a blank rate
		// is passed on as is.
		if(!"1".equals(invoicetype)){
			if(taxrate==null||taxrate.equals("")){
				String supplyid=comphead.getItemvalue(0,"supplyid");
				String goodsid=compbody.getDbmodel().getItemValue(row,"goodsid");
				taxrate=GoodsManger.getSurate(supplyid, goodsid);
			}
		}
		// The percentage rate is turned into a fraction with six decimals before the no-tax helper
		// uses it.
		taxrate=DecimalHelper.multi(taxrate, "0.01", 6);
		// money uses the use-unit quantity, while costprice below divides by the base goodsqty.
		// For price 10 and quantity 5, money is 50.00, and curmoney is 100.00 at exchange 2.
		String money=DecimalHelper.multi(useprice, goodsuseqty, 2);
		compbody.getDbmodel().setItemValue(row,"money",money);
		
		String curmoney="";
		String costmoney="";
		String curtaxmoney ="";
		curmoney=DecimalHelper.multi(money, exchange, 2);
		compbody.getDbmodel().setItemValue(row,"curmoney",curmoney);
		// Tax is taken as the difference from the helper's tax-exclusive amount, so costmoney plus
		// curtaxmoney always equals curmoney.
		costmoney=NotaxCostHelper.getNotaxtmoney(curmoney, taxrate);
		curtaxmoney=DecimalHelper.sub(curmoney, costmoney, 2);
		compbody.getDbmodel().setItemValue(row,"costmoney",costmoney);
		if(0!=DecimalHelper.comparaDecimal(goodsqty, "0")){
			String costprice=DecimalHelper.divide(costmoney, goodsqty, 10);
			compbody.getDbmodel().setItemValue(row,"costprice",costprice);
		}
		compbody.getDbmodel().setItemValue(row,"curtaxmoney",curtaxmoney);
		// The foreign tax amount is the local tax divided back by the exchange rate, to two
		// decimals.
		compbody.getDbmodel().setItemValue(row,"taxmoney",
				DecimalHelper.divide(curtaxmoney, exchange, 2));
		setTotal();
	}

	/**
	 * Sums row money and local money into the head. Rows with slinvflag "1" are subtracted, so
	 * rows of 100.00 and a flagged 30.00 give a total of 70.00.
	 */
	private void setTotal() {
		String total="";
		String curtotal="";
		boolean dtlhasmoney=false;
		for(int i=0;i<compbody.getRowcount();i++)
		{
			String smoney=compbody.getDbmodel().getItemValue(i,"money");
			String cursmoney=compbody.getDbmodel().getItemValue(i,"curmoney");
			String slinvflag=compbody.getDbmodel().getItemValue(i,"slinvflag");
			if(slinvflag.equals("1"))
			{
				smoney=DecimalHelper.multi(smoney, "-1", 2);
				cursmoney=DecimalHelper.multi(cursmoney, "-1", 2);
			}
			total=DecimalHelper.add(total, smoney,2);
			curtotal=DecimalHelper.add(curtotal, cursmoney,2);
		}
		// The currency lock depends on the foreign total alone.
		if(0!=DecimalHelper.comparaDecimal(total, "0"))
		{
			dtlhasmoney=true;
		}
		
		this.setHeadTailItemValues(0,"total",total);
		this.setHeadTailItemValues(0,"curtotal",curtotal);
		// fmid is read-only while the total is non-zero and becomes editable again when the total
		// returns to zero.
		comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(dtlhasmoney);
	}
	protected int onDeleteBodyBefore(){
		String usestatus=comphead.getDbmodel().getItemValue(0,"usestatus") ;
		// Body deletion is refused for any status other than "0"; a null status passes through to
		// the base class.
		if(usestatus!=null&&!usestatus.equals("0")){
			ErrorManager.showError("该单据不是临时状态，不能删除！");
			return -1;		
		}
		return super.onDeleteBodyBefore();
	}
	/**
	 * 该方法在新增明细前进行判断，如该单据已经审核就不能增加了
	 */
	protected int onAddedBodyBefore(){
		String usestatus=comphead.getDbmodel().getItemValue(0,"usestatus") ;
		// A null status refuses silently and "1" refuses with a message; any other value goes on
		// to the base class.
		if(usestatus==null)
			return -1;
		if(usestatus.equals("1")){
			ErrorManager.showError("该单据已经审核，不能新增！");
			return -1;		
		}
		return super.onAddedBodyBefore();
	}
	protected void onKeycmdHandler(String cmd){
		// The base handler runs first; only the two purchase commands are handled here.
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_CHOOSESUPUR))
		{
			this.onChoosesupur();
		}else if(cmd.equals(CMD_VIEWPUR))
		{
			this.onViewPur();
		}
		
	}
	/**
	 * 显示采购信息
	 *
	 */
	public  void onViewPur(){
		// Refused when the business period is closed, before any edit is committed.
		if(isCheckOut())
		{
			ErrorManager.showError("业务期间已结账，不能完成");
			return ;
		}
		// stopEdit commits any cell still being edited before the row's values are read.
		this.stopEdit();
		int row=compbody.getRow();
		String sourcetable=compbody.getItemvalue(row, "sourcetable");
		// Only rows stamped by onChoosesupur with sourcetable "13" carry a receipt line id in
		// sourceid.
		if(!"13".equals(sourcetable))
		{
			ErrorManager.showError("该条细单不是来源于采购进货，无法查看进货");
			return ;
		}
		// Opens the purchase receipt detail report and retrieves only the line this row came from,
		// filtered by its sourceid.
		SplitpagerunJpane runpage=RunFreepageHelper.onRun("5","CGGL", "CGJHMX1", "采购管理.采购进货明细");
		SupurRptController controller=(SupurRptController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
		
		String sql="purchasedtlid="+compbody.getDbmodel().getItemValue(row, "sourceid");
		controller.autoRetrieve(sql);
	}
	protected void approval(){
		// The base approval runs first, then this method applies its own checks and server call.
		super.approval();
		logger.error("");
		// Pending cell edits are committed before the status is read.
		stopEdit();
		String usestatus=comphead.getDbmodel().getItemValue(0,"usestatus") ;
		if(usestatus==null)
			return ;
		// Only status "0" proceeds; "1" and any other value each get their own message.
		if(!usestatus.equals("0")){
			if(usestatus.equals("1"))
			{
				ErrorManager.showError("该单据已经审核，不需要再审核！");
				return;
			}
			else{
				ErrorManager.showError("该单据不是临时状态，无法审核！");
				return;
			}
		}
		// The head must be saved so that the server approves the stored bill.
		if(comphead.getDbmodel().getdbStatus(0)!=DBTableModel.STATUS_SAVED){
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}
		String invoiceid=comphead.getDbmodel().getItemValue(0, "invoiceid");
		String billtypes=comphead.getDbmodel().getItemValue(0, "billtypes");
		String accyear=comphead.getDbmodel().getItemValue(0, "accyear");
		String accmonth=comphead.getDbmodel().getItemValue(0, "accmonth");
		String supplyid=comphead.getDbmodel().getItemValue(0, "supplyid");
		String fmid=comphead.getDbmodel().getItemValue(0, "fmid");
		String total=comphead.getDbmodel().getItemValue(0, "total");
		String recmode=comphead.getDbmodel().getItemValue(0, "recmode");
		String payflag="0";
		DataCommand dc=new DataCommand();
		// For recmode "1" or "3", a write-off dialog must be confirmed. Cancelling aborts the
		// approval, and the ticked rows are sent with payflag "1".
		if("1".equals(recmode)||"3".equals(recmode))
		{
			Pagedefine page=Pagefactory.createPage("采购管理.采购发票自动核销");
			SuInvAutoPayDialog dlg= new SuInvAutoPayDialog(page,false,supplyid,fmid,total);
			dlg.pack();
			dlg.setVisible(true);
			if(dlg.getDialogResult()!=JOptionPane.OK_OPTION)
				return ;
			DBTableModel paydm=dlg.getTickdm();
			payflag="1";
			dc.setDbmodel(paydm);
		}
			// In the other cases payflag stays "0" and the DataCommand holds no model, so onUpdate
			// leaves it out.
			ParamCommand pc=new ParamCommand();
			pc.addParam("invoiceid",invoiceid);
			pc.addParam("billtypes",billtypes);
			pc.addParam("accyear",accyear);
			pc.addParam("accmonth",accmonth);
			pc.addParam("payflag",payflag);
			pc.addParam("supplyid",supplyid);
			String cmd=onUpdate(CMD_APPROVE,pc,dc);
			// Anything but "+OK", including the "" returned on a send failure, leaves the card
			// unchanged.
			if(!cmd.equals("+OK")){
				ErrorManager.showError("审核失败:"+cmd);
				return  ;
			}
			// The approver, date and status "1" mirror what the server recorded. Head and tail are
			// then set back to STATUS_SAVED and all three parts are locked.
			setHeadTailItemValues(0,"appmanid",TUserinfo.getCurrentoperator().getOperatorid()) ;
			setHeadTailItemValues(0,"appdate",TUserinfo.getCurrentoperator().getOperatedate()) ;
			setHeadTailItemValues(0,"appmanname",TUserinfo.getCurrentoperator().getOperatorname()) ;
			setHeadTailItemValues(0,"usestatus","1") ;
			comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
			comptail.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
			cardDataChanged();
			this.LockHead(true);
			this.LockBody(true);
			this.LockTail(true);
	}
	protected void unapproval(){
		// The base unapproval runs first, then this method applies its own checks and server call.
		super.unapproval();
		stopEdit();
		String voucherflag=comphead.getDbmodel().getItemValue(0, "voucherflag");
		// A bill that already has a voucher is refused before its status is checked.
		if("1".equals(voucherflag))
		{
			ErrorManager.showError("该单据已经生成凭证，无法弃审！");
			return;
		}
		String usestatus=comphead.getDbmodel().getItemValue(0,"usestatus") ;
		String billtypes=comphead.getDbmodel().getItemValue(0, "billtypes");
		if(usestatus==null)
			return ;
		if(!usestatus.equals("1")){
			ErrorManager.showError("该单据不是审核状态，无法弃审！");
			return;
		}
		if(comphead.getDbmodel().getdbStatus(0)!=DBTableModel.STATUS_SAVED){
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}
		//判断是否付款
		int rowcount=compbody.getDbmodel().getRowCount();
		boolean ispay=false;
		// Any row with a non-zero ordersqty or ordersmoney counts as paid; one row with
		// ordersmoney 20.00 blocks unapproval.
		for(int i=0;i<rowcount;i++)
		{
			String ordersmoney=compbody.getDbmodel().getItemValue(i, "ordersmoney");
			String ordersqty=compbody.getDbmodel().getItemValue(i,"ordersqty");
			if(0!=DecimalHelper.comparaDecimal(ordersqty, "0")||0!=DecimalHelper.comparaDecimal(ordersmoney, "0"))
			{
				ispay=true;
				break;
			}
		}
		if(ispay)
		{
			ErrorManager.showError("该单据已经付款，不能弃审！");
			return ;
		}
		String invoiceid=comphead.getDbmodel().getItemValue(0, "invoiceid");
		String accyear=comphead.getDbmodel().getItemValue(0, "accyear");
		String accmonth=comphead.getDbmodel().getItemValue(0, "accmonth");
		ParamCommand pc=new ParamCommand();
		pc.addParam("invoiceid",invoiceid);
		pc.addParam("billtypes",billtypes);
		pc.addParam("accyear",accyear);
		pc.addParam("accmonth",accmonth);
		// A null DataCommand is allowed, because onUpdate reads it only for the approve command.
		String cmd=onUpdate(CMD_UNAPPROVE,pc,null);
		if(!cmd.equals("+OK")){
			ErrorManager.showError("弃审失败:"+cmd);
			return  ;
		}
		// The approver is cleared, status returns to "0", and the card is unlocked for editing.
		setHeadTailItemValues(0,"appmanid","");
		setHeadTailItemValues(0,"appmanname","");
		setHeadTailItemValues(0,"appdate","");
		setHeadTailItemValues(0,"usestatus","0") ;
		comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
		comptail.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
		cardDataChanged();
		this.LockHead(false);
		this.LockBody(false);
		this.LockTail(false);
	}
	/**
	 * Builds one request holding the command label and parameters, and for approval also the
	 * write-off rows. Returns the server's reply string, which callers compare with "+OK".
	 */
	public String onUpdate(String cmd,ParamCommand pc,DataCommand dc){
		ClientRequest req=new ClientRequest("SU:采购发票命令处理");
		req.addCommand(new StringCommand(cmd));
		req.addCommand(pc);
		if(cmd.equals(CMD_APPROVE)){
			// The data command is attached only when the dialog supplied a model.
			if(dc.getDbmodel()!=null)
				req.addCommand(dc);
		}
		ServerResponse  resp=null;
		try{
			resp=SendHelper.sendRequest(req);
		}catch(Exception e){
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return "";
		}
		return resp.getCommand();
	}
	/**
	 * Replaces the body with lines from purchase receipts picked for the head's supplier and
	 * currency.
	 */
	private void onChoosesupur()
	{
		stopEdit();
		if(isCheckOut())
		{
			ErrorManager.showError("业务期间已结账，不能进行操作");
			return ;
		}
		// Head required columns must be filled first; the check shows its own message on -1.
		if(this.onCheckHeadNoEmptyCol(comphead.getDbmodel())==-1)
		{
			return ;
		}
		String supplyid=comphead.getDbmodel().getItemValue(0, "supplyid");
		if(supplyid==null||supplyid.length()==0)
		{
			CMessageDialog.errorMessage("提示:", "请先录入供应商信息");
			return ;
		}
		String fmid=comphead.getDbmodel().getItemValue(0, "fmid");
		if(fmid==null||fmid.length()==0)
		{
			CMessageDialog.errorMessage("提示:", "请先录入币别信息");
			return ;
		}
		int dtlcount=compbody.getRowcount();
		boolean hassaveflag=false;
		// Any body row whose dbStatus is not 1 stops the action with a message about saved rows.
		for(int i=0;i<dtlcount;i++)
		{
			int dbstatus=compbody.getDbmodel().getdbStatus(i);
			if(dbstatus!=1)
			{
				hassaveflag=true;
				break;
			}
		}
		if(hassaveflag)
		{
			CMessageDialog.errorMessage("提示:", "细单存在已经保存的记录,不能再选择采购进货单");
			return ;
		}
		Pagedefine page=Pagefactory.createPage("采购管理.选择采购入库");
		SuInvTickPurDialog dlg= new SuInvTickPurDialog(page,true,supplyid,fmid);
		dlg.pack();
		dlg.setVisible(true);
		if(dlg.getDialogResult()!=JOptionPane.OK_OPTION)
			return ;
		DBTableModel tickdm=dlg.getTickdm();
		int count=tickdm.getRowCount();
		// The whole body is cleared and rebuilt from rows ticked with checkflag "1".
		compbody.getDbmodel().clearAll();
		for(int i=0;i<count;i++)
		{
			String checkflag=tickdm.getItemValue(i, "checkflag");
			if(checkflag.equals("1"))
			{
				// The row index is read before appendRow, so it addresses the row just appended.
				int row=compbody.getDbmodel().getRowCount();
				compbody.getDbmodel().appendRow();
				compbody.getDbmodel().setItemValue(row,"invoiceid",comphead.getDbmodel().getItemValue(0, "invoiceid"));
				compbody.getDbmodel().setItemValue(row,"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
				// sourcetable "13" and the receipt line id link the row back for onViewPur; both
				// columns are excluded when a bill is copied.
				compbody.getDbmodel().setItemValue(row,"sourcetable","13");
				compbody.getDbmodel().setItemValue(row,"sourceid",tickdm.getItemValue(i,"purchasedtlid"));
				compbody.getDbmodel().setItemValue(row,"goodsid",tickdm.getItemValue(i, "goodsid"));
				compbody.getDbmodel().setItemValue(row,"goodscode",tickdm.getItemValue(i, "goodscode"));
				compbody.getDbmodel().setItemValue(row,"goodsname",tickdm.getItemValue(i, "goodsname"));
				compbody.getDbmodel().setItemValue(row,"goodstype",tickdm.getItemValue(i, "goodstype"));
				compbody.getDbmodel().setItemValue(row,"goodsunitid",tickdm.getItemValue(i, "goodsunitid"));
				compbody.getDbmodel().setItemValue(row,"goodsunit",tickdm.getItemValue(i,"goodsunit"));
				compbody.getDbmodel().setItemValue(row,"goodsuseunitid",tickdm.getItemValue(i,"goodsuseunitid"));
				compbody.getDbmodel().setItemValue(row,"goodsuseunit",tickdm.getItemValue(i, "goodsuseunit"));
				compbody.getDbmodel().setItemValue(row,"goodsauxcode",tickdm.getItemValue(i, "goodsauxcode"));
				compbody.getDbmodel().setItemValue(row,"goodsauxname",tickdm.getItemValue(i, "goodsauxname"));
				compbody.getDbmodel().setItemValue(row,"goodsuseqty",tickdm.getItemValue(i, "tickuseqty"));
				compbody.getDbmodel().setItemValue(row,"useprice",tickdm.getItemValue(i, "useprice"));
				compbody.getDbmodel().setItemValue(row,"costprice",tickdm.getItemValue(i, "costprice"));
				// The picked rate is used only when the row's rate compares equal to zero.
				String taxrate=compbody.getItemvalue(row, "taxrate");
				if(0==DecimalHelper.comparaDecimal(taxrate, "0"))
					compbody.getDbmodel().setItemValue(row,"taxrate",tickdm.getItemValue(i, "taxrate"));
				// Lines with billtypes "2" get slinvflag "1", which makes setTotal subtract them
				// and getCellcolor paint them red.
				if(tickdm.getItemValue(i, "billtypes").equals("2"))
					compbody.getDbmodel().setItemValue(row, "slinvflag", "1");
				else
					compbody.getDbmodel().setItemValue(row, "slinvflag", "0");
				// Buyer and department are overwritten for every ticked line, so the last ticked
				// line wins.
				setHeadTailItemValues(0,"buyerid",tickdm.getItemValue(i, "buyerid"));
				setHeadTailItemValues(0,"buyername",tickdm.getItemValue(i, "buyername"));
				setHeadTailItemValues(0,"deptid",tickdm.getItemValue(i,"deptid"));
				setHeadTailItemValues(0,"deptname",tickdm.getItemValue(i,"deptname"));
				String useprice=tickdm.getItemValue(i, "useprice");
				String goodsuseqty=tickdm.getItemValue(i, "tickuseqty");
				String goodsuseunitid=tickdm.getItemValue(i, "goodsuseunitid");
				// The base quantity is converted before the price change fires, so calculateMoney
				// can derive costprice from goodsqty.
				UnitDynLoad.converrateQty(compbody,row,goodsuseunitid,goodsuseqty,"goodsqty");
				onItemchangedAfter(compbody, row, "useprice",useprice);
			}
		}
		// A saved head is marked modified so the next save sends the rebuilt body.
		if(comphead.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_SAVED)
			comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		compbody.setRow(0);
		setHeadTickRead();
		this.setLableInfo(0);
	}
	
	/**
	 * Server command names used by the base class for detail delete, master delete and save.
	 */
	protected String getDetailDeleteCommand(){
		return "SU:采购发票删除处理"; 
	}
	protected String getMasterDeleteCommand(){
		return "SU:采购发票总单删除处理" ; 
	}
	protected String getSaveCommand(){
		return "SU:采购发票保存处理";
	}
	protected void afterPrevNext(){
		super.afterPrevNext();
		String usestatus=comphead.getItemvalue(0,"usestatus");
		// On record navigation, any status other than "0" locks head, body and tail; "0" unlocks
		// them.
		if(!usestatus.equals("0")){
			this.LockHead(true);
			this.LockBody(true);
			this.LockTail(true);
		}else{
			this.LockHead(false);
			this.LockBody(false);
			this.LockTail(false);
		}
	}
	/**
	 *此处可以增加增补
	 */
	public String getOtherWheres(){
		// nvl counts a null initflag as 0, so only rows with initflag 1 are excluded, and only
		// billtypes 1 is listed, the same value onAddedHeadAfter sets.
		return " nvl(initflag,0)<>1 and billtypes=1";
	}
	/**
	 * 做一些检查
	 * 
	 * */
	protected int onCheckSaveDbmodel(DBTableModel masterdm,DBTableModel dtldm)
	{
		// Each row runs the limit price check and then the aux check; the first failure returns -1
		// and stops the save.
		int count=dtldm.getRowCount();
		for(int i=0;i<count;i++)
		{
			// Parameter SU.12 is read once per row inside the loop.
			String param=SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.12");
			if(this.checkLimitPrice(param, i, dtldm)==-1)
				return -1;
			//辅助属性检查
			String goodsid=dtldm.getItemValue(i,"goodsid");
			String goodsname=dtldm.getItemValue(i,"goodsname");
			if(GoodsManger.isGoodsAuxed(goodsid))
			{
				String goodsauxname=dtldm.getItemValue(i,"goodsauxname");
				if(goodsauxname==null||goodsauxname.equals("")){
					CMessageDialog.errorMessage("提示", "货品"+goodsname+"指定了辅助属性，请选择辅助属性");
					return -1;
				}
			}
		}
		return super.onCheckSaveDbmodel(masterdm, dtldm);
	}
	/**
	 * 检查是否超过限价
	 * */
	private int checkLimitPrice(String param,int i,DBTableModel dtldm){
		
		String money=dtldm.getItemValue(i,"curmoney");
		String goodsname=dtldm.getItemValue(i,"goodsname");
		String goodsqty=dtldm.getItemValue(i,"goodsqty");
		String goodsid=dtldm.getItemValue(i,"goodsid");
		String curprice="";
		if(0==DecimalHelper.comparaDecimal(goodsqty, "0"))
		{
			curprice="0";
		}
		else
		{
			curprice=DecimalHelper.divide(money, goodsqty, 10);
		}
		// Parameter value "0" skips the check, "1" asks for confirmation, and "2" refuses; other
		// values pass.
		if(param.equals("0"))
			return 0;
		String liprice=PriceHelper.getSuLimitPrice(goodsid);
		// A limit price of zero means the goods has no limit.
		if(0!=DecimalHelper.comparaDecimal(liprice, "0"))
		{
			if(0<DecimalHelper.comparaDecimal(curprice, liprice))
			{
				if("1".equals(param))
				{
					int r=JOptionPane.showConfirmDialog(null,"提示:货品:"+goodsname+"超过采购最高限价，是否继续？");
					if(r!=JOptionPane.YES_OPTION){
						return -1;
					}
				}
				if(param.equals("2"))
				{
					CMessageDialog.errorMessage("提示", "货品:"+goodsname+"超过采购最高限价"+liprice);
					return -1;
				}
			}
		}
		return 0;
	}
	public boolean isCelleditable(int row, String colname) {
		return true;
	}
	public Color getCellbgcolor(int row, String colname) {
		return null;
	}
	/**
	 * Rows outside the model get no colour.
	 */
	public Color getCellcolor(int row, String colname) {
		if(row<0)
			return null;
		if(row>=this.compbody.getDbmodel().getRowCount())
			return null;
		String slinvflag=compbody.getDbmodel().getItemValue(row, "slinvflag");
		if(slinvflag.equals("1"))
		{
			// Painting a flagged row red also marks its record with a negative flag.
			compbody.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.RED;
		}
			
		return null;
	}
	/**
	 * 如果采购选项设置了保存后自动审核，保存后直接调用审核方法
	 * */
	protected int onAfterDoSave(){
		// When SU.16 is "1", saving runs approval at once; 0 is returned whatever approval does.
		super.onAfterDoSave();
		String r=SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.16");
		if("1".equals(r)){
			this.approval();
		}
		return 0;
	}
	protected void onCopyAfter() {
	    super.onCopyAfter();
	    // A copy keeps no approver or approval date.
	    this.setHeadTailItemValues(0, "appmanid", "");
	    this.setHeadTailItemValues(0, "appmanname", "");
	    this.setHeadTailItemValues(0, "appdate", "");	 
	}
	protected String getBodyNotCopyCols(){
		// These columns stay blank in copied rows: the source link and the order amounts that
		// unapproval checks, so a copy starts unpaid.
		return "ORDERSQTY,SOURCETABLE,SOURCEID,ORDERSMONEY,NOFILLFLAG,CURORDERSMONEY";
	}
	
	protected int onDeleteHeadBefore() {
		String  usestatus=comphead.getDbmodel().getItemValue(0, "usestatus");
		// Appending "" turns a null status into "null", so a null status is refused here too,
		// unlike body deletion.
		if(!(usestatus + "").equals("0"))
		{
			ErrorManager.showError("该单据不是临时状态，无法删除！");
			return -1;
		}
		return super.onDeleteHeadBefore();
	}
	protected int onBodyRowchangedAfter(ISppaneComponent eventcomp,int orirow,int row){
		// Only row moves in the body component refresh the stock label.
		if(eventcomp.equals(compbody))
		{
			this.setLableInfo(row);
		}
		return super.onBodyRowchangedAfter(eventcomp, orirow, row);
	}
	protected boolean isAddBusiLable(){
		return true;
	}
	private void setLableInfo(int row)
	{

		// The label is cleared first, so with no selected row it stays blank.
		getJlb().setText("");
		if(row<0)
			return ;
		String goodsid=compbody.getItemvalue(row, "goodsid");
		String goodsname=compbody.getItemvalue(row, "goodsname");
		String goodstype=compbody.getItemvalue(row,"goodstype");
		String goodsauxcode=compbody.getItemvalue(row,"goodsauxcode");
		String goodsauxname=compbody.getItemvalue(row,"goodsauxname");
		String info=GoodsManger.getStockQty(goodsid, goodsname, "", goodstype, goodsauxname, "",
				"", goodsauxcode, "", "", "","","","");
		getJlb().setText(info);
	}
	/**
	 * 根据业务日期取会计年月
	 * */
	protected TAccyearmonthInfo getAccyearMonth() {
		// A blank business date falls back to the operate date before the period is looked up.
		String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
		if (busidate == null || busidate.length() == 0)
			busidate = TUserinfo.getCurrentoperator().getOperatedate();
		return BusidateToAcc.getAccYearMonth(busidate);
	}
	/**
	 * 删除明细后的事件
	 * */
	protected int onDeleteBodyAfter(ISppaneComponent eventcomp)
	{
		// Re-sums the totals after rows are removed, flagged rows counting negative as in
		// setTotal. This method does not change the fmid lock and calls cardDataChanged itself.
		String total="";
		String curtotal="";
		for(int i=0;i<compbody.getRowcount();i++)
		{
			String smoney=compbody.getDbmodel().getItemValue(i,"money");
			String cursmoney=compbody.getDbmodel().getItemValue(i,"curmoney");
			String slinvflag=compbody.getDbmodel().getItemValue(i,"slinvflag");
			if(slinvflag.equals("1"))
			{
				smoney=DecimalHelper.multi(smoney, "-1", 2);
				cursmoney=DecimalHelper.multi(cursmoney, "-1", 2);
			}
			total=DecimalHelper.add(total, smoney,2);
			curtotal=DecimalHelper.add(curtotal, cursmoney,2);
		}
		this.setHeadTailItemValues(0,"total",total);
		this.setHeadTailItemValues(0,"curtotal",curtotal);
		this.cardDataChanged();
		return super.onDeleteBodyAfter(eventcomp);
	}
	protected String getLimitCol()
	{
		return "goodsname,goodsauxname";
	}
	protected int onBeforeTableEdit(int row, String colname) {
		String goodsid=compbody.getItemvalue(row, "goodsid");
		
		if(colname.equals("taxmoney"))
		{
			String taxrate="";
			taxrate=compbody.getDbmodel().getItemValue(0, "taxrate");
		
		}
		// The aux name can be edited only for goods that use aux attributes; -1 blocks the edit.
		if(colname.equals("goodsauxname")){
			if(!GoodsManger.isGoodsAuxed(goodsid))
				return -1;
		}
		return super.onBeforeTableEdit(row, colname);
	}
	/**
	 * Tells the base class which component and which columns its calculator works on.
	 */
	protected Compbase getCalcComp(){
		return compbody;
	}
	@Override
	protected String getCalculateCols() {
		return "goodsuseqty,useprice";
	}
	protected String getTickLimitCol()
	{
		return "goodscode";
	}
}
