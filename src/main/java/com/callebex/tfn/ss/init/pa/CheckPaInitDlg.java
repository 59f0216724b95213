/*
 * Modal dialog that compares, per account, the business-side advance-payment opening balance with
 * the general-ledger balance. createContentPanel runs init before bind, so the table and
 * oridbmodel already exist when bind fetches data. bind sends one check request and takes the
 * model at response position 1. getOridbmodel refills oridbmodel in place: account names first,
 * then both balances and their difference at scale 2. The only button closes the dialog.
 */
package com.callebex.tfn.ss.init.pa;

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

/**
 * 预付初始化期初检查
 */
public class CheckPaInitDlg extends StandardOKCancelDialog{
	private static final long serialVersionUID = 1L;

	public CheckPaInitDlg(){
		super(TPMainframe.tpframe,"期初检查",true);
	}
	
	/**
	 * Returning null leaves the dialog without a banner.
	 */
	@Override
	public JComponent createBannerPanel() {
		//hidden
		return null;
	}

	private JPanel panel=null;
	public JComponent createContentPanel() {
		panel=new JPanel();
		// init must precede bind, since bind fills the model and table that init creates.
		init();
		bind();
		return panel;
	}
	
	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp=new ButtonPanel();
		JideButton cancel_btn=null;
		AbstractAction action_cancel=getAbstractAction("关闭");
		cancel_btn=new JideButton(action_cancel);
		bp.addButton(cancel_btn);
		bp.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		cancel_btn.setName("CANCEL");
		setDefaultAction(action_cancel);
		
		return bp;
	}
	
	
	protected AbstractAction getAbstractAction(String tipname){
		 // The action keeps its label, and onActionEvent dispatches on that text. Changing the
		 // label at creation needs the same change in onActionEvent.
		 AbstractAction actionfresh = new AbstractAction(tipname) {
			private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					onActionEvent(tipname);
				}
			}; 
			return actionfresh;
		}
	
	private void onActionEvent(String tipname) {
		if(tipname.equals("关闭")){
			onCancel();
		}
	}
	
	
	CEditTableRowindicate table=null;
	/**
	 * After bind this refers to the same object as oridbmodel, because getOridbmodel returns it.
	 */
	DBTableModel dbtablemodel=null;
	protected void init(){
		panel.setLayout(new BorderLayout());
		// The table stays bound to this one model; every reload mutates it instead of replacing
		// it.
		oridbmodel = createDbtablemodel();
		table =new CEditTableRowindicate(oridbmodel){
			private static final long serialVersionUID = 1L;
		};
		TableXUIHelper.updateTableBodyUI(table, true);
		TableXUIHelper.updateTableHeaderUI(table);
		
		CEdittableScrollpane csp=new CEdittableScrollpane(table);
		table.initRowhead();
		table.setSortable(false);
		panel.add(csp,BorderLayout.CENTER);		
	}	
	private DBTableModel createDbtablemodel() {
		Vector<DBColumnDisplayInfo> v=null;
		v=new Vector<DBColumnDisplayInfo>();;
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
		
		info=new DBColumnDisplayInfo("isirr","number","差异");
		info.setReadonly(true);
		v.add(info);

		return new DBTableModel(v);
	}
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(1024,400);
	}	
	
	private void bind(){
		ClientRequest req = new ClientRequest("SS:预付初始化期初检查");
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			// Here a status only has to start with "+OK".
			if(!resp.getCommand().startsWith("+OK")){
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DataCommand dc = (DataCommand)resp.commandAt(1);
			DBTableModel dm = dc.getDbmodel();
			dbtablemodel=getOridbmodel(dm);
			// A change event is needed because the bound model was altered in place.
			table.tableChanged(new TableModelEvent(dbtablemodel));
		} catch (Exception e) {
			logger.error("error",e);
			ErrorManager.showError(e.getMessage());
			return;
		}finally{
			// The cursor is reset on success, error status and exception alike.
			setDefaultcursor();
		}

	}
	DBTableModel oridbmodel = null;
    private DBTableModel getOridbmodel(DBTableModel dm) {
    	// One row is appended per source row in the same order. setOridbmodelValue relies on row i
    	// here matching row i of the server model.
    	oridbmodel.clearAll();
    	for(int row=0; row<dm.getRowCount();row++){
			int r = oridbmodel.getRowCount();
			oridbmodel.appendRow();
			oridbmodel.setItemValue(r, "accountname", dm.getItemValue(row, "accountname"));	
		}
		this.setOridbmodelValue(dm);
		return oridbmodel;
	}
	
	private void setOridbmodelValue(DBTableModel dbmodel) {
		String busi_beginsum = "";
		String gl_beginsum = "";
		for(int i=0;i<dbmodel.getRowCount();i++){
			// busibalance is taken from the server's endmoney column.
			busi_beginsum = dbmodel.getItemValue(i, "endmoney");
			gl_beginsum = dbmodel.getItemValue(i, "glbalance");
			// Blank values become "0", so a missing balance enters the difference as zero.
			if(busi_beginsum.equals("")||busi_beginsum.length()==0){
				busi_beginsum = "0";
			}
			if(gl_beginsum.equals("")||gl_beginsum.length()==0){
				gl_beginsum = "0";
			}
			oridbmodel.setItemValue(i, "glbalance", gl_beginsum);
			oridbmodel.setItemValue(i, "busibalance", busi_beginsum);
			// isirr is DecimalHelper.sub of the GL value and the business value at scale 2.
			oridbmodel.setItemValue(i, "isirr", DecimalHelper.sub(gl_beginsum, busi_beginsum, 2));
		}
	}
}
