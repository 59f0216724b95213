/*
 * Modal progress dialog that shows streamed messages in a text area while a calculation runs and
 * will not close until setCanClose(true) is called. At first the window close box does nothing and
 * the close button is disabled. setCanClose(true) switches the close operation to dispose, then
 * enables and focuses the button on the event thread. appendMessage queues each text update
 * through SwingUtilities.invokeLater, so the text area is only touched on the event thread.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.np.gui.skin.SkinFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class CalcWaitingDialog extends StandardDialog{

	boolean canClose=false;
	JTextArea textarea;
	private JButton cancelButton;
	
	public CalcWaitingDialog(Frame owner, String title) throws HeadlessException {
		super(owner, title, true);
		// DO_NOTHING_ON_CLOSE keeps the window's close box from dismissing the dialog until
		// setCanClose(true) replaces it with DISPOSE_ON_CLOSE.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}

	@Override
	public JComponent createBannerPanel() {
		return null;
	}

	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel=new ButtonPanel(0);
		// close action, only effective once closing is allowed
		AbstractAction closeaction=new AbstractAction("关闭"){
			public void actionPerformed(ActionEvent e) {
				if(!isCanClose()){
					hashide=false;
					return;
				}
				setVisible(false);
				dispose();
			}
		};
		cancelButton=new JButton(closeaction);
		cancelButton.setName("CANCEL");
		cancelButton.setEnabled(isCanClose());
		buttonPanel.addButton(cancelButton, "CANCEL");
		// The same action is registered as default, default-cancel and root-pane default button,
		// so every keyboard path runs the same canClose check.
		setDefaultCancelAction(closeaction);
		setDefaultAction(closeaction);
		getRootPane().setDefaultButton(cancelButton);
		buttonPanel.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
		return buttonPanel;
	}
	
	
	@Override
	public JComponent createContentPanel() {
		// Text area sized at 100 rows by 50 columns, with wrapping at word boundaries so long
		// messages do not scroll sideways.
		textarea=new JTextArea(100,50);
		textarea.setWrapStyleWord(true);
		textarea.setLineWrap(true);
		textarea.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
		JPanel pane=new JPanel();
		pane.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
		pane.add(textarea);
		pane.setPreferredSize(new Dimension(300,30));
		return pane;
	}

	@Override
	public void pack() {
		// Forces the 300x30 preferred size on every pack before laying out, then centres the
		// dialog.
		setPreferredSize(new Dimension(300,30));
		super.pack();
		localCenter();
	}
	

	public boolean isCanClose() {
		return canClose;
	}

	public void setCanClose(boolean canClose) {
		this.canClose = canClose;
		if(canClose){
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			hashide=false;
			// cancelButton is assigned in createButtonPanel, so this runnable relies on that
			// having run. invokeLater keeps the Swing update on the event thread.
			Runnable r=new Runnable(){
				public void run(){
					cancelButton.setEnabled(isCanClose());
					cancelButton.invalidate();
					cancelButton.validate();
					cancelButton.requestFocus();
				}
			};
			SwingUtilities.invokeLater(r);
		}
	}
	
	/**
	 * Once the text passes 32000 characters and notclear is false, the area is emptied first. For
	 * example, at length 32001 the message then lands at offset 0. The message plus CRLF is
	 * inserted at the end, and the caret moves to the new end so the view follows the latest line.
	 */
	public void appendMessage(String msg,boolean notclear){
		final String tmp_msg=msg;
		Runnable r =new Runnable(){
			public void run(){
				int l=textarea.getText().length();
				if(l>32000&&!notclear){
					textarea.setText("");
					l=textarea.getText().length();
				}
				textarea.replaceRange(tmp_msg+"\r\n",l,l);
				l=textarea.getText().length();
				textarea.getCaret().setDot(l);
			}
		};
		SwingUtilities.invokeLater(r);
	}
	
	/**
	 * Stand-alone demo that shows the dialog in its non-closable state.
	 */
	public static void main(String[] args){
		CalcWaitingDialog dlg = new CalcWaitingDialog(null, "请等");
		dlg.pack();
		dlg.setCanClose(false);
		dlg.setVisible(true);
		
	}
	
}
