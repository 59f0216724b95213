/*
 * Applies a cell-style change to many cells for undo and redo. The operation's old value is a
 * DataWrap that names the target cells, and each cell is passed to the per-cell redo or undo that
 * a subclass supplies.
 */
package com.callebex.tfn.rpt.client.report.editor.operation;

import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.DataWrap;

import java.util.List;

abstract class Base implements Operater {

    public abstract void redo(SetCellStyle cellstyleop, Cell cell,
            Object newvalue);

    public abstract void undo(SetCellStyle cellstyleop, Cell cell,
            Object oldvalue);

    /**
     * Gives every wrapped cell the same new value. An operation whose old value is not a DataWrap
     * does nothing.
     */
    public void redo(SetCellStyle cellstyleop) {
        if (!(cellstyleop.getOldvalue() instanceof DataWrap)) {
            return;
        }
        DataWrap dw = (DataWrap) cellstyleop.getOldvalue();
        Cell[] cells = dw.getCells();
        for (Cell cell : cells) {
            redo(cellstyleop, cell, cellstyleop.getNewvalue());
        }

    }

    public void undo(SetCellStyle cellstyleop) {
        if (!(cellstyleop.getOldvalue() instanceof DataWrap)) {
            return;
        }
        DataWrap dw = (DataWrap) cellstyleop.getOldvalue();
        // A List value holds one prior value per cell, matched by position: cells[0] gets
        // list.get(0), cells[1] gets list.get(1), and so on.
        if (dw.getValue() instanceof List) {
            List list = (List) dw.getValue();
            Cell[] cells = dw.getCells();
            int i = 0;
            for (Cell cell : cells) {
                undo(cellstyleop, cell, list.get(i));
                i++;
            }
            return;
        }
        Cell[] cells = dw.getCells();
        for (Cell cell : cells) {
            undo(cellstyleop, cell, dw.getValue());
        }

    }
}
