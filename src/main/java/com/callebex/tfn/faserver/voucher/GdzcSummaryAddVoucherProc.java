/*
 * Builds one summary voucher for fixed-asset additions from a batch of card ids. Each card is
 * loaded and checked, and its amounts are added to debit and credit maps inherited from
 * VoucherProc. The ids are collected in the inherited seqinfo. Once every card is processed, a
 * voucher master and its entries are built from those maps and saved. The collected cards are then
 * flagged with the new voucher id in the same transaction before it commits. The maps are cleared
 * at the end of every call, so an instance can be reused.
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

/**
 * 功能描述:新增汇总生成凭证
 */
public class GdzcSummaryAddVoucherProc extends VoucherProc {

	public GdzcSummaryAddVoucherProc(Connection con,String accountsetid) {
		super(con,accountsetid);
	}

	/**
	 * Returns 0 when there is no input, when no entries result, or on success, and -1 when saving
	 * yields no voucher id; any exception rolls the connection back and is rethrown.
	 */
	@Override
	public int genVoucher(Connection con,String accyear,String accmonth,String credate,String vouchertypeid,TUserinfo userinfo,ParamCommand addpc)
	throws Exception {
		appendTranscationmsg("开始执行新增固定资产汇总凭证生成");
		String cardid = "";
		DBTableModel dbmodel = null;
		// 无数据直接返回
		if(addpc.getNvpairs().size() == 0){
			appendTranscationmsg("没有新增固定资产数据，跳过！");
			return 0;
		}
		// Reset so that ids collected by an earlier call on this instance are not flagged again.
		seqinfo = null;
		for (int i = 0; i < addpc.getNvpairs().size(); i++) {
			// Keys run from card_0 to card_{n-1}, where n is the number of name-value pairs. Only
			// the cards that pass the checks below are recorded, so only they are flagged once the
			// voucher saves.
			cardid = addpc.getValue("card_" + i);
			dbmodel = getCardDbmodel(con,cardid);
			// 卡片无数据时直接跳过
			if(dbmodel==null||dbmodel.getRowCount()==0)
			{
				continue;
			}
			// 执行卡片的合法性检查
			int r = onCheckCard(dbmodel);
			if(r != 0){
				// 继续生成其他卡片
				continue;
			}
			// 记录待更新标记的卡片编号
			setSeqinfo(cardid);

			// Amounts from every accepted card accumulate in the shared maps, which is what makes
			// the result a single summary voucher rather than one per card.
			genVoucherEntryMap(con, dbmodel,credate);
		}
		try {
			/*
			 * 将创建的会计分录与凭证主表合并成为一张会计凭证。如果在该过程中
			 * 生成的分录为空，则不保存微凭证，并且不修改完全卡片的已生成凭证
			 * 状态，直接返回并记录交易日志。
			 */
			vouchermdm = VoucherGenHelper.getVoucherMasterDbmodel(credate,
					vouchertypeid, accyear, accmonth, userinfo);
			vouchermdm.setItemValue(0, "internalind", "10");
			// cardid still holds the id read in the last loop iteration, which may be a card that
			// was skipped.
			vouchermdm.setItemValue(0, "voucheroriginid", cardid);
			voucherddm = new VoucherEntryDbmodel();
			// 生成凭证分录
			genSummaryVoucherEntry(con,credate, userinfo.getAccountsetid(), "固定资产新增");
			if(voucherddm == null || voucherddm.getRowCount() == 0){
				appendTranscationmsg("没有生成凭证分录，跳过！");
				return 0;
			}
			String voucherid =  onSaveVoucher(con,userinfo);
			if(voucherid == null || voucherid.length() == 0){
				return -1;
			}
			appendTranscationmsg("开始更新卡片标记");
			//凭证保存后修改卡片的addvoucherflag为1
			String[] cardids = seqinfo.split(",");
			for (int i = 0; i < cardids.length; i++) {
				SqlUpdate update = new SqlUpdate();
				update.table = new SqlTable("t_fa_card");
				update.columnvalue("addvoucherflag", "1", 0);
				update.columnvalue("addvoucherid", voucherid, 0);
				update.where("cardid", cardids[i]);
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
			// Cleared whether the voucher was saved, skipped or failed, so the next call starts
			// from empty maps.
			debitmap.clear();
			creditmap.clear();
			accountmap.clear();
			formoneymap.clear();
			appendTranscationmsg("成功生成新增资产汇总凭证！");
		}
	}
	
	
	/**
	 * Reads only row 0 of the card; the asset debit is always posted, while the depreciation and
	 * impairment credits are posted only when nonzero; for example originalvalue 1000,
	 * alreadyvalue 300, todec 50 gives debit asset 1000, credit depreciation 300, credit
	 * impairment 50 and credit change type 650, which balances.
	 */
	private void genVoucherEntryMap(Connection con,
			DBTableModel dbmodel, String credate) throws Exception{

		//先执行原值分录，然后执行累计折旧

		int row = 0;
		String originalvalue = dbmodel.getItemValue(row, "originalvalue");
		String gdzcaccountid = dbmodel.getItemValue(row, "gdzcaccountid");
		String cardid = dbmodel.getItemValue(row, "cardid");
		
		genGdzcSummary(con,cardid, "debit", gdzcaccountid, originalvalue,false);
		
		String todec = dbmodel.getItemValue(row, "todec");
		String todecaccountid = dbmodel.getItemValue(row, "todecaccountid");
		String alreadyvalue = dbmodel.getItemValue(row, "alreadyvalue");
		// 变动类别贷方金额：原值减累计折旧和减值准备
		String balance = DecimalHelper.sub(originalvalue, DecimalHelper.add(alreadyvalue, todec,2),2);
		

		
		if(DecimalHelper.comparaDecimal(alreadyvalue, "0")!=0){
			String depreaccountid = dbmodel.getItemValue(row, "depreaccountid");
			genGdzcSummary(con,cardid, "credit", depreaccountid, alreadyvalue,false);
		}
		
		if(DecimalHelper.comparaDecimal(todec, "0")!=0){
			genGdzcSummary(con,cardid, "credit", todecaccountid, todec,false);
		}
		String changetypeid = dbmodel.getItemValue(row, "changetypeid");	
		genChangeSummary(con,changetypeid, "credit", balance);
		
		
		
	}
	
	


	/**
	 * 功能描述:返回当前过程的业务标识
	 */
	@Override
	protected String getBusiFlag() {
		return "add";
	}

	@Override
	protected boolean isSummary() {
		return true;
	}

}
