/*
 * Shows accounts in a table. createDM defines five columns: level, code, name, a leaf flag and an
 * id. initTable fixes the header and attaches a name renderer that indents by level and shows a
 * leaf or folder icon. It also removes the leaf flag and id columns from the view while keeping
 * them in the model for the renderer and for lookups. calcColumnwidth sizes the code column to its
 * longest entry. freeMemory releases the renderer before the base cleanup.
 */
package com.callebex.tfn.gl.client.voucher.popuphelp;

import com.callebex.ide.swing.JideBoxLayout;
import com.callebex.nfn.gui.editcomp.AccountColinfo;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.uimanager.UIProperties;
import com.callebex.tpexp.tpclient.resource.IconsResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TAccountTable extends CEditableTable {
	public TAccountTable(DBTableModel dm) {
		super(dm);
		initTable();
	}

	/**
	 * Highlighting is turned off after initTable, so selected name cells keep the white
	 * background.
	 */
	public TAccountTable() {
		super(createDM());
		initTable();
		this.setHighlightselectedrow(false);
	}

	protected void initTable() {
		this.setSortable(false);
		this.setTableheadheight(60);
		this.getTableHeader().setReorderingAllowed(false);
		DBTableModel dm = (DBTableModel) this.getModel();

		DBColumnDisplayInfo colinfo = dm.getColumninfo("accountname");
		int modelindex = dm.getColumnindex("accountname");
		// The view index is looked up again before each removal, because removing a column shifts
		// the view indices of the columns after it.
		int colindex = convertColumnIndexToView(modelindex);
		TableColumn tc = getColumnModel().getColumn(colindex);
		tc.setCellRenderer(new AccountnameCellrender(colinfo));
//隐藏 是否末级列
		modelindex = dm.getColumnindex("isleaf");
		colindex = convertColumnIndexToView(modelindex);
		tc = getColumnModel().getColumn(colindex);
		getColumnModel().removeColumn(tc);
		//		隐藏accountid
		modelindex = dm.getColumnindex("accountid");
		colindex = convertColumnIndexToView(modelindex);
		tc = getColumnModel().getColumn(colindex);
		getColumnModel().removeColumn(tc);
	}

	/**
	 * accountname is the only column left editable and resizable; level and code have fixed widths
	 * of 32 and 80.
	 */
	private static DBTableModel createDM() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		AccountColinfo col;

		col = new AccountColinfo("accountstage", "number", "级别");
		col.setAllowcolumnresize(false);
		col.setTablecolumnwidth(32);
		col.setReadonly(true);
		cols.add(col);

		col = new AccountColinfo("accountcode", "varchar", "科目编码");
		col.setAllowcolumnresize(false);
		col.setTablecolumnwidth(80);
		col.setReadonly(true);
		cols.add(col);

		col = new AccountColinfo("accountname", "varchar", "科目名称");
		col.setAllowcolumnresize(true);
		col.setTablecolumnwidth(250);
		cols.add(col);

		col = new AccountColinfo("isleaf", "number", "末级科目");
		col.setReadonly(true);
		cols.add(col);

		col = new AccountColinfo("accountid", "number", "科目ID");
		col.setReadonly(true);
		cols.add(col);

		return new DBTableModel(cols);
	}

	/**
	 * Picks the longest code by character count, not by drawn width, then sets the code column's
	 * preferred width to that string's pixel width in the table font.
	 */
	public void calcColumnwidth() {
		DBTableModel dm = (DBTableModel) this.getModel();
		String maxaccountcode = "";
		String maxaccountname = "";
		int accountcodeindex = dm.getColumnindex("accountcode");
		int accountnameindex = dm.getColumnindex("accountname");
		for (int r = 0; r < dm.getRowCount(); r++) {
			RecordTrunk rec = dm.getRecordThunk(r);
			String accountcode = (String) rec.elementAt(accountcodeindex);
			String accountname = (String) rec.elementAt(accountnameindex);
			if (accountcode.length() > maxaccountcode.length()) {
				maxaccountcode = accountcode;
			}
			if (accountname.length() > maxaccountname.length()) {
				maxaccountname = accountname;
			}
		}
		FontMetrics fontmetrics = Toolkit.getDefaultToolkit().getFontMetrics(this.getFont());
		int width = SwingUtilities.computeStringWidth(fontmetrics, maxaccountcode);
		TableColumn tc = this.getColumnModel().getColumn(convertColumnIndexToView(accountcodeindex));
		tc.setPreferredWidth(width);
	}

	protected class AccountnameCellrender extends DefaultTableCellRenderer {
		
		protected DBColumnDisplayInfo colinfo = null;
		
		public AccountnameCellrender(DBColumnDisplayInfo colinfo) {
			this.colinfo = colinfo;
		}

		/**
		 * Builds a new panel on every call. The level defaults to 1 if it can't be parsed, and
		 * each level above 1 adds a 15 px strut, so level 3 indents 30 px. A leaf gets one icon
		 * and a parent gets the folder icon, followed by the name.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			DBTableModel dm = (DBTableModel) TAccountTable.this.getModel();
			int accountstage = 1;
			try{
			accountstage = Integer.parseInt(dm.getItemValue(row, "accountstage"));
		} catch (Exception e) {
			logger.error("error", e);
		}
			boolean isleaf = dm.getItemValue(row, "isleaf").equals("1");
			StringBuffer sb = new StringBuffer();
			for (int i=0;i<accountstage;i++){
				sb.append("  ");
			}
			sb.append((String)value);
			JPanel jp = new JPanel();
			jp.setOpaque(true);
			Color readonlybackcolor = Color.white;
			// Only a selected row with highlighting enabled gets the UI selection color; every
			// other case is white.
			if (isSelected && TAccountTable.this.isHighlightselectedrow()) {
				jp.setBackground(UIProperties.getInstance().getColor("table.cell.selected.background"));
			} else if (!table.isCellEditable(row, column)) {
				jp.setBackground(readonlybackcolor);
			} else {
				jp.setBackground(Color.white);
			}
			JideBoxLayout boxlayout = new JideBoxLayout(jp, JideBoxLayout.X_AXIS, 0);
			jp.setLayout(boxlayout);
			if (accountstage>1){
				jp.add(Box.createHorizontalStrut((accountstage-1)*15),JideBoxLayout.FIX);
			}
			JLabel lb;
			if (isleaf){
				lb = new JLabel(IconsResource.unreadflag);
			} else{
				lb = new JLabel(IconsResource.folderopen);
			}
			jp.add(lb,JideBoxLayout.FIX);
			lb = new JLabel((String)value);
			jp.add(lb); 
			return jp;
		}
		public void freeMemory(){
			colinfo = null;
		}
		
	}
	
	/**
	 * Walks the view columns, releases each name renderer and detaches it, then calls the base
	 * cleanup.
	 */
	@Override
	public void freeMemory(){
		for (int i =0 ;i<getColumnCount();i++){
			TableColumn tc = this.getColumnModel().getColumn(i);
			TableCellRenderer tcr = tc.getCellRenderer();
			if (tcr instanceof AccountnameCellrender){
				AccountnameCellrender ancr = (AccountnameCellrender)tcr;
				ancr.freeMemory();
				tc.setCellRenderer(null);
			}
		}
		super.freeMemory();
	}
}
