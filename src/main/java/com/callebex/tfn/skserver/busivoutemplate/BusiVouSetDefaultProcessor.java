/*
 * Handles the command that marks one voucher template as the default for its type within the
 * user's account set. Both updates run on one connection and are committed together. Either the
 * new flag and the clearing of the others both take effect, or any exception rolls both back and
 * the client gets an "-Error:" reply.
 */
package com.callebex.tfn.skserver.busivoutemplate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

/**
 * 设置默认凭证模版
 *
 */
public class BusiVouSetDefaultProcessor extends RequestProcessorAdapter
{

	private String COMMAND_DEFAULT = "BUSI:设置默认凭证模版";

	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		if (req.getCommand().equals(COMMAND_DEFAULT)) { // 处理命令
			// Parameters come from the second command of the request. typeid is used only by the
			// clearing step, while seqid picks the template in both steps.
			ParamCommand pc = (ParamCommand)req.commandAt(1);
			String typeid = pc.getValue("typeid");
			String seqid = pc.getValue("seqid");
			String flag = pc.getValue("flag");
			
			Connection con = null;
		 	try
		 	{
				con = this.getConnection();
				// 修改默认标记
				{	
					SqlUpdate update = new SqlUpdate();
					update.table = new SqlTable("t_busi_voutemplate_doc");
					update.columnvalue("defaultflag",flag,0);
					update.where("accountsetid",userinfo.getAccountsetid());
					update.where("seqid",seqid);
					SqlapiFactory.getDefault().execUpdate(con, update);					
				}
				// 把相同类型的其它凭证模版的默认标记清除
				{
					// This step runs whatever value flag holds, so sending flag "0" leaves no
					// default among templates of that type. The seqid <> condition keeps the row
					// just updated out of the clearing.
					SqlUpdate update = new SqlUpdate();
					update.table("t_busi_voutemplate_doc");
					update.columnvalue("defaultflag", "0", 0);
					update.where.addSubcond (new SqlWheresubcond ("accountsetid", "=", userinfo.getAccountsetid(), 0));
					update.where.addSubcond (new SqlWheresubcond ("typeid", "=", typeid, 0));
					update.where.addSubcond (new SqlWheresubcond ("seqid", "<>", seqid, 0));
					SqlapiFactory.getDefault().execUpdate(con, update);
				}
				
				con.commit();
				resp.addCommand(new StringCommand("+OK"));
			}
			catch(Exception e) {
				if (con != null) con.rollback();
				e.printStackTrace();
				resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			}
		 	finally {
		 		if (con != null) close(con);
		 	}			
		}
		return 0;
	}
	
	
}
