/*
 * Dialog for spreading one payment over a supplier's invoices. onAfterInit adds OK, Cancel and
 * allocate buttons to a bottom panel, links that panel to the table's controller, and retrieves
 * rows for the given supplyid and fmid. The controller then writes the tickmoney total into the
 * panel's thissumcost field. Allocate fills tickmoney from the panel amount in row order. OK
 * closes only when no row's tickmoney exceeds its remmoney and the column total equals
 * thissumcost.
 */
package com.callebex.tfn.ss.supay;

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

public class SsSupayTickInvDialog extends VisiablepageDlg {
	private static final long serialVersionUID = 74483380824876654L;

	Category logger = Category.getInstance(this.getClass());

	ISppaneComponent comp = null;
	String supplyid="";
	String fmid=""; 
	public SsSupayTickInvDialog(Pagedefine page, boolean istoolbar,String supplyid ,String fmid)
			throws HeadlessException {
		super(page, istoolbar);
		  // Table whose rows are allocated and checked; onOK, onDiv and getSrcdm all read its
		  // model.
		  comp = page.getComp("应收应付.付款单勾兑采购发票_table");
		  this.supplyid = supplyid;
		  this.fmid = fmid;
	}


	protected void onCancel() {
		super.onCancel();

	}

	protected void onOK() {
		// Ends any cell edit first and copies the form field into its model, so both reads below
		// see the user's latest input.
		comp.stopEdit();
        jpt.form2dbmodel();
		int count = comp.getRowcount();
		// With no rows the dialog stays open and nothing is reported.
		if (count == 0)
			return;
		for (int i = 0; i < count; i++) {
			String remmoney  = comp.getDbmodel().getItemValue(i,"remmoney");
			String tickmoney = comp.getDbmodel().getItemValue(i,"tickmoney");
			// Stops at the first row, counted from 1 in the message, whose payment is greater than
			// its unpaid amount.
			if(DecimalHelper.comparaDecimal(tickmoney,remmoney) >0 ){
				ErrorManager.showError("第 "+String.valueOf(i+1)+"行的付款金额不能超过未付款金额！");
				return;				
			}
		}
		String ticksum = comp.getDbmodel().sum("tickmoney").toPlainString();
		String thissumcost = jpt.getDbmodel().getItemValue(0, "thissumcost");
		// The tickmoney total must equal the amount entered in the bottom panel exactly, or the
		// dialog stays open.
		if(DecimalHelper.comparaDecimal(thissumcost, ticksum) != 0){
			ErrorManager.showError("合计付款金额不等于本次要付款金额！");
			return;
		}
		super.onOK();

	}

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
	       // The controller gets the panel before retrieving, because its post-retrieve step
	       // writes the total into that panel.
	       SsSupayTickInvController control = (SsSupayTickInvController) this.page.getCompmanager().getSmartcontroller();
	        control.setJlp(jpt);
	        // Supplier 12 and fmid 34 give " supplyid=12 and fmid= 34".
	        control.autoRetrieve(" supplyid="+supplyid+" and fmid= "+ fmid);
	}
	
	public DBTableModel getSrcdm(){
		return comp.getDbmodel();
	}

	/**
	 * No standard button row; the dialog's buttons sit on jpt instead.
	 */
	public ButtonPanel createButtonPanel() {
		return null;
	}
	
	
	/**
	 * Bottom form panel holding thissumcost. It is null until createContentPanel runs, and
	 * onAfterInit, onOK and onDiv all use it.
	 */
	Myjp jpt = null;
	public JComponent createContentPanel() {
		JComponent jp = super.createContentPanel();
	    jpt = new Myjp();
		jp.add(jpt, BorderLayout.SOUTH);
		return jp;
	}

	class Myjp extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		public Myjp() {
			super("sssupaytick", new PaneFormsaveHandler("sssupaytick"));
			initFromDbmodelNew();
 
		}

		 protected DBTableModel createDbmodel(){ 
			 return getinfoDbmodel(); 
		   } 
	}
	/**
	 * Form model with one editable number column, thissumcost.
	 */
	static DBTableModel getinfoDbmodel() {    
		// 创建定义列表    
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("thissumcost",
				"number", "本次付款金额");
		col.setReadonly(false);
		v.add(col); 
       return new DBTableModel(v);
	}

	/**
	 * Fills rows in order: each takes its full remmoney while the amount left covers it, then the
	 * remainder, then 0. With 150 over remmoney 100, 80 and 30 the rows get 100, 50 and 0.
	 * Subtraction keeps 2 decimals. Rows not reached are set to 0, overwriting earlier tickmoney.
	 */
	protected void onDiv() {
		comp.stopEdit();
       jpt.form2dbmodel();
		
		int count =comp.getDbmodel().getRowCount();
		String thissumcost = jpt.getDbmodel().getItemValue(0, "thissumcost");
		String tmpremcost = thissumcost;
		String thismoney ="";
		for (int i = 0; i < count; i++) {
			if(DecimalHelper.comparaDecimal(tmpremcost, "0") ==0 ){
				thismoney = "0";
			}
			String remmoney  = comp.getDbmodel().getItemValue(i, "remmoney");
			if (DecimalHelper.comparaDecimal(tmpremcost,remmoney) >= 0){
				thismoney = remmoney;
				tmpremcost = DecimalHelper.sub(tmpremcost, remmoney,2);
			}else{
				thismoney = tmpremcost;
				tmpremcost = "0";
			} 
			comp.getDbmodel().setItemValue(i, "tickmoney",thismoney); 
		}
		
		comp.dataChanged();
	}
 
}
