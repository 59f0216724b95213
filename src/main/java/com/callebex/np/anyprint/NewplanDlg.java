/*
 * A modal dialog that asks for the name of a new print plan. 确定 closes it and sets ok only when
 * the trimmed name is not empty; otherwise the dialog stays open. 取消 or closing the window leaves
 * ok false. The caller shows the dialog and then reads isOk and getPlanname.
 */
package com.callebex.np.anyprint;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Asks the name of a new print plan. */
public class NewplanDlg extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the 确定 button, so any other way of closing leaves it false.
	 */
	boolean ok = false;
	JTextField txtname = new JTextField(20);

	public NewplanDlg(Frame owner) {
		super(owner, "新建打印方案", true);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(new JLabel("方案名称"));
		p.add(txtname);
		JButton btnok = new JButton("确定");
		btnok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (getPlanname().length() == 0)
					return;
				ok = true;
				dispose();
			}
		});
		JButton btncancel = new JButton("取消");
		btncancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(btnok);
		buttons.add(btncancel);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter triggers 确定, which does the same empty-name check.
		getRootPane().setDefaultButton(btnok);
	}

	public void pack() {
		super.pack();
		// Centring happens after sizing, because setLocationRelativeTo(null) needs the final size
		// to centre on the screen.
		setLocationRelativeTo(null);
	}

	public boolean isOk() {
		return ok;
	}

	public String getPlanname() {
		// Leading and trailing spaces are dropped, so a name made only of spaces counts as empty.
		return txtname.getText().trim();
	}
}
