/*
 * Validates and completes bank journal rows after an import saves them. onBeforeCheck stops the
 * import unless the cashier opening balances are closed and the login period is still open.
 * onAfterCheck then reloads the saved rows by journal id. It checks each row against its own
 * business-date period, its cash account and any opposite account, then writes back the period,
 * amounts, currency and import marks with one update per row. The first failing row throws, so
 * later rows are not processed.
 */
package com.callebex.tfn.cmserver.imp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.cmserver.common.BusidateCheckService;
import com.callebex.tfn.cmserver.common.CnglService;
import com.callebex.tfnserver.baseimpexp.dynamicclass.DynamicBaseFaced;
import com.callebex.tfnserver.common.ForeignMoneyService;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

public class BankJournalAddDynamic extends DynamicBaseFaced{

	Category logger = Category.getInstance(BankJournalAddDynamic.class);
	
	private static BankJournalAddDynamic bankjournaladddynamic;
	
    /**
     * Creates one shared instance on the first call and returns that same instance afterwards.
     */
    public static BankJournalAddDynamic getInstance() { 
    	if(bankjournaladddynamic == null){
    		bankjournaladddynamic = new BankJournalAddDynamic(); 
    	} 
    	return bankjournaladddynamic; 
	}
    
	@Override
	public void onAfterCheck(Connection con, String pkid, TUserinfo userinfo,
			HashMap<String,String> pair) throws Exception {
		// Rows of the saved journal, flagged for update. An unknown id returns quietly without any
		// checks.
		SqlSelect select = new SqlSelect("t_cm_journal");
		select.addSelectcolumn("*");
		select.where("journalid",pkid);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		if (dm==null || dm.getRowCount()==0){
			return;
		}
		String accountsetid = userinfo.getAccountsetid();
		// Business dates of the whole model are checked once, before the loop, with flag "0".
		BusidateCheckService.onCheckBusidate(con,dm,"0",accountsetid);
		String debit = "";
		String credit = "";
		String exchangerate ="";
		for (int i=0; i<dm.getRowCount(); i++){
			String cashaccid = dm.getItemValue(i, "cashaccid");
			String fmdebit = dm.getItemValue(i, "fmdebit");
			String fmcredit= dm.getItemValue(i, "fmcredit");
			String busidate = dm.getItemValue(i, "busidate");
			exchangerate= dm.getItemValue(i,"exchangerate");
			// Home-currency amounts at 2 decimals from the row's rate, e.g. credit 250.5 at rate
			// 7.1 gives 1778.55. These are replaced below when the cash account is in the local
			// currency.
			debit = DecimalHelper.multi(fmdebit, exchangerate, 2);
			credit = DecimalHelper.multi(fmcredit,exchangerate, 2);
			// The period is chosen by the row's own business date, not the login period. The same
			// period is written to accyear and accmonth below.
			String[] ym = BusidateCheckService.getPeriod(con, busidate, accountsetid);
			String accyear = ym[0];
			String accmonth= ym[1];
			String cmcheckout = CnglService.getCnglCheckout(con,accountsetid,accyear,accmonth);
			if (cmcheckout.equals("1")){
				throw new Exception("期间："+accyear+"-"+accmonth+" 出纳管理已经结账，不能导入！");
			}
			
			select= new SqlSelect("t_cm_cashacc");
			select.addSelectcolumn("*");
			select.where("cashaccid",cashaccid);
			// The lookup is scoped to the user's account set, so an account id from another set
			// counts as not found.
			select.where("accountsetid",userinfo.getAccountsetid());
			DBTableModel cashaccdm  = SqlExecHelper.doSelect(con,select);
			if (cashaccdm == null || cashaccdm.getRowCount()==0){
				throw new Exception("没有找到账户相关信息，导入失败！");
			}
			String fmid    = cashaccdm.getItemValue(0,"fmid");
			String acctype = cashaccdm.getItemValue(0,"acctype");
			String cashaccname = cashaccdm.getItemValue(0,"cashaccname");
			// Only cash accounts with acctype "2" may take bank journal rows.
			if(!acctype.equals("2")){
				throw new Exception("账户"+cashaccname+"对应的不是银行科目，导入失败！");
			}
			
			if (cashaccid.length()==0){
				throw new Exception("第"+(i+1)+"行的账户为空，导入失败！");
			}
			// A zero rate is rejected along with a blank one, because amounts are multiplied by
			// it.
			if (exchangerate.length()==0 || DecimalHelper.comparaDecimal(exchangerate, "0") ==0 ){
				throw new Exception("第"+(i+1)+"行的汇率为空，导入失败！");
			}
			if (busidate.equals("0000-00-00") || busidate.length() <= 0){
				throw new Exception("第"+(i+1)+"行的业务日期为空，导入失败！");
			}

			
            //禁止借贷方都不为空，或者都为空
			if(DecimalHelper.comparaDecimal(fmdebit, "0")==0 && DecimalHelper.comparaDecimal(fmcredit, "0")==0){
				throw new Exception("第"+(i+1)+"行借贷不能都为空，导入失败！");
			}
			if(DecimalHelper.comparaDecimal(fmdebit, "0")!=0 && DecimalHelper.comparaDecimal(fmcredit, "0")!=0){
				throw new Exception("第"+(i+1)+"行借贷不能都有值，导入失败！");
			}

			String accountid = dm.getItemValue(i,"accountid");
			String vfmid = dm.getItemValue(i,"vfmid");
			// With an opposite account, that account's currency must be the all-currency id or
			// the row's vfmid. The cash account's fmid is the one stored below.
			if (accountid.length()>0){
				select = new SqlSelect("t_gl_account");
				select.addSelectcolumn("fmid");
				select.where("accountid",accountid);
				select.where("accountsetid",accountsetid);
				DBTableModel accdm = SqlExecHelper.doSelect(con,select);
				if (accdm==null || accdm.getRowCount() == 0){
					throw new Exception("没有找到科目！");
				}
				String accfmid = accdm.getItemValue(0, "fmid");
				String allid = ForeignMoneyService.getAllFmid(con,accountsetid);
				if(!allid.equals(accfmid) && !accfmid.equals(vfmid)){
					throw new Exception("第"+(i+1)+"行对方科目币别与对方科目所对应的币别不符，导入失败！");					
				}
			}
			
			// When the cash account is in the local currency, the imported rate is ignored and the
			// amounts are the foreign figures at 2 decimals, e.g. 80.4 becomes 80.40.
			String curfmid = ForeignMoneyService.getCurFmid(con, accountsetid);
			if(fmid.equals(curfmid)){
				debit = DecimalHelper.multi(fmdebit, "1", 2);
				credit = DecimalHelper.multi(fmcredit, "1", 2);
			}
			String orderid = dm.getItemValue(i,"orderid");
			String journalid = dm.getItemValue(i,"journalid");
                        SqlUpdate update = new SqlUpdate();
                        update.table = new SqlTable("t_cm_journal");
                        // An empty orderid is filled with the row's own journal id.
                        if (orderid==null || orderid.length()==0){
                        	update.columnvalue("orderid",journalid,0);
                        }
                        update.addColumnvalue(new SqlUpdateColumnvalue("inputmanid",userinfo.getOperatorid(),0));
                		update.addColumnvalue(new SqlUpdateColumnvalue("credate",busidate,2));
                		update.addColumnvalue(new SqlUpdateColumnvalue("impcheck","1",0));
                		update.addColumnvalue(new SqlUpdateColumnvalue("debit",debit,0));
                		update.addColumnvalue(new SqlUpdateColumnvalue("credit",credit,0));                		
                		// The stored currency is the cash account's fmid, overwriting the value
                		// the row carried.
                		update.addColumnvalue(new SqlUpdateColumnvalue("fmid",fmid,0));
                        // For the local currency the stored rate becomes "1". Debit and
                        // credit were set above to the foreign amounts.
                        if(fmid.equals(curfmid)){
                        	update.columnvalue("exchangerate", "1", 0);
                        }
                		update.columnvalue("accyear",accyear, 0);
                		update.columnvalue("accmonth",accmonth, 0);
                		// Each row gets its own update, keyed by journal id, on the same
                		// connection as the select above.
                		update.where("journalid",journalid);
                        SqlapiFactory.getDefault().execUpdate(con, update);
				
		}		
		
	}
	
			
	@Override
	public HashMap<String, String> onBeforeCheck(Connection con,
			DBTableModel datamodel, TUserinfo userinfo) throws Exception {
		// The account-set flag must be exactly "1". An empty result from a missing account set
		// also stops the import.
		String cmcheckout = CnglService.getCnglCheckout(con,userinfo.getAccountsetid());
		if (!cmcheckout.equals("1")){
			throw new Exception("出纳管理期初尚未结账，不能保存业务数据！");
		}
		String accountsetid = userinfo.getAccountsetid();
		// Only the login period is checked here. onAfterCheck checks each row's business-date
		// period.
		String accyear = userinfo.getAccyear();
		String accmonth = userinfo.getAccmonth();
		cmcheckout = CnglService.getCnglCheckout(con,accountsetid,accyear,accmonth);
		if (cmcheckout.equals("1")){
			throw new Exception("期间："+accyear+"-"+accmonth+" 出纳管理已经结账，不能导入！");
		}
		return null;
	}
	
}
