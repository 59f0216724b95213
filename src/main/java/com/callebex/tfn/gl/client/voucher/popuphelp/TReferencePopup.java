/*
 * Popup list of references found on the server by keyword within the current operator's account
 * set. searchByValue hands the text to addSearchvalue, and impleQuerywithThread runs on the search
 * thread started in the constructor. Its reply is bound into orgdbmodel on the Swing thread,
 * sorted by reference text, with the first row selected. Confirming, by key or double click,
 * writes the selected row's reference text into the owner field and commits it.
 */
package com.callebex.tfn.gl.client.voucher.popuphelp;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.editcomp.HelpPopup;
import com.callebex.np.utils.SendHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.ParseException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class TReferencePopup extends HelpPopup{
	protected Category logger = Category.getInstance(this.getClass());

	CEditableTable acctable;

	private JScrollPane jsptable;

	private DBTableModel orgdbmodel;

	void bindData(){}

	public TReferencePopup(){
		bindData();
		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
		setPreferredPopupSize(new Dimension(300,250));
		startSearchthread();
	}

	/**
	 * 产生中间的代码选择部分
	 */
	protected JPanel createCentercomponent(){
		// The model is kept in orgdbmodel so that the search callback and onConfirm refill and
		// read the same rows the table shows.
		orgdbmodel = new TReferenceDbmodel();
		acctable = new CEditableTable(orgdbmodel);
		// Only the reference text column stays visible. The removed columns still hold their
		// values in the model.
		acctable.removeColumn("referencecode");
		acctable.removeColumn("accountsetid");
		acctable.removeColumn("referenceid");
		acctable.removeColumn("accountid");
		acctable.removeColumn("isleaf");
		acctable.removeColumn("accountcode");
		acctable.addMouseListener(new TablemouseHander());
		acctable.setReadonly(true);
		acctable.setHighlightselectedrow(true);
		jsptable = new JScrollPane(acctable);
		jsptable.setPreferredSize(new Dimension(350,200));
		JPanel jp = new JPanel(new BorderLayout());
		jp.add(jsptable,BorderLayout.CENTER);
		return jp;
	}

	public void nextRow(){
		acctable.nextRow();
	}

	public void onConfirm(){
		super.onConfirm();
		int row=acctable.getRow();
		// A row below 0 or past the last row, as with an empty list, writes nothing.
		if(row >=0 && row < orgdbmodel.getRowCount()){
			String voucherreference = orgdbmodel.getItemValue(row,
			"voucherreference");
			setOwnerValue(voucherreference);
			// The field's input verifier runs before commitEdit, so the written text is checked
			// and then taken as the field's value. A parse failure is only printed.
			if(formattextfield!=null){
				formattextfield.getInputVerifier().verify(formattextfield);
				try {
					formattextfield.commitEdit();
				} catch (ParseException e) {
					e.printStackTrace();
				}//end try
			}//end if formattextfield
		}//end if row >=0
	}

	public void priorRow(){
		acctable.priorRow();
	}

	public boolean searchByValue(String text){
		// Surrounding blanks are dropped, and text that is empty afterwards starts no search and
		// returns false.
		text = text.trim();
		if(text.length()==0){
			return false;
		}
		addSearchvalue(text);
		return true;
	}

	/**
	 * 按关键字搜索摘要
	 */
	protected void impleQuerywithThread(String searchtext){
		// Runs on the search thread. The reply is fetched here, but filling the model and the table
		// refresh are deferred to the Swing thread below.
		ClientRequest req = new ClientRequest("CERT:搜索摘要");
		ParamCommand pcmd = new ParamCommand();
		req.addCommand(pcmd);
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		pcmd.addParam("accountsetid",accountsetid);
		pcmd.addParam("key", searchtext);
		// Declared final so the runnable on the Swing thread can read the reply model.
		final DBTableModel dm;
		try{
			ServerResponse resp = SendHelper.sendRequest(req);
			String rcmd = resp.getCommand();
			// A reply not starting with +OK carries the error text, which is shown as is. The list
			// keeps its previous rows.
			if(!rcmd.startsWith("+OK")){
				ErrorManager.showError(rcmd);
				return;
			}
			// The result rows come as the second command of the reply.
			DataCommand dcmd = (DataCommand)resp.commandAt(1);
			dm = dcmd.getDbmodel();
		}catch(Exception e){
			logger.error("error",e);
			ErrorManager.showError(e.getMessage());
			return;
		}
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				// Old rows are cleared first, so each search replaces the list instead of adding
				// to it.
				orgdbmodel.clearAll();
				orgdbmodel.bindMemds(dm);
				orgdbmodel.sort("voucherreference:asc");
				acctable.tableChanged(new TableModelEvent(orgdbmodel));
				if(orgdbmodel.getRowCount()==0){
					return;
				}
				acctable.setRow(0);
			}
		});
	}

	protected void onMousedblclick() {
		int row=acctable.getRow();
		// Confirms and closes only with a row selected. onConfirm itself checks the upper bound.
		if(row >=0){
			onConfirm();
			hidePopup();
		}
	}
}
