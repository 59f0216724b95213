/*
 * Sets up a read-only table for the purchase plan chronological query, identified by COMPNAME. The
 * constructor fills in name, type, description and title and runs initComp. createComp then
 * replaces the name, description, type, table and view with what the CompModel stored under
 * COMPNAME holds. The table shows grouped headers for goods, planned and contracted quantities,
 * runs no custom query command and has no condition panel.
 */
package com.callebex.tfn.su.suplanrpt;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

public class SuplanRptComp extends CondtableBaseComp {
    Category logger = Category.getInstance(SuplanRptComp.class);

    public static final String COMPNAME = "采购管理.采购计划序时查询_table";
    public static final String COMPDESC = "采购计划序时查询";

    public SuplanRptComp() {
        this.compname = COMPNAME;
        this.comptype = "表格";
        this.compdesc = COMPDESC;
        this.title = "采购计划查询";
        this.initComp();
    }
    /**
     * The constructor's literals are overwritten by the stored model's values. The title is not
     * among the replaced fields, so it keeps the constructor's value.
     */
    public static SuplanRptComp createComp() {
        CompModel compmodel = CompModel.create(COMPNAME);
        SuplanRptComp comp = new SuplanRptComp();
        comp.compname = compmodel.getCompname();
        comp.compdesc = compmodel.getCompdesc();
        comp.comptype = compmodel.getComptype();
        comp.dbtablename = compmodel.getDbtablename();
        comp.dbviewname = compmodel.getDbviewname();
        return comp;
    }


    /**
     * The base setup runs first, then the table is made read-only and highlights the selected row.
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
     * Each entry is a header caption followed by two column names, for example the signed group
     * over orderqty and useorderqty. It is used because isMergerhander returns true.
     */
    protected Vector<String[]> getMergerColumn() {
        Vector<String[]> mergerinfo = new Vector<String[]>();
        String[] cols1 = new String[]{"货品","goodscode","goodsuseunit"};
        String[] cols2 = new String[]{"计划","goodsqty","goodsuseqty"};
        String[] cols3 = new String[]{"签订","orderqty","useorderqty"};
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
     * Returns the same object as createComp, typed as Compbase.
     */
    public static Compbase createComp_2() {
        return createComp();
    }

}
