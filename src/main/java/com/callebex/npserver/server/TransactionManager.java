package com.callebex.npserver.server;

import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;

import java.util.HashMap;
import java.util.Vector;

/**
 * The long jobs that run on in server threads. A job takes an id, appends its progress messages and
 * at the end sets its final response, which the client fetches with QUERYCOMMAND.
 */
public class TransactionManager {
	/** Request: Param{transactionid, messagestart}. */
	public static final String QUERYCOMMAND = "np:查询事务状态";
	private static TransactionManager instance = new TransactionManager();
	private int nextid = 0;
	private HashMap<Integer, Vector<String>> messages = new HashMap<Integer, Vector<String>>();
	private HashMap<Integer, ServerResponse> finished = new HashMap<Integer, ServerResponse>();

	public static TransactionManager getInstance() {
		return instance;
	}

	/** A new transaction id (ids start at 0; -1 means no transaction). */
	public synchronized int allowTransactionid() {
		int id = nextid++;
		messages.put(id, new Vector<String>());
		return id;
	}

	public synchronized void appendMessage(int transactionid, String msg) {
		Vector<String> v = messages.get(transactionid);
		if (v != null) {
			v.add(msg);
		}
	}

	public synchronized void setFinished(int transactionid, ServerResponse resp) {
		if (messages.containsKey(transactionid)) {
			finished.put(transactionid, resp);
		}
	}

	/**
	 * The state of a transaction: while it runs, or while messages from messagestart on are left,
	 * ServerResponse.respTranscation's answer followed by those messages; then its final response,
	 * after which the transaction is forgotten.
	 */
	public synchronized ServerResponse query(int transactionid, int messagestart) {
		ServerResponse resp = new ServerResponse();
		Vector<String> v = messages.get(transactionid);
		if (v == null) {
			resp.addCommand(new StringCommand("-Error:事务" + transactionid + "不存在"));
			return resp;
		}
		if (messagestart >= v.size() && finished.containsKey(transactionid)) {
			messages.remove(transactionid);
			return finished.remove(transactionid);
		}
		ServerResponse.respTranscation(resp, transactionid);
		for (int i = messagestart; i < v.size(); i++) {
			resp.addCommand(new StringCommand(v.get(i)));
		}
		return resp;
	}
}
