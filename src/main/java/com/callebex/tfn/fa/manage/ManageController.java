/*
 * Runs the fixed-asset card management grid. It refuses to open until the fixed-asset opening
 * balance is closed, then loads the cards of the earliest unclosed general-ledger period and
 * routes each toolbar command to a handler by name. Each handler reads the selected row of the
 * single Tablecomp and checks usestatus, depreflag or addvoucherflag. It then opens another page
 * or dialog with the card id, or sends a ClientRequest and patches that row from the reply without
 * reloading. Query filters pass through getQueryReturnWheres, which moves any usedept condition
 * into the wheres field, and then through getOtherWheres, which turns that field into a
 * department-view exists clause plus the period filter.
 */
package com.callebex.tfn.fa.manage;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.advquery.AdvQryDlg;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.fa.changed.ChangedRecordController;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tfn.fa.gdzc.CardChangedController;
import com.callebex.tfn.fa.gdzc.CardEditDlg;
import com.callebex.tfn.fa.gdzc.CardReadController;
import com.callebex.tfn.fa.gdzc.GdzcCardComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * 固定资产管理界面
 * 期初未结账时，sql条件为usestatus=0 and initflag=1
 * 否则sql就是最小未结账期间，即accyear=最小未结账期间的年，accmonth=最小未结账期间的月
 * 用户查询时，使用部门条件改为按部门视图检索
 */
public class ManageController extends STEditmodeController{
    /**
     * Every handler below logs a failed remote call here; when it also shows an error it returns
     * early.
     */
    Category logger=Category.getInstance(ManageController.class);
    @Override
    public void onInitController(String compnames)
    {
        // A split limit of 1 returns the whole string as one element, so comps[0] is compnames
        // exactly as given. comp must be set here before any other handler runs, since all of them
        // read it.
        String[] comps = compnames.split("#",1);
        comp = (Tablecomp)compmgr.getComp(comps[0]);

        comp.setController(this);
    }

    @Override
    public int doInitialPage(){
        /*查询是否结束期初
        *若期初没结束不允许使用此页面
         */
         //判断期初是否没有结账
        String facheckout = FaHelper.getFainitCheckout(comp.getAccountsetid());
        // The page loads only when the flag is exactly "1". Any other value, including an empty
        // one, returns -100 instead of 0 and skips the data load.
        if(!facheckout.equals("1")){
            ErrorManager.showError("期初未结账，不能打开资产管理页面");
            return -100;
        }

        onRefreshData();
        return 0;
    }

    /**
     * Each label is the key in both methodcmdmap and methodauthmap, so renaming one must be done
     * in both maps.
     */
    private static String CMD_REFRESH = "刷新数据"; //刷新主界面的数据
    private static String CMD_CHANGED = "变动卡片"; //变动某个卡片
    private static String CMD_RECORD = "变动记录";
    private static String CMD_EDIT = "编辑卡片"; //编辑卡片
    private static String CMD_DELETE = "删除卡片"; //删除卡片
    private static String CMD_VOUCHER = "查看凭证";
    private static String CMD_READ = "查看卡片";
    private static String CMD_CLEAR = "资产清理";
    private static String CMD_BACK = "回退清理";
    private static String CMD_STOPDEPRE = "暂停计提";
    private static String CMD_BACKDEPRE = "恢复计提";

    @Override
    public void onInitMethodcmdmap(){
        // Each value must match a public method name in this class exactly, because it is stored
        // as a plain string.
        methodcmdmap.put(CMD_REFRESH, "onRefreshData");
        methodcmdmap.put(CMD_DELETE, "onDeleteCard");
        methodcmdmap.put(CMD_EDIT, "onEditCard");
        methodcmdmap.put(CMD_CHANGED, "onChangedCard");
        methodcmdmap.put(CMD_READ, "onReadCard");
        methodcmdmap.put(CMD_RECORD, "onChangedRecord");
        methodcmdmap.put(CMD_CLEAR, "onClearGdzc");
        methodcmdmap.put(CMD_BACK, "onBackClear");
        methodcmdmap.put(CMD_STOPDEPRE, "onStopDepre");
        methodcmdmap.put(CMD_BACKDEPRE, "onBackDepre");
        methodcmdmap.put(CMD_VOUCHER, "onVoucher");
    }

    //设置权限编码
    @Override
    public void onInitAuthmap(){
        // Only eight of the eleven commands get a permission code; refresh, view card and change
        // record have no entry here.
        methodauthmap.put(CMD_EDIT,  AuthConstant.button_fa_mgredit);
        methodauthmap.put(CMD_DELETE,  AuthConstant.button_fa_mgrdel);
        methodauthmap.put(CMD_CHANGED,  AuthConstant.button_fa_mgrchange);
        methodauthmap.put(CMD_VOUCHER, AuthConstant.button_fa_mgrvoucher);
        methodauthmap.put(CMD_CLEAR,AuthConstant.button_fa_mgrclear);
        methodauthmap.put(CMD_BACK,AuthConstant.button_fa_mgrunclear);
        methodauthmap.put(CMD_STOPDEPRE,AuthConstant.button_fa_mgrdepre1);
        methodauthmap.put(CMD_BACKDEPRE,  AuthConstant.button_fa_mgrdepre2);
    }

    /**
     * 实现刷新的功能
     */
    public void onRefreshData() {
        // This first query only decides which card filter to use. If it fails or returns no row,
        // isInit stays false and the period-based branch runs.
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
        rsh.addparam("accountsetid",comp.getAccountsetid());
        DBTableModel dm = null;
        try {
            dm = rsh.select();
        } catch (Exception e13) {
            logger.error(e13);
        }
        boolean isInit = false;
        if(dm!=null && dm.getRowCount()>0){
            isInit = !dm.getItemValue(0,"facheckout").equals("1");
        }

        DBTableModel dbmodel = null;
        // While the opening balance is open, only opening cards are listed: usestatus 0 with
        // initflag 1, ordered by asset code.
        if(isInit) {
            rsh = new RemoteSelectHelper("t_fa_card_v");
            rsh.addparam("accountsetid", comp.getAccountsetid());
            rsh.addparam("usestatus", "0");
            rsh.addparam("initflag", "1");
            rsh.orderAsc("gdzccode");
            try {
                dbmodel = rsh.select();
            } catch (Exception e1) {
                logger.error(e1);
                ErrorManager.showError("刷新数据失败：" + e1.getMessage());
                return;
            }
        }else{
            rsh = new RemoteSelectHelper("t_sys_period_checkout");
            rsh.addparam("accountsetid", comp.getAccountsetid());
            // nvl makes a null checkout count as 0, so never-closed periods also match. Ordering
            // ascending by logicmm puts the earliest unclosed period in row 0.
            rsh.addparam("nvl(checkout,0)", "0");
            rsh.orderAsc("logicmm");
            dm = null;
            try {
                dm = rsh.select();
            } catch (Exception e1) {
                logger.error(e1);
            }
            // Without an unclosed period there is nothing to filter on, so the grid keeps its old
            // contents.
            if(dm == null || dm.getRowCount() ==0){
                ErrorManager.showError("没有找到总账最小未结账期间，查询失败！");
                return;
            }
            String accyear = dm.getItemValue(0,"accyear");
            String accmonth = dm.getItemValue(0,"accmonth");

            rsh = new RemoteSelectHelper("t_fa_card_v");
            rsh.addparam("accountsetid", comp.getAccountsetid());
            rsh.addparam("accyear",accyear);
            rsh.addparam("accmonth",accmonth);
            rsh.orderAsc("gdzccode");
            try {
                dbmodel = rsh.select();
            } catch (Exception e1) {
                logger.error(e1);
                ErrorManager.showError("刷新数据失败：" + e1.getMessage());
                return;
            }
        }

        // The grid is cleared and rebound only after a query has succeeded; every failure path
        // above returns first and leaves the current rows untouched.
        comp.getDbmodel().clearAll();
        comp.getDbmodel().bindMemds(dbmodel);
        comp.dataChanged();
    }


    /**
     * 删除卡片：
     * 期初卡片须为当期初始的，非期初卡片须为当期新增的，已生成凭证的不能删除。
     */
    public void onDeleteCard(){
        int row = comp.getRow();
        if(row<0) {
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }
        String initflag = comp.getItemvalue(row,"initflag");
        String usestatus = comp.getItemvalue(row,"usestatus");

        // Opening cards (initflag 1) can be deleted only with usestatus 0, and other cards only
        // with usestatus 1. For example, a card with initflag 0 and usestatus 2 is rejected here.
        if(initflag.equals("1")){
            if(!usestatus.equals("0")){
                ErrorManager.showError("不能删除非当期初始的期初卡片！");
                return;
            }
        }else{
            if(!usestatus.equals("1")){
                ErrorManager.showError("不能删除非当期新增的资产卡片！");
                return;
            }
        }
        String addvoucherflag = comp.getItemvalue(row,"addvoucherflag");
        if(addvoucherflag.equals("1")){
            ErrorManager.showError("卡片已经生成凭证不能删除！");
            return;
        }


        //提示
        int r = JOptionPane.showConfirmDialog(null, "固定资产卡片删除后，将不可恢复，是否继续？", "提示",
                                             JOptionPane.OK_CANCEL_OPTION);
        // The dialog offers OK and Cancel. In Swing, OK_OPTION and YES_OPTION share the value 0,
        // so pressing OK passes this check.
        if(r != JOptionPane.YES_OPTION)
            return;
        String cardid = comp.getItemvalue(row,"cardid");


        // The server deletes the master row in t_fa_card and its department rows in
        // t_fa_card_dept, both keyed by cardid.
        ParamCommand pc = new ParamCommand();
        pc.addParam("mastertable","t_fa_card");
        pc.addParam("detailtable","t_fa_card_dept");
        pc.addParam("masterpkcolname","cardid");
        pc.addParam("detailpkcolname","cardid");
        pc.addParam("masterpkid",cardid);
        pc.addParam("synflag","0");
        ClientRequest req = new ClientRequest(getCardDeleteCommand());
        req.addCommand(pc);
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError("发送请求失败：" + e.getMessage());
            return;
        }
        String cmd = resp.getCommand();
        // Any reply other than "+OK" is shown as the error text itself, and the grid is left
        // unchanged.
        if(!cmd.equals("+OK")){
            ErrorManager.showError(cmd);
            return;
        }
        // ***不必重新查询，只刷新当前记录***
        comp.getDbmodel().removeRow(row);
        comp.dataChanged();
        // After the row is removed, the selection moves to the row above it when that index is
        // below the new row count.
        if(comp.getRowcount() > row-1){
            comp.setRow(row-1);
        }
    }

    /**
     * The server command name sits in its own protected method, so a subclass can override it to
     * send a different delete command.
     */
    protected String getCardDeleteCommand(){
        return "FA:删除固定资产卡片";
    }

    /**
     * 编辑卡片：
     * 期初卡片：
     *          期初已结账的不能编辑；
     * 当期新增：
     *          期初尚未结账的不能编辑，期间检查不通过的不能编辑；
     * 已经生成凭证的不能编辑。
     */
    public void onEditCard() {
        int row = comp.getRow();
        if(row<0) {
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }
        String usestatus = comp.getItemvalue(row,"usestatus");
        // usestatus 0 (opening card) can be edited only while the opening balance is still open.
        // usestatus 1 (added this period) needs it closed and must also pass the period check. Any
        // other status is refused.
        if(usestatus.equals("0")){
            //查询是否结账
            String facheckout = FaHelper.getFainitCheckout(comp.getAccountsetid());
            if(facheckout.equals("1")){//期初已经结账不能再编辑
                ErrorManager.showError("期初已经结账，不能新增/编辑期初卡片");
                return;
            }
        }else if(usestatus.equals("1")){
            //查询是否结账
            String facheckout = FaHelper.getFainitCheckout(comp.getAccountsetid());
            if(!facheckout.equals("1")){//期初尚未结账不能做新增/编辑资产卡片
                ErrorManager.showError("期初尚未结账，不能新增/编辑资产卡片");
                return;
            }
            boolean b = FaHelper.onCheckFAPeriod(comp.getAccountsetid(), comp.getAccyear(),comp.getAccmonth());
            // On a false result this returns without its own message; any message comes from
            // onCheckFAPeriod.
            if(!b){
                return;
            }
        }else{
            ErrorManager.showError("非当期新增卡片，不能编辑！");
            return;
        }
        String addvoucherflag = comp.getItemvalue(row,"addvoucherflag");
        if(addvoucherflag.equals("1")){
            ErrorManager.showError("卡片已经生成凭证，不能编辑！");
            return;
        }
        //取cardid
        String cardid = comp.getDbmodel().getItemValue(row,"cardid");
        Pagedefine helppage = Pagefactory.createPage("固定资产.编辑卡片");
        CardEditDlg dlg = new CardEditDlg(helppage,"编辑卡片",usestatus,cardid,true);
        dlg.pack();
        dlg.setVisible(true);
        // Once setVisible returns, the whole grid is reloaded from the server, and the same row
        // index is selected again.
        onRefreshData();
        comp.setRow(row);
    }

    /**
     * 变动卡片：
     *          当期新增和已清理的卡片不能变动，所在总账期间已结账的也不能变动；
     *          其余进入“变动卡片”页面。
     */
    public void onChangedCard(){
        int row = comp.getRow();
        if(row < 0){
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }

        String usestatus = comp.getItemvalue(row, "usestatus");
        // Changes are allowed only for cards already carried over from earlier periods. Statuses 0
        // and 1 share one message, and status 3 (cleared) is refused next.
        if(usestatus.equals("0") || usestatus.equals("1")){
            ErrorManager.showError("当期新增卡片不能做变动处理");
            return;
        }
        if(usestatus.equals("3")){
            ErrorManager.showError("资产卡片已经清理不能做变动处理");
            return;
        }

        String accyear = comp.getItemvalue(row,"accyear");
        String accmonth = comp.getItemvalue(row,"accmonth");

        // This checks whether the card's own ledger period is closed. If the query fails or finds
        // no row, the check passes and the change page still opens.
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period_checkout");
        rsh.addparam("accountsetid",comp.getAccountsetid());
        rsh.addparam("accyear",accyear);
        rsh.addparam("accmonth",accmonth);
        DBTableModel dm = null;
        try {
            dm = rsh.select();
        } catch (Exception e13) {
            logger.error(e13);
        }

        if(dm != null && dm.getRowCount() >0){
            String checkout = dm.getItemValue(0,"checkout");
            if(checkout.equals("1")){
                ErrorManager.showError("总账期间(" + accyear + "-" + accmonth+ ")已经结账，不能变动资产！");
                return;
            }
        }
        SplitpagerunJpane runpage= RunFreepageHelper.onRun("2", "GDZC", "BDKP", "固定资产.变动卡片");
        // The change page's controller is cast directly, so the page registered as 固定资产.变动卡片 must
        // use CardChangedController.
        CardChangedController controller = (CardChangedController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
        String cardid = comp.getDbmodel().getItemValue(row, "cardid");
        // The change page gets only the card id and loads the card itself.
        controller.onBindData(cardid);
    }

    /**
     * 查看卡片：
     */
    public void onReadCard(){
        int row = comp.getRow();
        if(row < 0){
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }
        SplitpagerunJpane runpage= RunFreepageHelper.onRun("2", "GDZC", "CKKP", "固定资产.查看卡片");
        CardReadController controller = (CardReadController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
        String cardid = comp.getDbmodel().getItemValue(row, "cardid");
        controller.onBindData(cardid);


        /**
        *查看卡片后查看页面只看看，不能有操作
         * 对于某个固定资产的修改变动都在管理界面上，查看页面只能查看不能做操作
         */
        controller.setMgrdbmodel(comp.getDbmodel());
        // The read page gets the manage grid's model and row index so it can restore this
        // selection when it returns here.
        controller.setMgrrow(row);//"查看卡片"返回"管理界面"默认选中行
        GdzcCardComp compent = (GdzcCardComp)runpage.getSplitpane().getCompmanager().getComp("固定资产.固定资产卡片_card");
        // Read-only mode is set on the card component after the data is bound.
        compent.setIsread(true);
    }

    /**
     * 查看凭证: the addition voucher of a card added this period, as 固定资产清单 shows it
     */
    public void onVoucher(){
        int row = comp.getRow();
        if(row < 0){
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }
        // String comparisons start with the literal, so a missing value fails the check instead of
        // throwing.
        if(!"1".equals(comp.getDbmodel().getItemValue(row, "usestatus"))){
            ErrorManager.showError("非当期新增资产，不能查看凭证，如有需要请到变动记录中查询！");
            return;
        }
        String voucherid = comp.getDbmodel().getItemValue(row, "addvoucherid");
        // Both conditions are needed: the flag must be "1" and addvoucherid must be non-empty. For
        // example, flag "1" with an empty id is still refused.
        if(!"1".equals(comp.getDbmodel().getItemValue(row, "addvoucherflag")) || voucherid.length() == 0){
            ErrorManager.showError("当期新增资产尚未转财务，不能查看！");
            return;
        }
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL", "PZCK", "总账.查看单页凭证");
        ((VoucherReadComp)runpage.getSplitpane().getCompmanager().getComp("总账.凭证查看元件")).setSingleVoucher(voucherid);
    }

    /*查看变动记录
     * 带选中的固定资产的cardid到固定资产变动记录页面下，查询出该固定资产的变动记录
     * 当期新增的卡片不做处理
    */
    public void onChangedRecord(){
        int row = comp.getRow();
        if(row < 0){
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }

        String usestatus = comp.getDbmodel().getItemValue(row, "usestatus");
        if(usestatus.equals("1") || usestatus.equals("0")){
            // Cards added this period have no change history, so the command does nothing here,
            // without a message.
            return;
        }

        SplitpagerunJpane runpage= RunFreepageHelper.onRun("2", "GDZC", "BDJL", "固定资产.变动记录");
        ChangedRecordController controller = (ChangedRecordController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
        String cardid = comp.getDbmodel().getItemValue(row, "cardid");
        controller.onBindChangedRecord(cardid);
    }

    /**
     * 回退清理
     */
    public void onBackClear(){
        int row = comp.getRow();
        if(row < 0){
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }
        String usestatus = comp.getDbmodel().getItemValue(row,"usestatus");
        // Only cleared cards (usestatus 3) can be restored.
        if(!"3".equals(usestatus)){
            ErrorManager.showError("资产尚未清理，不能回退处理！");
            return;
        }
        String cardid = comp.getDbmodel().getItemValue(row,"cardid");
        //调用后台接口清理方法
        ParamCommand pc = new ParamCommand();
        pc.addParam("cardid",cardid);
        // The server's clearing command also restores a card: clearflag "0" asks it to undo the
        // clearing.
        pc.addParam("clearflag", "0");
        ClientRequest req = new ClientRequest("FA:固定资产清理");
        req.addCommand(pc);
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError("发送请求失败：" + e.getMessage());
            return;
        }
        String cmd = resp.getCommand();
        if(!cmd.equals("+OK")){
            ErrorManager.showError(cmd);
            return;
        }
        // The reply's second command carries the updated card row. When it has rows, row 0 of it
        // is bound into the selected grid row in place of a full reload.
        DataCommand dc = (DataCommand)resp.commandAt(1);
        DBTableModel dm = dc.getDbmodel();
        if(dm.getRowCount() > 0){
            comp.getDbmodel().bindDbmodel(dm, 0,row);
        }
        comp.dataChanged();
        comp.setRow(row);
    }

    /**
     * 资产清理
     * 当期新增和已清理的资产不能清理，本期尚未计提折旧的不能清理；
     * 通过清理界面清理后，将清理完毕的卡片刷新到当前行。
     *
     * GdzcClearDlg 固定资产清理界面
     */
    public void onClearGdzc(){
        int row = comp.getRow();
        if(row < 0){
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }
        String usestatus = comp.getDbmodel().getItemValue(row,"usestatus");
        // Like a change, clearing needs a card carried over from earlier periods that is not
        // already cleared (usestatus 3).
        if(usestatus.equals("0")||usestatus.equals("1")){
            ErrorManager.showError("当期新增资产，不能清理！");
            return;
        }
        if("3".equals(usestatus)){
            ErrorManager.showError("资产已经清理，不能进行重复处理！");
            return;
        }
        String depreflag = comp.getDbmodel().getItemValue(row,"depreflag");
        // Clearing is allowed only when depreflag is 1, 3 or 4, which the message treats as
        // already depreciated this period. For example, 0 or 2 is refused.
        if(!depreflag.equals("1") && !depreflag.equals("3") && !depreflag.equals("4")){
            ErrorManager.showError("本期尚未计提折旧，不能清理！");
            return;
        }
        GdzcClearDlg dlg = new GdzcClearDlg(comp.getDbmodel(),row);
        dlg.pack();
        dlg.setVisible(true);
        // isOk is read only after setVisible returns; a cancelled dialog leaves the grid
        // untouched.
        if(!dlg.isOk)
            return;
        // The dialog returns the cleared card, and its first row is bound into the selected grid
        // row.
        DBTableModel dm = dlg.getCarddm();
        if(dm.getRowCount() > 0){
            comp.getDbmodel().bindDbmodel(dm, 0,row);
        }
        comp.dataChanged();
        comp.setRow(row);
    }

    /**
     * 暂停计提
     * 只能暂停未计提的固定资产。
     *
     * 固定资产:
     *      depreflag 是否计提情况  0-未计折旧   2-暂停计提折旧
     */
    public void onStopDepre(){
        int row = comp.getRow();
        if(row < 0){
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }
        String depreflag = comp.getDbmodel().getItemValue(row,"depreflag");
        // An empty depreflag counts as not yet depreciated, the same as "0".
        if(!depreflag.equals("0") && !depreflag.equals("")){
            ErrorManager.showError("只能暂停未计提的固定资产！");
            return;
        }
        String gdzccode = comp.getDbmodel().getItemValue(row,"gdzccode");
        int r = JOptionPane.showConfirmDialog(null,"是否要对编码为" + gdzccode + "的资产进行暂停计提？","提示",
                JOptionPane.OK_CANCEL_OPTION);
        if(r != JOptionPane.YES_OPTION){
            return;
        }
        String cardid = comp.getDbmodel().getItemValue(row,"cardid");
        //联系后台 处理数据
        ParamCommand pc = new ParamCommand();
        pc.addParam("cardid",cardid);
        pc.addParam("depreflag","2");
        // Pause and resume use the same server command; only the depreflag value sent differs (2
        // here, 0 in onBackDepre).
        ClientRequest req = new ClientRequest("FA:暂停计提折旧");
        req.addCommand(pc);
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError("发送请求失败：" + e.getMessage());
            return;
        }
        String cmd = resp.getCommand();
        if(!"+OK".equals(cmd)){
            ErrorManager.showError(cmd);
            return;
        }
        // The server has already stored the new flag, so the row is marked saved right after the
        // local edit to keep it from counting as an unsaved change.
        comp.getDbmodel().setItemValue(row,"depreflag","2");
        comp.dataChanged();
        comp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
        CMessageDialog.infoMessage("提示", "卡片成功暂停折旧");
    }


    /**
     * 恢复计提
     */
    public void onBackDepre(){
        int row = comp.getRow();
        if(row < 0){
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }
        String depreflag = comp.getDbmodel().getItemValue(row,"depreflag");
        // Only status 2 (paused) can be resumed; resuming sets the flag back to 0.
        if(!depreflag.equals("2") ){
            ErrorManager.showError("只能恢复已经暂停计提的固定资产！");
            return;
        }
        String cardid = comp.getDbmodel().getItemValue(row,"cardid");
        //联系后台 处理数据
        ParamCommand pc = new ParamCommand();
        pc.addParam("cardid",cardid);
        pc.addParam("depreflag","0");
        ClientRequest req = new ClientRequest("FA:暂停计提折旧");
        req.addCommand(pc);
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError("发送请求失败：" + e.getMessage());
            return;
        }
        String cmd = resp.getCommand();
        if(!"+OK".equals(cmd)){
            ErrorManager.showError(cmd);
            return;
        }
        // The local change mirrors onStopDepre: update the flag, redraw the grid, then mark the
        // row saved.
        comp.getDbmodel().setItemValue(row,"depreflag","0");
        comp.dataChanged();
        comp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
        CMessageDialog.infoMessage("提示", "卡片成功恢复折旧");
    }

    /*
     * 根据会计主体和最小未结账期间得到查询条件
     */
    @Override
    public String getOtherWheres() {
        // This repeats the opening-balance lookup from onRefreshData, so the query filter and the
        // refreshed grid use the same rule for choosing the period.
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
        rsh.addparam("accountsetid",comp.getAccountsetid());
        DBTableModel dm = null;
        try {
            dm = rsh.select();
        } catch (Exception e13) {
            logger.error(e13);
        }
        boolean isInit = false;
        if(dm!=null && dm.getRowCount()>0){
            isInit = !dm.getItemValue(0,"facheckout").equals("1");
        }


        if(isInit){

            // wheres starts as "" and holds only the department condition split off by
            // getQueryReturnWheres. When it is empty, just the status or period filter is
            // returned.
            if(getwheres().equals("")||getwheres().length()<=0){
                return "usestatus=0 and initflag=1";
            }else{
                // The card view is filtered through the department view, where the column is
                // deptname. For example, "usedept='02' " becomes an exists subquery with
                // "deptname='02' " matched on cardid.
                String deptwheres = getwheres().replaceAll("usedept","deptname");
                return "exists(select 1 from t_fa_card_dept_v where "+deptwheres+ " and t_fa_card_dept_v.cardid=t_fa_card_v.cardid) and usestatus=0 and initflag=1";

            }
        }else{
            rsh = new RemoteSelectHelper("t_sys_period_checkout");
            rsh.addparam("accountsetid",comp.getAccountsetid());
            rsh.addparam("nvl(checkout,0)","0");
            rsh.orderAsc("logicmm");
            dm = null;
            try {
                dm = rsh.select();
            } catch (Exception e1) {
                logger.error(e1);
            }
            if(dm == null || dm.getRowCount() ==0){
                ErrorManager.showError("没有找到总账最小未结账期间，查询失败！");
                // A null return stands for no filter being available, after the error has been
                // shown.
                return null;
            }

            String accyear = dm.getItemValue(0,"accyear");
            String accmonth = dm.getItemValue(0,"accmonth");

            if(getwheres().equals("")||getwheres().length()<=0){
                // The year and month are joined in unquoted, exactly as read from the period
                // table.
                return "accyear="+accyear+" and accmonth="+accmonth;
            }else{
                String deptwheres = getwheres().replaceAll("usedept","deptname");
                return "exists(select 1 from t_fa_card_dept_v where "+deptwheres+ " and t_fa_card_dept_v.cardid=t_fa_card_v.cardid) and accyear="+accyear+" and accmonth="+accmonth;
            }
        }
    }

    @Override
    protected String getQueryReturnWheres(){
        // The dialog and its condition object are built once and reused, so later queries show the
        // earlier inputs again.
        if(querydlg == null){
            querydlg = new AdvQryDlg(this,"1");
            querycond = querydlg.GetQuerycond();
            querydlg.pack();
        }
        querydlg.setVisible(true);
        boolean confirm = querydlg.isConfirm();
        // Cancelling returns null and leaves the stored department condition as it was.
        if(!confirm){
            return null;
        }

        String wheres = querycond.getWheres();
        String substr;

        // Example for a condition in the middle: "a=1 and usedept='02' and b=2". tail is
        // "usedept='02' and b=2", and the cut up to the first "and" is "usedept='02' and".
        // Removing it leaves "a=1 and  b=2", and the stored condition is "usedept='02' ".
        if(wheres.contains("and usedept")){
            String tail = wheres.substring(wheres.indexOf("usedept"),wheres.length());
            if(tail.contains("and")){
                String usedeptwheres = tail.substring(tail.indexOf("usedept"),tail.indexOf("and")+3);
                wheres= wheres.replace(usedeptwheres,"");
                usedeptwheres = usedeptwheres.replace("and","");
                setwheres(usedeptwheres);
            }else {
                // Example for a condition at the end: "a=1 and usedept='02'". tail has no "and",
                // so "and usedept='02'" is cut out, leaving "a=1 ", and " usedept='02'" is stored.
                String usedeptwheres =  wheres.substring(wheres.indexOf("and usedept"),wheres.length());
                wheres = wheres.replace(usedeptwheres,"");
                usedeptwheres = usedeptwheres.replace("and","");
                setwheres(usedeptwheres);
            }
        }else if(wheres.startsWith("usedept")){
            substr ="";
            if(wheres.contains("and")){
                // Example for a condition at the start: "usedept='02' and a=1" stores
                // "usedept='02' " and returns " a=1".
                substr = wheres.substring(0,wheres.indexOf("and")+3);
                wheres = wheres.replace(substr,"");
                substr = substr.replace("and","");
                setwheres(substr);
            }else {// usedept='02'
                // The whole condition is about departments, so it is stored and the returned
                // filter becomes empty.
                setwheres(wheres);
                wheres = wheres.replace(wheres,"");
            }
        }else{
            // A query with no department condition clears any one stored before, so it does not
            // carry into the next filter.
            setwheres("");
        }

        return wheres;

    }


    /**
     * Written only by getQueryReturnWheres and read only by getOtherWheres, so the department
     * filter stays in use until the next confirmed query replaces it.
     */
    String wheres = "";

    private void setwheres(String wheres){
        this.wheres=wheres;
    }

    private String getwheres(){
        return wheres;
    }

}
