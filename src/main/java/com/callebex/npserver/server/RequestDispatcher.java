package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.DefaultNPParam;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Hands a request to the handler of its command. The handlers are listed in the resource HANDLERS,
 * one entry a line, fields separated by tabs:
 * "handler command class" (the class answers the command),
 * "alias command declaredcommand" (the client sends command for the handler's declaredcommand),
 * "event eventname table action" (ServertranManager runs action on that event of a save of table).
 * A handler is a RequestProcessIF; a ServerAction is run by the action processor that
 * ServertranManager installs. Classes are loaded through DefaultNPParam.classloader where set.
 */
public class RequestDispatcher {
	public static final String HANDLERS = "/com/callebex/npserver/server/handlers.txt";
	static Category logger = Category.getInstance(RequestDispatcher.class);
	private static HashMap<String, String> handlers = null;
	private static HashMap<String, String> aliases = null;
	private static Vector<String[]> events = null;
	private static RequestProcessIF actionprocessor = null;

	private static synchronized void load() throws Exception {
		if (handlers != null) {
			return;
		}
		HashMap<String, String> h = new HashMap<String, String>();
		HashMap<String, String> a = new HashMap<String, String>();
		Vector<String[]> e = new Vector<String[]>();
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				RequestDispatcher.class.getResourceAsStream(HANDLERS), "UTF-8"));
		try {
			String line;
			while ((line = rd.readLine()) != null) {
				String[] f = line.split("\t");
				if (f[0].equals("handler") && f.length == 3) {
					h.put(f[1], f[2]);
				} else if (f[0].equals("alias") && f.length == 3) {
					a.put(f[1], f[2]);
				} else if (f[0].equals("event") && f.length == 4) {
					e.add(new String[] { f[1], f[2], f[3] });
				}
			}
		} finally {
			rd.close();
		}
		aliases = a;
		events = e;
		handlers = h;
	}

	/** The event entries: {eventname, table, action command}. */
	public static Vector<String[]> getEvents() throws Exception {
		load();
		return events;
	}

	/** The class answering command, or null. */
	public static Class<?> getHandlerclass(String command) throws Exception {
		load();
		String classname = handlers.get(command);
		if (classname == null) {
			return null;
		}
		ClassLoader cl = DefaultNPParam.classloader;
		if (cl == null) {
			cl = RequestDispatcher.class.getClassLoader();
		}
		return Class.forName(classname, true, cl);
	}

	/** Installs the runner of the commands whose handler is not a RequestProcessIF (ServerActions). */
	public static void setActionprocessor(RequestProcessIF processor) {
		actionprocessor = processor;
	}

	/** Answers req in the session userinfo. */
	public static ServerResponse dispatch(TUserinfo userinfo, ClientRequest req) {
		ServerResponse resp = new ServerResponse();
		String command = req.getCommand();
		try {
			load();
			String declared = aliases.get(command);
			if (declared != null) {
				ClientRequest renamed = new ClientRequest(declared);
				for (int i = 1; i < req.getCommandcount(); i++) {
					renamed.addCommand(req.commandAt(i));
				}
				req = renamed;
				command = declared;
			}
			Class<?> c = getHandlerclass(command);
			if (c == null) {
				resp.addCommand(new StringCommand("-Error:未知的命令:" + command));
				return resp;
			}
			if (RequestProcessIF.class.isAssignableFrom(c)) {
				((RequestProcessIF) c.getDeclaredConstructor().newInstance()).process(userinfo, req, resp);
			} else if (actionprocessor != null) {
				actionprocessor.process(userinfo, req, resp);
			} else {
				resp.addCommand(new StringCommand("-Error:服务器事务管理没有启动:" + command));
			}
		} catch (Throwable e) {
			logger.error(command, e);
			resp = new ServerResponse();
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
		if (resp.getCommandcount() == 0) {
			resp.addCommand(new StringCommand("-Error:命令没有应答:" + command));
		}
		return resp;
	}
}
