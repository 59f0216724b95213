/*
 * Builds a voucher-based account book from the source ledger rows in oridb. onBuildBookDataModel
 * fills the shared bookdb with one row per account, where amount columns are named by a prefix
 * plus a currency id, and then adds auxiliary-account rows found through accdb. onBuildBookData
 * must run after it: it starts a fresh model from bookdb, drops rows outside the requested account
 * levels, can fold unposted amounts into posted ones, sorts by account code and appends a total
 * row. The currency id in the first input row (curid, comid, allid or a specific id) picks the
 * fill routine and which columns every later step touches.
 */
package com.callebex.tfn.gl.client.book.voucherledger;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.book.BookAccountHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseEditor;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

public class VoubookEditor extends BookBaseEditor {
	Category logger = Category.getInstance(VoubookEditor.class);

	protected DBTableModel oridb = null;
	protected DBTableModel accdb = null; // 主科目数据源

	public VoubookEditor(BookObject dlg) {
		super(dlg);
		oridb = dlg.getOrgdb();
		accdb = dlg.getAccdb();
	}
	
	/**
	 * Shared book model, rebuilt by onBuildBookDataModel and read by onBuildBookData; it stays
	 * null until onBuildBookDataModel has run once.
	 */
	DBTableModel bookdb=null;//账簿格式数据源
	/**
	 * 账簿报表生成方法
	 */
	public DBTableModel onBuildBookData(DBTableModel inputdm) {
		// Each call starts a new model bound to bookdb. Filtering runs before sorting and
		// totalling, so rows it removes never reach the total.
		DBTableModel bookdm = new VoubookDBModel();// 格式数据源
		// 复制格式账簿信息
		bookdm.bindMemds(bookdb);
		// 过滤账簿数据
		onFilterBookData(bookdm, inputdm);
		// 汇总、排序账簿信息
		onSumsortData(bookdm, inputdm);
		return bookdm;
	}
	
	public DBTableModel onBuildBookDataModel(DBTableModel inputdm){
		if(bookdb==null)
			bookdb=new VoubookDBModel();
		// Cleared on every build so that rows from an earlier query do not remain.
		bookdb.clearAll();
		
		String fmid = inputdm.getItemValue(0, "fmid");
		// Any currency id other than the three special ids falls through to addSignleRecord, the
		// same as the voucher currency.
		if (fmid.equals(curid)) {// 单币种
			addSignleRecord(fmid);
		} else if (fmid.equals(comid)) {// 本位币
			addComprehensiveRecord(fmid);
		} else if (fmid.equals(allid)) {// 综合
			addMultipleRecord();
		}else{//单币种
			addSignleRecord(fmid);
		}
		
		// Maps an auxiliary account code to its book row, so an auxiliary account shared by
		// several main accounts gets only one row that collects all of them.
		HashMap<String , Integer> accountmap = new HashMap();//记录已经添加的辅助科目
		String accountcode="";
		DBTableModel zzaccdb=null;
		// The count is taken before the loop, so auxiliary rows appended inside it are never
		// scanned for further auxiliary accounts.
		int rowcount=bookdb.getRowCount();
		for(int row=0;row<rowcount;row++){// 复制辅助科目
			accountcode = bookdb.getItemValue(row, "accountcode");
			zzaccdb=BookAccountHelper.getAccountDbmodel(accdb, accountcode);//根据科目代码获取此科目下的辅助科目，
			if(zzaccdb!=null&&zzaccdb.getRowCount()!=0){//如果存在辅助科目执行账簿账簿兑换功能
				for(int k=0; k<zzaccdb.getRowCount(); k++){//复制
					accountcode = zzaccdb.getItemValue(k, "accountcode");
					if(accountmap.containsKey(accountcode)){//已经存在的辅助科目
						// Example: if main rows 0 and 3 both list auxiliary code X, row 0 appends
						// X's row holding row 0's values, and row 3 only adds its amounts into
						// that row.
						int nr = accountmap.get(accountcode);
						updataZZAccount(bookdb,fmid, row, nr,allid,comid,curid,fmdm_com);
					}else{//创建新行
						int nr=addZZAccount(bookdb,row,zzaccdb,k);
						accountmap.put(accountcode, nr);
					}
				}
			}
		}
		accountmap.clear();
		return bookdb;	
	}

	/**
	 * 依据币种类别、科目等级过滤账簿数据
	 * 
	 * @param bookdm 账簿数据源
	 * @param inputdm 输入数据源
	 */
	public void onFilterBookData(DBTableModel bookdm, DBTableModel inputdm) {
		String cbunrec = inputdm.getItemValue(0, "cbunrec");
		String inputfmid = inputdm.getItemValue(0, "fmid");
		String saccountlevel = inputdm.getItemValue(0, "saccountlevel");
		String eaccountlevel = inputdm.getItemValue(0, "eaccountlevel");
		String accountstage = "";
		String[] moneycols = { "debit", "credit"};
		String[] urmoneycols = { "urdebit", "urcredit"};
		for (int row = 0; row < bookdm.getRowCount(); row++) {
			accountstage = bookdm.getItemValue(row, "accountstage");
			//筛选科目等级之间的科目
			if (saccountlevel != null && saccountlevel.length() > 0
					&& DecimalHelper.comparaDecimal(accountstage, saccountlevel) < 0) {
				// Removing a row shifts later rows up, so row is stepped back to recheck the same
				// index. Levels compare as decimals: with bounds 2 and 3, rows at stages 1 and 4
				// are dropped, and an empty bound leaves that side open.
				bookdm.removeRow(row);
				row--;
				continue;
			}
			if (eaccountlevel != null && eaccountlevel.length() > 0
					&& DecimalHelper.comparaDecimal(accountstage, eaccountlevel) > 0) {
				bookdm.removeRow(row);
				row--;
				continue;
			}
			// 将未记账金额与已记账金额汇总
			if (cbunrec.equals("1")) {
				if(inputfmid.equals(allid)){  // 当币种为综合时，将未记账金额与已记账金额汇总到各币种账里去(fmid:1-->n)
				    String fmid="";
	                for (int r = 0; r < fmdm_com.getRowCount(); r++) {
	                   fmid = fmdm_com.getItemValue(r, "fmid");
	                   for (int i = 0; i < moneycols.length; i++) {
	                      // Each posted column gains its unposted counterpart, rounded to 2
	                      // places: for every currency id F in fmdm_com, debitF becomes debitF
	                      // plus urdebitF.
	                      bookdm.setItemValue(row, moneycols[i] + fmid, DecimalHelper.add(bookdm
	                            .getItemValue(row, moneycols[i] + fmid),bookdm.getItemValue(row, 
	                            		urmoneycols[i] + fmid),2));
	                       
	                   }
	                }
					
				}else{// 当币种不为综合时，将未记账金额与已记账金额汇总到该币种账里去  
					// 汇总到该币种(fmid)
					String comid = this.comid;
					boolean iscur = inputfmid.equals(curid);
					// For a specific currency F, both F's columns and the base columns are
					// updated. For the base currency only the base columns change, and for curid
					// only its own columns change.
					if (!inputfmid.equals(comid)) {		                 	                 
						for (int i = 0; i < moneycols.length; i++) {		                    	                   
	                          bookdm.setItemValue(row, moneycols[i] + inputfmid, DecimalHelper.add(bookdm
	                            .getItemValue(row, moneycols[i] + inputfmid),bookdm.getItemValue(row, 
	                            		urmoneycols[i] + inputfmid),2));	                      
						}
					}
					// 汇总到本位币(comid)
					if (!iscur) {
						for (int i = 0; i < moneycols.length; i++) {	                  
	                          bookdm.setItemValue(row, moneycols[i] + comid, DecimalHelper.add(bookdm
	                            .getItemValue(row, moneycols[i] + comid),bookdm.getItemValue(row, 
	                            		urmoneycols[i] + comid),2));	                      
						}
					}
					
				}
			}
		}
	}

	/**
	 * 对应单个币种账簿信息
	 * 
	 * @param fmid
	 */
	private void addSignleRecord(String fmid) {
		String comid = this.comid;
		// For the voucher currency only its own columns are filled; any other id also gets the
		// base-currency amounts.
		boolean iscur = fmid.equals(curid);
		String orifmid = "";
		String[] moneycols = { "debit", "credit", "urdebit", "urcredit" };
		String[] fmmoneycols = { "fmdebit", "fmcredit", "urfmdebit",
				"urfmcredit" };
		String[] othercols = { "accountid", "accountcode", "accountname",
				"accountstage", "fmid" };
		for (int row = 0; row < oridb.getRowCount(); row++) {
			orifmid = oridb.getItemValue(row, "fmid");
			// Only source rows whose fmid equals the requested id are copied, one book row per
			// source row, with no merging by account.
			if (orifmid.equals(fmid)) {// 相同币种，复制记录
				int nr = bookdb.getRowCount();
				bookdb.appendRow();
				// 各币种账簿信息
				for (int k = 0; k < moneycols.length; k++) {
					// fmdebit through urfmcredit map by position onto debitF through urcreditF, so
					// the two arrays must stay in the same order.
					bookdb.setItemValue(nr, moneycols[k] + fmid, oridb
							.getItemValue(row, fmmoneycols[k]));
				}
				/**
				 * 本位币账簿信息(日记账数据表中不含本位币信息，需要复制入账簿数据信息，兼容
				 * 多币种日记账簿)
				 */
				if (!iscur) {
					for(int k=0; k<moneycols.length; k++){
						bookdb.setItemValue(nr, moneycols[k]+comid, oridb.getItemValue(row, moneycols[k]));
					}
				}
				// 其他账簿信息
				for (int k = 0; k < othercols.length; k++) {
					bookdb.setItemValue(nr, othercols[k], oridb.getItemValue(
							row, othercols[k]));
				}
			}
		}
	}

	/**
	 * 对应本位币账簿信息
	 */
	private void addComprehensiveRecord(String fmid) {
		String comid = this.comid;
		String[] oriIndex = { "accountid" };
		// The index groups source row numbers by accountid, and each group becomes one book row.
		// Group order comes from a HashMap, so rows stay unordered until onSumsortData sorts them.
		oridb.createIndex(oriIndex);// 为查询不同科目下的流水账建立索引

		HashMap indexmap = oridb.getIndexmap();
		// Without an index no rows are added.
		if (indexmap == null)
			return;
		ArrayList<Integer> frs = null;
		Iterator it = indexmap.values().iterator();
		String[] moneysumcols = { "debit", "urdebit", "credit", "urcredit" };
		String[] othercols = { "accountid", "accountcode", "accountname",
				"accountstage" };

		while (it.hasNext()) {// 以科目代码遍历相同的记录，进行汇总
			int fr = -1;
			boolean isaddcolumn = false;
			frs = (ArrayList<Integer>) it.next();
			if (frs == null || frs.size() == 0)
				continue;
			int nr = bookdb.getRowCount();
			bookdb.appendRow();// 添加一行(该行数据为科目代码相同的数据汇总)
			for (int i = 0; i < frs.size(); i++) {
				fr = frs.get(i);
				for (int k = 0; k < moneysumcols.length; k++) {
					// The base-currency amounts of every row in the group are summed into debitC,
					// urdebitC, creditC and urcreditC, rounded to 2 places. The fmid argument is
					// never read.
					bookdb.setItemValue(nr, moneysumcols[k] + comid,
							DecimalHelper.add(bookdb.getItemValue(nr,
									moneysumcols[k] + comid), oridb
									.getItemValue(fr, moneysumcols[k]), 2));
				}
				// Account identity is taken from the first row of the group only.
				if (!isaddcolumn) {
					for (int k = 0; k < othercols.length; k++) {
						bookdb.setItemValue(nr, othercols[k], oridb
								.getItemValue(fr, othercols[k]));
					}
					isaddcolumn = true;
				}

			}
		}
	}

	/**
	 * 对应综合币账簿信息
	 */
	private void addMultipleRecord() {
		String comid = this.comid;
		HashMap<String, Integer> multmap = new HashMap<String, Integer>();// 综合汇总索引
		String[] mapcolumns = { "accountid" };// 索引关键字段
		String key = "";// 索引值
		String fmid = "";
		boolean isadd = true;
		String[] moneycols = { "debit", "credit", "urdebit", "urcredit" };
		String[] fmmoneycols = { "fmdebit", "fmcredit", "urfmdebit",
				"urfmcredit" };
		String[] othercols = { "accountid", "accountcode", "accountname",
				"accountstage" };
		for (int row = 0; row < oridb.getRowCount(); row++) {
			isadd = true;
			fmid = oridb.getItemValue(row, "fmid");
			// Rows with no currency id are counted as the voucher currency.
			if (fmid == null || fmid.length() == 0)
				fmid = curid;
			key = "";
			for (int i = 0; i < mapcolumns.length; i++) {
				// The key is built from accountid alone; for example, accountid 101 gives "101:".
				// Every currency for an account therefore lands in one row.
				key += oridb.getItemValue(row, mapcolumns[i]) + ":";
			}
			int ar = -1;
			if (multmap.containsKey(key)) {// 存在相同记录
				ar = multmap.get(key).intValue();// 相同记录所在位置
				isadd = false;
			} else {// 添加记录
				ar = bookdb.getRowCount();
				bookdb.appendRow();
				multmap.put(key, new Integer(ar));
			}
			// 各币种账簿信息
			for (int i = 0; i < moneycols.length; i++) {
				// Each source row adds its foreign amounts to its own currency's columns and its
				// base amounts to the base columns. An account with rows in two currencies ends
				// with both currency sets filled and its base columns holding their sum.
				bookdb.setItemValue(ar, moneycols[i] + fmid, DecimalHelper.add(
						bookdb.getItemValue(ar, moneycols[i] + fmid), oridb
								.getItemValue(row, fmmoneycols[i]), 2));
			}
			// 本位币账簿信息
			for (int i = 0; i < moneycols.length; i++) {
				bookdb.setItemValue(ar,
						moneycols[i] + comid, DecimalHelper.add(bookdb
								.getItemValue(ar, moneycols[i] + comid), oridb
								.getItemValue(row, moneycols[i]), 2));
			}
			// 其他账簿信息
			if (isadd) {
				for (int k = 0; k < othercols.length; k++) {
					bookdb.setItemValue(ar, othercols[k], oridb.getItemValue(row,
							othercols[k]));
				}
			}
		}
		multmap.clear();
	}
	/**
	 * 更新辅助科目账簿信息
	 * @param inputfmid 查询账簿币种类别
	 * @param fromrow 主科目所在账簿行号
	 * @param torow 辅助科目所在账簿行号
	 */
	private void updataZZAccount(DBTableModel bookdb,String inputfmid, int fromrow,
			 int torow,String allid,String comid,String curid, DBTableModel fmdm_com){
		// The parameters shadow the fields of the same names. The main row's debit, urdebit,
		// credit and urcredit are added into the auxiliary row.
		String[] moneycols={"debit","urdebit","credit","urcredit"};
		 if(inputfmid.equals(allid)){// 当币种为综合时，将主科目金额汇总到各币种账里去(fmid:1-->n)
             String fmid="";
             // Under allid, every currency listed in fmdm_com is accumulated.
             for (int r = 0; r < fmdm_com.getRowCount(); r++) {
                fmid = fmdm_com.getItemValue(r, "fmid");
                for (int i = 0; i < moneycols.length; i++) {
                   bookdb.setItemValue(torow, moneycols[i] + fmid, DecimalHelper.add(bookdb
                         .getItemValue(torow, moneycols[i] + fmid),bookdb.getItemValue(fromrow, 
                         		moneycols[i] + fmid),2));
                }
             }
			
		}else{//査询币种不为综合
			for(int i=0; i<moneycols.length; i++){	                 	                 
                 // The requested currency's own columns are skipped when it is the base currency.
                 if(!inputfmid.equals(comid)){
                	 // 汇总到该币种(fmid)
                	 bookdb.setItemValue(torow, moneycols[i] + inputfmid, DecimalHelper.add(bookdb
                             .getItemValue(torow, moneycols[i] + inputfmid),bookdb.getItemValue(fromrow, 
                             		moneycols[i] + inputfmid),2));
                 }
                 // The base columns are skipped only for the voucher currency, matching the rule
                 // in onFilterBookData.
                 if(!inputfmid.equals(curid)){
                	 // 汇总到本位币(comid)
                 	bookdb.setItemValue(torow, moneycols[i] + comid, DecimalHelper.add(bookdb
                 	       .getItemValue(torow, moneycols[i] + comid),bookdb.getItemValue(fromrow, 
                 	      	    moneycols[i] + comid),2));
                 }
             }
		}
	}

	/**
	 * 添加辅助科目行，复制主科目行数据及辅助科目信息
	 * @param bookdb DBTableModel
	 * @param row 主科目所在账簿行号
	 * @return int
	 */
	private int addZZAccount(DBTableModel bookdb, int row,DBTableModel zzaccountdb,int zzaccrow){
		int nr=bookdb.getRowCount();
		bookdb.appendRow();
		// bindDbmodel is given the main row and the new row, and then the identity columns are
		// overwritten with the auxiliary account's values, so only account identity differs from
		// the main row.
		bookdb.bindDbmodel(bookdb, row, nr);
		String[] cols={"accountid","accountcode","accountname","accountstage"};
		for(int i=0; i<cols.length; i++){
			bookdb.setItemValue(nr, cols[i], zzaccountdb.getItemValue(zzaccrow, cols[i]));
	     }
	     // The returned index is what onBuildBookDataModel stores for later accumulation.
	     return nr;
	}

	/**
	 * 汇总、排序帐簿数据
	 * 
	 * @param bookdm
	 *            账簿数据源
	 * @param inputdm
	 *            输入条件数据dbmodel
	 */
	private void onSumsortData(DBTableModel bookdm, DBTableModel inputdm) {
		try {
			// A sort failure is only logged, and totals are still computed on the unsorted rows.
			bookdm.sort("accountcode:asc");
		} catch (Exception ex) {
			logger.error(ex);
		}
		String saccountlevel = inputdm.getItemValue(0, "saccountlevel");
		if (saccountlevel == null || saccountlevel.length() == 0)
			saccountlevel = "1";
		String[] columns = null;
		String fmid = inputdm.getItemValue(0, "fmid");
		boolean isall = allid.equals(fmid);// 所有币种
		String comid = this.comid;
        boolean iscom = comid.equals(fmid);// 本位币
        boolean iscur = curid.equals(fmid);// 凭证币种
        
		if (isall) {//当币种为综合时,初始化合计列
			String tmp = "";
			String tmpfmid = "";
			DBTableModel fmdm = this.fmdm_com;
			for (int i = 0; i < fmdm.getRowCount(); i++) {
				tmpfmid = fmdm.getItemValue(i, "fmid");
				if (tmp == null || tmp.length() == 0)
					tmp = "debit" + tmpfmid + "," + "credit" + tmpfmid;
				else
					tmp += "," + "debit" + tmpfmid + "," + "credit" + tmpfmid;
			}
			// Example: with currency ids A and B in fmdm_com, columns become debitA, creditA,
			// debitB, creditB.
			columns = tmp.split(",");
		} else if (iscom || iscur) {//当币种为本位币和币种汇总
			columns = new String[2];
			columns[0] = "debit" + fmid;
			columns[1] = "credit" + fmid;
		}else {//当币种为指定币种时
			// A specific currency totals both its own columns and the base-currency columns.
			columns = new String[4];
			columns[0] = "debit" + fmid;
			columns[1] = "credit" + fmid;
			columns[2] = "debit" + comid;
			columns[3] = "credit" + comid;
		}
		
		// 汇总
		String[] values = new String[columns.length];
		for (int row = 0; row < bookdm.getRowCount(); row++) {
			// 以当前科目等级为合计的临界点
			if (bookdm.getItemValue(row, "accountstage").equals(saccountlevel)) {
				for (int i = 0; i < columns.length; i++) {
					// Only rows whose accountstage string equals the start level are counted, so
					// rows at other levels are left out of the total. Each values entry is null
					// before its first add.
					values[i] = DecimalHelper.add(values[i], bookdm.getItemValue(
							row, columns[i]), 2);
				}
			}
		}
		int nr = bookdm.getRowCount();
		bookdm.appendRow();// 添加一行用来显示合计栏
		// The total row is appended after sorting, so it stays last and is marked by its
		// accountcode text rather than an account level.
		bookdm.setItemValue(nr, "accountcode", "合计");
		for (int i = 0; i < columns.length; i++) {
			bookdm.setItemValue(nr, columns[i], values[i]);
		}
	}

}
