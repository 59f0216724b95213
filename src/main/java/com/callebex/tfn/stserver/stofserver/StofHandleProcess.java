/*
 * Approves or withdraws approval on one or more T_ST_OF orders in a single request, all on the
 * caller's connection. onProcess reads the action from request command 1 and a comma-separated id
 * list from command 2, then passes the split ids to onOfApp or onOfUnapp. Both walk the ids in
 * order, update each master row, visit its T_ST_OF_DTL rows and pass each detail id to
 * StioDbHelper.AppStIo with true or false. They commit once at the end and reply "+OK".
 */
package com.callebex.tfn.stserver.stofserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.stserver.stservice.StCmdHandleProcessor;

import java.sql.Connection;

public class StofHandleProcess extends StCmdHandleProcessor {

	@Override
	protected String getSmartCommand() {
		return "ST:报溢单修改审核标记";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,ClientRequest req, ServerResponse resp) throws Exception {
		super.onProcess(con, userinfo, req, resp);
		ParamCommand pc = (ParamCommand)req.commandAt(2);
		String ofidstr = pc.getValue("ofidstr");
		// For example, "A1,A2" yields ids A1 then A2. An empty ofidstr yields one empty id, which
		// still goes through the update loop.
		String[] ofid = ofidstr.split(",");
		String value = pc.getValue("value");
		StringCommand sw = (StringCommand)req.commandAt(1);
		// Any action other than the two inherited constants falls through with no update, no
		// commit and no "+OK".
		if (sw.getString().equals(CMD_APPROVE))
			onOfApp(con, userinfo, resp, ofid, value);
		else if (sw.getString().equals(CMD_UNAPPROVE))
			onOfUnapp(con, userinfo, resp, ofid, value);
	}

	/**
	 * For each id, within the user's account set, this blanks appmanid and appdate and sets
	 * usestatus to "0", then undoes each detail. A detail with recflag "1" throws. Because the
	 * commit sits after the whole loop, that throw also leaves this id's master update and the
	 * updates for earlier ids uncommitted here.
	 */
	private void onOfUnapp(Connection con, TUserinfo userinfo,
			ServerResponse resp, String[] ofid, String value) throws Exception {
		for (int i = 0; i < ofid.length; i++) {
			String of = ofid[i];
			SqlUpdate sqlup = new SqlUpdate();
			sqlup.table = new SqlTable("T_ST_OF");
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmanid", "", 0));
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appdate", "", 2));
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "0", 0));

			sqlup.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
			sqlup.where.addSubcond(new SqlWheresubcond("ofid", "=", of, 0));

			SqlapiFactory.getDefault().execUpdate(con, sqlup);
			
			SqlSelect sql = new SqlSelect("T_ST_OF_DTL");
			sql.column("ofdtlid");
			sql.column("recflag");
			sql.where("accountsetid",userinfo.getAccountsetid());
			sql.where("ofid",of);
			DBTableModel db = execSelect(con, sql);
			if(db.getRowCount()>0){
				for(int a=0;a<db.getRowCount();a++){
					String ofdtlid = db.getItemValue(a, "ofdtlid");
					String recflag = db.getItemValue(a, "recflag");
					if("1".equals(recflag)){
						throw new Exception("存在细单的入库单已记账，不能反审核。");
					}
					SqlUpdate sqlups = new SqlUpdate();
					sqlups.table = new SqlTable("T_ST_OF_DTL");
					// Each detail's batchid is cleared first, and then AppStIo is called with
					// false, the opposite flag to the approval path.
					sqlups.addColumnvalue(new SqlUpdateColumnvalue("batchid", "", 0));
					sqlups.where.addSubcond(new SqlWheresubcond("ofdtlid", "=", ofdtlid, 0));
					SqlapiFactory.getDefault().execUpdate(con, sqlups);
					StioDbHelper.AppStIo(con, "9", ofdtlid, false);
				}
			}
		}
		con.commit();
		resp.addCommand(new StringCommand("+OK"));

	}

	/**
	 * Stamps the operator id and operate date from userinfo and sets usestatus to "1". Every
	 * detail row must then have a non-empty useprice before AppStIo is called with true for it. A
	 * blank price throws mid-loop, so earlier work in this request stays uncommitted by this
	 * method.
	 */
	private void onOfApp(Connection con, TUserinfo userinfo,
			ServerResponse resp, String[] ofid, String value) throws Exception {
		String batchinfo = "";
		for (int i = 0; i < ofid.length; i++) {
			String of = ofid[i];
			SqlUpdate sqlup = new SqlUpdate();
			sqlup.table = new SqlTable("T_ST_OF");
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmanid", userinfo.getOperatorid(), 0));
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appdate", userinfo.getOperatedate(), 2));
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "1", 0));

			sqlup.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
			sqlup.where.addSubcond(new SqlWheresubcond("ofid", "=", of, 0));
			SqlapiFactory.getDefault().execUpdate(con, sqlup);
			
			SqlSelect sqlof = new SqlSelect("T_ST_OF");
			sqlof.column("accyear");
			sqlof.column("accmonth");
			sqlof.where("ofid",of);
			DBTableModel dbof = execSelect(con, sqlof);
			String accyear = dbof.getItemValue(0, "accyear");
			String accmonth = dbof.getItemValue(0, "accmonth");
			SqlSelect sql = new SqlSelect("T_ST_OF_DTL");
			sql.column("ofdtlid");
			sql.column("useprice");
			sql.where("accountsetid",userinfo.getAccountsetid());
			sql.where("ofid",of);
			DBTableModel db = execSelect(con, sql);
			if(db.getRowCount()>0){
				for(int a=0;a<db.getRowCount();a++){
					String ofdtlid = db.getItemValue(a, "ofdtlid");
					String useprice = db.getItemValue(a, "useprice");
					
					if("".equals(useprice)||useprice==null){
						throw new Exception("细单中有单价为空的列，不允许审核。");
					}
					StioDbHelper.AppStIo(con, "9", ofdtlid, true);
				}
			}
		}
		// One commit covers every id in the request, and "+OK" is added only after it returns.
		con.commit();
		resp.addCommand(new StringCommand("+OK"));
	}

}
