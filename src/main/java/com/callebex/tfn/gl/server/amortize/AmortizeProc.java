/*
 * Runs one period of an automatic amortization plan inside the caller's JDBC connection and
 * transaction. onAmortize locks and checks the plan header, builds a one-row voucher master and
 * one entry per plan detail row, and saves them through GenVoucherProc. It then links the saved
 * voucher to the plan and advances the plan's month counter and last-run period. Credit lines
 * (amortizetype "1") get an equal monthly share, or the balance left in the final month, and debit
 * lines (type "2") split the credit total by percentage. Instance fields carry state between these
 * steps, so they must run in the order onAmortize uses.
 */
package com.callebex.tfn.gl.server.amortize;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherEntryDbmodel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherMasterDbmodel;
import com.callebex.tfn.gl.server.voucherhelper.gen.GenVoucherProc;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherSaveResult;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.PeriodService;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Category;

public class AmortizeProc {
	Category logger = Category.getInstance(AmortizeProc.class);
	/**
	 * Voucher header model built by genVoucher; after the save, its column positions are used to
	 * read serialnum and voucherid out of the save result.
	 */
	DBTableModel vouchermdm =  null;
	/**
	 * Voucher entry model built by genVoucherentry, one row per plan detail row, in the same
	 * order.
	 */
	DBTableModel voucherddm=null;
	/**
	 * Set by updateAmortize to the status it writes: "3" when the last month has been amortized,
	 * otherwise "2".
	 */
	String result = null;
	/**
	 * Month count written by updateAmortize, which is alreadmonth plus one.
	 */
	String newmonth = null;
	public AmortizeProc() {
		super();
	}
	/**
	 * Validates the plan and the period, builds and saves the voucher, then writes the link rows
	 * and plan counters on the same connection. Any exception stops the remaining steps, and the
	 * caller's transaction decides what is kept.
	 */
	public void onAmortize(Connection con, String masterid,
			TUserinfo userinfo) throws Exception {

		// The header is selected FOR UPDATE, so a second run on the same plan waits here until
		// this transaction ends.
		DBTableModel amortizedm = getAmortizeDbmodel(con, masterid);
		if (amortizedm == null || amortizedm.getRowCount()==0)
			throw new Exception("没有找到自动摊销方案");

		appendTranscationmsg("检查摊销状态");
		// Only statuses "1" and "2" may proceed; updateAmortize sets "3" once the last month is
		// done, which then blocks further runs.
		String amortstats = amortizedm.getItemValue(0, "amortstats");
		if (!amortstats.equals("1") && !amortstats.equals("2"))
			throw new Exception("摊销方案尚未确定或已摊销完成！");
		appendTranscationmsg("检查期间");
		// onCheckOut returning true means the current accounting period is already closed, so no
		// voucher may be posted to it.
		boolean check = PeriodService.onCheckOut(con, userinfo.getAccyear(),
				userinfo.getAccmonth(), userinfo.getAccountsetid());
		if (check)
			throw new Exception("当前期间(" + userinfo.getAccyear() + "-"
					+ userinfo.getAccmonth()
					+ ")已经结账，不能自动摊销！");
		String lastyear = amortizedm.getItemValue(0, "lastyear");
		String lastmonth = amortizedm.getItemValue(0, "lastmonth");
		// Periods are encoded as year*100+month so they compare as single numbers: 2023-12 becomes
		// 202312 and 2024-01 becomes 202401.
		String lastuse = DecimalHelper.add(DecimalHelper.multi(lastyear,
				"100", 0), lastmonth, 0);
		String thisuse = DecimalHelper.add(DecimalHelper.multi(userinfo
				.getAccyear(), "100", 0), userinfo.getAccmonth(), 0);
		// A last run later than the current period is refused, so amortization cannot go back in
		// time.
		if (DecimalHelper.comparaDecimal(lastuse, thisuse) > 0)
			throw new Exception("上次摊销期间(" + lastyear + "-" + lastmonth
					+ ") 大于当前期间(" + userinfo.getAccyear() + "-"
					+ userinfo.getAccmonth() + ") 不能执行自动摊销!");
		// An equal period means this month was already posted; updateAmortize writes
		// lastyear/lastmonth, which is what makes this check work on the next call.
		if (DecimalHelper.comparaDecimal(lastuse, thisuse) == 0)
			throw new Exception(
					"当前期间(" + userinfo.getAccyear() + "-"
							+ userinfo.getAccmonth()
							+ ") 已经处理过自动摊销，不能重复摊销！");
		appendTranscationmsg("开始摊销");
		String voucherreference = amortizedm.getItemValue(0, "voucherreference");
		
		// genVoucher must come first: genVoucherentry only fills voucherddm and creditlist, and
		// the save needs both models.
		this.genVoucher(amortizedm, masterid, userinfo);
		this.genVoucherentry(con, masterid, amortizedm, userinfo);
		// Sets the first entry's explanation to the plan reference again, the same value
		// addVoucherEntry already wrote on every row.
		if(this.voucherddm!=null && voucherddm.getRowCount()>0)
			voucherddm.setItemValue(0, "explanation", voucherreference);
//		调用公共模块生成凭证
		VoucherSaveResult saveresult = GenVoucherProc.saveVoucher(con,vouchermdm,voucherddm,userinfo,true);
		ResultCommand rc =saveresult.getMasterResult(); 
			
		int indx = vouchermdm.getColumnindex("serialnum");
		String voucherno = (String) rc.getLineresult(0).elementAt(indx);
		appendTranscationmsg("生成凭证 ："+voucherno);
		// The warning text is checked only by length, so the save is expected to return an empty
		// string when there are no warnings.
		String msg = saveresult.getWarnmessage();
		if(msg.length()>0){
			appendTranscationmsg("凭证 ："+voucherno+" 警告："+msg);
		}
		// reset clears both models before voucherid is read, but that value comes from rc;
		// vouchermdm is used here only for the column index.
		this.reset();
		indx = vouchermdm.getColumnindex("voucherid");
		String voucherid=(String)rc.getLineresult(0).elementAt(indx);
		// Must run before creditlist is cleared, because it writes one link detail row for each
		// credit entry in that list.
		this.insertAmortizeTovou(con, masterid, voucherid, userinfo);
		// Clearing stops a reused instance from carrying this run's credit lines into its next
		// call.
		this.creditlist.clear();
		// Runs last so the month counter and last period only move forward after the voucher and
		// its links have been written.
		this.updateAmortize(con, amortizedm, masterid, userinfo);
		appendTranscationmsg("自动摊销完成！");
		
	}
	/**
	 * Builds the single header row from the login context (account set, period, operator, date)
	 * and the plan's voucher type and reference. voucheroriginid holds the plan's masterid so the
	 * voucher can be traced back to the plan.
	 */
	private void genVoucher(DBTableModel amortizedm,
			String masterid, TUserinfo userinfo) throws Exception {
		vouchermdm = new VoucherMasterDbmodel();
		vouchermdm.appendRow();	
		vouchermdm.setItemValue(0,"accountsetid",userinfo.getAccountsetid());		
		vouchermdm.setItemValue(0,"accyear",userinfo.getAccyear());
		vouchermdm.setItemValue(0,"accmonth",userinfo.getAccmonth());
		vouchermdm.setItemValue(0,"credate",userinfo.getOperatedate());
		vouchermdm.setItemValue(0,"usestatus","1");
		vouchermdm.setItemValue(0,"vouchertypeid",amortizedm.getItemValue(0,"vouchertypeid"));
		vouchermdm.setItemValue(0,"cashflowflag","0");
		vouchermdm.setItemValue(0,"preparerid",userinfo.getOperatorid());
		vouchermdm.setItemValue(0,"preparer",userinfo.getOperatorname());
		vouchermdm.setItemValue(0,"internalind","4");
		vouchermdm.setItemValue(0,"voucheroriginid",masterid);
		vouchermdm.setItemValue(0,"voucherreference",amortizedm.getItemValue(0,"voucherreference"));
		
	}
	/**
	 * Computes each detail row's foreign and local amount in two passes, credits then debits, and
	 * puts any rounding remainder on the last debit. It then appends one voucher entry per row and
	 * adds each credit row's amount to its alreadymoney.
	 */
	private void genVoucherentry(Connection con, String masterid,
			DBTableModel amortizedm, TUserinfo userinfo) throws Exception {
		boolean islast = false;
		DBTableModel entrydm = this.getAmortizeEntryDbmodel(con,masterid);
		// Maps each detail row index to "foreignAmount:localAmount", which the entry loop below
		// splits again.
		HashMap<Integer,String> amortmap = new HashMap<Integer,String>();//位置，外币，本币
		String alreadmonth = amortizedm.getItemValue(0,"alreadmonth");
		String amortmonth = amortizedm.getItemValue(0,"amortmonth");
		String voucherreference = amortizedm.getItemValue(0,"voucherreference");
		String tmp = DecimalHelper.add(alreadmonth, "1", 0);
//		判断是否最后一期间
		if(DecimalHelper.comparaDecimal(tmp,amortmonth)==0)
			islast = true;
		String amortizetype = "";
		String creditsum="";
		String remsum= "";
		String creditformoney = "";
		String creditcurmoney = "";
//		先计算贷方
		for(int row=0;row<entrydm.getRowCount();row++){
			amortizetype=entrydm.getItemValue(row,"amortizetype");
			if(amortizetype.equals("1")){
				if(islast){
					// In the final month the credit takes what is left rather than an equal share,
					// so earlier rounding is absorbed. For 1000 over 3 months that is 333.33,
					// 333.33, then 1000-666.66 = 333.34.
					creditformoney = DecimalHelper.sub(entrydm.getItemValue(row,"amortizemoney"),
							entrydm.getItemValue(row,"alreadymoney"), 2);
				}else{
					// Equal monthly share of the plan amount, rounded to 2 decimals.
					creditformoney =DecimalHelper.divide(entrydm.getItemValue(row,"amortizemoney"),
							amortmonth, 2);
					
				}
				// The credit amount is in the line's currency; getAmoney with true turns it into
				// the local amount that creditsum totals.
				creditcurmoney = this.getAmoney(con,entrydm.getItemValue(row,"fmid"), creditformoney, true);
				amortmap.put(row,creditformoney+":"+creditcurmoney);
				creditsum = DecimalHelper.add(creditsum, creditcurmoney,2);
			}
			
		}
//		再计算借方
		remsum = creditsum;
		String amortizerate = "";
		String debitcurmoney = "";
		String debitformoney = "" ;
		int lastdebitrow = -1;
		for(int row=0;row<entrydm.getRowCount();row++){
			amortizetype=entrydm.getItemValue(row,"amortizetype");
			if(amortizetype.equals("2")){
				amortizerate = entrydm.getItemValue(row,"amortizerate");
				// Each debit's local amount is creditsum * amortizerate / 100. With creditsum
				// 100.00 and rates 33.33, 33.33 and 33.33, each debit is 33.33 and remsum ends at
				// 0.01.
				debitcurmoney = DecimalHelper.divide(DecimalHelper.multi(creditsum, amortizerate, 2),
						"100", 2) ;
				// With false, getAmoney converts the other way and gives the debit's foreign
				// amount from its local amount.
				debitformoney = this.getAmoney(con, entrydm.getItemValue(row, "fmid"),
						debitcurmoney,false);
				amortmap.put(row,debitformoney+":"+debitcurmoney);
				remsum = DecimalHelper.sub(remsum,debitcurmoney,2);
				lastdebitrow = row;
			}								
		}		
//		如果金额有尾差，放到最后一个借方上
		if(DecimalHelper.comparaDecimal(remsum,"0")!=0){
			// Relies on lastdebitrow having been set by the debit loop. In the example above, the
			// last debit becomes 33.34 and its foreign amount is recomputed, so debits and credits
			// balance.
			String[] ms = amortmap.get(lastdebitrow).split(":");
			ms[1]=DecimalHelper.add(ms[1],remsum ,2) ;
			ms[0]= this.getAmoney(con, entrydm.getItemValue(lastdebitrow, "fmid"),
					ms[1],false);
			amortmap.put(lastdebitrow,ms[0]+":"+ms[1]);
			
		}
		
		// A fresh entry model for each run; addVoucherEntry appends to it using the current row
		// count as the new row's index.
		voucherddm = new VoucherEntryDbmodel();
		String accountsetid = userinfo.getAccountsetid();
		String businessdate = userinfo.getOperatedate();
		String accountid = null;
		String accountcode = null;
		String fmid = null;
		String exchange = null;
		String deptid = null;
		String companyid = null;
		String employeeid = null;
		String goodsid = null;
		String projectid = null;
		String ext1id = null;
		String ext2id = null;
		String ext3id = null;
		String ext4id = null;
		String ext5id = null;
		String ext6id = null;
		String entrydc = null;
		String formoney = null;
		String amoney = null;
		String amorttmp = null;
		String[] ms = null;
		// Entries follow the detail rows' commodityid order, so voucher row n corresponds to
		// detail row n.
		for(int row=0;row<entrydm.getRowCount();row++){
			accountid = entrydm.getItemValue(row,"accountid");
			accountcode=entrydm.getItemValue(row,"accountcode");
			
//			格式化辅助核算
			fmid = entrydm.getItemValue(row,"fmid");
			exchange = this.getExchange(con, fmid);
			deptid = entrydm.getItemValue(row,"deptid");
			companyid = entrydm.getItemValue(row,"companyid");
			employeeid = entrydm.getItemValue(row,"employeeid");
			goodsid = entrydm.getItemValue(row,"goodsid");
			projectid = entrydm.getItemValue(row,"projectid");
			ext1id = entrydm.getItemValue(row,"ext1id");
			ext2id = entrydm.getItemValue(row,"ext2id");
			ext3id = entrydm.getItemValue(row,"ext3id");
			ext4id = entrydm.getItemValue(row,"ext4id");
			ext5id = entrydm.getItemValue(row,"ext5id");
			ext6id = entrydm.getItemValue(row,"ext6id");
			// Each detail row needs amortizetype "1" or "2", because only those rows were given an
			// entry in amortmap.
			amorttmp = amortmap.get(row);
			ms = amorttmp.split(":");
			formoney = ms[0];
			amoney= ms[1];
			amortizetype = entrydm.getItemValue(row,"amortizetype");
			if(amortizetype.equals("1"))
				entrydc = "credit";
			else if(amortizetype.equals("2"))
				entrydc="debit";
		
			this.addVoucherEntry(con,accountsetid,accountid,accountcode,businessdate,
					fmid,exchange,deptid,companyid,employeeid,goodsid,projectid,ext1id,
					ext2id,ext3id,ext4id,ext5id,ext6id,formoney,amoney,entrydc,voucherreference);
			// Only credit rows advance alreadymoney; their "detailid:foreignAmount" pair is kept
			// for insertAmortizeTovou.
			if(entrydm.getItemValue(row,"amortizetype").equals("1")){
				this.updateAmortizeEntry(con,  entrydm.getItemValue(row,"detailid"), formoney);
				this.creditlist.add(entrydm.getItemValue(row,"detailid")+":"+formoney);
			}
		}
		amortmap.clear();
	}
	/**
	 * "detailid:foreignAmount" pairs, one per credit row of the current run; split on ":" later,
	 * so a detailid must not contain a colon.
	 */
	ArrayList<String> creditlist = new ArrayList<String>();
	private DBTableModel getAmortizeDbmodel(Connection con, String masterid)
			throws Exception {
		SqlSelect select = new SqlSelect("t_gl_amortize");
		select.addSelectcolumn("*");
		select.where("masterid", masterid);
		// FOR UPDATE holds the plan header row locked until the caller's transaction ends.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}
	private DBTableModel getAmortizeEntryDbmodel(Connection con, String masterid)
			throws Exception {
		SqlSelect select = new SqlSelect("t_gl_amortize_dtl_v");
		select.addSelectcolumn("*");
		select.where("masterid", masterid);
		// Sorted by commodityid so row indices are stable across the two amount passes and the
		// entry loop.
		select.orderAsc("commodityid");
		
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	
	}
	/**
	 * Converts an amount with the currency's exchange and convertype, loaded through the shared
	 * fmmaps cache. With true, convertype "0" multiplies and "1" divides; false does the reverse.
	 * At rate 7 with convertype "0", 100 becomes 700 with true, and 700 becomes 100 with false. It
	 * returns "" when the currency is not found or convertype is neither value.
	 */
	private String getAmoney(Connection con, String fmid,String amoney, boolean iscur) throws Exception {
		DBTableModel dm = null;
		if(this.fmmaps.containsKey(fmid))
			dm = this.fmmaps.get(fmid);
		else{
			dm = ForeignMoneyService.getForeignDbmodel(con, fmid);
			fmmaps.put(fmid, dm);
		}
		if (dm == null||dm.getRowCount()==0)
			return "";
		String exchange = dm.getItemValue(0, "exchange");
		String convertype = dm.getItemValue(0, "convertype");
		String money = "";
		if(iscur){
			if (convertype.equals("0"))
				money = DecimalHelper.multi(amoney, exchange, 2);
			else if (convertype.equals("1"))
				money = DecimalHelper.divide(amoney, exchange, 2);
		}else{
			if (convertype.equals("0"))
				money = DecimalHelper.divide(amoney, exchange, 2);
			else if (convertype.equals("1"))
				money = DecimalHelper.multi(amoney, exchange, 2);
		}
		
		return money;
	}
	/**
	 * Shares the fmmaps cache with getAmoney and falls back to rate "1" when the currency has no
	 * row.
	 */
	private String getExchange(Connection con, String fmid) throws Exception{
		DBTableModel dm = null;
		if(this.fmmaps.containsKey(fmid))
			dm = this.fmmaps.get(fmid);
		else{
			dm = ForeignMoneyService.getForeignDbmodel(con, fmid);
			fmmaps.put(fmid, dm);
		}
		if(dm==null || dm.getRowCount()==0) return "1";
		String exchange = dm.getItemValue(0, "exchange");
		return exchange;
	}
	/**
	 * Currency rows cached by fmid for this instance's lifetime; lookups that found nothing are
	 * stored too, so they are not queried again.
	 */
	HashMap<String,DBTableModel> fmmaps = new HashMap<String,DBTableModel>(); 
	/**
	 * Appends one voucher row whose commodityid is its 1-based position, copies the analysis ids,
	 * and resolves each id's display name through getName.
	 */
	private void addVoucherEntry(Connection con,String accountsetid,String accountid,String accountcode,
			String businessdate,String fmid,String exchange,String deptid,String companyid,String employeeid,
			String goodsid,String projectid,String ext1id,String ext2id,String ext3id,String ext4id,
			String ext5id,String ext6id,String fmmoney,String amoney,String entrydc,String voucherreference) 
		throws Exception
	{
		int nr = voucherddm.getRowCount();
		voucherddm.appendRow();
		voucherddm.setItemValue(nr,"accountsetid",accountsetid);
		voucherddm.setItemValue(nr,"accountid",accountid);
		voucherddm.setItemValue(nr,"accountcode",accountcode);
		
		voucherddm.setItemValue(nr,"explanation",voucherreference);
		voucherddm.setItemValue(nr,"businessdate",businessdate);
		voucherddm.setItemValue(nr,"commodityid",nr+1+"");
		voucherddm.setItemValue(nr,"fmid",fmid);
		voucherddm.setItemValue(nr,"exchangerate",exchange);
		voucherddm.setItemValue(nr,"deptid",deptid);
		voucherddm.setItemValue(nr,"companyid",companyid);
		voucherddm.setItemValue(nr,"employeeid", employeeid);
		voucherddm.setItemValue(nr,"goodsid",goodsid);
		voucherddm.setItemValue(nr,"projectid",projectid);
		voucherddm.setItemValue(nr,"ext1id",ext1id);
		voucherddm.setItemValue(nr,"ext2id",ext2id);
		voucherddm.setItemValue(nr,"ext3id",ext3id);
		voucherddm.setItemValue(nr,"ext4id",ext4id);
		voucherddm.setItemValue(nr,"ext5id",ext5id);
		voucherddm.setItemValue(nr,"ext6id",ext6id);
		voucherddm.setItemValue(nr,"deptname",this.getName(con,"pub_company","companyname","companyid",deptid,accountsetid));
		voucherddm.setItemValue(nr,"companyname",this.getName(con,"pub_company","companyname","companyid",companyid,accountsetid));
		voucherddm.setItemValue(nr,"employeename",this.getName(con,"pub_employee","employeename","employeeid",employeeid,accountsetid));
		voucherddm.setItemValue(nr,"goodsname",this.getName(con,"pub_goods","goodsname","goodsid",goodsid,accountsetid));
		voucherddm.setItemValue(nr,"projectname",this.getName(con,"pub_project","projectname","projectid",projectid,accountsetid));
		voucherddm.setItemValue(nr,"extname1",this.getName(con,"t_sys_ext","extname","extid",ext1id,accountsetid));
		voucherddm.setItemValue(nr,"extname2",this.getName(con,"t_sys_ext","extname","extid",ext2id,accountsetid));
		voucherddm.setItemValue(nr,"extname3",this.getName(con,"t_sys_ext","extname","extid",ext3id,accountsetid));
		voucherddm.setItemValue(nr,"extname4",this.getName(con,"t_sys_ext","extname","extid",ext4id,accountsetid));
		voucherddm.setItemValue(nr,"extname5",this.getName(con,"t_sys_ext","extname","extid",ext5id,accountsetid));
		voucherddm.setItemValue(nr,"extname6",this.getName(con,"t_sys_ext","extname","extid",ext6id,accountsetid));
		
		voucherddm.setItemValue(nr,"fmmoney",fmmoney);
		// "debit" fills debit and fmdebit; any other value fills the credit columns.
		if(entrydc.equals("debit")){
			voucherddm.setItemValue(nr,"debit",amoney);
			voucherddm.setItemValue(nr,"fmdebit",fmmoney);
		}else{
			voucherddm.setItemValue(nr,"credit",amoney);
			voucherddm.setItemValue(nr,"fmcredit",fmmoney);
		}
		voucherddm.getTmppkid(nr);
	}
	/**
	 * Name cache keyed "tablename:id" for this instance's lifetime, including names that were not
	 * found.
	 */
	HashMap<String,String> namemap = new HashMap<String,String>();
	private String getName(Connection con,String tablename,String namecolumn,String seqcolumn,
			String seqid,String accountsetid)throws Exception{
		// A null or empty id needs no lookup and gets an empty name.
		if(seqid==null || seqid.length()==0) return "";
		String key = tablename+":"+seqid;
		if(namemap.containsKey(key))
			return namemap.get(key);
		String name = "";
		SqlSelect select = new SqlSelect(tablename);
		select.addSelectcolumn(namecolumn);
		select.where(seqcolumn,seqid);
		select.where("accountsetid",accountsetid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if(dm!=null && dm.getRowCount()>0)
			name = dm.getItemValue(0,namecolumn);
		// Caches the result even when no row matched, so a missing id costs one query.
		namemap.put(key, name);
		
		return name;
	}
	private void reset()
	{
		vouchermdm.clearAll();
		voucherddm.clearAll();		
	}
	/**
	 * Passes this period's foreign amount to alreadymoney through columnaddvalue; the final-month
	 * remainder in genVoucherentry reads alreadymoney as the total amortized so far.
	 */
	private void updateAmortizeEntry(Connection con,String entryid,
			String amoney) 
		throws Exception{
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_gl_amortize_dtl");
		update.columnaddvalue("alreadymoney",amoney,0);
		update.where("detailid",entryid);	
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	/**
	 * Writes alreadmonth+1 and the current period as the last run. Status becomes "3" when the
	 * count reaches amortmonth (for example 11+1 = 12 of 12) and "2" otherwise.
	 */
	private void updateAmortize(Connection con, DBTableModel amortizedm,
			String masterid, TUserinfo userinfo) throws Exception {		
		String alreadmonth = amortizedm.getItemValue(0,"alreadmonth");
		String amortmonth = amortizedm.getItemValue(0,"amortmonth");
		String tmp = DecimalHelper.add(alreadmonth, "1", 0);
		newmonth = tmp;
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_gl_amortize");
		update.columnvalue("alreadmonth", tmp, 0);
		if (DecimalHelper.comparaDecimal(tmp, amortmonth) == 0){
				update.columnvalue("amortstats", "3", 0);
				result = "3";
			}
		else {
			update.columnvalue("amortstats", "2", 0);
			result = "2";
		}
		update.columnvalue("lastyear", userinfo.getAccyear(), 0);
		update.columnvalue("lastmonth", userinfo.getAccmonth(), 0);
		update.where("masterid", masterid);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	/**
	 * Inserts the plan-to-voucher link with a sequence-generated seqid, then reads that seqid back
	 * by masterid and voucherid. It uses the result as the parent key for one detail row per
	 * creditlist entry, and returns without details if the read-back finds nothing.
	 */
	private void insertAmortizeTovou(Connection con, String masterid,String voucherid,TUserinfo userinfo)
	throws Exception{
		SqlInsert insert  = new SqlInsert();
		insert.table = new SqlTable("t_gl_amortize_tovou");
		insert.columnvalue("seqid", "t_gl_amortize_tovou_seq",3);
		insert.columnvalue("masterid",masterid,0);
		insert.columnvalue("voucherid", voucherid,0);
		insert.columnvalue("accyear",userinfo.getAccyear(),0);
		insert.columnvalue("accmonth", userinfo.getAccmonth(), 0);
		insert.columnvalue("accountsetid", userinfo.getAccountsetid(), 0);
		SqlapiFactory.getDefault().execInsert(con, insert);

		SqlSelect select = new SqlSelect("t_gl_amortize_tovou");
		select.addSelectcolumn("seqid");
		select.where("masterid", masterid);
		select.where("voucherid", voucherid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if (dm == null || dm.getRowCount() == 0)
			return;
		String seqid = dm.getItemValue(0, "seqid");
		String[] ms = null;
		for (int i = 0; i < this.creditlist.size(); i++) {
			ms = this.creditlist.get(i).split(":");

			insert = new SqlInsert();
			insert.table = new SqlTable("t_gl_amortize_tovou_dtl");
			insert.columnvalue("seqdtlid",
					"t_gl_amortize_tovou_dtl_seq",3);
			insert.columnvalue("seqid", seqid, 0);
			insert.columnvalue("detailid", ms[0],0);
			insert.columnvalue("amoney", ms[1], 0);
			insert.columnvalue("accountsetid", userinfo.getAccountsetid(),
					0);
			SqlapiFactory.getDefault().execInsert(con, insert);
		}

	
	}
	/**
	 * A value below zero turns off progress messages to TransactionManager.
	 */
	int transactionid  = -1;

	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
	/**
	 * Always prints the message to standard output; it is also appended to the transaction's log
	 * only when a transaction id has been set.
	 */
	void appendTranscationmsg(String msg)
	{
		System.out.println(msg);
		if(transactionid<0)return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	
	
	}
}
