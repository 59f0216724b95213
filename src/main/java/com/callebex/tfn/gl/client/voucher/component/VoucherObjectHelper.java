/*
 * Static helpers that each send one request through SendHelper, for the voucher date, the next
 * voucher number and the accounting period of a date. Each catches its own exceptions and logs
 * them. In those cases queryVoucherDate returns the operator date, queryNextSerialnum returns ""
 * and queryAccyearmonth returns null, so callers must handle those values.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;

import org.apache.log4j.Category;

public class VoucherObjectHelper {
	static Category logger = Category.getInstance(VoucherObjectHelper.class);
	/**
	 * 查询一个凭证的日期
	 */
	public static String queryVoucherDate(VoucherObject object){
		// Falls back to the operator date when sending fails or the status is not exactly "+OK";
		// otherwise it returns the string in response command 1.
		String accountsetid = object.getAccountsetid();
		ClientRequest req = new ClientRequest("CERT:查询凭证日期");
	    req.addCommand(new StringCommand(accountsetid));
	    ServerResponse resp =null;
	    try{
	      resp =SendHelper.sendRequest(req);
	    }catch ( Exception ex ){
	      logger.error( ex );
	    }
	    if(resp==null){
	      return object.getOperatedate();
	    }
	    String cmd = resp.getCommand();
	    if(!cmd.equals("+OK")){
	      logger.error(cmd);
	      return object.getOperatedate();
	    }
	    return ((StringCommand) resp.commandAt(1)).getString();
	}
	/**
	 * Sends the object's current account set, year and month with the given type, and reads
	 * "serialnum" from response command 1. A non-"+OK" status or any exception yields "", which
	 * initRecord stores as the voucher number.
	 */
	public static String queryNextSerialnum(VoucherObject object,String vouchertypeid){
	      ClientRequest req = new ClientRequest("CERT:查询凭证号");
	      ParamCommand pcmd = new ParamCommand();
	      req.addCommand(pcmd);
	      pcmd.addParam("accountsetid", object.getAccountsetid());
	      pcmd.addParam("accyear", object.getAccyear());
	      pcmd.addParam("accmonth", object.getAccmonth());
	      pcmd.addParam("vouchertypeid", vouchertypeid);
	      ServerResponse resp =null;
	      try{
	        resp =SendHelper.sendRequest( req );
	        String cmd = resp.getCommand();
	        if(!cmd.equals("+OK")){
	          logger.error(resp.getCommand());
	          return "";
	        }
	        ParamCommand rpcmd = (ParamCommand)resp.commandAt(1);
	        return rpcmd.getValue("serialnum");
	      }catch ( Exception ex ){
	        logger.error( "Error", ex );
	      }
	      return "";
	    }

	/**
	 * Does not check the status. Null comes back both when response command 1 has no rows and when
	 * any exception occurs, such as a failed cast, so null alone does not tell the two apart.
	 */
	public static TAccyearmonthInfo queryAccyearmonth(String accountsetid,String credate){
	      ClientRequest req = new ClientRequest("tfn:查询日期对应的会计期");
	      ParamCommand pcmd = new ParamCommand();
	      req.addCommand(pcmd);
	      pcmd.addParam("accountsetid",accountsetid);
	      pcmd.addParam("operatedate",credate);
	      ServerResponse resp;
	      try{
	        resp =SendHelper.sendRequest(req); //发送该请求
	        DataCommand rdcmd = (DataCommand)resp.commandAt(1);
	        DBTableModel accymdm = rdcmd.getDbmodel();
	        if(accymdm.getRowCount()<=0){
	          return null;
	        }
	        String accyear = accymdm.getItemValue(0,"accyear");
	        String accmonth = accymdm.getItemValue(0,"accmonth");

	        return new TAccyearmonthInfo(accyear,accmonth);
	      }catch (Exception ex ){
	        logger.error("error",ex);
	      }
	      
	      return null;
	 }
}
