/*
 * Shared drawing constants for the report grid: default cell and header sizes, colors for borders,
 * headers, cells, selection and the toolbar, and fonts for headers and cells. All of them are
 * static and final, so callers read them without an instance.
 */
package com.callebex.tfn.rpt.client.report.model;

import java.awt.Color;
import java.awt.Font;

public class ReportStyle {
	public static final int DEFAULT_CELL_WIDTH = 72 ;
	public static final int DEFAULT_CELL_HEIGHT = 20 ;
	public static final int ROW_HEADER_HEIGHT = 20 ;
	public static final int COL_HEADER_WIDTH = 30 ;
	public static final int HEAD_GAP = 3 ;

	//背景边框颜色
	public static final Color panelBorderColor = new Color( 126 , 125 ,104 ) ;
	//背景颜色
	public static final Color panelBackgroudColor = new Color( 255 , 255 ,255 ) ;
	//单元格边框颜色
	public static final Color gridLineColor = new Color( 192 , 192 ,192 ) ;
	//列头边框颜色
	public static final Color headerLineColor = new Color( 126 , 125 ,104 ) ;
	//列头前景色
	public static final Color headerForegroudColor = new Color( 0 , 0 ,0 ) ;
	//列头背景颜色
	public static final Color headerBackgroudColor = new Color( 212 , 208 ,200 ) ;
	//单元格背景颜色
	public static final Color cellBackgroudColor = new Color( 255 , 255 ,255 ) ;
	//单元格前景色
	public static final Color cellForegroudColor = new Color( 0 , 0 ,0 ) ;
	//列头选择颜色
	public static final Color headerSelectColor = new Color( 182 , 189 ,210 ) ;
	//选择颜色
	public static final Color cellSelectColor = new Color( 169 , 178 ,202 ) ;
	//背景颜色
	public static final Color backgroundColor = new Color( 192 , 192 ,192 ) ;

	public static final Color toolbarbackgroundColor = new Color( 246 , 244 , 243 );

	/**
	 * Headers use the same font face as cells, at size 14 instead of 12.
	 */
	public static final Font headerFont = new Font( "宋体" , Font.PLAIN , 14 ) ;
	public static final Font cellFont = new Font( "宋体" , Font.PLAIN , 12 ) ;


	public static void main( String[] args )
	{
		// Prints the red, green and blue components of the cell background, which gives
		// 255,255,255 for the value above.
		System.out.println( cellBackgroudColor.getRed() + "," + cellBackgroudColor.getGreen() + "," + cellBackgroudColor.getBlue() );
	}
}
