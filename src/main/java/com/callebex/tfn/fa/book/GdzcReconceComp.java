/*
 * Builds a reconciliation table that compares general-ledger totals with fixed-asset totals for
 * three account types and flags any mismatch. doQuery sends the year, period and unposted-voucher
 * condition to the server and reads three result models. getOridbmodel sums each model into a
 * three-row model: ledger, fixed asset, difference. reBuildTableDBModel binds that model to the
 * displayed dbmodel. calcEndvalue then derives end values and differences, and the renderer paints
 * the difference row red when any of them is nonzero. Toggling the unrec checkbox recomputes from
 * oridbmodel without a new query.
 */
package com.callebex.tfn.fa.book;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class GdzcReconceComp extends CondtableBaseComp {
   /**
    * Used only to log the exception caught in doQuery.
    */
   Category logger = Category.getInstance(GdzcReconceComp.class);
  public static final String COMPNAME = "固定资产.总账对账元件";

  public GdzcReconceComp() {
    compname = COMPNAME;
    comptype = "表格";
    compdesc = "总账对账表";
    initComp();
  }

  public static GdzcReconceComp createComp() {
    return new GdzcReconceComp();
  }

  /**
   * The table only displays computed totals, so it is made read-only after the base setup.
   */
  protected void initComp() {
    super.initComp();
    table.setReadonly(true);
    table.setHighlightselectedrow(true);
  }

  /**
   * Condition row 0 holds year, period and the unrec checkbox; calcEndvalue treats an unrec value
   * of "1" as the request to add unposted amounts.
   */
  protected DBTableModel createCondDBModel() {
    Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col = new DBColumnDisplayInfo("accyear", "number", "会计年");
    info.add(col);
    col = new DBColumnDisplayInfo("accmonth", "number", "会计期");
    info.add(col);
    col = new DBColumnDisplayInfo("unrec", "number", "含未记账凭证");
    col.setEditcomptype("checkbox");
    info.add(col);
    return new DBTableModel(info);
  }

  /**
   * getOridbmodel builds its own copy from the same helper, so both models share the column names
   * that calcEndvalue and the renderer read.
   */
  protected DBTableModel createTableDBModel() {
    return BookDbmodelHelper.getGdzcAccountDbmodel();
  }

  protected String queryCommand() {
    return "FA:查询固定资产对账表";
  }

  /**
   * Returns 0 on success and a nonzero value when validation, the server reply or the transfer
   * fails.
   */
  public int doQuery() {
    // Pending edits are flushed and copied into the condition model first, so onBeforeQuery and
    // the request see the values currently typed in.
    condpane.stopEdit();
    condpane.form2dbmodel();
    int r = onBeforeQuery();
    if (r != 0) return r;
    ClientRequest req = new ClientRequest(queryCommand());
    DataCommand dcmd = new DataCommand();
    dcmd.setDbmodel(condpane.getDbmodel());
    req.addCommand(dcmd);
    ParamCommand pc = new ParamCommand();
    getOtherParamcommand(pc);
    req.addCommand(pc);
    ServerResponse resp = null;
    try {
      setWaitcursor();
      resp = SendHelper.sendRequest(req);
      // Any reply command not starting with "+OK" is shown as the error text and leaves the table
      // unchanged.
      if (!resp.getCommand().startsWith("+OK")) {
        ErrorManager.showError(resp.getCommand());
        return -1;
      }
      // Commands 1, 2 and 3 are passed on as account flags "1", "2" and "3" in that order, so the
      // server must return them in that order.
      DataCommand dc1 = (DataCommand) resp.commandAt(1);
      DataCommand dc2 = (DataCommand) resp.commandAt(2);
      DataCommand dc3 = (DataCommand) resp.commandAt(3);
      DBTableModel gdzcdm = dc1.getDbmodel();
      DBTableModel depredm = dc2.getDbmodel();
      DBTableModel todecdm = dc3.getDbmodel();
      // oridbmodel is replaced on every successful query and kept as the source that later unrec
      // toggles recompute from.
      oridbmodel = getOridbmodel(gdzcdm,depredm,todecdm);
      reBuildTableDBModel();
      table.tableChanged(new TableModelEvent(dbmodel));
    }
    catch (Exception e) {
      logger.error("error",e);
      ErrorManager.showError(e.getMessage());
      return -1;
    }
    finally {
      // Runs on every exit from the try, including the early -1 return, so the wait cursor is
      // always cleared.
      setDefaultcursor();
    }
    return 0;
  }
  /**
   * Row indexes are fixed: 0 receives ledger sums, 1 receives fixed-asset sums and 2 is left for
   * the differences that calcEndvalue writes.
   */
  private DBTableModel getOridbmodel(DBTableModel gdzcdm,DBTableModel depredm,DBTableModel todecdm){
    oridbmodel = BookDbmodelHelper.getGdzcAccountDbmodel();
    oridbmodel.clearAll();
    oridbmodel.appendRow();
    oridbmodel.setItemValue(0,"systemname","财务总账");
    oridbmodel.appendRow(); //固定资产系统
    oridbmodel.setItemValue(1,"systemname","固定资产");
    oridbmodel.appendRow(); //差异
    oridbmodel.setItemValue(2,"systemname","差异");
    setOridbmodelValue(gdzcdm,"1");
    setOridbmodelValue(depredm,"2");
    setOridbmodelValue(todecdm,"3");
    return oridbmodel;
  }
  /**
   * accountflag 账户标志 1：固定资产账户 2：累计折旧账户 3：减值准备账户
   */
  private void setOridbmodelValue(DBTableModel dbmodel,String accountflag){
    // Totals every row of one result model into eight sums: fixed-asset begin, debit and credit;
    // ledger balance, debit and credit; and ledger unposted debit and credit.
    String fa_beginsum = "";
    String fa_debitsum = "";
    String fa_creditsum = "";
    String gl_beginsum = "";
    String gl_debitsum = "";
    String gl_creditsum = "";
    String gl_urdebitsum = "";
    String gl_urcreditsum = "";
    for (int i = 0; i < dbmodel.getRowCount(); i++) {
      fa_beginsum = DecimalHelper.add(fa_beginsum,dbmodel.getItemValue(i,"beginvalue"),2);
      fa_debitsum = DecimalHelper.add(fa_debitsum,dbmodel.getItemValue(i,"debit"),2);
      fa_creditsum = DecimalHelper.add(fa_creditsum,dbmodel.getItemValue(i,"credit"),2);
      gl_beginsum = DecimalHelper.add(gl_beginsum,dbmodel.getItemValue(i,"glbalance"),2);
      gl_debitsum = DecimalHelper.add(gl_debitsum,dbmodel.getItemValue(i,"gldebit"),2);
      gl_creditsum = DecimalHelper.add(gl_creditsum,dbmodel.getItemValue(i,"glcredit"),2);
      gl_urdebitsum = DecimalHelper.add(gl_urdebitsum,dbmodel.getItemValue(i,"glurdebit"),2);
      gl_urcreditsum = DecimalHelper.add(gl_urcreditsum,dbmodel.getItemValue(i,"glurcredit"),2);
    }
    // Each flag fills only its own column group, so the three calls in getOridbmodel fill disjoint
    // columns. Only row 0 receives unposted amounts. End columns are blanked here because
    // calcEndvalue fills them.
    if (accountflag.equals("1")){
      //设置总账数据
      oridbmodel.setItemValue(0,"beginoriginalvalue",gl_beginsum);
      oridbmodel.setItemValue(0,"originalvaluedebit",gl_debitsum);
      oridbmodel.setItemValue(0,"originalvaluecredit",gl_creditsum);
      oridbmodel.setItemValue(0,"endoriginalvalue", "");
      oridbmodel.setItemValue(0,"originalurdebit",gl_urdebitsum);
      oridbmodel.setItemValue(0,"originalurcredit",gl_urcreditsum);
      //设置固定资产数据
      oridbmodel.setItemValue(1,"beginoriginalvalue",fa_beginsum);
      oridbmodel.setItemValue(1,"originalvaluedebit",fa_debitsum);
      oridbmodel.setItemValue(1,"originalvaluecredit",fa_creditsum);
      oridbmodel.setItemValue(1,"endoriginalvalue","");
    }else if (accountflag.equals("2")){
     //设置总账数据
      oridbmodel.setItemValue(0,"beginalreadyvalue",gl_beginsum);
      oridbmodel.setItemValue(0,"alreadyvaluedebit",gl_debitsum);
      oridbmodel.setItemValue(0,"alreadyvaluecredit",gl_creditsum);
      oridbmodel.setItemValue(0,"endalreadyvalue",  "");
      oridbmodel.setItemValue(0,"alreadyurdebit",gl_urdebitsum);
      oridbmodel.setItemValue(0,"alreadyurcredit",gl_urcreditsum);
      //设置固定资产数据
      oridbmodel.setItemValue(1,"beginalreadyvalue",fa_beginsum);
      oridbmodel.setItemValue(1,"alreadyvaluedebit",fa_debitsum);
      oridbmodel.setItemValue(1,"alreadyvaluecredit",fa_creditsum);
      oridbmodel.setItemValue(1,"endalreadyvalue","");
    }else if (accountflag.equals("3")){
      //设置总账数据
      oridbmodel.setItemValue(0,"begintodec",gl_beginsum);
      oridbmodel.setItemValue(0,"todecdebit",gl_debitsum);
      oridbmodel.setItemValue(0,"todeccredit",gl_creditsum);
      oridbmodel.setItemValue(0,"endtodec","");
      oridbmodel.setItemValue(0,"todecurdebit",gl_urdebitsum);
      oridbmodel.setItemValue(0,"todecurcredit",gl_urcreditsum);
      //设置固定资产数据
      oridbmodel.setItemValue(1,"begintodec",fa_beginsum);
      oridbmodel.setItemValue(1,"todecdebit",fa_debitsum);
      oridbmodel.setItemValue(1,"todeccredit",fa_creditsum);
      oridbmodel.setItemValue(1,"endtodec","");
    }

  }

  /**
   * 重建表格数据并计算期末
   *  如果含未记账凭证,期内发生额加上未记账金额后再计算期末
   */
  protected void reBuildTableDBModel() {
    // The display model is rebuilt from oridbmodel each time, which lets an unrec toggle recompute
    // without contacting the server.
    dbmodel.clearAll();
    dbmodel.bindMemds(oridbmodel);
    // The unrec flag is read from condition row 0 and decides whether unposted ledger amounts are
    // included.
    String unrec = condpane.getDbmodel().getItemValue(0,"unrec");
    calcEndvalue(unrec);

  }
  /**
   * Column arrays are parallel by index: 0 is original value, 1 is accumulated depreciation and 2
   * is impairment.
   */
  private void calcEndvalue(String unrec){
    String[] begincols = {"beginoriginalvalue","beginalreadyvalue","begintodec"};
    String[] debitcols = {"originalvaluedebit","alreadyvaluedebit","todecdebit"};
    String[] creditcols = {"originalvaluecredit","alreadyvaluecredit","todeccredit"};
    String[] endcols = {"endoriginalvalue","endalreadyvalue","endtodec"};
    String[] urdebit = {"originalurdebit","alreadyurdebit","todecurdebit"};
    String[] urcredit = {"originalurcredit","alreadyurcredit","todecurcredit"};
    for (int i = 0; i < begincols.length; i++) {
      String beginoriginalvalue = dbmodel.getItemValue(0,begincols[i]);
      String originalvaluedebit = dbmodel.getItemValue(0,debitcols[i]);
      String originalvaluecredit = dbmodel.getItemValue(0,creditcols[i]);
      // For example, a ledger debit of 30 plus an unposted debit of 5 gives 35. That sum is
      // written back into the debit column, so the difference row compares it as well.
      if (unrec.equals("1")){
        String originalurdebit = dbmodel.getItemValue(0,urdebit[i]);
        String originalurcredit = dbmodel.getItemValue(0,urcredit[i]);
        originalvaluedebit = DecimalHelper.add(originalvaluedebit,originalurdebit,2);
        originalvaluecredit = DecimalHelper.add(originalvaluecredit,originalurcredit,2);
      }
      //总账中求期末
      String endvalue = "";
      // Original value ends as begin + debit − credit, for example 100 + 30 − 10 = 120. The other
      // two groups reverse the signs: begin + credit − debit, for example 40 + 5 − 2 = 43.
      if (i == 0)
        endvalue = DecimalHelper.sub(DecimalHelper.add(beginoriginalvalue,originalvaluedebit,2),originalvaluecredit,2);
      else
        endvalue = DecimalHelper.sub(DecimalHelper.add(beginoriginalvalue,originalvaluecredit,2),originalvaluedebit,2);
      dbmodel.setItemValue(0,debitcols[i],originalvaluedebit);
      dbmodel.setItemValue(0,creditcols[i],originalvaluecredit);
      dbmodel.setItemValue(0,endcols[i],endvalue);
      //固定资产系统中
      String fa_beginvalue = dbmodel.getItemValue(1,begincols[i]);
      String fa_debitvalue = dbmodel.getItemValue(1,debitcols[i]);
      String fa_creditvalue = dbmodel.getItemValue(1,creditcols[i]);
      String fa_endvalue = "";
      // The fixed-asset row uses the same sign rule per group but never includes unposted amounts.
      if (i==0)
        fa_endvalue = DecimalHelper.sub(DecimalHelper.add(fa_beginvalue,fa_debitvalue,2),fa_creditvalue,2);
      else
       fa_endvalue = DecimalHelper.sub(DecimalHelper.add(fa_beginvalue,fa_creditvalue,2),fa_debitvalue,2);
      dbmodel.setItemValue(1,endcols[i],fa_endvalue);
      //差异
      String balance_begin = DecimalHelper.sub(beginoriginalvalue,fa_beginvalue,2);
      String balance_debit = DecimalHelper.sub(originalvaluedebit,fa_debitvalue,2);
      String balance_credit = DecimalHelper.sub(originalvaluecredit,fa_creditvalue,2);
      String balance_end = DecimalHelper.sub(endvalue,fa_endvalue,2);
      // iserr on row 2 is only ever set to "1" here. A nonzero begin, debit, credit or end
      // difference in any of the three groups marks the whole row.
      if (DecimalHelper.comparaDecimal(balance_credit,"0") !=0 || DecimalHelper.comparaDecimal(balance_debit,"0") !=0
          || DecimalHelper.comparaDecimal(balance_begin,"0") !=0 || DecimalHelper.comparaDecimal(balance_end,"0") !=0){
        dbmodel.setItemValue(2,"iserr","1");
      }
      dbmodel.setItemValue(2,begincols[i],balance_begin);
      dbmodel.setItemValue(2,debitcols[i],balance_debit);
      dbmodel.setItemValue(2,creditcols[i],balance_credit);
      dbmodel.setItemValue(2,endcols[i],balance_end);
    }
    // Notifies the table that the recomputed values are ready.
    dataChanged();
  }

  protected void afterCondPanel() {
    super.afterCondPanel();
    // Defaults the condition to the earliest period not yet checked out; if none is found the year
    // stays empty, which onEventHandle reports.
    TAccyearmonthInfo tai = FaHelper.getMinUncheckoutYM(getAccountsetid());
    if (tai == null) return;
    condpane.getDbmodel().setItemValue(0,"accyear",tai.getAccyear());
    condpane.getDbmodel().setItemValue(0,"accmonth",tai.getAccmonth());
  }

  protected void removeTableColumn(){
    // The unposted amounts and iserr stay in the model for calculation and rendering but are
    // hidden from view.
    String[] cols = {"originalurdebit","originalurcredit","alreadyurdebit","alreadyurcredit","todecurdebit","todecurcredit","iserr"};
     for (int i = 0; i < cols.length; i++) {
       table.removeColumn(cols[i]);
     }
  }
  /**
   * 是否支持表头合并
   */
  protected boolean isMergerhander(){
    return true;
  }
  /**
   * 获取合并表头的信息
   *
   * @return Vector<String[]>
   */
  protected Vector<String[]> getMergerColumn(){
    // Each entry pairs a group header with the begin and end column names of that group.
    Vector<String[]> mergerinfo = new Vector<String[]>();
    String[] cols1 = {
        "固定资产", "beginoriginalvalue", "endoriginalvalue"};
    String[] cols2 = {
        "累计折旧", "beginalreadyvalue", "endalreadyvalue"};
    String[] cols3 = {
      "减值准备", "begintodec", "endtodec"};
    mergerinfo.add(cols1);
    mergerinfo.add(cols2);
    mergerinfo.add(cols3);
    return mergerinfo;
  }

  /**
   * 组件事件处理，页面初始化后检查是否有总账期间
   *
   * @param event CompEventDefine
   * @return int 0:success other:fail
   */
  public int onEventHandle(CompEventDefine event){
    // Returns -100 without calling the base handler, so the page-initialised event stops there
    // when no year is set.
    if (event.getEventname().equals("页面初始化后")){
      String accyear = condpane.getDbmodel().getItemValue(0, "accyear");
      if (accyear == null || accyear.length()==0){
        ErrorManager.showError("没有找到总账期间，请启用总账后，再进行操作！");
        return -100;
      }
    }

    return super.onEventHandle(event);
  }
  /**
   * Only the difference row is customised; rows 0 and 1 return the component unchanged, without
   * the base renderer.
   */
  protected Component getReporttableCellRenderer(Component c, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column, DBTableModel model, DBColumnDisplayInfo colinfo){
    if (row != 2)
      return c;
    String iserr = model.getItemValue(row,"iserr");
    // A flagged difference row is painted red and also skips the base renderer.
    if (iserr.equals("1")){
      c.setBackground(Color.red);
      return c;
    }
    return super.getReporttableCellRenderer(c,table,value,isSelected,hasFocus,row,column,model,colinfo);

  }
  protected void condValueChanged(String colname, String value) {
    // Changing unrec only re-derives the table from oridbmodel and does not pass the change to the
    // base handler, so it triggers no new query.
    if (colname.equals("unrec")) {
      condpane.stopEdit();
      condpane.form2dbmodel();
      reBuildTableDBModel();
      return;
    }
    super.condValueChanged(colname, value);
  }

  protected int onBeforeQuery() {
    // Both year and period must be non-empty before the base checks run; each failure shows its
    // own message and returns -1.
    String accyear = condpane.getDbmodel().getItemValue(0, "accyear");
    String accmonth = condpane.getDbmodel().getItemValue(0, "accmonth");
    if (accyear==null || accyear.length() == 0){
      ErrorManager.showError("会计年不能为空!");
      return -1;
    }
    if (accmonth==null || accmonth.length() == 0){
      ErrorManager.showError("会计期不能为空!");
      return -1;
    }
    return super.onBeforeQuery();
  }

  /**
   * Delegates to createComp and returns the result as a Compbase.
   */
  public static Compbase createComp_2() {
    return createComp();
  }

}
