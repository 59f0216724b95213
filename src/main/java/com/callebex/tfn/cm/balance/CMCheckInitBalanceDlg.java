/*
 * Shows a read-only dialog that compares, for each cash account, the opening balance held in the
 * general ledger with the one held in cash management. createContentPanel first runs init, which
 * builds the table over oridbmodel, and then bind, which sends the check request to the server.
 * The reply's rows are copied into oridbmodel by getOridbmodel, and setOridbmodelValue fills in
 * the two balances and their difference. Closing is the only action offered.
 */
package com.callebex.tfn.cm.balance;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

public class CMCheckInitBalanceDlg extends StandardOKCancelDialog {

    private static final long serialVersionUID = 1L;

    public CMCheckInitBalanceDlg() {
        super(TPMainframe.tpframe, "期初检查", true);
    }

    /**
     * Returning null leaves the dialog without a banner area.
     */
    public JComponent createBannerPanel() {
        // 无banner条
        return null;
    }

    /**
     * Offers a single close button, which is also the default action, so the dialog has no confirm
     * path.
     */
    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel bp = new ButtonPanel();

        JideButton cancel_btn = null;

        AbstractAction action_cancel = getAbstractAction("关闭");
        cancel_btn = new JideButton(action_cancel);
        bp.addButton(cancel_btn);

        bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        cancel_btn.setName("CANCEL");
        this.setDefaultAction(action_cancel);
        return bp;
    }

    /**
     * Each action forwards its own label to onActionEvent, so the label text also acts as the
     * command key.
     */
    protected AbstractAction getAbstractAction(final String tipname) {
        AbstractAction actionfresh = new AbstractAction(tipname) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                onActionEvent(tipname);
            }
        };
        return actionfresh;
    }

    private void onActionEvent(String tipname) {
        if (tipname.equals("关闭")) {
            this.onCancel();
        } 
    }

    private JPanel panel = null;

    /**
     * init must run before bind: bind refreshes table and refills oridbmodel, both of which init
     * creates.
     */
    public JComponent createContentPanel() {
        panel = new JPanel();
        init();
        bind();
        return panel;
    }

    CEditTableRowindicate table = null;
    DBTableModel dbtablemodel = null;

    protected void init() {

        panel.setLayout(new BorderLayout());

        oridbmodel = createDbtablemodel(); // 原始数据表
        table = new CEditTableRowindicate(oridbmodel) {
            private static final long serialVersionUID = 1L;
        };

        TableXUIHelper.updateTableBodyUI(table, true); // 设置table style
        TableXUIHelper.updateTableHeaderUI(table); // 设置table 样式
        CEdittableScrollpane csp = new CEdittableScrollpane(table);
        table.initRowhead();
        table.setSortable(false);
        panel.add(csp, BorderLayout.CENTER);
    }

    /**
     * Defines six read-only columns. glmanage and cmmanage are shown at scale 2, while isirr has
     * no scale set here even though its values are produced at scale 2.
     */
    @SuppressWarnings("unchecked")
    private DBTableModel createDbtablemodel() {
        Vector v = new Vector();

        DBColumnDisplayInfo info = new DBColumnDisplayInfo("cashaccname",
                "varchar", "账户");
        info.setReadonly(true);
        v.add(info);
        info = new DBColumnDisplayInfo("accountname", "varchar", "科目");
        info.setReadonly(true);
        v.add(info);
        info = new DBColumnDisplayInfo("fmname", "varchar", "币别");
        info.setReadonly(true);
        v.add(info);
        info = new DBColumnDisplayInfo("glmanage", "number", "总账系统");
        info.setReadonly(true);
        info.setNumberscale(2);
        v.add(info);
        info = new DBColumnDisplayInfo("cmmanage", "number", "出纳管理");
        info.setReadonly(true);
        info.setNumberscale(2);
        v.add(info);
        info = new DBColumnDisplayInfo("isirr", "number", "差异");
        info.setReadonly(true);
        v.add(info);
        
        return new DBTableModel(v);
    }

    public Dimension getPreferredSize() {
        return new Dimension(1024, 400);
    }

    /**
     * Expects a reply starting with "+OK" and the data at command index 1; any other reply or an
     * exception shows an error and leaves the table as built. The cursor is restored in every
     * case.
     */
    private void bind() {
        ClientRequest req = new ClientRequest("CM:出纳管理期初检查");

        try {
            ServerResponse resp = SendHelper.sendRequest(req);

            if (!resp.getCommand().startsWith("+OK")) {
                ErrorManager.showError(resp.getCommand());
                return;
            }

            DataCommand dc = (DataCommand) resp.commandAt(1);
            DBTableModel dm = dc.getDbmodel();

            // dbtablemodel ends up as the same object as oridbmodel, which the table already
            // displays, so only a change event is needed.
            dbtablemodel = getOridbmodel(dm);

            table.tableChanged(new TableModelEvent(dbtablemodel));
          
        } catch (Exception e) {
            logger.error("error", e);
            ErrorManager.showError(e.getMessage());
            return;
        } finally {
            setDefaultcursor();
        }
    }

    DBTableModel oridbmodel = null;

    /**
     * Clearing first keeps each appended row index r equal to the source row, which
     * setOridbmodelValue relies on when it writes by the source index i.
     */
    private DBTableModel getOridbmodel(DBTableModel dm) {

        oridbmodel.clearAll();  //每次都清空
        /** 1 遍历dbtablemodel **/
        for (int row = 0; row < dm.getRowCount(); row++) {
            int r = oridbmodel.getRowCount();
            oridbmodel.appendRow();
            oridbmodel.setItemValue(r, "cashaccname", dm.getItemValue(row,"cashaccname"));
            oridbmodel.setItemValue(r, "fmname", dm.getItemValue(row,"fmname"));
            oridbmodel.setItemValue(r, "accountname", dm.getItemValue(row,"accountname"));
        }
         /** 2 设置值 **/
         setOridbmodelValue(dm);
        return oridbmodel;
    }
    
    /**
     * Treats a missing balance as "0" so the subtraction always has two numbers. For example,
     * glbalance 500 and beginbalance 450 give isirr 50.00, and an empty beginbalance with
     * glbalance 500 gives 500.00.
     */
    private void setOridbmodelValue(DBTableModel dbmodel){
        String cm_beginsum = "";  //出纳期初
        String gl_beginsum = "";  //总账期初
        for (int i = 0; i < dbmodel.getRowCount(); i++) {
            cm_beginsum = dbmodel.getItemValue(i, "beginbalance");
            gl_beginsum = dbmodel.getItemValue(i, "glbalance");
            if(cm_beginsum.equals("") || cm_beginsum.length() == 0) cm_beginsum = "0";
            if(gl_beginsum.equals("") || gl_beginsum.length() == 0) gl_beginsum = "0";
            
            oridbmodel.setItemValue(i,"glmanage",gl_beginsum);
            oridbmodel.setItemValue(i,"cmmanage",cm_beginsum);
            oridbmodel.setItemValue(i,"isirr", DecimalHelper.sub(gl_beginsum,cm_beginsum,2));
             
        }
	}

}
