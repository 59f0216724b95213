/*
 * Produces the financial indicator analysis table for the caller's account set and a year and
 * month. Settings are read from t_als_norm_item in ordernum order. Each formula is evaluated
 * through AnalysisProc unless genmode is "0". One result row is appended per setting, holding the
 * name, the value and, only at the start of each run of equal normtype, the type. The model is
 * returned after "+OK".
 */
package com.callebex.tfn.alsserver.norm;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.alsserver.common.AnalysisProc;

import java.sql.Connection;
import java.util.Vector;

/**
 * <p>Description:指标分析数据</p>
 */
public class NormAanlysisDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		
		return "ALS:查询指标分析数据";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		
		String accyear=((StringCommand)req.commandAt(1)).getString();
		String accmonth=((StringCommand)req.commandAt(2)).getString();
		String accountsetid=userinfo.getAccountsetid();
		//构造指标分析数据模型
		DBTableModel alsmodel=createAlsmodel();
		//读取指标分析设置表数据模型
		DBTableModel itemmodel=getNormitemDbmodel(con, accountsetid);
		//创建分析类的实例
		AnalysisProc proc=new AnalysisProc(con, accountsetid, accyear, accmonth);
		
		// Holds the previous row's normtype; it starts empty, so the first row's type is written
		// unless that type is itself empty.
		String type="";
		String normtype="";
		String normname="";
		String genmode="";
		String genlogic="";
		String alsvalue="";
		for ( int row = 0; row < itemmodel.getRowCount(); row++) {
			normtype=itemmodel.getItemValue(row, "normtype");
			normname=itemmodel.getItemValue(row, "normname");
			//生成方式
			genmode=itemmodel.getItemValue(row, "genmode");
			genlogic=itemmodel.getItemValue(row, "genlogic");
			// Settings with genmode "0" are not evaluated and get an empty value.
			if (genmode.equals("0")) {  //手工录入的不分析
				alsvalue="";
			}else {
				alsvalue=proc.getAnslysisvalue(genlogic);	
			}
			// Exactly one row is appended per setting, so the alsmodel index equals the itemmodel
			// index and the setItemValue calls below hit the row just added.
			alsmodel.appendRow();
			alsmodel.setItemValue(row, "normname", normname);
			alsmodel.setItemValue(row, "alsvalue", alsvalue);
			// The type is written only when it differs from the previous row's; e.g. types A, A, B
			// give "A", blank, "B". A type that reappears after a different one is written again.
			if (!type.equals(normtype))
				alsmodel.setItemValue(row, "normtype", normtype);
			type=normtype;
		}
		//返回结果
		DataCommand dc=new DataCommand();
		dc.setDbmodel(alsmodel);
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dc);
	}
	
	/**获得保存在数据库中的分析数据表数据模型**/
	private DBTableModel getNormitemDbmodel(Connection con , String accountsetid) throws Exception{
		SqlSelect select=new SqlSelect("t_als_norm_item");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.orderAsc("ordernum");
		return SqlExecHelper.doSelect(con, select);
	}
	
	/**创建分析数据模型 */
	private DBTableModel createAlsmodel(){
		Vector<DBColumnDisplayInfo> infos=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("normtype", "varchar");
		infos.add(col);
		col=new DBColumnDisplayInfo("normname", "varchar");
		infos.add(col);
		col=new DBColumnDisplayInfo("alsvalue", "number");
		infos.add(col);
		return new DBTableModel(infos);
	}

}
