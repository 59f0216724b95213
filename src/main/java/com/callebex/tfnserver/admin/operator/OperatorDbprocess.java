/*
 * Runs three operator and group administration commands inside one connection callback passed to
 * exec, choosing by the request's command name: deleting a group with its memberships and rights,
 * clearing an operator's password, and changing a password through LoginDbprocess. Each command
 * reads its values from the request's second command, and any other command name adds nothing to
 * the response.
 */
package com.callebex.tfnserver.admin.operator;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.tfnserver.TfnDbprocess;
import com.callebex.tfnserver.login.LoginDbprocess;

import java.sql.Connection;

/** The administration of operators and groups: a group with its members and rights, and the passwords. */
public class OperatorDbprocess extends TfnDbprocess {
	public int process(TUserinfo userinfo, final ClientRequest req, final ServerResponse resp) throws Exception {
		final String command = req.getCommand();
		// The cast runs before the command name is checked, so every command sent here must carry
		// a ParamCommand second.
		final ParamCommand pc = (ParamCommand) req.commandAt(1);
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {
				if (command.equals("SYS:删除用户组相关信息")) {
					String grpid = pc.getValue("grpid");
					update(con, "delete from t_sys_operator_to_grp where grpid = ?", grpid);
					update(con, "delete from nfn_group_auth where groupid = ?", grpid);
					update(con, "delete from t_sys_operator_grp where grpid = ?", grpid);
					// A single commit follows all three deletes.
					con.commit();
					resp.addCommand(new StringCommand("+OK"));
				} else if (command.equals("SYS:清空密码")) {
					// The password becomes null and modifytime takes the database's sysdate.
					update(con, "update t_sys_operator set password = null, modifytime = sysdate where operatorid = ?",
							pc.getValue("operatorid"));
					con.commit();
					resp.addCommand(new StringCommand("+OK"));
				} else if (command.equals("SYS:用户重设密码")) {
					// No "+OK" is added here; the response is handed to changePassword.
					LoginDbprocess.changePassword(con, pc.getValue("operatorid"), pc.getValue("oripwd"), pc.getValue("newpwd"),
							resp);
				}
			}
		}, resp);
		return 0;
	}
}
