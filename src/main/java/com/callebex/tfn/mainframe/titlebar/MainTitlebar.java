/*
 * Builds the application's custom title bar: a transparent label holding a logo button, four menu
 * buttons, and minimize, maximize and close buttons, painted over a three-part background image.
 * The window buttons pass their clicks to the listener given by the caller. The other buttons open
 * popup menus or act directly, and every popup item is routed through one listener class that
 * dispatches on its action command. The bar also listens to window state so the maximize button
 * shows whether the frame is maximized.
 */
package com.callebex.tfn.mainframe.titlebar;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.auth.client.enginer.HovDataAuthManager;
import com.callebex.auth.client.login.RestartnfnThread;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npclient.system.SystemexitThread;
import com.callebex.tfn.mainframe.TPMainPanel;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.help.ImageMap;
import com.callebex.tfn.mainframe.popmenu.ChangePwdDlg;
import com.callebex.tfn.mainframe.popmenu.ChangedateDialog;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.freepage.SplitpagedesignPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.log4j.Category;

public class MainTitlebar extends JLabel implements WindowStateListener {
	private static final long serialVersionUID = 1077372081673139539L;
	Category logger = Category.getInstance(MainTitlebar.class);
	/**
	 * Fixed bar height, used both for the layout's minimum and preferred height and for the height
	 * each background image is stretched to in paint.
	 */
	public int BARHEIGHT = 28;
	private TitlebarButtonModel titlebarButtonModel;
	private TitlebarButton btnsystem;
	private TitlebarButton btnfunction;
	private TitlebarButton btnservice;
	private TitlebarButton btnhelp;
	private TitlebarButton btnmin;
	private TitlebarButton btnmax;
	private TitlebarButton btnclose;
	private TitlebarButton logo;
	private ActionListener actionListener;
	private TPMainPanel center = null;
	// 搜索栏
	JPanel t = new TitleSearchPanel();

	/**
	 * The button model must be non-null here, because init reads its icons immediately to build
	 * the buttons.
	 */
	public MainTitlebar(ActionListener actionListener,
			TitlebarButtonModel btnModel, Dimension framesize,
			TPMainPanel center) {
		setOpaque(false);
		// An explicit preferred size takes precedence over the BARHEIGHT-based size that Barlayout
		// reports.
		this.setPreferredSize(framesize);
		this.titlebarButtonModel = btnModel;
		this.actionListener = actionListener;
		this.center = center;
		init();
	}

	/**
	 * 初始化按钮
	 */
	private void init() {
		// Minimize, maximize and close carry no behaviour of their own; their action commands are
		// what the caller's listener uses to tell them apart.
		btnmin = new TitlebarButton(titlebarButtonModel.icon_min);
		btnmin.setActionCommand("icon_min");
		btnmin.addActionListener(actionListener);

		btnmax = new TitlebarButton(titlebarButtonModel.icon_max);
		btnmax.setActionCommand("icon_max");
		btnmax.addActionListener(actionListener);

		btnclose = new TitlebarButton(titlebarButtonModel.icon_close);
		btnclose.setActionCommand("icon_close");
		btnclose.addActionListener(actionListener);
		// 系统
		btnsystem = new TitlebarButton(titlebarButtonModel.icon_sys);
		// The popup is anchored just below the button, using the button's bounds taken at click
		// time.
		btnsystem.setAction(new AbstractAction("系统") {

			@Override
			public void actionPerformed(ActionEvent e) {
				Rectangle rec = btnsystem.getBounds();
				dosystem(rec);
			}
		});

		// 功能
		btnfunction = new TitlebarButton(titlebarButtonModel.icon_func);
		btnfunction.setAction(new AbstractAction("功能") {

			@Override
			public void actionPerformed(ActionEvent e) {
				Rectangle rec = btnfunction.getBounds();
				dofunction(rec);
			}
		});

		// 服务
		btnservice = new TitlebarButton(titlebarButtonModel.icon_service);
		btnservice.setAction(new AbstractAction("服务") {

			@Override
			public void actionPerformed(ActionEvent e) {
				doservice();
			}
		});

		// 帮助
		btnhelp = new TitlebarButton(titlebarButtonModel.icon_help);
		btnhelp.setAction(new AbstractAction("帮助") {

			@Override
			public void actionPerformed(ActionEvent e) {
				Rectangle rec = btnhelp.getBounds();
				dohelp(rec);
			}
		});

		// logo
		logo = new TitlebarButton(titlebarButtonModel.icon_logo);
		logo.setAction(new AbstractAction("webinca") {

			@Override
			public void actionPerformed(ActionEvent e) {
				dowebinca();
			}
		});

		// Barlayout positions each child explicitly, so the order of these add calls does not
		// decide where the buttons appear.
		setLayout(new Barlayout());
		add(logo);
		add(btnsystem);
		add(btnfunction);
		add(btnservice);
		add(btnhelp);
		add(btnmin);
		add(btnmax);
		add(btnclose);
	}

	/**
	 * A new menu and a new menuListener are built on every click. Each item's action command
	 * equals its label, which is the string menuListener compares against.
	 */
	protected void dosystem(Rectangle rec) {
		JPopupMenu sysmenu = new JPopupMenu();
		JMenuItem alterdateitem = new JMenuItem("修改操作日期");
		JMenuItem alterpassitem = new JMenuItem("修改密码");
		JMenuItem reloginitem = new JMenuItem("重新登录");
		
	     JMenuItem authitem = new JMenuItem("重新下载授权");
		JMenuItem exititem = new JMenuItem("退出");
		menuListener menulis = new menuListener();

		alterdateitem.addActionListener(menulis);
		alterdateitem.setActionCommand("修改操作日期");
		sysmenu.add(alterdateitem);

		alterpassitem.addActionListener(menulis);
		alterpassitem.setActionCommand("修改密码");
		sysmenu.add(alterpassitem);

		reloginitem.addActionListener(menulis);
		reloginitem.setActionCommand("重新登录");
		sysmenu.add(reloginitem);

		authitem.addActionListener(menulis);
		authitem.setActionCommand("重新下载授权");
		sysmenu.add(authitem);

		exititem.addActionListener(menulis);
		exititem.setActionCommand("退出");
		sysmenu.add(exititem);

		// The button's bounds are relative to this bar, but they are used as coordinates on the
		// main frame.
		sysmenu.show(TPMainframe.tpframe, rec.x, rec.y + rec.height);
	}

	protected void dofunction(Rectangle rec) {
		TitleFuncPopupMenu pop = new TitleFuncPopupMenu();
		pop.show(TPMainframe.tpframe, rec.x, rec.y + rec.height);
	}

	protected void alteroperatedate() {
		// 更改操作日期
		TUserinfo.getCurrentoperator().getOperatedate();
		ChangedateDialog dlg = new ChangedateDialog();
		dlg.pack();
		dlg.setVisible(true);
		TUserinfo.getCurrentoperator().getOperatedate();
	}

	/**
	 * The success message appears only when the dialog reports OK; cancelling closes it silently.
	 */
	protected void alterpass() {
		ChangePwdDlg dlg = new ChangePwdDlg();
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.isOk()) {
			CMessageDialog.infoMessage("提示", "修改成功");
		}
	}

	/**
	 * Relogin is refused only through the user's answer or the split-page check. When it goes
	 * ahead, the process is shut down with a restart task registered.
	 */
	protected void relogin() {
		//先确认页面有没有未保存
		boolean exit = true;
		int count = center.getMainTabPanel().getTabCount();
		// In develop mode, more than two open tabs need confirmation. With two or fewer, the
		// split-page designer, if one is present, is asked whether leaving is allowed, and a false
		// answer cancels the relogin.
		if (DefaultNPParam.develop==1){
			if (count > 2) {
				// In Swing, YES_OPTION and OK_OPTION share the same value, so pressing OK counts
				// as confirmation and cancel or closing the dialog blocks the relogin.
				if (JOptionPane.showConfirmDialog(this, "有未关闭的功能或未保存的单据,确认重新登录吗?",
						"提示", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION) {
					exit = false;
				}
			} else{
				SplitpagedesignPanel sp = center.getMainTabPanel().getSplitpagedesignPanel();
				if(sp!=null){
					if(!sp.checkModified()){
						exit = false;
					}
				}
			}
		}else{
			// Outside develop mode, more than one open tab is enough to require confirmation.
			if (count  > 1) {
				if (JOptionPane.showConfirmDialog(this, "有未关闭的功能或未保存的单据,确认重新登录吗?",
						"提示", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION) {
					exit = false;
				}
			} 
		}
		if (exit) {
			// The restart task has to be registered before System.exit, because System.exit does
			// not return.
			SystemexitThread.addExitproc(new RestartnfnThread());
			System.exit(0);
		}
	}

	protected void exit() {
		System.exit(0);
	}

	protected void openhelp() {
		String filename = "总账系统帮助.chm";
		File f = new File("");
		String p = f.getAbsolutePath();
		String path = "";
		filename = "总账系统帮助.chm";
		path = "mk:@MSITStore:" + p + "\\help\\" + filename + "::/" + "系统概述"
				+ ".htm";
		try {
			// Launches the Windows help viewer with the help folder as its working directory. A
			// launch failure is only printed.
			java.lang.Runtime.getRuntime().exec(
					new String[] { "hh.exe", path }, null, new File("help"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void doservice() {
	}

	protected void dohelp(Rectangle rec) {
		JPopupMenu helpmenu = new JPopupMenu();
		JMenuItem helpitem = new JMenuItem("帮助手册");
		JMenuItem helpabout = new JMenuItem("关于");
		menuListener menulis = new menuListener();

		helpitem.addActionListener(menulis);
		helpitem.setActionCommand("帮助手册");
		helpmenu.add(helpitem);

		helpabout.addActionListener(menulis);
		helpabout.setActionCommand("关于");
		helpmenu.add(helpabout);

		helpmenu.show(TPMainframe.tpframe, rec.x, rec.y + rec.height);
	}

	/**
	 * Reloads menu and function permissions and clears the cached data permissions, then resets
	 * the HOV permissions, before the per-account caches are released.
	 */
	protected void loadauth() {
		ClientRegistAuthMenu.getInstance().restLoadClientAuthMenu();
		// 重新加载菜单功能列表
		ClientauthManager.getInstance().load();//重新加载所有功能权限
		// 释放记录权限组
		ClientauthManager.getInstance().freeDataauth();//清空权限组

		// 重新加载HOV权限
		HovDataAuthManager.getInstance().onRestDataauth();
		// 释放机构下的各记录参数缓存
		String accountsetid = TUserinfo.getCurrentoperator()
				.getAccountsetid();
		// Caches are released only for a non-null account set id that compares numerically greater
		// than zero, so an id of "0" skips this step.
		if (accountsetid != null && DecimalHelper.comparaDecimal(accountsetid, "0")>0) {
			TAccountManager.getInstance(accountsetid).freeMemery();
			SysparamManager.getInstance(accountsetid).freeMemery();
			FormoneyManager.getInstance(accountsetid).freeMemery();
		}
		CMessageDialog.infoMessage("提示", "重新下载授权完成！");
	}

	/**
	 * Opens a fixed web address in the system's default browser. Syntax and I/O errors are both
	 * logged and printed, not rethrown.
	 */
	protected void dowebinca() {
		URI uri = null;
		try {
			uri = new URI("http://vendor.example");
		} catch (URISyntaxException e) {
			e.printStackTrace();
			logger.error(e);
		}
		try {
			Desktop.getDesktop().browse(uri);
		} catch (IOException e) {
			logger.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * Places the window buttons flush right and the logo and menu buttons left to right from x =
	 * 0, each at its preferred size.
	 */
	class Barlayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {

		}

		@Override
		public void layoutContainer(Container parent) {
			int parentwidth = parent.getSize().width;
			int parentHeigh = parent.getSize().height;

			// 设置最小化、最大化、关闭按钮
			int btnswidth = btnmin.getPreferredSize().width
					+ btnmax.getPreferredSize().width
					+ btnclose.getPreferredSize().width;
			int x = parentwidth - btnswidth;
			int y = btnmin.getHeight();
			// Centres the window buttons vertically. For example, a 28-pixel-high bar with
			// 20-pixel buttons gives y = 4; a button taller than the bar gets y = 0.
			y = parentHeigh - btnmin.getPreferredSize().height > 0 ? (parentHeigh - btnmin
					.getPreferredSize().height) / 2
					: 0;
			btnmin.setBounds(x, y, btnmin.getPreferredSize().width, btnmin
					.getPreferredSize().height);

			// getWidth already returns the width just set from the preferred size. For example,
			// with width 1000 and three 30-pixel buttons, they land at x = 910, 940 and 970.
			x = x + btnmin.getWidth();
			btnmax.setBounds(x, y, btnmax.getPreferredSize().width, btnmax
					.getPreferredSize().height);

			x = x + btnmax.getWidth();
			btnclose.setBounds(x, y, btnclose.getPreferredSize().width,
					btnclose.getPreferredSize().height);
			// The search panel, logo and menu buttons are all placed 1 pixel from the top rather
			// than being centred.
			y = 1;
			// 设置搜索栏
			t.setBounds(parentwidth - btnswidth	- t.getPreferredSize().width - 5, y, t.getPreferredSize().width, t.getPreferredSize().height);

			// 设置logo
			logo.setBounds(0, y, logo.getPreferredSize().width, logo
					.getPreferredSize().height);

			// 设置btnsys
			x = logo.getPreferredSize().width;
			btnsystem.setBounds(x, y, btnsystem.getPreferredSize().width,
					btnsystem.getPreferredSize().height);
			// 设置功能
			x = x + btnsystem.getPreferredSize().width;
			btnfunction.setBounds(x, y, btnfunction.getPreferredSize().width,
					btnfunction.getPreferredSize().height);
			// 设置服务
			x = x + btnfunction.getPreferredSize().width;
			btnservice.setBounds(x, y, btnservice.getPreferredSize().width,
					btnservice.getPreferredSize().height);
			// 设置帮助
			x = x + btnservice.getPreferredSize().width;
			btnhelp.setBounds(x, y, btnhelp.getPreferredSize().width,
					btnhelp.getPreferredSize().height);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(parent.getWidth(), BARHEIGHT);
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(parent.getWidth(), BARHEIGHT);
		}

		@Override
		public void removeLayoutComponent(Component comp) {

		}

	}

	/**
	 * Draws the left image at its own width and the right image flush with the right edge, then
	 * stretches the middle image over the gap. For example, width 1000 with a 200-pixel left image
	 * and a 150-pixel right image stretches the middle to 650 pixels starting at x = 200.
	 */
	@Override
	public void paint(Graphics g) {

		BufferedImage titlebar_zs = ImageMap.getInstance().getImage(
				ImageMap.titlebar_zs_path);
		g.drawImage(titlebar_zs, 0, 0, titlebar_zs.getWidth(), BARHEIGHT, this);

		BufferedImage titlebar_ys = ImageMap.getInstance().getImage(
				ImageMap.titlebar_ys_path);
		g.drawImage(titlebar_ys, getSize().width - titlebar_ys.getWidth(), 0,
				titlebar_ys.getWidth(), BARHEIGHT, this);

		BufferedImage titlebar_ds = ImageMap.getInstance().getImage(
				ImageMap.titlebar_ds_path);
		g.drawImage(titlebar_ds, titlebar_zs.getWidth(), 0, getSize().width
				- titlebar_zs.getWidth() - titlebar_ys.getWidth(), BARHEIGHT,
				this);
		// Called last so that the child buttons are painted on top of the background.
		super.paint(g);
	}

	/**
	 * Only replaces the field. Icons are read in init alone, so buttons that already exist keep
	 * their old icons.
	 */
	public void setTitlebarButtonModel(TitlebarButtonModel titlebarButtonModel) {
		this.titlebarButtonModel = titlebarButtonModel;
	}

	class menuListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Unmatched commands are ignored. Comparing against a command string means a typo in a
			// label breaks the dispatch silently.
			if (e.getActionCommand().equals("修改操作日期")) {
				alteroperatedate();
			} else if (e.getActionCommand().equals("修改密码")) {
				alterpass();
			} else if (e.getActionCommand().equals("重新登录")) {
				relogin();
			} else if (e.getActionCommand().equals("帮助手册")) {
				openhelp();
			} else if (e.getActionCommand().equals("退出")) {
				exit();
			} else if (e.getActionCommand().equals("关于")) {
				about();
			} else if (e.getActionCommand().equals("重新下载授权")) {
				loadauth();
			}
		}

		private void about() {
			AboutDialog dlg = new AboutDialog();
			dlg.pack();
			dlg.setVisible(true);
			TUserinfo.getCurrentoperator().getOperatedate();
		}

	}

	/**
	 * Standalone preview that shows the bar alone in a 1000 by 32 frame.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		Dimension framesize = new Dimension(1000, 32);
		frame.add(new MainTitlebar(null, null, framesize, null));
		frame.setPreferredSize(framesize);
		frame.setVisible(true);
	}

	@Override
	public void windowStateChanged(WindowEvent e) {
		int windowstatus = e.getNewState();
		// The test masks against MAXIMIZED_BOTH, so horizontal-only or vertical-only maximizing
		// also marks the button as maximized.
		if ((windowstatus & Frame.MAXIMIZED_BOTH) != 0) {
			btnmax.setWindowmaxed(true);
		} else {
			btnmax.setWindowmaxed(false);
		}
	}
}
