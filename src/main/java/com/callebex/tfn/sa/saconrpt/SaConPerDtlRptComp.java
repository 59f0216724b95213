/*
 * Read-only table component for the sales-order execution detail. It can be built directly or
 * through createComp, which also copies the name, description, type, table name and view name from
 * the CompModel registered under COMPNAME. The constructor calls initComp, which makes the table
 * read-only with the selected row highlighted. getMergerColumn supplies grouped column headers.
 */
package com.callebex.tfn.sa.saconrpt;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 销售订单执行明细
 */
public class SaConPerDtlRptComp extends CondtableBaseComp {
   Category logger = Category.getInstance(SaConPerDtlRptComp.class);

   public static final String COMPNAME = "销售管理.销售订单执行明细_table";
   public static final String COMPDESC = "销售订单执行明细";

   public SaConPerDtlRptComp() {
      super();
      compname= COMPNAME;
      comptype="表格";
      compdesc=COMPDESC;
      title = "销售订单执行明细";
      initComp();
   }
   public static SaConPerDtlRptComp createComp() {
      // The values the constructor assigned are then overwritten with those of the registered
      // model.
      CompModel compmodel = CompModel.create(COMPNAME);
      SaConPerDtlRptComp comp = new SaConPerDtlRptComp();
      comp.compname=compmodel.getCompname();
      comp.compdesc=compmodel.getCompdesc();
      comp.comptype=compmodel.getComptype();
      comp.dbtablename=compmodel.getDbtablename();
      comp.dbviewname=compmodel.getDbviewname();


      return comp;
   }

   protected void initComp() {
      super.initComp();
      // Readonly is applied after super.initComp, so it is set on the table that the base class
      // has already built.
      table.setReadonly(true);
      table.setHighlightselectedrow(true);
   }


   protected String queryCommand() {
      return null;

   }

  protected boolean isMergerhander() {
    return true;
  }

  /**
   * Each array is a header caption followed by the columns grouped under it. That gives five
   * groups: goods, signed quantity and money, sales, shipped and invoiced.
   */
  protected Vector<String[]> getMergerColumn() {
    Vector<String[]> mergerinfo = new Vector<String[]>();
    //define the showdata
    String[] cols1 = new String[]{"货品","goodscode","goodsuseunit"} ;
    String[] cols2 = new String[]{"签订","goodsqty","money"} ;
    String[] cols3 = new String[]{"销售","orders","remuseorders"} ;
    String[] cols4 = new String[]{"出库","storageqty","remusestorageqty"} ;
    String[] cols5 = new String[]{"发票","invoiceqty","remuseinvoiceqty"} ;



    mergerinfo.add(cols1);
    mergerinfo.add(cols2);
    mergerinfo.add(cols3);
    mergerinfo.add(cols4);
    mergerinfo.add(cols5);

    return mergerinfo;
  }

   protected String getTableCompname() {
      return compname;
   }
   protected boolean isAddConPanel() {
      return false;
   }


   /**
    * @return Compbase
    */
   public static Compbase createComp_2(){

       return createComp();
   }
}
