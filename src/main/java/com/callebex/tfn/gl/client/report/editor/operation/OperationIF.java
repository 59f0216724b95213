/*
 * Contract for one undoable report edit, carrying a name, a description, old and new values, a
 * design flag and the report it acts on. The string constants are the property names that
 * SetCellStyle and StyleItemsOP compare against to choose how a style change is applied.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.Report;

/**
 * 操作行为，有redo 和 undo
 * 
 *  redo 是操作是模型处理
 * 
 */
public interface OperationIF {
	/**
	 * Whole-style key, handled by SetCellStyleOP; the other style keys are applied field by field
	 * by StyleItemsOP.
	 */
	public final static String SET_CELLSTYLE = "cellstyle";
	public final static String SET_CELLSTYLE_FONTNAME = "cellstyle_fontname";// 单元格字体名称类型
	public final static String SET_CELLSTYLE_FONTSTYLE = "cellstyle_fontstyle";// 单元格字体样式
	public final static String SET_CELLSTYLE_FONTSIZE = "cellstyle_fontsize";// 单元格字体大小
	public final static String SET_CELLSTYLE_HALIGN ="cellstyle_cellhalign";//单元格文字水平对齐方式
	public final static String SET_CELLSTYLE_DOUHAO="cellstyle_douhao";//单元格里面数字以逗号分割
	public final static String SET_CELLSTYLE_PERCENT="cellstyle_%";//单元格里面数字以%分割
	public final static String SET_CELLSTYLE_MONEY="cellstyle_$";//单元格里面数字以$分割

	 
	public void undo();
	
	
	public void redo();

	/**
	 * 名称
	 * @return
	 */
	public String getName();

	public void setName(String name);
	
	/**
	 * 描述
	 * @return
	 */
	public String getDesc();
	public void setDesc(String desc);
	/**
	 * 旧值
	 */
	public Object getOldvalue();
	/**
	 * The cell operations in this package expect a DataWrap here, holding the affected cells and
	 * their prior value.
	 */
	public void setOldvalue(Object obj) ;
	/**
	 * 新值
	 */
	public Object getNewvalue();
	public void setNewvalue(Object obj);
	
	
	/**
	 * 是否是设计模式
	 */
	public boolean isDesign() ;
	public void setDesign(boolean design) ;
	
	/**
	 * 报表
	 */
	public Report getReport() ;
	
	public void setReport(Report report);
}
