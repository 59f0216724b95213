/*
 * Adds hooks to the base save and delete processing for T_PD_FEESHAR bills, spreading each detail
 * line's fees over acceptance detail rows and linking them back. After a save, every detail line
 * of the bill is read from a view and its earlier generated rows in T_PD_FEESHAR_DTL are deleted.
 * New rows are then inserted, one per matching acceptance row, each carrying a share of seven fee
 * columns. Each matched row in T_PD_ACCEPT_DTL is stamped with the bill number, detail line id and
 * fee total. Deleting a detail line reverses this by clearing those stamps and removing the
 * generated rows.
 */
package com.callebex.tfn.pdserver.feesharserver;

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
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class PdFeesharSaveProcess extends SmartBRProcessor {
	
	
	/**
	 * 保存之后,回填验收单单据
	 */
	protected void onSaveAfter(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel,
			DBTableModel detaildbmodel, String masterid, ParamCommand pc3)
			throws Exception {

		// The detail model passed in is replaced by this fresh read from the view, and this
		// re-read model is what goes on to the superclass at the end.
		SqlSelect select = new SqlSelect();
		select.table("T_PD_FEESHAR_HANDLE_DTL_V");
		select.addSelectcolumn("*");
		select.where("feesharid", masterid);
		select.where("accountsetid", userinfo.getAccountsetid());
		detaildbmodel = SqlExecHelper.doSelect(con, select);
		
		if(detaildbmodel.getRowCount()>0){
			for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
				String taskid =detaildbmodel.getItemValue(i, "taskid");
				String accountsetid =detaildbmodel.getItemValue(i, "accountsetid");
				String totalgoodsqty =detaildbmodel.getItemValue(i, "goodsqty");
				String feeshardtlid =detaildbmodel.getItemValue(i, "feeshardtlid");
				String feesharid =detaildbmodel.getItemValue(i, "feesharid");
				String goodsunit =detaildbmodel.getItemValue(i, "goodsunit");
				String productid =detaildbmodel.getItemValue(i, "productid");
				
				//先按照feeshardtlid把原来的数据删掉
				SqlDelete sd=new SqlDelete();
				sd.table("T_PD_FEESHAR_DTL");					
				sd.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(),0));
				// Removing rows whose fromdtlid equals this detail line first means a repeated
				// save regenerates the split instead of adding a second set of rows.
				sd.where.addSubcond(new SqlWheresubcond("fromdtlid", "=", feeshardtlid,0));
				SqlapiFactory.getDefault().execDelete(con, sd);
				
				String aidcostsum=detaildbmodel.getItemValue(i, "aidcost");
				String depreciatefeesum=detaildbmodel.getItemValue(i, "depreciatefee");
				String laborfeesum=detaildbmodel.getItemValue(i, "laborfee");
				String otherfeesum=detaildbmodel.getItemValue(i, "otherfee");
				String powerfeesum=detaildbmodel.getItemValue(i, "powerfee");
				String producefeesum=detaildbmodel.getItemValue(i, "producefee");
				String waterfeesum=detaildbmodel.getItemValue(i, "waterfee");
				
				// Acceptance rows qualify when their sourceid equals the detail line's taskid and
				// both usestatus and billtypes, with null read as 0, equal 1.
				SqlSelect rem = new SqlSelect("t_pd_accept_gen_vou_v");
				rem.addSelectcolumn("*");
				rem.where("accountsetid", userinfo.getAccountsetid());
				rem.where("sourceid",taskid);
				rem.where("nvl(usestatus,0)","1");
				rem.where("nvl(billtypes,0)","1");
				DBTableModel db = execSelect(con, rem);
				
				//相同生产任务的验收单，从第一行到倒数第二行按占比分摊，最后一行用减法
				String[]extlastsum = {"0","0","0","0","0","0","0"};//临时变量,相同生产任务的验收单，到最后一行为止各项费用的合计值
				if(db.getRowCount()>0){
					for (int j = 0; j < db.getRowCount(); j++) {
						String goodsqty = db.getItemValue(j, "goodsqty");// 入库数量
						String backqty = db.getItemValue(j, "backqty"); // 退货数量
						// qty is the net quantity of this acceptance row and is also written as
						// GOODSQTY of the generated row.
						String qty = DecimalHelper.sub(goodsqty, backqty,6); // 完工数即差额
						
						/** 得到此验收单费用占比 */
						String rate="";// 验收单所占比率
						// The rate is computed, to six places, only when the detail line's
						// goodsqty is above zero; otherwise it stays empty.
						if (DecimalHelper.comparaDecimal(totalgoodsqty, "0") > 0) {
							rate = DecimalHelper.divide(qty, totalgoodsqty,6);
						}
						
						String accnum = db.getItemValue(j, "billno");// 验收单号
						String accdtlid = db.getItemValue(j, "acceptdtlid");// 验收单明细表id
						
						/** 保存到费用分摊单明细 **/
						SqlInsert sqlin= new SqlInsert();
						sqlin.table("T_PD_FEESHAR_DTL");
						sqlin.addColumnvalue(new SqlInsertColumnvalue("feeshardtlid","T_PD_FEESHAR_DTL_SEQ",3));
						sqlin.addColumnvalue(new SqlInsertColumnvalue("feesharid",feesharid,0));
						sqlin.addColumnvalue(new SqlInsertColumnvalue("accountsetid",accountsetid,0));
						sqlin.addColumnvalue(new SqlInsertColumnvalue("acceptdtlid", accdtlid, 0));
						sqlin.addColumnvalue(new SqlInsertColumnvalue("ACCEPTNUM", accnum, 1));
						sqlin.addColumnvalue(new SqlInsertColumnvalue("productid", productid, 0));
						sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsunit", goodsunit, 1));
						sqlin.addColumnvalue(new SqlInsertColumnvalue("GOODSQTY", qty, 0));
						sqlin.addColumnvalue(new SqlInsertColumnvalue("fromdtlid", feeshardtlid, 0));
						
						//保存分摊子表各项费用
						String[]names={"aidcostsum","producefeesum","powerfeesum","waterfeesum","otherfeesum","laborfeesum","depreciatefeesum"};//分摊子表字段名去掉末尾"sum"
						String[]sums={aidcostsum,producefeesum,powerfeesum,waterfeesum,otherfeesum,laborfeesum,depreciatefeesum};//分摊明细各项费用总额
						String total = "0";
						for (int k = 0; k < sums.length; k++) { // 计算各项费用
							String setsum = "0";// 明细表各项费用
							// Every row except the last gets fee times rate, and the last gets the
							// fee minus what earlier rows took, so the rows add up exactly to the
							// detail line's fee. For example, fee 100 and three rows of qty 1
							// against a total of 3 give rate 0.333333. That yields 33.333300 and
							// 33.333300, then 100 - 66.666600 = 33.333400. A single acceptance row
							// takes the full fee whatever its rate.
							if(j==db.getRowCount()-1){//最后一行
								setsum   = DecimalHelper.sub(sums[k], extlastsum[k],6);//工单总额-之前相同生产任务的合计值
								sqlin.addColumnvalue(new SqlInsertColumnvalue(names[k].substring(0, names[k].length()-3), setsum, 0));
								total = DecimalHelper.add(total, setsum,6);// 合计
							}else{
								setsum   = DecimalHelper.multi(sums[k], rate,6);//工单总额*验收单占比=明细表各项费用
								extlastsum[k] = DecimalHelper.add(extlastsum[k], setsum,6);//更新合计值
								sqlin.addColumnvalue(new SqlInsertColumnvalue(names[k].substring(0, names[k].length()-3), setsum, 0));
								total = DecimalHelper.add(total, setsum,6);// 合计
							}
						}
						// total is the sum of this row's seven fee shares and is also written to
						// feemoney of the acceptance detail below.
						sqlin.addColumnvalue(new SqlInsertColumnvalue("total", total, 0));
						SqlapiFactory.getDefault().execInsert(con, sqlin);

						/**保存费用分摊单号,分摊明细id,以及合计费用到验收单明细*/
						String Feedocnum = masterdbmodel.getItemValue(0, "billno"); // 费用分摊单单号
						SqlUpdate sqlup=new SqlUpdate();
						sqlup.table=new SqlTable("T_PD_ACCEPT_DTL");
						sqlup.addColumnvalue(new SqlUpdateColumnvalue("feedocnum",Feedocnum,1));//单号
						// feedocid receives the id of the detail line the share came from, not the
						// id of the newly inserted row.
						sqlup.addColumnvalue(new SqlUpdateColumnvalue("feedocid", feeshardtlid,0));//ID
						sqlup.addColumnvalue(new SqlUpdateColumnvalue("feemoney", total,0));//合计费用
						sqlup.addColumnvalue(new SqlUpdateColumnvalue("feeflag", "1",0));//费用标志
						sqlup.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
						sqlup.where.addSubcond(new SqlWheresubcond("acceptdtlid","=",accdtlid,0));
						SqlapiFactory.getDefault().execUpdate(con,sqlup);
					}
				}
			}
		}
		super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc3);
	}
	
	/**
	 * 删除原细单之后,解除验收单的关联
	 */
	protected void onDeleteDetailAfter(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc4)
			throws Exception {
		// The superclass runs first. The generated rows are then read before they are deleted,
		// because their ACCEPTDTLID values are needed to find the acceptance rows to clear.
		super.onDeleteDetailAfter(con, userinfo, req, resp,detailid,  pc4);
		
		/**删除分摊明细后,删除关联的验收单关联*/
		SqlSelect select = new SqlSelect();
		select.table("T_PD_FEESHAR_DTL");
		select.addSelectcolumn("*");
		select.where("fromdtlid",detailid);
		select.where("accountsetid",userinfo.getAccountsetid());
		DBTableModel detaildbmodel = SqlExecHelper.doSelect(con, select);
		
		//把验收单的字段值清空
		if(detaildbmodel.getRowCount()>0){
			for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
				String ACCEPTDTLID =detaildbmodel.getItemValue(i, "ACCEPTDTLID");
				SqlUpdate sqlup=new SqlUpdate();
				sqlup.table=new SqlTable("T_PD_ACCEPT_DTL");
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("feedocnum", "",1));//单号
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("feedocid", "",0));//ID
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("feemoney", "",0));//合计费用
				// This resets the link columns and sets feeflag back to "0", reversing the
				// stamping done after a save.
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("feeflag", "0",0));//费用标志
				sqlup.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
				sqlup.where.addSubcond(new SqlWheresubcond("acceptdtlid","=",ACCEPTDTLID,0));
				SqlapiFactory.getDefault().execUpdate(con,sqlup);
			}
		}
		/** 删除由该细单生成的分摊明细 **/
		SqlDelete sd=new SqlDelete();
		sd.table("T_PD_FEESHAR_DTL");					
		sd.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(),0));
		sd.where.addSubcond(new SqlWheresubcond("fromdtlid", "=", detailid,0));
		SqlapiFactory.getDefault().execDelete(con, sd);
	}

	@Override
	protected String getSmartSaveCommand() {
		// The command name handed to the base class for saving a bill.
		return "PD:\u8d39\u7528\u5206\u644a\u5355\u4fdd\u5b58\u5904\u7406";
	}
	
	
	protected String getSmartDeleteMasterCommand() {
		
		// The command name for deleting a whole bill.
		return "PD:\u8d39\u7528\u5206\u644a\u5355\u5220\u9664\u5355\u636e";
	}

	
	protected String getSmartDeleteDetailCommand() {
		
		// The command name for deleting one detail line, which triggers onDeleteDetailAfter.
		return "PD:\u8d39\u7528\u5206\u644a\u5355\u5220\u9664\u7ec6\u5355";
	}

}
