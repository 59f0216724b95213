package com.callebex.np.communicate;

import java.io.Serializable;
import java.util.Vector;

/** A request: command 0 is the command string, the arguments follow from command 1. */
public class ClientRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	private Vector<CommandBase> commands = new Vector<CommandBase>();

	public ClientRequest() {
	}

	public ClientRequest(String command) {
		addCommand(new StringCommand(command));
	}

	public void addCommand(CommandBase command) {
		commands.add(command);
	}

	public CommandBase commandAt(int i) {
		return commands.elementAt(i);
	}

	public int getCommandcount() {
		return commands.size();
	}

	/** The command string (command 0). */
	public String getCommand() {
		return ((StringCommand) commandAt(0)).getString();
	}
}
