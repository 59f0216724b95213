/*
 * Asks the server for its current date with one request and returns the serverdate parameter, or
 * null on failure.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.utils.SendHelper;

public class ServerDateHelper {

	public ServerDateHelper() {
		
	}
	
	public static String getServerDate(){
		ClientRequest req=new ClientRequest("SYS:获得当前服务器时间");
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed send is only printed, which leaves resp null.
		if (resp==null){
			return null;
		}
		String cmd=resp.getCommand();
		// Requires the exact reply +OK; anything else is shown to the user as an error.
		if (!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			return null;
		}
		// The date parameter is carried in the ParamCommand at index 1 of the reply.
		ParamCommand pc = (ParamCommand)resp.commandAt(1);
		return pc.getValue("serverdate");
		
	}

}
