/*
 * Shows modal option-pane messages of a given type, with every public method routed through show.
 * On a headless system the message is logged instead, errors at error level and the rest at info.
 */
package com.callebex.np.gui.control;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.apache.log4j.Category;

/**
 * 消息框: modal error, information and warning messages. With no display the message is logged.
 */
public class CMessageDialog {
	static Category logger = Category.getInstance(CMessageDialog.class);

	public static void errorMessage(String title, String msg) {
		errorMessage(null, title, msg);
	}

	public static void errorMessage(Frame owner, String title, String msg) {
		show(owner, title, msg, JOptionPane.ERROR_MESSAGE, 0);
	}

	public static void infoMessage(String title, String msg) {
		show(null, title, msg, JOptionPane.INFORMATION_MESSAGE, 0);
	}

	/**
	 * @param seconds the message closes itself after this many seconds
	 */
	public static void infoMessage(String title, String msg, int seconds) {
		show(null, title, msg, JOptionPane.INFORMATION_MESSAGE, seconds);
	}

	public static void warnMessage(Component owner, String title, String msg) {
		show(owner, title, msg, JOptionPane.WARNING_MESSAGE, 0);
	}

	static void show(Component owner, String title, String msg, int type, int seconds) {
		// Without a display no dialog can be made, so the title and message go to the log.
		if (GraphicsEnvironment.isHeadless()) {
			if (type == JOptionPane.ERROR_MESSAGE) {
				logger.error(title + ": " + msg);
			} else {
				logger.info(title + ": " + msg);
			}
			return;
		}
		JOptionPane pane = new JOptionPane(msg, type);
		final JDialog dlg = pane.createDialog(owner, title);
		Timer timer = null;
		if (seconds > 0) {
			// With seconds above zero, a one-shot timer disposes the dialog; 3 gives a 3000 ms
			// delay.
			timer = new Timer(seconds * 1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dlg.dispose();
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
		// The modal dialog blocks here until the user or the timer closes it.
		dlg.setVisible(true);
		// Stopping the timer keeps it from firing after the user has already closed the dialog.
		if (timer != null) {
			timer.stop();
		}
		dlg.dispose();
	}
}
