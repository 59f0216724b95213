/*
 * Answers the "GL:查询往来核销明细" request by expanding client-supplied business rows into one result row
 * per recorded verification detail. process reads a verification type and two row tables from the
 * request. buildResultDbmodel walks each table, using getVerifiDtlSource to check the row's
 * voucher entry or opening balance for a verified flag and to fetch the matching
 * t_gl_business_verificate rows. genResultData then appends those rows to a single model built by
 * createDbmodel. Rows from the first table come before rows from the second, and the filled model
 * is sent after a "+OK" string.
 */
package com.callebex.tfn.gl.server.verificate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;

import java.sql.Connection;
import java.util.Vector;

public class QueryVerifiDetailDbprocess extends RequestProcessorAdapter {
  public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {

    String cmd = req.getCommand();
    // Any other command returns -1 and adds nothing to the response.
    if (!cmd.equals("GL:查询往来核销明细")) return -1;
    // 取出核销类型
    String verifitype = ((StringCommand) req.commandAt(1)).getString();
    // Commands 2 and 3 each carry a table of business rows; both feed the same result, so their
    // order decides the row order in the reply.
    DataCommand dc1 = (DataCommand) req.commandAt(2);
    DataCommand dc2 = (DataCommand) req.commandAt(3);

    Connection con = null;
    try {

      con = this.getConnection();
      DBTableModel dm1 = dc1.getDbmodel();
      DBTableModel dm2 = dc2.getDbmodel();
      DBTableModel resultdm = createDbmodel();

      // Both calls append into resultdm, so rows derived from dm1 precede rows from dm2, and a row
      // whose source is unverified contributes nothing.
      buildResultDbmodel(con, verifitype, dm1, resultdm, userinfo.getAccountsetid());
      buildResultDbmodel(con, verifitype, dm2, resultdm, userinfo.getAccountsetid());
      // Only selects run in this method, but the commit still ends the transaction before the
      // connection is closed in finally.
      con.commit();

      DataCommand dc = new DataCommand();
      dc.setDbmodel(resultdm);

      resp.addCommand(new StringCommand("+OK"));
      resp.addCommand(dc);

    } catch (Exception e) {
      // A failure inside the try rolls back and replies "-Error:" plus the message in place of the
      // data command.
      if (con != null)
        con.rollback();
      logger.error(e);
      resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
      return -1;
    } finally {
      if (con != null)
        con.close();
    }
    return 0;
  }

  private void buildResultDbmodel(Connection con, String verifitype, DBTableModel srcdm,
      DBTableModel resultdm, String accountsetid) throws Exception {
    DBTableModel dtldm = null;
    // Each source row yields zero or more result rows, one per verification detail found for it.
    for (int row = 0; row < srcdm.getRowCount(); row++) {
      // 取出核销的明细来
      dtldm = getVerifiDtlSource(con, srcdm, row, verifitype, accountsetid);
      // 将核销的明细加入到结果表中来
      genResultData(con, dtldm, srcdm, row, resultdm);
    }
  }

  /**
   * 取回本核销信息
   */
  private DBTableModel getVerifiDtlSource(Connection con, DBTableModel srcdm, int row,
      String verifitype, String accountsetid) throws Exception {
    // comefrom "1" takes the row's voucherentryid and loads the voucher entry, "0" takes balanceid
    // and loads the opening balance; the flag is then read from row 0 of the loaded model.
    String comefrom = srcdm.getItemValue(row, "comefrom");
    // 来源凭证或期初取回序列号
    String seqid = null;
    DBTableModel sourcedm = null;

    // 取回分录的序号
    if (comefrom.equals("1")) {
      seqid = srcdm.getItemValue(row, "voucherentryid");
      sourcedm = TVoucherService.getVoucherEntryDbmodel(con, seqid);
    } else if (comefrom.equals("0")) {
      // 取回期初的序号
      seqid = srcdm.getItemValue(row, "balanceid");
      sourcedm = VerificateSourceService.getBalanceDbmodel(con, seqid);
    }

    // 判断是否已经核销
    String verififlag = null;
    if (verifitype.equals("1")) {
      verififlag = sourcedm.getItemValue(0, "moneyverififlag");
    } else if (verifitype.equals("2")) {
      verififlag = sourcedm.getItemValue(0, "qtyverififlag");
    }
    // A missing or empty flag counts as "0", and "0" returns null so genResultData adds nothing;
    // type "1" reads the money flag and type "2" the quantity flag.
    if (verififlag == null || verififlag.length() == 0)
      verififlag = "0";
    if (verififlag.equals("0")) {
      return null;
    }

    // 否则取出明细来
    SqlSelect select = new SqlSelect("t_gl_business_verificate");
    select.addSelectcolumn("verinum");
    select.addSelectcolumn("veridate");
    select.addSelectcolumn("veriorimoney");
    select.addSelectcolumn("veriqty");
    select.addSelectcolumn("verificateid");
    // Details match on account set, verification type, source kind and the source's id, so a money
    // query for voucher entry 42 returns only type-1 rows with verisource 1 and verientryid 42.
    select.where("accountsetid", accountsetid);
    select.where("verificatetype", verifitype);
    if (comefrom.equals("1")) {
      select.where("verisource", comefrom);
      select.where("verientryid", seqid);
    } else if (comefrom.equals("0")) {
      select.where("verisource", comefrom);
      select.where("busibalanceid", seqid);
    }

    DBTableModel dtldm = SqlExecHelper.doSelect(con, select);
    return dtldm;
  }

  /**
   * 将核销的明细数据整理成结果表
   */
  private void genResultData(Connection con, DBTableModel dtldm, DBTableModel srcdm,
      int row, DBTableModel resultdm) throws Exception {
    // Null means the source is unverified; an empty model means it is flagged but no detail rows
    // exist; neither adds rows.
    if (dtldm == null || dtldm.getRowCount() == 0)
      return;
    for (int k = 0; k < dtldm.getRowCount(); k++) {
      // The row count read before appending is used as the new row's index for both the binding
      // and the detail values.
      int nr = resultdm.getRowCount();
      resultdm.appendRow();
      // 绑定原行的数据（业务数据）
      resultdm.bindDbmodel(srcdm, row, nr);

      // 加入明细行数据
      resultdm.setItemValue(nr, "moneyverifinum", dtldm.getItemValue(k, "verinum"));
      // The same verinum fills both the money and quantity number columns whatever the
      // verification type, and the detail's veriqty lands in verioriqty.
      resultdm.setItemValue(nr, "qtyverifinum", dtldm.getItemValue(k, "verinum"));
      resultdm.setItemValue(nr, "verifidate", dtldm.getItemValue(k, "veridate"));
      resultdm.setItemValue(nr, "veriorimoney", dtldm.getItemValue(k, "veriorimoney"));
      resultdm.setItemValue(nr, "verioriqty", dtldm.getItemValue(k, "veriqty"));
      resultdm.setItemValue(nr, "verificateid", dtldm.getItemValue(k, "verificateid"));
    }
  }

  /**
   * Columns cover remaining and current amounts and quantities, the business and voucher fields
   * bound from the client rows, the detail fields genResultData fills, and ids for source, account
   * and currency.
   */
  private DBTableModel createDbmodel() {
    Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col = null;
    col = new DBColumnDisplayInfo("remmoney", "number", "未核销金额");
    infos.add(col);
    col = new DBColumnDisplayInfo("thismoney", "number", "本次核销金额");
    infos.add(col);
    col = new DBColumnDisplayInfo("remqty", "number", "未核销数量");
    infos.add(col);
    col = new DBColumnDisplayInfo("thisqty", "number", "本次核销数量");
    infos.add(col);
    col = new DBColumnDisplayInfo("businessno", "varchar", "业务编号");
    infos.add(col);
    col = new DBColumnDisplayInfo("businessdate", "date", "业务日期");
    infos.add(col);
    col = new DBColumnDisplayInfo("accountcode", "varchar", "科目");
    infos.add(col);
    col = new DBColumnDisplayInfo("serialnum", "varchar", "凭证号");
    infos.add(col);
    col = new DBColumnDisplayInfo("orimoney", "number", "金额");
    infos.add(col);
    col = new DBColumnDisplayInfo("oriqty", "number", "数量");
    infos.add(col);
    col = new DBColumnDisplayInfo("explanation", "varchar", "摘要");
    infos.add(col);
    col = new DBColumnDisplayInfo("credate", "date", "凭证日期");
    infos.add(col);
    col = new DBColumnDisplayInfo("verififlag", "number", "核销标记");
    infos.add(col);
    col = new DBColumnDisplayInfo("moneyverifinum", "varchar", "核销号");
    infos.add(col);
    col = new DBColumnDisplayInfo("qtyverifinum", "varchar", "核销号");
    infos.add(col);
    col = new DBColumnDisplayInfo("verifidate", "date", "核销日期");
    infos.add(col);
    col = new DBColumnDisplayInfo("veriorimoney", "number", "核销金额");
    infos.add(col);
    col = new DBColumnDisplayInfo("verioriqty", "number", "核销数量");
    infos.add(col);
    col = new DBColumnDisplayInfo("verificateid", "number", "核销明细ID");
    infos.add(col);
    col = new DBColumnDisplayInfo("exchangerate", "number", "汇率");
    infos.add(col);
    col = new DBColumnDisplayInfo("useunitid", "number", "使用单位");
    infos.add(col);
    col = new DBColumnDisplayInfo("comefrom", "number", "来源");
    infos.add(col);
    col = new DBColumnDisplayInfo("voucherentryid", "number", "分录ID");
    infos.add(col);
    col = new DBColumnDisplayInfo("voucherid", "number", "凭证ID");
    infos.add(col);
    col = new DBColumnDisplayInfo("balanceid", "number", "期初ID");
    infos.add(col);
    col = new DBColumnDisplayInfo("accountid", "number", "科目ID");
    infos.add(col);
    col = new DBColumnDisplayInfo("fmid", "number", "币别ID");
    infos.add(col);

    return new DBTableModel(infos);
  }
}
