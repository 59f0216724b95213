/*
 * Lists fixed-asset items for the ledger period returned by GdzcService.getGLMinCheckoutYM. It
 * returns one model built from two queries: change records with changeflag "2" and cards with
 * usestatus "1", each filtered by account set, year and month. The card model is attached to the
 * change model with bindMemds, the result is sorted by usestatus ascending, and the reply is "+OK"
 * followed by the data.
 */
package com.callebex.tfn.faserver.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.gdzc.GdzcService;

import java.sql.Connection;

/** 查询本期可以转财务的固定资产，包含未制定凭证和已经制定过凭证的 */
public class GdzcQueryDbprocess extends SmartBaseProcessor {
    /**
     * Command string this processor answers to.
     */
    protected String getSmartCommand() {
        return "FA:查询转财务固定资产";
    }

    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        // 获取账套当前总账期间
        String ym[] = GdzcService.getGLMinCheckoutYM(con, userinfo.getAccountsetid());

        String accyear = ym[0];
		String accmonth = ym[1];

        // The change-record model is the base of the result, and the card model is attached to it
        // below.
        DBTableModel resultdm = getChangedDbmodel(con, userinfo.getAccountsetid(), accyear, accmonth);

        DBTableModel gdzcdm = getGdzcDbmodel(con, userinfo.getAccountsetid(), accyear, accmonth);

        resultdm.bindMemds(gdzcdm);
        // Sorts by usestatus in ascending order.
        resultdm.sort("usestatus:asc");

        DataCommand dc = new DataCommand();
        dc.setDbmodel(resultdm);

        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dc);
    }

    /** 查询本期需要生成财务凭证的变动记录 */
    private DBTableModel getChangedDbmodel(Connection con, String accountsetid, String accyear, String accmonth) throws Exception {
        // Selects every column of the change view for one account set and period, keeping only
        // rows whose changeflag is "2".
        SqlSelect select = new SqlSelect("t_fa_changed_v");
        select.addSelectcolumn("*");

        select.where("accountsetid", accountsetid);
        select.where("accyear", accyear);
        select.where("accmonth", accmonth);
		select.where("changeflag","2");//签核过

        DBTableModel dm = SqlExecHelper.doSelect(con, select);

        return dm;
    }

    /** 查询正常使用且需要生成新增凭证的固定资产 */
    private DBTableModel getGdzcDbmodel(Connection con, String accountsetid, String accyear, String accmonth) throws Exception {
        SqlSelect select = new SqlSelect("t_fa_card_v");

        // Columns are listed one by one, unlike the change query, so the two per-card voucher
        // columns can be renamed below.
        String[] cols = new String[]{"accountsetid", "gdzccode", "gdzcname", "gdzcnumber", "classid", "specification", "proarea", "supplyid", "manufacturer", "changetypeid", "usestatus", "placeid", "depremethodid", "gdzcaccountid", "depreaccountid", "todecaccountid", "originalvalue", "estimatevalue", "alreadyvalue", "estimatemonth", "monthcount", "netvalue", "netmoney", "todec", "estimatework", "alreadywork", "workunit", "measure", "qty", "startdate", "initflag", "memo", "comefrom", "remainrate", "usedept", "accyear", "accmonth", "monthdeprevalue", "localmonthwork", "changedate", "cardid", "clearflag", "supplyname", "gdzcaccountname", "depreaccountname", "todecaccountname", "serialnum"};
        for(int i = 0; i < cols.length; i++){
            select.addSelectcolumn(cols[i]);
        }

        // Card rows expose addvoucherflag and addvoucherid as voucherflag and voucherid. These are
        // the same column names GdzcSingleChangedVoucherProc writes on t_fa_changed.
        select.addSelectcolumn("addvoucherflag voucherflag");
        select.addSelectcolumn("addvoucherid voucherid");

        select.where("accountsetid", accountsetid);
        select.where("accyear", accyear);
        select.where("accmonth", accmonth);
		// Only cards with usestatus "1" are returned.
		select.where("usestatus","1");//正常使用中的

        DBTableModel dm = SqlExecHelper.doSelect(con, select);

        return dm;
    }
}
