/*
 * Closes profit and loss account balances for the user's current period into their mapped
 * destination accounts by building and saving vouchers. onProfitloss drives it: it validates every
 * mapping row in pfldm, confirms the period matches the one PeriodService returns and that all of
 * its vouchers are posted, and reads the leaf balances once. Then, for each enabled voucher kind,
 * a save method runs genVoucher, genVoucherEntry, the save and reset, in that order. The
 * vouchermdm and voucherddm fields carry the voucher being built between those calls, so one
 * instance builds one voucher at a time. The chosen options are then stored per account set, and
 * progress messages go to stdout and, when a transaction id is set, to TransactionManager.
 */
package com.callebex.tfn.gl.server.transferprofitloss;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherEntryDbmodel;
import com.callebex.tfn.gl.client.voucher.gen.VoucherGenHelper;
import com.callebex.tfn.gl.server.voucherhelper.gen.GenVoucherProc;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherSaveResult;
import com.callebex.tfnserver.common.PeriodService;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ProfitlossProc {
	
	
	
	/*
	结转损益
	1.遍历所有本年利润科目，检查本年利润辅助分配科目是否都是利润分配科目
	2.检查所有凭证是否都已记账，期初数据是否结过帐或者不是本期的凭证未记账
	3.获取结转科目余额信息
	4.生成凭证
		
	*/
	DBTableModel vouchermdm = null;
	/**
	 * Master and entry models of the voucher under construction. genVoucher replaces both,
	 * genVoucherEntry appends lines to voucherddm, and reset clears them after each save.
	 */
	DBTableModel voucherddm = null;
	/**
	 * Row 0 of conddm supplies every option: accountsetid, busitype, type1 to type3, anti,
	 * credate, vouchertypeid and summary. Each check throws on failure, so nothing is generated
	 * unless all rows and the period pass.
	 */
	public void onProfitloss(Connection con,DBTableModel conddm,DBTableModel pfldm, TUserinfo userinfo)throws Exception{		
		appendTranscationmsg("开始检查科目");
		
		//1.
		HashMap<String,String> map = new HashMap<String,String>();
		// The same map is passed to every row, so each destination and flag-column pair is queried
		// only once.
		for(int i=0;i<pfldm.getRowCount();i++){
			onCheckAccount(con,pfldm,i,map);
		}
		map.clear();
		
		appendTranscationmsg("开始检查凭证是否全部记账");
		//2.
		onCheckVoucher(con,conddm, userinfo);
		appendTranscationmsg("读取结转损益数据");
		//3.
		DBTableModel balancedm = getBalanceDbmodel(con,conddm,userinfo);
		
		//4.生成凭证
		//判断凭证生成方式		
		String busitype = conddm.getItemValue(0, "busitype");//0:单独生成;1:合并生成
		String type = conddm.getItemValue(0, "type3");//3:生成收益凭证
		// busitype "1" passes a null typeflag, so one voucher covers all of the income flags (601,
		// 604, 606). Any other value saves one voucher per flag, and a flag with no non-zero
		// balances only logs a message.
		if(type.equals("1")){
			appendTranscationmsg("开始生成收益凭证");
			if(busitype.equals("1")){
				saveAddVoucher(con,conddm,pfldm,balancedm, null, userinfo);
			}else{
				saveAddVoucher(con,conddm,pfldm,balancedm, "601", userinfo);
				saveAddVoucher(con,conddm,pfldm,balancedm, "604", userinfo);
				saveAddVoucher(con,conddm,pfldm,balancedm, "606", userinfo);
			}
		}
		
		// The loss group is 602, 603, 605 and 607. The same balancedm feeds every enabled kind, so
		// enabling several kinds posts the same balances more than once.
		type = conddm.getItemValue(0, "type2");//2:生成损失凭证
		if(type.equals("1")){
			appendTranscationmsg("开始生成损失凭证");
			if(busitype.equals("1")){
				saveSubVoucher(con,conddm,pfldm,balancedm, null, userinfo);
			}else{
				saveSubVoucher(con,conddm,pfldm,balancedm, "602", userinfo);
				saveSubVoucher(con,conddm,pfldm,balancedm, "603", userinfo);
				saveSubVoucher(con,conddm,pfldm,balancedm, "605", userinfo);
				saveSubVoucher(con,conddm,pfldm,balancedm, "607", userinfo);
			}
		}
		
		// Mode "all" applies no group filter. With busitype other than "1", each of the seven
		// flags gets its own voucher holding only that flag's accounts.
		type = conddm.getItemValue(0, "type1");//1:生成损益凭证
		if(type.equals("1")){
			appendTranscationmsg("开始生成损益凭证");
			if(busitype.equals("1")){
				saveAllVoucher(con,conddm,pfldm,balancedm, null, userinfo);
			}else{
				saveAllVoucher(con,conddm,pfldm,balancedm, "601", userinfo);
				saveAllVoucher(con,conddm,pfldm,balancedm, "602", userinfo);
				saveAllVoucher(con,conddm,pfldm,balancedm, "603", userinfo);
				saveAllVoucher(con,conddm,pfldm,balancedm, "604", userinfo);
				saveAllVoucher(con,conddm,pfldm,balancedm, "605", userinfo);
				saveAllVoucher(con,conddm,pfldm,balancedm, "606", userinfo);
				saveAllVoucher(con,conddm,pfldm,balancedm, "607", userinfo);
			}
		}
		
		//保存界面条件
		genCond(con,conddm);
		
		appendTranscationmsg("结转损益完成");
	}
	
	/**
	 * Rows with an empty source accountid, or one not found in t_gl_account_v, are skipped without
	 * error. A source with typeflag 606 needs its destination to have dprofitflag 1; any other
	 * typeflag needs yprofitflag 1. For example, a 601 source mapped to destination X is checked
	 * as "X|yprofitflag".
	 */
	private void onCheckAccount(Connection con,DBTableModel pfldm,int rr,HashMap<String,String> map)throws Exception{
		SqlSelect select = null;
		DBTableModel dm = null;
		String accountid = pfldm.getItemValue(rr, "accountid");
		String typeflag = "";
		String profitcolname = "yprofitflag";
		if(accountid==null || accountid.length()==0){
			return;
		}
		
		select = new SqlSelect("t_gl_account_v");
		select.addSelectcolumn("typeflag");
		select.where("accountid",accountid);
		dm = SqlExecHelper.doSelect(con, select);
		if(dm==null || dm.getRowCount()==0){
			return;
		}
		typeflag = dm.getItemValue(0, "typeflag");
		if(typeflag.equals("606")){
			profitcolname = "dprofitflag";
		}
		
		String result = "";
		String destaccountid = pfldm.getItemValue(rr, "destaccountid");
		String cachekey = destaccountid+"|"+profitcolname;
		// The cache is keyed by destaccountid and the checked flag column. A later row with the
		// same destination reuses the first result only when it checks the same flag column.
		if(map.containsKey(cachekey)){
			result = map.get(cachekey);
		}else{
			select = new SqlSelect("t_gl_account");
			select.addSelectcolumn("*");
			select.where("accountid",destaccountid);
			select.where(profitcolname,"1");
			dm = SqlExecHelper.doSelect(con, select);
			if(dm!=null && dm.getRowCount()!=0){			
				map.put(cachekey, "1");
			}else{
				map.put(cachekey, "0");
			}
			result = map.get(cachekey);
		}
		// The message is chosen by which flag column failed, and it names the destaccountcode from
		// the row.
		if(result.equals("0")){
			if(profitcolname.equals("yprofitflag")){
				throw new Exception("科目："+pfldm.getItemValue(rr, "destaccountcode")+"不是本年利润科目，无法结转！");
			}else{
				throw new Exception("科目："+pfldm.getItemValue(rr, "destaccountcode")+"不是利润分配科目，无法结转！");
			}
		}
		
	}
	
	/**
	 * Only row 0 of the model returned by PeriodService is used. The user's accyear and accmonth
	 * must equal it as strings, so "3" and "03" would not match.
	 */
	private void onCheckVoucher(Connection con,DBTableModel conddm, TUserinfo userinfo)throws Exception{		
		//1.检查结转月份 是否可结转
		String accountsetid = conddm.getItemValue(0, "accountsetid");
		DBTableModel dm = PeriodService.getMixuncheckout(con, accountsetid);
		if(dm == null || dm.getRowCount()==0){
			throw new Exception("总账 期初数据没有结账！");
		}
		String accyear = userinfo.getAccyear();
		String accmonth = userinfo.getAccmonth();
		String year = dm.getItemValue(0, "accyear");
		String month = dm.getItemValue(0, "accmonth");
		if(!year.equals(accyear) || !month.equals(accmonth)){
			throw new Exception("当前期间不能进行结转损益！ 可结转期间("+year+"-"+month+")");
		}

		//2.检查凭证是否都记账了
		SqlSelect select = new SqlSelect("t_gl_voucher a");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=",conddm.getItemValue(0, "accountsetid"), 0));
		select.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear, 0));
		select.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth, 0));
		// nvl makes a null ispost count as unposted. Any such voucher in the set and period aborts
		// the run.
		select.where.addSubcond(new SqlWheresubcond("nvl(a.ispost,0)", "=", "0", 0));
		dm = SqlExecHelper.doSelect(con, select);
		if(dm != null && dm.getRowCount()>0){
			throw new Exception("结转损益前 当期凭证必须全部记账！");
		}
	}
	
	/**
	 * The joins are inner, so a balance row whose account, account type or currency row is missing
	 * is dropped. Only leaf accounts with profitflag 1 in the user's period are read, and an empty
	 * result aborts the whole run before any voucher is built.
	 */
	private DBTableModel getBalanceDbmodel(Connection con,DBTableModel conddm, TUserinfo userinfo)throws Exception{
		DBTableModel dm = null;
		String accyear = userinfo.getAccyear();
		String accmonth = userinfo.getAccmonth();		
		
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_accountbalance a"));
		jselect.addTable(new SqlTable("t_gl_account b"));
		jselect.addTable(new SqlTable("t_gl_accounttype c"));
		jselect.addTable(new SqlTable("pub_formoney d"));
		jselect.addSelectcolumn("a.accountid");
		jselect.addSelectcolumn("b.direction");
		jselect.addSelectcolumn("a.endbalance");
		jselect.addSelectcolumn("a.fmendbalance");
		jselect.addSelectcolumn("a.fmid");
		jselect.addSelectcolumn("c.typeflag");
		jselect.addSelectcolumn("a.deptid");
		jselect.addSelectcolumn("a.companyid");
		jselect.addSelectcolumn("a.projectid");
		jselect.addSelectcolumn("a.employeeid");
		jselect.addSelectcolumn("a.goodsid");
		jselect.addSelectcolumn("a.ext1id");
		jselect.addSelectcolumn("a.ext2id");
		jselect.addSelectcolumn("a.ext3id");
		jselect.addSelectcolumn("a.ext4id");
		jselect.addSelectcolumn("a.ext5id");
		jselect.addSelectcolumn("a.ext6id");
		jselect.addSelectcolumn("d.convertype");
		jselect.where.addJoincond(new SqlWhereJoincond("a.accountid", "b.accountid"));
		jselect.where.addJoincond(new SqlWhereJoincond("b.accounttypeid", "c.accounttypeid"));
		jselect.where.addJoincond(new SqlWhereJoincond("a.fmid", "d.fmid"));
		jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", conddm.getItemValue(0, "accountsetid"), 0));
		jselect.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear, 0));
		jselect.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth, 0));
		jselect.where.addSubcond(new SqlWheresubcond("nvl(b.isleaf,0)", "=", "1", 0));
		jselect.where.addSubcond(new SqlWheresubcond("nvl(b.profitflag,0)", "=", "1", 0));
		dm = SqlExecHelper.doSelect(con, jselect);
		if(dm==null || dm.getRowCount()==0){
			throw new Exception("没有需要结转损益的数据！");
		}
		return dm;
	}
	
	//结转损益利润科目
	private void saveAddVoucher(Connection con,DBTableModel conddm,DBTableModel pfldm,DBTableModel balancedm, String typeflag, TUserinfo userinfo)throws Exception{
		//1.定义凭证		
		genVoucher(conddm, userinfo);
		genVoucherEntry(con,conddm,pfldm,balancedm,"add",typeflag);
		String voucherno = null;
		VoucherSaveResult result = null;
		ResultCommand rc = null;
		int indx;
		// An empty entry model means no row matched the flag and mode or every matching balance
		// was zero. In that case nothing is saved.
		if(voucherddm==null || voucherddm.getRowCount()==0){
			appendTranscationmsg("没有收益凭证生成！");
		}else{
			result = GenVoucherProc.saveVoucher(con, vouchermdm, voucherddm, userinfo, true);
			rc = result.getMasterResult();
			indx = vouchermdm.getColumnindex("serialnum");
			// The voucher number is taken from the first line of the master result, at the column
			// position that serialnum has in vouchermdm.
			voucherno = (String)rc.getLineresult(0).elementAt(indx);
			appendTranscationmsg("生成收益凭证 ："+voucherno);
			String msg = result.getWarnmessage();
			if(msg.length()>0){
				appendTranscationmsg("凭证 ："+voucherno+" 警告："+msg);
			}
		}
		// Clears both models even when nothing was saved, so no lines carry over into the next
		// call.
		reset();
	}
	
	//结转损益损失科目
	private void saveSubVoucher(Connection con,DBTableModel conddm,DBTableModel pfldm,DBTableModel balancedm, String typeflag, TUserinfo userinfo)throws Exception{
		//1.定义凭证
		genVoucher(conddm, userinfo);
		genVoucherEntry(con,conddm,pfldm,balancedm,"sub",typeflag);
		String voucherno = null;
		VoucherSaveResult result = null;
		ResultCommand rc = null;
		int indx;
		if(voucherddm==null || voucherddm.getRowCount()==0){
			appendTranscationmsg("没有损失凭证生成！");
		}else{
			result = GenVoucherProc.saveVoucher(con, vouchermdm, voucherddm, userinfo, true);
			rc = result.getMasterResult();
			indx = vouchermdm.getColumnindex("serialnum");
			voucherno = (String)rc.getLineresult(0).elementAt(indx);
			appendTranscationmsg("生成损失凭证 ："+voucherno);
			String msg = result.getWarnmessage();
			if(msg.length()>0){
				appendTranscationmsg("凭证 ："+voucherno+" 警告："+msg);
			}
		}
		reset();
	}
	
	//结转所有科目科目
	private void saveAllVoucher(Connection con,DBTableModel conddm,DBTableModel pfldm,DBTableModel balancedm, String typeflag, TUserinfo userinfo)throws Exception{
		//1.定义凭证
		genVoucher(conddm, userinfo);
		genVoucherEntry(con,conddm,pfldm,balancedm,"all",typeflag);
		String voucherno = null;
		VoucherSaveResult result = null;
		ResultCommand rc = null;
		int indx;
		if(voucherddm==null || voucherddm.getRowCount()==0){
			appendTranscationmsg("没有损益凭证生成！");
		}else{
			result = GenVoucherProc.saveVoucher(con, vouchermdm, voucherddm, userinfo, true);
			rc = result.getMasterResult();
			indx = vouchermdm.getColumnindex("serialnum");
			voucherno = (String)rc.getLineresult(0).elementAt(indx);
			appendTranscationmsg("生成损益凭证 ："+voucherno);
			String msg = result.getWarnmessage();
			if(msg.length()>0){
				appendTranscationmsg("凭证 ："+voucherno+" 警告："+msg);
			}
		}
		reset();
	}
	
	private void genVoucher(DBTableModel conddm, TUserinfo userinfo) throws Exception {
		vouchermdm = VoucherGenHelper.getVoucherMasterDbmodel(conddm.getItemValue(0, "credate"), conddm.getItemValue(0, "vouchertypeid"), userinfo);
		// Set on every voucher this class builds; the entry model is always new and empty.
		vouchermdm.setItemValue(0, "internalind", "2");
		voucherddm = new VoucherEntryDbmodel();
		
	}
	
	//生成凭证分录
	private void genVoucherEntry(Connection con,DBTableModel conddm,DBTableModel pfldm,DBTableModel balancedm,String mode,String typeflag)throws Exception{
		// map caches source-to-destination lookups. mapv accumulates a two-element [debit, credit]
		// total per destination account.
		HashMap<String,String> map = new HashMap<String,String>();
		HashMap<String,Vector<String>> mapv = new HashMap<String,Vector<String>>();
		String anti = conddm.getItemValue(0, "anti");
		
		String accounttype = "";
		String accountid = "";
		String direction = "";
		String dc = "";
		String endbalance = "";
		String fmendbalance = "";
		String convertype = "";
		String exchange = "";
		for(int r=0; r<balancedm.getRowCount(); r++){
			accounttype = balancedm.getItemValue(r, "typeflag");
			// A null or empty typeflag accepts every row; otherwise only rows of that exact
			// typeflag pass.
			if(!(typeflag==null || typeflag.length()<=0 || accounttype.equals(typeflag))){
				continue;
			}
			// "add" keeps 601/604/606, "sub" keeps 602/603/605/607, and any other mode keeps all
			// rows.
			if(!(mode.equals("add")?
					(accounttype.equals("601")||accounttype.equals("604")||accounttype.equals("606"))
					:(mode.equals("sub")?
						(accounttype.equals("602")||accounttype.equals("603")||accounttype.equals("605")||accounttype.equals("607"))
						:true))){						
				continue;
			}
			
			accountid = balancedm.getItemValue(r, "accountid");
			direction = balancedm.getItemValue(r, "direction");
			endbalance = balancedm.getItemValue(r, "endbalance");
			fmendbalance = balancedm.getItemValue(r, "fmendbalance");
			// Zero balances are skipped, so a source account with a zero balance adds no line and
			// no amount to its destination total.
			int rr = DecimalHelper.comparaDecimal(endbalance, "0");//余额存储时标准舍入为2位,转2位即可不做处理
			if(rr == 0){//0元余额不结转
				continue;
			}			
			//生成分录
			int row = voucherddm.getRowCount();
			voucherddm.appendRow();
			voucherddm.setItemValue(row, "accountid", accountid);
			voucherddm.setItemValue(row, "explanation", conddm.getItemValue(0, "summary"));
			voucherddm.setItemValue(row, "businessdate", conddm.getItemValue(0, "credate"));
			voucherddm.setItemValue(row, "employeeid", balancedm.getItemValue(r, "employeeid"));
			voucherddm.setItemValue(row, "deptid", balancedm.getItemValue(r, "deptid"));
			voucherddm.setItemValue(row, "companyid", balancedm.getItemValue(r, "companyid"));
			voucherddm.setItemValue(row, "projectid", balancedm.getItemValue(r, "projectid"));
			voucherddm.setItemValue(row, "goodsid", balancedm.getItemValue(r, "goodsid"));
			voucherddm.setItemValue(row, "fmid", balancedm.getItemValue(r, "fmid"));
			convertype = balancedm.getItemValue(r, "convertype");
			// The rate is derived from the raw balances before any sign change below. fmmoney is
			// also set from the unchanged foreign balance.
			voucherddm.setItemValue(row, "exchangerate", getExchange(endbalance,fmendbalance,convertype));
			// Holds the 1-based line number of the entry.
			voucherddm.setItemValue(row, "commodityid", ""+(row+1));
			voucherddm.setItemValue(row, "fmmoney", fmendbalance);
			voucherddm.setItemValue(row, "ext1id", balancedm.getItemValue(r, "ext1id"));
			voucherddm.setItemValue(row, "ext2id", balancedm.getItemValue(r, "ext2id"));
			voucherddm.setItemValue(row, "ext3id", balancedm.getItemValue(r, "ext3id"));
			voucherddm.setItemValue(row, "ext4id", balancedm.getItemValue(r, "ext4id"));
			voucherddm.setItemValue(row, "ext5id", balancedm.getItemValue(r, "ext5id"));
			voucherddm.setItemValue(row, "ext6id", balancedm.getItemValue(r, "ext6id"));
			voucherddm.setItemValue(row, "accountsetid", conddm.getItemValue(0, "accountsetid"));
			voucherddm.setItemValue(row, "deptname", GenVoucherProc.getCompanyname(con, balancedm.getItemValue(r, "deptid")));
			voucherddm.setItemValue(row, "employeename", GenVoucherProc.getEmployeename(con, balancedm.getItemValue(r, "employeeid")));
			voucherddm.setItemValue(row, "projectname", GenVoucherProc.getProjectname(con, balancedm.getItemValue(r, "projectid")));
			voucherddm.setItemValue(row, "goodsname", GenVoucherProc.getGoodsname(con, balancedm.getItemValue(r, "goodsid")));
			voucherddm.setItemValue(row, "companyname", GenVoucherProc.getCompanyname(con, balancedm.getItemValue(r, "companyid")));
			voucherddm.setItemValue(row, "extname1", GenVoucherProc.getExtname(con, balancedm.getItemValue(r, "ext1id")));
			voucherddm.setItemValue(row, "extname2", GenVoucherProc.getExtname(con, balancedm.getItemValue(r, "ext2id")));
			voucherddm.setItemValue(row, "extname3", GenVoucherProc.getExtname(con, balancedm.getItemValue(r, "ext3id")));
			voucherddm.setItemValue(row, "extname4", GenVoucherProc.getExtname(con, balancedm.getItemValue(r, "ext4id")));
			voucherddm.setItemValue(row, "extname5", GenVoucherProc.getExtname(con, balancedm.getItemValue(r, "ext5id")));
			voucherddm.setItemValue(row, "extname6", GenVoucherProc.getExtname(con, balancedm.getItemValue(r, "ext6id")));
			voucherddm.setItemValue(row, "tranflag", "0");
			
			// For example, with direction "1", a balance of -50 and anti "0", dc becomes "2". The
			// amounts are negated to 50 and written as a debit. With a balance of 80, dc stays "1"
			// and 80 is written as a credit.
			dc = getDirection(anti,direction,rr);
			if(!dc.equals(direction)){
				endbalance = DecimalHelper.sub("0",endbalance,2);
				fmendbalance = DecimalHelper.sub("0",fmendbalance,2);
			}
			
			if(dc.equals("2")){
				voucherddm.setItemValue(row, "debit", endbalance);
				voucherddm.setItemValue(row, "fmdebit", fmendbalance);
				onRecordEntry(map,mapv,accountid,pfldm,dc,endbalance,"");
			}else{
				voucherddm.setItemValue(row, "credit", endbalance);
				voucherddm.setItemValue(row, "fmcredit", fmendbalance);
				onRecordEntry(map,mapv,accountid,pfldm,dc,"",endbalance);
			}
		}
		
		// Second phase: one balancing line per destination account. HashMap iteration order
		// decides the order of these lines.
		String key = "";
		Vector<String> moneys = null;
		DBTableModel accdm = null;
		String fmid = "";
		Iterator it = mapv.keySet().iterator();
		while(it.hasNext()){
			key = (String)it.next();
			moneys = mapv.get(key);
			accdm = getAccountDbmodel(con,key);
			direction = accdm.getItemValue(0, "direction");
			fmid = accdm.getItemValue(0, "fmid");
			// The net is credit minus debit for direction "2" and debit minus credit otherwise.
			// For example, totals [300, 100] on a direction "2" account give -200; dc flips to "1"
			// and 200 is credited, matching the 300 debit against 100 + 200 in credits.
			if(direction.equals("2")){
				endbalance = DecimalHelper.sub(moneys.get(1),moneys.get(0),2);
			}else{
				endbalance = DecimalHelper.sub(moneys.get(0),moneys.get(1),2);
			}
			// Unlike source rows, a zero net is not skipped, so a zero-amount line is still
			// appended.
			int rr = DecimalHelper.comparaDecimal(endbalance, "0");//余额存储时标准舍入为2位,转2位即可不做处理
			dc = getDirection(anti,direction,rr);
			if(!dc.equals(direction)){
				endbalance = DecimalHelper.sub("0",endbalance,2);
			}
						
			//本位币之外的币别
			SqlSelect select = new SqlSelect("pub_formoney");
			select.addSelectcolumn("*");
			select.where.addSubcond(new SqlWheresubcond("fmid", "=", fmid, 0));
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			if(dm == null || dm.getRowCount()==0){
				throw new Exception("没有找到相关币别");
			}
			exchange = dm.getItemValue(0, "exchange");
			convertype = dm.getItemValue(0, "convertype");
			if(convertype.equals("0")){
				fmendbalance = DecimalHelper.divide(endbalance,exchange, 2);
			}else{
				fmendbalance = DecimalHelper.multi(endbalance,exchange, 2);
			}
				
			int row = voucherddm.getRowCount();
			voucherddm.appendRow();
			voucherddm.setItemValue(row, "accountid", key);
			voucherddm.setItemValue(row, "explanation", conddm.getItemValue(0, "summary"));
			voucherddm.setItemValue(row, "businessdate", conddm.getItemValue(0, "credate"));
			voucherddm.setItemValue(row, "fmid", fmid);
			voucherddm.setItemValue(row, "exchangerate", exchange);
			voucherddm.setItemValue(row, "commodityid", ""+(row+1));
			voucherddm.setItemValue(row, "fmmoney", fmendbalance);
			voucherddm.setItemValue(row, "accountsetid", conddm.getItemValue(0, "accountsetid"));
			// A negative amount remains only when anti is "1". It is made positive and moved to
			// the opposite side.
			if(DecimalHelper.comparaDecimal(endbalance,"0")<0){
				endbalance = DecimalHelper.sub("0",endbalance,2);
				fmendbalance = DecimalHelper.sub("0",fmendbalance,2);
				if(dc.equals("1")){
					dc = "2";
				}else if(dc.equals("2")){
					dc = "1";
				}
			}
			if(dc.equals("2")){
				voucherddm.setItemValue(row, "debit", endbalance);
				voucherddm.setItemValue(row, "fmdebit", fmendbalance);
			}else{
				voucherddm.setItemValue(row, "credit", endbalance);
				voucherddm.setItemValue(row, "fmcredit", fmendbalance);
			}
		}
	}
	
	//8位有效数字
	private String getExchange(String endbalance, String fmendbalance, String convertype)throws Exception{
		String exchange = "";
		if(convertype.equals("0")){
			exchange = DecimalHelper.divide( endbalance,fmendbalance, 8);
		}else{
			exchange = DecimalHelper.divide(fmendbalance, endbalance, 8);
		}
		return exchange;
	}
	
	/**
	 * anti "1" always keeps the account's own direction, so amounts keep their sign. Otherwise a
	 * positive balance keeps the direction and a negative or zero one swaps "1" and "2". A
	 * direction other than "1" or "2" yields "", which callers treat as a flip onto the credit
	 * side.
	 */
	private String getDirection(String anti,String direction,int rr)throws Exception{
		if(anti.equals("1")){//反结转
			return direction;			
		}
		
		if(rr > 0){//余额大于0
			return direction;
		}else if(direction.equals("1")){
			return "2";
		}else if(direction.equals("2")){
			return "1";
		}
		
		return "";
	}
	
	
	//记录单条分录
	private void onRecordEntry(HashMap<String,String> map,HashMap<String,Vector<String>> mapv,
			String accountid, DBTableModel pfldm,String dc,String debit,String credit)throws Exception{
		// The first pfldm row whose accountid matches supplies the destination, and it is cached
		// in map. A missing or empty destination throws. The caller passes "" for the unused side,
		// and later amounts are added to the stored pair at 2 decimals.
		String pflaccountid = map.get(accountid);
		if(pflaccountid==null){
			for(int i=0;i<pfldm.getRowCount();i++){
				if(accountid.equals(pfldm.getItemValue(i, "accountid"))){
					pflaccountid = pfldm.getItemValue(i, "destaccountid");
					map.put(accountid, pflaccountid);
					break;
				}
			}
		}
		if(pflaccountid==null || pflaccountid.length()==0){
			throw new Exception("没有找到本年利润/利润分配科目！");
		}
		Vector<String> sv = mapv.get(pflaccountid);
		if(sv==null){
			sv = new Vector<String>();
			sv.add(debit);
			sv.add(credit);
			mapv.put(pflaccountid, sv);		
		}else{
			debit = DecimalHelper.add(sv.get(0), debit, 2);
			credit = DecimalHelper.add(sv.get(1), credit, 2);
			sv.clear();
			sv.add(debit);
			sv.add(credit);
		}
	}
	
	//本年利润/利润分配科目
	private DBTableModel getAccountDbmodel(Connection con,String accountid)throws Exception{
		SqlSelect select = null;
		DBTableModel dm = null;
		
		select = new SqlSelect("t_gl_account");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountid", "=", accountid, 0));
		dm = SqlExecHelper.doSelect(con, select);
		if(dm == null ||dm.getRowCount()==0){
			throw new Exception("本年利润/利润分配科目不存在");
		}
		return dm;
	}
	
	/**
	 * Keeps one stored option row per account set: the first row found is updated by its seqid,
	 * otherwise a new row is inserted. The type flags and credate are not stored.
	 */
	private void genCond(Connection con,DBTableModel conddm)throws Exception{
		SqlSelect select = new SqlSelect("t_gl_transferprofitloss");
		select.addSelectcolumn("seqid");
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", conddm.getItemValue(0, "accountsetid"), 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if(dm!=null && dm.getRowCount()!=0){
			String seqid = dm.getItemValue(0, "seqid");
			
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("t_gl_transferprofitloss");
			update.addColumnvalue(new SqlUpdateColumnvalue("vouchertypeid",conddm.getItemValue(0, "vouchertypeid"), 0));
			update.addColumnvalue(new SqlUpdateColumnvalue("summary",conddm.getItemValue(0, "summary"), 0));
			update.addColumnvalue(new SqlUpdateColumnvalue("busitype",conddm.getItemValue(0, "busitype"), 0));
			update.addColumnvalue(new SqlUpdateColumnvalue("anti",conddm.getItemValue(0, "anti"), 0));
			update.where.addSubcond(new SqlWheresubcond("seqid", "=", seqid, 0));
			SqlapiFactory.getDefault().execUpdate(con, update);
		}else{
			dm = createCondDbmodel();
			dm.appendRow();
			dm.setItemValue(0, "vouchertypeid", conddm.getItemValue(0, "vouchertypeid"));
			dm.setItemValue(0, "summary", conddm.getItemValue(0, "summary"));
			dm.setItemValue(0, "accountsetid", conddm.getItemValue(0, "accountsetid"));
			dm.setItemValue(0, "busitype", conddm.getItemValue(0, "busitype"));	
			dm.setItemValue(0, "anti", conddm.getItemValue(0, "anti"));	
			SqlExecHelper.doSave(con, dm, "t_gl_transferprofitloss", null);
		}
		
	}
	
	
	/**
	 * seqid is the primary key, filled from t_gl_transferprofitloss_seq when the row is saved. The
	 * other columns mirror those that genCond writes.
	 */
	static DBTableModel createCondDbmodel() {
		DBColumnDisplayInfo col = null;
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();

		col = new DBColumnDisplayInfo("seqid", "number");
		col.setIspk(true);
		col.setSeqname("t_gl_transferprofitloss_seq");

		infos.add(col);
		col = new DBColumnDisplayInfo("vouchertypeid", "number");
		infos.add(col);
		
		col = new DBColumnDisplayInfo("summary", "varchar");
		infos.add(col);
		
		col = new DBColumnDisplayInfo("busitype", "number");
		infos.add(col);
		
		col = new DBColumnDisplayInfo("accountsetid", "number");
		infos.add(col);

		col = new DBColumnDisplayInfo("anti", "number");
		infos.add(col);

		DBTableModel dm = new DBTableModel(infos);
		return dm;
	}
	
	
	
	
	/**
	 * Relies on genVoucher having run first; both fields are null until it does.
	 */
	private void reset(){
		vouchermdm.clearAll();
		voucherddm.clearAll();
	}
	
	/**
	 * -1 means messages are only printed. A value of 0 or more also routes them to
	 * TransactionManager.
	 */
	int transactionid = -1;

	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
	
	void appendTranscationmsg(String msg) {
		System.out.println(msg);
		if(transactionid < 0)
			return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}

}
