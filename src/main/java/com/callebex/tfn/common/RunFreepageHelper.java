/*
 * Opens a free page as a tab of the main tabbed pane, or selects the tab already opened for it.
 * Both onRun overloads follow the same path. Each shows a wait cursor and builds the tab key and
 * label, then reuses any panel already registered under that key in MainTabbedPaneManager.
 * Otherwise it loads the page file into a new SplitpagerunJpane, adds and selects its tab, and
 * registers it. The finally block restores the default cursor on every exit, including early
 * returns and exceptions.
 */
package com.callebex.tfn.common;

import com.callebex.auth.client.enginer.Products;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.center.tabcenter.CenterPaneWidgetInfo;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfnadmin.adminframe.AdminMainframe;
import com.callebex.tpexp.tpclient.freepage.SetcursorHelper;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.io.File;

import javax.swing.JComponent;

public class RunFreepageHelper {
    /**
     * isadmin only chooses which main frame's content pane shows the wait cursor. The tab handling
     * matches the four-argument overload.
     */
    public static SplitpagerunJpane onRun(String prodname, String modunodecode, String lablecode, String freepagename, boolean isadmin) {
        JComponent fpanel = null;
        if (!isadmin) {
            fpanel = (JComponent) TPMainframe.tpframe.getContentPane();
        } else {
            fpanel = (JComponent) AdminMainframe.tpframe.getContentPane();
        }
        SetcursorHelper help = new SetcursorHelper(fpanel);
        help.setWaitcursor();
        SplitpagerunJpane panel = null;
        try {
            prodname = Products.getInstance().getProductName(prodname);
            // An empty page name returns null, and the finally block still resets the cursor.
            if (freepagename.equals("")) {
                return null;
            }
            // The key ties a tab to the module node and label codes: "m1" and "c2" give "m1.c2". A
            // later call with the same codes reuses that panel instead of loading the page again.
            String key = modunodecode + "." + lablecode;
            // The tab label is the text after the last dot, so "a.b.Page" gives "Page". With no
            // dot, lastIndexOf returns -1, so the whole name is used.
            String lablename = freepagename.substring(freepagename.lastIndexOf(".") + 1);
            CenterPaneWidgetInfo imageinfo = null;
            imageinfo = new CenterPaneWidgetInfo();
            imageinfo.setNodeCode(lablecode);
            imageinfo.setNodeName(lablename);
            imageinfo.setNodePath(freepagename);
            if (MainTabbedPaneManager.getInstance().hasPanel(key)) {
                panel = (SplitpagerunJpane) MainTabbedPaneManager.getInstance().getPanel(key);
                MainTabbedPaneManager.getInstance().getTablepanel().setSelectedComponent(panel);
                return panel;
            }
            File f = Pagefactory.getPagefilepath(freepagename);
            panel = new SplitpagerunJpane();
            int pr = panel.load(f);
            // A load result of -100 adds no tab and falls through to return null.
            if (pr != -100) {
                panel.setTabnodename(modunodecode);
                panel.setImageinfo(imageinfo);
                MainTabbedPaneManager.getInstance().getTablepanel().addTab(lablename, panel);
                // The new tab is the last one, so index getTabCount() - 1 selects it.
                MainTabbedPaneManager.getInstance().getTablepanel()
                        .setSelectedIndex(MainTabbedPaneManager.getInstance().getTablepanel().getTabCount() - 1);
                // Registering under key is what lets later calls find this panel through hasPanel.
                MainTabbedPaneManager.getInstance().addPanel(key, panel);
                return panel;
            }
        } finally {
            help.setDefaultcursor();
        }
        return null;
    }

    /**
     * Always puts the wait cursor on the ordinary main frame; otherwise it behaves like the other
     * overload with isadmin false.
     */
    public static SplitpagerunJpane onRun(String prodname, String modunodecode, String lablecode, String freepagename) {
        SetcursorHelper help = new SetcursorHelper((JComponent) TPMainframe.tpframe.getContentPane());
        help.setWaitcursor();
        SplitpagerunJpane panel = null;
        try {
            prodname = Products.getInstance().getProductName(prodname);
            if (freepagename.equals("")) {
                return null;
            }
            String key = modunodecode + "." + lablecode;
            String lablename = freepagename.substring(freepagename.lastIndexOf(".") + 1);
            CenterPaneWidgetInfo imageinfo = null;
            imageinfo = new CenterPaneWidgetInfo();
            imageinfo.setNodeCode(lablecode);
            imageinfo.setNodeName(lablename);
            imageinfo.setNodePath(freepagename);
            if (MainTabbedPaneManager.getInstance().hasPanel(key)) {
                panel = (SplitpagerunJpane) MainTabbedPaneManager.getInstance().getPanel(key);
                MainTabbedPaneManager.getInstance().getTablepanel().setSelectedComponent(panel);
                return panel;
            }
            File f = Pagefactory.getPagefilepath(freepagename);
            panel = new SplitpagerunJpane();
            int pr = panel.load(f);
            if (pr != -100) {
                panel.setTabnodename(modunodecode);
                panel.setImageinfo(imageinfo);
                MainTabbedPaneManager.getInstance().getTablepanel().addTab(lablename, panel);
                MainTabbedPaneManager.getInstance().getTablepanel()
                        .setSelectedIndex(MainTabbedPaneManager.getInstance().getTablepanel().getTabCount() - 1);
                MainTabbedPaneManager.getInstance().addPanel(key, panel);
                return panel;
            }
        } finally {
            help.setDefaultcursor();
        }
        return null;
    }

}
