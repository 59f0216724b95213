/*
 * Swing panel for a function-setting dialog. It lays out a replaceable center component above a
 * south strip with a read-only description area, a hits label, and OK and Cancel buttons. It also
 * builds a read-only value field. Subclasses override center() to supply the main content. The
 * text setters queue their updates onto the event dispatch thread with invokeLater. Both buttons
 * go through actionPerformed to onOk or onCancel, and each of these disposes the popup if one was
 * given.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp;

import com.callebex.np.gui.control.CFormlineBreak;
import com.callebex.np.gui.control.CTextArea;
import com.callebex.tfn.rpt.client.report.editor.DlgPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** 函数设置面板
 *
 */
public class FunctionPanel extends JPanel implements ActionListener{
	// 显示命中条目

	private  JLabel hits=null;//命中率

	private JTextField value=null;//值
	private JButton ok=null;//函数确定按钮
	private JButton cancel=null;//取消按钮
	private CTextArea desc=null;//描述信息

	/**
	 * Holds whatever center() returned, so subclasses can reach the component they built.
	 */
	protected Component center = null;//另一个panel

	protected FunctionHelpDlg popup=null;//函数弹出提示

	public FunctionPanel(FunctionHelpDlg popup){
		// init runs before popup is assigned. Any center() or south() override called from here
		// therefore sees popup as null, and any subclass field that is not yet initialized.
		init();
		this.popup =popup;
	}

	protected void init(){
		setLayout(new BorderLayout());
		center = center();
		this.add(center,BorderLayout.CENTER);

		JPanel south = south();
		this.add(south,BorderLayout.SOUTH);
	}

	/**
	 * Placeholder content used unless a subclass overrides it.
	 */
	protected Component center() {
		return new JLabel("test");
	}

	protected JPanel south(){
		JPanel south = new DlgPanel("FunctionPanel_south");
		desc=new CTextArea();
		desc.setCanedit(false);
		desc.setName("desc");

		south.add(desc,new CFormlineBreak());

		hits=new JLabel("");
		hits.setName("hits");
		south.add(hits,new CFormlineBreak());

		value=new JTextField(100);
		value.setEditable(false);
		value.setName("value");

		ok = new JButton("确定");
		ok.setName("ok");
		ok.addActionListener(this);
		south.add(ok);
		cancel = new JButton("取消");
		cancel.addActionListener(this);
		cancel.setName("cancel");
		south.add(cancel);

		// The starting text is queued through setValue, so the field shows it only after the
		// queued task runs on the event thread.
		setValue("100");

		return south;
	}

	public void setValue(final String v){
		// The update is posted to the event dispatch thread rather than run at once, so callers on
		// other threads do not touch the field directly. The new text appears only after the
		// queued task runs.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				value.setText(v);
			}
		});
	}

	public void setHits(final String h){
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				hits.setText(h);
			}
		});

	}

	public void setDesc(final String sDesc){
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				desc.setText(sDesc);

			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		 // Sources are matched by identity. Events from any other source are ignored.
		 if(e.getSource()==ok){
			 onOk();
		 }else if(e.getSource()==cancel){
			 onCancel();
		 }
	}

	protected void onCancel() {
		// Popup may be null when none was passed to the constructor. In that case cancel only
		// prints the parent.
		if(popup!=null)
			popup.dispose();

		System.out.println(this.getParent());
	}

	protected void onOk() {
		//TODO 数据验证
		if(popup!=null)
			popup.dispose();

		System.out.println(this.getParent());
	}

}
