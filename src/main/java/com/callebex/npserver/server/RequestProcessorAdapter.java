package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Category;

/** The base of the server handlers: connections of the database in use and helpers on them. */
public class RequestProcessorAdapter implements RequestProcessIF {
	protected Category logger = Category.getInstance(getClass());

	/** Answers nothing: a handler answers the commands it knows and hands the others here. */
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		return 0;
	}

	/**
	 * A new connection, autocommit off, to the database DBConfHelper set (DefaultNPParam.debugdb*):
	 * the caller commits or rolls back, and closes it.
	 */
	public Connection getConnection() throws Exception {
		String url;
		if ("sqlserver".equals(SqlapiFactory.defaultdb)) {
			url = "jdbc:sqlserver://" + DefaultNPParam.debugdbip + ":1433;DatabaseName=" + DefaultNPParam.debugdbsid;
		} else {
			url = "jdbc:oracle:thin:@" + DefaultNPParam.debugdbip + ":1521:" + DefaultNPParam.debugdbsid;
		}
		Connection con = DriverManager.getConnection(url, DefaultNPParam.debugdbusrname, DefaultNPParam.debugdbpasswd);
		con.setAutoCommit(false);
		return con;
	}

	public void rollback(Connection con) {
		if (con == null) {
			return;
		}
		try {
			con.rollback();
		} catch (Exception e) {
			logger.error("rollback", e);
		}
	}

	public void close(Connection con) {
		if (con == null) {
			return;
		}
		try {
			con.close();
		} catch (Exception e) {
			logger.error("close", e);
		}
	}

	public DBTableModel execSelect(Connection con, SqlSelect select) throws Exception {
		return SqlExecHelper.doSelect(con, select);
	}

	public DBTableModel execSelectOne(Connection con, SqlSelect select) throws Exception {
		return SqlExecHelper.doSelectOne(con, select);
	}

	public void execUpdate(Connection con, SqlUpdate update) throws Exception {
		SqlapiFactory.getDefault().execUpdate(con, update);
	}

	/**
	 * Runs cb on a new connection; on an error rolls back and answers "-Error:"+message. The
	 * callback commits and answers itself.
	 */
	public void exec(CallbackIF cb, ServerResponse resp) {
		Connection con = null;
		try {
			con = getConnection();
			cb.exec(con);
		} catch (Exception e) {
			logger.error("exec", e);
			rollback(con);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		} finally {
			close(con);
		}
	}
}
