/*
 * Login window for system administration. It shows operator and password fields with login and
 * cancel buttons. Login calls doLogin, which sends "tfn:操作员登录" with a one-row model and reads the
 * auth string from the second command and the operator row from the third. The operator is made
 * current before the system-operator check, which decides entry. On success the dialog closes,
 * ServertranManager starts in debug or single mode, the login is logged and AdminMainframe opens;
 * cancel ends the JVM.
 */
package com.callebex.tfnadmin.login;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.auth.client.login.TpLoginDbmodel;
import com.callebex.auth.client.login.logincomponent.LoginButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RemoteConnector;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.login.SmartLoginFrame;
import com.callebex.tfn.manager.logs.LogsHelper;
import com.callebex.tfnadmin.adminframe.AdminMainframe;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Category;

/**
 * 系统管理的登录窗口：操作员和密码按客户端登录同样向服务器验证(tfn:操作员登录)，
 * 只有系统操作员(属于用户组0)可以进入系统管理主窗口。
 */
public class AdminLoginDialog extends SmartLoginFrame {
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(AdminLoginDialog.class);

	JTextField operatorcode;
	JPasswordField password;

	public AdminLoginDialog() {
		super("系统管理");
	}

	@Override
	protected JComponent createContentPanel() {
		operatorcode = new JTextField();
		operatorcode.setName("operatorcode");
		password = new JPasswordField();
		password.setName("password");
		AbstractAction okAction = new AbstractAction("登录") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// doLogin has already shown the error, so the dialog stays open for another try.
				if (!doLogin()) {
					return;
				}
				// The dialog is disposed before the main window is built, so only one window is on
				// screen.
				setDialogResult(RESULT_AFFIRMED);
				setVisible(false);
				dispose();
				if (DefaultNPParam.debug == 1 || DefaultNPParam.single == 1) {
					new ServertranManager();
				}
				LogsHelper.genSyslogs("1", "登录系统管理");
				AdminMainframe frm = new AdminMainframe();
				frm.pack();
				frm.setVisible(true);
			}
		};
		AbstractAction cancelAction = new AbstractAction("取消") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
				// Cancel ends the whole JVM, since no other window is open at login.
				System.exit(0);
			}
		};
		LoginButton okButton = new LoginButton(okAction);
		okButton.setName("okButton");
		LoginButton cancelButton = new LoginButton(cancelAction);
		cancelButton.setName("cancelButton");
		setDefaultAction(okAction);
		setDefaultCancelAction(cancelAction);

		// Three rows of two columns: the operator label and field, the password label and field,
		// then the two buttons.
		JPanel panel = new JPanel(new GridLayout(3, 2, 10, 12));
		panel.setBorder(BorderFactory.createEmptyBorder(60, 80, 60, 80));
		panel.add(new JLabel("操作员"));
		panel.add(operatorcode);
		panel.add(new JLabel("密码"));
		panel.add(password);
		panel.add(okButton);
		panel.add(cancelButton);
		// Enter in either field triggers the login button.
		getRootPane().setDefaultButton(okButton);
		return panel;
	}

	/**
	 * Puts the first focus on the operator code field.
	 */
	public Component getInitFocusedComponent() {
		return operatorcode;
	}

	/**
	 * 验证操作员和密码，成功时设好当前操作员(TUserinfo)和会话串；不是系统操作员时拒绝。
	 */
	@Override
	protected boolean doLogin() {
		DBTableModel logindbmodel = new TpLoginDbmodel();
		logindbmodel.appendRow();
		// The operator code is trimmed but the password is sent exactly as typed.
		logindbmodel.setItemValue(0, "operatorcode", operatorcode.getText().trim());
		logindbmodel.setItemValue(0, "password", new String(password.getPassword()));
		ClientRequest req = new ClientRequest("tfn:操作员登录");
		DataCommand dcmd = new DataCommand();
		dcmd.setDbmodel(logindbmodel);
		req.addCommand(dcmd);
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			String cmd = resp.getCommand();
			// Any answer not starting with "+OK" is logged and shown as the server gave it.
			if (!cmd.startsWith("+OK")) {
				logger.error(cmd);
				ErrorManager.showError(cmd);
				return false;
			}
			ParamCommand pcmd = (ParamCommand) resp.commandAt(1);
			String authstring = pcmd.getValue("authstring");
			// The auth string goes to RemoteConnector before the authorization calls below.
			RemoteConnector.setAuthstring(authstring);
			DBTableModel operatordm = ((DataCommand) resp.commandAt(2)).getDbmodel();
			TUserinfo currentuser = new TUserinfo(operatordm.getItemValue(0, "operatorid"),
					operatordm.getItemValue(0, "operatorname"));
			currentuser.setOperatorcode(operatordm.getItemValue(0, "operatorcode"));
			currentuser.setAuthstring(authstring);
			// The entered password is kept on the current operator with the auth string.
			currentuser.setPassword(new String(password.getPassword()));
			currentuser.setAccgrpid(operatordm.getItemValue(0, "accgrpid"));
			TUserinfo.setCurrentoperator(currentuser);
			ClientRegistAuthMenu authmenu = ClientRegistAuthMenu.getInstance();
			authmenu.setsystemoperflag();
			if (!authmenu.issysoper()) {
				ErrorManager.showError("只有系统操作员才能登录系统管理");
				return false;
			}
			// 系统管理按系统管理的产品授权
			authmenu.loadSyslicenseDm();
			return true;
		} catch (Exception e) {
			logger.error("Error", e);
			ErrorManager.showError(e.getMessage());
			return false;
		}
	}
}
