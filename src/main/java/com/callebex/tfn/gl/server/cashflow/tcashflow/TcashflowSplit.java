/*
 * Turns the entries of cash vouchers into cash flow rows by matching each cash entry's amount
 * against the opposite-side entries of the same voucher. The constructor stores the selected
 * entries, the user and the connection, and creates an empty TcashflowSpitModel. Splitentry walks
 * the entries, uses getdirc to find each entry's side and calls Gencashdata for every part it
 * allocates, then returns the filled model. As amounts are taken, the splitamount column of the
 * entry model is raised, so a later cash entry in the same voucher only gets what is left of a
 * counterpart.
 */
package com.callebex.tfn.gl.server.cashflow.tcashflow;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfnserver.common.ForeignMoneyService;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

public class TcashflowSplit {
	Category logger = Category.getInstance(TcashflowSplit.class);
	private DBTableModel entrydm = null;
	TUserinfo userinfo = null;
	/**
	 * Output model with one row per allocated part, shared by Splitentry and Gencashdata.
	 */
	TcashflowSpitModel cashdm = null;
	Connection con = null;
	
	public TcashflowSplit(DBTableModel dm,TUserinfo info,Connection con)
	{
		entrydm = dm;
		userinfo = info;
		this.con = con;
		cashdm = new TcashflowSpitModel();
	}
	
	
	protected DBTableModel Splitentry()
	{
		Map<String,String> voucheridmap = new HashMap<String,String>();
		if(entrydm == null || entrydm.getRowCount() == 0)
			return null;
		int count = entrydm.getRowCount();
		String accountsetid = userinfo.getAccountsetid();
		
		String voucherid = "";
		String voucherentryid = "";
		String debit = "0";
		String credit = "0";
		String accountid = "";
		String accyear = "";
		String accmonth = "";
		
		voucheridmap.clear();
		
		String[] index = {"voucherid"};
		// The index must exist before searchByindex can fetch all rows of one voucher.
		entrydm.createIndex(index);
		for(int i = 0;i < count ; i ++)
		{
			voucherid = entrydm.getItemValue(i, "voucherid");
			// A voucher is handled in full the first time one of its rows is reached; the map
			// skips its remaining rows.
			if(voucheridmap.size() > 0 && voucheridmap.containsKey(voucherid))
				continue;
			else 
				voucheridmap.put(voucherid, "");
			
			int[] frt = entrydm.searchByindex(new String[]{voucherid});
			int length = frt.length;
			if(frt == null || length <= 0 )
				continue;
			for(int j = 0 ; j < length ; j ++)
			{
				voucherentryid = entrydm.getItemValue(frt[j], "voucherentryid");
				accountid = entrydm.getItemValue(frt[j], "accountid");
				debit  = entrydm.getItemValue(frt[j], "debit");
				credit = entrydm.getItemValue(frt[j], "credit");
				String cashflag = entrydm.getItemValue(frt[j], "cashflag");
				accyear = entrydm.getItemValue(frt[j], "accyear");
				accmonth = entrydm.getItemValue(frt[j], "accmonth");
				
				String amount = "0";
				String cashsplitamount = "0";
				// An entry with neither a credit nor a debit amount is logged and skipped.
				int dirc = getdirc(credit,debit);
				if(dirc == 1)
					amount = debit;
				else if(dirc == 2)
					amount = credit;
				else
				{
					logger.error("查找凭证分录方向错误1");
					continue;											
				}
				
				// Only cash entries are split. All other rows serve only as counterparts.
				if(cashflag.equals("1") || cashflag.equals("2") || cashflag.equals("3"))
				{
					// Debit cash entries scan counterparts from the first row, credit ones from
					// the last, so the two sides take counterparts in opposite order.
					if(dirc == 1)
					{
						for(int m = 0 ;m < length ; m ++)
						{
							// cashsub is the part of this cash entry not yet allocated. The scan
							// stops once it reaches zero.
							String cashsub = DecimalHelper.sub(amount,cashsplitamount,2);
							if(DecimalHelper.comparaDecimal(cashsub,"0") == 0)
								break;
							String curvoucherentryid = entrydm.getItemValue(frt[m], "voucherentryid");
							String curdebit = entrydm.getItemValue(frt[m], "debit");
							String curcredit = entrydm.getItemValue(frt[m], "credit");
							String curfmid = entrydm.getItemValue(frt[m], "fmid");
							String splitamount = entrydm.getItemValue(frt[m], "splitamount");
							int curdirc  = getdirc(curcredit,curdebit);
							String curamount = "0";
							
							// Counterparts are only entries on the other side, and never the cash
							// entry itself.
							if(curvoucherentryid.equals(voucherentryid))
								continue;
							else if(dirc == curdirc)
								continue;
							else
							{
								if(curdirc == 1)
									curamount = curdebit;
								else if(curdirc == 2)
									curamount = curcredit;
								else
								{
									logger.error("查找凭证分录方向错误2");
									continue;					
								}
								
								// sub is the counterpart's unallocated rest. A counterpart that is
								// fully used up is skipped.
								String sub = DecimalHelper.sub(curamount,splitamount,2);
								if(DecimalHelper.comparaDecimal(sub,"0") == 0)
									continue;
								else
								{
									// Allocates the smaller of the two rests. Example: a cash
									// debit of 100 against credits of 60 and 70 produces rows of
									// 60 and 40. The second credit then has splitamount 40, with
									// 30 still free for the next cash entry.
									if(DecimalHelper.comparaDecimal(cashsub, sub) >= 0)
									{
										entrydm.setItemValue(frt[m], "splitamount", DecimalHelper.add(splitamount,sub, 2));
										cashsplitamount = DecimalHelper.add(cashsplitamount, sub ,2 );
										
										Gencashdata(voucherid,accountid,voucherentryid,curvoucherentryid,curfmid,sub,accyear,accmonth,accountsetid,curdirc);
									}
									else
									{
										entrydm.setItemValue(frt[m], "splitamount", DecimalHelper.add(splitamount,cashsub, 2));
										cashsplitamount = DecimalHelper.add(cashsplitamount, cashsub ,2 );
										Gencashdata(voucherid,accountid,voucherentryid,curvoucherentryid,curfmid,cashsub,accyear,accmonth,accountsetid,curdirc);
									}
								}
							}
							
						}
					}else
					{
						for(int m = length - 1 ;m >= 0 ; m --)
						{
							// Same allocation as in the debit branch, but scanning from the last
							// row backwards.
							String cashsub = DecimalHelper.sub(amount,cashsplitamount,2);
							if(DecimalHelper.comparaDecimal(cashsub,"0") == 0)
								break;
							String curvoucherentryid = entrydm.getItemValue(frt[m], "voucherentryid");
							String curdebit = entrydm.getItemValue(frt[m], "debit");
							String curcredit = entrydm.getItemValue(frt[m], "credit");
							String curfmid = entrydm.getItemValue(frt[m], "fmid");
							String splitamount = entrydm.getItemValue(frt[m], "splitamount");
							int curdirc  = getdirc(curcredit,curdebit);
							String curamount = "0";
							
							if(curvoucherentryid.equals(voucherentryid))
								continue;
							else if(dirc == curdirc)
								continue;
							else 
							{
								if(curdirc == 1)
									curamount = curdebit;
								else if(curdirc == 2)
									curamount = curcredit;
								else
								{
									logger.error("查找凭证分录方向错误2");
									continue;					
								}
								
								String sub = DecimalHelper.sub(curamount,splitamount,2);
								if(DecimalHelper.comparaDecimal(sub,"0") == 0)
									continue;
								else
								{
									if(DecimalHelper.comparaDecimal(cashsub, sub) >= 0)
									{
										entrydm.setItemValue(frt[m], "splitamount", DecimalHelper.add(splitamount,sub, 2));
										cashsplitamount = DecimalHelper.add(cashsplitamount, sub ,2 );
										
										Gencashdata(voucherid,accountid,voucherentryid,curvoucherentryid,curfmid,sub,accyear,accmonth,accountsetid,curdirc);
									}
									else
									{
										entrydm.setItemValue(frt[m], "splitamount", DecimalHelper.add(splitamount,cashsub, 2));
										cashsplitamount = DecimalHelper.add(cashsplitamount, cashsub ,2 );
										Gencashdata(voucherid,accountid,voucherentryid,curvoucherentryid,curfmid,cashsub,accyear,accmonth,accountsetid,curdirc);
									}
								}
							}
						}
					}
				}
			}
		}
		return cashdm;
	}
	
	/**
	 * count is the row count before appendRow, so it is the index of the new row.
	 */
	protected void Gencashdata(String voucherid,String accountid,String voucherentryid,String curvoucherentryid,String fmid,String amount,String accyear,String accmonth,String accountsetid,int curdirc)
	{
		int count = cashdm.getRowCount();
		cashdm.appendRow();
		String exchange = "";   //取币别对应的汇率
		try {
			exchange = ForeignMoneyService.getExchange(con,fmid);
		} catch (Exception e) {
			logger.error("取币别对应汇率错误");
			e.printStackTrace();
		}   
		// If the rate lookup fails, or the rate is missing or zero, the rate falls back to 1. The
		// foreign amount then equals the base amount, and the division cannot be by zero.
		if(exchange == null || exchange.equals("0") || exchange.equals("") )
	    {
	    	logger.error("取币别对应汇率错误");
	    	exchange = "1";
	    }
		
		// The foreign amount is the base amount divided by the rate at scale 2; for example, 70 at
		// rate 7 gives 10.
		String foramount = DecimalHelper.divide(amount, exchange, 2);
		
		cashdm.setItemValue(count, "VOUCHERID", voucherid);
		cashdm.setItemValue(count, "ACCOUNTID", accountid);
		cashdm.setItemValue(count, "TOVOUCHERDTLID", curvoucherentryid);
		cashdm.setItemValue(count, "FMID", fmid);
		cashdm.setItemValue(count, "AMOUNT", amount );
		cashdm.setItemValue(count, "FORAMOUNT", foramount );
		cashdm.setItemValue(count, "ACCOUNTSETID", accountsetid );
		cashdm.setItemValue(count, "VOUCHERDTLID", voucherentryid );
		cashdm.setItemValue(count, "ACCYEAR",accyear);
		cashdm.setItemValue(count, "accmonth",accmonth);
		// todirc holds the counterpart's direction, not the cash entry's.
		cashdm.setItemValue(count, "todirc", String.valueOf(curdirc));
		cashdm.setItemValue(count, "mainflag", "1");
	}
	
	/**
	 * Returns 2 for credit, 1 for debit and 0 for neither. Credit is checked first, so a filled
	 * credit wins even when debit is also filled.
	 */
	protected int getdirc(String credit,String debit)
	{
		int flag = 0;
		if(credit != null && !credit.equals("") && !credit.equals("0"))
			flag = 2;   //贷方
		else if(debit != null && !debit.equals("") && !debit.equals("0"))
			flag = 1;   //借方
		else
		{
			logger.error("查找凭证分录方向错误");
			flag = 0;
		}
		return flag;
	}
}
