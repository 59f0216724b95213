/*
 * Client-side controller for a bill-of-materials screen with master rows (mcomp) and detail rows
 * (dcomp). Each master row names a product and its quantity, and each detail row names a material.
 * It fills defaults on new rows and allows or blocks adding, deleting and editing according to
 * usestatus, where "0" is temporary, "1" is enabled and "2" is stopped. It runs the custom toolbar
 * commands, sending status changes to the server through changestatus and reading the result back
 * with getusestatus. Edit hooks keep units and quantities in step and narrow lookup lists to the
 * chosen goods. The save check rejects goods that would be both product and material.
 */
package com.callebex.tfn.pd.bom;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import javax.swing.JOptionPane;

public class PdBomController extends MDEditmodeController {
	/**
	 * Each label is used twice: onInitAuthmap uses it as the key to a permission constant, and
	 * onKeycmdHandler compares the incoming command against it with equals. Changing a label
	 * changes both uses at once.
	 */
	private static String cmd_start = "启用";
	private static String cmd_unstart = "反启用";
	private static String cmd_stop = "停用";
	private static String cmd_copy = "复制";
	private static String cmd_choose = "多选材料";

	@Override
	public void onInitAuthmap() {
		methodauthmap.put(cmd_start, AuthConstant.button_pd_bomstart);
		methodauthmap.put(cmd_unstart, AuthConstant.button_pd_bomunstart);
		methodauthmap.put(cmd_stop, AuthConstant.button_pd_bomstop);
		methodauthmap.put(cmd_copy, AuthConstant.button_pd_bomcopy);
		methodauthmap.put(cmd_choose, AuthConstant.button_pd_bomchoose);
		super.onInitAuthmap();
	}

	@Override
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		// A new master row starts with usestatus "0". That is the state in which onAddedBefore
		// allows details and onRowchangedAfter unlocks both grids. The bill number comes from
		// BillNoHelper, using prefix "10" and the operator's accounting year and month.
		if (eventcomp.equals(mcomp)) {
			int row = mcomp.getRow();
			TUserinfo userinfo = TUserinfo.getCurrentoperator();
			String billno = BillNoHelper.getBillNo("10",
					userinfo.getAccyear(), userinfo.getAccmonth());
			mcomp.setItemvalue(row, "billno", billno);
			mcomp.setItemvalue(row, "inputmanid", userinfo.getOperatorid());
			mcomp.setItemvalue(row, "inputmanname", userinfo.getOperatorname());
			mcomp.setItemvalue(row, "usestatus", "0");
			mcomp.setItemvalue(row, "productuseqty", "1");
			mcomp.setItemvalue(row, "credate", userinfo.getOperatedate());
			mcomp.setItemvalue(row, "accountsetid", userinfo.getAccountsetid());
		} else if (eventcomp.equals(dcomp)) {
			int row = dcomp.getRow();
			dcomp.setItemvalue(row, "accountsetid", TUserinfo
					.getCurrentoperator().getAccountsetid());
		}
		return super.onAddedAfter(eventcomp, event);
	}

	@Override
	protected int onAddedBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		// Details are refused when no master row is selected (getRow below 0) or when its
		// usestatus is anything but "0" or the empty string. A null status becomes "null" in the
		// concatenation, so it is refused as well.
		if (eventcomp.equals(dcomp)) {
			int rows = mcomp.getRow();
			if (rows < 0) { // 如果此时不在总单里,则不允许新增明细
				ErrorManager.showError("请先添加总单.");
				return -1;
			}
			String usestatus = mcomp.getItemvalue(rows, "usestatus");
			if (!"0".equals(usestatus)
					&& !(usestatus + "").equals(
							""))// 如果不是临时状态
			{

				ErrorManager.showError("该单据不是临时状态，不能新增明细。");
				return -1;
			}
		}
		return super.onAddedBefore(eventcomp, event);
	}

	@Override
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		// The row check uses the component the delete came from, but the status check always reads
		// the current master row. So a detail line cannot be deleted while its master is enabled
		// ("1"), while temporary and stopped bills allow deletes.
		if (eventcomp.getRow() < 0) {
			ErrorManager.showError("请选中要删除的单据");
			return -1;
		}
		String usestatus = mcomp.getItemvalue(mcomp.getRow(), "usestatus");
		if ("1".equals(usestatus)) // 启用状态的单据不能删除
		{
			ErrorManager.showError("该单据为启用状态，不能删除。");
			return -1;
		}
		return super.onDeleteBefore(eventcomp, event);
	}

	@Override
	protected void onKeycmdHandler(String cmd) {
		// After a custom command is handled, the same command is still passed to
		// super.onKeycmdHandler, and unmatched commands go only there.
		if (cmd.equals(cmd_start)) {
			start();
		} else if (cmd.equals(cmd_unstart)) {
			unstart();
		} else if (cmd.equals(cmd_stop)) {
			stop();
		} else if (cmd.equals(cmd_copy)) {
			copy();
		} else if (cmd.equals(cmd_choose)) {
			choose();
		}
		super.onKeycmdHandler(cmd);
	}

	private void choose() {
		// Same guard as adding a detail: a master must be selected and be temporary or have an
		// empty status.
		int rows = mcomp.getRow();
		if (rows < 0) { // 如果此时不在总单里,则不允许新增明细
			ErrorManager.showError("请先选中要添加细单的总单.");
			return;
		}
		String usestatus = mcomp.getItemvalue(rows, "usestatus");

		if (!"0".equals(usestatus)
				&& !(usestatus + "").equals(""))// 如果不是临时状态
		{
			ErrorManager.showError("该单据不是临时状态，不能新增明细。");
			return;
		}
		Pagedefine page = Pagefactory.createPage("生产管理.bom多选材料");
		PdBomMutiDialog dlg = new PdBomMutiDialog(page, true);
		dlg.pack();
		dlg.setVisible(true);
		// Any dialog result other than OK_OPTION leaves the details untouched; on OK the dialog's
		// source model goes to todtl.
		if (dlg.getDialogResult() != JOptionPane.OK_OPTION) {
			return;

		}
		todtl(dlg.getSrcdm());
	}

	/**
	 * Replaces the current master's details with the rows checked in the dialog. An empty source
	 * model changes nothing. Otherwise the local details are cleared first, then the server
	 * deletes the saved details for this bomid. If sending fails or the reply is not "+OK", the
	 * method stops after the error with the local list already empty.
	 */
	private void todtl(DBTableModel srcdm) {

		if (srcdm.getRowCount() > 0) {
			// 增加前先删除原来的
			dcomp.getDbmodel().clearAll();
			ParamCommand pc = new ParamCommand();
			pc
					.addParam("bomid", mcomp.getDbmodel().getItemValue(
							mcomp.getRow(), "bomid"));
			ClientRequest rs = new ClientRequest("PD:BOM删除原细单");
			rs.addCommand(pc);
			ServerResponse sr = null;
			try {
				sr = SendHelper.sendRequest(rs);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError(e.getMessage());
				return;
			}
			String quest = sr.getCommand();
			if (!quest.equals("+OK")) {
				ErrorManager.showError(quest);
				return;
			}
			// 删除细单结束
			int row = 0;
			for (int i = 0; i < srcdm.getRowCount(); i++) {
				String checkflag = srcdm.getItemValue(i, "checkflag");
				if ("1".equals(checkflag)) { // 只有选中的才放入
					String bomid = mcomp.getDbmodel().getItemValue(
							mcomp.getRow(), "bomid");
					String goodscode = srcdm.getItemValue(i, "goodscode");
					String goodsname = srcdm.getItemValue(i, "goodsname");
					String unitid = srcdm.getItemValue(i, "unitid");
					String unit = srcdm.getItemValue(i, "unit");
					String goodstype = srcdm.getItemValue(i, "goodstype");
					String goodsid = srcdm.getItemValue(i, "goodsid");
					String accountsetid = TUserinfo.getCurrentoperator()
							.getAccountsetid();
					String storeid = srcdm.getItemValue(i, "storeid");
					String storename = srcdm.getItemValue(i, "storename");
					String storecode = "";
					// The store code is looked up in pub_store by account set and storeid for each
					// selected row. A failed select, or a result that is not exactly one row,
					// leaves storecode empty.
					RemoteSelectHelper rem = new RemoteSelectHelper("pub_store");
					rem.addparam("accountsetid", accountsetid);
					rem.addparam("storeid", storeid);
					DBTableModel dbs = null;
					try {
						dbs = rem.select();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (dbs != null && dbs.getRowCount() == 1) {
						storecode = dbs.getItemValue(0, "storecode");
					}
					dcomp.getDbmodel().appendRow();
					dcomp.getDbmodel().setItemValue(row, "bomid", bomid);
					dcomp.getDbmodel().setItemValue(row, "materialcode",
							goodscode);
					dcomp.getDbmodel().setItemValue(row, "materialname",
							goodsname);
					dcomp.getDbmodel()
							.setItemValue(row, "materialunitid", unitid);
					dcomp.getDbmodel().setItemValue(row, "materialid", goodsid);
					dcomp.getDbmodel().setItemValue(row, "materialtype",
							goodstype);
					// The use-unit id and name start equal to the base unit, so materialuseqty and
					// materialqty are expressed in the same unit until the user picks another.
					dcomp.getDbmodel().setItemValue(row, "materialuseunitid",
							unitid);
					dcomp.getDbmodel().setItemValue(row, "materialunit", unit);
					dcomp.getDbmodel().setItemValue(row, "materialuseunit",
							unit);
					dcomp.getDbmodel().setItemValue(row, "storename", storename);
					dcomp.getDbmodel().setItemValue(row, "storecode", storecode); // 商品仓库的编码
					dcomp.getDbmodel().setItemValue(row, "storeid", storeid);
					dcomp.getDbmodel().setItemValue(row, "accountsetid",
							accountsetid);
					dcomp.dataChanged(row);
					dcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_NEW);
					row++;
				}
			}
			// Only a saved master is moved to STATUS_MODIFIED, so it is flagged as changed along
			// with its new STATUS_NEW details. A master that is already new or modified keeps its
			// status.
			if (mcomp.getDbmodel().getdbStatus(mcomp.getRow()) == DBTableModel.STATUS_SAVED) {
				mcomp.getDbmodel().setdbStatus(mcomp.getRow(), DBTableModel.STATUS_MODIFIED);
			}

		}
	}

	private void copy() {
		mcomp.stopEdit();
		dcomp.stopEdit();
		int nowrow = mcomp.getRow();
		if (nowrow < 0) {
			return;
		}
		// Only a saved bill can be copied. Field values are read by the original index nowrow
		// after a new master is added.
		if (mcomp.getDbmodel().getdbStatus(nowrow) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("所选单据没有保存，不能复制。");
			return;
		}
		// 将当前明细放入一个临时的model中！
		DBTableModel dbdtlnow = new DBTableModel();
		dbdtlnow = dcomp.getDbmodel().copyStruct();
		dbdtlnow.appendDbmodel(dcomp.getDbmodel());
		// The copy is written at index row, the master count before the add, which treats the new
		// master as appended at the end. For example, with masters 0..2 the copy goes to index 3.
		int row = mcomp.getRowcount();
		doAdded(mcomp, new CompEventDefine("命令:新增记录"));

		// Only product, quantity, fee and summary fields are copied from the original; bomid,
		// billno and usestatus are not set here and stay as the add left them.
		String productcode = mcomp.getDbmodel().getItemValue(nowrow,
				"productcode");
		String productname = mcomp.getDbmodel().getItemValue(nowrow,
				"productname");
		String producttype = mcomp.getDbmodel().getItemValue(nowrow,
				"producttype");
		String productunitid = mcomp.getDbmodel().getItemValue(nowrow,
				"productunitid");
		String productuseunit = mcomp.getDbmodel().getItemValue(nowrow,
				"productuseunit");
		String productuseunitid = mcomp.getDbmodel().getItemValue(nowrow,
				"productuseunitid");
		String productauxname = mcomp.getDbmodel().getItemValue(nowrow,
				"productauxname");
		String productunit = mcomp.getDbmodel().getItemValue(nowrow,
				"productunit");
		String productauxcode = mcomp.getDbmodel().getItemValue(nowrow,
				"productauxcode");
		String productid = mcomp.getDbmodel().getItemValue(nowrow, "productid");
		String productqty = mcomp.getDbmodel().getItemValue(nowrow,
				"productqty");
		String productuseqty = mcomp.getDbmodel().getItemValue(nowrow,
				"productuseqty");
		String feemoney = mcomp.getDbmodel().getItemValue(nowrow, "feemoney");
		String summary = mcomp.getDbmodel().getItemValue(nowrow, "summary");

		mcomp.getDbmodel().setItemValue(row, "productcode", productcode);
		mcomp.getDbmodel().setItemValue(row, "productname", productname);
		mcomp.getDbmodel().setItemValue(row, "producttype", producttype);
		mcomp.getDbmodel().setItemValue(row, "productunitid", productunitid);
		mcomp.getDbmodel().setItemValue(row, "productuseunit", productuseunit);
		mcomp.getDbmodel().setItemValue(row, "productuseunitid",
				productuseunitid);
		mcomp.getDbmodel().setItemValue(row, "productauxname", productauxname);
		mcomp.getDbmodel().setItemValue(row, "productunit", productunit);
		mcomp.getDbmodel().setItemValue(row, "productauxcode", productauxcode);
		mcomp.getDbmodel().setItemValue(row, "productid", productid);
		mcomp.getDbmodel().setItemValue(row, "productqty", productqty);
		mcomp.getDbmodel().setItemValue(row, "productuseqty", productuseqty);
		mcomp.getDbmodel().setItemValue(row, "feemoney", feemoney);
		mcomp.getDbmodel().setItemValue(row, "summary", summary);
		mcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_NEW);
		mcomp.dataChanged(row);
		// Each snapshot row i is written to detail index i right after a doAdded on dcomp, which
		// relies on the model having just been cleared. The bomid of copied details is not set in
		// this loop.
		if (dbdtlnow.getRowCount() > 0) {
			dcomp.getDbmodel().clearAll();
			for (int i = 0; i < dbdtlnow.getRowCount(); i++) {
				String materialauxcode = dbdtlnow.getItemValue(i,
						"materialauxcode");
				String materialcode = dbdtlnow.getItemValue(i, "materialcode");
				String explain = dbdtlnow.getItemValue(i, "explain");
				String materialname = dbdtlnow
						.getItemValue(i, "materialname");
				String materialunitid = dbdtlnow.getItemValue(i,
						"materialunitid");
				String materialauxname = dbdtlnow.getItemValue(i,
						"materialauxname");
				String materialid = dbdtlnow.getItemValue(i, "materialid");
				String materialtype = dbdtlnow.getItemValue(i, "materialtype");
				String materialuseunitid = dbdtlnow.getItemValue(i,
						"materialuseunitid");
				String materialunit = dbdtlnow.getItemValue(i, "materialunit");
				String materialuseunit = dbdtlnow.getItemValue(i,
						"materialuseunit");
				String materialqty = dbdtlnow.getItemValue(i, "materialqty");
				String storename = dbdtlnow.getItemValue(i, "storename");
				String materialuseqty = dbdtlnow.getItemValue(i,
						"materialuseqty");

				String storecode = dbdtlnow.getItemValue(i, "storecode");
				String lossrate = dbdtlnow.getItemValue(i, "lossrate");

				String storeid = dbdtlnow.getItemValue(i, "storeid");
				dcomp.getDbmodel().getRowCount();
				doAdded(dcomp, new CompEventDefine("命令:新增记录"));
				dcomp.getDbmodel().setItemValue(i, "materialauxcode",
						materialauxcode);
				dcomp.getDbmodel().setItemValue(i, "materialcode", materialcode);
				dcomp.getDbmodel().setItemValue(i, "explain", explain);
				dcomp.getDbmodel().setItemValue(i, "materialname", materialname);
				dcomp.getDbmodel().setItemValue(i, "materialunitid",
						materialunitid);
				dcomp.getDbmodel().setItemValue(i, "materialauxname",
						materialauxname);
				dcomp.getDbmodel().setItemValue(i, "materialid", materialid);
				dcomp.getDbmodel().setItemValue(i, "materialtype", materialtype);
				dcomp.getDbmodel().setItemValue(i, "materialuseunitid",
						materialuseunitid);
				dcomp.getDbmodel()
						.setItemValue(i, "materialunit", materialunit);
				dcomp.getDbmodel().setItemValue(i, "materialuseunit",
						materialuseunit);
				dcomp.getDbmodel().setItemValue(i, "materialqty", materialqty);
				dcomp.getDbmodel().setItemValue(i, "storename", storename);
				dcomp.getDbmodel().setItemValue(i, "materialuseqty",
						materialuseqty);
				dcomp.getDbmodel().setItemValue(i, "storecode", storecode); // 商品仓库的编码
				dcomp.getDbmodel().setItemValue(i, "lossrate", lossrate);
				dcomp.getDbmodel().setItemValue(i, "storeid", storeid);
				dcomp.getDbmodel().setdbStatus(i, DBTableModel.STATUS_NEW);
				dcomp.dataChanged(i);
			}

			dcomp.setRow(0);

		}
		// The new master is selected before both grids end editing and doSave runs, so the save
		// follows the copied bill.
		mcomp.setRow(row);
		mcomp.stopEdit();
		dcomp.stopEdit();
		doSave();
	}

	private void stop() {
		// Only a bill at "1" passes the status check. The server then sets it to "2", both grids
		// are locked and onRefresh is called.
		int i = mcomp.getRow();
		if (i < 0) {
			ErrorManager.showError("请选中要停用的行。");
			return;
		}
		String usestatus = mcomp.getItemvalue(i, "usestatus");
		String bomid = mcomp.getItemvalue(i, "bomid");
		if (!"1".equals(usestatus)) {
			ErrorManager.showError("该单据不是启用状态，不能停用。");
			return;
		}
		if ("2".equals(usestatus)) {
			ErrorManager.showError("该单据已经停用，不能再次停用。");
			return;
		}
		changestatus("2", bomid);
		// 操作后单据不可编辑
		mcomp.setEditable(false);
		dcomp.setEditable(false);
		onRefresh();
	}

	/**
	 * A stopped bill ("2") is enabled through changestart, the same path start uses. So it can
	 * also demote other enabled bills for the same product and aux code. A bill with an empty
	 * productid ends with no message.
	 */
	private void unstart() {
		int i = mcomp.getRow();
		if (i < 0) {
			ErrorManager.showError("请选中要反启用的行。");
			return;
		}
		String usestatus = mcomp.getItemvalue(i, "usestatus");
		String bomid = mcomp.getItemvalue(i, "bomid");

		String goodsid = mcomp.getItemvalue(i,"productid");
		String goodsauxcode=mcomp.getItemvalue(i,"productauxcode");
		if (!"2".equals(usestatus)) {
			ErrorManager.showError("该单据不是停用状态，不能反启用。");
			return;
		}
		if((goodsid + "").equals(""))// 没填写商品就不进行下面的操作
		{
			return;
		}
		changestart(goodsid,goodsauxcode,bomid);
		// 操作后单据不可编辑
		mcomp.setEditable(false);
		dcomp.setEditable(false);
		// After the server update the row takes the server's status and is marked STATUS_SAVED, so
		// the local value does not count as an unsaved change.
		mcomp.getDbmodel().setItemValue(mcomp.getRow(), "usestatus",
				getusestatus(bomid));
		mcomp.dataChanged(mcomp.getRow());
		mcomp.getDbmodel().setdbStatus(mcomp.getRow(), DBTableModel.STATUS_SAVED);
	}

	private void start() {
		// Refused when the row is unsaved or already at "1"; both "0" and "2" can be enabled from
		// here.
		int i = mcomp.getRow();
		if (i < 0) {
			ErrorManager.showError("请选中要启用的行。");
			return;
		}
		if (mcomp.getDbmodel().getdbStatus(i) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("该单据未保存，请先保存再启用。");
			return;
		}
		String usestatus = mcomp.getItemvalue(i, "usestatus");
		String bomid = mcomp.getItemvalue(i, "bomid");
		if ("1".equals(usestatus)) {
			ErrorManager.showError("该单据已经启用，不能重复启用。");
			return;
		}
		String goodsid = mcomp.getItemvalue(i,"productid");
		String goodsauxcode=mcomp.getItemvalue(i,"productauxcode");
		if((goodsid + "").equals(""))// 没填写商品就不进行下面的操作
		{
			return;
		}
		changestart(goodsid,goodsauxcode,bomid);
		// 操作后单据不可编辑
		mcomp.setEditable(false);
		dcomp.setEditable(false);
		// The status is read back from the server rather than set to "1", because the user may
		// have declined in changestart and left it unchanged.
		mcomp.getDbmodel().setItemValue(mcomp.getRow(), "usestatus",
				getusestatus(bomid));
		mcomp.dataChanged(mcomp.getRow());
		mcomp.getDbmodel().setdbStatus(mcomp.getRow(), DBTableModel.STATUS_SAVED);
	}

	/**
	 * Reads usestatus for one bomid from T_BUSI_BOM. A failed select or no matching row returns
	 * "", which the row guards treat like a temporary bill.
	 */
	private String getusestatus(String bomid) {
		RemoteSelectHelper rem = new RemoteSelectHelper("T_BUSI_BOM");
		rem.addparam("bomid", bomid);
		String usestatus = "";
		DBTableModel db = null;
		try {
			db = rem.select();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (db != null && db.getRowCount() > 0) {
			usestatus = db.getItemValue(0, "usestatus");
		}
		return usestatus;
	}

	@Override
	public void autoRetrieve(String wheres) {
		// The incoming where clause is applied only to the master component.
		execQuery(wheres, mcomp);
	}

	/**
	 * Keeps at most one enabled bill per product and aux code in the account set. It selects
	 * enabled bills with this productid and either the given productauxcode or, with no aux code,
	 * the null productauxcode condition. If any exist and the user confirms, each one is set to
	 * "0" and then this bill to "1"; declining changes nothing.
	 */
	private void changestart(String goodsid,String goodsauxcode,String bomid) {
		RemoteSelectHelper re = new RemoteSelectHelper("T_BUSI_BOM");
		re.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		re.addparam("productid", goodsid);
		if(goodsauxcode==null||goodsauxcode.length()==0)
		{
			re.addparam("productauxcode is null and 1","1");
		}
		else
		{
			re.addparam("productauxcode",goodsauxcode);
		}
		re.addparam("usestatus", "1");
		DBTableModel db = null;
		try {
			db = re.select();
		} catch (Exception e1) {
			e1.printStackTrace();
			ErrorManager.showError(e1.getMessage());
			return;
		}
		// db is non-null here because a failed select already returned. The current bill is never
		// among the matches from start or unstart, since both refuse a bill already at "1".
		if (db.getRowCount() > 0) {
			int choice = JOptionPane
					.showConfirmDialog(
							null,
							"该辅助属性的本产品已经有启用的bom单，继续操作本单会将原来单据变为临时，是否继续？",
							"", JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.YES_OPTION) {
				for (int i = 0; i < db.getRowCount(); i++) {
					String nowbomid = db.getItemValue(i, "bomid");
					changestatus("0",nowbomid);
				}
				changestatus("1",bomid);
			} else {
				return;
			}

		} else {
			changestatus("1",bomid);
		}

	}

	/**
	 * Sends one request with two commands, usestatus first and bomid second. A send failure or a
	 * reply other than "+OK" is shown and the method returns normally, so callers get no signal.
	 * The demotion loop in changestart carries on, and start and unstart re-read the status
	 * afterwards.
	 */
	private void changestatus(String usestatus,String bomid) {
		ParamCommand pc = new ParamCommand();
		pc.addParam("usestatus", usestatus);
		ParamCommand pc2 = new ParamCommand();
		pc2.addParam("bomid", bomid);
		ClientRequest cs = new ClientRequest("PD:修改BOM单据状态");
		cs.addCommand(pc);
		cs.addCommand(pc2);
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(cs);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return;
		}
		String resp = sr.getCommand();
		if(!resp.equals("+OK"))
		{
			ErrorManager.showError(resp);
			return;
		}
	}
	@Override
	public String getMasterpkcolname(){
		return "bomid";
		
	}

	// 根据所选商品限定辅助属性和使用单位的选择范围
	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp,String colname) {
	    // Returns an extra condition for a column's lookup list, built from the row's goods id
	    // concatenated into the text. For example, productid 1001 and column productuseunit give "
	    // exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and
	    // pub_goods.goodsid=1001)". No selected row returns "".
	    int row=wherescomp.getRow();
	    if(row<0){
	    	return "";
	    }
	    if(wherescomp.equals(mcomp)){
			String goodsid=mcomp.getDbmodel().getItemValue(row,"productid");
			if (colname.equals("productauxname")) {
				return new StringBuilder(" exists ").append("(select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid=").append(goodsid).append(")").toString();
			}
			// Unit columns return "" when the goods id is empty, whereas the aux columns build the
			// clause even without one.
			if (colname.equals("productuseunit")) {
				if((goodsid + "").length()==0)
				{
					return ("");
				}else
				{
					return new StringBuilder(" exists ").append("(select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="+goodsid+")").toString();
				}
				
			}
		}
		else if(wherescomp.equals(dcomp))
		{
			String goodsid=dcomp.getDbmodel().getItemValue(row,"materialid");
			if(colname.equals("materialauxname"))
			{
				return new StringBuilder(" exists ").append("(select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="+goodsid+")").toString();
			}
			if (colname.equals("materialuseunit"))
			{
				if((goodsid + "").length()==0)
				{
					return ("");
				}else
				{
					return new StringBuilder(" exists ").append("(select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="+goodsid+")").toString();
				}
			}
			
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}

	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		if (eventcomp.equals(mcomp))//如果总单是商品改变，则改变信息。
		{
			if ("productunitid".equals(colname)
					&& !(value + "")
							.equals(""))// 如果物料单位改变，则使用单位也变
			{
				mcomp.setItemvalue(row, "productuseunitid", value);

				// 调用一下自己
				onItemchangedAfter(eventcomp, row, "productuseunitid", value);

			}

			// The unit name is copied without a nested call, unlike the unit id above.
			if ("productunit".equals(colname)
					&& !(value + "").equals("")) {
				mcomp.setItemvalue(row, "productuseunit", value);
			}

			if ("productuseunitid".equals(colname)
					&& !(value + "")
							.equals(""))// 如果物料使用单位改变，则计算使用数量
			{
				// 调用一下自己

				String useqty = mcomp.getItemvalue(row, "productuseqty");
				onItemchangedAfter(eventcomp, row, "productuseqty", useqty);

			}

			if ("productuseqty".equals(colname)
					&& !(value + "").equals(""))// 如果物料使用数量改变，则计算物料数量
			{
				String goodsuseunitid = mcomp.getItemvalue(row,
						"productuseunitid");
				UnitDynLoad.converrateQty(eventcomp, row, goodsuseunitid, value,
						"productqty");
			}
			// A new product clears the aux name and code because the allowed aux choices depend on
			// the goods, as in getHovOtherWheres.
			if ("productid".equals(colname)) {
				mcomp.setItemvalue(row, "productauxname", "");
				mcomp.setItemvalue(row, "productauxcode", "");
			}
		}
		else if(eventcomp.equals(dcomp))
		{
			// The detail side copies materialunitid to materialuseunitid without a nested call,
			// unlike the master branch. A direct change of materialuseunitid or materialuseqty
			// recalculates materialqty.
			if ("materialunitid".equals(colname)
					&& !(value + "")
							.equals(""))// 如果物料单位改变，则使用单位也变
			{
				dcomp.setItemvalue(row, "materialuseunitid", value);
			}
			if ("materialunit".equals(colname)
					&& !(value + "").equals(""))// 如果物料单位改变，则使用单位也变
			{
				dcomp.setItemvalue(row, "materialuseunit", value);
			}
			if ("materialuseunitid".equals(colname)
					&& !(value + "")
							.equals(""))// 如果物料使用单位改变，则计算使用数量
			{
				String useqty = dcomp.getItemvalue(row, "materialuseqty");
				onItemchangedAfter(eventcomp, row, "materialuseqty", useqty);
			}
			if ("materialuseqty".equals(colname)
					&& !(value + "").equals(""))// 如果物料使用数量改变，则计算物料数量
			{
				String goodsuseunitid = dcomp.getItemvalue(row,
						"materialuseunitid");
				UnitDynLoad.converrateQty(eventcomp, row, goodsuseunitid, value,
						"materialqty");
			}
			if("materialid".equals(colname))
			{
				dcomp.setItemvalue(row, "materialauxcode", "");
				dcomp.setItemvalue(row, "materialauxname", "");
			}
		}

		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}

	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdbmodel,
			DBTableModel detaildbmodel) {
		// Checks run in order, and the first failure shows a message and returns -1 without
		// reaching super. A master needs a productid and a productuseqty other than "" or "0". The
		// test is a string compare, so "0.00" passes.
		if (masterdbmodel.getRowCount() > 0) {
			for (int i = 0; i < masterdbmodel.getRowCount(); i++) {
				String productid = masterdbmodel.getItemValue(i, "productid");
				if((productid + "")
				.equals("")) // 如果还没有输入产品信息，则不能保存
				{
					ErrorManager.showError("没有输入产品信息，不能保存。");
					return -1;
				}
				
				String Productuseqty = masterdbmodel.getItemValue(i,
						"productuseqty");
				if ((Productuseqty + "")
						.equals("")||Productuseqty.equals("0"))
					{
					ErrorManager.showError("主表产品数量不能为空或0");
					return -1;
				}
				// The product must not appear as a materialid among the details being saved, nor
				// in any saved t_busi_bom_dtl row of the account set.
				if(!(productid + "")
						.equals(""))//如果填写了产品，判断时候和细单之间存在相互引用
				{
					if(detaildbmodel.getRowCount()>0)
					{
						for(int j=0;j<detaildbmodel.getRowCount();j++)
						{
							String materialid=detaildbmodel.getItemValue(j, "materialid");
							if(productid.equals(materialid))
							{
								ErrorManager.showError("本次保存的产品已存在材料中，不能保存为产品。");
								return -1;
							}
						}
					}
					RemoteSelectHelper rem=new RemoteSelectHelper("t_busi_bom_dtl");
					rem.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
					rem.addparam("materialid", productid);
					DBTableModel db=null;
					try {
						 db=rem.select();
					} catch (Exception e) {
						e.printStackTrace();
						ErrorManager.showError(e.getMessage());
						return -1;
					}
					if(db.getRowCount()>0)
					{
						ErrorManager.showError("本次保存的产品已存在材料中，不能保存为产品。");
						return -1;
					}
				}
				
			}
			// This pass only warns through infoMessage when goods that use aux attributes have no
			// aux name; saving continues.
			for (int i = 0; i < masterdbmodel.getRowCount(); i++) {
				String productid = masterdbmodel.getItemValue(i, "productid");
				if ((productid + "").equals(""))
					return -1;

				String goodsname = masterdbmodel
						.getItemValue(i, "productname");
				if (GoodsManger.isGoodsAuxed(productid))// 如果指定了辅助属性
				{
					String goodsauxname = masterdbmodel.getItemValue(i,"productauxname");
					if (goodsauxname == null || goodsauxname.equals("")) {
						CMessageDialog.infoMessage("提示", new StringBuilder(
								"总单产品").append(goodsname).append(
								"指定了辅助属性，您没有指定辅助属性").toString());
					}
				}
			}
		}
		if (detaildbmodel.getRowCount() > 0) {
			// Each material must not be the product of any bill in t_busi_bom for the account set,
			// whatever its status. This takes one remote select per detail row.
			for(int i=0;i<detaildbmodel.getRowCount();i++)
			{
				String materialid=detaildbmodel.getItemValue(i, "materialid");
				RemoteSelectHelper rem=new RemoteSelectHelper("t_busi_bom");
				rem.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				rem.addparam("productid", materialid);
				DBTableModel db=null;
				try {
					db=rem.select();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorManager.showError(e.getMessage());
					return -1;
				}
				if(db.getRowCount()>0)
				{
					ErrorManager.showError("本次保存的材料已存在产品中，不能保存为材料。");
					return -1;
				}
			}
			// An empty materialid returns -1 with no message. A materialuseqty of exactly "" or
			// "0" is refused with the material's name.
			for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
				String productid = detaildbmodel.getItemValue(i, "materialid");
				if ((productid + "").equals(""))
					return -1;

				String goodsname = detaildbmodel.getItemValue(i, "materialname");
				String materialuseqty = detaildbmodel.getItemValue(i,"materialuseqty");
				if ("".contentEquals(materialuseqty)||"0".equals(materialuseqty))
				{
					ErrorManager.showError(
							new StringBuilder("材料")
									.append(goodsname).append(
											"的使用单位数量不能为空或0").toString());
					return -1;
				}
				if (GoodsManger.isGoodsAuxed(productid))// 如果指定了辅助属性
				{
					String goodsauxname = detaildbmodel.getItemValue(i,"materialauxname");
					if (goodsauxname == null || goodsauxname.equals("")) {
						CMessageDialog.infoMessage("提示", new StringBuilder(
								"细单材料").append(goodsname).append(
								"指定了辅助属性，您没有指定辅助属性").toString());
					}
				}
			}
		}

		return super.onCheckSaveDbmodel(masterdbmodel, detaildbmodel);
	}
	@Override
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row){
		// Editability follows the master status at the given row: "0" or "" unlocks both grids,
		// and any other value, including null, locks them.
		String usestatus = mcomp.getItemvalue(row, "usestatus");
		if(!"0".equals(usestatus)
				&& !(usestatus + "").equals(""))//如果不是临时单据，则明细不能编辑
		{
			mcomp.setEditable(false);
			dcomp.setEditable(false);
		}
		else
		{
			mcomp.setEditable(true);
			dcomp.setEditable(true);
		}
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		// An aux-name cell cannot be edited (-1) when isGoodsAuxed is false for that row's goods.
		// productauxname reads mcomp and materialauxname reads dcomp at the same row index.
		if(colname.equals("productauxname"))
		{
			String goodsid=mcomp.getItemvalue(row, "productid");
			if(!GoodsManger.isGoodsAuxed(goodsid))
			{
				return -1;
			}
		}
		if(colname.equals("materialauxname"))
		{
			String goodsid=dcomp.getItemvalue(row, "materialid");
			if(!GoodsManger.isGoodsAuxed(goodsid))
			{
				return -1;
			}
		}
		return super.onBeforeTableEdit(row, colname);
	}
}
