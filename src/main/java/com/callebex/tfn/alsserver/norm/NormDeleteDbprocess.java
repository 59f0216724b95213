/*
 * Deletes the indicator setting rows in t_als_norm_item whose normid equals the string in the
 * request's second command, then replies "+OK". The where clause uses only that key; the caller's
 * account set is not part of the filter.
 */
package com.callebex.tfn.alsserver.norm;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

public class NormDeleteDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		
		return "ALS:删除指标分析设置";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		
		String normid=((StringCommand)req.commandAt(1)).getString();
		SqlDelete delete=new SqlDelete();
		delete.table=new SqlTable("t_als_norm_item");
		delete.where("normid",normid);
		SqlapiFactory.getDefault().execDelete(con, delete);
		resp.addCommand(new StringCommand("+OK"));

	}

}
