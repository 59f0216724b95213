/*
 * Deletes a temporarily saved voucher through TVoucherService and commits, replying "+OK"; when
 * deletion fails it rolls back and replies "-Error:" with the message.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VoucherDeleteTempAction extends ServerAction{

	// 日志对象
	Category logger = Category.getInstance(VoucherDeleteAction.class);
	
	public static final String action_name = "凭证.删除暂存凭证处理";
	public VoucherDeleteTempAction() {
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
		
		// Unlike VoucherDeleteAction, the id arrives as a plain string command at position 1; it
		// is read outside the try, so a malformed request skips the rollback and error reply.
		String voucherid = ((StringCommand)req.commandAt(1)).getString();
		try {
			//删除暂存凭证
			TVoucherService.deleteVoucherTemp(con, voucherid);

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
