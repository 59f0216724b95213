/*
 * Approves and unapproves a fee invoice in t_su_invoice, using the connection handed in by the
 * base class. onProcess reads the action word from the second request command and dispatches on
 * it. Each action first checks the stored usestatus, then changes the linked documents, then sets
 * or clears the invoice's status, approver and approval date through updateSuInvUsetatus. On
 * success each action commits and replies "+OK"; on failure it rolls back and replies with the
 * exception message, so the linked changes and the status update stand or fall together.
 */
package com.callebex.tfn.suserver.sufee;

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
import com.callebex.tfn.suserver.suinvoice.GenSuAdjustOrFee;
import com.callebex.tfn.suserver.suinvoice.GenSuPay;
import com.callebex.tfn.suserver.supur.SuPurHandleProcessor;
import com.callebex.tfn.suserver.suservice.SuCmdHandleProcessor;
import com.callebex.tfn.suserver.suservice.SuService;

import java.sql.Connection;

/**
 * 采购费用命令处理
 */

public class SuFeeHandleProcessor extends SuCmdHandleProcessor {

	/**
	 * onProcess compares the action word against these two values; any other word does nothing and
	 * adds nothing to the response.
	 */
	private static String CMD_APPROVE = "审核"; 
	private static String CMD_UNAPPROVE = "弃审";	
	
	protected String getSmartCommand() {
		return "SU:采购费用命令处理";
	}

    
   	protected void onProcess(Connection con,
			TUserinfo userinfo, ClientRequest req, ServerResponse resp)
					throws Exception {		
   		
   		//首先执行基类的onProcess方法
   		super.onProcess(con, userinfo, req, resp);
   		
   		// The second command must be a StringCommand; this cast and the comparisons below run
   		// outside any try in this class, so a wrong type or a null string propagates to the
   		// caller.
   		String data=((StringCommand)req.commandAt(1)).getString();
		
		if(data.equals(CMD_APPROVE))	
		{
			this.onApprove(con, userinfo, req, resp);
		}
		else if(data.equals(CMD_UNAPPROVE))
		{
			this.onUnApprove(con, userinfo, req, resp);
		}
	}
   	
   
   	//审核
   	private void onApprove(Connection con,
			TUserinfo userinfo, ClientRequest req, ServerResponse resp)
					throws Exception {
		
   		// Approval expects invoiceid and payflag in the third command and, when payflag is "1",
   		// the payment rows in a fourth command, a DataCommand.
   		ParamCommand pc = (ParamCommand) req.commandAt(2);
		String invoiceid=pc.getValue("invoiceid");
		String payflag=pc.getValue("payflag");
		try {	
   		//判断该单据状态是否已变化，若被其他人修改则异常退出
   		
   			String usestatus=SuService.getUsestatus(con, "t_su_invoice", "invoiceid", invoiceid).getItemValue(0, "usestatus");
   			// Only an invoice whose stored usestatus is "0" can be approved; one already approved
   			// (set to "1" by updateSuInvUsetatus) is refused with the reload message.
   			if(!"0".equals(usestatus))
   				throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
   		
   			//Step 1：根据费用单生成采购单据
   			GenSuAdjustOrFee.feeGenPur(invoiceid,con,userinfo);
   		
   			//Step 2：如果支付标志为“是”，则生成付款单
   			if(payflag.equals("1")){
   				DataCommand dc=(DataCommand)req.commandAt(3);
   				DBTableModel paydm=dc.getDbmodel();
   				GenSuPay.autoGenPay(con,userinfo, paydm, invoiceid);
   			}
   			
   			//Step 3: 更新该采购发票的单据状态，并更新审核人和审核日期.
   			updateSuInvUsetatus(con,userinfo,invoiceid,true);
   		
   			// The commit follows all three steps, so purchase generation, payment and the status
   			// update are kept or discarded as one unit.
   			con.commit();
   		
	   		resp.addCommand(new StringCommand("+OK"));

   		}
		catch (Exception e) {
			e.printStackTrace();
			// The rollback discards whatever earlier steps of this approval had already written.
			con.rollback();
			resp.addCommand(new StringCommand(e.getMessage()));
		}
		
	}
   
   
   	//弃审
   	private void onUnApprove(Connection con,
			TUserinfo userinfo, ClientRequest req, ServerResponse resp)
					throws Exception {
		
   		// Unapproval needs only invoiceid from the third command.
   		ParamCommand pc = (ParamCommand) req.commandAt(2);
		String invoiceid=pc.getValue("invoiceid");
		try {	
   		//判断该单据状态是否已变化，若被其他人修改则异常退出  		
   			int t=SuService.getUsestatus(con, "t_su_invoice", "invoiceid", invoiceid,false);
   			// This overload returns a number instead of the status row; a negative value is
   			// treated as a document changed by someone else.
   			if(t<0)
   				throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
   			
   			//查找该费用单的细单
            SqlSelect sc = new SqlSelect();
            sc.table("t_su_invoice_dtl");
            sc.addSelectcolumn("*");
            sc.where.addSubcond(new SqlWheresubcond("invoiceid", "=",
               invoiceid, 0));
            // FOR UPDATE locks the detail rows until the commit or rollback below, so another
            // session cannot change them during the checks.
            sc.setForupdate(true);
            DBTableModel dm = null;
            dm = SqlExecHelper.doSelect(con, sc);
            
            if (dm == null || dm.getRowCount() == 0) {
   	            throw new Exception("没有找到采购发票单ID:" + invoiceid + "对应的细单");
            }
            else{
            	int count=dm.getRowCount();
            	
            	String purchaseid="";
            	
            	// The loop stops at the first detail whose source yields a purchase; details after
            	// it are neither checked for ordersmoney nor searched.
            	for(int i=0;i<count;i++){            		
            		dm.getItemValue(i, "invoicedtlid");
            		
            		String ordersmoney=dm.getItemValue(i,"ordersmoney");	  		
            		String sourceid = dm.getItemValue(i,"sourceid");            
            		
            		// A non-null ordersmoney that compares unequal to "0" aborts the whole
            		// unapproval before any write is made.
            		if(ordersmoney!=null&&DecimalHelper.comparaDecimal(ordersmoney, "0")!=0)//不可弃审
        	    		throw new Exception("费用已经生成付款单不能弃审!");
            		
            		//查找费用对应的申领单,取找到的第一张
            		SqlJoinSelect sad=new SqlJoinSelect();
            		// The join finds a purchase header with billtypes "3" whose detail points back
            		// to this fee detail's sourceid; only the purchaseid in the first row is
            		// taken.
            		sad.table("t_su_purchase a");
            		sad.table("t_su_purchase_dtl b");
            		sad.addSelectcolumn("a.purchaseid");
            		sad.where.addJoincond(new SqlWhereJoincond("a.purchaseid", "b.purchaseid"));
            		sad.where.addSubcond(new SqlWheresubcond("a.billtypes","=","3",0));
            		sad.where.addSubcond(new SqlWheresubcond("b.sourcetable","=","13",0)); //费用申领
            		sad.where.addSubcond(new SqlWheresubcond("b.sourceid","=",sourceid,0));
            		
            		DBTableModel sddm=SqlExecHelper.doSelect(con, sad);
            		
            		if(sddm!=null&&sddm.getRowCount()>0){
            			purchaseid=sddm.getItemValue(0,"purchaseid");
            			break;
            		}
            	} 
            	           	
            	// When no purchase is found, purchaseid stays empty and only the invoice status is
            	// reset.
            	if(purchaseid!=null&&purchaseid.length()>0){
            		//采购申领单(费用申领)取消审核
	        		SuPurHandleProcessor supro=new SuPurHandleProcessor();
	        		// Approval on the found purchase is withdrawn with the false flag before the
	        		// purchase is deleted, and both happen inside this transaction.
	        		supro.suFeeApp(con, userinfo, purchaseid, false);
	        			        			             		
	        		//删除该采购申领单
	        		GenSuAdjustOrFee.delSuPur(con, purchaseid);
	        		
            	}
           	
            	//更新该采购发票的单据状态，并清空审核人和审核日期.
        		updateSuInvUsetatus(con,userinfo,invoiceid,false);
        		
        		con.commit();
        		resp.addCommand(new StringCommand("+OK"));
            }
		}
		catch (Exception e) {
			e.printStackTrace();
			con.rollback();
			resp.addCommand(new StringCommand(e.getMessage()));
		}
		
	}
   
   
   /**
    * Both branches write all three columns. Approving sets usestatus "1" and takes the operator id
    * and operate date from userinfo. Unapproving writes "0" and empty strings, so appflag false
    * clears appmanid and appdate.
    */
   private void updateSuInvUsetatus(Connection con,TUserinfo userinfo,String invoiceid,boolean appflag) throws Exception{
   		
   		String usestatus="";
   		String appmanid="";
   		String appdate="";
   		
  		if(appflag){//审核
   			usestatus="1";
   			appmanid=userinfo.getOperatorid();
   			appdate=userinfo.getOperatedate();
   		}
   		else{//弃审
   			usestatus="0";
   			appmanid="";
   			appdate="";
   		}   		
   		
   		//更新该采购发票的单据状态，并更新审核人和审核日期
   		SqlUpdate su=new SqlUpdate();
   		
   		su.table("t_su_invoice");   		
   		su.addColumnvalue(new SqlUpdateColumnvalue("usestatus",usestatus,0));
   		su.addColumnvalue(new SqlUpdateColumnvalue("appmanid",appmanid,0));
   		su.addColumnvalue(new SqlUpdateColumnvalue("appdate",appdate,2));
   		
   		su.where.addSubcond(new SqlWheresubcond("invoiceid","=",invoiceid,0));
   		
   		SqlapiFactory.getDefault().execUpdate(con, su);
   }
   
	
}
