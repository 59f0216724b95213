/*
 * Undoes and redoes cell-style edits that arrive as property-change events. It delegates to a
 * shared handler chosen by the operation name.
 */
package com.callebex.tfn.rpt.client.report.editor.operation;

import com.callebex.tfn.rpt.client.report.model.Report;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

public class SetCellStyle extends BaseOperation {

    /**
     * Only two keys are registered: the whole-style name and the font-name key. The font-name
     * entry serves every property-level name.
     */
    private static final Map<String, Operater> map = new HashMap<String, Operater>();
    static {
        SetCellStyleOP op = new SetCellStyleOP();
        map.put(SetCellStyle.SET_CELLSTYLE, op);

        StyleItemsOP itemop = new StyleItemsOP();
        map.put(OperationIF.SET_CELLSTYLE_FONTNAME, itemop);

    }

    public void redo() {
        // Any name other than SET_CELLSTYLE, for example cellstyle_fontsize, goes to StyleItemsOP,
        // which then picks the property to change.
        if (this.name.equals(SetCellStyle.SET_CELLSTYLE)) {
            map.get(name).redo(this);
        } else {
            map.get(OperationIF.SET_CELLSTYLE_FONTNAME).redo(this);
        }

    }

    public void undo() {
        if (this.name.equals(SetCellStyle.SET_CELLSTYLE)) {
            map.get(name).undo(this);
        } else {
            map.get(OperationIF.SET_CELLSTYLE_FONTNAME).undo(this);
        }

    }

    /**
     * The event source must be a Report, or the cast throws ClassCastException.
     */
    public static SetCellStyle convert(PropertyChangeEvent evt) {
        SetCellStyle setcellstyle = new SetCellStyle();
        setcellstyle.setName(evt.getPropertyName());
        setcellstyle.setReport((Report) evt.getSource());
        setcellstyle.setOldvalue(evt.getOldValue());
        setcellstyle.setNewvalue(evt.getNewValue());
        setcellstyle.setDesc("单元格样式改变");
        return setcellstyle;
    }

}
