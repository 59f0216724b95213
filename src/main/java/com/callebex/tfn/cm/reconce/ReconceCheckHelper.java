/*
 * Provides static helpers for the balance check: totalling open items of a journal or statement
 * model, looking up an account's standard, and comparing the two net amounts.
 */
package com.callebex.tfn.cm.reconce;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;

public class ReconceCheckHelper {
	
	/**
	 * 获取借方贷方合计
	 * 
	 * @param dbmodel
	 * @return
	 */
	public static String[] getReconceSum(DBTableModel dbmodel){
		String debitsum = "";
		String creditsum = "";
		String verifinum = "";
		String verififlag = "";
		for(int row = 0;row<dbmodel.getRowCount();row++){
			verifinum = dbmodel.getItemValue(row, "verifinum");
			if(verifinum.length()<=0){
				verififlag = dbmodel.getItemValue(row, "verififlag");
				if(verififlag.equals("1")){
					debitsum = DecimalHelper.add(debitsum, dbmodel.getItemValue(row, "fmdebit"),2);
					creditsum = DecimalHelper.add(creditsum, dbmodel.getItemValue(row, "fmcredit"),2);
				}
			}
		}
		return new String[]{debitsum,creditsum};
	}
	/**
	 * 获取当前科目性质
	 * @return
	 */
	public static String getAccstandard(String cashaccid){
		if(cashaccid == null || cashaccid.length() == 0){
			return "2";
		}
		
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_cashacc");
		rsh.addparam("cashaccid", cashaccid);
		DBTableModel dm = null;
		try{
			dm = rsh.select();
		}catch(Exception e){
			e.printStackTrace();
		}
		if(dm != null && dm.getRowCount() != 0){
			return dm.getItemValue(0, "standard");
		}else{
			return "2";
		}
	}
	
	/**
	 * 平衡检查
	 * 
	 * @return
	 */
	public static boolean onCheckBalance(String[] journalvalues,String[] statsvalues,String standard){
		
		String jsum = DecimalHelper.sub(journalvalues[0], journalvalues[1], 2);
		String ssum = DecimalHelper.sub(statsvalues[0], statsvalues[1], 2);
		//科目性质为2时，对账单借贷方向反过来
		if(standard.equals("2")){
			ssum = DecimalHelper.sub(statsvalues[1], statsvalues[0], 2);
		}
		if(DecimalHelper.comparaDecimal(ssum, jsum)!=0){
			return false;
		}else{
			return true;
		}		
	} 
}
