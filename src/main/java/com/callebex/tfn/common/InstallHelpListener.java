/*
 * Static helpers that attach a help lookup either to a table cell editor or to a field of a
 * designable panel. Each call wraps its target in a new TableHelper or DesignablePaneHelper and
 * passes the page, component, column mapping and where-conditions through to it.
 */
package com.callebex.tfn.common;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.tpexp.tpclient.component.DesignablePaneHelper;
import com.callebex.tpexp.tpclient.component.TableHelper;
import com.callebex.tpexp.tpclient.listener.CellValueHovSetListener;

import java.util.Vector;

import javax.swing.JComponent;

public class InstallHelpListener {

	/**
	 * Installs the lookup only when the trigger column's edit component is a CFormatTextField; any
	 * other editor leaves the table unchanged. The optional listener l is added only in that case.
	 */
	public static void installTableHelperListener(
			CEditTableRowindicate table,
			Vector<NVPair> columnmap,
			Vector<NVPair> wheres,
			String triggercolname,
			String pagename,
			String compname,
			CellValueHovSetListener l) {
		TableHelper tablehelper = new TableHelper(table);
		DBColumnDisplayInfo col = table.getDbmodel()
				.getDBColumnDisplayInfo(triggercolname);
		JComponent editcomp = col.getEditComponent();
		if (editcomp instanceof CFormatTextField) {
			tablehelper.addHelpListener(
					triggercolname,
					(CFormatTextField) editcomp,
					pagename,
					compname,
					columnmap,
					wheres);
			if (l != null)
				tablehelper.addCellValueHovSetListener(l);
		}

	}

	/**
	 * Follows the same steps as installTableHelperListener, except that a trigger column missing
	 * from the model makes it return without installing anything.
	 */
	public static void installExtTableHelperListener(
			CEditTableRowindicate table,
			Vector<NVPair> columnmap,
			Vector<NVPair> wheres,
			String triggercolname,
			String pagename,
			String compname,
			CellValueHovSetListener l) {
		TableHelper tablehelper = new TableHelper(table);
		DBColumnDisplayInfo col = table.getDbmodel()
				.getDBColumnDisplayInfo(triggercolname);
		if (col == null)
			return;
		JComponent editcomp = col.getEditComponent();
		if (editcomp instanceof CFormatTextField) {
			tablehelper.addHelpListener(
					triggercolname,
					(CFormatTextField) editcomp,
					pagename,
					compname,
					columnmap,
					wheres);
			if (l != null)
				tablehelper.addCellValueHovSetListener(l);
		}

	}

	/**
	 * Hands the column name, help page, component, mapping and conditions straight to a new
	 * DesignablePaneHelper, with no edit-component check.
	 */
	public static void installExtPaneHelperListener(
			DesignablePanel dp,
			String colname,
			String helppagename,
			String helpcompname,
			Vector<NVPair> columnmap,
			Vector<NVPair> wheres) {
		DesignablePaneHelper panehelper = new DesignablePaneHelper(dp);
		panehelper.addHelpListener(
				colname,
				helppagename,
				helpcompname,
				columnmap,
				wheres);
	}
}
