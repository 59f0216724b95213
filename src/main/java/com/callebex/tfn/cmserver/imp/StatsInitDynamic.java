/*
 * Checks imported opening-balance cash-statistics rows and fills in derived columns. onBeforeCheck
 * runs first and blocks the whole import once the account set's checkout flag is set; onAfterCheck
 * then handles each stored row for the given statsid. For each row it loads the cash account to
 * get its currency, validates rate, date and debit/credit, and writes the local debit and credit,
 * the currency, the operator, the creation date and impcheck = 1. Every failure throws an
 * Exception whose message is shown to the user.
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
import com.callebex.tfn.cmserver.common.CnglService;
import com.callebex.tfnserver.baseimpexp.dynamicclass.DynamicBaseFaced;
import com.callebex.tfnserver.common.ForeignMoneyService;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

public class StatsInitDynamic extends DynamicBaseFaced {
    Category logger = Category.getInstance(StatsInitDynamic.class);
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static StatsInitDynamic statsinitdynamic = null;
    public static StatsInitDynamic getInstance(){
        if(statsinitdynamic == null ){
            statsinitdynamic = new StatsInitDynamic();
        }
        return  statsinitdynamic;
    }
    
    
	/**
     * 每行处理完后处理钩子函数
     * @param con
     * @param pkid -- skey的值
     * @param userinfo--当前操作员信息
     * @param pair -- 隐藏字段键值对
     * @throws Exception
     */
	public void onAfterCheck(Connection con, String pkid, TUserinfo userinfo, HashMap<String, String> pair) throws Exception {
		SqlSelect select = new SqlSelect("t_cm_stats");
        select.addSelectcolumn("*");
        select.where("statsid", pkid);
        // The row is read for update because it is rewritten at the end of the loop on the same
        // connection.
        select.setForupdate(true);

        DBTableModel dm = SqlExecHelper.doSelect(con,select);
        if (null == dm || dm.getRowCount() == 0) {
        	return ;
        }
        
        for(int i=0; i<dm.getRowCount(); i++){
        	String cashaccid = dm.getItemValue(i,"cashaccid");
        	
            //业务日期为空时导入失败
            String busidate = dm.getItemValue(i,"busidate");
            
            String exchangerate = dm.getItemValue(i,"exchangerate");
            String fmdebit = dm.getItemValue(i,"fmdebit");
            String fmcredit = dm.getItemValue(i,"fmcredit");
        	select = new SqlSelect("t_cm_cashacc");
            select.addSelectcolumn("*");
            select.where("cashaccid", cashaccid);
            select.where("accountsetid",userinfo.getAccountsetid());
            DBTableModel cashaccdm = SqlExecHelper.doSelect(con,select);//查询账户信息
            if (null == cashaccdm || cashaccdm.getRowCount() == 0) {
                throw new Exception("没有找到账户相关信息，导入失败！");
            }
            
            // The currency comes from the cash account, not the imported row, and is written back
            // to the row below.
            String fmid = cashaccdm.getItemValue(0,"fmid");

        	if (cashaccid.length() == 0) {
        		throw new Exception("账户为空，导入失败！");
        	}
        	
        	// A zero or empty rate is rejected for every currency, including the base currency
        	// whose stored rate is later forced to 1.
        	if (exchangerate.length() == 0 || DecimalHelper.comparaDecimal(exchangerate,"0")== 0) {
        		throw new Exception("汇率为空，导入失败！");
        	}
        	
        	//本位币以外的币种，汇率必须大于0。
        	String curfmid = ForeignMoneyService.getCurFmid(con,userinfo.getAccountsetid());
        	// Negative rates pass the previous check and are rejected here only for non-base
        	// currencies; for the base currency the imported rate is ignored and 1 is used.
        	if(!fmid.equals(curfmid) 
        	&& DecimalHelper.comparaDecimal(exchangerate, "0")<=0){
        		throw new Exception("汇率小于0，导入失败！");
        	}
        	
        	try{
            	Double.parseDouble(exchangerate);
            }catch(Exception e){
            	throw new Exception("汇率必须是数字");
            }
        	
            if (busidate.equals("0000-00-00") || busidate.length() <= 0) {
                throw new Exception("业务日期为空，导入失败！");
            }
//        	如果借贷方都没有值返回提示
        	if (DecimalHelper.comparaDecimal(fmdebit, "0")==0 && DecimalHelper.comparaDecimal(fmcredit, "0")==0) {
        			throw new Exception("借贷不能都为空，导入失败！");
        	}
//        	如果借贷方都有值返回提示
        	if (!(DecimalHelper.comparaDecimal(fmdebit, "0")==0 || DecimalHelper.comparaDecimal(fmcredit, "0")==0)) {
        			throw new Exception("借贷不能都有值，导入失败！");
        	}

        	String statsid= dm.getItemValue(i,"statsid");
            // Local amounts come from fmdebit and fmcredit combined with the rate through
            // DecimalHelper.multi with a scale argument of 2; using 1 for the base currency keeps
            // an imported rate from ever scaling it.
            String rate = fmid.equals(curfmid) ? "1" : exchangerate;
            String debit = DecimalHelper.multi(fmdebit, rate, 2);
            String credit = DecimalHelper.multi(fmcredit, rate, 2);
            SqlUpdate update = new SqlUpdate();
            update.table=new SqlTable("t_cm_stats");
            String orderid = dm.getItemValue(i, "orderid");
            // An empty order number falls back to the row's own statsid so every imported row gets
            // one.
            if( null == orderid || orderid.length() == 0){
                update.columnvalue("orderid", statsid, 0);
            } 
            update.addColumnvalue(new SqlUpdateColumnvalue("inputmanid", userinfo.getOperatorid(), 0));
            update.addColumnvalue(new SqlUpdateColumnvalue("credate", busidate, 2));
            update.addColumnvalue(new SqlUpdateColumnvalue("impcheck", "1", 0));
            update.addColumnvalue(new SqlUpdateColumnvalue("debit", debit, 0));
            update.addColumnvalue(new SqlUpdateColumnvalue("credit", credit, 0));
            update.addColumnvalue(new SqlUpdateColumnvalue("fmid", fmid, 0));
//          如果是本位币，设置汇率为1
            if(fmid.equals(curfmid)){
                update.columnvalue("exchangerate", "1", 0);
            }
            update.where("statsid", statsid);
            SqlapiFactory.getDefault().execUpdate(con, update);
        }
	}
	
	
	/**
     * 在导入检查之前的检查
     * @param con
     * @param datamodel--正在导入的表格数据
     * @param userinfo--当前操作员信息
     * @return null
     * @throws Exception
     */
    public HashMap<String, String>  onBeforeCheck(Connection con, DBTableModel datamodel,TUserinfo userinfo) throws Exception{
    	// A checkout flag of 1 closes the opening data for this account set, so the import stops
    	// before any row is checked; returning null supplies no key-value pairs.
    	String cmcheckout = CnglService.getCnglCheckout(con, userinfo.getAccountsetid());
    	if(cmcheckout.equals("1")){
            throw new Exception("出纳管理已经期初结账，不能导入期初数据！");
    	}
	    return null;
    }
}
