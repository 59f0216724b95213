/*
 * Sets up financial-analysis data for one account set from an account template name. A fixed table
 * maps the template to a year-to-date flag, a resource folder and two report names. For each
 * report found in t_report it creates an analysis case and loads column mappings and case items
 * from tab-separated GBK text resources under impfile/<folder>/. Indicator and DuPont items are
 * then loaded once per call. Every row written carries the accountsetid, which is the key
 * onDeleteAnalysis uses to remove the data again from six tables.
 */
package com.callebex.tfn.alsserver.alsimp;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.als.common.dbmodel.DupontitemDBModel;
import com.callebex.tfn.als.common.dbmodel.NormitemDBModel;
import com.callebex.tfn.als.common.dbmodel.RptcncolDBModel;
import com.callebex.tfn.als.common.dbmodel.RptitemDBModel;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Holds no state apart from the logger, so one instance can run repeated imports and deletes.
 */
public class AnalysisImpHelp {
    Category logger = Category.getInstance(AnalysisImpHelp.class);


    /**
     * The income-side report uses anaflag "2" and the balance sheet uses "1". A null third entry,
     * as for three templates, skips the income side. genNormitem and genDupontitem run once per
     * call, whichever reports were processed.
     */
    public void onImpAnalysis(Connection con, String acctmpname, String accountsetid ) throws Exception {
        String rptname;
        String pacname;
        String ytdflag;//年累计标志
        List<String> lis = getRptlis(acctmpname);
        // A list shorter than four means the template matched no branch in getRptlis, so nothing
        // is imported and no exception is raised here.
        if(lis ==null||lis.size()<4){
            return;
        }

        ytdflag= lis.get(0);
        pacname = lis.get(1);

        rptname = lis.get(2);
        if(rptname!=null&&rptname.length()>0){
            genAnalysisRptinfo(con,acctmpname,rptname,accountsetid,pacname,"2",ytdflag,"利润表分析","利润表信息项","利润表分析方案");
        }

        rptname = lis.get(3);
        if(rptname!=null&&rptname.length()>0){
            genAnalysisRptinfo(con,acctmpname,rptname,accountsetid,pacname,"1",ytdflag,"资产负债表分析","资产负债表信息项","资产负债表分析方案");
        }

        genNormitem(con,pacname,accountsetid);
        genDupontitem(con,pacname,accountsetid);
    }

    /**
     * Resolves the report id first and throws before inserting anything for this report if rptname
     * is not in t_report for the account set. The case is inserted before the case items because
     * its generated alsid keys them. txtname and filename name resource files without the .txt
     * suffix.
     */
    private String genAnalysisRptinfo(Connection con,String acctmpname,String rptname,String accountsetid,String pacname,String anaflag,String ytdflag,String alsname,String txtname,String filename) throws Exception{
        String alsid;
        String reportid=getReportID(con,rptname,accountsetid);
        if(reportid==null||reportid.length()==0){
            throw new Exception("没有找到分析报表："+rptname);
        }
        alsid=genAlscase(con,alsname,reportid,ytdflag,anaflag,accountsetid);
        genAlscncol(con, acctmpname,txtname,reportid,pacname,anaflag,accountsetid);
        genAlsitme(con, acctmpname,filename,alsid,pacname,accountsetid);
        return alsid;
    }



    //生成同业对比方案
    private String genAlscase(Connection con, String alsname,String reportid,String ytdflag,String anaflag,String accountsetid) throws Exception {
        // The id is drawn from SequenceService before the insert so it can be returned and used as
        // the alsid of every case item.
        String alsid = SequenceService.getSequence(con, "T_ALS_CASE_DEF_SEQ", "T_ALS_CASE_DEF", "alsid");

        SqlInsert insert = new SqlInsert();
        insert.table = new SqlTable("T_ALS_CASE_DEF");

        insert.columnvalue("alsid", alsid, 3);
        insert.columnvalue("alsname", alsname, 1);
        //标准方案
        insert.columnvalue("sysflag", "1", 0);
        //分析报表
        insert.columnvalue("anaflag", anaflag, 0);
        //唯一标识
        insert.columnvalue("reportid", reportid, 0);
        //帐套代码
        insert.columnvalue("accountsetid", accountsetid, 0);
       // ytdflag is the template's first list entry, "1" or "2" in getRptlis.
       insert.columnvalue("ytdflag", ytdflag, 0);


        SqlapiFactory.getDefault().execInsert(con, insert);

        return alsid;
    }

    //生成生成同业对比方案模块对应表
    private void genAlscncol(Connection con,String acctmpname,String txtname,String reportid,String pacname,String anaflag,String accountsetid) throws Exception {
        // Rows are collected in memory and written in one doSave after the whole file is read.
        DBTableModel dbmodel = new RptcncolDBModel();
        // The path is resolved relative to this class's package. For example, folder erpacc2001
        // gives impfile/erpacc2001/<txtname>.txt, and this resource must exist for the template.
        InputStream in = AnalysisImpHelp.class.getResourceAsStream("impfile/" + pacname + "/"+txtname + ".txt");
        // Resources are decoded as GBK, so they must be saved in that encoding.
        BufferedReader rd = new BufferedReader(new InputStreamReader(in, "GBK"));
        String line = null;


        while ((line = rd.readLine()) != null) {
            if (line == null || line.length() == 0) {
                continue;
            }
            // The first field is the report column name and the second is its mapped name; absent
            // fields stay empty strings. split drops trailing empty fields, so "A\t" yields only
            // one field.
            String[] fields = line.split("\t");
            if (fields == null) {
                continue;
            }

            //报表列名
            String rptcolname = "";
            //对应名称
            String coordinate = "";


            if (fields.length > 0) {
                rptcolname = fields[0];
            }
            if (fields.length > 1) {
                coordinate = fields[1];
            }

            // The index is read before appendRow so it addresses the new row; the first saved line
            // gets row 0.
            int row = dbmodel.getRowCount();
            dbmodel.appendRow();

            dbmodel.setItemValue(row, "reportid", reportid);
            dbmodel.setItemValue(row, "rptcolname", rptcolname);
            dbmodel.setItemValue(row, "coordinate", coordinate);
            dbmodel.setItemValue(row, "accountsetid", accountsetid);
            dbmodel.setItemValue(row, "anaflag", anaflag);

        }
        rd.close();
        if (in != null) {
            in.close();
        }


        // Each mapping row is tied to the report by reportid rather than to the case.
        SqlExecHelper.doSave(con, dbmodel, "t_als_report_col",null);

    }

    //生成指标生成方式模块对应表
    private void genAlsitme(Connection con,String acctmpname,String filename,String alsid,String pacname,String accountsetid) throws Exception {
        // Each line gives up to five tab-separated fields: stage, name, generation mode,
        // generation logic and item type, and any absent field defaults to an empty string.
        DBTableModel dbmodel = new RptitemDBModel();
        InputStream in = AnalysisImpHelp.class.getResourceAsStream("impfile/" + pacname + "/"+filename + ".txt");
        BufferedReader rd = new BufferedReader(new InputStreamReader(in, "GBK"));
        String line = null;
        // Like the other readers, this loop skips blank lines, so they take no ordernum.
        while ((line = rd.readLine()) != null) {
            if (line.length() == 0) {
                continue;
            }
            String[] fields = line.split("\t");
            if (fields == null) {
                continue;
            }

            //rptitem
            String itemstage = "";
            //名称
            String itemname = "";
            String genmode = "";
            String genlogic = "";
            String itemtype="";


            if (fields.length > 0) {
                itemstage = fields[0];
            }
            if (fields.length > 1) {
                itemname = fields[1];
            }
            if (fields.length > 2) {
                genmode = fields[2];
            }
            if (fields.length > 3) {
                genlogic = fields[3];
            }
            if (fields.length > 4) {
                itemtype = fields[4];
            }

            int row = dbmodel.getRowCount();
            dbmodel.appendRow();
            dbmodel.setItemValue(row, "alsid", alsid);
            dbmodel.setItemValue(row, "itemstage", itemstage);
            dbmodel.setItemValue(row, "itemname", itemname);
            dbmodel.setItemValue(row, "genmode", genmode);
            dbmodel.setItemValue(row, "genlogic", genlogic);
            dbmodel.setItemValue(row, "accountsetid", accountsetid);
            // ordernum is the zero-based position among saved rows, so the third non-blank line
            // gets "2".
            dbmodel.setItemValue(row, "ordernum", String.valueOf(row));
            dbmodel.setItemValue(row, "itemtype", itemtype);
        }
        rd.close();
        if (in != null) {
            in.close();
        }

        // Every saved item carries the alsid of the case inserted just before.
        SqlExecHelper.doSave(con, dbmodel, "t_als_case_item",null);

    }

    /**
     * Maps an account template name to four entries in a fixed order: ytdflag, resource folder
     * under impfile, income-side report name (null where there is none) and balance-sheet report
     * name. Matching is exact via equals, so a null name throws NullPointerException. An unmatched
     * name is logged and yields an empty list.
     */
    private List<String> getRptlis(String acctmpname){
        List<String> lis = new ArrayList<String>();
        //区分方案类型
        if (acctmpname.equals("2001年企业会计制度")) {
            lis.add("2");
            lis.add("erpacc2001");
            lis.add("利润表");
            lis.add("资产负债表");
        }else if (acctmpname.equals("2007年新会计准则")) {
            lis.add("2");
            lis.add("newerpacc2007");
            lis.add("利润表");
            lis.add("资产负债表");
        }else if (acctmpname.equals("2011年新农保基金核算办法")) {
            lis.add("1");
            lis.add("newagrinsacc2011");
            lis.add("收支表");
            lis.add("资产负债表");
        }else if (acctmpname.equals("2011年医院会计制度")) {
            lis.add("2");
            lis.add("hospacc2011");
            lis.add("收入费用总表（2001年医院会计制度）");
            lis.add("资产负债表");
        }else if (acctmpname.equals("2013年小企业会计准则")) {
            lis.add("2");
            lis.add("smaerpacc2013");
            lis.add("利润表");
            lis.add("资产负债表");
        }else if (acctmpname.equals("典当行业新会计准则")) {
            lis.add("2");
            lis.add("newpawnacc");
            lis.add("利润表");
            lis.add("资产负债表");
        }else if (acctmpname.equals("高等学校会计制度")) {
            lis.add("2");
            lis.add("highschacc");
            lis.add("收入费用表");
            lis.add("资产负债表");
        }else if (acctmpname.equals("个体工商户会计制度")) {
            lis.add("2");
            lis.add("indivbusacc");
            lis.add("应税所得表");
            lis.add("资产负债表");
        }else if (acctmpname.equals("工会会计制度")) {
            lis.add("2");
            lis.add("traduniacc");
            lis.add("利润表");
            lis.add("资产负债表");
        }else if (acctmpname.equals("行政单位会计制度")) {
            lis.add("1");
            lis.add("adminunitacc");
            // This null makes onImpAnalysis skip the income-side analysis for this template.
            lis.add(null);
            lis.add("资产负债表");
        }else if (acctmpname.equals("基层医疗卫生机构")) {
            lis.add("2");
            lis.add("basichealinstacc");
            lis.add("收入支出总表");
            lis.add("资产负债表");
        }else if (acctmpname.equals("民间非盈利组织会计制度")) {
            lis.add("1");
            lis.add("folknoproorgacc");
            lis.add(null);
            lis.add("资产负债表");
        }else if (acctmpname.equals("农村集体经济组织会计制度")) {
            lis.add("1");
            lis.add("rceoacc");
            lis.add("收益及收益分配表");
            lis.add("资产负债表");
        }else if (acctmpname.equals("事业单位会计制度")) {
            lis.add("1");
            lis.add("busiunitacc");
            lis.add(null);
            lis.add("资产负债表");
        }else if (acctmpname.equals("小企业会计制度")) {
            lis.add("1");
            lis.add("smaerpacc");
            lis.add("利润表");
            lis.add("资产负债表");
        }else {
            logger.error("不支持的科目模板类型"+acctmpname);
        }

        return lis;

    }

    /**
     * Takes report_id from the first matching row if several share the name. It returns an empty
     * string when none matches, which genAnalysisRptinfo turns into an exception.
     */
    private String getReportID(Connection con,String rptname,String accountsetid) throws Exception{
        String reportid = "";
        SqlSelect select = new SqlSelect("t_report");
        select.addSelectcolumn("report_id");
        select.where("accountsetid", accountsetid);
        select.where("reportname", "=", rptname, 1);

        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if (dm != null && dm.getRowCount() > 0) {
            reportid = dm.getItemValue(0, "report_id");
        }
        return reportid;
    }

    //生成指标分析方案
    private void genNormitem(Connection con,String pacname,String accountsetid) throws Exception {

        // The indicator file is optional per folder: when the resource is missing the method
        // returns without saving anything.
        DBTableModel dbmodel = new NormitemDBModel();

        InputStream in = AnalysisImpHelp.class.getResourceAsStream("impfile/"+pacname+"/指标分析方案.txt");
        if (in==null) return;
        BufferedReader rd = new BufferedReader(new InputStreamReader(in,"GBK"));
        String line = null;

        while ((line = rd.readLine())!=null){
            if (line==null|| line.length()==0) continue;
            String[] fields = line.split("\t");
            if (fields==null) continue;

            //分组
            String normtype = "";
            //名称
            String normname = "";
            //表达式
            String genlogic = "";
            //生成方式
            String genmode = "0";

            if (fields.length>0) normtype = fields[0];
            if (fields.length>1) normname = fields[1];
            // genmode is "1" only when a third field exists. For example, "G\tROE\tA/B" gives
            // genmode 1 with logic A/B, while "G\tROE" or "G\tROE\t" gives genmode 0 with empty
            // logic.
            if (fields.length>2){
                genlogic = fields[2];
                genmode = "1";
            }

            int row = dbmodel.getRowCount();
            dbmodel.appendRow();
            dbmodel.setItemValue(row,"normtype",normtype);
            dbmodel.setItemValue(row,"normname",normname);
            dbmodel.setItemValue(row,"genmode",genmode);
            dbmodel.setItemValue(row,"genlogic",genlogic);
            dbmodel.setItemValue(row,"accountsetid",accountsetid);
            // ordernum counts saved rows only, starting at 0.
            dbmodel.setItemValue(row,"ordernum",String.valueOf(row));
        }
        rd.close();
        if (in!=null) in.close();

        // Indicator rows are keyed only by accountsetid, not by any case.
        SqlExecHelper.doSave(con,dbmodel,"t_als_norm_item",null);
    }

    //生成杜邦分析方案
    private void genDupontitem(Connection con,String pacname,String accountsetid) throws Exception {

        DBTableModel dbmodel = new DupontitemDBModel();

        // When the folder has no DuPont file of its own, the shared impfile/dupont file is used.
        // If that one is also missing, building the reader fails.
        InputStream in = AnalysisImpHelp.class.getResourceAsStream("impfile/"+pacname+"/杜邦分析方案.txt");
        if (in==null){//没有找到就读取默认的
            in = AnalysisImpHelp.class.getResourceAsStream("impfile/dupont/杜邦分析方案.txt");
        }

        BufferedReader rd = new BufferedReader(new InputStreamReader(in,"GBK"));
        String line = null;

        while ((line = rd.readLine())!=null){
            if (line==null|| line.length()==0) continue;
            String[] fields = line.split("\t");
            if (fields==null) continue;

            //名称
            String dupontitem = "";
            //表达式
            String genlogic = "";

            // The first field is the item name and the second its expression; a line without a tab
            // yields a name with empty logic.
            if (fields.length>0) dupontitem = fields[0];
            if (fields.length>1) genlogic = fields[1];

            int row = dbmodel.getRowCount();
            dbmodel.appendRow();
            dbmodel.setItemValue(row,"dupontitem",dupontitem);
            // genmode is fixed at "0" for every DuPont row, whether or not an expression is given.
            dbmodel.setItemValue(row,"genmode","0");
            dbmodel.setItemValue(row,"genlogic",genlogic);
            dbmodel.setItemValue(row,"accountsetid",accountsetid);
            dbmodel.setItemValue(row,"ordernum",String.valueOf(row));
        }
        rd.close();
        if (in!=null) in.close();

        SqlExecHelper.doSave(con,dbmodel,"t_als_dupont_item",null);
    }

    //删除分析数据
    public void onDeleteAnalysis(Connection con,String accountsetid) throws Exception {
        // Clears all analysis rows for the account set from six tables. The case items in
        // t_als_case_item are removed before t_als_case_def, whose alsid they carry.
        SqlDelete delete = new SqlDelete();

        // 1 T_ALS_DUPONT_ITEM
        delete.table=new SqlTable("t_als_dupont_item");
        delete.where("accountsetid",accountsetid);
        SqlapiFactory.getDefault().execDelete(con,delete);

        // 2 T_ALS_NORM_ITEM
        delete.table=new SqlTable("t_als_norm_item");
        delete.where("accountsetid",accountsetid);
        SqlapiFactory.getDefault().execDelete(con,delete);

        // 3 T_ALS_REPORT_COL
        delete=new SqlDelete();
        delete.table=new SqlTable("t_als_report_col");
        delete.where("accountsetid",accountsetid);
        SqlapiFactory.getDefault().execDelete(con,delete);

        // 4 T_ALS_CASE_BUDGET
        delete=new SqlDelete();
        delete.table=new SqlTable("t_als_case_budget");
        delete.where("accountsetid",accountsetid);
        // Budget rows for the account set are removed too, though onImpAnalysis does not create
        // any.
        SqlapiFactory.getDefault().execDelete(con,delete);

        // 5 T_ALS_CASE_ITEM
        delete=new SqlDelete();
        delete.table=new SqlTable("t_als_case_item");
        delete.where("accountsetid",accountsetid);
        SqlapiFactory.getDefault().execDelete(con,delete);

        // 6 T_ALS_CASE_DEF
        delete=new SqlDelete();
        // Case definitions are deleted last, after every table that holds rows loaded for them.
        delete.table=new SqlTable("t_als_case_def");
        delete.where("accountsetid",accountsetid);
        SqlapiFactory.getDefault().execDelete(con,delete);

    }


}
