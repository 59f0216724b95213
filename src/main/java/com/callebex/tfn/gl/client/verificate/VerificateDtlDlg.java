/*
 * Modal dialog in which the user picks verification details to reverse (反核销). When Swing asks for
 * its content, it builds a multi-select table on UnveriDbmodel, hides columns that do not fit the
 * verification type, and fills the table from the server with the query models it was given. OK
 * closes the dialog only when at least one row is selected. After that, the caller reads the
 * choice through getTable and getUnveridbmodel.
 */
package com.callebex.tfn.gl.client.verificate;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

/**
 * 反核销弹出框
 */
public class VerificateDtlDlg extends StandardOKCancelDialog{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Created in createContentPanel, and null until that has run. switchTable, loaddata and onOk
	 * all depend on it.
	 */
	CEditTableRowindicate table = null;
	
	UnveriDbmodel unveridbmodel = null;
	
	/**
	 * Must not be null, because switchTable calls equals on it. A value other than "1" or "2"
	 * hides only verificateid.
	 */
	String veritype = null;// 1 资金核销  2 数量核销
	
	/**
	 * dm1 and dm2 are only wrapped in DataCommands and sent to the server, in that order, after
	 * veritype.
	 */
	DBTableModel dm1= null;
	
	DBTableModel dm2 = null;

	/**
	 * Stores the arguments only. The table is built later, when createContentPanel is called.
	 */
	public VerificateDtlDlg(String veritype,DBTableModel dm1,DBTableModel dm2) {
		super(TPMainframe.tpframe, "选择反核销", true);
		this.veritype = veritype;
		this.dm1 = dm1;
		this.dm2 = dm2;
	}

	@Override
	public JComponent createBannerPanel() {
		return null;
	}
	
	@Override
	public JComponent createContentPanel() {
		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		
		this.unveridbmodel = new UnveriDbmodel();
		this.table = new CEditTableRowindicate(unveridbmodel);
		
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		
		this.table.initRowhead();
		
		// Multiple-interval selection lets the user pick several rows to reverse at once, and onOk
		// accepts any non-empty selection.
		this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		this.table.autoSize();
		csp.setPreferredSize(new Dimension(800, 450));
		pane.add(csp,BorderLayout.CENTER);
		
		TableXUIHelper.updateTableBodyUI(table, true);
		// 更新表头UI
		TableXUIHelper.updateTableHeaderUI(table);
		
		// Columns are hidden before the data is loaded. Both steps need table and unveridbmodel,
		// which are assigned above.
		switchTable();
		loaddata();
		return pane;
	}
	
	/**
	 * For example, with veritype "1" (money) the three quantity columns are hidden, and with "2"
	 * (quantity) the three money columns are hidden. verificateid is hidden in every case.
	 */
	private void switchTable(){
		table.removeColumn("verificateid");
		if(veritype.equals("1")){//资金核销
			table.removeColumn("qtyverifinum");
			table.removeColumn("verioriqty");
			table.removeColumn("oriqty");
		}else if(veritype.equals("2")){//数量核销
			table.removeColumn("moneyverifinum");
			table.removeColumn("veriorimoney");
			table.removeColumn("orimoney");
		}
	}
	
	/**
	 * The server reads its commands in a fixed order: veritype, then dm1, then dm2. If sending
	 * fails, the stack trace is printed, an error message is shown and the table stays empty.
	 */
	private void loaddata(){
		DataCommand dc1 = new DataCommand();
		dc1.setDbmodel(dm1);
		
		DataCommand dc2 = new DataCommand();
		dc2.setDbmodel(dm2);
		
		ClientRequest req = new ClientRequest("GL:查询往来核销明细");
		req.addCommand(new StringCommand(veritype));
		req.addCommand(dc1);
		req.addCommand(dc2);
		
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e1) {
			e1.printStackTrace();
			ErrorManager.showError("查询往来核销明细失败：" + e1.getMessage());
		}
		if(resp == null){
			return;
		}
		
		// Any reply other than "+OK" is shown to the user as the error text, and the table is left
		// unchanged.
		String cmd = resp.getCommand();
		if(!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			return;
		}
		
		// The result rows are taken from the second command of the response.
		DataCommand dc = (DataCommand)resp.commandAt(1);
		DBTableModel dbmodel = dc.getDbmodel();
		
		// The model is cleared before binding, so rows from an earlier load do not remain.
		// tableChanged then refreshes the view.
		unveridbmodel.clearAll();
        unveridbmodel.bindMemds(dbmodel);
        table.tableChanged(new TableModelEvent(unveridbmodel));
	}
	
	public CEditableTable getTable(){
		return table;
	}
	
	public DBTableModel getUnveridbmodel(){
		return unveridbmodel;
	}
	
	@Override
	public void onOk() {
		// With no selection an error is shown and the dialog stays open. super.onOk runs only when
		// at least one row is selected.
		int ret[] = table.getSelectedRows();
		
		if(ret==null || ret.length==0){
			ErrorManager.showError("没有选中核销明细，不能反核销");
			return ;
		}
		super.onOk();
	}
}
