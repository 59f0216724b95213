/*
 * Shows a modal, read-only table that compares, per account, the inventory accounting balance with
 * the general ledger balance, loaded from the server when the content panel is built.
 * createContentPanel has init build the table on an empty model from createDbtablemodel, then has
 * bind request the check data and refill that same model through getOridbmodel and
 * setOridbmodelValue, which also computes the difference column. The only button closes the
 * dialog.
 */
package com.callebex.tfn.sk.init;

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

public class CheckInitDlg extends StandardOKCancelDialog {

	private static final long serialVersionUID = 1L;

	public CheckInitDlg() {
		// Modal dialog owned by the main frame.
		super(TPMainframe.tpframe, "期初检查", true);
	}

	public JComponent createBannerPanel() {
		return null;
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();
		JideButton cancel_btn = null;
		
		// The label also serves as the command key that onActionEvent compares against, so both
		// strings must stay identical.
		AbstractAction action_cancel = this.getAbstractAction("关闭");
		cancel_btn = new JideButton(action_cancel);
		bp.addButton(cancel_btn);
		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		cancel_btn.setName("CANCEL");
	
		this.setDefaultAction(action_cancel);
		
		return bp;
	}

	protected AbstractAction getAbstractAction(String tipname) {
		AbstractAction actionfresh = new AbstractAction(tipname) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				onActionEvent(tipname);
			}
		};
		return actionfresh;
	}

	private void onActionEvent(String tipname) {
		if(tipname.equals("关闭")){
			this.onCancel();
		}
		
	}
	
	private JPanel panel=null;

	public JComponent createContentPanel() {
		panel = new JPanel();
		// init must run first: it creates oridbmodel and the table, which bind then fills and
		// refreshes.
		init();
		bind();
		return panel;
	}
	
	CEditTableRowindicate table=null;
	DBTableModel dbtablemodel=null;
	
	protected void init(){
		panel.setLayout(new BorderLayout());
		
		// The table keeps this model instance for its whole life; bind refills it in place rather
		// than swapping in the server model.
		oridbmodel=createDbtablemodel();
		
		table = new CEditTableRowindicate(oridbmodel){

			private static final long serialVersionUID = 1L;
			
		};
		TableXUIHelper.updateTableBodyUI(table,true);
		TableXUIHelper.updateTableHeaderUI(table);
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		table.initRowhead();
		table.setSortable(false);
		
		panel.add(csp,BorderLayout.CENTER);
	}
	
	private DBTableModel createDbtablemodel() {
		Vector<DBColumnDisplayInfo> v=new Vector<DBColumnDisplayInfo>();
	
		DBColumnDisplayInfo info=new DBColumnDisplayInfo("accountname","varchar","科目");
		info.setReadonly(true);
		v.add(info);
		
		info=new DBColumnDisplayInfo("busibalance","number","业务余额");
		info.setReadonly(true);
		info.setNumberscale(2);
		v.add(info);
		
		info=new DBColumnDisplayInfo("glbalance","number","总账余额");
		info.setReadonly(true);
		info.setNumberscale(2);
		v.add(info);
		
		// No scale is set here; the value comes from DecimalHelper.sub at scale 2.
		info=new DBColumnDisplayInfo("isirr","number","差异");
		info.setReadonly(true);
		v.add(info);
		
		return new DBTableModel(v);
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(1024, 400);
	}
	
	private void bind() {
		ClientRequest req = new ClientRequest("SK:存货核算期初检查");
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			// Any response whose command does not start with "+OK" has that command text shown as
			// the error, and the table stays empty.
			if(!resp.getCommand().startsWith("+OK")){
				ErrorManager.showError(resp.getCommand());
				return;
			}
			// The data rows travel in the response's second command.
			DataCommand dc=(DataCommand)resp.commandAt(1);
			DBTableModel dm=dc.getDbmodel();
			dbtablemodel=getOridbmodel(dm);
			// Firing a change event on the refilled model makes the table redraw its rows.
			table.tableChanged(new TableModelEvent(dbtablemodel));
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return;
		}finally{
			// Runs on success, server error and exception alike, so the cursor is always restored.
			setDefaultcursor();
		}
	}
	
	DBTableModel oridbmodel=null;
	private DBTableModel getOridbmodel(DBTableModel dm) {
		// Appending exactly one row per source row keeps row indexes aligned, which
		// setOridbmodelValue relies on when it writes row i from source row i.
		oridbmodel.clearAll();
		for(int row=0;row<dm.getRowCount();row++){
			int r=oridbmodel.getRowCount();
			oridbmodel.appendRow();
			oridbmodel.setItemValue(r, "accountname", dm.getItemValue(row, "accountname"));
		}
		
		setOridbmodelValue(dm);
		return oridbmodel;
	}

	private void setOridbmodelValue(DBTableModel dbmodel) {
		String busi_beginsum="";
		String gl_beginsum="";

		for(int i=0;i<dbmodel.getRowCount();i++){
			// The business balance is read from the source column endmoney, not from a busibalance
			// column.
			busi_beginsum=dbmodel.getItemValue(i, "endmoney");
			gl_beginsum=dbmodel.getItemValue(i, "glbalance");
				// Blank balances become "0" so the subtraction has numbers; for example endmoney
				// "" and glbalance "150.00" give busibalance 0 and a difference of 150.00.
				if(busi_beginsum.equals("")||busi_beginsum.length()==0){
					busi_beginsum="0";
				}
				if(gl_beginsum.equals("")||gl_beginsum.length()==0){
					gl_beginsum="0";
				}
				oridbmodel.setItemValue(i, "glbalance", gl_beginsum);
				oridbmodel.setItemValue(i, "busibalance", busi_beginsum);
				oridbmodel.setItemValue(i, "isirr" ,DecimalHelper.sub(gl_beginsum,busi_beginsum,2));
			}
		
	}

	
}
