package com.callebex.np.gui.editcomp;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JPanel;

import com.callebex.ide.popup.JidePopup;

/**
 * The help list that drops down under a CTextfieldwithHelper. The field hands it the typed text
 * (searchByValue), the arrow keys (nextRow, priorRow) and Enter (onConfirm). Searches run one
 * after another on the popup's search thread (startSearchthread), which calls
 * impleQuerywithThread with the latest text queued by addSearchvalue.
 */
public class HelpPopup extends JidePopup {
	private static final long serialVersionUID = 1L;

	/** The field the popup serves, set when the field shows it. */
	protected CTextfieldwithHelper formattextfield = null;

	/** True while the search thread runs; freeMemory stops it. */
	protected boolean threadrunning = false;

	private LinkedList<String> searchvalues = new LinkedList<String>();

	private Thread searchthread = null;

	public HelpPopup() {
		setPopupType(HEAVY_WEIGHT_POPUP);
		setFocusable(false);
		getContentPane().setLayout(new BorderLayout());
		JPanel center = createCentercomponent();
		if (center != null)
			getContentPane().add(center, BorderLayout.CENTER);
	}

	/** The list the popup shows; subclasses make it. */
	protected JPanel createCentercomponent() {
		return null;
	}

	public CTextfieldwithHelper getFormattextfield() {
		return formattextfield;
	}

	void setFormattextfield(CTextfieldwithHelper formattextfield) {
		this.formattextfield = formattextfield;
	}

	/** Puts the chosen value into the field. */
	public void setOwnerValue(String value) {
		if (formattextfield != null)
			formattextfield.setText(value);
	}

	/** Queues a search for the text; only the latest queued text is searched. */
	public void addSearchvalue(String text) {
		synchronized (searchvalues) {
			searchvalues.clear();
			searchvalues.add(text);
			searchvalues.notifyAll();
		}
	}

	public void startSearchthread() {
		if (threadrunning)
			return;
		threadrunning = true;
		searchthread = new Thread("helppopup-search") {
			public void run() {
				while (threadrunning) {
					String text = null;
					synchronized (searchvalues) {
						if (searchvalues.isEmpty()) {
							try {
								searchvalues.wait(1000);
							} catch (InterruptedException e) {
								return;
							}
							continue;
						}
						text = searchvalues.removeFirst();
					}
					impleQuerywithThread(text);
				}
			}
		};
		searchthread.setDaemon(true);
		searchthread.start();
	}

	/** Runs one search on the search thread. */
	protected void impleQuerywithThread(String searchtext) {
	}

	/** Starts a search for the typed text; false when there is nothing to search. */
	public boolean searchByValue(String text) {
		return false;
	}

	public void nextRow() {
	}

	public void priorRow() {
	}

	/** The chosen row is taken; subclasses put its value into the field. */
	public void onConfirm() {
	}

	protected void onMousedblclick() {
	}

	/** Stops the search thread and lets go of the field. */
	public void freeMemory() {
		threadrunning = false;
		if (searchthread != null)
			searchthread.interrupt();
		searchthread = null;
		formattextfield = null;
	}

	/** A double click on the popup's list confirms its row. */
	protected class TablemouseHander extends MouseAdapter {
		HelpPopup popup;

		public TablemouseHander() {
			this.popup = HelpPopup.this;
		}

		public TablemouseHander(HelpPopup popup) {
			this.popup = popup;
		}

		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() >= 2)
				popup.onMousedblclick();
		}
	}
}
