/*
 * Carries fixed-asset cards from one accounting period into the next, undoes that carry-forward,
 * and checks whether a period may be closed. onTransferCard picks the source cards and hands each
 * to insertCard, which copies the card and its department rows into the target period and records
 * a change through ChangedService. unTransferCard deletes a period's change rows and carried
 * cards. onCheckTransfer stops closing while cards or changes are not posted to finance, and the
 * two update methods store the closing flag and the current year and month parameters. Every
 * method works on the caller's connection, and none of them calls commit or rollback.
 */
package com.callebex.tfn.faserver.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.fa.common.FADbmodelHelper;
import com.callebex.tfn.faserver.changed.ChangedService;

import java.sql.Connection;

public class FACheckoutService {


	/**
	 * Cards are picked in one of two ways. With isInit, it takes initial cards that have no year
	 * or month (nvl to 0) and initflag 1. Otherwise it takes the cards of accyear/accmonth whose
	 * clearflag is empty or 0, so cleared cards are not carried. Either way the rows are locked
	 * for update, and the method returns early when no card matches.
	 */
	public static void onTransferCard(Connection con, String accountsetid, String accyear, String accmonth, String taccyear,String taccmonth,boolean isInit, TUserinfo userinfo) throws Exception{
		DBTableModel carddm = null;
		if(isInit){
			SqlSelect select = new SqlSelect("t_fa_card");
			select.addSelectcolumn("cardid");		
			select.where("accountsetid",accountsetid);	
			select.where("nvl(accyear,0)","0");
			select.where("nvl(accmonth,0)","0");
			select.where("nvl(initflag,0)","1");
			select.setForupdate(true);
			carddm = SqlExecHelper.doSelect(con, select);
			if (carddm == null || carddm.getRowCount() == 0){
				return ;
			}

		}else{
			SqlSelect select = new SqlSelect("t_fa_card");		
			select.addSelectcolumn("cardid");		
			select.where("accountsetid",accountsetid);		
			select.where("accyear",accyear);
			select.where("accmonth",accmonth);
			select.where("nvl(clearflag,0)","0");
			select.setForupdate(true);
			carddm = SqlExecHelper.doSelect(con, select);
			if (carddm == null || carddm.getRowCount() == 0){
				return ;
			}
		}	

		//获取目标期间期初日期，作为变动日期写入新卡片
		SqlSelect sel = new SqlSelect("t_sys_period");
		sel.addSelectcolumn("begindate");
		sel.where("accyear", taccyear);
		sel.where("accmonth", taccmonth);
		sel.where("accountsetid", accountsetid);
		DBTableModel perioddm = SqlExecHelper.doSelect(con, sel);
		// If the target period has no row in t_sys_period, changedate stays empty and every new
		// card is written with an empty change date.
		String changedate = "";
		if (perioddm != null && perioddm.getRowCount() > 0){
			changedate = perioddm.getItemValue(0, "begindate");
		}
		for(int row = 0;row < carddm.getRowCount();row++){
			String cardid = carddm.getItemValue(row, "cardid");//资产卡片ID
			if(cardid == null || cardid.length() ==0){
				continue;
			}
			// The full card row is read again here because the locking query above fetched only
			// cardid.
			SqlSelect select3 = new SqlSelect("t_fa_card");
			select3.addSelectcolumn("*");
			select3.where("cardid", cardid);
			DBTableModel oridm = SqlExecHelper.doSelect(con, select3);

			//把固定资产卡片结转到目标期间
			insertCard(con, oridm, taccyear, taccmonth,cardid,userinfo, changedate);

		}
	}

	/**
	 * Copies the single row of oridm into a new card model. It blanks cardid so the save inserts a
	 * new card, stamps the target period, and sets usestatus to 2, the old-card status that
	 * onCheckTransfer tests and unTransferCard deletes. Depreciation and voucher fields are
	 * cleared so the new card starts unposted.
	 */
	private static void insertCard(Connection con, DBTableModel oridm, String taccyear,String taccmonth,String oricardid, TUserinfo userinfo, String changedate) throws Exception{
		int row = 0;
		DBTableModel carddm = FADbmodelHelper.createCardDbmodel();
		carddm.bindMemds(oridm);
		carddm.setItemValue(row, "cardid", "");		
		carddm.setItemValue(row, "accyear", taccyear);
		carddm.setItemValue(row, "accmonth",taccmonth);
		carddm.setItemValue(row, "usestatus", "2"); 
		carddm.setItemValue(row, "changedate", changedate);

		//处理折旧标志分类
		String depreflag = oridm.getItemValue(0, "depreflag");
		carddm.setItemValue(row, "depreflag", "");		
		carddm.setItemValue(row, "monthdeprevalue","");
		carddm.setItemValue(row, "localmonthwork","");

		carddm.setItemValue(row, "deprevoucherid","");
		carddm.setItemValue(row, "deprevoucherflag","");
		carddm.setItemValue(row, "addvoucherflag","");//增加卡片标志	
		carddm.setItemValue(row, "addvoucherid","");
		// The mapping works as follows: 3 or 4 becomes 4; empty, 0 or 1 becomes 0; any other
		// value, for example 2, becomes 2. A source card with 1 therefore arrives as 0, which
		// onCheckTransfer treats as not yet posted.
		if(depreflag.equals("3") || depreflag.equals("4")){
			carddm.setItemValue(row, "depreflag", "4");
		}else if(depreflag.equals("") || depreflag.equals("0") || depreflag.equals("1")){
			carddm.setItemValue(row, "depreflag", "0");
		}else{
			carddm.setItemValue(row, "depreflag", "2");
		}

		// STATUS_NEW makes doSave insert the row rather than update one.
		carddm.setdbStatus(row, DBTableModel.STATUS_NEW);
		ResultCommand rc = SqlExecHelper.doSave(con, carddm, "t_fa_card","t_fa_card");
		if(rc.getResult() != 0){
			throw new Exception("固定资产卡片结转失败" + rc.getMessage());
		}

		//获取资产卡片ID
		int index = carddm.getColumnindex("cardid");

		// The new card ID is read from the saved row's result at the cardid column; the department
		// copy below depends on it.
		String cardid = (String) rc.getLineresult(0).elementAt(index);

		//查询原卡片所属部门表
		SqlSelect select = new SqlSelect("t_fa_card_dept");
		select.addSelectcolumn("*");
		select.where("cardid", oricardid);
		select.setForupdate(true);
		// The old card's department rows are cloned with seqid blanked and cardid pointed at the
		// new card. If there are no department rows, this saves an empty model.
		DBTableModel deptdm = SqlExecHelper.doSelect(con, select);
		//复制固定资产所属部门表
		DBTableModel carddeptdm = FADbmodelHelper.createCardDeptDbmodel();
		carddeptdm.bindMemds(deptdm);
		for(int r = 0;r < carddeptdm.getRowCount();r++){
			carddeptdm.setItemValue(r, "seqid", "");
			carddeptdm.setItemValue(r, "cardid", cardid);
			carddeptdm.setdbStatus(r, DBTableModel.STATUS_NEW);
		}
		rc = SqlExecHelper.doSave(con, carddeptdm, "t_fa_card_dept","t_fa_card_dept");
		if(rc.getResult() != 0){
			throw new Exception("固定资产卡片所属部门结转失败" + rc.getMessage());
		}

		// This runs only after the card and its department rows are saved, so the change record
		// refers to rows that exist.
		ChangedService.onCardToChanged(con,cardid,false, userinfo);

	}

	public static void onUpdateAccountset(Connection con, String accountsetid,String facheckout) throws Exception{
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_sys_accountset");
		update.columnvalue("facheckout", facheckout, 0);
		update.where("accountsetid", accountsetid);
		SqlapiFactory.getDefault().execUpdate(con, update);		
	}

	/**
	 * Two separate updates are made for this account set: parameter FA.01 gets the year and FA.02
	 * gets the month.
	 */
	public static void onUpdateSysparam(Connection con, String accountsetid,String accyear,String accmonth) throws Exception{
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_sys_param");
		update.columnvalue("paramvalue", accyear, 0);
		update.where("accountsetid",accountsetid);
		update.where.addSubcond(new SqlWheresubcond("paramcode", "=", "FA.01", 1));
		SqlapiFactory.getDefault().execUpdate(con, update);	

		update = new SqlUpdate();
		update.table = new SqlTable("t_sys_param");
		update.columnvalue("paramvalue", accmonth, 0);
		update.where("accountsetid",accountsetid);
		update.where.addSubcond(new SqlWheresubcond("paramcode", "=", "FA.02", 1));
		SqlapiFactory.getDefault().execUpdate(con, update);	
	}

	/**
	 * Deletion follows a child-before-parent order. For each change of the period, the change's
	 * department rows go first, then the change row. For each carried card, its department rows
	 * and t_fa_work rows go before the card row itself.
	 */
	public static void unTransferCard(Connection con,String accountsetid, String accyear, String accmonth) throws Exception{
		SqlSelect select = new SqlSelect("t_fa_changed");
		select.addSelectcolumn("changeid");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		String changeid = "";
		for(int row = 0;row < dm.getRowCount();row++){
			changeid = dm.getItemValue(row, "changeid");
			SqlDelete delete = new SqlDelete();
			delete.table = new SqlTable("t_fa_changed_dept");//删除固定资产异动部门信息
			delete.where("changeid", changeid);
			SqlapiFactory.getDefault().execDelete(con, delete);

			delete = new SqlDelete();
			delete.table = new SqlTable("t_fa_changed");//删除固定资产异动信息
			delete.where("changeid", changeid);
			SqlapiFactory.getDefault().execDelete(con, delete);

		}

		//删除卡片相关信息
		select = new SqlSelect("t_fa_card");	
		select.addSelectcolumn("cardid");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		// Cards with usestatus 1 (new cards) are kept; only cards with other statuses, such as the
		// 2 written by insertCard, are removed.
		select.where("usestatus", "<>", "1", 0);
		select.setForupdate(true);
		dm = SqlExecHelper.doSelect(con, select);
		String cardid = "";
		for(int row = 0;row < dm.getRowCount();row++){
			cardid = dm.getItemValue(row, "cardid");
			SqlDelete delete = new SqlDelete();
			delete.table = new SqlTable("t_fa_card_dept");//删除固定资产卡片所属部门信息
			delete.where("cardid", cardid);
			SqlapiFactory.getDefault().execDelete(con, delete);

			delete = new SqlDelete();
			delete.table = new SqlTable("t_fa_work");
			delete.where("cardid", cardid);
			SqlapiFactory.getDefault().execDelete(con, delete);

			delete = new SqlDelete();
			delete.table = new SqlTable("t_fa_card");//删除固定资产卡片信息
			delete.where("cardid", cardid);
			SqlapiFactory.getDefault().execDelete(con, delete);
		}
	}

	/**
	 * Returns the latest period in t_fa_balance encoded as accyear*100+accmonth; for example, year
	 * Y and month 7 give Y*100+7, so the maximum orders by year first and then by month. SQL max
	 * on no matching rows still yields one row holding NULL, so the null branch covers only an
	 * absent result model.
	 */
	public static String getMaxFabusiLogicmm(Connection con, String accountsetid) throws Exception{
		SqlSelect select = new SqlSelect("t_fa_balance");
		select.addSelectcolumn("max(accyear*100+accmonth) logicmm");
		select.where("accountsetid",accountsetid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if(dm == null || dm.getRowCount() == 0){
			return null;
		}else{
			return dm.getItemValue(0, "logicmm");
		}
	}

	/**
	 * Each card of the period is checked in turn, and the first failure throws with a message,
	 * which aborts closing. A new card (usestatus 1) needs addvoucherflag 1. An old card
	 * (usestatus 2) fails when depreflag is 0, and needs deprevoucherflag 1 when depreflag is 1;
	 * other depreflag values pass. Cards with other statuses still have their changes checked.
	 */
	public static void onCheckTransfer(Connection con, String accountsetid, String accyear, String accmonth) throws Exception{
		SqlSelect select = new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);		
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);

		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		String gdzcname = "";
		String gdzccode = "";
		String usestatus ="";
		String depreflag = "";
		String cardid = "";
		String clearflag = "";
		String changeflag = "";
		DBTableModel changeddm = null;
		for(int row = 0;row < dm.getRowCount();row++){
			gdzcname = dm.getItemValue(row, "gdzcname");
			gdzccode = dm.getItemValue(row, "gdzccode");
			usestatus = dm.getItemValue(row, "usestatus");
			if(usestatus.equals("1")){//新增卡片
				String addvoucherflag = dm.getItemValue(row, "addvoucherflag");
				if(!addvoucherflag.equals("1")){
					throw new Exception("新增资产卡片："+gdzcname+"("+gdzccode+ ")没有转财务，不能结账！");
				}
			}else  if(usestatus.equals("2")){//旧卡片
				depreflag = dm.getItemValue(row, "depreflag");
				if(depreflag.equals("0")){//没有转财务
					throw new Exception("固定资产计提折旧没有转财务，不能结账！");
				}else if(depreflag.equals("1")){
					String deprevoucherflag = dm.getItemValue(row, "deprevoucherflag");
					if(!deprevoucherflag.equals("1")){
						throw new Exception("固定资产计提折旧没有转财务，不能结账！");
					}
				}
			}

			cardid = dm.getItemValue(row, "cardid");
			select = new SqlSelect("t_fa_changed");
			select.addSelectcolumn("*");
			select.where("cardid",cardid);
			select.setForupdate(true);
			changeddm = SqlExecHelper.doSelect(con, select);
			// Changes are looked up by cardid alone, across all periods. A row with clearflag 1 or
			// changeflag 2 needs voucherflag 1.
			for(int r = 0;r < changeddm.getRowCount();r++){
				clearflag = changeddm.getItemValue(r, "clearflag");
				if(clearflag.equals("1")){//清理卡片
					String voucherflag = changeddm.getItemValue(r, "voucherflag");
					if(!voucherflag.equals("1")){
						throw new Exception("固定资产："+gdzcname+"("+gdzccode+ ") 清理没有转财务，不能结账！");
					}
				}
				changeflag = changeddm.getItemValue(r, "changeflag");
				if(changeflag.equals("2")){//金额变动
					String voucherflag = changeddm.getItemValue(r, "voucherflag");
					if(!voucherflag.equals("1")){
						throw new Exception("固定资产："+gdzcname+"("+gdzccode+ ") 金额变动没有转财务，不能结账！");
					}
				}
			}
		}

	}
	


}
