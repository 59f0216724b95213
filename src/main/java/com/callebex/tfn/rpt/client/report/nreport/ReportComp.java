/*
 * Wraps the report main panel as a Compbase component, filling in its name, type and description
 * and a table from displayed command labels to handler method names. getEditcomp lays out the
 * panel each time it is called before returning it, and createComp and createComp_2 both construct
 * a new instance.
 */
package com.callebex.tfn.rpt.client.report.nreport;

import com.callebex.tfn.rpt.client.report.nreport.ui.RptMainPanel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;

import javax.swing.JComponent;

public class ReportComp extends Compbase{
	public static final String COMPNAME = "总账.报表.报表主原件";
	/**
	 * 增加报表UI
	 */
	RptMainPanel panel ;
	/**
     * 命令的Map
     */
    protected HashMap<String ,String>cmdmap = new HashMap<String, String>();
	public ReportComp(){	
		compname = COMPNAME;
		comptype = "表格";
		compdesc= "总账.报表.报表主原件";
		panel = new RptMainPanel();
		initComp();
		loadCmdmap();
	}
	
	  /* 获取设计面板
     */
    public JComponent getEditcomp() {
        panel.initlayout();
        return panel;
    }
    
    /**
     * 创建一个组件
     * @return
     */
    public static ReportComp createComp(){
    	ReportComp comp = new ReportComp();
        return comp;
    }
    
    /**
     * 加入命令键映射表。描述控件显示的命令和实现的最终方法映射关系
     */
    protected void loadCmdmap(){
        // Cleared first, so calling this again rebuilds the same 13 entries without keeping old
        // ones; getHanldeMap returns this same map, so changes callers make to it are seen here.
        cmdmap.clear();
        cmdmap.put("凭证制单", "onAdd");
        cmdmap.put("插入分录", "onAddsub");
        cmdmap.put("删除分录", "onDelsub");
        cmdmap.put("编辑分录", "onEditsub");
        cmdmap.put("凭证保存", "onSave");
        cmdmap.put("现金流量", "onCashflow");
        cmdmap.put("暂存", "onTempSave");
        cmdmap.put("查询暂存", "onQueryTemp");
        cmdmap.put("首张", "onFirst");
        cmdmap.put("上一张", "onPrev");
        cmdmap.put("下一张", "onNext");
        cmdmap.put("末张", "onLast");
        cmdmap.put("由余额表生成", "onBalanceToEntry");
    }
    
    /* 获取命令处理的Map
     */
    public HashMap<String, String> getHanldeMap() {
        return cmdmap;
    }
    
    /**
     * 初始化UI组件
     */
    private void initComp() {
    }
    
    /* 创建组件
     */
    public static Compbase createComp_2() {
        return ReportComp.createComp();
    }

}
