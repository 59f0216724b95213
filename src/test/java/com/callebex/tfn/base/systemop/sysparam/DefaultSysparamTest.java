/*
 * Builds the default system parameters for an account set and checks four things: the row count,
 * one parameter's fields, that each listed code occurs once, and GL.01's empty value.
 */
package com.callebex.tfn.base.systemop.sysparam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.callebex.np.gui.control.DBTableModel;

public class DefaultSysparamTest {

	/** A new account set's parameters come from the defaults file, every one the parameter tabs and the server read. */
	@Test
	public void readsTheDefaultParameters() {
		// The account set id passed in is stamped on every row.
		DBTableModel dm = DefaultSysparam.genSystemParam("7");
		// 72 is the number of parameters in the defaults; adding or removing one changes it.
		assertEquals(72, dm.getRowCount());
		// searchByindex works only after this index on paramcode is built, and it returns the
		// indexes of the matching rows.
		dm.createIndex(new String[] { "paramcode" });
		int r = dm.searchByindex(new String[] { "GL.27" })[0];
		assertEquals("1", dm.getItemValue(r, "paramvalue"));
		assertEquals("总账", dm.getItemValue(r, "modulename"));
		assertEquals("checkbox", dm.getItemValue(r, "editcomp"));
		assertEquals("7", dm.getItemValue(r, "accountsetid"));
		String[] read = { "AG.01", "GL.01", "GL.02", "GL.32", "GL.37", "CM.01", "FA.01", "BUSI.01", "BUSI.04",
				"SU.12", "SA.18", "ST.02", "PD.05", "ACC.05" };
		for (String code : read)
			assertTrue(code, dm.searchByindex(new String[] { code }).length == 1);
		// GL.01 defaults to an empty value.
		assertEquals("", dm.getItemValue(dm.searchByindex(new String[] { "GL.01" })[0], "paramvalue"));
	}
}
