package com.callebex.tpexp.tpclient.component;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.designpanel.IDesignablepaneSave;
import com.callebex.np.gui.control.DBTableModel;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * A component showing one row of its model in a form (DesignablePanel). A field change fires
 * ItemchangedEvent ("数据项已修改", with 行, 列名, 值) and then "数据项已修改后". As the form's
 * layout handler it leaves the layout file to the form (comps/paneform/<元件名>.form).
 */
public class CardcompBase extends Compbase implements IDesignablepaneSave {
	protected DesignablePanel pane = null;
	private DesignableformChanged formlistener;

	public DesignablePanel getPane() {
		return pane;
	}

	/**
	 * The form is the component, or the view of the scroll pane, given.
	 */
	public void setEditcomp(JComponent comp) {
		super.setEditcomp(comp);
		Component view = comp;
		if (comp instanceof JScrollPane)
			view = ((JScrollPane) comp).getViewport().getView();
		if (view instanceof DesignablePanel) {
			pane = (DesignablePanel) view;
			if (formlistener == null)
				formlistener = new DesignableformChanged() {
				public void valueChanged(String colname, String value) {
					fireItemchanged(colname, value);
				}
			};
			if (!pane.getChangeListeners().contains(formlistener))
				pane.addDesignableformChangeListener(formlistener);
		}
	}

	/**
	 * Writes the field's value into the form's row, then fires the events; the form then shows what their handlers set.
	 */
	protected int fireItemchanged(String colname, String value) {
		int row = getRow();
		if (row >= 0 && getDbmodel() != null)
			getDbmodel().setItemValue(row, colname, value);
		int r = fireItemchanged(row, colname, value);
		if (pane != null)
			pane.dbmodel2form();
		return r;
	}

	public DBTableModel getDbmodel() {
		if (pane != null && pane.getDbmodel() != null)
			return pane.getDbmodel();
		return dbmodel;
	}

	/**
	 * A card holds one record: a new record takes the place of the one shown (row 0).
	 */
	public int insertRecord(int row) {
		getDbmodel().clearAll();
		return super.insertRecord(0);
	}

	public int getRow() {
		if (pane == null)
			return super.getRow();
		return pane.getDbmodelrow() < getRowcount() ? pane.getDbmodelrow() : -1;
	}

	/**
	 * Shows the row in the form.
	 */
	public void setRow(int row) {
		super.setRow(row);
		if (pane != null) {
			pane.setDbmodelrow(row);
			pane.dbmodel2form();
		}
	}

	/**
	 * Tells the listeners of the changed fields, then writes the form into the model.
	 */
	public void stopEdit() {
		if (pane != null) {
			pane.stopEdit();
			pane.form2dbmodel();
		}
	}

	public void setEditable(boolean editable) {
		super.setEditable(editable);
		if (pane != null)
			pane.lock(!editable);
	}

	public void dataChanged() {
		super.dataChanged();
		if (pane != null)
			pane.dbmodel2form();
	}

	public int beforeLoad(DesignablePanel dpanel, String prefix) {
		return 0;
	}

	public int afterLoad(DesignablePanel dpanel, String prefix) {
		return 0;
	}

	public int beforeSave(DesignablePanel dpanel, String prefix) {
		return 0;
	}

	public int afterSave(DesignablePanel dpanel, String prefix) {
		return 0;
	}
}
