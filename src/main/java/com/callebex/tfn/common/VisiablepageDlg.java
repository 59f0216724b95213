/*
 * Modal dialog that shows a designed page in run mode with OK and Cancel buttons. The page's
 * SplitablePane is wrapped in the inner Mainpane, which hides each component's title bar and, when
 * istoolbar is set, puts a DesignableToolbar above the pane; createContentPanel, init and setPage
 * each build one. pack completes setup by laying out the pane, rebuilding the toolbar, running
 * onAfterInit, resetting the title and centring, so splitpane must be set before it runs. Closing
 * through the window asks the component manager first, while OK and Cancel record a dialog result
 * and hide the dialog.
 */
package com.callebex.tfn.common;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.freepage.DesignableToolbar;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SplitablePane;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class VisiablepageDlg extends StandardDialog{

	private static final long serialVersionUID = 1L;
	protected Pagedefine page;
	private SplitablePane splitpane;
	final static String filenamefix=".freepage";
	Mainpane mainpane = null;
	Category logger=Category.getInstance(VisiablepageDlg.class);
	/**
	 * Read by Mainpane when it is built to decide whether the toolbar goes in the north area.
	 */
	boolean istoolbar=false;
	public VisiablepageDlg(Pagedefine page,boolean istoolbar)
			throws HeadlessException {
		// No owner frame; the title comes from the page.
		super((Frame)null,page.getPagetitle(),true);
		this.page=page;
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.istoolbar=istoolbar;
	}
	public VisiablepageDlg(Pagedefine page,String title,boolean istoolbar)
	throws HeadlessException {
		// Owned by the main application frame; pack later replaces this title with the page title.
		super(TPMainframe.tpframe,title,true);
		this.page=page;
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.istoolbar=istoolbar;
	}
	/**
	 * Puts the page's pane in run mode and places a new Mainpane in the centre of a BorderLayout
	 * content pane.
	 */
	void init(){ 
		splitpane = page.getSplitpane();
		splitpane.getCompmanager().setRunmode(true);
		Container cp = getContentPane(); 		
			cp.setLayout(new BorderLayout());
			mainpane = new Mainpane();
			cp.add(mainpane,BorderLayout.CENTER);   
	} 
	
	/**
	 * Reads splitpane and istoolbar from the dialog, so both must be set before it is constructed.
	 */
	class Mainpane extends JPanel{

 
		private static final long serialVersionUID = 1L;
		Mainpane(){
			//隐藏组件工具栏区域
			Vector<ISppaneComponent> v=splitpane.getCompmanager().getComps();
			for(int k = 0;k<v.size();k++){
				// A bar height of 0 hides each component's own toolbar area.
				v.get(k).getTitlebar().setBarheight(0);
			}
			setLayout(new BorderLayout());
			// The toolbar is always created and registered with the component manager, even when
			// istoolbar is false and it is not added.
			DesignableToolbar designabletoolbar=new DesignableToolbar(splitpane.getCompmanager());
			splitpane.getCompmanager().setDesignabletoolbar(designabletoolbar);
			if (istoolbar)
				this.add(designabletoolbar,BorderLayout.NORTH);
			this.add(splitpane,BorderLayout.CENTER);
		}
	}
	
	protected void processWindowEvent(WindowEvent e) {
		// On window closing, a non-zero result from closeWindow swallows the event and the dialog
		// stays open; other events go to the base handler.
		if(e.getID()==WindowEvent.WINDOW_CLOSING){
			int r = splitpane.getCompmanager().closeWindow();
			if(r!=0) return;
		}   	
		super.processWindowEvent(e);
	}
	/**
	 * 设置页面 
	 * @param page
	 */
	public void setPage(Pagedefine page){ 
		// Switches to another page by putting its pane in run mode and adding a new Mainpane at
		// the centre of the content pane.
		this.page=page;
		splitpane = page.getSplitpane();
		splitpane.getCompmanager().setRunmode(true);
		Container cp = getContentPane(); 		
		mainpane = new Mainpane();
		cp.add(mainpane,BorderLayout.CENTER);   
	}
	public void pack(){
		// Once the base pack has sized the dialog, the pane is laid out and repainted before the
		// toolbar is rebuilt and onAfterInit runs.
		super.pack();
		
		splitpane.invalidate();
		splitpane.validate();
		splitpane.repaint();
		
		splitpane.getCompmanager().recreateToolbar();
		this.onAfterInit();
		setTitle(page.getPagetitle());
		localCenter();
	}
	/**
	 * Subclasses may override this; by default it runs the pane's after-init step.
	 */
	protected void onAfterInit(){
		splitpane.afterInit();
	}
	
	public JComponent createBannerPanel() {
		// Returning null leaves the dialog without a banner area.
		return null;
	}

	public ButtonPanel createButtonPanel(){
		ButtonPanel bp=new ButtonPanel();
        AbstractAction cancel = new AbstractAction("取消"){
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        };
        AbstractAction ok = new AbstractAction("确定"){
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        };
        // OK is registered as the dialog's default action and Cancel as its default cancel action.
        setDefaultAction(ok);
        JideButton btnok = new JideButton(ok);
        bp.addButton(btnok);
        btnok.setName("OK");
        setDefaultCancelAction(cancel);
        JideButton btncancel = new JideButton(cancel);
        bp.addButton(btncancel);
        btncancel.setName("CANCEL");
        bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return bp;
	}
	/**
	 * Supplies the dialog's content and sets splitpane, which pack and processWindowEvent later
	 * use.
	 */
	public JComponent createContentPanel() {
		splitpane = page.getSplitpane();
		splitpane.getCompmanager().setRunmode(true);
		mainpane = new Mainpane();		
		return  mainpane;
	}
	public static void main(String[] args) {
		// Sets debug and develop flags and database connection parameters, then installs the UI
		// look; no dialog is opened.
		DefaultNPParam.debug=1;
		DefaultNPParam.develop=1; 
		
		DefaultNPParam.debugdbip     ="203.0.113.37";
		DefaultNPParam.debugdbpasswd ="<DB_PASSWORD>";
		DefaultNPParam.debugdbsid    ="orcl";
		DefaultNPParam.debugdbusrname="<DB_USER>";
		UIFaceManager.installFace();
		
	}
	
	protected void onCancel() {
		// The result is set before hiding, so a caller blocked in setVisible(true) on this modal
		// dialog can read it once that call returns.
		this.setDialogResult(RESULT_CANCELLED);
		this.setVisible(false);
	}
	protected void onOK() {
		this.setDialogResult(RESULT_AFFIRMED);
		this.setVisible(false); 
	}
	/**
	 * When set, getPreferredSize returns it, so Window.pack sizes the dialog to this fixed size;
	 * null falls back to the normal preferred size.
	 */
	private Dimension dimsize=null;
	
	/**
	 * 设置窗口固定大小
	 */
	public Dimension getPreferredSize() {
		if(dimsize!=null){
			return dimsize;
		}
		return super.getPreferredSize();
	}
	/**
	 * Takes effect through getPreferredSize, so call it before pack.
	 */
	public void setDimsize(Dimension dimsize) {
		this.dimsize = dimsize;
	}
	
	
}
