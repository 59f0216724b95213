/*
 * Records a rectangular selection by its start and end column and row; copy returns a separate
 * instance, so the caller can change it without affecting the original.
 */
package com.callebex.tfn.gl.client.report.model;

public class SelectedInfo {

    private int startcol;
    private int startrow;
    private int endcol;
    private int endrow;

    /**
     * Arguments come column first, then row, for the start and then the end; nothing orders them,
     * so a start larger than its end is stored as given.
     */
    public SelectedInfo(int selColStart, int selRowStart, int selColEnd, int selRowEnd) {
        this.startcol = selColStart;
        this.startrow = selRowStart;
        this.endcol = selColEnd;
        this.endrow = selRowEnd;

    }

    public SelectedInfo copy() {
        return new SelectedInfo(
                this.startcol, this.startrow, this.endcol, this.endrow);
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
