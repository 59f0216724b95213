/*
 * Generates the general-ledger opening balances of an account set from business data that a
 * subclass supplies. genBalance first checks the account set's start period. It then copies each
 * subclass row into a fixed model shaped like a balance row, using the subclass's column mapping.
 * Next it zeroes and prunes the existing month-1 rows, and finally inserts or accumulates one
 * balance row per business row in t_gl_accountbalance, and also in t_gl_busibalance for
 * business-flagged accounts. The account cache accinfomap is filled during the deletion step and
 * read during generation, so deletion must run first. Progress messages are printed and, once a
 * transaction id is set, also passed to the TransactionManager.
 */
package com.callebex.tfn.gl.server.glhelper;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.TAccountService;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * <p>
 * Title: 通用方案 总账期初余额生成规则类
 * </p>
 * <p>
 * Description: 将业务中的余额数据格式化为相同的余额数据,然后直接生成总账期初数据.
 * </p>
 */

public abstract class TAccountBalanceGenProc {
  /**
   * Subclasses provide the business rows and the column mapping; the only state is the field
   * initialisers, an empty account cache and transaction id -1.
   */
  public TAccountBalanceGenProc() {

  }

  /**
   * 生成总账期初余额
   * @param con Connection
   * @param accountsetid String
   * @throws Exception
   */
  public void genBalance(Connection con, String accountsetid) throws Exception {
    // Each step message is printed, and reaches the TransactionManager only when setTransactionid
    // was called with a non-negative id beforehand.
    this.appendTranscationmsg("检查总账启用期间");
    // getCheckoutUsemm already throws when the account set is missing or its opening period is
    // closed, so a null here can only come from a subclass override.
    TAccyearmonthInfo infos = getCheckoutUsemm(con, accountsetid);
    if (infos == null) {
      throw new Exception("查询账套启用期间失败");
    }
    // The start year scopes every delete, select and update that follows, while all of them stay
    // pinned to accmonth "1"; the start month only chooses how the ytd columns and begin balances
    // are written.
    String accyear = infos.getAccyear();
    String accmonth = infos.getAccmonth();

    //将业务字段与余额本位币的对应关系转换为箱单数据管理格式，业务模版与余额表结构之间的对应关系 字段=key  businessid的值=value
    this.appendTranscationmsg("查询业务期初数据");
    // Every balance column is pre-seeded with an empty business column name, so any key the
    // subclass leaves unmapped is skipped by the copy loop instead of being looked up.
    HashMap<String, String> busimap = new HashMap<String, String>();
    String[] keycols = createKeycolumn();
    for (int i = 0; i < keycols.length; i++) {
      busimap.put(keycols[i], "");
    }
    // The subclass fills the values with its own column names; for example, mapping "accountid" to
    // "kmid" copies that business column into accountid, while a key left at "" stays unset.
    putBusinessMapvalue(busimap);
    //创建一个临时的dbmodel存放业务数据,表结构与余额表的结构一致，方便体质修改数据
    DBTableModel busidbmodel = createBusiDbmodel();
    //获取业务期初客户化数据
    DBTableModel detailmodel = getBusinessDbmodel(con, accountsetid);
    // The copy uses the same row index in both models, relying on each appendRow call adding row
    // number row to the fresh, empty model.
    for (int row = 0; row < detailmodel.getRowCount(); row++) {
      busidbmodel.appendRow();
      //将业务数据转换成余额数据
      String busicolname = null;
      for (String keycolname : busimap.keySet()) {
        busicolname = busimap.get(keycolname);
        // Both null and "" mean the balance column has no business source.
        if (busicolname == null || busicolname.length() == 0) {
          continue;
        }
        busidbmodel.setItemValue(row, keycolname,
            detailmodel.getItemValue(row, busicolname));
      }
    }
    // The mapping is needed only for the copy above.
    busimap.clear();
    // fm_allid identifies the account set's own currency (本位币); it is used to drop the fmid
    // condition when deleting and to let base-currency accounts accept any row currency when
    // generating.
    String fm_allid = ForeignMoneyService.getAllFmid(con, accountsetid);
    //首先清空已存在的 t_gl_accountbalance期初数据
    accinfomap.clear();
    this.appendTranscationmsg("清空原有期初余额");
    // Deletion must come before generation, because onDeleteBalance is the only place accinfomap
    // is filled, and updatebalanace skips any row whose account is not in the cache.
    onDeleteBalance(con, busidbmodel, accountsetid, accyear, fm_allid);
    this.appendTranscationmsg("开始生成期初余额");
    updatebalanace(con, busidbmodel, accountsetid, accyear, accmonth, fm_allid);
    // The cache is emptied again so account info does not outlive this run.
    accinfomap.clear();
    this.appendTranscationmsg("生成总账期初余额完成！");

  }

  /**
   * 获取需要生成期初余额的业务数据
   * @param con Connection
   * @param accountsetid String　账套id
   * @return DBTableModel 业务期初数据
   */
  protected abstract DBTableModel getBusinessDbmodel(Connection con,
      String accountsetid) throws Exception;

  /**
   * 将业务字段与余额本位币的对应关系转换为箱单数据管理格式，业务模版与余额表结构之间的对应关系 字段=key  businessid的值=value
   * @param busimap HashMap　
   */
  protected abstract void putBusinessMapvalue(HashMap<String, String> busimap);

  /**
   * 构建待更新到t_gl_accountbalance的业务数据模型
   * @return DBTableModel
   */
  private DBTableModel createBusiDbmodel() {
    // Builds an empty model with the same 27 column names that createKeycolumn returns, so every
    // key in busimap has a matching column to receive copied values.
    Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo info = null;

    // Ids as well as amounts are typed "number" here; only businessno and businessdate get other
    // types, and this list must stay in step with createKeycolumn.
    String[] number_cols = new String[] {
        "businessid", "accountid", "fmid", "exchangerate", "fmendbalance",
        "ytdfmdebit", "ytdfmcredit", "endbalance", "ytddebit", "ytdcredit",
        "endqty", "ytddebitqty", "ytdcreditqty", "uomid",

        "deptid", "companyid", "employeeid", "goodsid", "projectid",
        "ext1id", "ext2id", "ext3id", "ext4id", "ext5id", "ext6id", };
    for (int i = 0; i < number_cols.length; i++) {
      info = new DBColumnDisplayInfo(number_cols[i], "number");
      cols.add(info);
    }

    info = new DBColumnDisplayInfo("businessno", "varchar");
    cols.add(info);

    info = new DBColumnDisplayInfo("businessdate", "date");
    cols.add(info);

    return new DBTableModel(cols);
  }

  /**
   * 需要将客户化的业务期初数据转换为t_gl_accountbalance的字段
   * @return String[]　t_gl_accountbalance表与businessid的值一一对应
   */
  private String[] createKeycolumn() {
    // These names are both the busimap keys offered to the subclass and the columns of the model
    // built by createBusiDbmodel.
    return new String[] {
        "businessid", "businessno", "businessdate", "accountid",
        "fmid", "exchangerate", "fmendbalance",
        "ytdfmdebit", "ytdfmcredit", "endbalance", "ytddebit",
        "ytdcredit", "endqty", "ytddebitqty", "ytdcreditqty", "uomid", "deptid", "companyid",
        "employeeid", "goodsid", "projectid", "ext1id", "ext2id",
        "ext3id", "ext4id", "ext5id", "ext6id", };
  }

  /**
   * Account info keyed by accountid: onDeleteBalance loads each distinct account once and stores
   * it here, and updatebalanace reads it to validate and post each row.
   */
  private HashMap<String, TAccountInfo> accinfomap = new HashMap<
      String, TAccountInfo> ();

  /**
   * 清空原有期初数据
   * @param con Connection
   * @param dbmodel DBTableModel
   * @param accountsetid String
   * @param accyear String
   */
  protected void onDeleteBalance(Connection con, DBTableModel dbmodel,
                                 String accountsetid, String accyear,
                                 String fm_allid) throws Exception {
    // With no model, neither the zeroing nor the pruning of all-zero rows takes place.
    if (dbmodel == null) {
      return;
    }
    // Grouping rows by account and currency means each pair is zeroed once, however many business
    // rows share it.
    dbmodel.createIndex(new String[] {
                        "accountid", "fmid"});
    HashMap<String, ArrayList<Integer>> indexmap = dbmodel.getIndexmap();


    TAccountInfo accinfo = null;
    String[] keyvalues = null;
    String accountid = null;
    String fmid = null;
    for (String key : indexmap.keySet()) {
      // Each index key is split into its accountid and fmid parts on the colon; the -1 limit keeps
      // a trailing empty part, so a key like "1001:" yields fmid "" instead of a one-element array
      // that would make keyvalues[1] fail.
      keyvalues = key.split(":", -1);
      accountid = keyvalues[0];
      fmid = keyvalues[1];
      // Rows without an account cannot be posted and are never cached, so updatebalanace skips
      // them too.
      if (accountid == null || accountid.length() == 0) {
        continue;
      }

      // A cache hit avoids a second TAccountService lookup when one account appears with several
      // currencies.
      if (accinfomap.containsKey(accountid)) {
        accinfo = accinfomap.get(accountid);
      }
      else {
        accinfo = TAccountService.getAccountinfo(con,
                                                 accountid);
        accinfomap.put(accountid, accinfo);
      }
      // A row without a currency falls back to the account's own currency for the delete
      // conditions.
      if (fmid == null || fmid.length() == 0) {
        fmid = accinfo.getForeignid();
      }
      //如果科目与业务数据都是账套本位币,需要清空fmid供查询条件用
      if (fmid.equals(fm_allid)) {
        fmid = null;
      }
      //判断是否是业务科目.如果是业务科目,则需要清空t_gl_busibalance 期初数据
      if (accinfo.isBusiflag()) {
        //更新t_gl_busibalance 期初余额表
        SqlUpdate update = new SqlUpdate();
        // Only balance and year-to-date columns are reset here; t_gl_busibalance gets no period
        // debit or credit columns in this update.
        update.table = new SqlTable("t_gl_busibalance");
        update.columnvalue("beginbalance", "0", 0);
        update.columnvalue("fmbeginbalance", "0", 0);
        update.columnvalue("endbalance", "0", 0);
        update.columnvalue("fmendbalance", "0", 0);
        update.columnvalue("beginqty", "0", 0);
        update.columnvalue("endqty", "0", 0);
        update.columnvalue("ytddebit", "0", 0);
        update.columnvalue("ytdfmdebit", "0", 0);
        update.columnvalue("ytdcredit", "0", 0);
        update.columnvalue("ytdfmcredit", "0", 0);
        update.columnvalue("ytddebitqty", "0", 0);
        update.columnvalue("ytdcreditqty", "0", 0);

        update.where("accountsetid", accountsetid);
        update.where("accyear", accyear);
        // Opening balances are always stored under month "1", whatever the account set's start
        // month is.
        update.where("accmonth", "1");
        update.where("accountid", accountid);
        if (fmid != null && fmid.length() > 0) {
          update.where("fmid", fmid);
        }
        SqlapiFactory.getDefault().execUpdate(con, update);
      }

      //更新t_gl_accountbalance 期初余额表
      SqlUpdate update = new SqlUpdate();
      update.table = new SqlTable("t_gl_accountbalance");
      update.columnvalue("beginbalance", "0", 0);
      update.columnvalue("fmbeginbalance", "0", 0);
      update.columnvalue("endbalance", "0", 0);
      update.columnvalue("fmendbalance", "0", 0);
      update.columnvalue("beginqty", "0", 0);
      update.columnvalue("endqty", "0", 0);
      update.columnvalue("ytddebit", "0", 0);
      update.columnvalue("ytdfmdebit", "0", 0);
      update.columnvalue("ytdcredit", "0", 0);
      update.columnvalue("ytdfmcredit", "0", 0);
      update.columnvalue("ytddebitqty", "0", 0);
      update.columnvalue("ytdcreditqty", "0", 0);
      update.columnvalue("debit", "0", 0);
      update.columnvalue("fmdebit", "0", 0);
      update.columnvalue("credit", "0", 0);
      update.columnvalue("fmcredit", "0", 0);
      update.columnvalue("debitqty", "0", 0);
      update.columnvalue("creditqty", "0", 0);

      // The conditions match those of the business-table update, so both tables are zeroed for the
      // same account, year and currency.
      update.where("accountsetid", accountsetid);
      update.where("accyear", accyear);
      update.where("accmonth", "1");
      update.where("accountid", accountid);
      if (fmid != null && fmid.length() > 0) {
        update.where("fmid", fmid);
      }
      SqlapiFactory.getDefault().execUpdate(con, update);
    }

    //删除全部为0的数据
    String[] cols = {
        "beginbalance", "fmbeginbalance", "ytddebit",
        "ytdcredit", "endbalance", "ytddebitqty",
        "ytdcreditqty", "endqty", "ytdfmdebit", "ytdfmcredit",
        "fmendbalance", "fmprofitloss", "profitloss",
        "ytdprofitloss", "ytdfmprofitloss", "beginqty"};
    // After zeroing, rows of the whole account set and year in month 1 whose listed columns are
    // all zero or null are deleted, including rows of accounts absent from the business data.
    onDeleteEmptyBalance(con, cols, "t_gl_busibalance", accountsetid, accyear);
    cols = new String[] {
        "beginbalance", "debit", "credit", "ytddebit",
        "ytdcredit", "endbalance", "beginqty", "debitqty",
        "creditqty", "ytddebitqty", "ytdcreditqty", "endqty",
        "fmbeginbalance", "fmdebit", "fmcredit", "ytdfmdebit",
        "ytdfmcredit", "fmendbalance", "urdebit", "urcredit",
        "urdebitqty", "urcreditqty", "urfmdebit", "urfmcredit",
        "ytdprofitloss", "ytdfmprofitloss", "profitloss", "fmprofitloss",
        "urprofitloss", "urfmprofitloss", "ytdurdebit", "ytdurcredit",
        "ytdurdebitqty", "ytdurcreditqty", "ytdurfmdebit", "ytdurfmcredit",
        "ytdurprofitloss", "ytdurfmprofitloss"};
    // The general table is checked against a longer column list, so a row with any remaining
    // non-zero value, for example in an ur column, survives.
    onDeleteEmptyBalance(con, cols, "t_gl_accountbalance", accountsetid,
                         accyear);

  }

  /**
   * @param con Connection
   * @param cols String[]　需要排除全部为0的列
   * @param tablename String　需要删除的表名
   * @param accountsetid String
   * @param accyear String
   * @throws Exception
   */
  private void onDeleteEmptyBalance(Connection con, String[] cols,
                                    String tablename, String accountsetid,
                                    String accyear) throws Exception {
    // Each listed column adds a condition that treats null as zero, and the account set, year and
    // month-1 conditions then limit the delete to opening rows.
    SqlDelete delete = new SqlDelete();
    delete.table = new SqlTable(tablename);
    for (int i = 0; i < cols.length; i++) {
      delete.where("nvl(" + cols[i] + ",0)", "0");
    }
    delete.where("accountsetid", accountsetid);
    delete.where("accyear", accyear);
    delete.where("accmonth", "1");
    SqlapiFactory.getDefault().execDelete(con, delete);
  }

  /**
   * 根据业务数据客户化模版数据更新t_gl_busibalance、t_gl_accountbalance余额表
   * @param con Connection
   * @param templatemodel DBTableModel
   * @param accountsetid String
   * @param accyear String
   */
  protected void updatebalanace(Connection con, DBTableModel templatemodel,
                                String accountsetid, String accyear,
                                String accmonth, String fm_allid
                                ) throws Exception {
    // A null model posts nothing, although onDeleteBalance may already have zeroed and pruned
    // rows.
    if (templatemodel == null) {
      return;
    }
    //处理的数据条数,每处理50条日志一次
    int cnt = 0;

    TAccountInfo accinfo = null;
    //遍历业务模版数据
    for (int row = 0; row < templatemodel.getRowCount(); row++) {
      //校验输入参数
      String accountid = templatemodel.getItemValue(row, "accountid");
      // Accounts come only from the cache that onDeleteBalance filled, so a row with a blank or
      // unloaded accountid is skipped without a message.
      accinfo = accinfomap.get(accountid);
      if (accinfo == null) {
        continue;
      }

      String businessno = templatemodel.getItemValue(row, "businessno");
      String businessid = templatemodel.getItemValue(row, "businessid");
      String businessdate = templatemodel.getItemValue(row, "businessdate");
      // The document number falls back to the business id, both for the skip messages and for the
      // businessno key written to t_gl_busibalance.
      if (businessno == null || businessno.length() == 0) {
        businessno = businessid;
      }
      //外币设置判断
      String fmid = templatemodel.getItemValue(row, "fmid");
      // A row is posted only if its account uses the base currency or the row's fmid equals the
      // account's currency. For example, with fm_allid "1", account currency "2" and row fmid "3",
      // the row is skipped. A blank row fmid is skipped for a foreign-currency account, unlike in
      // onDeleteBalance, which fell back to the account currency.
      if (!accinfo.getForeignid().equals(fm_allid) &&
          !accinfo.getForeignid().equals(fmid)) {
        this.appendTranscationmsg("业务单据-" + businessno + ",科目："
                                  + accinfo.getAccountcode() +
                                  " 币别设置错误，不能生成总账期初余额，跳过！");
        continue;
      }
      ForeignMoneyService.getConvertype(con, fmid);
      //汇率为空时取外币档案中的汇率
      String exchangerate = templatemodel.getItemValue(row, "exchangerate");
      if (exchangerate == null || exchangerate.length() == 0) {
        exchangerate = ForeignMoneyService.getExchange(con, fmid);
      }

      //判断需要记录过账信息的字段值是否存在
      //部门
      String deptid = templatemodel.getItemValue(row, "deptid");
      // Each dimension follows one rule: if the account's flag is set, the id must be present or
      // the whole row is skipped with a message; if the flag is clear, the id is forced to "" so
      // any supplied value is ignored. Either way no dimension reaches getBalanceSeq as null,
      // which matters because it calls length() on each one.
      if (accinfo.isDeptflag()) {
        if (deptid == null || deptid.length() == 0) {
          this.appendTranscationmsg("业务单据-" + businessno + ",科目："
                                    + accinfo.getAccountcode() +
                                    " 必须指定部门ID，不能生成总账期初余额，跳过！");
          continue;
        }
      } else {
        deptid = "";
      }
      //单位
      String companyid = templatemodel.getItemValue(row, "companyid");
      if (accinfo.isCompanyflag()) {
        if (companyid == null || companyid.length() == 0) {
          this.appendTranscationmsg("业务单据-" + businessno + ",科目："
                                    + accinfo.getAccountcode() +
                                    " 必须指定单位ID，不能生成总账期初余额，跳过！");
          continue;
        }
      } else {
        companyid = "";
      }
      //人员
      String employeeid = templatemodel.getItemValue(row, "employeeid");
      if (accinfo.isEmployeeflag()) {
        if (employeeid == null || employeeid.length() == 0) {
          this.appendTranscationmsg("业务单据-" + businessno + ",科目："
                                    + accinfo.getAccountcode() +
                                    " 必须指定人员ID，不能生成总账期初余额，跳过！");
          continue;
        }
      } else {
        employeeid = "";
      }
      //货品
      String goodsid = templatemodel.getItemValue(row, "goodsid");
      if (accinfo.isGoodsflag()) {
        if (goodsid == null || goodsid.length() == 0) {
          this.appendTranscationmsg("业务单据-" + businessno + ",科目："
                                    + accinfo.getAccountcode() +
                                    " 必须指定货品ID，不能生成总账期初余额，跳过！");
          continue;
        }
      } else {
        goodsid = "";
      }
      //项目
      String projectid = templatemodel.getItemValue(row, "projectid");
      if (accinfo.isProjectflag()) {
        if (projectid == null || projectid.length() == 0) {
          this.appendTranscationmsg("业务单据-" + businessno + ",科目："
                                    + accinfo.getAccountcode() +
                                    " 必须指定项目ID，不能生成总账期初余额，跳过！");
          continue;
        }
      } else {
        projectid = "";
      }
      //扩展1
      String ext1id = templatemodel.getItemValue(row, "ext1id");
      if (accinfo.isExt1flag()) {
        if (ext1id == null || ext1id.length() == 0) {
          this.appendTranscationmsg("业务单据-" + businessno + ",科目："
                                    + accinfo.getAccountcode() +
                                    " 必须指定扩展1ID，不能生成总账期初余额，跳过！");
          continue;
        }
      } else {
        ext1id = "";
      }
      //扩展2
      String ext2id = templatemodel.getItemValue(row, "ext2id");
      if (accinfo.isExt2flag()) {
        if (ext2id == null || ext2id.length() == 0) {
          this.appendTranscationmsg("业务单据-" + businessno + ",科目："
                                    + accinfo.getAccountcode() +
                                    " 必须指定扩展2ID，不能生成总账期初余额，跳过！");
          continue;
        }
      } else {
        ext2id = "";
      }
      //扩展3
      String ext3id = templatemodel.getItemValue(row, "ext3id");
      if (accinfo.isExt3flag()) {
        if (ext3id == null || ext3id.length() == 0) {
          this.appendTranscationmsg("业务单据-" + businessno + ",科目："
                                    + accinfo.getAccountcode() +
                                    " 必须指定扩展3ID，不能生成总账期初余额，跳过！");
          continue;
        }
      } else {
        ext3id = "";
      }
      //扩展4
      String ext4id = templatemodel.getItemValue(row, "ext4id");
      if (accinfo.isExt4flag()) {
        if (ext4id == null || ext4id.length() == 0) {
          this.appendTranscationmsg("业务单据-" + businessno + ",科目："
                                    + accinfo.getAccountcode() +
                                    " 必须指定扩展4ID，不能生成总账期初余额，跳过！");
          continue;
        }
      } else {
        ext4id = "";
      }
      //扩展5
      String ext5id = templatemodel.getItemValue(row, "ext5id");
      if (accinfo.isExt5flag()) {
        if (ext5id == null || ext5id.length() == 0) {
          this.appendTranscationmsg("业务单据-" + businessno + ",科目："
                                    + accinfo.getAccountcode() +
                                    " 必须指定扩展5ID，不能生成总账期初余额，跳过！");
          continue;
        }
      } else {
        ext5id = "";
      }
      //扩展6
      String ext6id = templatemodel.getItemValue(row, "ext6id");
      if (accinfo.isExt6flag()) {
        if (ext6id == null || ext6id.length() == 0) {
          this.appendTranscationmsg("业务单据-" + businessno + ",科目："
                                    + accinfo.getAccountcode() +
                                    " 必须指定扩展6ID，不能生成总账期初余额，跳过！");
          continue;
        }
      } else {
        ext6id = "";
      }
      //计量单位
      String uomid = templatemodel.getItemValue(row, "uomid");
      // Quantity accounts take the account's default unit when the row has none; other accounts
      // get "" and never key on a unit.
      if (accinfo.isQtyflag()) {
        //如果数量发生信息为空,直接从科目档案中读取
        if (uomid == null || uomid.length() == 0) {
          uomid = accinfo.getUomid();
        }
      } else {
        uomid = "";
      }

      //查询出要修改的余额记录 然后根据goodsid、projectid、ext1id ext2id  ext3id ext4id ext5id ext6id

      String fmendbalance = templatemodel.getItemValue(row, "fmendbalance");
      String endbalance = templatemodel.getItemValue(row, "endbalance");
      String ytdfmdebit = templatemodel.getItemValue(row, "ytdfmdebit");
      String ytdfmcredit = templatemodel.getItemValue(row, "ytdfmcredit");
      String ytddebit = templatemodel.getItemValue(row, "ytddebit");
      String ytdcredit = templatemodel.getItemValue(row, "ytdcredit");

      // Quantities stay "" for non-quantity accounts, so genBalance never reads them there, since
      // it checks the same flag.
      String endqty = "";
      String ytddebitqty = "";
      String ytdcreditqty = "";
      if (accinfo.isQtyflag()) {
        endqty = templatemodel.getItemValue(row, "endqty");
        ytddebitqty = templatemodel.getItemValue(row, "ytddebitqty");
        ytdcreditqty = templatemodel.getItemValue(row, "ytdcreditqty");
      }
      // Business-flagged accounts are posted to t_gl_busibalance first, keyed per document, and
      // then, like every account, to t_gl_accountbalance, where documents with the same dimensions
      // accumulate into one row.
      if (accinfo.isBusiflag()) {
        genBalance(con, accountsetid, accyear, accmonth, accountid, fmid,
                   deptid, companyid, employeeid, goodsid,
                   projectid, ext1id, ext2id, ext3id, ext4id, ext5id,
                   ext6id, uomid,
                   businessno, businessdate,
                   "t_gl_busibalance", "t_gl_busibalance_seq",
                   accinfo, fmendbalance, ytdfmdebit, ytdfmcredit,
                   endbalance, ytddebit, ytdcredit, endqty,
                   ytddebitqty, ytdcreditqty);
      }
      genBalance(con, accountsetid, accyear, accmonth, accountid, fmid,
                 deptid, companyid, employeeid, goodsid,
                 projectid, ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,
                 uomid, businessno, businessdate,
                 "t_gl_accountbalance", "t_gl_accountbalance_seq",
                 accinfo, fmendbalance, ytdfmdebit,
                 ytdfmcredit, endbalance, ytddebit,
                 ytdcredit, endqty, ytddebitqty, ytdcreditqty);

      cnt++;
      // For example, 120 posted rows produce progress messages at 50 and 100, then the final total
      // of 120.
      if (cnt % 50 == 0) {
        this.appendTranscationmsg("已经将"+cnt+"条业务数据生成总账期初余额");
      }
    }
    // The total is always reported, even when it is zero or not a multiple of 50.
    this.appendTranscationmsg("已经将"+cnt+"条业务数据生成总账期初余额");
  }

  /**
   * 生成总账与业务期初数据
   * @param con Connection
   * @param fmid String
   * @param tablename String　余额表名称
   * @param seqname String　ID生成规则
   * @param accinfo TAccountInfo　科目信息
   */
  @SuppressWarnings("unused")
  protected void genBalance(Connection con,
                            String accountsetid, String accyear,
                            String accmonth,
                            String accountid, String fmid, String deptid,
                            String companyid, String employeeid, String goodsid,
                            String projectid,
                            String ext1id, String ext2id, String ext3id,
                            String ext4id, String ext5id, String ext6id,
                            String uomid,
                            String businessno, String businessdate,
                            String tablename, String seqname,
                            TAccountInfo accinfo, String fmendbalance,
                            String ytdfmdebit, String ytdfmcredit,
                            String endbalance, String ytddebit,
                            String ytdcredit, String endqty,
                            String ytddebitqty, String ytdcreditqty) throws
      Exception {
    //首先查询期间、科目、部门、单位、人员、货品、项目、扩展、辅助信息\计量单位、外币ID是否存在;

    String seqid = getBalanceSeq(con, accountsetid, accyear, accountid, fmid,
                                 deptid, companyid, employeeid, goodsid,
                                 projectid,
                                 ext1id, ext2id, ext3id, ext4id, ext5id,
                                 ext6id, uomid,
                                 businessno, businessdate, tablename,
                                 accinfo.isBusiflag());

    //业务值应该是本月增量（+原值）
    if (seqid == null || seqid.length() == 0) {
      // No matching month-1 row exists, so a new seqid is drawn from the named sequence and a full
      // row is inserted.
      seqid = SequenceService.getSequence(con, seqname, tablename, "seqid");
      SqlInsert insert = new SqlInsert();
      insert.table = new SqlTable(tablename);
      insert.columnvalue("seqid", seqid, 3);
      insert.columnvalue("accyear", accyear, 0);
      insert.columnvalue("accmonth", "1", 0);
      insert.columnvalue("accountid", accountid, 0);
      insert.columnvalue("fmid", fmid, 0);
      // The account direction is stored on the row as text, for example "1" or "2".
      insert.columnvalue("direction", accinfo.getDirection() + "", 0);
      insert.columnvalue("accountsetid", accountsetid, 0);
      // The unit is written only for non-business accounts, matching getBalanceSeq, which keys on
      // uomid only in that case.
      if (!accinfo.isBusiflag()) {
        insert.columnvalue("uomid", uomid, 0);
      }

      String beginbalance = null;
      String fmbeginbalance = null;
      // Begin balances are backed out of the year-to-date movement at scale 10. For direction 1,
      // end 100, ytddebit 30 and ytdcredit 10 give 100 - 30 + 10 = 80; for direction 2, the same
      // figures give 100 + 30 - 10 = 120. Any other direction throws after the seqid has been
      // drawn but before the insert.
      if (accinfo.getDirection() == 1) { //期初余额=期末余额-借方+贷方
        beginbalance = DecimalHelper.add(DecimalHelper.sub(endbalance,
            ytddebit, 10), ytdcredit, 10);
        fmbeginbalance = DecimalHelper.add(DecimalHelper.sub(fmendbalance,
            ytdfmdebit, 10), ytdfmcredit, 10);
      }
      else if (accinfo.getDirection() == 2) { //期初余额=期末余额+借方-贷方
        beginbalance = DecimalHelper.sub(DecimalHelper.add(endbalance, ytddebit,
            10), ytdcredit, 10);
        fmbeginbalance = DecimalHelper.sub(DecimalHelper.add(fmendbalance,
            ytdfmdebit, 10), ytdfmcredit, 10);
      }
      else {
        throw new Exception("无法识别的科目方向");
      }
      insert.columnvalue("beginbalance", beginbalance, 0);
      insert.columnvalue("endbalance", endbalance, 0);
      //如果是首期则不需要生成借贷方增量
      if (!accmonth.equals("1")) {
        insert.columnvalue("ytddebit", ytddebit, 0);
        insert.columnvalue("ytdcredit", ytdcredit, 0);
      }
      // Only the general table receives the year-to-date figures also as period debit and credit.
      if (tablename.equals("t_gl_accountbalance")) {
        insert.columnvalue("debit", ytddebit, 0);
        insert.columnvalue("credit", ytdcredit, 0);
      }
      insert.columnvalue("fmbeginbalance", fmbeginbalance, 0);
      insert.columnvalue("fmendbalance", fmendbalance, 0);
      //如果是首期则不需要生成外币借贷方增量
      if (!accmonth.equals("1")) {
        insert.columnvalue("ytdfmdebit", ytdfmdebit, 0);
        insert.columnvalue("ytdfmcredit", ytdfmcredit, 0);
      }

      if (tablename.equals("t_gl_accountbalance")) {
        insert.columnvalue("fmdebit", ytdfmdebit, 0);
        insert.columnvalue("fmcredit", ytdfmcredit, 0);
      }
      //数量科目需要生成数量字段信息
      if (accinfo.isQtyflag()) {
        // Quantity begin balances use the same direction rule as amounts; for example, direction 1
        // with endqty 5, ytddebitqty 2 and ytdcreditqty 1 gives 4.
        String beginqty = null;
        if (accinfo.getDirection() == 1) {
          beginqty = DecimalHelper.add(DecimalHelper.sub(endqty, ytddebitqty,
              10), ytdcreditqty, 10);
        }
        else if (accinfo.getDirection() == 2) {
          beginqty = DecimalHelper.sub(DecimalHelper.add(endqty, ytddebitqty,
              10), ytdcreditqty, 10);
        }
        else {
          throw new Exception("无法识别的科目方向");
        }
        insert.columnvalue("beginqty", beginqty, 0);
        insert.columnvalue("endqty", endqty, 0);
        //如果是首期则不需要生成数量借贷方增量
        if (!accmonth.equals("1")) {
          insert.columnvalue("ytddebitqty", ytddebitqty, 0);
          insert.columnvalue("ytdcreditqty", ytdcreditqty, 0);
        }
        if (tablename.equals("t_gl_accountbalance")) {
          insert.columnvalue("debitqty", ytddebitqty, 0);
          insert.columnvalue("creditqty", ytdcreditqty, 0);
        }
      }
      // Unflagged dimensions arrive as "" and are stored as such; getBalanceSeq's nvl conditions
      // treat them like null on later lookups.
      insert.columnvalue("deptid", deptid, 0);
      insert.columnvalue("companyid", companyid, 0);
      insert.columnvalue("employeeid", employeeid, 0);
      insert.columnvalue("goodsid", goodsid, 0);
      insert.columnvalue("projectid", projectid, 0);
      insert.columnvalue("ext1id", ext1id, 0);
      insert.columnvalue("ext2id", ext2id, 0);
      insert.columnvalue("ext3id", ext3id, 0);
      insert.columnvalue("ext4id", ext4id, 0);
      insert.columnvalue("ext5id", ext5id, 0);
      insert.columnvalue("ext6id", ext6id, 0);
      // Per-document rows of the business table also carry the document number and date, which
      // getBalanceSeq includes in its match.
      if (tablename.equals("t_gl_busibalance")) {
        insert.columnvalue("businessno", businessno, 1);
        insert.columnvalue("businessdate", businessdate, 2);
      }
      SqlapiFactory.getDefault().execInsert(con, insert);
    }
    else {
      //直接更新原期初余额数据
      SqlUpdate update = new SqlUpdate();
      update.table = new SqlTable(tablename);

      update.columnaddvalue("endbalance", endbalance, 0);
      update.columnaddvalue("fmendbalance", fmendbalance, 0);
      // When starting in month 1, the begin balance grows by this row's own backed-out amount; for
      // example, direction 1 with end 50, debit 20 and credit 5 adds 35.
      if (accmonth.equals("1")) {
        update.columnaddvalue("beginbalance",
            getBeginDelta(accinfo, endbalance, ytddebit, ytdcredit), 0);
        update.columnaddvalue("fmbeginbalance",
            getBeginDelta(accinfo, fmendbalance, ytdfmdebit, ytdfmcredit), 0);
      }
      // For a later start month, the ytd totals are accumulated, and the begin balance is
      // recomputed further down from the accumulated totals.
      if (!accmonth.equals("1")) {
        update.columnaddvalue("ytdfmdebit", ytdfmdebit, 0);
        update.columnaddvalue("ytdfmcredit", ytdfmcredit, 0);
        update.columnaddvalue("ytddebit", ytddebit, 0);
        update.columnaddvalue("ytdcredit", ytdcredit, 0);
      }
      // Only the general table also accumulates the figures as period debit and credit.
      if (tablename.equals("t_gl_accountbalance")) {
        update.columnaddvalue("fmdebit", ytdfmdebit, 0);
        update.columnaddvalue("fmcredit", ytdfmcredit, 0);
        update.columnaddvalue("debit", ytddebit, 0);
        update.columnaddvalue("credit", ytdcredit, 0);
      }
      // Quantity columns are touched only for quantity accounts, mirroring the insert branch.
      if (accinfo.isQtyflag()) {
        update.columnaddvalue("endqty", endqty, 0);
        if (accmonth.equals("1")) {
          update.columnaddvalue("beginqty",
              getBeginDelta(accinfo, endqty, ytddebitqty, ytdcreditqty), 0);
        }
        if (!accmonth.equals("1")) {
          update.columnaddvalue("ytddebitqty", ytddebitqty, 0);
          update.columnaddvalue("ytdcreditqty", ytdcreditqty, 0);
        }
        if (tablename.equals("t_gl_accountbalance")) {
          update.columnaddvalue("debitqty", ytddebitqty, 0);
          update.columnaddvalue("creditqty", ytdcreditqty, 0);
        }
      }
      update.where("seqid", seqid);
      SqlapiFactory.getDefault().execUpdate(con, update);

      // In month 1 the begin balances were already incremented above, so the recomputation below
      // is not needed.
      if (accmonth.equals("1")) {
        return;
      }
      //更新期初余额
      update = new SqlUpdate();
      update.table = new SqlTable(tablename);

      // The recomputation runs in the database on the row's stored totals after accumulation; for
      // direction 1, stored end 100, ytdcredit 10 and ytddebit 30 give 80.
      if (accinfo.getDirection() == 1) {
        update.columnvalue("beginbalance",
                           "nvl(endbalance,0)+nvl(ytdcredit,0)-nvl(ytddebit,0)",
                           5);
        update.columnvalue("fmbeginbalance",
                           "nvl(fmendbalance,0)+nvl(ytdfmcredit,0)-nvl(ytdfmdebit,0)",
                           5);

        // beginqty is set here for every account; when the quantity columns are null, nvl makes it
        // 0.
        update.columnvalue("beginqty",
                           "nvl(endqty,0)+nvl(ytdcreditqty,0)-nvl(ytddebitqty,0)",
                           5);
      }
      else if (accinfo.getDirection() == 2) {
        // Direction 2 reverses the signs: 100 - 10 + 30 gives 120.
        update.columnvalue("beginbalance",
                           "nvl(endbalance,0)-nvl(ytdcredit,0)+nvl(ytddebit,0)",
                           5);
        update.columnvalue("fmbeginbalance",
                           "nvl(fmendbalance,0)-nvl(ytdfmcredit,0)+nvl(ytdfmdebit,0)",
                           5);
        update.columnvalue("beginqty",
                           "nvl(endqty,0)-nvl(ytdcreditqty,0)+nvl(ytddebitqty,0)",
                           5);
      }
      // Both updates target the same row through the seqid found by getBalanceSeq.
      update.where("seqid", seqid);
      SqlapiFactory.getDefault().execUpdate(con, update);
    }
  }

  /**
   * 根据维度条件获取seqid
   * @param con Connection
   * @param accountsetid String
   * @param accyear String
   * @param accountid String
   * @param fmid String
   * @param deptid String
   * @param companyid String
   * @param employeeid String
   * @param goodsid String
   * @param projectid String
   * @param ext1id String
   * @param ext2id String
   * @param ext3id String
   * @param ext4id String
   * @param ext5id String
   * @param ext6id String
   * @param uomid String
   * @param businessno String
   * @param businessdate String
   * @param tablename String
   * @return String
   * @throws Exception
   */
  private String getBalanceSeq(Connection con,
                               String accountsetid, String accyear,
                               String accountid, String fmid, String deptid,
                               String companyid, String employeeid,
                               String goodsid,
                               String projectid, String ext1id, String ext2id,
                               String ext3id,
                               String ext4id, String ext5id, String ext6id,
                               String uomid,
                               String businessno, String businessdate,
                               String tablename, boolean isbusiflag) throws
      Exception {
    // Looks up the month-1 row that matches this row on every dimension, so genBalance knows
    // whether to update it or insert a new one.
    SqlSelect select = new SqlSelect(tablename);
    select.addSelectcolumn("*");
    select.where("accountsetid", accountsetid);
    select.where("accyear", accyear);
    select.where("accmonth", "1");
    select.where("accountid", accountid);
    // The currency must match exactly, with no null-to-zero mapping as used for the dimensions
    // below.
    select.where("fmid", fmid);

    // A blank dimension matches stored null or 0 through nvl; for example, deptid "" becomes the
    // condition nvl(deptid,0) = 0. A non-blank id matches only that value. The strings must not be
    // null, because length() is called on them.
    if (deptid.length() == 0) {
      select.where("nvl(deptid,0)", "0");
    }
    else {
      select.where("nvl(deptid,0)", deptid);
    }
    if (companyid.length() == 0) {
      select.where("nvl(companyid,0)", "0");
    }
    else {
      select.where("nvl(companyid,0)", companyid);
    }
    if (employeeid.length() == 0) {
      select.where("nvl(employeeid,0)", "0");
    }
    else {
      select.where("nvl(employeeid,0)", employeeid);
    }

    if (goodsid.length() == 0) {
      select.where("nvl(goodsid,0)", "0");
    }
    else {
      select.where("nvl(goodsid,0)", goodsid);
    }
    if (projectid.length() == 0) {
      select.where("nvl(projectid,0)", "0");
    }
    else {
      select.where("nvl(projectid,0)", projectid);
    }
    if (ext1id.length() == 0) {
      select.where("nvl(ext1id,0)", "0");
    }
    else {
      select.where("nvl(ext1id,0)", ext1id);
    }
    if (ext2id.length() == 0) {
      select.where("nvl(ext2id,0)", "0");
    }
    else {
      select.where("nvl(ext2id,0)", ext2id);
    }
    if (ext3id.length() == 0) {
      select.where("nvl(ext3id,0)", "0");
    }
    else {
      select.where("nvl(ext3id,0)", ext3id);
    }
    if (ext4id.length() == 0) {
      select.where("nvl(ext4id,0)", "0");
    }
    else {
      select.where("nvl(ext4id,0)", ext4id);
    }
    if (ext5id.length() == 0) {
      select.where("nvl(ext5id,0)", "0");
    }
    else {
      select.where("nvl(ext5id,0)", ext5id);
    }
    if (ext6id.length() == 0) {
      select.where("nvl(ext6id,0)", "0");
    }
    else {
      select.where("nvl(ext6id,0)", ext6id);
    }

    // Business-flagged accounts ignore the unit in the match, consistent with the insert, which
    // writes no uomid for them.
    if (!isbusiflag) {
      if (uomid.length() == 0) {
        select.where("nvl(uomid,0)", "0");
      }
      else {
        select.where("nvl(uomid,0)", uomid);
      }
    }

    //如果是业务类科目,则需要添加businessno
    if (isbusiflag && tablename.equals("t_gl_busibalance")) {
      select.where("businessno", "=", businessno, 1);
      select.where("businessdate", "=", businessdate, 2);
    }

    // The matched row is read with the for-update option before genBalance changes it.
    select.setForupdate(true);

    DBTableModel dm = SqlExecHelper.doSelect(con, select);
    // Only the first matching row's seqid is returned; an empty result means the caller inserts a
    // new row.
    if (dm != null && dm.getRowCount() != 0) {
      return dm.getItemValue(0, "seqid");
    }
    return null;
  }

  /**
   * Returns the begin-balance change for one set of figures using the same direction rule as the
   * insert: direction 1 gives end - debit + credit and direction 2 gives end + debit - credit,
   * both at scale 10; any other direction throws.
   */
  private String getBeginDelta(TAccountInfo accinfo, String end,
                               String debit, String credit) throws Exception {
    if (accinfo.getDirection() == 1) {
      return DecimalHelper.add(DecimalHelper.sub(end, debit, 10), credit, 10);
    }
    else if (accinfo.getDirection() == 2) {
      return DecimalHelper.sub(DecimalHelper.add(end, debit, 10), credit, 10);
    }
    throw new Exception("无法识别的科目方向");
  }

  /**
   * @param fmmoney String
   * @param exchangerate String
   * @param convertype String
   * @return String
   */
  private String getAmount(String fmmoney, String exchangerate,
                           String convertype) {
    // Converts a foreign amount to base currency at scale 2: convertype "0" multiplies by the rate
    // and "1" divides. For example, 100 at rate 6.5 gives 650.00, and 650 divided by 6.5 gives
    // 100.00. Any other type returns "".
    String amount = "";
    if (convertype.equals("0")) {
      amount = DecimalHelper.multi(fmmoney, exchangerate, 2);
    }
    else if (convertype.equals("1")) {
      amount = DecimalHelper.divide(fmmoney, exchangerate, 2);
    }
    return amount;
  }

  /**
   * 校验当前账套是否已经结账,并返回账套启用期间
   * @param con Connection
   * @param accountsetid String
   * @throws Exception
   */
  protected TAccyearmonthInfo getCheckoutUsemm(Connection con,
      String accountsetid) throws Exception {
    // Reads the account set row with the for-update option, so the check and the start period come
    // from the same row that the generation run then relies on.
    SqlSelect select = new SqlSelect("t_sys_accountset");
    select.addSelectcolumn("*");
    select.where("accountsetid", accountsetid);
    select.setForupdate(true);
    DBTableModel dm = SqlExecHelper.doSelect(con, select);
    if (dm == null || dm.getRowCount() == 0) {
      throw new Exception("没有找到账套信息！");
    }
    String glcheckout = dm.getItemValue(0, "glcheckout");
    // A glcheckout of "1" means the general-ledger opening period is already closed, so generation
    // is refused before anything is deleted.
    if (glcheckout.equals("1")) {
      throw new Exception("总账期初已经结账，不能生成总账期初余额");
    }
    // The start year and month are returned as strings, exactly as they are stored on the account
    // set row.
    String startyear = dm.getItemValue(0, "startyear");
    String startmonth = dm.getItemValue(0, "startmonth");
    return new TAccyearmonthInfo(startyear, startmonth);
  }

    /**
     * An id of -1 means no transaction is attached, so progress messages are only printed.
     */
    int transactionid = -1;

    public int getTransactionid() {
        return transactionid;
    }

    /**
     * Must be set before genBalance for its progress messages to reach the TransactionManager.
     */
    public void setTransactionid(int transactionid) {
        this.transactionid = transactionid;
    }

    /**
     * 辅助方法，调用该方法打印日志
     * @param msg String
     */
  void appendTranscationmsg(String msg) {
    // Every message is printed, whether or not a transaction is attached.
    System.out.println(msg);
    // Any negative id stops the message from being passed to the TransactionManager.
    if (transactionid < 0) {
      return;
    }
    TransactionManager tm = TransactionManager.getInstance();
    tm.appendMessage(transactionid, msg);
  }
}
