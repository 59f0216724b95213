/*
 * Edits a multi-column parameter. It lists every displayed column of the component with a tick
 * box, ticking those whose title appears in the stored value. On any cell edit it rebuilds the
 * value from all ticked rows and reports it through onOk.
 */
package com.callebex.tpexp.tpclient.method;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;

/**
 * 多选元件列: the columns of the component with a check box each; the parameter is the titles of
 * the checked ones in column order, separated by "," (methods split it on ",").
 */
public class MSelectcolumnPane extends ParamsetupbasePane {
	private static final long serialVersionUID = 1L;
	protected DBTableModel dbmodel;
	protected CEditableTable table;

	public MSelectcolumnPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		// Only "selected" can be edited, so each row stays tied to its component column.
		dbmodel = createDbmodel("title", "列标题", "colname", "列名", "selected", "选中");
		dbmodel.getDBColumnDisplayInfo("title").setReadonly(true);
		dbmodel.getDBColumnDisplayInfo("colname").setReadonly(true);
		dbmodel.getDBColumnDisplayInfo("selected").setEditcomptype("checkbox");
		// Matching is by title, so columns that share a title are ticked together. An empty value
		// splits into one empty string, which ticks nothing unless some title is empty.
		List<String> titles = Arrays.asList(param.getValue().split(","));
		for (DBColumnDisplayInfo info : comp.getDbmodel().getDisplaycolumninfos())
			appendRow(dbmodel, info.getTitle(), info.getColname(), titles.contains(info.getTitle()) ? "1" : "0");
		table = new CEditableTable(dbmodel);
		table.setHighlightselectedrow(true);
		add(new JScrollPane(table), BorderLayout.CENTER);
		table.addTablelistener(new EditableTableListener() {
			public void onItemchanged(int row, String colname, String oldvalue, String newvalue) {
				StringBuffer sb = new StringBuffer();
				// Every row is scanned whichever cell changed. For example, ticked rows titled A
				// and C give "A,C".
				for (int r = 0; r < dbmodel.getRowCount(); r++) {
					if (!"1".equals(dbmodel.getItemValue(r, "selected")))
						continue;
					if (sb.length() > 0)
						sb.append(",");
					sb.append(dbmodel.getItemValue(r, "title"));
				}
				MSelectcolumnPane.this.param.setValue(sb.toString());
				onOk();
			}
		});
	}
}
