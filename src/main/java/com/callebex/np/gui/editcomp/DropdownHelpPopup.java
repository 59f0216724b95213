/*
 * Keeps the fixed items and a list model of the ones shown; each search rebuilds the model and
 * selects its first row, and confirming copies the selected item into the field through
 * setOwnerValue.
 */
package com.callebex.np.gui.editcomp;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** A help list of fixed items; typed text keeps the items that start with it. */
public class DropdownHelpPopup extends HelpPopup {
	private static final long serialVersionUID = 1L;

	String[] items;
	DefaultListModel<String> listmodel;
	JList<String> list;

	public DropdownHelpPopup(String[] items) {
		this.items = items;
		// createCentercomponent has already run in the superclass constructor, so the list model
		// exists; the empty prefix matches every item, so all are shown at first.
		showItems("");
	}

	protected JPanel createCentercomponent() {
		listmodel = new DefaultListModel<String>();
		list = new JList<String>(listmodel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(new TablemouseHander());
		JScrollPane sp = new JScrollPane(list);
		sp.setPreferredSize(new Dimension(200, 150));
		JPanel p = new JPanel(new BorderLayout());
		p.add(sp, BorderLayout.CENTER);
		return p;
	}

	void showItems(String text) {
		listmodel.clear();
		for (int i = 0; items != null && i < items.length; i++) {
			// Matching is by prefix and case-sensitive; each item must be non-null.
			if (items[i].startsWith(text))
				listmodel.addElement(items[i]);
		}
		if (listmodel.size() > 0)
			list.setSelectedIndex(0);
	}

	public boolean searchByValue(String text) {
		showItems(text.trim());
		return true;
	}

	public void nextRow() {
		int i = list.getSelectedIndex();
		// Stops on the last row; with no selection (-1) Down selects row 0.
		if (i + 1 < listmodel.size())
			list.setSelectedIndex(i + 1);
	}

	public void priorRow() {
		int i = list.getSelectedIndex();
		if (i > 0)
			list.setSelectedIndex(i - 1);
	}

	public void onConfirm() {
		String value = list.getSelectedValue();
		if (value != null)
			setOwnerValue(value);
	}

	protected void onMousedblclick() {
		onConfirm();
		hidePopup();
	}
}
