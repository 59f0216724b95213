/*
 * Supplies a department lookup over pub_dept_v for the current operator's account set, ordered by
 * code. createTablemodel defines the displayed columns, getDefaultsql builds the query text, and
 * getQuerycond builds search lines for code, mnemonic and name. buildQuerypanel places the stopbox
 * check box on the query panel and getOtherwheres reads it, so the status filter follows the box
 * at the moment the conditions are built. getCondcolname sends name lookups to the code column.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;
import com.callebex.smart.hov.SmartHovBase;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

public class DeptHov extends SmartHovBase {

	protected TableModel createTablemodel() {
		java.util.Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		/** 代码 */
		col = new DBColumnDisplayInfo("companycode", "varchar", "编码");
		colinfos.add(col);
		/** 助记码的 */
		col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
		colinfos.add(col);
		/** 名称 */
		col = new DBColumnDisplayInfo("companyname", "varchar", "名称");
		colinfos.add(col);
		
		/**使用状态*/
		col = new DBColumnDisplayInfo("usestatus", "varchar", "状态");
		colinfos.add(col);
		
		/** 主ID */
		col = new DBColumnDisplayInfo("companyid", "number", "ID");
		colinfos.add(col);
		return new DBTableModel(colinfos);
	}

	public String getDefaultsql() {
	
		// The account set id is concatenated in on every call, so the text follows whichever
		// operator is current. Status values other than 0 and 1 come back null.
		return "Select companyid,opcode,companycode,companyname ,(case usestatus  when 0  then '禁用' when 1 then '正常' end) usestatus  from pub_dept_v where " +
		 " accountsetid ="+ TUserinfo.getCurrentoperator().getAccountsetid() + " order by companycode asc";
	}

	
	@Override
	protected String getOtherwheres() {
		String wheres = super.getOtherwheres();
		// The conjunction is added only after a non-empty inherited clause. A base of "a=1" gives
		// "a=1 and  usestatus =1", and an empty base gives just " usestatus =1".
		if (wheres.length() > 0) {
			wheres += " and ";
		}
		if (stopbox.isSelected()) {
			wheres += " usestatus in (0,1)";
		} else {
			wheres += " usestatus =1";
		}
		return wheres;
	}

	public Querycond getQuerycond() {

		Querycond cond = new Querycond();
		
		
		/** 代码 */
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("companycode",
				"varchar", "编码");
		col.setUppercase(true);
		Querycondline ql = new Querycondline(cond, col);
		cond.add(ql);

		/** 助记码的 */
		col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
		ql = new Querycondline(cond, col);
		cond.add(ql);

		/** 名称 */
		col = new DBColumnDisplayInfo("companyname", "varchar", "名称");
		col.setIsAllmatch(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);

		return cond;
	}

	public String[] getColumns() {
		return new String[] { "companyid", "opcode", "companycode",
				"companyname" };
	}

	public String getDesc() {
		return "选择部门";
	}

	@Override
	protected String getCondcolname(String invokecolname) {
		if (invokecolname.equals("companyname")) {
			return "companycode";
		}
		return super.getCondcolname(invokecolname);
	}
	/**
	 * Starts unticked, so by default only rows with usestatus 1 are returned.
	 */
	JCheckBox stopbox = new JCheckBox();	
	@Override
	protected JPanel buildQuerypanel(Querycond querycond) {
		JPanel jp = super.buildQuerypanel(querycond);
		jp.add(stopbox);
		jp.add(new JLabel("含禁用"));	
		return jp;
	}

	@Override
	protected String getDataAuthname() {
		return "按部门编码授权";
	}
	
	public static void main(String[] args) {
		DeptHov hov = new DeptHov();

		hov.showDialog(null, "select dept");

	}

}
