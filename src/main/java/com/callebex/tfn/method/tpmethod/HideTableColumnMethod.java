/*
 * Registers a page method that removes chosen columns from a table component once the page has
 * initialized. The constructor declares two parameters: a component name and a comma-separated
 * string of column titles. setupParamUI builds an editor pane for each, and the column pane needs
 * the component to be chosen first. installMethod resolves the component into comp and subscribes
 * to the after-initialization event. onCompevent then maps each title to its column name and
 * removes that column from the table.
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
import com.callebex.tpexp.tpclient.method.MSelectcolumnPane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;
import com.callebex.tpexp.tpclient.utils.TableCompHelper;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 隐藏表格字段
 */
public class HideTableColumnMethod extends CompmethodDefine {
    public static final String methodname="TP:隐藏表格元件字段";
    public static final String desc="将表格元件中的某些字段隐藏";
    public static final String param_comp="元件";
    public static final String param_column="隐藏字段";

    private ISppaneComponent comp;
    Category logger= Category.getInstance(HideTableColumnMethod.class);

    public HideTableColumnMethod() {
        super(methodname);
        CompmethodParam p=new CompnameParam(param_comp);
        p.setDesc("元件1，表格元件，隐藏字段");
        addParam(p);
        addParam(new Stringparam(param_column));
    }

    public String getDesc(){
        return desc;
    }


    /**
     * Returns null for an unknown parameter name. It also returns null for the column parameter
     * when no component has been chosen yet, after asking the user to pick one first.
     */
    public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname) {
        if (paramname.equals(param_comp)) {
            SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
            return pane;
        } else if (paramname.equals(param_column)){
            ISppaneComponent comp=compmgr.getComp(getParamvalue(param_comp));
            if (comp==null) {
                JOptionPane.showMessageDialog(null,"请先选择元件1之后再设置元件列");
                return null;
            }
            MSelectcolumnPane pane=new MSelectcolumnPane(compmgr,listener,getParam(paramname),comp);
            return pane;
        }
        return null;
    }

    /**
     * Returns -1 and installs no listener when the named component cannot be found; otherwise it
     * stores the component and returns 0.
     */
    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);
        //获取参数元件，参数1
        comp=compmgr.getComp(getParamvalue(param_comp));
        if (comp==null) {
            logger.error("找不到参数元件");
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
        if (table==null) return 0;
        String cols=getParamvalue(param_column);
        // An unset or empty column list hides nothing. Titles are split on commas without
        // trimming, so "A,B" removes two columns while "A, B" looks up the title " B" with its
        // leading space.
        if (cols==null || cols.length()==0) return 0;
        String[] titles=cols.split(",");
        for (int k=0;k<titles.length;k++) {
            table.removeColumn(comp.getColumnnameBytitle(titles[k]));
        }
        return 0;
    }

    /**
     * Builds one instance and registers it with the method factory.
     */
    public static void main(String[] args) {
        HideTableColumnMethod m=new HideTableColumnMethod();
        CompmethodFactory.registryMethod(m);

    }
}
