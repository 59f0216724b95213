/*
 * Modal dialog that copies the report's PageConfig into fields and check boxes when it is built
 * and lays them out in a four-column grid. On OK it parses every number before writing any value
 * back, so a bad entry leaves the PageConfig untouched. Choosing a standard paper fills in its
 * width and height.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.tfn.gl.client.report.model.PageConfig;
import com.callebex.tfn.gl.client.report.model.Report;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * 页面设置：纸张、方向、边距(毫米)、缩放、表头表尾行(从1开始)、表头只出现一次、禁止每页显示表尾。
 * 确定时写回报表的 PageConfig。
 */
public class PagesetupDlg extends StandardOKCancelDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * papers and papersizes are parallel arrays: entry i of papers has width papersizes[i][0] and
	 * height papersizes[i][1] in millimetres, so A3 is 297 by 420. A new paper needs an entry in
	 * both arrays.
	 */
	static final String[] papers = { "A4", "A3", "A5", "B5" };
	static final float[][] papersizes = { { 210, 297 }, { 297, 420 }, { 148, 210 }, { 176, 250 } };

	Report report;
	JComboBox cbPaper = new JComboBox(papers);
	JTextField txtWidth = new JTextField(), txtHeight = new JTextField();
	JCheckBox cbLandscape = new JCheckBox("横向");
	JTextField txtTop = new JTextField(), txtBottom = new JTextField(), txtLeft = new JTextField(),
			txtRight = new JTextField(), txtScale = new JTextField();
	JTextField txtHeaderstart = new JTextField(), txtHeaderend = new JTextField(),
			txtFootstart = new JTextField(), txtFootend = new JTextField();
	JCheckBox cbHeaderonce = new JCheckBox("表头只出现一次");
	JCheckBox cbForbidfooter = new JCheckBox("禁止每页都显示表尾");

	public PagesetupDlg(Report report) {
		super(null, "页面设置", true);
		this.report = report;
		PageConfig pc = report.getPageConfig();
		// The box is editable so a custom paper name can be typed. A stored name that is not in
		// the list is shown as text.
		cbPaper.setEditable(true);
		cbPaper.setSelectedItem(pc.getPapername());
		txtWidth.setText(String.valueOf(pc.getPaperwidth()));
		txtHeight.setText(String.valueOf(pc.getPaperheight()));
		cbLandscape.setSelected(pc.isLandscape());
		txtTop.setText(String.valueOf(pc.getTop()));
		txtBottom.setText(String.valueOf(pc.getBottom()));
		txtLeft.setText(String.valueOf(pc.getLeft()));
		txtRight.setText(String.valueOf(pc.getRight()));
		txtScale.setText(String.valueOf(pc.getScale()));
		txtHeaderstart.setText(String.valueOf(pc.getHeaderstart()));
		txtHeaderend.setText(String.valueOf(pc.getHeaderend()));
		txtFootstart.setText(String.valueOf(pc.getFootstart()));
		txtFootend.setText(String.valueOf(pc.getFootend()));
		cbHeaderonce.setSelected(pc.isHeaderOnce());
		cbForbidfooter.setSelected(pc.isForbidFooterEverypage());
		// 选择标准纸张时带出其宽高
		cbPaper.addActionListener(e -> {
			// This runs only on later choices. The listener is registered after setSelectedItem
			// above, so the stored width and height shown on opening are kept.
			int i = cbPaper.getSelectedIndex();
			// A typed name that is not in the list gives index -1. The range check then leaves
			// width and height as they are.
			if (i >= 0 && i < papers.length) {
				txtWidth.setText(String.valueOf(papersizes[i][0]));
				txtHeight.setText(String.valueOf(papersizes[i][1]));
			}
		});
		localCenter();
	}

	public JComponent createBannerPanel() {
		return null;
	}

	public JComponent createContentPanel() {
		// Zero rows means any number of rows with four columns, so each row holds two
		// label/component pairs.
		JPanel p = new JPanel(new GridLayout(0, 4, 6, 4));
		p.setBorder(new EmptyBorder(10, 10, 10, 10));
		// Items are placed left to right in pairs. An empty string becomes a blank label that
		// keeps a check box in the second cell of its pair, and the lone new JLabel() fills the
		// cell after the scale field.
		Object[] items = { "纸张", cbPaper, "", cbLandscape, "宽(毫米)", txtWidth, "高(毫米)", txtHeight,
				"上边距", txtTop, "下边距", txtBottom, "左边距", txtLeft, "右边距", txtRight,
				"缩放比例", txtScale, "", new JLabel(), "表头开始行", txtHeaderstart, "表头结束行", txtHeaderend,
				"表尾开始行", txtFootstart, "表尾结束行", txtFootend, "", cbHeaderonce, "", cbForbidfooter };
		for (Object o : items) {
			// Strings become labels. Every other entry must be a JComponent, or the cast fails.
			p.add(o instanceof String ? new JLabel((String) o) : (JComponent) o);
		}
		return p;
	}

	public void onOk() {
		PageConfig pc = report.getPageConfig();
		try {
			// All eleven values are parsed before any setter runs. An empty or non-numeric field
			// throws NumberFormatException, and nothing is written.
			float width = Float.parseFloat(txtWidth.getText().trim());
			float height = Float.parseFloat(txtHeight.getText().trim());
			float top = Float.parseFloat(txtTop.getText().trim());
			float bottom = Float.parseFloat(txtBottom.getText().trim());
			float left = Float.parseFloat(txtLeft.getText().trim());
			float right = Float.parseFloat(txtRight.getText().trim());
			double scale = Double.parseDouble(txtScale.getText().trim());
			// Row numbers use Integer.parseInt, so "3.0" is rejected while " 3 " passes after
			// trim.
			int headerstart = Integer.parseInt(txtHeaderstart.getText().trim());
			int headerend = Integer.parseInt(txtHeaderend.getText().trim());
			int footstart = Integer.parseInt(txtFootstart.getText().trim());
			int footend = Integer.parseInt(txtFootend.getText().trim());
			pc.setPapername(String.valueOf(cbPaper.getSelectedItem()));
			pc.setPaperwidth(width);
			pc.setPaperheight(height);
			pc.setLandscape(cbLandscape.isSelected());
			pc.setTop(top);
			pc.setBottom(bottom);
			pc.setLeft(left);
			pc.setRight(right);
			pc.setScale(scale);
			pc.setHeaderstart(headerstart);
			pc.setHeaderend(headerend);
			pc.setFootstart(footstart);
			pc.setFootend(footend);
			pc.setHeaderOnce(cbHeaderonce.isSelected());
			pc.setForbidFooterEverypage(cbForbidfooter.isSelected());
		} catch (NumberFormatException e) {
			// The early return skips super.onOk, so the base OK handling does not run and the
			// entered values stay in the fields to be corrected.
			javax.swing.JOptionPane.showMessageDialog(this, "请输入数字", "页面设置", javax.swing.JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Base OK handling runs only after every value has been stored.
		super.onOk();
	}
}
