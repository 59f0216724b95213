package com.callebex.tpexp.tpclient.freepage;

import com.callebex.tpexp.tpclient.component.CompEventDefine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The area of a page holding its components. The page file names areas: "主" is the whole page,
 * and an area is either split in two ("上下" or "左右", at a divider position in pixels) or holds
 * one component.
 */
public class SplitablePane extends JPanel {
	public static final String ROOTAREA = "主";

	protected SpcompManager compmgr;
	protected SetcursorHelper cursorhelper = new SetcursorHelper(this);
	/** area -> [上下|左右, divider, area 1, area 2] */
	protected HashMap<String, String[]> splits = new HashMap<String, String[]>();
	protected HashMap<String, Component> areacomps = new HashMap<String, Component>();
	protected boolean inited = false;

	public SplitablePane() {
		setLayout(new BorderLayout());
		compmgr = new SpcompManager(this);
	}

	public SpcompManager getCompmanager() {
		return compmgr;
	}

	public DesignableToolbar getDesignabletoolbar() {
		return compmgr.getDesignabletoolbar();
	}

	public void setSplit(String area, String direction, String divider, String area1, String area2) {
		splits.put(area, new String[] { direction, divider, area1, area2 });
	}

	public void setAreacomp(String area, Component comp) {
		areacomps.put(area, comp);
	}

	/**
	 * Lays the areas out, from "主".
	 */
	public void layoutAreas() {
		removeAll();
		Component c = createArea(ROOTAREA);
		if (c != null)
			add(c, BorderLayout.CENTER);
	}

	protected Component createArea(String area) {
		String[] split = splits.get(area);
		if (split == null)
			return areacomps.get(area);
		JSplitPane sp = new JSplitPane(split[0].equals("左右") ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT,
				createArea(split[2]), createArea(split[3]));
		sp.setOneTouchExpandable(true);
		sp.setBorder(null);
		if (split[1].length() > 0)
			sp.setDividerLocation(Integer.parseInt(split[1]));
		return sp;
	}

	/**
	 * Installs the page's methods and fires "页面初始化后". The first nonzero answer is returned
	 * (-100: the page is not to be shown). A page already started is not started again. On a page
	 * with no Smart controller (which would start them itself), each component then loads its data.
	 */
	public int afterInit() {
		if (inited)
			return 0;
		inited = true;
		int r = compmgr.installMethods();
		if (r != 0)
			return r;
		r = compmgr.fireCompEvent(null, new CompEventDefine("页面初始化后"));
		if (r == 0 && compmgr.getSmartcontroller() == null)
			for (ISppaneComponent comp : compmgr.getComps())
				comp.onInitPage();
		return r;
	}

	public void setWaitcursor() {
		cursorhelper.setWaitcursor();
	}

	public void setDefaultcursor() {
		cursorhelper.setDefaultcursor();
	}
}
