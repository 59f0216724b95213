/*
 * Serves the general-ledger queries that read opening balances broken down by auxiliary accounting
 * dimensions. Each instance is bound to one balance view, chosen by its caller. For the
 * comprehensive base currency it sums every currency's base amounts into one row per dimension
 * combination, optionally per business document. For any other currency it returns that currency's
 * rows unaggregated. A separate lookup resolves which currency id is the comprehensive base
 * currency, so the caller can choose between the two queries.
 */
package com.callebex.tfn.gl.server.accountbalance.proc;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class AccountingProc {
    /**
     * Source view for both balance queries, set only by the constructor, so one instance always
     * reads one view; getComprehensivefmid does not use it and reads pub_formoney instead.
     */
    String viewname="";
    public AccountingProc(String viewname) {
        this.viewname=viewname;
    }
    /**
     * 获取综合本位币情况下的辅助期初
     * @param con
     * @param accountsetid
     * @param accyear
     * @param accmonth
     * @param accountid
     * @param isbusi
     * @return
     * @throws Exception
     */
    public DBTableModel getComprehensiveAccountingDbmodel(Connection con,String accountsetid,String accyear,
                                                          String accmonth,String accountid,boolean isbusi) throws Exception{
       // No fmid condition is added, so rows of every currency for this account and period fall
       // into the same groups and their amounts are added together.
       SqlSelect select=new SqlSelect(viewname);
       // Business number and date become extra grouping keys below, so each business document
       // keeps its own row instead of being merged with others.
       if(isbusi){
           select.addSelectcolumn("businessno");
           select.addSelectcolumn("businessdate");
       }
       // Only base amounts and quantities are summed; the fm-prefixed foreign-currency columns are
       // not selected in this query.
       select.addSelectcolumn("sum(ytddebit) ytddebit");
       select.addSelectcolumn("sum(ytddebitqty) ytddebitqty");
       select.addSelectcolumn("sum(ytdcredit) ytdcredit");
       select.addSelectcolumn("sum(ytdcreditqty) ytdcreditqty");
       select.addSelectcolumn("sum(beginbalance) beginbalance");
       select.addSelectcolumn("sum(beginqty) beginqty");
       select.addSelectcolumn("sum(endbalance) endbalance");
       select.addSelectcolumn("sum(endqty) endqty");
       select.addSelectcolumn("sum(ytdprofitloss) ytdprofitloss");
       select.addSelectcolumn("deptid");
       select.addSelectcolumn("companyid");
       select.addSelectcolumn("employeeid");
       select.addSelectcolumn("projectid");
       select.addSelectcolumn("goodsid");
       select.addSelectcolumn("deptname");
       select.addSelectcolumn("companyname");
       select.addSelectcolumn("employeename");
       select.addSelectcolumn("projectname");
       select.addSelectcolumn("goodsname");
       select.addSelectcolumn("ext1id");
       select.addSelectcolumn("ext2id");
       select.addSelectcolumn("ext3id");
       select.addSelectcolumn("ext4id");
       select.addSelectcolumn("ext5id");
       select.addSelectcolumn("ext6id");
       select.addSelectcolumn("extname1");
       select.addSelectcolumn("extname2");
       select.addSelectcolumn("extname3");
       select.addSelectcolumn("extname4");
       select.addSelectcolumn("extname5");
       select.addSelectcolumn("extname6");
       select.where("accountsetid", accountsetid);
       select.where("accyear", accyear);
       select.where("accmonth", accmonth);
       select.where("accountid", accountid);
       if(isbusi){
           select.group("businessdate");
           select.group("businessno");
       }
       // Every non-aggregated selected column, names included, must be a grouping key; e.g. two
       // rows with deptid 5 and identical other dimensions, beginbalance 100 and 40, return as one
       // row with beginbalance 140.
       select.group(new String[]{"deptid","companyid","employeeid","projectid","goodsid","deptname","companyname",
                     "employeename","projectname","goodsname","ext1id","ext2id","ext3id","ext4id","ext5id",
                     "ext6id","extname1","extname2","extname3","extname4","extname5","extname6"
       });
       DBTableModel dm=SqlExecHelper.doSelect(con,select);
       return dm;
    }
    /**
     * 获取单个外币的核算期初情况
     * @param con
     * @param accountsetid
     * @param accyear
     * @param accmonth
     * @param accountid
     * @param fmid
     * @return
     * @throws Exception
     */
    public DBTableModel getSingleAccountingDbmodel(Connection con,String accountsetid,String accyear,
                                                   String accmonth,String accountid,String fmid) throws Exception{
       // Every view column is returned as stored, without summing, restricted to the one requested
       // currency.
       SqlSelect select=new SqlSelect(viewname);
       select.addSelectcolumn("*");
       select.where("accountsetid", accountsetid);
       select.where("accyear", accyear);
       select.where("accmonth", accmonth);
       select.where("accountid", accountid);
       select.where("fmid", fmid);
       DBTableModel dm=SqlExecHelper.doSelect(con,select);
       return dm;
    }
    /**
     * 获取综合本位币的币别ID
     * @param con
     * @param accountsetid
     * @return
     * @throws Exception
     */
    public String getComprehensivefmid(Connection con,String accountsetid) throws Exception{
       SqlSelect select=new SqlSelect("pub_formoney");
       select.addSelectcolumn("fmid");
       select.where("accountsetid", accountsetid);
       // Flag value 2 identifies the comprehensive base currency, as the error message below
       // shows; if several rows match, only the first row's fmid is returned.
       select.where("fmflag", "2");

       DBTableModel dm=SqlExecHelper.doSelect(con,select);
       // Throws rather than returning null, so callers can compare the result without a null
       // check.
       if(dm==null||dm.getRowCount()==0) throw new Exception("没有找到综合本位币，查询失败！");
       return dm.getItemValue(0, "fmid");
    }
}
