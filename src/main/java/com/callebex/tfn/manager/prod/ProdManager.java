/*
 * Holds a fixed in-memory table of product module codes and names, built once when the class
 * loads. init creates the two-column model and appends one row per module; codes such as CW.01
 * share the prefix of the group row CW listed before them.
 */
package com.callebex.tfn.manager.prod;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class ProdManager
{


    static DBTableModel proddm = null;

    static
    {
        // Runs once at class load, so proddm is filled before any caller can read it.
        init();
    }

    static void init()
    {
        proddm = createProdmoduledm();
        appendRow("AG", "系统全局");
        appendRow("CW", "账务产品");
        appendRow("CW.01", "总账");
        appendRow("CW.02", "出纳");
        appendRow("CW.03", "固定资产");
        appendRow("CW.04", "工资");
        appendRow("YW", "业务产品");
        appendRow("YW.01", "业务");
        appendRow("YW.02", "采购");
        appendRow("YW.03", "销售");
        appendRow("YW.04", "仓储");
        appendRow("YW.05", "生产");
        appendRow("YW.06", "应收应付");
    }

    static void appendRow(String modulecode, String modulename)
    {
        // The count is taken before appending, so r is the new row's index, e.g. 0 for "AG".
        int r = proddm.getRowCount();
        proddm.appendRow();
        proddm.setItemValue(r, "modulecode", modulecode);
        proddm.setItemValue(r, "modulename", modulename);
    }


    public static DBTableModel getProdmoduledm()
    {
        return proddm;
    }

    static DBTableModel createProdmoduledm()
    {
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo> ();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("modulecode",
            "varchar", "模块编码");
        cols.add(col);
        col = new DBColumnDisplayInfo("modulename",
                                      "varchar", "模块名");
        cols.add(col);

        return new DBTableModel(cols);
    }

    public static void freeMemery()
    {
    	// Afterwards getProdmoduledm returns null, and nothing in this class rebuilds the table
    	// because the static block does not run again.
    	proddm=null;
    }




}
