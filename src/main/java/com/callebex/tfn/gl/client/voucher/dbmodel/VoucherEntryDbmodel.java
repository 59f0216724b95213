/*
 * Describes the columns of one voucher entry (line) row as a fixed, ordered list of column
 * descriptors. The static builder runs before the DBTableModel superclass constructor and hands it
 * the whole list. Each descriptor carries the database column name, a type tag ("number",
 * "varchar" or "date") and a Chinese display label. One column is flagged as the key and given a
 * sequence name, and a set of code and period columns are created with updates switched off. Every
 * other column is left with the descriptor's default settings.
 */
package com.callebex.tfn.gl.client.voucher.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * Table model for voucher entry rows; all of its behaviour beyond the column layout comes from
 * DBTableModel.
 */
public class VoucherEntryDbmodel extends DBTableModel {    
    
    /**
     * A new column list is built for each instance, so two models never share descriptor objects
     * and changing a column's flags on one model cannot affect another.
     */
    public VoucherEntryDbmodel() {
        super(createcols());
    }
    
    /**
     * Static because its result must exist before super(...) runs; Java allows no instance work
     * ahead of the superclass constructor call. The order of the add calls is the column order the
     * superclass receives, so inserting or moving a column shifts the position of every column
     * after it.
     */
    private static Vector<DBColumnDisplayInfo> createcols() {
        Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
        
        // The only column given setIspk(true) and a sequence name. "t_gl_voucherentry_seq" is
        // passed as is, so renaming the database sequence requires changing this string too.
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("voucherentryid", "number", "凭证分录ID");
        col.setIspk(true);
        col.setSeqname("t_gl_voucherentry_seq");
        v.add(col);
        
        // From here through "fmmoney" the columns keep default flags: ids that point at other
        // records, amounts, quantities, foreign-currency values and free-text fields.
        col = new DBColumnDisplayInfo("voucherid", "number", "凭证ID");
        v.add(col);
        
        col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
        v.add(col);
        
        col = new DBColumnDisplayInfo("accountid", "number", "科目ID");
        v.add(col);
        
        col = new DBColumnDisplayInfo("explanation", "varchar", "摘要");
        v.add(col);
        
        col = new DBColumnDisplayInfo("debit", "number", "借方金额");
        v.add(col);
        
        col = new DBColumnDisplayInfo("credit", "number", "贷方金额");
        v.add(col);
        
        col = new DBColumnDisplayInfo("unitprice", "number", "价格");
        v.add(col);
        
        col = new DBColumnDisplayInfo("debitqty", "number", "借方数量");
        v.add(col);
        
        col = new DBColumnDisplayInfo("creditqty", "number", "贷方数量");
        v.add(col);
        
        col = new DBColumnDisplayInfo("unitid", "number", "计量单位");
        v.add(col);
        
        col = new DBColumnDisplayInfo("settletypeid", "number", "结算方式ID");
        v.add(col);
        
        col = new DBColumnDisplayInfo("settleno", "varchar", "结算号");
        v.add(col);
        
        col = new DBColumnDisplayInfo("businessno", "varchar", "业务编号");
        v.add(col);
        
        col = new DBColumnDisplayInfo("businessdate", "date", "业务日期");
        v.add(col);
        
        col = new DBColumnDisplayInfo("handledbyid", "number", "业务员ID");
        v.add(col);
        
        col = new DBColumnDisplayInfo("employeeid", "number", "人员ID");
        v.add(col);
        
        col = new DBColumnDisplayInfo("deptid", "number", "部门ID");
        v.add(col);
        
        col = new DBColumnDisplayInfo("companyid", "number", "单位ID");
        v.add(col);
        
        col = new DBColumnDisplayInfo("projectid", "number", "项目ID");
        v.add(col);
        
        col = new DBColumnDisplayInfo("goodsid", "number", "商品ID");
        v.add(col);
        
        col = new DBColumnDisplayInfo("fmid", "number", "币别ID");
        v.add(col);
        
        col = new DBColumnDisplayInfo("exchangerate", "number", "汇率");
        v.add(col);
        
        col = new DBColumnDisplayInfo("fmdebit", "number", "外币借");
        v.add(col);
        
        col = new DBColumnDisplayInfo("fmcredit", "number", "外币贷");
        v.add(col);
        
	    col = new DBColumnDisplayInfo("chargeoffstatus", "number", "核销状态");
	    v.add(col);

	    col = new DBColumnDisplayInfo("destaccount", "varchar", "对方科目");
	    v.add(col);
	    
	    col = new DBColumnDisplayInfo("cashflowid", "number", "主表项目");
	    v.add(col);
	    
	    col = new DBColumnDisplayInfo("attcashflowid", "number", "附表项目");
	    v.add(col);
	    
	    col = new DBColumnDisplayInfo("companyname", "varchar", "往来单位");
	    v.add(col);
	    
	    col = new DBColumnDisplayInfo("unitqty", "number", "数量");
	    v.add(col);
	    
	    col = new DBColumnDisplayInfo("fmmoney", "number", "外币金额");
	    v.add(col);
        
	    // Code and name columns begin here. Code columns such as accountcode, handlercode,
	    // employeecode, deptcode, companycode, projectcode, goodscode and extcode1-6 are created
	    // with setUpdateable(false), while the matching name columns that follow them keep the
	    // default.
	    col = new DBColumnDisplayInfo("accountcode", "varchar", "科目编码");
        col.setUpdateable(false);
        v.add(col);
        
        col = new DBColumnDisplayInfo("accountname", "varchar", "科目名称");
        col.setUpdateable(false);
        v.add(col);
        
        col = new DBColumnDisplayInfo("handlercode", "varchar", "业务员编码");
        col.setUpdateable(false);
        v.add(col);
        
        // handlername is not passed to setUpdateable(false), unlike handlercode just above; the
        // same holds for employeename, deptname, projectname and goodsname.
        col = new DBColumnDisplayInfo("handlername", "varchar", "业务员");
        v.add(col);
        
        col = new DBColumnDisplayInfo("employeecode", "varchar", "人员编码");
        col.setUpdateable(false);
        v.add(col);
        
        col = new DBColumnDisplayInfo("employeename", "varchar", "人员");
        v.add(col);
        
        col = new DBColumnDisplayInfo("deptcode", "varchar", "部门编码");
        col.setUpdateable(false);
        v.add(col);
        
        col = new DBColumnDisplayInfo("deptname", "varchar", "部门");
        v.add(col);

        col = new DBColumnDisplayInfo("companycode", "varchar", "往来单位编码");
        col.setUpdateable(false);
        v.add(col);
        
        col = new DBColumnDisplayInfo("projectcode", "varchar", "项目编码");
        col.setUpdateable(false);
        v.add(col);

        col = new DBColumnDisplayInfo("projectname", "varchar", "项目");
        v.add(col);
        
        col = new DBColumnDisplayInfo("goodscode", "varchar", "货品编码");
        col.setUpdateable(false);
        v.add(col);
        
        col = new DBColumnDisplayInfo("goodsname", "varchar", "货品");
        v.add(col);
        
        col = new DBColumnDisplayInfo("tranflag", "number", "结转损益标识");
        v.add(col);
        
        // accyear and accmonth are the only numeric columns here created with
        // setUpdateable(false).
        col = new DBColumnDisplayInfo("accyear", "number", "核算年");
        col.setUpdateable(false);
        v.add(col);
        
        col = new DBColumnDisplayInfo("accmonth", "number", "核算月");
        col.setUpdateable(false);
        v.add(col);
        
        // ext1id-ext6id, extname1-6 and extcode1-6 each come in six numbered slots. Adding a
        // seventh slot means adding a column to each group here, and to the matching lists in the
        // other voucher models.
        col = new DBColumnDisplayInfo("ext1id", "number", "自定义核算1");
        v.add(col);
        
        col = new DBColumnDisplayInfo("ext2id", "number", "自定义核算2");
        v.add(col);
        
        col = new DBColumnDisplayInfo("ext3id", "number", "自定义核算3");
        v.add(col);
        
        col = new DBColumnDisplayInfo("ext4id", "number", "自定义核算4");
        v.add(col);
        
        col = new DBColumnDisplayInfo("ext5id", "number", "自定义核算5");
        v.add(col);
        
        col = new DBColumnDisplayInfo("ext6id", "number", "自定义核算6");
        v.add(col);
        
        col = new DBColumnDisplayInfo("extname1", "varchar", "扩展1");
        v.add(col);
        
        col = new DBColumnDisplayInfo("extname2", "varchar", "扩展2");
        v.add(col);
        
        col = new DBColumnDisplayInfo("extname3", "varchar", "扩展3");
        v.add(col);
        
        col = new DBColumnDisplayInfo("extname4", "varchar", "扩展4");
        v.add(col);
        
        col = new DBColumnDisplayInfo("extname5", "varchar", "扩展5");
        v.add(col);
        
        col = new DBColumnDisplayInfo("extname6", "varchar", "扩展6");
        v.add(col);

        col = new DBColumnDisplayInfo("extcode1", "varchar", "扩展1编码");
        col.setUpdateable(false);
        v.add(col);
        
        col = new DBColumnDisplayInfo("extcode2", "varchar", "扩展2编码");
        col.setUpdateable(false);
        v.add(col);

        
        col = new DBColumnDisplayInfo("extcode3", "varchar", "扩展3编码");
        col.setUpdateable(false);
        v.add(col);
        
        col = new DBColumnDisplayInfo("extcode4", "varchar", "扩展4编码");
        col.setUpdateable(false);
        v.add(col);
        
        col = new DBColumnDisplayInfo("extcode5", "varchar", "扩展5编码");
        col.setUpdateable(false);
        v.add(col);

        col = new DBColumnDisplayInfo("extcode6", "varchar", "扩展6编码");
        col.setUpdateable(false);
        v.add(col);

        // The "useunit" columns sit beside the "unit" columns near the start of the list. Both
        // sets are listed, so each entry row has room for quantities in two units.
        col = new DBColumnDisplayInfo("useunitid", "number", "使用单位ID");
        v.add(col);
        
        col = new DBColumnDisplayInfo("useunitqty", "number", "使用单位数量");
        v.add(col);
        
        col = new DBColumnDisplayInfo("debituseqty", "number", "使用单位借");
        v.add(col);
        
        col = new DBColumnDisplayInfo("credituseqty", "number", "使用单位贷");
        v.add(col);
        
        col = new DBColumnDisplayInfo("commodityid", "number", "排序号");
        v.add(col);

        col = new DBColumnDisplayInfo("iscmimp", "number", "出纳是否引入凭证");
        v.add(col);

        col = new DBColumnDisplayInfo("journalid", "number", "日记账ID");
        v.add(col);
        
        // The caller receives a fresh Vector, which it owns; no reference is kept here.
        return v;
    }

}
