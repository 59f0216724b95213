/*
 * A modal dialog that offers two mutually exclusive radio options and a percentage rate field, and
 * accepts OK only when the rate is positive. createContentPanel builds the single-column
 * AutoBudgetPane and then calls init, which adds the two radio buttons and sets the rate to 100 by
 * default. onOk copies the form into the pane's model, stores the rate in autorate and checks it
 * before closing.
 */
package com.callebex.tfn.gl.client.budget;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class AutoBudgetDlg extends StandardOKCancelDialog {
	private static final long serialVersionUID = 1L;
	AutoBudgetPane pane = null;

	public AutoBudgetDlg(){
        // There is no owner window, and true makes the dialog modal.
        super(null,"自动编制预算",true);
    }
    public JComponent createBannerPanel() {
        return null;
    }

    public JComponent createContentPanel() {
    	// pane must be assigned before init runs, because init adds components to it and reads its
    	// model.
    	pane = new  AutoBudgetPane();
        this.init();
        return pane;
    }
    
    JRadioButton jrb1 = null,jrb2 = null;
    
    private void init(){
    	jrb1 = new JRadioButton("上年实际数");
    	jrb1.setName("jrb1");
    	jrb1.setOpaque(false);
    	jrb2 = new JRadioButton("上年预算数");
    	jrb2.setName("jrb2");
    	jrb2.setOpaque(false);
    	ButtonGroup btngrp = new ButtonGroup();
    	btngrp.add(jrb1);
    	btngrp.add(jrb2);
    	// The ButtonGroup makes the options exclusive, and preselecting the first option means one
    	// is always chosen.
    	jrb1.setSelected(true);
    	pane.add(jrb1);
    	pane.add(jrb2);
    	
		DBColumnDisplayInfo info = pane.getDbmodel().getDBColumnDisplayInfo("rate");
		// The cast requires the rate column's edit component to be a CFormatTextField. Otherwise a
		// ClassCastException is thrown while the content panel is built.
		CFormatTextField cftf = (CFormatTextField)info.getEditComponent();
		cftf.setText("100");
		cftf.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    class AutoBudgetPane extends DesignablePanel{
        private static final long serialVersionUID = 1L;

        protected DBTableModel createDbmodel() {
            Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
            DBColumnDisplayInfo col;
            col = new DBColumnDisplayInfo("rate", "number", "比例数(%)");
            col.setNumberDisplayformat("#,##0.######");
            infos.add(col);
            return new DBTableModel(infos);
        }

        public AutoBudgetPane() {
            super("autobudget",new PaneFormsaveHandler("autobudget"));
            this.initFromDbmodelNew();
        }
    }
    
    public static void main(String[] args) {
    	AutoBudgetDlg dlg = new AutoBudgetDlg();
        dlg.pack();
        dlg.setVisible(true);
	}
    
    /**
     * autorate is set on every OK press, before validation, so after a rejected press it holds the
     * rejected value.
     */
    String autorate = "";
    
    @Override
    public void onOk() {
    	pane.form2dbmodel();
    	autorate = pane.getDbmodel().getItemValue(0, "rate");
    	// A rate of 0 or below, such as "0" or "-5", keeps the dialog open and returns focus to
    	// the rate field. A rate of "100" passes on to super.onOk.
    	if(DecimalHelper.comparaDecimal(autorate, "0")<=0){
    		ErrorManager.showError("比例不合法，请重新录入！");
    		pane.getDbmodel().getColumninfo("rate").getEditComponent().requestFocusInWindow();
    		return;
    	}
		super.onOk();
	}
}
