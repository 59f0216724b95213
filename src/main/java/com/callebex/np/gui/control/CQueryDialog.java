package com.callebex.np.gui.control;

import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * 条件输入对话框: a form of the condition lines and the query and cancel buttons; isConfirm tells
 * whether the query button closed it. In simple mode each line has a row of its own.
 */
public class CQueryDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private boolean simplemode = false;
	private boolean confirm = false;

	public CQueryDialog(Frame owner, String title) {
		super(owner, title, true);
	}

	public void setSimplemode(boolean simplemode) {
		this.simplemode = simplemode;
	}

	public boolean isConfirm() {
		return confirm;
	}

	/**
	 * The text of the query button.
	 */
	protected String getQuerybuttontext() {
		return "查询";
	}

	/**
	 * Builds the form of the condition lines.
	 */
	protected void initControl(Querycond querycond) {
		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout());
		JPanel form = simplemode ? new JPanel(new GridLayout(0, 1, 0, 4)) : new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; i < querycond.size(); i++) {
			Querycondline line = querycond.get(i);
			DBColumnDisplayInfo col = line.getDbcolumndisplayinfo();
			JPanel jp = new JPanel(new FlowLayout(FlowLayout.LEFT));
			jp.add(col.getLabel());
			jp.add(col.getEditComponent());
			form.add(jp);
		}
		getContentPane().add(form, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btn = new JButton(getQuerybuttontext());
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm = true;
				dispose();
			}
		});
		buttons.add(btn);
		getRootPane().setDefaultButton(btn);
		btn = new JButton("取消");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm = false;
				dispose();
			}
		});
		buttons.add(btn);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}
}
