/*
 * Generates one general-ledger voucher per cashier journal. For each journalid_i it loads the
 * locked journal, skips missing rows and those onCheckJournal rejects, and builds a master row
 * with internalind "20" and the journal id as its origin. It then fills the entries, saves the
 * voucher and marks the journal with voucherflag "1" and the new voucherid, committing once per
 * journal. The vouchermdm, voucherddm and seqinfo fields inherited from CmvoucherProc are read by
 * the caller after genVoucher returns.
 */
package com.callebex.tfn.cmserver.voucher;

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

public class SingleVoucherProc extends CmvoucherProc {

	public SingleVoucherProc(Connection con,String accountsetid){
		super(con,accountsetid);
	}
	
	/*
	 * 返回0表示生成完成，-1表示凭证保存失败
	 */
	@Override
	public int genVoucher(Connection con, String accyear, String accmonth,
			String credate, String vouchertypeid, TUserinfo userinfo, ParamCommand pc)
			throws Exception {
		appendTranscationmsg("开始执行日记账凭证生成");
		String journalid="";
		DBTableModel dbmodel = null;
		String voucherid = "";
		// cnt counts committed vouchers and is reported in finally, even when an exception ends
		// the loop.
		int cnt = 0; //已经生成的凭证数量
		
		try {
			for (int i = 0; i < pc.getNvpairs().size(); i++) {
				journalid = pc.getValue("journalid_" + i);
				dbmodel = getJournalDbmodel(con, journalid);
	
				if (dbmodel == null || dbmodel.getRowCount() == 0) {
					continue;
				}
				
				int r = onCheckJournal(dbmodel);
				if (r != 0) continue; //返回值不为0，跳过该记录
				
				// 生成凭证master表数据
				vouchermdm = VoucherGenHelper.getVoucherMasterDbmodel(credate,
						vouchertypeid, accyear, accmonth, userinfo);
				// 凭证录入来源设置为20（出纳日记账）
				vouchermdm.setItemValue(0, "internalind", "20");
				// 设置凭证来源原始单据号 日记账单据号
				vouchermdm.setItemValue(0, "voucheroriginid", journalid);
				// 生成dbmodel结构
				voucherddm = new VoucherEntryDbmodel();
				// 生成凭证分录
				genVoucherEntry(con, dbmodel);
				// 如果无分录，跳过
				if (voucherddm == null	|| voucherddm.getRowCount() == 0) {
					// A journal that yields no entries gets no voucher and stays unmarked.
					continue;
				}
				
				// 保存凭证数据
				voucherid = onSaveVoucher(con,userinfo);
				// An empty id stores the failing journalid in seqinfo and returns -1 without a
				// rollback. Earlier journals remain committed, and finally still runs.
				if(voucherid == null || voucherid.length() == 0){
					this.seqinfo = journalid; //记录出错的journalid
					return -1;
				}
				
				//更新日记账的voucherflag, 并写入voucherid
				appendTranscationmsg("开始更新日记账标记");
				SqlUpdate update = new SqlUpdate();
		        update.table = new SqlTable("t_cm_journal");
		        update.columnvalue("voucherflag", "1", 0);
		        update.columnvalue("voucherid", voucherid, 0);
		        update.where("journalid", journalid);
		        SqlapiFactory.getDefault().execUpdate(con,update);
		        
		        //已经生成的凭证数量+1
		        cnt++;
		        // Committing per journal means the rollback below undoes only the journal being
		        // processed when the failure happens.
		        con.commit();
			}
		}catch (Exception e) {
			con.rollback();
			e.printStackTrace();
			logger.error(e);
			throw e;
		}finally{
			// The inherited maps are emptied on every exit path, so the next run starts with no
			// leftover amounts.
			accountmap.clear();
			formoneymap.clear();
			appendTranscationmsg("出纳日记账成功生成" + cnt +"张凭证！");
		}
		return 0;
	}

	private void genVoucherEntry(Connection con, DBTableModel journalmodel) throws Exception{
		String fmdebit = journalmodel.getItemValue(0, "fmdebit"); 
		// A nonzero fmdebit adds addCnglSingleEntry's rows before addCnglSingleVEntry's. When
		// fmdebit compares equal to "0", as "0.00" does, the order is swapped.
		if(DecimalHelper.comparaDecimal(fmdebit, "0") != 0){ //借方发生不为0，先分录借方，再分录贷方
			addCnglSingleEntry(con, journalmodel);
			addCnglSingleVEntry(con, journalmodel);
		}else{ //借方发生为0，先分录贷方，再分录借方
			addCnglSingleVEntry(con, journalmodel);
			addCnglSingleEntry(con, journalmodel);
		}
		
	}

	@Override
	protected boolean isSummary() {
		// Returning false marks this generator as per-journal rather than summary for the
		// inherited code.
		return false;
	}
	
	
}
