/*
 * Query-condition card for the voucher posting page. On initialisation it fixes year and month,
 * read-only, to the earliest period from PeriodManager, sets ispost to "0" and runs a query at
 * once. Every later item change fires a QueryEvent again. onQuery selects from T_GL_VOUCHER_MGR_V
 * by account set, period, and optional voucher type and posting flag. The isInstall flag stops
 * automatic queries while the combo box is being set up.
 */
package com.callebex.tfn.gl.client.vouchermgr;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.manager.period.PeriodManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.QuerycondComp;
import com.callebex.tpexp.tpclient.event.QueryEvent;

import org.apache.log4j.Category;

public class VoucherpostQueryComp extends QuerycondComp {
    Category logger =Category.getInstance(VoucherpostQueryComp.class);

    public final static String COMPNAME = "总账.凭证记账_querycard";
    public final static String COMPDESC = "凭证记账";
    /**
     * True only while installCombobox runs inside onPage; onItem returns 0 without firing while it
     * is set.
     */
    boolean isInstall=false;
    public VoucherpostQueryComp() {
        this.compname = COMPNAME;
        this.comptype = "查询条件卡片";
        this.compdesc = COMPDESC;
        this.title = "凭证记账";
    }

    public static VoucherpostQueryComp createComp() {
        CompModel compmodel = CompModel.create(COMPNAME);
        VoucherpostQueryComp comp = new VoucherpostQueryComp();
        comp.compname = compmodel.getCompname();
        comp.compdesc = compmodel.getCompdesc();
        comp.comptype = compmodel.getComptype();
        comp.dbtablename = compmodel.getDbtablename();
        comp.dbviewname = compmodel.getDbviewname();
        CompCreatBase.onQuerycondBase(compmodel, comp);
        return comp;
    }
    public int onEventHandle(CompEventDefine event) {
        String eventname = event.getEventname();
        if(eventname.equals("页面初始化后")){
            return onPage();
        }
        if(eventname.equals("命令:查询")){
            return onQuery();
        }
        // Unlike the other two events, an item change also falls through to the superclass
        // handler, whose result is returned.
        if(eventname.equals("数据项已修改后")){
            onItem();
        }
        return super.onEventHandle(event);
    }

    private int onPage(){
        isInstall=true;
        installCombobox();
        isInstall=false;
        getDbmodel().getDBColumnDisplayInfo("accyear").setReadonly(true);
        getDbmodel().getDBColumnDisplayInfo("accmonth").setReadonly(true);

        // Without a minimum period the page returns -1, leaving year and month empty and running
        // no query.
        ParamCommand pc = PeriodManager.getMiniPeriod();
        if (pc == null) return -1;
        String miniyear = pc.getValue("accyear");
        String minimonth = pc.getValue("accmonth");
        getDbmodel().setItemValue(0,"accyear",miniyear);
        getDbmodel().setItemValue(0,"accmonth",minimonth);
        getDbmodel().setItemValue(0,"ispost","0");// 默认"未记账"
        dataChanged(0);
        // isInstall is already false here, so this fires the first query and the page opens with
        // that period's rows filtered by ispost 0.
        onItem();
        return 0;
    }

    /**
     * Fires a QueryEvent from this component instead of calling onQuery directly and returns
     * fireEvent's result.
     */
    private int onItem(){
        if(isInstall){
            return 0;
        }
        QueryEvent qe = new QueryEvent();
        int r = this.fireEvent(qe);
        return r;
    }

    /**
     * Same required year and month check as the management card, but the view name is fixed and
     * only voucher type and posting flag are optional filters.
     */
    public int onQuery(){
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
        String ispost = getDbmodel().getItemValue(0,"ispost");
        RemoteSelectHelper rsh = new RemoteSelectHelper("T_GL_VOUCHER_MGR_V");
        rsh.addparam("accountsetid",
                     this.getAccountsetid());
        rsh.addparam("accyear",accyear);
        rsh.addparam("accmonth",accmonth);
        if(vouchertypeid!=null&&vouchertypeid.length()>0){
            rsh.addparam("vouchertypeid",vouchertypeid);
        }
        if(ispost!=null&&ispost.length()>0){
            // The nvl expression makes a null posting flag match the filter value 0.
            rsh.addparam("nvl(ispost,0)",ispost);
        }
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
     * Only voucher types get a choice list; year and month need none because onPage makes them
     * read-only.
     */
    private void installCombobox(){
        DBColumnDisplayInfo info = getDbmodel().getDBColumnDisplayInfo("vouchertypeid");
        info.setSqlDdl(
        "select vouchertypeid,vouchertypename from t_gl_vouchertype where accountsetid = " +
                getAccountsetid(), "vouchertypeid", "vouchertypename");
    }

    public static Compbase createComp_2() {
        return VoucherpostQueryComp.createComp();
    }

}
