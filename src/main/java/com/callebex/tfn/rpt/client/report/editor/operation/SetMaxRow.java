/*
 * Records a change to the report's maximum row count, and reapplies or reverts it through
 * setMaxrowDirect.
 */
package com.callebex.tfn.rpt.client.report.editor.operation;

import com.callebex.tfn.rpt.client.report.model.Report;

import java.beans.PropertyChangeEvent;

public class SetMaxRow extends BaseOperation {

    public void redo() {
        report.setMaxrowDirect(Integer.valueOf(this.newvalue.toString()));

    }

    public void undo() {
        report.setMaxrowDirect(Integer.valueOf(this.oldvalue.toString()));

    }

    /**
     * The event source must be the Report whose row count changed. Old and new values are stored
     * as given and are parsed only when undo or redo runs.
     */
    public static SetMaxRow convert(PropertyChangeEvent evt) {
        SetMaxRow setmaxrow = new SetMaxRow();
        setmaxrow.setName(evt.getPropertyName());
        setmaxrow.setReport((Report) evt.getSource());
        setmaxrow.setOldvalue(evt.getOldValue());
        setmaxrow.setNewvalue(evt.getNewValue());
        setmaxrow.setDesc("最大行数改变");
        return setmaxrow;
    }

}
