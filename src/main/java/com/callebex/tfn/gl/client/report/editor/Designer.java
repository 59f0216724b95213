/*
 * Acts as the controller between a Report model and its editing views: a grid view, a toolbar and
 * a full editor. It registers itself as the report's property-change listener, so most model
 * changes pass through propertyChange, which records undo entries and refreshes the views. The
 * report is either in design mode, where cells hold expressions, or in data mode, where cells hold
 * show values for the current tab. File operations share one lazily created chooser and keep the
 * current file. The grid view, toolbar and full editor must be attached through their setters
 * before open, donew, openExported, setCurrentTabIdx or the tab methods run, since those call them
 * without null checks.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.print.printer.PrintsetupDialog;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.report.ReportUtils;
import com.callebex.tfn.gl.client.report.editor.operation.Merge;
import com.callebex.tfn.gl.client.report.editor.operation.SetCellStyle;
import com.callebex.tfn.gl.client.report.editor.operation.SetCellValue;
import com.callebex.tfn.gl.client.report.editor.operation.SetColWidth;
import com.callebex.tfn.gl.client.report.editor.operation.SetMaxRow;
import com.callebex.tfn.gl.client.report.editor.operation.SetOneCellValue;
import com.callebex.tfn.gl.client.report.editor.operation.SetRowHeight;
import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.DataWrap;
import com.callebex.tfn.gl.client.report.model.Param;
import com.callebex.tfn.gl.client.report.model.Report;
import com.callebex.tfn.gl.client.report.model.ReportDBStore;
import com.callebex.tfn.gl.client.report.model.ReportStore;
import com.callebex.tfn.gl.client.report.model.SelectedInfo;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/** <p>Description: 控制器</p>
 */
public class Designer implements DesignerIF {
	
	/**
	 * Errors from dialogs, file input and output, and printing are logged here and then swallowed,
	 * so callers see no exception.
	 */
	Category logger = Category.getInstance(Designer.class);

	/** 格子视图 */
    private GridViewIF gridview;

    /** 工具条 */
    private ToolBarViewIF toolBar;
    
    /**
     * Used without a null check by propertyChange on tab changes, open, openExported,
     * setCurrentTabIdx, addTab and delTab, but with a check by setData and setDesign.
     */
    private FullEditorIF fulleditor;

    /** 模型 */
    private Report report;

    /** undoreo */
    private UndoRedoManager undoredoManager;

    /** 文件 */
    private File file;
    

	/**
	 * Returns null after donew or before the first save, which makes save ask for a path.
	 */
	public File getFile() {
		return file;
	}
	
	/**
	 * When true, setCurrentTabIdx keeps the newly chosen tab even if recalculation fails.
	 */
	private boolean isread=false;


    /**
     * Shared by open, save, saveas, export, upload and openExported, so the chooser remembers the
     * last folder between them; exportExcel builds its own.
     */
    JFileChooser fc = null;

    /** 构造函数
     * @param report 模型
     */
    public Designer(Report report,boolean isread) {
        // The undo manager is bound to this controller, and the listener registration routes every
        // property event of the report to propertyChange.
        this.report = report;
        undoredoManager = new UndoRedoManager(this);
        report.addPropertyChangeListener(this);
        this.isread=isread;
    }

    /** 获取GridView
     * @return GridView
     */
    public GridViewIF getGridView() {
        return gridview;
    }

    /** 合并单元格
     */
    public void merge() {
    	// Merging works only in design mode; in data mode the call does nothing and shows no
    	// message.
    	if(!report.isDesign()){
    		return;
    	}
        // checkmerge returns false if any selected cell already spans more than one row or column,
        // so merged areas are never merged again.
        if (!checkmerge()) {
            CMessageDialog.warnMessage((Frame)null, "提示", "选中区域内已存在合并单元");
            return;
        }
        Merge action = new Merge();
        // The snapshot of the selected cells and a copy of the selection is taken before
        // report.merge() changes spans, so the undo entry holds the state before the merge.
        action.setOldvalue(new DataWrap(report.getSelectedCell(),
                                        report.getSelectedinfo().copy()));
        action.setName("merge");
        action.setDesc("合并单元格");
        action.setReport(report);
        undoredoManager.add(action);
        report.merge();
        updateview();
    }

    /** 设置GridView
     * @param view GridView
     */
    public void setGridView(GridViewIF view) {
        gridview = view;
    }

    /** 单元格样式
     */
    public void style() {
    	if(!report.isDesign()){
    		return;
    	}
        // isOk is read right after setVisible returns, so the view is refreshed and the report
        // marked modified only when the user confirms.
        CellStyleDlg dlg = new CellStyleDlg((Frame)null, true);
        dlg.setReport(report);
        dlg.setDesigner(this);

        dlg.setSelectedCells(report.getSelectedCell());
        try {
            // If prepareData fails, the error is logged and the dialog is still shown.
            dlg.prepareData();
        } catch (Exception e1) {
            logger.error("error", e1);
        }
        dlg.pack();
        dlg.setVisible(true);

        // The style changes themselves reach the undo list through cellstyle property events
        // handled in propertyChange.
        if (dlg.isOk()) {
            updateview();
        }
    }

    /** 拆分单元格
     */
    public void unmerge() {
    	if(!report.isDesign()){
    		return;
    	}
        // No undo action is built here, unlike merge, and the view refresh marks the report
        // modified.
        report.unMerge();
        updateview();
    }

    /** toolbar上的按钮事件处理
     * @param e 事件
     */
    public void actionPerformed(ActionEvent e) {
        // Commands are matched by exact label text; any other command is ignored.
        String cmd = e.getActionCommand();
        if (cmd.equals("合并单元格")) {
            merge();
        }
        else if (cmd.equals("解除合并单元格")) {
            unmerge();
        }
        else if (cmd.equals("设置单元格样式")) {
            style();
        }
        else if (cmd.equals("设置行高")) {
            setRowHeight();
        }
        else if (cmd.equals("设置列宽")) {
            setColWidth();
        }
        else if (cmd.equals("点FX按钮")) {
            // Guards against an empty selection; the function dialog always edits the first
            // selected cell.
            if (report.getSelectedCell().length > 0) {
                onfunction(report.getSelectedCell()[0]);
            }
        }
        else if (cmd.equals("设置行数")) {
            setMaxRow();
        }
        else if (cmd.equals("设置列数")) {
            setMaxCol();
        }
        else if (cmd.equals("追加行")) {
            appendrow();
        }
        else if (cmd.equals("追加列")) {
            appendcol();
        }
        else if (cmd.equals("删除行")) {
            delrow();
        }
        else if (cmd.equals("删除列")) {
            delcol();
        }
        else if (cmd.equals("插入行")) {
            insertrow();
        }
        else if (cmd.equals("插入列")) {
            insertcol();
        }
        else if (cmd.equals("合并或解除合并单元格")) {
            mergeorunmerge();
        }
        else if (cmd.equals("页面设置")) {
            pageconfig();
        }
        else if (cmd.equals("设置关键字")) {
        	addParam();
        }
        else if (cmd.equals("取消关键字")) {
        	removeParam();
        }

    }

    /** 页面设置
     */
    private void pageconfig() {
        // The dialog edits the report's page settings directly; the views are not refreshed here.
        PagesetupDlg dlg = new PagesetupDlg(report);
        dlg.pack();
        dlg.setVisible(true);
    }

    /** propertychange
     * @param evt 事件
     */
    public void propertyChange(PropertyChangeEvent evt) {

    	// Selection changes only repaint and return early, so moving the cursor never marks the
    	// report modified.
    	if (evt.getPropertyName().equals("selectedinfo")) {
            updateviewnochange();
            return;
        }
        else if (evt.getPropertyName().equals("state")) {
            // Entering data mode recalculates; showData switches back to design mode if the
            // calculation fails.
            if (report.isDesign()) {
                showDesign();
            }
            else {
                showData();
            }
            return;
        }
        else if (evt.getPropertyName().startsWith("cellstyle")) {
            // Any property whose name starts with cellstyle is turned into an undo action, and
            // then the code falls through to updateview below.
            undoredoManager.add(SetCellStyle.convert(evt));
        }
        else if (evt.getPropertyName().equals("rowheight")) {
            undoredoManager.add(SetRowHeight.convert(evt));
        }
        else if (evt.getPropertyName().equals("colwidth")) {
            undoredoManager.add(SetColWidth.convert(evt));
        }
        else if (evt.getPropertyName().equals("maxrow")) {
            undoredoManager.add(SetMaxRow.convert(evt));
        }
        else if (evt.getPropertyName().equals("maxcol")) {
            undoredoManager.add(SetMaxRow.convert(evt));
        }else if (evt.getPropertyName().equals("currentTabIndex")) {
        	// Changing the tab recalculates the whole report for that tab; the full editor must
        	// already be attached.
        	report.calc();
        	fulleditor.update();
        }
        // Every event other than selectedinfo and state reaches this point, including names not
        // listed above, so each marks the report modified.
        updateview();
    }

    /** 获取模型
     * @return Report
     */
    public Report getReport() {
        return report;
    }

    /** 设置模型
     * @param report name
     */
    public void setReport(Report report) {
        // Only the model is replaced here; callers such as donew and open hand the same report to
        // the grid view and toolbar right afterwards.
        this.report = report;
        report.addPropertyChangeListener(this);
    }

    /** 设置行列
     * @param row 行
     * @param col 列
     */
    public void setRowCol(int row, int col) {
        // The column count is set before the row count; each setter can raise its own property
        // event, and the final refresh marks the report modified.
        report.setMaxcol(col);
        report.setMaxrow(row);
        updateview();
    }

    /** 显示数据
     */
    public void showData() {
        // calc returning false means the data could not be computed, so the report goes back to
        // design mode instead of showing stale values.
        if (report.calc()) {
        	updateviewnochange();
        }
        else {
            report.setDesign();
        }
    }

    /** 显示设计
     */
    public void showDesign() {
            updateviewnochange();
    }

    /**
     * Refreshes whichever views are attached and marks the report modified; updateviewnochange
     * does the same refresh without the flag.
     */
    public void updateview() {
        if (gridview != null) {
            gridview.update();
        }
        if (toolBar != null) {
            toolBar.update();
        }
        report.setModify(true);
    }

    /**
     * Used for selection and mode changes and after opening a file, where the content has not been
     * edited.
     */
    public void updateviewnochange() {
        if (gridview != null) {
            gridview.update();
        }
        if (toolBar != null) {
            toolBar.update();
        }
    }

    /** 直接更改选中的一个单元格
     * @param value 值
     */
    public void setReportValue(String value) {
        // Assumes at least one cell is selected. In design mode the first cell's expression is
        // written only if it differs, and exprCellChanged is raised. In data mode the show value
        // of the current tab is always written. No undo entry is recorded here, unlike the
        // two-argument overload.
        Cell[] cs = report.getSelectedCell();
        if (report.isDesign()) {
            if (!cs[0].getValue().equals(value)) {
                cs[0].setValue(value);
                report.setExprCellChanged(true);
            }
        }
        else {
            cs[0].setShowvalue(report.getCurrentTabIndex(), value);
        }

        updateview();
    }
    
    @Override
    public void setReportValue(Cell cell, String value) {
    	// The old value comes from the current tab's show value in data mode, or from the
    	// expression in design mode. If the new value is equal, nothing happens: no undo entry and
    	// no modify flag.
    	String oldvalue = "";
		if (!report.isDesign()) {
			oldvalue = cell.getShowvalue(report.getCurrentTabIndex());
		} else {
			oldvalue = cell.getValue();
		}
    	// In data mode report.calc(cell) recalculates starting from the changed cell. For example,
    	// typing "100" into a cell holding "" records an undo entry with old value "" and new
    	// value "100".
    	if (!oldvalue.equals(value)) {
    		if (!report.isDesign()) {
				cell.setShowvalue(report.getCurrentTabIndex(), value);
				report.calc(cell);
			} else  {
				cell.setValue(value);
			}
			SetOneCellValue action = new SetOneCellValue();
			action.setOldvalue(new DataWrap(new Cell[] { cell }, oldvalue));
			action.setNewvalue(value);
			action.setDesc("在" + cell.getName() + "中键入" + value);
			action.setName("updateonecellvalue");
			action.setReport(report);
			getUndoRedoManager().add(action);

			updateview();
		}
    }



    /** 获取工具栏
     * @return ToolBarViewIF
     */
    public ToolBarViewIF getToolBarView() {
        return toolBar;
    }

    /** 设置工具栏
     * @param toolBarView ToolBarViewIF
     */
    public void setToolBarView(ToolBarViewIF toolBarView) {
        toolBar = toolBarView;
    }

    /**
     * @return UndoRedoManager
     */
    public UndoRedoManager getUndoRedoManager() {
        return undoredoManager;
    }

    /**
     * If the user answers yes, save runs, and a report still flagged modified afterwards means the
     * save was cancelled or failed, so the new report is not created. Cancel aborts. No, or
     * closing the dialog, which returns CLOSED_OPTION, discards the changes.
     */
    public void donew() {
    	if(report!=null){
    		if(report.isModify()){
        		int i=JOptionPane.showConfirmDialog(null, "是否保存后再新建报表?");
        		if(i==JOptionPane.YES_OPTION){
        			save();
        			if(report.isModify()){
        				return;
        			}
        		}else if(i==JOptionPane.CANCEL_OPTION){
        			return;
        		}
        	}
    	}
    	
    	// The report name and type come from NewDlg; if the dialog is not confirmed, the current
    	// report stays.
    	NewDlg newdlg=new NewDlg();
    	newdlg.pack();
    	newdlg.setVisible(true);
    	if(newdlg.isOk()){
    	Report report = new Report();
    	report.setReportName(newdlg.getReportName());
    	String reporttype = newdlg.getReportType();
    	report.setReportType(reporttype);
		// The new report gets its listener first and is then handed to both views. The file is
		// cleared so the next save asks for a path, and the final updateview leaves the new report
		// flagged modified.
		this.setReport(report);
		this.getGridView().setReport(report);
        this.getToolBarView().setReport(report);
		file = null;
		report.setDesign();
		updateview();
		// The main frame title shows the report name because there is no file name yet.
		TPMainframe.tpframe.setTitle("报表设计 "+report.getReportName());
    	}
    }

    public void open() {
    	if(report!=null){
    		if(report.isModify()){
        		int i=JOptionPane.showConfirmDialog(null, "是否保存后再打开报表?");
        		if(i==JOptionPane.YES_OPTION){
        			save();
        			if(report.isModify()){
        				return;
        			}
        		}else if(i==JOptionPane.CANCEL_OPTION){
        			return;
        		}
        	}
    	}
    	
        // The chooser is created on first use, starting in the working directory and filtered to
        // report files.
        if (fc == null) {
            fc = new JFileChooser(new File("."));
            fc.setFileFilter(new RptFileFilter());
        }
        int ret = fc.showOpenDialog(null);
        if (ret != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File selected = fc.getSelectedFile();
        try {
            // The file is read before the file field changes, so a failed read leaves the current
            // report and file in place and only logs the error.
            Report report = ReportStore.read(selected);
            file = selected;

            setReport(report);
            getGridView().setReport(report);
            getToolBarView().setReport(report);
            // updateviewnochange is used so that a freshly opened report does not count as
            // modified.
            report.setDesign();
            getFullEditor().update();
            updateviewnochange();
            TPMainframe.tpframe.setTitle("报表设计 "+file.getName());
        } catch (Exception e) {
        	logger.error("error", e);
        }

    }

    public void save() {
    	// beforesave makes sure the report has a name before any file is written.
    	if(!beforesave()){
    		return;
    	}
        // Only a report without a file asks for a path; later saves write silently to the same
        // file.
        if (file == null) {
            if (fc == null) {
                fc = new JFileChooser(new File("."));
                fc.setFileFilter(new RptFileFilter());
            }

            int ret = fc.showSaveDialog(null);
            if (ret != JFileChooser.APPROVE_OPTION) {
                return;
            }

            file = fc.getSelectedFile();
			// Missing parent folders are created before writing.
			file.getParentFile().mkdirs();

            String path = file.getPath();
            // A chosen name without the extension gets it appended, so "jan" becomes "jan.rpt".
            if (!path.endsWith(".rpt")) {
                path += ".rpt";
            }

            file = new File(path);
        }
        try {
			// 存储文件
            ReportStore.save(file, report, false);
            // The modify flag is cleared only after a successful write; donew and open rely on
            // this flag to tell whether a save went through.
            report.setModify(false);
            TPMainframe.tpframe.setTitle("报表设计 "+file.getName());
            CMessageDialog.infoMessage("提示", "保存成功");
        } catch (Exception e) {
        	logger.error("error", e);
        	CMessageDialog.errorMessage("error", e.getMessage());
        }
    }

    /**
     * 保存前检查以输入报表名称
     */
    private boolean beforesave(){
		// Assumes getReportName is not null. An empty name opens NewDlg; cancelling it shows a
		// message and returns false, which stops the save.
		if (report.getReportName().length() == 0) {
			NewDlg newdlg=new NewDlg();
	    	newdlg.pack();
	    	newdlg.setVisible(true);
	    	if(newdlg.isOk()){
	    		report.setReportName(newdlg.getReportName());
	    		String reporttype = newdlg.getReportType();
	    		report.setReportType(reporttype);
	    	}else{
	    		CMessageDialog.infoMessage("提示", "报表名称不能为空");
	    		return false;
	    	}
			
			
		}
		return true;
    }

    /**
     * The chosen path always replaces the file field, so later calls to save write to the new
     * file.
     */
    public void saveas() {
    	if(!beforesave()){
    		return;
    	}
        if (fc == null) {
            fc = new JFileChooser(new File("."));
            fc.setFileFilter(new RptFileFilter());
        }

        int ret = fc.showSaveDialog(null);
        if (ret != JFileChooser.APPROVE_OPTION) {
            return;
        }

        file = fc.getSelectedFile();
		file.getParentFile().mkdirs();

        String path = file.getPath();
        if (!path.endsWith(".rpt")) {
            path += ".rpt";
        }

        file = new File(path);
        try {
			// 存储文件
            ReportStore.save(file, report, false);
        } catch (Exception e) {
        	logger.error("error", e);
        	CMessageDialog.errorMessage("error", e.getMessage());
        }
    }

    /**
     * A local File shadows the field, so exporting does not change where save writes. The third
     * argument true selects the export form.
     */
    public void export() {

        if (fc == null) {
            fc = new JFileChooser(new File("."));
            fc.setFileFilter(new RptFileFilter());
        }

        int ret = fc.showSaveDialog(null);
        if (ret != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = fc.getSelectedFile();
        file.getParentFile().mkdirs();

        String path = file.getPath();
        if (!path.endsWith(".rpt")) {
            path += ".rpt";
        }

        file = new File(path);
        try {
            // 存储文件
            ReportStore.save(file, report, true);
        } catch (Exception e) {
        	logger.error("error", e);
        	CMessageDialog.errorMessage("error", e.getMessage());
        }
    }

    /** 直接取reportstore的数据
     */
    public void setData() {
        // The full editor is refreshed only if one is attached.
        report.setData();
        if (fulleditor != null) {
            fulleditor.update();
        }
    }

    /** 设置表达式
     */
    public void setDesign() {
        report.setDesign();
        if (fulleditor != null) {
            fulleditor.update();
        }
    }

    /**
     * 列宽
     */
    public void setColWidth() {
    	// Widths are kept in points, 1/72 inch, and shown in millimetres: 72 points is
    	// (72/72)*25.4, which gives 25.40.
    	Cell cell = report.getFirstSelectedCell();
    	int col=cell.getCol();
    	float width=report.getColWidth(col);
    	float widthmm=(width/72)*25.4f;
    	BigDecimal dec=new BigDecimal(widthmm);
    	dec=dec.setScale(2,BigDecimal.ROUND_HALF_UP);
    	String shownwidth=dec.toPlainString();
    	String s=JOptionPane.showInputDialog("请输入列宽(毫米)",shownwidth);
		if (s == null)
			return;
		// Returning the shown text unchanged, or cancelling, leaves the width as it was.
		if (s.equals(shownwidth))
			return;
		dec=DecimalHelper.toDec(s);
		dec=dec.setScale(2,BigDecimal.ROUND_HALF_UP);

		// intValue truncates, so any value under 1 mm, such as 0.50, is rejected with the message
		// below.
		if(dec.intValue()>0){

			float w=dec.floatValue();
			// Millimetres go back to points and are truncated: 30 mm gives 30/25.4*72 = 85.04,
			// stored as 85.
			w=(w/25.4f*72);
			Cell [] cs=report.getSelectedCell();
			// Every selected cell's column gets the width; cells sharing a column set it again to
			// the same value. Undo entries come from colwidth property events.
			for(Cell c:cs){
				report.setColWidth(c.getCol(),new Integer((int)w));
			}
			return;
	    }
	    CMessageDialog.infoMessage("提示", "列宽必须是数字而且大于0");
    }

    /**
     * 行高
     */
    public void setRowHeight() {

    	// Works like setColWidth on rows: a 20-point row shows as 7.06 mm, and entering 10 mm
    	// stores 28, truncated from 28.35.
    	Cell celltmp = report.getFirstSelectedCell();
    	int row=celltmp.getRow();
    	float height=report.getRowHeight(row);
    	float heightmm=(height/72)*25.4f;
    	BigDecimal dec=new BigDecimal(heightmm);
    	dec=dec.setScale(2,BigDecimal.ROUND_HALF_UP);
    	String shownheight=dec.toPlainString();
    	String s=JOptionPane.showInputDialog("请输入行高(毫米)",shownheight);
		if (s == null)
			return;
		if (s.equals(shownheight))
			return;
		dec=DecimalHelper.toDec(s);
		dec=dec.setScale(2,BigDecimal.ROUND_HALF_UP);

		// Values under 1 mm truncate to 0 and are rejected.
		if(dec.intValue()>0){

			float h=dec.floatValue();
			h=(h/25.4f*72);
			Cell [] cs=report.getSelectedCell();
			for(Cell c:cs){
				report.setRowHeight(c.getRow(),new Integer((int)h));
			}
			return;
	    }
	    CMessageDialog.infoMessage("提示", "行高必须是数字而且大于0");

    }

    /** Fx
     * @param cell Cell
     */
    public void onfunction(Cell cell) {
        // A null cell is ignored; the function dialog works on the given cell through this
        // controller.
        if (cell == null)
            return;
        FunctionDlg dlg = new FunctionDlg();
        dlg.setDesigner(this);
        dlg.setCell(cell);
        dlg.pack();
        dlg.setVisible(true);
    }

    /**
     * The maxcol property event from the report goes through propertyChange, which records undo
     * and refreshes the view.
     */
    public void appendcol() {
        report.setMaxcol(report.getMaxcol() + 1);
    }

    /**
     * Refresh and undo come from the maxrow property event, as in appendcol.
     */
    public void appendrow() {
        report.setMaxrow(report.getMaxrow() + 1);
    }

    /**
     * The dialog warns that deleting cannot be undone; the report decides which column is removed.
     */
    public void delcol() {
        int i = JOptionPane.showConfirmDialog(null,
                                              "确定删除列吗？删除后无法撤销.", "提示",
                                              JOptionPane.YES_NO_OPTION);
        if (i == JOptionPane.YES_OPTION) {
            report.delcol();
            updateview();
        }
    }

    /**
     * Same confirmation flow as delcol, for rows.
     */
    public void delrow() {
        int i = JOptionPane.showConfirmDialog(null,
                                              "确定删除行吗？删除后无法撤销.", "提示",
                                              JOptionPane.YES_NO_OPTION);
        if (i == JOptionPane.YES_OPTION) {
            report.delrow();
            updateview();
        }
    }

    /**
     * Same confirmation flow, inserting a column through the report.
     */
    public void insertcol() {
        int i = JOptionPane.showConfirmDialog(null,
                                              "确定插入列吗？该操作无法撤销.", "提示",
                                              JOptionPane.YES_NO_OPTION);
        if (i == JOptionPane.YES_OPTION) {
            report.insertcol();
            updateview();
        }
    }

    /**
     * Same confirmation flow, inserting a row.
     */
    public void insertrow() {
        int i = JOptionPane.showConfirmDialog(null,
                                              "确定插入行吗？该操作无法撤销.", "提示",
                                              JOptionPane.YES_NO_OPTION);
        if (i == JOptionPane.YES_OPTION) {
            report.insertrow();
            updateview();
        }
    }

    /**
     * The input is rounded to a whole number: "12.5" becomes 13, while "0.4" rounds to 0 and is
     * rejected. Entering the current count unchanged does nothing.
     */
    public void setMaxCol() {
        String s = JOptionPane.showInputDialog("请输入列数", report.getMaxcol());
        if (s == null)
            return;
        if (s.equals(String.valueOf(report.getMaxcol())))
            return;
        BigDecimal dec = DecimalHelper.toDec(s);
        dec = dec.setScale(0, BigDecimal.ROUND_HALF_UP);
        if (dec.intValue() <= 0) {
            CMessageDialog.infoMessage("提示", "列数必须是数字而且大于0");
        }
        else {
            report.setMaxcol(dec.intValue());
        }
    }

    /**
     * Same parsing as setMaxCol: the row count is rounded half up and must be at least 1.
     */
    public void setMaxRow() {
        String s = JOptionPane.showInputDialog("请输入行数", report.getMaxrow());
        if (s == null)
            return;
        if (s.equals(String.valueOf(report.getMaxrow())))
            return;
        BigDecimal dec = DecimalHelper.toDec(s);
        dec = dec.setScale(0, BigDecimal.ROUND_HALF_UP);
        if (dec.intValue() <= 0) {
            CMessageDialog.infoMessage("提示", "行数必须是数字而且大于0");
        }
        else {
            report.setMaxrow(dec.intValue());
        }
    }

    /**
     * Each column of the selection becomes one merged cell. Its top cell spans all selected rows
     * and one column, so a 3-row by 2-column selection gives two cells with rowSpan 3.
     */
    public void mergebycol() {
    	if(!report.isDesign()){
    		return;
    	}
        if (!checkmerge()) {
            CMessageDialog.warnMessage((Frame)null, "提示", "选中区域内已存在合并单元");
            return;
        }
        // The undo snapshot is the same one merge records, taken before spans change.
        Merge action = new Merge();
        action.setOldvalue(new DataWrap(report.getSelectedCell(),
                                        report.getSelectedinfo().copy()));
        action.setName("merge");
        action.setDesc("合并单元格");
        action.setReport(report);
        undoredoManager.add(action);
        SelectedInfo selectedinfo = report.getSelectedinfo();
        for (int col = selectedinfo.getStartcol(); col <= selectedinfo.getEndcol();
             col++) {
            Cell c = report.getCell(selectedinfo.getStartrow(), col);
            c.setRowSpan(selectedinfo.getEndrow() - selectedinfo.getStartrow() +
                         1);
            c.setColSpan(1);
            // addCell is called after the span change so the report registers the cell with its
            // new span.
            report.addCell(c);
        }
        updateview();
    }

    /**
     * Each row of the selection becomes one merged cell. Its left cell spans all selected columns,
     * so 2 rows by 3 columns gives two cells with colSpan 3.
     */
    public void mergebyrow() {
    	if(!report.isDesign()){
    		return;
    	}
        if (!checkmerge()) {
            CMessageDialog.warnMessage((Frame)null, "提示", "选中区域内已存在合并单元");
            return;
        }
        Merge action = new Merge();
        action.setOldvalue(new DataWrap(report.getSelectedCell(),
                                        report.getSelectedinfo().copy()));
        action.setName("merge");
        action.setDesc("合并单元格");
        action.setReport(report);
        undoredoManager.add(action);
        SelectedInfo selectedinfo = report.getSelectedinfo();
        for (int row = selectedinfo.getStartrow(); row <= selectedinfo.getEndrow();
             row++) {
            Cell c = report.getCell(row, selectedinfo.getStartcol());
            c.setColSpan(selectedinfo.getEndcol() - selectedinfo.getStartcol() +
                         1);
            c.setRowSpan(1);
            report.addCell(c);
        }
        updateview();
    }

    /**
     * 检查是否有合并单元
     */
    private boolean checkmerge() {
        // An empty selection passes the check because the loop never runs.
        Cell [] cs = report.getSelectedCell();
        for (Cell c : cs) {
            if (c.getRowSpan() > 1 || c.getColSpan() > 1)
                return false;
        }
        return true;
    }

    /**
     * The merge dialog gets this controller so it can call back into the merge methods.
     */
    public void mergeorunmerge() {
        MergeDlg dlg = new MergeDlg((Frame)null, true);
        dlg.setDesigner(this);
        dlg.pack();
        dlg.setVisible(true);
    }

    /**
     * Copies the selection as tab-separated text with one line per row. getCell returns the merged
     * cell for covered positions, so text is printed only at the cell's own row and column. For
     * example, A1:B1 merged holding "x" with C1 holding "y" gives "x\t\ty\n".
     */
    public void copy() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        for (int row = report.getSelRowStart(); row <= report.getSelRowEnd();
             row++) {
            for (int col = report.getSelColStart(); col <= report.getSelColEnd();
                 col++) {
                Cell cell = report.getCell(row, col);
                // Design mode copies expressions; data mode copies formatted show values of the
                // current tab.
                if (report.isDesign()) {
                    if (cell.getCol() == col && cell.getRow() == row)
                        pw.print(cell.getValue());
                }
                else {
                    if (cell.getCol() == col && cell.getRow() == row) {
                        pw.print(cell.getShowvalueWithFormat(report.
                                getCurrentTabIndex()));
                    }
                }
                if (col != report.getSelColEnd())
                    pw.print("\t");
            }
            pw.print('\n');
        }
        pw.close();
        StringSelection contents = new StringSelection(sw.getBuffer().toString());
        clipboard.setContents(contents, contents);
    }

    public void cut() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The old values are captured before anything is cleared, one per cell returned by
        // getSelectedCell, so undo can restore them.
        DataWrap dw = new DataWrap();
        dw.setCells(report.getSelectedCell());
        List<String> oldList = new ArrayList<String>();
        List<String> newList = new ArrayList<String>();
        // getSelectedCell gives a merged cell once, so the undo entry holds each cell once.
        for (Cell cell : dw.getCells()) {
            // Undo keeps the raw show value, while the clipboard below receives the formatted one.
            oldList.add(report.isDesign() ? cell.getValue() : cell.getShowvalue(report.getCurrentTabIndex()));
            newList.add("");
        }
        dw.setValue(oldList);
        for (int row = report.getSelRowStart(); row <= report.getSelRowEnd();
             row++) {
            for (int col = report.getSelColStart(); col <= report.getSelColEnd();
                 col++) {
                Cell cell = report.getCell(row, col);
                if (report.isDesign()) {
                    if (cell.getCol() == col && cell.getRow() == row)
                        pw.print(cell.getValue());
                    // This clear also runs for positions covered by a merged cell; it clears the
                    // same merged cell again, which changes nothing further.
                    cell.setValue("");
                }
                else {
                    if (cell.getCol() == col && cell.getRow() == row) {
                        pw.print(report.getCell(row, col).
                                 getShowvalueWithFormat(report.
                                getCurrentTabIndex()));
                    }
                    cell.setShowvalue(report.getCurrentTabIndex(),"");
                }
                if (col != report.getSelColEnd())
                    pw.print("\t");
            }
            pw.print('\n');
        }
        pw.close();
        StringSelection contents = new StringSelection(sw.getBuffer().toString());
        clipboard.setContents(contents, contents);
        // The undo entry is added after the cells are cleared and the view is refreshed; its new
        // values are all empty strings.
        updateview();
        SetCellValue setcellvalue = new SetCellValue();
        setcellvalue.setOldvalue(dw);
        setcellvalue.setNewvalue(newList);
        setcellvalue.setReport(report);
        setcellvalue.setDesc("剪切选定区域");
        setcellvalue.setName("cut");
        undoredoManager.add(setcellvalue);
    }

    public void paste() {
        // Pasting starts at the first selected cell. A tab ends a field and moves one column
        // right; a newline ends a field, moves down one row and returns to the starting column.
        Cell c = report.getFirstSelectedCell();
        int row = c.getRow();
        int col = c.getCol();

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        DataWrap dw = new DataWrap();
        List<Cell> list = new ArrayList<Cell>();
        List<String> oldList = new ArrayList<String>();
        List<String> newList = new ArrayList<String>();
        try {
            // If the clipboard holds no text, getTransferData throws UnsupportedFlavorException,
            // which is logged, and no cell changes.
            final String text = (String)clipboard.getContents(null).
                              getTransferData(DataFlavor.stringFlavor);
            StringBuffer sb = new StringBuffer();
            boolean isdesign = report.isDesign();
            for (char ch : text.toCharArray()) {
                if (ch == '\t') {
                    // Fields that fall past the last row or column are dropped, and positions
                    // covered by a merged cell are skipped. For example, "a\tb\n" pasted at B2
                    // sets B2 to a and C2 to b.
                    if (row < report.getMaxrow() && col < report.getMaxcol()) {
                        Cell cell = report.getCell(row, col);
                        if (cell.getRow() == row && cell.getCol() == col) {
                            list.add(cell);
                            newList.add(sb.toString());
                            if (isdesign) {
                                oldList.add(cell.getValue());
                                cell.setValue(sb.toString());
                            }
                            else {
                                oldList.add(cell.getShowvalue(report.
                                        getCurrentTabIndex()));
                                cell.setShowvalue(report.getCurrentTabIndex(),
                                                  sb.toString());
                            }
                        }
                    }
                    // The column advances even when the field was dropped, so the layout of later
                    // fields is kept.
                    col++;
                    sb.delete(0, sb.length());
                }
                else if (ch == '\n') {
                    if (row < report.getMaxrow() && col < report.getMaxcol()) {
                        Cell cell = report.getCell(row, col);
                        if (cell.getRow() == row && cell.getCol() == col) {
                            list.add(cell);
                            newList.add(sb.toString());
                            if (isdesign) {
                                oldList.add(cell.getValue());
                                cell.setValue(sb.toString());
                            }
                            else {
                                oldList.add(cell.getShowvalue(report.
                                        getCurrentTabIndex()));
                                cell.setShowvalue(report.getCurrentTabIndex(),
                                                  sb.toString());
                            }
                        }
                    }
                    sb.delete(0, sb.length());
                    row++;
                    // Each new line starts again at the column of the first selected cell.
                    col = c.getCol();
                }
                else {
                    sb.append(ch);
                }
            }
            updateview();
            SetCellValue setcellvalue = new SetCellValue();
            // The cells, old values and new values are added in the same order, so the three lists
            // stay aligned for undo.
            dw.setCells(list.toArray(new Cell[list.size()]));
            dw.setValue(oldList);
            setcellvalue.setOldvalue(dw);
            setcellvalue.setNewvalue(newList);
            setcellvalue.setReport(report);
            setcellvalue.setDesc("粘贴");
            setcellvalue.setName("paste");
            undoredoManager.add(setcellvalue);
        } catch (UnsupportedFlavorException e) {
        	logger.error("error", e);
        } catch (IOException e) {
        	logger.error("error", e);
        }
    }

    public void preview() {
        // The preview frame is sized to the screen and then maximized.
        PreviewFrame pf = new PreviewFrame(report, this);
        pf.setPreferredSize(Toolkit.getDefaultToolkit().getScreenSize());
        pf.pack();
        pf.setVisible(true);
        //max window
        pf.setExtendedState(Frame.MAXIMIZED_BOTH);
    }

    public void print() {
        PrinterJob printerjob = PrinterJob.getPrinterJob();
        // The page count given to the setup dialog is vertical pages times horizontal pages, so 3
        // by 2 allows 6 pages.
        ReportPrinter printer = new ReportPrinter(report, false);
        PrintsetupDialog psetupdlg = new PrintsetupDialog(null,
                printerjob, "报表打印", printer.getPagecount() *
                printer.getHorizontalPagecount());
        psetupdlg.pack();
        psetupdlg.setVisible(true);
        if (!psetupdlg.getOk()) {
            return;
        }

        String printername = psetupdlg.getPrintername();
        PrintService printservice = null;

        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(
                null, null);
        // The print service is chosen by name; if none matches, the job keeps its default printer.
        for (int i = 0; i < printServices.length; i++) {
            if (printServices[i].getName().equals(printername)) {
                try {
                    printerjob.setPrintService(printServices[i]);
                } catch (PrinterException e) {
                	logger.error("error", e);
                }
                break;
            }
        }

        HashPrintRequestAttributeSet prats = new HashPrintRequestAttributeSet();

        double pw = psetupdlg.getPaperwidth();
        double ph = psetupdlg.getPaperheight();

        double px = 0;
        double py = 0;

        px = 0;
        py = 0;

        // Paper size in millimetres becomes points: 210 by 297 mm gives about 595.28 by 841.89.
        pw = pw / 25.4 * 72;
        ph = ph / 25.4 * 72;

        Paper paper = new Paper();
        // The printable area covers the whole sheet from the origin, with no margins.
        paper.setImageableArea(px, py, pw, ph);
        /** paper size， 即页面size， 它不会影响可用面积的大小! */
        paper.setSize(pw, ph);

        PageFormat curpageformat = printerjob.defaultPage();
        curpageformat.setPaper(paper);

        // The page range goes to the print job, and the end page also goes to the printer itself.
        PageRanges prang = new PageRanges(psetupdlg.getStartpage(),
                                          psetupdlg.getEndpage());
        prats.add(prang);

        printer.setEndpage(psetupdlg.getEndpage());

        int printstartcopy = 0;
        int printendcopy = 0;
        int copymode = psetupdlg.getCopymode();
        // Mode 0 prints one copy number, used as both start and end. Otherwise a range is used:
        // copies 2 to 4 run three jobs numbered 2, 3 and 4.
        if (copymode == 0) {
            printstartcopy = printendcopy = psetupdlg.getCopies();
        }
        else {
            printstartcopy = psetupdlg.getCopies1();
            printendcopy = psetupdlg.getCopies2();
        }
        try {
            sendPrinter(printerjob, curpageformat, prats,
                        printstartcopy, printendcopy,
                        printer);
        } catch (Exception e) {
        	logger.error("error", e);

        }
    }

    public void sendPrinter(PrinterJob printerjob, PageFormat curpageformat,
                            HashPrintRequestAttributeSet prats,
                            int printstartcopy, int printendcopy,
                            ReportPrinter printer) throws Exception {
        // Each copy is sent as a separate print job. The printer is told the last copy number as
        // its copy total, and the current number before each job.
        printer.isprinting = true;
        for (int c = printstartcopy; c <= printendcopy; c++) {
        	printer.setPrintcopys(printendcopy);
            printer.setPrintcopy(c);
            printer.setPageFormat(curpageformat);
            printerjob.setPrintable(printer);
            printerjob.setPageable(printer);
            printerjob.print(prats);
        }

    }

    /**
     * 获取全屏编辑器
     * @return
     */
    public FullEditorIF getFullEditor() {
        return fulleditor;
    }


    public void setFullEditorIF(FullEditorIF fullEditorIF) {
        this.fulleditor = fullEditorIF;
    }

    public void setCurrentTabIdx(int tabIdx) {
    	
    	// Any open cell edit is ended before the tab changes.
    	getGridView().stopEdit();
    	int oldTabIdx=report.getCurrentTabIndex();
        report.setCurrentTabIndex(tabIdx);
        
        
        // If calculation fails for the new tab and the report is not read-only, the old tab is
        // restored and recalculated.
        if(report.calc() || isread){
        }else{
        	report.setCurrentTabIndex(oldTabIdx);
        	report.calc();
        }
        
        fulleditor.update();
        updateview();
    }
    
    
    public void delTab(){
    	// At least one tab is always kept; the report is recalculated after each change.
    	if (report.getMaxTabs() > 1) {
			report.setMaxTabs(report.getMaxTabs() - 1);
			report.calc();
			this.getFullEditor().update();
		}
    }
    
    public void addTab(){
    	// A tab is added and the report is recalculated before the full editor refreshes.
    	report.setMaxTabs(report.getMaxTabs() + 1);
    	report.calc();
		this.getFullEditor().update();
    }
    
    public void addParam(){
    	Cell c = report.getFirstSelectedCell();
    	// The keyword is attached to the first selected cell, so a selection is required.
    	if(c == null){
    		CMessageDialog.infoMessage("提示", "请选择一个单元格");
    		return;
    	}
    	AddParamDlg dlg = new AddParamDlg();
    	dlg.pack();
    	dlg.setVisible(true);
    	if(dlg.isOk()){
    		Param p = dlg.getParam();
    		report.addParam(c, p);
    		updateview();
    	}
    }
    
    public void removeParam(){
    	RemoveParamDlg dlg = new RemoveParamDlg();
    	dlg.pack();
    	dlg.setVisible(true);
    	if(dlg.isOk()){
    		// Each keyword chosen in the dialog is removed, and then the view refreshes once.
    		List<Param> list = dlg.getParamList();
    		for(Param p: list){
    			report.removeParam(p);
    		}
    		updateview();
    	}
    }
    
    public void keyinParam(){
    	// Keyword entry is skipped for reports opened through openExported, which marks them with
    	// setOpenSaved.
    	if(report.isOpenSaved()){
    		return;
    	}
    	KeyinParamDlg dlg = new KeyinParamDlg(this);
    	dlg.pack();
    	dlg.setVisible(true);
    }
    
    public void exportExcel(){
	   	// This chooser is separate from the shared one and filtered to Excel files. A return value
	   	// of 0 is JFileChooser.APPROVE_OPTION.
	   	JFileChooser fc = new JFileChooser(new File("."));
		   fc.setFileFilter(new ExcelFilter());
 		   int ret = fc.showSaveDialog(null);
 	       if (ret != 0)
 	           return;

 		   File outfile = fc.getSelectedFile();
 		   try {
 				// Names without the .xls extension get it appended before ReportUtils writes the
 				// file.
 				if (!outfile.getName().endsWith(".xls")) {
 					outfile = new File(outfile.getAbsolutePath()+".xls");
 				}
 				ReportUtils.export(outfile, report);
 				CMessageDialog.infoMessage("提示", "导出成功！"+outfile.getPath());
 		   } catch (Exception e) {
				logger.error("error", e);
				CMessageDialog.errorMessage("error", e.getMessage());
 		   }
    }
    
    public void upload() {
        if (fc == null) {
            fc = new JFileChooser(new File("."));
            fc.setFileFilter(new RptFileFilter());
        }
        int ret = fc.showOpenDialog(null);
        if (ret != JFileChooser.APPROVE_OPTION) {
            return;
        }
        
        File planfile = fc.getSelectedFile();
		try {
			// The file is read only to get its report name. The file and name are then uploaded,
			// and the current report and file field stay unchanged.
			Report report = ReportStore.read(planfile);
			Report.upload(planfile,report.getReportName());
			
		} catch (Exception e) {
			this.logger.error("error", e);
		}


      } 
    
    /**
     * No save prompt is shown here, unlike open. The chosen file becomes the current file.
     */
    public void openExported() {
        if (fc == null) {
            fc = new JFileChooser(new File("."));
            fc.setFileFilter(new RptFileFilter());
        }
        int ret = fc.showOpenDialog(null);
        if (ret != JFileChooser.APPROVE_OPTION) {
            return;
        }

        file = fc.getSelectedFile();
        try {
            Report report = ReportStore.read(file);
            report.setOpenSaved();
            this.setReport(report);
            this.getGridView().setReport(report);
            this.getToolBarView().setReport(report);
            this.getFullEditor().update();
            report.setOpenSaved();
            // After the report is marked as opened from a saved file, it is recalculated, and
            // updateview then marks it modified.
            report.calc();
            updateview();
        } catch (Exception e) {
        	logger.error("error", e);
        }

    }
    
    /**
     * The current report is written through ReportDBStore, and any exception propagates to the
     * caller.
     */
    public void uploaddata() throws Exception{
		ReportDBStore.save(this.report);
	}

}
