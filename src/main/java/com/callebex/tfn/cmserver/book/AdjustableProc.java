/*
 * Builds the bank reconciliation statement as one table, with the journal side and the bank
 * statement side next to each other. The initial and date modes follow the same steps: look up the
 * account's standard, fetch the two opening balances and write them into a first row, then append
 * paired detail rows while summing each side's net movement. After that they append a totals row
 * and an adjusted-balance row. The period mode instead returns saved rows from t_cm_adjustable.
 * The opening row is written crosswise, and addEndRecord relies on that when it backs the opening
 * figures out of its column totals.
 */
package com.callebex.tfn.cmserver.book;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.cm.book.CnglAdjustDbmodel;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

/**
 * 银行对账余额调节表，查询期间包含期初、日期、期末取数逻辑不一样
 */
public class AdjustableProc {
	//期间包含期初
	public DBTableModel getInitAdjustableDbmodel(Connection con,String cashaccid,String enddate,String accountsetid)throws Exception{
		//1、获取对账账户信息
		DBTableModel accdm = getCashaccDbmodel(con, cashaccid);
		
		// The account must exist, because its standard column decides how statement amounts are
		// signed.
		if(accdm == null || accdm.getRowCount() == 0){
			throw new Exception("没有找到对账账户信息！");
		}
		
		String accstandard = accdm.getItemValue(0, "standard");
		
		DBTableModel dm = new CnglAdjustDbmodel();
		
		//2、期初日志和统计
		
		String journalbalance = AdjustService.getBeginBalance(con, cashaccid, "1",accountsetid);
		// Opening balances come from the initial-setup balance rows, one for each side.
		String statsbalance = AdjustService.getBeginBalance(con, cashaccid, "2",accountsetid);
		
		//期初余额记录
		dm = addBeginRecord(dm, journalbalance, statsbalance);
		
		DBTableModel journalsumdbmodel = AdjustService.getBeginSummodel(con, cashaccid, "1"
				,accountsetid);
		DBTableModel statssumdbmodel = AdjustService.getBeginSummodel(con, cashaccid, "2",
				accountsetid);
		//调节单
		Vector<Object> v = getAdjustSumDbmodel(con,accstandard,journalsumdbmodel,statssumdbmodel,dm);
		// The helper returns the table, the journal net and the statement net at positions 0, 1
		// and 2.
		dm = (DBTableModel)v.get(0);
		String journalsum = (String)v.get(1);
		String statssum = (String)v.get(2);
		
		//期末余额记录
		dm = addEndRecord(dm, journalsum, statssum,journalbalance,statsbalance);
		
		return dm;
	}
	
	//期间为日期
	public DBTableModel getDateAdjustableDbmodel(Connection con,String cashaccid,
			String enddate,String accountsetid)throws Exception{
		//1、获取对账账户信息
		DBTableModel accdm = getCashaccDbmodel(con, cashaccid);
		
		if(accdm == null || accdm.getRowCount() == 0){
			throw new Exception("没有找到对账账户信息！");
		}
		
		String accstandard = accdm.getItemValue(0, "standard");
		
		DBTableModel dm = new CnglAdjustDbmodel();
		
		//期初日志和统计
		String[] ymd = AdjustService.getBeginYMD(con, enddate,accountsetid);
		
		if(ymd == null){
			throw new Exception("查询余额计算截止日期期间失败！");
		}
		
		// ymd holds the year and then the month of the period chosen by getBeginYMD: either the
		// first open period or the earlier period that contains enddate.
		String accyear = ymd[0];
		String accmonth = ymd[1];
		
		// The period start date becomes the lower bound for summing movements into each balance.
		String begindate = AdjustService.getBegindate(con,accountsetid,accyear, accmonth);
		
		// Here the balances are brought forward to enddate rather than read as stored opening
		// figures.
		String journalbalance = AdjustService.getEndBalance(con,
				cashaccid, "1", accyear, accmonth, begindate, enddate, accstandard,accountsetid);
		String statsbalance = AdjustService.getEndBalance(con,
				cashaccid, "2", accyear, accmonth, begindate, enddate, accstandard,accountsetid);
		
		//期初余额记录
		dm = addBeginRecord(dm, journalbalance, statsbalance);
		
		// The detail rows are the unverified items up to enddate.
		DBTableModel journalsumdbmodel = AdjustService.getEndsummodel(con,cashaccid,
	    		enddate,"1",accountsetid,accyear,accmonth);
		DBTableModel statssumdbmodel = AdjustService.getEndsummodel(con,cashaccid,
	    		enddate,"2",accountsetid,accyear,accmonth);
		
		//调节单
		Vector<Object> v = getAdjustSumDbmodel(con,accstandard,journalsumdbmodel,statssumdbmodel,dm);
		dm = (DBTableModel)v.get(0);
		String journalsum = (String)v.get(1);
		String statssum = (String)v.get(2);
		
		//期末余额记录
		
		dm = addEndRecord(dm, journalsum, statssum,journalbalance,statsbalance);
		
		return dm;
	}
	
	//期间为期间
		public DBTableModel getPeriodAdjustableDbmodel(Connection con,String cashaccid,String accyear,
				String accmonth,String accountsetid)throws Exception{
			// Saved rows are returned as stored, ordered by adjustserialnum, with no
			// recalculation.
			SqlSelect select = new SqlSelect("t_cm_adjustable");
			select.addSelectcolumn("*");
			select.where("accountsetid", accountsetid);
			select.where("accyear", accyear);
			select.where("accmonth", accmonth);
			select.where("cashaccid", cashaccid);
			select.orderAsc("adjustserialnum");
			
			DBTableModel dm = null;
			
			dm = SqlExecHelper.doSelect(con, select);
			
			return dm;
		}
		
	//获取账户信息
	private DBTableModel getCashaccDbmodel(Connection con,String cashaccid) throws Exception{
		
		SqlSelect select = new SqlSelect("t_cm_cashacc");
		select.addSelectcolumn("*");
		select.where("cashaccid", cashaccid);
		
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		
		return dm;
	}
	
	//添加期初记录
	private DBTableModel addBeginRecord(DBTableModel dm,String beginjournal,String beginstats) throws Exception{
		// Writes to row 0, so dm must be empty; both callers pass a freshly created model.
		dm.appendRow();
		
		dm.setItemValue(0, "statssummary", "银行日记账余额");
		// Crossed placement: the journal balance goes in the stats debit column and the statement
		// balance goes in the journal debit column.
		dm.setItemValue(0, "statsdebit", beginjournal);
		
		dm.setItemValue(0, "journalsummary", "银行对账单余额");
		dm.setItemValue(0, "journaldebit", beginstats);
		
		return dm;
	}
	
	//添加候选项
	private Vector<Object> getAdjustSumDbmodel(Connection con,String accstandard,
			DBTableModel journaldm,DBTableModel statsdm,DBTableModel dm) throws Exception{
		// Maps voucherid to serial number, so each voucher is queried only once even when it
		// appears on several journal rows.
		HashMap<String,String> map = new HashMap<String,String>();
		
		// Detail rows start right after the existing rows, which is index 1 after the opening row.
		int row = dm.getRowCount();
		int cnt = 0;
		int journalecnt = journaldm.getRowCount();
		int statscnt = statsdm.getRowCount();
		
		// The number of appended rows is the larger of the two sides. For example, with 3 journal
		// rows, 1 statement row and row 1, rows 1 to 3 are appended and statement columns are
		// filled only on row 1.
		if(journalecnt > statscnt){
			cnt = journalecnt;
		}else{
			cnt = statscnt;
		}
		
		String journalsum ="";
		String statssum = "";
		for(int k=0;k<cnt;k++){
			dm.appendRow();
			if(statscnt > k){
				dm.setItemValue(row+k, "statsdate", statsdm.getItemValue(k, "busidate"));
				dm.setItemValue(row+k, "statssummary",statsdm.getItemValue(k, "summary"));
				dm.setItemValue(row+k, "statssettleno", statsdm.getItemValue(k, "settleno"));
				
				// Standard "1" shows statement debit and credit as read and nets debit minus
				// credit. Standard "2" swaps them and nets credit minus debit. Any other standard
				// fills only the date, summary and settlement number, and leaves statssum
				// unchanged.
				if(accstandard.equals("1")){
					dm.setItemValue(row+k, "statsdebit", statsdm.getItemValue(k, "debit"));
					dm.setItemValue(row+k, "statscredit", statsdm.getItemValue(k, "credit"));
					
					statssum = DecimalHelper.add(statssum, 
							DecimalHelper.sub(statsdm.getItemValue(k, "debit"), statsdm.getItemValue(k, "credit"), 2), 2);
				}else if(accstandard.equals("2")){
					dm.setItemValue(row+k, "statsdebit", statsdm.getItemValue(k, "credit"));
					dm.setItemValue(row+k, "statscredit", statsdm.getItemValue(k, "debit"));
					
					statssum = DecimalHelper.add(statssum, 
							DecimalHelper.sub(statsdm.getItemValue(k, "credit"), statsdm.getItemValue(k, "debit"), 2), 2);
				}
			}
			
			if(journalecnt > k){
				
				String voucherid = journaldm.getItemValue(k, "voucherid");
				String value = "";
				// An empty voucherid leaves serialnum blank without a query.
				if(voucherid != null && voucherid.length() > 0){
					
					if(map.containsKey(voucherid)){
						value = map.get(voucherid);
					}else{
						value = AdjustService.getSerialnum(con, voucherid);
						map.put(voucherid, value);
					}
				}
				
				dm.setItemValue(row+k, "serialnum", value);
				
				dm.setItemValue(row+k, "journaldate", journaldm.getItemValue(k, "busidate"));
				dm.setItemValue(row+k, "journalsettleno", journaldm.getItemValue(k, "settleno"));
				dm.setItemValue(row+k, "journalsummary",journaldm.getItemValue(k, "summary"));
				dm.setItemValue(row+k, "journaldebit", journaldm.getItemValue(k, "debit"));
				dm.setItemValue(row+k, "journalcredit", journaldm.getItemValue(k, "credit"));
				
				// The journal net is always debit minus credit, whatever the standard.
				journalsum = DecimalHelper.add(journalsum,
						DecimalHelper.sub(journaldm.getItemValue(k, "debit"), journaldm.getItemValue(k, "credit"), 2), 2);
			}
		}

		// This order must match the index casts in the callers.
		Vector<Object> vector = new Vector<Object>();
		vector.add(dm);
		vector.add(journalsum);
		vector.add(statssum);
		
		return vector; 
	}
	
	//添加期末记录
	private DBTableModel addEndRecord(DBTableModel dm,
			String journalsum,
			String statssum,
			String journalbegin,
			String statsbegin) throws Exception{
		
		// row is the index of the totals row about to be appended.
		int row = dm.getRowCount();
		dm.appendRow();
		
		dm.setItemValue(row, "statssummary", "合计");
		// The column sum includes the opening row, so the opening value placed there is
		// subtracted. For example, an opening value of 500 and detail debits of 120 sum to 620,
		// and subtracting 500 leaves 120.
		dm.setItemValue(row, "statsdebit", DecimalHelper.sub(dm.sum("statsdebit").toPlainString(), journalbegin, 2));
		// Credits need no adjustment, because the opening row has no credit.
		dm.setItemValue(row, "statscredit", dm.sum("statscredit").toPlainString());
		
		dm.setItemValue(row, "journalsummary", "合计");
		dm.setItemValue(row, "journaldebit", DecimalHelper.sub(dm.sum("journaldebit").toPlainString(), statsbegin, 2));
		dm.setItemValue(row, "journalcredit", dm.sum("journalcredit").toPlainString());
		
		dm.appendRow();
		
		dm.setItemValue(row+1, "journalsummary", "调整后余额");
		// The adjusted balance is the opening value shown on that side plus that side's net
		// movement; for example, an opening journaldebit of 500 plus a journal net of 70 gives
		// 570.
		dm.setItemValue(row+1, "journaldebit", DecimalHelper.add(journalsum, statsbegin, 2));
		
		dm.setItemValue(row+1, "statssummary", "调整后余额");
		dm.setItemValue(row+1, "statsdebit", DecimalHelper.add(statssum, journalbegin, 2));
		
		return dm;
	}

}
