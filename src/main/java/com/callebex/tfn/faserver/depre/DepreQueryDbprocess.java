/*
 * Answers the command named by getSmartCommand. It checks that the user's account set has
 * facheckout "1" and that the login year and month equal those from
 * GdzcService.getGLMinCheckoutYM. It then returns that period's depreciation rows in a
 * DataCommand.
 */
package com.callebex.tfn.faserver.depre;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.gdzc.GdzcService;

import java.sql.Connection;

public class DepreQueryDbprocess extends SmartBaseProcessor
{
	@Override
	protected String getSmartCommand()
	{
		return "FA:读取计提折旧数据";
	}
	
	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception
	{
		// 固定资产是否启用，
		SqlSelect select = new SqlSelect("t_sys_accountset");
		select.addSelectcolumn("facheckout");
		select.where("accountsetid", userinfo.getAccountsetid());
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// If the account set row is missing, the enabled check is skipped.
		if (dm != null && dm.getRowCount() > 0)
		{
			String facheckout = dm.getItemValue(0, "facheckout");
			if (!facheckout.equals("1"))
				throw new Exception("固定资产未启用，不能计提！");
		}
		
		// 读取当前总账期间
		String[] ym = GdzcService.getGLMinCheckoutYM(con, 
				userinfo.getAccountsetid());
		String accyear = ym[0];
		String accmonth = ym[1];
		
		// 登录期间须与总账期间一致
		String saccyear = userinfo.getAccyear();
		String saccmonth = userinfo.getAccmonth();
		
		// The values are compared as strings, so "5" and "05" would not match.
		if (!saccyear.equals(accyear) 
				|| !saccmonth.equals(accmonth))
			throw new Exception("没有找到总账期间(" + saccyear + "-" 
					+ saccmonth + ")，请按" 
					+ accyear + "年" + accmonth + "月登陆，再计提折旧！");
		
		// Passing false keeps rows with any flag except 4, so cards already charged this period
		// are listed too.
		DBTableModel dbmodel = DepreService.genDepreData(con, 
				userinfo.getAccountsetid(), 
				accyear, accmonth,false);
		
		DataCommand dc = new DataCommand();
		
		dc.setDbmodel(dbmodel);
		
		// The "+OK" string is added first, then the data.
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dc);
	}
}
