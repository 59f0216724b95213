/*
 * Fetches the BI report list from the server. It sends the account set, the current operator's id
 * and an auth flag of "1" or "0". It returns the table model carried by the response command at
 * index 1, or null when the reply is not "+OK" or sending throws.
 */
package com.callebex.tfn.bireport;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;

public class BiReportHlper {
	public static DBTableModel listReport(boolean isAuth, String accountsetid) {
		ClientRequest request = new ClientRequest("npclient:列出BI报表");
		ParamCommand pcmd = new ParamCommand();
		request.addCommand(pcmd);
		pcmd.addParam("accountsetid", accountsetid);
		pcmd.addParam("userid", TUserinfo.getCurrentoperator().getOperatorid());
		if (isAuth){
			pcmd.addParam("authflag", "1");
		}else{
			pcmd.addParam("authflag", "0");
		}
		ServerResponse resp;
		try {
			resp = SendHelper.sendRequest(request);

			if (!resp.getCommand().equals("+OK"))
				return null;
			DataCommand cmd = (DataCommand) resp.commandAt(1);
			return cmd.getDbmodel();
		} catch (Exception e) {
			// A failure is printed and not rethrown; callers see only the null result.
			e.printStackTrace();
		}
		
		return null;
	}
}
