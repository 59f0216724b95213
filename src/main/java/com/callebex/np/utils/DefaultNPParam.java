package com.callebex.np.utils;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.npserver.server.PlatformDbprocess;

/** The program's run-time parameters, set at start (DBConfHelper sets the database ones). */
public class DefaultNPParam {
	public static String debugdbip = "";
	public static String debugdbsid = "";
	public static String debugdbusrname = "";
	public static String debugdbpasswd = "";
	/** 1: developer run, the server runs in this JVM with the debugdb* connection. */
	public static int debug = 0;
	/** 1: the page and component designers are open to the user. */
	public static int develop = 0;
	/** 1: single-user installation, the server runs in this JVM. */
	public static int single = 0;
	public static boolean systemrunning = false;
	/** Set while the administration program runs. */
	public static boolean isinstall = false;
	/** Set in the JVM of a server: requests are answered here, not sent. */
	public static boolean runonserver = false;
	/** http://<ip>/<prodcontext>/clientrequest.do */
	public static String defaultappsvrurl = "";
	public static String prodcontext = "nfn";
	/** The loader of the program's module jars; handlers are found through it. */
	public static ClassLoader classloader = null;
	/** The loader the program started from: the parent of the module loader (single mode keeps this one). */
	public static ClassLoader lanucherclassloader = DefaultNPParam.class.getClassLoader();
	/** Milliseconds between two session keep-alive requests. */
	static final long PINGINTERVAL = 60000;
	private static Thread pingthread = null;

	/** Starts keeping the session alive: a request every PINGINTERVAL while the program runs. */
	public static synchronized void startping() {
		if (pingthread != null) {
			return;
		}
		pingthread = new Thread("ping") {
			public void run() {
				while (pingthread == this) {
					try {
						Thread.sleep(PINGINTERVAL);
						if (pingthread == this) {
							SendHelper.sendRequest(new ClientRequest(PlatformDbprocess.PINGCOMMAND));
						}
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						// the next ping tries again
					}
				}
			}
		};
		pingthread.setDaemon(true);
		pingthread.start();
	}

	/** Stops the keep-alive (before the program restarts). */
	public static synchronized void stopping() {
		if (pingthread != null) {
			pingthread.interrupt();
			pingthread = null;
		}
	}
}
