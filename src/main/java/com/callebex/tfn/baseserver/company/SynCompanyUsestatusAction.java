/*
 * Sets the enable status of a business unit, a supplier or a customer, and copies the same status
 * down to every record whose code starts with the chosen record's code plus a dot. process reads
 * the parameters from the request, passes them to onSynUsestatus, and then commits or rolls back
 * depending on whether that call threw. onSynUsestatus picks a branch by table name, locks rows
 * with select-for-update, and issues one update per record. It returns the descendant rows so the
 * client can refresh them. Every update runs on the passed connection, so the commit or rollback
 * in process covers the whole cascade.
 */
package com.callebex.tfn.baseserver.company;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 描述： 同步设置往来单位与部门的启用标志
 *
 */
public class SynCompanyUsestatusAction extends ServerAction {
  /**
   * Log4j category used only to record the exception caught in process.
   */
  Category logger = Category.getInstance(SynCompanyUsestatusAction.class);
  /**
   * Passed to the superclass constructor as this action's name.
   */
  private static final String action_name = "系统.设置往来单位状态";

  public SynCompanyUsestatusAction() {
    super(action_name);
  }

  /**
   * Expects the request's command at index 1 to be a ParamCommand; if it is not, the cast throws
   * before the try block and nothing is rolled back here. On success the response carries "+OK"
   * and then a DataCommand with the returned model, and 0 is returned. On any exception from the
   * sync or the commit, the connection is rolled back, the error is logged, "-ERROR:" plus the
   * message is added, and -1 is returned.
   */
  @Override
public int process(Connection con, TUserinfo userinfo, ClientRequest req,
                     ServerResponse resp, String tablename, ServerEvent svrevent) throws Exception {
    ParamCommand pcmd = (ParamCommand) req.commandAt(1);
    String tname = pcmd.getValue("tablename"); //客户端触发onSettatus事件的表名称
    String colname = pcmd.getValue("colname");//客户端触发onSettatus事件的列名称
    String status = pcmd.getValue("status");  //客户端触发onSettatus事件的列值
    String pkcol = pcmd.getValue("pkcol");    //表的pkcol
    String pkvalue = pcmd.getValue("pkvalue");//表的主键值

    try {

      // The account set comes from the logged-in user, not from the request, and every update
      // below filters on it.
      DBTableModel dm = onSynUsestatus(con, tname, colname, status, pkcol, pkvalue, userinfo.getAccountsetid());
      resp.addCommand(new StringCommand("+OK"));
      DataCommand dc = new DataCommand();
      // The model is null when tname matches none of the three tables, and it is still wrapped and
      // sent.
      dc.setDbmodel(dm); //返回客户端的待更新的dbModel
      resp.addCommand(dc);
      // Committing only after all cascaded updates have run makes the record and its descendants
      // change together.
      con.commit();
      return 0;
    } catch (Exception e) {
      // Rolling back discards any updates already issued in this call and releases the rows locked
      // by the select-for-update queries.
      con.rollback();
      logger.error("error", e);
      resp.addCommand(new StringCommand("-ERROR:" + e.getMessage()));
      return -1;
    }

  }

  /**
   * 根据启用标志值同步更新往来单位表
   * @param tname     表名称
   * @param colname   列名称
   * @param status    状态值
   * @param pkcol     主键名称
   * @param pkvalue   主键值
   * @param accountsetid 账套id
   */
  private DBTableModel onSynUsestatus(Connection con, String tname, String colname,
                                      String status, String pkcol, String pkvalue, String accountsetid) throws Exception {

    // comdm ends up holding the unit's descendants. It stays null when tname is not exactly one of
    // the three upper-case names, because equals is case-sensitive, and the final return then
    // hands back null.
    boolean isdept = false, issupply = false, iscustom = false;
    String companycode = "";
    DBTableModel comdm = null; //客户端待更新的dbModel

    if (tname.equals("PUB_COMPANY")) {

      SqlSelect select = new SqlSelect("pub_company");
      select.addSelectcolumn("selfflag");
      select.addSelectcolumn("supplyflag");
      select.addSelectcolumn("customflag");
      select.addSelectcolumn("companycode");
      // This lookup filters on companyid alone, without the account set, and locks the row for the
      // rest of the transaction.
      select.where.addSubcond(new SqlWheresubcond("companyid", "=", pkvalue, 0));
      select.setForupdate(true);
      DBTableModel dm = SqlExecHelper.doSelect(con, select);
      if (dm == null || dm.getRowCount() == 0)
        throw new Exception("没有找到部门或往来单位！");
      // A flag counts as set only when its text is exactly "1". A unit can be supplier, customer
      // and department at once, and then each matching block below runs.
      isdept = dm.getItemValue(0, "selfflag").equals("1");
      issupply = dm.getItemValue(0, "supplyflag").equals("1");
      iscustom = dm.getItemValue(0, "customflag").equals("1");
      companycode = dm.getItemValue(0, "companycode");

      select = new SqlSelect("pub_company");
      select.addSelectcolumn("*");
      // Matches codes that start with the unit's code plus a dot. For code "01" this selects
      // "01.02" and "01.02.07" but neither "01" itself nor "0103", so the unit's own row is never
      // in comdm.
      select.where("companycode", "like", companycode + ".%", 1);
      select.where("accountsetid", accountsetid);
      select.setForupdate(true);
      // The descendants are read before any update below runs.
      comdm = SqlExecHelper.doSelect(con, select);
      //更新供应商往来单位表
      if (issupply) {
        // The supplier row is keyed by supplyid equal to the unit's companyid, so one key
        // addresses the unit in both tables.
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("pub_supplyer");
        update.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
        update.where.addSubcond(new SqlWheresubcond("supplyid", "=", pkvalue, 0));
        update.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
        SqlapiFactory.getDefault().execUpdate(con, update);

        SqlUpdate updatecom = new SqlUpdate();
        updatecom.table = new SqlTable("pub_company");
        updatecom.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
        updatecom.where.addSubcond(new SqlWheresubcond("companyid", "=", pkvalue, 0));
        updatecom.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
        SqlapiFactory.getDefault().execUpdate(con, updatecom);

        // Each descendant gets its own statement keyed on its companyid. In this branch
        // descendants change only in pub_company, not in pub_supplyer or pub_customer.
        if (comdm != null && comdm.getRowCount() > 0) { //待更新往来单位表
          for (int row = 0; row < comdm.getRowCount(); row++) {
            String companyid = comdm.getItemValue(row, "companyid");
            SqlUpdate updatecomp = new SqlUpdate();
            updatecomp.table = new SqlTable("pub_company");
            updatecomp.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
            updatecomp.where.addSubcond(new SqlWheresubcond("companyid", "=", companyid, 0));
            updatecomp.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
            SqlapiFactory.getDefault().execUpdate(con, updatecomp);
          }
        }
      }
      //更新客户往来单位表
      if (iscustom) {
        // Mirrors the supplier block for pub_customer. When both flags are set, the unit and its
        // descendants are written twice in pub_company with the same status.
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("pub_customer");
        update.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
        update.where.addSubcond(new SqlWheresubcond("customid", "=", pkvalue, 0));
        update.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
        SqlapiFactory.getDefault().execUpdate(con, update);

        SqlUpdate updatecom = new SqlUpdate();
        updatecom.table = new SqlTable("pub_company");
        updatecom.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
        updatecom.where("companyid", pkvalue);
        updatecom.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
        SqlapiFactory.getDefault().execUpdate(con, updatecom);

        if (comdm != null && comdm.getRowCount() > 0) { //待更新往来单位表
          for (int row = 0; row < comdm.getRowCount(); row++) {
            String companyid = comdm.getItemValue(row, "companyid");
            SqlUpdate updatecomp = new SqlUpdate();
            updatecomp.table = new SqlTable("pub_company");
            updatecomp.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
            updatecomp.where.addSubcond(new SqlWheresubcond("companyid", "=", companyid, 0));
            updatecomp.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
            SqlapiFactory.getDefault().execUpdate(con, updatecomp);
          }
        }
      }
      //更新部门表
      if (isdept || !issupply && !iscustom) {
        // A unit that is neither supplier nor customer (a plain unit) is updated as a department.
        SqlUpdate updatecom = new SqlUpdate();
        // && binds tighter than ||, so this block runs for departments and for units with neither
        // flag. A department that is also a supplier or customer has its pub_company rows written
        // again here.
        updatecom.table = new SqlTable("pub_company");
        updatecom.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
        updatecom.where.addSubcond(new SqlWheresubcond("companyid", "=", pkvalue, 0));
        updatecom.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
        SqlapiFactory.getDefault().execUpdate(con, updatecom);

        if (comdm != null && comdm.getRowCount() > 0) { //更新往来单位表
          for (int row = 0; row < comdm.getRowCount(); row++) {
            String companyid = comdm.getItemValue(row, "companyid");
            SqlUpdate updatecomp = new SqlUpdate();
            updatecomp.table = new SqlTable("pub_company");
            updatecomp.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
            updatecomp.where.addSubcond(new SqlWheresubcond("companyid", "=", companyid, 0));
            updatecomp.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
            SqlapiFactory.getDefault().execUpdate(con, updatecomp);
          }
          // This is the only early return in the unit branch. When it is skipped, or there are no
          // descendants, control reaches the final return, which hands back the same comdm.
          return comdm;  //返回客户端待更新的dbModel
        }
      }
    } else if (tname.equals("PUB_SUPPLYER")) {
      // Unlike the unit lookup, this one filters on the account set and takes no lock. A missing
      // supplier throws, and process turns that into a rollback and an error reply.
      SqlSelect select = new SqlSelect("pub_supplyer");
      select.addSelectcolumn("*");
      select.where("supplyid", pkvalue);
      select.where("accountsetid", accountsetid);
      DBTableModel supdm = SqlExecHelper.doSelect(con, select);
      if (supdm == null || supdm.getRowCount() == 0)
        throw new Exception("没有找到供应商！");
      String supplycode = supdm.getItemValue(0, "supplycode");

      select = new SqlSelect("pub_supplyer");
      select.addSelectcolumn("*");
      // supdm is replaced by the descendants. For example, code "02" selects "02.01" and
      // "02.01.03", so the returned model leaves out the supplier itself.
      select.where("supplycode", "like", supplycode + ".%", 1);
      select.where("accountsetid", accountsetid);
      select.setForupdate(true);
      supdm = SqlExecHelper.doSelect(con, select);

      SqlUpdate update = new SqlUpdate();
      update.table = new SqlTable("pub_supplyer");
      update.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
      update.where.addSubcond(new SqlWheresubcond("supplyid", "=", pkvalue, 0));
      update.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
      // The chosen supplier is updated first, then each descendant with one statement keyed on its
      // supplyid.
      SqlapiFactory.getDefault().execUpdate(con, update);
      if (supdm != null && supdm.getRowCount() > 0) {   //更新往来单位表
        for (int suprow = 0; suprow < supdm.getRowCount(); suprow++) {
          String supplyid = supdm.getItemValue(suprow, "supplyid");
          SqlUpdate updatesup = new SqlUpdate();
          updatesup.table = new SqlTable("pub_supplyer");
          updatesup.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
          updatesup.where.addSubcond(new SqlWheresubcond("supplyid", "=", supplyid, 0));
          updatesup.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
          SqlapiFactory.getDefault().execUpdate(con, updatesup);
        }
        // Both paths return the descendant model, which may be empty when nothing lies below the
        // supplier.
        return supdm;
      } else {
        return supdm;
      }
    } else if (tname.equals("PUB_CUSTOMER")) {
      // Mirrors the supplier branch, keyed on customid and customcode in pub_customer.
      SqlSelect select = new SqlSelect("pub_customer");
      select.addSelectcolumn("*");
      select.where("customid", pkvalue);
      select.where("accountsetid", accountsetid);
      // The customer lookup is filtered by account set and takes no lock; a missing customer
      // throws.
      DBTableModel cusdm = SqlExecHelper.doSelect(con, select);
      if (cusdm == null || cusdm.getRowCount() == 0)
        throw new Exception("没有找到客户！");
      String customcode = cusdm.getItemValue(0, "customcode");

      select = new SqlSelect("pub_customer");
      select.addSelectcolumn("*");
      // Selects the customer's descendants and locks them, replacing cusdm, so the customer's own
      // row is not returned.
      select.where("customcode", "like", customcode + ".%", 1);
      select.where("accountsetid", accountsetid);
      select.setForupdate(true);
      cusdm = SqlExecHelper.doSelect(con, select);

      SqlUpdate update = new SqlUpdate();
      update.table = new SqlTable("pub_customer");
      update.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
      update.where.addSubcond(new SqlWheresubcond("customid", "=", pkvalue, 0));
      update.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
      // The chosen customer is updated before its descendants, all within the caller's
      // transaction.
      SqlapiFactory.getDefault().execUpdate(con, update);
      if (cusdm != null && cusdm.getRowCount() > 0) {   //更新往来单位表
        for (int suprow = 0; suprow < cusdm.getRowCount(); suprow++) {
          String customid = cusdm.getItemValue(suprow, "customid");
          SqlUpdate updatecus = new SqlUpdate();
          updatecus.table = new SqlTable("pub_customer");
          updatecus.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
          updatecus.where.addSubcond(new SqlWheresubcond("customid", "=", customid, 0));
          updatecus.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
          SqlapiFactory.getDefault().execUpdate(con, updatecus);
        }
        // Both paths return the descendant model, which may be empty.
        return cusdm;
      } else {
        return cusdm;
      }
    }
    // Reached by the unit branch when its early return is skipped, and for any unrecognised table
    // name, in which case comdm is still null.
    return comdm;
  }

}
