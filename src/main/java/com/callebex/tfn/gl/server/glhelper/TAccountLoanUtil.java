/*
 * Helpers for general-ledger account queries: they resolve which accounting period a query should
 * start from, extend a join select with filters on auxiliary dimensions, read account attributes,
 * and build an empty balance table model. The SqlJoinSelect passed to addAuxJSelect is changed in
 * place, so the caller builds the base query first, adds the dimensions, then runs it. The
 * dimension names that addAuxJSelect selects when it is given exact ids (deptname, companyname,
 * employeename, goodsname, projectname, plus the matching id columns) are also the varchar and id
 * columns that createBalanceDbmodel declares.
 */
package com.callebex.tfn.gl.server.glhelper;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.common.AccountsetCheckService;
import com.callebex.tfnserver.common.PeriodService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;
import java.util.Vector;

/**
 * Holds no state: every method is static and gets its data from the Connection and arguments it is
 * given, so the constructor never needs to be called.
 */
public class TAccountLoanUtil {
    public TAccountLoanUtil() {
    }

    /**
     * 获取初始化会计期间
     * @param con Connection
     * @param accyear String
     * @param accmonth String
     * @param accountsetid String
     * @throws Exception
     * @return TAccyearmonthInfo
     */
    public static TAccyearmonthInfo getStartPeriod(Connection con,
                                                   String accyear,
                                                   String accmonth,
                                                   String accountsetid) throws
            Exception {
        // Only row 0 of this model is read, so the first row returned is taken as the period to
        // compare against.
        DBTableModel dm = PeriodService.getMixuncheckout(con, accountsetid);
        String taccyear = "";
        String taccmonth = "";
        // A null model and an empty model both fall through to the account set's start year below.
        if ((dm != null) && (dm.getRowCount() != 0)) {
            taccyear = dm.getItemValue(0, "accyear");
            taccmonth = dm.getItemValue(0, "accmonth");
            // Year and month are folded into one number, year times 100 plus month, so the two
            // periods compare as a single decimal; the month therefore has to be between 1 and 99
            // for the order to hold.
            String logicmm1 = DecimalHelper.add(DecimalHelper.multi(taccyear,
                    "100", 0), taccmonth, 0);
            String logicmm2 = DecimalHelper.add(DecimalHelper.multi(accyear,
                    "100", 0), accmonth, 0);
            // Worked case: the stored period 2023/5 gives 202305 and a requested 2023/7 gives
            // 202307; 202305 is smaller, so 2023/5 is returned. The result is the earlier of the
            // two periods.
            if (DecimalHelper.comparaDecimal(logicmm1, logicmm2) < 0) {
                return new TAccyearmonthInfo(taccyear, taccmonth);
            }
            // Reached when the requested period is earlier than the stored one or equal to it, so
            // ties return the caller's own strings.
            return new TAccyearmonthInfo(accyear, accmonth);
        }
        // Fallback when no period row was found: the start year of the account set is used
        // instead.
        dm = AccountsetCheckService.getStartDbmodel(con, accountsetid);
        if ((dm != null) && (dm.getRowCount() != 0)) {
            taccyear = dm.getItemValue(0, "startyear");
            // The month is always "1" here, so the fallback period is the first month of the start
            // year.
            taccmonth = "1";
            return new TAccyearmonthInfo(taccyear, taccmonth);
        }
        // Thrown only when neither query returned a row, so callers get an exception rather than a
        // null period.
        throw new Exception("账套不存在");
    }

    /**
     * 增加辅助核算
     * @param jselect SqlJoinSelect
     * @param deptid String
     * @param companyid String
     * @param employeeid String
     * @param goodsid String
     * @param projectid String
     * @param ext1id String
     * @param ext2id String
     * @param ext3id String
     * @param ext4id String
     * @param ext5id String
     * @param ext6id String
     * @param mastertable String
     * @param auxparam ParamCommand
     * @throws Exception
     */
    public static void addAuxJSelect(SqlJoinSelect jselect,
                                     String deptid,
                                     String companyid,
                                     String employeeid,
                                     String goodsid,
                                     String projectid,
                                     String ext1id,
                                     String ext2id,
                                     String ext3id,
                                     String ext4id,
                                     String ext5id,
                                     String ext6id,
                                     String mastertable,
                                     ParamCommand auxparam) throws Exception {
        // Two exclusive modes. With no auxparam, each non-empty id argument filters on one exact
        // value. With an auxparam, the id arguments are ignored and only the flags and code ranges
        // it holds are applied.
        if (auxparam == null) {
            // Each dimension is skipped when its id is null or empty. Each one adds its lookup
            // table under a fixed alias (aux1 to aux11), so the select passed in must not already
            // use those alias names.
            if ( (deptid != null) && (deptid.length() > 0)) {
                jselect.addSelectcolumn(mastertable + ".deptid");
                // Departments are looked up in pub_company, the same table as companies, so the
                // name is aliased to deptname to keep it apart from aux2.companyname.
                jselect.addSelectcolumn("aux1.companyname deptname");
                jselect.addTable(new SqlTable("pub_company aux1"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".deptid"), new SqlWherecolumn("aux1.companyid"), true));
                // Filters on the lookup table's key, which the join above makes equal to the
                // master table's id column, so rows are limited to this one id.
                jselect.where("aux1.companyid", deptid);
                // Both the id and the name are added to the grouping, because both were added as
                // select columns and the caller may aggregate the other columns.
                jselect.groupcolumns.add(new SqlGroupcolumn(mastertable + ".deptid"));
                jselect.groupcolumns.add(new SqlGroupcolumn(
                        "aux1.companyname"));
            }
            // Same pattern as the department block but with alias aux2. The name column is added
            // before the id column here, the reverse of the department block's order.
            if ( (companyid != null) && (companyid.length() > 0)) {
                jselect.addSelectcolumn("aux2.companyname");
                jselect.addSelectcolumn(mastertable + ".companyid");
                jselect.addTable(new SqlTable("pub_company aux2"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".companyid"), new SqlWherecolumn("aux2.companyid"), true));
                jselect.where("aux2.companyid", companyid);
                jselect.groupcolumns.add(new SqlGroupcolumn(mastertable +
                        ".companyid"));
                jselect.groupcolumns.add(new SqlGroupcolumn(
                        "aux2.companyname"));
            }
            if ( (employeeid != null) && (employeeid.length() > 0)) {
                jselect.addSelectcolumn("aux3.employeename");
                jselect.addSelectcolumn(mastertable + ".employeeid");
                jselect.addTable(new SqlTable("pub_employee aux3"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".employeeid"), new SqlWherecolumn("aux3.employeeid"), true));
                jselect.where("aux3.employeeid", employeeid);
                jselect.groupcolumns.add(new SqlGroupcolumn(mastertable +
                        ".employeeid"));
                jselect.groupcolumns.add(new SqlGroupcolumn(
                        "aux3.employeename"));
            }
            if ( (goodsid != null) && (goodsid.length() > 0)) {
                jselect.addSelectcolumn("aux4.goodsname");
                jselect.addSelectcolumn(mastertable + ".goodsid");
                jselect.addTable(new SqlTable("pub_goods aux4"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".goodsid"), new SqlWherecolumn("aux4.goodsid"), true));
                jselect.where("aux4.goodsid", goodsid);
                jselect.groupcolumns.add(new SqlGroupcolumn(mastertable +
                        ".goodsid"));
                jselect.groupcolumns.add(new SqlGroupcolumn("aux4.goodsname"));
            }
            if ( (projectid != null) && (projectid.length() > 0)) {
                jselect.addSelectcolumn("aux5.projectname");
                jselect.addSelectcolumn(mastertable + ".projectid");
                jselect.addTable(new SqlTable("pub_project aux5"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".projectid"), new SqlWherecolumn("aux5.projectid"), true));
                jselect.where("aux5.projectid", projectid);
                jselect.groupcolumns.add(new SqlGroupcolumn(mastertable +
                        ".projectid"));
                jselect.groupcolumns.add(new SqlGroupcolumn(
                        "aux5.projectname"));
            }
            // The six extension dimensions all join t_sys_ext under their own alias. They only
            // join and filter: no select columns or group columns are added for them.
            if ( (ext1id != null) && (ext1id.length() > 0)) {
                jselect.addTable(new SqlTable("t_sys_ext aux6"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".ext1id"), new SqlWherecolumn("aux6.extid"), true));
                jselect.where("aux6.extid", ext1id);
            }
            if ( (ext2id != null) && (ext2id.length() > 0)) {
                jselect.addTable(new SqlTable("t_sys_ext aux7"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".ext2id"), new SqlWherecolumn("aux7.extid"), true));
                jselect.where("aux7.extid", ext2id);
            }
            if ( (ext3id != null) && (ext3id.length() > 0)) {
                jselect.addTable(new SqlTable("t_sys_ext aux8"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".ext3id"), new SqlWherecolumn("aux8.extid"), true));
                jselect.where("aux8.extid", ext3id);
            }
            if ( (ext4id != null) && (ext4id.length() > 0)) {
                jselect.addTable(new SqlTable("t_sys_ext aux9"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".ext4id"), new SqlWherecolumn("aux9.extid"), true));
                jselect.where("aux9.extid", ext4id);
            }
            if ( (ext5id != null) && (ext5id.length() > 0)) {
                jselect.addTable(new SqlTable("t_sys_ext aux10"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".ext5id"), new SqlWherecolumn("aux10.extid"), true));
                jselect.where("aux10.extid", ext5id);
            }
            if ( (ext6id != null) && (ext6id.length() > 0)) {
                jselect.addTable(new SqlTable("t_sys_ext aux11"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".ext6id"), new SqlWherecolumn("aux11.extid"), true));
                jselect.where("aux11.extid", ext6id);
            }
        } else {
            // In this mode a dimension takes part only when its flag value is exactly the string
            // "1"; null or any other value skips it.
            String deptflag = auxparam.getValue("deptflag");
            if ( (deptflag != null) && (deptflag.equals("1"))) {
                String sdeptcode = auxparam.getValue("sdeptcode");
                String edeptcode = auxparam.getValue("edeptcode");
                // The table and join condition are added once the flag is "1", even if both code
                // bounds are empty, so the query still joins to the lookup table.
                jselect.addTable(new SqlTable("pub_company aux1"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".deptid"), new SqlWherecolumn("aux1.companyid"), true));
                // Each bound is optional and applied on its own; both bounds are inclusive.
                // Example: scompanycode "01" with an empty ecompanycode adds only companycode >=
                // "01".
                if ( (sdeptcode != null) && (sdeptcode.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux1.companycode", ">=", sdeptcode, 1));
                }
                if ( (edeptcode != null) && (edeptcode.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux1.companycode", "<=", edeptcode, 1));
                }
            }
            // Companies use the keys companyflag, scompanycode and ecompanycode, and alias aux2,
            // matching the exact-id branch above.
            String companyflag = auxparam.getValue("companyflag");
            if ( (companyflag != null) && (companyflag.equals("1"))) {
                String scompanycode = auxparam.getValue("scompanycode");
                String ecompanycode = auxparam.getValue("ecompanycode");
                jselect.addTable(new SqlTable("pub_company aux2"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".companyid"), new SqlWherecolumn("aux2.companyid"), true));
                if ( (scompanycode != null) && (scompanycode.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux2.companycode", ">=", scompanycode, 1));
                }
                if ( (ecompanycode != null) && (ecompanycode.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux2.companycode", "<=", ecompanycode, 1));
                }
            }
            // Employees follow the same flag and inclusive-range rules, compared on
            // aux3.employeecode.
            String employeeflag = auxparam.getValue("employeeflag");
            if ( (employeeflag != null) && (employeeflag.equals("1"))) {
                String semployeecode = auxparam.getValue("semployeecode");
                String eemployeecode = auxparam.getValue("eemployeecode");
                jselect.addTable(new SqlTable("pub_employee aux3"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".employeeid"), new SqlWherecolumn("aux3.employeeid"), true));
                if ( (semployeecode != null) && (semployeecode.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux3.employeecode", ">=", semployeecode, 1));
                }
                if ( (eemployeecode != null) && (eemployeecode.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux3.employeecode", "<=", eemployeecode, 1));
                }
            }
            String goodsflag = auxparam.getValue("goodsflag");
            if ( (goodsflag != null) && (goodsflag.equals("1"))) {
                // The range for goods is read from the keys sgoodscode and egoodscode. Callers
                // must pass the goods bounds under these names for them to take effect.
                String sgoodscode = auxparam.getValue("sgoodscode");
                String egoodscode = auxparam.getValue("egoodscode");
                jselect.addTable(new SqlTable("pub_goods aux4"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".goodsid"), new SqlWherecolumn("aux4.goodsid"), true));
                if ( (sgoodscode != null) && (sgoodscode.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux4.goodscode", ">=", sgoodscode, 1));
                }
                if ( (egoodscode != null) && (egoodscode.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux4.goodscode", "<=", egoodscode, 1));
                }
            }
            // Projects follow the same rules, compared on aux5.projectcode.
            String projectflag = auxparam.getValue("projectflag");
            if ( (projectflag != null) && (projectflag.equals("1"))) {
                String sprojectcode = auxparam.getValue("sprojectcode");
                String eprojectcode = auxparam.getValue("eprojectcode");
                jselect.addTable(new SqlTable("pub_project aux5"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".projectid"), new SqlWherecolumn("aux5.projectid"), true));
                if ( (sprojectcode != null) && (sprojectcode.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux5.projectcode", ">=", sprojectcode, 1));
                }
                if ( (eprojectcode != null) && (eprojectcode.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux5.projectcode", "<=", eprojectcode, 1));
                }
            }
            // Extension ranges compare aux6 to aux11 on extcode and read their bounds from keys
            // that end in the dimension number, for example sextcode1 and eextcode1.
            String ext1flag = auxparam.getValue("ext1flag");
            if ( (ext1flag != null) && (ext1flag.equals("1"))) {
                String sextcode1 = auxparam.getValue("sextcode1");
                String eextcode1 = auxparam.getValue("eextcode1");
                jselect.addTable(new SqlTable("t_sys_ext aux6"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".ext1id"), new SqlWherecolumn("aux6.extid"), true));
                if ( (sextcode1 != null) && (sextcode1.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux6.extcode", ">=", sextcode1, 1));
                }
                if ( (eextcode1 != null) && (eextcode1.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux6.extcode", "<=", eextcode1, 1));
                }
            }
            String ext2flag = auxparam.getValue("ext2flag");
            if ( (ext2flag != null) && (ext2flag.equals("1"))) {
                String sextcode2 = auxparam.getValue("sextcode2");
                String eextcode2 = auxparam.getValue("eextcode2");
                jselect.addTable(new SqlTable("t_sys_ext aux7"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".ext2id"), new SqlWherecolumn("aux7.extid"), true));
                if ( (sextcode2 != null) && (sextcode2.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux7.extcode", ">=", sextcode2, 1));
                }
                if ( (eextcode2 != null) && (eextcode2.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux7.extcode", "<=", eextcode2, 1));
                }
            }
            String ext3flag = auxparam.getValue("ext3flag");
            if ( (ext3flag != null) && (ext3flag.equals("1"))) {
                String sextcode3 = auxparam.getValue("sextcode3");
                String eextcode3 = auxparam.getValue("eextcode3");
                jselect.addTable(new SqlTable("t_sys_ext aux8"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".ext3id"), new SqlWherecolumn("aux8.extid"), true));
                if ( (sextcode3 != null) && (sextcode3.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux8.extcode", ">=", sextcode3, 1));
                }
                if ( (eextcode3 != null) && (eextcode3.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux8.extcode", "<=", eextcode3, 1));
                }
            }
            String ext4flag = auxparam.getValue("ext4flag");
            if ( (ext4flag != null) && (ext4flag.equals("1"))) {
                String sextcode4 = auxparam.getValue("sextcode4");
                String eextcode4 = auxparam.getValue("eextcode4");
                jselect.addTable(new SqlTable("t_sys_ext aux9"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".ext4id"), new SqlWherecolumn("aux9.extid"), true));
                if ( (sextcode4 != null) && (sextcode4.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux9.extcode", ">=", sextcode4, 1));
                }
                if ( (eextcode4 != null) && (eextcode4.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux9.extcode", "<=", eextcode4, 1));
                }
            }
            String ext5flag = auxparam.getValue("ext5flag");
            if ( (ext5flag != null) && (ext5flag.equals("1"))) {
                String sextcode5 = auxparam.getValue("sextcode5");
                String eextcode5 = auxparam.getValue("eextcode5");
                jselect.addTable(new SqlTable("t_sys_ext aux10"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".ext5id"), new SqlWherecolumn("aux10.extid"), true));
                if ( (sextcode5 != null) && (sextcode5.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux10.extcode", ">=", sextcode5, 1));
                }
                if ( (eextcode5 != null) && (eextcode5.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux10.extcode", "<=", eextcode5, 1));
                }
            }
            String ext6flag = auxparam.getValue("ext6flag");
            if ( (ext6flag != null) && (ext6flag.equals("1"))) {
                String sextcode6 = auxparam.getValue("sextcode6");
                String eextcode6 = auxparam.getValue("eextcode6");
                jselect.addTable(new SqlTable("t_sys_ext aux11"));
                jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(mastertable + ".ext6id"), new SqlWherecolumn("aux11.extid"), true));
                if ( (sextcode6 != null) && (sextcode6.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux11.extcode", ">=", sextcode6, 1));
                }
                if ( (eextcode6 != null) && (eextcode6.length() > 0)) {
                    jselect.where.addSubcond(new SqlWheresubcond("aux11.extcode", "<=", eextcode6, 1));
                }
            }
        }
    }

    /**
     * 获取账套的数量精度
     * @param con Connection
     * @param accountsetid String
     * @throws Exception
     * @return int
     */
    public static int getQtyScale(Connection con, String accountsetid) throws
            Exception {
        // The quantity scale comes back from the system parameters as a string for this account
        // set.
        String qtyScale = SysparamHelper.getQtyScale(con, accountsetid);
        // Integer.parseInt throws NumberFormatException if the stored value is null, empty or not
        // a whole number, and that exception reaches the caller.
        return Integer.parseInt(qtyScale);
    }

    /**
     * 获取科目对应单位换算关系
     * @param con Connection
     * @param accountid String
     * @throws Exception
     * @return DBTableModel
     */
    public static DBTableModel getAccountUnit(Connection con, String accountid)
            throws Exception {
        // Joins the account to the unit detail rows through the account's unitid, so one account
        // can yield several rows, one per detail row of its unit.
        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_gl_account a"));
        jselect.addTable(new SqlTable("t_busi_units_dtl b"));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(
                "a.unitid"), new SqlWherecolumn("b.unitid"), true));
        jselect.addSelectcolumn("b.unitid");
        jselect.addSelectcolumn("b.converrate");
        // Only unitid and converrate are selected. The account filter is applied after the join,
        // so an account with no unitid match gives an empty result.
        jselect.where("a.accountid", accountid);
        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
        return dm;
    }

    /**
     * 获取科目方向
     * @param con Connection
     * @param accountid String
     * @throws Exception
     * @return String
     */
    public static String getDirection(Connection con, String accountid) throws
            Exception {
        // A single-table lookup. Unlike getAccountUnit, this method throws instead of returning an
        // empty model when nothing is found.
        SqlSelect select = new SqlSelect("t_gl_account");
        select.addSelectcolumn("direction");
        select.where("accountid", accountid);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        // If more than one row matches, only the first row's direction is used.
        if ( (dm != null) && (dm.getRowCount() != 0)) {
            return dm.getItemValue(0, "direction");
        }
        throw new Exception("没有找到科目！");
    }

    /**
     * 创建汇总表dbmodel
     * @param type String
     * @return DBTableModel
     */
    public static DBTableModel createBalanceDbmodel(String type) {
        // Builds column definitions only; the returned model has no rows and is not read from the
        // database.
        Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo> ();
        DBColumnDisplayInfo col = null;
        col = new DBColumnDisplayInfo("direction", "number");
        infos.add(col);

        col = new DBColumnDisplayInfo("fmid", "number");
        infos.add(col);

        // The type string picks one group of four columns (amount, fm amount, quantity, use
        // quantity). Any other value adds none of them, leaving 14 columns instead of 18, and a
        // null type throws NullPointerException at this call.
        if (type.equals("begin")) {
            col = new DBColumnDisplayInfo("beginbalance", "number");
            infos.add(col);

            col = new DBColumnDisplayInfo("fmbeginbalance", "number");
            infos.add(col);

            col = new DBColumnDisplayInfo("beginqty", "number");
            infos.add(col);

            col = new DBColumnDisplayInfo("beginuseqty", "number");
            infos.add(col);
        }
        else if (type.equals("end")) {
            col = new DBColumnDisplayInfo("endbalance", "number");
            infos.add(col);

            col = new DBColumnDisplayInfo("fmendbalance", "number");
            infos.add(col);

            col = new DBColumnDisplayInfo("endqty", "number");
            infos.add(col);

            col = new DBColumnDisplayInfo("enduseqty", "number");
            infos.add(col);
        }
        else if (type.equals("debit")) {
            col = new DBColumnDisplayInfo("debit", "number");
            infos.add(col);

            col = new DBColumnDisplayInfo("fmdebit", "number");
            infos.add(col);

            col = new DBColumnDisplayInfo("debitqty", "number");
            infos.add(col);

            col = new DBColumnDisplayInfo("debituseqty", "number");
            infos.add(col);
        }
        else if (type.equals("credit")) {
            col = new DBColumnDisplayInfo("credit", "number");
            infos.add(col);

            col = new DBColumnDisplayInfo("fmcredit", "number");
            infos.add(col);

            col = new DBColumnDisplayInfo("creditqty", "number");
            infos.add(col);

            col = new DBColumnDisplayInfo("credituseqty", "number");
            infos.add(col);
        }

        // These id columns are added for every type and are declared as number, like the balance
        // columns.
        col = new DBColumnDisplayInfo("uomid", "number");
        infos.add(col);
        col = new DBColumnDisplayInfo("unitid", "number");
        infos.add(col);
        col = new DBColumnDisplayInfo("goodsid", "number");
        infos.add(col);
        col = new DBColumnDisplayInfo("projectid", "number");
        infos.add(col);
        col = new DBColumnDisplayInfo("employeeid", "number");
        infos.add(col);
        col = new DBColumnDisplayInfo("companyid", "number");
        infos.add(col);
        col = new DBColumnDisplayInfo("deptid", "number");
        infos.add(col);
        // The name columns are declared as varchar; the names match the ones addAuxJSelect selects
        // in its exact-id mode, including the deptname alias.
        col = new DBColumnDisplayInfo("goodsname", "varchar");
        infos.add(col);
        col = new DBColumnDisplayInfo("projectname", "varchar");
        infos.add(col);
        col = new DBColumnDisplayInfo("employeename", "varchar");
        infos.add(col);
        col = new DBColumnDisplayInfo("companyname", "varchar");
        infos.add(col);
        col = new DBColumnDisplayInfo("deptname", "varchar");
        infos.add(col);
        // Columns appear in the order they were added: direction and fmid first, then the
        // type-specific group, then the ids, then the names.
        return new DBTableModel(infos);
    }
}
