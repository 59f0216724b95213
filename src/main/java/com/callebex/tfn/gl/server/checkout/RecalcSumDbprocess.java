/*
 * Recalculates balances and movement amounts for one accounting period of an account set, away
 * from the request thread. process handles only the recalculation command. onRecalcSum allocates a
 * transaction id, starts RecalcThread and answers with the id. The thread runs RecalcSumProc on
 * its own connection and commits or rolls back. In finally it passes the +OK or -Error response to
 * TransactionManager under that id, then closes the connection.
 */
package com.callebex.tfn.gl.server.checkout;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.tfn.gl.server.checkout.proc.RecalcSumProc;

import java.sql.Connection;

/**
 * <p>处理重算发生额操作</p>
 * <p>Title: 总账操作处理类</p>
 * <p>Description: 总账操作处理类</p>
 */

public class RecalcSumDbprocess extends RequestProcessorAdapter {

  private String COMMAND_RECALC_SUM = "GL:重算发生额";

  public RecalcSumDbprocess() {
  }
  /**
   * @param userinfo TUserinfo
   * @param req ClientRequest
   * @param resp ServerResponse
   * @return int
   * @throws Exception
   */
 public int process( TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
    String cmd = req.getCommand();
    // Any other command adds nothing to the response and still returns 0.
    if( cmd.equals(this.COMMAND_RECALC_SUM)){
      onRecalcSum( req, resp);
    }

    return 0;
 }

  /**
   * 重新计算指定会计期间的数据余额与发生额
   * @param req ClientRequest
   * @param resp ServerResponse
   */
  private void onRecalcSum(ClientRequest req, ServerResponse resp) {
    ParamCommand pcmd = (ParamCommand) req.commandAt(1);
    String accountsetid = pcmd.getValue("accountsetid");
    String accyear= pcmd.getValue("accyear");
    String accmonth = pcmd.getValue("accmonth");

    // If allocating the id or starting the thread throws, the client gets an -Error reply instead
    // of a transaction id.
    try{

        //建立一次会话
        int transactionid = TransactionManager.getInstance( ).allowTransactionid();
        //启一个独立的线程来处理业务逻辑,回传事务ID
        RecalcThread t = new RecalcThread(accountsetid,accyear,accmonth,transactionid);
        t.start();
        ServerResponse.respTranscation(resp,transactionid);
     }catch( Exception e){
      logger.error("error",e);
      resp.addCommand(new StringCommand("-Error:"+e.getMessage()));

    }
  } 


  //让重算发生额放在单独的线程中
  class RecalcThread  extends Thread {
    int transactionid =0;
    String accountsetid = "";
    String accyear="";
    String accmonth="";

    /**
     *
     * @param accountsetid String
     * @param accyear String
     * @param accmonth String
     * @param transactionid int
     */
    public RecalcThread(String accountsetid, String accyear, String accmonth,
                        int transactionid) {
      this.accountsetid = accountsetid;
      this.accyear = accyear;
      this.accmonth = accmonth;
      this.transactionid = transactionid;
    }

    /**
     * The procedure receives the transaction id before it runs. An exception from it or from the
     * commit is rolled back and reported through the response, not rethrown from run.
     */
    public void run(){
      ServerResponse resp = new ServerResponse();
      Connection con = null;
      try{
      //打开数据库连接，并控制事务
      con = getConnection();
       RecalcSumProc proc = new RecalcSumProc();
      //设置transactionid
      proc.setTransactionid(transactionid);

      proc.onRecalc(con, accountsetid, accyear, accmonth);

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
