/*
 * Hooks into the master/detail save and delete cycle of SmartBRProcessor for a receipt document
 * whose detail rows can point at invoice detail rows (sourcetable "25"). Before a save, each such
 * row's thismoney is checked against what is still unpaid on its invoice line, counting receipts
 * linked from other detail rows. After the save, each row's link in T_SA_REC_TO_INV is rewritten
 * and the invoice line's ordersqty, ordersmoney and curordersmoney are recomputed from all its
 * links. Deleting a detail row captures its source in onDeleteDetailBefore and passes it through
 * the ParamCommand to onDeleteDetailAfter. That method drops the link, recomputes the invoice
 * line, and then recomputes the header totals in calcDocMoney.
 */
package com.callebex.tfn.ssserver.saaccserver;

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

public class SaaccProcess extends SmartBRProcessor{
	/**
	 * Runs the base class's checks first, then validates each detail row; one failing row aborts
	 * the whole save, with its 1-based row number in the message.
	 */
	protected void onSaveBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel,
			DBTableModel detaildbmodel, ParamCommand pc) throws Exception {
			super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
			if (detaildbmodel.getRowCount() > 0) {
				for(int i =0;i<detaildbmodel.getRowCount();i++){
				String sourcetable = detaildbmodel.getItemValue(i,"sourcetable"); 					
				String sarecdtlid = detaildbmodel.getItemValue(i, "sarecdtlid");
				// Only rows with source table code 25 are tied to an invoice line and need the
				// limit check.
				if("25".equals(sourcetable)){
				String thismoney = detaildbmodel.getItemValue(i,"thismoney");
				String sourceid = detaildbmodel.getItemValue(i,"sourceid");
				String money = getmoney(con,sourceid);
				// Passing sarecdtlid excludes this row's own earlier link, so re-saving a row does
				// not count its old amount against itself.
				String[] tickmoney = getTickMoney(con,sourceid,sarecdtlid);
				// Remaining amount is the invoice line money minus what other receipt rows already
				// took: money 1000 with others 600 gives 400, so a thismoney of 500 throws. Taking
				// absolute values lets negative invoices compare the same way: -1000 and -600 give
				// -400, compared as 400.
				String remmoney = DecimalHelper.sub(money,tickmoney[0],2);
				money = DecimalHelper.toDec(money).abs().toPlainString();
				remmoney = DecimalHelper.toDec(remmoney).abs().toPlainString();
				if(DecimalHelper.comparaDecimal(thismoney, remmoney)>0){
					throw new Exception("细单中第"+(i+1)+"行的本次收款金额超出发票的未收款金额。");
				}
				}
				}
			}
		}
		/**
		 * Reads the money of one invoice detail row; returns an empty string unless exactly one
		 * row matches, and wraps any query failure in a RuntimeException because this method
		 * declares no checked exception.
		 */
		private String getmoney(Connection con, String sourceid) {
			SqlSelect sql = new SqlSelect("T_SA_INVOICE_DTL");
			sql.column("money");
			sql.where("Invoicedtlid",sourceid);
			DBTableModel db = null;
			String money = "";
			try {
				db = execSelect(con, sql);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if(db.getRowCount()==1){
				money = db.getItemValue(0,"money");
			}
			
			return money;
		}
	/**
	 * Command names returned to the SmartBRProcessor base for detail delete, save and master
	 * delete.
	 */
	protected String getSmartDeleteDetailCommand() {
		return "SS:收款单删除处理";
	}
	protected String getSmartSaveCommand() {
		return "SS:收款单保存处理";
	}
	/**
	 * Link rows are rewritten before super.onSaveAfter runs, so the base class's after-save work
	 * sees the updated invoice totals.
	 */
	protected void onSaveAfter(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel,
			DBTableModel detaildbmodel, String masterid, ParamCommand pc)
			throws Exception {
		if (detaildbmodel.getRowCount() > 0) {
			for(int i =0;i<detaildbmodel.getRowCount();i++){
			String sourcetable = detaildbmodel.getItemValue(i,"sourcetable"); 					
			String sarecdtlid = detaildbmodel.getItemValue(i, "sarecdtlid");
			String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
			String thismoney = detaildbmodel.getItemValue(i,"thismoney");
			String curthismoney = detaildbmodel.getItemValue(i,"curthismoney");
			String invoicedtlid = detaildbmodel.getItemValue(i,"sourceid");
			// Appending an empty string turns a null sourcetable into "null", so a row without a
			// source is skipped instead of throwing.
			if((sourcetable+"").equals("25")){	
				updateInvOrders(con,userinfo,sarecdtlid,invoicedtlid,goodsqty,thismoney,false,curthismoney);
		    }
			}
		}
		super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
	}
	/**
	 * Order matters: the old link for sarecdtlid is deleted first and the new one inserted unless
	 * delflag is set, and only then are the invoice line's totals summed, so the sums reflect the
	 * final set of links. Calling this twice for the same detail row leaves one link, not two.
	 */
	private void updateInvOrders(Connection con, TUserinfo userinfo, String sarecdtlid, String sourceid,
				String goodsqty,String thismoney,boolean delflag,String curthismoney) throws Exception {
		SqlDelete sd = new SqlDelete();
		sd.table("T_SA_REC_TO_INV");
		sd.where.addSubcond(new SqlWheresubcond("sarecdtlid","=",sarecdtlid,0));
		SqlapiFactory.getDefault().execDelete(con, sd);
		// The removal of the old link stays in the caller's transaction together with the insert.
		if(!delflag){
			SqlInsert si = new SqlInsert();
			si.table("T_SA_REC_TO_INV");
			si.addColumnvalue(new SqlInsertColumnvalue("seqid","T_SA_REC_TO_INV_seq",3));
			si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
			si.addColumnvalue(new SqlInsertColumnvalue("sarecdtlid",sarecdtlid,0));
			si.addColumnvalue(new SqlInsertColumnvalue("invoicedtlid", sourceid, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("goodsqty", goodsqty, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("money", thismoney, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("curmoney", curthismoney, 0));
			SqlapiFactory.getDefault().execInsert(con, si);
		}
		// No exclusion is passed here, so every link of the invoice line, including the one just
		// inserted, is summed.
		String tickqty = getTickQty(con,sourceid,null);
		String[] tickmoney = getTickMoney(con,sourceid,null);
		SqlUpdate su = new SqlUpdate();
		su.table("T_SA_INVOICE_DTL");
		su.addColumnvalue(new SqlUpdateColumnvalue("ordersqty",tickqty,0));
		su.addColumnvalue(new SqlUpdateColumnvalue("ordersmoney",tickmoney[0],0));
		su.addColumnvalue(new SqlUpdateColumnvalue("curordersmoney",tickmoney[1],0));
		su.where.addSubcond(new SqlWheresubcond("invoicedtlid","=",sourceid,0));
		SqlapiFactory.getDefault().execUpdate(con,su);
	}
	/**
	 * Sums goodsqty over all links of an invoice line, with nvl counting a null quantity as 0; the
	 * result is read from row 0 of doSelectOne.
	 */
	private String getTickQty(Connection con, String sourceid, Object object) throws Exception {
		DBTableModel dm = null;
		String ordersqty = "";
		SqlSelect sc = new SqlSelect("T_SA_REC_TO_INV");
		sc.addSelectcolumn("sum(nvl(goodsqty,0)) ordersqty");
		sc.where.addSubcond(new SqlWheresubcond("invoicedtlid","=",sourceid,0));
		dm = SqlExecHelper.doSelectOne(con, sc);
		ordersqty = dm.getItemValue(0, "ordersqty");
		return ordersqty;
	}
	/**
	 * Returns {sum of money, sum of curmoney} over the links of an invoice line, skipping the link
	 * of sarecdtlid when that id is non-empty; both callers read index 0 as money and index 1 as
	 * currency money.
	 */
	private String[] getTickMoney(Connection con, String sourceid, String sarecdtlid) throws Exception {
		DBTableModel dm = null;
		String ordersmoney = "";
		String curordersmoney = "";
		SqlSelect sc = new SqlSelect("T_SA_REC_TO_INV");
		sc.addSelectcolumn("sum(nvl(money,0)) ordersmoney");
		sc.addSelectcolumn("sum(nvl(curmoney,0)) curordersmoney");
		sc.where.addSubcond(new SqlWheresubcond("invoicedtlid","=",sourceid,0));
		if(sarecdtlid!=null&&sarecdtlid.length()>0){
			sc.where.addSubcond(new SqlWheresubcond("sarecdtlid","<>",sarecdtlid,0));
		}
		dm = SqlExecHelper.doSelectOne(con, sc);
		ordersmoney = dm.getItemValue(0, "ordersmoney");
		curordersmoney = dm.getItemValue(0, "curordersmoney");
		return new String[]{ordersmoney,curordersmoney};
	}
	protected String getSmartDeleteMasterCommand() {
		return "SS:收款单总单删除命令";
	}
	/**
	 * Runs before the detail row is deleted and reads it from T_ACC_SAREC_DTL_V while it still
	 * exists. Its source id, source table and header id go into pc because onDeleteDetailAfter can
	 * no longer read them from the database. Row 0 is read directly, so detailid must match a row.
	 */
	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String detailid,
			ParamCommand pc) throws Exception {
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
		SqlSelect select = new SqlSelect();
		select.table("T_ACC_SAREC_DTL_V");
		select.column("*");
		select.where("sarecdtlid", detailid);
		DBTableModel dm = execSelect(con, select);
		String sourceid = dm.getItemValue(0, "sourceid");
		String sourcetable = dm.getItemValue(0, "sourcetable");
		String sarecid = dm.getItemValue(0, "sarecid");
		pc.addParam("sourceid",sourceid);
		pc.addParam("sourcetable",sourcetable);
		pc.addParam("sarecid",sarecid);
	}
	/**
	 * Uses the values stored in pc by onDeleteDetailBefore. For code 25, the link is deleted with
	 * delflag true, so nothing is inserted and the null quantity and money arguments are never
	 * written. The invoice line is re-summed before the header totals are recalculated.
	 */
	protected void onDeleteDetailAfter(Connection con,
			TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String detailid, ParamCommand pc) throws Exception {
		super.onDeleteDetailAfter(con, userinfo, req, resp, detailid, pc);
		String sourceid = pc.getValue("sourceid");
		String sourcetable = pc.getValue("sourcetable");
		String sarecid = pc.getValue("sarecid");
		if(sourcetable.equals("25")){
			updateInvOrders(con,userinfo,detailid,sourceid,null,null,true,null);
			calcDocMoney(con,sarecid);
		}
	}
	/**
	 * Recomputes header money after a detail row is gone: dtlmoney and curdtlmoney are the sums of
	 * nodismoney and curnodismoney over the remaining detail rows.
	 */
	private void calcDocMoney(Connection con, String sarecid) throws Exception {
		SqlSelect select = new SqlSelect();
		select.table("T_ACC_SAREC");
		select.column("*");
		select.where("sarecid", sarecid);
		DBTableModel ds = execSelect(con, select);
		String billtypes = ds.getItemValue(0, "billtypes");
		String total = ds.getItemValue(0, "total");
		SqlSelect sc = new SqlSelect("T_ACC_SAREC_DTL");
		sc.addSelectcolumn("sum(nvl(nodismoney,0)) dtlmoney");
		sc.addSelectcolumn("sum(nvl(curnodismoney,0)) curdtlmoney");
		sc.where.addSubcond(new SqlWheresubcond("sarecid","=",sarecid,0));
		DBTableModel dm = SqlExecHelper.doSelect(con, sc);
		String dtlmoney = dm.getItemValue(0, "dtlmoney");
		String curdtlmoney = dm.getItemValue(0, "curdtlmoney");
		SqlUpdate sa = new SqlUpdate();
		sa.table("T_ACC_SAREC");
		sa.addColumnvalue(new SqlUpdateColumnvalue("dtlmoney",dtlmoney,0));
		sa.addColumnvalue(new SqlUpdateColumnvalue("curdtlmoney",curdtlmoney,0));
		// The comparison uses the stored total read before this update. For example, total 1000
		// with remaining details of 700 sets finishflag to 0; if billtypes is not "2", total then
		// also becomes 700 and curtotal the currency sum. With billtypes "2", total is kept and
		// only the detail sums change.
		if(DecimalHelper.comparaDecimal(total, dtlmoney)>0){
			sa.addColumnvalue(new SqlUpdateColumnvalue("finishflag","0",0));
		}
		if(!billtypes.equals("2")){
			sa.addColumnvalue(new SqlUpdateColumnvalue("total", dtlmoney, 0));
			sa.addColumnvalue(new SqlUpdateColumnvalue("curtotal",curdtlmoney,0));
		}
		sa.where.addSubcond(new SqlWheresubcond("sarecid","=",sarecid,0));
		SqlapiFactory.getDefault().execUpdate(con, sa);
	}
}
