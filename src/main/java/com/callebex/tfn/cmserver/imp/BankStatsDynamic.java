/*
 * Completes imported bank statement rows after they are saved. onBeforeCheck refuses the import
 * while the cashier opening balances are marked unclosed. onAfterCheck reloads the rows by
 * statement id and validates each row's period, cash account, rate, date and amounts. It then
 * writes the derived period, home-currency amounts, currency and import marks back to that row.
 * The first failing row throws and stops the loop, leaving later rows as saved.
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

public class BankStatsDynamic extends DynamicBaseFaced{

	@Override
	public void onAfterCheck(Connection con, String pkid, TUserinfo userinfo,
			HashMap<String,String> map) throws Exception {
		// Flagged for update. If no rows come back there is nothing to check and the method
		// returns.
		SqlSelect select = new SqlSelect("t_cm_stats");
		select.addSelectcolumn("*");
		select.where("statsid",pkid);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		if (dm==null || dm.getRowCount()==0){
			return;
		}
		for (int i=0; i<dm.getRowCount(); i++){
			String cashaccid = dm.getItemValue(i, "cashaccid");
			String busidate = dm.getItemValue(i, "busidate");
			String exchangerate = dm.getItemValue(i, "exchangerate");
			String fmdebit  = dm.getItemValue(i, "fmdebit");
			String fmcredit = dm.getItemValue(i, "fmcredit");
			String initflag = dm.getItemValue(i, "initflag");
			// Runs inside the loop with the whole model and the current row's initflag, so the
			// full model is checked again for every row.
			BusidateCheckService.onCheckBusidate(con,dm,initflag,userinfo.getAccountsetid());
			// The period comes from the row's business date and is stored in accyear and accmonth
			// below.
			String[] ym = BusidateCheckService.getPeriod(con, busidate, userinfo.getAccountsetid());
			String accyear = ym[0];
			String accmonth= ym[1];
			String cmcheckout = CnglService.getCnglCheckout(con,userinfo.getAccountsetid(),accyear,accmonth);
			if (cmcheckout.equals("1")){
				throw new Exception("期间："+accyear+"-"+accmonth+" 出纳管理已经结账，不能导入！");
			}
			select= new SqlSelect("t_cm_cashacc");			
			select.addSelectcolumn("*");			
			select.where("cashaccid",cashaccid);			
			// Limited to the user's account set. An id unknown in this set throws here.
			select.where("accountsetid",userinfo.getAccountsetid());			
			DBTableModel cashaccdm  = SqlExecHelper.doSelect(con,select);			
			if (cashaccdm == null || cashaccdm.getRowCount()==0){			
				throw new Exception("没有找到账户相关信息，导入失败！");			
			}			
			// Only the currency is taken from the cash account; it decides the rate used below.
			String fmid    = cashaccdm.getItemValue(0,"fmid");
			if (cashaccid.length()==0){
				throw new Exception("第"+(i+1)+"行的账户为空，导入失败！");
			}
			// Zero rates are rejected as well as blank ones.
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
			String statsid = dm.getItemValue(i,"statsid");
			String orderid = dm.getItemValue(i,"orderid");
			// Computed after validation at 2 decimals, e.g. 100 × 6.5 gives 650.00; the local
			// currency at rate 1.
			String curfmid = ForeignMoneyService.getCurFmid(con, userinfo.getAccountsetid());
			String rate = fmid.equals(curfmid) ? "1" : exchangerate;
			String debit = DecimalHelper.multi(fmdebit, rate, 2);
			String credit = DecimalHelper.multi(fmcredit, rate, 2);
            SqlUpdate update = new SqlUpdate();
            update.table = new SqlTable("t_cm_stats");
            // An empty orderid takes the row's statement id.
            if (orderid==null || orderid.length()==0){
            	update.columnvalue("orderid",statsid,0);
            }
            update.addColumnvalue(new SqlUpdateColumnvalue("accyear",accyear,0));
            update.addColumnvalue(new SqlUpdateColumnvalue("accmonth",accmonth,0));
            update.addColumnvalue(new SqlUpdateColumnvalue("inputmanid",userinfo.getOperatorid(),0));
    		update.addColumnvalue(new SqlUpdateColumnvalue("credate",busidate,2));
    		update.addColumnvalue(new SqlUpdateColumnvalue("impcheck","1",0));
    		update.addColumnvalue(new SqlUpdateColumnvalue("debit",debit,0));
    		update.addColumnvalue(new SqlUpdateColumnvalue("credit",credit,0));
    		update.addColumnvalue(new SqlUpdateColumnvalue("fmid",fmid,0));
    		// For the local currency the stored rate becomes "1", the rate debit and credit were
    		// computed with.
    		if(fmid.equals(curfmid)){
            	update.columnvalue("exchangerate", "1", 0);
            }
    		// Each row gets one update, keyed by statsid, on the same connection as the select.
    		update.where("statsid",statsid);
            SqlapiFactory.getDefault().execUpdate(con, update);
		}
	}
	
	@Override
	public HashMap<String, String> onBeforeCheck(Connection con,
			DBTableModel datamodel, TUserinfo userinfo) throws Exception {
		String cmcheckout = CnglService.getCnglCheckout(con,userinfo.getAccountsetid());
		// Only an explicit "0" blocks the import. An empty result for a missing account set lets
		// it proceed, whereas the journal import requires "1".
		if (cmcheckout.equals("0")){
			throw new Exception("出纳管理期初未结账，不能导入新增的业务数据！");
		}
		return null;
	}
}
