/*
 * Save and delete hooks for the other-outbound stock slip, built on SmartBRProcessor. Before a
 * save, detail rows with db status 2 have their existing stock-out records removed. Then each
 * row's quantity, added to the quantity of matching rows in the same slip, is checked against
 * available stock. After the save, the slip's stored detail rows are re-read and each one gets a
 * stock-out record through genStout. Deleting a detail removes its stock-out record and subtracts
 * its money from the master total.
 */
package com.callebex.tfn.stserver.stoutserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBRProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.stserver.stservice.StService;

import java.sql.Connection;

public class StOutProcess extends SmartBRProcessor{

    public StOutProcess() {

    }

    protected String getSmartDeleteDetailCommand() {
      return "ST:其他出库单删除细单";
    }
    protected String getSmartDeleteMasterCommand() {
      return "ST:其他出库单删除单据";
    }
    protected String getSmartSaveCommand() {
      return "ST:其他出库单保存";
    }
    protected boolean ischecklot() {
        return true;
    }

    protected boolean ischeckbatch() {
        return true;
    }
    /**
     * 1、保存后按细单生成对应的库存出库记录
     */
    @Override
    protected void onSaveAfter(
            Connection con,
            TUserinfo userinfo,
            ClientRequest req,
            ServerResponse resp,
            DBTableModel masterdbmodel, DBTableModel detaildbmodel, String masterid,
            ParamCommand pc) throws
                       Exception {
        super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
        //保存成功将单据生成对应的库存单
         SqlSelect select = new SqlSelect();
         select.table("t_st_out_dtl");
         select.addSelectcolumn("*");
         select.where("outid",masterid);
         detaildbmodel = SqlExecHelper.doSelect(con,select);
         for(int i=0;i<detaildbmodel.getRowCount();i++){
             String outdtlid = detaildbmodel.getItemValue(i,"outdtlid");
             // Both an empty and a null id throw, stopping the loop; genStout has already run for
             // the rows before that one.
             if("".equals(outdtlid) || outdtlid==null)
                 throw new Exception("生成出库单失败···细单中有id为空的列");
             StioDbHelper.genStout(con,"6",outdtlid,userinfo);
         }

    }


    /**
     * 1、库存量校验
     */
    @Override
    protected void onSaveBefore(Connection con, TUserinfo userinfo,
                                ClientRequest req,
                                ServerResponse resp,
                                DBTableModel masterdbmodel,
                                DBTableModel detaildbmodel,
                                ParamCommand pc) throws Exception {
        super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel,pc);

        String storeid = "";

        // With no detail rows the method returns before storeid is read, so no quantity check
        // happens; storeid comes from master row 0.
        if (detaildbmodel.getRowCount() > 0) {
          storeid = masterdbmodel.getItemValue(0, "storeid");
          for(int i=0;i<detaildbmodel.getRowCount();i++){
              String outdtlid = detaildbmodel.getItemValue(i,"outdtlid");
              // Rows whose db status is 2 have their existing stock-out record removed, and this
              // loop finishes for every row before any quantity is checked.
              int status = detaildbmodel.getdbStatus(i);
              if(status == 2){ //更新库存
                  StioDbHelper.delstout(con,"6",outdtlid);
              }
          }
        }
        else {
            return;
        }
        for (int i = 0; i < detaildbmodel.getRowCount(); i++) {

            // getTmppkid(i) is passed as orgrow and is used only to number the row in the shortage
            // message.
            checkQty(con,userinfo,detaildbmodel,storeid,i,detaildbmodel.getTmppkid(i));

        }

    }
    /**
     * Throws when this row's quantity, added to matching rows elsewhere in the slip, fails
     * StioDbHelper.checkqty against the stock returned for the same store, goods, aux code, batch,
     * lot and position in the user's account set.
     */
    private void checkQty(Connection con,TUserinfo userinfo,DBTableModel detaildbmodel,String storeid,int i,String orgrow) throws Exception {

        String goodsqty = detaildbmodel.getItemValue(i,"goodsqty");

        String goodsid     = detaildbmodel.getItemValue(i,"goodsid");
        String goodsauxcode = detaildbmodel.getItemValue(i,"goodsauxcode");
        String batchid     = detaildbmodel.getItemValue(i,"batchid");
        String lotid       = detaildbmodel.getItemValue(i,"lotid");
        String posid       = detaildbmodel.getItemValue(i,"posid");

        //判断本次是否有相同的货品，并取出相同货品的累计数量
         String otherqty = StService.getMergerQty(detaildbmodel,i,
                                                  goodsid,goodsauxcode,batchid,lotid,posid);

        DBTableModel dm = StioDbHelper.queryStqtysum(con,"6",storeid,goodsid,goodsauxcode,
                                                     batchid,lotid,posid,userinfo.getAccountsetid());

        // Example: goodsqty "5" with otherqty "3" gives allqty "8" at scale 6, and checkqty tests
        // that total against the rows in dm.
        String allqty = DecimalHelper.add(goodsqty,otherqty,6);
        boolean flag = StioDbHelper.checkqty(allqty,dm,true);
        String goodsname = detaildbmodel.getItemValue(i,"goodsname");
        if (flag == false) {
          // The row number shown is orgrow plus one at scale 0, so orgrow "2" is reported as row
          // 3.
          throw new Exception("第"+DecimalHelper.add(orgrow,"1",0)+"行货品"+goodsname + "的可用库存不足!");
        }
    }

    /**
     * 删除细单时删除对应的库存出库记录，并更新单据的合计金额
     * @param con
     * @param userinfo
     * @param req
     * @param resp
     * @param detailid String
     * @param pc ParamCommand
     * @throws Exception
     */
    @Override
    protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo,
                              ClientRequest req,
                              ServerResponse resp,
                              String detailid,
                              ParamCommand pc) throws Exception{
        super.onDeleteDetailBefore(con,userinfo,req,resp,detailid,pc);
        // Appending "" turns a null detailid into "null", so only an empty string reaches the
        // exception branch.
        if(!(detailid+"").equals("") ){
            StioDbHelper.delstout(con,"6",detailid);
            // updatesummoney looks up the detail row by its id, so it depends on that row still
            // being in the table when this hook runs.
            updatesummoney( con,detailid);
        } else {
            throw new Exception("删除出库单失败···细单中有id为空的列");
        }
    }
    /**
     * Reads the detail's outid and money, reads that master's total, and writes total minus money
     * at scale 4. For example, total 100.5 and money 20.25 give 80.2500. If the detail row is not
     * found, outid and money stay empty strings. Checked exceptions from the SQL calls are
     * rethrown wrapped in RuntimeException.
     */
    private void updatesummoney(Connection con, String detailid) {
      //通过细单id来获得主表id
       SqlSelect select = new SqlSelect();
       select.table("t_st_out_dtl");
       select.addSelectcolumn("*");
       select.where("outdtlid",detailid);
       DBTableModel db = null;
       try{
         db = SqlExecHelper.doSelect(con, select);
       }catch(Exception e){
         throw new RuntimeException(e);
       }
       String outid = "";
       String money = "";
       if(db.getRowCount()>0){
         outid = db.getItemValue(0,"outid");
         money = db.getItemValue(0,"money");
       }
       //通过主表id来获得主表
       SqlSelect selects = new SqlSelect();
       selects.table("t_st_out");
       selects.addSelectcolumn("*");
       selects.where("outid",outid);
       DBTableModel detaildbmodels = null;
       try{
         detaildbmodels = SqlExecHelper.doSelect(con, selects);
       }catch(Exception e){
         throw new RuntimeException(e);
       }
       String summoney = "";
       if(detaildbmodels.getRowCount()>0){
         summoney = detaildbmodels.getItemValue(0,"total");
       }
       summoney = DecimalHelper.sub(summoney, money, 4);
       //对主表合计金额的更新
       SqlUpdate sqlup = new SqlUpdate();
       sqlup.table = new SqlTable("t_st_out");
       sqlup.addColumnvalue(new SqlUpdateColumnvalue("total",summoney,0));
       sqlup.where.addSubcond(new SqlWheresubcond("outid", "=", outid,
           0));
       try{
       SqlapiFactory.getDefault().execUpdate(con,sqlup);
       }catch(Exception e){
         throw new RuntimeException(e);
       }
       
     }
}
