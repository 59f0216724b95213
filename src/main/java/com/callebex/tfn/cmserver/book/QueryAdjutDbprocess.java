/*
 * Server action that answers the reconciliation-statement query. It reads the conditions from row
 * 0 of the data command at request index 1 and validates them. It then has AdjustableProc build
 * the table in initial, saved-period or date mode. Finally it moves the summary labels of the
 * opening, totals and adjusted-balance rows into the date columns and replies with "+OK" followed
 * by the table.
 */
package com.callebex.tfn.cmserver.book;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

/**
 * 余额调节表查询动作
 */
public class QueryAdjutDbprocess extends SmartBaseProcessor{

	@Override
	protected String getSmartCommand() {
		// Command name handed to SmartBaseProcessor for this processor.
		return "CM:查询余额调节表";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		// 账户ID;截至日期;期初未达账标记;是否按期间
		
		DataCommand dc = (DataCommand) req.commandAt(1);
		DBTableModel condm = dc.getDbmodel();
		String cashaccid = condm.getItemValue(0, "cashaccid");
		String enddate = condm.getItemValue(0, "enddate");
		String init = condm.getItemValue(0, "initflag");
		String checkout = condm.getItemValue(0, "iscmcheckout");
		String accyear = condm.getItemValue(0, "accyear");
		String accmonth = condm.getItemValue(0, "accmonth");
		
		
		//验证信息
		onCheck(cashaccid, enddate, init);
		
		//结果调整表
		DBTableModel dbmodel = genAdjustDbmodel(con, cashaccid, enddate, init, checkout, accyear, accmonth, userinfo);
		
		DataCommand dcx = new DataCommand();
		dcx.setDbmodel(dbmodel);
		
		// The status string goes first and the table second.
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dcx);
	}
	
	
	private void onCheck(String accid,String enddate,String init) throws Exception{
		
		if(accid == null || accid.length() == 0){
			throw new Exception("必须指定对账账户！");
		}
		
		// An end date is required only outside initial mode, and "0000-00-00" counts as missing.
		if(!init.equals("1")){
			if(enddate == null || enddate.length() == 0 || enddate.equals("0000-00-00")){
				throw new Exception("必须指定截止日期");
			}
		}
	}

	private DBTableModel genAdjustDbmodel(Connection con,String cashaccid,
			String enddate,String init,
			String checkout,String accyear,String accmonth,TUserinfo userinfo)
		throws Exception{
		
		AdjustableProc proc = new AdjustableProc();
		
		DBTableModel resultdm = null;
		// initflag "1" selects initial mode. Otherwise iscmcheckout "1" reads saved rows for
		// accyear and accmonth, and any other value computes the statement up to enddate.
		if(init.equals("1")){
			resultdm = proc.getInitAdjustableDbmodel(con, cashaccid, enddate, userinfo.getAccountsetid());
		}else{
			if(checkout.equals("1")){
				resultdm = proc.getPeriodAdjustableDbmodel(con, cashaccid, accyear, accmonth, userinfo.getAccountsetid());
			}else{
				resultdm = proc.getDateAdjustableDbmodel(con, cashaccid, enddate, userinfo.getAccountsetid());
			}
		}
		// Labels move to the date columns on the first, second-to-last and last rows, where
		// AdjustableProc writes the opening, totals and adjusted-balance rows; with 5 rows, for
		// example, rows 0, 3 and 4 change.
		if (resultdm.getRowCount() > 0){
			//摘要移到日期列
			int row = 0;//首行，期初余额
			if (resultdm.getRowCount() > row){
				resultdm.setItemValue(row, "journaldate", resultdm.getItemValue(row, "journalsummary"));
				resultdm.setItemValue(row, "statsdate", resultdm.getItemValue(row, "statssummary"));
				// The summary cells are cleared so each label appears only once, in the date
				// column.
				resultdm.setItemValue(row, "journalsummary", "");
				resultdm.setItemValue(row, "statssummary", "");
			}
			row = resultdm.getRowCount() - 2;//倒数第2行，合计
			if (resultdm.getRowCount() > row){
				resultdm.setItemValue(row, "journaldate", resultdm.getItemValue(row, "journalsummary"));
				resultdm.setItemValue(row, "statsdate", resultdm.getItemValue(row, "statssummary"));
				resultdm.setItemValue(row, "journalsummary", "");
				resultdm.setItemValue(row, "statssummary", "");
			}
			row = resultdm.getRowCount() - 1;//倒数第1行，调整后余额
			if (resultdm.getRowCount() > row){
				resultdm.setItemValue(row, "journaldate", resultdm.getItemValue(row, "journalsummary"));
				resultdm.setItemValue(row, "statsdate", resultdm.getItemValue(row, "statssummary"));
				resultdm.setItemValue(row, "journalsummary", "");
				resultdm.setItemValue(row, "statssummary", "");
			}
		}
		return resultdm;
	}
}
