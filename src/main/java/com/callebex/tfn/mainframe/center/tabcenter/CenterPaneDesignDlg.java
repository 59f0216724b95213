/*
 * Shows a CenterPaneDesign in a dialog with a toolbar above and OK and Cancel buttons below.
 * Toolbar commands set the pane's draw type or delete its selected widget; OK saves the pane's
 * layout and marks the dialog accepted, and Cancel closes without saving. Dlglayout places the
 * three parts by fixed heights, and arrow and shortcut keys on the content pane dispatch through
 * KeyMoveAction. Callers read isOk once the dialog has closed.
 */
package com.callebex.tfn.mainframe.center.tabcenter;

import com.callebex.np.gui.control.CDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Dlglayout reads designpane, tb and bottom and skips any that is still null.
 */
public class CenterPaneDesignDlg extends CDialog implements ActionListener {
	CenterPaneDesign designpane = null;
	JToolBar tb = null;
	JPanel bottom = null;
	private Dimension dimension = null;

	public CenterPaneDesignDlg(Frame owner, String path, Dimension dimension) throws HeadlessException {
		super(owner, "窗口设计", true);
		init(path, dimension);
		setHotkey();
	}

	void init(String path, Dimension dimension) {
		Container cp = getContentPane();
		this.dimension = dimension;
		tb = createToolbar();
		designpane = new CenterPaneDesign(path, null, null); // 设计面板
		// Dlglayout always gives the pane this preferred size, so the design area does not grow
		// with the dialog.
		designpane.setPreferredSize(dimension);
		bottom = createBottom();
		// 使用自定义布局可强制容器为一个期望高度
		cp.setLayout(new Dlglayout());
	
		cp.setBackground(Color.white);
		cp.add(tb);
		cp.add(bottom);
		cp.add(designpane);
	}

	// 自定义布局
	class Dlglayout implements LayoutManager {

		/**
		 * Parts are placed by field in layoutContainer, so add and remove keep no list.
		 */
		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		/**
		 * Both hints give a square as wide as the container already is, 0 by 0 before it has a
		 * size.
		 */
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(parent.getWidth(), parent.getWidth());
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(parent.getWidth(), parent.getWidth());
		}

		/**
		 * The toolbar takes the top 32 pixels, the pane sits below it at its preferred size, and
		 * the bottom bar, 32 high, starts 40 pixels above the container's bottom, e.g. 660 to 692
		 * at height 700.
		 */
		public void layoutContainer(Container parent) {
			int x = 0;
			int y = 0;
			if (tb != null) {
				tb.setBounds(x, y, parent.getSize().width, 32);
				y += 32;
			}

			if (designpane != null) 
			{
				designpane.setBounds(x, y, designpane.getPreferredSize().width , designpane.getPreferredSize().height);
			}
			if (bottom != null) {
				y = parent.getSize().height;
				bottom.setBounds(x, y-40, parent.getSize().width, 32);
			}
		}
	}

	/**
	 * Buttons send "ok" and "cancel" to actionPerformed.
	 */
	JPanel createBottom() {
		JPanel jp = new JPanel();
		jp.setBackground(Color.white);
		JButton btn = new JButton("确定");
		btn.setActionCommand("ok");
		btn.addActionListener(this);
		jp.add(btn);

		btn = new JButton("取消");
		btn.setActionCommand("cancel");
		btn.addActionListener(this);
		jp.add(btn);

		return jp;
	}

	// 加入工具条
	JToolBar createToolbar() {
		// 工具栏
		JToolBar tb = new JToolBar();
		tb.setBackground(Color.white);
		// Clearing the toolbar's look-and-feel maps drops its own arrow-key navigation bindings,
		// so those keys can reach the content pane's bindings from setHotkey.
		SwingUtilities.replaceUIActionMap(tb, null);
		SwingUtilities.replaceUIInputMap(tb, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);

		JButton btn = null;
		btn = new JButton("添加节点");
		// Each button's label is its action command, which actionPerformed matches.
		btn.setActionCommand("添加节点");
		btn.addActionListener(this);
		tb.add(btn);

		btn = new JButton("画线");
		btn.setActionCommand("画线");
		btn.addActionListener(this);
		tb.add(btn);

		btn = new JButton("画箭头");
		btn.setActionCommand("画箭头");
		btn.addActionListener(this);
		tb.add(btn);

		btn = new JButton("删除");
		btn.setActionCommand("删除");
		btn.addActionListener(this);
		tb.add(btn);

		return tb;
	}

	@Override
	public Dimension getPreferredSize() {
		// pack uses this, so the dialog opens at screen size less 20 pixels of height, e.g. 1920
		// by 1060 on a 1920 by 1080 screen.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		dim.height -= 20;
		return dim;
	}

	/**
	 * Stays false unless OK was pressed.
	 */
	boolean ok = false;

	public void actionPerformed(ActionEvent e) {
		// The draw-type chain and the delete, ok and cancel chain are separate; a draw type stays
		// on the pane until a widget is drawn.
		if (e.getActionCommand().equals("画线")) {
			designpane.setDrawTypeFlag(CenterPaneWidgetInfo.TYPE_LINE);
		} else if (e.getActionCommand().equals("画箭头")) {
			designpane.setDrawTypeFlag(CenterPaneWidgetInfo.TYPE_ARROWHEAD);
		}
		if (e.getActionCommand().equals("删除")) {
			designpane.deleteComponent();
		}  else if (e.getActionCommand().equals("ok")) {
			ok = true;
			// The save runs before dispose; a failure is printed inside saveformconfig and the
			// dialog still closes.
			designpane.saveformconfig();
			dispose();
		} else if (e.getActionCommand().equals("cancel")) {
			ok = false;
			dispose();
		}
	}

	public boolean isOk() {
		return ok;
	}
	
	void setHotkey()
	{
		// Bindings use the content pane's ancestor-of-focused map, so keys work while focus is
		// anywhere inside it; shift variants get names ending in 1.
		Container cp = this.getContentPane();
		InputMap im = ((JComponent)cp).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); 
		ActionMap am = ((JComponent)cp).getActionMap(); 
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0,false),"moveright");    
        am.put("moveright",new KeyMoveAction("moveright"));  
        
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0,false),"moveleft");    
        am.put("moveleft",new KeyMoveAction("moveleft"));  
        
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0,false),"moveup");    
        am.put("moveup",new KeyMoveAction("moveup"));  
        
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0,false),"movedown");    
        am.put("movedown",new KeyMoveAction("movedown"));
        
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,InputEvent.SHIFT_MASK,false),"moveright1");    
        am.put("moveright1",new KeyMoveAction("moveright1"));  

        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,InputEvent.SHIFT_MASK,false),"moveleft1");    
        am.put("moveleft1",new KeyMoveAction("moveleft1"));  
        
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,InputEvent.SHIFT_MASK,false),"moveup1");    
        am.put("moveup1",new KeyMoveAction("moveup1"));        
        
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,InputEvent.SHIFT_MASK,false),"movedown1");    
        am.put("movedown1",new KeyMoveAction("movedown1"));  
        
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A,InputEvent.CTRL_MASK,false),"selectall");
        am.put("selectall",new KeyMoveAction("selectall"));
        
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z,InputEvent.CTRL_MASK,false),"undo");
        am.put("undo",new KeyMoveAction("undo"));
	}

	/**
	 * One name serves as display name and action command; actionPerformed dispatches on the
	 * command.
	 */
	class KeyMoveAction extends AbstractAction
	{
		public KeyMoveAction(String name)
		{
			super(name);
			// Key bindings put this value in the event's action command, which is what the
			// branches below compare.
			super.putValue(Action.ACTION_COMMAND_KEY,name);
		}
		public void actionPerformed(ActionEvent e)
		{
			String cmd = e.getActionCommand();
			if(cmd.equals("moveright"))
			{
				moveRight();
			}else if(cmd.equals("moveleft"))
			{
				moveLeft();
			}else if(cmd.equals("moveup"))
			{
				moveUp();
			}else if(cmd.equals("movedown"))
			{
				moveDown();
			}else if(cmd.equals("moveright1"))
			{
				moveRight1();
			}else if(cmd.equals("moveleft1"))
			{
				moveLeft1();
			}else if(cmd.equals("moveup1"))
			{
				moveUp1();
			}else if(cmd.equals("movedown1"))
			{
				moveDown1();
			}
		}
	}
	void moveLeft()
	{
		
	}
	void moveRight()
	{
		
	}
	void moveUp()
	{
		
	}
	void moveDown()
	{
		
	}
	void moveLeft1()
	{
		
	}
	void moveRight1()
	{
		
	}
	void moveUp1()
	{
		
	}
	void moveDown1()
	{
		
	}
	
	/**
	 * Opens the dialog with no owner and a 200 by 150 pane on a fixed layout path, then reads isOk
	 * after setVisible returns.
	 */
	public static void main(String[] args)
	{
		String path = "/com/callebex/tfn/mainframe/center/主控台.采购管理.json";
		
		CenterPaneDesignDlg dlg = new CenterPaneDesignDlg(null, path, new Dimension(200, 150));

		dlg.pack();
		dlg.setVisible(true);
		if (!dlg.isOk()) {
			return;
		}
	}
}
