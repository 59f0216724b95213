/*
 * Sends one ClientRequest per HTTP POST and reads back one ServerResponse, both as Java object
 * streams, over a connection opened for each call and disconnected afterwards. The request is
 * written in full and its stream closed before the response stream is opened.
 */
package com.callebex.np.communicate;

import com.callebex.np.utils.DefaultNPParam;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The connection to a server: posts a serialised request to DefaultNPParam.defaultappsvrurl. */
public class RemoteConnector {
	/** The session token the login returned; sent with every request. */
	private static String authstring = "";

	public static void setAuthstring(String authstring) {
		RemoteConnector.authstring = authstring;
	}

	public static ServerResponse sendRequest(ClientRequest req) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(DefaultNPParam.defaultappsvrurl).openConnection();
		try {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/octet-stream");
			// A null token is sent as an empty header value.
			con.setRequestProperty("authstring", authstring == null ? "" : authstring);
			ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
			out.writeObject(req);
			out.close();
			ObjectInputStream in = new ObjectInputStream(con.getInputStream());
			try {
				return (ServerResponse) in.readObject();
			} finally {
				in.close();
			}
		} finally {
			// Runs even when writing, reading or the cast fails; the exception still reaches the
			// caller.
			con.disconnect();
		}
	}
}
