/*
 * Server action that enables or disables an account together with every descendant account in the
 * same account set, then refreshes the account cache and commits. The request's parameter command
 * at index 1 supplies accountid and an anti flag that picks the new usestatus. The whole change
 * runs in one transaction, and any failure rolls it back and sends the message to the client.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.CacheSerivce;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class AccountStatusAction extends ServerAction {

	Category logger = Category.getInstance(AccountStatusAction.class);
	private static final String action_name = "GL:科目状态设置";

	public AccountStatusAction() {
		super(action_name);
	}

	/**
	 *  科目状态设置
	 */
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent event)
			throws Exception {
		
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		String accountid = pc.getValue("accountid");
		String anti = pc.getValue("anti");
		String status = "";
		// anti "1" sets usestatus to "0"; any other value sets it to "1".
		if(anti.equals("1"))
		{
			status = "0";
		}else{
			status = "1";
		}
		
		try {
			SqlSelect select = new SqlSelect("t_gl_account");
			select.addSelectcolumn("*");
			select.where("accountid", accountid);
			// The account row is read and locked before updating, and it supplies the code and
			// account set used for the descendant update.
			select.setForupdate(true);
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("t_gl_account");
			update.columnvalue("usestatus", status, 0);
			update.where("accountid", accountid);
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			String accountcode = dm.getItemValue(0,"accountcode");
			String accountsetid = dm.getItemValue(0,"accountsetid");
			//科目子集状态修改
			update = new SqlUpdate();
			update.table = new SqlTable("t_gl_account");
			update.columnvalue("usestatus", status, 0);
			update.where("accountsetid", accountsetid);
			// Descendants are matched by the code plus a dot as a prefix, e.g. code 1001 updates
			// 1001.01 and 1001.01.03 but not 10011.
			update.where.addSubcond(new SqlWheresubcond("accountcode","like",accountcode+".%",1));
			SqlapiFactory.getDefault().execUpdate(con, update);
						
			// The cache is synchronised before the commit, inside the same transaction.
			CacheSerivce.synCache(con,"总账.科目缓存", accountsetid);
			con.commit();
			
			resp.addCommand(new StringCommand("+OK"));
					
			return 0;
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}
}
