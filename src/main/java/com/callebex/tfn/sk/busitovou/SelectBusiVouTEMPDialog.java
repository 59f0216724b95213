/*
 * Modal dialog that lists business voucher templates for one type and the current account set, and
 * lets the user pick one. createContentPanel fetches rows from t_busi_voutemplate_doc through
 * RemoteSelectHelper, binds them into a three-column model of template id, code and name, and
 * shows them in a read-only table. The OK action records the selected row's seqid through confirm
 * before closing with OK_OPTION; cancel closes with CLOSED_OPTION and leaves seqid unchanged.
 * Callers check the dialog result and then read getSeqid.
 */
package com.callebex.tfn.sk.busitovou;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.ide.dialog.BannerPanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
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
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;

/**
 * 选择业务凭证模板的对话框
 */
public class SelectBusiVouTEMPDialog extends StandardOKCancelDialog{
	
	Category logger = Category.getInstance(this.getClass());
	private ListTable table;
	
	String typeid = "";
	/**
	 * typeid becomes the typeid filter of the template query.
	 */
	public SelectBusiVouTEMPDialog(Frame owner, String title,String typeid) throws HeadlessException {
		super(owner, title, true);
		this.typeid = typeid;
	}
	
	@Override
	public JComponent createBannerPanel() {
		BannerPanel headerPanel1 = new BannerPanel("选择业务凭证模板", "选择一个模板生成凭证", IconsResource.newicon);
		headerPanel1.setFont(new Font("宋体", Font.PLAIN, 12));
		headerPanel1.setBackground(Color.WHITE);
		headerPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		return headerPanel1;
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));
		AbstractAction okAction = new AbstractAction("确定") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// 记录选中的模板
				confirm();
				// OK_OPTION is set even when no row is selected; in that case seqid keeps its
				// previous value, which is empty by default.
				setDialogResult(JOptionPane.OK_OPTION);
				setVisible(false);
			}
		};
		AbstractAction cancelAction = new AbstractAction("取消") {
			@Override
			public void actionPerformed(ActionEvent e) {
				setDialogResult(JOptionPane.CLOSED_OPTION);
				setVisible(false);
			}
		};
		JButton okButton = new JButton(okAction);
		buttonPanel.addButton(okButton, "AFFIRMATIVE");
		buttonPanel.addButton(new JButton(cancelAction), "CANCEL");
		// Making OK the root pane's default button lets the Enter key press it.
		setDefaultCancelAction(cancelAction);
		setDefaultAction(okAction);
		getRootPane().setDefaultButton(okButton);
		return buttonPanel;
	}


	@Override
	public JComponent createContentPanel() {
		
		RemoteSelectHelper sh = new RemoteSelectHelper("t_busi_voutemplate_doc");
		sh.addparam("typeid", typeid);
		sh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm=null;
		try {
			dm = sh.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("查询业务凭证模板失败：" + e.getMessage());
		}
		DBTableModel infodm = createDbmodel();
		// The queried rows are bound into the three-column display model, which defines what the
		// table shows.
		infodm.bindMemds(dm);
		table = new ListTable(infodm);
		table.setReadonly(true);
		table.removeEnterKeyAction();
		table.setHighlightselectedrow(true);
		return new JScrollPane(table);
	}
	
	class ListTable extends CEditableTable {

		public ListTable(TableModel dm) {
			super(dm);
		}

	}

	@Override
	public void pack() {
		super.pack();
		localCenter();
	}
	
	protected DBTableModel createDbmodel() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("seqid","number", "模板ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("tempno","varchar", "模板编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("tempname","varchar","模板名称");
		cols.add(col);
		return new DBTableModel(cols);
	}
	
	private void confirm(){
		// stopEdit ends any cell edit before the selected row is read. A row below 0 means nothing
		// is selected, and seqid is left as it was.
		table.stopEdit();
		int row = table.getRow();
		if ( row <0 )
			return;
		String seqid = table.getDbmodel().getItemValue(row, "seqid");
		setSeqid(seqid);
	}
	String seqid = "";
	public String getSeqid() {
		return seqid;
	}
	public void setSeqid(String seqid) {
		this.seqid = seqid;
	}
	
	
}
