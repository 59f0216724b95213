/*
 * Shows the original, read-only side of a voucher entry grid. The constructor builds the table on
 * a VoucherLeftDbmodel and gives custom renderers to the account code and explanation columns. It
 * then removes the accountid, businessdate and auxiliary-name columns from the view, while their
 * data stays in the model. The account renderer reads those hidden columns by row to build one
 * combined label. Both renderers draw their text through MultilineTitlelabel and TitlelabelUI so
 * that it wraps. Row height comes from VoucherEntryTable.ROWHEIGHT and header reordering is turned
 * off.
 */
package com.callebex.tfn.gl.client.voucher.table;

import com.callebex.ide.swing.JideSwingUtilities;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherLeftDbmodel;
import com.callebex.tfn.manager.account.TAccountManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/** 描述：凭证原始信息显示表格
 */
public class VoucherLeftTable extends CEditableTable {
    private static final long serialVersionUID = 1L;
    DBTableModel dbmodel = null;//原始数据模型
    String accyear="";
	/**
	 * Model column names of the auxiliary items; the constructor hides each one from view, and
	 * AccountidCellrender appends each non-empty value, in this order, to the account text.
	 */
	String[] items={"deptname","companyname","employeename","projectname","goodsname","extname1","extname2","extname3","extname4","extname5","extname6"};
    public VoucherLeftTable() {
        super(new VoucherLeftDbmodel());
        dbmodel = (DBTableModel)getModel();
        DBTableModel dm = (DBTableModel)getModel();
        //专门处理会计科目显示字段
        DBColumnDisplayInfo colinfo = dm.getColumninfo("accountcode");
        int modelindex = dm.getColumnindex("accountcode");
        // Each model index is converted to a view index against the current column model, because
        // every removal shifts the view positions of the columns after it.
        int colindex = convertColumnIndexToView(modelindex);
        TableColumn tc = this.getColumnModel().getColumn(colindex);
        tc.setCellRenderer(new AccountidCellrender(colinfo,dm));
        //专门处理摘要字段，需要折行显示
        colinfo = dm.getColumninfo("explanation");
        modelindex = dm.getColumnindex("explanation");
        colindex = convertColumnIndexToView(modelindex);
        tc = this.getColumnModel().getColumn(colindex);
        tc.setCellRenderer(new ExplainCellrender(colinfo));
        //移除accountid列
        modelindex = dm.getColumnindex("accountid");
        colindex = convertColumnIndexToView(modelindex);
        tc = this.getColumnModel().getColumn(colindex);
        // Only the view column goes; the model still holds accountid so the account renderer can
        // read it by row.
        this.getColumnModel().removeColumn(tc);
        //移除businessdate列 
        modelindex = dm.getColumnindex("businessdate");
        colindex = convertColumnIndexToView(modelindex);
        tc = this.getColumnModel().getColumn(colindex);
        this.getColumnModel().removeColumn(tc);
        //移除辅助核算名称列
        for(int i=0;i<items.length;i++)
        {
        	modelindex = dm.getColumnindex(items[i]);
            colindex = convertColumnIndexToView(modelindex);
            tc = this.getColumnModel().getColumn(colindex);
            this.getColumnModel().removeColumn(tc);
        }
        this.setHighlightselectedrow(false);       
        this.setRowHeight(VoucherEntryTable.ROWHEIGHT);
        this.accyear = TUserinfo.getCurrentoperator().getAccyear();
        this.getTableHeader().setReorderingAllowed(false);
    }

    //原始科目信息显示单元格
    protected class AccountidCellrender extends DefaultTableCellRenderer
    {
        protected DBColumnDisplayInfo colinfo = null;
        protected DBTableModel dm = null;
        public AccountidCellrender(DBColumnDisplayInfo colinfo,DBTableModel dm)
        {
            this.colinfo = colinfo;
            this.dm = dm;
        }
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
        	// The text is built as code, then full name, then each auxiliary name, joined by "/":
        	// code 1001 with full name Cash and department Sales reads 1001/Cash/Sales.
        	String accountid = dm.getItemValue(row,"accountid");
        	String accountcode = (String)value;
        	String accountfullname = accountcode;
        	if(accountcode.length()>0)
        	{
        		// The account manager is taken for the current operator's account set; the full
        		// name is looked up by the hidden accountid when it is set, otherwise by the code.
        		TAccountManager accmgr = TAccountManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
        		if(accountid.length()>0)
        		{
        			accountfullname = accmgr.searchAccountfullnameByaccountid(accountid);
        		}else
        		{
        			accountfullname = accmgr.searchAccountByaccountcode(accountcode,"fullname");
        		}
        	}
        	// A null or empty full name falls back to the bare code, so no dangling slash appears
        	// before the auxiliary names.
        	if(accountfullname == null || accountfullname.length()==0)accountfullname = accountcode;
        	else accountfullname = accountcode +"/"+ accountfullname;
        	String item = "";
        	for(int i=0;i<items.length;i++)
        	{
        		item = dm.getItemValue(row, items[i]);
        		if(item!=null && item.length()>0)accountfullname+="/"+item;
        	}
        	// A new label is returned for each cell; isSelected and hasFocus are ignored, and the
        	// label is not opaque, so the table's background shows through.
        	return new MultilineTitlelabel(accountfullname);
        }
    }
    //原始摘要单元格
    protected class ExplainCellrender extends DefaultTableCellRenderer
    {
        protected DBColumnDisplayInfo colinfo = null;
        public ExplainCellrender(DBColumnDisplayInfo colinfo)
        {
            this.colinfo = colinfo;
        }
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            String explain = (String)value;
            return new MultilineTitlelabel(explain);
        }
    }
    class MultilineTitlelabel extends JLabel
    {
        public MultilineTitlelabel(String text)
        {
            super(text);
            this.setOpaque(false);
            setBorder(BorderFactory.createEmptyBorder());
        }
        public void updateUI() {
            // JLabel's constructor calls updateUI, so every label gets TitlelabelUI in place of
            // the look-and-feel default.
            setUI(new TitlelabelUI());
        }
    }
    class TitlelabelUI extends BasicLabelUI {
           public void paint(Graphics g, JComponent c) {
               JLabel lb = (JLabel)c;
               // Painting ignores the label's own font: it sets a fixed 12-point font and passes
               // the label's bounds and text to drawMultilineString, which wraps the text over
               // lines; the final argument 2 is passed as given.
               g.setFont(new java.awt.Font("宋体", 0, 12));
               g.setColor(c.getForeground());
               JideSwingUtilities.drawMultilineString(c,g,g.getFontMetrics(),c.getBounds(),lb.getText(),2);
           }
    }
	/**
	 * Replaces the year that the constructor read from the current operator.
	 */
	public void setAccyear(String accyear)
	{
		this.accyear = accyear;
	}
}
