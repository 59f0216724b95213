/*
 * Reads customer credit data from the server: the credit limit through a select on pub_customer,
 * and the outstanding debt through a named server request. getCreditLine wraps a failed select in
 * an unchecked exception. getBeyondDebt returns null for an empty customer id and an empty string
 * when the request fails or does not answer "+OK".
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;

public class CreAndArrHelper {
	/**
	 * 得到客户的信用额度
	 * @param customid
	 * @return
	 */
	public static String getCreditLine(String customid)
	{
		RemoteSelectHelper rs = new  RemoteSelectHelper("pub_customer");
		rs.addparam("customid", customid);
		DBTableModel dm=null;
		try {
			dm = rs.select();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// The limit is the controlmoney value of the first returned row.
		String creditline=dm.getItemValue(0, "controlmoney");
		return creditline;
	}
	/**
	 * 得到客户欠款  节点SYS:查询客户欠款
	 * @param customid
	 * @return
	 */
	public static String getBeyondDebt(String customid)
	{
		
		if(customid==null||customid.equals("")) return null;
		
		ClientRequest req = new ClientRequest("SYS:查询客户欠款");
		ParamCommand pc = new ParamCommand();
		pc.addParam("customid", customid);
		req.addCommand(pc);
		ServerResponse resp=null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(resp==null) return "";
		String cmd= resp.getCommand();
		if(cmd!=null&&cmd.equals("+OK"))
		{
			// The debt data is read from the command at index 1 of the response.
			DataCommand dc = (DataCommand)resp.commandAt(1);
			
			String debitmoney=dc.getDbmodel().getItemValue(0, "debitmoney");
			return debitmoney;
		}
		return "";
	}

}
