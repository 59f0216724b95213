/*
 * Acts as the controller for a spreadsheet-style report editor. actionPerformed maps toolbar and
 * menu command strings to methods that read and change the report held by ClientContext, then
 * refresh the grid, toolbar and full-editor views. Edits go either straight to the Report or
 * through command objects run by ClientContext's command factory. Most actions end with
 * updateview, which also flags the report as modified, while updateviewnochange refreshes without
 * setting that flag. The report is in either design (formula) state or data state: merging and
 * styling require design state, and value edits write the formula in design state and the shown
 * value in data state. The views must be attached through the setters before actions run, since
 * getTopFrame walks up from the full editor.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.print.printer.PrintsetupDialog;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.calc.AccountCheckManger;
import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.Report;
import com.callebex.tfn.rpt.client.report.model.ReportDBStore;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfn.rpt.client.report.model.ReportState;
import com.callebex.tfn.rpt.client.report.model.SelectedInfo;
import com.callebex.tfn.rpt.client.report.model.TabDesc;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;
import com.callebex.tfn.rpt.client.report.nreport.command.Merge;
import com.callebex.tfn.rpt.client.report.nreport.command.MergeByCol;
import com.callebex.tfn.rpt.client.report.nreport.command.MergeByRow;
import com.callebex.tfn.rpt.client.report.nreport.command.SetCellValue;
import com.callebex.tfn.rpt.client.report.nreport.command.SetCellsValue;
import com.callebex.tfn.rpt.client.report.nreport.command.SetColWidth;
import com.callebex.tfn.rpt.client.report.nreport.command.SetRowHeight;
import com.callebex.tfn.rpt.client.report.nreport.comp.approve.ApproveInputDlg;
import com.callebex.tfn.rpt.client.report.nreport.comp.function.FunctionSelectDlg;
import com.callebex.tfn.rpt.client.report.nreport.comp.keyword.TabAdminDlg;
import com.callebex.tfn.rpt.client.report.nreport.comp.param.ParamAdminDlg;
import com.callebex.tfn.rpt.client.report.nreport.comp.tabsum.TabSumDlg;
import com.callebex.tfn.rpt.client.report.nreport.comp.tabsum.TabSumInfo;
import com.callebex.tfn.rpt.client.report.nreport.event.EventListener;
import com.callebex.tfn.rpt.client.report.nreport.event.ReportEvent;
import com.callebex.tfn.rpt.client.report.nreport.event.SelectInfoChangedEvent;
import com.callebex.tfn.rpt.client.report.nreport.ui.FindAndReplaceDlg;
import com.callebex.tfn.rpt.client.report.nreport.ui.ImpRptdlg;
import com.callebex.tfn.rpt.client.report.nreport.ui.OpenDlg;
import com.callebex.tfn.rpt.client.report.nreport.ui.SaveDlg;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.apache.log4j.Category;

/**
 * Implements the designer contract and the report event listener; it keeps no report of its own
 * and reaches the current model, report, store and command factory through ClientContext on every
 * call.
 */
public class Designer implements DesignerIF,EventListener {

	public static final String APPROVE_MSG_PASS = "审核通过";
	Category logger = Category.getInstance(Designer.class);

	/**
	 * The three attached views. updateview and updateviewnochange skip a null one, but several
	 * actions such as donew, open and onResetScalerate call them directly and need them set.
	 */
	private GridViewIF gridview;
	private ToolBarViewIF toolBar;
	private FullEditorIF fulleditor;
	/**
	 * Holds the path that was highlighted in the template chooser when doimport was cancelled.
	 */
	String imppath = "";

	public File getFile() {
		return file;
	}

	private File file;
	/**
	 * One chooser is shared by doimport and export and is created on first use by either one, so
	 * its start directory comes from whichever of them runs first.
	 */
	JFileChooser fc = null;// 选择导入报表模板的目录

	public GridViewIF getGridView() {
		return gridview;
	}

	/**
	 * Merges the selection with a Merge command. It runs only in design state, and only when no
	 * selected cell already spans rows or columns; otherwise it shows a message and leaves the
	 * report unchanged.
	 */
	public void merge() {
		// 判断是否公式状态,状态则弹出提示框"如果需要编辑报表，请按【显示公式/数据】按钮"
		boolean state=ClientContext.getReport().isDesign();
		if(!state){
			//弹出提示框
			CMessageDialog.errorMessage("提示", "如果需要编辑报表，请按【显示公式/数据】按钮");
			return;
		}
		if (!checkmerge()) {
			CMessageDialog.warnMessage((Frame) null, "提示", "选中区域内已存在合并单元");
			return;
		}
		Merge merge = new Merge();
		ClientContext.getCommandFactory().exec(merge);
		updateview();
	}

	public void setGridView(GridViewIF view) {
		this.gridview = view;
	}

	/**
	 * Opens the modal cell style dialog for the whole selection. Outside design state it returns
	 * silently, and a locked first selected cell blocks it. A prepareData failure is logged and
	 * the dialog still opens. Views refresh, and the report is flagged as modified, only when the
	 * dialog ends with OK.
	 */
	public void style() {
		if (!ClientContext.getReport().isDesign())
			return;
		Cell editCell = ClientContext.getReport().getFirstSelectedCell();
		if (editCell.isLocked()) {
			CMessageDialog.infoMessage("提示", "此单元已锁定");
			return;
		}
		CellStyleDlg dlg = new CellStyleDlg((Frame) null, true);
		dlg.setReport(ClientContext.getReport());
		dlg.setDesigner(this);
		dlg.setSelectedCells(ClientContext.getReport().getSelectedCell());
		try {
			dlg.prepareData();
		} catch (Exception e) {
			logger.error("error", e);
		}
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.isOk()) {
			updateview();
		}
	}

	/**
	 * Removes merging through Report.unMerge in design state only, then refreshes and flags the
	 * report as modified.
	 */
	public void unmerge() {
		//判断是否公式状态,状态则弹出提示框"如果需要编辑报表，请按【显示公式/数据】按钮"
		boolean state=ClientContext.getReport().isDesign();
		if(!state){
			//弹出提示框
			CMessageDialog.errorMessage("提示", "如果需要编辑报表，请按【显示公式/数据】按钮");
			return ;
		}
		ClientContext.getReport().unMerge();
		updateview();
	}


	/**
	 * Dispatches on the action command text. Most commands must match exactly, but the save and
	 * save-as tests use endsWith and come before all others, so any command ending in the save
	 * label runs save. Unknown commands are printed to standard error and change nothing.
	 */
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();
		System.out.println(cmd);
		if (cmd.equals("新建")) {
			donew();
		} else if (cmd.equals("打开")) {
			open();
		} else if (cmd.endsWith("保存")) {
			save();
		} else if (cmd.endsWith("另存为")) {
			saveas();
		}

		else if (cmd.equals("合并单元格")) {
			merge();
			setModify();
		}

		else if (cmd.equals("解除合并单元格")) {
			unmerge();
			setModify();
		}

		else if (cmd.equals("设置单元格样式")) {
			style();
		} else if (cmd.equals("点红叉按钮")) {
			// The cancel button writes back the value the toolbar held before editing, and the
			// confirm button writes the toolbar's current text. Both go through setReportValue,
			// which only touches the first selected cell.
			setReportValue(toolBar.getOldCellValue());
		} else if (cmd.equals("点绿勾按钮")) {
			setReportValue(toolBar.getNowCellValue());
		} else if (cmd.equals("设置行高")) {
			setRowHeight();
		} else if (cmd.equals("设置列宽")) {
			setColWidth();
		} else if (cmd.equals("点FX按钮")) {
			onfunction();
		} else if (cmd.equals("设置行数")) {
			setMaxRow();
		} else if (cmd.equals("设置列数")) {
			setMaxCol();
		} else if (cmd.equals("追加行")) {
			appendrow();
		} else if (cmd.equals("追加列")) {
			appendcol();
		} else if (cmd.equals("删除行")) {
			delrow();
		} else if (cmd.equals("删除列")) {
			delcol();
		} else if (cmd.equals("插入行")) {
			insertrow();
		} else if (cmd.equals("插入列")) {
			insertcol();
		} else if (cmd.equals("合并或解除合并单元格")) {
			mergeorunmerge();
		} else if (cmd.equals("页面设置")) {
			pageconfig();
		} else if (cmd.equals("设置关键字")) {
			addParam();
		} else if (cmd.equals("取消关键字")) {
			removeParam();
		} else if (cmd.equals("切换显示数据/公式状态")) {
			switchstate();
		} else if (cmd.equals("打印")) {
			print();
		} else if (cmd.equals("打印预览")) {
			preview();
		} else if (cmd.equals("打印设置") || cmd.equals("批量打印")) {
		
		} else if (cmd.equals("退出")) {
			// The frame closes only when the report is unmodified or needsave did not return
			// Cancel.
			if (!isModify() || needsave()) {
				getTopFrame().setVisible(false);
				getTopFrame().dispose();
			}
		} else if (cmd.equals("剪切")) {
			cut();
		} else if (cmd.equals("复制")) {
			copy();
		} else if (cmd.equals("粘贴")) {
			paste();
		} else if (cmd.equals("清除")) {
			clear();
		} else if (cmd.equals("查找和替换")) {
			dofindandreplace();
		} else if (cmd.equals("横向删除单元格")) {
			delCell(true);
		} else if (cmd.equals("纵向删除")) {
			delCell(false);
		} else if (cmd.equals("删除图表")) {

		} else if ("是否显示常用工具栏".equals(cmd)) {
			showtoolbarcy();
		} else if ("是否显示格式工具栏".equals(cmd)) {
			showtoolbargs();
		} else if ("是否显示状态条".equals(cmd)) {

		} else if ("是否显示编辑栏".equals(cmd)) {

		} else if ("显示公式".equals(cmd)) {
			showDesign();
		} else if ("显示数据".equals(cmd)) {
			showData();
		} else if ("刷新屏幕".equals(cmd)) {
			updateviewnochange();
		} else if ("横向插入单元格".equals(cmd)) {
			addCell(true);
		} else if ("纵向插入单元格".equals(cmd)) {
			addCell(false);
		} else if ("插入图表".equals(cmd)) {

		} else if ("表属性".equals(cmd)) {

		} else if ("表页管理".equals(cmd)) {
			tabadmin();
		} else if ("定义斜线".equals(cmd)) {

		} else if ("删除斜线".equals(cmd)) {

		} else if ("公式取数参数".equals(cmd)) {
			onParam();
		} else if ("批量填充".equals(cmd)) {

		} else if ("表页汇总".equals(cmd)) {
			onTabSum();
		} else if ("设置审核条件".equals(cmd)) {
			onApproveset();

		} else if ("审核报表".equals(cmd)) {
			onApprove();
		} else if ("设置舍位平衡公式".equals(cmd) || "舍位平衡".equals(cmd)) {

		} else if ("科目校验".equals(cmd)) {// 会计报表和会计账目进行校验
			onCheckaccount();
		} else if ("报表权限控制".equals(cmd) || "报表审批".equals(cmd)) {

		} else if ("引入文件模板".equals(cmd)) {

			ImpRptdlg dlg = new ImpRptdlg();
			String met="";
			dlg.pack();
			dlg.setVisible(true);
			ReportModel model = null;
			if (dlg.isOk()) {
				// The first radio option loads a local .rpt file into the current model. The other
				// option restores a built-in template by type after the user confirms.
				if (dlg.getJr2().isSelected()) {
					// 从本地文件导入
					String filepath = dlg.getResultdm().getItemValue(0,
							"secectlocrpttex");
					if (!"".equals(filepath) && filepath != null) {
						File Myfile = new File(filepath);
						if (Myfile.getName().endsWith(".rpt")) {
							model = ClientContext.getReportStore().open(
									Myfile);
							// The scale rate is copied from the toolbar's zoom spinner before the
							// model is applied, so the loaded report uses the zoom shown on
							// screen.
							onResetScalerate(model);
							ClientContext.getModel().update(model);
						} else {
							ErrorManager.showError("文件不合适，后缀名应为.rpt。");
							return;
						}

					} else {
						ErrorManager.showError("您未选择导入文件的路径！");
						return;
					}

				} else {
					// 按所选模板类型导入，导入前需确认
					String msg="系统将恢复科目行业缺省报表与报表分析。请确认是否继续？\n 1.系统恢复缺省发布报表，报表名称相同或手工调整的初始报表请及时备份。\n 2.手工调整过的初始发布报表，数据需要重新计算才能正常准确显示。\n 3.报表分析将按照系统初始发布报表的信息项恢复缺省设置。";
					int m = JOptionPane
							.showConfirmDialog(null, msg, "确认",
									JOptionPane.OK_CANCEL_OPTION);
					// Any answer but OK, including closing the dialog, abandons the import.
					if (m != JOptionPane.OK_OPTION) {
							return;
					}
					String chrptname=dlg.getResultdm().getItemValue(0, "secectrpttyp");
					if(!"".equals(chrptname)&&chrptname!=null){
						dlg.onImport(chrptname,met);
					}else{
						ErrorManager.showError("您未选择要导入的模板类型！");
						return;
					}
				}
			}
		} else if ("引出报表".equals(cmd)) {
			exportExcel();
		} else if ("引出报表模板".equals(cmd)) {
			exportReportTmp();
		} else if ("单元锁定".equals(cmd)) {
			lock(true);
		} else if ("单元解除锁定".equals(cmd)) {
			lock(false);
		} else if ("报表计算".equals(cmd)) {
			save();
			ClientContext.docalc();
		} else if ("自动计算".equals(cmd)) {
			// Automatic and manual calculation only toggle a flag on the model; nothing is
			// computed here.
			ClientContext.getModel().setAutoCalc(true);
		} else if ("手动计算".equals(cmd)) {
			ClientContext.getModel().setAutoCalc(false);
		} else if ("报表重算".equals(cmd)) {
			save();
			ClientContext.docalc();
		}else if("打开帮助".equals(cmd)){
			openhelp();
		} else {
			System.err.println(cmd + " ------------------- ");

		}
	}
	
	/**
	 * 科目校验
	 */
	private void onCheckaccount() {
		// The account code list is emptied before the check so that earlier entries do not mix in.
		// It is emptied again afterwards and the check flag is reset, which leaves the manager
		// ready for the next run.
		AccountCheckManger.getInstance().getCodelist().clear();
		ClientContext.accountcheck();
		AccountCheckManger.getInstance().getCodelist().clear();
		AccountCheckManger.getInstance().setCheckaccount(false);
	}

	/**
	 * 打开帮助文件中报表设计的页面
	 */
	private void openhelp() {
		String filename = "总账系统帮助.chm";// 文件名
		File f = new File("");
		String p = f.getAbsolutePath();
		String path = "";
		String opName = "报表设计";
		// 打开指定的帮助文件及位置
		path = "mk:@MSITStore:" + p + "\\help\\" + filename + "::/" + opName
				+ ".htm";
		try {
			Runtime.getRuntime().exec(new String[] { "hh.exe", path }, null, new File("help"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 审核报表
	 */
	private boolean onApprove() {
		// 1.判断报表是否已保存。
		if (isModify() && !save()) { // 强制保存
			CMessageDialog.infoMessage("提示", "报表已修改，必须先保存报表");
			return false;
		}
		// 2.如果定义了审批条件，则校验是否满足。否则不校验；
		TabDesc desc = ClientContext.getModel().getCurrentTab();
		String expr = desc.getApproveExpr();
		String msg = desc.getApproveMsg();
		ReportModel model = ClientContext.getModel();
		String reportId = model.getReportId();
		String reportName = model.getName();
		String index = model.getCurrentIndex() + "";
		ClientRequest request = new ClientRequest("report:报表CMD");
		request.addCommand(new StringCommand("report:审核报表"));
		ParamCommand pc = new ParamCommand();
		pc.addParam("reportId", reportId);
		pc.addParam("reportName", reportName);
		pc.addParam("expr", expr);
		pc.addParam("msg", msg);
		pc.addParam("index", index);
		request.addCommand(pc);
		if (expr.length() == 0) {
			return true;
		}
		// 3.给服务器发指令
		try {
			// Cell values are stored with saveContainsValues before the request is sent. The
			// finally block then saves the model again with save, whether the request succeeded or
			// failed.
			ClientContext.getReportStore().saveContainsValues(
					ClientContext.getModel());
			ServerResponse resp = SendHelper.sendRequest(request);
			// A reply starting with +OK carries its result text as the second command, which is
			// shown to the user. Any other reply text is shown as an error, and the method returns
			// false.
			if (resp.getCommand().startsWith("+OK")) {
				String ret = ((StringCommand) resp.commandAt(1)).getString();
				CMessageDialog.infoMessage("提示", ret);
				return true;
			} else {
				CMessageDialog.errorMessage("提示", resp.getCommand());
			}
		} catch (Exception e) {
			CMessageDialog.errorMessage("提示", e.getMessage());
			return false;
		} finally {
			try {
				ClientContext.getReportStore().save(ClientContext.getModel());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// 设置审核公式条件
	private void onApproveset() {
		// Opens the approval dialog prefilled with the current tab's expression and message, then
		// stores the dialog's expression and message back on that tab.
		ApproveInputDlg dlg = new ApproveInputDlg();
		TabDesc tab = ClientContext.getModel().getCurrentTab();
		dlg.open(tab.getApproveExpr(), tab.getApproveMsg());
		String v = dlg.getExprValue();
		System.out.println(v);
		tab.setApproveExpr(dlg.getExprValue());
		tab.setApproveMsg(dlg.getMsg());
	}

	/**
	 * Adds a tab that records the chosen summary settings; the sum itself is not computed here. A
	 * modified report is saved first.
	 */
	private void onTabSum() {
		if (isModify())
			save();//如果表页被修改则先强制保存当前修改
		TabSumDlg dlg = new TabSumDlg(getTopFrame());
		dlg.pack();
		dlg.setVisible(true);
		if(dlg.isOk()){
			TabSumInfo	info = dlg.getTabSumInfo();
			// The new tab name depends on how many existing tabs have names containing the summary
			// label. With none, the name is the bare label; with two, it is the label followed by
			// 2.
			int count=0;
			for(TabDesc desco:ClientContext.getModel().getTabs()){
				if(desco.getName().indexOf("汇总表页")>-1){
					count++;
				}
			}
			String name="汇总表页";
			if(count>0){
				name=name+count;
			}
			TabDesc desc = new TabDesc(name, true, true, new HashMap());//添加汇总结果
			desc.setTabSumInfo(info);//主要记录汇总信息
			ClientContext.getModel().getTabs().add(desc);
			System.out.println(info);
			
		}
		
		
	}

	/**
	 * Opens the parameter dialog for the current model. prepareData failures are ignored, and
	 * views refresh and flag the report as modified only on OK.
	 */
	private void onParam() {
		ParamAdminDlg dlg = new ParamAdminDlg(getTopFrame());
		dlg.pack();
		try {
			dlg.prepareData();
		} catch (Exception e) {
		}
		dlg.setVisible(true);
		if (dlg.isOk()) {
			updateview();
		}

	}
	
	/**
	 * Works like the no-argument onParam but scopes the dialog to the given tab.
	 */
	public void onParam(TabDesc tabdesc) {
		ParamAdminDlg dlg = new ParamAdminDlg(getTopFrame(),tabdesc);
		dlg.pack();
		try {
			dlg.prepareData();
		} catch (Exception e) {
		}
		dlg.setVisible(true);
		if (dlg.isOk()) {
			updateview();
		}

	}

	/**
	 * Shows the tab administration dialog. prepareData errors are printed, and no view refresh
	 * follows here.
	 */
	private void tabadmin() {
		TabAdminDlg dlg = new TabAdminDlg(getTopFrame());
		dlg.pack();
		try {
			dlg.prepareData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dlg.setVisible(true);
	}

	/**
	 * Sets or clears the lock flag on every selected cell. style, setReportValue(String) and paste
	 * then refuse when the first selected cell is locked.
	 */
	private void lock(boolean b) {
		Cell cs[] = ClientContext.getReport().getSelectedCell();
		for (Cell c : cs) {
			c.setLocked(b);
		}
		updateview();

	}

	private void showtoolbargs() {
		fulleditor.showtoolbargs();
	}

	private void showtoolbarcy() {
		fulleditor.showtoolbarcy();
	}

	public void dofindandreplace() {
		FindAndReplaceDlg dlg = new FindAndReplaceDlg(getTopFrame());
		dlg.pack();
		dlg.setVisible(true);

	}

	/**
	 * 删除单元格
	 */
	public void delCell(boolean b) {
		// Closes the gap left by the selection by moving the cells beside it. With b true, each
		// selected row's cells to the right of the selection move left, starting at startcol. With
		// b false, each selected column's cells below the selection move up, starting at startrow.
		Report report = ClientContext.getReport();
		SelectedInfo selectedinfo = report.getSelectedinfo();
		int startcol = Math.min(selectedinfo.getStartcol(), selectedinfo
				.getEndcol());
		int startrow = Math.min(selectedinfo.getStartrow(), selectedinfo
				.getEndrow());
		int endcol = Math.max(selectedinfo.getStartcol(), selectedinfo
				.getEndcol());
		int endrow = Math.max(selectedinfo.getStartrow(), selectedinfo
				.getEndrow());

		if (b) {
			// 横向删除单元格
			for (int row = startrow; row <= endrow; row++) {
				int i = 0;
				// Each cell is removed under its old key, renumbered and re-added, so the cell map
				// is keyed by its new position. Stepping by the span keeps a merged cell from
				// being visited once for every column it covers. With the selection at columns 2
				// to 3, a cell at column 4 moves to 2 and one at 5 moves to 3.
				for (int col = endcol + 1; col <= report.getMaxcol();) {
					Cell c = report.getCell(row, col);
					report.getCellmap().remove(c.getKey());
					c.setCol(startcol + i);
					col = col + c.getColSpan();
					i = i + c.getColSpan();
					report.addCell(c);
				}
			}
		} else {
			// 纵向删除单元格
			for (int col = startcol; col <= endcol; col++) {
				int i = 0;
				// This is the vertical counterpart of the loop above. It steps by row span and
				// places cells at startrow, then startrow plus the spans already moved.
				for (int row = endrow + 1; row < report.getMaxrow();) {
					Cell c = report.getCell(row, col);
					report.getCellmap().remove(c.getKey());
					c.setRow(startrow + i);
					row = row + c.getRowSpan();
					i = i + c.getRowSpan();
					report.addCell(c);
				}
			}

		}
		updateview();

	}

	/**
	 * 插入单元格
	 */
	public void addCell(boolean b) {
		// Opens a one-cell gap beside the selection. With b true, each selected row's cells right
		// of the selection move one column right. With b false, each selected column's cells below
		// the selection move one row down.
		Report report = ClientContext.getReport();
		SelectedInfo selectedinfo = report.getSelectedinfo();
		int startcol = Math.min(selectedinfo.getStartcol(), selectedinfo
				.getEndcol());
		int startrow = Math.min(selectedinfo.getStartrow(), selectedinfo
				.getEndrow());
		int endcol = Math.max(selectedinfo.getStartcol(), selectedinfo
				.getEndcol());
		int endrow = Math.max(selectedinfo.getStartrow(), selectedinfo
				.getEndrow());

		if (b) {
			// 横向插入单元格
			report.setMaxcol(report.getMaxcol() + 1);
			for (int row = startrow; row <= endrow; row++) {
				int i = 0;
				for (int col = report.getMaxcol() - 1; col > endcol;) {
					Cell c = report.getCell(row, col);
					report.getCellmap().remove(c.getKey());
					c.setCol(c.getCol() + 1);
					col = col - c.getColSpan();
					report.addCell(c);
				}
			}
		} else {
			// 纵向插入单元格
			report.setMaxrow(report.getMaxrow() + 1);
			for (int col = startcol; col <= endcol; col++) {
				for (int row = report.getMaxrow() - 1; row > endrow;) {
					Cell c = report.getCell(row, col);
					report.getCellmap().remove(c.getKey());
					c.setRow(c.getRow() + 1);
					row = row - c.getRowSpan();
					report.addCell(c);
				}
			}

		}
		updateview();

	}

	// 导入模板
	public void doimport() {
		// Loads a template chosen from disk into the current model. The chooser starts in the
		// report template folder below the working directory when it is first created.
		if (fc == null) {
			fc = new JFileChooser(new File(".\\报表模板"));
		}
		fc.setFileFilter(new RptFileFilter());
		int ret = fc.showOpenDialog(null);
		if (ret != fc.APPROVE_OPTION) {// 未按确认按钮时记下当前选择的路径
			if (fc.getSelectedFile() != null) {
				imppath = fc.getSelectedFile().getPath();
			}
			return;
		}

		File planfile = fc.getSelectedFile();
		// Only files ending in .rpt are loaded; any other selection is ignored without a message.
		if (planfile.getName().endsWith(".rpt")) {
			ReportModel model = ClientContext.getReportStore().open(planfile);
			ClientContext.getModel().update(model);
		}

	}

	/**
	 * Toggles between design and data state. Leaving data state needs the report-edit permission:
	 * when isActionAble returns anything but 0, the method returns without changing state or
	 * refreshing.
	 */
	public void switchstate() {

		// 0：公式状态，1：数据状态
		if (ClientContext.getModel().getReport().getState().getModel() == ReportState.MODEL_DESIGN) {
			showData();
		} else if (ClientContext.getModel().getReport().getState().getModel() == ReportState.MODEL_DATA) {
			int actionAble = AuthConstant
					.isActionAble(AuthConstant.button_reportedit);
			if (actionAble != 0) {
				return;
			}
			ClientContext.getModel().getReport().getState().setModel(ReportState.MODEL_DESIGN);

		}
		updateviewnochange();

	}

	/**
	 * Clears every selected cell, then flags the report as modified and refreshes.
	 */
	public void clear() {
		for (Cell cell : ClientContext.getReport().getSelectedCell()) {
			cell.clear();
		}
		setModify();
		updateview();
	}

	public void setModify() {
		ClientContext.getReport().setModify(true);
	}

	/**
	 * Asks whether to save a modified report. Yes saves and returns true, and Cancel returns false
	 * so that callers abort. No, or closing the dialog, returns true without saving. donew, open
	 * and the exit command rely on this result.
	 */
	public boolean needsave() {
		int i = JOptionPane.showConfirmDialog(null, "报表已修改是否保存?");
		if (i == JOptionPane.OK_OPTION) {
			save();
		} else if (i == JOptionPane.CANCEL_OPTION) {
			return false;
		}
		return true;

	}

	/**
	 * Opens the page setup dialog on the current report; no refresh follows here.
	 */
	private void pageconfig() {
		PagesetupDlg dlg = new PagesetupDlg(ClientContext.getReport());
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Reacts to report property changes. A selection change refreshes without the modified flag,
	 * and a state change re-applies design or data state; both return early. Style, size and count
	 * changes, tab changes and any other property end in updateview, which flags the report as
	 * modified.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("selectedinfo")) {
			updateviewnochange();
			return;
		} else if (evt.getPropertyName().equals("state")) {
			if (ClientContext.getReport().isDesign()) {
				showDesign();
			} else {
				showData();
			}
			return;
		} else if (evt.getPropertyName().startsWith("cellstyle")
				|| evt.getPropertyName().equals("rowheight")
				|| evt.getPropertyName().equals("colwidth")
				|| evt.getPropertyName().equals("maxrow")
				|| evt.getPropertyName().equals("maxcol")) {

		} else if (evt.getPropertyName().equals("currentTabIndex")) {
			// A tab switch recalculates, passing whether the report is modified, and refreshes the
			// full editor before the common updateview below.
			ClientContext.clac(this.isModify());
			fulleditor.update();
		}
		updateview();

	}

	public Report getReport() {
		return ClientContext.getReport();
	}

	/**
	 * Sets the column and row counts directly and refreshes, which flags the report as modified.
	 */
	public void setRowCol(int row, int col) {
		ClientContext.getReport().setMaxcol(col);
		ClientContext.getReport().setMaxrow(row);
		updateview();

	}

	/**
	 * Switches to data state and asks ClientContext.clac to compute, passing the modified flag.
	 * When clac returns false, the report goes back to design state without a view refresh.
	 */
	public void showData() {
		if (ClientContext.getModel().getReport().getState().getModel() == ReportState.MODEL_DESIGN) {
			ClientContext.getModel().getReport().getState().setModel(ReportState.MODEL_DATA);
		}
		if (ClientContext.clac(this.isModify()))
			updateviewnochange();
		else
			ClientContext.getReport().setDesign();
	}

	/**
	 * Switches to design state if the report is in data state, then refreshes without flagging a
	 * change.
	 */
	public void showDesign() {
		if (ClientContext.getModel().getReport().getState().getModel() == ReportState.MODEL_DATA) {
			ClientContext.getModel().getReport().getState().setModel(ReportState.MODEL_DESIGN);

		}
		updateviewnochange();

	}

	/**
	 * Refreshes each attached view and then flags the report as modified, so every action that
	 * ends here counts as an edit. Use updateviewnochange for refreshes that should not count.
	 */
	public void updateview() {

		if (gridview != null)
			gridview.update();
		if (toolBar != null)
			toolBar.update();
		if (fulleditor != null)
			fulleditor.update();
		setModify();

	}

	// 刷新，不设置修改状态
	public void updateviewnochange() {

		if (gridview != null)
			gridview.update();
		if (toolBar != null)
			toolBar.update();
		if (fulleditor != null)
			fulleditor.update();

	}

	/*
	 * 用于toolbar设置单元格的值
	 */
	public void setReportValue(String value) {
		// Writes the toolbar text into the first selected cell only, so the selection must not be
		// empty. In design state the formula is replaced, and the expression-changed flag is set,
		// only when the text differs. In data state the shown value is always replaced.
		Cell cs[] = ClientContext.getReport().getSelectedCell();
		if (cs[0].isLocked()) {
			CMessageDialog.infoMessage("提示", "此单元已锁定");
			return;
		}
		if (ClientContext.getReport().isDesign()) {
			if (!cs[0].getValue().equals(value)) {
				cs[0].setValue(value);
				ClientContext.getReport().setExprCellChanged(true);
			}
		} else {
			cs[0].setShowvalue(value);
		}
		updateview();

	}

	/**
	 * Compares the new text with the shown value in data state or with the formula in design
	 * state. When they match, nothing happens. Otherwise it writes the value, recalculates the
	 * cell in data state, runs a SetCellValue command and refreshes.
	 */
	public void setReportValue(Cell cell, String value) {
		String oldvalue = "";
		if (!ClientContext.getReport().isDesign()) {
			oldvalue = cell.getShowvalue();
		} else {
			oldvalue = cell.getValue();
		}
		if (!oldvalue.equals(value)) {
			if (!ClientContext.getReport().isDesign()) {
				cell.setShowvalue(value);
				ClientContext.getReport().calc(cell);
			} else {
				cell.setValue(value);
			}
			SetCellValue setvalue = new SetCellValue(cell, value);
			ClientContext.getCommandFactory().exec(setvalue);
			updateview();

		}
	}

	/**
	 * @return the toolBar
	 */
	public ToolBarViewIF getToolBarView() {
		return toolBar;
	}

	/**
	 * @param toolBarView
	 *            the toolBar to set
	 */
	public void setToolBarView(ToolBarViewIF toolBarView) {
		this.toolBar = toolBarView;
	}

	/**
	 * 报表是否已修改
	 */
	public boolean isModify() {
		// Reads the modified flag from the model's report, which updateview and setModify set to
		// true.
		return ClientContext.getModel().getReport().isModify();
	}

	/**
	 * Starts a new report of the type chosen in the dialog, after offering to save pending
	 * changes. Both the grid and the toolbar are told the report changed before the refresh.
	 */
	public void donew() {
		if (isModify()) {
			if (!needsave()) return;
		}
		NewDlg newdlg = new NewDlg();

		newdlg.pack();

		newdlg.setVisible(true);
		if (newdlg.isOk()) {
			ReportModel model = new ReportModel(newdlg.getReportType());
			ClientContext.begin(model);
			getGridView().reportChanged();
			getToolBarView().reportChanged();
			updateviewnochange();
			return;
		}
	}

	/**
	 * Walks up the container chain from the full editor to the first JFrame. The full editor must
	 * be set and sit inside a JFrame, because the loop has no stop for a null parent.
	 */
	public JFrame getTopFrame() {
		Container c = fulleditor.getParent();
		while (!(c instanceof JFrame)) {
			c = c.getParent();
		}
		return (JFrame) c;

	}

	/**
	 * Offers to save pending changes, then shows the open dialog; the loading itself happens
	 * outside this method.
	 */
	public void open() {
		if (isModify()) {
			if (!needsave()) return;
		}
		OpenDlg dlg = new OpenDlg(getTopFrame());
		dlg.setOpenwindown(false);
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Makes the given model current, rebuilds the views and forces design state. The model's
	 * modified flag is cleared after the views are rebuilt, so a freshly opened report starts
	 * unmodified. opflag then switches to data state, which also computes. Any failure is logged.
	 */
	public void open(ReportModel model, boolean opflag) {

		try {
			ClientContext.begin(model);
			getGridView().reportChanged();
			getToolBarView().reportChanged();
			// 默认进来是公式状态。
			ClientContext.getReport().setDesign();//公式状态
			getFullEditor().update();
			updateviewnochange();

			model.setmodify(false);

			if (opflag) {// 需要时切换到显示数据状态
				showData();
			}

		} catch (Exception e) {
			logger.error("error", e);
		}

	}

	/**
	 * Saves straight to the store when the model already has both an id and a name, returning
	 * false with a message on error. Otherwise the save dialog collects them, and its OK result is
	 * returned.
	 */
	public boolean save() {
		if (ClientContext.getModel().getReportId().length() > 0
				&& ClientContext.getModel().getName().length() > 0) {
			try {
				ClientContext.getReportStore().save(ClientContext.getModel());
				return true;
			} catch (Exception e) {
				CMessageDialog.errorMessage("error", e.getMessage());
				return false;
			}
		}
		SaveDlg dlg = new SaveDlg(getTopFrame(), "保存报表", ClientContext
				.getModel());
		dlg.pack();
		dlg.setVisible(true);
		return dlg.isOk();
	}

	/**
	 * Opens the save dialog in save-as mode, whatever the model's current id and name are.
	 */
	public void saveas() {
		SaveDlg dlg = new SaveDlg(getTopFrame(), "另存报表", ClientContext
				.getModel());
		dlg.setSaveas(true);
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Exports the model to an .rpt file picked with the shared chooser. A store error is shown and
	 * logged.
	 */
	public void export() {
		if (fc == null) {
			fc = new JFileChooser(new File("."));
			fc.setFileFilter(new RptFileFilter());
		}
		int ret = fc.showSaveDialog(null);
		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = fc.getSelectedFile();

		// The parent directory is created if it is missing. A name without the .rpt ending gets it
		// appended, so report becomes report.rpt.
		file.getParentFile().mkdirs();

		String path = file.getPath();
		if (!path.endsWith(".rpt")) {
			path = path + ".rpt";
		}

		file = new File(path);

		try {
			ClientContext.getReportStore().export(file, ClientContext.getModel());
		} catch (Exception e) {
			CMessageDialog.errorMessage("提示", e.getMessage());
			logger.error("error", e);
		}
	}

	/**
	 * Unlike showData, this flips the state without calculating and refreshes only the full
	 * editor, such as its status bar.
	 */
	public void setData() {
		ClientContext.getReport().setData(); // 数据状态
		if (fulleditor != null) {
			fulleditor.update();// 状态栏刷新
		}
	}

	public void setDesign() {
		ClientContext.getReport().setDesign();
		if (fulleditor != null) {
			fulleditor.update();
		}
	}

	// 设置列宽
	public void setColWidth() {
		// Prompts for a column width in millimetres and applies it to every column touched by the
		// selection through a SetColWidth command.
		Cell c = ClientContext.getReport().getFirstSelectedCell();
		int col = c.getCol();
		float width = ClientContext.getReport().getColWidth(col);
		// The current width is shown rounded to two places. Cancel, or an entry equal to that
		// text, leaves the width unchanged.
		BigDecimal dec = new BigDecimal(width);
		dec = dec.setScale(2, BigDecimal.ROUND_HALF_UP);
		String widthtext = dec.toPlainString();
		String s = JOptionPane.showInputDialog("请输入列宽(毫米)", widthtext);
		if (s == null) {
			return;
		}
		if (s.equals(widthtext)) {
			return;
		}
		dec = DecimalHelper.toDec(s);
		dec = dec.setScale(2, BigDecimal.ROUND_HALF_UP);
		// Input is rounded to two places, accepted only if its integer part is above 0, and passed
		// on truncated: 12.7 becomes 12, while 0.5 is refused. The set collects each distinct
		// column of the selection once.
		if (dec.intValue() > 0) {
			float w = dec.floatValue();
			Cell cs[] = ClientContext.getReport().getSelectedCell();
			Set<Integer> list = new HashSet<Integer>(cs.length);
			for (Cell c1 : cs) {
				list.add(c1.getCol());
			}
			ClientContext.getCommandFactory().exec(
					new SetColWidth(list
							.toArray(new Integer[list.size()]), (int) w));

		} else {
			CMessageDialog.infoMessage("提示", "列宽必须是数字而且大于0");
		}

	}

	// 设置行高
	public void setRowHeight() {
		// This is the row counterpart of setColWidth, with the same rounding, truncation and
		// refusal rules, applied through SetRowHeight to each distinct selected row.
		Cell c = ClientContext.getReport().getFirstSelectedCell();
		int row = c.getRow();
		float height = ClientContext.getReport().getRowHeight(row);
		BigDecimal dec = new BigDecimal(height);
		dec = dec.setScale(2, BigDecimal.ROUND_HALF_UP);
		String heighttext = dec.toPlainString();
		String s = JOptionPane.showInputDialog("请输入行高(毫米)", heighttext);
		if (s == null) {
			return;
		}
		if (s.equals(heighttext)) {
			return;
		}
		dec = DecimalHelper.toDec(s);
		dec = dec.setScale(2, BigDecimal.ROUND_HALF_UP);
		if (dec.intValue() > 0) {
			float h = dec.floatValue();
			Cell cs[] = ClientContext.getReport().getSelectedCell();
			Set<Integer> list = new HashSet<Integer>(cs.length);
			for (Cell c1 : cs) {
				list.add(c1.getRow());
			}
			ClientContext.getCommandFactory().exec(
					new SetRowHeight(list
							.toArray(new Integer[list.size()]), (int) h));

		} else {
			CMessageDialog.infoMessage("提示", "行高必须是数字而且大于0");
		}

	}

	/**
	 * Edits the formula of the first selected cell and does nothing when the selection is empty.
	 */
	public void onfunction() {
		Cell[] cscell = ClientContext.getReport().getSelectedCell();
		if (cscell.length > 0) {
			onfunction(cscell[0]);
		}

	}

	/*
	 * 编辑公式
	 */
	public void onfunction(Cell cell) {
		if (cell == null) {
			return;
		}
		getGridView().stopEdit();
		String expr = cell.getValue() == null ? "" : cell.getValue()
				.toLowerCase();
		if (expr.indexOf("acct") > 0) {
			FunctionSelectDlg.showFunctionPanel("acct", expr);
		} else if (expr.indexOf("keyword") > 0) {
			FunctionSelectDlg.showFunctionPanel("keyword", null);
		} else if (expr.indexOf("bbqs") > 0) {
			FunctionSelectDlg.showFunctionPanel("bbqs", null);
		} else {
			FunctionSelectDlg dlg = new FunctionSelectDlg(getTopFrame());
			dlg.pack();
			dlg.setVisible(true);
		}
	}

	/**
	 * Only raises the column count; there is no refresh and no modified flag here.
	 */
	public void appendcol() {
		ClientContext.getReport().setMaxcol(
				ClientContext.getReport().getMaxcol() + 1);
	}

	public void appendrow() {

		ClientContext.getReport().setMaxrow(
				ClientContext.getReport().getMaxrow() + 1);
	}

	/**
	 * Deletes the column of the first selected cell. It refuses if any cell in that column spans
	 * several columns, and it asks for confirmation first.
	 */
	public void delcol() {
		int col = ClientContext.getReport().getFirstSelectedCell().getCol();
		for (int row = 0; row < ClientContext.getReport().getMaxrow(); row++) {
			Cell cell = ClientContext.getReport().getCell(row, col);
			if (cell.getColSpan() > 1) {
				CMessageDialog.errorMessage("提示", "删除操作破坏合并单元格");
				return;
			}
		}
		// YES_OPTION and OK_OPTION share the value 0, so only Yes proceeds.
		int i = JOptionPane.showConfirmDialog(null, "确定删除列吗？删除后无法撤销.",
				"提示", JOptionPane.YES_NO_OPTION);
		if (i != JOptionPane.OK_OPTION) {
			return;
		}
		ClientContext.getReport().delcol();
		updateview();

	}

	/**
	 * Deletes the row of the first selected cell under the same rules as delcol, checking row
	 * spans instead.
	 */
	public void delrow() {
		int row = ClientContext.getReport().getFirstSelectedCell().getRow();
		for (int col = 0; col < ClientContext.getReport().getMaxcol(); col++) {
			Cell cell = ClientContext.getReport().getCell(row, col);
			if (cell.getRowSpan() > 1) {
				CMessageDialog.errorMessage("提示", "删除操作破坏合并单元格");
				return;
			}
		}
		int i = JOptionPane.showConfirmDialog(null, "确定删除行吗？删除后无法撤销.",
				"提示", JOptionPane.YES_NO_OPTION);
		if (i != JOptionPane.OK_OPTION) {
			return;
		}
		ClientContext.getReport().delrow();
		updateview();
	}

	/**
	 * Inserts a column through the report after a Yes confirmation, then refreshes and flags the
	 * report as modified.
	 */
	public void insertcol() {
		int i = JOptionPane.showConfirmDialog(null, "确定插入列吗？该操作无法撤销.",
				"提示", JOptionPane.YES_NO_OPTION);
		if (i != JOptionPane.OK_OPTION) {
			return;
		}
		ClientContext.getReport().insertcol();
		updateview();

	}

	public void insertrow() {
		int i = JOptionPane.showConfirmDialog(null, "确定插入行吗？该操作无法撤销.",
				"提示", JOptionPane.YES_NO_OPTION);
		if (i != JOptionPane.OK_OPTION) {
			return;
		}
		ClientContext.getReport().insertrow();
		updateview();
	}

	/**
	 * Rounds the entry to a whole number, so 3.5 becomes 4, and refuses 0 or any negative result.
	 * An entry equal to the current count returns early. No refresh follows here.
	 */
	public void setMaxCol() {
		String s = JOptionPane.showInputDialog("请输入列数", ClientContext.getReport()
				.getMaxcol());
		if (s == null) {
			return;
		}
		if (s.equals(String.valueOf(ClientContext.getReport().getMaxcol()))) {
			return;
		}
		BigDecimal dec = DecimalHelper.toDec(s);
		dec = dec.setScale(0, BigDecimal.ROUND_HALF_UP);
		if (dec.intValue() <= 0) {
			CMessageDialog.infoMessage("提示", "列数必须是数字而且大于0");
		} else {
			ClientContext.getReport().setMaxcol(dec.intValue());
		}

	}

	/**
	 * This is the row-count counterpart of setMaxCol, with the same rounding and refusal rules.
	 */
	public void setMaxRow() {
		String s = JOptionPane.showInputDialog("请输入行数", ClientContext.getReport()
				.getMaxrow());
		if (s == null) {
			return;
		}
		if (s.equals(String.valueOf(ClientContext.getReport().getMaxrow()))) {
			return;
		}
		BigDecimal dec = DecimalHelper.toDec(s);
		dec = dec.setScale(0, BigDecimal.ROUND_HALF_UP);
		if (dec.intValue() <= 0) {
			CMessageDialog.infoMessage("提示", "行数必须是数字而且大于0");
		} else {
			ClientContext.getReport().setMaxrow(dec.intValue());
		}
	}

	/**
	 * Works like merge but runs a MergeByCol command, with the same design-state and
	 * existing-merge checks.
	 */
	public void mergebycol() {
		if (!ClientContext.getReport().isDesign()) {
			CMessageDialog.errorMessage("提示", "如果需要编辑报表，请按【显示公式/数据】按钮");
			return;
		}
		if (!checkmerge()) {
			CMessageDialog.warnMessage((Frame) null, "提示", "选中区域内已存在合并单元");
			return;
		}
		MergeByCol merge = new MergeByCol();
		ClientContext.getCommandFactory().exec(merge);
		updateview();
	}

	/**
	 * Works like merge but runs a MergeByRow command, with the same design-state and
	 * existing-merge checks.
	 */
	public void mergebyrow() {
		if (!ClientContext.getReport().isDesign()) {
			CMessageDialog.errorMessage("提示", "如果需要编辑报表，请按【显示公式/数据】按钮");
			return;
		}
		if (!checkmerge()) {
			CMessageDialog.warnMessage((Frame) null, "提示", "选中区域内已存在合并单元");
			return;
		}
		MergeByRow merge = new MergeByRow();
		ClientContext.getCommandFactory().exec(merge);
		updateview();
	}

	/**
	 * Returns false as soon as any selected cell spans more than one row or column, and true for
	 * an empty selection.
	 */
	private boolean checkmerge() {
		Cell cs[] = ClientContext.getReport().getSelectedCell();
		for (Cell c : cs) {
			if (c.getRowSpan() > 1 || c.getColSpan() > 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Opens the merge dialog, handing it this designer so that it can call the merge methods.
	 */
	public void mergeorunmerge() {
		MergeDlg dlg = new MergeDlg((Frame) null, true);
		dlg.setDesigner(this);
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Writes the selection as tab-separated rows, each ending in a newline: formulas in design
	 * state, formatted shown values in data state. Positions covered by a merged cell other than
	 * its origin write nothing but keep their tab. So a 2 by 2 selection whose top row is one
	 * merged cell yields the merged text, a tab, a newline, then the two bottom values.
	 */
	public void copy() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		for (int row = ClientContext.getReport().getSelRowStart(); row <= ClientContext
				.getReport().getSelRowEnd(); row++) {
			for (int col = ClientContext.getReport().getSelColStart(); col <= ClientContext
					.getReport().getSelColEnd(); col++) {
				Cell cell = ClientContext.getReport().getCell(row, col);
				if (ClientContext.getReport().isDesign()) {
					if (cell.getCol() == col && cell.getRow() == row) {// 本单元格就是对应正在遍历的单元格 不是合并单元的其他单元格
						pw.print(cell.getValue());
					}
				} else {
					if (cell.getCol() == col && cell.getRow() == row) {
						pw.print(cell.getShowvalueWithFormat());
					}
				}

				if (col != ClientContext.getReport().getSelColEnd()) {
					pw.print("\t");
				}
			}
			pw.print('\n');
		}
		pw.close();
		StringSelection contents = new StringSelection(sw.getBuffer()
				.toString());
		clipboard.setContents(contents, contents);

	}

	/**
	 * Builds the clipboard text the same way as copy, then empties the values. Each visited
	 * position records the cell's old value and empties it, even where the position is not the
	 * cell's origin. The recorded values go to one SetCellsValue command together with the
	 * selected cells.
	 */
	public void cut() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		List<String> oldList = new ArrayList();
		List<String> newList = new ArrayList();
		for (int row = ClientContext.getReport().getSelRowStart(); row <= ClientContext
				.getReport().getSelRowEnd(); row++) {
			for (int col = ClientContext.getReport().getSelColStart(); col <= ClientContext
					.getReport().getSelColEnd(); col++) {
				Cell cell = ClientContext.getReport().getCell(row, col);

				if (ClientContext.getReport().isDesign()) {
					if (cell.getCol() == col && cell.getRow() == row) {
						pw.print(cell.getValue());
					}
					oldList.add(cell.getValue());
					newList.add("");
					cell.setValue("");

				} else {
					if (cell.getCol() == col && cell.getRow() == row) {
						pw.print(ClientContext.getReport().getCell(row, col)
								.getShowvalueWithFormat());
					}
					oldList.add(cell.getShowvalue());
					newList.add("");
					cell.setShowvalue("");

				}

				if (col != ClientContext.getReport().getSelColEnd()) {
					pw.print("\t");
				}
			}
			pw.print('\n');
		}
		pw.close();
		StringSelection contents = new StringSelection(sw.getBuffer()
				.toString());
		clipboard.setContents(contents, contents);
		SetCellsValue setcellsvalue = new SetCellsValue(ClientContext
				.getReport().getSelectedCell(), oldList, newList);
		ClientContext.getCommandFactory().exec(setcellsvalue);
		updateview();
	}

	/**
	 * 从剪贴板粘贴，制表符分列、换行分行
	 */
	public void paste() {
		// The paste starts at the first selected cell and is refused when that cell is locked.
		Cell c = ClientContext.getReport().getFirstSelectedCell();
		if (c.isLocked()) {
			CMessageDialog.infoMessage("提示", "此单元已锁定");
			return;
		}
		int row = c.getRow();
		int col = c.getCol();
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		List<Cell> list = new ArrayList();
		List<String> oldList = new ArrayList();
		List<String> newList = new ArrayList();
		try {
			String text = (String) clipboard.getContents(null).getTransferData(
					DataFlavor.stringFlavor);
			if (text.length() > 0 && !text.endsWith("\t") && !text.endsWith("\n")) {
				text = text + "\n";
			}
			StringBuffer sb = new StringBuffer();

			boolean isdesign = ClientContext.getReport().isDesign(); // 先保存下来这个值，遍历时不必每次取
			// Tab ends a field and newline ends a row, returning to the start column. Text that
			// does not end with either gets a newline, so its last field is written too.
			for (char ch : text.toCharArray()) {
				if (ch == '\t') {// 此列的字符串结束
					// 要保证粘贴的单元值是原始单元值
					if ((row < ClientContext.getReport().getMaxrow())
							&& (col < ClientContext.getReport().getMaxcol())) {
						Cell cell = ClientContext.getReport().getCell(row, col);
						if (cell.getRow() == row && cell.getCol() == col) {
							list.add(cell);
							newList.add(sb.toString());
							if (isdesign) {
								oldList.add(cell.getValue());
								cell.setValue(sb.toString());
							} else {
								oldList.add(cell.getShowvalue());
								cell.setShowvalue(sb.toString());
							}

						}
					}
					col++;
					sb.delete(0, sb.length());// 清空当前单元格StringBuffer
				} else if (ch == '\n') {// 此行的字符串结束
					if ((row < ClientContext.getReport().getMaxrow())
							&& (col < ClientContext.getReport().getMaxcol())) {
						Cell cell = ClientContext.getReport().getCell(row, col);
						if (cell.getRow() == row && cell.getCol() == col) {
							list.add(cell);
							newList.add(sb.toString());
							if (isdesign) {
								oldList.add(cell.getValue());
								cell.setValue(sb.toString());
							} else {
								oldList.add(cell.getShowvalue());
								cell.setShowvalue(sb.toString());
							}

						}
					}
					sb.delete(0, sb.length());// 清空当前单元格StringBuffer
					row += 1;
					col = c.getCol();// 回到初始列
				} else { // 当前单元格的内容增加
					sb.append(ch);
				}

			}
			// The written cells and their old and new values are collected in the same order and
			// go into one SetCellsValue command.
			SetCellsValue setcellsvalue = new SetCellsValue(list
					.toArray(new Cell[list.size()]), oldList, newList);
			ClientContext.getCommandFactory().exec(setcellsvalue);
			updateview();
		} catch (UnsupportedFlavorException e) {
			logger.error("error", e);
		} catch (IOException e) {
			logger.error("error", e);
		}
	}

	/**
	 * Opens a print preview frame sized to the screen and then maximised.
	 */
	public void preview() {

		PreviewFrame pf = new PreviewFrame(ClientContext.getReport(), this);
		pf.setPreferredSize(Toolkit.getDefaultToolkit().getScreenSize());
		pf.pack();
		pf.setVisible(true);
		pf.setExtendedState(Frame.MAXIMIZED_BOTH);
	}

	/**
	 * Shows the print setup dialog, then builds the paper, page range and copy settings from its
	 * choices and hands them to sendPrinter. Any failure in sending is logged.
	 */
	public void print() {

		PrinterJob printerjob = PrinterJob.getPrinterJob();
		ReportPrinter printer = new ReportPrinter(ClientContext.getReport(),
				false);
		PrintsetupDialog psetupdlg = new PrintsetupDialog(null, printerjob,
				"报表打印", printer.getPagecount() * printer.getHorizontalPagecount());
		psetupdlg.pack();
		psetupdlg.setVisible(true);

		if (!psetupdlg.getOk()) {
			return;
		}
		String printername = psetupdlg.getPrintername();
		PrintService printservice = null;
		PrintService[] printServices = PrintServiceLookup
				.lookupPrintServices(null, null);
		// The job switches to the printer whose name matches the dialog's choice; if none matches,
		// it keeps its default service.
		for (int i = 0; i < printServices.length; i++) {
			if (printServices[i].getName().equals(printername)) {
				try {
					printerjob.setPrintService(printServices[i]);
				} catch (PrinterException e) {
					logger.error("error", e);
				}
				break;
			}
		}

		HashPrintRequestAttributeSet prats = new HashPrintRequestAttributeSet();

		double pw = psetupdlg.getPaperwidth();
		double ph = psetupdlg.getPaperheight();
		double px = 0;
		double py = 0;
		px = 0;
		py = 0;
		// Paper size is converted from millimetres to points at 72 per inch, so 210 mm gives 210 /
		// 25.4 × 72 ≈ 595.28. The imageable area covers the whole sheet from the origin.
		pw = pw / 25.4 * 72.0;
		ph = ph / 25.4 * 72.0;
		Paper paper = new Paper();
		paper.setImageableArea(px, py, pw, ph);
		paper.setSize(pw, ph);

		PageFormat curpageformat = printerjob.defaultPage();
		curpageformat.setPaper(paper);
		PageRanges prang = new PageRanges(psetupdlg.getStartpage(), psetupdlg
				.getEndpage());
		prats.add(prang);
		printer.setEndpage(psetupdlg.getEndpage());
		int printstartcopy = 0;
		int printendcopy = 0;// 打印设置的时候，选择份数和起始的份数
		// Copy mode 0 prints a single copy number taken from getCopies. Any other mode prints copy
		// numbers from getCopies1 through getCopies2.
		int copymode = psetupdlg.getCopymode();
		if (copymode == 0) {
			printstartcopy = printendcopy = psetupdlg.getCopies();
		} else {
			printstartcopy = psetupdlg.getCopies1();
			printendcopy = psetupdlg.getCopies2();
		}
		try {
			sendPrinter(printerjob, curpageformat, prats, printstartcopy,
					printendcopy, printer);

		} catch (Exception e) {
			logger.error("error", e);
		}
	}

	/**
	 * Sends one print job per copy number from printstartcopy to printendcopy inclusive. Each time
	 * it tells the printer which copy it is on and the last copy number. isprinting is set before
	 * the first job, and a start above the end prints nothing.
	 */
	public void sendPrinter(PrinterJob printerjob, PageFormat curpageformat,
			HashPrintRequestAttributeSet prats, int printstartcopy,
			int printendcopy, ReportPrinter printer) throws Exception {
		printer.isprinting = true;
		for (int c = printstartcopy; c <= printendcopy; c++) {
			printer.setPrintcopys(printendcopy);
			printer.setPrintcopy(c);
			printer.setPageFormat(curpageformat);
			printerjob.setPrintable(printer);
			printerjob.setPageable(printer);
			printerjob.print(prats);
		}
	}

	public FullEditorIF getFullEditor() {
		return fulleditor;
	}

	public void setFullEditorIF(FullEditorIF fullEditorIF) {
		this.fulleditor = fullEditorIF;
	}

	public void delTab() {

	}

	public void addTab() {

	}

	/**
	 * Requires a first selected cell. It shows the parameter dialog and, on OK, reads the
	 * parameter and refreshes.
	 */
	public void addParam() {
		Cell c = ClientContext.getReport().getFirstSelectedCell();
		if (c == null) {
			CMessageDialog.infoMessage("提示", "请选择一个单元格");
			return;
		}
		AddParamDlg dlg = new AddParamDlg();
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.isOk()) {

			dlg.getParam();
			updateview();
		}
	}

	public void keyinParam() {

	}

	/**
	 * Exports the current report to an Excel file through ReportUtils, appending .xls when the
	 * chosen name lacks it. It uses its own chooser rather than the shared one.
	 */
	public void exportExcel() {
		JFileChooser fc = new JFileChooser(new File("."));
		fc.setFileFilter(new ExcelFilter());
		int ret = fc.showSaveDialog(null);
		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File outfile = fc.getSelectedFile();
		try {
			if (!outfile.getName().endsWith(".xls")) {
				outfile = new File(outfile.getAbsolutePath() + ".xls");
			}
			ReportUtils.export(outfile, ClientContext.getReport());
			CMessageDialog.infoMessage("提示", "导出成功！" + outfile.getPath());
		} catch (Exception e) {
			logger.error("error", e);
			CMessageDialog.errorMessage("error", e.getMessage());
		}
	}

	/**
	 * Unlike export, this uses a fresh chooser and the store's save to the chosen file, appending
	 * .rpt when the name lacks it. Success and failure are both reported in a dialog.
	 */
	public void exportReportTmp() {
		JFileChooser fc = new JFileChooser(new File("."));
		fc.setFileFilter(new RptFileFilter());
		int ret = fc.showSaveDialog(null);
		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File outfile = fc.getSelectedFile();
		try {
			if (!outfile.getName().endsWith(".rpt")) {
				outfile = new File(outfile.getAbsolutePath() + ".rpt");
			}
			ClientContext.getReportStore().save(ClientContext.getModel(),
					outfile);
			CMessageDialog.infoMessage("提示", "导出成功！" + outfile.getPath());
		} catch (Exception e) {
			logger.error("error", e);
			CMessageDialog.errorMessage("error", e.getMessage());
		}

	}

	public void upload() {

	}

	public void openExported() {

	}

	/**
	 * Hands the current report to ReportDBStore, and any failure propagates to the caller.
	 */
	public void uploaddata() throws Exception {
		ReportDBStore.save(ClientContext.getReport());
	}

	/**
	 * Only selection-change events are handled; they refresh the views without flagging a change.
	 */
	public void onEvent(ReportEvent reportEvent) {
		if (reportEvent instanceof SelectInfoChangedEvent) {
			updateviewnochange();
		}
	}

	public void removeParam() {

	}

	/**
	 * Changing the tab always switches to data state, which recalculates through showData.
	 */
	public void setCurrentTabIdx(int i) {

		ClientContext.getModel().setCurrentIndex(i);
		showData();

	}
	public void doTabSum(TabSumInfo info){
		
	}
	
	/**
	 * 进入模板后刷新公式条中的放大倍数
	 * @param model
	 */
	public void onResetScalerate(ReportModel model) {
		ToolBarPanel toolpane=fulleditor.getToobar();
		JSpinner jspscale=toolpane.getToolbar().getJspscale();
		int scale = ((Integer)jspscale.getValue()).intValue();
		double scalerate=scale/100.0;
		model.getReport().setScalerate(scalerate);
	}

}
