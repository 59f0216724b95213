/*
 * Main window of system administration, built around a MainTabbedpane that is registered with
 * MainTabbedPaneManager. Its first, fixed tab holds one button per row of functions. Each button
 * runs RunFreepageHelper.onRun with module "XTGL", the tab code and the page name. Closing the
 * window logs the exit and ends the JVM.
 */
package com.callebex.tfnadmin.adminframe;

import com.callebex.np.auth.TUserinfo;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.mainpath.JsonPathManager;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedpane;
import com.callebex.tfn.manager.logs.LogsHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 系统管理主窗口。第一页列出系统管理的功能，点击后按页面名在新的标签页中打开该功能的页面；
 * 用户、用户组页面上的命令再打开设置密码、账套授权、产品授权、权限管理、显示列授权等对话框。
 */
public class AdminMainframe extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by the constructor, so it points at the most recently built window.
	 */
	public static AdminMainframe tpframe = null;

	/**
	 * 功能名称、标签编码、页面名
	 */
	static final String[][] functions = {
			{ "账套", "ZTSZ", "系统管理.账套" },
			{ "会计期间", "KJQJ", "系统管理.会计期间" },
			{ "用户", "YHGL", "系统管理.用户" },
			{ "用户组", "YHZGL", "系统管理.用户组" },
			{ "功能授权", "GNSQ", "系统管理.功能授权" },
			{ "帐套组管理", "ZTZGL", "系统管理.帐套组管理" } };

	MainTabbedpane tabbedpane;

	public AdminMainframe() {
		super("系统管理");
		tpframe = this;
		// Closing is left to the window listener below, which writes the log before System.exit.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// 标签栏的图片(ImageMap)按主窗口的json路径读取
		if (TPMainframe.jsonpath == null) {
			TPMainframe.jsonpath = new JsonPathManager();
		}
		tabbedpane = new MainTabbedpane(new Dimension(1000, 680));
		MainTabbedPaneManager.getInstance().setTablepanel(tabbedpane);
		JPanel console = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 20));
		for (String[] f : functions) {
			JButton button = new JButton(f[0]);
			button.setName(f[1]);
			button.setPreferredSize(new Dimension(120, 60));
			// Each lambda captures its own row f, so every button opens its own page.
			button.addActionListener(e -> RunFreepageHelper.onRun(null, "XTGL", f[1], f[2], true));
			console.add(button);
		}
		tabbedpane.addTab("系统管理", console);
		// Tab 0 is the function list and cannot be closed.
		tabbedpane.setTabClosableAt(0, false);
		getContentPane().add(tabbedpane, BorderLayout.CENTER);
		// The current operator must already be set, as AdminLoginDialog.doLogin does before it
		// builds this window; otherwise getCurrentoperator() may be null here.
		getContentPane().add(new JLabel(" 操作员: " + TUserinfo.getCurrentoperator().getOperatorname()),
				BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				LogsHelper.genSyslogs("2", "退出系统管理");
				System.exit(0);
			}
		});
	}

	public void pack() {
		super.pack();
		setLocationRelativeTo(null);
	}
}
