/*
 * Supplies a trading-unit picker over pub_company_v for the current account set, excluding rows
 * whose selfflag is 1 and showing usestatus as a text label. Three checkboxes narrow the list by
 * the supplier and customer flags. Each change schedules doQuery on the event thread, and
 * getOtherwheres reads the boxes to build the filter. Lookups started from the name column search
 * by code, and getDataAuthname returns a fixed authorization name.
 */
package com.callebex.tfn.base.hov;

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

public class ComHov extends SmartHovBase{
	public String getDefaultsql() {
				// nvl treats a null selfflag as 0, so only rows explicitly flagged 1 are dropped.
				return "Select companyid,companycode,companyname,opcode,(case usestatus " +
					" when 0  then '禁用'"+
					" when 1 then '正常'"+
				" end) usestatus from pub_company_v where nvl(selfflag,0)<>1 and accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid() +
				" order by companycode asc";
	}
	protected String getOtherwheres(){
		// Starts from an empty string instead of the base filter, so the result depends only on
		// the three boxes.
		String wheres = "";
		if (wheres.length()>0)
			wheres = wheres + " and ";
		// The non-trading box takes precedence: when it is checked, the supplier and customer
		// boxes are ignored.
		if (noncompanybox.isSelected()){
			wheres = wheres+" supplyflag =0 and customflag=0 ";
		}else {
			if (supplybox.isSelected() && !custombox.isSelected()){
				wheres = wheres + " supplyflag=1";
			}
			if (custombox.isSelected() && !supplybox.isSelected()){
				wheres = wheres + " customflag =1";
			}
			// Both boxes checked admits either flag. Neither box checked leaves the filter empty,
			// so no flag test applies.
			if (supplybox.isSelected() && custombox.isSelected()){
				wheres = wheres + " supplyflag=1 or customflag=1";
			}
		}
		return wheres;
	}	
	public Querycond getQuerycond() {
	       Querycond cond = new Querycond();	       
	       DBColumnDisplayInfo col = new  DBColumnDisplayInfo("companycode","varchar", "编码");
	       col.setUppercase(true);
	       Querycondline ql = new Querycondline(cond,col);
	       cond.add(ql);	       
	       col = new  DBColumnDisplayInfo("opcode","varchar", "助记码");
	       ql = new Querycondline(cond,col);
	       cond.add(ql);
	       col = new  DBColumnDisplayInfo("companyname","varchar", "名称");
	       col.setIsAllmatch(true);
	       ql = new Querycondline(cond,col);
	       cond.add(ql);
	       return cond;
	}

	/**
	 * The table shows code, mnemonic, name, status and ID. usestatus appears here but not in
	 * getColumns.
	 */
	protected TableModel createTablemodel() {		
		Vector colinfos = new Vector();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("companycode","varchar","编码");
		colinfos.add(col);
		col = new DBColumnDisplayInfo("opcode","varchar","助记码");
		colinfos.add(col);
		col = new DBColumnDisplayInfo("companyname","varchar","名称");
		colinfos.add(col);		
		col = new DBColumnDisplayInfo("usestatus","varchar","状态");
		colinfos.add(col);
		col = new DBColumnDisplayInfo("companyid","number","ID");
		colinfos.add(col);
		return new DBTableModel(colinfos);
	}
	
	public String getDesc() {
		return "选择单位";
	}
	
	public String[] getColumns(){
		return new String[] { "companyid", "companycode","companyname","opcode"};
	}
	
	/**
	 * A lookup invoked from companyname searches by companycode; other columns keep the base
	 * mapping.
	 */
	protected String getCondcolname(String invokecolname){
		if (invokecolname.equals("companyname"))
			return "companycode";
		return super.getCondcolname(invokecolname);
	}
	/**
	 * supplybox is supplier, custombox is customer and noncompanybox is non-trading. Every change
	 * re-runs the query.
	 */
	JCheckBox supplybox = new JCheckBox();
	JCheckBox custombox = new JCheckBox();
	JCheckBox noncompanybox = new JCheckBox();
	protected JPanel buildQuerypanel(Querycond querycond) {
		JPanel jp =  super.buildQuerypanel(querycond);
		jp.add(supplybox);
		supplybox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {	
		        // invokeLater defers the re-query until the current item event has finished
		        // dispatching; the other two boxes use the same pattern.
		        SwingUtilities.invokeLater(new Runnable(){
		        	public void run(){
		        		statechange();
		        	}});
			}
		});
		jp.add(new JLabel("供应商"));
		jp.add(custombox);
		custombox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {	
		        SwingUtilities.invokeLater(new Runnable(){
		        	public void run(){
		        		statechange();
		        	}});
			}
		});
		jp.add(new JLabel("客户"));
		jp.add(noncompanybox);
		noncompanybox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {	
		        SwingUtilities.invokeLater(new Runnable(){
		        	public void run(){
		        		statechange();
		        	}});
			}
		});
		jp.add(new JLabel("非客商"));
		return jp;
	}
	private void statechange(){
		doQuery();
	}
	
	//*************按编码授权时用******************************
	protected String getDataAuthname(){
			return "按单位编码授权";
	}

	public static void main(String args[]){
		ComHov hov = new ComHov();
		hov.showDialog(null,"select Unit");
		

	}	
}
