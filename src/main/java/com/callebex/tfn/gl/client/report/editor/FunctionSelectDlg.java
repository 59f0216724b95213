/*
 * First step of a function wizard. A list of function classes drives a list of function names, and
 * the selected name decides whether the main button reads "下一步" (the function takes parameters) or
 * "完成" (it takes none). With parameters, the button opens FunctionHelpDlg pre-filled with the
 * arguments found for that function in value; on that dialog's OK it builds value as "name(args)"
 * and closes. With no parameters, onOk sets value to the upper-cased name followed by "()". A
 * caller can seed value with setValue before showing the dialog and reads the result with
 * getValue.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.gl.client.report.ReportUtils;
import com.callebex.tfn.gl.client.report.calc.ReportFunctionFactory;

import java.awt.Label;

import javax.swing.AbstractListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class FunctionSelectDlg extends CDialogOkcancel {
	FunctionDlg dlg;

	private javax.swing.JList functionclass;
	private javax.swing.JList functionname;
	private javax.swing.JButton back;
	private javax.swing.JButton next;
	private javax.swing.JButton cancel;
	private javax.swing.JLabel status;
	/**
	 * Set by namechange from the selected function's parameter count: true means the next button
	 * opens the parameter step, false means it finishes at once.
	 */
	private boolean tonext = true;
	/**
	 * Holds both the text passed in through setValue and the finished call that this dialog
	 * builds.
	 */
	private String value = "";
	/***********************************************************************************************************************************************
	 * 构造函数
	 **********************************************************************************************************************************************/
	public FunctionSelectDlg(FunctionDlg dlg) {
		super(dlg, "函数向导", true);
		this.dlg = dlg;
		init();
		super.localCenter();
	}

	/***********************************************************************************************************************************************
	 * 初始化放置控件
	 **********************************************************************************************************************************************/
	private void init() {
		this.setPreferredSize(new java.awt.Dimension(440, 370));
		javax.swing.JPanel jp = new javax.swing.JPanel();
		jp.setLayout(new java.awt.BorderLayout(0, 0));
		this.setContentPane(jp);
		jp.add(new Label("请选择需要的函数，然后按\"下一步\"输入参数。"), java.awt.BorderLayout.NORTH);
		jp.add(createleft(), java.awt.BorderLayout.WEST);
		jp.add(createCenter(), java.awt.BorderLayout.CENTER);
		jp.add(createRight(), java.awt.BorderLayout.EAST);
		status = new javax.swing.JLabel("");
		jp.add(status, java.awt.BorderLayout.SOUTH);
		// Runs last because this selection fires classchange, which writes to status and selects a
		// name; that in turn fires namechange, which relabels next, so both components must
		// already exist. An empty class list leaves both lists empty and tonext true.
		if (functionclass.getModel().getSize() > 0)
			functionclass.setSelectedIndex(0);
	}

	/***********************************************************************************************************************************************
	 * 创建左边的列表
	 **********************************************************************************************************************************************/
	private JPanel createleft() {
		DlgPanel jp = new DlgPanel("FunctionSelectDlg_left");
		javax.swing.JLabel label = new javax.swing.JLabel("函数分类:");
		label.setName("label");
		jp.add(label);
		functionclass = new javax.swing.JList(ReportFunctionFactory.getInstance().getFunctionClass());
		functionclass.setName("functionclass");
		functionclass.addListSelectionListener(new Hander());
		JScrollPane jsp = new JScrollPane(functionclass);
		jsp.setName("jsp");
		jp.add(jsp);
		return jp;
	}

	/***********************************************************************************************************************************************
	 * 创建中间的列表
	 **********************************************************************************************************************************************/
	private JPanel createCenter() {
		DlgPanel jp = new DlgPanel("FunctionSelectDlg_center");
		javax.swing.JLabel label = new javax.swing.JLabel("函数名称:");
		label.setName("label");
		jp.add(label);
		functionname = new javax.swing.JList();
		functionname.setName("functionname");
		functionname.addListSelectionListener(new Hander());
		
		JScrollPane jsp = new JScrollPane(functionname);
		jsp.setName("jsp");
		jp.add(jsp);
		return jp;
	}

	/**
	 * Skips the intermediate events of a drag so each selection change is handled once, then
	 * routes by which list sent it.
	 */
	class Hander implements javax.swing.event.ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting())
				return;
			if (e.getSource() == functionclass)
				classchange();
			else if (e.getSource() == functionname) {
				namechange();
			}
		}
	}

	private JPanel createRight() {
		DlgPanel jp = new DlgPanel("FunctionSelectDlg_right");
		back = new javax.swing.JButton("上一步");
		next = new javax.swing.JButton("下一步");
		cancel = new javax.swing.JButton("取消");
		addEnterkeyTraver(back);
		addEnterkeyTraver(next);
		addEnterkeyTraver(cancel);
		back.addActionListener(this);
		next.addActionListener(this);
		cancel.addActionListener(this);
		back.setActionCommand("back");
		next.setActionCommand("next");
		cancel.setActionCommand("cancel");
		back.setName("back");
		next.setName("next");
		cancel.setName("btnCancel");
		jp.add(back);
		jp.add(next);
		jp.add(cancel);
		return jp;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		if (e.getActionCommand().equals("back"))
			this.dispose();
		else if (e.getActionCommand().equals("next")) {
			// A function with no parameters makes "next" act as finish.
			if (!tonext) {
				onOk();
			} else {
				String name = (String) functionname.getSelectedValue();
				String title = (String) functionclass.getSelectedValue();
				// Passes the selected class as the title, the Chinese name, and any arguments
				// already in value for this function. The help dialog is modal, so isOk is checked
				// after the user closes it.
				FunctionHelpDlg dlg = new FunctionHelpDlg(this, title, name, getHelpValue());
				dlg.pack();
				dlg.setVisible(true);
				if (dlg.isOk()) {
					String enname = ReportFunctionFactory.getInstance().getEnglishName(name);
					// For example, English name "SUM" with arguments "A1,B2" gives "SUM(A1,B2)";
					// here the name keeps the factory's case, unlike in onOk. Setting ok marks the
					// dialog as accepted for the caller.
					value = enname + "(" + dlg.getValue() + ")";
					this.ok = true;
					dispose();
				}
			}
		}
		// Every command, including "back" and "next", is also handed to the base class.
		super.actionPerformed(e);
	}

	/**
	 * Searches value case-sensitively for the selected function's English name followed by "(",
	 * and returns the text after it up to the index that matchingParen gives. An empty value, no
	 * occurrence, or an end index of 0 or less gives "". With value "SUM(A1,B2)", the name "SUM",
	 * and matchingParen pointing at the closing parenthesis, the result is "A1,B2".
	 */
	private String getHelpValue() {
		if (this.value.length() > 0) {
			String name = (String) functionname.getSelectedValue();
			String enname = ReportFunctionFactory.getInstance().getEnglishName(name);
			int start = value.indexOf(enname + "(");
			int end = start < 0 ? -1 : ReportUtils.matchingParen(value, start + enname.length());
			if (end > 0) {
				String s = value.substring(start, end);
				s = s.substring(enname.length() + 1);
				return s;
			}
		}
		return "";
	}

	/***********************************************************************************************************************************************
	 * 按下确定按钮
	 **********************************************************************************************************************************************/
	protected void onOk() {
		// Only the finish case builds value here, so English "sum" with no parameters gives
		// "SUM()". When tonext is true, value is left as it was.
		String name = (String) functionname.getSelectedValue();
		String enname = ReportFunctionFactory.getInstance().getEnglishName(name);
		if (!tonext) {
			value = enname.toUpperCase() + "()";
		}
		super.onOk();
	}

	protected void onCancel() {
		super.onCancel();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/***********************************************************************************************************************************************
	 * 左侧选择事件引起的
	 **********************************************************************************************************************************************/
	private void classchange() {
		String type = (String) functionclass.getSelectedValue();
		final String[] names = ReportFunctionFactory.getInstance().getFunctionNames(type);
		// Wraps the factory's array directly in a read-only list model; JList.setModel also clears
		// the previous name selection.
		functionname.setModel(new AbstractListModel() {
			public int getSize() {
				return names.length;
			}

			public Object getElementAt(int i) {
				return names[i];
			}
		});
		// Selecting the first name fires namechange, so the next button matches the new class; an
		// empty class leaves the button unchanged.
		if (names.length > 0)
			functionname.setSelectedIndex(0);
		// The status bar shows the current class name after a leading space.
		this.status.setText(" " + type);
	}

	/***********************************************************************************************************************************************
	 * 中间模块选择事件引起的
	 **********************************************************************************************************************************************/
	private void namechange() {
		String name = (String) functionname.getSelectedValue();
		// A count of zero relabels the button "完成" and makes next finish directly; any other count
		// restores "下一步" and the parameter step.
		int paramNum = ReportFunctionFactory.getInstance().getFunctionParamNum(name);
		if (paramNum == 0) {
			next.setText("完成");
			tonext = false;
		} else {
			next.setText("下一步");
			tonext = true;
		}
	}

}
