/*
 * The controller for the sales invoice report table: it maps command strings to actions that open
 * related pages for the selected row, and it marks rows red by a flag. Each viewing action reads
 * the current row from the component's data model and stops with an error if no row is selected.
 * It then opens a page through RunFreepageHelper, casts that page's smart controller, and passes
 * it a filter or key. doInitialPage registers this controller as the table's TablecontrolIF, turns
 * on multi-select and installs a cell renderer. autoRetrieve lets other pages push a where clause
 * into this one in the same way.
 */
package com.callebex.tfn.sa.sainvoicerpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.sa.sainvoice.SaInvoiceController;
import com.callebex.tfn.sa.sasellrpt.SaSellRptController;
import com.callebex.tfn.ss.rpt.sarecdtl.SarecdtlRptController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

import org.apache.log4j.Category;

public class SaInvRptController extends STEditmodeController implements
		TablecontrolIF {
	Category logger = Category.getInstance(SaSellRptController.class);
	private static String CMD_CHECKINV = "查看原单";
	private static String CMD_viewsell = "查看发货";
	private static String CMD_viewsarec = "查看收款";
	private static String CMD_viewvou = "查看凭证";
	private static String CMD_EXP = "导出";

	/**
	 * Orders rows by business date and then by bill number.
	 */
	public String getSqlOrderby() {
		return "busidate,billno";
	}

	protected void onKeycmdHandler(String cmd) {
		// The superclass sees every command first; a string matching none of the branches below
		// does nothing more here.
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_CHECKINV)) {
			onCheckInv();
		} else if (cmd.equals(CMD_viewsell)) {
			viewsell();
		} else if (cmd.equals(CMD_viewsarec)) {
			viewsarec();
		} else if (cmd.equals(CMD_viewvou)) {
			BusiViewVouHelper.viewVou(comp, this.compmgr.getPagename(),
					getProdname());
		}
	}

	private void viewsarec() {
		int row = this.comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String invoicedtlid = this.comp.getDbmodel().getItemValue(row,
				"invoicedtlid");
		// A null or empty invoicedtlid returns silently, without an error message.
		if ("".equals(invoicedtlid) || invoicedtlid == null)
			return;

		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF",
				"SKDMX", "应收应付.收款单明细");
		SarecdtlRptController controller = (SarecdtlRptController) (runpage
				.getSplitpane()).getCompmanager().getSmartcontroller();
		// The id is appended directly, so a value of 123 gives the filter "SOURCEID =123 and
		// SOURCETABLE=25".
		controller.autoRetrieve(new StringBuilder("SOURCEID =").append(invoicedtlid)
				.append(" and SOURCETABLE=25").toString());
	}

	private void viewsell() {
		int row = this.comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String sourceid = this.comp.getDbmodel().getItemValue(row,
				"sourceid");
		String sourcetable = this.comp.getDbmodel().getItemValue(row,
				"sourcetable");
		// A blank sourceid shows an error; the delivery detail page opens only when sourcetable is
		// "23", and any other value returns with no message.
		if ("".equals(sourceid) || sourceid == null) {
			ErrorManager.showError("该单据不是由发货生成的！");
			return;
		}
		if ("23".equals(sourcetable)) {
			SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL",
					"XSFHWTXSMX", "销售管理.销售发货(委托销售)明细");
			SaSellRptController controller = (SaSellRptController) (runpage
					.getSplitpane()).getCompmanager().getSmartcontroller();
			// For a sourceid of 456 the filter passed on is "selldtlid =456".
			controller.autoRetrieve(new StringBuilder("selldtlid =").append(sourceid)
					.toString());
		}
	}

	public void onInitAuthmap() {
		super.onInitAuthmap();
		// Three of the commands are tied to permission constants in methodauthmap; CMD_viewvou
		// gets no entry here.
		this.methodauthmap.put(CMD_CHECKINV, AuthConstant.button_sa_sarpt_checkinv);
		this.methodauthmap.put(CMD_viewsell, AuthConstant.button_sa_sarpt_viewsell);
		this.methodauthmap.put(CMD_viewsarec, AuthConstant.button_sa_sarpt_viewsarec);
	}

	private void onCheckInv() {
		int row = this.comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}

		// The invoice opens only if the business system is enabled for the component's account
		// set; otherwise an error is shown.
		boolean ischeckout = BusiCheckoutManager.onCheckBusiOut(this.comp
				.getAccountsetid());
		if (!ischeckout) {
			ErrorManager.showError("业务系统没有启用，不能查看初始数据");
			return;
		}

		String invoiceid = this.comp.getDbmodel().getItemValue(row,
				"invoiceid");
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL",
				"XSFP", "销售管理.销售发票");
		SaInvoiceController controller = (SaInvoiceController) (runpage
				.getSplitpane()).getCompmanager().getSmartcontroller();
		// Loads the source invoice in the invoice page by its primary key, read from the invoiceid
		// column.
		controller.qryBusiByPkid(invoiceid);
	}

	public int doInitialPage() {
		super.doInitialPage();
		((TablecompBase) this.comp).getTable().setTablecontrolif(this);
		setTableMultSelect(this.comp);
		BsuiInstallCellRender render = new BsuiInstallCellRender(
				((TablecompBase) comp).getTable(), "billno", "busidate,billno,customname,customcode");
		render.installCellRender();
		return 0;
	}

	/**
	 * Always returns true, although the component also sets its table read-only.
	 */
	public boolean isCelleditable(int row, String colname) {
		return true;
	}

	public Color getCellcolor(int row, String colname) {
		// Guards both ends of the row range before slinvflag is read from the data model.
		if (row < 0)
			return null;
		if (row >= this.comp.getDbmodel().getRowCount())
			return null;
		String slinvflag=this.comp.getDbmodel().getItemValue(row, "slinvflag");
		// A flag of "1" colours the row red and also sets negflag to 1 on that row's record thunk
		// each time a colour is requested; other values leave both unchanged.
		if (slinvflag.equals("1")){
			this.comp.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.RED;
		}				
		return null;
	}

	public Color getCellbgcolor(int row, String colname) {
		// Null leaves the default background for every cell.
		return null;
	}
	public void autoRetrieve(String wheres) {
		// Applies the caller's where clause to this controller's component; the viewing methods
		// above call the same method on other pages' controllers.
		this.execQuery(wheres, comp);
	}
}
