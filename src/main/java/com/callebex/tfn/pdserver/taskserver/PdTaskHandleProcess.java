/*
 * Handles the task-order status request: it reads a command word and parameters from the request
 * and runs the matching database work on the caller's connection. onProcess reads command 1 as the
 * action and command 2 for taskid and value. Approve may first build a material pick order from
 * commands 3 and 4 after a stock check in checkqty and getMergerQty. Plan generation builds a plan
 * from command 3, and clearing deletes the task's detail rows. Approve, unapprove and stop then
 * write the new status through updateUsestatus, and every path that does not throw ends by adding
 * "+OK" to the response.
 */
package com.callebex.tfn.pdserver.taskserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.baseserver.billno.BillNoService;
import com.callebex.tfn.baseserver.tfnhelperserver.LogicmmHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.pdserver.pdservice.PdCmdHandleProcessor;
import com.callebex.tfn.pdserver.pdservice.PdService;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

/**
 * Dispatches on the command word; all database writes go through the shared SqlapiFactory default
 * executor on the connection passed in, so no commit or rollback happens here.
 */
public class PdTaskHandleProcess  extends PdCmdHandleProcessor {
	
	/**
	 * Action words compared with the request's first command; only approve triggers extra work
	 * before the status update.
	 */
	static private String CMD_APPROVE="审核";
	static private String CMD_UNAPPROVE="弃审";
	static private String CMD_DTLSTOP="中止";
	static private String CMD_GENPLAN ="生成计划";
	static private String CMD_DELORG ="清除原单";
	@Override
	protected String getSmartCommand() {
		return "PD:任务单修改状态";
	}

	/**
	 * super.onProcess runs before the request is read. For approve, onApprove runs before
	 * updateUsestatus, so a failed stock check throws before any status is written.
	 */
	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		super.onProcess(con, userinfo, req, resp);
		// Command 1 must be a StringCommand and command 2 a ParamCommand, or the casts throw
		// ClassCastException.
		StringCommand sw = (StringCommand)req.commandAt(1);
		ParamCommand pc = (ParamCommand)req.commandAt(2);
		
		// value is the status to store, such as "0", "1" or "2"; it comes from the client, not
		// from the action word.
		String taskid = pc.getValue("taskid");
		String value = pc.getValue("value");
		
		if(sw.getString().equals(CMD_APPROVE)){//审核
			onApprove(con, userinfo, req, resp,taskid);
		}else if(sw.getString().equals(CMD_GENPLAN)){//生成生产计划
			onGenPlan(con, userinfo, req, resp);
		} else if(sw.getString().equals(CMD_DELORG)){//清除原单
			onDelOrg(con, userinfo, req, resp);
		}
		// Unapprove and stop only change status; a command word matching none of the constants
		// does no database work but still returns "+OK".
		if(sw.getString().equals(CMD_APPROVE)||sw.getString().equals(CMD_UNAPPROVE)
				||sw.getString().equals(CMD_DTLSTOP)){
			updateUsestatus(con,userinfo,taskid,value);
		}
		resp.addCommand(new StringCommand("+OK"));

	}

	/**
	 * Removes every detail row of the given task within the user's account set, reading taskid
	 * from command 2 again rather than taking it from onProcess.
	 */
	private void onDelOrg(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		ParamCommand pc = (ParamCommand)req.commandAt(2);
		String taskid = pc.getValue("taskid");
		SqlDelete delete = new SqlDelete();
		delete.table("t_pd_task_dtl");
		delete.where("accountsetid", userinfo.getAccountsetid());
		delete.where("taskid",taskid);
		SqlapiFactory.getDefault().execDelete(con, delete);
	}
	/**
	 * 创建生产计划主单
	 */
	private void onGenPlan(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {

		// Command 3 carries the rows to plan; each row becomes one plan detail line under a single
		// new plan header.
		DataCommand da = (DataCommand)req.commandAt(3);
		DBTableModel dbs = da.getDbmodel();
		
		SqlInsert sqlin = new SqlInsert();
		sqlin.table = new SqlTable("T_SU_PLAN");
		
		String accountsetid = userinfo.getAccountsetid();
		
		// New plan id from the plan sequence; it is reused as the foreign key of every detail row
		// inserted below.
		String planid = SequenceService.getSequence(con,"t_su_plan_seq","t_su_plan","planid");  
		
		String busidate = userinfo.getOperatedate();
		// Accounting year and month come from the operator's working date, and the bill number is
		// issued for that period with bill type "1".
		TAccyearmonthInfo info = LogicmmHelper.getAccYearMonth(con,busidate,accountsetid);
		String accyear = info.getAccyear();
		String accmonth = info.getAccmonth();
		
		String inputmanid = userinfo.getOperatorid();
		//单据类型
		String billno = BillNoService.getBillNo(con,"1",accyear,accmonth,accountsetid);
		
		// The header starts with usestatus "0", and credate takes the same working date as
		// busidate.
		sqlin.addColumnvalue(new SqlInsertColumnvalue("planid", planid,3));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid,0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear,0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth,0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("busidate", busidate,2));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("credate", busidate,2));//生成时间
		sqlin.addColumnvalue(new SqlInsertColumnvalue("billno", billno,1));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("inputmanid", inputmanid,0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("usestatus", "0",0));
		SqlapiFactory.getDefault().execInsert(con, sqlin);
		
		// With zero rows the header is still inserted, leaving a plan with no details.
		if (dbs.getRowCount() > 0){
			for (int i = 0; i < dbs.getRowCount(); i++) {
				String goodsid = dbs.getItemValue(i, "goodsid");
				String goodsunitid=  dbs.getItemValue(i, "goodsunitid");
				String goodsauxname = dbs.getItemValue(i, "goodsauxname");
				String goodsauxcode = dbs.getItemValue(i, "goodsauxcode");
				String goodsqty = dbs.getItemValue(i, "goodsqty");
				
				// One sequence call per row, so three input rows yield three distinct plandtlid
				// values.
				String plandtlid = SequenceService.getSequence(con,"t_su_plan_dtl_seq","t_su_plan_dtl","plandtlid");
				SqlInsert sqlins = new SqlInsert();
				sqlins.table = new SqlTable("T_SU_PLAN_DTL");
				sqlins.addColumnvalue(new SqlInsertColumnvalue("plandtlid", plandtlid,3));
				sqlins.addColumnvalue(new SqlInsertColumnvalue("planid", planid,0));
				sqlins.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid,0));
				sqlins.addColumnvalue(new SqlInsertColumnvalue("goodsid", goodsid,0));
				sqlins.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode", goodsauxcode,1));
				sqlins.addColumnvalue(new SqlInsertColumnvalue("goodsauxname", goodsauxname,1));
				sqlins.addColumnvalue(new SqlInsertColumnvalue("goodsunitid", goodsunitid,0));
				// Unit and quantity fill both the base and the use columns, so the plan detail
				// starts with a 1:1 conversion.
				sqlins.addColumnvalue(new SqlInsertColumnvalue("goodsuseunitid", goodsunitid,0));
				sqlins.addColumnvalue(new SqlInsertColumnvalue("goodsqty", goodsqty,0));
				sqlins.addColumnvalue(new SqlInsertColumnvalue("goodsuseqty", goodsqty,0));
				SqlapiFactory.getDefault().execInsert(con, sqlins);
			
			
			}
		}
	}

	/**
	 * 生成领料单
	 */
	private void onApprove(Connection con,TUserinfo userinfo,ClientRequest req,ServerResponse resp,String taskid) throws Exception {
			// System parameter PD.04 must be exactly "1"; otherwise no pick order is built and
			// onProcess still goes on to update the status.
			String param =	SysparamHelper.getParamValue(con,"PD.04",userinfo.getAccountsetid());
			if (!"1".equals(param)) return ;//无参数控制不操作
			// Command 3 is read as the task header, with only row 0 used, and command 4 as the
			// material lines; both must be DataCommands.
			DataCommand dc1 = (DataCommand)req.commandAt(3);
			DataCommand dc2 = (DataCommand)req.commandAt(4);
			
			DBTableModel db1 = dc1.getDbmodel();
			DBTableModel db2 = dc2.getDbmodel();
			
			// checkqty throws on the first short row, so this branch is reached only if it returns
			// false.
			boolean flag = checkqty(con, userinfo, db2);
			if (!flag){
				throw new Exception("因为选中任务单审核自动生成领料单，但货品的可用库存不足，无法生成，所以审核失败。");
			}
			//库存充足 准备开始生成领料单
			//开始准备 参数
			String accountsetid = userinfo.getAccountsetid();
			String busidate = userinfo.getOperatedate();
			// The pick order's period and bill number (bill type "12") are derived from the
			// operator's working date, as in onGenPlan.
			TAccyearmonthInfo info = LogicmmHelper.getAccYearMonth(con,busidate,accountsetid);
			String accyear = info.getAccyear();
			String accmonth = info.getAccmonth();
			
			String inputmanid = userinfo.getOperatorid();
			//单据类型
			String billno = BillNoService.getBillNo(con,"12",accyear,accmonth,accountsetid);
			
			//选中的主单记录
			String goodsid = db1.getItemValue(0, "productid");
			// The task's bill number is copied as taskno on the header and as sourcedocnum on
			// every pick detail.
			String taskno = db1.getItemValue(0, "billno");
			String goodsauxcode = db1.getItemValue(0, "progoodsauxcode");
			String goodsauxname = db1.getItemValue(0, "progoodsauxname");
			String goodsunitid = db1.getItemValue(0, "goodsunitid");
			String goodsqty = db1.getItemValue(0,"goodsqty");
			String goodsuseunitid = db1.getItemValue(0, "goodsuseunitid");
			String goodsuseqty = db1.getItemValue(0, "goodsuseqty");
			
			SqlInsert sqlin = new SqlInsert();
			sqlin.table = new SqlTable("T_PD_PICK");
			
			// One pick header per approval; each material line below references this pickid.
			String pickid = SequenceService.getSequence(con,"t_pd_pick_seq","t_pd_pick","pickid");
			sqlin.addColumnvalue(new SqlInsertColumnvalue("pickid", pickid,3));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid,0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear,0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth,0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("busidate", busidate,2));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("credate", busidate,2));//生成时间
			sqlin.addColumnvalue(new SqlInsertColumnvalue("billno", billno,1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("inputmanid", inputmanid,0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("usestatus", "0",0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("billtypes", "1",0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsid", goodsid,0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("taskid", taskid,0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("taskno", taskno,1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode", goodsauxcode,1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsauxname", goodsauxname,1));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsunitid", goodsunitid,0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsqty", goodsqty,0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsuseunitid", goodsuseunitid,0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsuseqty", goodsuseqty,0));
			
			SqlapiFactory.getDefault().execInsert(con, sqlin);
			//更新库存还有生产领料累计数
			if (db2.getRowCount() > 0){
				// Each material row produces a pick detail, a stock-out, a pick-to-task link row
				// and a task-detail update, all in that order.
				for (int i = 0; i < db2.getRowCount(); i++) {
					
					String materialid = db2.getItemValue(i, "materialid");
					String matauxcode = db2.getItemValue(i, "matauxcode");
					String matauxname = db2.getItemValue(i, "matauxname");
					String matunitid = db2.getItemValue(i, "matunitid");
					String matuseunitid = db2.getItemValue(i,"matuseunitid");
					String realqty = db2.getItemValue(i, "realqty");//实际领料数量
					String realuseqty = db2.getItemValue(i, "realuseqty");//实际领料换算数量
					String storeid = db2.getItemValue(i, "storeid");/*实际仓库*/
					
					// Source type "51" plus the task detail id record which task line each pick
					// line came from.
					String sourcetable = "51";//任务单明细表
					String sourceid = db2.getItemValue(i, "taskdtlid");
					String sourcedocnum = taskno;
					
					SqlInsert sqlindtl = new SqlInsert();
					sqlindtl.table = new SqlTable("T_PD_PICK_DTL");
					// The pick detail must be inserted before genStout, which is called with this
					// pickdtlid to post the stock-out for it.
					String pickdtlid = SequenceService.getSequence(con,"t_pd_pick_dtl_seq","t_pd_pick_dtl","pickdtlid");
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("pickdtlid", pickdtlid,3));
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("pickid", pickid,0));
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid,0));
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("materialid", materialid,0));
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("matauxcode", matauxcode,1));
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("matauxname", matauxname,1));
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("matunitid", matunitid,0));
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("matuseunitid", matuseunitid,0));
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("matqty", realqty,0));
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("matuseqty", realuseqty,0));
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("storeid", storeid,0));
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("sourcetable", sourcetable,0));
					
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("sourceid", sourceid,0));
					sqlindtl.addColumnvalue(new SqlInsertColumnvalue("sourcedocnum", sourcedocnum,1));
					
					SqlapiFactory.getDefault().execInsert(con, sqlindtl);
					
					//将库存操作完成
					StioDbHelper.genStout(con, "11", pickdtlid, userinfo);
					
					//将任务和领料关联起来
					SqlInsert si = new SqlInsert();
					// Link row ties the pick detail to the task detail it was drawn from, with the
					// picked quantity realqty.
					si.table("t_pd_pick_to_task");
					si.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_pd_pick_to_task_seq",3));
					si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(),0));
					si.addColumnvalue(new SqlInsertColumnvalue("pickdtlid",pickdtlid,0));
					si.addColumnvalue(new SqlInsertColumnvalue("taskdtlid", sourceid, 0));
					si.addColumnvalue(new SqlInsertColumnvalue("pickqty", realqty, 0));
					SqlapiFactory.getDefault().execInsert(con, si);
					
					
					//修改任务单明细累计量
					SqlUpdate sqlup = new SqlUpdate();
					// Writes realqty and realuseqty into the task detail's pickqty and pickuseqty,
					// which the unapprove check in updateUsestatus later reads.
					sqlup.table = new SqlTable("t_pd_task_dtl"); 
					sqlup.addColumnvalue(new SqlUpdateColumnvalue("pickqty",realqty,0));//实际领料数量
					sqlup.addColumnvalue(new SqlUpdateColumnvalue("pickuseqty", realuseqty,0));//实际领料换算数量
					sqlup.where.addSubcond(new SqlWheresubcond("taskdtlid", "=", sourceid,0));
					sqlup.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(),0));
					SqlapiFactory.getDefault().execUpdate(con, sqlup);
				}
			}
	}

	/**
	 * Validates the stored state for approve or unapprove, then writes usestatus and the matching
	 * audit columns to the task header scoped by account set and taskid.
	 */
	private void updateUsestatus(Connection con, TUserinfo userinfo,
			String taskid, String value) throws Exception {
		/*修改单据状态*/
		if(value.equals("1")) //单据审核，判断单据状态是否是待审核
		{
			// Approving requires the stored status to be "0"; a header already changed elsewhere
			// makes this throw and asks the user to reopen the screen.
			boolean isapp = PdService.getUsestatus(con, "t_pd_task", "taskid", taskid, "0");
			if(!isapp)
			{
				throw new Exception("该单据的数据库状态不是临时，请重新打开界面");
			}
		}
		// Unapproving is refused once any detail has a pickqty or the header has a finishqty, as
		// judged by PdService.checkIsOrdered.
		if(value.equals("0")) //单据弃审，判断单据明细中是否已经下单
		{
			boolean isorders = PdService.checkIsOrdered(con, "t_pd_task_dtl", "taskid", taskid,"pickqty");
			if(isorders)
			{
				throw new Exception("数据库中该单据的明细中已经下单，请重新打开界面");
			}
			boolean isin = PdService.checkIsOrdered(con, "t_pd_task", "taskid", taskid,"finishqty");
			if(isin)
			{
				throw new Exception("数据库中该单据已入库，请重新打开界面");
			}
		}
		// Status-dependent columns: "0" blanks the approver and approval date, "1" stamps operator
		// and working date, "2" stamps the actual finish date; any other value changes usestatus
		// only.
		SqlUpdate sqlup = new SqlUpdate();
		sqlup.table = new SqlTable("T_PD_TASK");
		sqlup.addColumnvalue(new SqlUpdateColumnvalue("usestatus",value,0));
		if("0".equals(value)){
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmanid","",0));
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appdate","",2));
		}
		if("1".equals(value)){
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmanid",userinfo.getOperatorid(),0));
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("appdate",userinfo.getOperatedate(),2));
		}
		if("2".equals(value)){
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("realfindate",userinfo.getOperatedate(),2));
		}
		sqlup.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		sqlup.where.addSubcond(new SqlWheresubcond("taskid", "=", taskid,0));
		SqlapiFactory.getDefault().execUpdate(con, sqlup);
	}
	/** 判断审核的时候，是否可用库存足够。*/
	private boolean checkqty(Connection con,
			TUserinfo userinfo, DBTableModel detaildbmodel) throws Exception {
		/*对于已经出库的记录进行退库*/
		for(int i = 0; i < detaildbmodel.getRowCount();i++)
		{
			// Rows with dbStatus 2 are treated as deleted, and their existing stock-out is removed
			// before quantities are checked.
			String pickdtlid = detaildbmodel.getItemValue(i, "pickdtlid");
			int status = detaildbmodel.getdbStatus(i);
			if(status == 2) //已经被删除的情况
			{
				StioDbHelper.delstout(con, "11", pickdtlid);
			}
		}
		/*单据合并的时候，需要进行合并后下达量与库存比较*/
		for(int i = 0; i < detaildbmodel.getRowCount(); i ++)
		{
			// Each row is checked against available stock for its material, aux code, store, batch
			// and lot, with the quantity of earlier matching rows added in.
			String goodsqty = detaildbmodel.getItemValue(i, "matqty");
			String goodsid  = detaildbmodel.getItemValue(i, "materialid");
			String goodsauxcode = detaildbmodel.getItemValue(i, "matauxcode");
			String batchid  = detaildbmodel.getItemValue(i, "batchid");
			String lotid = detaildbmodel.getItemValue(i, "lotid");
			String storeid = detaildbmodel.getItemValue(i, "storeid");
			
			// Example: rows 0 and 1 have the same material, store, batch and lot with matqty 5 and
			// 3; row 0 checks 5, row 1 checks 5+3=8.
			String otherqty = getMergerQty(detaildbmodel, i, goodsid, goodsauxcode, storeid, batchid, lotid);
			//查询可用库存
			DBTableModel dm = StioDbHelper.queryStqtysum(con, "11", storeid, goodsid, goodsauxcode, batchid, lotid, "", userinfo.getAccountsetid());
			// Sum is kept at 6 decimal places.
			String allqty = DecimalHelper.add(goodsqty, otherqty,6);
			boolean flag = StioDbHelper.checkqty(allqty, dm, true);
			String goodsname = detaildbmodel.getItemValue(i, "materialname");
			if(!flag)
			{
				// Message row number is the row's tmppkid plus one, so tmppkid 0 is reported as
				// row 1.
				throw new Exception("第" + DecimalHelper.add(detaildbmodel.getTmppkid(i), "1",0) + "行货品" + goodsname + "的可用库存不足!");
			}
		}
		// Reached only when every row passes; any shortfall has already thrown.
		return true;
	}
	/**
	 * 获取两单合并后，该商品合计数据
	 */
	private String getMergerQty(DBTableModel detaildbmodel, int row,
			String goodsid, String goodsauxcode, String storeid, String batchid,
			String lotid) throws Exception{
		// Running total of earlier matching rows; for row 0 the loop does not run and the empty
		// start value is returned.
		String tmpqty = "";
		for(int brow = 0; brow < row; brow ++)
		{
			String gid = detaildbmodel.getItemValue(brow, "materialid");
			// A row counts only if the material matches and every non-null key (aux code, store,
			// lot, batch) also matches; a null key is not compared.
			if(gid.equals(goodsid))
			{
				if(goodsauxcode != null)
				{
					String aux = detaildbmodel.getItemValue(brow, "matauxcode");
					if(!aux.equals(goodsauxcode))
					{
						continue;
					}
				}
				if(storeid != null)
				{
					String sid = detaildbmodel.getItemValue(brow, "storeid");
					if(!sid.equals(storeid))
					{
						continue;
					}
				}
				if(lotid != null)
				{
					String lid = detaildbmodel.getItemValue(brow, "lotid");
					if(!lid.equals(lotid))
					{
						continue;
					}
				}
				if(batchid != null)
				{
					String bid = detaildbmodel.getItemValue(brow, "batchid");
					if(!bid.equals(batchid))
					{
						continue;
					}
				}
				String gqty = detaildbmodel.getItemValue(brow, "matqty");
				
				// Adds the earlier row's matqty to the running total at 6 decimal places.
				tmpqty = DecimalHelper.add(gqty,tmpqty,6);
			}
		}	
		return tmpqty;
	}
}
