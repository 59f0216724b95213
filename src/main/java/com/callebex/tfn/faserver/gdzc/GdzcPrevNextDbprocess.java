/*
 * Answers a client request to step from one asset card to the previous or next one. onProcess
 * reads pkid, flag, initflag and wheres from the request's second command. It builds a single
 * query on t_fa_card_v, limited to the user's account set, that finds the nearest cardid below
 * pkid when flag is "P" and above it otherwise. It replies "+OK" followed by that card as a data
 * command, or throws when no card lies in that direction.
 */
package com.callebex.tfn.faserver.gdzc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class GdzcPrevNextDbprocess extends SmartBaseProcessor {

	protected String getSmartCommand() { 
		return "FA:查询单张单据";
	}
	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception
	{
		//取参数
		ParamCommand pc = (ParamCommand ) req.commandAt(1);
		String pkid = pc.getValue("pkid");
		String flag = pc.getValue("flag");
		String initflag = pc.getValue("initflag");
		String wheres = pc.getValue("wheres");
    	DBTableModel mdm = null;
    	// With no starting card there is nothing to step from, so the method returns before adding
    	// any command to the response.
    	if (pkid == null || pkid.equals(""))
    	{
    		return;
    	}
    	
		//查询主记录。
		SqlSelect msc = new SqlSelect("t_fa_card_v");
		msc.addSelectcolumn("*");
		msc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
		if(wheres != null && wheres.length()>0){
			// The client's extra filter text is joined onto " 1 and " and attached as one more
			// condition, and only when it is non-empty.
			msc.where.addSubcond(new SqlWheresubcond("1", "=",new StringBuilder(" 1 and ").append(wheres).toString(),9));
		}
		// A descending order with cardid < pkid puts the closest earlier card first: for pkid 105
		// and cards 101, 103 and 107, "P" gives 103. Any other flag goes forward in ascending
		// order and gives 107.
		if (flag.equals("P"))
		{
			msc.where.addSubcond(new SqlWheresubcond("cardid", "<",pkid,1));
			msc.orderDesc("cardid");
		}
		else
		{
			msc.where.addSubcond(new SqlWheresubcond("cardid", ">",pkid,1));
			msc.orderAsc("cardid");
		}
		
		//初始状态时判断使用期间是否为空，若为空，则代表本期新增的卡片
		if (initflag.equals("0")){
			msc.where("nvl(accyear,0)", "0");
			msc.where("nvl(accmonth,0)", "0");
		}
		else{
			msc.where("accyear", userinfo.getAccyear());
			msc.where("accmonth", userinfo.getAccmonth());
		}
		
		mdm = SqlExecHelper.doSelectOne(con, msc);
		
		// An empty result means pkid is already at the edge in that direction, and the client is
		// told it is the first card for "P" and the last card otherwise.
		if (mdm == null || mdm.getRowCount() == 0)
		{
			if (flag.equals("P"))
			{
				throw new Exception("已经是第一张单据");
			}
			else
			{
				throw new Exception("已经是最后一张单据");
			}
		}
		else
		{
			//成功查询一条单据
			resp.addCommand(new StringCommand("+OK"));			

			//下发主表数据
			if(mdm != null){
				DataCommand dc1 = new DataCommand();
				dc1.setDbmodel(mdm);
				resp.addCommand(dc1);
			}

		}
	}
}
