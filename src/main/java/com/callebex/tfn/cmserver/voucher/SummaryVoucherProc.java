/*
 * Builds a single general-ledger voucher that summarizes all accepted cashier journals. The first
 * loop records each accepted journal id in seqinfo and adds its amounts to the inherited debit and
 * credit maps. Afterwards it builds one master row with an empty origin id, and genSummaryEntry
 * turns the maps into entry rows. The voucher is saved, and every journal listed in seqinfo is
 * marked with the same voucherid under one commit.
 */
package com.callebex.tfn.cmserver.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherEntryDbmodel;
import com.callebex.tfn.gl.client.voucher.gen.VoucherGenHelper;

import java.sql.Connection;

public class SummaryVoucherProc extends CmvoucherProc {
	
	public SummaryVoucherProc(Connection con,String accountsetid){
		super(con,accountsetid);
	}
	
	@Override
	public int genVoucher(Connection con, String accyear, String accmonth,
			String credate, String vouchertypeid,TUserinfo userinfo, ParamCommand pc)
			throws Exception {
		
		appendTranscationmsg("开始执行出纳日记账汇总凭证生成");
		
		String journalid="";
		DBTableModel dbmodel = null;
		String voucherid = "";
		// An empty list returns 0 before seqinfo is reset or any map is touched.
		if(pc.getNvpairs().size() == 0){ //没有要生成凭证的出纳日记账数据，直接返回
			appendTranscationmsg("没有需要生成凭证的出纳日记账数据，跳过！");
			return 0;
		}
		// The update loop below splits seqinfo on commas, one journal id per piece, so it must
		// start fresh for each run.
		seqinfo = null; //每次生成操作记录的journalid，重新初始化
		for (int i = 0; i < pc.getNvpairs().size(); i++) {
			journalid = pc.getValue("journalid_" + i);
			// This loop runs outside the try, so a failure here skips the rollback and the map
			// clearing below.
			dbmodel = getJournalDbmodel(con, journalid);
			if (dbmodel == null || dbmodel.getRowCount() == 0) {//记录不存在跳过
				continue;
			}
			
			int r = onCheckJournal(dbmodel);
			if (r != 0) continue; //返回值不为0，跳过该记录
			//记录seqinfo
			setSeqinfo(journalid);

			// 汇总分录
			genVoucherEntryMap(con, dbmodel);
		}
		
		try {
			// 生成凭证master表数据
			vouchermdm = VoucherGenHelper.getVoucherMasterDbmodel(credate,
					vouchertypeid, accyear, accmonth, userinfo);
			// 凭证录入来源设置为20（出纳日记账）
			vouchermdm.setItemValue(0, "internalind", "20");
			// 汇总时，凭证来源原始单据号直接设置为空
			vouchermdm.setItemValue(0, "voucheroriginid", "");
			// 生成dbmodel结构
			voucherddm = new VoucherEntryDbmodel();
			// 生成凭证分录
			genSummaryEntry(con);
			
			// With no entries, nothing is saved, the journals stay unmarked and 0 is returned.
			if (voucherddm != null && voucherddm.getRowCount() != 0) {
				// 保存凭证数据
				voucherid = onSaveVoucher(con,userinfo);
				
				if(voucherid == null || voucherid.length() == 0){
					// A failed save returns -1 with nothing committed, and finally still clears
					// the maps.
					return -1;
				}
				
				//更新日记账的voucherflag, 并写入voucherid
				appendTranscationmsg("开始更新日记账标记");
				String[] journalids = seqinfo.split(",");
				for(int i = 0; i < journalids.length; i++){
					SqlUpdate update = new SqlUpdate();
			        update.table = new SqlTable("t_cm_journal");
			        update.columnvalue("voucherflag", "1", 0);
			        update.columnvalue("voucherid", voucherid, 0);
			        update.where("journalid", journalids[i]);
			        SqlapiFactory.getDefault().execUpdate(con,update);
				}		        
				// One commit covers the voucher and every journal update, so they are kept or lost
				// together.
				con.commit();
			}else{
				appendTranscationmsg("没有生成凭证分录，跳过！");
				return 0;
			}
		} catch (Exception e) {
			con.rollback();
			e.printStackTrace();
			logger.error(e);
			throw e;
		}finally{
			debitmap.clear();
			creditmap.clear();
			vdebitmap.clear();
			vcreditmap.clear();
			accountmap.clear();	
			formoneymap.clear();
			appendTranscationmsg("成功生成出纳日记账汇总凭证！");
		}
		
		return 0;
	}

	private void genVoucherEntryMap(Connection con, DBTableModel journalmodel) throws Exception{
		addCnglSummaryEntry(journalmodel);
		addCnglSummaryVEntry(con, journalmodel);
	}
	

	@Override
	protected boolean isSummary() {
		// Returning true selects summary mode for the inherited code.
		return true;
	}
	
	
}
