/*
 * A form built from a SelectaccDbmodel. The accounting year and month fields are disabled, so
 * those values can only change through the dialog's server lookup.
 */
package com.callebex.tfn.mainframe.popmenu;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.awt.Dimension;

public class SelectaccPanel extends DesignablePanel {
    public SelectaccPanel(){
        super("selectaccpane");
        initFromDbmodel();
        // The casts assume the number columns produce CFormatTextField editors; initFromDbmodel
        // must run first so the editors exist.
        DBColumnDisplayInfo col = dbmodel.getColumninfo("accyear");
        CFormatTextField tf = (CFormatTextField) col.getEditComponent();
        tf.setEnabled(false);
        col = dbmodel.getColumninfo("accmonth");
        tf = (CFormatTextField) col.getEditComponent();
        tf.setEnabled(false);
    }

    protected DBTableModel createDbmodel() {
        return new SelectaccDbmodel();
    }
    public Dimension getPreferredSize() {
        return new Dimension(300, 200);
    }
}
