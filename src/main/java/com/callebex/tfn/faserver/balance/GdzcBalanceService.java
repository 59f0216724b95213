/*
 * Builds and updates per-card rows of t_fa_balance from fixed-asset cards in t_fa_card, all on the
 * caller's connection. genBalance seeds opening figures for a target period, delBalance removes a
 * period's rows, and onCalcBalance derives closing figures from each row's opening and movement
 * columns. Each card is matched to its balance row by account set, year, month and gdzcid. Most
 * selects lock the rows they read for update, so these calls belong inside the transaction held on
 * con.
 */
package com.callebex.tfn.faserver.balance;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class GdzcBalanceService {
	public GdzcBalanceService() {
	}
	
	public static void transferBalance() throws Exception{
		
	}

	/**
	 * 生成目标年月的资产余额数据：期初时取使用状态为2的卡片，否则取目标年月
	 * 未清理的卡片；余额记录已存在则重置，不存在则新增
	 * @throws Exception 
	 */
	public static void genBalance(Connection con,String accountsetid,String accyear,String accmonth,String taccyear,String taccmonth,boolean isInit) throws Exception{
		// accyear and accmonth name the period read in the initial case. taccyear and taccmonth
		// name the period written, and also the period read otherwise.
		DBTableModel carddm = null;
		if (isInit == true){
			SqlSelect select = new SqlSelect("t_fa_card");
			select.addSelectcolumn("*");
			select.where("accountsetid", accountsetid);
			// nvl maps a null year or month to 0, so passing "0" matches cards with no period set.
			select.where("nvl(accyear,0)", accyear);
			select.where("nvl(accmonth,0)", accmonth);
			select.where("usestatus", "2");
			select.setForupdate(true);
			carddm = SqlExecHelper.doSelect(con, select);
		}else{
			SqlSelect select = new SqlSelect("t_fa_card");
			select.addSelectcolumn("*");
			select.where("accountsetid", accountsetid);
			select.where("accyear", taccyear);
			select.where("accmonth", taccmonth);
			select.where("nvl(clearflag,0)", "0");
			select.setForupdate(true);
			carddm = SqlExecHelper.doSelect(con, select);
		}
		
		//当生成的结果不为空的时候就按照条件拿数据出来并立即生成资产负债数据
		if (carddm != null && carddm.getRowCount() != 0) {
			for(int row=0;row<carddm.getRowCount();row++){
				String gdzcid = carddm.getItemValue(row, "gdzcid");
				
				// A null or empty id means the card has no balance row yet for the target period.
				String balanceid = getBalanceid(con,gdzcid,accountsetid,taccyear,taccmonth);
				//已经存在的时候执行更新
				if (balanceid != null && balanceid.length() != 0){
					// Rewrites the key columns, opening values and monthdeprevalue from the card,
					// and sets the movement and closing columns to empty values, so a rerun starts
					// the period afresh.
					SqlUpdate update = new SqlUpdate();
					update.table = new SqlTable("t_fa_balance");
					update.columnvalue("accountsetid", accountsetid, 0);
					update.columnvalue("accyear", taccyear, 0);
					update.columnvalue("accmonth", taccmonth, 0);
					update.columnvalue("gdzcid", gdzcid, 0);
					update.columnvalue("beginoldvalue", carddm.getItemValue(row, "originalvalue"), 0);
					update.columnvalue("beginalreadyvalue", carddm.getItemValue(row, "alreadyvalue"), 0);
					update.columnvalue("begintodec", carddm.getItemValue(row, "todec"), 0);
					update.columnvalue("beginnetmoney", carddm.getItemValue(row, "netmoney"), 0);
					update.columnvalue("beginnetvalue", carddm.getItemValue(row, "netvalue"), 0);
					update.columnvalue("cardid", carddm.getItemValue(row, "cardid"), 0);
					update.columnvalue("monthdeprevalue", carddm.getItemValue(row, "monthdeprevalue"), 0);
					update.columnvalue("oldvaluedebit", "", 0);
					update.columnvalue("oldvaluecredit", "", 0);
					update.columnvalue("alddepredebit", "", 0);
					update.columnvalue("alddeprecredit", "", 0);
					update.columnvalue("todecdebit", "", 0);
					update.columnvalue("todeccredit", "", 0);
					update.columnvalue("endoldvalue", "", 0);
					update.columnvalue("endalreadyvalue", "", 0);
					update.columnvalue("endtodec", "", 0);
					update.columnvalue("endnetvalue", "", 0);
					update.columnvalue("endnetmoney", "", 0);
					update.where("seqid", balanceid);
					SqlapiFactory.getDefault().execUpdate(con, update);
				}else{
					//不存在的时候新增期初数据
					SqlInsert insert = new SqlInsert();
					// New rows get only key and opening columns from the card; movement, closing
					// and monthdeprevalue columns are not set here.
					insert.table = new SqlTable("t_fa_balance");
					insert.columnvalue("seqid", "t_fa_balance_seq", 3);
					insert.columnvalue("accountsetid", accountsetid, 0);
					insert.columnvalue("accyear", taccyear, 0);
					insert.columnvalue("accmonth", taccmonth, 0);
					insert.columnvalue("gdzcid", gdzcid, 0);
					insert.columnvalue("beginoldvalue", carddm.getItemValue(row, "originalvalue"), 0);
					insert.columnvalue("beginalreadyvalue", carddm.getItemValue(row, "alreadyvalue"), 0);
					insert.columnvalue("begintodec", carddm.getItemValue(row, "todec"), 0);
					insert.columnvalue("beginnetmoney", carddm.getItemValue(row, "netmoney"), 0);
					insert.columnvalue("beginnetvalue", carddm.getItemValue(row, "netvalue"), 0);
					insert.columnvalue("cardid", carddm.getItemValue(row, "cardid"), 0);
					
					SqlapiFactory.getDefault().execInsert(con, insert);
				}
			}
		}
	}
		
	/**
	 * Returns the seqid of the first matching balance row, or null when none matches; the matched
	 * rows stay locked.
	 */
	private static String getBalanceid(Connection con,String gdzcid,String accountsetid,String accyear,String accmonth) throws Exception {
		SqlSelect select = new SqlSelect("t_fa_balance");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		select.where("gdzcid", gdzcid);
		select.setForupdate(true);
		DBTableModel balancedm = SqlExecHelper.doSelect(con, select);
		if (balancedm != null && balancedm.getRowCount()!= 0){
			return balancedm.getItemValue(0, "seqid");
		}
		return null;
	}
	
	/**
	 * 删除指定年月的余额数据；年份和月份不为空时，再删除该年月使用状态为1的
	 * 卡片的余额数据
	 * @throws Exception 
	 */
	public static void delBalance(Connection con,String accountsetid,String naccyear,String naccmonth,String accyear,String accmonth) throws Exception{	
		//按照年份和月份把余额数据删除掉
		SqlDelete delete = new SqlDelete();
		// Removes every balance row of the account set for naccyear and naccmonth.
		delete.table = new SqlTable("t_fa_balance");
		delete.where("accountsetid", accountsetid);
		delete.where("accyear", naccyear);
		delete.where("accmonth", naccmonth);
	    SqlapiFactory.getDefault().execDelete(con, delete);
	    
	    // An empty accyear or accmonth skips the second pass.
	    if (!accyear.equals("") && !accmonth.equals("") ){
	    	SqlSelect select = new SqlSelect("t_fa_card");
	    	select.addSelectcolumn("cardid");
	    	select.where("accountsetid", accountsetid);
	    	select.where("accyear", accyear);
	    	select.where("accmonth", accmonth);
	    	select.where("usestatus", "1");
	    	DBTableModel dm = SqlExecHelper.doSelect(con, select);
	    	if (dm != null && dm.getRowCount() != 0){
	    		for(int row=0;row<dm.getRowCount();row++){
	    			String cardid = dm.getItemValue(row, "cardid");
	    			SqlDelete del = new SqlDelete();
	    			del.table = new SqlTable("t_fa_balance");
	    			// Matched by cardid alone, so this removes that card's balance rows in every
	    			// period and account set.
	    			del.where("cardid", cardid);
	    			SqlapiFactory.getDefault().execDelete(con, del);
	    		}
	    	}
	    }
	}
	//按卡片数据计算期末余额
	public static void onCalcBalance(Connection con,String accountsetid,String accyear,String accmonth) throws Exception{
		// Every card of the period, locked for update; each card either creates a balance row or
		// has its closing values recomputed.
		SqlSelect select = new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);			
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		
		String gdzcid = "";
		DBTableModel balancedm = null;
		for(int row=0;row<dm.getRowCount();row++){
			//看balance表里有这条记录没有如果有就update没有就insert
			gdzcid = dm.getItemValue(row, "gdzcid");
			balancedm = getBalnacedm(con,gdzcid,accountsetid,accyear,accmonth);
			// With no balance row, opening and closing are both copied from the card, since there
			// is no movement to apply.
			if(balancedm == null || balancedm.getRowCount() == 0){
				//insert
				SqlInsert insert = new SqlInsert();
				insert.table = new SqlTable("t_fa_balance");
				insert.columnvalue("seqid", "t_fa_balance_seq", 3);
				insert.columnvalue("accountsetid", accountsetid, 0);
				insert.columnvalue("accyear", dm.getItemValue(row, "accyear"), 0);
				insert.columnvalue("accmonth", dm.getItemValue(row, "accmonth"), 0);
				insert.columnvalue("gdzcid", dm.getItemValue(row, "gdzcid"), 0);
				insert.columnvalue("beginoldvalue", dm.getItemValue(row, "originalvalue"), 0);
				insert.columnvalue("beginalreadyvalue", dm.getItemValue(row, "alreadyvalue"), 0);
				insert.columnvalue("begintodec", dm.getItemValue(row, "todec"), 0);
				insert.columnvalue("beginnetmoney", dm.getItemValue(row, "netmoney"), 0);
				insert.columnvalue("beginnetvalue", dm.getItemValue(row, "netvalue"), 0);
				insert.columnvalue("cardid", dm.getItemValue(row, "cardid"), 0);
				
				insert.columnvalue("endoldvalue", dm.getItemValue(row, "originalvalue"), 0);
				insert.columnvalue("endalreadyvalue", dm.getItemValue(row, "alreadyvalue"), 0);
				insert.columnvalue("endtodec", dm.getItemValue(row, "todec"), 0);
				insert.columnvalue("endnetmoney", dm.getItemValue(row, "netmoney"), 0);
				insert.columnvalue("endnetvalue", dm.getItemValue(row, "netvalue"), 0);
				
				SqlapiFactory.getDefault().execInsert(con, insert);
			}else{
				// When several rows match, only the first one is updated.
				String seqid = balancedm.getItemValue(0, "seqid");
				//update
				SqlUpdate update = new SqlUpdate();
				// Closing original value, depreciation and amortisation come from the row's own
				// opening, debit and credit columns. For example, beginoldvalue 1000,
				// oldvaluedebit 200 and oldvaluecredit 50 give endoldvalue 1150.
				update.table = new SqlTable("t_fa_balance");
				
				//期末原值=期初原值+原值增加-原值减少
				update.columnvalue("endoldvalue", "beginoldvalue+oldvaluedebit-oldvaluecredit", 5);
				//期末累计折旧=期初累计折旧+累计折旧增加-累计折旧减少
				update.columnvalue("endalreadyvalue", "beginalreadyvalue+alddepredebit-alddeprecredit", 5);
				//期末待摊=期初待摊+待摊增加-待摊分摊
				update.columnvalue("endtodec", "begintodec+todecdebit-todeccredit", 5);
				//期末账面净值=卡片表的账面净值
				update.columnvalue("endnetmoney", dm.getItemValue(row, "netmoney"), 0);
				//期末净值=卡片表的净值
				update.columnvalue("endnetvalue", dm.getItemValue(row, "netvalue"), 0);
				update.where("seqid", seqid);
				SqlapiFactory.getDefault().execUpdate(con, update);
			}
		}
	}
	/**
	 * Same lookup as getBalanceid, but returns the whole locked result, which callers check for
	 * null or empty.
	 */
	private static DBTableModel getBalnacedm(Connection con,String gdzcid,String accountsetid,String accyear,String accmonth) throws Exception{
		SqlSelect select = new SqlSelect("t_fa_balance");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		select.where("gdzcid", gdzcid);
		select.setForupdate(true);
		return SqlExecHelper.doSelect(con, select);
	}
}
