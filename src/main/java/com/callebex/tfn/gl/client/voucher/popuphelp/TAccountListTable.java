/*
 * Read-only table for listing accounts, built over a six-column model. The up and down arrow
 * actions step past non-leaf rows while leafonly is set, and wrap around to the first or last leaf
 * row. nextRow and priorRow run the same actions directly. Rows listed in highlightrows get a red
 * account code cell.
 */
package com.callebex.tfn.gl.client.voucher.popuphelp;

import com.callebex.nfn.gui.editcomp.AccountColinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;

/**
 * 科目列表表格控件
 */
public class TAccountListTable extends TAccountTable{

	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to true. It controls stepping only, since getFirstRow and getLastRow always look
	 * for leaf rows.
	 */
	boolean leafonly = true;
	int[] highlightrows ;
	public TAccountListTable(){
		// createDM is static because the model must exist before the superclass constructor runs.
		super(createDM());
		setReadonly(true);
		setHighlightselectedrow(true);
	}
	
	protected void initTable(){
		super.initTable();
		setTableheadheight(30);
		setRowHeight(22);
	}
	private static DBTableModel createDM(){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		// The columns are added in this order, so accountstage is index 0 and accountcode is index
		// 1; getCellColor relies on this indexing.
		AccountColinfo col = new AccountColinfo("accountstage","number","级别");
		col.setAllowcolumnresize(false);
		col.setTablecolumnwidth(32);
		col.setReadonly(true);
		cols.add(col);
		
		col = new AccountColinfo("accountcode","varchar","科目编码");
		col.setAllowcolumnresize(false);
		col.setTablecolumnwidth(90);
		cols.add(col);
		
		col = new AccountColinfo("accountname","varchar","科目名称");
		col.setAllowcolumnresize(true);
		col.setTablecolumnwidth(300);
		cols.add(col);
		
		col = new AccountColinfo("isleaf","number","末级科目");
		col.setReadonly(true);
		cols.add(col);
		
		col = new AccountColinfo("accountid","number","科目ID");
		col.setReadonly(true);
		cols.add(col);

		col = new AccountColinfo("direction","varchar","方向");
		col.setTablecolumnwidth(32);
		col.setAllowcolumnresize(false);
		col.setEditcomptype("combobox");
		// The direction column stores "1" or "2" and shows them as combo box items.
		col.addComboxBoxItem("1","借");
		col.addComboxBoxItem("2","贷");
		cols.add(col);

		return new DBTableModel(cols);
	}
	protected void registryTableaction() {
		super.registryTableaction();
		ActionMap am = getActionMap();
		// These replace the standard JTable actions bound to the up and down arrow keys.
		am.put("selectPreviousRow", new PriorrowAction());
		am.put("selectNextRow", new NextrowAction());
		
	}
	class NextrowAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			
			final int row = getRow();
			DBTableModel dm = (DBTableModel)getModel();
			int targetrow = -1;
			int r = 0;
			// Example: isleaf values are 0,1,0,1 and the current row is 3. No row after 3 exists,
			// so targetrow stays -1 and the step wraps to getFirstRow, which returns 1.
			for (r = row + 1; r < getRowCount(); r++) {
				String isleaf = dm.getItemValue(r, "isleaf");
				if (!leafonly || isleaf.equals("1")){
					targetrow = r;
					break;
				}
			}
			if(targetrow < 0)
				targetrow = getFirstRow();
			// When no leaf row exists, both searches return -1 and the selection is left
			// unchanged.
			if (targetrow >= 0) {
				getSelectionModel().addSelectionInterval(targetrow, targetrow);
				scrollToCell(targetrow,0);

			}
			


		}
	}
	class PriorrowAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			
			final int row = getRow();
			DBTableModel dm = (DBTableModel)getModel();
			int targetrow = -1;
			int r = 0;
			// Example: with isleaf 0,1,0,1 and the current row 1, row 0 is not a leaf, so the step
			// wraps to getLastRow, which returns 3.
			for (r = row - 1; r >= 0; r--) {
				String isleaf = dm.getItemValue(r, "isleaf");
				if (!leafonly || isleaf.equals("1")) {
					targetrow = r;
					break;
				}

			}
			if(targetrow < 0)
				targetrow = getLastRow();
			if (targetrow >= 0) {
				getSelectionModel().addSelectionInterval(targetrow, targetrow);
				scrollToCell(targetrow,0);

			}


		}
	}
	protected  int getFirstRow(){
		DBTableModel dm = (DBTableModel)getModel();
		for (int r = 0; r < getRowCount(); r++) {
			String isleaf = dm.getItemValue(r, "isleaf");
			if (isleaf.equals("1")){
				return r;
			}
		}
		return -1;
	}
	protected  int getLastRow(){
		DBTableModel dm = (DBTableModel)getModel();
		for (int r = getRowCount()-1; r >= 0; r--) {
			String isleaf = dm.getItemValue(r, "isleaf");
			if (isleaf.equals("1")){
				return r;
			}
		}
		return -1;
	}
	public void nextRow() {
		ActionEvent ae = new ActionEvent(this, 0, "nextrow");
		// A new action instance is run directly. The event's id and command string are not read by
		// the action.
		new NextrowAction().actionPerformed(ae);
	}
	public void priorRow() {		
		ActionEvent ae = new ActionEvent(this, 0, "priorrow");
		new PriorrowAction().actionPerformed(ae);
	}

	public boolean isLeafonly() {
		return leafonly;
	}
	public void setLeafonly(boolean leafonly) {
		this.leafonly = leafonly;
	}
	protected Color getCellColor(int row, int col){
		  // Only column 1 is tinted red, and only for rows listed in highlightrows; every other
		  // cell gets the superclass colour.
		  if (highlightrows != null && col == 1){
			   for(int i=0;i<highlightrows.length;i++){
				   if(row == highlightrows[i])
					   return Color.red;
			   }
		  }
		  return super.getCellColor(row, col);
	}
	public int[] getHighlightrows() {
		return highlightrows;
	}
	public void setHighlightrows(int[] highlightrows) {
		this.highlightrows = highlightrows;
	}
	@Override
	public void freeMemory() {
		super.freeMemory();
		highlightrows = null;
	}
}
