/*
 * Returns the fixed asset cards that match a filter form. onProcess reads the period, code prefix,
 * class, change type, department, use status and an init flag from the first row of the request's
 * second command. getCardDbmodel turns these into one select on t_fa_card_v, and the reply is
 * "+OK" followed by the result table.
 */
package com.callebex.tfn.faserver.book;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class ListQueryDbprocess extends SmartBaseProcessor{

	protected String getSmartCommand(){		
		return "FA:查询固定资产清单";
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception{
		DataCommand dc			= (DataCommand)req.commandAt(1);
		DBTableModel conddm		= dc.getDbmodel();
		String accyear 			= conddm.getItemValue(0, "accyear");
		String accmonth 		= conddm.getItemValue(0, "accmonth");
		String gdzccode 		= conddm.getItemValue(0, "gdzccode");
		String classid 			= conddm.getItemValue(0, "classid");
		String changetypeid 	= conddm.getItemValue(0, "changetypeid");
		String deptid 			= conddm.getItemValue(0, "deptid");
		String usestatus 		= conddm.getItemValue(0, "usestatus");
		String init 		    = conddm.getItemValue(0, "init");// 1为原始数据录入状态 
		// The account set comes from the session user, not from the condition row.
		DBTableModel resultdm 	= getCardDbmodel(con,userinfo.getAccountsetid(),
				accyear,accmonth,gdzccode,deptid,classid,changetypeid,usestatus,init);
		DataCommand dcx 		= new DataCommand();
		dcx.setDbmodel(resultdm);
		resp.addCommand(new StringCommand("+OK"));		
		resp.addCommand(dcx);	
	}
	
	private DBTableModel getCardDbmodel(Connection con,String accountsetid,String accyear,String accmonth,
			String gdzccode,String deptid,String classid,String changetypeid,String usestatus,String init) throws Exception{
		
		SqlSelect select	= new SqlSelect("t_fa_card_v a");
		select.addSelectcolumn("*");
		select.where("a.accountsetid",accountsetid);
		// With init "1", the select matches cards whose accyear and accmonth are null or 0, and
		// the requested period is ignored. Any other value filters on the exact year and month.
		if(init.equals("1")) {// 查询原始录入状态
			select.where("nvl(a.accyear,0)","0");
			select.where("nvl(a.accmonth,0)", "0");
		}else{
			select.where("a.accyear",accyear);
			select.where("a.accmonth",accmonth);
		}
		// Each optional filter applies only when its value is non-empty. The code is matched as a
		// prefix, so "0102" matches "010203".
		if(gdzccode.length() > 0)select.where.addSubcond(new SqlWheresubcond("a.gdzccode","like",gdzccode+"%",1));
		if(classid.length() > 0)select.where("a.classid",classid);
		if(changetypeid.length() > 0) select.where("a.changetypeid",changetypeid);
		if(usestatus.length() > 0) select.where("a.usestatus",usestatus);
		// 部门在关联表中体现 使用存在的方法
		if(deptid.length() > 0) {
			// Department assignments live in t_fa_card_dept, so the department is tested with an
			// EXISTS subquery that selects 1 for the card and deptid. This filters cards without
			// adding rows to the result.
			SqlSelect sel	= new SqlSelect("t_fa_card_dept b");
			sel.addSelectcolumn("1");
			sel.where.addSubcond(new SqlWheresubcond("b.cardid","=","a.cardid",9));
			sel.where("b.deptid",deptid);
			SqlWhereExistsub sub = new SqlWhereExistsub();
			sub.setSubSelect(sel);
			select.where.addExistsub(sub);
		}
		// Results are sorted ascending by asset code.
		select.orderAsc("a.gdzccode");
		return SqlExecHelper.doSelect(con, select);
	}
	
}
