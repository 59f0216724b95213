/*
 * Deletes one voucher by the id in the request's parameter command, committing on success and
 * rolling back on any failure; it replies "+OK", or "-Error:" with the exception message.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VoucherDeleteAction extends ServerAction {

	// 日志对象
	Category logger = Category.getInstance(VoucherDeleteAction.class);

	// 操作名称
	private static final String action_name = "凭证.删除凭证";

	
	/**
	 * 构造函数
	 * 
	 */
	public VoucherDeleteAction() {
		super(action_name);
	}

	@Override
	public int process(
			Connection con, 
			TUserinfo userinfo,
			ClientRequest req, 
			ServerResponse resp, 
			String tablename,
			ServerEvent svrevent
			) throws Exception {
		
		// The parameter command is read before the try, so a missing or wrong command type throws
		// out of process without the rollback or error reply.
		ParamCommand pcmd = (ParamCommand)req.commandAt(1);
		String voucherid = pcmd.getValue("voucherid");
		try {
			
			//删除凭证
			VoucherDeleteUtil util = new VoucherDeleteUtil();
			// 删除记账凭证。
			util.onDeleteAction(con,voucherid,userinfo,true);

			// The commit follows the whole delete, so its changes land together or not at all.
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
