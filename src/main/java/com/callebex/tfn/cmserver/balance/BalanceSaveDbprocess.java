/*
 * Two save hooks for "CM:保存出纳期初余额". onSaveBefore runs the account-set checkout check, then for
 * each row fills uomid and marks the row new or modified by whether it has a seqid. setUomid takes
 * the unit from pub_goods for goods accounts or from the base unit of the account's unit set for
 * quantity accounts. For any other account it clears the unit. onSaveAfter deletes stored rows
 * whose twelve amount columns all compare equal to "0".
 */
package com.callebex.tfn.cmserver.balance;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.AccountsetCheckService;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;

/**
 * <p>Title: 保存银行账/ 现金帐期初余额</p>
 *
 * <p>Description: 保存银行账 / 现金帐期初余额</p>
 *
 */
public class BalanceSaveDbprocess extends SmartSTSaveProcessor {
    /**
     * 获得命令字
     * @return String
     */
    protected String getSmartSaveCommand() {
        return "CM:保存出纳期初余额";
    }

    protected void onSaveBefore(Connection con, TUserinfo userinfo,
                                ClientRequest req, ServerResponse resp,
                                DBTableModel dbmodel,
                                ParamCommand opc) throws Exception {
        // Runs before any row is touched; if it throws, no row gets a status or unit.
        AccountsetCheckService.onCMCheckout(con, userinfo.getAccountsetid());
        //给数据加status：有seqid为修改，否则为新增
        String seqid = "";
        for (int row = 0; row < dbmodel.getRowCount(); row++) {
            this.setUomid(con, dbmodel, row);
            seqid = dbmodel.getItemValue(row, "seqid");
            // A row with no seqid, e.g. "", becomes STATUS_NEW; a row with any seqid, e.g. "15",
            // becomes STATUS_MODIFIED.
            if (seqid == null || seqid.length() == 0) {
                dbmodel.setdbStatus(row, DBTableModel.STATUS_NEW);
            } else {
                dbmodel.setdbStatus(row, DBTableModel.STATUS_MODIFIED);
            }
        }
    }

    private void setUomid(Connection con, DBTableModel gldm, int row) throws
            Exception {
        String accountid = gldm.getItemValue(row, "accountid");
        TAccountInfo accinfo = TAccountService.getAccountinfo(con, accountid);
        // The goods flag is checked first, so an account with both flags takes its unit from the
        // goods record.
        if (accinfo.isGoodsflag()) {
            SqlSelect select = new SqlSelect("pub_goods");
            select.addSelectcolumn("unitid");
            select.where("goodsid", gldm.getItemValue(row, "goodsid"));
            DBTableModel goodsdm = SqlExecHelper.doSelect(con, select);
            // Two separate errors: the goods row is missing, or it exists with an empty unitid.
            if (goodsdm == null || goodsdm.getRowCount() == 0) {
                throw new Exception("没有找到货品计量单位");
            }
            String unitid = goodsdm.getItemValue(0, "unitid");
            if (unitid == null || unitid.length() == 0) {
                throw new Exception("货品没有定义计量单位");
            }
            gldm.setItemValue(row, "uomid", unitid);
        } else if (accinfo.isQtyflag()) {
            SqlJoinSelect jselect = new SqlJoinSelect();
            jselect.addTable( new SqlTable("t_gl_account a"));
            jselect.addTable( new SqlTable("t_busi_units_dtl c"));
            jselect.addSelectcolumn("c.unitid");
            jselect.where.addJoincond( new SqlWhereJoincond(new SqlWherecolumn("a.unitsid"),
            		new SqlWherecolumn("c.unitsid"),true));
            // isbasic "1" picks the base unit of the unit set joined on unitsid; if several rows
            // match, the first is used.
            jselect.where("c.isbasic", "1");
            jselect.where("a.accountid", accountid);

            DBTableModel uomdm = SqlExecHelper.doSelect(con, jselect);
            if (uomdm == null || uomdm.getRowCount() == 0) {
                throw new Exception("科目没有定义计量单位");
            }
            String unitid = uomdm.getItemValue(0, "unitid");
            gldm.setItemValue(row, "uomid", unitid);
        } else {
            // The unit is cleared so a row from a non-quantity account keeps no stale unit.
            gldm.setItemValue(row, "uomid", "");
        }
    }

    protected void onSaveAfter(Connection con,
                               TUserinfo userinfo,
                               ClientRequest req, ServerResponse resp,
                               DBTableModel dbmodel,
                               ParamCommand opc) throws Exception {
        // All twelve amount columns, covering both amount sets and the year-to-date figures, must
        // be zero for a row to be deleted.
        String[] cols = {"beginbalance", "debit", "credit", "endbalance",
                        "fmbeginbalance", "fmdebit", "fmcredit", "fmendbalance",
                        "ytddebit", "ytdcredit", "ytdfmdebit", "ytdfmcredit"};
        String value = "";
        //金额全为零的已存记录删除
        for (int row = 0; row < dbmodel.getRowCount(); row++) {
            boolean isdelete = true;
            for (int i = 0; i < cols.length; i++) {
                value = dbmodel.getItemValue(row, cols[i]);
                // The scan stops at the first column that compares unequal to "0", so that row is
                // kept.
                if (DecimalHelper.comparaDecimal(value, "0") != 0) {
                    isdelete = false;
                    break;
                }
            }
            if (isdelete) {
                String seqid = dbmodel.getItemValue(row, "seqid");
                // Rows without a seqid have no stored record to remove here.
                if (seqid != null && seqid.length() > 0) {
					SqlDelete delete = new SqlDelete();
					// The delete targets the table t_cm_balance directly, by its seqid.
					delete.table = new SqlTable("t_cm_balance");
					delete.where("seqid", seqid);
					SqlapiFactory.getDefault().execDelete(con, delete);
                }
            }
        }
    }
}
