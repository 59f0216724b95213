/*
 * Registers a page method that fills columns of a newly added record with an initial value. It
 * keeps three parameters: the component, a comma-separated list of column titles, and the value,
 * which is either a keyword offered by InitValueParamPane or literal text. installMethod resolves
 * the component into comp1 and subscribes to its after-add-record command event. onCompevent
 * resolves the value once, writes it into each listed column of the current row in the data model,
 * fires an item-changed event per column and refreshes the row.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.MSelectcolumnPane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 设置字段的初始值
 */
public class InitValueMethod extends CompmethodDefine {
    public static final String methodname="TP:设置字段初始值";
    public static final String desc="页面初始化后，设置查询条件初值，或者新增后，设置字段初始值";
    public static final String param_comp1="元件1";
    public static final String param_valuecolumn="设置初始字段";
    public static final String param_value="初始值";


    Category logger= Category.getInstance(InitValueMethod.class);

    private ISppaneComponent comp1;

    public InitValueMethod() {
        super(methodname);
        addParam(new CompnameParam(param_comp1));
        addParam(new Stringparam(param_valuecolumn));
        addParam(new Stringparam(param_value));
    }

    public String getDesc(){
        return desc;
    }


    /**
     * Each pane is built only once its prerequisite is set: the column pane needs the component,
     * and the value pane needs the column list. Otherwise null is returned.
     */
    public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname) {
        if (paramname.equals(param_comp1)) {
            SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
            return pane;
        } else if (paramname.equals(param_valuecolumn)){
            ISppaneComponent comp=compmgr.getComp(getParamvalue(param_comp1));
            if (comp==null) {
                return null;
            }
            MSelectcolumnPane pane=new MSelectcolumnPane(compmgr,listener,getParam(paramname),comp);
            return pane;
        } else if (paramname.equals(param_value)) {
            String cols=getParamvalue(param_valuecolumn);
            if (cols==null || cols.length()==0) return null;
            InitValueParamPane pane=new InitValueParamPane(compmgr,listener,getParam(paramname),null);
            return pane;
        }
        return null;
    }

    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);
        //获取参数元件，参数1
        comp1=compmgr.getComp(getParamvalue(param_comp1));
        if (comp1==null) {
            logger.error("找不到元件元件1");
            return -1;
        }
        addRelatecomp(comp1);
        // The component name is passed as the event source here, where the other table methods in
        // this package pass an empty string.
        compmgr.installCompeventListener("命令:新增记录后", getParamvalue(param_comp1),this);
        return 0;
    }

    public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event) {
        if (event.getEventname().equals("命令:新增记录后")) {
            // Editing is stopped before the model is written and started again at the end. The
            // early returns below start it again before leaving.
            comp1.stopEdit();
            int row=comp1.getRow();
            if (row<0) { comp1.startEdit(); return 0; }
            String cols=getParamvalue(param_valuecolumn);
            if (cols==null || cols.length()==0) { comp1.startEdit(); return 0; }
            String colvalue=getParamvalue(param_value);
            if (colvalue==null || colvalue.length()==0) { comp1.startEdit(); return 0; }
            // Keywords are resolved at event time, so date and user values reflect the moment the
            // record is added. The base-currency keyword asks the foreign-money manager of the
            // current account set, and any text matching no keyword is written as is.
            String initvalue="";
            if (colvalue.equals("当前账套"))
                initvalue=getAccountsetid();
            else if (colvalue.equals("当前会计年"))
                initvalue=this.getAccyear();
            else if (colvalue.equals("当前会计期"))
                initvalue=getAccmonth();
            else if (colvalue.equals("当前操作日期"))
                initvalue=getOperatordate();
            else if (colvalue.equals("当前系统日期"))
                initvalue=getSysdate();
            else if (colvalue.equals("当前用户")) {
                initvalue=getOperatorid();
            } else if (colvalue.equals("当前用户姓名")){
                initvalue=getOperatorname();
            } else if (colvalue.equals("本位币")) {
                initvalue=FormoneyManager.getInstance(this.getAccountsetid()).getCur_fmid();
            } else {
                initvalue=colvalue;
            }

            // For cols "A,B" the loop runs twice with the same row and value, each time setting
            // the model cell under the column name looked up from that title. Titles are not
            // trimmed.
            String[] titles=cols.split(",");
            // One event object is shared by all iterations, and its three parameters are set again
            // before each fire.
            ItemchangedEvent ice=new ItemchangedEvent();
            DBTableModel dm=comp1.getDbmodel();
            for (int k=0;k<titles.length;k++) {
                //修改dbmodel，通知界面刷新
                String cname=comp1.getColumnnameBytitle(titles[k]);
                dm.setItemValue(row,cname,initvalue);

                //修改界面
                ice.setParamvalue("列名",titles[k]);
                ice.setParamvalue("行",row+"");
                ice.setParamvalue("值",initvalue);
                // Fired once per column, carrying that column's title, row and value.
                compmgr.fireCompEvent(comp1,ice);
            }
            // The whole row is refreshed after all columns are written, then editing is restarted,
            // as the early returns above also do.
            comp1.dataChanged(row);
            comp1.startEdit();
        }
        return 0;
    }

    /**
     * Formats the current system time with the pattern yyyy-MM-dd in the default time zone.
     */
    private String getSysdate() {
        Date d=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String date=sdf.format(d);
        return date;
    }

    /**
     * Both this helper and the next read the operator currently logged in through TUserinfo.
     */
    private String getOperatorid(){
        return TUserinfo.getCurrentoperator().getOperatorid();
    }

    private String getOperatorname() {
        return TUserinfo.getCurrentoperator().getOperatorname();
    }

    public static void main(String[] args) {
        InitValueMethod m=new InitValueMethod();
        CompmethodFactory.registryMethod(m);

    }
}
