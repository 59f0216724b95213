/*
 * Builds a general-ledger style book from the source balance rows in oridb, then turns it into
 * rows ready for display with opening-balance and year-to-date lines. onBuildBookDataModel fills
 * the reusable bookdb with rows marked 本期合计, using one of three builders chosen by the requested
 * currency id, and then adds or adjusts rows for transfer accounts configured in accdb.
 * onBuildBookData reads that same bookdb field, so onBuildBookDataModel must run first. It merges
 * rows per account and period when quantities are hidden, and hands the result to
 * onFilterBookData. The filter sorts the rows, drops them by the user's options, chains balances
 * from one kept row to the next through calcLedgerEnd, and inserts a 期初余额 row before each
 * account's first row and a 本年累计 row after every kept row.
 */
package com.callebex.tfn.gl.client.book.zzledger;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.book.BookAccountHelper;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseEditor;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

public class ZZBookEditor
    extends BookBaseEditor {

  /**
   * Used only to log the exception when sorting fails in onFilterBookData.
   */
  Category logger = Category.getInstance(ZZBookEditor.class);

  /**
   * Source rows the builders read, one per account and period with its currency id, amounts,
   * quantities and auxiliary values.
   */
  protected DBTableModel oridb = null;
  /**
   * Transfer-account configuration, looked up per account code through
   * BookAccountHelper.getAccountDbmodel.
   */
  protected DBTableModel accdb = null;

  /**
   * 构造函数
   * @param _bookObject BookObject
   */
  public ZZBookEditor(BookObject _bookObject) {
    super(_bookObject);

    // Both models are taken from the BookObject once, here, and are read by every later build.
    oridb = _bookObject.getOrgdb();
    accdb = _bookObject.getAccdb();

  }

  /**
   * Book built by onBuildBookDataModel and later read by onBuildBookData. It is created once and
   * reused, so it is shared state between the two calls.
   */
  DBTableModel bookdb = null;

  /**
   * 创建账簿
   * @param inputdm DBTableModel
   * @return DBTableModel
   */
  @Override
  public DBTableModel onBuildBookDataModel(DBTableModel inputdm) {

    // Created on first use only. Later builds reuse the same model and its columns, which
    // ZzbookDBModel derives from fmdm_com.
    if (bookdb == null) {
      bookdb = new ZzbookDBModel(fmdm_com);
    }
    // Clearing is needed because the builders only append rows, so rows from an earlier build
    // would otherwise remain.
    bookdb.clearAll();

    //币别
    String fmid = inputdm.getItemValue(0, "fmid");
    //是否显示数量
    boolean isQty = inputdm.getItemValue(0, "cbqty").equals("1");
    // Quantities come from the base-unit columns unless cbaccountunit is "1", in which case the
    // use-unit columns are read instead.
    boolean isbase = ! (inputdm.getItemValue(0, "cbaccountunit").equals("1")); //基准计量单位
    // curid and any unmatched id both take the single-currency builder. comid folds every currency
    // into the comid columns, and allid keeps one column set per currency.
    if (fmid.equals(curid)) {
      addSignleRecord(fmid, isQty, isbase);
    }
    else if (fmid.equals(comid)) {
      addComprehensiveRecord(fmid, isQty, isbase);
    }
    else if (fmid.equals(allid)) {
      addMultipleRecord(isQty, isbase);
    }
    else {
      addSignleRecord(fmid, isQty, isbase);
    }

    //填充账簿中的转账科目
    HashMap accountmap = new HashMap();
    //增加会计年度的索引
    String[] indexcolumns = BookAuxHelper.getIndexColumn(auxdb,"","accyear,accmonth");
    String key="key";
    String accountcode = "";
    DBTableModel zzaccdb = null;
    // The bound is read once, so rows added to bookdb inside this loop are never visited as source
    // rows.
    int rowcount = bookdb.getRowCount();
    for (int row = 0; row < rowcount; row++) {
      accountcode = bookdb.getItemValue(row, "accountcode");
      zzaccdb = BookAccountHelper.getAccountDbmodel(accdb,accountcode);
      // An account without transfer-account rows adds nothing to the book.
      if (zzaccdb == null || zzaccdb.getRowCount() == 0) { //如果没有配置转账科目
        continue;
      }

      for (int k = 0; k < zzaccdb.getRowCount(); k++) {
        // The key is rebuilt for each transfer row, so it never carries parts from the previous
        // one.
        key="key";
        //增加转账科目情况下的多科目按照相同的会计科目对数据进行归类
        accountcode = zzaccdb.getItemValue(k, "accountcode");
        // Example: transfer account 2201 with index values of year 1 and month 3 gives the key
        // "key:2201:1:3".
        key += ":" + accountcode;
        for (int i =0;i<indexcolumns.length;i++){
          key += ":" + bookdb.getItemValue(row,indexcolumns[i]);
        }

        // A later source row that maps to the same transfer account and period is folded into the
        // row already created for that key.
        if (accountmap.containsKey(key)) {
          int nr = ( (Integer) accountmap.get(key)).intValue();
          //如果已经生成该了转账科目，仅仅需要修改期初额的借贷方向
          BookAccountHelper.updataZZAccount(bookdb, fmid, isQty, scale, row,nr, allid,comid,curid,fmdm_com);
        }
        else {
          // First occurrence: BookAccountHelper.addZZAccount creates the transfer row from source
          // row and transfer config row k, and returns its index.
          int nr = BookAccountHelper.addZZAccount(bookdb, row, zzaccdb, k);
          // The opening balance is re-signed only on creation. Rows merged later rely on
          // updataZZAccount for their direction handling.
          modifyZZAccountBegin(bookdb, row, nr, fmid,isQty,scale,allid,comid,curid,fmdm_com);
          accountmap.put(key, nr);
        }
      }
    }
    // The map only lives for this build and maps each key to its transfer row index.
    accountmap.clear();
    return bookdb;
  }


  /**
   * 创建账簿
   * @param inputdm DBTableModel
   * @return DBTableModel
   */
  @Override
  public DBTableModel onBuildBookData(DBTableModel inputdm) {

    // A new model is built on every call, so the returned book is separate from bookdb.
    DBTableModel bookdm = new ZzbookDBModel(fmdm_com);

    boolean isQty = inputdm.getItemValue(0, "cbqty").equals("1"); //是否显示数量

    // Without quantities, rows sharing year, month, account, currency and summary flag are
    // collapsed into one.
    if (!isQty) {//不显示数量，则按照会计科目进一步聚合

      //不需要进行聚合的值
      String[] othercols = {
          "accountsetid", "accountid", "accountcode", "accountname",
          "direction", "usestatus", "isleaf", "accountstage", "fmid",
          "accyear", "accmonth", "summary", "summaryflag", "uomid", "unit",
          "deptname", "companyname", "employeename", "goodsname", "projectname",
          "extname1", "extname2", "extname3", "extname4", "extname5",
          "extname6", "deptid", "companyid", "employeeid", "goodsid",
          "projectid", "ext1id", "ext2id", "ext3id", "ext4id", "ext5id",
          "ext6id"
      };

      //保持order中的顺序一致
      String[] index = BookAuxHelper.getIndexColumn(auxdb,
          "accyear,accmonth,accountid,fmid,summaryflag", "");
      // Groups bookdb rows by the columns BookAuxHelper.getIndexColumn returns for these names.
      // bookdb is the field set by onBuildBookDataModel, so this fails on null if that method has
      // not run.
      bookdb.createIndex(index);

      ArrayList list = null;
      // Groups are visited in the index map's key order. That order is not relied on, because
      // onFilterBookData sorts the result afterwards.
      for (String key : bookdb.getIndexmap().keySet()) {
        list = (ArrayList) bookdb.getIndexmap().get(key);
        if (list.size() == 0) {
          continue;
        }
        else {
          int nr = bookdm.getRowCount();
          bookdm.appendRow();
          // The group's first source row supplies every column of the new row, including the
          // identifying ones.
          bookdm.bindDbmodel(bookdb, ( (Integer) list.get(0)).intValue(), nr);
          boolean flag = true;
          String colname = null;
          // Each further row in the group is added column by column. Example: debit 10 and debit
          // 15 in one group give 25.
          for (int i = 1; i < list.size(); i++) {
            for (int k = 0; k < bookdm.getColumnCount(); k++) {
              flag = true;
              colname = bookdm.getDBColumnName(k);
              for (int j = 0; j < othercols.length; j++) {
                if (colname.equals(othercols[j])) {
                  flag = false;
                  break;
                }
              }
              // Only columns missing from othercols are summed, such as amounts and quantities.
              // Sums keep 10 decimal places.
              if (flag) {
                bookdm.setItemValue(nr, colname,
                                    DecimalHelper.add(bookdm.getItemValue(nr,
                    colname),
                    bookdb.getItemValue( ( (Integer) list.get(i)).intValue(),
                                         colname), 10));
              }
            }
          }
        }
      }

    }
    else { //如果显示数量，则不需要对数据进行任何的聚合

      //按照顺序填充bookdm
      bookdm.bindMemds(bookdb);
    }
    // The book is always sorted and filtered before it is returned, whether or not it was merged.
    onFilterBookData(bookdm, inputdm);

    return bookdm;
  }

  /**
   * 生成单个币别的账簿
   * @param fmid String
   * @param isQty boolean
   * @param isbase boolean
   */
  private void addSignleRecord(String fmid, boolean isQty, boolean isbase) {

    // The local copy shadows the field, and every comid-suffixed column name below uses it.
    String comid = this.comid;
    // When the requested currency is the base one, the foreign-amount copy already fills its
    // columns, so the second copy is skipped.
    boolean iscur = fmid.equals(curid);

    String orifmid = "";

    //金额合的顺序
    String[] moneycols = {
        "beginbalance", "debit", "credit","endbalance",
        "urbeginbalance", "urdebit", "urcredit","urendbalance",
        "ytddebit", "ytdcredit", "ytdurdebit", "ytdurcredit"
    };
    //外币金额合计的顺序
    String[] fmmoneycols = {
        "fmbeginbalance", "fmdebit","fmcredit","fmendbalance",
        "urfmbeginbalance", "urfmdebit", "urfmcredit", "urfmendbalance",
        "ytdfmdebit", "ytdfmcredit", "ytdurfmdebit", "ytdurfmcredit"
    };

    //数量合计的顺序
    String[] qtycols = {
        "beginqty", "debitqty","creditqty", "endqty",
        "urbeginqty", "urdebitqty", "urcreditqty", "urendqty",
        "ytddebitqty", "ytdcreditqty", "ytdurdebitqty", "ytdurcreditqty"
    };

    //辅助数量合计的顺序
    String[] useqtycols = {
        "beginuseqty", "debituseqty", "credituseqty","enduseqty",
        "urbeginuseqty", "urdebituseqty", "urcredituseqty", "urenduseqty",
        "ytddebituseqty", "ytdcredituseqty", "ytdurdebituseqty", "ytdurcredituseqty"
    };

    //不需要进行聚合的值
    String[] othercols = {
        "accyear", "accmonth", "accountid", "accountcode", "accountname",
        "direction", "usestatus", "isleaf", "accountstage", "fmid",
        "uomid"
    };
    // One book row per matching source row. Nothing is merged here, unlike the other two builders.
    for (int row=0; row < oridb.getRowCount(); row++) {

      // 金额要先检查币别
      orifmid = oridb.getItemValue(row, "fmid");

      //不是制定的币别
      if (!orifmid.equals(fmid)) {
        // Rows in other currencies are left out of the book entirely.
        continue;
      }

      int nr = bookdb.getRowCount();
      bookdb.appendRow();
      //金额合计
      for (int k = 0; k < moneycols.length; k++) {
        // The four arrays pair by position. Entry k of fmmoneycols lands in moneycols[k] plus the
        // currency id, so the arrays must keep the same order.
        bookdb.setItemValue(nr, moneycols[k] + fmid, oridb.getItemValue(row,
            fmmoneycols[k]));
      }

      //添加本位币
      if (!iscur) { //本位币没必要再将本币置一遍
        // The unprefixed source amounts go to the comid-suffixed columns, beside the currency's
        // own amounts.
        for (int j = 0; j < moneycols.length; j++) {
          bookdb.setItemValue(nr, moneycols[j] + comid,
                              oridb.getItemValue(row, moneycols[j]));
        }
      }

      //添加数量
      if (isQty) {
        // Both branches write the base quantity column names. Only the source columns and the unit
        // label differ.
        if (isbase) { //基准计量单位
          for (int j = 0; j < qtycols.length; j++) {
            bookdb.setItemValue(nr, qtycols[j], oridb.getItemValue(row, qtycols[j]));
          }
          bookdb.setItemValue(nr, "unit", oridb.getItemValue(row, "baseunit"));
        }
        else {
          for (int j = 0; j < qtycols.length; j++) {
            bookdb.setItemValue(nr, qtycols[j], oridb.getItemValue(row,useqtycols[j]));
          }
          bookdb.setItemValue(nr, "unit", oridb.getItemValue(row, "useunit"));
        }
      }

      //其他属性的设置
      for (int j = 0; j < othercols.length; j++) {
        // Unlike the other builders, this list includes fmid, so the book row keeps the source
        // currency.
        bookdb.setItemValue(nr, othercols[j], oridb.getItemValue(row, othercols[j]));
      }
      //将summary和summaryflag放到最后设置
      bookdb.setItemValue(nr, "summary", "本期合计");
      // Flag "1" marks a period-total row. onFilterBookData later adds rows with flags "0" and
      // "2".
      bookdb.setItemValue(nr, "summaryflag", "1");

      // Copies the auxiliary identifiers, so rows stay separate per auxiliary value when they are
      // later grouped or sorted.
      addAuxColumnValue(bookdb,nr,oridb,row);

    }

  }

  /**
   * 生成综合币别的账簿
   * @param fmid String
   * @param isQty boolean
   * @param isbase boolean
   */
  private void addComprehensiveRecord(String fmid, boolean isQty, boolean isbase) {

    String comid = this.comid;

    //建立索引,默认即可
    String[] oriIndex = BookAuxHelper.getIndexColumn(auxdb,"accountid","accyear,accmonth");
    // Groups source rows per account, period and auxiliary index columns, across all currencies.
    oridb.createIndex(oriIndex); //对源数据建立索引

    HashMap<String, ArrayList<Integer>> indexmap = oridb.getIndexmap();
    // With no index map there is nothing to build, and bookdb stays empty.
    if (indexmap==null) return;
    ArrayList<Integer> frs = null;

    Iterator it = indexmap.values().iterator();
    //金额合的顺序
    String[] moneysumcols = {
        "beginbalance", "urbeginbalance", "debit", "urdebit",
        "credit", "urcredit", "endbalance", "urendbalance",
        "ytddebit", "ytdurdebit", "ytdcredit", "ytdurcredit"
    };
    //数量合计的顺序
    String[] qtysumcols = {
        "beginqty", "urbeginqty", "debitqty", "urdebitqty",
        "creditqty", "urcreditqty", "endqty", "urendqty",
        "ytddebitqty", "ytdurdebitqty", "ytdcreditqty", "ytdurcreditqty"
    };

    //辅助数量合计的顺序
    String[] useqtysumcols = {
        "beginuseqty", "urbeginuseqty", "debituseqty", "urdebituseqty",
        "credituseqty", "urcredituseqty", "enduseqty", "urenduseqty",
    "ytddebituseqty", "ytdurdebituseqty", "ytdcredituseqty", "ytdurcredituseqty"};
    //不需要进行聚合的值
    String[] othercols = {
        "accyear", "accmonth", "accountid", "accountcode", "accountname",
        "direction", "usestatus", "isleaf", "accountstage",
    "uomid"};
    // Each group becomes exactly one book row.
    while (it.hasNext()) {
      int fr = -1;
      boolean isaddcolumn = false;
      frs = (ArrayList) it.next();
      // Empty groups are skipped before a row is appended, so no blank book row appears.
      if (frs == null || frs.size() == 0) {
        continue;
      }
      // The new row is always the last one, because rows are only appended.
      int nr = bookdb.getRowCount();
      bookdb.appendRow();

      for (int i = 0; i < frs.size(); i++) {
        fr = frs.get(i).intValue();

        //所有币别的金额都汇总到本位币
        for (int k = 0; k < moneysumcols.length; k++) {
          // The unprefixed amount of every currency in the group is summed at 2 decimals into the
          // comid columns. Example: two rows with debit 100 and 50 give 150.
          bookdb.setItemValue(nr, moneysumcols[k] + comid,
                              DecimalHelper.add(bookdb.getItemValue(nr,
              moneysumcols[k] + comid),
              oridb.getItemValue(fr, moneysumcols[k]), 2));
        }
        //添加数量
        if (isQty) {
          // The source column changes by unit choice, but the sum always goes to the base quantity
          // names, at the editor's scale.
          if (isbase) { //基准计量单位
            for (int k = 0; k < qtysumcols.length; k++) {
              bookdb.setItemValue(nr, qtysumcols[k],
                                  DecimalHelper.add(bookdb.getItemValue(nr,
                  qtysumcols[k]),
                  oridb.getItemValue(fr, qtysumcols[k]), scale));
            }
          }
          else {
            for (int k = 0; k < qtysumcols.length; k++) {
              bookdb.setItemValue(nr, qtysumcols[k],
                                  DecimalHelper.add(bookdb.getItemValue(nr,
                  qtysumcols[k]),
                  oridb.getItemValue(fr, useqtysumcols[k]), scale));
            }
          }
        }

        //将不需要进行计算的数据赋值:方向、计量单位、科目编码科目名称保留
        if (!isaddcolumn) {
          // Descriptive columns come only from the group's first row. isaddcolumn stops later rows
          // from overwriting them.
          if (isQty) {
            if (isbase) {
              bookdb.setItemValue(nr, "unit", oridb.getItemValue(fr, "baseunit"));
            }
            else {
              bookdb.setItemValue(nr, "unit", oridb.getItemValue(fr, "useunit"));
            }
          }
          for (int k = 0; k < othercols.length; k++) {
            bookdb.setItemValue(nr, othercols[k], oridb.getItemValue(fr, othercols[k]));
          }
          //将summary和summaryflag放到最后设置
          bookdb.setItemValue(nr, "summary", "本期合计");
          bookdb.setItemValue(nr, "summaryflag", "1");

          addAuxColumnValue(bookdb,nr,oridb,fr);
          isaddcolumn=true;
        }
      }

    }
  }

  /**
   * 生成多币别的账簿
   * @param isQty boolean
   * @param isbase boolean
   */

  private void addMultipleRecord(boolean isQty, boolean isbase) {

    String comid = this.comid;

    // Maps a built key to the bookdb row that collects all currencies for that account and period.
    HashMap multmap = new HashMap();
    // Same grouping columns as the comprehensive builder, but rows are matched through a string
    // key instead of the model's index.
    String[] mapcolumns=BookAuxHelper.getIndexColumn(auxdb,"accountid","accyear,accmonth");
    String key = "";
    String fmid="";
    int ar=-1;
    boolean isadd = true;
    //金额合的顺序
    String[] moneycols = {
        "beginbalance", "debit", "credit","endbalance",
        "urbeginbalance", "urdebit", "urcredit","urendbalance",
        "ytddebit", "ytdcredit", "ytdurdebit", "ytdurcredit"
    };

    //外币金额合计的顺序
    String[] fmmoneycols = {
        "fmbeginbalance", "fmdebit","fmcredit","fmendbalance",
        "urfmbeginbalance", "urfmdebit", "urfmcredit", "urfmendbalance",
        "ytdfmdebit", "ytdfmcredit", "ytdurfmdebit", "ytdurfmcredit"
    };

    //数量合计的顺序
    String[] qtycols = {
        "beginqty", "debitqty","creditqty", "endqty",
        "urbeginqty", "urdebitqty", "urcreditqty", "urendqty",
        "ytddebitqty", "ytdcreditqty", "ytdurdebitqty", "ytdurcreditqty"
    };

    //辅助数量合计的顺序
    String[] useqtycols = {
        "beginuseqty", "debituseqty", "credituseqty","enduseqty",
        "urbeginuseqty", "urdebituseqty", "urcredituseqty", "urenduseqty",
        "ytddebituseqty", "ytdcredituseqty", "ytdurdebituseqty", "ytdurcredituseqty"
    };

    //不需要进行聚合的值
    String[] othercols = {
        "accyear", "accmonth", "accountid", "accountcode", "accountname",
        "direction", "usestatus", "isleaf", "accountstage",
        "uomid"
    };

    // Each source row adds into its group's row under its own currency's columns, so one book row
    // holds a column set per currency.
    for (int row = 0; row < oridb.getRowCount(); row++) {

      isadd=true;

      //得到币别
      fmid = oridb.getItemValue(row, "fmid");
      // Rows without a currency id are counted as the base currency.
      if (fmid==null || fmid.length()==0) fmid = curid;
      // Each value ends with ":", which keeps keys apart. Example: values "1" and "23" give
      // "1:23:", not the same key as "12:3:".
      key="";
      for (int i=0;i<mapcolumns.length;i++){
        key += oridb.getItemValue(row,mapcolumns[i])+":";
      }

      // An existing row only receives sums, and its descriptive columns stay as set by the first
      // row.
      if (multmap.containsKey(key)){ //已经存在
        ar=( (Integer)multmap.get(key)).intValue();
        isadd = false;
      }else{
        ar = bookdb.getRowCount();
        bookdb.appendRow();
        multmap.put(key, ar);
      }

      //金额
      for (int i=0; i<moneycols.length;i++){
        // Foreign amounts add into the columns of the row's own currency.
        bookdb.setItemValue(ar,moneycols[i]+fmid,DecimalHelper.add(bookdb.getItemValue(ar,moneycols[i]+fmid),
            oridb.getItemValue(row,fmmoneycols[i]),2));
      }
      //本位币
      for (int i=0; i<moneycols.length;i++){
        // Unprefixed amounts of every currency also add into the comid columns, giving a combined
        // total beside the per-currency ones.
        bookdb.setItemValue(ar,moneycols[i]+comid,DecimalHelper.add(bookdb.getItemValue(ar,moneycols[i]+comid),
            oridb.getItemValue(row,moneycols[i]),2));
      }
      //数量
      if (isQty) {
        if (isbase) { //基准计量单位
          for (int i = 0; i < qtycols.length; i++) {
            bookdb.setItemValue(ar, qtycols[i],DecimalHelper.add(bookdb.getItemValue(ar,qtycols[i]),
                oridb.getItemValue(row,qtycols[i]),scale));
          }
        }
        else {
          for (int i = 0; i < qtycols.length; i++) {
            bookdb.setItemValue(ar, qtycols[i], DecimalHelper.add(bookdb.getItemValue(ar,qtycols[i]),
                oridb.getItemValue(row,useqtycols[i]),scale));
          }
        }
      }

      //如果是新建
      if (isadd){
        // Descriptive values and auxiliary values are written once, when the group's row is
        // created.
        if(isQty){
          if (isbase) {
            bookdb.setItemValue(ar, "unit", oridb.getItemValue(row, "baseunit"));
          }
          else {
            bookdb.setItemValue(ar, "unit", oridb.getItemValue(row, "useunit"));
          }
        }
        for (int k = 0; k < othercols.length; k++) {
          bookdb.setItemValue(ar, othercols[k], oridb.getItemValue(row, othercols[k]));
        }
        //将summary和summaryflag放到最后设置
        bookdb.setItemValue(ar, "summary", "本期合计");
        bookdb.setItemValue(ar, "summaryflag", "1");

        addAuxColumnValue(bookdb,ar,oridb,row);
      }
    }
    // The map is only valid for this build, because row indexes change once bookdb is cleared.
    multmap.clear();
  }



  /**
   * 在聚合后的数据前插入一条期初余额
   * @param bookdm DBTableModel
   * @param row int
   * @param inputfmid String
   * @param isqty boolean
   */
  private void insertSingleBeginDataRecord(DBTableModel bookdm, int row,
                                           String inputfmid, boolean isqty) {
    // Inserting at row pushes the detail row to row + 1, which is why every value below is read
    // from row + 1.
    RecordTrunk rec = new RecordTrunk(bookdm.getColumnCount());
    bookdm.getDataVector().insertElementAt(rec, row);
    int nr = row;
    bookdm.setItemValue(nr, "accyear", bookdm.getItemValue(row + 1, "accyear"));
    bookdm.setItemValue(nr, "accmonth", bookdm.getItemValue(row + 1, "accmonth"));
    bookdm.setItemValue(nr, "accountid", bookdm.getItemValue(row + 1, "accountid"));
    bookdm.setItemValue(nr, "accountcode",
                        bookdm.getItemValue(row + 1, "accountcode"));
    bookdm.setItemValue(nr, "accountname",
                        bookdm.getItemValue(row + 1, "accountname"));
    bookdm.setItemValue(nr, "direction", bookdm.getItemValue(row + 1, "direction"));

    // Gives the opening row the same auxiliary values as the detail row it precedes.
    addAuxColumnValue(bookdm,nr,bookdm,row+1);

    // With all currencies, every currency in fmdm_com gets its own opening value.
    if (inputfmid.equals(this.allid)){
      String fmid="";
      for (int i=0;i<fmdm_com.getRowCount();i++){
        fmid=fmdm_com.getItemValue(i,"fmid");
        // The opening row shows the detail row's beginning balance in its end-balance column, so
        // it reads as the balance carried in.
        bookdm.setItemValue(nr, "endbalance" + fmid,
                            bookdm.getItemValue(row + 1, "beginbalance" + fmid));
      }
      if (isqty) {
        bookdm.setItemValue(nr, "endqty", bookdm.getItemValue(row + 1, "beginqty"));
      }
      setMultipleDirection(bookdm, nr,
                       bookdm.getItemValue(row + 1, "direction"),fmdm_com,isqty);
    }else {

      boolean iscur = inputfmid.equals(curid);
      String comid = this.comid;
      // comid columns are filled below unless the requested currency is the base one. This skips
      // writing the same column twice.
      if (!inputfmid.equals(comid)) {
        bookdm.setItemValue(nr, "endbalance" + inputfmid,
                            bookdm.getItemValue(row + 1, "beginbalance" + inputfmid));
      }
      if (!iscur) {
        bookdm.setItemValue(nr, "endbalance" + comid,
                            bookdm.getItemValue(row + 1, "beginbalance" + comid));
      }
      if (isqty) {
        bookdm.setItemValue(nr, "endqty", bookdm.getItemValue(row + 1, "beginqty"));
      }
      // Direction handling is left to setSingleDirection, with the same currency choices used
      // here.
      setSingleDirection(bookdm, nr,
                         bookdm.getItemValue(row + 1, "direction"),
                         inputfmid, iscur, comid, isqty);

    }

    bookdm.setItemValue(nr, "summary", "期初余额");
    // Flag "0" marks an opening row, as against "1" for period totals and "2" for year-to-date
    // rows.
    bookdm.setItemValue(nr, "summaryflag", "0");

  }


  /**
   * 新建一条本年累计的信息
   * @param bookdm DBTableModel
   * @param row int
   * @param inputfmid String
   * @param isqty boolean
   * @return int 新插入的本年累计行
   */
  private int insertSingleYtdDataRecord(DBTableModel bookdm, int row,
                                    String inputfmid, boolean isqty,
                                    boolean isInit,int lastytdrow,
                                    String accyear,String lastyear) {
    // isYear is true only when a previous year is known and differs. onFilterBookData clears
    // lastyear at each new account, so an account's first row never counts as a new year.
    boolean isYear=false;
    //会计年度发生变化时，本年累计重新开始
    if(lastyear.length()>0 && !lastyear.equals(accyear)){
      isYear=true;
    }
    // The year-to-date row goes right after the detail row, and its index is returned so the next
    // row can add to it.
    int nr = row + 1;
    RecordTrunk rec = new RecordTrunk(bookdm.getColumnCount());
    bookdm.getDataVector().insertElementAt(rec, nr);

    String debit="";
    String credit="";
    String debitqty="";
    String creditqty="";
    if (inputfmid.equals(this.allid)){
      String fmid="";
      for (int i=0;i<fmdm_com.getRowCount();i++){
        fmid=fmdm_com.getItemValue(i,"fmid");
        // New year: the running total starts again from this period's debit and credit.
        if (isYear) {//新年度的第一条数据
          debit = bookdm.getItemValue(row, "debit" + fmid);
          credit = bookdm.getItemValue(row, "credit" + fmid);
        }
        else {
          // An account's first row starts from the stored ytd columns, which calcLedgerEnd has
          // already increased by unregistered amounts when they are shown.
          if (isInit){ //如果是初始化的第一条数据
            debit = bookdm.getItemValue(row, "ytddebit" + fmid);
            credit = bookdm.getItemValue(row, "ytdcredit" + fmid);
          }else{
            debit = bookdm.getItemValue(row, "debit" + fmid);
            credit = bookdm.getItemValue(row, "credit" + fmid);
            // The previous year-to-date row holds its running total in its debit and credit
            // columns. Example: previous total 100 plus this period's 50 gives 150.
            if (lastytdrow >= 0) { //加上一条年累计的数据
              debit = DecimalHelper.add(debit,bookdm.getItemValue(lastytdrow,"debit" + fmid),2);
              credit = DecimalHelper.add(credit,bookdm.getItemValue(lastytdrow,"credit" + fmid),2);
            }
          }
        }

        // The end balance is copied from the detail row, so year-to-date rows carry no balance of
        // their own.
        bookdm.setItemValue(nr, "debit" + fmid, debit);
        bookdm.setItemValue(nr, "credit" + fmid, credit);
        bookdm.setItemValue(nr, "endbalance" + fmid, bookdm.getItemValue(row,
            "endbalance" + fmid));
      }
      // Quantities follow the same three cases, at the editor's scale instead of 2 decimals.
      if (isqty) {
        if (isYear) {
          debitqty = bookdm.getItemValue(row, "debitqty" );
          creditqty= bookdm.getItemValue(row, "creditqty");
        }else{
          if (isInit) {
            debitqty = bookdm.getItemValue(row, "ytddebitqty");
            creditqty = bookdm.getItemValue(row, "ytdcreditqty");
          }
          else {
            debitqty = bookdm.getItemValue(row, "debitqty");
            creditqty = bookdm.getItemValue(row, "creditqty");
            if (lastytdrow >= 0) { //加上一条年累计的数据
              debitqty = DecimalHelper.add(debitqty,bookdm.getItemValue(lastytdrow, "debitqty"), scale);
              creditqty = DecimalHelper.add(creditqty, bookdm.getItemValue(lastytdrow, "creditqty"), scale);
            }
          }
        }
        bookdm.setItemValue(nr, "debitqty", debitqty);
        bookdm.setItemValue(nr, "creditqty", creditqty);
        bookdm.setItemValue(nr, "endqty", bookdm.getItemValue(row, "endqty"));
      }
    }else {
      boolean iscur = inputfmid.equals(curid);
      String comid = this.comid;
      // Columns are chosen as in insertSingleBeginDataRecord: the requested currency unless it is
      // comid, then comid unless it is the base currency.
      if (!inputfmid.equals(comid)) {
        if (isYear) {
          debit = bookdm.getItemValue(row, "debit" + inputfmid);
          credit = bookdm.getItemValue(row, "credit" + inputfmid);
        }
        else {
          if (isInit) { //如果是初始化的第一条数据
            debit = bookdm.getItemValue(row, "ytddebit" + inputfmid);
            credit = bookdm.getItemValue(row, "ytdcredit" + inputfmid);
          }
          else {
            debit = bookdm.getItemValue(row, "debit" + inputfmid);
            credit = bookdm.getItemValue(row, "credit" + inputfmid);
            if (lastytdrow >= 0) { //加上一条年累计的数据
              debit = DecimalHelper.add(debit,bookdm.getItemValue(lastytdrow,"debit" + inputfmid),2);
              credit = DecimalHelper.add(credit,bookdm.getItemValue(lastytdrow,"credit" + inputfmid),2);
            }
          }
        }
        bookdm.setItemValue(nr, "debit" + inputfmid,debit);
        bookdm.setItemValue(nr, "credit" + inputfmid,credit);
        bookdm.setItemValue(nr, "endbalance" + inputfmid,
                            bookdm.getItemValue(row, "endbalance" + inputfmid));
      }
      if (!iscur) {
        if (isYear) {
          debit = bookdm.getItemValue(row, "debit" + comid);
          credit = bookdm.getItemValue(row, "credit" + comid);
        }
        else {
          if (isInit) { //如果是初始化的第一条数据
            debit = bookdm.getItemValue(row, "ytddebit" + comid);
            credit = bookdm.getItemValue(row, "ytdcredit" + comid);
          }
          else {
            debit = bookdm.getItemValue(row, "debit" + comid);
            credit = bookdm.getItemValue(row, "credit" + comid);
            if (lastytdrow >= 0) { //加上一条年累计的数据
              debit = DecimalHelper.add(debit,bookdm.getItemValue(lastytdrow,"debit" + comid),2);
              credit = DecimalHelper.add(credit,bookdm.getItemValue(lastytdrow,"credit" + comid),2);
            }
          }
        }
        bookdm.setItemValue(nr, "debit" + comid,debit);
        bookdm.setItemValue(nr, "credit" + comid,credit);
        bookdm.setItemValue(nr, "endbalance" + comid,
                            bookdm.getItemValue(row, "endbalance" + comid));
      }
      if (isqty) {
        if (isYear) {
          debitqty = bookdm.getItemValue(row, "debitqty" );
          creditqty= bookdm.getItemValue(row, "creditqty");
        }
        else {
          if (isInit) {
            debitqty = bookdm.getItemValue(row, "ytddebitqty");
            creditqty = bookdm.getItemValue(row, "ytdcreditqty");
          }
          else {
            debitqty = bookdm.getItemValue(row, "debitqty");
            creditqty = bookdm.getItemValue(row, "creditqty");
            if (lastytdrow >= 0) { //加上一条年累计的数据
              debitqty = DecimalHelper.add(debitqty,bookdm.getItemValue(lastytdrow, "debitqty"), scale);
              creditqty = DecimalHelper.add(creditqty,bookdm.getItemValue(lastytdrow, "creditqty"), scale);
            }
          }
        }
        bookdm.setItemValue(nr, "debitqty", debitqty);
        bookdm.setItemValue(nr, "creditqty", creditqty);
        bookdm.setItemValue(nr, "endqty", bookdm.getItemValue(row, "endqty"));
      }
    }

    // Descriptive values come from the detail row, so the inserted row sorts and groups with it.
    bookdm.setItemValue(nr, "dc", bookdm.getItemValue(row, "dc"));
    bookdm.setItemValue(nr, "accyear", bookdm.getItemValue(row, "accyear"));
    bookdm.setItemValue(nr, "accmonth", bookdm.getItemValue(row, "accmonth"));
    bookdm.setItemValue(nr, "accountid", bookdm.getItemValue(row, "accountid"));
    bookdm.setItemValue(nr, "accountcode", bookdm.getItemValue(row, "accountcode"));
    bookdm.setItemValue(nr, "accountname", bookdm.getItemValue(row, "accountname"));

    //赋值产生的年累计中各个辅助项
    addAuxColumnValue(bookdm,nr,bookdm,row);
    bookdm.setItemValue(nr, "summary", "本年累计");
    bookdm.setItemValue(nr, "summaryflag", "2");
    // Returned as lastytdrow for the next detail row of the same account.
    return nr;
  }

  /**
   * 过滤出用户需要的账簿
   * @param bookdm DBTableModel
   * @param inputdm DBTableModel
   */
  @Override
  public void onFilterBookData(DBTableModel bookdm, DBTableModel inputdm) {
    // Every option is read from the first row of inputdm, and "1" means the option is on.
    String cbnoamount = inputdm.getItemValue(0, "cbnoamount"); //本期没有发生额不显示
    String cbnorem = inputdm.getItemValue(0, "cbnorem"); //期末余额为0清除
    String cbstopaccount = inputdm.getItemValue(0, "cbstopaccount"); //显示停用科目
    String cbunrec = inputdm.getItemValue(0, "cbunrec"); //金额式账簿显示未登记金额
    String cbqty = inputdm.getItemValue(0, "cbqty"); //显示数量
    String inputfmid = inputdm.getItemValue(0, "fmid");
    boolean isqty = cbqty.equals("1");
    boolean isunrec=cbunrec.equals("1");
    String saccountlevel = inputdm.getItemValue(0, "saccountlevel"); //科目起始级次
    String eaccountlevel = inputdm.getItemValue(0, "eaccountlevel"); //科目终止级次

    String usestatus=""; //科目状态
    String accountstage="";

    String comid = this.comid;
    boolean iscur = inputfmid.equals(curid);

    // Builds a sort spec such as "accountcode:asc:accyear:asc" from the columns getIndexColumn
    // returns.
    String[] sortcolumn =BookAuxHelper.getIndexColumn(auxdb,"accountcode","accyear,accmonth,uomid");
    String sortasc="";
    for (int i=0;i<sortcolumn.length;i++){
      if (sortasc.length()==0){
        sortasc=sortcolumn[i]+":asc";
      }else{
        sortasc+=":"+sortcolumn[i]+":asc";
      }
    }
    try{
      bookdm.sort(sortasc);
    }catch(Exception e){
      // A failed sort is only logged, and filtering continues on the rows in their present order.
      logger.error(e);
    }

    // Key columns for spotting a new account: the row's accountid plus these values.
    sortcolumn =BookAuxHelper.getIndexColumn(auxdb,"accountid","uomid");
    String tmpkey="";
    String key="";
    String direction="";
    String debit = "";
    String credit = "";
    String balance = "";
    // State carried between rows. lastsumrow is the last kept detail row, and lastytdrow is the
    // last inserted year-to-date row.
    boolean initRec=false;
    int lastytdrow=-1;
    int lastsumrow = -1;
    boolean isMoneyRem=true;
    boolean isMoneySum=true;
    boolean isQtyRem=true;
    boolean isQtySum=true;
    String accyear="";
    String lastyear="";
    

    // The bound is re-read on every pass, because rows are removed and inserted inside the loop.
    for (int row = 0; row < bookdm.getRowCount(); row++) {

      isMoneyRem = true;
      isMoneySum = true;
      isQtyRem = true;
      isQtySum = true;

      //判断是否将停用的科目显示
      if (!cbstopaccount.equals("1") &&
          !( (usestatus = bookdm.getItemValue(row, "usestatus")).equals("1"))) {
        // After removing a row, the index steps back so the row that moved into this place is
        // checked next.
        bookdm.removeRow(row);
        row--;
        continue;
      }else {
        accountstage = bookdm.getItemValue(row, "accountstage");
        if (saccountlevel != null && saccountlevel.length() > 0) { //级次不能小于起始级次
          // Levels compare as decimals. Example: with a start level of 2, a level-1 account is
          // dropped.
          if (DecimalHelper.comparaDecimal(accountstage, saccountlevel) <0) {
            bookdm.removeRow(row);
            row--;
            continue;
          }
        }
        if (eaccountlevel != null && eaccountlevel.length() > 0) { //级次不能大于终止级次
          if (DecimalHelper.comparaDecimal(accountstage, eaccountlevel) > 0) {
            bookdm.removeRow(row);
            row--;
            continue;
          }
        }
      }

      // The key has no separator between the column values after accountid.
      key=bookdm.getItemValue(row,"accountid")+":";
      for (int i=0;i<sortcolumn.length;i++){
        key=key+bookdm.getItemValue(row,sortcolumn[i]);
      }

      //过滤完成后，生成该序时行的累计数据及累计数量
      direction = bookdm.getItemValue(row, "direction");

      //如果是一条新的集合，则应该将上次的金额聚合起来
      if (!key.equals(tmpkey)) {//新科目的第一条数据，进行初始化
        // New account: balances start from the row's own beginning values (isInit true), and ytd
        // columns take in unregistered amounts.
        if (inputfmid.equals(this.allid)) {
          String fmid = "";
          for (int i = 0; i < fmdm_com.getRowCount(); i++) {
            fmid = fmdm_com.getItemValue(i, "fmid");
            calcLedgerEnd(bookdm, row, lastsumrow, direction, fmid, isunrec, false,true);
          }
        }
        else {
          if (!inputfmid.equals(comid)) {
            calcLedgerEnd(bookdm, row, lastsumrow, direction, inputfmid, isunrec, false,true);
          }
          if (!iscur) {
            calcLedgerEnd(bookdm, row, lastsumrow, direction, comid, isunrec, false,true);
          }
        }
        if (isqty) {
          calcLedgerEnd(bookdm, row, lastsumrow, direction, null, isunrec, true,true);
        }
        // Clearing the year keeps insertSingleYtdDataRecord from treating an account's first row
        // as a year change.
        lastyear = ""; //新科目重新开始年度的归集
      }else{
        // Same account: each balance starts from the end balance of lastsumrow, the previous kept
        // detail row.
        if (inputfmid.equals(this.allid)) {
          String fmid = "";
          for (int i = 0; i < fmdm_com.getRowCount(); i++) {
            fmid = fmdm_com.getItemValue(i, "fmid");
            calcLedgerEnd(bookdm, row, lastsumrow, direction, fmid, isunrec,false,false);
          }
        }
        else {
          if (!inputfmid.equals(comid)) {
            calcLedgerEnd(bookdm, row, lastsumrow, direction, inputfmid,isunrec, false,false);
          }
          if (!iscur) {
            calcLedgerEnd(bookdm, row, lastsumrow, direction, comid,isunrec, false,false);
          }
        }
        if (isqty) {
          calcLedgerEnd(bookdm, row, lastsumrow, direction, null,isunrec, true,false);
        }
      }

      //设置期末余额为零不显示
      if (cbnorem.equals("1")) {
        //首先比较本币
        if (!inputfmid.equals(comid) && !inputfmid.equals(allid)) {
          // Foreign-currency books test that currency's end balance. comid and allid books test
          // the comid column.
          balance = bookdm.getItemValue(row, "endbalance" + inputfmid);
        }else{
          balance = bookdm.getItemValue(row, "endbalance" + comid);
        }
        // A non-zero balance keeps the row. With quantities shown, a non-zero end quantity also
        // keeps it.
        if (DecimalHelper.comparaDecimal(balance, "0") != 0){
          isMoneyRem=false;
        }
        if (cbqty.equals("1")) {
          balance = bookdm.getItemValue(row, "endqty");
          if (DecimalHelper.comparaDecimal(balance, "0") != 0){
            isQtyRem=false;
          }
        }
        // The row is dropped only when both money and quantity balances are zero. These balances
        // were computed just above.
        if (isMoneyRem && isQtyRem){ //金额和数量都为零则剔除
          bookdm.removeRow(row);
          row--;
          continue;
        }
      }

      //设置本期发生额为零不显示
      if (cbnoamount.equals("1")) {
        //首先比较本币
        if (!inputfmid.equals(comid) && !inputfmid.equals(allid)) {
          // Same column choice as the balance test, applied to this period's debit and credit.
          debit = bookdm.getItemValue(row, "debit" + inputfmid);
          credit = bookdm.getItemValue(row, "credit" + inputfmid);
        }else{
          debit = bookdm.getItemValue(row, "debit" + comid);
          credit = bookdm.getItemValue(row, "credit" + comid);
        }
        if (DecimalHelper.comparaDecimal(debit, "0") != 0) {
          isMoneySum=false;
        }
        if (DecimalHelper.comparaDecimal(credit, "0") != 0) {
          isMoneySum = false;
        }

        if (cbqty.equals("1")) {
          debit = bookdm.getItemValue(row, "debitqty");
          credit = bookdm.getItemValue(row, "creditqty");
          if (DecimalHelper.comparaDecimal(debit, "0") != 0) {
            isQtySum = false;
          }
          if (DecimalHelper.comparaDecimal(credit, "0") != 0) {
            isQtySum = false;
          }
        }
        // Dropped when amounts and quantities both show no movement in the period.
        if (isMoneySum && isQtySum){ //金额和数量都为零则剔除
          bookdm.removeRow(row);
          row--;
          continue;
        }
      }
      // The opening row is inserted only for an account's first kept row, and row then moves to
      // the detail row.
      initRec = false;
      if (!key.equals(tmpkey)) {
        insertSingleBeginDataRecord(bookdm, row, inputfmid,isqty);
        initRec = true;
        row++;
      }
      // Later rows of this account chain their balances from this detail row.
      lastsumrow = row;

      // Direction is set after the balances are calculated, on the detail row itself.
      if(inputfmid.equals(allid)){
        setMultipleDirection(bookdm,row,bookdm.getItemValue(row,"direction"),fmdm_com,cbqty.equals("1"));
      }else{
        setSingleDirection(bookdm, row,
                         bookdm.getItemValue(row, "direction"),
                         inputfmid, inputfmid.equals(curid), comid, cbqty.equals("1"));
      }

      //按照会计年度进行对数据的归集
      accyear=bookdm.getItemValue(row, "accyear");
      // The returned index is kept as the base for the next row's running total.
      lastytdrow = insertSingleYtdDataRecord(bookdm, row,
      		inputfmid,isqty, initRec,lastytdrow,accyear,lastyear);
      // Skips the inserted year-to-date row. The loop's own increment then reaches the next source
      // row.
      row++;
      tmpkey=key;
      lastyear = accyear;
    }
  }

  /**
   * 修正转转账科目的期初额
   * @param bookdb DBTableModel
   * @param row int //源数据的序时行
   * @param zzaccrow int //转转账科目的序时行
   * @param inputfmid String
   * @param isqty boolean
   * @param scale int
   * @param allid
   * @param comid
   * @param curid
   * @param fmdm_com DBTableModel
   */
  private void modifyZZAccountBegin(DBTableModel bookdb, int row, int zzaccrow,
                                    String inputfmid, boolean isqty,
                                    int scale,String allid,String comid,String curid,
                                    DBTableModel fmdm_com) {
    // A transfer row with the same direction as its source account keeps its opening balance
    // unchanged.
    String zzdc = bookdb.getItemValue(zzaccrow,"direction");
    String mxdc = bookdb.getItemValue(row,"direction");
    if (zzdc.equals(mxdc)){
      return;
    }

    // Opposite directions flip the sign of every opening balance column in scope. Example: 500
    // becomes -500, registered and unregistered alike.
    if(inputfmid.equals(allid)){
      String fmid="";
      for (int r=0;r<fmdm_com.getRowCount(); r++){
        fmid=fmdm_com.getItemValue(r,"fmid");
        bookdb.setItemValue(zzaccrow,"beginbalance"+fmid,
                            DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow,"beginbalance"+fmid),2));
        bookdb.setItemValue(zzaccrow,"urbeginbalance"+fmid,
                            DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow,"urbeginbalance"+fmid),2));
      }
    }else {

      // The currency columns are chosen as in the filter step: the requested currency unless it is
      // comid, then comid unless it is the base currency.
      if (!inputfmid.equals(comid)) {
        bookdb.setItemValue(zzaccrow, "beginbalance" + inputfmid,
                            DecimalHelper.sub("0",
            bookdb.getItemValue(zzaccrow, "beginbalance" + inputfmid), 2));
        bookdb.setItemValue(zzaccrow, "urbeginbalance" + inputfmid,
                            DecimalHelper.sub("0",
            bookdb.getItemValue(zzaccrow, "urbeginbalance" + inputfmid), 2));
      }

      if (!inputfmid.equals(curid)) {
        bookdb.setItemValue(zzaccrow, "beginbalance" + comid,
                            DecimalHelper.sub("0",
            bookdb.getItemValue(zzaccrow, "beginbalance" + comid), 2));
        bookdb.setItemValue(zzaccrow, "urbeginbalance" + comid,
                            DecimalHelper.sub("0",
            bookdb.getItemValue(zzaccrow, "urbeginbalance" + comid), 2));
      }
    }

    // Quantities flip at the editor's scale, while amounts always use 2 decimals.
    if (isqty){
      bookdb.setItemValue(zzaccrow,"beginqty",
                          DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow,"beginqty"),scale));
      bookdb.setItemValue(zzaccrow,"urbeginqty",
                          DecimalHelper.sub("0",bookdb.getItemValue(zzaccrow,"urbeginqty"),scale));
    }
  }

  /**
   * 计算账簿的期末数
   * @param bookdm DBTableModel
   * @param row int
   * @param lastsumrow int
   * @param direction String
   * @param fix String
   * @param isqty boolean
   */
  private void calcLedgerEnd(DBTableModel bookdm, int row, int lastsumrow,
                                    String direction, String fix, boolean isunrec,
                                    boolean isqty,boolean isInit) {

    // Chaining needs a previous kept row. Without one the row is left as it is.
    if (!isInit){
      if (lastsumrow < 0) {
        return;
      }
    }

    // A null suffix skips the amount part, so a call can update quantities only.
    if (fix != null) {
      String begin = "";
      if (isInit){
        begin = bookdm.getItemValue(row, "beginbalance" + fix);
      }else{
        begin = bookdm.getItemValue(lastsumrow, "endbalance" + fix);
      }
      String debit = bookdm.getItemValue(row, "debit" + fix);
      String credit = bookdm.getItemValue(row, "credit" + fix);
      String end = "";
      // Unregistered amounts join this period's debit and credit. They join the beginning only at
      // an account's first row, because later beginnings come from ends that already include them.
      if (isunrec){
        if (isInit){
          begin = DecimalHelper.add(begin,bookdm.getItemValue(row,"urbeginbalance"+fix),2);
        }
        debit = DecimalHelper.add(debit,bookdm.getItemValue(row,"urdebit"+fix),2);
        credit = DecimalHelper.add(credit,bookdm.getItemValue(row,"urcredit"+fix),2);
      }
      // Direction "1" grows with debits, and any other value grows with credits. Example: begin
      // 100, debit 30, credit 10 gives end 120, or 80 when the direction is not "1".
      if (direction.equals("1")) {
        end = DecimalHelper.add(begin,
                                DecimalHelper.sub(debit, credit, 2), 2);
      }
      else {
        end = DecimalHelper.add(begin,
                                DecimalHelper.sub(credit, debit, 2), 2);
      }
      // The combined values are written back, so opening and year-to-date rows later copy totals
      // that include unregistered amounts.
      bookdm.setItemValue(row, "beginbalance" + fix, begin);
      bookdm.setItemValue(row, "debit" + fix, debit);
      bookdm.setItemValue(row, "credit" + fix, credit);
      bookdm.setItemValue(row, "endbalance" + fix, end);
    }

    //设置数量的中间值
    if (isqty) {
      // Quantities use the same chain and direction rule, rounded to scale.
      String begin = "";
      if (isInit){
        begin = bookdm.getItemValue(row, "beginqty");
      }else{
        begin = bookdm.getItemValue(lastsumrow, "endqty");
      }
      String debit = bookdm.getItemValue(row, "debitqty");
      String credit = bookdm.getItemValue(row, "creditqty");
      String end = "";
      if (isunrec){
        if (isInit){
          begin = DecimalHelper.add(begin,bookdm.getItemValue(row,"urbeginqty"),scale);
        }
        debit = DecimalHelper.add(debit,bookdm.getItemValue(row,"urdebitqty"),scale);
        credit = DecimalHelper.add(credit,bookdm.getItemValue(row,"urcreditqty"),scale);
      }
      if (direction.equals("1")) {
        end = DecimalHelper.add(begin,
                                DecimalHelper.sub(debit, credit, scale), scale);
      }
      else {
        end = DecimalHelper.add(begin,
                                DecimalHelper.sub(credit, debit, scale), scale);
      }

      bookdm.setItemValue(row, "beginqty", begin);
      bookdm.setItemValue(row, "debitqty", debit);
      bookdm.setItemValue(row, "creditqty", credit);
      bookdm.setItemValue(row, "endqty", end);
    }

    // Only at an account's first row are unregistered ytd amounts folded into the ytd columns,
    // which insertSingleYtdDataRecord reads when isInit is set.
    if (isInit) {//初始化的时候先将本年累计的数字初步计算出来
      if(fix!=null){
        String ytddebit = bookdm.getItemValue(row,"ytddebit"+fix);
        String ytdcredit = bookdm.getItemValue(row, "ytdcredit"+fix);
        //本年累计中如果包含未登记的凭证同样要进行对值的增加
        if(isunrec){
          ytddebit = DecimalHelper.add(ytddebit,bookdm.getItemValue(row,"ytdurdebit"+fix),2);
          ytdcredit = DecimalHelper.add(ytdcredit, bookdm.getItemValue(row,"ytdurcredit"+fix),2);
        }
        bookdm.setItemValue(row,"ytddebit"+fix,ytddebit);
        bookdm.setItemValue(row, "ytdcredit"+fix,ytdcredit);
      }
      if (isqty){
        String ytddebit = bookdm.getItemValue(row,"ytddebitqty");
        String ytdcredit = bookdm.getItemValue(row, "ytdcreditqty");
        if(isunrec){
          ytddebit = DecimalHelper.add(ytddebit,bookdm.getItemValue(row,"ytdurdebitqty"),scale);
          ytdcredit = DecimalHelper.add(ytdcredit, bookdm.getItemValue(row,"ytdurcreditqty"),scale);
        }
        bookdm.setItemValue(row,"ytddebitqty",ytddebit);
        bookdm.setItemValue(row, "ytdcreditqty",ytdcredit);
      }
    }
  }


}
