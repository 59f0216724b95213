/*
 * Saves one general-ledger voucher onto a JDBC connection that the caller supplies. A voucher is a
 * one-row master model, its entry rows and optional cash-flow rows. Both public entry points lead
 * to onSaveVoucher. It rejects closed periods, discards any temporary copy, and then branches on
 * the master row's status into a new-voucher path or a modify-voucher path. Each path validates
 * the voucher and assigns its number through onCheckVoucherData, then writes the rows with
 * SqlExecHelper.doSave, rolling the connection back and throwing when a save fails. Balances are
 * removed before a modify by preProcessor and posted afterwards by postProcessor, and nothing here
 * commits.
 */
package com.callebex.tfn.gl.server.voucherhelper.process;

import com.callebex.nfn.utils.Misc;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceService;
import com.callebex.tfn.gl.server.voucherhelper.saveif.VoucherSaveIFFacade;
import com.callebex.tfn.gl.server.voucherhelper.service.TSerialnumService;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherDateSerivce;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherLogService;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tfnserver.common.PeriodService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;
import java.util.Vector;

public class VoucherSaveProcess {
	/**
	 * Shared helper for entry checks, voucher numbering, destination-account lookup and refilling
	 * voucher info after a save.
	 */
	VoucherSaveUtil saveutil = new VoucherSaveUtil();

	/**
	 * Interactive save: the rows keep the caller's temporary keys, and new vouchers get a
	 * generated voucher number. A non-empty tempid names a temporary copy to discard first, and
	 * lbdelete "1" rebuilds the voucher's cash-flow rows on modify.
	 */
	public VoucherSaveResult saveVoucher(Connection con,DBTableModel vouchermdm,DBTableModel voucherddm,DBTableModel cashflowdm,
		String tempid,String lbdelete, TUserinfo userinfo) throws Exception{
		return onSaveVoucher(con,vouchermdm,voucherddm,cashflowdm,userinfo,false,tempid,lbdelete,true);
	}

	/**
	 * Import save: there is no cash-flow model, no period date check and no number generation for
	 * new vouchers, and lbdelete is fixed at "0".
	 */
	public VoucherSaveResult importVoucher(Connection con, DBTableModel vouchermdm, DBTableModel voucherddm, String tmpid,
		TUserinfo userinfo) throws Exception{
		// Gives each entry row a distinct temporary key equal to its index ("0", "1", "2"…), which
		// setResultByTmppkid later matches save results against.
		for(int i=0;i<voucherddm.getRowCount();i++){
			voucherddm.getRecordThunk(i).setTmppkid(i+"");
		}
		return onSaveVoucher(con,vouchermdm,voucherddm,null,userinfo,true,tmpid,"0",false);
	}

	private VoucherSaveResult onSaveVoucher(Connection con, DBTableModel vouchermdm, DBTableModel voucherddm,
		DBTableModel cashflowdm, TUserinfo userinfo, boolean isImp,String tempid,String lbdelete,boolean calcSerialnum) throws Exception{
		// All header values are read from master row 0, so the master model is expected to hold
		// exactly one voucher.
		String accountsetid = vouchermdm.getItemValue(0, "accountsetid");
		String accyear = vouchermdm.getItemValue(0, "accyear");
		String accmonth = vouchermdm.getItemValue(0, "accmonth");
		if (PeriodService.onCheckOut(con,accyear,accmonth,accountsetid)) {
			throw new Exception("期间："+accyear+"-"+accmonth+"已结账,不能再操作凭证");
		}
		// Both parameters are read once here and passed down, where onCheckVoucherData compares
		// them with "1".
		String orederParam = SysparamHelper.getParamValue(con, "GL.34", accountsetid);
		String hyphenParam = SysparamHelper.getParamValue(con, "GL.28", accountsetid);
		
		// This must run before the status test. When a temporary copy is discarded, the master is
		// reset to STATUS_NEW, so a temp-saved voucher goes down the new-voucher path.
		onDeleteTemp(con,tempid,vouchermdm,voucherddm);
		
		// If the master status is neither new nor modified, this stays null and null is returned.
		VoucherSaveResult result = null;
		if(vouchermdm.getdbStatus(0)==DBTableModel.STATUS_NEW){//新增保存凭证
			result = doSaveNewVoucher(con,vouchermdm,voucherddm,cashflowdm,userinfo,isImp,orederParam,hyphenParam,calcSerialnum);
		}else if(vouchermdm.getdbStatus(0)==DBTableModel.STATUS_MODIFIED){//修改凭证
			result = doSaveModifyVoucher(con,vouchermdm,voucherddm,
					cashflowdm,userinfo,isImp,orederParam,hyphenParam,lbdelete,calcSerialnum);
		}
		return result;
	}

	/**
	 * A null or empty tempid changes nothing. Otherwise the temporary voucher is deleted and the
	 * ids in both models are cleared so the rows are inserted again with fresh keys. Entry rows
	 * already marked deleted keep their status, so they are not inserted.
	 */
	private void onDeleteTemp(Connection con, String tempid, DBTableModel mdm, DBTableModel ddm) throws Exception{
		//删除临时表数据
		if(tempid==null || tempid.length() == 0){
			return;
		}
		TVoucherService.deleteVoucherTemp(con,tempid);
		
		mdm.setItemValue(0, "voucherid", "");
		mdm.setdbStatus(0, DBTableModel.STATUS_NEW);
		//重置凭证分录dbstatus
		for(int i=0;i<ddm.getRowCount();i++){
			if(ddm.getdbStatus(i)!=DBTableModel.STATUS_DELETED){
				ddm.setItemValue(i, "voucherid", "");
				ddm.setItemValue(i, "voucherentryid", "");
				ddm.setdbStatus(i, DBTableModel.STATUS_NEW);
			}
		}
	}

	/**
	 * The steps run in a fixed order: validate and number, log, check entries, insert the master,
	 * insert the entries under the master's voucherid, insert cash flow linked to the new entry
	 * ids, then post balances.
	 */
	private VoucherSaveResult doSaveNewVoucher(Connection con,DBTableModel vouchermdm,DBTableModel voucherddm,
			DBTableModel cashflowdm,TUserinfo userinfo,boolean isImp,String orederParam,String hyphenParam,boolean calcSerial) throws Exception {
		VoucherSaveResult result = new VoucherSaveResult();
		onCheckVoucherData(con, vouchermdm, voucherddm,isImp,orederParam,hyphenParam,calcSerial);
		TVoucherLogService.genVoucherNewLogs(con, vouchermdm, userinfo);
		// The returned warning does not stop the save; it is handed back in the result.
		String warnmessage = saveutil.onCheckEntry(con, voucherddm, vouchermdm, userinfo);
		ResultCommand mresult = SqlExecHelper.doSave(con, vouchermdm, "t_gl_voucher", "t_gl_voucher_v");
		if(mresult.getResult()!=0){
			con.rollback();
			throw new Exception(mresult.getMessage());
		}
		VoucherSaveIFFacade.getInstance().fireAfterSaveVoucher(con, vouchermdm,mresult.getLineresults(),userinfo);
		vouchermdm.setResultByTmppkid(mresult.getLineresults());
		//当凭证主表新增成功后，再保存凭证分录信息，
		String voucherid = vouchermdm.getItemValue(0, "voucherid");
		// Element 0 goes to credit-only entries and element 1 to debit-only entries. An entry with
		// both sides zero, or both non-zero, keeps its destaccount. Example: debit "0" and credit
		// "250.00" give d=0 and c≠0, so the entry gets desc.get(0).
		Vector<String> desc = saveutil.getDestaccount(voucherddm);
		String debit = "";
		String credit = "";
		for (int i = 0; i < voucherddm.getRowCount(); i++) {
			debit = voucherddm.getItemValue(i, "debit");
			credit = voucherddm.getItemValue(i, "credit");
			int d = DecimalHelper.comparaDecimal(debit,"0");
			int c = DecimalHelper.comparaDecimal(credit,"0");
			if(d==0 && c!=0)
				voucherddm.setItemValue(i, "destaccount", desc.get(0));
			else if(c==0 && d!=0)
				voucherddm.setItemValue(i, "destaccount", desc.get(1));
			voucherddm.setItemValue(i, "voucherid", voucherid);
			// Every entry is inserted as new, except entries marked deleted.
			if(voucherddm.getdbStatus(i)!=DBTableModel.STATUS_DELETED)
				voucherddm.setdbStatus(i,DBTableModel.STATUS_NEW);
			// Reformats the four amount columns of row i in place before they are written.
			Misc.formatmoney(voucherddm,i,"debit,credit,fmdebit,fmcredit".split(","));
		}
		ResultCommand dresult = SqlExecHelper.doSave(con, voucherddm, "t_gl_voucherentry",
				"t_gl_voucherentry_v");
		if(dresult.getResult()!=0){
			con.rollback();
			throw new Exception(dresult.getMessage());
		}
		VoucherSaveIFFacade.getInstance().fireAfterSaveVoucherentry(con,voucherddm,dresult.getLineresults(),userinfo);
		voucherddm.setResultByTmppkid(dresult.getLineresults());
		//保存现金流量
		if(cashflowdm!=null && cashflowdm.getRowCount()>0){
			// Only cash-flow rows with STATUS_NEW get links. The entry whose temporary key equals
			// tmpid supplies voucherdtlid, and the entry matching totmpid supplies tovoucherdtlid,
			// using the entry ids just applied from the entry save.
			for(int i=0;i<cashflowdm.getRowCount();i++){
				if(cashflowdm.getdbStatus(i)==DBTableModel.STATUS_NEW){
					String tmpid = cashflowdm.getItemValue(i, "tmpid");
					String totmpid = cashflowdm.getItemValue(i, "totmpid");
					for(int j=0;j<voucherddm.getRowCount();j++){
						String tmpkid = voucherddm.getTmppkid(j);
						String voucherentryid = voucherddm.getItemValue(j, "voucherentryid");
						// If a single entry matches both tmpid and totmpid, only voucherdtlid is
						// set from it.
						if(tmpid.equals(tmpkid)){
							cashflowdm.setItemValue(i,"voucherdtlid",voucherentryid);
						}else if(totmpid.equals(tmpkid)){
							cashflowdm.setItemValue(i,"tovoucherdtlid",voucherentryid);
						}
					}
					cashflowdm.setItemValue(i,"voucherid",voucherid);
				}
			}
			ResultCommand cashresult = SqlExecHelper.doSave(con, cashflowdm, "t_gl_cashflow",
					"t_gl_voucash_dtl_v");
			if(cashresult.getResult()!=0){
				con.rollback();
				throw new Exception(cashresult.getMessage());
			}
		}
		// Balances are posted only after the master, the entries and the cash flow are all stored.
		postProcessor(con, vouchermdm, voucherddm);
		saveutil.fillVoucherInfo(con,voucherid,false);
		
		result.setMasterResult(mresult);
		result.setDetailResult(dresult);
		result.setWarnmessage(warnmessage);
		return result;
	}

	/**
	 * Unlike the new-voucher path, entries and cash flow are saved before the master. The
	 * cash-flow flag is recomputed from the stored rows and written in between. Balances are
	 * removed before any entry is written and posted again at the end.
	 */
	private VoucherSaveResult doSaveModifyVoucher(Connection con,DBTableModel vouchermdm,
			DBTableModel voucherddm,DBTableModel cashflowdm,TUserinfo userinfo,boolean isImp,String orederParam,String hyphenParam,String lbdelete,boolean calcSerial) throws Exception {
		VoucherSaveResult result = new VoucherSaveResult();
		TVoucherLogService.genVoucherMondifyLogs(con, vouchermdm, userinfo);
		//未开启参数GL.35时，只能修改本人制单的凭证
		String pvalue = SysparamHelper.getParamValue(con, "GL.35", userinfo.getAccountsetid());
		if (!pvalue.equals("1")) {
			DBTableModel storedmdm = TVoucherService.getVoucherDbmodel(con, vouchermdm.getItemValue(0, "voucherid"));
			// Exactly one stored row must match the voucherid; any other count stops the save.
			if (storedmdm == null || storedmdm.getRowCount() != 1) {
				throw new Exception("没有找到该凭证");
			}
			String preparerid = storedmdm.getItemValue(0, "preparerid");
			if (preparerid == null || !preparerid.equals(userinfo.getOperatorid()))
				throw new Exception("无权修改他人凭证！");
		}
		onCheckVoucherData(con, vouchermdm, voucherddm, isImp,orederParam,hyphenParam,calcSerial);
		String warnmessage = saveutil.onCheckEntry(con, voucherddm, vouchermdm, userinfo);
		// Runs after all checks pass and before any entry is written. The stored voucher's balance
		// contributions are removed here, and postProcessor posts the new figures later.
		preProcessor(con, vouchermdm, voucherddm);
		String voucherid = vouchermdm.getItemValue(0, "voucherid");
		Vector<String> desc = saveutil.getDestaccount(voucherddm);
		String debit = "";
		String credit = "";
		for (int i = 0; i < voucherddm.getRowCount(); i++) {
			voucherddm.setItemValue(i, "voucherid", voucherid);
			// Deleted rows are logged and announced to listeners before doSave removes them. They
			// skip the destaccount and amount formatting below.
			if (voucherddm.getdbStatus(i) == DBTableModel.STATUS_DELETED) {
				TVoucherLogService.genEntryDeleteLogs(con, vouchermdm, voucherddm, i, userinfo);
				String voucherentryid = voucherddm.getItemValue(i, "voucherentryid");
				VoucherSaveIFFacade.getInstance().fireBeforeDeleteVoucherEntry(con, voucherid, voucherentryid, userinfo);
				continue;
			}
			if (voucherddm.getdbStatus(i) == DBTableModel.STATUS_NEW) {
				TVoucherLogService.genEntryNewLogs(con, vouchermdm, voucherddm, i, userinfo);
			}
			debit = voucherddm.getItemValue(i, "debit");
			credit = voucherddm.getItemValue(i, "credit");
			int d = DecimalHelper.comparaDecimal(debit,"0");
			int c = DecimalHelper.comparaDecimal(credit,"0");
			if(d==0 && c!=0)
				voucherddm.setItemValue(i, "destaccount", desc.get(0));
			else if(c==0 && d!=0)
				voucherddm.setItemValue(i, "destaccount", desc.get(1));
			Misc.formatmoney(voucherddm,i,"debit,credit,fmdebit,fmcredit".split(","));
		}
		//如果关联了现金流量，在删除凭证分录之前应 先 删除现金流量
		if(lbdelete.equals("1"))
		{
			// Removes all stored cash-flow rows of the voucher in one statement. The loop further
			// down then marks every incoming cash-flow row STATUS_NEW so that they are all
			// inserted again.
			SqlDelete delete = new SqlDelete();
			delete.table = new SqlTable("t_gl_cashflow");
			delete.where.addSubcond(new SqlWheresubcond("voucherid", "=", voucherid, 0));
			SqlapiFactory.getDefault().execDelete(con, delete);
		}
		
		ResultCommand dresult = SqlExecHelper.doSave(con, voucherddm, "t_gl_voucherentry",
				"t_gl_voucherentry_v");
		if(dresult.getResult()!=0){
			con.rollback();
			throw new Exception(dresult.getMessage());
		}
				
		VoucherSaveIFFacade.getInstance().fireAfterSaveVoucherentry(con,voucherddm,dresult.getLineresults(),userinfo);
		voucherddm.setResultByTmppkid(dresult.getLineresults());
		//保存现金流量
		if(cashflowdm!=null && cashflowdm.getRowCount()>0){
			for(int i=0;i<cashflowdm.getRowCount();i++){
				if(lbdelete.equals("1"))
				{
					cashflowdm.setdbStatus(i,DBTableModel.STATUS_NEW);
				}
				if(cashflowdm.getdbStatus(i)==DBTableModel.STATUS_NEW){
					String tmpid = cashflowdm.getItemValue(i, "tmpid");
					String totmpid = cashflowdm.getItemValue(i, "totmpid");
					String voucherdtlid = cashflowdm.getItemValue(i,"voucherdtlid");
					String tovoucherdtlid = cashflowdm.getItemValue(i,"tovoucherdtlid");				
					// Links are looked up only when either id is blank, using the same
					// temporary-key match as the new-voucher path. A row with both ids already set
					// keeps them.
					if(voucherdtlid == null || voucherdtlid.equals("") || tovoucherdtlid == null || tovoucherdtlid.equals(""))
					{
						for(int j=0;j<voucherddm.getRowCount();j++){
							String tmpkid = voucherddm.getTmppkid(j);
							String voucherentryid = voucherddm.getItemValue(j, "voucherentryid");
							if(tmpid.equals(tmpkid)){
								cashflowdm.setItemValue(i,"voucherdtlid",voucherentryid);
							}else if(totmpid.equals(tmpkid)){
								cashflowdm.setItemValue(i,"tovoucherdtlid",voucherentryid);
							}
						}
					}
					cashflowdm.setItemValue(i,"voucherid",voucherid);
				}
			}
			ResultCommand cashresult = SqlExecHelper.doSave(con, cashflowdm, "t_gl_cashflow",
					"t_gl_voucash_dtl_v");
			if(cashresult.getResult()!=0){
				con.rollback();
				throw new Exception(cashresult.getMessage());
			}
		}
		// Reads back the stored cash flow after the save, both to validate it and to derive the
		// voucher's flag.
		SqlSelect sc = new SqlSelect("t_gl_cashflow");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("voucherid","=",voucherid,0));
		DBTableModel dm = SqlExecHelper.doSelectOne(con, sc);
		
		// count stays zero when the select returns null or no rows. So a voucher with no stored
		// cash flow gets cashflowflag "0", and one or more stored rows give "1".
		int count = 0;
		if (dm != null && dm.getRowCount() > 0)
			count = dm.getRowCount();		
		for(int i=0;i<count;i++)
		{
			String voucherdtlid = dm.getItemValue(i, "voucherdtlid");
			String tovoucherdtlid = dm.getItemValue(i, "tovoucherdtlid");
			// A row fails only when both link ids are blank; a row with one blank id is accepted.
			if((voucherdtlid == null || voucherdtlid.equals("")) && (tovoucherdtlid == null || tovoucherdtlid.equals("")))
			{
				throw new Exception("错误：现金流量项目设置时出现现金凭证分录ID和对方凭证分录ID为空的记录!");
			}
		}
		String cashflag = "";
		if(count > 0)
			cashflag = "1";
		else
			cashflag = "0";
		
		SqlUpdate su = new SqlUpdate();
		su.table("t_gl_voucher");
		su.addColumnvalue(new SqlUpdateColumnvalue("cashflowflag", cashflag, 0));
		su.where.addSubcond(new SqlWheresubcond("voucherid", "=", voucherid, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);
		
		// On this path the master is saved last, after its entries, its cash flow and the flag
		// update.
		ResultCommand mresult = SqlExecHelper.doSave(con, vouchermdm, "t_gl_voucher", "t_gl_voucher_v");
		if(mresult.getResult()!=0){
			con.rollback();
			throw new Exception(mresult.getMessage());
		}
		VoucherSaveIFFacade.getInstance().fireAfterSaveVoucher(con, vouchermdm,mresult.getLineresults(),userinfo);
		vouchermdm.setResultByTmppkid(mresult.getLineresults());
		postProcessor(con, vouchermdm, voucherddm);
		saveutil.fillVoucherInfo(con,voucherid,true);
		result.setMasterResult(mresult);
		result.setDetailResult(dresult);
		result.setWarnmessage(warnmessage);
		return result;
	}

	/**
	 * Runs before anything is written, and any failed rule throws. For new vouchers it can also
	 * assign the voucher number on the master model.
	 */
	private void onCheckVoucherData(Connection con, DBTableModel vouchermdm, DBTableModel voucherddm, boolean isImp,
	String orederParam, String hyphenParam,boolean calcSerial)
			throws Exception {
		String credate = vouchermdm.getItemValue(0, "credate");
		// Only the exact empty string is rejected here.
		if("".equals(credate))
		{
			throw new Exception("凭证日期不能为空");
		}
		String accyear = vouchermdm.getItemValue(0, "accyear");
		String accmonth = vouchermdm.getItemValue(0, "accmonth");
		String accountsetid = vouchermdm.getItemValue(0, "accountsetid");
		String vouchertypeid = vouchermdm.getItemValue(0, "vouchertypeid");

		SqlSelect sqlselect = new SqlSelect("t_sys_period");
		sqlselect.column("*");
		sqlselect.where("accyear", accyear);
		sqlselect.where("accmonth", accmonth);
		sqlselect.where("accountsetid", accountsetid);
		DBTableModel perioddm = SqlExecHelper.doSelect(con, sqlselect);

		// The period date check runs only when exactly one period row matches and the save is not
		// an import.
		if (perioddm.getRowCount() == 1 && !isImp) {
			saveutil.checkPreiodcredate(perioddm, credate);
		}
		//检测凭证编号日期
		if (vouchermdm.getdbStatus(0) == DBTableModel.STATUS_NEW) {
			// The date-order check needs the first parameter to be "1" and the second to be
			// anything other than "1".
			if(orederParam.equals("1")&&!hyphenParam.equals("1")){
				saveutil.checkVouchercredate(con, credate, accyear, accmonth, vouchertypeid, accountsetid);
			}
			// 设置 凭证号
			if(calcSerial){
				// Runs only when calcSerial is true, so imports keep the voucherno they supplied.
				saveutil.genVoucherno(con,vouchermdm,accountsetid,accyear,accmonth);
			}
		} else if (vouchermdm.getdbStatus(0) == DBTableModel.STATUS_MODIFIED) {
			String voucherid = vouchermdm.getItemValue(0, "voucherid");
			DBTableModel orimdm = TVoucherService.getVoucherDbmodel(con,voucherid);
			canModifyVoucher(con,orimdm);
			String orivouchertypeid = orimdm.getItemValue(0, "vouchertypeid");
			// When the voucher type has changed, the original's number is handed to
			// TSerialnumService.insertHyphen and a new number is drawn, even if calcSerial is
			// false.
			if(!orivouchertypeid.equals(vouchertypeid)){
				TSerialnumService.insertHyphen(con,orimdm,null); 
				saveutil.genVoucherno(con,vouchermdm,accountsetid,accyear,accmonth);
				
			}
			if(orederParam.equals("1")&&!hyphenParam.equals("1")){
				String voucherno = vouchermdm.getItemValue(0,"voucherno");
				TVoucherDateSerivce.onSingVoucherDate(con, credate, accyear, accmonth, vouchertypeid, voucherno, accountsetid);
			}
		}
		//检测凭证类别下的科目是否有配置
		saveutil.checkVouchertypeItem(con,vouchertypeid, voucherddm,accountsetid);
	}

	/**
	 * The checks run in order: not found, cash review, approval, posting. The first flag equal to
	 * "1" decides the message, and a missing or duplicated stored voucher fails before any flag is
	 * read.
	 */
	private void canModifyVoucher(Connection con, DBTableModel mdm) throws Exception{
		if(mdm==null || mdm.getRowCount()!=1){
			throw new Exception("没有找到该凭证");
		}
		String iscash = mdm.getItemValue(0, "iscash");
		if("1".equals(iscash)){
			throw new Exception("已出纳复核不能修改。");
		}
		String isapprove = mdm.getItemValue(0, "isapprove");
		if("1".equals(isapprove)){
			throw new Exception("已审核不能修改。");
		}
		String ispost = mdm.getItemValue(0, "ispost");
		if("1".equals(ispost)){
			throw new Exception("已记账不能修改。");
		}
	}

	/**
	 * <p>
	 * 更新余额表
	 * </p>
	 * */
	protected void preProcessor(Connection con, DBTableModel mdm, DBTableModel ddm) throws Exception {
		// Only the raw status values 3 and 2 remove the stored voucher's balance entries. In this
		// class it is called only from the modify path.
		if (mdm.getRowCount() == 0) {
			return;
		}
		int dbstatus = mdm.getdbStatus(0);
		//如果是删除，更新为修改前的数据
		if(dbstatus==3 || dbstatus==2){
			String voucherid = mdm.getItemValue(0,"voucherid");
			TAccountBalanceService.deleteVoucher(con,voucherid);		
		}
	}

	/**
	 * <p>
	 * 保存后将凭证计入余额表
	 * </p>
	 **/
	protected void postProcessor(Connection con, DBTableModel mdm, DBTableModel ddm) throws Exception {
		if (mdm.getRowCount() == 0) {
			return;
		}
		// A row flagged as deleted is skipped before its status is examined.
		if (mdm.getRecordThunk(0).getDbdeleted() == 1) {
			return;
		}
		int dbstatus = mdm.getdbStatus(0);
		//如果是新增或修改
		if(dbstatus==0){
			String voucherid = mdm.getItemValue(0,"voucherid");
			TAccountBalanceService.newVoucher(con,voucherid);
		}
	}
}
