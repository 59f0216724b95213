/*
 * Starts the client the same way as the login test, with tfn.datadir in a temporary folder. It
 * then clicks the login panel's sysButton on the event thread. The test checks that the login
 * dialog is no longer showing and that an administration login window is. Windows are looked up
 * with TpStarterOnDisplayTest.find.
 */
package com.callebex.auth.client.login.single;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.callebex.auth.client.login.TpLoginDialog;
import com.callebex.auth.client.login.TpLoginpanel;
import com.callebex.tfnadmin.login.AdminLoginDialog;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The administration start as the single-user login reaches it (needs a display: xvfb-run): the login
 * dialog's 系统管理 button runs TpadminStarter, which opens the administration login.
 */
public class TpadminStarterOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void systemButtonOpensTheAdministrationLogin() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new TpStarter().runTfn();
			}
		});
		final TpLoginDialog login = (TpLoginDialog) TpStarterOnDisplayTest.find(TpLoginDialog.class);
		assertNotNull("login dialog", login);
		// invokeAndWait, so the click is fully handled before the login dialog's visibility and
		// the new window are checked.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) ((TpLoginpanel) login.getContentPane()).getCompinfo("sysButton").realcomp).doClick();
			}
		});
		assertFalse(login.isShowing());
		Window admin = TpStarterOnDisplayTest.find(AdminLoginDialog.class);
		assertNotNull("the administration login", admin);
		admin.dispose();
	}
}
