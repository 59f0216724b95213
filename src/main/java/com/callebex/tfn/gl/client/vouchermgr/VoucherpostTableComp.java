/*
 * Table component for the voucher posting page; a double-click opens the voucher viewer page for
 * the selected row. createComp builds it from the stored model, loads advanced properties, then
 * turns on selected-row highlighting and turns off sorting. Events other than a double-click go to
 * the Tablecomp handler.
 */
package com.callebex.tfn.gl.client.vouchermgr;

import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import org.apache.log4j.Category;

public class VoucherpostTableComp extends Tablecomp {

    public final static String COMPNAME = "总账.凭证记账_table";
    public final static String COMPDESC = "凭证记账";
    Category logger =Category.getInstance(VoucherpostTableComp.class);

    public VoucherpostTableComp() {
        this.compname = COMPNAME;
        this.comptype = "表格";
        this.compdesc = COMPDESC;
        this.title = "凭证记账";
    }


    public static VoucherpostTableComp createComp() {
        CompModel compmodel = CompModel.create(COMPNAME);
        VoucherpostTableComp comp = new VoucherpostTableComp();
        comp.compname = compmodel.getCompname();
        comp.compdesc = compmodel.getCompdesc();
        comp.comptype = compmodel.getComptype();
        comp.dbtablename = compmodel.getDbtablename();
        comp.dbviewname = compmodel.getDbviewname();
        CompCreatBase.onTablecompBase(compmodel, comp);
        comp.loadAdvanceprop();
        Tablecomp tcb = comp;
        // Applied after loadAdvanceprop, so these two settings are the last ones made on the
        // table.
        tcb.getTable().setHighlightselectedrow(true);
        tcb.getTable().setSortable(false);

        return comp;
    }

    public int onEventHandle(CompEventDefine event) {
        String eventname = event.getEventname();
        // A double-click is handled here and returns 0 without reaching the superclass handler.
        if(eventname.equals("鼠标双击")){
            onReadVoucher();
            return 0;
        }
        return super.onEventHandle(event);
    }

    /**
     * Does nothing without a selected row. Otherwise it opens the viewer page and gives its read
     * component a reference to this table component. The cast requires the component registered
     * under that name to be a VoucherReadComp.
     */
    private void onReadVoucher(){
        int row = this.getRow();
        if(row<0){
            return;
        }

        SplitpagerunJpane runpage = RunFreepageHelper.onRun("1",
                                                            "CWCL",
                                                            "PZCK",
                                                            "总账.凭证查看");
        VoucherReadComp readcomp  = (VoucherReadComp)runpage.getSplitpane().getCompmanager().getComp("总账.凭证查看元件");

        readcomp.setVoucherMgrcomp(this);
    }



    /**
     * Same component as createComp, returned as Compbase.
     */
    public static Compbase createComp_2() {
        return VoucherpostTableComp.createComp();
    }
}
