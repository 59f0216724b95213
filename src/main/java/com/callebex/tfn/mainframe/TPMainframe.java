/*
 * Main application window: it reads the title-bar button settings from a JSON file, stacks a
 * MainTitlebar above a TPMainPanel, registers Ctrl+Shift+Alt hotkeys and sets the window icon. The
 * order in initComponent matters: the JsonPathManager must exist before init asks it for the JSON
 * path, and readformconfig must fill titlebarButtonModel before the panel and the title bar are
 * built from it. Title-bar buttons reach TitlebuttonListener through their action command strings,
 * and closing goes through onclose, which checks the open tabs first. The window's preferred size
 * follows the usable screen area.
 */
package com.callebex.tfn.mainframe;

import com.google.gson.Gson;
import com.callebex.np.gui.mainframe.UndecoratedFrame;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.smart.sqltool.SQLToolDlg;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.help.IOHelper;
import com.callebex.tfn.mainframe.mainpath.JsonPathManager;
import com.callebex.tfn.mainframe.titlebar.MainTitlebar;
import com.callebex.tfn.mainframe.titlebar.TitlebarButtonModel;
import com.callebex.tfn.manager.logs.LogsHelper;
import com.callebex.tpexp.tpclient.freepage.SplitpagedesignPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Category;

//主界面

public class TPMainframe extends UndecoratedFrame   {
	Category logger = Category.getInstance(TPMainframe.class);
	private static final long serialVersionUID = -2066345899038600245L;
	private MainTitlebar top = null;//设置主面板顶部标题栏的属性
	private TPMainPanel center;//设置主面板的属性
	/**
	 * Set at the end of initComponent, so it stays null while the frame is being built and then
	 * refers to the most recently constructed frame.
	 */
	public static TPMainframe tpframe = null;//主窗体
	static int MINSIZE_WIDTH = 320; //最小界面宽度
	static int MINSIZE_HEIGHT = 240;//最小界面高度
	static int DEFAULTSIZE_WIDTH = 800; //默认界面宽度
	static int DEFAULTSIZE_HEIGHT = 600; //默认界面高度
	/**
	 * Stays null if the JSON file cannot be read or parsed.
	 */
	private TitlebarButtonModel titlebarButtonModel; //此处数据通过json解析来
	private final static String title ="INCA SMART3";

	// Ctrl+Shift+Alt，所有快捷键共用
	private static final int HOTKEY_MODIFIERS = InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK;

    public TPMainframe() {
		super(title);
		initComponent();
	}

	public TPMainframe(String title) {
		super(title);
		initComponent();
	}

	/**
	 * BorderLayout here is replaced by MainFramelayout inside init.
	 */
	protected void initComponent() {
		setLayout(new BorderLayout());
		createJsonPathManager(); //创建json路径管理
		init();//进行主界面的初始化
		setHotkey();
		Image image = null;
		try {
			// Loaded relative to this class's package on the classpath; an IOException is printed
			// and the frame keeps its default icon.
			image = ImageIO.read(TPMainframe.class.getResourceAsStream("images/smart.png"));
			setIconImage(image); //!!!设置界面图标
		} catch (IOException e) {
			e.printStackTrace();
		}

		tpframe = this;
		DefaultNPParam.startping();
	}
	
	/**
	 * 设置快捷功能
	 */
	protected void setHotkey() {
		// 将快捷键映射成打开对应功能
		JComponent compcp = (JComponent)this.getContentPane();
		// ctrl+shift+alt+s 数据字典
		KeyStroke vktest = KeyStroke.getKeyStroke(KeyEvent.VK_S, HOTKEY_MODIFIERS, false);
		// WHEN_IN_FOCUSED_WINDOW fires the key whichever child has focus; the same string links
		// this input-map entry to the action registered next.
		compcp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(vktest, "TESTKEY");
		compcp.getActionMap().put("TESTKEY",new Hotkeyhandler("TESTKEY") {
				public void actionPerformed(ActionEvent e) {
					RunFreepageHelper.onRun(null, "XTGL", "SZJD", "系统管理.数据字典", false);
				}
			});
		// ctrl+shift+alt+g  功能授权
		KeyStroke nktest = KeyStroke.getKeyStroke(KeyEvent.VK_G, HOTKEY_MODIFIERS, false);
		compcp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(nktest, "GNSQKEY");
		compcp.getActionMap().put("GNSQKEY",new Hotkeyhandler("GNSQKEY") {
				public void actionPerformed(ActionEvent e) {
					RunFreepageHelper.onRun(null, "XTGL", "GNSQ", "系统管理.功能授权", false);
				}
			});
		// ctrl+shift+alt+x  系统选项
		KeyStroke xktest = KeyStroke.getKeyStroke(KeyEvent.VK_X, HOTKEY_MODIFIERS, false);
		compcp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(xktest, "XTXXKEY");
		compcp.getActionMap().put("XTXXKEY",new Hotkeyhandler("XTXXKEY") {
				public void actionPerformed(ActionEvent e) {
					RunFreepageHelper.onRun(null, "XTGL", "XTXX", "系统管理.系统选项", false);
				}
			});
		// ctrl+shift+alt+c  系统参数
		KeyStroke cktest = KeyStroke.getKeyStroke(KeyEvent.VK_C, HOTKEY_MODIFIERS, false);
		compcp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(cktest, "XTCSKEY");
		compcp.getActionMap().put("XTCSKEY",new Hotkeyhandler("XTCSKEY") {
				public void actionPerformed(ActionEvent e) {
					RunFreepageHelper.onRun(null, "XTGL", "XTCS", "系统管理.系统参数", false);
				}
			});
		// ctrl+shift+alt+d  导入导出方案设置
		KeyStroke dktest = KeyStroke.getKeyStroke(KeyEvent.VK_D, HOTKEY_MODIFIERS, false);
		compcp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(dktest, "DRDCKEY");
		compcp.getActionMap().put("DRDCKEY",new Hotkeyhandler("DRDCKEY") {
				public void actionPerformed(ActionEvent e) {
					RunFreepageHelper.onRun(null, "XTGL", "XTCS", "系统管理.导入导出方案设置", false);
				}
			});
		// ctrl+shift+alt+o  SQL查询
		KeyStroke oktest = KeyStroke.getKeyStroke(KeyEvent.VK_O, HOTKEY_MODIFIERS, false);
		compcp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(oktest, "SQLKEY");
		compcp.getActionMap().put("SQLKEY",new Hotkeyhandler("SQLKEY") {
				public void actionPerformed(ActionEvent e) {
					// Each key press creates, packs and shows a new dialog.
					SQLToolDlg dlg = new SQLToolDlg();
					dlg.pack();
					dlg.setVisible(true);
				}
			});
		// ctrl+shift+alt+p  帐套组设置
		KeyStroke ztztest = KeyStroke.getKeyStroke(KeyEvent.VK_P, HOTKEY_MODIFIERS, false);
		compcp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ztztest, "ZTZCSKEY");
		compcp.getActionMap().put("ZTZCSKEY",new Hotkeyhandler("ZTZCSKEY") {
				public void actionPerformed(ActionEvent e) {
					RunFreepageHelper.onRun(null, "XTGL", "ZTZGL", "系统管理.帐套组管理", false);
				}
			});
	}
	/**
	 * Base action whose name also becomes its action command; each hotkey subclasses it
	 * anonymously to supply actionPerformed.
	 */
	class Hotkeyhandler extends AbstractAction {
		private static final long serialVersionUID = 1L;
		String eventname;
		
		public Hotkeyhandler(String name) {
			super(name);
			this.eventname = name;
			putValue(ACTION_COMMAND_KEY,name);	
		}
		public void actionPerformed(ActionEvent e) {	
		}
	}
	public static JsonPathManager jsonpath = null;//!!!添加关于按钮图标图案名称等信息的json文件
	/**
	 * Fills the static jsonpath, which init reads, so this must run first.
	 */
	protected void createJsonPathManager() {//找json的路径
		jsonpath = new JsonPathManager();
	}
	
	protected void init() {
		logger.debug("创建主窗口-----------");
		//读取标题栏按钮的json文件，里面包含关于按钮图标图案名称等信息，路径由JsonPathManager提供
		readformconfig(jsonpath.getTitlebtnJson()); //通过json文件转换
		logger.debug("读取按钮相关信息-----------");
		Container cp = getContentPane();
		TitlebuttonListener titlebuttonhandler = new TitlebuttonListener();
		// The panel and the title bar both get the screen-derived width and a height of 30; the
		// panel's real bounds are set later by MainFramelayout.
		Dimension dimension = new Dimension(this.getPreferredSize().width, 30); 
		logger.debug("创建tpmainpanel-----------");
		center = new TPMainPanel(titlebarButtonModel,dimension);  // 设置主界面信息，TPMainPanel为主面板
		logger.debug("创建标题栏-----------");
		top = new MainTitlebar(titlebuttonhandler, titlebarButtonModel, dimension, center);
		// The title bar also hears state changes made by TitlebuttonListener, such as maximize and
		// restore.
		addWindowStateListener(top); //添加窗口状态监听,实现窗口监听状态！！
		dimension = new Dimension(this.getPreferredSize().width, this.getPreferredSize().height - 30);        
		this.setLayout(new MainFramelayout());
		logger.debug("创建完成添加控件-----------");
		cp.add(top);
		cp.add(center);
	}

	@Override
	public Dimension getPreferredSize() { 
		// Usable screen area, i.e. screen size minus insets such as a taskbar; for example, a
		// 1920x1080 screen with a 40 px bottom taskbar gives 1920x1040. pack in main uses this
		// value.
		Dimension scrsize = Toolkit.getDefaultToolkit().getScreenSize();
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(this.getGraphicsConfiguration());
		return new Dimension(scrsize.width - screenInsets.left - screenInsets.right, scrsize.height - screenInsets.top - screenInsets.bottom);// 任务栏
	}

	class MainFramelayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void layoutContainer(Container parent) {
			int x = 0;
			int y = 0;
			if (top != null) {
				// The title bar takes the full width at BARHEIGHT, and the center panel gets the
				// remaining height below it.
				top.setBounds(x, y, parent.getSize().width, top.BARHEIGHT);
				y += top.BARHEIGHT;
			}
			
			if (center != null) {
				center.setBounds(x, y, parent.getSize().width, parent.getSize().height - top.BARHEIGHT);
			}

		}

		public Dimension minimumLayoutSize(Container parent) {
			// Fixed constants, independent of the frame's own getPreferredSize override.
			return new Dimension(MINSIZE_WIDTH, MINSIZE_HEIGHT);
		}

		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(DEFAULTSIZE_WIDTH, DEFAULTSIZE_HEIGHT);
		}

		public void removeLayoutComponent(Component comp) {
		}
	}
/**
 * 重写ActionListener中的actionPerformed方法实现按钮的交互！
 */
	class TitlebuttonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {//覆写actionPerformed基方法
			// Command strings come from the buttons built from the JSON model; unrecognised
			// commands are only printed.
			String cmd = e.getActionCommand();
			//将json文件中的指令取出一一对应于icon_min icon_max等等。建立交互。
			if (cmd.equals("icon_min")) {
				setExtendedState(ICONIFIED);
			} else if (cmd.equals("icon_max")) {
				// If any maximized bit is set the window is restored, otherwise it is maximized.
				if ((getExtendedState() & MAXIMIZED_BOTH) != 0)
					setExtendedState(NORMAL);
				else {
					setExtendedState(MAXIMIZED_BOTH);
				}
			} else if (cmd.equals("icon_close")) {
				onclose(); 
			} else {
				System.out.println("menu command " + cmd);
			}
		}
	}
	private void onclose(){//!!!关闭
		boolean exit = true;
		// In develop mode the prompt appears above 2 tabs, otherwise above 1; for example, at
		// runtime with 2 tabs the user must confirm. In develop mode with 2 or fewer tabs, the
		// split-page design panel is asked instead, and a false checkModified cancels the exit.
		int count = center.getMainTabPanel().getTabCount();
		if(DefaultNPParam.develop == 1){//判断是开发状态还是运行状态
			if(count > 2){
				if (JOptionPane.showConfirmDialog(this,"有未关闭的功能或未保存的单据,确认退出吗?", "提示", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
					exit = false;
				}
			}else{
				SplitpagedesignPanel sp = center.getMainTabPanel().getSplitpagedesignPanel();
				if(sp != null){
					if(!sp.checkModified())
						exit = false;
				}				
			}
		}else{
			if(count > 1){
				if (JOptionPane.showConfirmDialog(this,"有未关闭的功能或未保存的单据,确认退出吗?", "提示", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
					exit = false;
				}	
			}
		}
		
		if(exit){
			// The log entry is written before System.exit(0), which ends the JVM.
			LogsHelper.genSyslogs("2", "退出系统");
			System.exit(0);
		}
	}
	
	public void readformconfig(String path) {//!!!使用json解析出图标图片
		try{
			// Read as GBK; a null result is turned into an exception that is printed, leaving the
			// model unchanged.
			String content=IOHelper.readStringFromFileByChar(path,"GBK");
			if(content==null){
				throw new Exception("无法正确加载json数据文件");
			}else{
				// Gson fills TitlebarButtonModel fields whose names match the JSON keys.
				titlebarButtonModel=new Gson().fromJson(content,TitlebarButtonModel.class);	
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showglasspanel() {
	}
	
	public void hidenglasspanel() {
	}

	public static void main(String[] args) {
		// The debug and develop flags and the debug database settings are set before the frame is
		// built; the UI face is installed first so the components pick up its look.
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1; 
		DefaultNPParam.debugdbip = "203.0.113.10";
		DefaultNPParam.debugdbpasswd = "<db-password>";
		DefaultNPParam.debugdbsid = "data";
		DefaultNPParam.debugdbusrname = "tp";		
		UIFaceManager.installFace();
		TPMainframe mainframe = new TPMainframe();
		mainframe.pack();
		mainframe.setVisible(true);
	}
}
