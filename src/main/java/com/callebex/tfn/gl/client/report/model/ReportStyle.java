/*
 * Shared constants for drawing the report grid: default cell and header sizes, the colours for the
 * panel, grid lines, headers, cells and selection, and the header and cell fonts. main only prints
 * the RGB components of the cell background.
 */
package com.callebex.tfn.gl.client.report.model;

import java.awt.Color;
import java.awt.Font;

public class ReportStyle {

	public static final int DEFAULT_CELL_WIDTH = 72;
	public static final int DEFAULT_CELL_HEIGHT = 20;
	public static final int ROW_HEADER_HEIGHT = 20;
	public static final int COL_HEADER_WIDTH = 30;
	public static final int HEAD_GAP = 3;
	public static final Color panelBorderColor = new Color(0x7e7d68);
	public static final Color panelBackgroudColor = new Color(0xffffff);
	public static final Color gridLineColor = new Color(0xc0c0c0);
	public static final Color headerLineColor = new Color(0x7e7d68);
	public static final Color headerForegroudColor = new Color(0x000000);

	public static final Color headerBackgroudColor = new Color(0xd4d0c8);
	public static final Color cellBackgroudColor = new Color(0xffffff);

	public static final Color cellForegroudColor = new Color(0x000000);
	public static final Color headerSelectColor = new Color(182, 189, 210);
	public static final Color cellSelectColor = new Color(169, 178, 202);

	public static final Color backgroundColor = new Color(0xc0c0c0);

	public static final Color toolbarbackgroundColor = new Color(246, 244, 243);

	/**
	 * Both fonts use the same family name; the header font is 14 point and the cell font 12.
	 */
	public static final Font headerFont = new Font("宋体", Font.PLAIN, 14);
	public static final Font cellFont = new Font("宋体", Font.PLAIN, 12);

	/**
	 * Prints the red, green and blue parts of cellBackgroudColor; with 0xffffff each part is 255,
	 * so the output is 255,255,255.
	 */
	public static void main(String args[]) {
		System.out.println(cellBackgroudColor.getRed() + ","
				+ cellBackgroudColor.getGreen() + ","
				+ cellBackgroudColor.getBlue());

	}
}
