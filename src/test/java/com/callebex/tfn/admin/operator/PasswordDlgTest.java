/*
 * Fills the three password fields of a packed PasswordDlg through its table model, then calls onOk
 * or onCancel and checks the result, the passwords it exposes and its visibility; both tests are
 * skipped when no display is available.
 */
package com.callebex.tfn.admin.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.JPasswordField;

import org.junit.Assume;
import org.junit.Test;

/** The password dialog (a StandardOKCancelDialog): OK with matching entries closes it as confirmed. Needs a display. */
public class PasswordDlgTest {

	/**
	 * Looks up the edit component bound to the named column of the dialog's model and sets its
	 * text; the cast holds only while each of these columns edits through a JPasswordField.
	 */
	static void type(PasswordDlg dlg, String colname, String text) {
		((JPasswordField) dlg.jpane.getDbmodel().getColumninfo(colname).getEditComponent()).setText(text);
	}

	@Test
	public void okWithMatchingPasswordsConfirms() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PasswordDlg dlg = new PasswordDlg();
		dlg.pack();
		type(dlg, "oldpwd", "old");
		type(dlg, "newpwd", "new1");
		type(dlg, "repwd", "new1");
		dlg.onOk();
		assertTrue(dlg.isOk());
		assertEquals(PasswordDlg.RESULT_AFFIRMED, dlg.getDialogResult());
		// getOripwd returns what was typed into the oldpwd column.
		assertEquals("old", dlg.getOripwd());
		assertEquals("new1", dlg.getNewpwd());
		assertFalse(dlg.isVisible());
	}

	@Test
	public void cancelLeavesThePasswordsUnset() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PasswordDlg dlg = new PasswordDlg();
		dlg.pack();
		type(dlg, "newpwd", "new1");
		type(dlg, "repwd", "new1");
		dlg.onCancel();
		assertFalse(dlg.isOk());
		// Although both new-password fields were filled, a cancelled dialog reports its new
		// password as an empty string.
		assertEquals("", dlg.getNewpwd());
	}
}
