package com.callebex.np.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MD5HelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The login compares MD5(company name) with the stored digest; plan and jar files are checked by their digest. */
	@Test
	public void digestsAStringAndAFile() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Helper.MD5("abc"));
		File f = tmp.newFile("plan.printplan");
		FileOutputStream out = new FileOutputStream(f);
		out.write("abc".getBytes("UTF-8"));
		out.close();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Helper.MD5(f));
		assertNull(MD5Helper.MD5(new File(tmp.getRoot(), "missing")));
	}

	/** Bill and voucher numbers are padded with zeros to their length. */
	@Test
	public void padsSerialNumbers() {
		assertEquals("0007", StringUtil.insertZero("7", 4));
		assertEquals("12345", StringUtil.insertZero("12345", 4));
	}
}
