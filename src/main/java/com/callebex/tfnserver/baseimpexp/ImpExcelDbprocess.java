package com.callebex.tfnserver.baseimpexp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.tfnserver.TfnDbprocess;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Savepoint;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * The import of base data from Excel by an import plan (the rows of t_sys_impexp_v of a page: the document table
 * inserttoctable with its key docpk, and per column its Excel title, whether it is imported (impflag), the table
 * and columns a value is looked up in (uniontable, unioncol -> getcol, wheres), whether it must be new (onlyflag),
 * a date (ifdate), of the account set (ifaccountset)). The file comes first (npclient:上传导入文件, under import/ of
 * the classes directory); SYS:导入excel then imports the sheets named by the plans; the general import reads a
 * sheet into the operator's temporary data (smart:通用导入:读取临时数据), lets it be corrected (保存临时数据),
 * checks and imports it (校验导入数据, each row's message and flag 1 imported, 0 refused) and drops it
 * (删除临时表).
 */
public class ImpExcelDbprocess extends TfnDbprocess {
	/** The temporary data of each operator: the rows read, with pkid, the plan titles, 校验信息 and 导入标记. */
	static HashMap<String, DBTableModel> tempdata = new HashMap<String, DBTableModel>();

	public int process(final TUserinfo userinfo, final ClientRequest req, final ServerResponse resp) throws Exception {
		final String command = req.getCommand();
		if (command.equals("npclient:上传导入文件")) {
			upload((ParamCommand) req.commandAt(1), ((BinfileCommand) req.commandAt(2)).getBindata(), resp);
		} else if (command.equals("SYS:导入excel") || command.equals("smart:通用导入:校验导入数据")) {
			execTransaction(new TransactionJob() {
				public void exec(Connection con, int transactionid, ServerResponse jobresp) throws Exception {
					if (command.equals("SYS:导入excel")) {
						ParamCommand pc = (ParamCommand) req.commandAt(1);
						impFile(con, userinfo, transactionid, pc.getValue("filename"), pc.getValue("baseinfo"), jobresp);
					} else {
						checkImport(con, userinfo, transactionid, ((StringCommand) req.commandAt(1)).getString(), jobresp);
					}
				}
			}, resp);
		} else {
			exec(new CallbackIF() {
				public void exec(Connection con) throws Exception {
					if (command.equals("smart:通用导入:查询方案导入字段")) {
						respOK(resp, select(con, "select exceltitle plantitle, seqid planseqdtlid from t_sys_impexp_v"
								+ " where pagename = ? and nvl(impflag,0) = 1 order by sortno", ((StringCommand) req.commandAt(1))
								.getString()));
					} else if (command.equals("smart:通用导入:读取临时数据")) {
						ParamCommand pc = (ParamCommand) req.commandAt(1);
						DBTableModel plan = plan(con, pc.getValue("planname"));
						DBTableModel dm = readTemp(userinfo, pc.getValue("filename"), plan, ((DataCommand) req.commandAt(2))
								.getDbmodel(), ((DataCommand) req.commandAt(3)).getDbmodel());
						respOK(resp, dm, plan);
					} else if (command.equals("smart:通用导入:保存临时数据")) {
						saveTemp(userinfo, ((DataCommand) req.commandAt(1)).getDbmodel(), resp);
					} else if (command.equals("smart:通用导入:删除临时表")) {
						synchronized (tempdata) {
							tempdata.remove(userinfo.getOperatorid());
						}
						resp.addCommand(new StringCommand("+OK"));
					}
				}
			}, resp);
		}
		return 0;
	}

	static File importFile(String filename) throws Exception {
		File dir = new File(CurrentappHelper.getClassesdir(), "import");
		File f = new File(dir, filename);
		if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new Exception("invalid file name");
		}
		return f;
	}

	/** Writes the piece at startpos of the uploaded file. */
	void upload(ParamCommand pc, byte[] data, ServerResponse resp) throws Exception {
		File f = importFile(pc.getValue("filename"));
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f, !pc.getValue("startpos").equals("0"));
		try {
			out.write(data);
		} finally {
			out.close();
		}
		resp.addCommand(new StringCommand("+OK"));
	}

	static DBTableModel plan(Connection con, String planname) throws Exception {
		return select(con, "select * from t_sys_impexp_v where pagename = ? order by sortno", planname);
	}

	static Workbook open(String filename) throws Exception {
		InputStream in = new FileInputStream(importFile(filename));
		try {
			return WorkbookFactory.create(in);
		} finally {
			in.close();
		}
	}

	static String text(Cell cell, DataFormatter fmt) {
		if (cell == null) {
			return "";
		}
		if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC && DateUtil.isCellDateFormatted(cell)) {
			return new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
		}
		return fmt.formatCellValue(cell).trim();
	}

	/**
	 * Rows from (1-based) first to last of the sheet, their cells under the titles of row titlerow mapped to the
	 * names in map (title -> name; all titles when null), each row numbered in pkid and its row of the sheet in
	 * EXCEL行号.
	 */
	static DBTableModel readSheet(Sheet sheet, int titlerow, int first, int last, HashMap<String, String> map) {
		DataFormatter fmt = new DataFormatter();
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("pkid", "number"));
		cols.add(new DBColumnDisplayInfo("EXCEL行号", "number"));
		Row title = sheet.getRow(titlerow - 1);
		HashMap<Integer, String> colnames = new HashMap<Integer, String>();
		for (int c = 0; title != null && c < title.getLastCellNum(); c++) {
			String t = text(title.getCell(c), fmt).replaceAll(" ", "");
			String name = map == null ? t : map.get(t);
			if (t.length() > 0 && name != null) {
				colnames.put(c, name);
				cols.add(new DBColumnDisplayInfo(name, "varchar"));
			}
		}
		cols.add(new DBColumnDisplayInfo("校验信息", "varchar"));
		cols.add(new DBColumnDisplayInfo("导入标记", "varchar"));
		DBTableModel dm = new DBTableModel(cols);
		for (int r = first - 1; r <= last - 1 && r <= sheet.getLastRowNum(); r++) {
			Row row = sheet.getRow(r);
			if (row == null) {
				continue;
			}
			int n = dm.getRowCount();
			dm.appendRow();
			dm.setItemValue(n, "pkid", String.valueOf(n + 1));
			dm.setItemValue(n, "EXCEL行号", String.valueOf(r + 1));
			boolean empty = true;
			for (Integer c : colnames.keySet()) {
				String v = text(row.getCell(c), fmt);
				dm.setItemValue(n, colnames.get(c), v);
				empty = empty && v.length() == 0;
			}
			if (empty) {
				dm.removeRow(n);
			} else {
				dm.setdbStatus(n, DBTableModel.STATUS_SAVED);
			}
		}
		return dm;
	}

	/**
	 * Reads the sheet chosen (sheettitle, titlerow, beginrow, endrow) with the titles mapped to the plan's: each
	 * imported field of the plan reads the Excel column of its own title, unless columndm (the fields the user
	 * mapped otherwise) names another.
	 */
	DBTableModel readTemp(TUserinfo userinfo, String filename, DBTableModel plan, DBTableModel columndm,
			DBTableModel sheetdm) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int r = 0; r < plan.getRowCount(); r++) {
			if (plan.getItemValue(r, "impflag").equals("1")) {
				map.put(plan.getItemValue(r, "exceltitle").replaceAll(" ", ""), plan.getItemValue(r, "exceltitle"));
			}
		}
		for (int r = 0; r < columndm.getRowCount(); r++) {
			map.values().remove(columndm.getItemValue(r, "plantitle"));
			map.put(columndm.getItemValue(r, "exceltitle"), columndm.getItemValue(r, "plantitle"));
		}
		Workbook wb = open(filename);
		Sheet sheet = wb.getSheet(sheetdm.getItemValue(0, "sheettitle"));
		if (sheet == null) {
			throw new Exception("没有sheet页:" + sheetdm.getItemValue(0, "sheettitle"));
		}
		String t = sheetdm.getItemValue(0, "titlerow");
		int titlerow = t.length() == 0 ? 1 : Integer.parseInt(t);
		String b = sheetdm.getItemValue(0, "beginrow");
		String e = sheetdm.getItemValue(0, "endrow");
		DBTableModel dm = readSheet(sheet, titlerow, b.length() == 0 ? titlerow + 1 : Integer.parseInt(b), e.length() == 0
				? Integer.MAX_VALUE : Integer.parseInt(e), map);
		synchronized (tempdata) {
			tempdata.put(userinfo.getOperatorid(), dm);
		}
		return dm;
	}

	/** Takes the corrected rows into the temporary data (by pkid); Result, a line a row. */
	void saveTemp(TUserinfo userinfo, DBTableModel dm, ServerResponse resp) throws Exception {
		DBTableModel temp;
		synchronized (tempdata) {
			temp = tempdata.get(userinfo.getOperatorid());
		}
		if (temp == null) {
			throw new Exception("没有导入的临时数据");
		}
		ResultCommand rc = new ResultCommand();
		for (int r = 0; r < dm.getRowCount(); r++) {
			int tr = temp.searchColumnvalue("pkid", dm.getItemValue(r, "pkid"));
			RecordTrunk line = dm.getRecordThunk(r).copy();
			if (tr < 0) {
				line.setSaveresult(-1, "没有这一行");
				rc.setResult(-1);
			} else {
				for (int c = 0; c < temp.getColumnCount(); c++) {
					int dc = dm.getColumnindex(temp.getColumnDBName(c));
					if (dc >= 0) {
						temp.setItemValue(tr, c, dm.getItemValue(r, dc));
					}
				}
				temp.setdbStatus(tr, DBTableModel.STATUS_SAVED);
				line.setSaveresult(0);
			}
			rc.addLineresult(line);
		}
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(rc);
	}

	/** Checks and imports the temporary data; "+OK", Data(pkid, message, flag). */
	void checkImport(Connection con, TUserinfo userinfo, int transactionid, String planname, ServerResponse resp)
			throws Exception {
		DBTableModel temp;
		synchronized (tempdata) {
			temp = tempdata.get(userinfo.getOperatorid());
		}
		if (temp == null) {
			throw new Exception("没有导入的临时数据");
		}
		respOK(resp, importRows(con, userinfo, transactionid, plan(con, planname), temp));
	}

	/** Imports the sheet of each plan of baseinfo (plan names joined by ':'); refused rows make it fail. */
	void impFile(Connection con, TUserinfo userinfo, int transactionid, String filename, String baseinfo,
			ServerResponse resp) throws Exception {
		Workbook wb = open(filename);
		StringBuilder errors = new StringBuilder();
		for (String planname : baseinfo.split(":")) {
			Sheet sheet = wb.getSheet(planname);
			if (sheet == null) {
				sheet = wb.getSheetAt(0);
			}
			DBTableModel plan = plan(con, planname);
			HashMap<String, String> map = new HashMap<String, String>();
			for (int r = 0; r < plan.getRowCount(); r++) {
				map.put(plan.getItemValue(r, "exceltitle").replaceAll(" ", ""), plan.getItemValue(r, "exceltitle"));
			}
			DBTableModel rows = readSheet(sheet, 1, 2, Integer.MAX_VALUE, map);
			DBTableModel result = importRows(con, userinfo, transactionid, plan, rows);
			for (int r = 0; r < result.getRowCount(); r++) {
				if (!result.getItemValue(r, "flag").equals("1")) {
					errors.append(planname + "第" + rows.getItemValue(r, "EXCEL行号") + "行:"
							+ result.getItemValue(r, "message") + "\n");
				}
			}
		}
		if (errors.length() > 0) {
			throw new Exception(errors.toString());
		}
		resp.addCommand(new StringCommand("+OK"));
	}

	/**
	 * Inserts each row (plan titles as column names) into the plan's document table, each in its own savepoint:
	 * a key from <table>_seq, the imported columns with their looked-up values, the account set where the plan
	 * says so. Data(pkid, message, flag) tells each row's outcome; all is committed at the end.
	 */
	static DBTableModel importRows(Connection con, TUserinfo userinfo, int transactionid, DBTableModel plan,
			DBTableModel rows) throws Exception {
		if (plan.getRowCount() == 0) {
			throw new Exception("没有导入方案");
		}
		String table = plan.getItemValue(0, "inserttoctable");
		String docpk = plan.getItemValue(0, "docpk");
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("pkid", "number"));
		cols.add(new DBColumnDisplayInfo("message", "varchar"));
		cols.add(new DBColumnDisplayInfo("flag", "varchar"));
		DBTableModel result = new DBTableModel(cols);
		for (int r = 0; r < rows.getRowCount(); r++) {
			if ("1".equals(rows.getItemValue(r, "导入标记"))) {
				result.appendRow();
				result.setItemValue(r, "pkid", rows.getItemValue(r, "pkid"));
				result.setItemValue(r, "message", rows.getItemValue(r, "校验信息"));
				result.setItemValue(r, "flag", "1");
				result.setdbStatus(r, DBTableModel.STATUS_SAVED);
				continue;
			}
			StringBuilder names = new StringBuilder(docpk);
			StringBuilder marks = new StringBuilder("?");
			Vector<String> values = new Vector<String>();
			values.add(SequenceService.getSequence(con, table + "_seq", table, docpk));
			if (plan.getItemValue(0, "accountsetflag").equals("1")) {
				names.append(", accountsetid");
				marks.append(", ?");
				values.add(userinfo.getAccountsetid());
			}
			String message = "";
			for (int p = 0; p < plan.getRowCount() && message.length() == 0; p++) {
				if (!plan.getItemValue(p, "impflag").equals("1") || plan.getItemValue(p, "colname").equalsIgnoreCase(docpk)) {
					continue;
				}
				String colname = plan.getItemValue(p, "colname");
				String title = plan.getItemValue(p, "exceltitle");
				String value = rows.getItemValue(r, title);
				value = value == null ? "" : value;
				String uniontable = plan.getItemValue(p, "uniontable");
				if (uniontable.length() > 0 && value.length() > 0) {
					String wheres = plan.getItemValue(p, "wheres");
					String sql = "select " + plan.getItemValue(p, "getcol") + " from " + uniontable + " where "
							+ plan.getItemValue(p, "unioncol") + " = ?";
					if (wheres.length() > 0 && !wheres.startsWith("$") && !wheres.startsWith("{")) {
						sql += " and (" + wheres + ")";
					}
					DBTableModel found = plan.getItemValue(p, "ifaccountset").equals("1") ? select(con, sql
							+ " and accountsetid = ?", value, userinfo.getAccountsetid()) : select(con, sql, value);
					if (found.getRowCount() == 0) {
						message = title + "[" + value + "]不存在";
						break;
					}
					value = found.getItemValue(0, 0);
				}
				if (plan.getItemValue(p, "onlyflag").equals("1") && value.length() > 0
						&& select(con, "select " + colname + " from " + table + " where " + colname + " = ?"
								+ (plan.getItemValue(0, "accountsetflag").equals("1") ? " and accountsetid = " + "?" : ""),
								plan.getItemValue(0, "accountsetflag").equals("1") ? new String[] { value,
										userinfo.getAccountsetid() } : new String[] { value }).getRowCount() > 0) {
					message = title + "[" + value + "]已经存在";
					break;
				}
				names.append(", " + colname);
				marks.append(plan.getItemValue(p, "ifdate").equals("1") && value.length() > 0 ? ", to_date(?,'yyyy-mm-dd')"
						: ", ?");
				values.add(value.length() > 10 && plan.getItemValue(p, "ifdate").equals("1") ? value.substring(0, 10) : value);
			}
			if (message.length() == 0) {
				Savepoint sp = con.setSavepoint();
				try {
					update(con, "insert into " + table + " (" + names + ") values (" + marks + ")", values
							.toArray(new String[values.size()]));
				} catch (Exception e) {
					con.rollback(sp);
					message = e.getMessage();
				}
			}
			result.appendRow();
			result.setItemValue(r, "pkid", rows.getItemValue(r, "pkid"));
			result.setItemValue(r, "message", message.length() == 0 ? "导入成功" : message);
			result.setItemValue(r, "flag", message.length() == 0 ? "1" : "0");
			result.setdbStatus(r, DBTableModel.STATUS_SAVED);
			rows.setItemValue(r, "校验信息", result.getItemValue(r, "message"));
			rows.setItemValue(r, "导入标记", result.getItemValue(r, "flag"));
			TransactionManager.getInstance().appendMessage(transactionid, "第" + (r + 1) + "行:" + result.getItemValue(r,
					"message"));
		}
		con.commit();
		return result;
	}
}
