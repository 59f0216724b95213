/*
 * Posts or reverse-posts one voucher and returns the voucher's reloaded header to the client. The
 * process method reads the request, calls onPoster, then builds the response and commits the
 * transaction. Any exception rolls everything back instead. onPoster loads the voucher header and
 * its entries and runs its period, numbering and verification checks. It then updates balances and
 * sets the posting flag last.
 */
package com.callebex.tfn.gl.server.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.server.voucherhelper.service.TSerialnumService;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tfnserver.common.PeriodService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 单张凭证记账处理
 * <p>Title:凭证记账</p>
 */

public class VoucherPosterAction extends ServerAction{
	Category logger = Category.getInstance(this.getClass());
	private static final String action_name = "总账.单张凭证记账处理";
    public VoucherPosterAction() {
        super(action_name);
    }


    public int process(Connection con,TUserinfo userinfo, ClientRequest req,
                       ServerResponse resp, String loginip, ServerEvent svrevent) throws Exception {
        // Command index 1 must be a ParamCommand carrying voucherid and anti. An anti value of "1"
        // selects reverse posting, and any other value posts.
        ParamCommand pc = (ParamCommand) req.commandAt(1);
        String voucherid = pc.getValue("voucherid");
        String antiflag = pc.getValue("anti");
        try{
        	 onPoster(con,voucherid,antiflag.equals("1"),userinfo,resp);
             // The header is reloaded after onPoster so the client receives the state written by
             // the posting-flag update. The response order is "+OK" followed by the data command.
             DBTableModel dm = TVoucherService.getVoucherDbmodel(con,voucherid);
             DataCommand dc = new DataCommand();
             dc.setDbmodel(dm);
             resp.addCommand(new StringCommand("+OK"));
             resp.addCommand(dc);
             con.commit();
             return 0;
        }catch(Exception e){
        	 // Validation failures thrown by onPoster land here too. All writes on this connection
        	 // are undone, and the exception message becomes the only response command.
        	 con.rollback();
             resp.addCommand(new StringCommand(e.getMessage()));
             logger.error("error",e);
             return -1;	
        }
    }
    /**
     * 凭证记账/反记账
     * @param con 数据库链接
     * @param voucherid 凭证ID号
     * @throws Exception 错误信息
     */
    private void onPoster(Connection con, String voucherid, boolean anti, TUserinfo userinfo,ServerResponse resp) throws Exception {
        if (voucherid == null || voucherid.length() == 0) {
            throw new Exception("没有找到凭证！");
        }
        DBTableModel voucherdm = TVoucherService.getVoucherDbmodel(con,voucherid);
        DBTableModel entrydm = TVoucherService.getVoucherentryDbmodel(con,voucherid);
        if (voucherdm == null || voucherdm.getRowCount() == 0) {
            throw new Exception("Err:没有找到凭证！");
        }
        if (entrydm == null || entrydm.getRowCount() == 0) {
            throw new Exception("Err:没有找到凭证分录");
        }
        // The accounting period and account set are read from row 0 of the header model.
        String accyear = voucherdm.getItemValue(0, "accyear");
        String accmonth = voucherdm.getItemValue(0, "accmonth");
        String accountsetid = voucherdm.getItemValue(0, "accountsetid");
        //检查当前会计期是否结账
        if(PeriodService.onCheckOut(con,accyear,accmonth,accountsetid)){
        	if(anti){
        		throw new Exception("会计期已经结账，凭证不能反记账！");
        	}else{
        		throw new Exception("会计期已经结账，凭证不能记账！");
        	}
        }
        //检查上一个会计期是否结账
        if(!anti){
            // The previous-period and duplicate-number checks apply only to forward posting.
            // Reverse posting skips both.
            if(!PeriodService.onLastCheckOut(con,accyear,accmonth,accountsetid)){
                throw new Exception("上一会计期没有结账，凭证不能记账！");
            }
            //检查 凭证的号码是否重复
            String vouchertypeid  = voucherdm.getItemValue(0,"vouchertypeid");
            String voucherno = voucherdm.getItemValue(0,"voucherno");
            TSerialnumService.onSignCheckRepeat(con,voucherid,vouchertypeid,voucherno,accountsetid,accyear,accmonth);
        }
        //检查核销情况
        VoucherVerificateHelper.onCheckVoucherVerificate(entrydm);
        //检查会计科目与会计期，有没有对应
        VoucherPostService.onCheckPost(con,voucherdm,anti,userinfo);
        //更新科目余额
        VoucherPostService.onPostBalance(con,voucherdm,entrydm,anti);
        //更新记账标志
        VoucherPostService.onUpdatePoster(con,voucherid,anti,userinfo);
    }

}
