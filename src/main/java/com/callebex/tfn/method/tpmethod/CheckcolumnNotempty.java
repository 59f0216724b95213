/*
 * Checks before a save that chosen columns of a component are filled in, and marks those columns
 * in a display component when the page is initialized. installMethod resolves both components and
 * subscribes the method to the before-save and page-initialized events, and onCompevent routes
 * each event by its name. The column parameter is a comma-separated list of column titles. Each
 * title is mapped to a real column name through the relevant component at check or display time.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.LableIF;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.MultileinTableheadcellRender;
import com.callebex.tpexp.tpclient.component.CardcompBase;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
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

import java.awt.Color;
import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

/**
 * <p>Title: 检查字段非空</p>
 *
 * <p>Description: 检查字段非空</p>
 *
 */
public class CheckcolumnNotempty
    extends CompmethodDefine {
    public CheckcolumnNotempty() {
        super(methodname);
        addParam(new CompnameParam(param_comp1));
        // A free text value of comma-separated column titles, edited through a multi-column
        // picker.
        addParam(new Stringparam(param_checkcolumn));
        // This optional component only shows which columns are required and is not itself checked.
        addParam(new CompnameParam(param_comp2)); //显示元件
    }

    public static final String methodname = "TP:检查字段非空";
    public static final String desc = "检查字段非空";
    public static final String param_comp1 = "元件1";
    public static final String param_checkcolumn = "检查非空列清单";
    public static final String param_comp2 = "显示元件";

    Category logger = Category.getInstance(CheckcolumnNotempty.class);

    private ISppaneComponent comp1;
    private ISppaneComponent comp2;

    public String getDesc() {
        return desc;
    }

    /**
     * 参数页面
     */
    public JPanel setupParamUI(SpcompManager compmgr,
                               IParamsetupListener listener, String paramname) {
        if (paramname.equals(param_comp1)) {
            SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
                getParam(paramname), null);
            return pane;
        }
        else if (paramname.equals(param_comp2)) {
            SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
                getParam(paramname), null);
            return pane;
        }

        else if (paramname.equals(param_checkcolumn)) {
            // The column picker lists comp1's columns, so comp1 must be chosen before the column
            // list can be set.
            ISppaneComponent comp1 = compmgr.getComp(getParamvalue(param_comp1));
            if (comp1 == null) {
                JOptionPane.showMessageDialog(null,
                                              "请先选择" + param_comp1 +
                                              "之后再设置元件列。 ");
                return null;
            }
            MSelectcolumnPane pane = new MSelectcolumnPane(
                compmgr, listener, getParam(paramname), comp1);
            return pane;
        }

        return null;
    }

    /**
     * 安装方法
     */
    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);
        comp1 = compmgr.getComp(getParamvalue(param_comp1));
        if (comp1 == null) {
            logger.error("找不到元件" + param_comp1);
            return -1;
        }

        this.addRelatecomp(comp1);
        // The before-save listener is bound to comp1 by name, while the page-initialized listener
        // uses an empty component name.
        compmgr.installCompeventListener("命令:保存前", getParamvalue(param_comp1),
                                         this);
        compmgr.installCompeventListener("页面初始化后", "", this);

        if (param_comp2 != null && param_comp2.length() > 0)
            comp2 = compmgr.getComp(getParamvalue(param_comp2));
        return 0;
    }

    public int onCompevent(ISppaneComponent eventcomp,
                           CompEventDefine event) {
        // Any event other than these two returns 0 and has no effect.
        if (event.getEventname().equals("命令:保存前")) {
            return onCheck();
        }
        else if (event.getEventname().equals("页面初始化后")) {
            onPage();
        }
        return 0;
    }

    /**
     * 检查
     * @return int
     */
    private int onCheck() {
        // Editing on comp1 is stopped before values are read from it.
        comp1.stopEdit();

        String cols = getParamvalue(param_checkcolumn);
        if (cols == null || cols.length() == 0) {
            return 0;
        }
        // Titles are split on commas without trimming, so "名称, 编码" yields " 编码" with a leading
        // space, which must match a column title exactly.
        String[] titles = cols.split(",");

        DBTableModel dm = comp1.getDbmodel();
        String title;
        String cname;
        String value;
        for (int r = 0; r < dm.getRowCount(); r++) {
            // Only unsaved rows are checked.
            if (dm.getdbStatus(r) == DBTableModel.STATUS_SAVED) {
                continue;
            }
            for (int i = 0; i < titles.length; i++) {
                title = titles[i];
                cname = comp1.getColumnnameBytitle(title);
                value = comp1.getItemvalue(r, cname);

                // The first empty value stops the check. For example, with titles "名称,编码" and an
                // empty 编码 in row 2, row 2 gets the error "编码必须输入，不能为空" and the method returns 1.
                if (value == null || value.length() == 0) {
                    comp1.setRowerror(r, title + "必须输入，不能为空");
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * 页面初始化后，显示页面
     */
    private void onPage() {
        if (comp2 == null) {
            return;
        }
        String title;
        String colname;
        Compinfo compinfo;
        Component editcomp;

        String cols = getParamvalue(param_checkcolumn);
        if (cols == null || cols.length() == 0) {
            return;
        }
        String[] titles = cols.split(",");

        // Card and table components mark required columns differently: a card colours its field
        // labels and a table stars its headers.
        if (comp2 instanceof CardcompBase) {
            compinfo = null;
            editcomp = null;
            colname = null;
            for (int i = 0; i < titles.length; i++) {
                colname = comp2.getColumnnameBytitle(titles[i]);
                compinfo = ( (CardcompBase) comp2).getPane().getCompinfo(colname);
                editcomp = compinfo.realcomp;
                // Only edit components that carry a label get a blue caption, and any other kind
                // is left unchanged.
                if (editcomp instanceof LableIF) {
                    ( (LableIF) editcomp).getLabel().setForeground(Color.blue);
                }
            }
        }
        else if (comp2 instanceof TablecompBase) {

            TableColumnModel cm = ( (TablecompBase) comp2).getTable().
                getColumnModel();
            String col = null;
            // Each table column in turn is compared with every configured title's column name.
            for (int i = 0; i < cm.getColumnCount(); i++) {
                colname = ( (TablecompBase) comp2).getTable().getColumnName(i);
                title = ( (TablecompBase) comp2).getDbmodel().
                    getDBColumnDisplayInfo(colname).getTitle();
                for (int k = 0; k < titles.length; k++) {
                    col = comp2.getColumnnameBytitle(titles[k]);
                    if (colname.equals(col)) {
                        // Without a display title there is nothing to star, so the inner loop ends
                        // for this column.
                        if (title == null || title.length() == 0) {
                            break;
                        }
                        // For example, a column titled 名称 gets the header "名称*", and the matching
                        // renderer draws the same text.
                        cm.getColumn(i).setHeaderValue(title + "*");
                        cm.getColumn(i).setHeaderRenderer(
                            new MultileinTableheadcellRender(title + "*"));
                    }
                }
            }
        }
    }

    /**
     * Builds an instance and registers it with the method factory.
     */
    public static void main(String[] args) {
        CheckcolumnNotempty m = new CheckcolumnNotempty();
        CompmethodFactory.registryMethod(m);
    }
}
