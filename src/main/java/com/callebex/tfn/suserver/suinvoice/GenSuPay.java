/*
 * Settles a supplier invoice against payments. autoGenPay walks the rows of a caller-supplied
 * table and, for each row, either draws on an existing prepayment document (genPrepay) or creates
 * a new supplier payment document (genPay). Both paths spread the amount over the invoice's detail
 * lines. For each line they write a payment detail row (genPayDtl) and a link row (genTick), then
 * rebuild the line's settled totals from all link rows (updateInvDtl). updatePayDoc then rolls the
 * detail sums back into the payment header. Everything runs on the caller's Connection, several
 * selects take FOR UPDATE locks, and no commit is issued here.
 */
package com.callebex.tfn.suserver.suinvoice;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.billno.BillNoService;
import com.callebex.tfn.baseserver.tfnhelperserver.UnitService;
import com.callebex.tfn.ssserver.supay.SsSupayHandleProcessor;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

import org.apache.log4j.Category;

public class GenSuPay {
	
	static Category logger = Category.getInstance( GenSuPay.class);
	/**
	 * Each dm row carries money, the already-used tmpmoney, extid and payrecid. A row with an
	 * empty extid is a prepayment identified by payrecid; otherwise extid becomes the settlement
	 * mode of a new payment document. Rows with null or zero money are skipped.
	 */
	public static void autoGenPay(Connection con,TUserinfo userinfo,DBTableModel dm,String invoiceid) throws Exception {
		String thisusemoney;
		SqlSelect msc = new SqlSelect();
		
		msc.table("t_su_invoice");
		msc.addSelectcolumn("*");
		msc.where.addSubcond(new SqlWheresubcond("invoiceid","=",invoiceid,0));
		DBTableModel mdm = SqlExecHelper.doSelectOne(con,msc);
		// total and exchange are read once from the invoice header before the loop and are not
		// changed while the rows are processed.
		String total = mdm.getItemValue(0,"total");
		String exchange = mdm.getItemValue(0,"exchange");
		for(int i=0;i<dm.getRowCount();i++) {
			String money = dm.getItemValue(i,"money");
			String extid = dm.getItemValue(i,"extid"); // 预付款编号 或者供应商编码
			if(money == null || DecimalHelper.comparaDecimal(money,"0")==0){
				continue;
			}
			
			String tmpmoney = dm.getItemValue(i,"tmpmoney");
			if(tmpmoney == null || "".equals(tmpmoney)) {
				tmpmoney = "0";
			}
			// What the row can still contribute: money less what earlier runs recorded in
			// tmpmoney, at 2 decimals.
			String canusemoney = DecimalHelper.sub(money,tmpmoney,2);
			thisusemoney = "0";
			// For a positive total the amount is the smaller of canusemoney and total. For a zero
			// or negative total it is the larger, which for two negatives is the one nearer zero.
			// Example: total -100 with canusemoney -150 gives -100; canusemoney -30 gives -30.
			if(DecimalHelper.comparaDecimal(total,"0")>0) {
				if(DecimalHelper.comparaDecimal(canusemoney,total)>=0) {
					thisusemoney = total;
				}else {
					thisusemoney = canusemoney;
				}
			}else {
				if(DecimalHelper.comparaDecimal(canusemoney,total)<0) {
					thisusemoney = total;
				}else {
					thisusemoney = canusemoney;
				}
			}
			
			// Nothing to apply for this row, so no documents are written for it.
			if(thisusemoney == null || DecimalHelper.comparaDecimal(thisusemoney,"0")==0) {
				continue;
			}
			dm.setItemValue(i,"tmpmoney",DecimalHelper.add(dm.getItemValue(i,"tmpmoney"),thisusemoney,2));//记录使用的金额并用于下次计算
			if(extid == null || extid.length()==0) {
				String supayid = dm.getItemValue(i,"payrecid");
				genPrepay(con,mdm,userinfo,invoiceid,supayid,thisusemoney,exchange);
			}else {
				genPay(con,userinfo,invoiceid,thisusemoney,extid);
				
			}
		}
	}
	
	/**
	 * Creates a fresh payment document, spreads thisusemoney over the invoice's detail lines in
	 * order, rolls the totals into the document and hands its id to
	 * SsSupayHandleProcessor.execappro. Each call re-reads the detail lines, so ordersmoney
	 * updated by an earlier call in the same autoGenPay run is seen.
	 */
	public static void genPay(Connection con,TUserinfo userinfo,String invoiceid,String thisusemoney,String extid)throws Exception {
		SqlSelect msc = new SqlSelect();
		
		msc.table("t_su_invoice");
		msc.addSelectcolumn("*");
		// Locks the invoice header row for the rest of the caller's transaction.
		msc.setForupdate(true);
		msc.where.addSubcond(new SqlWheresubcond("invoiceid","=",invoiceid,0));
		DBTableModel mdm = SqlExecHelper.doSelectOne(con,msc);
		
		String exchange = mdm.getItemValue(0,"exchange");
		String supayid = genPayDoc(con,userinfo,mdm,extid);//生成供应商付款单
		SqlSelect sc = new SqlSelect();
		sc.table("t_su_invoice_dtl");
		sc.addSelectcolumn("*");
		sc.setForupdate(true);
		sc.where.addSubcond(new SqlWheresubcond("invoiceid","=",invoiceid,0));
		// Positive amounts fill detail lines from the smallest money upward and negative ones from
		// the largest downward. invoicedtlid breaks ties so the order is stable.
		if(DecimalHelper.comparaDecimal(thisusemoney,"0")>0) {
			sc.orderAsc("money");
			sc.orderAsc("invoicedtlid");
		}else {
			sc.orderDesc("money");
			sc.orderDesc("invoicedtlid");
		}
		
		DBTableModel dtldm = SqlExecHelper.doSelect(con,sc);	 
		
		String leftmoney = thisusemoney;
		for(int i=0;i<dtldm.getRowCount();i++) {
			String invoicedtlid = dtldm.getItemValue(i,"invoicedtlid");
			String invdtlmoney = dtldm.getItemValue(i,"money");
			String ordersmoney = dtldm.getItemValue(i,"ordersmoney");
			// Unsettled remainder of this line: money minus what is already settled through link
			// rows.
			String invremmoney = DecimalHelper.sub(invdtlmoney,ordersmoney,2);
			if(DecimalHelper.comparaDecimal(leftmoney,"0")==0) {//支付完毕退出
				break;
			}
			String tickmoney = "0";
			// Comparing magnitudes lets the same rule serve negative amounts. If what is left
			// covers the line's remainder, the whole remainder is taken; otherwise the rest is
			// taken and leftmoney drops to zero. Example: leftmoney 150 over remainders 100 then
			// 80 gives ticks of 100 and 50.
			if(DecimalHelper.comparaDecimal(DecimalHelper.toDec(leftmoney).abs().toPlainString(),DecimalHelper.toDec(invremmoney).abs().toPlainString())>=0) {
				tickmoney = invremmoney;
				leftmoney = DecimalHelper.sub(leftmoney,invremmoney,2);
			}else {
				tickmoney = leftmoney;
				leftmoney = "0";
			}
			
			String useprice = dtldm.getItemValue(i,"useprice");
			String tickuseqty = "";
			// Quantity in the use unit is money divided by unit price at 6 decimals; with a
			// missing or zero price it stays empty.
			if(useprice!=null && DecimalHelper.comparaDecimal(useprice,"0")!=0) {
				tickuseqty = DecimalHelper.divide(tickmoney,useprice,6);
			}
			String goodsuseunitid = dtldm.getItemValue(i,"goodsuseunitid");
			String converrate  = UnitService.getConverrate(con,userinfo.getAccountsetid(),goodsuseunitid);
			// Example: tickmoney 100 and useprice 20 give tickuseqty 5; a converrate of 12 gives
			// tickqty 60, and exchange 7 gives tickcurmoney 700.
			String tickqty = DecimalHelper.multi(tickuseqty,converrate,6);
			String tickcurmoney = DecimalHelper.multi(tickmoney,exchange,2);
			String supaydtlid = genPayDtl(con,userinfo,dtldm,mdm,i,supayid,useprice,tickuseqty,goodsuseunitid,tickqty,tickmoney,tickcurmoney,exchange,invoicedtlid);
			genTick(con,userinfo,invoicedtlid,supaydtlid,tickqty,tickmoney,tickcurmoney);
			// Must follow genTick, because the settled totals are summed from link rows, including
			// the one just written.
			updateInvDtl(con,invoicedtlid);
		}
		// With false, the new document's total is set to the sum of its detail lines.
		updatePayDoc(con,supayid,false);
		SsSupayHandleProcessor ssp = new SsSupayHandleProcessor();
		ssp.execappro(con,userinfo,supayid);
	}
	
	
	/*
		只允许使用正式状态(usestatus为1)且未核销完成的预付款单。
	*/
	
	public static void genPrepay(Connection con,DBTableModel invdm,TUserinfo userinfo,String invoiceid,String supayid,String thisusemoney,String exchange)throws Exception{
		// Draws thisusemoney from the existing payment document supayid instead of creating one.
		// The row is locked for the caller's transaction while its balance is checked and dtlmoney
		// is rewritten.
		SqlSelect sc = new SqlSelect();
		sc.table("t_acc_supay");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("supayid","=",supayid,0));
		sc.setForupdate(true);
		DBTableModel pdm = SqlExecHelper.doSelectOne(con,sc);
		if(pdm!=null && pdm.getRowCount()>0) {
			String usestatus = pdm.getItemValue(0,"usestatus");
			if(!"1".equals(usestatus)) {
				throw new Exception("ID为"+supayid+"的预付款单不是正式状态！");
			}
			
			String finishflag = pdm.getItemValue(0,"finishflag");
			if("1".equals(finishflag)) {
				throw new Exception("ID为"+supayid+"的预付款单已经核销完成！");
			}
			
			String total = pdm.getItemValue(0,"total");
			String dtlmoney = pdm.getItemValue(0,"dtlmoney");
			// Unused balance of the prepayment: total less what its detail lines already hold.
			// Example: total 500 and dtlmoney 350 leave 150, so any amount above 150 is rejected.
			String leftpremoney = DecimalHelper.sub(total,dtlmoney,2);
			
			
			if(DecimalHelper.toDec(leftpremoney).compareTo(DecimalHelper.toDec(thisusemoney))<0){//预付款余额不能小于当前使用金额。
				throw new Exception("ID为"+supayid+"的预付款余额不足，不能使用预付款！");
			}
			
			sc = new SqlSelect();
			sc.table("t_su_invoice_dtl");
			sc.addSelectcolumn("*");
			sc.where.addSubcond(new SqlWheresubcond("invoiceid","=",invoiceid,0));
			// Same ordering rule as genPay.
			if(DecimalHelper.comparaDecimal(thisusemoney,"0")>0) {
				sc.orderAsc("money");
				sc.orderAsc("invoicedtlid");
			}else {
				sc.orderDesc("money");
				sc.orderDesc("invoicedtlid");
			}
			
			DBTableModel dtldm = SqlExecHelper.doSelect(con,sc);	 
			
			String leftmoney = thisusemoney;
			for(int i=0;i<dtldm.getRowCount();i++) {
				//生成供应商付款单明细
				String invoicedtlid = dtldm.getItemValue(i, "invoicedtlid");
				String invdtlmoney = dtldm.getItemValue(i,"money");
				String ordersmoney = dtldm.getItemValue(i,"ordersmoney");
				String invremmoney = DecimalHelper.sub(invdtlmoney,ordersmoney,2);
				
				// The loop proceeds only while leftmoney is positive, so a zero or negative amount
				// allocates nothing.
				if(DecimalHelper.comparaDecimal(leftmoney,"0")<=0) {//使用完毕退出
					break;
				}
				
				String tickmoney = "0";
				// Takes the signed minimum of leftmoney and the line's remainder; lines with
				// nothing left give zero and are skipped without writing rows. Example: leftmoney
				// 150 over remainders 100, 0 and 80 ticks 100, skips the zero line, then ticks 50.
				if(DecimalHelper.toDec(leftmoney).compareTo(DecimalHelper.toDec(invremmoney))>0) {
					tickmoney = invremmoney;
				}else {
					tickmoney = leftmoney;
				}
				if(DecimalHelper.comparaDecimal(tickmoney,"0") == 0) {
					continue;
				}
				leftmoney = DecimalHelper.sub(leftmoney, tickmoney, 2); 
				
				String useprice = dtldm.getItemValue(i,"useprice");
				String tickuseqty = "";
				if(useprice!=null && DecimalHelper.comparaDecimal(useprice,"0")!=0) {
					tickuseqty = DecimalHelper.divide(tickmoney,useprice,6);
				}
				
				String goodsuseunitid = dtldm.getItemValue(i,"goodsuseunitid");
				String converrate  = UnitService.getConverrate(con,userinfo.getAccountsetid(),goodsuseunitid);
				String tickqty = DecimalHelper.multi(tickuseqty,converrate,6);
				String tickcurmoney = DecimalHelper.multi(tickmoney,exchange,2);
				// invdm, the invoice header from autoGenPay, supplies the accounting period and
				// business date of the detail row.
				String supaydtlid = genPayDtl(con,userinfo,dtldm,invdm,i,supayid,useprice,tickuseqty,goodsuseunitid,tickqty,tickmoney,tickcurmoney,exchange,invoicedtlid);
				genTick(con,userinfo,invoicedtlid,supaydtlid,tickqty,tickmoney,tickcurmoney);
				updateInvDtl(con, invoicedtlid);
			}
			// With true, dtlmoney is refreshed and finishflag is set, while the prepayment total
			// stays as it was.
			updatePayDoc(con, supayid, true);
		}else {
			throw new Exception("ID为"+supayid+"的预付款单没有找到！");
		}
		
	}
	
	
	/**
	 * Inserts a new payment document header, copying department, buyer, currency, supplier and
	 * period fields from the invoice header row mdm. extid is stored as settlemode and usestatus
	 * starts at 0; total is filled later by updatePayDoc. Returns the new id taken from the
	 * sequence.
	 */
	public static String genPayDoc(Connection con,TUserinfo userinfo,DBTableModel mdm,String extid)throws Exception {
		String supayid = SequenceService.getSequence(con,"t_acc_supay_seq","t_acc_supay","supayid");
		SqlInsert si = new SqlInsert();
		si.table("t_acc_supay");
		String credate = userinfo.getOperatedate();
		String accyear = mdm.getItemValue(0,"accyear");
		String accmonth = mdm.getItemValue(0,"accmonth");
		String busidate = mdm.getItemValue(0,"busidate");
		// Bill number drawn for the invoice's accounting year and month within the user's account
		// set.
		String billno = BillNoService.getBillNo(con,"8",accyear,accmonth,userinfo.getAccountsetid());
		
		
		si.addColumnvalue(new SqlInsertColumnvalue("supayid",supayid,3));
		si.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(),0));
		si.addColumnvalue(new SqlInsertColumnvalue("accyear",accyear,0));
		si.addColumnvalue(new SqlInsertColumnvalue("accmonth",accmonth,0));
		si.addColumnvalue(new SqlInsertColumnvalue("billno",billno,1));
		si.addColumnvalue(new SqlInsertColumnvalue("credate",credate,2));
		si.addColumnvalue(new SqlInsertColumnvalue("busidate",busidate,2));
		si.addColumnvalue(new SqlInsertColumnvalue("inputmanid",userinfo.getOperatorid(),0));
		si.addColumnvalue(new SqlInsertColumnvalue("deptid",mdm.getItemValue(0,"deptid"),0));
		si.addColumnvalue(new SqlInsertColumnvalue("deptname",mdm.getItemValue(0,"deptname"),1));
		si.addColumnvalue(new SqlInsertColumnvalue("buyerid",mdm.getItemValue(0,"buyerid"),0));
		si.addColumnvalue(new SqlInsertColumnvalue("buyername",mdm.getItemValue(0,"buyername"),1));
		si.addColumnvalue(new SqlInsertColumnvalue("fmid",mdm.getItemValue(0,"fmid"),0));
		si.addColumnvalue(new SqlInsertColumnvalue("exchange",mdm.getItemValue(0,"exchange"),0));
		si.addColumnvalue(new SqlInsertColumnvalue("supplyid",mdm.getItemValue(0,"supplyid"),0));
		si.addColumnvalue(new SqlInsertColumnvalue("supplyname",mdm.getItemValue(0,"supplyname"),1));
		si.addColumnvalue(new SqlInsertColumnvalue("settlemode",extid,0));
		si.addColumnvalue(new SqlInsertColumnvalue("settledate",mdm.getItemValue(0,"settledate"),2));
		si.addColumnvalue(new SqlInsertColumnvalue("billtypes","1",0));
		si.addColumnvalue(new SqlInsertColumnvalue("usestatus","0",0));
		SqlapiFactory.getDefault().execInsert(con,si);
		return supayid;
	}
	
	/**
	 * Writes one payment detail line for invoice detail row i of dtldm, pointing back to it
	 * through sourcetable and sourceid. Goods fields come from that row, period fields from
	 * masterdm and amounts from the caller. Returns the new detail id for genTick.
	 */
	public static String genPayDtl(Connection con,TUserinfo userinfo,DBTableModel dtldm,DBTableModel masterdm,int i,String supayid,String useprice,String tickuseqty,String goodsuseunitid,String tickqty,String tickmoney,String tickcurmoney,String exchange,String invoicedtlid)throws Exception {
		SqlInsert si = new SqlInsert();
		si.table("t_acc_supay_dtl");
		String supaydtlid = SequenceService.getSequence(con,"t_acc_supay_dtl_seq","t_acc_supay_dtl","supaydtlid");
		
		si.addColumnvalue(new SqlInsertColumnvalue("supaydtlid",supaydtlid,3));
		si.addColumnvalue(new SqlInsertColumnvalue("supayid",supayid,0));
		si.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(),0));
		si.addColumnvalue(new SqlInsertColumnvalue("sourcetable","14",0));
		si.addColumnvalue(new SqlInsertColumnvalue("sourceid",invoicedtlid,0));
		si.addColumnvalue(new SqlInsertColumnvalue("goodsid",dtldm.getItemValue(i,"goodsid"),0));
		si.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode",dtldm.getItemValue(i,"goodsauxcode"),1));
		si.addColumnvalue(new SqlInsertColumnvalue("goodsauxname",dtldm.getItemValue(i,"goodsauxname"),1));
		si.addColumnvalue(new SqlInsertColumnvalue("goodsunitid",dtldm.getItemValue(i,"goodsunitid"),0));
		si.addColumnvalue(new SqlInsertColumnvalue("goodsqty",tickqty,0));
		si.addColumnvalue(new SqlInsertColumnvalue("useprice",useprice,0));
		si.addColumnvalue(new SqlInsertColumnvalue("thismoney",tickmoney,0));
		si.addColumnvalue(new SqlInsertColumnvalue("curthismoney",tickcurmoney,0));
		// The before-discount amounts mirror thismoney and curthismoney, so both pairs hold the
		// same values here.
		si.addColumnvalue(new SqlInsertColumnvalue("nodismoney",tickmoney,0));
		si.addColumnvalue(new SqlInsertColumnvalue("curnodismoney",tickcurmoney,0));
		si.addColumnvalue(new SqlInsertColumnvalue("daccyear",masterdm.getItemValue(0,"accyear"),0));
		si.addColumnvalue(new SqlInsertColumnvalue("daccmonth",masterdm.getItemValue(0,"accmonth"),0));
		si.addColumnvalue(new SqlInsertColumnvalue("dbusidate",masterdm.getItemValue(0,"busidate"),2));
		si.addColumnvalue(new SqlInsertColumnvalue("dcredate",userinfo.getOperatedate(),2));
		si.addColumnvalue(new SqlInsertColumnvalue("goodsuseunitid",goodsuseunitid,0));
		si.addColumnvalue(new SqlInsertColumnvalue("goodsuseqty",tickuseqty,0));
		SqlapiFactory.getDefault().execInsert(con,si);
		return supaydtlid;
	}
	
	/**
	 * Writes the link row between one invoice detail line and one payment detail line;
	 * updateInvDtl sums these rows to find how much of each invoice line is settled.
	 */
	public static void genTick(Connection con,TUserinfo userinfo,String invoicedtlid,String supaydtlid,String tickqty,String tickmoney,String tickcurmoney)throws Exception {
		SqlInsert sti = new SqlInsert();
		sti.table("t_su_acc_to_inv");
		sti.addColumnvalue(new SqlInsertColumnvalue("seqid","t_su_acc_to_inv_seq",3));
		sti.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(),0));
		sti.addColumnvalue(new SqlInsertColumnvalue("invoicedtlid",invoicedtlid,0));
		sti.addColumnvalue(new SqlInsertColumnvalue("supaydtlid",supaydtlid,0));
		sti.addColumnvalue(new SqlInsertColumnvalue("goodsqty",tickqty,0));
		sti.addColumnvalue(new SqlInsertColumnvalue("money",tickmoney,0));
		sti.addColumnvalue(new SqlInsertColumnvalue("curmoney",tickcurmoney,0));
		SqlapiFactory.getDefault().execInsert(con,sti);
	}
	
	/**
	 * Recomputes the settled quantity and money of one invoice line from all its link rows rather
	 * than adding to the stored values, so the result matches the link table however many times it
	 * runs.
	 */
	public static void updateInvDtl(Connection con,String invoicedtlid)throws Exception {
		SqlSelect sc = new SqlSelect("t_su_acc_to_inv");
		sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
		sc.addSelectcolumn("sum(nvl(money,0)) money");
		sc.addSelectcolumn("sum(nvl(curmoney,0)) curmoney");
		sc.where.addSubcond(new SqlWheresubcond("invoicedtlid","=",invoicedtlid,0));
		DBTableModel dm = SqlExecHelper.doSelect(con,sc);
		String goodsqty = dm.getItemValue(0,"goodsqty");
		String money = dm.getItemValue(0,"money");
		String curmoney = dm.getItemValue(0,"curmoney");
		SqlUpdate su = new SqlUpdate();
		su.table("t_su_invoice_dtl");
		su.addColumnvalue(new SqlUpdateColumnvalue("ordersqty",goodsqty,0));
		su.addColumnvalue(new SqlUpdateColumnvalue("ordersmoney",money,0));
		su.addColumnvalue(new SqlUpdateColumnvalue("curordersmoney",curmoney,0));
		su.where.addSubcond(new SqlWheresubcond("invoicedtlid","=",invoicedtlid,0));
		SqlapiFactory.getDefault().execUpdate(con,su);
		
	}
	
	/**
	 * Sums the document's detail lines. For a prepayment (preflag true) it stores the sum as
	 * dtlmoney and sets finishflag; otherwise it also overwrites total and curtotal with the sum.
	 */
	public static void updatePayDoc(Connection con,String supayid,boolean preflag)throws Exception{
		SqlSelect sc = new SqlSelect();
		sc.table("t_acc_supay_dtl");
		sc.addSelectcolumn("sum(nvl(thismoney,0)) thismoney");
		sc.addSelectcolumn("sum(nvl(curthismoney,0)) curthismoney");
		sc.where.addSubcond(new SqlWheresubcond("supayid","=",supayid,0));
		DBTableModel dm = SqlExecHelper.doSelect(con,sc);
		String thismoney = dm.getItemValue(0,"thismoney");
		String curthismoney = dm.getItemValue(0,"curthismoney");
		
		sc = new SqlSelect("t_acc_supay");
		sc.addSelectcolumn("nvl(total,0) total");
		sc.where.addSubcond(new SqlWheresubcond("supayid","=",supayid,0));
		dm = SqlExecHelper.doSelectOne(con,sc);
		String total = dm.getItemValue(0,"total");
		
		SqlUpdate su = new SqlUpdate();
		su.table("t_acc_supay");
		su.addColumnvalue(new SqlUpdateColumnvalue("dtlmoney",thismoney,0));
		su.addColumnvalue(new SqlUpdateColumnvalue("curdtlmoney",curthismoney,0));
		if(preflag) {
			String finishflag="0";
			// Marked finished only when the detail sum equals the total exactly. Example: total
			// 500 with details summing to 500 gives 1; a sum of 450 gives 0.
			if(DecimalHelper.comparaDecimal(total,thismoney)==0) {
				finishflag = "1";
			}else {
				finishflag = "0";
			}
			su.addColumnvalue(new SqlUpdateColumnvalue("finishflag",finishflag,0));
		}else {
			su.addColumnvalue(new SqlUpdateColumnvalue("total",thismoney,0));
			su.addColumnvalue(new SqlUpdateColumnvalue("curtotal",curthismoney,0));
		}
		su.where.addSubcond(new SqlWheresubcond("supayid","=",supayid,0));
		SqlapiFactory.getDefault().execUpdate(con,su);
	}
	
}
