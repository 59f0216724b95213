/*
 * A modal dialog that checks opening balances by comparing, for three account kinds (fixed assets,
 * accumulated depreciation and impairment provision), the general-ledger total with the
 * fixed-asset module's total and showing the difference. createContentPanel runs init and then
 * bind, and that order matters: init builds the display model and the table over it, and bind
 * fills that same model from one server request. The table has three rows (ledger, fixed assets,
 * difference) and four read-only columns, and the dialog's only button closes it.
 */
package com.callebex.tfn.fa.gdzc;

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

public class CheckInitBalanceDlg extends StandardOKCancelDialog{
	private static final long serialVersionUID = 1L;
	
	public CheckInitBalanceDlg() {
		 super(TPMainframe.tpframe,"期初检查", true);
	}
	
	@Override
	public JComponent createBannerPanel() {
		return null;
	}
	
	@Override
	public ButtonPanel createButtonPanel() {
		 ButtonPanel bp = new ButtonPanel();
		 JideButton cancel_btn = null;
		 AbstractAction action_cancel = getAbstractAction("关闭");
		 cancel_btn = new JideButton(action_cancel);
		 bp.addButton(cancel_btn);
		 bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		 cancel_btn.setName("CANCEL");
		 this.setDefaultAction(action_cancel);
		 return bp;
	}
	
	/**  *根据按钮事件初始化按钮动作  * */  
	protected AbstractAction getAbstractAction(final String tipname) {
		AbstractAction actionfresh = new AbstractAction(tipname) {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				onActionEvent(tipname);
			}  
		}; 
		return actionfresh; 
	}
	
	private void onActionEvent(String tipname){
		// Only the close caption is handled; an action built with any other caption does nothing
		// when fired.
		if (tipname.equals("关闭")) {
			onCancel();
		}
	}
	
	private JPanel panel = null;
	@Override
	public JComponent createContentPanel() {
		panel = new JPanel();
		init();
		
		
		bind();
		
		
		return panel;
	}
	
	CEditTableRowindicate table = null;
	DBTableModel dbtablemodel = null;
	protected void init()
	{
		panel.setLayout(new BorderLayout());
		// The model is kept in the oridbmodel field; bind later refills this same instance, so the
		// table built on it below never needs a new model.
		oridbmodel = createDbtablemodel();
		
		table = new CEditTableRowindicate(oridbmodel){
			private static final long serialVersionUID = 1L;
		};
		
		//组装一些表格的显示信息
		TableXUIHelper.updateTableBodyUI(table,true);//更新表格的体现出的UI，格式
		TableXUIHelper.updateTableHeaderUI(table);//更新表头显示Ui
		//在scoller里面显示表格信息
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		table.initRowhead();//设定行头信息
		table.setSortable(false);//是不是支持表格排序功能
		
		//组装界面布局
		panel.add(csp,BorderLayout.CENTER);
		
		
	}
	
	/**
	 * 根据界面显示，定义DBTableModel里面的字段
	 * @return
	 */
	private DBTableModel createDbtablemodel()
	{
		// Column names here must match the names setOridbmodelValue writes to.
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		
		DBColumnDisplayInfo  info = new DBColumnDisplayInfo("systemname","varchar","系统名称");
		info.setReadonly(true);
		v.add(info);
		
		info = new DBColumnDisplayInfo("gdzcaccountbalance","number","固定资产科目");
		info.setReadonly(true);
		v.add(info);
		
		info = new DBColumnDisplayInfo("depreaccountbalance","number","累计折旧科目");
		info.setReadonly(true);
		v.add(info);
		
		info = new DBColumnDisplayInfo("todecaccountbalance","number","减值准备科目");
		info.setReadonly(true);
		v.add(info);
		
		return new DBTableModel(v);
	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(1024, 400);//对话框的大小设定
	}
	
	private void bind()
	{
		// Sends one request and expects data commands at positions 1, 2 and 3, holding the
		// fixed-asset, depreciation and impairment rows in that order.
		ClientRequest req = new ClientRequest("FA:固定资产期初检查");
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				// On a reply that does not start with "+OK", the reply text is shown and the table
				// keeps whatever rows it had.
				ErrorManager.showError(resp.getCommand());
				return;
			} 
			DataCommand dc1 = (DataCommand)resp.commandAt(1);
			DataCommand dc2 = (DataCommand)resp.commandAt(2);
			DataCommand dc3 = (DataCommand)resp.commandAt(3);
			
			DBTableModel gdzcdm = dc1.getDbmodel();
			DBTableModel depredm = dc2.getDbmodel();
			DBTableModel todecdm = dc3.getDbmodel();
			
			this.dbtablemodel = getOridbmodel(gdzcdm,depredm,todecdm);
			// Fires a change event so the table, which already views this model, redraws its
			// refilled rows.
			this.table.tableChanged(new TableModelEvent(this.dbtablemodel));
			
			
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return;
		} finally {
			// Runs on every exit, including the early returns, so the cursor is reset whatever the
			// outcome.
			this.setDefaultcursor();
		}
	}
	
	DBTableModel oridbmodel = null;
	private DBTableModel getOridbmodel(DBTableModel gdzcdm, DBTableModel depredm, DBTableModel todecdm) {
		// Clears the model and rebuilds exactly three labelled rows before filling any values, so
		// calling bind again replaces the rows instead of adding to them.
		oridbmodel.clearAll();
		oridbmodel.appendRow();
		oridbmodel.setItemValue(0, "systemname", "财务总账");
		oridbmodel.appendRow();
		oridbmodel.setItemValue(1, "systemname", "固定资产");
		oridbmodel.appendRow();
		oridbmodel.setItemValue(2, "systemname", "差异");
		
		setOridbmodelValue(gdzcdm,"1");
		setOridbmodelValue(depredm,"2");
		setOridbmodelValue(todecdm,"3");
				
		return oridbmodel;
	}
	
	/**
	 * Sums glbalance and beginvalue over all source rows at 2 decimals, then writes the ledger sum
	 * to row 0, the fixed-asset sum to row 1, and ledger minus fixed assets to row 2 of the column
	 * chosen by the flag. For example, glbalance values 100.00 and 50.00 with beginvalue 120.00
	 * give 150.00, 120.00 and 30.00. A flag other than "1", "2" or "3" writes nothing.
	 */
	private void setOridbmodelValue(DBTableModel dbmodel,String accountflag)
	{
		String fa_beginsum = "";
		String gl_beginsum = "";
		for (int i = 0; i < dbmodel.getRowCount(); i++) {
			fa_beginsum = DecimalHelper.add(fa_beginsum, dbmodel.getItemValue(i, "beginvalue"), 2);
			gl_beginsum = DecimalHelper.add(gl_beginsum, dbmodel.getItemValue(i, "glbalance"), 2);
		}
		
		if (accountflag.equals("1")) {
			oridbmodel.setItemValue(0, "gdzcaccountbalance", gl_beginsum);
			oridbmodel.setItemValue(1, "gdzcaccountbalance", fa_beginsum);
			oridbmodel.setItemValue(2, "gdzcaccountbalance", DecimalHelper.sub(gl_beginsum,
					fa_beginsum, 2));
		} 
		else if(accountflag.equals("2")){
			oridbmodel.setItemValue(0, "depreaccountbalance", gl_beginsum);
			oridbmodel.setItemValue(1, "depreaccountbalance", fa_beginsum);
			oridbmodel.setItemValue(2, "depreaccountbalance", DecimalHelper.sub(gl_beginsum,
					fa_beginsum, 2));
		}
		else if(accountflag.equals("3")){
			oridbmodel.setItemValue(0, "todecaccountbalance", gl_beginsum);
			oridbmodel.setItemValue(1, "todecaccountbalance", fa_beginsum);
			oridbmodel.setItemValue(2, "todecaccountbalance", DecimalHelper.sub(gl_beginsum,
					fa_beginsum, 2));
		}
	}
}
