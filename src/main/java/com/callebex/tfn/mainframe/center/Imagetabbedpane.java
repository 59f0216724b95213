/*
 * A tabbed pane whose look is built from a shared static image list. updateUI passes that list to
 * ImagetabbedpaneUI, so setImageList must be called before the UI is installed, as
 * MainCentertabbedPane does. Each selection change rewrites the main status bar's function text
 * with the current operator's accounting year and month.
 */
package com.callebex.tfn.mainframe.center;

import com.callebex.ide.swing.JideTabbedPane;
import com.callebex.np.auth.TUserinfo;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel.ImageModel;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Imagetabbedpane extends JideTabbedPane{

	/**
	 * Static, so every instance shares one list; setstatebarmoud indexes it by tab position.
	 */
	private static Vector<ImageModel> imageList=null;
	
	public Imagetabbedpane() {
		super(2, 1);
		setTabShape(3);//设置组件显示形式
		this.addChangeListener(new MyChangeListener());
	}
	class MyChangeListener implements ChangeListener{
		@Override
		public void stateChanged(ChangeEvent e) {
			setstatebarmoud();
		}}

	public void updateUI() {
		setUI(new ImagetabbedpaneUI(imageList));
	}

	public static Vector<ImageModel> getImageList() {
		return imageList;
	}

	public static void setImageList(Vector<ImageModel> imageList) {
		Imagetabbedpane.imageList = imageList;
	}
	
	/**
	 * 设置模块相关信息
	 */
	private void setstatebarmoud(){
		int index=this.getSelectedIndex();
		// Tab positions map one to one onto the shared list, because MainCentertabbedPane adds one
		// tab per list entry in order.
		ImageModel imagemodel=imageList.get(index);
		String nodename="登录期间";
		// Returns quietly when no status bar exists yet.
		if(MainTabbedPaneManager.getInstance().getMainstatebar()==null){
			return;
		}
		String accyear=TUserinfo.getCurrentoperator().getAccyear();//获取操作员所对应的科目表对应的年
		String accmonth=TUserinfo.getCurrentoperator().getAccmonth();//获取操作员所对应的科目表对应的月
		// Appends two spaces, then the year and month joined by a hyphen, after the fixed prefix.
		nodename+="  "+accyear+"-"+accmonth;
		MainTabbedPaneManager.getInstance().getMainstatebar().getFunction().setText(nodename);
	}
	
}
