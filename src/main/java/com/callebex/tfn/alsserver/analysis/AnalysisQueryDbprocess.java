/*
 * Handles the analysis query command. It reads the condition model from request command 1 and the
 * parameters alsmode, alsid, reportid and anaflag from command 2, then picks the balance-sheet or
 * profit processor by anaflag and runs that processor's queries. The response is "+OK" followed by
 * report columns, report data and case items, plus the comparison data in comparison mode only.
 * Clients read these by position, so the order must stay as built.
 */
package com.callebex.tfn.alsserver.analysis;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

public class AnalysisQueryDbprocess extends SmartBaseProcessor{

	protected String getSmartCommand() {
		return "ALS:查询报表分析数据";
	}
	
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		DataCommand dc_ = (DataCommand)req.commandAt(1);
		DBTableModel conditemodel = dc_.getDbmodel();
		ParamCommand pc = (ParamCommand)req.commandAt(2);
		String alsmode = pc.getValue("alsmode");
		String alsid = pc.getValue("alsid");
		String reportid = pc.getValue("reportid");
		String anaflag = pc.getValue("anaflag");

		AnalysisProc proc = null;
		// Only anaflag values 1 and 2 choose a processor.
		if(anaflag.equals("1")){
			proc = new AssliaProc();//资产负债
		}else if(anaflag.equals("2")){
			proc = new ProfitProc();//利润表
		}
		
		DBTableModel rptitemmodel = null;//报表项目
		DBTableModel rptdatamodel = null;//报表数据
		DBTableModel alscasemodel = null;//分析项目
		DBTableModel templatedm = null;//比较类型对应的数据model
		rptitemmodel = proc.getRptitemDbmodel(con, reportid);//设置报表项目
		// Columns and case items are loaded for every mode before the mode check, so an unknown
		// alsmode still runs these two queries before the exception is thrown.
		alscasemodel = proc.getAlscaseDbmodel(con,alsid);//设置分析项目
		
		if(alsmode.equals("1")||alsmode.equals("2")){//单期间及比较分析
			rptdatamodel = proc.getRptdata(con, reportid, conditemodel, userinfo);//设置报表数据
			if(alsmode.equals("2")){
				String comparetype = conditemodel.getItemValue(0, "comparetype");
				// comparetype 1, like any unrecognised comparetype, loads no extra model, so no
				// fourth data command is sent.
				if(comparetype.equals("1")){//当期实际发生累计数
				}else if(comparetype.equals("2")){//当期累计预算数
					 templatedm = proc.getBudgetmodel(con, conditemodel, alsid, anaflag);
				}else if(comparetype.equals("3")){//基期数据
					 templatedm = proc.getBasemodel(con,reportid,conditemodel,userinfo.getAccountsetid());
				}
			}
		}else if(alsmode.equals("3")){//趋势分析
			rptdatamodel = proc.getRptTrenddata(con, reportid, conditemodel, userinfo);//设置报表数据
		}else{
			throw new Exception("无法识别的分析");
		}
		DataCommand dc1 = new DataCommand();
		DataCommand dc2 = new DataCommand();
		DataCommand dc3 = new DataCommand();
		dc1.setDbmodel(rptitemmodel);
		dc2.setDbmodel(rptdatamodel);
		dc3.setDbmodel(alscasemodel);
		DataCommand dc4 = null;
		if(templatedm!=null){
			dc4 = new DataCommand();
			dc4.setDbmodel(templatedm);
		}
		
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dc1);
		resp.addCommand(dc2);
		resp.addCommand(dc3);
		if(alsmode.equals("2")&&dc4!=null){//比较分析
			resp.addCommand(dc4);
		}
	}

}
