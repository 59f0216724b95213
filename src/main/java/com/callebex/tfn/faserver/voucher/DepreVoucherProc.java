/*
 * Builds one fixed-asset depreciation voucher for an account set and period and marks the source
 * cards as vouchered. genDepreVoucher checks the voucher date and that the general ledger period
 * is not closed, then locks the eligible t_fa_card rows. It sums credits per depreciation account
 * and debits per account-plus-dimension key, using each card's department allocation rows from
 * getCardDept. Each total becomes a voucher entry in the shared vouchermdm/voucherddm models, and
 * the voucher is saved. Each card is then flagged with the voucher id and the connection is
 * committed, or rolled back on any failure in the save stage, which sets iserr. Progress goes
 * through appendTranscationmsg.
 */
package com.callebex.tfn.faserver.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWhereInsub;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.gdzc.GdzcService;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherEntryDbmodel;
import com.callebex.tfn.gl.client.voucher.gen.VoucherGenHelper;
import com.callebex.tfn.gl.server.glhelper.GenVoucherEntryService;
import com.callebex.tfn.gl.server.voucherhelper.gen.GenVoucherProc;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherSaveResult;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;
import java.util.HashMap;

/**
 * 
 * 批量生成固定资产折旧凭证
 *
 */
public class DepreVoucherProc {


	/**
	 * 生成凭证
	 */
	public void genDepreVoucher(Connection con, String accyear, String accmonth, String credate,
			String vouchertypeid, TUserinfo userinfo ) throws Exception{
		 
		GdzcService.onCheckVoucherdate(con, credate, userinfo.getAccountsetid(), 
				accyear, accmonth); //检查凭证日期是否在指定期间之内
		// Runs after the date check, so a voucher date outside the period fails before any message
		// is logged or any row is locked.
		appendTranscationmsg("开始生成凭证分录");
		
		String checkout = GdzcService.getGLCheckout(con, userinfo.getAccountsetid(), accyear, accmonth);
		// The method throws if the ledger reports the period as closed ("1"); no rows have been
		// locked at this point.
		if(checkout.equals("1")){
			throw new Exception("期间："+accyear+"-"+accmonth+"已经结账，无法生成凭证！");
		}
		
		// Only cards whose depreflag is 1 or 3 are taken; setIsSubSelect(false) makes the clause a
		// literal value list rather than a subquery.
		SqlWhereInsub insub = new SqlWhereInsub();
		insub.setColumnname("depreflag");
		insub.setInstr("1,3");
		insub.setIsSubSelect(false);
		
		SqlSelect select = new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("accountsetid", userinfo.getAccountsetid());
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		// nvl treats a null flag as 0, so cards never vouchered and cards reset to 0 are both
		// picked up, while cards already flagged 1 are skipped.
		select.where("nvl(deprevoucherflag,0)", "0");
		select.where.addInsub(insub);
		// Locks the selected cards until the commit or rollback at the end, so no concurrent run
		// can voucher the same cards.
		select.setForupdate(true);
		DBTableModel dbmodel = SqlExecHelper.doSelect(con, select);
		if(dbmodel==null || dbmodel.getRowCount()==0){
			throw new Exception("没有可以生成凭证的计提数据！");
		}
		
		HashMap<String, TAccountInfo> accinfomap = new HashMap<String, TAccountInfo>();//科目缓存
		
		//为了便于将各个科目的折旧额合并在一起
		HashMap<String, String> debitmap = new HashMap<String, String>();
		// Keyed by the card's own depreciation account; each card's full monthly value is added to
		// its account's total.
		HashMap<String, String> creditmap = new HashMap<String, String>();
		vouchermdm = VoucherGenHelper.getVoucherMasterDbmodel(credate, vouchertypeid, 
				accyear, accmonth, userinfo); //获取凭证主表Dbmodel
		
		vouchermdm.setItemValue(0, "internalind", "11"); //内部凭证标志
		vouchermdm.setItemValue(0, "voucheroriginid", "");//原始凭证id
		
		voucherddm = new VoucherEntryDbmodel();//凭证从表Dbmodel
		
		
		String cardid = "";
		String depreaccountid = "";
		String deptdepreaccountid = "";
		String monthdeprevalue = "";
		
		DBTableModel deptdm = null;
		
		String deptid = "";
		String companyid = "";
		String employeeid = "";
		String goodsid = "";
		String projectid = "";
		String assignscale = "";
		
		TAccountInfo accinfo = null;
		String key = "";
	
		// Collects card ids for the flag update after saving; it is reset here so ids from an
		// earlier call on the same instance are not carried over.
		this.cardseq = "";
		//外币id
		String allid = ForeignMoneyService.getAllFmid(con, userinfo.getAccountsetid());
		String curid = ForeignMoneyService.getCurFmid(con, userinfo.getAccountsetid());
		for(int row=0; row<dbmodel.getRowCount(); row++){
			cardid = dbmodel.getItemValue(row, "cardid");
			depreaccountid = dbmodel.getItemValue(row, "depreaccountid");
			monthdeprevalue = dbmodel.getItemValue(row, "monthdeprevalue");
			
			String credit = "";
			if(creditmap.containsKey(depreaccountid)){
				credit = creditmap.get(depreaccountid);
				credit = DecimalHelper.add(credit, monthdeprevalue, 2);
			}else{
				credit = monthdeprevalue;
			}
			creditmap.put(depreaccountid, credit);
			
			String debit = "";
			// Every card needs at least one allocation row; one card without any aborts the whole
			// run before anything is saved.
			deptdm = getCardDept(con, cardid);
			if(deptdm==null || deptdm.getRowCount()==0){
				throw new Exception("卡片："+cardid+"没有部门分配数据，无法生成凭证！");
			}
			String debitsum = "";
			for(int i=0; i< deptdm.getRowCount(); i++){
				deptdepreaccountid = deptdm.getItemValue(i, "depreaccountid");
				deptid = deptdm.getItemValue(i, "deptid");
				assignscale = deptdm.getItemValue(i, "assignscale");
				companyid = deptdm.getItemValue(i, "companyid");
				employeeid = deptdm.getItemValue(i, "employeeid");
				goodsid = deptdm.getItemValue(i, "goodsid");
				projectid = deptdm.getItemValue(i, "projectid");
				
				if(accinfomap.containsKey(deptdepreaccountid)){
					accinfo = accinfomap.get(deptdepreaccountid);
				}else{
					accinfo = TAccountService.getAccountinfo(con, deptdepreaccountid);
					accinfomap.put(deptdepreaccountid, accinfo);
				}

				// When the account is found, each dimension enters the key only if the account
				// carries that dimension and the value is non-empty; otherwise a single space
				// holds its place. This keeps six colon-separated parts, so split(":") below never
				// drops trailing empty fields.
				if(accinfo!=null){
					key = deptdepreaccountid;
					if(accinfo.isDeptflag()){
						key += ":"+deptid;
					}else{
						key += ":"+" ";
					}
					if(accinfo.isCompanyflag() && !companyid.equals("") && companyid.length()>0){
						key += ":"+companyid;
					}else{
						key += ":"+" ";
					}
					if(accinfo.isEmployeeflag() && !employeeid.equals("") && employeeid.length()>0){
						key += ":"+employeeid;
					}else{
						key += ":"+" ";
					}
					if(accinfo.isGoodsflag() && !goodsid.equals("") && goodsid.length()>0){
						key += ":"+goodsid;
					}else{
						key += ":"+" ";
					}
					if(accinfo.isProjectflag() && !projectid.equals("") && projectid.length()>0){
						key += ":"+projectid;
					}else{
						key += ":"+" ";
					}
				}else{
					key = deptdepreaccountid+":"+" "+":"+" "+":"+" "+":"+" "+":"+" ";
				}

				// assignscale is a percentage: 1000.00 at 25 gives 1000.00*25/100 = 250.00.
				debit = DecimalHelper.divide(DecimalHelper.multi(monthdeprevalue, 
						assignscale, 10), "100", 2);
				debitsum = DecimalHelper.add(debitsum, debit, 2);
				// On the last allocation row, rounding error goes to that row. Example: 100.00
				// split 33.33/33.33/33.33 gives 33.33 each, debitsum 99.99, so the last row
				// becomes 33.34 and the debits total 100.00.
				if(i==deptdm.getRowCount()-1){
					if(DecimalHelper.comparaDecimal(monthdeprevalue, debitsum)!=0){
						//如果金额不相等，将误差给最后一条
						debit = DecimalHelper.add(debit, 
								DecimalHelper.sub(monthdeprevalue, debitsum, 2), 2);
					}
				}
				
				// Debits from different cards with the same account and dimensions are merged into
				// one entry.
				if(debitmap.containsKey(key)){
					debit = DecimalHelper.add(debitmap.get(key),debit, 2);
				}
				debitmap.put(key, debit);
			
				
				// Runs once per allocation row, so a card split across several departments appears
				// several times in cardseq and receives the same update several times.
				this.cardseq += cardid +",";
			}
		
		}
		
		HashMap<String, DBTableModel> formoneymap = new HashMap<String, DBTableModel>();//外币
		DBTableModel formoneydb = null;
		String accountid = "";
		for(String debitkey : debitmap.keySet()){
			// keys[0] is the account id; keys[1] to keys[5] are dept, company, employee, goods and
			// project, with " " meaning no value.
			String[] keys = debitkey.split(":");
			
			accountid = keys[0];
			if(accinfomap.containsKey(accountid)){
				accinfo = accinfomap.get(accountid);
			}else{
				accinfo = TAccountService.getAccountinfo(con, accountid);
				accinfomap.put(accountid, accinfo);
			}
			
			if(keys[1].equals(" ")){
				deptid = "";
			}else{
				deptid = keys[1];
			}
			if(keys[2].equals(" ")){
				companyid = "";
			}else{
				companyid = keys[2];
			}
			if(keys[3].equals(" ")){
				employeeid = "";
			}else{
				employeeid = keys[3];
			}
			if(keys[4].equals(" ")){
				goodsid = "";
			}else{
				goodsid = keys[4];
			}
			if(keys[5].equals(" ")){
				projectid = "";
			}else{
				projectid = keys[5];
			}
			
			String exchangerate = "1";
			String convertype = "0"; //0为/,其他为*
			String accountcode = "";
			String fmid = "";
			if(accinfo!=null){
				accountcode = accinfo.getAccountcode();
				fmid = accinfo.getForeignid();
				// The all-currencies id is replaced by the account set's current currency before
				// looking up the exchange rate.
				if(fmid.equals(allid)){
					fmid = curid;
				}
				
				// Lookups are cached per currency id, including empty results; when no currency
				// row is found the rate stays 1 and convertype 0, so the foreign amount equals the
				// local amount.
				if(formoneymap.containsKey(fmid)){
					formoneydb = formoneymap.get(fmid);
					if(formoneydb!=null && formoneydb.getRowCount()>0){
						exchangerate = formoneydb.getItemValue(0, "exchange");
						convertype = formoneydb.getItemValue(0, "convertype");
					}
				}else{
					DBTableModel fordbmodel = ForeignMoneyService.getForeignDbmodel(con, fmid);
					if(fordbmodel!=null && fordbmodel.getRowCount()>0){
						exchangerate =  fordbmodel.getItemValue(0, "exchange");
						convertype = fordbmodel.getItemValue(0, "convertype");
					}
					
					formoneymap.put(fmid, fordbmodel);
				}
				
			}
			
			
			String money = debitmap.get(debitkey);
			String fmmoney = null;
			// Type 0 divides the local amount by the rate, anything else multiplies. At rate 2,
			// 100.00 gives 50.00 under type 0 and 200.00 otherwise.
			if(convertype.equals("0")){
				fmmoney = DecimalHelper.divide(money, exchangerate, 2);
			}else{
				fmmoney = DecimalHelper.multi(money, exchangerate, 2);
			}
			
			
			GenVoucherEntryService.appendEntry(con, voucherddm, "debit", userinfo.getAccountsetid(),
					accountid, accountcode, "计提-费用", credate, 
					fmid, exchangerate, 
					deptid, companyid, employeeid, goodsid, projectid, 
					"", "", "", "", "", "", 
					money, fmmoney, "", 
					"", "", "", "");
		}
		
		
		// Credit entries carry no dimension values: one line per depreciation account with the
		// summed amount.
		for(String creditkey : creditmap.keySet()){
			accountid = creditkey;
			if(accinfomap.containsKey(accountid)){
				accinfo = accinfomap.get(accountid);
			}else{
				accinfo = TAccountService.getAccountinfo(con, accountid);
				accinfomap.put(accountid, accinfo);
			}
			
			String exchangerate = "1";
			String convertype = "0"; //0为/,其他为*
			String accountcode = "";
			String fmid = "";
			if(accinfo!=null){
				accountcode = accinfo.getAccountcode();
				fmid = accinfo.getForeignid();
				if(fmid.equals(allid)){
					fmid = curid;
				}
				
				if(formoneymap.containsKey(fmid)){
					formoneydb = formoneymap.get(fmid);
					if(formoneydb!=null && formoneydb.getRowCount()>0){
						exchangerate = formoneydb.getItemValue(0, "exchange");
						convertype = formoneydb.getItemValue(0, "convertype");
					}
				}else{
					DBTableModel fordbmodel = ForeignMoneyService.getForeignDbmodel(con, fmid);
					if(fordbmodel!=null && fordbmodel.getRowCount()>0){
						exchangerate =  fordbmodel.getItemValue(0, "exchange");
						convertype = fordbmodel.getItemValue(0, "convertype");
					}
					
					formoneymap.put(fmid, fordbmodel);
				}
				
			}
			
			String money = creditmap.get(creditkey);
			String fmmoney = null;
			if(convertype.equals("0")){
				fmmoney = DecimalHelper.divide(money, exchangerate, 2);
			}else{
				fmmoney = DecimalHelper.multi(money, exchangerate, 2);
			}
			
			GenVoucherEntryService.appendEntry(con, voucherddm, "credit", userinfo.getAccountsetid(),
					accountid, accountcode, "计提-折旧", credate, 
					fmid, exchangerate, 
					"", "", "", "", "", "", 
					"", "", "", "", "", 
					money, fmmoney, "", 
					"", "", "", "");
			
		}
		
		
		accinfomap.clear();
		debitmap.clear();
		creditmap.clear();
		formoneymap.clear();
		
		String voucherid = "";
		String debit = "";
		String credit = "";

		// Stepping back after removeRow re-examines the row that moved into the removed slot, so
		// consecutive zero lines are all dropped.
		for(int row=0; row<voucherddm.getRowCount(); row++){
			debit = voucherddm.getItemValue(row, "debit");
			credit = voucherddm.getItemValue(row, "credit");
			if(DecimalHelper.comparaDecimal(debit, "0")==0 && DecimalHelper.comparaDecimal(credit, "0")==0){
				voucherddm.removeRow(row);
				row--;
			}
		}
		
		// Only failures from here on are caught, rolled back and recorded in iserr; earlier
		// exceptions propagate to the caller without a rollback here.
		try{
			appendTranscationmsg("检查并保存凭证");
			if(voucherddm==null || voucherddm.getRowCount()==0){
				throw new Exception("没有分录，无法保存");
			}
		    // The number and id of the saved voucher are read from the first line of the master
		    // result, using the master model's column positions.
		    VoucherSaveResult saveresult = GenVoucherProc.saveVoucher(con, vouchermdm, voucherddm, userinfo, true);
		    
		    ResultCommand rc = saveresult.getMasterResult();
		    
		    int indx = vouchermdm.getColumnindex("serialnum");
			String voucherno = (String)rc.getLineresult(0).elementAt(indx);
			indx = vouchermdm.getColumnindex("voucherid");
			voucherid = (String)rc.getLineresult(0).elementAt(indx);
				
			
		    appendTranscationmsg("生成凭证 ："+voucherno);
		    //检查未通过情况
		    String msg = saveresult.getWarnmessage();
		    if(msg.length()>0){
		    	appendTranscationmsg("凭证 ："+voucherno+" 警告："+msg);
		    }
		    // Clears both voucher models after a successful save, so the getters return empty
		    // models afterwards.
		    this.reset();
		    
		    appendTranscationmsg("更新卡片标记");
		    //更新卡片标记
		    String[] cardids = this.cardseq.split(",");
			for(int i=0; i<cardids.length; i++){
				SqlUpdate update = new SqlUpdate();
				update.table = new SqlTable("t_fa_card");
				update.columnvalue("deprevoucherflag", "1", 0);
				update.columnvalue("deprevoucherid", voucherid, 0);
				update.where("cardid", cardids[i]);
				SqlapiFactory.getDefault().execUpdate(con, update);
			}
		    this.cardseq = null;
		    // The card flag updates and the voucher save share this connection and are committed
		    // together.
		    con.commit();
		    return ;
		}catch(Exception e){
			// iserr records the failure and the error goes to the transaction log instead of being
			// rethrown, so callers must check isIserr.
			con.rollback();
			iserr = true;
			
			appendTranscationmsg("生成计提折旧凭证失败："+e.getMessage());
			
		}
	
		
	}

	/**
	 * Returns every department allocation row of a card; the columns read in genDepreVoucher are
	 * depreaccountid, deptid, assignscale and the other dimension ids.
	 */
	private DBTableModel getCardDept(Connection con, String cardid) throws Exception{
		SqlSelect select = new SqlSelect("t_fa_card_dept");
		select.addSelectcolumn("*");
		select.where("cardid", cardid);
		return SqlExecHelper.doSelect(con, select);
	}
	
	/**
	 * -1 means no transaction is attached; messages are then only printed.
	 */
	int transactionid = -1;
	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
	
	/**
	 * Every message goes to standard output and is forwarded to the TransactionManager only when
	 * transactionid is not negative.
	 */
	void appendTranscationmsg(String msg){
		System.out.println(msg);
		if(transactionid<0)
			return;
		TransactionManager tm = TransactionManager.getInstance();  
		tm.appendMessage(transactionid, msg);
	}
	
	
	/**
	 * Voucher master and entry models filled by genDepreVoucher and shared with reset and the
	 * getters.
	 */
	DBTableModel vouchermdm = null;
	DBTableModel voucherddm = null;
	boolean iserr = false;
	private void reset() {
		vouchermdm.clearAll();
		voucherddm.clearAll();
	}
	
	public DBTableModel getVouchermdm() {
		return vouchermdm;
	}

	public DBTableModel getVoucherddm() {
		return voucherddm;
	}
	
	public boolean isIserr(){
		return iserr;
	}

	
	/**
	 * Comma-separated card ids for the flag update; it is set to null after a successful commit.
	 */
	String cardseq= "";
	
	public String getCardseq() {
		return cardseq;
	}
}
