/*
 * Supplies a multi-row lookup of goods auxiliary attribute classes from pub_goods_auxclass. The
 * constructor turns off editing, every table column is read-only with the id marked as primary
 * key, and getOtherwheres limits rows to the current operator's account set. After each retrieve
 * the table selection is cleared, and isSelecttablerows returns false.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMultiHov;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.awt.HeadlessException;
import java.util.Vector;

import javax.swing.table.TableModel;

public class GoodsAuxClassMultHov extends CMultiHov {
	public GoodsAuxClassMultHov() throws HeadlessException {
		super();
		// Set after super() so that it overrides whatever the base constructor left in place.
		this.editable = false;

	}

	public String getDefaultsql() {
		return "select auxclassid,auxclasscode,auxclassname from pub_goods_auxclass order by auxclassid,auxclasscode";
	}

	@Override
	protected String getOtherwheres() {
		String wheres = super.getOtherwheres();
		// A base of "x=1" gives "x=1 and  accountsetid =5" for account set 5, and an empty base
		// gives " accountsetid =5".
		if (wheres.length() > 0) {
			wheres += " and ";
		}
		wheres += " accountsetid ="
				+ TUserinfo.getCurrentoperator().getAccountsetid();
		return wheres;
	}

	public Querycond getQuerycond() {

		Querycond querycond = new Querycond();

		DBColumnDisplayInfo colinfo = null;
		
		//大类编码
		colinfo = new DBColumnDisplayInfo("auxclasscode", "varchar", "编码",
				false);		
		colinfo.setUppercase(true);
		querycond.add(new Querycondline(querycond, colinfo));
		
		//大类名称
		colinfo = new DBColumnDisplayInfo("auxclassname", "varchar", "名称",
		true);
		querycond.add(new Querycondline(querycond, colinfo));

		
		return querycond;
	}

	protected TableModel createTablemodel() {
		java.util.Vector<DBColumnDisplayInfo> tablecolumndisplayinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo editor;
		
		editor = new DBColumnDisplayInfo("auxclasscode", "varchar", "编码",
				false);
		editor.setUppercase(true);
		editor.setReadonly(true);
		tablecolumndisplayinfos.add(editor);
		
		editor = new DBColumnDisplayInfo("auxclassname", "varchar", "名称",
				true);
		editor.setUppercase(true);
		editor.setReadonly(true);
		tablecolumndisplayinfos.add(editor);

		editor = new DBColumnDisplayInfo("auxclassid", "number", "ID", false);
		// The id is the only column flagged as a primary key.
		editor.setIspk(true);
		editor.setReadonly(true);
		tablecolumndisplayinfos.add(editor);
		
		return new DBTableModel(tablecolumndisplayinfos);
	}

	public String getDesc() {
		return "货品辅助属性大类选择";
	}

	public String[] getColumns() {
		return new String[] { "auxclasscode", "auxclassname" };
	}

	@Override
	protected void on_retrieved() {
		// Clearing comes after the base handling, so the retrieved rows are left with no row
		// selected.
		super.on_retrieved();
		table.clearSelectedrow();
	}

	protected boolean isSelecttablerows() {
		return false;
	}

}
