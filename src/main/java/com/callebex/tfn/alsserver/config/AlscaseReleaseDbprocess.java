/*
 * Resets the caller's account set to the default analysis schemes for a trade mode sent by the
 * client. It calls AnalysisImpHelp's delete routine and then its import routine, both with the
 * caller's account set id, passing the requested mode to the import. It then records that mode in
 * acctrade on the account set row and replies "+OK". All three steps run on the same connection
 * that is passed in.
 */
package com.callebex.tfn.alsserver.config;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.alsserver.alsimp.AnalysisImpHelp;

import java.sql.Connection;

/**
 * <p>Description: 分析方案重置</p>
 */
public class AlscaseReleaseDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		
		return "ALS:报表分析重置缺省发布";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		
		// The trade mode is the request's second command (index 1); anything other than a
		// StringCommand there fails the cast.
		String accountmode=((StringCommand)req.commandAt(1)).getString();
		AnalysisImpHelp aih=new AnalysisImpHelp();
		//清除分析方案
		aih.onDeleteAnalysis(con, userinfo.getAccountsetid());  
		//导入分析方案
		aih.onImpAnalysis(con, accountmode, userinfo.getAccountsetid());   
		//更新套帐表的执行的行业
        SqlUpdate update=new SqlUpdate();
        update.table=new SqlTable("t_sys_accountset");
        update.columnvalue("acctrade",accountmode,1);
        // The update is limited to the caller's own account set row, so the stored acctrade names
        // the mode that was just imported.
        update.where("accountsetid",userinfo.getAccountsetid());
        SqlapiFactory.getDefault().execUpdate(con, update);
		resp.addCommand(new StringCommand("+OK"));

	}

}
