/*
 * A small dialog whose buttons apply a cell-merge operation through a DesignerIF. Every
 * constructor passes its arguments to the superclass and then calls init, which lays out five
 * buttons and registers this dialog as their listener. actionPerformed calls the matching designer
 * method and then onOk. setDesigner must be called before any of the four merge buttons is
 * pressed, because the designer is used without a null check.
 */
package com.callebex.tfn.gl.client.report.editor;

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

public class MergeDlg extends CDialogOkcancel {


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


	public MergeDlg(Dialog owner, String title) throws HeadlessException {
		super(owner, title);
		init();
	}


	public MergeDlg(Frame owner, String title) throws HeadlessException {
		super(owner, title);
		init();
	}


	public MergeDlg(Dialog owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
		init();
	}


	public MergeDlg(Frame owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
		init();
	}


	public MergeDlg(Dialog owner, String title, boolean modal,
			GraphicsConfiguration gc) throws HeadlessException {
		super(owner, title, modal, gc);
		init();
	}


	public MergeDlg(Frame owner, String title, boolean modal,
			GraphicsConfiguration gc) {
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
 
	


	/**
	 * Created by the field initializer, which runs after the superclass constructor but before any
	 * constructor body calls init, so init always finds it.
	 */
	private JPanel contentPanel = new JPanel();
	private DesignerIF designer;

	private JButton merge;
	private JButton unmerge;
	private JButton mergebyrow;
	private JButton mergebycol;
	private JButton cancel;
	
	
	
	public void  init(){
		this.setContentPane(contentPanel);
		this.setTitle("合并单元格");
		this.setPreferredSize(new Dimension(300,150));
		contentPanel.setLayout(new GridBagLayout());
		this.merge = new JButton("全部合并");
		this.unmerge = new JButton("取消合并");
		this.mergebyrow = new JButton("按行合并");
		this.mergebycol = new JButton("按列合并");
		this.cancel = new JButton("放弃");
		this.merge.addActionListener(this);
		this.unmerge.addActionListener(this);
		this.mergebyrow.addActionListener(this);
		this.mergebycol.addActionListener(this);
		this.cancel.addActionListener(this);
		// Row 0 holds merge-all and unmerge in columns 0 and 1. Row 1 holds merge-by-row and
		// merge-by-column in columns 0 and 1, with the abandon button alone in column 2. All five
		// buttons share the same insets and fill BOTH.
		this.contentPanel.add(merge,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(5,10,5,12),0,0));
		this.contentPanel.add(unmerge,new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(5,10,5,12),0,0));
		this.contentPanel.add(mergebyrow,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(5,10,5,12),0,0));
		this.contentPanel.add(mergebycol,new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(5,10,5,12),0,0));
		this.contentPanel.add(cancel,new GridBagConstraints(2,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(5,10,5,12),0,0));
		// Centering comes after the preferred size and the content have been set.
		super.localCenter();
	}
	
	
	
	/**
	 * Events are matched by source. Each merge button runs its designer operation and then goes
	 * through onOk, and the abandon button also goes through onOk without touching the designer.
	 * Any other source falls back to the superclass handler.
	 */
	@Override
	public void actionPerformed(ActionEvent e){
		if(e.getSource()==this.merge){
			this.designer.merge();
			this.onOk();
		}
		else if(e.getSource() == this.unmerge){
			this.designer.unmerge();
			this.onOk();
		}
		else if(e.getSource() == this.mergebyrow){
			this.designer.mergebyrow();
			this.onOk();
		}
		else if(e.getSource() == this.mergebycol){
			this.designer.mergebycol();
			this.onOk();
		}
		else if(e.getSource() == this.cancel)
			this.onOk();
		else
			super.actionPerformed(e);
		
	}



	@Override
	protected void onCancel() {
		super.onCancel();
	}



	/**
	 * Widens access from protected to public; the body only delegates.
	 */
	@Override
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
