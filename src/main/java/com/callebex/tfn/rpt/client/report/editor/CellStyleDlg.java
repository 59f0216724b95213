/*
 * Shows a tabbed dialog for editing the style of one or more report cells. prepareData merges the
 * styles of the selected cells into one CellStyleDlgModel, marks values that differ between cells,
 * and hands that model to each panel, which edits it in place. onOk writes the model back to every
 * selected cell through the report. It picks outer or inner border values by where each cell sits
 * in the selection, then refreshes the designer. Call setSelectedCells and setReport before
 * prepareData, and prepareData and setDesigner before onOk, which uses the model, the report and
 * the designer.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.CellStyle;
import com.callebex.tfn.rpt.client.report.model.Report;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Category;

/**
 * 单元格属性编辑对话框。<br>
 * 对话框由许多panel组成，不是一个panel对应了一个cellstyle的的值。
 * 每一个panel中包含了多个cellstyle的值，并通过preparedata方法，将这些数值存放在dlgmodel中。<br>
 * 获取到选择的cellstyle，通过prepareData方法，将各个cell的对应于各个panel的数值放入到了
 * dlgModel中。各个面板由dlgModel获得数据。
 */

public class CellStyleDlg extends CDialogOkcancel
{
    Category logger = Category.getInstance(this.getClass());
    /**
     * Every constructor builds the same tabs and OK/Cancel pane through init once the superclass
     * is set up.
     */
    public CellStyleDlg() throws HeadlessException
    {
        init();
    }

    public CellStyleDlg(Dialog owner) throws HeadlessException
    {
        super(owner);
        init();
    }

    public CellStyleDlg(Dialog owner, boolean modal) throws HeadlessException
    {
        super(owner, modal);
        init();
    }

    public CellStyleDlg(Dialog owner, String title) throws HeadlessException
    {
        super(owner, title);
        init();
    }

    public CellStyleDlg(Frame owner, String title) throws HeadlessException
    {
        super(owner, title);
        init();
    }

    public CellStyleDlg(Dialog owner, String title, boolean modal) throws HeadlessException
    {
        super(owner, title, modal);
        init();
    }

    public CellStyleDlg(Frame owner, String title, boolean modal) throws HeadlessException
    {
        super(owner, title, modal);
        init();
    }

    public CellStyleDlg(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) throws HeadlessException
    {
        super(owner, title, modal, gc);
        init();
    }

    public CellStyleDlg(Frame owner, String title, boolean modal, GraphicsConfiguration gc)
    {
        super(owner, title, modal, gc);
        init();
    }

    public CellStyleDlg(Frame owner)
    {
        super(owner);
        init();
    }

    public CellStyleDlg(Frame owner, boolean modal)
    {
        super(owner, modal);
        init();
    }

    /**
     * The panels are created with the dialog and later share the single model that prepareData
     * builds.
     */
    private JPanel contentPanel = new JPanel();
    private JTabbedPane tabPane = new JTabbedPane();
    private CellStyleAlignPanel alignPanel = new CellStyleAlignPanel();
    private CellStyleFontPanel fontPanel = new CellStyleFontPanel();
    private CellStyleBorderPanel borderPanel = new CellStyleBorderPanel();
    private CellTypePanel typePanel = new CellTypePanel();
    CellStyleNumberPanel  numberPanel = new CellStyleNumberPanel();
    private Cell[] selectedCells = null;
    private Report report = null;
    public void init()
    {
        this.setContentPane(contentPanel);
        this.setTitle("单元格属性");
        this.setSize(400, 320);
        this.setPreferredSize(new Dimension(400, 320));
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(tabPane, BorderLayout.CENTER);
        contentPanel.add(super.createOkcancelPane(), BorderLayout.SOUTH);
        tabPane.addTab("字体颜色", fontPanel);
        tabPane.addTab("对齐", alignPanel);
        tabPane.addTab("数字格式", numberPanel);
        tabPane.addTab("边框", borderPanel);
        super.localCenter();
    }

    protected void onCancel()
    {
        super.onCancel();
    }



    public void setSelectedCells(Cell[] selectedCells)
    {
        this.selectedCells = selectedCells;
    }

    public Report getReport()
    {
        return report;
    }

    public void setReport(Report report)
    {
        this.report = report;
    }

    public void onOk()
    {
        try
        {
             // The bounds of the whole selection, spans included, decide which sides of each cell
             // are outer edges.
             int[] cellRange = getCellRange(selectedCells);
            for (int i = 0; i < selectedCells.length; i++)
            {
                Cell ce = selectedCells[i];
                CellStyle cs = ce.getCellStyle();
                // A null font name, or -1 from the font and alignment getters, marks a value that
                // differed among the cells, so each cell keeps its own value for that property.
                if (dlgModel.getFontName() != null)
                    cs.setFontName(dlgModel.getFontName());
                if (dlgModel.getFontSize() != -1)
                    cs.setFontSize(dlgModel.getFontSize());
                if (dlgModel.getFontStyle() != -1)
                    cs.setFontStyle(dlgModel.getFontStyle());
                if (dlgModel.getTextHorAlign() != -1)
                    cs.setTextHorAlign(dlgModel.getTextHorAlign());
                if (dlgModel.getTextVerAlign() != -1)
                    cs.setTextVerAlign(dlgModel.getTextVerAlign());
                // These properties, and the number format, colors and lock below, are copied to
                // every cell unconditionally. All selected cells end up with the model's values,
                // which prepareData took from the first cell unless a panel changed them.
                cs.type = dlgModel.type;
                cs.numberFormat = dlgModel.numberFormat;
                boolean[] borderFlag = getCellBorderFlag(ce, cellRange);
                CellStyleDlgModel dm = dlgModel;
                // Outer sides take the matching outer line from the model. Inner left and right
                // sides take centerLine, and inner top and bottom sides take middleLine. A
                // negative value, as left by a mixed border, keeps the cell's existing line.
                if (borderFlag[BF_LEFT])
                {
                    if (dm.leftLine >= 0)
                    {
                        cs.leftLine = dm.leftLine;
                    }
                }else
                {
                    if (dm.centerLine >= 0)
                        cs.leftLine = dm.centerLine;
                }
                if (borderFlag[BF_TOP])
                {
                    if (dm.topLine >= 0)
                    {
                        cs.topLine = dm.topLine;
                    }

                }else
                {
                    if (dm.middleLine >= 0)
                        cs.topLine = dm.middleLine;
                }
                if (borderFlag[BF_RIGHT])
                {
                    if (dm.rightLine >= 0)
                        cs.rightLine = dm.rightLine;
                }else
                {
                    if (dm.centerLine >= 0)
                        cs.rightLine = dm.centerLine;
                }
                if (borderFlag[BF_BOTTOM])
                {
                    if (dm.bottomLine >= 0)
                        cs.bottomLine = dm.bottomLine;
                }else
                {
                    if (dm.middleLine >= 0)
                        cs.bottomLine = dm.middleLine;
                }

                cs.celltype = dm.celltype;
                cs.dotNum = dm.dotNum;
                cs.isComma = dm.isComma;
                cs.isPercent = dm.isPercent;
                cs.isSymbol = dm.isSymbol;
                cs.frontColor = dm.frontColor;
                cs.backgroundColor = dm.backgroudColor;
                cs.red = dm.red;
                ce.setLocked(dlgModel.lock);
                // The style object is changed in place and then passed to the report together with
                // its cell.
                report.setCellStyle(ce, cs);
             }
        }catch (Exception e)
        {
            logger.error("error", e);
        }finally
        {
            // In finally, so the designer view refreshes even after a logged failure; the dialog
            // then completes through super.onOk.
            designer.updateview();
        }
        super.onOk();
    }

    /**
     * Indexes into the arrays returned by getCellBorderFlag, in the order left, top, right,
     * bottom.
     */
    public static final int BF_LEFT = 0;
    public static final int BF_TOP = 1;
    public static final int BF_RIGHT = 2;
    public static final int BF_BOTTOM = 3;

    /**
     * 判断单元格是否位于所选单元格的左、上、右、下边缘
     *
     */
   public boolean[] getCellBorderFlag(Cell ce,Cell[] cells)
   {
       // Compares only against the first and last array elements, ignoring spans, so the result
       // depends on the array order. A cell is on the left edge when it shares the first cell's
       // column.
       boolean left = ce.getCol() == cells[0].getCol();;
       boolean top = ce.getRow() == cells[0].getRow();
       boolean right = ce.getCol() == cells[cells.length - 1].getCol();;
       boolean bottom = ce.getRow() == cells[cells.length - 1].getRow();;
       return new boolean[]{left, top, right, bottom};
    }

    /**
     * 获取选择的单元格的边线的左,上,右,下边界。
     */
    public int[] getCellRange(Cell[] elements)
    {
        // Left and top start high and shrink to the smallest column and row. Right and bottom
        // start at 0 and grow to the last column and row covered by any span. A cell at row 2,
        // column 1 spanning two columns plus a cell at row 3, column 4 give {1, 2, 4, 3}. An empty
        // array returns the start values unchanged.
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < elements.length; i++)
        {
            Cell ce = elements[i];
           if (ce.getCol()< left)
           {
               left = ce.getCol();
           }
           if (ce.getRow() < top)
           {
               top = ce.getRow();
           }
           int colEnd = ce.getCol()+ce.getColSpan()-1;
           int rowEnd = ce.getRow()+ce.getRowSpan()-1;
            if (colEnd>right)
            {
                right = colEnd;
            }
            if (rowEnd>bottom)
            {
                bottom=rowEnd;
            }

         }
        return new int[]{left, top, right, bottom};
    }

    public boolean[] getCellBorderFlag(Cell ce,int[] cellRange)
    {
        // A spanned cell's right and bottom sides are its last covered column and row, so a cell
        // at column 3 with colSpan 2 matches a right bound of 4.
        boolean left = ce.getCol() == cellRange[0];
        boolean top = ce.getRow() == cellRange[1];
        boolean right = ce.getCol()+ce.getColSpan() -1== cellRange[2];
        boolean bottom = ce.getRow()+ce.getRowSpan()-1== cellRange[3];
        return new boolean[]{left, top, right, bottom};
    }

    public void prepareData() throws Exception
    {
        // The model is built only for a non-empty selection with a report; otherwise an exception
        // is thrown.
        if (this.selectedCells != null && selectedCells.length > 0 && report != null)
        {
            // setMutiCellSelected(true) is set on the border panel's bsPane only when more than
            // one cell is selected.
            if (selectedCells.length > 1)
                borderPanel.bsPane.setMutiCellSelected(true);
            CellStyleDlgModel dm = new CellStyleDlgModel();
            int[] cellRange = getCellRange(selectedCells);
            for (int i = 0; i < selectedCells.length; i++)
            {
                Cell ce = selectedCells[i];
                CellStyle cs = ce.getCellStyle();
                // The first cell seeds every value; later cells can only turn the font and
                // alignment values into the mixed markers.
                if (i == 0)
                {
                    dm.setFontName(cs.fontName);
                    dm.setFontSize(cs.fontSize);
                    dm.setFontStyle(cs.fontStyle);
                    dm.setTextHorAlign(cs.textHorAlign);
                    dm.setTextVerAlign(cs.textVerAlign);
                    dm.celltype = cs.getCelltype();
                    dm.setComma(cs.isComma());
                    dm.setPercent(cs.isPercent());
                    dm.setSymbol(cs.isSymbol());
                    // A stored decimal count below 0 is shown as 2.
                    dm.setDotNum(cs.getDotNum() >= 0 ? cs.getDotNum() : 2);
                    dm.backgroudColor = cs.getBackgroundColor();
                    dm.frontColor = cs.getFrontColor();
                    dm.red = cs.red;
                    dm.lock = ce.isLocked();
                    dm.numberFormat = cs.numberFormat;
                    dm.type = cs.type;
                }
                else //以下的值，初始化是第一个值的情况，否则置为默认为
                {

                    // Once the font name is null it stays null, and any later cell with a
                    // different name also sets it to null. The numeric values turn to -1 on the
                    // first difference and stay -1.
                    if (!(dm.getFontName() == null) && !dm.getFontName().equals(cs.fontName))
                    {
                        dm.setFontName(null);
                    }
                    if (dm.getFontSize() != cs.fontSize)
                        dm.setFontSize( -1);
                    if (dm.getFontStyle() != cs.fontStyle)
                        dm.setFontStyle( -1);
                    if (dm.getTextHorAlign() != cs.textHorAlign)
                        dm.setTextHorAlign( -1);
                    if (dm.getTextVerAlign() != cs.textVerAlign)
                        dm.setTextVerAlign( -1);
                }
                // Borders are merged per position, with -2 treated as no line gathered yet: the
                // first value found is stored, and a later differing one sets -1. Inner left and
                // right sides both feed centerLine, and inner top and bottom sides feed
                // middleLine. For two cells side by side in one row, the first cell's right line
                // and the second cell's left line both go to centerLine, while middleLine stays at
                // -2.
                boolean[] borderFlag = getCellBorderFlag(ce, cellRange);
                if (borderFlag[BF_LEFT])
                {
                    if (dm.leftLine == -2)
                    {
                        dm.leftLine = cs.leftLine;
                    }else if (dm.leftLine != cs.leftLine)
                        dm.leftLine = -1;
                }else
                {
                    if (dm.centerLine == -2)
                        dm.centerLine = cs.leftLine;
                    else if (dm.centerLine != cs.leftLine)
                        dm.centerLine = -1;
                }
                if (borderFlag[BF_TOP])
                {
                    if (dm.topLine == -2)
                    {
                        dm.topLine = cs.topLine;
                    }else if (dm.topLine != cs.topLine)
                        dm.topLine = -1;
                }else
                {
                    if (dm.middleLine == -2)
                        dm.middleLine = cs.topLine;
                    else if (dm.middleLine != cs.topLine)
                        dm.middleLine = -1;
                }
                if (borderFlag[BF_RIGHT])
                {
                    if (dm.rightLine == -2)
                    {
                        dm.rightLine = cs.rightLine;
                    }else if (dm.rightLine != cs.rightLine)
                        dm.rightLine = -1;
                }else
                {
                    if (dm.centerLine == -2)
                        dm.centerLine = cs.rightLine;
                    else if (dm.centerLine != cs.rightLine)
                        dm.centerLine = -1;
                }
                if (borderFlag[BF_BOTTOM])
                {
                    if (dm.bottomLine == -2)
                    {
                        dm.bottomLine = cs.bottomLine;
                    }else if (dm.bottomLine != cs.bottomLine)
                        dm.bottomLine = -1;
                }else
                {
                    if (dm.middleLine == -2)
                        dm.middleLine = cs.bottomLine;
                    else if (dm.middleLine != cs.bottomLine)
                        dm.middleLine = -1;
                }


             }
            // Lines that no cell reached, such as middleLine for a single row, become 0 so the
            // panels get a concrete value.
            if (dm.leftLine == -2)
                dm.leftLine = 0;
            if ( dm.rightLine==-2)
                dm.rightLine = 0;
            if ( dm.topLine==-2)
                dm.topLine = 0;
            if ( dm.bottomLine==-2)
                dm.bottomLine = 0;
            if (dm.middleLine==-2)
                dm.middleLine = 0;
            if (dm.centerLine == -2)
                dm.centerLine = 0;

            // All panels receive the same model object, so edits made in any tab reach onOk
            // through dlgModel.
            alignPanel.setDlgModel(dm);
            fontPanel.setDlgModel(dm);

            borderPanel.setDlgModel(dm);
            typePanel.setDlgModel(dm);
            numberPanel.setDlgModel(dm);
            this.dlgModel = dm;
        }
        else
        {
            throw new Exception("至少要选择一个单元格");
        }
    }

    /**
     * 此dlgModel已经根据获取到的值进行了初始化，故可以直接放到各个面板中显示数据。
     */
    private CellStyleDlgModel dlgModel = null;
       /**
        * Holds the model built by prepareData. onOk reads it directly, so prepareData or
        * setDlgModel has to supply it first.
        */
       public CellStyleDlgModel getDlgModel()
    {
        return dlgModel;
    }

    public void setDlgModel(CellStyleDlgModel dlgModel)
    {
        this.dlgModel = dlgModel;
    }

    /**
     * Refreshed at the end of every onOk, so it has to be set before OK is pressed.
     */
    Designer designer = null;
    public void setDesigner(Designer designer)
    {
        this.designer = designer;
    }

}
