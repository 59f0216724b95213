/*
 * Modal dialog for creating one goods auxiliary class. Its form is built from a column model
 * defined in createAuxClassDBmodel. On OK it checks that name and code are not empty and looks up
 * PUB_GOODS_AUXCLASS for duplicates within the current account set. It then fills the account set
 * and status and sends a save request to the server. The dialog hides only after the server
 * replies with +OK, so callers read isOk and getAuxclassdbmodel once it closes.
 */
package com.callebex.tfn.base.goods;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.apache.log4j.Category;

public class GoodsAuxClassDlg extends StandardOKCancelDialog {

	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(this.getClass());
	/**
	 * 对话框结果
	 */
	DBTableModel auxclassdbmodel = null;

	/**
	 * 对话框结果
	 */
	public DBTableModel getAuxclassdbmodel() {
		return auxclassdbmodel;
	}

	public GoodsAuxClassDlg() {
		super(null, "货品辅助属性大类", true);
	}

	public JComponent createBannerPanel() {
		return null;
	}

	GoodsAuxClassPanel classpanel = null;

	public GoodsAuxClassPanel getClasspanel() {
		return classpanel;
	}

	/**
	 * A new panel is created on each call, and onOk reads its values through classpanel.
	 */
	public JComponent createContentPanel() {
		classpanel = new GoodsAuxClassPanel();

		return classpanel;
	}

	class GoodsAuxClassPanel extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		public GoodsAuxClassPanel() {
			super("GoodsAuxClassPanel", new PaneFormsaveHandler("GoodsAuxClassPanel"));
			this.initFromDbmodelNew();
		}

		/**
		 * The panel's column layout comes from the static model builder instead of a stored
		 * definition.
		 */
		protected DBTableModel createDbmodel() {
			return createAuxClassDBmodel();
		}
	}

	/**
	 * 创建Dbmodel数据结构
	 */
	static DBTableModel createAuxClassDBmodel() {
		// auxclassid is the read-only primary key taken from the sequence. accountsetid is hidden
		// and filled in onOk rather than by the user.
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;

		col = new DBColumnDisplayInfo("auxclassid", "number", "大类ID");
		col.setIspk(true);
		col.setSeqname("PUB_GOODS_AUXCLASS_seq"); // 主键由序列生成
		col.setReadonly(true);
		infos.add(col);

		col = new DBColumnDisplayInfo("auxclasscode", "varchar", "大类编码");
		infos.add(col);

		col = new DBColumnDisplayInfo("auxclassname", "varchar", "大类名称");
		infos.add(col);

		col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		col.setHide(true);
		infos.add(col);

		col = new DBColumnDisplayInfo("usestatus", "number", "状态");
		infos.add(col);

		col = new DBColumnDisplayInfo("memo", "varchar", "备注");
		infos.add(col);
		return new DBTableModel(infos);
	}

	@Override
	public void pack() {
		super.pack();
		// Centering runs after pack so the dialog's final size is known.
		this.localCenter();
	}

	@Override
	public boolean isOk() {
		if (getDialogResult() == RESULT_AFFIRMED) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCancel() {
		this.setDialogResult(RESULT_CANCELLED);
		this.setVisible(false);
	}

	@Override
	public void onOk() {
		// The result is marked affirmed before validation, so it stays affirmed even when a check
		// below fails and the dialog remains open.
		this.setDialogResult(RESULT_AFFIRMED);
		classpanel = this.getClasspanel();
		classpanel.form2dbmodel();//页面数据到实体类
		DBTableModel dbtm = classpanel.getDbmodel();//获取实体类
		String classname = dbtm.getItemValue(0, "auxclassname");//获取大类名称
		//判断大类名称是否有为空
		String classcode = dbtm.getItemValue(0, "auxclasscode");//获取大类编码
		// The name is validated before the code. Null or empty values show an error and keep the
		// dialog open.
		if(!"".equals(classname)&&classname!=null){
			//判断大类编码是否为空
			if(!"".equals(classcode)&&classcode!=null){
				//判断大类名称是否存在
				RemoteSelectHelper sec = new RemoteSelectHelper("PUB_GOODS_AUXCLASS");
				// The name duplicate check is limited to the current account set; any existing row
				// rejects it.
				sec.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				sec.addparam("auxclassname", classname);
				DBTableModel dm = null;
				try {
					dm = sec.select();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed query prints the stack trace and returns with no message, leaving
					// the dialog open.
					return;
				}
				if(dm.getRowCount() != 0){
					ErrorManager.showError("该大类名称已经存在，请重新命名！");
					return;
				}
				//判断大类编码是否存在
				RemoteSelectHelper sec2 = new RemoteSelectHelper("PUB_GOODS_AUXCLASS");
				// The code duplicate check uses the same account-set scope as the name check.
				sec2.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				sec2.addparam("auxclasscode", classcode);
				DBTableModel dm2 = null;
				try {
					dm2 = sec2.select();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if(dm2.getRowCount() != 0){
					ErrorManager.showError("该大类编码已经存在，请重新命名！");
					return;
				}
				dbtm.setItemValue(0, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				// A new class is always saved with usestatus "1".
				dbtm.setItemValue(0, "usestatus", "1");
				this.auxclassdbmodel = dbtm;
				// The request carries the process name first, then the data command holding the
				// row.
				StringCommand sc = new StringCommand("Base:保存货品辅助大类");
				ClientRequest req = new ClientRequest();
				req.addCommand(sc);
				DataCommand dc = new DataCommand();
				dc.setDbmodel(auxclassdbmodel);
				req.addCommand(dc);
				ServerResponse resp = null;
				try {
					resp = SendHelper.sendRequest(req);
					String cmd = resp.getCommand();
					// Any reply not starting with "+OK" is shown to the user as is, and the dialog
					// stays open for correction.
					if (!cmd.startsWith("+OK")) {
						ErrorManager.showError(resp.getCommand());
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ErrorManager.showError("保存失败：" + e.getMessage());
					return;
				}
				// Reached only after a successful save.
				this.setVisible(false);
			}else{
				ErrorManager.showError("大类编码不能为空！");
				return;
			}
		}else{
			ErrorManager.showError("大类名称不能为空！");
			return;
		}
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel;

		buttonPanel = new ButtonPanel(0);

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));

		// Both the buttons and the keyboard defaults route through onOk and onCancel, so Enter
		// runs the same validation as a click.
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

		// Set the ok button as the affirmative button (the one that gets
		// activated when the user presses ENTER). Make ESCAPE activate the
		// cancel button
		buttonPanel.addButton(okButton, "AFFIRMATIVE");
		buttonPanel.addButton(new JButton(cancelAction), "CANCEL");
		setDefaultCancelAction(cancelAction);
		setDefaultAction(okAction);
		getRootPane().setDefaultButton(okButton);

		return buttonPanel;
	}
}
