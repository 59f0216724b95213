/*
 * Renumbers vouchers of one voucher type within an accounting period, either automatically or for
 * a single voucher by hand, and returns the resulting listing. The process method reads parameters
 * from command index 1 and the mode flag from command index 2, with the account set taken from the
 * logged-in user. getVoucherArrangeDbmodel validates type, year and month and looks up the type's
 * short name. The automatic mode renumbers through VoucherArrangeProcess and then deletes hyphens.
 * The manual mode checks the voucher is still editable, strips its hyphen and renumbers it. Both
 * modes finish by querying T_GL_VOUCHER_ARRANGE_V.
 */
package com.callebex.tfn.gl.server.voucherarrange;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.service.TSerialnumService;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 *   凭证整理
 */

public class VoucherArrangeAction extends ServerAction {
    private static final String action_name = "总账.凭证整理处理";
    Category logger = Category.getInstance(this.getClass());
    public VoucherArrangeAction() {
        super(action_name);
    }

    /**
     * 参数包括:Command[1] 参数列表(vouchertypeid:凭证字，accyear:会计年，accmonth:会计期)
     *         Command[2] 整理标志（1 自动整理，其他 手工整理）
     *         当手工整理的时候 ,参数包括:Command[1] 参数列表(voucherid:凭证ID,voucherno:凭证号,credate:凭证日)
     */
    public int process(Connection con,TUserinfo userinfo, ClientRequest req,
            ServerResponse resp, String loginip, ServerEvent svrevent) throws Exception
    {
        ParamCommand pc = (ParamCommand)req.commandAt(1);
        String autoflag = ((StringCommand)req.commandAt(2)).getString();
        // The account set comes from the user session, not the request. It scopes the automatic
        // arrange, the hyphen deletion and the final listing query.
        String accountsetid = userinfo.getAccountsetid();
        try
        {
            DBTableModel dm = getVoucherArrangeDbmodel(con,pc,autoflag,accountsetid);
            DataCommand dc = new DataCommand();
            dc.setDbmodel(dm);
            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(dc);
            con.commit();
            return 0;
       }
        catch(Exception e)
       {
        // Rollback undoes any renumbering or hyphen changes already made on this connection. The
        // exception message is returned as the response.
        con.rollback();
        logger.error(e);
        resp.addCommand(new StringCommand(e.getMessage()));
        return -1;
       }
    }
    /**
     * 凭证整理
     */
    private DBTableModel getVoucherArrangeDbmodel(Connection con, ParamCommand pc, String autoflag,String accountsetid)throws Exception
    {
        DBTableModel dm = null;
        String vouchertypeid = pc.getValue("vouchertypeid");
        if(vouchertypeid == null || vouchertypeid.length() == 0)
        {
           throw new Exception("没有找到凭证字");
        }
        String accyear = pc.getValue("accyear");
        if(accyear == null || accyear.length() == 0)
        {
           throw new Exception("没有找到会计年");
        }
        String accmonth = pc.getValue("accmonth");
        if(accmonth == null || accmonth.length() == 0)
        {
           throw new Exception("没有找到会计期");
        }

        VoucherArrangeProcess vap = new VoucherArrangeProcess();
        // The short name is fetched for both modes; only the manual path uses it to build the
        // serial number.
        String shortname = VoucherArrangeProcess.getVouchertypeShortname(con,vouchertypeid);
        //自动整理
        if(autoflag.equals("1"))
        {
            vap.onAutoArrange(con,vouchertypeid,shortname,accyear,accmonth,accountsetid);
            // Hyphen deletion runs after the automatic renumbering, over the whole type and
            // period, with null as the last argument.
            TSerialnumService.deleteHyphen(con,accountsetid,accyear,accmonth,vouchertypeid,null);
        }
        //手工整理
        else
        {
            String voucherid = pc.getValue("voucherid");
            String voucherno = pc.getValue("voucherno");
            String credate = pc.getValue("credate");
            // The serial number is the short name followed by the requested number; for example,
            // short name "A" and number "12" give "A12". String.valueOf turns a null short name
            // into "null".
            String serialnum = (new StringBuilder(String.valueOf(shortname))).append(voucherno).toString();

            DBTableModel voucherdm = TVoucherService.getVoucherDbmodel(con,voucherid);
            if(voucherdm==null || voucherdm.getRowCount()==0 )
            {
               throw new Exception("没有找到凭证");
            }
            //如果该凭证已经复核
            String iscash = voucherdm.getItemValue(0,"iscash");
            // Only the value "1" blocks arranging. The cashier-check, approval and posting flags
            // are tested in that order, so the first set flag decides the message.
            if(iscash.equals("1"))
            {
               throw new Exception("凭证已经复核，不能整理");
            }
            //如果该凭证已经审核
            String isapprove = voucherdm.getItemValue(0,"isapprove");
            if(isapprove.equals("1"))
            {
               throw new Exception("凭证已经审核，不能整理");
            }
            //如果该凭证已经记账
            String ispost = voucherdm.getItemValue(0,"ispost");
            if(ispost.equals("1"))
            {
               throw new Exception("凭证已经记账，不能整理");
            }

            //首先将分断号去掉
            TSerialnumService.removeHyphen(con,voucherno,null,voucherid);
            vap.onHumanArrange(con,voucherid,voucherno,serialnum,credate);
        }
        // The listing runs after either mode and shows the whole type and period ordered by
        // voucher number, so the client sees the renumbered sequence.
        SqlSelect select = new SqlSelect("T_GL_VOUCHER_ARRANGE_V");
        select.addSelectcolumn("*");
        select.where("accountsetid",accountsetid);
        select.where("accyear",accyear);
        select.where("accmonth",accmonth);
        select.where("vouchertypeid",vouchertypeid);
        select.orderAsc("voucherno");
        dm = SqlExecHelper.doSelect(con,select);
        return dm;
    }
}
