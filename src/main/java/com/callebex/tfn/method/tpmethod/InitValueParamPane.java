/*
 * Shows a read-only, single-column list of the initial-value keywords that InitValueMethod
 * understands, and stores the clicked one as the parameter value. The constructor builds the model
 * and table, fills the rows, then attaches the click handler. init must run before loadData,
 * because loadData writes into the model that init creates. Clicking a row copies its text into
 * param and calls onOk from the base pane.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ParamsetupbasePane;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;

public class InitValueParamPane extends ParamsetupbasePane {
    private DBTableModel dbmodel;
    private CEditableTable table;

    public InitValueParamPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param, ISppaneComponent comp) {
        super(compmgr, listener, param, comp);

        init();
        loadData();
        table.addMouseListener(new Tablemousehandler());

    }

    /**
     * Each appendRow adds the next row, so the literal indices 0 to 7 must follow the call order.
     * The texts must match the keywords checked in InitValueMethod.onCompevent, or the chosen text
     * would be written literally.
     */
    void loadData() {
        dbmodel.appendRow();
        dbmodel.setItemValue(0,"initvalue","当前账套");

        dbmodel.appendRow();
        dbmodel.setItemValue(1,"initvalue","当前会计年");

        dbmodel.appendRow();
        dbmodel.setItemValue(2,"initvalue","当前会计期");

        dbmodel.appendRow();
        dbmodel.setItemValue(3,"initvalue","当前操作日期");

        dbmodel.appendRow();
        dbmodel.setItemValue(4,"initvalue","当前系统日期");

        dbmodel.appendRow();
        dbmodel.setItemValue(5,"initvalue","当前用户");

        dbmodel.appendRow();
        dbmodel.setItemValue(6,"initvalue","当前用户姓名");

        dbmodel.appendRow();
        dbmodel.setItemValue(7,"initvalue","本位币");
    }


    void init() {
        dbmodel=new DBTableModel(createCols());
        table=new CEditableTable(dbmodel);
        table.setReadonly(true);
        table.setHighlightselectedrow(true);

        setLayout(new BorderLayout());

        JScrollPane sp=new JScrollPane(table);
        add(sp,BorderLayout.CENTER);
    }


    class Tablemousehandler extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            // Any click count above zero qualifies, so a single click makes the choice; clicks
            // that leave no selected row are ignored.
            if (e.getClickCount()>0) {
                if (table.getRow()<0) return;
                int row=table.getRow();
                String initvalue=dbmodel.getItemValue(row,"initvalue");
                param.setValue(initvalue);
                onOk();
            }
        }
    }

    /**
     * Defines the one varchar column whose name initvalue is also used by loadData and the click
     * handler; its header text and width of 200 only affect display.
     */
    static Vector<DBColumnDisplayInfo> createCols() {
        Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo col;

        col=new DBColumnDisplayInfo("initvalue","varchar","缺省值");
        col.setTablecolumnwidth(200);
        cols.add(col);

        return cols;
    }
}
