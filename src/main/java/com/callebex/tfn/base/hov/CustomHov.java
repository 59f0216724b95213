/*
 * Supplies a customer picker over pub_customer_v for the current account set, showing status as a
 * text label, with a checkbox to include disabled customers. getOtherwheres combines the base
 * filter with the status test and passes the result through ClientAuthUtils.addcompanyauth before
 * returning it. The search fields are code, mnemonic and name.
 */
package com.callebex.tfn.base.hov;

import com.callebex.auth.client.enginer.ClientAuthUtils;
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

public class CustomHov extends SmartHovBase{
	/**
	 * Every column except opcode is built with the four-argument constructor passing true.
	 */
	protected TableModel createTablemodel() {		
		Vector colinfos = new Vector();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("customcode","varchar","编码",true);
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("opcode","varchar","助记码");
		colinfos.add(col);
		col = new DBColumnDisplayInfo("customname","varchar","名称",true);
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("settlemodeid","number","结算方式",true);
		colinfos.addElement(col);		
		col = new DBColumnDisplayInfo("contactman","varchar","联系人",true);
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("telephone","varchar","联系电话",true);
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("usestatus","varchar","状态",true);
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("customid","number","ID",true);
		colinfos.addElement(col);
		return new DBTableModel(colinfos);
	}
	public String getDefaultsql() {
		return "select customid,customcode,opcode,customname,settlemodeid,contactman,telephone,(case usestatus " +
		" when 0  then '禁用'"+
		" when 1 then '正常'"+
	" end) usestatus from pub_customer_v  where accountsetid="+TUserinfo.getCurrentoperator().getAccountsetid() +" order by customcode asc";
	}
	protected String getOtherwheres(){
		// Example: base filter "x=1" with the box unchecked gives "x=1 and usestatus =1" before
		// the authorization step. With an empty base filter, the status test stands alone.
		String wheres =  super.getOtherwheres();
		if (wheres.length() >0)
			wheres = wheres + " and ";
		if (stopbox.isSelected()){ //含禁用
        	wheres = wheres + " usestatus in (0,1)" ;
        }else{
                wheres = wheres + " usestatus =1"  ;  //只有正常状态
        }
		// Whatever addcompanyauth returns for the combined text becomes the final filter.
		return ClientAuthUtils.addcompanyauth(wheres);
	}	
	/**
	 * No listener is attached, so the box takes effect only when the next query calls
	 * getOtherwheres.
	 */
	JCheckBox stopbox = new JCheckBox();
	protected JPanel buildQuerypanel(Querycond querycond) {
		JPanel jp =  super.buildQuerypanel(querycond);
		jp.add(stopbox);
		jp.add(new JLabel("含禁用"));
	    return jp;
	}

	/**
	 * usestatus is shown in the table but not listed here.
	 */
	public String[] getColumns(){
		return new String[] { "customid", "customcode","opcode","customname","settlemodeid","telephone","contactman"};
	}
	public String getDesc() {
		return "选择客户";
	}
	public Querycond getQuerycond() {
	       Querycond cond = new Querycond();
	       // Unlike the code fields of the other pickers here, this one is not set to uppercase.
	       DBColumnDisplayInfo col = new  DBColumnDisplayInfo("customcode","varchar", "编码");
	       Querycondline ql = new Querycondline(cond,col);
	       cond.add(ql);	       
	       col = new  DBColumnDisplayInfo("opcode","varchar", "助记码");
	       ql = new Querycondline(cond,col);
	       cond.add(ql);
	       col = new  DBColumnDisplayInfo("customname","varchar", "名称");
	       col.setIsAllmatch(true);
	       ql = new Querycondline(cond,col);
	       cond.add(ql);
	       return cond;
	}
	
	//*************按编码授权时用******************************
	protected String getDataAuthname(){
			return "按单位编码授权";
	}

	public static void main(String args[]){
		CustomHov hov = new CustomHov();
		hov.showDialog(null,"select custom");		

	}
}
