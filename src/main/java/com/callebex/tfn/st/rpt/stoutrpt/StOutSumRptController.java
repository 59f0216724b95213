/*
 * Drives the outbound summary report. doQuery saves the query conditions and hides the three
 * optional columns. infovaluechange then shows the columns whose checkboxes are ticked and builds
 * a comma-separated list of grouping columns, and retrieve sends that list with the saved
 * conditions to the "ST.出库汇总查询" request, binding the returned rows into the table. The "查看出库"
 * command opens the in/out query page filtered by the selected row. onInitController must run
 * first, since it sets tcomp; until the first doQuery, map is null, so refreshes and retrieves do
 * nothing.
 */
package com.callebex.tfn.st.rpt.stoutrpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.st.rpt.stIomanagerrpt.StIomanagerRptController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: 出库汇总查询</p>
 */

public class StOutSumRptController extends STEditmodeController {
  /**
   * Summary rows are sorted by goods code, ascending.
   */
  public String getSqlOrderby(){
      return " goodscode asc";
  }
  /**
   * The component must be a StOutSumRptComp, or this cast fails.
   */
  public void onInitController(String compnames){
      super.onInitController(compnames);
      tcomp = (StOutSumRptComp)comp;
     }

          /**
           * The same label is the key in the permission map and the command compared in
           * onKeycmdHandler.
           */
          private String CMD_VIEWOUT="查看出库";
          public void onInitAuthmap(){
              methodauthmap.put(CMD_VIEWOUT,
                                AuthConstant.button_st_rpt_outsum_viewout);

          }

          /**
           * After handling the view-out command, the command is still passed to the base handler.
           */
          protected void onKeycmdHandler(String cmd){

              if (cmd.equals(CMD_VIEWOUT)){
                onViewOut();
              }
              super.onKeycmdHandler(cmd);
          }

          /**
           * Edits are stopped before the selected row is read; with no selection it shows a
           * message and stops.
           */
          private void onViewOut(){

            comp.stopEdit();
            int row=comp.getRow();
            if(row<0){
              ErrorManager.showError("请先选中行！");
              return;
            }
            SplitpagerunJpane runpage=RunFreepageHelper.
                          onRun("8","CKGL", "CRKCX", "仓库管理.出入库查询");
            // The opened page's controller must be a StIomanagerRptController for this cast.
            StIomanagerRptController controller = (StIomanagerRptController) runpage.getSplitpane().
                                             getCompmanager().
                                             getSmartcontroller();
                                             // Starts from " 1=1 " so each filter can be appended
                                             // with " and". Only non-empty cell values add a
                                             // filter. IDs go in unquoted; goodsauxname is quoted
                                             // with its single quotes doubled. For example,
                                             // goodsid "12" and storeid "3" with the other cells
                                             // empty give " 1=1  and goodsid=12 and storeid=3 and
                                             // inoutflag=2 ".
                                             String wheres=" 1=1 ";
                                             String lotid=comp.getItemvalue(row,"lotid");
                                             if(!lotid.equals("")){
                                               wheres=wheres+""
                                               +" and lotid="+lotid+"";
                                             }
                                             String goodsid=comp.getItemvalue(row,"goodsid");
                                             if(!goodsid.equals("")){
                                               wheres=wheres+""
                                               +" and goodsid="+goodsid+"";
                                             }
                                             String storeid=comp.getItemvalue(row,"storeid");
                                             if(!storeid.equals("")){
                                               wheres=wheres+""
                                               +" and storeid="+storeid+"";
                                             }
                                             String goodsauxname=comp.getItemvalue(row,"goodsauxname");
                                             if(!goodsauxname.equals("")){
                                               wheres=wheres+""
                                               +" and goodsauxname='"+goodsauxname.replace("'", "''")+"'";
                                             }
                                             String companyid=comp.getItemvalue(row,"companyid");
                                             if(!companyid.equals("")){
                                               wheres=wheres+""
                                               +" and companyid="+companyid+"";
                                             }
                                               // The inoutflag=2 condition is always appended,
                                               // whatever the row holds.
                                               wheres=wheres+""
                                                 +" and  inoutflag=2 ";
                                             controller.autoRetrieve(wheres);

          }
  /**
   * A null checkflag counts as 0, so only rows with checkflag 1 pass.
   */
  public String getOtherWheres(){
    return "nvl(checkflag,0)=1";
  }
  /**
   * The query's conditions, saved by doQuery; null until the first query.
   */
  HashMap<String,String> map=null;
  StOutSumRptComp tcomp=null;
  /**
   * The three optional columns start hidden until their checkboxes are ticked.
   */
  public int doInitialPage() {
    CEditTableRowindicate table=tcomp.getTable();
    table.removeColumn("lotno");
    table.removeColumn("companyname");
    table.removeColumn("goodsauxname");
    return super.doInitialPage();
  }
  /**
   * Hides the optional columns, then infovaluechange re-adds those whose checkboxes are ticked and
   * reloads, after which the sum row is refreshed.
   */
  public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
    map=getQryReturnWheresMap();
    CEditTableRowindicate table=tcomp.getTable();

    table.removeColumn("lotno");
    table.removeColumn("companyname");
    table.removeColumn("goodsauxname");
    infovaluechange("","");

    refreshCalcSum(tcomp);
  }
  /**
   * colname is not used. value is overwritten with "1" by each ticked box, so it stays as passed
   * only when nothing is ticked. Boxes are checked in lot, company, auxiliary order: lot alone
   * gives "lotid,lotno"; company alone gives "companyname,companyid"; all three give
   * "lotid,lotno,companyid,companyname,goodsauxname"; none gives "".
   */
  public void infovaluechange(String colname, String value) {
              String lotvalues=tcomp.getInfodm().getItemValue(0, "bylot");
               String bycompany=tcomp.getInfodm().getItemValue(0,"bycompany");
               String goodsauxvalues =tcomp.getInfodm().getItemValue(0,"bygoodsaux");
               String colnames="";
               CEditTableRowindicate table=tcomp.getTable();
               if ("1".equals(lotvalues)) {
                       table.addColumn("lotno");
                        value=lotvalues;
                       if ("".equals(colnames))
                               colnames = "lotid,lotno";
                       else
                               colnames += "," + "lotid" + "," + "lotno";
               }
               else
                       table.removeColumn("lotno");

               if ("1".equals(bycompany)) {
                       table.addColumn("companyname");
                       value=bycompany;

                       if ("".equals(colnames))
                               colnames = "companyname,companyid";
                       else
                               colnames += "," + "companyid" + "," + "companyname";


               }
               else
                       table.removeColumn("companyname");
               if ("1".equals(goodsauxvalues)) {
                       table.addColumn("goodsauxname");
                       value=goodsauxvalues;

                       if ("".equals(colnames))
                               colnames = "goodsauxname";
                       else
                               colnames += "," + "goodsauxname";


               }
               else
                       table.removeColumn("goodsauxname");


               // Reloads even when no box is ticked, sending an empty column list.
               this.retrieve(colnames,value);
  }
  /**
   * Reloads only after a query has supplied conditions.
   */
  public void onRefresh(){
    if(map!=null)infovaluechange("","");
  }
  /**
   * Sends two parameter commands, the saved query conditions and then colname and value. The table
   * is cleared and redrawn before sending, so a failed request leaves it empty.
   */
  private void retrieve(String colname,String value){
    ParamCommand pc = new ParamCommand();

    if (map == null) return;

    for (Map.Entry<String,String> entry: map.entrySet()) {
      pc.addParam(entry.getKey(), entry.getValue());
    }
    ClientRequest req = new ClientRequest("ST.出库汇总查询");
    req.addCommand(pc);
    ParamCommand pc2 = new ParamCommand();
    pc2.addParam("colname", colname);
    pc2.addParam("value", value);
    req.addCommand(pc2);


    ServerResponse resp = null;
    try {

        comp.getDbmodel().clearAll();
        comp.dataChanged();
        resp = SendHelper.sendRequest(req);

        // Any reply not starting with "+OK" is shown as the error text.
        if (!resp.getCommand().startsWith("+OK")) {
          ErrorManager.showError(resp.getCommand());
          return;
        }
        DBTableModel dm = null;
        // Rows arrive in the second command of the reply, and are bound into the existing model
        // rather than replacing it.
        if (resp.getCommandcount() > 1) {
          DataCommand dc = (DataCommand) resp.commandAt(1);
          dm =  dc.getDbmodel();
          comp.getDbmodel().bindMemds(dm);
        }
        comp.dataChanged();
    }
    catch (Exception e) {
      e.printStackTrace();
      ErrorManager.showError(e.getMessage());
    }

  }
}
