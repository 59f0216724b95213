/*
 * Gets a code for a class id by sending a "FA:计算资产编码" request to the server with the id as a
 * string command. An empty id, a failed send or a reply other than "+OK" gives "", and a reply
 * other than "+OK" is also shown to the user as an error. On success the code is the string in the
 * reply's command at index 1.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.SendHelper;

import org.apache.log4j.Category;

public class GdzcCodeHelper {

	Category logger=Category.getInstance(GdzcCodeHelper.class);
	
	public static String getGdzccode(String classid)
	{
		if(classid ==null ||classid.length()==0)
			return "";
		StringCommand sc=new StringCommand(classid);
		ClientRequest req=new ClientRequest("FA:计算资产编码");
		req.addCommand(sc);
		ServerResponse resp=null;
		try
		{
			resp=SendHelper.sendRequest(req);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(resp==null)
			return "";
		String cmd=resp.getCommand();
		if(!cmd.equals("+OK"))
		{
			ErrorManager.showError(cmd);
			return "";		
		}
		return ((StringCommand)resp.commandAt(1)).getString();
	}
	
}
