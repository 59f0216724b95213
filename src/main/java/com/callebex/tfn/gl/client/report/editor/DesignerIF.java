/*
 * Contract for the report designer that the editor panels drive. It receives action events and
 * property changes, holds the current report, undo manager and file, and keeps links to the grid
 * view, toolbar and full editor that register with it. FullEditor and DesignPanel call its setters
 * during construction, and the tab buttons and Ctrl shortcuts call its editing operations.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * 报表设计接口
 *
 */
public interface DesignerIF extends ActionListener,PropertyChangeListener {

	/**
	 * Interface fields are implicitly public, static and final. These strings name the cell
	 * editing actions, including the cancel, confirm and FX buttons.
	 */
	static final String ACTION_MERGE = "合并单元格";
	static final String ACTION_UNMERGE = "解除合并单元格";
	static final String ACTION_MERGE_UNMERGE="合并或解除合并单元格";
	static final String ACTION_STYLE = "设置单元格样式";
	static final String ACTION_CANCEL = "点红叉按钮";
	static final String ACTION_OK="点绿勾按钮";
	static final String ACTION_FUNCTION="点FX按钮";
	
	/**
	 * Names of the file, print, alignment, undo/redo and row/column commands.
	 */
	static final String ACTION_NEW = "新建";
	static final String ACTION_OPEN = "打开";
	static final String ACTION_SAVE = "保存";
	static final String ACTION_PRINT = "打印";
	static final String ACTION_PRINT_PREVIEW="打印预览";
	static final String ACTION_STYLE_PAINTER="格式刷";
	static final String ACTION_ALIGN_LEFT = "左对齐";
	static final String ACTION_ALIGN_CENTER = "居中";
	static final String ACTION_ALIGN_RIGHT = "右对齐";
	static final String ACTION_UNDO = "撤销修改";
	static final String ACTION_ReDO = "重做修改";
	static final String ACTION_SET_ROWHEIGHT = "设置行高";
	static final String ACTION_SET_COLWIDTH = "设置列宽";
	static final String ACTION_SET_MAXROW = "设置行数";
	static final String ACTION_SET_MAXCOL = "设置列数";
	static final String ACTION_APPEND_ROW = "追加行";
	static final String ACTION_APPEND_COL = "追加列";
	static final String ACTION_DEL_ROW = "删除行";
	static final String ACTION_DEL_COL = "删除列";
	static final String ACTION_INSERT_ROW = "插入行";
	static final String ACTION_INSERT_COL = "插入列";

	static final String ACTION_CUT = "剪切";
	static final String ACTION_COPY = "复制";
	static final String ACTION_PASTE = "粘贴";
	
	/**
	 * Names of the table-page, page setup and keyword commands.
	 */
	static final String ACTION_ADDTAB = "增加表页";
	static final String ACTION_DELTAB = "删除表页";
	
	static final String ACTION_PAGECONFIG = "页面设置";
	static final String ACTION_ADDPARAM = "设置关键字";
	static final String ACTION_REMOVEPARAM = "取消关键字";

	/**
	 * 公式
	 * @param cell
	 */
	public void onfunction(Cell cell);

	/**
	 * 合并
	 *
	 */
	public void merge();

	/**
	 * 取消合并
	 *
	 */
	public void unmerge();

	public void style();

	public void setRowCol(int row, int col);

	public void showDesign();

	public void showData();

	public void donew();

	public void open();

	public void save();

	public void saveas();

	/**
	 * DesignPanel.setDesigner calls this with itself, so the designer can reach the grid.
	 */
	public void setGridView(GridViewIF gridView);
	
	public GridViewIF getGridView();

	/**
	 * FullEditor registers its ToolBarPanel here during construction.
	 */
	public void setToolBarView(ToolBarViewIF toolBarView);
	
	public ToolBarViewIF getToolBarView();

	/**
	 * FullEditor registers itself here and then immediately reads getReport to build its tab
	 * buttons, so the report must already be set.
	 */
	public void setFullEditorIF(FullEditorIF fullEditor);

	public FullEditorIF getFullEditor();

	public Report getReport();

	public void setReport(Report report);

	public void setReportValue(String cellValue);

	public void setReportValue(Cell cell, String cellValue);

	/**
	 * The Ctrl+Z and Ctrl+Y shortcuts call undo and redo on the manager returned here.
	 */
	public UndoRedoManager getUndoRedoManager();

	public void updateview();

	public void setData();

	public void setDesign();

	public void setRowHeight();

	public void setColWidth();

	public void delrow();

	public void delcol();

	public void appendrow();

	public void appendcol();

	public void insertrow();

	public void insertcol();

	public void setMaxRow();

	public void setMaxCol();

	public void mergebyrow();

	public void mergebycol();

	public void mergeorunmerge();

	public void copy();

	public void cut();

	public void paste();

	public void preview();

	/**
	 * 打印
	 *
	 */
	public void print();
	
	/**
	 * FullEditor's period buttons call this with a zero-based tab index, for example 0 to 11 for a
	 * monthly report.
	 */
	public void setCurrentTabIdx(int idx);
	
	public void addTab();
	
	public void delTab();
	
	
	public void addParam();
	
	public void removeParam();
	
	public void keyinParam();
	
	public void exportExcel();
	
	public void upload();
	
	public void uploaddata() throws Exception;
	
	public void export();
	
	public void openExported();

	public File getFile();

}
