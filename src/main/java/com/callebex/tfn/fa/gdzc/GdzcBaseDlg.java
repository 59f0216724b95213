/*
 * Abstract modal dialog that edits the rows of a DBTableModel in an editable table with a row
 * indicator. The subclass supplies the model, the lookup view name and optional hooks.
 * createContentPanel builds the table in init and then fills it in bind, which copies the source
 * model's rows. Each button's action sends its label text to onActionEvent, which picks
 * onNewRecord, onDelRecord, onOk or onCancel. onFresh can reload the rows from the view, filtered
 * by cardid. In read mode the table is read-only and only a close button is shown.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public abstract class GdzcBaseDlg extends StandardDialog{

	/**
	 * The logger category comes from the runtime class, so messages are filed under the concrete
	 * subclass rather than this base class.
	 */
	Category logger=Category.getInstance(this.getClass());

	
	private static final long serialVersionUID = 1L;


	/**
	 * Source rows handed in by the caller; bind copies them into the dialog's own model, and null
	 * means there is nothing to copy.
	 */
	DBTableModel srcdm = null;
	boolean isNew = true;
	boolean isRead=false;
	public GdzcBaseDlg(DBTableModel dm,boolean isNew,boolean isRead,String cardid,String title)
	{
		// Modal, and owned by the application's main frame.
		super(TPMainframe.tpframe, title, true);
		srcdm = dm;
		this.isNew = isNew;	
		this.isRead=isRead;
		this.cardid=cardid;
	}

	
	public JComponent createBannerPanel() {
		return null;
	}

	/**
	 * Centering comes after super.pack() because only then is the final size known.
	 */
	public void pack() {
		super.pack();
		localCenter();
	}	

	private JPanel panel = null;

	/**
	 * The panel must exist before init, which sets its layout and adds the table, and bind must
	 * follow init because it uses the table and model that init creates.
	 */
	public JComponent createContentPanel() {
		panel = new JPanel();
		init();	
		bind();
		return panel;	
	}
	CEditTableRowindicate table=null;	
	DBTableModel dbtablemodel=null;
	/**
	 * The constructor always overwrites this default with the cardid it is given, which may be
	 * null.
	 */
	String cardid="";
	protected void init()
	{
		panel.setLayout(new BorderLayout());
		dbtablemodel=createDbtablemodel();		

		// The anonymous subclass passes each column's lookup where-clause request to onHovwheres,
		// so subclasses can filter lookups column by column without subclassing the table.
		table = new CEditTableRowindicate(dbtablemodel)
		{			
			private static final long serialVersionUID = 1L;			
			public String getHovOtherWheres(String colname)
			{
				return GdzcBaseDlg.this.onHovwheres(colname);
			}
		};
		
		TableXUIHelper.updateTableBodyUI(table,true);
		TableXUIHelper.updateTableHeaderUI(table);		
		// This subclass hook runs after the UI helpers have styled the table and before the table
		// is wrapped in its scroll pane.
		removeTableColumn();
		
		CEdittableScrollpane csp=new CEdittableScrollpane(table);		
		table.initRowhead();
		panel.add(csp,BorderLayout.CENTER);

       if(isRead)
           table.setReadonly(true);  
	}
	protected abstract DBTableModel createDbtablemodel();
		
	protected abstract String getQueryViewname();
	/**
	 * An empty string means the lookup gets no extra condition.
	 */
	protected  String onHovwheres(String colname)
	{
		return "";
	}

	protected void installHelpHov()
	{			
	}

	protected void removeTableColumn() {
	}
	/**
	 * For example, a new dialog with a null or empty source starts with one blank row, and a new
	 * dialog whose source has 3 rows shows those 3 rows and no blank one. Each whole-model
	 * TableModelEvent makes the table reload every row.
	 */
	protected void bind()
	{
		dbtablemodel.clearAll();
		if(srcdm != null)
		{
			dbtablemodel.bindMemds(srcdm);
			table.tableChanged(new TableModelEvent(dbtablemodel));
		}

		if(isNew && (srcdm == null || srcdm.getRowCount()<=0))
		{
			onNewRecord();
		}
		
	}

	/**
	 * Read mode shows only a close button, which is also the default action. Edit mode shows add,
	 * delete, OK and cancel, with OK as the default action and cancel as the default cancel
	 * action.
	 */
	public ButtonPanel createButtonPanel() {

		ButtonPanel bp = new ButtonPanel();

		JideButton new_btn= new JideButton(getAbstractAction("新增"));
		JideButton del_btn= new JideButton(getAbstractAction("删除"));
		AbstractAction action_ok = getAbstractAction("确定");
		JideButton ok_btn = new JideButton(action_ok);
		JideButton cancel_btn =null;
		
		if(isRead)
		{
			AbstractAction action_cancel = getAbstractAction("关闭");
	        cancel_btn = new JideButton(action_cancel);
	        bp.addButton(cancel_btn);
	        cancel_btn.setName("CANCEL");

			setDefaultAction(action_cancel);
		}
		else
		{
			bp.addButton(new_btn);	
			bp.addButton(del_btn);	
			bp.addButton(ok_btn);
		
			AbstractAction action_cancel = getAbstractAction("取消");
	        cancel_btn = new JideButton(action_cancel);
	        bp.addButton(cancel_btn);
	        cancel_btn.setName("CANCEL");
			setDefaultAction(action_ok);
			setDefaultCancelAction(action_cancel);
		}
		getRootPane().setDefaultButton(ok_btn);			
		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)); 
		return bp;	
	}
	
	protected JideButton  addOtherButton(int idx)
	{
		return null;
	}	
		
	/**
	 * The label is both the button text and the key that onActionEvent matches on, so changing a
	 * label here also means changing the matching string there.
	 */
	protected AbstractAction getAbstractAction(final String tipname) {
		AbstractAction actionfresh = new AbstractAction(tipname) {				
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) 
				{
					onActionEvent(tipname);
				}
			};

		return actionfresh;
	}	

	/**
	 * A label that matches none of the branches does nothing.
	 */
	private void onActionEvent(String tipname) {
		
		if(tipname.equals("新增"))
		{
			onNewRecord();
		}
		else if(tipname.equals("删除"))
		{
			onDelRecord();
		}
		else if(tipname.equals("确定"))
		{
			onOk();
		}		
		else if(tipname.equals("取消")||tipname.equals("关闭"))
		{
			onCancel();
		}
		
	}
	
	/**
	 * A new dialog rebinds from the source model. A dialog with an empty or null cardid just shows
	 * an empty table. Any other dialog queries getQueryViewname() filtered on cardid and replaces
	 * its rows with the result.
	 */
	protected void onFresh()
	{
		if(isNew)
		{
			bind();
			return;
		}
		if(cardid==null || cardid.length()==0)
		{
			dbtablemodel.clearAll();
			table.tableChanged(new TableModelEvent(dbtablemodel));
			return;			
		}
		RemoteSelectHelper rsh = new RemoteSelectHelper(this.getQueryViewname());
		rsh.addparam("cardid", cardid);
		DBTableModel dm=null;
		try
		{
			dm=rsh.select();
		}
		catch(Exception e)
		{
			// A failed select is logged and shown to the user; the table is left as it was.
			logger.error(e);
			ErrorManager.showError("查询失败：" + e.getMessage());
			return;
		}
		dbtablemodel.clearAll();
		dbtablemodel.bindMemds(dm);
		table.tableChanged(new TableModelEvent(dbtablemodel));
				
	} 
	protected void onNewRecord() {
		dbtablemodel.appendRow();
		table.tableChanged(new TableModelEvent(dbtablemodel));
	}

	
	protected void onDelRecord() {
		// A negative row means no row is selected. The confirmation text shows the row 1-based, so
		// row index 0 appears as "第1行".
		int row =table.getRow();
		if(row <0)
		{
			return;
		}
		String msg="第"+String.valueOf(row+1)+"行记录将被删除，不可恢复，确认要删除吗？";		
		if(!YesnoDialog.yesno("确认删除",msg))
		{
			return;
		}
		
		dbtablemodel.removeRow(row);			
		table.tableChanged(new TableModelEvent(dbtablemodel));
	}	
		
	/**
	 * Callers can read this flag once the dialog closes: onOk sets it to true, and cancel or close
	 * leaves it false.
	 */
	public boolean isOk=false;
	protected void onOk() {
		
		// The dialog result is set before the dialog is hidden, so code that waits on the modal
		// dialog finds OK_OPTION.
		this.setDialogResult(JOptionPane.OK_OPTION);
		this.setVisible(false);
		this.dispose();	
		isOk=true;
	}

	protected void onCancel() {
		this.setDialogResult(RESULT_CANCELLED);
		this.setVisible(false);
		this.dispose();		
	}

	/**
	 * The size is fixed at 800x600, whatever the content.
	 */
	public Dimension getPreferredSize() {		
		return new Dimension(800, 600);
	}


	public JPanel getPanel() {
		return panel;
	}


	public CEditTableRowindicate getTable() {
		return table;
	}


	public DBTableModel getDbtablemodel() {
		return dbtablemodel;
	}	
	
	
}
