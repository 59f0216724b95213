/*
 * Builds the report-design workspace: a menu bar, a FullEditor grid and a status bar, all bound to
 * a ReportModel through the static ClientContext. init creates the model and calls
 * ClientContext.begin(model), then hands the editor, its cell panel and its toolbar to the
 * designer and publishes the status bar in ClientContext.statusBar. Both refresh methods repeat
 * that binding for an existing or supplied model, so the shared ClientContext points back at this
 * panel's editor and model. Every menu item reports to actionPerformed. That method handles the
 * status-bar toggle itself and passes every command on to the designer.
 */
package com.callebex.tfn.rpt.client.report.nreport.ui;

import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.rpt.client.report.editor.FullEditor;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;
import com.callebex.tfn.rpt.client.report.nreport.ui.statusbar.StatusBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class RptMainPanel extends SplitpagerunJpane implements ActionListener{

	/**
	 * Package-private so RptMainFrame can place it directly in its content pane. Its cell panel
	 * and toolbar are the views given to the designer on every bind.
	 */
	FullEditor editor;
	JMenuBar bar;
	/**
	 * Stays null until init runs. actionPerformed dereferences it when the status-bar command
	 * arrives.
	 */
	StatusBar statusBar=null;
	/**
	 * The model restored into ClientContext by refresh(). It is replaced by refresh(ReportModel)
	 * and modelChanged().
	 */
	ReportModel model;//报表模型

	public RptMainPanel() {
		init();
	}

	/**
	 * The order matters: the menu is built first, so bar exists before RptMainFrame reads it.
	 * begin(model) is called before getDesigner() is used, and the status bar is created last and
	 * then made visible to the rest of the client through ClientContext.
	 */
	public void init() {
		super.init();
		createMenu();
		model = new ReportModel();
		ClientContext.begin(model);
		editor = new FullEditor();
		ClientContext.getDesigner().setFullEditorIF(editor);// 设置接口
		ClientContext.getDesigner().setGridView(editor.getCellPanel());
		ClientContext.getDesigner().setToolBarView(editor.getToobar());
		ClientContext.getDesigner().updateviewnochange();// 显示网格视图
		statusBar = new StatusBar().create();
		ClientContext.statusBar = statusBar;
	}

	/**
	 * Rebinds ClientContext to a new model while keeping the same editor and status-bar instances.
	 * No new components are created.
	 */
	public void refresh(ReportModel model) {
		this.model = model;
		ClientContext.begin(model);
		ClientContext.getDesigner().setFullEditorIF(editor);// 设置接口
		ClientContext.getDesigner().setGridView(editor.getCellPanel());
		ClientContext.getDesigner().setToolBarView(editor.getToobar());
		ClientContext.getDesigner().updateviewnochange();// 显示网格视图
		ClientContext.statusBar = statusBar;
	}

	/**
	 * Returns 0 after calling removetext on the grid when the report is unmodified or needsave()
	 * returns true. In any other case it calls clear() on the designer and returns -1.
	 */
	public int close(){
		if ((!ClientContext.getReport().isModify())|| ClientContext.getDesigner().needsave()) {
			editor.getCellPanel().getCellgrid().removetext();
			return 0;
		}
		ClientContext.getDesigner().clear();
		return -1;
	}

	/**
	 * The same binding as refresh(ReportModel), using the stored model. It does nothing when no
	 * model has been set.
	 */
	public void refresh() {
		if(model==null)
			return;
		ClientContext.begin(model);
		ClientContext.getDesigner().setFullEditorIF(editor);// 设置接口
		ClientContext.getDesigner().setGridView(editor.getCellPanel());
		ClientContext.getDesigner().setToolBarView(editor.getToobar());
		ClientContext.getDesigner().updateviewnochange();// 显示网格视图
		ClientContext.statusBar = statusBar;
	}

	/**
	 * Copies whatever model ClientContext currently holds, so the next refresh() binds that one
	 * rather than the one created in init.
	 */
	public void modelChanged() {
		this.model = ClientContext.getModel();
	}


	/**
	 * The same grid call close makes on its returning-0 path.
	 */
	public void removecelledit() {
		editor.getCellPanel().getCellgrid().removetext();
	}

	/**
	 * 主界面布局
	 */
	public void initlayout() {
		setLayout(new BorderLayout());
		add(bar, BorderLayout.NORTH); // 菜单
		add(editor, BorderLayout.CENTER); // 表格应用区
	}

	/**
	 * Every item uses this panel as its listener, and the action command, not the label, is what
	 * reaches actionPerformed and the designer. Several commands differ from their labels; for
	 * example, the item labelled 整行删除 sends 删除行, and 引入报表模板(Q) sends 引入文件模板.
	 */
	public void createMenu() {
		bar = new JMenuBar();
		// 文件
		JMenu menu = new JMenu("文件(F)");
		menu.setMnemonic('F');
		JMenuItem menuItem = new JMenuItem("新建(N)");
		menuItem.setActionCommand("新建");
		menuItem.addActionListener(this);
		menuItem.setMnemonic('N');
		menu.add(menuItem);

		menuItem = new JMenuItem("打开(O)");
		menuItem.setActionCommand("打开");
		menuItem.addActionListener(this);
		menuItem.setMnemonic('O');
		menu.add(menuItem);

		menuItem = new JMenuItem("打开图表(E)");
		menuItem.setActionCommand("打开图表");
		menuItem.addActionListener(this);
		menu.addSeparator();

		menuItem = new JMenuItem("保存(S)");
		menuItem.setActionCommand("保存");
		menuItem.addActionListener(this);
		menuItem.setMnemonic('S');
		menu.add(menuItem);

		menuItem = new JMenuItem("另存为(A)");
		menuItem.setActionCommand("另存为");
		menuItem.addActionListener(this);
		menuItem.setMnemonic('A');
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem("引出报表(T)");
		menuItem.setActionCommand("引出报表");
		menuItem.addActionListener(this);
		menuItem.setMnemonic('T');
		menu.add(menuItem);

		menuItem = new JMenuItem("引出报表模板(E)");
		menuItem.setActionCommand("引出报表模板");
		menuItem.addActionListener(this);
		menuItem.setMnemonic('E');
		menu.add(menuItem);

		menuItem = new JMenuItem("引入报表模板(Q)");
		menuItem.setActionCommand("引入文件模板");
		menuItem.addActionListener(this);
		menuItem.setMnemonic('Q');
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem("打印(P)");
		menuItem.setActionCommand("打印");
		menuItem.addActionListener(this);
		menuItem.setMnemonic('P');
		menu.add(menuItem);

		menuItem = new JMenuItem("打印预览(W)");
		menuItem.setActionCommand("打印预览");
		menuItem.addActionListener(this);
		menuItem.setMnemonic('W');
		menu.add(menuItem);

		menuItem = new JMenuItem("退出");
		menuItem.setActionCommand("退出");
		menuItem.addActionListener(this);
		menuItem.setMnemonic('X');
		menu.setOpaque(false);
		bar.add(menu);

		// 编辑
		menu = new JMenu("编辑");
		menu.setMnemonic('E');
		// The shortcuts shown in these labels are only text: these items get no accelerator or
		// mnemonic here.
		menuItem = new JMenuItem("剪切(CTRL+X)");
		menuItem.setActionCommand("剪切");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("复制(CTRL+C)");
		menuItem.setActionCommand("复制");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("粘贴(CTRL+V)");
		menuItem.setActionCommand("粘贴");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("清除(CTRL+D)");
		menuItem.setActionCommand("清除");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem("查找替换(CTRL+F)");
		menuItem.setActionCommand("查找和替换");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem("横向删除单元格");
		menuItem.setActionCommand("横向删除单元格");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("纵向删除单元格");
		menuItem.setActionCommand("纵向删除");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("整行删除");
		menuItem.setActionCommand("删除行");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("整列删除");
		menuItem.setActionCommand("删除列");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.setOpaque(false);
		bar.add(menu);
		// 视图
		menu = new JMenu("视图(V)");
		menu.setMnemonic('V');
		JMenu m = new JMenu("工具条");
		m.setMnemonic('T');
		menu.add(m);

		// Check-box items start selected. Each click flips the check state and sends the action
		// command like any other item.
		menuItem = new JCheckBoxMenuItem("常用(S)", true);
		menuItem.setMnemonic('S');
		menuItem.setActionCommand("是否显示常用工具栏");
		menuItem.addActionListener(this);
		m.add(menuItem);

		menuItem = new JCheckBoxMenuItem("格式(F)", true);
		menuItem.setMnemonic('F');
		menuItem.setActionCommand("是否显示格式工具栏");
		menuItem.addActionListener(this);
		m.add(menuItem);

		menuItem = new JCheckBoxMenuItem("状态条(S)", true);
		menuItem.setActionCommand("是否显示状态条");
		menuItem.setMnemonic('S');
		menuItem.addActionListener(this);

		menu.addSeparator();
		menuItem = new JMenuItem("显示公式(F)");
		menuItem.setActionCommand("显示公式");
		menuItem.setMnemonic('F');
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("显示数据(D)");
		menuItem.setActionCommand("显示数据");
		menuItem.setMnemonic('D');
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem("刷新屏幕(R)");
		menuItem.setActionCommand("刷新屏幕");
		menuItem.setMnemonic('R');
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.setOpaque(false);
		bar.add(menu);
		// 插入
		menu = new JMenu("插入(I)");
		menu.setMnemonic('I');
		menuItem = new JMenuItem("横向插入单元格");
		menuItem.setActionCommand("横向插入单元格");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("纵向插入单元格");
		menuItem.setActionCommand("纵向插入单元格");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("整行插入");
		menuItem.setActionCommand("插入行");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("整列插入");
		menuItem.setActionCommand("插入列");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();
		// Only the label mentions F12; no accelerator is set on this item.
		menuItem = new JMenuItem("函数(F12)");
		menuItem.setActionCommand("点FX按钮");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();

		menu.setOpaque(false);
		bar.add(menu);
		// 格式
		menu = new JMenu("格式(G)");
		menuItem = new JMenuItem("单元格属性");
		menuItem.setActionCommand("设置单元格样式");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem("表页管理(P)");// 表页管理
		menuItem.setMnemonic('P');
		menuItem.setActionCommand("表页管理");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem("单元合并(M)"); // 合并单元格
		menuItem.setMnemonic('M');
		menuItem.setActionCommand("合并单元格");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("取消合并(U)"); // 取消合并单元格
		menuItem.setMnemonic('U');
		menuItem.setActionCommand("解除合并单元格");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("单元锁定(L)"); // 锁定单元格
		menuItem.setMnemonic('L');
		menuItem.setActionCommand("单元锁定");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("单元解锁(N)"); // 解除锁定单元格
		menuItem.setMnemonic('N');
		menuItem.setActionCommand("单元解除锁定");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.setOpaque(false);
		bar.add(menu);
		// 工具
		menu = new JMenu("工具(T)");
		menu.setMnemonic('T');
		menuItem = new JMenuItem("批量填充)");
		menuItem.setActionCommand("批量填充");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("表页汇总(U))");
		menuItem.setMnemonic('U');
		menuItem.setActionCommand("表页汇总");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();


		// m is reused to hold nested submenus, first the checking submenu and then the
		// rounding-balance submenu.
		m = new JMenu("报表自动检查");
		menu.add(m);
		
		menuItem = new JMenuItem("设置审核条件"); // 设置审核报表
		menuItem.setActionCommand("设置审核条件");
		menuItem.addActionListener(this);
		m.add(menuItem);
		

		menuItem = new JMenuItem("审核报表"); // 审核报表
		menuItem.setActionCommand("审核报表");
		menuItem.addActionListener(this);
		m.add(menuItem);
		
		m = new JMenu("舍位平衡");
		
		
		menuItem = new JMenuItem("舍位平衡公式");
		menuItem.setActionCommand("设置舍位平衡公式");
		menuItem.addActionListener(this);
		m.add(menuItem);
		
		
		menuItem = new JMenuItem("舍位平衡");
		menuItem.setActionCommand("舍位平衡");
		menuItem.addActionListener(this);
		m.add(menuItem);
		
		menu.add(m);
		
		

		menuItem = new JMenuItem("科目校验"); // 科目校验
		menuItem.setActionCommand("科目校验");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.setOpaque(false);
		bar.add(menu);
		// 数据
		menu = new JMenu("数据");
		menuItem = new JMenuItem("报表计算");
		menuItem.setActionCommand("报表计算");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();
		
		menuItem = new JMenuItem("自动计算");
		menuItem.setActionCommand("自动计算");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("手动计算");
		menuItem.setActionCommand("手动计算");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.setOpaque(false);
		bar.add(menu);
		menu = new JMenu("窗口");
		menuItem = new JMenuItem("新建");
		menu.add(menuItem);
		menuItem = new JMenuItem("打开");
		menu.add(menuItem);
		menu.setOpaque(false);
		bar.add(menu);
		// 帮助
		menu = new JMenu("帮助");
		menuItem = new JMenuItem("打开");
		menuItem.setActionCommand("打开帮助");
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.setOpaque(false);
		bar.add(menu);
	}

	/**
	 * The status-bar command is handled here before it is forwarded. Every command, including that
	 * one, still goes to the designer afterwards.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("是否显示状态条")) {
			if (statusBar.isVisible()) {
				statusBar.setVisible(false);
			} else {
				statusBar.setVisible(true);
			}
			// Marks this panel's layout as out of date after the visibility change, so a later
			// validation recomputes it.
			this.invalidate();
		}
		ClientContext.getDesigner().actionPerformed(e);
	}

	/**
	 * Paints a bar showing how much of the JVM's current heap is in use, with a text label centred
	 * over it.
	 */
	class MemoryPanel extends JPanel
	{
		// Specify the hot color for the heap memory bar
		private Color edgeColor = new Color(82, 115, 214);
		private Color centerColor = new Color(180, 200, 230);

		public void paint (Graphics g)
		{
			super.paint(g);

			Dimension dimension = getSize();
			Insets insets = getInsets();

			int left = insets.left;
			int top = insets.top;

			Runtime runtime = Runtime.getRuntime();

			long freeMemory = runtime.freeMemory();
			long totalMemory = runtime.totalMemory();

			// The insets are removed so that the bar and its text stay inside the border area.
			int width = dimension.width -
					(insets.left + insets.right);

			// The filled length is the used share of the width. For example, with width 200, free
			// 30 MB and total 120 MB: 200*30/120 = 50, so level = 150. The product is computed in
			// long because freeMemory is long.
			int level = width -
					(int)(width * freeMemory / totalMemory);
			int height = dimension.height -
					(insets.bottom + insets.top);

			Graphics2D g2 = (Graphics2D)g;
			// The cyclic gradient runs from edgeColor at the top to centerColor at height/2 and
			// then repeats, which mirrors the colours over the lower half.
			g2.setPaint(new GradientPaint(left, top,
					edgeColor,
					left, height / 2,
					centerColor, true));

			// The used part is painted with the gradient, then the remainder is painted in the
			// background colour. The gradient stays only on the first level pixels.
			g.fillRect(left, top, level, height);
			g.setColor(getBackground( ));
			g.fillRect(left + level, top, width-level, height);
			g.setFont(getFont( ));
			g.setColor(Color.black);

			// Draw memory usage stats to the meter
			String memory = Long.toString(
					(totalMemory - freeMemory) / (1024*1024))
					+ "M of "
					+ Long.toString(totalMemory / (1024*1024))
					+ 'M';

			FontMetrics fontmetrics = g.getFontMetrics();
			int stringWidth = fontmetrics.charsWidth(
					memory.toCharArray(), 0, memory.length( ));
			// This is the font height minus the descent, which is the distance from the top of a
			// line to its baseline. It is used to centre the text vertically.
			int stringHeight = fontmetrics.getHeight() -
					fontmetrics.getDescent();

			// The text is centred horizontally by subtracting its width. The baseline sits at top
			// + (height + stringHeight)/2, which centres the ascent part of the text within the
			// bar.
			g.drawString(memory,
					left + (width - stringWidth) / 2,
					top  + (height + stringHeight) / 2);
		}
	}

}
