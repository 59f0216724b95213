/*
 * Looks up rows through each model's search index and uses the first match. Without a match, the
 * account lookup returns the given id unchanged and the direction lookup returns "".
 */
package com.callebex.tfn.gl.client.book.multiplebook;

import com.callebex.np.gui.control.DBTableModel;

/**
 * 多栏账辅助方法类
 */
public class MultBookEditHelper {
	
	//获取原始科目对应的多栏账科目编码
	public static String getAccountid(DBTableModel tmpdb, String accountid) {
		int[] frs = tmpdb.searchByindex(new String[]{accountid});
		if(frs==null || frs.length==0) return accountid;
		int fr = frs[0];
		return tmpdb.getItemValue(fr, "zzaccid");
	}
	
	//获取多栏帐项目金额方向 1-借 -1-贷
	public static String getMultDirection(DBTableModel itemdb, String itemid) {
		int[] frs = itemdb.searchByindex(new String[]{itemid});
		if(frs==null || frs.length==0) return "";
		int fr = frs[0];
		return itemdb.getItemValue(fr, "direction");
	}
	
}
