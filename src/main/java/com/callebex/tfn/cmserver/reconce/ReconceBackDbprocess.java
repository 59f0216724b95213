/*
 * Undoes verification for bank journal and statement rows. One condition row carries four
 * independent criteria, each applied only when its flag is "1". The journal number and statement
 * number criteria clear rows whose verification number matches exactly. The journal date and
 * statement date criteria clear every row whose business date is on or before the given date. Each
 * applied criterion clears the flag and number in both the journal and statement tables of the
 * user's account set, and "+OK" is returned afterwards.
 */
package com.callebex.tfn.cmserver.reconce;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

// 出纳系统银行反对账处理
public class ReconceBackDbprocess extends SmartBaseProcessor {

	protected String getSmartCommand() {
		return "CM:出纳银行反对账处理";
	}

	protected void onProcess(Connection con,	TUserinfo userinfo,	ClientRequest req, ServerResponse resp) throws Exception {

		DataCommand dc = (DataCommand) req.commandAt(1);//反对账条件数据

		DBTableModel dm = dc.getDbmodel();

		String isjournal = dm.getItemValue(0,"isjournal");
		// Numbers are trimmed because they must equal the stored verification number exactly when
		// flag is true.
		String journalnum = dm.getItemValue(0,"journalnum").trim();
		onBackReconce(con,isjournal,journalnum,userinfo.getAccountsetid(),true);

		String isstats = dm.getItemValue(0,"isstats");
		String statsnum = dm.getItemValue(0,"statsnum").trim();
		onBackReconce(con,isstats,statsnum,userinfo.getAccountsetid(),true);

		String isjournaldate = dm.getItemValue(0,"isjournaldate");
		String journaldate = dm.getItemValue(0,"journaldate");
		// With flag false the value is passed as a cutoff date, so every row dated on or before it
		// is cleared whatever its verification number.
		onBackReconce(con,isjournaldate,journaldate,userinfo.getAccountsetid(),false);

		String isstatsdate = dm.getItemValue(0,"isstatsdate");
		String statsdate = dm.getItemValue(0,"statsdate");
		onBackReconce(con,isstatsdate,statsdate,userinfo.getAccountsetid(),false);

		resp.addCommand(new StringCommand("+OK"));
	}

	private void onBackReconce(Connection con,String isback,String verifinum,String accountsetid,boolean flag) throws Exception{

		if(!isback.equals("1"))
			return;

		// Both tables are cleared, so both sides of a pair are reset together.
		ReconceService.onBackVerifi(con,verifinum,"1",accountsetid,flag);
		ReconceService.onBackVerifi(con,verifinum,"2",accountsetid,flag);

	}

}
