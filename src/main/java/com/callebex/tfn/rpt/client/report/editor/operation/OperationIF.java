/*
 * Declares a reversible report edit. An operation carries a name, a description, old and new
 * values, a design-mode flag and its target report, and undo and redo move the report between the
 * old and new values.
 */
package com.callebex.tfn.rpt.client.report.editor.operation;

import com.callebex.tfn.rpt.client.report.model.Report;

/**
 * 报表编辑操作接口，支持撤销和重做
 */
public interface OperationIF {

    /**
     * 设置单元格样式
     */
    public static final String SET_CELLSTYLE = "cellstyle";

    /**
     * The SET_CELLSTYLE_* names each identify one style property. SetCellStyle passes every such
     * name to StyleItemsOP, which compares the operation name against them.
     */
    public static final String SET_CELLSTYLE_FONTNAME = "cellstyle_fontname";

    public static final String SET_CELLSTYLE_FONTSTYLE = "cellstyle_fontstyle";

    public static final String SET_CELLSTYLE_FONTSIZE = "cellstyle_fontsize";

    public static final String SET_CELLSTYLE_HALIGN = "cellstyle_cellhalign";

    public static final String SET_CELLSTYLE_DOUHAO = "cellstyle_douhao";

    public static final String SET_CELLSTYLE_PERCENT = "cellstyle_%";

    public static final String SET_CELLSTYLE_MONEY = "cellstyle_$";

    public void undo();// 撤销或还原

    public void redo();// 重做

    public String getName();

    public void setName(String name);

    public String getDesc();

    public void setDesc(String desc);

    public Object getOldvalue();

    public void setOldvalue(Object oldvalue);

    public Object getNewvalue();

    public void setNewvalue(Object newvalue);

    public boolean isDesign();

    public void setDesign(boolean design);

    public Report getReport();

    public void setReport(Report report);

}
