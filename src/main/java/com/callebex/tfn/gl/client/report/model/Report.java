/*
 * Holds an editable report grid as a map from "row#col" keys to cells, together with per-row
 * heights, per-column widths, a selection rectangle and a mode such as design, data, print or
 * read. A merged cell is stored under every key it covers, so a lookup at any covered position
 * finds the same cell. Selection, sizing, font and number-style changes report their old and new
 * values to registered property-change listeners, while the Direct setters change values without
 * notifying anyone. Calculation depends on the mode: read modes load stored data, open-saved does
 * nothing, and other modes check formulas for loops before computing. Static helpers upload and
 * download report files to the server in chunks.
 */
package com.callebex.tfn.gl.client.report.model;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.utils.MD5Helper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.gl.client.report.ReportHoder;
import com.callebex.tfn.gl.client.report.ReportUtils;
import com.callebex.tfn.gl.client.report.calc.ReportCalculator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * 报表对象 提供getset 添加单元格 ，行高，列宽选择设置，属性修改的时候触发事件，单元格合并拆分
 * 状态，模板状态，数据录入状态
 */
public class Report {
	/**
	 * Report-type labels; setReportType maps the month, quarter and half-year labels to 12, 4 and
	 * 2 tabs, and the year label leaves maxTabs unchanged.
	 */
	public static final String TYPE_MONTH = "月报";
	public static final String TYPE_QUARTER = "季报";
	public static final String TYPE_HALFYEAR = "半年报";
	public static final String TYPE_YEAR = "年报";
	Category logger = Category.getInstance(getClass());
	PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	/**
	 * Keyed by getCellKey; a merged cell appears once for each position it covers, so values() can
	 * hold the same cell several times.
	 */
	private Map<String, Cell> cellmap = new HashMap<String, Cell>();
	private Map<Integer, Integer> rowheightMap = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> colwidthMap = new HashMap<Integer, Integer>();
	private Map<String, Param> paramMap = new HashMap<String, Param>();// 公式有参数的单元格
	/**
	 * Exclusive grid bounds that the design calculation and the row and column edit loops scan;
	 * addCell only ever grows them.
	 */
	private int maxrow = 25;
	private int maxcol = 13;
	private int defaultCellWidth = 72;
	private int defaultCellHeight = 20;
	/**
	 * Inclusive corners of the selection; only setSelectedinfo(int,int,int,int) puts them in
	 * min/max order and widens them for merged cells.
	 */
	private SelectedInfo selectedinfo = new SelectedInfo(0, 0, 0, 0);
	private ReportStyle style;
	private List<Param> keywordlist = new ArrayList<Param>();
	private ReportState state = new ReportState();
	/**
	 * Which period tab calculation reads and writes, and which tab getVariable reads.
	 */
	private int currentTabIndex = 0;
	private int maxTabs = 1;
	private PageConfig pageConfig = new PageConfig();
	boolean isDirty;
	String reportName = "";
	String accountsetid = "";
	String accyear = "";
	String userid = "";
	String username = "";
	String reportType = "";
	boolean incunrec=false;// 是否包括往来户

	/**
	 * 获取单元格数量
	 * 
	 * @return
	 */
	public int getCellCount() {
		// Counts keys rather than distinct cells, so a 2x2 merged cell adds 4.
		return cellmap.size();
	}

	/**
	 * 获取单元格
	 * 
	 * @return
	 */
	public Cell[] getCells() {
		// A merged cell is returned once for each key it covers.
		return cellmap.values().toArray(new Cell[cellmap.size()]);

	}
	
	public String [] getCellKeys(Cell cell){
		// Lists keys column by column, at index i*rowSpan+j. For row 2, col 1, rowSpan 2, colSpan
		// 3 it gives 2#1, 3#1, 2#2, 3#2, 2#3, 3#3.
		String[] sRet = new String[cell.rowSpan*cell.colSpan];
		for(int i=0;i<cell.colSpan;i++){
			for(int j=0;j<cell.rowSpan;j++){
				sRet[i*cell.rowSpan+j] = getCellKey(j+cell.row, i+cell.col);
			}
		}
		return sRet;
	}

	/**
	 * 添加单元格
	 * 
	 * @param cell
	 */
	public void addCell(Cell cell) {
		// Null is ignored. Each covered key is pointed at this cell, replacing whatever was there.
		// Keys the cell covered before are not cleared, so unMerge removes them first. The bounds
		// grow to the cell's exclusive end: col 12 with colSpan 2 raises maxcol to at least 14.
		if (cell != null) {
			for(String s : getCellKeys(cell)){
				cellmap.put(s, cell);
			}
			int coltmp = cell.getCol() + cell.colSpan;
			int rowtmp = cell.getRow() + cell.rowSpan;
			maxcol = Math.max(coltmp, maxcol);
			maxrow = Math.max(rowtmp, maxrow);
		}

	}
	
	/**
	 * 获取一个单元格 如果为null则新建并放入
	 * @param row
	 * @param col
	 * @return
	 */
	public Cell getCell(int row,int col){
		// Reading creates and stores a new cell at an empty position, so scanning a range fills
		// the map. maxrow and maxcol are not updated here.
		Cell cell = cellmap.get(getCellKey(row, col));
		if(cell == null){
			cell = new Cell(row,col);
			cellmap.put(getCellKey(row, col), cell);
		}
		return cell;
	}

	/**
	 * 删除单元格
	 * @param key
	 */
	public void remove(String key) {
			// Removes only this key; a merged cell stays registered under its other keys.
			cellmap.remove(key);
	}
	
	
	public Cell getFirstSelectedCell(){
		// Uses the top-left corner of the selection. Inside a merged area this returns the merged
		// cell that owns that key.
		int startcol = Math.min(selectedinfo.getStartcol(),
				selectedinfo.getEndcol());
		int startrow = Math.min(selectedinfo.getStartrow(),
				selectedinfo.getEndrow());

		return getCell(startrow,startcol);
	}

	/**
	 * 获取行高,没有返回默认高
	 * 
	 * @param row
	 * @return
	 */
	public int getRowHeight(int row) {
		// Returns the stored override if there is one, otherwise defaultCellHeight.
		Integer key = row;
		return rowheightMap.containsKey(key) ? rowheightMap.get(key)
				: defaultCellHeight;
	}

	/**
	 * 获取列宽,没有返回默认宽
	 * 
	 * @param col
	 * @return
	 */
	public int getColWidth(int col) {
		Integer key = col;

		return colwidthMap.containsKey(key) ? colwidthMap.get(key)
				: defaultCellWidth;
	}

	/**
	 * 用户设置行高度
	 * 
	 * @param height
	 */
	public void setRowHeight(int row, int height) {
		// The event's old value bundles the row and its previous height, with false here where
		// setColWidth passes true.
		int h = getRowHeight(row);
		rowheightMap.put(row, height);
		this.firePropertyChange("rowheight", new DataWrap(row,h, false), height);
	}

	/**
	 * Same as setRowHeight but fires no event.
	 */
	public void setRowHeightDirect(int row, int height) {
		rowheightMap.put(row, height);
	}

	/**
	 * 用户设置列宽度
	 * 
	 * @param width
	 */
	public void setColWidth(int col, int width) {
		// The old value bundles the column and its previous width, with true here where rows pass
		// false.
		int w = getColWidth(col);
		colwidthMap.put(col, width);
		this.firePropertyChange("colwidth", new DataWrap(col,w, true), width);
	}

	public void setColWidthDirect(int col, int width) {
		colwidthMap.put(col, width);
	}
	
	/**
	 * 获取当前选择的单元格 行优先排序
	 * 
	 * @return
	 */
	public Cell[] getSelectedCell() {
		// Normalises the corners and scans row by row, creating empty cells as it goes. A cell
		// already in the list is skipped, so a merged cell is listed once, at the first position
		// where it appears.
		List<Cell> list = new ArrayList<Cell>();
		int startcol = Math.min(selectedinfo.getStartcol(), selectedinfo
				.getEndcol());
		int startrow = Math.min(selectedinfo.getStartrow(), selectedinfo
				.getEndrow());
		int endcol = Math.max(selectedinfo.getStartcol(), selectedinfo
				.getEndcol());
		int endrow = Math.max(selectedinfo.getStartrow(), selectedinfo
				.getEndrow());
		for (int row = startrow; row <= endrow; row++) {
			for (int col = startcol; col <= endcol; col++) {
				Cell c = getCell(row, col);
				if (!list.contains(c)) {
					list.add(c);
				}
			}
		}
		return list.toArray(new Cell[list.size()]);
	}

	/**
	 * 获取当前选择信息的显示信息
	 * 
	 * @return
	 */
	public String getSelectedInfoDisplayString() {
		int startcol = Math.min(selectedinfo.getStartcol(), selectedinfo
				.getEndcol());
		int startrow = Math.min(selectedinfo.getStartrow(), selectedinfo
				.getEndrow());
		int endcol = Math.max(selectedinfo.getStartcol(), selectedinfo
				.getEndcol());
		int endrow = Math.max(selectedinfo.getStartrow(), selectedinfo
				.getEndrow());
		// A single position gives one name; a range gives "start:end" from the normalised corners.
		if (startcol == endcol && startrow == endrow) {
			return getCellName(startrow,startcol);
		} else {
			return getCellName(startrow,startcol) + ":"
					+ getCellName(endrow,endcol);
		}
	}

	/**
	 * 获得单元格名称
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	public String getCellName(int row, int col) {
		// Rows are zero-based inside the code and one-based in names, so row 0 is shown with
		// suffix 1.
		return ReportUtils.getColHeaderTextByInt(col) + (row + 1);
	}

	public void setSelectedinfo(int colStart, int rowStart, int colEnd,
			int rowEnd) {
		// After ordering the corners, the start moves to the anchor of the cell at the start
		// corner and the end moves to the far edge of the cell at the end corner. Example: the end
		// corner falls in a cell anchored at row 2, col 1 with rowSpan 2 and colSpan 3, so the end
		// widens to row 3, col 3. Only the two corner cells are checked.
		int startcol = Math.min(colStart, colEnd);
		int startrow = Math.min(rowStart, rowEnd);
		int endcol = Math.max(colStart, colEnd);
		int endrow = Math.max(rowStart, rowEnd);
		Cell cellstart = getCell(startrow, startcol);
		Cell cellend = getCell(endrow,endcol);
		if (cellstart != null) {
			startcol = Math.min(startcol, cellstart.getCol());
			startrow = Math.min(startrow, cellstart.getRow());
		}
		if (cellend != null) {
			endcol = Math.max(endcol, cellend.getCol() + cellend.colSpan
					- 1);
			endrow = Math.max(endrow, cellend.getRow() + cellend.rowSpan
					- 1);
		}
		// Snapshots are taken before and after the mutation so listeners get the previous range
		// instead of the object already changed.
		SelectedInfo old = selectedinfo.copy();
		selectedinfo.setEndcol(endcol);
		selectedinfo.setEndrow(endrow);
		selectedinfo.setStartcol(startcol);
		selectedinfo.setStartrow(startrow);
		SelectedInfo newvalue = selectedinfo.copy();
		this.firePropertyChange("selectedinfo", old, newvalue);
	}

	/**
	 * 合并已选择的单元格 如果色格超过1个的话
	 */
	public void merge() {
		// Needs at least two distinct cells. The first cell in row order takes spans of end minus
		// start plus 1 and is registered over the whole range, so rows 1 to 3 and cols 0 to 1 give
		// rowSpan 3 and colSpan 2. The other cells lose their keys. This assumes the stored
		// selection is already ordered.
		Cell[] cells = this.getSelectedCell();
		if (cells != null && cells.length > 1) {
			cells[0].setRowSpan(selectedinfo.getEndrow()
					- selectedinfo.getStartrow() + 1);
			cells[0].setColSpan(selectedinfo.getEndcol()
					- selectedinfo.getStartcol() + 1);
			addCell(cells[0]);
		}
	}

	/**
	 * 拆分合并单元格
	 */
	public void unMerge() {
		// The covered keys are computed while the spans are still large, then removed. The cell is
		// reset to 1x1 and re-added only at its anchor, so the other positions stay empty until
		// getCell creates fresh cells there.
		Cell[] cells = this.getSelectedCell();
		for (Cell c : cells) {
			if (c.getColSpan() > 1 || c.getRowSpan() > 1) {
				String[] keys = this.getCellKeys(c);
				for(String key : keys){
					cellmap.remove(key);
				}
				c.setColSpan(1);
				c.setRowSpan(1);
				addCell(c);
			}
		}
	}

	/**
	 * 判断给定单元格是否可编辑
	 * 
	 * @param cell
	 * @return
	 */
	public boolean isEditable(Cell cell) {
		// Null is not editable; cell types 3 and 4 are read-only; every other type, including
		// unknown ones, is editable.
		if (cell == null) {
			return false;
		}
		switch (cell.getCellType()) {
		case 1: {
			return true;
		}
		case 2: {
			return true;
		}
		case 3: {
			return false;
		}
		case 4: {
			return false;
		}
		default:
			return true;
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * PropertyChangeSupport sends nothing when the old and new values are equal and non-null.
	 */
	protected void firePropertyChange(String prop, Object oldValue,
			Object newValue) {
		listeners.firePropertyChange(prop, oldValue, newValue);
	}

	/**
	 * Example: row 2, col 5 gives "2#5".
	 */
	public String getCellKey(int row, int col) {
		return row + "#" + col;
	}

	/**
	 * Cells that hold formulas, rebuilt by calcdesign. The private calc walks it to recompute
	 * cells that depend on the cell just computed.
	 */
	private Map<String,Cell> exprCellMap = new HashMap<String,Cell>();
	
	public Map<String, Cell> getExprCellMap() {
		return exprCellMap;
	}

	public void setExprCellMap(Map<String, Cell> exprCellMap) {
		this.exprCellMap = exprCellMap;
	}

	public Map<Integer, Integer> getRowheightMap() {
		return rowheightMap;
	}

	public void setRowheightMap(Map<Integer, Integer> rowheightMap) {
		this.rowheightMap = rowheightMap;
	}

	public Map<Integer, Integer> getColwidthMap() {
		return colwidthMap;
	}

	public void setColwidthMap(Map<Integer, Integer> colwidthMap) {
		this.colwidthMap = colwidthMap;
	}

	public int getMaxrow() {
		return maxrow;
	}

	/**
	 * Fires "maxrow"; setMaxrowDirect changes the value silently.
	 */
	public void setMaxrow(int row) {
		int oldvalue = this.maxrow;
		this.maxrow = row;
		this.firePropertyChange("maxrow", oldvalue, row);
	}
	public void setMaxrowDirect(int row) {
		this.maxrow = row;
	}

	public int getMaxcol() {
		return maxcol;
	}

	/**
	 * Fires "maxcol"; setMaxcolDirect changes the value silently.
	 */
	public void setMaxcol(int col) {
		int oldvalue = this.maxcol;
		this.maxcol = col;
		this.firePropertyChange("maxcol", oldvalue, col);
	}

	public void setMaxcolDirect(int col) {
		this.maxcol = col;
	}

	public int getDefaultCellWidth() {
		return defaultCellWidth;
	}

	public void setDefaultCellWidth(int defaultCellWidth) {
		this.defaultCellWidth = defaultCellWidth;
	}

	public int getDefaultCellHeight() {
		return defaultCellHeight;
	}

	public void setDefaultCellHeight(int defaultCellHeight) {
		this.defaultCellHeight = defaultCellHeight;
	}

	public int getSelColStart() {
		return selectedinfo.getStartcol();
	}

	/**
	 * The raw selection setters store values as given, with no ordering, merged-cell widening or
	 * event.
	 */
	public void setSelColStart(int selColStart) {
		selectedinfo.setStartcol(selColStart);
	}

	public int getSelRowStart() {
		return selectedinfo.getStartrow();
	}

	public void setSelRowStart(int selRowStart) {
		selectedinfo.setStartrow(selRowStart);
	}

	public int getSelColEnd() {
		return selectedinfo.getEndcol();
	}

	public void setSelColEnd(int selColEnd) {
		selectedinfo.setEndcol(selColEnd);
	}

	public int getSelRowEnd() {
		return selectedinfo.getEndrow();
	}

	public void setSelRowEnd(int selRowEnd) {
		selectedinfo.setEndrow(selRowEnd);
	}

	public ReportStyle getStyle() {
		return style;
	}

	public void setStyle(ReportStyle style) {
		this.style = style;
	}

	public Map<String, Cell> getCellmap() {
		return cellmap;
	}

	/**
	 * The whole map is replaced; maxrow, maxcol, exprCellMap and paramMap are not recomputed.
	 */
	public void setCellmap(Map<String, Cell> cellmap) {
		this.cellmap = cellmap;
	}

	public List<Param> getKeywordlist() {
		return keywordlist;
	}

	public void setKeywordlist(List<Param> keywordlist) {
		this.keywordlist = keywordlist;
	}

	/**
	 * 打印所有单元格信息，调试命令
	 */
	public void dump() {
		for (Cell cell : this.cellmap.values()) {
			cell.dump();
		}
	}

	/**
	 * Returns the current tab's real value only after the cell has been computed; a missing or
	 * not-yet-computed cell yields null.
	 */
	public String getVariable(String name) {
		Cell cell = getCellbyName(name);
		if (cell != null && cell.isComputed()) {
			return cell.getRealvalue(currentTabIndex);
		} else {
			return null;
		}
	}

	/**
	 * Splits the name into leading column text and a trailing one-based row number. A trailing 12
	 * gives row index 11. The map is read directly, so an absent cell gives null and nothing is
	 * created.
	 */
	public Cell getCellbyName(String cellName) {

		int row = ReportUtils.getNumberAtStringEnd(cellName) - 1;
		int col = ReportUtils.getColIndexByString(ReportUtils
				.getStrAtStart(cellName));
		return cellmap.get(getCellKey(row, col));
	}

	/**
	 * Read and read-print modes download stored values; open-saved mode succeeds without
	 * computing. Other modes first look for formula loops, show each one on its own line and
	 * return false if any exist. Any exception is logged, a leading "-ERROR:" is stripped from its
	 * message, the message is shown, and false is returned.
	 */
	public boolean calc(){
		try {
			if (this.isRead() || this.isReadPrint()) {
				this.calcread();
				return true;
			} else if(this.isOpenSaved()){
				return true;
			}
			else{
				Set<String> set = Loop.findloop(this);
				if(set.size()>0){
					String loops="";
					for(String s : set){
						loops += s+"\r\n";
					}
					CMessageDialog.errorMessage("错误","公式存在循环依赖\r\n"+loops);
					return false;
				}
				ReportCalcHelper.calc(this);
				return true;
			}
		} catch (Exception e) {
			logger.error("error", e);
			String s = e.getMessage();
			if (s != null && s.startsWith("-ERROR:")) {
				s = s.substring("-ERROR:".length());
			}
			CMessageDialog.infoMessage("提示：", s);
			return false;
		}
	}

	public void calcread()throws Exception {

			ReportDBStore.download(this);

	}

	/**
	 * exprCellMap is rebuilt first so dependent-cell propagation uses the current formulas. The
	 * report is placed in ReportHoder while the calculator runs, and every grid position is
	 * computed through getCell, creating cells where none exist. A merged cell is computed once
	 * for each key it covers.
	 */
	public void calcdesign() {
		exprCellMap.clear();
		for (Cell cell : this.cellmap.values()) {
			if(cell.isExpr()){
				exprCellMap.put(this.getCellKey(cell.row, cell.col), cell);
			}
		}
		ReportHoder.setReport(this);
		ReportCalculator calc = new ReportCalculator(this);
		for (int row = 0; row < maxrow; row++) {
			for (int col = 0; col < maxcol; col++) {
				Cell cell = getCell(row,col);
				calc(cell,calc);
			}
		}
		ReportHoder.remove();
	}
	/**
	 * 计算单个单元格
	 */
	public void calc(Cell cell){
		// Reuses exprCellMap as it stands and does not rebuild it, so formula cells added since
		// the last calcdesign are not propagated to.
		ReportHoder.setReport(this);
		ReportCalculator calc = new ReportCalculator(this);
		calc(cell,calc);
		ReportHoder.remove();
		
	}
	
	/**
	 * Computes the current tab's value. Only formula cells store it as the real value, but every
	 * cell gets it as the shown value and is marked computed. Each formula cell that references
	 * this cell is then recomputed recursively, so a cell reachable by several paths is computed
	 * several times.
	 */
	private void calc(Cell cell,ReportCalculator calc){
		String s = calc.calc(cell, currentTabIndex);
		if(cell.isExpr()){
			cell.setRealvalue(currentTabIndex,s);
		}
		cell.setShowvalue(currentTabIndex, s);
		cell.setComputed(true);
		for(Cell c : exprCellMap.values()){
			if(c.isRef(cell)){
				calc(c,calc);
			}
		}
	}

	public void setCellStyle(Cell cell, CellStyle cellStyle) {
		cell.getCellStyle();
		cell.setCellStyle(cellStyle);
	}

	public SelectedInfo getSelectedinfo() {
		return selectedinfo;
	}

	public void setSelectedinfo(SelectedInfo selectedinfo) {
		this.selectedinfo = selectedinfo;
	}

	public ReportState getState() {
		return state;
	}

	public void setState(ReportState state) {
		this.state = state;
	}

	public boolean isDesign() {
		if (this.state.getModel() == ReportState.MODEL_DESIGN) {
			return true;
		}
		return false;
	}

	public boolean isData() {
		if (this.state.getModel() == ReportState.MODEL_DATA) {
			return true;
		}
		return false;
	}

	public boolean isPrint() {
		if (this.state.getModel() == ReportState.MODEL_PRINT) {
			return true;
		}
		return false;
	}

	public boolean isRead() {
		if (this.state.getModel() == ReportState.MODEL_READ) {
			return true;
		}
		return false;
	}
	public boolean isOpenSaved() {
		if (this.state.getModel() == ReportState.MODEL_OPENSAVED) {
			return true;
		}
		return false;
	}
	public boolean isReadPrint() {
		if (this.state.getModel() == ReportState.MODEL_READ_PRINT) {
			return true;
		}
		return false;
	}

	public void setDesign() {
		this.setState(ReportState.MODEL_DESIGN);
	}

	public void setData() {
		this.setState(ReportState.MODEL_DATA);
	}

	public void setPrint() {
		this.setState(ReportState.MODEL_PRINT);
	}

	public void setRead() {
		this.setState(ReportState.MODEL_READ);
	}

	public void setReadPrint() {
		this.setState(ReportState.MODEL_READ_PRINT);
	}

	public void setOpenSaved() {
		this.setState(ReportState.MODEL_OPENSAVED);
	}

	/**
	 * 修改报表状态 会触发属性state事件
	 * 
	 * @param model
	 */
	private void setState(int model) {
		// Setting the mode it already has does nothing and fires nothing. Otherwise "state" is
		// fired with copies taken before and after the change.
		if (this.state.getModel() == model) {
			return;
		}
		ReportState old = this.state.copy();
		this.state.setModel(model);
		ReportState newvalue = this.state.copy();
		this.firePropertyChange("state", old, newvalue);
	}

	/**
	 * Only the first selected cell is compared. If it already uses this font, the method returns
	 * even when other selected cells differ. The old value carries the selected cells and a list
	 * of their previous fonts in the same order.
	 */
	public void setFontName(String fontname) {
		Cell firstcell  = this.getFirstSelectedCell();
		if (firstcell.getCellStyle().getFontName().equals(fontname)) {
			return;
		}
		Cell[] cells = this.getSelectedCell();
		DataWrap old = new DataWrap();
		old.setCells(cells);
		List<String> list = new ArrayList<String>();
		for (Cell cell : cells) {
			list.add(cell.getCellStyle().getFontName());
			cell.getCellStyle().setFontName(fontname);
		}
		old.setValue(list);
		this.firePropertyChange("cellstyle_fontname", old, fontname);
	}

	/**
	 * Same pattern as setFontName: the first cell decides whether anything changes, and previous
	 * styles are collected per cell.
	 */
	public void setFontStyle(int fontstyle) {
		Cell firstcell  = this.getFirstSelectedCell();
		if (firstcell.getCellStyle().getFontStyle() == fontstyle) {
			return;
		}
		Cell[] cells = this.getSelectedCell();
		DataWrap old = new DataWrap();
		old.setCells(cells);
		List<Integer> list = new ArrayList<Integer>();
		for (Cell cell : cells) {
			list.add(new Integer(cell.getCellStyle().getFontStyle()));
			cell.getCellStyle().setFontStyle(fontstyle);
		}
		old.setValue(list);

		this.firePropertyChange("cellstyle_fontstyle", old, new Integer(
				fontstyle));
	}

	/**
	 * Same pattern as setFontName, for font size.
	 */
	public void setFontSize(int fontsize) {
		Cell firstcell  = this.getFirstSelectedCell();
		if (firstcell.getCellStyle().getFontSize() == fontsize) {
			return;
		}
		Cell[] cells = this.getSelectedCell();
		DataWrap old = new DataWrap();
		old.setCells(cells);
		List<Integer> list = new ArrayList<Integer>();
		for (Cell cell : cells) {
			list.add(new Integer(cell.getCellStyle().getFontSize()));
			cell.getCellStyle().setFontSize(fontsize);
		}
		old.setValue(list);
		this.firePropertyChange("cellstyle_fontsize", old, new Integer(
				fontsize));
	}

	/**
	 * No early return here, so the event fires even when the alignment is unchanged.
	 */
	public void setCellAlign(int align) {
		Cell[] cells = this.getSelectedCell();
		DataWrap old = new DataWrap();
		old.setCells(cells);
		List<Integer> list = new ArrayList<Integer>();
		for (Cell cell : cells) {
			list.add(new Integer(cell.getCellStyle().getTextHorAlign()));
			cell.getCellStyle().setTextHorAlign(align);
		}
		old.setValue(list);
		this.firePropertyChange("cellstyle_cellhalign", old, new Integer(
				align));

	}

	public void setCellstyleDouhao() {
		Cell[] cells = this.getSelectedCell();
		DataWrap old = new DataWrap();
		old.setCells(cells);
		List<Boolean> list = new ArrayList<Boolean>();
		// Toggles based on the first cell: every selected cell gets the opposite of the first
		// cell's comma flag. The old-value list repeats the first cell's prior flag for each cell.
		boolean b = cells[0].getCellStyle().isComma?false:true;
		for (Cell cell : cells) {
			list.add(!b);
			cell.getCellStyle().setComma(b);
		}
		old.setValue(list);
		this.firePropertyChange("cellstyle_douhao", old, b);
	}

	public void setCellstylePercent() {
		Cell[] cells = this.getSelectedCell();
		DataWrap old = new DataWrap();
		old.setCells(cells);
		List<Boolean> list = new ArrayList<Boolean>();
		// Same toggle rule as setCellstyleDouhao, for the percent flag.
		boolean b = cells[0].getCellStyle().isPercent?false:true;
		for (Cell cell : cells) {
			list.add(!b);
			cell.getCellStyle().setPercent(b);
		}
		old.setValue(list);
		this.firePropertyChange("cellstyle_%", old, b);

	}

	public void setCellstyleSymbol() {
		Cell[] cells = this.getSelectedCell();
		DataWrap old = new DataWrap();
		old.setCells(cells);
		List<Boolean> list = new ArrayList<Boolean>();
		// Same toggle rule as setCellstyleDouhao, for the symbol flag.
		boolean b = cells[0].getCellStyle().isSymbol?false:true;
		for (Cell cell : cells) {
			list.add(!b);
			cell.getCellStyle().setSymbol(b);
		}
		old.setValue(list);

		this.firePropertyChange("cellstyle_$", old, b);

	}
	/**
	 * Widths right of the deleted column shift one step left. In the deleted column, one-column
	 * cells anchored there are dropped. A merged cell anchored further left loses one column,
	 * handled only at its anchor row so it shrinks once. Cells anchored right of the column then
	 * move left one step, scanning left to right, and are re-registered. Finally maxcol drops by
	 * one.
	 */
	public void delcol(){
		int col = this.getFirstSelectedCell().getCol();
		for(int i=col+1;i<maxcol;i++){
			colwidthMap.put(i-1, getColWidth(i));
		}
		for(int r=0;r<maxrow;r++){
			String key = getCellKey(r, col);
			if(cellmap.containsKey(key)){
				Cell cell = cellmap.get(key);
				if(cell.getCol() == col&&cell.getColSpan()==1){
					cellmap.remove(key);
				}else if(cell.getColSpan()>1&&cell.getCol()<col&&r==cell.getRow()){
					cell.setColSpan(cell.getColSpan()-1);
					addCell(cell);
				}
			}
		}
		for(int r=0;r<maxrow;r++){
			for(int c=col+1;c<maxcol;c++){
				String key = getCellKey(r, c);
				if(cellmap.containsKey(key)){
					Cell cell = cellmap.get(key);
					if(cell.getCol()==c&&cell.getRow()==r){
						cell.setCol(c-1);
						addCell(cell);
					}
				}
			}
			
		}
		
		
		
		maxcol--;
		
	}
	/**
	 * Mirror of delcol for rows. The merged-cell check requires the cell's anchor column, so a
	 * cell spanning several columns shrinks only once.
	 */
	public void delrow(){
		int row = this.getFirstSelectedCell().getRow();
		for(int i=row+1;i<maxrow;i++){
			rowheightMap.put(i-1, getRowHeight(i));
		}
		for(int c=0;c<maxcol;c++){
			String key = getCellKey(row, c);
			if(cellmap.containsKey(key)){
				Cell cell = cellmap.get(key);
				if(cell.getRow() == row&&cell.getRowSpan()==1){
					cellmap.remove(key);
				}else if(cell.getRow()<row&&cell.getRowSpan()>1&&cell.getCol()==c){
					cell.setRowSpan(cell.getRowSpan()-1);
					addCell(cell);
				}
			}
		}
		for(int r=row+1;r<maxrow;r++){
			for(int c=0;c<maxcol;c++){
				String key = getCellKey(r, c);
				if(cellmap.containsKey(key)){
					Cell cell = cellmap.get(key);
					if(cell.getRow()==r&&cell.getCol()==c){
						cell.setRow(r-1);
						addCell(cell);
					}
				}
			}
			
		}
		
		
		
		maxrow--;
		
	}
	/**
	 * Widths are copied right to left so none is overwritten before it has been read. The width at
	 * the new column is then cleared so it falls back to the default. Cells are shifted right
	 * starting from the far end. In the new column, merged cells anchored further left are widened
	 * only at their last row; their earlier rows in that column were already removed by this loop,
	 * and addCell then re-registers all of them. Every other key in the column is removed.
	 */
	public void insertcol(){
		int col = this.getFirstSelectedCell().getCol();
		int oldmaxcol = maxcol;
		maxcol++;
		for(int i=oldmaxcol-1;i>=col;i--){
			colwidthMap.put(i+1, getColWidth(i));
		}
		colwidthMap.remove(col);
		for(int r=0;r<maxrow;r++){
			
			for(int c=oldmaxcol-1;c>=col;c--){
				String key = getCellKey(r, c);
				if(cellmap.containsKey(key)){
					Cell cell = cellmap.get(key);
					if(cell.getCol()==c&&cell.getRow() == r){
						cell.setCol(cell.getCol()+1);
						addCell(cell);
					}
				}
				
			}
			
		}
		for(int r=0;r<maxrow;r++){
			String key = getCellKey(r, col);
			if(cellmap.containsKey(key)){
				Cell cell = cellmap.get(key);
				if(cell.getColSpan()==1){
					cellmap.remove(key);
				}else if(cell.getCol()<col&&cell.getColSpan()>1&&r==cell.getRow()+cell.getRowSpan()-1){
					cell.setColSpan(cell.getColSpan()+1);
					addCell(cell);
				}
				else{
					cellmap.remove(key);
				}
			}
		}
		
		
		
		
	}
	/**
	 * Mirror of insertcol for rows. A merged cell crossing the new row is extended at its last
	 * column, after its earlier keys in that row have been cleared.
	 */
	public void insertrow(){
		int row = this.getFirstSelectedCell().getRow();
		int oldmaxrow = maxrow;
		maxrow++;
		for(int i=oldmaxrow-1;i>=row;i--){
			rowheightMap.put(i+1, getRowHeight(i));
		}
		rowheightMap.remove(row);
		
		for(int r=oldmaxrow-1;r>=row;r--){
			for(int c=0;c<maxcol;c++){
				String key = getCellKey(r, c);
				if(cellmap.containsKey(key)){
					Cell cell = cellmap.get(key);
					if(cell.getRow()==r&&cell.getCol() == c){
						cell.setRow(r+1);
						addCell(cell);
					}
				}
			}
		}
		for(int c=0;c<maxcol;c++){
			String key = getCellKey(row, c);
			if(cellmap.containsKey(key)){
				Cell cell = cellmap.get(key);
				if(cell.getRowSpan()==1){
					cellmap.remove(key);
				}else if(cell.getRow()<row&&cell.getRowSpan()>1&&cell.getCol()+cell.getColSpan()-1==c){
					cell.setRowSpan(cell.getRowSpan()+1);
					addCell(cell);
				}
				else{
					cellmap.remove(key);
				}
			}
		}
		
		
	}

	public int getCurrentTabIndex() {
		return currentTabIndex;
	}

	/**
	 * Fires "currentTabIndex" with the old and new index.
	 */
	public void setCurrentTabIndex(int currentTabIndex) {
		int oldvalue = this.currentTabIndex;
		this.currentTabIndex = currentTabIndex;
		this.firePropertyChange("currentTabIndex", oldvalue, currentTabIndex);
	}

	public int getMaxTabs() {
		return maxTabs;
	}

	public void setMaxTabs(int maxTabs) {
		this.maxTabs = maxTabs;
	}

	public PageConfig getPageConfig() {
		return pageConfig;
	}

	public void setPageConfig(PageConfig pageconfig) {
		this.pageConfig = pageconfig;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	public Map<String, Param> getParamMap() {
		return paramMap;
	}

	public void setParamMap(Map<String, Param> paramMap) {
		this.paramMap = paramMap;
	}
	/**
	 * The first other cell holding an equal parameter has its parameter cleared, which expects
	 * that key to exist in cellmap. The parameter is then attached here and recorded under this
	 * cell's anchor key.
	 */
	public void addParam(Cell cell,Param p){
		for(String key :paramMap.keySet()){
			Param param = paramMap.get(key);
			if(param.equals(p)){
				this.getCellmap().get(key).setParam(null);
				break;
			}
		}
		cell.setParam(p);
		paramMap.put(getCellKey(cell.getRow(), cell.getCol()), p);
	}
	/**
	 * Only the first cell with an equal parameter is affected: its parameter, value and per-tab
	 * shown values are cleared, and its entry is dropped. If no cell matches, nothing changes.
	 */
	public void removeParam(Param p){
		String keytmp = "";
		for(String key :paramMap.keySet()){
			Param param = paramMap.get(key);
			if(param.equals(p)){
				this.getCellmap().get(key).setParam(null);
				this.getCellmap().get(key).setValue("");
				this.getCellmap().get(key).setShowValueMap(new HashMap<>());
				keytmp = key;
				break;
			}
		}
		if(keytmp.length()>0){
			paramMap.remove(keytmp);
		}
		
	}
	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getAccountsetid() {
		return accountsetid;
	}

	public void setAccountsetid(String accountsetid) {
		this.accountsetid = accountsetid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAccyear() {
		return accyear;
	}

	public void setAccyear(String accyear) {
		this.accyear = accyear;
	}

	public String getReportType() {
		return reportType;
	}
	
	public boolean isIncunrec() {
		return incunrec;
	}

	public void setIncunrec(boolean incunrec) {
		this.incunrec = incunrec;
	}

	/**
	 * Calls equals on the argument, so a null type throws before any tab count is set.
	 */
	public void setReportType(String reportType) {
		this.reportType = reportType;
		if(reportType.equals(TYPE_MONTH)){
			this.setMaxTabs(12);
		}
		else if(reportType.equals(TYPE_QUARTER)){
			this.setMaxTabs(4);
		}
		else if(reportType.equals(TYPE_HALFYEAR)){
			this.setMaxTabs(2);
		}
	}
	/**
	 * Sends the file in chunks of up to 100 KiB. Each request carries the name, the current
	 * operator's account set and year, the chunk length, the offset, and whether all bytes have
	 * been sent. For a 250,000-byte file with full reads, the offsets are 0, 102400 and 204800,
	 * and only the last chunk says finished. An empty file sends nothing. Any reply not starting
	 * with "+OK" throws with the reply text.
	 */
	public static void upload(File planfile,String reportname)throws Exception{
		int length = (int) planfile.length();
		int buflen = 1024*100;
		byte[] buf = new byte[buflen];
		int startpos = 0;
		FileInputStream fin =null;
		try{
			fin = new FileInputStream(planfile);
		while (length > 0) {
			ClientRequest req = new ClientRequest("npclient:上传报表");
			ParamCommand pcmd = new ParamCommand();
			req.addCommand(pcmd);
			int rd = fin.read(buf);
			pcmd.addParam("reportfilename", reportname);
			pcmd.addParam("accountsetid",TUserinfo.getCurrentoperator()
					.getAccountsetid());
			pcmd.addParam("accyear",TUserinfo.getCurrentoperator()
					.getAccyear());
			pcmd.addParam("length",String.valueOf(rd));
			pcmd.addParam("startpos",String.valueOf(startpos));
			startpos += rd;
			length -=rd;
			pcmd.addParam("finished",length==0?"true":"false");

			BinfileCommand bincmd = new BinfileCommand(buf, 0, rd);
			req.addCommand(bincmd);
			ServerResponse resp = SendHelper.sendRequest(req);
			String resultcmd = resp.getCommand();
			if(!resultcmd.startsWith("+OK")){
				throw new Exception(resultcmd);
			}
		}

	}finally{
		if(fin!=null){
			fin.close();
		}}
}
	public static File downloadPrintplan(File planfile) throws Exception {
		// Sends the local file's MD5, or the "not exists" marker, so the server can compare it
		// with its copy.
		String clientmd5 = "not exists";
		if (planfile.exists()) {
			clientmd5 = MD5Helper.MD5(planfile);
		}

		// ////////以下循环下载，直到完成////////
		int startpos = 0;
		planfile.getParentFile().mkdirs();
		String finished;
		do {
			ClientRequest req = new ClientRequest("npclient:下载报表");
			ParamCommand pcmd = new ParamCommand();
			req.addCommand(pcmd);
			pcmd.addParam("reportfilename", planfile.getName());
			pcmd.addParam("clientmd5", clientmd5);
			pcmd.addParam("accountsetid", TUserinfo.getCurrentoperator()
					.getAccountsetid());
			pcmd.addParam("accyear", TUserinfo.getCurrentoperator()
					.getAccyear());
			pcmd.addParam("startpos", String.valueOf(startpos));
			ServerResponse resp = SendHelper.sendRequest(req);
			String respstr = resp.getCommand();
			if (respstr.startsWith("-ERROR")) {
				// ////////远程逻辑出错误////////
				throw new Exception(respstr);
			}
			// The reply's second command carries the chunk length and finished flag; the third
			// carries the bytes.
			ParamCommand respcmd = (ParamCommand) resp.commandAt(1);
			int length = Integer.parseInt(respcmd.getValue("length"));
			finished = respcmd.getValue("finished");
			// A zero length ends the download and leaves the local file as it is.
			if (length == 0) {
				// ////////远程判断为已完成则退出////////
				return planfile;
			}
			FileOutputStream fout = null;
			try {
				planfile.getParentFile().mkdirs(); // 先创建目录
				// The first chunk truncates the file and later chunks append, following the
				// running offset.
				fout = new FileOutputStream(planfile, startpos != 0);
				BinfileCommand bcmd = (BinfileCommand) resp.commandAt(2);
				fout.write(bcmd.getBindata());
			} finally {
				if (fout != null)
					fout.close();
			}
			startpos += length;
		} while (!finished.equals("true"));
		return planfile;
	}
	/**
	 * Flag stored only through its setter and getter.
	 */
	boolean exprCellChanged = false;
	public void setExprCellChanged(boolean b){
		this.exprCellChanged = b;
	}
	public boolean isExprCellChanged(){
		return exprCellChanged;
	}
	/**
	 * Flag stored only through its setter and getter.
	 */
	boolean modify = false;
	public void setModify(boolean b){
		this.modify = b;
	}
	public boolean isModify(){
		return modify;
	}
	/**
	 * Scale factor, 1 by default, stored only through its setter and getter.
	 */
	double scalerate = 1;

	public void setScalerate(double scalerate) {
		this.scalerate = scalerate;
	}

	public double getScalerate() {
		return scalerate;
	}

}
