/*
 * Builds an account balance book in two passes that share the bookdb field, so
 * onBuildBookDataModel must run before onBuildBookData. The first pass copies opening and period
 * rows from oridb into bookdb. For the base currency it merges rows by an index key. It then adds
 * one parent-account row per key, and each parent row accumulates its children's flows and opening
 * balances. The second pass binds a fresh model to bookdb. It drops rows by status, account level
 * and zero tests, computes closing balances, merges unposted (ur-prefixed) figures when asked, and
 * appends total rows. Plain money columns hold the chosen currency; columns suffixed with comid
 * hold base-currency amounts.
 */
package com.callebex.tfn.gl.client.book.accountledger;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.book.BookAccountHelper;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseEditor;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Uses comid, curid, allid, auxdb, scale and dcparam from BookBaseEditor. Comparing the input fmid
 * with comid, curid or allid decides which column sets each step reads and writes.
 */
public class AccBookEditor extends BookBaseEditor {
	Category logger=Category.getInstance(AccBookEditor.class);
	/**
	 * Source balance rows, read only by the two addBalanceRecord overloads.
	 */
	protected DBTableModel oridb=null;
	/**
	 * Account table that BookAccountHelper.getAccountDbmodel searches to find the parent accounts
	 * of a code.
	 */
	protected DBTableModel accdb=null;
	public AccBookEditor(BookObject bookObj){
		super(bookObj);
		this.oridb=bookObj.getOrgdb();
		this.accdb=bookObj.getAccdb();
	}
	/**
	 * Created on the first build and reused afterwards. onBuildBookData binds to it, so it must
	 * already be filled.
	 */
	DBTableModel bookdb=null;
	/**
	 * 创建账簿数据模型
	 * @param inputdm 输入参数
	 */
	@Override
	public DBTableModel onBuildBookDataModel(DBTableModel inputdm){
		if(bookdb==null)
			bookdb=new AccbookDBModel();
		// Emptied on every build so rows from an earlier call are not kept.
		bookdb.clearAll();
		String fmid=inputdm.getItemValue(0,"fmid");
		// isQty is true only for "1". isbase is true for any cbaccountunit other than "1", which
		// selects the base-unit quantity columns.
		boolean isQty=inputdm.getItemValue(0,"cbqty").equals("1")?true:false;
		boolean isbase=inputdm.getItemValue(0,"cbaccountunit").equals("1")?false:true;
		// The base-currency overload merges rows of every currency into one row per index key. The
		// other overload keeps one book row per source row.
		if(fmid.equals(this.comid)){//本位币
			addBalanceRecord(fmid,isQty,isbase,this.comid);
		}else{
			addBalanceRecord(fmid,isQty,isbase,this.comid,this.allid,this.curid);
		}
		HashMap<String,Integer> accountmap=new HashMap<String,Integer>();
		// Index columns from auxdb with "fmid" passed in; each column's value is added to the
		// parent key below.
		String[] indexcolumns=BookAuxHelper.getIndexColumn(auxdb,"fmid","");
		String key="key",accountcode="";
		int nr=-1;
		DBTableModel zzaccdb=null;
		// The count is taken before the loop, so parent rows appended inside it are not walked
		// again as children.
		int rowcount=bookdb.getRowCount();
		for(int row=0;row<rowcount;row++){
			accountcode=bookdb.getItemValue(row,"accountcode");
			// Rows of this result are the parent accounts of the row's code. A code with none is a
			// top-level account and adds nothing.
			zzaccdb=BookAccountHelper.getAccountDbmodel(accdb,accountcode);
			if(zzaccdb==null || zzaccdb.getRowCount()==0)continue;
			for(int k=0;k<zzaccdb.getRowCount();k++){
				key="key";
				accountcode=zzaccdb.getItemValue(k,"accountcode");
				for(int i=0;i<indexcolumns.length;i++){
					// The parent code is repeated before each index value. For example, parent
					// "1001" with index values A and B gives "key:1001:A:1001:B". A parent is
					// therefore shared only by children with the same index values.
					key+=":"+accountcode+":"+bookdb.getItemValue(row,indexcolumns[i]);
				}
				if(accountmap.containsKey(key)){
					nr=accountmap.get(key).intValue();
					//对上级科目赋值
					updataZZAccount(bookdb,isQty,scale,row,nr,fmid,curid,comid);
				}
				else{//首次出现的上级科目,新增一行
					// The first child of a parent key creates the parent row. modifyZZAccountBegin
					// then fixes the sign of its opening balances, and later children are added
					// into that row through the map.
					nr=BookAccountHelper.addZZAccount(bookdb,row,zzaccdb,k);
					modifyZZAccountBegin(bookdb,row,nr,isQty,scale,fmid,comid,curid);
					accountmap.put(key,nr);
				}
			}
		}//end for(int row=0;row<rowcount;row++)
		// The map only lives for one build. Clearing it keeps row numbers from one build out of
		// the next.
		accountmap.clear();
		return bookdb;
	}

	/**
	 * 创建账簿数据,包括汇总行
	 * @param inputdm 输入参数,从bookDialog 获得
	 * @return 生成账簿数据
	 */
	@Override
	public DBTableModel onBuildBookData(DBTableModel inputdm)  {
		// step1.构建出账簿数据
		DBTableModel bookdm = new AccbookDBModel();
		// The filter and sum steps below remove, set and insert rows on this model, which is bound
		// to the bookdb built earlier.
		bookdm.bindMemds(bookdb);
		// step2.过滤记录行
		onFilterBookData(bookdm, inputdm);
		// step3.汇总记录
		onAddSumRecord(bookdm, inputdm);
		return bookdm;
	}

	/**
	 * 按账簿的要求对数据行进行过滤
	 * @param bookdm 账簿数据
	 * @param inputdm 输入参数
	 */
	@Override
	public void onFilterBookData(DBTableModel bookdm, DBTableModel inputdm)
			{
		String cbnoamount = inputdm.getItemValue(0, "cbnoamount");//不显示无发生额的科目
		String cbnorem = inputdm.getItemValue(0, "cbnorem");//不显示余额为0的科目
		String cbstopaccount = inputdm.getItemValue(0, "cbstopaccount");//显示已停用科目
		String cbunrec = inputdm.getItemValue(0, "cbunrec");//已登账和未登账合并显示
		String cbqty = inputdm.getItemValue(0, "cbqty");//显示数量
		String inputfmid = inputdm.getItemValue(0, "fmid");
		String comid = this.comid;
		boolean iscur = inputfmid.equals(curid) ? true : false;
		boolean iscom = inputfmid.equals(comid) ? true : false;
		boolean isqty = cbqty.equals("1") ? true : false;
		String saccountlevel=inputdm.getItemValue(0,"saccountlevel");//起止科目级次:从
		String eaccountlevel=inputdm.getItemValue(0,"eaccountlevel");//起止科目级次:到
		String usestatus="",balance="",debit="",credit="";
		String accountstage="";
		String[] moneycols=new String[]{"beginbalance","debit","credit","endbalance"},
				 urmoneycols=new String[]{"urbeginbalance","urdebit","urcredit","urendbalance"},
				 qtycols=new String[]{"beginqty","debitqty","creditqty","endqty"},
				 urqtycols=new String[]{"urbeginqty","urdebitqty","urcreditqty","urendqty"};
		// Each removal is followed by row-- so the row that moves into the freed index is examined
		// next.
		for (int row = 0; row < bookdm.getRowCount(); row++) {
			// A row is dropped when cbstopaccount is not "1" and its usestatus is not "1". The
			// assignment inside the condition is evaluated only when cbstopaccount is not "1".
			if (!cbstopaccount.equals("1") && 	//显示已停用科目
				!(usestatus=bookdm.getItemValue(row,"usestatus")).equals("1")) {	//是否停用
				bookdm.removeRow(row);
				row--;
			} else{
				//dialog上面的起止科目级次过滤生效:当内容不为空 且 科目级次(accountstage)属于起止范围内..
				accountstage=bookdm.getItemValue(row,"accountstage");
				// Levels are compared as decimals. With saccountlevel "2" and eaccountlevel "3", a
				// row at stage "1" or "4" is dropped. An empty bound does not filter.
				if(saccountlevel!=null && saccountlevel.length()>0 && DecimalHelper.comparaDecimal(accountstage,saccountlevel)<0){
					bookdm.removeRow(row);
					row--;
				}else if(eaccountlevel!=null && eaccountlevel.length()>0 && DecimalHelper.comparaDecimal(accountstage,eaccountlevel)>0){
					bookdm.removeRow(row);
					row--;
				}else{
					// Closing balances are computed first, then the unposted figures are merged
					// in. Because both endbalance and urendbalance come from calcEnd, their sum
					// stays consistent with the merged begin, debit and credit.
					calcEnd(bookdm, row, comid, iscom, iscur, isqty);
					if (cbunrec.equals("1")) {// 已登账和未登账合并显示
						// Original-currency columns are not merged when the base currency is
						// chosen, since that build leaves them empty.
						if(!inputfmid.equals(comid)){
							for(int i=0;i<moneycols.length;i++){
								bookdm.setItemValue(row,
										moneycols[i],
										DecimalHelper.add(
											bookdm.getItemValue(row,moneycols[i]),
											bookdm.getItemValue(row,urmoneycols[i]),2));	
							}
						}
						if(!iscur){
							for(int i=0;i<moneycols.length;i++){
								bookdm.setItemValue(row,
										moneycols[i]+comid,
										DecimalHelper.add(
											bookdm.getItemValue(row,moneycols[i]+comid),
											bookdm.getItemValue(row,urmoneycols[i]+comid),2));	
							}
						}
						// Quantities are merged even when quantities are not shown, rounded to
						// scale.
						for(int i=0;i<qtycols.length;i++){
							bookdm.setItemValue(row,
									qtycols[i],
									DecimalHelper.add(
										bookdm.getItemValue(row,qtycols[i]),
										bookdm.getItemValue(row,urqtycols[i]),scale));	
						}
					}// if有未登账的记录，即合并显示
					if (cbnorem.equals("1")) {// 过滤余额为0的科目
						if (iscur) {
							balance = bookdm.getItemValue(row, "endbalance");
						} else {
							balance = bookdm.getItemValue(row, "endbalance"
									+ comid);
						}
						// When quantities are shown, balance is replaced by endqty. Both zero
						// tests then look at the quantity, so a row with zero quantity but a
						// non-zero amount is dropped.
						if (cbqty.equals("1")) {
							balance = bookdm.getItemValue(row, "endqty");
							if (DecimalHelper.comparaDecimal(balance,"0") == 0) {//为0，过滤
								bookdm.removeRow(row);
								row--;
								continue;
							}
						}
						// The row is kept when the chosen closing amount is non-zero. For example,
						// endbalance "0.00" equals 0 and the row is removed.
						if (DecimalHelper.comparaDecimal(balance,"0") == 0) {//为0
							bookdm.removeRow(row);
							row--;
							continue;
						}
					}// if（过滤余额为零）
					// Same pattern as the balance test. A row is removed only when both debit and
					// credit compare equal to 0; a debit of 10 with a credit of 0 keeps it.
					if (cbnoamount.equals("1")) {// 过滤无发生额的科目
						if (iscur) {
							debit = bookdm.getItemValue(row, "debit");
							credit = bookdm.getItemValue(row, "credit");
						} else {
							debit = bookdm.getItemValue(row, "debit" + comid);
							credit = bookdm.getItemValue(row, "credit" + comid);
						}
						if (cbqty.equals("1")) {
							debit = bookdm.getItemValue(row, "debitqty");
							credit = bookdm.getItemValue(row, "creditqty");
							if (DecimalHelper.comparaDecimal(debit, "0") == 0
									&& DecimalHelper.comparaDecimal(credit, "0") == 0) {
								bookdm.removeRow(row);
								row--;
								continue;
							}
						}
						if (DecimalHelper.comparaDecimal(debit,"0") == 0
								&& DecimalHelper.comparaDecimal(credit,"0") == 0) {
							bookdm.removeRow(row);
							row--;
							continue;
						}
					}// if（过滤发生额为零）
				}//过滤科目级次
			}
		}
	}

	/**
	 * 向账簿添加余额记录.
	 * 
	 * @param fmid
	 *            币别码
	 * @param isQty
	 *            是否显示数量
	 * @param isbase
	 *            是否显示基本单位
	 * @param comid
	 *            本位币
	 */
	private void addBalanceRecord(String fmid, boolean isQty, boolean isbase,
			String comid, String allid, String curid) {
		// Used when the chosen currency is not comid, so iscom is false on that path. A source row
		// is copied when its fmid matches, or every row is copied when fmid equals allid.
		boolean iscur = fmid.equals(curid);
		boolean iscom = fmid.equals(comid);
		boolean isall = fmid.equals(allid);
		int row = 0, nr = 0;
		String orifmid = "";
		String[] othercols = new String[] { "accountid", "accountcode",
				"accountname", "direction", "usestatus", "isleaf",
				"accountstage", "fmid" };
		String[] moneycols = new String[] { "beginbalance", "urbeginbalance",
				"debit", "urdebit", "credit", "urcredit", "endbalance",
				"urendbalance" },
				fmmoneycols = new String[] { "fmbeginbalance",
				"urfmbeginbalance", "fmdebit", "urfmdebit", "fmcredit",
				"urfmcredit", "fmendbalance", "urfmendbalance" };
		String[] qtycols = new String[] { "beginqty", "urbeginqty", "debitqty",
				"urdebitqty", "creditqty", "urcreditqty", "endqty", "urendqty" },
				useqtycols = new String[] { "beginuseqty", "urbeginuseqty",
						"debituseqty", "urdebituseqty", "credituseqty",
						"urcredituseqty", "enduseqty", "urenduseqty" };
		for (row = 0; row < oridb.getRowCount(); row++) {
			orifmid = oridb.getItemValue(row, "fmid");
			if (iscom || isall || orifmid.equals(fmid)) {
				nr = bookdb.getRowCount();
				bookdb.appendRow();
				// Original-currency amounts come from the fm-prefixed source columns, and the base
				// amounts from the plain columns. Both arrays have eight entries, so the
				// fmmoneycols length also bounds moneycols.
				if (!iscom) {
					for (int i = 0; i < fmmoneycols.length; i++) {
						bookdb.setItemValue(nr, moneycols[i],
								oridb.getItemValue(row, fmmoneycols[i]));
					}
				}
				// Skipped when fmid equals curid, so the comid-suffixed columns stay unset for
				// that choice.
				if (!iscur) {
					for (int i = 0; i < fmmoneycols.length; i++) {
						bookdb.setItemValue(nr, moneycols[i] + comid, oridb
								.getItemValue(row, moneycols[i]));
					}
				}
				if (isQty) {
					// Either base-unit or use-unit quantities go into the same qtycols, and the
					// unit column records which unit was used.
					if (isbase) {
						for (int k = 0; k < qtycols.length; k++) {
							bookdb.setItemValue(
									nr,
									qtycols[k],
									oridb.getItemValue(row, qtycols[k]));
						}
						bookdb.setItemValue(nr, "unit", oridb.getItemValue(row,
								"baseunit"));
					} else {
						for (int k = 0; k < qtycols.length; k++) {
							bookdb.setItemValue(nr, qtycols[k], oridb
									.getItemValue(row, useqtycols[k]));
						}
						bookdb.setItemValue(nr, "unit", oridb.getItemValue(row,
								"useunit"));
					}
				}
				for (int k = 0; k < othercols.length; k++) {
					bookdb.setItemValue(nr,
							othercols[k],
						oridb.getItemValue(row,othercols[k]));
				}
				// Fills the auxiliary columns of the new book row from the same source row.
				addAuxColumnValue(bookdb, nr, oridb, row);
			}
		}
	}

	/**
	 * Base-currency build: source rows with the same index key (auxdb columns with "accountid")
	 * are merged into one book row. Only the comid-suffixed money columns and quantities are
	 * filled. Example: two rows of one account with base debits 100 and 50 give one row whose
	 * debit plus comid is 150.
	 */
	private void addBalanceRecord(String fmid, boolean isQty, boolean isbase,
			String comid) {
		int row = 0, nr = 0;
		String[] othercols = new String[] { "accountid", "accountcode",
				"accountname", "direction", "usestatus", "isleaf",
				"accountstage", "fmid" };
		String[] moneycols = new String[] { "beginbalance", "urbeginbalance",
				"debit", "urdebit", "credit", "urcredit", "endbalance",
				"urendbalance" },
				fmmoneycols = new String[] { "fmbeginbalance",
				"urfmbeginbalance", "fmdebit", "urfmdebit", "fmcredit",
				"urfmcredit", "fmendbalance", "urfmendbalance" };
		String[] qtycols = new String[] { "beginqty", "urbeginqty", "debitqty",
				"urdebitqty", "creditqty", "urcreditqty", "endqty", "urendqty" },
				useqtycols = new String[] { "beginuseqty", "urbeginuseqty",
						"debituseqty", "urdebituseqty", "credituseqty",
						"urcredituseqty", "enduseqty", "urenduseqty" };
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		String key = "";
		String[] index = BookAuxHelper.getIndexColumn(auxdb, "accountid", "");
		
		for (row = 0; row < oridb.getRowCount(); row++) {
			key = "key";
			for (int i = 0; i < index.length; i++) {
				key += ":" + oridb.getItemValue(row, index[i]);
			}
			// A repeated key adds its money at 2 decimals and its quantities at scale into the row
			// kept in the map. The unit and other columns stay those of the first row.
			if (map.containsKey(key)) {
				nr=map.get(key).intValue();
				for (int i = 0; i < fmmoneycols.length; i++) {
					bookdb.setItemValue(nr, 
							moneycols[i] + comid,
							DecimalHelper.add(
								bookdb.getItemValue(nr,moneycols[i] + comid),
								oridb.getItemValue(row, moneycols[i]),
								2));	
				}
				if (isQty) {
					if (isbase) {
						for (int k = 0; k < qtycols.length; k++) {
							bookdb.setItemValue(
									nr,
									qtycols[k],
									DecimalHelper.add(
										bookdb.getItemValue(nr,qtycols[k]),
										oridb.getItemValue(row, qtycols[k]),
										scale));	
						}
					} else {
						for (int k = 0; k < qtycols.length; k++) {
							bookdb.setItemValue(nr, qtycols[k], 
									DecimalHelper.add(
										bookdb.getItemValue(nr,qtycols[k]),
										oridb.getItemValue(row, useqtycols[k]),
										scale));
						}
					}
				}
			} else {
				nr = bookdb.getRowCount();
				bookdb.appendRow();
				for (int i = 0; i < fmmoneycols.length; i++) {
					bookdb.setItemValue(nr, moneycols[i] + comid, oridb
							.getItemValue(row, moneycols[i]));
				}
				if (isQty) {
					if (isbase) {
						for (int k = 0; k < qtycols.length; k++) {
							bookdb.setItemValue(
									nr,
									qtycols[k],
									oridb.getItemValue(row, qtycols[k]));
						}
						bookdb.setItemValue(nr, "unit", oridb.getItemValue(row,
								"baseunit"));
					} else {
						for (int k = 0; k < qtycols.length; k++) {
							bookdb.setItemValue(nr, qtycols[k], oridb
									.getItemValue(row, useqtycols[k]));
						}
						bookdb.setItemValue(nr, "unit", oridb.getItemValue(row,
								"useunit"));
					}
				}
				for (int k = 0; k < othercols.length; k++) {
					bookdb.setItemValue(nr,
							othercols[k],
						oridb.getItemValue(row,othercols[k]));
				}
				// The merged row may hold several currencies, so its fmid is overwritten with
				// comid after the copy.
				bookdb.setItemValue(nr, "fmid", comid);
				addAuxColumnValue(bookdb, nr, oridb, row);
				map.put(key, nr);
			}

		}
	}
	/**
	 * Shared by updataZZAccount. Flow columns are added as they are, while the opening-balance
	 * columns in the dc arrays may be negated first.
	 */
	static String[] moneycols=new String[]{"debit","urdebit","credit","urcredit"};
	static String[] qtycols=new String[]{"debitqty","urdebitqty","creditqty","urcreditqty"};
	static String[] dcmoneycols=new String[]{"beginbalance","urbeginbalance"};
	static String[] dcqtycols=new String[]{"beginqty","urbeginqty"};
	/**
	 * 将明细科目的发生额累加到上级科目,
	 * 期初数在上下级科目方向相反时取反后累加。
	 * @param bookdb 账簿
	 * @param isqty 是否显示数量
	 * @param scale 数量精度
	 * @param fromrow 明细科目的记录所在的行数
	 * @param torow 上级科目的记录所在的行数
	 */
	private void updataZZAccount(DBTableModel bookdb,boolean isqty,int scale,int fromrow,int torow,String inputfmid,String curid,String comid){
		// Flows and opening balances of the child row are added into the parent row. Closing
		// balances are not carried here; calcEnd recomputes them later from begin, debit and
		// credit.
		String zzdc=bookdb.getItemValue(torow,"direction");
		String mxdc=bookdb.getItemValue(fromrow,"direction");
		// Opening balances are signed by each account's own direction. For example, a parent with
		// direction "1" and a credit-side child with beginbalance 200 gets -200 added.
		boolean isanti=!zzdc.equals(mxdc);
		String tmp="";
		for(int i=0;i<moneycols.length;i++){
			// The original-currency part is skipped for the base currency and the comid part for
			// curid, matching the columns the build filled.
			if(!inputfmid.equals(comid)){
				bookdb.setItemValue(torow, 
						moneycols[i],
						DecimalHelper.add(
							bookdb.getItemValue(torow,moneycols[i]),
							bookdb.getItemValue(fromrow,moneycols[i]),2));	
			}
			if(!inputfmid.equals(curid)){
				bookdb.setItemValue(torow, 
						moneycols[i]+comid,
						DecimalHelper.add(
							bookdb.getItemValue(torow,moneycols[i]+comid),
							bookdb.getItemValue(fromrow,moneycols[i]+comid),2));	
			}
		}
		for(int i=0;i<dcmoneycols.length;i++){
			if(!inputfmid.equals(comid)){
				tmp=bookdb.getItemValue(fromrow,dcmoneycols[i]);
				if(isanti)
					tmp=DecimalHelper.sub("0", tmp, 2);
				bookdb.setItemValue(torow, 
						dcmoneycols[i],
						DecimalHelper.add(
							bookdb.getItemValue(torow,dcmoneycols[i]),
							tmp,
							2));	
			}
			if(!inputfmid.equals(curid)){
				tmp=bookdb.getItemValue(fromrow,dcmoneycols[i]+comid);
				if(isanti)
					tmp=DecimalHelper.sub("0", tmp, 2);
				bookdb.setItemValue(torow, 
						dcmoneycols[i]+comid,
						DecimalHelper.add(
							bookdb.getItemValue(torow,dcmoneycols[i]+comid),
							tmp,
							2));	
			}
		}

		// Quantity columns are stored without a currency suffix and use the same sign rule,
		// rounded to scale instead of 2 decimals.
		if(isqty){
			for(int i=0;i<qtycols.length;i++){
				bookdb.setItemValue(torow, qtycols[i], 
					DecimalHelper.add(
						bookdb.getItemValue(torow,qtycols[i]),
						bookdb.getItemValue(fromrow,qtycols[i]),
						scale));
			}
			for(int i=0;i<dcqtycols.length;i++){
				tmp=bookdb.getItemValue(fromrow,dcqtycols[i]);
				if(isanti)
					tmp=DecimalHelper.sub("0", tmp, scale);
				bookdb.setItemValue(torow, 
						dcqtycols[i],
						DecimalHelper.add(
							bookdb.getItemValue(torow,dcqtycols[i]),
							tmp,
						scale));	
			}
		}
	}
	/**
	 * Rows are sorted by the index columns of "accountcode,fmid" so that each parent comes just
	 * before its children. Both sum methods rely on that order to skip rows already counted in a
	 * parent.
	 */
	private void onAddSumRecord(DBTableModel bookdm, DBTableModel inputdm) {
		String inputfmid = inputdm.getItemValue(0, "fmid");
		String cbqty = inputdm.getItemValue(0, "cbqty");
		String comid = this.comid;
		boolean isall = inputfmid.equals(allid) ? true : false;
		boolean iscur = inputfmid.equals(curid) ? true : false;
		boolean iscom = inputfmid.equals(comid) ? true : false;
		boolean isqty = cbqty.equals("1") ? true : false;
		String[] sortcolumn=BookAuxHelper.getIndexColumn(auxdb,"accountcode,fmid","");
		String sortasc="";
		// Builds a spec such as "accountcode:asc:fmid:asc" from the columns returned.
		for(int i=0;i<sortcolumn.length;i++){
			if(sortasc.length()==0)
				sortasc=sortcolumn[i]+":asc";
			else
				sortasc+=":"+sortcolumn[i]+":asc";
		}
		// A failed sort is only logged. The totals are still built on the unsorted rows.
		try{
			bookdm.sort(sortasc);
		}catch(Exception e){
			logger.error(e);
		}
		if(isall){//多币别合计
			onMulitForeignRecord(bookdm,isqty,iscur,iscom,comid);
		}else{
			onSingForeignRecord(bookdm,isqty,iscur,iscom,comid,inputfmid);
		}
	}
	/**
	 * 添加单一币别的合计
	 * @param bookdm
	 * @param isqty
	 * @param iscur
	 * @param iscom
	 * @param comid
	 */
	private void onSingForeignRecord(DBTableModel bookdm,boolean isqty,boolean iscur,boolean iscom,String comid,String fmid){
		// Sums the six debit/credit-split columns that resetBalance fills, over top-most rows
		// only. One total row is then appended at the end.
		String columns="" +
		"beginbalancedebit,beginbalancecredit,debit,credit,endbalancedebit,endbalancecredit";
		String[] sums=columns.split(",");
		String[] sumvalues= new String[columns.length()];
		String[] comsumvalues=new String[sums.length];
		String qtycolumns="beginqtydebit,beginqtycredit,debitqty,creditqty,endqtydebit,endqtycredit";
		String[] qtysums=null,qtyvalues=null;
		if(isqty){
			qtysums=qtycolumns.split(",");
			qtyvalues= new String[qtysums.length];
		}
		String accountcode="";				
		for(int row=0;row<bookdm.getRowCount();row++){
			resetBalance(bookdm,row,iscur,iscom, comid, isqty);
			// After "1001" is counted, "1001.01" and "1001.01.02" are skipped because accountcode
			// keeps the last counted code. "1002" is counted and becomes the new prefix. A child
			// whose parent was filtered out is counted directly.
			if(accountcode!=null && accountcode.length()>0
				&& bookdm.getItemValue(row, "accountcode").startsWith(accountcode+".")){//下级科目已计入上级科目,不重复合计
			}else{
				accountcode=bookdm.getItemValue(row, "accountcode");
				for(int i=0;i<sums.length;i++){
					// The original-currency sum is kept unless the base currency was chosen, and
					// the comid-suffixed sum unless curid was chosen.
					if(!iscom){
						sumvalues[i]=DecimalHelper.add(
										sumvalues[i],
										bookdm.getItemValue(row,sums[i]),	
										2);
					}
					if(!iscur){
						comsumvalues[i]=DecimalHelper.add(
												comsumvalues[i],
												bookdm.getItemValue(row, sums[i]+comid),	
												2);
					}
				}
				if(isqty){
					for(int i=0;i<qtysums.length;i++){
						qtyvalues[i]=DecimalHelper.add(
										qtyvalues[i],
										bookdm.getItemValue(row,qtysums[i]),	
										scale);
					}
				}
			}//end if
		}

		// The total goes after the last row; any row number at the end would do.
		int	row=bookdm.getRowCount();
		insertYtdRecord(bookdm,row,sums,sumvalues, comsumvalues,fmid,iscur,iscom, comid,isqty,qtysums,qtyvalues);
	}

	/**
	 * 添加多币别合计
	 * @param bookdm
	 * @param isqty
	 * @param iscur
	 * @param iscom
	 * @param comid
	 */
	private void onMulitForeignRecord(DBTableModel bookdm,boolean isqty,boolean iscur,boolean iscom,String comid){
			// Keeps per-currency sums, keyed by each row's fmid, alongside a grand total of base
			// amounts over all currencies. One total row is appended per currency, then one for
			// the grand total.
			String accountcode="",fmid="";
			HashMap<String,String[]> summap=new HashMap<String,String[]>();
			HashMap<String,String[]> commap=new HashMap<String,String[]>();
			HashMap<String,String> lastcodemap=new HashMap<String,String>();
			String moneycolumns="" +
			"beginbalancedebit,beginbalancecredit,debit,credit,endbalancedebit,endbalancecredit";
			String[] sums=moneycolumns.split(",");
			String[] sumvalues=null,comsumvalues=new String[sums.length],comtotlevalues=new String[sums.length];
			HashMap<String,String[]> qtymap=null;
			String[] qtysums=null,qtyvalues=null,comqtyvalues=null;
			String qtycolumns="beginqtydebit,beginqtycredit,debitqty,creditqty,endqtydebit,endqtycredit";
			if(isqty){
				qtymap=new HashMap<String,String[]>();
				qtysums=qtycolumns.split(",");
				qtyvalues=new String[qtycolumns.length()];
				comqtyvalues=new String[qtycolumns.length()];
			}
			for(int row=0;row<bookdm.getRowCount();row++){
				resetBalance(bookdm,row,iscur,iscom, comid, isqty);
				// Same skip rule as the single-currency total, applied per currency: the row is
				// compared with the last counted code of its own fmid.
				fmid=bookdm.getItemValue(row, "fmid");
				if(lastcodemap.containsKey(fmid)
					&& bookdm.getItemValue(row, "accountcode").startsWith(lastcodemap.get(fmid)+".")){//accountcode及币种相同
				}else{
					accountcode=bookdm.getItemValue(row, "accountcode");
					lastcodemap.put(fmid, accountcode);
					// The first row of a currency creates its arrays and stores them in the maps.
					// Later rows add into the same arrays through the references taken from the
					// maps.
					if(summap.containsKey(fmid)){
						sumvalues=summap.get(fmid);
						comsumvalues=commap.get(fmid);
						for(int i=0;i<sums.length;i++){
							if(!iscom){
								sumvalues[i]=DecimalHelper.add(
												sumvalues[i],
												bookdm.getItemValue(row,sums[i]),	
												2);
							}
							if(!iscur){
								comsumvalues[i]=DecimalHelper.add(
										comsumvalues[i],
										bookdm.getItemValue(row, sums[i]+comid),	
										2);
							}
						}
					}else{
						sumvalues=new String[sums.length];
						comsumvalues=new String[sums.length];
						for(int i=0;i<sums.length;i++){
							if(!iscom){
								sumvalues[i]=DecimalHelper.add(
										sumvalues[i],
										bookdm.getItemValue(row,sums[i]),	
										2);
							}
							if(!iscur){
								comsumvalues[i]=DecimalHelper.add(
										comsumvalues[i],
										bookdm.getItemValue(row, sums[i]+comid),	
										2);
							}
						}
						summap.put(fmid, sumvalues);
						commap.put(fmid, comsumvalues);
					}
					
					if(isqty){
						if(qtymap.containsKey(fmid)){
							qtyvalues=qtymap.get(fmid);
							for(int i=0;i<qtysums.length;i++){
								qtyvalues[i]=DecimalHelper.add(
												qtyvalues[i],
												bookdm.getItemValue(row,qtysums[i]),	
												scale);
							}
						}else{
							qtyvalues=new String[qtysums.length];
							for(int i=0;i<qtysums.length;i++){
								qtyvalues[i]=DecimalHelper.add(
												qtyvalues[i],
												bookdm.getItemValue(row,qtysums[i]),	
												scale);
							}
							qtymap.put(fmid, qtyvalues);
						}
					}
					
					// The grand total adds each counted row's comid-suffixed amounts whatever its
					// currency, so amounts in different currencies can be summed in one unit.
					for(int i=0;i<sums.length;i++){
						comtotlevalues[i]=DecimalHelper.add(
								comtotlevalues[i],
								bookdm.getItemValue(row, sums[i]+comid),	
								2);
					}
					if(isqty){
						for(int i=0;i<qtysums.length;i++){
							comqtyvalues[i]=DecimalHelper.add(
											comqtyvalues[i],
											bookdm.getItemValue(row,qtysums[i]),	
											scale);
						}
					}
				}//end if
			}
			
			// The order of HashMap keys is not specified, so the order of the per-currency total
			// rows can vary.
			Iterator it=summap.keySet().iterator();
			String sumfmid="";
			int row=bookdm.getRowCount();
			while(it.hasNext()){
				sumfmid=(String)it.next();
				sumvalues=summap.get(sumfmid);comsumvalues=commap.get(sumfmid);
				insertYtdRecord(bookdm,row,sums,sumvalues, comsumvalues,sumfmid,iscur,false, comid,isqty,qtysums,isqty?qtymap.get(sumfmid):null);
				row++;
			}
			// sumvalues is null here and iscom is true, so only comid columns are written, with
			// fmid set to comid.
			insertYtdRecord(bookdm,row,sums,null, comtotlevalues,comid,iscur,true, comid,isqty,qtysums,comqtyvalues);
		}

	 /**
	  * Splits the signed begin and end balances into side columns named by the row direction.
	  * Direction "1" writes the debit column, such as beginbalancedebit, and any other value
	  * writes the credit column. These are the columns the sum methods add.
	  */
	 private void resetBalance(DBTableModel bookdm,int row,boolean iscur,boolean iscom,String comid,boolean isqty){
		 String direction=bookdm.getItemValue(row,"direction");
		 String begin="",end="",dc="",undc="";
		 if(direction.equals("1")){
			 dc="debit";undc="credit";
		 }else{
			 dc="credit";undc="debit";
		 }
			if(!iscom){
				begin=bookdm.getItemValue(row,"beginbalance");
				changeDirection(bookdm,row,begin,dc,undc,"beginbalance","");
				end=bookdm.getItemValue(row,"endbalance");
				changeDirection(bookdm,row,end,dc,undc,"endbalance","");
			}
			if(!iscur){
				begin=bookdm.getItemValue(row, "beginbalance"+comid);
				changeDirection(bookdm,row,begin,dc,undc,"beginbalance",comid);
				end=bookdm.getItemValue(row, "endbalance"+comid);
				changeDirection(bookdm,row,end,dc,undc,"endbalance",comid);
			}
			// Quantities are copied to the direction-side column only. They are never moved to the
			// other side when negative.
			if(isqty){
				begin=bookdm.getItemValue(row, "beginqty");
				end=bookdm.getItemValue(row, "endqty");
				bookdm.setItemValue(row, "beginqty"+dc, begin);
				bookdm.setItemValue(row, "endqty"+dc, end);
			}
	 }

	 /**
	  * The comid argument is a column suffix, with "" for the original currency. When dcparam is
	  * "1", a negative balance stays on its own side.
	  */
	 private void changeDirection(DBTableModel bookdm,int row,String balance,String dc,String undc,String column,String comid){
		bookdm.setItemValue(row, column+dc+comid, balance);
		// A negative balance is moved to the opposite side as a positive number. For example,
		// endbalance -30 on a debit account leaves endbalancedebit empty and sets endbalancecredit
		// to 30.
		if(DecimalHelper.comparaDecimal(balance,"0")<0 && !dcparam.equals("1")){
			bookdm.setItemValue(row, column+dc+comid, "");
			bookdm.setItemValue(row, column+undc+comid, 
								DecimalHelper.sub("0", balance, 2));
		}
	 }
	/**
	 * 添加末尾的年度合计行
	 * @param bookdm 数据模型
	 * @param row 插入行位置
	 * @param sums 需要累记求和的列
	 * @param fmid 币别
	 * @param iscur 是否本币余额
	 * @param iscom 是否本位币
	 * @param comid 本位币
	 * @param isqty 是否显示数量
	 * @param qtysums 累记求和的数量列
	 */
	private void insertYtdRecord(DBTableModel bookdm,int row,String[] sums,
								 String[] sumvalues, String[] comSumValue,
								 String fmid,boolean iscur,boolean iscom, 
								 String comid,boolean isqty,String[] qtysums,
								 String[] qtysumvalues){
		// A blank record with one slot per column is placed straight into the data vector at row.
		RecordTrunk rec=new RecordTrunk(bookdm.getColumnCount());
		bookdm.getDataVector().insertElementAt(rec, row);
		bookdm.setItemValue(row, "accountname", "合计");
		// Sumflag 9999 and the name "合计" mark this record as a total row rather than an account
		// row.
		bookdm.getRecordThunk(row).setSumflag(9999);
		for(int i=0;i<sums.length;i++){
			// With iscom true, sumvalues is never read, so callers may pass null for it, as the
			// grand total does.
			if(!iscom)	
				bookdm.setItemValue(row, sums[i], sumvalues[i]);
			if(!iscur)
				bookdm.setItemValue(row, sums[i]+comid, comSumValue[i]);
		}
		bookdm.setItemValue(row, "fmid", fmid);
		if(isqty){
			for(int i=0;i<qtysums.length;i++){
				bookdm.setItemValue(row, qtysums[i], qtysumvalues[i]);
			}
		}
	}
	
	/**
	 * 修改上级科目的期初数
	 * @param bookdb 账簿
	 * @param row 明细科目的记录所在的行数
	 * @param zzaccrow 上级科目的记录所在的行数
	 * @param isqty 是否显示数量
	 * @param scale 数量精度
	 */
	private void modifyZZAccountBegin(DBTableModel bookdb,int row,int zzaccrow,boolean isqty,int scale,String inputfmid,String comid,String curid){
		// Used only for a newly created parent row. If its direction matches the child's it is
		// left as is; otherwise its posted and unposted opening balances are negated, following
		// the sign rule updataZZAccount uses for later children.
		String zzdc=bookdb.getItemValue(zzaccrow,"direction");
		String mxdc=bookdb.getItemValue(row,"direction");
		if(zzdc.equals(mxdc)) return;
		if(!inputfmid.equals(comid)){
			bookdb.setItemValue(zzaccrow, "beginbalance", DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow, "beginbalance"),2));
			bookdb.setItemValue(zzaccrow, "urbeginbalance", DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow, "urbeginbalance"),2));
		}
		if(!inputfmid.equals(curid)){
			bookdb.setItemValue(zzaccrow, "beginbalance"+comid, DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow, "beginbalance"+comid),2));
			bookdb.setItemValue(zzaccrow, "urbeginbalance"+comid, DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow, "urbeginbalance"+comid),2));
		}
		if(isqty){
			bookdb.setItemValue(zzaccrow, "beginqty", DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow, "beginqty"),scale));
			bookdb.setItemValue(zzaccrow, "urbeginqty", DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow, "urbeginqty"),scale));
		}
	}

	/**
	 * 计算账簿数据中每一行的期末余额
	 * 
	 * @param bookdm
	 *            账簿数据
	 * @param row
	 *            要处理的行
	 * @param comid
	 *            本位币
	 * @param iscom
	 *            输入币别条件是否为本位币
	 * @param iscur
	 *            输入币别条件是否为本币余额
	 * @param isqty
	 *            是否包括数量字段
	 */
	private void calcEnd(DBTableModel bookdm, int row, String comid,
			boolean iscom, boolean iscur, boolean isqty) {
		// Closing balance is begin plus the movement on the account's own side. Example: a
		// credit-side row with begin 500, debit 100 and credit 300 gets 500 + (300 - 100) = 700.
		String direction = bookdm.getItemValue(row, "direction");
		String begin = "";
		String debit = "";
		String credit = "";
		String end = "";
		if (!iscom) {
			begin = bookdm.getItemValue(row, "beginbalance");
			debit = bookdm.getItemValue(row, "debit");
			credit = bookdm.getItemValue(row, "credit");
			// Only direction "1" takes debit minus credit; any other value is treated as
			// credit-side.
			if (direction.equals("1")) {
				end = DecimalHelper.add(begin, DecimalHelper.sub(debit, credit,2),2);
			} else {
				end = DecimalHelper.add(begin, DecimalHelper.sub(credit, debit,2),2);
			}
			bookdm.setItemValue(row, "endbalance", end);
			begin = bookdm.getItemValue(row, "urbeginbalance");
			debit = bookdm.getItemValue(row, "urdebit");
			credit = bookdm.getItemValue(row, "urcredit");
			if (direction.equals("1")) {
				end = DecimalHelper.add(begin, DecimalHelper.sub(debit, credit,2),2);
			} else {
				end = DecimalHelper.add(begin, DecimalHelper.sub(credit, debit,2),2);
			}
			bookdm.setItemValue(row, "urendbalance", end);
		}
		// Base-currency columns are skipped when curid was chosen, mirroring the columns filled
		// while building.
		if (!iscur) {
			begin = bookdm.getItemValue(row, "beginbalance" + comid);
			debit = bookdm.getItemValue(row, "debit" + comid);
			credit = bookdm.getItemValue(row, "credit" + comid);
			if (direction.equals("1")) {
				end = DecimalHelper.add(begin, DecimalHelper.sub(debit, credit,2),2);
			} else {
				end = DecimalHelper.add(begin, DecimalHelper.sub(credit, debit,2),2);
			}
			bookdm.setItemValue(row, "endbalance" + comid, end);
			begin = bookdm.getItemValue(row, "urbeginbalance" + comid);
			debit = bookdm.getItemValue(row, "urdebit" + comid);
			credit = bookdm.getItemValue(row, "urcredit" + comid);
			if (direction.equals("1")) {
				end = DecimalHelper.add(begin, DecimalHelper.sub(debit, credit,2),2);
			} else {
				end = DecimalHelper.add(begin, DecimalHelper.sub(credit, debit,2),2);
			}
			bookdm.setItemValue(row, "urendbalance" + comid, end);
		}
		// Quantities follow the same formula rounded to scale, for both posted and unposted
		// columns.
		if (isqty) {
			begin = bookdm.getItemValue(row, "beginqty");
			debit = bookdm.getItemValue(row, "debitqty");
			credit = bookdm.getItemValue(row, "creditqty");
			if (direction.equals("1")) {
				end = DecimalHelper.add(begin, DecimalHelper.sub(debit, credit,scale),scale);
			} else {
				end = DecimalHelper.add(begin, DecimalHelper.sub(credit, debit,scale),scale);
			}
			bookdm.setItemValue(row, "endqty", end);
			begin = bookdm.getItemValue(row, "urbeginqty");
			debit = bookdm.getItemValue(row, "urdebitqty");
			credit = bookdm.getItemValue(row, "urcreditqty");
			if (direction.equals("1")) {
				end = DecimalHelper.add(begin, DecimalHelper.sub(debit, credit,scale),scale);
			} else {
				end = DecimalHelper.add(begin, DecimalHelper.sub(credit, debit,scale),scale);
			}
			bookdm.setItemValue(row, "urendqty", end);
		}
	}
}
