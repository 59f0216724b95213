/*
 * Loads the rows a user can reconcile. One query row gives a cash account, two date ranges and
 * optional filters. The journal view and the statement view are each queried with their own range.
 * Journal results are limited to journal type "2". Both result models are returned after "+OK",
 * journal first.
 */
package com.callebex.tfn.cmserver.reconce;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

// 出纳系统查询要做银行对账的数据
public class ReconceQueryDbprocess extends SmartBaseProcessor {

	protected String getSmartCommand() {
		return "CM:查询银行对账数据";
	}

	protected void onProcess(Connection con,	TUserinfo userinfo,	ClientRequest req, ServerResponse resp) throws Exception {

		DataCommand dc = (DataCommand) req.commandAt(1);

		DBTableModel querydb = dc.getDbmodel();

		//获取银行日记账查询dbmodel
		DBTableModel journaldb = getReconceDBmodel(con,querydb,"1");
		//获取银行对账账查询dbmodel
		DBTableModel statsdb = getReconceDBmodel(con,querydb,"2");

		//向resp返回数据
		DataCommand dc1 = new DataCommand();
		DataCommand dc2 = new DataCommand();
		dc1.setDbmodel(journaldb);
		dc2.setDbmodel(statsdb);
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dc1);
		resp.addCommand(dc2);

	}

	/**
	 * Type "1" uses the journal view with begindate/enddate, type "2" the statement view with
	 * begindate2/enddate2; any other type throws.
	 */
	private DBTableModel getReconceDBmodel(Connection con,DBTableModel querydb,String busitype) throws Exception{

		String viewname = "";
		String begindate = "";
		String enddate = "";
		if(busitype.equals("1")){
			viewname = "t_cm_journal_v";
			begindate = querydb.getItemValue(0,"begindate");
			enddate = querydb.getItemValue(0,"enddate");
		}
		else if(busitype.equals("2")){
			viewname = "t_cm_stats_v";
			begindate = querydb.getItemValue(0,"begindate2");
			enddate = querydb.getItemValue(0,"enddate2");
		}
		else
			throw new Exception("无法识别的业务类型");

		String cashaccid = querydb.getItemValue(0,"cashaccid");
		String settleid = querydb.getItemValue(0,"settleid");
		String settleno = querydb.getItemValue(0,"settleno");
		String verififlag = querydb.getItemValue(0,"verififlag");

		SqlSelect select = new SqlSelect(viewname);
		select.addSelectcolumn("*");
		select.where("cashaccid",cashaccid);
		// Both range ends are inclusive.
		select.where("busidate",">=",begindate,2);
		select.where("busidate","<=",enddate,2);
		if(busitype.equals("1"))
			select.where("journaltype","2");
		// Optional filters apply only when non-empty; an empty value leaves that column
		// unrestricted.
		if(settleid!=null&&settleid.length()>0)
			select.where("settleid",settleid);
		if(settleno!=null&&settleno.length()>0)
			select.where("settleno","like",settleno+"%",1);
		if(verififlag!=null&&verififlag.length()>0)
			select.where("nvl(verififlag,0)",verififlag);
		// Rows come back ordered by business date, then orderid.
		select.orderAsc(new String[]{"busidate,orderid"});
		return SqlExecHelper.doSelect(con, select);
	}

}
