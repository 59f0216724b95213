/*
 * Checks that a Configer on a file that does not exist yet starts empty, and that put followed by
 * saveConfigfile writes the values, which a new Configer on the same file reads back.
 */
package com.callebex.np.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The login keeps the last server, operator and account set in conf/tfn.properties. */
	@Test
	public void keepsTheLoginSettings() {
		File f = new File(tmp.getRoot(), "conf/tfn.properties");
		Configer config = new Configer(f);
		// Nothing has been saved, so every key reads as null.
		assertNull(config.get("url"));
		config.put("url", "127.0.0.1:8080");
		config.put("accountsetid", "1");
		config.saveConfigfile();

		Configer again = new Configer(f);
		assertEquals("127.0.0.1:8080", again.get("url"));
		assertEquals("1", again.get("accountsetid"));
		// A key that was never put stays null after reloading.
		assertNull(again.get("operatorcode"));
	}
}
