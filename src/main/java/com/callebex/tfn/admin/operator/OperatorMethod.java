/*
 * Links a user or user-group table (the first component) with a relation table (the second
 * component). installMethod finds both components by their configured names and subscribes to four
 * events. onCompevent then branches on the event name. It can open a selection dialog that appends
 * the picked rows to the relation table, send password or group-deletion requests to the server,
 * stamp new rows with the current operator's accgrpid, or refuse the deletion of the ADMIN
 * relation row. The set-up flag read at install time decides whether the dialog and the relation
 * table work on groups or on users.
 */
package com.callebex.tfn.admin.operator;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.Checkevent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 功能:用户主界面专属方法<br>
 */

public class OperatorMethod extends CompmethodDefine {

    /**
     * The constructor passes this same text to the superclass as the method name.
     */
    public final static String methodname = "系统:用户组/用户专属方法";
    public final static String desc = "用户组/用户处理的相关方法集合";
    /**
     * These parameter names are the keys for addParam, getParam and getParamvalue, and
     * setupParamUI matches on them, so renaming one changes which configured value is looked up.
     */
    public final static String param_comp1 = "用户组/用户元件";
    public final static String param_comp2 = "关系表元件";
    /**
     * Copied into opflag at install time; "1" switches the dialog and the relation table to
     * groups, and any other value means users.
     */
    public final static String param_op = "设置";

    Category logger = Category.getInstance(OperatorMethod.class);

    /**
     * Set in installMethod; every event branch dereferences them, so events must arrive only after
     * a successful install.
     */
    private ISppaneComponent comp1, comp2;

    /**
     * Registers the three parameters in order: the two component names, then the set-up flag as a
     * string parameter.
     */
    public OperatorMethod() {
        super("系统:用户组/用户专属方法");
        addParam(new CompnameParam(param_comp1));
        addParam(new CompnameParam(param_comp2));
        CompmethodParam cp = new Stringparam(param_op);
        cp.setDesc("缺省为设置用户，选中后为设置用户组");
        addParam(cp);
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns a component-name picker for either component parameter, a BoolparamPane for the
     * set-up flag, and null for any other name.
     */
    public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
        if (paramname.equals(param_comp1) || paramname.equals(param_comp2)) {
            SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, getParam(paramname), null);
            return pane;
        } else if (paramname.equals(param_op)) {
            BoolparamPane pane = new BoolparamPane(compmgr, listener, getParam(param_op), null);
            return pane;
        } else
            return null;
    }

    /**
     * Empty until installMethod copies the set-up parameter; only the exact value "1" selects
     * group mode, so an empty or other value means user mode.
     */
    private String opflag = "";//0:用户 1:用户组

    /**
     * Returns -1 as soon as either component name fails to resolve, and then no listeners are
     * installed; returns 0 once all four are registered. The help and send-request listeners use
     * an empty component name, while the after-insert and before-delete listeners are bound to the
     * first and second component by their configured names.
     */
    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);
        comp1 = compmgr.getComp(getParamvalue(param_comp1));
        if (comp1 == null) {
            logger.error("找不到参数" + param_comp1);
            return -1;
        }
        addRelatecomp(comp1);
        comp2 = compmgr.getComp(getParamvalue(param_comp2));
        if (comp2 == null) {
            logger.error("找不到参数" + param_comp2);
            return -1;
        }
        addRelatecomp(comp2);
        opflag = getParamvalue(param_op);
        compmgr.installCompeventListener("命令:打开帮助窗口", "", this);
        compmgr.installCompeventListener("命令:发送请求", "", this);
        compmgr.installCompeventListener("命令:新增记录后", getParamvalue(param_comp1), this);
        compmgr.installCompeventListener("命令:删除记录前", getParamvalue(param_comp2), this);
        return 0;
    }

    /**
     * Keeps the help dialog from being opened again while one request is being handled; set back
     * to true after the usestatus refusal and after the dialog returns.
     */
    boolean iscanfirehelp = true;
    /**
     * Table model of the dialog from the last confirmed selection, kept after the call.
     */
    DBTableModel dModel;

    /**
     * Returns -1 to report a refusal (disabled user or ADMIN row) and 0 otherwise, including for
     * events that no branch handles.
     */
    public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
        String eventname = event.getEventname();
        if (eventname.equals("命令:打开帮助窗口")) {
            if (!iscanfirehelp) return 0;
            iscanfirehelp = false;
            // Only a selected row whose usestatus is exactly "1" may open the dialog; any other
            // value shows an error instead.
            if (!comp1.getDbmodel().getItemValue(comp1.getRow(), "usestatus").equals("1")) {
                ErrorManager.showError("禁用用户，不能设置用户组！");
                iscanfirehelp = true;
                return -1;
            }
            openHelpdialog("", event);
            iscanfirehelp = true;
        } else if (eventname.equals("命令:发送请求")) {
            // The action depends on the component name: the user table sets (设置密码) or clears a
            // password, the group table deletes group data, and any other name does nothing.
            if (comp1.getCompname().equals("系统管理.用户_table") && "设置密码".equals(event.getParamvalue("事件名")))
                onPassword();
            else if (comp1.getCompname().equals("系统管理.用户_table"))
                onClearPassword();
            else if (comp1.getCompname().equals("系统管理.用户组_table"))
                onDelGrpAuth();
        } else if (event.getEventname().equals("命令:新增记录后") && eventcomp.equals(comp1)) {
            // Each row added to the first component gets the current operator's accgrpid.
            comp1.getDbmodel().setItemValue(comp1.getRow(), "accgrpid", TUserinfo.getCurrentoperator().getAccgrpid());
        } else if (event.getEventname().equals("命令:删除记录前") && eventcomp.equals(comp2)) {
            String operatorid;
            // Only the user-to-group relation table is checked; the row of the system operator
            // (operatorid "-1", ADMIN) may never be deleted in either mode, and -1 reports the refusal.
            if (comp2.getCompname().equals("系统管理.用户对应组_table")) {
                if (opflag.equals("1")) {
                    int row = comp2.getRow();
                    // With no selected row there is nothing to check, so the deletion goes ahead.
                    if (row < 0) return 0;
                    operatorid = comp2.getItemvalue(row, "operatorid");
                    if (operatorid.equals("-1")) {
                        ErrorManager.showError("不能将ADMIN从用户管理员组删除");
                        return -1;
                    }
                } else {
                    int row = comp2.getRow();
                    if (row < 0) return 0;
                    operatorid = comp2.getItemvalue(row, "operatorid");
                    if (operatorid.equals("-1")) {
                        ErrorManager.showError("不能将ADMIN从用户管理员组删除");
                        return -1;
                    }
                }
            }
        }


        return 0;
    }

    /**
     * Checks the protected group, asks for confirmation and sends the deletion request; the row is
     * removed locally only on a "+OK" reply.
     */
    private void onDelGrpAuth() {
        comp1.stopEdit();
        int row = comp1.getRow();
        if (row < 0) return;
        String grpid = comp1.getItemvalue(row, "grpid");
        // Group id "0" is refused before any dialog or request.
        if ("0".equals(grpid)) {
            ErrorManager.showError("系统管理组不能删除");
            return;
        }
        // The row is shown 1-based: selected row index 2 appears as row 3 in the message.
        String msg = new StringBuilder(64).append("删除“用户组”第").append(row + 1).append("行记录将会删除“用户对应组”记录，不可恢复，是否确认删除？").toString();
        if (!YesnoDialog.yesno("确认删除", msg)) return;
        grpid = comp1.getDbmodel().getItemValue(row, "grpid");
        ParamCommand pc = new ParamCommand();
        pc.addParam("grpid", grpid);
        ClientRequest req = new ClientRequest("SYS:删除用户组相关信息");
        req.addCommand(pc);
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return;
        }
        // Any reply other than "+OK" is shown as the error text, and the local table is left as it
        // was.
        String cmd = resp.getCommand();
        if (!cmd.equals("+OK")) {
            ErrorManager.showError(cmd);
            return;
        }
        // Marking the record deleted and then clearing deleted records drops it from the model;
        // the selection then moves to the first row.
        comp1.getDbmodel().getRecordThunk(row).setDbdeleted(1);
        comp1.getDbmodel().clearDeleted();
        comp1.dataChanged();
        comp1.setRow(0);
        CMessageDialog.infoMessage("提示:", "用户组相关信息已清空");
    }

    /**
     * Shows the selection dialog for opflag's mode and copies each chosen row whose key is not yet
     * in the second component into a new row there. Returns -1 if the dialog is not confirmed or
     * nothing is selected, and 0 otherwise.
     */
    int openHelpdialog(String inputtext, CompEventDefine event) {
        comp2.stopEdit();
        CommenOperSelectDlg dlg = new CommenOperSelectDlg(opflag);
        dlg.pack();
        dlg.setVisible(true);
        if (!dlg.isOk()) return -1;
        dModel = dlg.getDm();
        int[] pagerows = dlg.getTable().getSelectedRows();
        if (pagerows == null || pagerows.length == 0) return -1;
        String selpkid;
        int r;
        String pkid;
        String[] cols = null;
        Checkevent ice;
        for (int k = 0; k < pagerows.length; k++) {
            // Rows that are still new in the dialog's model are skipped.
            if (dModel.getdbStatus(pagerows[k]) == DBTableModel.STATUS_NEW)
                continue;
            // The first column is the key compared against the second component: grpid in group
            // mode, operatorid in user mode.
            if (opflag.equals("1")) {
                cols = new String[]{"grpid", "groupname"};
            } else {
                cols = new String[]{"operatorid", "operatorcode", "operatorname"};
            }
            selpkid = dModel.getItemValue(pagerows[k], cols[0]);
            r = comp2.getDbmodel().getRowCount();
            int i = 0;
            // Linear search by key; i reaches r only when nothing matches. For example, with 3
            // rows and no match the loop ends at i = 3 and the new row lands at index 3.
            for (; i < r; i++) {
                pkid = comp2.getDbmodel().getItemValue(i, cols[0]);
                if (pkid.equals(selpkid))
                    break;//只要有记录就不增加
            }
            if (i >= r) {
                comp2.getDbmodel().appendRow();
                // The new row is selected and the after-insert event is fired before its columns
                // are filled.
                comp2.setRow(r);
                ice = new Checkevent("命令:新增记录后");
                compmgr.fireCompEvent(comp2, ice);
                for (int j = 0; j < cols.length; j++) {
                    comp2.getDbmodel().setItemValue(r, cols[j], dModel.getItemValue(pagerows[k], cols[j]));
                }
            }
        }
        // A single dataChanged after the loop refreshes the view for all appended rows.
        comp2.dataChanged();
        return 0;
    }

    // Removes from the selection model the rows already present in the relation table
    private void onDatachanged() {
        DBTableModel dm = comp2.getDbmodel();
        String pkcolname = "";
        if (opflag.equals("1")) pkcolname = "grpid";
        else pkcolname = "operatorid";
        String pkid = "";
        for (int k = 0; k < dm.getRowCount(); k++) {
            pkid = dm.getItemValue(k, pkcolname);
            DBTableModel searchdm = dModel;
            int cnt = searchdm.getRowCount();
            String tmpid = "";
            for (int i = 0; i < cnt; i++) {
                tmpid = searchdm.getItemValue(i, pkcolname);
                if (pkid.equals(tmpid)) {
                    searchdm.removeRow(i);
                    break;
                }
            }
        }
    }

    /**
     * Asks the server to clear the selected user's password without any confirmation; a success
     * message appears only on "+OK".
     */
    private void onClearPassword() {
        int row = comp1.getRow();
        if (row < 0) return;
        String operatorid = comp1.getDbmodel().getItemValue(row, "operatorid");
        ParamCommand pc = new ParamCommand();
        pc.addParam("operatorid", operatorid);
        ClientRequest req = new ClientRequest("SYS:清空密码");
        req.addCommand(pc);
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return;
        }
        String cmd = resp.getCommand();
        if (!cmd.equals("+OK")) {
            ErrorManager.showError(cmd);
            return;
        }
        CMessageDialog.infoMessage("提示:", "密码已清空");
    }

    /**
     * Opens a dialog for the old and new password and passes them on only when the dialog is
     * confirmed.
     */
    private void onPassword() {
        int row = comp1.getRow();
        if (row < 0) return;
        PasswordDlg dlg = new PasswordDlg();
        dlg.pack();
        dlg.setVisible(true);
        if (dlg.isOk()) {
            String oripwd = dlg.getOripwd();
            String newpwd = dlg.getNewpwd();
            String operatorid = comp1.getDbmodel().getItemValue(row, "operatorid");
            onUpdatePassword(operatorid, oripwd, newpwd);
        }
    }

    /**
     * On success nothing is shown, a non-"+OK" reply is shown as an error, and a send exception is
     * only logged.
     */
    private void onUpdatePassword(String operatorid, String oripwd, String newpwd) {
        ParamCommand pc = new ParamCommand();
        pc.addParam("operatorid", operatorid);
        pc.addParam("oripwd", oripwd);
        pc.addParam("newpwd", newpwd);
        ClientRequest req = new ClientRequest("SYS:用户重设密码");
        req.addCommand(pc);
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return;
        }
        String cmd = resp.getCommand();
        if (!cmd.equals("+OK")) {
            ErrorManager.showError(cmd);
            return;
        }
    }

    /**
     * Creates one instance and registers it with the method factory.
     */
    public static void main(String[] args) {
        OperatorMethod m = new OperatorMethod();
        CompmethodFactory.registryMethod(m);

    }


}
