/*
 * Top-level report editor panel that stacks a toolbar, the design grid and a row of period tab
 * buttons, and wires each of them to a shared DesignerIF. Construction registers the grid, toolbar
 * and this editor with the designer, then calls update, which reads the designer's report. Ctrl
 * shortcuts and tab buttons only forward to designer methods, so editing state lives in the
 * designer and the report.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.ide.swing.JideBoxLayout;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * <p>
 *Title:FullEditor.java
 * </p> 报表全体编辑器
 *
 */
public class FullEditor extends JPanel  implements FullEditorIF {
	DesignerIF designer;
	Report report;
	ToolBarPanel toobar;
	DesignPanel cellPanel;
	public DesignPanel getCellPanel() {
		return cellPanel;
	}

	JPanel buttonPanel=new JPanel();

	public FullEditor(DesignerIF designer,Report report) {
		super();
		this.designer=designer;
		this.report=report;
		init();		
		
		this.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));

	}
	private void init() {
		setLayout(new BorderLayout(3,10));
		cellPanel=new DesignPanel(report);
		cellPanel.setDesigner(designer);
		
		toobar=new ToolBarPanel(designer,report);
		designer.setToolBarView(toobar);
		// Read-only reports get no toolbar, although the designer still holds it.
		if(!report.isRead())
			add(toobar,BorderLayout.NORTH);
		add(cellPanel,BorderLayout.CENTER);
		new JideBoxLayout(this,BoxLayout.LINE_AXIS,5);
		this.buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		add(buttonPanel,BorderLayout.SOUTH);
		addHotKey();
		// Registration must come before update, which rebuilds the tab buttons from
		// designer.getReport().
		designer.setFullEditorIF(this);
		update();
	}
	private void addHotKey()
	{
		// Bindings on this map fire whenever any component inside the editor has focus.
		InputMap im=this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		add(im,KeyEvent.VK_C,"copy");	//复制
		add(im,KeyEvent.VK_X,"cut");	//剪切
		add(im,KeyEvent.VK_V,"paste");	//粘贴
		add(im,KeyEvent.VK_Z,"undo");	//撤销
		add(im,KeyEvent.VK_Y,"redo");	//重做
		add(im,KeyEvent.VK_N,"new");	//新建
		add(im,KeyEvent.VK_O,"open");	//打开
		add(im,KeyEvent.VK_S,"save");	//保存

		
	}
	private void add(InputMap im,int key,String name)
	{
		// The binding triggers on key press with Ctrl held. The same name links the input map
		// entry to its KeyHander in the action map.
		KeyStroke ctrlkey=KeyStroke.getKeyStroke(key,KeyEvent.CTRL_MASK,false);
		im.put(ctrlkey,name);
		this.getActionMap().put(name, new KeyHander(name));
	}
	
	
	public DesignerIF getDesigner() {
		return designer;
	}
	public void setDesigner(DesignerIF designer) {
		this.designer = designer;
	}
	public Report getReport() {
		return report;
	}
	public void setReport(Report report) {
		this.report = report;
	}
	
	/**
	 * 快捷键动作处理
	 *
	 */
	class KeyHander extends AbstractAction
	{
		String name;
		public KeyHander(String name) {
			this.name=name;
			
		}
		public void actionPerformed(ActionEvent e) {
			// Names not listed here are ignored; they match the ones registered in addHotKey.
			if(name.equals("copy"))
				designer.copy();
			else if(name.equals("cut"))
				designer.cut();
			else if(name.equals("paste"))
				designer.paste();
			else if(name.equals("undo"))
				designer.getUndoRedoManager().undo();
			else if(name.equals("redo"))
				designer.getUndoRedoManager().redo();
			else if(name.equals("new"))
				designer.donew();
			else if(name.equals("open"))
				designer.open();
			else if(name.equals("save"))
				designer.save();
		}
		
	}
	
	public void update()
	{
		// The report is re-read from the designer so that a replaced report is picked up. In
		// design mode the buttons are simply cleared.
		report=designer.getReport();
		if(!report.isDesign())
		{

			buttonPanel.removeAll();

			super.validate();
			JideButton btn;
			// Monthly reports get twelve buttons labelled 1 to 12 with tab indexes 0 to 11, and
			// the button matching getCurrentTabIndex starts selected. Yearly reports and any other
			// type get none.
			if(report.getReportType().equals("月报")){
				for(int i=0;i<12;i++)
				{
					btn=createButton((i+1)+"月",i);

					if(i==report.getCurrentTabIndex())
						btn.setSelected(true);
					buttonPanel.add(btn);
				}

			}
			else if(report.getReportType().equals("半年报"))
			{
				btn=createButton("上半年",0);
				if(report.getCurrentTabIndex()==0)
					btn.setSelected(true);
				buttonPanel.add(btn);
				
				btn=createButton("下半年",1);
				if( 1==report.getCurrentTabIndex())
					btn.setSelected(true);
				buttonPanel.add(btn);
				
			}
			else if(report.getReportType().equals("年报"))
			{
				
			}
			else if(report.getReportType().equals("季报"))
			{
				for(int i=0;i<4;i++)
				{
					// For example, a current tab index of 2 selects the third-quarter button.
					btn=createButton((i+1)+"季度",i);
					if(i==report.getCurrentTabIndex())
						btn.setSelected(true);
					buttonPanel.add(btn);
				}
			}
			
		}
		else
		{
			this.buttonPanel.removeAll();
		}
			
		
		super.validate();
	}
	/**
	 * i is final so the listener can capture it, and each click switches the designer to that tab
	 * index.
	 */
	private JideButton createButton(String name,final int i)
	{
		JideButton btn=new JideButton(name);
		btn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				designer.setCurrentTabIdx(i);
			}
		});
		
		return btn;
	}
}
