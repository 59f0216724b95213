/*
 * Validates and records payment document saves and detail deletions, keeping invoice detail rows
 * in t_su_invoice_dtl in step with the payments linked to them. Before a save, the prepayment
 * total is checked against the detail money, and each detail sourced from an invoice (sourcetable
 * "14") is checked against that invoice's unpaid amount. After a save, each such detail gets its
 * link row in t_su_acc_to_inv replaced, and the invoice's paid quantity and money are re-summed
 * from all links. Detail deletion is split over two hooks: the before hook stores the detail's
 * source data in the ParamCommand, and the after hook uses it to drop the link, re-sum the invoice
 * and recompute the document's money.
 */
package com.callebex.tfn.ssserver.supay;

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

public class SsSupaySaveProcessor extends SmartBRProcessor {

	
	//重写，增加应付单前台验证。
	
	@Override
	protected void onSaveBefore(Connection con,TUserinfo userinfo,
			 ClientRequest req, ServerResponse resp,DBTableModel masterdbmodel,
 					DBTableModel detaildbmodel, ParamCommand pc) throws Exception {

		super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
		
		//付款方式为2时，比较总金额与明细金额
		String billtypes = masterdbmodel.getItemValue(0,"billtypes");
		// Only for billtypes 2: a negative comparison of total against dtlmoney is rejected, and
		// an exact match marks the master row finished with finishflag 1. Other billtypes skip
		// both steps.
		if(billtypes!=null&&billtypes.equals("2"))
		{
			String total = masterdbmodel.getItemValue(0,"total");
			String dtlmoney = masterdbmodel.getItemValue(0,"dtlmoney");
			int cmp = DecimalHelper.comparaDecimal(total, dtlmoney);
			//判断付款金额是否大于预付款金额
			if(cmp<0)
			{
				throw new Exception("付款总金额不能大于预付款金额");
			}
			else if(cmp==0){
				masterdbmodel.setItemValue(0, "finishflag", "1");
			}
		}
		
		//校验来自发票的明细的付款金额
		checkInv(con, userinfo, detaildbmodel, pc, billtypes);
	}
	
	
	/**
	 * For each detail row sourced from an invoice, the unpaid amount is the invoice detail's money
	 * minus the money other payment details have already linked to it, and the absolute values of
	 * both are compared. Example: invoice 1000 and other links 600 give unpaid 400, so thismoney
	 * 450 or -450 throws while 400 passes. Rows from any other source are not checked.
	 */
	private void checkInv(Connection con, TUserinfo userinfo,
            DBTableModel detaildbmodel, ParamCommand pc, String billtypes) throws Exception {
		int count = detaildbmodel.getRowCount();
		for(int i=0; i < count; ++i)
		{
			String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
			if(sourcetable != null && sourcetable.equals("14"))
			{
				String sourceid = detaildbmodel.getItemValue(i, "sourceid");
				//修改时要排除当前明细
				String supaydtlid = detaildbmodel.getItemValue(i, "supaydtlid");
				//判断付款金额，所有已报未经付款本次付款金额之和不大于发票金额 
				String money = detaildbmodel.getItemValue(i, "thismoney");
				String goodsname = detaildbmodel.getItemValue(i, "goodsname");
				//已经付款中排除本次付款
				String[] tickmoneys = getTickMoney(con, sourceid, supaydtlid);
				//该发票的未付款金额 = 发票金额  - 已经付款
				String remmoney = DecimalHelper.sub(getSourceMoney(con, sourceid), tickmoneys[0], 2);
				money = DecimalHelper.toDec(money).abs().toPlainString();
				remmoney = DecimalHelper.toDec(remmoney).abs().toPlainString();
				//付款金额不能大于未付款金额
				if(DecimalHelper.comparaDecimal(money, remmoney)>0){
					throw new Exception("货品："+goodsname+"的本次付款金额超出发票的未付款金额，发票的未付款金额为:"+ remmoney);
				}
			}
		}
	}
	/**
	 * Reads the money column of the invoice detail row keyed by sourceid.
	 */
	private String getSourceMoney(Connection con, String sourceid) throws Exception {
		DBTableModel dm = null;
		String money = "";
		SqlSelect sc = new SqlSelect();
		sc = new SqlSelect("t_su_invoice_dtl");
		sc.addSelectcolumn("money");
		sc.where.addSubcond(new SqlWheresubcond("invoicedtlid","=",sourceid,0));

		dm = SqlExecHelper.doSelectOne(con, sc);
		money = dm.getItemValue(0, "money");
		return money;
	}

	/**
	 * Returns two sums over the link rows of one invoice detail: index 0 is money and index 1 is
	 * curmoney, with null amounts counted as 0 by nvl. A non-empty supaydtlid leaves out that
	 * payment detail's links; null or empty sums every link.
	 */
	private String[] getTickMoney(Connection con, String sourceid, String supaydtlid) throws Exception {
		DBTableModel dm = null;
		String ordersmoney = "";
		String curordersmoney = "";
		SqlSelect sc = new SqlSelect("t_su_acc_to_inv");
		sc.addSelectcolumn("sum(nvl(money,0)) ordersmoney");
		sc.addSelectcolumn("sum(nvl(curmoney,0)) curordersmoney");
		sc.where.addSubcond(new SqlWheresubcond("invoicedtlid","=",sourceid,0));
		if(supaydtlid != null && supaydtlid.length()>0)
			sc.where.addSubcond(new SqlWheresubcond("supaydtlid","<>",supaydtlid,0));

		dm = SqlExecHelper.doSelectOne(con, sc);
		ordersmoney = dm.getItemValue(0, "ordersmoney");
		curordersmoney = dm.getItemValue(0, "curordersmoney");
		return new String[]{ordersmoney, curordersmoney};
	}

	protected String getSmartDeleteDetailCommand() {
		return "SS:付款单删除处理";
	}

	protected String getSmartSaveCommand() {
		return "SS:付款单保存处理";
	}
	
	/*
	 *   (non-Javadoc)
	 * @see com.callebex.smartserver.processor.SmartBRProcessor#onSaveAfter(java.sql.Connection, com.callebex.np.auth.TUserinfo, com.callebex.np.communicate.ClientRequest, com.callebex.np.communicate.ServerResponse, com.callebex.np.gui.control.DBTableModel, com.callebex.np.gui.control.DBTableModel, java.lang.String, com.callebex.np.communicate.ParamCommand)
	 */

	@Override
	protected void onSaveAfter(Connection con,TUserinfo userinfo,
			 ClientRequest req, ServerResponse resp,DBTableModel masterdbmodel,
				DBTableModel detaildbmodel,String masterid,ParamCommand pc) throws Exception {
		super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
		int count = detaildbmodel.getRowCount();
		for(int i=0; i < count; ++i)
		{

			String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");

			String supaydtlid = detaildbmodel.getItemValue(i, "supaydtlid");
			String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
			String money = detaildbmodel.getItemValue(i, "thismoney");
			String curmoney = detaildbmodel.getItemValue(i,"curthismoney" );
			// (sourcetable+"") turns a null source into the string "null", so rows without a
			// source are skipped instead of failing.
			if((sourcetable+"").equals("14"))
			{
				String sourceid = detaildbmodel.getItemValue(i, "sourceid");
				// With delflag false, the link for this detail is replaced with the saved quantity
				// and amounts rather than added alongside the old one.
				updateInvOrders(con, userinfo, supaydtlid, sourceid, goodsqty, money,false,curmoney);
				
			}
		}
	}
	/**
	 * Deletes every link row of the payment detail and inserts one fresh row unless delflag is
	 * set. Only then does it re-sum all links of the invoice detail into ordersqty, ordersmoney
	 * and curordersmoney. Without the delete, a detail edited from 300 to 500, with 200 linked by
	 * other payments, would sum to 1000 instead of 700.
	 */
	private void updateInvOrders(Connection con, TUserinfo userinfo, String supaydtlid, String sourceid,
			String goodsqty, String money, boolean delflag,String curmoney) throws Exception {
		SqlDelete sd = new SqlDelete();
		sd.table("t_su_acc_to_inv");
		sd.where.addSubcond(new SqlWheresubcond("supaydtlid", "=", supaydtlid,0));
		SqlapiFactory.getDefault().execDelete(con, sd);
		if(!delflag){
			SqlInsert si = new SqlInsert();
			si.table("t_su_acc_to_inv");
			si.addColumnvalue(new SqlInsertColumnvalue("seqid","t_su_acc_to_inv_seq",3));
			si.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(),0));
			si.addColumnvalue(new SqlInsertColumnvalue("supaydtlid",supaydtlid,0));
			si.addColumnvalue(new SqlInsertColumnvalue("invoicedtlid",sourceid,0));//这里是已下单的
			si.addColumnvalue(new SqlInsertColumnvalue("goodsqty",goodsqty,0));
			si.addColumnvalue(new SqlInsertColumnvalue("money",money,0));
			si.addColumnvalue(new SqlInsertColumnvalue("curmoney",curmoney,0));
			SqlapiFactory.getDefault().execInsert(con, si);
		}
		//回写发票明细的已付款数量和金额
		String tickqty = getTickQty(con, sourceid, null);//不排除本次，所以第三个参数无意义
		// No exclusion here, so the sums include the row just inserted and the invoice reflects
		// this payment.
		String[] tickmoney = getTickMoney(con, sourceid, null);//不排除本次
		SqlUpdate su = new SqlUpdate();
		su.table("t_su_invoice_dtl");
		su.addColumnvalue(new SqlUpdateColumnvalue("ordersqty",tickqty,0));
		su.addColumnvalue(new SqlUpdateColumnvalue("ordersmoney",tickmoney[0],0));
		su.addColumnvalue(new SqlUpdateColumnvalue("curordersmoney",tickmoney[1],0));
		su.where.addSubcond(new SqlWheresubcond("invoicedtlid", "=", sourceid,0));
		SqlapiFactory.getDefault().execUpdate(con, su);
	}
	/**
	 * @param sourceid
	 * @param object 未使用
	 * @return
	 * @throws Exception
	 */
	private String getTickQty(Connection con, String sourceid, Object object) throws Exception {
		DBTableModel dm = null;
		String ordersqty = "";
		SqlSelect sc = new SqlSelect("t_su_acc_to_inv");
		sc.addSelectcolumn("sum(nvl(goodsqty,0)) ordersqty");
		sc.where.addSubcond(new SqlWheresubcond("invoicedtlid","=",sourceid,0));

		dm = SqlExecHelper.doSelectOne(con, sc);
		ordersqty = dm.getItemValue(0, "ordersqty");
		return ordersqty;
	}


	/*
	 *   (non-Javadoc)
	 * @see com.callebex.smartserver.processor.SmartBRProcessor#onDeleteDetailBefore(java.sql.Connection, com.callebex.np.auth.TUserinfo, com.callebex.np.communicate.ClientRequest, com.callebex.np.communicate.ServerResponse, java.lang.String, com.callebex.np.communicate.ParamCommand)
	 */

	@Override
	protected void onDeleteDetailBefore(Connection con,TUserinfo userinfo,
			 ClientRequest req, ServerResponse resp, String detailid,ParamCommand pc) throws Exception {
		// Only the first row of the view result is read. The four values put into pc are all that
		// onDeleteDetailAfter learns about the deleted detail.
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
			//查询要删除的明细是来自哪个单据的
			//保存信息到pc中，供删除后用
			SqlSelect select = new SqlSelect();
			select.table("t_acc_supay_dtl_v");
			select.column("*");
			select.where("supaydtlid", detailid);
			DBTableModel dm = execSelect(con, select);
			String sourceid = dm.getItemValue(0, "sourceid");
			String sourcetable = dm.getItemValue(0, "sourcetable");
			String billtypes = dm.getItemValue(0, "billtypes");//1 只针对付款单，付款单明细可能来自多个单据
			String supayid = dm.getItemValue(0, "supayid");
			pc.addParam("billtypes", billtypes);
			pc.addParam("sourceid", sourceid);
			pc.addParam("sourcetable", sourcetable);
			pc.addParam("supayid", supayid);
			
	}
	
	/*
	 *   (non-Javadoc)
	 * @see com.callebex.smartserver.processor.SmartBRProcessor#onDeleteDetailAfter(java.sql.Connection, com.callebex.np.auth.TUserinfo, com.callebex.np.communicate.ClientRequest, com.callebex.np.communicate.ServerResponse, java.lang.String, com.callebex.np.communicate.ParamCommand)
	 */

	@Override
	protected void onDeleteDetailAfter(Connection con,TUserinfo userinfo,
			 ClientRequest req, ServerResponse resp, String detailid,ParamCommand pc) throws Exception {
		super.onDeleteDetailAfter(con, userinfo, req, resp, detailid, pc);
		//删除明细后，更新回原来单据上的已付款数量
		String sourceid = pc.getValue("sourceid");
		String sourcetable = pc.getValue("sourcetable");
		String billtypes = pc.getValue("billtypes");
		String supayid = pc.getValue("supayid");
		// Only invoice-sourced details change anything here; deleting any other detail leaves
		// invoice and document money as they are.
		if("14".equals(sourcetable)){//如果来自发票
			// delflag true removes the link without inserting a new one and then re-sums the
			// invoice, so the null quantity and money are never written.
			updateInvOrders(con, userinfo, detailid, sourceid, null, null,true,null);//删除
			//付款方式为应付款结算，则更新总金额。
			//付款方式为预付款结算，则更新已经支付的金额，如果已经支付的金额，比总金额大，
			//	则，将结果改成未校对。
			calcDocMoney(con, supayid, billtypes);
		}
	
	}
	/**
	 * Re-sums nodismoney and curnodismoney over the document's remaining details into dtlmoney and
	 * curdtlmoney. When total still exceeds the new dtlmoney, finishflag goes back to 0; otherwise
	 * it keeps its stored value. For billtypes other than 2, total and curtotal are replaced by
	 * the sums. Example: total 1000 with 800 left in details gives finishflag 0, and with
	 * billtypes 1 the total also becomes 800.
	 */
	private void calcDocMoney(Connection con, String supayid, String billtypes) throws Exception {
		SqlSelect select = new SqlSelect();
		select.table("t_acc_supay");
		select.column("*");
		select.where("supayid", supayid);
		DBTableModel ds = execSelect(con,select);
		String total = ds.getItemValue(0, "total");
		//更新dtlmoney为明细表中 已付款金额汇总
		 SqlSelect sc = new SqlSelect("t_acc_supay_dtl");
			sc.addSelectcolumn("sum(nvl(nodismoney,0)) dtlmoney");
			sc.addSelectcolumn("sum(nvl(curnodismoney,0)) curdtlmoney");
			sc.where.addSubcond(new SqlWheresubcond("supayid","=",supayid,0));
			
			DBTableModel dm = SqlExecHelper.doSelect(con, sc);
			String dtlmoney = dm.getItemValue(0, "dtlmoney");
			String curdtlmoney = dm.getItemValue(0, "curdtlmoney");
			
			SqlUpdate sa = new SqlUpdate();
			sa.table("t_acc_supay");
			sa.addColumnvalue(new SqlUpdateColumnvalue("dtlmoney",dtlmoney,0));
			sa.addColumnvalue(new SqlUpdateColumnvalue("curdtlmoney",curdtlmoney,0));
			//判断总金额是否大于已付金额
			if(DecimalHelper.comparaDecimal(total, dtlmoney)>0){
				//大于,将结果置为未完成
				sa.addColumnvalue(new SqlUpdateColumnvalue("finishflag","0",0));
			}
			
			//不是付款单
			if(!billtypes.equals("2"))
			{
				sa.addColumnvalue(new SqlUpdateColumnvalue("total",dtlmoney,0));
				sa.addColumnvalue(new SqlUpdateColumnvalue("curtotal",curdtlmoney,0));
			}
			sa.where.addSubcond(new SqlWheresubcond("supayid","=",supayid,0));
			SqlapiFactory.getDefault().execUpdate(con, sa);
	
		
	}

	protected String getSmartDeleteMasterCommand() {
		return "SS:付款单总单删除命令";
	}
}
