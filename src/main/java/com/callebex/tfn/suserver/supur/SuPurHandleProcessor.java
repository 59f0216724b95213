/*
 * Approves and unapproves purchase bills in t_su_purchase, where receipt, return, fee and
 * adjustment bills share one processor. onProcess reads the command word and dispatches to
 * onApprove or onUnApprove. Those read purchaseid and billtypes from the parameter command and
 * branch to a routine for each bill type. Receipt and return routines walk the detail rows of
 * t_su_purchase_dtl and post or reverse each one through StioDbHelper; system parameters SU.11 and
 * SU.07 switch on cost bookings and invoice generation. Fee and adjustment routines apply a cost
 * amount to stock by the goods' valuation mode, using moving average through SkioDbHelper and
 * CostPriceHelper or FIFO through suAppFifo and suUnAppFiFo; each branch that completes calls
 * updateSuUsetatus, and the client gets a "+OK" or "-Error:" string command back.
 */
package com.callebex.tfn.suserver.supur;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.CostPriceHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.GoodsService;
import com.callebex.tfn.baseserver.tfnhelperserver.SkioDbHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.suserver.suservice.SuCmdHandleProcessor;
import com.callebex.tfn.suserver.suservice.SuService;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

/**
 * <p>t_su_purchase普通采购进货单的命令处理</p>
 *
 * <p>把采购进货单、采购退货单和费用单作为一个类进行注册</p>
 */
public class SuPurHandleProcessor extends SuCmdHandleProcessor{
    /**
     * onProcess compares this exactly with the string in the request's second command (index 1);
     * CMD_UNAPPROVE plays the same role for the reverse path.
     */
    private static String CMD_APPROVE = "\u5ba1\u6838";//审核
    private static String CMD_UNAPPROVE = "\u5f03\u5ba1";//弃审
    protected String getSmartCommand(){
        return "SU:采购进货单命令处理";
    }
    protected void onProcess(Connection con,TUserinfo userinfo, ClientRequest req, ServerResponse resp)throws Exception{
        // The superclass runs first on the same connection and request, and only then is the
        // command word looked at; any word other than the two constants adds nothing to the
        // response here.
        super.onProcess(con,userinfo,req,resp);
        // Command index 1 must be a StringCommand; any other command type fails the cast before
        // any dispatch.
        StringCommand sw = (StringCommand) req.commandAt(1);
        if(sw.getString().equals(CMD_APPROVE))
            onApprove(con,userinfo,req,resp);
        else if(sw.getString().equals(CMD_UNAPPROVE))
            onUnApprove(con,userinfo,req,resp);
    }
    //-----------------------------------------------------------------------------------审核处理部分
    /**
     * t_su_purchase审核时的处理
     * billtypes=1 进货单
     * billtypes=2 退货单
     * billtypes=3 费用单
     * billtypes=4 调整单
     * @param con Connection
     * @param req ClientRequest
     * @param resp ServerResponse
     * @throws Exception
     * @return int
     */
    private int onApprove(Connection con,
                          TUserinfo userinfo, ClientRequest req,
                          ServerResponse resp) throws Exception {
        try {
            // Command index 2 carries the bill parameters; accyear, accmonth and payflag only
            // matter for receipt and return bills, which pass them on.
            ParamCommand pc = (ParamCommand) req.commandAt(2);
            String purchaseid = pc.getValue("purchaseid");
            String billtypes = pc.getValue("billtypes");
            String accyear = pc.getValue("accyear");
            String accmonth = pc.getValue("accmonth");
            String payflag = pc.getValue("payflag");//付款标志
            DataCommand dc = null;
            DBTableModel paydm = null;//付款信息
            // Payment rows are optional. Only when the request has a fourth command (index 3) is
            // it read as a DataCommand; otherwise paydm stays null and reaches the invoice step as
            // null.
            if(req.getCommandcount()>3){
                dc=(DataCommand)req.commandAt(3);
                paydm = dc.getDbmodel();
            }
            SqlSelect se = new SqlSelect();
            se.addSelectcolumn("*");
            se.table("t_su_purchase");
            se.where("purchaseid",purchaseid);
            DBTableModel dm = null;
            try {
                // If the header read fails, the transaction is rolled back here before rethrowing,
                // and the outer catch turns the exception into the "-Error:" reply.
                dm = SqlExecHelper.doSelect(con, se);
            } catch (Exception ex) {
                ex.printStackTrace();
                con.rollback();
                throw ex;
            }
            String usestatus = dm.getItemValue(0, "usestatus");
            String busidate = dm.getItemValue(0, "busidate");
            // Only a bill whose stored usestatus is "0" may be approved, so a bill already set to
            // "1" by another session is rejected rather than posted twice. busidate from the
            // header is the date used for the cost bookings below.
            if (!"0".equals(usestatus))
                throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
            // billtypes values other than "1" to "4" run no routine, yet the reply is still "+OK".
            if (billtypes.equals("1")) {//进货单的审核处理(过账)
                suPurApp(con, userinfo, purchaseid, accyear, accmonth,payflag,paydm,busidate);
            }else if (billtypes.equals("2")) { //处理退货单的审核
                suBackPurApp(con, userinfo, purchaseid, accyear, accmonth,payflag,paydm,busidate);
            }else if (billtypes.equals("3")) { //处理费用单
                suFeeApp(con, userinfo, purchaseid, true);
            }else if (billtypes.equals("4")) { //处理采购调整单的审核
                suAdjApp(con, userinfo, purchaseid, true);
            }
            resp.addCommand(new StringCommand("+OK"));
        } catch (Exception ex) {
            ex.printStackTrace();
            resp.addCommand(new StringCommand("-Error:" + ex.getMessage()));
        }
        return 0;
    }

    /**
     * t_su_purchase的进货单的审核处理
     * @param con 连接
     * @param userinfo 用户信息
     * @param purchaseid 进货单ID
     * @param accyear 会计年
     * @param accmonth 会计月
     * @param payflag 付款标志
     * @param paydm 付款信息
     * @param busidate 业务日期
     * @throws Exception
     */
    private void suPurApp(Connection con, TUserinfo userinfo,
                          String purchaseid, String accyear,
                          String accmonth, String payflag, DBTableModel paydm,String busidate) throws Exception {
        // The details are read with setForupdate(true), so the rows stay locked on this connection
        // until the transaction ends and a parallel approval cannot post them at the same time.
        SqlSelect sc = new SqlSelect();
        sc.table("t_su_purchase_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid, 0));
        sc.setForupdate(true);
        DBTableModel dm = null;
        dm = SqlExecHelper.doSelect(con, sc);
        // A bill with no detail rows cannot be approved; the exception names the bill id.
        if (dm == null || dm.getRowCount() == 0)
            throw new Exception("提示：没有找到采购进货单ID:" + purchaseid);
        int count = dm.getRowCount();
        for (int i = 0; i < count; i++) {
            String purchasedtlid = dm.getItemValue(i, "purchasedtlid");
            // Movement type "1" marks a receipt and true means approve; suPurUnApp makes the same
            // call with false to undo it.
            StioDbHelper.AppStIo(con, "1", purchasedtlid, true);//更新库存i库单据，生产收料单
            // SU.11 is fetched again for every detail row. When it is "1", the movement created by
            // AppStIo is looked up by its inoutid and booked inbound with the header's business
            // date.
            if( SysparamHelper.getParamValue(con, "SU.11", userinfo.getAccountsetid()).equals("1")){//如果系统参数SU.11是包含成本核算，则需要顺带记录记账流水记录
                //根据n_ars类别，生成期初化或单据记账流水
                String inoutid=StioDbHelper.getInoutid(con,"1", purchasedtlid);
                StioDbHelper.keepin(con, userinfo, inoutid, busidate);
            }
        }
        // Invoice generation happens once per bill, after all rows are posted, and receives the
        // optional payment rows read in onApprove.
        if( SysparamHelper.getParamValue(con, "SU.07", userinfo.getAccountsetid()).equals("1")){//如果系统参数和进货同步，则后台生成发票
            SuPurGenInvoice.suAutoGenInvoice(con,purchaseid, userinfo,payflag,paydm);
        }
        // The status is set last, so an exception in the row loop or in the invoice step leaves
        // usestatus at "0".
        updateSuUsetatus(con, userinfo, purchaseid,true);
    }

    /**
     * t_su_purchase的退货单审核处理
     * @param con 连接
     * @param userinfo 用户信息
     * @param purchaseid 退货单ID
     * @param accyear 会计年
     * @param accmonth 会计月
     * @param payflag 付款标志
     * @param paydm 付款信息
     * @param busidate 业务日期
     * @throws Exception
     */
    private void suBackPurApp(Connection con, TUserinfo userinfo,
                              String purchaseid, String accyear,
                              String accmonth, String payflag, DBTableModel paydm,String busidate) throws Exception {
        // This uses the same locking read as suPurApp. The return path differs only in movement
        // type "2" and in booking the cost with keepout instead of keepin.
        SqlSelect sc = new SqlSelect();
        sc.table("t_su_purchase_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid, 0));
        sc.setForupdate(true);
        DBTableModel dm = null;
        dm = SqlExecHelper.doSelect(con, sc);
        if (dm == null || dm.getRowCount() == 0)
            throw new Exception("提示：没有找到采购退货单ID:" + purchaseid);
        int count = dm.getRowCount();
        for (int i = 0; i < count; i++) {
            String purchasedtlid = dm.getItemValue(i, "purchasedtlid");
            StioDbHelper.AppStIo(con, "2", purchasedtlid, true);//更新t_st_io收料单，生产出库单
            if( SysparamHelper.getParamValue(con, "SU.11", userinfo.getAccountsetid()).equals("1")){//如果系统参数SU.11是包含成本核算，则需要顺带记录记账流水记录
                //根据n_ars类别，生成期初化或单据记账流水
                String inoutid=StioDbHelper.getInoutid(con,"2", purchasedtlid);
                // Returns take goods out of stock, so the cost entry goes through keepout, the
                // counterpart of keepin in suPurApp.
                StioDbHelper.keepout(con, userinfo, inoutid, busidate);
            }
        }
        if( SysparamHelper.getParamValue(con, "SU.07", userinfo.getAccountsetid()).equals("1")){//如果系统参数和进货同步，则后台生成发票
            SuPurGenInvoice.suAutoGenInvoice(con,purchaseid, userinfo,payflag,paydm);
        }
        updateSuUsetatus(con, userinfo, purchaseid,true);
    }
    //---------------------------------------------------------------------------------弃审的处理
    /**
     * t_su_purchase弃审时的处理
     * @param con Connection
     * @param req 弃审表单数据
     * @param resp ServerResponse
     * @throws Exception
     * @return int
     */
    private int onUnApprove(Connection con,
                            TUserinfo userinfo, ClientRequest req,
                            ServerResponse resp)throws Exception {
        try {
            // Unapproval takes only purchaseid and billtypes; for fee and adjustment bills the
            // accounting period is read from the header later.
            ParamCommand pc = (ParamCommand) req.commandAt(2);
            String purchaseid = pc.getValue("purchaseid");
            String billtypes = pc.getValue("billtypes");
            // A negative result from getUsestatus counts as a status mismatch and aborts before
            // any change is made.
            int t = SuService.getUsestatus(con, "t_su_purchase", "purchaseid",purchaseid,false);
            if (t < 0)
                throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
            // checkIsOrdered is given the detail table and its invoiceqty column; a true result
            // blocks unapproval before any routine runs.
            boolean isordered =  SuService.checkIsOrdered(con, "t_su_purchase_dtl", "purchaseid", purchaseid, "invoiceqty");
            if(isordered)
                throw new Exception("该单据已经下单，其状态与数据库状态不一致，请重新打开页面！");
            if (billtypes.equals("1")) { //进货单的弃审处理
                suPurUnApp(con, userinfo, purchaseid);
            }else if (billtypes.equals("2")) { //处理退货单的弃审
                suBackPurUnApp(con, userinfo, purchaseid);
            }else if (billtypes.equals("3")) { //处理费用单
                suFeeApp(con, userinfo, purchaseid, false);
            }else if (billtypes.equals("4")) { //处理采购调整单的弃审核
                suAdjApp(con, userinfo, purchaseid, false);
            }
            // The commit happens only after the chosen routine finishes without an exception; on
            // failure the catch below replies "-Error:" and no commit is issued here.
            con.commit();
            resp.addCommand(new StringCommand("+OK"));
        } catch (Exception ex) {
            ex.printStackTrace();
            resp.addCommand(new StringCommand("-Error:" + ex.getMessage()));
        }
        return 0;
    }

    /**
     * t_su_purchase的进货单的弃审处理
     * @param con 连接
     * @param userinfo 用户信息
     * @param purchaseid 进货单ID
     * @throws Exception
     */
    private void suPurUnApp(Connection con, TUserinfo userinfo,
                            String purchaseid) throws Exception {
        SqlSelect sc = new SqlSelect();
        sc.table("t_su_purchase_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid, 0));
        sc.setForupdate(true);
        DBTableModel dm = null;
        dm = SqlExecHelper.doSelect(con, sc);
        if (dm == null || dm.getRowCount() == 0)
            throw new Exception("提示：没有找到采购进货单ID:" + purchaseid);
        int count = dm.getRowCount();
        for (int i = 0; i < count; i++) {
            String purchasedtlid = dm.getItemValue(i, "purchasedtlid");
            // recflag "1" marks a detail row that is already booked, and an invoiced quantity
            // other than zero marks one that is already invoiced; either stops unapproval. The
            // checks run row by row, so the loop stops at the first such row.
            String recflag = dm.getItemValue(i, "recflag");
            String invoiceqty = dm.getItemValue(i, "invoiceqty");
            if (recflag.equals("1"))
                throw new Exception("提示：进货单细单ID:" + purchasedtlid + "已经记账不能弃审");
            if (DecimalHelper.comparaDecimal(invoiceqty, "0") != 0)
                throw new Exception("提示：进货单细单ID:" + purchasedtlid + "已经开票不能弃审");
            // This is the approval's AppStIo call with false, which reverses the receipt movement
            // for this row.
            StioDbHelper.AppStIo(con, "1", purchasedtlid, false);//弃审的时候收料单也要从t_st_skio里面删除
            //清空进货细单的批号
            SqlUpdate su = new SqlUpdate();
            su.table("t_su_purchase_dtl");
            su.addColumnvalue(new SqlUpdateColumnvalue("batchid", "", 0));
            su.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=", purchasedtlid, 0));
            SqlapiFactory.getDefault().execUpdate(con, su);
        }
        // The status goes back to "0" only after every row has passed the checks and been
        // reversed.
        updateSuUsetatus(con, userinfo, purchaseid,false);
    }

    /**
     * t_su_purchase的退货单弃审处理
     * @param con 连接
     * @param userinfo 用户信息
     * @param purchaseid 进货单ID
     * @throws Exception
     */
    private void suBackPurUnApp(Connection con, TUserinfo userinfo,
                                String purchaseid) throws Exception {
        // This mirrors suPurUnApp with movement type "2", and the same booked and invoiced checks
        // apply to each row.
        SqlSelect sc = new SqlSelect();
        sc.table("t_su_purchase_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid, 0));
        sc.setForupdate(true);
        DBTableModel dm = null;
        dm = SqlExecHelper.doSelect(con, sc);
        if (dm == null || dm.getRowCount() == 0)
            throw new Exception("提示：没有找到采购退货单ID:" + purchaseid);
        int count = dm.getRowCount();
        for (int i = 0; i < count; i++) {
            String purchasedtlid = dm.getItemValue(i, "purchasedtlid");
            String recflag = dm.getItemValue(i, "recflag");
            String invoiceqty = dm.getItemValue(i, "invoiceqty");
            if (recflag.equals("1"))
                throw new Exception("提示：退货单细单ID:" + purchasedtlid + "已经记账不能弃审");
            if (DecimalHelper.comparaDecimal(invoiceqty, "0") != 0)
                throw new Exception("提示：退货单细单ID:" + purchasedtlid + "已经开票不能弃审");
            StioDbHelper.AppStIo(con, "2", purchasedtlid, false);//弃审的时候出库单也要从t_st_skio里面删除
        }
        updateSuUsetatus(con, userinfo, purchaseid,false);
    }
    //-------------------------------------------------------------------------------------------共有方法部分
    /**
     * 更新t_su_purchase的状态和审核人和审核日期
     * @param con 连接
     * @param userinfo 用户信息
     * @param purchaseid 采购进货单ID
     * @param appflag 审核标志true/审核 false/弃审
     * @throws Exception
     */
    private void updateSuUsetatus(Connection con, TUserinfo userinfo,
                                  String purchaseid,boolean appflag) throws Exception {
        // Approval stamps the bill with the operator id and operate date from userinfo. Unapproval
        // writes usestatus "0" and empty strings for both, so an unapproved bill carries no
        // approver.
        String usestatus = "";
        String appmanid = "";
        String appdate = "";
        if (appflag) {
            usestatus = "1";
            appmanid = userinfo.getOperatorid();
            appdate = userinfo.getOperatedate();
        } else {
            usestatus = "0";
            appmanid = "";
            appdate = "";
        }
        SqlUpdate su = new SqlUpdate();
        su.table("t_su_purchase");
        su.addColumnvalue(new SqlUpdateColumnvalue("usestatus", usestatus, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("appmanid", appmanid, 0));
        // appdate is written with value kind 2, unlike the kind 0 used for the other two columns,
        // and the empty string on unapproval goes through that same kind.
        su.addColumnvalue(new SqlUpdateColumnvalue("appdate", appdate, 2));
        su.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid, 0));
        // The update filters on purchaseid alone and does not check the current status; the guards
        // in onApprove and onUnApprove are what keep the change going from "0" to "1" and back.
        SqlapiFactory.getDefault().execUpdate(con, su);
    }

    /**
     * 审核或弃审t_su_purchase的采购调整单
     * @param con 连接
     * @param userinfo 用户信息
     * @param purchaseid 采购调整单ID
     * @param appflag 审核标志true/审核 false/弃审
     */
    public void suAdjApp(Connection con,TUserinfo userinfo,String purchaseid,boolean appflag) throws Exception {
        // The header is locked and read first because the accounting year and month for the stock
        // and cost updates come from the bill itself, not from the request.
        String accountsetid=userinfo.getAccountsetid();
        SqlSelect mc=new SqlSelect();
        mc.table("t_su_purchase");
        mc.addSelectcolumn("*");
        mc.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid, 0));
        mc.setForupdate(true);
        DBTableModel mdm= SqlExecHelper.doSelectOne(con, mc);
        String accyear=mdm.getItemValue(0,"accyear");
        String accmonth=mdm.getItemValue(0,"accmonth");
        SqlSelect sc=new SqlSelect();
        sc.table("t_su_purchase_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid, 0));
        sc.setForupdate(true);
        DBTableModel dm=null;
        dm=SqlExecHelper.doSelect(con,sc);
        if(dm==null||dm.getRowCount()==0)throw new Exception("提示：没有找到采购调整单ID:"+purchaseid);
        int count=dm.getRowCount();
        for (int i=0;i< count;i++){
            String goodsid=dm.getItemValue(i,"goodsid");
            String storeid=dm.getItemValue(i,"storeid");
            String goodsunitid=dm.getItemValue(i,"goodsunitid");
            String goodsauxcode=dm.getItemValue(i,"goodsauxcode");
            String goodsauxname=dm.getItemValue(i,"goodsauxname");
            String batchid=dm.getItemValue(i,"batchid");
            String costmoney=dm.getItemValue(i,"costmoney");
            String purchasedtlid=dm.getItemValue(i,"purchasedtlid");
            String sourcetable=dm.getItemValue(i,"sourcetable");
            String sourceid=dm.getItemValue(i,"sourceid");
            String inoutid=dm.getItemValue(i,"inoutid");
            // The valuation mode chooses the handling for each row: "2" takes the moving-average
            // branch and "3" the FIFO branch. Any other mode changes nothing for that row, and the
            // bill status is still updated at the end.
            String accmode= GoodsService.getAccmode(con, goodsid);//得到货物的计价模式
            if(accmode.equals("2")){//移动加权平均法的处理
                //更新库存，因为可能记账
                //构造传入冲减库存的参数
                if(!appflag){//弃审时
                    // Unapproval reverses the approval by passing the negative amount. For
                    // example, a costmoney of 35.50 becomes -35.50, and the updateSkRem call below
                    // lowers the stored stock amount by what approval added.
                    costmoney= DecimalHelper.multi(costmoney,"-1",2);//弃审时把金额取反让其冲减
                }
                // The quantity is passed as "0" because an adjustment changes the value of stock,
                // not the amount held. After the amount changes, calcMoveWeigCostprice recomputes
                // the average price for this store, goods and period.
                SkioDbHelper.updateSkRem(con,accountsetid,accyear,accmonth,storeid,goodsid,goodsunitid,goodsauxcode,goodsauxname,batchid,"0",costmoney,"1");//帐存数量总是0
                //计算平均加权法的成本单价
                CostPriceHelper.calcMoveWeigCostprice(con,accountsetid,storeid,accyear,accmonth,goodsid);
            }else if(accmode.equals("3")){//先进先出法的处理
                if(appflag){//审核
                    // FIFO approval needs the storeid to open a new entry, while FIFO unapproval
                    // needs the inoutid that an earlier approval stored on the detail row.
                    suAppFifo(con,userinfo,purchasedtlid,sourcetable,sourceid,accyear,accmonth,goodsid,costmoney,storeid);
                }else{//弃审
                    suUnAppFiFo(con,userinfo,purchasedtlid,sourcetable,sourceid,accyear,accmonth,goodsid,costmoney,inoutid);
                }
            }
        }
        updateSuUsetatus(con, userinfo, purchaseid, appflag);
    }


    /**
     * Fee bills go through the same steps as suAdjApp: lock and read the header for the accounting
     * period, lock the detail rows, apply each row's costmoney by the goods' valuation mode, then
     * set the bill status. Only the message for a bill with no rows differs.
     */
    public void suFeeApp(Connection con,TUserinfo userinfo,String purchaseid,boolean appflag) throws Exception {
        String accountsetid=userinfo.getAccountsetid();
        SqlSelect mc=new SqlSelect();
        mc.table("t_su_purchase");
        mc.addSelectcolumn("*");
        mc.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid, 0));
        mc.setForupdate(true);
        DBTableModel mdm= SqlExecHelper.doSelectOne(con, mc);
        String accyear=mdm.getItemValue(0,"accyear");
        String accmonth=mdm.getItemValue(0,"accmonth");
        SqlSelect sc=new SqlSelect();
        sc.table("t_su_purchase_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid, 0));
        sc.setForupdate(true);
        DBTableModel dm=null;
        dm=SqlExecHelper.doSelect(con,sc);
        if(dm==null||dm.getRowCount()==0)throw new Exception("提示：没有找到采购费用单ID:"+purchaseid);
        int count=dm.getRowCount();
        for (int i=0;i< count;i++){
            String goodsid=dm.getItemValue(i,"goodsid");
            String storeid=dm.getItemValue(i,"storeid");
            String goodsunitid=dm.getItemValue(i,"goodsunitid");
            String goodsauxcode=dm.getItemValue(i,"goodsauxcode");
            String goodsauxname=dm.getItemValue(i,"goodsauxname");
            String batchid=dm.getItemValue(i,"batchid");
            String costmoney=dm.getItemValue(i,"costmoney");
            String purchasedtlid=dm.getItemValue(i,"purchasedtlid");
            String sourcetable=dm.getItemValue(i,"sourcetable");
            String sourceid=dm.getItemValue(i,"sourceid");
            // This is the entry id that suAppFifo wrote onto the row at approval; the FIFO
            // unapproval path uses it to find the entry to delete.
            String inoutid=dm.getItemValue(i,"inoutid");
            String accmode= GoodsService.getAccmode(con, goodsid);//得到货物的计价模式
            if(accmode.equals("2")){//移动加权平均法的处理
                //更新库存，因为可能记账
                //构造传入冲减库存的参数
                if(!appflag){//弃审时
                    // As in suAdjApp, the sign flip turns the approval amount into a reversal of
                    // the same size.
                    costmoney= DecimalHelper.multi(costmoney,"-1",2);//弃审时把金额取反让其冲减
                }
                // With quantity "0", only the stock amount moves, and the following price
                // recalculation spreads the fee over the quantity already held.
                SkioDbHelper.updateSkRem(con,accountsetid,accyear,accmonth,storeid,goodsid,goodsunitid,goodsauxcode,goodsauxname,batchid,"0",costmoney,"1");//帐存数量总是0
                //计算平均加权法的成本单价
                CostPriceHelper.calcMoveWeigCostprice(con,accountsetid,storeid,accyear,accmonth,goodsid);
            }else if(accmode.equals("3")){//先进先出法的处理
                if(appflag){//审核
                    suAppFifo(con,userinfo,purchasedtlid,sourcetable,sourceid,accyear,accmonth,goodsid,costmoney,storeid);
                }else{//弃审
                    suUnAppFiFo(con,userinfo,purchasedtlid,sourcetable,sourceid,accyear,accmonth,goodsid,costmoney,inoutid);
                }
            }
        }
        updateSuUsetatus(con, userinfo, purchaseid, appflag);
    }

    /**
     * 采购费用单审核时的处理
     * @param con 连接
     * @param userinfo 用户信息
     * @param purchasedtlid 采购费用单ID
     * @param sourcetable 来源表名
     * @param sourceid 来源表的ID（进货单或者退货单）
     * @param accyear 会计年
     * @param accmonth 会计月
     * @param goodsid 货物ID
     * @param costmoney 分摊的采购费用
     * @param storeid 仓库ID
     */
    private void suAppFifo(Connection con, TUserinfo userinfo,
                           String purchasedtlid, String sourcetable,
                           String sourceid, String accyear, String accmonth,
                           String goodsid, String costmoney,
                           String storeid) throws Exception {
        // An empty or null fee defaults to "0" so that the SQL expressions built below stay valid,
        // for example "nvl(skmoney,0)+0".
        if (costmoney == null || costmoney.equals(""))costmoney = "0";
        // A fresh inoutid is drawn from the t_st_io_doc sequence for the fee's own stock entry.
        String inid = SequenceService.getSequence(con, "t_st_io_doc_seq",
                                                  "t_st_io_doc", "inoutid");
        //更新采购费用细单的inoutid
        SqlUpdate psu = new SqlUpdate();
        // Storing that id on the fee detail row links the row to its entry. suFeeApp and suAdjApp
        // read it back from the inoutid column and pass it to suUnAppFiFo on unapproval.
        psu.table("t_su_purchase_dtl");
        psu.addColumnvalue(new SqlUpdateColumnvalue("inoutid", inid, 0));
        psu.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=",purchasedtlid, 0));
        SqlapiFactory.getDefault().execUpdate(con, psu);

        //更新库存，因为可能记账
        SkioDbHelper.insertFiFoEntry(con, userinfo.getAccountsetid(), inid, accyear,accmonth, goodsid, "0", "0", costmoney, storeid);

        // At this point the fee's FIFO entry has been inserted with costmoney as its amount. Next,
        // the source detail row named by sourceid is read to see whether its receipt is already
        // booked.
        SqlSelect sc = new SqlSelect();
        sc.table("t_su_purchase_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=",sourceid, 0));
        DBTableModel ydm = SqlExecHelper.doSelectOne(con, sc);
        if (ydm == null || ydm.getRowCount() == 0)
            throw new Exception("没有找到原进货单细单ID" + sourceid);
        String recflag = ydm.getItemValue(0, "recflag");
        // Only when the source receipt is booked (recflag "1") does the fee also flow into that
        // receipt's existing entry; otherwise only the new entry exists.
        if (recflag.equals("1")) {//收料单已经记账了，则更新出入库单记录的信息
            //找到原t_st_io id编号下面的id
            sc = new SqlSelect("t_st_io_doc");
            sc.addSelectcolumn("*");
            // The receipt's movement document is found by comefrom "1", the source detail id and
            // the account set.
            sc.where.addSubcond(new SqlWheresubcond("comefrom", "=", "1", 0));
            sc.where.addSubcond(new SqlWheresubcond("sourceid", "=", sourceid, 0));
            sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(), 0));
            DBTableModel iodm = SqlExecHelper.doSelectOne(con, sc);
            if (iodm == null || iodm.getRowCount() == 0)
                throw new Exception("没有找到原进货单细单的出入库信息" + sourceid);
            String inoutid = iodm.getItemValue(0, "inoutid");

            sc = new SqlSelect("t_sk_entry"); //找到原出入库单记账索引里面的信息
            sc.addSelectcolumn("*");
            sc.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid, 0));
            sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(), 0));
            // If no t_sk_entry row is found, skqty and seqid stay empty strings.
            DBTableModel skedm = SqlExecHelper.doSelectOne(con, sc);
            String skqty = "";
            String seqid = "";
            if (skedm != null && skedm.getRowCount() > 0) {
                skqty = skedm.getItemValue(0, "skqty");
                seqid = skedm.getItemValue(0, "seqid");
            }
            // Only an entry that still holds quantity receives the fee, and the updates target it
            // by seqid.
            if (DecimalHelper.comparaDecimal(skqty, "0") > 0) {
                //更新出入库单记录里面对于的skmoney
                SqlUpdate su = new SqlUpdate();
                su.table("t_sk_entry");
                // These values are SQL text that the database evaluates. For example, skmoney 100
                // and costmoney 20 give a new skmoney of 120.
                su.addColumnvalue(new SqlUpdateColumnvalue("skmoney",
                        "nvl(skmoney,0)+" + costmoney, 5));
                su.where.addSubcond(new SqlWheresubcond("seqid", "=", seqid, 0));
                SqlapiFactory.getDefault().execUpdate(con, su);
                // This second statement runs after the first, so costprice uses the new skmoney:
                // 120 / skqty 10 = 12. Running the two updates the other way round would leave
                // costprice at the old 10.
                su = new SqlUpdate();
                su.table("t_sk_entry");
                su.addColumnvalue(new SqlUpdateColumnvalue("costprice",
                        "nvl(skmoney,0)/skqty", 5));
                su.where.addSubcond(new SqlWheresubcond("seqid", "=", seqid, 0));
                SqlapiFactory.getDefault().execUpdate(con, su);
                su = new SqlUpdate();
                su.table("t_sk_entry");
                //更新新增的费用单出入库单索引记录完成
                su.addColumnvalue(new SqlUpdateColumnvalue("finishflag", "1", 0));
                su.where.addSubcond(new SqlWheresubcond("inoutid", "=", inid, 0));
                su.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(), 0));
                SqlapiFactory.getDefault().execUpdate(con, su);
            }
        }
    }

    /**
     * 审核时候的的弃审处理
     * @param con 连接
     * @param userinfo 用户
     * @param purchasedtlid 采购费用单ID
     * @param sourcetable 来源表名
     * @param sourceid 来源ID（进货单或退货单）
     * @param accyear 会计年
     * @param accmonth 会计月
     * @param goodsid 货物ID
     * @param costmoney 采购费用
     * @param inoutid 插入流水单ID
     * @throws Exception
     */
    private void suUnAppFiFo(Connection con, TUserinfo userinfo,
                             String purchasedtlid, String sourcetable,
                             String sourceid, String accyear, String accmonth,
                             String goodsid, String costmoney,
                             String inoutid) throws Exception {
        //找到该收料单的是否这个货物有新进入库单的（用于判断该出库单是否受这张费用单的影响）到此判断
        SqlSelect sc = new SqlSelect();
        // If any outbound document (inoutflag "2") exists for the same goods and account set with
        // an inoutid greater than the fee's entry, the fee counts as part of that document's cost
        // and unapproval is refused. The comparison treats a greater inoutid as a later document.
        sc.table("t_st_io_doc");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("inoutid", ">", inoutid, 0));
        sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
        sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(), 0));
        sc.where.addSubcond(new SqlWheresubcond("inoutflag", "=","2", 0));
        DBTableModel iodm = SqlExecHelper.doSelect(con, sc);
        if (iodm != null && iodm.getRowCount() > 0) {
            //已经存在出库单
            throw new Exception("提示:采购费用已经参与后续的出库成本核算,不能弃审");
        }
        //逻辑被执行一定是没有已经参与后续的出库成本核算了
        //如果都没有出库的话删除库存的那么记车流水
        //删除这张费用单
        SqlDelete sd = new SqlDelete();
        // With no such outbound document, the fee's own entry is deleted using the inoutid stored
        // on the detail row.
        sd.table("t_sk_entry");
        sd.where.addSubcond(new SqlWheresubcond("inoutid", "=", inoutid, 0));
        sd.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(), 0));
        SqlapiFactory.getDefault().execDelete(con, sd);

        // The rest of the reversal mirrors suAppFifo: it reads the source detail row and, if the
        // receipt is booked, finds that receipt's entry through t_st_io_doc.
        sc = new SqlSelect();
        sc.table("t_su_purchase_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=",sourceid, 0));
        DBTableModel ydm = SqlExecHelper.doSelectOne(con, sc);
        if (ydm == null || ydm.getRowCount() == 0)
            throw new Exception("没有找到原进货单细单ID" + sourceid);
        String recflag = ydm.getItemValue(0, "recflag");
        if (recflag.equals("1")) {
            //收料单已经记账了，则更新出入库单记录的信息
            //找到原t_st_io id编号下面的id
            sc = new SqlSelect("t_st_io_doc");
            sc.addSelectcolumn("*");
            sc.where.addSubcond(new SqlWheresubcond("comefrom", "=", "1", 0));
            sc.where.addSubcond(new SqlWheresubcond("sourceid", "=", sourceid, 0));
            sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(), 0));
            DBTableModel dm = SqlExecHelper.doSelectOne(con, sc);
            if (dm == null || dm.getRowCount() == 0)
                throw new Exception("没有找到原进货单细单的出入库信息" + sourceid);
            String oinoutid = dm.getItemValue(0, "inoutid");
            sc = new SqlSelect("t_sk_entry");
            sc.addSelectcolumn("*");
            sc.where.addSubcond(new SqlWheresubcond("inoutid", "=", oinoutid, 0));
            sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(), 0));
            DBTableModel skedm = SqlExecHelper.doSelectOne(con, sc);
            String skqty = "";
            if (skedm != null && skedm.getRowCount() > 0)
                skqty = skedm.getItemValue(0, "skqty");
            // If the receipt entry holds no quantity, it is left as it is and the method returns
            // after the delete.
            if (DecimalHelper.comparaDecimal(skqty, "0") <= 0)
                return;
            if (costmoney == null || costmoney.equals(""))costmoney = "0";
            //收料单已经记账了
            SqlUpdate su = new SqlUpdate();
            su.table("t_sk_entry");
            // The parentheses keep the subtraction correct for any sign of the fee; costmoney "-5"
            // yields nvl(skmoney,0)-(-5). For example, skmoney 120 and costmoney 20 give 100, and
            // the next statement sets costprice to 100 / 10 = 10 for skqty 10.
            su.addColumnvalue(new SqlUpdateColumnvalue("skmoney",
                    "nvl(skmoney,0)-(" + costmoney + ")", 5));
            // These updates match the receipt's entry by oinoutid, not by seqid as suAppFifo does.
            su.where.addSubcond(new SqlWheresubcond("inoutid", "=", oinoutid, 0));
            SqlapiFactory.getDefault().execUpdate(con, su);
            su = new SqlUpdate();
            su.table("t_sk_entry");
            su.addColumnvalue(new SqlUpdateColumnvalue("costprice",
                    "nvl(skmoney,0)/skqty", 5));
            su.where.addSubcond(new SqlWheresubcond("inoutid", "=", oinoutid, 0));
            SqlapiFactory.getDefault().execUpdate(con, su);
        }
    }


}
