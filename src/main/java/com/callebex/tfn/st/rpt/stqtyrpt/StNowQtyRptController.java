/*
 * Drives an on-hand stock report screen on top of StQtyRptComp. doQuery stores the query's
 * where-conditions in map. infovaluechange then reads four checkbox flags from the component's
 * form, shows or hides the matching optional table columns and builds a column list. retrieve
 * sends the conditions, that list and a flag value to the server and binds the returned rows into
 * the component's model. map stays null until the first doQuery, and until then both onRefresh and
 * retrieve do nothing.
 */
package com.callebex.tfn.st.rpt.stqtyrpt;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StNowQtyRptController extends STEditmodeController {

    /**
     * Typed view of the inherited comp, set in onInitController after the superclass has assigned
     * it.
     */
    StQtyRptComp tcomp = null;

    HashMap<String, String> map = null;

    @Override
    public void onInitController(String compnames) {
        super.onInitController(compnames);
        tcomp = (StQtyRptComp) comp;
    }

    /**
     * Hides the four optional columns, so the first page shows none of them until a query applies
     * the form's flags.
     */
    public int doInitialPage() {
        CEditTableRowindicate table = tcomp.getTable();
        table.removeColumn("lotno");
        table.removeColumn("batchno");
        table.removeColumn("posno");
        table.removeColumn("goodsauxname");
        return super.doInitialPage();
    }

    @Override
    public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
        // Saved for retrieve and onRefresh; each later query replaces it.
        map = getQryReturnWheresMap();

        CEditTableRowindicate table = tcomp.getTable();
        table.removeColumn("lotno");
        table.removeColumn("batchno");
        table.removeColumn("posno");
        table.removeColumn("goodsauxname");
        // Re-adds only the columns whose flags are set and runs the retrieve; the removals just
        // above reset the table first.
        infovaluechange("", "");
        refreshCalcSum(tcomp);
    }

    /**
     * A flag counts only when it equals "1", and the colname argument is not read. Each set flag
     * adds its column to the view, appends its id and name pair (or just goodsauxname) to colnames
     * in the fixed order lot, batch, pos, aux, and overwrites value with "1". Example: with bylot
     * and bypos set, colnames is "lotid,lotno,posid,posno" and value is "1". With no flag set,
     * colnames is empty and value is whatever the caller passed.
     */
    public void infovaluechange(String colname, String value) {
        String lotvalues = tcomp.getInfodm().getItemValue(0, "bylot");
        String batchvalues = tcomp.getInfodm().getItemValue(0, "bybatch");
        String posvalues = tcomp.getInfodm().getItemValue(0, "bypos");
        String goodsauxvalues = tcomp.getInfodm().getItemValue(0,
                "bygoodsaux");

        String colnames = "";
        CEditTableRowindicate table = tcomp.getTable();

        if ("1".equals(lotvalues)) {
            table.addColumn("lotno");
            value = lotvalues;
            if ("".equals(colnames))
                colnames = "lotid,lotno";
            else {
                colnames += "," + "lotid" + "," + "lotno";
            }
        } else
            table.removeColumn("lotno");

        if ("1".equals(batchvalues)) {
            table.addColumn("batchno");
            value = batchvalues;
            if ("".equals(colnames))
                colnames = "batchid,batchno";
            else {
                colnames += "," + "batchid" + "," + "batchno";
            }
        } else
            table.removeColumn("batchno");

        if ("1".equals(posvalues)) {
            table.addColumn("posno");
            value = posvalues;
            if ("".equals(colnames))
                colnames = "posid,posno";
            else {
                colnames += "," + "posid" + "," + "posno";
            }
        } else
            table.removeColumn("posno");

        if ("1".equals(goodsauxvalues)) {
            table.addColumn("goodsauxname");
            value = goodsauxvalues;
            if ("".equals(colnames))
                colnames = "goodsauxname";
            else
                colnames += "," + "goodsauxname";
        } else
            table.removeColumn("goodsauxname");
        retrieve(colnames, value);

    }

    public void onRefresh() {
        if (map != null) {
            infovaluechange("", "");
        }
    }

    /**
     * Sends one request whose commands are, in order, the where-conditions, the column list and
     * the value. The model is cleared and redrawn before sending, so after an error reply or an
     * exception the table stays empty. A reply counts as success only if its first command starts
     * with "+OK". Rows are bound only when a second command exists.
     */
    private void retrieve(String colname, String value) {
        ParamCommand whereParams = new ParamCommand();
        if (map == null)
            return;
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            whereParams.addParam(entry.getKey(), entry.getValue());
        }

        ClientRequest req = new ClientRequest("ST:即时库存查询");
        ParamCommand colParam = new ParamCommand();
        colParam.addParam("colname", colname);
        ParamCommand valueParam = new ParamCommand();
        valueParam.addParam("value", value);

        req.addCommand(whereParams);
        req.addCommand(colParam);
        req.addCommand(valueParam);

        ServerResponse resp = null;
        try {
            comp.getDbmodel().clearAll();
            comp.dataChanged();
            resp = SendHelper.sendRequest(req);

            if (!resp.getCommand().startsWith("+OK")) {
                ErrorManager.showError(resp.getCommand());
                return;
            }
            DBTableModel dm = null;
            if (resp.getCommandcount() > 1) {
                DataCommand dc = (DataCommand) resp.commandAt(1);
                dm = dc.getDbmodel();
                comp.getDbmodel().bindMemds(dm);
            }
            comp.dataChanged();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorManager.showError(e.getMessage());
        }
    }
}
