/*
 * Runs period-end foreign exchange revaluation for one account set. It checks that the period can
 * be adjusted, revalues each foreign-currency balance row at the new rate, and posts the
 * differences as general-ledger vouchers, with matching rows in t_gl_exadjustment.
 * onExadjustFormoney is the entry point. Each save method it calls follows the fixed order
 * genVoucher, genVoucherEntry, saveVoucher, save of adjustment records, reset. The three model
 * fields hold the state of the one voucher being built, so these sequences must not interleave;
 * afterwards the new rates go to pub_formoney and the voucher settings are stored for the account
 * set.
 */
package com.callebex.tfn.gl.server.exadjustment;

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
import java.util.Vector;

public class ExadjustProc{

	/**
	 * Working models for the voucher in progress: the master row, the entry rows and the
	 * adjustment records. genVoucher builds them, genVoucherEntry and genAdjustRecord fill them,
	 * and reset clears them after each save.
	 */
	DBTableModel vouchermdm = null;
	DBTableModel voucherddm = null;
	DBTableModel adjustdm = null;
	
	public ExadjustProc(){
	
	}
	
	/**
	 * Row 0 of conddm supplies the options: the type1/type2/type3 switches, cashflag, voucher
	 * type, date, offset account and explanation. exadjdm holds one row per currency with its old
	 * and new rates. fmid is both the currency of the balancing row and the currency excluded from
	 * the posting check. Each switch set to "1" produces its own vouchers, in the order gain,
	 * loss, combined.
	 */
	public void onExadjustFormoney(Connection con,DBTableModel conddm,DBTableModel exadjdm,String fmid,TUserinfo userinfo)
		throws Exception{
		
		appendTranscationmsg("检查汇兑损益前提条件-凭证是否全部记账");
		onCheckVoucher(con,fmid,userinfo);
		
		appendTranscationmsg("读取期末调汇数据");
		// All vouchers of this run are built from these same balance rows, which carry foreign and
		// local ending balances, direction, typeflag, cashflag and auxiliary ids.
		DBTableModel balancedm = ExadjustService.getAdjustAccountDbmodel(con,fmid,userinfo);
		
		// A cashflag of "1" or "2" splits each voucher kind into two vouchers. Pass 1 keeps only
		// balance rows whose own cashflag is "1" or "2", and pass 2 keeps the rest. Any other
		// value gives a single unfiltered pass 0.
		String iscashbank = conddm.getItemValue(0,"cashflag");
		
		String type = conddm.getItemValue(0,"type3");
		if(type.equals("1")){
			appendTranscationmsg("开始生成收益凭证");
			
			if(iscashbank.equals("1") || iscashbank.equals("2")){
				saveAddVoucher(con,conddm,exadjdm,balancedm,fmid,1,userinfo);
				saveAddVoucher(con,conddm,exadjdm,balancedm,fmid,2,userinfo);
			}else{
				saveAddVoucher(con,conddm,exadjdm,balancedm,fmid,0,userinfo);
			}
		}
		
		type = conddm.getItemValue(0,"type2");
		if(type.equals("1")){
			appendTranscationmsg("开始生成损失凭证");
			
			if(iscashbank.equals("1") || iscashbank.equals("2")){
				saveSubVoucher(con,conddm,exadjdm,balancedm,fmid,1,userinfo);
				saveSubVoucher(con,conddm,exadjdm,balancedm,fmid,2,userinfo);
			}else{
				saveSubVoucher(con,conddm,exadjdm,balancedm,fmid,0,userinfo);
			}
		}
		
		type = conddm.getItemValue(0,"type1");
		if(type.equals("1")){
			appendTranscationmsg("开始生成汇兑损益凭证和调汇记录");
			if(iscashbank.equals("1") || iscashbank.equals("2")){
				saveAllVoucher(con,conddm,exadjdm,balancedm,fmid,1,userinfo);
				saveAllVoucher(con,conddm,exadjdm,balancedm,fmid,2,userinfo);
			}else{
				saveAllVoucher(con,conddm,exadjdm,balancedm,fmid,0,userinfo);
			}
		}
		
		// The vouchers took their rates from exadjdm, not from pub_formoney, so this update does
		// not change amounts already posted.
		appendTranscationmsg("更新外币缺省汇率");
		updateExchangeRate(con,exadjdm);
		
		// Reached only if every earlier step returned without throwing.
		genCond(con,conddm,userinfo);
		
		appendTranscationmsg("期末调汇完成");
	}
	
	/**
	 * 检查前提条件 所有含外币的凭证必须全部记账 
	 */
	private void onCheckVoucher(Connection con,String fmid,TUserinfo userinfo)
		throws Exception{
		
		String accountsetid = userinfo.getAccountsetid();
		String accyear = userinfo.getAccyear();
		String accmonth = userinfo.getAccmonth();
		
		// The first row of this model gives the period that may be adjusted. The user's current
		// year and month must equal it exactly, compared as strings.
		DBTableModel dm = PeriodService.getMixuncheckout(con,accountsetid);
		if((dm == null) || (dm.getRowCount() == 0))
			throw new Exception("总账 期初数据没有结账！");
		
		String year = dm.getItemValue(0,"accyear");
		String month = dm.getItemValue(0,"accmonth");
		if(!year.equals(accyear) || !month.equals(accmonth))
			throw new Exception("当前期间不能进行期末调汇！ 可调汇期间("+year+"-"+month+")");
		
		//检查是否所有的含外币的凭证进行了记帐
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_voucher a"));
		jselect.addTable(new SqlTable("t_gl_voucherentry b"));
		
		jselect.addSelectcolumn("a.voucherid");
		jselect.where.addJoincond(new SqlWhereJoincond("a.voucherid","b.voucherid"));
		
		jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid","=",accountsetid,0));
		jselect.where.addSubcond(new SqlWheresubcond("a.accyear","=",accyear,0));
		jselect.where.addSubcond(new SqlWheresubcond("a.accmonth","=",accmonth,0));
		jselect.where.addSubcond(new SqlWheresubcond("nvl(a.ispost,0)","=","0",0));
		jselect.where.addSubcond(new SqlWheresubcond("b.fmid","<>",fmid,0));
		
		dm = SqlExecHelper.doSelect(con,jselect);
		if((dm != null) && (dm.getRowCount() > 0))
			throw new Exception("期末调汇前 含外币的凭证必须全部记账！");
	}
	
	/**
	 * Starts a fresh voucher: one master row built from the condition date and voucher type and
	 * marked internalind "1", an empty entry model and an empty adjustment model. Must run before
	 * genVoucherEntry, which appends to voucherddm and adjustdm.
	 */
	private void genVoucher(DBTableModel conddm,TUserinfo userinfo)
		throws  Exception{
		
		vouchermdm = VoucherGenHelper.getVoucherMasterDbmodel(conddm.getItemValue(0,"credate"),
		conddm.getItemValue(0,"vouchertypeid"),userinfo);
		vouchermdm.setItemValue(0,"internalind","1");
		
		voucherddm = new VoucherEntryDbmodel();

		adjustdm = createAdjustDbmodel();
	}
	
	/**
	 * @param issum : true 所有的余额累计在汇兑损益科目上 
	 * @param mode add 收益, sub 损失
	 */
	private void genVoucherEntry(Connection con,DBTableModel balancedm,DBTableModel conddm,DBTableModel exadjdm,
		String cur_fmid,String mode,int iscashbank,boolean issum,TUserinfo userinfo)
		throws Exception{
		// Walks every balance row and computes its revaluation difference. It keeps only the rows
		// that the mode and the cash filter select, and appends one entry plus one adjustment
		// record for each. With issum true it then appends a balancing row on the offset account,
		// covering every entry currently in voucherddm.
		String direction = "";
		
		String fmendbalance = "";
		String endbalance = "";
		String fmid ="";
		String typeflag = "";
		
		String balance = "";
		
		boolean isdebit = false;
		boolean iscredit = false;
		
		// Rate lookups are cached per currency for this call only. Each cached array holds
		// convertype, adjustexchange and exchange, in that order.
		HashMap<String, String[]> ratemap = new HashMap<String, String[]>();
		String[] exadjinfo = null;
		
		for(int r = 0;r < balancedm.getRowCount();r++){
			fmid = balancedm.getItemValue(r,"fmid");
			fmendbalance = balancedm.getItemValue(r,"fmendbalance");
			endbalance = balancedm.getItemValue(r,"endbalance");
			
			exadjinfo = getExadjInfo(ratemap, fmid, exadjdm);
			
			// A convertype of "0" multiplies the foreign balance by the new rate; any other value
			// divides by it. The booked local balance is then subtracted, both steps rounded to 2
			// places. Example: 100 at rate 6.5 against 640 gives 10, while 100 divided by 0.15
			// gives 666.67 and so 26.67.
			if(exadjinfo[0].equals("0")){
				//直接汇率
				//期末调汇  - 期初
				balance = DecimalHelper.sub(DecimalHelper.multi(fmendbalance,exadjinfo[1],2),
					endbalance,2);
			}else{
				balance = DecimalHelper.sub(DecimalHelper.divide(fmendbalance,exadjinfo[1],2),
					endbalance,2);
			}
			
			direction = balancedm.getItemValue(r,"direction");
			
			// Rows with a zero difference produce nothing. For a nonzero difference the flags tell
			// which side the change lands on. A positive difference keeps the account's direction
			// ("1" sets isdebit, "2" sets iscredit), and a negative one takes the opposite side.
			int cr = DecimalHelper.comparaDecimal(balance,"0");
			if(cr!=0){
				if(cr<0){
					if(direction.equals("1")){
						isdebit = false;
						iscredit = true;
					}else if(direction.equals("2")){
						isdebit = true;
						iscredit = false;
					}
				}else if(cr>0){
					if(direction.equals("1")){
						isdebit = true;
						iscredit = false;
					}else if(direction.equals("2")){
						isdebit = false;
						iscredit = true;
					}
				}
				
				typeflag = balancedm.getItemValue(r,"typeflag");
				
				//按科目类型筛选本次要生成的记录, 未列出的类型不生成
				if(mode.equals("add")){
					//收益添加
					if(typeflag.startsWith("10")){ 
						if(!isdebit){
							continue;
						}
					}else if(typeflag.startsWith("20")){
						if(iscredit){
							continue;
						}
					}else if(typeflag.startsWith("40")){
						if(!iscredit){
							continue;
						}
					}else if(typeflag.startsWith("50")){
						if(!isdebit){
							continue;
						}
					}else if(typeflag.equals("601")
							 || typeflag.equals("604")
							 || typeflag.equals("606")
						){
						if(!iscredit){
							continue;
						}
					}else if(typeflag.equals("602")
						|| typeflag.equals("603")
						|| typeflag.equals("605")
						|| typeflag.equals("607")
					){
						if(isdebit){
							continue;
						}
					}else{
						continue;
					}
					
				}else if(mode.equals("sub")){
					//损失添加
					if(typeflag.startsWith("10")){
						if(isdebit){
							continue;
						}
					}else if(typeflag.startsWith("20")){
						if(!iscredit){
							continue;
						}
					}else if(typeflag.startsWith("40")){
						if(iscredit){
							continue;
						}
					}else if(typeflag.startsWith("50")){
						if(isdebit){
							continue;
						}
					}else if(typeflag.equals("601")
							 || typeflag.equals("604")
							 || typeflag.equals("606")
					){
						if(iscredit){
							continue;
						}
					}else if(typeflag.equals("602")
						|| typeflag.equals("603")
						|| typeflag.equals("605")
						|| typeflag.equals("607")
					){
						if(!isdebit){
							continue;
						}
					}else{
						continue;
					}
				}
				
				//是否区分现金和银行存款
				if(iscashbank!=0){
					String cashflag = balancedm.getItemValue(r,"cashflag");
					if(iscashbank == 1){
						if(!cashflag.equals("1") && !cashflag.equals("2"))
							continue;
					}else{
						if(cashflag.equals("1") || cashflag.equals("2"))
							continue;
					}
				}
					
				//添加凭证
				int row = voucherddm.getRowCount();
				voucherddm.appendRow();
				
				voucherddm.setItemValue(row,"accountid",balancedm.getItemValue(r,"accountid"));
				voucherddm.setItemValue(row,"explanation",conddm.getItemValue(0,"voucherreference"));
				
				if(direction.equals("1")){
					voucherddm.setItemValue(row,"debit",balance);
					voucherddm.setItemValue(row,"fmdebit","0");
				}else{
					voucherddm.setItemValue(row,"credit",balance);
					voucherddm.setItemValue(row,"fmcredit","0");
				}
				voucherddm.setItemValue(row,"businessdate",conddm.getItemValue(0,"credate"));
				
				//辅助信息 由科目的辅助信息获得
				voucherddm.setItemValue(row,"employeeid",balancedm.getItemValue(r,"employeeid"));
				voucherddm.setItemValue(row,"deptid",balancedm.getItemValue(r,"deptid"));
				voucherddm.setItemValue(row,"companyid",balancedm.getItemValue(r,"companyid"));
				voucherddm.setItemValue(row,"projectid",balancedm.getItemValue(r,"projectid"));
				voucherddm.setItemValue(row,"goodsid",balancedm.getItemValue(r,"goodsid"));
				
				//外汇信息
				voucherddm.setItemValue(row,"fmid",fmid);
				voucherddm.setItemValue(row,"exchangerate",exadjinfo[1]);
				
				//系统自动管理
				voucherddm.setItemValue(row,"commodityid",String.valueOf(row+1));
				voucherddm.setItemValue(row,"fmmoney","0");
				
				//扩展信息
				voucherddm.setItemValue(row,"ext1id",balancedm.getItemValue(r,"ext1id"));
				voucherddm.setItemValue(row,"ext2id",balancedm.getItemValue(r,"ext2id"));
				voucherddm.setItemValue(row,"ext3id",balancedm.getItemValue(r,"ext3id"));
				voucherddm.setItemValue(row,"ext4id",balancedm.getItemValue(r,"ext4id"));
				voucherddm.setItemValue(row,"ext5id",balancedm.getItemValue(r,"ext5id"));
				voucherddm.setItemValue(row,"ext6id",balancedm.getItemValue(r,"ext6id"));
				
				voucherddm.setItemValue(row,"accountsetid",userinfo.getAccountsetid());
				
				//名称应该调用工具来获得
				voucherddm.setItemValue(row,"deptname",GenVoucherProc.getCompanyname(con,balancedm.getItemValue(r,"deptid")));
				voucherddm.setItemValue(row,"employeename",GenVoucherProc.getEmployeename(con,balancedm.getItemValue(r,"employeeid")));
				voucherddm.setItemValue(row,"projectname",GenVoucherProc.getProjectname(con,balancedm.getItemValue(r,"projectid")));
				voucherddm.setItemValue(row,"goodsname",GenVoucherProc.getGoodsname(con,balancedm.getItemValue(r,"goodsid")));
				
				voucherddm.setItemValue(row,"companyname",GenVoucherProc.getCompanyname(con,balancedm.getItemValue(r,"companyid")));
				voucherddm.setItemValue(row,"extname1",GenVoucherProc.getExtname(con,balancedm.getItemValue(r,"ext1id")));
				voucherddm.setItemValue(row,"extname2",GenVoucherProc.getExtname(con,balancedm.getItemValue(r,"ext2id")));
				voucherddm.setItemValue(row,"extname3",GenVoucherProc.getExtname(con,balancedm.getItemValue(r,"ext3id")));
				voucherddm.setItemValue(row,"extname4",GenVoucherProc.getExtname(con,balancedm.getItemValue(r,"ext4id")));
				voucherddm.setItemValue(row,"extname5",GenVoucherProc.getExtname(con,balancedm.getItemValue(r,"ext5id")));
				voucherddm.setItemValue(row,"extname6",GenVoucherProc.getExtname(con,balancedm.getItemValue(r,"ext6id")));
				
				//追加记录调汇记录
				genAdjustRecord(con,conddm,balancedm,r,exadjinfo[2],exadjinfo[1],
					fmendbalance,balance,userinfo);
			}
		}
		
		//总额记录到汇兑损益科目
		if(issum){
			//检查汇兑损益科目的方向
			String dc = getAccountDirection(con,conddm.getItemValue(0,"accountid"));
			
			String sumdebit = "";
			String sumcredit = "";
				
			for(int i=0;i<voucherddm.getRowCount();i++){
				sumdebit = DecimalHelper.add(sumdebit,voucherddm.getItemValue(i,"debit"),2);
				sumcredit = DecimalHelper.add(sumcredit,voucherddm.getItemValue(i,"credit"),2);
			}
			
			String adjustmoney = "";
			//与借方向一样 增加 与贷方向一样 减少
			if(dc.equals("1")){
				adjustmoney = DecimalHelper.sub(sumcredit,sumdebit,2);
			}else{
				adjustmoney = DecimalHelper.sub(sumdebit,sumcredit,2);
			}
				
			//累计到 汇兑损益科目
			if(DecimalHelper.comparaDecimal(adjustmoney,"0")== 0)
				return;
				
			int row = voucherddm.getRowCount();
			voucherddm.appendRow();
				
			voucherddm.setItemValue(row,"accountid",conddm.getItemValue(0,"accountid"));
			voucherddm.setItemValue(row,"explanation",conddm.getItemValue(0,"voucherreference"));
				
			if(dc.equals("1")){
				voucherddm.setItemValue(row,"debit",adjustmoney);
				voucherddm.setItemValue(row,"fmdebit",adjustmoney);
			}else{
				voucherddm.setItemValue(row,"credit",adjustmoney);
				voucherddm.setItemValue(row,"fmcredit",adjustmoney);
			}
			voucherddm.setItemValue(row,"businessdate",conddm.getItemValue(0,"credate"));
				
			//外汇信息
			voucherddm.setItemValue(row,"fmid",cur_fmid);
			voucherddm.setItemValue(row,"exchangerate","1");
				
			//系统自动管理
			voucherddm.setItemValue(row,"commodityid",String.valueOf(row+1));
			voucherddm.setItemValue(row,"fmmoney",adjustmoney);
				
			voucherddm.setItemValue(row,"accountsetid",userinfo.getAccountsetid());
		}
	}
	
	/**
	 * The first exadjdm row whose fmid matches is cached and reused for later balance rows in the
	 * same currency.
	 */
	private String[] getExadjInfo(HashMap<String, String[]> ratemap,String fmid,DBTableModel exadjdm)
		throws Exception{
		
		String[] value = ratemap.get(fmid);
		
		if(value == null){
			for(int i=0;i<exadjdm.getRowCount();i++){
				if(exadjdm.getItemValue(i,"fmid").equals(fmid)){
					//get rate
					String rate = exadjdm.getItemValue(i,"adjustexchange");
					String convertype = exadjdm.getItemValue(i,"convertype");
					String exchange = exadjdm.getItemValue(i,"exchange");
					
					value = new String[] {convertype,rate,exchange};
					ratemap.put(fmid,value);
					
					return value;
				}
			}
		}else{
			return value;
		}
		
		return value;
	}
	
	/**
	 * Clears all three working models. genVoucher must have run first, since the fields start as
	 * null.
	 */
	private void reset(){
		vouchermdm.clearAll();
		voucherddm.clearAll();
		adjustdm.clearAll();
	}
	
	/**
	 * Reads the direction column of the offset account. If the account is missing, the whole
	 * adjustment stops with an exception.
	 */
	private String getAccountDirection(Connection con,String accountid)
		throws Exception{
		
		SqlSelect select = new SqlSelect("t_gl_account");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountid","=",accountid,0));
		
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		if((dm == null) || (dm.getRowCount() == 0)){
			throw new Exception("汇兑损益科目不存在！");
		}
		
		return dm.getItemValue(0,"direction");
	}
	
	/**
	 * Builds and saves one gain voucher for the given cash pass. The adjustment records are saved
	 * even when no voucher was produced, but then adjustdm is empty, because records are added
	 * only alongside entries.
	 */
	private void saveAddVoucher(Connection con,DBTableModel conddm,DBTableModel exadjdm,DBTableModel balancedm,String fmid,
		int iscashbank,TUserinfo userinfo)
		throws Exception{
		
		genVoucher(conddm,userinfo);
		genVoucherEntry(con,balancedm,conddm,exadjdm,fmid,"add",iscashbank,true,userinfo);
		
		// voucherddm is never null after genVoucher, so the row count alone decides whether
		// saveVoucher runs.
		if((voucherddm!= null) && (voucherddm.getRowCount() != 0)){
			//保存凭证以及调汇记录
			VoucherSaveResult result = GenVoucherProc.saveVoucher(con,vouchermdm,voucherddm,userinfo,true);
			ResultCommand rc = result.getMasterResult();
			// The voucher number is read from the first line of the master save result, at the
			// index of the serialnum column in vouchermdm.
			int indx = vouchermdm.getColumnindex("serialnum");
			String voucherno = (String)rc.getLineresult(0).elementAt(indx);
			
			appendTranscationmsg("生成收益凭证 ："+voucherno);
			
			String msg = result.getWarnmessage();
			if(msg.length()>0)
				appendTranscationmsg("凭证 ："+voucherno + " 警告："+msg);
		}else{
			appendTranscationmsg("没有收益凭证生成！");
		}
		
		//调汇数据保存
		SqlExecHelper.doSave(con,adjustdm,"t_gl_exadjustment",null);
		
		//重置
		reset();
	}
	
	/**
	 * Same sequence as saveAddVoucher, but with mode sub and loss messages.
	 */
	private void saveSubVoucher(Connection con,DBTableModel conddm,DBTableModel exadjdm,DBTableModel balancedm,String fmid,
		int iscashbank,TUserinfo userinfo)
		throws Exception{
		
		genVoucher(conddm,userinfo);
		genVoucherEntry(con,balancedm,conddm,exadjdm,fmid,"sub",iscashbank,true,userinfo);
		
		if((voucherddm!= null) && (voucherddm.getRowCount() != 0)){
			//保存凭证以及调汇记录
			VoucherSaveResult result = GenVoucherProc.saveVoucher(con,vouchermdm,voucherddm,userinfo,true);
			ResultCommand rc = result.getMasterResult();
			int indx = vouchermdm.getColumnindex("serialnum");
			String voucherno = (String)rc.getLineresult(0).elementAt(indx);
			
			appendTranscationmsg("生成损失凭证 ："+voucherno);
			
			String msg = result.getWarnmessage();
			if(msg.length()>0)
				appendTranscationmsg("凭证 ："+voucherno + " 警告："+msg);
		}else{
			appendTranscationmsg("没有损失凭证生成！");
		}
		
		//调汇数据保存
		SqlExecHelper.doSave(con,adjustdm,"t_gl_exadjustment",null);
		
		//重置
		reset();
	}
	
	/**
	 * Gain and loss entries go into one voucher. The add pass skips the balancing row, and the sub
	 * pass adds a single one covering both passes' entries.
	 */
	private void saveAllVoucher(Connection con,DBTableModel conddm,DBTableModel exadjdm,DBTableModel balancedm,String fmid,
		int iscashbank,TUserinfo userinfo)
		throws Exception{
		
		genVoucher(conddm,userinfo);
		genVoucherEntry(con,balancedm,conddm,exadjdm,fmid,"add",iscashbank,false,userinfo);
		genVoucherEntry(con,balancedm,conddm,exadjdm,fmid,"sub",iscashbank,true,userinfo);
		
		if((voucherddm!= null) && (voucherddm.getRowCount() != 0)){
			//保存凭证以及调汇记录
			VoucherSaveResult result = GenVoucherProc.saveVoucher(con,vouchermdm,voucherddm,userinfo,true);
			ResultCommand rc = result.getMasterResult();
			int indx = vouchermdm.getColumnindex("serialnum");
			String voucherno = (String)rc.getLineresult(0).elementAt(indx);
			
			appendTranscationmsg("生成汇兑损益凭证 ："+voucherno);
			
			String msg = result.getWarnmessage();
			if(msg.length()>0)
				appendTranscationmsg("凭证 ："+voucherno + " 警告："+msg);
		}else{
			appendTranscationmsg("没有汇兑损益凭证生成！");
		}
		
		//调汇数据保存
		SqlExecHelper.doSave(con,adjustdm,"t_gl_exadjustment",null);
		
		//重置
		reset();
	}
	
	/**
	 * 更新外币汇率
	 */
	private void updateExchangeRate(Connection con,DBTableModel exadjdm)
		throws Exception{
		
		String fmid = "";
		String adjustexchange = "";
		
		SqlUpdate update = null;
		
		// Every currency in exadjdm gets its default rate set to adjustexchange, whether or not it
		// produced entries.
		for(int i=0;i<exadjdm.getRowCount();i++){
			fmid = exadjdm.getItemValue(i,"fmid");
			adjustexchange = exadjdm.getItemValue(i,"adjustexchange");
			
			update = new SqlUpdate();
			update.table = new SqlTable("pub_formoney");
			update.addColumnvalue(new SqlUpdateColumnvalue("exchange",adjustexchange,0));
			update.where.addSubcond(new SqlWheresubcond("fmid","=",fmid,0));
			SqlapiFactory.getDefault().execUpdate(con,update);
		}
	}
	
	/**
	 * Keeps one settings row per account set. It inserts a new row when none exists, and otherwise
	 * updates the first seqid returned; genmode is never set here.
	 */
	private void genCond(Connection con,DBTableModel conddm,TUserinfo userinfo)
		throws Exception{
		
		//按账套查找已保存的调汇条件
		SqlSelect select = new SqlSelect("t_gl_exadjustment_cond");
		select.addSelectcolumn("seqid");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		if((dm == null) || (dm.getRowCount() == 0)){
			dm = createCondDbmodel();
			
			dm.appendRow();
			dm.setItemValue(0,"accountid",conddm.getItemValue(0,"accountid"));
			dm.setItemValue(0,"vouchertypeid",conddm.getItemValue(0,"vouchertypeid"));
			dm.setItemValue(0,"summary",conddm.getItemValue(0,"voucherreference"));
			dm.setItemValue(0,"accountsetid",userinfo.getAccountsetid());
			
			SqlExecHelper.doSave(con,dm,"t_gl_exadjustment_cond",null);
		}else{
			String seqid = dm.getItemValue(0,"seqid");
			
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("t_gl_exadjustment_cond");
			update.addColumnvalue(new SqlUpdateColumnvalue("accountid",conddm.getItemValue(0,"accountid"),0));
			update.addColumnvalue(new SqlUpdateColumnvalue("vouchertypeid",conddm.getItemValue(0,"vouchertypeid"),0));
			update.addColumnvalue(new SqlUpdateColumnvalue("summary",conddm.getItemValue(0,"voucherreference"),0));
			update.where.addSubcond(new SqlWheresubcond("seqid","=",seqid,0));
			
			SqlapiFactory.getDefault().execUpdate(con,update);
		}
	}
	
	/**
	 * row indexes balancedm. afterbalance is the booked balance plus the difference, so 640 plus
	 * 10 gives 650.
	 */
	private void genAdjustRecord(Connection con,DBTableModel conddm,DBTableModel balancedm,
		int row,String beforerate,String afterrate,String fmendbalance,String balance,TUserinfo userinfo)
		throws Exception{
		
		int r = adjustdm.getRowCount();
		
		adjustdm.appendRow();
		
		adjustdm.setItemValue(r,"accountsetid",userinfo.getAccountsetid());
		adjustdm.setItemValue(r,"accyear",userinfo.getAccyear());
		adjustdm.setItemValue(r,"accmonth",userinfo.getAccmonth());
		adjustdm.setItemValue(r,"accountid",balancedm.getItemValue(row,"accountid"));
		adjustdm.setItemValue(r,"fmid",balancedm.getItemValue(row,"fmid"));
		adjustdm.setItemValue(r,"beforebalance",balancedm.getItemValue(row,"endbalance"));
		adjustdm.setItemValue(r,"afterbalance",DecimalHelper.add(balancedm.getItemValue(row,"endbalance"),balance,2));
		adjustdm.setItemValue(r,"balance",balance);
		
		adjustdm.setItemValue(r,"beforerate",beforerate);
		adjustdm.setItemValue(r,"afterrate",afterrate);
		
		adjustdm.setItemValue(r,"oribalance",fmendbalance);
		
		adjustdm.setItemValue(r,"deptid",balancedm.getItemValue(row,"deptid"));
		adjustdm.setItemValue(r,"companyid",balancedm.getItemValue(row,"companyid"));
		adjustdm.setItemValue(r,"employeeid",balancedm.getItemValue(row,"employeeid"));
		adjustdm.setItemValue(r,"projectid",balancedm.getItemValue(row,"projectid"));
		adjustdm.setItemValue(r,"goodsid",balancedm.getItemValue(row,"goodsid"));
		adjustdm.setItemValue(r,"ext1id",balancedm.getItemValue(row,"ext1id"));
		adjustdm.setItemValue(r,"ext2id",balancedm.getItemValue(row,"ext2id"));
		adjustdm.setItemValue(r,"ext3id",balancedm.getItemValue(row,"ext3id"));
		adjustdm.setItemValue(r,"ext4id",balancedm.getItemValue(row,"ext4id"));
		adjustdm.setItemValue(r,"ext5id",balancedm.getItemValue(row,"ext5id"));
		adjustdm.setItemValue(r,"ext6id",balancedm.getItemValue(row,"ext6id"));
	}
	
	/**
	 * Column layout genCond uses for an insert. seqid is the key, tied to a named sequence.
	 */
	static DBTableModel createCondDbmodel(){
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("seqid","number");
		col.setIspk(true);
		col.setSeqname("t_gl_exadjustment_cond_seq");
		infos.add(col);
		
		//调汇科目
		col = new DBColumnDisplayInfo("accountid","number");
		infos.add(col);
		
		//凭证类型
		col = new DBColumnDisplayInfo("vouchertypeid","number");
		infos.add(col);
		
		//摘要
		col = new DBColumnDisplayInfo("summary","varchar");
		infos.add(col);
		
		col = new DBColumnDisplayInfo("accountsetid","number");
		infos.add(col);
		
		col = new DBColumnDisplayInfo("genmode","number");
		infos.add(col);
		
		return new DBTableModel(infos);
	}
	
	/**
	 * Every column apart from seqid is declared number, ids and amounts alike.
	 */
	static DBTableModel createAdjustDbmodel(){
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("seqid","number");
		col.setIspk(true);
		col.setSeqname("t_gl_exadjustment_seq");
		infos.add(col);
		
		String[] cols = new String[]{
			"accountsetid","accyear","accmonth","accountid","fmid",
			"beforebalance","afterbalance",
			"beforerate","afterrate",
			"oribalance",
			"deptid","companyid","employeeid","projectid","goodsid",
			"ext1id","ext2id","ext3id","ext4id","ext5id","ext6id","balance"
		};
		
		for(int i=0;i<cols.length;i++){
			col = new DBColumnDisplayInfo(cols[i],"number");
			infos.add(col);
		}
		
		return new DBTableModel(infos);
	}
	
	/**
	 * Stays -1 unless setTransactionid is called, in which case messages are also sent to
	 * TransactionManager.
	 */
	int transactionid = -1;

	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
	
	/**
	 * Always prints to standard output, and forwards the message only when the transaction id is
	 * non-negative.
	 */
	void appendTranscationmsg(String msg){
		System.out.println(msg);
		
		if(transactionid<0)
			return;

		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid,msg);
	}
}
