/*
 * A tabbed dialog (cell type, font, border, alignment) for editing the style of a group of
 * selected report cells at once. Callers set the cells, the report and the designer, then call
 * prepareData, which merges all the cells' styles into one CellStyleDlgModel and hands that same
 * instance to the four panels, which write user edits into it. onOk walks the cells again and
 * copies each value that is set in the model back into every cell's style. For each cell it picks
 * outer or inner border values by where the cell sits in the selection's bounding range, then
 * refreshes the designer. In the model, -1 (or a null font name) means mixed and leaves the cell's
 * value as it is.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.CellStyle;
import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Category;

public class CellStyleDlg extends CDialogOkcancel {

	/**
	 * Indexes into the four-element arrays returned by both getCellBorderFlag overloads.
	 */
	public static final int BF_LEFT=0;
	public static final int BF_TOP=1;
	public static final int BF_RIGHT=2;
	public static final int BF_BOTTOM=3;
	Category logger = Category.getInstance(this.getClass());

	public CellStyleDlg() throws HeadlessException {
		super();
		init();
	}

	public CellStyleDlg(Dialog owner) throws HeadlessException {
		super(owner);
		init();
	}

	public CellStyleDlg(Dialog owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		init();
	}

	public CellStyleDlg(Dialog owner, String title) throws HeadlessException {
		super(owner, title);
		init();
	}

	public CellStyleDlg(Frame owner, String title) throws HeadlessException {
		super(owner, title);
		init();
	}

	public CellStyleDlg(Dialog owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
		init();
	}

	public CellStyleDlg(Frame owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
		init();
	}

	public CellStyleDlg(Dialog owner, String title, boolean modal,
			GraphicsConfiguration gc) throws HeadlessException {
		super(owner, title, modal, gc);
		init();
	}

	public CellStyleDlg(Frame owner, String title, boolean modal,
			GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		init();
	}

	public CellStyleDlg(Frame owner) {
		super(owner);
		init();
	}

	public CellStyleDlg(Frame owner, boolean modal) {
		super(owner, modal);
		init();
	}

	private JPanel contentPanel=new JPanel();
	private JTabbedPane tabPane=new JTabbedPane();
	private CellStyleAlignPanel alignPanel=new CellStyleAlignPanel();
	private CellStyleFontPanel fontPanel=new CellStyleFontPanel();
	private CellStyleBorderPanel borderPanel=new CellStyleBorderPanel();
	private CellTypePanel typePanel = new CellTypePanel();
	/**
	 * Supplied by setSelectedCells; onOk needs prepareData to have built dlgModel from these cells
	 * first.
	 */
	private Cell[] selectedCells=null;
	private Report report=null;
	private CellStyleDlgModel dlgModel=null;
	
	public void init(){
		this.setContentPane(contentPanel);
		this.setTitle("单元格属性");
		this.setSize(400,300);
		this.setPreferredSize(new Dimension(400,300));
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(tabPane,BorderLayout.CENTER);
		contentPanel.add(super.createOkcancelPane(),BorderLayout.SOUTH);
		
		tabPane.addTab("单元类型", typePanel);
		tabPane.addTab("字体", fontPanel);
		tabPane.addTab("边框", borderPanel);
		tabPane.addTab("对齐", alignPanel);
		
		super.localCenter();
	}

	protected void onCancel() {
		super.onCancel();
	}

	public void setSelectedCells(Cell[] selectedCells) {
		this.selectedCells = selectedCells;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}
	
	public void onOk(){
		try {
			// The bounding box is computed once and every cell is then tested against it to decide
			// its outer edges.
			int[] cellRange =this.getCellRange(selectedCells);
			
			// 循环格式化
			for (int i=0; i<selectedCells.length; i++){
				Cell ce=selectedCells[i];
				CellStyle cs = ce.getCellStyle();
				// Mixed values (null font name, -1 numbers) are skipped, so those properties keep
				// each cell's own setting.
				if (dlgModel.getFontName()!=null) cs.setFontName(dlgModel.getFontName());
				if (dlgModel.getFontSize()!=-1) cs.setFontSize(dlgModel.getFontSize());
				if (dlgModel.getFontStyle()!=-1) cs.setFontStyle(dlgModel.getFontStyle());
				if (dlgModel.getTextHorAlign()!=-1) cs.setTextHorAlign(dlgModel.getTextHorAlign());
				if (dlgModel.getTextVerAlign()!=-1) cs.setTextVerAlign(dlgModel.getTextVerAlign());
				
				// A cell on the range's left edge takes leftLine, otherwise centerLine, the shared
				// inner vertical line. For example, with cells at columns 2 and 3 and a range from
				// 2 to 3, the column-2 cell's right side and the column-3 cell's left side both
				// get centerLine.
				boolean[] borderFlag =this.getCellBorderFlag(ce,cellRange);
				
				CellStyleDlgModel dm = this.dlgModel;
				// Only values of 0 or more are applied; -1 (mixed) leaves the cell's existing line
				// alone.
				if (borderFlag[BF_LEFT]){
					if (dm.leftLine>=0)cs.leftLine=dm.leftLine;
				}else{
					if (dm.centerLine>=0)cs.leftLine=dm.centerLine;
				}
				
				if (borderFlag[BF_TOP]){
					if (dm.topLine>=0)cs.topLine=dm.topLine;
				}else{
					if (dm.middleLine>=0)cs.topLine=dm.middleLine;
				}
				
				if (borderFlag[BF_RIGHT]){
					if (dm.rightLine>=0)cs.rightLine=dm.rightLine;
				}else{
					if (dm.centerLine>=0)cs.rightLine=dm.centerLine;
				}
				if (borderFlag[BF_BOTTOM]){
					if (dm.bottomLine>=0)cs.bottomLine=dm.bottomLine;
				}else{
					if (dm.middleLine>=0)cs.bottomLine=dm.middleLine;
				}

				// The cell type and number-format fields have no mixed marker and are copied to
				// every cell unconditionally.
				cs.celltype = dm.celltype;
				cs.dotNum = dm.dotNum;
				cs.isComma = dm.isComma;
				cs.isPercent = dm.isPercent;
				cs.isSymbol = dm.isSymbol;
				// The edited style is passed back to the report rather than relying on the cell
				// alone.
				this.report.setCellStyle(ce, cs);
			}
			
		} catch (Exception e) {
			logger.error("error",e);
		}finally{
			// The designer is refreshed even if formatting failed partway, so setDesigner must
			// have been called before OK is pressed.
			this.designer.updateview();
		}
		
		super.onOk();
	}

	/**
	 * This overload judges edges against the first and last cells of the array, so it relies on
	 * the array running from top-left to bottom-right; onOk and prepareData use the range-based
	 * overload instead.
	 */
	public boolean[] getCellBorderFlag(Cell ce, Cell[] cells) {
		boolean left = ce.getCol() == cells[0].getCol();
		boolean top = ce.getRow() == cells[0].getRow();
		boolean right = ce.getCol() == cells[cells.length - 1].getCol();
		boolean bottom = ce.getRow() == cells[cells.length - 1].getRow();
		return new boolean[] { left, top, right, bottom };
	}
	
	/**
	 * Returns an inclusive {left, top, right, bottom} box that counts spans. A cell at column 1
	 * with colSpan 2, row 3 with rowSpan 1 gives right 2 and bottom 3. An empty array yields
	 * MAX_VALUE, MAX_VALUE, 0, 0.
	 */
	public int[] getCellRange(Cell[] elements) {
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;

		for (int i = 0; i < elements.length; i++) {
			Cell ce = elements[i];
			if (ce.getCol() < left)
				left = ce.getCol();
			if (ce.getRow() < top)
				top = ce.getRow();
			int colEnd = ce.getCol() + ce.getColSpan() - 1;
			int rowEnd = ce.getRow() + ce.getRowSpan() - 1;
			if (colEnd > right)
				right = colEnd;
			if (rowEnd > bottom)
				bottom = rowEnd;
		}

		return new int[] { left, top, right, bottom };
	}

	/**
	 * Right and bottom use the cell's span end, so a merged cell reaching the box's edge counts as
	 * an outer cell.
	 */
	public boolean[] getCellBorderFlag(Cell ce, int[] cellRange) {
		boolean left = ce.getCol() == cellRange[0];
		boolean top = ce.getRow() == cellRange[1];
		boolean right = ce.getCol() + ce.getColSpan() - 1 == cellRange[2];
		boolean bottom = ce.getRow() + ce.getRowSpan() - 1 == cellRange[3];
		return new boolean[] { left, top, right, bottom };
	}

	/**
	 * Requires at least one selected cell and a report; otherwise it throws instead of building a
	 * model.
	 */
	public void prepareData() throws Exception{
		if (this.selectedCells!=null&&this.selectedCells.length>0&&this.report!=null){
			// With more than one cell selected, the border panel's bsPane is told so through
			// setMutiCellSelected(true).
			if (this.selectedCells.length>1){
				//多格子选中
				this.borderPanel.bsPane.setMutiCellSelected(true);
			}
			CellStyleDlgModel dm = new CellStyleDlgModel();
			int[] cellRange =this.getCellRange(selectedCells);
			
			for (int i=0; i<selectedCells.length; i++){
				Cell ce=selectedCells[i];
				CellStyle cs = ce.getCellStyle();
				// The first cell seeds font, alignment, type and number format; dotNum falls back
				// to 2 when the cell's is 0 or less.
				if (i==0){
					dm.setFontName(cs.fontName);
					dm.setFontSize(cs.fontSize);
					dm.setFontStyle(cs.fontStyle);
					dm.setTextHorAlign(cs.textHorAlign);
					dm.setTextVerAlign(cs.textVerAlign);
					dm.celltype = cs.getCelltype();
					dm.setComma(cs.isComma());
					dm.setPercent(cs.isPercent());
					dm.setSymbol(cs.isSymbol());
					dm.setDotNum(cs.getDotNum() > 0? cs.getDotNum() : 2);
				}else{
					// Later cells mark font and alignment fields as mixed (null or -1) on the
					// first mismatch; the type and format fields come from the first cell only.
					if (dm.getFontName()!=null&&
							!dm.getFontName().equals(cs.fontName))
						dm.setFontName(null);
					if (dm.getFontSize()!=cs.fontSize)
						dm.setFontSize(-1);
					if (dm.getFontStyle()!=cs.fontStyle)
						dm.setFontStyle(-1);
					if (dm.getTextHorAlign()!=cs.textHorAlign)
						dm.setTextHorAlign(-1);
					if (dm.getTextVerAlign()!=cs.textVerAlign)
						dm.setTextVerAlign(-1);
				}
				// Border merging: -2 means not yet seen, the first value seen is stored, and any
				// later different value turns the field into -1 (mixed). centerLine gathers the
				// left and right sides of non-edge cells, and middleLine gathers their top and
				// bottom.
				boolean[] borderFlag =this.getCellBorderFlag(ce,cellRange);
				if (borderFlag[BF_LEFT]){
					if (dm.leftLine==-2){
						dm.leftLine=cs.leftLine;
					}else if(dm.leftLine!=cs.leftLine){
						dm.leftLine=-1;
					}
				}else{
					if (dm.centerLine==-2){
						dm.centerLine=cs.leftLine;
					}else if(dm.centerLine!=cs.leftLine){
						dm.centerLine=-1;
					}
				}
				
				if (borderFlag[BF_TOP]){
					if (dm.topLine==-2){
						dm.topLine=cs.topLine;
					}else if(dm.topLine!=cs.topLine){
						dm.topLine=-1;
					}
				}else{
					if (dm.middleLine==-2){
						dm.middleLine=cs.topLine;
					}else if(dm.middleLine!=cs.topLine){
						dm.middleLine=-1;
					}
				}
				
				if (borderFlag[BF_RIGHT]){
					if (dm.rightLine==-2){
						dm.rightLine=cs.rightLine;
					}else if(dm.rightLine!=cs.rightLine){
						dm.rightLine=-1;
					}
				}else{
					if (dm.centerLine==-2){
						dm.centerLine=cs.rightLine;
					}else if(dm.centerLine!=cs.rightLine){
						dm.centerLine=-1;
					}
				}
				if (borderFlag[BF_BOTTOM]){
					if (dm.bottomLine==-2){
						dm.bottomLine=cs.bottomLine;
					}else if(dm.bottomLine!=cs.bottomLine){
						dm.bottomLine=-1;
					}
				}else{
					if (dm.middleLine==-2){
						dm.middleLine=cs.bottomLine;
					}else if(dm.middleLine!=cs.bottomLine){
						dm.middleLine=-1;
					}
				}
			}
			// Lines no cell contributed to become 0. For a single cell all four edge flags are
			// true, so centerLine and middleLine end up 0.
			if (dm.leftLine==-2) dm.leftLine=0;
			if (dm.rightLine==-2) dm.rightLine=0;
			if (dm.topLine==-2) dm.topLine=0;
			if (dm.bottomLine==-2) dm.bottomLine=0;
			if (dm.middleLine==-2) dm.middleLine=0;
			if (dm.centerLine==-2) dm.centerLine=0;

			// The four panels share this one instance, so their edits are what onOk later reads.
			this.alignPanel.setDlgModel(dm);
			this.fontPanel.setDlgModel(dm);
			this.borderPanel.setDlgModel(dm);
			this.typePanel.setDlgModel(dm);
			this.dlgModel=dm;
		}else{
			throw new Exception("至少要选择一个单元格");
		}
	}
	public CellStyleDlgModel getDlgModel() {
		return dlgModel;
	}
	public void setDlgModel(CellStyleDlgModel dlgModel) {
		this.dlgModel = dlgModel;
	}
	
	/**
	 * Used only for the view refresh at the end of onOk.
	 */
	Designer designer=null;
	public void setDesigner(Designer designer) {
		this.designer = designer;
	}
}
