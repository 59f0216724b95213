/*
 * Works out the gross profit of each goods row of a bill. bindModel copies header fields into the
 * card and entry rows into the table, turning the tax-inclusive price into a net price.
 * calculateMoney derives net money, asks getCostMoney for a cost from a remote view, and writes
 * cost, profit and an explanation, adding profit into the shared total. A change of billtypes
 * reruns calculateMoney over all rows. onInitController must run first, since it sets the table
 * and card components that every other method uses.
 */
package com.callebex.tfn.sa.sagrofit;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

public class GrofitController extends SmartBaseController {

	protected Cardcomp fcomp = null;
	protected Tablecomp tcomp = null;
	private static final long serialVersionUID = 1L;

	public void onInitController(String compnames) {
		// With a limit of 2, "tbl#card" yields the table name then the card name; a string without
		// "#" has no second element and throws ArrayIndexOutOfBoundsException on the next lines.
		String[] comps = compnames.split("#", 2);
		tcomp = (Tablecomp) compmgr.getComp(comps[0]);
		fcomp = (Cardcomp) compmgr.getComp(comps[1]);
		tcomp.setController(this);
		fcomp.setController(this);
	}

	@Override
	public int onItemchangedAfter(ISppaneComponent eventcomp, int row, String colname,
			String value) {
		// Changing the bill type recalculates every row. total is reset first because
		// calculateMoney adds into it.
		if(colname.equals("billtypes")){
			total = "";
			for(int i=0;i<tcomp.getRowcount();i++){
				calculateMoney(i);
			}
			fcomp.setItemvalue(0, "total", total);
			fcomp.dataChanged();
			tcomp.setRow(0);
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}

	public void bindModel(DBTableModel masterdm, DBTableModel dm) {
		// Bill type starts at "1", which makes getCostMoney use the default cost price.
		fcomp.setItemvalue(0, "billtypes", "1");
		fcomp.setItemvalue(0, "busidate", masterdm.getItemValue(0, "busidate"));
		fcomp.setItemvalue(0, "billno", masterdm.getItemValue(0, "billno"));
		fcomp.setItemvalue(0, "accyear", masterdm.getItemValue(0, "accyear"));
		fcomp.setItemvalue(0, "accmonth", masterdm.getItemValue(0, "accmonth"));
		fcomp.dataChanged();
		// 清空明细
		tcomp.getDbmodel().clearAll();
		total = "";
		for (int i = 0; i < dm.getRowCount(); i++) {
			dm.getItemValue(i, "goodsid");
			String userprice = dm.getItemValue(i, "useprice");
			String taxrate = dm.getItemValue(i, "taxrate");

			// 没有扣税的单价=单价/(1+税率/100)
			taxrate = DecimalHelper.divide(taxrate, "100", 6);
			taxrate = DecimalHelper.add(taxrate, "1", 6);
			// Example: taxrate "13" becomes 0.13, then 1.13; a useprice of 113 divided by 1.13
			// gives 100, kept to 10 decimals.
			userprice = DecimalHelper.divide(userprice, taxrate, 10);

			tcomp.getDbmodel().appendRow();
			tcomp.setItemvalue(i, "goodsname", dm.getItemValue(i, "goodsname"));
			tcomp.setItemvalue(i, "goodsid", dm.getItemValue(i, "goodsid"));
			tcomp.setItemvalue(i, "goodstype", dm.getItemValue(i, "goodstype"));
			tcomp.setItemvalue(i, "goodscode", dm.getItemValue(i, "goodscode"));
			tcomp.setItemvalue(i, "goodsauxname",
					dm.getItemValue(i, "goodsauxname"));
			tcomp.setItemvalue(i, "goodsunit", dm.getItemValue(i, "goodsunit"));
			tcomp.setItemvalue(i, "goodsqty", dm.getItemValue(i, "goodsqty"));
			tcomp.setItemvalue(i, "goodsuseunit", dm.getItemValue(i, "goodsuseunit"));
			tcomp.setItemvalue(i, "goodsuseqty", dm.getItemValue(i, "goodsuseqty"));
			tcomp.setItemvalue(i, "useprice", userprice);
			tcomp.setItemvalue(i, "storeid", dm.getItemValue(i, "storeid"));
			calculateMoney(i);
		}
		fcomp.setItemvalue(0, "total", total);
		fcomp.dataChanged();
	}

	/**
	 * Running sum of row profits as a decimal string, rounded to 2 places. It is reset before each
	 * full pass, and only rows that obtained a cost add to it.
	 */
	String total = "";

	private void calculateMoney(int row) {
		String goodsid = tcomp.getItemvalue(row, "goodsid");
		// Rows without a goods id are skipped, leaving their money columns as they were.
		if (goodsid == null || goodsid.equals("")) {
			return;
		}
		String billtypes = fcomp.getItemvalue(0, "billtypes");
		String accyear = fcomp.getItemvalue(0, "accyear");
		String accmonth = fcomp.getItemvalue(0, "accmonth");
		String goodsqty = tcomp.getItemvalue(row, "goodsqty");
		String storeid = tcomp.getItemvalue(row, "storeid");
		String useprice = tcomp.getItemvalue(row, "useprice");

		// 不含税金额: the price is the use unit's, the cost price a base unit's
		String notaxmoney = DecimalHelper.multi(useprice, tcomp.getItemvalue(row, "goodsuseqty"), 2);
		tcomp.setItemvalue(row, "notaxmoney", notaxmoney);

		String costmoney = getCostMoney(goodsid, goodsqty, billtypes, accyear,
				accmonth, storeid);

		// getCostMoney returns an amount, a message starting with "无法", or "". A message or ""
		// is shown as the explanation and leaves cost and profit blank.
		if (costmoney.length() == 0 || costmoney.startsWith("无法")) {
			// 没有取得数据
			tcomp.setItemvalue(row, "explain", costmoney);
			tcomp.setItemvalue(row, "costmoney", "");
			tcomp.setItemvalue(row, "taxmoney", "");
			tcomp.dataChanged(row);
			return;
		}
		// Example: 300.00 net money minus 240.00 cost gives a profit of 60.00.
		String taxmoney = DecimalHelper.sub(notaxmoney, costmoney, 2);

		// 成本金额
		tcomp.setItemvalue(row, "costmoney", costmoney);

		// 毛利
		tcomp.setItemvalue(row, "taxmoney", taxmoney);
		tcomp.setItemvalue(row, "explain", "");
		total = DecimalHelper.add(total, taxmoney, 2);
		tcomp.dataChanged(row);
	}

	/**
	 * Types "1" and "3" read the default costprice from T_SK_DEF_COST_V by goods. Type "2" reads
	 * t_sk_cost for the card's year and month, and for the store when one is set. The cost is the
	 * price times goodsqty, to 2 places. Any other type, or a failed select, returns "".
	 */
	private String getCostMoney(String goodsid, String goodsqty,
			String billtypes, String accyear, String accmonth, String storeid) {
		String costmoney = "";
		DBTableModel dbmodel = null;
		String costprice = null;
		if ("1".equals(billtypes) || "3".equals(billtypes)) {
			// 取得缺省成本价
			RemoteSelectHelper re = new RemoteSelectHelper("T_SK_DEF_COST_V");
			re.addparam("goodsid", goodsid);
			try {
				dbmodel = re.select();
			} catch (Exception e) {
				return "";
			}
			if (dbmodel == null || dbmodel.getRowCount() == 0) {
				costmoney = "无法取得缺省成本，不能计算毛利";
			} else {
				costprice = dbmodel.getItemValue(0, "costprice");
				if (costprice == null || costprice.equals("")) {
					costmoney = "无法取得缺省成本，不能计算毛利";
				} else {
					costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
				}
			}

		} else if ("2".equals(billtypes)) {

			// 取得该期最近的成本价
			RemoteSelectHelper re = new RemoteSelectHelper("t_sk_cost");
			// The store filter is added only when the row has a store id, so an empty id matches
			// cost rows of every store.
			if(storeid.length()>0){
				re.addparam("storeid", storeid);
			}
			re.addparam("accyear", accyear);
			re.addparam("accmonth", accmonth);
			re.addparam("goodsid", goodsid);
			try {
				dbmodel = re.select();
			} catch (Exception e) {
				return "";
			}
			if (dbmodel == null || dbmodel.getRowCount() == 0) {
				costmoney = "无法取得最近成本，不能计算毛利";
				return costmoney;
			}else if(dbmodel.getRowCount()!= 1){
				//多于1条数据，取平均成本价
				int rows = dbmodel.getRowCount();
				for(int i=0;i<rows;i++){
					String price = dbmodel.getItemValue(i, "costprice");
					costprice  = DecimalHelper.add(price, costprice,10);
				}
				// Several matching rows give an unweighted mean. For example, prices 10 and 12
				// over 2 rows give 11.
				costprice = DecimalHelper.divide(costprice, rows+"", 10);
			}else{
				costprice = dbmodel.getItemValue(0, "costprice");
			}
			// A zero price is treated like a missing one, so no zero cost is used for this type;
			// the default-cost branch has no such check.
			if(DecimalHelper.comparaDecimal(costprice, "0")==0){
				costmoney = "无法取得最近成本，不能计算毛利";
			}else{
				costmoney = DecimalHelper.multi(goodsqty, costprice, 2);
			}
		}
		return costmoney;
	}

	@Override
	public boolean isAuthCheck() {
		return false;
	}

}
