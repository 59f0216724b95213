package com.callebex.tpexp.tpclient.method;

import com.callebex.np.communicate.NVPair;

import java.util.Vector;

/**
 * A list of column pairs, written as "name1:value1;name2:value2".
 */
public class ColumnpairParam extends CompmethodParam {
	public ColumnpairParam(String name) {
		super(name);
	}

	/**
	 * A pair without ":" gives the same name on both sides.
	 */
	public Vector<NVPair> getColumnpairs() {
		Vector<NVPair> pairs = new Vector<NVPair>();
		for (String s : value.split(";")) {
			s = s.trim();
			if (s.length() == 0)
				continue;
			int pos = s.indexOf(":");
			if (pos < 0)
				pairs.add(new NVPair(s, s));
			else
				pairs.add(new NVPair(s.substring(0, pos).trim(), s.substring(pos + 1).trim()));
		}
		return pairs;
	}
}
