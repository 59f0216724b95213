package com.callebex.tpexp.tpclient.compdesign;

import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Generates a table component's model (comps/<元件名>.comp, format in freepage/README.md) from a
 * database table of the column dictionary the database manager keeps: sys_column_cn gives each
 * column's title, type, sequence and flags, sys_pk the primary key. A table the dictionary does
 * not know gets the columns of its view, titled by their names.
 */
public class CompGenGui {
	static Category logger = Category.getInstance(CompGenGui.class);

	/**
	 * Writes the model, reading from the view (from the table when there is no such view). An
	 * existing model is not overwritten. The user is told the outcome.
	 */
	public static void gen(String tablename, String viewname, String compname) {
		File f = new File("comps", compname + ".comp");
		if (f.exists()) {
			CMessageDialog.infoMessage("提示", "元件模型已存在:" + f.getPath());
			return;
		}
		try {
			DBTableModel viewdm;
			try {
				viewdm = new RemotesqlHelper().doSelect("select * from " + viewname + " where 1=0", 0, 1);
			} catch (Exception e) {
				viewname = tablename;
				viewdm = new RemotesqlHelper().doSelect("select * from " + tablename + " where 1=0", 0, 1);
			}
			RemoteSelectHelper rsh = new RemoteSelectHelper("sys_pk");
			rsh.addparam("tablename", tablename);
			DBTableModel pkdm = rsh.select();
			List<String> pkcols = Arrays.asList(
					pkdm.getRowCount() == 0 ? new String[0] : pkdm.getItemValue(0, "cols").toLowerCase().split(","));
			rsh = new RemoteSelectHelper("sys_column_cn");
			rsh.addparam("tablename", tablename);
			DBTableModel coldm = rsh.select();
			coldm.sort("column_id:asc");

			StringBuffer sb = new StringBuffer();
			sb.append("名称=" + compname + "\n类型=表格\n描述=" + compname + "\n表=" + tablename.toLowerCase() + "\n视图="
					+ viewname.toLowerCase() + "\n");
			if (coldm.getRowCount() == 0) {
				for (DBColumnDisplayInfo col : viewdm.getDisplaycolumninfos())
					sb.append("列=" + col.getColname().toLowerCase() + "," + col.getColtype() + ","
							+ col.getColname().toLowerCase() + "\n");
			}
			for (int r = 0; r < coldm.getRowCount(); r++) {
				String colname = coldm.getItemValue(r, "colname").toLowerCase();
				String type = coldm.getItemValue(r, "data_type").toUpperCase();
				String title = coldm.getItemValue(r, "cntitle");
				sb.append("列=" + colname + "," + (type.equals("NUMBER") ? "number" : type.equals("DATE") ? "date" : "varchar")
						+ "," + (title.length() == 0 ? colname : title));
				if (pkcols.contains(colname))
					sb.append(",主键");
				if (coldm.getItemValue(r, "sequence").length() > 0)
					sb.append(",序列=" + coldm.getItemValue(r, "sequence"));
				if ("1".equals(coldm.getItemValue(r, "readonly")))
					sb.append(",只读");
				if ("1".equals(coldm.getItemValue(r, "uppercase")))
					sb.append(",大写");
				if ("1".equals(coldm.getItemValue(r, "calcsum")))
					sb.append(",合计");
				if ("0".equals(coldm.getItemValue(r, "updateable")))
					sb.append(",不更新");
				sb.append("\n");
			}
			f.getParentFile().mkdirs();
			try (Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8")) {
				w.write(sb.toString());
			}
			CMessageDialog.infoMessage("提示", "已生成元件模型:" + f.getPath());
		} catch (Exception e) {
			logger.error("error", e);
			CMessageDialog.errorMessage("错误", e.getMessage());
		}
	}
}
