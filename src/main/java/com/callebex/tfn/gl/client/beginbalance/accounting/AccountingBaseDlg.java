/*
 * Shows and edits the auxiliary-accounting opening balances behind one row of a balance table, in
 * a modal dialog. createContentPanel builds the editable table through init, then fetches rows
 * from the server in loadData. After that, cell edits flow through TableHandler into
 * onItemcValuehanged, which fills linked money and quantity columns through the
 * BeginBalanceManager. Buttons drive refresh, export, add, delete, OK and cancel. Subclasses
 * supply the table model, the business flag, the delete command and the save itself through the
 * abstract methods, and onOk reaches doSave only after empty rows are removed and onCheck passes.
 */
package com.callebex.tfn.gl.client.beginbalance.accounting;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CTableFocuscellListener;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tfn.base.hov.ExtHovWheresHelper;
import com.callebex.tfn.common.excelmanager.ExportExcelSubject;
import com.callebex.tfn.gl.client.beginbalance.BeginBalanceManager;
import com.callebex.tfn.gl.client.beginbalance.helper.AccountingHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.listener.CellValueHovSetListener;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

/**
 * 辅助核算
 */
public abstract class AccountingBaseDlg extends StandardDialog {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Logs request failures before they are shown to the user.
	 */
	Category logger = Category.getInstance(getClass());
	
	/**
	 * Manager of the owning balance screen; supplies the accounting year and month, the currency
	 * ids, the account table and the column arithmetic used on every edit.
	 */
	protected BeginBalanceManager balancemgr = null;
	/**
	 * The parent balance table and the row in it that this dialog details; key columns of new rows
	 * are copied from that row.
	 */
	protected DBTableModel balancedm = null;
	protected int balancerow = -1;
	
	protected JPanel accountingpanel = null;
	protected CEditTableRowindicate table = null;
	/**
	 * Model behind the dialog's own table, created by the subclass in init.
	 */
	protected DBTableModel dbmodel = null;
	protected AccountingHelper helper = null;
	
	/**
	 * Set once by the constructor; when true the table is locked, only a close button is shown and
	 * every editing action returns early.
	 */
	protected boolean isReadonly = false;
	
	public AccountingBaseDlg(DBTableModel balancedm, int balancerow, BeginBalanceManager balancemgr, boolean isReadonly) {
		super(TPMainframe.tpframe,"辅助核算",true);
		this.balancedm = balancedm;
		this.balancerow = balancerow;
		this.balancemgr = balancemgr;
		this.isReadonly = isReadonly;
	}
	
	public JComponent createBannerPanel()
	{
		return null;
	}
	
	@Override
	public void pack() {		
		super.pack();
		localCenter();
	}
	
	public JComponent createContentPanel() {
		accountingpanel = new JPanel();
		init();
		loadData();
		return accountingpanel;
	}
	
	/**
	 * Taken from the account row matching the balance row's accountid; stays null when no such
	 * account is found, which turns off the debit/credit mirroring in onItemProfitloss.
	 */
	String typeflag = null;
	boolean is606 = false;
	/**
	 * The steps depend on each other in order: the model must exist before the table, and typeflag
	 * and is606 must be set and the helper built before removeTableColumn uses them.
	 */
	protected void init() {
		accountingpanel.setLayout(new BorderLayout());
		
		dbmodel = createAccountingDbmodel();
		
		// The anonymous subclass sends lookup-filter requests back to getHovwheres, so subclasses
		// can change filtering by overriding that one method.
		table = new CEditTableRowindicate(dbmodel) {
			public String getHovOtherWheres(String colname) {
				return AccountingBaseDlg.this.getHovwheres(colname);
			}
		};
		
		String accountid = balancedm.getItemValue(balancerow, "accountid");
		int fr = balancemgr.getAccountdm().searchColumnvalue("accountid",accountid);
        if(fr>=0)
        {        	
        	typeflag = balancemgr.getAccountdm().getItemValue(fr, "typeflag");
        	is606 = typeflag.equals("606");
        }
		
		helper = new AccountingHelper(table);
		
		String fmid = balancedm.getItemValue(balancerow, "fmid");
		// Columns are shown or hidden from the balance row's currency id.
		removeTableColumn(fmid);
		
		installTableListener();
		installFocuscellListener();
		
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
        // Row headers are set up after the table is wrapped in its scroll pane.
        table.initRowhead();
        accountingpanel.add(csp, BorderLayout.CENTER);
        
        TableXUIHelper.updateTableHeaderUI(table);
        TableXUIHelper.updateTableBodyUI(table, true);
        
        if (isReadonly) {
        	table.setReadonly(true);
        }
	}
	
	/**
	 * Passes two flags to the helper. A currency counts as current when it equals either the
	 * manager's current fmid or its zhfmid. The month counts as January only when accmonth is
	 * exactly "1".
	 */
	protected void removeTableColumn(String fmid) {
		boolean iscur = false;
		if (fmid.equals(balancemgr.getCur_fmid()) || fmid.equals(balancemgr.getZhfmid())) {
			iscur = true;
		}
		
		boolean isJan = balancemgr.getAccmonth().equals("1");
		helper.onSwitchTableColumn(isJan,iscur, getBusiness(), balancedm, balancerow, is606);
	}
	
	protected void installHelpHov() {
		
	}
	
	protected void installTableListener() {
		table.addTablelistener(new TableHandler());
	}
	
	protected void installFocuscellListener() {
		table.addFocuscellListener(new Focuslistener());
	}
	
	/**
	 * Forwards lookup-driven value changes to onTableCellvalueChanged, which does nothing here
	 * unless a subclass overrides it.
	 */
	class cellvaluehandler implements CellValueHovSetListener
	{
		public void fireCellvalueChg(CEditableTable table, int row) {		
			onTableCellvalueChanged(table, row);
		}
    }
	
	protected void onTableCellvalueChanged(CEditableTable table, int row) {
		
	}
	
	class TableHandler implements EditableTableListener {
		
		public void onItemchanged(int row, String colname, String oldvalue,
				String newvalue) {
			onItemcValuehanged(row, colname, oldvalue, newvalue);	
		}			
	}
	
	/**
	 * Keeps each foreign-money column and its paired local-money column in step, matched by index
	 * in fmcols and crcols, so those arrays must stay the same length and order. Editing
	 * ytdfmdebit (index 0) computes ytddebit, then recalculates row sums for both. The first
	 * matching array ends the method through return, and a column in none of the arrays changes
	 * nothing.
	 */
	protected void onItemcValuehanged(int row, String colname, String oldvalue, String newvalue) {
			
		for(int i=0;i<fmcols.length;i++) {
			if (colname.equals(fmcols[i])) {
				String v = balancemgr.onCalcFormoneyValue(dbmodel,row,colname,newvalue,crcols[i],true);
				dbmodel.setItemValue(row, crcols[i], v);
				
				balancemgr.onCalcRowsum(dbmodel, row, colname, newvalue);
				balancemgr.onCalcRowsum(dbmodel, row, crcols[i], newvalue);
				
				onItemProfitloss(row,colname,oldvalue,newvalue);
				return;
			}				
		}
				
		for(int i=0;i<crcols.length;i++) {
			if (colname.equals(crcols[i])) {
				
				// A local-money value is converted back to foreign money only when the working
				// currency is the current one; otherwise only the edited column's sum is updated.
				if (balancemgr.getFmid().equals(balancemgr.getCur_fmid())) {
					String v = balancemgr.onCalcFormoneyValue(dbmodel,row,colname,newvalue,fmcols[i],false);
					dbmodel.setItemValue(row, fmcols[i], v);
					
					balancemgr.onCalcRowsum(dbmodel, row, colname, newvalue);
					balancemgr.onCalcRowsum(dbmodel, row, fmcols[i], newvalue);
				}
				else {
					balancemgr.onCalcRowsum(dbmodel, row, colname, newvalue);
				}
				
				onItemProfitloss(row,colname,oldvalue,newvalue);
				return;
			}				
		}
		
		for(int i=0;i<qtycols.length;i++) {
			if (colname.equals(qtycols[i])) {
				balancemgr.onCalcRowsum(dbmodel, row, colname, newvalue);
				return;
			}
		}
		
		
	}

	// 损益类科目借贷双方同步
	private void onItemProfitloss(int row, String colname, String oldvalue, String newvalue)
	{
		// Only accounts whose typeflag starts with "60" are mirrored; a null typeflag skips
		// everything.
		if(typeflag == null || !typeflag.startsWith("60")) return;
		if(colname.equals("ytdfmdebit"))
		{
			// The edited side is copied to the opposite side of the same currency. Entering 100 in
			// ytdfmdebit sets ytdfmcredit to 100, then derives ytdcredit from it just as a direct
			// foreign-money edit would.
			dbmodel.setItemValue(row, "ytdfmcredit", newvalue);
			String v = balancemgr.onCalcFormoneyValue(dbmodel,row,"ytdfmcredit",newvalue,"ytdcredit",true);
			dbmodel.setItemValue(row, "ytdcredit", v);
			
			balancemgr.onCalcRowsum(dbmodel, row, "ytdfmcredit", newvalue);
			balancemgr.onCalcRowsum(dbmodel, row, "ytdcredit", newvalue);
		}else if(colname.equals("ytdfmcredit"))
		{
			dbmodel.setItemValue(row, "ytdfmdebit", newvalue);
			String v = balancemgr.onCalcFormoneyValue(dbmodel,row,"ytdfmdebit",newvalue,"ytddebit",true);
			dbmodel.setItemValue(row, "ytddebit", v);
			
			balancemgr.onCalcRowsum(dbmodel, row, "ytdfmdebit", newvalue);
			balancemgr.onCalcRowsum(dbmodel, row, "ytddebit", newvalue);
		}else if(colname.equals("ytddebit"))
		{
			// Local-money mirroring follows the same current-currency rule as onItemcValuehanged
			// before it fills the foreign-money twin.
			dbmodel.setItemValue(row, "ytdcredit", newvalue);
			
			if (balancemgr.getFmid().equals(balancemgr.getCur_fmid())) {
				String v = balancemgr.onCalcFormoneyValue(dbmodel,row,"ytdcredit",newvalue,"ytdfmcredit",false);
				dbmodel.setItemValue(row, "ytdfmcredit", v);
				
				balancemgr.onCalcRowsum(dbmodel, row, "ytdcredit", newvalue);
				balancemgr.onCalcRowsum(dbmodel, row, "ytdfmcredit", newvalue);
			}
			else {
				balancemgr.onCalcRowsum(dbmodel, row, "ytdcredit", newvalue);
			}
		}else if(colname.equals("ytdcredit"))
		{
			dbmodel.setItemValue(row, "ytddebit", newvalue);
			
			if (balancemgr.getFmid().equals(balancemgr.getCur_fmid())) {
				String v = balancemgr.onCalcFormoneyValue(dbmodel,row,"ytddebit",newvalue,"ytdfmdebit",false);
				dbmodel.setItemValue(row, "ytdfmdebit", v);
				
				balancemgr.onCalcRowsum(dbmodel, row, "ytddebit", newvalue);
				balancemgr.onCalcRowsum(dbmodel, row, "ytdfmdebit", newvalue);
			}
			else {
				balancemgr.onCalcRowsum(dbmodel, row, "ytddebit", newvalue);
			}
		}		
	}
	
	class Focuslistener implements CTableFocuscellListener {
	
		public void onFocus(int row, int col) {	
			onFocusEdit(row, col);
		}	
	}
	
	/**
	 * The value -100 means the last editable column has not been looked up yet. It is found once,
	 * from the first row to reach this check, and reused afterwards.
	 */
	private int lasteditcol = -100;
	/**
	 * Appends a new row automatically when focus lands on the last editable column of the last row
	 * and that row already holds a value in any column in editcols. With 3 rows this fires only
	 * for row 2, so a user typing across the final row gets a fresh row without pressing the add
	 * button.
	 */
	protected void onFocusEdit(int row, int col) {
		if (isReadonly) return;
		
		// 非最后一行不处理
		if (row+1 != table.getRowCount()) return; 
		
		// 最后一个可编辑字段焦点
		if (lasteditcol == -100) {
			lasteditcol = table.getLastEditableColumn(row);
		}		
		if (lasteditcol != col) return;
		
		// 最后一行是否有任意一列输入
		String value = "";
		for(int i=0;i<editcols.length;i++) {
			value = dbmodel.getItemValue(row, editcols[i]);
			if (value != null && value.length() > 0) {
				onAdd();
				return;
			}
		}		
	}
	
	/**
	 * The server is asked for the account's auxiliary rows for the year, account and currency,
	 * with busiflag "1" or "0" from getBusiness. Any exception or a reply other than "+OK" shows
	 * an error and leaves the table untouched. On success the rows sit in the second command of
	 * the reply.
	 */
	protected void loadData() {		
		ClientRequest req = new ClientRequest("GL:查询辅助核算期初余额");
        ParamCommand pc = new ParamCommand();
        pc.addParam("accyear", balancemgr.getAccyear());
        pc.addParam("accountid", balancedm.getItemValue(balancerow, "accountid"));
        pc.addParam("fmid", balancemgr.getFmid());
        pc.addParam("busiflag", getBusiness() ? "1" : "0");
        req.addCommand(pc);
		
        ServerResponse resp = null;
    	try {
    		resp = SendHelper.sendRequest(req);
    	} catch (Exception e) {
    		logger.error(e);
    		ErrorManager.showError(e.toString());
    		return;
    	}
    	String cmd = resp.getCommand();
    	if (!cmd.equals("+OK")) {
    		ErrorManager.showError(cmd);
    		return;
    	}
    	DataCommand dc = (DataCommand)resp.commandAt(1);
    	DBTableModel accountingdm = dc.getDbmodel();
    	
    	dbmodel.clearAll();
    	dbmodel.bindMemds(accountingdm);
    	table.tableChanged(new TableModelEvent(dbmodel));
    	// Columns are sized once to the loaded data, then auto-sizing is switched off so later
    	// edits keep the widths.
    	table.autoSize();
        table.setAutosize(false);
            
        onAfterQuery();
	}
	
	// 简化，总是会多显示一行新增行
	protected void onAfterQuery() {
		if (isReadonly) return;			// 只读无新增行／钮
		
		// The row count read before onAdd is the index the new row gets. With 5 loaded rows the
		// blank row is index 5 and is selected.
		int row = dbmodel.getRowCount();
		onAdd();
		table.setRow(row);
	}
	
	// ==================================================================
	// ButtonPanel
		
	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();
		
		// Read-only dialogs get a single close button that is both the default button and the
		// cancel action.
		if (isReadonly) {
			AbstractAction actionc_cancel = getCancelbstractAction("关闭");
			JideButton btn = new JideButton(actionc_cancel);		
			bp.addButton(btn);
			setDefaultCancelAction(actionc_cancel);
			   
			getRootPane().setDefaultButton(btn);
			bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			return bp;
		}
		
		JideButton btn1 = new JideButton(getFreshAbstractAction());
		JideButton btn6 = new JideButton(getExtAbstractAction());
		JideButton btn2 = new JideButton(getAddAbstractAction());
		JideButton btn3 = new JideButton(getDelAbstractAction());
		
		AbstractAction action_ok = getOKAbstractAction();
		JideButton btn4 = new JideButton(action_ok);		
		AbstractAction actionc_cancel = getCancelbstractAction("取消");
		JideButton btn5 = new JideButton(actionc_cancel);
		
		bp.addButton(btn1);
		bp.addButton(btn6);
		bp.addButton(btn2);
		bp.addButton(btn3);
		bp.addButton(btn4);
		bp.addButton(btn5);
		
		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));        
		return bp;
    }
	
	protected AbstractAction getFreshAbstractAction() {
		AbstractAction actionfresh = new AbstractAction("刷新") {
	    	private static final long serialVersionUID = 1L;
	    	@Override
	        public void actionPerformed(ActionEvent e) {
	    		onFresh();
	        }
	    };
	    return actionfresh;
	}
	
	protected AbstractAction getExtAbstractAction() {
		AbstractAction actionext = new AbstractAction("导出") {
	    	private static final long serialVersionUID = 1L;
	    
	    	@Override
	    	public void actionPerformed(ActionEvent e) {
	    		onExt();
	    	}
	    };
	    return actionext;
	}
	
	protected AbstractAction getAddAbstractAction() {
		AbstractAction actionadd = new AbstractAction("新增") {
	    	private static final long serialVersionUID = 1L;
	    
	    	@Override
	    	public void actionPerformed(ActionEvent e) {
	    		onAdd();
	    	}
		};
	 	return actionadd;
	}
	
	protected AbstractAction getDelAbstractAction() {
		AbstractAction actiondel = new AbstractAction("删除") {
	    	private static final long serialVersionUID = 1L;

			@Override
	        public void actionPerformed(ActionEvent e) {
	    		onDel();
	        }
		};
	    return actiondel;
	}
	
	protected AbstractAction getOKAbstractAction() {
	    AbstractAction actionok = new AbstractAction("确定") {
	    	private static final long serialVersionUID = 1L;
	    
	    	@Override
	    	public void actionPerformed(ActionEvent e) {
	    		onOk();
	    	}
	    };
	    return actionok;
	}
	
	protected AbstractAction getCancelbstractAction(String tipname) {
		AbstractAction cancel = new AbstractAction(tipname) {
	    	private static final long serialVersionUID = 1L;

			@Override
	    	public void actionPerformed(ActionEvent e) {
				onCancel();
	    	}
	    };
	    return cancel;
	}
	
	protected void onFresh() {
		// The model is emptied before loadData, so unsaved edits are discarded.
		dbmodel.clearAll();		// 简单，清空后重新下载
		loadData();
	}
	
	private void onExt()
    {
        ExportExcelSubject ees = new ExportExcelSubject();
        ees.genExcel(table, "辅助核算", "辅助核算");
    }
	
	protected void onAdd() {	
		if (isReadonly) return;	
		
		// The current row count is the new row's index after appendRow.
		int row = dbmodel.getRowCount();
		dbmodel.appendRow();
		
		String[] cols = new String[] {
				"accountsetid", "accyear", "accmonth", 
				"accountid", "fmid", "numberaccounting"
		};
		for(int i=0;i<cols.length;i++) {			
			dbmodel.setItemValue(row, cols[i], balancedm.getItemValue(balancerow, cols[i]));
		}
		String direction = balancedm.getItemValue(balancerow, "direction");
		// The direction text from the parent row is stored as a code: "借" becomes "1" and "贷"
		// becomes "2". Any other value is copied as it stands.
		if (direction.equals("借")) {
			direction = "1";
		}
		else if (direction.equals("贷")) {
			direction = "2";
		}
		dbmodel.setItemValue(row, "direction", direction);	// 借贷方向冗余
		table.tableChanged(new TableModelEvent(dbmodel));
		table.setRow(row);
	}
	
	protected void onDel() {		
		if (isReadonly) return;	
		
        // Ending the edit first commits the typed value before the selected row is read.
        table.stopEdit();
        int row = table.getRow();        
        if (row < 0) return ;
        
        // The row number in the message is one-based, so the table's row 0 is shown as 1.
        String msg = "第" + String.valueOf(row+1) + "行记录将被删除，不可恢复，确认要删除吗？";
        if (!YesnoDialog.yesno("确认删除",msg)) return;
        
        // 新增行直接移除
        if (dbmodel.getdbStatus(row) == DBTableModel.STATUS_NEW) {
            dbmodel.removeRow(row);
            table.tableChanged(new TableModelEvent(dbmodel));        
        }
        else {
            onDelete(row);
        }
	}
	
	/**
	 * Deletes by the row's seqid using the subclass's delete command. A missing seqid, a failed
	 * request or a reply other than "+OK" shows an error and keeps the row. The row is removed
	 * from the table only after the server confirms.
	 */
	private void onDelete(int row) {
		String seqid  = dbmodel.getItemValue(row, "seqid");		
		if (seqid == null || seqid.length() == 0) {
			ErrorManager.showError("没有找到余额表记录!");
			return;
		}
		
		ClientRequest req = new ClientRequest(getDeleteCommond());
		req.addCommand(new StringCommand(seqid));
		
    	ServerResponse resp = null;
    	try {
    		resp = SendHelper.sendRequest(req);
    	} catch (Exception e) {
    		logger.error(e);
    		ErrorManager.showError(e.toString());
    		return;
    	}
    	String cmd = resp.getCommand();
    	if (!cmd.equals("+OK")) {
    		ErrorManager.showError(cmd);
    		return;
    	}
    	
    	dbmodel.removeRow(row);
        table.tableChanged(new TableModelEvent(dbmodel));
	}
	
	protected void onOk() {	
		if (isReadonly) return;	
		
        // Committing the open edit and dropping blank rows before checking keeps the trailing
        // blank row from onAfterQuery out of validation and save.
        table.stopEdit();
        removeEmpty();
        
        int r = onSave();
        // Any nonzero result, from the check or from doSave, keeps the dialog open so the user can
        // correct the data.
        if (r != 0) {
        	return;
        }
        
        setDialogResult(RESULT_AFFIRMED);
        setVisible(false);
        dispose();        
	}
	
	// 移除非原始行中的空内容行
	protected void removeEmpty() {
    	// Rows already saved are never removed here. When the helper returns 0 the index steps
    	// back one, so the row that has moved into this index is checked next.
    	for(int row=0;row < dbmodel.getRowCount();row++) {
    		if (dbmodel.getdbStatus(row) == DBTableModel.STATUS_SAVED) continue;
    		int r = helper.removeEmptyRow(dbmodel, row, getBusiness());
    		if (r == 0 ) row--;
    	}
    }
	
	/**
	 * Returns -1 without calling doSave when onCheck reports a problem; otherwise returns doSave's
	 * result, where 0 means success to onOk.
	 */
	private int onSave() {
		int r = onCheck();
		if (r != 0){
			return -1;
		}
		return doSave();
	}
	
	protected int onCheck() {
		return helper.onCheckData(dbmodel, balancedm, balancerow, getBusiness());
	}
	
	/**
	 * Subclasses save the model here and return 0 on success.
	 */
	protected abstract int doSave();
	
	protected void onCancel() {
        setDialogResult(RESULT_CANCELLED);
        setVisible(false);       
        dispose();
	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(1024,700);
	}
	
	// classify
	protected abstract boolean getBusiness();
	
	protected abstract String getDeleteCommond();
	protected abstract String getSaveCommand();
		
	// dbmodel
	protected abstract DBTableModel createAccountingDbmodel();
	
	// 判断最后一行是否已输入时检查的字段
	String[] editcols = new String[] {
			"deptid", "companyid", "employeeid", "projectid", 
			"goodsid", "ytddebit", "ytddebitqty", "ytdfmdebit",
			"ytdcredit", "ytdcreditqty", "ytdfmcredit",
			"beginbalance", "beginqty", "fmbeginbalance",
			"ytdprofitloss","ytdfmprofitloss"
	};
	
	// 科目核算期初余额汇总 formoneyvalue 字段关联 money value 字段
	String[] fmcols = new String[] {
			"ytdfmdebit", "ytdfmcredit", "fmendbalance","ytdfmprofitloss"
	};
	String[] crcols = new String[] {
			"ytddebit", "ytdcredit", "endbalance","ytdprofitloss"
	};
	// 科目核算期初余额汇总 qty 字段合计
	String[] qtycols = new String[] {
			"ytddebitqty", "ytdcreditqty", "endqty"	
	};
	// 科目核算期初余额汇总, 辅助核算表 accounting 字段对应
	String[] accountingflag = new String[] {
			"deptaccounting", "companyaccounting", "employeeaccounting", 
			"projectaccounting", "goodsaccounting", "ext1flag",
			"ext2flag", "ext3flag", "ext4flag", "ext5flag",
			"ext6flag"
	};
	String[] accountingid = new String[] {
			"deptid", "companyid", "employeeid", 
			"projectid", "goodsid", "ext1id",
			"ext2id", "ext3id", "ext4id", "ext5id",
			"ext6id"
	};
	
	/**
	 * Fetches the account's summary opening balances for month "1" of the manager's year, whatever
	 * month the parent row holds. Returns null after showing an error when the request fails or
	 * the reply is not "+OK", so callers must check for null.
	 */
	public DBTableModel getAccountBalanceDbmodel() {
		ParamCommand pc = new ParamCommand();
        pc.addParam("accountsetid", balancedm.getItemValue(balancerow, "accountsetid"));
        pc.addParam("accyear", balancemgr.getAccyear());
        pc.addParam("accmonth", "1");
        pc.addParam("accountid", balancedm.getItemValue(balancerow, "accountid"));
        pc.addParam("fmid", balancemgr.getFmid());
        
        ClientRequest req = new ClientRequest("GL:查询科目核算汇总期初余额");
        req.addCommand(pc);
            
    	ServerResponse resp = null;
    	try {
    		resp = SendHelper.sendRequest(req);
    	} catch (Exception e) {
    		logger.error(e);
    		ErrorManager.showError(e.toString());
    		return null;
    	}
    	String cmd = resp.getCommand();
    	if (!cmd.equals("+OK")) {
    		ErrorManager.showError(cmd);
	       return null;
	    }
    	DataCommand dc = (DataCommand)resp.commandAt(1);
    	DBTableModel dm = dc.getDbmodel();
    	return dm;
	}
	
	/**
	 * Empties the model and releases memory held by the model and the table.
	 */
	public void freeDataMemery() {
		dbmodel.clearAll();
		dbmodel.freeMemory();
		table.freeMemory();
	}
	
	/**
	 * Only the six columns extname1 to extname6 get a lookup filter, and every other column gets
	 * "". A non-empty filter from ExtHovWheresHelper is narrowed to rows where isleaf, read as 0
	 * when null, equals 1.
	 */
	protected String getHovwheres(String colname) {
		if (!colname.equals("extname1") && !colname.equals("extname2")
				&& ! colname.equals("extname3") && ! colname.equals("extname4")
				&& ! colname.equals("extname5") && ! colname.equals("extname6")) {
			return "";
		}
		
		String wheres = ExtHovWheresHelper.getExthovWheres(colname);
		if (wheres.length() > 0) {
			wheres += " and nvl(isleaf,0) = 1";
		}
		
		return wheres;
	}
}
