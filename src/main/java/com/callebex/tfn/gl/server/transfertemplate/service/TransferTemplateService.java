/*
 * Static helpers for transfer template rows. checkPeriodRange tests whether the user's accounting
 * month is one of a row's listed periods, and canRemoveZeroEntry tests whether a row's amounts are
 * all zero; both return 0 on a match and -1 otherwise. getTransferEntry and getForeignDbmodel run
 * selects over a connection the caller supplies. getTransDirection maps direction codes to "debit"
 * or "credit". The methods share no state.
 */
package com.callebex.tfn.gl.server.transfertemplate.service;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class TransferTemplateService {

	public static int checkPeriodRange(TUserinfo userinfo, DBTableModel transdm, int row) throws Exception{
		String accmonth = userinfo.getAccmonth();
		String rangeinfo = transdm.getItemValue(row, "rangeinfo");
		// A null or empty rangeinfo means no period is listed, so the check fails before any
		// comparison is made.
		if(rangeinfo==null||rangeinfo.length()==0){
			return -1;
		}
		String[] infos = rangeinfo.split(",");
		for(int i=0;i<infos.length;i++){
			// Each entry is compared with DecimalHelper rather than with string equality. For
			// example, accmonth 3 with rangeinfo "1,3,5" returns 0 at the second entry.
			if(DecimalHelper.comparaDecimal(accmonth, infos[i])==0){
				return 0;
			}
		}
		return -1;
	}
	
	public static DBTableModel getTransferEntry(Connection con,String transferid) throws Exception{
		SqlSelect select = new SqlSelect("t_gl_transfertemplate_dtl");
		select.addSelectcolumn("*");
		select.where("transferid", transferid);
		select.orderAsc("commodityid");
		// Detail rows come back ordered by commodityid, and the select is flagged for update.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}
	
	public static String getTransDirection(String transmode,String accdc,String transdc) throws Exception{
		
		// An explicit transdc of "1" or "2" overrides the derived rule. transdc, accdc and
		// transmode must be non-null because equals is called on each of them.
		if(transdc.equals("1")){
			return "debit";
		}else if(transdc.equals("2")){
			return "credit";
		}
		// 无符号时按照以下规则
		String dc = "";
		// With accdc "1", modes 1, 2 and 5 give debit and modes 3, 4, 6 and 7 give credit. With
		// accdc "2", modes 3, 5, 6 and 7 give debit and modes 1, 2 and 4 give credit. Any other
		// mode returns an empty string. For example, accdc "2" with transmode "4" and transdc "0"
		// gives "credit".
		if(accdc.equals("1")){
			if(transmode.equals("3")){
				dc="credit";
			}else if(transmode.equals("4")){
				dc="credit";
			}else if(transmode.equals("5")){
				dc="debit";
			}else if(transmode.equals("1")){
				dc="debit";
			}else if(transmode.equals("2")){
				dc="debit";
			}else if(transmode.equals("6")){
				dc="credit";
			}else if(transmode.equals("7")){
				dc="credit";
			}
			
		}else if(accdc.equals("2")){
			
			if(transmode.equals("3")){
				dc="debit";
			}else if(transmode.equals("4")){
				dc="credit";
			}else if(transmode.equals("5")){
				dc="debit";
			}else if(transmode.equals("1")){
				dc="credit";
			}else if(transmode.equals("2")){
				dc="credit";
			}else if(transmode.equals("6")){
				dc="debit";
			}else if(transmode.equals("7")){
				dc="debit";
			}
		}else{
			// Any accdc other than "1" or "2" raises this exception, even when transmode is valid.
			throw new Exception("无法识别的科目方向");
		}
		
		return dc;
	}
	
	public static DBTableModel getForeignDbmodel(Connection con,String fmid) throws Exception{
		SqlSelect select = new SqlSelect("pub_formoney");
		select.addSelectcolumn("exchange");
		select.where("fmid", fmid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}
	
	// 金额、外币（isqty时还有数量）都为零时返回0，否则返回-1
	public static int canRemoveZeroEntry(DBTableModel dbmodel,int row,boolean isqty) throws Exception{
		if(isqty){
			String money = dbmodel.getItemValue(row, "money");
			String  fmmoney = dbmodel.getItemValue(row, "fmmoney");
			String qty = dbmodel.getItemValue(row, "qty");
			// With isqty, the quantity must also be zero. For example, money 0, fmmoney 0 and qty
			// 2 returns -1.
			if(DecimalHelper.comparaDecimal(money, "0")==0&&
					DecimalHelper.comparaDecimal(fmmoney, "0")==0&&
					DecimalHelper.comparaDecimal(qty, "0")==0){
				return 0;
			}
			
		}else{
			String money = dbmodel.getItemValue(row, "money");
			String  fmmoney = dbmodel.getItemValue(row, "fmmoney");
			if(DecimalHelper.comparaDecimal(money, "0")==0&&
					DecimalHelper.comparaDecimal(fmmoney, "0")==0){
				return 0;
			}
		}
		return -1;
	}
	
}
