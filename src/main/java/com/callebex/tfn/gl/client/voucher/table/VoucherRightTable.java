/*
 * Shows the debit and credit side of voucher entry. The constructor builds the table on
 * VoucherRightDbmodel, removes the other columns from view, and gives the two money columns a
 * renderer that reuses each column's own render component. A system parameter, read once at
 * construction, sets isneedline. setGridmoneyBalancelistener relies on that flag to choose which
 * editor class to cast to when it attaches one balance listener to both money editors.
 */
package com.callebex.tfn.gl.client.voucher.table;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.editcomp.TGridMoneyField;
import com.callebex.np.gui.editcomp.TGridMoneyNoLine;
import com.callebex.np.gui.editcomp.TGridmoneybalanceListener;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherRightDbmodel;
import com.callebex.tfn.gl.client.voucher.editcomp.TMoneyColinfo;
import com.callebex.tfn.manager.sysparam.SysparamManager;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/** 描述：凭证编辑右侧表格
 */
public class VoucherRightTable extends CEditableTable {
    private static final long serialVersionUID = 1L;
    DBTableModel dbmodel = null;//原始数据模型
    boolean isneedline = true;
    public VoucherRightTable() {
        super(new VoucherRightDbmodel());
        dbmodel = (DBTableModel)getModel();
        //隐藏不需要的列
        this.removeColumn();
        String value = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("GL.27");
        // isneedline stays true when the parameter is missing; any value other than "1" turns it
        // off.
        if(value!=null)isneedline = value.equals("1");//有划线
        for(DBColumnDisplayInfo info : dbmodel.getDisplaycolumninfos())
        {//只保留借贷列
            if(info.getColname().equalsIgnoreCase("debit") || info.getColname().equalsIgnoreCase("credit"))continue;
            removeColumn(info.getColname());
        }
        //设置借贷列显示
        setGridmoneyEditor("debit");
        setGridmoneyEditor("credit");
        this.setHighlightselectedrow(false);
        this.setRowHeight(VoucherEntryTable.ROWHEIGHT);
        this.getTableHeader().setReorderingAllowed(false);
    }

    private void removeColumn()
    {
        // Each name must exist in the model and still be in view, since the looked-up indexes are
        // used without a check.
        String[] cols = new String[]{"debitqty","creditqty","fmdebit","fmcredit","fmmoney","unitqty","useunitqty","debituseqty","credituseqty"};
        int modelindex = -1;
        int colindex = -1;
        TableColumn tc = null;
        for(int i=0;i<cols.length;i++)
        {
            modelindex = dbmodel.getColumnindex(cols[i]);
            colindex = convertColumnIndexToView(modelindex);
            tc = this.getColumnModel().getColumn(colindex);
            getColumnModel().removeColumn(tc);
        }
    }
    //设置网格金额字段渲染器
    protected void setGridmoneyEditor(String colname)
    {
        int modelindex = dbmodel.getColumnindex(colname);
        TMoneyColinfo colinfo = (TMoneyColinfo)dbmodel.getColumninfo(colname);        
        int viewindex = convertColumnIndexToView(modelindex);
        TableColumn tc =getColumnModel().getColumn(viewindex);
        tc.setCellRenderer(new TGridcellRender(colinfo));
    }

    class TGridcellRender extends DefaultTableCellRenderer
    {
        TMoneyColinfo colinfo;
        public TGridcellRender(TMoneyColinfo colinfo)
        {
            this.colinfo = colinfo;
        }
        
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column)
            {
                // One component from the column info is reused for every cell of the column: it is
                // given the formatted cell text and returned, so the cast assumes the column
                // supplies a CFormatTextField.
                CFormatTextField gmf = (CFormatTextField)colinfo.getRendercomp();
                gmf.setValue(colinfo.getFormatvalue((String)value));
                return gmf;
            }
    }
    //设置借贷平衡监听器
    public void setGridmoneyBalancelistener(TGridmoneybalanceListener l)
    {
        // The cast type follows isneedline, so it assumes each column's edit component matches the
        // flag; the same listener l is set on both the debit and the credit editor.
        if(!this.isneedline)
        {
            DBColumnDisplayInfo col = this.getDbmodel().getColumninfo("debit");
            TGridMoneyNoLine gmf = (TGridMoneyNoLine)col.getEditComponent();
            gmf.setBalancelistener( l );
            col = this.getDbmodel().getColumninfo("credit");
            gmf = (TGridMoneyNoLine)col.getEditComponent();
            gmf.setBalancelistener( l );
        }
        else
        {
            DBColumnDisplayInfo col = this.getDbmodel().getColumninfo("debit");
            TGridMoneyField gmf = (TGridMoneyField)col.getEditComponent();
            gmf.setBalancelistener( l );
            col = this.getDbmodel().getColumninfo("credit");
            gmf = (TGridMoneyField)col.getEditComponent();
            gmf.setBalancelistener( l );            
        }
        
    }
}
