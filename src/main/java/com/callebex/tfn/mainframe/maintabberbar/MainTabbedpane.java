/*
 * Tabbed pane that asks the page before removing its tab. removeTabAt calls the panel's close, and
 * only on a zero result unregisters the key from MainTabbedPaneManager and removes the tab;
 * isclose records whether the last attempt went through. A right-click menu offers close-all and
 * close-others, which leave the leading fixed tabs alone. A change listener lets report panels
 * update when they are left or selected.
 */
package com.callebex.tfn.mainframe.maintabberbar;

import com.callebex.ide.swing.JideTabbedPane;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.manager.logs.LogsHelper;
import com.callebex.tfn.rpt.client.report.nreport.ui.RptMainPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 主Tabbedpane
 */
public class MainTabbedpane extends JideTabbedPane implements ActionListener {
	public MainTabbedpane(Dimension dimension) {
		super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		this.setShowCloseButtonOnTab(true);
		this.setPreferredSize(dimension);
		this.setTabShape(9);
		this.addMouseListener(new MouseHander());
		this.addChangeListener(new MyChangeListener());
	}

	public void updateUI() {
		setUI(new MainTabbedpaneUI());
	}

	public void setBorder(Border border) {
		// Ignores the argument, so the pane never gets a border.
		super.setBorder(null);
	}

	public Icon getIconAt(int index) {
		return super.getIconAt(index);
	}

	public void realclose(int index) {
		// Removes the tab without asking the panel to close and without touching the manager.
		super.removeTabAt(index);
	}

	boolean isclose = true;

	public void removeTabAt(int index) {
		SplitpagerunJpane panel = (SplitpagerunJpane) getComponentAt(index);
		int r = panel.close();
		if (r != 0) {
			// A refused close leaves the tab in place and tells the loops in actionPerformed and
			// closeleft to step past it.
			isclose = false;
			return;
		}
		final String key = panel.getTabnodename() + "."
				+ panel.getImageinfo().nodeCode;
		if (SwingUtilities.isEventDispatchThread()) {
			if (MainTabbedPaneManager.getInstance().hasPanel(key)) {
				MainTabbedPaneManager.getInstance()
						.deletePanel(key);
			}
			// Off the event thread the removal is queued, so the tab is still present when this
			// method returns; isclose is set to true either way.
			realclose(index);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (MainTabbedPaneManager.getInstance().hasPanel(key)) {
						MainTabbedPaneManager.getInstance()
								.deletePanel(key);
					}
					realclose(index);
				}
			});
		}
		isclose = true;
		LogsHelper.genSyslogs("4","关闭功能："+panel.getImageinfo().nodeName);
	}

	class MouseHander extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON3) {
				JPopupMenu menu = new JPopupMenu();
				JMenuItem item = new JMenuItem("全部关闭");
				menu.add(item);
				item.setActionCommand("closeall");
				item.addActionListener(MainTabbedpane.this);
				item = new JMenuItem("关闭其它");
				menu.add(item);
				item.setActionCommand("closeother");
				item.addActionListener(MainTabbedpane.this);
				menu.show(MainTabbedpane.this, e.getPoint().x, e.getPoint().y);
			}
			super.mousePressed(e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals("closeall")) {
			// Start past the fixed tabs: index 1, or 2 when develop is 1.
			int i = 1;
			if (DefaultNPParam.develop == 1) {
				i++;
			}
			// a closed tab shifts the next one to index i; skip only tabs that refused to close
			for (; i < super.getTabCount(); ) {
				removeTabAt(i);
				if(!isclose){
					i++;
				}
			}

		} else if ("closeother".equals(actionCommand)) {
			closeright();
			closeleft();
		}
	}

	private void closeright() {
		int curidx = super.getSelectedIndex();
		// With the console selected in develop mode, the design tab at index 1 is treated as
		// current so it is kept.
		if (curidx == 0 && DefaultNPParam.develop == 1) {
			curidx++;
		}
		// Working from the end keeps lower indices, including the current one, unchanged while
		// tabs are removed.
		for (int i = super.getTabCount() - 1; i > curidx; i--) {
			removeTabAt(i);
		}
	}

	private void closeleft() {
		int now = super.getSelectedIndex();
		int j = 1;
		if (DefaultNPParam.develop == 1) {
			j++;
		}
		// Removing a tab left of the selection lowers the selected index, so the loop re-reads it.
		// Example with develop 0 and tabs 0 to 3 with 3 selected: index 1 is removed twice,
		// leaving tab 0 and the selected tab.
		for (int i = j; i < now; now = super.getSelectedIndex()) {
			removeTabAt(i);
			if(!isclose){
				i++;
			}
		}
	}

	class MyChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			setselecttabchange();
		}
	}

	/**
	 * 调用刷新方式.设置选中tab改变之前和之后的操作
	 */
	void setselecttabchange() {
		String curtabtitle = MainTabbedPaneManager.getInstance()
				.getCurtabtitle(); // 上一次点击的tab页
		// indexOfTab matches by title, so with duplicate titles the first match is taken; -1 means
		// the last selected tab is gone.
		int curtab = this.indexOfTab(curtabtitle); // 查找上次tab页编号
		int index = this.getSelectedIndex();
		String selecttitle = this.getTitleAt(index);// 当前选中的tab页
		MainTabbedPaneManager.getInstance().setCurtabtitle(selecttitle); // 选中后将当前tabtitle
																			// 放入管理器
		// 上次Tab 仍存在且为报表
		if (curtab !=-1&& this.getComponentAt(curtab) instanceof RptMainPanel) {
			((RptMainPanel) this.getComponentAt(curtab)).removecelledit();
			((RptMainPanel) this.getComponentAt(curtab)).modelChanged();
		}
		if (this.getComponentAt(index) instanceof RptMainPanel) {
			((RptMainPanel) this.getComponentAt(index)).refresh();
		}
	}

}
