/*
 * Loads the source record behind a verification row and writes back its cumulative verified
 * amounts. getVerificateObject reads the voucher entry or opening balance, picks the money or
 * quantity fields by verifitype, and packs them into a VerificateObject. onUpdateVerificate adds
 * this round's amount and converts it to base currency or base unit. It then sets the full or
 * partial flag and updates the same source row. getBalanceDbmodel is also used by
 * VerificateService.onCheck.
 */
package com.callebex.tfn.gl.server.verificate;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tfnserver.common.ForeignMoneyService;

import java.sql.Connection;

public class VerificateSourceService {

	/**
	 * Builds the per-row snapshot that feeds a later onUpdateVerificate call. When iscalc is true,
	 * the row's entered amount is replaced by the unverified remainder, so unitqty 500 with
	 * veriqty 200 gives 300.
	 */
	public static VerificateObject getVerificateObject(Connection con,
			DBTableModel dbmodel, int row, String verifitype,int scale, boolean iscalc) throws Exception{
		VerificateObject obj = new VerificateObject();
		String comefrom = dbmodel.getItemValue(row, "comefrom");

		String seqid = "";
		DBTableModel sourcedm = null;
		if (comefrom.equals("1")){
			seqid = dbmodel.getItemValue(row, "voucherentryid");
			sourcedm = TVoucherService.getVoucherEntryDbmodel(con, seqid);
		}else if (comefrom.equals("0")){
			seqid = dbmodel.getItemValue(row, "balanceid");
			sourcedm = getBalanceDbmodel(con, seqid);			
		}
		
		// For money, the two verified fields are the original-currency and base-currency totals;
		// for quantity, they are the verified and base-unit quantities.
		String verivalue = "";			// 核销字段1
		String tmpvalue = "";			// 核销字段2
		String oriverinum = "";
		String verififlag = "";
		String orivalue = "";			// 源字段
		String thisvalue = "";			// 本次核销
	
		if (verifitype.equals("1")){
			verivalue = sourcedm.getItemValue(0, "veriorimoney");
			tmpvalue = sourcedm.getItemValue(0, "vericurmoney");
			oriverinum = sourcedm.getItemValue(0, "moneyverifinum");
			verififlag = sourcedm.getItemValue(0, "moneyverififlag");
			if (comefrom.equals("1")){
				orivalue = sourcedm.getItemValue(0, "fmmoney");
			}else if (comefrom.equals("0")){
				orivalue = sourcedm.getItemValue(0, "fmendbalance");
			}
			thisvalue = dbmodel.getItemValue(row, "thismoney");
			
		}else if (verifitype.equals("2")){
			verivalue = sourcedm.getItemValue(0, "veriqty");
			tmpvalue = sourcedm.getItemValue(0, "veriuseqty");
			oriverinum = sourcedm.getItemValue(0, "qtyverifinum");
			verififlag = sourcedm.getItemValue(0, "qtyverififlag");
			if (comefrom.equals("1")){
				orivalue = sourcedm.getItemValue(0, "unitqty");
			}else if (comefrom.equals("0")){
				orivalue = sourcedm.getItemValue(0, "endqty");
			}
			thisvalue = dbmodel.getItemValue(row, "thisqty");
		}
		if (iscalc){
			thisvalue = DecimalHelper.sub(orivalue, verivalue, scale);
		}
		
		// businessno is read from the loaded row for either source.
		String businessno = sourcedm.getItemValue(0, "businessno");
		
		obj.setComefrom(comefrom);
		obj.setOrivalue(orivalue);
		obj.setOriverinum(oriverinum);
		obj.setSeqid(seqid);
		obj.setSourcedm(sourcedm);
		obj.setThisvalue(thisvalue);
		obj.setVerivalue2(tmpvalue);
		obj.setVerififlag(verififlag);
		obj.setVerivalue(verivalue);
		obj.setBusinessno(businessno);
		obj.setRow(row);
		return obj;
	}
	
	/**
	 * Persists the new totals, flag and verification-number list to the source row, then returns
	 * the base-currency amount (money) or base-unit quantity (quantity) for thisvalue. oriverinum
	 * is stored exactly as passed in.
	 */
	public static String onUpdateVerificate(Connection con,DBTableModel dbmodel,
			int row,String verifitype,String orivalue,
			String verivalue,String verivalue2,String thisvalue,
			String oriverinum,String seqid,int scale) throws Exception{
		// 本位币核销金额
		String curvalue = "";
		if (verifitype.equals("1")){
			String fmid = dbmodel.getItemValue(row, "fmid");
			DBTableModel fmdm = ForeignMoneyService.getForeignDbmodel(con, fmid);
			if (fmdm == null || fmdm.getRowCount() == 0){
				throw new Exception("找不到币别："+fmid);
			}
			String convertype = fmdm.getItemValue(0, "convertype");
			// A rate entered on the row overrides the currency's default exchange rate.
			String exchangerate = dbmodel.getItemValue(row, "exchangerate");
			if (exchangerate == null || exchangerate.length() == 0){
				exchangerate = fmdm.getItemValue(0, "exchange");
			}
			convertype = fmdm.getItemValue(0, "convertype");
			// convertype 0 multiplies and 1 divides, so 100 at rate 6.5 gives 650.00 or 15.38 at
			// scale 2.
			if (convertype.equals("0")){
				curvalue = DecimalHelper.multi(thisvalue, exchangerate, scale);	
			}else if (convertype.equals("1")){
				curvalue = DecimalHelper.divide(thisvalue, exchangerate, scale);	
			}
			
		}else if (verifitype.equals("2")){
			// 找核销数量的转换比率
			String useunitid = dbmodel.getItemValue(row, "useunitid");
			// A missing unit id or unit row gives a rate of 1, leaving the quantity unchanged.
			String converrate = getUnitconverrate(con,useunitid);
			curvalue = DecimalHelper.multi(thisvalue, converrate, scale);	
		}
		
		verivalue = DecimalHelper.add(verivalue, thisvalue, scale);
		verivalue2 = DecimalHelper.add(verivalue2, curvalue, scale);
		// 核销标志：2 全部核销，1 部分核销
		String verififlag = "";
		// The sign of the original decides which direction overshoots. For a debit of 100, a total
		// of 60 is partial (1), 100 is full (2) and 120 throws. For a credit of -100, -60 is
		// partial and -120 throws.
		int compare = DecimalHelper.comparaDecimal(orivalue, verivalue);
		if (DecimalHelper.comparaDecimal(orivalue, "0") < 0){	// 待核销为负数(贷方余额)
			if (compare == 0){
				verififlag = "2";
			}else if (compare < 0){
				verififlag = "1";
			}else{
				throw new Exception("核销合计("+verivalue+")小于待核销("+orivalue+")");
			}
		}else{	// 待核销为非负数(借方余额)
			if (compare == 0){
				verififlag = "2";
			}else if (compare > 0){
				verififlag = "1";
			}else{
				throw new Exception("核销合计("+verivalue+")大于待核销("+orivalue+")");
			}
		}
		
		// The row is updated by voucherentryid in t_gl_voucherentry or by seqid in
		// t_gl_busibalance, the same tables getVerificateObject loads from.
		String comefrom = dbmodel.getItemValue(row, "comefrom");
		SqlUpdate update = new SqlUpdate();
		if (comefrom.equals("1")){
			update.table = new SqlTable("t_gl_voucherentry");
			update.where("voucherentryid", seqid);
		}else if (comefrom.equals("0")){
			update.table = new SqlTable("t_gl_busibalance");
			update.where("seqid", seqid);
		}
		if (verifitype.equals("1")){
			update.columnvalue("veriorimoney", verivalue, 0);
			update.columnvalue("vericurmoney", verivalue2, 0);
			update.columnvalue("moneyverififlag", verififlag, 0);
			update.columnvalue("moneyverifinum", oriverinum, 1);
		}else if (verifitype.equals("2")){
			update.columnvalue("veriqty", verivalue, 0);
			update.columnvalue("veriuseqty", verivalue2, 0);
			update.columnvalue("qtyverififlag", verififlag, 0);
			update.columnvalue("qtyverifinum", oriverinum, 1);
		}
		
		SqlapiFactory.getDefault().execUpdate(con, update);
		return curvalue;
	}
	
	/**
	 * Reads the unit's conversion rate from t_busi_units_dtl, taking the first row when several
	 * match.
	 */
	private static String getUnitconverrate(Connection con,String useunitid) throws Exception{
		String converrate = "1";
		if (useunitid == null || useunitid.length() == 0){
			return converrate;
		}
		SqlSelect select = new SqlSelect("t_busi_units_dtl");
		select.addSelectcolumn("converrate");
		select.where("unitid", useunitid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if (dm != null && dm.getRowCount() > 0){
			converrate = dm.getItemValue(0, "converrate");
		}
		return converrate;
	}
	
	/**
	 * The select is flagged for update, so the balance row is read as a locking read on this
	 * connection before onUpdateVerificate writes the same row.
	 */
	public static DBTableModel getBalanceDbmodel(Connection con,String balanceid) throws Exception{
		SqlSelect select = new SqlSelect("t_gl_busibalance");
		select.addSelectcolumn("*");
		select.where("seqid", balanceid);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}
}
