/*
 * Handles the approve and unapprove commands for purchase invoices. onProcess reads the subcommand
 * text at request position 1 and dispatches to onApprove or onUnApprove. Those handlers read their
 * parameters from position 2 and, when payflag is "1", a payment table from position 3. Approval
 * generates an adjustment, optionally a payment, refreshes each detail line's last price for the
 * supplier, then sets the invoice status to 1. Unapproval refuses if a line has a nonzero
 * ordersmoney, reverses and deletes the linked purchase, then sets the status back to 0.
 */
package com.callebex.tfn.suserver.suinvoice;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.GoodsPriceService;
import com.callebex.tfn.baseserver.tfnhelperserver.UnitService;
import com.callebex.tfn.suserver.supur.SuPurHandleProcessor;
import com.callebex.tfn.suserver.suservice.SuCmdHandleProcessor;
import com.callebex.tfn.suserver.suservice.SuService;

import java.sql.Connection;

public class SuInvHandleProcessor extends SuCmdHandleProcessor {
	/**
	 * Matched with equals against the text at request position 1; any other text adds no response
	 * command at all.
	 */
	private static String CMD_APPROVE = "审核";
	private static String CMD_UNAPPROVE = "弃审";
	
	/** 指定本处理器处理的命令*/
	protected String getSmartCommand(){
		return "SU:采购发票命令处理";
	}
	
	/** 单据命令，采购发票*/
	protected void onProcess(Connection con,TUserinfo userinfo, ClientRequest req,ServerResponse resp) throws Exception {
		super.onProcess(con, userinfo, req, resp);
		// The cast sits outside the handlers' try blocks, so a wrong command type at position 1
		// propagates out of onProcess instead of becoming a "-Error:" reply.
		StringCommand sw = (StringCommand) req.commandAt(1);
		if (sw.getString().equals(CMD_APPROVE)) {
			onApprove(con, userinfo, req, resp);
		} else if (sw.getString().equals(CMD_UNAPPROVE)) {
			onUnApprove(con, userinfo, req, resp);
		}
		
	}
	
	private int onApprove(Connection con,TUserinfo userinfo, ClientRequest req,ServerResponse resp) throws Exception {

		try{
			
			ParamCommand pc = (ParamCommand)req.commandAt(2);
			String invoiceid = pc.getValue("invoiceid");
			// A negative result stops approval before anything is written, on the grounds that the
			// page's copy of the invoice no longer matches the database.
			int t = SuService.getUsestatus(con, "t_su_invoice", "invoiceid",invoiceid, true);
			if(t < 0){
				throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
			}
			String billtypes = pc.getValue("billtypes");
			String accyear = pc.getValue("accyear");	//会计年度
			String accmonth = pc.getValue("accmonth");	//会计期间
			String supplyid = pc.getValue("supplyid");
			String payflag = pc.getValue("payflag");	//auto pay
			DBTableModel paydm = null;
			// If payflag is null, equals throws and the catch below reports it as an error; when
			// it is not "1", paydm stays null.
			if(payflag.equals("1")){
				DataCommand dc = (DataCommand)req.commandAt(3);
				paydm = dc.getDbmodel();
			}
			// Only billtypes "1" does any work; "2" and any other value still answer "+OK" with
			// nothing changed.
			if(billtypes.equals("1")){
				suInvApp(con,userinfo,invoiceid,accyear,accmonth,payflag,paydm,supplyid);//采购发票
			}else if(billtypes.equals("2")){

			}
			resp.addCommand(new StringCommand("+OK"));

		}catch(Exception e){
			// Exceptions are turned into a "-Error:" reply rather than rethrown, so callers see a
			// normal return and the int result is 0 either way.
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		return 0;
	}
	
	
	
	/**
	 * @param con
	 * @param userinfo
	 * @param invoiceid
	 * @param accyear
	 * @param accmonth
	 * @param payflag	是否生成付款单
	 * @param paydm		付款单主表
	 * @param supplyid	供应商ID
	 * @throws Exception
	 */
	public void suInvApp(Connection con,TUserinfo userinfo,String invoiceid,String accyear,String accmonth,String payflag,DBTableModel paydm,String supplyid) throws Exception {
		
		//生成调整单
		
		GenSuAdjustOrFee.SuInvGenAdjust(con,userinfo,invoiceid);
		// The adjustment is generated before the payment, and both run before the detail lines are
		// checked.
		if(payflag.equals("1")){
			GenSuPay.autoGenPay(con, userinfo, paydm, invoiceid);
		}

		SqlSelect sc = new SqlSelect();
		sc.table("t_su_invoice_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("invoiceid","=",invoiceid,0));
		DBTableModel dm = null;
		dm = SqlExecHelper.doSelect(con,sc);
		// By the time an empty detail set raises this error, the adjustment and optional payment
		// calls above have already run.
		if(dm == null || dm.getRowCount() == 0){
			throw new Exception("提示：没有找到采购发票单ID:"+invoiceid);
		}
		
		for(int i =0;i<dm.getRowCount();i++){
			String goodsid = dm.getItemValue(i, "goodsid");			//货品主键
			String goodsunitid = dm.getItemValue(i, "goodsunitid");	//单位ID
			String useprice = dm.getItemValue(i, "useprice");		//单价
			String goodsuseunitid = dm.getItemValue(i, "goodsuseunitid");	//提单单位ID
			// Converts the line price to the base unit, e.g. a useprice of 24 with a conversion
			// rate of 12 gives a price of 2, computed to 10 decimal places.
			String converrate = UnitService.getConverrate(con, userinfo.getAccountsetid(), goodsuseunitid);
			String price = DecimalHelper.divide(useprice,converrate,10);
			//更新最新成交价
			GoodsPriceService.updateSuLastPrice(con, userinfo, supplyid,goodsid,goodsunitid,price);
		}
		
		// The status changes only after every line's price update has succeeded.
		updateSuInvUsetatus(con, userinfo,invoiceid,true);
		
	}
	
	private int onUnApprove(Connection con,TUserinfo userinfo, ClientRequest req,ServerResponse resp) throws Exception {
		try{
			ParamCommand pc = (ParamCommand)req.commandAt(2);
			String invoiceid = pc.getValue("invoiceid");	//主键值
			String billtypes = pc.getValue("billtypes");
			if(billtypes.equals("1")){	//采购发票
				suInvUnApp(con, userinfo, invoiceid);
			}else if(billtypes.equals("2")){	//运费发票
				
			}
			resp.addCommand(new StringCommand("+OK"));
		}catch(Exception e){
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		return 0;
	}
	
	/**
	 * 采购发票弃审
	 * @param con
	 * @param userinfo
	 * @param invoiceid invoice主键
	 * @throws Exception 
	 */
	public void suInvUnApp(Connection con,TUserinfo userinfo,String invoiceid)throws Exception{
		
		SqlSelect sc = new SqlSelect();
		sc.table("t_su_invoice_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("invoiceid","=",invoiceid,0));
		// Locks the detail rows for the rest of the transaction while they are checked and the
		// reversal runs.
		sc.setForupdate(true);
		DBTableModel dm = null;
		dm = SqlExecHelper.doSelect(con,sc);
		if(dm == null || dm.getRowCount() == 0){
			throw new Exception("提示：没有找到采购发票单ID:"+invoiceid);
		}
		int count = dm.getRowCount();
		String purchaseid="";
		for(int i=0;i<count;i++){
			String invoicedtlid = dm.getItemValue(i, "invoicedtlid");
			String sourceid = dm.getItemValue(i, "sourceid");
			String ordersmoney = dm.getItemValue(i, "ordersmoney");	
			// A null ordersmoney counts as no payment; any nonzero amount on any line blocks
			// unapproval.
			if(ordersmoney != null && DecimalHelper.comparaDecimal(ordersmoney,"0")!=0){
				throw new Exception("发票已经生成付款单不能弃审!");
			}
			// Finds a purchase of billtypes "4" whose detail line has sourcetable "13" and the
			// same sourceid as this invoice line.
			SqlJoinSelect sad = new SqlJoinSelect();
			sad.table("t_su_purchase a");
			sad.table("t_su_purchase_dtl b");
			sad.addSelectcolumn("a.purchaseid");
		    sad.where.addJoincond(new SqlWhereJoincond("a.purchaseid","b.purchaseid"));
		    sad.where.addSubcond(new SqlWheresubcond("a.billtypes","=","4",0));
		    sad.where.addSubcond(new SqlWheresubcond("b.sourcetable","=","13",0));
		    sad.where.addSubcond(new SqlWheresubcond("b.sourceid","=",sourceid,0));

			DBTableModel sddm = SqlExecHelper.doSelect(con,sad);
			if(sddm != null && sddm.getRowCount() > 0){
				purchaseid = sddm.getItemValue(0,"purchaseid");
				// Stops at the first match, so at most one linked purchase is reversed, even if
				// several lines point to different ones.
				break;
		    }		
		}
		// When no line matched, purchaseid stays empty and only the status reset runs.
		if(purchaseid !=null && purchaseid.length() > 0){
		    SuPurHandleProcessor supro = new SuPurHandleProcessor();
			// The purchase's approval is reversed with false before its rows are deleted.
			supro.suAdjApp(con, userinfo, purchaseid, false);
			GenSuAdjustOrFee.delSuPur(con, purchaseid);
		}
		updateSuInvUsetatus(con, userinfo,invoiceid,false);
		
	}
	
	//修改采购发票的审核状态
	private void updateSuInvUsetatus(Connection con,TUserinfo userinfo,String invoiceid,boolean appflag) throws Exception{
		String usestatus = "";
		String appmanid = "";
		String appdate = "";
		// Approval records the operator and operate date; unapproval clears both to empty strings
		// alongside status "0".
		if(appflag){
			usestatus = "1";
			appmanid = userinfo.getOperatorid();
			appdate = userinfo.getOperatedate();
		}else{
			usestatus = "0";
			appmanid = "";
			appdate = "";
		}

		SqlUpdate su = new SqlUpdate();
		su.table("t_su_invoice");
		su.addColumnvalue(new SqlUpdateColumnvalue("usestatus",usestatus,0));
		su.addColumnvalue(new SqlUpdateColumnvalue("appmanid",appmanid,0));
		su.addColumnvalue(new SqlUpdateColumnvalue("appdate",appdate,2));
		su.where.addSubcond(new SqlWheresubcond("invoiceid","=", invoiceid,0));
		SqlapiFactory.getDefault().execUpdate(con, su);
	}
}
