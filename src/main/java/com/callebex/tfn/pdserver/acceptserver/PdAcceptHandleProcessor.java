/*
 * Handles the approve and unapprove commands for product receipt bills, each run as one database
 * transaction on the given connection. onProcess lets the parent class run first, then reads the
 * command word at request position 1 and routes to onApprove or onUnApprove, which read the bill
 * parameters from position 2. Both check the bill header's status, then walk its detail rows by
 * bill type, calling StioDbHelper with code "20" for type "1" or "25" for type "2", and finally
 * rewrite the header's status, approver and date. A bill that passes every step is committed and
 * answered with "+OK"; any exception rolls back the transaction and sends the exception message
 * back as the reply.
 */
package com.callebex.tfn.pdserver.acceptserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.pdserver.pdservice.PdCmdHandleProcessor;
import com.callebex.tfn.pdserver.pdservice.PdService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Category;

/**
 * 产品入库单命令处理控制类。继承通用单据命令处理控制类。
 * 根据命令，调用相应方法，进行操作。
 *
 */
public class PdAcceptHandleProcessor extends PdCmdHandleProcessor
{
   Category logger = Category.getInstance(this.getClass());
   
   /**
    * Returns the fixed label this processor reports for itself.
    */
   protected String getSmartCommand(){
	   return  "PD:产品入库单命令处理"; 
   }
   
   /**
    * Both words are matched with equals against the string command at request position 1; any
    * other word makes this class add nothing to the response.
    */
   private static String CMD_APPROVE = "审核";
   private static String CMD_UNAPPROVE = "弃审";

  //命令分配器
   protected void onProcess(Connection con,TUserinfo userinfo,ClientRequest req, ServerResponse resp)throws Exception
   {
      // The parent's handling runs before the dispatch, on the same connection and response.
      super.onProcess(con,userinfo,req,resp);
      StringCommand sw = (StringCommand) req.commandAt(1);
      if(sw.getString().equals(CMD_APPROVE))
         onApprove(con,userinfo,req, resp);
      else if(sw.getString().equals(CMD_UNAPPROVE))
         onUnApprove(con,userinfo,req, resp);
   }
   
   //审核按钮处理方法
   private void onApprove(Connection con,TUserinfo userinfo,ClientRequest req, ServerResponse resp)throws SQLException
   {
     try{
	       // Position 2 must be a ParamCommand; a different type throws ClassCastException, which
	       // the catch below turns into a rollback and an error reply.
	       ParamCommand pc = (ParamCommand) req.commandAt(2);
	       
	       //获取单据信息
	       String acceptid = pc.getValue("acceptid");
	       String billtypes = pc.getValue("billtypes");
           String accyear = pc.getValue("accyear");
           String accmonth = pc.getValue("accmonth");
           String busidate = pc.getValue("busidate");
	       
	       //检测单据是否在临时态
	       boolean isapp = PdService.getUsestatus(con,"t_pd_accept","acceptid",acceptid,"0");
		   if(isapp==false)
		   {
			   throw new Exception("该单据的数据库状态不是临时，请重新打开界面"); 
		   }
	       
		   // A bill type other than "1" or "2" skips all detail work and the header update, yet
		   // still commits and replies "+OK".
		   if(billtypes.equals("1"))
		   {
		   acceptApp(con, userinfo, acceptid, accyear, accmonth,busidate);	
		   }
		   else if(billtypes.equals("2"))
		   {
			   acceptBackApp(con, userinfo, acceptid, accyear, accmonth,busidate);   
		   }
	       
		   // Commit happens only after every detail row and the header update succeed, so a
		   // failure on any row leaves the whole bill unchanged.
		   con.commit();        
		   resp.addCommand(new StringCommand("+OK"));		
		}catch(Exception e){
			e.printStackTrace();
	       // The exception's own message becomes the client reply, so the thrown texts above are
	       // what the user sees.
	       con.rollback();
	       resp.addCommand(new StringCommand(e.getMessage()));
		}
   }
   /**
    * Approves a type "2" bill: applies stock movement code "25" to each detail row, then marks the
    * header approved.
    */
   private void acceptBackApp(Connection con, TUserinfo userinfo,
		String acceptid, String accyear, String accmonth, String busidate) throws Exception {
	   SqlSelect sc = new SqlSelect();
	   sc.table("t_pd_accept_dtl");
	   sc.addSelectcolumn("*");
	   sc.where.addSubcond(
				new SqlWheresubcond("acceptid","=",acceptid,0)
	            );
	   // Locks the detail rows for the rest of the transaction so they cannot change while stock
	   // is applied.
	   sc.setForupdate(true);
	   DBTableModel dm = null;
	   dm = SqlExecHelper.doSelect(con,sc);	
	   if(dm==null || dm.getRowCount()==0)
	   {
	      throw new Exception("提示：没有找到产品入库单ID:"+acceptid+"的信息");    	 
	   } 
	   int count = dm.getRowCount();
       for(int i=0;i<count;i++)
       {
          String acceptdtlid = dm.getItemValue(i,"acceptdtlid");
          // The true flag applies the row's stock effect; the unapprove methods call the same
          // helper with false to reverse it.
          StioDbHelper.AppStIo(con,"25",acceptdtlid,true);
           
      	  // PD.01 is read again for every row, per account set; only when it equals "1" is the
      	  // movement record for this row looked up and booked with the bill's business date.
      	  if(SysparamHelper.getParamValue(con,"PD.01",userinfo.getAccountsetid()).equals("1")){
        	  //生成入库单 
        	  String inoutid = StioDbHelper.getInoutid(con, "25", acceptdtlid);
        	  StioDbHelper.keepin(con, userinfo, inoutid, busidate);
      	  }
       }
	   
	   // The header is switched to approved only after all rows have been applied.
	   updateAccUsetatus(con,userinfo,acceptid,true);
}

/**
 * Approves a type "1" bill the same way with code "20"; its result is always null and the caller
 * ignores it.
 */
private String acceptApp(Connection con, TUserinfo userinfo,
		String acceptid, String accyear, String accmonth, String busidate) throws Exception {
	   SqlSelect sc = new SqlSelect();
	   sc.table("t_pd_accept_dtl");
	   sc.addSelectcolumn("*");
	   sc.where.addSubcond(
				new SqlWheresubcond("acceptid","=",acceptid,0)
	            );
	   
	   DBTableModel dm = null;
	   dm = SqlExecHelper.doSelect(con,sc);	
	   if(dm==null || dm.getRowCount()==0)
	   {
	      throw new Exception("提示：没有找到产品入库单ID:"+acceptid+"的信息");    	 
	   } 
	   int count = dm.getRowCount();                                                 
       for(int i=0;i<count;i++)
       {
          String acceptdtlid = dm.getItemValue(i,"acceptdtlid");
          StioDbHelper.AppStIo(con,"20",acceptdtlid,true);
          
          if(SysparamHelper.getParamValue(con,"PD.01",userinfo.getAccountsetid()).equals("1")){
        	  //生成入库单 
        	  String inoutid = StioDbHelper.getInoutid(con, "20", acceptdtlid);
        	  StioDbHelper.keepin(con, userinfo, inoutid, busidate); 
          } 
       }
	   
	   updateAccUsetatus(con,userinfo,acceptid,true);
	   return null;
}

   private void onUnApprove(Connection con,TUserinfo userinfo,ClientRequest req, ServerResponse resp)throws SQLException
   {
     try{
	       ParamCommand pc = (ParamCommand) req.commandAt(2);
	       
	       //获取单据信息
	       String acceptid = pc.getValue("acceptid");
	       String billtypes = pc.getValue("billtypes");
	       //检测单据是否在审核状态
	       boolean isapp = PdService.getUsestatus(con,"t_pd_accept","acceptid",acceptid,"1");
		   if(isapp==false)
		   {
			   throw new Exception("该单据的数据库状态不是审核，请重新打开界面"); 
		   }

		   //判断审核的单据是否被分摊
		 boolean isfee =  checkIsfeeed(con,acceptid);
		   if(isfee)
		   {
			throw new Exception("该已经分摊，请重新打开界面"); 
		   }
		   
		   //修改t_pd_accept状态为临时
		   if(billtypes.equals("1"))
		   {
		   acceptUnApp(con, userinfo, acceptid);	
		   }
		   else if(billtypes.equals("2"))
		   {
			   acceptBackUnApp(con, userinfo, acceptid);   
		   }
	       
		   con.commit();        
		   resp.addCommand(new StringCommand("+OK"));		
		}catch(Exception e){
			e.printStackTrace();
	       con.rollback();
	       resp.addCommand(new StringCommand(e.getMessage()));
		}
   }
   
   /**
    * Returns true as soon as any detail row has feeflag "1"; a bill with no rows gives false.
    * Select failures are rethrown unchecked, which onUnApprove's catch still handles with a
    * rollback.
    */
   private boolean checkIsfeeed(Connection con, String acceptid)
	{
	   SqlSelect se = new SqlSelect();  
	   se.addSelectcolumn("*");
	   se.table("t_pd_accept_dtl");
	   se.where("acceptid",acceptid);
	   DBTableModel dm = null;
	try {
		dm = SqlExecHelper.doSelect(con,se);
	} catch (Exception e) {
		e.printStackTrace();
		throw new RuntimeException(e);
	}    
	if(dm.getRowCount() == 0)
	   return false;
	
	boolean isordered = false;
    for(int i=0;i<dm.getRowCount();i++){
    	String feeflag = dm.getItemValue(i, "feeflag");
    	if("1".equals(feeflag))
    		return true;
    }
    return false;
	}
   
   /**
    * Reverses a type "1" bill row by row, stopping on the first row already posted.
    */
   private void acceptUnApp(Connection con, TUserinfo userinfo, String acceptid) throws Exception
   {
	   SqlSelect sc = new SqlSelect();
	   sc.table("t_pd_accept_dtl");
	   sc.addSelectcolumn("*");
	   sc.where.addSubcond(
				new SqlWheresubcond("acceptid","=",acceptid,0)
	            );
	   sc.setForupdate(true);
	   DBTableModel dm = null;
	   dm = SqlExecHelper.doSelect(con,sc);	
	   if(dm==null || dm.getRowCount()==0)
	   {
	      throw new Exception("提示：没有找到产品入库单ID:"+acceptid+"的信息");    	 
	   } 
	   int count = dm.getRowCount();
       for(int i=0;i<count;i++)
       {
          String acceptdtlid = dm.getItemValue(i,"acceptdtlid");
          
          String recflag = dm.getItemValue(i,"recflag");
          // A posted row aborts the whole unapprove; for example, with rows A (recflag "0") then B
          // ("1"), A is reversed and then B throws, and the rollback undoes A.
          if(recflag.equals("1")){
      		throw new Exception("提示：入库单细单ID:"+acceptdtlid+"已经记账不能弃审");		
      		} 
          
          StioDbHelper.AppStIo(con,"20",acceptdtlid,false);
       }
	   
	   // For normal receipts the stock effect is reversed with the "20" code, then the header status is reset.
	   updateAccUsetatus(con,userinfo,acceptid,false);
   }
   
   /**
    * Mirror of acceptUnApp for type "2" bills, reversing with code "25".
    */
   private void acceptBackUnApp(Connection con, TUserinfo userinfo,
		String acceptid) throws Exception
   {
	   SqlSelect sc = new SqlSelect();
	   sc.table("t_pd_accept_dtl");
	   sc.addSelectcolumn("*");
	   sc.where.addSubcond(
				new SqlWheresubcond("acceptid","=",acceptid,0)
	            );
	   sc.setForupdate(true);
	   DBTableModel dm = null;
	   dm = SqlExecHelper.doSelect(con,sc);	
	   if(dm==null || dm.getRowCount()==0)
	   {
	      throw new Exception("提示：没有找到产品入库单ID:"+acceptid+"的信息");    	 
	   } 
	   int count = dm.getRowCount();
       for(int i=0;i<count;i++)
       {
          String acceptdtlid = dm.getItemValue(i,"acceptdtlid");
          
          String recflag = dm.getItemValue(i,"recflag");
          if(recflag.equals("1")){
      		throw new Exception("提示：进货单细单ID:"+acceptdtlid+"已经记账不能弃审");		
      		}
          
          StioDbHelper.AppStIo(con,"25",acceptdtlid,false);
       }
	   
	   // The header goes back to status "0" only after every row has been reversed.
	   updateAccUsetatus(con,userinfo,acceptid,false);
}
   
  //修改入库单的审核状态、审核人和审核日期
 private void updateAccUsetatus(Connection con, TUserinfo userinfo,
		String acceptid, boolean appflag) throws Exception {
	 String usestatus = "";
	 String appmanid = "";
	 String appdate = "";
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
     su.table("t_pd_accept");
     
     su.addColumnvalue(
                 new SqlUpdateColumnvalue("usestatus", usestatus, 0)
               ); 
     su.addColumnvalue(
             new SqlUpdateColumnvalue("appmanid", appmanid, 0)
           ); 
     su.addColumnvalue(
             new SqlUpdateColumnvalue("appdate", appdate, 2)
           ); 
     
     su.where.addSubcond(
               new SqlWheresubcond("acceptid", "=", acceptid, 0)
             );

     // Runs on the caller's connection without committing, so the header change commits or rolls
     // back together with the detail rows.
     SqlapiFactory.getDefault().execUpdate(con, su);
}

}
