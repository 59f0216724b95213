package com.callebex.ide.grid;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * A DBTableModel whose cells may be joined into blocks: addSpan makes the cell at (row, col) cover
 * span.rows rows and span.cols columns (column indexes as the table shows them).
 */
public class SpanTableModel extends DBTableModel {
	private static final long serialVersionUID = 1L;

	/** Each entry: row, column, rows, columns. */
	private Vector<int[]> spans = new Vector<int[]>();

	public SpanTableModel(Vector<DBColumnDisplayInfo> cols) {
		super(cols);
	}

	public void addSpan(Span span, int row, int col) {
		if (row < 0 || col < 0 || span.rows < 1 || span.cols < 1) {
			return;
		}
		spans.add(new int[] { row, col, span.rows, span.cols });
	}

	/** Removes every span. */
	public void removeSpan() {
		spans.clear();
	}

	/** The span starting at (row, col): {rows, cols}, or null. */
	int[] getSpan(int row, int col) {
		for (int[] s : spans) {
			if (s[0] == row && s[1] == col) {
				return new int[] { s[2], s[3] };
			}
		}
		return null;
	}

	/** The cell whose span covers (row, col): {row, col}; the cell itself when none does. */
	int[] getAnchor(int row, int col) {
		for (int[] s : spans) {
			if (row >= s[0] && row < s[0] + s[2] && col >= s[1] && col < s[1] + s[3]) {
				return new int[] { s[0], s[1] };
			}
		}
		return new int[] { row, col };
	}
}
