/*
 * Handles the delegated-sale command, approving or unapproving one sale document on a connection
 * supplied by the superclass. The string at request command 1 picks the action, and the parameter
 * command at index 2 supplies sellid, billtypes and, for approval, accyear and accmonth. Bill type
 * "3" (delivery) and "4" (return) both lock that document's detail rows in t_sa_sell_dtl and call
 * StioDbHelper.AppStIo once per row, passing that type code and true to approve or false to
 * unapprove. They then set usestatus and the approver fields on the t_sa_sell header through
 * updateSaUsetatus. Any failure is rolled back and its message is sent as the reply instead of
 * "+OK".
 */
package com.callebex.tfn.saserver.saentsell;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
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

public class SaEntSellHandleProcessor extends SaCmdHandleProcessor {
	/**
	 * Matched exactly against the string command at index 1; any other value makes onProcess do
	 * nothing beyond super.onProcess.
	 */
	private static String CMD_APPROVE="审核";
	private static String CMD_UNAPPROVE="弃审";
	public SaEntSellHandleProcessor() {
	}

	protected String getSmartCommand(){
		return "SA:委托销售命令处理";	
	}
    protected void onProcess(Connection con,TUserinfo userinfo,ClientRequest req,ServerResponse resp) throws Exception{
    	super.onProcess(con, userinfo, req,  resp);
    	StringCommand sw=(StringCommand)req.commandAt(1);
    	if(sw.getString().equals(CMD_APPROVE)){
    		onApprove(con,userinfo,req,resp);
    	}else if(sw.getString().equals(CMD_UNAPPROVE)){
    		onUnApprove(con,userinfo,req,resp);
    	}
    	
    }
	/**
	 * Refuses to start if SaService.checkIsOrdered reports ordersqty set on the document's
	 * details. A billtypes value other than "3" or "4" skips all stock work, yet the method still
	 * commits and replies "+OK".
	 */
	private int onUnApprove(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception{
    	try{
    		ParamCommand pc=(ParamCommand)req.commandAt(2);    	
        	String sellid=pc.getValue("sellid");
        	boolean isordered=SaService.checkIsOrdered(con,"t_sa_sell_dtl","sellid",sellid,"ordersqty");
            if(isordered)
            	throw new Exception("该单据已经下单，其状态与数据库状态不一致，请重新打开页面！");
        	//单据类型
        	String billtypes=pc.getValue("billtypes");
        	
        	// A missing billtypes value makes equals throw; the catch below rolls back and replies
        	// with the exception message.
        	if(billtypes.equals("3")){
        		//发货单
        		saEntSellUnApp(con,userinfo,sellid);	
        	}else if(billtypes.equals("4")){
        		//退货单
        		saEntBackSellUnApp(con,userinfo,sellid);
        	}
        	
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
	 * Same flow as saEntSellUnApp, but stock is released under type code "4".
	 */
	private void saEntBackSellUnApp(Connection con, TUserinfo userinfo, String sellid) throws Exception {
		//退货单
		SqlSelect sc = new SqlSelect();
    	sc.table("t_sa_sell_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("sellid", "=", sellid, 0));
		sc.setForupdate(true);
    	DBTableModel dm = null;
    	dm = SqlExecHelper.doSelect(con, sc);
		if(dm==null||dm.getRowCount()==0)
		{
	    	throw new Exception("提示：没有找到委托销售退货单ID:"+sellid);
		}
		int count=dm.getRowCount();
		for(int i=0; i<count; i++)
		{
			// A single row that is posted (recflag "1") or has a nonzero ordersqty aborts the
			// whole unapproval; stock already released for earlier rows is undone by the rollback
			// in onUnApprove.
			String selldtlid=dm.getItemValue(i,"selldtlid");
			String recflag=dm.getItemValue(i,"recflag");
			String ordersqty=dm.getItemValue(i, "ordersqty");
			//已经记账不能弃审
			if(recflag.equals("1"))
				throw new Exception("提示：退货单细单ID:"+selldtlid+"已经记账不能弃审");
			//已经开票不能弃审
			if(DecimalHelper.comparaDecimal(ordersqty,"0")!=0)
				throw new Exception("提示：退货单细单ID:"+selldtlid+"已经开票不能弃审");
			//弃审，释放库存
			StioDbHelper.AppStIo(con,"4",selldtlid,false);
		}
		// The header is reset only after every detail row has passed its checks and released its
		// stock.
		updateSaUsetatus(con,userinfo,sellid,false);
	}

	/** 弃审
	 *  检查是否已经记账或开票，已经记账或开票不能弃审
	 * */
	private void saEntSellUnApp(Connection con, TUserinfo userinfo, String sellid) throws Exception {
		SqlSelect sc = new SqlSelect();
    	sc.table("t_sa_sell_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("sellid", "=", sellid, 0));
		sc.setForupdate(true);
    	DBTableModel dm = null;
    	dm = SqlExecHelper.doSelect(con, sc);
		if(dm==null||dm.getRowCount()==0)
		{
	    	throw new Exception("提示：没有找到销售发货单ID:"+sellid);
		}
		int count=dm.getRowCount();
		for(int i=0; i<count; i++)
		{
			String selldtlid=dm.getItemValue(i,"selldtlid");
			String recflag=dm.getItemValue(i,"recflag");
			String ordersqty=dm.getItemValue(i, "ordersqty");
			//已经记账不能弃审
			if(recflag.equals("1"))
				throw new Exception("提示：退货单细单ID:"+selldtlid+"已经记账不能弃审");
			//已经开票不能弃审
			if(DecimalHelper.comparaDecimal(ordersqty,"0")!=0)
				throw new Exception("提示：退货单细单ID:"+selldtlid+"已经开票不能弃审");
			
			//弃审，释放库存
			StioDbHelper.AppStIo(con,"3",selldtlid,false);
		}
		updateSaUsetatus(con,userinfo,sellid,false);		
	}

    /**
     * Locks the header row with a select for update and requires usestatus "0" before any stock
     * moves. If the select fails, the inner catch rolls back and rethrows, and the outer catch
     * then rolls back again and replies with the message.
     */
    private int onApprove(Connection con,TUserinfo userinfo,ClientRequest req,ServerResponse resp) throws Exception{
    	try{
    		ParamCommand pc=(ParamCommand)req.commandAt(2);    	
        	String sellid=pc.getValue("sellid");
            SqlSelect se=new SqlSelect();
            se.addSelectcolumn("*");
            se.table("t_sa_sell");
            se.where("sellid", sellid);
            se.setForupdate(true);
            DBTableModel dm = null;
            try{
            	dm = SqlExecHelper.doSelect(con, se);
            } catch (Exception e) {
            	e.printStackTrace();
            	con.rollback();
            	throw e;
            }
            String usestatus=dm.getItemValue(0, "usestatus");
            // busidate comes from the locked header, not from the request, and is the date passed
            // to keepout and keepin.
            String busidate=dm.getItemValue(0, "busidate");
            if(!"0".equals(usestatus))
            	throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
            
        	//单据类型
        	String billtypes=pc.getValue("billtypes");
        	String accyear=pc.getValue("accyear");
        	String accmonth=pc.getValue("accmonth");
        	
        	if(billtypes.equals("3")){
        		//发货单
        		saEntSellApp(con,userinfo,sellid,accyear,accmonth,busidate);	
        	}else if(billtypes.equals("4")){
        		//退货单
        		saEntBackSellApp(con,userinfo,sellid,accyear,accmonth,busidate);
        	}
        	
        	resp.addCommand(new StringCommand("+OK"));
    	}catch(Exception e){
        	e.printStackTrace();
        	con.rollback();
        	resp.addCommand(new StringCommand(e.getMessage()));
    	}
    	return 0;
	}
    
    //销售发货单
	private void saEntSellApp(Connection con, TUserinfo userinfo,
			String sellid, String accyear, String accmonth,String busidate) throws Exception {
		SqlSelect sc = new SqlSelect();
    	sc.table("t_sa_sell_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("sellid", "=", sellid, 0));
		sc.setForupdate(true);
    	DBTableModel dm = null;
    	dm = SqlExecHelper.doSelect(con, sc);
		if(dm==null||dm.getRowCount()==0)
		{
	    	throw new Exception("提示：没有找到销售发货单ID:"+sellid);
		}
		int count=dm.getRowCount();
		for(int i=0; i<count; i++)
		{
			String selldtlid=dm.getItemValue(i,"selldtlid");
			// Each detail row is booked as an outgoing stock record under type "3". Parameter
			// SA.12 is read again for every row; when it is "1", the inout id created for that row
			// is looked up and passed to keepout with the header's business date.
			StioDbHelper.AppStIo(con,"3",selldtlid,true);
			//  参数 SA.12 为 1 时圈提出库
			if(SysparamHelper.getParamValue(con, "SA.12", userinfo.getAccountsetid()).equals("1")){
				String inoutid = StioDbHelper.getInoutid(con, "3", selldtlid);
				StioDbHelper.keepout(con, userinfo, inoutid, busidate);
			}
		}
		updateSaUsetatus(con, userinfo, sellid, true);
	}

	//销售退货单
	private void saEntBackSellApp(Connection con, TUserinfo userinfo,
			String sellid, String accyear, String accmonth,String busidate) throws Exception {
		SqlSelect sc = new SqlSelect();
    	sc.table("t_sa_sell_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("sellid", "=", sellid, 0));
		sc.setForupdate(true);
    	DBTableModel dm = null;
    	dm = SqlExecHelper.doSelect(con, sc);
		if(dm==null||dm.getRowCount()==0)
		{
	    	throw new Exception("提示：没有找到销售退货单ID:"+sellid);
		}
		int count=dm.getRowCount();
		for(int i=0; i<count; i++)
		{
			String selldtlid=dm.getItemValue(i,"selldtlid");
			// Mirrors saEntSellApp for returns: type code "4", and keepin instead of keepout when
			// SA.12 is "1".
			StioDbHelper.AppStIo(con,"4",selldtlid,true);
			//  参数 SA.12 为 1 时圈提入库
			if(SysparamHelper.getParamValue(con, "SA.12", userinfo.getAccountsetid()).equals("1")){
				String inoutid = StioDbHelper.getInoutid(con, "4", selldtlid);
				StioDbHelper.keepin(con, userinfo, inoutid, busidate);
			}
		}
		updateSaUsetatus(con,userinfo, sellid, true);
	}
    
    //修改单据使用状态
	private void updateSaUsetatus(Connection con, TUserinfo userinfo,
			String sellid, boolean appflag) throws Exception {
		// With appflag true, usestatus becomes "1" and the approver and date come from the current
		// operator; with false, usestatus becomes "0" and both fields are set to empty strings.
		String usestatus = "";
		String appmanid = "";
		String appdate = "";
		if (appflag) {
		    usestatus = "1";
		    //審核操作
		    appmanid = userinfo.getOperatorid();
		    appdate = userinfo.getOperatedate();
		} else {
		    usestatus = "0";
		    appmanid = "";
		    appdate = "";
		}
		
		SqlUpdate sa=new SqlUpdate();
		sa.table("t_sa_sell");
		sa.addColumnvalue(new SqlUpdateColumnvalue("usestatus", usestatus, 0));
		sa.addColumnvalue(new SqlUpdateColumnvalue("appmanid", appmanid, 0));
		sa.addColumnvalue(new SqlUpdateColumnvalue("appdate", appdate, 2));
		sa.where.addSubcond(new SqlWheresubcond("sellid","=",sellid, 0));
		
		// The update matches by sellid alone, and the number of rows it changes is not checked.
		SqlapiFactory.getDefault().execUpdate(con,sa);	
	}
}
