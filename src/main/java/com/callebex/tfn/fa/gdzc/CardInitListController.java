/*
 * Controls the list of opening fixed-asset cards, those with initflag 1 and usestatus 0, for the
 * current account set. At page start it hides period and depreciation columns and loads rows from
 * the card view. Toolbar commands then edit, delete, view or reload the selected row. Edit and
 * delete first check checkout and voucher flags, and a delete goes to the server as a
 * master/detail command. The advanced query moves any usedept condition into the wheres field,
 * which getOtherWheres later turns into a department subquery.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.advquery.AdvQryDlg;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class CardInitListController extends STEditmodeController {
    Category logger = Category.getInstance(CardInitListController.class);


    public void onInitController(String compnames) {
        super.onInitController(compnames);
        // With a limit of 1, split never divides the string, so comps[0] is the whole compnames
        // value and is used as the table component's name.
        String[] comps = compnames.split("#", 1);
        comp = (Tablecomp) compmgr.getComp(comps[0]);
        comp.setController(this);
    }

    public int doInitialPage() {
        super.doInitialPage();
        HideColumn();
        onRefreshData();
        return 0;
    }

    private void HideColumn() {
        String[] cols = new String[]{"accyear", "accmonth", "changedate", "depreflag", "monthdeprevalue", "localmonthwork"};
        for (int i = 0; i < cols.length; i++)
            ((Tablecomp) comp).getTable().removeColumn(cols[i]);
    }


    private static String CMD_EDITINIT = "编辑卡片";
    private static String CMD_DELETEINIT = "删除卡片";

    /**
     * Only the edit and delete labels get permission constants; the view and refresh labels
     * handled below have no entry here.
     */
    public void onInitAuthmap() {
        methodauthmap.put(CMD_EDITINIT, AuthConstant.button_csh_editinit);
        methodauthmap.put(CMD_DELETEINIT, AuthConstant.button_csh_delinit);
    }

    /**
     * Commands are matched by their display label, so these strings must stay equal to the labels
     * used for the commands.
     */
    protected void onKeycmdHandler(String cmd) {

        if (cmd.equals(CMD_EDITINIT)) {
            onEditCard();
        } else if (cmd.equals(CMD_DELETEINIT)) {
            onDeleteCard();
        } else if (cmd.equals("查看卡片")) {
            onReadCard();
        } else if (cmd.equals("刷新数据")) {
            onRefreshData();
        }
    }

    public void onRefreshData() {
        DBTableModel dbmodel = null;
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_fa_card_v");
        rsh.addparam("accountsetid", comp.getAccountsetid());
        // The same usestatus 0 and initflag 1 filter appears in getOtherWheres, keeping query
        // results inside the opening-card set.
        rsh.addparam("usestatus", "0");
        rsh.addparam("initflag", "1");
        try {
            dbmodel = rsh.select();
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError("刷新数据失败：" + e.getMessage());
            // On failure the table keeps its previous rows, because clearing happens only after a
            // successful select.
            return;
        }
        comp.getDbmodel().clearAll();
        comp.getDbmodel().bindMemds(dbmodel);
        comp.dataChanged();
    }

    public void onDeleteCard() {
        int row = comp.getRow();
        if (row < 0) {
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
        rsh.addparam("accountsetid", comp.getAccountsetid());
        DBTableModel dm = null;
        try {
            dm = rsh.select();
        } catch (Exception e) {
            logger.error(e);
        }
        // When the account-set lookup gives no row, the checkout test is skipped and the row
        // checks below decide alone.
        boolean checkout = false;
        if (dm != null && dm.getRowCount() > 0) {
            checkout = dm.getItemValue(0, "facheckout").equals("1");
            if (checkout) {
                ErrorManager.showError("固定资产已经启用，不能删除期初卡片！");
                return;
            }
        }
        String initflag = comp.getItemvalue(row, "initflag");
        String usestatus = comp.getItemvalue(row, "usestatus");
        // An opening card whose usestatus is anything but 0, for example initflag 1 with usestatus
        // 1, is rejected.
        if (initflag.equals("1") && !usestatus.equals("0")) {
            ErrorManager.showError("不能删除非当期初始的期初卡片！");
            return;
        }

        String addvoucherflag = comp.getItemvalue(row, "addvoucherflag");
        if (addvoucherflag.equals("1")) {
            ErrorManager.showError("卡片已经生成凭证不能删除！");
            return;
        }
        int r = JOptionPane.showConfirmDialog(null, "固定资产卡片删除后，将不可恢复，是否继续？", "提示", JOptionPane.OK_CANCEL_OPTION);
        if (r != JOptionPane.OK_OPTION)
            return;
        String cardid = comp.getItemvalue(row, "cardid");
        // Describes a master/detail delete: the t_fa_card row and its t_fa_card_dept rows, both
        // matched on cardid equal to the selected card.
        ParamCommand pc = new ParamCommand();
        pc.addParam("mastertable", "t_fa_card");
        pc.addParam("detailtable", "t_fa_card_dept");
        pc.addParam("masterpkcolname", "cardid");
        pc.addParam("detailpkcolname", "cardid");
        pc.addParam("masterpkid", cardid);
        pc.addParam("synflag", "0");
        // Subclasses can change the server command through getCardDeleteCommand while reusing
        // these parameters.
        ClientRequest req = new ClientRequest(getCardDeleteCommand());
        req.addCommand(pc);
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError("发送请求失败：" + e.getMessage());
        }
        // the request failed and was already logged and shown
        if (resp == null) {
            return;
        }
        String cmd = resp.getCommand();
        // Success comes back as the command text +OK; any other text is shown to the user as the
        // error.
        if (!cmd.equals("+OK")) {
            ErrorManager.showError(cmd);
            return;
        }

        // The local row is removed only after the server confirms, so the list matches without a
        // reload.
        comp.getDbmodel().removeRow(row);
        comp.dataChanged();
        // Moves the selection one row up: deleting row 3 selects row 2, while deleting row 0 sets
        // -1, which these handlers treat as no selection.
        if (comp.getRowcount() > row - 1) {
            comp.setRow(row - 1);
        }
    }

    protected String getCardDeleteCommand() {
        return "FA:删除固定资产卡片";
    }

    public void onEditCard() {
        int row = comp.getRow();
        if (row < 0) {
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }
        String usestatus = comp.getItemvalue(row, "usestatus");

        // Only cards added in the current opening period, usestatus 0, may be edited; other rows
        // get an error.
        if (usestatus.equals("0")) //初始新增卡片
        {
            // Unlike onDeleteCard, this reads the opening-checkout flag through FaHelper rather
            // than the account-set table.
            String facheckout = FaHelper.getFainitCheckout(comp.getAccountsetid());
            if (facheckout.equals("1")) {
                ErrorManager.showError("期初已经结账，不能新增/编辑期初卡片");
                return;
            }
            String addvoucherflag = comp.getItemvalue(row, "addvoucherflag");
            if (addvoucherflag.equals("1")) {
                ErrorManager.showError("卡片已经生成凭证，不能编辑！");
                return;
            }
            String cardid = comp.getDbmodel().getItemValue(row, "cardid");
            Pagedefine helppage = Pagefactory.createPage("固定资产.编辑卡片");
            CardEditDlg dlg = new CardEditDlg(helppage, "编辑卡片", usestatus, cardid, true);
            dlg.pack();
            dlg.setVisible(true);
            // After the dialog returns, the list is reloaded so edits show, and the selection is
            // put back on the same row index.
            onRefreshData();
            comp.setRow(row);
        } else {
            ErrorManager.showError("非当期新增卡片，不能编辑！");
        }
    }

    public void onReadCard() {
        int row = comp.getRow();
        if (row < 0) {
            CMessageDialog.infoMessage("提示", "请选中资产记录！");
            return;
        }
        // Opens the card view page and hands its controller the list model and row, so its
        // first/prev/next/last buttons walk this same list.
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("2", "GDZC", "CKKP", "固定资产.查看卡片");
        CardReadController controller = (CardReadController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
        String cardid = comp.getDbmodel().getItemValue(row, "cardid");
        controller.onBindData(cardid);
        controller.setMgrdbmodel(comp.getDbmodel());
        controller.setMgrrow(row);
        GdzcCardComp compent = (GdzcCardComp) runpage.getSplitpane().getCompmanager().getComp("固定资产.固定资产卡片_card");
        compent.setIsread(true);
    }

    @Override
    public String getQtydlgOtherWheres(String colname) {
        // Pickers for these three account columns offer only leaf accounts; other columns use the
        // base filter.
        if (colname.equals("gdzcaccountid") || colname.equals("depreaccountid") || colname.equals("todecaccountid")) {
            return "isleaf=1";
        }
        return super.getQtydlgOtherWheres(colname);
    }

    public String getOtherWheres() {
       // A stored condition usedept='D' becomes exists(select 1 from t_fa_card_dept_v where
       // deptname='D' and t_fa_card_dept_v.cardid=t_fa_card_v.cardid) and usestatus=0 and
       // initflag=1.
       if(!getwheres().equals("") && getwheres().length()>0){
           String deptwheres = getwheres().replaceAll("usedept","deptname");//将usedept替换成deptname子表卡片表头部门字段
           return "exists(select 1 from t_fa_card_dept_v where " + deptwheres + " and t_fa_card_dept_v.cardid=t_fa_card_v.cardid)" + " and usestatus=0 and initflag=1";
       }else{
            return "usestatus=0 and initflag=1";
       }

    }

    @Override
    protected String getQueryReturnWheres() {
        // The dialog and its condition object are built once and reused on later calls.
        if (querydlg == null) {
            querydlg = new AdvQryDlg(this, "1");
            querycond = querydlg.GetQuerycond();
            querydlg.pack();
        }
        querydlg.setVisible(true);
        boolean confirm = querydlg.isConfirm();
        // Cancel returns null and leaves the stored department condition unchanged.
        if (!confirm)
            return null;
        String wheres = querycond.getWheres();
        // For a=1 and usedept='D' and b=2, the text usedept='D' and is cut out, leaving a=1 and
        // b=2, and usedept='D' without its and is stored.
        if (wheres.contains("and usedept")) {
            String tail = wheres.substring(wheres.indexOf("usedept"), wheres.length());
            if (tail.contains("and")) {
                String usedeptwheres = tail.substring(tail.indexOf("usedept"), tail.indexOf("and") + 3);
                wheres = wheres.replace(usedeptwheres, "");
                usedeptwheres = usedeptwheres.replace("and", "");
                this.setwheres(usedeptwheres);
            } else {
                // For a=1 and usedept='D' with nothing after it, the whole and usedept='D' is cut,
                // leaving a=1.
                String usedeptwheres = wheres.substring(wheres.indexOf("and usedept"), wheres.length());
                wheres = wheres.replace(usedeptwheres, "");
                usedeptwheres = usedeptwheres.replace("and", "");
                this.setwheres(usedeptwheres);
            }
        } else if (wheres.startsWith("usedept")) {
            String substr = "";
            if (wheres.contains("and")) {
                substr = wheres.substring(0, wheres.indexOf("and") + 3);
                wheres = wheres.replace(substr, "");
                substr = substr.replace("and", "");
                this.setwheres(substr);
            } else {
                this.setwheres(wheres);
                wheres = wheres.replace(wheres, "");
            }
        } else {
            // Without a department condition the stored one is cleared, so getOtherWheres falls
            // back to the plain filter.
            this.setwheres("");
        }

        return wheres;
    }
     /**
      * Department condition from the last confirmed query, written by getQueryReturnWheres and
      * read by getOtherWheres; starts empty.
      */
     String wheres="";
    private void setwheres(String wheres){
        this.wheres=wheres;
    }

    private String getwheres(){
        return this.wheres;
    }
}
