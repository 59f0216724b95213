/*
 * Builds the default system-parameter table for an account set from a tab-separated resource file.
 * createSystemParamDbmodel defines ten columns, with paramid as the key column and t_sys_param_seq
 * as its sequence name. genSystemParam appends one row per data line and tags each row with the
 * given accountsetid. A failure while reading is logged and yields null instead of a partly filled
 * model.
 */
package com.callebex.tfn.base.systemop.sysparam;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.apache.log4j.Category;

public class DefaultSysparam {

	static Category logger = Category.getInstance(DefaultSysparam.class);

	public static DBTableModel genSystemParam(String accountsetid) {
		DBTableModel dbmodel = createSystemParamDbmodel();
		try {
			// The path is relative to this class's package, so the file sits in a data folder
			// beside it and is decoded as GBK.
			InputStream in = DefaultSysparam.class
					.getResourceAsStream("data/sysparam.txt");
			BufferedReader rd = new BufferedReader(new InputStreamReader(in,
					"GBK"));
			String line = rd.readLine(); // 丢弃即可。
			while ((line = rd.readLine()) != null) {

				String[] fields = line.split("\t");
				// Lines with fewer than eight tab fields, such as blank lines, are skipped, and
				// fields past the eighth are ignored. split drops trailing empty strings, so a
				// line with an empty last column counts as seven fields and is skipped too.
				if (fields == null || fields.length < 8) {
					continue;
				}

				String serialnum = fields[0];
				String modulename = fields[1];
				String paramcode = fields[2];
				String paramname = fields[3];
				String paramvalue = fields[4];
				String paramtypes = fields[5];
				String editcomp = fields[6];
				String parammemo = fields[7];

				// The index is taken before appendRow, so it points at the row about to be
				// appended.
				int row = dbmodel.getRowCount();
				dbmodel.appendRow();

				dbmodel.setItemValue(row, "serialnum", serialnum);
				dbmodel.setItemValue(row, "modulename", modulename);
				dbmodel.setItemValue(row, "paramcode", paramcode);
				dbmodel.setItemValue(row, "paramname", paramname);
				dbmodel.setItemValue(row, "paramvalue", paramvalue);
				dbmodel.setItemValue(row, "paramtypes", paramtypes);
				dbmodel.setItemValue(row, "editcomp", editcomp);
				dbmodel.setItemValue(row, "parammemo", parammemo);
					
				dbmodel.setItemValue(row, "accountsetid", accountsetid);
			}
			rd.close();
			if(in != null)
				in.close();
		} catch (Exception e) {
			logger.error(e);
			return null;
		}
		return dbmodel;
	}



	/**
	 * Column order here is independent of the file's field order. paramid and accountsetid are
	 * number columns and the rest are varchar; genSystemParam leaves paramid empty.
	 */
	public static DBTableModel createSystemParamDbmodel() {
		Vector cols = new Vector();
		DBColumnDisplayInfo col;
		

		col = new DBColumnDisplayInfo("paramcode", "varchar", "参数编码");
		cols.add(col);

		col = new DBColumnDisplayInfo("paramname", "varchar", "参数名");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("paramtypes", "varchar", "参数类型");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("modulename", "varchar", "模块名");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("parammemo", "varchar", "说明");
		cols.add(col);

		col = new DBColumnDisplayInfo("editcomp", "varchar", "编辑控件类型");
		cols.add(col);

		col = new DBColumnDisplayInfo("paramvalue", "varchar", "参数值");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("serialnum", "varchar", "内部顺序号");
		cols.add(col);

		col = new DBColumnDisplayInfo("paramid", "number", "参数ID");
		col.setIspk(true);
		col.setSeqname("t_sys_param_seq");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		cols.add(col);

		DBTableModel dbmodel = new DBTableModel(cols);
		return dbmodel;
	}
}
