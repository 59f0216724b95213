/*
 * Drives the cash-count list page, which has a query card, a master table of counts, a detail
 * table of one count's items and a tail card of totals. doInitialPage checks that cashier
 * management is enabled and seeds the query dates. doQuery loads the master rows and selects the
 * first, and each master row change reloads that count's details and recomputes the tail figures.
 * The add, edit and delete commands are mapped by name both to permission keys and to handler
 * methods. Add and edit open dialogs on the edit page, and delete calls the server and then fixes
 * the selection.
 */
package com.callebex.tfn.cm.cashcheck;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.cm.common.CashJournalHelper;
import com.callebex.tfn.cm.common.CnglHelper;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * <p>Title: 现金盘点表控制器</p>
 *
 */
public class CashCheckController extends SmartBaseController {
    Category logger = Category.getInstance(CashCheckController.class);

    CashCheckCondComp condcomp = null;

    Tablecomp mastercomp = null;

    Tablecomp detailcomp = null;

    Cardcomp tailcomp = null;

    /**
     * comps holds four component names joined by '#', in the order query card, master, detail,
     * tail. With a limit of 4, any further '#' stays inside the last name, and fewer than four
     * names cause an index exception.
     */
    protected void onInitController(String comps) {
        String[] compnames = comps.split("#", 4);
        condcomp = (CashCheckCondComp) compmgr.getComp(compnames[0]);
        mastercomp = (Tablecomp) compmgr.getComp(compnames[1]);
        detailcomp = (Tablecomp) compmgr.getComp(compnames[2]);
        tailcomp = (Cardcomp) compmgr.getComp(compnames[3]);
        condcomp.setController(this);
        mastercomp.setController(this);
        detailcomp.setController(this);
        tailcomp.setController(this);
        // 明细表不允许排序
        detailcomp.getTable().setSortable(false);
    }

    // 增加按钮
    private static String CMD_ADDCHECK = "新增";

    // 编辑按钮
    private static String CMD_EDITCHECK = "编辑";

    // 删除按钮
    private static String CMD_DELCHECK = "删除";

    @Override
    protected void onInitAuthmap() {
        // The same command names key both this permission map and the method map below, which
        // links each button label to its permission and its handler.
        methodauthmap.put(CMD_ADDCHECK, AuthConstant.button_cm_check_add);
        methodauthmap.put(CMD_EDITCHECK, AuthConstant.button_cm_check_edit);
        methodauthmap.put(CMD_DELCHECK, AuthConstant.button_cm_check_del);
    }

    public void onInitMethodcmdmap() {
        // Values name the public no-argument handler methods defined below.
        methodcmdmap.put(CMD_ADDCHECK, "onAddCheck");
        methodcmdmap.put(CMD_EDITCHECK, "onEditCheck");
        methodcmdmap.put(CMD_DELCHECK, "onDelCheck");
    }

    @Override
    public int doInitialPage() {
        String cmcheckout = CnglHelper.getCmcheckout(condcomp.getAccountsetid());
        // Any value other than "1" ends initialisation with -100 before the query dates are set or
        // the base page setup runs.
        if (!cmcheckout.equals("1")) {
            ErrorManager.showError("出纳管理尚未启用！");
            return -100;
        }
        mastercomp.getTable().setReadonly(true);
        detailcomp.getTable().setReadonly(true);
        // 设置查询日期范围为会计日期
        String[] be = CnglHelper.getDateYM(condcomp.getAccountsetid(), condcomp.getAccyear(), condcomp.getAccmonth());
        // be holds the start and end dates of the card's accounting year and month, and they
        // prefill row 0 of the query card.
        condcomp.getDbmodel().setItemValue(0, "begindate", be[0]);
        condcomp.getDbmodel().setItemValue(0, "enddate", be[1]);
        condcomp.dataChanged();
        CashCheckTableRender.onCellrender(detailcomp);
        return super.doInitialPage();
    }

    @Override
    public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
        // Extra lookup filters apply only to the query card: the account lookup offers only leaf
        // cash accounts and the cash account lookup only type 1 accounts. Every other case falls
        // back to the base.
        if (wherescomp.equals(condcomp)) {
            if (colname.equals("accountname")) {
                return "isleaf = 1 and cashflag = 1";
            } else if (colname.equals("cashaccname")) {
                return "acctype = 1";
            }
        }
        return super.getHovOtherWheres(wherescomp, colname);
    }

    @Override
    public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
        // Commits any edit in progress so the values read below are current.
        condcomp.stopEdit();
        String begindate = condcomp.getItemvalue(0, "begindate");
        String enddate = condcomp.getItemvalue(0, "enddate");
        // Either date still at "0000-00-00" counts as unset and stops the query.
        if (begindate.equals("0000-00-00") || enddate.equals("0000-00-00")) {
            ErrorManager.showError("必须指定日期范围");
            return;
        }
        String cashaccid = condcomp.getItemvalue(0, "cashaccid");
        String accountid = condcomp.getItemvalue(0, "accountid");
        String fmid = condcomp.getItemvalue(0, "fmid");
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_cashcheck_v");
        // Both date bounds are inclusive. The account set comes from the logged-in operator, not
        // the card, and the three optional filters are added only when they are non-empty.
        rsh.addparam("busidate", ">=", begindate, RemoteSelectHelper.DATE);
        rsh.addparam("busidate", "<=", enddate, RemoteSelectHelper.DATE);
        rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
        if (cashaccid.length() > 0) {
            rsh.addparam("cashaccid", cashaccid);
        }
        if (accountid.length() > 0) {
            rsh.addparam("accountid", accountid);
        }
        if (fmid.length() > 0) {
            rsh.addparam("fmid", fmid);
        }
        DBTableModel dm = null;
        try {
            // A failed select is logged and reported, and the query ends without binding.
            dm = rsh.select();
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError("查询现金盘点表失败");
            return;
        }
        mastercomp.getDbmodel().clearAll();
        mastercomp.getDbmodel().bindMemds(dm);
        mastercomp.dataChanged();
        // Details are emptied so they no longer show a count from the previous result.
        detailcomp.getDbmodel().clearAll();
        detailcomp.dataChanged();
        if (mastercomp.getRowcount() > 0) {
            mastercomp.setRow(0);
        }
    }

    @Override
    protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {
        // Only master row changes are handled here, and all others go to the base.
        if (eventcomp.equals(mastercomp)) {
            String checkid = mastercomp.getDbmodel().getItemValue(row, "checkid");
            RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_cashcheck_dtl");
            rsh.addparam("checkid", checkid);
            // Details are ordered by itemid, and the tail figures below use the total column of
            // the last row in this order.
            rsh.orderAsc("itemid");
            DBTableModel dm = null;
            try {
                dm = rsh.select();
            } catch (Exception e) {
                logger.error(e);
                ErrorManager.showError("查询现金盘点明细失败");
            }
            detailcomp.getDbmodel().clearAll();
            detailcomp.getDbmodel().bindMemds(dm);
            detailcomp.dataChanged();
            // A failed select leaves the detail empty and ends here.
            if (dm == null)
                return 0;
            String busidate = mastercomp.getDbmodel().getItemValue(row, "busidate");
            String cashaccid = mastercomp.getDbmodel().getItemValue(row, "cashaccid");
            // The tail shows the cash journal balance for the count's date and cash account as
            // journalmoney. As balance it shows that figure minus the last detail row's total, to
            // two decimals. For example, a journal balance of 1000.00 and a total of 950.50 give
            // 49.50.
            String balance = CashJournalHelper.getCashJournalBalance(busidate, cashaccid);
            String sum = detailcomp.getDbmodel().getItemValue(detailcomp.getRowcount() - 1, "total");
            tailcomp.getDbmodel().setItemValue(0, "journalmoney", balance);
            tailcomp.getDbmodel().setItemValue(0, "balance", DecimalHelper.sub(balance, sum, 2));
            tailcomp.dataChanged();
            // Marking the tail row as saved keeps these computed values from being treated as
            // unsaved changes.
            tailcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
            return 0;
        }
        return super.onRowchangedAfter(eventcomp, orirow, row);
    }

    public void onAddCheck() {
        Pagedefine helppage = Pagefactory.createPage("出纳管理.现金盘点编辑");
        // The list is not queried again after this dialog returns.
        CashCheckAddDlg dlg = new CashCheckAddDlg(helppage);
        dlg.pack();
        dlg.setVisible(true);
    }

    public void onEditCheck() {
        int row = mastercomp.getRow();
        // A negative row means nothing is selected, so there is nothing to edit.
        if (row < 0){
            return;
        }
        String checkid = mastercomp.getDbmodel().getItemValue(row, "checkid");
        Pagedefine helppage = Pagefactory.createPage("出纳管理.现金盘点编辑");
        // The selected count's checkid is passed so the dialog works on that record.
        CashCheckEditDlg dlg = new CashCheckEditDlg(helppage, checkid);
        dlg.pack();
        dlg.setVisible(true);
    }

    public void onDelCheck() {
        int row = mastercomp.getRow();
        if (row < 0)
            return;
        // Only an explicit OK goes ahead; cancelling or closing the prompt stops the delete.
        int r = JOptionPane.showConfirmDialog(null, "现金盘点表删除后不可恢复,是否继续?", "询问", JOptionPane.OK_CANCEL_OPTION);
        if (r != JOptionPane.OK_OPTION)
            return;
        String checkid = mastercomp.getDbmodel().getItemValue(row, "checkid");
        ClientRequest req = new ClientRequest("CM:删除现金盘点表");
        req.addCommand(new StringCommand(checkid));
        ServerResponse resp = null;
        try {
            // A send failure is only logged, and a null response then ends the method without a
            // message.
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            logger.error(e);
        }
        if (resp == null)
            return;
        String cmd = resp.getCommand();
        // Any reply other than "+OK" is shown to the user as the error text and leaves the list
        // unchanged.
        if (!cmd.equals("+OK")) {
            ErrorManager.showError(cmd);
            return;
        }
        detailcomp.getDbmodel().clearAll();
        detailcomp.dataChanged();
        // The row is removed locally instead of querying again, and the details are cleared first
        // because they belonged to it.
        mastercomp.getDbmodel().removeRow(row);
        mastercomp.dataChanged();
        // Selection moves to the row that took the deleted one's place, or to row 0 when the last
        // row was deleted. An empty list leaves nothing selected. For example, deleting row 2 of 3
        // leaves 2 rows, so row 0 is selected.
        if (mastercomp.getRowcount() > row) {
            mastercomp.setRow(row);
        } else if(mastercomp.getRowcount() > 0){
            mastercomp.setRow(0);
        }
    }

}
