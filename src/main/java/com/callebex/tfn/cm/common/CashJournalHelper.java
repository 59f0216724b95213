/*
 * Asks the server for a cash account's journal balance on a given date. Missing input, a failed
 * send and a non-"+OK" reply all return an empty string, so callers cannot tell these cases apart
 * from an empty balance.
 */
package com.callebex.tfn.cm.common;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.SendHelper;

import org.apache.log4j.Category;

/**
 * 现金日记账管理
 */
public class CashJournalHelper {

    static Category logger = Category.getInstance(CashJournalHelper.class);
    
    /**
     * 取得现金余额
	 * @param busidate 日期
	 * @param cashaccid 现金账户ID
	 * @return 余额
	 */
	public static String getCashJournalBalance(String busidate,String cashaccid){
		// A date of "0000-00-00" or an empty account id returns "" before any request is built.
		if(busidate.equals("0000-00-00")){
			return "";
		}
		if(cashaccid.length()==0){
			return "";
		}
		ParamCommand pc = new ParamCommand();
		pc.addParam("busidate", busidate);
		pc.addParam("cashaccid", cashaccid);
        ClientRequest req = new ClientRequest("CM:查询现金日记账余额");
        req.addCommand(pc);
        ServerResponse resp = null;
        try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
		}
		if(resp==null){
			return "";
		}
		String cmd = resp.getCommand();
		if(cmd.equals("+OK")){
			// The balance is the second command of the reply, read as a string.
			return (((StringCommand) resp.commandAt(1))).getString();
		}else{
			return "";
		}
	}
	
}
