/*
 * Builds the rows of an account book page from opening balances and journal entry rows, per
 * currency, with running balances, optional quantities and subtotal rows. onBuildBookDataModel
 * fills the cached bookdb with one opening row plus the matching entry rows. onBuildBookData then
 * binds a fresh model to bookdb, filters it through onFilterBookData (which also computes each
 * row's running balance with calcEnd), and hands it to addSumRecord. addSumRecord sets
 * debit/credit labels and inserts business-number, period and year-to-date sum rows. All steps
 * share bookdb, the entry, opening and year-to-date models taken from VeriBookObject, and ruledc,
 * so onBuildBookDataModel must run before onBuildBookData for the same input.
 */
package com.callebex.tfn.gl.client.book.verificate;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseEditor;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Category;

public class VeriBookEditor extends BookBaseEditor{
	Category logger=Category.getInstance(VeriBookEditor.class);
    /**
     * Detail entry rows; each row carries per-currency and local amounts, posting and verification
     * flags, and the verified amount and quantity subtracted in verification mode.
     */
    DBTableModel entrydm = null;
    /**
     * Year-to-date movement rows, read only by initYtdmap to seed the year-to-date sum rows.
     */
    DBTableModel ytddm = null;
    DBTableModel begindm = null; //期初余额表
    String ytdyear = ""; //本年累计
    /**
     * Every balance built here is expressed in this direction: any amount computed for a row whose
     * own direction differs from it has its sign flipped.
     */
    String ruledc="";    //取数的方向
    String accountsetid ="";//账套ID

    /**
     * Copies the source models and settings out of vbo once; later builds read these fields, so a
     * changed VeriBookObject needs a new editor.
     */
    public VeriBookEditor(BookObject bo ,VeriBookObject vbo) {
        super(bo);
		entrydm = vbo.getEntrydm();
	    ytddm = vbo.getYtddm();
        begindm = vbo.getBegindm();
        ytdyear = vbo.getYtdyear();
		ruledc = vbo.getRuledc();
        accountsetid = vbo.getAccountsetid();
	}

	/**
	 * Cached page model that holds the opening row and detail rows; it is created on first use and
	 * cleared, not replaced, on each later build.
	 */
	DBTableModel bookdb=null;
	/**
	 * 创建表页的数据模型
	 * @return
	 */
	public DBTableModel onBuildBookDataModel(DBTableModel inputdm) {
		// Cleared before refilling so rows from an earlier build never mix with the new one.
		if (bookdb==null) bookdb = new VeribookDBModel();
		bookdb.clearAll();

		// All settings come from row 0 of the input model, and a flag counts as set only when its
		// text is exactly "1".
		String fmid=inputdm.getItemValue(0, "fmid");
		boolean isQty = inputdm.getItemValue(0, "cbqty").equals("1");
		boolean isunrec = inputdm.getItemValue(0, "cbunrec").equals("1");//未记账
		boolean isveri = inputdm.getItemValue(0, "cbveri").equals("1");//是否核销登录
		// The shown callers always pass true for the base-unit flag, so base quantity and base
		// unit columns are the ones read.
		addSignleRecord(fmid,isQty,true,isunrec,isveri);
		
		return bookdb;
		
	}
	/**
	 * 创建表页的数据
	 * @param inputdm 输入表的数据模型
	 * @return
	 */
	public DBTableModel onBuildBookData(DBTableModel inputdm) {
        // A new model per call, bound to the cached rows, so filtering and inserting sum rows here
        // work on this page model while bookdb keeps the rows built earlier.
        DBTableModel bookdm = new VeribookDBModel();
		bookdm.bindMemds(bookdb);
		//按照输入参数“跳过零发生”处理表的数据		
		onFilterBookData(bookdm,inputdm);
		
		//无数据时直接返回
		if (bookdm.getRowCount()==0){
			// An empty page gets no sum rows, since addSumRecord would otherwise label and total
			// nothing.
			return bookdm;
		}

		String fmid=inputdm.getItemValue(0, "fmid");//外币的代码
		boolean isQty = inputdm.getItemValue(0, "cbqty").equals("1");//数量核算
		boolean isunrec = inputdm.getItemValue(0, "cbunrec").equals("1");//未记账
		boolean isBusi=inputdm.getItemValue(0, "cbsum").equals("1");//业务分录科目合计
		// The verification flag is not passed on here; the verified amounts were already
		// subtracted when bookdb was filled.
		addSumRecord(bookdm,fmid,isQty,true,isunrec,isBusi);
		
		return bookdm;
	}
	/**
	 * 添加期初记录及明细记录
	 * @param fmid 外币代码
	 * @param isQty
	 * @param isbase
	 * @param isunrec 未记账
	 * @param isveri 是否核销
	 */
    private void addSignleRecord(String fmid, boolean isQty, boolean isbase, boolean isunrec, boolean isveri) {
        // The local copy of the inherited comid is used for every local-currency column name
        // below, which are built as "debit"+comid, "credit"+comid and "endbalance"+comid.
        String comid = this.comid;
        // Three modes follow from the chosen currency id: equal to comid fills only local columns,
        // equal to curid fills only the currency's own columns, and equal to allid accepts entries
        // of every currency.
        boolean iscom = fmid.equals(comid);
        boolean iscur = fmid.equals(curid);
        boolean isall = fmid.equals(allid);
        String entryfmid = "";
        // Columns copied as they are from each accepted entry into its page row, after the amount
        // and quantity columns are set.
        String[] othercols = new String[] { "accyear", "accmonth", "credate",
                "voucherid", "ispost", "serialnum", "explanation",
                "exchangerate", "businessno", "businessdate", "direction",
                "fmid" };
        
        // The opening row must be appended first so it sits at index 0; the filter and sum steps
        // start from row 1 and take row 0 as the starting balance.
        addBeginRecord(fmid, comid, iscom, isall,iscur,isunrec,isQty,isbase);//添加期初余额
        String ispost = "";
        String moneyverififlag = "";
        String qtyverififlag = "";
        String fmdebit = "";
        String fmcredit = "";
        String debit = "";
        String credit = "";
        String debitqty = "";
        String creditqty = "";
        // Entries are appended in the order entrydm holds them, and the running balances and month
        // and business-number breaks later depend on that order.
        for (int row = 0; row < entrydm.getRowCount(); row++) {
        	ispost = entrydm.getItemValue(row, "ispost");
        	entryfmid = entrydm.getItemValue(row, "fmid");
        	// An entry is kept when its currency matches (or the mode is local or all) and it is
        	// posted, unless unposted entries were asked for.
        	if((iscom || isall || entryfmid.equals(fmid))
        			&& (isunrec || ispost.equals("1"))){
        		
        		moneyverififlag=entrydm.getItemValue(row, "moneyverififlag");
        		qtyverififlag=entrydm.getItemValue(row, "qtyverififlag");
            	// In verification mode an entry is dropped when its money flag is "2", or when
            	// quantities are on and its quantity flag is "2"; without verification mode every
            	// matching entry is kept.
            	if(!isveri ||
            	   !(moneyverififlag.equals("2") ||
                     (isQty && qtyverififlag.equals("2")))){
	        		// nr is taken before appendRow, so it is the index of the new row.
	        		int nr=bookdb.getRowCount();
	        		bookdb.appendRow();
	        		// Foreign amounts go into columns named after the entry's own currency, so in
	        		// all mode each currency fills its own column pair.
	        		if (!iscom) {
	                    fmdebit = entrydm.getItemValue(row, "fmdebit");
	                    fmcredit = entrydm.getItemValue(row, "fmcredit");
						if(isveri){  //选中核销时
							// Only a non-zero side is reduced by the verified amount; for example
							// fmdebit 500, fmcredit 0 and veriorimoney 200 give debit 300 and
							// credit 0.
							if(DecimalHelper.comparaDecimal(fmdebit, "0")!=0){
								fmdebit = DecimalHelper.sub(fmdebit, entrydm.getItemValue(row, "veriorimoney"), 2);
							}
							if(DecimalHelper.comparaDecimal(fmcredit, "0")!=0){
								fmcredit = DecimalHelper.sub(fmcredit, entrydm.getItemValue(row, "veriorimoney"), 2);
							}
						}
	                    bookdb.setItemValue(nr, "debit"+entryfmid, fmdebit);
	                    bookdb.setItemValue(nr, "credit"+entryfmid, fmcredit);
	                }
	                // The local amounts are reduced by the same veriorimoney column as the foreign
	                // amounts, rounded to 2 places.
	                if (!iscur) {
	                    debit = entrydm.getItemValue(row, "debit");
	                    credit = entrydm.getItemValue(row, "credit");
						if(isveri){  //选中核销时
							if(DecimalHelper.comparaDecimal(debit, "0")!=0){
								debit = DecimalHelper.sub(debit, entrydm.getItemValue(row, "veriorimoney"), 2);
							}
							if(DecimalHelper.comparaDecimal(credit, "0")!=0){
								credit = DecimalHelper.sub(credit, entrydm
										.getItemValue(row, "veriorimoney"),
										2);
							}
						}
	                    bookdb.setItemValue(nr, "debit" + comid, debit);
	                    bookdb.setItemValue(nr, "credit" + comid, credit);
	                }
	                // Quantities are rounded to the inherited scale instead of the fixed 2 places
	                // used for money; the verified quantity comes from the veriqty column.
	                if (isQty) {
	                    if (isbase) {
	                        debitqty = entrydm.getItemValue(row, "debitqty");
	                        creditqty = entrydm.getItemValue(row, "creditqty");
							if(isveri) { //选中核销时
								if(DecimalHelper.comparaDecimal(debitqty, "0")!=0){
									debitqty = DecimalHelper.sub(debitqty,
											entrydm.getItemValue(row, "veriqty"),
											scale);
								}
								if(DecimalHelper.comparaDecimal(creditqty, "0")!=0){
									creditqty = DecimalHelper.sub(
											creditqty,
											entrydm.getItemValue(row, "veriqty"),
											scale);
								}
							}
	                        bookdb.setItemValue(nr, "debitqty", debitqty);
	                        bookdb.setItemValue(nr, "creditqty", creditqty);
	                        bookdb.setItemValue(nr, "unit", entrydm.getItemValue(
	                        		row, "baseunit"));
	                    } else {
	                        // Unit-of-use quantities are copied without any verification
	                        // reduction.
	                        bookdb.setItemValue(nr, "debitqty", entrydm
	                        				.getItemValue(row, "debituseqty"));
	                        bookdb.setItemValue(nr, "creditqty", entrydm
	                        				.getItemValue(row, "credituseqty"));
	                        bookdb.setItemValue(nr, "unit", entrydm
	                        				.getItemValue(row, "useunit"));
	                    }
	                }
	                // The copied direction and fmid are what calcEnd and addSumRecord later read
	                // to compute balances and pick columns for this row.
	                for (int k = 0; k < othercols.length; k++) {
	                    bookdb.setItemValue(nr, othercols[k], entrydm
	                    		.getItemValue(row, othercols[k]));
	                }
            	}
        	}

        }
    }
    /**
     * 添加期初记录
     * @param fmid
     * @param comid
     * @param iscom
     * @param isall
     * @param iscur
     * @param isunrec 未记账
     * @param isQty
     * @param isbase
     */
    private void addBeginRecord(String fmid, String comid, boolean iscom, boolean isall, boolean iscur, boolean isunrec, boolean isQty,
                    boolean isbase) {
        // A single opening row collects every matching opening record, so each currency's balance
        // is summed into its own endbalance column.
        int nr=bookdb.getRowCount();
        bookdb.appendRow();// 追加一行(期初)
        String direction="";
        String beginfmid = "";
        String begin = "";
        String debit = "";
        String credit = "";
        String end = "";
        // Each opening record adds begin plus net movement to the opening row; records with the
        // same currency add into the same column.
        for (int r = 0; r < begindm.getRowCount(); r++) {
        	direction=begindm.getItemValue(r, "direction");        	
        	beginfmid=begindm.getItemValue(r, "fmid");
            // The currency filter mirrors the one used for entry rows so the opening row and the
            // detail rows cover the same currencies.
            if (iscom || isall || beginfmid.equals(fmid)) {
                if (!iscom) {
                    begin = begindm.getItemValue(r, "fmbeginbalance");
                    debit = begindm.getItemValue(r, "fmdebit");
                    credit = begindm.getItemValue(r, "fmcredit");
                    // With unposted entries included, the unposted debit and credit are added
                    // before the movement is worked out.
                    if(isunrec){
            	        debit=DecimalHelper.add(debit, begindm.getItemValue(r, "urfmdebit"), 2);
            	        credit=DecimalHelper.add(credit, begindm.getItemValue(r, "urfmcredit"), 2);
                    }
                    // Net movement is taken in the record's own direction; for example direction
                    // "1", begin 100, debit 30 and credit 10 give 120, and if ruledc differs that
                    // becomes -120 below.
                    if (direction.equals("1")) {
                        end = DecimalHelper.add(begin, DecimalHelper.sub(debit,
                        		credit, 2), 2);
                    } else {
                        end = DecimalHelper.add(begin, DecimalHelper.sub(credit,
                                debit, 2), 2);
                    }
                    if(!direction.equals(ruledc)){
                    	end=DecimalHelper.sub("0", end, 2);
                    }
                    // Adding to the value already in the row is what lets several opening records
                    // of one currency sum into one balance.
                    end = DecimalHelper.add(end, bookdb.getItemValue(nr,
                    			"endbalance"+beginfmid), 2);
                    bookdb.setItemValue(nr, "endbalance"+beginfmid, end);
                }
                // The local balance uses the same steps on the local columns and always lands in
                // the comid column.
                if (!iscur) {
                    begin = begindm.getItemValue(r, "beginbalance");
                    debit = begindm.getItemValue(r, "debit");
                    credit = begindm.getItemValue(r, "credit");
                    if(isunrec){
            	        debit=DecimalHelper.add(debit, begindm.getItemValue(r, "urdebit"), 2);
            	        credit=DecimalHelper.add(credit, begindm.getItemValue(r, "urcredit"), 2);
                    }
                    if (direction.equals("1")) {
                        end = DecimalHelper.add(begin, DecimalHelper.sub(debit,
                        		credit, 2), 2);
                    } else {
                        end = DecimalHelper.add(begin, DecimalHelper.sub(credit,
                                debit, 2), 2);
                    }
                    if(!direction.equals(ruledc)){
                    	end=DecimalHelper.sub("0", end, 2);
                    }
                    end = DecimalHelper.add(end, bookdb.getItemValue(nr,
                    			"endbalance"+comid), 2);
                    bookdb.setItemValue(nr, "endbalance"+comid, end);
                }
                // Quantities follow the same begin plus movement rule at the inherited scale; the
                // unit is overwritten by each matching record, so the last record's unit is the
                // one kept.
                if (isQty) {
                    if (isbase) {
                        begin = begindm.getItemValue(r, "beginqty");
                        debit = begindm.getItemValue(r, "debitqty");
                        credit = begindm.getItemValue(r, "creditqty");
                        if(isunrec){
                	        debit=DecimalHelper.add(debit, 
                	        		begindm.getItemValue(r, "urdebitqty"), scale);
                	        credit=DecimalHelper.add(credit, 
                	        		begindm.getItemValue(r, "urcreditqty"), scale);
                        }
                        if (direction.equals("1")) {
                            end = DecimalHelper.add(begin, DecimalHelper.sub(
                                    debit, credit, scale), scale);
                        } else {
                            end = DecimalHelper.add(begin, DecimalHelper.sub(
                                    credit, debit, scale), scale);
                        }
                        if(!direction.equals(ruledc)){
                        	end=DecimalHelper.sub("0", end, scale);
                        }
                        end = DecimalHelper.add(end, bookdb.getItemValue(nr,
                        			"endqty"), scale);
                        bookdb.setItemValue(nr, "endqty", end);
                        bookdb.setItemValue(nr, "unit",
                                begindm.getItemValue(r, "baseunit"));
                    } else {
                        begin = begindm.getItemValue(r, "beginuseqty");
                        debit = begindm.getItemValue(r, "debituseqty");
                        credit = begindm.getItemValue(r, "credituseqty");
                        if(isunrec){
                	        debit=DecimalHelper.add(
                	        	debit, begindm.getItemValue(r, "urdebituseqty"), scale);
                	        credit=DecimalHelper.add(
                	        	credit,begindm.getItemValue(r, "urcredituseqty"), scale);
                        }
                        if (direction.equals("1")) {
                            end = DecimalHelper.add(begin, DecimalHelper.sub(
                                    debit, credit, scale), scale);
                        } else {
                            end = DecimalHelper.add(begin, DecimalHelper.sub(
                                    credit, debit, scale), scale);
                        }
                        if(!direction.equals(ruledc)){
                        	end=DecimalHelper.sub("0", end, scale);
                        }
                        end = DecimalHelper.add(end, bookdb.getItemValue(nr,
                        				"endqty"), scale);
                        bookdb.setItemValue(nr, "endqty", end);
                        bookdb.setItemValue(nr, "unit",
                                begindm.getItemValue(r, "useunit"));
                    }
                }
            }
        }
        // Explanation and direction are set even when no opening record matched, so the page
        // always starts with an opening row.
        bookdb.setItemValue(nr, "explanation", "期初余额");
        bookdb.setItemValue(nr, "direction", ruledc);
    }
    /**
     * 过滤零发生记录
     * @param inputdm
     */
    public void onFilterBookData(DBTableModel bookdm,DBTableModel inputdm) {
        //---------过滤参数
        String cbnoamount=inputdm.getItemValue(0,"cbnoamount");
        // Settings: skip rows with no movement, skip rows with a zero end balance, include
        // unposted rows, use quantities, and the chosen currency id.
        String cbnorem=inputdm.getItemValue(0,"cbnorem");
        String cbunrec=inputdm.getItemValue(0, "cbunrec");
        String cbqty=inputdm.getItemValue(0, "cbqty");
        String inputfmid=inputdm.getItemValue(0,"fmid");//币种id

        String debit = "";
        String credit = "";
        String balance = "";
        // Zero-balance rows are removed after the loop, so later rows still build on them.
        ArrayList<Integer> zerorows = new ArrayList<Integer>();
        //---------跳过零发生
        for (int row=1;row<bookdm.getRowCount();row++){
			//计算期末余额
			calcEnd(bookdm,row,inputfmid,cbqty.equals("1"));
            // In local or all mode the movement check reads the local columns; otherwise it reads
            // the chosen currency's columns.
            if (cbnoamount.equals("1")){
                //求出本期发生额都为零或无发生额
            	if (inputfmid.equals(comid) || inputfmid.equals(allid)){
            		debit =bookdm.getItemValue(row,"debit"+comid);
                    credit=bookdm.getItemValue(row,"credit"+comid);
            	}else{
	                debit =bookdm.getItemValue(row,"debit"+inputfmid);
	                credit=bookdm.getItemValue(row,"credit"+inputfmid);
            	}
                // With quantities on, the money values are overwritten by the quantity values, so
                // only the quantity movement decides whether the row stays.
                if (cbqty.equals("1")){//选中数量核算
                	debit =bookdm.getItemValue(row,"debitqty");
                    credit=bookdm.getItemValue(row,"creditqty");
                    if (DecimalHelper.comparaDecimal(debit,"0")==0 && DecimalHelper.comparaDecimal(credit, "0")==0 ) { //借方和贷方都为零,删除该行
                        bookdm.removeRow(row);
                        // Stepping row back after removeRow makes the loop visit the row that
                        // moved up into this index.
                        row--;
                        continue;
                    }
                }
                if (DecimalHelper.comparaDecimal(debit,"0")==0 && DecimalHelper.comparaDecimal(credit, "0")==0 ) { //借方和贷方都为零,删除该行
                    bookdm.removeRow(row);
                    row--;
                    continue;
                }

            }
            // With quantities on, the balance is overwritten by endqty, so only the quantity
            // balance decides; the recorded row then skips the posting check below.
            if (cbnorem.equals("1")){
                //求出期末余额都为零
            	if (inputfmid.equals(comid) || inputfmid.equals(allid)){
            		balance=bookdm.getItemValue(row,"endbalance"+comid);
            	}else{
            		balance=bookdm.getItemValue(row,"endbalance"+inputfmid);
            	}
            	if (cbqty.equals("1")){//选中数量核算
            		balance=bookdm.getItemValue(row,"endqty");
                    if (DecimalHelper.comparaDecimal(balance, "0")==0) { //期末额为零,删除行
                        // Recorded indices stay valid while later rows are removed, because every
                        // immediate removal happens at a higher index than any index already
                        // recorded.
                        zerorows.add(Integer.valueOf(row));
                        continue;
                    }
            	}
                if (DecimalHelper.comparaDecimal(balance, "0")==0) { //期末余额为零,删除该行
                    zerorows.add(Integer.valueOf(row));
                    continue;
                }
            }
            // Rows that are not posted are removed here when unposted entries were not asked for.
            if (!cbunrec.equals("1")&&
            	!bookdm.getItemValue(row, "ispost").equals("1")){ //不含未记账时过滤未记账数据
                bookdm.removeRow(row);
                row--;
            }
        }
        // Removing from the highest recorded index down keeps the lower recorded indices pointing
        // at the right rows.
        for (int i = zerorows.size() - 1; i >= 0; i--) {
            bookdm.removeRow(zerorows.get(i).intValue());
        }
        // When only the opening row is left, it is judged alone: with the no-movement setting it
        // is always removed, leaving an empty page.
        if (bookdm.getRowCount()==1){ //只有一行数据时(期初余额)
        	if (cbnoamount.equals("1")){
        		bookdm.removeRow(0);
        		return;
            }
            // Unlike the loop, the money balance is checked first here, and a non-zero money
            // balance keeps the row even when quantities are on.
            if (cbnorem.equals("1")){
            	if (inputfmid.equals(comid) || inputfmid.equals(allid)){
            		balance=bookdm.getItemValue(0,"endbalance"+comid);
            	}else{
            		balance=bookdm.getItemValue(0,"endbalance"+inputfmid);
            	}
            	if (DecimalHelper.comparaDecimal(balance, "0")!=0) { //期末额不为零,保留行
            		return;
                }
            	if (cbqty.equals("1")){//选中数量核算
            		balance=bookdm.getItemValue(0,"endqty");
                    if (DecimalHelper.comparaDecimal(balance, "0")!=0) { //期末数量不为零,保留行
                    	return;
                    }
            	}
        		// Removed when both the money balance and, if quantities are on, the quantity
        		// balance are zero.
        		bookdm.removeRow(0);
        		return;
            }
        }
    }	
    /**
     * 计算期末余额
     * @param bookdm
     * @param row
     * @param inputfmid
     * @param qtyflag 数量核算标志
     */
	private void calcEnd(DBTableModel bookdm,int row,String inputfmid,boolean qtyflag) {
		// In own-currency mode only the foreign balance and quantity are computed; the local
		// balance is left untouched.
		boolean iscur=inputfmid.equals(curid);
		String direction=bookdm.getItemValue(row, "direction");
		String entryfmid=bookdm.getItemValue(row, "fmid");
		// The foreign balance carries on under the entry's own currency id, taken from the
		// nearest row above that holds it.
		String begin=lastEnd(bookdm, row, "endbalance"+entryfmid);
		String debit=bookdm.getItemValue(row, "debit"+entryfmid);
		String credit=bookdm.getItemValue(row, "credit"+entryfmid);
		String end="";
		// For example direction "2", ruledc "1", debit 0, credit 50 and a carried balance of 200
		// give movement 50, flipped to -50, so the end balance is 150.
		if (direction.equals("1")) {
		    end = DecimalHelper.sub(debit,credit, 2);
		} else {
		    end = DecimalHelper.sub(credit,debit, 2);
		}
		// Flips the row's movement into ruledc. The balance carried from above is already in ruledc.
		if(!direction.equals(ruledc)){
			end=DecimalHelper.sub("0", end, 2);
		}
		end=DecimalHelper.add(begin, end, 2);
		bookdm.setItemValue(row, "endbalance"+entryfmid,end);

        // The local balance carries from the row directly above, which is index row-1 in the
        // current model, since the local columns are filled on every row outside own-currency
        // mode.
        if (!iscur) {
        	String comid=this.comid;
	        begin = bookdm.getItemValue(row-1, "endbalance"+comid);
	        debit = bookdm.getItemValue(row, "debit"+comid);
	        credit = bookdm.getItemValue(row, "credit"+comid);
            if (direction.equals("1")) {
                end = DecimalHelper.sub(debit,credit,2);
            } else {
                end = DecimalHelper.sub(credit,debit,2);
            }
			if(!direction.equals(ruledc)){
				end=DecimalHelper.sub("0", end, 2);
			}
			end=DecimalHelper.add(begin, end, 2);
            bookdm.setItemValue(row, "endbalance"+comid,end);        	
        }
        
        // The quantity balance carries from the row above the same way, rounded to the inherited
        // scale.
        if (qtyflag) {
	        begin = bookdm.getItemValue(row-1, "endqty");
	        debit = bookdm.getItemValue(row, "debitqty");
	        credit = bookdm.getItemValue(row, "creditqty");
            if (direction.equals("1")) {
                end = DecimalHelper.sub(debit,credit,scale);
            } else {
                end = DecimalHelper.sub(credit,debit,scale);
            }
			if(!direction.equals(ruledc)){
				end=DecimalHelper.sub("0", end, scale);
			}
			end=DecimalHelper.add(begin, end, scale);
            bookdm.setItemValue(row, "endqty",end);        	
        }
		
	}
    /**
     * 添加每个币种的详细记录以及合计数据
     * @param bookdm
     * @param fmid
     * @param isqty
     * @param isbase
     * @param isunrec
     * @param isbusi
     */
    private void addSumRecord(DBTableModel bookdm,String fmid,boolean isqty,boolean isbase,boolean isunrec,boolean isbusi){
    	// Three running maps keyed by currency id, each holding debit, credit, debit quantity and
    	// credit quantity: per business number, per accounting month and per year.
    	String businokey="";//业务编号
        String tmpbusinokey="";
        HashMap<String,String[]> businomap = new HashMap<String,String[]>();
    	String key="";//accyear 和 acmonth组合
    	String tmpkey="";
    	HashMap<String,String[]> summap = new HashMap<String,String[]>();//合计map
    	// The same three modes as when the rows were built: own currency, local currency only, or
    	// all currencies.
    	boolean iscur=fmid.equals(curid);
        boolean iscom=fmid.equals(comid);
    	boolean isall=fmid.equals(allid);
    	String comid=this.comid;
        DBTableModel fmdm = null;
		// The currency list fmdm decides which currency columns every sum row and every
		// negative-balance flip touch.
		if(isall) {//根据条件获得币种列表
			fmdm = FormoneyManager.getInstance(accountsetid).getDropdownDBModel(
					FormoneyManager.FM_DROPDOWN_CUR);
			summap = new HashMap<String, String[]>();
			businomap = new HashMap<String, String[]>();
		} else {
			fmdm = FormoneyManager.getInstance(accountsetid).getSignForeignDbmodel(
					fmid);
		}
    	// The year-to-date map starts from the year-to-date movement rows, so the first
    	// year-to-date sum row includes movement before this page.
    	HashMap<String,String[]> ytdmap = initYtdmap(iscom,isall,iscur,comid,fmdm,isqty,isbase,isunrec);//初始本年累计金额
        String ytdyear = "";//本年累计的年份
        String tmpytdyear = "";
        String entryfmid = "";
        //设置期初数
        setDirection(bookdm,0,fmid,isall,iscom,iscur,comid,fmdm,isqty);

        // Row 0 is the opening row, already labelled above, so the walk over detail rows starts at
        // 1.
        for (int row = 1; row < bookdm.getRowCount(); row++) {
        	entryfmid=bookdm.getItemValue(row, "fmid");
        	
        	// The first row sets the business number; when a later row's number differs, a
        	// subtotal for the previous group is inserted at this index.
        	if(isbusi){
            	tmpbusinokey=bookdm.getItemValue(row, "businessno");
            	if (businokey==null|| businokey.length()==0) businokey=tmpbusinokey;
                if (!businokey.equals(tmpbusinokey)) {
                	inserSumRecord(bookdm,row,comid,iscur,isqty,fmdm,businomap,true,false);
                	if (businomap!=null) businomap.clear();
                	// The inserted sum row pushes the current entry down one place, so row is
                	// moved forward to keep pointing at it.
                	row++;
                	businokey=tmpbusinokey;
                }
        	}
        	
        	// A month break is checked after the business break, so when both change at one row
        	// the business subtotal sits above the month rows.
        	tmpkey=bookdm.getItemValue(row, "accyear") + ":"+ bookdm.getItemValue(row, "accmonth");
        	if (key==null|| key.length()==0) key=tmpkey;
        	if (!key.equals(tmpkey)) {
        		inserSumRecord(bookdm,row,comid,iscur,isqty,fmdm,summap,false,false);
        		row++;
        		// On a month change the period total and the year-to-date row are inserted one
        		// after the other, then the period map is cleared for the new month.
        		inserSumRecord(bookdm,row,comid,iscur,isqty,fmdm,ytdmap,false,true);  
        	    row++;
        	    if (summap!=null) summap.clear();
        		key=tmpkey;
        	}
            
        	// Year-to-date totals are kept only while rows stay in the year from VeriBookObject;
        	// on the first row from another year the map is cleared before this row is added.
        	if (ytdyear==null|| ytdyear.length()==0) ytdyear=this.ytdyear;
        	tmpytdyear=bookdm.getItemValue(row, "accyear");
            if (!ytdyear.equals(tmpytdyear)) {
            	if (ytdmap!=null) ytdmap.clear();
                ytdyear=tmpytdyear;
            }
            // Each detail row is added to its own currency's totals and, outside own-currency
            // mode, to the local totals too.
            if(isbusi){
	            calcSummap(businomap,entryfmid,bookdm,row,isqty);
	            if (!iscur) calcSummap(businomap,comid,bookdm,row,isqty);
            }
            //计算合计
            calcSummap(summap,entryfmid,bookdm,row,isqty);
            if (!iscur) calcSummap(summap,comid,bookdm,row,isqty);
            //计算本年累计
            calcSummap(ytdmap,entryfmid,bookdm,row,isqty);
            if (!iscur) calcSummap(ytdmap,comid,bookdm,row,isqty);
            //计算方向
            setDirection(bookdm,row,entryfmid,isall,iscom,iscur,comid,fmdm,isqty);
        }
        // Closing sum rows are added only when there are detail rows beyond the opening row; each
        // is appended at the current end, so they follow in the order business, period, year to
        // date.
        if (bookdm.getRowCount() > 1) {
        	if(isbusi){
                int row=bookdm.getRowCount();
                inserSumRecord(bookdm,row,comid,iscur,isqty,fmdm,businomap,true,false);
            }
            int row=bookdm.getRowCount();
            inserSumRecord(bookdm,row,comid,iscur,isqty,fmdm,summap,false,false);
            row=bookdm.getRowCount();
            inserSumRecord(bookdm,row,comid,iscur,isqty,fmdm,ytdmap,false,true);
        }
       
    }
    /**
     * 添加合计
     * @param bookdm
     * @param row
     * @param comid
     * @param iscur 是否是原币
     * @param fmdm 外币数据集合
     * @param summap 合计map
     */
    private void inserSumRecord(DBTableModel bookdm,int row,String comid,boolean iscur,boolean isqty,DBTableModel fmdm,
    		HashMap<String,String[]> summap,boolean isjournal,boolean isytd) {
    	// A blank record is put straight into the data vector at row, shifting that row and the
    	// rows below it down by one.
    	RecordTrunk rec = new RecordTrunk(bookdm.getColumnCount());//创建行
        bookdm.getDataVector().insertElementAt(rec, row);
        String entryfmid = "";
        // Every currency in fmdm gets its totals written, but setSumValue skips any currency with
        // no entry in the map, so its columns stay blank.
        for (int i = 0; i < fmdm.getRowCount(); i++) {
        	entryfmid = fmdm.getItemValue(i, "fmid");
        	setSumValue(bookdm,row,summap,entryfmid,isqty);
        }
        // Local totals are written except in own-currency mode.
        if (!iscur) setSumValue(bookdm,row,summap,comid,isqty);
        if(isjournal){
        	bookdm.setItemValue(row, "explanation", "业务编号合计");
        }else if(isytd){
        	bookdm.setItemValue(row, "explanation", "本年累计");
        }else{
        	bookdm.setItemValue(row, "explanation", "本期合计");
        }
        // The sum flag marks this as a sum row rather than an entry row.
        bookdm.getRecordThunk(row).setSumflag(9999);
	}
    /**
     * 初始化本年累计金额(comid为本位币的组合后id)
     * @param iscom 是否取本位币
     * @param isall 是否取所有币种
     * @param iscur 是否取原币
     */
	private HashMap<String, String[]> initYtdmap(boolean iscom, boolean isall,boolean iscur,
    						String comid,DBTableModel fmdm,boolean isqty,boolean isbase,boolean isunrec) {
		// Returns a map keyed by currency id, plus comid for local totals, with each array holding
		// debit, credit, debit quantity and credit quantity.
		HashMap<String, String[]> ytdmp = new HashMap<String, String[]>();
		// In local-only mode every year-to-date row is summed from its local columns into one
		// array under comid.
		if(iscom) {
			String[] summoney = null;
			if (ytdmp.containsKey(comid))
				summoney = ytdmp.get(comid);
			else
				summoney = new String[6];
			for (int row = 0; row < ytddm.getRowCount(); row++) {
				setYtdmoney(ytddm,row, summoney, isunrec,isqty,isbase,true);
			}
			ytdmp.put(comid, summoney);
			return ytdmp;
		}
		// Otherwise the rows are grouped by fmid so each currency in fmdm can fetch just its own
		// rows.
		ytddm.createIndex(new String[] { "fmid" });
		String[] summoney = null;
		String[] commoney = null;
		String fmid = "";
		int[] rs = null;
		for (int r = 0; r < fmdm.getRowCount(); r++) {
			fmid = fmdm.getItemValue(r, "fmid");
			if (ytdmp.containsKey(fmid))
				summoney = ytdmp.get(fmid);
			else
				summoney = new String[4];
			// The local array is read back from the map on each pass, so local totals build up
			// over all currencies.
			if (ytdmp.containsKey(comid))
				commoney = ytdmp.get(comid);
			else
				commoney = new String[4];
			// A currency with no year-to-date rows still gets an entry, with an empty array.
			rs = ytddm.searchByindex(new String[] { fmid });
			if (rs != null && rs.length > 0) {
				for (int i = 0; i < rs.length; i++) {
					int fr = rs[i];					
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
     * Adds one year-to-date row into summoney: local or foreign money columns depending on iscom,
     * plus unposted columns and quantities when asked.
     */
    private void setYtdmoney(DBTableModel ytddm, int row, String[] summoney,boolean isunrec,boolean isqty,boolean isbase,boolean iscom) {
    	if(iscom){
    		summoney[0] = DecimalHelper.add(summoney[0], ytddm.getItemValue(row,"debit"), 2);
            summoney[1] = DecimalHelper.add(summoney[1], ytddm.getItemValue(row,"credit"), 2);
            if(isunrec){
		        summoney[0] = DecimalHelper.add(summoney[0], ytddm.getItemValue(row,"urdebit"), 2);
		        summoney[1] = DecimalHelper.add(summoney[1], ytddm.getItemValue(row,"urcredit"), 2);
            }
    	}else{
    		summoney[0] = DecimalHelper.add(summoney[0], ytddm.getItemValue(row,"fmdebit"), 2);
            summoney[1] = DecimalHelper.add(summoney[1], ytddm.getItemValue(row,"fmcredit"), 2);
            if(isunrec){
		        summoney[0] = DecimalHelper.add(summoney[0], ytddm.getItemValue(row,"urfmdebit"), 2);
		        summoney[1] = DecimalHelper.add(summoney[1], ytddm.getItemValue(row,"urfmcredit"), 2);
            }
    	}
        // Base-unit or unit-of-use quantity columns are chosen by isbase and rounded to the
        // inherited scale.
        if(isqty){
        	if(isbase){
        		summoney[2] = DecimalHelper.add(summoney[2], ytddm.getItemValue(row,"debitqty"), scale);
                summoney[3] = DecimalHelper.add(summoney[3], ytddm.getItemValue(row,"creditqty"), scale);
                if(isunrec){
        	        summoney[2] = DecimalHelper.add(summoney[2], ytddm.getItemValue(row,"urdebitqty"), scale);
        	        summoney[3] = DecimalHelper.add(summoney[3], ytddm.getItemValue(row,"urcreditqty"), scale);
                }
        	}else{
        		summoney[2] = DecimalHelper.add(summoney[2], ytddm.getItemValue(row,"debituseqty"), scale);
                summoney[3] = DecimalHelper.add(summoney[3], ytddm.getItemValue(row,"credituseqty"), scale);
                if(isunrec){
        	        summoney[2] = DecimalHelper.add(summoney[2], ytddm.getItemValue(row,"urdebituseqty"), scale);
        	        summoney[3] = DecimalHelper.add(summoney[3], ytddm.getItemValue(row,"urcredituseqty"), scale);
                }
        	}
        }
		
	}

	/**
	 * Sets the row's debit or credit label from the sign of its balance and, when dcparam is not
	 * "1", shows a negative balance as positive under the opposite label.
	 */
	private void setDirection(DBTableModel bookdm,int row,String fmid,boolean isall,boolean iscom,boolean iscur,
					String comid,DBTableModel fmdm,boolean isqty){
    	// The label starts as the normal side: "借" when ruledc is "1", otherwise "贷".
    	String direction=ruledc;
    	bookdm.setItemValue(row, "dc", direction.equals("1")?"借":"贷");//正常方向        	
        String balance="";
        // The sign is taken from the currency's own balance in own-currency mode and from the
        // local balance otherwise.
        if(iscur){
    		balance=bookdm.getItemValue(row, "endbalance"+fmid);
        }else{
            balance=bookdm.getItemValue(row, "endbalance"+comid);
        }
    	// A zero balance gets "平", and a positive balance keeps the normal label.
    	int r=DecimalHelper.comparaDecimal(balance, "0");
        if(r==0){
            bookdm.setItemValue(row, "dc","平"); //平
        }else if(r<0){
        	if(!dcparam.equals("1")){ //余额为负且不显示负数时,取反并改为反方向
	            // Outside local-only mode every listed currency's balance on the row is negated,
	            // not just the one whose sign was tested.
	            if(!iscom){
	            	String foreignid="";
	            	for(int i=0;i<fmdm.getRowCount();i++){
	            		foreignid=fmdm.getItemValue(i, "fmid");
		                balance=bookdm.getItemValue(row, "endbalance"+foreignid);
		                balance=DecimalHelper.sub("0", balance, 2);
		                bookdm.setItemValue(row, "dc",direction.equals("1")?"贷":"借");//反方向
		                bookdm.setItemValue(row, "endbalance"+foreignid,balance);
	            	}
	            }
	            // The local balance and, with quantities on, the quantity balance are negated as
	            // well, so all shown balances on the row agree with the flipped label.
	            if(!iscur){
	                balance=bookdm.getItemValue(row, "endbalance"+comid);
	                balance=DecimalHelper.sub("0", balance, 2);
	                bookdm.setItemValue(row, "dc",direction.equals("1")?"贷":"借");//反方向
	                bookdm.setItemValue(row, "endbalance"+comid,balance);
	            }
	            if(isqty){
	            	balance=bookdm.getItemValue(row,"endqty");
	            	balance=DecimalHelper.sub("0", balance, scale);
	                bookdm.setItemValue(row, "dc",direction.equals("1")?"贷":"借");//反方向
	                bookdm.setItemValue(row, "endqty",balance);
	            }
        	}
        }
    }
    /**
     * 计算合计map
     * @param calcmap
     * @param mapfmid
     * @param bookdm
     * @param row
     * @param isqty 是否数量核算
     */
    private void calcSummap(HashMap<String, String[]> calcmap,String mapfmid,DBTableModel bookdm,int row,boolean isqty) {
		// The first row seen for a currency stores its values as they are; later rows are added
		// with 2-place money and scale-place quantities.
		if (calcmap.containsKey(mapfmid)){
            String[] summoney = calcmap.get(mapfmid);
            summoney[0] = DecimalHelper.add(summoney[0],bookdm.getItemValue(row,"debit"+mapfmid),2);
            summoney[1] = DecimalHelper.add(summoney[1],bookdm.getItemValue(row,"credit"+mapfmid),2);
            if(isqty){
            	summoney[2] = DecimalHelper.add(summoney[2],bookdm.getItemValue(row,"debitqty"),scale);
                summoney[3] = DecimalHelper.add(summoney[3],bookdm.getItemValue(row,"creditqty"),scale);
            }
		} else {
            // A fresh array per currency, so no two map entries share the same totals.
            String[] summoney =new String[4];
            summoney[0]=bookdm.getItemValue(row,"debit"+mapfmid);
            summoney[1]=bookdm.getItemValue(row,"credit"+mapfmid);
            if(isqty){
            	summoney[2] = bookdm.getItemValue(row,"debitqty");
                summoney[3] = bookdm.getItemValue(row,"creditqty");
            }
            calcmap.put(mapfmid,summoney);
		}			
	}
    /**
     * 设置合计列
     * @param bookdm
     * @param row
     * @param map
     * @param fmid
     * @param isqty
     */
	private void setSumValue(DBTableModel bookdm,int row,HashMap<String, String[]> map,String fmid,boolean isqty) {
		// A currency with no totals leaves the sum row's columns for it blank.
		String[] summoney = map.get(fmid);
		if (summoney==null) return;
		bookdm.setItemValue(row,"debit"+fmid,summoney[0]);
		bookdm.setItemValue(row,"credit"+fmid,summoney[1]);
	    if(isqty){
	    	bookdm.setItemValue(row,"debitqty",summoney[2]);
	        bookdm.setItemValue(row,"creditqty",summoney[3]);            	
	    }
	}
}
