/*
 * Runs three commands on a master table and its detail table inside one SmartBaseProcessor
 * transaction, so a thrown error undoes every delete and save made before it. onProcess picks the
 * branch by the command name. A save writes the master first, works out its key, copies that key
 * into detail rows that lack one, and then writes the details. Subclasses change the command names
 * or fill the empty hooks; the hooks run inside the same transaction and can abort it by throwing.
 */
package com.callebex.smartserver.processor;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * Saves and deletes a master with its detail rows.
 * Save: Param{mastertable,masterview,detailtable,detailview,masterpkcolname}, Data(master),
 * Data(detail) -> "+OK", Result(master), Result(detail); new detail rows take the master's key.
 * Delete master: Param{mastertable,detailtable,masterpkcolname,masterpkid,detailpkcolname}; each detail row
 * goes through the detail delete's steps (onDeleteDetailBefore/After) before the master is deleted.
 * Delete detail: Param{mastertable,detailtable,detailpkcolname,detailpkid,masterpkcolname,masterpkid,
 * allownodtl}; without allownodtl=1 the last detail row of a master is kept.
 */
public class SmartMDSaveProcessor extends SmartBaseProcessor {
	/**
	 * SmartBaseProcessor.process only asks isSmartCommand, which is overridden below to accept all
	 * three names, so this value alone does not limit what is handled.
	 */
	protected String getSmartCommand() {
		return getSmartSaveCommand();
	}

	protected String getSmartSaveCommand() {
		return "Smart:总单细目数据保存";
	}

	protected String getSmartDeleteMasterCommand() {
		return "Smart:总单元件数据删除";
	}

	protected String getSmartDeleteDetailCommand() {
		return "Smart:细单元件数据删除";
	}

	protected boolean isSmartCommand(String command) {
		return command.equals(getSmartSaveCommand()) || command.equals(getSmartDeleteMasterCommand())
				|| command.equals(getSmartDeleteDetailCommand());
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		String command = req.getCommand();
		String mastertable = pc.getValue("mastertable");
		String detailtable = pc.getValue("detailtable");
		String masterpkcolname = pc.getValue("masterpkcolname");
		if (command.equals(getSmartDeleteMasterCommand())) {
			String masterid = pc.getValue("masterpkid");
			onDeleteMasterBefore(con, userinfo, req, resp, masterid, pc);
			String detailpkcolname = pc.getValue("detailpkcolname");
			// Without a detail key column the per-line hooks are skipped, and only the bulk delete
			// below removes the lines.
			if (detailpkcolname != null && detailpkcolname.length() > 0) {
				// each line goes through the line delete's steps, as 删行 takes it
				SqlSelect select = new SqlSelect(detailtable);
				select.addSelectcolumn(detailpkcolname);
				select.where(masterpkcolname, masterid);
				DBTableModel lines = SqlExecHelper.doSelect(con, select);
				for (int r = 0; r < lines.getRowCount(); r++) {
					String detailid = lines.getItemValue(r, detailpkcolname);
					ParamCommand linepc = new ParamCommand();
					// Each line gets its own parameter command holding every master parameter plus
					// its detailpkid, so the detail hooks read the same names a direct line delete
					// sends.
					linepc.getNvpairs().addAll(pc.getNvpairs());
					linepc.addParam("detailpkid", detailid);
					onDeleteDetailBefore(con, userinfo, req, resp, detailid, linepc);
					SqlapiFactory.getDefault().execDelete(con, new SqlDelete().table(detailtable).where(detailpkcolname, detailid));
					onDeleteDetailAfter(con, userinfo, req, resp, detailid, linepc);
				}
			}
			// Removes any lines still left before the master row itself is deleted; when no
			// detailpkcolname was given, this removes all of them.
			SqlapiFactory.getDefault().execDelete(con, new SqlDelete().table(detailtable).where(masterpkcolname, masterid));
			SqlapiFactory.getDefault().execDelete(con, new SqlDelete().table(mastertable).where(masterpkcolname, masterid));
			onDeleteMasterAfter(con, userinfo, req, resp, masterid, pc);
			resp.addCommand(new StringCommand("+OK"));
			return;
		}
		if (command.equals(getSmartDeleteDetailCommand())) {
			String detailid = pc.getValue("detailpkid");
			onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
			SqlapiFactory.getDefault().execDelete(con,
					new SqlDelete().table(detailtable).where(pc.getValue("detailpkcolname"), detailid));
			// The count runs after the delete, inside the still open transaction. Example: a
			// master with one line and no allownodtl counts 0, the throw makes SmartBaseProcessor
			// roll back, and the line stays.
			if (!"1".equals(pc.getValue("allownodtl"))) {
				SqlSelect select = new SqlSelect(detailtable);
				select.addSelectcolumn("count(*) cnt");
				select.where(masterpkcolname, pc.getValue("masterpkid"));
				if (SqlExecHelper.doSelect(con, select).getItemValue(0, "cnt").equals("0")) {
					throw new Exception("不能删除最后一条细单");
				}
			}
			onDeleteDetailAfter(con, userinfo, req, resp, detailid, pc);
			resp.addCommand(new StringCommand("+OK"));
			return;
		}
		// A save expects the commands in order: parameters at 1, master data at 2 and detail data
		// at 3.
		DBTableModel masterdbmodel = ((DataCommand) req.commandAt(2)).getDbmodel();
		DBTableModel detaildbmodel = ((DataCommand) req.commandAt(3)).getDbmodel();
		onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
		// The master must be saved before the details, because masterid reads the key that save
		// has just given a new master row.
		ResultCommand mrc = save(con, userinfo, req, resp, masterdbmodel, mastertable, pc.getValue("masterview"));
		String masterid = masterid(masterdbmodel, mrc, masterpkcolname);
		setMasterid(detaildbmodel, masterpkcolname, masterid);
		ResultCommand drc = save(con, userinfo, req, resp, detaildbmodel, detailtable, pc.getValue("detailview"));
		onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(mrc);
		resp.addCommand(drc);
	}

	/**
	 * The key of the saved master: of the new master row when there is one (the others sent are only changed, their
	 * lines have their key), else from its result line, else from the model.
	 */
	public static String masterid(DBTableModel masterdbmodel, ResultCommand mrc, String masterpkcolname) {
		// A new row's key is read from the model after save, where insertRow has written any
		// sequence value. Example: a new master saved with key 1001 gives "1001" even when changed
		// rows come before it.
		for (int r = 0; r < masterdbmodel.getRowCount(); r++)
			if (masterdbmodel.getdbStatus(r) == DBTableModel.STATUS_NEW)
				return masterdbmodel.getItemValue(r, masterpkcolname);
		int col = masterdbmodel.getColumnindex(masterpkcolname);
		// Otherwise the first line result is used, read at the key column's index; the result
		// lines are sized to the model's column count.
		if (col >= 0 && mrc.getLineresultCount() > 0) {
			return (String) mrc.getLineresult(0).elementAt(col);
		}
		// An empty master model gives an empty key, which leaves the keyless detail rows
		// unchanged.
		return masterdbmodel.getRowCount() > 0 ? masterdbmodel.getItemValue(0, masterpkcolname) : "";
	}

	/** Detail rows without a master key take masterid. */
	public static void setMasterid(DBTableModel detaildbmodel, String masterpkcolname, String masterid) {
		// A detail model without the master key column is left as it was sent.
		if (detaildbmodel.getColumnindex(masterpkcolname) < 0) {
			return;
		}
		for (int r = 0; r < detaildbmodel.getRowCount(); r++) {
			// Only empty keys are filled; a detail row that already names a master keeps that key,
			// even a different one.
			if (detaildbmodel.getItemValue(r, masterpkcolname).length() == 0) {
				detaildbmodel.setItemValue(r, masterpkcolname, masterid);
			}
		}
	}

	/**
	 * Runs before either table is saved and before any save event fires, so new master rows have
	 * no sequence key yet.
	 */
	protected void onSaveBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand pc) throws Exception {
	}

	protected void onSaveAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			DBTableModel masterdbmodel, DBTableModel detaildbmodel, String masterid, ParamCommand pc)
			throws Exception {
	}

	protected void onDeleteMasterBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String masterpkid, ParamCommand pc) throws Exception {
	}

	protected void onDeleteMasterAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String masterpkid, ParamCommand pc) throws Exception {
	}

	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String detailid, ParamCommand pc) throws Exception {
	}

	protected void onDeleteDetailAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String detailid, ParamCommand pc) throws Exception {
	}
}
