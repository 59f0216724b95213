/*
 * Reverses business verifications: given a verification type and a list of detail ids, each detail
 * is deleted together with the other details sharing its verification number, and each affected
 * voucher entry or opening balance gets its verified totals, flag and number list rewritten.
 * process loops over the ids and calls doUnverificate, which locks and reads the detail and lets
 * doDestUnverificate unwind the counterpart rows. It then deletes the detail through
 * onDeleteVerificate and updates the detail's own source. All work shares the caller's connection
 * and is committed once at the end, or rolled back on an exception.
 */
package com.callebex.tfn.gl.server.verificate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 往来核销反核销处理
 */
public class UnverificateAction extends ServerAction {
  Category logger = Category.getInstance(UnverificateAction.class);
  private final static String action_name = "GL:往来核销反核销处理";

  public UnverificateAction() {
    super(action_name);
  }

  public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
      String tablename, ServerEvent svrevent) throws Exception {

    // 核销类型
    String verifitype = ((StringCommand) req.commandAt(1)).getString();
    // 需要反核销的明细的序号数组
    ParamCommand pc = (ParamCommand) req.commandAt(2);

    String accountsetid = userinfo.getAccountsetid();
    try {
      // Amounts use 2 decimals; for quantity verification (type "2") the scale is the account
      // set's quantity-scale parameter parsed as an int, so a non-numeric value throws and rolls
      // everything back.
      int scale = 2;
      if (verifitype.equals("2")) {
        scale = Integer.parseInt(SysparamHelper.getQtyScale(con, accountsetid));
      }
      String verificateid = "";
      int r1 = 0, r2 = 0;
      // Reads keys verificateid_0 through verificateid_(n-1), where n is the number of name-value
      // pairs in the parameter command.
      for (int i = 0; i < pc.getNvpairs().size(); i++) {
        verificateid = pc.getValue("verificateid_" + i);
        r1 = doUnverificate(con, verificateid, verifitype, accountsetid, scale);
        // r2 keeps the last nonzero result; a -1 from doUnverificate does not stop the loop or
        // undo the other ids.
        if (r1 != 0)
          r2 = r1;
      }
      // Flag "1" means every id returned 0; "0" means at least one returned -1, yet the ids that
      // succeeded are still committed.
      String flag = (r2 == 0) ? "1" : "0";
      con.commit();

      resp.addCommand(new StringCommand("+OK"));
      resp.addCommand(new StringCommand(flag));
    } catch (Exception e) {
      // An exception for any id rolls back every id processed in this request.
      con.rollback();
      logger.error(e);
      resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
      return -1;
    }
    return 0;
  }

  private int doUnverificate(Connection con, String verificateid, String verifitype,
      String accountsetid, int scale) throws Exception {
    // 先根据序列号取得需要反核销的行的明细信息
    SqlSelect select = new SqlSelect("t_gl_business_verificate");
    select.addSelectcolumn("*");
    select.where("accountsetid", accountsetid);
    select.where("verificateid", verificateid);
    // The detail row is selected for update so its values stay locked while counterparts and
    // sources are rewritten.
    select.setForupdate(true);
    DBTableModel dm = SqlExecHelper.doSelect(con, select);
    // An id with no row in this account set returns -1 before anything is changed.
    if (dm == null || dm.getRowCount() == 0)
      return -1;
    // The verification number links this detail to its counterparts; dm keeps the detail's values
    // for the source update even after the row is deleted below.
    String verinum = dm.getItemValue(0, "verinum");
    // 找到该核销号的其他行,将来源的核销金额（数量）减去本次核销的金额（数量），核销标记重新计算，核销号删除
    doDestUnverificate(con, verifitype, verinum, verificateid, accountsetid, scale);

    // 删除本行
    onDeleteVerificate(con, verificateid);

    String seqid = null;
    String sourceverinum = null;
    DBTableModel sourcedm = null;
    // Source "1" is a voucher entry keyed by verientryid, "0" an opening balance keyed by
    // busibalanceid.
    String verisource = dm.getItemValue(0, "verisource");
    if (verisource.equals("1")) {
      seqid = dm.getItemValue(0, "verientryid");
      sourcedm = TVoucherService.getVoucherEntryDbmodel(con, seqid);
    } else if (verisource.equals("0")) {
      seqid = dm.getItemValue(0, "busibalanceid");
      sourcedm = VerificateSourceService.getBalanceDbmodel(con, seqid);
    }
    // A missing source returns -1 after the counterparts and the detail have already been changed,
    // and those changes stay in the transaction.
    if (sourcedm == null || sourcedm.getRowCount() == 0)
      return -1;
    String orivalue = null;
    String curvalue = null;
    if (verifitype.equals("1")) {
      orivalue = dm.getItemValue(0, "veriorimoney");
      curvalue = dm.getItemValue(0, "vericurmoney");
      sourceverinum = sourcedm.getItemValue(0, "moneyverifinum");
    } else if (verifitype.equals("2")) {
      orivalue = dm.getItemValue(0, "veriqty");
      curvalue = dm.getItemValue(0, "veriuseqty");
      sourceverinum = sourcedm.getItemValue(0, "qtyverifinum");
    }
    // Drops every occurrence of this detail's number from the comma-separated list, e.g.
    // "V1,V2,V3" without "V2" becomes "V1,V3".
    String nums[] = sourceverinum.split(",");
    sourceverinum = "";
    for (int i = 0; i < nums.length; i++) {
      if (!verinum.equals(nums[i])) {
        if (sourceverinum == null || sourceverinum.length() == 0)
          sourceverinum = nums[i];
        else
          sourceverinum += ("," + nums[i]);
      }
    }
    // 判断核销标记
    String verififlag = "1";
    // The source stays flagged while any other verification number remains; an empty list sets the
    // flag to "0".
    if (sourceverinum == null || sourceverinum.length() == 0) {
      verififlag = "0";
    }
    // 回写该行来源的核销信息
    SqlUpdate update = new SqlUpdate();
    // Updates the same source row loaded above: voucher entries by voucherentryid, opening
    // balances by seqid.
    if (verisource.equals("1")) {
      update.table = new SqlTable("t_gl_voucherentry");
      update.where("voucherentryid", seqid);
    } else if (verisource.equals("0")) {
      update.table = new SqlTable("t_gl_busibalance");
      update.where("seqid", seqid);
    }
    if (verifitype.equals("1")) {
      // The totals get zero minus the detail's value at the chosen scale, taking this detail's
      // share off the source; quantity type does the same on veriqty and veriuseqty.
      update.columnaddvalue("veriorimoney", DecimalHelper.sub("0", orivalue, scale), 0);
      update.columnaddvalue("vericurmoney", DecimalHelper.sub("0", curvalue, scale), 0);
      // 核销标记重新计算
      update.columnvalue("moneyverififlag", verififlag, 0);
      // 核销号删除
      update.columnvalue("moneyverifinum", sourceverinum, 1);
    } else if (verifitype.equals("2")) {
      update.columnaddvalue("veriqty", DecimalHelper.sub("0", orivalue, scale), 0);
      update.columnaddvalue("veriuseqty", DecimalHelper.sub("0", curvalue, scale), 0);
      // 核销标记重新计算
      update.columnvalue("qtyverififlag", verififlag, 0);
      // 核销号删除
      update.columnvalue("qtyverifinum", sourceverinum, 1);
    }
    SqlapiFactory.getDefault().execUpdate(con, update);
    return 0;
  }

  /**
   * For each other detail of the same account set, type and verification number, its source's
   * totals are reduced by that detail's values, the flag is recomputed, the number is removed from
   * the list, and the detail is deleted.
   */
  private void doDestUnverificate(Connection con, String verifitype, String verinum,
      String oriverificateid, String accountsetid, int scale) throws Exception {
    // 先根据核销号取得同一核销号下其他的核销明细信息
    SqlSelect select = new SqlSelect("t_gl_business_verificate");
    select.addSelectcolumn("*");
    select.where("accountsetid", accountsetid);
    select.where("verificatetype", verifitype);
    select.where.addSubcond(new SqlWheresubcond("verinum", "=", verinum, 1));
    // The excluded id is the detail that doUnverificate reverses itself.
    select.where.addSubcond(new SqlWheresubcond("verificateid", "<>", oriverificateid, 0));
    select.setForupdate(true);
    DBTableModel dm = SqlExecHelper.doSelect(con, select);

    String verisource = "";
    String seqid = "";
    DBTableModel sourcedm = null;
    String verificateid = "";
    String verifivalue1 = "";
    String verifivalue2 = "";
    String oriverifivalue1 = "";
    String oriverifivalue2 = "";
    String oriverifinum = "";
    String verififlag = "";
    String verifinum = "";
    String[] tmpnums = null;
    // 进行反核销的处理
    for (int row = 0; row < dm.getRowCount(); row++) {
      verisource = dm.getItemValue(row, "verisource");
      if (verisource.equals("1")) {
        seqid = dm.getItemValue(row, "verientryid");
        sourcedm = TVoucherService.getVoucherEntryDbmodel(con, seqid);
      } else if (verisource.equals("0")) {
        seqid = dm.getItemValue(row, "busibalanceid");
        sourcedm = VerificateSourceService.getBalanceDbmodel(con, seqid);
      }
      // 核销行金额（数量）
      if (verifitype.equals("1")) {
        verifivalue1 = dm.getItemValue(row, "veriorimoney");
        verifivalue2 = dm.getItemValue(row, "vericurmoney");
        oriverifivalue1 = sourcedm.getItemValue(0, "veriorimoney");
        oriverifivalue2 = sourcedm.getItemValue(0, "vericurmoney");
        oriverifinum = sourcedm.getItemValue(0, "moneyverifinum");
      } else if (verifitype.equals("2")) {
        verifivalue1 = dm.getItemValue(row, "veriqty");
        verifivalue2 = dm.getItemValue(row, "veriuseqty");
        oriverifivalue1 = sourcedm.getItemValue(0, "veriqty");
        oriverifivalue2 = sourcedm.getItemValue(0, "veriuseqty");
        oriverifinum = sourcedm.getItemValue(0, "qtyverifinum");
      }
      // 核销标记重新计算
      if (DecimalHelper.comparaDecimal(verifivalue1, oriverifivalue1) == 0) {
        verififlag = "0";
      } else {
        verififlag = "1";
      }
      // 核销汇总金额（数量）重新计算
      oriverifivalue1 = DecimalHelper.sub(oriverifivalue1, verifivalue1, scale);
      oriverifivalue2 = DecimalHelper.sub(oriverifivalue2, verifivalue2, scale);
      // 核销号删除
      verifinum = "";
      // Same list filtering as in doUnverificate: every entry equal to the verification number is
      // removed.
      tmpnums = oriverifinum.split(",");
      for (int i = 0; i < tmpnums.length; i++) {
        if (!tmpnums[i].equals(verinum)) {
          if (verifinum == null || verifinum.length() == 0)
            verifinum = tmpnums[i];
          else
            verifinum += ("," + tmpnums[i]);
        }
      }
      onUpdateSourceData(con, verisource, verifitype, oriverifivalue1, oriverifivalue2, verififlag,
          verifinum, seqid);

      // 删除核销明细
      verificateid = dm.getItemValue(row, "verificateid");
      onDeleteVerificate(con, verificateid);
    }
  }

  /**
   * Writes the given totals, flag and number list as plain values to the voucher entry (comefrom
   * "1") or opening balance ("0"), choosing money or quantity columns by verifitype.
   */
  private void onUpdateSourceData(Connection con, String comefrom, String verifitype,
      String verifivalue1, String verifivalue2, String verififlag, String verifinum, String seqid)
      throws Exception {
    // 将核销汇总金额（数量）、核销标记、核销号回填
    SqlUpdate update = new SqlUpdate();
    if (comefrom.equals("1")) {
      update.table = new SqlTable("t_gl_voucherentry");
      update.where("voucherentryid", seqid);
    } else if (comefrom.equals("0")) {
      update.table = new SqlTable("t_gl_busibalance");
      update.where("seqid", seqid);
    }
    if (verifitype.equals("1")) {
      update.columnvalue("veriorimoney", verifivalue1, 0);
      update.columnvalue("vericurmoney", verifivalue2, 0);
      update.columnvalue("moneyverififlag", verififlag, 0);
      update.columnvalue("moneyverifinum", verifinum, 1);
    } else if (verifitype.equals("2")) {
      update.columnvalue("veriqty", verifivalue1, 0);
      update.columnvalue("veriuseqty", verifivalue2, 0);
      update.columnvalue("qtyverififlag", verififlag, 0);
      update.columnvalue("qtyverifinum", verifinum, 1);
    }
    SqlapiFactory.getDefault().execUpdate(con, update);
  }

  /**
   * Deletes by verificateid alone, without the account-set condition used in the selects.
   */
  private void onDeleteVerificate(Connection con, String seqid) throws Exception {
    SqlDelete delete = new SqlDelete();
    delete.table = new SqlTable("t_gl_business_verificate");
    delete.where("verificateid", seqid);
    SqlapiFactory.getDefault().execDelete(con, delete);
  }
}
