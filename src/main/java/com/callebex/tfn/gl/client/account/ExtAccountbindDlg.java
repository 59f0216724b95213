/*
 * Lets the user bind up to six extension types to the account table for the current account set,
 * and saves that binding. createContentPanel builds a BindPane whose columns come from
 * getBindDbmodel, then bindData loads any existing binding row into it. onOk copies the form back
 * into the model and rejects duplicate extension IDs. It then marks the row new or modified, sends
 * it in one request and, on success, frees the ExtManager cache for the account set before
 * closing.
 */
package com.callebex.tfn.gl.client.account;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

import org.apache.log4j.Category;

/**
 * 科目设置扩展项与科目资料表的绑定
 */

public class ExtAccountbindDlg
        extends StandardOKCancelDialog {

    private static final long serialVersionUID = 1L;

    /** 日志对象 */
    Category logger = Category.getInstance(ExtAccountbindDlg.class);

    public ExtAccountbindDlg() {
        // Modal dialog owned by the main frame.
        super(TPMainframe.tpframe, "设置扩展", true);
    }

    /**
     * Stays null until createContentPanel runs; bindData and onOk both work on this pane's model.
     */
    BindPane pane = null;

    public JComponent createBannerPanel() {
        return null;
    }

    public JComponent createContentPanel() {
        // The pane must exist before bindData, which writes the loaded row into the pane's model.
        pane = new BindPane();
        bindData();
        return pane;
    }

    /**
     * 绑定表格
     */
    private void bindData() {

        RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_ext_bind_v");

        // Only the binding of the operator's account set for the fixed table name T_GL_ACCOUNT is
        // fetched.
        rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
        rsh.addparam("tablename", "=", "T_GL_ACCOUNT", RemoteSelectHelper.VARCHAR);

        DBTableModel dm = null;
        // A failed select is only logged, so dm stays null and the dialog opens with an empty
        // form. onOk then sees no bindid and saves the row as new.
        try {
            dm = rsh.select();
        } catch (Exception e) {
            logger.error(e);
        }

        if (dm == null || dm.getRowCount() == 0) {
            return;
        }

        // onOk reads and writes row 0 only, so a second fetched row would play no part.
        pane.getDbmodel().bindDbmodel(dm, 0, 0);

        // Marking the loaded row saved means an untouched form yields no modified data, and onOk
        // then closes without sending anything.
        pane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
        pane.dbmodel2form();
    }

    class BindPane extends DesignablePanel {

        private static final long serialVersionUID = 1L;

        public BindPane() {
            super("glaccountbindpane",
                  new PaneFormsaveHandler("glaccountbindpane"));
            initFromDbmodelNew();
        }

        protected DBTableModel createDbmodel() {
            return getBindDbmodel();
        }

    }

    /**
     * Builds the column set: bindid as the key, taken from t_sys_ext_bind_seq, then table and view
     * name, six ID/name pairs and the account set. For i=0 the pair is type1 ("扩展1ID") and
     * typename1 ("扩展1").
     */
    private DBTableModel getBindDbmodel() {

        Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();

        DBColumnDisplayInfo col = new DBColumnDisplayInfo("bindid", "number",
                "设置ID");
        col.setIspk(true);
        col.setSeqname("t_sys_ext_bind_seq");
        infos.add(col);

        col = new DBColumnDisplayInfo("tablename", "varchar", "表名");
        infos.add(col);

        col = new DBColumnDisplayInfo("viewname", "varchar", "视图名");
        infos.add(col);
        
        String[] typecols = new String[] { "type1", "type2", "type3", "type4",
                "type5", "type6" };
        String[] namecols = new String[] { "typename1", "typename2",
                "typename3", "typename4", "typename5", "typename6" };

        for (int i = 0; i < typecols.length; i++) {
            col = new DBColumnDisplayInfo(typecols[i], "number", "扩展" +
                    (i + 1) + "ID");
            infos.add(col);

            col = new DBColumnDisplayInfo(namecols[i], "number", "扩展" +
                                          (i + 1));
            // The map pairs the lookup's typeid and typename outputs with this slot's columns, for
            // example type1 and typename1.
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("typeid", typecols[i]);
            map.put("typename",namecols[i]);
            new CompHovHelp().SetColHov(col, namecols[i],
                    "com.callebex.tfn.base.hov.ExtTypeHov", map, "card");
            // The name column is marked not updateable; the typeN column holds the ID that onOk
            // checks for duplicates.
            col.setUpdateable(false);
            infos.add(col);
        }

        col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
        infos.add(col);

        return new DBTableModel(infos);
    }

    @Override
    public void onOk() {

        pane.stopEdit();
        pane.form2dbmodel();

        // With nothing changed, the dialog closes as if cancelled and sends no request.
        if (pane.getDbmodel().getModifiedData().getRowCount() == 0) {
            super.onCancel();
            return;
        }

        String[] typecols = new String[] { "type1", "type2", "type3", "type4",
                "type5", "type6" };
        String value = "";
        ArrayList<String> ar = new ArrayList<String>();
        // Empty slots are skipped. If type1 and type3 both hold 5, the error is shown and the
        // dialog stays open.
        for (int i = 0; i < typecols.length; i++) {
            value = pane.getDbmodel().getItemValue(0, typecols[i]);
            if (value == null || value.length() == 0) {
                continue;
            }

            if (ar.contains(value)) {
                ErrorManager.showError("扩展项设置重复，请检查！");
                return;
            }
            ar.add(value);
        }

        ar.clear();
        String bindid = pane.getDbmodel().getItemValue(0, "bindid");
        // An empty bindid means no stored binding yet. The fixed table and view names and the
        // account set are filled in, and the row is marked new; otherwise it is marked modified.
        if (bindid == null || bindid.length() == 0) {
        	//更改表名
        	pane.getDbmodel().setItemValue(0, "tablename", "T_GL_ACCOUNT");
        	pane.getDbmodel().setItemValue(0, "viewname", "T_GL_ACCOUNT_V");
        	pane.getDbmodel().setItemValue(0, "accountsetid",TUserinfo.getCurrentoperator().getAccountsetid() );
            pane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_NEW);
        } else {
            pane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
        }

        DataCommand dc = new DataCommand();
        dc.setDbmodel(pane.getDbmodel());

        ClientRequest req = new ClientRequest("GL:科目设置扩展项");
        req.addCommand(dc);
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError(e.toString());
            return;
        }

        String cmd = resp.getCommand();
        // Any reply other than "+OK" is shown as the error text, and the dialog stays open.
        if (!cmd.equals("+OK")) {
            ErrorManager.showError(cmd);
            return;
        }
        // as 产品:释放客户端Manager缓存方法 refills it after 扩展定义's save: the vouchers and books opened next read the binding
        ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).freeMemery();
        super.onOk();
    }
}
