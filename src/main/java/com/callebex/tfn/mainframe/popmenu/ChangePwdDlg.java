/*
 * A modal dialog that lets the current operator change their password. Its form is built from a
 * one-row table model with three masked fields: old password, new password and the new password
 * typed again. On OK, the typed values are copied into the model and the two new entries are
 * compared. The old and new passwords are then sent to the server with the operator id. The dialog
 * closes only when the reply starts with "+OK"; otherwise it shows the error and stays open.
 */
package com.callebex.tfn.mainframe.popmenu;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.BannerPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.resource.IconsResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.border.BevelBorder;

public class ChangePwdDlg extends StandardOKCancelDialog {

    public ChangePwdDlg() {
        super(null, "修改密码", true);
    }



    public void onOk(){
        // Moves what the user typed into row 0 of the model, so the reads below see the form's
        // values.
        panel.form2dbmodel();
        DBTableModel dm = panel.getDbmodel();
        String oldpassword =  dm.getItemValue(0,"oldpassword");
        String newpassword = dm.getItemValue(0,"newpassword");
        String newpassword2 = dm.getItemValue(0,"newpassword2");
        // If the two new entries differ, an error is shown and no request is sent. The old
        // password is never checked locally; only the server's reply decides.
        if(!newpassword2.equals(newpassword)){
            ErrorManager.showError("两次新密码输入的不一致，请重新输入");
            return;
        }
        ClientRequest request = new ClientRequest("tfn:修改密码");
        ParamCommand pc = new ParamCommand();
        pc.addParam("oldpassword",oldpassword);
        pc.addParam("newpassword",newpassword);
        // The operator id comes from the logged-in operator, not from the form.
        pc.addParam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
        request.addCommand(pc);
        try{
            ServerResponse resp = SendHelper.sendRequest(request);
            // Any reply not starting with "+OK" is shown to the user as the error text, and the
            // dialog stays open.
            if(!resp.getCommand().startsWith("+OK")){
                ErrorManager.showError(resp.getCommand());
                return;
            }
        }catch (Exception e){
            // A send failure is logged and its message shown; the dialog stays open so the user
            // can retry.
            logger.error("error",e);
            ErrorManager.showError(e.getMessage());
            return;
        }
        // Reached only after a "+OK" reply.
        super.onOk();

    }


    @Override
    public JComponent createBannerPanel() {
        BannerPanel headerPanel1 = new BannerPanel("修改密码", "输入旧密码，之后输入两遍新密码，点击确定。",
                IconsResource.newicon);
        headerPanel1.setFont(new Font("宋体", Font.PLAIN, 12));
        headerPanel1.setBackground(Color.WHITE);
        headerPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        return headerPanel1;
    }

    /**
     * Set by createContentPanel; onOk reads it, so the content panel must exist before OK is
     * pressed.
     */
    MyPanel panel = null;
    @Override
    public JComponent createContentPanel() {
        panel = new MyPanel();
        return panel;
    }


    /**
     * Form whose fields are generated by initFromDbmodel from the columns that createDbmodel
     * returns.
     */
    class MyPanel extends DesignablePanel {
        public MyPanel() {
            super("ChangePwdpanel");


            //直接用字段列表
            initFromDbmodel();

        }


        /**
         * Three password columns, read back in onOk under these same names.
         */
        protected DBTableModel createDbmodel() {
            Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
            {
                DBColumnDisplayInfo col = new PasswordColumn("oldpassword", "varchar", "旧密码");
                cols.add(col);
            }
            {
                DBColumnDisplayInfo col = new PasswordColumn("newpassword", "varchar", "新密码");
                cols.add(col);
            }
            {
                DBColumnDisplayInfo col = new PasswordColumn("newpassword2", "varchar", "新密码确认");
                cols.add(col);
            }
            return new DBTableModel(cols);
        }
    }

    /**
     * Column that uses a JPasswordField as its editor, so typed characters are masked. The field
     * is named after the column.
     */
    static class PasswordColumn extends DBColumnDisplayInfo {
        public PasswordColumn(String colname, String coltype, String title) {
            super(colname, coltype, title);
        }

        public JComponent createComp() {
            JPasswordField p = new JPasswordField();
            p.setName(getColname());
            return p;
        }
    }


    /**
     * Fixed 300x300 preferred size, whatever the content.
     */
    public Dimension getPreferredSize() {
        return new Dimension(300, 300);
    }
}
