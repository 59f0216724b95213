package com.callebex.tpexp.tpclient.smart.editcomp;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CTableFocuscellListener;
import com.callebex.tpexp.tpclient.component.Compbase;

import javax.swing.table.TableModel;

/**
 * The table of a table component: its look-ups take their extra conditions from the component,
 * and it keeps the focused column (curcol).
 */
public class CEditHovTable extends CEditTableRowindicate {
	protected Compbase comp;
	protected int curcol = -1;

	public CEditHovTable(Compbase comp, TableModel dm) {
		super(dm);
		this.comp = comp;
		addFocuscellListener(new CTableFocuscellListener() {
			public void onFocus(int row, int col) {
				curcol = col;
				onFocuscell();
			}
		});
	}

	/**
	 * Called when the focused cell changes.
	 */
	protected void onFocuscell() {
	}

	public String getHovOtherWheres(String colname) {
		return comp.getHovOtherWheres(colname);
	}
}
