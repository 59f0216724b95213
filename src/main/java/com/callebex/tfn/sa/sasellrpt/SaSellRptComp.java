/*
 * Read-only table component whose column headers are grouped under merged captions, with the
 * selected row highlighted. createComp makes an instance and then replaces its name, description,
 * type, table name and view name with those from the CompModel registered under COMPNAME. No
 * condition panel is added.
 */
package com.callebex.tfn.sa.sasellrpt;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 销售发货表
 */
public class SaSellRptComp extends CondtableBaseComp {
    Category logger = Category.getInstance(SaSellRptComp.class);
    public static final String COMPNAME="销售管理.销售发货(委托销售)序时查询_table";
    public static final String COMPDESC="";
    
    public SaSellRptComp(){
        super();
        // These defaults are set before initComp runs; createComp later overwrites them from the
        // model.
        compname=COMPNAME;
        comptype = "表格";
        compdesc = COMPDESC;
        title = "";
        initComp();
    }
    public static SaSellRptComp createComp() {
        CompModel compmodel = CompModel.create(COMPNAME);
        
        SaSellRptComp comp = new SaSellRptComp();
        comp.compname = compmodel.getCompname();
        comp.compdesc = compmodel.getCompdesc();
        comp.comptype = compmodel.getComptype();
        comp.dbtablename = compmodel.getDbtablename();
        comp.dbviewname = compmodel.getDbviewname();
        return comp;
    }
    @Override
    protected void initComp() {
        super.initComp();
        // Rows can be selected and viewed but not edited.
        table.setReadonly(true);
        table.setHighlightselectedrow(true);
    }
    protected String queryCommand() {
        return null;
    }
    
    /**
     * Returning true turns on the grouped headers that getMergerColumn describes.
     */
    protected boolean isMergerhander() {

        return true;
    }

    @Override
    protected Vector<String[]> getMergerColumn() {       
        Vector<String[]> mergerinfo=new Vector<String[]>();
        String cols1[]={"货品","goodscode","goodsuseunit"};        
        String cols2[]={"销售","goodsqty","costmoney"};
        String cols3[]={"出库","storageqty","usestorageqty"};
        String cols4[]={"退货","backqty","usebackqty"};
        String cols5[]={"开票","ordersqty","useordersqty"};
        mergerinfo.add(cols1);
        mergerinfo.add(cols2);
        mergerinfo.add(cols3);
        mergerinfo.add(cols4);
        mergerinfo.add(cols5);
        return mergerinfo;
    }

    protected String getTableCompname() {

        return this.compname;
    }

    protected boolean isAddConPanel() {
        return false;
    }
    /**
     * Second factory that returns the same component typed as Compbase.
     */
    public static Compbase createComp_2() {
        
        return SaSellRptComp.createComp();
    }
    
}
