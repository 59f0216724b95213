/*
 * Lays out the balance table's columns in one fixed list that is built once, when the model is
 * made. The static createCols fills a Vector of DBColumnDisplayInfo and passes it to the
 * DBTableModel constructor. Amount columns come in pairs: a plain name for the original currency,
 * and the same name with the base currency id appended for the base currency. That id comes from
 * FormoneyManager for the account set of the current operator. For a base currency id C, the
 * column names are debit and debitC. Quantity and auxiliary columns carry no suffix.
 */
package com.callebex.tfn.gl.client.book.yeledger;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

import java.util.Vector;

/**
 * 余额表数据模型
 *
 */
public class YebookDBModel extends DBTableModel {
    static private final long serialVersionUID = 1L;

    public YebookDBModel() {
        // createCols is static so that it can run inside the super call, before the instance
        // exists.
        super(createCols());
    }

    /**
     * Each column takes a name, a data type ("number" or "varchar") and a caption; rows are read
     * and written by these names.
     */
    static Vector<DBColumnDisplayInfo> createCols() {
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo col = null;
        // 基本信息
        col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
        cols.add(col);
        col = new DBColumnDisplayInfo("accountid", "number", "科目ID");
        cols.add(col);
        col = new DBColumnDisplayInfo("accountcode", "varchar", "编码");
        cols.add(col);
        col = new DBColumnDisplayInfo("accountname", "varchar", "名称");
        cols.add(col);
        col = new DBColumnDisplayInfo("fmid", "number", "币别");
        cols.add(col);
        col = new DBColumnDisplayInfo("direction", "number", "科目方向");
        cols.add(col);
        col = new DBColumnDisplayInfo("usestatus", "number", "科目状态");
        cols.add(col);
        col = new DBColumnDisplayInfo("accountstage", "number", "科目级次");
        cols.add(col);
        col = new DBColumnDisplayInfo("isleaf", "number", "明细科目");
        cols.add(col);
        col = new DBColumnDisplayInfo("uomid", "number", "计量单位ID");
        cols.add(col);
        // 本位币
        String comid = FormoneyManager.getInstance(
            TUserinfo.getCurrentoperator().getAccountsetid()).getCom_fmid();
        // Opening balance in four forms: original and base currency, each posted and unposted (the
        // ur prefix, 未记账 in the captions).
        col = new DBColumnDisplayInfo("beginbalance", "number", "原币期初");
        cols.add(col);
        col = new DBColumnDisplayInfo("beginbalance" + comid, "number",
            "本位币期初");
        cols.add(col);
        col = new DBColumnDisplayInfo("urbeginbalance", "number",
            "未记账原币期初");
        cols.add(col);
        col = new DBColumnDisplayInfo("urbeginbalance" + comid, "number",
            "未记账本位币期初");
        cols.add(col);
        
        // Opening balance split into a debit and a credit side, in original and base currency. The
        // four columns share one caption, so only the names tell them apart.
        col = new DBColumnDisplayInfo("beginbalancedebit", "number", "原币期初");
        cols.add(col);
        col = new DBColumnDisplayInfo("beginbalancecredit", "number", "原币期初");
        cols.add(col);
        col = new DBColumnDisplayInfo("beginbalancedebit" + comid, "number",
            "原币期初");
        cols.add(col);
        col = new DBColumnDisplayInfo("beginbalancecredit" + comid, "number",
            "原币期初");
        cols.add(col);
        
        // Period debit and credit follow the same four-way pattern: original, base, unposted
        // original, unposted base.
        col = new DBColumnDisplayInfo("debit", "number", "原币借");
        cols.add(col);
        col = new DBColumnDisplayInfo("debit" + comid, "number", "本位币借");
        cols.add(col);
        col = new DBColumnDisplayInfo("urdebit", "number", "未记账原币借");
        cols.add(col);
        col = new DBColumnDisplayInfo("urdebit" + comid, "number", "未记账本位币借");
        cols.add(col);
        col = new DBColumnDisplayInfo("credit", "number", "原币贷");
        cols.add(col);
        col = new DBColumnDisplayInfo("credit" + comid, "number", "本位币贷");
        cols.add(col);
        col = new DBColumnDisplayInfo("urcredit", "number", "未记账原币贷");
        cols.add(col);
        col = new DBColumnDisplayInfo("urcredit" + comid, "number", "未记账本位币贷");
        cols.add(col);
        // Year-to-date totals repeat that pattern with a ytd prefix. The unposted ones put ur
        // after ytd, as in ytdurdebit.
        col = new DBColumnDisplayInfo("ytddebit", "number", "原币累计借");
        cols.add(col);
        col = new DBColumnDisplayInfo("ytddebit" + comid, "number", "本位币累计借");
        cols.add(col);
        col = new DBColumnDisplayInfo("ytdurdebit", "number", "未记账原币累计借");
        cols.add(col);
        col = new DBColumnDisplayInfo("ytdurdebit" + comid, "number",
            "未记账本位币累计借");
        cols.add(col);
        col = new DBColumnDisplayInfo("ytdcredit", "number", "原币累计贷");
        cols.add(col);
        col = new DBColumnDisplayInfo("ytdcredit" + comid, "number", "本位币累计贷");
        cols.add(col);
        col = new DBColumnDisplayInfo("ytdurcredit", "number", "未记账原币累计贷");
        cols.add(col);
        col = new DBColumnDisplayInfo("ytdurcredit" + comid, "number",
            "未记账本位币累计贷");
        cols.add(col);
        // Closing balance mirrors the opening group: four balance forms, then debit and credit
        // splits in original and base currency.
        col = new DBColumnDisplayInfo("endbalance", "number", "原币余额");
        cols.add(col);
        col = new DBColumnDisplayInfo("endbalance" + comid, "number", "本位币余额");
        cols.add(col);
        col = new DBColumnDisplayInfo("urendbalance", "number", "未记账原币余额");
        cols.add(col);
        col = new DBColumnDisplayInfo("urendbalance" + comid, "number",
            "未记账本位币余额");
        cols.add(col);
        col = new DBColumnDisplayInfo("endbalancedebit", "number", "原币余额");
        cols.add(col);
        col = new DBColumnDisplayInfo("endbalancecredit", "number", "原币余额");
        cols.add(col);
        col = new DBColumnDisplayInfo("endbalancedebit" + comid, "number",
            "原币余额");
        cols.add(col);
        col = new DBColumnDisplayInfo("endbalancecredit" + comid, "number",
            "原币余额");
        cols.add(col);
        // 数量
        col = new DBColumnDisplayInfo("beginqty", "number", "期初数量");
        cols.add(col);
        col = new DBColumnDisplayInfo("beginqtydebit", "number", "期初数量");
        cols.add(col);
        col = new DBColumnDisplayInfo("beginqtycredit", "number", "期初数量");
        cols.add(col);
        col = new DBColumnDisplayInfo("debitqty", "number", "数量借");
        cols.add(col);
        col = new DBColumnDisplayInfo("creditqty", "number", "数量贷");
        cols.add(col);
        col = new DBColumnDisplayInfo("ytddebitqty", "number", "年累计数量借");
        cols.add(col);
        col = new DBColumnDisplayInfo("ytdcreditqty", "number", "年累计数量贷");
        cols.add(col);
        col = new DBColumnDisplayInfo("endqty", "number", "期末数量");
        cols.add(col);
        col = new DBColumnDisplayInfo("endqtydebit", "number", "期末数量");
        cols.add(col);
        col = new DBColumnDisplayInfo("endqtycredit", "number", "期末数量");
        cols.add(col);
        // Unposted quantities cover opening, period, year-to-date and closing values, but have no
        // debit or credit split of the balances.
        col = new DBColumnDisplayInfo("urbeginqty", "number", "未记账期初数量");
        cols.add(col);
        col = new DBColumnDisplayInfo("urdebitqty", "number", "未记账数量借");
        cols.add(col);
        col = new DBColumnDisplayInfo("urcreditqty", "number", "未记账数量贷");
        cols.add(col);
        col = new DBColumnDisplayInfo("ytdurdebitqty", "number", "未记账年累计数量借");
        cols.add(col);
        col = new DBColumnDisplayInfo("ytdurcreditqty", "number", "未记账年累计数量贷");
        cols.add(col);
        col = new DBColumnDisplayInfo("urendqty", "number", "未记账期末数量");
        cols.add(col);
        // Text unit name, kept next to the numeric uomid above.
        col = new DBColumnDisplayInfo("unit", "varchar", "计量单位");
        cols.add(col);
        // 辅助核算
        col = new DBColumnDisplayInfo("deptname", "varchar", "部门");
        cols.add(col);
        col = new DBColumnDisplayInfo("companyname", "varchar", "往来单位");
        cols.add(col);
        col = new DBColumnDisplayInfo("employeename", "varchar", "人员");
        cols.add(col);
        col = new DBColumnDisplayInfo("goodsname", "varchar", "货品");
        cols.add(col);
        col = new DBColumnDisplayInfo("projectname", "varchar", "项目");
        cols.add(col);
        col = new DBColumnDisplayInfo("extname1", "varchar", "扩展1");
        cols.add(col);
        col = new DBColumnDisplayInfo("extname2", "varchar", "扩展2");
        cols.add(col);
        col = new DBColumnDisplayInfo("extname3", "varchar", "扩展3");
        cols.add(col);
        col = new DBColumnDisplayInfo("extname4", "varchar", "扩展4");
        cols.add(col);
        col = new DBColumnDisplayInfo("extname5", "varchar", "扩展5");
        cols.add(col);
        col = new DBColumnDisplayInfo("extname6", "varchar", "扩展6");
        cols.add(col);
        // Auxiliary ids are stored as varchar, unlike the numeric account and account-set ids.
        col = new DBColumnDisplayInfo("deptid", "varchar", "部门");
        cols.add(col);
        col = new DBColumnDisplayInfo("companyid", "varchar", "往来单位");
        cols.add(col);
        col = new DBColumnDisplayInfo("employeeid", "varchar", "人员");
        cols.add(col);
        col = new DBColumnDisplayInfo("goodsid", "varchar", "货品");
        cols.add(col);
        col = new DBColumnDisplayInfo("projectid", "varchar", "项目");
        cols.add(col);
        col = new DBColumnDisplayInfo("ext1id", "varchar", "扩展1");
        cols.add(col);
        col = new DBColumnDisplayInfo("ext2id", "varchar", "扩展2");
        cols.add(col);
        col = new DBColumnDisplayInfo("ext3id", "varchar", "扩展3");
        cols.add(col);
        col = new DBColumnDisplayInfo("ext4id", "varchar", "扩展4");
        cols.add(col);
        col = new DBColumnDisplayInfo("ext5id", "varchar", "扩展5");
        cols.add(col);
        col = new DBColumnDisplayInfo("ext6id", "varchar", "扩展6");
        cols.add(col);
        return cols;
    }
}
