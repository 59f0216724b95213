/*
 * Computes a period's depreciation by units of work. What is left to depreciate (originalvalue
 * less alreadyvalue, todec and estimatevalue) is divided by the work still expected and multiplied
 * by this month's work. The rate is always reported as "0".
 */
package com.callebex.tfn.faserver.depre;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

import java.sql.Connection;

import org.apache.log4j.Category;

public class DepreMethodNo5 implements DepreIF {
	Category logger = Category.getInstance(this.getClass());
	@Override
	public DepreResult onDepre(Connection con, DBTableModel gdzcdm, int row) throws Exception {
		DepreResult result = new DepreResult();
		String originalvalue = gdzcdm.getItemValue(row, "originalvalue");
		String alreadyvalue = gdzcdm.getItemValue(row, "alreadyvalue");
		String todec = gdzcdm.getItemValue(row, "todec");
		String estimatevalue = gdzcdm.getItemValue(row, "estimatevalue");
		String estimatework = gdzcdm.getItemValue(row, "estimatework");
		String alreadywork = gdzcdm.getItemValue(row, "alreadywork");
		String localmonthwork = gdzcdm.getItemValue(row, "localmonthwork");

		String tmpwork = DecimalHelper.sub(estimatework, alreadywork, 6);
		// With no work left the division is skipped and null is returned instead of a result.
		if(DecimalHelper.comparaDecimal(tmpwork, "0")<=0){
			//剩余工作总量小于等于0，不能折旧
			logger.error("固定资产，计提折旧方法5，剩余工作总量小于等于0，不能计提！");
			return null;
		}
		String money = DecimalHelper.sub(DecimalHelper.sub(DecimalHelper.sub(originalvalue,
				alreadyvalue, 10), todec,10), estimatevalue,10);

		// For 8000 left over 4000 units with 300 units this month, the amount is 8000 / 4000 × 300
		// = 600.00.
		String depre = DecimalHelper.multi(DecimalHelper.divide(money, tmpwork, 10), localmonthwork, 2);

		result.setDepremoney(depre);
		result.setDeprerate("0");
		return result;
	}
}
