/*
 * Edits an approval expression and its message in two text areas created by createContentPanel.
 * Operator buttons and a report-fetch button share one Hander, which inserts text at the caret of
 * the expression area. open fills both areas and shows the dialog, and callers read the edited
 * text back through getExprValue and getMsg.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.approve;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.rpt.client.report.editor.DlgPanel;
import com.callebex.tfn.rpt.client.report.nreport.comp.FunctionHelpDlg;
import com.callebex.tfn.rpt.client.report.nreport.comp.bbqs.BbqsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ApproveInputDlg extends StandardOKCancelDialog {
	private static final long serialVersionUID = 1L;
	JList typelist = null;
	JRadioButton currencytype = null;
	JRadioButton qty = null;
	JRadioButton money = null;
	JRadioButton fs = null;
	ButtonGroup group = new ButtonGroup();
	JTextArea exprarea = null;
	JTextArea msg = null;
	public ApproveInputDlg(){
		super(null, "审核条件编辑", true);
	}
	public void onOk(){
		super.onOk();
	}
	public String getExprValue() {
		return exprarea.getText();
	}
	
	public String getMsg() {
		return msg.getText();
	}
	
	/**
	 * Packs before filling the text areas, then shows the dialog. A null expr or msg clears that
	 * area, since JTextArea.setText treats null as empty.
	 */
	public void open(String expr,String msg){
		pack();
		this.exprarea.setText(expr);
		this.msg.setText(msg);
		this.setVisible(true);
	}
	/**
	 * Hander checks the action command first, so only the button whose command was set to getfunc
	 * opens the BBQS helper. Any other JButton source inserts its own label, because a JButton's
	 * default action command is its text.
	 */
	class Hander implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("getfunc")) {
				FunctionHelpDlg dlg = new FunctionHelpDlg();
				BbqsPanel kp = new BbqsPanel(dlg,false);
				dlg.setPanel(kp);
				dlg.pack();
				dlg.setVisible(true);
				
				// The panel was built with returnv false, so its onOk stores the formula in ret
				// instead of writing a cell. ret is read once setVisible returns, and it starts
				// empty, so a cancelled helper inserts nothing.
				String ret = kp.getRet();
				// Drops the leading = because the expression area holds bare formulas:
				// =BBQS("2","表页1","C11",2012) is inserted as BBQS("2","表页1","C11",2012).
				if (ret.startsWith("=")) {
					ret = ret.substring(1);
				}
				exprarea.insert(ret , exprarea.getCaretPosition());
			} else if(e.getSource() instanceof JButton){
				JButton btn = (JButton)e.getSource();
				exprarea.insert(btn.getText() , exprarea.getCaretPosition());
			}
		}
	}
	
	@Override
	public JComponent createBannerPanel() {
		return null;
	}
	@Override
	public JComponent createContentPanel() {
		DlgPanel jp = new DlgPanel("contentpanel") {
			@Override
			protected DBTableModel createDbmodel() {
				return null;
			}
		};
		exprarea = new JTextArea();
		exprarea.setName("exprarea");
		JScrollPane jsc = new JScrollPane(exprarea);
		jsc.setName("jsc");
		jp.add(jsc);
		Hander h = new Hander();
		JButton btn = new JButton("(");
		// Non-focusable operator buttons leave keyboard focus in the expression area, so typing
		// continues right after an inserted symbol.
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton(")");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("+");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("-");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("*");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("/");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("%");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("=");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		
		btn = new JButton("报表取数");
		btn.setName(btn.getText());
		btn.setActionCommand("getfunc");
		btn.addActionListener(h);
		jp.add(btn);
		
		// The tip shows that several approval formulas go in one expression, separated by
		// semicolons.
		JLabel tips = new JLabel("<html>多个审核公式间用分号隔开。比如：C30=F30;C40=F40;BBQS(1,表页1,C10,2012)=F50;1=1");
		tips.setName("tips");
		jp.add(tips);
		msg = new JTextArea();
		msg.setName("msg");
		jsc = new JScrollPane(msg);
		jsc.setName("jsc2");
		jp.add(jsc);
		return jp;
	}
}
