/*
 * Links one account-set table component and one card component, and handles their command events.
 * A "send request" command goes to save, delete or import-default-data by its event name. An
 * after-add-record event fills the company name and the operator's account group into the new row.
 * installMethod must run first: it resolves both component fields from the parameter values and
 * registers the listeners that the handlers rely on. Saving fires a pre-save check on the table
 * and then sends only the modified rows to the server. Deleting removes the row locally, reuses
 * dosave with a delete remark, and then moves the selection.
 */
package com.callebex.tfn.admin.accountset;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.Checkevent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 帐套专属方法：处理帐套表格元件的保存、删除、引入缺省数据及新增记录后的默认值
 */
public class AccountsetSaveMethod extends CompmethodDefine {
    Category logger = Category.getInstance(AccountsetSaveMethod.class);

    public static final String methodname = "系统:帐套专属方法";
    public static final String desc = "只用于帐套";
    public static final String param_comp = "帐套表格元件";
    public static final String param_cardcomp = "帐套卡片元件";
    private ISppaneComponent accsetcomp; //帐套元件
    private ISppaneComponent accsetcardcomp; //帐套卡片元件

    /**
     * 默认构造
     */
    public AccountsetSaveMethod() {
        super(methodname);
        addParam(new CompnameParam(param_comp));
        addParam(new CompnameParam(param_cardcomp));
    }

    /**
     * 对方法参数进行设置的UI
     * @param compmgr SpcompManager
     * @param listener IParamsetupListener
     * @param paramname String
     * @return JPanel
     */
    @Override
    public JPanel setupParamUI(SpcompManager compmgr,
                               IParamsetupListener listener, String paramname) {
        // Any parameter other than the two component names gets no setup pane, so only those two
        // can be chosen through the UI.
        if (!paramname.equals(param_comp) && !paramname.equals(param_cardcomp)) {
            return null;
        }

        SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
                getParam(paramname), null);
        return pane;
    }

    @Override
    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);
        // If either component cannot be found, the method returns -1 before any related component
        // or listener is registered.
        accsetcomp = compmgr.getComp(getParamvalue(param_comp));
        if (accsetcomp == null) {
            logger.error("找不到元件" + param_comp);
            return -1;
        }
        accsetcardcomp = compmgr.getComp(getParamvalue(param_cardcomp));
        if (accsetcardcomp == null) {
            logger.error("找不到元件" + param_cardcomp);
            return -1;
        }
        addRelatecomp(accsetcomp);
        addRelatecomp(accsetcardcomp);

        // This listener is registered with an empty component name, while the two below are tied
        // to the table component's name.
        compmgr.installCompeventListener("命令:发送请求", "", this); //添加对命令请求的监听器
        compmgr.installCompeventListener("命令:保存前",
                                         getParamvalue(param_comp), this); //添加对事件发生的监听器
        compmgr.installCompeventListener("命令:新增记录后",
                                         getParamvalue(param_comp), this); //添加对事件发生的监听器
        return 0;
    }

    @Override
    public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
        if (event.getEventname().equals("命令:发送请求")) {
            String eventname = event.getParamvalue("事件名");
            if (eventname.equals("保存")) {
                Checkevent checkEvent = new Checkevent("命令:保存前");
                // A -1 from the pre-save check cancels the save; any other result goes on to send
                // the modified rows.
                int result = compmgr.fireCompEvent(accsetcomp, checkEvent);
                if (result == -1) {
                    return -1;
                }
                return dosave(false);
            }
            else if (eventname.equals("删除")) {
                return delrec();
            }
            else if (eventname.equals("引入缺省数据")) {
                // The return value of onimp is ignored here, so this branch always falls through
                // to return 0.
                onimp();
            }
        }
        else if (event.getEventname().equals("命令:新增记录后")) {
            if (eventcomp.equals(accsetcomp)) {
                // 新增记录后填入授权客户名称和当前操作员的帐套组
                ClientRequest req = new ClientRequest(
                        "SYS:查询产品授权客户名称");
                ServerResponse resp = null;
                try {
                    resp = SendHelper.sendRequest(req);
                }
                catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    return -1;
                }
                String cmd = resp.getCommand();
                if (!cmd.equals("+OK")) {
                    ErrorManager.showError(cmd);
                    return -1;
                }
                ParamCommand pc = new ParamCommand();
                // The customer parameters are read from the second command of the response, at
                // index 1.
                pc = (ParamCommand) resp.commandAt(1);
                String companyname = pc.getValue("companyname");

                // The table is written at its current row, but the card is always written at row
                // 0.
                accsetcomp.getDbmodel().setItemValue(accsetcomp.getRow(),
                        "companyname", companyname);
                accsetcardcomp.getDbmodel().setItemValue(0, "companyname",
                        companyname);
                accsetcomp.getDbmodel().setItemValue(accsetcomp.getRow(),
                        "accgrpid", TUserinfo.getCurrentoperator().getAccgrpid());
                accsetcardcomp.getDbmodel().setItemValue(0, "accgrpid",
                        TUserinfo.getCurrentoperator().getAccgrpid());
                accsetcardcomp.dataChanged();
            }
        }
        return 0;
    }

    int onimp() {
        int row = accsetcomp.getRow();
        if (row == -1) {
            ErrorManager.showError("没有选中账套！");
            return -1;
        }
        String accountsetid = accsetcomp.getDbmodel().getItemValue(row,
                "accountsetid");

        ClientRequest req = new ClientRequest("SYS:引入缺省数据");
        ParamCommand pc = new ParamCommand();

        pc.addParam("accountsetid", accountsetid);
        req.addCommand(pc);

        SendhelpwithThread shwt = new SendhelpwithThread();
        ServerResponse resp = null;
        try {
            resp = shwt.sendRequestNotClose(req);
        }
        catch (Exception e) {
            ErrorManager.showError(e.getMessage());
            // A failed send shows the exception message but returns 0, while a non-OK reply
            // returns -1 and shows nothing.
            return 0;
        }

        String cmd = resp.getCommand();
        if (!cmd.equals("+OK")) {
            return -1;
        }
        return 0;
    }

    /**
     * delflag only changes the remark sent as the second command: "删除记录" for a delete, and an
     * empty string for a normal save.
     */
    int dosave(boolean delflag) {
        int row = accsetcomp.getRow();
        DBTableModel dm = accsetcomp.getDbmodel().getModifiedData(); //获取修改过的内容
        // If nothing has been modified, the method returns -1 without sending a request or showing
        // a message.
        if (dm == null || dm.getRowCount() == 0) {
            return -1;
        }
        ClientRequest req = new ClientRequest("SYS:保存帐套");
        DataCommand dc = new DataCommand();
        req.addCommand(dc);
        dc.setDbmodel(dm);
        String remark = "";
        if (delflag) {
            remark = "删除记录";
        }
        else {
            remark = "";
        }
        StringCommand sc = new StringCommand(remark);
        req.addCommand(sc);

        SendhelpwithThread shwt = new SendhelpwithThread();
        ServerResponse resp = null;
        try {
            resp = shwt.sendRequestNotClose(req);
        }
        catch (Exception e) {
            ErrorManager.showError(e.getMessage());
            return -1;
        }

        String cmd = resp.getCommand();
        if (!cmd.equals("+OK")) {
            return -1;
        }

        // The per-line results from index 1 are applied, and deleted rows are cleared, before the
        // overall result is checked. This means row-level error markers stay visible even when the
        // message below is shown.
        ResultCommand rc = (ResultCommand) resp.commandAt(1);
        accsetcomp.getDbmodel().setResult(rc.getLineresults());
        accsetcomp.getDbmodel().clearDeleted();

        accsetcomp.dataChanged();
        if (rc.getResult() != 0) {
            ErrorManager.showError("保存有错误，请查询记录前面的错误提示");
            return -1;
        }
        // The earlier selection is restored only if that row still exists; for example, row 5 is
        // skipped when only 5 rows remain.
        if (row < accsetcomp.getRowcount()) {
            accsetcomp.setRow(row);
        }
        return 0;
    }

    int delrec() {
        // Any cell editing is ended before the selected row and its values are read.
        accsetcomp.stopEdit();

        int delrow = accsetcomp.getRow();
        if (delrow < 0) {
            return -1;
        }

        String accountsetid = accsetcomp.getDbmodel().getItemValue(delrow,
                "accountsetid");
        // The account set that the current operator is using cannot be deleted.
        if (accountsetid.equals(TUserinfo.getCurrentoperator().getAccountsetid())) {
            ErrorManager.showError("账套已经启用，不能删除！");
            return -1;
        }

        // The row number is shown 1-based, so row index 2 appears as 第3行.
        String msg = accsetcomp.getTitle() + "第" + (delrow + 1) +
                "行记录将被删除，不可恢复，确认要删除吗？";
        if (!YesnoDialog.yesno("确认删除", msg)) {
            return -1;
        }
        boolean isNew = false;
        // 状态1表示尚未保存的新记录，无需提交删除
        if (accsetcomp.getDbmodel().getdbStatus(delrow) == DBTableModel.STATUS_NEW) {
            isNew = true;
        }
        int ret = accsetcomp.delRecord(delrow);
        if (ret != 0) {
            return ret;
        }
        if (isNew) {
            return 0;
        }
        ret = dosave(true);
        if (ret != 0) {
            return ret;
        }

        // When the table becomes empty, the card is reset to a single blank row and no table row
        // is selected.
        if (accsetcomp.getRowcount() == 0) {
            accsetcardcomp.getDbmodel().clearAll();
            accsetcardcomp.getDbmodel().appendRow();
            accsetcardcomp.dataChanged(0);
            return 0;
        }
        accsetcomp.dataChanged();

        // Keeping the same index selects the row that moved up into its place. If the last row was
        // deleted, for example delrow 4 with 4 rows left, row 3 is selected.
        if (delrow < accsetcomp.getRowcount()) {
            accsetcomp.setRow(delrow);
        }
        else {
            accsetcomp.setRow(delrow - 1);
        }
        return 0;
    }

    @Override
    public String getDesc() {
        return super.getDesc();
    }

    /**
     * 仅供单元测试用
     * @param args String[]
     */
    public static void main(String[] args) {
        // The debug and develop flags are set before the method is registered with the factory.
        DefaultNPParam.debug = 1;
        DefaultNPParam.develop = 1;
        AccountsetSaveMethod method = new AccountsetSaveMethod();
        CompmethodFactory.registryMethod(method);

    }
}
