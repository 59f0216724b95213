package com.callebex.np.gui.control;

import javax.swing.JComboBox;

/**
 * 下拉框 over a CComboBoxModel: the value is the key of the selected item.
 */
public class CComboBox extends JComboBox<Object> {
	private static final long serialVersionUID = 1L;

	public CComboBox(CComboBoxModel model) {
		super(model);
	}

	public String getValue() {
		int i = getSelectedIndex();
		if (i < 0 || !(getModel() instanceof CComboBoxModel)) {
			return "";
		}
		return ((CComboBoxModel) getModel()).getKeyvalue(i);
	}

	/**
	 * Selects the item of key; none when the key is not in the list.
	 */
	public void setValue(String key) {
		if (!(getModel() instanceof CComboBoxModel)) {
			return;
		}
		setSelectedIndex(((CComboBoxModel) getModel()).indexOfKey(key));
	}
}
