/*
 * Voucher summary query component: it builds a condition form, checks that a date range was
 * entered, and shows the queried summary in a split table whose right-hand amount columns follow
 * the chosen currency. The base class receives the query response, and setResultDatamodel then
 * creates a VoubookEditor. rebuildData and reCalcData pass the condition row to that editor and
 * bind its result into accountdbmodel, so both do nothing until a query has returned. switchColumn
 * rebuilds the right-hand model whenever the currency changes, and the print command arrives as an
 * event routed to ZzPrint.
 */
package com.callebex.tfn.gl.client.book.voucherledger;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.gl.client.book.bookprint.ZzPrint;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * <p>Description: 凭证汇总表查询</p>
 */
public class VoubookComp extends BookBaseComp{
  Category logger = Category.getInstance(VoubookComp.class);
  /**
   * Sets the name, type and description before initComp runs, and fills the command map last;
   * field initializers run before this body, so cmdmap already exists when loadcmdmap is called.
   */
  public VoubookComp() {
    this.compname=COMPNAME;
    this.comptype="表格";
    this.compdesc="凭证汇总表查询";
    this.initComp();
    loadcmdmap();
  }
  //  创建凭证汇总表元件
  public static VoubookComp createComp(){
    VoubookComp comp = new VoubookComp();
    return comp;
  }

  //  组件名称
  public static final String COMPNAME="总账.账簿.凭证汇总表元件";

  /**
   * Stays null until the first query response arrives in setResultDatamodel, and is replaced after
   * every later query.
   */
  VoubookEditor editor = null;




  protected void createTable() {
    // The table wraps whatever accountdbmodel holds at this moment.
    accounttable = new VoubookTable(accountdbmodel);
  }
  protected void createDbmodel() {
    accountdbmodel = new VoubookDBModel();

  }

  /**
   * 查询命令名称
   * @return String
   */
  protected String queryCommand() {

    return "GL:查询凭证汇总表";
  }


  /**
   * form2dbmodel comes first so that values typed into the form are read. Returns -1 after showing
   * an error if either date is null, empty or "0000-00-00", otherwise 0; an empty start date fails
   * before the end date is checked.
   */
  protected int checkcond(){
    //  刷新对象
    inputcondpane.form2dbmodel();
    String scredate = inputcondpane.getDbmodel().getItemValue(0,"scredate");
    if(scredate==null||scredate.length()==0||scredate.equals("0000-00-00")){
      ErrorManager.showError("请输入日期范围后再进行查询!");
      return -1;
    }
    String ecredate = inputcondpane.getDbmodel().getItemValue(0,"ecredate");
    if(ecredate==null||ecredate.length()==0||ecredate.equals("0000-00-00")){
      ErrorManager.showError("请输入日期范围后再进行查询!");
      return -1;
    }
    return 0;
  }
  protected void switchColumn(){
    // Ends any cell edit still open so the currency just picked reaches the form before
    // form2dbmodel copies it into the condition row.
    inputcondpane.stopEdit();
    inputcondpane.form2dbmodel();
    //  切换时清除数据
    accountdbmodel.clearAll();
    accounttable.getLeftdbmodel().clearAll();
    accounttable.getRightdbmodel().clearAll();
    String fmid = inputcondpane.getDbmodel().getItemValue(0,"fmid");
    if(fmid==null||fmid.length()==0){
      // With no currency chosen, the id from getAll_fmid is used, so every currency's columns are
      // built.
      fmid = fmmgr.getAll_fmid();
    }
    VoubookTable ztable = (VoubookTable)accounttable;
    DBTableModel newdm = ztable.createDyndbmodel(fmmgr,fmid);
    //  绑定数据和表格列
    newdm.bindMemds(accountdbmodel);
    // The new right model is bound to accountdbmodel's data and set as read-only; the old dynamic
    // columns are then removed and the merged column end is reset for fmid.
    accounttable.setRightdbmodel(newdm);
    accounttable.getRighttable().setModel(newdm);
    accounttable.getRighttable().resetEditprop();
    accounttable.getRighttable().setReadonly(true);
    //  调整动态表格列
    ztable.removeDyntablecolumn();
    ztable.setBookMergeendcol(fmid,fmmgr);
  }

  protected void rebuildData(){


    //  构建账簿数据结构
    if(editor==null)return;
    editor.onBuildBookDataModel(inputcondpane.getDbmodel());
  }
  protected void reCalcData(){
    if(editor==null)return;
    //  根据条件构建账簿数据
    DBTableModel dm = editor.onBuildBookData(inputcondpane.getDbmodel());
    // Clearing before binding replaces the old rows rather than adding to them; the left and right
    // tables are resized after the UI refresh.
    accountdbmodel.clearAll();
    accountdbmodel.bindMemds(dm);
    //  刷新UI
    accounttable.dbmodelChanged();
    accounttable.getLefttable().autoSize();
    accounttable.getRighttable().autoSize();
  }


  /**
   * 凭证汇总表的条件数据对象
   */
  protected DBTableModel createCondDbmodel(){
    // The condition model has one row, and checkcond, onPage and condValueChanged read and write
    // its row 0 by column name. Both level combos list 1 to accountstage, so "4" gives the items
    // 1, 2, 3 and 4; a non-numeric accountstage makes parseInt throw.
    Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
    cols.add(col);

    col = new DBColumnDisplayInfo("scredate", "date", "开始日期");
    cols.add(col);
    col = new DBColumnDisplayInfo("ecredate", "date", "结束日期");
    cols.add(col);

    col = new DBColumnDisplayInfo("saccountlevel", "number", "科目级次");
    // 增加下拉选择
    col.setEditcomptype("combobox");
    for (int i = 1; i <= Integer.parseInt(accountstage); i++)
    {
      col.addComboxBoxItem(i + "", i + "");
    }
    cols.add(col);

    col = new DBColumnDisplayInfo("eaccountlevel", "varchar", "至");
    col.setEditcomptype("combobox");
    for (int i = 1; i <= Integer.parseInt(accountstage); i++)
    {
      col.addComboxBoxItem(i + "", i + "");
    }
    cols.add(col);

    col = new DBColumnDisplayInfo("fmid", "number", "币    别");
    col.setEditcomptype("combobox");
    // The currency combo stores each fmid and shows its fmname, both taken from the currency
    // dropdown model.
    DBTableModel dm = fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_DEF);
    for (int i = 0; i < dm.getRowCount(); i++) {
      col.addComboxBoxItem(dm.getItemValue(i, "fmid"), dm.getItemValue(i, "fmname"));
    }
    cols.add(col);
    //    增加未记账凭证处理
    col = new DBColumnDisplayInfo("cbunrec","number","含未记账");
    col.setEditcomptype("checkbox");
    cols.add(col);
    col = new DBColumnDisplayInfo("saccyear","number","期间范围");
    cols.add(col);
    col = new DBColumnDisplayInfo("saccmonth","number","起始月");
    cols.add(col);
    col = new DBColumnDisplayInfo("eaccyear","varchar","至");
    cols.add(col);
    col = new DBColumnDisplayInfo("eaccmonth","number","结束月");
    cols.add(col);
    col = new DBColumnDisplayInfo("vouchertypeid","number","凭证字");
    col.setEditcomptype("combobox");
    // Voucher types are loaded by SQL limited to the current account set.
    col.setSqlDdl("select vouchertypeid,vouchertypename from t_gl_vouchertype where accountsetid = " +
                          getAccountsetid(), "vouchertypeid", "vouchertypename");

    cols.add(col);
    col = new DBColumnDisplayInfo("svoucherno","number","凭证号");
    cols.add(col);
    col = new DBColumnDisplayInfo("evoucherno","number","至");
    cols.add(col);
    return new DBTableModel(cols);
  }

  protected void initAccountsetInfo(){
  }
  //    当查询条件月份切换时
  protected void onChangedMonthCombox(String accyear, String column) {
  }

  protected int onPage() {
    // Both dates start at the operation date, and the voucher number fields stay locked until a
    // voucher type is chosen.
    inputcondpane.getDbmodel().setItemValue(0,"scredate",getOperatedate());
    inputcondpane.getDbmodel().setItemValue(0,"ecredate",getOperatedate());
    //    调整凭证号控件的状态
    inputcondpane.getDbmodel().getDBColumnDisplayInfo("svoucherno").setReadonly(true);
    inputcondpane.getDbmodel().getDBColumnDisplayInfo("evoucherno").setReadonly(true);
    return super.onPage();
  }
  //    条件数据显示变化
  protected void condValueChanged(String colname,String value) {
    if(colname.equals("vouchertypeid")){
      if(value==null||value.length()==0){
        inputcondpane.form2dbmodel();
        inputcondpane.getDbmodel().getDBColumnDisplayInfo("svoucherno").setReadonly(true);
        inputcondpane.getDbmodel().getDBColumnDisplayInfo("evoucherno").setReadonly(true);
        inputcondpane.getDbmodel().setItemValue(0,"svoucherno","");
        inputcondpane.getDbmodel().setItemValue(0,"evoucherno","");
        inputcondpane.dbmodel2form();
      }else{
        inputcondpane.getDbmodel().getDBColumnDisplayInfo("svoucherno").setReadonly(false);
        inputcondpane.getDbmodel().getDBColumnDisplayInfo("evoucherno").setReadonly(false);
      }
      return;
    }else if(colname.equals("scredate")){
      inputcondpane.form2dbmodel();
      inputcondpane.getDbmodel().setItemValue(0,"ecredate",value);
      inputcondpane.dbmodel2form();
      return;
    }else if(colname.equals("svoucherno")){
      inputcondpane.form2dbmodel();
      inputcondpane.getDbmodel().setItemValue(0,"evoucherno",value);
      inputcondpane.dbmodel2form();
    }
    super.condValueChanged(colname,value);
  }
  //    查询后设置汇总表数据
  protected void setResultDatamodel(ServerResponse resp) {
    // The editor is built only after the base class has handled the response.
    super.setResultDatamodel(resp);
    //  初始化数据编辑器
    editor = new VoubookEditor(this.getBookObject());
  }

  //  命令映射
  protected HashMap<String,String> cmdmap = new HashMap<String,String>();
  protected void loadcmdmap(){
    // Only the print command is registered, with an empty value.
    cmdmap.clear();
    cmdmap.put("账簿打印","");
  }

  public HashMap<String,String> getHanldeMap(){
    return cmdmap;
  }

  public int onEventHandle(CompEventDefine event){
    String eventname = event.getEventname();
    // A "send request" event always returns 0, whether or not the key names the print command; all
    // other events go to the base class.
    if(eventname.equals("命令:发送请求")){
      //    接受请求,根据事件名称定位方法
      String key = event.getParamvalue("事件名");
      if(key.equals("账簿打印")){
        // 打印操作
        setWaitcursor();
        // The wait cursor covers the printing of the current summary rows together with the
        // condition row.
        ZzPrint print = new ZzPrint();
        print.bookprint(this, accountdbmodel,inputcondpane.getDbmodel());
        setDefaultcursor();
        return 0;
      }
      return 0;
    }else{
      return super.onEventHandle(event);
    }
  }

  /**
   * Same component as createComp, returned as the Compbase type.
   */
  public static Compbase createComp_2(){
    return createComp();
  }

}
