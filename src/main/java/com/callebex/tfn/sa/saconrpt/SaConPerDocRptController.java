/*
 * Controller for the sales-order execution summary. doQuery saves the query panel's conditions in
 * map, and retrieve sends them with a salesperson restriction to the server command SA:销售订单执行汇总查询,
 * binds the returned data into the table and recalculates totals. onRefresh repeats that only once
 * a query has stored map. The view-detail command builds an equality condition from the selected
 * row's grouping columns and passes it to the order-detail page's controller.
 */
package com.callebex.tfn.sa.saconrpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * 销售订单执行汇总
 *
 **/
public class SaConPerDocRptController extends STEditmodeController {

    /**
     * Conditions from the last doQuery. It stays null until then, and while it is null onRefresh
     * and retrieve do nothing.
     */
    HashMap<String,String> map = null;



    protected void onKeycmdHandler(String cmd) {
        super.onKeycmdHandler(cmd);
        if(cmd.equals(CMD_VIEWCON)){
            onViewCon();
        }
    }

     public int doInitialPage() {
         // Installs a BsuiInstallCellRender on the table for the customcode and customname columns
         // before the base page initialisation runs.
         BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase)comp).getTable(),"customcode","customcode,customname");
         render.installCellRender();
        return super.doInitialPage();
    }

    @Override
               public void onInitAuthmap() {
                 super.onInitAuthmap();
                 methodauthmap.put(CMD_VIEWCON, AuthConstant.button_sa_sacondocrpt_viewcon);
               }

    private static String CMD_VIEWCON ="查看明细";

    private void onViewCon() {
        int row = comp.getRow();
        if(row<0){
            ErrorManager.showError("请先选中行！");
            return ;
        }
        // These columns identify one summary group. Each non-empty value becomes a "column =
        // value" term.
        String[] groupcolumns = new String[]{"customid","goodsid","goodsunitid","goodsuseunitid","salerid","deptid","fmid","exchange"};
        String sqls = "";
        for(int i=0;i<groupcolumns.length;i++){
            String sourceid = groupcolumns[i];
            String value = comp.getDbmodel().getItemValue(row, sourceid);
            // Empty values are skipped. For example, customid 5, goodsid 9 and an empty salerid
            // give "customid = 5 and goodsid = 9".
            if("".equals(value) || value==null){

            }else{
                if("".equals(sqls)||sqls.length()==0){
                    sqls = sourceid+" = "+value;
                }else{
                    // sqls is non-empty on this branch, so the term is always appended with " and
                    // ".
                    sqls ="".equals(sqls)? "":sqls+" and " +sourceid+" = "+value;
                }
            }
        }
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSDDMX", "销售管理.销售订单明细");
        SaConPerDtlRptController controller = (SaConPerDtlRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
        // If every grouping column is empty, sqls stays "" and that empty string is passed on.
        controller.autoRetrieve(sqls);

    }
    public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
       // getQryReturnWheresMap supplies the query panel's conditions as key/value pairs. They are
       // kept so onRefresh can rerun the same query.
       map=getQryReturnWheresMap();
        retrieve();
        refreshCalcSum(comp); 
    }

    public void onRefresh() {
        if (map != null) {
            retrieve();
            refreshCalcSum(comp);
        }
    }

    /**
     * Returns "1=1" when SU.01 is "0" or the operator may audit orders. Otherwise it returns
     * "salerid=<id>" for the operator's first employee record, or the always-false "1=2" when the
     * lookup fails or finds no record.
     */
    private String getSaler() {
        String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.01");
        if ("0".equals(param)) {
            return "1=1";
        }
        // 判断是否具备审核权限
        if (ClientauthManager.getInstance().isActionenable("销售管理.销售订单.能否审核")) {
            return "1=1";
        }
        //取当前操作员对应的第一条职员记录
        RemoteSelectHelper re = new RemoteSelectHelper("pub_employee");
        re.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
        DBTableModel dm = null;
        try {
            dm = re.select();
        } catch (Exception e) {
            return "1=2";
        }
        if (dm != null && dm.getRowCount() != 0) {
            String employeeid = dm.getItemValue(0,"employeeid");
            return "salerid="+employeeid;
        } else {
            return "1=2";
        }
    }

    private String sql = "";
     private void retrieve(){
         //查询所在数据
        ParamCommand pc =new ParamCommand();
        if(map==null){
            return ;
        }
         for(Map.Entry<String,String> entry:map.entrySet())
         {
           pc.addParam(entry.getKey(),entry.getValue());
         }
         // The salesperson condition is sent as the value under the key "1=1", next to the
         // query-panel entries.
         pc.addParam("1=1", getSaler());
        ClientRequest req = new ClientRequest("SA:销售订单执行汇总查询");
        req.addCommand(pc);
        ServerResponse resp = null;
        try {
            // The table is cleared and redrawn before sending, so a failed request leaves it empty
            // instead of showing the previous rows.
            comp.getDbmodel().clearAll();
            comp.dataChanged();
            resp = SendHelper.sendRequest(req);
            // A reply whose command does not start with "+OK" is shown to the user as the error
            // text.
            if(!resp.getCommand().startsWith("+OK")){//有异常情况
                ErrorManager.showError(resp.getCommand());
                return ;
            }
            DBTableModel dm = null;
            // Data is taken from the reply's second command. With one command or fewer, the table
            // stays empty.
            if(resp.getCommandcount()>1) {
                DataCommand dc = (DataCommand)resp.commandAt(1);
                dm = dc.getDbmodel();
                comp.getDbmodel().bindMemds(dm);
            }

            comp.dataChanged();
        } catch (Exception e) {
            // Any exception from sending or binding is printed and shown. By then the table has
            // already been cleared.
            e.printStackTrace();
            ErrorManager.showError(e.getMessage());
        }
    }


}
