/*
 * Runs a voucher search for the client from criteria held in row 0 of a table model. The process
 * method takes the criteria model from request command index 1 and passes it to onQuery. It then
 * reuses the same DataCommand to carry the result back after a "+OK" string. onQuery requires
 * year, month and voucher type and adds a posted-state filter only when one is given. It builds an
 * SqlSelect that TVoucherService runs on the shared connection.
 */
package com.callebex.tfn.gl.server.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 查询服务
 * <p>Title:凭证查询</p>
 */

public class VoucherQueryAction  extends ServerAction{
	
	Category logger = Category.getInstance(this.getClass());
	private static final String action_name = "总账.凭证查询";
    public VoucherQueryAction() {
        super(action_name);
    }


    public int process(Connection con,TUserinfo userinfo, ClientRequest req,
                       ServerResponse resp, String loginip, ServerEvent svrevent) throws Exception {
        DataCommand dc = (DataCommand) req.commandAt(1);
        DBTableModel dm = dc.getDbmodel();
        // A missing or empty criteria model returns 0 without adding any response command, so the
        // client receives neither "+OK" nor data.
        if (dm == null || dm.getRowCount() == 0) {
            return 0;
        }
        try{
            DBTableModel voucherdm = onQuery(con,dm);
            resp.addCommand(new StringCommand("+OK"));
            // The incoming DataCommand is overwritten with the result model rather than a new
            // command being created.
            dc.setDbmodel(voucherdm);
            resp.addCommand(dc);
            con.commit();
            return 0;
       }catch(Exception e){
       	 // A missing required field arrives here as an exception whose message, such as the
       	 // empty-year text, is sent back as the response.
       	 con.rollback();
        resp.addCommand(new StringCommand(e.getMessage()));
        logger.error("error",e);
        return -1;	
       }
    }

    /**
     * 凭证查询
     * @param con 数据库连接
     * @param dm 查询条件
     * @return 查询结果
     */
    private DBTableModel onQuery(Connection con, DBTableModel dm)throws Exception {
        if(dm==null || dm.getRowCount() == 0 ){
            return null;
    	}
        String accyear = dm.getItemValue(0,"accyear");
        if(accyear==null||accyear.length()==0){
            throw new Exception("会计年不能为空！");
        }
        String accmonth = dm.getItemValue(0,"accmonth");
        if(accmonth==null||accmonth.length()==0){
            throw new Exception("会计期不能为空！");
        }
        String vouchertypeid = dm.getItemValue(0,"vouchertypeid");
        if(vouchertypeid==null||vouchertypeid.length()==0){
            throw new Exception("凭证字不能为空！");
        }
        SqlSelect select = new SqlSelect();
        select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
        select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
        select.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",vouchertypeid,0));
        // ispost is optional. When blank or absent, both posted and unposted vouchers of the type
        // match.
        String ispost = dm.getItemValue(0,"ispost");
        if(ispost != null && ispost.length()>0){
            select.where.addSubcond(new SqlWheresubcond("ispost","=",ispost,0));
        }
        DBTableModel voucherdm = TVoucherService.getVoucherDbmodel(con,select);
        return voucherdm;
    }
}
