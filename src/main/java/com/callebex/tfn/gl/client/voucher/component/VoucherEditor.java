/*
 * A Swing panel that holds the voucher header form and the entry table. Every handler it attaches
 * receives the shared VoucherMainEditor. initEditComponent has to run before the other methods,
 * because it is what creates headpane and vouchertable. The extension panels under the grid each
 * edit a single-row model. The onSyn methods copy that row into the chosen row of the entry
 * table's models, and voucherTableselectRowChanged binds the panels back to the selected entry.
 * The header status labels read their flags from row 0 of the voucher object's head-form model.
 * budgetmap holds per-row budget text for the header's budgetinfo label.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.voucher.focustravel.VoucherfocustravelPolicy;
import com.callebex.tfn.gl.client.voucher.hander.ExtendChangeBothander;
import com.callebex.tfn.gl.client.voucher.hander.ExtendChangeTabhander;
import com.callebex.tfn.gl.client.voucher.hander.ExtendPanelMouseHander;
import com.callebex.tfn.gl.client.voucher.hander.HeadformchangeHander;
import com.callebex.tfn.gl.client.voucher.hander.LeftTableChangedHander;
import com.callebex.tfn.gl.client.voucher.hander.LeftTableFocuseHander;
import com.callebex.tfn.gl.client.voucher.hander.LeftTableSelectchangeHander;
import com.callebex.tfn.gl.client.voucher.hander.RightTableChangedHander;
import com.callebex.tfn.gl.client.voucher.hander.RightTableFocuseHander;
import com.callebex.tfn.gl.client.voucher.hander.RightTableSelectchangeHander;
import com.callebex.tfn.gl.client.voucher.hander.TGridMoneyFocusHander;
import com.callebex.tfn.gl.client.voucher.hander.TGridmoneyChangedHander;
import com.callebex.tfn.gl.client.voucher.layout.VoucherEditorLayout;
import com.callebex.tfn.gl.client.voucher.panel.VoucherHeadPanel;
import com.callebex.tfn.gl.client.voucher.table.VoucherEntryTable;
import com.callebex.tfn.gl.client.voucher.table.VoucherRightTable;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class VoucherEditor extends JPanel {

	VoucherMainEditor maineditor = null;
	VoucherHeadPanel headpane = null;
	VoucherEntryTable vouchertable = null;

	/**
	 * Only stores the editor. The child components stay null until initEditComponent runs.
	 */
	public VoucherEditor(VoucherMainEditor maineditor) {
		this.maineditor = maineditor;
	}

	public void initEditComponent() {
		this.setOpaque(true);
		this.setBackground(SkinFactory.getDefault().getColor(
				"designablepanel.background"));
		// The custom traversal policy, together with making this panel the focus cycle root, keeps
		// Tab navigation inside the voucher editor.
		this.setFocusTraversalPolicy(new VoucherfocustravelPolicy(maineditor));
		this.setFocusCycleRoot(true);

		this.setLayout(new VoucherEditorLayout(maineditor));

		createHeadPane();
		createTable();

		// The header is added before the table, and VoucherEditorLayout receives them in that
		// order.
		this.add(headpane);
		this.add(vouchertable);

	}

	@Override
	public Dimension getPreferredSize(){
		// Always 800x600, whatever the content.
		return new Dimension(800, 600);
	}
	
	private void createHeadPane() {
		headpane = new VoucherHeadPanel(maineditor);
		// The form is filled before HeadformchangeHander is registered, so that handler is not
		// attached during this first load.
		headpane.dbmodel2form();
		
		HeadformchangeHander headl = new HeadformchangeHander(maineditor);
		headpane.addDesignableformChangeListener(headl);
	}

	private void createTable() {
		vouchertable = new VoucherEntryTable(maineditor);

		// The left grid gets three handlers: change, focus-cell and selection-change.
		LeftTableChangedHander leftchangedhander = new LeftTableChangedHander(
				maineditor);
		LeftTableFocuseHander leftfocusehander = new LeftTableFocuseHander(
				maineditor);
		LeftTableSelectchangeHander leftselecthander = new LeftTableSelectchangeHander(
				maineditor);

		vouchertable.getLefttable().addTablelistener(leftchangedhander);
		vouchertable.getLefttable().addFocuscellListener(leftfocusehander);
		vouchertable.getLefttable().addChangeselecthandle(leftselecthander);

		RightTableChangedHander rightchangedhander = new RightTableChangedHander(
				maineditor);

		vouchertable.getRighttable().addTablelistener(rightchangedhander);

		RightTableFocuseHander righttablehander = new RightTableFocuseHander(
				maineditor);

		RightTableSelectchangeHander rightselecthander = new RightTableSelectchangeHander(
				maineditor);

		vouchertable.getRighttable().addFocuscellListener(righttablehander);
		vouchertable.getRighttable().addChangeselecthandle(rightselecthander);
		
		// The cast assumes the right grid is always a VoucherRightTable. A different type would
		// throw ClassCastException here.
		VoucherRightTable rtab = (VoucherRightTable)vouchertable.getRighttable();
		rtab.setGridmoneyBalancelistener(new TGridmoneyChangedHander(maineditor));
		
		// The debit and credit editors share one focus handler. Each editor is cast to
		// CFormatTextField.
		TGridMoneyFocusHander fouce = new TGridMoneyFocusHander(maineditor);
		DBColumnDisplayInfo col = vouchertable.getRightdbmodel()
				.getColumninfo("debit");
		CFormatTextField gmf = (CFormatTextField) col.getEditComponent();
		gmf.addFocusListener(fouce);

		col = vouchertable.getRightdbmodel().getColumninfo("credit");
		gmf = (CFormatTextField) col.getEditComponent();
		gmf.addFocusListener(fouce);

		// Both extension panels share one mouse handler, but each panel gets its own change
		// handler.
		ExtendPanelMouseHander mousehander = new ExtendPanelMouseHander(
				maineditor);
		ExtendChangeBothander bothander = new ExtendChangeBothander(maineditor);
		ExtendChangeTabhander tabhander = new ExtendChangeTabhander(maineditor);

		vouchertable.getExtbotPanel().addDesignableformChangeListener(
				bothander);
		vouchertable.getExtbotPanel().setMousetHander(mousehander);

		vouchertable.getExttabPanel().addDesignableformChangeListener(tabhander);
		vouchertable.getExttabPanel().setMousetHander(mousehander);
		
		// Selects the first entry only when there is one, so an empty voucher is left with no
		// selection.
		if(vouchertable.getRowCount()>0){
			vouchertable.setRow(0);
		}
		

	}

	public VoucherHeadPanel getHeadpane() {
		return headpane;
	}

	public VoucherEntryTable getVouchertable() {
		return vouchertable;
	}
	
	public void voucherTableselectRowChanged(int row){
		// A row past the end of the entry model is ignored. For example, with 3 entries, row 3
		// returns without binding anything.
		if(row>=maineditor.getVoucherObject().getVoucherentrydbmodel().getRowCount()){
			return;
		}
		vouchertable.getExtbotPanel().bindDbmodel(maineditor.getVoucherObject().getVoucherentrydbmodel(),row);
		vouchertable.getExttabPanel().bindDbmodel(maineditor.getVoucherObject().getVoucherentrydbmodel(),row);
	}
	
	public void reset() {
		// Clears only the grid models and the budget texts. The header form is not touched.
		vouchertable.getRightdbmodel().clearAll();
		vouchertable.getLeftdbmodel().clearAll();
		
		this.freeBudgetmap();
	}

	public void onSynExtendDbmodel(int row,int dbstats) {
		// Copies the tab panel first, then the bottom panel.
		onSynExtTab(row,dbstats);
		onSynExtBot(row,dbstats);
	}

	public void onSynExtTab(int row,int dbstats) {
		// Binds the tab panel's single row (index 0) into the entry model at the given row and
		// stamps it with dbstats. That row is then copied into the same row of the left grid's
		// model.
		vouchertable.getDbmodel().bindDbmodel(
				vouchertable.getExttabPanel().getDbmodel(), 0, row);
		vouchertable.getDbmodel().setdbStatus(
				row,dbstats);
		vouchertable.getLeftdbmodel().bindDbmodel(
				vouchertable.getDbmodel(), row, row);
		vouchertable.getLeftdbmodel().setdbStatus(
				row,dbstats);
	}

	public void onSynExtBot(int row,int dbstats) {
		// Unlike onSynExtTab, this updates only the table's model, not the left grid's.
		vouchertable.getDbmodel().bindDbmodel(
				vouchertable.getExtbotPanel().getDbmodel(), 0, row);
		vouchertable.getDbmodel().setdbStatus(
				row,dbstats);
	}
	
	

	public void lock(boolean b) {
		headpane.lock(b);
		vouchertable.lock(b);
	}
	
	/**
	 * Stops any edit before the table reloads, then recomputes sums and selects row 0, whose line the
	 * panels under the grid show. It ends by focusing the header's first component.
	 */
	public void dbmodelChanged(){
		// The header form always shows row 0 of its model.
		headpane.setDbmodelrow(0);
		headpane.dbmodel2form();
		vouchertable.stopEdit();
		vouchertable.dbmodelChanged();
		vouchertable.calcSum();
		if(vouchertable.getRowCount()>0){
			vouchertable.setRow(0);
			voucherTableselectRowChanged(0);
		}
		headpane.getComponent(0).requestFocus();
	}
	
	/**
	 * The single-row variant refreshes one row and the sums, and leaves the header and the
	 * selection alone.
	 */
	public void dbmodelChanged(int row){
		vouchertable.dbmodelChanged(row);
		vouchertable.calcSum();
	}

	public void stopEdit() {
		headpane.stopEdit();
		vouchertable.stopEdit();
	}
	
	//当前结算科目发生变化，重置扩展项
	public void restExtmodel(int row,TAccountInfo accinfo){
		// Clears every tab-panel column except businessdate. The panel form is refreshed after
		// each column.
		String colname = "";
		
		//Tab扩展信息处理，业务日期保留
		for(int i = 0;i<vouchertable.getExttabPanel().getDbmodel().getColumnCount();i++){
			colname = vouchertable.getExttabPanel().getDbmodel().getDBColumnName(i);
			if(!colname.equals("businessdate")){
				vouchertable.getExttabPanel().getDbmodel().setItemValue(0, colname, "");
				vouchertable.getExttabPanel().dbmodel2form();
			}
			
		}
		
		//底部扩展信息处理
		for(int i = 0;i<vouchertable.getExtbotPanel().getDbmodel().getColumnCount();i++){
			colname = vouchertable.getExtbotPanel().getDbmodel().getDBColumnName(i);
			// Works out the currency and rate. With no account info, it uses the current
			// operator's account-set currency at rate 1. If the account's currency equals the
			// set's all-currencies id, it uses the current currency at rate 1. Otherwise it reads
			// the exchange column from that currency's record and keeps "1" if no record is found.
			if(colname.equals("fmid")){
				String fmid = null;
				String exchange ="1";
				if(accinfo==null){
				fmid = FormoneyManager.getInstance(
						TUserinfo.getCurrentoperator().getAccountsetid())
						.getCur_fmid();
				}else{
					fmid = accinfo.getForeignid();
					exchange = "1";
					if(fmid.equals(FormoneyManager.getInstance(accinfo.getAccountsetid()).getAll_fmid())){
						fmid = FormoneyManager.getInstance(
								accinfo.getAccountsetid())
								.getCur_fmid();
						
					}else{
						DBTableModel dm = FormoneyManager.getInstance(
								accinfo.getAccountsetid())
								.getSignForeignDbmodel(fmid);
						if(dm!=null&&dm.getRowCount()>0){
							exchange = dm.getItemValue(0, "exchange");
						}
					}
				}
				vouchertable.getExtbotPanel().getDbmodel().setItemValue(0,"fmid", fmid);
				vouchertable.getExtbotPanel().getDbmodel().setItemValue(0,"exchangerate", exchange);
				vouchertable.getExtbotPanel().dbmodel2form();
			}else if(!colname.equals("exchangerate")){
				//汇率随币种一起设置，不在此清空
				vouchertable.getExtbotPanel().getDbmodel().setItemValue(0, colname, "");
				vouchertable.getExtbotPanel().dbmodel2form();
			}
		
		}
		// Re-syncs both panels into the row and keeps the row's existing status.
		this.onSynExtendDbmodel(row, vouchertable.getDbmodel().getdbStatus(row));

		// A null accinfo leaves the six quantity columns as they are.
		if(accinfo!=null&&!accinfo.isQtyflag()){
			//清除数量信息
			maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "debitqty", "");
			maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "debituseqty", "");
			maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "creditqty", "");
			maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "credituseqty", "");
			maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "unitqty", "");
			maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "useunitqty", "");
			
		}
		
		// Rebinds the left grid's row from the entry model so that it shows the cleared
		// quantities.
		maineditor.getEditor().getVouchertable().getLeftdbmodel().bindDbmodel(
				maineditor.getVoucherObject().getVoucherentrydbmodel(), row, row);
		
		
}
	
	
	public void showCashflowtext(){
		String info = "";
		String cashflowflag = maineditor.getVoucherObject().getVoucherheadformdbmodel().getItemValue(0, "cashflowflag");
		// Only "1" shows the cash-flow note. Any other value blanks the label. The text is always
		// drawn in red.
		if(cashflowflag.equals("1")){
			info = "已指定现金流量";
		}else{
			info = "";
		}
		
		CLabel text =  this.headpane.getDbmodel().getColumninfo("cashflowflag").getLabel();
		text.setText(info);
		text.setForeground(Color.red);
	}
	
	public void showFootnote(){
		String info = "";
		String isfootnote = maineditor.getVoucherObject().getVoucherheadformdbmodel().getItemValue(0, "isfootnote");
		// Same rule as the cash-flow label, using the isfootnote flag.
		if(isfootnote.equals("1")){
			info = "已批注";
		}else{
			info = "";
		}
		
		CLabel text =  this.headpane.getDbmodel().getColumninfo("isfootnote").getLabel();
		text.setText(info);
		text.setForeground(Color.red);
	}
	
	public void showUsestatus() {
		// cols and infos are parallel arrays. Each flag that equals "1" shows the icon loaded from
		// icons/<info>.png, relative to this class. For example, ispost="1" loads icons/记账.png.
		String[] cols = { "iscash", "isapprove","ispost" };
		String[] infos = { "复核", "审核","记账" };
		CLabel text = null;
		String value = "";
		for (int i = 0; i < cols.length; i++) {
			text = this.headpane.getDbmodel().getColumninfo(cols[i])
			.getLabel();
			// Text is blanked first, so the label shows only an icon or an empty icon.
			text.setText("");
			value = maineditor.getVoucherObject().getVoucherheadformdbmodel().getItemValue(0, cols[i]);
			if (value.equals("1")) {
				try (InputStream in = this.getClass().getResourceAsStream("icons/"+infos[i] + ".png")) {
					Image image = ImageIO.read(in);
					text.setIcon(new ImageIcon(image));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {
				// Flags that are off get an empty ImageIcon, which replaces any icon left from an
				// earlier voucher.
				text.setIcon(new ImageIcon(""));
			}
		}
	}
	
	public void showAccountBudget(int row){
		String info = "";
		// A missing map and a row with no entry both end up as empty text.
		if(budgetmap==null){
			info = "";
		}else{
			info = budgetmap.get(row);
		}
		if(info==null)
			info="";
		CLabel text =  this.headpane.getDbmodel().getColumninfo("budgetinfo").getLabel();
		text.setText(info);
	}
	
	/**
	 * Empties an existing map without setting it back to null.
	 */
	public void freeBudgetmap(){
		if(budgetmap!=null)
			budgetmap.clear();
	}
	
	/**
	 * Starts null. Row index maps to the budget text shown by showAccountBudget.
	 */
	HashMap<Integer,String> budgetmap =null;
	
	public int onSyscontrolAccount(int row){
		// Returns 0 for a negative row, a row with no account, or an account the manager does not
		// know.
		if(row<0)
		  return 0;
		 String accountid = this.getVouchertable().getDbmodel().getItemValue(row, "accountid");
		 if(accountid==null||accountid.length()==0)
			 return 0;
		 TAccountInfo accinfo = TAccountManager.getInstance(maineditor.getComp().getAccountsetid()).getAccountInfo(accountid);
		 if(accinfo==null){
			 	return 0;
		 }
		 // Any controlSystem value above 0 returns -1. For example, "1" gives -1, while "0" falls
		 // through to 0.
		 if(DecimalHelper.comparaDecimal(accinfo.getControlSystem(),"0")>0 ){
			 return -1;
		 }
				
		return 0;
	}
}
