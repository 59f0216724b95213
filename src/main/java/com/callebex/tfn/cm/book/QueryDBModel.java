/*
 * Table model with a fixed set of columns: account name, id and code, an end date, an opening flag
 * shown as a checkbox, a cash checkout flag, and the cash year and period. The columns are built
 * by a static method because the constructor must hand them to super() before any instance code
 * runs.
 */
package com.callebex.tfn.cm.book;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

public class QueryDBModel extends DBTableModel{



	private static final long serialVersionUID = -1492067453023694658L;


public QueryDBModel(){
    super(createcols());
  }

  private static Vector<DBColumnDisplayInfo> createcols(){
    Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col;

    col = new DBColumnDisplayInfo(
        "cashaccname", "varchar", "账户");
// The name is read-only on this model; it is filled through the lookup on the code column.
col.setReadonly(true);
    v.add(col);
    //账户ID
    col = new DBColumnDisplayInfo(
        "cashaccid", "number", "账户ID");
    v.add(col);
    //账户编码
    col = new DBColumnDisplayInfo(
        "cashacccode", "varchar", "账户编码");
    col.setUppercase(true);

    HashMap<String, String> map = new HashMap<String, String>();
        map.put("cashaccid", "cashaccid");
        map.put("cashacccode", "cashacccode");
        map.put("cashaccname", "cashaccname");


    // The lookup on cashacccode fills the id, code and name columns through the same-name map.
    new CompHovHelp().SetColHov(col,"cashacccode","com.callebex.tfn.cm.hov.CashaccHov",
                          map,"card");
    v.add(col);

    //截止日期
    col = new DBColumnDisplayInfo(
    "enddate","date","截止日期");
    v.add(col);

    //期初
    col = new DBColumnDisplayInfo(
        "initflag", "number","期初");
    // The opening flag, a number column, is edited as a checkbox.
    col.setEditcomptype("checkbox");
    v.add(col);

    //出纳结账
    col = new DBColumnDisplayInfo(
        "iscmcheckout", "number", "出纳结账");
    v.add(col);

    //出纳年
    col = new DBColumnDisplayInfo(
        "accyear", "number", "出纳年");
    v.add(col);

    //出纳期间
    col = new DBColumnDisplayInfo(
        "accmonth", "number", "出纳期间");
    v.add(col);


    return v;
  }

}
