/*
 * Links a classification tree component (comp1) to a table component (comp2), so that selecting a
 * tree node re-queries the table. installMethod resolves both components and the two column names
 * from the parameters, then subscribes this method to four events: tree selection, table row
 * change, the tree's pre-query-all command and page initialisation. onCompevent sends each event
 * to its handler under the canfireevent flag, so events raised while a handler runs are dropped.
 * treechanged remembers the last query so it can skip repeats, refuses to query while the table
 * has unsaved edits, and tries to put the table back on the record it showed before. installMethod
 * must succeed before any event is handled, because every handler uses the resolved components and
 * column names.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.TreeselectEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 树表关联
 * 属性针对的疑似分类的树，和一个与树结点相关的表
 *
 */
public class ClasstreetableMethod extends CompmethodDefine{
    /**
     * Passed to the superclass constructor and used as the method's registered name.
     */
    public static final String methodname = "TP:分类树和表格关联";
    public static final String desc = "元件1为分类树，元件2为表格";
    public static final String param_comp1 = "元件1";
    public static final String param_comp2 = "元件2";
    public static final String param_keycolumn1 = "元件1关键列名";
    public static final String param_keycolumn2 = "元件2关联列名";

    /**
     * Stays null until installMethod resolves the component from its parameter.
     */
    private ISppaneComponent comp1;
    private ISppaneComponent comp2;

    /**
     * Real column names, obtained at install time by mapping the titles stored in the parameters;
     * they stay empty until then.
     */
    String colname1 = "";
    String colname2 = "";

    /**
     * Column and value of the last table query issued by treechanged, compared on each tree
     * selection so an identical query is skipped.
     */
    String lastquerycolname = "";
    String lastqueryvalue = "";


    //防止相互激发事件导致混乱，标志位不处理激发事件激发
    boolean canfireevent = true;


    /**
     * The two column parameters hold column titles chosen in setupParamUI, not column names.
     */
    public ClasstreetableMethod(){
        super(methodname);

        CompmethodParam p;
        p = new CompnameParam(param_comp1);
        p.setDesc("元件1，分类树元件名");
        addParam(p);

        p = new CompnameParam(param_comp2);
        p.setDesc("元件2，表格元件，关联数据");
        addParam(p);

        p = new CompnameParam(param_keycolumn1);
        p.setDesc("元件1查询元件2的关键列名");
        addParam(p);

        p = new CompnameParam(param_keycolumn2);
        p.setDesc("元件2关联列名");
        addParam(p);
    }



    /**
     * 安装
     *
     */
    public int installMethod(ISpCompmanager compmgr){
        // Returns 1 as soon as a component is missing; if comp1 is missing, comp2 is never looked
        // up and no listeners are installed.
        super.installMethod(compmgr);

        comp1 = compmgr.getComp(this.getParamvalue(param_comp1));
        if( comp1 == null ){
            logger.error("找不到元件" + this.getParamvalue(param_comp1));
            return 1;
        }
        addRelatecomp(comp1);

        comp2 = compmgr.getComp(this.getParamvalue(param_comp2));
        if( comp2 == null ){
            logger.error("找不到元件" + this.getParamvalue(param_comp2));
            return 1;
        }
        addRelatecomp(comp2);

        // Only events from comp1 and comp2 reach this method; the page initialisation event is
        // registered with an empty component name.
        compmgr.installCompeventListener("树形控件结点被选择",comp1.getCompname(),this);
        compmgr.installCompeventListener("当前行变化",comp2.getCompname(),this);


        compmgr.installCompeventListener("命令:查询全部前",comp1.getCompname(),this);
        compmgr.installCompeventListener("页面初始化后","",this);

        colname1 = this.getParamvalue(this.param_keycolumn1);
        // Maps the title to the column name that search, getItemvalue and dbQuery expect.
        colname1 = comp1.getColumnnameBytitle(colname1);
        colname2 = this.getParamvalue(this.param_keycolumn2);
        colname2 = comp2.getColumnnameBytitle(colname2);

        return 0;
    }

    /**
     * The flag is cleared before dispatch and restored in finally, so it resets even on an early
     * return or an exception.
     */
    public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){
        if( !canfireevent )
            return 0;

        canfireevent = false;

        try{
            if( eventcomp == comp1 &&
                    event.getEventname().equals("树形控件结点被选择") ){
                return treechanged(event);
            }

            //元件2当前行变化不做处理
            if( eventcomp == comp2
                    && event.getEventname().equals("当前行变化") ){
                // Table row changes are subscribed to but deliberately ignored here, so the table
                // never drives the tree through this path.
                return 0;
            }

            //在查询之前先重置元件2的记录状态
            if( eventcomp== comp1 && event.getEventname().equals("命令:查询全部前") ){
                // Marks every table row as saved before the tree reloads, so earlier row statuses
                // in the table are discarded.
                setResetRecordStatus();
            }else{
                //树的初始化
                if( event.getEventname().equals("页面初始化后")
                        && comp1.getDbmodel().getRowCount() > 0 ){
                    TreeselectEvent treeevent = new TreeselectEvent();
                    String value = comp1.getDbmodel().getItemValue(0,colname1);
                    int fr = comp1.search(colname1,value);
                    // If the search finds nothing, no initial table query is made.
                    if( fr >= 0 ){
                        String pkid = comp1.getPkvalue(fr);
                        treeevent.setParamvalue("主键值",pkid);
                        treechanged(treeevent);
                    }

                }
            }

        }finally{
            canfireevent = true;
        }

        return 0;
    }

    /**
     * 当树结点改变后调用该函数
     */
    protected int treechanged(CompEventDefine event){

        // Records the table's current primary key before the query, so the same record can be
        // selected again afterwards.
        String oldcomp2pkid = null;
        int oldrow = comp2.getRow();
        if( oldrow >= 0 )
            oldcomp2pkid = comp2.getPkvalue(oldrow);

        // The event carries the node's primary key, not its key column value; the row is found by
        // primary key and then its key column is read. If no row matches, the table is queried
        // with an empty value.
        String treeid = event.getParamvalue("主键值");
        int fr = comp1.search(comp1.getPkcolname(),treeid);
        String value = "";
        if( fr >= 0 ){
            value = comp1.getItemvalue(fr,colname1);
        }

        // On the first call lastquerycolname is empty, so the query is skipped only if colname2 is
        // also empty and the value is empty.
        if( lastquerycolname.equals(colname2) &&
                lastqueryvalue.equals(value) ){
            return 0;
        }

        // Returns -1 without touching the cache, so selecting the same node again after saving
        // will run the query.
        if( comp2.isModified()){
            CMessageDialog.warnMessage((Frame)null,"警告",comp2.getTitle() + "有数据没有保存，请先保存");
            return -1;
        }

        // The cache is updated before dbQuery runs, so after a failed query the same selection
        // counts as already done.
        lastquerycolname = colname2;
        lastqueryvalue = value;

        try{
            // The wait cursor is restored in finally even if the query throws.
            this.setWaitcursor();
            comp2.dbQuery(this.colname2,value);
        }finally{
            setDefaultcursor();
        }

        // Restores the previous record if the new results still contain it; otherwise the first
        // row is selected. If the results are empty, the current row is left alone.
        if( oldcomp2pkid != null ){
            fr = comp2.search(comp2.getPkcolname(),oldcomp2pkid);

            if( fr >= 0 )
                comp2.setRow(fr);
            else if( comp2.getRowcount() > 0 )
                comp2.setRow(0);
        }
        else{
            if( comp2.getRowcount() > 0 )
                comp2.setRow(0);
        }

        return 0;
    }

    /**
     * Works in the reverse direction: it takes a table row's linked column value, finds the tree
     * row with the same key column value, selects that row and re-runs treechanged on its primary
     * key. The row arrives as text and is parsed to an int.
     */
    protected int detailtablerowchanged(CompEventDefine event){
        int row = Integer.parseInt(event.getParamvalue("行"));
        //无效
        if( row >= comp2.getRowcount() )
            return 0;

        String value = comp2.getItemvalue(row,colname2);
        int fr = comp1.search(colname1,value);

        if( fr >= 0 ){
            comp1.setRow(fr);
            String pkid1 = comp1.getPkvalue(fr);

            TreeselectEvent te = new TreeselectEvent();
            te.setParamvalue("主键值",pkid1);
            treechanged(te);
        }

        return 0;
    }


    public String getDesc(){
        return desc;
    }


    /**
     * Component parameters get a component picker. Each column parameter needs its component to be
     * chosen first; otherwise a message is shown and null is returned. Unknown parameter names
     * also return null.
     */
    public JPanel setupParamUI(SpcompManager compmgr,
            IParamsetupListener listener,String paramname){

        if( paramname.equals(param_comp1) || paramname.equals(param_comp2)){
            SelectcompnamePane pane = new SelectcompnamePane(compmgr,
                    listener,this.getParam(paramname),null);
            return pane;
        }

        if( paramname.equals(param_keycolumn1)){
            ISppaneComponent comp1 = compmgr.getComp(this.getParamvalue(param_comp1));
            if( comp1 == null ){
                JOptionPane.showMessageDialog(null,"请先选择元件1和元件2之后再设置元件列");
                return null;
            }

            SelectcompColumntitlePane pane =
                new SelectcompColumntitlePane(
                        compmgr,listener,this.getParam(paramname),comp1);
            return pane;
        }

        if( paramname.equals(param_keycolumn2)){
            ISppaneComponent comp2 = compmgr.getComp(this.getParamvalue(param_comp2));
            if( comp2 == null ){
                JOptionPane.showMessageDialog(null,"请先选择元件1和元件2之后再设置元件列");
                return null;
            }

            SelectcompColumntitlePane pane =
                new SelectcompColumntitlePane(
                        compmgr,listener,this.getParam(paramname),comp2);
            return pane;
        }

        return null;
    }


    //重置数据
    private void setResetRecordStatus(){
        // Only rows whose status differs from STATUS_SAVED are rewritten.
        for( int r=0;r<comp2.getDbmodel().getRowCount();r++ ){
            //状态不为0的记录重置为0
            if( comp2.getDbmodel().getdbStatus(r) != DBTableModel.STATUS_SAVED ){
                comp2.getDbmodel().setdbStatus(r,DBTableModel.STATUS_SAVED);
            }
        }
    }


    /**
     * Creates an instance and registers it with CompmethodFactory.
     */
    public static void main(String args[]){
        ClasstreetableMethod m = new ClasstreetableMethod();
        CompmethodFactory.registryMethod(m);
    }
}
