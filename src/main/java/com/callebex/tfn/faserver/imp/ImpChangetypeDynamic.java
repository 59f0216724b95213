/*
 * Validates an imported change-type record after import. It loads the t_fa_changetype rows for the
 * given id and returns quietly when none exist. For each row it throws on an empty code, name or
 * typeflag, or on a typeflag other than "1", "2" or "3".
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
 * <p>Title: 导入固定资产变动方式后的检查操作</p>
 */
public class ImpChangetypeDynamic extends DynamicBaseFaced{
    public ImpChangetypeDynamic() {
    }
    public void onAfterCheck(final Connection con, String pkid,TUserinfo userinfo,HashMap<String, String>pair) throws Exception {
        
        SqlSelect select = new SqlSelect("t_fa_changetype");
        select.addSelectcolumn("*");
        select.where("changetypeid", pkid);
        DBTableModel dbmodel = SqlExecHelper.doSelect(con, select);
        // A missing record is not treated as an error; the method simply returns.
        if(dbmodel==null||dbmodel.getRowCount()==0)
        	return;
        // Checks run in a fixed order, so a row with several problems reports only the first one:
        // code, then name, then type.
        for (int r = 0; r < dbmodel.getRowCount(); r++) {
            String changetypecode = dbmodel.getItemValue(r, "changetypecode");
            if (changetypecode == null || changetypecode.length() == 0)
                throw new Exception("变动方式编码为空，不能保存");
            String changetypename = dbmodel.getItemValue(r, "changetypename");
            if (changetypename == null || changetypename.length() == 0)
                throw new Exception("变动方式名称为空，不能保存！");
            String typeflag = dbmodel.getItemValue(r, "typeflag");
            if (typeflag == null || typeflag.length() == 0)
                throw new Exception("类型为空，不能保存！");
            // Only types "1", "2" and "3" are accepted.
            if (!typeflag.equals("1") && !typeflag.equals("2") &&
                !typeflag.equals("3"))
                throw new Exception("类型填写不正确，不能保存！");
        }
        return;
    }

}
