/*
 * Shows a wrapped, read-only message with yes and no buttons in a modal dialog. Each button stores
 * its answer in yesno and disposes the dialog, which lets a blocked setVisible(true) in the caller
 * return so the answer can be read.
 */
package com.callebex.np.utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** A modal question with a yes and a no button; getYesno() is 1 after yes, 0 otherwise. */
public class YesnoDialog extends JDialog {
	/**
	 * Starts at 0, so closing the window without pressing a button also reads as no.
	 */
	int yesno = 0;

	public YesnoDialog(Frame owner, String title, String msg) {
		super(owner, title, true);
		JTextArea text = new JTextArea(msg);
		text.setEditable(false);
		text.setOpaque(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setColumns(30);
		text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JButton btnyes = new JButton("是");
		btnyes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				yesno = 1;
				dispose();
			}
		});
		JButton btnno = new JButton("否");
		btnno.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				yesno = 0;
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(btnyes);
		buttons.add(btnno);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter presses the no button, so a hasty key press never answers yes.
		getRootPane().setDefaultButton(btnno);
	}

	public void pack() {
		super.pack();
		// Centred on the screen once the size is known.
		setLocationRelativeTo(null);
	}

	public int getYesno() {
		return yesno;
	}

	/** Asks the question and waits for the answer: true for yes. */
	public static boolean yesno(String title, String msg) {
		// No owner frame; being modal, setVisible below blocks until a button or the window's
		// close disposes the dialog.
		YesnoDialog dlg = new YesnoDialog(null, title, msg);
		dlg.pack();
		dlg.setVisible(true);
		return dlg.getYesno() == 1;
	}
}
