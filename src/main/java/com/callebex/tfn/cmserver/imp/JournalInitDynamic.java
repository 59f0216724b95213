/*
 * Posts approved opening-balance cash journal entries. onAfterCheck locks the approved journal
 * rows and checks each one against its cash account, rate, business date and amounts. It then
 * writes back local-currency debit and credit, the operator and an import flag. Unlike
 * CashJournalAddDynamic, it does no period or account-type check and writes no accounting year or
 * month. onBeforeCheck blocks the import once the cashier opening balances are closed.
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

 public class JournalInitDynamic extends DynamicBaseFaced {

  Category logger = Category.getInstance(JournalInitDynamic.class);
  private static JournalInitDynamic journalinitdynamic;
  /**
   * Returns one shared instance that is created on the first call and reused; the public
   * constructor still allows others.
   */
  public static JournalInitDynamic getInstance() {
  	if(journalinitdynamic==null) {
  		journalinitdynamic=new JournalInitDynamic();
  	}
    return journalinitdynamic;
  }//end : getInstance()

  public JournalInitDynamic() {
  }//end : JournalInitDynamic( )

  /**
   * 钩子方法：	 审核之后执行的事件
   */
  public void onAfterCheck(Connection con, String pkid, TUserinfo userinfo, HashMap<String,String> otherCondition)throws Exception{
  	  String accountsetid = userinfo.getAccountsetid();
  	  SqlSelect select=new SqlSelect("t_cm_journal");
  	  select.addSelectcolumn("*");
  	  select.where("journalid", pkid);
  	  // Asks for a row lock on the fetched rows, so they stay as read until each is updated below.
  	  select.setForupdate(true);
  	  DBTableModel dm=SqlExecHelper.doSelect(con,select);
  	  if(dm==null || dm.getRowCount()==0)
  	     return;
  	  String cashaccid = "";
  	  String exchangerate = "";
  	  String fmdebit = "";
  	  String fmcredit = "";
  	  String busidate = "";
  	  // Each row is checked and updated in turn; a failing row stops the loop after earlier rows
  	  // were already updated on the same connection.
  	  for(int i=0;i<dm.getRowCount();i++) {
  	  	  cashaccid = dm.getItemValue(i, "cashaccid");
  	      exchangerate = dm.getItemValue(i, "exchangerate");
  	  	  fmdebit = dm.getItemValue(i, "fmdebit");
  	  	  fmcredit = dm.getItemValue(i, "fmcredit");
  	  	  busidate = dm.getItemValue(i, "busidate");

  	  	  select=new SqlSelect("t_cm_cashacc");
  		  select.addSelectcolumn("*");
  		  select.where("cashaccid",cashaccid);
  	      select.where("accountsetid", userinfo.getAccountsetid());
  		  DBTableModel cashaccdm=SqlExecHelper.doSelect(con,select);
  		  // The cash account must exist in the user's account set; its currency decides the rate
  		  // used below.
  		  if(cashaccdm==null || cashaccdm.getRowCount()==0)
  	  	      throw new Exception("没有找到账户相关信息，导入失败！");
  		  String fmid=cashaccdm.getItemValue(0, "fmid");
  	  	 
  	     // This runs after the lookup, so an empty cashaccid reaches this message only if the
  	     // lookup finds a row.
  	     if(cashaccid.length()==0) 
  	  	 	 throw new Exception("账户为空，导入失败！");
  	  	 // An empty or zero rate is rejected for every currency.
  	  	 if(exchangerate.length()==0 || DecimalHelper.comparaDecimal(exchangerate,"0")==0) 
  	  	 	 throw new Exception("汇率为空，导入失败！");
  	  	 String curfmid=ForeignMoneyService.getCurFmid(con,accountsetid);
  	  	 // A negative rate is rejected only for foreign currencies; a local-currency row with rate
  	  	 // -2 passes, because its rate is replaced by 1 below.
  	  	 if(!fmid.equals(curfmid) && DecimalHelper.comparaDecimal(exchangerate,"0")<=0)
  	  	     throw new Exception("汇率小于0，导入失败！");
   	     // Rejects rates that Double.parseDouble cannot read, such as text with letters; the
   	     // parsed value itself is not used.
   	     try{
		    	Double.parseDouble(exchangerate);
  	     }catch(Exception e){
  	    	  throw new Exception("汇率必须是数字");
  		  }
  	     if(busidate.equals("0000-00-00") || busidate.length()<=0) 
  	         throw new Exception("业务日期为空，导入失败！");
  	  	 // Exactly one side must be nonzero: 0/0 fails here and 5/3 fails on the next check.
  	  	 if(DecimalHelper.comparaDecimal(fmdebit,"0")==0 && DecimalHelper.comparaDecimal(fmcredit,"0")==0)
  	  	     throw new Exception("借贷不能都为空，导入失败！");
  	  	 if(DecimalHelper.comparaDecimal(fmdebit,"0")!=0 && DecimalHelper.comparaDecimal(fmcredit,"0")!=0)
  	  	 	 throw new Exception("借贷不能都有值，导入失败！");
  	    
  	  	 String journalid = dm.getItemValue(i,"journalid");
  		 // With rate 1, local rows keep the foreign amount to two places: fmdebit 100 at rate 6.5
  		 // gives 100.00 for the local currency and 650.00 for a foreign one.
  		 if(fmid.equals(curfmid))
  			 exchangerate = "1";
  		 String debit = DecimalHelper.multi(fmdebit, exchangerate, 2);
  	     String credit = DecimalHelper.multi(fmcredit,exchangerate,2);
  		 String orderid = "";
  		 orderid = dm.getItemValue(i,"orderid");
  		 journalid = dm.getItemValue(i,"journalid");
 		 SqlUpdate update = new SqlUpdate();
 		 update.table = new SqlTable("t_cm_journal");
 		 // An empty orderid takes the journal id, so every posted row has an order key.
 		 if(orderid==null || orderid.length()==0)
 		    update.columnvalue("orderid",journalid,0);
        update.addColumnvalue(new SqlUpdateColumnvalue("inputmanid",userinfo.getOperatorid(),0));
        update.addColumnvalue(new SqlUpdateColumnvalue("credate",busidate,2));
 		update.addColumnvalue(new SqlUpdateColumnvalue("impcheck","1",0));
 		update.addColumnvalue(new SqlUpdateColumnvalue("debit",debit,0));
 		update.addColumnvalue(new SqlUpdateColumnvalue("credit",credit,0));
 		update.addColumnvalue(new SqlUpdateColumnvalue("fmid",fmid,0));
 		// For the local currency the stored rate is 1. The amounts were computed with the same rate.
 		if(fmid.equals(curfmid))
 			update.columnvalue("exchangerate","1",0);
        // Updates by the row's own journalid, which matches pkid for each fetched row.
        update.where("journalid",journalid);
        SqlapiFactory.getDefault().execUpdate(con,update); 
  	}//end:for
  }

  /** 用户在检查之前执行方法
   */
  public HashMap<String,String> onBeforeCheck(Connection con,DBTableModel datamodel,TUserinfo userinfo)throws Exception{
      String cmcheckout=CnglService.getCnglCheckout(con,userinfo.getAccountsetid());
      // Opening data can be imported only while the opening close flag is not "1".
      if(cmcheckout.equals("1") ) {
 		  throw new Exception("出纳管理已经期初结账，不能导入期初数据！"); 
 	  }
      // Returns null once the check passes; failure is signalled only by the exception.
      return null;
  }//end

}//end : JournalInitDynamic
