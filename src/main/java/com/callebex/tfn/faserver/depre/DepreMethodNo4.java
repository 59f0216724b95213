/*
 * Computes one period's depreciation by sum-of-the-years'-digits. The yearly rate is the remaining
 * life over the sum of the year numbers; it is applied to originalvalue less estimatevalue and
 * todec and split over the periods. It returns null when no life remains and closes the asset out
 * in its last month. Each year-end period absorbs the rounding left by the earlier periods.
 */
package com.callebex.tfn.faserver.depre;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

import java.sql.Connection;

import org.apache.log4j.Category;

public class DepreMethodNo4 implements DepreIF {
	Category logger = Category.getInstance(this.getClass());
	@Override
	public DepreResult onDepre(Connection con, DBTableModel gdzcdm, int row)
			throws Exception {
		DepreResult result = new DepreResult();
		String originalvalue = gdzcdm.getItemValue(row, "originalvalue");
		String todec = gdzcdm.getItemValue(row, "todec");
		String estimatemonth = gdzcdm.getItemValue(row, "estimatemonth");
		String monthcount  = gdzcdm.getItemValue(row, "monthcount");
		String accountsetid = gdzcdm.getItemValue(row, "accountsetid");
		String periodcnt = DepreService.getPeriodcnt(con, accountsetid);
		String estimateyear = DecimalHelper.divide(estimatemonth, periodcnt, 10);
		String yearcount = DecimalHelper.divide(monthcount,periodcnt,10);

		double count = Double.parseDouble(yearcount);
		count = Math.floor(count);
		// Years already used are rounded down, so the rate stays fixed for a whole year;
		// monthcount 14 with 12 periods gives 1.0.
		yearcount = String.valueOf(count);
		String estimatevalue = gdzcdm.getItemValue(row, "estimatevalue");

		String remainyear = DecimalHelper.sub(estimateyear, yearcount, 10);
		if(DecimalHelper.comparaDecimal(remainyear, "0")<=0){
			//剩余年限小于等于0，不能折旧
			logger.error("固定资产，计提折旧方法4，预计使用年限小于等于已使用年限，不能计提！");
			return null;
		}
		String yearsum = DecimalHelper.divide(DecimalHelper.multi(DecimalHelper.add(estimateyear,
				"1", 0), estimateyear,10), "2", 10);
		// For a 5-year life in its second year, yearsum is (5 + 1) × 5 / 2 = 15 and yearrate is 4
		// / 15.
		String yearrate = DecimalHelper.divide(remainyear, yearsum,10);
		String monthrate = DecimalHelper.divide(yearrate,periodcnt,10);
		String remainmonth = DecimalHelper.sub(estimatemonth, monthcount,0);
		String depre = null;
		if(remainmonth.equals("1")){
			String alreadyvalue = gdzcdm.getItemValue(row, "alreadyvalue");
			depre = DecimalHelper.sub(DecimalHelper.sub(originalvalue, todec, 10),
					DecimalHelper.add(estimatevalue,alreadyvalue,10),2);
		}else {
			String ifint = DecimalHelper.add(monthcount, "1", 0);
			int isint = Integer.parseInt(ifint);
			int small = Integer.parseInt(periodcnt);
			String money = DecimalHelper.sub(DecimalHelper.sub(originalvalue,estimatevalue,10),
					todec,10);
			// monthcount + 1 being divisible by periodcnt marks the year's last period; both
			// values must parse as plain integers.
			if(isint%small==0){
				// 年末期间：全年折旧额减去前面各期已按均值计提的部分
				String yeardeprevalue = DecimalHelper.multi(money,yearrate,2);
				String calsum = null;
				calsum = DecimalHelper.multi(DecimalHelper.divide(yeardeprevalue,periodcnt, 2),
						DecimalHelper.sub(periodcnt, "1", 0), 2);
				// For money 10000 the year's amount is 2666.67 and eleven periods of 222.22 make
				// 2444.42, so this period takes 222.25 and the twelve periods sum to the year's
				// amount.
				depre = DecimalHelper.sub(yeardeprevalue,calsum,2);

			}else{
				depre = DecimalHelper.divide(DecimalHelper.multi(money,yearrate,10),periodcnt,2);
			}
		}
		result.setDepremoney(depre);
		result.setDeprerate(monthrate);
		return result;
	}
}
