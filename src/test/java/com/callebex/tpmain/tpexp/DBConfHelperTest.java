package com.callebex.tpmain.tpexp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.callebex.np.utils.DefaultNPParam;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

public class DBConfHelperTest {

	/** The program's own connection file in app/ (the tests' working directory) names the local stand-in. */
	@Test
	public void loadsTheConnectionFileOfApp() throws Exception {
		SqlapiFactory.defaultdb = "sqlserver";
		DBConfHelper.loadconfig();
		assertEquals("127.0.0.1", DefaultNPParam.debugdbip);
		assertEquals("tfn", DefaultNPParam.debugdbsid);
		assertEquals("tfn", DefaultNPParam.debugdbusrname);
		assertEquals("tfn", DefaultNPParam.debugdbpasswd);
		assertEquals("oracle", SqlapiFactory.defaultdb);
	}
}
