/*
 * Describes the block of rows and columns printed on one page, with counts derived from inclusive
 * start and end indexes.
 */
package com.callebex.tfn.gl.client.report.model;

/**
 * 分页打印信息
 */
public class PageInfo {
    int startrow;
    int endrow;
    int startcol;
    int endcol;

    /**
     * Returns a separate object, so later setters on either one do not affect the other.
     */
    public PageInfo copy(){
        PageInfo info = new PageInfo();
        info.startrow = this.startrow;
        info.endrow = this.endrow;
        info.startcol = this.startcol;
        info.endcol = this.endcol;
        return info;
    }

    public int getRowCount(){
        // Counts inclusively when the end is past the start and the start is not negative; rows 0
        // to 9 give 10. Otherwise the result is 0.
        if(endrow > startrow && startrow>=0)return endrow - startrow + 1;
        return 0;
    }

    public int getColCount(){
        // The same rule applies to columns: columns 2 to 5 give 4.
        if(endcol > startcol && startcol>=0)return endcol - startcol + 1;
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
