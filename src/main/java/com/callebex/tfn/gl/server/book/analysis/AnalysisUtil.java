/*
 * Builds an aging analysis table for one account, one row per end-balance row of enddm. For each
 * row it copies the names of the enabled auxiliary items and works out the end balances. It then
 * sums amounts for each aging bracket of agingdm and writes them into columns named by the
 * bracket's commodityid. The source of each bracket sum depends on where the bracket dates fall
 * against the period date: voucher entries, business balance rows, or opening-balance totals. The
 * auxiliary ids picked up for a row are passed to every bracket query, so the sums cover only that
 * row's auxiliary combination.
 */
package com.callebex.tfn.gl.server.book.analysis;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.common.CalendarHelper;
import com.callebex.tfn.gl.server.book.BookSerivce;
import com.callebex.tfn.gl.server.book.accountledger.AccountJournalService;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Vector;

public class AnalysisUtil {

	/**
	 * 获得帐龄分析的结果集
	 * @param resultdm 帐龄分析的表头
	 * @param enddm  查询后的期末数据
	 * @param agingdm aging天数设置
	 * @param auxdm core辅助核算外表
	 * @param accountsetid 设置id
	 * @param perioddate 账套日期
	 * @return 帐龄分析的结果集
	 * @throws Exception
	 */
	public DBTableModel getAnalysisResultDbmodel(Connection con,DBTableModel resultdm,DBTableModel enddm,
			DBTableModel agingdm,String accountid,DBTableModel auxdm,String accountsetid,String perioddate,int scale) throws Exception{

		// flags, names and auxids are parallel arrays: index i links an auxflag value in auxdm to
		// the name column copied into the result and the id column used to filter the sums.
		String [] flags = new String []{
				"deptflag","companyflag","employeeflag","goodsflag","projectflag",
				"ext1flag","ext2flag","ext3flag","ext4flag",
				"ext5flag","ext6flag"
		};
		String [] names = new String [] {
				"deptname","companyname","employeename","goodsname","projectname",
				"extname1","extname2","extname3","extname4",
				"extname5","extname6"
		};

		String [] auxids = new String []{
				"deptid","companyid","employeeid","goodsid","projectid",
				"ext1id","ext2id","ext3id","ext4id",
				"ext5id","ext6id"
		};
		// Holds one id per auxiliary item in auxids order; the query builders read it by index 0
		// to 10, so its order must match what AnalysisService.addAuxItemSelect expects.
		String [] idvalues = new String [auxids.length];
		String auxflag = "";
		String fmid = "";
		String dc ="";

		DBTableModel sumdm = null;
		String commodityid = "";
		// Each enddm row yields exactly one appended resultdm row, so the same row index addresses
		// both models.
		for (int row = 0; row < enddm.getRowCount(); row++) {
			fmid = enddm.getItemValue(row, "fmid");
			dc = enddm.getItemValue(row, "direction");
			resultdm.appendRow();
			// Only auxiliary items listed in auxdm are copied; an auxflag matching no entry of
			// flags is ignored.
			for (int r = 0; r < auxdm.getRowCount(); r++) {
				auxflag = auxdm.getItemValue(r, "auxflag");
				for (int i = 0; i < flags.length; i++) {
					if(auxflag.equals(flags[i])){
						resultdm.setItemValue(row,names[i] , enddm.getItemValue(row, names[i]));
						idvalues[i] = enddm.getItemValue(row,auxids[i]); 
					}
				}

			}

			//计算期末余额
			this.calcEnd(enddm, row, scale);
			resultdm.setItemValue(row,"balance" , enddm.getItemValue(row, "endbalance"));
			resultdm.setItemValue(row,"urbalance" , enddm.getItemValue(row, "urendbalance"));
			resultdm.setItemValue(row,"fmbalance" , enddm.getItemValue(row, "fmendbalance"));
			resultdm.setItemValue(row,"urfmbalance" , enddm.getItemValue(row, "urfmendbalance"));
			resultdm.setItemValue(row,"balanceqty" , enddm.getItemValue(row, "endqty"));
			resultdm.setItemValue(row,"urbalanceqty" , enddm.getItemValue(row, "urendqty"));

			resultdm.setItemValue(row,"fmid" , fmid);

			// Each agingdm row is one bracket, and its commodityid becomes the suffix of its
			// result columns, e.g. commodityid 3 fills aging3, fmaging3 and qtyaging3.
			for (int k = 0; k < agingdm.getRowCount(); k++) {
				commodityid = agingdm.getItemValue(k, "commodityid");
				sumdm = this.getAgingSum(con,agingdm,k,accountid,fmid,dc,auxdm,idvalues,accountsetid,scale,perioddate);
				if(sumdm !=null && sumdm.getRowCount() !=0){
					for(int r =0;r<sumdm.getRowCount();r++){
						// Rows with ispost "1" fill the posted columns and any other value fills
						// the ur columns; a bracket with no rows leaves both sets unset.
						if(sumdm.getItemValue(r, "ispost").equals("1")){
							resultdm.setItemValue(row,"aging"+commodityid ,sumdm.getItemValue(r,"sumvalue"));
							resultdm.setItemValue(row,"fmaging"+commodityid ,sumdm.getItemValue(r,"fmsumvalue"));
							resultdm.setItemValue(row,"qtyaging"+commodityid ,sumdm.getItemValue(r,"qtysumvalue"));
						}else{
							resultdm.setItemValue(row,"uraging"+commodityid ,sumdm.getItemValue(r,"sumvalue"));
							resultdm.setItemValue(row,"urfmaging"+commodityid ,sumdm.getItemValue(r,"fmsumvalue"));
							resultdm.setItemValue(row,"urqtyaging"+commodityid ,sumdm.getItemValue(r,"qtysumvalue"));
						}
					}
				}


			}


		}

		return resultdm;

	}

	//获得期末余额
	private void calcEnd(DBTableModel dbmodel,int row,int scale) throws Exception{

		String direction = dbmodel.getItemValue(row, "direction");//余额方向

		//三个期末
		String [] begins = new String[]{
				"beginbalance","fmbeginbalance","beginqty"
		};
		String [] debits = new String[]{
				"debit","fmdebit","debitqty"
		};
		String [] credits = new String[]{
				"credit","fmcredit","creditqty"
		};
		String [] ends = new String[]{
				"endbalance","fmendbalance","endqty"
		};

		// Amounts are rounded to 2 decimals and quantities to the caller's scale, by position in
		// the arrays above.
		int [] sc = new int[]{2,2,scale};


		String begin = "";
		String debit = "";
		String credit = "";
		String end = "";
		for (int i = 0; i < begins.length; i++) {
			begin = dbmodel.getItemValue(row, begins[i]);
			debit = dbmodel.getItemValue(row, debits[i]);
			credit = dbmodel.getItemValue(row, credits[i]);
			if(direction.equals("1")){
				end = DecimalHelper.add(begin, DecimalHelper.sub(debit, credit, sc[i]), sc[i]);
			}else if(direction.equals("2")){
				end = DecimalHelper.add(begin, DecimalHelper.sub(credit, debit,sc[i]), sc[i]);
			}
			dbmodel.setItemValue(row, ends[i], end);

			debit = dbmodel.getItemValue(row,"ur"+ debits[i]);
			credit = dbmodel.getItemValue(row, "ur"+credits[i]);
			if(direction.equals("1")){
				end = DecimalHelper.add(end, DecimalHelper.sub(debit, credit, sc[i]), sc[i]);
			}else if(direction.equals("2")){
				end = DecimalHelper.add(end, DecimalHelper.sub(credit, debit,sc[i]), sc[i]);
			}
			dbmodel.setItemValue(row, "ur"+ends[i], end);

		}

	}

	/**
	 * Chooses one of four ways to total a bracket, depending on its dates relative to perioddate,
	 * and returns rows carrying ispost, sumvalue, fmsumvalue and qtysumvalue. It may return null
	 * when no branch matches.
	 */
	private DBTableModel getAgingSum(Connection con,DBTableModel agingdm,int k,String accountid,
			String fmid,String direction,DBTableModel auxdm,String [] idsvalue,String accountsetid,int scale,String perioddate) throws Exception{
		String startdate = agingdm.getItemValue(k,"startdate");
		String enddate = agingdm.getItemValue(k,"enddate");
		String sdate = startdate;
		String edate = enddate;
		String pdate = perioddate;
		// Dates of at least ten characters are cut to their first ten and stripped of dashes,
		// turning a yyyy-MM-dd prefix into a yyyyMMdd digit string for
		// DecimalHelper.comparaDecimal. Shorter strings are compared as they are.
		if(startdate.length()>=10){
			sdate = startdate.substring(0, 10).replaceAll("-","");
		}
		if(enddate.length()>=10){
			edate = enddate.substring(0, 10).replaceAll("-","");
		}
		if(perioddate.length()>=10){
			pdate = perioddate.substring(0, 10).replaceAll("-","");
		}
		DBTableModel sumdm = null;
		// An empty end date or "0000-00-00" marks an open-ended bracket, which is totalled from
		// the opening-balance table rather than from dated rows.
		if(enddate==null||enddate.length()==0|| (enddate.equals("0000-00-00"))){
			//情况4，aging没有结束日期，取期初余额表累计值

			String [] infos = AccountJournalService.getStartPeriod(con,startdate,accountsetid);
			String accyear = infos[0];
			String accmonth = infos[1];

			// Checked before the opening-balance totals are read, for the accounting year and
			// month that getStartPeriod maps the start date to.
			BookSerivce.isExistsPeriod(con, accountsetid, accyear, accmonth);

			//期初余额表累计值
			sumdm = this.getAgingSumDbmodel(con, accyear, accmonth, enddate, startdate, accountid, fmid, direction, accountsetid, auxdm, idsvalue,scale);			 
		}		
		else if(DecimalHelper.comparaDecimal(sdate, pdate)>=0){
			//情况1，aging开始日期不早于账套日期，取凭证数据累计值。

			sumdm = this.getAgingSumDbmodel(con, startdate, enddate, accountid, fmid, direction, accountsetid, auxdm, idsvalue);

		}else if(DecimalHelper.comparaDecimal(sdate, pdate)<0&&DecimalHelper.comparaDecimal(edate, pdate)>=0){
			//情况2，aging开始日期在账套日期之前，结束日期不早于账套日期，取凭证数据+业务流水数据。

			//凭证累计值
			sumdm = this.getAgingSumDbmodel(con, startdate, perioddate, accountid, fmid, direction, accountsetid, auxdm, idsvalue);

			// Case 2 splits the bracket at the period date: the part after it comes from vouchers
			// up to perioddate, and the part before it comes from business balance rows up to the
			// day before perioddate.
			Calendar pcalendar = CalendarHelper.stringdate2Calendar(perioddate);
			// 账套日期的前一天
			int day =pcalendar.get(Calendar.DAY_OF_YEAR);
			// Steps the period date back one day by day-of-year arithmetic.
			pcalendar.set(Calendar.DAY_OF_YEAR, day-1);
			String tmpdate = CalendarHelper.calendar2Stringdate(pcalendar);

			//业务流水累计值
			DBTableModel tmpdm = this.getAgingBusiDbmodel(con, tmpdate, enddate, accountid, fmid, direction, accountsetid, auxdm, idsvalue);

			String ispost = null;
			// The business balance total is added only to posted rows, since getAgingBusiDbmodel
			// reports its total as posted. Unposted voucher totals stay as the voucher query gave
			// them.
			for(int row = 0;row<sumdm.getRowCount();row++){
				ispost = sumdm.getItemValue(row,"ispost");
				if(ispost.equals("1")){
					// Reads row 0 of tmpdm, relying on the aggregate query without GROUP BY
					// returning one row.
					sumdm.setItemValue(row, "sumvalue", DecimalHelper.add(sumdm.getItemValue(row, "sumvalue"), tmpdm.getItemValue(0,"sumvalue") , 2));
					sumdm.setItemValue(row, "fmsumvalue", DecimalHelper.add(sumdm.getItemValue(row, "fmsumvalue"), tmpdm.getItemValue(0,"fmsumvalue") , 2));
					sumdm.setItemValue(row, "qtysumvalue", DecimalHelper.add(sumdm.getItemValue(row, "qtysumvalue"), tmpdm.getItemValue(0,"qtysumvalue") , scale));
				}
			}

		}else if(DecimalHelper.comparaDecimal(edate, pdate)<0){
			//情况3，aging开始日期在前期，结束日期在前期。		

			//取业务流水累计值
			sumdm = this.getAgingBusiDbmodel(con, startdate, enddate, accountid, fmid, direction, accountsetid, auxdm, idsvalue);
		}

		return sumdm;
	}

	/**
	 * Sums voucher entries for one account, fmid and accountsetid, with credate bounded by the two
	 * date arguments. Results are grouped by post status, so the return has up to two rows: ispost
	 * 1 and ispost 0.
	 */
	private DBTableModel getAgingSumDbmodel(Connection con,String startdate,String enddate,String 
			accountid,String fmid,String direction,String accountsetid,DBTableModel auxdm,String [] idsvalue) throws Exception{

		//凭证分录按过账状态汇总
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_voucherentry v1"));
		jselect.addTable(new SqlTable("t_gl_voucher v2"));
		jselect.where.addJoincond(
				new SqlWhereJoincond(
						new SqlWherecolumn("v1.voucherid"),
						new SqlWherecolumn("v2.voucherid")
				)
		);
		// nvl maps a null post status to 0, so vouchers without a status are grouped and reported
		// as unposted.
		jselect.addSelectcolumn("nvl(v2.ispost,0) ispost");
		// The sign follows the balance direction, so brackets and end balances are expressed on
		// the same side. A direction other than "1" or "2" adds no sum columns.
		if(direction.equals("1")){
			jselect.addSelectcolumn("sum(nvl(v1.debit,0))-sum(nvl(v1.credit,0)) sumvalue");
			jselect.addSelectcolumn("sum(nvl(v1.fmdebit,0))-sum(nvl(v1.fmcredit,0)) fmsumvalue");
			jselect.addSelectcolumn("sum(nvl(v1.debitqty,0))-sum(nvl(v1.creditqty,0)) qtysumvalue");
		}else if(direction.equals("2")){
			jselect.addSelectcolumn("sum(nvl(v1.credit,0))-sum(nvl(v1.debit,0)) sumvalue");
			jselect.addSelectcolumn("sum(nvl(v1.fmcredit,0))-sum(nvl(v1.fmdebit,0)) fmsumvalue");
			jselect.addSelectcolumn("sum(nvl(v1.creditqty,0))-sum(nvl(v1.debitqty,0)) qtysumvalue");
		}

		jselect.where("v2.accountsetid", accountsetid);
		jselect.where("v1.accountid", accountid);
		jselect.where("v1.fmid", fmid);
		jselect.where.addSubcond(new SqlWheresubcond("v2.credate", ">=", enddate, 2));
		jselect.where.addSubcond(new SqlWheresubcond("v2.credate", "<=", startdate, 
				2));
		jselect.groupcolumns.add(new SqlGroupcolumn("nvl(v2.ispost,0)"));

		// The two calls add the auxiliary columns of auxdm to the query and filter on the current
		// row's auxiliary ids, under the given table alias.
		BookSerivce.addAuxItemSelect(jselect, auxdm,"v1",true,true);		
		AnalysisService.addAuxItemSelect(jselect, idsvalue[0],idsvalue[1],idsvalue[2],idsvalue[3],idsvalue[4],idsvalue[5],idsvalue[6],
				idsvalue[7],idsvalue[8],idsvalue[9],idsvalue[10],"v1");

		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		return dm;
	}

	/**
	 * Totals end balance, foreign end balance and quantity from t_gl_busibalance for the same
	 * filters, with businessdate bounded by the two date arguments. There is no grouping, so it
	 * yields a single row.
	 */
	private DBTableModel getAgingBusiDbmodel(Connection con,String startdate,String enddate,String 
			accountid,String fmid,String direction,String accountsetid,DBTableModel auxdm,String [] idsvalue) throws Exception{
		//从business balance得到流水累计值
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_busibalance a"));
		jselect.addSelectcolumn("sum(nvl(a.endbalance,0)) sumvalue");
		jselect.addSelectcolumn("sum(nvl(a.fmendbalance,0)) fmsumvalue");
		jselect.addSelectcolumn("sum(nvl(a.endqty,0)) qtysumvalue");
		// A constant 1 marks the whole total as posted, which is what lets case 2 merge it only
		// into ispost "1" voucher rows.
		jselect.addSelectcolumn("1 ispost");
		jselect.where("a.accountsetid", accountsetid);
		jselect.where("a.accountid", accountid);
		jselect.where("a.fmid", fmid);
		jselect.where.addSubcond(new SqlWheresubcond("a.businessdate", ">=", enddate, 2));
		jselect.where.addSubcond(new SqlWheresubcond("a.businessdate", "<=", startdate, 
				2));

		BookSerivce.addAuxItemSelect(jselect, auxdm,"a",true,true);		
		AnalysisService.addAuxItemSelect(jselect, idsvalue[0],idsvalue[1],idsvalue[2],idsvalue[3],idsvalue[4],idsvalue[5],idsvalue[6],
				idsvalue[7],idsvalue[8],idsvalue[9],idsvalue[10],"a");

		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		return dm;

	}

	/**
	 * 期初余额表累计值
	 * @param accyear 会计年度
	 * @param accmonth 会计期间
	 * @param begindate 起期
	 * @param enddate 止期
	 * @param accountid
	 * @param fmid
	 * @param direction 方向
	 * @param accountsetid
	 * @param auxdm   外表
	 * @param idvalues
	 * @param scale 数量精度
	 * @return
	 * @throws Exception
	 */
	private DBTableModel getAgingSumDbmodel(Connection con,String accyear,String accmonth,String 
			begindate,String enddate,String accountid,String fmid,String direction,String accountsetid,DBTableModel auxdm,String [] idvalues, int scale) throws Exception{

		// Gets the opening-balance rows for the period and auxiliary ids, then recomputes each
		// row's end columns with calcEnd before summing them.
		DBTableModel tmpdm = AnalysisService.getSingleEndDbmodel(con, accountid, 
				fmid, accyear, accmonth, begindate, enddate, accountsetid, auxdm, 
				idvalues[0], idvalues[1], idvalues[2],
				idvalues[3], idvalues[4], idvalues[5],
				idvalues[6], idvalues[7], idvalues[8],
				idvalues[9], idvalues[10],scale);

		// Entries start null and accumulate through DecimalHelper.add across every row returned.
		String[] sumvalue = new String[6];// 与cols对应：期末、含未过账期末、外币期末、含未过账外币期末、期末数量、含未过账期末数量
		String [] cols = {
				"endbalance","urendbalance","fmendbalance","urfmendbalance","endqty","urendqty"
		};
		int [] sc = new int[]{2,2,2,2,scale,scale};
		String value = "";

		for (int r = 0; r < tmpdm.getRowCount(); r++) {			
			calcEnd(tmpdm, r, scale);
			for (int i = 0; i < sumvalue.length; i++) {	
				value = DecimalHelper.add(sumvalue[i], tmpdm.getItemValue(r,cols[i]),sc[i]);
				sumvalue[i] = value;
			}
		}

		//设置返回来的数据
		DBTableModel rdm = this.createTmpdbmodel();
		// Row 0 holds the posted totals. Row 1 holds only the unposted part, found as the ur total
		// minus the posted total: posted 120 and ur 125 give an unposted value of 5.
		rdm.appendRow();
		rdm.setItemValue(0, "ispost", "1");
		rdm.setItemValue(0, "sumvalue", sumvalue[0]);
		rdm.setItemValue(0, "fmsumvalue", sumvalue[2]);
		rdm.setItemValue(0, "qtysumvalue", sumvalue[4]);		
		rdm.appendRow();
		rdm.setItemValue(1, "ispost", "0");
		rdm.setItemValue(1, "sumvalue", DecimalHelper.sub(sumvalue[1], sumvalue[0], 2));
		rdm.setItemValue(1, "fmsumvalue", DecimalHelper.sub(sumvalue[3], sumvalue[2], 2));
		rdm.setItemValue(1, "qtysumvalue", DecimalHelper.sub(sumvalue[5], sumvalue[4], scale));
		return rdm;
	}

	/**
	 * Creates an empty model with the four number columns that getAnalysisResultDbmodel reads from
	 * every sum result.
	 */
	private DBTableModel createTmpdbmodel(){
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;	

		col=new DBColumnDisplayInfo("ispost","number");
		infos.add(col);

		col=new DBColumnDisplayInfo("fmsumvalue","number");
		infos.add(col);

		col=new DBColumnDisplayInfo("qtysumvalue","number");
		infos.add(col);

		col=new DBColumnDisplayInfo("sumvalue","number");
		infos.add(col);

		return new DBTableModel(infos);
	}

}
