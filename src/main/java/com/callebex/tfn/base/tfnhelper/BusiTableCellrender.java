/*
 * Renders cells of a bill table so that consecutive rows sharing a value in the grouping column
 * read as one group. The first row of each group gets a gray background and the rows after it a
 * white one. In those following rows, cells of the merge columns and of the checkflag column are
 * replaced by blank labels, so repeated header values are hidden. Without a grouping column, the
 * base renderer's component is returned unchanged.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class BusiTableCellrender extends PlainTablecellRender {
    protected DBColumnDisplayInfo colinfo = null;
    protected CEditableTable  table = null;
    private Color detailcolor = Color.white;
    // 表格指定并列列名
    String duplicol = "";
    // 表格列单元要合并的列
    String mergercols = null;
    public BusiTableCellrender(CEditableTable table, DBColumnDisplayInfo colinfo,
            String duplicol,String mergercols) {
    	super(table,colinfo); 
    	this.colinfo = colinfo;
        this.table = table;
        this.duplicol = duplicol;
        this.mergercols = mergercols;
    }
    
    /**
     * Row 0 is compared against "", so it starts a new group unless its own grouping value is
     * empty.
     */
    public Component getTableCellRendererComponent(JTable table1,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        Component c = super.getTableCellRendererComponent(table1, value,
                isSelected, hasFocus, row, column);
        DBTableModel dm = (DBTableModel) table.getModel();
        if (duplicol==null||duplicol.length() == 0) {
            return c;
        }

        String colname = colinfo.getColname();
        String lastvalue = "";
        if (row > 0) {
            lastvalue = dm.getItemValue(row - 1, duplicol);
        }
        String duplivalue = dm.getItemValue(row, duplicol);
        // 和上一行的并列列值相同
        if (duplivalue.equals(lastvalue)) {
            c.setBackground(detailcolor);
            // The merge list is split on commas for every such cell. For example, "goodsname,spec"
            // blanks those two columns in follow-on rows. This is reached only when duplicol is
            // non-empty, so mergercols must then be non-null.
            String[] arrmercols = mergercols.split(",");
            for (int i = 0; i < arrmercols.length; i++) {
                //  在表格合并列的列名范围之内或者是选择列，显示为空白单元
                if (colname.equals(arrmercols[i])||colname.equals("checkflag")) {
                    CLabel jl = new CLabel("");
                    jl.setOpaque(true);
                    jl.setBackground(detailcolor);
                    if (isSelected) {
                        jl.setBackground(TableXUIHelper.selectColor);
                    }
                    return jl;
                }
            }
        } else {
        	c.setBackground(TableXUIHelper.cellbggray);
        }
        return c;
    }
    
}
