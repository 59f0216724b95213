/*
 * Builds the DBTableModel column layouts for the fixed-asset tables: assets, asset cards, asset
 * changes, their three department tables, the period balance table and the workload table. Each
 * public factory puts a key column flagged with a sequence name first. Where there is a parent id
 * column, it comes next. The factory then appends name lists from private arrays, typed number,
 * varchar or date, and wraps the Vector in a new model. The asset, card and change layouts share
 * the same common number, varchar and date lists, so a name added to one of those arrays appears
 * in all three models; the three department layouts likewise share one list.
 */
package com.callebex.tfn.fa.common;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 固定资产dbmodel创建辅助类
 */
public class FADbmodelHelper {
    /**
     * The class holds no fields and every builder is static, so no instance is needed to get a
     * model.
     */
    public FADbmodelHelper() {
    }

    /**
     * 固定资产 DBTableModel
     * @return DBTableModel
     */
    public static DBTableModel createGdzcDbmodel() {
        // Columns enter the model in insertion order: the key, then the number, varchar and date
        // groups, giving 1 + 24 + 10 + 1 = 36 columns.
        Vector<DBColumnDisplayInfo> infos = new Vector<>();
        DBColumnDisplayInfo col = null;
        col = new DBColumnDisplayInfo("gdzcid", "number");
        // Only this column is marked as key and given the t_fa_gdzc_seq sequence name; the list
        // columns below carry only a name and a type.
        col.setIspk(true);
        col.setSeqname("t_fa_gdzc_seq");
        infos.add(col);
        String[] cols = null;
        cols = getNumberColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "number");
            infos.add(col);
        }
        cols = getVarcharColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "varchar");
            infos.add(col);
        }
        cols = getDateColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "date");
            infos.add(col);
        }
        return new DBTableModel(infos);
    }

    /**
     * 固定资产卡片 DBTableModel
     * @return DBTableModel
     */
    public static DBTableModel createCardDbmodel() {
        // Card layout: the cardid key, then gdzcid (the same name as the asset model's key), then
        // common numbers, card numbers, varchars, startdate and changedate, giving 1 + 1 + 24 + 11
        // + 10 + 1 + 1 = 49 columns.
        Vector<DBColumnDisplayInfo> infos = new Vector<>();
        DBColumnDisplayInfo col = null;
        col = new DBColumnDisplayInfo("cardid", "number");
        col.setIspk(true);
        col.setSeqname("t_fa_card_seq");
        infos.add(col);
        col = new DBColumnDisplayInfo("gdzcid", "number");
        infos.add(col);
        String[] cols = null;
        cols = getNumberColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "number");
            infos.add(col);
        }
        // The card-only list and the common number list share no name, so no column is added
        // twice.
        cols = getCardNumberColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "number");
            infos.add(col);
        }
        cols = getVarcharColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "varchar");
            infos.add(col);
        }
        cols = getDateColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "date");
            infos.add(col);
        }
        cols = getCardDateColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "date");
            infos.add(col);
        }
        return new DBTableModel(infos);
    }

    /**
     * 固定资产变动 DBTableModel
     * @return DBTableModel
     */
    public static DBTableModel createChangedDbmodel() {
        // Mirrors the card layout but is keyed by changeid, has cardid as its parent column and
        // appends the change-only numbers instead of the card numbers: 1 + 1 + 24 + 14 + 10 + 1 +
        // 1 = 52 columns.
        Vector<DBColumnDisplayInfo> infos = new Vector<>();
        DBColumnDisplayInfo col = null;
        col = new DBColumnDisplayInfo("changeid", "number");
        col.setIspk(true);
        col.setSeqname("t_fa_changed_seq");
        infos.add(col);
        col = new DBColumnDisplayInfo("cardid", "number");
        infos.add(col);
        String[] cols = null;
        cols = getNumberColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "number");
            infos.add(col);
        }
        cols = getChangedNumberColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "number");
            infos.add(col);
        }
        cols = getVarcharColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "varchar");
            infos.add(col);
        }
        cols = getDateColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "date");
            infos.add(col);
        }
        // Reuses the card date list, so change rows carry changedate after startdate.
        cols = getCardDateColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "date");
            infos.add(col);
        }
        return new DBTableModel(infos);
    }



    /**
     * 固定资产部门信息 DBTableModel
     * @return DBTableModel
     */
    public static DBTableModel createGdzcDeptDbmodel() {
        // The three department layouts differ only in the sequence name and the parent column
        // (gdzcid, cardid or changeid). Each has seqid, the parent id, the eight department
        // numbers and memo, 11 columns in all.
        Vector<DBColumnDisplayInfo> infos = new Vector<>();
        DBColumnDisplayInfo col = null;
        col = new DBColumnDisplayInfo("seqid", "number");
        col.setIspk(true);
        col.setSeqname("t_fa_gdzc_dept_seq");
        infos.add(col);
        col = new DBColumnDisplayInfo("gdzcid", "number");
        infos.add(col);
        String[] cols = getDeptNumberColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "number");
            infos.add(col);
        }
        // memo is added by name after the list rather than taken from getVarcharColumn, so it is
        // always the last column.
        col = new DBColumnDisplayInfo("memo", "varchar");
        infos.add(col);
        return new DBTableModel(infos);
    }




    /**
     * 固定资产卡片部门信息 DBTableModel
     * @return DBTableModel
     */
    public static DBTableModel createCardDeptDbmodel() {
        // Same shape as the asset department layout, with cardid as parent and t_fa_card_dept_seq
        // as sequence.
        Vector<DBColumnDisplayInfo> infos = new Vector<>();
        DBColumnDisplayInfo col = null;
        col = new DBColumnDisplayInfo("seqid", "number");
        col.setIspk(true);
        col.setSeqname("t_fa_card_dept_seq");
        infos.add(col);
        col = new DBColumnDisplayInfo("cardid", "number");
        infos.add(col);
        String[] cols = getDeptNumberColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "number");
            infos.add(col);
        }
        col = new DBColumnDisplayInfo("memo", "varchar");
        infos.add(col);
        return new DBTableModel(infos);
    }



    /**
     * 固定资产变动部门信息 DBTableModel
     * @return DBTableModel
     */
    public static DBTableModel createChangedDeptDbmodel() {
        // Same shape again, with changeid as parent and t_fa_changed_dept_seq as sequence.
        Vector<DBColumnDisplayInfo> infos = new Vector<>();
        DBColumnDisplayInfo col = null;
        col = new DBColumnDisplayInfo("seqid", "number");
        col.setIspk(true);
        col.setSeqname("t_fa_changed_dept_seq");
        infos.add(col);
        col = new DBColumnDisplayInfo("changeid", "number");
        infos.add(col);
        String[] cols = getDeptNumberColumn();
        for (int i = 0; i < cols.length; i++) {
            col = new DBColumnDisplayInfo(cols[i], "number");
            infos.add(col);
        }
        col = new DBColumnDisplayInfo("memo", "varchar");
        infos.add(col);
        return new DBTableModel(infos);
    }






    /**
     * Shared numeric columns, 24 names, used by the asset, card and change models; the order here
     * fixes their order in all three. accountsetid and depreaccountid also appear in the
     * department list, but no model calls both lists, so none holds them twice.
     */
    private static String[] getNumberColumn() {
        return new String[] {
                "accountsetid",
                "classid",
                "changetypeid",
                "supplyid", //供应商
                "usestatus", //使用情况
                "placeid", //存放地点
                 "depremethodid", //折旧方法
                "gdzcaccountid", //资产科目
                "depreaccountid", //累计折旧科目
                "todecaccountid", //减值准备科目
                "originalvalue", //原值
                "estimatevalue", //预计残值
                "alreadyvalue", //已提折旧
                "estimatemonth", //预计使用月
                "monthcount",
                "netvalue", //资产净值
                "netmoney",
                "todec", //减值准备
                "estimatework", //预计工作量
                "alreadywork", //已使用工作量
                "qty", //数量
                "initflag",
                "comefrom", //资产来源
                "remainrate"}; //预计残值率
    }

    /**
     * Shared text columns, 10 names, typed varchar in the asset, card and change models.
     */
    private static String[] getVarcharColumn() {
        return new String[] {
                "gdzccode", //资产编码
                "gdzcname", //资产名称
                "gdzcnumber", //助记码
                "specification", //规格型号
                "proarea",
                "manufacturer", //生产厂家
                "workunit",
                "memo",
                "usedept",
                "measure"};
    }

    /**
     * The single date column shared by the asset, card and change layouts.
     */
    private static String[] getDateColumn() {
        return new String[] {"startdate"};
    }

    /**
     * Card-only numeric columns, 11 names, appended after the shared numbers in the card model
     * only.
     */
    private static String[] getCardNumberColumn() {
        return new String[] {
                "accyear",
                "accmonth",
                "monthdeprevalue", //月折旧额
                "localmonthwork", //本期完成工作量
                "depreflag", //停止计提折旧标识
                "isline", //是否提前达到使用年限标识
                "lineyear", //提前达到使用年限
                "deprevoucherflag", //折旧凭证处理标识
                "deprevoucherid", //折旧凭证ID
                "addvoucherflag", //凭证处理标识
                "addvoucherid"}; //凭证ID
    }

    /**
     * Used by the card and change layouts but not by the asset layout.
     */
    private static String[] getCardDateColumn() {
        return new String[] {"changedate"}; //变动日期
    }

    /**
     * Change-only numeric columns, 14 names. The first four match the card list, but each model
     * calls only one of the two lists, so nothing is duplicated.
     */
    private static String[] getChangedNumberColumn() {
        return new String[] {
                "accyear",
                "accmonth",
                "monthdeprevalue", //月折旧额
                "localmonthwork", //本期完成工作量
                "adjoriginalvalue", //调整原值
                "adjalreadyvalue", //调整累计折旧
                "adjtodec", //调整减值准备
                "clearflag", //清理标识
                "clearincome", //清理收入
                "clearcost", //清理费用
                "changenum", //变动数量
                "voucherflag", //凭证处理标识
                "voucherid", //凭证ID
                "changeflag"}; //变动标识
    }

    /**
     * Department columns shared by all three department layouts.
     */
    private static String[] getDeptNumberColumn() {
        return new String[] {
                "accountsetid",
                "deptid", //部门ID
                "depreaccountid", //部门折旧科目ID
                "assignscale", //分摊比例
                "companyid",
                "employeeid",
                "goodsid",
                "projectid"
        };
    }

    /**
     * 固定资产结存表 DBTableModel
     * @return DBTableModel
     */
    public static DBTableModel createBalanceDbmodel() {
        // The balance layout is all numeric: the seqid key plus these 22 names, 23 columns. It has
        // no separate parent column, and gdzcid and cardid sit inside this list instead.
        String[] number_cols = {
            "accountsetid",
            "accyear",
            "accmonth",
            "gdzcid",
            "beginoldvalue",
            "beginalreadyvalue",
            "begintodec",
            "beginnetvalue",
            "beginnetmoney",
            "oldvaluedebit",
            "oldvaluecredit",
            "alddepredebit",
            "alddeprecredit",
            "todecdebit",
            "todeccredit",
            "monthdeprevalue",
            "endoldvalue",
            "endalreadyvalue",
            "endtodec",
            "endnetvalue",
            "endnetmoney",
            "cardid"};

        Vector<DBColumnDisplayInfo> infos = new Vector<>();
        DBColumnDisplayInfo col = null;
        // The key is added before the loop so it stays the first column.
        col = new DBColumnDisplayInfo("seqid", "number");
        col.setIspk(true);
        col.setSeqname("t_fa_balance_seq");
        infos.add(col);
        for (int i = 0; i < number_cols.length; i++) {
            col = new DBColumnDisplayInfo(number_cols[i], "number");
            infos.add(col);
        }
        return new DBTableModel(infos);
    }



    /**
     * 固定资产工作量表 DBTableModel
     * @return DBTableModel
     */
    public static DBTableModel createWorkDbmodel() {
        // Workload layout: the workid key followed by these seven numbers, 8 columns, with gdzcid
        // and cardid kept as plain columns.
        String[] number_cols = {
            "accountsetid",
            "accyear",
            "accmonth",
            "localwork",
            "lastwork",
            "cardid",
            "gdzcid"};

        Vector<DBColumnDisplayInfo> infos = new Vector<>();
        DBColumnDisplayInfo col = null;
        col = new DBColumnDisplayInfo("workid", "number");
        col.setIspk(true);
        col.setSeqname("t_fa_work_seq");
        infos.add(col);
        for (int i = 0; i < number_cols.length; i++) {
            col = new DBColumnDisplayInfo(number_cols[i], "number");
            infos.add(col);
        }
        return new DBTableModel(infos);
    }




}
