/*
 * Shows a read-only table of operators and the account sets each may use, with an export action
 * and an exit action. createContentPanel queries the view T_SYS_OPERATOR_ACCOUNTSET_V and binds
 * the result into a model whose columns come from createCols. The export action reads that same
 * model back through table. The query filters by the logged-in operator's accgrpid, not by the
 * operatorid given to the constructor.
 */
package com.callebex.tfn.admin.operator;

import com.callebex.ide.dialog.BannerPanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.base.tfnhelper.ExpResultToExcelHelper;
import com.callebex.tpexp.tpclient.resource.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Category;

public class ViewAccsetDialog extends StandardDialog {
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(getClass());
	String operatorid = null;
	private CEditableTable table;
	ListAccsetDbmodel acctdm = new ListAccsetDbmodel();

	public ViewAccsetDialog(Frame owner, String title, String operatorid)
			throws HeadlessException {
		super(owner, title, true);
		this.operatorid = operatorid;
	}

	public JComponent createBannerPanel() {
		BannerPanel headerPanel = new BannerPanel("查看授权帐套", "查看操作员可使用的帐套",
				IconsResource.newicon);
		headerPanel.setFont(new Font("宋体", Font.PLAIN, 12));
		headerPanel.setBackground(Color.WHITE);
		headerPanel.setBorder(BorderFactory
				.createBevelBorder(BevelBorder.LOWERED));
		return headerPanel;
	}

	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));
		// Export is the affirmative button, default button and default action, so Enter exports
		// rather than closing the dialog. An export failure is shown and leaves the dialog open.
		AbstractAction okAction = new AbstractAction("导出") {
			public void actionPerformed(ActionEvent e) {
				try {
					ExpResultToExcelHelper.onExpResult(table.getDbmodel());
				} catch (Exception c) {
					c.printStackTrace();
					ErrorManager.showError(c.getMessage());
				}
			}
		};
		AbstractAction cancelAction = new AbstractAction("退出") {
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
		/*
		 * 查询操作员授权帐套
		 */
		RemoteSelectHelper re = new RemoteSelectHelper(
				"T_SYS_OPERATOR_ACCOUNTSET_V");
		
		// Filtering by accgrpid and ordering by operatorid, then accountsetid, keeps each
		// operator's account sets together within the group.
		re.addparam("accgrpid", TUserinfo.getCurrentoperator().getAccgrpid());
		re.orderAsc("operatorid,accountsetid");
		DBTableModel curproddm = null;
		try {
			curproddm = re.select();
		} catch (Exception e1) {
				// On failure the method returns null, so no table is built and no model is bound.
				logger.error("select account sets failed", e1);
				ErrorManager.showError(e1.getMessage());
				return null;
		}

		// The displayed columns come from createCols, and the query rows are bound into this
		// model.
		DBTableModel dm = new DBTableModel(createCols());
		dm.bindMemds(curproddm);
		table = new CEditableTable(dm);
		table.setReadonly(true);
		table.removeEnterKeyAction();
		table.setSortable(false);
		table.setSize(1000, 1000);
		table.setHighlightselectedrow(true);
		
		// When the user drags a column edge, only the next column changes width, so the two
		// columns keep their combined width.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		return new JScrollPane(table);
	}
	
	
	/**
	 * The vector order is the display order: operatorname first, then accountsetname, both varchar
	 * with Chinese headers.
	 */
	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();

		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("operatorname", "varchar", "操作员");
		cols.add(col);
		col = new DBColumnDisplayInfo("accountsetname", "varchar", "账套");
		cols.add(col);
		return cols;

	}

	public void pack() {
		// Centering runs after super.pack has fixed the dialog's size.
		super.pack();
		localCenter();
	}
}
