/*
 * Guards and records the cash-review ("复核") state of a voucher in t_gl_voucher. onCheckCash reads
 * only row 0 of the supplied voucher model. It throws an "Err:" exception when the requested
 * review or un-review is not allowed, using system parameters GL.14 and GL.13 for the current
 * user's account set. onUpdateCasher then writes the flag and the operator columns for the voucher
 * id. Neither method commits, so the calling action owns the transaction.
 */
package com.callebex.tfn.gl.server.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class VoucherCashService {

    /**
     * Throws instead of returning a result, and returning normally means the change may go ahead.
     * Example: GL.14 is "1" and the voucher has ispost "0", iscash "0" and isapprove "1"; a review
     * (anti false) then fails at the approval test.
     */
    public static void onCheckCash(Connection con, DBTableModel voucherdm, boolean anti,
                                   TUserinfo userinfo) throws Exception {
        String accountsetid = userinfo.getAccountsetid();

        int row = 0;
        //检查已经记账凭证
        String ispost = voucherdm.getItemValue(row, "ispost");
        // A posted voucher is rejected in both directions, before the anti flag is looked at.
        if ("1".equals(ispost)) {
            throw new Exception("Err:凭证已经记账！");
        }
        if (!anti) {
            String iscash = voucherdm.getItemValue(row, "iscash");
            if (iscash.equals("1")) {
                throw new Exception("Err:凭证已经复核！");
            }
            //检查参数 GL.14：为1时已审核的凭证不能复核
            String paramvalue = SysparamHelper.getParamValue(con, "GL.14", accountsetid);
            // A missing parameter is treated like any value other than "1", so the restriction is
            // off.
            if (paramvalue != null && paramvalue.equals("1")) {
                String isapprove = voucherdm.getItemValue(row, "isapprove");
                if (isapprove.equals("1")) {
                    throw new Exception("Err:已经审核，不能进行复核处理！");
                }
            }
        } else { //反复核处理
            String iscash = voucherdm.getItemValue(row, "iscash");
            if (!iscash.equals("1")) {
                throw new Exception("Err:凭证已经反复核！");
            }
            //检查参数 GL.13：为1时已记账的凭证不能反复核
            String paramvalue = SysparamHelper.getParamValue(con, "GL.13", accountsetid);
            if (paramvalue != null && paramvalue.equals("1")) {
                ispost = voucherdm.getItemValue(row, "ispost");
                if (ispost.equals("1")) {
                    throw new Exception("Err:已经记账，不能进行反复核处理！");
                }
            }
        }
    }

    /**
     * 对于复核处理，只是需要在凭证中标志即可
     *
     * @param con
     * @param voucherid
     * @param isAnti
     * @param userinfo
     * @throws Exception
     */
    public static void onUpdateCasher(Connection con, String voucherid, boolean isAnti, TUserinfo
            userinfo) throws Exception {
        // Un-review sets the flag to "0" and blanks the id, name, code and sign date. Review sets
        // "1" and fills those four columns from the current user's session.
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_gl_voucher");
        if (isAnti) {
            update.addColumnvalue(new SqlUpdateColumnvalue("iscash", "0", 0));
            update.addColumnvalue(new SqlUpdateColumnvalue("cashierid", "", 0));
            update.addColumnvalue(new SqlUpdateColumnvalue("cashier", "", 1)); // the name and code the lists and the voucher's foot show
            update.addColumnvalue(new SqlUpdateColumnvalue("cashiercode", "", 1));
            update.addColumnvalue(new SqlUpdateColumnvalue("cashiersigndate", "", 2));
        } else {
            update.addColumnvalue(new SqlUpdateColumnvalue("iscash", "1", 0));
            update.addColumnvalue(new SqlUpdateColumnvalue("cashierid", userinfo.getOperatorid(),
                                                           0));
            update.addColumnvalue(new SqlUpdateColumnvalue("cashier", userinfo.getOperatorname(), 1));
            update.addColumnvalue(new SqlUpdateColumnvalue("cashiercode", userinfo.getOperatorcode(), 1));
            update.addColumnvalue(new SqlUpdateColumnvalue("cashiersigndate",
                                                           userinfo.getOperatedate(), 2));
        }

        // Only the row whose voucherid matches is updated, and nothing in this method checks how
        // many rows changed.
        update.where.addSubcond(new SqlWheresubcond("voucherid", "=", voucherid,
                                                    0));
        SqlapiFactory.getDefault().execUpdate(con, update);
    }

}
