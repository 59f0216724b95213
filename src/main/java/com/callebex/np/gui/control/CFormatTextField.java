package com.callebex.np.gui.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 编辑文本框 for varchar, number and date columns. A field that may not be edited is made
 * non-editable, not disabled (setCanedit). Value listeners hear each committed change (Enter or
 * leaving the field).
 */
public class CFormatTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	private boolean uppercase = false;
	private String lastvalue = "";
	private Vector<ValueChangeListener> valuelisteners = new Vector<ValueChangeListener>();

	public CFormatTextField() {
		super();
		setDocument(new PlainDocument() {
			private static final long serialVersionUID = 1L;

			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				super.insertString(offs, uppercase && str != null ? str.toUpperCase() : str, a);
			}
		});
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commitValue();
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				commitValue();
			}
		});
	}

	public void setUppercase(boolean uppercase) {
		this.uppercase = uppercase;
	}

	public void setCanedit(boolean canedit) {
		setEditable(canedit);
	}

	/**
	 * The value as stored in a model.
	 */
	public String getValue() {
		return getText();
	}

	/**
	 * Shows a value (a String, or anything as its text) without telling the value listeners.
	 */
	public void setValue(Object value) {
		setText(value == null ? "" : value.toString());
		lastvalue = getValue();
	}

	public void addValueChangeListener(ValueChangeListener l) {
		valuelisteners.add(l);
	}

	/** Takes the text typed so far as the field's value, telling the value listeners. */
	public void commitEdit() throws java.text.ParseException {
		commitValue();
	}

	void commitValue() {
		String v = getValue();
		if (v.equals(lastvalue)) {
			return;
		}
		lastvalue = v;
		for (int i = 0; i < valuelisteners.size(); i++) {
			valuelisteners.get(i).valueChanged(this, v);
		}
	}

	public void freeMemory() {
		valuelisteners.clear();
	}
}
