/*
 * Adds document-specific hooks to a master/detail save processor for a document whose master rows
 * live in T_ST_LS (key lsid) and whose detail rows live in T_ST_LS_DTL. Before a save it refuses a
 * closed accounting period, removes stock-outs of detail rows with status 2, checks available
 * stock for every row, and validates lot and batch fields against goods settings. After the save
 * it reloads the master's detail rows and generates a type "10" stock-out for each. The delete
 * hooks lock the master row within the current account set and refuse a closed period; deleting a
 * detail also removes its stock-out.
 */
package com.callebex.tfn.stserver.lsserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartMDSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;
import com.callebex.tfn.baseserver.tfnhelperserver.GoodsService;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.stserver.stservice.StService;

import java.sql.Connection;

public class StLsProcess extends SmartMDSaveProcessor {
    public StLsProcess() {

    }

    /**
     * Returns one of the three command strings the base class gets through these overrides; the
     * other two cover detail and master deletion.
     */
    protected String getSmartSaveCommand() {

        return "ST:报损单保存";
    }

    protected String getSmartDeleteDetailCommand() {
        return "ST:报损单删除细单";
    }

    protected String getSmartDeleteMasterCommand() {
        return "ST:报损单删除总单";
    }

    protected void onSaveAfter(Connection con, TUserinfo userinfo,
                      ClientRequest req, ServerResponse resp,
                      DBTableModel masterdbmodel, DBTableModel detaildbmodel,
                      String masterid, ParamCommand pc) throws Exception {
///////////////////////////////////////////////一. 生成对应的出库单(及对应的库存数据)////////////////////////////////////////////////////////////////////////////////////////////////////////
        super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
        // 1.1. 根据 masterid 找到所有的细单数据，依次生成对应的出库单.
        SqlSelect select = new SqlSelect();
        select.table("T_ST_LS_DTL");
        select.addSelectcolumn("*");
        select.where("lsid",masterid);
        // The detail model passed in is replaced by a fresh query, so the loop covers every stored
        // detail of this master, not only the rows sent with this request.
        detaildbmodel = SqlExecHelper.doSelect(con, select);

        //1.2. 根据细单表中的每行的lsdtlid生成每个细单行对应的“出库单（同时生成库存）”。
        for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
            String lsdtlid = detaildbmodel.getItemValue(i, "lsdtlid");
            // A null id fails the first test and is caught by the second. The exception stops the
            // loop, but rows earlier in the loop have already had their stock-out generated on
            // this connection.
            if ("".equals(lsdtlid) || lsdtlid == null) {
                throw new Exception("生成出库单失败···细单中有id为空的列");
            }
            // 开始生成出库单了. 出库单类型为10。
            StioDbHelper.genStout(con, "10", lsdtlid, userinfo);
        }
     }




////////////////////////////////////////////////////////二. 报损单保存前的数据检查/////////////////////////

    protected void onSaveBefore(Connection con, TUserinfo userinfo,
                           ClientRequest req, ServerResponse resp,
                           DBTableModel masterdbmodel, DBTableModel detaildbmodel,
                           ParamCommand pc) throws Exception {

        //11111.首先调用基类的 onSaveBefore 方法.
        super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
        //22222. 检查业务期间是否已经结账
        String accyear = masterdbmodel.getItemValue(0, "accyear");
        // Period values come from master row 0 only, so the save expects a single master row.
        String accmonth = masterdbmodel.getItemValue(0, "accmonth");
        boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid());

        // A closed period aborts before any stock-out is deleted or any quantity is checked.
        if (ischeckout) {
            throw new Exception("业务期间" + accyear + "年" + accmonth + "月已经结账，不能保存数据");
        }

        if (detaildbmodel.getRowCount() > 0) {
            // One store, taken from the master, is used for the stock check of every detail row.
            String storeid = masterdbmodel.getItemValue(0, "storeid");

        ///////////////// 33333.对状态为删除的细单行，先删除其对应的出库数据////////////////////////////////////
            for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
                String lsdtlid = detaildbmodel.getItemValue(i, "lsdtlid");

                int status = detaildbmodel.getdbStatus(i);
                // Deletions run in their own pass before the quantity loop, so every stock-out
                // removal happens before the first stock query.
                if (status==2) {
                     StioDbHelper.delstout(con,"10",lsdtlid);
                }
            }
        ///////////////// 44444.再逐行检查可用库存是否足够////////////////////////////////////
             for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
                 // Every row is checked, including rows with status 2. The temporary key is passed
                 // only to number the row in the error message.
                 checkQty(con, userinfo, detaildbmodel, storeid, i, detaildbmodel.getTmppkid(i));
             }
        }

        ///////////////// 55555. 判断批号和批次///////////////////////////////////
        checklot(con, userinfo, detaildbmodel);
        // Both checks also run when there are no detail rows, and each returns at once on a row
        // count of zero.
        checkbatch(con, userinfo, detaildbmodel);

    }

    //checkQty:返回值无。判断当前行的数量加上其他相同货品行的合并数量，在现有库存中是否满足。
    private void checkQty(Connection con, TUserinfo userinfo, DBTableModel detaildbmodel,
                              String storeid, int i, String orgrow) throws Exception {
        String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
        String goodsid = detaildbmodel.getItemValue(i, "goodsid");
        String goodsauxcode = detaildbmodel.getItemValue(i, "goodsauxcode");
        String batchid = detaildbmodel.getItemValue(i, "batchid");
        String lotid = detaildbmodel.getItemValue(i, "lotid");
        String posid = detaildbmodel.getItemValue(i, "posid");
        
        // This row's own quantity is not in this value; it is added on the next lines, so the
        // stock is tested against the combined demand of all matching rows.
        String otherqty = StService.getMergerQty(detaildbmodel, i, goodsid, goodsauxcode, batchid, lotid, posid);
        // Stock totals are read for the same goods, aux code, batch, lot and position, within the
        // master's store, document type "10" and the user's account set.
        DBTableModel dm = StioDbHelper.queryStqtysum(con, "10", storeid, goodsid, goodsauxcode, batchid, lotid, posid, userinfo.getAccountsetid());
        // Six decimal places are kept. For example, goodsqty "3" plus otherqty "2.5" gives 5.5.
        String allqty = DecimalHelper.add(goodsqty, otherqty, 6);
        boolean flag = StioDbHelper.checkqty(allqty, dm, true);
        String goodsname = detaildbmodel.getItemValue(i, "goodsname");
        if (!flag) {
            // The key is shown one-based; for example, a tmppkid of "4" is reported as row 5.
            throw new Exception("第" + DecimalHelper.add(orgrow, "1", 0) +
                                "行货品" + goodsname + "的可用库存不足!");
        }
    }


    protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc) throws Exception {
            super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
            //1.取参数
            ParamCommand pcd = (ParamCommand) req.commandAt(1);
            String masterpkcolname = "lsid";
            String masterpkid = pcd.getValue("masterpkid");
            String mastertable = "T_ST_LS";

            //2.按当前帐套查询总单并加锁
            SqlSelect se = new SqlSelect();
            se.table(mastertable);
            se.where(masterpkcolname, masterpkid);
            se.addSelectcolumn("*");
            se.where("accountsetid", userinfo.getAccountsetid());
            // FOR UPDATE holds the master row locked until the transaction ends, so no other
            // session can change it while the detail is removed.
            se.setForupdate(true);
            DBTableModel dm = SqlExecHelper.doSelect(con, se);

            //3.判断该总单是否存在.
            if ( (dm == null) || (dm.getRowCount() == 0)) {
                throw new Exception("找不到" + masterpkid + "对应的总单");
            }
            //4.判断单据的期间是结账否？
            String accyear = dm.getItemValue(0, "accyear");
            String accmonth = dm.getItemValue(0, "accmonth");
            boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid());
            if (ischeckout) {
                throw new Exception("总单业务期间" + accyear + "年" + accmonth + "月已经结账，不能删除明细");
            }
            //5.删除当前细单对应的出库单
            if (new String(detailid+"").equals("")){
                throw new Exception("删除出库单失败···细单中有id为空的列");
            }
            // The stock-out is removed here, before the base class deletes the detail row.
            StioDbHelper.delstout(con, "10", detailid);
    }


    protected void onDeleteMasterBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String masterpkid, ParamCommand pc) throws Exception {
               super.onDeleteMasterBefore(con, userinfo, req, resp, masterpkid, pc);

            //1.取参数。
           String masterpkcolname = "lsid";
           String mastertable = "T_ST_LS";

           //2.按当前帐套查询总单并加锁
           SqlSelect se = new SqlSelect();
           se.table(mastertable);
           se.where(masterpkcolname, masterpkid);
           se.addSelectcolumn("*");
           se.where("accountsetid", userinfo.getAccountsetid());
           // The lock and period check mirror the detail delete, but this hook removes no
           // stock-outs itself.
           se.setForupdate(true);
           DBTableModel dm = SqlExecHelper.doSelect(con, se);
           //3.判断该总单是否存在.
           if ( (dm == null) || (dm.getRowCount() == 0)) {
               throw new Exception("找不到" + masterpkid + "对应的总单");
           }
           //4.判断单据的期间是结账。
           String accyear = dm.getItemValue(0, "accyear");
           String accmonth = dm.getItemValue(0, "accmonth");
           boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid());
           if (ischeckout) {
               throw new Exception("单据业务期间" + accyear + "年" + accmonth + "月已经结账，不能删除单据");
           }
    }

    /**
     * 判断批次.
     * @param con Connection
     * @param userinfo TUserinfo
     * @param detaildbmodel DBTableModel
     * @throws Exception
     */
    protected void checkbatch(Connection con,TUserinfo userinfo,DBTableModel detaildbmodel) throws Exception {
        int count = detaildbmodel.getRowCount();
        // An empty detail set needs no check.
        if (count <= 0) {
            return;
        }
        String goodsid = "";
        String batchid = "";
        String isbatch = "";
        String goodsname = "";
        // Overriding getGoodsColname to return "" turns the whole batch check off.
        if(getGoodsColname().equals("")){
            return;
        }
        for(int i=0;i<count;i++){
            goodsid = detaildbmodel.getItemValue(i,getGoodsColname());
            // Each row costs two goods lookups, one for the flag and one for the name used in the
            // message.
            isbatch = GoodsService.getGoodsColValue(con,goodsid,"isbatch");
            goodsname = GoodsService.getGoodsColValue(con,goodsid,"goodsname");
            // An empty batch column name skips only the batch comparison; the goods lookups still
            // run.
            if(getBatchColname().length() > 0){
                batchid = detaildbmodel.getItemValue(i,getBatchColname());
                // Only "1" requires a batch. Any other flag value, including an empty or missing
                // one, requires the batch to be empty. For example, isbatch "0" with batchid "B1"
                // fails.
                if("1".equals(isbatch)){
                    if(batchid == null || batchid.length() == 0){
                        throw new Exception("货品:"+goodsname+"的属性为指定批次，批次不能为空");
                    }
                } else {
                    if(batchid != null && batchid.length() > 0){
                        throw new Exception("货品:"+goodsname+"的属性为不指定批次，请清空批次");
                    }
                }
            }
        }
    }

    protected String getLotColname() {
        return "lotid";
    }

    /**
     * checkbatch reads the goods and batch columns through these getters, so a subclass can point
     * it at other column names.
     */
    protected String getGoodsColname() {
        return "goodsid";
    }

    protected String getBatchColname() {
        return "batchid";
    }

    /**
     * 判断批号.
     * @param con Connection
     * @param userinfo TUserinfo
     * @param detaildbmodel DBTableModel
     * @throws Exception
     */
    protected void checklot(Connection con,TUserinfo userinfo,DBTableModel detaildbmodel) throws Exception {
        int count = detaildbmodel.getRowCount();
        if (count <= 0) {
            return;
        }
        String goodsid = "";
        String lotid = "";
        String islot = "";
        String goodsname = "";
        // Unlike checkbatch, this check reads the fixed columns "goodsid" and "lotid".
        for(int i=0;i<count;i++){
            goodsid = detaildbmodel.getItemValue(i,"goodsid");
            islot = GoodsService.getGoodsColValue(con,goodsid,"islot");
            goodsname = GoodsService.getGoodsColValue(con,goodsid,"goodsname");
            lotid = detaildbmodel.getItemValue(i,"lotid");
            // The same rule as for batches applies: flag "1" requires a lot id, and any other
            // value requires it to be empty. For example, islot "1" with an empty lotid fails.
            if("1".equals(islot)){
                if(lotid == null || lotid.length() == 0){
                    throw new Exception("货品:"+goodsname+"的属性为指定批号，批号不能为空");
                }
            } else {
                if(lotid != null && lotid.length() > 0){
                    throw new Exception("货品:"+goodsname+"的属性为不指定批号，请清空批号");
                }
            }
        }
    }


}
