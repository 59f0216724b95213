package com.callebex.np.gui.control;

import java.awt.Color;

/**
 * 表格控制: per cell, whether it may be edited and its colours (null for the default).
 */
public interface TablecontrolIF {
	boolean isCelleditable(int row, String colname);

	Color getCellcolor(int row, String colname);

	Color getCellbgcolor(int row, String colname);
}
