/*
 * Draws a title-bar search box from three pieces laid side by side: a left cap image, a text field
 * painted over a stretched background image, and an image button on the right. SearchLayoutManager
 * finds the pieces by child index, so the add order in init (left, field, right) must be kept.
 * main opens a frame that shows the panel on its own.
 */
package com.callebex.tfn.mainframe.titlebar;

import com.callebex.tfn.mainframe.help.ImageMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TitleSearchPanel extends JPanel {

	private static final long serialVersionUID = -823395307978589200L;
	private LeftImage leftImage;
	private RightImage rightImage;
	private SearchLayoutManager searchlayoutmanager;
	private SearchTextField searchTextField;
	
	public TitleSearchPanel() {
		init();
	}

	private void init() {
		setOpaque(false);
		leftImage = new LeftImage();
		rightImage = new RightImage();
		searchTextField = new SearchTextField();
		searchlayoutmanager = new SearchLayoutManager();
		add(leftImage);
		add(searchTextField);
		add(rightImage);
		// The layout is set after the children are added, and it reads them by index 0, 1 and 2.
		setLayout(searchlayoutmanager);
	}

	class LeftImage extends JPanel {
		private static final long serialVersionUID = 2981856437513293955L;

		public LeftImage() {
			setPreferredSize(new Dimension(11, 24));
			setOpaque(false);
		}

		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			BufferedImage titlebar_left = ImageMap.getInstance().getImage(
					ImageMap.titlebar_left_path);
			g2.drawImage(titlebar_left, 0, 0, titlebar_left.getWidth(),
					titlebar_left.getHeight(), this);
		}
	}
	
	class RightImage extends JButton {
		private static final long serialVersionUID = 1011289929987569338L;
		
		public RightImage() {
			setPreferredSize(new Dimension(25, 24));
			setOpaque(false);
		}

		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			BufferedImage titlebar_ssan = ImageMap.getInstance().getImage(ImageMap.titlebar_ssan_path);
			// The image is drawn from x = -6, so its leftmost 6 pixels fall outside the button and
			// are clipped.
			g2.drawImage(titlebar_ssan, -6, 0, titlebar_ssan.getWidth(), titlebar_ssan.getHeight(), this);
			
		}
	}
	
	class SearchTextField extends JTextField {
		private static final long serialVersionUID = 6177859651452668169L;

		public SearchTextField() {
			super("搜索", 10);
			setOpaque(false);
		}

		/**
		 * The empty override suppresses the text field's default border, so only the background
		 * image frames the text.
		 */
		@Override
		protected void paintBorder(Graphics g) {
			
		}

		@Override
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			BufferedImage titlebar_ssl = ImageMap.getInstance().getImage(
					ImageMap.titlebar_ssl_path);
			// The background is stretched to the fixed 100-pixel width before super.paint draws
			// the text on top.
			g2.drawImage(titlebar_ssl, 0, 0, getPreferredSize().width,
					titlebar_ssl.getHeight(), this);
			super.paint(g);
		}

		public Dimension getPreferredSize() {
			return new Dimension(100, 24);
		}
	}
	
	class SearchLayoutManager implements LayoutManager{

		@Override
		public void addLayoutComponent(String name, Component comp) {
			
		}

		/**
		 * Places the children left to right, each at the panel's preferred height of 24. The left
		 * cap sits at x 0 with width 11 and the field at x 11 with width 100. The button goes at
		 * 11 + 100 - 2 = 109 with width 25, so it overlaps the field by 2 pixels.
		 */
		@Override
		public void layoutContainer(Container parent) {
			Component leftimage = parent.getComponent(0);
			if(leftimage!=null)
				leftimage.setBounds(0, 0, (int) leftimage.getPreferredSize().getWidth(), 
						(int)parent.getPreferredSize().getHeight());
			
			Component searchTextfield = parent.getComponent(1);
			if(searchTextfield!=null)
				searchTextfield.setBounds(leftimage.getWidth(), 0, 
						(int) searchTextfield.getPreferredSize().getWidth(), 
						(int)parent.getPreferredSize().getHeight());
			
			Component rightImage = parent.getComponent(2);
			if(rightImage!=null)
				rightImage.setBounds(leftimage.getWidth()+searchTextfield.getWidth()-2, 0, 
						(int) rightImage.getPreferredSize().getWidth(), 
						(int)parent.getPreferredSize().getHeight());
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			// Minimum and preferred sizes are both fixed at 180x24 and do not depend on the
			// children.
			return new Dimension(180, 24);
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(180, 24);
		}

		@Override
		public void removeLayoutComponent(Component comp) {
			
		}
		
	}
	
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		JPanel p = new TitleSearchPanel();
		frame.setSize(400, 300);
		frame.add(p, BorderLayout.NORTH);
		frame.setVisible(true);
	}
}
