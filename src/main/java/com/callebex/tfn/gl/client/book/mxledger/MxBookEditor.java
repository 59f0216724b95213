/*
 * Builds a detail ledger book: an opening-balance row, then entry rows with running closing
 * balances, and day, period and year-to-date total rows. onBuildBookDataModel must run first,
 * because it fills the shared bookdb with the opening row from begindm and the entry rows from
 * entrydm. onBuildBookData then copies bookdb into a new model, merging voucherless rows that
 * share key columns, filters it, and inserts the total rows. Balances are kept in terms of ruledc:
 * movements on the other side are negated. setDirection, run last, may show a negative balance as
 * a positive amount on the opposite side. The requested fmid picks the view: comid fills only the
 * comid columns, curid only the per-fmid columns, allid takes entries of every fmid plus the comid
 * columns.
 */
package com.callebex.tfn.gl.client.book.mxledger;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseEditor;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Category;

public class MxBookEditor extends BookBaseEditor {

	Category logger=Category.getInstance(MxBookEditor.class);
	
	/**
	 * Entry rows read by addSignleRecord; each gives fmdebit/fmcredit for the per-fmid columns and
	 * debit/credit for the comid columns.
	 */
	DBTableModel entrydm = null;

	/**
	 * Rows summed by initYtdmap to seed the year-to-date totals before any book row is added.
	 */
	DBTableModel ytddm = null;

	/**
	 * Opening rows summed by addBeginRecord into row 0 of bookdb.
	 */
	DBTableModel begindm = null;

	/**
	 * The year the ytddm seed counts toward; addSumRecord clears the year-to-date sums once a
	 * row's accyear differs from it.
	 */
	String ytdyear = "";

	/**
	 * Side on which every balance in the book is expressed; "1" is shown as 借 by setDirection,
	 * anything else as 贷.
	 */
	String ruledc = "";

	/**
	 * When true, addSumRecord also inserts a total row each time the day of credate changes.
	 */
	boolean isJournal = false;

	String accountsetid = "";

	/**
	 * fmid list that drives the total rows in every view except allid, where the inherited
	 * fmdm_cur is used instead.
	 */
	DBTableModel fmdm_sin = null;

	public MxBookEditor(BookObject bookObject, MxBookObject mxobject) {
		super(bookObject);
		this.entrydm = mxobject.getEntrydm();
		this.ytddm = mxobject.getYtddm();
		this.begindm = mxobject.getBegindm();
		this.ytdyear=mxobject.getYtdyear();
		this.ruledc = mxobject.getRuledc();
		this.isJournal = mxobject.isJournal();
		this.accountsetid = mxobject.getAccountsetid();
		this.fmdm_sin = mxobject.getFmdm_sin();
	}

	/**
	 * Detail rows built by onBuildBookDataModel and reused across calls; onBuildBookData reads it,
	 * so it is null until the first model build.
	 */
	DBTableModel bookdb = null;

	/**
	 * Reads the view flags from row 0 of inputdm and rebuilds bookdb, returning the same instance
	 * each time.
	 */
	@Override
	public DBTableModel onBuildBookDataModel(DBTableModel inputdm) {
		if (bookdb == null) {
			bookdb = new MxbookDBModel(fmdm_com);
		}
		// Clearing first makes the opening row that addBeginRecord appends land at index 0, which
		// onBuildBookData and calcEnd rely on.
		bookdb.clearAll();
		
		String fmid = inputdm.getItemValue(0, "fmid");
		boolean isQty=inputdm.getItemValue(0, "cbqty").equals("1");
		// Quantities are in base units unless cbaccountunit is "1", in which case the
		// debituseqty/credituseqty columns are read.
		boolean isbase=!inputdm.getItemValue(0, "cbaccountunit").equals("1");
		boolean isunrec=inputdm.getItemValue(0, "cbunrec").equals("1");
		addSignleRecord(fmid,isQty,isbase,isunrec);
		return bookdb;
	}

	/**
	 * Copies bookdb into a fresh model, merges rows without a voucher, filters, then adds
	 * direction marks and total rows. Expects bookdb to have been built by onBuildBookDataModel.
	 */
	@Override
	public DBTableModel onBuildBookData(DBTableModel inputdm) {

		DBTableModel bookdm = new MxbookDBModel(fmdm_com);
		String fmid = "";
		boolean isQty=inputdm.getItemValue(0, "cbqty").equals("1");

		int nr = bookdm.getRowCount();
		bookdm.appendRow();
		// Row 0 of the result is the opening row of bookdb, which is why the copy loop below
		// starts at 1.
		bookdm.bindDbmodel(bookdb, 0, nr);

		HashMap<String, Integer> rowmap = new HashMap<String, Integer>();
		String key = "";
		// Rows without a voucherid that agree on all these columns collapse into one row; the key
		// is each value prefixed with ":".
		String[] keycols = new String[] { "accyear", "accmonth", "credate",
				"serialnum", "voucherid", "ispost", "fmid", 
				"settletypeid", "settleno", "businessno" };
		// Columns copied from the first row of a merged group and never summed; every other bookdm
		// column is added together.
		String[] othercols = new String[] { "accyear", "accmonth", "credate",
				"voucherid", "serialnum", "ispost", "fmid", "explanation", 
				"direction", "exchangerate", "unitid", "settletypeid", "settleno", "businessno",
				"destaccount", "unit", "dc" };

		String voucherid = null;

		for (int r = 1; r < bookdb.getRowCount(); r++) {
			voucherid = bookdb.getItemValue(r, "voucherid");
		
			// Rows with a voucherid are always kept one per entry.
			if (voucherid == null || voucherid.length() <= 0) {
				// 无凭证的行按关键列合并
				key = "";
				for (int i = 0; i < keycols.length; i++) {
					key += ":" + bookdb.getItemValue(r, keycols[i]);
				}
				if (rowmap.containsKey(key)) {
					nr = rowmap.get(key);

					String colname = null;
					boolean flag = true;
					for (int k = 0; k < bookdm.getColumnCount(); k++) {
						flag = true;
						colname = bookdm.getDBColumnName(k);
						for (int j = 0; j < othercols.length; j++) {
							if (colname.equals(othercols[j])) {
								flag = false;
								break;
							}
						}

						if (flag) {
							// Amounts are added at scale 10 here; for example two debit values of
							// 100 and 50 on matching keys give one row with 150.
							bookdm.setItemValue(nr, colname, DecimalHelper
									.add(bookdm.getItemValue(nr, colname),
											bookdb.getItemValue(r, colname),
											10));
						}
					}

				} else {
					nr = bookdm.getRowCount();
					bookdm.appendRow();
					bookdm.bindDbmodel(bookdb, r, nr);
					rowmap.put(key, nr);
				}
				// Runs for both the first and the merged rows of a group, so a merged row never
				// shows a unit.
				bookdm.setItemValue(nr, "unit", "");
			} else {
				nr = bookdm.getRowCount();
				bookdm.appendRow();
				bookdm.bindDbmodel(bookdb, r, nr);
			}
		}

		// 过滤bookdm
		onFilterBookData(bookdm, inputdm);

		// With nothing left after filtering, not even the opening row, no totals are added.
		if(bookdm.getRowCount()==0)return bookdm;
		
		fmid = inputdm.getItemValue(0, "fmid");
		boolean isbase=!inputdm.getItemValue(0, "cbaccountunit").equals("1");
		boolean isunrec=inputdm.getItemValue(0, "cbunrec").equals("1");
		
		// Direction marks and totals come after filtering so that removed rows do not count in any
		// total.
		addSumRecord(bookdm, fmid,isQty,isbase,isunrec,isJournal);
		return bookdm;

	}

	/**
	 * Appends the opening row, then one row per entrydm row that passes the fmid and posting
	 * filters.
	 */
	private void addSignleRecord(String fmid,boolean isQty,boolean isbase,boolean isunrec) {
		String comid = this.comid;
		boolean iscom = fmid.equals(comid);
		boolean iscur = fmid.equals(curid);
		boolean isall = fmid.equals(allid);
		String entryfmid="";
		String[] othercols=new String[]{"accyear","accmonth","credate","voucherid","ispost","serialnum","explanation","exchangerate",
				"settletypeid","settleno","businessno","destaccount","direction","fmid"};
		
		addBeginRecord(fmid,comid,iscom,isall,iscur,isunrec,isQty,isbase);
		String ispost="";
		
		for(int row=0;row<entrydm.getRowCount();row++){
			ispost=entrydm.getItemValue(row, "ispost");
			entryfmid=entrydm.getItemValue(row, "fmid");
			// Outside the comid and allid views only entries of the requested fmid are kept.
			if(!iscom&&!isall&&!entryfmid.equals(fmid))continue;
			// Unposted entries are dropped unless cbunrec was ticked.
			if(!isunrec&&!ispost.equals("1"))continue;
			int nr=bookdb.getRowCount();
			bookdb.appendRow();
			// Per-fmid columns are named by suffixing the entry's own fmid, so in the allid view
			// each entry fills only its own fmid's columns.
			if(!iscom){
				bookdb.setItemValue(nr, "debit" + entryfmid, entrydm
						.getItemValue(row, "fmdebit"));
	
				bookdb.setItemValue(nr, "credit" + entryfmid , entrydm
						.getItemValue(row, "fmcredit"));
			}
			
			// The comid columns are filled in every view except curid.
			if(!iscur){
				bookdb.setItemValue(nr, "debit" + comid, entrydm
					.getItemValue(row, "debit"));
				bookdb.setItemValue(nr, "credit" + comid, entrydm
					.getItemValue(row, "credit"));
			}
			
			// Quantities share one pair of columns whatever the fmid.
			if(isQty){
				if(isbase){
					bookdb.setItemValue(nr, "debitqty", entrydm
							.getItemValue(row, "debitqty"));
					bookdb.setItemValue(nr, "creditqty", entrydm
							.getItemValue(row, "creditqty"));
					bookdb.setItemValue(nr, "unit", entrydm.getItemValue(row, "baseunit"));
				}else{
					bookdb.setItemValue(nr, "debitqty", entrydm
							.getItemValue(row, "debituseqty"));
					bookdb.setItemValue(nr, "creditqty", entrydm
							.getItemValue(row, "credituseqty"));
				}
			}
			
			// These descriptive columns are copied as-is; onBuildBookData uses several of them as
			// merge keys.
			for (int k = 0; k < othercols.length; k++) {
				bookdb.setItemValue(nr, othercols[k], entrydm.getItemValue(row,
						othercols[k]));
			}
			
		}
		
	}

	// 增加期初余额记录
	private void addBeginRecord(String fmid, String comid, boolean iscom,
			boolean isall, boolean iscur, boolean isunrec,boolean isQty,boolean isbase) {
		// Called right after clearAll, so nr is 0 and the opening row is row 0.
		int nr = bookdb.getRowCount();
		bookdb.appendRow();
		
		String direction="";
		String beginfmid="";
		String begin="";
		String debit="";
		String credit="";
		String end="";
		
		for(int r=0;r<begindm.getRowCount();r++){
			direction=begindm.getItemValue(r, "direction");
			beginfmid=begindm.getItemValue(r, "fmid");
			// In the comid and allid views every begindm row counts; otherwise only rows of the
			// requested fmid.
			if(iscom||isall||beginfmid.equals(fmid)){
				if (!iscom) {
					begin=begindm.getItemValue(r, "fmbeginbalance");
					debit=begindm.getItemValue(r, "fmdebit");
					credit=begindm.getItemValue(r, "fmcredit");
					if(isunrec){
						debit = DecimalHelper.add(debit, begindm.getItemValue(r, "urfmdebit"), 2);
						credit = DecimalHelper.add(credit, begindm.getItemValue(r, "urfmcredit"), 2);
					}
					// Closing = opening plus movement on the row's own side. Example: begin 1000,
					// debit 200, credit 50, direction "1" gives 1150.
					if(direction.equals("1")){
						end=DecimalHelper.add(begin, DecimalHelper.sub(debit, credit, 2),2);
					}else{
						end=DecimalHelper.add(begin, DecimalHelper.sub(credit, debit, 2),2);
					}
					
					// A row whose direction differs from ruledc is negated, so direction "2" with
					// begin 300 and ruledc "1" gives -300.
					if(!direction.equals(ruledc)){
						end=DecimalHelper.sub("0", end, 2);
					}
					
					// Adding to what is already in the cell sums several begindm rows of the same
					// fmid into one opening balance.
					end=DecimalHelper.add(end, bookdb.getItemValue(nr, "endbalance" + beginfmid), 2);
					
					bookdb.setItemValue(nr, "endbalance" + beginfmid,
							end);
					
				}
				
				// The comid column accumulates over every matching row, whatever its fmid.
				if (!iscur) {
					begin=begindm.getItemValue(r, "beginbalance");
					debit=begindm.getItemValue(r, "debit");
					credit=begindm.getItemValue(r, "credit");
					
					if(isunrec){
						debit = DecimalHelper.add(debit, begindm.getItemValue(r, "urdebit"), 2);
						credit = DecimalHelper.add(credit, begindm.getItemValue(r, "urcredit"), 2);
					}
					
					if(direction.equals("1")){
						end=DecimalHelper.add(begin, DecimalHelper.sub(debit, credit, 2),2);
					}else{
						end=DecimalHelper.add(begin, DecimalHelper.sub(credit, debit, 2),2);
					}
					
					if(!direction.equals(ruledc)){
						end=DecimalHelper.sub("0", end, 2);
					}
					
					end=DecimalHelper.add(end, bookdb.getItemValue(nr, "endbalance" + comid), 2);
					
					bookdb.setItemValue(nr, "endbalance" + comid,
							end);
				}
				
				// Quantity balances follow the same rule but use the inherited scale instead of 2
				// decimals.
				if(isQty){
					if(isbase){
						begin=begindm.getItemValue(r, "beginqty");
						debit=begindm.getItemValue(r, "debitqty");
						credit=begindm.getItemValue(r, "creditqty");
						if(isunrec){
							debit = DecimalHelper.add(debit, begindm.getItemValue(r, "urdebitqty"), scale);
							credit = DecimalHelper.add(credit, begindm.getItemValue(r, "urcreditqty"), scale);
						}
						if(direction.equals("1")){
							end=DecimalHelper.add(begin, DecimalHelper.sub(debit, credit, scale),scale);
						}else{
							end=DecimalHelper.add(begin, DecimalHelper.sub(credit, debit, scale),scale);
						}
						
						if(!direction.equals(ruledc)){
							end=DecimalHelper.sub("0", end, scale);
						}
						
						end=DecimalHelper.add(end, bookdb.getItemValue(nr, "endqty"), scale);
						
						bookdb.setItemValue(nr, "endqty",
								end);
					}else{
						begin=begindm.getItemValue(r, "beginuseqty");
						debit=begindm.getItemValue(r, "debituseqty");
						credit=begindm.getItemValue(r, "credituseqty");
						if(isunrec){
							debit = DecimalHelper.add(debit, begindm.getItemValue(r, "urdebituseqty"), scale);
							credit = DecimalHelper.add(credit, begindm.getItemValue(r, "urcredituseqty"), scale);
						}
						if(direction.equals("1")){
							end=DecimalHelper.add(begin, DecimalHelper.sub(debit, credit, scale),scale);
						}else{
							end=DecimalHelper.add(begin, DecimalHelper.sub(credit, debit, scale),scale);
						}
						
						if(!direction.equals(ruledc)){
							end=DecimalHelper.sub("0", end, scale);
						}
						
						end=DecimalHelper.add(end, bookdb.getItemValue(nr, "endqty"), scale);
						
						bookdb.setItemValue(nr, "endqty",
								end);
					}
				}

			}
		}
		
		// Labels row 0 as the opening balance; the row's direction is set to ruledc.
		bookdb.setItemValue(nr, "explanation", "期初余额");

		bookdb.setItemValue(nr, "direction", ruledc);
	}

	/**
	 * Computes running balances row by row, then drops rows by flag: cbnoamount removes rows with
	 * no movement, otherwise cbnorem removes rows with a zero closing balance, otherwise cbunrec
	 * not ticked removes unposted rows.
	 */
	@Override
	public void onFilterBookData(DBTableModel bookdm, DBTableModel inputdm) {
		String cbnoamount = inputdm.getItemValue(0, "cbnoamount");
		String cbnorem = inputdm.getItemValue(0, "cbnorem");
		String cbunrec = inputdm.getItemValue(0, "cbunrec");
		String cbqty= inputdm.getItemValue(0, "cbqty");

		String inputfmid = inputdm.getItemValue(0, "fmid");
		String debit = "";
		String credit = "";
		String balance = "";
		// Zero-balance rows are removed after the loop, so later rows still build on them.
		ArrayList<Integer> zerorows = new ArrayList<Integer>();
		// 无发生额过滤
		for (int row = 1; row < bookdm.getRowCount(); row++) {
			// Each row's balance is built on row-1 before the row is judged, so a row removed in
			// place lets the next row, shifted into its index, recompute from the last kept row.
			calcEnd(bookdm,row,inputfmid,cbqty.equals("1"));
			// cbnoamount takes precedence; when it is set, neither cbnorem nor the posting filter
			// runs.
			if (cbnoamount.equals("1")) {
				if (inputfmid.equals(comid) || inputfmid.equals(allid)) {
					debit = bookdm.getItemValue(row, "debit" + comid);
					credit = bookdm.getItemValue(row, "credit" + comid);
				} else {
					debit = bookdm.getItemValue(row, "debit" + inputfmid);
					credit = bookdm.getItemValue(row, "credit" + inputfmid);
				}
				// The amounts read are the comid columns in the comid and allid views and the
				// requested fmid's columns otherwise.
				if (DecimalHelper.comparaDecimal(debit, "0") == 0
						&& DecimalHelper.comparaDecimal(credit, "0") == 0) {
					//数量栏判断
					if(cbqty.equals("1")){
						debit = bookdm.getItemValue(row, "debitqty");
						credit = bookdm.getItemValue(row, "creditqty");
						// In quantity mode a row with zero amounts but a quantity movement is
						// kept.
						if(DecimalHelper.comparaDecimal(debit, "0") != 0 || DecimalHelper.comparaDecimal(credit, "0") != 0)
							continue;
					}
					
					// Removing a row with no movement leaves later balances unchanged, since its
					// closing balance equals its predecessor's.
					bookdm.removeRow(row);
					row--;
				}
			} else {

				// In this branch the posting filter is not reached, because every row ends in
				// continue.
				if (cbnorem.equals("1")) {
					if (inputfmid.equals(comid) || inputfmid.equals(allid)) {
						balance = bookdm.getItemValue(row, "endbalance" + comid);
					} else {
						balance = bookdm.getItemValue(row, "endbalance"
								+ inputfmid);
					}
					if (DecimalHelper.comparaDecimal(balance, "0") != 0)continue;
					if(cbqty.equals("1")){
						balance=bookdm.getItemValue(row, "endqty");
						if(DecimalHelper.comparaDecimal(balance, "0") != 0)continue;
					}
					zerorows.add(Integer.valueOf(row));
					continue;
				}
				

				// An unposted row removed here drops out of later balances, because the next row
				// recomputes from the row before it.
				if (!cbunrec.equals("1")) {
						if (!bookdm.getItemValue(row, "ispost").equals("1")) {
							bookdm.removeRow(row);
							row--;
						}
				}
			}
		}

		// Removing from the highest index down keeps the stored indexes valid.
		for (int i = zerorows.size() - 1; i >= 0; i--) {
			bookdm.removeRow(zerorows.get(i).intValue());
		}
		// 无余额过滤
		if (bookdm.getRowCount() == 1) {
			if (cbnoamount.equals("1")) {
				bookdm.removeRow(0);
				return;
			}

			if (cbnorem.equals("1")) {
				if (inputfmid.equals(comid) || inputfmid.equals(allid)) {
					balance = bookdm.getItemValue(0, "endbalance" + comid);
				} else {
					balance = bookdm.getItemValue(0, "endbalance" + inputfmid);
				}
				if (DecimalHelper.comparaDecimal(balance, "0") == 0) {
					if(cbqty.equals("1")){
						balance=bookdm.getItemValue(0, "endqty");
						if(DecimalHelper.comparaDecimal(balance, "0") != 0)return;
					}
					bookdm.removeRow(0);
				}
			}
		}
	}

	/**
	 * Sets the row's closing balance from row-1's closing balance, which is already in ruledc:
	 * only the row's movement is turned into ruledc. row must be at least 1.
	 */
	private void calcEnd(DBTableModel bookdm, int row, String inputfmid,boolean isQty) {
		boolean iscur=inputfmid.equals(curid);
		String direction=bookdm.getItemValue(row, "direction");
		String entryfmid=bookdm.getItemValue(row, "fmid");
		
		String begin="";
		String debit="";
		String credit="";
		String end="";
		
		// In the all view the row above may be of another currency: the nearest row above that
		// holds this currency's balance is taken.
		begin=lastEnd(bookdm, row, "endbalance"+entryfmid);
		// Movement is read from the row's own fmid columns, so each fmid keeps its own running
		// balance.
		debit=bookdm.getItemValue(row, "debit"+entryfmid);
		credit=bookdm.getItemValue(row, "credit"+entryfmid);
				
		// Example with ruledc "1": previous 1150, credit 300, direction "1" gives -300 and so 850;
		// the same row with direction "2" gives 300, negated to -300, and the same 850.
		if(direction.equals("1")){
			end=DecimalHelper.sub(debit, credit,2);
		}else{
			end=DecimalHelper.sub(credit, debit,2);
		}
		
		if(!direction.equals(ruledc)){
			end=DecimalHelper.sub("0", end, 2);
		}
		end=DecimalHelper.add(begin, end, 2);
		
		bookdm.setItemValue(row, "endbalance"+entryfmid, end);
		
		// The comid balance runs across every row regardless of fmid, so it is taken from row-1
		// directly.
		if(!iscur){
			begin=bookdm.getItemValue(row-1, "endbalance"+comid);
			debit=bookdm.getItemValue(row, "debit"+comid);
			credit=bookdm.getItemValue(row, "credit"+comid);
			
			if(direction.equals("1")){
				end=DecimalHelper.sub(debit, credit,2);
			}else{
				end=DecimalHelper.sub(credit, debit,2);
			}
			
			if(!direction.equals(ruledc)){
				end=DecimalHelper.sub("0", end, 2);
			}
			end=DecimalHelper.add(begin, end, 2);
			bookdm.setItemValue(row, "endbalance"+comid, end);
		}
		
		// The quantity balance also runs across every row.
		if(isQty){
			begin=bookdm.getItemValue(row-1, "endqty");
			debit=bookdm.getItemValue(row, "debitqty");
			credit=bookdm.getItemValue(row, "creditqty");
			
			if(direction.equals("1")){
				end=DecimalHelper.sub(debit, credit,scale);
			}else{
				end=DecimalHelper.sub(credit, debit,scale);
			}
			
			if(!direction.equals(ruledc)){
				end=DecimalHelper.sub("0", end, scale);
			}
			end=DecimalHelper.add(begin, end, scale);
			
			bookdm.setItemValue(row, "endqty", end);
		}
	}

	// 增加合计行
	private void addSumRecord(DBTableModel bookdm,String fmid, boolean isqty,boolean isbase,boolean isunrec, boolean isjournal) {
		
		// Walks the filtered rows once, filling the dc mark and accumulating sums, and inserts
		// total rows in place when the day or the accyear:accmonth key changes; totals are written
		// before the row that starts the new group.
		String datekey="";
		String tmpdatekey="";
		HashMap<String, String[]> datemap=new HashMap<String, String[]>();
		String key = "";
		String tmpkey = "";
		HashMap<String, String[]> summap = new HashMap<String, String[]>();
		boolean iscur=fmid.equals(curid);
		boolean iscom=fmid.equals(comid);
		boolean isall=fmid.equals(allid);
		String comid=this.comid;
		DBTableModel fmdm=null;
		// Total rows are filled for each fmid of fmdm_cur in the allid view and of fmdm_sin
		// otherwise.
		if(isall){
			fmdm=fmdm_cur;
			summap=new HashMap<String, String[]>();
			datemap=new HashMap<String, String[]>();
		}else{
			fmdm=fmdm_sin;
		}
		// The year-to-date sums start from ytddm, not from zero.
		HashMap<String, String[]> ytdmap = initYtdmap(iscom,isall,iscur,comid,fmdm,isqty,isbase,isunrec);
		
		String ytdyear="";
		String tmpytdyear="";
		
		String entryfmid="";
		
		// setDirection negates stored balances, which is only correct because calcEnd already ran
		// for every row in onFilterBookData.
		setDirection(bookdm,0,fmid,isall,iscom,iscur,comid,fmdm,isqty);
		
		for (int row = 1; row < bookdm.getRowCount(); row++) {
			
			entryfmid=bookdm.getItemValue(row, "fmid");
			
			if (isjournal) {
				// The first 10 characters of credate form the day key.
				tmpdatekey = bookdm.getItemValue(row, "credate").substring(0,
						10);
				// 本日合计
				if (datekey == null || datekey.length() == 0) {
					datekey = tmpdatekey;
				}

				if (!datekey.equals(tmpdatekey)) {
					// The day total is inserted at the current index, pushing the current row
					// down; row++ moves back onto it. At a month boundary the day total comes
					// before the period totals.
					inserSumRecord(bookdm, row, comid, iscur, isqty, fmdm,
							datemap,true,false);
					if (datemap != null)
						datemap.clear();
					row++;
					datekey = tmpdatekey;
				}
			}

			// 本期合计和本年累计
			tmpkey = bookdm.getItemValue(row, "accyear") + ":"
					+ bookdm.getItemValue(row, "accmonth");

			if (key == null || key.length() == 0) {
				key = tmpkey;
			}

			if (!key.equals(tmpkey)) {
				// Inserts the period total and then the year-to-date total before the current row,
				// so the year-to-date row includes everything up to the previous row.
				inserSumRecord(bookdm, row, comid, iscur, isqty, fmdm, summap,false,false);
				row++;
				inserSumRecord(bookdm, row, comid, iscur, isqty, fmdm,
						ytdmap,false,true);
				row++;
				if (summap != null)
					summap.clear();
				key = tmpkey;
			}

			//本年累计
			if (ytdyear == null || ytdyear.length() == 0) {
				// The local ytdyear shadows the field, so the field is read explicitly.
				ytdyear = this.ytdyear;
			}

			tmpytdyear = bookdm.getItemValue(row, "accyear");

			// The year reset happens after the period totals were inserted, so the closing year's
			// cumulative row still shows the old sums; the ytddm seed only counts while accyear
			// equals the ytdyear field.
			if (!ytdyear.equals(tmpytdyear)) {
				if (ytdmap != null)
					ytdmap.clear();
				ytdyear = tmpytdyear;
			}
			
			// The row is added to every open group: day (journal only), period and year, each
			// under its fmid and, outside curid, under comid.
			if(isjournal){
				calcSummap(datemap,entryfmid,bookdm,row,isqty);
				if(!iscur)calcSummap(datemap, comid, bookdm, row, isqty);
			}
			
			calcSummap(summap, entryfmid, bookdm, row, isqty);
			if(!iscur)calcSummap(summap, comid, bookdm, row, isqty);
			
			calcSummap(ytdmap, entryfmid, bookdm, row, isqty);
			if(!iscur)calcSummap(ytdmap, comid, bookdm, row, isqty);
			
			//判断方向填入dc列
			setDirection(bookdm,row,entryfmid,isall,iscom,iscur,comid,fmdm,isqty);
				
		}

		// 最后一行加合计
		if (bookdm.getRowCount() > 1) {
			// The final group is closed only when at least one row follows the opening row.
			if (isjournal) {
				int row = bookdm.getRowCount();
				inserSumRecord(bookdm, row, comid, iscur, isqty, fmdm, datemap,true,false);
			}

			// 最后加本期合计和本年累计
			int row = bookdm.getRowCount();
			inserSumRecord(bookdm, row, comid, iscur, isqty, fmdm, summap,false,false);

			row = bookdm.getRowCount();
			inserSumRecord(bookdm, row, comid, iscur, isqty, fmdm, ytdmap,false,true);
		}

	}

	// 合计
	private void inserSumRecord(DBTableModel bookdm, int row, String comid,
			boolean iscur, boolean isqty, DBTableModel fmdm,
			HashMap<String, String[]> summap,boolean isjournal,boolean isytd) {
		// Builds a total row from the sums in summap and inserts it at index row, shifting that
		// row and everything after it down.
		RecordTrunk rec;	
		rec=new RecordTrunk(bookdm.getColumnCount());
		// Inserting into the data vector directly places the record at the given index, unlike
		// appendRow.
		bookdm.getDataVector().insertElementAt(rec, row);
		String entryfmid="";
		// Each fmid of fmdm gets its debit and credit sums; fmids with no entry in the map stay
		// blank.
		for(int i=0;i<fmdm.getRowCount();i++){
			entryfmid=fmdm.getItemValue(i, "fmid");
			setSumValue(bookdm,row,summap,entryfmid,isqty);
		}
		
		if(!iscur)setSumValue(bookdm,row,summap,comid,isqty);
		
		// The label depends on the group: day total, year-to-date total, or period total.
		if(isjournal){
			bookdm.setItemValue(row, "explanation", "本日合计");
		}else if(isytd){
			bookdm.setItemValue(row, "explanation", "本年累计");
		}else{
			bookdm.setItemValue(row, "explanation", "本期合计");
		}
		
	
		bookdm.getRecordThunk(row).setSumflag(9999);
	}
	
	// 初始化本年累计的map
	private HashMap<String, String[]> initYtdmap(boolean iscom,boolean isall,
			boolean iscur,String comid,DBTableModel fmdm,boolean isqty,boolean isbase,boolean isunrec) {
		// Builds the starting year-to-date sums from ytddm, keyed by fmid and by comid, with slots
		// 0/1 for debit/credit and 2/3 for quantities.
		HashMap<String, String[]> ytdmp = new HashMap<String, String[]>();
		

		// In the comid view every ytddm row is summed into the comid entry only, using the comid
		// amount columns.
		if (iscom) {
			String[] summoney=null;
			if(ytdmp.containsKey(comid)){
				summoney=ytdmp.get(comid);
			}else{
				summoney=new String[6];
			}
			
			for(int row=0;row<ytddm.getRowCount();row++){
				setYtdmoney(ytddm,row,summoney,isunrec,isqty,isbase,true);
			}
			ytdmp.put(comid, summoney);
			return ytdmp;
		}

		// The index lets each fmid's ytddm rows be found with searchByindex.
		ytddm.createIndex(new String[] { "fmid" });
		String[] summoney = null;
		String[] commoney=null;
		String fmid = "";
		int[] frs = null;
		
		for (int r = 0; r < fmdm.getRowCount(); r++) {
			fmid = fmdm.getItemValue(r, "fmid");
			
			if(ytdmp.containsKey(fmid)){
				summoney=ytdmp.get(fmid);
			}else{
				summoney=new String[4];
			}
			// After the first fmid the comid array already exists, so it gathers the comid amounts
			// of all fmids; for instance 700 and 300 from two fmids give 1000.
			if(ytdmp.containsKey(comid)){
				commoney=ytdmp.get(comid);
			}else{
				commoney=new String[4];
			}
			
			// An fmid with no ytddm rows still gets an entry, so its total row is filled rather
			// than left blank.
			frs = ytddm.searchByindex(new String[] { fmid });
			if (frs != null && frs.length > 0) {
				for (int i = 0; i < frs.length; i++) {
					int fr = frs[i];
					setYtdmoney(ytddm,fr,summoney,isunrec,isqty,isbase,false);
					setYtdmoney(ytddm,fr,commoney,isunrec,isqty,isbase,true);
				}
			}
			
			ytdmp.put(fmid, summoney);
			ytdmp.put(comid, commoney);
		}
		return ytdmp;
	}

	/**
	 * Adds one ytddm row into summoney: iscom picks the debit/credit columns over
	 * fmdebit/fmcredit, isunrec adds the ur-prefixed columns, and quantities go to slots 2 and 3.
	 */
	private void setYtdmoney(DBTableModel ytddm, int row, String[] summoney,
			boolean isunrec, boolean isqty, boolean isbase, boolean iscom) {
		if(iscom){
			summoney[0]=DecimalHelper.add(summoney[0],ytddm.getItemValue(row, "debit"),2);
			summoney[1]=DecimalHelper.add(summoney[1],ytddm.getItemValue(row, "credit"),2);
			if(isunrec){
				summoney[0]=DecimalHelper.add(summoney[0],ytddm.getItemValue(row, "urdebit"),2);
				summoney[1]=DecimalHelper.add(summoney[1],ytddm.getItemValue(row, "urcredit"),2);
			}
		}else{
			summoney[0]=DecimalHelper.add(summoney[0],ytddm.getItemValue(row, "fmdebit"),2);
			summoney[1]=DecimalHelper.add(summoney[1],ytddm.getItemValue(row, "fmcredit"),2);
			if(isunrec){
				summoney[0]=DecimalHelper.add(summoney[0],ytddm.getItemValue(row, "urfmdebit"),2);
				summoney[1]=DecimalHelper.add(summoney[1],ytddm.getItemValue(row, "urfmcredit"),2);
			}
		}
		
		if(isqty){
			if(isbase){
				summoney[2]=DecimalHelper.add(summoney[2],ytddm.getItemValue(row, "debitqty"),scale);
				summoney[3]=DecimalHelper.add(summoney[3],ytddm.getItemValue(row, "creditqty"),scale);
				if(isunrec){
					summoney[2]=DecimalHelper.add(summoney[2],ytddm.getItemValue(row, "urdebitqty"),scale);
					summoney[3]=DecimalHelper.add(summoney[3],ytddm.getItemValue(row, "urcreditqty"),scale);
				}
			}else{
				summoney[2]=DecimalHelper.add(summoney[2],ytddm.getItemValue(row, "debituseqty"),scale);
				summoney[3]=DecimalHelper.add(summoney[3],ytddm.getItemValue(row, "credituseqty"),scale);
				if(isunrec){
					summoney[2]=DecimalHelper.add(summoney[2],ytddm.getItemValue(row, "urdebituseqty"),scale);
					summoney[3]=DecimalHelper.add(summoney[3],ytddm.getItemValue(row, "urcredituseqty"),scale);
				}
			}
		}
	}

	/**
	 * Writes the dc mark for a row: 平 when the checked balance is zero, otherwise the ruledc side,
	 * or the opposite side with balances negated when the balance is negative and dcparam is not
	 * "1".
	 */
	private void setDirection(DBTableModel bookdm, int row, String fmid,
			boolean isall, boolean iscom, boolean iscur,String comid,DBTableModel fmdm,boolean isqty) {
		String direction = ruledc;
		bookdm.setItemValue(row,"dc",direction.equals("1")?"借":"贷");
		
		String balance="";
		if(iscur){
			// In the curid view the requested fmid's balance decides the mark; in all other views
			// the comid balance does.
			balance=bookdm.getItemValue(row, "endbalance"+fmid);
		}else{
			balance=bookdm.getItemValue(row, "endbalance"+comid);
		}
		
		int r=DecimalHelper.comparaDecimal(balance, "0");
		if(r==0){
			bookdm.setItemValue(row,"dc","平");
		}else{
			// Example with ruledc "1": a comid balance of -200 becomes 200 marked 贷.
			if(r<0&&!dcparam.equals("1")){
				if(!iscom){
					String foreignid="";
					for(int i=0;i<fmdm.getRowCount();i++){
						foreignid=fmdm.getItemValue(i, "fmid");
						balance=bookdm.getItemValue(row, "endbalance"+foreignid);
						balance=DecimalHelper.sub("0", balance, 2);
						bookdm.setItemValue(row,"dc",direction.equals("1")?"贷":"借");
						bookdm.setItemValue(row,"endbalance"+foreignid,balance);
					}
				}
				
				if(!iscur){
					balance=bookdm.getItemValue(row, "endbalance"+comid);
					balance=DecimalHelper.sub("0", balance, 2);
					bookdm.setItemValue(row,"dc",direction.equals("1")?"贷":"借");
					bookdm.setItemValue(row,"endbalance"+comid,balance);
				}
				
				if(isqty){
					balance=bookdm.getItemValue(row, "endqty");
					balance=DecimalHelper.sub("0", balance, scale);
					bookdm.setItemValue(row,"dc",direction.equals("1")?"贷":"借");
					bookdm.setItemValue(row,"endqty",balance);
				}
			}
		}
		
	}
	
	/**
	 * Adds one row's debit, credit and quantities to the group entry for fmid, creating the entry
	 * from the row's values the first time.
	 */
	private void calcSummap(HashMap<String, String[]> summap, String fmid,DBTableModel bookdm,int row,boolean isqty){
		if (summap.containsKey(fmid)) {
			String[] summoney = summap.get(fmid);
			summoney[0]=DecimalHelper.add(summoney[0], bookdm.getItemValue(row,
					"debit" + fmid), 2);
			summoney[1]=DecimalHelper.add(summoney[1], bookdm.getItemValue(row,
					"credit" + fmid), 2);
			if(isqty){
				summoney[2]=DecimalHelper.add(summoney[2], bookdm
						.getItemValue(row, "debitqty"), scale);
				summoney[3]=DecimalHelper.add(summoney[3], bookdm
						.getItemValue(row, "creditqty"), scale);
			}

		} else {
			String[] summoney = new String[4];
			summoney[0] = bookdm.getItemValue(row, "debit" + fmid);
			summoney[1] = bookdm.getItemValue(row, "credit" + fmid);
			if(isqty){
				summoney[2] = bookdm.getItemValue(row, "debitqty");
				summoney[3] = bookdm.getItemValue(row, "creditqty");
			}
			summap.put(fmid, summoney);
		}
	}
	
	/**
	 * Copies a group's sums into a total row; a missing entry writes nothing.
	 */
	private void setSumValue(DBTableModel bookdm,int row,HashMap<String, String[]> map,String fmid,boolean isqty){
		String[] summoney=map.get(fmid);
		if(summoney==null)return;
		bookdm.setItemValue(row,"debit"+fmid,summoney[0]);
		bookdm.setItemValue(row,"credit"+fmid,summoney[1]);
		// Quantity columns are shared, so the key written last wins; outside curid that is comid,
		// whose sums cover rows of every fmid.
		if(isqty){
			bookdm.setItemValue(row,"debitqty",summoney[2]);
			bookdm.setItemValue(row,"creditqty",summoney[3]);
		}
	}
}
