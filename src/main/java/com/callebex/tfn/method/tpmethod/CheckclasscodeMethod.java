/*
 * Validates hierarchical classification codes, in which a dot separates levels, by checking that
 * each unsaved row's code has a parent code. The parent is looked for first in the component's
 * loaded rows and then on the server. setupParamUI lets the designer pick a component and then one
 * of its columns. installMethod must run before onCompevent because it resolves the component and
 * the code column's name into fields. onCompevent then walks the rows, returning 0 when all pass,
 * -1 on a bad code and 1 when the server query fails.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompcolumnParam;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * <p>Title: 检查分类编码有效性</p>
 *
 * <p>Description: 检测分类编码有效性，主要检测上级分类是否存在</p>
 *
 */
public class CheckclasscodeMethod
    extends CompmethodDefine {
    public CheckclasscodeMethod() {
        super(methodname);
        // The column parameter stores a column title, and installMethod turns it into a column
        // name.
        addParam(new CompnameParam(param_comp1));
        addParam(new CompcolumnParam(param_codecolumn));
    }
    public static final String methodname = "TP:检查分类编码";
    public static final String desc = "检查分类编码是否合法，主要检查上级编码是否存在。";
    public static final String param_comp1 = "元件1";
    public static final String param_codecolumn = "分类编码列";

    String[] filterevents = new String[] {"数据项已修改后",
                                          "命令:保存前"};

    Category logger = Category.getInstance(CheckcolumnNotempty.class);

    private ISppaneComponent comp1;
    private String codecol;

    public String getDesc() {
        return desc;
    }

    public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener,
                               String paramname) {
        if (paramname.equals(param_comp1)) {
            SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
                getParam(paramname), null);
            return pane;
        }
        else if (paramname.equals(param_codecolumn)) {
            // The column picker lists the chosen component's columns, so the component parameter
            // must be set first.
            ISppaneComponent comp1 = compmgr.getComp(getParamvalue(param_comp1));
            if (comp1 == null) {
                JOptionPane.showMessageDialog(null, "请先选择元件1之后再设置元件列");
                return null;
            }
            SelectcompColumntitlePane pane = new SelectcompColumntitlePane(
                compmgr, listener,
                getParam(paramname), comp1);
            return pane;
        }

        return null;
    }

    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);
        // Returning -1 marks the install as failed, and comp1 and codecol stay unusable for
        // onCompevent.
        comp1 = compmgr.getComp(getParamvalue(param_comp1));
        if (comp1 == null) {
            logger.error("找不到元件" + param_comp1);
            return -1;
        }

        this.addRelatecomp(comp1);
        codecol = getParamvalue(param_codecolumn);
        // Maps the stored title to the model's column name; a null or empty result means the title
        // matches no column.
        codecol = comp1.getColumnnameBytitle(codecol);
        if (codecol==null||codecol.length() == 0) {
            logger.error("参数" + param_codecolumn + "错误");
            return -1;
        }

        return 0;
    }

    public int onCompevent(ISppaneComponent eventcomp,
                           CompEventDefine event) {

        DBTableModel dm = comp1.getDbmodel();
        for (int r = 0; r < dm.getRowCount(); r++) {
            // Rows already in the saved state are skipped, so only new or changed codes are
            // checked.
            if (dm.getdbStatus(r) != DBTableModel.STATUS_SAVED) {

                String code = dm.getItemValue(r, codecol);
                // For example, "01.02.03" gives p=5 and parent "01.02", while "01" gives p=-1 and
                // is treated as top level with no parent to check.
                int p = code.lastIndexOf(".");
                // Rejects a code ending in a dot, such as "01." (p=2, length 3). An empty code is
                // also rejected here, because p=-1 makes p+1 equal length 0.
                if (p + 1 == code.length()) {
                    ErrorManager.showError("分类编码：" + code + " 错误！");
                    return -1;
                }
                if (p >= 0) {

                    String parentcode = code.substring(0, p);
                    // A negative result means the parent is not among the rows the component
                    // currently holds.
                    int fr = dm.searchColumnvalue(codecol, parentcode);
                    // 上级编码不在当前数据中时，到服务器查询
                    if (fr < 0) {
                        RemoteSelectHelper rmts = new RemoteSelectHelper(
                            comp1.getTablename());
                        rmts.addparam(codecol, parentcode);
                        // The component adds its own remote filter conditions, and the current
                        // operator's account set then restricts the query to that set's records.
                        comp1.getRemoteOtherWheres(rmts);
                        rmts.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());

                        DBTableModel tmpdm;
                        try {
                            tmpdm = rmts.select();
                            if (tmpdm.getRowCount() == 0) {
                                comp1.setRowerror(r, "没有找到代码" + code + "的上级代码");
                                return -1;
                            }
                        }
                        catch (Exception e) {
                            logger.error("error", e);
                            // A query failure returns 1 rather than -1, which keeps it distinct
                            // from a missing parent.
                            return 1;
                        }
                    }
                }
            }
        }

        return 0;
    }


    /**
     * Builds an instance and registers it with the method factory.
     */
    public static void main(String[] args) {
        CheckclasscodeMethod m = new CheckclasscodeMethod();
        CompmethodFactory.registryMethod(m);
    }
}
