/*
 * Supplies a lookup of manufacturers from t_busi_factory for the current operator's account set,
 * ordered by code. The table model and getColumns cover code, name and id. The search lines take
 * an upper-cased code and an all-match name, and getCondcolname maps factory name lookups onto the
 * factory code. buildQuerypanel adds the stopbox check box and its label to the panel returned by
 * the base class.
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

public class FactoryHov extends SmartHovBase {

	protected TableModel createTablemodel() {
		java.util.Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;

		/** 编码 */
		col = new DBColumnDisplayInfo("factorycode", "varchar", "编码");
		colinfos.addElement(col);
		
		/** 名称 */
		col = new DBColumnDisplayInfo("factoryname", "varchar", "名称");
		colinfos.addElement(col);

		/** ID */
		col = new DBColumnDisplayInfo("factoryid", "number", "ID");
		colinfos.addElement(col);
		
		return new DBTableModel(colinfos);
	}

	public String getDefaultsql() {
		// The account set id is read on each call, so the query follows the operator who is
		// current at call time.
		return "select factoryid,factorycode,factoryname from t_busi_factory where accountsetid="+TUserinfo.getCurrentoperator().getAccountsetid()+" order by factorycode asc";
	}

	public String getDesc() {
		return "选择生产厂家";
	}

	public Querycond getQuerycond() {
		Querycond cond = new Querycond();

		/** 编码 */
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("factorycode", "varcher", "编码");
		col.setUppercase(true);
		Querycondline ql = new Querycondline(cond, col);
		cond.add(ql);
		
		col = new DBColumnDisplayInfo("factoryname", "varchar", "名称");
		
		col.setIsAllmatch(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);

		return cond;
	}

	@Override
	protected String getCondcolname(String invokecolname) {
		// Factory names are resolved by code, and other columns use the base mapping.
		if (invokecolname.equals("factoryname")) {
			return "factorycode";
		}
		return super.getCondcolname(invokecolname);
	}
	
	JCheckBox stopbox = new JCheckBox();
	public String[] getColumns() {
		return new String[] { "factorycode", "factoryid", "factoryname" };
	}
	
	@Override
	protected JPanel buildQuerypanel(Querycond querycond) {
		// The base panel is built first, and then the check box and its label are appended to it.
		JPanel jp = super.buildQuerypanel(querycond);
		jp.add(stopbox);
		jp.add(new JLabel("含禁用"));		
		return jp;
	}

	public static void main(String[] args) {
		FactoryHov hov = new FactoryHov();

		hov.showDialog(null, "select Factory");

	}


}
