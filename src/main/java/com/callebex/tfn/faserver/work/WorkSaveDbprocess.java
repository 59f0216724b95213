/*
 * Saves fixed-asset work volumes. onSaveBefore validates the batch and turns rows into deletions
 * before the base processor writes them, and onSaveAfter copies each row's localwork onto its card
 * and its changed-card record. A save needs the fixed-asset opening balances enabled and an open
 * GL period, and the period of row 0 stands for the whole batch. Any row whose card is missing or
 * already depreciated aborts the entire save.
 */
package com.callebex.tfn.faserver.work;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.gdzc.GdzcService;

import java.sql.Connection;

public class WorkSaveDbprocess extends SmartSTSaveProcessor
{
	protected String getSmartSaveCommand()
	{
		return "FA:保存工作量管理";
	}
	
	@Override
	protected void onSaveBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, DBTableModel dbmodel, ParamCommand pc)
			throws Exception
	{
		// An empty batch has nothing to check, so the save proceeds without validation.
		if(dbmodel==null||dbmodel.getRowCount()==0)
			return;
		
		String accountsetid=userinfo.getAccountsetid();
		
		String facheckout=GdzcService.getFAInitCheckout(con,accountsetid);
		
		// Only the value "1" lets the save continue.
		if(!facheckout.equals("1"))
			throw new Exception("固定资产期初未启用，不能保存！");
		
		// Only row 0's period is checked against GL checkout.
		String accyear=dbmodel.getItemValue(0, "accyear");
		String accmonth=dbmodel.getItemValue(0, "accmonth");
		
		String glcheckout=GdzcService.getGLCheckout(con,accountsetid,accyear,accmonth);
		if(glcheckout.equals("1"))
			throw new Exception("总账期间："+accyear+"-"+accmonth+" 已经结账，不能保存！");
		
		// 判断卡片是否计提旧帐
		String cardid="";
		String depreflag="";
		String localwork="";
		DBTableModel carddm=null;
		for(int i=0;i<dbmodel.getRowCount();i++)
		{
			cardid=dbmodel.getItemValue(i, "cardid");
			
			// The FOR UPDATE select locks the card row until the transaction ends, so the updates
			// in onSaveAfter act on a row that no other transaction is changing.
			carddm=getCardDbmodel(con,cardid);
			
			if(carddm==null||carddm.getRowCount()==0)
				throw new Exception("没有找到对应卡片,无法保存。卡片ID"+cardid);
			
			depreflag=dbmodel.getItemValue(i, "depreflag");
			// A single depreciated card fails the whole batch; the message names the card by name
			// and code.
			if(depreflag.equals("1"))
				throw new Exception("固定资产卡片已经计提折旧,无法保存。卡片："+dbmodel.getItemValue(i, "gdzcname")+"("+dbmodel.getItemValue(i, "gdzccode")+")");
			
			localwork=dbmodel.getItemValue(i, "localwork");
			
			// A zero or negative volume makes the row a deletion. For example, localwork "0"
			// removes the work record instead of storing zero.
			if(DecimalHelper.comparaDecimal(localwork, "0")<=0)
				dbmodel.setdbStatus(i, DBTableModel.STATUS_DELETED);
		}
	}
	
	@Override
	protected void onSaveAfter(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, DBTableModel dbmodel, ParamCommand pc)
			throws Exception
	{
		String cardid="";
		String localwork="";
		
		// Runs after the base save, within the same connection, for every row in the model.
		for(int row=0;row<dbmodel.getRowCount();row++)
		{
			cardid=dbmodel.getItemValue(row,"cardid");
			localwork=dbmodel.getItemValue(row,"localwork");
			
			//更新本地卡片和变动卡片本地工作量
			onUpdateCard(con,cardid,localwork,true);
			onUpdateChanged(con,cardid,localwork,true);
		}
	}
	
	
	
	private DBTableModel getCardDbmodel(Connection con,String cardid)throws Exception
	{
		SqlSelect select=new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("cardid", cardid);
		select.setForupdate(true);
		
		return SqlExecHelper.doSelect(con, select);
	}
	
	/**
	 * Both shown callers pass issyn true, so localmonthwork is always set to the row's localwork.
	 */
	private void onUpdateCard(Connection con,String cardid,String localwork,
			boolean issyn)throws Exception
	{
		
		SqlUpdate update=new SqlUpdate();
		update.table("t_fa_card");
		if(issyn)
			update.addColumnvalue(new SqlUpdateColumnvalue("localmonthwork",localwork,0));
		
		update.where("cardid", cardid);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	
	/**
	 * 更新变动卡片
	 */
	private void onUpdateChanged(Connection con,String cardid,String localwork,
			boolean issyn)throws Exception
	{
		SqlUpdate update=new SqlUpdate();
		update.table=new SqlTable("t_fa_changed");
		if(issyn)
			update.columnvalue("localmonthwork",localwork,0);
		
		update.where("cardid", cardid);
		// Only the changed-card record with changenum "1" is updated for the card.
		update.where("changenum","1");
		
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	
}
