/*
 * Modal "选择期间" dialog, owned by the main frame, that lists t_sys_period rows for one account set
 * and year from a given month onward so the caller can pick one. createContentPanel runs init
 * before onLoad because onLoad fills the model and table that init creates. After OK, the caller
 * reads the choice through getTable().getRow() and getDbmodel().
 */
package com.callebex.tfn.gl.client.checkout;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

public class CheckoutDlg extends StandardOKCancelDialog{
    JPanel pane = null;
    CEditTableRowindicate table = null;
    DBTableModel dbmodel = null;
    String accountsetid = "";
    String accyear      = "";
    String accmonth     = "";
    public CheckoutDlg(String accountsetid,String accyear,String accmonth){
        super(TPMainframe.tpframe,"选择期间",true);
        this.accountsetid = accountsetid;
        this.accyear  = accyear;
        this.accmonth = accmonth;
    }
    
    public JComponent createBannerPanel(){
        return null;
    }
    public JComponent createContentPanel(){
        pane = new JPanel();
        init();
        onLoad();
        return pane;
    }
    
    private void init(){
        pane.setLayout(new BorderLayout());
        dbmodel = createDbmodel();
        table = new CEditTableRowindicate(dbmodel);
        table.setReadonly(true);
        // accountsetid stays in the model and is only hidden from view, so the caller can still
        // read it from the selected row.
        table.removeColumn("accountsetid");
        CEdittableScrollpane csp = new CEdittableScrollpane(table);
        table.initRowhead();
        pane.add(csp,BorderLayout.CENTER);
        TableXUIHelper.updateTableHeaderUI(table);
        TableXUIHelper.updateTableBodyUI(table,true);
    }
    
    private void onLoad(){
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period");
        rsh.addparam("accountsetid", accountsetid);
        rsh.addparam("accyear", accyear);
        // accmonth is compared as a number, so month 10 counts as at or after month 9.
        rsh.addparam("accmonth", ">=", accmonth, RemoteSelectHelper.NUMBER);
        DBTableModel dm = null;
        try{
            dm = rsh.select();
        }catch (Exception e){
            logger.error(e);
            ErrorManager.showError("查询会计期间失败:" + e.getMessage());
            return;
        }
        dbmodel.clearAll();
        dbmodel.bindMemds(dm);
        table.tableChanged(new TableModelEvent(dbmodel));
        // Preselecting the first row, the earliest month listed, means pressing OK without
        // clicking still yields a row.
        if (dbmodel.getRowCount() > 0){
            table.setRow(0);
        }
    }
    
    public Dimension getPreferredSize(){
        return new Dimension(400,500);
    }
    
    public CEditTableRowindicate getTable(){
        return table;
    }
    
    public DBTableModel getDbmodel(){
        return dbmodel;
    }
    
    /**
     * Column order is year, period, account set. Each column is typed "number" and carries the
     * caption shown in the header.
     */
    static DBTableModel createDbmodel(){
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo col = null;
        col = new DBColumnDisplayInfo("accyear", "number", "会计年");
		cols.add(col);
		col = new DBColumnDisplayInfo("accmonth", "number", "会计期");
		cols.add(col);
		col = new DBColumnDisplayInfo("accountsetid", "number", "账套");
		cols.add(col);
	    return new DBTableModel(cols);	    
    }
}
