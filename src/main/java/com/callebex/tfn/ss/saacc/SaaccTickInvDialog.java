/*
 * A dialog for splitting one receipt amount across a customer's open sales invoices.
 * createContentPanel adds a one-field form, thissumcost, below the invoice table. onAfterInit then
 * puts OK, Cancel and Div buttons on that form, hands the form to the table's controller and
 * retrieves invoices for the given customid and fmid. Div fills each row's tickmoney from
 * thissumcost in row order. OK accepts only when no row's tickmoney exceeds its remmoney and the
 * tickmoney total equals thissumcost.
 */
package com.callebex.tfn.ss.saacc;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.apache.log4j.Category;

public class SaaccTickInvDialog extends VisiablepageDlg {
    private static final long serialVersionUID = 1L;

    Category logger = Category.getInstance(getClass());

    ISppaneComponent comp = null;

    String customid = "";

    String fmid = "";

    public SaaccTickInvDialog(Pagedefine page, boolean istoolbar, String customid, String fmid) throws HeadlessException {
        super(page, istoolbar);
        // The table component is looked up by its page-level name, so the page definition must
        // contain a component with exactly this name.
        comp = page.getComp("应收应付.收款单勾兑销售发票_table");
        this.customid = customid;
        this.fmid = fmid;
    }

    protected void onCancel() {
        super.onCancel();
    }

    protected void onOK() {
        // stopEdit and form2dbmodel run before anything is read, so the checks below read the
        // table and form models after those calls.
        comp.stopEdit();
        jpt.form2dbmodel();
        int count = comp.getRowcount();
        // With no invoice rows, the dialog stays open and nothing is checked.
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            String remmoney = comp.getDbmodel().getItemValue(i, "remmoney");
            String tickmoney = comp.getDbmodel().getItemValue(i, "tickmoney");
            // Rows are checked from the top, and the first one whose tickmoney exceeds remmoney is
            // reported with its one-based row number.
            if (DecimalHelper.comparaDecimal(tickmoney, remmoney) > 0) {
                ErrorManager.showError("第 " + String.valueOf(i + 1) + "行的本次核销金额不能超过未核销金额！");
                return;
            }
        }

        String ticksum = comp.getDbmodel().sum("tickmoney").toPlainString();
        String thissumcost = jpt.getDbmodel().getItemValue(0, "thissumcost");
        // The totals must match exactly: ticking 100 and 50 against a thissumcost of 160 is
        // rejected and the dialog stays open.
        if (DecimalHelper.comparaDecimal(thissumcost, ticksum) != 0) {

            ErrorManager.showError("合计收款金额不等于本次要收款金额！");
            return;
        }

        super.onOK();
    }

    @Override
    public ButtonPanel createButtonPanel() {
        // No standard button panel is built; the OK, Cancel and Div buttons are placed on the form
        // panel in onAfterInit instead.
        return null;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(900, 680);
    }

    protected void onAfterInit() {
        super.onAfterInit();
        AbstractAction cancel = new AbstractAction("取消") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        };
        AbstractAction ok = new AbstractAction("确定") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        };
        AbstractAction div = new AbstractAction("分摊") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                onDiv();
            }
        };
        JideButton btnok = new JideButton(ok);
        btnok.setName("OK");
        jpt.add(btnok);
        JideButton btncancel = new JideButton(cancel);
        btncancel.setName("CANCEL");
        jpt.add(btncancel);

        JideButton btndiv = new JideButton(div);
        btndiv.setName("DIV");
        jpt.add(btndiv);

        // setJlp must come before autoRetrieve because the controller writes the ticked total into
        // this form when retrieval finishes.
        SaaccTickInvController control = (SaaccTickInvController) page.getCompmanager().getSmartcontroller();
        control.setJlp(jpt);
        // customid and fmid are written into the filter text as given; the controller appends this
        // text after the "and" of its fixed filter.
        control.autoRetrieve(" customid=" + customid + " and fmid= " + fmid);
    }

    public DBTableModel getSrcdm() {
        return comp.getDbmodel();
    }

    Myjp jpt = null;

    public JComponent createContentPanel() {
        JComponent jp = super.createContentPanel();
        // jpt is created here, and onAfterInit and onOK rely on it already existing when they run.
        jpt = new Myjp();
        jp.add(jpt, BorderLayout.SOUTH);
        return jp;
    }

    class Myjp extends DesignablePanel {
        private static final long serialVersionUID = 1L;

        public Myjp() {
            super("sssarectick", new PaneFormsaveHandler("sssarectick"));
            initFromDbmodelNew();
        }

        protected DBTableModel createDbmodel() {
            return getinfoDbmodel();
        }
    }

    /**
     * Builds the form's model with a single editable number column, thissumcost, which onOK and
     * onDiv read at row 0.
     */
    static DBTableModel getinfoDbmodel() {
        Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();

        DBColumnDisplayInfo col = new DBColumnDisplayInfo("thissumcost", "number", "本次收款金额");
        col.setReadonly(false);
        v.add(col);

        return new DBTableModel(v);
    }

    /**
     * 按未核销金额依次分摊本次收款金额
     */
    protected void onDiv() {
        comp.stopEdit();
        jpt.form2dbmodel();
        // Rows get their full remmoney while the remainder covers it, then whatever is left, then
        // zero: with thissumcost 150 and remmoney 100, 80, 30, the tickmoney values become 100, 50
        // and 0.
        int count = comp.getDbmodel().getRowCount();
        String thissumcost = jpt.getDbmodel().getItemValue(0, "thissumcost");
        String tmpremcost = thissumcost;
        String thismoney = "";
        for (int i = 0; i < count; i++) {
            if (DecimalHelper.comparaDecimal(tmpremcost, "0") == 0) {
                thismoney = "0";
            }
            String remmoney = comp.getDbmodel().getItemValue(i, "remmoney");
            if (DecimalHelper.comparaDecimal(tmpremcost, remmoney) >= 0) {
                thismoney = remmoney;
                tmpremcost = DecimalHelper.sub(tmpremcost, remmoney, 2);
            } else {
                thismoney = tmpremcost;
                tmpremcost = "0";
            }
            comp.getDbmodel().setItemValue(i, "tickmoney", thismoney);

        }
        // No total is recomputed here; OK later compares the new tickmoney sum with thissumcost.
        comp.dataChanged();
    }
}
