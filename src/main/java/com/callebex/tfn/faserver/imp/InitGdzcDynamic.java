/*
 * Validates fixed-asset cards after import and completes them with derived values. onAfterCheck
 * locks the card rows for the given id and checks each row: required columns, non-negative
 * amounts, net value against residual value, and service life or workload. It also checks that the
 * asset code is unique in the account set and that the department shares add up to 100. It then
 * writes the derived amounts and a department summary back to the card, updates the class row and
 * hands the card to GdzcProc.onSynGdzc. onBeforeCheck rejects the save once GdzcService reports
 * the opening balances as closed. Each failure is thrown as an Exception carrying a user message,
 * and nothing here commits or rolls back the connection.
 */
package com.callebex.tfn.faserver.imp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.gdzc.GdzcProc;
import com.callebex.tfn.faserver.gdzc.GdzcService;
import com.callebex.tfnserver.baseimpexp.dynamicclass.DynamicBaseFaced;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

public class InitGdzcDynamic extends DynamicBaseFaced {
	
	Category logger = Category.getInstance(InitGdzcDynamic.class);

	private static InitGdzcDynamic initgdzcdynamic;

	/**
	 * Lazily creates one shared instance on the first call and returns that same object on every
	 * later call.
	 */
	public static InitGdzcDynamic getInstance() {

		if (initgdzcdynamic == null) {

			initgdzcdynamic = new InitGdzcDynamic();

		}

		return initgdzcdynamic;

	}

	/**
	 * Here pkid is matched against t_fa_card.cardid, so every row under that id is processed in
	 * turn; when no row is found the method returns without error.
	 */
	@Override

	public void onAfterCheck(Connection con, String pkid, TUserinfo userinfo,

			HashMap<String, String> pair) throws Exception {

		SqlSelect select = new SqlSelect("t_fa_card");

		select.addSelectcolumn("*");

		select.where("cardid", pkid);

		// Selecting FOR UPDATE locks the fetched card rows, so other writers to them wait until
		// the connection's transaction ends.
		select.setForupdate(true);

		DBTableModel dm = SqlExecHelper.doSelect(con, select);

		if (dm == null || dm.getRowCount() == 0)
			return;

		// One GdzcProc serves every row of the loop.
		GdzcProc proc = new GdzcProc();
		
		// cols and colsname are parallel arrays, and index j of one labels index j of the other.
		// Keep both in the same order and length, or messages name the wrong column or the lookup
		// overruns colsname.
		String[] cols = {"classid","gdzcname","changetypeid",
				"depremethodid","originalvalue","alreadyvalue",
				"remainrate","estimatemonth","monthcount",
				"startdate","gdzcaccountid","depreaccountid"};
		
		String[] colsname = {"资产类别","资产名称","变动方式","折旧方法",
				"原值", "累计折旧","净残值率","预计使用月","已计提月",
				"入账日期","固定资产科目","累计折旧科目"};
		// These hold the current row's values and are overwritten on each pass of the loop.
		String cardid ="";
		String depremethodid = "";
		String estimatework = "";
		String alreadywork = "";
		String originalvalue = "";
		String remainrate = "";
		String alreadyvalue = "";
		String todec = "";
		String estimatemonth = "";
		String monthcount = "";
		String localmonthwork ="";
		String netmoney = "";
		String netvalue = "";
		String estimatevalue = "";

		for (int i = 0; i < dm.getRowCount(); i++) {

			for(int j=0;j<cols.length ;j++){
				// A required column fails only when it is the empty string, and the message gives
				// a 1-based row number, so the first row (i = 0) is reported as row 1.
				if(dm.getItemValue(i, cols[j]).equals("")){
					throw new Exception("第"+(i+1)+"行 的"+colsname[j]+"为空,导入失败！");
				}
			}
			cardid = dm.getItemValue(i, "cardid");
			depremethodid = dm.getItemValue(i, "depremethodid");
			 estimatework = dm.getItemValue(i,"estimatework");
			 alreadywork = dm.getItemValue(i,"alreadywork");
             originalvalue = dm.getItemValue(i,"originalvalue");
             remainrate = dm.getItemValue(i,"remainrate");
			alreadyvalue=dm.getItemValue(i,"alreadyvalue");
			todec = dm.getItemValue(i,"todec");
			// comparaDecimal returns a negative number when its first argument is smaller, so zero
			// passes and only values below zero are rejected.
			if(DecimalHelper.comparaDecimal(originalvalue, "0")<0)
					throw new Exception("第"+(i+1)+"行 的原值不能为负数,导入失败！");
			if(DecimalHelper.comparaDecimal(alreadyvalue, "0")<0)
				throw new Exception("第"+(i+1)+"行 的累计折旧不能为负数,导入失败！");
			// todec and localmonthwork are optional, and they are sign-checked only when present.
			if(!todec.equals("")){
				if(DecimalHelper.comparaDecimal(todec, "0")<0)
					throw new Exception("第"+(i+1)+"行 的减值准备不能为负数,导入失败！");
			}
			if(DecimalHelper.comparaDecimal(remainrate, "0")<0)
				throw new Exception("第"+(i+1)+"行 的净残值率不能为负数,导入失败！");
			estimatemonth = dm.getItemValue(i, "estimatemonth");
			monthcount = dm.getItemValue(i, "monthcount");
			if(DecimalHelper.comparaDecimal(estimatemonth, "0")<0)
				throw new Exception("第"+(i+1)+"行 的预计使用月不能为负数,导入失败！");
			if(DecimalHelper.comparaDecimal(monthcount, "0")<0)
				throw new Exception("第"+(i+1)+"行 的已计提月不能为负数,导入失败！");
			localmonthwork  = dm.getItemValue(i, "localmonthwork");
			if(!localmonthwork.equals("")){
				if(DecimalHelper.comparaDecimal(localmonthwork, "0")<0)
					throw new Exception("第"+(i+1)+"行 的本月工作量不能为负数,导入失败！");
			}
			// netmoney is original minus accumulated minus todec, and netvalue omits todec; both
			// round to 2 places. For example, 1000, 300 and 50 give a netmoney of 650.00 and a
			// netvalue of 700.00.
			netmoney = DecimalHelper.sub(DecimalHelper.sub(originalvalue, alreadyvalue, 2), todec, 2);
			netvalue = DecimalHelper.sub(originalvalue, alreadyvalue, 2);
			// The residual rate is a percentage: original × rate / 100, rounded once to 2 places.
			// For example, rate 5 on original 1000.00 gives a residual of 50.00, and rate 2.5
			// gives 25.00.
			estimatevalue = DecimalHelper.divide(DecimalHelper.multi(originalvalue, remainrate, 10), "100", 2);
			// Equal values pass. Original 1000 with 960 accumulated gives a netvalue of 40.00, and
			// at rate 5 that is below the residual of 50.00, so the row fails.
			if(DecimalHelper.comparaDecimal(netvalue,estimatevalue)<0)
					throw new Exception("净值小于残值，导入失败！");
			// depreciation method 50 is the workload method
			if (depremethodid.equals("50")) {

				if (estimatework.equals(""))

					throw new Exception("使用工作量法时，预计使用工作量为空，导入失败！");

				if (alreadywork.equals(""))

					throw new Exception("使用工作量法时，已使用工作量为空，导入失败！");

				if (DecimalHelper.comparaDecimal(estimatework, "0") < 0)

					throw new Exception("预计使用工作量不能为负数，导入失败！");

				if (DecimalHelper.comparaDecimal(alreadywork, "0") < 0)

					throw new Exception("已使用工作量不能为负数，导入失败！");

				if (DecimalHelper.comparaDecimal(estimatework, alreadywork) < 0)

					throw new Exception("预计使用工作量不能小于已使用工作量，导入失败！");

			} else {

				// Equal counts pass here and are marked fully depreciated further down. For
				// example, 60 estimated months with 60 already charged passes, while 60 and 61
				// fails.
				if (DecimalHelper.comparaDecimal(estimatemonth, monthcount) < 0)
					throw new Exception("预计使用月不能小于已计提月，导入失败！");

			}

			String gdzccode = dm.getItemValue(i, "gdzccode");

			if (gdzccode == null || gdzccode.length() == 0)

				throw new Exception("固定资产编码不能为空！");

			// Any existing t_fa_gdzc row in the same account set with this code rejects the row;
			// the card select has already run, so reusing the variable is harmless.
			select = new SqlSelect("t_fa_gdzc");

			select.addSelectcolumn("*");

			select.where("accountsetid", userinfo.getAccountsetid());

			select.where("gdzccode", "=", gdzccode, 1);
			
			DBTableModel dbmodel = SqlExecHelper.doSelect(con, select);

			if (dbmodel!=null && dbmodel.getRowCount()>0 ) {

				throw new Exception("固定资产编码重复，导入失败！");

			}

			// Department shares come from t_fa_card_dept for the same card, and at least one row
			// is required.
			select = new SqlSelect("t_fa_card_dept");

			select.addSelectcolumn("*");

			select.where("cardid", cardid);

			DBTableModel deptdm = SqlExecHelper.doSelect(con, select);

			if (deptdm == null || deptdm.getRowCount() == 0)

				throw new Exception("部门为空，导入失败！");

			String deptid = "";
			
			String scale = "";
			
			String depreaccountcode = "";
                
			String depreaccountid = "";

			String sum = "";

			String usedept = "";

			StringBuffer deptmemo = new StringBuffer();

			// build the usedept text as "name,accountcode,scale%;" per department
			for (int j = 0; j < deptdm.getRowCount(); j++) {

				deptid = deptdm.getItemValue(j, "deptid");

				if (deptid == null || deptid.length() == 0)

					throw new Exception("部门为空，导入失败！");

				// The department name is read from pub_company, where companyid equals the
				// department id within the account set; a missing entry throws with the id in the
				// message.
				select = new SqlSelect("pub_company");

				select.addSelectcolumn("companyname");

				select.where("companyid", deptid);

				select.where("accountsetid", userinfo.getAccountsetid());

				DBTableModel comdm = SqlExecHelper.doSelect(con, select);

				if (comdm == null || comdm.getRowCount() == 0)

					throw new Exception(deptid + "在部门表中没有找到对应的部门！");

				String deptname = comdm.getItemValue(0, "companyname");

				 scale = deptdm.getItemValue(j, "assignscale");

				scale = DecimalHelper.trimZero(scale) + "%";
				
				depreaccountid = deptdm.getItemValue(j,"depreaccountid");
				
				SqlSelect sel = new SqlSelect("t_gl_account");

				sel.addSelectcolumn("accountcode");

				sel.where("accountsetid", userinfo.getAccountsetid());

				sel.where("accountid", depreaccountid);

				DBTableModel accdm = SqlExecHelper.doSelect(con, sel);

				// Only the first account row is read. An empty account code drops that part,
				// giving "A,40%;" instead of "A,6602,40%;".
				depreaccountcode = accdm.getItemValue(0, "accountcode");
				
				if(depreaccountcode.length()>0){
					
					deptmemo.append(deptname + "," + depreaccountcode+ "," + scale + ";");
					
				}else{
					
					deptmemo.append(deptname + "," + scale + ";");
				
				}

				String assignscale = deptdm.getItemValue(j, "assignscale");

				// The raw assignscale values, not the trimmed text, are summed to 2 places for the
				// 100% check.
				sum = DecimalHelper.add(sum, assignscale, 2);

			}

			usedept = deptmemo.toString();

			// Removes the trailing separator, so "A,40%;B,60%;" becomes "A,40%;B,60%".
			int len = usedept.length();

			if (len > 0)

				usedept = usedept.substring(0, len - 1);

			// The check is for exact equality, so three shares of 33.33 summing to 99.99 fail.
			if (DecimalHelper.comparaDecimal(sum, "100") != 0)

				throw new Exception("部门分配比例和不为100%，导入失败！");

			// The card receives the code, the department text, the three computed amounts and
			// impuncheck 1.
			SqlUpdate update = new SqlUpdate();

			update.table = new SqlTable("t_fa_card");

			update.addColumnvalue(new SqlUpdateColumnvalue("gdzccode", gdzccode,
					1));

			update.addColumnvalue(new SqlUpdateColumnvalue("usedept", usedept,
					1));
			update.addColumnvalue(new SqlUpdateColumnvalue("estimatevalue", estimatevalue,
					0));
			update.addColumnvalue(new SqlUpdateColumnvalue("netvalue", netvalue,
					0));
			update.addColumnvalue(new SqlUpdateColumnvalue("netmoney", netmoney,
					0));
			update.addColumnvalue(new SqlUpdateColumnvalue("impuncheck", "1",
					0));
			// depreflag 4 is written only when usage has reached the estimate. The earlier checks
			// rule out exceeding it, so this means equality, for example 60 of 60 months;
			// otherwise the column is left untouched.
			if (depremethodid.equals("50")) {
				if (DecimalHelper.comparaDecimal(estimatework, alreadywork) <= 0)
					update.addColumnvalue(new SqlUpdateColumnvalue("depreflag", "4",
							0));
			} else {
				if (DecimalHelper.comparaDecimal(estimatemonth, monthcount) <= 0)
					update.addColumnvalue(new SqlUpdateColumnvalue("depreflag", "4",
							0));
			}

			update.where("cardid", cardid);

			SqlapiFactory.getDefault().execUpdate(con, update);

			String classid = dm.getItemValue(i, "classid");

			// These run after the card update on the same connection: first the class row is
			// adjusted, then GdzcProc synchronises the card.
			updateClassCode(con, userinfo, classid);

			proc.onSynGdzc(con, cardid, userinfo);

		}

	}

	/**
	 * Only the account set's initial checkout flag is examined, not the incoming datamodel; "1"
	 * blocks the save, and any other value returns null.
	 */
	@Override

	public HashMap<String, String> onBeforeCheck(Connection con,

	DBTableModel datamodel, TUserinfo userinfo) throws Exception {

		String initcheckout = GdzcService.getFAInitCheckout(con, userinfo

		.getAccountsetid());

		if (initcheckout.equals("1"))

			throw new Exception("固定资产期初已经结账，不能保存！");

		return null;

	}

	/**
	 * Applies columnaddvalue with "1" to currcode on the t_fa_class row matching classid within
	 * the user's account set.
	 */
	private void updateClassCode(Connection con, TUserinfo userinfo,

	String classid) throws Exception {

		SqlUpdate update = new SqlUpdate();

		update.table = new SqlTable("t_fa_class");

		update.columnaddvalue("currcode", "1", 1);

		update.where("accountsetid", userinfo.getAccountsetid());

		update.where("classid", classid);

		SqlapiFactory.getDefault().execUpdate(con, update);

	}

}
