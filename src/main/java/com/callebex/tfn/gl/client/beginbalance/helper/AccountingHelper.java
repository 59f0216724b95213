/*
 * Adjusts and validates the detail grid of opening balances for one account. onSwitchTableColumn
 * hides columns of the held table control based on the account row's accounting flags and the
 * period and currency switches. removeEmptyRow drops a detail row that carries no dimension,
 * amount or business data. onCheckData checks every detail row before the user may move to another
 * account. Flags are read from the account row of a separate model, data rows come from the detail
 * model passed in, and the helper itself keeps only the table control given at construction.
 */
package com.callebex.tfn.gl.client.beginbalance.helper;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.manager.sysparam.SysparamManager;

import java.util.HashMap;

import javax.swing.JOptionPane;

/*
 内容          ：
  维护具体科目核算表,数据完整性的判断，判断数据是否为空
 */
public class AccountingHelper {

	/**
	 * Table control whose columns get removed; set only by the constructor and used only by
	 * onSwitchTableColumn.
	 */
	CEditTableRowindicate accountingtable = null;

	public AccountingHelper(CEditTableRowindicate accountingtable) {
		super();
		this.accountingtable = accountingtable;
	}

	/*
	 * 描述： 期初页面显示表内容
	 * @param isJan
	 * @param isCurruy
	 * @param isBusi 
	 * @param dm
	 * @param row 
	 */
	public void onSwitchTableColumn(boolean isJan, boolean isCurruy, boolean isBusi, DBTableModel dm, int row,boolean is606) {
		// 去掉number,direction
		String[] removecolumn = { "seqid", "accountid", "fmid", "direction",
				"accountsetid", "accyear", "accmonth", "numberaccounting",
				"uomid" };
		// 去掉fmid
		for (int i = 0; i < removecolumn.length; i++) {
			// These bookkeeping columns are hidden for every account, whatever the flags say.
			accountingtable.removeColumn(removecolumn[i]);
		}
		// 没有核算方式就不显示 1-为选中，0-显示为空列
		if (!isBusi) {
			// Without business accounting, the account identity, debit/credit and profit-loss
			// movement columns are hidden too, and busiaccounting is removed at the end.
			String[] removecolumn1={"accountname","accountcode","debit","credit","fmdebit","fmcredit", "debitqty", "creditqty","profitloss","fmprofitloss"};
			for (int i = 0; i < removecolumn1.length; i++) {
				accountingtable.removeColumn(removecolumn1[i]);
			}
		}

		// The three arrays are parallel: the flag column at index i governs the dimension whose
		// columns are ids[i] and names[i], so all three must keep the same order and length of 11.
		String[] accountings = { "deptaccounting", "companyaccounting",
				"manaccounting","projectaccounting","goodsaccounting",  "ext1flag",
				"ext2flag", "ext3flag", "ext4flag", "ext5flag",
				"ext6flag" };
		String[] ids = { "deptid", "companyid", "employeeid", "projectid", "goodsid",
				"ext1id", "ext2id", "ext3id", "ext4id", "ext5id",
				"ext6id" };
		String[] names = { "deptname", "companyname", "employeename", "projectname","goodsname",
				"extname1", "extname2", "extname3", "extname4",
				"extname5", "extname6" };
		String accounting;
		for (int i = 0; i < accountings.length; i++) {
			// Flags are read from the given row of dm, the account row, and the value must be
			// non-null for equals to work.
			accounting = dm.getItemValue(row, accountings[i]);
			// A flagged dimension keeps only its name column visible, while an unflagged one loses
			// both. For example, deptaccounting "0" hides deptid and deptname, but "1" hides only
			// deptid.
			if (!accounting.equals("1")) {
				accountingtable.removeColumn(ids[i]);
				accountingtable.removeColumn(names[i]);
			} else {
					accountingtable.removeColumn(ids[i]);
			}
		}
		// 数量核算是1时，显示数量列
		boolean isNumberaccounting=true;
		if(!dm.getItemValue(row, "numberaccounting").equals("1")){
			String[] numbercols={"endqty", "ytddebitqty", "ytdcreditqty", "beginqty"};
			for(int i=0;i<numbercols.length;i++){
				accountingtable.removeColumn(numbercols[i]);
			}
			isNumberaccounting=false;
		}
		// 损益类开关 是否显示损益栏位
		boolean isProfitflag=true;
		// is606 hides the profit-loss columns even when profitflag is "1", and isProfitflag then
		// stays false so later steps skip those columns.
		if(!dm.getItemValue(row, "profitflag").equals("1")||is606){
			String[] profitcols={"ytdprofitloss", "ytdfmprofitloss"};
			for(int i=0;i<profitcols.length;i++){
				accountingtable.removeColumn(profitcols[i]);
			}
			isProfitflag=false;
		}
		// 是期初时，显示判断条件:月份是1月,表示是期初
		if (isJan) {
			String[] ytdcols={"ytddebit",  "ytdcredit", "beginbalance"};
			String[] ytdqtycols={"ytddebitqty",  "ytdcreditqty", "beginqty"};
			String[] ytdplcols={"ytdprofitloss"};
			for(int i=0;i<ytdcols.length;i++){
				accountingtable.removeColumn(ytdcols[i]);
			}
			// Quantity and profit-loss year-to-date columns are removed here only if the earlier
			// steps left them in place.
			if(isNumberaccounting){
				for(int j=0;j<ytdqtycols.length;j++){
					accountingtable.removeColumn(ytdqtycols[j]);
				}
			}
			if(isProfitflag){
				for(int j=0;j<ytdplcols.length;j++){
					accountingtable.removeColumn(ytdplcols[j]);
				}
			}

		}
		// isCurruy时，去掉外币列
		if (isCurruy) {
			// Foreign-currency year-to-date and balance columns go when isCurruy is true;
			// ytdfmprofitloss is touched only if the profit step kept it.
			String[] fmcols={"ytdfmdebit", "ytdfmcredit", "fmbeginbalance", "fmendbalance"};
			for(int i=0;i<fmcols.length;i++){
				accountingtable.removeColumn(fmcols[i]);
			}
			String[] plfmcols={"ytdfmprofitloss"};
			if(isProfitflag){
				for(int i=0;i<plfmcols.length;i++){
					accountingtable.removeColumn(plfmcols[i]);
				}
			}
		} // 不是外币,只是期初时，去掉期初发生列
		else if (isJan) {
			// Otherwise, in January only the foreign opening and year-to-date movement columns go,
			// and fmendbalance stays.
			accountingtable.removeColumn("fmbeginbalance");
			accountingtable.removeColumn("ytdfmdebit");
			accountingtable.removeColumn("ytdfmcredit");
		}
		// 核算业务时
		if (!isBusi) {
			// 核算业务列
			accountingtable.removeColumn("busiaccounting");
		}
	}

	/**
	 * Returns 0 after removing row i from accountingdm and -1 when the row is kept. A row is
	 * removed if its status is already deleted, or if all its dimension ids are empty, all amount
	 * and quantity columns compare equal to zero and, when isBusi, it has neither a nonzero
	 * business date nor a business number.
	 */
	public int removeEmptyRow(DBTableModel accountingdm, int i,boolean isBusi) {
		// 已确定过的删除（行状态3）
		if(accountingdm.getdbStatus(i)==DBTableModel.STATUS_DELETED){
			accountingdm.removeRow(i);
			return 0;
		}
		String[] itemcols = { "deptid", "companyid", "employeeid",
		"projectid", "goodsid", "ext1id", "ext2id",
		"ext3id", "ext4id", "ext5id", "ext6id" };
		String[] moneycols={"ytdfmdebit", "ytddebit", "ytddebitqty",
		                    "ytdfmcredit", "ytdcredit","ytdcreditqty",
		                    "fmendbalance","endbalance","endqty",
		                    "ytdprofitloss", "ytdfmprofitloss", "fmbeginbalance", "beginbalance", "beginqty"
		};
		String value="";
		for(int j=0;j<itemcols.length;j++){
			value=accountingdm.getItemValue(i, itemcols[j]);
			// 有一项不为空，不删除
			if(value!=null&&value.length()>0) return -1;
		}
		// 金额项目不等于0
		for(int j=0;j<moneycols.length;j++){
			value=accountingdm.getItemValue(i, moneycols[j]);
			// 有一项不为零，不删除
			if(DecimalHelper.comparaDecimal(value, "0")!=0) return -1;
		}
		// 有核算业务
		if(isBusi){
			// 业务日期不为空
			value=accountingdm.getItemValue(i, "businessdate");
			if(value!=null&&value.length()>0){
				// Only the first ten characters are used, so a non-empty date must be at least
				// that long. Hyphens become zeros so the text compares as a number: "0000-00-00"
				// turns into "0000000000", equals zero and counts as empty.
				value=value.substring(0, 10);
				value=value.replace("-", "0");
				if(DecimalHelper.comparaDecimal(value, "0")>0)
					return -1;
			}
			// 业务编号不为空
			value=accountingdm.getItemValue(i, "businessno");
			if(value!=null&&value.length()>0)
				return -1;
		}
		// 项目为空，金额全为零
		accountingdm.removeRow(i);
		return 0;
	}
	

	/* 事件 切换科目
	 * 数据检查:是否有项目 
	 * 科目余额当前行 balancerow，具体科目当前列表accountingdm
	 * @param accountingdm
	 * @param balancedm
	 * @param balancerow
	 * @param isbusi ： 是否核算业务
	 * @return -1: 不切换， 0 切换科目
	 */
	public int onCheckData(DBTableModel accountingdm, DBTableModel balancedm, int balancerow,boolean isbusi) {
		// 核算标志列
		String[] accountings = { "deptaccounting", "companyaccounting",
				"manaccounting","projectaccounting","goodsaccounting",  "ext1flag",
				"ext2flag", "ext3flag", "ext4flag", "ext5flag",
				"ext6flag" };
		// 核算项id列
		String[] idscols = { "deptid", "companyid", "employeeid","projectid","goodsid",
				"ext1id", "ext2id", "ext3id", "ext4id", "ext5id",
				"ext6id" };
		StringBuffer message = new StringBuffer();
		// Maps each row's key to the first row index where it appeared, so duplicates can be
		// reported.
		HashMap<String, Integer> checkmap = new HashMap<String, Integer>();
		String checkkey="",itemflag="",itemid="",businessdate="",businessno="";
		// GL.07 set to "1" makes an empty business number an error. GL.29 and GL.38 not equal to
		// "1" turn on the zero-quantity and zero-amount warnings.
		String paramvalue=SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("GL.07");
		
		String sysParam29=SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("GL.29");
		String sysParam38=SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("GL.38");
		String numberaccounting="",endqty="",endbalance="",accountcode="";
		// Errors in message block the switch outright, while warnings in qtymsg only ask the user
		// for confirmation.
		StringBuffer qtymsg=new StringBuffer();
		for (int i = 0; i < accountingdm.getRowCount(); i++) {
			checkkey="";
			// 校验核算项
			for (int j = 0; j < accountings.length; j++) {
				// 核算标志列
				itemid="0";
				// Flags come from balancerow of balancedm, so every detail row is checked against
				// the same selected account.
				itemflag = balancedm.getItemValue(balancerow,accountings[j]);
				if (itemflag.equals("1")) {
					itemid=accountingdm.getItemValue(i, idscols[j]);				
					if(itemid==null||itemid.length()==0) {
						message.append("第"+(i+1)+"行数据，核算项目为空，不能确定保存！\n");	
					}
				}
				// Unflagged dimensions contribute "0". With only dept and project flagged and ids
				// 5 and 9, the key is 5:0:0:9:0:0:0:0:0:0:0:.
				checkkey+=itemid+":";
			}
			if (isbusi) {
				// 判断业务编号是否为空
				businessdate=accountingdm.getItemValue(i, "businessdate");
				if(businessdate!=null&&businessdate.length()>0){
					businessdate=businessdate.substring(0, 10);
					businessdate=businessdate.replace("-", "0");
					// Uses the same date normalisation as removeEmptyRow. A date that compares to
					// zero or below is reported as empty, while a null or empty date is not
					// reported.
					if(DecimalHelper.comparaDecimal(businessdate, "0")<=0)
						message.append("第"+(i+1)+"行 业务日期为空，不能确定保存！");	
				}
				businessno=accountingdm.getItemValue(i, "businessno");
				if((businessno==null||businessno.length()==0)&&paramvalue!=null&&paramvalue.equals("1")){
					message.append("第"+(i+1)+"行 业务编号为空，不能确定保存！");	
				}
				// Date and number join the key, so rows with equal dimensions but different
				// business data are not duplicates.
				checkkey+=":"+businessdate+":"+businessno;
			}
			// 判断项目关键字是否重复
			if(checkmap.containsKey(checkkey)){
				// Each later duplicate is reported against the first row with that key, not
				// against the previous duplicate.
				int firstRow=checkmap.get(checkkey);
				message.append("第"+(i+1)+"行 和 第"+(firstRow+1)+" 行 数据项重复，不能确定保存！\n");	
			}else checkmap.put(checkkey, i);
			// 判断是否是数量核算，有数量余额和金额余额的必须不为0提示，--科目是数量核算时
			numberaccounting=accountingdm.getItemValue(i, "numberaccounting");
			// The quantity-accounting flag is read per detail row, and each warning names that
			// row's accountcode.
			if(numberaccounting.equals("1")){
				accountcode=accountingdm.getItemValue(i, "accountcode");
				if(!sysParam29.equals("1")){
					endqty=accountingdm.getItemValue(i, "endqty");
					if(DecimalHelper.comparaDecimal(endqty, "0")==0){
						qtymsg.append("科目:"+accountcode+" 为数量核算，数量期初余额为0\n");
					}
				}
				if(!sysParam38.equals("1")){
					endbalance=accountingdm.getItemValue(i, "endbalance");
					if(DecimalHelper.comparaDecimal(endbalance, "0")==0){
						qtymsg.append("科目:"+accountcode+" 为数量核算，金额期初余额为0\n");
					}
				}
			}
		}
		checkmap.clear();

		// 提问是否数量为0时，继续
		int r;
		// The confirmation comes before errors are shown, so cancelling returns -1 without
		// displaying the collected errors.
		if(qtymsg.length()>0){
			// 是否继续？ 
			r = JOptionPane.showConfirmDialog(null, qtymsg+ "是否继续？","询问", JOptionPane.OK_CANCEL_OPTION);
			if(r != JOptionPane.OK_OPTION) return -1;
		}
		
		
		// 出错信息显示
		if (message.length() > 0) {
			// Any error returns -1, which keeps the current account selected.
			ErrorManager.showError(message.toString());
			return -1;
		}
		// 成功，可以切换科目行
		return 0;
	}

}
