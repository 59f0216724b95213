/*
 * Adds sales order checks and follow-up updates around the save and detail-delete flow that
 * SmartBRProcessor drives. Before a save, each detail sourced from table "21" is checked so its
 * quantity does not exceed what remains on its sales plan detail. After a save or a detail delete,
 * updateOrders recomputes that plan detail's ordered quantity and status and the plan's usestatus.
 * The before-delete hook stores the row's conid, sourceid and sourcetable in pc under keys that
 * the after-delete hook reads back, and the after-delete hook also recomputes the order total.
 */
package com.callebex.tfn.saserver.sacon;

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
import com.callebex.tfn.baseserver.tfnhelperserver.UnitService;

import java.sql.Connection;

public class SaConSaveProcessor extends SmartBRProcessor {

	@Override
	protected void onSaveAfter(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, DBTableModel masterdbmodel,
			DBTableModel detaildbmodel, String masterid, ParamCommand pc) throws Exception {
		super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid,
				pc);
		// Every saved detail that points at a plan line triggers a recompute. Rows sharing one
		// sourceid repeat the same computation with the same result.
		for(int i = 0; i < detaildbmodel.getRowCount(); i++) {
			String sourcetable = detaildbmodel.getItemValue(i,"sourcetable");
			if(sourcetable != null && sourcetable.equals("21")) {
				String sourceid = detaildbmodel.getItemValue(i, "sourceid");
				updateOrders(sourceid, sourcetable, con);
			}
		}
	}
	
    @Override
    protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo, ClientRequest req,ServerResponse resp, String detailid, ParamCommand pc) throws Exception {
        super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
        // Loads the detail about to be deleted, so its plan link and order id can be passed on
        // through pc.
        SqlSelect select = new SqlSelect();
        select.table("t_sa_con_dtl");
        select.column("*");
        select.where("condtlid", detailid);
        DBTableModel dm = execSelect(con, select);
        String sourceid = dm.getItemValue(0, "sourceid");
        String sourcetable = dm.getItemValue(0, "sourcetable");
        String conid = dm.getItemValue(0, "conid");
        pc.addParam("conid", conid);
        pc.addParam("sourceid", sourceid); //原计划明细id
        pc.addParam("sourcetable", sourcetable); //原计划表
    }

    @Override
    protected void onDeleteDetailAfter(Connection con, TUserinfo userinfo, ClientRequest req,ServerResponse resp, String detailid, ParamCommand pc) throws Exception {
        super.onDeleteDetailAfter(con, userinfo, req, resp, detailid, pc);
        String sourceid = pc.getValue("sourceid");
        String sourcetable = pc.getValue("sourcetable");
        String conid = pc.getValue("conid");
        // The plan recompute and the total recompute both run only for plan-sourced details.
        if(sourcetable != null && sourcetable.equals("21")) {
        	updateOrders(sourceid, sourcetable, con);
        	calDocMoney(con, conid);
        }
    }

    /**
     * Sums goodsqty of all order details pointing at this plan detail and stores it as that line's
     * orderqty; for example, two order lines of 30 and 20 give 50. It then walks the plan's lines
     * that are not stopped. A line counts as finished only when goodsqty equals orderqty, so an
     * over-ordered line counts as unfinished. Only the source line's status is written, but every
     * line decides allfini. For example, lines at 100/100 and 50/30 leave the plan at usestatus 1.
     * With no unstopped lines, allfini stays true and usestatus becomes 2.
     */
    private void updateOrders(String sourceid, String sourcetable, Connection con)
            throws Exception{
        SqlSelect select = new SqlSelect();
        select.table("t_sa_con_dtl");
        // SQL SUM over no matching rows yields NULL, which happens when the last linked detail has
        // been deleted.
        select.addSelectcolumn("sum(nvl(goodsqty,0)) orders");
        select.where("sourceid", sourceid);
        select.where("sourcetable", sourcetable);
        DBTableModel dm = execSelect(con, select);
        String orders = dm.getItemValue(0, "orders");
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_sa_plan_dtl");
        update.columnvalue("orderqty", orders, 0);
        update.where("plandtlid", sourceid);
        SqlapiFactory.getDefault().execUpdate(con, update);

        SqlSelect select11 = new SqlSelect();
        select11.table("t_sa_plan_dtl");
        select11.addSelectcolumn("*");
        select11.where("plandtlid", sourceid);
        DBTableModel dm1 = execSelect(con, select11);
        String planid = dm1.getItemValue(0, "planid");

        SqlSelect select21 = new SqlSelect();
        select21.table("t_sa_plan_dtl");
        select21.column("*");
        select21.where("planid", planid);
        //明细没有中止的
        select21.where.addSubcond(new SqlWheresubcond("nvl(status,0)","<>","2",0));
        DBTableModel dm2 = execSelect(con, select21);
        String status = "";
        boolean allfini = true;
        for(int i = 0; i < dm2.getRowCount(); i++) {
            String plandtlid = dm2.getItemValue(i, "plandtlid");
            String goodsqty = dm2.getItemValue(i, "goodsqty");
            String ordersqty = dm2.getItemValue(i, "orderqty");
            // Equal quantities mark the line "1"; any difference marks it "0" and clears allfini.
            if(DecimalHelper.comparaDecimal(goodsqty, ordersqty) == 0) {
                status = "1";
            }
            else {
                status = "0";
                allfini = false;
            }
            if(plandtlid.equals(sourceid)) {
                SqlUpdate update4 = new SqlUpdate();
                update4.table = new SqlTable("t_sa_plan_dtl");
                update4.columnvalue("status", status, 0);
                update4.where("plandtlid", plandtlid);
                SqlapiFactory.getDefault().execUpdate(con, update4);
            }
        }
        if(allfini) {
            SqlUpdate update5 = new SqlUpdate();
            update5.table = new SqlTable("t_sa_plan");
            update5.columnvalue("usestatus", "2", 0);
            update5.where("planid", planid);
            SqlapiFactory.getDefault().execUpdate(con, update5);
        }
        else {
            SqlUpdate update6 = new SqlUpdate();
            update6.table = new SqlTable("t_sa_plan");
            update6.columnvalue("usestatus", "1", 0);
            update6.where("planid", planid);
            SqlapiFactory.getDefault().execUpdate(con, update6);
        }
    }


    /**
     * Sets the header total to the sum of the remaining details' money, which the outer nvl makes
     * 0 when none remain. curtotal is built as SQL text that multiplies by the header's exchange
     * column, with a missing rate taken as 1; for example, money 200 with exchange 6.5 gives 1300.
     */
    private void calDocMoney(Connection con,String conid)throws Exception{
        SqlSelect sc = new SqlSelect("t_sa_con_dtl");
        sc.addSelectcolumn("nvl(sum(nvl(money,0)),0) money");
        sc.where.addSubcond(new SqlWheresubcond("conid","=",conid,0));
        DBTableModel dm = SqlExecHelper.doSelect(con,sc);
        String money = dm.getItemValue(0,"money");

        SqlUpdate su = new SqlUpdate();
        su.table("t_sa_con");
        su.addColumnvalue(new SqlUpdateColumnvalue("total",money,0));
        su.addColumnvalue(new SqlUpdateColumnvalue("curtotal","nvl(exchange,1)*" + money,5));
        su.where.addSubcond(new SqlWheresubcond("conid","=",conid,0));
        SqlapiFactory.getDefault().execUpdate(con,su);
    }

    @Override
    protected void onSaveBefore(Connection con, TUserinfo userinfo, ClientRequest req,
                                ServerResponse resp, DBTableModel masterdbmodel,
                                DBTableModel detaildbmodel, ParamCommand pc) throws Exception {
        super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
        // Rejects the save when a plan-sourced row asks for more than the plan line has left. For
        // example, a plan of 100 with 70 already on other order lines leaves 30, so 40 throws. The
        // message shows the remainder divided by the unit conversion rate, to 6 decimals.
        int count = detaildbmodel.getRowCount();
        for(int i = 0; i < count; i++){
            String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
            // Passed to getRemPlanQty so the row's own stored quantity is not counted against it.
            // A new row has no id, so nothing is excluded.
            String condtlid = detaildbmodel.getItemValue(i, "condtlid");
            if(sourcetable != null && sourcetable.equals("21")) {
            	//根据计划明细id和订单明细id得出计划明细上的剩余可下单数
                String sourceid = detaildbmodel.getItemValue(i, "sourceid");
                
                String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
                String goodsname = detaildbmodel.getItemValue(i, "goodsname");
                String goodsuseunitid = detaildbmodel.getItemValue(i, "goodsuseunitid");
                String converrate = UnitService.getConverrate(con,userinfo.getAccountsetid(),goodsuseunitid);
                //取出销售计划上的可下单数
                String remqty =  getRemPlanQty(con,sourcetable,sourceid,condtlid);
                if(DecimalHelper.comparaDecimal(goodsqty, remqty) > 0){
                    throw new Exception("货品：" + goodsname + "的本次下单数量超出计划的可下单数量,计划的可下单数量为:" + DecimalHelper.divide(remqty,converrate,6));
                }
            }
        }
    }

    /**
     * Remaining quantity equals the plan line goodsqty minus the quantity on the other order
     * details linked to it, at 6 decimals.
     */
    private String getRemPlanQty(Connection con,String sourcetable,String sourceid,String condtlid) throws Exception{
        SqlSelect sc = new SqlSelect("t_sa_con_dtl");
        sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
        sc.where.addSubcond(new SqlWheresubcond("sourceid","=",sourceid,0));
        sc.where.addSubcond(new SqlWheresubcond("sourcetable","=",sourcetable,0));
        // Excludes the detail being saved so an edit does not count its old quantity twice.
        if(condtlid != null && condtlid.length() > 0){
            sc.where.addSubcond(new SqlWheresubcond("condtlid","<>",condtlid,0));
        }
        DBTableModel dm = null;
        //其他订单明细已下单的数量
        dm = SqlExecHelper.doSelectOne(con,sc);
        String goodsqty = dm.getItemValue(0,"goodsqty");
        //计划明细的数量
        sc = new SqlSelect("t_sa_plan_dtl");
        sc.addSelectcolumn("goodsqty");
        sc.where.addSubcond(new SqlWheresubcond("plandtlid","=",sourceid,0));
        dm = SqlExecHelper.doSelectOne(con,sc);
        String planqty = dm.getItemValue(0,"goodsqty");

        return DecimalHelper.sub(planqty,goodsqty,6);
    }

	/**
	 * Command identifiers for the save, detail-delete and master-delete operations.
	 */
	protected String getSmartSaveCommand() {
		return "SA:销售订单保存处理";
	}

	protected String getSmartDeleteDetailCommand() {
		return "SA:销售订单删除处理";
	}

	protected String getSmartDeleteMasterCommand() {
		return "SA:销售订单总单删除处理";
	}

}
