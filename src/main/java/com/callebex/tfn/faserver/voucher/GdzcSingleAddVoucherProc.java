/*
 * Creates one voucher per new fixed-asset card named in the add parameters. For each card it loads
 * the card, checks it, builds a fresh master and entry model, saves the voucher and marks the card
 * with the voucher id. Each card is committed on its own. A save that returns no id stops the loop
 * with -1 and records that card id in seqinfo.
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

/** 新增固定资产单笔生成凭证 */
public class GdzcSingleAddVoucherProc extends VoucherProc {

	public GdzcSingleAddVoucherProc(Connection con, String accountsetid) {
		super(con, accountsetid);
	}

	/**
	 * The loop bound is the number of pairs in addpc, and keys are read as card_0 up to
	 * card_(n-1). It therefore relies on addpc holding only these numbered keys. Returns 0 when
	 * the loop completes, even if every card was skipped.
	 */
	public int genVoucher(Connection con, String accyear, String accmonth, String credate, String vouchertypeid, TUserinfo userinfo, ParamCommand addpc) throws Exception {
		appendTranscationmsg("开始执行新增固定资产凭证生成");
		String cardid = "";

		DBTableModel dbmodel = null;
		String voucherid = "";

		int cnt = 0;

		try{
			//只从代表新增的参数列表取值：card_0,card_1,...card_x
			for(int i = 0; i < addpc.getNvpairs().size(); i++){
				
				cardid = addpc.getValue("card_"+i);

				dbmodel = getCardDbmodel(con, cardid);

				// Missing cards are skipped silently, as are cards rejected by onCheckCard.
				if(dbmodel == null || dbmodel.getRowCount() == 0) continue;

				int r = onCheckCard(dbmodel);
				if(r!=0) continue;

				// The master is rebuilt for every card. internalind "10" marks a fixed-asset
				// addition, and voucheroriginid links the voucher back to the card.
				this.vouchermdm = VoucherGenHelper.getVoucherMasterDbmodel(credate, vouchertypeid, accyear, accmonth, userinfo);
	            this.vouchermdm.setItemValue(0, "internalind","10");//固定资产新增
	            this.vouchermdm.setItemValue(0, "voucheroriginid", cardid);//固定资产id
	            this.voucherddm = new VoucherEntryDbmodel();

				genVoucherEntry(con, dbmodel, credate);

				// A card that produced no entries gets no voucher and no flag update.
				if(voucherddm == null || voucherddm.getRowCount() == 0) continue;

				voucherid = onSaveVoucher(con, userinfo);

				// Cards processed earlier in this loop stay committed. seqinfo names only the card
				// whose save failed.
				if(voucherid == null || voucherid.length() == 0) {
					seqinfo = cardid;
					return -1;
				}

				//---------------- 更新固定资产的标记 -----------------
				appendTranscationmsg("开始更新卡片标记");
				SqlUpdate update = new SqlUpdate();
				update.table = new SqlTable("t_fa_card");
				// Sets addvoucherflag to "1" and stores the voucher id. GdzcQueryDbprocess reports
				// these values as voucherflag and voucherid.
				update.columnvalue("addvoucherflag", "1", 0);//1已生成凭证
				update.columnvalue("addvoucherid", voucherid, 0);
				update.where("cardid", cardid);//保存固定资产id
				SqlapiFactory.getDefault().execUpdate(con, update);

				cnt++;
				// Committing per card keeps each voucher and its card flag together. A later
				// failure rolls back only the current card's work.
				con.commit();
			}
		}catch(Exception e){
			// Rolls back the current card and rethrows. The calling thread then rolls back again
			// and reports the message as an error.
			con.rollback();
			e.printStackTrace();
			logger.error(e);
			throw e;
		}finally{
			// Runs on every exit, including the -1 return and exceptions, so the inherited maps
			// start empty on the next call.
			accountmap.clear();
			formoneymap.clear();
			if(cnt > 0){
				appendTranscationmsg("新增固定资产成功生成" + cnt + "张凭证！");
			}
		}

		return 0;
	}

	/** 为新增固定资产生成分录。
	 * 借：固定资产（原值）
	 * 贷：累计折旧
	 * 贷：减值准备
	 * 贷：新增固定资产（按变动类型取科目）
	 */
	private void genVoucherEntry(Connection con, DBTableModel dbmodel, String credate) throws Exception {
		// Example with original value 10000, accumulated depreciation 3000 and impairment 500:
		// balance = 10000 - (3000 + 500) = 6500. The entries are debit 10000, credit 3000, credit
		// 500 and credit 6500, so debits equal credits. Amounts are kept to 2 decimals.
		int row = 0;
        String cardid = dbmodel.getItemValue(row, "cardid");
        String accountsetid = dbmodel.getItemValue(row, "accountsetid");
        String originalvalue = dbmodel.getItemValue(row, "originalvalue");//原值
        String alreadyvalue = dbmodel.getItemValue(row, "alreadyvalue");//累计折旧
        String todec = dbmodel.getItemValue(row, "todec");//减值准备
        String todecaccountid = dbmodel.getItemValue(row, "todecaccountid");//减值准备科目
        String balance = DecimalHelper.sub(originalvalue, DecimalHelper.add(alreadyvalue, todec,2),2);

        //1. 固定资产（原值）
        String gdzcaccountid = dbmodel.getItemValue(row, "gdzcaccountid");
        addGdzcEntry(con, cardid, "debit", "新增固定资产", originalvalue, gdzcaccountid, credate, accountsetid, false);

        //2. 累计折旧
        if(DecimalHelper.comparaDecimal(alreadyvalue, "0") != 0){//已折旧不为零
            String depreaccountid = dbmodel.getItemValue(row, "depreaccountid");//累计折旧科目
            addGdzcEntry(con, cardid, "credit", "新增固定资产", alreadyvalue, depreaccountid, credate, accountsetid, false);
        }

        //3. 减值准备
        if(DecimalHelper.comparaDecimal(todec, "0") != 0){//减值准备不为零
            addGdzcEntry(con, cardid, "credit", "新增固定资产", todec, todecaccountid, credate, accountsetid, false);
        }

        //4. 新增固定资产
        String changetypeid = dbmodel.getItemValue(row, "changetypeid");
        // The credit side's account is chosen by addChangeEntry from the card's changetypeid.
        addChangeEntry(con, changetypeid, "credit", "新增固定资产", balance, credate, accountsetid);
	}

    /**
     * Marks this as the single-item variant, not summary.
     */
    protected boolean isSummary() {
        return false;
    }

	/**
	 * Sent back to the client as busiflag so it can tell that the reported result came from the
	 * add stage.
	 */
	protected String getBusiFlag(){
        return "add";
    }
}
