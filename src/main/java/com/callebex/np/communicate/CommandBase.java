package com.callebex.np.communicate;

import java.io.Serializable;

/** One command of a request or a response; every command travels serialised. */
public abstract class CommandBase implements Serializable {
	private static final long serialVersionUID = 1L;
}
