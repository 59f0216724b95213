/*
 * Finds the detail rows of a stock document and opens the stock in/out query page filtered to
 * them. It selects doctable rows by voucherid and the current operator's account set, takes the
 * docpkid value of the first row, then selects every dtltable row with that value and collects
 * their dtlpkid values. The page is opened through RunFreepageHelper.onRun, and its controller
 * receives the period, the id list and comefrom. A failed select is only logged, so the page still
 * opens, with an empty list.
 */
package com.callebex.tfn.gl.client.qrybusidatahelp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.st.rpt.stIomanagerrpt.StIomanagerRptController;

import java.util.ArrayList;

import org.apache.log4j.Category;

/***************************************************************************************************************************************************************************************************
 * 首先从单据里获取存货相关信息，然后传入出入库查询界面进行单据联查
 *
 */
public class QryBusiDataHelper {
    Category logger = Category.getInstance(QryBusiDataHelper.class);

    public void getStoreData(String accyear, String accmonth, String voucherid,
                             String doctable, String dtltable, String comefrom,
                             String docpkid, String dtlpkid) {


        RemoteSelectHelper rsh = new RemoteSelectHelper(doctable);

        rsh.addparam("voucherid", voucherid);
        rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());

        DBTableModel dm = null;
        try {
            dm = rsh.select();
        } catch (Exception e) {
            logger.error(e);
        }
        String zdpkid = "";
        // Only the first row is read; any further rows for the same voucher are ignored.
        if (dm != null && dm.getRowCount() > 0) {
            zdpkid = dm.getItemValue(0, docpkid);
        }

        ArrayList<String> lsdtlid = new ArrayList<String>();
        String dtlid = "";
        // With no document key the detail query is skipped and lsdtlid stays empty.
        if (zdpkid.equals("") || zdpkid.length() < 1) {

        } else {
            rsh = new RemoteSelectHelper(dtltable);
            rsh.addparam(docpkid, zdpkid);
            dm = null;
            try {
                dm = rsh.select();
            } catch (Exception e) {
                logger.error(e);
            }

            if (dm != null && dm.getRowCount() > 0) {

                for (int i = 0; i < dm.getRowCount(); i++) {
                    dtlid = dm.getItemValue(i, dtlpkid);
                    lsdtlid.add(dtlid);

                }
            }
        }

        SplitpagerunJpane runpage = RunFreepageHelper.onRun("8", "CKGL",
                "CRKCX", "仓库管理.出入库查询");
        // The cast requires the opened page's smart controller to be a StIomanagerRptController;
        // any other type throws ClassCastException.
        StIomanagerRptController controller = (StIomanagerRptController) runpage
                .getSplitpane().getCompmanager().getSmartcontroller();

        controller.qryBusiData(accyear, accmonth, lsdtlid, comefrom);
    }


}
