/*
 * Answers the voucher-number query. From the account set, year, month and voucher type it fetches
 * the serial number through TSerialnumService and looks up the configured serial length for that
 * account set and type. It then passes both to insertZero and returns the result as the serialnum
 * parameter.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.StringUtil;
import com.callebex.tfn.gl.server.voucherhelper.service.TSerialnumService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 凭证录入、获取凭证号
 */
public class VoucherSerinumAction extends ServerAction {
  private static final String action_name = "凭证.查询凭证号";
  public VoucherSerinumAction() {
    super(action_name);
  }
  Category logger = Category.getInstance(VoucherSerinumAction.class);
  public int process(Connection con, TUserinfo userinfo, ClientRequest req,
                     ServerResponse resp, String tablename,ServerEvent event) throws Exception {
    ParamCommand pc = (ParamCommand) req.commandAt(1);
     String accountsetid = pc.getValue("accountsetid");
     String accyear = pc.getValue("accyear");
     String accmonth = pc.getValue("accmonth");
     String vouchertypeid = pc.getValue("vouchertypeid");
     try {
       String serialnum = TSerialnumService.getSerialnum(con, accountsetid, accyear, accmonth, vouchertypeid);
	   int serialnumlen = 0;
       DBTableModel dm = TSerialnumService.getSerialnumlen(con, accountsetid, vouchertypeid);
	   // No length row for the account set and type means the length was never set, so 4 is used;
	   // a row holding serialnumlen 6 gives 6.
	   if(dm == null || dm.getRowCount() == 0)
	   {//说明帐套属性里面的长度值没有设置
		   serialnumlen = 4;/*不设置则默认是4*/
	   }
	   else
	   {
	   	   String len = dm.getItemValue(0,"serialnumlen");
		   // A missing or non-numeric length makes parseInt throw, and the catch turns that into a
		   // -Error reply and a return of -1.
		   serialnumlen = Integer.parseInt(len);
	   }
	   serialnum = StringUtil.insertZero(serialnum,serialnumlen);
       ParamCommand rpcmd = new ParamCommand();
         // The success reply is +OK followed by one parameter command holding serialnum.
         resp.addCommand(new StringCommand("+OK"));
         resp.addCommand(rpcmd);
         rpcmd.addParam("serialnum",serialnum);
       return 0;
     }
     catch (Exception e)
     {
       con.rollback();
       logger.error(e);
       resp.addCommand(new StringCommand(new StringBuilder("-Error:").append(e.getMessage()).toString()));
       return -1;
     }
  }
}
