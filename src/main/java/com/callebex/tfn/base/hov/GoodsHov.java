/*
 * Single-goods lookup over pub_goods_v for the current account set, sorted by goodscode. Users
 * search by code, mnemonic code or name. The grid shows code, mnemonic, name and ID, and keeps the
 * store, unit and location columns hidden. getOtherwheres adds a use-status filter driven by the
 * stopbox check box, which buildQuerypanel places on the search panel; toggling the box reruns the
 * query. The combined condition is then passed through ClientAuthUtils.addGoodsAuth.
 */
package com.callebex.tfn.base.hov;

import com.callebex.auth.client.enginer.ClientAuthUtils;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;
import com.callebex.smart.hov.SmartHovBase;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class GoodsHov extends SmartHovBase {

	public GoodsHov() {
	}

	public String getDefaultsql() {
		return "select goodsid,goodsname,opcode,goodscode,goodstype,unit,unitid,storeid,storename,posid,posno from pub_goods_v  where accountsetid ="+TUserinfo.getCurrentoperator().getAccountsetid()+" order by goodscode asc";
	}
	@Override
	protected String getOtherwheres() {
		// length() is called on the base condition, so it must not be null. With a base condition
		// of goodscode like 'A%' and the box cleared, the text before authorization is goodscode
		// like 'A%' and  usestatus =1.
		String wheres=super.getOtherwheres();
		if(wheres.length()>0)
			wheres+=" and ";
		// 勾选"含禁用"时包含禁用的货品
		if(stopbox.isSelected()){
			wheres+=" usestatus in (0,1)";
		}else{
			wheres+=" usestatus =1";
		}
		// The string returned by addGoodsAuth, not wheres itself, is the condition this method
		// yields.
		return ClientAuthUtils.addGoodsAuth(wheres);
	}
	
	@Override
	public String[] getColumns() {
		// Matches the select list of getDefaultsql name for name, including the columns that
		// createTablemodel hides.
		return  new String[]{"goodsid","goodsname","opcode","goodscode","goodstype","unit","unitid","storeid","storename","posid","posno"};
	}

	public Querycond getQuerycond() {
		Querycond cond = new Querycond();
		// 初始化查询表单
		DBColumnDisplayInfo col = null;
		Querycondline ql = null;
		// --------添加查询控件--------
		col = new DBColumnDisplayInfo("goodscode", "varchar","编码");
		col.setUppercase(true);//首先将转换成大写，查询时也将转换成大写
		ql = new Querycondline(cond, col);
		cond.add(ql);
		col = new DBColumnDisplayInfo("opcode", "varchar","助记码");
		ql = new Querycondline(cond, col);
		cond.add(ql);
		col = new DBColumnDisplayInfo("goodsname", "varchar", "名称");
		col.setIsAllmatch(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);
		return cond;
	}

	protected TableModel createTablemodel() {
		Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		// ----添加表控件----
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("goodscode", "varchar", "编码");
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
		colinfos.add(col);
		
		col = new DBColumnDisplayInfo("goodsname", "varchar", "名称");
		colinfos.addElement(col);

		col = new DBColumnDisplayInfo("goodstype", "varchar", "规格");
		// Hidden columns stay in the model, so each row still carries their values.
		col.setHide(true);
		colinfos.addElement(col);
		
		col = new DBColumnDisplayInfo("unit", "varchar", "基本单位");
		col.setHide(true);
		colinfos.addElement(col);
		
		col = new DBColumnDisplayInfo("storename", "varchar", "仓库");
		col.setHide(true);
		colinfos.addElement(col);
		
		col = new DBColumnDisplayInfo("unitid", "number", "基本单位ID");
		col.setHide(true);
		colinfos.addElement(col);
		
		col = new DBColumnDisplayInfo("storeid", "number", "仓库ID");
		col.setHide(true);
		colinfos.addElement(col);
		
		col = new DBColumnDisplayInfo("posid", "number", "货位ID");
		col.setHide(true);
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("posno", "number", "货位");
		col.setHide(true);
		colinfos.addElement(col);
		// --id--
		col = new DBColumnDisplayInfo("goodsid", "number", "ID");
		colinfos.addElement(col);

		return new DBTableModel(colinfos);
	}

	public String getDesc() {
		return "选择货品";
	}
	@Override
	protected String getCondcolname(String invokecolname) {
		// A search started from the goodsname column is redirected to the goodscode condition; any
		// other column falls back to the base mapping.
		if(invokecolname.equals("goodsname")){
			return "goodscode";
		}
		return super.getCondcolname(invokecolname);
	}
	
	/**
	 * Created with the instance, so getOtherwheres can read it even before buildQuerypanel has
	 * added it to a panel. It starts unchecked, which limits results to usestatus 1.
	 */
	JCheckBox stopbox=new JCheckBox();
	@Override
	protected JPanel buildQuerypanel(Querycond querycond) {
		 JPanel jp=super.buildQuerypanel(querycond);
		 jp.add(stopbox);
		 stopbox.addItemListener(new ItemListener(){
			 public void itemStateChanged(ItemEvent e){
				 // The requery is posted with invokeLater, so doQuery runs after the current item
				 // event has been handled.
				 SwingUtilities.invokeLater(new Runnable(){
					 public void run(){
						 statechange();
					 }
				 });
			 }
		 });
		 jp.add(new JLabel("含禁用"));
		return jp;
	}
	private void statechange() {
		doQuery();
	}
	
	 
	@Override
	protected String getDataAuthname() {
		return "按货品编码授权";
	} 

	/**
	 * Standalone entry point with no parent window. getDefaultsql reads the current operator from
	 * TUserinfo, so one must be set.
	 */
	public static void main(String args[]) {
		GoodsHov hov = new GoodsHov();
		hov.showDialog(null, "select Goods");
	}
}
