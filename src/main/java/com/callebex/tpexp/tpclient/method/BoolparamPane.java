/*
 * Edits a yes/no method parameter in the page designer with a single check box. The box starts
 * checked only when the stored value is exactly "1", and each click reports to the designer at
 * once.
 */
package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * 是否: a check box; the parameter is "1" when checked, else "0" (methods test for "1").
 */
public class BoolparamPane extends ParamsetupbasePane {
	private static final long serialVersionUID = 1L;

	public BoolparamPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		// A null or empty description falls back to the parameter's name as the label.
		String text = param.getDesc() == null || param.getDesc().length() == 0 ? param.getName() : param.getDesc();
		final JCheckBox checkbox = new JCheckBox(text, "1".equals(param.getValue()));
		checkbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unchecking stores "0", not an empty value.
				BoolparamPane.this.param.setValue(checkbox.isSelected() ? "1" : "0");
				onOk();
			}
		});
		add(checkbox, BorderLayout.NORTH);
	}
}
