/*
 * Serves four stock-count commands for one account set. It fills a count plan's detail table from
 * the rows of T_ST_QTY_LST_V for a store, approves or un-approves a plan, and creates or removes
 * the loss and overflow bills that the count produces. process opens one connection, refuses work
 * when the requested business period is already checked out, and passes the connection to one
 * handler chosen by command text. It commits once at the end, so every write a handler makes
 * shares a single transaction. The plan header row in T_ST_INVENTORY carries two flags that gate
 * the handlers: usestatus ("1" after filling, "2" after approval) and oflsflag ("1" while bills
 * exist, "0" after they are removed).
 */
package com.callebex.tfn.stserver.inventorybook;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.billno.BillNoService;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;
import com.callebex.tfn.baseserver.tfnhelperserver.LogicmmHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.NpbusiCreateBatchHlp;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

/**
 * Holds no fields of its own, so all state between steps travels through the connection, the
 * request parameters and the plan header row.
 */
public class InventorybookProcess extends RequestProcessorAdapter {

	/**
	 * Always returns the superclass result. Handler errors reach the client only as a "-Error:"
	 * response, and errors raised in this method are logged and not rethrown.
	 */
	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		String cmd = req.getCommand();
		// Every handler reads its parameters from this same ParamCommand at index 1, so accyear
		// and accmonth must be sent alongside command-specific keys such as inventoryid.
		ParamCommand pc = (ParamCommand) req.commandAt( 1 );
		Connection con = null;
		try {
			con = getConnection();
			String accmonth = pc.getValue("accmonth");
			String accyear = pc.getValue("accyear");
			// The period checked here comes from the request parameters. The bill-creating paths
			// derive their own year and month from the operator's date through LogicmmHelper, so
			// the two periods can differ if the client sends another one.
			boolean ischeckout = BusiCheckoutService.onCheckOut(con,accyear,accmonth,userinfo.getAccountsetid());  //判断业务是否结账
			if (ischeckout) { 
				throw new Exception("单据业务期间"+accyear+"年"+accmonth+"月已经结账，不能删除单据");
			}
			// Commands are matched by exact text. A command that matches none of the four runs no
			// handler but still reaches the commit below.
			if(cmd.equals("ST:根据盘点方案插入盘点子表"))
			{
				genBookDtl(con, userinfo, req, resp); //页面选择方案插入表格中
			}
			else if(cmd.equals("ST:盘点明细生成报损报溢单和出入库单"))
			{
				genLsOf(con, userinfo, req, resp);
			}
			else if(cmd.equals("ST:盘点明细删除报损报溢单和出入库单"))
			{
				delLsOf(con, userinfo, req, resp);
			}
			else if(cmd.equals("ST:盘点表明细修改审核标记"))
			{
				checkBookDtl(con, userinfo, req, resp);
			}
			// The handlers catch their own exceptions and answer with "-Error:". Those that write
			// in several steps roll back first, so this commit keeps no half-done work. Only
			// failures from the checkout check or the dispatch itself reach the rollback below.
			con.commit();
		} catch (Exception e) {
			// The exception is logged and swallowed, so control still passes through the finally
			// block and on to super.process.
			con.rollback();
			logger.error(e);
		} finally {
			// Closing in finally releases the connection on both the commit path and the rollback
			// path.
			if (con != null) { // 连接不为空 关闭连接
				con.close();
			}
		}
		return super.process(userinfo, req, resp);
	}

	/**
	 * Removes the overflow and loss bills created for one plan and resets its oflsflag to "0". It
	 * runs the same steps as the un-approve branch of checkBookDtl, so a change to one of them
	 * normally needs the same change in the other.
	 */
	private void delLsOf(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt( 1 );
		String inventoryid = pc.getValue("inventoryid");
		try {
			// 查询盘点方案表
			SqlSelect sql = new SqlSelect("t_st_inventory");
			sql.column("*");
			sql.where("accountsetid",userinfo.getAccountsetid());
			sql.where("inventoryid",inventoryid);
			DBTableModel dbtable = execSelect(con, sql);
			// A missing plan goes to the catch and is answered with "-Error:" before any row is
			// written.
			if (dbtable == null || dbtable.getRowCount()==0)
				throw new Exception("没有找到对应的盘点方案");
			// 先看表头的处理标记
			String oflsflag = dbtable.getItemValue(0, "oflsflag");
			// Only the exact value "0" blocks removal. A null flag or any other value lets the
			// removal proceed.
			if("0".equals(oflsflag))
				throw new Exception("该方案未生成损溢，不能删除损溢。");
			
			SqlSelect sqls = new SqlSelect("t_st_of");
			sqls.column("*");
			sqls.where("accountsetid",userinfo.getAccountsetid());
			sqls.where("inventoryid",inventoryid);
			DBTableModel dbtables = execSelect(con, sqls);
			// Only the first t_st_of row for the plan is used. With no overflow bill this block is
			// skipped and the loss bill is still processed.
			if(dbtables.getRowCount() > 0) //报溢单
			{
				String usestatus = dbtables.getItemValue(0, "usestatus");
				// An approved overflow bill stops the whole removal before any row has been
				// deleted.
				if("1".equals(usestatus))
					throw new Exception("该方案生成的报溢单已经审核，不能删除损溢。");
				
				String ofid = dbtables.getItemValue(0, "ofid");
				SqlSelect sqlsq = new SqlSelect("t_st_of_dtl");
				sqlsq.column("*");
				sqlsq.where("accountsetid",userinfo.getAccountsetid());
				sqlsq.where("ofid",ofid);
				DBTableModel dbtablesq = execSelect(con, sqlsq);
				if(dbtablesq.getRowCount() > 0)
				{
					// Each line id goes to delstin with "9", the same code and id pair that
					// genOfdtl gave StioDbHelper.genStin when the line was created.
					for(int i=0;i<dbtablesq.getRowCount();i++)
					{
						String detailid = dbtablesq.getItemValue(i, "ofdtlid");
						StioDbHelper.delstin(con,"9",detailid);
					}
				}
				 // 删除t_st_of_dtl表
				 SqlDelete sqld = new SqlDelete();  
				 sqld.table("t_st_of_dtl");
				 sqld.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
				 sqld.where.addSubcond(new SqlWheresubcond("ofid", "=",ofid,0));
				 SqlapiIF sqlapi = SqlapiFactory.getDefault();  
				 sqlapi.execDelete(con, sqld);
				 // 删除t_st_of表
				 SqlDelete sqlde = new SqlDelete();
				 sqlde.table("t_st_of");
				 sqlde.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
				 sqlde.where.addSubcond(new SqlWheresubcond("ofid", "=",ofid,0));
				 SqlapiIF sqlapis = SqlapiFactory.getDefault(); 
				 sqlapis.execDelete(con, sqlde);
			}
			
			// The loss bill is handled after the overflow bill. If the loss bill is approved, the
			// overflow deletions above have already run when this throws; the catch rolls them back.
			SqlSelect sqlls = new SqlSelect("t_st_ls");
			sqlls.column("*");
			sqlls.where("accountsetid",userinfo.getAccountsetid());
			sqlls.where("inventoryid",inventoryid);
			DBTableModel dbtablet = execSelect(con, sqlls);
			// Only the first t_st_ls row for the plan is used. With no loss bill this block is
			// skipped.
			if(dbtablet.getRowCount() > 0) 
			{
				String usestatus = dbtablet.getItemValue(0, "usestatus");
				if("1".equals(usestatus))
					throw new Exception("该方案生成的报损单已经审核，不能删除损溢。");
				
				String lsid = dbtablet.getItemValue(0, "lsid");
				SqlSelect sqlsq = new SqlSelect("t_st_ls_dtl");
				sqlsq.column("*");
				sqlsq.where("accountsetid",userinfo.getAccountsetid());
				sqlsq.where("lsid",lsid);
				DBTableModel dbtablesq = execSelect(con, sqlsq);
				if(dbtablesq.getRowCount() > 0)
				{
					// Loss lines use "10", matching the code genLsdtl passes to
					// StioDbHelper.genStout for the same line id.
					for(int i=0;i<dbtablesq.getRowCount();i++)
					{
						String detailid = dbtablesq.getItemValue(i, "lsdtlid");
						StioDbHelper.delstin(con,"10",detailid);
					}
				}
				 // 删除t_st_ls_dtl表
				 SqlDelete sqld = new SqlDelete();  
				 sqld.table("t_st_ls_dtl");
				 sqld.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
				 sqld.where.addSubcond(new SqlWheresubcond("lsid", "=",lsid,0));
				 SqlapiIF sqlapi = SqlapiFactory.getDefault();  
				 sqlapi.execDelete(con, sqld);
				 // 删除t_st_ls表
				 SqlDelete sqlde = new SqlDelete();
				 sqlde.table("t_st_ls");
				 sqlde.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
				 sqlde.where.addSubcond(new SqlWheresubcond("lsid", "=",lsid,0));
				 SqlapiIF sqlapis = SqlapiFactory.getDefault(); 
				 sqlapis.execDelete(con, sqlde);
			}					
			// The flag is cleared last and unconditionally, so it becomes "0" even when neither
			// bill was found. genLsOf and the approve branch of checkBookDtl then accept the plan
			// again.
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("T_ST_INVENTORY");
			update.addColumnvalue(new SqlUpdateColumnvalue("oflsflag", "0", 0));
			update.where.addSubcond(new SqlWheresubcond("inventoryid", "=", inventoryid,0));
			update.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(),0));
			SqlapiIF sqlapi = SqlapiFactory.getDefault();
			sqlapi.execUpdate(con, update);	
			resp.addCommand(new StringCommand("+OK"));
		}catch (Exception e) {
			// Rolling back here undoes any deletes already run on this connection before the
			// "-Error:" reply. The later commit in process then has nothing from this call to
			// keep.
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
	}

	/**
	 * Approves a plan (value "2") or un-approves it (value "1"), then creates or removes its loss
	 * and overflow bills in the same transaction. The bill steps repeat genLsOf and delLsOf
	 * inline.
	 */
	private void checkBookDtl(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
			String accountsetid = userinfo.getAccountsetid();
			ParamCommand pc = (ParamCommand) req.commandAt( 1 );
			String inventoryid = pc.getValue("inventoryid");
			String value = pc.getValue("value");
			DBTableModel dm = null;
			try {
			    //盘点方案表头上审核
				SqlSelect sc = new SqlSelect("T_ST_INVENTORY");
			    sc.addSelectcolumn("*");
			    sc.where.addSubcond(new SqlWheresubcond("inventoryid","=",inventoryid,0));
			    sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
			    dm = SqlExecHelper.doSelect(con, sc);
				// Without a plan row nothing is updated, and the client gets "-Error:".
				if (dm == null || dm.getRowCount()==0)
					throw new Exception("没找到对应的盘点方案");
				String usestatus = dm.getItemValue(0, "usestatus");
				SqlUpdate update = new SqlUpdate();  
				update.table = new SqlTable("T_ST_INVENTORY");
				// Approval needs the plan in status "1", which genBookDtl sets after filling
				// details. For example, a freshly filled plan reads "1", passes this check, and is
				// written as "2" with the operator as approver.
				if("2".equals(value))
				{
					if(!usestatus.equals("1"))
						throw new Exception("提示：不是已盘状态不能审核");
					update.addColumnvalue(new SqlUpdateColumnvalue("usestatus",value ,0));
		            update.addColumnvalue(new SqlUpdateColumnvalue("appmanid",userinfo.getOperatorid() ,0));
		            update.addColumnvalue(new SqlUpdateColumnvalue("appdate",userinfo.getOperatedate() ,2));
				}
				else if("1".equals(value))
				{
					// Un-approval needs status "2". It writes "1" back and clears the approver and
					// approval date by writing empty strings.
					if(!usestatus.equals("2"))
						throw new Exception("提示：不是审核状态不能弃审");
					update.addColumnvalue(new SqlUpdateColumnvalue("usestatus",value ,0));
		            update.addColumnvalue(new SqlUpdateColumnvalue("appmanid","" ,0));
		            update.addColumnvalue(new SqlUpdateColumnvalue("appdate","" ,2));
				}
				// Both conditions limit the update to this plan within the operator's account set.
				update.where.addSubcond(new SqlWheresubcond("inventoryid", "=", inventoryid,0));
				update.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,0));
				SqlapiFactory.getDefault().execUpdate(con, update); 
				
				if("2".equals(value)) //审核后添加出库单和入库单的处理
				{
					//查询盘点表头信息
					SqlSelect sql = new SqlSelect("t_st_inventory");
					sql.column("*");
					sql.where("accountsetid",userinfo.getAccountsetid());
					sql.where("inventoryid",inventoryid);
					DBTableModel dbtable = execSelect(con, sql);
					if (dbtable == null || dbtable.getRowCount()==0)
						throw new Exception("没有找到对应的盘点方案");
					// 先看表头的审核状态
					String usestatuss = dbtable.getItemValue(0, "usestatus");
					if(!"2".equals(usestatuss))
						throw new Exception("该方案还未审核，不能处理损溢。");
					// 先看表头的处理标记
					String oflsflags = dbtable.getItemValue(0, "oflsflag");
					// A plan whose flag is already "1" cannot be approved again without first
					// removing its bills. This exception is caught below, which rolls back the
					// usestatus update already run on this connection.
					if("1".equals(oflsflags))
						throw new Exception("该方案已经生成损溢，不能再次处理损溢。");
					//先查仓库
					String storeid = "";
					// Both bill headers take the store from the plan header, not from the request.
					storeid = dbtable.getItemValue(0, "storeid");
					//查询盘点明细数据
					SqlSelect scs = new SqlSelect("T_ST_INVENTORY_DTL");
					scs.addSelectcolumn("*");
					scs.where.addSubcond(new SqlWheresubcond("inventoryid","=",inventoryid,0));
					scs.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
					DBTableModel dms = SqlExecHelper.doSelect(con, scs);
					if(dms == null || dms.getRowCount()==0)
						throw new Exception("没有找到盘点表明细信息");
			
					String busidate =  userinfo.getOperatedate();
					// The bill period is derived from the operator's date, not taken from the
					// accyear and accmonth parameters checked in process.
					TAccyearmonthInfo info = LogicmmHelper.getAccYearMonth(con,busidate,accountsetid);  
					String accyear =  info.getAccyear();
					String accmonth =  info.getAccmonth();
					String inputmanid = userinfo.getOperatorid();
					String lsid = "";
					String ofid = "";
					// Traced example: detail types "1", "2", "1". Row 0 creates a loss header and
					// its first line, row 1 creates an overflow header and its line, and row 2
					// reuses the loss id. The result is one loss bill with two lines and one
					// overflow bill with one line. Rows of any other type are skipped.
					for(int i=0;i<dms.getRowCount();i++)
					{
						String types = dms.getItemValue(i, "types");
						if(types.equals("1")) //报损明细数据
						{
							// An empty lsid means no loss header exists yet. Creating it on the
							// first loss row means a count with no loss rows produces no loss
							// bill.
							if(lsid == null || lsid.length() == 0)
							{
								lsid = SequenceService.getSequence(con, "t_st_ls_seq", "t_st_ls", "lsid");
								genLsdoc(con,accountsetid,accyear,accmonth,busidate,inputmanid,storeid,lsid,inventoryid);
							}
							genLsdtl(con,userinfo,accountsetid,dms,i,lsid);
						}
						else if(types.equals("2")) //报溢明细数据
						{
							if(ofid == null || ofid.length() == 0)
							{
								ofid = SequenceService.getSequence(con, "t_st_of_seq", "t_st_of", "ofid");
								genOfdoc(con,accountsetid,accyear,accmonth,busidate,inputmanid,storeid,ofid,inventoryid);
							}
							genOfdtl(con,userinfo,accountsetid,dms,i,ofid);
						}
					}
					// The flag is set to "1" after the loop even when no row had type "1" or "2",
					// so such a plan must go through removal before bills can be generated again.
					SqlUpdate updates = new SqlUpdate();
					updates.table = new SqlTable("T_ST_INVENTORY");
					updates.addColumnvalue(new SqlUpdateColumnvalue("oflsflag", "1", 0));
					updates.where.addSubcond(new SqlWheresubcond("inventoryid", "=", inventoryid,0));
					updates.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,0));
					SqlapiFactory.getDefault().execUpdate(con, updates);
			    } //盘点表明细修改审核标记的删除单据处理
				else if("1".equals(value)) 
				{
					 //查询盘点方案表
					SqlSelect sql = new SqlSelect("t_st_inventory");
					sql.column("*");
					sql.where("accountsetid",userinfo.getAccountsetid());
					sql.where("inventoryid",inventoryid);
					DBTableModel dbtable = execSelect(con, sql);
					if (dbtable == null || dbtable.getRowCount()==0)
						throw new Exception("没有找到对应的盘点方案");
					// 先看表头的处理标记
					String oflsflags = dbtable.getItemValue(0, "oflsflag");
					if("0".equals(oflsflags))
						throw new Exception("该方案未生成损溢，不能删除损溢。");
					
					SqlSelect sqls = new SqlSelect("t_st_of");
					sqls.column("*");
					sqls.where("accountsetid",userinfo.getAccountsetid());
					sqls.where("inventoryid",inventoryid);
					DBTableModel dbtables = execSelect(con, sqls);
					// Only the first overflow bill for the plan is examined. An approved one
					// aborts the branch, and the rollback in the catch also restores the plan
					// status.
					if(dbtables.getRowCount() > 0) //报溢单
					{
						String usestatuss = dbtables.getItemValue(0, "usestatus");
						if("1".equals(usestatuss))
							throw new Exception("该方案生成的报溢单已经审核，不能删除损溢。");
						
						String ofid = dbtables.getItemValue(0, "ofid");
						SqlSelect sqlsq = new SqlSelect("t_st_of_dtl");
						sqlsq.column("*");
						sqlsq.where("accountsetid",userinfo.getAccountsetid());
						sqlsq.where("ofid",ofid);
						DBTableModel dbtablesq = execSelect(con, sqlsq);
						if(dbtablesq.getRowCount() > 0)
						{
							for(int i=0;i<dbtablesq.getRowCount();i++)
							{
								String detailid = dbtablesq.getItemValue(i, "ofdtlid");
								// "9" pairs with the code genOfdtl used with genStin for this line
								// id.
								StioDbHelper.delstin(con,"9",detailid);
							}
						}
						 // 删除t_st_of_dtl表
						 SqlDelete sqld = new SqlDelete();  
						 sqld.table("t_st_of_dtl");
						 sqld.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
						 sqld.where.addSubcond(new SqlWheresubcond("ofid", "=",ofid,0));
						 SqlapiIF sqlapi = SqlapiFactory.getDefault();  
						 sqlapi.execDelete(con, sqld);
						 // 删除t_st_of表
						 SqlDelete sqlde = new SqlDelete();
						 sqlde.table("t_st_of");
						 sqlde.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
						 sqlde.where.addSubcond(new SqlWheresubcond("ofid", "=",ofid,0));
						 SqlapiIF sqlapis = SqlapiFactory.getDefault(); 
						 sqlapis.execDelete(con, sqlde);
					}
					
					// The loss bill is checked after the overflow deletions have run. If it is
					// approved, the throw is caught and the rollback undoes those deletions
					// together with the status change.
					SqlSelect sqlls = new SqlSelect("t_st_ls");
					sqlls.column("*");
					sqlls.where("accountsetid",userinfo.getAccountsetid());
					sqlls.where("inventoryid",inventoryid);
					DBTableModel dbtablet = execSelect(con, sqlls);
					if(dbtablet.getRowCount() > 0) //报损单
					{
						String usestatuss = dbtablet.getItemValue(0, "usestatus");
						if("1".equals(usestatuss))
							throw new Exception("该方案生成的报损单已经审核，不能删除损溢。");
						
						String lsid = dbtablet.getItemValue(0, "lsid");
						SqlSelect sqlsq = new SqlSelect("t_st_ls_dtl");
						sqlsq.column("*");
						sqlsq.where("accountsetid",userinfo.getAccountsetid());
						sqlsq.where("lsid",lsid);
						DBTableModel dbtablesq = execSelect(con, sqlsq);
						if(dbtablesq.getRowCount() > 0)
						{
							for(int i=0;i<dbtablesq.getRowCount();i++)
							{
								String detailid = dbtablesq.getItemValue(i, "lsdtlid");
								// "10" pairs with the code genLsdtl used with genStout for this
								// line id.
								StioDbHelper.delstin(con,"10",detailid);
							}
						}
						 // 删除t_st_ls_dtl表
						 SqlDelete sqld = new SqlDelete();  
						 sqld.table("t_st_ls_dtl");
						 sqld.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
						 sqld.where.addSubcond(new SqlWheresubcond("lsid", "=",lsid,0));
						 SqlapiIF sqlapi = SqlapiFactory.getDefault();  
						 sqlapi.execDelete(con, sqld);
						 // 删除t_st_ls表
						 SqlDelete sqlde = new SqlDelete();
						 sqlde.table("t_st_ls");
						 sqlde.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
						 sqlde.where.addSubcond(new SqlWheresubcond("lsid", "=",lsid,0));
						 SqlapiIF sqlapis = SqlapiFactory.getDefault(); 
						 sqlapis.execDelete(con, sqlde);
					}			
					// The flag returns to "0" even when neither bill existed.
					SqlUpdate updates = new SqlUpdate();
					updates.table = new SqlTable("T_ST_INVENTORY");
					updates.addColumnvalue(new SqlUpdateColumnvalue("oflsflag", "0", 0));
					updates.where.addSubcond(new SqlWheresubcond("inventoryid", "=", inventoryid,0));
					updates.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,0));
					SqlapiFactory.getDefault().execUpdate(con, updates);	
				}
				resp.addCommand(new StringCommand("+OK"));
				
		 	 }catch (Exception e) {
					// The rollback undoes the status update and any bill rows written or deleted
					// so far, so the plan keeps its previous status.
					con.rollback();
					logger.error(e);
					resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		     }
	}

	/**
	 * Copies each row of T_ST_QTY_LST_V for the account set and the requested store into
	 * T_ST_INVENTORY_DTL under the given plan. It then sets the plan's usestatus to "1" and
	 * records the operator in inventorymanid, which is the state the approve branch of
	 * checkBookDtl requires.
	 */
	private void genBookDtl(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		//获得客户端传过来的参数
		ParamCommand pc = (ParamCommand) req.commandAt( 1 );
		String inventoryid = pc.getValue("inventoryid");
		// The store comes from the request here, while genLsOf later reads the store from the plan
		// header.
		String storeid = pc.getValue("storeid");
		try {
			  //先对虚拟表的数据取出来插入
			  SqlSelect sql = new SqlSelect("T_ST_QTY_LST_V");
			  sql.column("*");
			  sql.where("accountsetid",userinfo.getAccountsetid());
			  sql.where("storeid",storeid);
			  DBTableModel dbtable = SqlExecHelper.doSelect(con, sql);
			  // An empty result inserts nothing, yet the plan still moves to status "1".
			  for(int i=0;i<dbtable.getRowCount();i++)
			  {
				  SqlInsert sqlin = new SqlInsert();
				  sqlin.table = new SqlTable("T_ST_INVENTORY_DTL");
				  String goodsid = dbtable.getItemValue(i, "goodsid");
				  String goodsauxcode = dbtable.getItemValue(i, "goodsauxcode");
				  String goodsauxname = dbtable.getItemValue(i, "goodsauxname");
				  String batchid = dbtable.getItemValue(i, "batchid");
				  String lotid = dbtable.getItemValue(i, "lotid");
				  String posid = dbtable.getItemValue(i, "posid");
				  String goodsunitid = dbtable.getItemValue(i, "goodsunitid");
				  String goodsqty = dbtable.getItemValue(i, "goodsqty");
				  // The id column receives the sequence name t_st_inventory_dtl_seq with type 3,
				  // whereas the bill inserts fetch an id through SequenceService first and pass
				  // that value.
				  sqlin.addColumnvalue(new SqlInsertColumnvalue("inventorydtlid","t_st_inventory_dtl_seq", 3));
				  sqlin.addColumnvalue(new SqlInsertColumnvalue("inventoryid",inventoryid, 0));
				  sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsid",goodsid, 0));
				  sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode",goodsauxcode, 1));
				  sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsauxname",goodsauxname, 1));
				  sqlin.addColumnvalue(new SqlInsertColumnvalue("batchid",batchid, 0));
				  sqlin.addColumnvalue(new SqlInsertColumnvalue("lotid",lotid, 0));
				  sqlin.addColumnvalue(new SqlInsertColumnvalue("posid",posid, 0));
				  sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsunitid",goodsunitid, 0));
				  // Both stqty and skqty start from the same stock quantity. For example, a row
				  // with goodsqty 12 produces stqty 12 and skqty 12.
				  sqlin.addColumnvalue(new SqlInsertColumnvalue("stqty",goodsqty, 0));
				  sqlin.addColumnvalue(new SqlInsertColumnvalue("skqty",goodsqty, 0));
				  sqlin.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(), 0));		
				  SqlapiFactory.getDefault().execInsert(con, sqlin); 
			  }
			  
			  // The status update runs only after every row has been inserted, so a failure on any
			  // insert leaves the plan status unchanged.
			  SqlUpdate update = new SqlUpdate();
			  update.table = new SqlTable("T_ST_INVENTORY");
			  update.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "1", 0));
			  update.addColumnvalue(new SqlUpdateColumnvalue("inventorymanid", userinfo.getOperatorid(), 0));
			  update.where.addSubcond(new SqlWheresubcond("inventoryid", "=", inventoryid,0));
			  update.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(),0));
			  SqlapiFactory.getDefault().execUpdate(con, update);  
		      resp.addCommand(new StringCommand("+OK"));
	    } catch (Exception e) {
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
	    }
	}

	/**
	 * Builds the loss and overflow bills from the detail rows of an approved plan and sets
	 * oflsflag to "1". This is the same work the approve branch of checkBookDtl performs right
	 * after changing the status.
	 */
	private void genLsOf(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		// 1、获得客户端传递参数
		String accountsetid = userinfo.getAccountsetid();
		ParamCommand pc = (ParamCommand) req.commandAt( 1 );
		String inventoryid = pc.getValue("inventoryid"); //id
		try {
		    //2、查询盘点方案表头表
			SqlSelect sql = new SqlSelect("t_st_inventory");
			sql.column("*");
			sql.where("accountsetid",userinfo.getAccountsetid());
			sql.where("inventoryid",inventoryid);
			DBTableModel dbtable = execSelect(con, sql);
			if (dbtable == null || dbtable.getRowCount()==0)
				throw new Exception("没有找到对应的盘点方案");
			// 先看表头的审核状态
			String usestatus = dbtable.getItemValue(0, "usestatus");
			// Only approved plans (status "2") can produce bills. A plan in status "1" is rejected
			// with no writes.
			if(!"2".equals(usestatus))
				throw new Exception("该方案还未审核，不能处理损溢。");
			// 先看表头的处理标记
			String oflsflag = dbtable.getItemValue(0, "oflsflag");
			// Checking the flag first prevents a second set of bills for the same plan.
			if("1".equals(oflsflag))
				throw new Exception("该方案已经生成损溢，不能再次处理损溢。");
			//先查仓库
			String storeid = "";
			storeid = dbtable.getItemValue(0, "storeid");
			//查询盘点明细数据
			SqlSelect sc = new SqlSelect("T_ST_INVENTORY_DTL");
		    sc.addSelectcolumn("*");
		    sc.where.addSubcond(new SqlWheresubcond("inventoryid","=",inventoryid,0));
		    sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		    DBTableModel dm = SqlExecHelper.doSelect(con, sc);
			// A plan with no detail rows is rejected before any sequence is drawn or header
			// inserted.
			if(dm == null || dm.getRowCount()==0)
				throw new Exception("没有找到盘点表明细信息");
			String busidate =  userinfo.getOperatedate();
			// The year and month for the new bills come from the operator's date, not from the
			// request.
			TAccyearmonthInfo info = LogicmmHelper.getAccYearMonth(con,busidate,accountsetid);  
			String accyear =  info.getAccyear();
			String accmonth =  info.getAccmonth();
			String inputmanid = userinfo.getOperatorid();
			String lsid = "";
			String ofid = "";
			// Headers are created on the first row of each type and reused afterwards. For
			// example, five type "2" rows yield one overflow header with five lines and no loss
			// bill.
			for(int i=0;i<dm.getRowCount();i++)
			{
				String types = dm.getItemValue(i, "types");
				if(types.equals("1")) //报损明细数据
				{
					if(lsid == null || lsid.length() == 0)
					{
						lsid = SequenceService.getSequence(con, "t_st_ls_seq", "t_st_ls", "lsid");
						genLsdoc(con,accountsetid,accyear,accmonth,busidate,inputmanid,storeid,lsid,inventoryid);
					}
					genLsdtl(con,userinfo,accountsetid,dm,i,lsid);
				}
				else if(types.equals("2")) //报溢明细数据
				{
					if(ofid == null || ofid.length() == 0)
					{
						ofid = SequenceService.getSequence(con, "t_st_of_seq", "t_st_of", "ofid");
						genOfdoc(con,accountsetid,accyear,accmonth,busidate,inputmanid,storeid,ofid,inventoryid);
					}
					genOfdtl(con,userinfo,accountsetid,dm,i,ofid);
				}
			}
			// The flag is set after the loop, inside the same try, so a failure on any line leaves
			// it at its old value once the catch rolls back.
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("T_ST_INVENTORY");
			update.addColumnvalue(new SqlUpdateColumnvalue("oflsflag", "1", 0));
			update.where.addSubcond(new SqlWheresubcond("inventoryid", "=", inventoryid,0));
			update.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,0));
			SqlapiFactory.getDefault().execUpdate(con, update);
			resp.addCommand(new StringCommand("+OK"));
	    } catch (Exception e) {
			// The rollback removes any headers and lines already inserted by this call before the
			// "-Error:" reply.
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
	    }
	}


	/**
	 * Inserts one loss-bill header with usestatus "0" and a new bill number. Its inventoryid links
	 * it back to the plan, which is how delLsOf and the un-approve branch find it again.
	 */
	private void genLsdoc(Connection con,String accountsetid,String accyear,String accmonth,String busidate,String inputmanid,String storeid,String lsid,String inventoryid) throws Exception
	{
		// Both header builders pass "3" and the derived period to BillNoService, so loss and
		// overflow numbers are obtained through the same call.
		String billno = BillNoService.getBillNo(con,"3",accyear,accmonth,accountsetid);   
		SqlInsert sqlin = new SqlInsert();
		sqlin.table = new SqlTable("T_ST_LS");
		sqlin.addColumnvalue(new SqlInsertColumnvalue("lsid",lsid, 3));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("accyear",accyear, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("accmonth",accmonth, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("busidate",busidate, 2));
		// The business date and the creation date both get the operator's date.
		sqlin.addColumnvalue(new SqlInsertColumnvalue("credate",busidate, 2));
		// New bills start at "0". The removal paths refuse only a bill whose usestatus is "1".
		sqlin.addColumnvalue(new SqlInsertColumnvalue("usestatus","0", 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("inputmanid",inputmanid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("storeid",storeid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("billno",billno, 1));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("inventoryid",inventoryid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("accountsetid",accountsetid, 0));
		SqlapiFactory.getDefault().execInsert(con, sqlin); 
	}
	
	/**
	 * Inserts one loss-bill line from row i of the plan's detail model, then passes its new id to
	 * StioDbHelper.genStout with "10".
	 */
	private void genLsdtl(Connection con,TUserinfo userinfo,String accountsetid,DBTableModel dm,int i,String lsid) throws Exception
	{
		String goodsid = dm.getItemValue(i, "goodsid");
		String goodsauxcode = dm.getItemValue(i, "goodsauxcode");
		String goodsauxname = dm.getItemValue(i, "goodsauxname");
		String goodsunitid = dm.getItemValue(i, "goodsunitid");
		// The row's lsqty is stored as the line's goodsqty.
		String goodsqty = dm.getItemValue(i, "lsqty"); //损益数量
		String lotid = dm.getItemValue(i, "lotid");
		String batchid = dm.getItemValue(i, "batchid");
		String posid = dm.getItemValue(i, "posid");
		String lsdtlid = "";
		// The id is fetched before the insert so the same value can go both into the row and to
		// genStout.
		lsdtlid = SequenceService.getSequence(con, "t_st_ls_dtl_seq", "t_st_ls_dtl", "lsdtlid");
		SqlInsert sqlin = new SqlInsert();
		sqlin.table = new SqlTable("T_ST_LS_DTL");
		sqlin.addColumnvalue(new SqlInsertColumnvalue("lsdtlid",lsdtlid, 3));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("accountsetid",accountsetid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("lsid",lsid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("lsreason","1", 0)); //盘点
		sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsid",goodsid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode",goodsauxcode, 1));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsauxname",goodsauxname, 1));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsunitid",goodsunitid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsqty",goodsqty, 0)); //损益数量
		sqlin.addColumnvalue(new SqlInsertColumnvalue("lotid",lotid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("batchid",batchid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("posid",posid, 0));
		SqlapiFactory.getDefault().execInsert(con, sqlin); 
		// delLsOf and the un-approve branch later pass the pair "10" plus lsdtlid to
		// StioDbHelper.delstin, so the two codes must stay in step.
		StioDbHelper.genStout(con,"10",lsdtlid,userinfo);
	}
	
	/**
	 * Inserts one overflow-bill header with usestatus "0" and a new bill number, linked to the
	 * plan through inventoryid in the same way as genLsdoc.
	 */
	private void genOfdoc(Connection con,String accountsetid,String accyear,String accmonth,String busidate,String inputmanid,String storeid,String ofid,String inventoryid) throws Exception
	{
		String billno = BillNoService.getBillNo(con,"3",accyear,accmonth,accountsetid);   
		SqlInsert sqlin = new SqlInsert();
		sqlin.table = new SqlTable("T_ST_OF");
		sqlin.addColumnvalue(new SqlInsertColumnvalue("ofid",ofid, 3));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("accyear",accyear, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("accmonth",accmonth, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("busidate",busidate, 2));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("credate",busidate, 2));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("usestatus","0", 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("inputmanid",inputmanid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("storeid",storeid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("billno",billno, 1));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("inventoryid",inventoryid, 1));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("accountsetid",accountsetid, 0));
		SqlapiFactory.getDefault().execInsert(con, sqlin); 
	}
	
	/**
	 * Inserts one overflow-bill line from row i of the plan's detail model, then calls
	 * NpbusiCreateBatchHlp and StioDbHelper with the new line id.
	 */
	private void genOfdtl(Connection con,TUserinfo userinfo,String accountsetid,DBTableModel dm,int i,String ofid) throws Exception
	{
		String goodsid = dm.getItemValue(i, "goodsid");
		String goodsauxcode = dm.getItemValue(i, "goodsauxcode");
		String goodsauxname = dm.getItemValue(i, "goodsauxname");
		String goodsunitid = dm.getItemValue(i, "goodsunitid");
		// The row's ofqty is stored as the line's goodsqty.
		String goodsqty = dm.getItemValue(i, "ofqty"); //损益数量
		String lotid = dm.getItemValue(i, "lotid");
		String batchid = dm.getItemValue(i, "batchid");
		String posid = dm.getItemValue(i, "posid");
		String ofdtlid = "";
		// The id is drawn first because the insert and both helper calls below all need it.
		ofdtlid = SequenceService.getSequence(con, "t_st_of_dtl_seq", "t_st_of_dtl", "ofdtlid");
		SqlInsert sqlin = new SqlInsert();
		sqlin.table = new SqlTable("T_ST_OF_DTL");
		sqlin.addColumnvalue(new SqlInsertColumnvalue("ofdtlid",ofdtlid, 3));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(), 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("ofid",ofid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("ofreason","1", 0)); //盘点
		sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsid",goodsid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode",goodsauxcode, 1));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsauxname",goodsauxname, 1));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsunitid",goodsunitid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsqty",goodsqty, 0)); //损益数量
		sqlin.addColumnvalue(new SqlInsertColumnvalue("lotid",lotid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("batchid",batchid, 0));
		sqlin.addColumnvalue(new SqlInsertColumnvalue("posid",posid, 0));
		SqlapiFactory.getDefault().execInsert(con, sqlin);
	    // Batch creation runs after the line row is inserted and before genStin, with "4" and the
	    // operator id.
	    NpbusiCreateBatchHlp.createBatchID(con, userinfo, userinfo.getOperatorid(), "4", ofdtlid);
		// delLsOf and the un-approve branch later pass the pair "9" plus ofdtlid to
		// StioDbHelper.delstin, so the two codes must stay in step.
		StioDbHelper.genStin(con,"9",ofdtlid,userinfo);
	}

}
