/*
 * Shows a modal trial-balance check for opening balances. A read-only table compares debit and
 * credit figures taken from the first model, and a footer pane totals category balances from the
 * second model. The constructor only stores the two models and flags and reads the current account
 * set's trade value. createContentPanel builds the table, footer pane and status label, and
 * initComponents then fills them. A nonzero difference on any table row turns the status label red
 * with a warning.
 */
package com.callebex.tfn.gl.client.beginbalance;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.trailpane.TrailBalancePane;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.accountset.TAccountsetManager;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

public class TrialDlg extends StandardOKCancelDialog {

	private static final long serialVersionUID = 1L;
	//JPanel
		JPanel jp = null;
		//table
		CEditTableRowindicate table = null;
		DBTableModel dbmodel = null;
		
		JLabel label = null;
	    //表尾
		TrailBalancePane trailpane = null;
		//表 试算平衡 数据model
		DBTableModel traildm_1 = null;
		//表 账户分类余额 数据model
		DBTableModel traildm_2 = null;
		//是否启用外币  
		boolean isFormoney = false;
		//是否一月份
		boolean isJan = false;
		/**
		 * Account set trade value read in the constructor and passed to TrailBalancePane when the
		 * content panel is built.
		 */
		String acctrade = null;
		
	/**
	 * isJan picks begin-balance columns instead of end-balance columns in both fill steps and
	 * drops the year-to-date rows. isFormoney adds foreign-currency rows to the table and switches
	 * the footer to foreign-currency columns.
	 */
	public TrialDlg(DBTableModel traildm_1,DBTableModel traildm_2,boolean isFormoney,boolean isJan){
		
		super(TPMainframe.tpframe, "试算平衡", true);
		this.traildm_1 = traildm_1;
		this.traildm_2 = traildm_2;
		this.isFormoney = isFormoney;
		this.isJan  = isJan;
		acctrade = TAccountsetManager.getInstance().getCurrentAccountsetInfo().getAcctrade();
	}

	@Override
	protected void initComponents() {
		// The fill steps below read the table, model, label and footer pane that
		// createContentPanel assigns, so they must run after those exist; otherwise they hit null
		// fields.
		super.initComponents();
		//初始化表格　期初余额+ 本年借方累计数　本年贷方累计数
		initTabletrail();
		//初始化表尾面板
		initPaneltrail(isFormoney);
	}
	public JComponent createBannerPanel() {
		// Returns null so that no banner panel is supplied.
		return null;
	}

	public JComponent createContentPanel() {
		jp = new JPanel();
		jp.setLayout(new BorderLayout());
		dbmodel = createDbmodel();			
		table = new CEditTableRowindicate(dbmodel);
		table.initRowhead();	
		table.setReadonly(true);
		TableXUIHelper.updateTableHeaderUI(table);	
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		table.initRowhead();
		jp.add(csp,BorderLayout.CENTER);
		trailpane = new TrailBalancePane(acctrade);
		jp.add(trailpane,BorderLayout.NORTH);
		// Starts with the balanced message in blue; initTabletrail replaces the text and colour
		// only when some row's difference is nonzero.
		label = new JLabel("当前币别试算平衡！");
		label.setFont(new Font("宋体",Font.BOLD,20));
		label.setForeground(Color.blue);
		jp.add(label,BorderLayout.SOUTH);
		return jp;
	}
	
	/**
	 * The keys item, debit, credit and balance must match the keys initTabletrail writes; the
	 * three numeric columns share a two-decimal display pattern.
	 */
	static DBTableModel createDbmodel(){
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("item", "varchar", "试算项目");
		infos.add(col);
		col = new DBColumnDisplayInfo("debit", "number", "借方");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		col = new DBColumnDisplayInfo("credit", "number", "贷方");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		col = new DBColumnDisplayInfo("balance", "number", "差额");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		return new DBTableModel(infos);
	}
	
	private void initTabletrail(){
		boolean isTrial = true;
		String balancedebit = "";
		String balancecredit = "";
		String ytddebit = "";
		String ytdcredit = "";
		String fmbalancedebit = "";
		String fmbalancecredit = "";
		String ytdfmdebit = "";
		String ytdfmcredit = "";
		String dc = "";
		// Direction "1" is the debit side and any other value the credit side. Each row overwrites
		// the balance for its side, so the kept value comes from the last row with that direction.
		// Year-to-date debit and credit amounts are summed across every row at two decimals.
		for(int row=0;row<traildm_1.getRowCount();row++){
			dc = traildm_1.getItemValue(row, "direction");
			if(dc.equals("1")){
				if(isJan){
				   balancedebit = traildm_1.getItemValue(row, "beginbalance");
				   fmbalancedebit = traildm_1.getItemValue(row, "fmbeginbalance");
				}else{
				   balancedebit = traildm_1.getItemValue(row, "endbalance");
				   fmbalancedebit = traildm_1.getItemValue(row, "fmendbalance");			
				}	
			}else{
				if(isJan){
				   balancecredit = traildm_1.getItemValue(row, "beginbalance");
				   fmbalancecredit = traildm_1.getItemValue(row, "fmbeginbalance");
				}else{
				   balancecredit = traildm_1.getItemValue(row, "endbalance");
				   fmbalancecredit = traildm_1.getItemValue(row, "fmendbalance");
				}
			}
			ytddebit = DecimalHelper.add(ytddebit, traildm_1.getItemValue(row, "ytddebitsum"), 2);
			ytdcredit = DecimalHelper.add(ytdcredit, traildm_1.getItemValue(row, "ytdcreditsum"),2);
			ytdfmdebit = DecimalHelper.add(ytdfmdebit, traildm_1.getItemValue(row, "ytdfmdebitsum"),2);
			ytdfmcredit = DecimalHelper.add(ytdfmcredit, traildm_1.getItemValue(row, "ytdfmcreditsum"),2);
		
		}
		//外币
		if(isFormoney){
			// Rows are appended in display order: foreign opening (with foreign currency),
			// opening, then, outside January, foreign year-to-date and year-to-date. This gives 1,
			// 2 or 4 rows, and each nr is read before appendRow, so it indexes the new row.
			int nr = dbmodel.getRowCount();
			dbmodel.appendRow();
			dbmodel.setItemValue(nr, "item","期初余额(原币)");
			dbmodel.setItemValue(nr, "debit",fmbalancedebit);
			dbmodel.setItemValue(nr, "credit",fmbalancecredit);
		}
		int nr = dbmodel.getRowCount();
		dbmodel.appendRow();
		dbmodel.setItemValue(nr, "item", "期初余额");
		dbmodel.setItemValue(nr, "debit", balancedebit);
		dbmodel.setItemValue(nr, "credit", balancecredit);
		if(!isJan){
			//外币
			if(isFormoney){
				nr = dbmodel.getRowCount();
				dbmodel.appendRow();
				dbmodel.setItemValue(nr, "item","本年累计(原币)");
				dbmodel.setItemValue(nr, "debit",ytdfmdebit);
			    dbmodel.setItemValue(nr, "credit",ytdfmcredit);
			}
			nr = dbmodel.getRowCount();
		    dbmodel.appendRow();
		    dbmodel.setItemValue(nr, "item", "本年累计");
		    dbmodel.setItemValue(nr, "debit", ytddebit);
		    dbmodel.setItemValue(nr, "credit", ytdcredit);
		}
		String balance = "";
		// The difference is debit minus credit at two decimals for every row. For example, debit
		// 1000.00 and credit 990.00 give 10.00, which is nonzero and marks the dialog unbalanced.
		for(int r= 0;r<dbmodel.getRowCount();r++){
			balance = DecimalHelper.sub(dbmodel.getItemValue(r, "debit"), dbmodel.getItemValue(r, "credit"),2);
			dbmodel.setItemValue(r, "balance", balance);
			if(DecimalHelper.comparaDecimal(balance, "0")!=0)
				isTrial = false;
		}
		// Tells the table its model changed so the appended rows and differences are displayed.
		table.tableChanged(new TableModelEvent(dbmodel));
		if(!isTrial){
			label.setText("当前币别试算不平衡,请检查！");	
			label.setForeground(Color.red);
		}
	
	}
	
	/**
	 * Totals the second model per account category into six slots chosen by the start of typeflag:
	 * 10 assets, 20 liability, 30 jointly, 40 interest, 50 cost, 60 profitloss. Rows with other
	 * prefixes are skipped. The parameter carries the same value as the field and selects
	 * foreign-currency columns.
	 */
	private void initPaneltrail(boolean isFormoney){
		//表尾
		String[] trailvalues = new String[]{"0","0","0","0","0","0"};
		String direction = null;
		String typeflag = null;
		String value = null;
		for (int row = 0; row < traildm_2.getRowCount(); row++) {
			direction = traildm_2.getItemValue(row, "direction");
			// January reads begin balances, other months end balances.
			if(isJan){
				if(isFormoney){
					value = traildm_2.getItemValue(row, "fmbeginbalance");
				}else{
					value = traildm_2.getItemValue(row, "beginbalance");
				}
			}else{
				if(isFormoney){
					value = traildm_2.getItemValue(row, "fmendbalance");
				}else{
					value = traildm_2.getItemValue(row, "endbalance");
				}
			}
			typeflag = traildm_2.getItemValue(row, "typeflag");
			//资产 借方
			if(typeflag.startsWith("10")){
				//值放为正数
				if(!direction.equals("1"))
					value = DecimalHelper.sub("0", value, 2);
				// Assets and cost normally sit on the debit side "1", the other four on the credit
				// side "2". A row on the opposite side is negated first, so a 300.00 asset balance
				// with direction "2" adds -300.00.
				trailvalues[0] = DecimalHelper.add(trailvalues[0],value,2);
			}else if(typeflag.startsWith("20")){
				//值放为正数
				if(!direction.equals("2"))
					value = DecimalHelper.sub("0", value, 2);
				trailvalues[1] = DecimalHelper.add(trailvalues[1],value,2);
			}else if(typeflag.startsWith("30")){
				//值放为正数
				if(!direction.equals("2"))
					value = DecimalHelper.sub("0", value, 2);
				trailvalues[2] = DecimalHelper.add(trailvalues[2],value,2);
			}else if(typeflag.startsWith("40")){
				//值放为正数
				if(!direction.equals("2"))
					value = DecimalHelper.sub("0", value, 2);
				trailvalues[3] = DecimalHelper.add(trailvalues[3],value,2);
			}else if(typeflag.startsWith("50")){
				if(!direction.equals("1"))
					value = DecimalHelper.sub("0", value, 2);
				trailvalues[4] = DecimalHelper.add(trailvalues[4],value,2);
			}else if(typeflag.startsWith("60")){
				if(!direction.equals("2"))
					value = DecimalHelper.sub("0", value, 2);
				trailvalues[5] = DecimalHelper.add(trailvalues[5],value,2);
			}
		}
		trailpane.getDbmodel().setItemValue(0, "assets", trailvalues[0]);
		trailpane.getDbmodel().setItemValue(0, "liability", trailvalues[1]);
		trailpane.getDbmodel().setItemValue(0, "jointly", trailvalues[2]);
		trailpane.getDbmodel().setItemValue(0, "interest", trailvalues[3]);
		trailpane.getDbmodel().setItemValue(0, "cost", trailvalues[4]);
		trailpane.getDbmodel().setItemValue(0, "profitloss", trailvalues[5]);
		// The debit total is assets plus cost. The credit total adds liability, jointly, interest
		// and profitloss in turn, each at two decimals.
		String debitsum = DecimalHelper.add(trailvalues[0], trailvalues[4], 2);
		String creditsum = DecimalHelper.add(DecimalHelper.add(DecimalHelper.add(trailvalues[1],trailvalues[2],2),trailvalues[3],2),trailvalues[5],2);
		trailpane.getDbmodel().setItemValue(0, "debit_sum", debitsum);
		trailpane.getDbmodel().setItemValue(0, "credit_sum", creditsum);
		// Both calls come after all eight values are set in row 0 of the pane's model.
		trailpane.stopEdit();
		trailpane.dbmodel2form();	
	}

	@Override
	public Dimension getPreferredSize() {
		// A fixed size, whatever the number of table rows.
		return new Dimension(500,450);
	}
	
	

}
