/*
 * Shows a modal, multi-select list of every operator group and returns the grpid values the user
 * picks. createContentPanel builds a read-only table on the column model from createdm, makes a
 * double-click act like OK, and then calls loaddata. loaddata queries the server and removes the
 * group whose grpid equals the one passed to the constructor. onOk collects the grpid of each
 * selected row into selectgrpid, which callers read after the dialog closes. Because loaddata
 * works through the table field, it must run after the table is built.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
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
 * 选中用户组
 */
public class AuthSelectOperatorGrpDlg extends StandardOKCancelDialog {

	private static final long serialVersionUID = 1050682969319037488L;

	public AuthSelectOperatorGrpDlg() {
		super(null,"选中用户组",true); 
	}
	/**
	 * Id of a group to leave out of the list; an empty string keeps every group.
	 */
	String grpid = "";
	public AuthSelectOperatorGrpDlg(String grpid) {
		super(null,"选中用户组",true); 
		this.grpid=grpid;
	}
	public JComponent createBannerPanel() { 
		return null;
	}

	/**
	 * Assigned in createContentPanel and used by loaddata, onOk and the button actions.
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
				// A double-click confirms the selection as OK does.
				if(e.getClickCount()==2){
					AuthSelectOperatorGrpDlg.this.onOk();
				}
			}
		});
		loaddata(dm);
		if(dm.getRowCount()>0){
			// Preselects the first row, so an immediate OK returns one id.
			table.setRow(0);
		}
		return csp;
	}

	private void loaddata(DBTableModel dm) {
		// The request is a bare command string with no parameters, so every group is requested.
		StringCommand sc=new StringCommand("SYS:查询所有用户组的信息");
		ClientRequest req=new ClientRequest();
		req.addCommand(sc);
		ServerResponse resp=null;
		try {
			// Old rows are cleared first. A reply that is not +OK leaves the table empty with no
			// message.
			table.getDbmodel().clearAll();
			resp=SendHelper.sendRequest(req);
			// Reuses sc for the status string at reply index 0; on success the rows sit at index
			// 1.
			sc=(StringCommand)resp.commandAt(0);
			if(sc.getString().startsWith("+OK")){
				DataCommand dc=(DataCommand)resp.commandAt(1);
				table.getDbmodel().bindMemds(dc.getDbmodel());
			}
		} catch (Exception e) {
			logger.error("error", e);
			CMessageDialog.errorMessage("ERROR", e.getMessage());
		} 
		// Runs even after a failed request. Only the first row whose grpid matches is removed, and
		// the break avoids walking past the shifted rows.
		if(grpid.length()>0){
			for(int row=0;row<table.getDbmodel().getRowCount();row++){
				if(table.getDbmodel().getItemValue(row, "grpid").equals(grpid)){
					table.getDbmodel().removeRow(row);
					break;
				}
			}
		}
		// Repaints the table after the rows are bound and one may have been removed.
		table.tableChanged(new TableModelEvent(table.getDbmodel()));
	}


	/**
	 * grpid is the key column and the value onOk returns.
	 */
	private DBTableModel createdm() {
		Vector<DBColumnDisplayInfo> v=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("grpid","number","用户组号");
		col.setIspk(true);
		col.setSeqname("T_SYS_OPERATOR_GRP_SEQ");
		col.setReadonly(true);
		v.add(col);  
		col=new DBColumnDisplayInfo("groupname","varchar","用户组名称");
		col.setReadonly(true);
		v.add(col);
		col=new DBColumnDisplayInfo("usestatus","varchar","是否启用"); 
		col.setReadonly(true);
		v.add(col); 
		
		// Shows usestatus as a label: "2" gives 是, and every other value, null included, gives 否.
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
	String[] selectgrpid=null;
	@Override
	public void onOk() {  
		if(table.getSelectedRowCount()<1){
			CMessageDialog.warnMessage(this, "提示", "请选中一个用户组");
			return;
		}
		int[] row=table.getSelectedRows();
		selectgrpid=new String[row.length];
		for(int i=0;i<row.length;i++){
			int r=row[i];
			selectgrpid[i]=table.getDbmodel().getItemValue(r, "grpid");
		} 
		super.onOk();
	}

	/**
	 * Null until OK succeeds, so a cancelled dialog gives null.
	 */
	public String[] getSelectgrpid() {
		return selectgrpid;
	}

	public void setSelectgrpid(String[] selectgrpid) {
		this.selectgrpid = selectgrpid;
	}

	public static void main(String[] args){
		AuthSelectOperatorGrpDlg dlg=new AuthSelectOperatorGrpDlg();
		dlg.pack();
		dlg.setVisible(true);
	}

}
