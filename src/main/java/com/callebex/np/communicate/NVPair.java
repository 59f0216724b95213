/*
 * Holds one name/value pair that never changes after construction; ParamCommand keeps these in
 * order and matches names with equals.
 */
package com.callebex.np.communicate;

import java.io.Serializable;

/** A name/value pair of a ParamCommand. */
public class NVPair implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String value;

	public NVPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
