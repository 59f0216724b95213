package com.callebex.np.communicate;

import java.util.Vector;

/** Named parameters, all values strings, in the order they were added. */
public class ParamCommand extends CommandBase {
	private static final long serialVersionUID = 1L;
	private Vector<NVPair> nvpairs = new Vector<NVPair>();

	public void addParam(String name, String value) {
		nvpairs.add(new NVPair(name, value));
	}

	/** The value of the first pair of that name, or null when there is none. */
	public String getValue(String name) {
		for (NVPair p : nvpairs) {
			if (p.getName() != null && p.getName().equals(name)) {
				return p.getValue();
			}
		}
		return null;
	}

	public Vector<NVPair> getNvpairs() {
		return nvpairs;
	}
}
