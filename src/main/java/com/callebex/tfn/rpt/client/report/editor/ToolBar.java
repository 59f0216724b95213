/*
 * Builds the top row of the report editor's toolbar and turns its button clicks into calls on the
 * designer held by ClientContext. init creates the buttons and the zoom spinner once, registering
 * this panel as listener for most buttons, and actionPerformed then matches each event source by
 * reference against the stored fields. update enables or disables the file and editing buttons
 * from the current report's read flag. The spinner's handler pushes the chosen zoom to the report
 * before asking the designer to redraw. Construction already calls ClientContext.getDesigner, so
 * the context must be set up before this panel is built.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.ide.swing.JideBoxLayout;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * Title:工具栏
 * </p>
 */
public class ToolBar extends JPanel implements ActionListener {

	private JButton btnNew;

	private JButton btnOpen;

	private JButton btnSave;

	private JButton print;

	private JButton preview;

	private JButton btnSyle;

	private JButton cut;
	private JButton copy;

	private JButton paste;

	private JButton btnMerge;

	private JButton insertrow;

	private JButton insertcol;

	private JButton delrow;

	private JButton delcol;

	/**
	 * Zoom percentage control; SpscaleHandler reads its value back as an Integer, and getJspscale
	 * returns it to callers.
	 */
	private JSpinner jspscale;

	private JButton btnFunc;
	
	private JButton btnrecalc;

	public ToolBar() {
		super();
		this.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
		init();
	}

	private void init() {

		this.setOpaque(true);
		JideBoxLayout flayout = new JideBoxLayout(this, 2, 5);
		this.setLayout(flayout);
		this.setPreferredSize(new Dimension(this.getWidth(), 22));

		btnNew = ReportUtils.createButton("新建", "new.png", "新建", this);
		btnOpen = ReportUtils.createButton("打开", "open.png", "打开", this);
		btnSave = ReportUtils.createButton("保存", "save.png", "保存", this);
		this.add(btnNew, "flexible");
		this.add(btnOpen, "flexible");
		this.add(btnSave, "flexible");

		preview = ReportUtils.createButton("打印预览", "preview.png", "打印预览", this);
		print = ReportUtils.createButton("打印", "print.png", "打印", this);
		this.add(preview, "flexible");
		this.add(print, "flexible");

		cut = ReportUtils.createButton("剪切", "cut.gif", "剪切", this);
		copy = ReportUtils.createButton("复制", "copy.gif", "复制", this);
		paste = ReportUtils.createButton("粘贴", "paste.gif", "粘贴", this);
		this.add(cut, "flexible");
		this.add(copy, "flexible");
		this.add(paste, "flexible");

		// These three buttons get the designer instead of this panel as their last argument, and
		// this class's actionPerformed has no branch for them.
		btnFunc = ReportUtils.createButton("输入函数", "fx.png", "点FX按钮", ClientContext.getDesigner());
		this.add(btnFunc,"flexible");
		btnFunc = ReportUtils.createButton("显示公式/数据", "", "切换显示数据/公式状态", ClientContext.getDesigner());
		this.add(btnFunc,"flexible");
		btnrecalc = ReportUtils.createButton("报表重算", "", "报表重算", ClientContext.getDesigner());
		this.add(btnrecalc,"flexible");
		
		btnSyle = ReportUtils.createButton("粘贴", "paste.gif", "粘贴", this);
		btnMerge = ReportUtils.createButton("合并或取消合并", "merge.png", "合并或解除合并单元格", this);
		this.add(btnMerge, "flexible");
		insertrow = ReportUtils.createButton("插入行", "insertrow.gif", "插入行", this);
		insertcol = ReportUtils.createButton("插入列", "insertcol.gif", "插入列", this);
		this.add(insertrow, "flexible");
		this.add(insertcol, "flexible");
		
		delrow = ReportUtils.createButton("删除行", "delrow.gif", "删除行", this);
		delcol = ReportUtils.createButton("删除列", "delcol.gif", "删除列", this);
		this.add(delrow, "flexible");
		this.add(delcol, "flexible");
		
		this.add(new JLabel("显示比例%"), "flexible");
		// Starts at 100 and moves in steps of 10 between 50 and 200, so the scale rate sent to the
		// report ranges from 0.5 to 2.0.
		SpinnerNumberModel spnm = new SpinnerNumberModel(100, 50, 200, 10);
		jspscale = new JSpinner(spnm);
		this.add(jspscale, "flexible");
		// The listener is attached after the spinner already holds its initial 100, so building
		// the toolbar does not push a scale to the report.
		jspscale.addChangeListener(new SpscaleHandler());
		this.add(Box.createHorizontalStrut(2), "vary");
	}
	
	public void reportChanged(){
		
	}

	/**
	 * 根据报表是否只读修改按钮可用状态
	 */
	public void update() {

		// Every listed button is re-enabled first, so a report that goes from read-only back to
		// editable gets its buttons back; the read check then turns the same eight off. Cut, copy,
		// paste, preview, print and the zoom spinner are not changed by this method.
		this.btnSave.setEnabled(true);
		this.btnNew.setEnabled(true);
		this.btnOpen.setEnabled(true);
		this.btnMerge.setEnabled(true);
		this.insertrow.setEnabled(true);
		this.insertcol.setEnabled(true);
		this.delrow.setEnabled(true);
		this.delcol.setEnabled(true);

		if (ClientContext.getReport().isRead()) {
			this.btnSave.setEnabled(false);
			this.btnNew.setEnabled(false);
			this.btnOpen.setEnabled(false);
			this.btnMerge.setEnabled(false);

			this.insertrow.setEnabled(false);
			this.insertcol.setEnabled(false);
			this.delrow.setEnabled(false);
			this.delcol.setEnabled(false);
		}

	}

	/**
	 * Turns the spinner's percentage into a fraction for the report, for example 150 becomes 1.5,
	 * and then redraws through updateviewnochange.
	 */
	class SpscaleHandler implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			int scale = (Integer) jspscale.getValue();
			double scalerate = scale / 100.0;
			ClientContext.getReport().setScalerate(scalerate);
			ClientContext.getDesigner().updateviewnochange();
		}

	}

	/**
	 * Compares the source by reference with each stored button and calls the matching designer
	 * method; an event from any other component matches no branch and has no effect.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnSave) {
			ClientContext.getDesigner().save();
		} else if (e.getSource() == btnNew) {
			ClientContext.getDesigner().donew();
		} else if (e.getSource() == btnOpen) {
			ClientContext.getDesigner().open();
		} else if (e.getSource() == btnMerge) {
			ClientContext.getDesigner().mergeorunmerge();
		} else if (e.getSource() == this.cut) {
			ClientContext.getDesigner().cut();
		} else if (e.getSource() == this.copy) {
			ClientContext.getDesigner().copy();
		} else if (e.getSource() == this.paste) {
			ClientContext.getDesigner().paste();
		} else if (e.getSource() == this.preview) {
			ClientContext.getDesigner().preview();
		} else if (e.getSource() == this.print) {
			ClientContext.getDesigner().print();
		} else if (e.getSource() == this.insertrow) {
			ClientContext.getDesigner().insertrow();

		} else if (e.getSource() == this.insertcol) {
			ClientContext.getDesigner().insertcol();
		} else if (e.getSource() == this.delrow) {
			ClientContext.getDesigner().delrow();
		} else if (e.getSource() == this.delcol) {
			ClientContext.getDesigner().delcol();
		}
	}

	public JSpinner getJspscale() {
		return jspscale;
	}

}
