/*
 * Pauses or resumes depreciation of one card. The card id and target flag come from the request's
 * second command. The card row is locked, the change is checked against the stored flag, and the
 * flag is written back with a "+OK" reply.
 */
package com.callebex.tfn.faserver.depre;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class DepreStopDbprocess extends SmartBaseProcessor
{
	@Override
	protected String getSmartCommand()
	{
		return "FA:暂停计提折旧";
	}
	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception
	{
		ParamCommand pc = (ParamCommand)req.commandAt(1);
		String cardid = pc.getValue("cardid");
		String depreflag = pc.getValue("depreflag");
		
		
		SqlSelect select = new SqlSelect("t_fa_card");
		select.addSelectcolumn("depreflag");
		select.where("cardid", cardid);
		select.setForupdate(true);
		DBTableModel dm =SqlExecHelper.doSelect(con, select);
		// A card id that matches no row fails here, before anything is written.
		if(dm==null||dm.getRowCount()==0)
			throw new Exception("没有找到对应的卡片！");
		
		String df = dm.getItemValue(0,"depreflag");
		// 恢复计提
		if(depreflag.equals("0")||depreflag.length()==0)
		{
			if(!df.equals("2"))
				throw new Exception("非暂停计提卡片，不能恢复计提");
		}
		// 暂停计提
		else if(depreflag.equals("2"))
		{
			if(df.equals("1"))
				throw new Exception("已经计提不能暂停");
		}
		
		{
			// Any requested value other than "0", empty or "2" reaches this update without a check
			// and is stored as given.
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("t_fa_card");
			update.columnvalue("depreflag",depreflag, 0);
			update.where("cardid", cardid);
			
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			// 更新成功
			resp.addCommand(new StringCommand("+OK"));
		}
		
	}
}
