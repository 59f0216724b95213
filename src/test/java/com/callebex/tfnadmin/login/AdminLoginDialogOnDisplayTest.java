package com.callebex.tfnadmin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.utils.DefaultNPParam;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The administration login against the in-process server and a new database: the seeded system
 * operator gets in, a wrong password does not. Needs a display (run under xvfb-run).
 */
public class AdminLoginDialogOnDisplayTest {
	static Thread closer;

	@BeforeClass
	public static void startServer() throws Exception {
		File dir = Files.createTempDirectory("adminlogin").toFile();
		dir.deleteOnExit();
		System.setProperty("tfn.datadir", dir.getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "adminlogin" + System.nanoTime();
		DefaultNPParam.debugdbusrname = "tfn";
		DefaultNPParam.debugdbpasswd = "tfn";
		// closes the message dialogs the login shows (the refused licence query, the wrong password)
		closer = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isVisible())
							w.dispose();
				});
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.setDaemon(true);
		closer.start();
	}

	@AfterClass
	public static void stop() {
		closer.interrupt();
	}

	private static boolean login(String code, String password) throws Exception {
		boolean[] ok = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			AdminLoginDialog dlg = new AdminLoginDialog();
			dlg.operatorcode.setText(code);
			dlg.password.setText(password);
			ok[0] = dlg.doLogin();
			dlg.dispose();
		});
		return ok[0];
	}

	@Test
	public void seededSystemOperatorLogsInAndWrongPasswordIsRefused() throws Exception {
		assertFalse(login("admin", "wrong"));
		assertTrue(login("admin", "admin"));
		assertEquals("admin", TUserinfo.getCurrentoperator().getOperatorcode());
	}
}
