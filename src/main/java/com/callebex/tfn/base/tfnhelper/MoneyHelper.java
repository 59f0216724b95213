/*
 * Fills a row's money, cost, tax and foreign-currency columns from its tax-inclusive price,
 * quantity and tax rate. Every output column is reset first; then only those whose inputs exist
 * are recomputed.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.np.utils.DecimalHelper;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class MoneyHelper {

	/**
	 * 计算金额
	 * 金额= 数量*单价
	 * 如果税率存在：
	 * 成本金额 = 金额/（1+税率）
	 * 单位成本 = 成本金额 / 数量
	 * 税额 =   金额-成本金额
	 * @param comp
	 * @param row
	 * @param exchange
	 */
	public static void calculateMoney(ISppaneComponent comp,int row,String exchange){
		String taxrate = comp.getDbmodel().getItemValue(row,"taxrate");
		String useprice = comp.getDbmodel().getItemValue(row,"useprice");
		String goodsqty = comp.getDbmodel().getItemValue(row,"goodsuseqty");
		//先清空各个值
		comp.getDbmodel().setItemValue(row,"money", "");
		comp.getDbmodel().setItemValue(row,"taxmoney", "");
		comp.getDbmodel().setItemValue(row,"costprice", "");
		comp.getDbmodel().setItemValue(row,"costmoney", "");
		comp.getDbmodel().setItemValue(row,"curunitprice", "");
		comp.getDbmodel().setItemValue(row,"curtotalmoney", "");
		comp.getDbmodel().setItemValue(row,"curtaxmoney", "");
		if (useprice==null||goodsqty==null){
			return;
		}
		if (goodsqty.equals("")||useprice.equals("")){
			return;
		}
		String money = DecimalHelper.multi(useprice,goodsqty,6);
		comp.getDbmodel().setItemValue(row,"money", money);
		
		if (taxrate!=null && !taxrate.equals("")){
			//成本金额 = 金额/（1+税率）
			taxrate = (Double.parseDouble(taxrate)*0.01+1)+"";
			String costmoney = DecimalHelper.divide(money,taxrate,6);
			comp.getDbmodel().setItemValue(row,"costmoney", costmoney);
			
			//单位成本 = 成本金额/数量
			String costprice = DecimalHelper.divide(costmoney,goodsqty,6);
			comp.getDbmodel().setItemValue(row,"costprice", costprice);
			
			//税额 = 金额-成本金额
			String taxmoney = DecimalHelper.sub(money,costmoney,6);
			comp.getDbmodel().setItemValue(row,"taxmoney", taxmoney);
			
			// Currency columns are filled only when both the tax rate and exchange are present;
			// each one divides the local value by exchange.
			if (exchange!=null && !exchange.equals("")){
				String curtaxmoney= DecimalHelper.divide(taxmoney,exchange,6);
				comp.getDbmodel().setItemValue(row,"curtaxmoney", curtaxmoney);
				String curunitprice =DecimalHelper.divide(useprice,exchange,6);
				comp.getDbmodel().setItemValue(row,"curunitprice", curunitprice);
				String curtotalmoney= DecimalHelper.divide(money,exchange,6);
				comp.getDbmodel().setItemValue(row,"curtotalmoney", curtotalmoney);
			}	
		}
	}
}
