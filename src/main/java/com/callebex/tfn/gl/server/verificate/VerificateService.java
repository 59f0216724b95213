/*
 * Validates and records manual write-off (verification) of ledger items that come either from
 * posted voucher entries or from opening business balances. onHumanCheck runs onCheck over the
 * pending set and over the offsetting set. Each pass loads every row's source record, requires one
 * shared auxiliary-accounting key and posted vouchers, caps each row's amount at its unverified
 * remainder and sums the amounts; the two keys and totals must then match. getVerificateNum issues
 * a per-account-set number from t_gl_verificatnum, buildVerificateNum appends it to a row's
 * comma-separated list, and addBusiVerificate writes one detail record per source row. verifitype
 * "1" works on money and "2" on quantity; comefrom "1" means voucher entry and "0" means opening
 * balance.
 */
package com.callebex.tfn.gl.server.verificate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnAddvalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class VerificateService {
	
	/**
	 * 1、待核销核核销，要保证业务核算维度，一样
	 * 2、待核销核核销，要保证核算金额，保持一致。
	 */
	public static void onHumanCheck(Connection con,DBTableModel sumdm,DBTableModel veridm,
			String verifitype,String accountsetid) throws Exception{
		// Each pass throws on its own inconsistencies before the cross-check below runs; index 0
		// of the result is the accounting key and index 1 the total.
		String[] sumResult = onCheck(con,sumdm,verifitype,"sum",accountsetid);
		String[] veriResult = onCheck(con,veridm,verifitype,"veri",accountsetid);
		
		// The key compared is the last row's key of each set, which onCheck has already forced to
		// equal every other row of that set.
		if (!sumResult[0].equals(veriResult[0])){
			throw new Exception("待核销和核销数据的辅助核算类型不一致，无法核销");
		}
		
		// Any result from comparaDecimal other than 0 aborts the verification with both totals in
		// the message.
		if (DecimalHelper.comparaDecimal(sumResult[1], veriResult[1]) != 0){
			throw new Exception("待核销合计("+sumResult[1]+")和核销数据合计("+veriResult[1]+")不相等，无法核销");
		}
	}
	
	/**
	 * Returns prefix-counter. The prefix is the operate date with dashes removed when the stored
	 * prefix is 年月日, and empty otherwise. The counter is padded with leading zeros to verilen
	 * digits. The counter is bumped first and then read back on the same connection.
	 */
	public static String getVerificateNum(Connection con,String accountsetid,TUserinfo userinfo) throws Exception{
		// 流水号加1
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_gl_verificatnum");
		// Adds 1 to verinum in place rather than setting a value; when no row exists yet for the
		// account set, this update changes nothing.
		update.addColumnvalue(new SqlUpdateColumnAddvalue("verinum", "1", 0));
		update.where("accountsetid", accountsetid);
		SqlapiFactory.getDefault().execUpdate(con, update);
		
		SqlSelect select = new SqlSelect("t_gl_verificatnum");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);	
		// On first use for an account set, a row is created with verinum 1, prefix 年月日 and width
		// 4. The same increment then runs again, so the re-read gives 2 and the number issued is
		// 1.
		if (dm == null || dm.getRowCount() == 0){
			SqlInsert insert = new SqlInsert();
			insert.table = new SqlTable("t_gl_verificatnum");
			// seqid is given the sequence name t_gl_verificatnum_seq as its value source.
			insert.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_gl_verificatnum_seq", 3));
			insert.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid, 0));
			insert.addColumnvalue(new SqlInsertColumnvalue("verinum", "1", 0));
			insert.addColumnvalue(new SqlInsertColumnvalue("prefix", "年月日", 1));
			insert.addColumnvalue(new SqlInsertColumnvalue("verilen", "4", 0));
			SqlapiFactory.getDefault().execInsert(con, insert);
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			select = new SqlSelect("t_gl_verificatnum");
			select.addSelectcolumn("*");
			select.where("accountsetid", accountsetid);
			dm = SqlExecHelper.doSelect(con, select);
		}
		// 先编号前缀
		String number = "";
		String prefix = dm.getItemValue(0, "prefix");
		// Any other stored prefix leaves the prefix empty, giving a number such as -0007.
		if (prefix.equals("年月日")){
			number = userinfo.getOperatedate();	
			number = number.replace("-", "");
		}
		// 后编号
		String verilen = dm.getItemValue(0, "verilen");
		// The row is read after the increment, so verinum already holds the next value.
		String verinum = String.valueOf(Long.parseLong(dm.getItemValue(0, "verinum")) - 1);
		// Left-pads with zeros: with verilen 4, a counter of 7 becomes 0007. A counter already
		// longer than verilen is kept whole.
		for(int i=verinum.length();i<Integer.parseInt(verilen);i++){
			verinum = "0"+verinum;
		}
		// The returned number uses the counter value before the increment above; the increment
		// only affects the next call.
		number = number+"-"+verinum;
		
		return number;
	}
	
	/**
	 * Appends the new number with a comma separator: null or empty plus X gives X, and A plus B
	 * gives A,B.
	 */
	public static String buildVerificateNum(String oriverinum,String verifinum) throws Exception{
		if (oriverinum == null || oriverinum.length() == 0){
			oriverinum = verifinum;
		}else{
			oriverinum = oriverinum+","+verifinum;
		}
		return oriverinum;
	}
	
	/**
	 * 业务核算维度合计
	 */
	private static String[] onCheck(Connection con,DBTableModel dbmodel,String verifitype,String flag,String accountsetid) throws Exception{
		// Walks every row of one set and returns the last row's accounting key and the sum of the
		// row amounts; flag only picks the wording of the mismatch error. For an empty model both
		// returned strings stay empty.
		String accountings = "";
		String tmpaccountings = "";
		String comefrom = "";
		// The eleven dimension columns whose values make up the key; their order fixes the key's
		// layout.
		String cols[] = new String[]{"deptaccounting","companyaccounting","manaccounting","goodsaccounting",
				"projectaccounting","ext1flag","ext2flag","ext3flag","ext4flag","ext5flag","ext6flag"};
		
		String seqid = "";
		DBTableModel sourcedm = null;
		
		String orivalue = "";
		String verivalue = "";
		String thisvalue = "";
		String remvalue = "";
		String sumvalue = "";
		
		String voucherid = "";
		DBTableModel voucherdm = null; 
		
		// Money is summed at 2 decimals; quantities use the account set's quantity scale
		// parameter.
		int scale = 2;
		if (verifitype.equals("2")){
			scale = Integer.parseInt(SysparamHelper.getQtyScale(con, accountsetid));
		}
		String auxid = "";
		for(int row = 0;row<dbmodel.getRowCount();row++){	
			accountings = "";
			comefrom = dbmodel.getItemValue(row, "comefrom");
			for(int i=0;i<cols.length;i++){
				auxid = dbmodel.getItemValue(row, cols[i]);
				// Blank dimension values count as 0, so a row with only dept 5 gives the key
				// 5:0:0:0:0:0:0:0:0:0:0:.
				if (auxid == null || auxid.length() == 0) auxid = "0";
				accountings = accountings+auxid+":";
			}
			// The first row seeds the reference key, so every later row must equal it.
			if (tmpaccountings == null || tmpaccountings.length() == 0){
				tmpaccountings = accountings;
			}
			if (!tmpaccountings.equals(accountings)){
				String info = "";
				// The message names the account code plus the voucher entry id or balance id of
				// the first row that differs.
				if (comefrom.equals("1")){
					info = "科目："+dbmodel.getItemValue(row, "accountcode")+"凭证分录ID："+dbmodel.getItemValue(row, "voucherentryid");
				}else if (comefrom.equals("0")){
					info = "科目："+dbmodel.getItemValue(row, "accountcode")+"期初余额ID："+dbmodel.getItemValue(row, "balanceid");
				}
				
				if (flag.equals("sum")){
					throw new Exception("待核销数据，辅助核算类别不一致，无法核销！\n"+info);
				}
				if (flag.equals("veri")){
					throw new Exception("核销数据，辅助核算类别不一致，无法核销！\n"+info);
				}
				
			}
			tmpaccountings = accountings;
			
			// Voucher rows must belong to a posted voucher (ispost 1), which is checked before the
			// entry itself is loaded.
			if (comefrom.equals("1")){
				voucherid = dbmodel.getItemValue(row, "voucherid");
				
				voucherdm = TVoucherService.getVoucherDbmodel(con, voucherid);
				if (!voucherdm.getItemValue(0, "ispost").equals("1")){
					throw new Exception("凭证ID："+voucherid+" 没有记账，不能核销！");
				}
				seqid = dbmodel.getItemValue(row, "voucherentryid");
				sourcedm = TVoucherService.getVoucherEntryDbmodel(con, seqid);
			}else if (comefrom.equals("0")){
				seqid = dbmodel.getItemValue(row, "balanceid");
				// Balance rows are read through the for-update select in VerificateSourceService.
				sourcedm = VerificateSourceService.getBalanceDbmodel(con, seqid);
			}
			if (verifitype.equals("1")){
				verivalue = sourcedm.getItemValue(0, "veriorimoney");
				if (comefrom.equals("1")){
					orivalue = sourcedm.getItemValue(0, "fmmoney");
				}else if (comefrom.equals("0")){
					orivalue = sourcedm.getItemValue(0, "fmendbalance");
				}
				thisvalue = dbmodel.getItemValue(row, "thismoney");
			}else if (verifitype.equals("2")){
				verivalue = sourcedm.getItemValue(0, "veriqty");
				if (comefrom.equals("1")){
					orivalue = sourcedm.getItemValue(0, "unitqty");
				}else if (comefrom.equals("0")){
					orivalue = sourcedm.getItemValue(0, "endqty");
				}
				thisvalue = dbmodel.getItemValue(row, "thisqty");
			}
			// Remainder is original minus already verified. For example, fmmoney 100.00 and
			// veriorimoney 30.00 leave 70.00, so a thismoney of 80.00 fails the check below.
			remvalue = DecimalHelper.sub(orivalue, verivalue, scale);
			
			if (DecimalHelper.comparaDecimal(thisvalue, remvalue) > 0){
				if (verifitype.equals("1")){
					if (comefrom.equals("1")){
						throw new Exception("本次核销金额("+thisvalue+")大于未核销金额("+remvalue+")，无法核销！"+"凭证分录ID："+seqid);
					}else if (comefrom.equals("0")){
						throw new Exception("本次核销金额("+thisvalue+")大于未核销金额("+remvalue+")，无法核销！"+"期初余额ID："+seqid);
					}
				}else if (verifitype.equals("2")){
					if (comefrom.equals("1")){
						throw new Exception("本次核销数量("+thisvalue+")大于未核销数量("+remvalue+")，无法核销！"+"凭证分录ID："+seqid);
					}else if (comefrom.equals("0")){
						throw new Exception("本次核销数量("+thisvalue+")大于未核销数量("+remvalue+")，无法核销！"+"期初余额ID："+seqid);
					}
				}
			}
			// Running total of this round's amounts, starting from an empty string.
			sumvalue = DecimalHelper.add(sumvalue,thisvalue,scale);
		}
		String[] result = new String[]{tmpaccountings,sumvalue};
		return result;
	}
	
	/**
	 * Inserts one t_gl_business_verificate record linking a verification number to a source row.
	 * orivalue and usevalue go into the money or quantity columns according to verifitype, and row
	 * sourerow of sourcedm supplies the dimension ids.
	 */
	public static void addBusiVerificate(Connection con,String comefrom,String verifitype,
			String orivalue,String usevalue,String verifinum,String seqid,
			DBTableModel sourcedm,int sourerow,String accountsetid,String operatedate) throws Exception{
		SqlInsert insert = new SqlInsert();
		insert.table = new SqlTable("t_gl_business_verificate");
		insert.columnvalue("verificateid", "t_gl_business_verificate_seq", 3);
		insert.columnvalue("accountsetid", accountsetid, 0);
		insert.columnvalue("verificatetype", verifitype, 0);
		insert.columnvalue("verinum", verifinum, 1);
		insert.columnvalue("veridate", operatedate, 2);
		// comefrom decides which id column holds seqid; for any other value neither verisource nor
		// an id column is written.
		if (comefrom.equals("1")){
			insert.columnvalue("verisource", comefrom, 0);
			insert.columnvalue("verientryid", seqid, 0);
		}else if (comefrom.equals("0")){
			insert.columnvalue("verisource", comefrom, 0);
			insert.columnvalue("busibalanceid", seqid, 0);
		}
		if (verifitype.equals("1")){
			insert.columnvalue("veriorimoney", orivalue, 0);
			insert.columnvalue("vericurmoney", usevalue, 0);
		}else if (verifitype.equals("2")){
			insert.columnvalue("veriqty", orivalue, 0);
			insert.columnvalue("veriuseqty", usevalue, 0);
		}
		// These are the stored id columns, not the accounting columns onCheck compares; each is
		// copied as stored.
		String[] cols = new String[]{"deptid","companyid","employeeid","goodsid",
				"projectid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
		
		for(int i=0;i<cols.length;i++){
			insert.columnvalue(cols[i], sourcedm.getItemValue(sourerow, cols[i]), 0);
		}
		SqlapiFactory.getDefault().execInsert(con, insert);
	}
	
	/**
	 * Returns -1 when the row is a voucher entry whose voucher is not posted, and 0 otherwise, so
	 * balance rows always pass.
	 */
	public static int onCheckPost(Connection con,DBTableModel dbmodel,int row) throws Exception{
		String comefrom = dbmodel.getItemValue(row, "comefrom");
		if (!comefrom.equals("1")){
			return 0;
		}
		String voucherid = dbmodel.getItemValue(row, "voucherid");
		DBTableModel voucherdm = TVoucherService.getVoucherDbmodel(con, voucherid);
		if (!voucherdm.getItemValue(0, "ispost").equals("1")){
			return -1;
		}
		return 0;
	}
}
