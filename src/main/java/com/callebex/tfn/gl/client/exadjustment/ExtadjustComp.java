/*
 * Drives the general-ledger period-end exchange adjustment screen: a one-row condition pane
 * (gain/loss account, voucher type, summary, voucher date, generation-mode flags) above a grid of
 * foreign currencies whose adjustment rate the user can edit. Once the condition pane is built,
 * afterCondPanel fills it from the saved row of t_gl_exadjustment_cond or from defaults, and the
 * "页面初始化后" event loads the currency grid. The "汇兑损益" command validates the conditions, sends both
 * models to the server as "GL:汇兑损益处理" and then reloads the grid. "查看凭证" opens the period's
 * internal vouchers in the voucher view page. Row 0 of the condition model is the shared state,
 * kept in step with the visible form through form2dbmodel and dbmodel2form.
 */
package com.callebex.tfn.gl.client.exadjustment;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadmodelComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.vouchertype.TVouchertypeManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * <p>Module name: 总账-外币核算-期末调汇</p>
 * <p>Branch:总账</p>
 */
public class ExtadjustComp extends CondtableBaseComp {
  Category logger = Category.getInstance(ExtadjustComp.class);
  public static final String COMPNAME = "总账.期末调汇元件";
  /**
   * Maps each command key that onEventHandle accepts as the 事件名 parameter to its permission button
   * constant; filled by loadCmdmap and exposed through getHanldeMap.
   */
  protected HashMap<String, String> cmdmap = new HashMap<String, String>();

  public ExtadjustComp() {
    this.compname = COMPNAME;
    this.comptype = "表格";
    this.compdesc = "期末调汇";

    initComp();

    loadCmdmap();
  }
  
  /**
   * 工厂方法，用来产生元件
   * @return
   */
  public static ExtadjustComp createComp() {
    ExtadjustComp comp = new ExtadjustComp();
    return comp;
  }

  /**
   * Prefills row 0 of the condition pane after the base class has built it: from the first saved
   * condition row of the account set when one exists, otherwise from defaults.
   */
  protected void afterCondPanel() {
    super.afterCondPanel();

    DBTableModel dm = null;
    // If the lookup throws, dm stays null and the defaults branch below runs.
    RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_exadjustment_cond");
    rsh.addparam("accountsetid", getAccountsetid());
    try {
      dm =rsh.select();
    }
    catch (Exception e) {
      logger.error(e);
    }
    // The voucher date always starts as the operator's current date, in both branches; it is never
    // taken from the saved row.
    condpane.getDbmodel().setItemValue(0, "credate", getOperatedate());//凭证日期

    //获得默认的凭证字

    if (dm == null || dm.getRowCount() == 0) {
      // Defaults: only the 汇兑损益 flag is set, the summary is 期末调汇, and a voucher type is
      // preselected only when the account set has exactly one.
      condpane.getDbmodel().setItemValue(0, "type1", "1");
      condpane.getDbmodel().setItemValue(0, "type2", "");
      condpane.getDbmodel().setItemValue(0, "type3", "");
      condpane.getDbmodel().setItemValue(0, "voucherreference", "期末调汇");

      TVouchertypeManager mgr = TVouchertypeManager.getInstance(getAccountsetid());
      DBTableModel typedm = mgr.getManagerDbmodel();
      if (typedm.getRowCount() == 1)
        condpane.getDbmodel().setItemValue(0, "vouchertypeid", typedm.getItemValue(0, "vouchertypeid"));
    }
    else {
      condpane.getDbmodel().setItemValue(0, "accountid", dm.getItemValue(0, "accountid"));
      condpane.getDbmodel().setItemValue(0, "accountname", dm.getItemValue(0, "accountname"));
      condpane.getDbmodel().setItemValue(0, "vouchertypeid", dm.getItemValue(0, "vouchertypeid"));
      condpane.getDbmodel().setItemValue(0, "voucherreference", dm.getItemValue(0, "summary"));
      condpane.getDbmodel().setItemValue(0, "cashflag", dm.getItemValue(0, "gencashbank"));

      // genmode maps to the three flags: "1" or empty gives type1, "2" gives type2, "3" gives
      // type3, "4" gives type2 and type3 together; any other value leaves the flags untouched.
      String genmode = dm.getItemValue(0, "genmode");
      if (genmode.equals("1") || genmode.length() == 0) {
        condpane.getDbmodel().setItemValue(0, "type1", "1");
        condpane.getDbmodel().setItemValue(0, "type2", "");
        condpane.getDbmodel().setItemValue(0, "type3", "");
      }
      else if (genmode.equals("2")) {
        condpane.getDbmodel().setItemValue(0, "type1", "");
        condpane.getDbmodel().setItemValue(0, "type2", "1");
        condpane.getDbmodel().setItemValue(0, "type3", "");
      }
      else if (genmode.equals("3")) {
        condpane.getDbmodel().setItemValue(0, "type1", "");
        condpane.getDbmodel().setItemValue(0, "type2", "");
        condpane.getDbmodel().setItemValue(0, "type3", "1");
      }
      else if (genmode.equals("4")) {
        condpane.getDbmodel().setItemValue(0, "type1", "");
        condpane.getDbmodel().setItemValue(0, "type2", "1");
        condpane.getDbmodel().setItemValue(0, "type3", "1");
      }
    }

    // Pushes row 0 into the visible form; without this the values set above would not appear.
    condpane.dbmodel2form();
  }


  /**
   * Rebuilds the grid from pub_formoney, keeping only rows whose fmflag is "1" and seeding
   * adjustexchange with the current exchange so the editable rate starts equal to it.
   */
  private void initAdjustData() {
      DBTableModel dm=onLoadData();//外币表
      dbmodel.clearAll();
      // When loading failed the grid is left empty.
      if (dm != null)dbmodel.bindMemds(dm);

      //对于外币数据进行处理,只显示非本币的数据
      for (int i = 0; i < dbmodel.getRowCount(); i++) {
          if (dbmodel.getItemValue(i,"fmflag").equals("1")) {
              dbmodel.setItemValue(i,"adjustexchange",dbmodel.getItemValue(i,"exchange"));
          } else {
              // i-- offsets the shift after removal: with fmflag values 0,1,1, row 0 is removed, i
              // goes back to 0 and the former row 1 is checked next instead of being skipped.
              dbmodel.removeRow(i--);
          }
      }

      // Signalled once, after filtering has finished.
      dataChanged();
  }
  
  /**
   * Returns null if the select throws; rows are sorted by fmflag ascending, and if only the sort
   * throws the unsorted model is returned.
   */
  private DBTableModel onLoadData() {
      RemoteSelectHelper rs = new RemoteSelectHelper("pub_formoney");
      rs.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid() );
      
      DBTableModel foreigndb=null;
      try {
          foreigndb = rs.select();
        
          foreigndb.sort("fmflag:asc");
      } catch (Exception e) {
          Category.getInstance(FormoneyManager.class).error("error",e);
      }
      return foreigndb;
  }  


  /**
   * Under "命令:发送请求" the two command keys are handled and 0 is returned even for an unknown key;
   * page initialisation loads the grid; any other event goes to the base class.
   */
  public int onEventHandle(CompEventDefine event) {
    String eventname = event.getEventname();
    if (eventname.equals("命令:发送请求")) {
      String key = event.getParamvalue("事件名");
      // The grid is reloaded after onAdjust whether its validation stopped early, the request
      // failed or it succeeded.
      if (key.equals("汇兑损益")) {
        //汇兑损益计算
        onAdjust();
        //重新初始化页面数据
        initAdjustData();
      }
      else if (key.equals("查看凭证")) {
        //查看凭证
        onVoucher();
      }
      return 0;
    }
    else if (eventname.equals("页面初始化后")) {
      //查询数据显示数据
      initAdjustData();
      return 0;
    }
    return super.onEventHandle(event);
  }

  private void onAdjust() {
    // Editing is stopped in both grid and pane so values still being typed are committed before
    // form2dbmodel copies the form into row 0.
    table.stopEdit();
    condpane.stopEdit();
    //获得汇兑损益科目ID
    condpane.form2dbmodel();

    String accountid = condpane.getDbmodel().getItemValue(0, "accountid");
    if (accountid == null || accountid.length() == 0) {
      ErrorManager.showError("汇兑损益科目不能为空!");
      return;
    }
    //获得凭证字
    String vouchertypeid = condpane.getDbmodel().getItemValue(0, "vouchertypeid");
    if (vouchertypeid == null || vouchertypeid.length() == 0) {
      ErrorManager.showError("凭证字不能为空!");
      return;
    }
    //获得单证日期
    String credate = condpane.getDbmodel().getItemValue(0, "credate");
    // The date 0000-00-00 counts as empty, like null or blank.
    if (credate == null || credate.length() == 0
        ||credate.equals("0000-00-00")) {
      ErrorManager.showError("凭证日期不能为空!");
      return;
    }
    //检查科目是否设置外币科目
    RemoteSelectHelper rsh=new RemoteSelectHelper("t_gl_account");
    rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
    DBTableModel dm=null;
    try {
        dm = rsh.select();
    } catch (Exception e) {
      logger.error(e);
    }

    // Counts accounts of the set whose transferexchange is "1"; with none the user is told to set
    // the 期末调汇 attribute in account setup and nothing is sent, which also happens when the lookup
    // fails because cnt stays 0.
    int cnt=0;
    if (dm != null && dm.getRowCount()>0) {
        for (int row=0; row<dm.getRowCount();row++) {
            String transferexchange=dm.getItemValue(row,"transferexchange");
            if (transferexchange.equals("1"))
                cnt++;
        }
    }
    if (cnt<=0){
        CMessageDialog.infoMessage("提示", "请在 会计科目 功能，设置有关外币科目的”期末调汇“属性！");
        return ;
    }

    // The request carries two commands in this order: the condition row first, then the currency
    // rows with their adjustment rates.
    ClientRequest req = new ClientRequest("GL:汇兑损益处理");
    DataCommand dc1 = new DataCommand();
    dc1.setDbmodel(condpane.getDbmodel());
    req.addCommand(dc1);

    DataCommand dc2 = new DataCommand();
    dc2.setDbmodel(dbmodel);
    req.addCommand(dc2);

    SendhelpwithThread shwt = new SendhelpwithThread();
    ServerResponse res = null;
    try {
      // Failures reach the user only as an exception, whose message is shown.
      res = shwt.sendRequestNotClose(req);
    }
    catch (Exception ex) {
      ErrorManager.showError(ex.getMessage());
    }
  }

  /**
   * Queries vouchers of the current account set, year and month with internalind "1", orders them
   * by date, voucher type and number, and hands them to the voucher view page.
   */
  private void onVoucher() {
    DBTableModel vouchermdm = null;
    RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_voucher");
    rsh.addparam("accountsetid", getAccountsetid());
    rsh.addparam("accyear", getAccyear());
    rsh.addparam("accmonth", getAccmonth());
    rsh.addparam("internalind", "1");
    try {
        vouchermdm = rsh.select();
        vouchermdm.sort("credate:asc:vouchertypeid:asc:voucherno:asc");
    }
    catch (Exception ex) {
      // A failed query is both logged and shown, and no page is opened.
      logger.error(ex);
      ErrorManager.showError(ex.getMessage());
      return;
    }

    // With no matching vouchers the message names the period as year-month and no page is opened.
    if (vouchermdm == null || vouchermdm.getRowCount() == 0) {
      ErrorManager.showError("期间(" + getAccyear() + "-" + getAccmonth() +
                             ") 没有符合条件的可查看凭证");
      return;
    }

    // Opens the view page, then fetches its component by name and casts it, so the name must match
    // the one registered on that page.
    SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL", "PZYWCK",
        "总账.凭证业务查看") ;
    VoucherReadmodelComp readcomp = (VoucherReadmodelComp) runpage.getSplitpane().
        getCompmanager().getComp("总账.业务凭证查看元件");
    readcomp.setVouchermdm(vouchermdm, 0);
  }


  /**
   * Clearing first means repeated calls leave exactly the two entries.
   */
  protected void loadCmdmap() {
    cmdmap.clear();
    cmdmap.put("汇兑损益", AuthConstant.button_huiduisy);
    cmdmap.put("查看凭证", AuthConstant.button_tiaohuiview);
  }

  /**
   * Returns the field itself, not a copy, so callers see later loadCmdmap changes.
   */
  public HashMap<String, String> getHanldeMap() {
    return cmdmap;
  }


  protected String queryCommand() {
    return "GL:查询汇兑损益币别";
  }


  /**
   * 在查询面板构造之前，创建查询面板所对应数据库模型
   * @return DBTableModel
   */
  protected DBTableModel createCondDBModel() {
    // These column names are the keys read and written in row 0 by afterCondPanel, onAdjust and
    // condValueChanged.
    Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountname",
        "varchar", "汇兑损益科目");
    HashMap<String, String> map = new HashMap<String, String>();
    // The account lookup copies the chosen accountid and accountname back into the pane; accountid
    // has its own column, which onAdjust checks.
    map.put("accountid", "accountid");
    map.put("accountname", "accountname");
    new CompHovHelp().SetColHov(col, "accountname", "com.callebex.tfn.base.hov.AccountHov", map, "card");
    infos.add(col);
    col = new DBColumnDisplayInfo("accountid",
        "varchar", "汇兑损益科目ID");
    infos.add(col);

    col = new DBColumnDisplayInfo("vouchertypeid", "number",
                                  "凭 证 字");
    col.setEditcomptype("combobox");
    TVouchertypeManager mgr = TVouchertypeManager.getInstance(getAccountsetid());
    DBTableModel dm = mgr.getManagerDbmodel();
    // One combo item per voucher type of the account set, vouchertypeid as value and
    // vouchertypename as label.
    for (int i = 0; i < dm.getRowCount(); i++) {
      col.addComboxBoxItem(dm.getItemValue(i, "vouchertypeid"), dm.getItemValue(i, "vouchertypename"));
    }
    infos.add(col);

    col = new DBColumnDisplayInfo("voucherreference",
                                  "varchar", "摘        要");
    infos.add(col);

    col = new DBColumnDisplayInfo("credate", "date",
                                  "凭证日期");
    infos.add(col);

    // condValueChanged keeps type1 exclusive with type2 and type3.
    col = new DBColumnDisplayInfo("type1", "number",
                                  "汇兑损益");
    col.setEditcomptype("checkbox");
    infos.add(col);

    col = new DBColumnDisplayInfo("type2", "number",
                                  "汇兑损失");
    col.setEditcomptype("checkbox");
    infos.add(col);

    col = new DBColumnDisplayInfo("type3", "number",
                                  "汇兑收益");
    col.setEditcomptype("checkbox");
    infos.add(col);

    col = new DBColumnDisplayInfo("cashflag", "number",
                                  "现金银行科目单独处理");
    col.setEditcomptype("checkbox");
    infos.add(col);


    return new DBTableModel(infos);
  }

  /**
   * 在表格面板构造之前，创建表格面板所对应的数据库模型
   * @return DBTableModel
   */
  protected DBTableModel createTableDBModel() {
    // accountsetid, fmid and fmflag stay in the model, and so in the request onAdjust sends, but
    // removeTableColumn hides them from the grid.
    Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountsetid",
        "number", "账套ID");
    infos.add(col);

    col = new DBColumnDisplayInfo("fmid", "number",
                                  "币别ID");
    infos.add(col);

    col = new DBColumnDisplayInfo("fmname",
                                  "number", "币别");
    col.setReadonly(true);
    infos.add(col);
    col = new DBColumnDisplayInfo("convertype",
                                  "number", "折算方式");
    col.setReadonly(true);
    col.setEditcomptype("combobox");
    col.setSystemddl("SYS_CONVERTYPE");
    infos.add(col);

    col = new DBColumnDisplayInfo("exchange",
                                  "number", "汇率");
    col.setReadonly(true);
    col.setNumberDisplayformat("#,##0.######");
    infos.add(col);

    // Not read-only and not hidden, so this is the grid column the user edits; shown with up to
    // six decimals like exchange.
    col = new DBColumnDisplayInfo("adjustexchange",
                                  "number", "调整汇率");
    col.setNumberDisplayformat("#,##0.######");
    infos.add(col);

    col = new DBColumnDisplayInfo("fmflag",
                                  "number", "标记");
    infos.add(col);


    return new DBTableModel(infos);
  }

  protected void removeTableColumn() {
    table.removeColumn("accountsetid");
    table.removeColumn("fmid");
    table.removeColumn("fmflag");
  }

  protected void installCondHov() {
  }
  /**
   * Keeps the generation flags consistent in row 0: type1 excludes type2 and type3, and unchecking
   * never leaves all three empty.
   */
  protected void condValueChanged(String colname, String value) {
    if (colname.equals("type2") || colname.equals("type3")) {
      // The form is copied in first so the other checkbox's current state is read. Example: type2
      // is "1" and type3 empty; unchecking type2 leaves neither set, so type1 becomes "1".
      condpane.form2dbmodel();
      if (value.equals("1")) {
        condpane.getDbmodel().setItemValue(0, "type1", "");
      }
      else {
        if (!condpane.getDbmodel().getItemValue(0, "type2").equals("1") &&
            !condpane.getDbmodel().getItemValue(0, "type3").equals("1")) {
          condpane.getDbmodel().setItemValue(0, "type1", "1");
        }
      }
      condpane.dbmodel2form();
    }
    else if (colname.equals("type1")) {
      condpane.form2dbmodel();
      if (value.equals("1")) {
        condpane.getDbmodel().setItemValue(0, "type2", "");
        condpane.getDbmodel().setItemValue(0, "type3", "");
      }
      else {
        // Unchecking type1 switches to type2 so one flag stays set.
        condpane.getDbmodel().setItemValue(0, "type2", "1");
      }
      condpane.dbmodel2form();
    }
    else if (colname.equals("accountname")) {
      String accountid=condpane.getDbmodel().getItemValue(0,"accountid");
      if ((accountid != null) && !(accountid.equals(""))) {
          // An account with foreign-currency accounting is rejected: the error is shown and both
          // account columns are cleared in row 0 and the form.
          boolean isfmflag= TAccountManager.getInstance(getAccountsetid()).
            getAccountInfo(accountid).isFmflag();
          if (isfmflag==true) {
              ErrorManager.showError("提示:汇兑损益科目不能为外币核算科目!");
              condpane.getDbmodel().setItemValue(0,"accountname","");
              condpane.getDbmodel().setItemValue(0,"accountid","");
              condpane.dbmodel2form();
              return;
          }
      }
    }
  }

  /**
   * For the account lookup only rows whose isleaf is 1 are offered, a null isleaf counting as 0;
   * other columns use the inherited getHovOtherWheres filter.
   */
  public String getCondHovOtherWheres(String colname){
    if (colname.equals("accountname"))   
      return "nvl(isleaf,0)=1";
      return super.getHovOtherWheres(colname);
  }

  /**
   * Same component as createComp, returned as Compbase.
   */
  public static Compbase createComp_2() {
    return createComp();
  }
}
