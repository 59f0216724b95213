/*
 * Loads one voucher together with its entry lines. The source value picks how the master row is
 * found: source 0 browses by flag within an account set, year, month and voucher type, and source
 * 1 looks up a voucher id directly. addSqlselectWheres builds the filter, and afterQuery turns an
 * empty result into a user message. The found master's id then selects its entries, and the reply
 * is +OK plus one DataCommand per table, or -Error with the message.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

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
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 单张凭证查询
 */
public class VoucherSingQueryAction extends ServerAction {
  Category logger = Category.getInstance(VoucherSingQueryAction.class);
  private static final String action_name = "凭证.查询单张凭证";
  public VoucherSingQueryAction() {
    super(action_name);
  }

  public int process(Connection con, TUserinfo userinfo, ClientRequest req,
                     ServerResponse resp, String tablename,ServerEvent svrevent) throws Exception {
    ParamCommand pc = (ParamCommand) req.commandAt(1);
     try
     {
       // Only row 0 of the master result is used. afterQuery has already thrown if there is no
       // row, so the read below always has one.
       DBTableModel mdm = getMasterDBModel(con,pc);
       String voucherid = mdm.getItemValue(0,"voucherid");
       DBTableModel ddm = getDetailDBModel(con,voucherid);
       DataCommand dc1 = new DataCommand();
       dc1.setDbmodel(mdm);
       DataCommand dc2 = new DataCommand();
       dc2.setDbmodel(ddm);
         resp.addCommand(new StringCommand("+OK"));
         resp.addCommand(dc1);
         resp.addCommand(dc2);
       return 0;
     }
     catch (Exception e) {
       con.rollback();
       logger.error(e);
       resp.addCommand(new StringCommand(new StringBuilder("-Error:").append(e.getMessage()).toString()));
       return -1;
     }
  }

  private DBTableModel getMasterDBModel(Connection con, ParamCommand pc) throws
      Exception {
    SqlSelect select = new SqlSelect("t_gl_voucher_v");
    select.addSelectcolumn("*");
    addSqlselectWheres(select,pc);
    DBTableModel dm = SqlExecHelper.doSelectOne(con,select);
    afterQuery(dm,pc);
    return dm;
  }

  private DBTableModel getDetailDBModel(Connection con, String voucherid) throws
      Exception {
    SqlSelect select = new SqlSelect("t_gl_voucherentry_v");
    select.addSelectcolumn("*");
    // Entry rows are matched on the voucher id alone and sorted by commodityid ascending.
    select.where.addSubcond(new SqlWheresubcond("voucherid","=",voucherid,0));
    select.orderAsc("commodityid");
    DBTableModel dm = SqlExecHelper.doSelect(con,select);
    return dm;
  }

  private void addSqlselectWheres(SqlSelect select, ParamCommand pc) throws Exception {
    // pc must carry source, because a missing value throws from equals before any condition is
    // added. A value other than 0 or 1 adds no condition at all.
    String source = pc.getValue("source");
    if(source.equals("0"))
    {
      String flag = pc.getValue("flag");
      String voucherno = pc.getValue("voucherno");
      select.where.addSubcond(new SqlWheresubcond("accountsetid","=",pc.getValue("accountsetid"),0));
      select.where.addSubcond(new SqlWheresubcond("accyear","=",pc.getValue("accyear"),0));
      select.where.addSubcond(new SqlWheresubcond("accmonth","=",pc.getValue("accmonth"),0));
      select.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",pc.getValue("vouchertypeid"),0));
      //0:重新查询 1:第一张 2:上一张 3:下一张 4:最后一张
      if(flag.equals("1"))
      {
        select.where.addSubcond(new SqlWheresubcond("voucherno","<",voucherno,1));
        select.orderAsc("voucherno");
      }
      else if(flag.equals("2"))
      {
        select.where.addSubcond(new SqlWheresubcond("voucherno","<",voucherno,1));
        select.orderDesc("voucherno");
      }
      else if(flag.equals("3"))
      {
        select.where.addSubcond(new SqlWheresubcond("voucherno",">",voucherno,1));
        select.orderAsc("voucherno");
      }
      else if(flag.equals("4"))
      {
        select.where.addSubcond(new SqlWheresubcond("voucherno",">",voucherno,1));
        select.orderDesc("voucherno");
      }
    }
    else if(source.equals("1"))
    {
      select.where.addSubcond(new SqlWheresubcond("voucherid","=",pc.getValue("voucherid"),0));
    }
  }

  private void afterQuery(DBTableModel dm, ParamCommand pc) throws Exception {
    String source = pc.getValue("source");
    if(source.equals("0"))
    {
      String flag = pc.getValue("flag");
      // An empty browse result means no voucher lies in the requested direction. Flags 1 and 2
      // report that this is already the first voucher, and every other flag, 0 included, reports
      // that it is already the last.
      if (dm == null || dm.getRowCount() == 0) {
        if(flag.equals("1") || flag.equals("2"))
             throw new Exception("已经是第一张凭证！");
        else
             throw new Exception("已经是最后一张凭证！");
      }
    }
    else if(source.equals("1"))
    {
      // A direct lookup by id that finds nothing reports that the voucher was not found.
      if (dm == null || dm.getRowCount() == 0) {
        throw new Exception("没有找到凭证");
      }
    }
  }
}
