package com.callebex.tpmain.tpexp;

import static org.junit.Assert.assertNotNull;

import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.freepage.SplitpagedesignFrame;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The page designer's developer start (needs a display: xvfb-run). Its fixed debug database address is
 * served on this machine by the database stand-in, here in a temporary folder.
 */
public class TpMangerStarterOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	static String[] debugdb;

	@BeforeClass
	public static void keepSettings() {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		debugdb = new String[] { DefaultNPParam.debugdbip, DefaultNPParam.debugdbsid, DefaultNPParam.debugdbusrname,
				DefaultNPParam.debugdbpasswd };
	}

	/** the start sets the developer flags and its debug database for the whole JVM */
	@AfterClass
	public static void restoreSettings() {
		DefaultNPParam.debug = 0;
		DefaultNPParam.develop = 0;
		DefaultNPParam.debugdbip = debugdb[0];
		DefaultNPParam.debugdbsid = debugdb[1];
		DefaultNPParam.debugdbusrname = debugdb[2];
		DefaultNPParam.debugdbpasswd = debugdb[3];
	}

	@Test
	public void opensThePageDesigner() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new TpMangerStarter().runtmanger();
			}
		});
		Window designer = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof SplitpagedesignFrame && w.isShowing()) {
				designer = w;
			}
		}
		assertNotNull("the designer window", designer);
		designer.dispose();
	}
}
