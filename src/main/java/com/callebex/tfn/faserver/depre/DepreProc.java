/*
 * Posts one month's depreciation for the user's account set and committing once at the end.
 * onDepreAction loads candidate rows through DepreService.genDepreData and skips cards whose
 * months or work are used up. For each remaining card it gets the amount from
 * DepreService.onDepre, locks the card row, and writes new totals to t_fa_card, t_fa_changed and
 * t_fa_balance. Progress text always goes to standard output, and also to TransactionManager once
 * setTransactionid has given a non-negative id, so set that id before the run.
 */
package com.callebex.tfn.faserver.depre;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class  DepreProc
{
	/**
	 * With the default transactionid of -1, messages reach standard output only.
	 */
	void appendTranscationmsg(String msg)
	{
		System.out.println(msg);
		if(transactionid<0)
		{
			return ;
		}
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid,msg) ;
	}
	
	/**
	 * Every row is written through con and made permanent only by the single commit at the end, so
	 * an exception on any row also skips the commit for rows already processed.
	 */
	public void onDepreAction(Connection con, 
			String accyear,String accmonth,
			TUserinfo userinfo
			
			) throws Exception 
	{		
		appendTranscationmsg("查询可计提折旧数据");
		
		//1:全部,得到计提数据
		DBTableModel dbmodel = DepreService.genDepreData(con, 
				userinfo.getAccountsetid(),
				accyear, accmonth, 
				true);
		
		// With isDepre true only rows whose flag is 0 or null are returned; an empty result stops
		// the run before any write.
		if (dbmodel == null || dbmodel.getRowCount() == 0)
			throw new Exception("没有可以计提折旧的数据");
		
		appendTranscationmsg("开始计算月折旧额");
		
		String depreflag = "";
		String cardid = "";
		String monthcount = "";
		String estimatemonth = "";
		String netvalue = "";
		String netmoney = "";
		
		String alreadywork = "";
		String alreadyvalue = "";
		String localmonthwork = "";
		String estimatework = "";
		String originalvalue = "";
		String estimatevalue = "";
		
		for (int row = 0; row < dbmodel.getRowCount(); row++)
		{
			// 清理已计提单据和无需计提的单据
			depreflag = dbmodel.getItemValue(row, "depreflag");
			if (depreflag.equals("1") || depreflag.equals("2"))
				continue;
			
			estimatemonth = dbmodel.getItemValue(row, "estimatemonth");
			monthcount = dbmodel.getItemValue(row, "monthcount");
			String depremethodid = dbmodel.getItemValue(row, "depremethodid");
			estimatework = dbmodel.getItemValue(row, "estimatework");
			alreadywork = dbmodel.getItemValue(row, "alreadywork");
		
			// 2.处理工作量没有完成的资产
			if (depremethodid.equals("50"))
			{
				// 2.1当累计工作量-估计工作量 < 0 ,则继续计提;
				// 当累计工作量-估计工作量 >= 0 ,则跳过;
				String remainwork = DecimalHelper.sub(estimatework, alreadywork, 6);
				// Example: estimatework 1000 and alreadywork 1000 give remainwork 0, so the card
				// is skipped.
				if (DecimalHelper.comparaDecimal(remainwork, "0") <= 0)
					continue;
			}
			// 2.2 处理其他的资产
			else
			{
				// 当已计提期间数 < 估计使用期限数，则继续计提
				// 当已计提期间数 >= 估计使用期限数，则跳过
				int rtn = DecimalHelper.comparaDecimal(monthcount, estimatemonth);
				// Example: monthcount 60 and estimatemonth 60 give rtn 0, so no further month is
				// charged.
				if (rtn >= 0)
					continue;
			}
			
			
			
			// ////////////////////////////////////////////////////////////////////////
			// 3.开始计提
			DepreResult result = DepreService.onDepre(con, dbmodel, row);
			String money = result.getDepremoney();
			
			cardid = dbmodel.getItemValue(row, "cardid");
			
			// 4.更新数据，注意并发
			SqlSelect selectcheck = new SqlSelect("t_fa_card");
			selectcheck.addSelectcolumn("*");
			selectcheck.where("cardid", cardid);
			// The row lock holds until commit, so a concurrent run waits, and the totals below
			// come from the locked card rather than the view row.
			selectcheck.setForupdate(true);
			DBTableModel carddm = SqlExecHelper.doSelect(con, selectcheck);
			
			if (carddm == null || carddm.getRowCount() == 0)
				throw new Exception("没有找到对应资产卡片");
			
			// 4.1 读取加锁后的卡片数据
			alreadywork = carddm.getItemValue(0, "alreadywork");
			alreadyvalue = carddm.getItemValue(0, "alreadyvalue");
			netvalue = carddm.getItemValue(0, "netvalue");
			netmoney = carddm.getItemValue(0, "netmoney");
			estimatevalue = carddm.getItemValue(0, "estimatevalue");
			
			localmonthwork = carddm.getItemValue(0, "localmonthwork");
			originalvalue = carddm.getItemValue(0, "originalvalue");
			
			// tmp = originalvalue - alreadyvalue - estimatevalue; for example 1000 - 960 - 50 =
			// -10 is below zero, so this month's amount is 0 while the month count still advances.
			String tmp = DecimalHelper.sub(DecimalHelper.sub(originalvalue,
					alreadyvalue,2),estimatevalue,2);
			if(DecimalHelper.comparaDecimal(tmp, "0")<0)
				money="0";
			
			// 计算新的值
			String newnetvalue = DecimalHelper.sub(netvalue, money,2);
			String newnetmoney = DecimalHelper.sub(netmoney, money,2);
			// Work grows by localmonthwork for every method, while newmonth adds 1 to the
			// monthcount read from the view row.
			String newalreadywork = DecimalHelper.add(alreadywork,
					localmonthwork,0);
			String newmonth = DecimalHelper.add(monthcount, "1",0);
			String newalreadyvalue = DecimalHelper.add(alreadyvalue,money,2);
			
			// 判断工作量是否用完
			if (depremethodid.equals("50"))
			{
				String tmpstr = DecimalHelper.sub(estimatework,newalreadywork,6);
				if (DecimalHelper.comparaDecimal(tmpstr, "0") <= 0)
					depreflag = "3";
				else
					depreflag = "1";
			}
			// 判断期间是否用完
			else
			{
				// Example: monthcount 59 and estimatemonth 60 give newmonth 60, so the card gets
				// flag "3" instead of "1".
				if (DecimalHelper.comparaDecimal(newmonth,estimatemonth) >= 0)
					depreflag = "3";
				else
					depreflag = "1";
			}

			cardid = dbmodel.getItemValue(row, "cardid");
			
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("t_fa_card");
			update.columnvalue("depreflag", depreflag, 0);
			update.columnvalue("monthcount", newmonth, 0);
			update.columnvalue("monthdeprevalue", money, 0);
			update.columnvalue("alreadyvalue", newalreadyvalue, 0);
			update.columnvalue("alreadywork", newalreadywork, 0);
			update.columnvalue("netvalue", newnetvalue, 0);
			update.columnvalue("netmoney", newnetmoney, 0);
			update.where("cardid", cardid);
			
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			// 5.更新变动差额
			String changeid = dbmodel.getItemValue(row, "changeid");
			
			update = new SqlUpdate();
			update.table = new SqlTable("t_fa_changed");
			update.columnvalue("monthcount", newmonth, 0);
			update.columnvalue("monthdeprevalue", money, 0);
			update.columnvalue("alreadywork", newalreadywork, 0);
			// Here alreadyvalue, netvalue and netmoney are shifted by money and its negation
			// instead of being set outright; for example, money 25 adds 25 and -25.
			update.columnaddvalue("alreadyvalue", money, 0);
			update.columnaddvalue("netvalue", DecimalHelper.sub("0", money,2), 0);
			update.columnaddvalue("netmoney", DecimalHelper.sub("0", money,2), 0);
			
			update.where("changeid", changeid);
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			// ////////////////////////////////////////////////////////////////////
			// 如果不是最后一个变更单，最后一个变更单也要增加累计折旧
			SqlSelect select = new SqlSelect("t_fa_changed");
			select.addSelectcolumn("changeid");
			select.where("cardid",cardid);
			select.orderDesc("changenum");
			select.setForupdate(true);
			// Ordering by changenum descending and reading row 0 picks the card's highest
			// changenum and locks that row as well.
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			if(dm!=null && dm.getRowCount()>0)
			{
				String xchangeid = dm.getItemValue(0, "changeid");
				// Skipped when the latest record is the row's own change record, so that record is
				// not shifted twice.
				if(!xchangeid.equals(changeid))
				{
					update = new SqlUpdate();
					update.table = new SqlTable("t_fa_changed");
					update.columnvalue("monthcount", newmonth, 0);
					update.columnvalue("monthdeprevalue", money, 0);
					update.columnvalue("alreadywork", newalreadywork, 0);
					update.columnaddvalue("alreadyvalue", money, 0);
					update.columnaddvalue("netvalue", DecimalHelper.sub("0", money,2), 0);
					update.columnaddvalue("netmoney", DecimalHelper.sub("0", money,2), 0);					
					update.where("changeid", xchangeid);
					SqlapiFactory.getDefault().execUpdate(con, update);		
				}
			}
			
			// //////////////////////////////////////////////////////////////////
			// 6.更新折旧余额
			update = new SqlUpdate();
			// Only monthdeprevalue is written, on the card's balance row for the same account set,
			// year and month.
			update.table = new SqlTable("t_fa_balance");
			update.columnvalue("monthdeprevalue", money, 0);
			update.where("accountsetid", userinfo.getAccountsetid());
			update.where("accyear", accyear);
			update.where("accmonth", accmonth);
			update.where("cardid", cardid);
			
			SqlapiFactory.getDefault().execUpdate(con, update);
			
		}
		appendTranscationmsg("计算月折旧额完成");
		// 提交
		con.commit();
	}
	int transactionid=-1;
	

	public int getTransactionid() {
		return transactionid;
	}
	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
}
