package com.callebex.npserver.server;

import java.io.File;

/** Where the server application lives. */
public class CurrentappHelper {
	/** The application's classes directory (classes/ under the working directory); reports are kept there. */
	public static File getClassesdir() {
		return new File("classes").getAbsoluteFile();
	}
}
