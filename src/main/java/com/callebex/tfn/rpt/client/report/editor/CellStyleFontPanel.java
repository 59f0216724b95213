/*
 * Lays out font name, style and size pickers, color buttons, red-negatives and lock check boxes,
 * and a live preview. Each combo box has a leading null entry that means "unset". setDlgModel
 * pushes a model's values into the controls and then keeps the model. After that, combo changes go
 * through onFontChange, which rebuilds the preview font and writes name, style and size back to
 * the model, while the color, default, red and lock handlers write model fields directly. Those
 * handlers use dlgModel without a null check, so setDlgModel must run before the user can press
 * them.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.tfn.rpt.client.report.ReportUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class CellStyleFontPanel extends JPanel {
	Category logger = Category.getInstance(getClass());
	public JLabel lblFontName = new JLabel("字体:");
	public JLabel lblFontStyle = new JLabel("字型:");
	public JLabel lblFontSize = new JLabel("字号:");
	public FontPreviewPanel previewPanel = new FontPreviewPanel();
	public JComboBox cbFontName = new JComboBox();
	public JComboBox cbFontStyle = new JComboBox();
	public JComboBox cbFontSize = new JComboBox();

	public JButton frontc = new JButton("前景色");
	public JButton bgc = new JButton("背景色");
	public JCheckBox red = new JCheckBox("负数红字");
	public JCheckBox lock = new JCheckBox("锁定");
	public JButton defaultStyle = new JButton("缺省设置");

	/**
	 * Builds and wires every control. The model is attached later through setDlgModel.
	 */
	public CellStyleFontPanel() {
		init();
	}

	public void init() {
		try {
			// With no layout manager, every child shows only where its setBounds places it, so any
			// new control needs its own bounds.
			this.setLayout(null);
			this.lblFontName.setBounds(new Rectangle(10, 10, 35, 25));
			this.cbFontName.setBounds(new Rectangle(45, 12, 100, 20));
			this.lblFontStyle.setBounds(new Rectangle(155, 10, 35, 25));
			this.cbFontStyle.setBounds(new Rectangle(190, 12, 85, 20));
			this.lblFontSize.setBounds(new Rectangle(280, 10, 35, 25));
			this.cbFontSize.setBounds(new Rectangle(310, 12, 50, 20));

			this.defaultStyle.setBounds(new Rectangle(10, 40, 100, 25));
			this.frontc.setBounds(new Rectangle(10, 70, 100, 25));
			this.bgc.setBounds(new Rectangle(10, 100, 100, 25));
			this.red.setBounds(new Rectangle(10, 130, 80, 25));
			this.lock.setBounds(new Rectangle(100, 130, 50, 25));

			this.previewPanel.setBounds(new Rectangle(160, 50, 220, 100));

			this.add(lblFontName);
			this.add(cbFontName);
			this.add(lblFontStyle);
			this.add(cbFontStyle);
			this.add(lblFontSize);
			this.add(cbFontSize);
			this.add(frontc);
			this.add(bgc);
			this.add(defaultStyle);
			this.add(red);
			this.add(lock);
			this.add(previewPanel);

			String fontFamilyNames[] = GraphicsEnvironment
					.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			// The null entry lets the box show "unset". onFontChange turns it into a null name in
			// the model.
			cbFontName.addItem(null);
			for (int i = 0; i < fontFamilyNames.length; i++) {
				cbFontName.addItem(fontFamilyNames[i]);
			}
			// On a non-editable JComboBox, selecting a name that is not in the list is ignored, so
			// a machine without this font starts on the null entry. No listener is attached yet,
			// so these defaults do not call onFontChange.
			cbFontName.setSelectedItem("宋体");

			// Entry order matters: a style's position minus one is both the style code passed to
			// ReportUtils.getFont and the value stored in the model.
			cbFontStyle.addItem(null);
			cbFontStyle.addItem("普通");
			cbFontStyle.addItem("加粗");
			cbFontStyle.addItem("斜体");
			cbFontStyle.addItem("下划线");
			cbFontStyle.addItem("粗斜体");
			cbFontStyle.addItem("粗下划线");
			cbFontStyle.addItem("斜下划线");
			cbFontStyle.addItem("粗斜下划线");
			cbFontStyle.setSelectedItem("普通");

			cbFontSize.addItem(null);
			// The list holds Integer items for 1 to 63. setDlgModel selects by an equal Integer,
			// so a stored size outside this range leaves the selection unchanged.
			for (int i = 1; i < 64; i++) {
				cbFontSize.addItem(new Integer(i));
			}
			cbFontSize.setSelectedItem(new Integer(12));

			// These listeners are added only after the default selections above, so building the
			// panel does not trigger any font updates.
			this.cbFontName.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onFontChange();
				}
			});
			this.cbFontStyle.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onFontChange();
				}
			});
			this.cbFontSize.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onFontChange();
				}
			});
			this.frontc.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// showDialog returns null on Cancel, and in that case both the model and the
					// preview keep their old color.
					Color color = JColorChooser.showDialog(CellStyleFontPanel.this,
							"选择前景色", dlgModel.frontColor);
					if (color != null) {
						dlgModel.frontColor = color;
						previewPanel.setFrontColor(color);
					}
				}
			});
			this.bgc.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Color color = JColorChooser.showDialog(CellStyleFontPanel.this,
							"选择背景色", dlgModel.backgroudColor);
					if (color != null) {
						dlgModel.backgroudColor = color;
						previewPanel.setBackgroundColor(color);
					}
				}
			});
			// Restores the fixed default colors and font and clears the red box. The preview is
			// then updated from the model values just set.
			this.defaultStyle.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dlgModel.backgroudColor = Color.WHITE;
					dlgModel.frontColor = Color.BLACK;
					cbFontName.setSelectedItem("宋体");
					cbFontSize.setSelectedItem(new Integer(12));
					cbFontStyle.setSelectedItem("普通");
					red.setSelected(false);

					onFontChange();
					previewPanel.setBackgroundColor(dlgModel.backgroudColor);
					previewPanel.setFrontColor(dlgModel.frontColor);
					previewPanel.setRed(false);
				}
			});
			this.red.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dlgModel.red = red.isSelected();
					previewPanel.setRed(dlgModel.red);
				}
			});
			this.lock.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dlgModel.lock = lock.isSelected();
				}
			});
		} catch (Exception ex) {
			logger.error("error", ex);
		}
	}

	public void onFontChange() {
		Font f = null;
		// Each entry equals its index, so choosing "加粗" at combo index 2 gives styles[1] = 1.
		int styles[] = { 0, 1, 2, 3, 4, 5, 6, 7 };
		// A blank box falls back to a fixed name, style 0 or size 12 for the preview only. For
		// example, a blank size box previews at 12 but stores -1 below.
		f = ReportUtils.getFont(
				((cbFontName.getSelectedItem() == null) ? "宋体" : cbFontName
						.getSelectedItem().toString()),
				(cbFontStyle.getSelectedItem() == null) ? 0
						: styles[cbFontStyle.getSelectedIndex() - 1],
				(cbFontSize.getSelectedItem() == null) ? 12 : ((Integer) cbFontSize
						.getSelectedItem()).intValue());
		previewPanel.setFont(f);
		// The model may not be attached yet, because this also runs from combo events fired inside
		// setDlgModel.
		if (dlgModel != null) {
			dlgModel.setFontName((cbFontName.getSelectedItem() == null) ? null
					: cbFontName.getSelectedItem().toString());
			dlgModel.setFontStyle((cbFontStyle.getSelectedItem() == null) ? -1
					: cbFontStyle.getSelectedIndex() - 1);
			dlgModel.setFontSize((cbFontSize.getSelectedItem() == null) ? -1
					: ((Integer) cbFontSize.getSelectedItem()).intValue());
		}
	}

	public CellStyleDlgModel dlgModel = null;

	public CellStyleDlgModel getDlgModel() {
		return dlgModel;
	}

	public void setDlgModel(CellStyleDlgModel dlgModel) throws Exception {
		// Each setSelectedItem call fires the combo's listener and runs onFontChange. Assigning
		// this.dlgModel only after all three are set keeps those intermediate calls from writing
		// half-updated font values into the new model. A name missing from the list, such as the
		// default empty string, leaves the previous selection in place.
		this.cbFontName.setSelectedItem(dlgModel.getFontName());
		if (dlgModel.getFontStyle() == -1) {
			this.cbFontStyle.setSelectedItem(null);
		} else {
			// A stored style s selects index s + 1. For example, 1 selects index 2, which is "加粗".
			this.cbFontStyle.setSelectedIndex(dlgModel.getFontStyle() + 1);
		}
		if (dlgModel.getFontSize() == -1) {
			this.cbFontSize.setSelectedItem(null);
		} else {
			this.cbFontSize.setSelectedItem(new Integer(dlgModel.getFontSize()));
		}

		this.dlgModel = dlgModel;
		// setSelected does not fire the check boxes' action listeners, so restoring them here does
		// not write back into the model.
		this.red.setSelected(dlgModel.red);
		this.lock.setSelected(dlgModel.lock);
		previewPanel.setFrontColor(dlgModel.frontColor);
		previewPanel.setBackgroundColor(dlgModel.backgroudColor);
		previewPanel.setRed(dlgModel.red);
	}
}
