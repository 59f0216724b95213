/*
 * On page initialisation, switches the table behind one configured component to multiple-interval
 * selection with selected-row highlighting. installMethod resolves the component from its single
 * parameter and subscribes to the page-initialised event. onCompevent then applies the setting
 * once that event arrives, provided the component has such a table.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.utils.TableCompHelper;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Category;

/**
 * 表格元件多选设置
 *
 */
public class CompTableMultMethod extends CompmethodDefine{
    public static final String methodname = "TP:表格元件多选";
    public static final String desc = "设置元件的表格，可以多选操作";
    public static final String param_comp = "元件";

    private ISppaneComponent comp;
    /**
     * Class-specific log4j logger for this method.
     */
    Category logger = Category.getInstance(CompTableMultMethod.class);


    public CompTableMultMethod(){
        super(methodname);
        CompmethodParam p;
        p = new CompnameParam(param_comp);
        p.setDesc("元件1，表格元件，多选");
        addParam(p);

    }


    public String getDesc(){
        return desc;
    }

    public JPanel setupParamUI(SpcompManager compmgr,
            IParamsetupListener listener, String paramname) {
        if( paramname.equals(this.param_comp) ){
            SelectcompnamePane pane = new SelectcompnamePane(compmgr,
                    listener,this.getParam(paramname),null);
            return pane;
        }

        return null;
    }

    /**
     * Returns -1 if the named component cannot be found; in that case no listener is installed, so
     * onCompevent is never triggered.
     */
    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);

        comp = compmgr.getComp(this.getParamvalue(param_comp));
        if( comp == null ){
            logger.error("找不到参数元件");
            return -1;
        }

        this.addRelatecomp(comp);

        compmgr.installCompeventListener("页面初始化后","",this);
        return 0;
    }


    /**
     * Events other than page initialisation are ignored with a return of 0.
     */
    public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
        if( !event.getEventname().equals("页面初始化后") )
            return 0;

        // The helper may return null, for example when the component has no editable table; the
        // method then does nothing.
        CEditTableRowindicate table =  TableCompHelper.getCEditTableRowindicate(comp);
        if( table == null )
            return 0;

        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setHighlightselectedrow(true);

        return 0;
    }


    /**
     * Creates an instance and registers it with CompmethodFactory.
     */
    public static void main(String args[]){
        CompTableMultMethod m = new CompTableMultMethod();
        CompmethodFactory.registryMethod(m);
    }
}
