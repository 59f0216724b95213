/*
 * Builds print-ready ledger tables for an account detail report. genSubDataDBModel takes the
 * detail rows in printmodel and puts an opening-balance row first, using the balance rows in
 * balancedm. It then walks the rows keeping a running balance and inserts month-total,
 * year-to-date and page carry-over rows, calling addPastRecord at each row index that ends a page.
 * The result goes through setParamDirection, whose behavior depends on paramvalue, so
 * setParamvalue must be called beforehand. genAccountDBModel separately selects leaf accounts for
 * an account set and year by code prefix or code range.
 */
package com.callebex.tfn.print.common;

import java.math.BigInteger;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.manager.account.TAccountManager;

/**
 * 生成打印numdbmodel
 */
public class PrintDBModelHelper {


    /**
     * Inserts a pair of carry-over rows (过次页 then 承前页) at index r when r is the last row of a
     * page, both carrying the year-to-date figures as passed in. It returns true only when it
     * inserted, and the caller must then step past the two new rows, because the row that was at r
     * is now at r+2.
     */
    public boolean addPastRecord(DBTableModel printmodel, int pagerows,
	    int r, String ytddebit, String ytdcredit, String ytddebitqty,
	    String ytdcreditqty, String ytdforeigndebit, String ytdforeigncredit) {
	// A page size of zero turns paging off and also keeps the modulo below from dividing by zero.
	if (pagerows == 0) {
	    return false;
	}
	// Example: pagerows 20, r 19 gives 20 % 20 == 0, so rows go in at 19 and 20; r 18 gives 19 %
	// 20 != 0 and nothing is inserted.
	if ((r + 1) % pagerows != 0) {
	    return false;
	}

	RecordTrunk sumrec = new RecordTrunk(printmodel.getColumnCount());
	printmodel.getDataVector().insertElementAt(sumrec, r);

	printmodel.setItemValue(r, "explanation", "过次页");
	printmodel.setItemValue(r, "debit", ytddebit);
	printmodel.setItemValue(r, "credit", ytdcredit);
	printmodel.setItemValue(r, "debitqty", ytddebitqty);
	printmodel.setItemValue(r, "creditqty", ytdcreditqty);
	printmodel.setItemValue(r, "foreigndebit", ytdforeigndebit);
	printmodel.setItemValue(r, "foreigncredit", ytdforeigncredit);

	r++;
	sumrec = new RecordTrunk(printmodel.getColumnCount());
	printmodel.getDataVector().insertElementAt(sumrec, r);

	printmodel.setItemValue(r, "explanation", "承前页");
	printmodel.setItemValue(r, "debit", ytddebit);
	printmodel.setItemValue(r, "credit", ytdcredit);
	printmodel.setItemValue(r, "debitqty", ytddebitqty);
	printmodel.setItemValue(r, "creditqty", ytdcreditqty);
	printmodel.setItemValue(r, "foreigndebit", ytdforeigndebit);
	printmodel.setItemValue(r, "foreigncredit", ytdforeigncredit);

	return true;
    }


    /**
     * Fills printmodel in place with an opening row, running balances and summary rows, then
     * returns it. Callers pass the rows of one account: the direction is read from the first row
     * only.
     */
    public DBTableModel genSubDataDBModel(DBTableModel printmodel,
	    DBTableModel balancedm, TAccountManager accmgr, int pagerows) {
	String begindebit = "";
	String begincredit = "";
	String begindebitqty = "";
	String begincreditqty = "";
	String foreignbegindebit = "";
	String foreignbegincredit = "";

	String beginbalance = "";
	String beginqty = "";
	String foreignbeginbalance = "";
	String ytddebit = "";
	String ytdcredit = "";
	String ytddebitqty = "";
	String ytdcreditqty = "";
	String ytdforeigndebit = "";
	String ytdforeigncredit = "";

	// With no balance rows, every opening and year-to-date value stays an empty string.
	if (balancedm.getRowCount() > 0) {
	    int fr = balancedm.searchColumnvalue("dc", "1");
	    if (fr >= 0) {
		begindebit = balancedm.getItemValue(fr, "endbalance");
		begindebitqty = balancedm.getItemValue(fr, "endqty");
		foreignbegindebit = balancedm.getItemValue(fr, "foreignendbalance");
	    }

	    fr = balancedm.searchColumnvalue("dc", "2");
	    if (fr >= 0) {
		begincredit = balancedm.getItemValue(fr, "endbalance");
		begincreditqty = balancedm.getItemValue(fr, "endqty");
		foreignbegincredit = balancedm.getItemValue(fr, "foreignendbalance");
	    }

	    // The year-to-date totals start as the sums over all balance rows; the amounts of each
	    // detail row are added on top in the loop below.
	    ytddebit = balancedm.sum("ytddebit").toPlainString();
	    ytdcredit = balancedm.sum("ytdcredit").toPlainString();
	    ytddebitqty = balancedm.sum("ytddebitqty").toPlainString();
	    ytdcreditqty = balancedm.sum("ytdcreditqty").toPlainString();
	    ytdforeigndebit = balancedm.sum("ytdforeigndebit").toPlainString();
	    ytdforeigncredit = balancedm.sum("ytdforeigncredit").toPlainString();

	}
	// Direction 1 is used when there are no detail rows; otherwise the first row's account decides
	// it for every row.
	int dc = 1;
	if (printmodel.getRowCount() > 0) {
	    String accountid = printmodel.getItemValue(0, "accountid");
	    dc = accmgr.getAccountInfo(accountid).getDirection();
	} 
	// 余额减掉另一面余额
	if (dc == 1) {
	    // Only the net of both sides is kept. Example: debit 1000 and credit 200 with direction 1
	    // give an opening balance of 800 and an empty credit.
	    begindebit = DecimalHelper.sub(begindebit, begincredit, 6);
	    begincredit = "";
	    beginbalance = begindebit;
	    beginqty = DecimalHelper.sub(begindebitqty, begincreditqty, 6);
	    foreignbeginbalance = DecimalHelper.sub(foreignbegindebit, foreignbegincredit, 6);

	} else {
	    begincredit = DecimalHelper.sub(begincredit, begindebit, 6);
	    begindebit = "";
	    beginbalance = begincredit;
	    beginqty = DecimalHelper.sub(begincreditqty, begindebitqty, 6);
	    foreignbeginbalance = DecimalHelper.sub(foreignbegincredit, foreignbegindebit, 6);

	}

	// The opening row takes index 0, which is why the loop below starts at 1.
	printmodel.insertRecord(0);

	printmodel.setItemValue(0, "explanation", "期初余额");

	printmodel.setItemValue(0, "dc", String.valueOf(dc));
	printmodel.setItemValue(0, "endbalance", beginbalance);
	printmodel.setItemValue(0, "endqty", beginqty);
	printmodel.setItemValue(0, "foreignendbalance", foreignbeginbalance);

	String debitsum = "";
	String creditsum = "";
	String debitqtysum = "";
	String creditqtysum = "";
	String foreigndebitsum = "";
	String foreigncreditsum = "";

	String lastaccmonth = "";

	// The row count is read on every pass because the loop inserts rows as it goes.
	for (int r = 1; r < printmodel.getRowCount(); r++) {

	    boolean isPastAnd = addPastRecord(printmodel, pagerows, r, ytddebit,
		    ytdcredit, ytddebitqty, ytdcreditqty, ytdforeigndebit,
		    ytdforeigncredit);
	    if (isPastAnd) {
		// With this increment and the loop's own one, r lands on the original row, now two places
		// further down.
		r++;
	    } else {
		String accmonth = printmodel.getItemValue(r, "accmonth");
		// A row with an empty month counts as part of the current month.
		if (!accmonth.equals(lastaccmonth) && accmonth.length() > 0) {
		    lastaccmonth = accmonth;

		    // The first detail row opens the first month, so no total comes before it.
		    if (r != 1) {
			RecordTrunk sumrec = new RecordTrunk(printmodel
				.getColumnCount());
			printmodel.getDataVector().insertElementAt(sumrec, r);

			printmodel.setItemValue(r, "explanation", "本月合计");
			printmodel.setItemValue(r, "debit", debitsum);
			printmodel.setItemValue(r, "credit", creditsum);
			printmodel.setItemValue(r, "debitqty", debitqtysum);
			printmodel.setItemValue(r, "creditqty", creditqtysum);
			printmodel.setItemValue(r, "foreigndebit", foreigndebitsum);
			printmodel.setItemValue(r, "foreigncredit", foreigncreditsum);

			r++;
			sumrec = new RecordTrunk(printmodel.getColumnCount());
			printmodel.getDataVector().insertElementAt(sumrec, r);

			printmodel.setItemValue(r, "explanation", "本年累计");
			printmodel.setItemValue(r, "debit", ytddebit);
			printmodel.setItemValue(r, "credit", ytdcredit);
			printmodel.setItemValue(r, "debitqty", ytddebitqty);
			printmodel.setItemValue(r, "creditqty", ytdcreditqty);
			printmodel.setItemValue(r, "foreigndebit", ytdforeigndebit);
			printmodel.setItemValue(r, "foreigncredit", ytdforeigncredit);

			// Checked at the year-to-date row; if a page ends there, the pair goes in before it
			// and r += 2 moves back onto that row.
			isPastAnd = addPastRecord(printmodel, pagerows, r,
				ytddebit, ytdcredit, ytddebitqty, ytdcreditqty,
				ytdforeigndebit, ytdforeigncredit);
			if (isPastAnd) {
			    r += 2;
			}

			// The month sums are reset after they were written; the continue then lands on the row
			// that opened the new month, which now matches lastaccmonth and is counted here.
			debitsum = "0";
			creditsum = "0";
			debitqtysum = "0";
			creditqtysum = "0";
			foreigncreditsum = "0";
			foreigndebitsum = "0";
			continue;
		    }

		}

		String debit = printmodel.getItemValue(r, "debit");
		String credit = printmodel.getItemValue(r, "credit");
		String debitqty = printmodel.getItemValue(r, "debitqty");
		String creditqty = printmodel.getItemValue(r, "creditqty");
		String foreigndebit = printmodel.getItemValue(r, "foreigndebit");
		String foreigncredit = printmodel.getItemValue(r, "foreigncredit");

		debitsum = DecimalHelper.add(debitsum, debit, 6);
		creditsum = DecimalHelper.add(creditsum, credit, 6);
		debitqtysum = DecimalHelper.add(debitqtysum, debitqty, 6);
		creditqtysum = DecimalHelper.add(creditqtysum, creditqty, 6);
		foreigndebitsum = DecimalHelper.add(foreigndebitsum, foreigndebit, 6);
		foreigncreditsum = DecimalHelper.add(foreigncreditsum, foreigncredit, 6);

		ytddebit = DecimalHelper.add(ytddebit, debit, 6);
		ytdcredit = DecimalHelper.add(ytdcredit, credit, 6);
		ytddebitqty = DecimalHelper.add(ytddebitqty, debitqty, 6);
		ytdcreditqty = DecimalHelper.add(ytdcreditqty, creditqty, 6);
		ytdforeigndebit = DecimalHelper.add(ytdforeigndebit, foreigndebit, 6);
		ytdforeigncredit = DecimalHelper.add(ytdforeigncredit, foreigncredit, 6);

		// Running balance in the account's direction. Example: direction 1, balance 800, a row
		// with debit 50 and credit 0 gives 850; with direction 2 the same row gives 750.
		if (dc == 1) {
		    beginbalance = DecimalHelper.add(beginbalance, debit, 6);
		    beginbalance = DecimalHelper.sub(beginbalance, credit, 6);

		    beginqty = DecimalHelper.add(beginqty, debitqty, 6);
		    beginqty = DecimalHelper.sub(beginqty, creditqty, 6);
		    
		    foreignbeginbalance = DecimalHelper.add(foreignbeginbalance, foreigndebit, 6);
		    foreignbeginbalance = DecimalHelper.sub(foreignbeginbalance, foreigncredit, 6);

		} else {
		    beginbalance = DecimalHelper.add(beginbalance, credit, 6);
		    beginbalance = DecimalHelper.sub(beginbalance, debit, 6);

		    beginqty = DecimalHelper.add(beginqty, creditqty, 6);
		    beginqty = DecimalHelper.sub(beginqty, debitqty, 6);
		    
		    foreignbeginbalance = DecimalHelper.add(foreignbeginbalance, foreigncredit, 6);
		    foreignbeginbalance = DecimalHelper.sub(foreignbeginbalance, foreigndebit, 6);
		}
		printmodel.setItemValue(r, "endbalance", beginbalance);
		printmodel.setItemValue(r, "endqty", beginqty);
		
		printmodel.setItemValue(r, "foreignendbalance", foreignbeginbalance);

		printmodel.setItemValue(r, "dc", String.valueOf(dc));
	    }
	}

	// The closing month total and year total go at the end, each one first checked for a page
	// break at the current row count.
	int sumr = printmodel.getRowCount();
	if (addPastRecord(printmodel, pagerows, sumr, ytddebit, ytdcredit,
		ytddebitqty, ytdcreditqty, ytdforeigndebit, ytdforeigncredit)) {
	    // the page-break rows were inserted at sumr, so the total goes after them
	    sumr = printmodel.getRowCount();
	}
	printmodel.appendRow();
	printmodel.setItemValue(sumr, "explanation", "本月合计");
	printmodel.setItemValue(sumr, "debit", debitsum);
	printmodel.setItemValue(sumr, "credit", creditsum);
	printmodel.setItemValue(sumr, "debitqty", debitqtysum);
	printmodel.setItemValue(sumr, "creditqty", creditqtysum);
	printmodel.setItemValue(sumr, "foreigndebit", foreigndebitsum);
	printmodel.setItemValue(sumr, "foreigncredit", foreigncreditsum);


	sumr = printmodel.getRowCount();
	if (addPastRecord(printmodel, pagerows, sumr, ytddebit, ytdcredit,
		ytddebitqty, ytdcreditqty, ytdforeigndebit, ytdforeigncredit)) {
	    // the page-break rows were inserted at sumr, so the total goes after them
	    sumr = printmodel.getRowCount();
	}
	printmodel.appendRow();
	printmodel.setItemValue(sumr, "explanation", "本年累计");
	printmodel.setItemValue(sumr, "debit", ytddebit);
	printmodel.setItemValue(sumr, "credit", ytdcredit);
	printmodel.setItemValue(sumr, "debitqty", ytddebitqty);
	printmodel.setItemValue(sumr, "creditqty", ytdcreditqty);
	printmodel.setItemValue(sumr, "foreigndebit", ytdforeigndebit);
	printmodel.setItemValue(sumr, "foreigncredit", ytdforeigncredit);


	// Runs last, so it sees the balances of the opening row and of every detail row.
	printmodel= setParamDirection(printmodel);
	return printmodel;
    }

    /**
     * 控制余额是以正负，还是以方向显示
     */
    private DBTableModel setParamDirection(DBTableModel printmodel) {
	// With the default "1", balances stay signed and the rows are returned unchanged.
	if(paramvalue.equals("1")){
	    return printmodel;
	}
	String endbalance ="";
	String endqty ="";
	String foreignendbalance ="";
	String dc ="";	
	for (int k = 0; k < printmodel.getRowCount(); k++) {
	    endbalance = printmodel.getItemValue(k, "endbalance");
	    endqty = printmodel.getItemValue(k, "endqty");
	    foreignendbalance = printmodel.getItemValue(k, "foreignendbalance");
	    dc = printmodel.getItemValue(k, "dc");
	    
	    // Only negative balances are changed. Example: endbalance -300 with dc "1" becomes 300
	    // with dc "2"; quantity and foreign balance are negated with it.
	    if (endbalance.startsWith("-")) { 
		endbalance = DecimalHelper.sub("0", endbalance, 6);
		endqty = DecimalHelper.sub("0", endqty, 6);
		foreignendbalance = DecimalHelper.sub("0", foreignendbalance, 6);
		
		// The labels 借 and 贷 are also flipped, but they are written back as the codes 2 and 1.
		if(dc.equals("1") || dc.equals("借")){
		    dc = "2";
		}else if(dc.equals("2") || dc.equals("贷")){
		    dc = "1";
		}
		// Rows with an empty dc, such as the inserted summary rows if they carry none, keep their
		// signed values.
		if(dc != null && dc.length() > 0){
		    printmodel.setItemValue(k, "endbalance", endbalance);
		    printmodel.setItemValue(k, "endqty", endqty);
		    printmodel.setItemValue(k, "foreignendbalance", foreignendbalance);
		    printmodel.setItemValue(k, "dc", dc);
		    
		}
	    }
	}
	return printmodel;
    }


    /**
     * Selects leaf accounts of one account set and year from nfn_account. If accountid1 is empty,
     * no account filter is added and accountid2 is ignored.
     */
    public DBTableModel genAccountDBModel(String accountid1, String accountid2,
	    String accountsetid, String accyear) throws Exception {

	RemoteSelectHelper rsh = new RemoteSelectHelper("nfn_account");
	rsh.addparam("accountsetid", accountsetid);
	rsh.addparam("accyear", accyear);

	if (accountid1.length() > 0 && accountid2.length() == 0) {
	    // Only accountid1 given: it is matched as a code prefix, so all its child codes are
	    // included.
	    rsh.addparam("accountid", "like", accountid1 + "%", RemoteSelectHelper.VARCHAR);
	} else if (accountid1.length() > 0 && accountid2.length() > 0) {
	    // Both given: the range starts at accountid1 inclusive.
	    rsh.addparam("accountid", ">=", accountid1, RemoteSelectHelper.VARCHAR);

	    int len = accountid2.length();
	    // The upper bound is accountid2 plus one, left-padded with zeros to its original length so
	    // the string comparison still works as a range. Example: "0199" becomes "0200", so child
	    // codes such as "019901" are still included. The conversion throws if accountid2 is not numeric.
	    // If the next value needs more digits, no upper bound is added.
	    BigInteger code = new BigInteger(accountid2).add(BigInteger.ONE);

	    accountid2 = code.toString();
	    while (accountid2.length() < len) {
		accountid2 = "0" + accountid2;
	    }

	    if (accountid2.length() <= len) {
		rsh.addparam("accountid", "<", accountid2, RemoteSelectHelper.VARCHAR);
	    }
	}
	// Only leaf accounts are returned, whichever branch was taken above.
	rsh.addparam("isleaf", "1");

	return rsh.select();
    }
    
    /**
     * Balance display mode read by setParamDirection: "1" keeps signed balances, and any other
     * value shows them as positive amounts with a flipped direction.
     */
    private  String paramvalue  ="1";
    public void setParamvalue(String paramvalue) {
        this.paramvalue = paramvalue;
    }

}
