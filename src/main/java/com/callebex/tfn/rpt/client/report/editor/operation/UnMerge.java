/*
 * Splits a merged cell back into a single cell. Undo merges it again over the range saved in a
 * SelectedInfo.
 */
package com.callebex.tfn.rpt.client.report.editor.operation;

import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.DataWrap;
import com.callebex.tfn.rpt.client.report.model.SelectedInfo;

/**
 * 取消合并单元格
 */
public class UnMerge extends BaseOperation {

    public void redo() {
        Object obj = this.getOldvalue();
        if (!(obj instanceof DataWrap)) {
            return;
        }
        DataWrap dw = (DataWrap) obj;
        Cell cell = dw.getCells()[0];
        // Removes every key the report holds for the cell at this row and column, then re-adds the
        // cell with a one-by-one span.
        String[] keys = report.getCellKeys(report.getCell(cell.getRow(),
                cell.getCol()));
        for (String key : keys) {
            report.remove(key);
        }
        cell.setColSpan(1);
        cell.setRowSpan(1);
        report.addCell(cell);
    }

    public void undo() {
        Object obj = this.getOldvalue();
        if (!(obj instanceof DataWrap)) {
            return;
        }
        DataWrap dw = (DataWrap) obj;
        Cell[] cells = dw.getCells();
        SelectedInfo selectedinfo = (SelectedInfo) dw.getValue();
        // Undo needs at least two cells. Each span is the inclusive size of the saved range, so
        // rows 2 to 4 give a rowSpan of 3.
        if (cells == null || cells.length <= 1) {
            return;
        }
        cells[0].setRowSpan((selectedinfo.getEndrow()
                - selectedinfo.getStartrow() + 1));
        cells[0].setColSpan((selectedinfo.getEndcol()
                - selectedinfo.getStartcol() + 1));
        report.addCell(cells[0]);

    }

}
