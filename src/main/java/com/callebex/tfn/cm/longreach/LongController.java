/*
 * Drives the long-outstanding items screen, which has a condition card and two read-only result
 * tables, one for the bank journal and one for the bank statement. onInitController must run
 * first, because it looks up all three components that the other methods use. doQuery checks the
 * card, sends the card's model in one request, and binds the two returned tables into the result
 * components.
 */
package com.callebex.tfn.cm.longreach;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import org.apache.log4j.Category;

/**
 * <b>《出纳管理.长期未达查询》</b>
 * */
public class LongController extends SmartBaseController
{
	Category logger = Category.getInstance(LongController.class);
	Cardcomp qcomp = null;
	LongJournalComp bcomp = null;
	LongStatsComp scomp = null;

	@Override
	protected void onInitController(String compnames) {
		// Needs at least three names in the order condition, journal, statement; for example
		// "a#b#c#d" splits into "a", "b" and "c#d" because of the limit. Fewer than three names
		// fails on the array index.
		String[] comps = compnames.split("#", 3);
		qcomp = (Cardcomp) compmgr.getComp(comps[0]);
		bcomp = (LongJournalComp) compmgr.getComp(comps[1]);
		scomp = (LongStatsComp) compmgr.getComp(comps[2]);
		qcomp.setController(this);
		bcomp.setController(this);
		scomp.setController(this);
		bcomp.getTable().setHighlightselectedrow(true);
		scomp.getTable().setHighlightselectedrow(true);
	}
	
	/**
	 * 控制器初始化时，默认值
	 * */
	@Override
	public int doInitialPage() {
		// The default cut-off date is the operating date and the day count is 0; dataChanged
		// refreshes the card so it shows them.
		qcomp.getDbmodel().setItemValue(0, "begindate", qcomp.getOperatedate());
		qcomp.getDbmodel().setItemValue(0, "daycount", "0");
		qcomp.dataChanged();
		// 控制结果表格只可查阅，不可编辑
		bcomp.getTable().setReadonly(true);
		scomp.getTable().setReadonly(true);
		return super.doInitialPage();
	}
	
	/**
	 * 控制出纳账户选择条件：acctype = 2
	 * */
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname)
	{
		// The restriction applies only to lookups opened from the condition card; other components
		// get the base controller's conditions.
		if(wherescomp.equals(qcomp)) {
			return "acctype = 2";
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}
	
	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event)
	{
		// Ends any cell edit still in progress so the values read below include what was just
		// typed.
		qcomp.stopEdit();
		//0.检查条件
		//0.1截止日期非空
		String begindate = qcomp.getItemvalue(0, "begindate");
		// An empty date reads as 0000-00-00, so that value, rather than null, marks a missing
		// cut-off date.
		if(begindate.equals("0000-00-00")) {
			ErrorManager.showError("截止日期不能为空！");
			return;
		}
		//0.2出纳账户非空
		String cashaccid = qcomp.getItemvalue(0, "cashaccid");
		if(cashaccid == null || cashaccid.length() == 0) {
			ErrorManager.showError("出纳账户不能为空！");
			return;
		}
		
		compmgr.setWaitcursor();
		String cashaccname = qcomp.getItemvalue(0, "cashaccname");
		String accountcode = qcomp.getItemvalue(0, "accountcode");
		bcomp.getInfolabel().setText("银行日记账：" + cashaccname + "/" + accountcode);
		scomp.getInfolabel().setText("银行对账单：" + cashaccname + "/" + accountcode);

		DataCommand dc = new DataCommand();
		dc.setDbmodel(qcomp.getDbmodel());
		ClientRequest req = new ClientRequest("CM:查询长期未达数据");
		req.addCommand(dc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
		}
		// The cursor is restored before the response is checked, so the failure paths below also
		// reset it.
		compmgr.setDefaultcursor();
		if(resp == null) {
			ErrorManager.showError("查询长期未达数据失败！");
			return;
		}
		String cmd = resp.getCommand();
		// Any command other than +OK is shown to the user as the error text.
		if(!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		//1:日记账
		//2:对账单
		DataCommand dc1 = (DataCommand)resp.commandAt(1);
		DBTableModel jouranldm = dc1.getDbmodel();
		
		DataCommand dc2 = (DataCommand)resp.commandAt(2);
		DBTableModel statsdm = dc2.getDbmodel();
		
		// Each result model is cleared, bound to its returned table and then refreshed.
		bcomp.getDbmodel().clearAll();
		bcomp.getDbmodel().bindMemds(jouranldm);
		bcomp.dataChanged();
		
		scomp.getDbmodel().clearAll();
		scomp.getDbmodel().bindMemds(statsdm);
		scomp.dataChanged();
	}

	@Override
	public boolean isAuthCheck() {
		return false;
	}
}
