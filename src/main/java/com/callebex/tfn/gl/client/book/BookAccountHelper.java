/*
 * Static helpers that roll detail ledger rows up into rows for their ancestor accounts. Ancestry
 * is found from dot-separated account codes. getAccountDbmodel collects the ancestor account rows.
 * addZZAccount appends a copy of a book row that carries one ancestor's account columns.
 * updataZZAccount then adds a detail row's amounts and quantities into that ancestor row. The
 * money column names below are base names, completed by appending a currency id.
 */
package com.callebex.tfn.gl.client.book;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

/**
 * 账簿账户辅助类
 */
public class BookAccountHelper {

	/**
	 * Account attributes that addZZAccount copies from the ancestor row over the copied book row.
	 */
	static String[] cols=new String[]{"accountid","accountcode","accountname",
			"accountstage","usestatus","isleaf","direction"};
	/**
	 * Period and year-to-date amounts, which are summed as they are whatever the direction.
	 */
	static String[] moneycols=new String[]{"debit","urdebit","credit",
			"urcredit","ytddebit","ytdurdebit","ytdcredit","ytdurcredit"};
	static String[] qtycols=new String[]{"debitqty","urdebitqty","creditqty",
			"urcreditqty","ytddebitqty","ytdurdebitqty","ytdcreditqty","ytdurcreditqty"};
	/**
	 * Opening balances, which are negated before summing when the detail and ancestor directions
	 * differ.
	 */
	static String[] dcmoneycols=new String[]{"beginbalance","urbeginbalance"};
	static String[] dcqtycols=new String[]{"beginqty","urbeginqty"};
	
	/**
	 * 取所有上级帐户
	 */
	public static DBTableModel getAccountDbmodel(DBTableModel accdb,String accountcode){
		DBTableModel zzaccdm=accdb.copyStruct();
		String[] accidx=new String[]{"accountcode"};
		// This builds an index on accountcode in the caller's table itself, not in the copy.
		accdb.createIndex(accidx);
		String idx[]=new String[1];
		int[] frs=null;
		String zzaccountcode="";
		String[] accsplit=accountcode.split("\\.");
		// The last segment is excluded, so the account itself is not returned. For "1001.01.03"
		// the codes looked up are "1001" and then "1001.01", and the result rows keep that
		// top-down order.
		for (int i=0;i<accsplit.length-1;i++ ){
			if (zzaccountcode!=null && zzaccountcode.length()!=0){
				zzaccountcode+="."+accsplit[i];
			} else {
				zzaccountcode=accsplit[i];
			}
			idx[0]=zzaccountcode;
			frs=accdb.searchByindex(idx);
			// A prefix code with no matching account is skipped, and only the first match of a
			// code is used.
			if (frs!=null && frs.length!=0){
				int fr=frs[0];
				if (fr>=0) {
					int nr=zzaccdm.getRowCount();
					zzaccdm.appendRow();
					zzaccdm.bindDbmodel(accdb, fr, nr);
				}				
			}
		}
		return zzaccdm;
	}
	/**
	 * 根据传入的行填充账簿的账户
	 */
	public static int addZZAccount(DBTableModel bookdb,int row,
			DBTableModel zzaccountdb,int zzaccrow){
		int nr=bookdb.getRowCount();
		bookdb.appendRow();
		// The new row is first bound to the given row of the same table. The account columns are
		// then overwritten from the ancestor row. The index of the new row is returned.
		bookdb.bindDbmodel(bookdb, row, nr);
		for (int i=0;i<cols.length;i++){
			bookdb.setItemValue(nr, cols[i], zzaccountdb.getItemValue(zzaccrow, cols[i]));
		}
		return nr;
	}
	/**
	 * 将明细行的金额和数量累加到上级账户行
	 * @param bookdb 账簿表
	 * @param inputfmid 输入的币种ID
	 * @param isqty 账簿表是否有数量列
	 * @param scale 数量小数位数
	 * @param fromrow 来源行
	 * @param torow 目标行
	 * @param allid 全部币种的ID
	 */
	public static void updataZZAccount(DBTableModel bookdb,String inputfmid,boolean isqty,int scale,
			int fromrow,int torow,String allid,String comid,String curid,DBTableModel fmdm_com){
		String zzdc=bookdb.getItemValue(torow, "direction");
		String mxdc=bookdb.getItemValue(fromrow, "direction");
		boolean isanti= false;
		// Directions are compared as plain strings, and any difference counts as opposite.
		if (!zzdc.equals(mxdc)){
			// 如果明细与总账方向不相同说明方向相反
			isanti=true;
		} 
		String tmp="";
		// When the input currency is the all-currencies id, every currency row in fmdm_com is
		// processed. Its fmid is used as the column suffix, and values are summed at 2 decimals.
		if (inputfmid.equals(allid)){
			//级别全程
			String fmid="";
			// 遍历所有外币
			for (int r=0;r<fmdm_com.getRowCount();r++){
				//取外币id
				fmid=fmdm_com.getItemValue(r, "fmid");
				for (int i=0;i<moneycols.length;i++){
					tmp=bookdb.getItemValue(fromrow,moneycols[i]+fmid);
					bookdb.setItemValue(torow,moneycols[i]+fmid, DecimalHelper.add(bookdb.getItemValue(torow,moneycols[i]+fmid),tmp,2));
				}
				for (int i=0;i<dcmoneycols.length;i++){
					tmp=bookdb.getItemValue(fromrow,dcmoneycols[i]+fmid);
					if (isanti){
						// The sign is flipped by computing 0 minus the value, so 150.00 becomes
						// -150.00.
						tmp=DecimalHelper.sub("0", tmp, 2);
					}
					bookdb.setItemValue(torow,dcmoneycols[i]+fmid, DecimalHelper.add(bookdb.getItemValue(torow,dcmoneycols[i]+fmid),tmp,2));
				}				
			}		
		} else {
			for (int i=0;i<moneycols.length;i++){
				// These two guards prevent double counting. If inputfmid equals comid, only the
				// comid columns are added, once. If it equals curid, only the inputfmid columns
				// are added. Otherwise both sets are added.
				if (!inputfmid.equals(comid)){
					tmp=bookdb.getItemValue(fromrow,moneycols[i]+inputfmid);
					bookdb.setItemValue(torow,moneycols[i]+inputfmid, DecimalHelper.add(bookdb.getItemValue(torow,moneycols[i]+inputfmid),tmp,2));				
				}
				if (!inputfmid.equals(curid)){
					tmp=bookdb.getItemValue(fromrow,moneycols[i]+comid);
					bookdb.setItemValue(torow,moneycols[i]+comid, DecimalHelper.add(bookdb.getItemValue(torow,moneycols[i]+comid),tmp,2));					
				}
			}
			for (int i=0;i<dcmoneycols.length;i++){
				if (!inputfmid.equals(comid)){
					tmp=bookdb.getItemValue(fromrow,dcmoneycols[i]+inputfmid);
					if (isanti){
						tmp=DecimalHelper.sub("0", tmp, 2);
					}
					bookdb.setItemValue(torow,dcmoneycols[i]+inputfmid, DecimalHelper.add(bookdb.getItemValue(torow,dcmoneycols[i]+inputfmid),tmp,2));					
				}
				if (!inputfmid.equals(curid)){
					tmp=bookdb.getItemValue(fromrow,dcmoneycols[i]+comid);
					if (isanti){
						tmp=DecimalHelper.sub("0", tmp, 2);
					}
					bookdb.setItemValue(torow,dcmoneycols[i]+comid, DecimalHelper.add(bookdb.getItemValue(torow,dcmoneycols[i]+comid),tmp,2));					
				}
			}							
		}
		// Quantity columns have no currency suffix and use the caller's scale instead of 2.
		if (isqty){
			for (int i=0;i<qtycols.length;i++){
				tmp=bookdb.getItemValue(fromrow,qtycols[i]);
				bookdb.setItemValue(torow,qtycols[i], DecimalHelper.add(bookdb.getItemValue(torow,qtycols[i]),tmp,scale));
			}
			for (int i=0;i<dcqtycols.length;i++){
				tmp=bookdb.getItemValue(fromrow,dcqtycols[i]);
				if (isanti){
					tmp=DecimalHelper.sub("0", tmp, scale);
				}
				bookdb.setItemValue(torow,dcqtycols[i], DecimalHelper.add(bookdb.getItemValue(torow,dcqtycols[i]),tmp,scale));
			}
		}
	}	
}
