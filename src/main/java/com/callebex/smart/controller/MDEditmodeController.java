/*
 * Drives a page that edits a master grid and a detail grid together, linking them through the
 * master key column held in masterpkcolumn. onInitController must run first, since it resolves
 * both components and the key column that every later step uses. Moving the master row reloads the
 * details, and editing a detail marks the master modified so that doSave will send both grids.
 * doSave runs client-side checks and then sends one request holding the parameters, master changes
 * and detail changes. Deletes, operator column hiding, required-column headers, print and
 * calculator commands, and query conditions that filter masters by their details all run through
 * server commands or inherited helpers.
 */
package com.callebex.smart.controller;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.MultileinTableheadcellRender;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.advquery.AdvQryDlg;
import com.callebex.tfn.base.tfnhelper.CalculateHelper;
import com.callebex.tfn.print.printbase.PrintBaseHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

/**
 * 
 * 可用于编辑主子表
 */
public class MDEditmodeController extends SmartBaseController {
    Category                          logger        = Category.getInstance(MDEditmodeController.class);
    protected ISppaneComponent        mcomp         = null;                                            //主组件
    protected ISppaneComponent        dcomp         = null;                                            //细组件
    /**
     * Stays empty until onInitController fills it; after that, detail loading, detail key fill-in,
     * delete parameters and query joins all read it through getMasterpkcolname.
     */
    protected String                  masterpkcolumn   = "";  //总单主键列名，以便可以进行继承
    /**
     * The name needs at least one "#": with a limit of 2, "m#d#x" gives master "m" and detail
     * "d#x", and a name with no "#" gives a one-element array, so comps[1] throws.
     */
    public void onInitController(String compnames) {//主细组件名用#隔开
        String[] comps = compnames.split("#", 2);
        mcomp = compmgr.getComp(comps[0]);
        dcomp = compmgr.getComp(comps[1]);
        ((Compbase) mcomp).setController(this);
        ((Compbase) dcomp).setController(this);
        // Runs after mcomp is set because, while the field is still empty, getMasterpkcolname
        // falls back to setMasterpkcolname, which reads mcomp's key column.
        masterpkcolumn=getMasterpkcolname();
    }

    /**
     * 初始化打印权限控制
     */
    private void onInitPrintAuth() {
        String pagename = compmgr.getPagename();
        // Takes the text after the last dot: "a.b.Sales" gives "Sales"; with no dot, lastIndexOf
        // is -1 and the whole name is used.
        String opname = pagename.substring(pagename.lastIndexOf(".") + 1);
        String prodname = this.getProdname();
        String authname = prodname + "." + opname + ".能否打印";
        // Ties the print command to an authority key such as prodname + ".Sales.能否打印" in the
        // inherited methodauthmap.
        methodauthmap.put(CMD_PRINT, authname);
    }

    public int doInitialPage() {
        //调用父类方法
        super.doInitialPage();
        // Print authority is registered before the components initialise, so the print command is
        // already guarded when the page shows.
        onInitPrintAuth();
        mcomp.onInitPage();
        dcomp.onInitPage();
        
        // Required-column headers are marked before columns are hidden, while every column is
        // still in the column model; dataChanged then repaints each grid after its hidden columns
        // are removed.
        setNotemptyText();
        checkColAuth(1);
        mcomp.dataChanged();
        
        checkColAuth(2);
        dcomp.dataChanged();
        // Returns 0 even when the hidden-column query fails, so a failure there never stops the
        // page from opening.
        return 0;
    }

    /**
     * comptype 1 means the master grid and any other value the detail grid. Returns -1 when the
     * request fails or the reply is not "+OK", and 0 otherwise. System operators and operator id
     * "-1" skip hiding entirely.
     */
    private int checkColAuth(int comptype) {//隐藏
        if (ClientRegistAuthMenu.getInstance().issysoper() || TUserinfo.getCurrentoperator().getOperatorid().equals("-1"))
            return 0;
        String pagename = compmgr.getPagename();
        String compname = "";
        if (comptype == 1) {
            compname = mcomp.getCompname();
        } else {
            compname = dcomp.getCompname();
        }
        ClientRequest req = new ClientRequest("SYS:产品显示列授权命令处理");
        ParamCommand pc = new ParamCommand();
        pc.addParam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
        pc.addParam("pagename", pagename);
        pc.addParam("compname", compname);
        // The account set id comes from the master component even when the detail grid is being
        // checked.
        pc.addParam("accountsetid", mcomp.getAccountsetid());
        pc.addParam("cmd", "查询全部");
        req.addCommand(pc);
        //查询隐藏的列
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorManager.showError(e.getMessage());
            return -1;
        }
        String cmd = resp.getCommand();
        if (!cmd.equals("+OK")) {
            //错误
            ErrorManager.showError("查询隐藏列失败");
            return -1;
        } else {
            // The reply holds the hidden-column rows as a DataCommand at index 1. Each row's
            // hidecol value is removed from the view, which needs both components to be Tablecomp
            // instances.
            DataCommand dc = (DataCommand) resp.commandAt(1);
            DBTableModel dm = dc.getDbmodel();
            for (int i = 0; i < dm.getRowCount(); i++) {
                String hidecol = dm.getItemValue(i, "hidecol");
                if (comptype == 1) {
                    ((Tablecomp) mcomp).getTable().removeColumn(hidecol);
                } else {
                    ((Tablecomp) dcomp).getTable().removeColumn(hidecol);
                }
            }
            return 0;
        }
    }

    /**
     * Adding a master row first saves pending master and detail data as 保存 saves them (its
     * 命令:保存前 checks, then doSave), and a failed save refuses the add with the save's code.
     * Adding a detail row needs a current master row.
     */
    protected int onAddedBefore(ISppaneComponent eventcomp, CompEventDefine event) {
        //先保存数据
        if (eventcomp.equals(mcomp)) {
            // Ending cell edits first commits the typed values, so isModified and the save see
            // them.
            mcomp.stopEdit();
            dcomp.stopEdit();
            // A save only happens when the master holds changes; a nonzero save result is passed
            // back and cancels the add.
            int r = mcomp.isModified() ? compmgr.fireSaveevent() : 0;
            if (r != 0) {
                return r;
            }
        }
        // A row index below 0 means no master row is current, so no detail row can be linked to
        // one.
        int mr = mcomp.getRow();
        if (mr < 0 && eventcomp.equals(dcomp)) {
            ErrorManager.showError("当前没有总单，请先新增总单后再新增细单！");
            return -1;
        }
        return super.onAddedBefore(eventcomp, event);
    }

    protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
        if (eventcomp.equals(mcomp)) {
            //总单新增后
            mcomp.startEdit();
        } else if (eventcomp.equals(dcomp)) {
            //细单赋入字段条件
            int mr = mcomp.getRow();
           // Copies the current master row's key into the new detail row, which is what ties the
           // detail to its master when it is saved.
           String masterid = mcomp.getDbmodel().getItemValue(mr, masterpkcolumn);
            int dr = dcomp.getRow();
            dcomp.getDbmodel().setItemValue(dr, masterpkcolumn, masterid);
            // Refreshes only the new detail row before editing starts in it.
            dcomp.dataChanged(dr);
            dcomp.startEdit();
        }
        return super.onAddedAfter(eventcomp, event);
    }

    /**
     * Looks at the status of the target row, not the row being left. A target at status 3 refuses
     * the move, and a target at status 0 triggers a save first, as 保存 saves (its 命令:保存前
     * checks, then doSave) when the master holds changes; a failed save blocks the move.
     */
    protected int onRowchangedBefore(ISppaneComponent eventcomp, int orirow, int row) {
        // Only master row moves are checked here; detail row moves go straight to the base class.
        if (eventcomp.equals(mcomp)) {
            //总单行改变前
            if (eventcomp.getDbmodel().getdbStatus(row) == DBTableModel.STATUS_DELETED) {
                return -1;
            }
            if (eventcomp.getDbmodel().getdbStatus(row) == DBTableModel.STATUS_SAVED) {
                //需保存数据
                mcomp.stopEdit();
                dcomp.stopEdit();
                // A nonzero result from the save is returned, which keeps the master on its
                // current row.
                int r = mcomp.isModified() ? compmgr.fireSaveevent() : 0;
                if (r != 0)
                    return r;
            }
        }
        return super.onRowchangedBefore(eventcomp, orirow, row);
    }

    protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {
        if (eventcomp.equals(mcomp)) {
            // Each master row move reloads the details for that row's key.
            String masterid = mcomp.getDbmodel().getItemValue(row, masterpkcolumn);
            onRefreshDetail(masterid);
        }
        return super.onRowchangedAfter(eventcomp, orirow, row);
    }

    //更新细单数据
    private void onRefreshDetail(String masterid) {
        // Clearing first means a master row with a null or empty key, such as a new unsaved one,
        // shows an empty detail grid.
        dcomp.getDbmodel().clearAll();
        if (masterid != null && masterid.length() > 0) {
            // Selects from the detail view where the master key column equals masterid, sorted
            // ascending only when getDetailOrderColumn names a column.
            RemoteSelectHelper rsh = new RemoteSelectHelper(dcomp.getViewname());
            rsh.addparam(masterpkcolumn, masterid);
            String order = getDetailOrderColumn();
            if (order != null && order.length() > 0) {
                rsh.orderAsc(order);
            }
            DBTableModel dm = null;
            try {
                dm = rsh.select();
            } catch (Exception e) {
                logger.error("error", e);
                ErrorManager.showError(e.getMessage());
            }
            dcomp.getDbmodel().bindMemds(dm);            
        }
        // Refreshes the grid and selects the first detail row when any rows were loaded.
        dcomp.dataChanged();
        if (dcomp.getRowcount() > 0)
            dcomp.setRow(0);
    }

    //返回明细表排序列
    protected String getDetailOrderColumn() {
        // null means the details load in no particular order; subclasses return a column name to
        // sort by it.
        return null;
    }

    protected int onItemchangedAfter(ISppaneComponent eventcomp, int row, String colname, String value) {
        if (eventcomp.equals(dcomp)) {
            //明细变化，更新总单状态
            int mr = mcomp.getRow();
            // doSave sends nothing when the master has no modified rows, so a detail edit has to
            // mark a saved master row modified for the save to include the details.
            if (mcomp.getDbmodel().getdbStatus(mr) == DBTableModel.STATUS_SAVED) {
                mcomp.getDbmodel().setdbStatus(mr, DBTableModel.STATUS_MODIFIED);
            }
        }
        return super.onItemchangedAfter(eventcomp, row, colname, value);
    }

    /**
     * With no current row (a row never saved is already dropped) this reports success, and
     * clears the detail view when the row was the master's. Only rows at status 3 are sent to
     * the server for deletion.
     */
    protected int doDeleteData(ISppaneComponent eventcomp, CompEventDefine event) {
        // Both grids delete through here; which component raised the event decides which server
        // command and parameters are used.
        int row = eventcomp.getRow();
        if (row < 0) {
            if (eventcomp.equals(mcomp)) {
                dcomp.getDbmodel().clearAll();
                dcomp.dataChanged();
            }
            return 0;
        }
        // Rows not marked deleted return 0 without any request.
        if (eventcomp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_DELETED)
            return 0;//未删的不执行删除操作
        //正式删除数据
        boolean isdeletemaster = eventcomp.equals(mcomp);
        String pkcolname = eventcomp.getPkcolname();
        String pkvalue = eventcomp.getDbmodel().getItemValue(row, pkcolname);
        String deletecommand = "";
        ParamCommand pc = new ParamCommand();
        // A master delete sends the master key value and the detail key column name. A detail
        // delete sends the detail row's key, its master's key, and "1" or "0" from
        // isAllowsaveNodetail.
        if (isdeletemaster) {
            pc.addParam("mastertable", getMasterTable());
            pc.addParam("detailtable", getDetailTable());
            pc.addParam("masterpkcolname", getMasterpkcolname());
            pc.addParam("masterpkid", eventcomp.getDbmodel().getItemValue(row, getMasterpkcolname()));
            pc.addParam("detailpkcolname", dcomp.getPkcolname());
            deletecommand = getMasterDeleteCommand();
        } else {
            pc.addParam("mastertable", getMasterTable());
            pc.addParam("detailtable", getDetailTable());
            pc.addParam("detailpkcolname", pkcolname);
            pc.addParam("detailpkid", pkvalue);
            pc.addParam("masterpkcolname", getMasterpkcolname());
            pc.addParam("masterpkid", mcomp.getDbmodel().getItemValue(mcomp.getRow(), getMasterpkcolname()));
            pc.addParam("allownodtl", isAllowsaveNodetail()?"1":"0");
            deletecommand = getDetailDeleteCommand();
        }
        try {
            compmgr.setWaitcursor();
            ClientRequest req = new ClientRequest(deletecommand);
            req.addCommand(pc);
            // Hook for subclasses to add commands after the parameter command.
            setOtherDeleteParam(req);
            ServerResponse resp = null;
            try {
                resp = SendHelper.sendRequest(req);
            } catch (Exception e) {
                logger.error("error", e);
                // On a failed send or a refused reply, the row goes back to saved status so it no
                // longer shows as deleted.
                eventcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
                ErrorManager.showError(e.getMessage());
                return -1;
            }
            String cmd = resp.getCommand();
            if (!cmd.equals("+OK")) {
                eventcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
                ErrorManager.showError(cmd);
                return -1;
            } else {
                // Only on success is the row removed from the model; deleting a master row also
                // empties the detail grid.
                eventcomp.getDbmodel().removeRow(row);
                eventcomp.dataChanged();
                if (isdeletemaster) {                    
                    dcomp.getDbmodel().clearAll();                    
                    dcomp.dataChanged();
                }
                //给相邻行赋值
                if (eventcomp.getRowcount() > row) {
                    eventcomp.setRow(row);
                } else if (eventcomp.getRowcount() > 0) {
                    eventcomp.setRow(eventcomp.getRowcount() - 1);
                }
            }
        } catch (Exception e) {
            logger.error("error", e);
            ErrorManager.showError(e.getMessage());
            return -1;
        } finally {
            compmgr.setDefaultcursor();
        }
        // The base class is reached only after a successful server delete.
        return super.doDeleteData(eventcomp, event);
    }

    protected boolean isAllowsaveNodetail() {
        // Read both by onCheckDetailCount and by the detail delete's allownodtl parameter;
        // override to require at least one detail.
        return true;//默认情况下都允许保存无明细的单据
    }

    public int doSave() {
        mcomp.stopEdit();
        dcomp.stopEdit();
        // Only changed rows are sent. Master changes are required, which is why detail edits flag
        // the master as modified.
        DBTableModel masterdbmodel = mcomp.getDbmodel().getModifiedData();
        DBTableModel detaildbmodel = dcomp.getDbmodel().getModifiedData();
        if (masterdbmodel == null || masterdbmodel.getRowCount() == 0) {
            return 0;
        }  
        int result;
        // Checks run in order: component save hooks for master then detail, detail count, required
        // columns, then negative values. The first nonzero result returns before any request is
        // sent.
        result=mcomp.onSaveData(masterdbmodel);
        if(result!=0) return result;
        result=dcomp.onSaveData(detaildbmodel);
        if(result!=0) return result;
        result=onCheckDetailCount(detaildbmodel);
        if(result!=0) return result;
        result=onCheckSaveDbmodel(masterdbmodel,detaildbmodel);
        if(result!=0) return result;
        result=this.CheckNegative(masterdbmodel,detaildbmodel);
        if(result!=0)return result;
        // The master row index is remembered so the selection can be restored once results are
        // applied.
        int orirow = mcomp.getRow();    
        DataCommand mdc = new DataCommand();
        mdc.setDbmodel(masterdbmodel);
        DataCommand ddc = new DataCommand();
        ddc.setDbmodel(detaildbmodel);
        ParamCommand pc = new ParamCommand();
        pc.addParam("mastertable", getMasterTable());
        pc.addParam("masterview", getMasterView());
        pc.addParam("detailtable", getDetailTable());
        pc.addParam("detailview", getDetailView());
        pc.addParam("masterpkcolname", getMasterpkcolname());
        try {
            compmgr.setWaitcursor();
            //保存数据
            ClientRequest req = new ClientRequest(getSaveCommand());
            req.addCommand(pc);
            req.addCommand(mdc);
            req.addCommand(ddc);
            this.setOtherSaveParam(req);
            ServerResponse resp = null;
            try {
                resp = SendHelper.sendRequest(req);
            } catch (Exception e) {
                logger.error("error", e);
                ErrorManager.showError(e.getMessage());
                return -1;
            }
            String cmd = resp.getCommand();
            if (!cmd.equals("+OK")) {
                //错误
                ErrorManager.showError(cmd);
                return -1;
            } else {
                //返回正确
                ResultCommand mrs = (ResultCommand) resp.commandAt(1);
                // Per-line results go back into each model and deleted rows are dropped. A master
                // error returns before the detail results are applied.
                mcomp.getDbmodel().setResult(mrs.getLineresults());
                mcomp.getDbmodel().clearDeleted();
                mcomp.dataChanged();
                if (mrs.getResult() != 0) {
                    ErrorManager.showError("总单保存有错误，请查询记录前面的错误提示");
                    return -1;
                }
                ResultCommand drs = (ResultCommand) resp.commandAt(2);
                dcomp.getDbmodel().setResult(drs.getLineresults());
                dcomp.getDbmodel().clearDeleted();
                dcomp.dataChanged();
                if (drs.getResult() != 0) {
                    ErrorManager.showError("细单单保存有错误，请查询记录前面的错误提示");
                    return -1;
                }
                
                // Restores the earlier master row if it still exists, otherwise selects the first
                // row.
                if (mcomp.getRowcount() > orirow) {
                    mcomp.setRow(orirow);
                } else if (mcomp.getRowcount() > 0) {
                    mcomp.setRow(0);
                }
            }
        } catch (Exception e) {
            logger.error("error", e);
            ErrorManager.showError(e.getMessage());
            return -1;
        } finally {
            compmgr.setDefaultcursor();
        }
        // The base class save runs only after both results report 0.
        return super.doSave();
    }
    
    //返回其他需要传入保存命令的参数
    protected void setOtherSaveParam(ClientRequest req) {
        // Subclasses add further commands to the save request here; they follow the three standard
        // commands.
        return;
    }

    //保存前检查数据
    protected int onCheckSaveDbmodel(DBTableModel masterdbmodel, DBTableModel detaildbmodel) {
        int result;
        // Subclasses extend this with more checks; by default only required columns are checked,
        // and the first nonzero result is returned.
        result = onCheckNoEmptyCol(masterdbmodel, detaildbmodel);
        if (result != 0) {
            return result;
        }
        return 0;
    }

    //返回其他需要传入删除命令的参数
    protected void setOtherDeleteParam(ClientRequest req) {
        return;
    }

    //保存时判断是否允许保存无明细的单据
    protected int onCheckDetailCount(DBTableModel detaildbmodel) {
        if (!isAllowsaveNodetail()) {
            //假如不允许保存无明细的数据，检测细单是否有明细
            int cnt = detaildbmodel.getRowCount();
            for (int k = 0; k < dcomp.getRowcount(); k++) {
                if (dcomp.getDbmodel().getdbStatus(k) == DBTableModel.STATUS_SAVED) {
                    cnt++;
                }
            }
            if (cnt == 0) {
                ErrorManager.showError("没有明细，单据不能保存！");
                return -1;
            }
        }
        return 0;
    }

    //返回保存命令
    protected String getSaveCommand() {
        // Server command names for save and delete; subclasses override them to send the request
        // to other handlers.
        return "Smart:总单细目数据保存";
    }

    //返回总单删除命令
    protected String getMasterDeleteCommand() {
        return "Smart:总单元件数据删除";
    }

    //返回细单删除命令
    protected String getDetailDeleteCommand() {
        return "Smart:细单元件数据删除";
    }

    //返回总单表
    protected String getMasterTable() {
        // By default the table and view names come straight from the components, and they are sent
        // with every save and delete.
        return mcomp.getTablename();
    }

    //返回总单视图
    protected String getMasterView() {
        return mcomp.getViewname();
    }

    //返回细单表
    protected String getDetailTable() {
        return dcomp.getTablename();
    }

    //返回细单视图
    protected String getDetailView() {
        return dcomp.getViewname();
    }

    private static String CMD_REFRESH             = "刷新";
    private static String CMD_PRINT               = "打印";
    private static String CMD_CALCULATE           = "计算器";

    /**
     * Maps each command label to the name of a method in this class, so the names must stay equal
     * to onRefresh, onPrint and onCalc.
     */
    public void onInitMethodcmdmap() {
        //默认支持以下命令
        methodcmdmap.put(CMD_REFRESH, "onRefresh");
        methodcmdmap.put(CMD_PRINT, "onPrint");
        methodcmdmap.put(CMD_CALCULATE, "onCalc");
    }
    
    public void onPrint() {
        // Printing works from the master component only.
        PrintBaseHelper pb = new PrintBaseHelper(compmgr ,mcomp);
        pb.onPrint();
    }

    public void onCalc() {
        CalculateHelper ch = new CalculateHelper();
        // The component, columns and return flag come from inherited getters.
        ch.onCalculate(this.getCalcComp(), this.getCalculateCols(), this.isReturnCalc());
    }

    public void onInitAuthmap() {
        
    }

    //返回总单主键列名
    protected String setMasterpkcolname() {
        // The default master key column; getMasterpkcolname uses it only while masterpkcolumn is
        // empty, so overriding it changes the key before onInitController stores it.
        return mcomp.getPkcolname();
    }

    public ISppaneComponent getMComp() {
        return mcomp;
    }

    public ISppaneComponent getDComp() {
        return dcomp;
    }

    public String getMasterpkcolname() {
        // Until onInitController has set it, the master component's key column.
        return masterpkcolumn.length() > 0 ? masterpkcolumn : setMasterpkcolname();
    }

    /**
     * 返回查询窗口得到的where条件
     */
    protected String getQueryReturnWheres() {
        // The dialog is built once and reused, and querycond is captured from it only then, so
        // later calls read the same condition object.
        if(querydlg==null)
        {
            querydlg=new AdvQryDlg(this,"2");
            this.querycond=querydlg.GetQuerycond();
            querydlg.pack();
        }
        querydlg.setVisible(true);
        boolean confirm = querydlg.isConfirm();
        // A cancelled dialog returns null and leaves the detail grid as it is.
        if (!confirm) {
            return null;
        }
        String wheres = querycond.getWheres();
        // Detail conditions become a subquery on the key. With master view MV, detail view DV, key
        // id and detail condition qty>5, the result is "id in (select id from DV where MV.id=DV.id
        // and (qty>5))".
        String fulldetailwheres = getMasterView() + "." + getMasterpkcolname() + "=" + getDetailView() + "." + getMasterpkcolname();
        String detailwheres = querycond.getDetailWheres();
        if (detailwheres.length() > 0) {
            detailwheres = fulldetailwheres + " and (" + detailwheres + ")";
            String detailsql = "select " + getMasterpkcolname() + " from " + getDetailView() + " where " + detailwheres;
            detailwheres = getMasterpkcolname() + " in (" + detailsql + ")";            
        }
        // With master condition "a=1" the result is "a=1 and (id in (...))"; with no master
        // condition the subquery stands alone, and with neither the result is empty.
        if (wheres.length() == 0) {
            if (detailwheres.length() > 0) {
                wheres = detailwheres;
            }
        } else {
            if (detailwheres.length() > 0) {
                wheres += " and (" + detailwheres + ")";
            }
        }
        // The details are cleared because the master rows are about to be replaced by the new
        // query.
        dcomp.getDbmodel().clearAll();
        dcomp.dataChanged();
        return wheres;
    }
    public void onRefresh() {
        // Nothing is refreshed until a select has run, because lastselectsql is still empty.
        if (lastselectsql == null || lastselectsql.length() == 0)
            return;
        //先清空细单再重新查询
        dcomp.getDbmodel().clearAll();
        dcomp.dataChanged();
        doRetrieve(lastselectsql, getMComp());
    }
    
    private void setNotemptyText(){
        String colnams = "";
        String[] cols = null;
        colnams = getMasterNoEmptyCol();
        // Names are split on commas without trimming, so "a, b" yields " b", which matches no
        // column.
        cols = colnams == null || colnams.length() == 0 ? new String[0] : colnams.split(",");
        TableColumnModel cm = ((Tablecomp) mcomp).getTable().getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            String colname = ((Tablecomp) mcomp).getTable().getColumnName(i);
            String title = ((Tablecomp) mcomp).getTable().getDbmodel().getDBColumnDisplayInfo(colname).getTitle();
            for (int k = 0; k < cols.length; k++) {
                if (colname.equals(cols[k])) {
                    // A column without a title keeps its header, and break stops comparing it with
                    // the remaining names.
                    if(title==null || title.length()==0)    break;
                    // Required columns get "*" after their title, set both as the header value and
                    // through a renderer that shows it.
                    cm.getColumn(i).setHeaderValue(title + "*");
                    MultileinTableheadcellRender render = new MultileinTableheadcellRender(title +"*");
                    cm.getColumn(i).setHeaderRenderer(render);
                }
            }
        }
        colnams = getEntryNoEmptyCol();
        // With no detail list the method returns here, after the master headers are already done.
        if (colnams == null || colnams.length() == 0)   return;
        cols = colnams.split(",");
        cm = ((Tablecomp) dcomp).getTable().getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            String colname = ((Tablecomp) dcomp).getTable().getColumnName(i);
            String title = ((Tablecomp) dcomp).getTable().getDbmodel().getDBColumnDisplayInfo(colname).getTitle();
            for (int k = 0; k < cols.length; k++) {
                if (colname.equals(cols[k])) {
                    if(title==null || title.length()==0)    break;
                    cm.getColumn(i).setHeaderValue(title + "*");
                    MultileinTableheadcellRender render = new MultileinTableheadcellRender(title + "*");
                    cm.getColumn(i).setHeaderRenderer(render);
                }
            }
        }
    }
    protected String getMasterNoEmptyCol(){
        // Comma-separated required column names for master and detail; null means none. They drive
        // both the "*" headers and the save check.
        return null;    
    }
    
    protected String getEntryNoEmptyCol(){
        return null;    
    }
    
    /**
     * Checks only the changed rows passed from doSave, so the row number in a message is its
     * position among those rows (j + 1), not its row in the grid.
     */
    private int onCheckNoEmptyCol(DBTableModel masterdbmodel, DBTableModel detaildbmodel){
        String mastercols = this.getMasterNoEmptyCol();
        String entrycols = this.getEntryNoEmptyCol();
        if (masterdbmodel != null && masterdbmodel.getRowCount() > 0) {
            if (mastercols != null && !mastercols.equals("")) {
                String[] headarr = mastercols.split(",");
                for (int i = 0; i < headarr.length; i++) {
                    String headcol = headarr[i];
                    for (int j = 0; j < masterdbmodel.getRowCount(); j++) {
                        String value = masterdbmodel.getItemValue(j, headcol);
                        String coltitle = masterdbmodel.getColumninfo(headcol).getTitle();
                        String coltype = masterdbmodel.getDBColumnDisplayInfo(headcol).getColtype();
                        // An empty value fails for any column; a "number" column also fails at
                        // zero. Columns are checked one at a time, each across all rows, and the
                        // first failure returns -1.
                        if (value == null || value.equals("")) {
                            ErrorManager.showError("警告:总单的第" + String.valueOf(j + 1) + "行的" + coltitle + "列的值不能为空!");
                            return -1;
                        } else if (coltype.equals("number") && DecimalHelper.comparaDecimal(value, "0") == 0) {
                            ErrorManager.showError("警告:总单的第" + String.valueOf(j + 1) + "行的" + coltitle + "列的值不能为零!");
                            return -1;
                        }

                    }
                }
            }
        }
        if (detaildbmodel != null && detaildbmodel.getRowCount() > 0) {
            if (entrycols != null && !entrycols.equals("")) {
                String[] headarr = entrycols.split(",");
                for (int i = 0; i < headarr.length; i++) {
                    String headcol = headarr[i];
                    for (int j = 0; j < detaildbmodel.getRowCount(); j++) {
                        String value=detaildbmodel.getItemValue(j, headcol);
                        String coltitle = detaildbmodel.getColumninfo(headcol).getTitle();
                        String coltype = detaildbmodel.getDBColumnDisplayInfo(headcol).getColtype();
                        if (value == null || value.equals("")) {
                            ErrorManager.showError("警告:细单的第" + String.valueOf(j + 1) + "行的" + coltitle + "列的值不能为空!");
                            return -1;
                        } else if (coltype.equals("number") && DecimalHelper.comparaDecimal(value, "0") == 0) {
                            ErrorManager.showError("警告:细单的第" + String.valueOf(j + 1) + "行的" + coltitle + "列的值不能为零!");
                            return -1;
                        }
                    }
                }
            }
        }
        
        return 0;
    }
    
    /**
     * Only columns typed "number" are checked, and a value below zero returns -1 at the first one
     * found.
     */
    private int CheckNegative(DBTableModel masterdbmodel, DBTableModel detaildbmodel){
        String mastercols = this.getMasterNotNegativeCol();
        String entrycols = this.getEntryNotNegativeCol();
        if (masterdbmodel != null && masterdbmodel.getRowCount() > 0) {
            if (mastercols != null && !mastercols.equals("")) {
                String[] headarr = mastercols.split(",");
                for (int i = 0; i < headarr.length; i++) {
                    String headcol = headarr[i];
                    for (int j = 0; j < masterdbmodel.getRowCount(); j++) {
                        String value = masterdbmodel.getItemValue(j, headcol);
                        String coltitle = masterdbmodel.getColumninfo(headcol).getTitle();
                        String coltype = masterdbmodel.getDBColumnDisplayInfo(headcol).getColtype();
                        if (coltype.equals("number") && DecimalHelper.comparaDecimal(value, "0") < 0) {
                            ErrorManager.showError("警告:总单第" + String.valueOf(j + 1) + "行的" + coltitle + "列的值不能为负数!");
                            return -1;
                        }
                    }
                }
            }
        }   
        if (detaildbmodel != null && detaildbmodel.getRowCount() > 0) {
            if (entrycols != null && !entrycols.equals("")) {
                String[] headarr = entrycols.split(",");
                for (int i = 0; i < headarr.length; i++) {
                    String headcol = headarr[i];
                    for (int j = 0; j < detaildbmodel.getRowCount(); j++) {
                        String value=detaildbmodel.getItemValue(j, headcol);
                        String coltitle = detaildbmodel.getColumninfo(headcol).getTitle();
                        String coltype = detaildbmodel.getDBColumnDisplayInfo(headcol).getColtype();
                        if (coltype.equals("number") && DecimalHelper.comparaDecimal(value, "0") < 0) {
                            ErrorManager.showError("警告:明细第" + String.valueOf(j + 1) + "行的" + coltitle + "列的值不能为负数!");
                            return -1;
                        }
                    }
                }
            }
        }
        
        return 0;
    }
    
    protected String getMasterNotNegativeCol(){ 
        // Empty by default, so no column is checked for negative values.
        return "";
    }
    
    protected String getEntryNotNegativeCol(){
        return "";
    }
    //根据id 的查询记录
    public void qryBusiByPkid(String masterid){
        logger.error("");
        DBTableModel mdm=null;
        DBTableModel ddm=null;
        // Both grids are cleared before loading, so after an error the page shows no rows.
        dcomp.getDbmodel().clearAll();
        mcomp.getDbmodel().clearAll();
        try {
            RemoteSelectHelper rs=new RemoteSelectHelper(this.getMasterView());  
            // Both views are filtered on the same column name from getMasterPk, so the detail view
            // needs a column with that name.
            rs.addparam(this.getMasterPk(), masterid);
            mdm=rs.select();
            
            rs=new RemoteSelectHelper(this.getDetailView());
            rs.addparam(this.getMasterPk(), masterid);
            ddm=rs.select();
            
            if(mdm!=null){
                mcomp.getDbmodel().bindMemds(mdm);
                mcomp.dataChanged();
            }
            if(ddm!=null){
                dcomp.getDbmodel().bindMemds(ddm);
                dcomp.dataChanged();
            }
            // Row 0 of each model is set to saved status after loading.
            mcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
            dcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
            if(mcomp.getRowcount()>0)
                mcomp.setRow(0);
            if(dcomp.getRowcount()>0)
                dcomp.setRow(0);
        } catch (Exception e) {
            logger.error("error", e);
            // Errors are shown in a message dialog instead of through ErrorManager.
            CMessageDialog.errorMessage("提示", e.getMessage());
        }
    }
    protected String getMasterPk(){
        // Used only by qryBusiByPkid; overriding it leaves getMasterpkcolname unchanged.
        return mcomp.getPkcolname();
    }
    /**
     * 按查询条件自动查询出结果
     * wheres 查询条件
     */
    public void autoRetrieve(String wheres) {
        // Runs the conditions against the master component only; the details load when a master
        // row becomes current.
        execQuery(wheres, mcomp);
    }
}
