/*
 * Coordinates three page components for account budgets: a query form, a yearly budget table and a
 * monthly budget table. It reacts to page, row-change and edit events and to add, delete, save and
 * auto-build commands. installMethod resolves the components from parameter values and subscribes
 * this object, after which onCompevent routes each event by name and source to a handler. The
 * query form's values select the yearly rows, selecting a yearly row loads its months, and saving
 * sends the changed yearly and monthly rows together in one request. Unsaved monthly edits block
 * adding rows, switching rows and changing the query's fmid, and the info object read at page init
 * supplies the account context for server calls.
 */
package com.callebex.tfn.gl.client.budget;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.listener.CellValueHovSetListener;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class BudgetMethod extends CompmethodDefine {

  Category logger = Category.getInstance(BudgetMethod.class);

  /**
   * 方法名称
   */
  public static final String methodname = "总账:科目预算专属方法";

  /**
   * 描述
   */
  public static final String desc = "科目预算相关逻辑处理";

  /**
   * 参数定义
   */
  public static final String param_comp1 = "查询元件";
  /**
   * The three parameter names serve both as labels for the component pickers and as keys for the
   * component names read back in installMethod.
   */
  public static final String param_comp2 = "年预算元件";
  public static final String param_comp3 = "月预算元件";

  /**
   * 本方法关联的元件
   */
  private QBudgetComp qcomp;
  /**
   * Set only by installMethod and read by every handler, including the source comparisons in
   * onCompevent.
   */
  private YBudgetComp ycomp;
  private MBudgetComp mcomp;

  /**
   * Registers one component-name parameter per role, in query, yearly, monthly order.
   */
  public BudgetMethod() {
    super(methodname);

    addParam(new CompnameParam(param_comp1));
    addParam(new CompnameParam(param_comp2));
    addParam(new CompnameParam(param_comp3));

  }

  @Override
  public String getDesc() {
    return desc;
  }

  @Override
  public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener,
                             String paramname) {

    // Each of the three parameters gets a component picker; any other parameter name yields null,
    // meaning no editor for it.
    if (paramname.equals(param_comp1) ||
        paramname.equals(param_comp2) ||
        paramname.equals(param_comp3)) {
      SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
          getParam(paramname), null);
      return pane;
    }
    return null;
  }

  /**
   * 安装本方法到管理器中，并安装事件监听与命令方法
   * @param compmgr ISpCompmanager
   * @return int
   */
  @Override
  public int installMethod(ISpCompmanager compmgr) {
    // 必须先安装，主要用于将本方法关联到管理器上，使管理器能找得到父组件
    super.installMethod(compmgr);

    /**
     * 在相关元件全部确定完成后，可以进行逻辑准备了
     */

    //首先，以查询元件记录位置，以便以后引用
    qcomp = (QBudgetComp) compmgr.getComp(getParamvalue(param_comp1));
    // A missing component stops installation with -1, leaving any components already added via
    // addRelatecomp related and no listeners or commands installed; a component of another class
    // makes the cast throw ClassCastException instead.
    if (qcomp == null) {
      logger.error("找不到元件" + param_comp1);
      return -1;
    }
    addRelatecomp(qcomp);

    //然后获取年预算元件引用
    ycomp = (YBudgetComp) compmgr.getComp(getParamvalue(param_comp2));
    if (ycomp == null) {
      logger.error("找不到元件" + param_comp2);
      return -1;
    }
    addRelatecomp(ycomp);

    //然后获取月预算元件引用
    mcomp = (MBudgetComp) compmgr.getComp(getParamvalue(param_comp3));
    if (mcomp == null) {
      logger.error("找不到元件" + param_comp3);
      return -1;
    }
    addRelatecomp(mcomp);

    //逻辑准备，开始安装事件监听器
    compmgr.installCompeventListener("页面初始化后", "", this); //页面加载完成事件
    // Add-before and row-change events are subscribed only for the yearly table, while 数据项已修改后 is
    // subscribed for both the query form and the monthly table, so onCompevent must compare the
    // source component to tell them apart.
    compmgr.installCompeventListener("命令:新增记录前", ycomp.getCompname(), this); //新增前事件
    compmgr.installCompeventListener("当前行变化前", ycomp.getCompname(), this); //行切换前
    compmgr.installCompeventListener("当前行变化后", ycomp.getCompname(), this); //行切换后
    compmgr.installCompeventListener("数据项已修改后", qcomp.getCompname(),this); //查询元件数据项已修改后
    compmgr.installCompeventListener("数据项已修改后", mcomp.getCompname(),this); //月预算数据项已修改后
    compmgr.installCompeventListener("命令:发送请求", "", this); //自动编制事件

    //安装命令方法
    compmgr.registryCommandmethod("命令:新增记录", this); //添加事件
    compmgr.registryCommandmethod("命令:删除记录", this); //删除事件
    compmgr.registryCommandmethod("命令:保存", this); //保存事件

    //处理完成，返回正常
    return 0;
  }

  /**
   * 元件事件响应
   * 同一方法可以接收多个不同的事件，本函数中用eventname区分事件名称
   */
  BudgetInfo info = null;
  /**
   * Branches are tested in order and the first match wins; names tied to a component also compare
   * eventcomp, so 数据项已修改后 goes to onFMItem from the query form and to onEditItem from the monthly
   * table, and unmatched events return 0.
   */
  @Override
  public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
    String eventname = event.getEventname();
    if (eventname.equals("页面初始化后")) { //页面加载完成后事件
      return onAfterPage();
    }
    else if (eventname.equals("命令:新增记录")) { //命令：新增
      return onAddBudget();
    }
    else if (eventcomp.equals(ycomp) && eventname.equals("命令:新增记录前")) { //添加前事件
      return onBeforeAddBudget(event);
    }
    else if (eventcomp.equals(ycomp) && eventname.equals("当前行变化前")) { //行切换前事件
      return onBeforeRowchange(event);
    }
    else if (eventcomp.equals(ycomp) && eventname.equals("当前行变化后")) { //行切换后事件
      return onAfterRowchange(event);
    }
    else if (eventname.equals("命令:删除记录")) { //命令：删除
      return onDeleteBudget();
    }
    else if (eventname.equals("命令:保存")) { //命令：保存
      return onSaveBudget();
    }
    else if (eventcomp.equals(qcomp) && eventname.equals("数据项已修改后")) { //查询元件数据项已修改后
      return onFMItem(event);
    }
    else if (eventcomp.equals(mcomp) && eventname.equals("数据项已修改后")) { //月预算数据项已修改后
      return onEditItem();
    }
    else if (eventname.equals("命令:发送请求")) { //命令：自动编制科目预算
      return onAutoBudget();
    }

    return 0;
  }

  /**
   * 页面完成加载后事件
   * @return int
   */
  private int onAfterPage() {

    // info is null until this event runs; onAutoBudget and calcLastBudget read account set, year,
    // fmid and account from it.
    info = ycomp.getInfo();
    qcomp.onAfterPage(info);
    // Installs the cell handler that fetches last-year figures when a yearly cell changes; the
    // initial query that follows fills the yearly table and selects row 0.
    ycomp.onAfterPage(new MTableCellhandler());

    //自动完成一次查询
    onQueryYBudget();
    return 0;
  }

  /**
   * 添加预算记录事件
   * @return int
   */
  private int onAddBudget() {
    // A nonzero result from the permission check cancels the add before any record is created.
    if (AuthConstant.isActionAble(AuthConstant.button_addyssz) != 0) {
          return -1;
        }
    int r = ycomp.newRecord();
    if(r != 0) {
      return r;
    }
    // The new record is the current row, so its ybudgetid is read from there and handed to the
    // monthly component.
    int mr = ycomp.getRow();
    ycomp.onAfterAdd(mr);
    String ybudgetid = ycomp.getItemvalue(mr, "ybudgetid");
    mcomp.onAdd(ybudgetid);
    return 0;
  }

  /**
   * 添加预算记录前事件
   * @param event CompEventDefine
   * @return int
   */
  private int onBeforeAddBudget(CompEventDefine event) {

    /**
     * 新增前要检查是否存在未保存的记录
     */
    int r = onCheckAdd();
    // Any nonzero code, here -1 when the monthly table has unsaved edits, is passed back as the
    // event result.
    if (r != 0) {
      return r;
    }

    return 0;
  }

  /**
   * 年预算记录切换前事件
   * @param event CompEventDefine
   * @return int
   */
  private int onBeforeRowchange(CompEventDefine event) {

    /**
     * 切换前要检查是否存在未保存的记录
     */
    int r = onCheckRowchange();
    if (r != 0) {
      return r;
    }

    return 0;
  }

  /**
   * 年预算记录切换后事件 --> 切换年预算，查询月预算
   * @return int
   */
  private int onAfterRowchange(CompEventDefine event) {

    // The 行 parameter carries the new row index as text; a non-numeric value makes parseInt throw,
    // and a negative index means no current row, so no months are loaded.
    String _mr = event.getParamvalue("行");
    int mr = Integer.parseInt(_mr);
    if (mr < 0) {
      return -1;
    }
    onQueryMBudget(mr);
    return 0;
  }

  /**
   * 删除预算记录事件
   * @return int
   */
  private int onDeleteBudget() {

    //确保最后一次编辑内容反应到表格组件中
    ycomp.stopEdit();
    
    if (AuthConstant.isActionAble(AuthConstant.button_delete) != 0) {
          return -1;
        }
    
    int delrow = ycomp.getRow();
    if (delrow < 0) { //没有当前行
      return  -1;
    }

    String msg = "第" + String.valueOf(delrow + 1) + "行记录将被删除，不可恢复，确认要删除吗？";
    if(!YesnoDialog.yesno("确认删除", msg)) {
      return  -1;
    }

    // A row already stored is only marked deleted, together with every monthly row, and saved at
    // once so both deletions reach the server; a new row was never sent, so it is dropped locally
    // and the monthly rows cleared.
    if (ycomp.getDbmodel().getdbStatus(delrow) != DBTableModel.STATUS_NEW) {
      ycomp.getDbmodel().setdbStatus(delrow, DBTableModel.STATUS_DELETED);

      /**
       * 年预算已存库的情况下，删除月预算
       */
      for (int i = 0; i < mcomp.getDbmodel().getRowCount(); i++) {
        mcomp.getDbmodel().setdbStatus(i, DBTableModel.STATUS_DELETED);
      }

      //立即保存
      int ret = onSaveBudget();
      if(ret != 0) {
        return ret;
      }
    }
    else {

      //直接删除
      ycomp.getDbmodel().removeRow(delrow);
      mcomp.getDbmodel().clearAll();
      mcomp.dataChanged();
    }

    //调整当前行
    if(ycomp.getRowcount() == 0) { //表格中已经无记录了
      return 0; //最小处理动作已完成
    }
    // The current row lands on the last remaining record: deleting new row 2 of 5 leaves 4 rows,
    // delrow becomes 1, which is below 3 and is moved to 3; deleting row 0 gives -1, also moved to
    // the last row.
    delrow--;
    if(delrow < ycomp.getRowcount() - 1) { //删除的不是最后一行
      delrow = ycomp.getRowcount() - 1; //调整当前行到最后一行
    }
    ycomp.dataChanged();
    ycomp.setRow(delrow);

    return 0;
  }

  /**
   * 保存预算事件
   * @return int
   */
  private int onSaveBudget() {

    //确保最后一次编辑内容反应到元件中
    ycomp.stopEdit();
    // Both tables commit pending cell edits first, so validation and the extraction of changed
    // rows see what the user typed.
    mcomp.stopEdit();

    //首先检查逻辑合法性
    int r = onCheckData();
    // onCheckData rejects duplicate accounting-item combinations across all yearly rows.
    if(r < 0) {
      return r;
    }

    //如果没有任何变化，不需要保存，所以退出
    int mr = ycomp.getRow();
    // With neither table modified, -1 means nothing was sent; no message is shown.
    if (!ycomp.isModified() && !mcomp.isModified()) {
      return  -1;
    }

    //取出变化记录，准备上传服务器
    DBTableModel mdm = ycomp.getDbmodel().getModifiedData();
    mdm.setItemValue(0, "fmid", qcomp.getItemvalue(0, "fmid")); //不可修改，所以强制写回
    // onSaveCheck inspects only row 0 of the changed data, so required accounting items are
    // enforced on the first changed yearly row, and a deleted first row skips the check.
    r = onSaveCheck(mdm);  //首先检查逻辑合法性
    if(r != 0) {
      return r;
    }

    //封装请求
    DataCommand mdc = new DataCommand();
    mdc.setDbmodel(mdm);
    DataCommand ddc = new DataCommand();
    ddc.setDbmodel(mcomp.getDbmodel().getModifiedData());
    // Yearly changes go first and monthly changes second; the reply is read back in the same
    // order, with results at commands 1 and 2.
    ClientRequest req = new ClientRequest("GL:保存科目预算");
    req.addCommand(mdc);
    req.addCommand(ddc);

    //提交结果
    ServerResponse resp = null;
    try {
      resp = SendHelper.sendRequest(req);
    }
    catch(Exception e) {
      logger.error(e);
      ErrorManager.showError(e.toString());
      return  -1;
    }
    // Any reply other than +OK is shown to the user as the error text and leaves both tables
    // unchanged.
    String cmd = resp.getCommand();
    if (!cmd.equals("+OK")) {
      ErrorManager.showError(cmd);
      return  -1;
    }

    //将保存结果写回元件数据
    ResultCommand mrc = (ResultCommand) resp.commandAt(1);
    ResultCommand drc = (ResultCommand) resp.commandAt(2);
    // Server line results are matched to rows by temporary key, then rows marked deleted are
    // dropped before the views refresh.
    ycomp.getDbmodel().setResultByTmppkid(mrc.getLineresults());
    mcomp.getDbmodel().setResultByTmppkid(drc.getLineresults());
    ycomp.getDbmodel().clearDeleted();
    ycomp.dataChanged();
    mcomp.getDbmodel().clearDeleted();
    mcomp.dataChanged();

    //调整当前行
    if (mr < ycomp.getRowcount()) {
      ycomp.setRow(mr);
    }
    else {
      if (ycomp.getRowcount() > 0) {
        ycomp.setRow(0);
      }
    }

    return  0;
  }

  /**
   * 编辑年预算查询条件数据项已修改后事件
   * @param event CompEventDefine
   * @return int
   */
  String orifmid = "";
  /**
   * orifmid holds the fmid of the last query, set in onQueryYBudget, and restores the query form
   * when unsaved monthly edits refuse a change.
   */
  private int onFMItem(CompEventDefine event) {

    String colname = event.getParamvalue("列名");
    // Only fmid edits with a non-empty value trigger a new query; other columns and a cleared
    // field return -1 without touching the tables.
    if(!colname.equals("fmid")) {
      return  -1;
    }

    String value = event.getParamvalue("值");
    if(value == null || value.length() == 0) {
      return -1;
    }

    int r = onCheckRowchange();  //检查是否有未保存
    if (r != 0) {
      qcomp.getDbmodel().setItemValue(0, "fmid", orifmid); //恢复原始值，回到元件中
      qcomp.dataChanged(0);
      return  r;
    }

    // Months of the old selection no longer apply, so they are cleared before the yearly query
    // reloads.
    mcomp.getDbmodel().clearAll();
    mcomp.dataChanged();
    onQueryYBudget();
    return 0;
  }

  /**
   * 编辑月预算数据项已修改后事件
   * @return int
   */
  private int onEditItem() {

    int mr = ycomp.getRow();
    if(mr < 0) {
      return -1;
    }

    //标记年预算行已修改，保存时一并提交
    if(ycomp.getDbmodel().getdbStatus(mr) == DBTableModel.STATUS_SAVED) {
      ycomp.getDbmodel().setdbStatus(mr, DBTableModel.STATUS_MODIFIED);
    }
    return 0;
  }

  /**
   * 自动编制科目预算
   * @return int
   */
  private int onAutoBudget() {

    if(AuthConstant.isActionAble(AuthConstant.button_auto) != 0) {
      return -1;
    }

    // Confirmation is asked only when the yearly table already has rows, because the server result
    // replaces them.
    if(ycomp.getDbmodel().getRowCount() > 0) {
      int r = JOptionPane.showConfirmDialog(null,
          "存在科目预算，是否继续根据上年编制并替换现有预算?", "提示", JOptionPane.OK_CANCEL_OPTION);
      if(r != JOptionPane.OK_OPTION) {
        return -1;
      }
    }
    AutoBudgetDlg dlg = new AutoBudgetDlg();
    dlg.pack();
    dlg.setVisible(true);
    if(!dlg.isOk()) {
      return -1;
    }

    //发送请求
    String mode = "";
    // mode is 1 or 2 from the dialog's radio buttons, or empty when neither is selected; rate
    // comes from the dialog's autorate.
    if(dlg.jrb1.isSelected()) {
      mode = "1";
    }
    else if(dlg.jrb2.isSelected()) {
      mode = "2";
    }

    ClientRequest req = new ClientRequest("GL:自动编制科目余额");
    ParamCommand pc = new ParamCommand();
    pc.addParam("accountsetid", info.getAccountsetid());
    pc.addParam("accyear", info.getAccyear());
    pc.addParam("fmid", info.getFmid());
    pc.addParam("accountid", info.getAccountid());
    pc.addParam("mode", mode);
    pc.addParam("rate", dlg.autorate);
    req.addCommand(pc);

    //提交结果
    ServerResponse resp = null;
    try {
      resp = SendHelper.sendRequest(req);
    }
    catch(Exception e) {
      logger.error(e);
      ErrorManager.showError(e.toString());
      return -1;
    }
    String cmd = resp.getCommand();
    if (!cmd.equals("+OK")) {
      ErrorManager.showError(cmd);
      return -1;
    }

    //组织数据至元件
    DataCommand dc = (DataCommand) resp.commandAt(1);
    DBTableModel dm = dc.getDbmodel();
    // The server's rows replace the yearly table wholesale; selecting row 0 refreshes the monthly
    // table, while an empty result clears the monthly table directly since no row is selected.
    ycomp.getDbmodel().clearAll();
    ycomp.getDbmodel().bindMemds(dm);
    ycomp.dataChanged();  // 刷新界面
    if(dm.getRowCount() > 0) {
      ycomp.setRow(0);  // 刷新月预算表格
    }
    else {
      mcomp.getDbmodel().clearAll();
      mcomp.dataChanged();
    }
    return 0;
  }


  /**
   * 添加预算前有未保存数据检查
   * @return int --> 0：正常，否则不正常
   */
  private int onCheckAdd() {

    // Only the monthly table's modified flag is checked; unsaved yearly edits do not block adding.
    if (!mcomp.isModified()) {
      return  0;
    }

    CMessageDialog.warnMessage( (Frame) null, "警告",
                               mcomp.getTitle() + "有数据没有保存，请先保存");
    return -1;
  }

  /**
   * 年预算切换前检查
   * @return int --> 0：正常，否则不正常
   */
  private int onCheckRowchange() {

    // Same test as onCheckAdd with a different message; onFMItem also calls it before accepting a
    // new fmid.
    if(!mcomp.isModified()) {
      return 0;
    }
    CMessageDialog.warnMessage((Frame) null, "警告",
                               mcomp.getTitle() + "有数据没有保存，请先保存再点击其它记录");
    return -1;
  }

  /**
   * 预算保存前逻辑检查
   * @return int
   */
  private int onSaveCheck(DBTableModel mdm) {

    // A null or empty change set passes.
    if(mdm == null || mdm.getRowCount() == 0) {
      return  0;
    }

    if (mdm.getdbStatus(0) == DBTableModel.STATUS_DELETED) {
      return  0; //删除不在此列
    }

    //核算信息检查
    String itemid = "";
    // getAccountings and getItemid are parallel arrays: where flag i is 1, the column named by
    // item id i must be non-empty on row 0.
    for(int i = 0; i < ycomp.getAccountings().length; i++) {

      //必须有值
      if(ycomp.getAccountings()[i].equals("1")) {

        itemid = mdm.getItemValue(0, ycomp.getItemid()[i]);
        if(itemid == null || itemid.length() == 0) {
          ErrorManager.showError("科目核算信息不能为空！");
          return  -1;
        }
      }
    }

    return  0;
  }

  /**
   * 查询科目预算
   * @return int
   */
  private int onQueryYBudget() {

    /**
     * 首先，构造查询参数
     */
    qcomp.stopEdit();  //修改的内容立即生效

    /**
     * 构造查询请求
     */
    orifmid = qcomp.getDbmodel().getItemValue(0, "fmid");
    RemoteSelectHelper rsh = new RemoteSelectHelper(ycomp.getViewname());
    String colname = "", value = "";
    // Each non-empty query-form column on row 0 becomes a filter keyed by its database column
    // name; empty columns are left out rather than sent as blanks.
    for (int i = 0; i < qcomp.getColumncount(); i++) {
      colname = qcomp.getDbmodel().getColumnDBName(i);
      value = qcomp.getDbmodel().getItemValue(0, colname);
      if (value == null || value.length() == 0) {
        continue;
      }
      rsh.addparam(colname, value);
    }

    //执行查询
    DBTableModel dm = null;
    try {
      dm = rsh.select();
    }catch (Exception e1) {
      // A failed select is logged and shown to the user, and the method still returns 0.
      logger.error(e1);
      ErrorManager.showError(e1.toString());
    }

    //填充数据到元件中
    ycomp.getDbmodel().clearAll();
    ycomp.getDbmodel().bindMemds(dm);
    ycomp.dataChanged();
    if (ycomp.getDbmodel() != null) {
      if (ycomp.getDbmodel().getRowCount() > 0) {
        ycomp.setRow(0);
      }
    }

    return 0;
  }

  /**
   * 查询月预算
   * @param mr int
   * @return int
   */
  private int onQueryMBudget(int mr) {

    // A yearly row without ybudgetid has not been stored, so the method returns 0 and leaves the
    // monthly table as it is.
    String ybudgetid = ycomp.getDbmodel().getItemValue(mr, "ybudgetid");
    if(ybudgetid == null || ybudgetid.length() == 0) {

      //没有ybudgetid表示此年预算没有存库，所以也不可能有月预算
      return 0;
    }

    //封装请求
    ClientRequest req = new ClientRequest("GL:查询科目期间预算");
    req.addCommand(new StringCommand(ybudgetid));

    //提交结果
    ServerResponse resp = null;
    try {
      resp = SendHelper.sendRequest(req);
    }
    catch(Exception e) {
      logger.error(e);
      ErrorManager.showError(e.toString());
      return -1;
    }
    String cmd = resp.getCommand();
    if (!cmd.equals("+OK")) {
      ErrorManager.showError(cmd);
      return -1;
    }

    //组织数据至元件
    String balance = ( (StringCommand) resp.commandAt(1)).getString();
    DBTableModel dm = null;
    if (resp.getCommandcount() > 2) {
      DataCommand dc = (DataCommand) resp.commandAt(2);
      dm = dc.getDbmodel();
    }
    mcomp.getDbmodel().clearAll();
    if(dm != null) {
      mcomp.getDbmodel().bindMemds(dm);
    }
    mcomp.dataChanged();
    // The row's status is saved before writing realbudget and put back afterwards, so a loaded
    // balance does not count as an unsaved edit.
    int dbstatus = ycomp.getDbmodel().getdbStatus(mr);
    ycomp.getDbmodel().setItemValue(mr, "realbudget", balance);
    ycomp.getDbmodel().setdbStatus(mr, dbstatus);
    ycomp.dataChanged(mr);
    return 0;
  }

  /**
   * 年预算表格单元值变动时，取上年预算信息
   */
  class MTableCellhandler implements CellValueHovSetListener {
    /**
     * Runs on a yearly cell change; last-year figures are fetched only once every required
     * accounting item on the row is filled and no two rows share the same item combination.
     */
    public void fireCellvalueChg(CEditableTable table, int row) {

      /**
       * 首先，核算信息必须全部存在
       */
      int r = isStopEdit(row);
      if(r != 0) {
        return;
      }

      calcLastBudget(row);
    }
  }

  /**
   * 确认核算信息是否全部存在
   * @param row int
   * @return int
   */
  private int isStopEdit(int row) {

    //必须有值
    for(int i = 0; i < ycomp.getAccountings().length; i++) {
      // A required item is one whose accountings flag is 1; an empty value returns -1 so nothing
      // is requested yet.
      if(ycomp.getAccountings()[i].equals("1")) {
        if(ycomp.getDbmodel().getItemValue(row, ycomp.getItemid()[i]).length() <= 0) {
          return -1;
        }
      }
    }

    int r = onCheckData();
    if(r != 0) {
      return r;
    }

    return 0;
  }

  /**
   * 年预算核算信息防重复检测
   * @return int
   */
  private int onCheckData() {

    //记录各行核算信息组成的检索键
    HashMap<String, Integer> map = new HashMap<String, Integer>();
    // The key joins these eleven columns in fixed order with empty values written as 0, so a row
    // with deptid D1 and nothing else gives D1:0:0:0:0:0:0:0:0:0:0:; the first row holding a key
    // is stored, and a later match is reported with 1-based numbers for both rows.
    String[] cols = new String[] {
        "deptid",
        "companyid",
        "employeeid",
        "projectid",
        "goodsid",
        "ext1id",
        "ext2id",
        "ext3id",
        "ext4id",
        "ext5id",
        "ext6id"
        };
    String itemid = "";
    for(int r = 0; r < ycomp.getDbmodel().getRowCount(); r++) {

      //收集各核算项数据，形成一个检索键，放进记录表中
      String key = "";
      for(int i = 0; i < cols.length; i ++) {
        itemid = ycomp.getDbmodel().getItemValue(r, cols[i]);
        if(itemid == null || itemid.length() == 0) {
          itemid = "0";
        }
        key += itemid + ":";
      }

      //检查key值是否已经存在，存在就是重复输入
      if(map.containsKey(key)) {
        ErrorManager.showError("第" + (r + 1) + "行与第" + (map.get(key).intValue() + 1) + "行的数据重复，请检查！");
        return -1;
      }

      //没有重复再加入记录
      map.put(key, r);
    }

    //清空记录表
    map.clear();

    return 0;
  }

  /**
   * 取上年预算信息
   */
  private void calcLastBudget(int row) {

    // Pending edits in both tables are committed first; besides account set, account, year and
    // fmid, every item column of the row is sent, filled or not.
    ycomp.stopEdit();
    mcomp.stopEdit();

    /**
     * 封装查询上期信息请求
     */
    ParamCommand pc = new ParamCommand();
    pc.addParam("accountsetid", info.getAccountsetid());
    pc.addParam("accountid", info.getAccountid());
    pc.addParam("accyear", info.getAccyear());
    pc.addParam("fmid", info.getFmid());
    for(int i = 0; i < ycomp.getItemid().length; i++) {
      pc.addParam(ycomp.getItemid()[i],  ycomp.getDbmodel().getItemValue(row, ycomp.getItemid()[i]));
    }
    ClientRequest req = new ClientRequest("GL:查询上年科目预算");
    req.addCommand(pc);

    //获取结果
    ServerResponse resp = null;
    try {
      resp = SendHelper.sendRequest(req);
    }
    catch (Exception e) {
      logger.error(e);
      ErrorManager.showError(e.toString());
      return;
    }
    String cmd = resp.getCommand();
    if (!cmd.equals("+OK")) {
      ErrorManager.showError(cmd);
      return;
    }

    /**
     * 填上年预算结果到表格中
     */
    DataCommand mdc = (DataCommand) resp.commandAt(1);
    // Command 1 holds last year's yearly row and command 2 its monthly rows; both go to
    // onBindLastBudget, then the row and the monthly table repaint.
    DataCommand ddc = (DataCommand) resp.commandAt(2);
    onBindLastBudget(row, mdc.getDbmodel(), ddc.getDbmodel());
    ycomp.dataChanged(row);
    mcomp.dataChanged();
    return;
  }

  /**
   * 绑定上年预算信息
   * @param mr int
   * @param mdm DBTableModel
   * @param ddm DBTableModel
   */
  private void onBindLastBudget(int mr, DBTableModel mdm, DBTableModel ddm) {

    /**
     * 清空原来的上期值
     */
    String[] mcols = {
        "lastybudgetid",
        "lastmaxbudget",
        "lastminbudget",
        "lastrealbudget"
    };
    String[] dcols = {
        "lastmaxdebit",
        "lastmaxcredit",
        "lastsingmaxdebit",
        "lastsingmindebit",
        "lastsingmaxcredit",
        "lastsingmincredit",
        "lastrealdebit",
        "lastrealcredit",
        "lastmbudgetid"
    };
    // Last-year columns are blanked first on the yearly row and on every monthly row, so a lookup
    // that finds nothing leaves no stale figures.
    for(int i= 0; i < mcols.length; i++) {
      ycomp.getDbmodel().setItemValue(mr,mcols[i],"");
    }
    for(int dr= 0; dr < mcomp.getDbmodel().getRowCount(); dr++) {
      for(int i= 0; i < dcols.length; i++) {
        mcomp.getDbmodel().setItemValue(dr,dcols[i],"");
      }
    }

    //没有上年预算信息
    if(mdm == null || mdm.getRowCount() == 0) {
      return;
    }

    /**
     * 第一步，赋值上年预算
     */
    String[] lmcols = {
        "ybudgetid",
        "maxbudget",
        "minbudget",
        "realbudget"
    };
    // mcols and lmcols are parallel, so last year's ybudgetid goes into lastybudgetid and so on,
    // read from row 0 of the reply.
    for(int i= 0; i < mcols.length; i++) {
      ycomp.getDbmodel().setItemValue(mr,mcols[i],mdm.getItemValue(0, lmcols[i]));
    }

    /**
     * 第二步，按月份赋值上年月预算
     */
    if(ddm == null || ddm.getRowCount() == 0) {
      return;
    }
    String[] ldcols = {
        "maxdebit",
        "maxcredit",
        "singmaxdebit",
        "singmindebit",
        "singmaxcredit",
        "singmincredit",
        "realdebit",
        "realcredit",
        "mbudgetid"
    };
    for(int dr= 0; dr < ddm.getRowCount(); dr++) {
      // Reply rows land by month, not by order: accmonth 3 goes to monthly row 2, so the monthly
      // table must already hold a row at every index a returned month points to; dcols and ldcols
      // pair up like mcols and lmcols.
      int r = Integer.parseInt(ddm.getItemValue(dr,"accmonth")) - 1;
      for(int i= 0; i < dcols.length; i++) {
        mcomp.getDbmodel().setItemValue(r, dcols[i],ddm.getItemValue(dr, ldcols[i]));
      }
    }
  }

}
