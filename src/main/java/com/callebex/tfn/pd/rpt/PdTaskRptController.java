/*
 * Controller for the production task detail report. Besides opening the task bill of a row, it
 * offers a command that looks up a default cost for the material of each selected row. That
 * command writes the unit price and amount into those rows, then sends the prices and their
 * taskdtlid values to the server as two comma-separated lists in matching order. doInitialPage
 * enables multi-row selection so this command can work on many rows at once. autoRetrieve is the
 * entry used by the task summary report to open this page filtered to one task.
 */
package com.callebex.tfn.pd.rpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.pd.task.PdTaskController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

/**
 * 
 * 生产任务单明细表-控制器
 * 
 */
public class PdTaskRptController extends STEditmodeController {

	/** 查看原单 */
	private static String CMD_VIEWORG = "查看原单";
	/** 获取原料缺省成本 */
	private static String CMD_GETPRICE = "取材料缺省成本";
	/**
	 * Condition string last given to autoRetrieve.
	 */
	String wheres;

	/**
	 * 设置相同单据号的背景色显示
	 */
	@Override
	public int doInitialPage() {
		BsuiInstallCellRender render = new BsuiInstallCellRender(
				((TablecompBase) comp).getTable(), "billno",
				"busidate,billno");
		render.installCellRender();
		setTableMultSelect(comp);
		return super.doInitialPage();
	}

	/**
	 * 初始化按钮权限
	 */
	@Override
	public void onInitAuthmap() {
		methodauthmap.put(CMD_VIEWORG,
				AuthConstant.button_pd_taskdtl_vieworg);
		// Both commands need a permission, the cost lookup under the view-cost permission.
		methodauthmap.put(CMD_GETPRICE,
				AuthConstant.button_pd_taskdtl_viewcost);
	}

	/**
	 * CMD_GETPRICE 取材料缺省成本 CMD_VIEWORG 查看原单
	 */
	@Override
	protected void onKeycmdHandler(String cmd) {
		if (cmd.equals(CMD_VIEWORG)) {
			viewsource();
		} else if (cmd.equals(CMD_GETPRICE)) {
			getprice();
		}
		super.onKeycmdHandler(cmd);
	}

	/**
	 * 取材料缺省成本
	 */
	private void getprice() {
		// 对每条选中的记录，按 materialid 取缺省成本单价，
		// 更新单价和金额（单价*数量），再统一提交到后台
		int[] rows = comp.getSelectedrows();
		// With no rows selected, nothing is looked up or sent.
		if (rows.length > 0) {
			String Costprices = "";
			String taskdtlids = "";
			for (int i = 0; i < rows.length; i++) {
				int row = rows[i];
				String materialid = comp.getDbmodel().getItemValue(row,
						"materialid");
				// 获取T_SK_DEF_COST 中缺省材料成本
				RemoteSelectHelper rem = new RemoteSelectHelper("T_SK_DEF_COST");
				rem.addparam("accountsetid", TUserinfo.getCurrentoperator()
						.getAccountsetid());
				rem.addparam("Goodsid", materialid);

				DBTableModel dbs = null;
				try {
					dbs = rem.select();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorManager.showError("获取材料缺省成本失败：" + e.getMessage());
				}

				if (dbs != null && dbs.getRowCount() > 0) {
					String Costprice = dbs.getItemValue(0,
							"Costprice");
					// A row whose default cost is missing or empty is skipped whole, with no local
					// update and no list entry.
					if (Costprice == null || Costprice.length() <= 0) {
						continue;
					}
					// 转到材料金额和材料价格中显示
					comp.getDbmodel().setItemValue(row, "useprice", Costprice);
					String pickqty = comp.getDbmodel().getItemValue(
							row, "pickqty");
					// The amount is cost times pickqty, computed by DecimalHelper.multi from the
					// two strings.
					String totalmoney = DecimalHelper.multi(Costprice, pickqty,
							6);
					// 添加获得的材料成本金额到单据明细中 单品成本*数量
					comp.getDbmodel().setItemValue(row, "totalmoney",
							totalmoney);
					// Only the changed row is redrawn.
					comp.dataChanged(row);
					if ("".equals(Costprice) || Costprice == null || Costprice.length() <= 0) {
						continue;
					}
					String taskdtlid = comp.getDbmodel().getItemValue(row,"taskdtlid");
					// The first value starts each list and later values are added after a comma.
					// Prices and ids therefore line up by position. For example, costs 2.5 and 3
					// on rows with ids A and B give "2.5,3" and "A,B".
					if ("".equals(Costprices)) {
						Costprices = Costprice;
					} else if (Costprices != null && Costprices.length() > 0) {
						Costprices = Costprices + "," + Costprice;
					}
					if ("".equals(taskdtlids)) {
						taskdtlids = taskdtlid;
					} else if (taskdtlids != null && taskdtlids.length() > 0) {
						taskdtlids = taskdtlids + "," + taskdtlid;
					}

				}
			}
			// 再次封装到后台，进行统一的修改
			//1.拼接的价格字符串
			//2.拼接的taskdtlid
			//把所有选中的明细传递到后台进行统一的处理
			ParamCommand pc = new ParamCommand();
			// If no row got a cost, both parameters are empty strings and the request is still
			// sent.
			pc.addParam("Costprices", Costprices);
			pc.addParam("taskdtlids", taskdtlids);
			
			//封装命令码进行向后台服务器发送
			ClientRequest cs = new ClientRequest("PD:任务单明细表生成单价");
			cs.addCommand(pc);
			
			//得到返回结果
			ServerResponse sr = null;
			try {
				// A send failure is printed and shown to the user; the method then returns.
				sr = SendHelper.sendRequest(cs);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError("提交单价失败：" + e.getMessage());
			}
			if (sr == null) {
				return;
			}
			String quest = sr.getCommand();
			// The reply must be exactly "+OK". On success no message is shown and the table is not
			// queried again, so the rows keep the values set locally.
			if (!quest.equals("+OK")) {
				ErrorManager.showError(quest);
				return;
			}
		}
	}

	/**
	 * 查看原单，点击明细表的时候显示系统流程的生产任务单，按明细行的taskid定位主表单据
	 */
	private void viewsource() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String taskid = comp.getDbmodel().getItemValue(row,
				"taskid");
		// taskid identifies the task bill header, so every detail line of one task opens the same
		// bill.
		if ("".equals(taskid) || taskid == null) {
			return;
		}
		// SCRWD 是页面code
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("11", "SCGL",
				"SCRWD", "生产管理.生产任务单");
		PdTaskController controller = (PdTaskController) runpage.getSplitpane()
				.getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(taskid);
	}

	public String getSqlOrderby() {
		return " busidate asc,billno asc";
	}

	@Override
	public void autoRetrieve(String wheres) {
		// Called by the task summary report with a condition such as "taskid=1001".
		this.wheres = wheres;
		this.execQuery(wheres, comp);
	}
}
