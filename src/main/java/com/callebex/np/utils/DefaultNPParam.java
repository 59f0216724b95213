package com.callebex.np.utils;

/** The program's run-time parameters, set at start (DBConfHelper sets the database ones). */
public class DefaultNPParam {
	public static String debugdbip = "";
	public static String debugdbsid = "";
	public static String debugdbusrname = "";
	public static String debugdbpasswd = "";
}
