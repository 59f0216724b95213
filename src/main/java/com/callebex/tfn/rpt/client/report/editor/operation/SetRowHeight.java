/*
 * Records a row-height change, and reapplies or reverts it by writing to the report's row-height
 * map, which is keyed by row number.
 */
package com.callebex.tfn.rpt.client.report.editor.operation;

import com.callebex.tfn.rpt.client.report.model.DataWrap;
import com.callebex.tfn.rpt.client.report.model.Report;

import java.beans.PropertyChangeEvent;

public class SetRowHeight extends BaseOperation {

    public void redo() {
        Object obj = this.getOldvalue();
        if (!(obj instanceof DataWrap)) {
            return;
        }
        DataWrap dw = (DataWrap) obj;

        // The DataWrap supplies the row index. The new height is the new value parsed from its
        // text, so "24" becomes 24.
        int row = dw.getRow();
        report.getRowheightMap().put(row, Integer.valueOf(this.newvalue.toString()));

    }

    public void undo() {

        Object obj = this.getOldvalue();
        if (!(obj instanceof DataWrap)) {
            return;
        }
        DataWrap dw = (DataWrap) obj;
        int row = dw.getRow();
        // put overwrites the existing entry, so undo restores the saved height instead of removing
        // the row's key.
        report.getRowheightMap().put(row, Integer.valueOf(dw.getValue().toString()));
    }

    public static SetRowHeight convert(PropertyChangeEvent evt) {
        SetRowHeight setrowheight = new SetRowHeight();
        setrowheight.setName(evt.getPropertyName());
        setrowheight.setReport((Report) evt.getSource());
        setrowheight.setOldvalue(evt.getOldValue());
        setrowheight.setNewvalue(evt.getNewValue());
        setrowheight.setDesc("行高改变");
        return setrowheight;
    }
}
