/*
 * Computes one period's depreciation for an asset row by double-declining balance, using a yearly
 * rate of 2 over the life in years. The returned month rate is that yearly rate divided by the
 * account set's periods per year. onDepre reads the card's isline and lineyear from T_FA_CARD. If
 * isline is already "1", or DepreService.onCheck approves a switch, onFormula2 spreads what is
 * left evenly over the remaining months, and the card is marked so later runs take that branch
 * while isline stays "1". Otherwise onFormula1 applies the declining balance.
 */
package com.callebex.tfn.faserver.depre;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class DepreMethodNo2 implements DepreIF {

	@Override
	public DepreResult onDepre(Connection con, DBTableModel gdzcdm, int row)
			throws Exception {
		DepreResult result = new DepreResult();
		String estimatemonth = gdzcdm.getItemValue(row, "estimatemonth");
		String monthcount  = gdzcdm.getItemValue(row, "monthcount");
		String accountsetid = gdzcdm.getItemValue(row, "accountsetid");
		String periodcnt = DepreService.getPeriodcnt(con, accountsetid);
		// With estimatemonth 60 and 12 periods, estimateyear is 5, yearrate is 2 / 5 = 0.4 and
		// monthrate is 0.0333333333. A monthcount of 26 gives yearcount 2.1666666667 and nextyear
		// 3, the year now being depreciated.
		String estimateyear = DecimalHelper.divide(estimatemonth, periodcnt, 10);
		String yearcount = DecimalHelper.divide(monthcount,periodcnt,10);
		double alreadyyear = Double.parseDouble(yearcount);
		int nextyear = (int) Math.floor(alreadyyear) + 1;
		String yearrate = DecimalHelper.divide("2", estimateyear, 10);
		String monthrate = DecimalHelper.divide(yearrate, periodcnt, 10);

		// This is the remaining life in years, kept to 0 decimal places. It is only stored on the
		// card as lineyear and never enters the amount.
		String remainyear = DecimalHelper.sub(estimateyear, yearcount,0);

		String cardid = gdzcdm.getItemValue(row, "cardid");
		SqlSelect select = new SqlSelect("T_FA_CARD");
		select.addSelectcolumn("isline");
		select.addSelectcolumn("lineyear");
		select.where.addSubcond(new SqlWheresubcond("cardid", "=", cardid, 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// These empty defaults make a card with no T_FA_CARD row count as not yet switched and as
		// having no lineyear.
		String isline = "";
		String lineyear = "";
		if (dm != null && dm.getRowCount() > 0) {
			isline = dm.getItemValue(0, "isline");
			lineyear = dm.getItemValue(0, "lineyear");
		}
		String depre = "";
		if (!isline.equals("1")) {
			// onCheck decides for year nextyear whether to leave the declining balance. A true
			// result makes this period the first one on the even spread.
			boolean secondmethod = DepreService.onCheck( gdzcdm ,row,con,
					accountsetid,nextyear);
			if (secondmethod) {
				depre = onFormula2(con, gdzcdm, row);
				// 改用第二种折旧算法，并在卡片上标记
				SqlUpdate update = null;
				update = new SqlUpdate();
				update.table = new SqlTable("T_FA_CARD");
				update.addColumnvalue(new SqlUpdateColumnvalue(
						"isline", "1", 0));
				// lineyear is written only when the card has none, so the remaining life recorded
				// at the first switch is kept on later runs.
				if(lineyear.equals("")||lineyear.length()==0){
					update.addColumnvalue(new SqlUpdateColumnvalue(
							"lineyear",remainyear, 0));
				}
				update.where.addSubcond( new SqlWheresubcond(
						"cardid", "=", cardid, 0));
				SqlapiFactory.getDefault().execUpdate(con,update);
			} else {
				depre = onFormula1(con, gdzcdm, row, estimatemonth, nextyear);
			}
		} else {
			// 第二种折旧算法
			depre = onFormula2(con, gdzcdm, row);
			// A card that was switched earlier but lacks lineyear gets it filled in here, with the
			// remaining life as of this period.
			if(lineyear.equals("")||lineyear.length()==0){
				SqlUpdate update = null;
				update = new SqlUpdate();
				update.table = new SqlTable("T_FA_CARD");
				update.addColumnvalue(new SqlUpdateColumnvalue(
						"lineyear",remainyear, 0));
				update.where.addSubcond(new SqlWheresubcond(
						"cardid", "=", cardid, 0));
				SqlapiFactory.getDefault().execUpdate(con,update);
			}
		}
		result.setDepremoney(depre);
		// monthrate is the declining-balance rate whichever formula produced the amount.
		result.setDeprerate(monthrate);
		return result;
	}

	/**
	 * Monthly amount from the balance at the start of year nextyear, which is originalvalue times
	 * (1 - yearrate) to the power nextyear - 1. For 10000 at rate 0.4 in year 3: 10000 × 0.6² =
	 * 3600, then 3600 × 0.4 / 12 (the periods of a year) = 120.00. (1 - yearrate) is cut to 2
	 * places before the power.
	 */
	private String onFormula1(Connection con, DBTableModel gdzcdm, int row,
			String estimatemonth,int nextyear)
			throws Exception {
		String accountsetid = gdzcdm.getItemValue(row, "accountsetid");
		String periodcnt = DepreService.getPeriodcnt(con, accountsetid);
		// This is the same rate as yearrate in onDepre, recomputed from the row, for example 2 /
		// (60 / 12) = 0.4.
		String yearrate = DecimalHelper.divide("2", DecimalHelper.divide(estimatemonth, periodcnt, 10), 10);

		String originalvalue = gdzcdm.getItemValue(row, "originalvalue");
		String monthcount  = gdzcdm.getItemValue(row, "monthcount");
		String depre = null;
		// The last-month branch below runs only when this whole-month difference comes back as
		// exactly the string "1".
		String remainmonth = DecimalHelper.sub(estimatemonth, monthcount,0);
		String money = DecimalHelper.multi(originalvalue,String.valueOf(Math.pow(Double.parseDouble(DecimalHelper.sub("1", yearrate, 2)), nextyear-1)),2);


		// In the last month all that is left down to estimatevalue is taken, so the total ends at
		// originalvalue minus todec and estimatevalue, as in formula 2.
		if(remainmonth.equals("1")){
			String todec = gdzcdm.getItemValue(row, "todec");
			String alreadyvalue = gdzcdm.getItemValue(row, "alreadyvalue");
			String estimatevalue = gdzcdm.getItemValue(row, "estimatevalue");
			depre = DecimalHelper.sub(DecimalHelper.sub(originalvalue,todec,10),DecimalHelper.add(estimatevalue,alreadyvalue,10),2);
		}else {
			depre = DecimalHelper.divide(DecimalHelper.multi(money,yearrate,10), periodcnt, 2);
		}
		return depre;
	}

	/**
	 * Spreads what is left evenly over the remaining months: (originalvalue - alreadyvalue) -
	 * (todec + estimatevalue), divided by estimatemonth - monthcount. For 10000 - 6400 - (0 + 400)
	 * = 3200 over 60 - 44 = 16 months, each period is 200.00.
	 */
	private String onFormula2(Connection con, DBTableModel gdzcdm, int row)
			throws Exception {
		String originalvalue = gdzcdm.getItemValue(row, "originalvalue");
		String todec = gdzcdm.getItemValue(row, "todec");
		String alreadyvalue = gdzcdm.getItemValue(row, "alreadyvalue");
		String estimatevalue = gdzcdm.getItemValue(row, "estimatevalue");
		String estimatemonth = gdzcdm.getItemValue(row,"estimatemonth");
		String monthcount = gdzcdm.getItemValue(row,"monthcount");

		String money = DecimalHelper.sub(DecimalHelper.sub(originalvalue,alreadyvalue,2),
				DecimalHelper.add(todec,estimatevalue,2),2);
		String remainmonth = DecimalHelper.sub(estimatemonth, monthcount,0);
		String depre = null;
		// With one month left the full remainder is taken directly, which equals the divided
		// amount without doing the division.
		if(remainmonth.equals("1")){
			depre = DecimalHelper.sub(DecimalHelper.sub(originalvalue,alreadyvalue,2),
					DecimalHelper.add(todec,estimatevalue,2),2);
		}else{
			depre = DecimalHelper.divide(money,DecimalHelper.sub(estimatemonth,monthcount,0),2);
		}

		return depre;
	}
}
