/*
 * Handles the approve and unapprove commands for a sales invoice. onProcess reads the action word
 * from request command 1 and calls onApprove or onUnApprove; both read invoiceid from the
 * ParamCommand at index 2. Approval can first generate a receipt through GenSaRec from the
 * DataCommand at index 3. It then writes each detail's per-base-unit price to the customer's
 * last-price store and marks the invoice usable, stamped with the approver and date. Unapproval
 * refuses if any detail row has a nonzero ordersmoney, and otherwise clears the status and stamp.
 * Either branch reports back one StringCommand: "+OK" or the exception message.
 */
package com.callebex.tfn.saserver.sainvoice;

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
import com.callebex.tfn.baseserver.tfnhelperserver.GoodsPriceService;
import com.callebex.tfn.baseserver.tfnhelperserver.UnitService;
import com.callebex.tfn.saserver.saservice.SaCmdHandleProcessor;

import java.sql.Connection;

/**
 * 销售发票审核/弃审命令处理
 */
public class SaInvoiceHandleProcessor extends SaCmdHandleProcessor {
	private static String CMD_APPROVE = "审核";
	private static String CMD_UNAPPROVE = "弃审";
	protected String getSmartCommand() {
		return "SA:销售发票命令处理";
	}
	
	/**
	 * 命令1：StringCommand 审核CMD_APPROVE||弃审CMD_UNAPPROVE
	 * 命令2：ParamCommand 参数   invoiceid  --销售发票单id
	 * 					   	    payflag     --是否需要生成收款单  0：非1:是
	 * 					    billtypes    --单据（销售发票）类型 1普通销售发票2非普通销售发票
	 * 					    customid     -- 客户id
	 * 命令3：DataCommand   收款信息
	 * */
	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)throws Exception {
		super.onProcess(con,userinfo, req, resp);
		// Command 1 must be a StringCommand or the cast fails before dispatch. A word that matches
		// neither constant adds nothing to the response.
		StringCommand sw = (StringCommand)req.commandAt(1);
		if (sw.getString().equals(CMD_APPROVE))
			onApprove(con,userinfo, req, resp);
		//弃审
		else if (sw.getString().equals(CMD_UNAPPROVE))
			onUnApprove(con,userinfo, req, resp);
		
	}
	
	/**
	 * 弃审
	 * @param con
	 * @param userinfo
	 * @param req
	 * @param resp
	 * @return
	 * @throws Exception
	 */
	private int onUnApprove(Connection con,TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception{
		ParamCommand pc = (ParamCommand)req.commandAt(2);
		String invoiceid = pc.getValue("invoiceid");
		
		try{
			//判断发票是否已经生成收款单,若是生成了则不能弃审
			SqlSelect sc = new SqlSelect();
			sc.table("t_sa_invoice_dtl");
			sc.addSelectcolumn("*");
			sc.where.addSubcond(new SqlWheresubcond("invoiceid", "=", invoiceid, 0));
			// Asks for a locking select, so the detail rows checked below cannot change before the
			// status update runs.
			sc.setForupdate(true);
			DBTableModel dm = null;
			dm = SqlExecHelper.doSelect(con, sc);
			if ((dm == null) || (dm.getRowCount() == 0))
				throw new Exception("没有找到销售发票单ID:"+invoiceid+"对应的细单");
			
			int count = dm.getRowCount();
			for(int i=0;i<count;i++){
				String ordersmoney = dm.getItemValue(i, "ordersmoney");
				// Only equality with zero is tested, so a negative amount also blocks. For
				// example, ordersmoney "150.00" or "-20.00" throws, while "0" or null lets the
				// loop go on.
				if ((ordersmoney != null) && (DecimalHelper.comparaDecimal(ordersmoney, "0")!=0)){
					throw new Exception("发票已经生成收款单不能弃审!");
				}
			}
			
			// Reached only when every row passed. usestatus goes to "0" and appmanid and appdate
			// become empty strings.
			updateSaInvUsetatus(con, userinfo, invoiceid, false);
			resp.addCommand(new StringCommand("+OK"));
			return 0;
		}catch(Exception e){
			e.printStackTrace();
			resp.addCommand(new StringCommand(e.getMessage()));
		}
		return 0;
 	}
	
	
	
	private int onApprove(Connection con,TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception{
		
		ParamCommand pc = (ParamCommand)req.commandAt(2);
		String invoiceid = pc.getValue("invoiceid");
		String payflag = pc.getValue("payflag");
		String billtypes = pc.getValue("billtypes");
		String customid = pc.getValue("customid");
		try{
			//收款信息
			DBTableModel recdm = null;
			// payflag must be non-null or the NullPointerException is caught and returned as the
			// message. Any value other than "1" leaves recdm null and never reads command 3.
			if (payflag.equals("1")){
				DataCommand dc = (DataCommand)req.commandAt(3); 
				recdm = dc.getDbmodel();
			}
			//审核
			execAppro(con,userinfo, billtypes, payflag, invoiceid, customid, recdm);
			
			// One commit covers the receipt, price and status writes. A failure anywhere in
			// execAppro rolls all of them back before the message is sent.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		}catch(Exception e){
			e.printStackTrace();
			con.rollback();
			resp.addCommand(new StringCommand(e.getMessage()));
		}
		return 0;
		
	}
	/**
	 * billtypes "1" and "2" run the same steps in the same order: receipt when payflag is "1",
	 * then prices, then status. Any other billtypes writes nothing, yet onApprove still commits
	 * and replies "+OK". The method neither commits nor rolls back itself.
	 */
	public void execAppro(Connection con,TUserinfo userinfo,String billtypes,String payflag,String invoiceid,String customid,DBTableModel recdm) throws Exception{
		
		//如果是普通发票且选择了生成收款单,同时接收了recdm生成收款单
		if (billtypes.equals("1")){
			if (payflag.equals("1")){
				GenSaRec.autoGenRec(con, userinfo, recdm, invoiceid);
			}
			
			//审核联动价格库
			updatePrice(con, userinfo, invoiceid, customid);
			
			//审核更新单据的可用不可用状态
			updateSaInvUsetatus(con, userinfo, invoiceid, true);
			
		}else if (billtypes.equals("2")){
			if (payflag.equals("1")){
				//生成收款单
				GenSaRec.autoGenRec(con, userinfo, recdm, invoiceid);
				
			}
			
			//审核联动价格库
			updatePrice(con, userinfo, invoiceid, customid);
			
			//审核更新单据的可用不可用状态
			updateSaInvUsetatus(con, userinfo, invoiceid, true);
		}
	}
	
	/**
	 * 用途:销售发票审核的时候更新客户最新售价
	 * @param con
	 * @param userinfo
	 * @param invoiceid
	 * @param customid
	 * @throws Exception 
	 */
	public void updatePrice(Connection con,TUserinfo userinfo,String invoiceid,String customid ) throws Exception{
	    
		//价格取使用单价除以使用计量单位转换率的值
		
		//查找细单
		SqlSelect sc = new SqlSelect();
		sc.table("t_sa_invoice_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("invoiceid", "=", invoiceid, 0));
		DBTableModel dm = null;
		dm = SqlExecHelper.doSelect(con, sc);
		if ((dm == null) || (dm.getRowCount() == 0))
			throw new Exception("提示：没有找到销售发票单"+invoiceid+"对应的数据:");
		
		for(int i=0;i<dm.getRowCount();i++){
			String goodsid = dm.getItemValue(i, "goodsid");//货品
			String goodsunitid = dm.getItemValue(i, "goodsunitid");//货品基本计量单位
			String useprice = dm.getItemValue(i, "useprice");//使用单价
			String goodsuseunitid = dm.getItemValue(i, "goodsuseunitid");//使用计量单位
			String converrate= UnitService.getConverrate(con, userinfo.getAccountsetid(), goodsuseunitid);//使用计量单位转换率
			// Converts the price to the base unit, kept to 10 decimals. For example, useprice 24
			// for a box with conversion rate 12 gives 24 / 12 = 2.0000000000 per base unit.
			String price = DecimalHelper.divide(useprice, converrate, 10);
			//调用价格更新公共函数
			GoodsPriceService.updateSaLastPrice(con, userinfo, customid, goodsid, goodsunitid, price);
		}
	}
	
	
	
	/**
	 * 用途:销售发票审核/弃审的时候更新发票可用状态及审核人、审核日期
	 * @param con
	 * @param userinfo
	 * @param invoiceid
	 * @param appflag true审核 false弃审
	 * @throws Exception
	 */
	private void updateSaInvUsetatus(Connection con,TUserinfo userinfo,String invoiceid,boolean appflag) throws Exception{
		String usestatus = "";
		String appmanid = "";
		String appdate = "";
		// Approval stamps the operator id and operating date from the session, not the system
		// clock.
		if (appflag){//审核
			usestatus = "1";
			appmanid = userinfo.getOperatorid();
			appdate = userinfo.getOperatedate();
		}else{//弃审
			usestatus = "0";
			appmanid = "";
			appdate = "";
		}
		
		//更新销售发票可用状态
		SqlUpdate su = new SqlUpdate();
		su.table("t_sa_invoice");
		su.addColumnvalue(new SqlUpdateColumnvalue("usestatus", usestatus,0));
		su.addColumnvalue(new SqlUpdateColumnvalue("appmanid", appmanid,0));
		su.addColumnvalue(new SqlUpdateColumnvalue("appdate", appdate,2));
		su.where.addSubcond(new SqlWheresubcond("invoiceid", "=", invoiceid, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);
		
	}
	
}
