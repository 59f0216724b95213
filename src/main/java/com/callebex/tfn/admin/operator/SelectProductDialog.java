/*
 * Lets an administrator choose which products an operator may use. createContentPanel loads the
 * full product list into allproductdm and fetches the operator's current products from the server.
 * It then preselects the matching rows in a multi-select table. On OK, saveOperatorproduct sends
 * the whole selection back to the server. Saving reads allproductdm by the table's row indices, so
 * it depends on createContentPanel having built table and filled that model first.
 */
package com.callebex.tfn.admin.operator;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.ide.dialog.BannerPanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.resource.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;

public class SelectProductDialog extends StandardDialog {
	Category logger = Category.getInstance(getClass());
	String operatorid = null;
	private DBTableModel operatorproductdm;
	private ListAccountsetTable table;
	/**
	 * Holds every product row shown in the table; saveOperatorproduct reads it by the table's
	 * selected row indices, so its row order must match the table's.
	 */
	ListProductDbmodel allproductdm = new ListProductDbmodel();

	public SelectProductDialog(Frame owner, String title, String operatorid)
			throws HeadlessException {
		super(owner,title, true);
		this.operatorid = operatorid;
	}

	public JComponent createBannerPanel() {
		BannerPanel headerPanel = new BannerPanel("选择授权产品", "设置操作员可使用的产品", IconsResource.newicon);
		headerPanel.setFont(new Font("宋体", Font.PLAIN, 12));
		headerPanel.setBackground(Color.WHITE);
		headerPanel.setBorder(BorderFactory
				.createBevelBorder(BevelBorder.LOWERED));
		return headerPanel;
	}

	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));
		AbstractAction okAction = new AbstractAction("确定") {
			public void actionPerformed(ActionEvent e) {
				// The dialog closes only after a successful save; on failure the error has already
				// been shown and the selection stays in place.
				if (!saveOperatorproduct())// 先保存
					return;
				setDialogResult(RESULT_AFFIRMED);
				setVisible(false);
			}
		};
		AbstractAction cancelAction = new AbstractAction("取消") {
			public void actionPerformed(ActionEvent e) {
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
			}
		};
		JButton okButton = new JButton(okAction);
		buttonPanel.addButton(okButton, "AFFIRMATIVE");
		buttonPanel.addButton(new JButton(cancelAction), "CANCEL");
		setDefaultCancelAction(cancelAction);
		setDefaultAction(okAction);
		getRootPane().setDefaultButton(okButton);
		return buttonPanel;
	}

	public JComponent createContentPanel() {
		try {
			// Cleared first so a repeated call does not keep rows from an earlier load; the module
			// data model is bound only when one exists.
			allproductdm.clearAll();
			//如果有功能授权
			if (ClientRegistAuthMenu.getInstance().getModuledm()!=null)
				allproductdm.bindMemds(ClientRegistAuthMenu.getInstance().getModuledm());
			
			ClientRequest req = new ClientRequest("查询操作员可使用的产品");
			ParamCommand pcmd = new ParamCommand();
			pcmd.addParam("operatorid", operatorid);
			req.addCommand(pcmd);
			ServerResponse resp = SendHelper.sendRequest(req);
			String respcmd = resp.getCommand();
			// Any reply not starting with +OK ends the method with no content, leaving table null
			// so saveOperatorproduct returns false.
			if (!respcmd.startsWith("+OK")) {
				System.err.print("error" + respcmd);
				return null;
			}
			// The operator's current products arrive in the command at index 1 of the response.
			DataCommand dcmd = (DataCommand) resp.commandAt(1);
			operatorproductdm = dcmd.getDbmodel();
			// Sorted by productid before the table is built, so the row indices used for
			// preselection and saving follow this order.
			allproductdm.sort("productid:asc");
		} catch (Exception e) {
			logger.error("error", e);
			CMessageDialog.errorMessage("错误", e.getMessage());
			return null;
		}
		table = new ListAccountsetTable(allproductdm);

		table.setReadonly(true);
		table.removeEnterKeyAction();
		table.setSortable(false);
		table.setSize(1000, 1000);
		table.setHighlightselectedrow(true);
     
		ListSelectionModel lsm = table.getSelectionModel();
		lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// 选中操作员已授权的产品
		for (int r = 0; operatorproductdm != null && r < operatorproductdm.getRowCount(); r++) {
			String accountsetid = operatorproductdm.getItemValue(r,
					"productid");
			int fr = allproductdm.searchColumnvalue("productid", accountsetid);
			if (fr >= 0)
				lsm.addSelectionInterval(fr, fr);
		}
		
		return new JScrollPane(table);
	}
 

	/**
	 * 保存操作员所选择的产品
	 */
	 boolean saveOperatorproduct() {
		if (table == null)
			return false;

		OperatorProductDbmodel savedm = new OperatorProductDbmodel();
		int [] rows = table.getSelectedRows();
		for (int i=0;i<rows.length;i++){
			int r = rows[i];
			String accountsetid = allproductdm.getItemValue(r, "productid");
			int fr = savedm.getRowCount();
			savedm.appendRow();
			savedm.setItemValue(fr, "productid", accountsetid);
			savedm.setItemValue(fr, "operatorid", operatorid);
		}
		ClientRequest req = new ClientRequest("保存操作员可使用的产品");
		DataCommand dcmd = new DataCommand();
		dcmd.setDbmodel(savedm);
		req.addCommand(dcmd);
		
		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("operatorid", operatorid);
		req.addCommand(pcmd);
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			String respcmd = resp.getCommand();
			if (respcmd.startsWith("+OK")) {
				return true;
			}
			CMessageDialog.errorMessage("错误", respcmd);
			return false;
		} catch (Exception e1) {
			logger.error("error", e1);
			CMessageDialog.errorMessage("错误", e1.getMessage());
			return false;
		}
	}
	class ListAccountsetTable extends CEditableTable {
		public ListAccountsetTable(TableModel dm) {
			super(dm);
		}
		
		public void changeSelection(int rowIndex, int columnIndex,
                boolean toggle, boolean extend){
			// Forces toggle to true, so a plain click adds or removes that row instead of
			// replacing earlier picks.
			super.changeSelection(rowIndex, columnIndex, true, extend);
		}
	}
  
	public void pack() {
		// Centering runs after super.pack has fixed the dialog's size.
		super.pack();
		localCenter();
	}
}
