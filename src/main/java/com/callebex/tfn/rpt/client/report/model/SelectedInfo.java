/*
 * A selected cell range given by its start and end column and row. Values are stored as passed,
 * with no check that start comes before end. copy returns a separate instance, so setters on one
 * leave the other unchanged.
 */
package com.callebex.tfn.rpt.client.report.model;

public class SelectedInfo {
	//当前选择范围
	private int startcol;            //起始列
	private int startrow;            //起始行
	private int endcol;
	private int endrow;

	public SelectedInfo( int startcol ,int startrow ,int endcol ,int endrow )
	{
		this.startcol = startcol ;
		this.startrow = startrow ;
		this.endcol = endcol ;
		this.endrow = endrow ;
	}

	public SelectedInfo copy()
	{
		return new SelectedInfo( startcol  , startrow , endcol ,endrow ) ;
	}

	public int getStartcol() {
		return startcol;
	}

	public void setStartcol(int selColStart) {
		this.startcol = selColStart;
	}

	public int getStartrow() {
		return startrow;
	}

	public void setStartrow(int selRowStart) {
		this.startrow = selRowStart;
	}

	public int getEndcol() {
		return endcol;
	}

	public void setEndcol(int selColEnd) {
		this.endcol = selColEnd;
	}

	public int getEndrow() {
		return endrow;
	}

	public void setEndrow(int selRowEnd) {
		this.endrow = selRowEnd;
	}


}
