/*
 * Turns transfer detail rows into voucher entry rows. genVoucherentry indexes the outgoing and
 * incoming models by transferdtlid and walks the transfer detail. For each detail row it reads the
 * incoming model when transmode is "1" or "2", and the outgoing model otherwise. appendEntryRecord
 * writes debit entries first and holds back credit and balance rows so their credit entries come
 * after; every entry goes through setEntryValue to GenVoucherEntryService.appendEntry, which
 * receives the shared entrydm. Each row also gets an exchange rate looked up from pub_formoney and
 * a derived unit price, and any source row flagged iserr makes the result -1 while its entries are
 * still appended.
 */
package com.callebex.tfn.gl.server.transfertemplate.util;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.GenVoucherEntryService;
import com.callebex.tfn.manager.account.TAccountInfo;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 从源表和转入表中读入数据后生成相应的凭证分录数据模型用的工具类
 */
public class TransferEntryUtil {


    /**
     * 按结转明细逐行查找转出或转入记录，并追加到凭证分录数据模型中
     *
     * @return 0 表示无错误，-1 表示有记录带错误标记
     * @throws Exception
     */
    public int genVoucherentry(Connection con,
            DBTableModel entrydm, DBTableModel transdtl,
            DBTableModel outdm, DBTableModel inndm,
            HashMap<String, TAccountInfo> accmap,
            String credate, TUserinfo userinfo) throws Exception {
        // Starts at 0 and only ever moves to -1, so one flagged detail marks the whole run without
        // stopping the loop.
        int haserr = 0;
        String[] index = new String[]{"transferdtlid"};
        // Both models are indexed on the same single column so searchByindex below returns every
        // row of one detail by its id; values carries that one key and is reused for each detail.
        outdm.createIndex(index);
        inndm.createIndex(index);

        String[] values = new String[1];
        String transferdtlid = "";
        String transmode = "";
        int[] frs = null;
        int rr = 0;
        for (int row = 0; row < transdtl.getRowCount(); row++) {
            transferdtlid = transdtl.getItemValue(row, "transferdtlid");
            transmode = transdtl.getItemValue(row, "transmode");
            values[0] = transferdtlid;
            // Modes "1" and "2" read from the incoming model; any other mode, including an empty
            // one, reads from the outgoing model.
            if (transmode.equals("1") || transmode.equals("2")) {
                frs = inndm.searchByindex(values);
                if (frs != null && frs.length != 0) {
                    rr = appendEntryRecord(con, entrydm, inndm, frs, transmode, userinfo, credate);
                } else {
                    // A detail with no matching rows adds no entries, and continue skips the rr
                    // check so it cannot change haserr.
                    continue;
                }
            } else {
                frs = outdm.searchByindex(values);
                if (frs != null && frs.length != 0) {
                    rr = appendEntryRecord(con, entrydm, outdm, frs, transmode, userinfo, credate);
                } else {
                    continue;
                }
            }
            if (rr != 0) {
                haserr = -1;
            }
        }
        return haserr;
    }

    /**
     * 先生成借方分录，贷方及平衡方向的记录收集后再生成贷方分录
     */
    private int appendEntryRecord(Connection con,
            DBTableModel entrydm, DBTableModel dbmodel, int[] rows,
            String transmode, TUserinfo userinfo, String credate) throws Exception {
        int haserr = 0;
        ArrayList<Integer> ai = new ArrayList<Integer>();
        String entrydc = "";
        String accountsetid = userinfo.getAccountsetid();
        // transdc "0" takes the entry side stored on the row, "1" forces debit and "2" forces
        // credit.
        for (int i = 0; i < rows.length; i++) {
            int fr = rows[i];
            String transdc = dbmodel.getItemValue(fr, "transdc");

            String money = dbmodel.getItemValue(fr, "money");
            String fmmoney = dbmodel.getItemValue(fr, "fmmoney");
            String qty = dbmodel.getItemValue(fr, "qty");
            if (transdc.equals("0")) {
                entrydc = dbmodel.getItemValue(fr, "entrydc");
            } else if (transdc.equals("1")) {
                entrydc = "debit";
            } else if (transdc.equals("2")) {
                entrydc = "credit";
            }
            if (entrydc.equals("credit")) {
                // Credit rows are only queued here, so every debit entry for this detail is
                // appended before any credit entry.
                ai.add(fr);  //先生成借方，再生成贷方
                continue;
            }

            // A balance row is written now as a debit and also queued, so it yields a matching
            // credit in the second pass; e.g. rows A (debit), B (credit), C (balance) give entries
            // A debit, C debit, B credit, C credit.
            if (entrydc.equals("balance")) {
                ai.add(fr);
            }
            String accountid = dbmodel.getItemValue(fr, "accountid");
            String accountcode = dbmodel.getItemValue(fr, "accountcode");
            String explanation = dbmodel.getItemValue(fr, "explanation");
            String fmid = dbmodel.getItemValue(fr, "fmid");
            String deptid = dbmodel.getItemValue(fr, "deptid");
            String companyid = dbmodel.getItemValue(fr, "companyid");
            String employeeid = dbmodel.getItemValue(fr, "employeeid");
            String goodsid = dbmodel.getItemValue(fr, "goodsid");
            String projectid = dbmodel.getItemValue(fr, "projectid");
            String ext1id = dbmodel.getItemValue(fr, "ext1id");
            String ext2id = dbmodel.getItemValue(fr, "ext2id");
            String ext3id = dbmodel.getItemValue(fr, "ext3id");
            String ext4id = dbmodel.getItemValue(fr, "ext4id");
            String ext5id = dbmodel.getItemValue(fr, "ext5id");
            String ext6id = dbmodel.getItemValue(fr, "ext6id");

            // The rate is computed per row from this row's own currency and amounts, costing one
            // pub_formoney query each time.
            String exchangerate = getExchangerate(con, fmid, fmmoney, money);

            //单价 = 外币金额 / 数量
            String unitprice = getUnitprice(fmmoney, qty);
            String uomid = dbmodel.getItemValue(fr, "uomid");
            if (entrydc.equals("balance")) {
                setEntryValue(con, entrydm, accountsetid,
                        accountid, accountcode, explanation,
                        credate, fmid, exchangerate,
                        deptid, companyid, employeeid, goodsid, projectid, ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,
                        money, fmmoney, qty, qty, uomid, uomid, unitprice, "debit");
            } else {
                setEntryValue(con, entrydm, accountsetid,
                        accountid, accountcode, explanation,
                        credate, fmid, exchangerate,
                        deptid, companyid, employeeid, goodsid, projectid, ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,
                        money, fmmoney, qty, qty, uomid, uomid, unitprice, entrydc);
            }
            // The error flag is read after the entry is appended, so a flagged row still produces
            // its entry.
            if (dbmodel.getItemValue(fr, "iserr").equals("1")) {
                haserr = -1;
            }
        }
        // Second pass: every queued row, whether credit or balance, is written with side credit,
        // in the order it was queued.
        if (ai.size() > 0) {
            entrydc = "credit";
            for (int i = 0; i < ai.size(); i++) {
                int ar = ai.get(i);

                String money = dbmodel.getItemValue(ar, "money");
                String fmmoney = dbmodel.getItemValue(ar, "fmmoney");
                String qty = dbmodel.getItemValue(ar, "qty");
                String accountid = dbmodel.getItemValue(ar, "accountid");
                String accountcode = dbmodel.getItemValue(ar, "accountcode");
                String explanation = dbmodel.getItemValue(ar, "explanation");
                String fmid = dbmodel.getItemValue(ar, "fmid");
                String deptid = dbmodel.getItemValue(ar, "deptid");
                String companyid = dbmodel.getItemValue(ar, "companyid");
                String employeeid = dbmodel.getItemValue(ar, "employeeid");
                String goodsid = dbmodel.getItemValue(ar, "goodsid");
                String projectid = dbmodel.getItemValue(ar, "projectid");
                String ext1id = dbmodel.getItemValue(ar, "ext1id");
                String ext2id = dbmodel.getItemValue(ar, "ext2id");
                String ext3id = dbmodel.getItemValue(ar, "ext3id");
                String ext4id = dbmodel.getItemValue(ar, "ext4id");
                String ext5id = dbmodel.getItemValue(ar, "ext5id");
                String ext6id = dbmodel.getItemValue(ar, "ext6id");
                String uomid = dbmodel.getItemValue(ar, "uomid");
                String exchangerate = getExchangerate(con, fmid, fmmoney, money);
                String unitprice = getUnitprice(fmmoney, qty);
                if (entrydc.equals("balance")) {
                    setEntryValue(con, entrydm, accountsetid,
                            accountid, accountcode, explanation,
                            credate, fmid, exchangerate,
                            deptid, companyid, employeeid, goodsid, projectid, ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,
                            money, fmmoney, qty, qty, uomid, uomid, unitprice, "credit");
                } else {
                    setEntryValue(con, entrydm, accountsetid,
                            accountid, accountcode, explanation,
                            credate, fmid, exchangerate,
                            deptid, companyid, employeeid, goodsid, projectid, ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,
                            money, fmmoney, qty, qty, uomid, uomid, unitprice, entrydc);
                }
                if (dbmodel.getItemValue(ar, "iserr").equals("1")) {
                    haserr = -1;
                }

            }
        }
        ai.clear();
        return haserr;
    }

    /**
     * Passes every argument straight to GenVoucherEntryService.appendEntry with entrydc moved up
     * to third place; both callers supply qty for the two quantity fields and uomid for the two
     * unit fields.
     */
    private void setEntryValue(Connection con,
            DBTableModel entrydm, String accountsetid,
            String accountid, String accountcode, String explanation,
            String credate, String fmid, String exchangerate,
            String deptid, String companyid, String employeeid, String goodsid, String projectid, String ext1id, String ext2id, String ext3id, String ext4id, String ext5id, String ext6id,
            String money, String fmmoney, String qty, String useqty, String unitid, String useunitid, String unitprice,
            String entrydc) throws Exception {
        GenVoucherEntryService.appendEntry(con,
                entrydm, entrydc, accountsetid, accountid,
                accountcode, explanation, credate,
                fmid, exchangerate, deptid, companyid,
                employeeid, goodsid, projectid, ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,
                money, fmmoney, qty, useqty, unitid, useunitid, unitprice);
    }

    /**
     * Reads the convertype of currency fmid from pub_formoney. With no row the rate is "1".
     * Convertype "0" gives money / fmmoney and "1" gives fmmoney / money, both to 6 places; a zero
     * divisor or any other convertype gives "1". Example: money 700, fmmoney 100, convertype "0"
     * gives 700 / 100 = 7.
     */
    private String getExchangerate(Connection con, String fmid, String fmmoney, String money) throws Exception {
        SqlSelect select = new SqlSelect("pub_formoney");
        select.addSelectcolumn("convertype");
        select.where("fmid", fmid);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if (dm == null || dm.getRowCount() == 0) {
            return "1";
        }
        String exchangerate = "1";
        String convertype = dm.getItemValue(0, "convertype");
        if (convertype.equals("0")) {
            if (DecimalHelper.comparaDecimal(fmmoney, "0") == 0) {
                exchangerate = "1";
            } else {
                exchangerate = DecimalHelper.divide(money, fmmoney, 6);
            }
        } else if (convertype.equals("1")) {
            if (DecimalHelper.comparaDecimal(money, "0") == 0) {
                exchangerate = "1";
            } else {
                exchangerate = DecimalHelper.divide(fmmoney, money, 6);
            }
        }
        return exchangerate;
    }

    /**
     * Unit price is fmmoney divided by the quantity to 10 places; a zero quantity returns an empty
     * string instead of dividing. Example: fmmoney 50 and qty 4 give 12.5.
     */
    private String getUnitprice(String fmmoney, String useqty) throws Exception {
        if (DecimalHelper.comparaDecimal(useqty, "0") == 0) {
            return "";
        }
        String price = DecimalHelper.divide(fmmoney, useqty, 10);
        return price;
    }
}
