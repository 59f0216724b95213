/*
 * Drives the asset card editor for new cards. Before editing, it requires the opening balance to
 * be checked out and the accounting period to pass the period check. A new row then gets its
 * period, start date, usage status and a default change type. Change types are filtered to
 * typeflag 1 and the init flag is "1". The two column lists set which fields must be filled and
 * which are read-only.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class CardController extends GdzcBaseController {

    protected String getChangetypeWheres() {
        return "typeflag = 1";
    }

    protected String getInitflag() {
        return "1";
    }

    /**
     * Returns 0 to allow adding or editing and -100 to block it. An opening balance that is not
     * checked out shows an error first. A failed period check returns -100 with no message from
     * this method.
     */
    protected int onCheckPreiod(){
        String facheckout = FaHelper.getFainitCheckout(comp.getAccountsetid());
        if (!facheckout.equals("1")) {
            ErrorManager.showError("期初尚未结账，不能新增/编辑资产卡片，请在初始化模块，启用固定资产");
            return -100;
        }
        boolean b = FaHelper.onCheckFAPeriod(comp.getAccountsetid(), comp.getAccyear(), comp.getAccmonth());
        if (!b) {
            return -100;
        }
        return 0;
    }
    protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine evn) {
        //新增行的默认值：会计期间、启用日期、使用状态和变动方式
        int row = 0;
        comp.getDbmodel().setItemValue(row, "accyear", comp.getAccyear());
        comp.getDbmodel().setItemValue(row, "accmonth", comp.getAccmonth());
        comp.getDbmodel().setItemValue(row, "startdate", comp.getOperatedate());
        comp.getDbmodel().setItemValue(row, "usestatus", "1");
        // The first typeflag-1 change type in the operator's account set becomes the default. If
        // the query throws, the error is logged; with that failure or an empty result,
        // changetypeid is set to an empty string.
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_fa_changetype");
        rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
        rsh.addparam("typeflag", "1");
        DBTableModel dm = null;
        try {
            dm = rsh.select();
        } catch (Exception e) {
            logger.error(e);
        }
        String changetypeid = "";
        if (dm != null && dm.getRowCount() > 0) {
            changetypeid = dm.getItemValue(0, "changetypeid");
        }
        comp.getDbmodel().setItemValue(row, "changetypeid", changetypeid);
        return super.onAddedAfter(eventcomp, evn);
    }

    protected String getNotemptyColumn() {
        {
            return "classid,gdzcname,changetypeid,depremethodid,originalvalue,usedept,remainrate,estimatemonth,startdate,gdzcaccountid,depreaccountid,gdzcaccountname,depreaccountname";
        }
    }

    /**
     * Compared with changed cards, gdzccode and alreadyvalue are read-only here while startdate
     * stays editable.
     */
    protected String getReadonlyColumn() {
        {
            return "gdzccode,usestatus,usedept,monthdeprevalue,netvalue,netmoney,alreadywork,estimatework,workunit,alreadyvalue";

        }
    }
}
