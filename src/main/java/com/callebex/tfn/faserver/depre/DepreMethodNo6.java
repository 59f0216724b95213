/*
 * Computes a straight-line period amount from the original value: originalvalue less
 * estimatevalue, divided over the whole estimatemonth. The last month takes whatever remains.
 * todec is not used, and no rate is set on the result.
 */
package com.callebex.tfn.faserver.depre;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

import java.sql.Connection;

import org.apache.log4j.Category;

public class DepreMethodNo6 implements DepreIF {
	Category logger = Category.getInstance(this.getClass());
	@Override
	public DepreResult onDepre(Connection con, DBTableModel gdzcdm, int row)
			throws Exception {
		DepreResult result = new DepreResult();
		String originalvalue = gdzcdm.getItemValue(row, "originalvalue");
		String estimatevalue = gdzcdm.getItemValue(row, "estimatevalue");
		String estimatemonth = gdzcdm.getItemValue(row, "estimatemonth");
		if(DecimalHelper.comparaDecimal(estimatemonth, "0")<=0){
			//预计使用月数小于等于0，不能折旧
			logger.error("计提折旧，平均年限法(基于原值)，预计使用月小于等于0，不能折旧。");
			return null;
		}
		String monthcount = gdzcdm.getItemValue(row, "monthcount");
		String remainmonth = DecimalHelper.sub(estimatemonth, monthcount,0);
		String depremoney = null;
		// In the last month the amount is originalvalue - (estimatevalue + alreadyvalue), so the
		// total reaches originalvalue less estimatevalue despite per-period rounding.
		if(remainmonth.equals("1")){
			String alreadyvalue = gdzcdm.getItemValue(row, "alreadyvalue");
			depremoney = DecimalHelper.sub(originalvalue,
					DecimalHelper.add(estimatevalue,alreadyvalue,10),2);
		}else {
			String money = DecimalHelper.sub(originalvalue, estimatevalue,10);
			// This divides by the full life, not by the months left: 12000 - 600 over 60 months is
			// 190.00 in every period.
			depremoney = DecimalHelper.divide(money, estimatemonth, 2);
		}
		result.setDepremoney(depremoney);
		return result;
	}
}
