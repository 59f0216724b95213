/*
 * Splits each voucher's profit-flagged entries across the opposite-side entries of the same
 * voucher, and records each share as a row of a cash flow model. Splitentry groups the entry rows
 * by voucherid and walks each group. Each profit-flagged entry hands its amount out to counterpart
 * entries until the amount is used up. getdirc decides each entry's side, and Gencashdata appends
 * one result row per share. Each counterpart's splitamount grows in the entry model as shares are
 * taken, so later entries of the voucher see only what is left; the result model lives as long as
 * the instance, so repeated calls add to it.
 */
package com.callebex.tfn.gl.server.cashflow.attflowaccount;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.server.cashflow.tcashflow.TcashflowSpitModel;
import com.callebex.tfnserver.common.ForeignMoneyService;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

public class AttflowAccountSplit {
	Category logger = Category.getInstance(AttflowAccountSplit.class);
	/**
	 * Source rows, read by column name. Each row's splitamount column is overwritten in place as
	 * shares are taken from it.
	 */
	private DBTableModel entrydm = null;
	TUserinfo userinfo = null;
	/**
	 * Output model that Gencashdata fills and Splitentry returns. It is created once per instance.
	 */
	TcashflowSpitModel cashdm = null;
	/**
	 * Used here only for exchange rate lookups.
	 */
	Connection con = null;

	public AttflowAccountSplit(DBTableModel entrydm, TUserinfo userinfo,
			Connection con) {
		this.entrydm = entrydm;
		this.userinfo = userinfo;
		this.con=con;
		this.cashdm = new TcashflowSpitModel();
	}

	/**
	 * Returns null when there are no entry rows. Otherwise it returns the output model, which
	 * holds no rows if no voucher mixes profit-flagged and other entries.
	 */
	protected DBTableModel Splitentry() {
		Map<String, String> voucheridmap = new HashMap<String, String>();
		if (entrydm == null || entrydm.getRowCount() == 0) {
			return null;
		}

		int count = entrydm.getRowCount();

		String accountsetid = this.userinfo.getAccountsetid();
		voucheridmap.clear();
		String[] index = new String[] { "voucherid" };
		// The voucherid index lets searchByindex return every row position of one voucher in a
		// single call.
		entrydm.createIndex(index);
		for (int i = 0; i < count; i++) {// 找出对应凭证
			String voucherid = entrydm.getItemValue(i, "voucherid");
			// 把已处理过的凭证ID放入MAP里面作为一个标志，避免重复处理
			if (voucheridmap.size() > 0 && voucheridmap.containsKey(voucherid)) {
				continue;
			}
			voucheridmap.put(voucherid, "");
			int[] frt = entrydm.searchByindex(new String[] { voucherid });
			int length = frt.length;
			if (frt == null || length <= 0) {
				continue;
			}
			
			for (int j = 0; j < length; j++) {// 获取每笔凭证的每一笔会计分录
				String voucherentryid = entrydm.getItemValue(frt[j],
						"voucherentryid");
				String accountid = entrydm.getItemValue(frt[j], "accountid");
				String debit = entrydm.getItemValue(frt[j], "debit");
				String credit = entrydm.getItemValue(frt[j], "credit");
				String profitflag = entrydm.getItemValue(frt[j], "profitflag");
				String accyear = entrydm.getItemValue(frt[j], "accyear");
				String accmonth = entrydm.getItemValue(frt[j], "accmonth");
				String amount = "0";
				String cashsplitamount = "0";// 现金流量已经分配的金额
				// 区分借贷方
				int dirc = getdirc(credit, debit);
				// A nonzero credit wins over a debit, and an entry with neither is skipped.
				if (dirc == 1) {
					amount = debit;
				} else if (dirc == 2) {
					amount = credit;
				} else {
					this.logger.error("查找凭证分录方向错误1");
					continue;
				}
				// The count is the same for every entry of the voucher. If all or none of its
				// entries are flagged, there is no opposite group to split into, so the break
				// leaves this voucher for the next voucherid.
				int pronum = 0;
				for (int k = 0; k < length; k++) {
					String tmpprofitflag = entrydm.getItemValue(frt[k], "profitflag");
					if (tmpprofitflag.equals("1")) {
						pronum++;
					}
				}
				if(pronum==0||pronum==length){
					//如果没有损益也没有利润类则不需要进行现金流量分配
					break;
				}
				if (profitflag.equals("1")) {// 如果是损益或利润类的，就要找出对应的资产負债类分录分，并给清理标志
					if (dirc == 1) {// 借方
						// A debit entry scans its counterparts from the first row, and a credit
						// entry scans from the last row. The two sides therefore fill counterparts
						// in opposite orders.
						for (int m = 0; m < length; m++) {
							// 分摊的数值控制
							String cashsub = DecimalHelper.sub(amount, cashsplitamount, 2);
							// Stops once this entry's amount is fully handed out.
							if(DecimalHelper.comparaDecimal(cashsub, "0")==0){
								break;
							}
							String curvoucherentryid = entrydm.getItemValue(
									frt[m], "voucherentryid");
							String curdebit = entrydm.getItemValue(frt[m],
									"debit");
							String curcredit = entrydm.getItemValue(frt[m],
									"credit");
							String curfmid = entrydm
									.getItemValue(frt[m], "fmid");
							String splitamount = entrydm.getItemValue(frt[m],
									"splitamount");
							String cashflag = entrydm.getItemValue(frt[m], "cashflag");
							// Counterparts with cashflag 1, 2 or 3 take no share.
							if(cashflag.equals("1")||cashflag.equals("2")||cashflag.equals("3")){//标志获名为现金流量一过的
								continue;
							}
							int curdirc = getdirc(curcredit, curdebit);
							String curamount="0";
							// Only other entries on the opposite side can take a share.
							if ((!curvoucherentryid.equals(voucherentryid)) && (dirc != curdirc)) {
								if(curdirc==1){
									curamount=curdebit;
								}else{
									if(curdirc==2){
										curamount=curcredit;
									}else{
										this.logger.error("查找凭证分录方向错误2");
										continue;
									}
								}
								// sub is the counterpart's part not yet claimed by earlier
								// entries; a fully claimed counterpart is passed over.
								String sub=DecimalHelper.sub(curamount, splitamount, 2);
								if(DecimalHelper.comparaDecimal(sub, "0")!=0){
									// The share is the smaller of the remaining amount and the
									// counterpart's free part. For example, a credit of 100
									// meeting unclaimed debits of 70 then 60 gives 70 to the first
									// and 30 to the second. The second is left with splitamount 30
									// and 30 still free.
									if(DecimalHelper.comparaDecimal(cashsub, sub)>=0){
										entrydm.setItemValue(frt[m], "splitamount", DecimalHelper.add(splitamount, sub, 2));
										cashsplitamount=DecimalHelper.add(cashsplitamount, sub, 2);
										//生成现金流量待分配数据
										Gencashdata(voucherid,accountid,voucherentryid,curvoucherentryid,curfmid,sub,accyear,accmonth,accountsetid,curdirc);
									}else{
										entrydm.setItemValue(frt[m], "splitamount", DecimalHelper.add(splitamount, cashsub, 2));
										cashsplitamount=DecimalHelper.add(cashsplitamount, cashsub, 2);
										//生成现金流量待分配数据
										Gencashdata(voucherid,accountid,voucherentryid,curvoucherentryid,curfmid,cashsub,accyear,accmonth,accountsetid,curdirc);
									}
								}
							}
						}
					} else {// 贷方
						// Same steps as the debit branch, walking the rows backward.
						for (int m = length - 1; m >= 0; m--) {
							// 分摊的数值控制，分摊到每笔后先计算分到的数值同当前所有损益分录的差值，再判断
							String cashsub = DecimalHelper.sub(amount, cashsplitamount, 2);
							if(DecimalHelper.comparaDecimal(cashsub, "0")==0){
								break;
							}
							String curvoucherentryid = entrydm.getItemValue(
									frt[m], "voucherentryid");
							String curdebit = entrydm.getItemValue(frt[m],
									"debit");
							String curcredit = entrydm.getItemValue(frt[m],
									"credit");
							String curfmid = entrydm
									.getItemValue(frt[m], "fmid");
							String splitamount = entrydm.getItemValue(frt[m],
									"splitamount");
							String cashflag = entrydm.getItemValue(frt[m], "cashflag");
							if(cashflag.equals("1")||cashflag.equals("2")||cashflag.equals("3")){//标志获名为现金流量一过的
								continue;
							}
							int curdirc = getdirc(curcredit, curdebit);
							String curamount="0";
							if ((!curvoucherentryid.equals(voucherentryid)) && (dirc != curdirc)) {
								if(curdirc==1){
									curamount=curdebit;
								}else{
									if(curdirc==2){
										curamount=curcredit;
									}else{
										this.logger.error("查找凭证分录方向错误2");
										continue;
									}
								}
								String sub=DecimalHelper.sub(curamount, splitamount, 2);
								if(DecimalHelper.comparaDecimal(sub, "0")!=0){
									if(DecimalHelper.comparaDecimal(cashsub, sub)>=0){
										entrydm.setItemValue(frt[m], "splitamount", DecimalHelper.add(splitamount, sub, 2));
										cashsplitamount=DecimalHelper.add(cashsplitamount, sub, 2);
										//生成现金流量待分配数据
										Gencashdata(voucherid,accountid,voucherentryid,curvoucherentryid,curfmid,sub,accyear,accmonth,accountsetid,curdirc);
									}else{
										entrydm.setItemValue(frt[m], "splitamount", DecimalHelper.add(splitamount, cashsub, 2));
										cashsplitamount=DecimalHelper.add(cashsplitamount, cashsub, 2);
										//生成现金流量待分配数据
										Gencashdata(voucherid,accountid,voucherentryid,curvoucherentryid,curfmid,cashsub,accyear,accmonth,accountsetid,curdirc);
									}
								}
							}
						}
					}
				} else {// 如果非损益类或利润类分录就不做处理
					continue;
				}
			}
		}
		return this.cashdm;
	}

	/**
	 * Appends one share row. Its fmid comes from the counterpart entry, and voucherentryid names
	 * the entry being split.
	 */
	protected void Gencashdata(String voucherid, String accountid, String voucherentryid, String curvoucherentryid, 
			String fmid,String amount, String accyear, String accmonth, String accountsetid, int curdirc) {
		int count=cashdm.getRowCount();
		cashdm.appendRow();
		//通过分录表里面取得对应科目的利润类分录的币别和对应汇率
		String exchange=null;
		try {
			exchange = ForeignMoneyService.getExchange(con,fmid);
		} catch (Exception e) {
			logger.error("取币别对应汇率错误");
			e.printStackTrace();
		}
		// A failed lookup, or a null, empty or "0" rate, falls back to 1. The foreign amount then
		// equals the amount, and the division below never divides by zero.
		if(exchange==null||exchange.equals("0")||exchange.equals("")){
			logger.error("取币别对应汇率错误");
			exchange="1";
		}
		// The foreign amount is the amount divided by the rate at two decimals; for example, 30 at
		// rate 2 gives 15.00.
		String foramount=DecimalHelper.divide(amount,exchange, 2);

		cashdm.setItemValue(count, "VOUCHERID", voucherid);
		cashdm.setItemValue(count, "ACCOUNTID", accountid);
		cashdm.setItemValue(count, "TOVOUCHERDTLID", curvoucherentryid);
		cashdm.setItemValue(count, "FMID", fmid);
		
		// Shares taken from debit counterparts are stored negative, and those from credit
		// counterparts positive. For example, 30 against a debit counterpart at rate 2 becomes -30
		// and -15.
		if(curdirc==1){
			amount=DecimalHelper.multi(amount, "-1", 2);
			foramount=DecimalHelper.multi(foramount, "-1", 2);
		}else{
			amount=DecimalHelper.multi(amount, "1", 2);
			foramount=DecimalHelper.multi(foramount, "1", 2);
		}
		
		cashdm.setItemValue(count, "attamount", amount);
		cashdm.setItemValue(count, "attforamount", foramount);
		cashdm.setItemValue(count, "ACCOUNTSETID", accountsetid);
		cashdm.setItemValue(count, "VOUCHERDTLID", voucherentryid);
		cashdm.setItemValue(count, "ACCYEAR", accyear);
		cashdm.setItemValue(count, "accmonth", accmonth);
		// todirc keeps the counterpart's side, 1 for debit and 2 for credit, and attflag 1 marks
		// the row as produced here.
		cashdm.setItemValue(count, "todirc", String.valueOf(curdirc));
		cashdm.setItemValue(count, "attflag", "1");
	}

	/**
	 * Returns 2 for credit, 1 for debit and 0 when neither is set. Only null, "" and "0" count as
	 * empty, so "0.00" counts as a set amount. Credit is tested first, so a row with both set is
	 * treated as credit.
	 */
	protected int getdirc(String credit, String debit) {
		int flag = 0;
		if (credit != null && !credit.equals("") && !credit.equals("0")) {
			flag = 2;
		} else if (debit != null && !debit.equals("") && !debit.equals("0")) {
			flag = 1;
		} else {
			this.logger.error("查找凭证分录方向错误");
			flag = 0;
		}
		return flag;
	}
}
