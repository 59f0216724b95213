/*
 * A modal, read-only text dialog owned by the main frame that shows the description text passed to
 * its constructor. Its one button closes it.
 */
package com.callebex.tfn.fa.depre;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Category;

public class DepreDlg extends StandardOKCancelDialog  {

	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(getClass());

	String memo = "";

	public DepreDlg(String memo) {
		super(TPMainframe.tpframe, "折旧方法说明", true);
		this.memo = memo ;
	}

	public JComponent createBannerPanel() {

		// Returning null leaves the dialog without a banner area.
		return null;
	}

	@Override
	public void pack() {
		super.pack();
		// Centering follows super.pack() so that it uses the final packed size.
		localCenter();
	}

	private JPanel panel = null;

	public JComponent createContentPanel() {
		
		panel = new JPanel();
		panel.setLayout(new BorderLayout());		
		// The text wraps at the width of the scroll pane and cannot be edited.
		JTextArea jta = new JTextArea();
		jta.setLineWrap(true);
		JScrollPane jsp = new JScrollPane(jta);
		jta.setEditable(false);
		jta.setText(memo);
		panel.add(jsp, BorderLayout.CENTER);
		return panel;
	}

	@Override
	public ButtonPanel createButtonPanel() {

		ButtonPanel bp = new ButtonPanel();
		// The only button is labelled OK but runs onCancel, and it is also the default cancel
		// action, so it and the cancel key close the dialog the same way.
		AbstractAction cancel = new AbstractAction("确定") {

			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};
		JideButton btn = new JideButton(cancel);
		bp.addButton(btn);		
		setDefaultCancelAction(cancel);
		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return bp;
	}

	@Override
	public Dimension getPreferredSize() {
		// A fixed 500 by 350 preferred size means pack() ignores the length of the text.
		return new Dimension(500, 350);
	}
}
