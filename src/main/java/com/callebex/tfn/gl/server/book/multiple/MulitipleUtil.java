/*
 * Supplies the queries behind a multi-column ledger scheme. It loads a scheme's header, account,
 * auxiliary-item and foreign-currency rows by masterid, and expands scheme accounts into leaf
 * accounts. It then flattens result columns into comma-separated id strings and fetches opening
 * balances and voucher entries filtered by those strings. getBeginBalance and getEntryDbmodel take
 * the strings from getAccountid, getForeignid and getAuxitemid as IN lists, plus an item column
 * name of the kind getItemColname returns. Every method is static and keeps no state, and each
 * query runs on the caller's connection.
 */
package com.callebex.tfn.gl.server.book.multiple;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlOrdercolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereInsub;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.client.book.multiple.MultipleAuxHelper;
import com.callebex.tfn.gl.server.book.BookSerivce;
import com.callebex.tfn.gl.server.glhelper.TAccountLoanUtil;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.common.PeriodService;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;
import java.util.Vector;

/**
 * 多栏账工具类
 */
public class MulitipleUtil {

	/**
	 * 查询对应的多栏账方案
	 * @param con
	 * @param masterid
	 * @return
	 * @throws Exception
	 */
	public static DBTableModel getCaseDbmodel(Connection con, String masterid) throws Exception{
		SqlSelect select = new SqlSelect("t_gl_multiple_doc");
		select.addSelectcolumn("*");
		select.where("masterid",masterid);
		// Locks the selected rows until the caller's transaction ends, so concurrent edits or
		// deletes of the same scheme wait; this only holds while the connection is inside a
		// transaction.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}
	
	/**
	 * 查询外币核算
	 * @param con
	 * @param masterid
	 * @return
	 * @throws Exception
	 */
	public static DBTableModel getForeignDbmodel(Connection con, String masterid) throws Exception{
		SqlSelect select = new SqlSelect("t_gl_multiple_fmdtl_v");
		select.addSelectcolumn("*");
		select.where("masterid",masterid);
		// nvl turns a null flag into 0, so only rows whose istrue is exactly 1 are returned.
		select.where("nvl(istrue,0)","1");
		// Sorting by fmid fixes the order of the id string that getForeignid later builds from
		// this model.
		select.orderAsc("fmid");
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}
	
	/**
	 * 查询科目
	 * @param con
	 * @param masterid
	 * @return
	 * @throws Exception
	 */
	public static DBTableModel getAccItemDbmodel(Connection con, String masterid) throws Exception{
		SqlSelect select = new SqlSelect("t_gl_multiple_accdtl");
		select.addSelectcolumn("*");
		select.where("masterid",masterid);
		// Row lock, as in getCaseDbmodel.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}
	
	/**
	 * 查询辅助项
	 * @param con
	 * @param masterid
	 * @return
	 * @throws Exception
	 */
	public static DBTableModel getAuxItemDbmodel(Connection con, String masterid) throws Exception{
		SqlSelect select = new SqlSelect("t_gl_multiple_auxdtl");
		select.addSelectcolumn("*");
		select.where("masterid",masterid);
		// Row lock, as in getCaseDbmodel.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}
	
	/**
	 * 查询明细科目
	 * @param con
	 * @param accdm
	 * @return
	 * @throws Exception
	 */
	public static DBTableModel getDetialAccount(Connection con, DBTableModel accdm) throws Exception{
		// Each output row pairs the scheme account (zzaccid) with one leaf account under it, and a
		// leaf scheme account pairs with itself. If a scheme lists both a parent and one of its
		// leaves, that leaf appears twice, once under each zzaccid.
		DBTableModel tmpdm = createTmpDbmodel();
		for (int row = 0; row < accdm.getRowCount();row++){
			String accountid = accdm.getItemValue(row, "accountid");
			TAccountInfo accinfo = TAccountService.getAccountinfo(con, accountid);
			if (!accinfo.isLeaf()){
				//非明细科目，要取对应的明细科目
				SqlSelect select = new SqlSelect("t_gl_account");
				select.addSelectcolumn("accountid");
				select.where("accountsetid",accinfo.getAccountsetid());
				select.where("nvl(isleaf,0)","1");
				// The pattern matches any descendant whose code starts with the parent code and a
				// dot, at any depth. For example, parent 1001 matches 1001.01 and 1001.01.02 but
				// not 10011. Together with the isleaf filter, a parent with no leaf descendants
				// adds no rows at all.
				select.where.addSubcond(new SqlWheresubcond("accountcode","like",accinfo.getAccountcode() + ".%",1));
				DBTableModel dm = SqlExecHelper.doSelect(con, select);
				for (int r = 0; r < dm.getRowCount(); r++){
					int nr = tmpdm.getRowCount();
					tmpdm.appendRow();
					tmpdm.setItemValue(nr, "zzaccid", accountid);
					tmpdm.setItemValue(nr, "accountid", dm.getItemValue(r, "accountid"));
				}
			}else{
				//明细科目，直接加到临时表中
				int nr = tmpdm.getRowCount();
				tmpdm.appendRow();
				tmpdm.setItemValue(nr, "zzaccid", accountid);
				tmpdm.setItemValue(nr, "accountid", accountid);				
			}
		}
		return tmpdm;
	}

	/**
	 * 获得科目ID，以逗号分隔
	 * @param tmpdm
	 * @return
	 * @throws Exception
	 */
	public static String getAccountid(DBTableModel tmpdm) throws Exception{
		String accountidvalues = "";
		String accountid = "";
		// Rows holding 11, 12 and 12 give "11,12,12": order and duplicates are kept, and an empty
		// model gives "".
		for (int row = 0; row < tmpdm.getRowCount();row++){
			accountid = tmpdm.getItemValue(row, "accountid");
			if(accountidvalues == null || accountidvalues.length() == 0)
				accountidvalues = accountid;
			else
				accountidvalues = accountidvalues + "," + accountid;
		}
		return accountidvalues;
	}
	
	/**
	 * 获得外币id，以逗号分隔
	 * @param fordm
	 * @return
	 * @throws Exception
	 */
	public static String getForeignid(DBTableModel fordm) throws Exception{
		String foreignidvalues = "";
		String fmid = "";
		for (int row = 0; row < fordm.getRowCount();row++){
			// Same joining as getAccountid, applied to the fmid column.
			fmid = fordm.getItemValue(row, "fmid");
			if(foreignidvalues == null || foreignidvalues.length() == 0)
				foreignidvalues = fmid;
			else
				foreignidvalues = foreignidvalues + "," + fmid;
		}
		return foreignidvalues;
	}
	
	/**
	 * 取辅助项id，以逗号分隔
	 * @param itemdm
	 * @param itemcol
	 * @return
	 * @throws Exception
	 */
	public static String getAuxitemid(DBTableModel itemdm,String itemcol) throws Exception{
		String auxidvalues = "";
		String itemid = "";
		for (int row = 0; row < itemdm.getRowCount();row++){
			// Reads whichever column the caller names, so the same helper serves any
			// auxiliary-item column.
			itemid = itemdm.getItemValue(row, itemcol);
			if(auxidvalues == null || auxidvalues.length() == 0)
				auxidvalues = itemid;
			else
				auxidvalues = auxidvalues + "," + itemid;
		}		
		return auxidvalues;
	}

	/**
	 * 获得辅助项列名
	 * @param conddm
	 * @return
	 * @throws Exception
	 */
	public static String getItemColname(DBTableModel conddm) throws Exception{
		// Only the first row's auxitem is read. The helper's colon-separated result must have at
		// least three parts, or indexing [2] throws ArrayIndexOutOfBoundsException.
		String auxitem = conddm.getItemValue(0, "auxitem");
		String[] itemcols = MultipleAuxHelper.getAuxitemColumnNames(auxitem).split(":");
		String id = itemcols[2];
		return id;
	}
	
	/**
	 * 取期初余额
	 * 		期初余额计算方式
	 * 		情况1：选择会计期等于或小于当前结账月份，则直接取账户余额表的期初数
	 * 		情况2：选择会计期大于当前结账月份，则取当前结账月份到选择月份的所有数额累加（含发生额和期初余额）
	 * @param con
	 * @param inputdm
	 * @param accountidvalues
	 * @param auxidvalues
	 * @param foreignidvalues
	 * @param itemcol
	 * @param auxdm
	 * @param userinfo
	 * @param isaux
	 * @return
	 * @throws Exception
	 */
	public static DBTableModel getBeginBalance(Connection con, DBTableModel inputdm, String accountidvalues, String auxidvalues, String foreignidvalues, String itemcol, DBTableModel auxdm, TUserinfo userinfo, boolean isaux) throws Exception{
		// Only row 0 of inputdm is read; its start period decides which balance row serves as the
		// base.
		String saccyear = inputdm.getItemValue(0, "saccyear");
		String saccmonth = inputdm.getItemValue(0, "saccmonth");
		String accountsetid = userinfo.getAccountsetid();	
		String taccyear = "";
		String taccmonth = "";
		// The checkout test chooses the case: on true the selected period itself is the base;
		// otherwise the base is the period returned by getStartPeriod.
		boolean isCheckout = PeriodService.onCheckOut(con, saccyear, saccmonth, accountsetid);
		if(isCheckout){  //当前会计期间在结账月份及以前
			taccyear = saccyear;
			taccmonth = saccmonth;
		} else {  //当前会计期间在结账月份以后
			TAccyearmonthInfo yearmonth = TAccountLoanUtil.getStartPeriod(con, saccyear, saccmonth, accountsetid);
			taccyear = yearmonth.getAccyear();
			taccmonth = yearmonth.getAccmonth();
		}
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_accountbalance a"));//余额表
		jselect.addTable(new SqlTable("t_gl_account        b"));//科目表
		jselect.addSelectcolumn("sum(nvl(a.beginbalance,0)) beginbalance");//期初余额
		jselect.addSelectcolumn("sum(nvl(a.fmbeginbalance,0)) fmbeginbalance");//外币期初余额
		// The movement columns are fixed at zero so this result has the same money columns as the
		// later movement query. Rows copied across with bindDbmodel or summed into can then use
		// the same names.
		jselect.addSelectcolumn("0 debit");
		jselect.addSelectcolumn("0 credit");
		jselect.addSelectcolumn("0 fmdebit");
		jselect.addSelectcolumn("0 fmcredit");
		jselect.addSelectcolumn("0 urdebit");
		jselect.addSelectcolumn("0 urcredit");
		jselect.addSelectcolumn("0 urfmdebit");
		jselect.addSelectcolumn("0 urfmcredit");		
		jselect.addSelectcolumn("a.accountid");//科目
		jselect.addSelectcolumn("a.direction");//方向
		jselect.addSelectcolumn("a.fmid");//外币
		jselect.addSelectcolumn("b.usestatus");//启用状态
		// Using the alias itemid, or a constant 0 when isaux is false, lets the index key
		// accountid,fmid,itemid work in both modes.
		if(isaux)
			jselect.addSelectcolumn("a."+itemcol + " itemid");//项目
		else 
			jselect.addSelectcolumn("0 itemid");//项目
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"),true));
		jselect.where("a.accountsetid", accountsetid);
		jselect.where("a.accyear", taccyear);
		jselect.where("a.accmonth", taccmonth);
		SqlWhereInsub insub11 = new SqlWhereInsub();
		insub11.setColumnname("a.accountid");
		insub11.setInstr(accountidvalues);
		insub11.setIsSubSelect(false);
		jselect.where.addInsub(insub11);
		SqlWhereInsub insub12 = new SqlWhereInsub();
		insub12.setColumnname("a.fmid");
		insub12.setInstr(foreignidvalues);
		insub12.setIsSubSelect(false);
		jselect.where.addInsub(insub12);	
		if(isaux){
			SqlWhereInsub insub13 = new SqlWhereInsub();
			insub13.setColumnname("a." + itemcol);
			insub13.setInstr(auxidvalues);
			insub13.setIsSubSelect(false);
			jselect.where.addInsub(insub13);
		}
		// Yields one summed row per account, direction, currency and use status, plus item when
		// isaux is true.
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accountid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.direction"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.fmid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.usestatus"));
		if(isaux)
			jselect.groupcolumns.add(new SqlGroupcolumn("a."+itemcol));
		// The movement query makes the same call with the same flags, so both results carry the
		// same auxiliary columns for the index.
		BookSerivce.addAuxItemSelect(jselect, auxdm, "a",true,false);
		DBTableModel dm = SqlExecHelper.doSelect(con,jselect);
		
		// Case 1 returns the base-period opening balances with all movement columns zero.
		if(isCheckout){
			/**
			 * 情况1：选择期别<=当前结账期，则直接取余额表期初即可
			 */
			return dm;
		}
		
		// The index combines the fixed key with auxdm's columns, so each movement row below can
		// find its matching balance rows.
		String[] index = BookAuxHelper.getIndexColumn(auxdm, "accountid,fmid,itemid", "");
		dm.createIndex(index);
		
		/**
		 * 情况2：选择期别>当前结账期，则从结账期至选择期的所有发生额再叠加到余额表获得期初
		 */
		SqlJoinSelect jsel = new SqlJoinSelect();
		jsel.addTable(new SqlTable("t_gl_accountbalance a"));//余额表
		jsel.addTable(new SqlTable("t_gl_account        b"));//科目表
		jsel.addSelectcolumn("sum(nvl(a.debit,0)) debit");
		jsel.addSelectcolumn("sum(nvl(a.credit,0)) credit");
		jsel.addSelectcolumn("sum(nvl(a.fmdebit,0)) fmdebit");
		jsel.addSelectcolumn("sum(nvl(a.fmcredit,0)) fmcredit");
		jsel.addSelectcolumn("sum(nvl(a.urdebit,0)) urdebit");
		jsel.addSelectcolumn("sum(nvl(a.urcredit,0)) urcredit");
		jsel.addSelectcolumn("sum(nvl(a.urfmdebit,0)) urfmdebit");
		jsel.addSelectcolumn("sum(nvl(a.urfmcredit,0)) urfmcredit");		
		jsel.addSelectcolumn("a.accountid");//科目
		jsel.addSelectcolumn("a.fmid");//外币
		jsel.addSelectcolumn("a.direction");//方向
		jsel.addSelectcolumn("b.usestatus");//启用状态
		if(isaux)
			jsel.addSelectcolumn("a."+itemcol + " itemid");//项目
		else 
			jsel.addSelectcolumn("0 itemid");//项目
		jsel.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"),true));
		jsel.where("a.accountsetid", accountsetid);
		// Periods are compared as year*100+month. Month 3 of year Y becomes Y*100+3, which sorts
		// after month 12 of year Y-1 (Y*100-88). The range runs from the base period inclusive up
		// to the selected period exclusive, so the selected month's own movements are left out.
		jsel.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth",">=",DecimalHelper.add(DecimalHelper.multi(taccyear, "100",0), taccmonth,0),0));
		jsel.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth","<",DecimalHelper.add(DecimalHelper.multi(saccyear, "100",0), saccmonth,0),0));
		SqlWhereInsub insub21 = new SqlWhereInsub();
		insub21.setColumnname("a.accountid");
		insub21.setInstr(accountidvalues);
		insub21.setIsSubSelect(false);
		jsel.where.addInsub(insub21);
		SqlWhereInsub insub22 = new SqlWhereInsub();
		insub22.setColumnname("a.fmid");
		insub22.setInstr(foreignidvalues);
		insub22.setIsSubSelect(false);
		jsel.where.addInsub(insub22);	
		if(isaux){
			SqlWhereInsub insub23 = new SqlWhereInsub();
			insub23.setColumnname("a." + itemcol);
			insub23.setInstr(auxidvalues);
			insub23.setIsSubSelect(false);
			jsel.where.addInsub(insub23);
		}
		jsel.groupcolumns.add(new SqlGroupcolumn("a.accountid"));
		jsel.groupcolumns.add(new SqlGroupcolumn("a.fmid"));
		jsel.groupcolumns.add(new SqlGroupcolumn("a.direction"));
		jsel.groupcolumns.add(new SqlGroupcolumn("b.usestatus"));
		if(isaux)
			jsel.groupcolumns.add(new SqlGroupcolumn("a."+itemcol));
		BookSerivce.addAuxItemSelect(jsel, auxdm, "a",true,false);
		DBTableModel sumdm = SqlExecHelper.doSelect(con,jsel);
		
		String[] cols = new String[index.length];
		int[] frs = null;
		// Only these eight movement columns are accumulated. beginbalance and fmbeginbalance of
		// existing rows stay at the base-period values, and this method does not fold the
		// movements into them.
		String[] summoneycols = new String[]{"debit","credit","urdebit","urcredit","fmdebit","fmcredit","urfmdebit","urfmcredit"};
		for (int r = 0; r < sumdm.getRowCount();r++){
			for(int k = 0; k < cols.length; k++)
				cols[k] = sumdm.getItemValue(r, index[k]);
			frs = dm.searchByindex(cols);
			// A movement with no base balance row becomes a new row bound from sumdm. Its opening
			// balances are set to 0 so that it still has a balance value.
			if(frs == null || frs.length == 0){
				int nr = dm.getRowCount();
				dm.appendRow();
				dm.bindDbmodel(sumdm, r, nr);	
				dm.setItemValue(nr, "beginbalance", "0");
				dm.setItemValue(nr, "fmbeginbalance", "0");
			} else {
				// Every matching row receives the full movement, rounded to 2 decimals; for
				// example, debit 100.00 plus 25.50 becomes 125.50. If the index matches several
				// rows, the amount is added to each of them.
				for(int k =0; k < frs.length;k++){
					int fr = frs[k];
					for(int i =0; i < summoneycols.length;i++){
						dm.setItemValue(fr, summoneycols[i], DecimalHelper.add(dm.getItemValue(fr, summoneycols[i]), sumdm.getItemValue(r, summoneycols[i]), 2));											
					}
				}
			}
		}
		return dm;
	}
	
	/**
	 * 获取明细
	 * @param con
	 * @param inputdm
	 * @param accountidvalues
	 * @param auxidvalues
	 * @param foreignidvalues
	 * @param itemcol
	 * @param auxdm
	 * @param userinfo
	 * @param isaux
	 * @return
	 * @throws Exception
	 */
	public static DBTableModel getEntryDbmodel(Connection con, DBTableModel inputdm, String accountidvalues, String auxidvalues, String foreignidvalues, String itemcol, DBTableModel auxdm, TUserinfo userinfo, boolean isaux) throws Exception{
		// Unlike getBeginBalance, this query uses both ends of the period range, and both are
		// inclusive.
		String saccyear = inputdm.getItemValue(0, "saccyear");
		String saccmonth = inputdm.getItemValue(0, "saccmonth");	
		String eaccyear = inputdm.getItemValue(0, "eaccyear");
		String eaccmonth = inputdm.getItemValue(0, "eaccmonth");
		String accountsetid = userinfo.getAccountsetid();
		
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_voucherentry_v v"));//分录表
		jselect.addSelectcolumn("v.accyear");	
		jselect.addSelectcolumn("v.accmonth");
		jselect.addSelectcolumn("v.credate");
		jselect.addSelectcolumn("v.voucherid");
		jselect.addSelectcolumn("v.ispost");
		jselect.addSelectcolumn("v.serialnum");	
		jselect.addSelectcolumn("v.explanation");	
		jselect.addSelectcolumn("v.accountid");// 科目	
		jselect.addSelectcolumn("v.fmid");// 外币	
		jselect.addSelectcolumn("v.debit");
		jselect.addSelectcolumn("v.credit");
		jselect.addSelectcolumn("v.fmdebit");
		jselect.addSelectcolumn("v.fmcredit");	
		jselect.addSelectcolumn("v.usestatus");	
		jselect.addSelectcolumn("v.direction");		
		// Uses the same itemid alias as the balance queries so entries and balances share the key
		// accountid, fmid, itemid.
		if(isaux)
			jselect.addSelectcolumn("v." + itemcol + " itemid");// 项目
		else 
			jselect.addSelectcolumn("0" + " itemid");// 项目
		// Same year*100+month encoding as in getBeginBalance, here bounded by start and end
		// inclusive.
		jselect.where.addSubcond(new SqlWheresubcond("v.accyear*100+v.accmonth",">=",DecimalHelper.add(DecimalHelper.multi(saccyear, "100",0), saccmonth,0),0));
		jselect.where.addSubcond(new SqlWheresubcond("v.accyear*100+v.accmonth","<=",DecimalHelper.add(DecimalHelper.multi(eaccyear, "100",0), eaccmonth,0),0));
		
		jselect.where("v.accountsetid", accountsetid);
		SqlWhereInsub insub11 = new SqlWhereInsub();
		insub11.setColumnname("v.accountid");
		insub11.setInstr(accountidvalues);
		insub11.setIsSubSelect(false);
		jselect.where.addInsub(insub11);
		SqlWhereInsub insub12 = new SqlWhereInsub();
		insub12.setColumnname("v.fmid");
		insub12.setInstr(foreignidvalues);
		insub12.setIsSubSelect(false);
		jselect.where.addInsub(insub12);	
		if(isaux){
			SqlWhereInsub insub13 = new SqlWhereInsub();
			insub13.setColumnname("v." + itemcol);
			insub13.setInstr(auxidvalues);
			insub13.setIsSubSelect(false);
			jselect.where.addInsub(insub13);
		}
		// Passes different flags than the balance queries (false instead of true for the first);
		// their effect lies inside BookSerivce.
		BookSerivce.addAuxItemSelect(jselect, auxdm, "v",false,false);
		// Orders entries by period, then creation date, then serial number, with currency as the
		// final tiebreak.
		jselect.ordercolumns.add(new SqlOrdercolumn("v.accyear"));
		jselect.ordercolumns.add(new SqlOrdercolumn("v.accmonth"));
		jselect.ordercolumns.add(new SqlOrdercolumn("v.credate"));
		jselect.ordercolumns.add(new SqlOrdercolumn("v.serialnum"));
		jselect.ordercolumns.add(new SqlOrdercolumn("v.fmid"));
		DBTableModel dm = SqlExecHelper.doSelect(con,jselect);
		return dm;
	}
	
	/**
	 * Builds an empty in-memory model with two number columns, zzaccid and accountid, filled by
	 * getDetialAccount.
	 */
	private static DBTableModel createTmpDbmodel() throws Exception{
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("zzaccid", "number");
		infos.add(col);
		col = new DBColumnDisplayInfo("accountid", "number");
		infos.add(col);
		return new DBTableModel(infos);
	}

}
