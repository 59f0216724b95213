/*
 * Computes a tax-exclusive amount by dividing money by one plus the tax rate.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.np.utils.DecimalHelper;

import org.apache.log4j.Category;

public class NotaxCostHelper {
	static Category logger = Category.getInstance(NotaxCostHelper.class);
	/**
	 * 不含税成本计算
	 * @param money
	 * @param taxrate
	 * @return
	 */
	public static String getNotaxtmoney(String money,String taxrate){
		// Here taxrate is a fraction, not a percentage: money 113 with rate 0.13 gives 100.00,
		// rounded to two places.
		String costmoney = DecimalHelper.divide(money,DecimalHelper.add("1",taxrate,10),2);
		
		return costmoney ;
	}
}
