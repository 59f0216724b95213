/*
 * Cell renderer for the business voucher report. Rows whose commodityid is "1" are painted gray
 * with their normal content; on other rows the approval, cash and post flags, voucher type name,
 * voucher number and date columns are blanked, except that the voucher number cell of the last row
 * shows a bold 合计 label.
 */
package com.callebex.tfn.sk.rpt.busivoucher;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

public class BusiVouTableCellrender extends  PlainTablecellRender{

	
	
	protected DBColumnDisplayInfo colinfo = null;

	protected CEditableTable table = null;

	private Color detailcolor = Color.white;

	public BusiVouTableCellrender(CEditableTable table, DBColumnDisplayInfo colinfo) {
		super(table, colinfo);
		this.colinfo = colinfo;
		this.table = table;
		rowcount = table.getRowCount();
	}
	int rowcount = 0;
	public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		// The base component is built for every cell but is returned only when no replacement
		// label is used.
		Component c = super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, column);
		
		DBTableModel dm = (DBTableModel) table.getModel();
		String colname = colinfo.getColname();
		String commodityid = dm.getItemValue(row,"commodityid");
		if(commodityid.equals("1")){
			c.setBackground(TableXUIHelper.cellbggray);
		}
		else{
			c.setBackground(this.detailcolor);
			if(colname.equals("isapprove")||colname.equals("iscash")||colname.equals("ispost")
					||colname.equals("vouchertypename")||colname.equals("voucherno")||colname.equals("credate")){
				CLabel jl = null;
				// Counted again on each render, because retrieval appends the total row after this
				// renderer was created.
				rowcount = table.getRowCount();
				if(row==rowcount-1&&colname.equals("voucherno")){
					jl = new CLabel("合计");
					jl.setFont(new Font("微软雅黑", Font.BOLD, 12));	
				}
				else{
					jl = new CLabel("");
				}
					// The label must be opaque for its background to paint; selected rows use the
					// selection color.
					jl.setOpaque(true);
					jl.setBackground(detailcolor);
					if (isSelected)
						jl.setBackground(TableXUIHelper.selectColor);
					return jl;
			}
		}	
		return c;
	}

}
