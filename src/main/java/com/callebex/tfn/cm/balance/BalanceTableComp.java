/*
 * Backs an editable table of opening balances where editing one amount recalculates the related
 * amounts of the same row. onInitPage first looks up the current account set and makes the table
 * read-only when that lookup finds nothing or its cmcheckout flag is "1". onItemchanged then
 * refreshes the shared exchange field for the row's fmid and sends the edited column to one of six
 * onCalc helpers. Those helpers pick a sign rule through getStandard, write derived values
 * straight into the db model and call dataChanged before the base class handles the event.
 */
package com.callebex.tfn.cm.balance;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.smart.interfaced.EventControlIF;

import java.util.HashMap;

import org.apache.log4j.Category;

public class BalanceTableComp extends Tablecomp {
    /**
     * Logs the failed account-set lookup in onInitPage; getStandard prints its failures instead.
     */
    Category logger = Category.getInstance(BalanceTableComp.class);
    public static final String COMPNAME = "出纳管理.出纳期初_table";
    public static final String COMPDESC = "出纳期初";

    /**
     * Rate of the row currently being edited, reset by onItemchanged before every calculation; the
     * fm-side helpers multiply by it to fill the non-fm columns.
     */
    String exchange;
    /**
     * Caches the standard value per cashaccid for the component's lifetime, so each cash account
     * is queried at most once, including failed lookups stored as "2".
     */
    HashMap<String,String> cashaccmap = new HashMap<String,String>();

    public BalanceTableComp() {
        compname = COMPNAME;
        comptype = "表格";
        compdesc = COMPDESC;
        this.title = COMPDESC;
    }

    /**
     * Builds the component from its stored CompModel definition rather than the constructor
     * defaults, then applies the shared table setup and advanced properties in that order.
     */
    public static BalanceTableComp createComp() {
        CompModel compmodel = CompModel.create(COMPNAME);

        BalanceTableComp comp = new BalanceTableComp();
        comp.compname = compmodel.getCompname();
        comp.compdesc = compmodel.getCompdesc();
        comp.comptype = compmodel.getComptype();

        comp.dbtablename = compmodel.getDbtablename();
        comp.dbviewname = compmodel.getDbviewname();

        CompCreatBase.onTablecompBase(compmodel, comp);
        comp.loadAdvanceprop();
        return comp;
    }

    /**
     * Every path returns 0; the only effect beyond the base setup is making the table read-only
     * when the account set is missing or already has cmcheckout set.
     */
    public int onInitPage() {
        super.onInitPage();
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
        rsh.addparam("accountsetid",getAccountsetid());
        DBTableModel dm = null;
        try {
            dm = rsh.select();
        }
        catch(Exception e) {
            logger.error(e);
        }
        // A failed query leaves dm null, so an unreachable account set also locks editing.
        if(dm == null || dm.getRowCount() == 0) {
            getTable().setReadonly(true);
            return 0;
        }
        
        String cmcheckout = dm.getItemValue(0,"cmcheckout");
        if(cmcheckout.equals("1")) {
            getTable().setReadonly(true);
            return 0;
        }
        
        return 0;
    }

    @Override
    public int onItemchanged(int row, String colname, String value,
            EventControlIF controller) {
        // The exchange must be looked up before dispatch because the calc helpers read the field,
        // not a parameter; columns other than the six below still refresh it.
        String curfmid = getItemvalue(row,"fmid");
        exchange = FormoneyManager.getInstance(getAccountsetid()).getExchange(curfmid);

        if(colname.equals("ytdfmdebit")) {
            onCalcYtdFmdebit(row,value,getStandard(row));
        }
        else if(colname.equals("ytdfmcredit")) {
            onCalcYtdFmcredit(row,value,getStandard(row));
        }
        else if(colname.equals("fmendbalance")) {
            onCalcFmendbalance(row,value,getStandard(row));
        }
        else if(colname.equals("ytddebit")) {
            onCalcYtddebit(row,value,getStandard(row));
        }
        else if(colname.equals("ytdcredit")) {
            onCalcYtdcredit(row,value,getStandard(row));
        }
        else if(colname.equals("endbalance")) {
            onCalcEndbalance(row,value,getStandard(row));
        }

        // The derived values are already written to the model when the base class handles the
        // original edit.
        return super.onItemchanged(row, colname, value, controller);
    }

    /**
     * 根据cashaccid 得到 acctype=2 时的 standard 所在列值
     */
    private String getStandard(int row) {
        // Returns null when acctype is not "2", which sends every calc helper to its else branch.
        // Otherwise it returns the cached or queried standard, with "2" used when the cash account
        // row is not found.
        String standard = "";
        String cashaccid = getItemvalue(row,"cashaccid");
        String acctype = getItemvalue(row,"acctype");
        if(!acctype.equals("2")) {
            return null;
        }
        if(cashaccmap.containsKey(cashaccid)) {
            standard = cashaccmap.get(cashaccid);
        }
        else {
            RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_cashacc");
            rsh.addparam("cashaccid", cashaccid);
            DBTableModel dm = null;
            try {
                dm = rsh.select();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if(dm == null || dm.getRowCount() == 0) {
                standard = "2";
            }
            else {
                standard =  dm.getItemValue(0,"standard");
            }
            cashaccmap.put(cashaccid, standard);
        }
        return standard;
    }

    /**
     * Rebuilds fmbeginbalance from fmendbalance and both fm year-to-date sides at scale 10, then
     * copies the debit into fmdebit and converts it at scale 2. For example, end 100, debit 30,
     * credit 10 gives 120 when standard is "2" and 80 otherwise; with exchange 6.5 the debit
     * converts to 195.00.
     */
    private void onCalcYtdFmdebit(int row, String ytdfmdebit, String standard) {
        String fmendbalance = getDbmodel().getItemValue(row,"fmendbalance");
        String ytdfmcredit = getDbmodel().getItemValue(row,"ytdfmcredit");

        String fmbeginbalance = null;
        if(standard!=null && standard.equals("2")) {
            fmbeginbalance = DecimalHelper.sub(DecimalHelper.add(fmendbalance, ytdfmdebit, 10), ytdfmcredit, 10);
        }
        else{
            fmbeginbalance = DecimalHelper.add(DecimalHelper.sub(fmendbalance, ytdfmdebit, 10), ytdfmcredit, 10);
        }
        getDbmodel().setItemValue(row,"fmbeginbalance",fmbeginbalance);
        getDbmodel().setItemValue(row,"fmdebit",ytdfmdebit);
        // ytddebit and debit get the same converted amount, and beginbalance follows from the fm
        // begin value, so the non-fm side is overwritten on each fm edit.
        getDbmodel().setItemValue(row,"ytddebit",DecimalHelper.multi(ytdfmdebit, exchange, 2));
        getDbmodel().setItemValue(row,"debit",DecimalHelper.multi(ytdfmdebit, exchange, 2));

        getDbmodel().setItemValue(row,"beginbalance",DecimalHelper.multi(fmbeginbalance, exchange, 2));

        dataChanged(row);
    }
    /**
     * Mirrors onCalcYtdFmcredit's counterpart for the credit side: the edited value is the
     * subtracted term when standard is "2" and the added term otherwise, and it is copied to
     * fmcredit, ytdcredit and credit.
     */
    private void onCalcYtdFmcredit(int row, String ytdfmcredit, String standard) {
        String fmendbalance = getDbmodel().getItemValue(row,"fmendbalance");
        String ytdfmdebit = getDbmodel().getItemValue(row,"ytdfmdebit");

        String fmbeginbalance = null;
        if(standard!=null && standard.equals("2")) {
            fmbeginbalance = DecimalHelper.sub(DecimalHelper.add(fmendbalance, ytdfmdebit, 10), ytdfmcredit, 10);
        }
        else{
            fmbeginbalance = DecimalHelper.add(DecimalHelper.sub(fmendbalance, ytdfmdebit, 10), ytdfmcredit, 10);
        }
        getDbmodel().setItemValue(row,"fmbeginbalance",fmbeginbalance);

        getDbmodel().setItemValue(row,"fmcredit",ytdfmcredit);
        getDbmodel().setItemValue(row,"ytdcredit",DecimalHelper.multi(ytdfmcredit, exchange, 2));
        getDbmodel().setItemValue(row,"credit",DecimalHelper.multi(ytdfmcredit, exchange, 2));

        getDbmodel().setItemValue(row,"beginbalance",DecimalHelper.multi(fmbeginbalance, exchange, 2));

        dataChanged(row);
    }
    /**
     * Here the edited end balance drives both sides: fmbeginbalance is back-computed from it, and
     * both endbalance and beginbalance are converted at scale 2.
     */
    private void onCalcFmendbalance(int row, String fmendbalance, String standard) {
        String ytdfmdebit = getDbmodel().getItemValue(row,"ytdfmdebit");
        String ytdfmcredit = getDbmodel().getItemValue(row,"ytdfmcredit");

        String fmbeginbalance = "";
        if(standard!=null && standard.equals("2")) {
            fmbeginbalance = DecimalHelper.sub(DecimalHelper.add(fmendbalance, ytdfmdebit, 10), ytdfmcredit, 10);
        }
        else{
            fmbeginbalance = DecimalHelper.add(DecimalHelper.sub(fmendbalance, ytdfmdebit, 10), ytdfmcredit, 10);
        }
        getDbmodel().setItemValue(row,"fmbeginbalance",fmbeginbalance);

        getDbmodel().setItemValue(row,"endbalance",DecimalHelper.multi(fmendbalance, exchange, 2));

        getDbmodel().setItemValue(row,"beginbalance",DecimalHelper.multi(fmbeginbalance, exchange, 2));

        dataChanged(row);
    }

    /**
     * Works forward from beginbalance instead of backward from the end. When standard is "2", end
     * = begin - debit + credit; otherwise end = begin + debit - credit. For example, begin 200,
     * debit 50, credit 20 gives 170 or 230. No exchange is applied on this side.
     */
    private void onCalcYtddebit(int row, String ytddebit, String standard) {
        String ytdcredit = getDbmodel().getItemValue(row,"ytdcredit");
        String beginbalance= getDbmodel().getItemValue(row,"beginbalance");

        String endbalance = "";
        if(standard!=null && standard.equals("2")) {
            endbalance = DecimalHelper.add(DecimalHelper.sub(beginbalance, ytddebit, 10), ytdcredit, 10);
        }
        else{
            endbalance = DecimalHelper.sub(DecimalHelper.add(beginbalance, ytddebit, 10), ytdcredit, 10);
        }
        getDbmodel().setItemValue(row,"endbalance",endbalance);

        // Only debit is synced here; unlike the fm path, nothing converts back to fm columns.
        getDbmodel().setItemValue(row,"debit",ytddebit);
        dataChanged(row);
    }
    /**
     * Uses the same forward formula as onCalcYtddebit with the edited credit, and copies it into
     * credit.
     */
    private void onCalcYtdcredit(int row, String ytdcredit, String standard) {
        String ytddebit = getDbmodel().getItemValue(row,"ytddebit");
        String beginbalance = getDbmodel().getItemValue(row,"beginbalance");

        String endbalance = "";
        if(standard!=null && standard.equals("2")) {
            endbalance = DecimalHelper.add(DecimalHelper.sub(beginbalance, ytddebit, 10), ytdcredit, 10);
        }
        else{
            endbalance = DecimalHelper.sub(DecimalHelper.add(beginbalance, ytddebit, 10), ytdcredit, 10);
        }
        getDbmodel().setItemValue(row,"endbalance",endbalance);

        getDbmodel().setItemValue(row,"credit",ytdcredit);
        dataChanged(row);
    }
    /**
     * Back-computes beginbalance from the edited end balance using the same sign rule as the fm
     * helpers, without touching the fm columns.
     */
    private void onCalcEndbalance(int row, String endbalance, String standard) {
        String ytddebit = getDbmodel().getItemValue(row,"ytddebit");
        String ytdcredit = getDbmodel().getItemValue(row,"ytdcredit");

        String beginbalance = "";
        if(standard!=null && standard.equals("2")) {
            beginbalance = DecimalHelper.sub(DecimalHelper.add(endbalance, ytddebit, 10), ytdcredit, 10);
        }
        else{
            beginbalance = DecimalHelper.add(DecimalHelper.sub(endbalance, ytddebit, 10), ytdcredit, 10);
        }

        getDbmodel().setItemValue(row,"beginbalance",beginbalance);
        dataChanged(row);
    }
    
    
    /**
     * Returns the same instance createComp builds, typed as Compbase.
     */
    public static Compbase createComp_2() {
        return createComp();
    }
}
