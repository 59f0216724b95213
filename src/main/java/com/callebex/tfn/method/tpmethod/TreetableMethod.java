/*
 * Links a tree component and a table component that show the same category records, where a
 * record's dotted code places it in the hierarchy ("01.02" is a child of "01"). installMethod
 * resolves the configured column titles to column names on the tree and registers this object for
 * component events and commands, all of which arrive in onCompevent. Selecting a tree node refills
 * the table with that node and its descendants, bound to the tree's rows, and edits in the table
 * are copied back into the matching tree row. The new-record, new-child, delete and save commands
 * act on the tree's data model, and its modified rows are what is sent to the server. The
 * canfireevent flag blocks re-entry while one event is handled and is raised only around events
 * this class fires and needs to receive back.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.Checkevent;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.Booleanparam;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompcolumnParam;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 树形控件和表格关联
 */
public class TreetableMethod extends CompmethodDefine {
    /**
     * Passed to the superclass as this method's name, and used again in checkCanclose when the
     * save command is fired.
     */
    public final static String methodname = "TP:树和表格关联";

    public final static String desc = "树形控件和表格关联";

    /**
     * Keys for getParam and getParamvalue. The values stored under the column parameters are
     * column titles, which the handlers turn into column names through getColumnnameBytitle.
     */
    public final static String param_comptree = "树形元件";
    public final static String param_comptable = "表格元件";
    public final static String param_pkcolname = "主键列名";
    public final static String param_codecolname = "分类代码列名";
    public final static String param_titlecolname = "分类名列名";
    public final static String param_relatecolname = "分类外关联列名";
    public final static String param_fullnamecolname = "全名字段名";
    public final static String param_isleafcolname = "叶结点标志名称";
    /**
     * Read as a string in installMethod. The value "1" makes the page-init handler call
     * filterAccountset(false) on both components.
     */
    public final static String param_accountset = "禁止过滤账套";

    /**
     * Set by installMethod. Most handlers also take the tree and table as parameters with these
     * same names, and those parameters hide the fields inside them.
     */
    protected ISppaneComponent comptree;
    protected ISppaneComponent comptable;

    /**
     * Registers under the default name. main builds one through this constructor and hands it to
     * CompmethodFactory.
     */
    public TreetableMethod() {
        super(methodname);
        installParam();
    }

    /**
     * Lets a subclass register under another name with the same parameter set.
     */
    public TreetableMethod(String methodname) {
        super(methodname);
        installParam();
    }

    /**
     * The tree and table are named with CompnameParam and the columns with CompcolumnParam. The
     * last three column parameters carry descriptions saying they may be left empty, and the
     * account-set flag is a Booleanparam.
     */
    protected void installParam() {
        addParam(new CompnameParam(param_comptree));
        addParam(new CompnameParam(param_comptable));
        addParam(new CompcolumnParam(param_pkcolname));
        addParam(new CompcolumnParam(param_codecolname));
        addParam(new CompcolumnParam(param_titlecolname));
        CompmethodParam p = new CompcolumnParam(param_relatecolname);
        p.setDesc("分类外关联列名，一般是分类类型字段名。如果没有分类类型，本参数可以不填。");
        addParam(p);
        p = new CompcolumnParam(param_fullnamecolname);
        p.setDesc("全名字段名，生成用点\".\"隔开的包括上级名的全名。本参数可以不填。");
        addParam(p);
        p = new CompcolumnParam(param_isleafcolname);
        p.setDesc("如果没有下级，该列值将置1。本参数可以不填。");
        addParam(p);
        addParam(new Booleanparam(param_accountset));
    }

    public String getDesc() {
        return desc;
    }

    /**
     * 初始化参数界面
     */
    public JPanel setupParamUI(SpcompManager compmgr,
                               IParamsetupListener listener, String paramname) {
        // Returns the editor pane for one parameter, or null for a name it does not know.
        if (paramname.equals(param_comptree)
                || paramname.equals(param_comptable)) {
            SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
                    getParam(paramname), null);
            return pane;
        }
        // Every column parameter is chosen from the tree's columns, so the tree parameter has to
        // be set before any column can be picked.
        if (paramname.equals(param_codecolname)
                || paramname.equals(param_pkcolname)
                || paramname.equals(param_titlecolname)
                || paramname.equals(param_relatecolname)
                || paramname.equals(param_fullnamecolname)
                || paramname.equals(param_isleafcolname)) {
            // Looked up through compmgr by the current parameter value rather than through the
            // field, so the pane follows whatever tree is selected at that moment.
            ISppaneComponent comptree = compmgr.getComp(getParamvalue(param_comptree));
            if (comptree == null) {
                ErrorManager.showError("先选择好树形元件");
                return null;
            }
            return new SelectcompColumntitlePane(compmgr, listener, getParam(paramname),
                    comptree);
        }
        if (paramname.equals(param_accountset)) {
            BoolparamPane pane = new BoolparamPane(compmgr, listener, getParam(paramname),
                    null);
            return pane;
        }
        return null;
    }

    /**
     * 初始化方法，读取参数并注册事件和命令
     *
     * @param compmgr ISpCompmanager
     * @return int 0正确，-1出错
     */
    public int installMethod(ISpCompmanager compmgr) {
        // The tree is created first because every column title, including the relate column passed
        // to the tree itself, is resolved against the tree. If either component cannot be created,
        // the method returns -1 before any listener is registered.
        super.installMethod(compmgr);
        comptree = createComp(getParamvalue(TreetableMethod.param_comptree));
        if (comptree == null) {
            return -1;
        }
        // An empty relate parameter is passed to the tree unchanged. Only a non-empty title is
        // turned into a column name first.
        relatecolname = getParamvalue(TreetableMethod.param_relatecolname);
        if (relatecolname != null && relatecolname.length() > 0) {
            relatecolname = comptree.getColumnnameBytitle(relatecolname);
        }
        comptree.setRelatecolname(relatecolname);

        comptable = createComp(getParamvalue(TreetableMethod.param_comptable));
        if (comptable == null) {
            return -1;
        }
        // The code, key and title names are resolved on the tree and then also used on table rows,
        // so the table must have columns with these names.
        codecolname = getParamvalue(TreetableMethod.param_codecolname);
        codecolname = comptree.getColumnnameBytitle(codecolname);
        pkcolname = getParamvalue(TreetableMethod.param_pkcolname);
        pkcolname = comptree.getColumnnameBytitle(pkcolname);
        titlecolname = getParamvalue(TreetableMethod.param_titlecolname);
        titlecolname = comptree.getColumnnameBytitle(titlecolname);
        if (TreetableMethod.param_fullnamecolname != null &&
            TreetableMethod.param_fullnamecolname.length() > 0) {
            fullnamecolname = getParamvalue(TreetableMethod.param_fullnamecolname);
            fullnamecolname = comptree.getColumnnameBytitle(fullnamecolname);
        }
        if (TreetableMethod.param_isleafcolname != null &&
            TreetableMethod.param_isleafcolname.length() > 0) {
            isleafcolname = getParamvalue(TreetableMethod.param_isleafcolname);
            isleafcolname = comptree.getColumnnameBytitle(isleafcolname);
        }
        // Kept as the raw parameter string. It is compared with "1" when the page-init event
        // arrives.
        isaccountset = getParamvalue(TreetableMethod.param_accountset);
        // The tree's node selection drives fillTable. The table's row change and item change drive
        // localTreenode and tableitemChanged, and record status changes from either side are
        // mirrored to the other.
        compmgr.installCompeventListener("树形控件结点被选择",
                                         comptree.getCompname(),
                                         this);
        compmgr.installCompeventListener("当前行变化",
                                         comptable.getCompname(),
                                         this);
        compmgr.installCompeventListener("数据项已修改",
                                         comptable.getCompname(),
                                         this);
        compmgr.installCompeventListener("命令:保存前",
                                         comptree.getCompname(),
                                         this);
        compmgr.installCompeventListener("记录状态变化", comptree.getCompname(), this);
        compmgr.installCompeventListener("记录状态变化", comptable.getCompname(), this);
        // An empty component name registers this object for the page-wide initialisation event.
        compmgr.installCompeventListener("页面初始化后", "", this);

        // Each registered command reaches onCompevent with the command text as the event name.
        compmgr.registryCommandmethod("命令:查询全部", this);
        compmgr.registryCommandmethod("命令:新增记录", this);
        compmgr.registryCommandmethod("命令:增加下级", this);
        compmgr.registryCommandmethod("命令:保存", this);
        compmgr.registryCommandmethod("命令:删除记录", this);
        compmgr.installCompeventListener("命令:关闭前", "", this);
        return 0;
    }

    /**
     * Debug messages log every event received, and errors from loading and saving are logged
     * through the error method.
     */
    Category logger = Category.getInstance(TreetableMethod.class);
    /**
     * Column names resolved on the tree by installMethod and shared by the handlers. Several
     * handlers re-resolve them into locals of the same name.
     */
    private String pkcolname;
    private String codecolname;
    private String titlecolname;
    private String isaccountset;
    String relatecolname = "";
    String fullnamecolname;
    String isleafcolname;

    /**
     * Re-entry guard. onCompevent ignores any event while this is false, lowers it for the
     * duration of each event and restores it in the finally block.
     */
    boolean canfireevent = true;

    /** The new rows added so far, to give each a tmppkid of its own. */
    int newrows = 0;

    /**
     * 主方法, 执行命令
     *
     * @param eventcomp ISppaneComponent
     * @param event CompEventDefine
     * @return int 0:正常执行,-1出错
     */
    public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
        // An event raised while another is being handled returns 0 without any effect.
        if (!canfireevent) {
            return 0;
        }
        canfireevent = false;
        logger.debug("收到事件:" + event.getEventname());
        try {
            // Stops editing in both components and then falls through to return 0.
            if (event.getEventname().equals("停止编辑")) {
                comptree.stopEdit();
                comptable.stopEdit();
            }
            else if (event.getEventname().equals("命令:查询全部")) {
                // Returns at once, but the finally block still raises the flag again.
                return loadFulltree(comptree);
            }
            else if (event.getEventname().equals("树形控件结点被选择")) {
                return queryTablefromTree(comptree, comptable, event);
            }
            else if (eventcomp == comptable && event.getEventname().equals("当前行变化")) {
                localTreenode(comptree, comptable, event);
            }
            else if (eventcomp == comptable && event.getEventname().equals("数据项已修改")) {
                return tableitemChanged(comptree, comptable, event);
            }
            else if (event.getEventname().equals("命令:新增记录")) {
                // Stopping the edit commits the value still being typed. tableitemChanged then
                // copies it into the tree row and checks the code, and a nonzero result (for
                // example a duplicate code) stops the new record from being added.
                comptable.stopEdit();
                int ret = tableitemChanged(comptree, comptable, event);
                if (ret != 0) {
                    return ret;
                }
                return newrec(comptree, comptable, event);
            }
            else if (event.getEventname().equals("命令:增加下级")) {
                // Same order as for a new record: commit, copy and check, then add the child.
                comptable.stopEdit();
                int ret = tableitemChanged(comptree, comptable, event);
                if (ret != 0) {
                    return ret;
                }
                return newsub(comptree, comptable, event);
            }
            else if (event.getEventname().equals("命令:保存")) {
                comptable.stopEdit();
                // The command's 命令:保存前 reached the focused component only: the tree's (full
                // names, leaf marks, after the table's checks) runs wherever the focus is.
                canfireevent = true;
                // The flag is raised only around this call so the fired 保存前 runs the branch below.
                // When the tree raised the save itself, its 保存前 has already arrived, and a nonzero
                // answer aborts the save.
                if (eventcomp != comptree && compmgr.fireCompEvent(comptree, new CompEventDefine("命令:保存前")) != 0) {
                    return -1;
                }
                canfireevent = false;
                // After the tree's preparation, every modified tree row has its code checked for
                // being empty or duplicated, and the first failure stops the save.
                int r = onBeforesaveCheckcode();
                if (r != 0) {
                    return r;
                }
                // Sends the tree's modified rows to the server and refills the table. The branch
                // then falls through to return 0.
                doSave(comptree, comptable);
            }
            else if (event.getEventname().equals("命令:删除记录")) {
                comptable.stopEdit();
                // The command's 命令:删除记录前 reached the focused component only: the table's
                // checks run wherever the focus is.
                if (eventcomp != comptable && compmgr.fireCompEvent(comptable, new CompEventDefine("命令:删除记录前")) != 0) {
                    return -1;
                }
                // delrec asks for confirmation and then deletes the current table row, its tree
                // row and the row's descendants.
                return delrec(comptree, comptable, event);
            }
            else if (event.getEventname().equals("命令:保存前")) {
                // With the focus in the tree the table's checks come first, on the rows typed,
                // before the leaf flags below mark their parents modified.
                canfireevent = true;
                if (compmgr.getActivecomp() == comptree && compmgr.fireCompEvent(comptable, new CompEventDefine("命令:保存前")) != 0) {
                    return -1;
                }
                canfireevent = false;
                // Copies the table's current row into the tree before full names and leaf flags
                // are computed, so both are computed from the values just typed.
                int ret = stopEdit(comptree, comptable, event);
                if (ret != 0) {
                    return ret;
                }                
                ret = genfullname(event);
                if (ret != 0) {
                    return ret;
                }
                // Leaf flags are set after full names, and the two are computed separately:
                // genFullname writes a flag from the codes only, and setAllisleaf then rewrites
                // it, skipping deleted descendants.
                setAllisleaf();
            }
            else if (event.getEventname().equals("记录状态变化") &&
                     eventcomp == comptree) {
                // The same routine serves both directions: a status change on one side updates the
                // row with the same key on the other.
                return syncDbstatus(event, comptree, comptable);
            }
            else if (event.getEventname().equals("记录状态变化") &&
                     eventcomp == comptable) {
                return syncDbstatus(event, comptable, comptree);
            }
            else if (event.getEventname().equals("页面初始化后")) {
                // The parameter value "1" turns account-set filtering off on both components; any
                // other value turns it on.
                comptree.filterAccountset(!isaccountset.equals("1"));
                comptable.filterAccountset(!isaccountset.equals("1"));   
                return 0;
            }            
            else if (event.getEventname().equals("命令:关闭前")) {
                // Raised before the check, because a yes answer fires 命令:保存, which has to reach
                // this method again.
                canfireevent = true;
                return checkCanclose(comptree);
            }
            return 0;
        } finally {
            // Restores the guard on every exit path, including early returns and exceptions.
            canfireevent = true;
        }
    }

    protected int syncDbstatus(CompEventDefine event, ISppaneComponent source,
                               ISppaneComponent target) {
        // The event's "行" parameter must hold a row number, or parseInt throws. The source row's
        // key is looked up in the target's key column, and a target without that key is left
        // unchanged.
        int row = Integer.parseInt(event.getParamvalue("行"));
        String pkvalue = source.getPkvalue(row);
        int fr = target.search(pkcolname, pkvalue);
        if (fr >= 0) {
            target.getDbmodel().bindDbmodel(source.getDbmodel(), row, fr);
        }
        return 0;
    }

    /**
     * Only rows whose status is 2 or 1 get a new full name and leaf flag. Rows with any other
     * status keep what they have.
     */
    protected int genfullname(CompEventDefine event) {
        for (int r = 0; r < comptree.getDbmodel().getRowCount(); r++) {
            int dbstatus = comptree.getDbmodel().getdbStatus(r);
            if (dbstatus == 2
                || dbstatus == 1) {
                genFullname(comptree.getDbmodel(), r);
            }
        }
        return 0;
    }

    /**
     * Row r's own row and all its ancestors are collected into a code/name scratch model, sorted
     * by code and their names joined with ".". With "01"=A, "01.02"=B and "01.02.03"=C, row
     * "01.02.03" gets "A.B.C". In an ascending text sort a code comes before every longer code it
     * begins, so the names come out from the root down.
     */
    private void genFullname(DBTableModel dbmodel, int r) {
        DBTableModel resultdm = createCodenamedm();
        String code = dbmodel.getItemValue(r, codecolname);
        boolean isleaf = true;
        for (int i = 0; i < dbmodel.getRowCount(); i++) {
            String tmpcode = dbmodel.getItemValue(i, codecolname);
            // Matches row r itself and every row whose code, followed by ".", begins row r's code.
            // These are its ancestors and not rows such as "010" when r is "01".
            if (code.startsWith(tmpcode + ".") || code.equals(tmpcode)) {
                int newr = resultdm.getRowCount();
                resultdm.appendRow();
                resultdm.setItemValue(newr, "code", tmpcode);
                resultdm.setItemValue(newr, "name", dbmodel.getItemValue(i, titlecolname));
            }
            // Any row whose code begins with this code plus "." is a descendant, so this row is
            // not a leaf.
            if (tmpcode.startsWith(code + ".") && tmpcode.length() > code.length()) {
                isleaf = false;
            }
        }
        try {
            // If the sort throws, the trace is printed and the names are joined in row order.
            resultdm.sort("code:asc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < resultdm.getRowCount(); i++) {
            if (sb.length() > 0) {
                sb.append(".");
            }
            sb.append(resultdm.getItemValue(i, "name"));
        }
        String fullname = sb.toString();
        // The full name and the leaf flag are written only when their optional column parameter is
        // set.
        if (fullnamecolname != null && fullnamecolname.length() > 0) {
            dbmodel.setItemValue(r, fullnamecolname, fullname);
        }
        if (isleafcolname != null && isleafcolname.length() > 0) {
            dbmodel.setItemValue(r, isleafcolname, isleaf ? "1" : "0");
        }
    }

    /**
     * A two-column varchar scratch model with the columns "code" and "name", used only to order
     * ancestor names.
     */
    static DBTableModel createCodenamedm() {
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo> ();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("code",
                "varchar");
        cols.add(col);
        col = new DBColumnDisplayInfo("name", "varchar");
        cols.add(col);
        return new DBTableModel(cols);
    }

    /**
     * Commits the table's edit and copies the current row into the tree. The result of
     * tableitemChanged is dropped, so this always returns 0.
     */
    protected int stopEdit(ISppaneComponent comptree, ISppaneComponent comptable, CompEventDefine event) {
        comptable.stopEdit();
        tableitemChanged(comptree, comptable, event);
        return 0;
    }

    /**
     * 删除记录
     *
     * @param comptree ISppaneComponent
     * @param comptable ISppaneComponent
     * @param event CompEventDefine
     * @return int 0-正常，-1是错误
     */
    protected int delrec(ISppaneComponent comptree, ISppaneComponent comptable,
                         CompEventDefine event) {
        // A table row must be selected. Otherwise a warning is shown and -1 is returned with
        // nothing deleted.
        int dr = comptable.getRow();
        if (dr < 0) {
            CMessageDialog.warnMessage((Frame) null, "提示", "请先选择一个分类再删除");
            return -1;
        }
        String curcode = "";
        String parentcode = "";
        curcode = comptable.getItemvalue(dr, codecolname);
        int p = curcode.lastIndexOf(".");
        if (p > 0) {
            parentcode = curcode.substring(0, p);
        }
        // A tree row whose code starts with the current code plus "." is a descendant. Its
        // presence switches the confirmation to the stronger wording, and a "no" answer returns -1
        // with nothing changed.
        boolean isleaf = true;
        for (int r = 0; r < comptree.getDbmodel().getRowCount(); r++) {
            String tmpcode = comptree.getDbmodel().getItemValue(r, codecolname);
            if (tmpcode.startsWith(curcode + ".")) {
                isleaf = false;
                break;
            }
        }
        if (!isleaf) {
            StringBuffer sb = new StringBuffer();
            sb.append("如果删除\"");
            sb.append(comptable.getItemvalue(dr, titlecolname));
            sb.append("\",将同时删除全部下级，不可恢复，是否确认删除？");
            boolean answer = YesnoDialog.yesno("确认删除", sb.toString());
            if (!answer) {
                return -1;
            }
        }
        else {
            StringBuffer sb = new StringBuffer();
            sb.append("将删除\"");
            sb.append(comptable.getItemvalue(dr, titlecolname));
            sb.append("\",不可恢复，是否确认删除？");
            boolean answer = YesnoDialog.yesno("确认删除", sb.toString());
            if (!answer) {
                return -1;
            }
        }
        int tr = comptable.getRow();
        String tablepkid = comptable.getItemvalue(tr, pkcolname);
        // The tree row is found by the table row's key, so its row number can differ from the
        // table's.
        int treerow = comptree.search(pkcolname, tablepkid);
        // Each descendant is deleted from the tree with delRecord, and its table row, if the table
        // shows it, is removed from the table model.
        for (int r = 0; r < comptree.getDbmodel().getRowCount(); r++) {
            String tmpcode = comptree.getDbmodel().getItemValue(r, codecolname);
            if (tmpcode.startsWith(curcode + ".")) {
                String pkid = comptree.getItemvalue(r, pkcolname);
                comptree.delRecord(r);
                int tablerow = comptable.search(pkcolname, pkid);
                if (tablerow >= 0) {
                    comptable.getDbmodel().removeRow(tablerow);
                }
            }
        }
        // The table row is only removed from the table model. The tree's delRecord is what doSave
        // sends, after setAllisleaf has recomputed the parents' leaf flags.
        comptable.getDbmodel().removeRow(tr);
        comptree.delRecord(treerow);
        setAllisleaf();
        int r = doSave(comptree, comptable);
        // When the save fails, the deleted tree row's status is set back to saved. The
        // after-delete event is still fired and 0 returned.
        if (r != 0) {
            comptree.getDbmodel().setdbStatus(treerow, DBTableModel.STATUS_SAVED);
        }
        Checkevent ice = new Checkevent("命令:删除记录后");
        compmgr.fireCompEvent(comptable, ice);
        comptree.dataChanged();
        comptable.dataChanged();
        return 0;
    }

    /**
     * Builds the code for a sibling of the current table row and hands it to appendRecord. With no
     * row selected, the new record starts with an empty code.
     */
    protected int newrec(ISppaneComponent comptree, ISppaneComponent comptable, CompEventDefine event) {
        String curcode = "";
        int row = comptable.getRow();
        String codecolname = getParamvalue(TreetableMethod.param_codecolname);
        codecolname = comptree.getColumnnameBytitle(codecolname);
        String pkcolname = getParamvalue(TreetableMethod.param_pkcolname);
        pkcolname = comptree.getColumnnameBytitle(pkcolname);
        if (row >= 0) {
            curcode = comptable.getItemvalue(row, codecolname);
            // p > 0 means a code starting with "." is handled as if it had no ".".
            int p = curcode.lastIndexOf(".");
            if (p > 0) {
                String leftcode = curcode.substring(0, p);
                String rightcode = curcode.substring(p + 1);
                // A numeric last segment is incremented and left-padded with zeros to its old
                // width until no tree row has the code. For example, "01.09" becomes "01.10", or
                // "01.11" if "01.10" exists, and "01.99" becomes "01.100". isNumber accepts only
                // values that parseInt can read.
                if (isNumber(rightcode)) {
                    int newnumber = Integer.parseInt(rightcode);
                    int foundrow;
                    do {
                        newnumber++;
                        String newcode = String.valueOf(newnumber);
                        while (newcode.length() < rightcode.length()) {
                            newcode = "0" + newcode;
                        }
                        curcode = leftcode + "." + newcode;
                        foundrow = comptree.getDbmodel().searchColumnvalue(codecolname, curcode);
                    } while (foundrow >= 0);
                }
                else {
                    // A last segment that is not a number leaves the parent code and "." for the
                    // user to complete.
                    curcode = leftcode + ".";
                }
            }
            else {
                if (isNumber(curcode)) {
                    int newnumber = Integer.parseInt(curcode);
                    newnumber++;
                    String newcode = String.valueOf(newnumber);
                    while (newcode.length() < curcode.length()) {
                        newcode = "0" + newcode;
                    }
                    curcode = newcode;
                }
                // For a code without ".", the new record's code is left empty.
                curcode = "";
            }
        }
        return appendRecord(comptree, comptable, codecolname, curcode);
    }

    int appendRecord(ISppaneComponent comptree, ISppaneComponent comptable, String codecolname,
                     String parentcode) {
        // A nonzero answer to 新增记录前 from the table's listeners cancels the addition before
        // anything is created.
        Checkevent ice = new Checkevent("命令:新增记录前");
        int ret = compmgr.fireCompEvent(comptable, ice);
        if (ret != 0) {
            return ret;
        }
        ret = comptree.newRecord();
        if (ret < 0) {
            return -1;
        }
        // Relies on newRecord leaving the tree's current row on the new record. The code passed in
        // is written there.
        int treenewrow = comptree.getRow();
        comptree.setItemvalue(treenewrow, codecolname, parentcode);
        comptree.dataChanged(treenewrow);
        int tablenewrow = comptable.getRowcount();
        // The new table row is appended at the end and filled from the new tree row.
        comptable.getDbmodel().appendRow();
        comptable.getDbmodel().bindDbmodel(comptree.getDbmodel(),
                                        treenewrow, tablenewrow);
        // Until it is saved the new row has no key: the same tmppkid on both rows joins them.
        String tmppkid = "new" + (++newrows);
        comptree.getDbmodel().getRecordThunk(treenewrow).setTmppkid(tmppkid);
        comptable.getDbmodel().getRecordThunk(tablenewrow).setTmppkid(tmppkid);
        comptable.dataChanged();
        // Selects the new table row and opens it for editing before the after-add event is fired.
        // That event's result is ignored.
        comptable.setRow(tablenewrow);
        comptable.startEdit();
        ice = new Checkevent("命令:新增记录后");
        compmgr.fireCompEvent(comptable, ice);
        return 0;
    }

    /**
     * Copies the current table row into the tree row with the same key (a new row: the same
     * tmppkid), then checks the code. With no table row selected an empty key is searched.
     */
    protected int tableitemChanged(ISppaneComponent comptree, ISppaneComponent comptable, CompEventDefine event) {
        String pkcolname = getParamvalue(TreetableMethod.param_pkcolname);
        pkcolname = comptree.getColumnnameBytitle(pkcolname);
        String curid = "";
        if (comptable.getRow() >= 0) {
            curid = comptable.getPkvalue(comptable.getRow());
        }
        // When the current table row has no key yet, the key search is replaced by a search for
        // the tree row with the same tmppkid, starting from the last row. If no row matches, fr
        // stays -1 and nothing is copied.
        int fr = comptree.search(pkcolname, curid);
        if (curid.length() == 0 && comptable.getRow() >= 0) {
            String tmppkid = comptable.getDbmodel().getTmppkid(comptable.getRow());
            for (fr = comptree.getRowcount() - 1; fr >= 0; fr--) {
                if (tmppkid != null && tmppkid.equals(comptree.getDbmodel().getTmppkid(fr))) {
                    break;
                }
            }
        }
        if (fr >= 0) {
            comptree.getDbmodel().bindDbmodel(comptable.getDbmodel(), comptable.getRow(), fr);
            comptree.dataChanged(fr);
        }
        // The copy is made before the code check, so a duplicate code has already reached the tree
        // row when the error is returned.
        return checkCode(comptree, comptable, event);
    }

    /**
     * Copies every table row whose status is not saved into the tree row with the same key. If any
     * row was copied, it refreshes the tree and selects the node of the table's current row again.
     */
    void tabledbmodel2tree(ISppaneComponent comptree, ISppaneComponent comptable) {
        String pkcolname = getParamvalue(TreetableMethod.param_pkcolname);
        pkcolname = comptree.getColumnnameBytitle(pkcolname);
        String curid = "";
        if (comptable.getRow() >= 0) {
            curid = comptable.getPkvalue(comptable.getRow());
        }
        boolean changed = false;
        for (int r = 0; r < comptable.getRowcount(); r++) {
            if (comptable.getDbmodel().getdbStatus(r) == DBTableModel.STATUS_SAVED) {
                continue;
            }
            String pkid = comptable.getPkvalue(r);
            int treer = comptree.search(pkcolname, pkid);
            if (treer >= 0) {
                comptree.getDbmodel().bindDbmodel(comptable.getDbmodel(), r, treer);
                changed = true;
            }
        }
        if (changed) {
            comptree.dataChanged();
            int fr = comptree.search(pkcolname, curid);
            if (fr >= 0) {
                comptree.setRow(fr);
            }
        }
    }

    /**
     * Builds the code for a new child of the current table row. The parent's code plus "." is the
     * prefix, and the next number after its highest direct child is used, padded to that child's
     * width and skipped past codes already present. For example, parent "01" with children "01.01"
     * and "01.03" gives "01.04".
     */
    protected int newsub(ISppaneComponent comptree, ISppaneComponent comptable, CompEventDefine event) {
        String curcode = "";
        int row = comptable.getRow();
        String codecolname = getParamvalue(TreetableMethod.param_codecolname);
        codecolname = comptree.getColumnnameBytitle(codecolname);
        String pkcolname = getParamvalue(TreetableMethod.param_pkcolname);
        pkcolname = comptree.getColumnnameBytitle(pkcolname);
        if (row >= 0) {
            curcode = comptable.getItemvalue(row, codecolname);
            curcode = curcode + ".";
            // With no children, or a highest child whose suffix is not numeric, the new code is
            // just the prefix, such as "01.", left for the user to complete.
            int maxsonrow = findMaxsonrow(curcode);
            if (maxsonrow >= 0) {
                String maxcode = comptree.getItemvalue(maxsonrow,
                        codecolname);
                String maxson = maxcode.substring(curcode.length());
                int ison = 0;
                if (isNumber(maxson)) {
                    ison = Integer.parseInt(maxson);
                    // 上级编码加"."，每次尝试在其后接新的下级序号
                    String prefix = curcode;
                    int foundr;
                    do {
                        ison++;
                        String newson = String.valueOf(ison);
                        while (newson.length() < maxson.length()) {
                            newson = "0" + newson;
                        }
                        curcode = prefix + newson;
                        foundr = comptree.search(codecolname, curcode);
                    } while (foundr >= 0);
                }
            }
        }
        // With no table row selected, the new record starts with an empty code.
        return appendRecord(comptree, comptable, codecolname, curcode);
    }

    /**
     * 查找直接下级中编码最大的行
     *
     * @param code 以"."结尾的上级编码
     * @return int 行号，没有下级返回-1
     */
    int findMaxsonrow(String code) {
        String codecolname = getParamvalue(TreetableMethod.param_codecolname);
        codecolname = comptree.getColumnnameBytitle(codecolname);
        String pkcolname = getParamvalue(TreetableMethod.param_pkcolname);
        pkcolname = comptree.getColumnnameBytitle(pkcolname);
        int maxsonrow = -1;
        String maxson = "";
        for (int r = 0; r < comptree.getRowcount(); r++) {
            String tmpcode = comptree.getItemvalue(r, codecolname);
            // A direct child begins with the prefix, is longer than it and has no further "."
            // after it. For prefix "01.", the code "01.02" qualifies, but "01.02.01" and "01." do
            // not.
            if (tmpcode.startsWith(code) &&
                tmpcode.length() > code.length() &&
                tmpcode.indexOf('.', code.length()) < 0) {
                // Codes are compared as text, which matches numeric order only when the suffixes
                // have the same width. On equal codes, the later row wins.
                if (tmpcode.compareTo(maxson) >= 0) {
                    maxson = tmpcode;
                    maxsonrow = r;
                }
            }
        }
        return maxsonrow;

    }

    protected void localTreenode(ISppaneComponent comptree, ISppaneComponent comptable, CompEventDefine event) {
        // Selects the tree node whose key equals the key of the table row named in the event's "行"
        // parameter. The key column is resolved on the table here.
        int row = Integer.parseInt(event.getParamvalue("行"));
        String pkcolname = getParamvalue(TreetableMethod.param_pkcolname);
        pkcolname = comptable.getColumnnameBytitle(pkcolname);
        String id = comptable.getItemvalue(row, pkcolname);
        int targetrow = comptree.search(pkcolname, id);
        if (targetrow >= 0) {
            comptree.setRow(targetrow);
        }
    }

    protected int queryTablefromTree(ISppaneComponent comptree, ISppaneComponent comptable,
                                  CompEventDefine event) {
        comptable.stopEdit();
        comptable.isModified();
        // The tree's selection event must supply the node's code as "分类编码" and its key as "主键值".
        String treecode = event.getParamvalue("分类编码");
        String treeid = event.getParamvalue("主键值");
        fillTable(comptree, comptable, treeid, treecode);
        return 0;
    }

    /**
     * Appends tree row r to the table: the tree's own record when both have the same columns, so a
     * change to either (a value, a status) is the other's; else a copy with its values and status.
     */
    void bindTreerow(DBTableModel tabledm, DBTableModel treedm, int r) {
        boolean same = tabledm.getColumnCount() == treedm.getColumnCount();
        for (int c = 0; same && c < treedm.getColumnCount(); c++)
            same = treedm.getColumnDBName(c).equalsIgnoreCase(tabledm.getColumnDBName(c));
        if (same) {
            tabledm.appendRecord(treedm.getRecordThunk(r));
            return;
        }
        // The copy path sets the status explicitly after filling the values, so the table row
        // shows the tree row's status.
        int newtablerow = tabledm.getRowCount();
        tabledm.appendRow();
        tabledm.bindDbmodel(treedm, r, newtablerow);
        tabledm.setdbStatus(newtablerow, treedm.getdbStatus(r));
    }

    /**
     * Table rows are bound to tree rows, not separate data. A non-empty code shows the node and
     * all its descendants. An empty code shows only rows whose code has no ".". Rows added or
     * changed and not saved yet stay whatever the code, so the table's checks on 保存 see every
     * row the tree saves. The result is sorted by code, and the row with treeid is selected if
     * found.
     */
    protected int fillTable(ISppaneComponent comptree, ISppaneComponent comptable, String treeid, String treecode) {
        String pkcolname = getParamvalue(TreetableMethod.param_pkcolname);
        pkcolname = comptable.getColumnnameBytitle(pkcolname);
        String codecolname = getParamvalue(TreetableMethod.param_codecolname);
        codecolname = comptree.getColumnnameBytitle(codecolname);
        boolean hasson = false;
        for (int r = 0; r < comptree.getDbmodel().getRowCount(); r++) {
            String code = comptree.getDbmodel().getItemValue(r, codecolname);
            if (code.startsWith(treecode + ".") && code.length() > treecode.length()) {
                hasson = true;
                break;
            }
        }
        DBTableModel tabledm = comptable.getDbmodel();
        // Only the table model is emptied. The tree keeps all its rows.
        tabledm.clearAll();
        if (treecode.length() > 0) {
            for (int r = 0; r < comptree.getDbmodel().getRowCount(); r++) {
                String code = comptree.getDbmodel().getItemValue(r, codecolname);
                // With treecode "01", the rows "01", "01.02" and "01.02.05" are shown, but not
                // "010", because the test requires the "." after the code.
                if (code.startsWith(treecode + ".") || code.equals(treecode) || unsaved(comptree, r)) {
                    bindTreerow(tabledm, comptree.getDbmodel(), r);
                }
            }
        }
        else {
            for (int r = 0; r < comptree.getDbmodel().getRowCount(); r++) {
                String code = comptree.getDbmodel().getItemValue(r, codecolname);
                // An empty code, as for the root, shows only top-level codes, plus every unsaved
                // row.
                if (code.indexOf(".") < 0 || unsaved(comptree, r)) {
                    bindTreerow(tabledm, comptree.getDbmodel(), r);
                }
            }
        }
        try {
            // The table is sorted by the code column name resolved on the tree. If the sort
            // throws, the trace is printed and the rows stay in tree order.
            tabledm.sort(codecolname + ":asc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        comptable.dataChanged();
        // The key column is resolved on the table, and no row is selected when treeid is not
        // found.
        int tabler = comptable.getDbmodel().searchColumnvalue(pkcolname, treeid);
        if (tabler >= 0) {
            comptable.setRow(tabler);
        }
        return 0;
    }

    /** Tree row r is added or changed and not saved yet. */
    static boolean unsaved(ISppaneComponent comptree, int r) {
        // Only new and modified rows count. Deleted and saved rows do not.
        int dbstatus = comptree.getDbmodel().getdbStatus(r);
        return dbstatus == DBTableModel.STATUS_NEW || dbstatus == DBTableModel.STATUS_MODIFIED;
    }

    protected int loadFulltree(ISppaneComponent comptree) {
        // Unsaved tree rows are offered for saving first. A "no" answer returns -1 and leaves the
        // tree as it is.
        if (comptree.getModifieddbmodel().getRowCount() > 0) {
            boolean yn = YesnoDialog.yesno("要保存吗",
                    comptree.getTitle() + "数据已修改，要保存吗？");
            if (!yn) {
                return -1;
            }
            // If the save fails, its result is returned and nothing is reloaded.
            canfireevent = true; // the save comes back through onCompevent
            int ret = compmgr.fireSaveevent();
            canfireevent = false;
            if (ret != 0) {
                return ret;
            }
        }
        // The query uses the tree's view name and the extra where clauses the tree adds to the
        // helper.
        RemoteSelectHelper rmts = new RemoteSelectHelper(comptree.getViewname());
        comptree.getRemoteOtherWheres(rmts);
        try {
            // The tree is cleared only after select returns, so a failing query leaves the old
            // data in place and shows the error.
            DBTableModel dm = rmts.select();
            comptree.getDbmodel().clearAll();
            comptree.getDbmodel().bindMemds(dm);
            comptree.dataChanged();
            return 0;
        }
        catch (Exception e) {
            logger.error("Error", e);
            ErrorManager.showError(e.getMessage());
            return -1;
        }
    }

    /**
     * The flag stays false while saving, so events raised by the steps below are ignored. The
     * finally block sets it to true whatever the outcome.
     */
    protected int doSave(ISppaneComponent comptree, ISppaneComponent comptable) {
        try {
            canfireevent = false;
            comptable.stopEdit();
            DBTableModel savedm = comptree.getModifieddbmodel();
            // Returns 0 without contacting the server when the tree has no modified rows.
            if (savedm.getRowCount() == 0) {
                return 0;
            }
            try {
                // Sorting by code puts each parent before its children in the rows sent.
                savedm.sort(codecolname + ":asc");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            boolean swaped = chechmodifyAddleaf(savedm);
            // Saving can change the tree's row order, so the current row number is noted here and
            // the key and code are read at that position afterwards.
            int treerow = comptree.getRow();
            int r = onSave(savedm);
            if (r != 0) {
                return r;
            }
            // The table is refilled for the node now at that row, and the tree is refreshed and
            // reselected by key when rows were swapped.
            if (treerow >= 0 && comptree.getRowcount() > treerow) {
                String treeid = comptree.getItemvalue(treerow, pkcolname);
                String treecode = comptree.getItemvalue(treerow, codecolname);
                if (swaped) { //重新排序
                    comptree.dataChanged();
                    int fr = comptree.search(pkcolname, treeid);
                    if (fr >= 0) {
                        comptree.setRow(fr);
                    }
                }
                fillTable(comptree, comptable, treeid, treecode);
            }
        }
        finally {
            canfireevent = true;
        }
        return 0;
    }

    protected int onSave(DBTableModel savedm) {
        // The request carries the tree's table, view and component names and the page name,
        // followed by the modified rows, under the command name from getSaveCommand.
        ParamCommand pcmd = new ParamCommand();
        pcmd.addParam("tablename", comptree.getTablename());
        pcmd.addParam("viewname", comptree.getViewname());
        pcmd.addParam("compname", comptree.getCompname());
        pcmd.addParam("pagename", compmgr.getPagename());
        ClientRequest req = new ClientRequest(getSaveCommand());
        req.addCommand(pcmd);
        DataCommand dcmd = new DataCommand();
        dcmd.setDbmodel(savedm);
        req.addCommand(dcmd);
        try {
            ServerResponse resp = SendHelper.sendRequest(req);
            // Any response command not starting with "+OK" is logged, shown and returned as -1.
            if (resp.getCommand().startsWith("+OK") == false) {
                logger.error(resp.getCommand());
                ErrorManager.showError(resp.getCommand());
                return -1;
            }
            // The second command of the response is a ResultCommand whose line results are applied
            // to the tree model and announced as row status changes. Deleted rows are cleared
            // afterwards.
            ResultCommand result = (ResultCommand)resp.commandAt(1);
            comptree.getDbmodel().setResult(result.getLineresults());
            fireRowdbstatuschanged(comptree, result.getLineresults());
            comptree.getDbmodel().clearDeleted();
            return 0;
        }
        catch (Exception e) {
            // A failure in sending or reading the response is recorded with setError and logged,
            // and -1 is returned.
            setError(1, e.getMessage());
            logger.error("error", e);
            return -1;
        }
    }

    /**
     * Subclasses can override this to send the rows under another server command.
     */
    protected String getSaveCommand() {
        return "tp:保存单表";
    }

    /**
     * 检查是否新增叶结点修改了数据，如果是需要重排行
     * @param savedm DBTableModel
     */
    protected boolean chechmodifyAddleaf(DBTableModel savedm) {
        // Does nothing unless the leaf column parameter is set.
        if (isleafcolname == null || isleafcolname.length() == 0) {
            return false;
        }
        boolean swaped = false;
        for (int r = 0; r < savedm.getRowCount(); r++) {
            int dbstatus = savedm.getdbStatus(r);
            // Looks at rows with status 1 whose parent code, the part before the last ".", is also
            // among the rows being saved. Only a parent whose status is not 1 is considered.
            if (dbstatus == 1) {
                String code = savedm.getItemValue(r, codecolname);
                int p = code.lastIndexOf(".");
                if (p >= 0) {
                    String parentcode = code.substring(0, p);
                    int parentrow = savedm.searchColumnvalue(codecolname,
                            parentcode);
                    if (parentrow >= 0) {
                        int parentdbstatus = savedm.getdbStatus(parentrow);
                        if (parentdbstatus != 1) { //新增父结点不用考虑
                            int colindex = savedm.getColumnindex(isleafcolname);
                            String oldifleaf = savedm.
                                               getRecordThunk(parentrow).
                                               getdbValueAt(colindex);
                            if (oldifleaf.equals("1")) { //原来是叶结点,需要exchange
                                // Every column except the key column is exchanged between the
                                // child and parent rows in savedm. For example, a new "01.01"
                                // under a saved leaf "01" ends up carrying "01"'s values, and "01"
                                // carries the new row's values, each under its own key.
                                for (int c = 0; c < savedm.getColumnCount();
                                             c++) {
                                    String colname = savedm.getColumnDBName(c);
                                    if (colname.equals(pkcolname)) {
                                        continue;
                                    }
                                    String v1 = savedm.getItemValue(r, c);
                                    String v2 = savedm.getItemValue(parentrow,
                                            c);
                                    savedm.setItemValue(r, c, v2);
                                    savedm.setItemValue(parentrow, c, v1);
                                }
                                swaped = true;
                            }
                        }
                    }
                }
            }
        }
        return swaped;
    }

    /**
     * 检查编码是否重复
     *
     * @param comptree ISppaneComponent
     * @param comptable ISppaneComponent
     * @param event CompEventDefine
     * @return int 0正确
     */
    protected int checkCode(ISppaneComponent comptree, ISppaneComponent comptable,
                            CompEventDefine event) {
        String codecolname = getParamvalue(TreetableMethod.param_codecolname);
        codecolname = comptree.getColumnnameBytitle(codecolname);
        String pkcolname = getParamvalue(TreetableMethod.param_pkcolname);
        pkcolname = comptree.getColumnnameBytitle(pkcolname);
        String titlecolname = getParamvalue(TreetableMethod.param_titlecolname);
        titlecolname = comptree.getColumnnameBytitle(titlecolname);
        // Only item-change events are checked. Every other event passes with 0.
        if (event instanceof ItemchangedEvent) {
            int row = Integer.parseInt(event.getParamvalue("行"));
            String colname = event.getParamvalue("列名");
            String value = event.getParamvalue("值");
            // A row number outside the table, as after removal, passes the check.
            if (row > comptable.getRowcount() - 1 || row < 0) {
                return 0;
            }
            String pkid = comptable.getItemvalue(row, pkcolname);
            return onCheckCode(row, colname, value, pkid);
        }
        return 0;
    }

    private int onBeforesaveCheckcode() {
        // The check covers only the tree's modified rows. The row index passed on is trdm's, and
        // onCheckCode does not use it.
        DBTableModel trdm = comptree.getDbmodel().getModifiedData();
        if (trdm == null || trdm.getRowCount() == 0) {
            return 0;
        }
        String pkid = "", value = "";
        int r = 0;
        for (int row = 0; row < trdm.getRowCount(); row++) {
            value = trdm.getItemValue(row, codecolname);
            pkid = trdm.getItemValue(row, pkcolname);
            r = onCheckCode(row, codecolname, value, pkid);
            if (r != 0) {
                break;
            }
        }
        if (r != 0) {
            return r;
        }
        return 0;
    }

    private int onCheckCode(int row, String colname, String value, String pkid) {
        // Only the code column, as resolved in installMethod, is checked. Changes to any other
        // column pass.
        if (colname.equals(codecolname)) {
            if (value.trim().length() == 0) {
                ErrorManager.showError("必须输入分类代码");
                return -1;
            }
            // Every tree row is scanned. A row with the same code and a different key value is a
            // duplicate, while the row being checked matches itself by key. Rows are told apart
            // only by key, so two rows with equal key values are not reported against each other.
            for (int r = 0; r < comptree.getDbmodel().getRowCount(); r++) {
                String tmpcode = comptree.getDbmodel().getItemValue(r,
                        codecolname);
                if (tmpcode.equals(value)) {
                    String tmppkid = comptree.getDbmodel().getItemValue(r,
                            pkcolname);
                    if (!tmppkid.equals(pkid)) {
                        ErrorManager.showError("编码\"" + value + "\"有重复");
                        return -1;
                    }
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Accepts what Integer.parseInt accepts, including a sign: "007" is true, while "", "1a" and
     * values beyond the int range are false.
     */
    static boolean isNumber(String s) {
        try {
            Integer.parseInt(s);
            return true;
        }
        catch (Exception e) {}
        return false;
    }

    /**
     * 重新计算是否叶结点
     */
    protected void setAllisleaf() {
        // Does nothing unless the leaf column parameter is set.
        if (isleafcolname == null || isleafcolname.length() == 0) {
            return;
        }
        // Works on a second model with the tree's structure, filled from the tree's data vector
        // and sorted by code. In it each row's ancestors come before it, and its descendants
        // follow.
        DBTableModel dm = comptree.getDbmodel().copyStruct();
        dm.getDataVector().addAll(comptree.getDbmodel().getDataVector());
        try {
            dm.sort(codecolname + ":asc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int r = 0; r < dm.getRowCount(); r++) {
            // Saved rows are skipped as starting points, though their flags can still be set as
            // the parent of an edited or deleted row.
            if (dm.getdbStatus(r) == DBTableModel.STATUS_SAVED) {
                continue;
            }
            if (dm.getdbStatus(r) == DBTableModel.STATUS_MODIFIED ||
                dm.getdbStatus(r) == DBTableModel.STATUS_NEW) {
                String code = dm.getItemValue(r, codecolname);
                // Searching backwards for the first code that is a prefix plus "." finds the
                // nearest ancestor, which then gets "0".
                for (int j = r - 1; j >= 0; j--) {
                    String priorcode = dm.getItemValue(j, codecolname);
                    if (code.startsWith(priorcode + ".")) { //之前最近结点
                        dm.setItemValue(j, isleafcolname, "0");
                        break;
                    }
                }
                boolean haschild = false;
                // Any later non-deleted row starting with this code plus "." makes this row "0".
                // Otherwise it is "1".
                for (int j = r + 1; j < dm.getRowCount(); j++) {
                    if (dm.getdbStatus(j) == DBTableModel.STATUS_DELETED) {
                        continue;
                    }
                    String nextcode = dm.getItemValue(j, codecolname);
                    if (nextcode.startsWith(code + ".")) { //之后最近结点
                        haschild = true;
                        break;
                    }
                }
                dm.setItemValue(r, isleafcolname, haschild ? "0" : "1");
            }
            else if (dm.getdbStatus(r) == DBTableModel.STATUS_DELETED) {
                // For a deleted row, the parent is found by exact code, and its flag is recomputed
                // from its remaining non-deleted descendants. For example, deleting "01.02", the
                // only child of "01", sets "01" to "1".
                String code = dm.getItemValue(r, codecolname);
                int p = code.lastIndexOf(".");
                if (p >= 0) {
                    String parentcode = code.substring(0, p);
                    int fr = dm.searchColumnvalue(codecolname, parentcode);
                    if (fr >= 0) {
                        boolean haschild = false;
                        for (int j = fr + 1; j < dm.getRowCount(); j++) {
                            if (dm.getdbStatus(j) == DBTableModel.STATUS_DELETED) {
                                continue;
                            }
                            String nextcode = dm.getItemValue(j, codecolname);
                            if (nextcode.startsWith(parentcode + ".")) { //之后最近结点
                                haschild = true;
                                break;
                            }
                        }
                        dm.setItemValue(fr, isleafcolname, haschild ? "0" : "1");
                    }
                }
            }
        }
    }

    /**
     * 关闭前，检查数据是否修改
     *
     * @param comp ISppaneComponent
     * @return int
     */
    protected int checkCanclose(ISppaneComponent comp) {
        // Ends editing first so that a value still being typed counts as a modification.
        comp.stopEdit();
        if (!comp.isModified()) {
            return 0;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("\"" + comp.getTitle() + "\"");
        sb.append("没有保存，保存吗？");
        // 1 saves through the registered save command and returns its result. 2 marks every
        // unsaved row as saved, touching statuses only, so the close goes ahead. Any other answer
        // returns -1.
        int ret = CancloseDialog.yesnocancel(null, "是否保存", sb.toString());
        if (ret == 1) {
            CompEventDefine event = new CompEventDefine("命令:保存");
            return compmgr.fireCommandEvent(event, methodname);
        }
        else if (ret == 2) {
            for (int i = 0; i < comp.getDbmodel().getRowCount(); i++) {
                if (comp.getDbmodel().getdbStatus(i) != DBTableModel.STATUS_SAVED) {
                    comp.getDbmodel().setdbStatus(i, DBTableModel.STATUS_SAVED);
                }
            }
            return 0;
        }
        return -1;
    }

    /**
     * Registers one instance of this method with CompmethodFactory.
     */
    public static void main(String[] args) {
        TreetableMethod m = new TreetableMethod();
        CompmethodFactory.registryMethod(m);
    }

}
