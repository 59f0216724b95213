/*
 * Builds general-ledger book queries and balance rows. It resolves account codes and account
 * lists, reads the opening balances for a period, and rolls opening and movement figures into
 * per-period balance rows. getZZBeginBalanceDbmodel is the main path: it reads stored opening
 * balances, and when the requested period is not checked out it adds movements summed since the
 * start period, matching rows through an index. addAuxItemSelect and setAuxinfo extend a join
 * query with one lookup table per auxiliary dimension, sharing a single AuxTableInfo.
 * addBalanceData lays out one row per period, calcBeginData accumulates openings into a row, and
 * calcEndData derives closing figures from that row's opening and movement columns.
 */
package com.callebex.tfn.gl.server.book;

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
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountLoanUtil;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.common.AccountsetCheckService;
import com.callebex.tfnserver.common.PeriodService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

/**
 * Holds only static methods and no state; every database call runs on the Connection the caller
 * passes in.
 */
public class BookSerivce {

    /**
     * Finds an account code in the account set that starts with the given prefix, for use as a
     * range bound: "asc" sorts so the smallest match comes first, and "desc" so the largest does.
     * A null or empty prefix returns an empty string without querying. Any other order value adds
     * no sort, so which match comes back is left to the database. order must not be null.
     */
    public static String getAccountcode(Connection con, String accountcode, String order  ,String accountsetid)throws Exception{
        if(accountcode==null||accountcode.length()==0)return "";
        SqlSelect select = new SqlSelect("t_gl_account");
        select.addSelectcolumn("accountcode");
        select.where.addSubcond(new SqlWheresubcond("accountcode","like",accountcode+"%",1));
        select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
        if(order.equals("asc")){
            select.orderAsc("accountcode");
        }else if(order.equals("desc")){
            select.orderDesc("accountcode");
        }
        DBTableModel dm = SqlExecHelper.doSelectOne(con,select);
        // A prefix that matches nothing is treated as an error rather than an empty result.
        if(dm==null||dm.getRowCount()==0)throw new Exception("没有找到开始/结束科目！");
        accountcode = dm.getItemValue(0,"accountcode");
        return accountcode;
    }

    /**
     * Lists full account rows of one account set, optionally limited to an inclusive code range
     * and a leaf flag. Null or empty bounds and flag add no condition. Rows are sorted by code,
     * then by stage.
     */
    public static  DBTableModel getAccountDbmodel(Connection con,String saccountcode,String eaccountcode,String accountsetid,String isleaf)throws Exception{

        SqlSelect select = new SqlSelect("t_gl_account");
        select.addSelectcolumn("*");
        select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
        if(saccountcode!=null&&saccountcode.length()>0){
            select.where.addSubcond(new SqlWheresubcond("accountcode",">=",saccountcode,1));
        }
        if(eaccountcode!=null&&eaccountcode.length()>0){

            select.where.addSubcond(new SqlWheresubcond("accountcode","<=",eaccountcode,1));
        }
        if(isleaf!=null&&isleaf.length()>0){
            // nvl reads a missing leaf flag as 0, so passing "0" also selects accounts whose flag
            // is null.
            select.where("nvl(isleaf,0)",isleaf);
        }
        select.ordercolumns.add(new SqlOrdercolumn("accountcode"));
        select.ordercolumns.add(new SqlOrdercolumn("accountstage"));
        DBTableModel accountdm = SqlExecHelper.doSelect(con,select);

        return accountdm;
    }
    /**
     * Returns rows keyed by account, fmid, uomid and any auxiliary ids. Each row holds the opening
     * balance of the requested period plus debit, credit and quantity movement columns. auxdm
     * lists the auxiliary dimensions to join and group by; it may be null or empty.
     */
    public static DBTableModel getZZBeginBalanceDbmodel(Connection con,String saccountcode,
                                                    String eaccountcode,
                                                    String saccyear,
                                                    String saccmonth,
                                                    String accountsetid,
                                                    DBTableModel auxdm) throws Exception {

        String taccyear = "";
        String taccmonth = "";
        
        // The start period is where the stored opening balance is read; when the requested period
        // is not checked out, the gap up to it is filled from summed movements below.
        TAccyearmonthInfo yearmonth = TAccountLoanUtil.getStartPeriod(con,saccyear,saccmonth,accountsetid);
        taccyear= yearmonth.getAccyear();
        taccmonth= yearmonth.getAccmonth();
        
        boolean isCheckout = PeriodService.onCheckOut(con,saccyear,saccmonth,accountsetid);
        // For a checked-out period, the stored opening balance of the requested period itself is
        // read and the movement query is skipped entirely.
        if(isCheckout){
            taccyear = saccyear;
            taccmonth = saccmonth;
        }
        
        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_gl_accountbalance a"));
        jselect.addTable(new SqlTable("t_gl_account        b"));
        jselect.addTable(new SqlTable("t_busi_units_dtl    c1"));
        jselect.addTable(new SqlTable("t_busi_units_dtl    c2"));
        // Movement columns are selected as constant zeros, so this model carries the same amount
        // columns as the movement query; the merge below adds into them.
        jselect.addSelectcolumn("sum(nvl(a.beginbalance,0)) beginbalance");
        jselect.addSelectcolumn("sum(nvl(a.fmbeginbalance,0)) fmbeginbalance");
        jselect.addSelectcolumn("sum(nvl(a.beginqty,0)) beginqty");
        jselect.addSelectcolumn("0 debit");
        jselect.addSelectcolumn("0 credit");
        jselect.addSelectcolumn("0 fmdebit");
        jselect.addSelectcolumn("0 fmcredit");
        jselect.addSelectcolumn("0 urdebit");
        jselect.addSelectcolumn("0 urcredit");
        jselect.addSelectcolumn("0 urfmdebit");
        jselect.addSelectcolumn("0 urfmcredit");
        jselect.addSelectcolumn("0 debitqty");
        jselect.addSelectcolumn("0 creditqty");
        jselect.addSelectcolumn("0 urdebitqty");
        jselect.addSelectcolumn("0 urcreditqty");

        jselect.addSelectcolumn("a.accountsetid");
        jselect.addSelectcolumn("a.accountid");
        jselect.addSelectcolumn("a.direction");
        jselect.addSelectcolumn("a.fmid");
        jselect.addSelectcolumn("a.uomid");
        jselect.addSelectcolumn("b.accountcode");
        jselect.addSelectcolumn("b.accountname");
        jselect.addSelectcolumn("b.usestatus");
        jselect.addSelectcolumn("b.isleaf");
        jselect.addSelectcolumn("b.accountstage");
        // The account's unit (joined through b.unitid) supplies the use unit and its conversion
        // rate, while the balance row's uomid supplies the base unit.
        jselect.addSelectcolumn("c1.unit useunit");
        jselect.addSelectcolumn("c1.converrate");
        jselect.addSelectcolumn("c2.unit baseunit");
        
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"), new SqlWherecolumn("b.accountid"), true));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.unitid"), new SqlWherecolumn("c1.unitid"), true));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.uomid"), new SqlWherecolumn("c2.unitid"), true));
        // Only the single start period is read, so the opening figures are that one month's stored
        // balances.
        jselect.where("a.accountsetid", accountsetid);
        jselect.where("a.accyear", taccyear);
        jselect.where("a.accmonth", taccmonth);



        if(saccountcode!=null&&saccountcode.length()>0){
            jselect.where.addSubcond(new SqlWheresubcond("b.accountcode",">=",saccountcode,1));
        }
        if(eaccountcode!=null&&eaccountcode.length()>0){

            jselect.where.addSubcond(new SqlWheresubcond("b.accountcode","<=",eaccountcode,1));
        }

        jselect.groupcolumns.add(new SqlGroupcolumn("a.accountsetid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("a.accountid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("b.accountcode"));
        jselect.groupcolumns.add(new SqlGroupcolumn("b.accountname"));
        jselect.groupcolumns.add(new SqlGroupcolumn("a.direction"));
        jselect.groupcolumns.add(new SqlGroupcolumn("a.fmid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("a.uomid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("b.usestatus"));
        jselect.groupcolumns.add(new SqlGroupcolumn("b.isleaf"));
        jselect.groupcolumns.add(new SqlGroupcolumn("b.accountstage"));
        jselect.groupcolumns.add(new SqlGroupcolumn("c1.unit"));
        jselect.groupcolumns.add(new SqlGroupcolumn("c1.converrate"));
        jselect.groupcolumns.add(new SqlGroupcolumn("c2.unit"));
        jselect.ordercolumns.add(new SqlOrdercolumn("a.accountid"));
        jselect.ordercolumns.add(new SqlOrdercolumn("a.fmid"));
        jselect.ordercolumns.add(new SqlOrdercolumn("a.uomid"));
        // Auxiliary dimensions add their id, code and name columns, joins, code filters, grouping
        // and ordering. Both queries call this with the same auxdm, so they group on the same
        // auxiliary keys.
        addAuxItemSelect(jselect,auxdm,"a",true,true);
        DBTableModel dm = SqlExecHelper.doSelect(con,jselect);
        if(isCheckout){
            return  dm;
        }
        else{
            // The index combines the key columns derived from auxdm with accountid, fmid and
            // uomid, which are the columns the movement query groups by; each summed row is
            // matched to opening rows through it.
            String[] index   = BookAuxHelper.getIndexColumn(auxdm,"accountid,fmid,uomid","");
            dm.createIndex(index);
            //对未月结数据进行计算
            SqlJoinSelect jsel = new SqlJoinSelect();
            jsel.addTable(new SqlTable("t_gl_accountbalance a"));
            jsel.addTable(new SqlTable("t_gl_account        b"));
            jsel.addTable(new SqlTable("t_busi_units_dtl    c"));
            jsel.addTable(new SqlTable("t_busi_units_dtl    c2"));

            jsel.addSelectcolumn("sum(nvl(a.debit,0)) debit");
            jsel.addSelectcolumn("sum(nvl(a.credit,0)) credit");
            jsel.addSelectcolumn("sum(nvl(a.fmdebit,0)) fmdebit");
            jsel.addSelectcolumn("sum(nvl(a.fmcredit,0)) fmcredit");
            jsel.addSelectcolumn("sum(nvl(a.urdebit,0)) urdebit");
            jsel.addSelectcolumn("sum(nvl(a.urcredit,0)) urcredit");
            jsel.addSelectcolumn("sum(nvl(a.urfmdebit,0)) urfmdebit");
            jsel.addSelectcolumn("sum(nvl(a.urfmcredit,0)) urfmcredit");
            jsel.addSelectcolumn("sum(nvl(a.debitqty,0)) debitqty");
            jsel.addSelectcolumn("sum(nvl(a.creditqty,0)) creditqty");
            jsel.addSelectcolumn("sum(nvl(a.urdebitqty,0)) urdebitqty");
            jsel.addSelectcolumn("sum(nvl(a.urcreditqty,0)) urcreditqty");
 
            jsel.addSelectcolumn("a.accountsetid");
            jsel.addSelectcolumn("a.accountid");
            jsel.addSelectcolumn("a.fmid");
            jsel.addSelectcolumn("a.uomid");
            jsel.addSelectcolumn("a.direction");
            jsel.addSelectcolumn("b.accountcode");
            jsel.addSelectcolumn("b.accountname");
            jsel.addSelectcolumn("c.converrate");
            jsel.addSelectcolumn("c.unit useunit");
            jsel.addSelectcolumn("c2.unit baseunit");
            jsel.addSelectcolumn("b.accountstage");
            jsel.addSelectcolumn("b.usestatus");
            jsel.addSelectcolumn("b.isleaf"); 
            jsel.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"), new SqlWherecolumn("b.accountid"), true));
            jsel.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.unitid"), new SqlWherecolumn("c.unitid"), true));
            jsel.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.uomid"), new SqlWherecolumn("c2.unitid"), true));
            jsel.where("a.accountsetid", accountsetid);
            // Periods are compared as year*100+month, so the range runs from the start period
            // inclusive to the requested period exclusive. With start month 11 and a requested
            // month 2 of the following year, months 11, 12 and 1 are summed. When the start and
            // requested periods are equal, nothing is summed.
            jsel.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth",">=", DecimalHelper.add(DecimalHelper.multi(taccyear,"100",0),taccmonth,0),0));
            jsel.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth","<", DecimalHelper.add(DecimalHelper.multi(saccyear,"100",0),saccmonth,0),0));
            if(saccountcode!=null&&saccountcode.length()>0){
                jsel.where.addSubcond(new SqlWheresubcond("b.accountcode",">=",saccountcode,1));
            }
            if(eaccountcode!=null&&eaccountcode.length()>0){
                jsel.where.addSubcond(new SqlWheresubcond("b.accountcode","<=",eaccountcode,1));
            }

            jsel.groupcolumns.add(new SqlGroupcolumn("a.accountsetid"));
            jsel.groupcolumns.add(new SqlGroupcolumn("a.accountid"));
            jsel.groupcolumns.add(new SqlGroupcolumn("a.fmid"));
            jsel.groupcolumns.add(new SqlGroupcolumn("a.uomid"));
            jsel.groupcolumns.add(new SqlGroupcolumn("a.direction"));
            jsel.groupcolumns.add(new SqlGroupcolumn("b.accountcode"));
            jsel.groupcolumns.add(new SqlGroupcolumn("b.accountname"));
            jsel.groupcolumns.add(new SqlGroupcolumn("c.converrate"));
            jsel.groupcolumns.add(new SqlGroupcolumn("c.unit"));
            jsel.groupcolumns.add(new SqlGroupcolumn("c2.unit"));
            jsel.groupcolumns.add(new SqlGroupcolumn("b.accountstage"));
            jsel.groupcolumns.add(new SqlGroupcolumn("b.usestatus"));
            jsel.groupcolumns.add(new SqlGroupcolumn("b.isleaf")); 
            addAuxItemSelect(jsel,auxdm,"a",true,true);
            DBTableModel sumdm = SqlExecHelper.doSelect(con,jsel);
            // cols is reused for every summed row, holding that row's key values in the same order
            // as index.
            String[] cols   = new String[index.length];
            int[]    frs = null;
            String[] summoneycols = {"debit","credit","urdebit","urcredit","fmdebit","fmcredit","urfmdebit","urfmcredit"};
            String[] sumqtycols = {"debitqty","creditqty","urdebitqty","urcreditqty"};
            // Quantities are rounded to the account set's quantity scale, which defaults to 4 when
            // unset; money amounts always use 2 decimals.
            String p = SysparamHelper.getQtyScale(con, accountsetid);
            if(p==null||p.length()==0)p="4";
            int scale = Integer.parseInt(p);
           
            for(int r=0;r<sumdm.getRowCount();r++){
                for(int k=0;k<cols.length;k++){
                    cols[k] = sumdm.getItemValue(r,index[k]);
                }
                // Several opening rows may share a key, and every row found receives the full
                // movement amounts of summed row r.
                frs = dm.searchByindex(cols);
                if(frs!=null&&frs.length!=0){
                    for(int k=0;k<frs.length;k++){
                        int fr = frs[k];
                        for(int i=0;i<summoneycols.length;i++){
                           dm.setItemValue(fr,summoneycols[i],
                                   DecimalHelper.add(dm.getItemValue(fr,summoneycols[i]),sumdm.getItemValue(r,summoneycols[i]),2));
                        }
                        for(int i=0;i<sumqtycols.length;i++){
                           dm.setItemValue(fr,sumqtycols[i],
                                   DecimalHelper.add(dm.getItemValue(fr,sumqtycols[i]),sumdm.getItemValue(r,sumqtycols[i]),scale));
                        }
                    }
                }
                else{
                    // A key that has movements but no opening row becomes a new row, filled from
                    // summed row r through bindDbmodel, with its opening amounts set to zero.
                    int nr = dm.getRowCount();
                    dm.appendRow();
                    dm.bindDbmodel(sumdm,r,nr);
                    dm.setItemValue(nr,"beginbalance",      "0");
                    dm.setItemValue(nr,"fmbeginbalance",    "0");
                    dm.setItemValue(nr,"beginqty",          "0");
                    // accountsetid is written explicitly alongside the zero openings.
                    dm.setItemValue(nr,"accountsetid",      accountsetid);
                }
            }
        }

        return dm;
    }
    /**
     * Throws unless the requested period is on or after the account set's start period, or is
     * month 1 of the start year. Example: start month 4 of year Y gives Y*100+4. A request for
     * month 2 of year Y gives Y*100+2 and is rejected, while month 1 of year Y returns at the
     * early check.
     */
    public static void isExistsPeriod(Connection con,String accountsetid,String accyear,String accmonth)throws Exception{
        DBTableModel dm = AccountsetCheckService.getStartDbmodel(con,accountsetid);
        // Missing start information for the account set is an error.
        if(dm==null||dm.getRowCount()==0)throw  new Exception("没有找到账套信息！");
        String startyear = dm.getItemValue(0,"startyear");
        String startmonth = dm.getItemValue(0,"startmonth");
        // The strings are compared exactly, so only a month written as "1" takes this early
        // return.
        if(startyear.equals(accyear)&&accmonth.equals("1"))return ;
        String logicmm1 = DecimalHelper.add(DecimalHelper.multi(startyear,"100",0),startmonth,0);
        String logicmm2 = DecimalHelper.add(DecimalHelper.multi(accyear,"100",0),accmonth,0);
        if(DecimalHelper.comparaDecimal(logicmm1,logicmm2)>0){
            throw new Exception("期间："+accyear+"-"+accmonth+" 小于账套启用期间且非年初期间，无法查询！");
        }
    }
    /**
     * Each auxdm row names a dimension by auxflag, gives an optional code range (scode, ecode),
     * and supplies column names: idcolumn on the asname table, plus namecolumn and codecolumn as
     * aliases for the joined table's name and code. scode and ecode must be non-null; empty values
     * add no filter. Null or empty auxdm leaves the query unchanged.
     */
    public static void addAuxItemSelect(SqlJoinSelect jselect,DBTableModel auxdm,String asname,boolean isGroup,boolean isOrder)throws Exception{
        if(auxdm==null||auxdm.getRowCount()==0)return ;
        String auxflag = "";
        String scode = "";
        String ecode ="";
        String id = "";
        String name = "";
        String code = "";
        // One AuxTableInfo is shared across all rows and setAuxinfo overwrites it for each row. A
        // flag it does not recognise keeps the previous row's values, or empty strings on the
        // first row.
        AuxTableInfo info = new AuxTableInfo();
        for(int r=0;r<auxdm.getRowCount();r++){
            auxflag = auxdm.getItemValue(r,"auxflag");
            setAuxinfo(auxflag,info);
            scode = auxdm.getItemValue(r,"scode");
            ecode = auxdm.getItemValue(r,"ecode");
            id   = auxdm.getItemValue(r,"idcolumn");
            name = auxdm.getItemValue(r,"namecolumn");
            code = auxdm.getItemValue(r,"codecolumn");
            // Each flag maps to its own table alias, so two dimensions backed by the same table,
            // such as two extension dimensions, can join without alias clashes.
            jselect.addTable(new SqlTable(info.getTablename()));
            jselect.addSelectcolumn(asname+"."+id);
            jselect.addSelectcolumn(info.getName()+" "+name);
            jselect.addSelectcolumn(info.getCode()+" "+code);
            jselect.where.addJoincond(
                    new SqlWhereJoincond(new SqlWherecolumn(asname+"."+id),new SqlWherecolumn(info.getId()),true));

            if(scode.length()>0){
                jselect.where.addSubcond(new SqlWheresubcond(info.getCode(),">=",scode,0));
            }
            if(ecode.length()>0){
                jselect.where.addSubcond(new SqlWheresubcond(info.getCode(),"<=",ecode,0));
            }
            // Rows whose auxiliary id is null or 0 are excluded, so only balances carrying a
            // dimension value appear.
            jselect.where.addSubcond(new SqlWheresubcond("nvl("+asname+"."+id+",0)","<>","0",0));
            // Grouping on the id, name and code keeps the selected name and code columns valid in
            // an aggregated query.
            if(isGroup){
                jselect.groupcolumns.add(new SqlGroupcolumn(asname+"."+id));
                jselect.groupcolumns.add(new SqlGroupcolumn(info.getName()));
                jselect.groupcolumns.add(new SqlGroupcolumn(info.getCode()));
            }
            if(isOrder)
                jselect.ordercolumns.add(new SqlOrdercolumn(asname+"."+id));
        }

    }
    /**
     * Maps an auxiliary flag to its lookup table with alias, plus alias-qualified id, code and
     * name columns, writing them into info and returning that same object. The department and
     * company flags both read the company table, and the six extension flags all read the
     * extension table. auxflag must be non-null.
     */
    private static AuxTableInfo setAuxinfo(String auxflag,AuxTableInfo info)throws Exception{

        if(auxflag.equals("deptflag")){
            info.setTablename("pub_company aux1");
            info.setName("aux1.companyname");
            info.setCode("aux1.companycode");
            info.setId("aux1.companyid");
        }else
        if(auxflag.equals("companyflag")){
            info.setTablename("pub_company aux2");
            info.setName("aux2.companyname");
            info.setCode("aux2.companycode");
            info.setId("aux2.companyid");
        }else
        if(auxflag.equals("employeeflag")){
            info.setTablename("pub_employee aux3");
            info.setName("aux3.employeename");
            info.setCode("aux3.employeecode");
            info.setId("aux3.employeeid");
        }else
        if(auxflag.equals("goodsflag")){
            info.setTablename("pub_goods aux4");
            info.setName("aux4.goodsname");
            info.setCode("aux4.goodscode");
            info.setId("aux4.goodsid");
        }else
        if(auxflag.equals("projectflag")){
            info.setTablename("pub_project aux5");
            info.setName("aux5.projectname");
            info.setCode("aux5.projectcode");
            info.setId("aux5.projectid");
        }else
        if(auxflag.equals("ext1flag")){
            info.setTablename("t_sys_ext aux6");
            info.setName("aux6.extname");
            info.setCode("aux6.extcode");
            info.setId("aux6.extid");
        }else
        if(auxflag.equals("ext2flag")){
            info.setTablename("t_sys_ext aux7");
            info.setName("aux7.extname");
            info.setCode("aux7.extcode");
            info.setId("aux7.extid");
        }else
        if(auxflag.equals("ext3flag")){
            info.setTablename("t_sys_ext aux8");
            info.setName("aux8.extname");
            info.setCode("aux8.extcode");
            info.setId("aux8.extid");
        }else
        if(auxflag.equals("ext4flag")){
            info.setTablename("t_sys_ext aux9");
            info.setName("aux9.extname");
            info.setCode("aux9.extcode");
            info.setId("aux9.extid");
        }else
        if(auxflag.equals("ext5flag")){
            info.setTablename("t_sys_ext aux10");
            info.setName("aux10.extname");
            info.setCode("aux10.extcode");
            info.setId("aux10.extid");
        }else
        if(auxflag.equals("ext6flag")){
            info.setTablename("t_sys_ext aux11");
            info.setName("aux11.extname");
            info.setCode("aux11.extcode");
            info.setId("aux11.extid");
        }

        return info;
    }
    /**
     * Mutable holder for one auxiliary dimension: the table expression with its alias and the
     * qualified id, code and name columns, each starting as an empty string.
     */
    static  class AuxTableInfo{
        public AuxTableInfo(){}

        String tablename = "";
        String id        = "";
        String code      = "";
        String name      = "";

        public String getTablename() {
            return tablename;
        }

        public void setTablename(String tablename) {
            this.tablename = tablename;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Appends one row to balancedm for each row of perioddm. It copies the account attributes in
     * cols and any auxcols from row beginrow of begindm, then sets accyear and accmonth from the
     * period row. Amount columns are left untouched.
     */
    public static void addBalanceData(Connection con,String accountsetid, DBTableModel balancedm,
                                      DBTableModel begindm,
                                      int beginrow,
                                      DBTableModel perioddm,
                                      String[] auxcols)throws Exception{
        String[] cols = {"accountsetid","accountid","direction","fmid","accountcode","accountname",
        "usestatus","isleaf","accountstage","useunit","converrate","baseunit"};

        for(int pr=0;pr<perioddm.getRowCount();pr++){
            int nr = balancedm.getRowCount();
            balancedm.appendRow();
            for(int i=0;i<cols.length;i++){
                balancedm.setItemValue(nr,cols[i],begindm.getItemValue(beginrow,cols[i]));
            }
            if(auxcols!=null&&auxcols.length>0){
                for(int i=0;i<auxcols.length;i++){
                    balancedm.setItemValue(nr,auxcols[i],begindm.getItemValue(beginrow,auxcols[i]));
                }
            }
            balancedm.setItemValue(nr,"accyear",perioddm.getItemValue(pr,"accyear"));
            balancedm.setItemValue(nr,"accmonth",perioddm.getItemValue(pr,"accmonth"));
        }
    }
    /**
     * Adds the closing position of begindm row beginrow onto the opening columns of balancedm row
     * row, so repeated calls accumulate. Direction "1" nets debit minus credit; any other value
     * nets credit minus debit. Money rounds to 2 decimals and quantities to scale.
     */
    public static void calcBeginData(DBTableModel balancedm,int row,DBTableModel begindm,int beginrow,int scale) throws Exception{
        String  begin     = "";
        String  debit     = "";
        String  credit    = "";
        String  end       = "";
        String  urdebit   = "";
        String  urcredit  = "";
        String  urend     = "";
        String[] begincols = {"beginbalance","fmbeginbalance"};
        String[] debitcols = {"debit","fmdebit"};
        String[] creditcols = {"credit","fmcredit"};

        String direction = begindm.getItemValue(beginrow,"direction");
        for(int i=0;i<begincols.length;i++){
            begin  = begindm.getItemValue(beginrow,begincols[i]);
            debit  = begindm.getItemValue(beginrow,debitcols[i]);
            credit = begindm.getItemValue(beginrow,creditcols[i]);
            // The ur figures contribute only their net movement, because begindm holds no ur
            // opening column.
            urdebit =  begindm.getItemValue(beginrow,"ur"+debitcols[i]);
            urcredit =  begindm.getItemValue(beginrow,"ur"+creditcols[i]);
            if(direction.equals("1")){
                // Example: direction "1", begin 100, debit 30 and credit 10 give 120; if the
                // balance row already holds 50, it becomes 170.
                end = DecimalHelper.add(begin,DecimalHelper.sub(debit,credit,2),2);
                urend = DecimalHelper.sub(urdebit,urcredit,2);
            }else{
                end = DecimalHelper.add(begin,DecimalHelper.sub(credit,debit,2),2);
                urend = DecimalHelper.sub(urcredit,urdebit,2);
            }
            end = DecimalHelper.add(balancedm.getItemValue(row,begincols[i]),end,2);
            urend = DecimalHelper.add(balancedm.getItemValue(row,"ur"+begincols[i]),urend,2);
            balancedm.setItemValue(row,begincols[i],end);
            balancedm.setItemValue(row,"ur"+begincols[i],urend);
        }

        begin  = begindm.getItemValue(beginrow,"beginqty");
        debit  = begindm.getItemValue(beginrow,"debitqty");
        credit = begindm.getItemValue(beginrow,"creditqty");
        urdebit =  begindm.getItemValue(beginrow,"urdebitqty");
        urcredit =  begindm.getItemValue(beginrow,"urcreditqty");
        // Quantities follow the same direction rule but round to the caller's scale instead of 2.
        if(direction.equals("1")){
            end = DecimalHelper.add(begin,DecimalHelper.sub(debit,credit,scale),scale);
            urend = DecimalHelper.sub(urdebit,urcredit,scale);
        }else{
            end = DecimalHelper.add(begin,DecimalHelper.sub(credit,debit,scale),scale);
            urend = DecimalHelper.sub(urcredit,urdebit,scale);
        }
        end = DecimalHelper.add(balancedm.getItemValue(row,"beginqty"),end,scale);
        urend = DecimalHelper.add(balancedm.getItemValue(row,"urbeginqty"),urend,scale);
        balancedm.setItemValue(row,"beginqty",end);
        balancedm.setItemValue(row,"urbeginqty",urend);

        String converrate = begindm.getItemValue(beginrow,"converrate");
        // A missing or zero conversion rate falls back to 1, which avoids division by zero. The
        // use-unit quantity is the accumulated quantity divided by the rate, e.g. 24 at rate 12
        // gives 2.
        if(converrate==null||converrate.length()==0||DecimalHelper.comparaDecimal(converrate,"0")==0)converrate="1";

        // end and urend already hold the accumulated totals written just above, not only this
        // call's contribution.
        balancedm.setItemValue(row,"beginuseqty",DecimalHelper.divide(end,converrate,scale));
        balancedm.setItemValue(row,"urbeginuseqty",DecimalHelper.divide(urend,converrate,scale));
    }
    /**
     * Derives the closing columns of one balance row from its opening, debit and credit columns
     * for money, fm money, quantity and use-unit quantity, then repeats the same calculation for
     * the ur-prefixed set. All twelve input columns and their ur counterparts must be present.
     */
    public static void calcEndData(DBTableModel balancedm,int row,int scale)throws Exception{
        String direction = balancedm.getItemValue(row,"direction");
        String begin = "";
        String debit = "";
        String credit = "";
        String end   = "";
        String[] begincols = {"beginbalance","fmbeginbalance","beginqty","beginuseqty"};
        String[] debitcols = {"debit","fmdebit","debitqty","debituseqty"};
        String[] creditcols = {"credit","fmcredit","creditqty","credituseqty"};
        String[] endcols = {"endbalance","fmendbalance","endqty","enduseqty"};
        // Money measures use 2 decimals; both quantity measures use the caller's scale.
        int[] scales = {2,2,scale,scale};
        for(int i=0;i<begincols.length;i++){
            begin = balancedm.getItemValue(row,begincols[i]);
            debit  = balancedm.getItemValue(row,debitcols[i]);
            credit = balancedm.getItemValue(row,creditcols[i]);
            // Example with a direction other than "1": begin 500, debit 100 and credit 300 give
            // 500+(300-100)=700.
            if(direction.equals("1")){
                end  =DecimalHelper.add(begin,DecimalHelper.sub(debit,credit,scales[i]),scales[i]);
            }else{
                end  =DecimalHelper.add(begin,DecimalHelper.sub(credit,debit,scales[i]),scales[i]);
            }
            balancedm.setItemValue(row,endcols[i],end);
            //ur 前缀列按同样方式计算
            begin = balancedm.getItemValue(row,"ur"+begincols[i]);
            debit  = balancedm.getItemValue(row,"ur"+debitcols[i]);
            credit = balancedm.getItemValue(row,"ur"+creditcols[i]);
            if(direction.equals("1")){
                end  =DecimalHelper.add(begin,DecimalHelper.sub(debit,credit,scales[i]),scales[i]);
            }else{
                end  =DecimalHelper.add(begin,DecimalHelper.sub(credit,debit,scales[i]),scales[i]);
            }
            balancedm.setItemValue(row,"ur"+endcols[i],end);
        }
    }
    /**
     * Reads the account set's quantity decimal scale, defaulting to 4 when it is unset. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    public static int getQtyScale(Connection con, String accountsetid)throws Exception{
        String p = SysparamHelper.getQtyScale(con, accountsetid);
        if(p==null||p.length()==0)p="4";
        int scale = Integer.parseInt(p);
        return scale;
    }
}
