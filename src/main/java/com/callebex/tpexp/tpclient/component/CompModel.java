/*
 * create reads a model file line by line into key fields and raw 列 and 查询列 lines, and returns null
 * if the file cannot be read. getInfos later parses the 列 lines into column definitions and caches
 * them. getTablecols, getQueryConfig and process all build on that cached list, and applyOption
 * may query the server for a 下拉表 while parsing. getHovs re-splits the raw lines to pull out the 帮助
 * options.
 */
package com.callebex.tpexp.tpclient.component;

import com.callebex.ide.queryui.simple.SimpleQueryColumn;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * A component model, read from comps/<元件名>.comp (the format is in freepage/README.md): the
 * component's name, type, description, table and view, and its columns with their titles, types,
 * edit properties and look-ups.
 */
public class CompModel {
	static Category logger = Category.getInstance(CompModel.class);
	static final String suffix = ".comp";

	protected String compname = "";
	protected String comptype = "";
	protected String compdesc = "";
	protected String dbtablename = "";
	protected String dbviewname = "";
	protected String codecolname = "";
	protected String titlecolname = "";
	protected boolean readonly = false;
	protected boolean sortable = true;
	/**
	 * Raw 列 values, kept as read; getInfos and getHovs parse them.
	 */
	protected Vector<String> collines = new Vector<String>();
	protected Vector<String> querycols = new Vector<String>();
	/**
	 * Null until the first getInfos call, then the shared parsed list.
	 */
	protected Vector<DBColumnDisplayInfo> infos = null;
	/**
	 * Null until the first getQueryConfig call, then cached the same way.
	 */
	protected QueryConfig queryconfig = null;

	/**
	 * The query condition columns of a model.
	 */
	public static class QueryConfig {
		Vector<SimpleQueryColumn> cols = new Vector<SimpleQueryColumn>();

		public Vector<SimpleQueryColumn> getSimpleQuerycolumns() {
			return cols;
		}
	}

	/**
	 * Reads the model of the component; null (logged) when its file is missing or unreadable.
	 */
	public static CompModel create(String compname) {
		// Relative to the working directory, as CompGenGui writes it.
		File f = new File("comps", compname + suffix);
		CompModel m = new CompModel();
		// Preset so a model file without a 名称 line still carries the requested name.
		m.compname = compname;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null)
				m.readLine(line.trim());
		} catch (Exception e) {
			logger.error("元件模型读取失败:" + f.getPath() + ":" + e.getMessage());
			// Any failure, even part-way through the file, discards the partly read model.
			return null;
		}
		return m;
	}

	protected void readLine(String line) {
		if (line.length() == 0 || line.startsWith("#"))
			return;
		// The split is on the first "=", so a value keeps any later "=": "列=code,varchar,编码,帮助=X"
		// gives key 列 and value "code,varchar,编码,帮助=X".
		int pos = line.indexOf("=");
		if (pos < 0)
			return;
		String key = line.substring(0, pos).trim();
		String value = line.substring(pos + 1).trim();
		if (key.equals("名称"))
			compname = value;
		else if (key.equals("类型"))
			comptype = value;
		else if (key.equals("描述"))
			compdesc = value;
		else if (key.equals("表"))
			dbtablename = value;
		else if (key.equals("视图"))
			dbviewname = value;
		else if (key.equals("编码列"))
			codecolname = value;
		else if (key.equals("标题列"))
			titlecolname = value;
		else if (key.equals("只读"))
			readonly = value.equals("true");
		else if (key.equals("排序"))
			sortable = value.equals("true");
		else if (key.equals("列"))
			collines.add(value);
		else if (key.equals("查询列"))
			querycols.add(value);
	}

	public String getCompname() {
		return compname;
	}

	public String getComptype() {
		return comptype;
	}

	public String getCompdesc() {
		return compdesc;
	}

	public String getDbtablename() {
		return dbtablename;
	}

	public String getDbviewname() {
		// With no 视图 line the table doubles as the view.
		return dbviewname.length() == 0 ? dbtablename : dbviewname;
	}

	public String getCodecolname() {
		return codecolname;
	}

	public String getTitlecolname() {
		return titlecolname;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public boolean isSortable() {
		return sortable;
	}

	/**
	 * The column definitions, one for each 列 line: "列名,类型,标题[,选项...]".
	 */
	public Vector<DBColumnDisplayInfo> getInfos() {
		// Once built the list is not rebuilt, and callers receive this same Vector, not a copy.
		if (infos != null)
			return infos;
		infos = new Vector<DBColumnDisplayInfo>();
		for (String line : collines) {
			// A plain comma split, so a title cannot contain a comma; "qty,number" gets type
			// number and title "qty", while "qty" alone gets varchar.
			String[] parts = line.split(",");
			DBColumnDisplayInfo col = new DBColumnDisplayInfo(parts[0].trim(), parts.length > 1 ? parts[1].trim()
					: "varchar", parts.length > 2 ? parts[2].trim() : parts[0].trim());
			for (int i = 3; i < parts.length; i++)
				applyOption(col, parts[i].trim());
			infos.add(col);
		}
		return infos;
	}

	/**
	 * One column option: 主键, 隐藏, 只读, 大写, 全匹配, 合计, 非库列, 不更新, or 名=值 for 宽, 序列, 编辑,
	 * 格式, 小数, 下拉 ("键:标题;键:标题"), 下拉表 ("表:键列:标题列", the table's rows in the current account set),
	 * 字典 and 帮助 (handled by CompHovHelp).
	 */
	protected void applyOption(DBColumnDisplayInfo col, String opt) {
		// A flag option has an empty value; 宽 and 小数 go through Integer.parseInt, so a non-integer
		// value throws out of getInfos. 帮助 has no branch here and is read by getHovs.
		int pos = opt.indexOf("=");
		String name = pos < 0 ? opt : opt.substring(0, pos);
		String value = pos < 0 ? "" : opt.substring(pos + 1);
		if (name.equals("主键"))
			col.setIspk(true);
		else if (name.equals("隐藏"))
			col.setHide(true);
		else if (name.equals("只读"))
			col.setReadonly(true);
		else if (name.equals("大写"))
			col.setUppercase(true);
		else if (name.equals("全匹配"))
			col.setIsAllmatch(true);
		else if (name.equals("合计"))
			col.setCalcsum(true);
		else if (name.equals("非库列"))
			col.setDbcolumn(false);
		else if (name.equals("不更新"))
			col.setUpdateable(false);
		else if (name.equals("宽"))
			col.setTablecolumnwidth(Integer.parseInt(value));
		else if (name.equals("序列"))
			col.setSeqname(value);
		else if (name.equals("编辑"))
			col.setEditcomptype(value);
		else if (name.equals("格式"))
			col.setNumberDisplayformat(value);
		else if (name.equals("小数"))
			col.setNumberscale(Integer.parseInt(value));
		else if (name.equals("字典"))
			col.setSystemddl(value);
		else if (name.equals("下拉")) {
			// "1:是;0:否" adds two items; an item with no key before its ":" is skipped.
			for (String item : value.split(";")) {
				int p = item.indexOf(":");
				if (p > 0)
					col.addComboxBoxItem(item.substring(0, p), item.substring(p + 1));
			}
		} else if (name.equals("下拉表")) {
			// Expects "表:键列:标题列" and queries that table once per column while parsing, filtered by
			// the operator's account set and ordered by the key column.
			String[] source = value.split(":");
			RemoteSelectHelper rsh = new RemoteSelectHelper(source[0]);
			rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			rsh.orderAsc(source[1]);
			try {
				DBTableModel items = rsh.select();
				for (int r = 0; r < items.getRowCount(); r++)
					col.addComboxBoxItem(items.getItemValue(r, source[1]), items.getItemValue(r, source[2]));
			} catch (Exception e) {
				// On a failed query the column keeps whatever items were added before.
				logger.error("下拉表 " + value + ":" + e.getMessage());
			}
		}
	}

	/**
	 * The look-ups of the columns: column name -> "类:帮助列:帮助列>列;帮助列>列".
	 */
	public HashMap<String, String> getHovs() {
		// A LinkedHashMap keeps the 列 order; a second 帮助 on the same column replaces the first.
		HashMap<String, String> hovs = new LinkedHashMap<String, String>();
		for (String line : collines) {
			String[] parts = line.split(",");
			for (int i = 3; i < parts.length; i++) {
				String opt = parts[i].trim();
				// substring(3) drops the three characters "帮助=".
				if (opt.startsWith("帮助="))
					hovs.put(parts[0].trim(), opt.substring(3));
			}
		}
		return hovs;
	}

	/**
	 * The visible columns in table order, with their widths.
	 */
	public Vector<TableCol> getTablecols() {
		// A new Vector on each call, built from the cached definitions.
		Vector<TableCol> cols = new Vector<TableCol>();
		for (DBColumnDisplayInfo info : getInfos()) {
			if (!info.isHide())
				cols.add(new TableCol(info.getColname(), info.getTablecolumnwidth()));
		}
		return cols;
	}

	/**
	 * The 查询列 columns, each with its column definition when the model has one.
	 */
	public QueryConfig getQueryConfig() {
		if (queryconfig != null)
			return queryconfig;
		QueryConfig qc = new QueryConfig();
		// Cached before it is filled.
		queryconfig = qc;
		for (String colname : querycols) {
			SimpleQueryColumn qcol = new SimpleQueryColumn(colname);
			// No break, so the last definition with the name wins; a 查询列 with no 列 line keeps a
			// null info.
			for (DBColumnDisplayInfo info : getInfos()) {
				if (info.getColname().equals(colname))
					qcol.setInfo(info);
			}
			qc.cols.add(qcol);
		}
		return qc;
	}

	/**
	 * Applies the model's column properties to the same-named columns of dm, which may have been
	 * built in code.
	 */
	public void process(DBTableModel dm) {
		if (dm == null)
			return;
		for (DBColumnDisplayInfo info : getInfos()) {
			DBColumnDisplayInfo col = dm.getColumninfo(info.getColname());
			// Skips names dm lacks and a column that is the very definition object.
			if (col == null || col == info)
				continue;
			// Properties are only switched on, never cleared, and a width is copied only when
			// above 0.
			if (info.isReadonly())
				col.setReadonly(true);
			if (info.isHide())
				col.setHide(true);
			if (info.isCalcsum())
				col.setCalcsum(true);
			if (info.getTablecolumnwidth() > 0)
				col.setTablecolumnwidth(info.getTablecolumnwidth());
		}
	}
}
