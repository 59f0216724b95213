/*
 * Installs a renderer on every detail-table column. Normal rows are drawn by the base renderer,
 * while the last row, the sum row, becomes a bold label aligned by column.
 */
package com.callebex.tfn.cm.cashcheck;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CashCheckTableRender {
	public static   void onCellrender(Tablecomp tcomp){
		TableColumnModel cm = tcomp.getTable().getColumnModel();
		for(int i=0;i<cm.getColumnCount();i++){
			TableColumn tc = cm.getColumn(i);
			int mi = tc.getModelIndex();		
			// Display infos are indexed by model column, so the model index is used in case the
			// view order differs.
			DBColumnDisplayInfo colinfo = tcomp.getDbmodel().getDisplaycolumninfos().elementAt(mi);
			PlainTablecellRender cellRenderer = new CashcheckTableCellrender(tcomp.getTable(),colinfo,tcomp.getDbmodel());
			tc.setCellRenderer(cellRenderer);
		}
	}
	
	static class CashcheckTableCellrender extends PlainTablecellRender{
	
		private static final long serialVersionUID = 1L;
		DBTableModel model=null;
		
		public CashcheckTableCellrender(CEditableTable table,
				DBColumnDisplayInfo colinfo,DBTableModel model) {
			super(table, colinfo);
			this.model = model;
		}
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
			
			// The last table row is the sum row, matching the controller's layout where sorting is
			// off.
			if(row==table.getRowCount()-1){ //合计行
				String newvalue = "";
				newvalue = colinfo.getFormatvalue(value.toString());
				
				// Each call builds a new label, so the base component's look, including selection
				// colours, is not used for the sum row.
				JLabel lb = new JLabel();
				// The label column is centred, number columns are right-aligned and all others are
				// left-aligned.
				if(colinfo.getColname().equals("item")){
					lb.setHorizontalAlignment(SwingConstants.CENTER);
				}else{
					if(colinfo.getColtype().equals("number"))
						lb.setHorizontalAlignment(SwingConstants.RIGHT);	
					else lb.setHorizontalAlignment(SwingConstants.LEFT);
				}
				lb.setFont(new Font("宋体",Font.BOLD, 12));
				lb.setText(newvalue);
				lb.setBorder(null);
				return lb;
			}
			return c;
		}
		
	}
	
	
}
