/*
 * Replaces a cell's entire CellStyle object for the whole-style operation, setting the new style
 * on redo and the saved style on undo.
 */
package com.callebex.tfn.rpt.client.report.editor.operation;

import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.CellStyle;

class SetCellStyleOP extends Base {

    @Override
    public void redo(SetCellStyle cellstyleop, Cell cell, Object newvalue) {
        // A value that is not a CellStyle, including null, leaves the cell unchanged.
        if (newvalue instanceof CellStyle) {
            cell.setCellStyle((CellStyle) newvalue);
        }
    }

    @Override
    public void undo(SetCellStyle cellstyleop, Cell cell, Object oldvalue) {
        if (oldvalue instanceof CellStyle) {
            cell.setCellStyle((CellStyle) oldvalue);
        }
    }

}
