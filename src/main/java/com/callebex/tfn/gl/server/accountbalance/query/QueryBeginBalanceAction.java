/*
 * Server action that returns opening balances together with the settings a client needs to show
 * them. It takes a currency id from the request and reads the ledger's start year and start period
 * from system parameters. It also looks up the all-currency and comprehensive currency ids and the
 * currency's exchange rate and conversion type. Then it loads month-1 balances of the start year
 * for that currency, or for all currencies if the comprehensive one is requested. The reply is
 * "+OK", the balance data, then a parameter command, or "-Error" after a rollback.
 */
package com.callebex.tfn.gl.server.accountbalance.query;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class QueryBeginBalanceAction extends ServerAction {
    private static final String action_name="总账:查询科目期初余额";
    public QueryBeginBalanceAction() {
        super(action_name);
    }
    public int process(Connection con, TUserinfo userinfo, ClientRequest req,
                       ServerResponse resp, String tablename,
                       ServerEvent svrevent) throws Exception {
        Category logger=Category.getInstance(this.getClass());
        String accountsetid=userinfo.getAccountsetid();
        //参数：币别
        String fmid=((StringCommand)req.commandAt(1)).getString();

        try{
            // Validation sits inside the try, so a blank currency id reaches the client as an
            // "-Error" reply.
            if(fmid==null||fmid.length()==0) throw new Exception("无法识别的币别！");
            //查询启用年度
            String accyear=SysparamHelper.getParamValue(con,"GL.01",accountsetid);
            // A missing start year or start period aborts the query with an error reply.
            if(accyear==null||accyear.length()==0) throw new Exception("总账没有启用年！");
            String accmonth=SysparamHelper.getParamValue(con,"GL.02",accountsetid);
            if(accmonth==null||accmonth.length()==0) throw new Exception("总账没有启用期！");
            String allfmid=ForeignMoneyService.getAllFmid(con,accountsetid);//全币ID
            String zhfmid=ForeignMoneyService.getComFmid(con,accountsetid);//综合本位币
            //查询币别
            DBTableModel fmdm=getForeignDbmodel(con,fmid);
            String exchange="1";
            String convertype="0";
            // When the currency row is missing or its fields are blank, exchange falls back to "1"
            // and convertype to "0", so the client always gets a value.
            if(fmdm!=null&&fmdm.getRowCount()>0){

                exchange=fmdm.getItemValue(0, "exchange");
                convertype=fmdm.getItemValue(0, "convertype");
            }
            if(exchange==null||exchange.length()==0) exchange="1";
            if(convertype==null||convertype.length()==0) convertype="0";

            // Balances are read for the start year only; accmonth is passed to the client but does
            // not filter this query.
            DBTableModel beginbalancedm=getBeginBalanceDbmodel(con,accyear,fmid,zhfmid,accountsetid);
            DataCommand dc1 = new DataCommand();
            dc1.setDbmodel(beginbalancedm);
            ParamCommand pc=new ParamCommand();
            pc.addParam("accyear",accyear);
            pc.addParam("accmonth",accmonth);
            pc.addParam("exchange",exchange);//该币别的汇率
            pc.addParam("convertype",convertype);//该币别的折算方式
            pc.addParam("allfmid",allfmid);
            pc.addParam("zhfmid",zhfmid);
            // The client reads the reply by position: status, balance data, then parameters.
            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(dc1);
            resp.addCommand(pc);

            con.commit();
        }catch(Exception e){
            // On failure the reply carries the error text, and 0 is still returned, so the outcome
            // is signalled only by the leading "+OK" or "-Error" string.
            con.rollback();
            logger.error("error",e);
            resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
        }
        return 0;
    }
    /**
     * 获取该币别的汇率和折算方式
     * @param con
     * @param fmid
     * @return
     * @throws Exception
     */
    private DBTableModel getForeignDbmodel(Connection con,String fmid) throws Exception{
        // May return no rows for an unknown fmid; the caller then uses the default values.
        SqlSelect select=new SqlSelect("pub_formoney");
        select.addSelectcolumn("exchange");
        select.addSelectcolumn("convertype");
        select.where.addSubcond(new SqlWheresubcond("fmid","=",fmid,0));
        DBTableModel dm=SqlExecHelper.doSelect(con,select);
        return dm;
    }
    private DBTableModel getBeginBalanceDbmodel(Connection con,String accyear,String fmid,String zhfmid,String accountsetid) throws Exception{
        // Month is fixed to "1"; for the comprehensive currency no fmid filter is applied, so the
        // rows of every currency come back unsummed.
        SqlSelect select=new SqlSelect("t_gl_accountbalance_v");
        select.addSelectcolumn("*");
        select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
        select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
        select.where.addSubcond(new SqlWheresubcond("accmonth","=","1",0));
        if(!fmid.equals(zhfmid)){
            select.where.addSubcond(new SqlWheresubcond("fmid","=",fmid,0));
        }
        DBTableModel dbmodel=SqlExecHelper.doSelect(con,select);
        return dbmodel;
    }
}
