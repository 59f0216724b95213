/*
 * Drives a two-table page that turns business documents into accounting vouchers: the master table
 * `comp` lists voucher template types, and the detail table `dcomp` shows the documents of the
 * selected type. `doInitialPage` checks the account set's business start period and its
 * `busicheckout` switch, then loads the types. Each master row change rebuilds the detail table's
 * component, view, columns and cell renderers from the row's `typeid`, then re-queries it for the
 * minimum period from `BusiCheckoutManager`. The command handlers read the `checkflag` column of
 * the detail rows and send generate-voucher or roll-back requests to the server, then refresh.
 */
package com.callebex.tfn.sk.busitovou;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.ICEditableSelectchange;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.smart.controller.TFEditmodeController;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusiTableCellrender;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.voucher.modality.VoucherModalityHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.ss.verificate.VerificateController;
import com.callebex.tpexp.tpclient.component.CEditabletableUIX;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.TableCol;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

public class BusiToVouController extends STEditmodeController {
  Category logger = Category.getInstance(BusiToVouController.class);
  /**
   * Detail table holding the documents of the selected type; its component name, view and model
   * are replaced on every master row change, while the table object itself stays.
   */
  protected TablecompBase dcomp = null;

  /**
   * Expects `compnames` as "master#detail"; the split limit of 2 keeps any further '#' inside the
   * detail name, and a string without '#' leaves no second element to read.
   */
  public void onInitController(String compnames) {
    String[] comps = compnames.split("#", 2);
    comp = this.compmgr.getComp(comps[0]);
    dcomp = (TablecompBase) this.compmgr.getComp(comps[1]);
    ((Compbase) comp).setController(this);
    dcomp.setController(this);

    String eventname = "检查表格列能否编辑";
    // Makes the detail table's `checkflag` column writable, because every command handler selects
    // rows by reading it.
    dcomp.getDbmodel().getDBColumnDisplayInfo("checkflag").setReadonly(false);
  }

  /**
   * Returns -100 when a period or switch check fails or the template types cannot be loaded, and 0
   * once the page is set up.
   */
  public int doInitialPage() {
    // 账期验证
    TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
    // A null or empty accounting year or month means no business start period exists for the
    // operator's account set, so the page refuses to open.
    if (info.getAccyear() == null || info.getAccyear().equals("") || info.getAccmonth() == null
        || info.getAccmonth().equals("")) {
      CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
      return -100;
    }

    String busicheckout = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid())
        .getBusicheckout();
    // Only the exact string "1" counts as enabled; null or any other value stops the page.
    if (!"1".equals(busicheckout)) {
      CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
      return -100;
    }
    // Runs the superclass setup and `comp.onInitPage` before the table UI is replaced and the
    // types are loaded, so the data bound below is not cleared by that setup.
    super.doInitialPage();

	//初始化数据
	this.comp.onInitPage();

    // 设置UI
    updateBusiTableXUI();
    // The table here belongs to the master component, so `checkflag` is removed only from the type
    // list's view and stays on the detail table.
    CEditTableRowindicate table = ((TablecompBase) comp).getTable();
    table.removeColumn("checkflag");
    /// 加载单据信息
    RemoteSelectHelper sh = new RemoteSelectHelper("t_busi_voutemplate_type_v");
    DBTableModel dm = null;
    try {
      // Orders the types by `typeid`, so row 0, which `setRow(0)` selects below, is the type with
      // the lowest `typeid`.
      sh.orderAsc("typeid");
      dm = sh.select();
    } catch (Exception e) {
      logger.error(e.getMessage());
      ErrorManager.showError("加载凭证模板类型失败：" + e.getMessage());
      return -100;
    }
    // The master list is cleared and rebound with the template types ordered by typeid. If the
    // select failed, page setup stops before this point.
    comp.getDbmodel().clearAll();
    comp.getDbmodel().bindMemds(dm);
    comp.dataChanged();
    comp.setRow(0);
    // 加入表格监听
    dcomp.getTable().addChangeselecthandle(new MyTableFocuseHander());
    return 0;
  }

  /**
   * Each command string is matched against the key command in `onKeycmdHandler` and also serves as
   * the key of `methodauthmap`.
   */
  private static String CMD_GENVOU = "生成凭证";
  private static String CMD_DELVOU = "回退凭证";
  private static String CMD_SELECTALL = "全选";
  private static String CMD_UNSELECTALL = "全消";
  private static String CMD_VIEWVOU = "查看凭证";
  private static String CMD_VIEWORG = "查看原单";

  /**
   * Only four commands get an authority constant; select-all and unselect-all get no entry.
   */
  public void onInitAuthmap() {
    this.methodauthmap.put(CMD_GENVOU, AuthConstant.button_sk_genvou);
    this.methodauthmap.put(CMD_DELVOU, AuthConstant.button_sk_backvou);
    this.methodauthmap.put(CMD_VIEWVOU, AuthConstant.button_sk_viewvou);
    this.methodauthmap.put(CMD_VIEWORG, AuthConstant.button_sk_vieworg);
  }

  protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {
    // Only a row change on the master swaps the detail configuration; row changes on `dcomp` fall
    // through to the superclass.
    if (eventcomp.equals(comp)) {
      String typeid = comp.getDbmodel().getItemValue(row, "typeid");
      HashMap<String, String> parammap = getCompParam(typeid);
      String compname = parammap.get("compname");
      String view = parammap.get("view");
      CompModel compmodel = getCompModel(compname);
      DBTableModel dm = getCompDm(compmodel);
      dcomp.setCompname(compname);
      // Clears the inherited query dialog, so the next query builds one for the new component
      // instead of reusing the previous type's dialog.
      querydlg = null;
      dcomp.setDbviewname(view);
      dcomp.setDbmodel(dm);
      dcomp.getTable().setModel(dm);
      dcomp.getTable().resetEditprop();
      // Columns are pruned and reordered before the renderers are installed, because
      // `installCellRender` looks up view positions that only exist after the rebuild.
      rebuildTableModel(compmodel, dm);
      // 配置特殊的表格渲染器
      installCellRender(typeid);
      // 查询数据
      refreshData(typeid);
    } else if (eventcomp.equals(dcomp)) {
    }

    return super.onRowchangedAfter(eventcomp, orirow, row);
  }

  /**
   * Only `beforeEdititem` does any work; both selection hooks return 0 and leave selection
   * unchanged.
   */
  class MyTableFocuseHander implements ICEditableSelectchange {
    public int beforeEdititem(int row, String colname) {
      return beforeEdit(row, colname);
    }

    public int afterChangeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
      return 0;
    }

    public int beforeChangeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
      return 0;
    }
  }

  /**
   * Returns 0 to allow an edit and -1 to block it. Otherwise the superclass edit rule decides. Row
   * 0 and a master with no selected row are always allowed.
   */
  private int beforeEdit(int row, String colname) {
    // 同一单据的后续行禁止勾选
    if (row == 0)
      return 0;
    int mrow = comp.getRow();
    if (mrow < 0)
      return 0;
    String typeid = comp.getItemvalue(mrow, "typeid");
    // For these two types the same-`billno` rule is off, which matches `getDuplicol` giving them
    // no duplicate column.
    if ("54".equals(typeid) || "62".equals(typeid)) {
      return 0;
    }
    // With `billno` values A, A, B in rows 0 to 2, ticking row 1 is blocked because it repeats row
    // 0, while rows 0 and 2 can be ticked. This relies on rows of one `billno` being adjacent.
    if (colname.equals("checkflag")) {
      String billno1 = dcomp.getItemvalue(row, "billno");
      String billno2 = dcomp.getItemvalue(row - 1, "billno");
      if (billno1.equals(billno2))
        return -1;
    }
    return super.onBeforeTableEdit(row, colname);
  }

  /**
   * Rebuilds the detail view from the component model: it processes the model, drops hidden
   * columns, then sets widths and moves columns into the order of `getTablecols`.
   */
  private void rebuildTableModel(CompModel compmodel, DBTableModel dm) {
    compmodel.process(dm);
    dcomp.getTable().initRowhead();
    // 删除不需要显示的列
    for (DBColumnDisplayInfo info : compmodel.getInfos()) {
      if (info.isHide()) {
        dcomp.getTable().removeColumn(info.getColname());
      }
    }
    // 调整每一列的宽度
    HashMap<String, TableColumn> map = new HashMap<String, TableColumn>();
    TableColumnModel tcm = dcomp.getTable().getColumnModel();
    Enumeration<TableColumn> e = tcm.getColumns();
    while (e.hasMoreElements()) {
      TableColumn c = e.nextElement();
      map.put(c.getHeaderValue().toString(), c);
    }

    int i = 0;

    // `i` is the target view position. Listing a column at position i moves it there, and later
    // moves only affect positions after i, so the final view order matches the list.
    for (TableCol tabcol : compmodel.getTablecols()) {
      DBColumnDisplayInfo info = dcomp.getTable().getDbmodel().getColumninfo(tabcol.colname);
      TableColumn tc = map.get(info.getTitle());
      // A listed width above 0 takes the column info's own width. A width of 0 or less falls back
      // to a fixed 65.
      if (tabcol.width > 0) {
        tc.setPreferredWidth(info.getTablecolumnwidth());
      } else {
        tc.setPreferredWidth(65);
      }
      // The view index is looked up afresh on each pass, because earlier moves shift the columns.
      int index = tcm.getColumnIndex(tc.getIdentifier());
      if (index != i) {
        dcomp.getTable().moveColumn(index, i);
      }
      i++;
    }
  }

  /**
   * Queries the detail table for the minimum period reported by `BusiCheckoutManager`, keeping
   * only rows whose `voucherflag` is null or 0.
   */
  private void refreshData(String typeid) {
    ParamCommand pc = BusiCheckoutManager.getMiniPeriod();
    String accyear = pc.getValue("accyear");
    String accmonth = pc.getValue("accmonth");
    // The year and month are appended unquoted, so with accyear 5 and accmonth 11 the clause reads
    // " accyear=5 and accmonth=11 and nvl(voucherflag,0)=0".
    String wheres = new StringBuilder(" accyear=").append(accyear).append(" and accmonth=").append(accmonth).append(
        " and nvl(voucherflag,0)=0").toString();
    execQuery(wheres, dcomp);
  }

  /**
   * Returns the detail component rather than `comp`, so any caller of `getComp` works on the
   * documents table.
   */
  public ISppaneComponent getComp() {
    return dcomp;
  }

  /**
   * Maps a numeric `typeid` to the detail component name, its database view, and the column
   * holding each row's bill type. `onRowchangedAfter`, `onGenVou` and `onDelVoucher` read the map
   * under these three keys.
   */
  private HashMap<String, String> getCompParam(String typeid) {
    // A non-numeric `typeid` makes `Integer.valueOf` throw `NumberFormatException` before any
    // lookup.
    int busitype = Integer.valueOf(typeid).intValue();
    String compname = "";
    String view = "";
    String billtypescol = "";
    switch (busitype) {
    case 1:
      compname = "存货核算.采购进货生成凭证_table";
      view = "t_su_purchase_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 4:
      compname = "存货核算.采购进货(货票同行)生成凭证_table";
      view = "t_su_pur_to_inv_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 5:
      compname = "存货核算.采购发票生成凭证_table";
      view = "t_su_invoice_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 6:
      compname = "存货核算.采购费用生成凭证_table";
      view = "t_sufee_invoice_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 7:
      compname = "存货核算.产品入库生成凭证_table";
      view = "t_pd_accept_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 9:
      compname = "存货核算.销售发货生成凭证_table";
      view = "t_sa_sell_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 13:
      compname = "存货核算.销售发票生成凭证_table";
      view = "t_sa_invoice_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 17:
      compname = "存货核算.委托销售发货生成凭证_table";
      view = "t_sa_entsell_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 21:
      compname = "存货核算.委托销售发票生成凭证_table";
      view = "t_sa_entinvoice_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 23:
      compname = "存货核算.生产领料生成凭证_table";
      view = "t_pd_pick_gen_vou_v";
      billtypescol = "billtypes";
      break;
    // Types 25, 29, 33 and 37 mark their bill-type column as "NOBILLTYPES". For them, `onGenVou`
    // sends "1" for every document instead of reading a column.
    case 25:
      compname = "存货核算.报损单生成凭证_table";
      view = "T_ST_LS_GEN_VOU_V";
      billtypescol = "NOBILLTYPES";
      break;
    case 29:
      compname = "存货核算.报溢单生成凭证_table";
      view = "T_ST_OF_GEN_VOU_V";
      billtypescol = "NOBILLTYPES";
      break;
    case 33:
      compname = "存货核算.其他入库单生成凭证_table";
      view = "T_ST_IN_GEN_VOU_V";
      billtypescol = "NOBILLTYPES";
      break;
    case 37:
      compname = "存货核算.其他出库单生成凭证_table";
      view = "T_ST_OUT_GEN_VOU_V";
      billtypescol = "NOBILLTYPES";
      break;
    case 41:
      compname = "存货核算.库间调拨单生成凭证_table";
      view = "T_ST_TRAC_GEN_VOU_V";
      billtypescol = "billtypes";
      break;
    case 45:
      compname = "存货核算.入库成本调整生成凭证_table";
      view = "t_sk_inadjust_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 46:
      compname = "存货核算.出库成本调整生成凭证_table";
      view = "t_sk_outadjust_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 49:
      compname = "存货核算.预收款生成凭证_table";
      view = "t_ss_advrec_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 53:
      compname = "存货核算.收款单生成凭证_table";
      view = "t_ss_sarec_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 54:
      compname = "存货核算.预收冲应收生成凭证_table";
      view = "t_ss_saadvtorec_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 57:
      compname = "存货核算.预付款生成凭证_table";
      view = "t_ss_advpay_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 61:
      compname = "存货核算.付款单生成凭证_table";
      view = "t_ss_supay_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 62:
      compname = "存货核算.预付冲应付生成凭证_table";
      view = "t_ss_suadvtopay_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 65:
    	 compname = "存货核算.费用分摊单生成凭证_table";
      view = "t_pd_feeshar_gen_vou_v";
      billtypescol = "billtypes";
      break;
    case 66:
      compname = "存货核算.核销单应收冲应付生成凭证_table";
      view = "t_acc_verificate_gensp_vou_v";
      billtypescol = "billtypes";
      break;
    case 67:
      compname = "存货核算.核销单应付冲应收生成凭证_table";
      view = "t_acc_verificate_genps_vou_v";
      billtypescol = "billtypes";
      break;
    case 68:
      compname = "存货核算.核销单应付转应付生成凭证_table";
      view = "t_acc_verificate_genpp_vou_v";
      billtypescol = "billtypes";
      break;
    case 69:
      compname = "存货核算.核销单应收转应收生成凭证_table";
      view = "t_acc_verificate_genss_vou_v";
      billtypescol = "billtypes";
      break;
    // An unknown type shows an error but still returns the map, with all three values set to empty
    // strings.
    default:
      ErrorManager.showError("提示：不支持此种类型的转财务");
      break;
    }
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("compname", compname);
    map.put("view", view);
    map.put("billtypescol", billtypescol);
    return map;
  }

  private DBTableModel getCompDm(CompModel compmodel) {
    return new DBTableModel(compmodel.getInfos());
  }

  private CompModel getCompModel(String compname) {
    return CompModel.create(compname);
  }

  /**
   * Gives every visible detail column a `BusiTableCellrender` built from the column info and the
   * type's duplicate and merge columns.
   */
  private void installCellRender(String typeid) {
    DBTableModel dm = dcomp.getTable().getDbmodel();
    String column = "";
    int cnt = dm.getColumnCount();
    for (int k = 0; k < cnt; k++) {
      column = dm.getColumnDBName(k);
      DBColumnDisplayInfo colinfo = dm.getDBColumnDisplayInfo(column);
      int modelindex = dm.getColumnindex(column);
      int colindex = dcomp.getTable().convertColumnIndexToView(modelindex);

      // `convertColumnIndexToView` gives -1 for a model column that is no longer in the view, such
      // as a hidden one, so such columns get no renderer.
      if (colindex <= -1 || colindex >= cnt)
        continue;

      TableColumn tc = dcomp.getTable().getColumnModel().getColumn(colindex);
      tc.setCellRenderer(new BusiTableCellrender(dcomp.getTable(), colinfo, getDuplicol(typeid), getMergerCols(typeid)));
    }
  }

  /**
   * Installs the custom table UI once at page setup; the table keeps it across later `setModel`
   * calls, because the table object is not replaced.
   */
  private void updateBusiTableXUI() {
    TableXUIHelper.updateTableHeaderUI(dcomp.getTable());
    VouchermgrXUI tableui = new VouchermgrXUI();
    dcomp.getTable().setUI(tableui);
    dcomp.getTable().setHighlightselectedrow(true);
  }

  /**
   * Table UI whose cell painting is handed entirely to `TableXUIHelper.paintCell`.
   */
  class VouchermgrXUI extends CEditabletableUIX {
    public VouchermgrXUI() {
    }

    protected void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
      TableXUIHelper.paintCell(this.table, g, cellRect, row, column, this.rendererPane);
    }
  }

  /**
   * 重复的列
   */
  private String getDuplicol(String typeid) {
    // Returns "" for types 54 and 62 and "billno" for every other type, matching the types that
    // `beforeEdit` exempts from its same-`billno` rule.
    String duplicol;
    if (typeid.equals("54") || typeid.equals("62")) {
      duplicol = "";
    } else {
      duplicol = "billno";
    }
    return duplicol;
  }

  /**
   * The merge column list is the same for every type; `typeid` is not used.
   */
  private String getMergerCols(String typeid) {
    String mergercols = "";
    mergercols = "checkflag,billno,busidate,voucherno,voucherflag,voucherno";
    return mergercols;
  }

  /**
   * Ordering by `billno` first keeps rows of one document adjacent, which the previous-row
   * comparison in `beforeEdit` depends on.
   */
  public String getSqlOrderby() {
    return "billno asc,busidate asc";
  }

  /**
   * The superclass handles `cmd` first, then this page dispatches its own commands; a command that
   * matches none of them does nothing here.
   */
  protected void onKeycmdHandler(String cmd) {
    super.onKeycmdHandler(cmd);

    if (cmd.equals(CMD_GENVOU)) {
      onGenVou();
    } else if (cmd.equals(CMD_SELECTALL)) {
      selectBusi(true);
    } else if (cmd.equals(CMD_UNSELECTALL)) {
      selectBusi(false);
    } else if (cmd.equals(CMD_DELVOU)) {
      onDelVoucher();
    } else if (cmd.equals(CMD_VIEWVOU)) {
      BusiViewVouHelper.viewVou(dcomp, this.compmgr.getPagename(), getProdname());
    } else if (cmd.equals(CMD_VIEWORG)) {
      onViewOrg();
    }
  }

  /**
   * Collects the `seqid` of every ticked row and asks the server to roll back their vouchers. It
   * refreshes only when the reply is "+OK".
   */
  private void onDelVoucher() {
    // Ends any cell edit in progress so a just-ticked `checkflag` is in the model before the loop
    // reads it.
    dcomp.stopEdit();
    int count = dcomp.getDbmodel().getRowCount();
    if (count <= 0)
      return;
    // 获取业务类型
    String typeid = comp.getDbmodel().getItemValue(comp.getRow(), "typeid");
    HashMap<String, String> map = getCompParam(typeid);

    // 准备参数
    String seqidstr = "";
    // With rows ticked "1", "0", "1" and `seqid` values 7, 8, 9, the loop builds "7,9".
    for (int i = 0; i < count; i++) {
      // 获取要回退凭证的ID
      String checkflag = dcomp.getDbmodel().getItemValue(i, "checkflag");
      String seqid = dcomp.getDbmodel().getItemValue(i, "seqid");
      if (checkflag.equals("1")) {
        if (seqidstr == null || seqidstr.length() == 0) {
          seqidstr = seqid;
        } else {
          seqidstr += "," + seqid;
        }
      }
    }

    if (seqidstr.length() == 0) {
      ErrorManager.showError("没有选中单据,无法回退凭证!");
      return;
    }

    String view = map.get("view");
    /** 拼请求命令 */
    ParamCommand pc = new ParamCommand();
    pc.addParam("typeid", typeid);
    pc.addParam("view", view);
    pc.addParam("seqidstr", seqidstr);

    ClientRequest req = new ClientRequest("SK:业务回退财务凭证");
    req.addCommand(pc);
    ServerResponse resp = null;
    // A send failure is only logged. With `resp` left null, the method returns without any
    // message.
    try {
      resp = SendHelper.sendRequest(req);
    } catch (Exception e) {
      logger.error(e.getMessage());
    }
    if (resp == null)
      return;

    String cmd = resp.getCommand();

    /*
     * 响应 +OK 成功, 否则为错误信息
     */
    if (!cmd.equals("+OK")) {
      // Any reply other than "+OK" is itself the error text shown to the user.
      ErrorManager.showError(cmd);
      return;
    }
    onRefresh();
  }

  /**
   * Writes `checkflag` straight into the model for every row, so rows that `beforeEdit` would
   * block are ticked too.
   */
  private void selectBusi(boolean flag) {
    int count = dcomp.getRowcount();
    String checkflag = "";
    if (flag) {
      checkflag = "1";
    } else {
      checkflag = "0";
    }
    for (int i = 0; i < count; i++) {
      dcomp.getDbmodel().setItemValue(i, "checkflag", checkflag);
    }
    dcomp.stopEdit();
    dcomp.dataChanged();
    if (count > 0)
      dcomp.setRow(0);
  }

  /**
   * Generates vouchers for the ticked rows. It checks that they share one period, asks for the
   * creation date and mode, resolves a template, sends the request, then may open the returned
   * voucher for editing.
   */
  private void onGenVou() {
    dcomp.stopEdit();
    int count = dcomp.getDbmodel().getRowCount();
    if (count <= 0)
      return;
    // 获取业务类型
    String typeid = comp.getDbmodel().getItemValue(comp.getRow(), "typeid");
    HashMap<String, String> map = getCompParam(typeid);

    String billtypes = "";
    String billtypescol = map.get("billtypescol");
    // Types with no bill-type column send "1" as the value for every `seqid`.
    if (billtypescol.equals("NOBILLTYPES"))
      billtypes = "1";
    // 准备参数

    ParamCommand idpc = new ParamCommand();
    String accyear = null;
    String accmonth = null;
    String usemm = null;
    String tmpusemm = null;
    for (int i = 0; i < count; i++) {
      // 获取要生成凭证的ID
      String checkflag = dcomp.getDbmodel().getItemValue(i, "checkflag");
      String seqid = dcomp.getDbmodel().getItemValue(i, "seqid");
      // Otherwise each row's own bill-type value is read before the tick check, so only the value
      // of a ticked row is ever added.
      if (!billtypescol.equals("NOBILLTYPES"))
        billtypes = dcomp.getDbmodel().getItemValue(i, billtypescol);
      if (checkflag.equals("1")) {
        // 防止 多选
        if (idpc.getNvpairs().contains(seqid))
          continue;
        // A `seqid` already present in `idpc` is skipped above, so a document spread over several
        // rows is sent once.
        accyear = dcomp.getItemvalue(i, "accyear");
        accmonth = dcomp.getItemvalue(i, "accmonth");
        // Combines year times 100 plus month with scale 0, so year 5, month 11 gives "511". This
        // gives each period one comparable value.
        usemm = DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0), accmonth, 0);

        if (tmpusemm == null || tmpusemm.length() == 0) {
          tmpusemm = usemm;
        }
        // The first ticked row fixes the period; any ticked row from another period aborts with an
        // error before any dialog opens.
        if (!usemm.equals(tmpusemm)) {
          ErrorManager.showError("选中单据不属于同一会计期间，无法生成凭证！");
          return;
        }
        // Each selected document becomes one parameter named by its `seqid`, holding its bill
        // type.
        idpc.addParam(seqid, billtypes);
      }
    }

    if (idpc.getNvpairs().size() == 0) {
      ErrorManager.showError("没有选中单据,无法生成凭证!");
      return;
    }

    // Cancelling this dialog aborts before any template lookup or request.
    BusiVoucherDlg dlg = new BusiVoucherDlg();
    dlg.pack();
    dlg.setVisible(true);
    if (!dlg.isOk())
      return;

    String view = map.get("view");
    String credate = dlg.getCredate();
    String genmode = dlg.getGenmode();

    // Looks for this type's default template in the operator's account set.
    RemoteSelectHelper sh = new RemoteSelectHelper("t_busi_voutemplate_doc");
    sh.addparam("typeid", typeid);
    sh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
    sh.addparam("nvl(defaultflag,0)", "1");

    DBTableModel dm = null;
    try {
      dm = sh.select();
    } catch (Exception e) {
      // A failed lookup leaves `dm` null and is handled like finding no default template.
      e.printStackTrace();
    }

    String tmpid = "";
    String defaultflag = "0";
    // Without a default template the user must pick one and may make it the default. With a
    // default found, `tmpid` stays "" and `defaultflag` stays "0".
    if (dm == null || dm.getRowCount() == 0) {

      SelectBusiVouTEMPDialog tmpdlg = new SelectBusiVouTEMPDialog(null, "选择凭证模板", typeid);
      tmpdlg.pack();
      tmpdlg.setVisible(true);
      if (!tmpdlg.isOk())
        return;
      tmpid = tmpdlg.getSeqid();
      int r = JOptionPane.showConfirmDialog(null, "是否设置此凭证模板为默认模板?", "询问", JOptionPane.YES_NO_OPTION);
      if (r == JOptionPane.YES_OPTION)
        defaultflag = "1";
      else
        defaultflag = "0";
    }

    /** 拼请求命令 */
    ParamCommand pc = new ParamCommand();
    // `accyear` and `accmonth` come from the last ticked row, which the period check has made
    // equal for every ticked row.
    pc.addParam("typeid", typeid);
    pc.addParam("credate", credate);
    pc.addParam("genmode", genmode);
    pc.addParam("view", view);
    pc.addParam("tmpid", tmpid);
    pc.addParam("defaultflag", defaultflag);
    pc.addParam("accyear", accyear);
    pc.addParam("accmonth", accmonth);

    ClientRequest req = new ClientRequest("SK:业务生成凭证");
    req.addCommand(pc);
    // Sends the general parameters as the first command and the `seqid`-to-bill-type pairs as the
    // second.
    req.addCommand(idpc);
    // 发送请求
    SendhelpwithThread shwt = new SendhelpwithThread();
    ServerResponse resp = null;
    try {
      // A send failure is logged and leaves `resp` null. That null reply, and any reply other than
      // "+OK", ends the method silently and without a refresh.
      resp = shwt.sendRequestNotClose(req);
    } catch (Exception e) {
      logger.error(e.getMessage());
    }
    if (resp == null)
      return;
    String cmd = resp.getCommand();

    /*
     * 响应 +OK 成功, 否则失败
     */
    if (!cmd.equals("+OK"))
      return;
    // Commands 1 to 3 of a "+OK" reply are strings. When the first is "1", commands 4 and 5 carry
    // the voucher master and detail data.
    String errflag = ((StringCommand) resp.commandAt(1)).getString();
    String seqinfo = ((StringCommand) resp.commandAt(2)).getString();
    String comefrom = ((StringCommand) resp.commandAt(3)).getString();
    if (errflag.equals("1")) {
      DataCommand dcv1 = (DataCommand) resp.commandAt(4);
      DataCommand dcv2 = (DataCommand) resp.commandAt(5);
      DBTableModel vmd = dcv1.getDbmodel();
      DBTableModel vdd = dcv2.getDbmodel();

      // Marking the returned rows as new makes the voucher dialog treat them as unsaved records.
      vmd.setdbStatus(0, DBTableModel.STATUS_NEW);
      for (int i = 0; i < vdd.getRowCount(); i++)
        vdd.setdbStatus(i, DBTableModel.STATUS_NEW);
      ParamCommand xpc = new ParamCommand();
      xpc.addParam("comefrom", comefrom);
      xpc.addParam("seqinfo", seqinfo);
      // Clears the voucher and entry ids, so the voucher is edited as a new one; `comefrom` and
      // `seqinfo` travel with it in `xpc`.
      vmd.setItemValue(0, "voucherid", "");
      for (int row = 0; row < vdd.getRowCount(); row++) {
        vdd.setItemValue(row, "voucherentryid", "");
      }
      VoucherModalityHelper.onShowVoucherModality(vmd, vdd, xpc);
    }
    // Refreshes after any "+OK" reply, so generated documents drop out of the list under the
    // `voucherflag` filter.
    onRefresh();
  }

  /**
   * Opens the page of the selected document's original bill, chosen by the master row's `typeid`,
   * and loads the document there. A type with no branch does nothing.
   */
  private void onViewOrg() {
    dcomp.stopEdit();
    int row = dcomp.getRow();
    if (row < 0) {
      ErrorManager.showError("请先选中行！");
      return;
    }
    String seqid = dcomp.getDbmodel().getItemValue(row, "seqid");
    String typeid = comp.getDbmodel().getItemValue(comp.getRow(), "typeid");
    SplitpagerunJpane runpage = null;
    BREditmodeController controller = null;
    // Most branches load the bill by `seqid` through a `BREditmodeController`. The exceptions
    // below read another column or cast to another controller type.
    if ("9".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("6", "XSGL", "XSFH", "销售管理.销售发货");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    } else if ("13".equals(typeid) || "21".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("6", "XSGL", "XSFP", "销售管理.销售发票");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    } else if ("49".equals(typeid) || "53".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("7", "YSYF", "SKD", "应收应付.收款单");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    } else if ("54".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("7", "YSYF", "SKD", "应收应付.收款单");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      // Type 54 loads the bill by the row's `sarecid` instead of its `seqid`.
      controller.qryBusiByPkid(dcomp.getItemvalue(row, "sarecid"));
    } else if ("1".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("5", "CGGL", "CGRK", "采购管理.采购进货");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    } else if ("4".equals(typeid) || "5".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("5", "CGGL", "CGFP", "采购管理.采购发票");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    } else if ("6".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("5", "CGGL", "CGFY", "采购管理.采购费用");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    } else if ("57".equals(typeid) || "61".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("7", "YSYF", "FKD", "应收应付.付款单");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    }
    else if ("62".equals(typeid)) {
        runpage = RunFreepageHelper.onRun("7", "YSYF", "FKD", "应收应付.付款单");
        controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
        // Type 62 loads the bill by the row's `supayid` instead of its `seqid`.
        controller.qryBusiByPkid(dcomp.getItemvalue(row, "supayid"));
      }
    else if ("25".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("8", "CKGL", "BSD", "仓库管理.报损单");
      // Types 25 and 29 open pages driven by an `MDEditmodeController`, so the cast differs from
      // the other branches.
      MDEditmodeController controlle = (MDEditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controlle.qryBusiByPkid(seqid);
    } else if ("29".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("8", "CKGL", "BYD", "仓库管理.报溢单");
      MDEditmodeController controlle = (MDEditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controlle.qryBusiByPkid(seqid);
    } else if ("33".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("8", "CKGL", "QTRKD", "仓库管理.其他入库单");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    } else if ("37".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("8", "CKGL", "QTCKD", "仓库管理.其他出库单");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    } else if ("41".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("8", "CKGL", "DBD", "仓库管理.调拨单");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    } else if ("45".equals(typeid) || "46".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("9", "CHHS", "CBTZ", "存货核算.成本调整");
      // Types 45 and 46 share one page whose controller is a `TFEditmodeController`.
      TFEditmodeController controlle = (TFEditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controlle.qryBusiByPkid(seqid);
    } else if ("17".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("6", "XSGL", "WTXS", "销售管理.委托销售");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    } else if ("7".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("11", "SCGL", "CPRKD", "生产管理.产品入库单");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    } else if ("23".equals(typeid)) {
      runpage = RunFreepageHelper.onRun("11", "SCGL", "SCLLD", "生产管理.生产领料单");
      controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
      controller.qryBusiByPkid(seqid);
    } else if ("65".equals(typeid)) {
    	runpage = RunFreepageHelper.onRun("11", "SCGL", "FYFTD", "生产管理.费用分摊单");
        controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
        controller.qryBusiByPkid(seqid);
      } else if ("67".equals(typeid) || "68".equals(typeid) || "66".equals(typeid) || "69".equals(typeid)) {
    	  // Types 66 to 69 open one page keyed by `billno`; an empty `billno` opens nothing.
    	  String billno = dcomp.getItemvalue(row, "billno");
    	  if(!"".equals(billno)&&billno!=null){//核销单
              runpage = RunFreepageHelper.onRun("7", "YSYF", "WLHX", "应收应付.核销单");
              VerificateController controlle = (VerificateController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
              controlle.setpage(billno);
 				}
      }
  }
}
