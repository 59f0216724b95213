/*
 * Drives the edit page for a product receipt document with one head row and many body rows,
 * covering defaults, field cascades, lookup filters, approval and linking rows to source
 * documents. The page only opens once the business start period, the business-system flag and the
 * login date all pass their checks, after which the controller also acts as the body table's cell
 * controller. Head usestatus gates every editing action: "0" means temporary and editable, and "1"
 * means approved and locked. Approve and unapprove go to the server under one command name, and a
 * success reloads the document by its id before relocking or unlocking the panes. Body rows can be
 * filled from a task-order dialog when billtypes is "1" or from a receipt dialog when billtypes is
 * "2", and each filled row records the source table code and source id.
 */
package com.callebex.tfn.pd.accept;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.LotHelper.LotHelperService;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.Color;

import org.apache.log4j.Category;

public class PdAcceptController extends BREditmodeController implements TablecontrolIF
{
	/**
	 * Only used to log a failed lot lookup while binding task rows.
	 */
	Category logger = Category.getInstance(this.getClass());
	/**
	 * These labels are compared against incoming key commands and mapped to permissions in
	 * onInitAuthmap. CMD_APPROVE and CMD_UNAPPROVE are also sent to the server as the command
	 * string, so changing a label changes the request the server receives.
	 */
	private static String CMD_COPY = "复制";
	private static String CMD_APPROVE = "审核";
	private static String CMD_UNAPPROVE = "弃审";
	private static String CMD_CHOTASK = "选择任务单";
	private static String CMD_CHOACCEPT = "选择产品入库单";

	/**
	 * Three checks run in order: the business start period must have both a year and a month, the
	 * account set's busicheckout flag must be "1", and the operator's login date must map to an
	 * accounting period. The first check that fails shows its message and returns -100 without
	 * calling the parent initialisation.
	 */
	public int doInitialPage()
	{
		TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo
				.getCurrentoperator().getAccountsetid());
		if (info.getAccyear() == null || info.getAccyear().equals("")
				|| info.getAccmonth() == null || info.getAccmonth().equals(""))
		{
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		else
		{
			String busicheckout = TAccountsetInfo.getAccountset(
					TUserinfo.getCurrentoperator().getAccountsetid())
					.getBusicheckout();
			if (!"1".equals(busicheckout))
			{
				CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
				return -100;
			}
			info = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator()
					.getOperatedate());
			if (info == null)
			{
				CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
				return -100;
			}
		}
		((TablecompBase) compbody).getTable().setTablecontrolif(this);
		return super.doInitialPage();
	}

	protected void onKeycmdHandler(String cmd)
	{
		// The parent handles the standard keys first. Only the two source-selection commands are
		// dispatched here.
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_CHOTASK))
		{
			onChoTask();
		}
		else if (cmd.equals(CMD_CHOACCEPT))
		{
			onChoAccept();
		}
	}

	public void onInitAuthmap()
	{
		methodauthmap.put(CMD_COPY, AuthConstant.button_pd_accept_copy);
		methodauthmap.put(CMD_APPROVE, AuthConstant.button_pd_accept_approval);
		methodauthmap.put(CMD_UNAPPROVE, AuthConstant.button_pd_accept_unapproval);
		methodauthmap.put(CMD_CHOTASK, AuthConstant.button_pd_accept_chotask);
		methodauthmap.put(CMD_CHOACCEPT, AuthConstant.button_pd_accept_choaccept);
	}

	/**
	 * Fills a new head with the operator's account set and date, and with the accounting year and
	 * month derived from that date. It also sets temporary status "0", bill type "1" and a bill
	 * number built from the code "13" plus that year and month.
	 */
	protected int onAddedHeadAfter()
	{
		setHeadTailItemValues(0, "accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		setHeadTailItemValues(0, "busidate", TUserinfo.getCurrentoperator().getOperatedate());
		// getAccYearMonth is called twice on the same date. doInitialPage has already confirmed
		// that the login date maps to a period, which lets these calls dereference the result
		// directly.
		String accyear = BusidateToAcc.getAccYearMonth(TUserinfo
				.getCurrentoperator().getOperatedate()).getAccyear();
		String accmonth = BusidateToAcc.getAccYearMonth(TUserinfo
				.getCurrentoperator().getOperatedate()).getAccmonth();
		setHeadTailItemValues(0, "accyear", accyear);
		setHeadTailItemValues(0, "accmonth", accmonth);
		setHeadTailItemValues(0, "usestatus", "0");
		setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("13", accyear,
				accmonth));

		setHeadTailItemValues(0, "billtypes", "1");

		return 0;
	}

	protected int onAddedTailAfter()
	{
		setHeadTailItemValues(0, "inputmanid", TUserinfo.getCurrentoperator()
				.getOperatorid());
		setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator()
				.getOperatorname());
		setHeadTailItemValues(0, "credate", TUserinfo.getCurrentoperator()
				.getOperatedate());

		return 0;
	}

	/**
	 * Adding a body row is refused when the head is approved ("1"). It is also refused silently
	 * when usestatus is empty or null, for example before a head has been added.
	 */
	protected int onAddedBodyBefore()
	{
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if (usestatus != null && !usestatus.equals(""))
		{
			if (usestatus.equals("1"))
			{
				ErrorManager.showError("该单据已经审核，不能新增！");
				return -1;
			}
			else
			{
				return super.onAddedBodyBefore();
			}
		}
		else
		{
			return -1;
		}
	}

	protected int onAddedBodyAfter()
	{
		// New body rows start with the operator's account set and feeflag "0". unapproval later
		// checks that flag for "1" to block unapproving a document whose costs have been
		// allocated.
		compbody.setItemvalue(compbody.getRow(), "accountsetid", TUserinfo
				.getCurrentoperator().getAccountsetid());
		compbody.setItemvalue(compbody.getRow(), "feeflag", "0");
		return super.onAddedBodyAfter();
	}

	/**
	 * When busidate changes and the new date maps to no accounting period, the date is reset to
	 * the operator's login date. In either case the accounting year, month and bill number are
	 * then recomputed, so changing the date renumbers an unsaved bill.
	 */
	protected int onHeadItemchangeAfter(int row, String colname, String value)
	{
		if (colname.equals("busidate"))
		{
			TAccyearmonthInfo info = null;
			info = BusidateToAcc.getAccYearMonth(value);
			if (info == null)
			{
				value = TUserinfo.getCurrentoperator().getOperatedate();
				setHeadTailItemValues(0, "busidate", value);
				info = BusidateToAcc.getAccYearMonth(value);
			}
			String accyear = info.getAccyear();
			String accmonth = info.getAccmonth();
			setHeadTailItemValues(0, "accyear", accyear);
			setHeadTailItemValues(0, "accmonth", accmonth);
			setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("13", accyear,
					accmonth));
		}
		return 0;
	}

	/**
	 * 焦点离开后操作
	 */
	protected int onBodyItemchangeAfter(int row, String colname, String value)
	{
		// Changing the stock unit copies it into the use unit and reruns this method for
		// goodsuseunitid, which in turn hands the current use quantity to onItemchangedAfter as a
		// goodsuseqty change.
		if (colname.equals("goodsunitid"))
		{
			compbody.getDbmodel().setItemValue(row, "goodsuseunitid", value);
			onBodyItemchangeAfter(row, "goodsuseunitid", value);
		}
		else if (colname.equals("goodsunit"))
		{
			compbody.getDbmodel().setItemValue(row, "goodsuseunit", value);
		}
		else if (colname.equals("goodsuseunitid"))
		{
			String goodsuseqty = compbody.getItemvalue(row, "goodsuseqty");
			onItemchangedAfter(compbody, row, "goodsuseqty", goodsuseqty);
		}
		else if (colname.equals("goodsuseqty"))
		{
			// The goodsuseqty value entered in goodsuseunitid is converted by UnitDynLoad into the
			// goodsqty column of the same row.
			String goodsuseunitid = compbody
					.getItemvalue(row, "goodsuseunitid");
			UnitDynLoad.converrateQty(compbody, row, goodsuseunitid, value,
					"goodsqty");

		}
		else if (colname.equals("goodsid"))
		{

			// A new goods id clears the auxiliary attribute, because the old attribute class may
			// not belong to the new goods. The stock label is then refreshed.
			compbody.getDbmodel().setItemValue(row, "goodsauxcode", "");
			compbody.getDbmodel().setItemValue(row, "goodsauxname", "");
			setLableInfo(row);
			compbody.dataChanged(row);
		}
		else if (colname.equals("goodsid") || colname.equals("goodsname")
				|| colname.equals("goodsauxname")
				|| colname.equals("goodsauxcode") || colname.equals("storeid")
				|| colname.equals("storename") || colname.equals("lotno")
				|| colname.equals("lotid") || colname.equals("batchno")
				|| colname.equals("batchid") || colname.equals("posid")
				|| colname.equals("posno"))
		{
			setLableInfo(row);
			compbody.dataChanged(row);
		}

		// This check is separate from the chain above, so a lotno change refreshes the label in
		// the chain and also resolves the lot here.
		if (colname.equals("lotno"))
		{
			setLotno(row, value);
		}

		return 0;
	}

	/**
	 * 批次获取设置
	 * 
	 * @param row
	 * @param value
	 */
	private void setLotno(int row, String value)
	{
		// lotid and invaliddate are cleared before any checks, so a rejected or empty lot number
		// always leaves the row without a resolved lot.
		String billtypes = comphead.getItemvalue(0, "billtypes");
		compbody.getDbmodel().setItemValue(row, "lotid", "");
		compbody.getDbmodel().setItemValue(row, "invaliddate", "");
		// For bill type "1", an empty lot number is accepted as is. For other bill types, even an
		// empty value is passed on to the lot helper.
		if ("1".equals(billtypes) && (value == null || value.equals("")))
		{
			return;
		}
		String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
		if (goodsid == null || goodsid.equals(""))
		{
			ErrorManager.showError("提示:请先输入货品信息!");
			return;
		}
		String sourcetable = compbody.getItemvalue(row, "sourcetable");
		// The last argument tells LotHelperService whether this row came from the
		// receipt-selection dialog, which is the path that writes sourcetable "53".
		LotHelperService lothelper = new LotHelperService(compbody.getDbmodel(),
				value, goodsid, row, "53".equals(sourcetable));
		lothelper.setLotno();
		compbody.dataChanged(row);
	}

	/**
	 * Returns an extra SQL condition for the lookup on a body column, using the current row's
	 * goods or the head's store. An empty string means no extra filter. Ids are embedded through
	 * toSqlLiteral.
	 */
	protected String getBodyHovOtherWheres(ISppaneComponent wherescomp, String colname)
	{
		int row = compbody.getRow();
		if (row < 0)
		{
			return "";
		}
		String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
		if (colname.equals("goodsuseunit"))
		{
			// Only an empty goods id skips the unit filter. Otherwise the lookup is limited to
			// units of the goods' unit set.
			if ((goodsid + "").length() == 0)
			{
				return "";
			}
			return " exists (select 1 from pub_goods"
					+ " where pub_goods.unitsid=t_busi_units_dtl_v.unitsid"
					+ " and pub_goods.goodsid=" + toSqlLiteral(goodsid) + ")";
		}
		else if (colname.equals("goodsauxname"))
		{
			if ((goodsid + "").length() == 0)
			{
				return "";
			}
			return " exists (select 1 from pub_goods_dtl"
					+ " where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid"
					+ " and pub_goods_dtl.goodsid=" + toSqlLiteral(goodsid) + ")";
		}
		else if (colname.equals("batchno"))
		{
			if (goodsid != null && goodsid.length() > 0)
			{
				return " goodsid=" + toSqlLiteral(goodsid);
			}
			else
			{
				return "";
			}
		}
		else if (colname.equals("lotno"))
		{
			// Lot lookups are limited to lots already used by t_pd_accept_dtl rows that share this
			// row's sourceid and goods.
			String sourceid = compbody.getItemvalue(row, "sourceid");
			if (goodsid != null && goodsid.length() > 0)
			{
				return "exists (select 1 from t_pd_accept_dtl "
						+ " b  where b.sourceid=" + toSqlLiteral(sourceid)
						+ " and "
						+ " b.lotid=a.lotid "
						+ " and goodsid="
						+ toSqlLiteral(goodsid) + ")";
			}
			else
			{
				return "";
			}
		}
		else if (colname.equals("posno"))
		{
			// Position lookups are filtered by the head's store, because stores are chosen on the
			// head rather than on each row.
			String storeid = comphead.getDbmodel().getItemValue(0, "storeid");
			if (storeid != null && storeid.length() > 0)
			{
				return " storeid=" + toSqlLiteral(storeid);
			}
			else
			{
				return "";
			}
		}
		else
		{
			return super.getBodyHovOtherWheres(wherescomp, colname);
		}
	}

	/**
	 * Quotes a value as a SQL string literal by doubling embedded single quotes, so O'Neil becomes
	 * 'O''Neil'. A null value becomes the bare word null.
	 */
	private static String toSqlLiteral(String value)
	{
		if (value == null)
		{
			return "null";
		}
		return "'" + value.replace("'", "''") + "'";
	}

	protected String getHeadNoEmptyCol()
	{
		return "busidate,billtypes,storename";
	}

	protected String getBodyNoEmptyCol()
	{
		return "goodscode,goodsuseunit,goodsuseqty";
	}

	/**
	 * A body row may be deleted only while usestatus is "0". A null usestatus passes this check
	 * and reaches the parent check.
	 */
	protected int onDeleteBodyBefore()
	{
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if (usestatus != null && !usestatus.equals("0"))
		{
			ErrorManager.showError("该单据不是临时状态，不能删除！");
			return -1;
		}
		else
		{
			return super.onDeleteBodyBefore();
		}
	}

	protected void approval()
	{
		// Ends any cell edit before the status and ids are read from the head model.
		stopEdit();
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if (usestatus == null)
		{
			return;
		}
		if (!usestatus.equals("0"))
		{
			if (usestatus.equals("1"))
			{
				ErrorManager.showError("该单据已经审核，不需要再审核！");
			}
			else
			{
				ErrorManager.showError("该单据不是临时状态，无法审核！");
			}
			return;
		}

		// Approval needs a saved head, because the server receives only the acceptid and not the
		// unsaved edits.
		if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED)
		{
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}
		String acceptid = comphead.getDbmodel().getItemValue(0, "acceptid");
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
		// The accounting year and month are recomputed from busidate rather than read from the
		// head columns.
		String accyear = BusidateToAcc.getAccYearMonth(busidate).getAccyear();
		String accmonth = BusidateToAcc.getAccYearMonth(busidate).getAccmonth();
		ParamCommand pc = new ParamCommand();
		pc.addParam("acceptid", acceptid);
		pc.addParam("billtypes", billtypes);
		pc.addParam("busidate", busidate);
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);
		ClientRequest cs = new ClientRequest("PD:产品入库单命令处理");
		cs.addCommand(new StringCommand(CMD_APPROVE));
		cs.addCommand(pc);
		ServerResponse sr = null;
		try
		{
			sr = SendHelper.sendRequest(cs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ErrorManager.showError("审核失败:" + e.getMessage());
			return;
		}
		// Any reply other than "+OK" is taken as the failure text and shown to the user. On
		// success the document is reloaded and all three panes are locked.
		String quest = sr.getCommand();
		if (!quest.equals("+OK"))
		{
			ErrorManager.showError("审核失败:" + quest);
			return;
		}
		qryBusiByPkid(acceptid);
		LockHead(true);
		LockBody(true);
		LockTail(true);
	}

	protected void unapproval()
	{
		stopEdit();
		// Unapproval is blocked once a voucher exists (voucherflag "1"). It then requires approved
		// status "1" and a saved head.
		String voucherflag = comphead.getDbmodel().getItemValue(0, "voucherflag");
		if ("1".equals(voucherflag))
		{
			ErrorManager.showError("该单据已经生成凭证，无法弃审！");
			return;
		}

		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		if (usestatus == null)
		{
			return;
		}
		if (!usestatus.equals("1"))
		{
			ErrorManager.showError("该单据不是审核状态，无法弃审！");
			return;
		}

		if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED)
		{
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}

		// Every body row is checked: one row with feeflag "1" or with backqty above zero is enough
		// to block unapproval.
		int rowcount = compbody.getDbmodel().getRowCount();
		for (int i = 0; i < rowcount; i++)
		{
			String feeflag = compbody.getDbmodel().getItemValue(i, "feeflag");
			if ("1".equals(feeflag))
			{
				ErrorManager.showError("该单据已经分摊，不能弃审！");
				return;
			}

			String backqty = compbody.getItemvalue(i, "backqty");
			if (DecimalHelper.comparaDecimal(backqty, "0") > 0)
			{
				ErrorManager.showError("该单据已经退货，不能弃审！");
				return;
			}
		}

		String acceptid = comphead.getDbmodel().getItemValue(0, "acceptid");
		String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
		ParamCommand pc = new ParamCommand();
		pc.addParam("acceptid", acceptid);
		pc.addParam("billtypes", billtypes);
		pc.addParam("busidate", busidate);
		pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
		pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));
		// This call goes through onUpdate, which returns "" when sending fails. That empty reply
		// fails the "+OK" test, so a send error is reported here with an empty reason.
		String cmd = onUpdate(CMD_UNAPPROVE, pc, null);
		if (!cmd.equals("+OK"))
		{
			ErrorManager.showError("弃审失败:" + cmd);
			return;
		}
		qryBusiByPkid(acceptid);
		LockHead(false);
		LockBody(false);
		LockTail(false);
	}

	/**
	 * Builds and sends a request holding the command string and parameters. The data command is
	 * attached only for the approve command and only when it carries a model. A send exception is
	 * printed and returned as "", otherwise the server's reply command is returned.
	 */
	public String onUpdate(String cmd, ParamCommand pc, DataCommand dc)
	{
		ClientRequest req = new ClientRequest("PD:产品入库单命令处理");
		req.addCommand(new StringCommand(cmd));
		req.addCommand(pc);
		if (cmd.equals(CMD_APPROVE) && dc != null && dc.getDbmodel() != null)
		{
			req.addCommand(dc);
		}
		ServerResponse resp = null;
		try
		{
			resp = SendHelper.sendRequest(req);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		return resp.getCommand();
	}

	/**
	 * 勾选任务单
	 */
	private void onChoTask()
	{
		// Task orders can only be chosen when the period is not closed, billtypes is "1", a head
		// store is set and every body row has db status 1. Any existing body rows are replaced by
		// bindTaskSrc.
		if (isCheckOut())
		{
			ErrorManager.showError("业务期间已结账，不能选择任务单");
			return;
		}
		stopEdit();
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		if (!billtypes.equals("1"))
		{
			ErrorManager.showError("该单据类型不是产成品入，不能选择任务单！");
			return;
		}

		String storeid = comphead.getDbmodel().getItemValue(0, "storeid");
		if (storeid == null || storeid.length() == 0)
		{
			ErrorManager.showError("没有指定入库仓库，不能选择任务单！");
			return;
		}
		for (int i = 0; i < compbody.getRowcount(); i++)
		{
			int dbs = compbody.getDbmodel().getdbStatus(i);
			if (dbs != 1)
			{
				ErrorManager.showError("该单据已经存在保存的记录，不能再选择任务单！");
				return;
			}
		}

		Pagedefine page = Pagefactory.createPage("生产管理.产品入库单勾兑任务单");

		PdAcTickTaskDlg dlg = new PdAcTickTaskDlg(page, true, "", "");
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult() != PdAcTickTaskDlg.RESULT_AFFIRMED)
		{
			return;
		}
		// Runs only when the dialog is confirmed. The body is rebuilt from the rows the user
		// ticked, then setHeadTickRead is applied.
		bindTaskSrc(dlg.getSrcdm());
		setHeadTickRead();
	}

	/**
	 * 任务单读取
	 * 
	 * @param srcdm
	 */
	private void bindTaskSrc(DBTableModel srcdm)
	{
		// The body is cleared first, so earlier rows are discarded even if no source row is
		// ticked.
		compbody.getDbmodel().clearAll();
		for (int i = 0; i < srcdm.getRowCount(); i++)
		{
			String checkflag = srcdm.getItemValue(i, "checkflag");
			if ("1".equals(checkflag))
			{
				// The row count taken before appendRow is the index of the appended row, for
				// example 2 when two rows already exist.
				int row = compbody.getRowcount();

				compbody.getDbmodel().appendRow();
				String goodsuseqty = srcdm.getItemValue(i, "tickuseqty");
				String goodsuseunitid = srcdm.getItemValue(i, "goodsuseunitid");
				// The conversion receives the ticked quantity directly, so it can run before
				// goodsuseqty is written to the row.
				UnitDynLoad.converrateQty(compbody, row, goodsuseunitid,
						goodsuseqty, "goodsqty");

				compbody.getDbmodel().setItemValue(row, "acceptid",
						comphead.getDbmodel().getItemValue(0, "acceptid"));
				compbody.getDbmodel().setItemValue(row, "accountsetid",
						TUserinfo.getCurrentoperator().getAccountsetid());
				compbody.getDbmodel().setItemValue(row, "goodsuseqty",
						srcdm.getItemValue(i, "tickuseqty"));
				compbody.getDbmodel().setItemValue(row, "goodsid",
						srcdm.getItemValue(i, "productid"));

				compbody.getDbmodel().setItemValue(row, "goodscode",
						srcdm.getItemValue(i, "productcode"));
				compbody.getDbmodel().setItemValue(row, "goodsname",
						srcdm.getItemValue(i, "productname"));
				compbody.getDbmodel().setItemValue(row, "goodsunitid",
						srcdm.getItemValue(i, "goodsunitid"));
				compbody.getDbmodel().setItemValue(row, "goodsunit",
						srcdm.getItemValue(i, "goodsunit"));
				compbody.getDbmodel().setItemValue(row, "goodsuseunit",
						srcdm.getItemValue(i, "goodsuseunit"));
				compbody.getDbmodel().setItemValue(row, "goodsuseunitid",
						srcdm.getItemValue(i, "goodsuseunitid"));
				compbody.getDbmodel().setItemValue(row, "goodstype",
						srcdm.getItemValue(i, "producttype"));
				compbody.getDbmodel().setItemValue(row, "goodsauxcode",
						srcdm.getItemValue(i, "progoodsauxcode"));
				compbody.getDbmodel().setItemValue(row, "goodsauxname",
						srcdm.getItemValue(i, "progoodsauxname"));

				// Keeper and department are written to the head for each ticked row, so the last
				// ticked row's values are the ones kept.
				setHeadTailItemValues(0, "keeperid",
						srcdm.getItemValue(i, "salerid"));
				setHeadTailItemValues(0, "keepername",
						srcdm.getItemValue(i, "salername"));

				setHeadTailItemValues(0, "deptid",
						srcdm.getItemValue(i, "deptid"));
				setHeadTailItemValues(0, "deptname",
						srcdm.getItemValue(i, "deptname"));

				compbody.getDbmodel().setItemValue(row, "posid", "");
				compbody.getDbmodel().setItemValue(row, "posno", "");
				// "51" marks the row as coming from a task order, and sourceid holds the task id.
				// onBeforeTableEdit later looks that id up in t_pd_task.
				compbody.getDbmodel().setItemValue(row, "sourcetable", "51");

				compbody.getDbmodel().setItemValue(row, "sourceid",
						srcdm.getItemValue(i, "taskid"));
				compbody.getDbmodel().setItemValue(row, "sourcedocnum",
						srcdm.getItemValue(i, "billno"));

				compbody.getDbmodel().setItemValue(row, "lotid", "");
				compbody.getDbmodel().setItemValue(row, "invaliddate", "");
				compbody.getDbmodel().setItemValue(row, "lotno", "");
				// A production lot number from the task is resolved to the first matching
				// t_busi_lot record. If the lookup fails it is logged, and if nothing is found the
				// three lot fields stay empty.
				String lotno = srcdm.getItemValue(i, "pdlotno");
				if (lotno.length() > 0)
				{
					RemoteSelectHelper sh = new RemoteSelectHelper("t_busi_lot");
					sh.addparam("goodsid", srcdm.getItemValue(i, "productid"));
					sh.addparam("lotno", lotno);
					DBTableModel dm = null;
					try
					{
						dm = sh.select(0, 1);
					}
					catch (Exception e)
					{
						logger.error(e.getMessage());
					}
					if (dm != null && dm.getRowCount() > 0)
					{
						compbody.getDbmodel().setItemValue(row, "lotid",
								dm.getItemValue(0, "lotid"));
						compbody.getDbmodel().setItemValue(row, "invaliddate",
								dm.getItemValue(0, "invaliddate"));
						compbody.getDbmodel().setItemValue(row, "lotno",
								dm.getItemValue(0, "lotno"));
					}
				}

				compbody.dataChanged(row);
			}
		}

		// A saved head is flagged as modified so the rebuilt body is treated as an unsaved change.
		// billtypes is made read-only because the rows are now tied to the chosen type.
		if (comphead.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED)
		{
			comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		}
		comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(
				true);
		compbody.setRow(0);
		setLableInfo(0);
	}

	/**
	 * Mirrors onChoTask for bill type "2", with two differences: the head's mandatory columns must
	 * pass first, and no store check is made.
	 */
	private void onChoAccept()
	{
		if (isCheckOut())
		{
			ErrorManager.showError("业务期间已结账，不能选择产品入库单");
			return;
		}
		int rc = onCheckHeadNoEmptyCol(comphead.getDbmodel());
		if (rc == -1)
		{
			return;
		}
		stopEdit();
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		if (!billtypes.equals("2"))
		{
			ErrorManager.showError("该单据类型不是产成品退，不能选择产品入库单！");
			return;
		}

		for (int i = 0; i < compbody.getRowcount(); i++)
		{
			int dbs = compbody.getDbmodel().getdbStatus(i);
			if (dbs != 1)
			{
				ErrorManager.showError("该单据已经存在保存的记录，不能再选择产品入库单！");
				return;
			}
		}

		Pagedefine page = Pagefactory.createPage("生产管理.产品出库勾兑产品入库");

		PdAcTickAcDlg dlg = new PdAcTickAcDlg(page, true, "", "");
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult() != PdAcTickAcDlg.RESULT_AFFIRMED)
		{
			return;
		}
		bindAcceptSrc(dlg.getSrcdm());
	}

	private void bindAcceptSrc(DBTableModel srcdm)
	{
		compbody.getDbmodel().clearAll();
		for (int i = 0; i < srcdm.getRowCount(); i++)
		{
			String checkflag = srcdm.getItemValue(i, "checkflag");
			// Unlike bindTaskSrc, this comparison reads checkflag directly, so it relies on the
			// dialog model returning a non-null flag.
			if (checkflag.equals("1"))
			{

				int row = compbody.getRowcount();

				compbody.getDbmodel().appendRow();
				String goodsuseqty = srcdm.getItemValue(i, "tickuseqty");
				String goodsuseunitid = srcdm.getItemValue(i, "goodsuseunitid");
				UnitDynLoad.converrateQty(compbody, row, goodsuseunitid,
						goodsuseqty, "goodsqty");

				compbody.getDbmodel().setItemValue(row, "acceptid",
						comphead.getDbmodel().getItemValue(0, "acceptid"));
				compbody.getDbmodel().setItemValue(row, "accountsetid",
						TUserinfo.getCurrentoperator().getAccountsetid());
				compbody.getDbmodel().setItemValue(row, "goodsuseqty",
						srcdm.getItemValue(i, "tickuseqty"));
				compbody.getDbmodel().setItemValue(row, "goodsid",
						srcdm.getItemValue(i, "goodsid"));
				compbody.getDbmodel().setItemValue(row, "goodsname",
						srcdm.getItemValue(i, "goodsname"));
				compbody.getDbmodel().setItemValue(row, "goodsunitid",
						srcdm.getItemValue(i, "goodsunitid"));
				compbody.getDbmodel().setItemValue(row, "goodsunit",
						srcdm.getItemValue(i, "goodsunit"));
				compbody.getDbmodel().setItemValue(row, "goodsuseunit",
						srcdm.getItemValue(i, "goodsuseunit"));
				compbody.getDbmodel().setItemValue(row, "goodsuseunitid",
						srcdm.getItemValue(i, "goodsuseunitid"));
				compbody.getDbmodel().setItemValue(row, "goodstype",
						srcdm.getItemValue(i, "goodstype"));
				compbody.getDbmodel().setItemValue(row, "goodscode",
						srcdm.getItemValue(i, "goodscode"));
				compbody.getDbmodel().setItemValue(row, "goodsauxcode",
						srcdm.getItemValue(i, "goodsauxcode"));
				compbody.getDbmodel().setItemValue(row, "goodsauxname",
						srcdm.getItemValue(i, "goodsauxname"));
				// "53" marks a row taken from an earlier receipt detail, and sourceid holds that
				// acceptdtlid. The lot, batch and position come from that receipt instead of being
				// looked up.
				compbody.getDbmodel().setItemValue(row, "sourcetable", "53");
				compbody.getDbmodel().setItemValue(row, "sourceid",
						srcdm.getItemValue(i, "acceptdtlid"));
				compbody.getDbmodel().setItemValue(row, "sourcedocnum",
						srcdm.getItemValue(i, "billno"));
				compbody.getDbmodel().setItemValue(row, "lotid",
						srcdm.getItemValue(i, "lotid"));
				compbody.getDbmodel().setItemValue(row, "lotno",
						srcdm.getItemValue(i, "lotno"));
				compbody.getDbmodel().setItemValue(row, "batchid",
						srcdm.getItemValue(i, "batchid"));
				compbody.getDbmodel().setItemValue(row, "batchno",
						srcdm.getItemValue(i, "batchno"));
				compbody.getDbmodel().setItemValue(row, "posid",
						srcdm.getItemValue(i, "posid"));
				compbody.getDbmodel().setItemValue(row, "posno",
						srcdm.getItemValue(i, "posno"));

				setHeadTailItemValues(0, "keeperid",
						srcdm.getItemValue(i, "keeperid"));
				setHeadTailItemValues(0, "keepername",
						srcdm.getItemValue(i, "keepername"));
				setHeadTailItemValues(0, "deptid",
						srcdm.getItemValue(i, "deptid"));
				setHeadTailItemValues(0, "deptname",
						srcdm.getItemValue(i, "deptname"));

				compbody.dataChanged(row);
			}
		}

		if (comphead.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED)
		{
			comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		}
		comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(
				true);
		compbody.setRow(0);
		setLableInfo(0);
	}

	protected String getDetailDeleteCommand()
	{
		return "PD:产品入库单删除处理";
	}

	protected String getMasterDeleteCommand()
	{
		return "PD:产品入库单总单删除处理";
	}

	protected String getSaveCommand()
	{
		return "PD:产品入库单保存处理";
	}

	/**
	 * After moving to another record, every pane is locked unless usestatus is "0", so approved
	 * documents stay read-only while browsing.
	 */
	protected void afterPrevNext()
	{
		super.afterPrevNext();
		String usestatus = comphead.getItemvalue(0, "usestatus");
		if (!usestatus.equals("0"))
		{
			LockHead(true);
			LockBody(true);
			LockTail(true);
		}
		else
		{
			LockHead(false);
			LockBody(false);
			LockTail(false);
		}
	}

	/**
	 * A copy must not carry over approval information, so the approver id, name and date are
	 * cleared after the parent copies the fields.
	 */
	protected void onCopyAfter()
	{
		super.onCopyAfter();
		this.setHeadTailItemValues(0, "appmanid", "");
		this.setHeadTailItemValues(0, "appmanname", "");
		this.setHeadTailItemValues(0, "appdate", "");
	}

	/**
	 * Fee and source-link columns are left out when copying, so a copied row is not linked to the
	 * original task or receipt and carries no allocation.
	 */
	protected String getBodyNotCopyCols()
	{
		return "feedocid,feedocnum,feeflag,feemoney,sourcedocnum,sourceid,sourcetable";
	}

	/**
	 * Head deletion requires usestatus "0". A null status becomes "null" through the concatenation
	 * and is refused.
	 */
	protected int onDeleteHeadBefore()
	{
		String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
		if (!(usestatus + "").equals("0"))
		{
			ErrorManager.showError("该单据不是临时状态，无法删除！");
			return -1;
		}
		else
		{
			return super.onDeleteHeadBefore();
		}
	}

	/**
	 * Falls back to the login date when the head has no busidate yet, so a period is found even
	 * for a blank head.
	 */
	protected TAccyearmonthInfo getAccyearMonth()
	{
		String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
		if (busidate == null || busidate.length() == 0)
		{
			busidate = TUserinfo.getCurrentoperator().getOperatedate();
		}
		return BusidateToAcc.getAccYearMonth(busidate);
	}

	protected boolean isAddBusiLable()
	{
		return true;
	}

	/**
	 * The label is cleared first, so a negative row leaves it blank. Otherwise it shows the stock
	 * text GoodsManger builds from the row's goods, attribute, lot, batch, position and the head's
	 * store.
	 */
	private void setLableInfo(int row)
	{
		getJlb().setText("");
		if (row < 0)
		{
			return;
		}
		String goodsid = compbody.getItemvalue(row, "goodsid");
		String goodsname = compbody.getItemvalue(row, "goodsname");
		String goodstype = compbody.getItemvalue(row, "goodstype");
		String goodsauxcode = compbody.getItemvalue(row, "goodsauxcode");
		String goodsauxname = compbody.getItemvalue(row, "goodsauxname");

		String storeid = comphead.getItemvalue(0, "storeid");
		String storename = comphead.getItemvalue(0, "storename");
		String lotid = compbody.getItemvalue(row, "lotid");
		String lotno = compbody.getItemvalue(row, "lotno");
		String batchid = compbody.getItemvalue(row, "batchid");
		String batchno = compbody.getItemvalue(row, "batchno");
		String posid = compbody.getItemvalue(row, "posid");
		String posno = compbody.getItemvalue(row, "posno");

		String info = GoodsManger.getStockQty(goodsid, goodsname, "",
				goodstype, goodsauxname, storeid, storename, goodsauxcode,
				lotid, lotno, batchid, batchno, posid, posno);
		getJlb().setText(info);
	}

	/**
	 * billtypes is locked whenever any body row carries a sourceid, so a document filled from task
	 * orders or receipts cannot switch type. The lock is released once no linked rows remain.
	 */
	protected int onBodyRowchangedAfter(ISppaneComponent eventcomp, int orirow,
			int row)
	{
		if (eventcomp.equals(compbody))
		{
			setLableInfo(row);
		}
		//分单勾兑不能更改单据类型
		boolean istick = false;
		for (int i = 0; i < compbody.getRowcount(); i++)
		{
			String sourceid = compbody.getItemvalue(i, "sourceid");
			if (sourceid.length() > 0)
			{
				istick = true;
			}
		}
		comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(
				istick);
		return super.onBodyRowchangedAfter(eventcomp, orirow, row);
	}

	public boolean isCelleditable(int row, String colname)
	{
		return true;
	}

	/**
	 * For bill type "2", body cells are painted red. As a side effect, each painted row's record
	 * is flagged with setNegflag(1).
	 */
	public Color getCellcolor(int row, String colname)
	{
		if (row < 0)
		{
			return null;
		}
		if (row >= compbody.getDbmodel().getRowCount())
		{
			return null;
		}
		String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
		if (billtypes.equals("2"))
		{
			compbody.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.RED;
		}
		return null;
	}

	public Color getCellbgcolor(int row, String colname)
	{
		return null;
	}

	/**
	 * Before the parent's save checks run, every detail row is checked for a required auxiliary
	 * attribute, and the first failing row stops the save with -1.
	 */
	protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm)
	{
		int count = dtldm.getRowCount();
		for (int i = 0; i < count; i++)
		{
			if (checkGoodsaux(i, dtldm) == -1)
				return -1;
		}
		return super.onCheckSaveDbmodel(masterdm, dtldm);
	}

	/**
	 * Rows without goods are skipped. For goods that use auxiliary attributes, an empty
	 * goodsauxname shows an error naming the goods and returns -1.
	 */
	private int checkGoodsaux(int i, DBTableModel dtldm)
	{
		String goodsid = dtldm.getItemValue(i, "goodsid");
		if (goodsid == null || goodsid.equals(""))
		{
			return 0;
		}

		String goodsname = dtldm.getItemValue(i, "goodsname");
		if (GoodsManger.isGoodsAuxed(goodsid))
		{
			String goodsauxname = dtldm.getItemValue(i, "goodsauxname");
			if (goodsauxname == null || goodsauxname.equals(""))
			{
				CMessageDialog.errorMessage("提示", "货品" + goodsname
						+ "指定了辅助属性，请选择辅助属性");
				return -1;
			}
		}
		return 0;
	}

	protected int onBeforeTableEdit(int row, String colname)
	{
		String billtypes = comphead.getItemvalue(0, "billtypes");
		String goodsid = compbody.getItemvalue(row, "goodsid");
		// The auxiliary attribute can be edited only when billtypes is not "2", the goods uses
		// attributes and exactly one t_pd_task row matches the row's sourceid and goods with an
		// empty progoodsauxname. In every other case editing is refused, and a lookup exception
		// also refuses it.
		if (colname.equals("goodsauxname"))
		{
			if ("2".equals(billtypes))
				return -1;

			if (!GoodsManger.isGoodsAuxed(goodsid))
				return -1;
			//分单已经有辅助属性的
			String taskid = compbody.getItemvalue(row, "sourceid");
			RemoteSelectHelper rem = new RemoteSelectHelper("t_pd_task");
			rem.addparam("taskid", taskid);
			rem.addparam("productid", goodsid);
			DBTableModel db = null;
			try
			{
				db = rem.select();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return -1;
			}
			if (db.getRowCount() == 1)
			{
				String goodsaux = db.getItemValue(0, "progoodsauxname");
				if ("".equals(goodsaux))
				{
					return 0;
				}
			}
			return -1;

		}
		else if (colname.equals("batchno"))
		{
			// Batch numbers are read-only for bill type "1". For other types they are editable and
			// the parent check is skipped.
			if (billtypes.equals("1"))
				return -1;
			else
				return 0;
		}
		else if (colname.equals("lotno"))
		{
			// Lot numbers are blocked only for goods whose islot flag is "0"; other goods go to
			// the parent check.
			String islot = GoodsManger.getGoodsColValue(goodsid, "islot");
			if ("0".equals(islot))
				return -1;
		}
		else if (colname.equals("batchno"))
		{
			String isbatch = GoodsManger.getGoodsColValue(goodsid, "isbatch");
			if ("0".equals(isbatch))
				return -1;
		}
		return super.onBeforeTableEdit(row, colname);
	}

	//组织单据批号
	protected int onAfterDoSave()
	{
		// A head without an acceptid has nothing to reload, so the method returns 0 without
		// calling the parent.
		String acceptid = comphead.getDbmodel().getItemValue(0, "acceptid");
		if (acceptid == null || acceptid.length() == 0)
		{
			return 0;
		}
		//取出对应单据信息的批次号
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_pd_accept_dtl_v");
		rsh.addparam("acceptid", acceptid);
		DBTableModel dm = null;
		try
		{
			dm = rsh.select();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return super.onAfterDoSave();
		}
		// Body rows are indexed by acceptdtlid so each reloaded detail row can be matched to its
		// body row.
		compbody.getDbmodel().createIndex(new String[]
		{ "acceptdtlid" });
		String acceptdtlid = null;
		int row;
		int[] frs;
		String[] index = new String[1];
		for (row = 0; row < dm.getRowCount(); row++)
		{
			acceptdtlid = dm.getItemValue(row, "acceptdtlid");
			index[0] = acceptdtlid;
			frs = compbody.getDbmodel().searchByindex(index);
			if (frs != null && frs.length != 0)
			{
				// The batch id and number stored on the server are copied into the matching body
				// row. The row is then set back to saved so these copied values do not leave it
				// pending another save.
				compbody.getDbmodel().setItemValue(frs[0], "batchid",
						dm.getItemValue(row, "batchid"));
				compbody.getDbmodel().setItemValue(frs[0], "batchno",
						dm.getItemValue(row, "batchno"));
				compbody.getDbmodel().setdbStatus(frs[0], DBTableModel.STATUS_SAVED);
			}
		}
		return super.onAfterDoSave();
	}
}
