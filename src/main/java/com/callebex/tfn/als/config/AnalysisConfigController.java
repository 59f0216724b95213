/*
 * Drives two table components: the first holds the analysis items of the current analysis scheme,
 * and the second holds the report columns of that scheme's report. setCaseinfo must supply alsid
 * and reportid first; onCheckAls refuses adds and saves while alsid is empty. Every save or delete
 * builds a ClientRequest from the save or delete command, then a target string ("als" for items,
 * "rpt" for report columns), then data or an id, and treats any response other than "+OK" as an
 * error. onRefreshItem reloads both tables, and a double click on a report column copies its
 * rptcolname into the current item's genlogic.
 */
package com.callebex.tfn.als.config;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import org.apache.log4j.Category;

public class AnalysisConfigController extends SmartBaseController {
	Category logger = Category.getInstance(AnalysisConfigController.class);

	Tablecomp comp1 = null;// 分析项目配置
	Tablecomp comp2 = null;// 报表项
	
	protected void onInitController(String compnames) {

		// With a limit of 2, "a#b#c" splits into "a" and "b#c"; a string without "#" yields one
		// element, so reading comps[1] throws.
		String[] comps = compnames.split("#", 2);
		comp1 = (Tablecomp) compmgr.getComp(comps[0]);
		comp2 = (Tablecomp) compmgr.getComp(comps[1]);
		((Compbase) comp1).setController(this);
		((Compbase) comp2).setController(this);
		
	}

	@Override
	public int doInitialPage() {
		
		// doSave writes each row's position into ordernum, so the row order shown in comp1 is the
		// order that gets saved.
		comp1.getTable().setSortable(false);
		
		return super.doInitialPage();
	}

	@Override
	protected int onAddedBefore(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// Adding is refused with -1 before the base class appends a row.
		int r = onCheckAls();
		if(r!=0)
			return r;
			
		return super.onAddedBefore(eventcomp, event);
	}



	@Override
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		if (eventcomp.equals(comp1)) {
			// The current row is taken as the row just added and gets the scheme id and default
			// values.
			int nr = comp1.getRow();
			// 根据分析方案设置方案id
			comp1.getDbmodel().setItemValue(nr, "alsid",alsid);
			comp1.getDbmodel().setItemValue(nr, "itemstage", "1");// 默认项目级别
			comp1.getDbmodel().setItemValue(nr, "genmode", "1");// 默认报表取值
			comp1.getDbmodel().setItemValue(nr, "accountsetid", comp1.getAccountsetid());
			comp1.dataChanged(nr);
		}
		return super.onAddedAfter(eventcomp, event);
	}

	@Override
	public int doSave() {
		
		int r = onCheckAls();
		if(r!=0)
			return r;
		
		// Pending cell edits are committed into the models so the checks below see them.
		comp1.stopEdit();
		comp2.stopEdit();
		// Nothing modified means no request is sent, and -1 is returned just as for an error.
		if (comp1.getDbmodel().getModifiedData().getRowCount() == 0)
			return -1;

		String itemstage = null;
		String itemname=null;
		String genmode = null;
		String genlogic = null;

		// Every row is checked, not only modified ones, and the first failure aborts; messages are
		// one-based, so row 0 is reported as 第1行.
		for (int row = 0; row < comp1.getRowcount(); row++) {
			itemstage = comp1.getDbmodel().getItemValue(row, "itemstage");
			if (itemstage == null || itemstage.length() == 0) {
				ErrorManager.showError("第" + (row + 1) + "行，项目级别不能为空！");
				return -1;
			}
			itemname =  comp1.getDbmodel().getItemValue(row, "itemname");
			if (itemname == null || itemname.length() == 0) {
				ErrorManager.showError("第" + (row + 1) + "行，项目名称不能为空！");
				return -1;
			}
			genmode = comp1.getDbmodel().getItemValue(row, "genmode");
			if (genmode == null || genmode.length() == 0) {
				ErrorManager.showError("第" + (row + 1) + "行，取值方式不能为空！");
				return -1;
			}

			// Per the comment, genmode "0" is manual entry; any other value needs genlogic.
			if (!genmode.equals("0")) {// 非人工录入时，取值逻辑不能为空
				genlogic = comp1.getDbmodel().getItemValue(row, "genlogic");
				if (genlogic == null || genlogic.length() == 0) {
					ErrorManager.showError("第" + (row + 1) + "行，取值逻辑不能为空！");
					return -1;
				}
			}
			// 将行号保存为排序编号
			comp1.getDbmodel().setItemValue(row, "ordernum", row+"");
			
		}
		
		
		DataCommand dc = new DataCommand();
		dc.setDbmodel(comp1.getDbmodel());
		// The whole comp1 model goes in the request, after the "als" target string.
		ClientRequest req = new ClientRequest(getSaveCommand());
		req.addCommand(new StringCommand("als"));
		req.addCommand(dc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return -1;
		}

		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return -1;
		}
		// The second command of a good response carries per-line results that are passed back to
		// the model before deleted rows are cleared.
		ResultCommand rs = (ResultCommand) resp.commandAt(1);
		comp1.getDbmodel().setResult(rs.getLineresults());
		comp1.getDbmodel().clearDeleted();
		comp1.dataChanged();
		return 0;
	}

	@Override
	protected int doDeleteData(ISppaneComponent eventcomp, CompEventDefine event) {
		comp1.stopEdit();
		comp2.stopEdit();
		// The row comes from comp1 even though the status check reads eventcomp's model.
		int row = comp1.getRow();
		if (row < 0)
			return 0;
		// Only a row whose db status is 3 is sent to the server; any other status returns 0
		// without removing the row here.
		if ((eventcomp.getDbmodel().getdbStatus(row)) != 3)
			return 0;
		String itemid = comp1.getItemvalue(row, "itemid");

		ClientRequest req = new ClientRequest(getDeleteCommand());
		req.addCommand(new StringCommand("als"));
		req.addCommand(new StringCommand(itemid));
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return -1;
		}

		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return -1;
		}

		// The local row is removed only after the server answers "+OK".
		comp1.getDbmodel().removeRow(row);
		comp1.dataChanged();
		// Selection stays at the same index if a row is still there, else moves to the last row:
		// deleting row 4 of 5 leaves 4 rows, so row 3 is selected.
		if (comp1.getRowcount() > row) {
			comp1.setRow(row);
		} else if (comp1.getRowcount() > 0)
			comp1.setRow(comp1.getRowcount() - 1);
		return 0;
	}

	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		if (eventcomp.equals(comp1)) {
			// Emptying genmode also empties genlogic, so no logic stays on an item without a mode.
			if(colname.equals("genmode") && value.length()==0)
			{
				comp1.getDbmodel().setItemValue(row,"genlogic","");
				comp1.dataChanged(row);
			}
		}
		
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}

	@Override
	public void doMouse2Click(ISppaneComponent eventcomp, CompEventDefine event) {
		// 双击报表项，将报表项录入到当前项目的取值逻辑
		if(eventcomp.equals(comp2))
		{
			comp1.stopEdit();
			
			// The clicked comp2 row arrives as the "行" parameter; a non-numeric value throws
			// NumberFormatException.
			int drow = Integer.parseInt(event.getParamvalue("行"));
			
			int row = comp1.getRow();
			if(row<0)
				return ;
			String genmode = comp1.getDbmodel().getItemValue(row, "genmode");
			
			// Only genmode "1" takes a report column; the column name replaces genlogic rather
			// than being appended to it.
			if(!genmode.equals("1"))
				return ;// 不是报表取值
			
			String rptcolname = comp2.getItemvalue(drow, "rptcolname");
			comp1.getDbmodel().setItemValue(row,"genlogic",rptcolname);
			comp1.dataChanged(row);
			
		}
		super.doMouse2Click(eventcomp, event);
	}

	@Override
	protected void onKeycmdHandler(String cmd) {
		if (cmd.equals("增加信息项")) {
			onAddRptcol();
		} else if (cmd.equals("删除信息项")) {
			onDelRptcol();
		} else if (cmd.equals("刷新")) {
			onRefreshItem();
		} else if (cmd.equals("预算")) {
		} else if (cmd.equals("方案定义")) {
		} else if (cmd.equals("重置缺省方案")) {
		}

		// The base handler runs after every command, handled or not.
		super.onKeycmdHandler(cmd);
	}

	

	private void onAddRptcol() {
		// New columns are stamped with reportid, so none can be added without a report.
		if(reportid==null || reportid.length()==0)
		{
			ErrorManager.showError("没有可分析的报表，不能操作！");
			return ;
		}
		
		RptadditemDlg dlg = new RptadditemDlg();
		dlg.pack();
		// The dialog is modal, so this call blocks until it closes; isOk is true only when it was
		// closed with OK.
		dlg.setVisible(true);
		if(!dlg.isOk)
			return ;// 未确定退出
		
		DBTableModel dbmodel = dlg.dbmodel;
		if(dbmodel.getRowCount()==0)
			return ;
		for(int row=0;row<dbmodel.getRowCount();row++)
		{
			dbmodel.setItemValue(row,"accountsetid",comp1.getAccountsetid());
			dbmodel.setItemValue(row,"reportid",reportid);
		}
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dbmodel);
		// Same save command as doSave, but the "rpt" target sends report columns.
		ClientRequest req = new ClientRequest(getSaveCommand());
		req.addCommand(new StringCommand("rpt"));
		req.addCommand(dc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return ;
		}

		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return ;
		}
		
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_als_report_col");
		rsh.addparam("reportid",reportid);
		DBTableModel dm=null;
		try {
			// A failed reload is only logged, and the null result is still bound after the table
			// is cleared.
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		comp2.getDbmodel().clearAll();
		comp2.getDbmodel().bindMemds(dm);
		comp2.dataChanged();
		
	}

	private void onDelRptcol() {
		// Unlike item deletion, no status check is made: the current comp2 row is deleted on the
		// server by colid, then removed locally.
		int row = comp2.getRow();
		if (row < 0)
			return;
		String colid = comp2.getItemvalue(row, "colid");
		ClientRequest req = new ClientRequest(getDeleteCommand());
		req.addCommand(new StringCommand("rpt"));
		req.addCommand(new StringCommand(colid));
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}

		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
	
		comp2.getDbmodel().removeRow(row);
		comp2.dataChanged();
	
	}

	/**
	 * 刷新项目结构
	 */
	public void onRefreshItem() {

		// Without a scheme nothing is reloaded, not even the report columns.
		if (alsid == null || alsid.length() == 0)
			return ;
		comp1.stopEdit();
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_als_case_item");
		rsh.addparam("alsid", alsid);
		// Items come back in saved ordernum order, which matches the row order doSave wrote.
		rsh.orderAsc("ordernum");
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		comp1.getDbmodel().clearAll();
		comp1.getDbmodel().bindMemds(dm);
		comp1.dataChanged();
		if(comp1.getDbmodel().getRowCount()>0)
			comp1.setRow(0);
		
		// 更新报表项
		rsh = new RemoteSelectHelper("t_als_report_col");
		rsh.addparam("reportid",reportid);
		dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		comp2.getDbmodel().clearAll();
		comp2.getDbmodel().bindMemds(dm);
		comp2.dataChanged();
		if(comp2.getDbmodel().getRowCount()>0)
			comp2.setRow(0);
		
	}
	
	/**
	 * Both ids are set only by setCaseinfo and gate adding, saving, refreshing and adding report
	 * columns.
	 */
	String alsid = null;
	String reportid = null;

	public void setCaseinfo(DBTableModel casemodel) {
		// A null or empty model leaves the previous ids in place; otherwise only row 0 is read.
		if (casemodel == null || casemodel.getRowCount() == 0)
			return;
		alsid = casemodel.getItemValue(0, "alsid");
		reportid = casemodel.getItemValue(0, "reportid");
	}

	

	/**
	 * Both item and report-column saves use this command; the target string that follows tells
	 * them apart.
	 */
	protected String getSaveCommand() {
		return "ALS:保存报表分析设置";
	}

	protected String getDeleteCommand() {
		return "ALS:删除报表分析设置";
	}
	
	/**
	 * Returns 0 or -1 so callers can hand the value straight back as their own status.
	 */
	private int onCheckAls()
	{
		if(alsid==null || alsid.length()==0)
		{
			ErrorManager.showError("没有分析方案，不能操作！请先定义方案！");
			return -1;
		}
		
		return 0;
	}

}
