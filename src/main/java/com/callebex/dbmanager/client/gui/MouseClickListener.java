/*
 * Handles clicks on the picker button beside an edit field. The click picks one of three lists to
 * build: reference tables, related columns or referenced primary-key columns. The choice depends
 * on whether tabname is null and mark is empty. Each builder fills a candidate vector from the
 * frame's models or from server queries and shows a selection dialog. When that dialog reports
 * isok, its result is written into the text field.
 */
package com.callebex.dbmanager.client.gui;

import com.callebex.dbmanager.client.dbmodel.SysForeignKeyTableModel;
import com.callebex.dbmanager.client.dbmodel.SysIndexTableModel;
import com.callebex.dbmanager.client.dbmodel.SysPKTableModel;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;

public class MouseClickListener extends MouseAdapter {
	private MainFrame frame = null;
	JTextField editComponent;
	private String tabname = "";
	private String mark = "";
	/**
	 * Filter used by relatedColSelect: 0 offers every non-key column, 1 skips columns found in the
	 * index model, 3 skips those found in the foreign-key model. Any other value, including the
	 * default 11 kept by the mark constructor, offers none of them.
	 */
	private int type = 11;

	public MouseClickListener(MainFrame mainFrame, JTextField textfield,
			String tablename, int i) {
		frame = mainFrame;
		editComponent = textfield;
		tabname = tablename;
		type = i;
	}

	public MouseClickListener(MainFrame mainFrame, JTextField textfield,
			String tablename, String mark) {
		editComponent = textfield;
		tabname = tablename;
		frame = mainFrame;
		this.mark = mark;
	}

	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		Vector<String> cols = new Vector<String>();
		// 外键信息中的外键列或引用列点击右边的按钮。
		if ("".equals(mark) == false && tabname == null) {
			refColSelect(cols);
		}
		// 表和视图信息中的关联列点击右边的按钮。
		if (tabname != null && "".equals(mark) == true) {
			relatedColSelect(cols);
		}
		// 外键信息中的引用表点击右边的按钮。
		if (tabname == null && "".equals(mark) == true) {
			refTable(cols);
		}
	}

	/*
	 * 外键信息中的引用表点击右边的按钮
	 * 
	 * @param cols
	 */
	private void refTable(Vector<String> cols) {
		ClientRequest cr = new ClientRequest("dbmanager-查找所有表");
		try {
			ServerResponse sr = SendHelper.sendRequest(cr);
			if (sr.getCommand().startsWith("+OK")) {
				DataCommand data = (DataCommand) sr.commandAt(1);
				DBTableModel db = data.getDbmodel();
				for (int row = 0; row < db.getRowCount(); row++) {
					cols.add(db.getItemValue(row, "tablename"));
				}
				// Removes the table selected in the left table, so that table is not offered as a
				// reference target.
				cols.remove(frame
						.getModel().systablemodel
						.getItemValue(
								frame.getLefttable()
								.getSelectedRow(),
								"tablename"));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		SelectTableDialog diag = new SelectTableDialog(frame, cols);// 显示可选表名的对话框
		diag.pack();
		diag.setVisible(true);

		// The text field changes only when the dialog was confirmed; otherwise its value stays as
		// it was.
		if (diag.isok) {
			String values = diag.getresult();// 取出选择结果
			editComponent.setText(values);
		}
	}

	/*
	 * 表和视图信息中的关联列点击右边的按钮
	 * 
	 * @param cols
	 */
	private void relatedColSelect(Vector<String> cols) {
		DBTableModel columnmodel = frame.getSyscolumntablemodel();// 取出在列信息表的模型
		// Key columns come from the first primary-key row split on commas; for example "id,code"
		// excludes both id and code.
		String[] pkcol = frame.getModel().syspktablemodel.getItemValue(0,
				"cols").split(",");// 取出主键列
		SysForeignKeyTableModel sysforeignkeytablemodel = frame.getModel().sysforeignkeytablemodel;// 取出在外键表的模型
		SysIndexTableModel sysindextablemodel = frame.getModel().sysindextablemodel;// 取出在索引表的模型
		SysPKTableModel syspktablemodel = frame.getModel().syspktablemodel;
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < pkcol.length; i++) {
			list.add(pkcol[i]);
		}
		for (int rownum = 0; rownum < columnmodel.getRowCount(); rownum++) {
			String itemValue = columnmodel.getItemValue(rownum, "colname");// 取出第rownum行的列名
			if (itemValue.length() > 0 && list.contains(itemValue) == false) {// 列名不为空且不是主键列
				if (type == 3) {
					int r = sysforeignkeytablemodel.searchColumnvalue("col",
							itemValue);// 在外键表中的col字段查找itemvalue值，并返回行数
					// searchColumnvalue returns -1 when no row holds the value, so only columns
					// absent from the foreign-key model are offered.
					if (r == -1) {
						cols.add(itemValue);
					}
				}
				if (type == 0) {// 查找结果不影响，列总是加入
					sysindextablemodel.searchColumnvalue("cols", itemValue);
					cols.add(itemValue);
				}
				if (type == 1) {// 在索引表中的cols字段查找itemvalue值，并返回行数
					int r = sysindextablemodel.searchColumnvalue("cols",
							itemValue);
					if (r == -1) {
						cols.add(itemValue);
					}
				}
			}
		}
		// The field's current non-empty text is also offered, so the existing choice stays
		// selectable.
		if (editComponent.getText() != null
				&& editComponent.getText().length() != 0)
			cols.add(editComponent.getText());
		SelectDialog diag = new SelectDialog(frame, cols);// 显示可选列名的对话框
		diag.pack();
		diag.setVisible(true);
		if (diag.isok) {
			String values = diag.getresult();// 取出选择结果
			editComponent.setText(values);
		}
	}

	/*
	 * 外键信息中的外键列或引用列点击右边的按钮
	 * 
	 * @param cols
	 */
	private void refColSelect(Vector<String> cols) {
		DBTableModel columnmodel = frame.getSyscolumntablemodel();// 取出在列信息表的模型
		DBTableModel foreignkeymodel = frame.getSysForeignKeymodel();// 取出外键信息表的模型
		int r = frame.getFktable().getSelectedRow();// 取出外键信息表的选择行
		String tablename = foreignkeymodel.getItemValue(r, "reftable");// 取出当前选择行的引用表
		String type = "";// 用来紧接着的查询语句判断
		// type是用来做判断是数字还是字符型或其他
		for (int rownum = 0; rownum < columnmodel.getRowCount(); rownum++) {
			String itemValue = columnmodel.getItemValue(rownum, "colname");// 取出第rownum行的列名
			if (foreignkeymodel.getItemValue(r, "col") != null
					&& foreignkeymodel.getItemValue(r, "col").equals(itemValue)) {
				// 如果外键表的col列值不为空，并且该值和itemValue值相等的话
				type = columnmodel.getItemValue(rownum, "data_type");
			}
		}
		RemoteSelectHelper rsh = new RemoteSelectHelper("sys_pk");
		rsh.addparam("tablename", tablename);
		try {
			DBTableModel db = rsh.select();

			for (int rownum = 0; rownum < db.getRowCount(); rownum++) {// 引用表的主键列,类型相同的才可选
				String pkcolnames = db.getItemValue(rownum, "cols");
				// A comma after the first character marks a composite key, for example "a,b"; the
				// throw ends the scan, is caught below, and the dialog still opens with whatever
				// was collected.
				if (pkcolnames.indexOf(',') > 0) {
					throw new Exception("引用列是联合主键，错误");
				} else {
					rsh = new RemoteSelectHelper("sys_column_cn");
					rsh.addparam("colname", pkcolnames);
					rsh.addparam("tablename", tablename);
					DBTableModel coldb = rsh.select();
					// The type is taken from the first row returned by the column lookup for that
					// key column.
					if (type.equals(coldb.getItemValue(0, "data_type"))) {
						cols.add(pkcolnames);
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		SelectTableDialog diag = new SelectTableDialog(frame, cols);// 显示给定的vector
		diag.pack();
		diag.setVisible(true);
		if (diag.isok) {
			String values = diag.getresult();// 取出选择结果
			editComponent.setText(values);
		}
	}

}
