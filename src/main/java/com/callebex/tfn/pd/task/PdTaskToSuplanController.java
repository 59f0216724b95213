/*
 * Fills the purchase-suggestion table from a production task's material rows. insertcomp first
 * clears the table, then groups the task rows by material id, aux code and unit, summing their
 * quantities. It appends one row for each group and asks the server for six stock figures for it.
 * From those figures it computes a suggested purchase quantity. The select-all and clear-all
 * commands set checkflag on every row, and the query filter adds no extra condition.
 */
package com.callebex.tfn.pd.task;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;

public class PdTaskToSuplanController extends STEditmodeController{
  String wheres;
  @Override
  public int doInitialPage() {
    return super.doInitialPage();
  }
  @Override
  public String getOtherWheres() {
    return "";
  }
  @Override
  public void autoRetrieve(String wheres){
    this.wheres = wheres;
    execQuery(wheres,comp);
  }
  /**
   * Changes the caller's taskdb, because each merged duplicate is removed from it. For example,
   * rows (M1,a,u,3), (M2,b,u,1), (M1,a,u,2) leave two rows in taskdb and produce two table rows:
   * M1 with reqqty 5 and M2 with reqqty 1.
   */
  public void insertcomp(DBTableModel taskdb){
  	comp.getDbmodel().clearAll();
  	if(taskdb.getRowCount()>0){
  		for(int i=0;i<taskdb.getRowCount();i++){
  			String materialid=taskdb.getItemValue(i, "materialid");
  			String matauxcode=taskdb.getItemValue(i, "matauxcode");
  			String matauxname=taskdb.getItemValue(i, "matauxname");
  			String matunitid=taskdb.getItemValue(i, "matunitid");
  			String matqty=taskdb.getItemValue(i, "matqty");
  			String  materialname=taskdb.getItemValue(i, "materialname");
  			String  materialcode=taskdb.getItemValue(i, "materialcode");
  			String  materialtype=taskdb.getItemValue(i, "materialtype");
  			String  matunit=taskdb.getItemValue(i, "matunit");
  			String reqqty=matqty;
  			// Only rows after i are scanned, since earlier groups are already merged. After
  			// removeRow, the next row moves into index j, so j-- keeps it from being skipped.
  			for(int j=i+1;j<taskdb.getRowCount();j++){
  				String materialid2=taskdb.getItemValue(j, "materialid");
  				String matauxcode2=taskdb.getItemValue(j, "matauxcode");
  				String matunitid2=taskdb.getItemValue(j, "matunitid");
  				String matqty2=taskdb.getItemValue(j, "matqty");
  				if(materialid2.equals(materialid)&&matauxcode2.equals(matauxcode)&&matunitid2.equals(matunitid)){
  						reqqty=DecimalHelper.add(reqqty, matqty2, 2);
  						taskdb.removeRow(j);
  						j--;
  				}
  			}
  			// The row count is read before appendRow, so it is the new row's index when rows are
  			// appended at the end.
  			int row=comp.getRowcount();
  			comp.getDbmodel().appendRow();
  			comp.getDbmodel().setItemValue(row, "materialid", materialid);
  			comp.getDbmodel().setItemValue(row, "materialtype", materialtype);
  			comp.getDbmodel().setItemValue(row, "materialcode", materialcode);
  			comp.getDbmodel().setItemValue(row, "materialname", materialname);
  			comp.getDbmodel().setItemValue(row, "matunit", matunit);
  			comp.getDbmodel().setItemValue(row, "matunitid", matunitid);
  			comp.getDbmodel().setItemValue(row, "matauxname", matauxname);
  			comp.getDbmodel().setItemValue(row, "matauxcode", matauxcode);
  			comp.getDbmodel().setItemValue(row, "reqqty", reqqty);
  			// Material id and aux name travel as two separate param commands. The reply's command
  			// 1 holds "qty" as a comma-separated list.
  			ClientRequest req = new ClientRequest("PD:生产任务单生成采购建议");
  			ParamCommand pc1= new ParamCommand();
  			pc1.addParam("materialid", materialid);
  			ParamCommand pc2= new ParamCommand();
  			pc2.addParam("matauxname", matauxname);
  			req.addCommand(pc1);
  			req.addCommand(pc2);
  			ServerResponse sr = null;
  			try {
  				sr = SendHelper.sendRequest(req);
  			} catch (Exception e) {
  				e.printStackTrace();
  				ErrorManager.showError(e.getMessage());
  				// A send failure stops the whole method, so groups already added stay and the
  				// remaining groups are never appended.
  				return;
  			}
  			String quest=sr.getCommand();
  			ParamCommand pcmd = (ParamCommand)sr.commandAt(1);
  			String qty=pcmd.getValue("qty");
  			String[] qtys=qty.split(",");
  			// The stock columns are filled only when exactly six values arrive. In order they are:
  			// current stock, safety stock, in transit, unshipped sales, unreleased production and
  			// production prepared.
  			if(qtys.length==6){
  				comp.getDbmodel().setItemValue(row, "nowstqty", qtys[0]);
  			    comp.getDbmodel().setItemValue(row, "safeqty", qtys[1]);
  			    comp.getDbmodel().setItemValue(row, "suonway", qtys[2]);
  			    comp.getDbmodel().setItemValue(row, "salnoout", qtys[3]);
  			    comp.getDbmodel().setItemValue(row, "pdunpick", DecimalHelper.sub(qtys[4], reqqty, 2));//本次生产未下达 应该 从冻结存量中减去本次生产数量
  			    comp.getDbmodel().setItemValue(row, "pdpick", qtys[5]);  				
  			// Suggested quantity = safety − current − in transit + unshipped sales + qtys[4] −
  			// prepared, using the raw qtys[4] rather than pdunpick. Example: 100−30−20+10+5−15 =
  			// 50.
  			String qty2=DecimalHelper.sub(qtys[1], qtys[0], 2);//安全库存减去现有存量
  			String qty3=DecimalHelper.sub(qty2, qtys[2], 2);//安全库存减去现有存量减去在途量
  			String qty4=DecimalHelper.add(qty3, qtys[3], 2);//安全库存减去现有存量减去在途量再加上未出库的销售单量
  			String qty5=DecimalHelper.add(qty4, qtys[4], 2);//安全库存减去现有存量减去在途量再加上未出库的销售单量在加上其他生产任务单量
  			String suggsuqty=DecimalHelper.sub(qty5, qtys[5], 2);//安全库存减去现有存量减去在途量再加上未出库的销售单量在加上其他生产任务单量再减去生产准备量
  			// A zero or negative result is stored as "0".
  			if(DecimalHelper.comparaDecimal(suggsuqty, "0")<=0 )
  				suggsuqty="0";
  			comp.getDbmodel().setItemValue(row, "suggsuqty", suggsuqty);
  			}
  			// The status is checked only after the row has been filled. A reply other than "+OK"
  			// shows its text and stops processing the remaining groups.
  			if(!quest.equals("+OK")){
  				ErrorManager.showError(quest);
  				return;
  			}
  			
  		}
  	}
  }
  private String CMD_SELECTALL="全选";
  private String CMD_SELLECTNO="全消";
  /** 全选/全消按钮 */
  protected void onKeycmdHandler(String cmd) {
      super.onKeycmdHandler(cmd);
      if (cmd.equals(CMD_SELECTALL)){	
        	 //全选
       	 for(int i=0;i<comp.getRowcount();i++)
       		 comp.getDbmodel().setItemValue(i, "checkflag", "1");
      }
      else if(cmd.equals(CMD_SELLECTNO)){
      	//全消
      	for(int i=0;i<comp.getRowcount();i++)
     		 comp.getDbmodel().setItemValue(i, "checkflag", "0");
      }
      // dataChanged runs for every command, including ones that match neither label and are
      // handled only by super.
      comp.dataChanged();
 }
 
  @Override
  public boolean isAuthCheck() {
    return false;
  }
}
