/*
 * Lets a user enable or disable the general-ledger account selected in a table component. The
 * setup panels fill the parameters, and installMethod then reads the table component and the
 * disable flag and registers for the "命令:发送请求" command event. onCompevent routes that event to
 * onStatus. onStatus checks the selected row, its saved state, the user's button permission and
 * the current status, then asks for confirmation and sends a status-change request to the server.
 * On "+OK" it updates the local status of that row and of every row whose account code starts with
 * its code plus a dot. comp0 and anti are set only in installMethod, so that call must succeed
 * before events are handled.
 */
package com.callebex.tfn.gl.client.account;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 科目的状态处理方法
 * <p/>
 */
public class AccountStatusMethod extends CompmethodDefine {

    Category logger = Category.getInstance(AccountStatusMethod.class);

    /**
     * 方法名称
     */
    public static final String methodname = "总账:科目状态处理";

    /**
     * 此方法的描述
     */
    public static final String desc = "选中科目表格记录，对其进行禁用或启用处理";


    public static final String param_comp0 = "科目表格元件";
    public static final String param_comp1 = "科目卡片元件";
    public static final String param_anti = "是否禁用";

    private ISppaneComponent comp0;

    /**
     * Disable flag read from the parameter in installMethod; "1" means disable, and any other
     * value means enable.
     */
    private String anti ="";

    public AccountStatusMethod() {
        super(methodname);

        //注册需要设置值的参数
        addParam(new CompnameParam(param_comp0));
        addParam(new Stringparam(param_anti));
    }

    //此功能的说明
    public String getDesc() {
        return desc;
    }

    /**
     * 取得设置某个参数的面板
     * 根据参数名返回不同的面板内容,返回null表示无需设置
     */
    public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,
                               String paramname) {
        // Both component-name parameters get a component picker. The flag gets a boolean pane, and
        // the string it stores is later compared with "1".
        if(paramname.equals(param_comp0)
                ||paramname.equals(param_comp1)) {
                SelectcompnamePane panel = new SelectcompnamePane(compmgr,
                    listener, getParam(paramname), null);
                return panel;
        }else if(paramname.equals(param_anti)){
            BoolparamPane bp = new BoolparamPane(compmgr,listener,getParam(paramname),null);
            return bp;
        }else
            return null;
    }

    /**
     * 安装此方法
     */
    public int installMethod(ISpCompmanager compmgr) {

        //复制值
        super.installMethod(compmgr);

        //取出引用的组件
        comp0 = compmgr.getComp(getParamvalue(param_comp0));
        // Returning here skips the listener registration, so onStatus is never reached with a null
        // comp0.
        if(comp0==null) {
            logger.error("找不到元件" + param_comp0);
            return -1;
        }
        anti = getParamvalue(param_anti);
        //安装事件监听
        compmgr.installCompeventListener("命令:发送请求","",this);
        return 0;
    }

    public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {

        if(event.getEventname().equals("命令:发送请求")) {
            return onStatus();
        }
        return 0;
    }

    private int onStatus() {


        //检查科目表格是否有选中的记录
        int row = comp0.getRow();
        // A negative row means nothing is selected, so the method gives up without a message.
        if(row <0)return -1;
        //记录状态为0表示已保存
        if(comp0.getDbmodel().getdbStatus(row)!= DBTableModel.STATUS_SAVED) {
            ErrorManager.showError("科目没有保存，不能设置状态！");
            return -1;
        }
        //取出科目的状态   查询是否变化
        String usestatus = comp0.getDbmodel().getItemValue(row,"usestatus");

        // A usestatus of "1" marks an active account. Disabling therefore needs "1" and enabling
        // needs anything else, which matches the values written back after success.
        if(anti.equals("1")) {

            //检测是否有禁用按钮权限
            String authname = AuthConstant.button_star;
            // A nonzero result means the user lacks the button permission, and the method returns
            // quietly.
            if(AuthConstant.isActionAble(authname)!=0)return -1;

            //询问用户是否确定禁用
            if(!usestatus.equals("1")) {
                ErrorManager.showError("科目已经禁用！");
                return -1;
            }
            // Cancel or closing the dialog gives something other than OK_OPTION, which aborts
            // before any request is sent.
            int r = JOptionPane.showConfirmDialog(null,"是否禁用科目?","询问",JOptionPane.OK_CANCEL_OPTION);
            if(r!=JOptionPane.OK_OPTION)return -1;
        }else {

            //检测是否有启用按钮权限
            String authname = AuthConstant.button_clos;
            if(AuthConstant.isActionAble(authname)!=0)return -1;

            //询问用户是否确定启用
            if(usestatus.equals("1")) {
                ErrorManager.showError("科目已经启用！");
                return -1;
            }
            int r = JOptionPane.showConfirmDialog(null,"是否启用用科目?","询问",JOptionPane.OK_CANCEL_OPTION);
            if(r!=JOptionPane.OK_OPTION)return -1;
        }
        //取出科目的accountid
        String accountid = comp0.getDbmodel().getItemValue(row,"accountid");

        //向服务器端发送状态变更命令
        ParamCommand pc = new ParamCommand();
        pc.addParam("accountid",accountid);
        pc.addParam("anti",anti);
        ClientRequest req = new ClientRequest("GL:科目状态设置");
        req.addCommand(pc);

        //发送请求
        ServerResponse resp = null;
        // A send exception is only logged. resp stays null, so the method returns -1 without
        // showing an error.
        try {
            resp = SendHelper.sendRequest(req);
        }
        catch(Exception e) {
            logger.error(e);
        }
        if(resp == null) {
            return -1;
        }
        String cmd = resp.getCommand();
        // Any reply other than "+OK" is treated as error text and shown to the user unchanged.
        if(!cmd.equals("+OK")) {
            ErrorManager.showError(cmd);
            return -1;
        }else {
            // For example, anti "1" writes "0" (disabled), and any other flag writes "1" (active).
            String status = "1";
            if(anti.equals("1"))status = "0";
            comp0.getDbmodel().setItemValue(row,"usestatus",status);
            // The row is marked saved again, because the change was already stored on the server
            // and the local edit should not count as pending.
            comp0.getDbmodel().setdbStatus(row,DBTableModel.STATUS_SAVED);

            //同时设置下级科目状态
            String accountcode = comp0.getItemvalue(row,"accountcode");
            for(int r=0;r<comp0.getDbmodel().getRowCount();r++) {
                // The added dot keeps the match to descendants only. For code "1001", the rows
                // "1001.01" and "1001.01.02" match, but "10010" and "1001" itself do not.
                if(comp0.getItemvalue(r,"accountcode").startsWith(accountcode+".")) {
                    comp0.getDbmodel().setItemValue(r,"usestatus",status);
                    comp0.getDbmodel().setdbStatus(r,DBTableModel.STATUS_SAVED);
                }
            }
            return 0;
        }
    }
}
