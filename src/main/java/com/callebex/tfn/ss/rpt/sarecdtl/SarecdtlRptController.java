/*
 * Loads the sales receipt detail report from the server and, for a selected row, opens its
 * receipt, its invoice detail or its voucher. The query flow matches the other report controllers:
 * doQuery keeps the dialog's conditions, retrieve sends them and binds the reply, and refresh
 * repeats the last query. doInitialPage registers this controller as the table's TablecontrolIF.
 * The table then asks it whether each cell is editable and what colors to use, and rows with
 * slinvflag "1" are drawn red.
 */
package com.callebex.tfn.ss.rpt.sarecdtl;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.sa.sainvoicerpt.SaInvRptController;
import com.callebex.tfn.ss.saacc.SaaccController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * @类说明：销售收款凭证表的Controller
 * 
 */
public class SarecdtlRptController extends STEditmodeController implements
		TablecontrolIF {
	HashMap<String, String> map = null;

	@Override
	public void onInitAuthmap() {
		// Only the receipt and invoice commands get permission keys here. The voucher command adds
		// none in this method.
		methodauthmap.put(CMD_viewsource,
				AuthConstant.button_ss_sarecdtl_viewsource);
		methodauthmap.put(CMD_viewinvoce,
				AuthConstant.button_ss_sarecdtl_viewinvoce);
		super.onInitAuthmap();
	}

	private static String CMD_viewsource = "查看原单";
	private static String CMD_viewinvoce = "查看发票";
	private static String CMD_viewvou    = "查看凭证";

	@Override
	protected void onKeycmdHandler(String cmd) {
		// The superclass sees each command first. These names must match the incoming command
		// strings exactly.
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_viewsource))
			viewsource();
		else if (cmd.equals(CMD_viewinvoce))
			viewinvoce();
		else if (cmd.equals(CMD_viewvou))
			BusiViewVouHelper.viewVou(comp, compmgr.getPagename(), getProdname());
	}

	/** 查看原单 */
	private void viewsource() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		// Opening the receipt requires the business module check to pass for the row's account
		// set.
		boolean ischeckout = BusiCheckoutManager.onCheckBusiOut(comp
				.getAccountsetid());
		if (!ischeckout) {
			ErrorManager.showError("业务系统没有启用，不能查看初始数据");
			return;
		}
		String sarecid = comp.getDbmodel().getItemValue(row, "sarecid");
		// The receipt page is opened before the id is checked. With an empty sarecid the page
		// still appears, but no record is queried.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "SKD",
				"应收应付.收款单");
		SaaccController controller = (SaaccController) ((runpage.getSplitpane())
				.getCompmanager().getSmartcontroller());
		if (!"".equals(sarecid) && sarecid != null)
			controller.qryBusiByPkid(sarecid);
		else
			return;
	}

	/** 查看发票 */
	private void viewinvoce() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String sourceid = comp.getDbmodel().getItemValue(row, "sourceid");
		// An empty source id means the row has no invoice behind it, so the user is told so.
		if (!"".equals(sourceid) && sourceid != null) {
			String invoicedtlid = toNumericLiteral(sourceid);
			if (invoicedtlid == null) {
				ErrorManager.showError("选中行的数据格式不正确！");
				return;
			}
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL",
					"XSFPMX", "销售管理.销售发票明细");
			SaInvRptController controller = (SaInvRptController) ((runpage
					.getSplitpane()).getCompmanager().getSmartcontroller());
			// The id is normalized first, so a sourceid of "0042" gives the filter
			// "INVOICEDTLID=42". Non-numeric text never reaches the filter.
			controller.autoRetrieve("INVOICEDTLID=" + invoicedtlid);
		} else {
			ErrorManager.showError("该单据不是由发票生成的！");
			return;
		}

	}

	/**
	 * Trims the text and parses it as a BigDecimal, returning the plain digits without exponent
	 * notation. Blank or non-numeric input returns null.
	 */
	private static String toNumericLiteral(String value) {
		try {
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map = getQryReturnWheresMap();
		retrieve();
		refreshCalcSum(comp);
	}

	@Override
	public void onRefresh() {
		// Refresh does nothing until doQuery has stored a condition map.
		if (map != null) {
			retrieve();
			refreshCalcSum(comp);
		}
	}

	private void retrieve() {
		ParamCommand pc = new ParamCommand();
		if (map == null)
			return;
		Iterator<Map.Entry<String, String>> i = map.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, String> obj = i.next();
			pc.addParam(obj.getKey(), obj.getValue());
		}
		// 把条件传给服务端
		ClientRequest req = new ClientRequest("SS.收款单明细报表查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			// Clearing before the send means failures leave an empty table rather than stale rows.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// Rows come only from the second reply command, and a status-only reply binds nothing.
			if (resp.getCommandcount() > 1) {
				DataCommand dc = (DataCommand) resp.commandAt(1);
				dm = dc.getDbmodel();
				comp.getDbmodel().bindMemds(dm);
			}
			comp.dataChanged();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage()); // 通讯异常
		}
	}

	 /**
     * 
     * 单据列表视图,事件注册
     * 
     */   
    @Override
    public int doInitialPage(){
        // After the superclass setup, registering this object makes the table call isCelleditable,
        // getCellcolor and getCellbgcolor for its cells.
        super.doInitialPage();
        ((TablecompBase)comp).getTable().setTablecontrolif(this);
        BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase)comp).getTable(),"billno","busidate,billno,customname,customcode,billtypes,total,settlemode,dcredate,sourceno,dtlmoney");
        render.installCellRender();
        return 0;
    }    
    
    
    /**
	 * 设置表格是否可编辑
	 */
	public boolean isCelleditable(int row, String colname) {
		// Every cell reports itself as editable, whatever the row or column.
		return true;
	}

	/**
	 * 设置前景为红色
	 */
	public Color getCellcolor(int row, String colname) {
		// Rows outside 0 to rowCount-1 get no color, which avoids reading a missing record.
		if (row < 0)
			return null;
		if (row >= comp.getDbmodel().getRowCount())
			return null;
		String slinvflag = comp.getDbmodel().getItemValue(row, "slinvflag");
		if (slinvflag.equals("1")) {
			// Besides choosing the color, this marks the row's record with a negative flag. It
			// runs for every cell drawn in such a row.
			comp.getDbmodel().getRecordThunk(row).setNegflag(1);
			/********* 设置负值单据行记录为红色 ********* **/
			return Color.RED;
		} else
			return null;
	}

	public Color getCellbgcolor(int row, String colname) {
		// No background color is supplied for any cell.
		return null;
	}
}
