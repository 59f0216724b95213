/*
 * Builds the two halves of a frozen-column ledger balance table: a left table of account identity
 * and currency, and a right table of amounts whose columns are rebuilt for each query.
 * createDyndbmodel produces a right-side model from the query options. It lays out opening,
 * period, optional year-to-date and closing groups, and pairs every column with an "ur"-prefixed
 * unposted twin. removeDyntablecolumn then hides the twins and the total-balance columns from the
 * view, reading names from rightdbmodel. setBookMergeendcol points the right header's group titles
 * at the first and last visible column of each group, reusing the merge infos and cached extension
 * manager held in fields.
 */
package com.callebex.tfn.gl.client.book.yeledger;

import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookLedgerTablebase;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.util.Vector;

public class YeLedgerTable extends BookLedgerTablebase {
  private static final long serialVersionUID = 1L;
  /**
   * The four group merge infos are reused between queries; setBookMergeendcol changes only their
   * start and end column names. ytdmergeinfo stays null until the first year-to-date call.
   */
  private ColumnMergeInfo beginmergeinfo;
  private ColumnMergeInfo summergeinfo;
  private ColumnMergeInfo remainmergeinfo;
  private ColumnMergeInfo ytdmergeinfo;
  /**
   * Second-level merger for the right header; created empty in createRighttable and filled on the
   * first setBookMergeendcol call.
   */
  private LevelMerger levelmerger;
  /**
   * Extension manager and its bound row for the account table, fetched on the first
   * createDyndbmodel call that has auxiliary rows, then reused to title the ext columns.
   */
  private ExtManager extmgr = null;
  private int extfr ;
  /**
   * 构造函数
   * @param dbmodel
   */
  public YeLedgerTable(DBTableModel dbmodel){
    super(dbmodel);
    
  }
  /**
   * 重写父类的创建左表方法
   * 创建左边的表
   */
  @Override
  protected void createLefttable(){
    // The first six columns stay in leftdbmodel so each row carries account id, level, leaf flag,
    // status, direction and unit, but they are removed from the view below; only code, name and
    // currency are shown.
    Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col= null;
    col = new DBColumnDisplayInfo("accountid","number","科目ID");
    cols.add(col);
    col = new DBColumnDisplayInfo("accountstage","number","科目级别");
    cols.add(col);
    col = new DBColumnDisplayInfo("isleaf","number","科目明细");
    cols.add(col);
    col = new DBColumnDisplayInfo("usestatus","number","状态");
    cols.add(col);
    col = new DBColumnDisplayInfo("direction","number", "科目方向");
    cols.add(col);
   
    col =new DBColumnDisplayInfo("accountcode","varchar","编码");
    cols.add(col);
    col =new DBColumnDisplayInfo("accountname","varchar","名称");
    cols.add(col);
    col =new DBColumnDisplayInfo("uomid","number","计量单位");
    cols.add(col);
    col =new DBColumnDisplayInfo("fmid","number","币别");
    col.setEditcomptype("combobox");
    // Currency choices come from a query scoped to the current operator's account set, built once
    // when the left table is created.
    col.setSqlDdl(new StringBuilder("select fmid,fmname from pub_formoney where accountsetid = ").append(TUserinfo.getCurrentoperator().getAccountsetid()).toString(),"fmid","fmname");
    cols.add(col);
    leftdbmodel = new DBTableModel(cols);
    lefttable = new CEditableTable(leftdbmodel);
    lefttable.removeColumn("accountid");
    lefttable.removeColumn("accountstage");
    lefttable.removeColumn("usestatus");
    lefttable.removeColumn("direction");
    lefttable.removeColumn("isleaf");
    lefttable.removeColumn("uomid");
    
    TableXUIHelper.updateTableBodyUI(lefttable,true);
    // A multilevel header lets code and name sit under one account title; reordering and sorting
    // are disabled so the merged header stays aligned with its columns.
    CMultilevelTableheader lmtablehead = new CMultilevelTableheader(
        lefttable.getColumnModel());
    
    lefttable.setTableHeader(lmtablehead);
    //设置左边表格 表头合并 merge取第一级merge
    LevelMerger lefttabletitlelevelmerger = new LevelMerger();

    ColumnMergeInfo accountmerger = new ColumnMergeInfo("科目","accountcode","accountname");
    lefttabletitlelevelmerger.addMergerinfo(accountmerger);
    lmtablehead.addLevelMerger(lefttabletitlelevelmerger);
    lmtablehead.setReorderingAllowed(false);
    lefttable.setSortable(false);
    
    
    
  }
  /**
   * 重写父类的createRighttable 方法 添加表头合并相关信息
   */
  @Override
  protected void createRighttable(){
    //右边的表
    Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col = null;
    // Default layout of three debit/credit pairs; createDyndbmodel builds the per-query layout
    // with different column names.
    col = new DBColumnDisplayInfo("begindebit","number","借方");
    cols.add(col);
    col = new DBColumnDisplayInfo("begincredit","number","贷方");
    cols.add(col);

    col = new DBColumnDisplayInfo("debit","varchar","借方");
    cols.add(col);
    col = new DBColumnDisplayInfo("credit","varchar","贷方");
    cols.add(col);

    col = new DBColumnDisplayInfo("enddebit","varchar","借方");
    cols.add(col);
    col = new DBColumnDisplayInfo("endcredit","varchar","贷方");
    cols.add(col);
    
    rightdbmodel = new DBTableModel(cols);
    righttable = new CEditableTable(rightdbmodel);
    
    TableXUIHelper.updateTableBodyUI(righttable,true);
    CMultilevelTableheader rmtablehead = new CMultilevelTableheader(
        righttable.getColumnModel());
    
    righttable.setTableHeader(rmtablehead);
  
    //设置右边table表头合并
    levelmerger = new LevelMerger();
    beginmergeinfo = new ColumnMergeInfo("期初","begindebit","begincredit");
    summergeinfo = new ColumnMergeInfo("本期发生","debit","credit");
    remainmergeinfo = new ColumnMergeInfo("余额","enddebit","endcredit");
    rmtablehead.addLevelMerger(levelmerger);
    rmtablehead.setReorderingAllowed(false);
    righttable.setSortable(false);
    
    
  }
  /**
   * Name lists for each amount group, matched index by index with a title list. Opening and
   * closing lists carry a total column first, then debit and credit, and pair with balancetitles;
   * period lists have only debit and credit and pair with sumtitles.
   */
  static String[] beginqtycolumns = new String[]{"beginqty","beginqtydebit","beginqtycredit"};//数量列名
  static String[] beginmoneycolumns = new String[]{"beginbalance","beginbalancedebit","beginbalancecredit"};//金额列名
  static String[] sumqtycolumns = new String[]{"debitqty","creditqty"};//数量列名
  static String[] summoneycolumns = new String[]{"debit","credit"};//金额列名
  static String[] endqtycolumns = new String[]{"endqty","endqtydebit","endqtycredit"};//数量列名
  static String[] endmoneycolumns = new String[]{"endbalance","endbalancedebit","endbalancecredit"};//金额列名
  static String[] sumtitles = new String[]{"借方","贷方"};
  static String[] balancetitles = new String[]{"余额","借方","贷方"};
  /**
   * 重设右边表头 以适应 数量 外币.
   * @param auxdm 辅助项
   * @param isQty 是否数量
   * @param iscur 是否本位币
   * @param iscom 是否外币
   * @param comid 外币ID
   * @param isYtd 是否本年累计
   * @return 右表的数据模型
   */
  public DBTableModel createDyndbmodel(DBTableModel auxdm,boolean isQty,boolean iscur,boolean iscom,String comid
      ,boolean isYtd){
    Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col = null;
    // One auxiliary column is added per row of auxdm, in row order, chosen by its auxflag;
    // unmatched flags add nothing, and a null or empty auxdm adds none.
    if(auxdm != null && auxdm.getRowCount() > 0){
      if(extmgr == null){
        extmgr = ExtManager.getInstance(
            TUserinfo.getCurrentoperator().getAccountsetid());
        extfr = extmgr.getBindrow("t_gl_account","t_gl_account_v");
      }
      String auxflag = "";
      for(int r = 0;r<auxdm.getRowCount();r++){
        auxflag = auxdm.getItemValue(r,"auxflag");
        if(auxflag.equals("deptflag")){
         
          col = new DBColumnDisplayInfo("deptname","varchar","部门");
          cols.add(col);
        }else if(auxflag.equals("companyflag")){
          col = new DBColumnDisplayInfo("companyname","varchar","往来单位");
          cols.add(col);
        }else if(auxflag.equals("employeeflag")){
          col = new DBColumnDisplayInfo("employeename","varchar","人员");
          cols.add(col);
        }else if(auxflag.equals("goodsflag")){
          col = new DBColumnDisplayInfo("goodsname","varchar","货品");
          cols.add(col);
        }else if(auxflag.equals("projectflag")){
          col = new DBColumnDisplayInfo("projectname","varchar","项目");
          cols.add(col);
        }else if(auxflag.equals("ext1flag")){
          col = new DBColumnDisplayInfo("extname1","varchar",BookAuxHelper.getExtname(extmgr,extfr,"1"));
          cols.add(col);
        }else if(auxflag.equals("ext2flag")){
          col = new DBColumnDisplayInfo("extname2","varchar",BookAuxHelper.getExtname(extmgr, extfr, "2"));
          cols.add(col);
        }else if(auxflag.equals("ext3flag")){
          col = new DBColumnDisplayInfo("extname3","varchar",BookAuxHelper.getExtname(extmgr, extfr, "3"));
          cols.add(col);
        }else if(auxflag.equals("ext4flag")){
          col = new DBColumnDisplayInfo("extname4","varchar",BookAuxHelper.getExtname(extmgr, extfr, "4"));
          cols.add(col);
        }else if(auxflag.equals("ext5flag")){
          col = new DBColumnDisplayInfo("extname5","varchar",BookAuxHelper.getExtname(extmgr, extfr, "5"));
          cols.add(col);
        }else if(auxflag.equals("ext6flag")){
          col = new DBColumnDisplayInfo("extname6","varchar",BookAuxHelper.getExtname(extmgr, extfr, "6"));
          cols.add(col);
        }
      }
    }
    if(isQty){
      col = new DBColumnDisplayInfo("unit","varchar","计量单位");
      cols.add(col);
    }
    // The quantity format gets one optional digit per decimal place of the account set's quantity
    // scale, e.g. scale 3 gives "#,##0.###" and scale 0 gives "#,##0".
    int scale = SysparamManager.getInstance(TUserinfo.getCurrentoperator().
        getAccountsetid()).getQtyscale();
    String formate = scale > 0 ? "#,##0." : "#,##0"; 
    for(int j = 0;j<scale;j++){
      formate += "#";
    }
    // Groups are appended in display order: opening, period, optional year-to-date, closing;
    // within each, quantity columns precede money columns.
    if(isQty){
      addQtyColumn(cols,beginqtycolumns,balancetitles,formate,"");
    }
    // iscur selects plain local-currency columns; otherwise addMultColumn adds comid-suffixed
    // columns, plus original-currency ones when iscom is false.
    if(iscur){
      addCurColumn(cols,beginmoneycolumns,balancetitles,"");
    }else{
      addMultColumn(cols, iscom, comid, beginmoneycolumns, balancetitles, "");
    }
    
    
    if(isQty){
      addQtyColumn(cols,sumqtycolumns,sumtitles,formate,"");
    }
    if(iscur){
      addCurColumn(cols,summoneycolumns,sumtitles,"");
    }else{
      addMultColumn(cols, iscom, comid, summoneycolumns, sumtitles, "");
    }
    if(isYtd){
      if(isQty){
        // The "ytd" prefix turns period names into year-to-date ones, e.g. debit becomes ytddebit
        // and its unposted twin ytdurdebit.
        addQtyColumn(cols,sumqtycolumns,sumtitles,formate,"ytd");
      }
      if(iscur){
        addCurColumn(cols,summoneycolumns,sumtitles,"ytd");
      }else{
        addMultColumn(cols, iscom, comid, summoneycolumns, sumtitles, "ytd");
      }
    }
    
    if(isQty){
      addQtyColumn(cols,endqtycolumns,balancetitles,formate,"");
    }
    if (iscur) {
      addCurColumn(cols,endmoneycolumns,balancetitles,"");
    }else{
      addMultColumn(cols, iscom, comid, endmoneycolumns, balancetitles, "");
    }
    // The model is returned, not stored; removeDyntablecolumn reads rightdbmodel, not this return
    // value.
    return new DBTableModel(cols);
    
  }
  /**
   * 移去右表动态创建的列,包括未记账列以及余额合计列
   * @param isQty 是否需要数量
   * @param isCur 是否需要本位币额
   * @param comid 外币ID
   */
  public void removeDyntablecolumn(boolean isQty,boolean isCur,String comid){
    String column = "";
    // Iterates the model, not the view, so removing view columns inside the loop does not shift
    // the index. None of the posted names built by createDyndbmodel start with "ur", so only
    // unposted twins match. Their data stays in the model.
    for(int i = 0;i<rightdbmodel.getColumnCount();i++){
      column = rightdbmodel.getColumnDBName(i);
      if(column.startsWith("ur")
          || column.startsWith("ytdur")){//未记账列,移去
        righttable.removeColumn(column);
      }
     
    }
    //静态列也应该移去
    if(isQty){//数量合计列,移去
      righttable.removeColumn("beginqty");
      righttable.removeColumn("endqty");
    }
    //本位币金额列,总是移去
    righttable.removeColumn("beginbalance");
    righttable.removeColumn("endbalance");
    // With comid "2" and isCur false, this hides beginbalance2 and endbalance2, the suffixed
    // totals from addMultColumn.
    if(!isCur){//不是本位币查询,则移去该币别的余额列
      righttable.removeColumn("beginbalance" + comid);
      righttable.removeColumn("endbalance" + comid);
    }
  }
  /**
   * 设置二级表头合并参数
   * @param isqty 是否数量
   * @param iscur 是否本币金额
   * @param iscom 是否外币 
   * @param comid 外币ID
   * @param isytd 是否本年累计
   */
  public void setBookMergeendcol(boolean isqty,boolean iscur,boolean iscom,String comid,boolean isytd){
    // The three group infos are added only while the merger is empty, so repeated calls do not
    // duplicate them. The year-to-date info is removed and re-added on each call, so it is present
    // only when isytd is set.
    if(levelmerger.getMergeinfos().size() == 0){
      levelmerger.addMergerinfo(beginmergeinfo);
      levelmerger.addMergerinfo(summergeinfo);
      levelmerger.addMergerinfo(remainmergeinfo);
    }
    levelmerger.removeMerginfos(ytdmergeinfo);
    if(isytd){
      if(ytdmergeinfo == null){
        ytdmergeinfo = new ColumnMergeInfo("本年累计","ytddebit","ytdcredit");
      }
      levelmerger.addMergerinfo(ytdmergeinfo);
    }
    
    //开始结束列名
    if(isqty){
      beginmergeinfo.setStartcolname("beginqtydebit");
      summergeinfo.setStartcolname("debitqty");
      remainmergeinfo.setStartcolname("endqtydebit");
      if(isytd){
        ytdmergeinfo.setStartcolname("ytddebitqty");
      }
    }else if(iscom) {
      beginmergeinfo.setStartcolname("beginbalancedebit"+comid);
      summergeinfo.setStartcolname("debit"+comid);
      remainmergeinfo.setStartcolname("endbalancedebit"+comid);
      if(isytd){
        ytdmergeinfo.setStartcolname("ytddebit"+comid);
      }
    }else{
      beginmergeinfo.setStartcolname("beginbalancedebit");
      summergeinfo.setStartcolname("debit");
      remainmergeinfo.setStartcolname("endbalancedebit");
      if(isytd){
        ytdmergeinfo.setStartcolname("ytddebit");
      }
    }
    if(iscur){
      beginmergeinfo.setEndcolname("beginbalancecredit");
      summergeinfo.setEndcolname("credit");
      remainmergeinfo.setEndcolname("endbalancecredit");
      if(isytd){
        ytdmergeinfo.setEndcolname("ytdcredit");
      }
    }else{
      beginmergeinfo.setEndcolname("beginbalancecredit"+comid);
      summergeinfo.setEndcolname("credit"+comid);
      remainmergeinfo.setEndcolname("endbalancecredit"+comid);
      if(isytd){
        ytdmergeinfo.setEndcolname("ytdcredit"+comid);
      }
    }
    
  }
  /**
   * For each name, emits a posted column and an "ur" unposted twin, both using the quantity format
   * and titled from the matching qtyname entry. The prefix goes before "ur", e.g. ytd gives
   * ytddebitqty and ytdurdebitqty.
   */
  private void addQtyColumn(Vector<DBColumnDisplayInfo> cols
      ,String[] qtycolumn,String[] qtyname,String formate,String prefix){
    DBColumnDisplayInfo col = null;
    for(int i = 0;i<qtycolumn.length;i++){
      col = new DBColumnDisplayInfo(prefix + qtycolumn[i],"number",qtyname[i] + "数量");
      col.setNumberDisplayformat(formate);
      cols.add(col);
      col = new DBColumnDisplayInfo(prefix + "ur" + qtycolumn[i],"number","未记账" + qtyname[i] + "数量");
      col.setNumberDisplayformat(formate);
      cols.add(col);
    }
  }
  /**
   * For each name, original-currency columns under the bare name are emitted only when iscom is
   * false. Comid-suffixed columns are always emitted, titled as local currency, or as plain amount
   * when iscom is true. Each column gets an unposted twin and a two-decimal format. E.g. comid
   * "2", iscom false, name debit gives debit, urdebit, debit2, urdebit2.
   */
  private void addMultColumn(Vector<DBColumnDisplayInfo> cols,boolean iscom,String comid
      ,String[] curcolumn,String[] curname,String prefix){
    DBColumnDisplayInfo col = null;
    String comname = "";
    for(int i = 0;i<curcolumn.length;i++){
      if(!iscom){
        col = new DBColumnDisplayInfo(prefix + curcolumn[i],"number","原币" + curname[i]);
        col.setNumberDisplayformat("#,##0.00");
        cols.add(col);
        col = new DBColumnDisplayInfo(prefix + "ur" + curcolumn[i],"number","未记账原币" + curname[i]);
        col.setNumberDisplayformat("#,##0.00");
        cols.add(col);
      }
      comname = "本币" + curname[i];
      if(iscom){
        comname = curname[i] + "金额";
      }
      col = new DBColumnDisplayInfo(prefix + curcolumn[i] + comid,"number",comname);
      col.setNumberDisplayformat("#,##0.00");
      cols.add(col);
      col = new DBColumnDisplayInfo(prefix + "ur" + curcolumn[i] + comid,"number","未记账" + comname);
      col.setNumberDisplayformat("#,##0.00");
      cols.add(col);
    }
  }
  /**
   * Local-currency variant with no suffix: each name and its "ur" twin, two decimals, titled from
   * the matching curname entry.
   */
  private void addCurColumn(Vector<DBColumnDisplayInfo> cols
      ,String[] curcolumn,String[] curname,String prefix){
    DBColumnDisplayInfo col = null;
    for(int i = 0;i<curcolumn.length;i++){
      col = new DBColumnDisplayInfo(prefix + curcolumn[i],"number",curname[i] + "金额");
      col.setNumberDisplayformat("#,##0.00");
      cols.add(col);
      col = new DBColumnDisplayInfo(prefix + "ur" +  curcolumn[i],"number","未记账" + curname[i] + "金额");
      col.setNumberDisplayformat("#,##0.00");
      cols.add(col);
    }
  }
}
