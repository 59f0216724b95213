/*
 * Answers account-period questions from the server. isCheckout queries t_sys_period_checkout for
 * one account set, year and month with checkout = 1, and getMiniPeriod asks for the smallest
 * period not yet closed.
 */
package com.callebex.tfn.manager.period;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;

import org.apache.log4j.Category;

/**
 * 期间管理员，判定某会计期间是否结帐
 * 
 */

public class PeriodManager
{
	static Category logger = Category.getInstance(PeriodManager.class);


    /**
     * 判定本年本月是否已经结帐
     * @param accountsetid String
     * @param accyear String
     * @param accmonth String
     * @return boolean
     */
    public static boolean isCheckout(String accountsetid, String accyear,
                                  String accmonth)
    {
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period_checkout");
        rsh.addparam("accountsetid", accountsetid);
        rsh.addparam("accyear", accyear);
        rsh.addparam("accmonth", accmonth);
        rsh.addparam("checkout", "1");
        try
        {
            DBTableModel dm = rsh.select();
            // Only exactly one matching row counts as closed; zero rows, several rows, or a failed
            // query after logging all give false.
            if(dm.getRowCount()!=1)return false;
            return true;
        }
        catch (Exception e)
        {
            logger.error("error",e);
        }
        return false;
    }


	public static ParamCommand getMiniPeriod()
	{
		ClientRequest req = new ClientRequest("SYS:最小未结账期间");
		ServerResponse resp = null;
		try
		{
			resp = SendHelper.sendRequest(req);
		} catch (Exception e)
		{
			logger.error(e);
			return null;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			// A non-OK reply is shown to the user and null is returned.
			ErrorManager.showError(cmd);
			return null;
		}
		// The period parameters are read from the second command of the reply, at index 1.
		ParamCommand pc = (ParamCommand) resp.commandAt(1);
		return pc;
	}

}
