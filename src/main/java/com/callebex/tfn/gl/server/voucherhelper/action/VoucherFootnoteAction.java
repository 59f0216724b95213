/*
 * Saves or clears the review footnote of one voucher. The voucher id, footnote text and footnoter
 * id come from the request's second command. An empty or missing footnote clears all three
 * footnote columns; otherwise they are set, and the response carries "+OK" plus a flag. Any
 * exception rolls the connection back, answers "-Error:" with its message and returns -1.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VoucherFootnoteAction extends ServerAction 
{
	Category logger = Category.getInstance(VoucherFootnoteAction.class);
	
	private static final String action_name = "凭证.保存凭证审核批注";
	public VoucherFootnoteAction()
	{
		super(action_name);
	}
	
	public int process(Connection con , TUserinfo userinfo , 
			ClientRequest req , ServerResponse resp , String sqlalias ,
			ServerEvent svrevent)
	   	throws Exception
	{
		ParamCommand pc = (ParamCommand)req.commandAt(1);
		String voucherid = pc.getValue("voucherid");
		String footnote = pc.getValue("footnote");
		String footnoterid = pc.getValue("footnoterid");
		
		try
		{
			// Thrown inside the try so that a missing id still gets a rollback and an "-Error:"
			// response.
			if(voucherid == null || voucherid.length() == 0)
			{
				throw new Exception("没有找到凭证信息！");
			}
			String flag = "";
			
			//更新凭证表 
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("t_gl_voucher");
			// Clearing ignores any footnoterid sent, blanks footnote and footnoterid, and sets
			// isfootnote to "0"; flag mirrors isfootnote so the client can tell which of the two
			// happened.
			if(footnote == null || footnote.length() == 0)
			{
				flag = "0";
				update.columnvalue("footnote", "",1);
				update.columnvalue("footnoterid", "",0);
				update.columnvalue("isfootnote", "0",0);
			}
			else
			{
				flag = "1";
				update.columnvalue("footnote", footnote,1);
				update.columnvalue("footnoterid", footnoterid,0);
				update.columnvalue("isfootnote", "1",0);
			}
			update.where("voucherid", voucherid);
			SqlapiFactory.getDefault().execUpdate(con, update);
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(new StringCommand(flag));//0 删除标注 ， 1 保存标注
			// On success this action commits its own update instead of leaving that to the caller.
			con.commit();
			
		}
		catch(Exception e)
		{
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			return -1;
		}
		return 0;
	}
}
