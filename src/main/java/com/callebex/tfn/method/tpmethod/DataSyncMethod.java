/*
 * Keeps a second component in step with a first. When the first component reports modified
 * records, its whole data model is appended to the second, and the second is then positioned on
 * the record matching the first's current row. When the first component's current row changes,
 * that row's key value is looked up in the second component, which is queried by that value if the
 * record isn't already loaded. Both paths first call asksave, which offers to save unsaved edits
 * in the second component and stops the sync if the save fails. installMethod must resolve both
 * components and key columns before any event is handled.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.RowchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompcolumnParam;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 两个元件之间数据同步
 * 两种同步方式：1将第一个元件当前选择的行的主键同步到第二个元件中 2第一个元件的数据直接合并到第二个元件中
 *
 */
public class DataSyncMethod extends CompmethodDefine{
    public static final String methodname = "TP:两个元件之间数据同步";
    public static final String desc = "元件1查询结果同步到元件2";
    public static final String param_comp1 = "元件1";
    public static final String param_comp2 = "元件2";
    public static final String param_comp1pkcol = "元件1主键列";
    public static final String param_comp2pkcol = "元件2主键列";

    /**
     * Class-specific log4j logger for this method.
     */
    Category logger = Category.getInstance(DataSyncMethod.class);

    private ISppaneComponent comp1;
    private ISppaneComponent comp2;

    /**
     * Key column names, mapped at install time from the titles stored in the parameters.
     */
    String pkcol1 = "";
    String pkcol2 = "";

    public DataSyncMethod(){
        super(methodname);
        CompmethodParam p;
        p = new CompnameParam(param_comp1);
        p.setDesc("元件1为源数据源，同步到元件2.");
        addParam(p);

        p = new CompnameParam(param_comp2);
        p.setDesc("元件2，元件1查询结果同步到元件2");
        addParam(p);

        // Key columns use CompcolumnParam, while the components use CompnameParam.
        p = new CompcolumnParam(this.param_comp1pkcol);
        p.setDesc("元件1主键列名");
        addParam(p);
        p = new CompcolumnParam(this.param_comp2pkcol);
        p.setDesc("元件2主键列名");
        addParam(p);
    }

    /**
     * Returns -1 if either component is missing; listeners are installed only after both are
     * found.
     */
    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);

        comp1 = compmgr.getComp(this.getParamvalue(param_comp1));

        if( comp1 == null ){
            logger.error("找不到元件"+this.getParamvalue(param_comp1));
            return -1;
        }

        addRelatecomp(comp1);
        comp2 = compmgr.getComp(this.getParamvalue(param_comp2));
        if( comp2 == null ){
            logger.error("找不到元件"+this.getParamvalue(param_comp2));
            return -1;
        }
        addRelatecomp(comp2);

        pkcol1 = this.getParamvalue(this.param_comp1pkcol);
        pkcol1 = comp1.getColumnnameBytitle(pkcol1);
        pkcol2 = this.getParamvalue(this.param_comp2pkcol);
        pkcol2 = comp2.getColumnnameBytitle(pkcol2);

        // Both listeners are registered on comp1 only; events from comp2 never reach this method.
        compmgr.installCompeventListener("数据记录已修改",comp1.getCompname(),this);
        compmgr.installCompeventListener("当前行变化",comp1.getCompname(),this);

        return 0;
    }
    /**
     * Anything other than the two comp1 events returns 0 unchanged.
     */
    public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
        if( eventcomp == comp1 && event.getEventname().equals("数据记录已修改")){
            return comp1synccomp2(comp1,comp2,event);
        }

        if( eventcomp == comp1 && event.getEventname().equals("当前行变化")){
            return localcomp2row(comp1,comp2,event);
        }

        return 0;
    }

    /**
     * 元件1数据修改后，将元件1的数据追加到元件2，并将元件2定位到元件1当前行对应的记录
     */
    protected int comp1synccomp2(ISppaneComponent comp1,
            ISppaneComponent comp2,CompEventDefine event){

        // A non-zero result from asksave stops the sync before any rows are appended.
        int ret = asksave();

        if( ret != 0 )
            return ret;

        //给comp2增加记录

        DBTableModel dm1 = comp1.getDbmodel();
        comp2.getDbmodel();

        //添加新纪录
        comp2.appendDbmodel(dm1,0);

        comp2.dataChanged();

        //按元件1的当前行定位元件2
        if( comp1.getRow() >=0 ){
            // Wraps comp1's current row as text in a synthetic row event, for example row 3
            // becomes "3". localcomp2row parses it back to 3.
            RowchangedEvent re = new RowchangedEvent();
            re.setParamvalue("行",String.valueOf(comp1.getRow()));

            localcomp2row(comp1,comp2,re);
        }

        return 0;
    }

    /**
     * 元件2有未保存的修改时询问是否保存，返回保存结果
     */
    int asksave(){
        // Asks only when the modified model has rows. Answering no returns 0, so the caller
        // continues with the edits still unsaved; a non-zero save result is passed back to the
        // caller.
        if( comp2.getModifieddbmodel().getRowCount() > 0 ){
            StringBuffer sb = new StringBuffer();
            sb.append(comp2.getTitle());
            sb.append("数据已修改，需要保存吗？");
            boolean ret = YesnoDialog.yesno("需要保存吗",sb.toString());
            if( ret ){
                int saveret = compmgr.fireSaveevent();
                if( saveret != 0 )
                    return saveret;

            }
        }

        return 0;
    }

    public String getDesc() {

        return desc;
    }

    /**
     * Same pattern as the component parameters: key column pickers require their component to be
     * chosen first, and other names return null.
     */
    public JPanel setupParamUI(SpcompManager compmgr,
            IParamsetupListener listener,String paramname) {
        if( paramname.equals(param_comp1) || paramname.equals(param_comp2)){
            SelectcompnamePane pane = new SelectcompnamePane(compmgr,
                    listener,this.getParam(paramname),null);
            return pane;
        }

        if( paramname.equals(param_comp1pkcol)){
            ISppaneComponent comp1 = compmgr.getComp(this.getParamvalue(param_comp1));
            if( comp1 == null ){
                ErrorManager.showError("先选择元件1");
                return null;
            }

            SelectcompColumntitlePane pane =
                new SelectcompColumntitlePane(
                        compmgr,listener,this.getParam(paramname),comp1);
            return pane;
        }

        if( paramname.equals(param_comp2pkcol)){
            ISppaneComponent comp2 = compmgr.getComp(this.getParamvalue(param_comp2));
            if( comp2 == null ){
                ErrorManager.showError("先选择元件2");
                return null;
            }

            SelectcompColumntitlePane pane =
                new SelectcompColumntitlePane(
                        compmgr,listener,this.getParam(paramname),comp2);
            return pane;
        }

        return null;
    }


    /**
     * localcomp的当前行改变后，联动查找同步到comp2到对应位置
     */
    protected int localcomp2row(ISppaneComponent comp1,
            ISppaneComponent comp2,CompEventDefine event){
        // The row is range-checked before asksave, so a row of -1 (no current row) or one beyond
        // comp1's rows does nothing and shows no prompt.
        int row1 = Integer.parseInt(event.getParamvalue("行"));

        if( row1 < 0 || row1 >= comp1.getRowcount() )
            return 0;

        int ret = asksave();

        if( ret != 0 )
            return ret;

        // Searching comp2's loaded rows first avoids a database query when the record is already
        // present.
        String pkvalue = comp1.getItemvalue(row1,pkcol1);
        int row2 = comp2.search(pkcol2,pkvalue);

        if( row2 >= 0  ){
            comp2.setRow(row2);
        }else{
            // Re-queries comp2 filtered on the key value; if the record is still not found,
            // comp2's current row is left unchanged.
            comp2.dbQuery(pkcol2,pkvalue);
            row2 = comp2.search(pkcol2,pkvalue);
            if( row2 >= 0 )
                comp2.setRow(row2);
        }

        return 0;
    }
    /**
     * Creates an instance and registers it with CompmethodFactory.
     */
    public static void main(String args[]){
        DataSyncMethod m = new DataSyncMethod();
        CompmethodFactory.registryMethod(m);
    }

}
