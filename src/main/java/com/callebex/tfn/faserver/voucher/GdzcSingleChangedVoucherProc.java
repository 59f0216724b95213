/*
 * Creates one voucher per fixed-asset change record listed as changed_0, changed_1, and so on in
 * the parameters. Each record is loaded and checked, then turned into entries: a four-line
 * clearing entry when clearflag is "1", otherwise up to three debit and credit pairs, one for each
 * nonzero adjustment. The voucher is saved, the change record is marked with the voucher id and
 * committed. A save that yields no id stops the loop with -1, with the change id in seqinfo.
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

/** 变动固定资产单笔生成凭证 */
public class GdzcSingleChangedVoucherProc extends VoucherProc {
	public GdzcSingleChangedVoucherProc(Connection con, String accountsetid) {
		super(con, accountsetid);
	}

	/**
	 * Mirrors GdzcSingleAddVoucherProc.genVoucher, but the loop reads change ids rather than card
	 * ids and marks t_fa_changed instead of t_fa_card.
	 */
	public int genVoucher(Connection con,String accyear, String accmonth, String credate, String vouchertypeid, TUserinfo userinfo, ParamCommand changedpc) throws Exception {
		appendTranscationmsg("开始执行固定资产变动凭证生成");

		String changeid = "";
		DBTableModel dbmodel = null;
		String voucherid = "";

		int cnt = 0;
		String clearflag = "";

		try{
			for(int i = 0; i < changedpc.getNvpairs().size(); i++){
				changeid = changedpc.getValue("changed_"+i);//这里存的变动id

				dbmodel = getChangedDbmodel(con, changeid);
				if(dbmodel == null || dbmodel.getRowCount() == 0) continue;

				int r = onCheckChanged(dbmodel);
				if(r != 0) continue;

				this.vouchermdm = VoucherGenHelper.getVoucherMasterDbmodel(credate, vouchertypeid, accyear, accmonth, userinfo);
				// internalind "12" marks a fixed-asset change, and voucheroriginid holds the
				// change id rather than a card id.
				this.vouchermdm.setItemValue(0, "internalind","12");//固定资产变动
				this.vouchermdm.setItemValue(0, "voucheroriginid", changeid);//固定资产变动id
				this.voucherddm = new VoucherEntryDbmodel();

				clearflag = dbmodel.getItemValue(0, "clearflag");
				// Only the exact value "1" selects clearing. Any other clearflag builds the
				// adjustment entries instead.
				if(clearflag.equals("1")){//清理
					addClearvalue(con, dbmodel, credate, userinfo.getAccountsetid());
				}else{
					// Each of the three builders returns early when its adjustment is zero. A
					// change with all three at zero therefore leaves the entry model empty and is
					// skipped below.
					addOriginalvalue(con, dbmodel, credate, userinfo.getAccountsetid());//原值变动
					addDeprevalue(con, dbmodel, credate, userinfo.getAccountsetid());//折旧变动
					addTodecvalue(con, dbmodel, credate, userinfo.getAccountsetid());//减值准备变动
				}

				if ((voucherddm == null) || (voucherddm.getRowCount() == 0)) {
					continue;
				}

				voucherid = onSaveVoucher(con, userinfo);

				if(voucherid == null || voucherid.length() == 0) {
					seqinfo = changeid;
					return -1;
				}

				//---------------- 更新固定资产的标记 -----------------
				appendTranscationmsg("开始更新卡片标记");
				SqlUpdate update = new SqlUpdate();
				update.table = new SqlTable("t_fa_changed");
				// Sets voucherflag to "1" and stores voucherid on the change row itself, not on
				// the card.
				update.columnvalue("voucherflag", "1", 0);//1已生成凭证
				update.columnvalue("voucherid", voucherid, 0);
				update.where("changeid", changeid);//保存变动id
				SqlapiFactory.getDefault().execUpdate(con, update);
				cnt++;
				con.commit();
			}
		}catch(Exception e){
			con.rollback();
			e.printStackTrace();
			logger.error(e);
			throw e;
		}finally{
			accountmap.clear();
			formoneymap.clear();
			// Unlike the add processor, this message is appended even when no voucher was
			// generated, for example with a count of 0.
			appendTranscationmsg("固定资产变动成功生成" + cnt + "张凭证！");
		}

		return 0;
	}

    /** 变动固定资产原值生成两条分录 */
    private void addOriginalvalue(Connection con, DBTableModel dbmodel, String credate, String accountsetid) throws Exception {
        // Example: an adjustment of 2000 gives a debit of 2000 to the card's asset account and a
        // credit of 2000 to the account chosen from changetypeid. The amount is passed through
        // unchanged, with no rounding or sign change here.
        int row = 0;
        String adjoriginalvalue = dbmodel.getItemValue(row, "adjoriginalvalue");//调整原值
        if(DecimalHelper.comparaDecimal(adjoriginalvalue, "0") == 0) return;
        
        String changeid = dbmodel.getItemValue(row, "changeid");

        //1. 固定资产
        String gdzcaccountid = dbmodel.getItemValue(row, "gdzcaccountid");
        addGdzcEntry(con, changeid, "debit", "原值变动", adjoriginalvalue, gdzcaccountid, credate, accountsetid, true);

        //2. 新增固定资产
        String changetypeid = dbmodel.getItemValue(row, "changetypeid");
        addChangeEntry(con, changetypeid, "credit", "原值变动", adjoriginalvalue, credate, accountsetid);
    }

    /** 变动固定资产折旧生成两条分录，可能只发生累计折旧的增减，不发生减值准备的增减 */
    private void addDeprevalue(Connection con, DBTableModel dbmodel, String credate, String accountsetid) throws Exception {
        // The debit account is not read from the record. It is left to addDepreEntry, while the
        // credit goes to the card's depreciation account for the same amount.
        int row = 0;
        String adjalreadyvalue = dbmodel.getItemValue(row, "adjalreadyvalue");//调整累计折旧
        if(DecimalHelper.comparaDecimal(adjalreadyvalue, "0") == 0) return;
        
        String changeid = dbmodel.getItemValue(row, "changeid");

        //1. 待清理财产
        addDepreEntry(con, changeid, "debit", "累计折旧变动", adjalreadyvalue, credate, accountsetid, true);

        //2. 累计折旧
        String depreaccountid = dbmodel.getItemValue(row, "depreaccountid");
        addGdzcEntry(con, changeid, "credit", "累计折旧变动", adjalreadyvalue, depreaccountid, credate, accountsetid, true);
    }

    /** 变动固定资产减值准备生成两条分录 */
    private void addTodecvalue(Connection con, DBTableModel dbmodel, String credate, String accountsetid) throws Exception {
        // Same pattern as addDeprevalue: a debit through addDepreEntry, then a credit to the
        // impairment account for the adjustment.
        int row = 0;
        String adjtodec = dbmodel.getItemValue(row, "adjtodec");//调整减值准备
        if(DecimalHelper.comparaDecimal(adjtodec, "0") == 0) return;
        
        String changeid = dbmodel.getItemValue(row, "changeid");

        //1. 待清理财产
        addDepreEntry(con, changeid, "debit", "减值准备变动", adjtodec, credate, accountsetid, true);
        
        //2. 减值准备
        String todecaccountid = dbmodel.getItemValue(row, "todecaccountid");
        addGdzcEntry(con, changeid, "credit", "减值准备变动", adjtodec, todecaccountid, credate, accountsetid, true);
    }

    /** 资产清理，处理四条分录 */
    private void addClearvalue(Connection con, DBTableModel dbmodel, String credate, String accountsetid) throws Exception {
        int row = 0;
        String adjoriginalvalue = dbmodel.getItemValue(row, "adjoriginalvalue");//调整原值
        String adjalreadyvalue = dbmodel.getItemValue(row, "adjalreadyvalue");//累计折旧
        String adjtodec = dbmodel.getItemValue(row, "adjtodec");//减值准备
        String changeid = dbmodel.getItemValue(row, "changeid");
        String changetypeid = dbmodel.getItemValue(row, "changetypeid");
        String gdzcaccountid = dbmodel.getItemValue(row, "gdzcaccountid");
        String depreaccountid = dbmodel.getItemValue(row, "depreaccountid");
        String todecaccountid = dbmodel.getItemValue(row, "todecaccountid");

        // The three adjustments are negated before use. Example: adjustments of -10000, -3000 and
        // -500 become 10000, 3000 and 500.
        adjoriginalvalue = DecimalHelper.sub("0", adjoriginalvalue, 2);
        adjalreadyvalue = DecimalHelper.sub("0", adjalreadyvalue, 2);
        adjtodec = DecimalHelper.sub("0", adjtodec, 2);

        // Using the example above, balance = 10000 - (3000 + 500) = 6500. The debits 6500 + 3000 +
        // 500 then equal the asset credit of 10000. Unlike the non-clearing path, there is no zero
        // check here, so zero amounts are still passed on as entries.
        String balance = DecimalHelper.sub(adjoriginalvalue,DecimalHelper.add(adjalreadyvalue,adjtodec,2),2);
		//1.1 待处理财产损溢
        addChangeEntry(con, changetypeid, "debit", "资产清理", balance, credate, accountsetid);

		//1.2 累计折旧
        addGdzcEntry(con, changeid, "debit", "资产清理", adjalreadyvalue, depreaccountid, credate, accountsetid, true);

		//1.3 减值准备
        addGdzcEntry(con, changeid, "debit", "资产清理", adjtodec, todecaccountid, credate, accountsetid, true);

		//1.4 固定资产
        addGdzcEntry(con, changeid, "credit", "资产清理", adjoriginalvalue, gdzcaccountid, credate, accountsetid, true);
    }

	/**
	 * Sent back as busiflag so the client can tell that the reported result came from the changed
	 * stage.
	 */
	protected String getBusiFlag(){
        return "changed";
    }

    /**
     * Marks this as the single-item variant, not summary.
     */
    protected boolean isSummary() {
        return false;
    }
}
