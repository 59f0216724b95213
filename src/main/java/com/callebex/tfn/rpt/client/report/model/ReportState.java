/*
 * Holds a report's current mode as one of the MODEL_ constants. The mode starts at -1, meaning
 * none is set yet, and copy returns a separate state with the same mode.
 */
package com.callebex.tfn.rpt.client.report.model;

/**
 * 报表的各模式状态
 */
public class ReportState {
	//设计模式
    public static final int MODEL_DESIGN = 0;
    //录入模式
    public static final int MODEL_DATA = 1;
    //预览模式
    public static final int MODEL_PRINT = 2;
    //查看模式
    public static final int MODEL_READ = 3;
    //查看预览模式
    public static final int MODEL_READ_PRINT = 4;
    //打开存档模式
    public static final int MODEL_OPENSAVED = 5;
    //当前模式
    private int model = -1 ;

    public ReportState(){
    }

    public ReportState copy()
    {
    	ReportState state = new ReportState() ;
    	state.setModel(model) ;
    	return state ;
    }

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}
}
