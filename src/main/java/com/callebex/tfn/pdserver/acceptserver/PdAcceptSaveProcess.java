/*
 * Holds the server-side save and delete hooks for a product accept bill whose master row carries
 * billtypes "1", a receipt against a task in t_pd_task, or "2", a return against an earlier accept
 * detail. Before a save, each sourced detail row is checked against what its source still has
 * open; return rows also get a stock check and have their quantity and money columns negated.
 * After the save, the details are re-read from t_pd_accept_dtl_v, stock-in or stock-out records
 * are generated, and the link tables and source totals are rebuilt. Deleting a detail passes the
 * row's source data from the before hook to the after hook through the ParamCommand.
 */
package com.callebex.tfn.pdserver.acceptserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBRProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.NpbusiCreateBatchHlp;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.UnitService;

import java.sql.Connection;

/**
 * Only hook methods and command names are overridden; SmartBRProcessor decides when each hook runs
 * inside the save or delete.
 */
public class PdAcceptSaveProcess extends SmartBRProcessor  {
    /**
     * The superclass check runs first; then master row 0's billtypes picks the receipt or return
     * checks, and any other value saves with no extra checks here.
     */
    protected void onSaveBefore(Connection con, TUserinfo userinfo,
                                 ClientRequest req, ServerResponse resp,
                                 DBTableModel masterdbmodel,DBTableModel detaildbmodel, ParamCommand pc) throws Exception {
        super.onSaveBefore(con, userinfo, req, resp, masterdbmodel,detaildbmodel, pc);
        String billtypes = masterdbmodel.getItemValue(0, "billtypes");
        if (billtypes.equals("1")) {
              checkPdAcc(con, userinfo, req,resp, masterdbmodel, detaildbmodel,pc, billtypes);
         }else if (billtypes.equals("2")){
              checkPdAccBack(con, userinfo, req,resp, masterdbmodel, detaildbmodel,pc, billtypes);
         }
    }
 
    /**
     * The batch id comes from NpbusiCreateBatchHlp with kind "3", keyed by the detail id, and is
     * written back to t_pd_accept_dtl. The row must already be stored, which is why only
     * onSaveAfter calls it.
     */
    private String genBatch(Connection con, TUserinfo userinfo,
            DBTableModel masterdbmodel,
             DBTableModel detaildbmodel, int row) throws Exception {

             String acceptdtlid = detaildbmodel.getItemValue(row, "acceptdtlid");
             String batchid = NpbusiCreateBatchHlp.createBatchID(con, userinfo,
             userinfo.getOperatorid(), "3", acceptdtlid);
           
              SqlUpdate up = new SqlUpdate();
              up.table("t_pd_accept_dtl");
              up.columnvalue("batchid", batchid, 0);
              up.where("acceptdtlid", acceptdtlid);
              SqlapiFactory.getDefault().execUpdate(con, up);
             
             return batchid;
         }
        
    /**
     * For every row with sourcetable "51", the open task quantity is the task's goodsqty less what
     * other accept details already linked to it. For example, a task of 100 with 60 accepted
     * elsewhere leaves 40, so a row of 50 is rejected. Rows with any other sourcetable are not
     * checked.
     */
    private void checkPdAcc(Connection con, TUserinfo userinfo, ClientRequest req,
                                 ServerResponse resp, DBTableModel masterdbmodel
                                 , DBTableModel detaildbmodel, ParamCommand pc,
                                           String billtypes)  throws Exception{
        int count = detaildbmodel.getRowCount();
        for (int i=0;i<count;i++) {
            //对上游单据判断，如本次数量超出任务单剩余可入库数量，就要抛错
            String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
            String acceptdtlid =detaildbmodel.getItemValue(i, "acceptdtlid");
            if (sourcetable!=null&&sourcetable.equals("51")) {
                String sourceid = detaildbmodel.getItemValue(i, "sourceid");
                String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
                String goodsname = detaildbmodel.getItemValue(i, "goodsname");
                String goodsuseunitid = detaildbmodel.getItemValue(i, "goodsuseunitid");
                // The conversion rate serves only the error message, where the open quantity is
                // divided by it to show it in the row's use unit.
                String converrate = UnitService.getConverrate(con,userinfo.getAccountsetid(),goodsuseunitid);
                 String goodsuseunit = detaildbmodel.getItemValue(i, "goodsuseunit");
                // Passing this row's acceptdtlid keeps its own earlier link out of the sum, so
                // re-saving an edited row does not count it twice. A new row's id is empty, so
                // nothing is left out.
                String remqty = DecimalHelper.sub(getSourceQty(con, sourceid,billtypes),
                                                      getTickQty(con, sourceid,acceptdtlid,billtypes),
                                                      6);
               if (DecimalHelper.comparaDecimal(goodsqty,remqty)>0) {
                   throw new Exception("货品：" + goodsname +
                                            "的本次入库数量超出任务单的可入库数量,任务单的可入库数量为:" +
                                            DecimalHelper.divide(remqty,converrate,6)+
                                            goodsuseunit);
               }
            }
        }
    }

    /**
     * For billtypes "1" the source is the task row, keyed by taskid. For "2" it is the original
     * accept detail, keyed by acceptdtlid. Any other billtypes returns "".
     */
    private String getSourceQty(Connection con,String sourceid,String billtypes) throws Exception {
        DBTableModel dm = null;
        String goodsqty ="";
        if (billtypes.equals("1")) {
            SqlSelect sc = new SqlSelect();
            sc = new SqlSelect("t_pd_task");
            sc.addSelectcolumn("goodsqty");
            sc.where.addSubcond(new SqlWheresubcond("taskid", "=", sourceid, 0));
            dm = SqlExecHelper.doSelectOne(con, sc);
            goodsqty = dm.getItemValue(0, "goodsqty");
        }else if (billtypes.equals("2")){
            SqlSelect sc = new SqlSelect();
            sc = new SqlSelect("t_pd_accept_dtl");
            sc.addSelectcolumn("goodsqty");
            sc.where.addSubcond(new SqlWheresubcond("acceptdtlid", "=", sourceid, 0));
            dm = SqlExecHelper.doSelectOne(con, sc);
            goodsqty = dm.getItemValue(0, "goodsqty");
        }
        return goodsqty;
    }
    /**
     * Sums the quantities already linked to a source: accept quantities per task for "1", return
     * quantities per original detail for "2". nvl counts null amounts as zero.
     */
    private String getTickQty(Connection con,String sourceid,String acceptdtlid,String billtypes) throws Exception{
        DBTableModel dm = null;
        String hastickqty = "";
        if (billtypes.equals("1")) {
            SqlSelect sc = new SqlSelect("t_pd_accept_to_task");
            sc.addSelectcolumn("sum(nvl(acceptqty,0)) goodsqty");
            sc.where.addSubcond(new SqlWheresubcond("taskid", "=", sourceid, 0));
            // With a null or empty id no row is left out; updateTask and updateBack rely on this
            // to get the full total, including the link they just inserted.
            if (acceptdtlid!=null&&acceptdtlid.length()>0) {
                sc.where.addSubcond(new SqlWheresubcond("acceptdtlid", "<>", acceptdtlid, 0));
            }
            dm = SqlExecHelper.doSelectOne(con, sc);
            hastickqty = dm.getItemValue(0, "goodsqty");
        }else if (billtypes.equals("2")) {
            SqlSelect sc = new SqlSelect("t_pd_accept_to_accept");
            sc.addSelectcolumn("sum(nvl(backqty,0)) goodsqty");
            sc.where.addSubcond(new SqlWheresubcond("sacceptdtlid", "=", sourceid, 0));
            if (acceptdtlid!=null&&acceptdtlid.length()>0) {
                sc.where.addSubcond(new SqlWheresubcond("tacceptdtlid", "<>", acceptdtlid, 0));
            }
            
            dm = SqlExecHelper.doSelectOne(con, sc);
            hastickqty = dm.getItemValue(0, "goodsqty");
        }
        return hastickqty;
    }
    

    /**
     * Runs in three passes in this order. First it drops the stock-out records of rows with db
     * status 2, so the stock check does not count this bill's own earlier outbound. Then every row
     * is checked against store stock. Last comes the source check and the sign flip.
     */
    private void checkPdAccBack(Connection con, TUserinfo userinfo, ClientRequest req,
                                 ServerResponse resp, DBTableModel masterdbmodel
                                 , DBTableModel detaildbmodel, ParamCommand pc,
                                           String billtypes)  throws Exception{


              for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
                   String acceptdtlid = detaildbmodel.getItemValue(i,
                        "acceptdtlid");
                   int status = detaildbmodel.getdbStatus(i);
                   if (status == 2) {
                        StioDbHelper.delstout(con, "25", acceptdtlid);
                   }
              }

              // The stock check is made against the single store on the master row.
              String storeid = masterdbmodel.getItemValue(0, "storeid");
              for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
                   checkQty(con, userinfo, detaildbmodel, storeid, i,
                            detaildbmodel.getTmppkid(i));
              }
      // Quantity columns are negated at scale 6 and money columns at scale 2, so a return row is
      // stored with negative amounts.
      String dqtycols[] = {"goodsqty", "goodsuseqty"};
      String dmoneycols[] = {"feemoney", "costmoney"};
       int count = detaildbmodel.getRowCount();
        for (int i=0;i<count;i++) {
            //对上游单据判断，如本次退货数量超出原单剩余可退数量，就要抛错
            String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
            String acceptdtlid = detaildbmodel.getItemValue(i, "acceptdtlid");
            // For sourcetable "53", the open quantity is the original detail's goodsqty less what
            // other return rows already linked. For example, 10 received with 4 returned elsewhere
            // leaves 6. The check runs before this row is negated, so the positive amount entered
            // is compared.
            if (sourcetable!=null&&sourcetable.equals("53")) {
                String sourceid = detaildbmodel.getItemValue(i, "sourceid");
                String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
                  String goodsname = detaildbmodel.getItemValue( i, "goodsname");
                String remqty = DecimalHelper.sub(getSourceQty(con, sourceid,billtypes),
                                                      getTickQty(con, sourceid,acceptdtlid,billtypes),
                                                      6);
               if (DecimalHelper.comparaDecimal(goodsqty,remqty)>0) {
                   throw new Exception("货品：" + goodsname +
                                            "的本次退货数量超出原单数量,本次可退货数量为:" +
                                            remqty);
               }
            }
  // The db status is captured before the setItemValue calls and restored after them, so the row
  // keeps the status it arrived with.
  int status = detaildbmodel.getdbStatus(i);
      for (int j = 0; j < dqtycols.length; j++) {
       // A value of 5 becomes -5; onSaveAfter multiplies goodsqty by -1 again to get the positive
       // return quantity for the link table.
       detaildbmodel.setItemValue(i, dqtycols[j], DecimalHelper.multi(detaildbmodel.getItemValue(i, dqtycols[j]), "-1", 6)
             );
      }
      for (int j = 0; j < dmoneycols.length; j++) {
       detaildbmodel.setItemValue(i, dmoneycols[j], DecimalHelper.multi(detaildbmodel.getItemValue(i, dmoneycols[j]), "-1", 2)
             );
      }

      detaildbmodel.setdbStatus(i, status);
        }
    }

    /**
     * Adds this row's goodsqty to the amount already taken by earlier rows with the same goods,
     * aux code, batch, lot and position. StioDbHelper.checkqty then tests that sum against the
     * store's stock summary. The row number in the message is orgrow plus one at scale 0.
     */
    private void checkQty(Connection con, TUserinfo userinfo, DBTableModel detaildbmodel,
                             String storeid, int i, String orgrow) throws Exception {
      String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
      String goodsid = detaildbmodel.getItemValue(i, "goodsid");
      String goodsauxcode = detaildbmodel.getItemValue(i, "goodsauxcode");
      String batchid = detaildbmodel.getItemValue(i, "batchid");
      String lotid = detaildbmodel.getItemValue(i, "lotid");
      String posid = detaildbmodel.getItemValue(i, "posid");
          String otherqty = getMergerQty(detaildbmodel, i, goodsid, goodsauxcode, batchid, lotid,
                                         posid);
          DBTableModel dm = StioDbHelper.queryStqtysum(con, "2", storeid,
                  goodsid, goodsauxcode, batchid, lotid, posid,
                  userinfo.getAccountsetid());
          // For example, rows 0 and 2 taking 3 and 4 of the same item make row 2 check 7 against
          // stock.
          String allqty = DecimalHelper.add(goodsqty, otherqty, 6);
          boolean flag = StioDbHelper.checkqty(allqty, dm, true);
          String goodsname = detaildbmodel.getItemValue(i, "goodsname");
          if (!flag) {
             throw new Exception("第" + DecimalHelper.add(orgrow, "1", 0) + "行货品"+goodsname+"的可用库存不足!");
          }
      }
    /**
     * Only rows before the given row are scanned, so each unit of quantity is counted once as the
     * rows are checked in order. A null aux code, position, lot or batch argument means that key
     * is not compared. The result is "" when no earlier row matches.
     */
    public static String getMergerQty(DBTableModel detaildbmodel, int row,
                           String goodsid, String goodsauxcode, String batchid,
                           String lotid, String posid) throws Exception {
        String tmpqty = "";
        for (int brow = 0; brow < row; brow++) {
           String gid = detaildbmodel.getItemValue(brow, "goodsid");
           if (gid.equals(goodsid)) {
              if (goodsauxcode != null) {
                 String aux = detaildbmodel.getItemValue(brow, "goodsauxcode");
                 if (!goodsauxcode.equals(aux)) {
                    continue;
                 }
              }
              if (posid != null) {
                 String pid = detaildbmodel.getItemValue(brow, "posid");
                 if (!pid.equals(posid)) {
                    continue;
                 }
              }
              if (lotid != null) {
                 String lid = detaildbmodel.getItemValue(brow, "lotid");
                 if (!lid.equals(lotid)) {
                    continue;
                 }
              }
              if (batchid != null) {
                 String bid = detaildbmodel.getItemValue(brow, "batchid");
                 if (!bid.equals(batchid)) {
                    continue;
                 }
              }
              String gqty = detaildbmodel.getItemValue(brow, "goodsqty");
              tmpqty = DecimalHelper.add(gqty, tmpqty, 6);
           }
        }
        return tmpqty;
    }


    /**
     * The incoming detail model is replaced by a fresh read of every detail of the saved master
     * from the view, so each row has its stored acceptdtlid. Receipts get a batch, a stock-in "20"
     * and task totals; returns get a stock-out "25" and return totals.
     */
    protected void onSaveAfter(Connection con, TUserinfo userinfo,
                                ClientRequest req, ServerResponse resp,
                                DBTableModel masterdbmodel, DBTableModel detaildbmodel,
                                String masterid, ParamCommand pc) throws Exception {
        super.onSaveAfter(con, userinfo, req,resp, masterdbmodel, detaildbmodel, masterid, pc);
        String billtypes = masterdbmodel.getItemValue(0, "billtypes");
        String busidate = masterdbmodel.getItemValue(0, "busidate");
        
        SqlSelect select = new SqlSelect();
        select.table("t_pd_accept_dtl_v");
        select.addSelectcolumn("*");
        select.where("acceptid", masterid);
        detaildbmodel = SqlExecHelper.doSelect(con, select);
        
        int count = detaildbmodel.getRowCount();
        if (billtypes.equals("1")) {
             for (int i=0;i<count;i++) {
                  String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
                  String acceptdtlid = detaildbmodel.getItemValue(i, "acceptdtlid");
                  String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
                  // The batch id is written to the detail row before its stock-in record is
                  // generated.
                  genBatch(con, userinfo, masterdbmodel, detaildbmodel, i);
                  //生成入库单
                  StioDbHelper.genStin(con, "20", acceptdtlid,userinfo);
                  // Concatenating with "" turns a null sourcetable into "null", which never equals
                  // "51".
                  if (("" + sourcetable).equals("51")) {
                    String sourceid = detaildbmodel.getItemValue(i, "sourceid");
                    updateTask(con, userinfo, acceptdtlid, sourceid, goodsqty,false, billtypes,busidate);
                  }
              }
        }else if (billtypes.equals("2")) {
             for (int i=0;i<count;i++) {
                  String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
                  String acceptdtlid =detaildbmodel.getItemValue(i, "acceptdtlid");
                  String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");

                  StioDbHelper.genStout(con, "25", acceptdtlid,userinfo);

                  if (("" + sourcetable).equals("53")) {
                        String sourceid = detaildbmodel.getItemValue(i, "sourceid");
                        // The stored goodsqty is negative after checkPdAccBack, so multiplying by
                        // -1 turns -5 back into a return quantity of 5.
                        updateBack(con, userinfo, acceptdtlid, sourceid, DecimalHelper.multi(goodsqty, "-1", 6),false, billtypes);
                  }
              }
        }
        
    }

    /**
     * The detail's link rows are deleted first and, unless delflag is set, one is inserted again,
     * so saving again replaces the link. The task is then recomputed from all of its links.
     * finishqty is that total, and finishuseqty is the total divided by the conversion rate of the
     * task's use unit.
     */
    private void updateTask(Connection con, TUserinfo userinfo,
            String acceptdtlid, String sourceid, String goodsqty,boolean delflag,String billtypes,String busidate) throws Exception{
            SqlDelete sd = new SqlDelete();
            sd.table("t_pd_accept_to_task");
            sd.where.addSubcond(new SqlWheresubcond("acceptdtlid", "=", acceptdtlid, 0));
            SqlapiFactory.getDefault().execDelete(con,sd);
          if (!delflag) {
           SqlInsert si = new SqlInsert();
           si.table("t_pd_accept_to_task");
           si.addColumnvalue(new SqlInsertColumnvalue("seqid",
                   "t_pd_accept_to_task_seq", 3));
           si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
           si.addColumnvalue(new SqlInsertColumnvalue("acceptdtlid",acceptdtlid, 0));
           si.addColumnvalue(new SqlInsertColumnvalue("taskid", sourceid  ,0));
           si.addColumnvalue(new SqlInsertColumnvalue("acceptqty", goodsqty  ,0));
           SqlapiFactory.getDefault().execInsert(con, si);
          }
           String tickqty = getTickQty(con, sourceid,null,billtypes);
           String conqty = getSourceQty(con, sourceid, billtypes);
          String status = "";
          String realfindate = "";
          // Only an exact match marks the task "2" and stamps busidate as realfindate. For
          // example, 100 linked of 100 gives "2", while 60 of 100 gives "1" with an empty
          // realfindate.
          if (DecimalHelper.comparaDecimal(conqty,tickqty)== 0) {
              status = "2";
              realfindate = busidate;
          }else {
              status = "1";
          }
          SqlSelect sc = new SqlSelect();
          sc.table("t_pd_task");
          sc.addSelectcolumn("goodsuseunitid");
          sc.where.addSubcond(new SqlWheresubcond("taskid", "=", sourceid, 0));
          DBTableModel dm = null;
          dm = SqlExecHelper.doSelectOne(con, sc);
          String goodsuseunitid = dm.getItemValue(0, "goodsuseunitid");
          String converrate = UnitService.getConverrate(con,
                  userinfo.getAccountsetid(), goodsuseunitid);
          SqlUpdate su = new SqlUpdate();
          su.table("t_pd_task");
          su.addColumnvalue(new SqlUpdateColumnvalue("usestatus", status, 0));
          su.addColumnvalue(new SqlUpdateColumnvalue("finishqty", tickqty, 0));
          su.addColumnvalue(new SqlUpdateColumnvalue("realfindate", realfindate, 2));
          su.addColumnvalue(new SqlUpdateColumnvalue("finishuseqty", DecimalHelper.divide(tickqty, converrate, 6), 0));
          su.where.addSubcond(new SqlWheresubcond("taskid", "=", sourceid, 0));
          SqlapiFactory.getDefault().execUpdate(con, su);
    }
    
    /**
     * As in updateTask, the link for this return detail is replaced, or only deleted when delflag
     * is set. The original detail's backqty is then reset to the sum of all return links pointing
     * at it.
     */
    private void updateBack(Connection con, TUserinfo userinfo,
            String acceptdtlid, String sourceid, String goodsqty  ,boolean delflag,String billtypes) throws Exception{
            SqlDelete sd = new SqlDelete();
            sd.table("t_pd_accept_to_accept");
            sd.where.addSubcond(new SqlWheresubcond("tacceptdtlid", "=", acceptdtlid, 0));
            SqlapiFactory.getDefault().execDelete(con,sd);
          if (!delflag) {
           SqlInsert si = new SqlInsert();
           si.table("t_pd_accept_to_accept");
           si.addColumnvalue(new SqlInsertColumnvalue("seqid",
                   "t_pd_accept_to_accept_seq", 3));
           si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
           si.addColumnvalue(new SqlInsertColumnvalue("tacceptdtlid",acceptdtlid, 0));
           si.addColumnvalue(new SqlInsertColumnvalue("sacceptdtlid", sourceid  ,0));
           si.addColumnvalue(new SqlInsertColumnvalue("backqty", goodsqty ,0));
           SqlapiFactory.getDefault().execInsert(con, si);
          }
           String tickqty = getTickQty(con, sourceid,null,billtypes);
          SqlUpdate su = new SqlUpdate();
          su.table("t_pd_accept_dtl");
          su.addColumnvalue(new SqlUpdateColumnvalue("backqty", tickqty, 0));
          su.where.addSubcond(new SqlWheresubcond("acceptdtlid", "=", sourceid, 0));
          SqlapiFactory.getDefault().execUpdate(con, su);
    }


    /**
     * The detail is read from the view before it is deleted, because the row is gone by the time
     * onDeleteDetailAfter runs. Its source fields are stored in the ParamCommand for that hook.
     */
    protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo,
                                         ClientRequest req, ServerResponse resp,
                                         String detailid, ParamCommand pc) throws Exception {
      super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
      
     SqlSelect select = new SqlSelect();
     select.table("t_pd_accept_dtl_v");
     select.column("*");
     select.where("acceptdtlid", detailid);
     // dm row 0 is assumed to exist; detailid is expected to name a stored detail.
     DBTableModel dm = execSelect(con, select);  
     String sourceid = dm.getItemValue(0, "sourceid");
     String sourcetable = dm.getItemValue(0, "sourcetable");
     String goodsqty = dm.getItemValue(0, "goodsqty");
     String billtypes = dm.getItemValue(0, "billtypes");
     String acceptid = dm.getItemValue(0, "acceptid");
     pc.addParam("billtypes",billtypes );
     pc.addParam("sourceid",sourceid );
     pc.addParam("sourcetable",sourcetable );
     pc.addParam("goodsqty",goodsqty );
     pc.addParam("acceptid",acceptid );
    }

    /**
     * Removes the stock-in "20" or stock-out "25" record of the deleted detail. With delflag true,
     * updateTask or updateBack only deletes its link and recomputes the source totals without it.
     */
    protected void onDeleteDetailAfter(Connection con, TUserinfo userinfo,
                                        ClientRequest req, ServerResponse resp,
                                        String detailid, ParamCommand pc) throws Exception {
        super.onDeleteDetailAfter(con, userinfo, req, resp, detailid, pc);
        String sourceid = pc.getValue("sourceid");
        String sourcetable = pc.getValue("sourcetable");
        String billtypes = pc.getValue("billtypes");
        String goodsqty = pc.getValue("goodsqty");
        if (billtypes.equals("1")) {
              StioDbHelper.delstin(con, "20", detailid);
              if ("51".equals(sourcetable)) {
                 // busidate is empty, so a task that still matches its full quantity after the
                 // deletion is set with an empty realfindate.
                 updateTask(con, userinfo, detailid, sourceid,goodsqty, true,billtypes,"");
              }
        }else if (billtypes.equals("2")) {
              StioDbHelper.delstout(con,  "25", detailid);
              if ("53".equals(sourcetable)) {
                 updateBack(con, userinfo, detailid, sourceid, goodsqty,true,billtypes);
              }
        }
        
    }
    /**
     * These strings name the save and delete commands to the SmartBRProcessor superclass.
     */
    protected String getSmartSaveCommand() {
        return "PD:产品入库单保存处理";
    }
    protected String getSmartDeleteDetailCommand() {
        return "PD:产品入库单删除处理";
    }
    protected String getSmartDeleteMasterCommand() {
      return "PD:产品入库单总单删除处理";
    }

   /**
    * Answers true to the superclass's lot-check query.
    */
   protected boolean ischecklot() {
     return true;
   }
}
