/*
 * Handles the general ledger's opening close and period-end close requests asynchronously. process
 * dispatches on the command text. Each handler allocates a transaction id, starts a worker thread
 * with the request parameters and answers at once with that id. The worker opens its own
 * connection, runs the closing or reopening procedure, and commits or rolls back. In its finally
 * block it hands the +OK or -Error response to TransactionManager under the same id and closes the
 * connection. Commands other than the two names add no response command and return 0.
 */
package com.callebex.tfn.gl.server.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.checkout.proc.CheckoutInitProc;
import com.callebex.tfn.gl.server.checkout.proc.CheckoutProc;

import java.sql.Connection;

/**
 * <p>处理初结操作</p>
 * <p>处理期末结账操作</p>
 * <p>Title: 总账操作处理类</p>
 * <p>Description: 总账操作处理类</p>
 */

public class CheckOutDbprocess extends RequestProcessorAdapter {

  /**
   * These strings must match the client's command text exactly, because process compares them with
   * equals.
   */
  private String COMMAND_GLINIT_CLOSE = "GL:总账期初结账";
  private String COMMAND_GL_CLOSE = "GL:总账期末结账";

  public CheckOutDbprocess() {
  }

 public int process( TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
    String cmd = req.getCommand();
    if( cmd.equals(this.COMMAND_GLINIT_CLOSE)){
      onGlInitCheckout(req, resp);
    }
    else  if( cmd.equals(this.COMMAND_GL_CLOSE)){
      onGlCheckout( req, resp,userinfo);
    }



    return 0;
 }


  /**
   * 初始结账
   * @param req ClientRequest
   * @param resp ServerResponse
   */
  private void onGlInitCheckout(ClientRequest req, ServerResponse resp) {
    // Only accountsetid and isstart are read here; the worker takes the period from the account
    // set row.
    ParamCommand pcmd = (ParamCommand) req.commandAt(1);
    String accountsetid = pcmd.getValue("accountsetid");
    String isstart = pcmd.getValue("isstart");
    try{
      // The id is allocated before the thread starts so the reply can carry it. If anything in
      // this block throws, an -Error reply is sent in place of the id.
      int transactionid = TransactionManager.getInstance( ).allowTransactionid();
      InitCheckoutThread t = new InitCheckoutThread(accountsetid,isstart, transactionid);
      t.start();
      ServerResponse.respTranscation(resp,transactionid);
    }catch( Exception e){
      logger.error("error",e);
      resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
    }
  } 

  /**
   * 期未结账
   * @param req ClientRequest
   * @param resp ServerResponse
   * @param userinfo TUserinfo
   */
  private void onGlCheckout(ClientRequest req, ServerResponse resp,TUserinfo userinfo) {
    ParamCommand pcmd = (ParamCommand) req.commandAt(1);
    String accountsetid = pcmd.getValue("accountsetid");
    String accyear= pcmd.getValue("accyear");
    String accmonth = pcmd.getValue("accmonth");
    // A close value of 1 runs the period-end close; any other value reopens the given year and
    // month.
    String closeflag = pcmd.getValue("close");

    try{
        //建立一次会话
        int transactionid = TransactionManager.getInstance( ).allowTransactionid();
        //启一个独立的线程来处理业务逻辑,回传事务ID
        GlCheckoutThread t = new GlCheckoutThread(accountsetid,accyear,accmonth,closeflag,userinfo,transactionid);
        t.start();
        ServerResponse.respTranscation(resp,transactionid);
     }catch( Exception e){
      logger.error("error",e);
      resp.addCommand(new StringCommand("-Error:"+e.getMessage()));

    }
  } 

//让期末结账放在单独的线程中
  class GlCheckoutThread  extends Thread {
    int transactionid =0;
    String accountsetid = "";
    String accyear="";
    String accmonth="";
    String closeflag="";
    TUserinfo userinfo = null;

    /**
     *
     * @param accountsetid String
     * @param accyear String
     * @param accmonth String
     * @param closeflag String
     * @param userinfo TUserinfo
     * @param transactionid int
     */
    public GlCheckoutThread(String accountsetid, String accyear, String accmonth,
                                      String closeflag,TUserinfo userinfo,int transactionid) {
      this.accountsetid = accountsetid;
      this.accyear = accyear;
      this.accmonth = accmonth;
      this.closeflag = closeflag;
      this.userinfo = userinfo;
      this.transactionid = transactionid;
    }

    /**
     * The work runs on its own connection, so its commit or rollback is separate from the request
     * thread. setFinished sits in finally, so the waiting side receives a response on both success
     * and failure.
     */
    public void run(){
      ServerResponse resp = new ServerResponse();
      Connection con = null;
      try{
      //打开数据库连接，并控制事务
      con = getConnection();
      CheckoutProc proc = new CheckoutProc();
      //设置transactionid
      proc.setTransactionid(transactionid);

      // closeflag 1 calls onGlCheckout; any other value calls unGlCheckout for the same account
      // set, year and month.
      if( closeflag.equals("1")){
        proc.onGlCheckout(con, accountsetid, accyear, accmonth,userinfo);
      }else{
          proc.unGlCheckout(con, accountsetid, accyear, accmonth,userinfo);
      }

      con.commit();
      resp.addCommand(new StringCommand("+OK"));
    }catch( Exception e){
      rollback(con);
      logger.error(e);
      resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
    }finally{
      //处理完毕,把respose设置完成.这样被阻塞的那个线程就会被唤醒
      TransactionManager.getInstance( ).setFinished(transactionid,resp);
      close(con);
    }
    }


  }


  //让初结账放在单独的线程中
  class InitCheckoutThread  extends Thread {
    int transactionid =0;
    String accountsetid = "";
    String isstart = "";

    /**
     *
     * @param accountsetid String
     * @param isstart String
     * @param transactionid int
     */
    public InitCheckoutThread(String accountsetid, String isstart,
                            int transactionid) {
      this.accountsetid = accountsetid;
      this.isstart = isstart;
      this.transactionid = transactionid;
    }

    public void run(){
      ServerResponse resp = new ServerResponse();
      Connection con = null;
      try{
      //打开数据库连接，并控制事务
      con = getConnection();
      CheckoutInitProc proc = new CheckoutInitProc();
      //设置transactionid
      proc.setTransactionid(transactionid);
      // The account set row is read FOR UPDATE, which asks for a row lock held until commit or
      // rollback. This keeps two opening-close requests on the same account set from both passing
      // the glcheckout check.
      SqlSelect select = new SqlSelect("t_sys_accountset");
      select.addSelectcolumn("startyear");
      select.addSelectcolumn("startmonth");
      select.addSelectcolumn("glcheckout");
      select.setForupdate(true);
      select.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
          accountsetid, 0));
      DBTableModel dm = SqlExecHelper.doSelect(con, select);
      // A missing account set throws, which ends in a rollback and an -Error reply through the
      // catch below.
      if( dm==null || dm.getRowCount()==0){
        throw(new Exception("没有找到账套信息"));
      }


      String checkout = dm.getItemValue(0,"glcheckout");
      String accyear = dm.getItemValue(0,"startyear");
      String accmonth = dm.getItemValue(0,"startmonth");

      // isstart 1 performs the opening close and is refused if glcheckout is already 1. Any other
      // value undoes it and is refused unless glcheckout is 1. Both use the account set's start
      // year and month as the period.
      if( isstart.equals("1")){
        if( checkout.equals("1")){
          throw(new Exception("已经期初结账，请检查！"));
        }else{
          proc.onInitCheckout(con, accountsetid, accyear, accmonth);
        }
      }else{
        if( checkout.equals("1")){
          proc.unInitCheckout(con, accountsetid, accyear, accmonth);
        }else{
          throw(new Exception("尚未期初结账，请检查！"));
        }
      }
      con.commit();
      resp.addCommand(new StringCommand("+OK"));
    }catch( Exception e){
      rollback(con);
      logger.error(e);
      resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
    }finally{
      //处理完毕,把respose设置完成.这样被阻塞的那个线程就会被唤醒
      TransactionManager.getInstance( ).setFinished(transactionid,resp);
      close(con);
    }
    }


  }



}
