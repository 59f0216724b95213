package com.callebex.np.utils;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.RemoteConnector;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.npserver.server.RequestDispatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Sends a request to the server and returns its response. In the single-user installation and in
 * debug runs (and inside the server) the server is this JVM: the request goes, as a copy, to the
 * dispatcher, and the response comes back as a copy, as they would travel.
 */
public class SendHelper {
	public static ServerResponse sendRequest(ClientRequest req) throws Exception {
		if (DefaultNPParam.single == 1 || DefaultNPParam.debug == 1 || DefaultNPParam.runonserver) {
			ServerResponse resp = RequestDispatcher.dispatch(TUserinfo.getCurrentoperator(), copy(req));
			return copy(resp);
		}
		return RemoteConnector.sendRequest(req);
	}

	/** A deep copy through serialisation; classes resolve through DefaultNPParam.classloader where set. */
	@SuppressWarnings("unchecked")
	static <T extends Serializable> T copy(T obj) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);
		out.writeObject(obj);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray())) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (DefaultNPParam.classloader == null) {
					return super.resolveClass(desc);
				}
				return Class.forName(desc.getName(), false, DefaultNPParam.classloader);
			}
		};
		return (T) in.readObject();
	}
}
