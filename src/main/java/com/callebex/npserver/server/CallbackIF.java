package com.callebex.npserver.server;

import java.sql.Connection;

/** Work done on a connection that RequestProcessorAdapter.exec opens and closes. */
public interface CallbackIF {
	void exec(Connection con) throws Exception;
}
