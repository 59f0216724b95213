package com.callebex.tpexp.tpclient.component;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.tpexp.tpclient.freepage.Selecthelpdlg;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Opens a help page from a form field: F2 in the field shows the page, and the chosen row's
 * values fill the form's fields.
 */
public class DesignablePaneHelper {
	protected DesignablePanel dp;

	public DesignablePaneHelper(DesignablePanel dp) {
		this.dp = dp;
	}

	/**
	 * columnmap pairs (help page column, form column); wheres (help condition column, value).
	 */
	public void addHelpListener(final String colname, final String pagename, final String compname,
			final Vector<NVPair> columnmap, final Vector<NVPair> wheres) {
		final DBColumnDisplayInfo col = dp.getDbmodel().getDBColumnDisplayInfo(colname);
		if (col == null)
			return;
		col.getEditComponent().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() != KeyEvent.VK_F2)
					return;
				dp.form2dbmodel();
				int row = dp.getDbmodelrow();
				String text = dp.getDbmodel().getItemValue(row, colname);
				if (Selecthelpdlg.showHelp(pagename, compname, text, wheres, dp.getDbmodel(), row, columnmap) == 0)
					dp.dbmodel2form();
			}
		});
	}
}
