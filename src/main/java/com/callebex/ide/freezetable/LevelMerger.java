/*
 * Holds one header band's merged cells in the order they were added; getMergeinfos hands out the
 * live vector, so any change made through it shows on the next repaint.
 */
package com.callebex.ide.freezetable;

import java.util.Vector;

/** One row of merged cells of a CMultilevelTableheader. */
public class LevelMerger {
	Vector<ColumnMergeInfo> mergeinfos = new Vector<ColumnMergeInfo>();

	public void addMergerinfo(ColumnMergeInfo info) {
		mergeinfos.add(info);
	}

	public void removeMerginfos(ColumnMergeInfo info) {
		mergeinfos.remove(info);
	}

	public Vector<ColumnMergeInfo> getMergeinfos() {
		return mergeinfos;
	}
}
