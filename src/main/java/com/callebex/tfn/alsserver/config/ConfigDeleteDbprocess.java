/*
 * Deletes one settings row picked by a flag and a key from the request. Flag "als" targets
 * t_als_case_item by itemid and first removes the t_als_case_budget rows with the same itemid.
 * Flag "rpt" targets t_als_report_col by colid. Either way the reply is "+OK".
 */
package com.callebex.tfn.alsserver.config;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

/**
 * <p>Description:删除分析方案具体设置& 报表数据项设置 </p>
 */
public class ConfigDeleteDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		
		return "ALS:删除报表分析设置";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		
		// The flag and the key are the request's second and third commands, both strings.
		String flag =  ((StringCommand) req.commandAt(1)).getString();
		String pkid  =  ((StringCommand) req.commandAt(2)).getString();
		String tablename="";
		String pkcolumn="";
		
		if(flag.equals("als")){
		  tablename="t_als_case_item"; //t_als_case_item为要删除的明细表名：分析数据项设置的项目为明细表名，报表数据项设置的项目为本身
		  pkcolumn="itemid";
		}else if(flag.equals("rpt")){
			tablename="t_als_report_col";
			pkcolumn="colid";
		}
		
		//删除明细预算
		if (flag.equals("als")) {
			// Budget rows keyed by the same itemid are removed before the item row itself.
			SqlDelete delete=new SqlDelete();
			delete.table=new SqlTable("t_als_case_budget");
			delete.where("itemid",pkid);
			SqlapiFactory.getDefault().execDelete(con, delete);
		}
		
		//删除明细
		SqlDelete delete=new SqlDelete();
		// The table and key column come from the flag branch above.
		delete.table=new SqlTable(tablename);
		delete.where(pkcolumn,pkid);
		SqlapiFactory.getDefault().execDelete(con, delete);
		resp.addCommand(new StringCommand("+OK"));

	}

}
