/*
 * Sets up the two tables of a trial balance view on top of BookLedgerTablebase. createLefttable
 * builds a non-sortable left table of account code and name under one merged header.
 * createRighttable builds six number columns formatted #,##0.00, grouped in pairs under three
 * merged headers, and both headers have column reordering turned off. Two inner classes add a
 * table that gives each column its own renderer and a renderer that draws total-row cells in bold.
 */
package com.callebex.tfn.gl.client.book.trial;

import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookLedgerTablebase;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * 试算平衡表:左表显示科目,右表显示期初余额、本期发生、期末余额的借贷金额
 */
public class TrialTable extends BookLedgerTablebase {

    public TrialTable(DBTableModel dbmodel) {
        super(dbmodel);
    }

    /**
     * Holds the right table's header merger once createRighttable has run.
     */
    private LevelMerger levelmerger;

    /**
     * 左表标题,信息如下:
     * 科目编码,科目名称
     */
    @Override
    protected void createLefttable() {
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo> ();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountcode",
                "varchar", "编码");
        cols.add(col);
        col = new DBColumnDisplayInfo("accountname", "varchar", "名称");
        cols.add(col);
        // leftdbmodel and lefttable are not declared in this class and are assigned here,
        // replacing any earlier values.
        leftdbmodel = new DBTableModel(cols);
        lefttable = new CEditableTable(leftdbmodel);
        TableXUIHelper.updateTableBodyUI(lefttable, true);
        CMultilevelTableheader lmtablehead = new CMultilevelTableheader(
                lefttable.getColumnModel());
        lefttable.setTableHeader(lmtablehead);
        LevelMerger lefttabletitlelevelmerger = new LevelMerger();
        // Puts one upper header cell titled 科目 over the two named columns, which gives the left
        // header its two levels.
        ColumnMergeInfo accountmerger = new ColumnMergeInfo("科目",
                "accountcode", "accountname");
        lefttabletitlelevelmerger.addMergerinfo(accountmerger);
        lmtablehead.addLevelMerger(lefttabletitlelevelmerger);
        lmtablehead.setReorderingAllowed(false);
        lefttable.setSortable(false);
    }

    /**
     * 右表头,信息如下:
     * 上栏为 期初余额／本期发生／期末余额
     * 下栏为 借方／贷方
     */
    @Override
    protected void createRighttable() {

        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo> ();
        // Column order forms three debit and credit pairs: opening, period and closing. The
        // ColumnMergeInfo entries below refer to these column names.
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("begindebit", "number",
                "借方");
        col.setNumberDisplayformat("#,##0.00");
        cols.add(col);
        col = new DBColumnDisplayInfo("begincredit", "number",
                "贷方");
        col.setNumberDisplayformat("#,##0.00");
        cols.add(col);
        col = new DBColumnDisplayInfo("sumdebit", "number", "借方");
        col.setNumberDisplayformat("#,##0.00");
        cols.add(col);
        col = new DBColumnDisplayInfo("sumcredit","number", "贷方");
        col.setNumberDisplayformat("#,##0.00");
        cols.add(col);
        col = new DBColumnDisplayInfo("enddebit", "number",
            "借方");
        col.setNumberDisplayformat("#,##0.00");
        cols.add(col);
        col = new DBColumnDisplayInfo("endcredit", "number",
            "贷方");
        col.setNumberDisplayformat("#,##0.00");
        cols.add(col);
        rightdbmodel = new DBTableModel(cols);
        righttable = new CEditableTable(rightdbmodel);
        TableXUIHelper.updateTableBodyUI(righttable, true);
        CMultilevelTableheader rmtablehead = new CMultilevelTableheader(
                righttable.getColumnModel());
        righttable.setTableHeader(rmtablehead);
        // Each ColumnMergeInfo places one title over a debit and credit pair, and all three are
        // added to a single merger for the right header.
        levelmerger = new LevelMerger();
        //期初余据
        ColumnMergeInfo beginmergeinfo = new ColumnMergeInfo("期初余额",
                "begindebit", "begincredit");
        ColumnMergeInfo summergeinfo = new ColumnMergeInfo("本期发生",
                "sumdebit", "sumcredit");
        //期末数据
        ColumnMergeInfo endmergeinfo = new ColumnMergeInfo("期末余额", "enddebit",
                "endcredit");
        levelmerger.addMergerinfo(beginmergeinfo);
        levelmerger.addMergerinfo(summergeinfo);
        levelmerger.addMergerinfo(endmergeinfo);
        rmtablehead.addLevelMerger(levelmerger);
        rmtablehead.setReorderingAllowed(false);
    }


    /**
     * Builds a table that gives every column its own RightTableCellrender.
     */
    class RightEditableTable extends CEditableTable {

        public RightEditableTable(DBTableModel model) {
           super(model);
           setColumnCellRender(model);
        }

        /**
         * 设置右表每栏的单元格渲染器
         * @param model DBTableModel
         */
        private void setColumnCellRender(DBTableModel model){

           TableColumnModel cm = getColumnModel();

           // For each view column, the model index selects the matching display info, and a new
           // renderer is built from it.
           for (int i = 0; i < cm.getColumnCount(); i++) {
               TableColumn tc = cm.getColumn(i);

               int mi = tc.getModelIndex();
               DBColumnDisplayInfo colinfo = 
                   model.getDisplaycolumninfos().elementAt(mi);

               PlainTablecellRender cellRenderer = new RightTableCellrender(this, colinfo,model);
               tc.setCellRenderer(cellRenderer);
           }
        }
    }

    /**
     * 合计行时显示加粗字体
     */
    class RightTableCellrender extends PlainTablecellRender {

        /**
         * The model is queried by row to find the account name of the cell being drawn.
         */
        DBTableModel model = null;

        public RightTableCellrender(CEditableTable table, DBColumnDisplayInfo colinfo,DBTableModel model) {
            super(table, colinfo);
            this.model = model;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            Component c = super.getTableCellRendererComponent(
                table,value,isSelected,hasFocus,row,column);

            // A row counts as a total when the model's accountname at that row equals "合计". For
            // such a row, a new bold 12-point 宋体 label holding the value text is returned instead
            // of the superclass component.
            if(model.getItemValue(row,"accountname").equals("合计")){
                CLabel lb = new CLabel((String)value);
                lb.setFont(new Font("宋体", Font.BOLD, 12));
                TableXUIHelper.updateCellUI(lb, row, isSelected);
                return lb;
            }

            return c;
        }
    }

}
