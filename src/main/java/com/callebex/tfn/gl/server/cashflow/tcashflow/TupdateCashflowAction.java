/*
 * Reassigns the cash-flow item on t_gl_cashflow rows that are tied to voucher entries of one
 * account, as a single server action. process reads the query filters from the request's data
 * command and the target item and account from its parameter command. It then derives two sign
 * values from the direction and the item code. It builds one UPDATE whose EXISTS subquery limits
 * rows to matching voucher entries by account-code prefix, period or date range, currency, posting
 * state and an optional auxiliary dimension. The update is committed on success and rolled back on
 * any exception, with a +OK or -Error string written to the response.
 */
package com.callebex.tfn.gl.server.cashflow.tcashflow;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnMultivalue;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.TAccountService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class TupdateCashflowAction extends ServerAction {

  Category logger = Category.getInstance(this.getClass());

  //名称
  private static final String action_name = "GL:T型账户更新现金流量项目";
  /**
   *构造函数
   */
  public TupdateCashflowAction( ){
    super(action_name);    
  }
  
  /**
   * Returns 0 after a committed update and -1 after a rollback. The caller's connection is
   * committed or rolled back here, so any other uncommitted work on con goes with it. tablename
   * and svrevent are not read.
   */
  public int process(Connection con, TUserinfo userinfo, ClientRequest req, 
                     ServerResponse resp, String tablename, 
                     ServerEvent svrevent)
    throws Exception {
    // Command 1 carries the filter row (row 0) and command 2 carries the target parameters. The
    // casts throw ClassCastException if the client sends the commands in another order.
    DataCommand dc = (DataCommand) req.commandAt(1);
    DBTableModel condm = dc.getDbmodel();
    String byperiod = condm.getItemValue(0,"byperiod");
    String saccyear = condm.getItemValue(0,"saccyear");
    String saccmonth = condm.getItemValue(0,"saccmonth");
    String eaccyear = condm.getItemValue(0,"eaccyear");
    String eaccmonth = condm.getItemValue(0,"eaccmonth");
    String sdate = condm.getItemValue(0,"sdate");
    String edate = condm.getItemValue(0,"edate");
    String bydate = condm.getItemValue(0,"bydate");
    String fmid = condm.getItemValue(0,"fmid");
    String unrec = condm.getItemValue(0,"unrec");

    ParamCommand pc = (ParamCommand) req.commandAt(2);
    String toaccountid = pc.getValue("toaccountid");
    String dirc = pc.getValue("dirc");
    String cashflowid = pc.getValue("cashflowid");
    String cashflowcode = pc.getValue("cashflowcode");
    String slectcashflowid = pc.getValue("slectcashflowid");//选中的返回出去的现金流量项目
    String auxflag = pc.getValue("auxflag");
    String auxid = pc.getValue("auxid");
    String toaccountcode = pc.getValue("toaccountcode");


    TAccountInfo info = TAccountService.getAccountinfo(con, toaccountid);
    
    // comid is the account set's company currency. It is compared with fmid below, so no currency
    // filter is added when the chosen currency is the company one.
    String comid = ForeignMoneyService.getComFmid(con,userinfo.getAccountsetid());   
    // flag is the sign passed for foramount and amount. It is 1 when dirc is 2 and the code
    // segment after the first '.' starts with 01, or when dirc is not 2 and that segment does not;
    // otherwise it is -1. With no '.', indexOf gives -1, so the test starts at position 0.
    // Example: CI1.01.02 has '.' at 3, startsWith checks position 4 and finds 01, so dirc 2 gives
    // 1 and any other dirc gives -1.
    String flag="1";
    String attdirc = "1";
    if( dirc.equals("2")){
      if( cashflowcode != null && cashflowcode.startsWith("01", cashflowcode.indexOf(".")+1)){
        flag="1";
      }else{
        flag="-1";
      }
    }else{
      if( cashflowcode != null && cashflowcode.startsWith("01", cashflowcode.indexOf(".")+1)){
        flag="-1";
      }else{
        flag="1";
      }      
    }

// 现金方向会影响到性质方向，这里做一个处理

    String attflag ="0";
    if( info.isProfitlossflag()){//损益类
      if( cashflowcode !=null && (!cashflowcode.equals("")) && cashflowcode.indexOf("CI1")>=0){
        attflag ="0";
      }else{
        attflag ="1";
      }
    }else{
      if( cashflowcode !=null && (!cashflowcode.equals("")) && cashflowcode.indexOf("CI1")>=0){
        attflag ="1";
      }else{
        attflag ="0";
      }
    }
    // attdirc matters only when attflag is 1, and the 01 test is reversed between the two account
    // kinds. A profit-and-loss account gets -1 for a 01 segment and 1 otherwise. Any other account
    // gets 1 for 01 and -1 otherwise. For a profit-and-loss account with a null or empty code,
    // attdirc stays 1.
    if( attflag.equals("1")){
      if( info.isProfitlossflag()){//损益类
      if( cashflowcode !=null && (!cashflowcode.equals("")) && cashflowcode.indexOf("CI1")<0){
        if( cashflowcode.startsWith("01", cashflowcode.indexOf(".")+1)){
          attdirc = "-1";
        }else{
          attdirc = "1";
        }
      }
      }else{
        if( cashflowcode !=null && (!cashflowcode.equals("")) && cashflowcode.indexOf("CI1")>=0){
          if( cashflowcode.startsWith("01", cashflowcode.indexOf(".")+1)){
            attdirc = "1";
          }else{
            attdirc = "-1";
          }
        }
      }
    }

    // Matching rows take the selected item slectcashflowid, have foramount and amount set through
    // flag, and record attflag. The att amounts are written only when attflag is 1, so rows given
    // attflag 0 keep their previous att values.
    SqlUpdate su  =new SqlUpdate();
    su.table= new SqlTable("t_gl_cashflow");
    su.addColumnvalue( new SqlUpdateColumnvalue("cashflowid",slectcashflowid,0));
    su.addColumnvalue( new SqlUpdateColumnMultivalue("foramount",flag,0));
    su.addColumnvalue( new SqlUpdateColumnMultivalue("amount",flag,0));    
    if( attflag.equals("1")){
    // The value is the text foramount*1 or foramount*-1, so the att amounts come from the row's
    // own amount columns within the same statement.
    su.addColumnvalue( new SqlUpdateColumnvalue("attforamount","foramount*"+attdirc,5));
    su.addColumnvalue( new SqlUpdateColumnvalue("attamount","amount*"+attdirc,5));    
    }
    su.addColumnvalue( new SqlUpdateColumnvalue("attflag",attflag,0));    
    su.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
    su.where.addSubcond(new SqlWheresubcond("todirc","=",dirc,0));
    // The current-item filter is skipped for a blank id and for the NOCASH and NONEED markers. In
    // that case every row of the account set and direction that passes the EXISTS test is
    // reassigned.
    if( cashflowid!=null && (!cashflowid.equals(""))
        && (!cashflowid.equals("NOCASH"))
        && (!cashflowid.equals("NONEED")) ) {
      su.where.addSubcond(new SqlWheresubcond("cashflowid","=",cashflowid,0));
    }

    SqlWhereExistsub sub = new SqlWhereExistsub();
    SqlSelect subselect = new SqlSelect();
    subselect.table = new SqlTable("t_gl_voucherentry_v b");
    subselect.addSelectcolumn("1");
    // Links each t_gl_cashflow row to its voucher entry through tovoucherdtlid. The account test
    // is a prefix match, so codes that begin with toaccountcode are included too.
    subselect.where.addSubcond(new SqlWheresubcond("t_gl_cashflow.tovoucherdtlid","=","b.voucherentryid",9));
    subselect.where.addSubcond(new SqlWheresubcond("b.accountcode","like ",toaccountcode+"%",1));
    // Periods are compared as year*100+month on both sides. For example, year Y month 3 becomes
    // Y*100+3, and Y*100+12 still sorts before (Y+1)*100+1.
    if( byperiod.equals("1")){
      subselect.where.addSubcond(new SqlWheresubcond("b.accyear*100+b.accmonth",">=",
            DecimalHelper.add( DecimalHelper.multi(saccyear,"100",0),saccmonth,0),0));
      subselect.where.addSubcond(new SqlWheresubcond("b.accyear*100+b.accmonth","<=",
            DecimalHelper.add( DecimalHelper.multi(eaccyear,"100",0),eaccmonth,0),0));
    }
    if( bydate.equals("1")){
      subselect.where.addSubcond(new SqlWheresubcond("b.credate",">=",sdate,2));
      subselect.where.addSubcond(new SqlWheresubcond("b.credate","<=",edate,2));
    }
    if( !fmid.equals(comid)){
      subselect.where.addSubcond(new SqlWheresubcond("b.fmid","=",fmid,0));
    }
    // Unless unrec is 1, only posted entries count; nvl makes a null ispost count as unposted.
    if( !unrec.equals("1")){
      subselect.where.addSubcond(new SqlWheresubcond("nvl(b.ispost,0)","=","1",0));
    }
    // auxflag 1 to 5 selects which auxiliary column of the entry must equal auxid. A null, empty
    // or 0 auxflag adds no dimension filter.
    if( auxflag !=null && (!auxflag.equals("")) && (!auxflag.equals("0"))){
      String colname ="";
      if( auxflag.equals("1")){
        colname = "deptid";
      }else if( auxflag.equals("2")){
        colname = "companyid";
      }else if( auxflag.equals("3")){
        colname = "employeeid";
      }else if( auxflag.equals("4")){
        colname = "goodsid";
      }else if( auxflag.equals("5")){
        colname = "projectid";
      }else{
        logger.error("不支持此种核算类型");
      }
      subselect.where.addSubcond(new SqlWheresubcond("b."+colname,"=",auxid,0));
    }

 
    sub.setSubSelect(subselect);
    su.where.addExistsub(sub);
    



    // An exception from the update or the commit leads to a rollback, a logged error and an -Error
    // reply carrying the message. The exception is not rethrown.
    try{
      SqlapiFactory.getDefault().execUpdate(con, su);
      resp.addCommand(new StringCommand("+OK"));    
      con.commit();
      return 0;
    }catch(Exception e ){
      con.rollback();
      logger.error(e);
      resp.addCommand(new StringCommand("-Error:"+e.getMessage()));    
      return -1;
    }
  }

}
