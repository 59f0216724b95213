/*
 * Generates summary vouchers for fixed-asset change records. Each record is loaded and checked,
 * then sorted into instance lists: one for clearances and three for nonzero original-value,
 * depreciation and impairment adjustments. The lists are turned into up to four vouchers in a
 * fixed order: original value, depreciation, impairment, clearance. Each voucher goes through
 * onVoucher, which saves it, flags its own change records and commits on its own. A later failure
 * therefore does not undo vouchers already committed. Each per-kind method clears its list in
 * finally.
 */
package com.callebex.tfn.faserver.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherEntryDbmodel;
import com.callebex.tfn.gl.client.voucher.gen.VoucherGenHelper;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * 功能描述:变动汇总凭证生成
 */
public class GdzcSummaryChangedVoucherProc extends VoucherProc {

	public GdzcSummaryChangedVoucherProc(Connection con,String accountsetid) {
		super(con,accountsetid);
	}

	/**
	 * A record with clearflag "1" goes only into this list, whatever its adjustment values.
	 */
	ArrayList<DBTableModel> cleargdzclist = new ArrayList<DBTableModel>();
	
	/**
	 * A record that is not a clearance can land in several of these three lists, one for each
	 * nonzero adjustment, and so appear in several vouchers.
	 */
	ArrayList<DBTableModel> originavaluelist = new ArrayList<DBTableModel>();
	
	ArrayList<DBTableModel> deprevaluelist = new ArrayList<DBTableModel>();
	
	ArrayList<DBTableModel> todecvaluelist = new ArrayList<DBTableModel>();
	
	/**
	 * Returns 0 when there is no input or every step succeeds, and otherwise the first nonzero
	 * result from the steps below.
	 */
	@Override
	public int genVoucher(Connection con,String accyear,String accmonth,String credate,String vouchertypeid,TUserinfo userinfo,ParamCommand changedpc)
			throws Exception {
		appendTranscationmsg("开始执行变动卡片汇总凭证生成");
		String changeid = "";
		// 无数据直接返回
		if(changedpc.getNvpairs().size() == 0){
			appendTranscationmsg("没有固定资产变动数据，跳过！");
			return 0;
		}
		for (int i = 0; i < changedpc.getNvpairs().size(); i++) {
			// Keys run from changed_0 to changed_{n-1}, where n is the number of name-value pairs.
			changeid = changedpc.getValue("changed_" + i);
			DBTableModel dbmodel = getChangedDbmodel(con,changeid);
			//变动记录无数据时跳过
			if(dbmodel==null||dbmodel.getRowCount()==0)
			{
				continue;
			}
			// 执行变动的合法性检查
			int r = onCheckChanged(dbmodel);
			if(r != 0){
				// 继续生成其他变动
				continue;
			}
			String clearflag = dbmodel.getItemValue(0, "clearflag");
			String adjoriginalvalue = dbmodel.getItemValue(0, "adjoriginalvalue");
			String adjalreadyvalue = dbmodel.getItemValue(0, "adjalreadyvalue");
			String adjtodec = dbmodel.getItemValue(0, "adjtodec");
			
			/**
			 * 清理标识为是时，不考虑其他值，直接生成资产清理分录。
			 */
			
			if(clearflag.equals("1")){
				cleargdzclist.add(dbmodel);
			}else{
				//原值变动
				if(DecimalHelper.comparaDecimal(adjoriginalvalue, "0")!=0){
					originavaluelist.add(dbmodel);
				}
				//累计折旧变动
				if(DecimalHelper.comparaDecimal(adjalreadyvalue, "0")!=0){
					deprevaluelist.add(dbmodel);
				}
				//减值准备变动
				if(DecimalHelper.comparaDecimal(adjtodec, "0")!=0){
					todecvaluelist.add(dbmodel);
				}
			}
		}
		//原值变动凭证生成
		int r = onOriginaVoucher(con,vouchertypeid, credate, accyear, accmonth, userinfo);
		if(r!=0)
		{
			return r ;
		}
		//累计折旧变动凭证生成
		r = onDepreVoucher(con,vouchertypeid, credate, accyear, accmonth, userinfo);
		if(r!=0)
		{
			return r ;
		}
		//减值准备变动
		r = onTodecVoucher(con,vouchertypeid, credate, accyear, accmonth, userinfo);
		if(r!=0)
		{
			return r ;
		}
		//清理
		r = onClearVoucher(con,vouchertypeid, credate, accyear, accmonth, userinfo);
		if(r!=0)
		{
			return r ;
		}
		return 0;
	}

	
	/**
	 * 功能描述:资产清理调整凭证生成
	 * @param vouchertypeid
	 * @param credate
	 * @throws Exception
	 */
	private int onClearVoucher(Connection con,String vouchertypeid, String credate,String accyear,String accmonth,TUserinfo userinfo)
	throws Exception {
		if(cleargdzclist.size() == 0){
			appendTranscationmsg("没有资产清理变动数据，跳过！");
			return 0;
		}
		appendTranscationmsg("开始生成资产清理凭证");
		int row = 0;
		// 清空待更新标记的变动编号
		seqinfo = null;
		try {
			for (DBTableModel dbmodel:cleargdzclist) {
				//生成凭证信息
				String changeid = dbmodel.getItemValue(row, "changeid");
				setSeqinfo(changeid);
				String adjoriginalvalue = dbmodel.getItemValue(0, "adjoriginalvalue");
				String adjalreadyvalue = dbmodel.getItemValue(0, "adjalreadyvalue");
				String adjtodec = dbmodel.getItemValue(0, "adjtodec");
				//变动汇总的借方为：原值减累计折旧和减值准备
				String  balance = DecimalHelper.sub(adjoriginalvalue, DecimalHelper.add(adjalreadyvalue, adjtodec,2),2);
				String changetypeid = dbmodel.getItemValue(row, "changetypeid");
				genChangeSummary(con,changetypeid, "debit", balance);
				
				//累计折旧
				String depreaccountid = dbmodel.getItemValue(row, "depreaccountid");
				genGdzcSummary(con,changeid, "debit", depreaccountid, adjalreadyvalue,true);
				//减值
				String todecaccountid = dbmodel.getItemValue(row, "todecaccountid");
				genGdzcSummary(con,changeid, "debit", todecaccountid, adjtodec,true);
				//原值
				String gdzcaccountid = dbmodel.getItemValue(row, "gdzcaccountid");
				genGdzcSummary(con,changeid, "credit", gdzcaccountid, adjoriginalvalue,true);
			}
			//生成凭证
			int r = onVoucher(con,vouchertypeid, credate, accyear, accmonth, userinfo,"固定资产清理");
			if(r!=0)
			{
				return -1 ;
			}
			appendTranscationmsg("资产清理凭证生成完成");
			return 0;
		} catch (Exception e) {
			// Only work not yet committed is undone; vouchers committed by earlier steps stay.
			con.rollback();
			e.printStackTrace();
			logger.error(e);
			throw e;
		}finally{
			cleargdzclist.clear();
		}
	}
	
	/**
	 * 功能描述:原值变动凭证生成
	 * @param vouchertypeid
	 * @param credate
	 * @throws Exception
	 */
	private int onOriginaVoucher(Connection con,String vouchertypeid, String credate,String accyear,String accmonth,TUserinfo userinfo)
	throws Exception {
		if(originavaluelist.size() == 0){
			appendTranscationmsg("没有原值变动数据，跳过！");
			return 0;
		}
		int row = 0;
		// 清空待更新标记的变动编号
		seqinfo = null;
		try {
			for (DBTableModel dbmodel:originavaluelist) {
				//生成凭证信息
				String changeid = dbmodel.getItemValue(row, "changeid");
				setSeqinfo(changeid);
				String adjoriginalvalue = dbmodel.getItemValue(0, "adjoriginalvalue");
				//原值
				String gdzcaccountid = dbmodel.getItemValue(row, "gdzcaccountid");
				// The same adjustment goes to both sides, so an adjoriginalvalue of 200 gives
				// debit asset account 200 and credit change type 200.
				genGdzcSummary(con,changeid, "debit", gdzcaccountid, adjoriginalvalue,true);
				
				String changetypeid = dbmodel.getItemValue(row, "changetypeid");
				genChangeSummary(con,changetypeid, "credit", adjoriginalvalue);
			}
			//生成凭证
			int r = onVoucher(con,vouchertypeid, credate, accyear, accmonth, userinfo,"原值变动");
			if(r!=0)
			{
				return  -1;
			}
			appendTranscationmsg("原值变动凭证生成完成");
			return 0;
		} catch (Exception e) {
			con.rollback();
			e.printStackTrace();
			logger.error(e);
			throw e;
		} finally{
			originavaluelist.clear();
		}
	}

	
	/**
	 * 功能描述:累计折旧变动凭证生成
	 * 
	 * @param vouchertypeid
	 * @param credate
	 * @throws Exception
	 */
	private int onDepreVoucher(Connection con,String vouchertypeid, String credate,String accyear,String accmonth,TUserinfo userinfo)
	throws Exception {
		if(deprevaluelist.size() == 0){
			appendTranscationmsg("没有累计折旧变动数据，跳过！");
			return 0;
		}
		int row = 0;
		// 清空待更新标记的变动编号
		seqinfo = null;
		try {
			for (DBTableModel dbmodel:deprevaluelist) {
				//生成凭证信息
				String changeid = dbmodel.getItemValue(row, "changeid");
				setSeqinfo(changeid);
				String adjalreadyvalue = dbmodel.getItemValue(0, "adjalreadyvalue");
				// The depreciation adjustment is debited through genDepreSummary and credited to
				// the card's depreciation account below, both with the same amount.
				genDepreSummary(con,changeid, "debit", adjalreadyvalue,true);

				String depreaccountid = dbmodel.getItemValue(row, "depreaccountid");
				genGdzcSummary(con,changeid, "credit", depreaccountid, adjalreadyvalue,true);
			}
			//生成凭证
			int r = onVoucher(con,vouchertypeid, credate, accyear, accmonth, userinfo,"累计折旧变动");
			if(r!=0)
			{
				return  -1;
			}
			appendTranscationmsg("累计折旧变动凭证生成完成");
			return 0;
		} catch (Exception e) {
			con.rollback();
			e.printStackTrace();
			logger.error(e);
			throw e;
		} finally{
			deprevaluelist.clear();
		}
	}
	
	/**
	 * 功能描述:减值准备变动凭证生成
	 * 
	 * @param vouchertypeid
	 * @param credate
	 * @throws Exception
	 */
	private int onTodecVoucher(Connection con,String vouchertypeid, String credate,String accyear,String accmonth,TUserinfo userinfo)
	throws Exception {
		if(todecvaluelist.size() == 0){
			appendTranscationmsg("没有减值准备变动数据，跳过！");
			return 0;
		}
		int row = 0;
		// 清空待更新标记的变动编号
		seqinfo = null;
		try {
			for (DBTableModel dbmodel:todecvaluelist) {
				//生成凭证信息
				String changeid = dbmodel.getItemValue(row, "changeid");
				setSeqinfo(changeid);
				String adjtodec = dbmodel.getItemValue(0, "adjtodec");
				String changetypeid = dbmodel.getItemValue(0, "changetypeid");
				// The impairment adjustment is debited to the change type and credited to the
				// impairment account, with the same amount on both sides.
				genChangeSummary(con,changetypeid, "debit", adjtodec);
				String todecaccountid = dbmodel.getItemValue(row, "todecaccountid");
				genGdzcSummary(con,changeid, "credit", todecaccountid, adjtodec,true);
			}
			//生成凭证
			int r = onVoucher(con,vouchertypeid, credate, accyear, accmonth, userinfo,"减值准备变动");
			if(r!=0)
			{
				return -1;
			}
			appendTranscationmsg("减值准备变动凭证生成完成");
			return 0;
		} catch (Exception e) {
			con.rollback();
			e.printStackTrace();
			logger.error(e);
			throw e;
		} finally{
			todecvaluelist.clear();
		}
	}

	/**
	 * Builds the master with internalind "12" and an empty origin id, then fills the entries from
	 * the shared debit and credit maps; if no entries result it returns 0 without saving or
	 * flagging anything.
	 */
	private int onVoucher(Connection con, String vouchertypeid, String credate,
			String accyear, String accmonth, TUserinfo userinfo,String explanation)
			throws Exception {
		try {
			/*
			 * 将创建的会计分录与凭证主表合并成为一张会计凭证。如果在该过程中
			 * 生成的分录为空，则不保存凭证，并且不修改变动记录的已生成凭证
			 * 状态，直接返回并记录交易日志。
			 */
			vouchermdm = VoucherGenHelper.getVoucherMasterDbmodel(credate,
					vouchertypeid, accyear, accmonth, userinfo);
			vouchermdm.setItemValue(0, "internalind", "12");
			vouchermdm.setItemValue(0, "voucheroriginid", "");
			voucherddm = new VoucherEntryDbmodel();
			// 生成凭证分录
			genSummaryVoucherEntry(con,credate, userinfo.getAccountsetid(), explanation);
			if(voucherddm == null || voucherddm.getRowCount() == 0){
				appendTranscationmsg("没有生成凭证分录，跳过！");
				return 0;
			}
			String voucherid =  onSaveVoucher(con,userinfo);
			if(voucherid == null || voucherid.length() == 0){
				return -1;
			}
			appendTranscationmsg("开始更新卡片标记");
			//凭证保存后修改变动记录的voucherflag为1
			String[] changeids = seqinfo.split(",");
			for (int i = 0; i < changeids.length; i++) {
				SqlUpdate update = new SqlUpdate();
				update.table = new SqlTable("t_fa_changed");
				update.columnvalue("voucherflag", "1", 0);
				update.columnvalue("voucherid", voucherid, 0);
				update.where("changeid", changeids[i]);
				SqlapiFactory.getDefault().execUpdate(con, update);
			}
			con.commit();
			return 0;
		} catch (Exception e) {
			con.rollback();
			e.printStackTrace();
			logger.error(e);
			throw e;
		}finally{
			// Only the debit and credit maps are cleared here, so the next step starts its voucher
			// from empty maps.
			debitmap.clear();
			creditmap.clear();
		}
	}

	

	/**
	 * 功能描述:返回当前过程的业务标识
	 */
	@Override
	protected String getBusiFlag() {
		return "changed";
	}

	@Override
	protected boolean isSummary() {
		return true;
	}



	


	
}
