/*
 * Holds a spreadsheet-style report grid in memory, along with the editing operations on it. Cells
 * live in a map keyed by row and column. A merged cell is stored under every position it covers,
 * so structural edits remove all its keys, change its origin or span, and register it again
 * through addCell, which also grows the grid bounds. A rectangular selection drives merge,
 * unmerge, the style toggles and row or column insertion and deletion, and these start from the
 * selection's top-left cell. Recalculation runs a cell through a ReportCalculator, then follows
 * formula cells that reference it, using a shared path set to stop on reference loops.
 */
package com.callebex.tfn.rpt.client.report.model;

import com.google.gson.Gson;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.calc.ReportCalculator;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;
import com.callebex.tfn.rpt.client.report.nreport.event.EventManager;
import com.callebex.tfn.rpt.client.report.nreport.event.SelectInfoChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Report {

	private Map<String, Cell>	cellmap				= new HashMap<String, Cell>();								// Key为行序号和列序号的组合，如1#2
	private Map<String, Cell>	exprCellMap			= new HashMap<String, Cell>();								// 该Map里只保存含公式的标准单元格
	/**
	 * Only rows given an explicit height appear here; getRowHeight falls back to
	 * defaultCellHeight, and insertrow and delrow shift the entries along with the rows.
	 */
	private Map<Integer, Integer>	rowheightMap		= new HashMap<Integer, Integer>();
	/**
	 * Only columns given an explicit width appear here; getColWidth falls back to
	 * defaultCellWidth, and insertcol and delcol shift the entries along with the columns.
	 */
	private Map<Integer, Integer>	colwidthMap			= new HashMap<Integer, Integer>();
	private int					maxrow				= 25;									// 当前设计模式下最大行数
	private int					maxcol				= 13;									// 当前设计模式下最大列数
	private int					defaultCellWidth	= 72;
	private int					defaultCellHeight	= 20;

	/**
	 * Selection corners in cell coordinates; setSelectedinfo stores them with start not after end,
	 * but the single-field setters further down write values as given.
	 */
	private SelectedInfo		selectedinfo		= new SelectedInfo(0, 0, 0, 0);
	private ReportStyle			style;
	private List<Param>			keywordlist			= new ArrayList<Param>();
	private ReportState			state				= new ReportState();
	private PageConfig			pageConfig			= new PageConfig();
	
	boolean isDirty;	// 是否被操作过

	/**
	 * Counts map keys, not distinct cells, so a merged cell of 2 by 3 adds six to the count.
	 */
	public int getCellCount() {
		return cellmap.size();
	}

	/**
	 * A merged cell appears once per covered position, since values() has one entry per key.
	 */
	public Cell[] getCells() {
		return cellmap.values().toArray(new Cell[cellmap.size()]);
	}

	/**
	 * Lists the keys of every position a cell covers, column by column: a cell at row 2, column 1
	 * with rowSpan 2 and colSpan 3 yields 2#1, 3#1, 2#2, 3#2, 2#3, 3#3.
	 */
	public String[] getCellKeys( Cell cell ) {
		String[] sRet = new String[cell.rowSpan*cell.colSpan];
		for (int i = 0; i < cell.colSpan; i++) {
			for (int j = 0; j < cell.rowSpan; j++) {
				sRet[i*cell.rowSpan+j] = getCellKey(j + cell.row, i + cell.col);
			}
		}

		return sRet;
	}

	/**
	 * 加入Cell至报表
	 * 
	 * @param cell
	 */
	public void addCell( Cell cell ) {
		if (cell != null) {
			String[] keys = getCellKeys(cell);	// 查找该单元格包含的所有共用单元格的key
			for (String s:keys) {
				// Later puts overwrite whatever Cell was mapped to a covered position, which is
				// how merge absorbs the cells inside its area.
				cellmap.put(s, cell);
			}
		}

		// 若单元格扩展后已超出maxcol, maxrow，则需要调整maxcol和maxrow
		
		int coltmp = cell.getCol() + cell.colSpan;
		int rowtmp = cell.getRow() + cell.rowSpan;

		// Bounds only grow here: a cell at column 12 with colSpan 2 gives 14, raising maxcol from
		// 13 to 14.
		maxcol = Math.max(coltmp, maxcol);
		maxrow = Math.max(rowtmp, maxrow);

	}

	/**
	 * 获取报表指定单元格，如果没有，则生成一个。
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	public Cell getCell( int row, int col ) {
		Cell cell = cellmap.get(getCellKey(row, col));
		// Reading an empty position creates and stores a fresh 1 by 1 cell, so grid scans such as
		// getSelectedCell and calcdesign fill the map with blank cells.
		if (cell == null) {
			cell = new Cell(row, col);
			cellmap.put(getCellKey(row, col), cell);
		}
		return cell;
	}

	/**
	 * Drops only this one key; the other keys of a merged cell still point at it.
	 */
	public void remove( String key ) {
		cellmap.remove(key);
	}

	/**
	 * Unregisters every position covered under the cell's current origin and spans; callers run it
	 * before changing row, column or span, then call addCell to register the new area.
	 */
	private void removeCellKeys( Cell cell ) {
		for (String key : getCellKeys(cell)) {
			cellmap.remove(key);
		}
	}

	/**
	 * When the top-left position lies inside a merged cell, that merged cell is returned, and its
	 * own row and column may lie further up or left.
	 */
	public Cell getFirstSelectedCell() {
		int startcol = Math.min(selectedinfo.getStartcol(), selectedinfo.getEndcol());
		int startrow = Math.min(selectedinfo.getStartrow(), selectedinfo.getEndrow());

		return getCell(startrow, startcol);
	}

	public int getRowHeight( int row ) {
		Integer key = row;
		return rowheightMap.containsKey(key) ? rowheightMap.get(key) : defaultCellHeight;
	}

	public int getColWidth( int col ) {
		Integer key = col;
		return colwidthMap.containsKey(key) ? colwidthMap.get(key) : defaultCellWidth;
	}

	public void setRowHeight( int row, int height ) {
		rowheightMap.put(row, height);
	}

	public void setColWidth( int col, int width ) {
		getColWidth(col);
		colwidthMap.put(col, width);
	}

	public void setColWidthDirect( int col, int width ) {
		colwidthMap.put(col, width);
	}

	public Cell[] getSelectedCell() {

		List<Cell> list = new ArrayList<Cell>();

		int startcol = Math.min(selectedinfo.getStartcol(), selectedinfo.getEndcol());
		int startrow = Math.min(selectedinfo.getStartrow(), selectedinfo.getEndrow());
		int endcol = Math.max(selectedinfo.getStartcol(), selectedinfo.getEndcol());
		int endrow = Math.max(selectedinfo.getStartrow(), selectedinfo.getEndrow());

		// 全选时合并单元格只取一次
		if (startcol == 0 && startrow == 0 && endcol == (getMaxcol() - 1) && endrow == (getMaxrow() - 1)) {
			for (int row = startrow; row <= endrow; row++) {
				for (int col = startcol; col <= endcol; col++) {
					Cell c = getCell(row, col);
					if (!list.contains(c))
						list.add(c);
				}
			}
			return list.toArray(new Cell[list.size()]);
		} else {
			// Any other range gives one entry per position, so a merged cell repeats once per
			// covered position; the first entry is the top-left position, which merge and the
			// style toggles rely on.
			for (int row = startrow; row <= endrow; row++) {
				for (int col = startcol; col <= endcol; col++) {
					Cell c = getCell(row, col);
					list.add(c);
				}
			}
			return list.toArray(new Cell[list.size()]);
		}

	}

	/**
	 * A one-position selection gives a single cell name, anything larger gives start:end, both
	 * built by getCellName.
	 */
	public String getSelectedInfoDisplayString() {
		int startcol = Math.min(selectedinfo.getStartcol(), selectedinfo.getEndcol());
		int startrow = Math.min(selectedinfo.getStartrow(), selectedinfo.getEndrow());
		int endcol = Math.max(selectedinfo.getStartcol(), selectedinfo.getEndcol());
		int endrow = Math.max(selectedinfo.getStartrow(), selectedinfo.getEndrow());

		if (startcol == endcol && startrow == endrow) {
			return getCellName(startrow, startcol);
		} else {
			return getCellName(startrow, startcol) + ":" + getCellName(endrow, endcol);
		}
	}

	/**
	 * Column header text from ReportUtils followed by the 1-based row number, so row 0 shows as 1.
	 */
	public String getCellName( int row, int col ) {
		return ReportUtils.getColHeaderTextByInt(col) + (row + 1);
	}

	/**
	 * Takes column before row for each corner. The corners are ordered, then widened to cover
	 * merged cells found at the two corners: with a merged cell at row 1, column 1 spanning 2 by
	 * 2, a click on row 2, column 2 gives start (1,1) from the cell's origin and end (2,2) from 1
	 * + 2 - 1. Only the two corner positions are checked.
	 */
	public void setSelectedinfo( int colStart, int rowStart, int colEnd, int rowEnd ) {
		int startcol = Math.min(colStart, colEnd);
		int startrow = Math.min(rowStart, rowEnd);
		int endcol = Math.max(colStart, colEnd);
		int endrow = Math.max(rowStart, rowEnd);

		// Both lookups go through getCell, so they may create blank cells at the corners.
		Cell cellstart = getCell(startrow, startcol);
		Cell cellend = getCell(endrow, endcol);
		
		if (cellstart != null) {
			startcol = Math.min(startcol, cellstart.getCol());
			startrow = Math.min(startrow, cellstart.getRow());
		}

		if (cellend != null) {
			endcol = Math.max(endcol, cellend.getCol() + cellend.colSpan - 1);
			endrow = Math.max(endrow, cellend.getRow() + cellend.rowSpan - 1);
		}

		// old is captured before the four setters run and newvalue after them, so the
		// SelectInfoChangedEvent published through EventManager carries the selection before and
		// after the change.
		SelectedInfo old = selectedinfo.copy();
		selectedinfo.setEndcol(endcol);
		selectedinfo.setEndrow(endrow);
		selectedinfo.setStartcol(startcol);
		selectedinfo.setStartrow(startrow);
		SelectedInfo newvalue = selectedinfo.copy();
		
		EventManager.getInstance().publish(new SelectInfoChangedEvent(old,newvalue));
	}

	/**
	 * The top-left cell is made to span the whole selection and registered again, so every covered
	 * key maps to it and the other cells leave the map; selecting row 1, column 1 to row 2, column
	 * 3 gives rowSpan 2 and colSpan 3. Spans are end minus start plus one, which relies on start
	 * not being after end. A single position leaves the report unchanged.
	 */
	public void merge() {
		Cell[] cells = getSelectedCell();

		if (cells == null || cells.length <= 1) {
			// nothing to merge
		} else {
			cells[0].setRowSpan(selectedinfo.getEndrow() - selectedinfo.getStartrow() + 1);
			cells[0].setColSpan(selectedinfo.getEndcol() - selectedinfo.getStartcol() + 1);
			addCell(cells[0]);
		}
	}

	/**
	 * Each merged cell loses all its keys and is added back as 1 by 1 at its origin; freed
	 * positions stay empty until getCell creates blank cells there. A merged cell listed several
	 * times is handled once, since after the first pass its spans are 1.
	 */
	public void unMerge() {
		Cell[] cells = getSelectedCell();

		for (Cell c : cells) {
			if (c.getColSpan() > 1 || c.getRowSpan() > 1) {
				String[] keys = getCellKeys(c);
				for (String key : keys) {
					cellmap.remove(key);
				}
				c.setColSpan(1);
				c.setRowSpan(1);
				addCell(c);
			}
		}
	}

	/**
	 * 检查单元格设置是否可编辑
	 * 
	 * @param cell
	 * @return
	 */
	public boolean isEditable( Cell cell ) {
		// Null is not editable; cell types 3 and 4 are read-only, and every other type, including
		// unlisted ones, is editable.
		if (cell == null)
			return false;
		switch (cell.getCellType()) {
			case 1:
			case 2:
				return true;
			case 3:
			case 4:
				return false;
			default:
				return true;
		}
	}
	
	public String getCellKey( int row, int col ){
		return row + "#" + col;
	}
	
	
	/**
	 * Returned and replaced by reference; calcdesign clears and refills whatever map is held here.
	 */
	public Map<String, Cell> getExprCellMap() {
		return exprCellMap;
	}

	public void setExprCellMap( Map<String, Cell> exprCellMap ) {
		this.exprCellMap = exprCellMap;
	}

	public Map<Integer, Integer> getRowheightMap() {
		return rowheightMap;
	}

	public void setRowheightMap( Map<Integer, Integer> rowheightMap ) {
		this.rowheightMap = rowheightMap;
	}

	public Map<Integer, Integer> getColwidthMap() {
		return colwidthMap;
	}

	public void setColwidthMap( Map<Integer, Integer> colwidthMap ) {
		this.colwidthMap = colwidthMap;
	}

	public int getMaxrow() {
		return maxrow;
	}

	public void setMaxrow( int row ) {
		int oldvalue = this.maxrow;
		this.maxrow = row;
	}
	
	public void setMaxrowDirect( int row ) {
		this.maxrow = row;
	}

	public int getMaxcol() {
		return maxcol;
	}

	public void setMaxcol( int col ) {
		int oldvalue = maxcol;
		this.maxcol = col;
	}

	public void setMaxcolDirect( int col ) {
		this.maxcol = col;
	}

	public int getDefaultCellWidth() {
		return defaultCellWidth;
	}

	public void setDefaultCellWidth( int defaultCellWidth ) {
		this.defaultCellWidth = defaultCellWidth;
	}

	public int getDefaultCellHeight() {
		return defaultCellHeight;
	}

	public void setDefaultCellHeight( int defaultCellHeight ) {
		this.defaultCellHeight = defaultCellHeight;
	}

	/**
	 * These setters write one field each, without ordering the corners, widening to merged cells
	 * or publishing an event, unlike setSelectedinfo with four ints.
	 */
	public int getSelColStart() {
		return selectedinfo.getStartcol();
	}

	public void setSelColStart( int selColStart ) {
		selectedinfo.setStartcol(selColStart);
	}

	public int getSelRowStart() {
		return selectedinfo.getStartrow();
	}

	public void setSelRowStart( int selRowStart ) {
		selectedinfo.setStartrow(selRowStart);
	}

	public int getSelColEnd() {
		return selectedinfo.getEndcol();
	}

	public void setSelColEnd( int selColEnd ) {
		selectedinfo.setEndcol(selColEnd);
	}

	public int getSelRowEnd() {
		return selectedinfo.getEndrow();
	}

	public void setSelRowEnd( int selRowEnd ) {
		selectedinfo.setEndrow(selRowEnd);
	}

	public ReportStyle getStyle() {
		return style;
	}

	public void setStyle( ReportStyle style ) {
		this.style = style;
	}

	public Map<String, Cell> getCellmap() {
		return cellmap;
	}

	public void setCellmap( Map<String, Cell> cellmap ) {
		this.cellmap = cellmap;
	}

	public List<Param> getKeywordlist() {
		return keywordlist;
	}

	public void setKeywordlist( List<Param> keywordlist ) {
		this.keywordlist = keywordlist;
	}

	public void dump() {
		for (Cell cell : cellmap.values()) {
			cell.dump();
		}
	}

	/**
	 * Trailing number minus one gives the row, leading text the column. The map is read directly,
	 * so an empty position yields null instead of a new blank cell, and any position inside a
	 * merged cell yields that cell.
	 */
	public Cell getCellbyName( String cellName ) {
		int row = ReportUtils.getNumberAtStringEnd(cellName) - 1;
		int col = ReportUtils.getColIndexByString(ReportUtils.getStrAtStart(cellName));
		return cellmap.get(getCellKey(row, col));
	}

	// 重算读取模式
	public void calcread() throws Exception {
		// Delegates to ReportDBStore.download with this report; any exception it throws propagates
		// to the caller.
		ReportDBStore.download(this);
	}
	
	// 重算设计模式
	public void calcdesign() {
		// 重算前，重建只含公式单元格的Map
		exprCellMap.clear();
		for (Cell cell : cellmap.values()) {
			if (cell.isExpr()) {
				// Keyed by origin, so a merged cell enters once; cells without a formula are left
				// out, which limits the dependents scanned in calc.
				exprCellMap.put(getCellKey(cell.row, cell.col), cell);
			}	
		}

		ReportCalculator calc = new ReportCalculator(this);

		// Visits every position within the current bounds through getCell, so empty positions get
		// blank cells and a merged cell is recalculated once per covered position.
		for (int row = 0; row < maxrow; row++) {
			for (int col = 0; col < maxcol; col++) {
				Cell cell = getCell(row,col);				
				calc(cell, calc);
			}
		}
	}
	
	
	/**
	 * Uses a fresh calculator; dependents are found only in exprCellMap, so they reflect formula
	 * cells as of the last calcdesign.
	 */
	public void calc( Cell cell ) {
		ReportCalculator calc = new ReportCalculator(this);	
		calc(cell,calc);
	}
	
	/**
	 * Cells on the current recursion chain, shared by all calc calls on this report; being
	 * transient, Gson skips it by default.
	 */
	private transient Set<Cell> calcPath = new HashSet<Cell>();

	private void calc(Cell cell, ReportCalculator calc) {
		// The result goes to realvalue only for formula cells, while showvalue and the computed
		// flag are set for every cell.
		String s = calc.calc(cell);		// 计算当前单元格结果
		if (cell.isExpr()) {
			cell.setRealvalue(s);
		}
		cell.setShowvalue(s);
		cell.setComputed(true);
		
		// 根据依赖Map，获得依赖当前单元格的下一级依赖单元格，进行递归重算
		// A cell already being recalculated further up is skipped, so a loop of formulas ends.
		calcPath.add(cell);
		try {
			for (Cell c : exprCellMap.values()) {
				// If A and B each refer to the other, calc(A) puts A on the path and recalculates
				// B, and B skips A because A is still on the path. A cell reached through two
				// different chains is recalculated once per chain.
				if (c.isRef(cell) && !calcPath.contains(c)) {
					calc(c,calc);
				} 
			}
		} finally {
			// Removing in finally keeps the path empty between top-level calls even when the
			// calculator throws, so a later call is not blocked by a stale entry.
			calcPath.remove(cell);
		}
	}	

	public void setCellStyle( Cell cell, CellStyle cellStyle ) {
		CellStyle oldCellStyle = cell.getCellStyle();

		cell.setCellStyle(cellStyle);
	}

	public SelectedInfo getSelectedinfo() {
		return selectedinfo;
	}

	public void setSelectedinfo( SelectedInfo selectedinfo ) {
		this.selectedinfo = selectedinfo;
	}

	
	
	public ReportState getState() {
		return state;
	}

	public void setState(ReportState state) {
		this.state = state;
	}

	public boolean isDesign() {
		if(state.getModel() == ReportState.MODEL_DESIGN) {
			return true;
		}else {
			return false;
		}
	}

	public boolean isData() {
		if(state.getModel() == ReportState.MODEL_DATA) {
			return true;
		}else {
			return false;
		}
	}

	public boolean isPrint() {		
		if(state.getModel() == ReportState.MODEL_PRINT) {
			return true;
		}else {
			return false;
		}
	}

	

	public boolean isRead() {
		if(state.getModel() == ReportState.MODEL_READ) {
			return true;
		}else {
			return false;
		}
	}

	public boolean isOpenSaved() {
		if(state.getModel() == ReportState.MODEL_OPENSAVED) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isReadPrint() {
		if(state.getModel() == ReportState.MODEL_READ_PRINT) {
			return true;
		}else {
			return false;
		}
	}

	public void setDesign() {
		setState(ReportState.MODEL_DESIGN);
	}

	public void setData() {
		setState(ReportState.MODEL_DATA);
	}

	public void setPrint() {
		setState(ReportState.MODEL_PRINT);
	}

	public void setRead() {
		setState(ReportState.MODEL_READ);
	}
	
	public void setReadPrint() {
		setState(ReportState.MODEL_READ_PRINT);
	}
	
	public void setOpenSaved() {
		setState(ReportState.MODEL_OPENSAVED);
	}

	/**
	 * Returns at once when the mode is unchanged; otherwise the model is written into the existing
	 * ReportState object, so holders of getState() see the new mode.
	 */
	private void setState(int model) {
		if( state.getModel() == model ) return;	
		
		ReportState old = state.copy();		
		state.setModel(model);
		ReportState newvalue = state.copy();
	}

	/**
	 * The early return checks only the first selected cell: if it already uses fontname, the other
	 * selected cells keep their fonts. Otherwise every selected cell takes fontname, and the
	 * previous names are gathered in selection order into a DataWrap next to the cells.
	 */
	public void setFontName( String fontname ) {
		Cell firstcell = getFirstSelectedCell();
		if (firstcell.getCellStyle().getFontName().equals(fontname))
			return;

		Cell[] cells = getSelectedCell();

		DataWrap old = new DataWrap();
		old.setCells(cells);

		List<String> list = new ArrayList<String>();
		for (Cell cell : cells) {
			list.add(cell.getCellStyle().getFontName());
			cell.getCellStyle().setFontName(fontname);
		}

		old.setValue(list);
	}

	/**
	 * Same pattern as setFontName, applied to the font style value.
	 */
	public void setFontStyle( int fontstyle ) {
		Cell firstcell = getFirstSelectedCell();
		if (firstcell.getCellStyle().getFontStyle() == fontstyle)
			return;

		Cell[] cells = getSelectedCell();

		DataWrap old = new DataWrap();
		old.setCells(cells);

		List<Integer> list = new ArrayList<Integer>();
		for (Cell cell : cells) {
			list.add(new Integer(cell.getCellStyle().getFontStyle()));
			cell.getCellStyle().setFontStyle(fontstyle);
		}
		old.setValue(list);
	}

	public void setFontSize( int fontsize ) {
		Cell firstcell = getFirstSelectedCell();
		if (firstcell.getCellStyle().getFontSize() == fontsize)
			return;

		Cell[] cells = getSelectedCell();

		DataWrap old = new DataWrap();
		old.setCells(cells);

		List<Integer> list = new ArrayList<Integer>();
		for (Cell cell : cells) {
			list.add(new Integer(cell.getCellStyle().getFontSize()));
			cell.getCellStyle().setFontSize(fontsize);
		}

		old.setValue(list);
	}

	/**
	 * Toggles the grouped two-decimal format on the selection, deciding from the first cell alone:
	 * if it already has comma set, all selected cells lose it and get an empty numberFormat;
	 * otherwise all get the numeric type and the grouped format. Clearing leaves the type field
	 * unchanged.
	 */
	public void setCellstyleDouhao() {
		Cell[] cells = getSelectedCell();
		// 如果第一个单元格已有千分号，则清除该选择范围内的千分号；否则置位
		boolean b = true;
		// getSelectedCell returns at least one cell, since its loops run from the lesser to the
		// greater corner, so cells[0] exists.
		Cell c = cells[0];
		if (c.getCellStyle().isComma) {
			b = false;
		}

		for (Cell cell : cells) {
			if (b) {
				cell.cellStyle.type = "数值";
				cell.getCellStyle().numberFormat  = "#,##0.00;-#,##0.00";
			} else {
				cell.getCellStyle().numberFormat = "";
			}
			cell.getCellStyle().setComma(b);
		}
		ClientContext.getDesigner().updateview();
	}

	/**
	 * Same toggle for percent, except that clearing restores the grouped two-decimal format
	 * instead of an empty one.
	 */
	public void setCellstylePercent() {
		Cell[] cells = getSelectedCell();
		DataWrap old = new DataWrap();
		old.setCells(cells);
		// 如果第一个单元格已有百分号，则清除该选择范围内的百分号；否则置位
		List<Boolean> list = new ArrayList<Boolean>();
		Cell c = cells[0];
		boolean b = true;
		if (c.getCellStyle().isPercent) {
			b = false;
		}

		for (Cell cell : cells) {
			if (b) {
				cell.cellStyle.type = "百分比";
				cell.getCellStyle().numberFormat = "#,##0.00%;-#,##0.00%";	// 报表设计器的百分比格式						
			} else
				cell.getCellStyle().numberFormat = "#,##0.00;-#,##0.00";		// 默认样式
			
			cell.getCellStyle().setPercent(b);
		}
		old.setValue(list);
		
		ClientContext.getDesigner().updateview();
	}

	/**
	 * Same toggle with a currency-sign format; clearing again falls back to the grouped
	 * two-decimal format.
	 */
	public void setCellstyleSymbol() {
		Cell[] cells = getSelectedCell();
		DataWrap old = new DataWrap();
		old.setCells(cells);

		// 如果第一个单元格已有货币符号，则清除该选择范围内的货币符号；否则置位
		List<Boolean> list = new ArrayList<Boolean>();

		Cell c = cells[0];
		boolean b = true;
		if (c.getCellStyle().isSymbol) {
			b = false;
		}

		for (Cell cell : cells) {
			if (b) {
				cell.cellStyle.type = "货币";
				cell.getCellStyle().numberFormat = "\uffe5#,##0.00;-\uffe5#,##0.00";	// 报表设计器的货币格式
			} else
				cell.getCellStyle().numberFormat = "#,##0.00;-#,##0.00";		// 默认样式
			
			cell.getCellStyle().setSymbol(b);
		}
		old.setValue(list);
		
		ClientContext.getDesigner().updateview();
	}

	/**
	 * Deletes the column of the selection's top-left cell: widths shift left, cells in that column
	 * are dropped or narrowed, cells to the right move one column left, and maxcol drops by one.
	 */
	public void delcol() {
		Cell c = getFirstSelectedCell();
		int col = c.getCol();
		// 从删除列起，后面的列宽全部前移仍代表原列宽
		for (int i = col + 1; i < maxcol; i++) {
			// Ascending order reads each width before its slot is overwritten: with col 2, width 3
			// goes to 2, then width 4 to 3, and so on.
			colwidthMap.put(i - 1, getColWidth(i));
		}
		// 如果是删除列的首列，则删除单元格，否则将其列合并数减一
		for (int r = 0; r < maxrow; r++) {
			String key = getCellKey(r,col);
			if (cellmap.containsKey(key)) {
				Cell cell = cellmap.get(key);
				// Cells one column wide are removed key by key, one row at a time; a merged cell
				// starting further left is narrowed once, on its origin row, by registering it
				// again with colSpan one less.
				if (cell.getCol() == col && cell.getColSpan() == 1) {
					cellmap.remove(key);
				} else if (cell.getColSpan() > 1 && cell.getCol() < col && r == cell.getRow()) {
					removeCellKeys(cell);
					cell.setColSpan(cell.getColSpan()-1);
					addCell(cell);
				}
			}
		}

		// 将待删除列的后续列向前移1
		for (int r = 0; r < maxrow; r++) {
			// Ascending columns move each cell onto a key already visited, so it is not met again
			// in this pass; a cell at row 3, column 5 moves to column 4.
			for (int c2 = col + 1; c2 < maxcol; c2++) {
				String key = getCellKey(r, c2);
				if (cellmap.containsKey(key)) {
					Cell cell = cellmap.get(key);
					if (cell.getCol() == c2 && cell.getRow() == r) { // 只移动合并区域的首单元格，防止重复移动
						removeCellKeys(cell);
						cell.setCol(c2 - 1);
						addCell(cell);
					}
				}
			}
		}

		// addCell never lowers maxcol, so the bound is reduced here after the shift.
		maxcol--;
	}

	/**
	 * Row counterpart of delcol, working on rowheightMap, rowSpan and maxrow, with rows below the
	 * deleted one moving up.
	 */
	public void delrow() {
		Cell c = getFirstSelectedCell();
		int row = c.getRow();
		// 从删除行起，后面的行高全部前移仍代表原行高
		for (int i = row + 1; i < maxrow; i++) {
			rowheightMap.put(i - 1, getRowHeight(i));
		}
		// 如果是删除行的首行，则删除单元格，否则将其行合并数减一
		for (int c2 = 0; c2 < maxcol; c2++) {
			String key = getCellKey(row,c2);
			if (cellmap.containsKey(key)) {
				Cell cell = cellmap.get(key);
				if (cell.getRow() == row && cell.getRowSpan() == 1) {
					cellmap.remove(key);
				} else if (cell.getRow() < row && cell.getRowSpan() > 1 && cell.getCol() == c2) {
					removeCellKeys(cell);
					cell.setRowSpan(cell.getRowSpan()-1);
					addCell(cell);
				}
			}
		}

		// 将待删除行的后续行向前移1
		for (int r = row + 1; r < maxrow; r++) {
			for (int c2 = 0; c2 < maxcol; c2++) {
				String key = getCellKey(r,c2);
				if (cellmap.containsKey(key)) {
					Cell cell = cellmap.get(key);
					if (cell.getRow() == r && cell.getCol() == c2) { // 只移动合并区域的首单元格，防止重复移动
						removeCellKeys(cell);
						cell.setRow(r - 1);
						addCell(cell);
					}
				}
			}
		}

		maxrow--;
	}

	public void insertcol() {
		Cell c = getFirstSelectedCell();
		// 列宽：插入列起，原列宽全部后移一列
		int col = c.getCol();

		// The old bound limits the shift loops, while maxcol already counts the new column.
		int oldmaxcol = maxcol; // 先记住maxcol原先值，然后+1
		maxcol = maxcol + 1;

		// 从大到小循环保证插入列后，不覆盖原列指向，确保能影响到所有列
		for (int colany = oldmaxcol - 1; colany >= col; colany--) {
			// With col 2 and 13 columns, width 12 goes to 13 first, then 11 to 12, down to 2 to 3;
			// ascending order would copy the width of column 2 into every later column.
			colwidthMap.put(colany + 1, getColWidth(colany)); // 原列宽向后移了一位
		}
		// The inserted column has no entry, so it takes defaultCellWidth.
		colwidthMap.remove(col);

		// 将插入列起的单元格后移一列
		for (int rowany = 0; rowany < maxrow; rowany++) {
			// Descending order again, so a moved cell never lands on a key not yet visited.
			// The old keys are dropped before addCell registers the new ones.
			for (int colany = oldmaxcol - 1; colany >= col; colany--) {
				String key = getCellKey(rowany, colany);
				if (cellmap.containsKey(key)) {
					Cell cellR = cellmap.get(key);
					if (cellR.getCol() == colany && cellR.getRow() == rowany) { // 只移动合并区域的首单元格，防止重复移动
						removeCellKeys(cellR);
						cellR.setCol(cellR.getCol() + 1);
						addCell(cellR);
					}
				}
			}
		}

		// 插入列：跨越该列的合并单元格扩展列合并数，其余删除
		for (int row = 0; row < maxrow; row++) {
			String key = getCellKey(row, col);
			if (cellmap.containsKey(key)) {
				Cell cellR = cellmap.get(key);
				if (cellR.getColSpan() == 1) { // 直接删除单元格
					cellmap.remove(key);
				} else if (cellR.getCol() < col && cellR.getColSpan() > 1 && row == cellR.getRow() + cellR.getRowSpan() - 1) {
					cellR.setColSpan(cellR.getColSpan() + 1); // 扩展
					addCell(cellR);
				} else {
					cellmap.remove(key);
				}
			}
		}
	}

	/**
	 * Row counterpart of insertcol: heights shift down, origins at or below row move down one in
	 * descending row order, and merged cells from above that cross the row are lengthened.
	 */
	public void insertrow() {
		Cell c = getFirstSelectedCell();
		// 行高：插入行起，原行高全部后移一行
		int row = c.getRow();

		int oldmaxrow = maxrow; // 先记住maxrow原先值，然后+1
		maxrow = maxrow + 1;

		// 从大到小循环保证插入行后，不覆盖原行指向，确保能影响到所有行
		for (int rowany = oldmaxrow - 1; rowany >= row; rowany--) {
			rowheightMap.put(rowany + 1, getRowHeight(rowany)); // 原行高向后移了一位
		}
		rowheightMap.remove(row);

		// 将插入行起的单元格后移一行
		for (int rowany = oldmaxrow - 1; rowany >= row; rowany--) {
			for (int colany = 0; colany < maxcol; colany++) {
				String key = getCellKey(rowany, colany);
				if (cellmap.containsKey(key)) {
					Cell cellR = cellmap.get(key);
					if (cellR.getRow() == rowany && cellR.getCol() == colany) { // 只移动合并区域的首单元格，防止重复移动
						removeCellKeys(cellR);
						cellR.setRow(cellR.getRow() + 1);
						addCell(cellR);
					}
				}
			}
		}

		// 插入行：跨越该行的合并单元格扩展行合并数，其余删除
		for (int col = 0; col < maxcol; col++) {
			String key = getCellKey(row, col);
			if (cellmap.containsKey(key)) {
				Cell cellR = cellmap.get(key);
				if (cellR.getRowSpan() == 1) { // 直接删除单元格
					cellmap.remove(key);
				} else if (cellR.getRow() < row && cellR.getRowSpan() > 1 && col == cellR.getCol() + cellR.getColSpan() - 1) {
					cellR.setRowSpan(cellR.getRowSpan() + 1); // 扩展
					addCell(cellR);
				} else {
					cellmap.remove(key);
				}
			}
		}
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
	
	String reportName = "";
	String accountsetid = "";
	String accyear = "";
	String userid = "";
	String username = "";	
	String reportType = "月报";
	boolean incunrec = false;	// 是否归集未记账的凭证	
	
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

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public boolean isIncunrec() {
		return incunrec;
	}

	public void setIncunrec(boolean incunrec) {
		this.incunrec = incunrec;
	}
	
	
	boolean exprCellChanged = false;
	//用户是否改变或者新加过公式性单元格	
	public void setExprCellChanged(boolean b ){
		exprCellChanged = b;
	}
	
	public boolean isExprCellChanged() { 
		return exprCellChanged;
	}
	
	
	boolean modify = false;
	
	public void setModify(boolean b) {
		modify = b;
	}
	
	public boolean isModify() {
		return modify;
	}
	
	
	double scalerate = 1.0;
	public void setScalerate(double scalerate) {
		this.scalerate = scalerate;
	}
	
	public double getScalerate() {
		return scalerate;
	}

	public void free() {
	}

	/**
	 * Sets the selection to exactly the cell's area through the single-field setters, so no
	 * SelectInfoChangedEvent is published, then calls updateviewnochange on the designer.
	 */
	public void setSelected(Cell cell) {
		setSelColStart(cell.getCol());
		setSelRowStart(cell.getRow());
		setSelColEnd(cell.getCol() + cell.getColSpan() - 1);
		setSelRowEnd(cell.getRow() + cell.getRowSpan() - 1);
		ClientContext.getDesigner().updateviewnochange();
	}

	public Report copy() {
		Gson gson = new Gson();
		
		return null;
	}

}
