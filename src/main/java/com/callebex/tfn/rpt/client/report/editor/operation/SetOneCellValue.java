/*
 * Undoes and redoes an edit to one cell's text. The old value is a DataWrap whose first cell is
 * the target and whose value is the prior text, and the new value holds the replacement.
 */
package com.callebex.tfn.rpt.client.report.editor.operation;

import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.DataWrap;

/**
 * This operation sets the value of one cell.
 */
public class SetOneCellValue extends BaseOperation {

    public SetOneCellValue() {
        super();
    }

    /**
     * Redo the operation.
     */
    public void redo() {

        Object obj = this.getOldvalue();
        if (!(obj instanceof DataWrap)) {
            return;
        }
        DataWrap dw = (DataWrap) obj;
        Cell cell = dw.getCells()[0];
        // In design mode the cell's value is written, otherwise only its shown value is. Undo
        // therefore needs the same design flag as redo, or it restores a different field.
        if (super.isDesign()) {
            cell.setValue(this.getNewvalue().toString());
        } else {
            cell.setShowvalue(this.getNewvalue().toString());
        }

    }

    /**
     * Undo the operation.
     */
    public void undo() {

        Object obj = this.getOldvalue();
        if (!(obj instanceof DataWrap)) {
            return;
        }
        DataWrap dw = (DataWrap) obj;
        Cell cell = dw.getCells()[0];
        if (super.isDesign()) {
            cell.setValue(dw.getValue().toString());
        } else {
            cell.setShowvalue(dw.getValue().toString());
        }

    }

}
