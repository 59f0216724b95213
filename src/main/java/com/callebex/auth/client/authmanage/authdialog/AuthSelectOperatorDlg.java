/*
 * Shows a modal, multi-select list of the operators in one account set and returns the ids the
 * user picks. createContentPanel builds a read-only table on the column model from createdm, makes
 * a double-click act like OK, and then calls loaddata. loaddata asks the server for the operators,
 * binds the returned rows and drops the row whose operatorid equals the one passed to the
 * constructor. onOk copies the operatorid of each selected row into selectoperatorid, which
 * callers read through getSelectoperatorid after the dialog closes. loaddata uses the table field,
 * so it can only run after that field is assigned.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

/**
 * 选中操作员
 */
public class AuthSelectOperatorDlg extends StandardOKCancelDialog {

	private static final long serialVersionUID = 1050682969319037488L;

	/**
	 * Leaves accountsetid and operatorid empty, so the request carries an empty account set id and
	 * no row is excluded.
	 */
	public AuthSelectOperatorDlg() {
		super(null,"选中用户",true);
	}
	/**
	 * Sent as the accountsetid parameter of the server query.
	 */
	String accountsetid="";
	/**
	 * Id of an operator to leave out of the list; an empty string means keep every row.
	 */
	String operatorid = "";
	public AuthSelectOperatorDlg(String operatorid,String accountsetid) {
		super(null,"选中用户",true); 
		this.operatorid=operatorid;
		this.accountsetid=accountsetid;
	}
	public JComponent createBannerPanel() { 
		return null;
	}

	/**
	 * Assigned in createContentPanel; loaddata, onOk and the button actions all depend on it.
	 */
	CEditTableRowindicate table;
	public JComponent createContentPanel() { 
		DBTableModel dm=createdm();
		table=new CEditTableRowindicate(dm); 
		CEdittableScrollpane csp=new CEdittableScrollpane(table);
		table.initRowhead();
		table.setReadonly(true);
		table.setHighlightselectedrow(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {

			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseExited(MouseEvent e) {

			}

			@Override
			public void mouseEntered(MouseEvent e) {

			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click confirms the current selection; the single-click selection has
				// already happened by then.
				if(e.getClickCount()==2){
					AuthSelectOperatorDlg.this.onOk();
				}
			}
		});
		// Loading comes last because loaddata works through the table field, which was assigned a
		// few lines above.
		loaddata(dm);
		if(dm.getRowCount()>0){
			// Preselects the first row, so pressing OK right away returns one id instead of
			// showing the warning.
			table.setRow(0);
		}
		return csp;
	}

	/**
	 * Reads and writes through table.getDbmodel() rather than through the dm argument.
	 */
	private void loaddata(DBTableModel dm) {
		ClientRequest req=new ClientRequest("SYS:查询所有操作员的信息");
		ParamCommand pc=new ParamCommand();
		pc.addParam("accountsetid", accountsetid);
		req.addCommand(pc);
		ServerResponse resp=null;
		try {
			// Clears old rows first. On a reply that is not +OK, the table stays empty and no
			// message is shown.
			table.getDbmodel().clearAll();
			resp=SendHelper.sendRequest(req);
			// The reply puts a status string at index 0 and, on success, the row data at index 1.
			StringCommand sc=(StringCommand)resp.commandAt(0);
			if(sc.getString().startsWith("+OK")){
				DataCommand dc=(DataCommand)resp.commandAt(1);
				table.getDbmodel().bindMemds(dc.getDbmodel());
			}
		} catch (Exception e) {
			logger.error("error", e);
			CMessageDialog.errorMessage("ERROR", e.getMessage());
		} 
		// The exclusion loop also runs after a failed request, over whatever rows are present. It
		// removes only the first matching row, and the break stops the loop before the shifted
		// indexes are visited.
		if(operatorid.length()>0){
			for(int row=0;row<table.getDbmodel().getRowCount();row++){
				if(table.getDbmodel().getItemValue(row, "operatorid").equals(operatorid)){
					table.getDbmodel().removeRow(row);
					break;
				}
			}
		}
		// Tells the table the whole model changed, so the bound and removed rows show.
		table.tableChanged(new TableModelEvent(table.getDbmodel()));
	}


	/**
	 * Defines four read-only columns. operatorid is the key column and is the value onOk collects.
	 */
	private DBTableModel createdm() {
		Vector<DBColumnDisplayInfo> v=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("operatorid","number","用户号");
		col.setIspk(true);
		col.setSeqname("T_SYS_OPERATOR_SEQ");
		col.setReadonly(true);
		v.add(col); 
		col=new DBColumnDisplayInfo("operatorcode","varchar","用户编码");
		col.setReadonly(true);
		v.add(col);
		
		col=new DBColumnDisplayInfo("operatorname","varchar","用户名称");
		col.setReadonly(true);
		v.add(col);
		col=new DBColumnDisplayInfo("usestatus","varchar","是否启用"); 
		col.setReadonly(true);
		v.add(col); 
		
		// Both getItemValue overloads turn the usestatus code into a yes/no label. "2" becomes 是,
		// and anything else, including null, becomes 否. The raw code can therefore not be read
		// back through this model.
		return new DBTableModel(v){
			@Override
			public String getItemValue(int row, String colname) {
				String value=super.getItemValue(row, colname);
				if(colname.equals("usestatus")){
					if("2".equals(value))
						return "是";
					else
						return "否";
				}
				return value;
			}
			
			@Override
			public String getItemValue(int row, int colidx) {
				String value=super.getItemValue(row, colidx);
				if(colidx==getColumnindex("usestatus")){
					if("2".equals(value))
						return "是";
					else
						return "否";
				} 
				return value;
			}
		};
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel(0);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));

		AbstractAction seleAll=new AbstractAction("全选"){

			private static final long serialVersionUID = -8229374709267026820L;

			@Override
			public void actionPerformed(ActionEvent e) {
				table.selectAll();
			}
		};
		AbstractAction cancelSeleAll=new AbstractAction("全消"){

			private static final long serialVersionUID = -7732893095232986475L;

			@Override
			public void actionPerformed(ActionEvent e) {
				table.clearSelection();
			}
		};
		AbstractAction okAction = new AbstractAction("确定") {

			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		};

		AbstractAction cancelAction = new AbstractAction("取消") {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};

		JButton okButton = new JButton(okAction);
		buttonPanel.add(new JButton(seleAll));
		buttonPanel.add(new JButton(cancelSeleAll));
		buttonPanel.addButton(okButton, "AFFIRMATIVE");
		buttonPanel.addButton(new JButton(cancelAction),
				"CANCEL");

		this.setDefaultCancelAction(cancelAction);
		this.setDefaultAction(okAction);
		getRootPane().setDefaultButton(okButton);
		return buttonPanel;
	}
	String[] selectoperatorid=null;
	@Override
	public void onOk() {  
		if(table.getSelectedRowCount()<1){
			CMessageDialog.warnMessage(this, "提示", "请选中一个用户");
			return;
		}
		int[] row=table.getSelectedRows();
		selectoperatorid=new String[row.length];
		for(int i=0;i<row.length;i++){
			int r=row[i];
			selectoperatorid[i]=table.getDbmodel().getItemValue(r, "operatorid");
		} 
		// The parent close is called only after selectoperatorid is filled, so the result is ready
		// when the dialog returns.
		super.onOk();
	}
 
	/**
	 * Opens the dialog with the no-argument constructor, for a manual run.
	 */
	public static void main(String[] args){
		AuthSelectOperatorDlg dlg=new AuthSelectOperatorDlg();
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Stays null if the dialog was cancelled or OK never succeeded.
	 */
	public String[] getSelectoperatorid() {
		return selectoperatorid;
	}

	public void setSelectoperatorid(String[] selectoperatorid) {
		this.selectoperatorid = selectoperatorid;
	} 
}
