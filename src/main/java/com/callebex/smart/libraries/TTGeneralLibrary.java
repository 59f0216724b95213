/*
 * Works on tree-coded account models, where a child's code is its parent's code plus a '.' and a
 * further segment, e.g. 01, 01.02, 01.02.03. genfullname fills each changed row's full name from
 * its ancestors' names, and its leaf flag from whether any row is its descendant.
 * chechmodifyAddleaf swaps values between a new child and its leaf parent. setAllisleaf recomputes
 * leaf flags around changed and deleted rows on a code-sorted copy. Leaf flags are written as the
 * string 1 for leaf and 0 for non-leaf.
 */
package com.callebex.smart.libraries;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class TTGeneralLibrary {
	/**
	 * 获得全名和叶子节点信息
	 * 
	 * @param accountdm
	 *            ： 必须包括code和name信息
	 * @param codecolname
	 *            ： 从哪个父表中的列名取上级编号
	 * @param titlecolname
	 *            ：从哪个父表中的列名取上级名称（目录名）
	 * @param fullnamecolname
	 *            ：在父表中填写 全路径名的列名
	 * @param isleafcolname
	 *            ：父表中填写是否末级的列名
	 * @return 0
	 */
	public static int genfullname(DBTableModel accountdm, String codecolname,
			String titlecolname, String fullnamecolname, String isleafcolname) {
		for (int r = 0; r < accountdm.getRowCount(); r++) {
			// 如果没有变动，则不重填
			int dbstatus = accountdm.getdbStatus(r);
			// Only rows with status 1 or 2 are rebuilt; other rows keep their stored full name and
			// flag. The method returns 0 in every case.
			if (dbstatus == 2 || dbstatus == 1) {
				genFullname(accountdm, r, codecolname, titlecolname,
						fullnamecolname, isleafcolname);
			}
		}
		return 0;
	}

	private static void genFullname(DBTableModel dbmodel, int r,
			String codecolname, String titlecolname, String fullnamecolname,
			String isleafcolname) {
		String code, fullname;
		boolean isleaf;

		DBTableModel resultdm = createCodenamedm(); // 找到所有的父户，将它们的code和name记下来，再排序
		code = dbmodel.getItemValue(r, codecolname);

		isleaf = true;
		for (int i = 0; i < dbmodel.getRowCount(); i++) { // 找到它的父户
			String tmpcode = dbmodel.getItemValue(i, codecolname);
			// A row counts as an ancestor if its code plus '.' prefixes this code, or as the row
			// itself if equal, so the row's own name ends the path. For example, 01.0 is not an
			// ancestor of 01.02, because the '.' must follow the ancestor's code.
			if (code.startsWith(tmpcode + ".") || code.equals(tmpcode)) { // 这是一个父户
				int newr = resultdm.getRowCount();
				resultdm.appendRow();
				resultdm.setItemValue(newr, "code", tmpcode);
				resultdm.setItemValue(newr, "name", dbmodel.getItemValue(i,
						titlecolname));
			}
			// Any row whose code extends this one with '.' is a descendant, which clears the leaf
			// flag.
			if (tmpcode.startsWith(code + ".") && tmpcode.length() > code.length()) {
				isleaf = false;
			}
		}
		try {
			// Ascending code order puts shorter ancestor codes first, so names join from the root
			// to this row. For codes 01 and 01.02 named A and B, row 01.02 gets A.B. A failed sort
			// is only printed, and the collected order is used as is.
			resultdm.sort("code:asc");
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < resultdm.getRowCount(); i++) {
			if (sb.length() > 0)
				sb.append(".");
			sb.append(resultdm.getItemValue(i, "name"));
		}
		fullname = sb.toString();

		// 填写相应的值
		if (fullnamecolname != null && fullnamecolname.length() > 0) {
			dbmodel.setItemValue(r, fullnamecolname, fullname);
		}
		if (isleafcolname != null && isleafcolname.length() > 0) {
			dbmodel.setItemValue(r, isleafcolname, isleaf ? "1" : "0");
		}
	}

	/**
	 * Scratch model with two varchar columns, code and name, used to collect and sort one row's
	 * ancestors.
	 */
	static DBTableModel createCodenamedm() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("code", "varchar");
		cols.add(col);
		col = new DBColumnDisplayInfo("name", "varchar");
		cols.add(col);
		return new DBTableModel(cols);
	}

	/** 新增行的父户原为末级且不是新增的，则交换两行除主键外的值，返回交换过的行号对 */
	public static Vector<int[]> chechmodifyAddleaf(DBTableModel accountdm,
			String codecolname, String isleafcolname, String pkidcolname) {
		Vector<int[]> rowvec = new Vector<int[]>();
		int rows[] = null;
		for (int r = 0; r < accountdm.getRowCount(); r++) {
			// 只处理新增行
			int dbstatus = accountdm.getdbStatus(r);
			if (dbstatus != 1)
				continue;
			// 如果父户不是新增的，则要进行交换
			String code = accountdm.getItemValue(r, codecolname);
			// The parent code is found by cutting off the last segment, e.g. 01.02.05 gives 01.02.
			// Top-level codes and codes whose parent row is absent are skipped.
			int p = code.lastIndexOf(".");
			if (p < 0)
				continue;
			String parentcode = code.substring(0, p);
			int parentrow = accountdm.searchColumnvalue(codecolname, parentcode);
			if (parentrow < 0)
				continue;
			int parentdbstatus = accountdm.getdbStatus(parentrow);
			if (parentdbstatus == 1)
				continue;

			int colindex = accountdm.getColumnindex(isleafcolname);
			// The parent's leaf flag is read through getRecordThunk(...).getdbValueAt rather than
			// getItemValue. Only a value equal to 1 leads to the swap.
			String oldifleaf = accountdm.getRecordThunk(parentrow)
					.getdbValueAt(colindex);
			if (!oldifleaf.equals("1"))
				continue;

			// Every column except the key column is exchanged, so each row keeps its own key while
			// taking the other's remaining values. The pair {new row, parent row} is then recorded
			// in the returned vector.
			for (int c = 0; c < accountdm.getColumnCount(); c++) {
				String colname = accountdm.getColumnDBName(c);
				if (colname.equals(pkidcolname))
					continue;
				String v1 = accountdm.getItemValue(r, c);
				String v2 = accountdm.getItemValue(parentrow, c);
				accountdm.setItemValue(r, c, v2);
				accountdm.setItemValue(parentrow, c, v1);
			}
			rows = new int[] { r, parentrow };
			rowvec.add(rows);
		}
		return rowvec;
	}

	public static void setAllisleaf(DBTableModel accountdm,
			String codecolname, String isleafcolname) {
		// The data vector's elements are added into a structural copy and sorted there, so
		// accountdm's own row order is left as it was.
		DBTableModel dm = accountdm.copyStruct();
		dm.getDataVector().addAll(accountdm.getDataVector()); // 不要加到当前模型中
		try {
			dm.sort(codecolname + ":asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int r = 0; r < dm.getRowCount(); r++) {
			// 如果没有变动，则不重填
			if (dm.getdbStatus(r) == DBTableModel.STATUS_SAVED)
				continue;
			if (dm.getdbStatus(r) == DBTableModel.STATUS_MODIFIED
					|| dm.getdbStatus(r) == DBTableModel.STATUS_NEW) {
				String code = dm.getItemValue(r, codecolname);
				// 找到父户，设置它为非末级，注意根据code字符序的排序关系，父户的位置不可能在自己之下
				for (int j = r - 1; j >= 0; j--) {
					String priorcode = dm.getItemValue(j, codecolname);
					if (code.startsWith(priorcode + ".")) {
						dm.setItemValue(j, isleafcolname, "0");
						break;
					}
				}

				// 找自己的末级标志来
				boolean haschild = false;
				// Deleted rows are not counted as children. Any later non-deleted row starting
				// with code plus '.' makes this row a non-leaf.
				for (int j = r + 1; j < dm.getRowCount(); j++) {
					if (dm.getdbStatus(j) == DBTableModel.STATUS_DELETED)
						continue;
					String nextcode = dm.getItemValue(j, codecolname);
					if (nextcode.startsWith(code + ".")) {
						haschild = true;
						break;
					}
				}
				dm.setItemValue(r, isleafcolname, haschild ? "0" : "1");
				continue;
			}
			if (dm.getdbStatus(r) == DBTableModel.STATUS_DELETED) {
				// 找到父户，重新设置它的末级标志
				String code = dm.getItemValue(r, codecolname);
				int p = code.lastIndexOf(".");
				// A deleted top-level code, or one whose parent is not in the model, changes
				// nothing.
				if (p < 0)
					continue;
				String parentcode = code.substring(0, p);
				int fr = dm.searchColumnvalue(codecolname, parentcode);
				if (fr < 0)
					continue;

				// 看看父户有没有子户
				boolean haschild = false;
				// The parent becomes a leaf again only if no non-deleted descendant appears after
				// it in the sorted order.
				for (int j = fr + 1; j < dm.getRowCount(); j++) {
					if (dm.getdbStatus(j) == DBTableModel.STATUS_DELETED)
						continue;
					String nextcode = dm.getItemValue(j, codecolname);
					if (nextcode.startsWith(parentcode + ".")) {
						haschild = true;
						break;
					}
				}
				dm.setItemValue(fr, isleafcolname, haschild ? "0" : "1");
			}
		}
	}
}
