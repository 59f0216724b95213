/*
 * Shared holder for the main tab area: a map of open function panels keyed by tab node name plus
 * node code, the tabbed pane, the status bar and the title of the last selected tab.
 */
package com.callebex.tfn.mainframe.maintabberbar;

import com.callebex.ide.swing.JideTabbedPane;
import com.callebex.tfn.mainframe.statebar.MainStatebar;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * 主Tabbedpane 管理类
 */
public class MainTabbedPaneManager {
	private static MainTabbedPaneManager instance =null;
	private Map<String,JPanel> map=null;
	private JideTabbedPane tablepanel=null;
	private MainStatebar mainstatebar=null;
	/**
	 * Written and read by MainTabbedpane when the selection changes, to find the tab that was
	 * left.
	 */
	private String curtabtitle;//点击的tab 标题
	
	public String getCurtabtitle() {
		return curtabtitle;
	}

	public void setCurtabtitle(String curtabtitle) {
		this.curtabtitle = curtabtitle;
	}

	public MainStatebar getMainstatebar() {
		return mainstatebar;
	}

	public void setMainstatebar(MainStatebar mainstatebar) {
		this.mainstatebar = mainstatebar;
	}

	public JideTabbedPane getTablepanel() {
		return tablepanel;
	}

	public void setTablepanel(JideTabbedPane tablepanel) {
		this.tablepanel = tablepanel;
	}

	public static MainTabbedPaneManager getInstance(){
		if(instance ==null){
			instance =new MainTabbedPaneManager();
		}
		return instance;
	}
	
	private MainTabbedPaneManager(){
		map=new HashMap<String,JPanel>();
	}
	
	public void addPanel(String key,JPanel panel){
		// A repeated key replaces the earlier panel.
		map.put(key, panel);
	}
	
	public void deletePanel(String key){
		map.remove(key);
	}
	
	public Boolean hasPanel(String key){
		return map.containsKey(key);
	}
	
	public JPanel getPanel(String key){
		return map.get(key);
	}
	
	/**
	 * 获取Tab 数量
	 * @return
	 */
	public int getTabNum(){
		if(map ==null){
			return 0;
		}
		// Counts registered function panels only; fixed tabs added without addPanel are not
		// included.
		return map.size();		
	}

}
