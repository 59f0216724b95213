/*
 * Straight-line depreciation based on net value: the remaining depreciable amount is spread evenly
 * over the remaining months. The result carries the monthly amount rounded to 2 places and a rate
 * of "0". It returns null when no months remain.
 */
package com.callebex.tfn.faserver.depre;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

import java.sql.Connection;

import org.apache.log4j.Category;

public class DepreMethodNo1 implements DepreIF {
	Category logger=Category.getInstance(this.getClass());
	
	@Override
	public DepreResult onDepre(Connection con,DBTableModel gdzcdm,int row) throws Exception {
		//采用当月折旧=（原值-累计折旧-已计提折旧-预留价值）/（预计使用月份-当前月份）
		DepreResult result=new DepreResult();
		
		String originalvalue=gdzcdm.getItemValue(row, "originalvalue");//原值
		String alreadyvalue=gdzcdm.getItemValue(row, "alreadyvalue");//累计折旧
		String todec=gdzcdm.getItemValue(row, "todec");//已计提折旧
		String estimatemonth=gdzcdm.getItemValue(row, "estimatemonth");//预计使用月份
		String monthcount=gdzcdm.getItemValue(row, "monthcount");//使用月份
		String estimatevalue=gdzcdm.getItemValue(row, "estimatevalue");//预留价值
		
		String money=DecimalHelper.sub(DecimalHelper.sub(DecimalHelper.sub(originalvalue, alreadyvalue,10),todec,10),estimatevalue,10);
		String cnt=DecimalHelper.sub(estimatemonth, monthcount,0);
		// Example: originalvalue 12000, alreadyvalue 2000, todec 0, estimatevalue 400,
		// estimatemonth 60 and monthcount 12 give money 9600 and cnt 48, so depre is 200.00. If
		// cnt is 0 or below, null is returned and the caller must handle it.
		if(DecimalHelper.comparaDecimal(cnt, "0")<=0){
			logger.error("计提折旧，平均年限法(基于净值)，剩余使用期间小于等于0，不能折旧。");
			return null;
		}
		String depre=DecimalHelper.divide(money, cnt, 2);
		result.setDepremoney(depre);
		result.setDeprerate("0");
		return result;
	}
}
