/*
 * Server-side save and delete hooks for a bill whose master row's billtypes picks sale ("3") or
 * return ("4"). Before a save, sale lines are stock-checked and limited to what is left on their
 * source t_sa_con_dtl line. Return lines are limited to what is still unreturned on their source
 * t_sa_sell_dtl line, and then their quantity and money columns and the header totals are made
 * negative. After a save the lines are read back from t_sa_ent_sell_dtl_v, stock-out or stock-in
 * records are generated, the link tables t_sa_sell_to_con or t_sa_sell_to_sell are rewritten, and
 * the source lines' quantities and statuses are recomputed from those links. Deleting a detail is
 * split across two hooks: the before hook stores the row's fields in the ParamCommand, and the
 * after hook uses them to undo the records and links and to re-total the header.
 */
package com.callebex.tfn.saserver.saentsell;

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

public class SaEntSellSaveProcessor extends SmartBRProcessor {

	@Override
	protected void onSaveBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel,
			DBTableModel detaildbmodel, ParamCommand pc) throws Exception {
		super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
		// billtypes is read from the first master row only; any value other than "3" or "4" lets
		// the save pass with none of these checks.
		String billtypes = masterdbmodel.getItemValue(0, "billtypes");
		if (billtypes.equals("3"))//销售
		{
			checkEntSell(con, userinfo, detaildbmodel, pc, billtypes);
		}else if (billtypes.equals("4"))//退货
		{
			checkEntSellBack(con,userinfo,detaildbmodel,masterdbmodel,pc,billtypes);
		}
	}

	
	/**
	 * 委托退货校验
	 */
	private void checkEntSellBack(Connection con,TUserinfo userinfo,DBTableModel detaildbmodel,
			DBTableModel masterdbmodel,ParamCommand pc,String billtypes) throws Exception {
		int count = detaildbmodel.getRowCount();

		String[] mcols = new String[2];// 主表需要处理的负值列（正值转负值）
		{
			//负值列
			mcols[0] = "total";
			mcols[1] = "curtotal";
		}
		String dqtycols[] = new String[3];// 明细负值正值的数量列	
		{
			dqtycols[0] = "goodsqty";
			dqtycols[1] = "goodsuseqty";
			dqtycols[2] = "ordersqty";

		}
		String dmoneycols[] = new String[7];// 明细需要处理的负值金额列（正值转负值）
		{
			//负值列
			dmoneycols[0] = "money";
			dmoneycols[1] = "costmoney";
			dmoneycols[2] = "ordermoney";
			dmoneycols[3] = "curordermoney";
			dmoneycols[4] = "curmoney";
			dmoneycols[5] = "taxmoney";
			dmoneycols[6] = "curtaxmoney";
		}
		asTyped(masterdbmodel, detaildbmodel, dqtycols, dmoneycols);
		int mcount = masterdbmodel.getRowCount();
		for (int i = 0; i < mcount; i++) {
			// The row's db status is read before the edits below and written back after them, so
			// the computed totals leave the row with the status it had on arrival.
			int status = masterdbmodel.getdbStatus(i);
			// curtotal by the page's rule, total × exchange, not the sum of the lines' curmoney
			masterdbmodel.setItemValue(i, "curtotal", DecimalHelper.multi(masterdbmodel.getItemValue(i, "total"),
					masterdbmodel.getItemValue(i, "exchange"), 2));
			// Negation runs after curtotal is derived, so curtotal comes from the still positive
			// total: total 100 at exchange 6.5 gives curtotal 650.00, and the loop then turns them
			// into -100.00 and -650.00.
			for (int j = 0; j < mcols.length; j++) {
				masterdbmodel.setItemValue(i, mcols[j], DecimalHelper.multi(
						masterdbmodel.getItemValue(i, mcols[j]), "-1", 2));
			}
			masterdbmodel.setdbStatus(i, status);
		}
		// Only lines whose source table is "24" are limited, but every detail line, whatever its
		// source, is negated after its check.
		for (int i = 0; i < count; i++) {
			String goodsname = detaildbmodel.getItemValue(i, "goodsname");
			String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
			if (sourcetable != null && sourcetable.equals("24"))  // 发货调整单处理
			{
				String sourceid = detaildbmodel.getItemValue(i, "sourceid"); // 发货单
				String selldtlid = detaildbmodel.getItemValue(i, "selldtlid");
				// 本明细的本次发货数量
				String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
				// 明细的使用单位
				String goodsuseunitid = detaildbmodel.getItemValue(i,
						"goodsuseunitid");
					// 明细使用单位的换算率
				String converrate = UnitService.getConverrate(con, userinfo
							.getAccountsetid(), goodsuseunitid);
				String goodsuseunit = detaildbmodel.getItemValue(i,
							"goodsuseunit");
				// 发货单的可退货数量
				String remqty = DecimalHelper.sub(getSourceQty(con, sourceid,billtypes),
						getTickQty(con, sourceid, selldtlid,billtypes), 6);
				// The limit uses the still positive goodsqty, because this line's negation comes
				// later in the same pass. remqty is the source line's goodsqty minus the quantity
				// other return lines already link to it, with this line's own link left out.
				// Delivered 10 and returned 3 elsewhere leaves 7, so entering 8 is refused.
				if (DecimalHelper.comparaDecimal(goodsqty, remqty) > 0) {
					// The limit in the message is divided by the use unit's conversion rate, so a
					// limit of 7 at rate 2 is shown as 3.5, to six places, followed by the unit
					// name.
					throw new Exception("货品：" + goodsname + "的本次退货数量超出发货单的可退货数量,发货单的可退货数量为:"
							+ DecimalHelper.divide(remqty, converrate, 6) + goodsuseunit);
				}
			}
			int status = detaildbmodel.getdbStatus(i);
			// Quantity columns are negated at six decimal places and the money columns below at
			// two, and then the saved status is put back.
			for (int j = 0; j < dqtycols.length; j++) {
				detaildbmodel.setItemValue(i, dqtycols[j], DecimalHelper.multi(
						detaildbmodel.getItemValue(i, dqtycols[j]), "-1", 6));
			}
			for (int j = 0; j < dmoneycols.length; j++) {
				detaildbmodel.setItemValue(i, dmoneycols[j], DecimalHelper.multi(
						detaildbmodel.getItemValue(i, dmoneycols[j]), "-1", 2));
			}
			detaildbmodel.setdbStatus(i, status);
		}
	}


	/**
	 * 委托销售校验
	 */
	private void checkEntSell(Connection con,TUserinfo userinfo,DBTableModel detaildbmodel,ParamCommand pc,String billtypes) throws Exception {

		int count = detaildbmodel.getRowCount();

		for (int i = 0; i < count; i++) {
			String selldtlid = detaildbmodel.getItemValue(i, "selldtlid");
			// Status 2 rows have their stock-out records under key "3" removed in this pass. The
			// pass finishes for all rows before any stock check in the next loop starts.
			int status = detaildbmodel.getdbStatus(i);
			// 已删除的明细先删除其出库记录
			if (status == 2) {
				StioDbHelper.delstout(con, "3", selldtlid);
			}
		}

		// Under SA.01 = "1" checkSt flags a short row as a negative-stock sale; otherwise it refuses it.
		for (int i = 0; i < count; i++) {
			// getTmppkid(i) is passed as the row label that checkSt puts into its error message.
			checkSt(con, userinfo, detaildbmodel, i, detaildbmodel.getTmppkid(i));
		}

		for (int i = 0; i < count; i++) {
			String goodsname = detaildbmodel.getItemValue(i, "goodsname");
			String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
			if (sourcetable != null && sourcetable.equals("22"))  // 订单处理
			{
				String sourceid = detaildbmodel.getItemValue(i, "sourceid");
				String selldtlid = detaildbmodel.getItemValue(i, "selldtlid");
				String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
				// 明细的使用单位
				String goodsuseunitid = detaildbmodel.getItemValue(i,
						"goodsuseunitid");
				// 明细使用单位的换算率
				String converrate = UnitService.getConverrate(con, userinfo
						.getAccountsetid(), goodsuseunitid);
				String goodsuseunit = detaildbmodel.getItemValue(i,
						"goodsuseunit");
				// 下单单据的可下单数量
				String remqty = DecimalHelper.sub(getSourceQty(con, sourceid,billtypes),
						getTickQty(con, sourceid, selldtlid,billtypes), 6);
				if (DecimalHelper.comparaDecimal(goodsqty,remqty) > 0) {
					throw new Exception("货品：" + goodsname + "的本次下单数量超出计划的可下单数量,计划的可下单数量为:"
							+ DecimalHelper.divide(remqty, converrate, 6) + goodsuseunit);
				}
			}
		}
	}

	  private void checkSt(Connection con,TUserinfo userinfo,DBTableModel detaildbmodel,int i,String orgrow)throws Exception{
		    // SA.01 is read again for every row checked, since checkSt is called once per row.
		    String param = SysparamHelper.getParamValue(con, "SA.01", userinfo.getAccountsetid());

		String goodsqty = detaildbmodel.getItemValue(i,"goodsqty");
		String storeid = detaildbmodel.getItemValue(i,"storeid");
		String goodsid = detaildbmodel.getItemValue(i,"goodsid");
		String goodsauxcode = detaildbmodel.getItemValue(i,"goodsauxcode");
		String batchid = detaildbmodel.getItemValue(i,"batchid");
		String lotid = detaildbmodel.getItemValue(i,"lotid");
		String posid = detaildbmodel.getItemValue(i,"posid");

		// otherqty from SaService.getMergerQty, taken for the same goods, aux code, store, batch,
		// lot and position keys, is added to this row's goodsqty at six places before comparing
		// with the stock sums in dm.
		String otherqty=SaService.getMergerQty(detaildbmodel,i,goodsid,goodsauxcode,storeid,batchid,lotid,posid);
		DBTableModel dm = StioDbHelper.queryStqtysum(con, "3", storeid, goodsid, goodsauxcode, batchid, lotid,  posid, userinfo.getAccountsetid());
       String allqty=DecimalHelper.add(goodsqty, otherqty,6);
		boolean  flag=StioDbHelper.checkqty(allqty, dm,true);
		// 货品名称
		String goodsname = detaildbmodel.getItemValue(i, "goodsname");
		if ("1".equals(param))
		{

			// Only a failing row gets neginvsellflag set; a row that passes keeps whatever flag
			// value it already holds.
			if (!flag) {
				//不提示，直接标记为负库存销售
				detaildbmodel.setItemValue(i, "neginvsellflag", "1");
			}
		}
		else {
				if (!flag) {
					// The row number shown is orgrow plus one at zero places, so a tmppkid of 4 is
					// reported as row 5.
					throw new Exception("第" + DecimalHelper.add(orgrow, "1", 0) + "行货品" + goodsname + "的可用库存不足!");
				}

		}
	}


	/**
	 * 根据源单据ID取得源单据的下单数量或者可退货数量
	 */
	private String getSourceQty(Connection con,String sourceid,String billtypes) throws Exception {
		DBTableModel dm = null;
		String goodsqty = "";
		// Sales read goodsqty from t_sa_con_dtl by condtlid, and returns read it from
		// t_sa_sell_dtl by selldtlid. Any other billtypes returns the empty string.
		if (billtypes.equals("3"))//销售
		{
			SqlSelect sc = new SqlSelect();
			sc = new SqlSelect("t_sa_con_dtl");
			sc.addSelectcolumn("goodsqty");
			sc.where.addSubcond(new SqlWheresubcond("condtlid", "=",
					sourceid, 0));
			dm = SqlExecHelper.doSelectOne(con, sc);
			goodsqty = dm.getItemValue(0, "goodsqty");			
		} else if (billtypes.equals("4"))//退货
		{
			SqlSelect sc = new SqlSelect();
			sc = new SqlSelect("t_sa_sell_dtl");
			sc.addSelectcolumn("goodsqty");
			sc.where.addSubcond(
					new SqlWheresubcond("selldtlid", "=", sourceid, 0));
			dm = SqlExecHelper.doSelectOne(con, sc);
			goodsqty = dm.getItemValue(0, "goodsqty");
		}
		return goodsqty;
	}

	/**
	 * 取已下单或已退货数量
	 */
	private String getTickQty(Connection con, String sourceid,
			String selldtlid,String billtypes) throws Exception {
		DBTableModel dm = null;
		String hastickqty = "";
		if (billtypes.equals("3"))//销售
		{
			SqlSelect sc = new SqlSelect("t_sa_sell_to_con");
			// nvl inside the sum counts null link quantities as 0.
			sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
			sc.where.addSubcond(new SqlWheresubcond("condtlid",
					"=", sourceid, 0));
			// With a null or empty selldtlid no exclusion is added. The update methods rely on
			// this to get the full total, including the link row they have just inserted.
			if (selldtlid != null && selldtlid.length() > 0) {
				sc.where.addSubcond(new SqlWheresubcond("selldtlid", "<>",
								selldtlid, 0));
			}
			dm = SqlExecHelper.doSelectOne(con, sc);
			hastickqty = dm.getItemValue(0, "goodsqty");

		} else if (billtypes.equals("4")) // 退货
		{

			// Returns mirror the sale branch: links are found by SSelldtlid, the source line, and
			// this line is left out by TSelldtlid.
			SqlSelect sc = new SqlSelect("t_sa_sell_to_sell");
			sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
			sc.where.addSubcond(new SqlWheresubcond("SSelldtlid",
					"=", sourceid, 0));
			if (selldtlid != null && selldtlid.length() > 0) {
				sc.where.addSubcond(new SqlWheresubcond("TSelldtlid",
								"<>", selldtlid, 0));
			}
			dm = SqlExecHelper.doSelectOne(con, sc);
			hastickqty = dm.getItemValue(0, "goodsqty");
		}
		return hastickqty;
	}

	@Override
	protected String getSmartSaveCommand() {
		return "SA:委托销售保存处理";
	}

	@Override
	protected String getSmartDeleteDetailCommand() {
		return "SA:委托销售删除处理";
	}

	@Override
	protected void onSaveAfter(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel,
			DBTableModel detaildbmodel, String masterid, ParamCommand pc) throws Exception {
		super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
		String billtypes=masterdbmodel.getItemValue(0, "billtypes");
		
		SqlSelect select=new SqlSelect();
		select.table("t_sa_ent_sell_dtl_v");
		select.addSelectcolumn("*");
		select.where("sellid", masterid);
		// The detaildbmodel parameter is replaced by rows freshly read for masterid, so the loops
		// work on the stored values rather than the client's model.
		detaildbmodel=SqlExecHelper.doSelect(con,select);
		int count = detaildbmodel.getRowCount();
		if (billtypes.equals("3"))// 保存生成出库记录,并更新下单单据
		{
			for (int i = 0; i < count; i++) {
				String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
				String selldtlid = detaildbmodel.getItemValue(i, "selldtlid");
				String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
				StioDbHelper.genStout(con, "3",selldtlid, userinfo);
				// Appending "" turns a null sourcetable into the text "null", so equals is never
				// called on null.
				if ((sourcetable + "").equals("22"))  //订单处理
				{
					String sourceid = detaildbmodel.getItemValue(i, "sourceid");
					// 根据发货单更新下单单据
					updateEntSellOrders(con, userinfo, selldtlid, sourceid,goodsqty, false,billtypes);
				}
			}
			// checkNeginvsell runs only after every line has its stock-out record and its link
			// rows.
			checkNeginvsell(con,masterid);
		} else if (billtypes.equals("4")) {
			for (int i = 0; i < count; i++) {
				String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
				String selldtlid = detaildbmodel.getItemValue(i, "selldtlid");
				String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
				StioDbHelper.genStin(con, "4", selldtlid,
						userinfo);
				if ((sourcetable + "").equals("24")) { // 发货单
					// goodsqty is multiplied by -1 before it is passed on, which turns the negated
					// stored quantity positive again for t_sa_sell_to_sell. backqty sums therefore
					// have the same sign as the source's goodsqty.
					String sourceid = detaildbmodel.getItemValue(i, "sourceid");
					// 根据退货单更新发货单的退货数量
					updateEntBackOrders(con, userinfo, selldtlid, sourceid,DecimalHelper.multi(goodsqty, "-1", 6), false,billtypes);
				}
			}
		}
	}
	/**
	 * Counts the bill's t_sa_sell_dtl lines with neginvsellflag 1 and with 0, null counting as 0.
	 * A bill holding both kinds is refused. A bill with only flagged lines gets nosellflag 1, one
	 * with only unflagged lines gets 0, and a bill with neither is left unchanged.
	 */
	private void checkNeginvsell(Connection con,String sellid )throws Exception
	{
		SqlSelect select=new SqlSelect();
		select.table("t_sa_sell_dtl");
		select.addSelectcolumn("*");
		select.where("sellid", sellid);
		select.where("nvl(neginvsellflag,0)", "=","1",1);
	    DBTableModel dm = SqlExecHelper.doSelect(con,select);
		int count1= dm.getRowCount();
		select=new SqlSelect();
		select.table("t_sa_sell_dtl");
		select.addSelectcolumn("*");
		select.where("sellid", sellid);
		select.where("nvl(neginvsellflag,0)", "=","0",1);
        dm = SqlExecHelper.doSelect(con,select);
		int count2= dm.getRowCount();
        if(count1>0&&count2>0||count1>0&&count2>0){
        	throw new Exception("发货单中存在负库存销售的货品明细，请将负库存销售的货品单独拆分一张发货单");
        }else {
        	if(count1>0)
        	{
        		SqlUpdate update=new SqlUpdate();
        		update.table("t_sa_sell");
        		update.where("sellid", sellid);
        		update.columnvalue("nosellflag", "1", 0);
        		SqlapiFactory.getDefault().execUpdate(con, update);
        	}else if(count2>0)
        	{
        		SqlUpdate update=new SqlUpdate();
        		update.table("t_sa_sell");
        		update.where("sellid", sellid);
        		update.columnvalue("nosellflag", "0", 0);
        		SqlapiFactory.getDefault().execUpdate(con, update);      		
        	}
		}
	}
	/**
	 * 根据发货单更新销售通知单据,
	 */
	private void updateEntSellOrders(Connection con, TUserinfo userinfo,
			String selldtlid, String sourceid, String goodsqty,
			boolean delflag,String billtypes) throws Exception {
		
		// The link row for this sell line is removed first and inserted again only when delflag is
		// false. Repeated saves therefore replace the line's quantity instead of adding to it, and
		// a deletion simply drops it.
		SqlDelete sd = new SqlDelete();
		sd.table("t_sa_sell_to_con");
		sd.where.addSubcond(new SqlWheresubcond("selldtlid", "=",selldtlid, 0));
		SqlapiFactory.getDefault().execDelete(con, sd);

		if (!delflag) { // 新增
			SqlInsert si = new SqlInsert();
			si.table("t_sa_sell_to_con");
			si.addColumnvalue(new SqlInsertColumnvalue("seqid",
					"t_sa_sell_to_con_seq", 3));
			si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo
					.getAccountsetid(), 0));
			si.addColumnvalue(new SqlInsertColumnvalue("selldtlid", selldtlid,
					0));
			si.addColumnvalue(new SqlInsertColumnvalue("condtlid", sourceid,
					0));
			si.addColumnvalue(new SqlInsertColumnvalue("goodsqty", goodsqty,
					0));
			SqlapiFactory.getDefault().execInsert(con, si);
		}

		// Totals are recounted from all link rows rather than adjusted by goodsqty. An order line
		// of 10 with links of 4 and 6 gets orders 10 and status 1; after the 6 link is deleted it
		// gets 4 and status 0.
		String tickqty = getTickQty(con, sourceid, null,billtypes);
		String conqty = getSourceQty(con, sourceid,billtypes);
		String status = "";
		if (DecimalHelper.comparaDecimal(conqty,tickqty)==0) {
			status = "1";// 全部发完
		} else {
			status = "0";// 部分发货
		}
		SqlUpdate su = new SqlUpdate();
		su.table("t_sa_con_dtl");
		su.addColumnvalue(new SqlUpdateColumnvalue("status", status,
				0));
		su.addColumnvalue(new SqlUpdateColumnvalue("orders", tickqty,
				0));
		su.where.addSubcond(new SqlWheresubcond("condtlid", "=", sourceid, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);

		// 更新订单的使用状态
		SqlSelect sc = new SqlSelect();
		sc.table("t_sa_con_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(
				new SqlWheresubcond("condtlid", "=", sourceid, 0));
		DBTableModel dm = null;
		dm = SqlExecHelper.doSelectOne(con, sc);
		// conid is taken from the line just updated so that every line sharing it is judged
		// together. If none is left in status 0 (null counting as 0), usestatus becomes 2;
		// otherwise it becomes 1.
		String conid = dm.getItemValue(0, "conid");
		sc = new SqlSelect("t_sa_con_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("conid", "=", conid, 0));
		sc.where.addSubcond(new SqlWheresubcond("nvl(status,0)", "=", "0", 0));
		dm = SqlExecHelper.doSelect(con, sc);

		String usestatus = "";
		if (dm == null || dm.getRowCount() == 0) {
			usestatus = "2"; // 全部发货结束
		} else {
			usestatus = "1";// 部分发货
		}
		su = new SqlUpdate();
		su.table("t_sa_con");
		su.addColumnvalue(new SqlUpdateColumnvalue("usestatus", usestatus,
				0));
		su.where.addSubcond(new SqlWheresubcond("conid", "=", conid, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);
	}

	/**
	 * 根据退货单更新发货单的退货数量
	 */
	private void updateEntBackOrders(Connection con, TUserinfo userinfo,
			String selldtlid, String sourceid, String goodsqty, boolean delflag,String billtypes)
			throws Exception {
		// Same replace-then-recount scheme as updateEntSellOrders, here on t_sa_sell_to_sell keyed
		// by tselldtlid. The recounted total is written to the source line's backqty, and no
		// status is changed.
		SqlDelete sd = new SqlDelete();
		sd.table("t_sa_sell_to_sell");
		sd.where.addSubcond(new SqlWheresubcond("tselldtlid", "=", selldtlid, 0));
		SqlapiFactory.getDefault().execDelete(con, sd);

		if (!delflag) { // 新增
			SqlInsert si = new SqlInsert();
			si.table("t_sa_sell_to_sell");
			si.addColumnvalue(new SqlInsertColumnvalue("seqid",
					"t_sa_sell_to_sell_seq", 3));
			si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo
					.getAccountsetid(), 0));
			si.addColumnvalue(new SqlInsertColumnvalue("tselldtlid", selldtlid,
					0));
			si.addColumnvalue(new SqlInsertColumnvalue("sselldtlid", sourceid,
					0));
			si.addColumnvalue(new SqlInsertColumnvalue("goodsqty", goodsqty,
					0));
			SqlapiFactory.getDefault().execInsert(con, si);
		}
		String tickqty = getTickQty(con, sourceid, null,billtypes); // /退货数量
		SqlUpdate su = new SqlUpdate();
		su.table("t_sa_sell_dtl");
		su.addColumnvalue(new SqlUpdateColumnvalue("backqty", tickqty,
				0));
		su.where.addSubcond(new SqlWheresubcond("selldtlid", "=", sourceid, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);

	}

	@Override
	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc)
			throws Exception {
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
		// The row is read before it is deleted because onDeleteDetailAfter needs its source,
		// quantity, bill type and sellid once it is gone. These values reach it through pc.
		SqlSelect select=new SqlSelect();
		select.table("t_sa_ent_sell_dtl_v");
		select.column("*");
		select.where("selldtlid", detailid);
		DBTableModel dm=execSelect(con,select);    
		String sourceid=dm.getItemValue(0,"sourceid");
		String sourcetable=dm.getItemValue(0,"sourcetable");
		String goodsqty=dm.getItemValue(0,"goodsqty");
		String billtypes=dm.getItemValue(0,"billtypes");
		String sellid=dm.getItemValue(0,"sellid");
		pc.addParam("billtypes",billtypes);
		pc.addParam("sourceid",sourceid);
		pc.addParam("sourcetable",sourcetable);
		pc.addParam("goodsqty",goodsqty);
		pc.addParam("sellid",sellid);
	}

	@Override
	protected void onDeleteDetailAfter(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc)
			throws Exception {
		super.onDeleteDetailAfter(con, userinfo, req, resp, detailid, pc);
		String sourceid=pc.getValue("sourceid");
		String sourcetable=pc.getValue("sourcetable");
		String billtypes=pc.getValue("billtypes");
		String goodsqty=pc.getValue("goodsqty");
		String sellid=pc.getValue("sellid");
		// delflag is true in both branches, so the goodsqty passed on is never inserted; only the
		// link delete and the recount run.
		if(billtypes.equals("3")){
			StioDbHelper.delstout(con, "3", detailid);
			if(sourcetable.equals("22")){
				updateEntSellOrders(con, userinfo, detailid, sourceid, goodsqty, true,  billtypes);
			}
		}else if(billtypes.equals("4")){
			StioDbHelper.delstin(con, "4", detailid);
			if(sourcetable.equals("24")){
				updateEntBackOrders(con, userinfo, detailid, sourceid, goodsqty, true, billtypes);
			}
		}  
		//根据发货单明细重新计算发货单的金额
		calcDocMoney(con,sellid);
	}
	
		/**
		 * Header total and curtotal become the sums of the remaining lines' money and curmoney.
		 * After a deletion, curtotal therefore follows the lines' curmoney rather than total ×
		 * exchange, and for a return the negative line values give negative totals.
		 */
		private void calcDocMoney(Connection con,String sellid )throws Exception{
			SqlSelect sc=new SqlSelect("t_sa_sell_dtl");
		    sc.addSelectcolumn("sum(nvl(money,0)) money");
		    sc.addSelectcolumn("sum(nvl(curmoney,0)) curmoney");
		    sc.where.addSubcond(new SqlWheresubcond("sellid","=",sellid,0));
		    DBTableModel dm=SqlExecHelper.doSelect(con,sc);
		    String money=dm.getItemValue(0,"money");
		    String curmoney=dm.getItemValue(0, "curmoney");
		    SqlUpdate sa=new SqlUpdate();
		    sa.table("t_sa_sell");
		    sa.addColumnvalue(new SqlUpdateColumnvalue("total", money, 0));
		    sa.addColumnvalue(new SqlUpdateColumnvalue("curtotal", curmoney, 0));
		    sa.where.addSubcond(new SqlWheresubcond("sellid","=",sellid,0));
		    SqlapiFactory.getDefault().execUpdate(con,sa);
	}
	
	@Override
	protected String getSmartDeleteMasterCommand() {
		return "SA:委托销售总单删除处理";
	}
	@Override
    protected boolean ischecklot(){

   	 // Returns true with no condition; ischeckbatch below does the same.
   	 return true;
    }
       
    @Override
    protected boolean ischeckbatch() {
    	return true;
    }
	
}
