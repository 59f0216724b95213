/*
 * Paints the begin-balance table cells. Each cell's look depends on its row's isleaf, accounting
 * and profitflag values and on whether the cell counts as editable. Checkbox columns show an icon
 * when the value is "1". Other cells show the formatted value, with zero left blank. Painting a
 * non-leaf or auxiliary-accounting row also drops it from the selection.
 */
package com.callebex.tfn.gl.client.beginbalance;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.np.gui.skin.SkinFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class BeginbalanceTableCellrender extends PlainTablecellRender {
    protected DBColumnDisplayInfo colinfo = null;
    protected CEditableTable table = null;
    public Icon iconcheckboxselect = SkinFactory.getDefault().getIcon("checkboxselect.png");
    /**
     * zzcolor marks auxiliary-accounting rows, mxcolor leaf rows and editable cells, and hscolor
     * non-leaf rows.
     */
    private Color zzcolor = new Color(237,238,214);
    private Color mxcolor = Color.white;
    private Color hscolor = new Color(235,237,240);
    
    public BeginbalanceTableCellrender(CEditableTable table,
                                DBColumnDisplayInfo colinfo) {
        super(table,colinfo);
        this.colinfo = colinfo;
        this.table = table;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table1,
            Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // Row data comes from the table passed to the constructor, not from the table1 argument.
        DBTableModel dm = (DBTableModel) table.getModel();
        JPanel jp = new JPanel(new BorderLayout());
        jp.setOpaque(true);
        //判断是否为末级
        boolean isleaf = dm.getItemValue(row, "isleaf").equals("1");
        //判断是否为辅助核算科目
        boolean isaccounting = dm.getItemValue(row, "accounting").equals("1");
        
        // Only this row is taken out of the selection; other rows stay selectable.
        if((!isleaf || isaccounting) && isSelected){
        	//非末级科目或者辅助核算科目无法被选中
        	table.getSelectionModel().removeSelectionInterval(row, row);
        }
        
        // isprofit is only set for profitloss and fmprofitloss. In every other column it stays
        // false, so isCellEditable returns false and the cell always takes its row-kind colour.
        boolean isprofit = false;
        if (colinfo.getColname().equals("profitloss") || colinfo.getColname().equals("fmprofitloss")) {
            isprofit = dm.getItemValue(row, "profitflag").equals("1");
        }
        
        String editcomp = colinfo.getEditcomptype();
        if (editcomp.equals("checkbox")) {
            CLabel cb = new CLabel();
            cb.setOpaque(true);
            if(!isCellEditable(table, row, column, isleaf, isaccounting, isprofit)){
                if(isaccounting){
                    cb.setBackground(zzcolor);
                }else if(isleaf){
                    cb.setBackground(mxcolor);
                }else{
                    cb.setBackground(hscolor);
                }
            }else{
                cb.setBackground(mxcolor); 
            }
            String newvalue = table.getDbmodel().getItemValue(row,
                    colinfo.getColname());
            // Only a value of "1" returns the icon label. Any other value falls through to the
            // text panel below.
            if (newvalue.equals("1")) {
                JLabel lb = null;
                lb = new JLabel(iconcheckboxselect);
                lb.setOpaque(true);
                if(!isCellEditable(table, row, column, isleaf, isaccounting, isprofit)){
                    if(isaccounting){
                        lb.setBackground(zzcolor);
                    }else if(isleaf){
                        lb.setBackground(Color.white);
                    }else{
                        lb.setBackground(hscolor);
                    }
                }else{
                    lb.setBackground(Color.white);
                }
                return lb;
            }
        }

        // Same colour rule as for checkboxes: an editable cell is white, otherwise auxiliary
        // accounting wins over leaf, and leaf over non-leaf.
        if (!isCellEditable(table, row, column, isleaf, isaccounting, isprofit)) {
            if(isaccounting){
                jp.setBackground(zzcolor);
            }else if(isleaf){
                jp.setBackground(mxcolor);
            }else{
                jp.setBackground(hscolor);
            }
        }else{
            jp.setBackground(mxcolor);
        }

        // Formatting is applied to non-empty text only. A zero that formats to "0" or "0.00" is
        // then shown blank.
        String v = (String) value;
        if (v.length() > 0) {
            v = colinfo.getFormatvalue(v);
        }
        // 零余额不显示
        if (v.equals("0") || v.equals("0.00"))
            v = "";

        JLabel lb = new JLabel(v,JLabel.RIGHT);

        // Number columns sit on the right edge of the panel, others on the left.
        if (colinfo.getColtype().equals("number")) {
            jp.add(lb, BorderLayout.EAST);
        } else {
            jp.add(lb, BorderLayout.WEST);
        }
        return jp;
    }
    
    /**
     * A cell counts as editable only for a leaf row without auxiliary accounting whose profitflag
     * is "1"; only then is the table asked. For example, leaf 1, accounting 0, profitflag 1 in
     * profitloss defers to table.isCellEditable.
     */
    private boolean isCellEditable(JTable table,int row,int column,boolean isleaf,boolean isaccounting,boolean isprofit){
        if (!isleaf || isaccounting || !isprofit){
            return false;
        }
        
        return table.isCellEditable(row, column);
    }
}
