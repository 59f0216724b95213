/*
 * Builds the voucher master column list and passes it to the DBTableModel constructor; createcols
 * is static because it must run before super is called, and it returns a new Vector on each
 * construction. Each entry pairs a column name with a type tag ("number", "varchar" or "date") and
 * a display title. Most columns are plain updateable ones, followed by a block marked not
 * updateable and a final title column that is also marked as not a database column.
 */
package com.callebex.tfn.gl.client.voucher.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 显示凭证主记录
 */
public class VoucherMasterDbmodel extends DBTableModel {
  private static final long serialVersionUID = 1L;

  public VoucherMasterDbmodel() {
    super(createcols());
  }

  /**
   * A single col variable is reused, so each column must be fully configured before its v.add; a
   * setter placed after the next assignment would change the wrong column.
   */
  private static Vector<DBColumnDisplayInfo> createcols() {
    Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col;

    // voucherid is the only column flagged as key and the only one given a sequence name,
    // t_gl_voucher_seq.
    col = new DBColumnDisplayInfo("voucherid", "number", "凭证ID");
    col.setIspk(true);
    col.setSeqname("t_gl_voucher_seq");
    v.add(col);

    col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
    v.add(col);

    col = new DBColumnDisplayInfo("vouchertypeid", "number", "凭证字ID");
    v.add(col);

    col = new DBColumnDisplayInfo("voucherno", "varchar", "凭证号");
    v.add(col);

    col = new DBColumnDisplayInfo("credate", "date", "凭证日期");
    v.add(col);

    // Accounting year and period are kept as separate numeric columns beside the voucher date in
    // credate.
    col = new DBColumnDisplayInfo("accyear", "number", "会计年");
    v.add(col);

    col = new DBColumnDisplayInfo("accmonth", "number", "会计期");
    v.add(col);

    col = new DBColumnDisplayInfo("attachments", "number", "附件张数");
    v.add(col);

    col = new DBColumnDisplayInfo("voucherreference", "varchar", "参考信息");
    v.add(col);

    col = new DBColumnDisplayInfo("entrycount", "number", "分录总数");
    v.add(col);

    col = new DBColumnDisplayInfo("debittotal", "number", "借方合计");
    v.add(col);

    col = new DBColumnDisplayInfo("credittotal", "number", "贷方合计");
    v.add(col);

    col = new DBColumnDisplayInfo("internalind", "number", "来源");
    v.add(col);

    // The review, approval and posting steps each get an id column and a date column, then the
    // preparer id; their display names come later in the non-updateable block.
    col = new DBColumnDisplayInfo("cashierid", "number", "复核ID");
    v.add(col);

    col = new DBColumnDisplayInfo("cashiersigndate", "date", "复核日期");
    v.add(col);

    col = new DBColumnDisplayInfo("approveid", "number", "审核ID");
    v.add(col);

    col = new DBColumnDisplayInfo("approvedate", "date", "审核日期");
    v.add(col);

    col = new DBColumnDisplayInfo("posterid", "number", "记账ID");
    v.add(col);

    col = new DBColumnDisplayInfo("postdate", "date", "记账日期");
    v.add(col);

    col = new DBColumnDisplayInfo("preparerid", "number", "制单ID");
    v.add(col);

    col = new DBColumnDisplayInfo("usestatus", "number", "状态");
    v.add(col);

    col = new DBColumnDisplayInfo("filegroupid", "number", "附件");
    v.add(col);

    col = new DBColumnDisplayInfo("memo", "varchar", "备注");
    v.add(col);

    col = new DBColumnDisplayInfo("invoiceid", "number", "单据ID");
    v.add(col);

    col = new DBColumnDisplayInfo("billno", "varchar", "单据号");
    v.add(col);

    col = new DBColumnDisplayInfo("footnote", "varchar", "批注");
    v.add(col);

    // iscash, isapprove and ispost are numeric flags for the same three steps whose ids and dates
    // appear above.
    col = new DBColumnDisplayInfo("iscash", "number", "复核标记");
    v.add(col);

    col = new DBColumnDisplayInfo("isapprove", "number", "审核标记");
    v.add(col);

    col = new DBColumnDisplayInfo("ispost", "number", "记账标记");
    v.add(col);

    // From here through preparer every column is marked not updateable; vouchertypename and
    // shortname share one title, as do voucherno and serialnum below.
    col = new DBColumnDisplayInfo("vouchertypename", "varchar", "凭证字");
    col.setUpdateable(false);
    v.add(col);
    
    col = new DBColumnDisplayInfo("shortname", "varchar", "凭证字");
    col.setUpdateable(false);
    v.add(col);

    col = new DBColumnDisplayInfo("cashiercode", "varchar", "复核编码");
    col.setUpdateable(false);
    v.add(col);
    
    col = new DBColumnDisplayInfo("cashier", "varchar", "复核");
    col.setUpdateable(false);
    v.add(col);

    col = new DBColumnDisplayInfo("approvercode", "varchar", "审核编码");
    col.setUpdateable(false);
    v.add(col);
    
    col = new DBColumnDisplayInfo("approver", "varchar", "审核");
    col.setUpdateable(false);
    v.add(col);
    
    col = new DBColumnDisplayInfo("postercode", "varchar", "记账编码");
    col.setUpdateable(false);
    v.add(col);
    
    col = new DBColumnDisplayInfo("poster", "varchar", "记账");
    col.setUpdateable(false);
    v.add(col);
    
    col = new DBColumnDisplayInfo("preparercode", "varchar", "制单编码");
    col.setUpdateable(false);
    v.add(col);
    
    col = new DBColumnDisplayInfo("preparer", "varchar", "制单");
    col.setUpdateable(false);
    v.add(col);
    
    col = new DBColumnDisplayInfo("voucheroriginid", "number", "凭证来源ID");
    v.add(col);
    
    col = new DBColumnDisplayInfo("entrysummary", "varchar", "分录摘要");
    v.add(col);
    
    col = new DBColumnDisplayInfo("cashflowflag", "number", "是否指定现金流量");
    v.add(col);
    
    col = new DBColumnDisplayInfo("serialnum", "varchar", "凭证号");
    v.add(col);
    
    col = new DBColumnDisplayInfo("footnoterid", "number", "批注ID");
    v.add(col);
    
    col = new DBColumnDisplayInfo("isfootnote", "number", "是否批注");
    v.add(col);
    
    // title is the only column marked both not updateable and not a database column.
    col = new DBColumnDisplayInfo("title", "varchar", "标题");
    col.setUpdateable(false);
    col.setDbcolumn(false);
    v.add(col);
    
    return v;
  }
}
