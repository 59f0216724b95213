/*
 * Save and delete hooks for stock opening-balance entries, built on SmartSTSaveProcessor. Saving
 * is refused if any row breaks its goods' lot rule or once BusiCheckoutService.onCheckBusiOut
 * reports true for the account set. After saving, each row with positive quantity gets a batch id
 * and a generated receipt, and each negative row a generated issue. Deleting is refused under the
 * same onCheckBusiOut result. Otherwise it removes the document generated for the entry before the
 * base hook runs. The save and delete command strings are overridden too.
 */
package com.callebex.tfn.stserver.initserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;
import com.callebex.tfn.baseserver.tfnhelperserver.GoodsService;
import com.callebex.tfn.baseserver.tfnhelperserver.NpbusiCreateBatchHlp;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;

import java.sql.Connection;

/**
 * 此处理类根据状态新增、删除出入库单
 */
public class StInitdbProcess extends SmartSTSaveProcessor {
	/**
	 * 根据数据判断是否需要审核后是否需要产生出入库单据
	 */
	protected void onSaveAfter(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, DBTableModel dbmodel,
			ParamCommand pc) throws Exception {
		// Rows with a zero quantity match neither branch and get no generated document.
		for (int i = 0; i < dbmodel.getRowCount(); i++) {
			String id = dbmodel.getItemValue(i, "initid");
			String accyear = dbmodel.getItemValue(i, "accyear");
			String accmonth = dbmodel.getItemValue(i, "accmonth");
			String goodsqty = dbmodel.getItemValue(i, "goodsqty");
			if (DecimalHelper.comparaDecimal(goodsqty, "0") > 0) {//数量正，入库&&是负的，出库
				// 给当前的单据编号，而且将 batchid 赋予该条纪录。
				NpbusiCreateBatchHlp.createBatchID(con, userinfo, userinfo
						.getOperatorid(), "0", id);
				StioDbHelper.genStin(con, "0", id, userinfo);
			} else if (DecimalHelper.comparaDecimal(goodsqty, "0") < 0){
				StioDbHelper.genStout(con, "0", id, userinfo);
			}
		}
		// The base hook runs only after documents were generated for every row.
		super.onSaveAfter(con, userinfo, req, resp, dbmodel, pc);

	}

	protected String getSmartSaveCommand() {
		return "ST:库存初始化保存";
	}

	protected String getSmartDeleteCommand() {
		return "ST:库存初始化删除";
	}

	protected void onDeleteBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String pkid,
			ParamCommand pc) throws Exception {
		// 判断是否启用模块
		boolean ischeckout = BusiCheckoutService
				.onCheckBusiOut(con, userinfo.getAccountsetid());// 表明该模块已经启用，不能对该模块进行删除操作

		if (ischeckout) {
			throw new Exception("业务系统已经启用，不能保存初始数据");
		}
		// 按数量正负删除对应的入库单或出库单
		SqlSelect sqls = new SqlSelect("T_ST_IO_INIT_V");
		sqls.column("goodsqty");
		sqls.where.addSubcond(new SqlWheresubcond("initid", "=", pkid, 0));
		DBTableModel db = SqlExecHelper.doSelect(con, sqls);
		// If the view has no row for the id, no document is deleted, but the base hook still runs.
		if (db.getRowCount() > 0) {
			String qty = db.getItemValue(0, "goodsqty");
			// Zero counts as a receipt because of >=, so the following branch is reached only by
			// negative quantities.
			if (DecimalHelper.comparaDecimal(qty, "0") >= 0) {
				StioDbHelper.delstin(con, "0", pkid);
			} else if (DecimalHelper.comparaDecimal(qty, "0") <= 0){
				StioDbHelper.delstout(con, "0", pkid);
			}
		}
		super.onDeleteBefore(con, userinfo, req, resp, pkid, pc);
	}

	protected void onSaveBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, DBTableModel dbmodel,
			ParamCommand pc) throws Exception {
		// Order is base checks, then lot checks, then the onCheckBusiOut result, so a lot error is
		// reported before that result is checked.
		super.onSaveBefore(con, userinfo, req, resp, dbmodel, pc);
		checklot(con, userinfo, dbmodel);
		// 判断是否启用模块
		boolean ischeckout = BusiCheckoutService
				.onCheckBusiOut(con, userinfo.getAccountsetid());// 表明该模块已经启用，不能对该模块进行保存修改操作
		if (ischeckout) {
			throw new Exception("业务系统已经启用，不能保存初始数据");
		}

	}

	/**
	 * 检查批号必填项和指定批号
	 */
	protected void checklot(Connection con, TUserinfo userinfo,
			DBTableModel dbmodel) throws Exception {
		int count = dbmodel.getRowCount();
		// An empty model returns at once with nothing to check.
		if (count <= 0) {
			return;
		}
		// 遍历每一行
		String goodsid = "";
		String lotid = "";
		String islot = "";
		String goodsname = "";
		for (int i = 0; i < count; i++) {
			goodsid = dbmodel.getItemValue(i, "goodsid");
			// 查询出商品是否为启用批号商品
			islot = GoodsService.getGoodsColValue(con, goodsid, "islot");
			goodsname = GoodsService.getGoodsColValue(con, goodsid, "goodsname");
			// 获取实际输入的批号
			lotid = dbmodel.getItemValue(i, "lotid");
			// Only islot "1" requires a lot; any other value, including null, requires the lot to
			// be empty, and the first offending row aborts the save.
			if ("1".equals(islot)) {
				// 说明该货品属性为指定批号，当前批号不能为空
				if (lotid == null || lotid.length() == 0) {
					throw new Exception("货品:" + goodsname
							+ "的属性为指定批号，批号不能为空");
				}
			} else {
				// 说明为不指定批号，如果有批号，则提示清空批号
				if (lotid != null && lotid.length() > 0) {
					throw new Exception("货品:" + goodsname
                            + "的属性为不指定批号，请清空批号");
				}
			}
		}
	}
}
