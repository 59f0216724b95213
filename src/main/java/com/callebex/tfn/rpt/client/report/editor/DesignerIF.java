/*
 * Contract between the report designer and its views. It declares command label strings; editing,
 * file, sheet and printing operations; and accessors that link the designer to a grid view,
 * toolbar view and full editor. Because it extends ActionListener and PropertyChangeListener, an
 * implementation also receives action and property-change events directly. DesignPanel.setDesigner
 * registers itself through setGridView, so views and designer can reach each other.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.Report;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFrame;

public interface DesignerIF extends ActionListener,PropertyChangeListener {

	/**
	 * Labels for cell-level commands. The values are Chinese text, so editing a value changes what
	 * any comparison against it matches.
	 */
	public final static String ACTION_MERGE = "合并单元格";
	public final static String ACTION_UNMERGE = "解除合并单元格";
	public final static String ACTION_MERGE_UNMERGE = "合并或解除合并单元格";
	public final static String ACTION_STYLE = "设置单元格样式";
	public final static String ACTION_CANCEL = "点红叉按钮";
	public final static String ACTION_OK = "点绿勾按钮";
	public final static String ACTION_FUNCTION = "点FX按钮";


	/**
	 * Further command labels. They are compile-time constants, so their values are inlined into
	 * classes that use them, and those classes need recompiling after a change here.
	 */
	public final static String ACTION_NEW = "新建";
	public final static String ACTION_OPEN = "打开";
	public final static String ACTION_OPENChart = "打开图表";
	public final static String ACTION_SAVE = "保存";
	public final static String ACTION_SAVEAS = "另存为";
	public final static String ACTION_IMPORT_TMP = "引入文件模板";
	public final static String ACTION_EXPORT = "引出报表";
	public final static String ACTION_EXPORT_TMP = "引出报表模板";
	public final static String ACTION_PRINT = "打印";
	public final static String ACTION_PRINT_PREVIEW = "打印预览";
	public final static String ACTION_STYLE_PAINTER = "格式刷";
	public final static String ACTION_ALIGN_LEFT = "左对齐";
	public final static String ACTION_ALIGN_CENTER = "居中";
	public final static String ACTION_ALIGN_RIGHT = "右对齐";
	public final static String ACTION_UNDO = "撤销修改";
	public final static String ACTION_ReDO = "重做修改";
	public final static String ACTION_SET_ROWHEIGHT = "设置行高";
    public final static String ACTION_SET_COLWIDTH = "设置列宽";
    public final static String ACTION_SET_MAXROW = "设置行数";
    public final static String ACTION_SET_MAXCOL = "设置列数";
    public final static String ACTION_APPEND_ROW = "追加行";
    public final static String ACTION_APPEND_COL = "追加列";
    public final static String ACTION_DEL_ROW = "删除行";
    public final static String ACTION_DEL_COL = "删除列";
    public final static String ACTION_INSERT_ROW = "插入行";
    public final static String ACTION_INSERT_COL = "插入列";
    public final static String ACTION_CUT = "剪切";
    public final static String ACTION_COPY = "复制";
    public final static String ACTION_PASTE = "粘贴";
	public final static String ACTION_ADDTAB = "增加表页";
	public final static String ACTION_DELTAB = "删除表页";
	public final static String ACTION_PAGECONFIG = "页面设置";
	public final static String ACTION_ADDPARAM = "设置关键字";
	public final static String ACTION_REMOVEPARAM = "取消关键字";
	public final static String ACTION_SWITCHSTAT = "切换显示数据/公式状态";
	public final static String ACTION_PRINTCONFIG = "打印设置";
	public final static String ACTION_PRINT_BATCH = "批量打印";
	public final static String ACTION_EXIT = "退出";
	public final static String ACTION_CLEAR = "清除";
	public final static String ACTION_FIND = "查找和替换";
	public final static String ACTION_HXSC = "横向删除单元格";
	public final static String ACTION_ZXSC = "纵向删除";
	public final static String ACTION_DEL_CHART = "删除图表";
	public final static String ACTION_SHOWTOOBAR_CY = "是否显示常用工具栏";
	public final static String ACTION_SHOWTOOBAR_GS = "是否显示格式工具栏";
	public final static String ACTION_SHOWTOOBAR_STATUS = "是否显示状态条";
	public final static String ACTION_SHOWTOOBAR_Edit = "是否显示编辑栏";
	public final static String ACTION_SHOWDESIGN = "显示公式";
	public final static String ACTION_SHOWDATA = "显示数据";
	public final static String ACTION_REFRESHSCREEN = "刷新屏幕";
	public final static String ACTION_INSERTCELL_HX = "横向插入单元格";
	public final static String ACTION_INSERTCELL_ZX = "纵向插入单元格";
	public final static String ACTION_ADDCHART = "插入图表";
    public final static String ACTION_REPORT_CONFIG = "表属性";
    public final static String ACTION_REPORTPAGE_CONFIG = "表页管理";
	public final static String ACTION_DYXX = "定义斜线";
	public final static String ACTION_SCXX = "删除斜线";
	public final static String ACTION_PARAM = "公式取数参数";
	public final static String ACTION_PLTC = "批量填充";
	public final static String ACTION_TABSUM = "表页汇总";
	public final static String ACTION_SETSHTJ = "设置审核条件";
	public final static String ACTION_SH = "审核报表";
	public final static String ACTION_SETPHGS = "设置舍位平衡公式";
	public final static String ACTION_SWPH = "舍位平衡";
	public final static String ACTION_QXSZ = "报表权限控制";
	public final static String ACTION_SP = "报表审批";
	public final static String ACTION_LOCK = "单元锁定";
	public final static String ACTION_UNLOCK = "单元解除锁定";
	public final static String ACTION_CALC="报表计算";
	public final static String ACTION_CALC_AUTO="自动计算";
	public final static String ACTION_CALC_MAN="手动计算";
	
	/**
	 * Nothing in the interface itself ties any label to any method.
	 */
	public final static String ACTION_HELP_OPEN="打开帮助";
	public final static String ACTION_ACCOUNTCHECK="科目校验";
	public final static String ACTION_RECALC="报表重算"; 
	/**
	 * Takes the current cell as a model Cell rather than as a row and column pair.
	 */
	public void onfunction(Cell curcell);
	public void merge();
	public void unmerge();
	public void style();
	public void setRowCol(int row, int col);
	public void showDesign();
	public void showData();
	public void donew();
	public void open();
	/**
	 * save is the only file operation returning a value, so callers can branch on its boolean
	 * outcome; saveas gives none.
	 */
	public boolean save();
	public void saveas();
	/**
	 * DesignPanel.setDesigner passes itself here and then gives the same designer to its
	 * DesignGrid, setting both directions of the link in one call.
	 */
	public void setGridView(GridViewIF view); 
	public GridViewIF getGridView();
	/**
	 * Toolbar and full-editor views are attached through the same set and get pairing as the grid
	 * view.
	 */
	public void setToolBarView(ToolBarViewIF view);
	public ToolBarViewIF getToolBarView();
	public void setFullEditorIF(FullEditorIF editor);
	public FullEditorIF getFullEditor();
	public Report getReport();
	/**
	 * Two overloads: one names the target Cell explicitly, and the other takes only the value,
	 * leaving the choice of target to the implementation.
	 */
	public void setReportValue(String value);
	public void setReportValue(Cell cell, String value);
	public void setCurrentTabIdx(int idx);
	public void updateview();
	public void updateviewnochange();
	public void setData();
	public void setDesign();
	public void setRowHeight();
	public void setColWidth();
	/**
	 * Row and column edits take no arguments, so the implementation works from its own current
	 * selection or state.
	 */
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
	public void print();
	/**
	 * Sheet and keyword operations also take no arguments; everything they need comes from the
	 * implementing object.
	 */
	public void addTab();
	public void delTab();
	public void addParam();
	public void removeParam();
	public void keyinParam();
	/**
	 * 创建Excel报表
	 */
	public void exportExcel();
	/**
	 * 上传本地报表到服务器
	 */
	public void upload();
	/**
	 * 将Excel报表数据上传到服务器
	 * 
	 * @throws Exception
	 */
	public void uploaddata() throws Exception;
	/**
	 * 导出文件
	 */
	public void export();
	/**
	 * Takes no file argument; what it opens is decided by the implementation.
	 */
	public void openExported();
	/**
	 * 
	 * 获取文件
	 * @return File
	 */
	public File getFile();
	/**
	 * 
	 * 获取一级框架
	 * @return JFrame
	 */
	public JFrame getTopFrame();

}
