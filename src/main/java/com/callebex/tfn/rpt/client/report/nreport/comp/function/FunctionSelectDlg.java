/*
 * Guides the user through choosing a report function: the left list holds function classes and the
 * center list the names in the chosen class, both taken from ReportFunctionFactory. Selecting a
 * class reloads the names and selects the first; selecting a name sets tonext from its parameter
 * count. On confirm, a parameterless function finishes through onOk with NAME() in value, while
 * any other closes the wizard and opens its parameter panel through showFunctionPanel.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.function;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.rpt.client.report.calc.ReportFunctionFactory;
import com.callebex.tfn.rpt.client.report.editor.DlgPanel;
import com.callebex.tfn.rpt.client.report.nreport.comp.FunctionHelpDlg;
import com.callebex.tfn.rpt.client.report.nreport.comp.acct.AcctPanel;
import com.callebex.tfn.rpt.client.report.nreport.comp.bbqs.BbqsPanel;
import com.callebex.tfn.rpt.client.report.nreport.comp.keyword.KeyWordFuncPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 函数选择面板
 */
public class FunctionSelectDlg extends CDialogOkcancel {

	private JList functionclass;
	private JList functionname;
	private JButton next, cancel;
	private JLabel status;

	/**
	 * True when the selected function takes parameters; namechange sets it from the factory's
	 * parameter count.
	 */
	private boolean tonext = true;// 是否进入下一步

	/**
	 * Holds the function expression; onOk fills it only for parameterless functions, otherwise it
	 * keeps whatever setValue stored.
	 */
	private String value = "";// 函数表达式

	public FunctionSelectDlg(Frame frame) {
		super(frame, "函数向导", true);
		init();
		super.localCenter();
	}

	private void init() {
		setPreferredSize(new Dimension(440, 370));
		JPanel jp = new JPanel();
		jp.setLayout(new BorderLayout(0, 0));
		setContentPane(jp);
		jp.add(new Label("请选择需要的函数，然后按\"下一步\"输入参数。"), BorderLayout.NORTH);
		jp.add(createleft(), BorderLayout.WEST);
		jp.add(createCenter(), BorderLayout.CENTER);
		jp.add(createRight(), BorderLayout.EAST);
		status = new JLabel("");
		jp.add(status, BorderLayout.SOUTH);
		// Selecting the first class fires Hander, which loads that class's names, selects the
		// first one and so sets tonext before the user acts.
		if (this.functionclass.getModel().getSize() > 0)
			functionclass.setSelectedIndex(0);
	}

	private JPanel createleft() {
		DlgPanel jp = new DlgPanel("FunctionSelectDlg_left");
		JLabel label = new JLabel("函数分类:");
		label.setName("label");
		jp.add(label);
		functionclass = new JList<String>(ReportFunctionFactory.getInstance().getFunctionClass());
		functionclass.setName("functionclass");
		functionclass.addListSelectionListener(new Hander());
		JScrollPane jsp = new JScrollPane(functionclass);
		jsp.setName("jsp");
		jp.add(jsp);
		return jp;
	}

	private JPanel createCenter() {
		DlgPanel jp = new DlgPanel("FunctionSelectDlg_center");
		JLabel label = new JLabel("函数名称:");
		label.setName("label");
		jp.add(label);
		functionname = new JList<String>();
		functionname.setName("functionname");
		functionname.addListSelectionListener(new Hander());
		JScrollPane jsp = new JScrollPane(functionname);
		jsp.setName("jsp");
		jp.add(jsp);
		
		return jp;
	}

	private JPanel createRight() {
		DlgPanel jp = new DlgPanel("FunctionSelectDlg_right");
		next = new JButton("确定");
		cancel = new JButton("取消");
		addEnterkeyTraver(next);
		addEnterkeyTraver(cancel);
		next.addActionListener(this);
		cancel.addActionListener(this);
		next.setActionCommand("next");
		cancel.setActionCommand("cancel");
		next.setName("next");
		cancel.setName("btnCancel");
		jp.add(next);
		jp.add(cancel);
		return jp;
	}
	/**
	 * Runs later on the event thread. enname is matched case-insensitively against acct, keyword
	 * and bbqs, and any other name opens nothing. Each branch packs, then binds (for BbqsPanel
	 * this loads the selected cell's formula) before showing, and only AcctPanel receives desc.
	 */
	public static void showFunctionPanel(String enname,String desc){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(enname.toLowerCase().equals("acct")){
					FunctionHelpDlg dlg = new FunctionHelpDlg();
					AcctPanel kp = new AcctPanel(dlg,desc);
					dlg.setPanel(kp);
					dlg.pack();
					kp.bind();
					dlg.setVisible(true);
				}else if(enname.toLowerCase().equals("keyword")){
					FunctionHelpDlg dlg = new FunctionHelpDlg();
					KeyWordFuncPanel kp = new KeyWordFuncPanel(dlg);
					dlg.setPanel(kp);
					dlg.pack();
					kp.bind();
					dlg.setVisible(true);
				}else if(enname.toLowerCase().equals("bbqs")){
					FunctionHelpDlg dlg = new FunctionHelpDlg();
					BbqsPanel kp = new BbqsPanel(dlg,true);
					dlg.setPanel(kp);
					dlg.pack();
					kp.bind();
					dlg.setVisible(true);
				}
			}
		});
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("back")) {
			dispose();
		} else if (e.getActionCommand().equals("next")) {
			if (!tonext) {// 直接回调
				onOk();
			} else {// 回调了默认界面。
				// The class title is only printed; the English name from the factory picks the
				// parameter panel.
				String name = (String) functionname.getSelectedValue();
				String title = (String) functionclass.getSelectedValue();
				String enname = ReportFunctionFactory.getInstance().getEnglishName(name);
				System.out.println(name + "  " + title + " " + enname);
				// The wizard is disposed first; the parameter panel appears afterwards because
				// showFunctionPanel queues its work.
				this.dispose();
				showFunctionPanel(enname,null);
			}
		}
		// Every action, next included, also reaches the superclass handler after these branches.
		super.actionPerformed(e);
	}
	/**
	 * 解析原来的参数
	 * @return
	 */
	private String getHelpValue(){
		if(value.length() > 0){
			String name = (String) functionname.getSelectedValue();
			String enname = ReportFunctionFactory.getInstance().getEnglishName(name);
			//函数前面已经包含了"="符
			int p = value.indexOf(enname + "(");
			int p2 = value.indexOf(")");
			if(p >= 0 && p2 > 0 && p2 > p){
				String s = value.substring(p,p2);
				s = s.substring(enname.length() + 1);
				return s;
			}
		}
		return "";
	}
	protected void onOk() {
		String name = (String) functionname.getSelectedValue();
		String enname= ReportFunctionFactory.getInstance().getEnglishName(name);
		if (!tonext) {// 直接回调
			// For a parameterless function the value is the upper-cased English name followed by
			// (), without a leading =.
			value = enname.toUpperCase() + "()";//首次直接创建 不需要=号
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

	private void classchange() {
		String type = (String) functionclass.getSelectedValue();
		final String[] names = ReportFunctionFactory.getInstance().getFunctionNames(type);
		// The model reads from the names array captured at selection time; the list model is
		// replaced, not updated, on each class change.
		functionname.setModel(new AbstractListModel() {
			public int getSize() {
				return names.length;
			}

			public Object getElementAt(int i) {
				return names[i];
			}
		});

		if (names.length > 0)
			functionname.setSelectedIndex(0);
		
		status.setText(" " + type);
	}

	private void namechange() {
		String name = (String) functionname.getSelectedValue();
		int i = ReportFunctionFactory.getInstance().getFunctionParamNum(name);
		if (i == 0) {
			tonext = false;
		} else {
			tonext = true;
		}
	}

	class Hander implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// Skips events fired while the selection is still changing, so each change is handled
			// once.
			if (e.getValueIsAdjusting())
				return;
			if (e.getSource() == functionclass) {
				classchange();
			} else if (e.getSource() == functionname) {
				namechange();
			}
		}
	}
	/**
	 * Opens the wizard with no owner frame for standalone use.
	 */
	public static void main(String[] args) {
		FunctionSelectDlg dlg = new FunctionSelectDlg(null);
		dlg.pack();
		dlg.setVisible(true);
	}
}
