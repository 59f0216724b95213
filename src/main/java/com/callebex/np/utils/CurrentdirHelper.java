package com.callebex.np.utils;

import java.io.File;

/** The program's folders, under its home (the working directory at start). */
public class CurrentdirHelper {

	public static File getClassdir() {
		return new File(new File("").getAbsoluteFile(), "classes");
	}

	public static File getLibdir() {
		return new File(new File("").getAbsoluteFile(), "lib");
	}
}
