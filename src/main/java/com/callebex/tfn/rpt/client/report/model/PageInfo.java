/*
 * Describes the part of the sheet printed on one page as start and end rows and start and end
 * columns, with a copy method and derived row and column counts.
 */
package com.callebex.tfn.rpt.client.report.model;

public class PageInfo {
	int startrow; //开始行
	int endrow; // 结束行
	int startcol; // 开始列
	int endcol; // 结束列
    /**
     * Copies the four bounds into a new instance, so changing the copy leaves this one untouched.
     */
    public PageInfo copy(){
        PageInfo pi = new PageInfo();
        pi.startrow = this.startrow;
        pi.endrow = this.endrow;
        pi.startcol = this.startcol;
        pi.endcol = this.endcol;
        return pi;
    }

    /**
     * Counts inclusively, so rows 3..7 give 5. It needs endrow strictly above startrow and
     * startrow at least 0, so equal bounds such as 4..4, or a negative start, give 0.
     */
    public int getRowCount(){
        if((endrow>startrow)&&(startrow>=0)){
        	return endrow-startrow+1;
        }
        return 0;
    }
    /**
     * Same rule for columns: 0..2 gives 3 and 2..2 gives 0.
     */
    public int getColCount(){
        if((endcol>startcol)&&(startcol>=0)){
        	return endcol-startcol+1;
        }
        return 0;
    }

	public int getStartrow() {
		return startrow;
	}


	public void setStartrow(int startrow) {
		this.startrow = startrow;
	}


	public int getEndrow() {
		return endrow;
	}


	public void setEndrow(int endrow) {
		this.endrow = endrow;
	}


	public int getStartcol() {
		return startcol;
	}


	public void setStartcol(int startcol) {
		this.startcol = startcol;
	}


	public int getEndcol() {
		return endcol;
	}


	public void setEndcol(int endcol) {
		this.endcol = endcol;
	}
	
}
