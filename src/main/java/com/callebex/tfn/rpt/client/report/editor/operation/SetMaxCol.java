/*
 * Records a change to the report's maximum column count, and reapplies or reverts it through
 * setMaxcolDirect.
 */
package com.callebex.tfn.rpt.client.report.editor.operation;

import com.callebex.tfn.rpt.client.report.model.Report;

import java.beans.PropertyChangeEvent;

public class SetMaxCol extends BaseOperation {

    public void redo() {
        // The value is parsed from its toString form, so an Integer and a numeric String both
        // work. A null value throws NullPointerException, and non-numeric text throws
        // NumberFormatException.
        report.setMaxcolDirect(Integer.valueOf(this.newvalue.toString()));

    }

    public void undo() {
        report.setMaxcolDirect(Integer.valueOf(this.oldvalue.toString()));

    }

    public static SetMaxCol convert(PropertyChangeEvent evt) {
        SetMaxCol setmaxrow = new SetMaxCol();
        setmaxrow.setName(evt.getPropertyName());
        setmaxrow.setReport((Report) evt.getSource());
        setmaxrow.setOldvalue(evt.getOldValue());
        setmaxrow.setNewvalue(evt.getNewValue());
        setmaxrow.setDesc("最大列数改变");
        return setmaxrow;
    }

}
