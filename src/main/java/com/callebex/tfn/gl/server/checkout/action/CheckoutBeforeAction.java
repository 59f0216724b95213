/*
 * Runs two period-end checks for an account set, year and month taken from the request's second
 * command, and reports each result to the client. The first check fails if any account balance
 * whose account type flag lies from 600 up to below 700 has a non-zero ending balance. The second
 * converts each foreign-currency ending balance into the local currency and compares it with the
 * stored local ending balance. Each check gives 0 on pass and -1 on fail; the two results go out
 * as "msg1" and "msg2" after a "+OK" command, and any exception instead rolls back and sends an
 * "-Error:" command.
 */
package com.callebex.tfn.gl.server.checkout.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.exadjustment.ExadjustService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

public class CheckoutBeforeAction extends ServerAction {
	
	Category logger = Category.getInstance(CheckoutBeforeAction.class);

	private static final String action_name = "总账.期末结账前检查";
	
	public CheckoutBeforeAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String tablename, ServerEvent srvevent) throws Exception {
		// The parameters sit in command index 1; this cast and the reads happen before the try, so
		// a failure here leaves process by its throws clause with no rollback or error command.
		ParamCommand  pc = (ParamCommand) req.commandAt(1);
		String accountsetid = pc.getValue("accountsetid");
		String accyear = pc.getValue("accyear");
		String accmonth = pc.getValue("accmonth");
		try {
			ParamCommand pc1 = new ParamCommand();
			// Both checks always run, even when the first one fails, so the client always receives
			// both flags.
			int result = onProfitCheck(con,accountsetid,accyear,accmonth);//检查损益科目结转
			pc1.addParam("msg1", result + "");
			result = onExadjustCheck(con,accountsetid,accyear,accmonth);//汇率调整科目检查
			pc1.addParam("msg2", result + "");
			
			// Both checks only read data; the commit ends the transaction before the reply is
			// built.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(pc1);
			return 0;
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}

	private int onProfitCheck(Connection con,String accountsetid,String accyear, String accmonth) throws Exception {
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_accountbalance a"));
		jselect.addTable(new SqlTable("t_gl_account b"));
		jselect.addTable(new SqlTable("t_gl_accounttype c"));
		jselect.addSelectcolumn("a.endbalance");
		jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
		jselect.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear, 0));
		jselect.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth, 0));
		jselect.where.addJoincond(new SqlWhereJoincond("a.accountid", "b.accountid"));
		jselect.where.addJoincond(new SqlWhereJoincond("b.accounttypeid", "c.accounttypeid"));
		// Together with the next condition this keeps account types whose typeflag is from 600
		// inclusive to 700 exclusive.
		jselect.where.addSubcond(new SqlWheresubcond("c.typeflag", ">=", "600", 0));
		jselect.where.addSubcond(new SqlWheresubcond("c.typeflag", "<", "700", 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		String endbalance = "";
		// The loop returns at the first non-zero ending balance; an empty result passes with 0.
		for(int r=0;r<dm.getRowCount();r++){
			endbalance = dm.getItemValue(r, "endbalance");
			if(DecimalHelper.comparaDecimal(endbalance, "0")!=0)
				return -1;
		}
		return 0;
	}
	
	private int onExadjustCheck(Connection con,String accountsetid,
								String accyear, String accmonth) throws Exception {
		// The local currency id is resolved first and throws if the account set has none.
		String curfmid = getFormoneyid(con,accountsetid);
		DBTableModel dm = ExadjustService.getAdjustSumDbmodel(con, accountsetid, accyear, accmonth, curfmid);
		// The map caches currency rows by fmid for this call only, so each currency is queried
		// once even when many balance rows share it.
		HashMap<String,DBTableModel> ratemap = new HashMap<String, DBTableModel>();
		String fmid = "",fmendbalance = "",endbalance = "",exchangerate = "",convertype = "";
		DBTableModel fmdb = null;
		String money = "";
		for(int r=0;r<dm.getRowCount();r++){
			fmid = dm.getItemValue(r, "fmid");
			fmendbalance = dm.getItemValue(r, "fmendbalance");
			endbalance = dm.getItemValue(r, "endbalance");
			fmdb = getFormoneyDbmodel(con, fmid, ratemap);
			convertype = fmdb.getItemValue(0, "convertype");
			exchangerate = fmdb.getItemValue(0, "exchange");
			// A convertype of "0" multiplies by the rate and "1" divides, both rounded to 2
			// places; for example fmendbalance 100 with exchange 6.5 and convertype "0" gives
			// 650.00.
			if(convertype.equals("0"))
				money = DecimalHelper.multi(fmendbalance, exchangerate,2);
			else if(convertype.equals("1"))
				money = DecimalHelper.divide(fmendbalance, exchangerate,2);
			// The stored local balance is brought to 2 decimal places, the same scale as the
			// converted amount, before the two are compared.
			endbalance = DecimalHelper.add(endbalance, "0",2);
			// A mismatch on any single row fails the whole check.
			if(DecimalHelper.comparaDecimal(endbalance, money)!=0){
				ratemap.clear();
				ratemap = null;
				return -1;
			}	
		}
		ratemap.clear();
		ratemap = null;
		return 0;
	}
	
	private String getFormoneyid(Connection con, String accountsetid) throws Exception {
		SqlSelect select = new SqlSelect("pub_formoney");
		select.addSelectcolumn("fmid");
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		select.where.addSubcond(new SqlWheresubcond("fmflag", "=", "0", 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// Only the first row with fmflag "0" is used.
		if(dm == null || dm.getRowCount() == 0)
			throw new Exception("没有找到本位币信息！");
		return dm.getItemValue(0, "fmid");
	}
	
	private DBTableModel getFormoneyDbmodel(Connection con,
			String fmid, HashMap<String, DBTableModel> ratemap) throws Exception {
		// On a cache hit the stored model is returned without a query; on a miss pub_formoney is
		// read by fmid, a missing currency throws with its id, and the result is cached.
		DBTableModel dm = ratemap.get(fmid);
		if (dm == null) {
			SqlSelect select = new SqlSelect("pub_formoney");
			select.addSelectcolumn("*");
			select.where.addSubcond(new SqlWheresubcond("fmid", "=", fmid, 0));
			dm = SqlExecHelper.doSelect(con, select);
			if (dm == null || dm.getRowCount() == 0)
				throw new Exception("没有找到外币信息，币别ID:" + fmid);
			ratemap.put(fmid, dm);
		}
		return dm;
	}
}
