/*
 * Draws a title bar button by hand in three layers (background image, icon, then optional centred
 * text), choosing each image from a four-state status that the mouse handlers update. Images are
 * read from the paths in the shared ButtonModel on first use and stored back into its image
 * fields, so later paints reuse them. Each drawn image also becomes the preferred size, and that
 * size is the hit area used when a left-button release decides whether to run the stored Action.
 */
package com.callebex.tfn.mainframe.titlebar;

import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tfn.mainframe.help.IOHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * ms窗口左上角按钮
 */
public class TitlebarButton extends JButton {
	
	private static final long serialVersionUID = -5724581878915797070L;
	
	/**
	 * Read by all three draw methods; the draw methods also write loaded images into its cache
	 * fields.
	 */
	private TitlebarButtonModel.ButtonModel btnModel;
	
	/**
	 * Kept within 0.0 to 1.0 by setAlpha.
	 */
	private volatile float alpha = 1.0f;
	
	private Font font;
	
	private static final Font defaultFont = Font.decode("Dialog-Plain-12");
	
	/**
	 * Starts at 30x30 and is replaced by the size of each image drawn, so both getPreferredSize
	 * and the release hit test follow the last drawn image.
	 */
	private volatile Dimension currentSize = new Dimension(30, 30);
	
	/**
	 * Moved between the four states only by the mouse handlers; the draw methods pick their images
	 * and text colour from it.
	 */
	public volatile Status status = Status.DEFAULT;
	
	private Action action;

	boolean windowmaxed=false;	//是否处于全屏模式

	public boolean isWindowmaxed() {
		return windowmaxed;
	}

	public void setWindowmaxed(boolean windowmaxed) {
		this.windowmaxed = windowmaxed;
	}
	
	/**
	 * setAlpha is called with the initial 1.0, which passes its range check. One Hander is
	 * registered for both mouse and motion events.
	 */
	public TitlebarButton(TitlebarButtonModel.ButtonModel btnModel){
		setOpaque(false);
		setAlpha(alpha);
		setName(btnModel.iconCode);
		this.btnModel = btnModel;
		
		Hander hander = new Hander();
		addMouseListener(hander);
		addMouseMotionListener(hander);
	}
	
	/**
	 * Layers are drawn in this order so the icon sits over the background and the text over both.
	 */
	public void paint(Graphics g){
		super.paint(g);
		drawBackgroundImage(g);
		drawIcon(g);
		drawText(g);
		
		invalidate();
	}
	
	public Dimension getPreferredSize(){
		return currentSize;
	}
	
	/**
	 * Bounds are inclusive: 0.0 and 1.0 are accepted, while 1.5 or -0.1 throws before anything is
	 * stored.
	 */
	public synchronized void setAlpha(float alpha) throws IllegalArgumentException{
		if (alpha < 0.0f || alpha>1.0f){
			throw new IllegalArgumentException("alpha value must between 0.0 and 1.0");
		}
		this.alpha = alpha;
		repaint();
	}
	
	/**
	 * PRESSED_EXIT shows the rollover image. A state without its own path falls back to the
	 * default image, and nothing is drawn when the default path is null or empty.
	 */
	private void drawIcon(Graphics g){
		BufferedImage currentIcon = null;
		//读入图标
		switch (status){
			case DEFAULT:
				if (btnModel.defaultIconPath== null
						|| btnModel.defaultIconPath.length() < 1)
					return;
				currentIcon = btnModel.defaultIcon;
				if (currentIcon == null) {
					currentIcon = IOHelper.readImageFromFile(btnModel.defaultIconPath);
					btnModel.defaultIcon = currentIcon;
				}
				break;
			case ROLLOVER:
				if (btnModel.rolloverIconPath == null
						|| btnModel.rolloverIconPath.length() < 1) {
					break;
				}
				currentIcon = btnModel.rolloverIcon;
				if (currentIcon == null) {
					currentIcon = IOHelper.readImageFromFile(btnModel.rolloverIconPath);
					btnModel.rolloverIcon = currentIcon;
				}
				break;
			case PRESSED:
				if (btnModel.pressedIconPath == null
						|| btnModel.pressedIconPath.length() < 1) {
					break;
				}
				currentIcon = btnModel.pressedIcon;
				if (currentIcon == null) {
					currentIcon = IOHelper.readImageFromFile(btnModel.pressedIconPath);
					btnModel.pressedIcon = currentIcon;
				}
				break;
			case PRESSED_EXIT:
				if (btnModel.rolloverIconPath == null
						|| btnModel.rolloverIconPath.length() < 1) {
					break;
				}
				currentIcon = btnModel.rolloverIcon;
				if (currentIcon == null) {
					currentIcon = IOHelper.readImageFromFile(btnModel.rolloverIconPath);
					btnModel.rolloverIcon = currentIcon;
				}
				break;
			default:
				break;
		}
		if (currentIcon == null) {// 尝试获取默认路径
			if (btnModel.defaultIconPath== null
					|| btnModel.defaultIconPath.length() < 1)
				return;
			currentIcon = btnModel.defaultIcon;
			if (currentIcon == null) {
				currentIcon = IOHelper.readImageFromFile(btnModel.defaultIconPath);
				btnModel.defaultIcon = currentIcon;
			}
		}
		//画图标
		int w = currentIcon.getWidth();
		int h = currentIcon.getHeight();
		// Centres the image with integer division, for example a 40 by 30 button with a 16 by 16
		// icon gives offsets 12 and 7.
		int offsetX = getWidth() / 2 - w / 2;
		int offsetY = getHeight() / 2 - h / 2;
		g.drawImage(currentIcon, offsetX, offsetY, this);
		// Runs after drawBackgroundImage, so when both images are drawn the icon's size wins.
		currentSize = new Dimension(currentIcon.getWidth(), currentIcon.getHeight());
	}
	
	/**
	 * Uses the same per-state lookup, caching and default fallback as drawIcon, but reads the
	 * background paths and image fields.
	 */
	private void drawBackgroundImage(Graphics g) {
		BufferedImage currentIcon = null;
		//读入图标
		switch (status) {
			case DEFAULT:
				if (btnModel.defaultBgIconPath== null
						|| btnModel.defaultBgIconPath.length() < 1)
					break;
				currentIcon = btnModel.defaultBgIcon;
				if (currentIcon == null) {
					currentIcon = IOHelper.readImageFromFile(btnModel.defaultBgIconPath);
					btnModel.defaultBgIcon = currentIcon;
				}
				break;
			case ROLLOVER:
				if (btnModel.rolloverBgIconPath == null
						|| btnModel.rolloverBgIconPath.length() < 1) {
					break;
				}
				currentIcon = btnModel.rolloverBgIcon;
				if (currentIcon == null) {
					currentIcon = IOHelper.readImageFromFile(btnModel.rolloverBgIconPath);
					btnModel.rolloverBgIcon = currentIcon;
				}
				break;
			case PRESSED:
				if (btnModel.pressedBgIconPath == null
						|| btnModel.pressedBgIconPath.length() < 1) {
					break;
				}
				currentIcon = btnModel.pressedBgIcon;
				if (currentIcon == null) {
					currentIcon = IOHelper.readImageFromFile(btnModel.pressedBgIconPath);
					btnModel.pressedBgIcon = currentIcon;
				}
				break;
			case PRESSED_EXIT:
				if (btnModel.rolloverBgIconPath == null
						|| btnModel.rolloverBgIconPath.length() < 1) {
					break;
				}
				currentIcon = btnModel.rolloverBgIcon;
				if (currentIcon == null) {
					currentIcon = IOHelper.readImageFromFile(btnModel.rolloverBgIconPath);
					btnModel.rolloverBgIcon = currentIcon;
				}
				break;
			default:
				break;
		}
		if (currentIcon == null) {// 尝试获取默认路径
			if (btnModel.defaultBgIconPath== null
					|| btnModel.defaultBgIconPath.length() < 1)
				return;
			currentIcon = btnModel.defaultBgIcon;
			if (currentIcon == null) {
				currentIcon = IOHelper.readImageFromFile(btnModel.defaultBgIconPath);
				btnModel.defaultBgIcon = currentIcon;
			}
		}
		//画图标
		int w = currentIcon.getWidth();
		int h = currentIcon.getHeight();
		int offsetX = getWidth() / 2 - w / 2;
		int offsetY = getHeight() / 2 - h / 2;
		g.drawImage(currentIcon, offsetX, offsetY, this);
		currentSize = new Dimension(currentIcon.getWidth(), currentIcon.getHeight());
	}
	
	/**
	 * Skipped when showtext is false or iconName is null or empty. A new bold 12-point font is
	 * built on every paint.
	 */
	private void drawText(Graphics g){
		if(!btnModel.showtext){
			return;
		}
		if(btnModel.iconName==null ||btnModel.iconName.isEmpty()){
			return;
		}
		Font font = new Font("宋体", Font.BOLD, 12);
		FontMetrics fm = this.getFontMetrics(font);		
		Color c= g.getColor();				
		g.setFont(font);
		// Only the PRESSED state takes its colour from the skin; every other state keeps the
		// colour already set on the Graphics.
		if(status == Status.PRESSED){
			g.setColor(SkinFactory.getDefault().getColor("search.font.color"));
		}
		else{
			g.setColor(c);
		}		
		// For a 60 by 30 button, text 24 wide and font height 16, x is (60-24)/2 = 18 and the
		// baseline y is 15+4 = 19.
		g.drawString(btnModel.iconName, (getWidth() - fm.stringWidth(btnModel.iconName)) / 2, getHeight()/2 + fm.getHeight()/4);
		
	}
	
	/**
	 * Does not call the JButton version, so the Action lives only in this field and runs only from
	 * doAction.
	 */
	public void setAction(Action action){
		this.action = action;
	}
	
	/**
	 * Only a left press on an enabled button changes the state.
	 */
	public void mousePressedHander(MouseEvent e){
		if (!isEnabled()){
			return;
		}
		if (!SwingUtilities.isLeftMouseButton(e)){
			return;
		}
		
		status = Status.PRESSED;
		repaint();
		revalidate();
	}
	
	public void mouseReleasedHander(MouseEvent e){
		if (!isEnabled()){
			return;
		}
		if (!SwingUtilities.isLeftMouseButton(e)){
			return;
		}
		// Strict comparisons against the preferred size: with a 20 by 20 image, a release at
		// (10,10) runs the action, but one at (0,5) or (20,5) resets to DEFAULT.
		if (e.getX() >0 && e.getY()>0 && e.getX()<this.getPreferredSize().width && e.getY()<this.getPreferredSize().height) {
			status = Status.ROLLOVER;
			// Exceptions from the action are printed and swallowed, so the repaint below still
			// happens.
			try {
				doAction(e);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}else{
			status = Status.DEFAULT;
		}
		repaint();
		revalidate();
	}
	
	public void mouseEnteredHander(MouseEvent e){
		if (!isEnabled()){
			return;
		}
		// Re-entering after a press restores PRESSED, so dragging out and back keeps the pressed
		// look; any other entry shows ROLLOVER.
		status = status == Status.PRESSED_EXIT ? Status.PRESSED
				: Status.ROLLOVER;

		repaint();
		revalidate();
	}
	
	public void mouseExitedHander(MouseEvent e){
		if (!isEnabled()){
			return;
		}
		// Leaving while pressed records PRESSED_EXIT so a later re-entry can restore PRESSED;
		// every other state returns to DEFAULT.
		status = status == Status.PRESSED ? Status.PRESSED_EXIT
				: Status.DEFAULT;
		
		repaint();
		revalidate();
	}
	
	/**
	 * The ActionEvent copies the mouse event's source, id, time and modifiers, with an empty
	 * command string.
	 */
	private void doAction(MouseEvent e) throws Exception {
		if (!isEnabled()) {
			return;
		}
		if (action != null) {
			ActionEvent ae = new ActionEvent(e.getSource(), e.getID(), "", e.getWhen(), e.getModifiers());
			action.actionPerformed(ae);
		}
	}
	
	/**
	 * Forwards enter, exit, press and release to the handlers above; click, move and drag do
	 * nothing.
	 */
	class Hander implements MouseListener, MouseMotionListener{
		@Override
		public void mouseDragged(MouseEvent e) {
		}

		@Override
		public void mouseMoved(MouseEvent e) {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			mouseEnteredHander(e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			mouseExitedHander(e);			
		}

		@Override
		public void mousePressed(MouseEvent e) {
			mousePressedHander(e);			
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			mouseReleasedHander(e);			
		}
	}
	
	/**
	 * PRESSED_EXIT means the button was pressed and the pointer then left it.
	 */
	public enum Status {
		DEFAULT, ROLLOVER, PRESSED, PRESSED_EXIT;
	}
	
	public TitlebarButtonModel.ButtonModel getBtnModel() {
		return btnModel;
	}
	
}
