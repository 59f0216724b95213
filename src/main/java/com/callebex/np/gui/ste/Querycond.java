package com.callebex.np.gui.ste;

import java.util.Vector;

/** The condition lines of a help look-up's query form. */
public class Querycond extends Vector<Querycondline> {

	/** The lines' conditions joined with "and"; "" when no line has a value. */
	public String getHovWheres() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			String w = get(i).getWheres();
			if (w.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(" and ");
			sb.append(w);
		}
		return sb.toString();
	}

	/** Empties every line's editor. */
	public void clearControl() {
		for (int i = 0; i < size(); i++)
			get(i).setValue("");
	}
}
