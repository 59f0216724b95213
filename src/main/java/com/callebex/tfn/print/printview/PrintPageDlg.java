/*
 * Shows a page's split pane in a modal dialog, optionally with a designable toolbar above it, and
 * with OK and Cancel buttons below. The constructor only stores the page and the toolbar flag.
 * `init`, `setPage` and `createContentPanel` each fetch the split pane, put it in run mode and
 * wrap it in a new `Mainpane`. `pack` then lays it out, rebuilds the toolbar, runs the after-init
 * hook, refreshes the title and centres the dialog. Closing the window goes through the component
 * manager, which can veto it.
 */
package com.callebex.tfn.print.printview;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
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

/**
 * 预览打印的任务窗口
 */
public class PrintPageDlg extends StandardDialog{

	private static final long serialVersionUID = 1L;
	protected Pagedefine page;
	/**
	 * Shared by every method below. `pack` and `processWindowEvent` dereference it, so `init`,
	 * `setPage` or `createContentPanel` must have run first.
	 */
	private SplitablePane splitpane;

	static final String filenamefix = ".freepage";
	/**
	 * Current content wrapper, kept so `setPage` can remove it before adding its replacement.
	 */
	Mainpane mainpane = null;
	Category logger = Category.getInstance(PrintPageDlg.class);

	/**
	 * Only decides where the toolbar goes; `Mainpane` creates and registers a toolbar whether or
	 * not this is set.
	 */
	boolean istoolbar = false;

	/**
	 * The title is read from `page`, so `page` must be non-null; the dialog is modal and has no
	 * owner frame.
	 */
	public PrintPageDlg(Pagedefine page,boolean istoolbar_) throws HeadlessException {
		super((Frame)null, page.getPagetitle(), true);
		this.page = page;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		istoolbar = istoolbar_;
	}

	/**
	 * Unlike `setPage`, this does not remove an existing `mainpane`, so it is meant to be called
	 * once.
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
	 * Reads the outer `splitpane` field in its constructor, so `splitpane` must be assigned before
	 * each `new Mainpane()`.
	 */
	class Mainpane extends JPanel{
		private static final long serialVersionUID = 1L;

		Mainpane(){

			Vector<ISppaneComponent> v =splitpane.getCompmanager().getComps();
			for(int i=0;i<v.size();i++){
				// Sets every component's title bar height to 0, hiding the title bars in this
				// view.
				v.get(i).getTitlebar().setBarheight(0);
			}

			setLayout(new BorderLayout());
			DesignableToolbar designabletoolbar = new DesignableToolbar(splitpane.getCompmanager());
			splitpane.getCompmanager().setDesignabletoolbar(designabletoolbar);
			if(istoolbar)
				add(designabletoolbar,BorderLayout.NORTH);
			// Swing moves a component that already has a parent, so adding the split pane here
			// takes it out of any earlier `Mainpane`.
			add(splitpane,BorderLayout.CENTER);
		}

	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		if(e.getID() == WindowEvent.WINDOW_CLOSING){
			int result = splitpane.getCompmanager().closeWindow();
			// A non-zero result from `closeWindow` vetoes the close. Returning early skips the
			// default handling, so `DISPOSE_ON_CLOSE` does not fire.
			if(result!=0){
				return;
			}

		}
		super.processWindowEvent(e);
	}

	/**
	 * Swaps in another page at runtime. The title is only refreshed by the next `pack`, and no
	 * revalidate is done here.
	 */
	public void setPage(Pagedefine page) {
		this.page = page;

		splitpane = page.getSplitpane();
		splitpane.getCompmanager().setRunmode(true);

		Container cp = getContentPane();
		if(mainpane != null)
			cp.remove(mainpane);

		mainpane = new Mainpane();
		cp.add(mainpane,BorderLayout.CENTER);
	}

	@Override
	public void pack() {
		// The split pane is validated and repainted after the dialog is sized, so it lays out at
		// the final size before the toolbar is rebuilt and the hook runs.
		super.pack();
		splitpane.invalidate();
		splitpane.validate();
		splitpane.repaint();
		splitpane.getCompmanager().recreateToolbar();
		onAfterInit();
		setTitle(page.getPagetitle());

		localCenter();
	}

	/**
	 * Subclasses can override this hook; by default it forwards to the split pane's `afterInit`.
	 */
	protected void onAfterInit(){
		splitpane.afterInit();
	}

	public JComponent createBannerPanel() {
		return null;
	}

	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();

		AbstractAction cancel = new AbstractAction("取消") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};
		AbstractAction ok = new AbstractAction("确定") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				onOK();
			}
		};
		// OK is registered as the default action and Cancel as the default cancel action; the
		// names "OK" and "CANCEL" label the two buttons.
		setDefaultAction(ok);
		JideButton btnok = new JideButton(ok);
		bp.addButton(btnok);
		btnok.setName("OK");

		setDefaultCancelAction(cancel);
		JideButton btncancel = new JideButton(cancel);
		bp.addButton(btncancel);
		btncancel.setName("CANCEL");

		bp.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		return bp;
	}

	/**
	 * Same steps as `init`, but returns the panel instead of adding it to the content pane.
	 */
	public JComponent createContentPanel() {
		splitpane = page.getSplitpane();
		splitpane.getCompmanager().setRunmode(true);

		mainpane = new Mainpane();
		return mainpane;
	}

	/**
	 * Sets static debug and connection values in `DefaultNPParam` and installs the UI face; it
	 * opens no dialog.
	 */
	public static void main(String[] args) {

		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;
		DefaultNPParam.debugdbip = "203.0.113.37";
		DefaultNPParam.debugdbpasswd = "DB_PASSWORD";
		DefaultNPParam.debugdbsid = "orcl";
		DefaultNPParam.debugdbusrname = "DB_USER";
	    UIFaceManager.installFace();
	}

	protected void onCancel() {
		// Both handlers only record the result and hide the dialog; it is not disposed here, so
		// the caller can read the result afterwards.
		setDialogResult(RESULT_CANCELLED);
		setVisible(false);
	}
	 protected void onOK() {
	        setDialogResult(RESULT_AFFIRMED);
	        setVisible(false);
	    }
	 private Dimension dimsize = null;
	 /**
	  * Falls back to 924×730 until `setDimsize` supplies a non-null size.
	  */
	 public Dimension getPreferredSize(){
		 if(dimsize != null)
			 return dimsize;

		 return new Dimension(924,730);
	 }
	public void setDimsize(Dimension dimsize) {
		this.dimsize = dimsize;
	}

}
