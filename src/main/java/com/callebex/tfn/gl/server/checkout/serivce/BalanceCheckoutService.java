/*
 * Maintains the period rows of t_gl_accountbalance during checkout. A period's rows are read under
 * a row lock, and their end balance, end quantity and foreign-currency end balance are recomputed
 * from the opening values and the period's movements. Direction "1" adds debits and subtracts
 * credits; any other direction does the reverse. To carry a row into another period,
 * getBalanceSeqid finds the row with the same account, fmid and auxiliary items, and then
 * updateBalance rewrites it from the source's end values or insertBalance creates it. unBalance
 * resets a period as though it had no opening balance.
 */
package com.callebex.tfn.gl.server.checkout.serivce;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceService;

import java.sql.Connection;

public class BalanceCheckoutService {

	static String tablename = "t_gl_accountbalance";
	static String seqname = "t_gl_accountbalance_seq";
	/**
	 * Auxiliary dimensions that, together with account set, period, account and fmid, pick out one
	 * balance row.
	 */
	static String[] auxcols = new String[]{"deptid","companyid","employeeid","projectid","goodsid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
	/**
	 * Amount columns that each have a year-to-date twin named ytd plus the column, and an ytdur
	 * twin filled from the ur-prefixed column of the same name.
	 */
	static String[] sumcols = new String[]{"debit","credit","debitqty","creditqty","fmdebit","fmcredit","profitloss","fmprofitloss"};
	
	
	/**
	 * Select for update locks the returned rows in the caller's transaction, so other writers of
	 * the same rows wait until it ends.
	 */
	public static DBTableModel getCheckoutBalanceDbmodel(Connection con,String accountsetid,String accyear,String accmonth)throws Exception{
		
		SqlSelect select = new SqlSelect(tablename);
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}
	
	/**
	 * Recomputes one row's end values in the database from its stored begin and movement columns,
	 * reading null as 0. Example: beginbalance 500, debit 200 and credit 50 give endbalance 650
	 * for direction "1" and 350 for any other direction. dc must not be null.
	 */
	public static void calcEnd(Connection con,String seqid,String dc)throws Exception{
		
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable(tablename);
		// direction "1" is a debit-side account
		if(dc.equals("1")){
			update.addColumnvalue(new SqlUpdateColumnvalue("endbalance","nvl(beginbalance,0)+nvl(debit,0)-nvl(credit,0)",5));
			update.addColumnvalue(new SqlUpdateColumnvalue("endqty","nvl(beginqty,0)+nvl(debitqty,0)-nvl(creditqty,0)",5));
			update.addColumnvalue(new SqlUpdateColumnvalue("fmendbalance","nvl(fmbeginbalance,0)+nvl(fmdebit,0)-nvl(fmcredit,0)",5));
		}else{
			update.addColumnvalue(new SqlUpdateColumnvalue("endbalance","nvl(beginbalance,0)-nvl(debit,0)+nvl(credit,0)",5));
			update.addColumnvalue(new SqlUpdateColumnvalue("endqty","nvl(beginqty,0)-nvl(debitqty,0)+nvl(creditqty,0)",5));
			update.addColumnvalue(new SqlUpdateColumnvalue("fmendbalance","nvl(fmbeginbalance,0)-nvl(fmdebit,0)+nvl(fmcredit,0)",5));
		}
		
		update.where.addSubcond(new SqlWheresubcond("seqid","=",seqid,0));
		SqlapiFactory.getDefault().execUpdate(con,update);
	}
	/**
	 * Loops over the locked rows of the period and issues one update per row, each using that
	 * row's own stored direction.
	 */
	public static void calcEnd(Connection con,String accountsetid,String accyear,String accmonth)throws Exception{
		
		DBTableModel dm = getCheckoutBalanceDbmodel(con, accountsetid, accyear, accmonth);
		String seqid = "";
		String dc = "";
		for(int i=0;i<dm.getRowCount();i++){
			seqid = dm.getItemValue(i, "seqid");
			dc = dm.getItemValue(i,"direction");
			calcEnd(con,seqid,dc);
		}
		
	}
	
	/**
	 * Builds the target-period lookup from the source row oridm[row]. Account and fmid must be
	 * equal, and each auxiliary column is filtered as shown below. Only the first match's seqid is
	 * returned; null means the target period has no such row.
	 */
	public static String getBalanceSeqid(Connection con,String accountsetid,String accyear,String accmonth,DBTableModel oridm,int row)throws Exception{
		SqlSelect select = new SqlSelect(tablename);
		select.addSelectcolumn("seqid");
		select.addSelectcolumn("direction");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		select.where.addSubcond(new SqlWheresubcond("accountid","=",oridm.getItemValue(row, "accountid"),0));
		select.where.addSubcond(new SqlWheresubcond("fmid","=",oridm.getItemValue(row, "fmid"),0));

		String itemid = "";
		for(int i=0;i<auxcols.length;i++){
			itemid = oridm.getItemValue(row, auxcols[i]);
			if(itemid.length()>0){
				select.where.addSubcond(new SqlWheresubcond(auxcols[i],"=",itemid,0));
			}else{
				// an empty auxiliary item matches rows where it is null or 0
				select.where.addSubcond(new SqlWheresubcond("nvl("+auxcols[i]+",0)","=","0",0));
			}
		}
		
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if(dm==null||dm.getRowCount()==0){
			return null;
		}
		return dm.getItemValue(0, "seqid");
	}
	/**
	 * Creates the target-period row for source row oridm[row]. The source's end balance,
	 * foreign-currency end balance and end quantity become both the begin and the end values,
	 * since no debit or credit columns are written. For example, a source endbalance of 650 is
	 * stored as beginbalance 650 and endbalance 650.
	 */
	public static void insertBalance(Connection con,String accyear,String accmonth,DBTableModel oridm,int row,boolean isYear)throws Exception{
		SqlInsert insert = new SqlInsert();
		insert.table = new SqlTable("t_gl_accountbalance");
		
		insert.columnvalue("seqid",seqname,3);
		insert.columnvalue("accountsetid",oridm.getItemValue(row, "accountsetid"),0);
		insert.columnvalue("accyear",accyear,0);
		insert.columnvalue("accmonth",accmonth,0);
		
		// Account, fmid and the auxiliary columns are copied unchanged, so getBalanceSeqid matches
		// this row for the same source later.
		insert.columnvalue("accountid",oridm.getItemValue(row, "accountid"),0);
		insert.columnvalue("fmid",oridm.getItemValue(row, "fmid"),0);
		
		insert.columnvalue("direction",oridm.getItemValue(row, "direction"),0);
		insert.columnvalue("uomid",oridm.getItemValue(row, "uomid"),0);
		
		for(int i=0;i<auxcols.length;i++){
			insert.columnvalue(auxcols[i],oridm.getItemValue(row, auxcols[i]),0);
		}
		
		
		// year-to-date totals carry over only within the same year
		if(isYear==false){
			for(int j=0;j<sumcols.length;j++){
				insert.columnvalue("ytd"+sumcols[j],oridm.getItemValue(row, "ytd"+sumcols[j]),0);
			}
		}
		
		
		insert.columnvalue("beginbalance",oridm.getItemValue(row, "endbalance"),0);
		insert.columnvalue("fmbeginbalance",oridm.getItemValue(row, "fmendbalance"),0);
		insert.columnvalue("beginqty",oridm.getItemValue(row, "endqty"),0);
		insert.columnvalue("endbalance",oridm.getItemValue(row, "endbalance"),0);
		insert.columnvalue("fmendbalance",oridm.getItemValue(row, "fmendbalance"),0);
		insert.columnvalue("endqty",oridm.getItemValue(row, "endqty"),0);

		
		SqlapiFactory.getDefault().execInsert(con, insert);
	}
	/**
	 * Rewrites an existing target row (seqid) from source row oridm[row]. The source's end values
	 * become this row's begin values, and this row's end values are recomputed from its own
	 * movements. Empty or null source values become "0" first because they are spliced into the
	 * SQL text, where an empty string would leave a dangling plus sign.
	 */
	public static void updateBalance(Connection con,DBTableModel oridm,int row,String seqid,boolean isYear,String dc)throws Exception{
		
		String beginbalance = oridm.getItemValue(row, "endbalance");
		if(beginbalance==null||beginbalance.length()==0){
			beginbalance = "0";
		}
		String fmbeginbalance = oridm.getItemValue(row, "fmendbalance");
		if(fmbeginbalance==null||fmbeginbalance.length()==0){
			fmbeginbalance = "0";
		}
		String beginqty = oridm.getItemValue(row, "endqty");
		if(beginqty==null||beginqty.length()==0){
			beginqty = "0";
		}
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable(tablename);
		update.addColumnvalue(new SqlUpdateColumnvalue("beginbalance",beginbalance,0));
		update.addColumnvalue(new SqlUpdateColumnvalue("fmbeginbalance",fmbeginbalance,0));
		update.addColumnvalue(new SqlUpdateColumnvalue("beginqty",beginqty,0));
		
		// Example for direction "1": a source endbalance of 650 with this row's debit 100 and
		// credit 30 gives 100-30+650 = 720. For any other direction, the same figures give
		// 30-100+650 = 580.
		if(dc.equals("1")){
			update.addColumnvalue(new SqlUpdateColumnvalue("endbalance","nvl(debit,0)-nvl(credit,0)+"+beginbalance,5));
			update.addColumnvalue(new SqlUpdateColumnvalue("fmendbalance","nvl(fmdebit,0)-nvl(fmcredit,0)+"+fmbeginbalance,5));
			update.addColumnvalue(new SqlUpdateColumnvalue("endqty","nvl(debitqty,0)-nvl(creditqty,0)+"+beginqty,5));
		}else{
			update.addColumnvalue(new SqlUpdateColumnvalue("endbalance","nvl(credit,0)-nvl(debit,0)+"+beginbalance,5));
			update.addColumnvalue(new SqlUpdateColumnvalue("fmendbalance","nvl(fmcredit,0)-nvl(fmdebit,0)+"+fmbeginbalance,5));
			update.addColumnvalue(new SqlUpdateColumnvalue("endqty","nvl(creditqty,0)-nvl(debitqty,0)+"+beginqty,5));
		}
		
		String ytdvalue = "";
		// Source year-to-date (none in a new year) plus this row's own period amount. For example,
		// ytddebit 1000 and debit 200 give 1200.
		for(int i=0;i<sumcols.length;i++){
			ytdvalue = oridm.getItemValue(row, "ytd"+sumcols[i]);
			if(isYear||ytdvalue==null||ytdvalue.length()==0){
				ytdvalue = "0";
			}
			update.addColumnvalue(new SqlUpdateColumnvalue("ytd"+sumcols[i],ytdvalue+"+"+sumcols[i],5));
		}
			
		// The ytdur columns are set from this row's ur columns alone; no source value is added to
		// them.
		for(int i=0;i<sumcols.length;i++){
			update.addColumnvalue(new SqlUpdateColumnvalue("ytdur"+sumcols[i],"ur"+sumcols[i],5));
		}
		
		update.where.addSubcond(new SqlWheresubcond("seqid","=",seqid,0));
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	
	/**
	 * Resets every row of the period as if there were no earlier period. Begin values become 0,
	 * end values equal the period's own net movement by direction, and each ytd column equals the
	 * period amount. Example: debit 200 and credit 50 on a direction "1" row give endbalance 150.
	 */
	public static void unBalance(Connection con,String accountsetid,String accyear,String accmonth)throws Exception{
		DBTableModel dm = getCheckoutBalanceDbmodel(con,accountsetid,accyear,accmonth);
		String seqid = "";
		String dc = "";
		for(int r=0;r<dm.getRowCount();r++){
			seqid = dm.getItemValue(r, "seqid");
			dc = dm.getItemValue(r,"direction");
			
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable(tablename);
			update.addColumnvalue(new SqlUpdateColumnvalue("beginbalance","0",0));
			update.addColumnvalue(new SqlUpdateColumnvalue("fmbeginbalance","0",0));
			update.addColumnvalue(new SqlUpdateColumnvalue("beginqty","0",0));
			
			if(dc.equals("1")){
				update.addColumnvalue(new SqlUpdateColumnvalue("endbalance","0+nvl(debit,0)-nvl(credit,0)",5));
				update.addColumnvalue(new SqlUpdateColumnvalue("endqty","0+nvl(debitqty,0)-nvl(creditqty,0)",5));
				update.addColumnvalue(new SqlUpdateColumnvalue("fmendbalance","0+nvl(fmdebit,0)-nvl(fmcredit,0)",5));
			}else{
				update.addColumnvalue(new SqlUpdateColumnvalue("endbalance","0-nvl(debit,0)+nvl(credit,0)",5));
				update.addColumnvalue(new SqlUpdateColumnvalue("endqty","0-nvl(debitqty,0)+nvl(creditqty,0)",5));
				update.addColumnvalue(new SqlUpdateColumnvalue("fmendbalance","0-nvl(fmdebit,0)+nvl(fmcredit,0)",5));
			}
			
			for(int i=0;i<sumcols.length;i++){
				update.addColumnvalue(new SqlUpdateColumnvalue("ytd"+sumcols[i],sumcols[i],5));
				update.addColumnvalue(new SqlUpdateColumnvalue("ytdur"+sumcols[i],"ur"+sumcols[i],5));
			}
				
			update.where.addSubcond(new SqlWheresubcond("seqid","=",seqid,0));
			SqlapiFactory.getDefault().execUpdate(con, update);
		}
		
		
		// Runs only after every row of the period has been reset, with the same period and null
		// for the last two arguments.
		TAccountBalanceService.removeFalitBalance(con, accountsetid, accyear, accmonth, null, null);
		
		
	}
	// locks the period's balance rows (select for update)
	public static void onLockBalance(Connection con,String accountsetid,String accyear,String accmonth)throws Exception{
		// Only the lock matters here: the selected rows are discarded, and the lock lasts until
		// the caller's transaction ends.
		SqlSelect select = new SqlSelect(tablename);
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		select.setForupdate(true);
		SqlExecHelper.doSelect(con, select);
	}
}
