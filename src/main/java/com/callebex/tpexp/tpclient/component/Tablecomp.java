package com.callebex.tpexp.tpclient.component;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditTableRowindicate;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * The table component a component model builds (CompCreatBase.onTablecompBase): the table is
 * the view of the scroll pane given to setEditcomp.
 */
public class Tablecomp extends TablecompBase {

	public Tablecomp() {
	}

	public void setEditcomp(JComponent comp) {
		super.setEditcomp(comp);
		if (comp instanceof JScrollPane) {
			Component view = ((JScrollPane) comp).getViewport().getView();
			if (view instanceof CEditTableRowindicate) {
				table = (CEditTableRowindicate) view;
				if (dbmodel == null)
					dbmodel = table.getDbmodel();
				// As CondtableBaseComp: the totals model is the table's model.
				setssumdm(table.getDbmodel());
				initEditcomp();
			}
		}
	}

	/**
	 * Connects the new table to the component.
	 */
	protected void initEditcomp() {
		installListener();
	}

	/**
	 * Applies the component model's table properties: read-only and sortable.
	 */
	public void loadAdvanceprop() {
		CompModel model = CompModel.create(compname);
		if (model == null || table == null)
			return;
		table.setReadonly(model.isReadonly());
		table.setSortable(model.isSortable());
	}

	/**
	 * Loads the component's data when the page starts.
	 */
	protected void initData() {
	}

	public int onInitPage() {
		initData();
		return 0;
	}

	public String getOperatorcode() {
		return TUserinfo.getCurrentoperator().getOperatorcode();
	}
}
