package com.callebex.np.communicate;

import java.io.Serializable;
import java.util.Vector;

/** A response: command 0 is the status, "+OK" or "-Error:"+message; the payload follows. */
public class ServerResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	/** The status of the answer to a long job that runs on in a server thread. */
	public static final String TRANSACTION = "+TRANSACTION";
	private Vector<CommandBase> commands = new Vector<CommandBase>();

	public void addCommand(CommandBase command) {
		commands.add(command);
	}

	public CommandBase commandAt(int i) {
		return commands.elementAt(i);
	}

	public int getCommandcount() {
		return commands.size();
	}

	/** The status (command 0). */
	public String getCommand() {
		return ((StringCommand) commandAt(0)).getString();
	}

	/**
	 * Answers that the job goes on in the transaction transactionid; the client waits for its final
	 * response (SendhelpwithThread.sendRequestNotClose).
	 */
	public static void respTranscation(ServerResponse resp, int transactionid) {
		resp.addCommand(new StringCommand(TRANSACTION));
		ParamCommand pc = new ParamCommand();
		pc.addParam("transactionid", transactionid + "");
		resp.addCommand(pc);
	}

	/** The transaction id of a respTranscation answer, or -1. */
	public int getTransactionid() {
		if (getCommandcount() < 2 || !TRANSACTION.equals(getCommand())) {
			return -1;
		}
		return Integer.parseInt(((ParamCommand) commandAt(1)).getValue("transactionid"));
	}
}
