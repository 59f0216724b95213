/*
 * Builds the column layout of a ledger table model whose width depends on a list of currencies.
 * The constructor passes a second DBTableModel, with one row per currency holding fmid and fmname,
 * to the static createCols, and the vector it returns becomes the superclass's column definitions.
 * The column order is fixed: thirteen account and row descriptors, then twelve amount columns for
 * each currency row, then the balance direction, twelve quantity columns, the unit, eleven
 * dimension name columns and eleven dimension id columns.
 */
package com.callebex.tfn.gl.client.book.zzledger;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * The class keeps no state of its own beyond serialVersionUID. Everything except the column layout
 * is inherited from DBTableModel.
 */
public class ZzbookDBModel extends DBTableModel {
	   private static final long serialVersionUID = 1L;

    /**
     * fmdm_com is read row by row only while the columns are built. It is not kept, so later
     * changes to it do not alter this model's columns.
     */
    public ZzbookDBModel(DBTableModel fmdm_com) {
        // createCols must be static because Java allows no instance method call before super(...)
        // completes, and the column vector is needed as the superclass constructor argument.
        super(createCols(fmdm_com));
    }
    
    /**
     * The total column count is 49 plus 12 per currency row. With two currency rows, fmid 1 and 2,
     * that is 49 + 24 = 73 columns. An empty currency model leaves 49 columns and no amount
     * columns at all.
     */
    static Vector<DBColumnDisplayInfo> createCols(DBTableModel fmdm) {
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo col;
        
        // Each DBColumnDisplayInfo takes a column name, a type ("number" or "varchar") and a
        // header label. The fixed leading number columns set no display format.
        col = new DBColumnDisplayInfo("accyear", "number", "年");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("accmonth", "number", "月");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("accountid", "number", "科目ID");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("accountstage", "number", "科目级别");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("usestatus", "number", "状态");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("isleaf", "number", "明细");
        cols.add(col);

        
        
        // This single fmid column is separate from the per-currency amount columns below, whose
        // names use each currency's fmid as a suffix.
        col = new DBColumnDisplayInfo("fmid", "number", "币别");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("direction", "number", "科目方向");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("accountcode", "varchar", "科目编码");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("accountname", "varchar", "科目名称");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("summary", "varchar", "摘要");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("summaryflag", "number", "摘要顺序");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("uomid", "number", "计量单位ID");
        cols.add(col);
        
        // Both variables are reassigned on every pass. Their empty starting values are never used
        // for a column.
        String fmid = "";
        String fmname = "";
        
        // One group of amount columns per currency
        for (int i = 0; i < fmdm.getRowCount(); i++) {
            // Each currency row contributes its fmid as the name suffix. For example, fmid 3
            // yields debit3, urdebit3, credit3 and so on through ytdurcredit3. Two rows with the
            // same fmid would produce repeated column names.
            fmid = fmdm.getItemValue(i, "fmid");
            fmname = fmdm.getItemValue(i, "fmname");
            // Only a name exactly equal to this literal is replaced by the shorter literal. Every
            // other currency name is used unchanged as the label stem for all twelve columns.
            if(fmname.equals("综合本位币")){
        		fmname = "本位币";
        	}
            
            // Debit and credit get the same bare currency name as their label, so only the column
            // name prefix tells them apart. All twelve amount columns use the #,##0.00 format, so
            // 1234.5 displays as 1,234.50.
            col = new DBColumnDisplayInfo("debit"+fmid, "number", fmname);
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            
            // Each ur-prefixed column follows its plain partner and reuses the partner's label,
            // with a fixed text added before or after it.
            col = new DBColumnDisplayInfo("urdebit"+fmid, "number", "未记账"+fmname);
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            
            col = new DBColumnDisplayInfo("credit"+fmid, "number", fmname);
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            
            col = new DBColumnDisplayInfo("urcredit"+fmid, "number", "未记账"+fmname);
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            
            col = new DBColumnDisplayInfo("endbalance"+fmid, "number", fmname+"余额");
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            
            col = new DBColumnDisplayInfo("urendbalance"+fmid, "number", fmname+"未记账余额");
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            
            col = new DBColumnDisplayInfo("beginbalance"+fmid, "number", fmname+"期初");
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            
            col = new DBColumnDisplayInfo("urbeginbalance"+fmid, "number", fmname+"未记账期初");
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            
            col = new DBColumnDisplayInfo("ytddebit"+fmid, "number", fmname+"累计借");
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            
            col = new DBColumnDisplayInfo("ytdurdebit"+fmid, "number", fmname+"未记账累计借");
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            
            col = new DBColumnDisplayInfo("ytdcredit"+fmid, "number", fmname+"累计贷");
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            
            col = new DBColumnDisplayInfo("ytdurcredit"+fmid, "number", fmname+"未记账累计贷");
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            
        }
        
        // Width 15 is the only explicit column width in this layout. The columns from here on are
        // added once, whatever the number of currencies.
        col = new DBColumnDisplayInfo("dc", "varchar", "余额方向");
        col.setTablecolumnwidth(15);
        cols.add(col);
        
        // Quantities are not split by currency: there is one set of twelve, in the same order as
        // the amount group, with no number display format.
        col = new DBColumnDisplayInfo("debitqty", "number", "数量");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("urdebitqty", "number", "未记账数量");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("creditqty", "number", "数量");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("urcreditqty", "number", "未记账数量");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("endqty", "number", "数量");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("urendqty", "number", "未记账数量");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("beginqty", "number", "期初");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("urbeginqty", "number", "未记账期初");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("ytddebitqty", "number", "年累计数量");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("ytdurdebitqty", "number", "年累计未记账数量");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("ytdcreditqty", "number", "年累计数量");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("ytdurcreditqty", "number", "年累计未记账数量");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("unit", "varchar", "计量单位");
        cols.add(col);
        
        // The dimension name columns (department, counterparty, employee, goods, project and six
        // extension slots) come first. The id columns from deptid onward repeat the same labels in
        // the same order.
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
        
        // The dimension ids are typed varchar here, unlike the numeric accountid, fmid and uomid
        // columns above.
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
