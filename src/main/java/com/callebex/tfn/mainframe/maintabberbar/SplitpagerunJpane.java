/*
 * Panel that runs one designed page. The constructor builds a fresh page and its split pane in run
 * mode, with a designable toolbar on top. load reads a page file into it, sizes the panel and
 * calls afterInit; close asks the page's component manager to close and clears it on success. The
 * tab node name and node info are kept here so MainTabbedpane can rebuild the manager key when the
 * tab closes.
 */
package com.callebex.tfn.mainframe.maintabberbar;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.mainframe.center.tabcenter.CenterPaneWidgetInfo;
import com.callebex.tpexp.tpclient.config.SplitpageConfig;
import com.callebex.tpexp.tpclient.freepage.DesignableToolbar;
import com.callebex.tpexp.tpclient.freepage.SplitablePane;
import com.callebex.tpexp.tpclient.freepage.SplitpagerunFrame;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class SplitpagerunJpane extends JPanel {
	private String tabnodename; // 树节点最后code
	private CenterPaneWidgetInfo imageinfo; // tab页面对象

	private Pagedefine page;

	private SplitablePane splitpane;
	
	static final String filenamefix=".freepage";//设计模块后缀名
	Category logger=Category.getInstance(SplitpagerunFrame.class);

	public SplitpagerunJpane() throws HeadlessException {
		init();
	}

	protected void init() {
		page = Pagedefine.newPage();
		splitpane = page.getSplitpane();
		splitpane.getCompmanager().setRunmode(true);
		this.setLayout(new BorderLayout());
		DesignableToolbar designabletoolbar=new DesignableToolbar(splitpane.getCompmanager());
		splitpane.getCompmanager().setDesignabletoolbar(designabletoolbar);
		this.add(designabletoolbar,BorderLayout.NORTH);
		this.add(splitpane, BorderLayout.CENTER);

	}

	public int close() {
		splitpane = page.getSplitpane();
		int r=splitpane.getCompmanager().closeWindow();
		// A nonzero result is passed back unchanged and nothing is cleared, so MainTabbedpane
		// keeps the tab open.
		if(r!=0){
			return r;
		}
		splitpane.getCompmanager().clearAll();
		return 0;
	}

	public int load(File f) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(f));
			SplitpageConfig.loadConfig(page, in);
			Dimension size=page.getPredefinesize();
			// The predefined height grows by 30; for example, 800x600 becomes 800x630.
			size.height+=30;
			setSize(size);
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			// The error is logged and shown before returning -1, and the later layout and
			// afterInit steps are skipped.
			return -1;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		splitpane.invalidate();
		splitpane.validate();
		splitpane.repaint();
		
		splitpane.getCompmanager().recreateToolbar();
		// The result of afterInit becomes the load result; 0 means success.
		int r=splitpane.afterInit();
		if(r!=0){
			return r;
		}
		return 0;
	}

	public SplitablePane getSplitpane() {
		return splitpane;
	}

	public void setTabnodename(String tabnodename) {
		this.tabnodename = tabnodename;
	}

	public void setImageinfo(CenterPaneWidgetInfo imageinfo) {
		this.imageinfo = imageinfo;
	}

	public String getTabnodename() {
		return tabnodename;
	}

	public CenterPaneWidgetInfo getImageinfo() {
		return imageinfo;
	}

	/**
	 * Standalone launch: sets debug and develop parameters, installs the look and feel and shows
	 * one page file in a frame.
	 */
	public static void main(String[] args) {
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;
		DefaultNPParam.debugdbip = "203.0.113.1";
		DefaultNPParam.debugdbpasswd = "<password>";
		DefaultNPParam.debugdbsid = "data";
		DefaultNPParam.debugdbusrname = "tp";
		UIFaceManager.installFace();
		JFrame frame = new JFrame();
		SplitpagerunJpane f = new SplitpagerunJpane();
		f.load(new File("freepage\\总账\\凭证录入_new.freepage"));
		frame.getContentPane().add(f);
		frame.pack();
		frame.setVisible(true);
	}

}
