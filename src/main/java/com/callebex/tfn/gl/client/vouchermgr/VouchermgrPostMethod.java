/*
 * Defines a configurable component method that, once installed against a named component, listens
 * for the "命令:发送请求" event and opens the voucher posting page, handing it that component. Before
 * opening the page, it checks the posting or reverse-posting permission chosen by a boolean
 * parameter. The constructor declares the two parameters, and setupParamUI supplies an editor pane
 * for each. installMethod must run before any event arrives, because it resolves comp and reads
 * antiflag, which onCompevent and onPoster rely on. main registers an instance with
 * CompmethodFactory.
 */
package com.callebex.tfn.gl.client.vouchermgr;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherPostComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.Booleanparam;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class VouchermgrPostMethod extends CompmethodDefine {
    public static final String methodname = "总账:凭证管理记账方法";
    public static final String desc = "凭证管理功能记账处理";
    public static final String param_comp = "元件";

    public static final String param_anti = "是否反记账";

    Category logger =Category.getInstance(VouchermgrPostMethod.class);

    private ISppaneComponent comp;
    /**
     * Set from the boolean parameter in installMethod; only the exact string "1" selects the
     * reverse-posting permission, and any other value, including this initial empty string,
     * selects normal posting.
     */
    private String antiflag ="";

    public VouchermgrPostMethod() {
        super(methodname);
        addParam(new Stringparam(param_comp));
        addParam(new Booleanparam(param_anti));
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Gives a component-name picker for the component parameter, a boolean pane for the reverse
     * flag, and null for any other parameter name.
     */
    public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname) {
        if(paramname.equals(param_comp)){
            SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,
                getParam(paramname),null);
            return pane;
        }else if(paramname.equals(param_anti)){
            BoolparamPane pane = new BoolparamPane(
                 compmgr,listener,getParam(paramname),null);
            return pane;
        }
        return null;
    }

    public int installMethod(ISpCompmanager compmgr){
        super.installMethod(compmgr);
        // The component is looked up by the name stored in the parameter; an unknown name yields
        // null, and the method returns -1 before any listener is registered.
        comp = compmgr.getComp(getParamvalue(param_comp));
        if(comp==null){
            logger.error("找不到元件元件");
            return -1;
        }
        this.addRelatecomp(comp);
        antiflag = getParamvalue(param_anti);
        // The listener is registered only after comp and antiflag are set, so onCompevent never
        // runs against an unresolved component.
        compmgr.installCompeventListener("命令:发送请求","",this);
        return 0;
    }

    /**
     * Always returns 0: other event names are ignored, and a refused permission (isActionAble not
     * 0) only logs the permission name and skips posting.
     */
    public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){
        String eventname = event.getEventname();
        if(!eventname.equals("命令:发送请求")){
            return 0;
        }
        if("1".equals(antiflag)){
            if(AuthConstant.isActionAble(AuthConstant.button_glfjizhang)!=0){
                logger.info("授权名称="+AuthConstant.button_glfjizhang);
                return 0;
            }
        } else {
            if(AuthConstant.isActionAble(AuthConstant.button_gljizhang)!=0){
                logger.info("授权名称="+AuthConstant.button_gljizhang);
                return 0;
            }
        }
        onPoster();
        return 0;
    }

    // 调用记账处理
    private void onPoster() {
        // A negative row means nothing is selected, so no page is opened.
        int row = comp.getRow();
        if (row < 0) {
            return;
        }
        // The cast below requires that the opened page registers a VoucherPostComp under that
        // name; the posting component then receives a reference to the management component
        // itself.
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("1",
                                                            "CWCL", "PZJZYM",
                                                            "总账.凭证记账页面");
        VoucherPostComp postcomp = (VoucherPostComp) runpage.getSplitpane().
                getCompmanager().getComp(
                "总账.凭证记账元件");
        postcomp.setVoucherMgrcomp(comp);

    }

    public static void main(String args[]){
        VouchermgrPostMethod m = new VouchermgrPostMethod();
        CompmethodFactory.registryMethod(m);
    }
}
