/*
 * Bank-statement variant of the book component. It uses business type "2" and the statement model
 * from BookDbmodelHelper, and it hides the statsid and orderid columns. It also limits the
 * account-name condition lookup to acctype 2.
 */
package com.callebex.tfn.cm.book;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

/**
 * <p>Title: 银行对账单查询元件</p>
 *
 */
public class StatsbookComp extends CnglbookComp {
  Category logger = Category.getInstance(StatsbookComp.class);

  public static final String COMPNAME = "出纳管理.银行对账单查询元件";

  /**
   * 构造函数
   */
  public StatsbookComp() {
    super();
    compname = "出纳管理.银行对账单查询元件";
    comptype = "表格";
    compdesc = "银行对账单查询表";
    // initComp runs after the name, type and description fields are set.
    initComp();
  }

  public static StatsbookComp createComp() {
    return new StatsbookComp();
  }

  @Override
  protected DBTableModel createTableDBModel() {
    return BookDbmodelHelper.getStatsBookmodel();
  }

  @Override
  protected void removeTableColumn() {
    table.removeColumn("statsid");
    table.removeColumn("orderid");
    super.removeTableColumn();
  }

  public String getCondHovOtherWheres(String colname){
    // Only the account-name condition lookup gets the acctype filter; other columns use the
    // parent's getHovOtherWheres result.
    if(colname.equals("cashaccname"))
      return "acctype= 2";
    return super.getHovOtherWheres(colname);
  }

  protected String getBusitype() {
    // Business type "2" makes onCalcBalance use credit minus debit whenever the server returns
    // accstandard "2".
    return "2";
  }

  public static Compbase createComp_2(){
    return StatsbookComp.createComp();
  }

}
