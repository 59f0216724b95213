/*
 * Shows a page's split pane in a modal dialog so the user can pick from the cash-flow item table.
 * createContentPanel, init and setPage each take the page's split pane, switch its components to
 * run mode and wrap it in a Mainpane. pack validates the pane, rebuilds the toolbar, makes the
 * cash-flow item table read-only and centers the dialog. OK hides the dialog, records the table
 * and sets ok. Callers then read isOk and getcoltable.
 */
package com.callebex.tfn.gl.client.cashflow.TcashAccount;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.component.TablecompBase;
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
import javax.swing.WindowConstants;

import org.apache.log4j.Category;

public class TcashSelectflowitemDlg extends StandardDialog {

	private static final long serialVersionUID = 1L;

	protected Pagedefine page;

	private SplitablePane splitpane;

	final static String filenamefix = ".freepage";

	Mainpane mainpane = null;

	Category logger =Category.getInstance(TcashSelectflowitemDlg.class);
	
   private String tablename = "";

   private CEditableTable coltable = null;
   
   boolean istoolbar = false;

	/**
	 * The dialog has no owner frame, is modal, and takes its title from the page.
	 */
	public TcashSelectflowitemDlg(Pagedefine page,boolean istoolbar)
			throws HeadlessException {
		super((Frame) null, page.getPagetitle(), true);
		this.page = page;
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.istoolbar = istoolbar;
	}

	void init() {
		this.splitpane = page.getSplitpane();
		// 设置运行模式
		splitpane.getCompmanager().setRunmode(true);
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		mainpane = new Mainpane();
		cp.add(mainpane, BorderLayout.CENTER);
	}

	/**
	 * The constructor reads the outer splitpane field, so every caller assigns splitpane before
	 * creating a Mainpane.
	 */
	class Mainpane extends JPanel {
		private static final long serialVersionUID = 1L;

		Mainpane() {
			// hide the title bars of all components
			Vector<ISppaneComponent> v = splitpane.getCompmanager().getComps();
			for (int k = 0; k < v.size(); k++) {
				// A bar height of 0 hides each component's title bar.
				v.get(k).getTitlebar().setBarheight(0);
			}
			this.setLayout(new BorderLayout());

			DesignableToolbar designabletoolbar = new DesignableToolbar(
					splitpane.getCompmanager());
			// The toolbar is registered with the manager even when istoolbar is false. In that
			// case it is just not placed in the panel.
			splitpane.getCompmanager().setDesignabletoolbar(designabletoolbar);

			if(istoolbar)
			this.add(designabletoolbar, BorderLayout.NORTH);
			this.add(splitpane, BorderLayout.CENTER);
		}

	}

	/**
	 * When closeWindow returns nonzero the event is swallowed and the window stays open. Other
	 * events pass through unchanged.
	 */
	protected void processWindowEvent(WindowEvent e){
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			int r = splitpane.getCompmanager().closeWindow();
			if (r != 0) {
				return;
			}
		}
		super.processWindowEvent(e);
	}
	
	/**
	 * 可以动态设置模板
	 * 
	 * @param page
	 */
	public void setPage(Pagedefine page) {
		// Builds a fresh Mainpane for the new page and adds it at the CENTER of the content pane.
		this.page = page;
		this.splitpane = page.getSplitpane();
		// 设置运行模式
		splitpane.getCompmanager().setRunmode(true);
		Container cp = getContentPane();
		mainpane = new Mainpane();
		cp.add(mainpane, BorderLayout.CENTER);
	}

	/**
	 * Layout is refreshed after sizing. The toolbar is rebuilt before onAfterInit, and the title
	 * is re-read from the current page before centering.
	 */
	public void pack() {
		super.pack();
		splitpane.invalidate();
		splitpane.validate();
		splitpane.repaint();
		splitpane.getCompmanager().recreateToolbar();
		this.onAfterInit();
		this.setTitle(page.getPagetitle());
		localCenter();
	}

	protected void onAfterInit() {
		splitpane.afterInit();

		// The cast fails with ClassCastException if the component is not a TablecompBase. A
		// missing component leads to NullPointerException.
		ISppaneComponent comp = splitpane.getCompmanager().getComp("总账.现金流量项目_table");
		TablecompBase tablecomp = (TablecompBase) comp;
		tablecomp.getTable().setReadonly(true);
	}

	public JComponent createBannerPanel() {
		// Returning null leaves the dialog without a banner.
		return null;
	}

	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();
		AbstractAction cancel = new AbstractAction("取消") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};

		AbstractAction ok = new AbstractAction("确定") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				onOK();
			}
		};

		// OK is registered as the dialog's default action and cancel as its default cancel action.
		// The buttons are named "OK" and "CANCEL".
		setDefaultAction(ok);
		JideButton btnok = new JideButton(ok);
		bp.addButton(btnok);
		btnok.setName("OK");

		setDefaultCancelAction(cancel);
		JideButton btncancel = new JideButton(cancel);
		bp.addButton(btncancel);
		btncancel.setName("CANCEL");

		bp.setBorder(BorderFactory.createEmptyBorder(//
				10, 10, 10, 10));
		return bp;
	}

	public JComponent createContentPanel() {
		this.splitpane = page.getSplitpane();
		// 设置运行模式
		splitpane.getCompmanager().setRunmode(true);
		mainpane = new Mainpane();
		return mainpane;
	}

	/**
	 * Sets debug and develop flags and the debug database connection settings, then installs the
	 * UI look. No dialog is opened.
	 */
	public static void main(String[] args) {
		/* 测试数据 */
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;

		DefaultNPParam.debugdbip = "203.0.113.10";
		DefaultNPParam.debugdbpasswd = "<password>";
		DefaultNPParam.debugdbsid = "orcl";
		DefaultNPParam.debugdbusrname = "dbuser";

		UIFaceManager.installFace();// 安装界面风格
	}
	
	/**
	 * Stays false until onOK runs, and onCancel sets it back to false.
	 */
	boolean ok = false;
	public boolean isOk(){
	 return ok;	
	}

	protected void onCancel() {
		this.setDialogResult(RESULT_CANCELLED);
		ok = false;		
		this.setVisible(false);
	}

	protected void onOK() {
		this.setDialogResult(RESULT_AFFIRMED);
		this.setVisible(false);
		// coltable stays null until OK is pressed. It then holds the cash-flow item table as it
		// stands on the current page.
		TablecompBase mcomp = (TablecompBase) page.getComp("总账.现金流量项目_table");
		coltable = mcomp.getTable();
		ok=true;
	}

	private Dimension dimsize = null;

	/**
	 * The dialog uses 800x600 unless setDimsize has stored a non-null size.
	 */
	public Dimension getPreferredSize() {
		if (dimsize != null)
			return dimsize;
		else
			return new Dimension(800, 600);
	}

	public void setDimsize(Dimension dimsize) {
		this.dimsize = dimsize;
	}
	
	public String gettablename(){
		return this.tablename;
	}
	
	public CEditableTable getcoltable(){
		return coltable;
	}
}
