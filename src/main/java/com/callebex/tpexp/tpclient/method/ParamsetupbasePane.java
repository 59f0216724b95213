package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import com.callebex.tpexp.tpclient.page.Pagefactory;
import com.callebex.tpexp.tpclient.page.Pageinfo;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The editor of one method parameter in the designer. A subclass sets param's value and calls
 * onOk.
 */
public class ParamsetupbasePane extends JPanel {
	protected SpcompManager compmgr;
	protected IParamsetupListener listener;
	protected CompmethodParam param;
	protected ISppaneComponent comp;

	public ParamsetupbasePane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(new BorderLayout());
		this.compmgr = compmgr;
		this.listener = listener;
		this.param = param;
		this.comp = comp;
	}

	public SpcompManager getCompmgr() {
		return compmgr;
	}

	/**
	 * Tells the designer that the parameter has its new value.
	 */
	protected void onOk() {
		if (listener != null)
			listener.onParamchanged(param);
	}

	/**
	 * A text field editing the parameter's value as text.
	 */
	protected JComponent createTextEditor() {
		final JTextField field = new JTextField(param.getValue());
		field.addActionListener(e -> {
			param.setValue(field.getText());
			onOk();
		});
		field.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent e) {
				if (!field.getText().equals(param.getValue())) {
					param.setValue(field.getText());
					onOk();
				}
			}
		});
		return field;
	}

	/**
	 * A combo box of the choices; picking one (or typing one) sets the value.
	 */
	protected JComponent createChoiceEditor(Vector<String> choices) {
		final javax.swing.JComboBox<String> box = new javax.swing.JComboBox<String>(choices);
		box.setEditable(true);
		box.setSelectedItem(param.getValue());
		box.addActionListener(e -> {
			Object v = box.getSelectedItem();
			param.setValue(v == null ? "" : v.toString());
			onOk();
		});
		return box;
	}

	protected Vector<String> compnames() {
		Vector<String> v = new Vector<String>();
		for (ISppaneComponent c : compmgr.getComps())
			v.add(c.getCompname());
		return v;
	}

	protected Vector<String> pagenames() {
		Vector<String> v = new Vector<String>();
		for (Pageinfo info : Pagefactory.getPageinfos())
			v.add(info.getPagename());
		return v;
	}

	protected Vector<String> titles(ISppaneComponent c) {
		Vector<String> v = new Vector<String>();
		if (c != null) {
			for (String t : c.getColumntitles())
				v.add(t);
		}
		return v;
	}
}
