/*
 * Fetches a bill number from the server. getBillNo packs the bill type, accounting year and month
 * into one parameter command and sends it. It reads "billno" from the second command of a reply
 * whose status begins with "+OK".
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.utils.SendHelper;

/**
 * 从服务端取单据编号
 */

public class BillNoHelper {

    public BillNoHelper() {
    }

    /**
     * Returns "" when the server answers with another status, and shows that status as an error.
     * If sending or reading the reply throws, the error is printed and shown, and "" comes back
     * because billno was never assigned.
     */
    public static String getBillNo(String billtype, String accyear, String accmonth) {

        ClientRequest req = new ClientRequest("tfn:通用取单据编号");
        ParamCommand pcmd = new ParamCommand();
        pcmd.addParam("billtype", billtype);
        pcmd.addParam("accyear", accyear);
        pcmd.addParam("accmonth", accmonth);

        req.addCommand(pcmd);
        ServerResponse resp = null;
        String billno = "";
        try {
            resp = SendHelper.sendRequest(req);
            String cmd = resp.getCommand();
            if (cmd.startsWith("+OK")) {
                pcmd = (ParamCommand) resp.commandAt(1);
                billno = pcmd.getValue("billno");
            } else {
                ErrorManager.showError(cmd);
                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorManager.showError(e.toString());
        }
        return billno;
    }
}
