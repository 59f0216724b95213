package com.callebex.tpexp.tpclient.component;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * The table of a help page (component type 搜索表格): the rows of its view under the conditions
 * of its condition form (the model's 查询列) are read once and kept; search filters them by text.
 */
public class DbcacheSearchtableComp extends Tablecomp {
	static Category logger = Category.getInstance(DbcacheSearchtableComp.class);
	protected DesignablePanel condpane;
	protected DBTableModel cachedm = null;
	protected String cachewheres = null;
	protected JPanel mainpane = new JPanel(new BorderLayout());

	public DbcacheSearchtableComp() {
	}

	/**
	 * Puts the condition form above the table.
	 */
	public void setCondpane(DesignablePanel condpane) {
		this.condpane = condpane;
		mainpane.add(condpane, BorderLayout.NORTH);
	}

	public DesignablePanel getCondpane() {
		return condpane;
	}

	public void setEditcomp(JComponent comp) {
		super.setEditcomp(comp);
		if (comp != mainpane) {
			mainpane.add(comp, BorderLayout.CENTER);
			super.setEditcomp(mainpane);
		}
	}

	/**
	 * Reads the rows again when the conditions changed, then keeps those where the column (any
	 * visible column when colname is "") contains the text. Returns the first row, or -1.
	 */
	public int search(String colname, String text) {
		String wheres = condpane == null ? "" : condwheres();
		if (cachedm == null || !wheres.equals(cachewheres)) {
			RemoteSelectHelper rsh = new RemoteSelectHelper(getViewname());
			getRemoteOtherWheres(rsh);
			if (condpane != null) {
				for (DBColumnDisplayInfo info : condpane.getDbmodel().getDisplaycolumninfos()) {
					String v = condpane.getDbmodel().getItemValue(0, info.getColname());
					if (v != null && v.length() > 0)
						rsh.addparam(info.getColname(), v);
				}
			}
			try {
				cachedm = rsh.select();
				cachewheres = wheres;
			} catch (Exception e) {
				logger.error("error", e);
				return -1;
			}
		}
		DBTableModel dm = getDbmodel();
		dm.clearAll();
		Vector<DBColumnDisplayInfo> infos = dm.getDisplaycolumninfos();
		for (int r = 0; r < cachedm.getRowCount(); r++) {
			boolean match = text == null || text.length() == 0;
			for (int c = 0; !match && c < infos.size(); c++) {
				DBColumnDisplayInfo info = infos.get(c);
				if (colname.length() > 0 ? !info.getColname().equals(colname) : info.isHide())
					continue;
				String v = cachedm.getItemValue(r, info.getColname());
				match = v != null && v.contains(text);
			}
			if (match) {
				int nr = dm.getRowCount();
				dm.appendRow();
				dm.bindDbmodel(cachedm, r, nr);
				dm.setdbStatus(nr, DBTableModel.STATUS_SAVED);
			}
		}
		dataChanged();
		if (dm.getRowCount() == 0)
			return -1;
		setRow(0);
		return 0;
	}

	private String condwheres() {
		condpane.form2dbmodel();
		StringBuffer sb = new StringBuffer();
		for (DBColumnDisplayInfo info : condpane.getDbmodel().getDisplaycolumninfos())
			sb.append(info.getColname()).append('=').append(condpane.getDbmodel().getItemValue(0, info.getColname())).append(';');
		return sb.toString();
	}
}
