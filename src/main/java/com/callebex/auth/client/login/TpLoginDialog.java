/*
 * Runs the client login window: a form for server address, operator code, password, account set
 * and operating date, with login, cancel and system-management buttons. doLogin sends the login
 * columns to the server, stores the returned auth string and current operator, and fills the
 * account-set choices. Changing the account set or date asks the server for the matching
 * accounting period. The OK action then registers the chosen set and period and opens the main
 * frame. pack must run first, because it binds cburl and loads the saved address history from the
 * conf directory.
 */
package com.callebex.auth.client.login;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.auth.client.login.logincomponent.LoginButton;
import com.callebex.auth.client.login.single.TpadminStarter;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.icons.IconsFactory;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RemoteConnector;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.env.Configer;
import com.callebex.np.env.comm.b;
import com.callebex.np.gui.control.CComboBox;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.ValueChangeListener;
import com.callebex.np.gui.datepanel.JDatePicker;
import com.callebex.np.gui.keytitle.KeytitleDbmodel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.MD5Helper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.login.SmartLoginFrame;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.logs.LogsHelper;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.log4j.Category;

/**
 * 
 *         Smart3 通用登录类
 */

public class TpLoginDialog extends SmartLoginFrame {
	Category logger = Category.getInstance(TpLoginDialog.class);

	private static final long serialVersionUID = 1L;

	public TpLoginDialog() {
		super("ACME SMART3 专业版");
	}

	public TpLoginDialog(String title) {
		super(title);
	}

	@SuppressWarnings("serial")
	@Override
	protected JComponent createContentPanel() {
		loginpanel = new TpLoginpanel();
		// Both model fields come from the panel's getDbmodel, so login columns and account columns
		// are looked up through that model.
		logindbmodel = loginpanel.getDbmodel();
		selectaccdbmodel = loginpanel.getDbmodel();
		DBColumnDisplayInfo col = null;

		col = logindbmodel.getColumninfo("password");
		// Leaving the password field calls doLogin through FocusHander, so login and the
		// account-set lookup happen before OK is pressed.
		col.getEditComponent().addFocusListener(new FocusHander());

		col = logindbmodel.getColumninfo("operatorcode");

		col = selectaccdbmodel
				.getColumninfo("accountsetid");
		CFormatTextField ftf = (CFormatTextField) col.getEditComponent();
		// Picking another account set marks the period as unchecked and asks the server for it
		// again.
		ftf.addValueChangeListener(new AccountsetidListener());

		col = selectaccdbmodel
				.getColumninfo("operatedate");
		// Watches url, operatorcode and password edits so that stale login and period state is
		// reset.
		loginpanel.addDesignableformChangeListener(new ChangeHander());
		JDatePicker jdp = (JDatePicker) col.getEditComponent();
		jdp.addValueChangeListener(new OperatedateListener());

		// The operating date defaults to today in yyyy-MM-dd form, the format the date column is
		// read in below.
		Calendar cnow = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strymd = sdf.format(cnow.getTime());
		selectaccdbmodel.setItemValue(0, "operatedate", strymd);
		loginpanel.dbmodel2form();

		/* 创建按钮控件 */

		okAction = new javax.swing.AbstractAction("登录") {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Once the main frame is open, later presses of the shared action do nothing.
				if (openTpframe)
					return;

				// Logs in here only if the focus-lost login did not already succeed; a failed
				// login stops the action.
				if (!logined) {
					doLogin();
				}
				if (!logined)
					return;

				String operatorcode = logindbmodel.getItemValue(0, "operatorcode");

				// If the operator code was changed after the last login attempt, the earlier
				// session belongs to another operator, so login is repeated.
				if (!lastoperatorcode.equals(operatorcode)) {
					doLogin();
					if (!logined)
						return;
				}
				// queryAccyearmonth may replace the date with the period's end date; if it did, OK
				// is refused so the user sees the adjusted date, and a second press passes because
				// the period is now valid.
				if (!accperiodisvalid) {
					String operatedate = selectaccdbmodel.getItemValue(0,
							"operatedate");
					int r = queryAccyearmonth();
					if (r != 0) {
						return;
					}
					String operatedatenew = selectaccdbmodel.getItemValue(0,
							"operatedate");
					if (!accperiodisvalid || !operatedate.equals(operatedatenew)) {
						ErrorManager.showError("请选择合适的账套和操作日期");
						return;
					}
				}
				// The server must accept the chosen account set and period before the client
				// starts.
				if (!sendAccountid()) {
					ErrorManager.showError("errnull");
					return;
				}
				setDialogResult(RESULT_AFFIRMED);
				setVisible(false);
				logger.debug("start verson");
				// startVerson is an empty hook here; the platform menus and auth manager start
				// next, and the local server transaction manager starts only in debug or single
				// mode.
				startVerson();
				logger.debug("start platform");
				startPlatform();
				logger.debug("ClientauthManager.getInstance()");
				ClientauthManager.getInstance();
				if (DefaultNPParam.debug == 1 || DefaultNPParam.single == 1) {
					new ServertranManager();
				}

				logger.debug("show main frame");
				LogsHelper.genSyslogs("1", "登录系统");

				openMainFrame();
				openTpframe = true;
			}

			boolean openTpframe = false;
		};
		// Cancel ends the whole JVM, not just the dialog.
		AbstractAction cancelAction = new javax.swing.AbstractAction("取消") {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
				System.exit(0);
			}
		};
		// Closes this dialog for good and starts the system-management tool instead.
		AbstractAction sysAction = new javax.swing.AbstractAction("系统管理") {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
				dispose();

				openAdminDlg();

			}
		};

		okButton = new LoginButton(okAction);
		okButton.setName("okButton");
		okButton.setFocusable(true);
		loginpanel.add(okButton);

		setDefaultCancelAction(cancelAction);
		// Pressing Enter anywhere in the dialog triggers the login action.
		setDefaultAction(okAction);
		getRootPane().setDefaultButton(okButton);

		LoginButton sysButton = new LoginButton(sysAction,
				"adminlogin_n.png", "adminlogin_down.png");
		sysButton.setName("sysButton");
		sysButton.setFocusable(true);

		loginpanel.add(sysButton);

		// The component names let the panel find and place these labels, as
		// getCompinfo("sysButton") does below.
		JLabel lserver = new JLabel(IconsFactory.getImageIcon(
				LoginButton.class, "icons/server.png"));
		lserver.setName("lserver");
		JLabel lemp = new JLabel(IconsFactory.getImageIcon(LoginButton.class,
				"icons/emp.png"));
		lemp.setName("lemp");
		JLabel lpass = new JLabel(IconsFactory.getImageIcon(LoginButton.class,
				"icons/pass.png"));
		lpass.setName("lpass");
		JLabel lacset = new JLabel(IconsFactory.getImageIcon(LoginButton.class,
				"icons/acset.png"));
		lacset.setName("lacset");
		JLabel ldate = new JLabel(IconsFactory.getImageIcon(LoginButton.class,
				"icons/date.png"));
		ldate.setName("ldate");

		loginpanel.add(lserver);
		loginpanel.add(lemp);
		loginpanel.add(lpass);
		loginpanel.add(lacset);
		loginpanel.add(ldate);

		// In single mode the server is pinned to the local host, its field is made read-only, and
		// the admin button is shown.
		if (isShowSysmgrButton()) {
			if (isURLReadonly()) {
				loginpanel.getDbmodel().setItemValue(0, "url", "127.0.0.1");
				loginpanel.getDbmodel().getDBColumnDisplayInfo("url")
						.setReadonly(true);
			}
			loginpanel.getCompinfo("sysButton").hidden = false;

		}
		return loginpanel;
	}

	/**
	 * Overridable hook that shows the main frame after a successful login.
	 */
	protected void openMainFrame() {
		TPMainframe frm = new TPMainframe();
		frm.pack();
		frm.setVisible(true);
	}

	protected void openAdminDlg() {
		TpadminStarter ts = new TpadminStarter();
		ts.runTfn();
	}

	/**
	 * Shown only when DefaultNPParam.single is 1; isURLReadonly uses the same test.
	 */
	protected boolean isShowSysmgrButton() {
		if (DefaultNPParam.single == 1)
			return true;
		return false;
	}

	protected boolean isURLReadonly() {
		if (DefaultNPParam.single == 1)
			return true;
		return false;
	}

	/**
	 * Hook run after the server URL is fixed and before the login request is sent.
	 */
	protected void loadPlugin() {
		// do nothing
	}

	/**
	 * 根据用户输入的工号和密码登录，并缓存账套数据
	 * 
	 * @return 登录成功返回 true
	 */
	@Override
	protected boolean doLogin() {
		// Cleared first so that every early return leaves the dialog logged out.
		logined = false;
		// The address and operator code are saved before the attempt, so they persist even when
		// login fails.
		saveConfig();
		String curip = (String) cburl.getSelectedItem();
		// An empty address, or the text "null", is rejected, except in debug or single mode.
		if (DefaultNPParam.debug != 1 && DefaultNPParam.single == 0
				&& (curip == null || curip.length() == 0 || "null".equals(curip))) {
			CMessageDialog.errorMessage("提示", "服务器地址不能为空");
			return false;
		}

		String url = "http://" + curip + "/" + DefaultNPParam.prodcontext
					+ "/clientrequest.do";
		
		DefaultNPParam.defaultappsvrurl = url;
		loadPlugin();
		ClientRequest req = new ClientRequest("tfn:操作员登录");
		DataCommand dcmd = new DataCommand();

		// The whole login model, with url, operatorcode and password, travels in one data command.
		dcmd.setDbmodel(logindbmodel);
		req.addCommand(dcmd);

		String password = logindbmodel.getItemValue(0, "password");
		String tmp = logindbmodel.getItemValue(0, "operatorcode");
		if (lastoperatorcode == null) {
			lastoperatorcode = tmp;
		}
		if (pwdtmp == null) {
			pwdtmp = password;
		}
			// Always records this attempt's code; the OK action compares against it to detect an
			// operator change.
			lastoperatorcode = tmp;

			try {
				ServerResponse resp = SendHelper.sendRequest(req);
				String cmd = resp.getCommand();
				// Any reply not starting with +OK is a failure; a message mentioning operator or
				// password sets pwderrortmp and keeps the password used.
				if (!cmd.startsWith("+OK")) {
					logined = false;
					pwderrortmp = false;
					if (cmd.indexOf("操作员") > -1 || cmd.indexOf("密码") > -1) {
						pwderrortmp = true;
						pwdtmp = password;
					}
					logger.error(cmd);
					ErrorManager.showError(cmd);
					return false;
				}
				pwderrortmp = false;

				// The reply is positional: command 1 holds the authstring, command 2 the operator
				// row, and command 3 the permitted account sets.
				ParamCommand pcmd = (ParamCommand) resp.commandAt(1);
				String authstring = pcmd.getValue("authstring");
				RemoteConnector.setAuthstring(authstring);

				DataCommand operatordcmd = (DataCommand) resp.commandAt(2);
		
				DBTableModel operatordm = operatordcmd.getDbmodel();
				String operatorid = operatordm.getItemValue(0, "operatorid");
				String operatorcode = operatordm.getItemValue(0, "operatorcode");
				String operatorname = operatordm.getItemValue(0, "operatorname");
				String accgrpid = operatordm.getItemValue(0, "accgrpid");
		
				TUserinfo currentuser = new TUserinfo(operatorid, operatorname);
				currentuser.setOperatorcode(operatorcode);
				currentuser.setAuthstring(authstring);
				currentuser.setPassword(password);
				currentuser.setAccgrpid(accgrpid);
				// Publishes the operator globally; sendAccountid later adds the account set and
				// period to this object.
				TUserinfo.setCurrentoperator(currentuser);

				DataCommand accsetcmd = (DataCommand) resp.commandAt(3);
	
				accounsetdbmodel = accsetcmd.getDbmodel();
				// With no permitted account set, the choice and its help popup are cleared, and
				// the method ends with the contact-administrator message below.
				if (accounsetdbmodel == null
						|| accounsetdbmodel.getRowCount() == 0) {
					selectaccdbmodel.setItemValue(0, "accountsetid", "");
					selectaccdbmodel.getDBColumnDisplayInfo("accountsetid")
							.setHelppopup(null);
					loginpanel.dbmodel2form();
				}

				if (accounsetdbmodel != null && accounsetdbmodel.getRowCount() > 0) {
					// The previous choice is taken from the form, or, if empty, from the account
					// set saved in tfn.properties after the last successful login.
					loginpanel.form2dbmodel();
					loginpanel.getDbmodel().transTitle2key();
					String accountsetidold = loginpanel.getDbmodel()
							.getItemValue(0, "accountsetid");
		
					if (accountsetidold == null || accountsetidold.length() == 0) {
						accountsetidold = (String) config.get("accountsetid");
					}
					boolean hasfind = false;
					KeytitleDbmodel ktdm = new KeytitleDbmodel();
					// Builds the key/title list, defaults to the first row, and keeps the previous
					// choice if it is still permitted; e.g. rows A01 and A02 with previous A02
					// select A02.
					for (int r = 0; r < accounsetdbmodel.getRowCount(); r++) {
						String accountsetid = accounsetdbmodel.getItemValue(r, "accountsetid");
						String accountsetname = accounsetdbmodel.getItemValue(r, "accountsetname");
						accountsetname = accountsetname.trim();
						ktdm.addKeytitle(accountsetid, accountsetname);
						if (r == 0)
							selectaccdbmodel.setItemValue(0, "accountsetid", accountsetid);
						if (accountsetidold != null && accountsetidold.length() > 0 && accountsetidold.equals(accountsetid))
							hasfind = true;
					}
					selectaccdbmodel.putKeytitle("accountsetid", ktdm);
					if (hasfind)
						selectaccdbmodel.setItemValue(0, "accountsetid", accountsetidold);
					// Outside debug mode, the account set's company name must hash by MD5 to its
					// stored cipcompanyname, or login is refused.
					if (DefaultNPParam.debug != 1) {
						String md5 = "";
						TAccountsetInfo info = null;
						info = TAccountsetInfo.getAccountset(selectaccdbmodel.getItemValue(0, "accountsetid"));
						String companyname = info.getCompanyname();
						String cipcompanyname = info.getCipcompanyname();
						md5 = MD5Helper.MD5(companyname);
						if (!cipcompanyname.equals(md5)) {
							ErrorManager.showError(b.a(
									"JJorY5I18YI+zBH97RQiHh81B+vtR5G0AUE7RvWNjVUwEDluM6LugBZq/ql0f2ysZ+XKqlsVzts=",
									"ODIwMTUyMDg="));
							return false;
						}
					}
		
					// Keys are turned back into titles so that the form shows account-set names.
					selectaccdbmodel.transKey2title();
					loginpanel.dbmodel2form();
		
					// A nonzero result means the server rejected the date, so login fails.
					int r = queryAccyearmonth();
					if (r != 0)
						return false;
					DBColumnDisplayInfo col = selectaccdbmodel.getColumninfo("accountsetid");
					// Focus goes to the account set when the previous one was not found; otherwise
					// it goes to the date, which is the next field to confirm.
					if (!hasfind){
						col.getEditComponent().requestFocus();
					}else{
						col = selectaccdbmodel.getColumninfo("operatedate");
						col.getEditComponent().requestFocus();
					}
					logined = true;
					return true;
				}
				CMessageDialog
						.errorMessage("",
								"请联系系统管理员。使用 ACME Smart3 系统管理，在账套设置功能中设置账套，并在用户管理功能中账套授权");
				return false;
		
			} catch (Exception e) {
		
				logger.error("Error", e);
				ErrorManager.showError(e.getMessage());
				return false;
			} finally {
				// Reselects the address used for this attempt after the form refreshes above.
				cburl.setSelectedItem(curip);
			}
	}

	class FocusHander implements FocusListener {
		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent e) {
			// The form is copied into the model first, so doLogin reads the password just typed.
			loginpanel.form2dbmodel();
			doLogin();
		}

	}

	class AccountsetidListener implements ValueChangeListener {

		@Override
		public void valueChanged(JComponent comp, String newvalue) {
			// Invalidated before the query, so a failed or empty lookup leaves the period
			// unusable.
			accperiodisvalid = false;
			queryAccyearmonth();
		}

	}

	class ChangeHander implements DesignableformChanged {

		@Override
		public void valueChanged(String colname, String newvalue) {
			loginpanel.form2dbmodel();
			String operatorcode = "";
			String password = "";
			// A new address rebuilds the server URL in the same way as doLogin and clears all
			// password and period state.
			if (colname.equals("url") && newvalue != null
					&& newvalue.length() > 0) {
				String curip = newvalue;
					String url = "http://" + curip + "/"
							+ DefaultNPParam.prodcontext
							+ "/clientrequest.do";
				DefaultNPParam.defaultappsvrurl = url;
				accperiodisvalid = false;
				pwdtmp = null;
				pwderrortmp = false;
			}
			// A new operator clears the remembered password state; a new password only invalidates
			// the period.
			if (colname.equals("operatorcode")) {
				operatorcode = newvalue;
				password = logindbmodel.getItemValue(0, "password");
				accperiodisvalid = false;
				pwdtmp = null;
				pwderrortmp = false;
			} else if (colname.equals("password")) {
				password = newvalue;
				operatorcode = logindbmodel.getItemValue(0, "operatorcode");
				accperiodisvalid = false;
			} else {
				return;
			}
			if (operatorcode.length() <= 0 || password.length() <= 0) {
				return;
			}

		}

	}

	class OperatedateListener implements ValueChangeListener {

		@Override
		public void valueChanged(JComponent comp, String newvalue) {
			// Unlike the account-set listener, this leaves accperiodisvalid to be set by the query
			// result.
			queryAccyearmonth();
		}

	}

	/**
	 * Returns -1 only when the server rejects the request; an empty account set, a thrown
	 * exception, a found period and a missing period all return 0, with accperiodisvalid telling
	 * the last two apart.
	 */
	int queryAccyearmonth() {

		loginpanel.form2dbmodel();
		// Titles are converted to keys before reading, and the finally block converts them back
		// for display.
		selectaccdbmodel.transTitle2key();
		String accountsetid = selectaccdbmodel.getItemValue(0, "accountsetid");
		String operatedate = selectaccdbmodel.getItemValue(0, "operatedate");
		if (accountsetid.length() == 0)
			return 0;
		/**
		 * @tfn:查询日期对应的会计期
		 */
		ClientRequest req = new ClientRequest("tfn:查询日期对应的会计期");

		ParamCommand pcmd = new ParamCommand();
		req.addCommand(pcmd);
		pcmd.addParam("accountsetid", accountsetid);
		pcmd.addParam("operatedate", operatedate);
		// islogin=1 marks the lookup as coming from the login dialog.
		pcmd.addParam("islogin", "1");
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError("日期有误:" + resp.getCommand());
				selectaccdbmodel.transKey2title();
				return -1;
			}
			DataCommand rdcmd = (DataCommand) resp.commandAt(1);
			DBTableModel accymdm = rdcmd.getDbmodel();
			// A found period also moves the operating date to that period's enddate; the OK action
			// detects this change.
			if (accymdm.getRowCount() > 0) {
				accperiodisvalid = true;
				String accyear = accymdm.getItemValue(0, "accyear");
				String accmonth = accymdm.getItemValue(0, "accmonth");
				operatedate = accymdm.getItemValue(0, "enddate");
				selectaccdbmodel.setItemValue(0, "accyear", accyear);
				selectaccdbmodel.setItemValue(0, "accmonth", accmonth);
				selectaccdbmodel.setItemValue(0, "operatedate", operatedate);
			} else {
				// When no period is found, the year and month columns hold a message saying this
				// account set has no matching period and cannot be used.
				accperiodisvalid = false;
				selectaccdbmodel.setItemValue(0, "accyear", "没有该账套对应会计期，不能使用");
				selectaccdbmodel.setItemValue(0, "accmonth", "没有该账套对应会计期，不能使用");
			}
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return 0;
		} finally {
			selectaccdbmodel.transKey2title();
			loginpanel.dbmodel2form();
		}
		return 0;

	}

	/**
	 * Sends the selected account set, date, year and month; on +OK the set is saved as the next
	 * default and copied onto the current operator.
	 */
	boolean sendAccountid() {
		loginpanel.form2dbmodel();
		selectaccdbmodel.transTitle2key();
		ClientRequest req = new ClientRequest("tfn:设置账套会计期");
		DataCommand dcmd = new DataCommand();
		dcmd.setDbmodel(selectaccdbmodel);
		req.addCommand(dcmd);

		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return false;
			}
			TUserinfo userinfo = TUserinfo.getCurrentoperator();
			String accountsetid = selectaccdbmodel
					.getItemValue(0, "accountsetid");
			String operatedate = selectaccdbmodel
					.getItemValue(0, "operatedate");
			String accyear = selectaccdbmodel.getItemValue(0, "accyear");
			String accmonth = selectaccdbmodel.getItemValue(0, "accmonth");
			config.put("accountsetid", accountsetid);
			config.saveConfigfile();
			userinfo.setAccmonth(accmonth);
			userinfo.setAccountsetid(accountsetid);
			userinfo.setAccyear(accyear);
			userinfo.setOperatordate(operatedate);

		} catch (Exception e) {
			logger.error("Error", e);
			ErrorManager.showError(e.getMessage());
			return false;
		} finally {
			selectaccdbmodel.transKey2title();
			loginpanel.dbmodel2form();
		}
		return true;

	}

	/**
	 * Menu registration failures are only logged, so login still proceeds to the main frame.
	 */
	private void startPlatform() {
		try {

			ClientRegistAuthMenu.getInstance();

		} catch (Exception e) {
			logger.error("error", e);
		}

	}

	protected void startVerson() {
	}

	void saveConfig() {
		loginpanel.form2dbmodel();

		// Makes sure the conf directory exists before the config and history files are written.
		File confdir = new File("conf");
		confdir.mkdirs();

		String curip = (String) cburl.getSelectedItem();
		config.put("url", curip);
		config.put("operatorcode", logindbmodel.getItemValue(0, "operatorcode"));
		config.saveConfigfile();

		// Rewrites the history with the current address first, followed by the others without
		// repeating it, which is the order loadConfigvalue reads back.
		File f = new File("conf/serverip");
		PrintWriter out = null;
		try {

			out = new PrintWriter(new FileWriter(f));
			out.println(curip);

			for (int i = 0; i < iparraylist.size(); i++) {
				String ip = iparraylist.get(i);
				if (ip.equals(curip))
					continue;
				out.println(ip);
			}
		} catch (Exception e) {
			logger.error("error", e);
		} finally {
			if (out != null)
				out.close();
		}

	}

	/**
	 * Holds url, operatorcode and the last account set between runs.
	 */
	Configer config = new Configer(new File("conf/tfn.properties"));
	/**
	 * Bound in pack to the url column's combo box; doLogin and saveConfig read the address from
	 * it.
	 */
	CComboBox cburl = null;

	/**
	 * Address history loaded by loadConfigvalue; the last used address comes first.
	 */
	ArrayList<String> iparraylist;
	// URL 控件，可以保存最近10次的历史记录
	/**
	 * 登录的dbmodel对象
	 */
	private DBTableModel logindbmodel;
	/**
	 * 登录的控件
	 */
	private TpLoginpanel loginpanel;
	/**
	 * 选择账套的dbmodel对象
	 */
	private DBTableModel selectaccdbmodel;
	/**
	 * 用户账套信息
	 */
	private DBTableModel accounsetdbmodel;

	@Override
	public Component getInitFocusedComponent() {
		DBColumnDisplayInfo col = logindbmodel
				.getColumninfo("operatorcode");
		return col.getEditComponent();
	}

	/**
	 * 同步获取 IP列表，并把最后一次登录的
	 * IP地址，操作员的代码显示出来 读取待选择的IP列表示，第一IP是最后一次的登录IP地址，可以直接修改
	 */
	public void pack() {
		super.pack();
		// The url combo box is looked up after super.pack, and the saved values are then loaded
		// into it.
		cburl = (CComboBox) logindbmodel.getColumninfo("url").getEditComponent();
		loadConfigvalue();
	}

	/**
	 * 加载配置值。解析 conf/serverip文件，读起IP列表，并把最后一次登录的 IP地址，操作员的代码显示出来
	 */
	private void loadConfigvalue() {
		// For example, a saved url "a" and history lines "a", "b", "", "c" give the list a, b, c.
		iparraylist = new ArrayList<String>();

		String curip = (String) config.get("url");
		if (curip == null)
			curip = "";
		if (curip.length() > 0)
			iparraylist.add(curip);
		File f = new File("conf/serverip");
		cburl.setEditable(true);
		if (f.exists()) {
			try {
				BufferedReader rd = new BufferedReader(new FileReader(f));
				// At most ten history lines are read; blank lines and the current address are
				// skipped, since that address is already first.
				for (int i = 0; i < 10; i++) {

					String line = rd.readLine();
					if (line == null) {
						break;
					}
					if (line.length() == 0 || line.equals(curip))
						continue;
					iparraylist.add(line);
				}
				rd.close();
				String[] ips = new String[iparraylist.size()];
				iparraylist.toArray(ips);
				IpcomboboxModel cbmodel = new IpcomboboxModel(ips);
				cburl.setModel(cbmodel);
				if (iparraylist.size() > 0)
					cburl.setSelectedIndex(0);
			} catch (Exception e) {
				logger.error("error", e);
			}
		} else {
			// Without a history file, only the saved address is selected.
			String url = (String) config.get("url");
			if (url != null)
				cburl.setSelectedItem(url);
		}
		f = new File("conf/webcontext");
		if (f.exists()) {
			try {
				BufferedReader rd = new BufferedReader(new FileReader(f));
				// The first line of conf/webcontext replaces the server context path used in the
				// request URL.
				DefaultNPParam.prodcontext = rd.readLine();
				rd.close();
			} catch (Exception e) {
				logger.error("error", e);
			}
		}

		String operatorcode = (String) config.get("operatorcode");
		if (operatorcode != null) {
			logindbmodel.setItemValue(0, "operatorcode", operatorcode);
		}
		loginpanel.dbmodel2form();
	}

	/**
	 * IP地址列表框。可编辑的下拉列表框
	 * 
	 * 
	 */

	class IpcomboboxModel extends DefaultComboBoxModel {
		private static final long serialVersionUID = 1L;

		IpcomboboxModel(String[] ips) {
			super(ips);
		}

	}

	/**
	 * Operator code from the last doLogin call.
	 */
	private String lastoperatorcode = null;
	/**
	 * Password kept from the first attempt or from the last attempt rejected for operator or
	 * password reasons.
	 */
	private String pwdtmp = null;
	/**
	 * True only after the server returned a period for the current account set and date.
	 */
	private boolean accperiodisvalid = false;
	private boolean logined = false;
	private LoginButton okButton;
	AbstractAction okAction = null;
	/**
	 * Set when the last login failure mentioned the operator or the password.
	 */
	boolean pwderrortmp = false;
}
