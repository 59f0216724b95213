/*
 * Registers a page method that turns on selected-row highlighting for one table component when the
 * page finishes initializing. The single parameter names the component. installMethod looks it up,
 * stores it in comp and subscribes this method to the after-initialization event, and onCompevent
 * applies the setting. Other events, and components that yield no table, are left unchanged.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.utils.TableCompHelper;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 设置表格选中记录高亮显示
 */
public class HighlightselectedrowMethod extends CompmethodDefine {
    public static final String methodname="TP:设置表格选中记录高亮显示";
    public static final String desc="设置表格选中记录高亮显示";
    public static final String param_comp="元件";

    Category logger= Category.getInstance(HighlightselectedrowMethod.class);

    private ISppaneComponent comp;

    public HighlightselectedrowMethod() {
        super(methodname);
        addParam(new CompnameParam(param_comp));
    }

    public String getDesc(){
        return desc;
    }


    public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname) {
        if (paramname.equals(param_comp)) {
            SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
            return pane;
        }
        return null;
    }

    /**
     * Returns -1 and installs no listener when the named component cannot be found, since the
     * handler below depends on comp having been set here.
     */
    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);
        //获取参数元件，参数1
        comp=compmgr.getComp(getParamvalue(param_comp));
        if (comp==null) {
            logger.error("找不到元件元件");
            return -1;
        }
        addRelatecomp(comp);

        compmgr.installCompeventListener("页面初始化后", "",this);

        return 0;
    }

    public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event) {
        if (!event.getEventname().equals("页面初始化后"))
            return 0;
        CEditTableRowindicate table=TableCompHelper.getCEditTableRowindicate(comp);
        // A component not backed by a row-indicating editable table is skipped silently.
        if (table==null) return 0;
        table.setHighlightselectedrow(true);
        return 0;
    }

    /**
     * Builds one instance and registers it with the method factory.
     */
    public static void main(String[] args) {
        HighlightselectedrowMethod m=new HighlightselectedrowMethod();
        CompmethodFactory.registryMethod(m);

    }
}
