/*
 * Checks and applies the posting ("记账") of a voucher. onCheckPost rejects a post or un-post based
 * on row 0 of the voucher model and parameters GL.12 and GL.13. onPostBalance passes each entry to
 * TAccountBalanceService.onUpdateAccountBalance with the voucher's year, month and account set.
 * onUpdatePoster writes the posted flag and the poster columns to t_gl_voucher. None of these
 * methods commits or rolls back, so the caller decides whether the steps land together.
 */
package com.callebex.tfn.gl.server.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceService;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;

public class VoucherPostService {

    /**
     * Posting needs ispost to be other than "1". It also needs isapprove "1" when GL.12 is "1",
     * and iscash "1" when GL.13 is "1". Un-posting needs only ispost "1". Example: with GL.12 "1"
     * and GL.13 "0", a voucher with ispost "0", isapprove "1" and iscash "0" passes.
     */
    public static void onCheckPost(Connection con, DBTableModel voucherdm, boolean anti,
                                   TUserinfo userinfo) throws Exception {
        String accountsetid = userinfo.getAccountsetid();

        int row = 0;
        if (!anti) {
            //检查已经记账凭证
            String ispost = voucherdm.getItemValue(row, "ispost");
            if (ispost.equals("1")) {
                throw new Exception("Err:凭证已经记账！");
            }
            //检查审核参数 是否审核后才可以记账
            String p = SysparamHelper.getParamValue(con, "GL.12", accountsetid);
            if (p != null && p.equals("1")) {
                String isapprove = voucherdm.getItemValue(row, "isapprove");
                if (!isapprove.equals("1")) {
                    throw new Exception("Err:没有审核，不能记账！");
                }
            }
            //检查复核参数 是否复核后才可以记账
            p = SysparamHelper.getParamValue(con, "GL.13", accountsetid);
            if (p != null && p.equals("1")) {
                String iscash = voucherdm.getItemValue(row, "iscash");
                if (!iscash.equals("1")) {
                    throw new Exception("Err:没有复核，不能记账！");
                }
            }
        } else { //反记账处理
            String ispost = voucherdm.getItemValue(row, "ispost");
            if (!ispost.equals("1")) {
                throw new Exception("Err:凭证已经反记账！");
            }
        }
    }

    /**
     * 按分录逐行更新科目余额
     *
     * @param con
     * @param voucherdm
     * @param entrydm
     * @param anti
     * @throws Exception
     */
    public static void onPostBalance(Connection con, DBTableModel voucherdm,
                                     DBTableModel entrydm, boolean anti) throws Exception {
        int row = 0;
        // Year, month and account set come from row 0 of the voucher model, not from the user's
        // session as in onCheckPost, so each entry is booked to the voucher's own period.
        String accyear = voucherdm.getItemValue(row, "accyear");
        String accmonth = voucherdm.getItemValue(row, "accmonth");
        String accountsetid = voucherdm.getItemValue(row, "accountsetid");

        // An empty entry model leads to no balance calls at all.
        for (int r = 0; r < entrydm.getRowCount(); r++) {
            String accountid = entrydm.getItemValue(r, "accountid");
            TAccountInfo accinfo = TAccountService.getAccountinfo(con, accountid);
            int unrecflag = 0;
            int recflag = 0;
            // The two flags swap with the direction: posting passes unrecflag 2 and recflag 1, and
            // un-posting passes 1 and 2. The same balance routine is called for both directions.
            if (anti) {
                unrecflag = 1;
                recflag = 2;
            } else {
                unrecflag = 2;
                recflag = 1;
            }
            // The check is made per entry because tranflag belongs to each entry row and not to
            // the voucher.
            boolean profitcheck = onProfitlossCheck(accinfo, entrydm, r);
            TAccountBalanceService.onUpdateAccountBalance(con, accountsetid, accyear, accmonth,
                                                          entrydm, r,
                                                          accinfo, unrecflag, recflag, profitcheck);
        }
    }

    /**
     * 处理损益结转
     * 处理逻辑：
     * 如果不是损益科目，返回false;
     * 如果是损益科目，且分录是结转分录（标记是1），返回true。
     *
     * @param accinfo
     * @param entrydm
     * @param row
     * @throws Exception
     */
    private static boolean onProfitlossCheck(TAccountInfo accinfo, DBTableModel entrydm, int row) throws
            Exception {
        boolean result = false;
        // tranflag is read only for profit-and-loss accounts. For those, any value other than "1"
        // also gives false.
        if (!accinfo.isProfitlossflag()) {
            return result;
        }
        String tranflag = entrydm.getItemValue(row, "tranflag");
        return tranflag.equals("1");
    }

    /**
     * 对于记账处理，只是需要在凭证中标志即可
     *
     * @param con
     * @param voucherid
     * @param isAnti
     * @param userinfo
     * @throws Exception
     */
    public static void onUpdatePoster(Connection con, String voucherid, boolean isAnti,TUserinfo userinfo)
            throws Exception {
        // Works like onUpdateCasher, but on the poster columns. Un-posting resets ispost to "0"
        // and blanks the id, name, code and date. Posting sets "1" and fills those columns from
        // the session.
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_gl_voucher");
        if (isAnti) {
            update.addColumnvalue(new SqlUpdateColumnvalue("ispost", "0", 0));
            update.addColumnvalue(new SqlUpdateColumnvalue("posterid", "", 0));
            update.addColumnvalue(new SqlUpdateColumnvalue("poster", "", 1)); // the name and code the lists and the voucher's foot show
            update.addColumnvalue(new SqlUpdateColumnvalue("postercode", "", 1));
            update.addColumnvalue(new SqlUpdateColumnvalue("postdate", "", 2));
        } else {
            update.addColumnvalue(new SqlUpdateColumnvalue("ispost", "1", 0));
            update.addColumnvalue(new SqlUpdateColumnvalue("posterid", userinfo.getOperatorid(),
                                                           0));
            update.addColumnvalue(new SqlUpdateColumnvalue("poster", userinfo.getOperatorname(), 1));
            update.addColumnvalue(new SqlUpdateColumnvalue("postercode", userinfo.getOperatorcode(), 1));
            update.addColumnvalue(new SqlUpdateColumnvalue("postdate", userinfo.getOperatedate(),
                                                           2));
        }
        update.where.addSubcond(new SqlWheresubcond("voucherid", "=", voucherid, 0));
        SqlapiFactory.getDefault().execUpdate(con, update);
    }
}
