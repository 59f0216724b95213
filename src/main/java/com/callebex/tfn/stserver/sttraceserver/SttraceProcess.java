/*
 * Save and delete processor for inter-warehouse transfer documents. Before save, each detail row's
 * quantity is checked against available stock in the master's source store, first alone and then
 * together with earlier matching rows. After save, the stored detail rows are re-read, and each
 * gets a generated stock-out record ("7"), a batch id and a stock-in record ("8"). Deleting a
 * detail removes both records. The getSmart methods supply the command names this processor
 * answers.
 */
package com.callebex.tfn.stserver.sttraceserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBRProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.NpbusiCreateBatchHlp;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;

import java.sql.Connection;

public class SttraceProcess extends SmartBRProcessor {

    @Override
    protected void onSaveAfter(Connection con, TUserinfo userinfo, ClientRequest req,
                               ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, String masterid,
                               ParamCommand pc) throws Exception {
        // The base save runs first, so the detail rows are already stored when they are re-read
        // below.
        super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
        SqlSelect select = new SqlSelect();
        select.table("T_ST_TRAC_DTL");
        select.addSelectcolumn("*");
        select.where("tracid", masterid);
        // The passed-in model is replaced by the rows stored under masterid, so the loop uses
        // database values such as tracdtlid rather than what the client sent.
        detaildbmodel = SqlExecHelper.doSelect(con, select);

        for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
            String tracdtlid = detaildbmodel.getItemValue(i, "tracdtlid");
            // Rows with an empty or null tracdtlid are skipped, since every generator call below
            // is keyed on that id.
            if (!"".equals(tracdtlid) && tracdtlid != null) {
                // For each row the order is stock-out, then batch id creation for the "7" side,
                // then stock-in.
                StioDbHelper.genStout(con, "7", tracdtlid, userinfo);
                NpbusiCreateBatchHlp.createBatchID(con,userinfo,userinfo.getOperatorid(),"7",tracdtlid);
                StioDbHelper.genStin(con, "8", tracdtlid, userinfo);
            }
        }
    }

    @Override
    protected void onSaveBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
                                DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand pc) throws Exception {

        super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);

        if (detaildbmodel.getRowCount() > 0) {

            // Every row is checked against the single source store taken from the first master
            // row's fromstoreid.
            String storeid = masterdbmodel.getItemValue(0, "fromstoreid");
            //检查各行货品的可用库存
            for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
                String tracdtlid = detaildbmodel.getItemValue(i, "tracdtlid");
                int status = detaildbmodel.getdbStatus(i);
                if (status == 2) {
                    // Rows with dbStatus 2 have their existing "7" stock-out record deleted before
                    // this row's stock is queried.
                    StioDbHelper.delstout(con, "7", tracdtlid);
                }
                DBTableModel dm = StioDbHelper.queryStqtysum(con, "7", storeid, detaildbmodel.getItemValue(i, "goodsid"),
                        detaildbmodel.getItemValue(i, "goodsauxcode"), detaildbmodel.getItemValue(i, "batchid"), detaildbmodel.getItemValue(i, "lotid"),
                        detaildbmodel.getItemValue(i, "fromposid"), userinfo.getAccountsetid());
                // This first pass checks only each row's own goodsqty, and a failure here gives a
                // message without the row number or goods name.
                boolean flag = StioDbHelper.checkqty(detaildbmodel.getItemValue(i, "goodsqty"), dm, true);
                if (!flag) {
                    throw new Exception("货品的可用库存不足!");
                }
            }


            //检查可用库存
            for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
                //需该单据中相同货品所有数量合并
                checkQty(con, userinfo, detaildbmodel, storeid, i, detaildbmodel.getTmppkid(i));
            }
        }
    }

    /**
     * Checks row i's quantity plus all earlier rows with the same goods, aux code, batch, lot and
     * source position, so splitting one item over several lines cannot exceed the available
     * amount. Example: if row 0 has 4 and row 2 has 3 of the same item, row 2 is checked as 7.
     */
    private void checkQty(Connection con, TUserinfo userinfo, DBTableModel detaildbmodel, String storeid, int i, String orgrow) throws Exception {
        String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
        String goodsid = detaildbmodel.getItemValue(i, "goodsid");
        String goodsauxcode = detaildbmodel.getItemValue(i, "goodsauxcode");
        String batchid = detaildbmodel.getItemValue(i, "batchid");
        String lotid = detaildbmodel.getItemValue(i, "lotid");
        String posid = detaildbmodel.getItemValue(i, "fromposid");
        String otherqty = getMergerQty(detaildbmodel, i, goodsid, goodsauxcode, batchid, lotid, posid);
        DBTableModel dm = StioDbHelper.queryStqtysum(con, "7", storeid, goodsid, goodsauxcode, batchid, lotid, posid,
                userinfo.getAccountsetid());
        // allqty is this row's goodsqty plus otherqty, where otherqty is "" when no earlier row
        // matches.
        String allqty = DecimalHelper.add(goodsqty, otherqty, 6);
        boolean flag = StioDbHelper.checkqty(allqty, dm, true);
        String goodsname = detaildbmodel.getItemValue(i, "goodsname");
        if (!flag) {
            // orgrow comes from getTmppkid(i) and is shown as a row number by adding 1 at scale 0;
            // for example, "2" is shown as "3".
            throw new Exception("第" + DecimalHelper.add(orgrow, "1", 0) + "行货品" + goodsname + "的可用库存不足!");
        }
    }

    @Override
    protected void onDeleteDetailAfter(Connection con, TUserinfo userinfo,
                                       ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc)
            throws Exception {
        super.onDeleteDetailAfter(con, userinfo, req, resp, detailid, pc);
        // Both the "7" stock-out and "8" stock-in records for the deleted detail are removed,
        // undoing what onSaveAfter generated.
        if (!String.valueOf(detailid).equals("")) {
            StioDbHelper.delstout(con, "7", detailid);
            StioDbHelper.delstin(con, "8", detailid);
        }
    }

    protected String getSmartSaveCommand() {

        return "ST:库间调拨单保存";
    }

    protected String getSmartDeleteDetailCommand() {

        return "ST:库间调拨单删除明细";
    }

    protected String getSmartDeleteMasterCommand() {

        return "ST:库间调拨库单删除单据";
    }

    protected boolean ischecklot() {

        return true;
    }

    protected boolean ischeckbatch() {

        return true;
    }

    /**
     * 合并行相同货品批次效期数量
     *
     * @param dm
     * @param row
     * @param goodsid
     * @param goodsauxcode
     * @param batchid
     * @param lotid
     * @param posid
     * @return
     * @throws Exception
     */
    private String getMergerQty(DBTableModel dm, int row, String goodsid,
                                String goodsauxcode, String batchid, String lotid, String posid) throws Exception {
        // Matches like StService.getMergerQty, except that the position key is compared against
        // "fromposid". A null key matches any value, only rows before row are summed, and the
        // result is "" when none match.
        String tmpqty = "";

        for (int brow = 0; brow < row; brow++) {
            String gid = dm.getItemValue(brow, "goodsid");
            if (gid.equals(goodsid)) {
                if (goodsauxcode != null) {
                    String aux = dm.getItemValue(brow, "goodsauxcode");

                    if (!aux.equals(goodsauxcode)) {
                        continue;
                    }
                }

                if (posid != null) {
                    String pid = dm.getItemValue(brow, "fromposid");
                    if (!pid.equals(posid)) {
                        continue;
                    }
                }

                if (lotid != null) {
                    String lid = dm.getItemValue(brow, "lotid");
                    if (!lid.equals(lotid)) {
                        continue;
                    }
                }

                if (batchid != null) {
                    String bid = dm.getItemValue(brow, "batchid");
                    if (!bid.equals(batchid)) {
                        continue;
                    }
                }


                String gqty = dm.getItemValue(brow, "goodsqty");

                tmpqty = DecimalHelper.add(gqty, tmpqty, 6);
            }
        }
        return tmpqty;
    }
}
