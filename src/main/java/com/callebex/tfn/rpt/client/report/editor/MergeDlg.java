/*
 * Offers four ways to merge or unmerge the selected cells of a DesignerIF, plus a button that
 * closes without changing anything. Each merge button calls the matching designer method and then
 * closes through onOk. setDesigner must be called before any button is pressed, because
 * actionPerformed calls designer directly. The constructors all forward to the matching base
 * constructor and then run init, so every form builds the same content.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.np.gui.control.CDialogOkcancel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * 用于合并方式的选择
 * 全部合并
 * 取消合并
 * 按行合并
 * 按列合并 
 */
public class MergeDlg extends CDialogOkcancel{

	/**
	 * contentPanel is assigned by its field initializer after super() returns and before init
	 * runs, so init can install it in every constructor.
	 */
	public MergeDlg() throws HeadlessException {
		init();
	}

	public MergeDlg(Dialog owner) throws HeadlessException {
		super(owner);
		init();
	}

	public MergeDlg(Dialog owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		init();
	}

	public MergeDlg(Dialog owner, String title)	throws HeadlessException {
		super(owner, title);
		init();
	}

	public MergeDlg(Frame owner, String title) throws HeadlessException {
		super(owner, title);
		init();
	}

	public MergeDlg(Dialog owner, String title, boolean modal)	throws HeadlessException {
		super(owner, title, modal);
		init();
	}

	public MergeDlg(Frame owner, String title, boolean modal)	throws HeadlessException {
		super(owner, title, modal);
		init();
	}

	public MergeDlg(Dialog owner, String title, boolean modal,GraphicsConfiguration gc) throws HeadlessException {
		super(owner, title, modal, gc);
		init();
	}

	public MergeDlg(Frame owner, String title, boolean modal,GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		init();
	}

	public MergeDlg(Frame owner) {
		super(owner);
		init();
	}

	public MergeDlg(Frame owner, boolean modal) {
		super(owner, modal);
		init();
	}
	
	
	
	private JPanel contentPanel = new JPanel();//内容面板,client area
	/**
	 * Null until setDesigner is called.
	 */
	private DesignerIF designer;
	
	private JButton merge;
	private JButton unmerge;
	private JButton mergebyrow;
	private JButton mergebycol;
	private JButton cancel;

	/**
	 * 初始化方法
	 */
	public void init() {
		// The title is set here after super(), so any title passed to a constructor is replaced.
		this.setContentPane(contentPanel);
		this.setTitle("合并单元格");
		this.setPreferredSize(new Dimension(300, 150));
		contentPanel.setLayout(new GridBagLayout());
		//初始化组件
		merge=new JButton("全部合并");
		unmerge=new JButton("取消合并");
		mergebyrow=new JButton("按行合并");
		mergebycol=new JButton("按列合并");
		cancel=new JButton("放弃");
		
		merge.addActionListener(this);
		unmerge.addActionListener(this);
		mergebyrow.addActionListener(this);
		mergebycol.addActionListener(this);
		cancel.addActionListener(this);
		
		// Lays out a 2x2 block of merge buttons in columns 0 and 1, with the close button in
		// column 2 of row 1. Each cell has 5 pixels above and below, 10 on the left and 12 on the
		// right.
		contentPanel.add(merge,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(5, 10, 5, 12), 0, 0));
		contentPanel.add(unmerge,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(5, 10, 5, 12), 0, 0));
		contentPanel.add(mergebyrow,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(5, 10, 5, 12), 0, 0));
		contentPanel.add(mergebycol,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(5, 10, 5, 12), 0, 0));
		contentPanel.add(cancel,
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(5, 10, 5, 12), 0, 0));
		
		
		
		super.localCenter();
	}

	/**
	 * Dispatches by source. Each merge button calls its designer method before onOk; the close
	 * button calls onOk without any designer call. Events from any other source go to the base
	 * handler.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==merge){
			designer.merge();
			onOk();
		}else if(e.getSource()==unmerge){
			designer.unmerge();
			onOk();
		}else if(e.getSource()==mergebyrow){
			designer.mergebyrow();
			onOk();
		}else if(e.getSource()==mergebycol){
			designer.mergebycol();
			onOk();
		}else if(e.getSource()==cancel){
			onOk();
		}else{
			super.actionPerformed(e);
		}
	}

	/**
	 * 用户按取消后执行的任务
	 */
	protected void onCancel() {
		super.onCancel();
	}

	/**
	 * 用户按确定后执行的任务
	 */
	public void onOk() {
		super.onOk();
	}

	public DesignerIF getDesigner() {
		return designer;
	}

	public void setDesigner(DesignerIF designer) {
		this.designer = designer;
	}
	
	
	

}
