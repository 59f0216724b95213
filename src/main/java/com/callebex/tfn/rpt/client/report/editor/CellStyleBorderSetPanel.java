/*
 * Lets the user choose which borders of the selected cells get a line and shows the result in a
 * preview. Six toggle buttons stand for the top, middle, bottom, left, centre and right lines.
 * Three select buttons set none, all outer lines, or both inner lines at once. Each click takes
 * the current style from lssPane, updates the preview's six line fields, copies all six into
 * dlgModel and repaints. mutiCellSelected enables the inner, middle and centre buttons and makes
 * the preview show four cells instead of one. setLssPane and setDlgModel must both be called
 * before the first click.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.tfn.rpt.client.report.ReportUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class CellStyleBorderSetPanel extends JPanel implements ActionListener {
	public CellLineSelectButton btnNone = new CellLineSelectButton(CellLineSelectButton.LSBS_NONE);
	public CellLineSelectButton btnOutter = new CellLineSelectButton(CellLineSelectButton.LSBS_OUTTER);
	public CellLineSelectButton btnInner = new CellLineSelectButton(CellLineSelectButton.LSBS_INNER);
	
	public CellLineToggleButton btnTop = new CellLineToggleButton(CellLineToggleButton.LTBS_TOP);
	public CellLineToggleButton btnMiddle = new CellLineToggleButton(CellLineToggleButton.LTBS_MIDDLE);
	public CellLineToggleButton btnBottom = new CellLineToggleButton(CellLineToggleButton.LTBS_BOTTOM);
	public CellLineToggleButton btnLeft = new CellLineToggleButton(CellLineToggleButton.LTBS_LEFT);
	public CellLineToggleButton btnCenter = new CellLineToggleButton(CellLineToggleButton.LTBS_CENTER);
	public CellLineToggleButton btnRight = new CellLineToggleButton(CellLineToggleButton.LTBS_RIGHT);

	/**
	 * When false, the inner, middle and centre buttons are disabled and the preview draws a single
	 * cell.
	 */
	public boolean mutiCellSelected = false;
	
	public CellStyleBorderStyleSelectPanel lssPane = null;
	public CellStyleDlgModel dlgModel = null;

	/**
	 * A mock of the selected area with its six lines. Each field is a style value passed to
	 * ReportUtils.drawStyleLine, and 0 is what the none button and a cleared toggle write.
	 */
	class LineSelPreview extends JPanel {
		public int topLine = 0;
		public int middleLine = 0;
		public int bottomLine = 0;
		public int leftLine = 0;
		public int centerLine = 0;
		public int rightLine = 0;

		public Stroke lineStroke;
		
		public String text = "文本";
		
		public LineSelPreview() {
			pvinit();
		}

		public void pvinit() {
			lineStroke = new BasicStroke();// 普通线的线风格
			this.setBorder(new LineBorder(Color.black));
			this.setBackground(Color.white);
		}
		
		public void paint(Graphics g) {
			super.paint(g);
			// Inset 5 pixels, with c as the length of the corner marks. The preview is 200x100,
			// which gives w = 190 and h = 90.
			int bg = 5;
			int w = getWidth() - bg * 2;
			int h = getHeight() - bg * 2;
			int c = 5; //边角标记线的长度
			
			Graphics2D g2d = (Graphics2D) g;
			Stroke oldStroke = g2d.getStroke();
			Color oldColor = g2d.getColor();
			
			Graphics2D g2din = (Graphics2D) g2d.create(bg, bg, w, h);
			//绘制矩形四个边角的标记线
			g2din.setColor(Color.gray);
			// Four L-shaped gray marks, c pixels in from each corner, outline the corners of the
			// cell area.
			g2din.drawLine(c,0,c,c);
			g2din.drawLine(0,c,c,c);
			g2din.drawLine(w-c-1,0,w-c-1,c);
			g2din.drawLine(w-c-1,c,w,c);
			g2din.drawLine(0,h-c-1,c,h-c-1);
			g2din.drawLine(c,h-c-1,c,h);
			g2din.drawLine(w-c-1,h-c-1,w,h-c-1);
			g2din.drawLine(w-c-1,h-c-1,w-c-1,h);
			//绘制中间合并线
			if (mutiCellSelected) {
				// T-shaped marks at the middle of each side show where the inner lines meet the
				// outer ones.
				g2din.drawLine(w/2,0,w/2,c); //上
				g2din.drawLine((w-c)/2,c,(w+c)/2,c); //上
				g2din.drawLine(w/2,h-c-1,w/2,h-1); //下
				g2din.drawLine((w-c)/2,h-c-1,(w+c)/2,h-c-1); //下
				g2din.drawLine(0,h/2,c,h/2); //左
				g2din.drawLine(c,(h-c)/2,c,(h+c)/2); //左
				g2din.drawLine(w-c-1,h/2,w,h/2); //右
				g2din.drawLine(w-c-1,(h-c)/2,w-c-1,(h+c)/2); //右
			}
			//绘制文本
			g2din.setColor(Color.black);
			// The font size is used as the text height when placing the baseline.
			int textHeight = g2din.getFontMetrics().getFont().getSize(); 
			int textWidth = g2din.getFontMetrics().stringWidth(text);
			if (mutiCellSelected) {
				//写四个文本
				g2din.drawString(text, (w/2-textWidth)/2, (h/2+textHeight)/2);
				g2din.drawString(text, (3*w/2-textWidth)/2, (h/2+textHeight)/2);
				g2din.drawString(text, (w/2-textWidth)/2, (3*h/2+textHeight)/2);
				g2din.drawString(text, (3*w/2-textWidth)/2, (3*h/2+textHeight)/2);
			}
			else {
				//写一个文本，居中
				int textX = (w-textWidth)/2;
				int textY = (h+textHeight)/2;
				g2din.drawString(text, textX, textY);
			}
			
			//上
			ReportUtils.drawStyleLine(g2din, topLine, c+1, c, w-c-2, c);
			//下
			ReportUtils.drawStyleLine(g2din, bottomLine, c+1, h-c-1, w-c-2, h-c-1);
			//左
			ReportUtils.drawStyleLine(g2din, leftLine, c, c, c, h-c-1);
			//右
			ReportUtils.drawStyleLine(g2din, rightLine, w-c-1, c, w-c-1, h-c-1);
			//中间水平
			ReportUtils.drawStyleLine(g2din, middleLine, c+1, h/2, w-c-2, h/2);
			//中间竖直
			ReportUtils.drawStyleLine(g2din, centerLine, w/2, c, w/2, h-c-1);
			g2din.dispose();
			
			// Stroke and colour are put back on the passed Graphics. All drawing above used the
			// g2din copy, which is now disposed.
			g2d.setStroke(oldStroke);
			g2d.setColor(oldColor);
		}
	}
	/**
	 * Field initialisers run before the constructor body, so the preview exists when init places
	 * it.
	 */
	public LineSelPreview previewPane = new LineSelPreview();

	public CellStyleBorderSetPanel() {
		init();
	}
	
	public void init() {
		this.setLayout(null);
		btnNone.setBounds(60, 0, 40, 40);
		btnOutter.setBounds(105, 0, 40, 40);
		btnInner.setBounds(150, 0, 40, 40);
		btnTop.setBounds(10, 50, 25, 25);
		btnMiddle.setBounds(10, 85, 25, 25);
		btnBottom.setBounds(10, 120, 25, 25);
		btnLeft.setBounds(80, 150, 25, 25);
		btnCenter.setBounds(125, 150, 25, 25);
		btnRight.setBounds(170, 150, 25, 25);
		previewPane.setBounds(40, 45, 200, 100);
		this.add(btnNone);
		this.add(btnOutter);
		this.add(btnInner);
		this.add(btnTop);
		this.add(btnMiddle);
		this.add(btnBottom);
		this.add(btnLeft);
		this.add(btnCenter);
		this.add(btnRight);
		this.add(previewPane);
		
		btnNone.addActionListener(this);
		btnOutter.addActionListener(this);
		btnInner.addActionListener(this);
		btnTop.addActionListener(this);
		btnMiddle.addActionListener(this);
		btnBottom.addActionListener(this);
		btnLeft.addActionListener(this);
		btnCenter.addActionListener(this);
		btnRight.addActionListener(this);
		
		// Applies the initial false flag, so the inner, middle and centre buttons start disabled.
		this.updateButtons();
	}

	public void updateButtons() {
		btnInner.setEnabled(this.mutiCellSelected);
		btnMiddle.setEnabled(this.mutiCellSelected);
		btnCenter.setEnabled(this.mutiCellSelected);
	}
	
	public boolean isMutiCellSelected() {
		return mutiCellSelected;
	}

	public void setMutiCellSelected(boolean mutiCellSelected) {
		this.mutiCellSelected = mutiCellSelected;
		this.updateButtons();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The style is read on every click, including clicks that clear a line.
		int lineStyle = lssPane.getSelectStyle();
		//用户点击了某个按钮，设置其他相关按钮状态
		if (source == btnTop) {
			// A selected toggle takes the current style. A cleared toggle writes 0, unless the
			// line already held -1, which is kept. For example, with style 2, top goes 0 to 2 to
			// 0.
			previewPane.topLine = btnTop.isSelected() ? lineStyle : ((previewPane.topLine==-1) ? -1 : 0);
		}
		if (source == btnLeft) {
			previewPane.leftLine = btnLeft.isSelected() ? lineStyle : ((previewPane.leftLine==-1) ? -1 : 0);
		}
		if (source == btnBottom) {
			previewPane.bottomLine = btnBottom.isSelected() ? lineStyle : ((previewPane.bottomLine==-1) ? -1 : 0);
		}
		if (source == btnRight) {
			previewPane.rightLine = btnRight.isSelected() ? lineStyle : ((previewPane.rightLine==-1) ? -1 : 0);
		}
		if (source == btnMiddle) {
			previewPane.middleLine = btnMiddle.isSelected() ? lineStyle : ((previewPane.middleLine==-1) ? -1 : 0);
		}
		if (source == btnCenter) {
			previewPane.centerLine = btnCenter.isSelected() ? lineStyle : ((previewPane.centerLine==-1) ? -1 : 0);
		}
		if (source == btnOutter) {
			// setSelected fires no ActionEvent, so these calls do not re-enter this method. Middle
			// and centre are left as they are.
			btnTop.setSelected(true);
			btnBottom.setSelected(true);
			btnLeft.setSelected(true);
			btnRight.setSelected(true);
			previewPane.topLine = lineStyle;
			previewPane.bottomLine = lineStyle;
			previewPane.leftLine = lineStyle;
			previewPane.rightLine = lineStyle;
		}
		if (source == btnNone) {
			btnTop.setSelected(false);
			btnBottom.setSelected(false);
			btnLeft.setSelected(false);
			btnRight.setSelected(false);
			previewPane.topLine = 0;
			previewPane.bottomLine = 0;
			previewPane.leftLine = 0;
			previewPane.rightLine = 0;
			// Inner lines are cleared only in multi-cell mode. Otherwise they keep their values.
			if (this.mutiCellSelected) {
				btnCenter.setSelected(false);
				btnMiddle.setSelected(false);
				previewPane.centerLine = 0;
				previewPane.middleLine = 0;
			}
		}
		if (source == btnInner) {
			// Only reachable in multi-cell mode, because updateButtons disables btnInner
			// otherwise.
			btnCenter.setSelected(true);
			btnMiddle.setSelected(true);
			previewPane.centerLine = lineStyle;
			previewPane.middleLine = lineStyle;
		}
		
		// All six values are copied on every click, even the ones this click did not change.
		dlgModel.topLine = previewPane.topLine;
		dlgModel.bottomLine = previewPane.bottomLine;
		dlgModel.leftLine = previewPane.leftLine;
		dlgModel.rightLine = previewPane.rightLine;
		dlgModel.middleLine = previewPane.middleLine;
		dlgModel.centerLine = previewPane.centerLine;
		this.repaint();
	}
	
	public CellStyleBorderStyleSelectPanel getLssPane() {
		return lssPane;
	}

	public void setLssPane(CellStyleBorderStyleSelectPanel lssPane) {
		this.lssPane = lssPane;
	}

	public CellStyleDlgModel getDlgModel() {
		return dlgModel;
	}

	public void setDlgModel(CellStyleDlgModel dlgModel) {
		previewPane.topLine = dlgModel.topLine;
		previewPane.bottomLine = dlgModel.bottomLine;
		previewPane.leftLine = dlgModel.leftLine;
		previewPane.rightLine = dlgModel.rightLine;
		// A toggle is shown selected only for a value above 0, so 0 and -1 both load as
		// unselected.
		btnTop.setSelected(dlgModel.topLine>0);
		btnBottom.setSelected(dlgModel.bottomLine>0);
		btnLeft.setSelected(dlgModel.leftLine>0);
		btnRight.setSelected(dlgModel.rightLine>0);
		// Middle and centre are loaded only in multi-cell mode. setMutiCellSelected must run first
		// for the inner lines to appear.
		if (mutiCellSelected) {
			previewPane.middleLine = dlgModel.middleLine;
			btnMiddle.setSelected(dlgModel.middleLine>0);
			previewPane.centerLine = dlgModel.centerLine;
			btnCenter.setSelected(dlgModel.centerLine>0);
		}
		this.dlgModel = dlgModel;
	}
}
