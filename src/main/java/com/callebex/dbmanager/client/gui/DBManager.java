/*
 * Sends named requests to the server through SendHelper and copies the returned data into the
 * shared MainFrameModel table models, or reports delete results in dialogs. Each request carries
 * its arguments as ParamCommand objects, and a reply counts as successful by its status string
 * beginning with "+OK" (the delete-selected methods need exactly "+OK"). querytables loads the
 * table list and then the details of its first row through queryother, which picks queryTable or
 * queryView. Both detail loaders read DataCommands at fixed positions in the reply and leave every
 * detail model they fill with at least one row.
 */
package com.callebex.dbmanager.client.gui;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.YesnoDialog;

import javax.swing.JOptionPane;

public class DBManager {
	MainFrameModel model = null;

	public DBManager(MainFrameModel model) {
		this.model = model;
	}

	/**
	 * Lists tables and views matching tablename and then loads the details of the first listed
	 * name. A failed status returns before anything is cleared, so the previous list stays on
	 * screen.
	 */
	public void querytables(String tablename) {
		ClientRequest req = new ClientRequest("dbmanager-查询表或视图");

		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("tablename", tablename);
		req.addCommand(pcmd);

		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK"))
				return;

			model.systablemodel.clearAll();

			DataCommand dc = (DataCommand) resp.commandAt(1);
			model.systablemodel.bindMemds(dc.getDbmodel());

			if (model.systablemodel == null
					|| model.systablemodel.getRowCount() == 0)
				return;

			// The first row is always loaded with kind "1", that is as a table, whatever it
			// actually is.
			String tabname = model.systablemodel.getItemValue(0, "tablename");
			queryother(tabname, "1");
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the detail loaders, which only print errors, this wraps any failure as an
			// unchecked exception for the caller.
			throw new RuntimeException(e);
		}
	}

	public void queryother(String tablename, String kinds) {
		// Only the exact string "1" selects the table path; any other kind, null included, loads
		// the name as a view.
		if ("1".equals(kinds))
			queryTable(tablename);
		else
			queryView(tablename);
	}

	private void queryView(String tablename) {
		// Cleared before sending, so after a failed or thrown request the padding below leaves
		// exactly one blank row.
		model.syscolumntablemodel.clearAll();

		ClientRequest req = new ClientRequest("dbmanager-查询视图列");

		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("tablename", tablename);
		req.addCommand(pcmd);

		try {
			ServerResponse sr = SendHelper.sendRequest(req);
			if (sr.getCommand().startsWith("+OK"))
				queryViewSuccess(tablename, sr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (model.syscolumntablemodel.getRowCount() == 0)
			model.syscolumntablemodel.appendRow();
	}

	/**
	 * Fills the column model and the view text from a successful reply, where position 1 holds the
	 * column data and position 2 holds the view text.
	 */
	private void queryViewSuccess(String tablename, ServerResponse sr) {
		DataCommand dc = (DataCommand) sr.commandAt(1);
		// 如果没有在系统列里找到视图里的列信息,则从视图的数据库模型里取出来。
		if (dc.getDbmodel().getRowCount() <= 0) {
			// With no rows in the reply, one row per display column is built instead, with
			// data_type coded "1" for number, "2" for varchar and "3" for anything else; for
			// example a "date" column gets "3".
			for (DBColumnDisplayInfo info : dc.getDbmodel()
					.getDisplaycolumninfos()) {
				// The row index is read before appendRow, so it addresses the new row: with 2
				// existing rows it is 2, the third row.
				int row = model.syscolumntablemodel.getRowCount();
				model.syscolumntablemodel.appendRow();
				model.syscolumntablemodel.setItemValue(row, "tablename",
						tablename);
				model.syscolumntablemodel
						.setItemValue(row, "colname", info.getColname());
				if (info.getColtype().equals("number"))
					model.syscolumntablemodel.setItemValue(row, "data_type", "1");
				else if (info.getColtype().equals("varchar"))
					model.syscolumntablemodel.setItemValue(row, "data_type", "2");
				else
					model.syscolumntablemodel.setItemValue(row, "data_type", "3");
			}
		} else {
			DBTableModel dm = dc.getDbmodel();
			dm.clearDeleted();
			model.syscolumntablemodel.clearAll();
			model.syscolumntablemodel.bindMemds(dm);
		}

		// The view text is written into row 0, column 0 of viewtext, and that row is created first
		// when the model is empty.
		ParamCommand pc = (ParamCommand) sr.commandAt(2);
		if (model.viewtext.getRowCount() == 0)
			model.viewtext.appendRow();
		model.viewtext.setItemValue(0, 0, pc.getValue("text"));
	}

	private void queryTable(String tablename) {
		model.syscolumntablemodel.clearAll();
		ClientRequest req = new ClientRequest("dbmanager-查询列");

		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("tablename", tablename);
		req.addCommand(pcmd);

		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			// The reply must hold four DataCommands in this order: columns at 1, primary key at 2,
			// indexes at 3 and foreign keys at 4.
			if (resp.getCommand().startsWith("+OK")) {
				DataCommand dc = (DataCommand) resp.commandAt(1);
				model.syscolumntablemodel.bindMemds(dc.getDbmodel());
				dc = (DataCommand) resp.commandAt(2);
				model.syspktablemodel.bindMemds(dc.getDbmodel());
				dc = (DataCommand) resp.commandAt(3);
				model.sysindextablemodel.bindMemds(dc.getDbmodel());
				dc = (DataCommand) resp.commandAt(4);
				model.sysforeignkeytablemodel.bindMemds(dc.getDbmodel());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failure or an exception, so each of these models ends with at least
		// one row.
		if (model.syscolumntablemodel.getRowCount() == 0)
			model.syscolumntablemodel.appendRow();
		if (model.syspktablemodel.getRowCount() == 0)
			model.syspktablemodel.appendRow();
		if (model.sysindextablemodel.getRowCount() == 0)
			model.sysindextablemodel.appendRow();
		if (model.sysforeignkeytablemodel.getRowCount() == 0)
			model.sysforeignkeytablemodel.appendRow();
		if (model.viewtext.getRowCount() == 0)
			model.viewtext.appendRow();

		try {
			// Orders the columns by column_id ascending; any sort failure is ignored and the order
			// received from the server is kept.
			model.syscolumntablemodel.sort("column_id:asc");
		} catch (Exception e) {
		}

	}

	/**
	 * Sends tablename, other and table as three separate ParamCommands in that order, then shows
	 * either a success message or the server's status text. A new MainFrame is created as the
	 * parent of each dialog.
	 */
	public void deleteColumn(String tablename, String other, String table) {
		ClientRequest req = new ClientRequest("dbmanager-删除列");
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", tablename);
		req.addCommand(pc);
		pc = new ParamCommand();
		pc.addParam("other", other);
		req.addCommand(pc);
		pc = new ParamCommand();
		pc.addParam("table", table);
		req.addCommand(pc);
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(req);
			if (sr != null && sr.getCommand().startsWith("+OK")) {
				JOptionPane.showMessageDialog(new MainFrame(), "删除成功！");
			} else if (sr == null || !sr.getCommand().startsWith("+OK")) {
				JOptionPane.showMessageDialog(new MainFrame(), sr.getCommand());
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(new MainFrame(), "未删除成功！" + e);
		}
	}

	/**
	 * On failure the dialog prefixes the server's status text with the failure message; an
	 * exception is shown with its text.
	 */
	public void deleteView(String tablename) {
		ClientRequest req = new ClientRequest("dbmanager-删除视图");
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", tablename);
		req.addCommand(pc);
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(req);
			if (sr != null && sr.getCommand().startsWith("+OK")) {
				JOptionPane.showMessageDialog(new MainFrame(), "删除成功！");
			} else if (sr == null || !sr.getCommand().startsWith("+OK")) {
				JOptionPane.showMessageDialog(new MainFrame(), "未删除成功！"
						+ sr.getCommand());
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(new MainFrame(), "未删除成功！" + e);
		}
	}

	/**
	 * Selects sys_foreignkey rows whose reftable and refcol match the arguments and returns true
	 * when at least one is found. Any exception is printed and yields false.
	 */
	public boolean isrefcol(String tablename, String colname) {
		RemoteSelectHelper rsh = new RemoteSelectHelper("sys_foreignkey");
		rsh.addparam("reftable", tablename);
		rsh.addparam("refcol", colname);
		try {
			DBTableModel dm = rsh.select();
			if (dm.getRowCount() > 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	public void deleteSelectTable(String tablename) {
		ClientRequest req = new ClientRequest("dbmanager-删除选中的表");
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", tablename);
		req.addCommand(pc);
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(req);
			// Only an exact "+OK" counts here, so a status such as "+OK done" is shown as the
			// message text. Exceptions go only to standard error, without a dialog.
			if (sr != null && sr.getCommand().equals("+OK")) {
				YesnoDialog.yesno("提示", "已删除");
			} else
				YesnoDialog.yesno("提示", sr.getCommand());
		} catch (Exception e) {
			System.err.print(e);
		}
	}

	public void deleteSelectColumn(String tablename, String colname) {
		ClientRequest req = new ClientRequest("dbmanager-删除选中的列");
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", tablename);
		req.addCommand(pc);
		pc = new ParamCommand();
		pc.addParam("colname", colname);
		req.addCommand(pc);
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(req);
			if (sr != null && sr.getCommand().equals("+OK")) {
				YesnoDialog.yesno("提示", "已删除");
			} else
				YesnoDialog.yesno("提示", sr.getCommand());
		} catch (Exception e) {
			System.err.print(e);
		}
	}

	public void deleteViewColumn(String tablename, String colname) {
		ClientRequest req = new ClientRequest("dbmanager-删除视图选中的列");
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", tablename);
		req.addCommand(pc);
		pc = new ParamCommand();
		pc.addParam("colname", colname);
		req.addCommand(pc);
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(req);
			if (sr != null && sr.getCommand().equals("+OK")) {
				YesnoDialog.yesno("提示", "已删除");
			} else
				YesnoDialog.yesno("提示", sr.getCommand());
		} catch (Exception e) {
			System.err.print(e);
		}
	}
}
