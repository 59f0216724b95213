/*
 * A modal dialog that changes the current operator's operating date, but only within the
 * operator's current accounting year. createContentPanel fills a one-row SelectaccPanel model from
 * the logged-in operator and the account set's name. It also attaches a listener to the date
 * picker. Each date change calls queryAccyearmonth, which asks the server for the accounting year
 * and month of that date and writes them back into the form. The OK action repeats that query. It
 * then sends account set, date, year and month in a fresh SelectaccDbmodel. On "+OK" it updates
 * the operator's stored period and the status bar. selectaccpanel is created in createContentPanel
 * and is used by every later step.
 */
package com.callebex.tfn.mainframe.popmenu;

import com.callebex.ide.dialog.BannerPanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.ValueChangeListener;
import com.callebex.np.gui.datepanel.JDatePicker;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tpexp.tpclient.resource.IconsResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Category;

/**
 *
 * 设置操作日期的窗口
 *
 * */
public class ChangedateDialog extends StandardDialog {
    private BannerPanel headerPanel1;
    private JButton okButton;
    private SelectaccPanel selectaccpanel;

    /**
     * Used to log exceptions from the two server calls.
     */
    Category logger =Category.getInstance(ChangedateDialog.class);
    public ChangedateDialog() throws HeadlessException {
         // Modal, owned by the main frame, and disposed rather than hidden when closed from the
         // title bar.
         super(TPMainframe.tpframe, "修改操作日期", true);
         this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         this.setSize(200, 200);

    }


    public JComponent createBannerPanel() {
            headerPanel1 = new BannerPanel("设置操作日期", "设置当前的操作日期。",
                    IconsResource.newicon);
            headerPanel1.setFont(new Font("宋体", Font.PLAIN, 12));
            headerPanel1.setBackground(Color.WHITE);
            headerPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            return headerPanel1;
    }
    public ButtonPanel createButtonPanel() {
            ButtonPanel buttonPanel = new ButtonPanel();
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));
        // Cancel only hides the dialog with RESULT_CANCELLED; nothing is sent and the operator's
        // data is untouched.
        AbstractAction cancelAction = new AbstractAction("取消") {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    setDialogResult(RESULT_CANCELLED);
                    setVisible(false);
                }
            };
            okButton = new JButton(okAction);
            // OK is the affirmative and default button, so Enter runs okAction; cancelAction is
            // the default cancel action.
            buttonPanel.addButton(okButton, "AFFIRMATIVE");
            buttonPanel.addButton(new JButton(cancelAction));
            setDefaultCancelAction(cancelAction);
            setDefaultAction(okAction);
            getRootPane().setDefaultButton(okButton);
            return buttonPanel;
        }
     /**
      * Focuses the date editor, which exists only after createContentPanel has built
      * selectaccpanel.
      */
     public Component getInitFocusedComponent() {
        DBColumnDisplayInfo col = selectaccpanel.getDbmodel().getColumninfo("operatedate");
        return col.getEditComponent();
    }

    public JComponent createContentPanel() {
        selectaccpanel = new SelectaccPanel();
        DBTableModel dm = selectaccpanel.getDbmodel();
        // Prefills every field from the logged-in operator. The account set name is looked up by
        // that operator's account set id.
        dm.setItemValue(0, "operatedate", TUserinfo.getCurrentoperator().getOperatedate());
        dm.setItemValue(0, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
        String accountsetname = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getAccountsetname();
        dm.setItemValue(0, "accountsetname",accountsetname);
        dm.setItemValue(0, "accyear", TUserinfo.getCurrentoperator().getAccyear());
        dm.setItemValue(0, "accmonth", TUserinfo.getCurrentoperator().getAccmonth());
        // Pushes the prefilled model values into the visible fields.
        selectaccpanel.dbmodel2form();
        DBColumnDisplayInfo col = null;
        col = dm.getColumninfo("accountsetid");
        col.setReadonly(true);
        col = dm.getColumninfo("operatedate");
        JDatePicker jdp = (JDatePicker) col.getEditComponent();
        // From here on, every date change triggers a period lookup.
        jdp.addValueChangeListener(new OperatedateListener());
        return selectaccpanel;
    }
    /**日期有变化就自动查询对应的accyear、accmonth*/
    class OperatedateListener implements ValueChangeListener {

        /**
         * The boolean from queryAccyearmonth is ignored here; failures show up only as error
         * messages or the placeholder text in the year and month fields.
         */
        public void valueChanged(JComponent comp, String newvalue) {
            String year = newvalue.substring(0,4);
            queryAccyearmonth();

        }
    }

    /**查询操作日期对应的会计年月*/
    boolean queryAccyearmonth(){
        // Reads the current form values into the model before the date and account set are taken
        // from row 0.
        selectaccpanel.form2dbmodel();
        DBTableModel selectaccdbmodel = selectaccpanel.getDbmodel();
        // transKey2title in the finally below reverses this only once the try block is entered;
        // the two returns before it skip that.
        selectaccdbmodel.transTitle2key();
        String accountsetid = selectaccdbmodel.getItemValue(0, "accountsetid");
        String operatedate = selectaccdbmodel.getItemValue(0,"operatedate");
        //检查年份是否相同
        String newyear = operatedate.substring(0,4);
        if (!TUserinfo.getCurrentoperator().getAccyear().equals(newyear)) {
            ErrorManager.showError("不能跨年修改日期，只能改月日");
            return false;
        }
        // An empty account set id makes the lookup fail silently with false.
        if(accountsetid.length()==0) return false;
        ClientRequest req = new ClientRequest("tfn:查询日期对应的会计期");
        ParamCommand pcmd = new ParamCommand();
        req.addCommand(pcmd);
        pcmd.addParam("accountsetid",accountsetid);
        pcmd.addParam("operatedate",operatedate);

        try {
            ServerResponse resp =  SendHelper.sendRequest(req);
            if (resp.getCommand().startsWith("+OK")) {
                // On success the period is read from the second command of the reply, a
                // DataCommand whose row 0 holds accyear and accmonth.
                DataCommand rdcmd = (DataCommand) resp.commandAt(1);
                DBTableModel accymdm = rdcmd.getDbmodel();
                if (accymdm.getRowCount() > 0) {
                    String accyear = accymdm.getItemValue(0, "accyear");
                    String accmonth = accymdm.getItemValue(0, "accmonth");
                    selectaccdbmodel.setItemValue(0,"accyear",accyear);
                    selectaccdbmodel.setItemValue(0,"accmonth",accmonth);
                } else {
                    selectaccdbmodel.setItemValue(0, "accyear", "没有该账套对应会计期，不能使用");
                    selectaccdbmodel.setItemValue(0, "accmonth", "没有该账套对应会计期，不能使用");
                    return false;
                }
            } else {
               // A non-"+OK" reply is shown prefixed with a date-error message.
               ErrorManager.showError("日期有误:"+resp.getCommand());
                return false;
            }
        } catch (Exception e) {
            logger.error("error",e);
            ErrorManager.showError(e.getMessage());
            return false;
        }finally{
            selectaccdbmodel.transKey2title();
            // Runs on success and on failure after the query, so the form shows whatever year and
            // month are now in the model.
            selectaccpanel.dbmodel2form();
        }
        return true;
    }
        /**
         * 运行就设定位置
         * */
        public void pack() {
            // Centres the dialog after packing has fixed its size.
            super.pack();
            localCenter();
        }
     AbstractAction okAction = new AbstractAction("确定") {
            public void actionPerformed(ActionEvent e) {
            // Repeats the period lookup so the saved year and month match the chosen date; any
            // false result stops the save and keeps the dialog open.
            if(!queryAccyearmonth())return;
            DBTableModel selectaccdbmodel = selectaccpanel.getDbmodel();
            TUserinfo userinfo = TUserinfo.getCurrentoperator();

            String operatedate = selectaccdbmodel.getItemValue(0, "operatedate");
            String accyear = selectaccdbmodel.getItemValue(0, "accyear");
            String accmonth = selectaccdbmodel.getItemValue(0, "accmonth");
            // A separate model with one new row is sent. The account set id comes from the
            // logged-in operator, not from the form.
            DBTableModel dm = new SelectaccDbmodel();
            dm.appendRow();
            dm.setItemValue(0,"accountsetid",userinfo.getAccountsetid());
            dm.setItemValue(0,"operatedate",operatedate);
            dm.setItemValue(0,"accyear",accyear);
            dm.setItemValue(0,"accmonth",accmonth);

            ClientRequest req = new ClientRequest("tfn:设置账套会计期");
            DataCommand dcmd  = new DataCommand();
            dcmd.setDbmodel(dm);
            req.addCommand(dcmd);

            boolean saved = false;
            try {
                ServerResponse resp = SendHelper.sendRequest(req);
                if(resp.getCommand().startsWith("+OK")){
                    // The local operator data changes only after the server accepts the new
                    // period.
                    userinfo.setAccmonth(accmonth);
                    userinfo.setAccyear(accyear);
                    userinfo.setOperatordate(operatedate);
                    saved = true;


                }else{
                    ErrorManager.showError(resp.getCommand());
                }

            } catch (Exception ee) {
                logger.error("error",ee);
                ErrorManager.showError(ee.getMessage());
            }
            // Once past the lookup, the dialog closes and is disposed with RESULT_AFFIRMED whether
            // or not the save succeeded; saved controls only the status bar update.
            setDialogResult(RESULT_AFFIRMED);
            setVisible(false);
            ChangedateDialog.this.dispose();
            // Keeps the status bar function text up to its first double space and appends the new
            // period. For example, "Ledger  A-B" becomes "Ledger  " + accyear + "-" + accmonth;
            // text with no double space is kept whole.
            String oldname=MainTabbedPaneManager.getInstance().getMainstatebar().getFunction().getText();
            String nodelname="";
            if(oldname !=null && oldname.indexOf("  ") >= 0){
                nodelname=oldname.substring(0,oldname.indexOf("  "));
            }else{
                 nodelname=oldname;
            }   if(saved) MainTabbedPaneManager.getInstance().getMainstatebar().getFunction().setText(nodelname+"  "+accyear+"-"+accmonth);
            }
        };
    /**指定窗口的大小*/
    public Dimension getPreferredSize() {
            // Fixed 300x300 preferred size.
            return new Dimension(300, 300);
        }
      public static void main(String [] args){
            // Opens the dialog on its own, outside the main menu.
            ChangedateDialog cdd = new ChangedateDialog();
            cdd.pack();
            cdd.setVisible(true);
      }
}
