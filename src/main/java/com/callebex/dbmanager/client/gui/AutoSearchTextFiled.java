package com.callebex.dbmanager.client.gui;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AutoSearchTextFiled extends JTextField {

	private MainFrame mainframe;
	private String text = "";

	public AutoSearchTextFiled(MainFrame mainframe, int size) {
		super(size);
		this.mainframe = mainframe;
		getDocument().addDocumentListener(new DcListener());

	}

	/**
	 * changedUpdate reports only attribute changes, not text, so it triggers no search.
	 */
	public class DcListener implements DocumentListener {
		public void changedUpdate(DocumentEvent e) {

		}

		public void insertUpdate(DocumentEvent e) {
			// Every insertion starts a new thread; run() searches the value captured at the
			// time of this insertion.
			text = getText();
			final String query = text;
			Runnable r = new Runnable() {
				public void run() {
					searchMethod(query);
				}
			};
			Thread t = new Thread(r);
			t.start();

		}

		public void removeUpdate(DocumentEvent e) {
			text = getText();
			final String query = text;
			Runnable r = new Runnable() {
				public void run() {
					searchMethod(query);
				}
			};
			Thread t = new Thread(r);
			t.start();
		}
	}

	/**
	 * The query runs off the event thread; the grid is updated on it, and only if the
	 * field still holds the searched text. Prefix search: typing "ab" queries tablename LIKE 'AB%'.
	 */
	void searchMethod(String text) {
		RemoteSelectHelper rsh = new RemoteSelectHelper("sys_table_cn");
		rsh.addparam("tablename", "like", text.toUpperCase() + "%",
				RemoteSelectHelper.VARCHAR);
		DBTableModel dbmodel = null;
		try {
			dbmodel = rsh.select();
			final DBTableModel result = dbmodel;
			final String query = text;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (!query.equals(getText())) {
						return;
					}
					try {
						// The grid is cleared before the result is checked, so an empty result leaves it
						// empty, and only a non-empty result binds rows and loads the first row's details.
						mainframe.getModel().systablemodel.clearAll();
						if (result != null && result.getRowCount() > 0) {
							mainframe.getModel().systablemodel.bindMemds(result);
							mainframe.getModel().systablemodel.fireTableDataChanged();
							if (mainframe.getModel().systablemodel.getRowCount() > 0) {
								String tablename = mainframe.getModel().systablemodel
										.getItemValue(0, "tablename");
								mainframe.manager.queryother(tablename, mainframe.getModel().systablemodel.getItemValue(0, "kinds"));
							}

							mainframe.fireDataChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
