/*
 * Posts approved cash journal entries. onAfterCheck locks the journal rows of the approved key and
 * checks each row against its cash account, its counter account's currency and the closing state
 * of its accounting period. It then writes back local-currency debit and credit, the period, the
 * operator and an import flag. onBeforeCheck runs earlier and refuses to save unless the cashier
 * opening balances are closed and the user's session period is still open. Both hooks report
 * failure only by throwing Exception with a user-facing message.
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

 public class CashJournalAddDynamic extends DynamicBaseFaced {

  Category logger = Category.getInstance(CashJournalAddDynamic.class);
  private static CashJournalAddDynamic cashjournaladddynamic;
  /**
   * Returns one shared instance that is created on the first call and reused afterwards; the
   * constructor is public, so other instances can still be made directly.
   */
  public static CashJournalAddDynamic getInstance() {
  	if(cashjournaladddynamic==null) {
  		cashjournaladddynamic=new CashJournalAddDynamic();
  	}
    return cashjournaladddynamic;
  }//end : getInstance()

  public CashJournalAddDynamic() {
  }//end : CashJournalAddDynamic( )

  /**
   * 钩子方法：	 审核之后执行的事件
   */
  public void onAfterCheck(Connection con, String pkid, TUserinfo userinfo, HashMap<String,String> otherCondition)throws Exception{
  	  SqlSelect select=new SqlSelect("t_cm_journal");
  	  select.addSelectcolumn("*");
  	  select.where("journalid", pkid);
  	  // Asks for a row lock on the fetched journal rows, so they stay as read here until the
  	  // update at the end of each loop pass.
  	  select.setForupdate(true);
  	  DBTableModel dm=SqlExecHelper.doSelect(con,select);
  	  // A key that matches no row is not an error; the hook simply returns.
  	  if(dm==null || dm.getRowCount()==0)
  	     return;
  	  String accountsetid = userinfo.getAccountsetid();
  	  // Checks the business dates of all fetched rows in one call, before the per-row loop starts.
  	  BusidateCheckService.onCheckBusidate(con,dm,"0",accountsetid);
  	  String cashaccid = "";
  	  String accountid = "";
  	  String debit = "";
  	  String credit = "";
  	  String exchangerate = "";
  	  String fmdebit = "";
  	  String fmcredit = "";
  	  String orderid = "";
  	  String vfmid = "";
  	  String busidate = "";
  	  // Rows are validated and updated one at a time, so an exception on a later row comes after
  	  // earlier rows were already updated on the same connection.
  	  for(int i=0;i<dm.getRowCount();i++) {
  	  	  cashaccid = dm.getItemValue(i, "cashaccid");
  	  	  fmdebit = dm.getItemValue(i, "fmdebit");
  	  	  fmcredit = dm.getItemValue(i, "fmcredit");
  	  	  busidate = dm.getItemValue(i, "busidate");
  	      exchangerate = dm.getItemValue(i, "exchangerate");
  	      // The amounts start as foreign amount times rate with scale 2, e.g. fmdebit 100 at rate
  	      // 6.5 gives debit 650.00. They are replaced below when the cash account uses the local
  	      // currency.
  	      debit =DecimalHelper.multi(fmdebit, exchangerate, 2);
  	      credit =DecimalHelper.multi(fmcredit, exchangerate, 2);
  	      // The period comes from the row's own business date, not from the session, so each row
  	      // is checked against the period its date falls in.
  	      String [] ym = BusidateCheckService.getPeriod(con, busidate, accountsetid);//通过业务日期取年月
  	  	  String accyear = ym[0];//会计年
  	  	  String accmonth = ym[1];//会计月
 		  String cmcheckout = CnglService.getCnglCheckout(con,accountsetid,accyear,accmonth);
	 	 // A period closing flag of "1" rejects the row and stops the loop.
	 	 if(cmcheckout.equals("1") ) {
	 	 	throw new Exception("期间："+accyear+"-"+accmonth+" 出纳管理已经结账，不能导入！");
	  	 }
  	  	 select=new SqlSelect("t_cm_cashacc");
  		 select.addSelectcolumn("*");
  		 select.where("cashaccid",cashaccid);
  	     select.where("accountsetid", userinfo.getAccountsetid());
  	     DBTableModel cashaccdm=SqlExecHelper.doSelect(con,select);
  	     if(cashaccdm==null || cashaccdm.getRowCount()==0)
  	         throw new Exception("没有找到账户相关信息，导入失败！");
  	     // The cash account's currency is the fmid written to the row.
  	     String fmid=cashaccdm.getItemValue(0, "fmid");
  	  	 String acctype=cashaccdm.getItemValue(0, "acctype");
  	   	 String cashaccname=cashaccdm.getItemValue(0, "cashaccname");
  	  	 // Only cash accounts of type "1" are accepted; the message names the account.
  	  	 if(!acctype.equals("1")) 
  	  	     throw new Exception("账户"+cashaccname+"对应的不是现金科目，导入失败！");
  	  	 // This check comes after the account lookup, so an empty cashaccid reaches this message
  	  	 // only if the lookup with an empty id finds a row.
  	  	 if(cashaccid.length()==0) 
  	  	 	 throw new Exception("第"+(i+1)+"行的账户为空，导入失败！");
  	  	 if(exchangerate.length()==0 || DecimalHelper.comparaDecimal(exchangerate,"0")==0) 
  	  	 	 throw new Exception("第"+(i+1)+"行的汇率为空，导入失败！");
  	     // An all-zero date and an empty string both count as missing.
  	     if(busidate.equals("0000-00-00") || busidate.length()<=0) 
  	         throw new Exception("第"+(i+1)+"行的业务日期为空，导入失败！");
  	  	 // Exactly one side must be nonzero: debit 0 with credit 0 fails here, and debit 5 with
  	  	 // credit 3 fails on the next check.
  	  	 if(DecimalHelper.comparaDecimal(fmdebit,"0")==0 && DecimalHelper.comparaDecimal(fmcredit,"0")==0)
  	  	     throw new Exception("第"+(i+1)+"行借贷不能都为空，导入失败！");
  	  	 if(DecimalHelper.comparaDecimal(fmdebit,"0")!=0 && DecimalHelper.comparaDecimal(fmcredit,"0")!=0)
  	  	 	 throw new Exception("第"+(i+1)+"行借贷不能都有值，导入失败！");
  	     accountid = dm.getItemValue(i,"accountid");
  	  	 vfmid = dm.getItemValue(i,"vfmid");
  	 	
  	  	//检查科目币别是否正确
  	  	 if(accountid.length()>0){
  	  		 select=new SqlSelect("t_gl_account");
  	    	 select.addSelectcolumn("fmid");
  		 	  select.where("accountid",accountid);
  			  select.where("accountsetid",accountsetid);
  			  DBTableModel accdm=SqlExecHelper.doSelect(con,select);
  			  if(accdm==null || accdm.getRowCount()==0)
  		 			throw new Exception("没有找到科目！");
  			   // The account's currency must be either the all-currencies id or the row's vfmid.
  			   String accfmid=accdm.getItemValue(0, "fmid");
  	  		 	 String allid=ForeignMoneyService.getAllFmid(con, accountsetid);
  	  	  	    //科目币别既不是所有币别、也与对方币别不同时报错
  	  	  	 	if(!allid.equals(accfmid) && !accfmid.equals(vfmid))
  	  	  	 	 	throw new Exception("第"+(i+1)+"行对方科目币别与对方科目所对应的币别不符，导入失败！");
  	  	 }
  	  	 String curfmid=ForeignMoneyService.getCurFmid(con,accountsetid);
  	  	 // For a local-currency cash account the rate is ignored: fmdebit 100 at rate 6.5 gives
  	  	 // debit 100.00, not 650.00.
  	  	 if(fmid.equals(curfmid)){
  	  	 	 debit=DecimalHelper.multi(fmdebit, "1", 2);
  	  	 	 credit=DecimalHelper.multi(fmcredit, "1", 2);
  	  	 }

  	    orderid = dm.getItemValue(i,"orderid");
  	    String journalid = dm.getItemValue(i,"journalid");
 		SqlUpdate update = new SqlUpdate();
 		update.table = new SqlTable("t_cm_journal");
 		// An empty orderid takes the journal id, so every posted row ends up with an order key.
 		if(orderid==null || orderid.length()==0)
 		    update.columnvalue("orderid",journalid,0);
 		update.addColumnvalue(new SqlUpdateColumnvalue("inputmanid",userinfo.getOperatorid(),0));
        // credate takes the business date and is the only column here written with type code 2;
        // the others use 0.
        update.addColumnvalue(new SqlUpdateColumnvalue("credate",busidate,2));
 		update.addColumnvalue(new SqlUpdateColumnvalue("impcheck","1",0));
 		update.addColumnvalue(new SqlUpdateColumnvalue("debit",debit,0));
 		update.addColumnvalue(new SqlUpdateColumnvalue("credit",credit,0));
 		update.addColumnvalue(new SqlUpdateColumnvalue("fmid",fmid,0));
 		// For the local currency the stored rate becomes 1. Debit and credit were set above to the
 		// foreign amounts.
 		if(fmid.equals(curfmid))
 			update.columnvalue("exchangerate","1",0);
 		// The year and month written are the ones derived from this row's busidate above.
 		update.addColumnvalue(new SqlUpdateColumnvalue("accyear",accyear,0));
 		update.addColumnvalue(new SqlUpdateColumnvalue("accmonth",accmonth,0));
 		// Updates by the row's own journalid, which matches pkid for each row fetched above.
 		update.where("journalid",journalid);
        SqlapiFactory.getDefault().execUpdate(con,update); 
  	  }
  }

  /** 用户在检查之前执行方法
   */
  public HashMap<String,String> onBeforeCheck(Connection con,DBTableModel datamodel,TUserinfo userinfo)throws Exception{

      // The two-argument call gives the opening close flag; saving needs it to be "1", the reverse
      // of what JournalInitDynamic requires for importing opening data.
      String cmcheckout=CnglService.getCnglCheckout(con,userinfo.getAccountsetid());
      if(!cmcheckout.equals("1") ) {
 		  throw new Exception("出纳管理期初尚未结账，不能保存业务数据！");  
 	  }

 	  String accountsetid = userinfo.getAccountsetid();
 	  String accyear = userinfo.getAccyear();
 	  String accmonth = userinfo.getAccmonth();
 	  // The period from the user's session must also be open, i.e. its flag must not be "1".
 	  cmcheckout = CnglService.getCnglCheckout(con,accountsetid,accyear,accmonth);
 	  if(cmcheckout.equals("1") ) {
 	 	throw new Exception("期间："+accyear+"-"+accmonth+" 出纳管理已经结账，不能保存！");  
  	  }
      // Returns null once both checks pass; failure is signalled only by the exceptions above.
      return null;
  }//end

}//end : CashJournalAddDynamic
