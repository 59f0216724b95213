/*
 * Filters rows of a DBTableModel down to those whose code column holds a value in the current
 * operator's data-authorization list for one authorization kind. onAuthFilter first checks for
 * cases that skip filtering, then builds or reuses a one-column model of allowed codes parsed from
 * a colon-separated string. That model is cached per kind in authmap until onRestDataauth clears
 * it. The compared column is chosen from the kind and, for unit authorization, from the caller's
 * class name.
 */
package com.callebex.auth.client.enginer;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.sysparam.SysparamManager;

import java.util.HashMap;
import java.util.Vector;

public class HovDataAuthManager {

    static HovDataAuthManager instance = null;

    /**
     * Creates the shared instance on first call, so every caller shares one authmap cache.
     */
    public static HovDataAuthManager getInstance() {

        if (instance == null) {
            instance = new HovDataAuthManager();
        }
        return instance;
    }

    /**
     * Returns the same dbmodel object, either untouched or with unauthorized rows removed in
     * place.
     */
    public DBTableModel onAuthFilter(DBTableModel dbmodel, String authname, String classname) {

        if (authname == null || authname.length() == 0) {
            return dbmodel;
        }
        if (dbmodel == null || dbmodel.getRowCount() == 0) {
            return dbmodel;
        }
        if (ClientRegistAuthMenu.getInstance().issysoper()) {
            return dbmodel;
        }
        String param = getDataauthParam(authname);
        // Only the system parameter value "1" turns filtering on; getDataauthParam yields "0" for
        // kinds it does not recognise.
        if (!param.equals("1")) {
            return dbmodel;
        }
        String authvalue = getDataauthValue(authname);
        if (authvalue == null || authvalue.length() == 0) {
            return dbmodel;
        }
        DBTableModel authdm = null;

        // The cache is keyed by kind alone, so a later change to the operator's auth value is not
        // seen until onRestDataauth runs.
        if (authmap.containsKey(authname)) {
            authdm = authmap.get(authname);

        } else {
            authdm = genAuthDbmodel(authvalue);
            authmap.put(authname, authdm);
        }
        // A kind that is switched on but yields no codes, for example a value of "::", clears
        // every row.
        if (authdm == null || authdm.getRowCount() == 0) {
            dbmodel.clearAll();
            return dbmodel;
        }
        // The index on "code" is built before the per-row searchByindex lookups below rely on it.
        authdm.createIndex(new String[] {"code"});
        String[] indexvalue = new String[1];
        String codename = getCodename(authname, classname);
        String value = null;
        int[] frs = null;
        for (int row = 0; row < dbmodel.getRowCount(); row++) {
            value = dbmodel.getItemValue(row, codename);
            indexvalue[0] = value;
            frs = authdm.searchByindex(indexvalue);
            if (frs == null || frs.length == 0) {
                // Removing a row shifts later rows up by one, so row-- makes the loop recheck the
                // same position; with rows A,B,C and A unauthorized, row 0 is removed, row becomes
                // -1, then 0, and B is checked next.
                dbmodel.removeRow(row);
                row--;
            }
        }
        return dbmodel;

    }

    private String getDataauthValue(String authname) {

        return ClientauthManager.getInstance().getDataAuth(authname);
    }

    /**
     * Maps each of the six kind names to a system parameter code and reads that parameter for the
     * current operator's account set.
     */
    private String getDataauthParam(String authname) {

        String paramcode = "";
        if (authname.equals("按科目编码授权")) {
            paramcode = "AG.03";
        } else if (authname.equals("按部门编码授权")) {
            paramcode = "AG.05";
        } else if (authname.equals("按职员编码授权")) {
            paramcode = "AG.08";
        } else if (authname.equals("按单位编码授权")) {
            paramcode = "AG.04";
        } else if (authname.equals("按项目编码授权")) {
            paramcode = "AG.07";
        } else if (authname.equals("按货品编码授权")) {
            paramcode = "AG.06";
        }
        if (paramcode == null || paramcode.length() == 0) {
            return "0";
        }
        String paramavalue = SysparamManager.getInstance(
                TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam(
                paramcode);
        return paramavalue;
    }

    /**
     * Splits on ":" and skips empty pieces; "01:02::03" gives a "code" model with the three rows
     * 01, 02, 03.
     */
    private DBTableModel genAuthDbmodel(String authvalue) {

        String[] values = authvalue.split(":");
        if (values == null || values.length == 0) {
            return null;
        }
        Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("code", "varchar");
        infos.add(col);
        DBTableModel dm = new DBTableModel(infos);
        String code = null;
        for (int i = 0; i < values.length; i++) {
            code = values[i];
            if (code == null || code.length() == 0) {
                continue;
            }
            int nr = dm.getRowCount();
            dm.appendRow();
            dm.setItemValue(nr, "code", code);
        }
        return dm;
    }

    /**
     * Unit authorization compares supplycode or customcode depending on the hov class, and
     * companycode otherwise; unknown kinds give "".
     */
    private String getCodename(String authname, String classname) {

        String codename = "";
        if (authname.equals("按科目编码授权")) {
            codename = "accountcode";
        } else if (authname.equals("按部门编码授权")) {
            codename = "companycode";
        } else if (authname.equals("按职员编码授权")) {
            codename = "employeecode";
        } else if (authname.equals("按单位编码授权")) {
            if ("com.callebex.tfn.base.hov.SupplyHov".equals(classname)) {
                codename = "supplycode";
            } else if ("com.callebex.tfn.base.hov.CustomHov".equals(classname)) {
                codename = "customcode";
            } else
                codename = "companycode";
        } else if (authname.equals("按项目编码授权")) {
            codename = "projectcode";
        } else if (authname.equals("按货品编码授权")) {
            codename = "goodscode";
        }
        return codename;
    }


    private HashMap<String, DBTableModel> authmap = new HashMap<String, DBTableModel>();


    /**
     * Discards every cached code model so the next onAuthFilter call rebuilds it from the current
     * auth value.
     */
    public void onRestDataauth() {

        authmap.clear();
    }


}
