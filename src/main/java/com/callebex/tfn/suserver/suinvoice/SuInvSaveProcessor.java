/*
 * Checks and posts purchase-invoice saves and detail deletions against the purchase lines in
 * t_su_purchase_dtl that they bill. Before a save, detail rows sourced from a purchase line
 * (source table "13") are checked so the invoiced quantity does not exceed what is still
 * uninvoiced, and rows with slinvflag "1" have their quantities and amounts sign-flipped. After a
 * save or a detail delete, the row's link record in t_su_inv_to_pur is replaced or removed, and
 * the purchase line's invoiced totals are re-summed from all of its links. If that purchase line
 * came from a contract line (source table "12"), the contract line's invoiced quantity is then
 * re-summed as well. The two delete hooks share data through the ParamCommand: the before-hook
 * stores fields of the row about to go, and the after-hook reads them.
 */
package com.callebex.tfn.suserver.suinvoice;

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

import java.sql.Connection;
import java.sql.SQLException;

/**
 * <p>title: 采购发票主子单保存处理类</p>
 * <p>description: 采购发票主子单保存处理类</p>
 */
public class SuInvSaveProcessor extends SmartBRProcessor
{
    @Override
    protected void onSaveBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand pc) throws Exception
    {
        super.onSaveBefore(con,userinfo,req,resp,masterdbmodel,detaildbmodel,pc);
        // Only the first master row's bill type is read; a value other than "1" or "2" leaves the
        // detail rows untouched.
        String billtypes = masterdbmodel.getItemValue(0, "billtypes");
        if(billtypes.equals("1")){//采购类发票
            this.checkSuInv(con,userinfo,req,resp,masterdbmodel,detaildbmodel,pc,billtypes);
        }else if(billtypes.equals("2")){//运费费用发票
            this.checkSuFee(con,userinfo,req,resp,masterdbmodel,detaildbmodel,pc,billtypes);
        }
    }

    //采购类发票操作
    private void checkSuInv(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand pc,String billtypes)throws Exception
    {
        // Quantity columns are rounded to 6 decimals and money columns to 2 when their sign is
        // flipped below.
        String[] dqtycols = new String[]{"goodsqty", "goodsuseqty", "ordersqty"};
        String[] dmoneycols = new String[]
                {
                "money", "taxmoney", "costmoney",
                "ordersmoney", "curordersmoney",
                "curmoney", "curtaxmoney", "discount",
                "curdiscount"};
        int count = detaildbmodel.getRowCount();
        for(int i=0;i<count;i++)
        {
            String sourcetable = detaildbmodel.getItemValue(i,"sourcetable");//来源表编号
            String invoicedtlid = detaildbmodel.getItemValue(i,"invoicedtlid");//发票明细ID
            String slinvflag = detaildbmodel.getItemValue(i,"slinvflag");//录入标志
            // Remaining quantity is the purchase line's goodsqty minus what other invoice lines
            // already claim; for example 100 received and 30 linked elsewhere leaves 70, so
            // entering 80 raises the error.
            if(sourcetable!=null&&sourcetable.equals("13")){//控制开票数量不能大于进货单可开票数量
                String sourceid = detaildbmodel.getItemValue(i,"sourceid");//来源ID
                String goodsqty = detaildbmodel.getItemValue(i,"goodsqty");//明细的开票数量
                String goodsname = detaildbmodel.getItemValue(i,"goodsname");//货品名称
                String goodsuseunitid = detaildbmodel.getItemValue(i,"goodsuseunitid");//货品单位
                String converrate = com.callebex.tfn.baseserver.tfnhelperserver.UnitService.getConverrate(con, userinfo.getAccountsetid(), goodsuseunitid);//转换率
                String goodsuseunit = detaildbmodel.getItemValue(i,"goodsuseunit");//货品单位名称
                // getTickQty leaves out this row's own link, so re-saving an already linked row
                // does not count its earlier quantity against itself.
                String remqty = DecimalHelper.sub(getSourceQty(con,sourceid),getTickQty(con,sourceid,invoicedtlid),6);
                // For flagged rows the limit itself changes sign, so with 70 remaining the
                // comparison is made against -70.
                if(slinvflag.equals("1")){
                    remqty = DecimalHelper.multi(remqty,"-1",6);
                }
                // The check uses goodsqty as it is in the model on entry, before the sign flip
                // further down in the same pass.
                if(DecimalHelper.comparaDecimal(goodsqty,remqty)>0){
                    // The limit is divided by the unit's conversion rate, so it is shown in the
                    // row's unit; 70 with a rate of 10 prints as 7.
                    throw new Exception("货品：" + goodsname +"的本次开票数量超出进货单的可开票数量,进货单的可开票数量为:"+DecimalHelper.divide(remqty,converrate,6)+goodsuseunit);
                }
            }
            // The flip applies to every flagged row, whatever its source table.
            if(slinvflag.equals("1")){//录入标志为1时数量和金额保存为负数
                // The row status is saved before the edits and written back after them, so the row
                // keeps the db status it had on entry.
                int status = detaildbmodel.getdbStatus(i);
                for(int j = 0; j < dqtycols.length; j++){
                    detaildbmodel.setItemValue(i, dqtycols[j], DecimalHelper.multi(detaildbmodel.getItemValue(i, dqtycols[j]), "-1", 6));
                }
                for(int j = 0; j < dmoneycols.length; j++){
                    detaildbmodel.setItemValue(i, dmoneycols[j], DecimalHelper.multi(detaildbmodel.getItemValue(i, dmoneycols[j]), "-1", 2));
                }
                detaildbmodel.setdbStatus(i, status);
            }
        }
    }

    //运费费用发票操作
    private void checkSuFee(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand pc,String billtypes)throws Exception
    {
    }

    /**
     * Returns the received quantity of one purchase line, read from the first row of the result.
     */
    private String getSourceQty(Connection con,String sourceid)throws Exception
    {
        DBTableModel dm = null;
        SqlSelect sc = new SqlSelect();
        sc = new SqlSelect("t_su_purchase_dtl");
        sc.addSelectcolumn("goodsqty");
        sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=",sourceid , 0));
        dm = SqlExecHelper.doSelectOne(con, sc);
        return dm.getItemValue(0, "goodsqty");
    }

    /**
     * Sums goodsqty over every invoice link to the purchase line; nvl makes null quantities count
     * as zero.
     */
    private String getTickQty(Connection con,String sourceid,String invoicedtlid)throws Exception
    {
        DBTableModel dm = null;
        SqlSelect sc = new SqlSelect("t_su_inv_to_pur");
        sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
        sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=",sourceid , 0));
        // A row with no invoice detail id yet has no link of its own to exclude, so every existing
        // link is counted.
        if(invoicedtlid!=null&&invoicedtlid.length()>0){
            sc.where.addSubcond(new SqlWheresubcond("invoicedtlid", "<>",invoicedtlid , 0));
        }
        dm = SqlExecHelper.doSelectOne(con, sc);
        return dm.getItemValue(0, "goodsqty");
    }

    //保存之后的相关处理
    @Override
    protected void onSaveAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, String masterid, ParamCommand pc) throws Exception
    {
        super.onSaveAfter(con,userinfo,req,resp,masterdbmodel,detaildbmodel,masterid,pc);
        String billtypes = masterdbmodel.getItemValue(0, "billtypes");
        int count = detaildbmodel.getRowCount();
        if(billtypes.equals("1")){//采购类发票
            for(int i=0;i<count;i++)
            {
                String sourcetable = detaildbmodel.getItemValue(i,"sourcetable");//来源表编号
                String invoicedtlid = detaildbmodel.getItemValue(i,"invoicedtlid");//发票明细ID
                String goodsqty = detaildbmodel.getItemValue(i,"goodsqty");//明细的开票数量
                String money = detaildbmodel.getItemValue(i,"money");
                String curmoney = detaildbmodel.getItemValue(i,"curmoney");
                String slinvflag = detaildbmodel.getItemValue(i,"slinvflag");//录入标志
                // Appending "" turns a null source table into "null", so rows with no source are
                // skipped rather than failing.
                if((sourcetable+"").equals("13")){
                    if(slinvflag.equals("1")){
                        // Flagged rows have their quantity and both amounts sign-flipped before
                        // they are recorded in the link table.
                        goodsqty = DecimalHelper.multi(goodsqty,"-1",6);
                        money = DecimalHelper.multi(money,"-1",2);
                        curmoney = DecimalHelper.multi(curmoney,"-1",2);
                    }
                    String sourceid = detaildbmodel.getItemValue(i,"sourceid");//来源ID
                    suInvAfterSave(con,userinfo,invoicedtlid,sourceid,goodsqty,money,curmoney,false);
                }
            }
        }else if(billtypes.equals("2")){//运费费用发票

        }
    }

    //对不同的来源数据进行保存回写
    private void suInvAfterSave(Connection con,TUserinfo userinfo,String invoicedtlid,String sourceid,String goodsqty,String money,String curmoney,boolean delflag)throws Exception
    {
        //保存之前先删除了再说
        SqlDelete sd = new SqlDelete();
        // Removing this invoice detail's links first means a repeated save replaces its link
        // instead of adding a second one.
        sd.table("t_su_inv_to_pur");
        sd.where.addSubcond(new SqlWheresubcond("invoicedtlid", "=",invoicedtlid , 0));
        SqlapiFactory.getDefault().execDelete(con,sd);
        // With delflag set (the detail-delete path) no link is written back, and the quantity and
        // money arguments go unused.
        if(!delflag){
            SqlInsert si = new SqlInsert();
            si.table("t_su_inv_to_pur");
            si.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_su_inv_to_pur_seq", 3));
            si.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid() , 0));
            si.addColumnvalue(new SqlInsertColumnvalue("invoicedtlid",invoicedtlid , 0));
            si.addColumnvalue(new SqlInsertColumnvalue("purchasedtlid",sourceid, 0));
            si.addColumnvalue(new SqlInsertColumnvalue("goodsqty",goodsqty, 0));
            si.addColumnvalue(new SqlInsertColumnvalue("money",money, 0));
            si.addColumnvalue(new SqlInsertColumnvalue("curmoney",curmoney, 0));
            SqlapiFactory.getDefault().execInsert(con, si);
        }
        //从发票附表取出开票数量与累计开票金额
        DBTableModel dm = null;
        // Totals are re-summed from all links of the purchase line, not adjusted by a delta; with
        // links A=30 and B=50, re-saving B at 40 gives 70.
        SqlSelect sc = new SqlSelect("t_su_inv_to_pur");
        sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
        sc.addSelectcolumn("sum(nvl(money,0)) money");
        sc.addSelectcolumn("sum(nvl(curmoney,0)) curmoney");
        sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=",sourceid , 0));
        dm = SqlExecHelper.doSelectOne(con, sc);
        String tickqty = dm.getItemValue(0,"goodsqty");
        String tickmoney = dm.getItemValue(0,"money");
        String tickcurmoney = dm.getItemValue(0,"curmoney");
        //回写进货单明细
        SqlUpdate su = new SqlUpdate();
        su.table("t_su_purchase_dtl");
        su.addColumnvalue(new SqlUpdateColumnvalue("invoiceqty", tickqty, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("invoicemoney", tickmoney, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("curinvoicemoney", tickcurmoney, 0));
        su.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=",sourceid , 0));
        // The purchase line must be updated before the contract step, because that step sums the
        // invoiceqty values just written here.
        SqlapiFactory.getDefault().execUpdate(con,su);
        //回写合同明细的已开票数量 - 通过查找进货单的来源单据来查询到合同明细的编号
        this.updateConTickQty(con,sourceid);

    }
    //回写合同明细的已开票数量 - 通过查找进货单的来源单据来查询到合同明细的编号
    private void updateConTickQty(Connection con, String sourceid) throws SQLException {
        DBTableModel dm = null;
        String condtlid = "";
        try {
            SqlSelect se = new SqlSelect();
            se.table("t_su_purchase_dtl");
            se.addSelectcolumn("*");
            se.where("purchasedtlid", sourceid);
            dm = SqlExecHelper.doSelect(con, se);
            // A purchase line that no longer exists, or one not sourced from a contract line,
            // needs no contract write-back.
            if (dm == null || dm.getRowCount() == 0) {
                return;
            }
            String sourcetable = dm.getItemValue(0, "sourcetable");
            //判断是否为合同控制
            if (!"12".equals(sourcetable)) {
                return;
            }
            condtlid = dm.getItemValue(0, "sourceid");
            se = new SqlSelect();
            se.table("t_su_purchase_dtl");
            // All purchase lines drawn from the same contract line are summed, so the contract's
            // invoiced quantity covers every one of them.
            se.addSelectcolumn("nvl(sum(invoiceqty),0)  ordersqty ");
            se.where("sourceid", condtlid);
            se.where.addSubcond(new SqlWheresubcond("sourcetable", "=", "12", 0));
            dm = SqlExecHelper.doSelect(con, se);
            String conqty = dm.getItemValue(0, "ordersqty");
            SqlUpdate su = new SqlUpdate();
            su.table("t_su_con_dtl");
            su.addColumnvalue(new SqlUpdateColumnvalue("invoiceqty", conqty, 0));
            su.where.addSubcond(new SqlWheresubcond("condtlid", "=", condtlid, 0));
            SqlapiFactory.getDefault().execUpdate(con, su);
        } catch (Exception e) {
            // On any failure the connection is rolled back, and the error is rethrown as an
            // SQLException that keeps the original as its cause.
            con.rollback();
            e.printStackTrace();
            throw new SQLException(e.getMessage(), e);
        }
    }



    //删除之前记录明细信息供删除后处理使用
    @Override
    protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc) throws Exception{
        super.onDeleteDetailBefore(con,userinfo,req,resp,detailid,pc);
        // The detail row is read while it still exists, since the after-hook runs once it is gone
        // and needs its source and amounts.
        SqlSelect select = new SqlSelect();
        select.table("t_su_invoice_dtl");
        select.column("*");
        select.where("invoicedtlid", detailid);
        DBTableModel dm = execSelect(con, select);
        String sourceid = dm.getItemValue(0, "sourceid");
        String sourcetable = dm.getItemValue(0, "sourcetable");
        String goodsqty = dm.getItemValue(0, "goodsqty");
        String invoiceid = dm.getItemValue(0,"invoiceid");
        String money = dm.getItemValue(0,"money");
        String curmoney = dm.getItemValue(0,"curmoney");
        select = new SqlSelect("t_su_invoice");
        select.addSelectcolumn("*");
        select.where.addSubcond(new SqlWheresubcond("invoiceid", "=", invoiceid,0));
        dm = SqlExecHelper.doSelectOne(con, select);
        String billtypes = dm.getItemValue(0, "billtypes");
        // The invoice's bill type comes from the master table, because the detail row alone does
        // not carry it.
        pc.addParam("billtypes", billtypes);
        pc.addParam("sourceid", sourceid);
        pc.addParam("sourcetable", sourcetable);
        pc.addParam("goodsqty", goodsqty);
        pc.addParam("invoiceid", invoiceid);
        pc.addParam("money", money);
        pc.addParam("curmoney", curmoney);
    }

    //删除处理
    @Override
    protected void onDeleteDetailAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc) throws Exception{
        super.onDeleteDetailAfter(con,userinfo,req,resp,detailid,pc);
        String sourceid = pc.getValue("sourceid");
        String sourcetable = pc.getValue("sourcetable");
        String billtypes = pc.getValue("billtypes");
        String goodsqty = pc.getValue("goodsqty");
        String invoiceid = pc.getValue("invoiceid");
        String money = pc.getValue("money");
        String curmoney = pc.getValue("curmoney");
        // Only goods invoices with a purchase-line source remove a link and re-sum the purchase
        // and contract totals; other rows go straight to the master total.
        if(billtypes.equals("1")){
            if("13".equals(sourcetable)){
                //删除采购类发票附表的记录
                suInvAfterSave(con,userinfo,detailid,sourceid, goodsqty, money, curmoney,true);
            }
        }
        // Master totals are recomputed for every bill type once the detail is gone.
        calcDocMoney(con,invoiceid);
    }

    /**
     * Sets the invoice master's total and curtotal to the sums of money and curmoney over its
     * remaining detail rows.
     */
    private void calcDocMoney(Connection con, String invoiceid) throws Exception
    {
        SqlSelect sc = new SqlSelect("t_su_invoice_dtl");
        sc.addSelectcolumn("sum(nvl(money,0)) money");
        sc.addSelectcolumn("sum(nvl(curmoney,0)) curmoney");
        sc.where.addSubcond(new SqlWheresubcond("invoiceid", "=",invoiceid , 0));
        DBTableModel dm = SqlExecHelper.doSelect(con,sc);
        String money = dm.getItemValue(0,"money");
        String curmoney = dm.getItemValue(0,"curmoney");
        SqlUpdate su = new SqlUpdate();
        su.table("t_su_invoice");
        su.addColumnvalue(new SqlUpdateColumnvalue("total", money, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("curtotal", curmoney, 0));
        su.where.addSubcond(new SqlWheresubcond("invoiceid", "=",invoiceid , 0));
        SqlapiFactory.getDefault().execUpdate(con,su);
    }
    protected String getSmartSaveCommand() {
        return "SU:采购发票保存处理";
    }

    protected String getSmartDeleteDetailCommand() {
        return "SU:采购发票删除处理";
    }

    protected String getSmartDeleteMasterCommand() {
        return "SU:采购发票总单删除处理";
    }

}
