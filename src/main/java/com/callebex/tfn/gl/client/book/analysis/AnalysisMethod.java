/*
 * Links an account list component to the aging-analysis component on a page. installMethod finds
 * both components by parameter value and registers for page-init, row-change on the account list,
 * and send-request command events. On page init it loads the business-accounting accounts into the
 * list. Each row change pushes that row's accountid into the analysis conditions and clears the
 * book. A send-request event keyed "账龄方案" opens the aging-scheme page.
 */
package com.callebex.tfn.gl.client.book.analysis;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 账龄分析方法：联动科目元件与账龄分析元件
 */
public class AnalysisMethod extends CompmethodDefine {
    Category logger = Category.getInstance(AnalysisMethod.class);

    public static final String methodname = "总账:账龄分析方法";
    public static final String desc = "账龄分析处理";
    public static final String param_comp1 = "科目元件";
    public static final String param_comp2 = "分析元件";

    /**
     * Both fields are set by installMethod and are used only after it has returned 0.
     */
    private ISppaneComponent comp1; // 科目元件
    private ISppaneComponent comp2; // 账龄分析元件

    public AnalysisMethod() {
        super(methodname);
        addParam(new Stringparam(param_comp1));
        addParam(new Stringparam(param_comp2));
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
        // Both parameters are component names, so both use the same component picker; other names
        // get no UI.
        if (paramname.equals(param_comp1) || paramname.equals(param_comp2)) {
            SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, getParam(paramname), null);
            return pane;
        }
        return null;
    }

    @Override
    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);
        comp1 = compmgr.getComp(getParamvalue(param_comp1));
        // If either component is missing, -1 is returned before any event listener is installed.
        if (comp1 == null) {
            logger.error("找不到元件" + param_comp1);
            return -1;
        }
        addRelatecomp(comp1);
        comp2 = compmgr.getComp(getParamvalue(param_comp2));
        if (comp2 == null) {
            logger.error("找不到元件" + param_comp2);
            return -1;
        }
        addRelatecomp(comp2);
        // Row-change events are taken only from comp1; page-init and send-request are registered
        // with an empty component name.
        compmgr.installCompeventListener("页面初始化后", "", this);
        compmgr.installCompeventListener("当前行变化后",comp1.getCompname(),this);
        compmgr.installCompeventListener("命令:发送请求", "", this);
        return 0;
    }

    @Override
    public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
        String eventname = event.getEventname();

        if (eventname.equals("页面初始化后")) {
            return onPage();
        }
        // 点击账龄方案按钮
        if (eventname.equals("命令:发送请求")) {
            // Any send-request event returns 0, but only the "账龄方案" key opens the scheme page.
            String key = event.getParamvalue("事件名");
            if (key.equals("账龄方案")) {
                onCase();
            }
            return 0;
        }
        // 科目当前行变化
        if (eventcomp.equals(comp1)) {
        	if(eventname.equals("当前行变化后")){
        		return onAccountRowchanged(event);
        	}
        }
        return 0;
    }

    private int onPage() {
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_account");
        rsh.addparam("accountsetid", getAccountsetid());
        // Lists only the current account set's accounts with busiaccounting set to 1, ordered by
        // account code.
        rsh.addparam("nvl(busiaccounting,0)", "1");
        rsh.orderAsc("accountcode");
        DBTableModel dm = null;
        try {
            dm = rsh.select();
        } catch (Exception e) {
            logger.error(e);
            ErrorManager.showError("查询科目失败！");
            return -1;
        }
        comp1.getDbmodel().clearAll();
        comp1.getDbmodel().bindMemds(dm);
        comp1.dataChanged();
        if (comp1.getDbmodel().getRowCount() > 0) {
            // The first account is selected when the list is not empty; on failure the list keeps
            // its old rows and -1 is returned.
            comp1.setRow(0);
        }
        return 0;
    }

    private int onAccountRowchanged(CompEventDefine event) {
        // The row arrives as text in the "行" parameter; non-numeric text would throw
        // NumberFormatException here.
        int row = Integer.parseInt(event.getParamvalue("行"));
        synAnalysisAccount(row);
        return 0;
    }

    private void synAnalysisAccount(int row) {
        // A negative row means no selection, so the analysis conditions are left unchanged.
        if (row < 0)
            return;
        String accountid = comp1.getItemvalue(row, "accountid");
        // comp2 must be an AnalysisComp, or this cast fails.
        AnalysisComp comp = (AnalysisComp) comp2;
        comp.setInputAccount(accountid);
        // The old book is cleared, because its data belongs to the previous account until a new
        // query runs.
        comp.refreshAnalysidDbmodel(null);
    }

    /**
     * 点击账龄方案按钮，打开账龄方案页面
     */
    private void onCase() {
        RunFreepageHelper.onRun("1", "CWCL", "ZLFA",
                "总账.账龄方案");
    }
}
