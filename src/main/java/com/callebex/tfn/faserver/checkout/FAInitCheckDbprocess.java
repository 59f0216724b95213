/*
 * Serves the fixed-asset opening check for the account set of the calling user. It totals the
 * initial card amounts per ledger account three ways: asset original value, accumulated amount and
 * todec amount. It pairs each total with that account's ledger opening balance, read by
 * getGlBalanceDBmodel for month 1 of the year in system parameter GL.01. The reply is a success
 * string followed by three data models in that fixed order, each with accountid, beginvalue and
 * glbalance, so the two totals can be compared per account.
 */
package com.callebex.tfn.faserver.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class FAInitCheckDbprocess extends SmartBaseProcessor {

	protected String getSmartCommand() {
		return "FA:固定资产期初检查";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,ClientRequest req, ServerResponse resp) throws Exception {
		String accountsetid = userinfo.getAccountsetid();
		String accyear = SysparamHelper.getParamValue(con,"GL.01",accountsetid);//期初年份
		// accmonth is passed down, but getGlBalanceDBmodel selects the same column on both
		// branches and filters on month 1, so its value does not change the result.
		String accmonth = SysparamHelper.getParamValue(con,"GL.02",accountsetid);
		DBTableModel gdzcAccdm = this.getAccountidDbmodel(con,"1",accountsetid);
		this.setAccountDbmodelValue(con,gdzcAccdm,accyear,accmonth,accountsetid);
		DBTableModel depreAccdm = this.getAccountidDbmodel(con,"2",accountsetid);
		this.setAccountDbmodelValue(con,depreAccdm,accyear,accmonth,accountsetid);
		DBTableModel todecAccdm = this.getAccountidDbmodel(con,"3",accountsetid);
		this.setAccountDbmodelValue(con,todecAccdm,accyear,accmonth,accountsetid);
		DataCommand dc1 = new DataCommand();
		DataCommand dc2 = new DataCommand();
		DataCommand dc3 = new DataCommand();
		dc1.setDbmodel(gdzcAccdm);
		dc2.setDbmodel(depreAccdm);
		dc3.setDbmodel(todecAccdm);
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dc1);
		resp.addCommand(dc2);
		resp.addCommand(dc3);
		con.commit();
	}
	/**
	 * accountflag 1, 2 or 3 selects which card account column is grouped on and which amount is
	 * summed. nvl counts a missing amount as 0, and each account gives one row. glbalance starts
	 * as the constant 0 until setAccountDbmodelValue overwrites it.
	 */
	private DBTableModel getAccountidDbmodel(Connection con,String accountflag,String accountsetid) throws Exception {
		SqlSelect jselect = new SqlSelect("t_fa_card");
		if (accountflag.equals("1")){
			jselect.addSelectcolumn("gdzcaccountid accountid");
			jselect.addSelectcolumn("sum(nvl(originalvalue,0)) beginvalue");
			jselect.groupcolumns.add(new SqlGroupcolumn("gdzcaccountid")); 
		}else if (accountflag.equals("2")) {
			jselect.addSelectcolumn("depreaccountid accountid");
			jselect.addSelectcolumn("sum(nvl(alreadyvalue,0)) beginvalue");
			jselect.groupcolumns.add(new SqlGroupcolumn("depreaccountid")); 
		}else if (accountflag.equals("3")){
			jselect.addSelectcolumn("todecaccountid accountid");
			jselect.addSelectcolumn("sum(nvl(todec,0)) beginvalue");
			jselect.groupcolumns.add(new SqlGroupcolumn("todecaccountid")); 
		}
		jselect.addSelectcolumn("0 glbalance ");
		jselect.where("accountsetid",accountsetid);
		jselect.where("initflag","1");
		return SqlExecHelper.doSelect(con,jselect);
	}
	/**
	 * Fills glbalance row by row with one ledger query per account. Rows whose account id is
	 * empty, or whose query returns no rows, keep the 0 from the select.
	 */
	private void setAccountDbmodelValue(Connection con,DBTableModel dbmodel,String accyear,String accmonth,String accountsetid)throws Exception {
		for (int row = 0;row<dbmodel.getRowCount();row++){
			String accountid = dbmodel.getItemValue(row,"accountid");
			DBTableModel gldm = this.getGlBalanceDBmodel(con,accountid,accyear,accmonth,accountsetid);
			if (gldm != null && gldm.getRowCount() != 0){
				dbmodel.setItemValue(row,"glbalance",gldm.getItemValue(0,"endbalance"));
			}
		}
	}
	/**
	 * Returns null without querying when accountid is empty. Otherwise it returns a summed
	 * fmendbalance over every balance row of that account for accyear, month 1, in this account
	 * set, such as one row per department.
	 */
	private DBTableModel getGlBalanceDBmodel(Connection con,String accountid,String accyear,String accmonth,String accountsetid) throws Exception{
		DBTableModel dm = null;
		if (!accountid.equals("")&&accountid.length() != 0){
			SqlSelect select = new SqlSelect("t_gl_accountbalance");
		if (accmonth.equals("1")){
			select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
		}else{
			select.addSelectcolumn("sum(nvl(fmendbalance,0)) endbalance");
		}
			select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
			select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		  select.where.addSubcond(new SqlWheresubcond("accmonth","=","1",0));//只取年初这一期的科目余额
			select.where.addSubcond(new SqlWheresubcond("accountid","=",accountid,0));
			dm = SqlExecHelper.doSelect(con,select);
		}
		return dm;
	}
}
