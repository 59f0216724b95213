package com.callebex.tfnserver.admin.period;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.TfnDbprocess;
import com.callebex.tfnserver.common.PeriodService;

import java.sql.Connection;

/**
 * The accounting periods of the administration: their setting up when an account set starts
 * (SYS:会计期间初始化), the saving of edited years and periods (SYS:会计期间确认保存), and the first period
 * not closed of the session's account set (SYS:最小未结账期间).
 */
public class PeriodDbprocess extends TfnDbprocess {
	public int process(final TUserinfo userinfo, final ClientRequest req, final ServerResponse resp) throws Exception {
		final String command = req.getCommand();
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {
				if (command.equals("SYS:会计期间初始化")) {
					init(con, ((DataCommand) req.commandAt(1)).getDbmodel(),
							((ParamCommand) req.commandAt(2)).getValue("accountsetid"), resp);
				} else if (command.equals("SYS:会计期间确认保存")) {
					save(con, ((DataCommand) req.commandAt(1)).getDbmodel(), ((DataCommand) req.commandAt(2)).getDbmodel(), resp);
				} else if (command.equals("SYS:最小未结账期间")) {
					DBTableModel dm = PeriodService.getMixuncheckout(con, userinfo.getAccountsetid());
					if (dm.getRowCount() == 0) {
						respParam(resp, "accyear", "", "accmonth", "");
					} else {
						respParam(resp, "accyear", dm.getItemValue(0, "accyear"), "accmonth", dm.getItemValue(0, "accmonth"));
					}
				}
			}
		}, resp);
		return 0;
	}

	/**
	 * Makes the start year and its periods from the settings (startyear, startmonth, iscommonperiod,
	 * isthirteenperiod = the number of periods, startdate = the first period's day) and starts the account set
	 * with them; "+OK", Data(its years), Data(the periods).
	 */
	void init(Connection con, DBTableModel setdm, String accountsetid, ServerResponse resp) throws Exception {
		DBTableModel accset = select(con, "select usestatus from t_sys_accountset where accountsetid = ?", accountsetid);
		if (accset.getRowCount() == 0) {
			throw new Exception("没有找到账套信息！");
		}
		if (accset.getItemValue(0, "usestatus").equals("1")) {
			throw new Exception("期间已经启用，不能重复设置！");
		}
		String startyear = setdm.getItemValue(0, "startyear");
		String iscommonperiod = setdm.getItemValue(0, "iscommonperiod");
		String cnt = setdm.getItemValue(0, "isthirteenperiod");
		if (cnt.length() == 0) {
			// 期间数 not picked: a year of 12 periods (the servers read 12 when it is not 13)
			cnt = "12";
		}
		String startdate = setdm.getItemValue(0, "startdate");
		int year = Integer.parseInt(startyear);
		DBTableModel yeardm = GenPeriodHelper.genPeriodYearDbmodel(year, 1, iscommonperiod, accountsetid);
		yeardm.setItemValue(0, "monthcnt", cnt);
		ResultCommand rc = SqlExecHelper.doSave(con, yeardm, "t_sys_period_grp", null);
		String masterid = (String) rc.getLineresult(0).elementAt(yeardm.getColumnindex("masterid"));
		SqlExecHelper.doSave(con, GenPeriodHelper.genPeriodDbmodel(year, startdate.length() == 0 ? 1 : Integer
				.parseInt(startdate), iscommonperiod, Integer.parseInt(cnt), masterid, accountsetid), "t_sys_period", null);
		update(con, "update t_sys_accountset set startyear = ?, startmonth = ?, iscommonperiod = ?, isthirteenperiod = ?,"
				+ " usestatus = 1 where accountsetid = ?", startyear, setdm.getItemValue(0, "startmonth"), iscommonperiod,
				cnt, accountsetid);
		con.commit();
		respOK(resp, select(con, "select * from t_sys_period_grp where accountsetid = ? order by accyear", accountsetid),
				select(con, "select * from t_sys_period where masterid = ? order by accmonth", masterid));
	}

	/** "yyyy-MM-dd[ HH:mm:ss]" as "yyyy-MM-dd HH:mm:ss". */
	static String datetime(String value) {
		value = value.trim();
		return value.length() <= 10 ? value + " 00:00:00" : value.substring(0, 19);
	}

	/**
	 * Saves the changed years (by masterid) and the changed periods of a year (by masterid and accmonth);
	 * "+OK", Result(years), Result(periods), each line with the row's index as tmppkid where it had none.
	 */
	void save(Connection con, DBTableModel yeardm, DBTableModel perioddm, ServerResponse resp) throws Exception {
		ResultCommand yearrc = new ResultCommand();
		if (yeardm.getRowCount() > 0) {
			yeardm.getDBColumnDisplayInfo("masterid").setIspk(true);
			yearrc = SqlExecHelper.doSave(con, yeardm, "t_sys_period_grp", null);
		}
		ResultCommand periodrc = new ResultCommand();
		for (int r = 0; r < perioddm.getRowCount(); r++) {
			RecordTrunk rec = perioddm.getRecordThunk(r);
			if (rec.getDbstatus() != DBTableModel.STATUS_MODIFIED) {
				continue;
			}
			update(con, "update t_sys_period set begindate = to_date(?,'yyyy-mm-dd hh24:mi:ss'),"
					+ " enddate = to_date(?,'yyyy-mm-dd hh24:mi:ss') where masterid = ? and accmonth = ?",
					datetime(perioddm.getItemValue(r, "begindate")), datetime(perioddm.getItemValue(r, "enddate")),
					perioddm.getItemValue(r, "masterid"), perioddm.getItemValue(r, "accmonth"));
			RecordTrunk line = rec.copy();
			if (line.getTmppkid() == null || line.getTmppkid().length() == 0) {
				line.setTmppkid(String.valueOf(r));
			}
			line.setSaveresult(0);
			periodrc.addLineresult(line);
		}
		con.commit();
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(yearrc);
		resp.addCommand(periodrc);
	}
}
