/*
 * Cell renderer for the voucher tables that colours rows by their commodityid value. Rows with "1"
 * get a gray background; other rows get white and show blank cells in the voucher-level columns.
 * Either way, a selected row uses the selection colour. The model is read from the table passed to
 * the constructor, not from the JTable given at paint time.
 */
package com.callebex.tfn.gl.client.vouchermgr;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class VouchermgrTableCellrender
    extends PlainTablecellRender{

    private static final long serialVersionUID = 1L;
    protected DBColumnDisplayInfo colinfo = null;
    protected CEditableTable table = null;

    private Color detailcolor = Color.white;
    public VouchermgrTableCellrender(
        CEditableTable table,DBColumnDisplayInfo colinfo) {
        super(table,colinfo);
        this.colinfo=colinfo;
        this.table=table;
    }

    /**
     * For rows other than "1", the six listed voucher-level columns return a new empty opaque
     * label instead of the delegate's component, so their values are not shown. Other columns keep
     * the delegate's rendering with only the background changed.
     */
    public Component getTableCellRendererComponent(JTable table1, Object value,
                                        boolean isSelected, boolean hasFocus,
                                        int row, int column) {
        Component c = super.getTableCellRendererComponent(table1,value,isSelected,hasFocus,row,column);
        DBTableModel dm = (DBTableModel) table.getModel();
        String colname = colinfo.getColname();
        String commodityid = dm.getItemValue(row, "commodityid");
        // commodityid must be non-null in every row, otherwise this comparison throws.
        if (commodityid.equals("1")) {
            c.setBackground(isSelected ? TableXUIHelper.selectColor : TableXUIHelper.cellbggray);
        }
        else {
            c.setBackground(isSelected ? TableXUIHelper.selectColor : detailcolor);
            if(colname.equals("isapprove")||colname.equals("iscash")||colname.equals("ispost")
                ||colname.equals("vouchertypename")||colname.equals("voucherno")||colname.equals("credate")){
                CLabel jl = new CLabel("");
                jl.setOpaque(true);
                jl.setBackground(detailcolor);
                if(isSelected){
                    jl.setBackground(TableXUIHelper.selectColor);
                }
                return jl;
            }

        }
        return c;
    }
}
