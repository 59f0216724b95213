/*
 * Lists the asset change records that have clearflag 1 and usestatus 3 for one accounting period,
 * for the caller's account set. onProcess reads the period and four grouping flags from the first
 * row of the request's second command. It turns the flags into sort columns on the t_fa_changed_v
 * view and runs the select. It then flips the sign of two value columns and replies with "+OK"
 * followed by the result table.
 */
package com.callebex.tfn.faserver.book;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlOrdercolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class ClearQueryDbprocess extends SmartBaseProcessor{

	protected String getSmartCommand(){	
		return "FA:查询处理情况表";
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception{		
		DataCommand dc			= (DataCommand)req.commandAt(1);
		DBTableModel conddm		= dc.getDbmodel();
		String accyear 			= conddm.getItemValue(0, "accyear");
		String accmonth 		= conddm.getItemValue(0, "accmonth");
		String isclass 			= conddm.getItemValue(0, "classflag");
		String isdept 			= conddm.getItemValue(0, "deptflag");
		String ischangetype 	= conddm.getItemValue(0, "changetypeflag");
		String isplace 			= conddm.getItemValue(0, "placeflag");
		SqlSelect select 		= new SqlSelect("t_fa_changed_v");
		select.addSelectcolumn("*");
		// Each flag equal to "1" adds one sort key, in this fixed order, and changedate is always
		// the last key; for example classflag=1 and placeflag=1 with the other flags "0" sorts by
		// classid, placeid, changedate.
		if(isclass.equals("1"))	select.ordercolumns.add(new SqlOrdercolumn("classid")); 
		if(isdept.equals("1"))	select.ordercolumns.add(new SqlOrdercolumn("usedept"));
		if(ischangetype.equals("1")) select.ordercolumns.add(new SqlOrdercolumn("changetypeid"));  
		if(isplace.equals("1")) select.ordercolumns.add(new SqlOrdercolumn("placeid"));
		select.ordercolumns.add(new SqlOrdercolumn("changedate"));
		// The account set is taken from the session user rather than from the request's condition
		// row.
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		select.where.addSubcond(new SqlWheresubcond("clearflag","=","1",0));	
		select.where.addSubcond(new SqlWheresubcond("usestatus","=","3",0));	
		DBTableModel dbmodel 	= SqlExecHelper.doSelect(con, select);
		// 取反显示
		for(int row = 0 ; row < dbmodel.getRowCount() ; row++)  {
			// Each row's two adjusted values are replaced by 0 minus the stored value, rounded to
			// 2 places, so a stored -1500 is sent as 1500.00.
			dbmodel.setItemValue(row, "adjoriginalvalue", 
					DecimalHelper.sub("0", dbmodel.getItemValue(row,"adjoriginalvalue"), 2));
			dbmodel.setItemValue(row, "adjalreadyvalue", 
					DecimalHelper.sub("0", dbmodel.getItemValue(row,"adjalreadyvalue"), 2));
		}
		DataCommand resultDc	= new DataCommand();
		resultDc.setDbmodel(dbmodel);
		// The reply carries the status string first and the data command second.
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(resultDc);
	}

}
