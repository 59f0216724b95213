/*
 * Adds purchase-order rules to the master/detail save and detail-delete hooks of SmartBRProcessor.
 * Before a save, each detail row with sourcetable "11" must not exceed what its t_su_plan_dtl row
 * still allows. After a save or a detail delete, updatePlan recomputes that plan row's ordered
 * quantity and the plan's statuses. The delete hooks share sourceid, sourcetable and conid through
 * extendpc: the before hook reads them from the stored row and the after hook reads them back,
 * then also recomputes the header money totals.
 */
package com.callebex.tfn.suserver.sucon;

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

import java.sql.Connection;

/**
 * 采购订单保存处理业务逻辑处理器<br>
 */
public class SuConSaveProcessor extends SmartBRProcessor {
	
	
	/**
	 * The first row whose goodsqty exceeds the remaining plan quantity aborts the save, with a
	 * message naming the goods and that remaining amount. Rows with any other sourcetable, or a
	 * null one, are not checked.
	 */
	protected void onSaveBefore(Connection con, TUserinfo userinfo,ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand extendpc) throws Exception {
		super.onSaveBefore(con, userinfo, req, resp, masterdbmodel,detaildbmodel, extendpc);
		
		int count= detaildbmodel.getRowCount();		

		//校验如果订单的明细的 sourceid,sourcetable 好计划单是否匹配,不能大于计划单的数据.
		for(int i=0;i<count;i++){
			String sourcetable=detaildbmodel.getItemValue(i, "sourcetable");
			String condtlid=detaildbmodel.getItemValue(i,"condtlid");
			if(sourcetable!=null&& sourcetable.equals("11")){  //只有是采购计划单时候才需要判断
				String sourceid=detaildbmodel.getItemValue(i,"sourceid");
				String goodsqty=detaildbmodel.getItemValue(i, "goodsqty");	
				String goodsname=detaildbmodel.getItemValue(i, "goodsname");
				// Passing condtlid leaves an edited row's own stored quantity out of the sum. For
				// a new row it is empty, so all stored order lines for that source count.
				String remqty=getRemPlanQty(con, sourcetable, sourceid,condtlid);
				if(DecimalHelper.comparaDecimal(goodsqty, remqty)>0){
					throw new Exception("货品："+goodsname+"的本次下单数量超出计划的可下单数量,计划的可下单数量为:"+remqty);
				}
			}
		}
		
	}

	
	private String getRemPlanQty(Connection con, String sourcetable,
			String sourceid,String condtlid) throws Exception {
		SqlSelect sc=new SqlSelect("t_su_con_dtl");
		sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
		sc.where.addSubcond(new SqlWheresubcond("sourceid", "=", sourceid,0));
		sc.where.addSubcond(new SqlWheresubcond("sourcetable", "=", sourcetable,0));
		if(condtlid!=null&& condtlid.length()>0){  //主要用于修改时候, 去掉自身的数量
			sc.where.addSubcond(new SqlWheresubcond("condtlid", "<>", condtlid,0));
		}
		
		DBTableModel dm=null;
		dm= SqlExecHelper.doSelectOne(con, sc);
		String goodsqty=dm.getItemValue(0, "goodsqty");
		//查询计划单的计划数量
		sc=new SqlSelect("t_su_plan_dtl");
		sc.addSelectcolumn("goodsqty");
		sc.where.addSubcond(new SqlWheresubcond("plandtlid", "=", sourceid,0));
		dm= SqlExecHelper.doSelectOne(con, sc);
		String planqty=dm.getItemValue(0, "goodsqty");
		return DecimalHelper.sub(planqty,goodsqty,6);
	}

	
	protected void onSaveAfter(Connection con, TUserinfo userinfo,ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, String masterid, ParamCommand extendpc) throws Exception {
		super.onSaveAfter(con, userinfo, req, resp, masterdbmodel,detaildbmodel, masterid, extendpc);
		for(int i = 0; i < detaildbmodel.getRowCount(); i++){
			String sourcetable=detaildbmodel.getItemValue(i,"sourcetable");
			// Appending "" turns a null sourcetable into "null", so such rows are skipped instead
			// of throwing.
			if((sourcetable+"").equals("11")){ //如果是采购计划,则需要更新t_su_plan_dtl表的数量和状态
				String sourceid=detaildbmodel.getItemValue(i,"sourceid");
				updatePlan(sourceid, con);
			}
		}
	}

	
	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String detailid,
			ParamCommand extendpc) throws Exception {
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, extendpc);
		//查询出其sourceid,sourcetable,conid
		SqlSelect select = new SqlSelect();
		select.table("t_su_con_dtl");
		select.column("*");
		select.where("condtlid",detailid);
		DBTableModel dm=execSelect(con,select);
		String sourceid=dm.getItemValue(0,"sourceid");
		String sourcetable=dm.getItemValue(0,"sourcetable");
		String conid=dm.getItemValue(0,"conid");
		extendpc.addParam("sourceid",sourceid);
		extendpc.addParam("sourcetable",sourcetable);
		extendpc.addParam("conid",conid);
	}

	@Override
	protected void onDeleteDetailAfter(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String detailid,
			ParamCommand extendpc) throws Exception {
		super.onDeleteDetailAfter(con, userinfo, req, resp, detailid, extendpc);
		String sourceid=extendpc.getValue("sourceid");
		String sourcetable=extendpc.getValue("sourcetable");
		String conid=extendpc.getValue("conid");
		
		//需要更新其计划数量等信息
		if(sourcetable!=null&& sourcetable.equals("11")){
			updatePlan(sourceid, con);
		}
		//删除之后,其订单的金额需要进行更新
		calcDocMoney(con,conid);
		
	}

	/**
	 * Sets total to the sum of the details' money, with nvl around the sum so an order with no
	 * details gets 0. curtotal receives the text nvl(exchange,1)* followed by that sum. For
	 * example, details 120 and 80 give total 200.
	 */
	private void calcDocMoney(Connection con, String conid) throws Exception {
		SqlSelect sc=new SqlSelect("t_su_con_dtl");
		sc.addSelectcolumn("nvl(sum(nvl(money,0)),0) money");
		sc.where.addSubcond(new SqlWheresubcond("conid", "=", conid,0));
		DBTableModel dm=SqlExecHelper.doSelect(con, sc);
		String money=dm.getItemValue(0, "money");
		SqlUpdate su=new SqlUpdate();
		su.table("t_su_con");
		su.addColumnvalue(new SqlUpdateColumnvalue("total", money, 0));
		su.addColumnvalue(new SqlUpdateColumnvalue("curtotal", "nvl(exchange,1)*"+money, 5));
		su.where.addSubcond(new SqlWheresubcond("conid", "=", conid,0));
		SqlapiFactory.getDefault().execUpdate(con, su);
	}

	/**
	 * Writes the summed goodsqty of all order lines pointing at this plan row into its orderqty,
	 * then re-derives the statuses of the plan that owns it.
	 */
	private void updatePlan(String sourceid, Connection con) throws Exception {
		SqlSelect select=new SqlSelect();
		select.table("t_su_con_dtl");
		select.addSelectcolumn("sum(nvl(goodsqty,0)) orders");
		select.where("sourceid", sourceid);
		select.where("sourcetable","11");
		DBTableModel dm=execSelect(con, select);
		String orders=dm.getItemValue(0,"orders");
		
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_su_plan_dtl");
		update.columnvalue("orderqty",orders,0);
		update.where("plandtlid",sourceid);
		SqlapiFactory.getDefault().execUpdate(con,update);
		//以下为更改状态*************************
		select=new SqlSelect("t_su_plan_dtl");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("plandtlid", "=", sourceid,0));
		dm=SqlExecHelper.doSelectOne(con, select);
		String planid=dm.getItemValue(0, "planid");
		//查询该planid明细全部数量,并且状态不为中止时,若都相等则完成,否则未完成
		SqlSelect planSelect=new SqlSelect();
		planSelect.table("t_su_plan_dtl");
		planSelect.column("*");
		planSelect.where("planid",planid);
		// Stopped plan rows (status 2) are left out, so they neither block completion nor receive
		// a new status.
		planSelect.where.addSubcond(new SqlWheresubcond("nvl(status,0)","<>","2",0));
		DBTableModel planDm=execSelect(con,planSelect);
		// With no such rows the method throws, so the hook that called updatePlan fails.
		if(planDm==null||planDm.getRowCount()==0){
			throw new Exception("没找到对应的采购计划总单");
		}else{
			boolean allfini=true;
			String status="";
			for(int i=0;i<planDm.getRowCount();i++){
				String plandtlid=planDm.getItemValue(i, "plandtlid");
				String goodsqty=planDm.getItemValue(i, "goodsqty");
				String orderqty=planDm.getItemValue(i, "orderqty");
				// Completion needs exact equality, so an over-ordered row counts as unfinished.
				// For example, rows with goodsqty/orderqty 10/10 and 5/3 give statuses 1 and 0 and
				// plan usestatus 1. If the second row were 5/5, usestatus would be 2.
				if(DecimalHelper.comparaDecimal(goodsqty, orderqty)==0){
					status="1";
				}else {
					status="0";
					allfini=false;
				}
				//更新
				if(plandtlid.equals(sourceid)){
					SqlUpdate dtlUpdate=new SqlUpdate();
					dtlUpdate.table=new SqlTable("t_su_plan_dtl");
					dtlUpdate.columnvalue("status",status,0);
					dtlUpdate.where("plandtlid",plandtlid);
					SqlapiFactory.getDefault().execUpdate(con,dtlUpdate);
				}
			}
			
			String usestatus="";
			if(allfini){
				usestatus="2"; //完成
			}else {
				usestatus="1";  //表示未完成
			}
			SqlUpdate planUpdate=new SqlUpdate();
			planUpdate.table=new SqlTable("t_su_plan");
			planUpdate.columnvalue("usestatus",usestatus,0);
			planUpdate.where("planid",planid);
			SqlapiFactory.getDefault().execUpdate(con,planUpdate);
		}
		
		
	}
	
	protected String getSmartSaveCommand() {
		return "SU:采购订单保存处理";
	}
	protected String getSmartDeleteDetailCommand() {
		return "SU:采购订单删除处理";
	}
	protected String getSmartDeleteMasterCommand() {
		return "SU:采购订单总单删除处理";
	}

}
