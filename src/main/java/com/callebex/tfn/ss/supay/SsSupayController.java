/*
 * Runs a payment bill screen made of head, body and tail panes, driven by the BREditmodeController
 * base class through the hooks overridden here. It blocks opening unless a business start period
 * is set, the business system is on and the login date falls in a period, and it fills defaults
 * into each new head. As cells change, it keeps the body money fields (this money, write-off rate,
 * written-off and unwritten amounts, and their local-currency copies) and the head totals in step.
 * Chosen purchase invoices are spread over new body rows by their remaining amounts. Approve and
 * unapprove send a command to the server and then lock or unlock the panes, and billtypes "1"
 * (immediate settlement) or "2" (prepayment) changes which columns and actions are allowed.
 */
package com.callebex.tfn.ss.supay;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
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
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

import org.apache.log4j.Category;

/**
 * comphead, compbody and comptail are inherited panes; the head and tail hold one record, so every
 * head value here is read and written at row 0.
 */
public class SsSupayController extends BREditmodeController {
	Category logger=Category.getInstance(SsSupayController.class);
	
	/**
	 * These command strings are keys into methodauthmap; approve and unapprove are also sent as
	 * the first command of the server request in onUpdate.
	 */
	private static String CMD_COPY="复制";		
	private static String CMD_APPROVE="审核";
	private static String CMD_UNAPPROVE="弃审";
	
	/**
	 * Invoice choice is the only command that this class itself acts on in onKeycmdHandler.
	 */
	private static String CMD_CHOINV="选择采购发票";


	/**
	 * Refuses to open the page by returning -100 at the first failing check, in this order:
	 * business start year or month unset, business system not enabled, and the login date mapped
	 * to no accounting period (null). Only when all three pass does the base initialisation run.
	 */
	@Override
	public int doInitialPage()
	{		
		// info is reused: it first holds the business start period, and later the period of the
		// operator's login date.
		TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(
				TUserinfo.getCurrentoperator().getAccountsetid());
		if (info.getAccyear() == null || info.getAccyear().equals("")
			|| info.getAccmonth() == null || info.getAccmonth().equals(""))
		{
			CMessageDialog.infoMessage("提示",
					"业务启用期间没有设置，请在系统参数中设置业务启用期间!");

				return -100;
		}

		//检查业务系统是否启用
		String busicheckout=TAccountsetInfo.getAccountset(
				TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		// Putting the literal first means a null busicheckout also counts as not enabled.
		if(!"1".equals(busicheckout))
		{
			CMessageDialog.infoMessage("提示","业务系统没有启用，不能进行数据处理!");
			return -100;			
		}

		//当前登录日期是否在启用期间内
		info = BusidateToAcc.getAccYearMonth(
				TUserinfo.getCurrentoperator().getOperatedate());
		if(info==null)
		{
			CMessageDialog.infoMessage("提示","当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;					 				
		}
		
		return super.doInitialPage();
	}	

	
	@Override
	protected void onKeycmdHandler(String cmd)
	{
		// The base handler sees every command first; invoice choice runs after it.
		super.onKeycmdHandler(cmd);
		
		if (cmd.equals(CMD_CHOINV))
		{
			onChoInv();
		}	
	
	}
	/**
	 * 删除表体数据之前检查是否允许删除
	 */
	@Override
	protected int onDeleteBodyBefore()
	{
		// The base result is discarded, so only the checks below decide whether a body row can be
		// deleted.
		super.onDeleteBodyBefore();
		
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		if (compbody.getRowcount() <= 0)
		{
			ErrorManager.showError("没有细单，无法删除细单。");
			
			return -1;
		}
		//判断该明细是否已生成凭证
		int row=compbody.getRow();
		String voucherflag = compbody.getDbmodel().getItemValue(row, "voucherflag");
		if ("1".equals(voucherflag))
		{
			ErrorManager.showError("该明细已经生成凭证，无法删除！");
			return -1;
		}
		
		// An approved bill refuses body deletion unless it is a prepayment; a null billtypes skips
		// this check because the condition needs a non-null value.
		if ("1".equals(usestatus)&&billtypes!=null&&!billtypes.equals("2"))
		{
		
			ErrorManager.showError("该单据已经审核，不能删除。");		
			return -1;
		}
		
		return 0;
		
	}
	/**删除表头数据之前,判断数据是否能删除*/
	@Override
	protected int onDeleteHeadBefore()
	{
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		// Adding "" turns a null status into the text "null", so a missing status also blocks
		// deletion; only "0" goes on to the base check.
		if(!(usestatus + "").equals("0"))
		{
			ErrorManager.showError("该单据不是临时状态，无法删除！");
			return -1;
		}
		
		return super.onDeleteHeadBefore();
	}	
	

	@Override
	public void onInitAuthmap() {
		// Each button command is tied to its permission constant, so the base class can check
		// rights by command name.
		methodauthmap.put(CMD_COPY,			AuthConstant.button_ss_supay_copy);
		methodauthmap.put(CMD_APPROVE,		AuthConstant.button_ss_supay_app);
		methodauthmap.put(CMD_UNAPPROVE,	AuthConstant.button_ss_supay_unapp);
		methodauthmap.put(CMD_CHOINV, AuthConstant.button_ss_supay_choinv);
	}
	
	
	@Override
	protected String getHeadHovOtherWheres(ISppaneComponent wherescomp,
			String colname)
	{
		// The settlement account lookup is narrowed to leaf entries with cashflag 1 or 2; every
		// other column keeps the base filter.
		if ("settleaccname".equals(colname))
		{
			return " cashflag in(1,2) and isleaf=1";
		}
		
		return super.getHeadHovOtherWheres(wherescomp,colname);
	}	
	

	@Override
	protected int onAddedHeadAfter() 
	{
		// Fills a new head with account set, dates, period, temporary status, bill number,
		// currency and bill type. The busidate and the period both come from the operator's login
		// date.
		setHeadTailItemValues(0, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		//设置默认业务日期
		setHeadTailItemValues(0, "busidate", TUserinfo.getCurrentoperator().getOperatedate());
		//设置会计年月
		String accyear = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
		String accmonth = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
		setHeadTailItemValues(0, "accyear", accyear);
		setHeadTailItemValues(0, "accmonth", accmonth);
		//设置状态为临时保存
		setHeadTailItemValues(0, "usestatus", "0");
		//单据编号 billno
		setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("8", accyear, accmonth));		
		//币别设置
		String fmid = FormoneyManager.getInstance(comphead.getAccountsetid())
			.getCur_fmid();		
		setHeadTailItemValues(0, "fmid", fmid);
		String exchange = FormoneyManager.getInstance(comphead.getAccountsetid())
			.searchFormoneyByid(fmid,"exchange");
		setHeadTailItemValues(0, "exchange",exchange	);		

		setHeadTailItemValues(0, "billtypes","1");	//单据类别   1  即时结算 2 预付款
		//单据金额
		comphead.getDbmodel().getDBColumnDisplayInfo("total").setReadonly(true);		
		comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(false);
		return 0;
	}

	@Override
	protected int onAddedTailAfter() {	
		
		// The tail records who entered the bill and when, taken from the current operator.
		setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator().getOperatorid());
		setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator().getOperatorname());
		setHeadTailItemValues(0, "credate",TUserinfo.getCurrentoperator().getOperatedate());
		
		return 0;
	}
	@Override
	protected int onHeadItemchangeAfter(int row, String colname, String value) {
	
		// If busidate falls in no accounting period, it is reset to the login date before the
		// period and bill number are rebuilt. For example, a date before the business start gives
		// null, so the login date's period is used instead.
		if (colname.equals("busidate"))
		{
			TAccyearmonthInfo info=BusidateToAcc.getAccYearMonth(value);
			if(info==null)
			{
				value=TUserinfo.getCurrentoperator().getOperatedate();
				setHeadTailItemValues(0, "busidate",value);				
				info = BusidateToAcc.getAccYearMonth(value);
			}		
			
			String accyear=info.getAccyear();
			String accmonth=info.getAccmonth();
			
			setHeadTailItemValues(0, "accyear",accyear);
			setHeadTailItemValues(0, "accmonth",accmonth);
			setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("8", accyear, accmonth));
		}
		if (colname.equals("fmid"))
		{
			String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).searchFormoneyByid(value, "exchange");
			setHeadTailItemValues(0, "exchange",exchange	);
		}
		if(colname.equals("billtypes"))
		{
			// Switching to prepayment drops every body row and blanks all four money totals. It
			// also makes total typed by hand and billtypes read-only, so the choice cannot be
			// undone by editing; switching to "1" changes nothing here.
			if(value.equals("2"))
			{
				compbody.getDbmodel().clearAll();
				comphead.getDbmodel().getDBColumnDisplayInfo("total").setReadonly(false);
				comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(true);
				
				bodyDataChanged(0);
				setHeadTailItemValues(0,"total","");
				setHeadTailItemValues(0,"curtotal","");
				setHeadTailItemValues(0,"dtlmoney","");
				setHeadTailItemValues(0,"curdtlmoney","");
			}
		}else if(colname.equals("total"))
		{
			// When total is typed, curtotal = total × exchange rounded to 2 places, and an empty
			// rate counts as 1: 100 × 6.5 gives 650.00.
			String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
			if(exchange==null||exchange.equals(""))
				exchange="1";
			comphead.
			getDbmodel().
			setItemValue(row, "curtotal",
					DecimalHelper.multi(value,exchange,2));
		}
		// cardDataChanged runs after every head change, including columns not handled above.
		this.cardDataChanged();
		return 0;
	}
	
	
	
	//非空检查
	@Override
	protected String getHeadNoEmptyCol() {
		// These are the head columns that must not be empty, as a comma-separated list.
		return "busidate,fmid,billtypes,supplyname,settlemode";
	}
	@Override
	protected String getBodyNoEmptyCol() {
		return "goodscode,thismoney";
	}
	


	@Override
	protected int onBodyItemchangeAfter(int row, String colname, String value)
	{
		
		
		// Choosing a unit also sets the use unit to the same value, so both start out alike.
		if (colname.equals("goodsunitid"))
		{
			compbody.getDbmodel().setItemValue(row, "goodsuseunitid", value);
			
		}
		else if (colname.equals("goodsunit"))
		{
			compbody.getDbmodel().setItemValue(row, "goodsuseunit", value);
		
		//金额或核销比率改变,自动计算核销金额				
		}
		else if((  "thismoney".equals(colname)
				 || colname.equals("disrate")))
		{
			//汇率
			String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
			if(exchange==null||exchange.equals(""))
				exchange="1";		
			
			//本币金额
			String curdismoney=DecimalHelper.multi(compbody.getItemvalue(row, "thismoney"),
					exchange,
					2);
			compbody.getDbmodel().setItemValue(row, "curthismoney",curdismoney);
			

			calcDisMoney(row);
			//全部金额
			boolean hasmoney = setTotalMoney();
			// Once the unwritten detail sum is non-zero, currency and bill type are locked. They
			// are not unlocked here when the sum falls back to zero.
			if (hasmoney)
			{
				comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(hasmoney);
				comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(hasmoney);
			}
		}//核销金额改变,自动计算核销比率
		else if((colname.equals("dismoney")))
		{
			// Editing the written-off amount works the other way: the rate is derived from it, and
			// then the totals are updated.
			changeDismoney(row);
			//全部金额
			setTotalMoney();
		}
		
	
		return 0;
		
	}
	

	

	/**
	 * Derives the rate and the remaining amounts from a typed written-off amount. With thismoney
	 * 200, dismoney 50 and exchange 2, it gives nodismoney 150.00, disrate 25.000000, curdismoney
	 * 100.00 and curnodismoney 300.00.
	 */
	private void changeDismoney(int row)
	{	
		String smoney=compbody.getDbmodel().getItemValue(row, "thismoney");
		String dismoney=compbody.getDbmodel().getItemValue(row, "dismoney");
		//计算未核销金额
		String nodismoney=DecimalHelper.sub(smoney,dismoney, 2);
		
		//计算核销比率	
		String disrate=DecimalHelper.divide(DecimalHelper.multi(dismoney, "100", 6), smoney,6);
				
		//币别
		String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
		
		//核销金额		
		String curdismoney=DecimalHelper.multi(dismoney,exchange,2);
		
		//本币金额
		String curnodismoney=DecimalHelper.multi(nodismoney,exchange,2);
				
		compbody.setItemvalue(row, "disrate", disrate);
		compbody.setItemvalue(row, "curdismoney", curdismoney);
		compbody.setItemvalue(row, "nodismoney", nodismoney);
		compbody.setItemvalue(row, "curnodismoney", curnodismoney);
		
	}
	
	/**
	 * Derives the written-off amount from the rate: dismoney = thismoney × disrate / 100, rounded
	 * to 2 places. So 200 at rate 25 gives 50.00 and leaves nodismoney 150.00.
	 */
	private void calcDisMoney(int row)
	{
		String smoney=compbody.getDbmodel().getItemValue(row, "thismoney");
		String disrate=compbody.getDbmodel().getItemValue(row, "disrate");
		//计算核销金额
		String dismoney=DecimalHelper.divide(
				DecimalHelper.multi(smoney, disrate, 6), "100", 2);
		
		//计算未核销金额
		String nodismoney=DecimalHelper.sub(smoney,dismoney, 2);
				
		//币别
		String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
		
		//核销金额		
		String curdismoney=DecimalHelper.multi(dismoney,exchange,2);
		
		//本币金额
		String curnodismoney=DecimalHelper.multi(nodismoney,exchange,2);
				
		compbody.setItemvalue(row, "dismoney", dismoney);
		compbody.setItemvalue(row, "curdismoney", curdismoney);
		compbody.setItemvalue(row, "nodismoney", nodismoney);
		compbody.setItemvalue(row, "curnodismoney", curnodismoney);
	}
	
	/**
	 * 计算总金额
	 * @return 明细金额合计不为0时返回true
	 */
	private boolean setTotalMoney()
	{
		// The running sum starts as an empty string, which goes to DecimalHelper.add on the first
		// row; with no rows both sums stay empty.
		String dtlmoney = "";
		String curdtlmoney = "";
		boolean hasmoney = false;
		String billtypes = comphead.getItemvalue(0, "billtypes");
		String exchange = comphead.getItemvalue(0, "exchange");
		if(exchange.equals(""))
			exchange = "1";
		
		for(int i=0;i<compbody.getRowcount();i++)
		{
			// The detail total is the sum of nodismoney, not thismoney, so written-off parts are
			// left out of the head amounts.
			String smoney=compbody.getDbmodel().getItemValue(i, "nodismoney");
			dtlmoney = DecimalHelper.add(dtlmoney, smoney, 2);
			// curdtlmoney is recomputed from the running sum on each pass, so its final value is
			// the full sum × exchange.
			curdtlmoney = DecimalHelper.multi(dtlmoney,exchange,2);
			
			
			String useprice=compbody.getDbmodel().getItemValue(i,"useprice");
			String goodsuseunitid = compbody.getItemvalue(i,"goodsuseunitid");
			// Only rows with a positive price get quantities: goodsuseqty = nodismoney / useprice
			// at 6 places, so 150 at 30 gives 5.000000. That quantity is then converted into the
			// base-unit quantity column goodsqty.
			if (DecimalHelper.comparaDecimal(useprice, "0") > 0) {
			//计算往来单位的数量
			String goodsuseqty = DecimalHelper.divide(smoney,useprice,6);
			compbody.getDbmodel().setItemValue(i,"goodsuseqty",goodsuseqty);	
			//计算基本单位的数量
				UnitDynLoad.converrateQty(compbody, i, 
						goodsuseunitid, goodsuseqty,"goodsqty");
			}			
		}

		if(DecimalHelper.comparaDecimal(dtlmoney, "0") != 0)
			hasmoney = true;
		
		setHeadTailItemValues(0, "dtlmoney",dtlmoney);
		setHeadTailItemValues(0, "curdtlmoney",curdtlmoney);
		
		// For a prepayment, total is typed by hand, so it is compared instead of overwritten. Only
		// an exact match with the detail sum marks the bill as fully written off and locks the
		// body; any other value unlocks the body.
		if(billtypes!=null&&billtypes.equals("2"))
		{
			setHeadTailItemValues(0,"finishflag","0");//核销标志为未核销完
			String total = comphead.getDbmodel().getItemValue(0, "total");
			if(DecimalHelper.comparaDecimal(total, dtlmoney)==0)
			{
				setHeadTailItemValues(0,"finishflag","1");//核销标志为核销完毕
				//核销完毕以后，将表体锁定
				LockBody(true);
			}else
			{
				LockBody(false);
			}	
		}else{
			// For any other bill type, the head total and its local copy simply mirror the detail
			// sums.
			setHeadTailItemValues(0, "total",dtlmoney);
			setHeadTailItemValues(0, "curtotal",curdtlmoney);
		}

		return hasmoney;
	}
	/**
	 * 选择采购发票，将发票明细带入该单据
	 *
	 */
	private void onChoInv()
	{
				
		// The guards run in order: closed period, head required columns, saved body rows (only for
		// non-prepayment bills), approval and finish state (only for prepayment), then currency
		// and supplier. Each failure shows a message and returns before the dialog opens.
		if (this.isCheckOut())
		{
			ErrorManager.showError("本业务期间已结账，不能操作。");
			
			return;
		}

		this.stopEdit();
		
		String finishflag = comphead.getDbmodel().getItemValue(0, "finishflag");
		
		//检查主单据的非空字段
		if(onCheckHeadNoEmptyCol(comphead.getDbmodel())==-1)
		{
			return;
		}
		
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		//检查明细中是否已有保存的记录
		for(int i=0;i<compbody.getRowcount();i++)
		{
			int dbs = compbody.getDbmodel().getdbStatus(i);
			// Any body row whose status is not 1 blocks a new choice, unless the bill is a
			// prepayment; a prepayment may gather invoices over several choices.
			if(dbs!=1&&!billtypes.equals("2"))
			{
				ErrorManager.showError("该单据已经存在保存的记录，不能再选择采购发票！");
				return;
			}
		}
		if(billtypes.equals("2"))
		{
			//判断单据的状态
			String usestatus = comphead.getItemvalue(0, "usestatus");
			if(!(usestatus + "").equals("1"))
			{
				ErrorManager.showError("该单据没有审核不能核销预付款");
				return;
			}
			if(finishflag!=null&&finishflag.equals("1"))
			{
				ErrorManager.showError("该单据已经核销完毕，不能再核销！");
				return;
			}
		}
		//币别和供应商必须已经录入
		String fmid = comphead.getDbmodel().getItemValue(0, "fmid");
		if(fmid==null||fmid.equals(""))
		{
	 			ErrorManager.showError("选择销售发货单前，请首先录入币别信息！");
	 			
	 			return;
		}
		String supplyid = comphead.getDbmodel().getItemValue(0, "supplyid");
		if(supplyid==null||supplyid.equals(""))
		{
	 			ErrorManager.showError("选择销售发货单前，请首先录入供应商信息！");
	 			
	 			return;
		}
		
		// The dialog is built from a named page definition and is given the supplier and currency.
		// Nothing is changed unless it returns RESULT_AFFIRMED.
		Pagedefine page=Pagefactory.createPage("应收应付.付款单勾兑采购发票");
		SsSupayTickInvDialog dlg=new SsSupayTickInvDialog(page,
				true,supplyid,fmid);
		
		dlg.pack();
		dlg.setVisible(true);

		if(dlg.getDialogResult()!=SsSupayTickInvDialog.RESULT_AFFIRMED)
			return;
	
		bindInvSrc(dlg.getSrcdm());
		
		setHeadTickRead();
		
	}
	/**
	 * Turns the chosen invoices into body rows. For an immediate settlement the body is cleared
	 * first, so a new choice replaces the old rows; for a prepayment the rows are appended.
	 */
	private void bindInvSrc(DBTableModel srcdm)
	{
		
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");	
		if(billtypes.equals("1"))
			//清空明细中的数据
			compbody.getDbmodel().clearAll();
		
		
		for(int i=0;i<srcdm.getRowCount();i++)
		{			
			String tickmoney = srcdm.getItemValue(i,"tickmoney");
			// Invoices with an empty or zero ticked amount are skipped.
			if(tickmoney==null
					||tickmoney.equals(""))
				continue;
			//跳过勾兑金额为0的记录
			if(DecimalHelper.comparaDecimal(tickmoney,"0")==0)
				continue;
			//设置表头的采购人员，部门等
			setHeadTailItemValues(0, "buyerid",srcdm.getItemValue(i,"buyerid"));
			setHeadTailItemValues(0, "buyername",srcdm.getItemValue(i,"buyername"));
			setHeadTailItemValues(0, "deptid",srcdm.getItemValue(i,"deptid"));
			setHeadTailItemValues(0, "deptname",srcdm.getItemValue(i,"deptname"));
			
			String invoiceid=srcdm.getItemValue(i,"invoiceid");
			// Loads this invoice's detail lines that have a remaining amount, smallest first; the
			// view treats a null remmoney as 0.
			RemoteSelectHelper sh=
				new RemoteSelectHelper("t_su_invoicedtl_rec_v");
			sh.addparam("invoiceid", "=", invoiceid,RemoteSelectHelper.NUMBER);
			sh.addparam("nvl(remmoney,0)", "<>", "0",RemoteSelectHelper.NUMBER);
			sh.orderAsc("remmoney");
			
			DBTableModel dtldm=null;
			try {
				dtldm=sh.select();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			
			if(dtldm==null
					||dtldm.getRowCount()==0)
			{
				// A query error is only logged, and it ends up here as an empty result. The break
				// stops all remaining invoices, not just this one.
				ErrorManager.showError("提示：没有找到符合条件的发票记录");
				
				break;
			}			
			
			
			String tmpremcost=tickmoney;
	
			
			String thismoney="";
			
			// Spreads the ticked amount over the detail lines in order until it reaches zero or
			// the lines run out. With tickmoney 500 and remaining amounts 120, 200 and 300, the
			// rows get 120, 200 and 180. Any amount above the total of all lines is not placed.
			for(int j=0;j<dtldm.getRowCount()&&
			DecimalHelper.comparaDecimal(tmpremcost,"0")!=0;j++)
			{								
				// The count read before appendRow is the index that receives every value set
				// below.
				int row=compbody.getRowcount();
				compbody.getDbmodel().appendRow();
				
				//按发票明细的剩余金额依次分摊勾兑金额
				String dtlremmoney=dtldm.getItemValue(j,"remmoney");					
				
				
				// Absolute values are compared, so negative amounts are split the same way as
				// positive ones.
				if(DecimalHelper.comparaDecimal(DecimalHelper.toDec(tmpremcost).abs().toPlainString()
						,DecimalHelper.toDec(dtlremmoney).abs().toPlainString())>=0)
				{
					thismoney=dtlremmoney;
					tmpremcost=DecimalHelper.sub(tmpremcost,dtlremmoney,2);
				}
				else
				{
					thismoney=tmpremcost;
					tmpremcost="0";
				}

				compbody.getDbmodel().setItemValue(row, "thismoney",thismoney);
			
				
				//表头信息
				compbody.getDbmodel().setItemValue(row, "supayid", 
						comphead.getDbmodel().getItemValue(0, "supayid"));
				
				//帐套id
				compbody.getDbmodel().setItemValue(row, "accountsetid",
						TUserinfo.getCurrentoperator().getAccountsetid());				
				
				
				//数量		
				compbody.getDbmodel().setItemValue(row, "goodsuseqty",dtldm.getItemValue(j,"goodsuseqty"));
				compbody.getDbmodel().setItemValue(row, "goodsid",dtldm.getItemValue(j,"goodsid"));
				compbody.getDbmodel().setItemValue(row, "goodsname",dtldm.getItemValue(j,"goodsname"));
				compbody.getDbmodel().setItemValue(row, "goodscode",dtldm.getItemValue(j,"goodscode"));
				compbody.getDbmodel().setItemValue(row, "goodsunitid",dtldm.getItemValue(j,"goodsunitid"));
				compbody.getDbmodel().setItemValue(row, "goodsuseunitid",dtldm.getItemValue(j,"goodsuseunitid"));				
				compbody.getDbmodel().setItemValue(row, "goodstype",dtldm.getItemValue(j,"goodstype"));
				compbody.getDbmodel().setItemValue(row, "goodsauxcode",dtldm.getItemValue(j,"goodsauxcode"));
				compbody.getDbmodel().setItemValue(row, "goodsauxname",dtldm.getItemValue(j,"goodsauxname"));
				compbody.getDbmodel().setItemValue(row, "goodsunit",dtldm.getItemValue(j,"goodsunit"));
				compbody.getDbmodel().setItemValue(row, "goodsuseunit",dtldm.getItemValue(j,"goodsuseunit"));

			
				
		
				//数据来源
				compbody.getDbmodel().setItemValue(row, "sourceid", 
						dtldm.getItemValue(j,"invoicedtlid"));
			
				compbody.getDbmodel().setItemValue(row, "useprice",dtldm.getItemValue(j,"useprice"));
				
				
				compbody.getDbmodel().setItemValue(row, "sourcetable", "14");	//采购发票明细

				//即时结算单取本单据的会计年月，否则取发票的会计年月
				if("1".equals(billtypes))
				{
					compbody.getDbmodel().setItemValue(row, "daccyear", comphead.getItemvalue(0,"accyear"));
					compbody.getDbmodel().setItemValue(row, "daccmonth", comphead.getItemvalue(0,"accmonth"));
					compbody.getDbmodel().setItemValue(row, "dbusidate", comphead.getItemvalue(0,"busidate"));
					compbody.getDbmodel().setItemValue(row, "dcredate", comphead.getItemvalue(0,"credate"));
				}else
				{
					compbody.getDbmodel().setItemValue(row, "daccyear", dtldm.getItemValue(j,"accyear"));
					compbody.getDbmodel().setItemValue(row, "daccmonth", dtldm.getItemValue(j,"accmonth"));
					compbody.getDbmodel().setItemValue(row, "dbusidate", dtldm.getItemValue(j,"busidate"));
					compbody.getDbmodel().setItemValue(row, "dcredate", TUserinfo.getCurrentoperator().getOperatedate());
				}
				

				//计算核销金额			
				this.onItemchangedAfter(compbody, row, "thismoney", thismoney);
				
				
			}//for(j
		}//for(i		
		
		
		// A saved head is marked modified, so the new body rows get saved with it.
		if(comphead.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_SAVED)
			comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		compbody.dataChanged();
		
		
		compbody.setRow(0);
	}	
	
	
	/**
	 * Returns -1 to refuse editing a body cell. Rows already turned into a voucher are never
	 * editable. An immediate settlement bill is editable only while temporary, and it skips the
	 * base check. A prepayment can be edited only after approval, which matches the rule in
	 * onChoInv; other types go to the base check.
	 */
	@Override
	protected int onBeforeTableEdit(int row,String colname)
	{


		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		
		
		//判断该明细是否已生成凭证
		String voucherflag = compbody.getDbmodel().getItemValue(row, "voucherflag");
		if ("1".equals(voucherflag))
		{
			return -1;
		}		
		
		
		if("1".equals(billtypes))
		{
			if(!"0".equals(usestatus))
			{
				return -1;
			}
			return 0;
		}
		else if("2".equals(billtypes))
		{
			if("0".equals(usestatus))
				return -1;
		}
		return super.onBeforeTableEdit(row,colname);
	}	
	

	
	@Override
	protected void unapproval() {

		// The base unapproval runs first, whatever the checks below decide.
		super.unapproval();
		
		
		this.stopEdit();
		//判断表头是否已生成凭证
		String voucherflag = comphead.getDbmodel().getItemValue(0, "voucherflag");
		// Unapproval is refused if the head or any body row has been turned into a voucher, if the
		// status is not "1", or if the head is unsaved. A null status returns without any message.
		if ("1".equals(voucherflag))
		{
			ErrorManager.showError("该单据已经生成凭证，无法弃审！");
			
			return; 			
		}		
		//判断表体是否已生成凭证	
		for(int i=0;i<compbody.getRowcount();i++)
		{
			voucherflag = compbody.getDbmodel().getItemValue(i, "voucherflag");
			if ("1".equals(voucherflag))
			{
				ErrorManager.showError("该单据已经有明细生成凭证，无法弃审！");
				return;				
			}
		}				
		
		//必须为审核状态
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if(usestatus==null)
			return;
		if (!usestatus.equals("1"))
		{
			ErrorManager.showError("该单据不是审核状态，无法弃审！");
			
			return;
		}		
		
		//必须已经保存
		if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED)
		{
			ErrorManager.showError("该单据还没有保存，请先保存！");
			
			return;
		}

		// A prepayment is refused when the server already holds detail rows for this supayid in
		// the current account set.
		if(comphead.getItemvalue(0, "billtypes").equals("2"))
		{
			String supayid = comphead.getItemvalue(0, "supayid");
			RemoteSelectHelper rem = new RemoteSelectHelper("t_acc_supay_dtl");
			rem.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			rem.addparam("supayid", supayid);
			DBTableModel db = null;
			try {
				db = rem.select();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(db.getRowCount()>0)
			{
				ErrorManager.showError("该预付款单据存在细单，不能弃审。");
				return;
			}
		}
		
		String supayid = comphead.getDbmodel().getItemValue(0, "supayid");
		ParamCommand pc = new ParamCommand();
		pc.addParam("supayid",supayid);
		pc.addParam("accyear",comphead.getItemvalue(0, "accyear"));
		pc.addParam("accmonth",comphead.getItemvalue(0, "accmonth"));
		
		// onUpdate returns "" when sending fails, which is not "+OK", so this error is shown after
		// the exception message.
		String cmd = onUpdate(CMD_UNAPPROVE,pc);
		if (!cmd.equals("+OK"))
		{
			ErrorManager.showError("弃审失败:"+cmd);
		
			return;
		}
		
		//界面UI修改
		setHeadTailItemValues(0, "appmanid", "");
		setHeadTailItemValues(0, "appmanname", "");
		setHeadTailItemValues(0, "appdate", "");
		setHeadTailItemValues(0, "usestatus", "0");
		comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
		comptail.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
		cardDataChanged();
		LockHead(false);
		LockBody(false);
		LockTail(false);
		
		setHeadTickRead();		
	}	
	
	@Override
	protected int onAfterDoSave()
	{
		super.onAfterDoSave();
		// When system parameter ACC.04 is "1", every save is followed by approval, which still
		// makes all of its own status and save checks.
		String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("ACC.04");//保存后自动审核 参数
		if("1".equals(param))
		{
			approval();
		}
		return 0;
	}
	
	/**
	 * Approves only a temporary bill ("0") whose head is saved, with separate messages for an
	 * already approved bill and for any other status. After the server answers "+OK", it records
	 * the approver and date, sets status "1" and locks all three panes.
	 */
	@Override
	protected void approval() 
	{
		
		super.approval();
		this.stopEdit();		
		
		
		//判断单据的状态
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if(usestatus==null)
			return;		
		
		if(!usestatus.equals("0"))
		{
			if(usestatus.equals("1"))
				ErrorManager.showError("该单据已经审核，不需要再审核！");
			else
				ErrorManager.showError("该单据不是临时状态，无法审核！");
			return;
		}		
		
		//检查表单体是否已经保存
		if(comphead.getDbmodel().getdbStatus(0)!=DBTableModel.STATUS_SAVED)
		{
			ErrorManager.showError("该单据还没有保存，请先保存！");
			
			return;
		}				
		
		String supayid = comphead.getDbmodel().getItemValue(0, "supayid");
		ParamCommand pc = new ParamCommand();
		pc.addParam("accyear",comphead.getItemvalue(0, "accyear"));
		pc.addParam("accmonth",comphead.getItemvalue(0, "accmonth"));
		pc.addParam("supayid",supayid);
		
		String cmd = onUpdate(CMD_APPROVE,pc);
		if(!cmd.equals("+OK"))
		{
			ErrorManager.showError("审核失败:"+cmd);
			return;
		}
		setHeadTailItemValues(0, "appmanid",
				TUserinfo.getCurrentoperator().getOperatorid());
		
		setHeadTailItemValues(0, "appdate", TUserinfo.getCurrentoperator().getOperatedate());
		
		setHeadTailItemValues(0, "appmanname", 
				TUserinfo.getCurrentoperator().getOperatorname());
		
		setHeadTailItemValues(0, "usestatus", "1");
		comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
		
		comptail.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
		cardDataChanged();
		
		LockHead(true);
		LockBody(true);
		LockTail(true);
	}
	
	/**
	 * Sends one request made of the command text followed by its parameters, and returns the
	 * response's command string; callers treat "+OK" as success. If sending throws, the error is
	 * shown and "" is returned.
	 */
	public String onUpdate(String cmd, ParamCommand pc) {
		
		ClientRequest req =new ClientRequest("SS:付款单命令处理");
		req.addCommand(new StringCommand(cmd));
		req.addCommand(pc);
	
		ServerResponse resp=null;
		
		try {
			resp=SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError( e.getMessage());
			return "";
		}
		cmd=resp.getCommand();
		
		return cmd;
	}

	
	@Override
	protected String getDetailDeleteCommand()
	{
		// These are the server command names used by the base class for detail delete, save and
		// master delete.
		return "SS:付款单删除处理";
	}
	
	@Override
	protected String getSaveCommand()
	{
		return "SS:付款单保存处理";
	}	
	@Override
	protected String getMasterDeleteCommand()
	{
		return "SS:付款单总单删除命令";
	}		
	
	/**
	 * After moving to another bill, the column flags are restored by bill type as in
	 * onHeadItemchangeAfter. An approved bill locks head and tail, and its body stays editable
	 * until finishflag is "1". A temporary bill unlocks head and tail and reapplies
	 * setHeadTickRead.
	 */
	@Override
	protected void afterPrevNext()
	{		
		String usestatus = comphead.getItemvalue(0,"usestatus");
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		if(billtypes.equals("2"))
		{
			comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(true);
			comphead.getDbmodel().getDBColumnDisplayInfo("total").setReadonly(false);
		}else{
			comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(false);
			comphead.getDbmodel().getDBColumnDisplayInfo("total").setReadonly(true);
		}
		String finishflag = comphead.getDbmodel().getItemValue(0,"finishflag");
		if(!usestatus.equals("0"))
		{
		    LockHead(true);
		    LockTail(true);
		    if(!finishflag.equals("1"))
		    	LockBody(false);
		    else
		    	LockBody(true);
		    
		}else
		{
		    LockHead(false);	   
		    if(!finishflag.equals("1"))
		    {
		    	LockBody(false);
		    }
		    else
		    {
		    	LockBody(true);
		    }
		    LockBody(false);
		    LockTail(false);
		    setHeadTickRead();
		}		
	}
	@Override
	protected int onBodyRowchangedAfter(
			ISppaneComponent eventcomp, int orirow, int row) {
		super.onBodyRowchangedAfter(eventcomp, orirow, row);
		
		// Only row changes in the body pane are handled here. Any status other than "1", apart
		// from null, unlocks all three panes.
		if(eventcomp.equals(compbody)){		
			String usestatus = comphead.getItemvalue(0, "usestatus");
			if(usestatus!=null&&!usestatus.equals("1"))
			{
				LockBody(false);
				LockHead(false);
				LockTail(false);
			}		
			
			
			String dtltotal = comphead.getDbmodel().getItemValue(0, "dtlmoney");
			// Currency is read-only while the detail sum is positive, so the amounts cannot get a
			// rate that differs from the one they were computed with.
			if(DecimalHelper.comparaDecimal(dtltotal, "0")>0)
				comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
			else
				comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(false);
		}
		return 0;
	}
	
	
	//在保存之前进行付款金额校验
	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdm,DBTableModel dtldm)
	{
		String billtypes = masterdm.getItemValue(0, "billtypes");
		// A prepayment cannot be saved when the detail sum exceeds its total; an equal sum is
		// allowed. With total 1000, a detail sum of 1000.01 returns -1.
		if("2".equals(billtypes))
		{
			String total = comphead.getItemvalue(0, "total");
			String dtlmoney = comphead.getItemvalue(0, "dtlmoney");
			if(DecimalHelper.comparaDecimal(dtlmoney,total)>0)
			{
				ErrorManager.showError("细单的核销金额总和超出预付款金额，不能保存。");
				return -1;
			}
		}
		return super.onCheckSaveDbmodel(masterdm,dtldm);
	}	
	
	
	@Override
	protected TAccyearmonthInfo getAccyearMonth() {
		
		// The period comes from the head's busidate; when it is empty, the operator's login date
		// is used instead.
		String busidate = comphead.getDbmodel().getItemValue(0,"busidate");		

		if(busidate==null||busidate.length()==0)
			busidate=TUserinfo.getCurrentoperator().getOperatedate();
		
		return BusidateToAcc.getAccYearMonth(busidate);
	}
	
	@Override
	protected int onDeleteBodyAfter(ISppaneComponent eventcomp) {
		// Totals, quantities and the finish flag are recomputed before the base post-delete
		// handling runs.
		this.setTotalMoney();
		return super.onDeleteBodyAfter(eventcomp);
	}
	
	
	@Override
	protected boolean isAllowsaveNodetail()
	{
		// A prepayment may be saved with no body rows, because its rows come later from invoice
		// choice after approval.
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		if("2".equals(billtypes))
		{
			return true;
		}
		return super.isAllowsaveNodetail();
	}
	
	/**
	 * 限制字段，如果该字段为空，不能增加一行
	 */
	protected String getLimitCol()
	{
		// A new body row can be added only when goodscode is filled in.
		return "goodscode";
	}
	@Override
	protected Compbase getCalcComp() {
		// The body pane and its thismoney and dismoney columns are what the base class's
		// calculation support works on.
		return compbody;
	}

	@Override
	protected String getCalculateCols() {
		
		return "thismoney,dismoney";
	}
	
	
	public int canClose(ISppaneComponent eventcomp, CompEventDefine event) {
		
		// If any row of the pane is not saved, the user is asked what to do; with no rows, or with
		// every row saved, it returns 0.
		if(eventcomp.getRowcount()>0)
		{
			for(int i=0;i<eventcomp.getRowcount();i++)
			{
				if(eventcomp.getDbmodel().getdbStatus(i)!=DBTableModel.STATUS_SAVED)
				{
					return onClose();
				}
			}
		}
		
		return 0;
	}
	
	protected int onClose() {
		
		// Choice 1 saves and returns the result of doSave, choice 2 returns 0, and any other
		// choice returns 1.
		CancloseDialog dlg=new CancloseDialog(TPMainframe.tpframe);
		dlg.pack();
		dlg.setVisible(true);
		
		int flag=dlg.getSaveflag();
		
		if(flag==1)
		{
			//保存并退出程序
			return this.doSave();
		}else if(flag==2)
		{
			return 0;
		}
		else{
			return 1;
		}
	}		
	
}
