/*
 * Modal dialog that lets the user pick one print plan from a read-only table built over the
 * supplied model. The table shows key, function name and plan name. OK stores the selected row's
 * plan name and sets the OK flag, or shows an error and stays open if no row is selected. Cancel
 * clears the flag. After the dialog is hidden, callers read `getOk` and then `getfilename`.
 */
package com.callebex.tfn.print.printview;

import com.callebex.ide.dialog.BannerPanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.resource.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Category;

/**
 * 选择打印方案
 */
public class SelectPrintPlanDlg extends StandardDialog{

	static Category logger = Category.getInstance(SelectPrintPlanDlg.class);
	/**
	 * Source rows, bound into a fresh three-column model in `createContentPanel`.
	 */
	private DBTableModel dm = null;
	/**
	 * Created in `createContentPanel`; the OK action reads its selected row.
	 */
	CEditableTable table = null;
	/**
	 * Holds the chosen plan name, not a file name; stays "" until OK succeeds.
	 */
	String filename = "";
	boolean isok = false;

		public SelectPrintPlanDlg(Frame owner, String title, DBTableModel dm) {
			super(owner, title, true);
			this.dm = dm;
		}

		public JComponent createBannerPanel() {
			BannerPanel bannerPanel = new BannerPanel(
					"选择打印方案",
					"选择此次打印使用的方案:",
					IconsResource.newicon);
			bannerPanel.setFont(new Font("宋体", Font.PLAIN, 12));
			bannerPanel.setBackground(Color.WHITE);
			bannerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			return bannerPanel;
		}

		public JComponent createContentPanel() {
			// The three-column model is cleared and then bound to `dm`, so its rows come only from
			// the supplied model.
			DBTableModel dbmodel = new DBTableModel(createCols());
			dbmodel.clearAll();
			dbmodel.bindMemds(dm);
			table = new CEditableTable(dbmodel);
			table.setHighlightselectedrow(true);
			table.setReadonly(true);
			return new JScrollPane(table);
		}

		public ButtonPanel createButtonPanel() {
			ButtonPanel buttonPanel = new ButtonPanel();
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));

			AbstractAction okAction = new AbstractAction("确定") {

				public void actionPerformed(ActionEvent e) {
					// A negative row means nothing is selected.
					if(table.getRow()>=0){
						// Reads the "planname" column, which must match the key defined in
						// `createCols`.
						filename = table.getDbmodel().getItemValue(table.getRow(),"planname");
						isok =true;
						setDialogResult(RESULT_AFFIRMED);
						setVisible(false);
					}
					else
						ErrorManager.showError("\u63d0\u793a\uff1a\u5fc5\u987b\u9009\u62e9\u8981\u4f7f\u7528\u7684\u6253\u5370\u65b9\u6848!");
				}
			};
			AbstractAction cancelAction = new AbstractAction("取消") {

				public void actionPerformed(ActionEvent e) {
					setDialogResult(RESULT_CANCELLED);
					// The flag is reset, but `filename` keeps any value from an earlier OK.
					isok = false;
					setVisible(false);
				}
			};
			JButton okButton = new JButton(okAction);
			buttonPanel.addButton(okButton, "AFFIRMATIVE");
			buttonPanel.addButton(new JButton(cancelAction),
					"CANCEL");
			setDefaultCancelAction(cancelAction);
			setDefaultAction(okAction);
			// Making OK the root pane's default button lets Enter trigger it.
			getRootPane().setDefaultButton(okButton);
			return buttonPanel;
		}
		public String getfilename(){
			return filename;
		}

		public void pack(){
			super.pack();
			localCenter();
		}
		public boolean getOk(){
			return isok;
		}

		/**
		 * The "seqid" column is the primary key, tied to a sequence. The "pagename" and "planname"
		 * columns are 200 pixels wide.
		 */
		static Vector<DBColumnDisplayInfo> createCols(){
			Vector<DBColumnDisplayInfo>  cols = new Vector<DBColumnDisplayInfo>();
			//主键seqid
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("seqid","number","主键ID");
			col.setIspk(true);
			col.setSeqname("t_sys_printtopage_seq");
			cols.add(col);
			col = new DBColumnDisplayInfo("pagename","varchar","功能名称");
			col.setTablecolumnwidth(200);
			cols.add(col);
			col = new DBColumnDisplayInfo("planname","varchar","打印方案名称");
			col.setTablecolumnwidth(200);
			cols.add(col);
			return cols;
		}

	}
