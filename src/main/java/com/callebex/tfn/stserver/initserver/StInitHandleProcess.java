/*
 * Approves or withdraws approval of stock opening-balance entries. The request carries a
 * comma-separated id list at index 1 and a value at index 2: "1" approves, "0" withdraws, and any
 * other value does nothing. For each id, the sign of goodsqty picks the path. Positive entries
 * have their generated document marked through StioDbHelper and posted or reversed with
 * keepin/unkeepin, and negative ones with keepout/unkeepout. Withdrawal may also delete a linked
 * receivable. Then usestatus is rewritten. All ids share one transaction committed after the loop,
 * and super.process runs afterwards in every case.
 */
package com.callebex.tfn.stserver.initserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;

import java.sql.Connection;

/**
 * 此类处理修改初始化单据后要修改单据审核标志状态、审核或弃审会产生出入库单据；
 */
public class StInitHandleProcess extends RequestProcessorAdapter {
	// 实现父类方法
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		String cmd = req.getCommand();
		Connection con = null;
		ParamCommand pc1 = null;
		if (cmd.equals("ST:库存初始化修改审核标记")) {
			pc1 = (ParamCommand) req.commandAt(1);
			// Splitting always yields at least one id; an empty string gives one empty id, which
			// matches no entry but still reaches the status update. A missing parameter throws
			// here, before the try, so that exception leaves process uncaught.
			String initid = pc1.getValue("initidstr");//因为不确定是否为一行
			String[] initidstr = initid.split(",");
			ParamCommand pc2 = (ParamCommand) req.commandAt(2);
			String value = pc2.getValue("value");//0:弃审 1:审核
			if ("1".equals(value)) {
				try {
					con = getConnection();
					// 审核后获取单据修改审核标记并根据正负生成相应出入库
					for (int i = 0; i < initidstr.length; i++) {
						String init = initidstr[i];
						SqlSelect sql = new SqlSelect("T_ST_IO_INIT");
						sql.column("batchid");
				        sql.column("goodsqty");
				        sql.column("credate");
				        sql.where("accountsetid", userinfo.getAccountsetid());
				        sql.where("initid", init);
						DBTableModel db = execSelect(con, sql);
						// When no entry matches, no document work happens, but the usestatus
						// update below still runs for that id.
						if (db.getRowCount() > 0) {
							String batchid = db.getItemValue(0, "batchid");
							String goodsqty = db.getItemValue(0, "goodsqty");
							String credate = db.getItemValue(0, "credate");//审核时间
							// A positive quantity takes the receipt path, a negative one the issue
							// path; a quantity of exactly zero takes neither, so only the status
							// changes.
							if (DecimalHelper.comparaDecimal(goodsqty, "0") > 0) {//生成入库单据
								//更新当前的信息状态为"已应用"
								StioDbHelper.AppStIo(con, "0", init,true);
								//查询更新为"已应用"的入库单子
								SqlSelect sqls = new SqlSelect("t_st_io_doc");
								sqls.column("inoutid");
								sqls.where("comefrom", "0");
								// The generated document is found by comefrom "0" and sourceid
								// equal to the entry id; only the first returned row is used.
								sqls.where("sourceid", init);
								DBTableModel dbs = execSelect(con, sqls);
								if (dbs.getRowCount() > 0) {
									String inoutid = dbs.getItemValue(0, "inoutid");
									// The entry's credate is passed along with the document id.
									StioDbHelper.keepin(con, userinfo, inoutid,credate );
								}
								
							} else if (DecimalHelper.comparaDecimal(goodsqty, "0") < 0) {//生成出库单据
								//更新当前的信息状态为"已应用"
								StioDbHelper.AppStIo(con, "0", init,true);
								//查询更新为"已应用"的出库单子
								SqlSelect sqls = new SqlSelect("t_st_io_doc");
								sqls.column("inoutid");
								sqls.where("comefrom", "0");
								sqls.where("sourceid", init);
								DBTableModel dbs = execSelect(con, sqls);
								if (dbs.getRowCount() > 0) {
									String inoutid = dbs.getItemValue(0, "inoutid");
									StioDbHelper.keepout(con, userinfo, inoutid,credate );
								}
							}
						}
						// This update runs for every id in the list, whatever happened in the
						// branches above.
						SqlUpdate sqlup = new SqlUpdate();
						sqlup.table = new SqlTable("T_ST_IO_INIT");
						sqlup.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "1", 0));
						sqlup.where.addSubcond(new SqlWheresubcond("accountsetid",
								"=", userinfo.getAccountsetid(), 0));
						sqlup.where.addSubcond(new SqlWheresubcond("initid", "=",
								init, 0));
						SqlapiFactory.getDefault().execUpdate(con, sqlup);
					}
					//提交
					con.commit();
					resp.addCommand(new StringCommand("+OK"));
				} catch (Exception e) {
					if (con != null) {
						con.rollback();
					}
					logger.error(e);
					// The message is appended directly after "-ERROR" with no separator.
					resp.addCommand(new StringCommand("-ERROR" + e.getMessage()));
				} finally {
					if (con != null) {
						con.close();
					}
				}
			} else if("0".equals(value)){//执行弃审操作
				try {
					con = getConnection();
					// 弃审后获取单据修改审核标记并根据正负撤消相应出入库
					for (int i = 0; i < initidstr.length; i++) {
						String init = initidstr[i];
						SqlSelect sql = new SqlSelect("T_ST_IO_INIT");
						sql.column("batchid");
				        sql.column("goodsqty");
				        sql.column("isskflag");
				        sql.column("remid");
						sql.where("accountsetid", userinfo.getAccountsetid());
						sql.where("initid", init);
						DBTableModel db = execSelect(con, sql);
						if (db.getRowCount() > 0) {
							String batchid = db.getItemValue(0, "batchid");
							String goodsqty = db.getItemValue(0, "goodsqty");
							String isskflag = db.getItemValue(0, "isskflag");
							String remid = db.getItemValue(0, "remid");
							if (DecimalHelper.comparaDecimal(goodsqty, "0") > 0) {
								//更新当前的信息状态为"未应用"
								StioDbHelper.AppStIo(con, "0", init,false);
								//查询更新为"未应用"的入库单子
								SqlSelect sqls = new SqlSelect("t_st_io_doc");
								sqls.column("inoutid");
								sqls.where("comefrom", "0");
								sqls.where("sourceid", init);
								DBTableModel dbs = execSelect(con, sqls);
								if (dbs.getRowCount() > 0) {
									String inoutid = dbs.getItemValue(0, "inoutid");
									//撤消入库单据
									StioDbHelper.unkeepin(con, userinfo, inoutid);								
								}
							} else if (DecimalHelper.comparaDecimal(goodsqty, "0") < 0) {
								//更新当前的信息状态为"未应用"
								StioDbHelper.AppStIo(con, "0", init,false);
								//查询更新为"未应用"的出库单子
								SqlSelect sqls = new SqlSelect("t_st_io_doc");
								sqls.column("inoutid");
								sqls.where("comefrom", "0");
								sqls.where("sourceid", init);
								DBTableModel dbs = execSelect(con, sqls);
								if (dbs.getRowCount() > 0) {
									String inoutid = dbs.getItemValue(0, "inoutid");
									//撤消出库单据
									StioDbHelper.unkeepout(con, userinfo, inoutid);		
								}
							}
							// The T_SK_REM row is deleted only when isskflag is "1" and remid is
							// not the empty string.
							if(!"1".equals(isskflag) || (remid + "").equals("")){//无应收单
								//do nothing
							}else{//有应收单需要撤消
								//1.将实体删除
								SqlDelete sqld = new SqlDelete();
						        sqld.table("T_SK_REM");
						        sqld.where.addSubcond(new SqlWheresubcond("accountsetid",
						                "=", userinfo.getAccountsetid(), 0));
						        sqld.where.addSubcond(new SqlWheresubcond("remid",
						                "=", remid, 0));
						        SqlapiIF sqlapi = SqlapiFactory.getDefault();
						        sqlapi.execDelete(con, sqld);
							}
						}
						SqlUpdate sqlup = new SqlUpdate();
						sqlup.table = new SqlTable("T_ST_IO_INIT");
						// Withdrawal resets usestatus to 0 and also clears isskflag and remid, so
						// the entry no longer points at the deleted receivable.
						sqlup.addColumnvalue(new SqlUpdateColumnvalue("usestatus", "0", 0));
						sqlup.addColumnvalue(new SqlUpdateColumnvalue("isskflag", "0", 0));
						sqlup.addColumnvalue(new SqlUpdateColumnvalue("remid", "", 0));//刷新应收标识及应收单号
						sqlup.where.addSubcond(new SqlWheresubcond("accountsetid",
								"=", userinfo.getAccountsetid(), 0));
						sqlup.where.addSubcond(new SqlWheresubcond("initid", "=",
								init, 0));
						SqlapiFactory.getDefault().execUpdate(con, sqlup);
					}
					// 提交
					con.commit();
					resp.addCommand(new StringCommand("+OK"));
				} catch (Exception e) {
					if (con != null) {
						con.rollback();
					}
					logger.error(e);
					resp.addCommand(new StringCommand("-ERROR"
							+ e.getMessage()));
				} finally {
					if (con != null) {
						con.close();
					}
				}
			}
		}
		// Runs after either branch and for any other command; its return value becomes this
		// method's result.
		return super.process(userinfo, req, resp);
	}
}
