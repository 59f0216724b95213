/*
 * Handles approval and un-approval of sales shipment and sales return documents. onProcess reads
 * the action word from command 1 and calls onApprove or onUnApprove. Each of those reads its
 * parameters from command 2 and optional payment rows from command 3, then picks the shipment path
 * (billtypes "1") or the return path ("2"). That path locks the detail rows, posts or cancels a
 * stock movement for each one, and ends by setting usestatus through updateSaUsetatus. The commit
 * happens only after all of this, and any exception becomes an "-Error:" reply.
 */
package com.callebex.tfn.saserver.sasell;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.saserver.saservice.SaCmdHandleProcessor;
import com.callebex.tfn.saserver.saservice.SaService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

/**
 * 销售发货命令处理过程
 */
public class SaSellHandleProcessor extends SaCmdHandleProcessor {
	
	/**
	 * Action words matched against command 1; for any other word this class adds no response.
	 */
	private static String CMD_APPROVE="审核";
	private static String CMD_UNAPPROVE="弃审";

	protected String getSmartCommand() {
		return "SA:销售发货命令处理";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		super.onProcess(con, userinfo, req, resp);
		// Command 1 must be a StringCommand; another type fails the cast before any dispatch.
		StringCommand sw = (StringCommand) req.commandAt(1);
		if(sw.getString().equals(CMD_APPROVE)){
			onApprove(con,userinfo,req,resp);
		}else if(sw.getString().equals(CMD_UNAPPROVE)){
			onUnApprove(con,userinfo,req,resp);
		}
	}

	
	/**
	 * Un-approval refuses a document whose details are already ordered, then reverses stock by
	 * bill type. payflag and paydm are read but the un-approve helpers do not act on them. The int
	 * result is always 0; success or failure is reported only through resp.
	 */
	private int onUnApprove(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		try {
			ParamCommand pc=(ParamCommand)req.commandAt(2);
			String sellid=pc.getValue("sellid");//销售单ID
			String payflag=pc.getValue("payflag");//是否已付款
			DataCommand dc=null;
			DBTableModel paydm=null;
			if(req.getCommandcount()>3){//如果客户端传递的有收付款明细，则有dataCommand
				dc=(DataCommand)req.commandAt(3);
				paydm=dc.getDbmodel();
			}
			// Checks the ordersqty column of t_sa_sell_dtl for this sellid, so a page showing
			// stale state cannot reverse an ordered document.
			boolean isordered=SaService.checkIsOrdered(con, "t_sa_sell_dtl", "sellid", sellid, "ordersqty");
			if(isordered){
				throw new Exception("该单据已经下单，其状态与数据库状态不一致，请重新打开页面！");
			}
			String billtypes=pc.getValue("billtypes");
			// A billtypes value other than "1" or "2" changes nothing, yet the code still commits
			// and replies "+OK".
			if(billtypes.equals("1")){
				saSellUnApp(con, userinfo, sellid, payflag, paydm);//销售发货单弃审
			}
			else if(billtypes.equals("2")){
				saBackSellUnApp(con,userinfo,sellid,payflag,paydm);//销售退货单弃审
			}
			// Commit is reached only if the chosen helper returns normally. A thrown exception
			// skips it and goes to the catch, which replies with the message.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		} catch (Exception e) {
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
		return 0;
		
	
	}

	/**
	 * Reverses a return document. The detail rows are locked with FOR UPDATE. Each row is rejected
	 * if recflag is "1" (booked) or ordersqty is not zero (invoiced); otherwise its type "4" stock
	 * movement is cancelled with false. Checks and cancellations run row by row, so a later row
	 * can still abort after earlier rows are cancelled, and commit is then skipped.
	 */
	private void saBackSellUnApp(Connection con,TUserinfo userinfo,String sellid,String payflag,DBTableModel paydm)throws Exception {
		//查询销售单明细数据
		SqlSelect sc=new SqlSelect();
		sc.table("t_sa_sell_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("sellid","=",sellid,0));
		sc.setForupdate(true);
		DBTableModel dm=null;
		dm=SqlExecHelper.doSelect(con, sc);
		if(dm==null||dm.getRowCount()==0){//没有销售退货单明细
			throw new Exception("提示：没有找到销售退货单ID:"+sellid);
		}
		int count=dm.getRowCount();
		for(int i=0;i<count;i++){
			String selldtlid=dm.getItemValue(i, "selldtlid");//销售单明细ID
			String recflag=dm.getItemValue(i,"recflag");//销售退货单明细是否已收款
			String ordersqty=dm.getItemValue(i,"ordersqty");
			if(recflag.equals("1")){
				throw new Exception("提示：退货单细单ID:"+selldtlid+"已经记账不能弃审");
			}
			if(DecimalHelper.comparaDecimal(ordersqty,"0")!=0){
				throw new Exception("提示：退货单细单ID:"+selldtlid+"已经开票不能弃审");
			}
			// Type code "4" is the return movement, matching the code used when the return was
			// approved.
			StioDbHelper.AppStIo(con, "4", selldtlid, false);//注销退货单出入库
		}
		// Resets the header to unapproved only after every detail passed.
		updateSaUsetatus(con, userinfo, sellid, false);
	}
	
	/**
	 * Mirrors saBackSellUnApp for shipments, using stock type code "3" in place of "4".
	 */
	private void saSellUnApp(Connection con,TUserinfo userinfo,String sellid,String payflag,DBTableModel paydm)throws Exception {
		//查询销售单明细数据
		SqlSelect sc=new SqlSelect();
		sc.table("t_sa_sell_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("sellid","=",sellid,0));
		sc.setForupdate(true);
		DBTableModel dm=null;
		dm=SqlExecHelper.doSelect(con, sc);
		if(dm==null||dm.getRowCount()==0){//没有销售发货单明细
			throw new Exception("提示：没有找到销售发货单ID:"+sellid);
		}
		int count=dm.getRowCount();
		for(int i=0;i<count;i++){
			String selldtlid=dm.getItemValue(i, "selldtlid");//销售单明细ID
			String recflag=dm.getItemValue(i,"recflag");//销售发货单明细是否已收款
			String ordersqty=dm.getItemValue(i,"ordersqty");
			if(recflag.equals("1")){
				throw new Exception("提示：发货单细单ID:"+selldtlid+"已经记账不能弃审");
			}
			if(DecimalHelper.comparaDecimal(ordersqty,"0")!=0){
				throw new Exception("提示：发货单细单ID:"+selldtlid+"已经开票不能弃审");
			}
			StioDbHelper.AppStIo(con, "3", selldtlid, false);//注销发货单出入库
		}
		updateSaUsetatus(con, userinfo, sellid, false);
	}

	/**
	 * Approval locks the header row and requires usestatus "0", so an already approved document is
	 * refused. busidate from that row dates any batch stock moves.
	 */
	private int onApprove(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		try {
			ParamCommand pc=(ParamCommand)req.commandAt(2);
			String sellid=pc.getValue("sellid");//销售单ID
			String payflag=pc.getValue("payflag");//是否已付款
			DataCommand dc=null;
			DBTableModel paydm=null;
			if(req.getCommandcount()>3){//如果客户端传递的有收付款明细，则有dataCommand
				dc=(DataCommand)req.commandAt(3);
				paydm=dc.getDbmodel();
			}
			SqlSelect se = new SqlSelect();
			se.addSelectcolumn("*");
			se.table("t_sa_sell");
			se.where("sellid", sellid);
			se.setForupdate(true);
			DBTableModel dm=null;
			// A failed select rolls back here and rethrows, so the outer catch then reports the
			// error.
			try {
				dm=SqlExecHelper.doSelect(con, se);
			} catch (Exception e) {
				e.printStackTrace();
				con.rollback();
				throw e;
			}
			// Row 0 is the single header for this sellid.
			String usestatus=dm.getItemValue(0, "usestatus");
			String busidate=dm.getItemValue(0, "busidate");
			if(!"0".equals(usestatus)){
				throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
			}
			String billtypes=pc.getValue("billtypes");
			String accyear=pc.getValue("accyear");
			String accmonth=pc.getValue("accmonth");
			if(billtypes.equals("1")){
				saSellApp(con, userinfo, sellid, accyear, accmonth, payflag, paydm, busidate);//销售发货单审核
			}
			else if(billtypes.equals("2")){
				saBackSellApp(con,userinfo,sellid,accyear,accmonth,payflag,paydm,busidate);//销售退货单审核
			}
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		} catch (Exception e) {
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
		return 0;
	}

	
	/**
	 * Approves a shipment. For each locked detail it posts the type "3" movement with true. When
	 * SA.12 is "1" it finds that movement's inout id and runs batch outbound keepout on busidate.
	 * After all rows, SA.10 = "1" triggers invoice generation with payflag and paydm. The header
	 * is marked approved last.
	 */
	private void saSellApp(Connection con,TUserinfo userinfo,String sellid,String accyear,String accmonth,String payflag,DBTableModel paydm,String busidate)throws Exception {
		//查询销售单明细数据
		SqlSelect sc=new SqlSelect();
		sc.table("t_sa_sell_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("sellid","=",sellid,0));
		sc.setForupdate(true);
		DBTableModel dm=null;
		dm=SqlExecHelper.doSelect(con, sc);
		if(dm==null||dm.getRowCount()==0){//没有销售发货单明细
			throw new Exception("提示：没有找到销售发货单ID:"+sellid);
		}
		int count=dm.getRowCount();
		for(int i=0;i<count;i++){
			String selldtlid=dm.getItemValue(i, "selldtlid");//销售单明细ID
			StioDbHelper.AppStIo(con, "3", selldtlid, true);//记账发货单出入库
			// SA.12 is re-read from the account set's parameters on every row.
			if(SysparamHelper.getParamValue(con, "SA.12", userinfo.getAccountsetid()).equals("1")){//启用批次存货
				// The inout id is looked up after posting, by the same type code and detail id.
				String inoutid=StioDbHelper.getInoutid(con,"3",selldtlid);
				StioDbHelper.keepout(con, userinfo, inoutid, busidate);//批次存货出库
			}
		}
		if(SysparamHelper.getParamValue(con, "SA.10", userinfo.getAccountsetid()).equals("1")){//自动生成		
			SaSellGenInvoice.saAutoGenInvoice(con, sellid,userinfo,payflag,paydm);//销售发票自动生成
		}
		updateSaUsetatus(con, userinfo, sellid, true);
	}
	
	
	/**
	 * Approves a return the same way with type "4", but uses keepin, so batch stock comes back in
	 * rather than going out.
	 */
	private void saBackSellApp(Connection con,TUserinfo userinfo,String sellid,String accyear,String accmonth,String payflag,DBTableModel paydm,String busidate)throws Exception {
		//查询销售单明细数据
		SqlSelect sc=new SqlSelect();
		sc.table("t_sa_sell_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("sellid","=",sellid,0));
		sc.setForupdate(true);
		DBTableModel dm=null;
		dm=SqlExecHelper.doSelect(con, sc);
		if(dm==null||dm.getRowCount()==0){//没有销售退货单明细
			throw new Exception("提示：没有找到销售退货单ID:"+sellid);
		}
		int count=dm.getRowCount();
		for(int i=0;i<count;i++){
			String selldtlid=dm.getItemValue(i, "selldtlid");//销售单明细ID
			StioDbHelper.AppStIo(con, "4", selldtlid, true);//记账退货单出入库
			if(SysparamHelper.getParamValue(con, "SA.12", userinfo.getAccountsetid()).equals("1")){//启用批次存货
				String inoutid=StioDbHelper.getInoutid(con,"4",selldtlid);
				StioDbHelper.keepin(con, userinfo, inoutid, busidate);//批次存货入库
			}
		}
		if(SysparamHelper.getParamValue(con, "SA.10", userinfo.getAccountsetid()).equals("1")){//自动生成		
			SaSellGenInvoice.saAutoGenInvoice(con, sellid,userinfo,payflag,paydm);//销售发票自动生成
		}
		updateSaUsetatus(con, userinfo, sellid, true);
	}


	

	/**
	 * appflag true sets usestatus "1" and stamps the operator id and operate date as approver.
	 * false sets "0" and blanks both, undoing an approval.
	 */
	private void updateSaUsetatus(Connection con,TUserinfo userinfo,String sellid,boolean appflag)throws Exception {
		String usestatus="";
		String appmanid="";
		String appdate="";
		if(appflag){
			usestatus="1";
			appmanid=userinfo.getOperatorid();
			appdate=userinfo.getOperatedate();
		}else{
			usestatus="0";
			appmanid="";
			appdate="";
		}
		SqlUpdate sa=new SqlUpdate();
		sa.table("t_sa_sell");
		sa.addColumnvalue(new SqlUpdateColumnvalue("usestatus",usestatus,0));
		sa.addColumnvalue(new SqlUpdateColumnvalue("appmanid",appmanid,0));
		sa.addColumnvalue(new SqlUpdateColumnvalue("appdate",appdate,2));
		sa.where.addSubcond(new SqlWheresubcond("sellid","=",sellid,0));
		// Runs on the caller's connection, so it shares the caller's transaction and is committed
		// or left uncommitted with the detail work.
		SqlapiFactory.getDefault().execUpdate(con,sa);
	}

}
