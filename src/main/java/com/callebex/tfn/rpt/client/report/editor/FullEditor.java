/*
 * Builds the report editing panel: a toolbar on top (left out when the report is read-only), a
 * DesignPanel in design mode in the center, and a strip of tab buttons at the bottom. Construction
 * registers the toolbar and then the editor itself with the ClientContext designer, so the
 * designer can later call update() and the two toolbar toggles. Ctrl shortcuts are bound through
 * the input and action maps, and each one forwards by name to the designer or the command factory.
 * update() rebuilds the tab buttons from the model outside design mode, marking the current tab in
 * red.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.ide.swing.JideBoxLayout;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tfn.rpt.client.report.model.TabDesc;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;
import com.callebex.tfn.rpt.client.report.nreport.event.ReportEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

// 整个编辑器展现, 带有按钮
// showtoolbargs/showtoolbarcy 用于显示/隐藏工具条
public class FullEditor extends JPanel implements FullEditorIF {
	ToolBarPanel toobar;
	DesignPanel cellPanel;
    
	public DesignPanel getCellPanel() {
		return cellPanel;
	}
	JPanel buttonPanel=new JPanel();
	
	public FullEditor(){
		// init() runs before the background is set, so the panel's colour is applied after its
		// children are added.
		init();
		setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
	}
	private void init(){
		setLayout(new BorderLayout(3, 5));
		cellPanel = new DesignPanel();
		// 设置为设计模式，可以拖拽
		cellPanel.setDesigner();
		
		toobar = new ToolBarPanel();
        // The toolbar is registered with the designer even when it is not added to the panel, so
        // the designer always holds a toolbar view.
        ClientContext.getDesigner().setToolBarView(toobar);
        if (!ClientContext.getReport().isRead()){
        	add(toobar,BorderLayout.NORTH);
        }
		add(cellPanel,BorderLayout.CENTER);
		new JideBoxLayout(this, 2, 5);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		add(buttonPanel,BorderLayout.SOUTH);
		// A height of 26 shows one row of tab buttons; update() sets the height to 0 in design
		// mode to collapse the strip.
		buttonPanel.setPreferredSize(new Dimension(200,26));
		buttonPanel.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
		addHotKey();
		// Registration comes before update() so the designer already holds this editor when the
		// first tab buttons are built.
		ClientContext.getDesigner().setFullEditorIF(this);
		update();
	}
    public ToolBarPanel getToobar(){
    	return toobar;
    }
	
	private void addHotKey(){
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the shortcuts fire while focus is on any child,
		// such as the design panel.
		InputMap im = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        add(im, KeyEvent.VK_C,"copy");
        add(im,KeyEvent.VK_X,"cut");
        add(im,KeyEvent.VK_V,"paste");
        add(im,KeyEvent.VK_Z,"undo");
        add(im,KeyEvent.VK_Y,"redo");
        add(im,KeyEvent.VK_N,"new");
        add(im,KeyEvent.VK_O,"open");
        add(im,KeyEvent.VK_S,"save");
        add(im,KeyEvent.VK_D,"del");
        add(im,KeyEvent.VK_F,"find");
	}
	private void add(InputMap im,int key,String name){
		// Ctrl plus the key, firing on press (released is false). The same name is the InputMap
		// value and the ActionMap key, which links the stroke to its KeyHander.
		KeyStroke ctrlkey = KeyStroke.getKeyStroke(key,InputEvent.CTRL_MASK,false);
        im.put(ctrlkey, name);		
        getActionMap().put(name,new KeyHander(name));
	}
	/**
	 * Chooses the designer or command-factory call by comparing the name string; a name with no
	 * branch does nothing.
	 */
	class KeyHander extends AbstractAction{
		String name;
		public KeyHander(String name) {
		    this.name=name;
		}
		public void actionPerformed(ActionEvent e) {
			if (name.equals("copy"))
				ClientContext.getDesigner().copy();
			else if (name.equals("cut"))
				ClientContext.getDesigner().cut();
			else if (name.equals("paste"))
				ClientContext.getDesigner().paste();
			else if (name.equals("undo"))
				ClientContext.getCommandFactory().undo();
			else if (name.equals("redo"))
				ClientContext.getCommandFactory().redo();
			else if (name.equals("new"))
			     ClientContext.getDesigner().donew();
			else if (name.equals("open"))
			     ClientContext.getDesigner().open();
			else if (name.equals("save"))
			     ClientContext.getDesigner().save();
			else if (name.equals("del"))
				ClientContext.getDesigner().clear();
			else if (name.equals("find"))
				ClientContext.getDesigner().dofindandreplace();
				
		}
		
	}
	// 更新tab页按钮, 设计模式下不显示按钮
	public void update(){
		// In design mode the old buttons are not removed; only the strip's preferred height drops
		// to 0.
		if (!ClientContext.getReport().isDesign()) {
			buttonPanel.removeAll();
			buttonPanel.validate();
			// i follows the order of getTabs(), so the third tab gets index 2, the same index
			// passed to setCurrentTabIdx when its button is clicked.
			int i = 0;
			for(TabDesc tab : ClientContext.getModel().getTabs()){
			    JideButton btn = createButton(tab.getName(),i);
			    buttonPanel.add(btn);
			    i++;
			}
			buttonPanel.setPreferredSize(new Dimension(200,26));
		} else {
			buttonPanel.setPreferredSize(new Dimension(200,0));
		}
		super.validate();		
	}	
	private JideButton createButton(String name,final int i){
	    JideButton btn = new JideButton(name);
	    // The current index is read once, when the button is made, so the red mark moves only when
	    // update() runs again.
	    int s = ClientContext.getModel().getCurrentIndex();
	    if(i == s){
	        btn.setForeground(Color.red);
	    }
	    btn.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e) {
	            ClientContext.getDesigner().setCurrentTabIdx(i);
	        }   
	    });
	    return btn;
	}
	public void onEvent(ReportEvent reportEvent) {
		
	}

/**
 * Flips the main toolbar's visibility; invalidate, revalidate and repaint make the layout take or
 * give back its space.
 */
public void showtoolbarcy() {
	if (toobar.toolbar.isVisible()) {
		toobar.toolbar.setVisible(false);
	} else {
		toobar.toolbar.setVisible(true);
	}
	this.invalidate();  
    this.revalidate();
    this.repaint();
}

/**
 * Same as showtoolbarcy, but for the style toolbar.
 */
public void showtoolbargs() {
	if (toobar.styletoolbar.isVisible()) {
		toobar.styletoolbar.setVisible(false);
	} else {
		toobar.styletoolbar.setVisible(true);
	}
	this.invalidate();  
    this.revalidate();
    this.repaint();
}
	
}
