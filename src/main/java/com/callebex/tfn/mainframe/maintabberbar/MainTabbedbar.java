/*
 * Builds the main tab area and opens function pages in it. The constructor creates a
 * MainTabbedpane and adds the fixed console tab, plus a design tab when DefaultNPParam.develop is
 * 1, then registers the pane with MainTabbedPaneManager. The static addTabPanle checks view
 * permission, then either selects an already open panel for the same key or loads the node's page
 * file into a new panel and shows it. Because the pane sits in a static field, a MainTabbedbar
 * must be constructed before addTabPanle is called.
 */
package com.callebex.tfn.mainframe.maintabberbar;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.auth.client.enginer.Products;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel;
import com.callebex.tfn.mainframe.center.MainCentertabbedPane;
import com.callebex.tfn.mainframe.center.tabcenter.CenterPaneWidgetInfo;
import com.callebex.tfn.manager.logs.LogsHelper;
import com.callebex.tfn.rpt.client.report.nreport.ui.RptMainPanel;
import com.callebex.tpexp.tpclient.freepage.SplitpagedesignPanel;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Category;

/**
 * 主Tabbedpane容器
 */
public class MainTabbedbar extends JPanel {
	static Category logger=Category.getInstance(MainTabbedbar.class);
	private static final long serialVersionUID = -7621118975607852728L;
	JFrame frame = null;
	ChangeListener changelistener;
	private static MainTabbedpane tabbedheadpane = null;
	private MainCentertabbedPane imageTabbedpane = null;
	private SplitpagedesignPanel splitpagedesignPanel = null;

	/**
	 * tabbedpane 容器
	 * @param f
	 * @param changelistener
	 */
	public MainTabbedbar(JFrame f, ChangeListener changelistener,Dimension dimension) {
		frame = f;
		this.changelistener = changelistener;
		setOpaque(false);
		setPreferredSize(dimension);
		setLayout(new TabbedpaneLayout());
		setBorder(null);
		initComponents(dimension);
	}

	void initComponents(Dimension dimension) {
		tabbedheadpane = new MainTabbedpane(new Dimension((int)dimension.getWidth(), (int)dimension.getHeight()));
		addDefalutTabbedPanel(tabbedheadpane);
		this.add(tabbedheadpane, BorderLayout.CENTER);
		// The caller's listener is added after the default tabs exist, so the selection change
		// from those addTab calls does not reach it.
		tabbedheadpane.addChangeListener(changelistener);
		MainTabbedPaneManager.getInstance().setTablepanel(tabbedheadpane);
	}

	class TabbedpaneLayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {
		}

		public void layoutContainer(Container parent) {
			Dimension di = parent.getSize();
			// Covers the whole container except a 5-pixel strip at the bottom; the CENTER
			// constraint passed to add is ignored by this layout.
			tabbedheadpane.setBounds(0, 0, di.width, di.height-5);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return null;
		}

		public Dimension preferredLayoutSize(Container parent) {
			return null;
		}

		public void removeLayoutComponent(Component comp) {
		}
	}

	private void addDefalutTabbedPanel(MainTabbedpane tabbedheadpane) {
		Dimension dimension = new Dimension(tabbedheadpane
				.getPreferredSize().width, tabbedheadpane.getPreferredSize().height);
		imageTabbedpane = new MainCentertabbedPane("ZKT", dimension);
		imageTabbedpane.setPreferredSize(new Dimension(tabbedheadpane
				.getPreferredSize().width, tabbedheadpane.getPreferredSize().height));
		tabbedheadpane.addTab("主控台", imageTabbedpane);
		// Index 0 is fixed as non-closable; MainTabbedpane's close-all and close-others start
		// after it, and also after index 1 when develop is 1.
		tabbedheadpane.setTabClosableAt(0, false);
		if (DefaultNPParam.develop == 1) {
			splitpagedesignPanel = new SplitpagedesignPanel();
			tabbedheadpane.addTab("TP设计平台", splitpagedesignPanel);
			tabbedheadpane.setTabClosableAt(1, false);
				}
		
	}

	public  static void addTabPanle(String tabnodename, CenterPaneWidgetInfo imageinfo,ImagetabbedPaneModel.ImageModel imagemodel) {
		// Example: tab node name GL and node code PZLR give the key GL.PZLR; MainTabbedpane
		// rebuilds the same key to unregister the panel on close.
		String key = tabnodename + "." + imageinfo.nodeCode;
		String opname=imageinfo.nodePath;
		int lastindex=opname.lastIndexOf(".");
		// Keeps the part after the last dot: a.b.c gives c, and a path with no dot is used whole
		// because lastIndexOf returns -1.
		opname=opname.substring(lastindex+1);
		if (!ifhasqryauth(opname,imagemodel)) {
			ErrorManager.showError("提示!,您没有操作权限,请联系系统管理员!");
			return;
		}
		SplitpagerunJpane panel =null;
		// An open panel is only brought to the front; its page file is not read again.
		if (MainTabbedPaneManager.getInstance().hasPanel(key)) {
			panel = (SplitpagerunJpane) MainTabbedPaneManager
					.getInstance().getPanel(key);
			tabbedheadpane.setSelectedComponent(panel);
		} else {
			File f = Pagefactory.getPagefilepath(imageinfo.nodePath);
			if(f==null ||!f.exists()){
				ErrorManager.showError("提示:模块未授权!");
				return;
			}
			//判断是否为报表
			panel=new SplitpagerunJpane();
			// A node code of ZDYBB in any letter case swaps in a report panel, dropping the plain
			// panel built just above.
			if (imageinfo.nodeCode.toUpperCase().equals("ZDYBB")){
				panel =new RptMainPanel();
				((RptMainPanel) panel).initlayout();
			}
			int r=panel.load(f);
			// Only -100 stops here; any other result, including -1 from a failed read in load,
			// still registers and shows the tab.
			if(r==-100){
				return;
			}
			panel.setTabnodename(tabnodename);
			panel.setImageinfo(imageinfo);
			MainTabbedPaneManager.getInstance().addPanel(key, panel);
			tabbedheadpane.addTab(imageinfo.nodeName, panel);
			tabbedheadpane.setSelectedIndex(
					tabbedheadpane.getTabCount() - 1);
			LogsHelper.genSyslogs("3", "打开功能："+imageinfo.nodeName);
		}
	}

	public void setTabIndex(int currentindex) {
		tabbedheadpane.setSelectedIndex(currentindex);
	}

	public int getTabCount() {
		return tabbedheadpane.getTabCount();
	}

	public MainTabbedpane getTabbedheadpane() {
		return tabbedheadpane;
	}

	public SplitpagedesignPanel getSplitpagedesignPanel() {
		return splitpagedesignPanel;
	}	
	/**
	 * 判断是否有权限
	 * @param opname
	 * @param imagemodel
	 * @return
	 */
	protected static boolean ifhasqryauth(String opname,ImagetabbedPaneModel.ImageModel imagemodel) {
		String modname=imagemodel.LABLENAME;
		String prodname=Products.getInstance().getprodnamebymoud(modname);
		// Example: product name P and operation c give P.c. followed by the fixed view-permission
		// suffix; a denied name is logged.
		String authname=prodname+"."+opname+"."+"能否"+"查看";
		if(!ClientauthManager.getInstance().isActionenable(authname)){
			logger.info("授权名称.........="+authname);
			return false;
		}
		else{
			return true;
		}
	}
}
