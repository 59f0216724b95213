/*
 * Font, font style, alignment and number format controls for the selected cells of the current
 * report. init fills the font combo with the system's font families and the size combo with 1 to
 * 63, each led by a null entry for unset. Combo changes and bold, italic and underline clicks
 * write to the report directly, alignment goes through SetCellAlign commands, and row height and
 * column width call the designer. update reads the first selected cell's style back into the
 * controls, raising the updating flag so the combo listeners do not write those values back to the
 * report.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.ide.swing.JideBoxLayout;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;
import com.callebex.tfn.rpt.client.report.nreport.command.SetCellAlign;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * <p>
 * Title:工具栏样式（字体，粗体、斜体等）
 * </p>
 */
public class ToolBarStyle extends JPanel implements ActionListener {

	private JComboBox cbFontName;

	private JComboBox cbFontSize;

	private JButton bold;

	private JButton italic;

	private JButton derline;

	private JButton left;

	private JButton center;

	private JButton right;

	private JButton douhao;

	private JButton percent;

	private JButton symbol;
	
	private JButton rowheight;
	
	private JButton columnwidth;

	/**
	 * True only while update sets the combo selections; both combo listeners check it and return
	 * early.
	 */
	private boolean updating;

	public ToolBarStyle() {
		super();
		this.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
		this.init();
	}

	private void init() {
		this.setOpaque(true);
		JideBoxLayout flayout = new JideBoxLayout(this, 2, 3);
		this.setLayout(flayout);
		this.setPreferredSize(new Dimension(this.getWidth(), 20));

		// ----font-----------
		cbFontName = new JComboBox();
		cbFontSize = new JComboBox();
		String[] fontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames();
		// The leading null entry lets a cell without a font show an empty selection; choosing it
		// sends null as the font name.
		cbFontName.addItem(null);
		for (int i = 0; i < fontFamilyNames.length; i++) {
			cbFontName.addItem(fontFamilyNames[i]);
		}

		this.add(cbFontName, "flexible");

		cbFontSize.addItem(null);
		for (int i = 1; i < 64; i++) {
			cbFontSize.addItem(new Integer(i));
		}
		// Set before the listeners below are added, so this default of 12 is not written to any
		// cell.
		cbFontSize.setSelectedItem(new Integer(12));
		cbFontSize.setPreferredSize(new Dimension(40, 20));
		this.add(cbFontSize, "flexible");

		// JComboBox.setSelectedItem fires these listeners too; while update() runs they write
		// nothing back to the report.
		cbFontName.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (updating) return;
				ClientContext.getReport().setFontName(cbFontName.getSelectedItem() == null ? null : cbFontName.getSelectedItem().toString());
			}

		});

		cbFontSize.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (updating) return;
				// An empty size selection is sent as -1, the same value update treats as no size.
				ClientContext.getReport().setFontSize(cbFontSize.getSelectedItem() == null ? -1 : (Integer) cbFontSize.getSelectedItem());
			}

		});
		// ----font style-----------
		bold = ReportUtils.createButton("加粗", "bold.gif", "加粗", this);
		italic = ReportUtils.createButton("斜体", "italic.gif", "斜体", this);
		derline = ReportUtils.createButton("下划线", "derline.gif", "下划线", this);
		this.add(bold, "flexible");
		this.add(italic, "flexible");
		this.add(derline, "flexible");
		// --align----

		left = ReportUtils.createButton("左对齐", "align_left.gif", "左对齐", this);
		center = ReportUtils.createButton("居中", "align_center.gif", "居中", this);
		right = ReportUtils.createButton("右对齐", "align_right.gif", "右对齐", this);
		
		douhao = ReportUtils.createButton("逗号分隔", "douhao.png", "右对齐", this);
		percent = ReportUtils.createButton("百分号", "percent.png", "右对齐", this);
		symbol = ReportUtils.createButton("货币符号", "money2.png", "右对齐", this);
		rowheight = ReportUtils.createButton("行高", "rowheight.gif", "右对齐", this);
		columnwidth = ReportUtils.createButton("列宽", "columnwidth.gif", "右对齐", this);
		
		this.add(left, "flexible");
		this.add(center, "flexible");
		this.add(right, "flexible");
		
		this.add(rowheight, "flexible");
		this.add(columnwidth, "flexible");
		
		this.add(douhao, "flexible");
		this.add(percent, "flexible");
		this.add(symbol, "flexible");
		
		this.add(Box.createHorizontalStrut(2), "vary");
	}

	public void update() {
		updating = true;
		try {
		cbFontName.setSelectedItem(ClientContext.getReport().getFirstSelectedCell().getCellStyle().getFontName());
		// A size of -1 maps to the null entry; other sizes are boxed to match the Integer items,
		// so a size outside 1 to 63 has no matching item in the list.
		if(ClientContext.getReport().getFirstSelectedCell().getCellStyle().getFontSize()==-1){
			this.cbFontSize.setSelectedItem(null);
		}else{
			this.cbFontSize.setSelectedItem(new Integer(ClientContext.getReport().getFirstSelectedCell().getCellStyle().getFontSize()));
		}
		} finally {
			updating = false;
		}
		// 0 = left, 1 = center, 2 = right
		int align = ClientContext.getReport().getFirstSelectedCell().getCellStyle().getTextHorAlign();
		// A value other than 0, 1 or 2 leaves the three alignment buttons as they were.
		if (1 == align) {
			center.setSelected(true);
			left.setSelected(false);
			right.setSelected(false);
		} else if (align == 0) {
			left.setSelected(true);
			center.setSelected(false);
			right.setSelected(false);
		} else if (2 == align) {
			right.setSelected(true);
			left.setSelected(false);
			center.setSelected(false);
		}
		this.updateFontStyle();

	}

	/**
	 * Clears the three style buttons, then selects those encoded in the style number, the reverse
	 * of calcFontStyle; for example 6 selects italic and underline. Values outside 1 to 7 leave
	 * all three unselected.
	 */
	private void updateFontStyle() {
		int style = ClientContext.getReport().getFirstSelectedCell().getCellStyle().getFontStyle();
		bold.setSelected(false);
		italic.setSelected(false);
		derline.setSelected(false);
		
		switch (style) {
		case 1:
			bold.setSelected(true);
			break;
		case 2:
			italic.setSelected(true);
			break;
		case 3:
			derline.setSelected(true);
			break;
		case 4:
			bold.setSelected(true);
			italic.setSelected(true);
			break;
		case 5:
			bold.setSelected(true);
			derline.setSelected(true);
			break;
		case 6:
			italic.setSelected(true);
			derline.setSelected(true);
			break;
		case 7:
			bold.setSelected(true);
			italic.setSelected(true);
			derline.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Alignment goes through the command factory as a SetCellAlign with 0, 1 or 2, the same codes
	 * update reads back; number formats go straight to the report, and row height and column width
	 * go to the designer.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.left) {
			ClientContext.getCommandFactory().exec(new SetCellAlign(0));
		} else if (e.getSource() == center) {
			ClientContext.getCommandFactory().exec(new SetCellAlign(1));
		} else if (e.getSource() == right) {
			ClientContext.getCommandFactory().exec(new SetCellAlign(2));
		}else if (e.getSource() == this.douhao) {
			ClientContext.getReport().setCellstyleDouhao();
		}else if (e.getSource() == this.percent) {
			ClientContext.getReport().setCellstylePercent();
		}else if (e.getSource() == this.symbol) {
			ClientContext.getReport().setCellstyleSymbol();
		}else if (e.getSource() == this.rowheight) {
			ClientContext.getDesigner().setRowHeight();
		}else if (e.getSource() == this.columnwidth) {
			ClientContext.getDesigner().setColWidth();
		} else if (e.getSource() == bold) {
			setFontSytle(e);
		} else if (e.getSource() == italic) {
			setFontSytle(e);
		} else if (e.getSource() == derline) {
			setFontSytle(e);
		}
	}

	/**
	 * Flips the clicked button's selected state, then encodes all three states and sends the
	 * result to the report, so one click changes only that style and keeps the other two.
	 */
	private void setFontSytle(ActionEvent e) {
		Object obj = e.getSource();
		boolean isbold = bold.isSelected();
		boolean isitalic = italic.isSelected();
		boolean isderline = derline.isSelected();
		if (obj == bold) {
			if (isbold) {
				bold.setSelected(false);
			} else {
				bold.setSelected(true);
			}
		} else if (obj == italic) {
			if (isitalic) {
				italic.setSelected(false);
			} else {
				italic.setSelected(true);
			}
		} else if (obj == derline) {
			if (isderline) {
				derline.setSelected(false);
			} else {
				derline.setSelected(true);
			}
		}
		int style = calcFontStyle();
		ClientContext.getReport().setFontStyle(style);
	}

	/**
	 * Encodes the three states as 0 for none, 1 bold, 2 italic, 3 underline, 4 bold and italic, 5
	 * bold and underline, 6 italic and underline, 7 all three; for example bold with underline
	 * first sets 1, then the inner check makes it 5.
	 */
	private int calcFontStyle() {
		int style = 0;
		boolean isbold = bold.isSelected();
		boolean isitalic = italic.isSelected();
		boolean isderline = derline.isSelected();
		if (isbold) {
			style = 1;
			if (isitalic && isderline) {
				style = 7;
			} else if (isitalic) {
				style = 4;
			} else if (isderline) {
				style = 5;
			}
		} else if (isitalic) {
			style = 2;
			if (isderline) {
				style = 6;
			}
		} else if (isderline) {
			style = 3;
		}
		return style;

	}

	public void reportChanged() {
		
	}

}
