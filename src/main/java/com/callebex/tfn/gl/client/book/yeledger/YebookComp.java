/*
 * Drives the balance-table query (余额表查询). It plugs its own table, data model and query command
 * into BookBaseComp. The editor field stays null until setResultDatamodel has handled a server
 * response, so rebuildData and reCalcData do nothing before a result arrives. switchColumn
 * rebuilds the right-hand column model from the checkboxes in the condition pane. addInfo writes
 * the chosen auxiliary filters into a label that onPage creates. The detail-ledger query runs on a
 * double click or on a "查看明细账" request event.
 */
package com.callebex.tfn.gl.client.book.yeledger;

import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.gl.client.book.relational.QueryHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.JLabel;

import org.apache.log4j.Category;

/**
 * 余额表查询元件
 *
 */
public class YebookComp extends BookBaseComp {
    Category logger = Category.getInstance(YebookComp.class);
    public static final String COMPNAME = "总账.账簿.余额表查询元件";
    /**
     * Built from the book object in setResultDatamodel; while it is null, rebuildData and
     * reCalcData return at once.
     */
    YeBookEditor editor = null;
    /**
     * Created in onPage; addInfo leaves the text alone while it is null.
     */
    JLabel jlb = null;
    /**
     * Command names this component answers to; filled by loadcmdmap and handed out by
     * getHanldeMap.
     */
    protected HashMap<String, String> cmdmap = new HashMap<String, String>();

    public YebookComp() {
        super();
        compname = COMPNAME;
        comptype = "表格";
        compdesc = "余额表查询";
        initComp();
        // Field initializers run before the constructor body, so cmdmap already exists here.
        loadcmdmap();
    }

    public static YebookComp createComp() {
        YebookComp comp = new YebookComp();
        return comp;
    }

    @Override
    protected void createTable() {
        // switchColumn casts accounttable to YeLedgerTable, so the table created here must stay of
        // that type.
        accounttable = new YeLedgerTable(accountdbmodel);
    }

    @Override
    protected void createDbmodel() {
        accountdbmodel = new YebookDBModel();
    }

    @Override
    protected String queryCommand() {
        return "GL:查询余额表";
    }

    /**
     * 切换列
     */
    @Override
    protected void switchColumn() {
        // Ends any open edit and copies the form into the condition model, so the flags read below
        // are the ones on screen.
        inputcondpane.stopEdit();
        inputcondpane.form2dbmodel();
        accountdbmodel.clearAll();
        accounttable.getLeftdbmodel().clearAll();
        accounttable.getRightdbmodel().clearAll();
        // 根据选择情况运行参数
        boolean isqty = inputcondpane.getDbmodel().getItemValue(0, "cbqty")
            .equals("1");
        boolean isytd = inputcondpane.getDbmodel().getItemValue(0, "cbytd")
            .equals("1");
        String fmid = inputcondpane.getDbmodel()
            .getItemValue(0, "fmid");
        // An empty currency means all currencies; iscur and iscom then test whether the choice
        // equals the current or the base currency id.
        if (fmid == null || fmid.length() == 0)
            fmid = fmmgr.getAll_fmid();
        boolean iscur = fmid.equals(fmmgr.getCur_fmid());
        String comid = fmmgr.getCom_fmid();
        boolean iscom = fmid.equals(comid);
        // 动态创建
        YeLedgerTable ztable = (YeLedgerTable) accounttable;
        // All five flags and the base currency id shape the new model, so they must be read before
        // this call.
        DBTableModel newdm = ztable.createDyndbmodel(auxdb, isqty, iscur,
            iscom, comid, isytd);
        newdm.bindMemds(accountdbmodel);
        accounttable.setRightdbmodel(newdm);
        accounttable.getRighttable().setModel(newdm);
        accounttable.getRighttable().resetEditprop();
        accounttable.getRighttable().setReadonly(true);
        // 合并列标题
        ztable.removeDyntablecolumn(isqty, iscur, comid);
        ztable.setBookMergeendcol(isqty, iscur, iscom, comid, isytd);
    }

    @Override
    protected void rebuildData() {
        if (editor == null)
            return;
        editor.onBuildBookDataModel(inputcondpane.getDbmodel());
    }

    @Override
    protected void reCalcData() {
        if (editor == null)
            return;
        // The editor's result replaces every row of accountdbmodel; both halves of the table are
        // then refreshed and resized.
        DBTableModel dm = editor.onBuildBookData(inputcondpane.getDbmodel());
        accountdbmodel.clearAll();
        accountdbmodel.bindMemds(dm);
        accounttable.dbmodelChanged();
        accounttable.getLefttable().autoSize();
        accounttable.getRighttable().autoSize();
    }

    protected int onPage() {
        // Starts with the same text that addInfo uses when there is no filter, in light grey.
        jlb = new JLabel("不过滤辅助核算");
        jlb.setForeground(new Color(230, 230, 230));
        jlb.setName("信息");
        inputcondpane.add(jlb);
        return super.onPage();
    }

    @Override
    protected void onBookAuxOK() {
        // Updates the label before the base class goes on with the confirmed filter.
        addInfo();
        super.onBookAuxOK();
    }

    private void addInfo() {
        String infos = "";
        // Joins each auxname with commas; with rows 部门 and 项目 the text becomes "过滤核算项目：部门,项目". No
        // rows gives the default text.
        if (auxdb != null && auxdb.getRowCount() > 0) {
            for (int r = 0; r < auxdb.getRowCount(); r++) {
                if (infos.length() == 0)
                    infos = "过滤核算项目："
                        + auxdb.getItemValue(r, "auxname");
                else
                    infos += ("," + auxdb.getItemValue(r, "auxname"));
            }
        }
        if (infos == null || infos.length() == 0)
            infos = "不过滤辅助核算";
        if (jlb != null) {
            jlb.setText(infos);
        }
    }

    protected void setResultDatamodel(ServerResponse resp) {
        super.setResultDatamodel(resp);
        // Each new response replaces the editor, built from the book object after the base class
        // has taken the response.
        editor = new YeBookEditor(this.getBookObject());
    }

    /**
     * 返回默认数据
     */
    protected String getDataReFresh(String colname) {
        // Gives "2" for cbytd, so switchColumn reads it as not "1" and the year-to-date flag
        // starts off.
        if (colname.equals("cbytd"))
            return "2";
        else
            return super.getDataReFresh(colname);
    }

    @Override
    protected void onMouse2Click() {
        super.onMouse2Click();
        onQueryMXLedger();
    }

    private void onQueryMXLedger() {
        // A negative row means nothing is selected, so there is nothing to drill into.
        int row = accounttable.getRow();
        if (row < 0)
            return;
        // Copies the form first so the period fields below hold what the user typed.
        inputcondpane.form2dbmodel();
        String accountsetid = getAccountsetid();
        String saccyear = inputcondpane.getDbmodel().getItemValue(0,
            "saccyear");
        String saccmonth = inputcondpane.getDbmodel().getItemValue(
            0, "saccmonth");
        String eaccyear = inputcondpane.getDbmodel().getItemValue(0,
            "eaccyear");
        String eaccmonth = inputcondpane.getDbmodel().getItemValue(
            0, "eaccmonth");
        QueryHelper.onRelateQueryMXledger(accountdbmodel, row,
            inputcondpane.getDbmodel(), auxdb, accountsetid, saccyear,
            saccmonth, eaccyear, eaccmonth);
    }

    public int onEventHandle(CompEventDefine event) {
        String eventname = event.getEventname();
        // Any 发送请求 event returns 0, even when its key is not 查看明细账; every other event goes to the
        // base class.
        if (eventname.equals("命令:发送请求")) {
            String key = event.getParamvalue("事件名");
            if (key.equals("查看明细账")) {
                onQueryMXLedger();
            }
            return 0;
        } else
            return super.onEventHandle(event);
    }

    protected void loadcmdmap() {
        cmdmap.clear();
        // The key must match the one tested in onEventHandle.
        cmdmap.put("查看明细账", "");
    }

    @Override
    public HashMap<String, String> getHanldeMap() {
        return cmdmap;
    }

    public static Compbase createComp_2() {
        return YebookComp.createComp();
    }
}
