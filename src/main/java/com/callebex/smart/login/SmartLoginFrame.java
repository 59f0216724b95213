/*
 * Base window for a login screen. The constructor sets the process time zone property, the icon
 * and the close behaviour, then calls init. init sizes the frame, takes the subclass's panel from
 * createContentPanel and binds Enter and Escape on the root pane to the default and cancel
 * actions. The inner listener rebinds those keys whenever setDefaultAction or
 * setDefaultCancelAction fires a property change. Once a caller stores RESULT_AFFIRMED as the
 * dialog result, setVisible(true) does nothing, and closing the window ends the process.
 */
package com.callebex.smart.login;

import com.callebex.ide.swing.DelegateAction;
import com.callebex.np.gui.mainframe.MainTitlebar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.apache.log4j.Category;

public abstract class SmartLoginFrame extends JFrame{
	Category logger = Category.getInstance(SmartLoginFrame.class);
	private static final long serialVersionUID = 1L;
	public static final int RESULT_CANCELLED = -1;
	public static final int RESULT_AFFIRMED = 0;

	public SmartLoginFrame(String title){
		super(title);
		
		// This changes a process-wide system property each time a frame is constructed.
		System.getProperties().setProperty("user.timezone", "Asia/Shanghai");
		
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		try {
			Image image = ImageIO.read(MainTitlebar.class.getResourceAsStream("icons/logo2.png"));
			this.setIconImage(image);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// init is overridable and runs inside this constructor, so subclass overrides of it and of
		// createContentPanel run before the subclass's own field initializers.
		init();
		// The focus listener is added only if the subclass returns a component here. The component
		// is fetched again on each activation, so it must stay non-null afterwards.
		if (getInitFocusedComponent() != null) {
			this.addWindowListener(new WindowAdapter() {

				@Override
				public void windowActivated(WindowEvent e) {
					getInitFocusedComponent().requestFocus();
				}

			});
		}
	}
	
	protected void init() {
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		// The frame starts at one third of each screen dimension, plus 100 pixels of width;
		// 1920x1080 gives 740x360. pack later resizes it to the fixed preferred size.
		int width = screensize.width * 1 / 3;
		int height = screensize.height * 1 / 3;
		this.setSize(new Dimension(width + 100, height));
		JComponent component = createContentPanel();
		// Keys are bound before the panel becomes the content pane. The root pane already exists
		// because JFrame creates it in its constructor.
		initComponent(component);
		setContentPane(component);
	}

	protected void initComponent(JComponent component) {
		// Actions set before this point are bound directly by the branches below; later calls to
		// the setters are rebound through this listener.
		_propertyChangeListener = new SmartPropertyChangeListener();
		this.addPropertyChangeListener(_propertyChangeListener);
		if (this.getRootPane() != null) {
			if (this.getRootPane().getDefaultButton() != null) {
				this.getRootPane().getDefaultButton().requestFocus();
			}
			if (getDefaultCancelAction() != null) {
				this.getRootPane().registerKeyboardAction(new DelegateAction(getDefaultCancelAction()) {
				private static final long serialVersionUID = 1L;
				@Override
				public boolean delegateActionPerformed(ActionEvent e) {
					// clear selected menu
					MenuElement[] selectedPath = MenuSelectionManager.defaultManager().getSelectedPath();
						// When a menu is open, Escape clears its selection path and returns true;
						// with no open menu it returns false.
						if (null != selectedPath && selectedPath.length > 0) {
							MenuSelectionManager.defaultManager().clearSelectedPath();
							return true;
						}
						return false;
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			}
			if (getDefaultAction() != null) {
				this.getRootPane().registerKeyboardAction(getDefaultAction(),
						KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			}
		}
	}

	public Component getInitFocusedComponent() {
		return null;
	}

	/**
	 * This is a fixed 548x323 whatever the content, and both pack and localCenter size by it.
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(548, 323);
	}

	@Override()
	protected void processWindowEvent(WindowEvent e) {
		// WINDOW_CLOSING ends the whole process with status 0 before the superclass handling runs.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			System.exit(0);
		}
		super.processWindowEvent(e);
	}
	
	protected abstract JComponent createContentPanel();

	protected abstract boolean doLogin();

	@Override
	public void pack() {
		super.pack();
		this.localCenter();
	}

	public void localCenter() {
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = this.getPreferredSize();
		// The frame is centred by its preferred size, not its current size. On 1920x1080 the
		// origin is ((1920-548)/2, (1080-323)/2) = (686, 378), because the int cast truncates
		// 378.5.
		double x = (screensize.getWidth() - size.getWidth()) / 2;
		double y = (screensize.getHeight() - size.getHeight()) / 2;
		this.setLocation((int) x, (int) y);
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// With RESULT_AFFIRMED stored, requests to show are ignored, while hiding still goes
			// through.
			if (this.getDialogResult() == RESULT_AFFIRMED) {
				return;
			}
		}
		super.setVisible(b);
	}

	/**
	 * It starts at RESULT_CANCELLED (-1); in this class only setDialogResult assigns it.
	 */
	private int _dialogResult = RESULT_CANCELLED;

	public void setDialogResult(int dialogResult) {
		this._dialogResult = dialogResult;
	}

	public int getDialogResult() {
		return _dialogResult;
	}

	public static final String PROPERTY_DEFAULT_ACTION = "defaultAction";
	public static final String PROPERTY_CANCEL_ACTION = "defaultCancelAction";
	private Action _defaultAction;
	private Action _defaultCancelAction;
	public SmartPropertyChangeListener _propertyChangeListener;
	
	
	public Action getDefaultCancelAction() {
		return _defaultCancelAction;
	}

	public Action getDefaultAction() {
		return _defaultAction;
	}


	public void setDefaultAction(Action defaultAction) {
		Action oldAction = _defaultAction;
		  this._defaultAction = defaultAction;
		  // firePropertyChange sends no event when the old and new values are equal and non-null,
		  // so setting the same action twice does not rebind Enter.
		  firePropertyChange(PROPERTY_DEFAULT_ACTION, oldAction, _defaultAction);    
	}

	public void setDefaultCancelAction(Action defaultCancelAction) {
		Action oldAction = _defaultCancelAction;
		  this._defaultCancelAction = defaultCancelAction;
		  firePropertyChange(PROPERTY_CANCEL_ACTION, oldAction, _defaultCancelAction);
	}
	
	

	class SmartPropertyChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (PROPERTY_CANCEL_ACTION.equals(evt.getPropertyName())) {
				// The new cancel action gets the same menu-clearing wrapper as in initComponent.
				DelegateAction delegateAction = new DelegateAction(getDefaultCancelAction()) {
					private static final long serialVersionUID = 1L;
					@Override
					public boolean delegateActionPerformed(ActionEvent e) {
						// clear selected menu
						MenuElement[] selectedPath = MenuSelectionManager.defaultManager().getSelectedPath();
						if (null != selectedPath && selectedPath.length > 0) {
							MenuSelectionManager.defaultManager().clearSelectedPath();
							return true;
						}
						return false;
					}
				};
				DelegateAction.replaceAction(getRootPane(), JComponent.WHEN_IN_FOCUSED_WINDOW,
						KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), delegateAction, false);
			}else if(PROPERTY_DEFAULT_ACTION.equals(evt.getPropertyName())){
				// The old Enter binding is removed before the new default action is registered for
				// the same key.
				getRootPane().unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
				getRootPane().registerKeyboardAction(getDefaultAction(),
						KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			}
		}

	}

}
