/*
 * Recomputes the stock balance table t_sk_rem for one account set and period from that period's
 * business documents, and offers helpers that delete, reset, purge or carry forward those
 * balances. CalcSkRem drives the calculation: it zeroes the period's figures, then for each debit
 * and credit business type calls getBusiHapp to build a grouped sum query over that type's
 * document tables, and passes each result to updateSkRem, which hands every row to
 * SkioDbHelper.updateSkRem. End quantity and money are then derived in SQL from begin, debit and
 * credit. Balances left with zero quantity but nonzero money get a cost adjustment through
 * CostPriceHelper and have their end money cleared.
 */
package com.callebex.tfn.skserver.checkout;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.CostPriceHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.SkioDbHelper;

import java.sql.Connection;

import org.apache.log4j.Category;

public class CalcSkRemService {
	 /**
	  * Shared log4j logger; the calculation loop writes its progress markers through it at error
	  * level, so they appear even when lower levels are switched off.
	  */
	 static Category logger = Category.getInstance(CalcSkRemService.class); 
	/**
	 * Runs the full balance calculation for one account set, year and month on the caller's
	 * connection. The order is fixed: reset figures and old adjustments, accumulate debits,
	 * accumulate credits, derive end values, then adjust zero-quantity balances. Any exception
	 * from a step is thrown straight to the caller, and the steps already run are not undone here.
	 */
	public static  void  CalcSkRem(Connection con,String accountsetid,String accyear,String accmonth) throws Exception {
		/*
		 * 1.清空结余表中本期业务发生额
         * 2.通过业务单据的统计产生结余表业务发生额
         * 3.计算结余表的期末额
         * 4.对期末数量为0而期末金额不为0的结余进行成本调价，生成调价单，同时将结余表的期末金额清零
		 */
		/*
		 * 1.清空结余表中的本期业务发生额
		 */
		SqlUpdate su = new SqlUpdate();
		// Clears debit, credit and end figures of every balance row of the period, so the
		// per-document totals written back later, and the end values derived from them, do not
		// build on the figures of an earlier run; begin figures are left as they are.
		su.table("t_sk_rem");
		su.addColumnvalue(new SqlUpdateColumnvalue("debitqty","0",0));
		su.addColumnvalue(new SqlUpdateColumnvalue("debitmoney","0",0));
		su.addColumnvalue(new SqlUpdateColumnvalue("creditqty","0",0));
		su.addColumnvalue(new SqlUpdateColumnvalue("creditmoney","0",0));
		su.addColumnvalue(new SqlUpdateColumnvalue("endqty","0",0));
		su.addColumnvalue(new SqlUpdateColumnvalue("endmoney","0",0));
		su.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		su.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		su.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);
		/*
		 * 删除本期的成本调价单(sourcetable=2)
		 */
		SqlDelete sd = new SqlDelete();
		// Removes the period's adjustment rows whose sourcetable is 2 before new adjustments are
		// generated at the end of this method, so a rerun starts without the adjustments of the
		// previous run.
		sd.table("t_sk_adjust");
		sd.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		sd.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		sd.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		sd.where.addSubcond(new SqlWheresubcond("sourcetable", "=", "2", 0));//成本调价该如果是查结余表生成的话，这里也必须删除
		SqlapiFactory.getDefault().execDelete(con, sd);
		
		/*
		 * 借方(增加)
		 */
		String[] debitbusi ={"1","3","6","7","9","10","14","16"};
		// Business types counted as increases; each one is summed once per accounting mode, and
		// the rows are sent to updateSkRem with direction "1".
		for(int i=0;i<debitbusi.length;i++) {
			
			DBTableModel dm =null;
			// Each getBusiHapp call only returns goods whose pub_goods accmode equals the
			// requested mode, so the four calls per type split the goods by mode; the results go
			// to updateSkRem with that same mode, which decides whether the batch is taken into
			// account.
			dm=getBusiHapp(con, accountsetid, "1", accyear, accmonth, debitbusi[i]);//按商品统计
			// Writes the loop index followed by a letter marking which accounting mode is being
			// processed, e.g. "0w", "0q" and "0e" for the first debit type.
			logger.error((new StringBuilder(String.valueOf(i))).append("w")
					.toString());
			updateSkRem(con, accountsetid, accyear, accmonth, dm, "1", "1");//按商品统计
			dm=getBusiHapp(con, accountsetid, "3", accyear, accmonth, debitbusi[i]);//按商品、供应商统计
		    updateSkRem(con, accountsetid, accyear, accmonth, dm, "3", "1");//按商品、供应商统计
			logger.error((new StringBuilder(String.valueOf(i))).append("q")
					.toString());
			dm=getBusiHapp(con, accountsetid, "4", accyear, accmonth, debitbusi[i]);//按商品、批次统计
			updateSkRem(con, accountsetid, accyear, accmonth, dm, "4", "1");//按商品、批次统计
			// Mode "2" is queried and written back like the other modes; the query groups by
			// goods, unit, auxiliary code and name, and store, without batch.
			dm=getBusiHapp(con, accountsetid, "2", accyear, accmonth, debitbusi[i]);
			logger.error((new StringBuilder(String.valueOf(i))).append("e")
					.toString());
			updateSkRem(con, accountsetid, accyear, accmonth, dm, "2", "1");
			
			
		}
		/*
		 * 贷方(减少)
		 */
		String[] creditbusi ={"2","4","5","8","11","15","17"};
		// Business types counted as decreases, handled exactly like the debit loop but with
		// direction "2". Debit and credit must both be finished before the end values are derived
		// below.
		for(int i=0;i<creditbusi.length;i++) {
			DBTableModel dm =null;
			dm=getBusiHapp(con, accountsetid, "1", accyear, accmonth, creditbusi[i]);//按商品统计
			updateSkRem(con, accountsetid, accyear, accmonth, dm, "1", "2");//按商品统计
			dm=getBusiHapp(con, accountsetid, "3", accyear, accmonth, creditbusi[i]);//按商品、供应商统计
			updateSkRem(con, accountsetid, accyear, accmonth, dm, "3", "2");//按商品、供应商统计
			dm=getBusiHapp(con, accountsetid, "4", accyear, accmonth, creditbusi[i]);//按商品、批次统计
			updateSkRem(con, accountsetid, accyear, accmonth, dm, "4", "2");//按商品、批次统计
			dm=getBusiHapp(con, accountsetid, "2", accyear, accmonth, creditbusi[i]);
			updateSkRem(con, accountsetid, accyear, accmonth, dm, "2", "2");
		}
		/**
		 * 更新结余表的期末额
		 */
		su = new SqlUpdate();
		su.table("t_sk_rem");
		// End values are computed row by row in SQL, with null begin, debit or credit taken as 0.
		// Example: begin 10 qty / 100 money, debit 5 / 40, credit 15 / 135 gives end 0 qty and 5
		// money.
		su.addColumnvalue(new SqlUpdateColumnvalue("endqty","nvl(beginqty,0)+nvl(debitqty,0)-nvl(creditqty,0)",5));
		su.addColumnvalue(new SqlUpdateColumnvalue("endmoney","nvl(beginmoney,0)+nvl(debitmoney,0)-nvl(creditmoney,0)",5));
		su.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		su.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		su.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);
		/*
		 * 读取期末数量为0而期末金额不为0的结余进行成本调价
		 */
		SqlSelect sc = new SqlSelect("t_sk_rem");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		// Keeps only balances whose end quantity is 0 while end money is not, with null read as 0;
		// in the example above, end qty 0 and end money 5 is picked up here.
		sc.where.addSubcond(new SqlWheresubcond("nvl(endmoney,0)", "<>", "0", 0));
		sc.where.addSubcond(new SqlWheresubcond("nvl(endqty,0)", "=", "0", 0));
		DBTableModel dm= SqlExecHelper.doSelect(con, sc);
		// With no such balance the calculation ends here, with the end values already written.
		if(dm==null||dm.getRowCount()<=0) {
			return ;
		}else {
			for(int i=0;i<dm.getRowCount();i++) {
				
				String goodsid = dm.getItemValue(i, "goodsid");
				String batchid = dm.getItemValue(i, "batchid");
				String storeid = dm.getItemValue(i, "storeid");
				String remid = dm.getItemValue(i, "remid");
				String goodsunitid = dm.getItemValue(i, "goodsunitid");
				String goodsauxcode = dm.getItemValue(i, "goodsauxcode");
				String goodsauxname = dm.getItemValue(i, "goodsauxname");
				String endmoney = dm.getItemValue(i, "endmoney");
				// Generates the cost adjustment for the remaining money of this balance row,
				// passing its remid and end money, e.g. 5 from the example; the "2" arguments
				// match the sourcetable value whose adjustments were deleted at the start.
				CostPriceHelper.genAdjustCost(con, accountsetid, goodsid, accyear, accmonth,
						batchid, endmoney, "2", "2", remid, storeid, goodsunitid, goodsauxcode, goodsauxname);
				/**
				 * 更新结余表的期末余额
				 */
				SqlUpdate srem = new SqlUpdate();
				// Clears end money only on this balance row, matched by remid, after its
				// adjustment has been generated, so the row ends the period with zero quantity and
				// zero money.
				srem.table("t_sk_rem");
				srem.addColumnvalue(new SqlUpdateColumnvalue("endmoney", "0", 0));
				srem.where.addSubcond(new SqlWheresubcond("remid", "=", remid, 0));
				SqlapiFactory.getDefault().execUpdate(con, srem);
			}
		}
	
		
		
		
	}
	/**
	 * Writes every row of one getBusiHapp result into the balance table through
	 * SkioDbHelper.updateSkRem; dr is passed on unchanged and is "1" for the debit loop and "2"
	 * for the credit loop. A null or empty result does nothing.
	 */
	private static void updateSkRem(Connection con,String accountsetid,String accyear,String accmonth,DBTableModel dm,String accmode,String dr) throws Exception {
		if(dm!=null&&dm.getRowCount()>0) {
			for(int i=0;i<dm.getRowCount();i++) {
				String goodsid = dm.getItemValue(i, "goodsid");
				String goodsauxcode = dm.getItemValue(i, "goodsauxcode");
				String goodsauxname = dm.getItemValue(i, "goodsauxname");
				String goodsunitid = dm.getItemValue(i, "goodsunitid");
				String storeid = dm.getItemValue(i, "storeid");
				String goodsqty = dm.getItemValue(i, "goodsqty");
				String costmoney = dm.getItemValue(i, "costmoney");
				// Batch stays an empty string for every mode except "4", so only batch-tracked
				// goods pass a batch to the balance lookup; for mode "4" the query also returns
				// the batchid column.
				String batchid = "";
				// 按批次统计的话，必须有批次，否则不用此方式(按批次匹配)
				if (accmode.equals("4"))
					batchid = dm.getItemValue(i, "batchid");
				// Rows without goods id are skipped instead of being written.
				if(goodsid==null||goodsid.length()==0) {
					continue;
				}
				/*
				 * 在结余表中查找(商品、批次(按批次统计时)/仓库(按仓库统计时)、规格、辅助属性都相同)
				 */
				SkioDbHelper.updateSkRem(con, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid, goodsauxcode, goodsauxname, batchid, goodsqty, costmoney, dr);
				
			}
		}
	}
	/**
	 * Builds and runs one grouped sum query over the document tables of the given business type
	 * and returns its rows. Every branch returns columns named goodsid, goodsauxcode,
	 * goodsauxname, goodsunitid, storeid, goodsqty and costmoney, plus batchid when accmode is
	 * "4", because updateSkRem reads those names. Table c is pub_goods, used only to filter goods
	 * by accounting mode.
	 */
	public static DBTableModel getBusiHapp(Connection con,String accountsetid,String accmode,String accyear,String accmonth,String calcbusitype) throws Exception {
		SqlJoinSelect sjc = new SqlJoinSelect();
		// Types "1" and "9" both read purchase documents; they differ only in which period columns
		// and which billtypes are used.
		if(calcbusitype.equals("1")||calcbusitype.equals("9")) {//采购入库,到货
			sjc.addTable(new SqlTable("t_su_purchase_dtl a"));
			sjc.addTable(new SqlTable("t_su_purchase b"));
			sjc.addTable(new SqlTable("pub_goods c"));
			sjc.addSelectcolumn("a.goodsid");
			sjc.addSelectcolumn("a.goodsauxcode");
			sjc.addSelectcolumn("a.goodsauxname");
			sjc.addSelectcolumn("a.goodsunitid");
			sjc.addSelectcolumn("a.storeid");
			sjc.addSelectcolumn("sum(nvl(a.goodsqty,0)) goodsqty");
			sjc.addSelectcolumn("sum(nvl(a.costmoney,0)) costmoney");
			// Batch is selected and grouped only for mode "4", so other modes sum all batches of
			// the same goods and store into one row.
			if(accmode.equals("4")) {
				sjc.addSelectcolumn("a.batchid");
				sjc.group("a.batchid");
			}
			sjc.whereJoin("a.purchaseid", "b.purchaseid");
			sjc.whereJoin("a.goodsid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			// Type "1" takes the period from the detail's keepacc columns and accepts billtypes 1
			// or 2; type "9" takes it from the header's accyear and accmonth and accepts billtypes
			// 3 or 4. Each condition group joins its members with OR, then the group is ANDed with
			// the other conditions.
			if(calcbusitype.equals("1")) {//采购入库、期初
				sjc.where.addSubcond(new SqlWheresubcond("a.keepaccyear", "=", accyear, 0));
				sjc.where.addSubcond(new SqlWheresubcond("a.keepaccmonth", "=", accmonth, 0));
				SqlwhereCondgroup cond = new SqlwhereCondgroup();
				SqlWhereORsubcond sor = new SqlWhereORsubcond("b.billtypes", "=", "1", 0);
				cond.addCond(sor);
				sor = new SqlWhereORsubcond("b.billtypes", "=", "2", 0);
				cond.addCond(sor);
				sjc.where.addSubcond(cond);
			}else {//到货、质量信息单
				sjc.where.addSubcond(new SqlWheresubcond("b.accyear", "=", accyear, 0));
				sjc.where.addSubcond(new SqlWheresubcond("b.accmonth", "=", accmonth, 0));
				SqlwhereCondgroup cond = new SqlwhereCondgroup();
				SqlWhereORsubcond sor = new SqlWhereORsubcond("b.billtypes", "=", "3", 0);
				cond.addCond(sor);
				sor = new SqlWhereORsubcond("b.billtypes", "=", "4", 0);
				cond.addCond(sor);
				sjc.where.addSubcond(cond);
				
			}
			// Restricts the result to goods whose accounting mode matches the mode being
			// processed, the same filter every branch applies.
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			
			sjc.group("a.goodsid");
			sjc.group("a.goodsauxcode");
			sjc.group("a.goodsauxname");
			sjc.group("a.goodsunitid");
			sjc.group("a.storeid");
		}else if(calcbusitype.equals("3")||calcbusitype.equals("4")){//转仓
			sjc.addTable(new SqlTable("t_st_trac_dtl a"));
			sjc.addTable(new SqlTable("t_st_trac b"));
			sjc.addTable(new SqlTable("pub_goods c"));
			sjc.addSelectcolumn("a.goodsid");
			sjc.addSelectcolumn("a.goodsauxcode");
			sjc.addSelectcolumn("a.goodsauxname");
			sjc.addSelectcolumn("a.goodsunitid");
			if(calcbusitype.equals("3")) {
				sjc.addSelectcolumn("b.tostoreid storeid");
				sjc.addSelectcolumn("sum(nvl(a.goodsqty,0)) goodsqty");
				sjc.addSelectcolumn("sum(nvl(a.tomoney,0)) costmoney");
				sjc.group("b.tostoreid");
			}else {
				sjc.addSelectcolumn("b.fromstoreid storeid");
				sjc.addSelectcolumn("sum(nvl(a.goodsqty,0)) goodsqty");
				sjc.addSelectcolumn("sum(nvl(a.frommoney,0)) costmoney");
				sjc.group("b.fromstoreid");
				
			}
			if(accmode.equals("4")) {
				sjc.addSelectcolumn("a.batchid");
				sjc.group("a.batchid");
			}
			sjc.whereJoin("a.tracid", "b.tracid");
			sjc.whereJoin("a.goodsid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			sjc.addSelectcolumn("a.goodsunitid");
			if(calcbusitype.equals("3")) {
				// The period filter follows the direction, so a transfer whose in and out sides
				// fall in different months is counted in each month only on its own side.
				sjc.where.addSubcond(new SqlWheresubcond("a.keepinaccyear", "=", accyear, 0));
				sjc.where.addSubcond(new SqlWheresubcond("a.keepinaccmonth", "=", accmonth, 0));
			}else {
				sjc.where.addSubcond(new SqlWheresubcond("a.keepoutaccyear", "=", accyear, 0));
				sjc.where.addSubcond(new SqlWheresubcond("a.keepoutaccmonth", "=", accmonth, 0));
			}
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			
			
			sjc.group("a.goodsid");
			sjc.group("a.goodsauxcode");
			sjc.group("a.goodsauxname");
			sjc.group("a.goodsunitid");
		}else if(calcbusitype.equals("2")){//销售出库
			sjc.addTable(new SqlTable("t_sa_sell_dtl a"));
			sjc.addTable(new SqlTable("t_sa_sell b"));
			sjc.addTable(new SqlTable("pub_goods c"));
			sjc.addSelectcolumn("a.goodsid");
			sjc.addSelectcolumn("a.goodsauxcode");
			sjc.addSelectcolumn("a.goodsauxname");
			sjc.addSelectcolumn("a.goodsunitid");
			sjc.addSelectcolumn("a.storeid");
			sjc.addSelectcolumn("sum(nvl(a.goodsqty,0)) goodsqty");
			sjc.addSelectcolumn("sum(nvl(a.costmoney,0)) costmoney");
			if(accmode.equals("4")) {
				sjc.addSelectcolumn("a.batchid");
				sjc.group("a.batchid");
			}
			sjc.whereJoin("a.sellid", "b.sellid");
			sjc.whereJoin("a.goodsid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccyear", "=", accyear, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccmonth", "=", accmonth, 0));
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			
			
			sjc.group("a.goodsid");
			sjc.group("a.goodsauxcode");
			sjc.group("a.goodsauxname");
			sjc.group("a.goodsunitid");
			sjc.group("a.storeid");
		}else if(calcbusitype.equals("5")){//t_st_ls单据
			sjc.addTable(new SqlTable("t_st_ls_dtl a"));
			sjc.addTable(new SqlTable("t_st_ls b"));
			sjc.addTable(new SqlTable("pub_goods c"));
			sjc.addSelectcolumn("a.goodsid");
			sjc.addSelectcolumn("a.goodsauxcode");
			sjc.addSelectcolumn("a.goodsauxname");
			sjc.addSelectcolumn("a.goodsunitid");
			sjc.addSelectcolumn("b.storeid");
			sjc.addSelectcolumn("sum(nvl(a.goodsqty,0)) goodsqty");
			sjc.addSelectcolumn("sum(nvl(a.money,0)) costmoney");
			if(accmode.equals("4")) {
				sjc.addSelectcolumn("a.batchid");
				sjc.group("a.batchid");
			}
			sjc.whereJoin("a.lsid", "b.lsid");
			sjc.whereJoin("a.goodsid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccyear", "=", accyear, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccmonth", "=", accmonth, 0));
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			
			
			sjc.group("a.goodsid");
			sjc.group("a.goodsauxcode");
			sjc.group("a.goodsauxname");
			sjc.group("a.goodsunitid");
			sjc.group("b.storeid");
		}else if(calcbusitype.equals("6")){//盘盈
			sjc.addTable(new SqlTable("t_st_of_dtl a"));
			sjc.addTable(new SqlTable("t_st_of b"));
			sjc.addTable(new SqlTable("pub_goods c"));
			sjc.addSelectcolumn("a.goodsid");
			sjc.addSelectcolumn("a.goodsauxcode");
			sjc.addSelectcolumn("a.goodsauxname");
			sjc.addSelectcolumn("a.goodsunitid");
			sjc.addSelectcolumn("b.storeid");
			sjc.addSelectcolumn("sum(nvl(a.goodsqty,0)) goodsqty");
			sjc.addSelectcolumn("sum(nvl(a.money,0)) costmoney");
			if(accmode.equals("4")) {
				sjc.addSelectcolumn("a.batchid");
				sjc.group("a.batchid");
			}
			sjc.whereJoin("a.ofid", "b.ofid");
			sjc.whereJoin("a.goodsid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccyear", "=", accyear, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccmonth", "=", accmonth, 0));
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			
			
			sjc.group("a.goodsid");
			sjc.group("a.goodsauxcode");
			sjc.group("a.goodsauxname");
			sjc.group("a.goodsunitid");
			sjc.group("b.storeid");
		}else if(calcbusitype.equals("7")){//入库
			sjc.addTable(new SqlTable("t_st_in_dtl a"));
			sjc.addTable(new SqlTable("t_st_in b"));
			sjc.addTable(new SqlTable("pub_goods c"));
			sjc.addSelectcolumn("a.goodsid");
			sjc.addSelectcolumn("a.goodsauxcode");
			sjc.addSelectcolumn("a.goodsauxname");
			sjc.addSelectcolumn("a.goodsunitid");
			sjc.addSelectcolumn("b.storeid");
			sjc.addSelectcolumn("sum(nvl(a.goodsqty,0)) goodsqty");
			sjc.addSelectcolumn("sum(nvl(a.money,0)) costmoney");
			if(accmode.equals("4")) {
				sjc.addSelectcolumn("a.batchid");
				sjc.group("a.batchid");
			}
			sjc.whereJoin("a.inid", "b.inid");
			sjc.whereJoin("a.goodsid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccyear", "=", accyear, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccmonth", "=", accmonth, 0));
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			
			
			sjc.group("a.goodsid");
			sjc.group("a.goodsauxcode");
			sjc.group("a.goodsauxname");
			sjc.group("a.goodsunitid");
			sjc.group("b.storeid");
		}else if(calcbusitype.equals("8")){//出库
			sjc.addTable(new SqlTable("t_st_out_dtl a"));
			sjc.addTable(new SqlTable("t_st_out b"));
			sjc.addTable(new SqlTable("pub_goods c"));
			sjc.addSelectcolumn("a.goodsid");
			sjc.addSelectcolumn("a.goodsauxcode");
			sjc.addSelectcolumn("a.goodsauxname");
			sjc.addSelectcolumn("a.goodsunitid");
			sjc.addSelectcolumn("b.storeid");
			sjc.addSelectcolumn("sum(nvl(a.goodsqty,0)) goodsqty");
			sjc.addSelectcolumn("sum(nvl(a.money,0)) costmoney");
			if(accmode.equals("4")) {
				sjc.addSelectcolumn("a.batchid");
				sjc.group("a.batchid");
			}
			sjc.whereJoin("a.outid", "b.outid");
			sjc.whereJoin("a.goodsid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccyear", "=", accyear, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccmonth", "=", accmonth, 0));
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			
			
			sjc.group("a.goodsid");
			sjc.group("a.goodsauxcode");
			sjc.group("a.goodsauxname");
			sjc.group("a.goodsunitid");
			sjc.group("b.storeid");
		}else if(calcbusitype.equals("10")){//质量信息单
			sjc.addTable(new SqlTable("t_pd_accept_dtl a"));
			sjc.addTable(new SqlTable("t_pd_accept b"));
			sjc.addTable(new SqlTable("pub_goods c"));
			sjc.addSelectcolumn("a.goodsid");
			sjc.addSelectcolumn("a.goodsauxcode");
			sjc.addSelectcolumn("a.goodsauxname");
			sjc.addSelectcolumn("a.goodsunitid");
			sjc.addSelectcolumn("b.storeid");
			sjc.addSelectcolumn("sum(nvl(a.goodsqty,0)) goodsqty");
			sjc.addSelectcolumn("sum(nvl(a.costmoney,0)) costmoney");
			if(accmode.equals("4")) {
				sjc.addSelectcolumn("a.batchid");
				sjc.group("a.batchid");
			}
			sjc.whereJoin("a.acceptid", "b.acceptid");
			sjc.whereJoin("a.goodsid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccyear", "=", accyear, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccmonth", "=", accmonth, 0));
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			
			
			sjc.group("a.goodsid");
			sjc.group("a.goodsauxcode");
			sjc.group("a.goodsauxname");
			sjc.group("a.goodsunitid");
			sjc.group("b.storeid");
		}else if(calcbusitype.equals("11")){//领料
			sjc.addTable(new SqlTable("t_pd_pick_dtl a"));
			sjc.addTable(new SqlTable("t_pd_pick b"));
			sjc.addTable(new SqlTable("pub_goods c"));
			// Pick detail stores material columns, so they are aliased to the goods column names
			// that updateSkRem reads; the join to pub_goods uses materialid for the same reason.
			sjc.addSelectcolumn("a.materialid goodsid");
			sjc.addSelectcolumn("a.matauxcode goodsauxcode");
			sjc.addSelectcolumn("a.matauxname goodsauxname");
			sjc.addSelectcolumn("a.matunitid goodsunitid");
			sjc.addSelectcolumn("a.storeid");
			sjc.addSelectcolumn("sum(nvl(a.matqty,0)) goodsqty");
			sjc.addSelectcolumn("sum(nvl(a.costmoney,0)) costmoney");
			if(accmode.equals("4")) {
				sjc.addSelectcolumn("a.batchid");
				sjc.group("a.batchid");
			}
			sjc.whereJoin("a.pickid", "b.pickid");
			sjc.whereJoin("a.materialid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccyear", "=", accyear, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.keepaccmonth", "=", accmonth, 0));
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			
			
			sjc.group("a.materialid");
			sjc.group("a.matauxcode");
			sjc.group("a.matauxname");
			sjc.group("a.matunitid");
			sjc.group("a.storeid");
		}else if(calcbusitype.equals("14")){//组装单(增加)(商品)
			sjc.addTable(new SqlTable("t_st_assembly a"));
			sjc.addTable(new SqlTable("pub_goods c"));
			sjc.addSelectcolumn("a.goodsid goodsid");
			sjc.addSelectcolumn("a.goodsauxcode");
			sjc.addSelectcolumn("a.goodsauxname");
			sjc.addSelectcolumn("a.goodsunitid");
			sjc.addSelectcolumn("a.storeid");
			sjc.addSelectcolumn("sum(nvl(a.goodsqty,0)) goodsqty");
			sjc.addSelectcolumn("sum(nvl(a.money,0)) costmoney");
			if(accmode.equals("4")) {
				// The header keeps its batch in docbatchid, aliased to batchid so mode "4" rows
				// have the expected column name.
				sjc.addSelectcolumn("a.docbatchid batchid");
				sjc.group("a.docbatchid");
			}
			sjc.whereJoin("a.goodsid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.dockeepaccyear", "=", accyear, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.dockeepaccmonth", "=", accmonth, 0));
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.billtypes", "=", "1", 0));
			sjc.group("a.goodsid");
			sjc.group("a.goodsauxcode");
			sjc.group("a.goodsauxname");
			sjc.group("a.goodsunitid");
			sjc.group("a.storeid");
		}else if(calcbusitype.equals("15")){//组装单(减少)(组装件) 
			sjc.addTable(new SqlTable("t_st_assembly_dtl a"));
			sjc.addTable(new SqlTable("t_st_assembly b"));
			sjc.addTable(new SqlTable("pub_goods c"));
			sjc.addSelectcolumn("a.goodsid goodsid");
			sjc.addSelectcolumn("a.matauxcode goodsauxcode");
			sjc.addSelectcolumn("a.matauxname goodsauxname");
			sjc.addSelectcolumn("a.matunitid goodsunitid");
			sjc.addSelectcolumn("a.matstoreid storeid");
			sjc.addSelectcolumn("sum(nvl(a.matqty,0)) goodsqty");
			sjc.addSelectcolumn("sum(nvl(a.dtlmoney,0)) costmoney");
			if(accmode.equals("4")) {
				sjc.addSelectcolumn("a.batchid");
				sjc.group("a.batchid");
			}
			sjc.whereJoin("a.assemblyid", "b.assemblyid");
			sjc.whereJoin("a.goodsid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.dtlkeepaccyear", "=", accyear, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.dtlkeepaccmonth", "=", accmonth, 0));
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			sjc.where.addSubcond(new SqlWheresubcond("b.billtypes", "=", "1", 0));
			sjc.group("a.goodsid");
			sjc.group("a.matauxcode");
			sjc.group("a.matauxname");
			sjc.group("a.matunitid");
			sjc.group("a.matstoreid");
		}else if(calcbusitype.equals("17")){//形态转换单(减少)(商品)
			sjc.addTable(new SqlTable("t_st_assembly a"));
			sjc.addTable(new SqlTable("pub_goods c"));
			sjc.addSelectcolumn("a.goodsid goodsid");
			sjc.addSelectcolumn("a.goodsauxcode");
			sjc.addSelectcolumn("a.goodsauxname");
			sjc.addSelectcolumn("a.goodsunitid");
			sjc.addSelectcolumn("a.storeid");
			sjc.addSelectcolumn("sum(nvl(a.goodsqty,0)) goodsqty");
			sjc.addSelectcolumn("sum(nvl(a.money,0)) costmoney");
			if(accmode.equals("4")) {
				sjc.addSelectcolumn("a.docbatchid batchid");
				sjc.group("a.docbatchid");
			}
			sjc.whereJoin("a.goodsid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.dockeepaccyear", "=", accyear, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.dockeepaccmonth", "=", accmonth, 0));
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.billtypes", "=", "2", 0));
			sjc.group("a.goodsid");
			sjc.group("a.goodsauxcode");
			sjc.group("a.goodsauxname");
			sjc.group("a.goodsunitid");
			sjc.group("a.storeid");
		}else if(calcbusitype.equals("16")){//形态转换单(增加)(组装件) 
			sjc.addTable(new SqlTable("t_st_assembly_dtl a"));
			sjc.addTable(new SqlTable("t_st_assembly b"));
			sjc.addTable(new SqlTable("pub_goods c"));
			sjc.addSelectcolumn("a.goodsid goodsid");
			sjc.addSelectcolumn("a.matauxcode goodsauxcode");
			sjc.addSelectcolumn("a.matauxname goodsauxname");
			sjc.addSelectcolumn("a.matunitid goodsunitid");
			sjc.addSelectcolumn("a.matstoreid storeid");
			sjc.addSelectcolumn("sum(nvl(a.matqty,0)) goodsqty");
			sjc.addSelectcolumn("sum(nvl(a.dtlmoney,0)) costmoney");
			if(accmode.equals("4")) {
				sjc.addSelectcolumn("a.batchid");
				sjc.group("a.batchid");
			}
			sjc.whereJoin("a.assemblyid", "b.assemblyid");
			sjc.whereJoin("a.goodsid", "c.goodsid");
			sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.dtlkeepaccyear", "=", accyear, 0));
			sjc.where.addSubcond(new SqlWheresubcond("a.dtlkeepaccmonth", "=", accmonth, 0));
			sjc.where.addSubcond(new SqlWheresubcond("c.accmode", "=", accmode, 0));
			sjc.where.addSubcond(new SqlWheresubcond("b.billtypes", "=", "2", 0));
			sjc.group("a.goodsid");
			sjc.group("a.matauxcode");
			sjc.group("a.matauxname");
			sjc.group("a.matunitid");
			sjc.group("a.matstoreid");
		}
		
		// The built query is executed and its rows returned as a table model, which may be empty.
		return SqlExecHelper.doSelect(con, sjc);
	}
	/**
	 * Deletes every balance row of the account set and period, whatever its figures.
	 */
	public static void onDelSkRem(Connection con, String accountsetid, String accyear, String accmonth) throws Exception {
		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_sk_rem");
		delete.where("accountsetid", accountsetid);
		delete.where("accyear", accyear);
		delete.where("accmonth", accmonth);
		SqlapiFactory.getDefault().execDelete(con, delete);
	}
	/**
	 * Resets the period's debit and credit figures and sets end values back to begin values, but
	 * only for goods whose accounting mode is 1, 3 or 4; balances of goods in any other mode,
	 * including mode "2" which CalcSkRem does process, are left untouched. Adjustment rows are not
	 * touched here.
	 */
	public static void onBackSkRem(Connection con, String accountsetid, String accyear, String accmonth) throws Exception {
		
		/*
		 * 1.清空结余表中本期业务发生额
         * 2.重新计算结余表的期末额
		 */
		
		/*
		 * 1.清空结余表中的本期业务发生额
		 */
		SqlUpdate su = new SqlUpdate();
		su.table("t_sk_rem");
		su.addColumnvalue(new SqlUpdateColumnvalue("debitqty","0",0));
		su.addColumnvalue(new SqlUpdateColumnvalue("debitmoney","0",0));
		su.addColumnvalue(new SqlUpdateColumnvalue("creditqty","0",0));
		su.addColumnvalue(new SqlUpdateColumnvalue("creditmoney","0",0));
		su.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		su.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		su.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		
		/*
		 * 只处理核算方式为1、3、4的商品
		 */
		SqlWhereExistsub sub = new SqlWhereExistsub();
		SqlSelect subselect = new SqlSelect("pub_goods");
		subselect.column("1");
		// Correlates the EXISTS subquery with the outer t_sk_rem row by goods id, so the condition
		// is checked per balance row.
		subselect.where.addSubcond(new SqlWheresubcond("t_sk_rem.goodsid", "=", "pub_goods.goodsid", 9));
		subselect.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		SqlWhereORsubcond sor = new SqlWhereORsubcond("accmode", "=", "1", 0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("accmode", "=", "3", 0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("accmode", "=", "4", 0);
		cond.addCond(sor);
		subselect.where.addSubcond(cond);
		sub.setNot(false);
		sub.setSubSelect(subselect);
		su.where.addExistsub(sub);
		SqlapiFactory.getDefault().execUpdate(con, su);
		/*
		 * 更新结余表的期末额
		 */
		SqlUpdate rsu = new SqlUpdate();
		// With debit and credit now zero, the same formula makes end equal begin, e.g. begin 10 /
		// 100 gives end 10 / 100; it must run after the reset above to get that result.
		rsu.table("t_sk_rem");
		rsu.addColumnvalue(new SqlUpdateColumnvalue("endqty","nvl(beginqty,0)+nvl(debitqty,0)-nvl(creditqty,0)",5));
		rsu.addColumnvalue(new SqlUpdateColumnvalue("endmoney","nvl(beginmoney,0)+nvl(debitmoney,0)-nvl(creditmoney,0)",5));
		rsu.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		rsu.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		rsu.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		
		/*
		 * 只处理核算方式为1、3、4的商品
		 */
		SqlWhereExistsub sub1 = new SqlWhereExistsub();
		SqlSelect subselect1 = new SqlSelect("pub_goods");
		subselect1.column("1");
		subselect1.where.addSubcond(new SqlWheresubcond("t_sk_rem.goodsid", "=", "pub_goods.goodsid", 9));
		subselect1.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		SqlwhereCondgroup cond1 = new SqlwhereCondgroup();
		SqlWhereORsubcond sor1 = new SqlWhereORsubcond("accmode", "=", "1", 0);
		cond1.addCond(sor1);
		sor1 = new SqlWhereORsubcond("accmode", "=", "3", 0);
		cond1.addCond(sor1);
		sor1 = new SqlWhereORsubcond("accmode", "=", "4", 0);
		cond1.addCond(sor1);
		subselect1.where.addSubcond(cond1);
		sub1.setNot(false);
		sub1.setSubSelect(subselect1);
		rsu.where.addExistsub(sub1);
		SqlapiFactory.getDefault().execUpdate(con, rsu);
	}

	/**
	 * Deletes the period's balance rows in which all eight quantity and money columns, with null
	 * read as 0, equal 0; a row with any nonzero figure is kept.
	 */
	public static void onDeleteZeroBalance(Connection con, String accountsetid, String accyear, String accmonth) throws Exception {
		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_sk_rem");
		delete.where("accountsetid", accountsetid);
		delete.where("accyear", accyear);
		delete.where("accmonth", accmonth);
		String cols[] = { "beginqty", "beginmoney", "debitqty", "debitmoney", "creditqty", "creditmoney", "endqty", "endmoney" };
		for (int i = 0; i < cols.length; i++) {
			delete.where("nvl(" + cols[i] + ",0)", "0");
		}
		SqlapiFactory.getDefault().execDelete(con, delete);
	}

	/**
	 * Carries the balances of one period forward into a new period given by naccyear and
	 * naccmonth; note that accountsetid is the last parameter here, unlike in the other methods.
	 * Each source row produces a new inserted row, and existing rows of the new period are not
	 * updated.
	 */
	public static void onTransferBalance(Connection con,String accyear, String accmonth, String naccyear, String naccmonth, String accountsetid) throws Exception {
		/*
		 * 将本期结余结转到新期间
		 */
		SqlSelect select = new SqlSelect("t_sk_rem");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("accyear",accyear);
		select.where("accmonth", accmonth);
		// Reads the source rows FOR UPDATE, so they stay locked on this connection's transaction
		// while the copies are inserted.
		select.setForupdate(true);
		DBTableModel dbmodel = SqlExecHelper.doSelect(con, select);
		// One insert per source row, so the new period gets as many balance rows as the old one
		// has.
		for (int row = 0; row < dbmodel.getRowCount(); row++) {
			//复制期末余额到期初余额
			onCopyBalance(con, dbmodel, row, naccyear, naccmonth);
		}
	}
	/**
	 * Inserts one balance row for the given period, copying the identifying columns of the source
	 * row and turning its end quantity and money into the new begin values; debit, credit and end
	 * columns are not set here.
	 */
	private static void onCopyBalance(Connection con, DBTableModel dbmodel, int row, String accyear, String accmonth) throws Exception {
		SqlInsert insert = new SqlInsert();
		insert.table = new SqlTable("t_sk_rem");
		// The new remid is taken from the sequence t_sk_rem_seq rather than copied, so the new row
		// does not reuse the source row's id.
		insert.columnvalue("remid", "t_sk_rem_seq", 3);
		insert.columnvalue("accyear", accyear, 0);
		insert.columnvalue("accmonth", accmonth, 0);
		insert.columnvalue("accountsetid", dbmodel.getItemValue(row, "accountsetid"), 0);
		insert.columnvalue("goodsid", dbmodel.getItemValue(row, "goodsid"), 0);
		insert.columnvalue("storeid", dbmodel.getItemValue(row, "storeid"), 0);
		insert.columnvalue("batchid", dbmodel.getItemValue(row, "batchid"), 0);
		insert.columnvalue("goodsunitid", dbmodel.getItemValue(row, "goodsunitid"), 0);
		insert.columnvalue("goodsauxcode", dbmodel.getItemValue(row, "goodsauxcode"), 1);
		insert.columnvalue("goodsauxname", dbmodel.getItemValue(row, "goodsauxname"), 1);
		// End values of the source row become begin values, e.g. end 3 qty / 30 money opens the
		// next period with begin 3 / 30.
		insert.columnvalue("beginqty", dbmodel.getItemValue(row, "endqty"), 0);
		insert.columnvalue("beginmoney", dbmodel.getItemValue(row, "endmoney"), 0);
		SqlapiFactory.getDefault().execInsert(con, insert);
	}
}
