/*
 * Query-condition card for voucher management that keeps every filter value in row 0 of its data
 * model. On page initialisation it loads the combo box choices and writes in the current
 * accounting year and month. On the query command it builds a remote select over the component's
 * view and publishes the result. onEventHandle routes three event names to onPage, onQuery and
 * onItem and passes all others to the superclass. The voucher-number range fields stay read-only
 * and empty until a voucher type is chosen.
 */
package com.callebex.tfn.gl.client.vouchermgr;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccountsetManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.QuerycondComp;

import org.apache.log4j.Category;

public class VouchermgrQueryComp extends QuerycondComp {
    Category logger =Category.getInstance(VouchermgrQueryComp.class);

    public final static String COMPNAME = "总账.凭证管理_querycard";
    public final static String COMPDESC = "凭证管理";

    public VouchermgrQueryComp() {
        this.compname = COMPNAME;
        this.comptype = "查询条件卡片";
        this.compdesc = COMPDESC;
        this.title = "凭证管理";
    }

    /**
     * Values from the stored model for COMPNAME overwrite the constructor's defaults before
     * CompCreatBase completes the query-card setup.
     */
    public static VouchermgrQueryComp createComp() {
        CompModel compmodel = CompModel.create(COMPNAME);
        VouchermgrQueryComp comp = new VouchermgrQueryComp();
        comp.compname = compmodel.getCompname();
        comp.compdesc = compmodel.getCompdesc();
        comp.comptype = compmodel.getComptype();
        comp.dbtablename = compmodel.getDbtablename();
        comp.dbviewname = compmodel.getDbviewname();
        CompCreatBase.onQuerycondBase(compmodel,comp);
        return comp;
    }
    public int onEventHandle(CompEventDefine event) {
        if(event.getEventname().equals("页面初始化后")){
            return onPage();
        }
        if(event.getEventname().equals("命令:查询")){
            return onQuery();
        }
        if(event.getEventname().equals("数据项已修改后")){
            return onItem();
        }
        return super.onEventHandle(event);
    }

    /**
     * Combo boxes are installed first so the month list exists before the year and month are
     * written. dataChanged(0) refreshes the row, then the number range is locked because no
     * voucher type is set yet.
     */
    private int onPage(){
        installCombobox();
        getDbmodel().setItemValue(0,"accyear",this.getAccyear());
        getDbmodel().setItemValue(0,"accmonth",this.getAccmonth());
        dataChanged(0);
        onVouchernoReadonly();
        return 0;
    }

    /**
     * stopEdit commits any cell still being edited so getItemValue sees it. Year and month are
     * required; each other filter is added only when non-empty.
     */
    private int onQuery(){
        stopEdit();
        String accyear = getDbmodel().getItemValue(0,"accyear");
        String accmonth = getDbmodel().getItemValue(0,"accmonth");
        if(accyear==null||accyear.length()==0){
            ErrorManager.showError("会计年不能为空!");
            return -1;
        }
        if(accmonth==null||accmonth.length()==0){
            ErrorManager.showError("会计期不能为空!");
            return -1;
        }
        String vouchertypeid = getDbmodel().getItemValue(0,"vouchertypeid");
        String iscash = getDbmodel().getItemValue(0,"iscash");
        String isapprove = getDbmodel().getItemValue(0,"isapprove");
        String ispost = getDbmodel().getItemValue(0,"ispost");
        String startvoucherno = getDbmodel().getItemValue(0,"voucherno");
        // The end of the voucher-number range is held in the footnote column of the filter row.
        String endvoucherno = getDbmodel().getItemValue(0,"footnote");

        RemoteSelectHelper rsh = new RemoteSelectHelper(getViewname());
        rsh.addparam("accountsetid",
                     this.getAccountsetid());
        rsh.addparam("accyear",accyear);
        rsh.addparam("accmonth",accmonth);
        if(vouchertypeid!=null&&vouchertypeid.length()>0){
            rsh.addparam("vouchertypeid",vouchertypeid);
        }
        if(iscash!=null&&iscash.length()>0){
            // The column is given as an nvl expression so a null flag is compared as 0 with the
            // filter value.
            rsh.addparam("nvl(iscash,0)",iscash);
        }
        if(isapprove!=null&&isapprove.length()>0){
            rsh.addparam("nvl(isapprove,0)",isapprove);
        }
        if(ispost!=null&&ispost.length()>0){
            rsh.addparam("nvl(ispost,0)",ispost);
        }
        if(startvoucherno!=null&&startvoucherno.length()>0){
            // Both range bounds are compared as VARCHAR, so ordering is textual: "9" is greater
            // than "10".
            rsh.addparam("voucherno", ">=",
                         startvoucherno,RemoteSelectHelper.VARCHAR);
        }
        if(endvoucherno!=null&&endvoucherno.length()>0){
            rsh.addparam("voucherno", "<=",
                         endvoucherno,RemoteSelectHelper.VARCHAR);
        }
        // Rows with equal type and voucher number stay adjacent, ordered within each voucher by
        // date and then commodityid.
        rsh.orderAsc("vouchertypeid,voucherno,credate,commodityid");
        DBTableModel dm = null;
        try {
            dm = rsh.select();
        }
        catch (Exception ex) {
            logger.error(ex);
            ErrorManager.showError("查询失败:" + ex.getMessage());
            return -1;
        }
        dm.createIndex(new String[]{"voucherid"});
        setResultdm(dm);
        return 0;
    }

    /**
     * Voucher types come from a query restricted to the current account set. Months run from the
     * start month when the query year equals the account set's start year, otherwise from 1, up to
     * the month count. For example, a matching year with start month 4 and count 12 gives items 4
     * to 12.
     */
    private void installCombobox(){
        DBColumnDisplayInfo info = getDbmodel().getDBColumnDisplayInfo("vouchertypeid");
        info.setSqlDdl(
        "select vouchertypeid,vouchertypename from t_gl_vouchertype where accountsetid = " +
                getAccountsetid(), "vouchertypeid", "vouchertypename");
        TAccountsetManager am = TAccountsetManager.getInstance();
        TAccountsetInfo setinfo = am.getCurrentAccountsetInfo();
        String startyear = setinfo.getStartyear();
        String cnt = setinfo.getMonthcnt();
        String month="1";
        if(startyear.equals(this.getAccyear())){
              month=setinfo.getStartmonth();
        }
        info = getDbmodel().getDBColumnDisplayInfo("accmonth");
        info.setEditcomptype("combobox");
        // parseInt throws NumberFormatException unless both values are plain integers; a start
        // month above the count adds no items.
        int m = Integer.parseInt(month);
        int c = Integer.parseInt(cnt);
        for(int i=m;i<=c;i++){
            info.addComboxBoxItem(i+"",i+"");
        }
    }

    /**
     * Runs after any item change: commits the edit, then re-evaluates whether the number range may
     * be edited.
     */
    private int onItem(){
        stopEdit();
        onVouchernoReadonly();
        return 0;
    }

    /**
     * An empty vouchertypeid locks both range columns and clears them so a stale range cannot
     * reach the query; a chosen type unlocks them and keeps their values.
     */
    private void onVouchernoReadonly(){
        String vouchertypeid = getDbmodel().getItemValue(0,"vouchertypeid");
        boolean readonly=false;
        if(vouchertypeid==null||vouchertypeid.length()==0){
            readonly=true;
        }
        getDbmodel().getDBColumnDisplayInfo("voucherno").setReadonly(readonly);
        getDbmodel().getDBColumnDisplayInfo("footnote").setReadonly(readonly);
        if(readonly){
            getDbmodel().setItemValue(0,"voucherno","");
            getDbmodel().setItemValue(0,"footnote","");
            dataChanged();
        }
    }

    /**
     * Same component as createComp, returned as Compbase.
     */
    public static Compbase createComp_2() {
        return VouchermgrQueryComp.createComp();
    }

}
