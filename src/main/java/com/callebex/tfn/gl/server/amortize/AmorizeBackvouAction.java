/*
 * Rolls back the most recent voucher generated for an automatic amortization master record. It
 * locks the master row and derives the reverted status and month count. It then finds the newest
 * voucher-relation row, captures its detail amounts and deletes the relation rows, and re-reads
 * the relation table to find the period that is now newest. These values go back to the master,
 * the amounts are reversed on the detail totals, and the voucher itself is deleted. All work runs
 * on the caller's connection and is committed once at the end, or rolled back on any exception.
 */
package com.callebex.tfn.gl.server.amortize;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.action.VoucherDeleteUtil;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class AmorizeBackvouAction extends ServerAction {
	Category logger = Category.getInstance(AmorizeBackvouAction.class);

	private static final String action_name = "GL:自动摊销回退凭证";

	public AmorizeBackvouAction() {
		super(action_name);
	}

	/**
	 * Command 1 of the request carries the masterid. It is read before the try block, so a missing
	 * or mistyped command propagates without the rollback below.
	 */
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String table, ServerEvent svrevent)
			throws Exception {
		String masterid = ((StringCommand) req.commandAt(1)).getString();

		try {
			String accyear = "";
			String accmonth = "";
			String status = "";
			String month = "";

			SqlSelect select = new SqlSelect("t_gl_amortize");
			select.addSelectcolumn("*");
			select.where("masterid", masterid);
			// Locks the master row, so concurrent rollbacks or status changes on the same master
			// wait until this transaction commits or rolls back.
			select.setForupdate(true);

			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			if ((dm == null) || (dm.getRowCount() == 0)) {
				throw new Exception("没有找到自动摊销总单");
			}

			String amortstats = dm.getItemValue(0, "amortstats");
			// Only status 2 or 3 can be rolled back. When alreadmonth is 1, the only generated
			// month is being undone and status returns to 1; otherwise it becomes 2. month is
			// alreadmonth minus one with no decimals, so 3 gives 2 and 1 gives 0.
			if ((amortstats.equals("2")) || (amortstats.equals("3"))) {
				String alreadmonth = dm.getItemValue(0, "alreadmonth");
				if (DecimalHelper.comparaDecimal(alreadmonth, "1") == 0) {
					status = "1";
				} else {
					if (amortstats.equals("3"))
						status = "2";
					else if (amortstats.equals("2")) {
						status = "2";
					}
				}

				month = DecimalHelper.sub(alreadmonth, "1", 0);
			} else {
				throw new Exception("尚未生成凭证或已经终止，不能回退凭证！");
			}

			DBTableModel todm = getTovouDbmodel(con, masterid);
			if ((todm == null) || (todm.getRowCount() == 0)) {
				throw new Exception("没有找到对应凭证关系表");
			}

			// Rows are ordered by accyear and accmonth descending, so row 0 is the relation of the
			// most recent period.
			String voucherid = todm.getItemValue(0, "voucherid");
			String seqid = todm.getItemValue(0, "seqid");

			// The detail rows must be read before onDeleteTovou removes them, because
			// updateAmortize needs their amoney values.
			DBTableModel dtldm = getTovouDtlDbmodel(con, seqid);
			onDeleteTovou(con, seqid);

			// Re-reading after the delete yields the previous period. If none remains, accyear and
			// accmonth stay empty and are written to the master that way.
			todm = getTovouDbmodel(con, masterid);
			if ((todm != null) && (todm.getRowCount() > 0)) {
				accyear = todm.getItemValue(0, "accyear");
				accmonth = todm.getItemValue(0, "accmonth");
			}

			updateAmortize(con, masterid, accyear, accmonth, status, month,
					dtldm);

			// The voucher is deleted after the amortize updates but inside the same transaction,
			// so a failure here also undoes those updates.
			VoucherDeleteUtil util = new VoucherDeleteUtil();
			util.onDeleteAction(con, voucherid, userinfo, false);

			con.commit();

			ParamCommand pc = new ParamCommand();
			pc.addParam("amortstats", status);
			pc.addParam("alreadmonth", month);
			pc.addParam("lastyear", accyear);
			pc.addParam("lastmonth", accmonth);

			// The reply is "+OK" followed by the status, month count and period just written to
			// the master row.
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(pc);
			return 0;
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}return -1;
	}

	private DBTableModel getTovouDbmodel(Connection con, String masterid)
			throws Exception {
		SqlSelect select = new SqlSelect("t_gl_amortize_tovou");
		select.addSelectcolumn("*");
		select.where("masterid", masterid);
		select.orderDesc(new String[] { "accyear", "accmonth" });
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}

	private DBTableModel getTovouDtlDbmodel(Connection con, String seqid)
			throws Exception {
		SqlSelect select = new SqlSelect("t_gl_amortize_tovou_dtl");
		select.addSelectcolumn("*");
		select.where("seqid", seqid);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}

	/**
	 * Removes the detail rows before the relation header row, matching both by the same seqid.
	 */
	private void onDeleteTovou(Connection con, String seqid) throws Exception {
		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_gl_amortize_tovou_dtl");
		delete.where("seqid", seqid);
		SqlapiFactory.getDefault().execDelete(con, delete);

		delete = new SqlDelete();
		delete.table = new SqlTable("t_gl_amortize_tovou");
		delete.where("seqid", seqid);
		SqlapiFactory.getDefault().execDelete(con, delete);
	}

	private void updateAmortize(Connection con, String masterid,
			String accyear, String accmonth, String status, String month,
			DBTableModel tovoudtl) throws Exception {
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_gl_amortize");
		update.columnvalue("lastyear", accyear, 0);
		update.columnvalue("lastmonth", accmonth, 0);
		update.columnvalue("amortstats", status, 0);
		update.columnvalue("alreadmonth", month, 0);
		update.where("masterid", masterid);
		SqlapiFactory.getDefault().execUpdate(con, update);

		String detailid = "";
		String amoney = "";
		// Each amount is negated with two decimals before being passed to columnaddvalue for its
		// detailid. For example, an amoney of 100.00 is passed as -100.00 against alreadymoney.
		for (int row = 0; row < tovoudtl.getRowCount(); row++) {
			detailid = tovoudtl.getItemValue(row, "detailid");
			amoney = tovoudtl.getItemValue(row, "amoney");

			update = new SqlUpdate();
			update.table = new SqlTable("t_gl_amortize_dtl");
			update.columnaddvalue("alreadymoney",
					DecimalHelper.sub("0", amoney, 2), 0);
			update.where("detailid", detailid);
			SqlapiFactory.getDefault().execUpdate(con, update);
		}
	}
}
