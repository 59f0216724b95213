/*
 * Adds navigation over a voucher manager's list to the voucher entry component, along with
 * write-back of the edited voucher and a jump to its source business documents. setVoucherMgrcomp
 * must come first: it builds sourcedm, an indexed view shaped like the manager's model, records
 * srcrow and loads the voucher at that row. getSingVoucherid and getNextVoucherid walk sourcedm by
 * voucherid, where one voucher may span several adjacent rows, and move the manager's selected row
 * through setMgrcompRow. onSynMgrcomp writes the edited voucher header back into the manager's
 * model, and onReadBusiData opens the page that matches the header's internalind code.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.cm.common.ListBankController;
import com.callebex.tfn.cm.common.ListCashController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.fa.book.ChangedToCWQryController;
import com.callebex.tfn.fa.book.DepreToCWQryController;
import com.callebex.tfn.gl.client.qrybusidatahelp.QryBusiDataHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.pd.rpt.PdAcceptRptController;
import com.callebex.tfn.pd.rpt.PdFeesharRptController;
import com.callebex.tfn.pd.rpt.PdPickRptController;
import com.callebex.tfn.sa.sainvoicerpt.SaInvRptController;
import com.callebex.tfn.sa.sasellrpt.SaSellRptController;
import com.callebex.tfn.sk.skadjust.SkAdjustController;
import com.callebex.tfn.ss.rpt.sarecdtl.SarecdtlRptController;
import com.callebex.tfn.ss.rpt.sarecxs.SarecxsRptController;
import com.callebex.tfn.ss.rpt.supaydtl.SupayDtlRptController;
import com.callebex.tfn.ss.rpt.supayxs.SupayxsRptController;
import com.callebex.tfn.su.suinvoicerpt.SuInvRptController;
import com.callebex.tfn.su.supurrpt.SupurRptController;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ListSelectionModel;

/**
 * <title>VoucherComp</title>
 *
 * <p>Description: 对Voucherbasecomp进一步封装，供凭证录入使用</p>
 *
 * @see VoucherBaseComp
 */

public class VoucherComp extends VoucherBaseComp {

  public VoucherComp() {
    setCompEditor(false);
  }

  /**
   * 在凭证管理界面中，凭证管理组件的引用
   */
  protected ISppaneComponent mgrcomp = null;

  /**
   * 在凭证管理界面中，凭证管理组的数据源（以凭证号为主健的视图）
   */
  DBTableModel sourcedm = null;

  /**
   * 当前行
   */
  int srcrow;

  /**
   * 如果当前凭证不是从凭证管理中取来的，而是直接编辑录入的，
   * 则mgrcomp为null，其它功能仍然有效
   */
  public void setVoucherMgrcomp(ISppaneComponent mgrcomp) {
    // A null argument fails on the next line because its model is read at once; the manager-less
    // case means this method is never called and mgrcomp stays null.
    this.mgrcomp = mgrcomp;
    /*建立是视图结构一致的数据源*/
    sourcedm = mgrcomp.getDbmodel().copyStruct();
    sourcedm.bindMemds(mgrcomp.getDbmodel());
    sourcedm.createIndex(new String[] {"voucherid"});

    // With no current row but a non-empty list, the first row is used; for example getRow() of -1
    // with 5 rows gives row 0.
    int row = mgrcomp.getRow();
    if (row < 0 && mgrcomp.getRowcount() > 0) {
      row = 0;
    }
    srcrow = row;
    String voucherid = mgrcomp.getItemvalue(row, "voucherid");
    // onSing loads the voucher at srcrow into the editor.
    onSing(voucherid);
  }

  /**
   * 获取相邻凭证的凭证号
   *
   * @param flag int 1-首张 2-上张 3-下张 4-末张
   * @return String
   */
  protected String getSingVoucherid(int flag) {
    // Without setVoucherMgrcomp there is no sourcedm; every failing branch returns "" to mean no
    // move.
    if (sourcedm == null) {
      logger.error("没有找到数据源！");
      return "";
    }
    // The index is rebuilt if empty because the previous, next and last branches look rows up by
    // voucherid.
    HashMap<String, ArrayList<Integer>> map = sourcedm.getIndexmap();
    if(map == null || map.size() == 0)
       sourcedm.createIndex(new String[] {"voucherid"});

    // voucherid is the voucher at srcrow; the rows of one voucher must be adjacent for the min/max
    // arithmetic below to land on a neighbouring voucher.
    String voucherid = sourcedm.getItemValue(srcrow, "voucherid");
    String newvoucherid = "";
    int[] frs = null;
    if (flag == 1) {//首张

      // The first-voucher test here uses the row position srcrow, while the other branches compare
      // voucher ids.
      if (srcrow == 0) {
        ErrorManager.showError("已经是第一张凭证！");
        return "";
      }

      newvoucherid = sourcedm.getItemValue(0, "voucherid");
      setMgrcompRow(0);
      srcrow = 0;
      return newvoucherid;
    }
    else if (flag == 2) { //上张

      // Previous: if the current voucher owns row 0, nothing comes before it.
      if (voucherid.equals( sourcedm.getItemValue(0, "voucherid"))) {
        ErrorManager.showError("已经是第一张凭证！");
        return "";
      }

      frs = sourcedm.searchByindex(new String[]{ voucherid});
      if (frs == null || frs.length == 0) {
        ErrorManager.showError("没有找到凭证！");
        return "";
      }
      // Trace: rows 0-1 are voucher A, rows 2-3 are B, row 4 is C, and the current voucher is B.
      // frs is {2,3}, its min is 2, and minus one gives 1, so newvoucherid is A; A's rows {0,1}
      // then give min 0, its first row.
      int fr = searchMinrow(frs);
      fr--;
      newvoucherid = sourcedm.getItemValue(fr, "voucherid");
      frs = sourcedm.searchByindex(new String[] {
                                   newvoucherid});
      if (frs != null && frs.length > 0) {
        fr = searchMinrow(frs);

        if (fr < 0) {
          ErrorManager.showError("没有找到上一张凭证");
          return "";
        }
      }
      // setMgrcompRow acts only when a manager exists, so srcrow is also set directly here.
      setMgrcompRow(fr);
      srcrow = fr;
      return newvoucherid;
    }
    else if (flag == 3) { //下张
      int rowcount = sourcedm.getRowCount();
      // Next: if the current voucher owns the last row, nothing comes after it.
      if (voucherid.equals( sourcedm.getItemValue(rowcount - 1,
          "voucherid"))) {
        ErrorManager.showError("已经是最后一张凭证！");
        return "";
      }
      frs = sourcedm.searchByindex(new String[] {voucherid});
      if (frs == null || frs.length == 0) {
        ErrorManager.showError("没有找到凭证！");
        return "";
      }

      // The row after the current voucher's last row starts the next voucher; in the trace above,
      // B's rows {2,3} give max 3 and so row 4, voucher C.
      int fr = searchMaxrow(frs);
      fr++;
      newvoucherid = sourcedm.getItemValue(fr, "voucherid");
      setMgrcompRow(fr);
      srcrow = fr;
      return newvoucherid;
    }
    else if (flag == 4) { //末张

      int rowcount = sourcedm.getRowCount();
      if (voucherid.equals( sourcedm.getItemValue(rowcount - 1,
          "voucherid"))) {
        ErrorManager.showError("已经是最后一张凭证！");
        return "";
      }

      // Last: row count minus one belongs to the last voucher, whose lowest indexed row becomes
      // srcrow; in the trace above that is row 4, voucher C.
      int fr = rowcount-1;
      newvoucherid = sourcedm.getItemValue(fr, "voucherid");

      frs = sourcedm.searchByindex(new String[] {
                                   newvoucherid});
      if (frs != null && frs.length > 0) {
        fr = searchMinrow(frs);
      }

      setMgrcompRow(fr);
      srcrow = fr;
      return newvoucherid;
    }

  // Flags outside 1 to 4 move nothing and return "".
  return "";
  }

  /**
   * 获取voucherid之后、列colname上值不为1的下一张凭证
   * @param colname
   * @param voucherid
   * @return nextvoucherid
   */
  protected String getNextVoucherid(String colname, String voucherid) {
    if (sourcedm == null) {
      logger.error("没有找到数据源！");
      return "";
    }
    // Scans forward over vouchers whose colname value is "1", starting after the last row of
    // voucherid.
    int[] frs = sourcedm.searchByindex(new String[]{ voucherid});

    // A voucherid that is absent from the index is returned unchanged, unlike the "" returned when
    // nothing follows.
    if (frs == null || frs.length == 0) {
      return voucherid;
    }
    int fr = searchMaxrow(frs);
    fr++;

    String value = null;
    // A null value counts as not "1". Example: A at row 0, B at row 1 with "1", C at row 2 with
    // "0"; starting from A, the scan begins at row 1, skips B and stops at C.
    for (; fr < sourcedm.getRowCount(); fr++) {
      value = sourcedm.getItemValue(fr, colname);
      if (value == null || !value.equals("1")) {
        voucherid = sourcedm.getItemValue(fr, "voucherid");
        break;
      }
    }
    // Running off the end means no voucher qualifies; the loop then leaves fr equal to the row
    // count.
    if (fr >= sourcedm.getRowCount() ) {
      return "";
    }

    // srcrow changes here only through setMgrcompRow, so without a manager it keeps its old value.
    setMgrcompRow(fr);
    return voucherid;
  }

  /**
   * 把mgrcomp的行定位到fr
   * @param fr int 行号
   */
  private void setMgrcompRow(int fr) {
    // Without a manager there is nothing to position, which is why the callers also set srcrow
    // themselves.
    if(mgrcomp == null) return;

    String voucherid = sourcedm.getItemValue(fr, "voucherid");
    String tmpid = null;
    int row = 0;
    // Manager rows are matched by voucherid rather than by index, taking the first row that
    // carries it.
    for (; row < mgrcomp.getRowcount(); row++) {
      tmpid = mgrcomp.getItemvalue(row, "voucherid");
      if (tmpid.equals(voucherid)) {
        mgrcomp.setRow(row);
        srcrow = fr;
        if (mgrcomp instanceof TablecompBase) {
          TablecompBase comp = (TablecompBase) mgrcomp;
          CEditableTable table = comp.getTable();
          // In any selection mode other than single selection, the old selection is cleared so
          // that only the matched row stays selected.
          if ((table.getSelectionModel().getSelectionMode()) !=
              ListSelectionModel.SINGLE_SELECTION) {
            comp.getTable().getSelectionModel().clearSelection();
            comp.getTable().getSelectionModel().addSelectionInterval(row, row);
          }
        }
        break;
      }
    }

  }

  /**
   * 从行集合中找到最小的行
   * @param frs int[]
   * @return int
   */
  private int searchMinrow(int[] frs) {
    // -1 marks "not yet set" and is also what an empty array returns; indexes from searchByindex
    // are non-negative. Example: {5,2,7} gives 2.
    int fr = -1;
    for (int i = 0; i < frs.length; i++) {
      if (fr == -1)
        fr = frs[i];
      if (frs[i] < fr)
        fr = frs[i];
    }
    return fr;
  }

  /**
   * 从行集合中找到最大的行
   * @param frs int[]
   * @return int
   */
  private int searchMaxrow(int[] frs) {
    // Uses the same scheme as searchMinrow; {5,2,7} gives 7.
    int fr = -1;
    for (int i = 0; i < frs.length; i++) {
      if (fr == -1)
        fr = frs[i];
      if (frs[i] > fr)
        fr = frs[i];
    }
    return fr;
  }

  /**
   * 同步到mgrcomp中，即将voucher中的信息更新到mgrcomp中
   */
  public void onSynMgrcomp() {

    // Without a manager there is no list to update.
    if (mgrcomp == null) {
      return;
    }

    // The manager's own model is indexed here, rather than relying on sourcedm, because the update
    // goes straight into the manager's rows.
    mgrcomp.getDbmodel().createIndex(new String[] {
                                     "voucherid"});
    HashMap<String, ArrayList<Integer>> map = mgrcomp.getDbmodel().getIndexmap();
    if(map == null || map.size() == 0)
       mgrcomp.getDbmodel().createIndex(new String[] {
           "voucherid"});

    // The edited voucher's header is row 0 of the master model, and its voucherid picks the
    // manager rows to refresh.
    String voucherid = maineditor.getVoucherObject().getVouchermasterdbmodel().
        getItemValue(0, "voucherid");
    int[] frs = mgrcomp.getDbmodel().searchByindex(new String[]{voucherid});
    if (frs == null || frs.length == 0) {
      return;

    }
    // Each matching manager row gets header row 0 bound into it and then has its status set to
    // STATUS_SAVED; with no match, the earlier return leaves everything unchanged.
    for (int i = 0; i < frs.length; i++) {
      mgrcomp.getDbmodel().bindDbmodel(maineditor.getVoucherObject().
                                       getVouchermasterdbmodel(), 0, frs[i]);
      mgrcomp.getDbmodel().setdbStatus(frs[i], DBTableModel.STATUS_SAVED);
    }
  }

  /**
   * Loads voucherid through onSing without moving srcrow or the manager's row.
   */
  public void setSingleVoucher(String voucherid) {
    onSing(voucherid);
  }

  protected void onReadBusiData() {

    // All keys come from header row 0. internalind selects the source module, and most branches
    // open a page with RunFreepageHelper.onRun and hand the period and serialnum, or voucherid in
    // some cases, to that page's controller.
    String internalind = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "internalind");
    String accyear = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "accyear");
    String accmonth = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "accmonth");
    String serialnum = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "serialnum");
    String voucherid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid");
    QryBusiDataHelper helper = new QryBusiDataHelper();
    if(internalind.equals("10") || internalind.equals("12")){
      SplitpagerunJpane runpage = com.callebex.tfn.common.RunFreepageHelper.onRun("2", "GDZC", "BDZCWCX", "固定资产.变动转财务查询");
      ChangedToCWQryController controller = (ChangedToCWQryController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.getBusiData(accyear, accmonth, serialnum, "1");
    }else if(internalind.equals("11")){
      //打开 2系统\固定资产\计提转财务查询 所在的自由页面
      SplitpagerunJpane runpage = com.callebex.tfn.common.RunFreepageHelper.onRun("2", "GDZC", "JTZCWCX", "固定资产.计提转财务查询");
      DepreToCWQryController controller = (DepreToCWQryController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.getBusiData(accyear, accmonth, serialnum, "1");
    }else if(internalind.equals("20")){
      // Journal vouchers need the journal type first, so the view is searched for rows whose
      // serialnum ends with this serialnum, within the current operator's account set.
      RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_journal_v");
      rsh.addparam("serialnum","like","%"+serialnum,RemoteSelectHelper.VARCHAR );
      rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
      DBTableModel dm = null;
      // A failed query is only logged; journaltype then stays "" and no page opens, which also
      // happens for any journal type other than "1" or "2".
      try{
        dm = rsh.select();
      }catch(Exception e){
        logger.error(e);
      }
      String journaltype = "";
      if(dm!=null && dm.getRowCount()>0)
        journaltype = dm.getItemValue(0, "journaltype");
      if(journaltype.equals("1")){
        //打开 3出纳\现金日记账 所在的自由页面
        SplitpagerunJpane runpage = com.callebex.tfn.common.RunFreepageHelper.onRun("3", "CNGL", "XJRJZ", "出纳管理.现金日记账");
        ListCashController controller = (ListCashController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
        controller.getBusiData(accyear, accmonth, serialnum);
       }else if(journaltype.equals("2")){
         //打开 3出纳\银行日记账 所在的自由页面
         SplitpagerunJpane runpage = com.callebex.tfn.common.RunFreepageHelper.onRun("3", "CNGL", "YHRJZ", "出纳管理.银行日记账");
         ListBankController controller = (ListBankController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
         controller.getBusiData(accyear, accmonth, serialnum);
       }
    }else if(internalind.equals("30")){
      //打开 5采购\采购进货明细(流水) 所在的自由页面
      SplitpagerunJpane runpage = RunFreepageHelper.onRun("5", "CGGL","CGJHMX1", "采购管理.采购进货明细");
      SupurRptController controller= (SupurRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.getBusiData(accyear, accmonth, serialnum, "2");
    }else if(internalind.equals("31")){
      //打开 5采购\采购发票明细（流水） 所在的自由页面
      SplitpagerunJpane runpage = RunFreepageHelper.onRun("5", "CGGL","CGFPMX", "采购管理.采购发票明细");
      SuInvRptController controller = (SuInvRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.getBusiData(accyear, accmonth, serialnum, "2");
    }else if(internalind.equals("32")){
      //打开 6销售\销售发货(委托销售)明细（流水） 所在的自由页面
      SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL","XSFHWTXSMX", "销售管理.销售发货(委托销售)明细");
      SaSellRptController controller = (SaSellRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.getBusiData(accyear, accmonth, serialnum, "2");
    }else if(internalind.equals("33")){
      //打开 6销售\销售发票明细（流水） 所在的自由页面
      SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL","XSFPMX", "销售管理.销售发票明细");
      SaInvRptController controller = (SaInvRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.getBusiData(accyear, accmonth, serialnum, "2");
    }else if(internalind.equals("34")){
      // Codes 34 to 38 open no page here. Instead QryBusiDataHelper.getStoreData receives the
      // period, the voucherid, a master and detail table pair, a type list and their key columns.
      helper.getStoreData(accyear, accmonth, voucherid, "t_st_ls", "t_st_ls_dtl", "10", "lsid", "lsdtlid");
    }else if(internalind.equals("35")){
      helper.getStoreData(accyear, accmonth, voucherid, "t_st_of", "t_st_of_dtl", "9", "ofid", "ofdtlid");
    }else if(internalind.equals("36")){
      helper.getStoreData(accyear, accmonth, voucherid, "t_st_in", "t_st_in_dtl", "5", "inid", "indtlid");
    }else if(internalind.equals("37")){
      helper.getStoreData(accyear, accmonth, voucherid, "t_st_out", "t_st_out_dtl", "6", "outid", "outdtlid");
    }else if(internalind.equals("38")){
      helper.getStoreData(accyear, accmonth, voucherid, "t_st_trac", "t_st_trac_dtl", "7,8", "tracid", "tracdtlid");
    }else if(internalind.equals("39") || internalind.equals("47")){
      //打开 9存货核算\成本调整 所在的自由页面
      SplitpagerunJpane runpage = RunFreepageHelper.onRun("9", "CHHS","CBTZ", "存货核算.成本调整");
      SkAdjustController controller = (SkAdjustController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      // Codes 39 and 47 share one page and pass internalind itself as the last argument.
      controller.getBusiData(accyear, accmonth, serialnum,internalind);
    }else if(internalind.equals("41")){
      //打开 7应收应付\收款单查询 所在的自由页面
      SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF","SKDCX", "应收应付.收款单查询");
      SarecxsRptController controller = (SarecxsRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      // Codes 41 and 43 pass voucherid instead of serialnum to their controllers.
      controller.getBusiData(accyear, accmonth, voucherid, "41");
    }else if(internalind.equals("43")){
      //打开 7应收应付\付款单查询 所在的自由页面
      SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF","FKDCX", "应收应付.付款单查询");
      SupayxsRptController controller = (SupayxsRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.getBusiData(accyear, accmonth, voucherid, "41");
    }else if(internalind.equals("46")){
      //该类型不打开任何页面
    }else if(internalind.equals("48")){
      //打开 7应收应付\收款单明细 所在的自由页面
      SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF","SKDMX", "应收应付.收款单明细");
      SarecdtlRptController controller = (SarecdtlRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      // Codes 48 to 53 follow the same pattern, passing serialnum and "2" to the controller of the
      // page just opened.
      controller.getBusiData(accyear, accmonth, serialnum, "2");
    }else if(internalind.equals("49")){
      //打开 7应收应付\付款单明细 所在的自由页面
      SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF","FKDMX", "应收应付.付款单明细");
      SupayDtlRptController controller = (SupayDtlRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.getBusiData(accyear, accmonth, serialnum, "2");
    }else if(internalind.equals("51")){
      //打开 11生产管理\产品入库单序时簿 所在的自由页面
      SplitpagerunJpane runpage = RunFreepageHelper.onRun("11", "SCGL","CPRKDXSB", "生产管理.产品入库单序时簿");
      PdAcceptRptController controller = (PdAcceptRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.getBusiData(accyear, accmonth, serialnum, "2");
    }else if(internalind.equals("52")){
      //打开 11生产管理\生产领料单序时簿 所在的自由页面
      SplitpagerunJpane runpage = RunFreepageHelper.onRun("11", "SCGL","SCLLDXSB", "生产管理.生产领料单序时簿");
      PdPickRptController controller = (PdPickRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.getBusiData(accyear, accmonth, serialnum, "2");
    }else if(internalind.equals("53")){
      //打开 11生产管理\费用分摊单序时簿 所在的自由页面
      SplitpagerunJpane runpage = RunFreepageHelper.onRun("11", "SCGL","FYFTDXSB", "生产管理.费用分摊单序时簿");
      PdFeesharRptController controller = (PdFeesharRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.getBusiData(accyear, accmonth, serialnum, "2");
    }else{
      // Any code not matched above ends here with a notice and opens nothing.
      CMessageDialog.infoMessage("提示","该凭证不存在业务单据，不能查看！");
    }
  }

}
