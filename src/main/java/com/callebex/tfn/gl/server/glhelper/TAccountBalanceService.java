/*
 * Keeps the ledger balance table t_gl_accountbalance in step with vouchers. newVoucher reads a
 * voucher and its entries, decides for each entry whether profit-and-loss columns are touched, and
 * stores that decision in the entry's tranflag. It then adds the entry's amounts to the unposted
 * columns through onUpdateAccountBalance. deleteVoucher replays the same entries with negated
 * amounts, using the stored tranflag, and then deletes balance rows left at zero.
 * updateAccountbalanceFull turns one entry into a map of signed deltas, finds or inserts the
 * matching balance row, adds the deltas, and calcEnd then recomputes that row's end values; all
 * statements run on the caller's Connection.
 */
package com.callebex.tfn.gl.server.glhelper;

import com.callebex.nfn.utils.Misc;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlSelectColumn;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.TAccountService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * 生成余额表的服务类。
 */
public class TAccountBalanceService  {
		
	/**
	 * Shared static logger; newVoucher uses it only to report a voucher whose header row cannot be
	 * found.
	 */
	static Category logger=Category.getInstance(TAccountBalanceService.class);
		
	/**
	 * 余额表更新方法  
	 * @param con 连接
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @param entrydm  凭证分录DBTableModel
	 * @param row  要更新的凭证分录号
	 * @param accinfo 会计科目Info对象
	 * @param unrecflag 0不更新未记账栏,1=更新,2=逆向更新
	 * @param recflag   0不更新已记账栏,1=更新,2=逆向更新
	 * @param profitcheck 是否生成损益发生
	 * @throws Exception
	 */
	public static void onUpdateAccountBalance(Connection con ,
											  String accountsetid,
											  String accyear,
											  String accmonth,
											  DBTableModel entrydm,
											  int row,
											  TAccountInfo accinfo  ,
											  int unrecflag,
											  int recflag,
											  boolean profitcheck ) throws Exception {
		// Amounts and quantities stay as strings here; updateAccountbalanceFull rewrites any zero
		// value as "0" before building its deltas.
		String debit=entrydm.getItemValue(row,"debit");
		String credit=entrydm.getItemValue(row,"credit");
		String debitqty=entrydm.getItemValue(row,"debitqty");
		String creditqty=entrydm.getItemValue(row,"creditqty");
		//注意有外币才有外币金额
		String fmdebit=entrydm.getItemValue(row,"fmdebit");
		String fmcredit=entrydm.getItemValue(row,"fmcredit");
		
		// Dimension IDs are passed through unchecked; updateAccountbalanceFull rejects an empty ID
		// only when the account tracks that dimension.
		String deptid=entrydm.getItemValue(row,"deptid");
		String employeeid=entrydm.getItemValue(row,"employeeid");
		String companyid=entrydm.getItemValue(row,"companyid");
		String projectid=entrydm.getItemValue(row,"projectid");
		String goodsid=entrydm.getItemValue(row,"goodsid");
		
		
		String ext1id=entrydm.getItemValue(row,"ext1id");
		String ext2id=entrydm.getItemValue(row,"ext2id");
		String ext3id=entrydm.getItemValue(row,"ext3id");
		String ext4id=entrydm.getItemValue(row,"ext4id");
		String ext5id=entrydm.getItemValue(row,"ext5id");
		String ext6id=entrydm.getItemValue(row,"ext6id");
		
		String fmid=entrydm.getItemValue(row,"fmid");
		
		String uomid=entrydm.getItemValue(row,"unitid");
		
		// The currency ID is checked here because it is part of every balance-row lookup key and
		// is written to the row on both insert and update.
		if (fmid==null||fmid.length()==0)
			throw new Exception("币别ID不能为空。");
	
		
		// The two posting flags and profitcheck are forwarded unchanged; only
		// updateAccountbalanceFull interprets them.
		updateAccountbalanceFull(con,accountsetid,accyear,accmonth,accinfo,debit,credit,debitqty,creditqty,
				fmdebit,fmcredit,deptid,employeeid,companyid,projectid,goodsid,ext1id,ext2id,ext3id,
				ext4id,ext5id,ext6id,unrecflag,recflag,profitcheck,fmid,uomid);
	
		
	}
	
	/**
	 * 以上字段都填上的情况。更新科目余额。<br>
	 * 根据unrecflag和recflag分别累计已记账和未记账的这两组发生数。
	 * @param con 数据库连接
	 * @param accountsetid  逻辑帐套ID
	 * @param accyear 现在更新的年会计年
	 * @param accmonth 现在更新的会计月。
	 * @param accinfo 会计类型
	 * @param debit 记账借方金额
	 * @param credit  记账贷方方金额。
	 * @param debitqty 记账借方数量
	 * @param creditqty 贷方数量
	 * @param fmdebit 外币借方金额
	 * @param fmcredit 外币贷方金额
	 * @param deptid 部门ID  无值填""
	 * @param employeeid 人员ID 无值填""
	 * @param companyid 单位ID 无值填""
	 * @param projectid 项目ID  无值填""
	 * @param goodsid 商品ID  无值填"" 
	 * @param ext1id 备用ID  无值填"" 
	 * @param ext2id 备用ID  无值填"" 
	 * @param ext3id 备用ID  无值填"" 
	 * @param ext4id 备用ID  无值填"" 
	 * @param ext5id 备用ID  无值填"" 
	 * @param ext6id 备用ID  无值填"" 
	 * @param unrecflag 0不更新未记账栏,1=更新,2=逆向更新
	 * @param recflag   0不更新已记账栏,1=更新,2=逆向更新
	 * @throws Exception
	 */
	private static void updateAccountbalanceFull(Connection con,
				String accountsetid,  
				String accyear, 
				String accmonth,
				TAccountInfo accinfo ,
				String debit,
				String credit,
				String debitqty,
				String creditqty,
				String fmdebit,
				String fmcredit,
				String deptid,
				String employeeid,
				String companyid,
				String projectid,
				String goodsid,
				String ext1id,
				String ext2id,
				String ext3id,
				String ext4id,
				String ext5id,
				String ext6id,
				int unrecflag,
				int recflag,
				boolean profitcheck,
				String fmid,
				String uomid
				
			
				) throws Exception {
		 /*
		  * 金额和数量如果等于0，统一设为"0"
		  */
		 
		 HashMap valuesmap=new HashMap(); 
		 // comparaDecimal returning 0 means the value equals zero, so a value such as "0.00"
		 // becomes "0" and every zero delta in the map looks the same.
		 if (DecimalHelper.comparaDecimal(debit,"0")==0) debit="0";
		 if (DecimalHelper.comparaDecimal(credit,"0")==0) credit="0";
		 
		 if (DecimalHelper.comparaDecimal(debitqty,"0")==0) debitqty="0";
		 if (DecimalHelper.comparaDecimal(creditqty,"0")==0) creditqty="0";
		 
		 if (DecimalHelper.comparaDecimal(fmdebit,"0")==0) fmdebit="0";
		 if (DecimalHelper.comparaDecimal(fmcredit,"0")==0) fmcredit="0";	 
		 
		 
		 // valuesmap maps each balance column to the delta that will be added to it. Mode 0 puts
		 // "0" in every unposted column, so adding it to an existing row leaves those columns
		 // unchanged.
		 if (unrecflag==0) {//不更内部余额未记账栏目
			valuesmap.put("urdebit","0") ;
			valuesmap.put("urcredit","0") ;
			
			valuesmap.put("urdebitqty","0") ;
			valuesmap.put("urcreditqty","0")  ;
			
			valuesmap.put("urfmdebit","0") ;
			valuesmap.put("urfmcredit","0")   ;
			
			valuesmap.put("urvouchercount","0")  ; //未记凭证数目
		    
			valuesmap.put("ytdurdebit","0");
		    valuesmap.put("ytdurcredit","0");
		    
		    valuesmap.put("ytdurdebitqty","0");
		    valuesmap.put("ytdurcreditqty","0");
		    
		    valuesmap.put("ytdurfmdebit","0");
		    valuesmap.put("ytdurfmcredit","0");
		    
		    
		    
		    
		 } else if  (unrecflag==1) { //只有unrecflagav==1是增加，其他为-1减少
			// Mode 1 adds the entry as it is. The period column and its year-to-date twin get the
			// same delta, and the unposted voucher count goes up by one.
			valuesmap.put("urdebit",debit) ;
			valuesmap.put("urcredit",credit) ;
			
			valuesmap.put("urdebitqty",debitqty) ;
			valuesmap.put("urcreditqty",creditqty)  ;
			
			valuesmap.put("urfmdebit",fmdebit) ;
			valuesmap.put("urfmcredit",fmcredit)   ;
			
		    valuesmap.put("urvouchercount","1")  ; //未记凭证数目
			
			valuesmap.put("ytdurdebit",debit);
		    valuesmap.put("ytdurcredit",credit);
		    
		    valuesmap.put("ytdurdebitqty",debitqty);
		    valuesmap.put("ytdurcreditqty",creditqty);
		    
		    valuesmap.put("ytdurfmdebit",fmdebit);
		    valuesmap.put("ytdurfmcredit",fmcredit);
		    
		    
		    
		 } else if  (unrecflag==2) { //只有unrecflagav==1是增加，其他为-1减少(反过账)
				// Mode 2 reverses mode 1 through toneg: debit "150.00" adds -150.00 to urdebit and
				// ytdurdebit, and the count drops by one. A posting in mode 1 followed by one in
				// mode 2 therefore nets to zero.
				valuesmap.put("urdebit",toneg(debit)) ;
				valuesmap.put("urcredit",toneg(credit)) ;
				
				valuesmap.put("urdebitqty",toneg(debitqty)) ;
				valuesmap.put("urcreditqty",toneg(creditqty))  ;
				
				valuesmap.put("urfmdebit",toneg(fmdebit)) ;
				valuesmap.put("urfmcredit",toneg(fmcredit))   ;
				
			    valuesmap.put("urvouchercount","-1")  ; //未记凭证数目
				
				valuesmap.put("ytdurdebit",toneg(debit));
			    valuesmap.put("ytdurcredit",toneg(credit));
			    
			    valuesmap.put("ytdurdebitqty",toneg(debitqty));
			    valuesmap.put("ytdurcreditqty",toneg(creditqty));
			    
			    valuesmap.put("ytdurfmdebit",toneg(fmdebit));
			    valuesmap.put("ytdurfmcredit",toneg(fmcredit));
			    
			    
			    
		 } else {
			 // An unknown flag throws before any SQL is built, so the table is not touched.
			 throw new Exception("unknow unrecflag ="+unrecflag);
		 }
		 
		 // The posted columns follow the same three modes as the unposted ones. Both callers in
		 // this class pass recflag 0, so their posted deltas are always "0".
		 if (recflag==0) { //不更内部余额已记账栏目
				valuesmap.put("debit","0") ;
				valuesmap.put("credit","0") ;
				
				valuesmap.put("debitqty","0") ;
				valuesmap.put("creditqty","0")  ;
				
				valuesmap.put("fmdebit","0") ;
				valuesmap.put("fmcredit","0")   ;
				
				valuesmap.put("vouchercount","0")  ; //凭证数目
			    
				valuesmap.put("ytddebit","0");
			    valuesmap.put("ytdcredit","0");
			    
			    valuesmap.put("ytddebitqty","0");
			    valuesmap.put("ytdcreditqty","0");
			    
			    valuesmap.put("ytdfmdebit","0");
			    valuesmap.put("ytdfmcredit","0");
		 } else if  (recflag==1) { //只有recflagav==1是增加，其他为-1减少
				// In mode 1 vouchercount increases by one along with the posted amounts.
				valuesmap.put("debit",debit) ;
				valuesmap.put("credit",credit) ;
				
				valuesmap.put("debitqty",debitqty) ;
				valuesmap.put("creditqty",creditqty)  ;
				
				valuesmap.put("fmdebit",fmdebit) ;
				valuesmap.put("fmcredit",fmcredit)   ;
				
				valuesmap.put("ytddebit",debit);
			    valuesmap.put("ytdcredit",credit);
			    
			    valuesmap.put("ytddebitqty",debitqty);
			    valuesmap.put("ytdcreditqty",creditqty);
			    
			    valuesmap.put("ytdfmdebit",fmdebit);
			    valuesmap.put("ytdfmcredit",fmcredit);
			    
			    valuesmap.put("vouchercount","1")  ; //已经记录账套的凭证数目
		 } else if  (recflag==2) { //只有recflagav==1是增加，其他为-1减少(反过账)
				// In mode 2 the posted amounts are negated and vouchercount decreases by one.
				valuesmap.put("debit",toneg(debit)) ;
				valuesmap.put("credit",toneg(credit)) ;
				
				valuesmap.put("debitqty",toneg(debitqty)) ;
				valuesmap.put("creditqty",toneg(creditqty))  ;
				
				valuesmap.put("fmdebit",toneg(fmdebit)) ;
				valuesmap.put("fmcredit",toneg(fmcredit))  ;
				
				valuesmap.put("ytddebit",toneg(debit));
			    valuesmap.put("ytdcredit",toneg(credit));
			    
			    valuesmap.put("ytddebitqty",toneg(debitqty));
			    valuesmap.put("ytdcreditqty",toneg(creditqty));
			    
			    valuesmap.put("ytdfmdebit",toneg(fmdebit));
			    valuesmap.put("ytdfmcredit",toneg(fmcredit));
			    valuesmap.put("vouchercount","-1");
		 } else {
			 throw new Exception("unknow recflag ="+recflag);
		 }
				

		 // The lookup key is accountset, year, month, account and currency, plus one condition for
		 // each analysis dimension added below.
		 SqlTable balancetable=new SqlTable("t_gl_accountbalance");
		
		 
		 SqlSelect select=new SqlSelect();
		 select.table=balancetable;
		 select.columns.add(new SqlSelectColumn("seqid"));
		 select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		 select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		 select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		 select.where.addSubcond(new SqlWheresubcond("accountid","=",accinfo.getAccountid(),0));
		 select.where.addSubcond(new SqlWheresubcond("fmid","=",fmid,0));
		 
		 
		 //====================================
		 if (accinfo.isCompanyflag()) {
			 if (companyid.length()==0) 
				throw new Exception(accinfo.getAccountid()+"是单位核算,必须输入单位ID");
			 
			 select.where.addSubcond(new SqlWheresubcond("companyid","=",companyid,0));
		 } else 
			 select.where.addSubcond(new SqlWheresubcond("nvl(companyid,0)","=","0",0));
		 
		 if (accinfo.isEmployeeflag()) {
			 if (employeeid.length()==0) 
				throw new Exception(accinfo.getAccountid()+"是个人核算,必须输入个人ID");
			 select.where.addSubcond(new SqlWheresubcond("employeeid","=",employeeid,0));
		 } else 
			 select.where.addSubcond(new SqlWheresubcond("nvl(employeeid,0)","=","0",0));
		 
		 if (accinfo.isDeptflag()) {
			 if (deptid.length()==0) 
				throw new Exception(accinfo.getAccountid()+"是部门核算,必须输入部门ID");
			 select.where.addSubcond(new SqlWheresubcond("deptid","=",deptid,0));
		 } else 
			 select.where.addSubcond(new SqlWheresubcond("nvl(deptid,0)","=","0",0));
			


		 if (accinfo.isGoodsflag()) {
			 if (goodsid.length()==0) 
				throw new Exception(accinfo.getAccountid()+"是商品核算,必须输入商品ID");
			 select.where.addSubcond(new SqlWheresubcond("goodsid","=",goodsid,0));
		 } else 
			 select.where.addSubcond(new SqlWheresubcond("nvl(goodsid,0)","=","0",0));
			
		 if (accinfo.isProjectflag()) {
			 if (projectid.length()==0) 
				throw new Exception(accinfo.getAccountid()+"是项目核算,必须输入项目ID");
			 select.where.addSubcond(new SqlWheresubcond("projectid","=",projectid,0));
		 } else 
			 select.where.addSubcond(new SqlWheresubcond("nvl(projectid,0)","=","0",0));
			
		 if (accinfo.isExt1flag()) {
			 if (ext1id.length()==0) 
				throw new Exception(accinfo.getAccountid()+"是扩展核算1， 必须输入扩展1 ID");
			 select.where.addSubcond(new SqlWheresubcond("ext1id","=",ext1id,0));
		 } else 
			 select.where.addSubcond(new SqlWheresubcond("nvl(ext1id,0)","=","0",0));
			
		 if (accinfo.isExt2flag()) {
			 if (ext2id.length()==0) 
				throw new Exception(accinfo.getAccountid()+"是扩展核算2， 必须输入扩展2 ID");
			 select.where.addSubcond(new SqlWheresubcond("ext2id","=",ext2id,0));
		 } else 
			 select.where.addSubcond(new SqlWheresubcond("nvl(ext2id,0)","=","0",0));
			
		 if (accinfo.isExt3flag()) {
			 if (ext3id.length()==0) 
				throw new Exception(accinfo.getAccountid()+"是扩展核算3， 必须输入扩展3 ID");
			 select.where.addSubcond(new SqlWheresubcond("ext3id","=",ext3id,0));
		 } else 
			 select.where.addSubcond(new SqlWheresubcond("nvl(ext3id,0)","=","0",0));
			
		 if (accinfo.isExt4flag()) {
			 if (ext4id.length()==0) 
				throw new Exception(accinfo.getAccountid()+"是扩展核算4， 必须输入扩展4 ID");
			 select.where.addSubcond(new SqlWheresubcond("ext4id","=",ext4id,0));
		 } else 
			 select.where.addSubcond(new SqlWheresubcond("nvl(ext4id,0)","=","0",0));
			
		 if (accinfo.isExt5flag()) {
			 if (ext5id.length()==0) 
				throw new Exception(accinfo.getAccountid()+"是扩展核算5， 必须输入扩展5 ID");
			 select.where.addSubcond(new SqlWheresubcond("ext5id","=",ext5id,0));
		 } else 
			 select.where.addSubcond(new SqlWheresubcond("nvl(ext5id,0)","=","0",0));
			
		 if (accinfo.isExt6flag()) {
			 if (ext6id.length()==0) 
				throw new Exception(accinfo.getAccountid()+"是扩展核算6， 必须输入扩展6 ID");
			 select.where.addSubcond(new SqlWheresubcond("ext6id","=",ext6id,0));
		 } else 
			 select.where.addSubcond(new SqlWheresubcond("nvl(ext6id,0)","=","0",0));
			
		 // seqid stays empty when no row matches; if several rows match, the first one returned is
		 // used.
		 String seqid="";
		 DBTableModel balancedm=SqlExecHelper.doSelect(con,select);
		 if (balancedm!=null&&balancedm.getRowCount()>0) {
			  seqid=balancedm.getItemValue(0,"seqid");
		 } 
		
		 //更新的列
		 String[] moneycolnames={"debit","credit","urdebit","urcredit","ytddebit","ytdcredit","vouchercount","urvouchercount",
		 			"ytdurdebit","ytdurcredit"};
		 // The money group, which also holds both voucher counts, and the foreign-currency group
		 // are written through Misc.formatMoney. Quantity deltas are written as they are, and only
		 // for accounts with the quantity flag.
		 String[] qtycolnames={"debitqty","creditqty","urdebitqty","urcreditqty","ytddebitqty","ytdcreditqty",
		 		"ytdurdebitqty","ytdurcreditqty"};
		 String[] forcolnames={"fmdebit","fmcredit","urfmdebit","urfmcredit","ytdfmdebit","ytdfmcredit",
		 		"ytdurfmdebit","ytdurfmcredit"};
		 
		 // An existing row is changed in place. columnaddvalue adds each delta to the stored
		 // value, while fmid and uomid are overwritten with this entry's values.
		 if (seqid!=null&&seqid.length()!=0) { //已经存在这行，update
			  SqlUpdate update=new SqlUpdate();
			  update.table=balancetable;
			  update.where.addSubcond(new SqlWheresubcond("seqid","=",seqid,0));
			  update.addColumnvalue(new SqlUpdateColumnvalue("fmid",fmid,0));
			  update.addColumnvalue(new SqlUpdateColumnvalue("uomid",uomid,0));
			  for (int i=0;i<moneycolnames.length;i++) {
				  update.columnaddvalue(moneycolnames[i],Misc.formatMoney((String)valuesmap.get(moneycolnames[i])),0);
			  }
			  // For accounts without quantity tracking, the quantity columns are left out of the
			  // update, so they keep their current values.
			  if (accinfo.isQtyflag()) {
				  for (int i=0;i<qtycolnames.length;i++) {
					  update.columnaddvalue(qtycolnames[i],(String)valuesmap.get(qtycolnames[i]),0);
				  }
			  }
			  
			  for (int i=0;i<forcolnames.length;i++) {
				  update.columnaddvalue(forcolnames[i],Misc.formatMoney((String)valuesmap.get(forcolnames[i])),0);
			  }
			  
			  // The profit-loss columns are derived from the deltas of the same position in
			  // debitcols and creditcols. Direction 1 uses debit minus credit, and any other
			  // direction uses credit minus debit. For example, direction 1 with urdebit 500 and
			  // urcredit 0 adds 500 to urprofitloss. The subtraction scale here is 10.
			  if (profitcheck) {//生成损益发生额
				  String[] debitcols={"debit","fmdebit","ytddebit","ytdfmdebit","urdebit","urfmdebit"};
				  String[] creditcols={"credit","fmcredit","ytdcredit","ytdfmcredit","urcredit","urfmcredit"};
				  String[] plcols={"profitloss","fmprofitloss","ytdprofitloss","ytdfmprofitloss","urprofitloss","urfmprofitloss"};
				   
				  for (int i=0;i<plcols.length;i++) {
					  if (accinfo.getDirection()==1)
						  update.columnaddvalue(plcols[i],Misc.formatMoney(DecimalHelper.sub((String)valuesmap.get(debitcols[i]),(String)valuesmap.get(creditcols[i]),10)),0);
					  else
						  update.columnaddvalue(plcols[i],Misc.formatMoney(DecimalHelper.sub((String)valuesmap.get(creditcols[i]),(String)valuesmap.get(debitcols[i]),10)),0);
							  
				  }
			  }
			  // Runs the accumulated update for this row; calcEnd later recomputes the end columns
			  // from the new totals.
			  SqlapiFactory.getDefault().execUpdate(con ,update);
		 } else { //没有则先Insert，再取回seqid
			 // No row matched, so a new one is created. Its seqid comes from
			 // t_gl_accountbalance_seq, passed with type 3 instead of the type 0 used for literal
			 // values.
			 SqlInsert insert=new SqlInsert();
			 insert.table=balancetable;
			 insert.columnvalue("seqid","t_gl_accountbalance_seq",3);
			 insert.columnvalue("accountsetid",accountsetid,0);
			 insert.columnvalue("accyear",accyear,0);
			 insert.columnvalue("accmonth",accmonth,0);
			 insert.columnvalue("accountid",accinfo.getAccountid(),0);
			 // The account's direction is stored on the new row, and calcEnd uses the same
			 // direction to pick its formula.
			 insert.columnvalue("direction",accinfo.getDirection(),0);
			 
			 insert.columnvalue("fmid",fmid,0);
			 insert.columnvalue("uomid",uomid,0);
			 
			 
			 for (int i=0;i<moneycolnames.length;i++) {
				  // On a new row the deltas become the starting values, so a mode-2 call that
				  // creates a row stores negative amounts.
				  insert.columnvalue(moneycolnames[i],Misc.formatMoney((String)valuesmap.get(moneycolnames[i])),0);
			  }
			  if (accinfo.isQtyflag()) {
				  for (int i=0;i<qtycolnames.length;i++) {
					  insert.columnvalue(qtycolnames[i],(String)valuesmap.get(qtycolnames[i]),0);
				  }
			  }
			  
			  for (int i=0;i<forcolnames.length;i++) {
				  insert.columnvalue(forcolnames[i],Misc.formatMoney((String)valuesmap.get(forcolnames[i])),0);  
			  }
			  
			  
			 // Only tracked dimension columns are filled. The others stay unset, which is what the
			 // nvl(...,0)=0 conditions of later lookups expect.
			 if (accinfo.isCompanyflag()) 
				 insert.columnvalue("companyid",companyid,0); 
			 if (accinfo.isDeptflag()) 
				 insert.columnvalue("deptid",deptid,0);
			 if (accinfo.isEmployeeflag()) 
				 insert.columnvalue("employeeid",employeeid,0);
			 if (accinfo.isGoodsflag()) 
				 insert.columnvalue("goodsid",goodsid,0);
			 if (accinfo.isProjectflag()) 
				 insert.columnvalue("projectid",projectid,0);
			 
			 if (accinfo.isExt1flag()) 
				 insert.columnvalue("ext1id",ext1id,0);
			 if (accinfo.isExt2flag()) 
				 insert.columnvalue("ext2id",ext2id,0);
			 if (accinfo.isExt3flag()) 
				 insert.columnvalue("ext3id",ext3id,0);
			 if (accinfo.isExt4flag()) 
				 insert.columnvalue("ext4id",ext4id,0);
			 if (accinfo.isExt5flag()) 
				 insert.columnvalue("ext5id",ext5id,0);
			 if (accinfo.isExt6flag()) 
				 insert.columnvalue("ext6id",ext6id,0);
			 
			  // Same profit-loss derivation as in the update branch, but the subtraction scale
			  // passed here is 2.
			  if (profitcheck) {//生成损益发生额
				  String[] debitcols={"debit","fmdebit","ytddebit","ytdfmdebit","urdebit","urfmdebit"};
				  String[] creditcols={"credit","fmcredit","ytdcredit","ytdfmcredit","urcredit","urfmcredit"};
				  String[] plcols={"profitloss","fmprofitloss","ytdprofitloss","ytdfmprofitloss","urprofitloss","urfmprofitloss"};
				   
				  for (int i=0;i<plcols.length;i++) {
					  if (accinfo.getDirection()==1)
						  insert.columnvalue(plcols[i],Misc.formatMoney(DecimalHelper.sub((String)valuesmap.get(debitcols[i]),(String)valuesmap.get(creditcols[i]),2)),0);
					  else
						  insert.columnvalue(plcols[i],Misc.formatMoney(DecimalHelper.sub((String)valuesmap.get(creditcols[i]),(String)valuesmap.get(debitcols[i]),2)),0);
							  
				  }
			  }
			  
			 // The insert does not return the new key, so the same select is run again to read the
			 // seqid of the row just created.
			 SqlapiFactory.getDefault().execInsert(con,insert); 
			 DBTableModel dm=SqlExecHelper.doSelect(con,select);
			 if (dm!=null&&dm.getRowCount()>0) {
				  seqid=dm.getItemValue(0,"seqid");
			 }
		 }
		
		 // Runs after either branch so the end columns always reflect the totals just written. If
		 // seqid is still empty, the update's where clause is seqid = "".
		 calcEnd(con,seqid,accinfo.getDirection());
	
	}
	
	/**
	 * Recomputes the end values of one row inside SQL; the expressions are passed with type 5 and
	 * nvl treats nulls as zero. Only the posted debit and credit columns feed the result, so
	 * unposted amounts do not change the end balance. Example: begin 1000, debit 300, credit 100
	 * gives 1200 for direction 1 and 800 for any other direction.
	 */
	private static void calcEnd(Connection con,String seqid,int dc) throws Exception {
		 SqlUpdate update=new SqlUpdate();
		 update.table=new SqlTable("t_gl_accountbalance");
		 // The quantity and foreign-currency end values use the same sign rule as the money
		 // balance.
		 if (dc==1) { //借方科目 期末=期初+借-贷
			 update.addColumnvalue(new SqlUpdateColumnvalue("endbalance","nvl(beginbalance,0)+nvl(debit,0)-nvl(credit,0)",5));
			 update.addColumnvalue(new SqlUpdateColumnvalue("endqty" ,"nvl(beginqty,0)+nvl(debitqty,0)-nvl(creditqty,0)",5));
			 update.addColumnvalue(new SqlUpdateColumnvalue("fmendbalance" ,"nvl(fmbeginbalance,0)+nvl(fmdebit,0)-nvl(fmcredit,0)",5));
		 } else { //贷方科目 期末=期初+贷-借
			 update.addColumnvalue(new SqlUpdateColumnvalue("endbalance","nvl(beginbalance,0)-nvl(debit,0)+nvl(credit,0)",5));
			 update.addColumnvalue(new SqlUpdateColumnvalue("endqty" ,"nvl(beginqty,0)-nvl(debitqty,0)+nvl(creditqty,0)",5));
			 update.addColumnvalue(new SqlUpdateColumnvalue("fmendbalance" ,"nvl(fmbeginbalance,0)-nvl(fmdebit,0)+nvl(fmcredit,0)",5));
		 }
		 update.where.addSubcond(new SqlWheresubcond("seqid","=",seqid,0));
		 SqlapiFactory.getDefault().execUpdate(con,update);
	}
	
	 /**
	  * Negates a decimal string and returns it in plain notation: "150.5" gives "-150.5", "-20"
	  * gives "20", and "0" stays "0". An empty string is returned as it is, so a blank amount
	  * stays blank.
	  */
	 static String toneg(String value) {
		 if (value.length()==0) return "";
		 BigDecimal d=DecimalHelper.toDec(value);
		 d=new BigDecimal("0").subtract(d);
		 return d.toPlainString();
				 
	 }

	 
	/**
	 * 新凭证，余额表记账方法
	 * @param con
	 * @param voucherid
	 * @throws Exception
	 */
	 public static void newVoucher(Connection con ,String voucherid) throws Exception{
		 /*
			更新凭证分录中的tranflag
			更新余额表
		 */
		 
		 DBTableModel dm=TVoucherService.getVoucherDbmodel(con,voucherid);
		 // A missing voucher header is logged and the method returns without touching any entry or
		 // balance row.
		 if (dm.getRowCount()==0) {
			 logger.error("没有找到 凭证voucherid="+voucherid) ;
			 return;
		 }
		 
		 // The voucher's entries are loaded once and used both for the per-entry loop and for the
		 // voucher-wide profit-loss scan.
		 DBTableModel entrydm=TVoucherService.getVoucherentryDbmodel(con,voucherid);
		 
		 // Year, month and accountset come from the voucher header and apply to every entry.
		 String accyear=dm.getItemValue(0,"accyear");
		 String accmonth=dm.getItemValue(0,"accmonth");
		 String accountsetid=dm.getItemValue(0,"accountsetid");
		 
		 
		 // Each entry is written as soon as it is processed. If a later entry throws, the earlier
		 // updates have already been sent on con.
		 for (int row=0;row<entrydm.getRowCount();row++) {
			 String accountid=entrydm.getItemValue(row,"accountid");
			 
			 
			 // Every entry's account must exist; a missing one stops the loop with an exception.
			 TAccountInfo accinfo=TAccountService.getAccountinfo(con,accountid);
			 if (accinfo==null)
				 throw new Exception("找不到科目，acountid="+accountid);
			 boolean profitcheck=false;
			 
			 /*
		     * 损益检查。TRUE 为出现损益，否则false 无损益
		     * 1.如果科目不是损益科目，损益检查强行为否
		     * 2.否则由getProfitlossflag根据同一张凭证的全部分录判断
		     */
			 if (!accinfo.isProfitlossflag()) 
				 profitcheck=false;
			 else 
				 profitcheck=getProfitlossflag(con,entrydm,accountid);
			 
			 // The profit-loss decision is stored on the entry as tranflag "1" or "0".
			 // deleteVoucher reads it back later to reverse the entry the same way, without
			 // repeating the voucher-wide scan.
			 String tranflag="";
			 if (profitcheck) tranflag="1";
			 else tranflag="0";
			 
			 String voucherentryid=entrydm.getItemValue(row,"voucherentryid");  
			 SqlUpdate su=new SqlUpdate();
			 su.table=new SqlTable("t_gl_voucherentry");
			 su.columnvalue("tranflag",tranflag,0);
			 su.where.addSubcond(new SqlWheresubcond("voucherentryid","=",  voucherentryid,0));
			 SqlapiFactory.getDefault().execUpdate(con ,su);
			 
			 // A new voucher goes only into the unposted columns (unrecflag 1), and the posted
			 // columns are left unchanged (recflag 0).
			 onUpdateAccountBalance(con,accountsetid,accyear,accmonth,entrydm,row,accinfo,1,0,profitcheck);
		 
		 }
		 
	}
	
	/*
	 * 损益检查。TRUE 为出现损益，否则false 无损益
	 * 1.凭证中任一分录科目为损益后科目(isYprofit)时返回false
	 * 2.否则当前科目类型为606时返回false，其他返回true
	 */
	private static boolean getProfitlossflag(Connection con ,DBTableModel entrydm ,String curaccountid) throws Exception {
		// Looks up every entry's account on each call, so a voucher with n profit-loss entries
		// costs about n×n lookups. Any entry whose account has isYprofit set makes the result
		// false for the whole voucher.
		boolean profitflag=false;
		
		
		int count=entrydm.getRowCount();
		for (int i=0;i<count;i++) {
			String accountid=entrydm.getItemValue(i,"accountid");
			TAccountInfo accinfo=TAccountService.getAccountinfo(con,accountid);
			// An entry whose account cannot be found throws instead of being skipped.
			if (accinfo==null)
				 throw new Exception("找不到科目，acountid="+accountid);

			
			if (accinfo.isYprofit()) return false;
		}
		// Only reached when no entry has isYprofit. The current account's type flag then decides:
		// "606" gives false and any other value gives true.
		String typeflag=TAccountService.getAccountinfo(con,curaccountid).getAccounttypeflag();
		
		if (typeflag.equals("606"))
			profitflag=false;
		else profitflag=true;
		
		
		
		return profitflag;
	}
	
	 
	 /**
	  * 凭证删除时调用。
	  * 1.逆向更新余额表
	  * 2.删除余额表中全为0的行
	  * @param con
	  * @param voucherid
	  * @throws Exception
	  */
	 public static void deleteVoucher(Connection con ,String voucherid ) throws Exception{
		 // Unlike newVoucher, there is no check for an empty header here; row 0 of the header
		 // model is read directly.
		 DBTableModel dm=TVoucherService.getVoucherDbmodel(con,voucherid);
		 DBTableModel entrydm=TVoucherService.getVoucherentryDbmodel(con,voucherid);
		 
		 // Header values are taken from the voucher row as it stands when the delete runs, so they
		 // must match the period the entries were posted to.
		 String accyear=dm.getItemValue(0,"accyear");
		 String accmonth=dm.getItemValue(0,"accmonth");
		 String accountsetid=dm.getItemValue(0,"accountsetid");
		 
		 
		 for (int row=0;row<entrydm.getRowCount();row++) {
			 String accountid=entrydm.getItemValue(row,"accountid");
			 
			 
			 // As in newVoucher, a missing account aborts the loop after earlier entries have
			 // already been reversed.
			 TAccountInfo accinfo=TAccountService.getAccountinfo(con,accountid);
			  
			 if (accinfo==null) 
				 throw new Exception("找不到科目。accountid="+accountid);
			 // Uses the tranflag saved when the voucher was created, so the profit-loss columns
			 // are reversed exactly when they were first written.
			 boolean profitcheck=onProfitlossCheck(accinfo,entrydm,row);
			 //逆向更新余额表后删除全为0的行
			 onUpdateAccountBalance(con,accountsetid,accyear,accmonth,entrydm,row,accinfo,2,0,profitcheck);
			 // Runs after each reversal. It does not filter on dimensions, so any all-zero row for
			 // this period, account and currency is removed, not just the row this entry touched.
			 removeFalitBalance(con,accountsetid,accyear,accmonth,accountid,entrydm.getItemValue(row,"fmid"));
		 }
	
	 }
	 
	 
	 /**
	  * Returns true only when the account is a profit-loss account and the entry's stored tranflag
	  * is "1"; all other cases give false.
	  */
	 private static boolean onProfitlossCheck(TAccountInfo accinfo ,DBTableModel entrydm,int row) throws Exception {
		 boolean result=false;
		 if (!accinfo.isProfitlossflag()) return result;
		 String tranflag=entrydm.getItemValue(row,"tranflag");
		 return tranflag.equals("1");
	 }
	 
	 
	 
	 
	 
	 /**
	  * 余额表中这些字段全为0（或空）时，该行可以删除。
	  */
	 static String[] nullcols={ 
		 "beginbalance","fmbeginbalance","beginqty"	 ,
		 "debit","ytddebit","fmdebit","ytdfmdebit","debitqty","ytddebitqty",
		 "credit","ytdcredit","fmcredit","ytdfmcredit","creditqty","ytdcreditqty",
		 "endbalance","fmendbalance","endqty",
		 "urdebit","urcredit","urfmdebit","urfmcredit",	"urdebitqty","urcreditqty",
		 "ytdurdebit","ytdurcredit","ytdurfmdebit", "ytdurfmcredit",		"ytdurdebitqty","ytdurcreditqty",
		 "profitloss","fmprofitloss","urprofitloss","urfmprofitloss",
		 "ytdprofitloss","ytdfmprofitloss","ytdurprofitloss",		"ytdurfmprofitloss",
		 "urvouchercount", "vouchercount"
	 };
	 /*
	  * 删除余额表中nullcols字段全为0的余额记录
	  */
	 public static void removeFalitBalance(Connection con ,String accountsetid,String accyear,String accmonth,String accountid,String fmid) throws Exception {
		 
		 // Deletes balance rows for one accountset and period. A null or empty accountid or fmid
		 // drops that condition, which widens the delete to all accounts or all currencies.
		 SqlDelete delete=new SqlDelete();
		 delete.table=new SqlTable("t_gl_accountbalance");
		 delete.where("accountsetid",accountsetid);
		 delete.where("accyear",accyear);
		 delete.where("accmonth",accmonth);
		 
		 if (accountid!=null&&accountid.length()>0)
			 delete.where("accountid",accountid);
		 
		 if (fmid!=null&&fmid.length()>0)
			 delete.where("fmid",fmid);
		 // Every column in nullcols must be null or 0, so a row with any remaining amount, count
		 // or opening value is kept.
		 for (int i=0;i<nullcols.length;i++) {
			 delete.where("nvl("+nullcols[i]+",0)","0");
		 }
		 
		 
		 // Nothing is returned; the delete simply removes no rows when none qualify.
		 SqlapiFactory.getDefault().execDelete(con ,delete);
	 }

}
