/*
 * Holds one display mode as an int chosen from the MODEL_ constants, and can copy itself into a
 * new instance.
 */
package com.callebex.tfn.gl.client.report.model;

public class ReportState {

    public static final int MODEL_DESIGN = 0;
    public static final int MODEL_DATA = 1;
    public static final int MODEL_PRINT = 2;
    public static final int MODEL_READ = 3;
    public static final int MODEL_READ_PRINT = 4;
    public static final int MODEL_OPENSAVED = 5; //打开保存的报表模板
    /**
     * -1 matches none of the constants, so a new state has no mode until setModel is called.
     */
    private int model = -1;


    public ReportState copy() {
        ReportState state = new ReportState();
        state.setModel(this.model);
        return state;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

}
