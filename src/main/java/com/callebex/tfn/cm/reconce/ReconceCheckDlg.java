/*
 * Shows a modal balance check that compares reconciliation totals of the bank journal and the bank
 * statement for one cash account. createContentPanel sums both models through
 * ReconceCheckHelper.getReconceSum and writes the four totals into row 0 of the CheckEditePanel
 * model. It then looks up the account's standard and sets lb6 to a blue balanced or red unbalanced
 * message from onCheckBalance. The panel's own button, through BtnListener, sets the affirmed
 * result and hides the dialog.
 */
package com.callebex.tfn.cm.reconce;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ReconceCheckDlg extends StandardOKCancelDialog {
	
	private static final long serialVersionUID = 1L;
	
	CheckEditePanel panel = null;
	
	DBTableModel journalmodel = null;
	DBTableModel statsmodel = null;
	String cashaccid = "";
	
	/**
	 * Only stores the inputs; the totals are computed later, when the content panel is created.
	 */
	public ReconceCheckDlg(DBTableModel journalmodel,DBTableModel statsmodel,String cashaccid) {
		super(TPMainframe.tpframe, "平衡检查", true);
		this.journalmodel = journalmodel;
		this.statsmodel = statsmodel;
		this.cashaccid = cashaccid;
	}
	public JComponent createBannerPanel() {
		return null;
	}

	@Override
	public ButtonPanel createButtonPanel() {
		return null;
	}

	public JComponent createContentPanel() {
		
		panel = new CheckEditePanel();
		//日记账数据
		String[] journalvalues = ReconceCheckHelper.getReconceSum(journalmodel);
		panel.getDbmodel().setItemValue(0, "journaldebit", journalvalues[0]);
		panel.getDbmodel().setItemValue(0, "journalcredit", journalvalues[1]);
		//对账单数据
		String[] statsvalues = ReconceCheckHelper.getReconceSum(statsmodel);
		panel.getDbmodel().setItemValue(0, "statsdebit", statsvalues[0]);
		panel.getDbmodel().setItemValue(0, "statscredit", statsvalues[1]);
		//看科目属性
		String standard = ReconceCheckHelper.getAccstandard(cashaccid);
		//科目性质为2时，对账单的借方贷方互换
		if(standard.equals("2")){																
			panel.getDbmodel().setItemValue(0, "statsdebit", statsvalues[1]);
			panel.getDbmodel().setItemValue(0, "statscredit", statsvalues[0]);
		}
		String info = "";
		if(ReconceCheckHelper.onCheckBalance(journalvalues,statsvalues,standard)){
			//平衡
			info = "银行对账收支检查平衡";
			panel.lb6.setForeground(Color.blue);
		}else{
			info = "银行对账收支检查不平衡";
			panel.lb6.setForeground(Color.red);
		}
		panel.lb6.setText(info);
		// The totals must be in the model before dbmodel2form copies them into the form fields;
		// the panel is locked afterwards.
		panel.dbmodel2form();
		panel.lock(true);
		return panel;
	}

	
	/**
	 * 平衡检查界面
	 */
	class CheckEditePanel extends DesignablePanel{

		private static final long serialVersionUID = 1L;
		
		JLabel lb2 = new JLabel("收入合计");
		JLabel lb3 = new JLabel("支出合计");
		JLabel lb4 = new JLabel("银行日记账");
		JLabel lb5 = new JLabel("银行对账单");
		JLabel lb6 = new JLabel();
		JButton btn = new JButton("确定");
		
		public CheckEditePanel() {
			super("cmreconcecheckpane",new PaneFormsaveHandler("cmreconcecheckpane"));
			this.initFromDbmodelNew();
			this.lb2.setName("label2");
			this.lb3.setName("label3");
			this.lb4.setName("label4");
			this.lb5.setName("label5");
			this.lb6.setName("label6");
			this.btn.setName("button");
			this.lb2.setFont(new Font("宋体", Font.PLAIN, 13));
			this.lb2.setHorizontalAlignment(SwingConstants.CENTER);
			this.lb3.setFont(new Font("宋体", Font.PLAIN, 13));
			this.lb3.setHorizontalAlignment(SwingConstants.CENTER);
			this.lb4.setFont(new Font("宋体", Font.BOLD, 13));
			this.lb4.setHorizontalAlignment(SwingConstants.CENTER);
			this.lb5.setFont(new Font("宋体", Font.BOLD, 13));
			this.lb5.setHorizontalAlignment(SwingConstants.CENTER);
			this.lb6.setFont(new Font("宋体", Font.BOLD, 15));
			this.lb6.setHorizontalAlignment(SwingConstants.LEFT);
			// The action command must match the string BtnListener compares against, or clicking
			// the button does nothing.
			this.btn.setActionCommand("确定");
			BtnListener bl = new BtnListener();
			this.btn.addActionListener(bl);
			this.btn.setFocusable(true);
			this.add(this.lb2);
			this.add(this.lb3);
			this.add(this.lb4);
			this.add(this.lb5);
			this.add(this.lb6);
			this.add(this.btn);		
		}

		/**
		 * Four numeric columns with two decimal places hold the totals. createContentPanel writes
		 * them into row 0 by these column names.
		 */
		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("journaldebit", "number", "日记账借方合计");
			col.setNumberscale(2);
			v.add(col);
			
			col = new DBColumnDisplayInfo("journalcredit", "number", "日记账贷方合计");
			col.setNumberscale(2);
			v.add(col);
			
			col = new DBColumnDisplayInfo("statsdebit", "number", "对账单借方合计");
			col.setNumberscale(2);
			v.add(col);
			
			col = new DBColumnDisplayInfo("statscredit", "number", "对账单贷方合计");
			col.setNumberscale(2);
			v.add(col);
			return new DBTableModel(v);
		}
	}
	
	class BtnListener implements ActionListener{
		
		/**
		 * Only the confirm command is handled. The result is set before hiding, so code that reads
		 * it after the modal dialog closes sees RESULT_AFFIRMED.
		 */
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if(cmd.equals("确定")){
				setDialogResult(RESULT_AFFIRMED);
				setVisible(false);
			}
		}
	}
}
