/*
 * Answers a voucher summary query by reading filter values from row 0 of the request's second
 * command and padding the voucher-number bounds to the voucher type's serial length. It then sums
 * debits and credits per account, currency and posting state with one grouped join, and folds
 * posted and unposted sums into one row per account and currency. On success the response carries
 * "+OK", the account model and the folded ledger, in that order, and process returns 0. On any
 * exception inside the try the transaction is rolled back, a "-Error:" message is sent, and
 * process returns -1.
 */
package com.callebex.tfn.gl.server.book.voucherlegder;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlOrdercolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.book.BookSerivce;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * <p>
 * <strong>科目汇总表查询</strong>
 * </p>
 * 
 */

public class VoubookAction extends ServerAction {

    Category logger = Category.getInstance(VoubookAction.class);

    private final static String action_name = "总账.查询凭证汇总表";

    public VoubookAction() {
        super(action_name);
    }

    public int process(Connection con, TUserinfo userinfo,
            ClientRequest req, ServerResponse resp, String tablename,
            ServerEvent srvevent) throws Exception {

        // The cast and model lookup sit outside the try, so a failure here propagates to the
        // caller instead of becoming an "-Error:" reply.
        DataCommand dc = (DataCommand) req.commandAt(1);
        DBTableModel inputdm = dc.getDbmodel();

        try {
            String accountsetid = inputdm.getItemValue(0, "accountsetid");
            String scredate = inputdm.getItemValue(0, "scredate");
            String ecredate = inputdm.getItemValue(0, "ecredate");
            String vouchertypeid = inputdm.getItemValue(0, "vouchertypeid");
            String svoucherno = inputdm.getItemValue(0, "svoucherno");
            String evoucherno = inputdm.getItemValue(0, "evoucherno");

            // Padding happens only when a voucher type is given, since that type's serialnumlen
            // sets the width; for example, with length 4, "7" becomes "0007".
            if ((vouchertypeid != null) && vouchertypeid.length() > 0) {
                int len = getVouchernoLen(con, vouchertypeid);
                svoucherno = getSerialnum(svoucherno, len);
                evoucherno = getSerialnum(evoucherno, len);
            }

            DBTableModel accdm = BookSerivce.getAccountDbmodel(con, "", "",
                    accountsetid, "");

            DBTableModel voucherdm = getVouLedgerDbmodel(con, accountsetid,
                    scredate, ecredate, vouchertypeid, svoucherno, evoucherno);
            // The raw grouped rows can hold two rows per account and currency, one posted and one
            // not; folding merges them before the model is sent.
            voucherdm = onBuildLedgerDbmodel(voucherdm);
            // Only reads happen here, so the commit just closes the transaction before the reply
            // is built.
            con.commit();
            DataCommand dc1 = new DataCommand();
            dc1.setDbmodel(accdm);

            DataCommand dc2 = new DataCommand();
            dc2.setDbmodel(voucherdm);
            // The status string must come first, followed by the account model and then the ledger
            // model.
            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(dc1);
            resp.addCommand(dc2);
            return 0;
        } catch (Exception e) {
            // If getMessage returns null, string concatenation produces "-Error:null".
            con.rollback();
            logger.error(e);
            resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
            return -1;
        }
    }

    /**
     * 获得凭证字顺序号长度
     * 
     * @param con
     * @param vouchertypeid
     * @return
     * @throws Exception
     */
    private int getVouchernoLen(Connection con, String vouchertypeid)
            throws Exception {
        // Returning 0 leaves getSerialnum a no-op, because any voucher number is at least zero
        // characters long.
        if ((vouchertypeid == null) || vouchertypeid.length() == 0)
            return 0;
        SqlSelect select = new SqlSelect("t_gl_vouchertype");
        select.addSelectcolumn("serialnumlen");
        select.where("vouchertypeid", vouchertypeid);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        // A voucher type with no row in t_gl_vouchertype also gives 0, so its bounds are used
        // unpadded.
        if ((dm == null) || (dm.getRowCount() == 0))
            return 0;
        // A non-numeric serialnumlen throws NumberFormatException, which process turns into an
        // error reply.
        return Integer.parseInt(dm.getItemValue(0, "serialnumlen"));
    }

    /**
     * 凭证字号 0补足len位
     * 
     * @param voucherno
     * @param len
     * @return
     */
    private String getSerialnum(String voucherno, int len) {
        // A null or empty bound is returned unchanged, so getVouLedgerDbmodel later skips that
        // filter.
        if ((voucherno == null) || (voucherno.length() == 0))
            return voucherno;

        int vl = voucherno.length();
        // Values already at or beyond the target width are never truncated.
        if (vl >= len)
            return voucherno;
        // This prepends len minus vl zeros; for example, "37" with len 5 gets three zeros and
        // becomes "00037".
        for (int i = vl; i < len; i++) {
            voucherno = "0" + voucherno;
        }
        return voucherno;
    }

    /**
     * 取出指定条件凭证 按科目、币别汇总借贷数据
     */
    private DBTableModel getVouLedgerDbmodel(Connection con,
            String accountsetid, String scredate, String ecredate,
            String vouchertypeid, String svoucherno, String evoucherno)
            throws Exception {
        SqlJoinSelect jselect = new SqlJoinSelect();
        // Voucher entries (m) are joined to their vouchers (a) on voucherid, so header fields such
        // as date, type, number and ispost can filter and group entry amounts.
        jselect.addTable(new SqlTable("t_gl_voucherentry m"));
        jselect.addTable(new SqlTable("t_gl_voucher a"));
        jselect.where.addJoincond(new SqlWhereJoincond("m.voucherid",
                "a.voucherid"));
        jselect.addTable(new SqlTable("t_gl_account b"));
        // Accounts (b) are joined on accountid, with the extra true flag passed to
        // SqlWhereJoincond, to supply the code, name and stage for each entry.
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
                "m.accountid"), new SqlWherecolumn("b.accountid"), true));

        // NVL turns null amounts into 0 before summing, so a null field does not make the group
        // sum null.
        jselect.addSelectcolumn("sum(nvl(debit,0)) debit");
        jselect.addSelectcolumn("sum(nvl(fmdebit,0)) fmdebit");
        jselect.addSelectcolumn("sum(nvl(credit,0)) credit");
        jselect.addSelectcolumn("sum(nvl(fmcredit,0)) fmcredit");
        // These constant ur columns exist only so the result model, and the structure copied from
        // it, has columns for unposted amounts.
        jselect.addSelectcolumn("0 urdebit");
        jselect.addSelectcolumn("0 urfmdebit");
        jselect.addSelectcolumn("0 urcredit");
        jselect.addSelectcolumn("0 urfmcredit");
        jselect.addSelectcolumn("m.accountid");
        jselect.addSelectcolumn("m.fmid");
        jselect.addSelectcolumn("a.ispost");
        jselect.addSelectcolumn("b.accountcode");
        jselect.addSelectcolumn("b.accountname");
        jselect.addSelectcolumn("b.accountstage");

        // The credate range is inclusive at both ends.
        jselect.where("a.accountsetid", accountsetid);
        jselect.where.addSubcond(new SqlWheresubcond("a.credate", ">=",
                scredate, 2));
        jselect.where.addSubcond(new SqlWheresubcond("a.credate", "<=",
                ecredate, 2));

        // Voucher-number bounds are applied only together with a voucher type, matching the
        // padding done in process.
        if ((vouchertypeid != null) && vouchertypeid.length() > 0) {
            jselect.where("a.vouchertypeid", vouchertypeid);

            if ((svoucherno != null) && svoucherno.length() > 0) {
                jselect.where.addSubcond(new SqlWheresubcond("a.voucherno",
                        ">=", svoucherno, 1));
            }
            if ((evoucherno != null) && evoucherno.length() > 0) {
                jselect.where.addSubcond(new SqlWheresubcond("a.voucherno",
                        "<=", evoucherno, 1));
            }
        }

        jselect.groupcolumns.add(new SqlGroupcolumn("m.accountid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("m.fmid"));
        // Grouping by ispost keeps posted and unposted sums for the same account and currency in
        // separate rows.
        jselect.groupcolumns.add(new SqlGroupcolumn("a.ispost"));
        jselect.groupcolumns.add(new SqlGroupcolumn("b.accountcode"));
        jselect.groupcolumns.add(new SqlGroupcolumn("b.accountname"));
        jselect.groupcolumns.add(new SqlGroupcolumn("b.accountstage"));

        // Ordering by accountid and fmid fixes the row order of the folded ledger, because its
        // rows are appended in the order each pair first appears.
        jselect.ordercolumns.add(new SqlOrdercolumn("m.accountid"));
        jselect.ordercolumns.add(new SqlOrdercolumn("m.fmid"));

        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
        return dm;
    }

    private DBTableModel onBuildLedgerDbmodel(DBTableModel sumdm)
            throws Exception {
        DBTableModel ledgerdm = sumdm.copyStruct();
        // The key joins accountid and fmid, for example "key:101:2", so posted and unposted rows
        // for one pair map to the same ledger row.
        String index[] = { "accountid", "fmid" };
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        String ispost = "";
        String ur = "";
        String key = "";

        String moneycols[] = { "debit", "credit", "fmdebit", "fmcredit" };
        String itemcols[] = { "accountid", "fmid", "accountcode", "accountname", "accountstage" };

        int nr;
        for (int row = 0; row < sumdm.getRowCount(); row++) {
            key = "key";
            ur = "";
            ispost = sumdm.getItemValue(row, "ispost");
            // Any ispost value other than "1" routes the amounts into the ur-prefixed columns.
            if (!ispost.equals("1"))
                ur = "ur";
            for (int i = 0; i < index.length; i++) {
                key += (":" + sumdm.getItemValue(row, index[i]));
            }

            // For a key already seen, amounts are added into the existing row with
            // DecimalHelper.add, passing 2 as the last argument. For example, a posted debit of
            // 100 first sets debit, and a later unposted row with debit 30 for the same key adds
            // 30 to urdebit.
            if (map.containsKey(key)) {
                nr = map.get(key);
                for (int i = 0; i < moneycols.length; i++) {
                    ledgerdm.setItemValue(nr, ur + moneycols[i], DecimalHelper
                            .add(ledgerdm.getItemValue(nr, ur + moneycols[i]),
                                    sumdm.getItemValue(row, moneycols[i]), 2));
                }
            } else {
                // On a new key, the next row index is taken before appendRow, so nr addresses the
                // appended row. The identity columns are copied, the amounts are written to the
                // plain or ur columns, and the index is stored in the map.
                nr = ledgerdm.getRowCount();
                ledgerdm.appendRow();
                for (int i = 0; i < itemcols.length; i++) {
                    ledgerdm.setItemValue(nr, itemcols[i], sumdm.getItemValue(row, itemcols[i]));
                }
                for (int i = 0; i < moneycols.length; i++) {
                    ledgerdm.setItemValue(nr, ur + moneycols[i], sumdm.getItemValue(row, moneycols[i]));
                }
                map.put(key, nr);
            }
        }

        return ledgerdm;
    }
}
