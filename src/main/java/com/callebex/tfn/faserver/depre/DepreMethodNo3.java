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

/**
 * 双倍余额递减法
 */
public class DepreMethodNo3 implements DepreIF {

	/**
	 * Same flow as DepreMethodNo2: formula 1 runs until DepreService.onCheck returns true, then
	 * the card is marked isline 1 and formula 2 is used from then on without asking again.
	 */
	@Override
	public DepreResult onDepre(Connection con, DBTableModel gdzcdm, int row)
			throws Exception {
		DepreResult result = new DepreResult();
		String estimatemonth = gdzcdm.getItemValue(row, "estimatemonth");
		String monthcount  = gdzcdm.getItemValue(row, "monthcount");
		String accountsetid = gdzcdm.getItemValue(row, "accountsetid");
		String periodcnt = DepreService.getPeriodcnt(con, accountsetid);
		String estimateyear = DecimalHelper.divide(estimatemonth, periodcnt, 10);
		String yearcount = DecimalHelper.divide(monthcount,periodcnt,10);
		// With estimatemonth 60 and periodcnt 12, estimateyear is 5, yearrate 0.4 and monthrate
		// about 0.0333333333.
		String yearrate = DecimalHelper.divide("2", DecimalHelper.divide(estimatemonth, periodcnt, 10), 10);
		String monthrate = DecimalHelper.divide(yearrate, periodcnt, 10);
		double alreadyyear = Double.parseDouble(yearcount);
		int nextyear = (int) Math.floor(alreadyyear) + 1;

		String remainyear = DecimalHelper.sub(estimateyear, yearcount,0);

		String cardid = gdzcdm.getItemValue(row, "cardid");
		SqlSelect select = new SqlSelect("T_FA_CARD");
		select.addSelectcolumn("isline");
		select.addSelectcolumn("lineyear");
		select.where.addSubcond(new SqlWheresubcond("cardid", "=", cardid, 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		String isline = "";
		String lineyear = "";
		// A missing card row leaves isline empty, so the asset counts as not switched.
		if (dm != null && dm.getRowCount() > 0) {
			isline = dm.getItemValue(0, "isline");
			lineyear = dm.getItemValue(0, "lineyear");
		}
		String depre = "";
		if (!isline.equals("1")) {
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
				// lineyear is set only while empty, so the first recorded remaining years survive
				// later periods.
				if(lineyear.equals("")||lineyear.length()==0){
					update.addColumnvalue(new SqlUpdateColumnvalue(
							"lineyear",remainyear, 0));
				}
				update.where.addSubcond( new SqlWheresubcond(
						"cardid", "=", cardid, 0));
				SqlapiFactory.getDefault().execUpdate(con,update);
			} else {
				depre = onFormula1(con, gdzcdm, row,estimatemonth);
			}
		} else {
			// 第二种折旧算法
			depre = onFormula2(con, gdzcdm, row);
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
		// monthrate is reported even when formula 2 computed the amount.
		result.setDeprerate(monthrate);
		return result;
	}

	/**
	 * Declining balance: each month takes monthrate of the current net value originalvalue -
	 * alreadyvalue - todec. For example, 6000 × 0.0333333333 = 200.00. estimatevalue is deducted
	 * only in the last month.
	 */
	private String onFormula1(Connection con, DBTableModel gdzcdm, int row,
			String estimatemonth)
			throws Exception {
		String accountsetid = gdzcdm.getItemValue(row, "accountsetid");
		String periodcnt = DepreService.getPeriodcnt(con, accountsetid);
		String yearrate = DecimalHelper.divide("2", DecimalHelper.divide(estimatemonth, periodcnt, 10), 10);
		String monthrate = DecimalHelper.divide(yearrate, periodcnt, 10);
		String originalvalue = gdzcdm.getItemValue(row, "originalvalue");
		String todec = gdzcdm.getItemValue(row, "todec");
		String alreadyvalue = gdzcdm.getItemValue(row, "alreadyvalue");
		String monthcount  = gdzcdm.getItemValue(row, "monthcount");
		String depre = null;
		String remainmonth = DecimalHelper.sub(estimatemonth, monthcount,0);
		String money =DecimalHelper.sub(DecimalHelper.sub(originalvalue, alreadyvalue,10), todec,10);

		// With one month left, the remainder down to estimatevalue is taken, so the total ends at
		// originalvalue minus todec and estimatevalue, as in formula 2.
		if(remainmonth.equals("1")){
			String estimatevalue = gdzcdm.getItemValue(row, "estimatevalue");
			depre = DecimalHelper.sub(DecimalHelper.sub(originalvalue,todec,10),DecimalHelper.add(estimatevalue,alreadyvalue,10),2);
		}else {
			depre = DecimalHelper.multi(money,monthrate,2);
		}
		return depre;
	}

	/**
	 * Spreads the value left after alreadyvalue, todec and estimatevalue evenly over the remaining
	 * months, and the last month takes all of it. estimatemonth must exceed monthcount, or the
	 * divisor is 0.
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
		if(remainmonth.equals("1")){
			depre = DecimalHelper.sub(DecimalHelper.sub(originalvalue,alreadyvalue,2),
					DecimalHelper.add(todec,estimatevalue,2),2);
		}else{
			depre = DecimalHelper.divide(money,DecimalHelper.sub(estimatemonth,monthcount,0),2);
		}

		return depre;
	}
}
