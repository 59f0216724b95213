package com.callebex.np.communicate;

/** A command holding one string: the command name of a request, the status of a response; null is kept as "". */
public class StringCommand extends CommandBase {
	private static final long serialVersionUID = 1L;
	private String string;

	public StringCommand(String string) {
		this.string = string == null ? "" : string;
	}

	public StringCommand(StringBuilder string) {
		this(string.toString());
	}

	public String getString() {
		return string;
	}
}
