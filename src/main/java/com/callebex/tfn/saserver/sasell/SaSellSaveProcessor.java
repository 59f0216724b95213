/*
 * Saves sales delivery bills and sales returns, told apart by the master column billtypes: "1" is
 * a sale and "2" is a return. Before the save, onSaveBefore checks sale rows for available stock
 * and against the quantity left on their source contract line. For returns it checks each linked
 * row against the quantity still returnable on its source sell line, then makes the quantity and
 * money columns negative. After the save, onSaveAfter re-reads the stored rows, creates stock-out
 * or stock-in records, and rewrites the link tables and the totals or status on the source lines.
 * Deleting a detail row stores that row's data in the ParamCommand in onDeleteDetailBefore, so
 * that onDeleteDetailAfter can undo its stock and link records and recompute the bill totals.
 */
package com.callebex.tfn.saserver.sasell;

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
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.UnitService;
import com.callebex.tfn.saserver.saservice.SaService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

/**
 * <p>Title:销售发货保存处理 </p>
 * <p>Description: 保存销售发货</p>
 */
public class SaSellSaveProcessor extends SmartBRProcessor {
    /**
     * Answers true to the base processor's batch-check query; ischecklot below does the same for
     * lots.
     */
    protected boolean ischeckbatch(){
        return true;
    }
    
    protected boolean ischecklot(){
        return true;
    }

    protected void onSaveBefore(Connection con, TUserinfo userinfo,
            ClientRequest req, ServerResponse resp,
            DBTableModel masterdbmodel, DBTableModel detaildbmodel,
            ParamCommand pc) throws Exception {
        // The base processor's checks run before the sale or return checks in this method.
        super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel,
                pc);

        // The bill type is read from master row 0 only; a null value would throw a
        // NullPointerException at equals, and any value other than "1" or "2" skips both checks.
        String billtypes = masterdbmodel.getItemValue(0,"billtypes");
        if(billtypes.equals("1")) {
            checkSell(con,userinfo,detaildbmodel,pc,billtypes);
        }else if(billtypes.equals("2")) {//sales return
            checkSellBack(con,userinfo,detaildbmodel,masterdbmodel,pc,billtypes);
        }
    }
    
    //sales return: checks the returnable quantity and turns quantity and money columns negative
    private void checkSellBack(Connection con, TUserinfo userinfo,
            DBTableModel detaildbmodel,DBTableModel masterdbmodel, ParamCommand pc, String billtypes) throws Exception {
        String sourceid;
        String selldtlid;
        String goodsqty;
        String goodsuseunitid;
        String orequalrate;
        String goodsuseunit;
        String html;
        String remqty;
        // The row count is taken once; the loops below change cell values but do not add or remove
        // rows.
        int count = detaildbmodel.getRowCount();
        //! 将主单金额字段取负数
        String[] mcols = {"total","curtotal"};
        String[] dqtycols = {"goodsqty", "goodsuseqty", "ordersqty"};
        String[] dmoneycols = {"money", "costmoney", "ordermoney", "curordermoney", "curmoney", "taxmoney", "curtaxmoney"};

        asTyped(masterdbmodel, detaildbmodel, dqtycols, dmoneycols);
        int mcount = masterdbmodel.getRowCount();
        // Master totals are negated to 2 decimals, so a total of 150.50 becomes -150.50; each
        // row's db status is read before the writes and set back after them, so negating leaves
        // the status as it was.
        for (int i = 0; i < mcount; i++) {
            int status = masterdbmodel.getdbStatus(i);
            for(int j=0;j<mcols.length;j++) {
                masterdbmodel.setItemValue(i,mcols[j],DecimalHelper.multi(masterdbmodel.getItemValue(i,mcols[j]),"-1",2));
            }
            masterdbmodel.setdbStatus(i, status);
        }
        
        for (int i = 0; i < count; i++) {
            String goodsname = detaildbmodel.getItemValue(i, "goodsname");
            String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
            // Only rows linked to a sell line (sourcetable "23") are checked against a returnable
            // quantity; every row is negated below, whether linked or not.
            if(sourcetable!=null &&sourcetable.equals("23")) {
                sourceid = detaildbmodel.getItemValue(i, "sourceid");
                selldtlid = detaildbmodel.getItemValue(i,"selldtlid");
                goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
                goodsuseunitid = detaildbmodel.getItemValue(i, "goodsuseunitid");
                orequalrate = UnitService.getConverrate(con, userinfo.getAccountsetid(), goodsuseunitid);
                goodsuseunit = detaildbmodel.getItemValue(i, "goodsuseunit");
                // Returnable quantity is the source sell line's quantity minus the returns already
                // linked to it, leaving out this row's own earlier link; sold 10 with 3 returned
                // elsewhere gives 7, so a return of 8 is rejected.
                remqty = DecimalHelper.sub(getSourceQty(con, sourceid,billtypes), getTickQty(con, sourceid, selldtlid,billtypes), 6);
                // The comparison runs before the row is negated, so goodsqty still holds the
                // positive quantity entered on the bill.
                if (DecimalHelper.comparaDecimal(goodsqty, remqty) > 0) {
                    // The message shows the remainder in the row's use unit by dividing by the
                    // conversion rate; a remainder of 24 with rate 12 shows as 2.
                    html = "货品：" + goodsname + "的本次退货数量超出发货单的可退货数量,发货单的可退货数量为:" + DecimalHelper.divide(remqty, orequalrate, 6) + goodsuseunit;
                    throw new Exception(html);
                }
            }
            //处理从表负数
            int status = detaildbmodel.getdbStatus(i);
            // Quantity columns are negated to 6 decimals and money columns to 2, and the saved db
            // status is restored afterwards as in the master loop.
            for(int j=0;j<dqtycols.length;j++) {
                detaildbmodel.setItemValue(i,dqtycols[j],DecimalHelper.multi(detaildbmodel.getItemValue(i,dqtycols[j]),"-1",6));
            }
            for(int j=0;j<dmoneycols.length;j++) {
                detaildbmodel.setItemValue(i,dmoneycols[j],DecimalHelper.multi(detaildbmodel.getItemValue(i,dmoneycols[j]),"-1",2));
            }
            detaildbmodel.setdbStatus(i, status);

        }
    }

    /**
     * 删除修改行的出库记录，检查库存，并检查本次下单数量是否超出合同的可下单数量，超出时抛出异常
     * @param con
     * @param userinfo
     * @param detaildbmodel
     * @param pc 
     * @param billtypes 
     * @throws Exception
     */
    private void checkSell(Connection con, TUserinfo userinfo,
            DBTableModel detaildbmodel, ParamCommand pc, String billtypes) throws Exception {
        String sourceid;
        String selldtlid;
        String goodsqty;
        String goodsuseunitid;
        String orequalrate;
        String goodsuseunit;
        String html;
        String remqty;
        int count = detaildbmodel.getRowCount();
        // For every row whose db status is 2, its type "3" stock-out records are deleted; this
        // whole pass finishes before any stock check runs.
        for (int i = 0; i < count; i++) {
            selldtlid = detaildbmodel.getItemValue(i, "selldtlid");
            int status = detaildbmodel.getdbStatus(i);
            if (status == 2) {
                StioDbHelper.delstout(con,"3",selldtlid);
            }
        }
        for(int i=0;i<count;i++) {
            // The temporary key from getTmppkid is passed so that checkSt can name the failing row
            // in its error message.
            checkSt(con,userinfo,detaildbmodel,i, detaildbmodel.getTmppkid(i));
        }

        for(int i=0;i<count;i++) {
            String goodsname = detaildbmodel.getItemValue(i, "goodsname");
            selldtlid = detaildbmodel.getItemValue(i,"selldtlid");
            String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
            // Only rows sourced from a contract line (sourcetable "22") are limited by the
            // contract's remaining quantity.
            if(sourcetable!=null &&sourcetable.equals("22")) {
                sourceid = detaildbmodel.getItemValue(i, "sourceid");
                goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
                goodsuseunitid = detaildbmodel.getItemValue(i, "goodsuseunitid");
                orequalrate = UnitService.getConverrate(con, userinfo.getAccountsetid(), goodsuseunitid);
                goodsuseunit = detaildbmodel.getItemValue(i, "goodsuseunit");
                // Remaining quantity is the contract line's quantity minus what other sell rows
                // have already linked to it; contract 100 with 60 linked elsewhere leaves 40, and
                // the first row over it throws.
                remqty = DecimalHelper.sub(getSourceQty(con, sourceid, billtypes),getTickQty(con, sourceid, selldtlid, billtypes), 6);
                if (DecimalHelper.comparaDecimal(goodsqty, remqty) > 0) {
                    html = "货品：" + goodsname + "的本次下单数量超出计划的可下单数量,计划的可下单数量为:" + DecimalHelper.divide(remqty, orequalrate, 6) + goodsuseunit;
                    throw new Exception(html);
                }
            }
        }
    }

    /**
     * 检查该行货品的可用库存是否足够
     * @param con
     * @param userinfo
     * @param detaildbmodel
     * @param i
     * @param orgrow
     * @throws Exception 
     */
    private void checkSt(Connection con, TUserinfo userinfo, DBTableModel detaildbmodel, int i, String orgrow) throws Exception {
        String param, goodsqty, storeid, goodsid, goodsauxcode;
        String batchid, lotid, posid, otherqty, allqty;
        boolean flag;

        // Parameter SA.01 is read again for each row; the value "1" allows selling on negative
        // stock.
        param = SysparamHelper.getParamValue(con, "SA.01", userinfo.getAccountsetid());
        goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
        storeid = detaildbmodel.getItemValue(i, "storeid");
        goodsid = detaildbmodel.getItemValue(i, "goodsid");
        goodsauxcode = detaildbmodel.getItemValue(i, "goodsauxcode");
        batchid = detaildbmodel.getItemValue(i, "batchid");
        lotid = detaildbmodel.getItemValue(i, "lotid");
        posid = detaildbmodel.getItemValue(i, "posid");
        // otherqty adds the quantity of other rows merged with this one on the same goods, aux
        // code, store, batch, lot and position, so shared stock is not counted twice.
        otherqty = SaService.getMergerQty(detaildbmodel, i, goodsid, goodsauxcode, storeid, batchid, lotid, posid);
        DBTableModel dm = StioDbHelper.queryStqtysum(con, "3", storeid, goodsid, goodsauxcode, batchid, lotid, posid, userinfo.getAccountsetid());
        // Example: this row asks for 5 and a merged row for 3, so 8 is checked against the type
        // "3" stock sum returned in dm.
        allqty = DecimalHelper.add(goodsqty, otherqty, 6);//如果有合并行的时候，要进行加和
        flag = StioDbHelper.checkqty(allqty, dm, true);
        String goodsname = detaildbmodel.getItemValue(i, "goodsname");
        
        // When negative stock is allowed, a failing row is flagged with neginvsellflag "1" and
        // saved anyway; otherwise the save stops, and the row shown is orgrow plus one, so key "0"
        // is reported as row 1.
        if ("1".equals(param)) { //允许负库存销售
            if (!flag)
                detaildbmodel.setItemValue(i,"neginvsellflag","1");
        } else {
        if (!flag)
            throw new Exception("第" + DecimalHelper.add(orgrow,"1",0) + "行货品" + goodsname + "的可用库存不足!");
        }   
    }

    /**
     * 根据业务类型返回源类型的数量合计
     * 
     * @param con
     * @param sourceid
     * @param billtypes
     * @return
     * @throws Exception 
     */
    private String getSourceQty(Connection con, String sourceid,String billtypes) throws Exception {
        DBTableModel dm = null;
        String goodsqty = "";
        // Sales read the contract line's quantity by condtlid, and returns read the source sell
        // line's quantity by selldtlid; any other bill type returns an empty string.
        if(billtypes.equals("1")) {//查出合同数量
            SqlSelect sc = new SqlSelect();
            sc = new SqlSelect("t_sa_con_dtl");
            sc.addSelectcolumn("goodsqty");
            sc.where.addSubcond(new SqlWheresubcond("condtlid", "=", sourceid, 0));
            dm = SqlExecHelper.doSelectOne(con, sc);
            goodsqty = dm.getItemValue(0, "goodsqty");
        }
        else if(billtypes.equals("2")) {//查出销售单数量
            SqlSelect sc = new SqlSelect();
            sc = new SqlSelect("t_sa_sell_dtl");
            sc.addSelectcolumn("goodsqty");
            sc.where.addSubcond(new SqlWheresubcond("selldtlid", "=", sourceid, 0));
            dm = SqlExecHelper.doSelectOne(con, sc);
            goodsqty = dm.getItemValue(0, "goodsqty");
        }
        return goodsqty;
    }

  /**
   * 根据业务类型查询关联单据的合计量
   * 
   * @param con
   * @param sourceid
   * @param selldtlid
   * @param billtypes
   * @return
   * @throws Exception 
   */
    private String getTickQty(Connection con, String sourceid, String selldtlid,String billtypes) throws Exception {
        DBTableModel dm = null;
        String hastickqty = "";
        if(billtypes.equals("1")) {//查出关联关系数量表的合计
            SqlSelect sc = new SqlSelect("t_sa_sell_to_con");
            // Sums the quantities already linked to the contract line, with nvl turning null into
            // 0; a non-empty selldtlid leaves out that row's own link, so re-saving a row does not
            // count its earlier quantity.
            sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
            sc.where.addSubcond(new SqlWheresubcond("condtlid", "=", sourceid, 0));
            if (selldtlid != null && selldtlid.length() > 0)
                sc.where.addSubcond(new SqlWheresubcond("selldtlid", "<>", selldtlid, 0));
            dm = SqlExecHelper.doSelectOne(con, sc);
            hastickqty = dm.getItemValue(0, "goodsqty");
        }
        else if(billtypes.equals("2")) {
            // Returns sum t_sa_sell_to_sell by source sell line and, when selldtlid is given,
            // leave out the link whose target is that return line.
            SqlSelect sc = new SqlSelect("t_sa_sell_to_sell");
            sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
            sc.where.addSubcond(new SqlWheresubcond("SSelldtlid", "=", sourceid, 0));
            if (selldtlid != null && selldtlid.length() > 0)
                sc.where.addSubcond(new SqlWheresubcond("TSelldtlid", "<>", selldtlid, 0));
            dm = SqlExecHelper.doSelectOne(con, sc);
            hastickqty = dm.getItemValue(0, "goodsqty");
        }
        return hastickqty;
    }

    /**
     * Returns the command label for the save operation; the two other Command methods give the
     * labels for deleting a detail row and deleting the whole bill.
     */
    protected String getSmartSaveCommand() {
        return "SA:销售发货保存处理";
    }


    protected String getSmartDeleteDetailCommand() {
        return "SA:销售发货删除处理";
    }


    protected void onSaveAfter(
            Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
            DBTableModel masterdbmodel, DBTableModel detaildbmodel,
            String masterid, ParamCommand pc
    ) throws Exception {       
        // The base save runs first, so the rows read below are the ones it has just stored.
        super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
        
        int count;
        String selldtlid;
        String sourcetable ;
        String sourceid;
        String goodsqty;
        String billtypes = masterdbmodel.getItemValue(0,"billtypes");
        // The detail model is replaced with the stored rows from t_sa_sell_dtl_v for this bill, so
        // the loops work on saved values (already negative for returns) rather than on the
        // client's model.
        SqlSelect select =new SqlSelect();
        select.table("t_sa_sell_dtl_v");
        select.addSelectcolumn("*");
        select.where("sellid", masterid);
        detaildbmodel = SqlExecHelper.doSelect(con, select);
        count = detaildbmodel.getRowCount();
        //sell
        if(billtypes.equals("1")) {            
            SysparamHelper.getParamValue(con,"SA.01",userinfo.getAccountsetid());
            for(int i=0;i<count;i++) {
                sourcetable = detaildbmodel.getItemValue(i,"sourcetable");
                selldtlid = detaildbmodel.getItemValue(i,"selldtlid");
                goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
                // Each sale row gets type "3" stock-out records, whether or not it has a source.
                StioDbHelper.genStout(con,"3",selldtlid,userinfo);
                // Concatenating with "" turns a null sourcetable into "null", so equals cannot
                // throw here.
                if(("" + sourcetable).equals("22")) {
                    sourceid = detaildbmodel.getItemValue(i, "sourceid");                    
                    updateSellOrders(con,userinfo,selldtlid, sourceid,goodsqty,false,billtypes);
                }
            }
            // Runs only after every row is saved and flagged, because it counts flagged and
            // unflagged rows across the whole bill.
            checkNeginvsell(con,masterid);
            
        }else if (billtypes.equals("2")) { //sell back
            for(int i=0;i<count;i++) {
                sourcetable = detaildbmodel.getItemValue(i,"sourcetable");
                selldtlid = detaildbmodel.getItemValue(i,"selldtlid");
                goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
                // Each return row gets type "4" stock-in records.
                StioDbHelper.genStin(con, "4", selldtlid, userinfo);
                if(("" + sourcetable).equals("23")) {
                    sourceid = detaildbmodel.getItemValue(i,"sourceid");
                    // The stored return quantity is negative, so it is negated back before
                    // linking; -5 becomes 5, which keeps the link sums comparable with the
                    // positive sell quantity.
                    updateBackOrders(con,userinfo,selldtlid,sourceid, DecimalHelper.multi(goodsqty, "-1", 6),false,billtypes);
                }
            }
        }
        
    }

    /**
     * 如果该单据有负库存销售，那么将单据的负库存销售标识为‘1’；负库存销售与普通明细混在一张单据中时抛出异常
     * @param con 
     * @param masterid 
     * @throws Exception
     */
    private void checkNeginvsell(Connection con, String masterid) throws Exception {
        SqlSelect select = new SqlSelect();
        select.table("t_sa_sell_dtl");
        select.addSelectcolumn("*");
        select.where("sellid", masterid);
        // nvl makes rows with no flag count as "0"; the second query counts those unflagged rows
        // for the same bill.
        select.where("nvl(neginvsellflag,0)", "=", "1", 1);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        
        int count1 = dm.getRowCount();
         select = new SqlSelect();
        select.table("t_sa_sell_dtl");
        select.addSelectcolumn("*");
        select.where("sellid", masterid);
        select.where("nvl(neginvsellflag,0)", "=", "0", 1);
        dm = SqlExecHelper.doSelect(con, select);
        int count2 = dm.getRowCount();
       
        // A bill that mixes flagged and unflagged rows is rejected. If only flagged rows exist,
        // nosellflag is set to "1"; if only unflagged rows exist, it is set to "0"; a bill with no
        // rows is left unchanged.
        if((count1>0&&count2>0) || (count1>0&&count2>0)) {
            throw new Exception("发货单中存在负库存销售的货品明细，请将负库存销售的货品单独拆分一张发货单");
        }
        else if(count1>0) {
            SqlUpdate update = new SqlUpdate();
            update.table("t_sa_sell");
            update.where("sellid", masterid);
            update.columnvalue("nosellflag", "1", 0);
            SqlapiFactory.getDefault().execUpdate(con, update);     
        }else if(count2>0) {
            SqlUpdate update = new SqlUpdate();
            update.table("t_sa_sell");
            update.where("sellid", masterid);
            update.columnvalue("nosellflag", "0", 0);
            SqlapiFactory.getDefault().execUpdate(con, update);     
        }
    }

    /**
     * 回写关联单据
     * 
     * @param con
     * @param userinfo
     * @param selldtlid
     * @param sourceid
     * @param goodsqty
     * @param delflag
     * @param billtypes 
     * @throws Exception 
     */
    private void updateSellOrders(Connection con, TUserinfo userinfo,String selldtlid,String sourceid,String goodsqty,boolean delflag, String billtypes) throws Exception {
        //先删除关联关系表中该selldtlid的相关记录
        SqlDelete sd = new SqlDelete();
        // The row's old link is deleted first, so re-saving replaces it instead of adding a second
        // one, and a deletion (delflag true) just removes it.
        sd.table("t_sa_sell_to_con");
        sd.where.addSubcond(new SqlWheresubcond("selldtlid", "=", selldtlid, 0));
        SqlapiFactory.getDefault().execDelete(con, sd);
        
        //insert a record
        //如果不是按删除的，那么写入关联关系数据
        if(!delflag) {
            SqlInsert si = new SqlInsert();
            si.table("t_sa_sell_to_con");
            si.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_sa_sell_to_con_seq", 3));
            si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
            si.addColumnvalue(new SqlInsertColumnvalue("selldtlid", selldtlid, 0));
            si.addColumnvalue(new SqlInsertColumnvalue("condtlid", sourceid, 0));
            si.addColumnvalue(new SqlInsertColumnvalue("goodsqty", goodsqty, 0));
            SqlapiFactory.getDefault().execInsert(con, si);
        }
        //修改合同明细订单数量
        //计算该合同明细的关联数量        
        String tickqty = getTickQty(con,sourceid,null,billtypes);
        //如果合同量等于关联量，那么合同明细为完成状态，否则为未完成状态
        String conqty = getSourceQty(con,sourceid,billtypes);
        String status="";
        // The contract line is marked done ("1") only when the linked quantity equals the contract
        // quantity exactly; contract 10 with 10 linked gives "1", and with 8 linked gives "0".
        if (DecimalHelper.comparaDecimal(conqty,tickqty) == 0) {
            status = "1";
        } else {
            status = "0";
        }
        SqlUpdate su = new SqlUpdate();
        su.table("t_sa_con_dtl");
        su.addColumnvalue(new SqlUpdateColumnvalue("status", status, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("orders", tickqty, 0));
        su.where.addSubcond(new SqlWheresubcond("condtlid", "=", sourceid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
        
        //计算所属合同的状态，只要有一个明细没有执行完毕，那么合同为部分使用，否则为已完成
        SqlSelect sc = new SqlSelect();
        sc.table("t_sa_con_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("condtlid", "=", sourceid, 0));
        DBTableModel dm = null;
        // The updated line is read back to find its contract id, so all of that contract's lines
        // can be checked.
        dm = SqlExecHelper.doSelectOne(con,sc);
        //得到conid
        String conid = dm.getItemValue(0, "conid");
        //得到相关明细表中没有执行完毕的记录
        sc = new SqlSelect("t_sa_con_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("conid", "=", conid, 0));
        // Any line of the contract still at status "0" (null counts as "0") makes the contract
        // partly used ("1"); with none left, it is complete ("2").
        sc.where.addSubcond(new SqlWheresubcond("nvl(status,0)", "=", "0", 0));
        dm = SqlExecHelper.doSelect(con,sc);
        String usestatus = "";
        if(dm!=null&&dm.getRowCount()!=0) {
            usestatus = "1";//合同使用状态为部分使用
        }else {
            usestatus = "2";//合同使用状态已完成状态
        }
        su = new SqlUpdate();
        su.table("t_sa_con");
        su.addColumnvalue(new SqlUpdateColumnvalue("usestatus", usestatus, 0));
        su.where.addSubcond(new SqlWheresubcond("conid", "=", conid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
    }

    /**
     * 回写关联单据
     * 
     * @param con
     * @param userinfo
     * @param selldtlid
     * @param sourceid
     * @param goodsqty
     * @param delflag
     * @param billtypes 
     * @throws Exception 
     */
    private void updateBackOrders(Connection con, TUserinfo userinfo, String selldtlid, String sourceid, String goodsqty,
            boolean delflag, String billtypes
    )
    throws Exception {
        //先删除关联关系表中该selldtlid的相关记录
        SqlDelete sd = new SqlDelete();
        // Return links are keyed by the return line (tselldtlid) and deleted before the new link
        // is inserted, just as in updateSellOrders.
        sd.table("t_sa_sell_to_sell");
        sd.where.addSubcond(new SqlWheresubcond("tselldtlid", "=", selldtlid, 0));
        SqlapiFactory.getDefault().execDelete(con, sd);
        
        //insert a record
        //如果不是按删除的，那么写入关联关系数据
        if(!delflag) {
            SqlInsert si = new SqlInsert();
            si.table("t_sa_sell_to_sell");
            si.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_sa_sell_to_sell_seq", 3));
            si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
            si.addColumnvalue(new SqlInsertColumnvalue("tselldtlid", selldtlid, 0));
            si.addColumnvalue(new SqlInsertColumnvalue("sselldtlid", sourceid, 0));
            si.addColumnvalue(new SqlInsertColumnvalue("goodsqty", goodsqty, 0));
            SqlapiFactory.getDefault().execInsert(con, si);
        }
        //修改销售单明细退货数量
        //计算该销售单明细的关联数量        
        String tickqty = getTickQty(con,sourceid,null,billtypes);
        SqlUpdate su = new SqlUpdate();
        su.table("t_sa_sell_dtl");
        su.addColumnvalue(new SqlUpdateColumnvalue("backqty", tickqty, 0));
        su.where.addSubcond(new SqlWheresubcond("selldtlid", "=", sourceid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
    }

    /**
     * 删除明细前记下回写所需的明细数据
     */
    protected void onDeleteDetailBefore(
            Connection con, TUserinfo userinfo,
            ClientRequest req, ServerResponse resp,
            String detailid, ParamCommand pc
    ) throws Exception {
        super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
        
        // The detail is read while it still exists, and its values are handed to
        // onDeleteDetailAfter through pc, because the row is gone once the delete has run.
        SqlSelect select = new SqlSelect();
        select.table("t_sa_sell_dtl_v");
        select.column("*");
        select.where("selldtlid", detailid);
        DBTableModel dm = execSelect(con, select);
        String sourceid = dm.getItemValue(0, "sourceid");
        String sourcetable = dm.getItemValue(0, "sourcetable");
        String goodsqty = dm.getItemValue(0, "goodsqty");
        String billtypes = dm.getItemValue(0,"billtypes");
        String sellid = dm.getItemValue(0,"sellid");
        
        pc.addParam("billtypes", billtypes);
        pc.addParam("sourceid", sourceid);
        pc.addParam("sourcetable", sourcetable);
        pc.addParam("goodsqty", goodsqty);
        pc.addParam("sellid",sellid);
    }

    /**
     * 删除明细后删除出入库记录，回写关联单据并重新计算单据金额
     * @param con
     * @param userinfo
     * @param req
     * @param resp
     * @param detailid
     * @param pc
     * @throws Exception
     */
    protected void onDeleteDetailAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
            String detailid, ParamCommand pc
    ) throws Exception {
        super.onDeleteDetailAfter(con, userinfo, req, resp, detailid, pc);

        // These values are the ones onDeleteDetailBefore put into pc for this same delete.
        String sourceid = pc.getValue("sourceid");
        String sourcetable = pc.getValue("sourcetable");
        String billtypes = pc.getValue("billtypes");
        String goodsqty = pc.getValue("goodsqty");
        String sellid = pc.getValue("sellid");
        if (billtypes.equals("1")) {
            // A deleted sale row loses its type "3" stock-out records; when it came from a
            // contract, the link update runs with delflag true, so the link is only removed and
            // the contract line's totals are recomputed.
            StioDbHelper.delstout(con, "3", detailid);
            if(sourcetable.equals("22")) {
                updateSellOrders(con,userinfo,detailid, sourceid, goodsqty,true,billtypes);
            }
        } else if(billtypes.equals("2")){

            // A deleted return row loses its type "4" stock-in records, and the source sell line's
            // backqty is recomputed without it.
            StioDbHelper.delstin(con, "4", detailid);
            if(sourcetable.equals("23")) {
                updateBackOrders(con,userinfo,detailid, sourceid, goodsqty,true,billtypes);
            }
        }
        // Bill totals are recomputed from the remaining rows, so deleting a row also lowers total
        // and curtotal.
        calcDocMoney(con,sellid);
    }
    /**
     * 根据单据明细重新计算单据的金额
     * @param con
     * @param sellid
     * @throws Exception 
     */
    private void calcDocMoney(Connection con, String sellid) throws Exception {
        SqlSelect sc = new SqlSelect("t_sa_sell_dtl");
        // Null amounts count as 0; lines of 100 and 50.5 give a total of 150.5, and return lines,
        // stored negative, give a negative total that matches the negation done on save.
        sc.addSelectcolumn("sum(nvl(money,0)) money");
        sc.addSelectcolumn("sum(nvl(curmoney,0)) curmoney");
        sc.where.addSubcond(new SqlWheresubcond("sellid","=",sellid,0));
        DBTableModel dm = SqlExecHelper.doSelect(con, sc);
        String money = dm.getItemValue(0,"money");
        String curmoney = dm.getItemValue(0,"curmoney");
        SqlUpdate sa = new SqlUpdate();
        sa.table("t_sa_sell");
        sa.addColumnvalue(new SqlUpdateColumnvalue("total", money, 0));
        sa.addColumnvalue(new SqlUpdateColumnvalue("curtotal", curmoney, 0));
        sa.where.addSubcond(new SqlWheresubcond("sellid", "=", sellid, 0));
        SqlapiFactory.getDefault().execUpdate(con, sa);
    }

    
    protected String getSmartDeleteMasterCommand() {
        return "SA:销售发货总单删除处理";
    }

}
