/*
 * Validates an imported fixed-asset class record after import. It loads the t_fa_class rows for
 * the given id and returns when none exist. For each row it requires a code, a name and a code
 * rule containing "*", and it accepts only depremethodid "10", "20", "30", "40" or "50". Any
 * failure throws.
 */
package com.callebex.tfn.faserver.imp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.baseimpexp.dynamicclass.DynamicBaseFaced;

import java.sql.Connection;
import java.util.HashMap;

/**
 * <p>Title: 导入固定资产类别后的检查操作</p>
 */
public class ImpClasstypeDynamic extends DynamicBaseFaced{
    public void onAfterCheck(Connection con, String pkid,TUserinfo userinfo,HashMap<String, String>pair) throws Exception {

        SqlSelect select = new SqlSelect("t_fa_class");
        select.addSelectcolumn("*");
        select.where("classid", pkid);
        DBTableModel dbmodel = SqlExecHelper.doSelect(con, select);
        // No matching class row means there is nothing to check, so the method returns without
        // error.
        if(dbmodel==null||dbmodel.getRowCount()==0)
        	return;
        for (int r = 0; r < dbmodel.getRowCount(); r++) {
            String classcode = dbmodel.getItemValue(r, "classcode");
            if (classcode == null || classcode.length() == 0)
                throw new Exception("编码为空，不能保存！");
            String classname = dbmodel.getItemValue(r, "classname");
            if (classname == null || classname.length() == 0)
                throw new Exception("类别为空，不能保存！");
            // An empty coderule is rejected before the "*" check, so each case gets its own
            // message.
            String coderule = dbmodel.getItemValue(r, "coderule");
            if (coderule == null || coderule.length() == 0)
                throw new Exception("编码规则为空，不能保存！");
            //编码规则中必须包含*
            if (!coderule.contains("*"))
                throw new Exception("编码规则格式错误(规则中必须要包含*)，不能保存！");
            // Only the five listed ids are accepted. Any other value, including an empty string,
            // throws.
            String depremethodid = dbmodel.getItemValue(r, "depremethodid");
            if (!depremethodid.equals("10") && !depremethodid.equals("20") &&
                !depremethodid.equals("30") && !depremethodid.equals("40") &&
                !depremethodid.equals("50"))
                throw new Exception("折旧方法填写不正确，不能保存！");
        }
    }

}
