/*
 * Builds the input form for table page summary, with two mutually exclusive radio buttons, a range
 * text field and hint labels, and packs the current choice into a TabSumInfo on request.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.tabsum;

import com.callebex.ide.designpanel.DesignablePanel;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TabSumPanel extends DesignablePanel {
	private static final long serialVersionUID = 1L;
	JRadioButton all = new JRadioButton("全部");
	JRadioButton notall = new JRadioButton("页码范围");
	JTextField txt = new JTextField(30);

	public TabSumPanel() {
		super("TabSumPanel");
		all.setName("all");
		notall.setName("notall");
		txt.setName("txt");

		// The radio buttons take the panel's background, so they do not show a different fill.
		all.setBackground(super.getBackground());
		notall.setBackground(super.getBackground());

		JLabel label = new JLabel(
				"<html><strong>在表页汇总前，请先锁定不需要汇总的单元格</strong></html>");
		label.setName("title");
		add(label);
		JLabel tips = new JLabel(
				"<html>请键入以\",\"或以\"-\"分隔的页码范围。(例如:"
						+ "\r\n1,3,5或1-6或1,3,4,6-8,11,20-22)<br/><br/>注意逗号必须为半角字符。");
		tips.setName("tips");
		this.add(all);
		this.add(notall);
		this.add(txt);
		this.add(tips);

		// The group makes the two buttons exclusive. Because all is selected by default, getResult
		// reports notall as false until the user switches.
		ButtonGroup group = new ButtonGroup();
		group.add(all);
		group.add(notall);
		all.setSelected(true);
	}

	public TabSumInfo getResult() {
		TabSumInfo info = new TabSumInfo();
		info.all = this.all.isSelected();
		info.notall = this.notall.isSelected();
		// The range text is copied only for a page range and is not checked here. Otherwise rang
		// stays null, so getRangs must not be called for the all case.
		if (info.notall) {
			info.rang = this.txt.getText();
		}
		return info;
	}

}
