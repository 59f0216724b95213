/*
 * Supplies an employee lookup over pub_employee_v for the current operator's account set,
 * including each employee's department id and name. The table model, the default query and the
 * search lines for code, mnemonic and name all draw on the same view columns. getOtherwheres
 * appends a usestatus filter driven by the stopbox check box that buildQuerypanel adds to the
 * query panel. getCondcolname maps an employee name lookup onto the code column.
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

public class EmpHov extends SmartHovBase {

	protected TableModel createTablemodel() {
		java.util.Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		/** 代码 */
		col = new DBColumnDisplayInfo("employeecode", "varchar", "编码");
		colinfos.add(col);
		/** 助记码 */
		col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
		colinfos.add(col);
		/** 姓名 */
		col = new DBColumnDisplayInfo("employeename", "varchar", "姓名");
		colinfos.add(col);
		/** 部门 */
		col = new DBColumnDisplayInfo("deptname", "varchar", "部门");
		colinfos.add(col);
		
		/**使用状态*/
		col = new DBColumnDisplayInfo("usestatus", "varchar", "状态");
		colinfos.add(col);
		col = new DBColumnDisplayInfo("employeeid", "number", "人员ID");
		colinfos.add(col);

		col = new DBColumnDisplayInfo("deptid", "number", "部门ID");
		colinfos.add(col);
		
		
		return new DBTableModel(colinfos);
	}

	public String getDefaultsql() {
		// Status 0 becomes '禁用' and 1 becomes '正常'. The account set id is read from the current
		// operator each time the statement is requested.
		return "Select employeeid,opcode,employeecode,employeename,deptid,deptname,(case usestatus  when 0  then '禁用' when 1 then '正常' end) usestatus from pub_employee_v "+"where accountsetid ="+TUserinfo.getCurrentoperator().getAccountsetid()+" order by employeecode asc";
	}

	
	@Override
	protected String getOtherwheres() {
		String wheres = super.getOtherwheres();
		if (wheres.length() > 0) {
			wheres += " and ";
		}
		// Ticked admits disabled (0) and normal (1) rows, and unticked keeps only usestatus 1. The
		// text is rebuilt on each call, so toggling the box changes the result of the next call.
		if (stopbox.isSelected()) {
			wheres += " usestatus in (0,1)";
		} else {
			wheres += " usestatus =1";
		}
		return wheres;
	}

	public Querycond getQuerycond() {

		Querycond cond = new Querycond();
		
		
		/** 编码 */
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("employeecode",
				"varchar", "编码");
		// Code input is upper-cased and the name line is flagged with setIsAllmatch. The mnemonic
		// line has neither flag.
		col.setUppercase(true);
		Querycondline ql = new Querycondline(cond, col);
		cond.add(ql);

		/** 助记码 */
		col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
		ql = new Querycondline(cond, col);
		cond.add(ql);

		/** 姓名 */
		col = new DBColumnDisplayInfo("employeename", "varchar", "姓名");
		col.setIsAllmatch(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);

		return cond;
	}

	/**
	 * Unlike the lookup's key columns alone, this list also carries the department columns and
	 * usestatus, seven names in all.
	 */
	public String[] getColumns() {
		return new String[] { "employeeid", "opcode", "employeename",
				"employeecode" ,"deptid","deptname","usestatus"};
	}

	public String getDesc() {
		return "选择人员";
	}
	
	JCheckBox stopbox = new JCheckBox();	
	@Override
	protected JPanel buildQuerypanel(Querycond querycond) {
		JPanel jp = super.buildQuerypanel(querycond);
		jp.add(stopbox);
		jp.add(new JLabel("含禁用"));	
		return jp;
	}

	
	
	@Override
	protected String getCondcolname(String invokecolname) {
		if (invokecolname.equals("employeename")) {
			return "employeecode";
		}
		return super.getCondcolname(invokecolname);
	}
	
	@Override
	protected String getDataAuthname() {
		return "按职员编码授权";
	}
}
