/*
 * Drives the client start up to a refused login against a local Oracle schema. The class setup
 * snapshots every file under conf so the teardown can write them back. It also points tfn.datadir
 * at a temporary folder and commits one account set row. The test opens the login dialog on the
 * event thread and checks its icons, server and default operator code. It then types the password,
 * clicks OK from a later event and polls for the message dialog. Finally it checks that the
 * current operator is still -1, no account set 1 was taken, and the main frame is unchanged.
 */
package com.callebex.auth.client.login.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.callebex.auth.client.login.TpLoginDialog;
import com.callebex.auth.client.login.TpLoginpanel;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CComboBox;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client start, run from app/ as its users run it (needs a display: xvfb-run): the login dialog opens
 * with its icons, and the seeded operator's login stops at the account set's licence binding.
 */
public class TpStarterOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/** conf/ files the login rewrites; put back afterwards */
	static Map<File, byte[]> conf = new HashMap<File, byte[]>();

	@BeforeClass
	public static void database() throws Exception {
		// listFiles returns null when conf does not exist, so the test must run from a directory
		// that has conf/.
		for (File f : new File("conf").listFiles()) {
			conf.put(f, Files.readAllBytes(f.toPath()));
		}
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		// the database that WEB-INF/dbcp names, with an account set that holds no licence binding
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:tfn", "tfn", "tfn");
		Statement st = con.createStatement();
		// The account set row the login will find; it has no licence binding, which is what makes
		// the login stop.
		st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname, companyname) values (1, '测试账套', '测试公司')");
		con.commit();
		con.close();
	}

	@AfterClass
	public static void restoreConf() throws Exception {
		for (Map.Entry<File, byte[]> e : conf.entrySet()) {
			Files.write(e.getKey().toPath(), e.getValue());
		}
	}

	@Test
	public void loginStopsAtTheLicenceCheck() throws Exception {
		// Kept so the end of the test can check by identity that no new main frame replaced it.
		TPMainframe before = TPMainframe.tpframe;
		// runTfn runs on the event thread; the dialog is expected to be showing once invokeAndWait
		// returns.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new TpStarter().runTfn();
			}
		});
		final TpLoginDialog dlg = (TpLoginDialog) find(TpLoginDialog.class);
		assertNotNull("login dialog", dlg);
		assertTrue(dlg.isShowing());
		final TpLoginpanel panel = (TpLoginpanel) dlg.getContentPane();
		for (String icon : new String[] { "lserver", "lemp", "lpass", "lacset", "ldate" }) {
			assertNotNull(icon, ((JLabel) panel.getCompinfo(icon).realcomp).getIcon());
		}
		assertEquals("127.0.0.1", ((CComboBox) panel.getCompinfo("url").realcomp).getSelectedItem());
		assertEquals("admin", ((CFormatTextField) dlg.getInitFocusedComponent()).getText());

		// invokeLater, so the test thread is not held while the click is handled and can go on to
		// find and close the refusal dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((JPasswordField) panel.getCompinfo("password").realcomp).setText("admin");
				((AbstractButton) panel.getCompinfo("okButton").realcomp).doClick();
			}
		});
		JDialog msg = null;
		// Polls every 100 ms for up to 300 tries, about 30 seconds, for any showing JDialog.
		for (int i = 0; i < 300 && msg == null; i++) {
			Thread.sleep(100);
			msg = (JDialog) find(JDialog.class);
		}
		assertNotNull("the refusal", msg);
		// A dialog made by JOptionPane has the option pane as the first component of its content
		// pane.
		JOptionPane pane = (JOptionPane) msg.getContentPane().getComponent(0);
		// the hidden message, left as it is
		assertEquals("JJorY5I18YI+zBH97RQiHh81B+vtR5G0AUE7RvWNjVUwEDluM6LugBZq/ql0f2ysZ+XKqlsVzts=", pane.getMessage());
		msg.dispose();
		// Gives the event thread time to finish handling the click after the message closes,
		// before the state checks.
		Thread.sleep(500);
		// nothing passed the check: no account set chosen, no main window
		assertEquals("-1", TUserinfo.getCurrentoperator().getOperatorid());
		assertFalse("1".equals(TUserinfo.getCurrentoperator().getAccountsetid()));
		assertSame(before, TPMainframe.tpframe);
		assertTrue(dlg.isShowing());
		dlg.dispose();
	}

	/**
	 * Returns the first showing window of the given type in the order Window.getWindows lists
	 * them, or null if none is showing.
	 */
	static Window find(Class<?> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return w;
			}
		}
		return null;
	}
}
