/*
 * Sets up a read-only table for the purchase invoice chronological query, identified by COMPNAME.
 * The constructor fills in name, type and description literals and then runs initComp. createComp
 * then overwrites those fields with whatever the CompModel stored under COMPNAME holds. The
 * remaining overrides turn on grouped column headers, run no custom query command and leave out
 * the condition panel.
 */
package com.callebex.tfn.su.suinvoicerpt;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

public class SuInvRptComp extends CondtableBaseComp {
    Category logger = Category.getInstance(SuInvRptComp.class);

    public static final String COMPNAME = "采购管理.采购发票序时查询_table";
    public static final String COMPDESC = "";

    public SuInvRptComp() {
        this.compname = COMPNAME;
        this.comptype = "表格";
        this.compdesc = COMPDESC;
        this.title = "";
        this.initComp();
    }
    /**
     * The constructor has already run initComp with the literal defaults, so any values stored in
     * the model replace the name, description, type, table and view set there.
     */
    public static SuInvRptComp createComp() {
        CompModel compmodel = CompModel.create(COMPNAME);
        SuInvRptComp comp = new SuInvRptComp();
        comp.compname = compmodel.getCompname();
        comp.compdesc = compmodel.getCompdesc();
        comp.comptype = compmodel.getComptype();
        comp.dbtablename = compmodel.getDbtablename();
        comp.dbviewname = compmodel.getDbviewname();
        return comp;
    }


    /**
     * The base setup runs first; after it, the table is made read-only and highlights the selected
     * row.
     */
    protected void initComp() {
        super.initComp();
        table.setReadonly(true);//全部不可编辑
        table.setHighlightselectedrow(true);
    }

    protected String queryCommand() {
        return null;
    }

    protected boolean isMergerhander() {
        return true;
    }


    /**
     * Each array holds a header caption followed by two column names, for example the invoice
     * group over goodsqty and curtaxmoney. It is read because isMergerhander returns true.
     */
    protected Vector<String[]> getMergerColumn() {
        Vector<String[]> mergerinfo = new Vector<String[]>();
        String[] cols1 = new String[]{"货品","goodscode","goodsuseunit"};
        String[] cols2 = new String[]{"发票","goodsqty","curtaxmoney"};
        String[] cols3 = new String[]{"付款","ordersmoney","curremmoney"};
        mergerinfo.add(cols1);
        mergerinfo.add(cols2);
        mergerinfo.add(cols3);
        return mergerinfo;
    }

    protected String getTableCompname() {
        return compname;
    }

    protected boolean isAddConPanel() {
        return false;
    }

    /**
     * Returns the same object as createComp, typed as the base Compbase.
     */
    public static Compbase createComp_2() {
        return createComp();
    }
}
