/*
 * Drives the edit screen of a consignment sale bill, made of a head, a body of goods lines and a
 * tail, by overriding hooks of the base edit controller. Opening the page checks the business
 * period and loads the operator's linked employee and department, the SA.02 parameter and the
 * approval right; later hooks read these fields to fill defaults, restrict queries, filter pick
 * dialogs and check saves. Editing a line cascades from units to quantity, price, amounts and head
 * totals. A bill can be filled from picked sales orders (bill type 3) or from earlier consignment
 * sales (bill type 4), and is approved or unapproved through a named server command. doInitialPage
 * must succeed first, because getOperatorAuth is called only there.
 */
package com.callebex.tfn.sa.saentsell;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.NotaxCostHelper;
import com.callebex.tfn.base.tfnhelper.StoreManager;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.base.tfnhelper.pricehelper.PriceHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.sa.sagrofit.CheckGrofitDlg;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * The base class calls these overrides at set points such as adding, editing, saving, approving
 * and deleting. comphead, compbody, comptail and methodauthmap are not declared here, so they are
 * inherited from BREditmodeController.
 */
public class SaEntSellController extends BREditmodeController {
  /**
   * Used only to log failures of the remote lookups, which are otherwise swallowed.
   */
  Category logger = Category.getInstance(SaEntSellController.class);
  /**
   * Each command name serves as the key handled by onKeycmdHandler and as a key in methodauthmap.
   * CMD_APPROVE and CMD_UNAPPROVE are also sent to the server as the first command in onUpdate.
   */
  private static String CMD_COPY = "\u590d\u5236";
  private static String CMD_APPROVE = "\u5ba1\u6838";
  private static String CMD_UNAPPROVE = "\u5f03\u5ba1";
  /**
   * These three commands have no handling in the base class and are dispatched by onKeycmdHandler
   * below.
   */
  private static String CMD_CHOCON="选择销售订单";
  private static String CMD_CHOENTOUT="选择委托销售";
  private static String CMD_GROFIT="预估毛利";
  
  /**
   * Returns -100 without calling super when a gate fails, so the page is not set up. The gates run
   * in order: the business start period must have a year and a month, the account set's
   * busicheckout must be "1", and the operator's date must map to a business period. Only after
   * all three pass are the operator fields loaded and the base setup run.
   */
  public int doInitialPage() {
    TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo.
        getCurrentoperator().getAccountsetid());
    if (info.getAccyear() == null || info.getAccyear().equals("")
        || info.getAccmonth() == null
        || info.getAccmonth().equals("")) {
      CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
      return -100;
    }
    String busicheckout = TAccountsetInfo.getAccountset(TUserinfo.
        getCurrentoperator().getAccountsetid()).getBusicheckout();
    // Putting the literal first means a null busicheckout also fails the gate instead of throwing.
    if (!"1".equals(busicheckout)) {
      CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
      return -100;
    }

    //  判断当前系统日期是否小于业务启用期间，如果小于则不能操作业务系统
    info = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().
                                         getOperatedate());
    // A null period from getAccYearMonth is taken to mean the login date lies outside the business
    // period, so the page refuses to open.
    if (info==null) {
      CMessageDialog.infoMessage("提示",
                                 "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
      return -100;
    }
    // This fills param, isappauth and the employee and department fields that onAddedTailAfter,
    // getOtherWheres, the pick dialogs and onCheckSaveDbmodel read later.
    getOperatorAuth();
    return super.doInitialPage();
  }

  /**
   * super runs first so the standard commands keep their base behaviour. The custom commands are
   * then matched by exact string against the constants above.
   */
  protected void onKeycmdHandler(String cmd) {
    super.onKeycmdHandler(cmd);
    if (cmd.equals(CMD_CHOCON)) {
      onChoSacon();
    }else if (cmd.equals(CMD_CHOENTOUT)) {
      onChoSell();
    }else if (cmd.equals(CMD_GROFIT)){
        checkGrofit();
    }
  }
  //操作人是否有审核权限
private boolean isappauth=false;
  /**
   * These stay "" when SA.02 is "0", when the employee lookup throws, or when no employee row
   * matches the operator. The empty employeeid then leads getOtherWheres and the pick dialogs to
   * use salerid 0.
   */
  private String employeeid = "";
  private String employeename = "";
  //人员参数

  private String param="";
//部门id

  private String deptid="";
//部门名称

  private String deptname="";
  //获取操作人的信息以及参数的获取

  private void getOperatorAuth(){
	
    param=SysparamManager.getInstance(TUserinfo.
    getCurrentoperator().getAccountsetid()).getSysParam("SA.02");
    if ("0".equals(param))return;
    if (ClientauthManager.getInstance().isActionenable("销售管理.委托销售.能否审核")) {
      isappauth=true;
    }
    RemoteSelectHelper re=new RemoteSelectHelper("pub_employee_v");
    re.addparam("operatorid", TUserinfo.
                getCurrentoperator().getOperatorid());
    DBTableModel dm=null;
    // A lookup failure is logged and ignored, so the page still opens, just without a linked
    // employee.
    try {
      dm=re.select();
    }catch (Exception e) {
      logger.error(e);
      return;
    }
    if (dm==null||dm.getRowCount()==0) {
      return;
    }
    employeename=dm.getItemValue(0,"employeename");
    employeeid=dm.getItemValue(0,"employeeid");
    deptid=dm.getItemValue(0,"deptid");
    deptname=dm.getItemValue(0,"deptname");
  }

  /**
   * Links each command name to its AuthConstant button key in the inherited methodauthmap, one
   * entry per command declared above.
   */
  public void onInitAuthmap() {
    methodauthmap.put(CMD_COPY, AuthConstant.button_sa_saentsell_copy);
    methodauthmap.put(CMD_APPROVE,
                      AuthConstant.button_sa_saentsell_app);
    methodauthmap.put(CMD_UNAPPROVE,
                      AuthConstant.button_sa_saentsell_unapp);
    methodauthmap.put(CMD_CHOCON,AuthConstant.button_sa_saentsell_chsason);
    methodauthmap.put(CMD_CHOENTOUT,AuthConstant.button_sa_saentsell_chastout);
    methodauthmap.put(CMD_GROFIT,AuthConstant.button_sa_saentsell_grofit);

  }
  /**
   * Refuses bill type "4" with an error. For any other type it opens CheckGrofitDlg on the current
   * head and body data models, sizing it with pack before showing it.
   */
  private void checkGrofit(){
      String billno=comphead.getItemvalue(0,"billno");
      String billdate=comphead.getItemvalue(0,"busidate");
      String billtypes=comphead.getItemvalue(0,"billtypes");
      if("4".equals(billtypes)){
          //委托退货单不能看预估毛利
          ErrorManager.showError("委托退回的单据无法查看预估毛利");
          return;
      }
      CheckGrofitDlg dlg=new CheckGrofitDlg(this.comphead.getDbmodel(),this.compbody.getDbmodel());
      dlg.pack();
      dlg.setVisible(true);
  
  }


  /**
   * Fills a new head: account set, business date and period from the operator's date, status "0",
   * a bill number, the current currency and its exchange rate, and bill type "3". The period
   * lookup is dereferenced directly because doInitialPage has already refused to open when it
   * returned null.
   */
  protected int onAddedHeadAfter() {
    setHeadTailItemValues(0, "accountsetid",
                          TUserinfo.getCurrentoperator().getAccountsetid());
    setHeadTailItemValues(0, "busidate",
                          TUserinfo.getCurrentoperator().getOperatedate());
    String accyear = BusidateToAcc.getAccYearMonth(TUserinfo.
        getCurrentoperator().getOperatedate()).getAccyear();
    String accmonth = BusidateToAcc.getAccYearMonth(TUserinfo.
        getCurrentoperator().getOperatedate()).getAccmonth();
    setHeadTailItemValues(0, "accyear", accyear);
    setHeadTailItemValues(0, "accmonth", accmonth);
    setHeadTailItemValues(0, "usestatus", "0");
    // The bill number depends on the period, so it is built after accyear and accmonth are known.
    // onHeadItemchangeAfter rebuilds it the same way when the date changes.
    setHeadTailItemValues(0, "billno",
                          BillNoHelper.getBillNo("2", accyear,
        accmonth));
    // The exchange rate is looked up for the currency just chosen, so CalculateMoney has a rate to
    // multiply by before the user edits anything.
    String fmid = FormoneyManager.getInstance(comphead.getAccountsetid()).
        getCur_fmid();
    setHeadTailItemValues(0, "fmid", fmid);
    String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).
        searchFormoneyByid(fmid, "exchange");
    setHeadTailItemValues(0, "exchange", exchange);
    // Type "3" is the default. The error messages in onChoSacon and onChoSell call type 3 a
    // consignment sale and type 4 a consignment return.
    setHeadTailItemValues(0,"billtypes","3");
    return 0;
  }

  /**
   * Stamps who entered the bill and when. When SA.02 is "1" it also copies the operator's employee
   * and department into the tail. The salesperson field is locked unless the operator holds the
   * approval right, so an operator without it cannot assign bills to someone else.
   */
  protected int onAddedTailAfter() {
    setHeadTailItemValues(0, "inputmanid",
                          TUserinfo.getCurrentoperator().getOperatorid());
    setHeadTailItemValues(0, "inputmanname",
                          TUserinfo.getCurrentoperator().getOperatorname());
    setHeadTailItemValues(0, "credate",
                          TUserinfo.getCurrentoperator().getOperatedate());
    if ("1".equals(param)) {
      //记录操作人对应的业务员和部门
      setHeadTailItemValues(0,"salername",employeename);
      setHeadTailItemValues(0,"salerid",employeeid);
      setHeadTailItemValues(0,"deptid",deptid);
      setHeadTailItemValues(0,"deptname",deptname);
      if (!isappauth) {
        comptail.getDbmodel().getDBColumnDisplayInfo("salername").setReadonly(true);
      }else {
        comptail.getDbmodel().getDBColumnDisplayInfo("salername").setReadonly(false);
      }
    }
    return 0;
  }

  /**
   * Stamps the account set on the row the body component reports as current, which is taken to be
   * the row just added.
   */
  protected int onAddedBodyAfter() {
    int row = compbody.getRow();
    compbody.setItemvalue(row, "accountsetid",
                          TUserinfo.getCurrentoperator().getAccountsetid());
    return 0;
  }

  /**
   * For a business date change, an out-of-range date (a null period) is replaced with the
   * operator's date. The period and bill number are then rebuilt from whichever date was kept; for
   * example, a date before the start period is overwritten and the bill number follows the
   * operator's period. A currency change refreshes only the head exchange rate. CalculateMoney
   * locks fmid once the head total is non-zero.
   */
  protected int onHeadItemchangeAfter(int row, String colname, String value) {

    if (colname.equals("busidate")) {
      //从业务启用期间到系统日期的时间段内的日期才是有效的日期范围，
      //无效时把系统日期填进去
      TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(value);
      if (info==null) {
        value = TUserinfo.getCurrentoperator().getOperatedate();
        setHeadTailItemValues(0, "busidate", value);
        info = BusidateToAcc.getAccYearMonth(value);
      }
      String accyear = info.getAccyear();
      String accmonth = info.getAccmonth();
      setHeadTailItemValues(0, "accyear", accyear);
      setHeadTailItemValues(0, "accmonth", accmonth);
      setHeadTailItemValues(0, "billno",
                            BillNoHelper.getBillNo("2",
          accyear, accmonth));
    }
    if (colname.equals("fmid")) {
      String exchange = FormoneyManager.getInstance(comphead.getAccountsetid()).
          searchFormoneyByid(value, "exchange");
      setHeadTailItemValues(0, "exchange", exchange);
    }
    return 0;
  }

  /**
   * Supplies an extra filter for the lookup list of a body column, based on the goods on the
   * current row. It returns "" when no row is current, and for the unit, auxiliary, lot and batch
   * columns also when goodsid is an empty string.
   */
  protected String getBodyHovOtherWheres(ISppaneComponent wherescomp,
                                       String colname) {

    //取得当前表上的商品的ID
    int row = compbody.getRow();
    if (row < 0)
      return "";
    String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
    if (colname.equals("goodsuseunit")) {
      if ( (goodsid + "").length() == 0)
        return "";
      // This limits the unit list to units of the unit set recorded on the goods in pub_goods.
      return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid "
          + "and pub_goods.goodsid=" + goodsid + ")";

    }
    else if (colname.equals("goodsauxname")) {
      if ( (goodsid + "").length() == 0)
        return "";
      // This limits the auxiliary list to auxiliary classes listed for the goods in pub_goods_dtl.
      return " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid "
          + "and pub_goods_dtl.goodsid=" + goodsid + ")";
    }
    else if (colname.equals("posno")) {
      String storeid = compbody.getItemvalue(row, "storeid");
      // Unlike the other branches, this returns semicolon-separated key=value pairs rather than an
      // SQL fragment, for example goodsid=12;storeid=3.
      return "goodsid=" + goodsid + ";" + "storeid=" + storeid;
    }
    else if (colname.equals("lotno")) {
      if ( (goodsid + "").length() == 0)
        return "";
      return " goodsid=" + goodsid;
    }
    else if (colname.equals("batchno")) {
      if ( (goodsid + "").length() == 0)
        return "";
      return " goodsid=" + goodsid;
    }
    else if (colname.equals("storename")) {
      // Gift rows may pick any store. Other rows see only stores of type 1, and nvl turns a null
      // type into 0, which excludes it. This matches checkGift, which rejects a non-gift line in a
      // store whose type is not "1".
      String giftflag = compbody.getItemvalue(row, "giftflag");
      //赠品不限制仓库范围
      if ("1".equals(giftflag)) {
    	  return "";
      } else {
    	  return "nvl(storetype,0)=1";
      }
    }
    return super.getBodyHovOtherWheres(wherescomp, colname);
  }

  /**
   * A comma-separated list of head columns that must not be empty, returned to the base class for
   * its checks.
   */
  protected String getHeadNoEmptyCol() {
    return "busidate,fmid,billtypes,customname,settlemode";
  }

  /**
   * A comma-separated list of body columns each line must fill, returned to the base class.
   */
  protected String getBodyNoEmptyCol() {
    return "goodscode,goodsuseqty,goodsuseunit,storename";
  }

  /**
   * A comma-separated list of body columns that must not be negative, returned to the base class.
   */
  protected String getBodyNotNegativeCol() {
    return "useprice,taxrate";
  }

  /**
   * Recalculates dependent cells after a body cell changes, partly by re-firing changes. Picking a
   * main unit copies it to the use unit, which re-fires the current quantity through
   * onItemchangedAfter. That converts the quantity, fetches a price, and fires useprice into
   * CalculateMoney. The checks at the end for the label, gift flag and store run after any branch
   * above.
   */
  protected int onBodyItemchangeAfter(int row, String colname, String value) {
    if (colname.equals("goodsunitid")) {
      compbody.getDbmodel().setItemValue(row, "goodsuseunitid", value);
      // The direct recursive call makes a main-unit change run the use-unit branch right away,
      // without waiting for a separate change event.
      onBodyItemchangeAfter(row, "goodsuseunitid", value);

    }
    else if (colname.equals("goodsunit")) {
      compbody.getDbmodel().setItemValue(row, "goodsuseunit", value);

    }
    else if (colname.equals("goodsuseunitid")) {
      //主、辅单位改变的时候，保持当前的goodsuseqty的值，算用主单位的数量
      String goodsuseqty = compbody.getItemvalue(row, "goodsuseqty");
      // The number the user typed is kept as it stands in the new unit. Only the derived main-unit
      // quantity changes, through the quantity branch.
      this.onItemchangedAfter(compbody, row, "goodsuseqty", goodsuseqty);
    }
    else if (colname.equals("goodsuseqty")) {
      //先算主单位数量
      String goodsuseunitid = compbody.getItemvalue(row, "goodsuseunitid");
      // This writes the main-unit quantity into goodsqty before getPrice runs, because getPrice
      // passes goodsqty to the price helper.
      UnitDynLoad.converrateQty(compbody, row, goodsuseunitid, value,
                                "goodsqty");
      //如果不是赠品，则获取商品的单价
      String giftflag = compbody.getDbmodel().getItemValue(row, "giftflag");
      String price;
      if (!"1".equals(giftflag)) {
        //取价格放在算主单位后面是为了在获取价格时，可以把主单位的数量传到价格组件
        price = this.getPrice(row);
      }
      else {
        // Gift lines get price "0" instead of a price lookup. CalculateMoney then leaves their
        // amounts empty.
        price = "0";
      }
      compbody.getDbmodel().setItemValue(row, "useprice", price);
      this.onItemchangedAfter(compbody, row, "useprice", price);
    }
    else if (colname.equals("useprice") || colname.equals("taxrate")) {
      CalculateMoney(row);

    }
    else if (colname.equals("goodsid")) {
      String goodsid = compbody.getItemvalue(row, "goodsid");
      // Only the goods' sale tax rate is set here. Amounts are recalculated later, when the
      // quantity or price change fires.
      String taxrate = GoodsManger.getSarate(goodsid);
      compbody.getDbmodel().setItemValue(row, "taxrate", taxrate);

    }
    else if (colname.equals("taxmoney")) {
      // A directly edited tax amount is converted at the head exchange rate to 2 decimals, for
      // example 10.00 at rate 6.5 gives curtaxmoney 65.00.
      String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
      compbody.getDbmodel().setItemValue(row, "curtaxmoney",
                                         DecimalHelper.multi(value, exchange,
          2));
      
    }
    // These columns identify the goods, store, lot, batch or position, so the stock label is
    // refreshed.
    if (colname.equals("goodsname") || colname.equals("goodsauxname") ||
        colname.equals("goodsauxcode") || colname.equals("storename") ||
        colname.equals("lotno") || colname.equals("batchno") ||
        colname.equals("posno")) {
      setLableInfo(row);
    }
    //如果给赠品，则单价自动置成零，税率置成零
    if (colname.equals("giftflag") && value.equals("1")) {
      String useprice = compbody.getDbmodel().getItemValue(row, "useprice");
      //单价为零时，不需要提示
      if (DecimalHelper.comparaDecimal(useprice, "0") != 0) {
        // The row index is zero-based, so 1 is added for the row number shown to the user.
        int t = JOptionPane.showConfirmDialog(null, "是否确定第" + (row + 1) + "行为赠品");
        if (t == JOptionPane.YES_OPTION) {
          compbody.getDbmodel().setItemValue(row, "useprice", "0");
          compbody.getDbmodel().setItemValue(row, "taxrate", "0");
          this.onBodyItemchangeAfter(row, "useprice", "0");
        }
        else
          compbody.getDbmodel().setItemValue(row, "giftflag", "0");
      }
      else {
        compbody.getDbmodel().setItemValue(row, "useprice", "0");
        compbody.getDbmodel().setItemValue(row, "taxrate", "0");
        this.onBodyItemchangeAfter(row, "useprice", "0");
      }
    }
    //仓库类型为0时自动置成赠品
    if (colname.equals("storeid")) {
      String storeid = compbody.getDbmodel().getItemValue(row, "storeid");
      if ("0".equals(this.getStoreType(storeid))) {
        compbody.getDbmodel().setItemValue(row, "giftflag", "1");
        this.onBodyItemchangeAfter(row, "giftflag", "1");
      }
     //先清空货位
     compbody.getDbmodel().setItemValue(row, "posid", "");
     compbody.getDbmodel().setItemValue(row, "posno", "");
    }
    return super.onBodyItemchangeAfter(row, colname, value);
  }

  /**
   * Reads the type of one store from pub_store. It returns "" when the lookup throws or finds no
   * row, and "" never equals "0", so an unknown store does not turn a line into a gift.
   */
  private String getStoreType(String storeid) {
    RemoteSelectHelper rs = new RemoteSelectHelper("pub_store");
    if ("".equals(storeid))
      storeid = null;
    rs.addparam("storeid", storeid);
    DBTableModel dm = null;
    try {
      dm = rs.select();
    }
    catch (Exception e) {
      logger.error("error", e);
    }
    if ( (dm == null) || (dm.getRowCount() == 0)) {
      return "";
    }
    return dm.getItemValue(0, "storetype");
  }

  //获取商品单价
  private String getPrice(int row) {
    String goodsuseunitid = compbody.getItemvalue(row, "goodsuseunitid");
    String goodsid = compbody.getDbmodel().getItemValue(row, "goodsid");
    String customid = comphead.getDbmodel().getItemValue(comphead.getRow(),
        "customid");
    String busidate = comphead.getDbmodel().getItemValue(comphead.getRow(),
        "busidate");
    String goodsqty = compbody.getDbmodel().getItemValue(row, "goodsqty");
    //取推荐价
    String useprice = PriceHelper.getSaPrice(goodsid, customid, busidate,
                                             goodsqty, goodsuseunitid);
    //如果取到的推荐价为零或者是退回单，用原价
    String billtypes=this.comphead.getDbmodel().getItemValue(0, "billtypes");
    if (DecimalHelper.comparaDecimal(useprice, "0") == 0||"4".equals(billtypes)) {
      useprice = compbody.getDbmodel().getItemValue(row, "useprice");
    }
    return useprice;
  }

  /**
   * Rebuilds one row's amounts and then the head totals. money is price times use quantity, and
   * the tax rate is read as a percentage, so 17 becomes 0.17. The four amounts are cleared first,
   * so gift rows end with empty amounts. For example, price 11.70, quantity 10 and rate 1 give
   * money and curmoney 117.00; if NotaxCostHelper returns 100.00, curtaxmoney and taxmoney are
   * 17.00.
   */
  protected void CalculateMoney(int row) {
    if (row < 0)
      return;
    //计算行金额、税额以及主表合计金额
    String useprice = compbody.getDbmodel().getItemValue(row, "useprice");
    String goodsuseqty = compbody.getDbmodel().getItemValue(row, "goodsuseqty");
    String exchange = comphead.getDbmodel().getItemValue(0, "exchange");
    compbody.getDbmodel().setItemValue(row, "money", "");
    compbody.getDbmodel().setItemValue(row, "curmoney", "");
    compbody.getDbmodel().setItemValue(row, "curtaxmoney", "");
    compbody.getDbmodel().setItemValue(row, "taxmoney", "");
    //赠品的金额为零，不要进行计算了
    String giftflag = compbody.getDbmodel().getItemValue(row, "giftflag");
    if (!"1".equals(giftflag)) {
      //算各种金额
      String money = DecimalHelper.multi(useprice, goodsuseqty, 2);
      compbody.getDbmodel().setItemValue(row, "money", money);
      //算税相关金额
      String taxrate = compbody.getDbmodel().getItemValue(row, "taxrate");
      taxrate = DecimalHelper.multi(taxrate, "0.01", 6);
      String curmoney = "";
      String notaxmoney = "";
      //按汇率折算金额
      curmoney = DecimalHelper.multi(money, exchange, 2);
      compbody.getDbmodel().setItemValue(row, "curmoney", curmoney);
      //去除税的金额
      notaxmoney = NotaxCostHelper.getNotaxtmoney(curmoney, taxrate);
      //税额为折算金额减去不含税金额
      String curtaxmoney = DecimalHelper.sub(curmoney, notaxmoney, 2);
      compbody.getDbmodel().setItemValue(row, "curtaxmoney", curtaxmoney);
      compbody.getDbmodel().setItemValue(row, "taxmoney",
                                         DecimalHelper.divide(curtaxmoney,
          exchange, 2));

      //算成本金额
      String costprice = compbody.getDbmodel().getItemValue(row, "costprice");
      String goodsqty = compbody.getDbmodel().getItemValue(row, "goodsqty");
      if (costprice != null && !costprice.equals("")) {
        String costmoney = DecimalHelper.multi(costprice, goodsqty, 2);
        compbody.getDbmodel().setItemValue(row, "costmoney", costmoney);
      }
    }

    //算主表合计金额
    String total = "";
    boolean hasmoney = false;
    // The head total sums money over every body row at 6 decimals, and curtotal is that total
    // times the head exchange rate.
    for (int i = 0; i < compbody.getRowcount(); i++) {
      String smoney = compbody.getDbmodel().getItemValue(i, "money");
      total = DecimalHelper.add(total, smoney, 6);
    }
    if (DecimalHelper.comparaDecimal(total, "0") != 0) {
      hasmoney = true;
    }
    setHeadTailItemValues(0, "total", total);
    setHeadTailItemValues(0, "curtotal",
                          DecimalHelper.multi(total, exchange, 2));
    // Currency and bill type are locked as soon as any amount exists, so the exchange rate and
    // type behind the amounts cannot change under them. A zero total unlocks both again.
    comphead.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(hasmoney);
    comphead.getDbmodel().getDBColumnDisplayInfo("billtypes").setReadonly(hasmoney);
  }

  /**
   * Body lines can be deleted only while usestatus is numerically 0, meaning the bill is still
   * temporary.
   */
  protected int onDeleteBodyBefore() {
    //临时状态才能删除
    String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
    if (DecimalHelper.comparaDecimal(usestatus, "0") != 0) {
      ErrorManager.showError("该单据不是临时状态，不能删除！");
      return -1;
    }
    return super.onDeleteBodyBefore();
  }

  /**
   * A null status blocks the add without a message. Status "1" is refused with an error, and any
   * other non-null status is passed to the base check.
   */
  protected int onAddedBodyBefore() {
    //已审核的单据不能新增
    String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
    if (usestatus == null) {
      return -1;
    }
    if (usestatus.equals("1")) {
      ErrorManager.showError("该单据已经审核，不能新增！");
      return -1;
    }
    return super.onAddedBodyBefore();
  }

  /**
   * When parameter SA.15 is "1", each save is followed by an immediate approval. This method
   * returns 0 no matter what super or approval report.
   */
  protected int onAfterDoSave() {
    super.onAfterDoSave();
    String r=SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).
        getSysParam("SA.15");
    if ("1".equals(r)) {
      approval();
    }
    return 0;
  }

  //审核
  protected void approval() {
    super.approval();
    stopEdit();
    String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
    if (usestatus == null)
      return;
    if (!usestatus.equals("0")) {
      if (usestatus.equals("1")) {
        ErrorManager.showError("该单据已经审核，不需要再审核！");
        return;
      }
      ErrorManager.showError("该单据不是临时状态，无法审核！");
      return;
    }
    //主表未保存时不能审核
    if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
      ErrorManager.showError("该单据还没有保存，请先保存！");
      return;
    }
    //主表主键
    String sellid = comphead.getDbmodel().getItemValue(0,
        "sellid");
    String billtypes = comphead.getDbmodel().getItemValue(0,
        "billtypes");
    String accyear = comphead.getDbmodel().getItemValue(0,
        "accyear");
    String accmonth = comphead.getDbmodel().getItemValue(0,
        "accmonth");
    //取出单据类型和日期后更新单据主表的审核状态等状态信息
    ParamCommand pc = new ParamCommand();
    pc.addParam("sellid", sellid);
    pc.addParam("billtypes", billtypes);
    pc.addParam("accyear", accyear);
    pc.addParam("accmonth", accmonth);
    pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
    pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));
    String cmd = onUpdate(CMD_APPROVE, pc);
    // onUpdate returns "" after showing an exception, so a failed send also lands here and the
    // message carries no reply text.
    if (!cmd.equals("+OK")) {
      ErrorManager.showError("审核失败:" + cmd);
      return;
    }
    else {
      //更新界面主表记录审核员审核日期 状态等
      setHeadTailItemValues(0, "appmanid",
                            TUserinfo.getCurrentoperator().getOperatorid());
      setHeadTailItemValues(0, "appdate",
                            TUserinfo.getCurrentoperator().getOperatedate());
      setHeadTailItemValues(0, "appmanname",
                            TUserinfo.getCurrentoperator().getOperatorname());
      setHeadTailItemValues(0, "usestatus", "1");
      // The approval fields are written to the screen after the server has accepted the change, so
      // both rows are reset to saved. Otherwise those writes would leave the card looking unsaved.
      comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
      comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
      cardDataChanged();
      LockHead(true);
      LockBody(true);
      LockTail(true);
    }
  }

  //弃审
  protected void unapproval() {
    super.unapproval();
    //如果单据已经生成凭证，则不能弃审
    String voucherflag = comphead.getDbmodel().getItemValue(0,
        "voucherflag");
    if ("1".equals(voucherflag)) {
      ErrorManager.showError("该单据已经生成凭证，无法弃审！");
      return;
    }
    String usestatus = comphead.getDbmodel().getItemValue(0, "usestatus");
    if (usestatus == null)
      return;
    if (!usestatus.equals("1")) {
      ErrorManager.showError("该单据不是审核状态，无法弃审！");
      return;
    }
    //主表未保存时不能弃审
    if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
      ErrorManager.showError("该单据还没有保存，请先保存！");
      return;
    }

    //明细已经开票、已经记账或已经发生退货时，不能弃审
    int rowcount = this.compbody.getDbmodel().getRowCount();
    boolean isinv = false;
    boolean isrec = false;
    boolean isback=false;
    // The loop stops at the first row that meets any condition, so at most one of the three flags
    // is set. Within a row, invoiced is checked before posted, and posted before returned.
    for (int i = 0; i < rowcount; i++) {
      String ordersqty = this.compbody.getDbmodel().getItemValue(i,
          "ordersqty");
      String backqty = this.compbody.getDbmodel().getItemValue(i, "backqty");
      String recflag = this.compbody.getDbmodel().getItemValue(i,
          "recflag");
      if (DecimalHelper.comparaDecimal(ordersqty, "0") != 0) {
        isinv = true;
        break;
      }
      if (recflag.equals("1")) {
        isrec = true;
        break;
      }
      if (DecimalHelper.comparaDecimal(backqty, "0") != 0) {
        isback = true;
        break;
      }
    }
    if (isinv) {
      ErrorManager.showError("该单据已经开票，不能弃审！");
      return;
    }
    if (isback) {
      ErrorManager.showError("该单据已经发生退货，不能弃审！");
      return;
    }
    String billtypes = comphead.getDbmodel().getItemValue(0, "billtypes");
    // The posted message names outbound posting for type 3 and inbound posting for type 4. Any
    // other type returns without a message.
    if (isrec) {
      if (billtypes.equals("3")) {
        ErrorManager.showError("该单据已经出库记账，不能弃审！");
      }
      else if (billtypes.equals("4")) {
        ErrorManager.showError("该单据已经入库记账，不能弃审！");
      }
      return;
    }
    //主表主键
    String sellid = comphead.getDbmodel().getItemValue(0,
        "sellid");
    //取出单据类型和日期后更新单据主表的审核状态等状态信息
    ParamCommand pc = new ParamCommand();
    pc.addParam("sellid", sellid);
    pc.addParam("billtypes", billtypes);
    pc.addParam("accyear", comphead.getItemvalue(0, "accyear"));
    pc.addParam("accmonth", comphead.getItemvalue(0, "accmonth"));
    String cmd = onUpdate(CMD_UNAPPROVE, pc);
    if (!cmd.equals("+OK")) {
      ErrorManager.showError("弃审失败:" + cmd);
      return;
    }
    else {
      //更新界面主表记录审核员审核日期 状态等
      setHeadTailItemValues(0, "appmanid", "");
      setHeadTailItemValues(0, "appmanname", "");
      setHeadTailItemValues(0, "appdate", "");
      setHeadTailItemValues(0, "usestatus", "0");
      // As in approval, the rows are reset to saved because the server has already stored the
      // cleared approval.
      comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
      comptail.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
      cardDataChanged();
      LockHead(false);
      LockBody(false);
      LockTail(false);
    }
  }

  /**
   * Sends a request to the server handler for consignment sale commands, carrying the command name
   * followed by its parameters, and returns the command text of the reply. Callers treat "+OK" as
   * success. An exception is printed and shown, then "" is returned.
   */
  private String onUpdate(String cmd, ParamCommand pc) {
    ClientRequest req = new ClientRequest("SA:委托销售命令处理");
    req.addCommand(new StringCommand(cmd));
    req.addCommand(pc);
    ServerResponse resp = null;
    try {
      resp = SendHelper.sendRequest(req);
    }
    catch (Exception e) {
      e.printStackTrace();
      ErrorManager.showError(e.getMessage());
      return "";
    }
    return resp.getCommand();
  }

  /**
   * Server handler name the base class uses when deleting body detail rows.
   */
  protected String getDetailDeleteCommand() {
    return "SA:委托销售删除处理";
  }

  /**
   * Server handler name the base class uses when saving the bill.
   */
  protected String getSaveCommand() {
    return "SA:委托销售保存处理";
  }

  /**
   * After moving to another bill, any status other than "0" (approved or otherwise) locks head,
   * body and tail, and a temporary bill unlocks them.
   */
  protected void afterPrevNext() {
    super.afterPrevNext();
    String usestatus = comphead.getItemvalue(0, "usestatus");
    if (!usestatus.equals("0")) {
      LockHead(true);
      LockBody(true);
      LockTail(true);
    }
    else {
      LockHead(false);
      LockBody(false);
      LockTail(false);
    }
  }

//排除期初单据
  public String getOtherWheres() {
    String wheres = " nvl(initflag,0)<>1 and billtypes in (3,4)";
    if ("0".equals(param)) {
      return wheres;
    }else if (!isappauth) {
      if (employeeid.equals("")) {
        return wheres+" and salerid=0";
      }else{
        return wheres+" and  salerid="+employeeid;
      }
    }else {
      return wheres;
    }
  }

  //选择销售订单
  private void onChoSacon() {
    //      先检查表头必填项是否为空
    if (onCheckHeadNoEmptyCol(this.comphead.getDbmodel()) == -1)
      return;
    if (isCheckOut()) {
      ErrorManager.showError("业务期间已结账，不能选择订单");
      return;
    }
    //停止编辑
    stopEdit();
    String billtypes = this.comphead.getDbmodel().getItemValue(0,
        "billtypes");
    if (!billtypes.equals("3")) {
      ErrorManager.showError("该单据类型不是委托代销，不能选择销售订单！");
      return;
    }
    //检查当前单据是否已存在保存的记录，如果存在，则提示不能选择销售订单
    for (int i = 0; i < this.compbody.getRowcount(); i++) {
      // Any row whose status is not 1 is treated as already saved, and picking is refused so saved
      // lines are not replaced.
      int dbs = this.compbody.getDbmodel().getdbStatus(i);
      if (dbs != 1) {
        ErrorManager.showError("该单据已经存在保存的记录，不能再选择销售订单！");
        return;
      }
    }
    //3.取出币别，客户号，弹出选择窗口
    String fmid = this.comphead.getDbmodel().getItemValue(0,
        "fmid");
    if (fmid == null || fmid.equals("")) {
      ErrorManager.showError("选择销售订单前，请首先录入币别信息！");
      return;
    }
    String customid = this.comphead.getDbmodel().getItemValue(0,
        "customid");
    if (customid == null || customid.equals("")) {
      ErrorManager.showError("选择销售订单前，请首先录入客户信息！");
      return;
    }
    String salerid="";
    if ("1".equals(param)&&!isappauth) {
        if (employeeid.length()>0) {
          salerid=employeeid;
        }else {
          salerid="0";//自己的公司里面肯定不会有这个ID
        }
    }
    Pagedefine page = Pagefactory.createPage(
        "销售管理.委托销售勾兑销售订单");
    SaEntSellTickConDialog dlg = new SaEntSellTickConDialog(page, true,
        customid, fmid,salerid);
    dlg.pack();
    dlg.setVisible(true);

    //4.关闭选择窗口，获得选择的记录明细
    if (dlg.getDialogResult() != SaEntSellTickConDialog.RESULT_AFFIRMED)
      return;
    //5.逐条生成主表明细
    DBTableModel srcdm = dlg.getSrcdm();
    this.bindConSrc(srcdm);
    //修改表头上的出库类型及币别不允许再改
    setHeadTickRead();
  }

  /**
   * Replaces all body lines with the checked source rows. The new row's index equals the row count
   * taken before appendRow. The head transport mode and, when allowed, the salesperson and
   * department are overwritten for each checked row, so the last checked row wins. The store comes
   * from the goods' default in pub_goods, and its name from pub_store. Firing useprice at the end
   * computes each row's amounts and the head totals.
   */
  private void bindConSrc(DBTableModel srcdm) {
    //清空销售明细
    this.compbody.getDbmodel().clearAll();
    for (int i = 0; i < srcdm.getRowCount(); i++) {
      //检查该记录是否被选中
      String checkflag = srcdm.getItemValue(i, "checkflag");
      if (checkflag.equals("1")) {
        //追加数据表明细记录
        comphead.setItemvalue(0,"transportmode",srcdm.getItemValue(i,"transportmode"));
        int row = this.compbody.getRowcount();
        compbody.getDbmodel().appendRow();
        String useprice = srcdm.getItemValue(i, "useprice");
        String goodsuseqty = srcdm.getItemValue(i, "tickuseqty");
        String goodsuseunitid = srcdm.getItemValue(i, "goodsuseunitid");
        // The main-unit quantity is converted straight from the source quantity, so goodsqty is
        // ready before the price change fires at the end of the row.
        UnitDynLoad.converrateQty(this.compbody, row, goodsuseunitid,
                                  goodsuseqty,
                                  "goodsqty");
        this.compbody.getDbmodel().setItemValue(row,
                                                "sellid",
                                                this.comphead.getDbmodel().
                                                getItemValue(0,
            "sellid"));
        this.compbody.getDbmodel().setItemValue(row,
                                                "accountsetid",
                                                TUserinfo.getCurrentoperator().
                                                getAccountsetid());
        //填入相关的数量
        this.compbody.getDbmodel().setItemValue(row,
                                                "goodsuseqty",
                                                srcdm.getItemValue(i,
            "tickuseqty"));
        //补填相关基本数据信息
        this.compbody.getDbmodel().setItemValue(row, "goodsid",
                                                srcdm.getItemValue(i,
            "goodsid"));
        this.compbody.getDbmodel().setItemValue(row, "goodscode",
                                                srcdm.getItemValue(i,
            "goodscode"));
        this.compbody.getDbmodel().setItemValue(row, "goodsname",
                                                srcdm.getItemValue(i,
            "goodsname"));
        this.compbody.getDbmodel().setItemValue(row,
                                                "goodsunitid",
                                                srcdm.getItemValue(i,
            "goodsunitid"));
        this.compbody.getDbmodel().setItemValue(row, "goodsunit",
                                                srcdm.getItemValue(i,
            "goodsunit"));
        this.compbody.getDbmodel().setItemValue(row,
                                                "goodsuseunit",
                                                srcdm.getItemValue(i,
            "goodsuseunit"));
        this.compbody.getDbmodel().setItemValue(row,
                                                "goodsuseunitid",
                                                srcdm.getItemValue(i,
            "goodsuseunitid"));
        this.compbody.getDbmodel().setItemValue(row,
                                                "converrate",
                                                srcdm.getItemValue(i,
            "converrate"));
        this.compbody.getDbmodel().setItemValue(row,
                                                "goodstype",
                                                srcdm.getItemValue(i,
            "goodstype"));
        this.compbody.getDbmodel().setItemValue(row,
                                                "goodsauxcode",
                                                srcdm.getItemValue(i,
            "goodsauxcode"));
        this.compbody.getDbmodel().setItemValue(row,
                                                "goodsauxname",
                                                srcdm.getItemValue(i,
            "goodsauxname"));
        //售价
        this.compbody.getDbmodel().setItemValue(row, "useprice",
                                                srcdm.getItemValue(i,
            "useprice"));

        //根据商品设置得到默认仓库，绑定仓库信息
        RemoteSelectHelper sh = new RemoteSelectHelper("pub_goods");
        sh.addparam("goodsid", srcdm.getItemValue(i, "goodsid"));
        String storeid = "";
        try {
          DBTableModel dm = sh.select(0, 1);
          if (dm != null && dm.getRowCount() > 0) {
            storeid = dm.getItemValue(0, "storeid");
            this.compbody.getDbmodel().setItemValue(row,
                                                    "storeid",
                                                    storeid);
          }
        }
        catch (Exception e) {
          this.logger.error(e.getMessage());
        }
        if (storeid != null && storeid.length() > 0) {
          sh = new RemoteSelectHelper("pub_store");
          sh.addparam("storeid", storeid);
          try {
            DBTableModel dm = sh.select(0, 1);
            if (dm != null && dm.getRowCount() > 0) {
              this.compbody.getDbmodel().setItemValue(row,
                                                      "storename",
                                                      dm.getItemValue(0,
                  "storename"));
            }
          }
          catch (Exception e) {
            this.logger.error(e.getMessage());
          }
        }
        //清空货位
        this.compbody.getDbmodel().setItemValue(row, "posid", "");
        this.compbody.getDbmodel().setItemValue(row, "posno", "");

        //补填生成记录类型
        this.compbody.getDbmodel().setItemValue(row,
                                                "sourcetable",
                                                "22");
        this.compbody.getDbmodel().setItemValue(row,
                                                "sourceid",
                                                srcdm.getItemValue(i,
            "condtlid"));
        //带入来源单据的业务员和部门
        if ("0".equals(param)||isappauth) {
          setHeadTailItemValues(0,"salerid",srcdm.getItemValue(i,"salerid"));
          setHeadTailItemValues(0,"salername",srcdm.getItemValue(i,"salername"));
          setHeadTailItemValues(0,"deptid",srcdm.getItemValue(i,"deptid"));
          setHeadTailItemValues(0,"deptname",srcdm.getItemValue(i,"deptname"));
        }
        //金额等相关数据
        this.onItemchangedAfter(this.compbody, row, "useprice",useprice);

      }
    }
    //更新主表记录状态及行号
    if (this.comphead.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED) {
      this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
    }
    //触发主表数据改变
    this.comphead.dataChanged(0);
    this.compbody.setRow(0);
    setLableInfo(0);
  }

  /**
   * Fills a type 4 return bill from picked lines of earlier consignment sales. It checks type "4",
   * that no body row has a status other than 1, and that a currency and customer are set. The
   * saler filter follows the same rule as onChoSacon, and after confirmation bindBackSrc replaces
   * the body.
   */
  private void onChoSell() {
      stopEdit();
      String billtypes = this.comphead.getDbmodel().getItemValue(0,"billtypes");
      if (!billtypes.equals("4")) {
        ErrorManager.showError("该单据类型不是委托退回，不能选择委托销售发货单！");
        return;
        }
      for (int i = 0; i < this.compbody.getRowcount(); i++) {
        int dbs = this.compbody.getDbmodel().getdbStatus(i);
        if (dbs != 1) {
          ErrorManager.showError("该单据已经存在保存的记录，不能再选择委托销售发货单！");
          return;
          }
        }
      String fmid=this.comphead.getDbmodel().getItemValue(0,"fmid");
      if (fmid == null || fmid.equals("")) {
        ErrorManager.showError("选择委托销售发货单前，请首先录入币别信息！");
        return;
      }
      String customid = this.comphead.getDbmodel().getItemValue(0, "customid");
      if (customid == null || customid.equals("")) {
        ErrorManager.showError("选择销售发货单前，请首先录入客户信息！");
        return;
      }
      String salerid="";
      if ("1".equals(param)&&!isappauth) {
          if (employeeid.length()>0) {
            salerid=employeeid;
          }else {
            salerid="0";//自己的公司里面肯定不会有这个ID
          }
      }
      Pagedefine page = Pagefactory.createPage(
          "销售管理.委托退回勾兑委托代销");
      SaEntSellTickBackDialog dlg = new SaEntSellTickBackDialog(page, true,
          customid, fmid,salerid);
      dlg.pack();
      dlg.setVisible(true);
      if (dlg.getDialogResult() != SaEntSellTickBackDialog.RESULT_AFFIRMED)
         return;
      DBTableModel srcdm = dlg.getSrcdm();
      this.bindBackSrc(srcdm);
      setHeadTickRead();
      }

/**
 * Works like bindConSrc, but also copies store, discount rate, tax rate, lot, batch, position and
 * cost from the source sale line. The link is source table "24" with the sale line id. Because
 * getPrice keeps the existing price for type 4, the copied sale price survives the useprice change
 * fired at the end of each row.
 */
private void bindBackSrc(DBTableModel srcdm){
      this.compbody.getDbmodel().clearAll();
      for (int i = 0; i < srcdm.getRowCount(); i++) {
        //检查该记录是否被选中
        String checkflag = srcdm.getItemValue(i, "checkflag");
        if (checkflag.equals("1")) {
          //追加数据表明细记录
          comphead.setItemvalue(0,"transportmode",srcdm.getItemValue(i,"transportmode"));
          int row = this.compbody.getRowcount();
          compbody.getDbmodel().appendRow();
          String useprice = srcdm.getItemValue(i, "useprice");
          String goodsuseqty = srcdm.getItemValue(i, "tickuseqty");
          String goodsuseunitid = srcdm.getItemValue(i, "goodsuseunitid");
          UnitDynLoad.converrateQty(this.compbody, row, goodsuseunitid,
                                    goodsuseqty,
                                    "goodsqty");
          this.compbody.getDbmodel().setItemValue(row,
                                                  "sellid",
                                                  this.comphead.getDbmodel().
                                                  getItemValue(0,
              "sellid"));
          this.compbody.getDbmodel().setItemValue(row,
                                                  "accountsetid",
                                                  TUserinfo.getCurrentoperator().
                                                  getAccountsetid());
          //填入相关的数量
          this.compbody.getDbmodel().setItemValue(row,
                                                  "goodsuseqty",
                                                  srcdm.getItemValue(i,"tickuseqty"));
          //补填相关基本数据信息
          this.compbody.getDbmodel().setItemValue(row, "goodsid",
                                                  srcdm.getItemValue(i,
              "goodsid"));
          this.compbody.getDbmodel().setItemValue(row, "goodscode",
                                                  srcdm.getItemValue(i,
              "goodscode"));
          this.compbody.getDbmodel().setItemValue(row, "goodsname",
                                                  srcdm.getItemValue(i,
              "goodsname"));
          this.compbody.getDbmodel().setItemValue(row,
                                                  "goodsunitid",
                                                  srcdm.getItemValue(i,
              "goodsunitid"));
          this.compbody.getDbmodel().setItemValue(row, "goodsunit",
                                                  srcdm.getItemValue(i,
              "goodsunit"));
          this.compbody.getDbmodel().setItemValue(row,
                                                  "goodsuseunit",
                                                  srcdm.getItemValue(i,
              "goodsuseunit"));
          this.compbody.getDbmodel().setItemValue(row,
                                                  "goodsuseunitid",
                                                  srcdm.getItemValue(i,
              "goodsuseunitid"));
          this.compbody.getDbmodel().setItemValue(row,
                                                  "converrate",
                                                  srcdm.getItemValue(i,
              "converrate"));
          this.compbody.getDbmodel().setItemValue(row,
                                                  "goodstype",
                                                  srcdm.getItemValue(i,
              "goodstype"));
          this.compbody.getDbmodel().setItemValue(row,
                                                  "goodsauxcode",
                                                  srcdm.getItemValue(i,
              "goodsauxcode"));
          this.compbody.getDbmodel().setItemValue(row,
                                                  "goodsauxname",
                                                  srcdm.getItemValue(i,
              "goodsauxname"));
          //售价
          this.compbody.getDbmodel().setItemValue(row, "useprice",
                                                  srcdm.getItemValue(i,"useprice"));
          //补仓库信息
          this.compbody.getDbmodel().setItemValue(row,"storeid", srcdm.getItemValue(i,
              "storeid"));
          this.compbody.getDbmodel().setItemValue(row,"storename", srcdm.getItemValue(i,
              "storename"));
          //补填生成记录类型
          this.compbody.getDbmodel().setItemValue(row,
                                                  "sourcetable",
                                                  "24");
          this.compbody.getDbmodel().setItemValue(row,
                                                  "sourceid",
                                                  srcdm.getItemValue(i,
              "selldtlid"));
          //补填折扣率
          this.compbody.getDbmodel().setItemValue(row,
                                                  "disrate",
                                                  srcdm.getItemValue(i,
              "disrate"));
          //补填税率
          this.compbody.getDbmodel().setItemValue(row,
                                                  "taxrate",
                                                  srcdm.getItemValue(i,
              "taxrate"));

          //批号，批次，货位同步
          this.compbody.getDbmodel().setItemValue(row,"lotid",srcdm.getItemValue(i,
              "lotid"));
          this.compbody.getDbmodel().setItemValue(row,"lotno",srcdm.getItemValue(i,
              "lotno"));
          this.compbody.getDbmodel().setItemValue(row,"batchid",srcdm.getItemValue(i,
              "batchid"));
          this.compbody.getDbmodel().setItemValue(row,"batchno",srcdm.getItemValue(i,
              "batchno"));
          this.compbody.getDbmodel().setItemValue(row,"posid",srcdm.getItemValue(i,
              "posid"));
          this.compbody.getDbmodel().setItemValue(row,"posno",srcdm.getItemValue(i,
          "posno"));

          //成本单价和成本金额同步
          this.compbody.getDbmodel().setItemValue(row,"costprice",srcdm.getItemValue(i,
          "costprice"));
          this.compbody.getDbmodel().setItemValue(row,"costmoney",srcdm.getItemValue(i,
          "costmoney"));

          //带入来源单据的业务员和部门
          if ("0".equals(param)||isappauth) {
            setHeadTailItemValues(0,"salerid",srcdm.getItemValue(i,"salerid"));
            setHeadTailItemValues(0,"salername",srcdm.getItemValue(i,"salername"));
            setHeadTailItemValues(0,"deptid",srcdm.getItemValue(i,"deptid"));
            setHeadTailItemValues(0,"deptname",srcdm.getItemValue(i,"deptname"));
          }
          //金额等相关数据
          this.onItemchangedAfter(this.compbody, row, "useprice",useprice);
        }
      }
      //更新主表记录状态及行号
      if (this.comphead.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED) {
        this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
      }
      //触发主表数据改变
      this.comphead.dataChanged();
      this.compbody.setRow(0);
      setLableInfo(0);
    }

  /**
   * Reset to true at the start of each save check and cleared by checkGift when it meets a
   * non-gift line. It is read only after the row loop in onCheckSaveDbmodel.
   */
  boolean isallgift=true;//是否全是赠品，如果全是的话，不给保存
  /**
   * When SA.02 is "1", an operator without the approval right must have a saler id on the bill.
   * Rows with an empty goodsid are skipped. Each remaining row runs the gift, batch, limit price
   * and auxiliary checks in that order, and the first failure stops the save. If no checked row is
   * a non-gift line and the body has rows, the save is refused, which includes a body made only of
   * lines without goods.
   */
  protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {
    //检查每个行是否允许保存

    if ("1".equals(param)) {
      String salerid=masterdm.getItemValue(0,"salerid");
      if (!isappauth&&salerid.equals("")) {
        ErrorManager.showError("请联系系统管理员，在职员管理功能维护您本人与系统中职员的关系");
        return -1;
      }
    }

    isallgift=true;
    int rows = dtldm.getRowCount();
    for (int i = 0; i < rows; i++) {
      String goodsid = dtldm.getItemValue(i, "goodsid");
      if(goodsid.length()==0) continue;
      //检查是否选择了赠品，而且赠品单价不为零的情况，不允许保存
      if (this.checkGift(i, dtldm) == -1)return -1;
      //检查是否选择了个别计价商品，如果是的话，批次信息就不能为空
      if (this.checkBatch(i, dtldm) == -1)return -1;
      //检查商品的单价是否低于参数设置的最低限价
      if (this.checkLimitPrice(i, dtldm) == -1)return -1;
      this.checkSaved();
      //检查商品的辅助属性是否选择
      if(this.checkGoodsaux(i, dtldm)==-1)return -1;
    }
    if (isallgift && rows!=0) {
      ErrorManager.showError("明细不能全是赠品");
      return -1;
    }
    return super.onCheckSaveDbmodel(masterdm, dtldm);
  }
//检查商品辅助属性
  private int checkGoodsaux(int i, DBTableModel dtldm) {
    String goodsid=dtldm.getItemValue(i, "goodsid");
    if (goodsid==null||goodsid.equals("")) {
      return 0;
    }
    String goodsname = dtldm.getItemValue(i, "goodsname");
    //如果商品指定了辅助属性，而该记录没有选择辅助属性，则提示请选择辅助属性
    if (GoodsManger.isGoodsAuxed(goodsid)) {
      String goodsauxname=dtldm.getItemValue(i, "goodsauxname");
      if (goodsauxname==null||goodsauxname.equals("")) {
        CMessageDialog.errorMessage("提示",
            "货品" + goodsname + "指定了辅助属性，请选择辅助属性");
        return -1;
      }
    }
    return 0;
  }

/**
 * Returns true as soon as any body row has a status other than 1, using the same status test as
 * the pick methods.
 */
private boolean checkSaved(){
  for (int i = 0; i < this.compbody.getRowcount(); i++) {
    int dbstatus =this.compbody.getDbmodel().getdbStatus(i);
    if (dbstatus != 1) {
      return true;
    }
  }
  return false;
}

  /**
   * The copy keeps the original's data but not its approver and approval date.
   */
  protected void onCopyAfter() {
    super.onCopyAfter();
    setHeadTailItemValues(0, "appmanid",
                          "");
    setHeadTailItemValues(0, "appmanname",
                          "");
    setHeadTailItemValues(0, "appdate",
                          "");
  }
  /**
   * Follow-on quantities, amounts and source links in these columns stay with the original bill
   * when it is copied.
   */
  protected String getBodyNotCopyCols(){
    return "NEGINVSELLFLAG,STORAGEQTY,SOURCENUM,ORDERSQTY,ORDERMONEY,CURORDERMONEY,BACKUSEQTY,SOURCEDOCNUM,SOURCEID,SOURCETABLE,BACKQTY";
  }

  /**
   * Adding "" turns a null status into the text "null", so a bill without a status is refused like
   * any status other than "0".
   */
  protected int onDeleteHeadBefore() {
    String usestatus = this.comphead.getDbmodel().getItemValue(0,
        "usestatus");
    if (!(usestatus + "").equals("0")) {
      ErrorManager.showError("该单据不是临时状态，无法删除！");
      return -1;
    }
    return super.onDeleteHeadBefore();
  }
  /**
   * When the body row changes, the stock label is refreshed and the currency and bill type are
   * locked while the head total is above zero. A zero or negative total unlocks them.
   */
  protected int onBodyRowchangedAfter(ISppaneComponent eventcomp, int orirow,
                                         int row) {
    if (eventcomp.equals(compbody)) {
      setLableInfo(row);
      String total = this.comphead.getDbmodel().getItemValue(0,"total");
      if (DecimalHelper.comparaDecimal(total, "0") > 0) {
        this.comphead.getDbmodel().getDBColumnDisplayInfo("fmid")
            .setReadonly(true);
        this.comphead.getDbmodel().getDBColumnDisplayInfo("billtypes")
        .setReadonly(true);
      }
      else {
        this.comphead.getDbmodel().getDBColumnDisplayInfo("fmid").
            setReadonly(false);
        this.comphead.getDbmodel().getDBColumnDisplayInfo("billtypes")
        .setReadonly(false);
      }
      this.comphead.dataChanged();
    }
    return super.onBodyRowchangedAfter(eventcomp,orirow,row);
  }
  /**
   * Returning true asks the base class for the business label that getJlb returns and setLableInfo
   * fills.
   */
  protected boolean isAddBusiLable(){
    return true;
  }
  /**
   * Clears the label, and for a valid row shows the stock text GoodsManger builds from the row's
   * goods, auxiliary attribute, store, lot, batch and position.
   */
  private void setLableInfo(int row) {
    getJlb().setText("");
    if (row < 0)
      return;
    String goodsid = this.compbody.getItemvalue(row, "goodsid");
    String goodsname = this.compbody.getItemvalue(row, "goodsname");
    String goodstype = this.compbody.getItemvalue(row, "goodstype");
    String goodsauxcode = this.compbody.getItemvalue(row, "goodsauxcode");
    String goodsauxname = this.compbody.getItemvalue(row, "goodsauxname");
    String storeid = this.compbody.getItemvalue(row, "storeid");
    String storename = this.compbody.getItemvalue(row, "storename");
    String lotid=this.compbody.getItemvalue(row,"lotid");
    String lotno=this.compbody.getItemvalue(row,"lotno");
    String batchid=this.compbody.getItemvalue(row,"batchid");
    String batchno=this.compbody.getItemvalue(row,"batchno");
    String posid=this.compbody.getItemvalue(row,"posid");
    String posno=this.compbody.getItemvalue(row,"posno");
    String info = GoodsManger.getStockQty(goodsid, goodsname, "", goodstype,
                                          goodsauxname, storeid, storename,
                                          goodsauxcode,lotid,lotno,batchid,batchno,posid,posno);
    getJlb().setText(info);
  }
  protected String getMasterDeleteCommand() {
    return "SA:委托销售总单删除处理";
  }
  /**
   * Falls back to the operator's date when the head has no business date, and returns null when
   * the date maps to no period.
   */
  protected TAccyearmonthInfo getAccyearMonth() {
    String busidate = this.comphead.getDbmodel().getItemValue(0, "busidate");
    if(busidate==null||busidate.length()==0){
      busidate=TUserinfo.getCurrentoperator().getOperatedate();
    }
    return BusidateToAcc.getAccYearMonth(busidate);
  }
  /**
   * After a line is deleted, both head totals are summed again from the remaining rows at 2
   * decimals. curtotal here adds the rows' curmoney instead of multiplying by the exchange rate.
   */
  protected int onDeleteBodyAfter(ISppaneComponent eventcomp){
      //更新合计金额
      String total="";
      String curtotal="";
      for (int i = 0; i < compbody.getRowcount(); i++) {
         String smoney=compbody.getDbmodel().getItemValue(i,"money");
         String cursmoney=compbody.getDbmodel().getItemValue(i,"curmoney");
         total=DecimalHelper.add(total,smoney,2);
         curtotal=DecimalHelper.add(curtotal,cursmoney,2);
       }
       setHeadTailItemValues(0,"total",total);
       setHeadTailItemValues(0,"curtotal",curtotal);
       cardDataChanged();
       return super.onDeleteBodyAfter(eventcomp);
     }
  /**
   * A gift line must not have a positive price or tax rate. Any other line marks the bill as not
   * all gifts, needs a price above zero, and must sit in a store of type "1". A null store type
   * from StoreManager lets the store check pass.
   */
  private int checkGift(int row,DBTableModel ddm) {
    String giftflag = ddm.getItemValue(row, "giftflag");
    String useprice = ddm.getItemValue(row, "useprice");
    String taxrate = ddm.getItemValue(row, "taxrate");
    String goodsname = ddm.getItemValue(row, "goodsname");
    String storeid=ddm.getItemValue(row,"storeid");
    if ("1".equals(giftflag)) {
      if (DecimalHelper.comparaDecimal(useprice, "0") > 0) {
        ErrorManager.showError("货品" + goodsname + "是赠品，单价为零");
        return -1;
      }
      if (DecimalHelper.comparaDecimal(taxrate, "0") > 0) {
        ErrorManager.showError("货品" + goodsname + "是赠品，税率为零");
        return -1;
      }
    }else {
      isallgift=false;
      if (DecimalHelper.comparaDecimal(useprice, "0") <= 0) {
        ErrorManager.showError("货品" + goodsname + "的单价不能为空、零或负数");
        return -1;
      }
      String storetype=StoreManager.getStoreType(storeid);
      if (storetype!=null&&!"1".equals(storetype)) {
        ErrorManager.showError("货品"+goodsname+"不是赠品，不能选择虚仓");
        return -1;
      }
    }
    return 0;
  }
//检查商品的批次是否选择
  private int checkBatch(int row,DBTableModel ddm) {
    String goodsid = ddm.getItemValue(row, "goodsid");
    String accmode = GoodsManger.getAccmode(goodsid);
    //个别计价
    if ("4".equals(accmode)) {
      String batchid = ddm.getItemValue(row, "batchid");
      String goodsname = ddm.getItemValue(row, "goodsname");
      if (batchid == null || batchid.equals("")) {
        ErrorManager.showError("货品" + goodsname + "是个别计价的，请选择批次");
        return -1;
      }
    }
    return 0;
  }
  /**
   * The local param holds SA.05 and hides the SA.02 field inside this method. Gift lines and SA.05
   * "0" skip the check. The unit price is the converted amount over the main-unit quantity, for
   * example 100.00 / 8 = 12.50. Against a limit of 13, mode "1" asks the user to confirm and mode
   * "2" blocks with the limit shown. A limit of 0 means no limit is set.
   */
  private int checkLimitPrice(int row,DBTableModel ddm){
    String param=SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).
    getSysParam("SA.05");
    String goodsname = ddm.getItemValue(row, "goodsname");
    String goodsid = ddm.getItemValue(row, "goodsid");
    String goodsqty = ddm.getItemValue(row, "goodsqty");
    String curmoney=ddm.getItemValue(row,"curmoney");
    String giftflag=ddm.getItemValue(row,"giftflag");
    if ("1".equals(giftflag)) {
      return 0;
    }
    if (param.equals("0")) return 0;
    String curprice="";
    //检查金额
    if (DecimalHelper.comparaDecimal(goodsqty,"0") == 0) {
      curprice = "0";
    }else {
      curprice = DecimalHelper.divide(curmoney, goodsqty, 2);
    }
    if(curprice.equals("0")){
       int r = JOptionPane.showConfirmDialog(null,
                                             " 货品：" + goodsname +
                                             "的单价为零，是否继续？");
       if (r != JOptionPane.YES_OPTION) {
         return -1;
       }
    }

    String price = PriceHelper.getSaLimitPrice(goodsid);
    if (DecimalHelper.comparaDecimal(price,"0") != 0&&DecimalHelper.comparaDecimal(price,curprice)>0) {
       if ("1".equals(param)) {
         int r = JOptionPane.showConfirmDialog(null,
             "提示:货品:" + goodsname + "的单价低于最低限价，是否继续？");
          if (r != JOptionPane.YES_OPTION){
             return -1;
          }
       }
       if (param.equals("2")) {
         CMessageDialog.errorMessage("提示",
                 "货品:" + goodsname +
                "的单价低于最低限价，其最低限价为"+price);
            return -1;
         }
       }
        return 0;
  }
  /**
   * Column name returned to the base class as the head's read column.
   */
  protected String getMasterReadcol() {
    return "billtypes";
  }
  /**
   * Column names returned to the base class as its limit columns.
   */
  protected String getLimitCol(){
      return "goodsname,goodsauxname";
    }
  /**
   * The body component is the one the base class recalculates over.
   */
  protected Compbase getCalcComp(){
      return this.compbody;
   }

  /**
   * Changes in these body columns are the ones named to the base class for calculation.
   */
  protected String getCalculateCols(){
      return "goodsuseqty,useprice,taxmoney";
  }
//  重载编辑前方法，批号，批次，辅助属性在没有维护的情况下不允许编辑
  protected int onBeforeTableEdit(int row,String colname){
    String goodsid=this.compbody.getItemvalue(row,"goodsid");
    if (colname.equals("lotno")) {
      String islot=GoodsManger.getGoodsColValue(goodsid,"islot");
      if ("0".equals(islot)) return -1;
    }else if (colname.equals("batchno")) {
      String billtypes=comphead.getItemvalue(0,"billtypes");
      if ("4".equals(billtypes)) {
        return -1;
      }
      String isbatch=GoodsManger.getGoodsColValue(goodsid,"isbatch");
      if ("0".equals(isbatch)) return -1;
    }
    if (colname.equals("goodsauxname")) {
      if(!GoodsManger.isGoodsAuxed(goodsid)) return -1;
    }
    return super.onBeforeTableEdit(row,colname);
  }
  /**
   * 勾兑字段
   * @return
   */
  protected String getTickLimitCol() {
    //委托代销的goodscode记录商品有多个时勾兑的时候通过goodsid不能唯一的卡住记录
    return "goodscode,batchno";
  }
}
