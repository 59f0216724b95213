/*
 * Loads the report from the server into StSumQtyRptComp. doQuery saves the query's where
 * conditions in map. infovaluechange then reads the four checkbox flags, shows or hides the
 * matching table columns, and builds a comma-separated column list. retrieve sends a single
 * request made of three parameter commands and binds the returned data into the component's model.
 * map is null until the first doQuery, so onRefresh and retrieve do nothing before a query has
 * run. onInitController must run first so tcomp is set.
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
import java.util.Map;

public class StSumQtyRptController extends STEditmodeController {


    /**
     * The same object as the inherited comp, cast once here.
     */
    StSumQtyRptComp tcomp = null;
    /**
     * Where conditions from the last query; null means no query has run yet.
     */
    HashMap<String, String> map = null;

    public void onInitController(String compnames) {
        super.onInitController(compnames);
        tcomp = (StSumQtyRptComp) comp;

    }

    public int doInitialPage() {
        // Starts with all four optional grouping columns hidden.
        CEditTableRowindicate table = tcomp.getTable();
        table.removeColumn("lotno");
        table.removeColumn("batchno");
        table.removeColumn("posno");
        table.removeColumn("goodsauxname");
        return super.doInitialPage();
    }


    public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
        map = getQryReturnWheresMap();
        CEditTableRowindicate table = tcomp.getTable();
        table.removeColumn("lotno");
        table.removeColumn("batchno");
        table.removeColumn("posno");
        // Passes empty strings; infovaluechange ignores colname and decides from the form, adding
        // or removing all four columns including goodsauxname.
        infovaluechange("", "");
        // Recomputes sums on the component after the reload.
        refreshCalcSum(tcomp);
    }

    /**
     * value is overwritten with "1" by each checked flag and otherwise stays as passed in. For
     * example, with lot and pos checked, colnames is "lotid,lotno,posid,posno" and value is "1";
     * with none checked, colnames is "".
     */
    public void infovaluechange(String colname, String value) {
        String lotvalues = tcomp.getInfodm().getItemValue(0, "bylot");
        String batchvalues = tcomp.getInfodm().getItemValue(0, "bybatch");
        String posvalues = tcomp.getInfodm().getItemValue(0, "bypos");
        String goodsauxvalues = tcomp.getInfodm().getItemValue(0, "bygoodsaux");
        String colnames = "";
        CEditTableRowindicate table = tcomp.getTable();
        if ("1".equals(lotvalues)) {
            table.addColumn("lotno");
            value = lotvalues;
            if ("".equals(colnames)) {
                colnames = "lotid" + "," + "lotno";
            } else {
                colnames += "," + "lotid" + "," + "lotno";
            }
        } else {
            table.removeColumn("lotno");
        }

        if ("1".equals(batchvalues)) {
            table.addColumn("batchno");
            value = batchvalues;
            if ("".equals(colnames)) {
                colnames = "batchid" + "," + "batchno";
            } else
                colnames += "," + "batchid" + "," + "batchno";
        } else {
            table.removeColumn("batchno");
        }
        if ("1".equals(posvalues)) {
            table.addColumn("posno");
            value = posvalues;
            if ("".equals(colnames)) {
                colnames = "posid" + "," + "posno";
            } else
                colnames += "," + "posid" + "," + "posno";
        } else {
            table.removeColumn("posno");
        }
        if ("1".equals(goodsauxvalues)) {
            table.addColumn("goodsauxname");
            value = goodsauxvalues;
            if ("".equals(colnames)) {
                colnames = "goodsauxname";
            } else
                colnames += "," + "goodsauxname";
        } else {
            table.removeColumn("goodsauxname");
        }
        retrieve(colnames, value);
    }

    /**
     * Reloads with the current flags only once a query has stored its conditions.
     */
    public void onRefresh() {
        if (map != null) {
            infovaluechange("", "");
        }
    }

    private void retrieve(String colnames, String value) {
        ParamCommand pc = new ParamCommand();
        // With no stored conditions the request is never sent and the table is left as it is.
        if (map == null)
            return;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            pc.addParam(entry.getKey(), entry.getValue());
        }
        ClientRequest req = new ClientRequest("ST:可销库存查询");
        ParamCommand colCommand = new ParamCommand();
        colCommand.addParam("colname", colnames);
        ParamCommand valueCommand = new ParamCommand();
        valueCommand.addParam("value", value);
        // The server receives the commands in this order: where conditions, then colname, then
        // value.
        req.addCommand(pc);
        req.addCommand(colCommand);
        req.addCommand(valueCommand);
        ServerResponse resp = null;
        try {
            // The model is cleared and the view refreshed before sending, so a failed call leaves
            // an empty table rather than stale rows.
            comp.getDbmodel().clearAll();
            comp.dataChanged();
            resp = SendHelper.sendRequest(req);
            if (!resp.getCommand().startsWith("+OK")) {
                ErrorManager.showError(resp.getCommand());
                return;
            }
            DBTableModel dm = null;
            // The data sits in the second command; a response with only the status command leaves
            // the table empty.
            if (resp.getCommandcount() > 1) {
                DataCommand dc = (DataCommand) resp.commandAt(1);
                dm = dc.getDbmodel();
                comp.getDbmodel().bindMemds(dm);
            }

            comp.dataChanged();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorManager.showError(e.getMessage());
            return;
        }

    }
}
