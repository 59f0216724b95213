/*
 * A read-only table component for the sales invoice report, with the selected row highlighted and
 * no condition panel. The no-argument constructor sets the name, type, description and title, then
 * calls initComp. createComp builds the same object but overwrites those fields, plus the database
 * table and view names, from the CompModel registered under COMPNAME. getMergerColumn supplies
 * three column groups, and isMergerhander switches them on.
 */
package com.callebex.tfn.sa.sainvoicerpt;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

public class SaInvRptComp extends CondtableBaseComp {
  Category logger = Category.getInstance(SaInvRptComp.class);
  
  /**
   * COMPNAME is the key passed to CompModel.create, so it must match the name of the registered
   * model.
   */
  public static final String COMPNAME = "销售管理.销售发票序时查询_table";
  public static final String COMPDESC = "销售发票序时查询";

  public SaInvRptComp() {
    compname = COMPNAME;
    comptype = "表格";
    compdesc = COMPDESC;
    title = "销售发票序时查询";
    // initComp runs last so that the fields above are already set when super.initComp runs, and so
    // that table exists before it is configured.
    initComp();
  }
  
  public static SaInvRptComp createComp() {
    CompModel compmodel = CompModel.create(COMPNAME);
    SaInvRptComp comp = new SaInvRptComp();
    comp.compname = compmodel.getCompname();
    comp.compdesc = compmodel.getCompdesc();
    comp.comptype = compmodel.getComptype();
    comp.dbtablename = compmodel.getDbtablename();
    comp.dbviewname = compmodel.getDbviewname();
    return comp;
  }
  
  protected void initComp() {
    super.initComp();
    table.setReadonly(true);
    table.setHighlightselectedrow(true);
  }

  
  protected String queryCommand() {
    return null;
  }
  protected boolean isMergerhander() {
	  return true;
  }
  protected Vector<String[]> getMergerColumn() {
	  // A new vector is built on every call; each entry holds a group label followed by two column
	  // names.
	  Vector<String[]> mergerinfo = new Vector<String[]>();
	  String[] cols1 =  {"货品","goodscode","goodsuseunit"};
	  String[] cols2 = {"发票","goodsqty","curtaxmoney"};
	  String[] cols3 = {"收款","ordersmoney","curremmoney"};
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
   * Returns exactly what createComp returns, typed as Compbase.
   */
  public static Compbase createComp_2() {
    return createComp();
  }
}
